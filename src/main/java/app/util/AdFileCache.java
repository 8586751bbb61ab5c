package app.util;

import android.content.Context;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Where ad creatives are cached: one file per url in the app's cache dir. Nothing is downloaded
 * here; the app's ad-fetching side writes the file.
 */
public class AdFileCache {
    public static File getFile(String url, Context context) {
        String name = UUID.nameUUIDFromBytes(url.getBytes(StandardCharsets.UTF_8)).toString();
        return new File(context.getCacheDir(), "ad-" + name);
    }
}
