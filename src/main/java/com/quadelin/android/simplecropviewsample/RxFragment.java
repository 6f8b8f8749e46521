/*
 * Loads the picture on an io thread and shows it. A tap on done crops it and saves the crop, and
 * the resulting Uri comes back on the main thread. Both chains go into one CompositeDisposable,
 * which is cleared in onDestroyView so no callback reaches a view that is gone. Every failure
 * takes the same path through onError: a stack trace, a toast and a log upload.
 */
package com.quadelin.android.simplecropviewsample;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.isseiaoki.simplecropview.CropImageView;
import com.quadelin.android.R;
import com.quadelin.android.aliyun.aliyunsls.AliyunLogHelper;
import com.quadelin.android.utils.ToastUtil;

import java.io.File;

import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

/**
 * The cropper of the image search: shows the picture of argument "img_path" in a crop view, and
 * "done" crops it, saves the crop as a new JPEG in the cache and hands its Uri to
 * RxActivity.startResultActivity. The result screen deletes the file it is given, so it always
 * gets this copy, never the user's picture.
 */
public class RxFragment extends Fragment {

    /**
     * Holds the load and crop subscriptions; clear() disposes them but leaves the container usable
     * for a recreated view.
     */
    private final CompositeDisposable mDisposable = new CompositeDisposable();
    private CropImageView mCropView;
    private View mDoneButton;
    /**
     * Set in onViewCreated before anything else uses it; both the load and the crop read it, so
     * the crop always works on the picture that was loaded.
     */
    private Uri mSourceUri;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_rx, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mCropView = view.findViewById(R.id.cropImageView);
        mDoneButton = view.findViewById(R.id.buttonDone);
        mDoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cropImage();
            }
        });
        mSourceUri = Uri.fromFile(new File(getArguments().getString("img_path")));
        mDisposable.add(mCropView.load(mSourceUri).executeAsCompletable()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action() {
                    @Override
                    public void run() {
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        onError(throwable);
                    }
                }));
    }

    private void cropImage() {
        // Disabled so a second tap cannot start a second crop while one is running. Both the
        // success and the error callback turn it back on.
        mDoneButton.setEnabled(false);
        final File dir = new File(getContext().getCacheDir(), "simplecropview");
        // The result of mkdirs is ignored: an existing folder is fine, and a failed save shows up
        // later through onError.
        dir.mkdirs();
        mDisposable.add(mCropView.crop(mSourceUri).executeAsSingle()
                .flatMap(new Function<Bitmap, SingleSource<Uri>>() {
                    @Override
                    public SingleSource<Uri> apply(Bitmap bitmap) {
                        // Millisecond names give each crop its own file, for example
                        // crop_123456789.jpg, so one result never overwrites another.
                        Uri saveUri = Uri.fromFile(new File(dir, "crop_" + System.currentTimeMillis() + ".jpg"));
                        return mCropView.save(bitmap).compressFormat(Bitmap.CompressFormat.JPEG).executeAsSingle(saveUri);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Uri>() {
                    @Override
                    public void accept(Uri uri) {
                        mDoneButton.setEnabled(true);
                        ((RxActivity) getActivity()).startResultActivity(uri);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        mDoneButton.setEnabled(true);
                        onError(throwable);
                    }
                }));
    }

    private void onError(Throwable throwable) {
        throwable.printStackTrace();
        // The toast asks the user to try another picture; the log upload carries the exception
        // message.
        ToastUtil.show("获取图片出错,请换张图重试");
        AliyunLogHelper.getLogInstance().asyncUploadLog(1, "图片搜索：图搜失败，裁剪图片出错:" + throwable.getMessage());
    }

    @Override
    public void onDestroyView() {
        // Disposing here stops a running crop from calling getActivity() after the view has been
        // destroyed.
        mDisposable.clear();
        super.onDestroyView();
    }
}
