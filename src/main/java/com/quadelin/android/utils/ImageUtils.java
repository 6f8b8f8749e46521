/*
 * Saves remote images to the gallery, or passes them to a callback, using Fresco's image pipeline.
 * getInstance creates one ImageUtils for the process, and its constructor initializes Fresco with
 * the application context before any fetch. downloadAllImages and downloadImages reset the shared
 * isShowToast flag and start one fetch per URL. Each of those fetches writes its bitmap with
 * saveImageToGallery, and a batch shows a single toast for whichever image finishes first. The
 * Callback form hands the bitmap over instead and leaves saving to the caller.
 */
package com.quadelin.android.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.webkit.MimeTypeMap;

import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.BaseDataSubscriber;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.image.CloseableBitmap;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.quadelin.android.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;

public class ImageUtils {

    /**
     * Shared by every fetch of the current batch. The first result, whether saved, unsaved or
     * failed, shows a toast and sets it, so the rest stay silent.
     */
    private volatile static boolean isShowToast;
    private volatile static ImageUtils _instance;
    private static int size;

    private Context context;

    private ImageUtils(Context ctx) {
        // The application context, so the static instance keeps no Activity alive
        this.context = ctx.getApplicationContext();
        Fresco.initialize(context);
    }


    /**
     * Double-checked locking on the volatile field. The application context of the first call's
     * context is kept for the life of the process, and later arguments are ignored.
     */
    public static ImageUtils getInstance(Context context) {
        if (_instance == null) {
            synchronized (ImageUtils.class) {
                if (_instance == null) {
                    _instance = new ImageUtils(context);
                }
            }
        }
        return _instance;
    }

    public interface Callback {
        /**
         * 下载图片的回调
         *
         * @param msg
         * @param bitmap the pipeline's bitmap, to be used within this call: its reference is
         *               closed after it
         */
        void onScucess(String msg, Bitmap bitmap);

        /**
         * 下载图片的失败回调
         *
         * @param status
         * @param message
         */
        void onError(int status, String message);
    }

