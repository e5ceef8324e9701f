/*
 * Reads and writes the user's state in the private "user_info" preferences file through typed
 * getters and setters, and each getter has a default for a missing key. Instances hold no state of
 * their own, so the new instance that get builds on every call sees what another instance wrote.
 */
package gardetix.com.windmap.utils;

import android.content.Context;
import android.content.SharedPreferences;

import gardetix.com.windmap.Api.response.User;

public class UserInfoManager {
    private final SharedPreferences prefs;

    public UserInfoManager(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("user_info", Context.MODE_PRIVATE);
    }

    public static UserInfoManager get(Context context) {
        return new UserInfoManager(context);
    }

    public boolean isSignedIn() {
        return prefs.getBoolean("signedIn", false);
    }

    /**
     * apply writes to disk in the background, and reads through any instance see the value at
     * once.
     */
    public void setUserSignIn(boolean signedIn) {
        prefs.edit().putBoolean("signedIn", signedIn).apply();
    }

    public String getToken() {
        return prefs.getString("token", "");
    }

    /**
     * Writing null removes the key, so getToken then returns the empty string.
     */
    public void setToken(String token) {
        prefs.edit().putString("token", token).apply();
    }

    /**
     * This also overwrites the token, with the one in user.
     */
    public void setUser(User user) {
        prefs.edit().putString("fbid", user.getFbid()).putString("name", user.getName())
                .putString("token", user.getToken()).apply();
    }

    public String getFbid() {
        return prefs.getString("fbid", "");
    }

    public String getName() {
        return prefs.getString("name", "");
    }

    public void setUserId(int id) {
        prefs.edit().putInt("userId", id).apply();
    }

    /**
     * Returns 0 when no id was ever stored.
     */
    public int getUserId() {
        return prefs.getInt("userId", 0);
    }

    public boolean isTermAgreed() {
        return prefs.getBoolean("termAgreed", false);
    }

    public void setTermAgreed(boolean agreed) {
        prefs.edit().putBoolean("termAgreed", agreed).apply();
    }

    public String getStorms() {
        return prefs.getString("storms", "");
    }

    public void setStorms(String storms) {
        prefs.edit().putString("storms", storms).apply();
    }

    public void setStormOpen(boolean open) {
        prefs.edit().putBoolean("stormOpen", open).apply();
    }
}
