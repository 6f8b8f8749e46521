package com.quadelin.android.support;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Android's InetAddressUtils (behind InetAddresses.isNumericAddress) parses only address
 * literals; Robolectric's shadow looks the name up, so a host name that the test hosts file maps
 * counts as numeric (the OSS SDK then refuses an https endpoint as an IP address). This parses
 * literals only.
 */
@Implements(className = "libcore.net.InetAddressUtils", isInAndroidSdk = false)
public class ShadowNumericInetAddressUtils {

    @Implementation
    protected static InetAddress parseNumericAddressNoThrow(String address) {
        if (!address.matches("\\d{1,3}(\\.\\d{1,3}){3}") && !address.contains(":")) {
            return null;
        }
        try {
            return InetAddress.getByName(address);
        } catch (UnknownHostException e) {
            return null;
        }
    }
}
