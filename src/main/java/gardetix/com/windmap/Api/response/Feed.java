/*
 * Gson target for one feed post, filled by field name from the server's JSON. The no-argument
 * constructor serves Gson, and the boolean one builds list placeholders. Apart from the transient
 * loading flag, only likesCount and isLiked have setters, so a like can be shown on the card
 * without reloading the feed.
 */
package gardetix.com.windmap.Api.response;

/**
 * One post of the feed as the server sends it for the calling user. lat/lng of 0 means no
 * location; time is "yyyy-MM-dd HH:mm:ss" UTC; userType 2 is admin, 3 moderator.
 */
public class Feed {
    private int id;
    private int userId;
    private String userName;
    private String userImageUrl;
    private String text;
    private String imageUrl;
    private String lang;
    private String country;
    private double lat;
    private double lng;
    private String time;
    private int likesCount;
    private int reportsCount;
    private boolean isLiked;
    private boolean canDelete;
    private int userType;
    // Set only on the placeholders shown while the feed loads.
    private transient boolean loading;

    public Feed() {
    }

    /**
     * A placeholder's other fields stay at their defaults (0, null, false), and because loading is
     * transient Gson neither reads nor writes it.
     */
    public Feed(boolean loading) {
        this.loading = loading;
    }

    public int getId() {
        return id;
    }

    public int getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserImageUrl() {
        return userImageUrl;
    }

    public String getText() {
        return text;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getLang() {
        return lang;
    }

    public String getCountry() {
        return country;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public String getTime() {
        return time;
    }

    public int getLikesCount() {
        return likesCount;
    }

    /**
     * Takes the count as text and parses it, so a non-numeric or empty string throws
     * NumberFormatException and leaves the old count in place.
     */
    public void setLikesCount(String likesCount) {
        this.likesCount = Integer.parseInt(likesCount);
    }

    public int getReportsCount() {
        return reportsCount;
    }

    public boolean isIsLiked() {
        return isLiked;
    }

    public void setIsLiked(boolean isLiked) {
        this.isLiked = isLiked;
    }

    public boolean isCanDelete() {
        return canDelete;
    }

    public int getUserType() {
        return userType;
    }

    public boolean isLoading() {
        return loading;
    }
}
