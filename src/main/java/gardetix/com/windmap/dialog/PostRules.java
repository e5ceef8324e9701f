package gardetix.com.windmap.dialog;

import android.app.Activity;
import android.app.AlertDialog;

import gardetix.com.windmap.R;
import gardetix.com.windmap.utils.UserInfoManager;

/**
 * The posting rules. Only the agree button records the agreement that createPost waits for.
 */
public class PostRules {
    private final Activity activity;

    public PostRules(Activity activity) {
        this.activity = activity;
    }

    public void show() {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.postRulesTitle)
                .setMessage(R.string.postRules)
                .setPositiveButton(R.string.rulesAgree, (dialog, which) -> UserInfoManager.get(activity).setTermAgreed(true))
                .show();
    }
}
