/*
 * Shows a picked image with a scan line animated over it, then uploads the image to an
 * image-search endpoint and, on success, opens GoToWebActivity with the returned data while
 * closing this screen and RxActivity. The image path comes from the "img_path" extra and is
 * decoded as a sampled bitmap. The upload is scheduled on the main thread two seconds after
 * onCreate and carries the stored token as a header. The scan line is animated first by Translate
 * in onCreate and again each time window focus changes, when the view positions are laid out.
 * QrcodeCallback is an OkHttp string callback that applies the same success handling to a raw
 * response.
 */
package com.quadelin.android.search;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.quadelin.android.R;
import com.quadelin.android.imageselector.utils.ImageUtil;
import com.quadelin.android.imageselector.view.ClipImageView;
import com.quadelin.android.model.AvatorInfo;
import com.quadelin.android.simplecropviewsample.RxActivity;
import com.quadelin.android.utils.LogUtil;
import com.quadelin.android.utils.SpUtils;
import com.quadelin.android.utils.ToastUtil;
import com.quadelin.android.web.NetworkUtil;
import com.quadelin.android.web.OnNetworkResponse;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

import org.jetbrains.annotations.NotNull;

public class DiscernActivity extends AppCompatActivity {
    private static final String TAG = DiscernActivity.class.getSimpleName();
    /**
     * Holds the most recently created instance; onCreate overwrites it and nothing here clears it.
     */
    public static DiscernActivity instance = null;
    private ImageView mScanHorizontalLineImageView;
    private ClipImageView imageView;


    /**
     * While a request runs the title shows "loading...", and the title is reset when the request
     * finishes, whether it succeeded or failed.
     */
    public class QrcodeCallback extends StringCallback {
        @Override
        public void onBefore(Request request, int id) {
            setTitle("loading...");
        }

        @Override
        public void onAfter(int id) {
            setTitle("Sample-okHttp");
        }

        @Override
        public void onError(Call call, Exception e, int id) {
            e.printStackTrace();
            Log.e(TAG, "onError:" + e.getMessage());
        }

        @Override
        public void onResponse(String response, int id) {
            Log.e(TAG, "onResponse:" + response);
            Gson gson = new Gson();
            AvatorInfo bean = gson.fromJson(response, AvatorInfo.class);

            // Only status 1 opens the web screen; any other status shows the failure toast and
            // leaves this screen open.
            if (bean.getStatus() == 1) {
                Intent intent = new Intent(DiscernActivity.this, GoToWebActivity.class);
                intent.putExtra("data", bean.getData());
                startActivity(intent);
                // RxActivity.instance must be set by then, or this line throws a
                // NullPointerException before this activity finishes.
                RxActivity.instance.finish();
                finish();
            } else {
                ToastUtil.show("上传图像失败");
            }

            // The id check runs after the status branch whatever the status, so ids 100 and 101
            // also show a toast.
            switch (id) {
                case 100:
                    ToastUtil.show("http");
                    break;
                case 101:
                    ToastUtil.show("https");
                    break;
            }
        }

        @Override
        public void inProgress(float progress, long total, int id) {
            Log.e(TAG, "inProgress:" + progress);
        }
    }

    /**
     * A server error or a status other than 1 shows the failure toast; the screen stays open with
     * the animation still running.
     */
    private void uploadSearchImage(Map<String, String> body, Map<String, String> headers, File file, String fileName) {
        // The body map may be null, as onCreate passes it, and the image is sent under the given
        // file name.
        NetworkUtil.Companion.getInstance().doHttpPost("https://gateway.example/imapp/center/upload/file/imappImgSearch", "imapp/center/upload/file/imappImgSearch", headers, body, file, fileName, new OnNetworkResponse() {
            @Override
            public void OnNetworkSuccess(@NotNull String result) {
                // MyNetworkCallback calls this only for status 1; any other status reaches
                // OnNetworkFail below.
                Gson gson = new Gson();
                AvatorInfo bean = gson.fromJson(result, AvatorInfo.class);
                Intent intent = new Intent(DiscernActivity.this, GoToWebActivity.class);
                intent.putExtra("data", bean.getData());
                startActivity(intent);
                // As in QrcodeCallback, RxActivity.instance must be non-null, or finish() on this
                // screen is never reached.
                RxActivity.instance.finish();
                finish();
            }

            @Override
            public void OnNetworkServerError() {
                ToastUtil.show("上传图像失败");
            }

            @Override
            public void OnNetworkFail(@NotNull String message) {
                ToastUtil.show("上传图像失败");
            }
        });
    }

    /**
     * The animation runs from the image view's top to its bottom as read at call time, waits 2000
     * ms before the first pass and takes 2000 ms per pass.
     */
    public void Translate() {//扫描线移动
        AnimationSet animationSet = new AnimationSet(true);
        TranslateAnimation translateAnimation;//移动动画
        translateAnimation = new TranslateAnimation(0f, 0f,
                (float) imageView.getTop(), (float) imageView.getBottom());
        translateAnimation.setDuration(2000);
        animationSet.addAnimation(translateAnimation);
        animationSet.setFillAfter(true);//动画执行完后是否停留在执行完的状态
        animationSet.setFillBefore(false);//执行前是否回到动画开始时的状态
        animationSet.setStartOffset(2000);//执行前的等待时间
        animationSet.setRepeatCount(30);
        mScanHorizontalLineImageView.startAnimation(animationSet);//添加并开始动画
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.activity_discern);
        imageView = (ClipImageView) findViewById(R.id.process_img);
        mScanHorizontalLineImageView = (ImageView) findViewById(R.id.hor_imageview);
        String path = getIntent().getStringExtra("img_path");
        // A missing "img_path" extra yields null here, and the File constructor throws a
        // NullPointerException on null.
        final File file = new File(path);
        String fileName = file.getName();
        LogUtil.d("filessss=", file.toString() + "fileName=" + fileName);

        // finish() only marks the activity to close and does not return from onCreate, so the
        // animation and the delayed upload below are still set up when decoding fails.
        Bitmap bitmap = ImageUtil.decodeSampledBitmapFromFile(path, 720, 1080);
        if (bitmap != null)
            imageView.setBitmapData(bitmap);
        else finish();

        Translate();

        Log.i(TAG, file.getAbsolutePath());
        final Map<String, String> headers = new HashMap<>();
        // The stored token is sent as a header; the form parameters are passed as null.
        headers.put("token", SpUtils.getString(DiscernActivity.this, "token"));
        // The Handler binds to the main thread's looper, so the upload starts on that thread 2000
        // ms later, even if the activity has already finished.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                uploadSearchImage(null, headers, file, file.getName());
            }
        }, 2000);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        //获取扫描框的位置和边界
        int[] location = new int[2];
        imageView.getLocationInWindow(location);

        int mLeft = imageView.getLeft();
        int mRight = imageView.getRight();
        int mTop = imageView.getTop();
        int mBottom = imageView.getBottom();

        // Only the vertical position moves; the horizontal start and end are both mLeft
        Animation mAnimation = new TranslateAnimation(mLeft, mLeft, mTop, mBottom);

        // Each pass takes 3000 ms and repeats without end until the view's animation is replaced
        // or cleared.
        mAnimation.setDuration(3000);
        mAnimation.setRepeatCount(Animation.INFINITE);
        mScanHorizontalLineImageView.setAnimation(mAnimation);
        mAnimation.startNow();
    }
}
