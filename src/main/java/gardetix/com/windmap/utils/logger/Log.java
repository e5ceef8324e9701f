/*
 * Logs errors to the Android log; the one-argument form uses the tag "windmap".
 */
package gardetix.com.windmap.utils.logger;

public class Log {
    private static final String TAG = "windmap";

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, msg);
    }

    public static void e(String msg) {
        e(TAG, msg);
    }
}
