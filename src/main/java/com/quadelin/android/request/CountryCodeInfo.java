/*
 * Holds one country entry for phone input (id, name, initial, dialing code, a mobile-number
 * pattern string and a flag), with public fields so callers can use either the fields or the
 * getters and setters.
 */
package com.quadelin.android.request;

public class CountryCodeInfo {
    public int countryId;
    public String name;
    public String initial;
    public String countryCode;
    public String mobileRegularExpress;
    public boolean is_hot;

    /**
     * Arguments are stored in declaration order with no checks; null strings are kept as given.
     */
    public CountryCodeInfo(int countryId, String name, String initial, String countryCode,String mobileRegularExpress,boolean is_hot) {
        this.countryId = countryId;
        this.name = name;
        this.initial = initial;
        this.countryCode = countryCode;
        this.mobileRegularExpress = mobileRegularExpress;
        this.is_hot = is_hot;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public int getCountryId() {
        return countryId;
    }

    public String getInitial() {
        return initial;
    }

    /**
     * The pattern is returned as the raw string; nothing here compiles it or checks it against a
     * number.
     */
    public String getMobileRegularExpress() {
        return mobileRegularExpress;
    }

    public String getName() {
        return name;
    }

    /**
     * The getter name is "is" prepended to the field name is_hot, so bean-style tools map it to
     * that field.
     */
    public boolean isIs_hot() {
        return is_hot;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setCountryId(int countryId) {
        this.countryId = countryId;
    }

    public void setInitial(String initial) {
        this.initial = initial;
    }

    public void setIs_hot(boolean is_hot) {
        this.is_hot = is_hot;
    }

    public void setMobileRegularExpress(String mobileRegularExpress) {
        this.mobileRegularExpress = mobileRegularExpress;
    }

    public void setName(String name) {
        this.name = name;
    }
}
