/*
 * Immutable login request; Gson writes its five fields out under their field names as the JSON
 * body of ApiService.login.
 */
package gardetix.com.windmap.Api.requsts;

/** Body of the login call. */
public class SignUpReq {
    private final String name;
    private final String fbid;
    private final String picture;
    private final String token;
    private final String playerId;

    public SignUpReq(String name, String fbid, String picture, String token, String playerId) {
        this.name = name;
        this.fbid = fbid;
        this.picture = picture;
        this.token = token;
        this.playerId = playerId;
    }
}
