/*
 * Shows the picked image, saves and compresses it, uploads it for an image search and then opens
 * the result page. onCreate reads the source URI and the optional rootName extra, then hands the
 * decode to LoadScaledImageTask on a single-thread executor. The task posts the bitmap to the main
 * thread, where confirm saves it and, two seconds later, compresses it with Luban. An empty
 * rootName uploads the file straight to the search endpoint; otherwise getOSSConfig fetches
 * credentials before uploadImageToOSS runs. Both success paths end in onUploadImage, which uses
 * the shared path fields and mTmpImageUri to delete the temporary files.
 */
package com.quadelin.android.simplecropviewsample;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.google.gson.Gson;
import com.quadelin.android.MyApplication;
import com.quadelin.android.R;
import com.quadelin.android.aliyun.aliyunsls.AliyunLogHelper;
import com.quadelin.android.aliyun.oss.AliOSSHelper;
import com.quadelin.android.imageselector.utils.ImageUtil;
import com.quadelin.android.model.AvatorInfo;
import com.quadelin.android.search.GoToWebActivity;
import com.quadelin.android.utils.FileUtils;
import com.quadelin.android.utils.LogUtil;
import com.quadelin.android.utils.SpUtils;
import com.quadelin.android.utils.ToastUtil;
import com.quadelin.android.web.NetworkUtil;
import com.quadelin.android.web.OnNetworkResponse;
import com.isseiaoki.simplecropview.util.Utils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Call;
import okhttp3.Request;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

