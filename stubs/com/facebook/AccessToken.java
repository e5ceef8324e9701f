// Stand-in for the Facebook SDK's AccessToken (not the real SDK): the current token is kept in the
// app's preferences and every change is told to the started AccessTokenTrackers.
package com.facebook;

import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class AccessToken {
    private final String token, userId;
    private final Set<String> permissions;

    /**
     * The SDK's own constructor also takes an application id, declined and expired permissions, a
     * source and dates; this stub keeps only token, user and permissions.
     */
    public AccessToken(String token, String userId, Collection<String> permissions) {
        this.token = token;
        this.userId = userId;
        this.permissions = new HashSet<>(permissions);
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public Set<String> getPermissions() {
        return permissions;
    }

    public static AccessToken getCurrentAccessToken() {
        SharedPreferences p = FacebookSdk.prefs();
        String token = p.getString("token", null);
        return token == null ? null
                : new AccessToken(token, p.getString("user", null), p.getStringSet("permissions", new HashSet<String>()));
    }

    public static void setCurrentAccessToken(AccessToken token) {
        AccessToken old = getCurrentAccessToken();
        SharedPreferences.Editor e = FacebookSdk.prefs().edit().clear();
        if (token != null)
            e.putString("token", token.token).putString("user", token.userId).putStringSet("permissions", token.permissions);
        e.commit();
        for (AccessTokenTracker t : new ArrayList<>(AccessTokenTracker.TRACKERS))
            t.onCurrentAccessTokenChanged(old, token);
    }
}
