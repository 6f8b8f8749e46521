/*
 * Builds a latlng query in the device's first language. parse checks the answer's status, then
 * walks every address component of every result in order. For each of four component types it
 * keeps the first long_name it meets.
 */
package com.quadelin.android.location.reverse.RevImpl;

import android.content.Context;

import com.quadelin.android.location.module.LocationInfo;
import com.quadelin.android.location.reverse.GeoReverser;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reverse geocoding with the Google Geocoding API, asking for the address in the context's
 * language. Country, province (administrative_area_level_1), city (locality) and sublocality are
 * each taken from the first address component of that type over all results.
 */
public class RevGoogle implements GeoReverser.IReverse {

    private static final String URL = "https://maps.googleapis.com/maps/api/geocode/json";

    private final String mLanguage;

    public RevGoogle(Context context) {
        // The first locale of the configuration as a language tag, for example "en-US", so the
        // address names come back in that language.
        mLanguage = context.getResources().getConfiguration().getLocales().get(0).toLanguageTag();
    }

    @Override
    public String getUrl(double latitude, double longitude) {
        // Example: 22.3, 114.2 and "en-US" give URL + "?latlng=22.3,114.2&language=en-US".
        return URL + "?latlng=" + latitude + "," + longitude + "&language=" + mLanguage;
    }

    @Override
    public LocationInfo parse(String response) throws Exception {
        JSONObject root = new JSONObject(response);
        String status = root.getString("status");
        // Any status but OK, such as ZERO_RESULTS, throws the status followed by error_message.
        // error_message is empty when the answer has none. GeoReverser passes this message on to
        // OnReverseFail.
        if (!"OK".equals(status)) {
            throw new Exception(status + " " + root.optString("error_message"));
        }
        String country = null;
        String province = null;
        String city = null;
        String sublocality = null;
        // getJSONArray throws when results or address_components is missing, which GeoReverser
        // also reports as a failure.
        JSONArray results = root.getJSONArray("results");
        for (int i = 0; i < results.length(); i++) {
            JSONArray components = results.getJSONObject(i).getJSONArray("address_components");
            for (int j = 0; j < components.length(); j++) {
                JSONObject component = components.getJSONObject(j);
                String name = component.getString("long_name");
                JSONArray types = component.getJSONArray("types");
                // Each type of a component is checked on its own, so one component can fill more
                // than one field. The null checks keep the first match: when the first result has
                // no sublocality but the second has one, the second's is taken.
                for (int k = 0; k < types.length(); k++) {
                    String type = types.getString(k);
                    if (country == null && "country".equals(type)) {
                        country = name;
                    } else if (province == null && "administrative_area_level_1".equals(type)) {
                        province = name;
                    } else if (city == null && "locality".equals(type)) {
                        city = name;
                    } else if (sublocality == null && "sublocality".equals(type)) {
                        sublocality = name;
                    }
                }
            }
        }
        // Fields with no matching component stay null, and savaToLocal leaves them out of the
        // saved JSON.
        LocationInfo locInfo = new LocationInfo();
        locInfo.setCountry(country);
        locInfo.setProvince(province);
        locInfo.setCity(city);
        locInfo.setSublocality(sublocality);
        return locInfo;
    }
}
