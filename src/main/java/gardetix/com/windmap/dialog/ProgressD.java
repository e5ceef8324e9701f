/*
 * Keeps at most one non-cancelable progress dialog in a static field, and showing a new one
 * dismisses the old one.
 */
package gardetix.com.windmap.dialog;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * One blocking progress dialog at a time.
 */
public class ProgressD {
    private static ProgressDialog dialog;

    public static void ShowProgressDialog(Context context, int messageRes) {
        HideProgressDialog();
        dialog = new ProgressDialog(context);
        dialog.setMessage(context.getString(messageRes));
        dialog.setCancelable(false);
        dialog.show();
    }

    public static void HideProgressDialog() {
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
        // Cleared even when the dialog was not showing, so the next show starts fresh.
        dialog = null;
    }
}
