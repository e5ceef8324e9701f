package gardetix.com.windmap.facebook;

import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;

/**
 * A Graph request made with the current token. The answer goes to handleError when it carries an
 * error, otherwise to handleResponse.
 */
public class GraphAPICall {
    private final GraphRequest request;

    private GraphAPICall(GraphRequest request) {
        this.request = request;
    }

    public static GraphAPICall callMe(String fields, final GraphAPICallback callback) {
        GraphRequest request = GraphRequest.newGraphPathRequest(AccessToken.getCurrentAccessToken(), "me", response -> {
            if (response.getError() != null) callback.handleError(response.getError());
            else callback.handleResponse(response);
        });
        Bundle parameters = new Bundle();
        parameters.putString("fields", fields);
        request.setParameters(parameters);
        return new GraphAPICall(request);
    }

    public void executeAsync() {
        request.executeAsync();
    }
}
