/*
 * Shows a QR scanning screen and returns what it decoded to the activity that started it. onCreate
 * places a CaptureFragment, skinned with the my_camera layout, into fl_my_container and sets a
 * callback on it. Both outcomes of the callback finish the screen with RESULT_OK. The caller tells
 * them apart by the "result_type" extra.
 */
package com.quadelin.android.qrcode;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.quadelin.android.R;
import com.uuzuche.lib_zxing.activity.CaptureFragment;
import com.uuzuche.lib_zxing.activity.CodeUtils;

public class CodeScanActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageButton mBtnBack;
    private ImageView mBtnLight;
    /**
     * Tracks only the torch state this screen last asked for, not the hardware's real state; it
     * starts false, so the first tap turns the light on.
     */
    private boolean isLightOn = false;

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        int id = v.getId();
        switch (id) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_scan_light:
                // Sends the opposite of the current flag and then flips it, so taps alternate on,
                // off, on.
                if (!isLightOn) {
                    CodeUtils.isLightEnable(true);
                } else {
                    CodeUtils.isLightEnable(false);
                }
                isLightOn = !isLightOn;
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_codescan);
        mBtnBack = findViewById(R.id.btn_back);
        mBtnBack.setOnClickListener(this);
        mBtnLight = findViewById(R.id.btn_scan_light);
        mBtnLight.setOnClickListener(this);
        // Setting the layout through setFragmentArgs before the transaction lets the fragment
        // build its view from my_camera instead of the library default.
        CaptureFragment captureFragment = new CaptureFragment();
        // 为二维码扫描界面设置定制化界面
        CodeUtils.setFragmentArgs(captureFragment, R.layout.my_camera);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        FragmentTransaction replace = fragmentTransaction.replace(R.id.fl_my_container, captureFragment);
        VdsAgent.onFragmentTransactionReplace(fragmentTransaction, R.id.fl_my_container, captureFragment, replace);
        replace.commit();
        // Success puts result_type 1 and the decoded text in the result; the caller reads
        // result_string from the extras.
        captureFragment.setAnalyzeCallback(new CodeUtils.AnalyzeCallback() {
            @Override
            public void onAnalyzeSuccess(Bitmap mBitmap, String result) {
                Intent resultIntent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putInt("result_type", 1);
                bundle.putString("result_string", result);
                resultIntent.putExtras(bundle);
                CodeScanActivity.this.setResult(RESULT_OK, resultIntent);
                CodeScanActivity.this.finish();

            }

            // Failure still reports RESULT_OK, but with result_type 2 and an empty result_string,
            // so a caller that checks only the result code cannot tell a failed decode from a good
            // one.
            @Override
            public void onAnalyzeFailed() {
                Intent resultIntent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putInt("result_type", 2);
                bundle.putString("result_string", "");
                resultIntent.putExtras(bundle);
                CodeScanActivity.this.setResult(RESULT_OK, resultIntent);
                CodeScanActivity.this.finish();
            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
