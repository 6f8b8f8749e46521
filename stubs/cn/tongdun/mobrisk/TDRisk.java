/*
 * Stand-in for Tongdun risk (not served / cannot run on the JVM): no device data is collected or
 * sent. Initialising makes a random session token that stands for the device fingerprint
 * ("black box") the app passes on as sessionId; before that the black box is empty.
 */
package cn.tongdun.mobrisk;

import android.content.Context;
import android.util.Log;

import java.util.UUID;

public class TDRisk {
    private static final String TAG = "TDRisk";

    public static final String COUNTRY_CN = "cn";

    private static volatile String sBlackBox = "";

    public static class Builder {
        private String mPartnerCode;
        private String mAppName;
        private String mAppKey;
        private String mCountry;

        public Builder partnerCode(String partnerCode) {
            mPartnerCode = partnerCode;
            return this;
        }

        public Builder appName(String appName) {
            mAppName = appName;
            return this;
        }

        public Builder appKey(String appKey) {
            mAppKey = appKey;
            return this;
        }

        public Builder country(String country) {
            mCountry = country;
            return this;
        }
    }

    public static void initWithOptions(Context context, Builder builder) {
        sBlackBox = UUID.randomUUID().toString();
        Log.d(TAG, "initWithOptions partner " + builder.mPartnerCode + ", app " + builder.mAppName
                + ", key set " + (builder.mAppKey != null) + ", country " + builder.mCountry);
    }

    public static String getBlackBox() {
        return sBlackBox;
    }
}
