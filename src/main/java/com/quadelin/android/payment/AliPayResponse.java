package com.quadelin.android.payment;

import android.text.TextUtils;

/**
 * The string PayTask.pay returns: "resultStatus={9000};memo={...};result={...}".
 */
public class AliPayResponse {
    private String resultStatus;

    public AliPayResponse(String rawResult) {
        if (TextUtils.isEmpty(rawResult)) {
            return;
        }
        for (String part : rawResult.split(";")) {
            if (part.startsWith("resultStatus={")) {
                resultStatus = part.substring("resultStatus={".length(), part.lastIndexOf('}'));
            }
        }
    }

    /**
     * "9000" paid, "6001" cancelled by the user, anything else (or null) failed.
     */
    public String getResultStatus() {
        return resultStatus;
    }
}
