/*
 * Stand-in for AllPay (not served / cannot run on the JVM): the SDK's pay screen. It shows
 * nothing and finishes at once with result code 200 and the "pay_result" JSON of
 * AllPayEngine (unpaid unless a test set another).
 */
package com.allpayx.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class PayActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String payResult = AllPayEngine.payResult();
        Log.d("AllPay", "tn " + getIntent().getStringExtra("tn") + " answered " + payResult);
        Intent data = new Intent();
        data.putExtra(AllPayEngine.EXTRA_PAY_RESULT, payResult);
        setResult(AllPayEngine.RESULT_CODE, data);
        finish();
    }
}
