/*
 * Wraps android.util.Log so that debug, error and info calls all pass through one static switch,
 * isLoggingActive. The switch starts true, and while it is false every call returns without
 * logging.
 */
package ish.de.ibm.com.bluepostboxsdk.utils;

import android.util.Log;

/**
 * A facade class to help backing-framework specific logging.
 *
 */
public class LoggingUtil {

    /**
     * Static, so one value gates all three levels for every caller in the process; it is read anew
     * on each log call.
     */
    private static boolean isLoggingActive = true;

    /**
     * Send a DEBUG log message.
     *
     * @param tag  Used to identify the source of a log message. It usually identifies the class or
     *             activity where the log call occurs.
     * @param text The message you would like logged.
     */
    public static void debug(String tag, String text) {
        if (isLoggingActive) {
            Log.d(tag, text);
        }
    }

    /**
     * Send an ERROR log message.
     *
     * @param tag  Used to identify the source of a log message. It usually identifies the class or
     *             activity where the log call occurs.
     * @param text The message you would like logged.
     */
    public static void error(String tag, String text) {
        if (isLoggingActive) {
            Log.e(tag, text);
        }
    }

    private static boolean getIsLoggingActive() {
        return isLoggingActive;
    }

    /**
     * Send an INFO log message.
     *
     * @param tag  Used to identify the source of a log message. It usually identifies the class or
     *             activity where the log call occurs.
     * @param text The message you would like logged.
     */
    public static void info(String tag, String text) {
        if (isLoggingActive) {
            Log.i(tag, text);
        }
    }

    public static void setIsLoggingActive(boolean isLoggingActive) {
    }

}
