/*
 * Collects a payee name, account number, bank, phone number and SMS code, checks them, and posts
 * them as JSON to a submit endpoint, then opens CommitInfoActivity when the request succeeds.
 * onCreate starts the bank-name download into bankNames, binds the views and builds a 60-second
 * TimeCount. The bank picker dialog reads bankNames and writes BankName, and the country picker's
 * result writes countryCode; CheckData uses both. Tapping the SMS link starts the countdown, which
 * keeps the link disabled until it ends, and requests a code for the same country code and phone
 * number.
 */
package com.quadelin.android.cardandbank;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.quadelin.android.R;
import com.quadelin.android.common.CommonFragmentActivity;
import com.quadelin.android.dialog.BottomDialog;
import com.quadelin.android.model.BankNameList;
import com.quadelin.android.model.CodeMsg;
import com.quadelin.android.model.CommitBankRespone;
import com.quadelin.android.request.bankInfo;
import com.quadelin.android.utils.NetUtils;
import com.quadelin.android.utils.SpUtils;
import com.quadelin.android.utils.ToastUtil;
import com.quadelin.android.web.NetworkUtil;
import com.quadelin.android.web.OnNetworkResponse;
import com.quadelin.android.wheelview.WheelView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class CommitBankInfoActivity extends CommonFragmentActivity {
    /**
     * Request code passed to startActivityForResult for the country picker. onActivityResult
     * compares it with the result code, not the request code, so a country is applied only when
     * CountryActivity finishes with 103 as its result.
     */
    public static final int COUNTRY_CODE = 103;
    private String Name;
    private String BankCard;
    private String Tel;
    /**
     * Set only by the bank dialog's OK button and null until then, which TextUtils.isEmpty in
     * CheckData treats as empty.
     */
    private String BankName;
    private String SmsCode = "";
    /**
     * Points at the most recently created instance; it is assigned in onCreate and never cleared
     * in this class.
     */
    public static CommitBankInfoActivity instance = null;
    @BindView(R.id.img_back)
    ImageView imgBack;
    @BindView(R.id.layout_back)
    RelativeLayout layoutBack;
    @BindView(R.id.editr_name)
    EditText editrName;
    @BindView(R.id.layout_name)
    RelativeLayout layoutName;
    @BindView(R.id.edit_employer_card)
    EditText editEmployerCard;
    @BindView(R.id.layout_card)
    RelativeLayout layoutCard;
    @BindView(R.id.edit_bank)
    TextView editBank;
    @BindView(R.id.layout_bank)
    RelativeLayout layoutBank;
    @BindView(R.id.count)
    TextView count;
    @BindView(R.id.layout_count)
    RelativeLayout layoutCount;
    @BindView(R.id.edit_phone)
    EditText editPhone;
    @BindView(R.id.layout_phone)
    RelativeLayout layoutPhone;

    @BindView(R.id.text_get_msg)
    TextView textGetMsg;
    @BindView(R.id.layout_pjone)
    RelativeLayout layoutPjone;
    @BindView(R.id.btn_commit)
    Button btnCommit;
    @BindView(R.id.text_head_name)
    TextView textHeadName;
    @BindView(R.id.text_name)
    TextView textName;
    @BindView(R.id.text_card)
    TextView textCard;
    @BindView(R.id.text_bank)
    TextView textBank;
    @BindView(R.id.layout_action_bar)
    RelativeLayout layoutActionBar;
    @BindView(R.id.text_msg)
    TextView textMsg;
    @BindView(R.id.text_phone)
    TextView textPhone;
    @BindView(R.id.edit_msg)
    EditText editMsg;
    private BottomDialog bottomDialog;
    @BindView(R.id.text_count)
    TextView textCount;
    /**
     * Raw list of bank names, appended to by getBankName's callback. The wheel shows whatever has
     * arrived by the time the dialog opens.
     */
    private List bankNames;
    private BankNameList bankNameList;
    private Gson gson;


    /**
     * Reads the four text fields again on each call, then checks name, card, bank, phone and code
     * in that order. It toasts the first empty one and stops. Only when all five are non-empty
     * does it build the body {bankInfo, pinCode} and a header carrying the stored token.
     */
    private void CheckData() {
        Name = editrName.getText().toString();
        BankCard = editEmployerCard.getText().toString();
        Tel = editPhone.getText().toString();
        SmsCode = editMsg.getText().toString();
        if (TextUtils.isEmpty(Name)) {
            ToastUtil.show("姓名不能为空");
        } else if (TextUtils.isEmpty(BankCard)) {
            ToastUtil.show("账户不能为空");
        } else if (TextUtils.isEmpty(BankName)) {
            ToastUtil.show("请选择银行");
        } else if (TextUtils.isEmpty(Tel)) {
            ToastUtil.show("手机号不能为空");
        } else if (TextUtils.isEmpty(SmsCode)) {
            ToastUtil.show("验证码不能为空");
        } else {
            Map map = new HashMap();
            Map<String, String> mapHeader = new HashMap<>();
            // countryCode is "86" unless a country was picked.
            bankInfo BankInfo = new bankInfo(BankCard, Name, BankName, countryCode, Tel);
            map.put("bankInfo", BankInfo);
            map.put("pinCode", String.valueOf(SmsCode));
            mapHeader.put("token", SpUtils.getString(this, "token"));
            CommitBankInfo(map, mapHeader);
        }

    }

    /**
     * The parameter is typed Map<String, String>, but CheckData passes a raw map whose bankInfo
     * value is an object. Gson serializes values by their runtime type, so bankInfo becomes a
     * nested JSON object in the body. On status 1 the server's data text is toasted and
     * CommitInfoActivity starts, and this activity stays open. Any other status, a failure or a
     * server error all show the same retry toast.
     */
    private void CommitBankInfo(Map<String, String> prams, Map<String, String> mapHeader) {

        NetworkUtil.Companion.getInstance().doHttpPostString("https://gateway.example/imapp/user/shop/submit",
                "imapp/user/shop/submit",
                mapHeader,
                new Gson().toJson(prams),
                new OnNetworkResponse() {
                    @Override
                    public void OnNetworkSuccess(@NotNull String response) {
                        // Uses the shared gson field, which is created in onCreate before any
                        // request can be sent.
                        CommitBankRespone respone = gson.fromJson(response, CommitBankRespone.class);
                        if (respone.getStatus() == 1) {
                            ToastUtil.show(respone.getData());
                            Intent intent = new Intent(CommitBankInfoActivity.this, CommitInfoActivity.class);
                            startActivity(intent);
                        } else {
                            ToastUtil.show("提交失败,请重试");
                        }
                    }

                    @Override
                    public void OnNetworkFail(@NotNull String reason) {
                        ToastUtil.show("提交失败,请重试");
                    }

                    @Override
                    public void OnNetworkServerError() {
                        ToastUtil.show("提交失败,请重试");
                    }
                });
    }


    /**
     * Takes no parameters. On success it parses BankNameList and appends each entry's bankName in
     * server order. It appends rather than replaces, and it is called only from onCreate. Either
     * error callback shows a toast and leaves bankNames unchanged.
     */
    private void getBankName() {

        NetUtils.getInstance().request("https://gateway.example/imapp/banks", null, new NetUtils.Callback() {
            @Override
            public void onScucess(String response) {

                bankNameList = gson.fromJson(response, BankNameList.class);

                for (int i = 0; i < bankNameList.data.size(); i++) {
                    bankNames.add(bankNameList.data.get(i).bankName);
                }
            }

            @Override
            public void onError(int i, String response) {
                ToastUtil.show("获取银行列表失败");
            }

            @Override
            public void onNetError(int i, String response) {
                ToastUtil.show("获取银行列表失败");
            }
        });
    }


    /**
     * Reports the outcome only by toast: status 1 counts as sent, and anything else or a network
     * error counts as failed. The countdown the caller already started keeps running either way.
     */
    private void getCodeMsg(Map<String, String> prams) {
        NetUtils.getInstance().request("https://gateway.example/imapp/center/sendSms", prams, new NetUtils.Callback() {
            @Override
            public void onScucess(String response) {
                CodeMsg codeMsg = gson.fromJson(response, CodeMsg.class);
                if (codeMsg.getStatus() == 1) {
                    ToastUtil.show("验证码发送成功");
                } else {
                    ToastUtil.show("验证码发送失败");
                }
            }

            @Override
            public void onError(int i, String response) {
                ToastUtil.show("验证码发送失败");
            }

            @Override
            public void onNetError(int i, String response) {
                ToastUtil.show("验证码发送失败");
            }
        });
    }


    /**
     * Tag for the wheel's selection log in showBankSelect.
     */
    private static final String TAG = CommitBankInfoActivity.class.getSimpleName();


    /**
     * Dispatches the five bound clicks. For the SMS link, the phone number is read fresh. When it
     * is empty, neither the timer nor the request runs. Otherwise the request carries countryCode,
     * mobile and the fixed type "8".
     */
    @OnClick({R.id.btn_commit, R.id.count, R.id.edit_bank, R.id.layout_back, R.id.text_get_msg})
    public void onButterKnifeBtnClick(View v) {
        Log.e("card", "onButterKnifeBtnClick");

        switch (v.getId()) {

            case R.id.btn_commit:
                CheckData();
                break;
            case R.id.count:
                gotoSelectCountryCode();
                break;
            case R.id.edit_bank:
                showBankSelect();
                break;
            case R.id.layout_back:

                finish();

                break;
            case R.id.text_get_msg:
                Tel = editPhone.getText().toString();
                if (TextUtils.isEmpty(Tel)) {
                    ToastUtil.show("手机号不能为空");
                } else {

                    // CountDownTimer delivers its first onTick right after start, so the link is
                    // disabled before the request goes out, even if the request then fails.
                    time.start();
                    Map<String, String> prams = new HashMap<>();
                    prams.put("countryCode", countryCode);
                    prams.put("mobile", Tel);
                    prams.put("type", "8");
                    getCodeMsg(prams);
                }
                break;
        }
    }

    /**
     * Drives the resend link. Each tick disables it and shows the remaining whole seconds, and
     * onFinish restores the label and clickability. One instance, built in onCreate, is reused for
     * every start.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {//计时完毕时触发
            textGetMsg.setText("获取验证码");
            textGetMsg.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {//计时过程显示
            textGetMsg.setClickable(false);
            // Integer division truncates: 45300 ms left shows 45, and the first tick at about
            // 60000 ms shows 60.
            textGetMsg.setText(millisUntilFinished / 1000 + "秒后重发");
        }
    }

    private TimeCount time;


    /**
     * The bank request only fills bankNames asynchronously, so it can run before the layout
     * exists. ButterKnife.bind must follow setContentView, because the binding searches the
     * window's decor view for every id.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        bankNames = new ArrayList();
        gson = new Gson();
        getBankName();
        setContentView(R.layout.activity_commit_bank);
        ButterKnife.bind(this);
        time = new TimeCount(60000, 1000);//初始化CountDownTimer,60000为总时长,1000为计时的时间间隔
    }

    /**
     * Inflates a wheel over bankNames with index 0 preselected. OK dismisses the dialog and copies
     * the current item into editBank and BankName; cancel only dismisses. The selection listener
     * only logs. A new BottomDialog is built only when none is showing, so a tap while one is open
     * discards the freshly inflated view instead of stacking dialogs.
     */
    public void showBankSelect() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_select_date_time, null);
        final WheelView wheelView = (WheelView) view.findViewById(R.id.wv1);


        wheelView.setItems(bankNames, 0);
        wheelView.setOnItemSelectedListener(new WheelView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int selectedIndex, String item) {
                Log.d(TAG, "[Dialog]selectedIndex: " + selectedIndex + ", item: " + item);


            }
        });


        TextView tvOk = (TextView) view.findViewById(R.id.tv_ok);
        TextView tvCancel = (TextView) view.findViewById(R.id.tv_cancel);
        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                bottomDialog.dismiss();

                // Read when OK is pressed, so it is whatever item sits under the wheel at that
                // moment.
                String item = wheelView.getSelectedItem();

                editBank.setText(item);
                BankName = item;

            }
        });
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                bottomDialog.dismiss();
            }
        });

        //判断弹出对话框
        if (bottomDialog == null || !bottomDialog.isShowing()) {
            //弹出对话框
            bottomDialog = new BottomDialog(this, R.style.ActionSheetDialogStyle);
            bottomDialog.setContentView(view);
            bottomDialog.show();
        }
    }

    /**
     * Default code, replaced by the country picker. It is sent both in the SMS request and inside
     * bankInfo.
     */
    private String countryCode = "86";

    private void gotoSelectCountryCode() {
        Intent intent = new Intent(this, CountryActivity.class);
        startActivityForResult(intent, COUNTRY_CODE);
    }

    /**
     * When the result code equals COUNTRY_CODE, it reads the countryName and countryNumber extras
     * and shows them as "name  +number", e.g. "86" gives "...  +86". It then stores the number.
     * data is dereferenced in that branch, so the picker must return an Intent. Any other result
     * code leaves the country as it was.
     */
    @Override
    public void onActivityResult(int requestCode,
                                 int resultCode,
                                 Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) { // resultCode为回传的标记
            case COUNTRY_CODE:
                String countryName = data.getStringExtra("countryName");
                String countryNumber = data.getStringExtra("countryNumber");
                count.setText(countryName + "  +" + countryNumber);
                countryCode = countryNumber;
                break;
        }
    }


}
