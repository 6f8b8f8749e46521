/*
 * Stand-in for AllPay (not served / cannot run on the JVM): no payment can be made here. pay()
 * opens the SDK's pay screen (PayActivity) for result, request code 100, and that screen answers
 * at once with result code 200 and the extra "pay_result" {"state":"fail","errorDetail":"The
 * environment does not support"}: unpaid. A test may set another answer with setTestPayResult.
 */
package com.allpayx.sdk;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

public class AllPayEngine {
    private static final String TAG = "AllPay";

    static final int REQUEST_CODE = 100;
    static final int RESULT_CODE = 200;
    static final String EXTRA_PAY_RESULT = "pay_result";
    private static final String UNPAID_RESULT =
            "{\"state\":\"fail\",\"errorDetail\":\"The environment does not support\"}";

    private static volatile String sTestPayResult;

    public static void pay(final Activity activity, final String tn, final boolean isProduction) {
        Log.d(TAG, "pay tn " + tn + ", production " + isProduction);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(activity, PayActivity.class);
                intent.putExtra("tn", tn);
                intent.putExtra("isProduction", isProduction);
                activity.startActivityForResult(intent, REQUEST_CODE);
            }
        });
    }

    /**
     * For tests only: the "pay_result" JSON the pay screen answers with from now on; null restores
     * the unpaid answer.
     */
    public static void setTestPayResult(String payResultJson) {
        sTestPayResult = payResultJson;
    }

    static String payResult() {
        String testPayResult = sTestPayResult;
        return testPayResult != null ? testPayResult : UNPAID_RESULT;
    }
}
