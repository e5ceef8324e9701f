/*
 * Small helpers for pixel sizes and folders.
 */
package gardetix.com.windmap.utils;

import android.content.Context;

import java.io.File;

public class Utils {

    public static int dpToPx(Context context, int dp) {
        // Rounds to the nearest pixel: 10 dp at density 2.75 gives 27.5, so 28.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static void checkAppFolder(String dirPath) {
        File dir = new File(dirPath);
        if (!dir.exists()) dir.mkdirs();
    }
}
