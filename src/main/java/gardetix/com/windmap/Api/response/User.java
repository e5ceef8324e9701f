/*
 * Holds fbid, name, email and token, all set once through the constructor; email has no getter, so
 * nothing here reads it back.
 */
package gardetix.com.windmap.Api.response;

public class User {
    private String fbid;
    private String name;
    private String email;
    private String token;

    public User(String fbid, String name, String email, String token) {
        this.fbid = fbid;
        this.name = name;
        this.email = email;
        this.token = token;
    }

    public String getFbid() {
        return fbid;
    }

    public String getName() {
        return name;
    }

    public String getToken() {
        return token;
    }
}