import top.zibin.luban.CompressionPredicate;
import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public class ResultActivity extends Activity {

  private static final String TAG = ResultActivity.class.getSimpleName();
  /**
   * URI the activity was started with; deleteTmpImage removes it once an upload succeeds.
   */
  private Uri mTmpImageUri;

  private ImageView mImageView;
  /**
   * Scan line moved by Translate and by onWindowFocusChanged while the image is processed.
   */
  private ImageView mScanHorizontalLineImageView;
  /**
   * Single-thread executor, so each submitted decode runs off the main thread and in submission
   * order.
   */
  private ExecutorService mExecutor;

  // 图搜来源，非空时通过 OSS 上传
  private String rootName = "";
  /**
   * Path of the bitmap saved by confirm; cleared from disk by deleteProcessedImage.
   */
  private String IMAGE_SELECT_PATH = "";
  /**
   * File path resolved from the incoming URI in onCreate; deleted together with IMAGE_SELECT_PATH.
   */
  private String SIMPLECROPVIEW_PATH = "";

  /**
   * Direct upload used when rootName is empty; body is passed as null by the only caller. On
   * success the server's data field is forwarded to onUploadImage without checking its status.
   * Both failure callbacks delete the saved files and send a log entry; only OnNetworkFail also
   * shows a toast.
   */
  private void uploadSearchImage(Map<String, String> body, final Map<String, String> headers,
      File file, String fileName) {

    NetworkUtil.Companion.getInstance().doHttpPost("https://upload.example/imapp/center/upload/file/imappImgSearch",
        "imapp/center/upload/file/imappImgSearch",
        headers, body, file, fileName, new OnNetworkResponse() {
          @Override
          public void OnNetworkServerError() {
            deleteProcessedImage();
            //图搜流程、上传图片、失败
            AliyunLogHelper.getLogInstance().asyncUploadLog(1, "图片搜索:图搜失败，上传图像失败");
          }

          @Override
          public void OnNetworkFail(@NotNull String errorString) {
            ToastUtil.show("上传图像失败");
            deleteProcessedImage();
            //图搜流程、上传图片、失败
            AliyunLogHelper.getLogInstance().asyncUploadLog(1, "图片搜索:图搜失败，上传图像失败");
          }

          @Override
          public void OnNetworkSuccess(@NotNull String response) {
            AvatorInfo avatorInfo = new Gson().fromJson(response, AvatorInfo.class);
            String data = avatorInfo.getData();
            onUploadImage(data);
          }
        });
  }

  /**
   * On API 24 and above the URI is removed through the content resolver; below that it is resolved
   * to a file path and deleted only if the file exists. Callers wrap it in try/catch, so a failed
   * delete never stops navigation.
   */
  private void deleteTmpImage(Uri tmpImageUri) {

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      getContentResolver().delete(tmpImageUri, null, null);
    } else {
      File file = new File(FileUtils.getRealFilePathFromUri(this, tmpImageUri));
      if (file.exists()) {
        file.delete();
      }
    }
  }

  /**
   * Deletes whichever of the two path fields is set; an empty path is skipped, so calling it
   * before confirm has run is harmless.
   */
  private void deleteProcessedImage() {

    if (!TextUtils.isEmpty(IMAGE_SELECT_PATH)) {
      FileUtils.delete(IMAGE_SELECT_PATH);
    }

    if (!TextUtils.isEmpty(SIMPLECROPVIEW_PATH)) {
      FileUtils.delete(SIMPLECROPVIEW_PATH);
    }
  }

  /**
   * Synchronous form of LoadScaledImageTask: decodes on the calling thread, shows the bitmap and
   * starts confirm directly.
   */
  public void getImage(Uri uri, ImageView pic, int sampleSize) {
    final int orientation = Utils.getExifOrientation(this, uri);
    // The requested size is capped by Utils.getMaxSize() before decoding, exactly as in the
    // background task.
    final Bitmap bmp = Utils.decodeSampledBitmapFromUri(this, uri, Math.min(sampleSize, Utils.getMaxSize()));
    pic.setImageMatrix(Utils.getMatrixFromExifOrientation(orientation));
    pic.setImageBitmap(bmp);
    confirm(bmp);
  }

  public static Intent createIntent(Activity activity, Uri sourceUri) {
    Intent intent = new Intent(activity, ResultActivity.class);
    intent.setData(sourceUri);
    return intent;
  }

  /**
   * A non-empty rootName sends the upload through the OSS path instead of the direct HTTP upload.
   */
  public static Intent createIntent(Activity activity, Uri sourceUri, String rootName) {
    Intent intent = new Intent(activity, ResultActivity.class);
    intent.setData(sourceUri);
    intent.putExtra("rootName", rootName);
    return intent;
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);

  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_result);
    mImageView = (ImageView) findViewById(R.id.result_image);
    mScanHorizontalLineImageView = (ImageView) findViewById(R.id.hor_imageview);
    mExecutor = Executors.newSingleThreadExecutor();
    Uri uri = getIntent().getData();
    mTmpImageUri = uri;
    // rootName keeps its default empty string when the extra is absent, which selects the direct
    // upload in compressWithLuban.
    if(null != getIntent() && null != getIntent().getStringExtra("rootName")) {
      rootName = getIntent().getStringExtra("rootName");
    }
    SIMPLECROPVIEW_PATH = FileUtils.getPathFromUri(this, uri);
    // Decoding runs on the executor; the result comes back to the main thread inside the task, so
    // onCreate does not block.
    mExecutor.submit(new LoadScaledImageTask(this, uri, mImageView, calcImageSize()));
    // Starts the first scan animation straight away; onWindowFocusChanged later sets a different
    // one.
    Translate();
  }

  /**
   * Inner class so that its posted runnable can call the activity's confirm.
   */
  public class LoadScaledImageTask implements Runnable {

    Context context;
    Uri uri;
    ImageView imageView;
    /**
     * Bound to the main looper so that view updates and confirm run on the UI thread, even though
     * run() executes on the executor.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    int sampleSize;

    public LoadScaledImageTask(final Context context, final Uri uri, final ImageView imageView,
        final int size) {
      this.context = context;
      this.uri = uri;
      this.imageView = imageView;
      this.sampleSize = size;
    }

    @Override
    public void run() {
      // Orientation is read before decoding so the posted runnable can apply the matching matrix.
      final int orientation = Utils.getExifOrientation(context, uri);
      final int maxSize = Utils.getMaxSize();
      // Example: a size of 2048 with a max size of 4096 decodes at 2048.
      final int min = Math.min(sampleSize, maxSize);
      try {
        final Bitmap bmp = Utils.decodeSampledBitmapFromUri(context, uri, min);
        mHandler.post(new Runnable() {  // Post to main thread
          @Override
          public void run() {
            imageView.setImageMatrix(Utils.getMatrixFromExifOrientation(orientation));
            imageView.setImageBitmap(bmp);
            confirm(bmp);
          }
        });
      } catch (OutOfMemoryError e) {
        e.printStackTrace();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }


  /**
   * Moves the scan line vertically from y=100 to screen height minus 100; on a 2340-pixel-high
   * screen that is 100 to 2240. Each pass lasts 2 s and starts after a 500 ms offset.
   */
  public void Translate() {

    Display display = getWindowManager().getDefaultDisplay();

    Point point = new Point();
    display.getSize(point);
    AnimationSet animationSet = new AnimationSet(true);
    TranslateAnimation translateAnimation = new TranslateAnimation(
        Animation.ABSOLUTE,0,
        Animation.ABSOLUTE, 0,
        Animation.ABSOLUTE,100,
        Animation.ABSOLUTE, point.y - 100);      //Y轴方向移动
    translateAnimation.setDuration(2000);//设置动画的时间
    animationSet.addAnimation(translateAnimation);
    animationSet.setFillAfter(true);//设置动画是否执行完成后此控件状态
    animationSet.setFillBefore(false);//设置动画是否执行前此控件状态
    animationSet.setStartOffset(2 * 250);//设置动画开始的时间
    animationSet.setRepeatCount(30);
    mScanHorizontalLineImageView.startAnimation(animationSet);
  }

  /**
   * Must run on a thread with a Looper, because new Handler() binds to the current one; both
   * callers run it on the main thread. A null bitmap or a failed save leaves path null, which
   * leads to the toast and log entry instead of an upload.
   */
  public void confirm(Bitmap bitmap) {
    String path = null;
    if (bitmap != null) {
      String brand = Build.BRAND;
      // Two device brands save under the app cache directory; every other brand saves under
      // external storage.
      if (brand.equals("Xiaomi") || brand.equals("Redmi")) {
        path = ImageUtil.saveImage(bitmap,
            MyApplication.getAppContext().getCacheDir() + File.separator + "image_select");

      } else {
        path = ImageUtil.saveImage(bitmap,
            Environment.getExternalStorageDirectory() + File.separator + "image_select");
      }
    }
    if (path != null) {
      IMAGE_SELECT_PATH = path;
      final File file = new File(path);
      // Compression is deferred by 2000 ms; by then IMAGE_SELECT_PATH is already set, so any later
      // failure can clean the file up.
      new Handler().postDelayed(new Runnable() {
        public void run() {
          List<File> fileList = new ArrayList<>();
          fileList.add(file);
          compressWithLuban(fileList);
        }
      }, 2000);

    } else {
      ToastUtil.show("图片上传失败,请重试");
      //操作流程步骤(解码前) ——获取图片失败
      AliyunLogHelper.getLogInstance().asyncUploadLog(1, "图片搜索：图搜失败，压缩前获取图片失败");
    }
  }

  /**
   * Compresses the saved file into getPath() and picks the upload route from rootName. Files below
   * the ignoreBy threshold of 100 are left as they are, and alpha is not kept.
   */
  private <T> void compressWithLuban(List<T> list) {

    Luban.with(this)
        .load(list)
        .ignoreBy(100)
        .setTargetDir(getPath())
        .setFocusAlpha(false)
        .filter(new CompressionPredicate() {
          @Override
          public boolean apply(String path) {
            // Skips empty paths and GIFs; the lowercase check also excludes a name such as
            // "A.GIF".
            return !(TextUtils.isEmpty(path) || path.toLowerCase().endsWith(".gif"));
          }
        })
        .setCompressListener(new OnCompressListener() {
          @Override
          public void onStart() {
          }

          @Override
          public void onSuccess(File file) {
            Log.i(TAG, file.getAbsolutePath());
            Map<String, String> headers = new HashMap<String, String>();
            // Token read from shared preferences and sent with the direct upload; the OSS path
            // reads it again inside getOSSConfig.
            headers.put("token", SpUtils.getString(ResultActivity.this, "token"));
            if (TextUtils.isEmpty(rootName)) {
              uploadSearchImage(null, headers, file, file.getName());
            } else { //先获取 OSS 配置，再上传到 OSS
              getOSSConfig(file);
            }
            //图搜流程、压缩图片、成功
            AliyunLogHelper.getLogInstance().asyncUploadLog(1, "图片搜索：图片压缩成功，上传");
          }

          @Override
          public void onError(Throwable e) {
            // Compression failure removes the saved files but shows no toast; only a log entry
            // with the exception message is sent.
            deleteProcessedImage();
            //图搜流程、压缩图片、失败
            AliyunLogHelper.getLogInstance().asyncUploadLog(1, "图片搜索：图搜失败，图片压缩失败" + ":" + e.getMessage());
          }
        }).launch();
  }

  /**
   * Target directory for Luban output, chosen by the same brand rule as confirm, so both files
   * share one storage area. The result ends in "/Luban/image/" and is also deleted as a whole in
   * onUploadImage.
   */
  private String getPath() {

    String brand = Build.BRAND;
    String path;
    if (brand.equals("Xiaomi") || brand.equals("Redmi")) {
      path = MyApplication.getAppContext().getCacheDir().getAbsolutePath() + "/Luban/image/";
    } else {
      path = Environment.getExternalStorageDirectory() + "/Luban/image/";
    }
    File file = new File(path);
    // The mkdirs result is ignored; it returns false for a directory that already exists, and the
    // path is returned in either case.
    if (file.mkdirs()) {
    }
    return path;
  }

  /**
   * Decode size: the longer screen side capped at 2048. For example, 1080x2340 gives 2048 and
   * 720x1280 gives 1280.
   */
  private int calcImageSize() {
    final DisplayMetrics dm = new DisplayMetrics();
    getWindowManager().getDefaultDisplay().getMetrics(dm);
    final int pixel = Math.max(dm.widthPixels, dm.heightPixels);
    return Math.min(pixel, 2048);
  }

  /**
   * Response handler that changes the title around the request, opens the results page when status
   * is 1 and shows a toast otherwise.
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

      try {
        // The temporary image is deleted on every response, before the status is checked.
        deleteTmpImage(mTmpImageUri);
      } catch (Exception e) {
        e.printStackTrace();
      }

      try {
        AvatorInfo avatorInfo = new Gson().fromJson(response, AvatorInfo.class);
        // Status 1 counts as success: all temporary files and the Luban directory are removed
        // before the result page opens with the returned data.
        if (avatorInfo.getStatus() == 1) {
          if (!TextUtils.isEmpty(IMAGE_SELECT_PATH)) {
            FileUtils.delete(IMAGE_SELECT_PATH);
          }

          if (!TextUtils.isEmpty(SIMPLECROPVIEW_PATH)) {
            FileUtils.delete(SIMPLECROPVIEW_PATH);
          }

          FileUtils.delete(getPath());
          Intent intent = new Intent(ResultActivity.this, GoToWebActivity.class);
          intent.putExtra("data", avatorInfo.getData());
          startActivity(intent);
          // Closes the activity held in RxActivity.instance as well as this one, so both leave the
          // back stack.
          RxActivity.instance.finish();
          ResultActivity.this.finish();

        } else {
          ToastUtil.show("上传图像失败");
          //图搜流程、上传图片、失败
          AliyunLogHelper.getLogInstance().asyncUploadLog(1, "图片搜索：图搜失败，上传图像失败");
        }
      } catch (IllegalStateException e) {
        ToastUtil.show("未获取到搜索结果，请重试");
        //图搜流程、上传图片、异常
        AliyunLogHelper.getLogInstance().asyncUploadLog(1, "图片搜索：图搜失败，未获取到搜索结果，请重试");
        e.printStackTrace();
      }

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

  @Override
  protected void onDestroy() {
    super.onDestroy();
  }

  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);
    Display display = getWindowManager().getDefaultDisplay();
    Point point = new Point();
    display.getSize(point);
    //获得图片在窗口中的位置
    int[] location = new int[2];
    // Position and edge values are read here but do not affect the animation.
    mImageView.getLocationInWindow(location);

    // 获取图片左边缘相对父布局的位置。
    int leftX = mImageView.getLeft();
    // 获取图片右边缘相对父布局的位置。
    int rightX = mImageView.getRight();
    // 获取图片上边缘相对父布局的位置。
    int topY = mImageView.getTop();
    // 获取图片下边缘相对父布局的位置。
    int bottomY = mImageView.getBottom();
    TranslateAnimation translateAnimation = new TranslateAnimation(
        Animation.ABSOLUTE, 0,
        Animation.ABSOLUTE, 0,
        Animation.ABSOLUTE,100,
        Animation.ABSOLUTE, point.y - 100);      //Y轴方向移动
    translateAnimation.setDuration(3000);//设置动画的时间
    translateAnimation.setRepeatCount(Animation.INFINITE);
    mScanHorizontalLineImageView.setAnimation(translateAnimation);
    translateAnimation.startNow();
  }

  /*
   * 获取 OSS 上传配置，成功后上传图片到 OSS
   */
  private void getOSSConfig(final File file) {
    String token = SpUtils.getString(MyApplication.getAppContext(), "token");
    ArrayMap<String, String> headers = new ArrayMap<>();
    headers.put("seller-token", token);
    NetworkUtil.Companion.getInstance().doHttpGet("https://seller.example/sc-seller-backend/oss/config/detail",
        "oss/config/detail",
        headers, null, new OnNetworkResponse() {
          @Override
          public void OnNetworkServerError() {
            LogUtil.d("OnNetworkServerError----");
            ToastUtil.show("上传图像失败");
            deleteProcessedImage();
          }

          @Override
          public void OnNetworkFail(@NotNull String errorString) {
            // 配置数据由此回调返回，code 为 1 时有效
            LogUtil.d("OSS", "OnNetworkFail----");
            try {
              JSONObject jsonObject = new JSONObject(errorString);
              // The config is used only when code equals "1" as a string; a missing or different
              // code takes the failure branch.
              if (jsonObject.has("code") && jsonObject.optString("code").equals("1")) {
                JSONObject object = jsonObject.optJSONObject("data");
                String accessKeyId = object.optString("accessKeyId");
                String accessKeySecret = object.optString("accessKeySecret");
                String securityToken = object.optString("securityToken");
                String bucketName = object.optString("bucketName");
                String endPoint = object.optString("endPoint");
                String upload = object.optString("upload");
                // Configures the shared OSS helper before uploading, because uploadImageToOSS uses
                // that instance.
                AliOSSHelper.getOSSInstance().setupOSSClient(bucketName, upload, endPoint, accessKeyId, accessKeySecret,
                    securityToken);
                uploadImageToOSS(file);
              } else {
                ToastUtil.show("上传图像失败");
                deleteProcessedImage();
              }
            } catch (Exception e) {
              e.printStackTrace();
              deleteProcessedImage();
            }
          }

          @Override
          public void OnNetworkSuccess(@NotNull String response) {
            LogUtil.d("OnNetworkSuccess----" + response);
            // The parsed object is discarded; this callback always reports a failed upload.
            try {
              JSONObject jsonObject = new JSONObject(response);
            } catch (Exception e) {
              e.printStackTrace();
            }
            ToastUtil.show("上传图像失败");
            deleteProcessedImage();
          }
        });

  }

  /*
  * 上传图片到OSS服务器
  * */
  private void uploadImageToOSS(final File file) throws ServiceException, ClientException {
    AliOSSHelper.getOSSInstance().postFile(file, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
      @Override
      public void onSuccess(PutObjectRequest request, PutObjectResult result) {
        LogUtil.d("OSS", "UploadSuccess::" + new Gson().toJson(request));
        StringBuffer mImageUrl = new StringBuffer();
        mImageUrl.append("http://").append(request.getBucketName()).append(".").append(
            AliOSSHelper.getOssEndpoint()).append("/").append(request.getObjectKey());
        onUploadImage(mImageUrl.toString());
      }

      @Override
      public void onFailure(PutObjectRequest request, ClientException clientException,
          ServiceException serviceException) {
        ToastUtil.show("上传图像失败");
        deleteProcessedImage();
        if (clientException != null) {
          clientException.printStackTrace();
        }
        if (serviceException != null) {
          LogUtil.d("OSS", "ErrorCode" + serviceException.getErrorCode());
          AliyunLogHelper.getLogInstance().asyncUploadLog(1, "OSS图片搜索:图搜失败，上传图像失败:" + serviceException.getErrorCode());
        }
      }
    });
  }

  /*
  * 跳转图搜结果页
  * */
  private void onUploadImage(String imageUrl) {

    LogUtil.d("OSS", "onUploadImage---" + imageUrl);
    try {
      // Deletion errors are swallowed here so that navigation still happens.
      deleteTmpImage(mTmpImageUri);
    } catch (Exception e) {
      e.printStackTrace();
    }
    try {
      deleteProcessedImage();
      FileUtils.delete(getPath());
      Intent intent = new Intent(ResultActivity.this, GoToWebActivity.class);
      intent.putExtra("data", imageUrl);
      intent.putExtra("rootName", rootName);
      startActivity(intent);
      // Finishes the activity held in RxActivity.instance before this one, closing both screens of
      // the search flow.
      RxActivity.instance.finish();
      //图搜流程、上传图片、成功
      AliyunLogHelper.getLogInstance().asyncUploadLog(1, "图片搜索：上传图像成功");
      ResultActivity.this.finish();
    } catch (IllegalStateException e) {
      ToastUtil.show("未获取到搜索结果，请重试");
      //图搜流程、上传图片、异常
      AliyunLogHelper.getLogInstance().asyncUploadLog(1, "图片搜索：图搜失败，图片上传异常");
      e.printStackTrace();
    }
  }

}
