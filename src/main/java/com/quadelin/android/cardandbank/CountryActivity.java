/*
 * Shows a full-screen, letter-indexed list of countries and dialing codes and returns the one the
 * user taps to the caller. onCreate starts a GET for the country data, then binds the views and
 * creates the row list in initView. Only a response with status 1 goes on to getData, which builds
 * the rows and the adapter, and then to setListener, which wires the sidebar and row taps. Any
 * failure, and any other status, shows a toast and leaves the list empty. A tap puts the name and
 * code in the result intent and closes the screen.
 */
package com.quadelin.android.cardandbank;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.quadelin.android.R;
import com.quadelin.android.adapter.NewCountryCodeAdapter;
import com.quadelin.android.model.CountryCode;
import com.quadelin.android.request.CountryCodeInfo;
import com.quadelin.android.tools.CharacterParserUtil;
import com.quadelin.android.tools.CountryComparator;
import com.quadelin.android.tools.GetCountryNameSort;
import com.quadelin.android.tools.SideBar;
import com.quadelin.android.utils.ToastUtil;
import com.quadelin.android.web.NetworkUtil;
import com.quadelin.android.web.OnNetworkResponse;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class CountryActivity extends Activity {

    private CharacterParserUtil characterParserUtil;
    //根据拼音来排列ListView里面的数据类
    private CountryComparator pinyinComparator;

    /**
     * Letter display view, handed to the sidebar through setTextView in initView.
     */
    private TextView dialog;

    //ListView
    private ListView country_lv_list;

    private SideBar sideBar;

    private RelativeLayout layout_back;

    private GetCountryNameSort countryChangeUtil;

    /**
     * Parsed response of the successful request; getData reads both its recommended list and its
     * full country list.
     */
    private CountryCode countryCode;

    String logTag = "CountryActivity";

    /**
     * Rows in display order, created empty in initView and filled by getData; the item-click
     * handler reads a row by its list position.
     */
    private List<CountryCodeInfo> NEW_CONUTRY_LIST;

    private NewCountryCodeAdapter newCountryCodeAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this call and the fullscreen
        // flag come first.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.new_country);


        // This only starts the request; its success path uses the list, views and sidebar that
        // initView sets up on the next line, so getData and setListener depend on initView having
        // run.
        getCountryCode();
        initView();
        Log.d("ShopApp", "CountryActivity");
    }


    private void getCountryCode() {
        NetworkUtil.Companion.getInstance().doHttpGet("https://gateway.example/imapp/new/sms/country/code/info", "imapp/new/sms/country/code/info", null, null, new OnNetworkResponse() {
                    @Override
                    public void OnNetworkSuccess(@NotNull String response) {
                        Gson gson = new Gson();
                        countryCode = gson.fromJson(response, CountryCode.class);


                        // Status 1 is the only value treated as success; a body that parses but
                        // carries any other status takes the same toast path as a network failure.
                        if (countryCode.getStatus() == 1) {

                            getData();
                            setListener();
                        } else {
                            ToastUtil.show("获取国家地区数据失败");
                        }
                    }

                    @Override
                    public void OnNetworkFail(@NotNull String response) {
                        ToastUtil.show("获取国家地区数据失败");
                    }

                    @Override
                    public void OnNetworkServerError() {
                        ToastUtil.show("获取国家地区数据失败");
                    }
                }

        );
    }

    private void getData() {
        // Recommended countries go first, all under the fixed section label 热门 and with the last
        // flag true, so they head the list; with 3 recommended and 200 others, rows 0 to 2 are the
        // recommended ones and rows 3 to 202 are the full list.
        int recommendCountryCount = countryCode.getData().getRecommendCountry().size();
        for (int i = 0; i < recommendCountryCount; i++) {

            CountryCodeInfo countryCodeInfo = new CountryCodeInfo(
                    countryCode.getData().getRecommendCountry().get(i).getCountryId(), countryCode.getData().getRecommendCountry().get(i).getName(), "热门", countryCode.getData().getRecommendCountry().get(i).getCountryCode(),
                    countryCode.getData().getRecommendCountry().get(i).getMobileRegularExpress(), true);
            NEW_CONUTRY_LIST.add(countryCodeInfo);
        }
        int allCountryCount = countryCode.getData().getAllCountry().size();
        for (int i = 0; i < allCountryCount; i++) {
            // The full list follows, each row keeping its own initial as section label and the
            // flag false; a country returned in both lists therefore appears twice.
            CountryCodeInfo countryCodeInfo = new CountryCodeInfo(
                    countryCode.getData().getAllCountry().get(i).getCountryId(), countryCode.getData().getAllCountry().get(i).getName(), countryCode.getData().getAllCountry().get(i).getInitial(), countryCode.getData().getAllCountry().get(i).getCountryCode(),
                    countryCode.getData().getAllCountry().get(i).getMobileRegularExpress(), false);
            NEW_CONUTRY_LIST.add(countryCodeInfo);
        }
        /**
         * 实例化newCountryCodeAdapter
         */
        newCountryCodeAdapter = new NewCountryCodeAdapter(CountryActivity.this, NEW_CONUTRY_LIST);
        /**
         * 给Listview设置Adapter
         */
        country_lv_list.setAdapter(newCountryCodeAdapter);
    }

    /**
     * Binds the back button, list, letter display and sidebar, and creates the empty row list that
     * getData later fills.
     */
    private void initView() {
        layout_back = findViewById(R.id.layout_back);
        country_lv_list = findViewById(R.id.country_lv_list);
        layout_back.setOnClickListener(new View.OnClickListener() {


            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                finish();
            }

        });

        dialog = findViewById(R.id.country_dialog);
        sideBar = findViewById(R.id.country_sidebar);
        sideBar.setTextView(dialog);

        //实例化
        pinyinComparator = new CountryComparator();
        countryChangeUtil = new GetCountryNameSort();
        characterParserUtil = new CharacterParserUtil();

        NEW_CONUTRY_LIST = new ArrayList<>();

    }

    private void setListener() {
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                //该字母首次出现的位置
                int position = newCountryCodeAdapter.getPositionForSection(s.charAt(0));
                // Only the first character of the touched label is looked up; -1 means no row
                // starts that section, and then neither the list position nor the sidebar
                // highlight changes.
                if (position != -1) {
                    country_lv_list.setSelection(position);
                    sideBar.setSelectBg(true, s);
                }
            }

        });

        country_lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VdsAgent.onItemClick(this, parent, view, position, id);
                // The clicked position indexes NEW_CONUTRY_LIST directly, the same list handed to
                // the adapter, so a recommended country tapped at the top returns the same name
                // and code as its entry further down.
                String countryName = NEW_CONUTRY_LIST.get(position).getName();
                String countryNumber = NEW_CONUTRY_LIST.get(position).getCountryCode();
                Intent intent = new Intent();

                intent.putExtra("countryName", countryName);
                intent.putExtra("countryNumber", countryNumber);
                // CommitBankInfoActivity.COUNTRY_CODE is passed as the result code, so the caller
                // matches on that value rather than RESULT_OK and reads the countryName and
                // countryNumber extras.
                CountryActivity.this.setResult(CommitBankInfoActivity.COUNTRY_CODE, intent);
                Log.e(logTag, "countryName: + " + countryName +
                        "countryNumber: " + countryNumber);
                CountryActivity.this.finish();

            }
        });
    }


}
