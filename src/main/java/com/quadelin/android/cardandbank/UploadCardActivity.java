/*
 * Lets a user photograph or pick the front and back of an identity card, uploads each compressed
 * image, then submits the two values the uploads returned. Tapping a side builds a photo helper.
 * Its finish callback previews the image with Glide, compresses it with Luban and posts it, and
 * the upload response is stored in cardFront or cardBack. The next button sends both stored values
 * in one PUT and opens EmployActivity when the status is 1. onCreate must create gson and the two
 * Cards objects before any click, and a side must be tapped so the helper exists before the
 * popup's camera or gallery buttons use it.
 */
package com.quadelin.android.cardandbank;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.quadelin.android.R;
import com.quadelin.android.dialog.CardDialog;
import com.quadelin.android.model.AvatorInfo;
import com.quadelin.android.model.PutCardsRespone;
import com.quadelin.android.request.Cards;
import com.quadelin.android.utils.LQRPhotoSelectUtils;
import com.quadelin.android.utils.PermissionHelper;
import com.quadelin.android.utils.SpUtils;
import com.quadelin.android.utils.ToastUtil;
import com.quadelin.android.web.NetworkUtil;
import com.quadelin.android.web.OnNetworkResponse;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

import top.zibin.luban.CompressionPredicate;
import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public class UploadCardActivity extends AppCompatActivity {

    private static final String TAG = UploadCardActivity.class.getSimpleName();
    @BindView(R.id.img_add_card_b)
    ImageView imgAddCardB;
    /**
     * Set to the current screen in onCreate and not cleared anywhere in this class.
     */
    public static UploadCardActivity instance = null;
    /**
     * type and token are filled by getData from the launching intent's JSON; token keeps its ""
     * default when no JSON arrives.
     */
    public String type;
    /**
     * onCreate overwrites this default with the raw intent extra, which is null when the extra is
     * absent.
     */
    public String realNameCertification = "";
    @BindView(R.id.text_head_name)
    TextView textHeadName;
    @BindView(R.id.img_back)
    ImageView imgBack;

    @BindView(R.id.layout_back)
    RelativeLayout layoutBack;
    @BindView(R.id.txt_next)
    TextView txtNext;
    @BindView(R.id.layout_next)
    RelativeLayout layoutNext;
    @BindView(R.id.layout_action_bar)
    RelativeLayout layoutActionBar;
    @BindView(R.id.img_add_card_f)
    ImageView imgAddCardF;
    @BindView(R.id.layout_card_front)
    RelativeLayout layoutCardFront;
    @BindView(R.id.txt_card_front)
    TextView txtCardFront;
    @BindView(R.id.layout_card_front_title)
    RelativeLayout layoutCardFrontTitle;
    @BindView(R.id.layout_card_background)
    RelativeLayout layoutCardBackground;
    @BindView(R.id.txt_card_background)
    TextView txtCardBackground;
    @BindView(R.id.layout_card_background_title)
    RelativeLayout layoutCardBackgroundTitle;
    @BindView(R.id.txt_why)
    TextView txtWhy;
    @BindView(R.id.layout_card_mark)
    RelativeLayout layoutCardMark;
    private LQRPhotoSelectUtils mLqrPhotoSelectUtils;
    public String token = "";
    public int CARD_TYPE = 0; //默认0，正面照片1，背面照片2
    @BindView(R.id.img_front_f)
    ImageView imgFrontF;
    @BindView(R.id.img_bg_b)
    ImageView imgBgB;
    /**
     * Shared parser for both network responses; it must be created in onCreate before any upload
     * callback runs.
     */
    private Gson gson;
    /**
     * cardFront only ever receives card1 and cardBack only card2; each is filled by a successful
     * upload of its side and read by the next button.
     */
    Cards cardFront;
    Cards cardBack;

    /**
     * Request codes for the explanation-dialog path in the popup. onRequestPermissionsResult only
     * hands results to super, so a grant made there does not by itself open the camera or gallery.
     */
    private static final int READ_EXTERNAL_STORAGE_REQUEST_CODE = 103;
    private static final int WRITE_EXTERNAL_STORAGE_REQUEST_CODE = 104;


    /**
     * Handles the five clickable layouts. For a card side it records CARD_TYPE, builds that side's
     * photo helper at once and posts the popup to the decor view. The popup therefore appears only
     * after this handler returns, when the helper is already in place for the popup's buttons.
     */
    @OnClick({R.id.layout_back,  R.id.layout_next, R.id.layout_card_front, R.id.layout_card_background,R.id.layout_card_mark})
    public void onButterKnifeBtnClick(View view) {
        Log.e("card","onButterKnifeBtnClick");
        switch (view.getId()) {
            case R.id.layout_back://返回
                finish();
                break;
            case R.id.layout_next://下一步
                // Both values must have come back from uploads. With the front missing, only the
                // front toast shows, even if the back is missing too.
                if (TextUtils.isEmpty(cardFront.getCard1())) {
                    ToastUtil.show("请上传身份证正面照片");
                } else if (TextUtils.isEmpty(cardBack.getCard2())) {
                    ToastUtil.show("请上传身份证反面照片");
                } else {
                    if (!TextUtils.isEmpty(cardFront.getCard1()) && !TextUtils.isEmpty(cardBack.getCard2())) {
                        Map<String, String> bodyParams = new HashMap<>();
                        bodyParams.put("card1", cardFront.getCard1());
                        bodyParams.put("card2", cardBack.getCard2());
                        Map<String, String> headParams = new HashMap<>();
                        // The token is read back from SpUtils, where getData saved it, not from
                        // the token field.
                        headParams.put("token", SpUtils.getString(this, "token"));
                        PutCardsUrl(bodyParams, headParams);

                    }
                }
                break;
            case R.id.layout_card_front:
                CARD_TYPE = 1;
                final View rootView = getWindow().getDecorView();
                rootView.post(new Runnable() {
                    @Override
                    public void run() {

                        showPhotoSourcePopup("上传身份证正面");
                    }
                });
                //初始化 拍照或者选择图库处理类
                initFrontImg();
                break;
            case R.id.layout_card_background:
                CARD_TYPE = 2;
                final View rootView1 = getWindow().getDecorView();
                rootView1.post(new Runnable() {
                    @Override
                    public void run() {
                        showPhotoSourcePopup("上传身份证反面");
                    }
                });
                initBgImg();
                break;

            case R.id.layout_card_mark:

                showDialog();

                break;


        }
    }


    /**
     * Sends the map as a JSON body, for example {"card1":"…","card2":"…"}. A status other than 1
     * and a failed request both show a toast.
     */
    private void PutCardsUrl(Map<String, String> bodyParams, Map<String, String> headParams) {
        String shoppingCenter = "imapp/user/shop";
        // The body is the map turned into JSON by a new Gson, while the response below is parsed
        // with the shared gson field.
        NetworkUtil.Companion.getInstance().doHttpPut("https://gateway.example/imapp/user/shop", shoppingCenter, headParams, new Gson().toJson(bodyParams), new OnNetworkResponse() {
            @Override
            public void OnNetworkSuccess(@NotNull String result) {
                PutCardsRespone cardsRespone = gson.fromJson(result, PutCardsRespone.class);
                // Status 1 is the only outcome that leaves this screen, by starting
                // EmployActivity. This screen is not finished, so it stays on the back stack.
                if (cardsRespone.getStatus() == 1) {
                    goEmployActivity();
                }

            }

            // A transport failure and a server error show the same toast.
            @Override
            public void OnNetworkFail(@NotNull String error) {
                ToastUtil.show("提交身份证信息失败");
            }

            @Override
            public void OnNetworkServerError() {
                ToastUtil.show("提交身份证信息失败");
            }
        });

    }

    /**
     * Builds the Luban target directory under the external storage root, for example
     * "/storage/emulated/0/Luban/image/", and creates it if needed. mkdirs returns false when the
     * folder already exists or cannot be made, and the same path is returned in either case.
     */
    private String getPath() {
        String path =Environment.getExternalStorageDirectory()+"/Luban/image/";
        File file = new File(path);

        if (file.mkdirs()) {
        }
        return path;
    }



    // 初始化 拍照或者选择图库处理类
    private void initBgImg() {
        // Replaces the shared helper with one for the back side. Its finish callback shows the
        // image in imgBgB, then compresses it with cardSide 2, which uploadIdCard maps to
        // cardBack.card2. Each tap replaces the helper, so only the most recently tapped side
        // receives the next result.
        mLqrPhotoSelectUtils = new LQRPhotoSelectUtils(this, new LQRPhotoSelectUtils.PhotoSelectListener() {
            @Override
            public void onFinish(File outputFile, Uri outputUri) {
                Glide.with(UploadCardActivity.this).load(outputUri).into(imgBgB);
                List<File> list = new ArrayList<>();
                list.add(outputFile);
                //使用Luban框架压缩照片
                compressWithLuban(list, 2);
            }
        }, true);
    }

    private void initFrontImg() {
        // Same flow as initBgImg for the front: the preview goes to imgFrontF and cardSide 1 leads
        // to cardFront.card1.
        mLqrPhotoSelectUtils = new LQRPhotoSelectUtils(this, new LQRPhotoSelectUtils.PhotoSelectListener() {
            @Override
            public void onFinish(File outputFile, Uri outputUri) {
                Glide.with(UploadCardActivity.this).load(outputUri).into(imgFrontF);

                List<File> list = new ArrayList<>();
                list.add(outputFile);
                //使用Luban框架压缩照片
                compressWithLuban(list, 1);
            }
        }, true);
    }

    /**
     * 弹出 CardDialog 对话框
     */
    private void showDialog() {
        FragmentManager fm = getSupportFragmentManager();
        DialogFragment dialog = new CardDialog();
        dialog.show(fm, "show");
        VdsAgent.showDialogFragment(dialog, fm, "show");
    }


    /**
     * Posts one image file with the token header and the given body map, which compressWithLuban
     * passes as null. cardSide is captured so the async callback knows where to store the returned
     * data: 1 sets cardFront.card1, 2 sets cardBack.card2. Any other value stores nothing on
     * success and shows no toast on failure.
     */
    private void uploadIdCard(final int cardSide, Map<String, String> bodyParams, Map<String, String> headParams, File imageFile, String imageName) {
        String uploadImagePath = "imapp/center/file";
        NetworkUtil.Companion.getInstance().doHttpPost("https://gateway.example/imapp/center/file", uploadImagePath, headParams, bodyParams, imageFile, imageName, new OnNetworkResponse() {
            @Override
            public void OnNetworkSuccess(@NotNull String result) {
                AvatorInfo avatorInfo = gson.fromJson(result, AvatorInfo.class);
                if (cardSide == 1) {
                    cardFront.setCard1(avatorInfo.getData());
                } else if (cardSide == 2) {
                    cardBack.setCard2(avatorInfo.getData());
                }
            }

            @Override
            public void OnNetworkFail(@NotNull String error) {
                if (cardSide == 1) {
                    ToastUtil.show("上传身份证正面照片失败");
                } else if (cardSide == 2) {
                    ToastUtil.show("上传身份证反面照片失败");
                }

            }

            @Override
            public void OnNetworkServerError() {
                // A server error reuses the failure branch, so its toast depends only on cardSide.
                OnNetworkFail("");
            }
        });


    }


    /**
     * Compresses the photos into getPath() and starts one upload for each file Luban reports as
     * finished, tagged with the side given by the caller. ignoreBy(100) sets Luban's size
     * threshold in kilobytes, below which an image is left as it is. The initializers pass a
     * one-element list, so a successful compression leads to exactly one upload.
     */
    private <T> void compressWithLuban(List<T> photos, final int cardSide) {
        Luban.with(this)
                .load(photos)
                .ignoreBy(100)
                .setTargetDir(getPath())
                .setFocusAlpha(false)
                .filter(new CompressionPredicate() {
                    @Override
                    public boolean apply(String path) {
                        // Returns false for an empty path or a name ending in .gif in any letter
                        // case. For example, "scan.GIF" lowercases to "scan.gif" and is kept out
                        // of compression.
                        return !(TextUtils.isEmpty(path) || path.toLowerCase().endsWith(".gif"));
                    }
                })
                .setCompressListener(new OnCompressListener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(File file) {
                        // 压缩成功后调用，返回压缩后的图片文件
                        Log.i(TAG, file.getAbsolutePath());// 返回压缩后的图片路径，如：/storage/emulated/0/Luban/image/星星.png

                        // The token header is read fresh from SpUtils each time a file finishes
                        // compressing.
                        Map<String, String> headParams = new HashMap<>();
                        headParams.put("token", SpUtils.getString(UploadCardActivity.this, "token"));
                        uploadIdCard(cardSide, null, headParams, file, file.getName());
                    }

                    // A compression error ends the chain here. Nothing is uploaded and that side
                    // keeps its previous value, so the next button may still ask for that photo.
                    @Override
                    public void onError(Throwable e) {
                    }
                }).launch();
    }


    /**
     * 解析传入的 JSON，取出 type 和 token 参数
     */
    public void getData(String json) {
        // Null or empty input is skipped, leaving type null and token "". optString yields "" for
        // a missing key, so a parsed object without "token" still saves "" under the SpUtils
        // "token" key. Malformed JSON throws before anything is assigned or saved, and the
        // exception is only printed.
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                type = jsonObject.optString("type");
                token = jsonObject.optString("token");
                SpUtils.putString(this, "token", token);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    public void goEmployActivity() {
        Intent intent = new Intent(UploadCardActivity.this, EmployActivity.class);
        startActivity(intent);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every result to the photo helper. The helper exists only after a card side has
        // been tapped; a screen recreated while the camera or gallery was open has none, so the
        // result is dropped and the user taps the side again.
        if (mLqrPhotoSelectUtils != null) {
            mLqrPhotoSelectUtils.attachToActivityForResult(requestCode, resultCode, data);
        }
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        instance = this;
        // gson and both Cards objects are made before any view exists, since the click and network
        // callbacks use them without null checks.
        gson = new Gson();
        cardFront = new Cards();
        cardBack = new Cards();

        setContentView(R.layout.activity_upload_card);

        Intent intent = getIntent();
        String jsonStr = intent.getStringExtra("realNameCertification");
        realNameCertification = jsonStr;
        getData(jsonStr);
        // Binding comes after setContentView so the views can be found; the annotated view fields
        // stay null until this call.
        ButterKnife.bind(this);

    }


    /**
     * 授权回调
     */
    @Override
    public void onRequestPermissionsResult(
            int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only forwards to super; neither request code leads to takePhoto or selectPhoto here.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    }

    /**
     * user had denied access to storage or camera
     * show dialog and let user go setting page
     */
    public void showUploadDialog() {
        // Reached when RxPermissions reports that not all requested permissions were granted. Both
        // buttons report the click through VdsAgent, and the negative button does nothing else, so
        // the dialog just closes.
        AlertDialog.Builder builder = new AlertDialog.Builder(UploadCardActivity.this);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setTitle("权限申请");
        builder.setMessage("在设置-应用-虎嗅-权限 中开启相机、存储权限，才能正常使用拍照或图片选择功能");
        builder.setPositiveButton("去设置", new DialogInterface.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(DialogInterface dialog, int which) {
                VdsAgent.onClick(this, dialog, which);
                // Opens this package's app details screen, identified by a "package:" URI, where
                // the camera and storage permissions are granted.
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.parse("package:" + getPackageName());
                intent.setData(uri);
                // NEW_TASK lets the settings screen start in its own task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(DialogInterface dialog, int which) {
                VdsAgent.onClick(this, dialog, which);
            }
        });
        Dialog dialog = builder.create();
        dialog.show();
        VdsAgent.showDialog(dialog);
    }

    // 弹窗方法
    public void showPhotoSourcePopup(final String popupTitle) {
        // Inflated with a null parent, so the size given to the PopupWindow below decides the
        // popup's layout.
        final View contentView = LayoutInflater.from(this).inflate(R.layout.layout_popupwindow, null);
        TextView title = (TextView) contentView.findViewById(R.id.title);
        TextView btnCamera = (TextView) contentView.findViewById(R.id.btn_camera);
        TextView btnPhoto = (TextView) contentView.findViewById(R.id.btn_photo);
        TextView btnCancel = (TextView) contentView.findViewById(R.id.btn_cancel);
        title.setText(popupTitle);
        // Bottom sheet for choosing camera or gallery. The popupTitle argument is used only as its
        // title.
        final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A non-null background together with setOutsideTouchable lets a tap outside close the
        // popup, which also runs the dismiss listener below.
        popupWindow.setBackgroundDrawable(getResources().getDrawable(android.R.color.transparent));//This method was deprecated in API level 22. Resources.getDrawable(int, Theme) instead.
        popupWindow.setOutsideTouchable(true);
        // Anchored to this screen's own decor view, which holds the window token the popup needs.
        final View rootView = getWindow().getDecorView();
        popupWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
        VdsAgent.showAtLocation(popupWindow, rootView, Gravity.BOTTOM, 0, 0);

        //设置popueWindow显示的时候背景色
        final WindowManager.LayoutParams params = getWindow().getAttributes();
        // Dims this window to half opacity while the popup shows. The same params object is set
        // back to 1 in onDismiss, so any way of closing the popup restores it.
        params.alpha = 0.5f;
        getWindow().setAttributes(params);
        //popueWindow消失监听方法
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                params.alpha = 1f;
                getWindow().setAttributes(params);
            }
        });


        btnCamera.setOnClickListener(new View.OnClickListener() {

            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);

                // The camera path first checks only WRITE_EXTERNAL_STORAGE. Without it, an
                // explanation dialog offers to request that single permission with code 104, and
                // cancel does nothing. With it, RxPermissions asks for read, write and camera
                // together and emits true only when all three are granted. The helper from the
                // side tap then takes the photo; otherwise the settings dialog opens.
                if (ContextCompat.checkSelfPermission(UploadCardActivity.this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {

                    PermissionHelper.showAndRequestPermissionDialog(UploadCardActivity.this,
                            getResources().getString(R.string.permission_media_storage_request),
                            getResources().getString(R.string.permission_media_storage_request_msg), new PermissionHelper.OnPermissionDialogCallback() {
                                @Override
                                public void OnConfirmClick() {
                                    ActivityCompat.requestPermissions(UploadCardActivity.this,
                                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                            WRITE_EXTERNAL_STORAGE_REQUEST_CODE);
                                }

                                @Override
                                public void OnCancelClick() {
                                }
                            });
                } else {

                    RxPermissions rxPermissions = new RxPermissions(UploadCardActivity.this);
                    rxPermissions
                            .request(
                                    Manifest.permission.READ_EXTERNAL_STORAGE,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                    Manifest.permission.CAMERA)
                            .subscribe(new Consumer<Boolean>() {
                                @Override
                                public void accept(Boolean granted) throws Exception {
                                    if (granted) {
                                        mLqrPhotoSelectUtils.takePhoto();
                                    } else {
                                        showUploadDialog();
                                    }

                                }
                            });
                }
                // The popup is dismissed right after the click in both branches, before any
                // permission answer arrives.
                popupWindow.dismiss();
            }
        });
        btnPhoto.setOnClickListener(new View.OnClickListener() {

            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);


                // The gallery path mirrors the camera one, keyed on READ_EXTERNAL_STORAGE with
                // code 103. It needs only the two storage permissions before selectPhoto.
                if (ContextCompat.checkSelfPermission(UploadCardActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                    PermissionHelper.showAndRequestPermissionDialog(UploadCardActivity.this,
                            getResources().getString(R.string.permission_media_storage_request),
                            getResources().getString(R.string.permission_media_storage_request_msg), new PermissionHelper.OnPermissionDialogCallback() {
                                @Override
                                public void OnConfirmClick() {
                                    ActivityCompat.requestPermissions(UploadCardActivity.this,
                                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                            READ_EXTERNAL_STORAGE_REQUEST_CODE);
                                }

                                @Override
                                public void OnCancelClick() {
                                }
                            });
                } else {
                    //从图库选择相册返回处理


                    RxPermissions rxPermissions = new RxPermissions(UploadCardActivity.this);
                    rxPermissions
                            .request(
                                    Manifest.permission.READ_EXTERNAL_STORAGE,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            .subscribe(new Consumer<Boolean>() {
                                @Override
                                public void accept(Boolean granted) throws Exception {
                                    if (granted) {
                                        mLqrPhotoSelectUtils.selectPhoto();
                                    } else {
                                        showUploadDialog();
                                    }

                                }
                            });
                }







                popupWindow.dismiss();

            }

        });
        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                popupWindow.dismiss();

            }
        });


    }
}
