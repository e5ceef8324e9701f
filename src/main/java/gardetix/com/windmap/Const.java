package gardetix.com.windmap;

import gardetix.com.windmap.utils.city.City;

public class Const {
    // The last fix and its city, reused by a later compose screen.
    public static LatLong latlong;
    public static City mCity;
}
