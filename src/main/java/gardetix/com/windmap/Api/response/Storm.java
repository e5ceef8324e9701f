/*
 * One storm from the getStorms list as Gson reads it: an id, a name and the invest flag.
 */
package gardetix.com.windmap.Api.response;

public class Storm {
    private int stormId;
    private boolean invest;
    private String name;

    public int getStormId() {
        return stormId;
    }

    public boolean isInvest() {
        return invest;
    }

    public String getName() {
        return name;
    }
}
