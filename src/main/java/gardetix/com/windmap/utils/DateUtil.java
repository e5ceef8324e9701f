/*
 * Turns a server timestamp into relative text for display.
 */
package gardetix.com.windmap.utils;

import android.text.format.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtil {

    /** Server time ("yyyy-MM-dd HH:mm:ss" UTC) as the card shows it, e.g. "5 minutes ago". */
    public static String formatDate2View(String time) {
        // A new format is made for each call, so no instance is shared between threads.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        // The text is parsed as UTC and then compared against the device clock.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return DateUtils.getRelativeTimeSpanString(format.parse(time).getTime(),
                    System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS).toString();
        } catch (ParseException e) {
            // Text that cannot be parsed shows as an empty string.
            return "";
        }
    }
}
