/*
 * Checks runtime permissions, asks for them, and dispatches the answer. requestPermissions shows
 * the rationale first when Android wants one for any of the permissions.
 * onRequestPermissionsResult, called from the activity's own callback, splits the answer into
 * granted and denied lists and informs each receiver. When nothing was denied, it also runs the
 * receiver's methods marked @AfterPermissionGranted with that request code.
 */
package gardetix.com.windmap.utils.premissions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/** Runtime permissions: check, request (with a rationale when Android asks for one), and route the result. */
public class EasyPermissions {

    public interface PermissionCallbacks {
        void onPermissionsGranted(int requestCode, List<String> perms);

        void onPermissionsDenied(int requestCode, List<String> perms);
    }

    public static boolean hasPermissions(Context context, String... perms) {
        // Returns true for an empty list and false at the first missing permission.
        for (String perm : perms)
            if (ContextCompat.checkSelfPermission(context, perm) != PackageManager.PERMISSION_GRANTED)
                return false;
        return true;
    }

    public static void requestPermissions(final Activity activity, String rationale, final int requestCode,
                                          final String... perms) {
        boolean showRationale = false;
        // One permission that wants a rationale is enough to show it for the whole request.
        for (String perm : perms)
            showRationale |= ActivityCompat.shouldShowRequestPermissionRationale(activity, perm);
        if (!showRationale) {
            ActivityCompat.requestPermissions(activity, perms, requestCode);
            return;
        }
        // Cancel only closes the dialog: no request is made, so no result comes back.
        new AlertDialog.Builder(activity)
                .setMessage(rationale)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityCompat.requestPermissions(activity, perms, requestCode);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Tells each receiver that is a PermissionCallbacks what was granted and denied, and when all
     * are granted runs the receivers' methods marked @AfterPermissionGranted(requestCode).
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults,
                                                  Object... receivers) {
        List<String> granted = new ArrayList<>(), denied = new ArrayList<>();
        // Entries are matched by index, so the two arrays must be the same length.
        for (int i = 0; i < permissions.length; i++)
            (grantResults[i] == PackageManager.PERMISSION_GRANTED ? granted : denied).add(permissions[i]);
        for (Object receiver : receivers) {
            if (receiver instanceof PermissionCallbacks) {
                if (!granted.isEmpty())
                    ((PermissionCallbacks) receiver).onPermissionsGranted(requestCode, granted);
                if (!denied.isEmpty())
                    ((PermissionCallbacks) receiver).onPermissionsDenied(requestCode, denied);
            }
            // Runs for every receiver, whether or not it implements the callbacks, but not when
            // the answer is empty, as when the request was interrupted.
            if (denied.isEmpty() && !granted.isEmpty())
                runAnnotatedMethods(receiver, requestCode);
        }
    }

    private static void runAnnotatedMethods(Object receiver, int requestCode) {
        // Looks only at methods declared by the receiver's own class, not inherited ones, and
        // their order is unspecified.
        for (Method method : receiver.getClass().getDeclaredMethods()) {
            AfterPermissionGranted ann = method.getAnnotation(AfterPermissionGranted.class);
            if (ann == null || ann.value() != requestCode) continue;
            try {
                // Lets private methods run; they are invoked with no arguments, so a marked method
                // must take none.
                method.setAccessible(true);
                method.invoke(receiver);
            } catch (ReflectiveOperationException e) {
                // A failure inside the method arrives here too and is rethrown unchecked.
                throw new RuntimeException("cannot run " + method.getName(), e);
            }
        }
    }
}
