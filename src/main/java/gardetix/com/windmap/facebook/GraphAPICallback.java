/*
 * Receives a Graph request's result: handleResponse on success, handleError when the response
 * carries an error.
 */
package gardetix.com.windmap.facebook;

import com.facebook.FacebookRequestError;
import com.facebook.GraphResponse;

public interface GraphAPICallback {
    void handleResponse(GraphResponse response);

    void handleError(FacebookRequestError error);
}
