/*
 * Downloads a batch of image URLs in parallel into one directory and reports the batch on the UI
 * thread after every task has finished. Each file is named by the MD5 of its URL plus .jpg.
 * doDownloadImage first checks the media or storage permission and removes earlier copies from the
 * media store. It then submits one Callable per URL to the caller's pool and counts completions in
 * the static mTaskCount under the class lock. A static loading dialog is shown and cleared through
 * showLoading, hideLoading and destroyDialog. The other helpers write bytes or a Bitmap to disk,
 * or ask the media scanner to index a file.
 */
package com.quadelin.android.utils;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.common.util.concurrent.MoreExecutors;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.quadelin.android.MyApplication;
import com.quadelin.android.R;
import com.quadelin.android.aliyun.aliyunsls.AliyunLogHelper;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;

import org.checkerframework.checker.nullness.compatqual.NullableDecl;

public class ImageDownLoadUtil {
    /**
     * Number of tasks still running in the current batch. doDownloadImage sets it to the list
     * size, and each success or failure callback decrements it under the ImageDownLoadUtil.class
     * lock. It is one field for the whole process, not one per call.
     */
    public static int mTaskCount = 0;
    private static String rootpath;
    private static String uri;
    public static final String ACTION_MEDIA_SCANNER_SCAN_DIR = "android.intent.action.MEDIA_SCANNER_SCAN_DIR";
    private static ExecutorService pool;
    /**
     * The single loading dialog, built by showLoading with that call's Activity and kept until
     * hideLoading or destroyDialog clears it.
     */
    private static AlertDialog mImageDialog;

    /**
     * Listener for doDownloadImage; it is called on the UI thread by whichever task brings the
     * count to zero.
     */
    public interface OnImageLoaded {
        public void onDownloadComplete(ArrayList<String> imgs);

        public void onDownloadFailure();
    }

    /**
     * 创建缓存的文件名称，后缀设置为jpg格式
     *
     * @param url
     * @return
     */
    public static String createDldImageName(String url) {
        // The same URL always gives the same name, 32 hex characters plus .jpg, so a repeat
        // download overwrites the earlier file and doDownloadImage can find that file beforehand.
        return MD5.MD5_32(url) + ".jpg";
    }

    /**
     * Streams imageUrl into dirPath under its hashed name and returns imageUrl. Any exception is
     * printed and thrown on, so the future fails when nothing or only part was saved.
     */
    public static Callable createDownloadImageCallableTask(final Context context, final String imageUrl, final String dirPath) {
        return new Callable() {
            public String call() throws Exception {
                try {
                    URL url = new URL(imageUrl);
                    String fileName = createDldImageName(imageUrl);
                    URLConnection conn = url.openConnection();
                    conn.connect();
                    InputStream is = conn.getInputStream();

                    File file = new File(dirPath, fileName);
                    // createNewFile does nothing when the file already exists, and
                    // FileOutputStream then truncates it, so the old content is replaced.
                    file.createNewFile();

                    BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
                    // Copies in 4 KB chunks, writing only the bytes each read returned, until read
                    // gives -1 at the end of the stream.
                    byte[] buffer = new byte[4 * 1024];
                    int read = is.read(buffer);
                    while (read != -1) {
                        bos.write(buffer, 0, read);
                        read = is.read(buffer);
                    }
                    bos.flush();
                    bos.close();
                    is.close();

                } catch (Exception e) {
                    e.printStackTrace();
                    throw e;
                }
                return imageUrl;
            }
        };
    }

