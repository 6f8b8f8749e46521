package com.quadelin.android.location.module;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A position and its address. The last one saved is kept in the preferences as JSON with the keys
 * time (when it was saved, ms), latitude, longitude, country, province, city and area (the
 * sublocality); an address part that is null is left out.
 */
public class LocationInfo {

    private static final String SP_NAME = "location";
    private static final String SP_KEY = "last_location";

    private double latitude;
    private double longitude;
    private String country;
    private String province;
    private String city;
    private String sublocality;

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setSublocality(String sublocality) {
        this.sublocality = sublocality;
    }

    public void savaToLocal(Context context) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("time", System.currentTimeMillis());
            obj.put("latitude", latitude);
            obj.put("longitude", longitude);
            obj.put("country", country);
            obj.put("province", province);
            obj.put("city", city);
            obj.put("area", sublocality);
            getPreferences(context).edit().putString(SP_KEY, obj.toString()).apply();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The last saved location, or null when none was saved.
     */
    public static JSONObject restoreFromLocal(Context context) {
        String json = getPreferences(context).getString(SP_KEY, null);
        if (json == null) {
            return null;
        }
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }
}
