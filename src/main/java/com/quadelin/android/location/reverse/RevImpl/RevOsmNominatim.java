/*
 * Asks Nominatim for a position's address as JSON. parse turns an error answer into an exception
 * and otherwise reads the four address fields from the "address" object.
 */
package com.quadelin.android.location.reverse.RevImpl;

import com.quadelin.android.location.module.LocationInfo;
import com.quadelin.android.location.reverse.GeoReverser;

import org.json.JSONObject;

/**
 * Reverse geocoding with OpenStreetMap Nominatim. Country, province (state), city (city, else
 * town) and sublocality (suburb) come from the answer's address.
 */
public class RevOsmNominatim implements GeoReverser.IReverse {

    private static final String URL = "https://nominatim.openstreetmap.org/reverse";

    @Override
    public String getUrl(double latitude, double longitude) {
        return URL + "?format=json&lat=" + latitude + "&lon=" + longitude;
    }

    @Override
    public LocationInfo parse(String response) throws Exception {
        JSONObject root = new JSONObject(response);
        // The answer's error text becomes the exception message, which GeoReverser passes on to
        // OnReverseFail.
        if (root.has("error")) {
            throw new Exception(root.getString("error"));
        }
        // Throws when the answer has no address object, which is also reported as a failure.
        JSONObject address = root.getJSONObject("address");
        LocationInfo locInfo = new LocationInfo();
        locInfo.setCountry(address.optString("country", null));
        locInfo.setProvince(address.optString("state", null));
        // Falls back to town when there is no city. Example: {"town":"X"} gives city X; with
        // neither key the city stays null.
        locInfo.setCity(address.optString("city", address.optString("town", null)));
        locInfo.setSublocality(address.optString("suburb", null));
        return locInfo;
    }
}
