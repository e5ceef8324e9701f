/*
 * Gson target for the like call's answer, read from the likes field.
 */
package gardetix.com.windmap.Api.response;

public class LikeCount {
    private int likes;

    public int getLikes() {
        return likes;
    }
}