    /**
     * 通知图库更新
     *
     * @param context
     * @param filename
     */
    public static void notePicture(final Context context, final String filename) {
        MediaScannerConnection.scanFile(context, new String[]{filename}, null, null);
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + filename)));
    }

    /**
     * 通知图库一次性更新多张照片
     *
     * @param context
     * @param filenames
     */
    public static void notePictures(final Context context, final ArrayList<String> filenames, final MediaScannerConnection.OnScanCompletedListener listener) {
        // Every file is given the MIME type for .jpg, whatever its real format.
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension("jpg");
        String[] files = new String[filenames.size()];
        String[] mimeTypes = new String[filenames.size()];
        // Reverses the caller's list in place, so the scanner gets the files in reverse order and
        // the list stays reversed after the call.
        Collections.reverse(filenames);
        for (int i = 0; i < filenames.size(); i++) {
            files[i] = filenames.get(i);
            mimeTypes[i] = mimeType;
        }
        MediaScannerConnection.scanFile(context, files, mimeTypes, listener);
    }

    /**
     * 保存bitmap到系统相册手机相册中
     *
     * @param context
     * @param bmp
     * @return false when the file could not be written; nothing is sent to the scanner then
     */
    public static boolean saveImageToGallery(Context context, Bitmap bmp) {
        // 首先保存图片
        File appDir = new File(Environment.getExternalStorageDirectory(), "sysyemfile");
        // Files go to the sysyemfile folder at the root of external storage; mkdir creates only
        // that one level.
        if (!appDir.exists()) {
            appDir.mkdir();
        }
        // Named by the current time in milliseconds, so each call writes a new file.
        String fileName = System.currentTimeMillis() + ".jpg";
        File file = new File(appDir, fileName);
        try {
            FileOutputStream fos = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        // 其次把文件插入到系统图库
        notePicture(context, file.getAbsolutePath());
        return true;
    }

    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    private static final int POOL_COUNT = CPU_COUNT + 1;
    private static final ExecutorService mThreadPool = Executors.newFixedThreadPool(POOL_COUNT);

    /**
     * Starts one independent fetch per URL and returns at once; there is no combined completion,
     * only the first-result toast.
     */
    public void downloadAllImages(final ArrayList<String> list, final Activity activity) {
        isShowToast = false;
        size = 0;
        for (int i = 0; i < list.size(); i++) {
            downloadImage(list.get(i), activity);
        }
    }


    /**
     * CallerThreadExecutor runs the subscriber methods on whatever thread the pipeline delivers
     * on, so toasts are posted through runOnUiThread.
     */
    public void downloadImage(String url, final Activity activity) {
        Uri uri = Uri.parse(url);

        ImageRequest imageRequest = ImageRequestBuilder
                .newBuilderWithSource(uri)
                .setProgressiveRenderingEnabled(false)
                .build();

        ImagePipeline imagePipeline = Fresco.getImagePipeline();
        DataSource<CloseableReference<CloseableImage>>
                dataSource = imagePipeline.fetchDecodedImage(imageRequest, context);

        dataSource.subscribe(new BaseDataSubscriber<CloseableReference<CloseableImage>>() {
            @Override
            protected void onNewResultImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                CloseableReference<CloseableImage> imageReference = dataSource.getResult();
                if (imageReference != null) {
                    CloseableImage closeableImage = imageReference.get();
                    // Only static bitmaps are saved; any other decoded image is closed without a
                    // save or a toast.
                    if (closeableImage instanceof CloseableBitmap) {
                        Bitmap bitmap = ((CloseableBitmap) closeableImage).getUnderlyingBitmap();
                        boolean saved = ImageUtils.saveImageToGallery(context, bitmap);
                        // Example with three URLs: if the first result saves, the saved toast
                        // shows, and a later failure finds the flag set and shows nothing.
                        if (!isShowToast) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (saved) {
                                        ToastUtil.show(context.getString(R.string.saved, "Pictures"));
                                    } else {
                                        ToastUtil.show(R.string.save_fail);
                                    }
                                }
                            });
                            isShowToast = true;
                        }
                    }
                    // The result is a reference of its own; closing it lets the pipeline free the bitmap
                    CloseableReference.closeSafely(imageReference);
                }
            }

            @Override
            protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                if (!isShowToast) {
                    activity.runOnUiThread(() -> ToastUtil.show(R.string.save_fail));
                    isShowToast = true;
                }
            }
        }, CallerThreadExecutor.getInstance());
    }

    /**
     * Same batch behaviour as downloadAllImages, with each array element read through optString.
     */
    public void downloadImages(JSONArray array, Activity activity) {
        isShowToast = false;
        size = 0;
        for (int i = 0; i < array.length(); i++) {
            downloadImage(array.optString(i), activity);
        }
    }

    /**
     * The bitmap reaches listener.onScucess inside the pipeline callback and must be copied there
     * if kept. A result that is not a static bitmap calls neither method. -1001 means the pipeline
     * gave no result and -1000 that the fetch failed; a null listener drops the outcome.
     */
    public void downloadImage(String url, Callback listener) {
        Uri uri = Uri.parse(url);

        ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(uri).setProgressiveRenderingEnabled(false).build();

        ImagePipeline imagePipeline = Fresco.getImagePipeline();
        DataSource<CloseableReference<CloseableImage>> dataSource = imagePipeline.fetchDecodedImage(imageRequest, context);

        dataSource.subscribe(new BaseDataSubscriber<CloseableReference<CloseableImage>>() {
            @Override
            protected void onNewResultImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                CloseableReference<CloseableImage> imageReference = dataSource.getResult();
                if (imageReference != null) {
                    CloseableImage closeableImage = imageReference.get();
                    if (closeableImage instanceof CloseableBitmap) {
                        Bitmap bitmap = ((CloseableBitmap) closeableImage).getUnderlyingBitmap();
                        if (listener != null) {
                            listener.onScucess("save success", bitmap);
                        }
                    }
                    // The result is a reference of its own; closing it lets the pipeline free the bitmap
                    CloseableReference.closeSafely(imageReference);
                } else {
                    if (listener != null) {
                        listener.onError(-1001, "onNewResultImpl result is null");
                    }
                }
            }

            @Override
            protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                if (listener != null) {
                    listener.onError(-1000, "onFailureImpl");
                }
            }
        }, CallerThreadExecutor.getInstance());
    }
}
