package app.util;

import android.util.Log;

import java.util.HashSet;

/**
 * Only instance needs the set; tag names this class.
 */
public class AdLogger {

    public static final AdLogger instance;
    public final String tag;

    static {
        new HashSet<>();
        instance = new AdLogger(AdLogger.class);
    }

    public AdLogger(Class<?> loggerClass) {
        tag = loggerClass.getSimpleName();
    }

    public void logError(String message, final Throwable throwable) {
        // Tag becomes "AdLogger: " plus the simple class name, e.g. "AdLogger: LauncherAdLoader".
        Log.e("AdLogger: " + this.tag, message, throwable);
    }

    public void flush() {
    }
}
