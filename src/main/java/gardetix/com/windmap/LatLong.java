/*
 * Serializable, so it can travel as an Intent extra. Only latitude, longitude and scale have
 * getters, and SPLocation passes null for scale, city and country.
 */
package gardetix.com.windmap;

import java.io.Serializable;

public class LatLong implements Serializable {
    private double latitude;
    private double longitude;
    private String scale;
    private String city;
    private String country;

    public LatLong(double latitude, double longitude, String scale, String city, String country) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.scale = scale;
        this.city = city;
        this.country = country;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getScale() {
        return scale;
    }
}
