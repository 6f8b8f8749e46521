/*
 * Gson fills these private fields by their names, and the getters only read them. The answer nests
 * Data inside the root, and Data holds two lists of Country.
 */
package com.quadelin.android.model;

import java.util.List;

/**
 * The country calling code answer, parsed by Gson: {"status":1,"data":{"recommendCountry":[...],
 * "allCountry":[...]}}, each entry a Country.
 */
public class CountryCode {

    private int status;
    private String msg;
    /**
     * Null when the answer has no "data"; callers reading the lists must check it first.
     */
    private Data data;

    public int getStatus() {
        return status;
    }

    public Data getData() {
        return data;
    }

    /**
     * Either list is null when its key is missing from the answer.
     */
    public static class Data {
        private List<Country> recommendCountry;
        private List<Country> allCountry;

        public List<Country> getRecommendCountry() {
            return recommendCountry;
        }

        public List<Country> getAllCountry() {
            return allCountry;
        }
    }

    /**
     * One entry from either list, with its fields taken as the answer gives them.
     */
    public static class Country {
        private int countryId;
        private String name;
        private String initial;
        private String countryCode;
        private String mobileRegularExpress;

        public int getCountryId() {
            return countryId;
        }

        public String getName() {
            return name;
        }

        public String getInitial() {
            return initial;
        }

        public String getCountryCode() {
            return countryCode;
        }

        public String getMobileRegularExpress() {
            return mobileRegularExpress;
        }
    }
}
