// Stand-in for the Facebook SDK's GraphRequest (not the real SDK): no network; "me" answers the
// stand-in account (the one the stand-in LoginButton signs in) with the fields asked for.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    private final AccessToken token;
    private final String graphPath;
    private final Callback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken token, String graphPath, Callback callback) {
        this.token = token;
        this.graphPath = graphPath;
        this.callback = callback;
    }

    public static GraphRequest newGraphPathRequest(AccessToken token, String graphPath, Callback callback) {
        return new GraphRequest(token, graphPath, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /**
     * Unlike the SDK, this returns nothing and makes no network call; it posts a locally built
     * answer to the main looper.
     */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(() -> callback.onCompleted(answer()));
    }

    private GraphResponse answer() {
        if (token == null || !"me".equals(graphPath))
            return new GraphResponse(null, new FacebookRequestError("only 'me' with a token is answered"));
        try {
            // The name and email are fixed values, not an account's real data.
            JSONObject account = new JSONObject().put("id", token.getUserId())
                    .put("name", "Stand-in User").put("email", "standin@example.com");
            JSONObject out = new JSONObject();
            for (String field : parameters.getString("fields", "id").split(","))
                if (account.has(field)) out.put(field, account.get(field));
            return new GraphResponse(out, null);
        } catch (JSONException e) {
            return new GraphResponse(null, new FacebookRequestError(e.toString()));
        }
    }
}
