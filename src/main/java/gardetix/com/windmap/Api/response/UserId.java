/*
 * Gson target for the login answer; the user field holds the numeric id.
 */
package gardetix.com.windmap.Api.response;

public class UserId {
    private int user;

    public int getUser() {
        return user;
    }
}
