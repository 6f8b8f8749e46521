/*
 * Collects an employee's name, ID card number and handwritten signature and submits them in two
 * chained requests before moving on to bank details. onCreate binds the views and fills both date
 * fields with today's date. The sign button opens SignDialog, and the path it returns is stored in
 * signPath. Next checks storage permission and the three required inputs, then takes a screenshot
 * and POSTs that file. The upload response's data, together with name, ID number and date, is then
 * sent by PUT, and status 1 opens CommitBankInfoActivity.
 */
package com.quadelin.android.cardandbank;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.quadelin.android.R;
import com.quadelin.android.common.CommonFragmentActivity;
import com.quadelin.android.dialog.SignDialog;
import com.quadelin.android.model.AvatorInfo;
import com.quadelin.android.model.PutEmployRespone;
import com.quadelin.android.utils.DateUtils;
import com.quadelin.android.utils.PermissionHelper;
import com.quadelin.android.utils.ScreenShot;
import com.quadelin.android.utils.SpUtils;
import com.quadelin.android.utils.ToastUtil;
import com.quadelin.android.web.NetworkUtil;
import com.quadelin.android.web.OnNetworkResponse;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class EmployActivity extends CommonFragmentActivity {

    /**
     * Set to the running instance in onCreate, giving other classes a static handle to this
     * screen.
     */
    public static EmployActivity instance = null;
    private static final String TAG = EmployActivity.class.getSimpleName();

    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    /**
     * Read and write are requested together under REQUEST_EXTERNAL_STORAGE, though only write
     * access is checked before asking.
     */
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    @BindView(R.id.layout_back)
    RelativeLayout layoutBack;
    @BindView(R.id.img_back)
    ImageView imgBack;
    @BindView(R.id.txt_next)
    TextView txtNext;
    @BindView(R.id.layout_action_bar)
    RelativeLayout layoutActionBar;
    @BindView(R.id.text_employ_name)
    TextView textEmployName;
    @BindView(R.id.text_employ_date)
    TextView textEmployDate;
    @BindView(R.id.text_employ_job)
    TextView textEmployJob;
    @BindView(R.id.layout_next)
    RelativeLayout layoutNext;
    @BindView(R.id.text_head_name)
    TextView textHeadName;
    @BindView(R.id.layout_employ)
    RelativeLayout layoutEmploy;
    @BindView(R.id.layout_employ_name)
    RelativeLayout layoutEmployName;
    @BindView(R.id.layout_employ_sigin)
    RelativeLayout layoutEmploySigin;
    @BindView(R.id.layout_employ_date)
    RelativeLayout layoutEmployDate;
    @BindView(R.id.txt_employer)
    TextView txtEmployer;
    @BindView(R.id.txt_employ_title)
    TextView txtEmployTitle;
    @BindView(R.id.edit_employ_name)
    TextView editEmployName;
    @BindView(R.id.edit_emp_date)
    TextView editEmpDate;
    @BindView(R.id.edit_employ_job)
    TextView editEmployJob;
    @BindView(R.id.scroll_view)
    ScrollView scrollView;
    @BindView(R.id.edit_employer_date)
    TextView editEmployerDate;
    @BindView(R.id.layout_employer_date)
    RelativeLayout layoutEmployerDate;
    @BindView(R.id.text_employer_card)
    TextView textEmployerCard;
    @BindView(R.id.layout_employer_card)
    RelativeLayout layoutEmployerCard;
    @BindView(R.id.edit_employer_card)
    EditText editEmployerCard;
    @BindView(R.id.text_employer_name)
    TextView textEmployerName;
    @BindView(R.id.edit_employer_name)
    EditText editEmployerName;
    @BindView(R.id.layout_employer_name)
    RelativeLayout layoutEmployerName;
    @BindView(R.id.text_employer_sign)
    TextView textEmployerSign;
    @BindView(R.id.layout_employer_sign)
    RelativeLayout layoutEmployerSign;
    @BindView(R.id.employer_sign)
    TextView employerSign;
    @BindView(R.id.text_employ_sign)
    TextView textEmploySign;
    @BindView(R.id.text_employer_date)
    TextView textEmployerDate;
    @BindView(R.id.text_emp_date)
    TextView textEmpDate;
    @BindView(R.id.btn_employer_sign)
    ImageView btnEmployerSign;
    @BindView(R.id.layout_employer_sigin)
    RelativeLayout layoutEmployerSigin;
    @BindView(R.id.layout_employer_job)
    RelativeLayout layoutEmployerJob;
    @BindView(R.id.text_employ_price)
    TextView textEmployPrice;
    @BindView(R.id.text_employ_end)
    TextView textEmployEnd;
    /**
     * Created in onCreate and used by both network callbacks to parse responses; PutEmployInfo
     * builds its own Gson to serialise the request body.
     */
    private Gson gson;
    /**
     * Name and ID card number are copied from the edit fields when Next passes the permission
     * check, and the upload callback reads them later, so they hold the values from the last tap.
     */
    private String EmployerCardNum = "";
    private String EmployerName;
    /**
     * Empty until the signature dialog returns a path; while it is empty, Next stops with a toast.
     */
    private String signPath = "";

    /**
     * Sends the map as a JSON body in a PUT with the given headers; only status 1 moves on to
     * CommitBankInfoActivity, and any other status shows no message.
     */
    private void PutEmployInfo(Map<String, String> body, Map<String, String> header) {
        String URL = "https://gateway.example/imapp/user/shop";
        String queryString = "imapp/user/shop";
        String json = new Gson().toJson(body);
        NetworkUtil.Companion.getInstance().doHttpPut(URL, queryString, header, json, new OnNetworkResponse() {
            @Override
            public void OnNetworkFail(@NotNull String message) {
                ToastUtil.show("提交雇佣信息失败");
            }

            @Override
            public void OnNetworkSuccess(@NotNull String response) {
                PutEmployRespone putEmployRespone = gson.fromJson(response, PutEmployRespone.class);
                if (putEmployRespone.getStatus() == 1) {
                    goBindBankActivity();
                }
            }

            @Override
            public void OnNetworkServerError() {
                ToastUtil.show("提交雇佣信息失败");
            }
        });


    }

    /**
     * POSTs the file under the given name with the token header; the Next handler passes null for
     * body.
     */
    private void UploadSign(Map<String, String> body, Map<String, String> header, File img, String imgName) {

        String URL = "https://gateway.example/imapp/center/file";
        String queryString = "imapp/center/file";
        NetworkUtil.Companion.getInstance().doHttpPost(URL, queryString, header, body, img, imgName, new OnNetworkResponse() {
            @Override
            public void OnNetworkFail(@NotNull String message) {
                ToastUtil.show("提交签名图片失败");
            }

            @Override
            public void OnNetworkSuccess(@NotNull String response) {
                // The data field of the upload response is sent as signImg, so the PUT runs only
                // after the file upload has succeeded; the maps declared here hide the method's
                // own parameters of the same names.
                AvatorInfo avatorInfo = gson.fromJson(response, AvatorInfo.class);
                Map<String, String> body = new HashMap<>();
                Map<String, String> header = new HashMap<>();

                body.put("signImg", avatorInfo.getData());
                body.put("name", EmployerName);
                body.put("idCard", EmployerCardNum);
                // The sign date is recomputed at upload time rather than read from the date fields
                // filled in onCreate, so it may differ from them if the date changes while the
                // screen is open.
                body.put("signDate", DateUtils.getStringDateShort());


                header.put("token", SpUtils.getString(EmployActivity.this, "token"));

                PutEmployInfo(body, header);
            }

            @Override
            public void OnNetworkServerError() {
                ToastUtil.show("提交签名图片失败");
            }
        });

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        gson = new Gson();
        setContentView(R.layout.activity_employ);

        ButterKnife.bind(this);
        // Both date fields show the current date from DateUtils.getStringDateShort as soon as the
        // screen opens.
        editEmployerDate.setText(DateUtils.getStringDateShort());
        editEmpDate.setText(DateUtils.getStringDateShort());


    }

    /**
     * Starts the bank-details screen without finishing this one, so back returns here.
     */
    public void goBindBankActivity() {
        Intent intent = new Intent(this, CommitBankInfoActivity.class);
        startActivity(intent);

    }

    @OnClick({R.id.layout_back, R.id.layout_next, R.id.btn_employer_sign})
    public void onButterKnifeBtnClick(View view) {
        Log.e("card", "onButterKnifeBtnClick");
        switch (view.getId()) {
            case R.id.layout_back: {
                finish();
                break;
            }
            case R.id.layout_next: {
                // Without write access this only shows the permission prompt and stops; the checks
                // and the screenshot below run when the user taps again after the grant.
                if (!verifyStoragePermissions(this)) {
                    return;
                }
                // Fields are read only after permission is confirmed, then checked in the order
                // name, ID number, signature, and the first empty one is reported.
                EmployerName = editEmployerName.getText().toString();
                EmployerCardNum = editEmployerCard.getText().toString();

                if (TextUtils.isEmpty(EmployerName)) {
                    ToastUtil.show("雇员姓名不能为空");
                    return;
                }
                if (TextUtils.isEmpty(EmployerCardNum)) {
                    ToastUtil.show("雇员身份证号码不能为空");
                    return;
                }
                if (TextUtils.isEmpty(signPath)) {
                    ToastUtil.show("手写签名不能为空");
                    return;
                }

                // ScreenShot.shoot runs before getPath is read, and the file at that path, not the
                // image at signPath, is what UploadSign sends.
                ScreenShot.shoot(this);

                Map<String, String> header = new HashMap<>();
                header.put("token", SpUtils.getString(this, "token"));

                File file = new File(ScreenShot.getPath());
                UploadSign(null, header, file, file.getName());


                break;
            }
            case R.id.btn_employer_sign: {
                showDialog();
                break;
            }
        }
    }

    /**
     * The dialog callback stores the returned path and shows it on the sign button, which is what
     * lets the signPath check under Next pass.
     */
    private void showDialog() {
        SignDialog signDialog = new SignDialog(this, new SignDialog.PriorityListener() {
            @Override
            public void refreshPriorityUI(String path) {
                EmployActivity.this.signPath = path;
                btnEmployerSign.setImageURI(Uri.parse(path));
            }
        });
        FragmentManager fragmentManager = getSupportFragmentManager();
        signDialog.show(fragmentManager, "show");
        VdsAgent.showDialogFragment(signDialog, fragmentManager, "show");
    }

    /**
     * Asks only when write access is missing. It first shows an explanation dialog and requests
     * read and write together with code 1 only after confirm. Cancel leaves both ungranted.
     * Returns whether write access was already granted.
     */
    public static boolean verifyStoragePermissions(final Activity activity) {
        // Check if we have write permission
        int permission = ContextCompat.checkSelfPermission(activity, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (permission != PackageManager.PERMISSION_GRANTED) {
            PermissionHelper.showAndRequestPermissionDialog(activity,
                    activity.getResources().getString(R.string.permission_media_storage_request),
                    activity.getResources().getString(R.string.permission_media_storage_request_msg),
                    new PermissionHelper.OnPermissionDialogCallback() {
                        @Override
                        public void OnConfirmClick() {
                            // We don't have permission so prompt the user
                            ActivityCompat.requestPermissions(
                                    activity,
                                    PERMISSIONS_STORAGE,
                                    REQUEST_EXTERNAL_STORAGE
                            );
                        }

                        @Override
                        public void OnCancelClick() {


                        }
                    });
            // Returns false right after showing the prompt, before the user answers, so callers
            // cannot wait on the grant through this method.
            return false;
        }
        return true;
    }
}
