/*
 * Full-screen dialog shown after images finish downloading, with a share button and a close
 * button. A tap on either button dismisses the dialog, reads tracking ids from the arguments and
 * sends an analytics event. The share button then posts to WeChat Moments, merging up to the first
 * four "imageurls" into one saved picture or passing a single URL through directly. A long press
 * on the share button opens PuzzleActivity with the same URL list instead of sharing.
 */
package com.quadelin.android.share;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.annotation.Nullable;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.collection.AbstractGrowingIO;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.quadelin.android.R;
import com.quadelin.android.imageselector.utils.ImageUtil;
import com.quadelin.android.utils.LogUtil;
import com.quadelin.android.utils.ToastUtil;
import com.quadelin.android.utils.WXShareHelper;
import com.quadelin.android.utils.imageUtil.ImageMergeUtil;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadResultDialogFragment extends DialogFragment implements View.OnClickListener, View.OnLongClickListener {

    private Button mBtnShare;

    private ImageButton mBtnClose;
    /**
     * These start empty and are overwritten from the arguments on each click; a missing key makes
     * getString return null here.
     */
    String productSpuId = "";
    String saleSpuId = "";
    String pageSource = "";
    String parentAreaCode = "";

    @Override
    public void show(FragmentManager fragmentManager, String tag) {
        // FragmentManager.isDestroyed only exists above Jelly Bean, so older versions skip the
        // check and go straight to the transaction.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN &&
                fragmentManager.isDestroyed()) {
            return;
        }
        try {
            // 先移除之前添加过的该fragment，否则会导致无法show
            fragmentManager.beginTransaction().remove(this).commit();
            // Any exception from the removal or the show is printed and swallowed, so the dialog
            // simply does not appear.
            super.show(fragmentManager, tag);
            VdsAgent.showDialogFragment(this, fragmentManager, tag);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setupViews(View view) {

        mBtnShare = view.findViewById(R.id.dlg_share);
        mBtnShare.setOnClickListener(this);
        mBtnShare.setOnLongClickListener(this);
        mBtnClose = view.findViewById(R.id.btn_close);
        mBtnClose.setOnClickListener(this);
    }


    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        // Dismissing first does not stop this handler; the arguments are still readable and the
        // sharing below still runs.
        this.dismiss();
        Bundle bundle = getArguments();
        AbstractGrowingIO growingIO = AbstractGrowingIO.getInstance();

        if (bundle != null) {
            productSpuId = bundle.getString("product_spu_id");
            saleSpuId = bundle.getString("sale_spu_id");
            pageSource = bundle.getString("page_source");
            parentAreaCode = bundle.getString("parent_area_code");
        }

        if (v.getId() == R.id.dlg_share) {
            // The toast appears before any share work, whether or not the share later succeeds.
            ToastUtil.show("商品描述已复制到剪切板");

            try {
                JSONObject jsonObject = new JSONObject();

                jsonObject.put("pageName_var", "图片下载完成");
                jsonObject.put("flowName_var", "分享朋友圈");
                jsonObject.put("product_spu_id", productSpuId);
                jsonObject.put("sale_spu_id", saleSpuId);
                jsonObject.put("page_source", pageSource);
                jsonObject.put("parent_area_code", parentAreaCode);
                jsonObject.put("environment", "production");
                // If building the event fails, only the event is skipped; sharing below still
                // runs.
                growingIO.track("分享朋友圈", jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (bundle != null) {

                ArrayList<String> imgUrls = bundle.getStringArrayList("imageurls");
                bundle.getString("desc");
                // The "imageurls" argument must hold at least one entry, because the single-image
                // branch reads index 0.
                int count = imgUrls.size();
                if (count > 1) {
                    // 多张图片（最多取前4张）合成一张后分享
                    if (imgUrls.size() > 4) {
                        // With six URLs, for example, only indexes 0 to 3 are copied into the new
                        // list before merging.
                        ArrayList<String> firstFourUrls = new ArrayList<>();
                        for (int i = 0; i < 4; i++) {
                            firstFourUrls.add(imgUrls.get(i));
                        }

                        ImageMergeUtil.getInstance().initImage(firstFourUrls, 40, 30);
                    } else {
                        ImageMergeUtil.getInstance().initImage(imgUrls, 40, 30);
                    }

                    // A null merged bitmap means nothing is shared and the user is asked to retry.
                    Bitmap bitmap = ImageMergeUtil.getInstance().mergeBitmaps();
                    if (bitmap != null) {
                        // The merged picture is saved under a "share" folder on external storage,
                        // and the returned path is what gets shared; imgFile only feeds the log
                        // line.
                        String imagePath = ImageUtil.saveImage(bitmap,
                                Environment.getExternalStorageDirectory() + File.separator + "share");
                        List<File> imgFile = new ArrayList<>();
                        imgFile.add(new File(imagePath));
                        LogUtil.d("imgFile > 1 ---" + imgFile.size() + "   imagePath:" + imagePath);
                        WXShareHelper.shareImage2WX(SendMessageToWX.Req.WXSceneTimeline,
                                imagePath);
                    } else {
                        ToastUtil.show("图片处理出错，请重试");
                    }
                } else {
                    // A single URL is passed on as it is; an empty string skips sharing silently.
                    if (!TextUtils.isEmpty(imgUrls.get(0))) {
                        WXShareHelper.shareImage2WX(SendMessageToWX.Req.WXSceneTimeline,
                                imgUrls.get(0));
                    }
                }
            }

        } else if (v.getId() == R.id.btn_close) {
            // The close tap sends the same event name as sharing, told apart only by flowName_var.
            try {
                JSONObject jsonObject = new JSONObject();

                jsonObject.put("pageName_var", "图片下载完成");
                jsonObject.put("flowName_var", "叉叉");
                jsonObject.put("product_spu_id", productSpuId);
                jsonObject.put("sale_spu_id", saleSpuId);
                jsonObject.put("page_source", pageSource);
                jsonObject.put("parent_area_code", parentAreaCode);
                jsonObject.put("environment", "production");
                growingIO.track("分享朋友圈", jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Makes the dialog window full-screen, transparent and unpadded, and lets outside touches
        // or back cancel it.
        if (getDialog() != null) {
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            Window window = getDialog().getWindow();
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(lp);
            getDialog().setCanceledOnTouchOutside(true);
            getDialog().setCancelable(true);
        }

        // The layout is inflated with no parent; the window sizing above is what makes it fill the
        // screen.
        View view = inflater.inflate(R.layout.dialog_imagedownload, null);
        setupViews(view);

        return view;
    }

    @Override
    public boolean onLongClick(final View v) {
        // Without arguments the long press does nothing but is still consumed.
        Bundle bundle = getArguments();

        if (bundle != null) {
            ArrayList<String> imgUrls = bundle.getStringArrayList("imageurls");

            Intent intent = new Intent(getActivity(), PuzzleActivity.class);
            intent.putStringArrayListExtra("imageurls", imgUrls);
            startActivity(intent);
        }
        // Returning true consumes the press, so the normal click, which would dismiss and share,
        // does not also fire.
        return true;
    }
}
