/*
 * Takes the image picked by the user from the launching intent, turns it into a file path the crop
 * screen can use, and hosts RxFragment with that path. A GIF is cut to its first frame and a BMP
 * is decoded; each is then saved through ImageDownLoadUtil, while any other format keeps its
 * original path. If no path results, a toast is shown, a failure log is uploaded and no fragment
 * is added. startDiscernActivity and startResultActivity are public methods that move on to the
 * next screen.
 */
package com.quadelin.android.simplecropviewsample;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.quadelin.android.R;
import com.quadelin.android.aliyun.aliyunsls.AliyunLogHelper;
import com.quadelin.android.imageselector.utils.ImageUtil;
import com.quadelin.android.search.DiscernActivity;
import com.quadelin.android.utils.ImageDownLoadUtil;
import com.quadelin.android.utils.LogUtil;
import com.quadelin.android.utils.ToastUtil;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

import pl.droidsonroids.gif.GifDrawable;

public class RxActivity extends AppCompatActivity {


    private static final String TAG = RxActivity.class.getSimpleName();

    /**
     * Set in onCreate to the most recently created instance and not cleared here, so it can still
     * point to a finished activity.
     */
    public static RxActivity instance = null;

    public static Intent createIntent(Activity activity) {
        return new Intent(activity, RxActivity.class);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
    /**
     * Passed to RxFragment and DiscernActivity; still empty after onCreate when the image could
     * not be converted.
     */
    public String img_path = "";
    /**
     * When empty, startResultActivity uses the createIntent overload without a root name.
     */
    private String rootName = "";

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_basic);
        AliyunLogHelper.getLogInstance().asyncUploadLog(1,"图片搜索：用户完成图片选择");
        instance = this;

        Intent intent = getIntent();
        if (intent.getStringExtra("rootName") != null) {
            rootName = intent.getStringExtra("rootName");
            LogUtil.d("rootName333---"+rootName);
        }
        // Only the first selected entry is read.
        ArrayList<String> mSelectPath = intent.getStringArrayListExtra("select_result");
        intent.getParcelableArrayListExtra("images");

        if (mSelectPath.get(0) != null) {
            String path  = mSelectPath.get(0);
            // The suffix test is case-sensitive, so a path ending in "GIF" goes to the final
            // branch.
            if (path.endsWith("gif")){
                try {
                    // If decoding throws, img_path stays empty and the check below stops onCreate.
                    Bitmap bitmap = new GifDrawable(path).seekToFrameAndGet(0);
                    img_path = ImageDownLoadUtil.saveBitmap(getApplicationContext(), bitmap);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            } else if(path.endsWith("bmp")) {
                Bitmap bitmap = BitmapFactory.decodeFile(path);
                img_path = ImageDownLoadUtil.saveBitmap(getApplicationContext(), bitmap);
            } else {
                ImageUtil.decodeSampledBitmapFromFile(path, 720, 1080);
                img_path = mSelectPath.get(0);
            }
        }

        if (img_path.isEmpty()) {
            ToastUtil.show("获取图片出错,请换张图重试");
            AliyunLogHelper.getLogInstance().asyncUploadLog(1,"图片搜索：图搜失败，获取图片出错,请换张图重试");
            return;
        }

        // On a restore the fragment manager re-creates the earlier fragment, so adding another
        // here would stack two.
        if (savedInstanceState == null) {
            fragment = new RxFragment();
            Bundle bundle = new Bundle();
            bundle.putString("img_path", img_path);
            fragment.setArguments(bundle);
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            // The inner add call performs the actual add; VdsAgent is handed its result.
            VdsAgent.onFragmentTransactionAdd(fragmentTransaction, R.id.container, fragment, fragmentTransaction.add(R.id.container, fragment));
            fragmentTransaction.commit();
        }
    }
    private RxFragment fragment;

    public boolean onSupportNavigateUp() {
        // Up navigation is handled like a back press.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    public void startDiscernActivity(Uri uri) {
        Intent intent = new Intent(this, DiscernActivity.class);
        // The stored img_path is sent, not the uri argument, and finish removes this screen from
        // the back stack.
        intent.putExtra("img_path", img_path);
        startActivity(intent);
        finish();
    }

    public void startResultActivity(Uri uri) {
        // Returns early once finishing, so a late call does not open ResultActivity; this screen
        // stays open otherwise.
        if (isFinishing()) {
            return;
        }
        if (!TextUtils.isEmpty(rootName)) {
            startActivity(ResultActivity.createIntent(this, uri, rootName));
        } else {
            startActivity(ResultActivity.createIntent(this, uri));
        }

    }

}
