/*
 * Drives up to two activity launches per photo. takePhoto or selectPhoto starts the first one.
 * attachToActivityForResult, fed from the activity's onActivityResult, then either hands the input
 * to the listener or starts the cropper through zoomPhoto, whose own result comes back through the
 * same method. newFile names the files and shareUri turns them into content Uris. The instance
 * fields keep the input and the crop output between these calls, so the same instance must receive
 * the results of the requests it started.
 */
package com.quadelin.android.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Takes a photo with the camera app or picks one from the gallery, then (when shouldCrop) lets the
 * system cropper cut it, and hands the resulting file and its Uri to the listener. The activity
 * must pass its results on through attachToActivityForResult. The files live under
 * <external>/LQRPhoto/ and are shared with the other apps through the app's FileProvider.
 */
public class LQRPhotoSelectUtils {

    /**
     * Request codes that attachToActivityForResult tells apart; an activity that starts other
     * requests must use codes distinct from these three, or their results are taken for this
     * helper's.
     */
    public static final int REQ_TAKE_PHOTO = 10001;
    public static final int REQ_SELECT_PHOTO = 10002;
    public static final int REQ_ZOOM_PHOTO = 10003;

    /**
     * Receives the final picture: the cropped file when cropping, otherwise the captured file or
     * the picked gallery item.
     */
    public interface PhotoSelectListener {
        void onFinish(File outputFile, Uri outputUri);
    }

    private final Activity mActivity;
    private final PhotoSelectListener mListener;
    private final boolean mShouldCrop;
    /**
     * Set by takePhoto (file and Uri) or by a gallery result (Uri only), and read when the next
     * result arrives.
     */
    private File mInputFile;
    private Uri mInputUri;
    /**
     * Target of the cropper, set by zoomPhoto and handed to the listener on REQ_ZOOM_PHOTO.
     */
    private File mOutputFile;
    private Uri mOutputUri;

    public LQRPhotoSelectUtils(Activity activity, PhotoSelectListener listener, boolean shouldCrop) {
        mActivity = activity;
        mListener = listener;
        mShouldCrop = shouldCrop;
    }

    public void takePhoto() {
        mInputFile = newFile("photo_");
        // The camera app writes into this content Uri rather than a file path; getUriForFile
        // throws if the file lies outside the provider's configured paths.
        mInputUri = shareUri(mInputFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Lets the camera app read and write the Uri without holding storage permission of its
        // own.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mInputUri);
        mActivity.startActivityForResult(intent, REQ_TAKE_PHOTO);
    }

    public void selectPhoto() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        mActivity.startActivityForResult(intent, REQ_SELECT_PHOTO);
    }

    /**
     * Carries on with a result of this helper's requests; other request codes and cancelled
     * results are ignored.
     */
    public void attachToActivityForResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQ_TAKE_PHOTO:
                // The camera has already written mInputFile behind mInputUri, so cropping starts
                // from that Uri.
                if (mShouldCrop) {
                    zoomPhoto(mInputUri);
                } else {
                    mListener.onFinish(mInputFile, mInputUri);
                }
                break;
            case REQ_SELECT_PHOTO:
                // The picker returns its choice as the result's data Uri; it replaces mInputUri so
                // the crop or the listener uses the picked item.
                mInputUri = data.getData();
                if (mShouldCrop) {
                    zoomPhoto(mInputUri);
                } else {
                    // Without cropping, the file is resolved from the gallery Uri through
                    // FileUtils.getPathFromUri.
                    mListener.onFinish(new File(FileUtils.getPathFromUri(mActivity, mInputUri)), mInputUri);
                }
                break;
            case REQ_ZOOM_PHOTO:
                mListener.onFinish(mOutputFile, mOutputUri);
                break;
            default:
                break;
        }
    }

    private void zoomPhoto(Uri input) {
        mOutputFile = newFile("crop_");
        mOutputUri = shareUri(mOutputFile);
        // The cropper saves a JPEG to mOutputUri instead of returning bitmap data ("return-data"
        // false), which is why REQ_ZOOM_PHOTO reads the saved fields rather than the result
        // intent.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(input, "image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.putExtra("crop", "true");
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", "JPEG");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mOutputUri);
        mActivity.startActivityForResult(intent, REQ_ZOOM_PHOTO);
    }

    private File newFile(String prefix) {
        File dir = new File(Environment.getExternalStorageDirectory(), "LQRPhoto");
        // mkdirs also returns false when the folder already exists, so its result is not used.
        dir.mkdirs();
        return new File(dir, prefix + System.currentTimeMillis() + ".jpg");
    }

    private Uri shareUri(File file) {
        // The authority is the package name plus ".fileprovider" and must match the provider
        // declared in the manifest.
        return FileProvider.getUriForFile(mActivity, mActivity.getPackageName() + ".fileprovider", file);
    }
}