    /**
     * Same download as the Callable version, but exceptions are only printed, so whoever runs the
     * Runnable cannot tell whether the file was written.
     */
    public static Runnable createDownloadImageTask(final Context context, final String imageUrl, final String dirPath) {
        return new Runnable() {

            public void run() {

                try {
                    URL url = new URL(imageUrl);
                    String fileName = createDldImageName(imageUrl);
                    URLConnection conn = url.openConnection();
                    conn.connect();
                    InputStream is = conn.getInputStream();

                    File file = new File(dirPath, fileName);
                    file.createNewFile();

                    BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
                    byte[] buffer = new byte[4 * 1024];
                    int read = is.read(buffer);
                    while (read != -1) {
                        bos.write(buffer, 0, read);
                        read = is.read(buffer);
                    }
                    bos.flush();
                    bos.close();
                    is.close();

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        };
    }

    /**
     * Looks up the media store row whose DATA column equals the file's absolute path and deletes
     * that row through the content resolver, so the gallery drops it. With no matching row the
     * file itself is deleted.
     */
    public static void delPictureFromMedia(File file) {
        final String filePath = file.getAbsolutePath();

        // get id and uri from file's absolute path
        Cursor cursor = MediaStore.Images.Media.query(MyApplication.getAppContext().getContentResolver(), MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.ImageColumns._ID}, MediaStore.Images.ImageColumns.DATA + "=?",
                new String[]{filePath}, null);
        try {
            if (cursor.moveToFirst()) {
                long id = cursor.getLong(0);
                Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
                MyApplication.getAppContext().getContentResolver().delete(uri, null, null);
            } else {
                file.delete();
            }
        } catch (Exception e) {
            // Failures are printed and uploaded as a remote log entry with the exception message;
            // finally still closes the cursor.
            AliyunLogHelper.getLogInstance().asyncUploadLog(2, "ImageDownLoadUtil::" + e.getMessage());
            e.printStackTrace();
        } finally {
            cursor.close();
        }
    }

    public static void notePicture(final Context context, final String fileName) {
        MediaScannerConnection.scanFile(context, new String[]{fileName}, null, null);
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + fileName)));
    }

    public static void savaBitmap(Context context, String filePath ,String fileName ,byte[] bytes) {
        // Writes only while external storage reports MEDIA_MOUNTED; otherwise the bytes are
        // dropped and a debug line is logged.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            FileOutputStream fileOutputStream = null;
            try {
                File file = new File(filePath);
                if (!file.exists()) {
                    // mkdirs also creates missing parents; its result is not checked, so a failure
                    // shows up as the IOException from FileOutputStream below.
                    file.mkdirs();
                }
                String path = filePath + "/" + fileName;
                fileOutputStream = new FileOutputStream(path);
                fileOutputStream.write(bytes);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (fileOutputStream != null) {
                    try {
                        fileOutputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            Log.d("QuadeLin", "请检查SD卡是否可用");
        }
    }

    /**
     * Compresses bm as JPEG at quality 100 into tmpsearch.jpg in the app image directory and
     * returns its absolute path. The name is fixed, so each call overwrites the previous image.
     */
    public static String saveBitmap(Context context, Bitmap bm) {
        String imageDir = MyApplication.getApplication().getImageDir();
        File f = new File(imageDir);
        if (!f.exists()) {
            // mkdir creates only the last level, so the parent of imageDir must already exist.
            f.mkdir();
        }
        f = new File(f, "tmpsearch.jpg");
        FileOutputStream fout = null;
        try {
            fout = new FileOutputStream(f);
            bm.compress(Bitmap.CompressFormat.JPEG, 100, fout);
            fout.flush();
            fout.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        String fileName = f.getAbsolutePath();
        if (!fileName.isEmpty() && fileName.endsWith("jpg")) {
            return fileName;
        } else {
            return "";
        }
    }

    /**
     * 下载图片并返回对应路径
     *
     * @param activity
     * @param pool     线程池
     * @param list     下载路径
     * @param dir      本地存储路径
     */
    public static void doDownloadImage(final Activity activity, final ExecutorService pool, final List<String> list, final String dir, final OnImageLoaded listener) {
        LogUtil.d("doDownloadImage");
        // Does nothing when activity is null; otherwise every saved file is sent to the gallery
        // scanner.
        if (activity != null) {
            doDownloadImage(activity, pool, list, dir, true, listener);
        }
    }

    public static void showLoading(Activity mActivity) {
        // A dialog cannot be shown on a finishing or destroyed Activity, so the call returns
        // without building one.
        if(mActivity.isFinishing() || mActivity.isDestroyed()){
            LogUtil.d("not show!");
            return;
        }
        LogUtil.d("showLoading");
        // Built once and reused until the field is cleared. A later call with another Activity
        // shows the dialog built for the first Activity.
        if(mImageDialog == null){
            View loadingView = LayoutInflater.from(MyApplication.getAppContext()).inflate(R.layout.rn_progress_dialog, null);
            TextView loadingDesc = (TextView) loadingView.findViewById(R.id.tv_precent);
            loadingDesc.setText("图片下载中...");
            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            builder.setView(loadingView);
            mImageDialog = builder.create();
            // Not cancelable, so back presses and outside taps leave it open; only hideLoading or
            // destroyDialog close it.
            mImageDialog.setCancelable(false);
        }


        try {
            if (!mImageDialog.isShowing()) {
                mImageDialog.show();
                VdsAgent.showDialog(mImageDialog);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void hideLoading() {
        // Clears the field only while the dialog is showing; a built but hidden dialog stays and
        // is reused by showLoading.
        if (mImageDialog != null && mImageDialog.isShowing()) {
            mImageDialog.dismiss();
            mImageDialog = null;
        }
    }

    public static void destroyDialog() {
        // Unlike hideLoading, this cancels and clears the dialog whether or not it is showing.
        if(mImageDialog != null){
            mImageDialog.cancel();
            mImageDialog = null;
        }
    }
    /**
     * 下载图片并返回对应路径
     *
     * @param activity
     * @param pool     线程池
     * @param list     下载路径
     * @param dir      本地存储路径
     * @param notify   是否通知到相册
     */
    public static void doDownloadImage(final Activity activity, final ExecutorService pool, final List<String> list, final String dir, final boolean notify, final OnImageLoaded listener) {
        if (activity != null) {
            // API 33 (TIRAMISU) and up checks READ_MEDIA_IMAGES, and older versions check
            // WRITE_EXTERNAL_STORAGE, both against the application context.
            if((android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? ContextCompat.checkSelfPermission(MyApplication.getAppContext(), Manifest.permission.READ_MEDIA_IMAGES) : ContextCompat.checkSelfPermission(MyApplication.getAppContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE))  == PackageManager.PERMISSION_GRANTED) {
                // Wraps the caller's pool so submit returns a ListenableFuture; the pool is not
                // shut down here.
                ListeningExecutorService listeningPool = MoreExecutors.listeningDecorator(pool);
                // 如果存在相同的删除重新下载以触发相册刷新
                for (String dl : list) {
                    String fname = dir + "/" + createDldImageName(dl);
                    File file = new File(fname);
                    if (file.exists()) {
                        delPictureFromMedia(file);
                    }
                }
                // 开始发出多线程下载任务
                mTaskCount = list.size();
                Log.d("QuadeLin", "下载任务数:" + mTaskCount);
                // Saved paths in completion order, not list order, shared by all callbacks of this
                // call.
                final ArrayList<String> paths = new ArrayList<>();
                for (int i = 0; i < list.size(); i++) {
                    Log.d("QuadeLin", list.get(i) + " " + " 开始下载");
                    ListenableFuture future = listeningPool.submit(createDownloadImageCallableTask(activity, list.get(i), dir));
                    // With no executor argument the callback runs directly on the thread that
                    // completes the future, or on this thread if it is already done.
                    Futures.addCallback(future, new FutureCallback<Object>() {
                        public void onSuccess(@NullableDecl Object result) {
                            // result is imageUrl; a failed download fails the future instead.
                            Log.d("QuadeLin", result.toString() + " " + " 下载完成");
                            final String fname = dir + "/" + createDldImageName(result.toString());
                            // The tasks finish on different pool threads, so the list and the
                            // count are changed under one lock.
                            synchronized (ImageDownLoadUtil.class) {
                                paths.add(fname);
                                if (notify) {
                                    notePicture(activity, fname);
                                }
                                mTaskCount--;
                                // The callback that brings the count to zero decides the outcome.
                                // Example with three URLs: two successes take it from 3 to 1, then
                                // a failure takes it to 0, so onDownloadFailure runs and the two
                                // saved paths are not passed on. If the failure comes first, the
                                // last success calls onDownloadComplete with two paths.
                                if (mTaskCount <= 0) {
                                    Log.d("QuadeLin", "任务完成");
                                    LogUtil.d("download count:"+paths.size());
                                    activity.runOnUiThread(() -> listener.onDownloadComplete(paths));
                                }
                            }
                        }

                        // A failed task adds no path but still counts down, so the batch can still
                        // reach zero.
                        public void onFailure(Throwable thrown) {
                            synchronized (ImageDownLoadUtil.class) {
                                mTaskCount--;
                                if (mTaskCount <= 0) {
                                    Log.d("QuadeLin", "任务完成");
                                    activity.runOnUiThread(() -> listener.onDownloadFailure());
                                }
                            }
                        }
                    });

                }
            } else {
                // Stored flag recording that the explanation dialog was shown before. The first
                // denied call shows that dialog; later denied calls go straight to the exception
                // dialog.
                boolean has = SpUtils.getBoolean(MyApplication.getAppContext(), AppConstants.KYE_NOTIFICATION_PERMISSION_STORAGE_IMAGE_DLD);
                LogUtil.d("has----"+has);
                if(!has){
                    PermissionHelper.showAndRequestPermissionDialog(activity,
                            activity.getResources().getString(R.string.permission_media_storage_request),
                            activity.getResources().getString(R.string.permission_media_storage_request_msg),
                            new PermissionHelper.OnPermissionDialogCallback() {
                                @Override
                                public void OnCancelClick() {
                                    PermissionHelper.showExceptionDialog(activity);
                                }

                                @Override
                                public void OnConfirmClick() {
                                    // One request, for the permission checked above: a second one
                                    // made while the first is open would be dropped. Granting here
                                    // does not start the download; the caller has to call this
                                    // again.
                                    if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
                                        ActivityCompat.requestPermissions(activity,
                                                new String[]{Manifest.permission.READ_MEDIA_IMAGES },
                                                AppConstants.PERMISSION_WRITE_EXTERNAL_REQUEST_CODE);
                                    } else {
                                        ActivityCompat.requestPermissions(activity,
                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE },
                                                AppConstants.PERMISSION_WRITE_EXTERNAL_REQUEST_CODE);
                                    }
                                }
                            });

                    // Set as soon as the dialog is shown, before the user answers, so any later
                    // denied call leads to showExceptionDialog.
                    SpUtils.putBoolean(AppConstants.KYE_NOTIFICATION_PERMISSION_STORAGE_IMAGE_DLD, true);
                }else{
                    PermissionHelper.showExceptionDialog(activity);
                }

            }
        }
    }
}
