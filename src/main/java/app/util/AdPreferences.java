/*
 * Reads and writes the SDK's strings in a private SharedPreferences file that is opened afresh on
 * each call.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's own SharedPreferences file. A null value removes the key.
 */
public class AdPreferences {
    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("ad-preferences", Context.MODE_PRIVATE);
    }

    public static String getString(String key, Context context) {
        // A missing key gives null, which callers read as nothing stored.
        return preferences(context).getString(key, null);
    }

    public static void putString(String key, String value, Context context) {
        // apply() writes to disk in the background, but later reads in the same process already
        // see the value.
        preferences(context).edit().putString(key, value).apply();
    }
}
