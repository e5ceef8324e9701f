/*
 * A place name with its country code.
 */
package gardetix.com.windmap.utils.city;

/** A place found by GetNearestCity. */
public class City {
    private final String name, countryCode;

    public City(String name, String countryCode) {
        this.name = name;
        this.countryCode = countryCode;
    }

    public String getCountryCode() {
        return countryCode;
    }

    @Override
    public String toString() {
        // Prints as "Cairo, EG" for name Cairo and code EG.
        return name + ", " + countryCode;
    }
}
