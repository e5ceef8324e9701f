package gardetix.com.windmap.facebook;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.login.widget.LoginButton;

import java.util.Arrays;

import gardetix.com.windmap.AddPostActivity;
import gardetix.com.windmap.utils.UserInfoManager;

/**
 * Facebook sign-in for the compose screen. While active, every token change is stored in
 * UserInfoManager and then passed to AddPostActivity.onLoginStateChanged.
 */
public class FacebookLogin {
    private final AddPostActivity activity;
    private CallbackManager callbackManager;
    private AccessTokenTracker tokenTracker;

    public FacebookLogin(AddPostActivity activity) {
        this.activity = activity;
    }

    public void init() {
        callbackManager = CallbackManager.Factory.create();
        tokenTracker = new AccessTokenTracker() {
            @Override
            protected void onCurrentAccessTokenChanged(AccessToken oldToken, AccessToken newToken) {
                // The profile answer reads the token from UserInfoManager, so it is stored first.
                UserInfoManager.get(activity).setToken(newToken == null ? null : newToken.getToken());
                activity.onLoginStateChanged(oldToken, newToken);
            }
        };
    }

    public void setUpLoginButton(LoginButton button) {
        button.setReadPermissions(Arrays.asList(FacebookLoginPermission.PUBLIC_PROFILE.toString(),
                FacebookLoginPermission.EMAIL.toString()));
    }

    public static boolean isAccessTokenValid() {
        return AccessToken.getCurrentAccessToken() != null;
    }

    public static boolean testTokenHasPermission(AccessToken token, FacebookLoginPermission permission) {
        return token != null && token.getPermissions().contains(permission.toString());
    }

    /**
     * The app is signed out before the token is dropped, so the token change that follows does
     * not lead back here.
     */
    public void logout() {
        UserInfoManager.get(activity).setUserSignIn(false);
        AccessToken.setCurrentAccessToken(null);
    }

    public void activate() {
        tokenTracker.startTracking();
    }

    public void deactivate() {
        tokenTracker.stopTracking();
    }

    public CallbackManager getCallbackManager() {
        return callbackManager;
    }
}
