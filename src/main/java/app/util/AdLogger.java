package app.util;

import android.util.Log;

/**
 * The tag names the class that logs; instance is the shared logger.
 */
public class AdLogger {

    public static final AdLogger instance = new AdLogger(AdLogger.class);
    public final String tag;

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
