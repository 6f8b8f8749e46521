/*
 * Builds the product share screen from the JSON string in the "extra" intent extra. It parses the
 * product, fills the image tab with up to eight thumbnails plus an optional QR code URL, and
 * passes ids and a token to three tab fragments shown in a ViewPager under a TabLayout. When
 * productId and userId are both positive, it sends two poster requests whose callbacks push poster
 * images and content into the poster and program tabs. Each tab selection commits the image tab's
 * labels and sends a GrowingIO event, and gioPointAction reports share actions; both tracking
 * methods return early while the parsed product is null.
 */
package com.quadelin.android.share;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.collection.AbstractGrowingIO;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.quadelin.android.R;
import com.quadelin.android.common.CommonFragmentActivity;
import com.quadelin.android.utils.LogUtil;
import com.quadelin.android.utils.NetUtils;
import com.quadelin.android.utils.ShareprefrenceHelper;
import com.quadelin.android.utils.SpUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareAndRecommendActivity extends CommonFragmentActivity {
    private TabLayout mytab;
    private ViewPager viewPager;
    //定义indicator的title文字
    private ArrayList<String> titles = new ArrayList<>();
    //定义填充到viewpager里面的fragment
    private ArrayList<Fragment> fragments = new ArrayList<>();
    private MyFragmentPagerAdapter pagerAdapter;
    /**
     * The three tab fragments exist as soon as the activity is constructed, so onCreate can set
     * their arguments and feed them data before the pager attaches them; titles and fragments are
     * parallel lists, so title i names fragment i.
     */
    private PicShareFragment picShareFragment = new PicShareFragment();
    private PostShareFragment postShareFragment = new PostShareFragment();
    private ProgramShareFragment programShareFragment = new ProgramShareFragment();

    private RelativeLayout back;
    /**
     * Filled by getData with optLong, so a missing key leaves 0; that stops the poster requests,
     * and it is also the value onPageSelected passes to the program tab.
     */
    private long mProductId;
    private long mUserId;
    /**
     * Holds the raw extra string as received; it becomes null rather than empty when the intent
     * has no "extra", because onCreate overwrites the initial value unconditionally.
     */
    private String mProductExtraData = "";
    /**
     * Parsed product; it stays null when the extra is empty or not valid JSON, and then
     * pageGioTrack and gioPointAction return without sending anything.
     */
    private JSONObject mProObject = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        setTitleName("分享推荐");

        String extradata = getIntent().getStringExtra("extra");
        mProductExtraData = extradata;
        // Everything that depends on the product runs only for a non-empty extra; a parse or
        // lookup failure is printed, and the pager is still set up below.
        if (!TextUtils.isEmpty(extradata)) {
            try {
                mProObject = new JSONObject(extradata);
                // One shared Bundle gives each fragment the raw JSON under "extradata"; getData
                // later replaces programShareFragment's arguments with a bundle holding only
                // productId and userId.
                Bundle pramas = new Bundle();
                pramas.putString("extradata", extradata);
                picShareFragment.setArguments(pramas);
                postShareFragment.setArguments(pramas);
                programShareFragment.setArguments(pramas);
                // A missing "thumbnails" gives no images; the ids and poster requests still follow.
                JSONArray thumbnails = mProObject.optJSONArray("thumbnails");
                if (thumbnails == null) {
                    thumbnails = new JSONArray();
                }
                ArrayList list = new ArrayList<>();
                // Caps the images at eight: 10 thumbnails add entries 0 to 7, while 3 thumbnails
                // add all three.
                if (thumbnails.length() <= 8) {
                    for (int i = 0; i < thumbnails.length(); i++) {
                        list.add(thumbnails.get(i));
                    }
                } else {
                    for (int i = 0; i < 8; i++) {
                        list.add(thumbnails.get(i));
                    }
                }
                // optString yields "" for a missing key, so the QR entry is appended only when a
                // URL is present, making at most nine entries.
                String jQRPath = mProObject.optString("qrCodeUrl");
                if (!TextUtils.isEmpty(jQRPath)) {
                    list.add(jQRPath);
                }
                if (picShareFragment != null) {
                    // The same list both fills the image grid and serves as the download paths, so
                    // the QR code is part of both.
                    picShareFragment.addImageItem(list);
                    picShareFragment.setDownImagesPath(list);
                }
                // Runs after the shared arguments were set, so the program tab keeps the ids-only
                // bundle that getData sets.
                getData(mProObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        mytab = (TabLayout) findViewById(R.id.mytab);
        viewPager = (ViewPager) findViewById(R.id.my_viewpager);

        //添加title
        titles.add(getString(R.string.share_title1));
        titles.add(getString(R.string.share_title2));
        titles.add(getString(R.string.share_title3));

        // Added in the same order as the titles, so position 0 is the image tab, 1 the poster tab
        // and 2 the program tab; onPageSelected and pageGioTrack rely on these positions.
        fragments.add(picShareFragment);
        fragments.add(postShareFragment);
        fragments.add(programShareFragment);

        //设置适配器
        pagerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager());
        // With three pages and the offscreen limit of 2 set next, every fragment stays attached
        // whichever tab is shown, so the poster callbacks can update tabs that are not on screen.
        viewPager.setAdapter(pagerAdapter);
        // viewPager加载fragment数
        viewPager.setOffscreenPageLimit(2);
        //设置viewpager和tab一起使用
        mytab.setupWithViewPager(viewPager);
        // Tab labels come from getPageTitle, that is, from the titles list.
        mytab.setTabsFromPagerAdapter(pagerAdapter);

        // Only page selection is handled; the scroll callbacks are left empty.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Every tab selection commits the image tab's current labels, whichever tab is
                // being left or entered.
                picShareFragment.CommitLables(getApplicationContext(), picShareFragment.getAllList());

                // Position 2 is the program tab; it receives the ids parsed by getData, which are
                // 0 when the extra was missing or lacked them.
                if (position >= 2) {
                    programShareFragment.setData(mProductId, mUserId);
                }

                // Positions 0 to 2 map to the nav_bar cases in pageGioTrack.
                pageGioTrack(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        back = (RelativeLayout) findViewById(R.id.layout_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                // Reports the click to GrowingIO before closing the screen.
                VdsAgent.onClick(this, v);
                finish();
            }
        });

        // The first tab is shown without a page-change callback, so its tracking event is sent
        // here.
        pageGioTrack(0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    //ViewPager适配器
    private class MyFragmentPagerAdapter extends FragmentPagerAdapter {

        MyFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the same fragment instances each time instead of creating new ones.
            return fragments.get(position);
        }

        @Override
        public int getCount() {

            // Uses the shorter of the two parallel lists, so getItem and getPageTitle stay within
            // both lists; with three of each, the count is 3.
            List result = fragments.size() <= titles.size() ? fragments : titles;

            return result.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);

        }

    }

    /**
     * Reads the ids and token from the product JSON and passes them to the image and program tabs.
     * It then requests both poster payloads for that product and user.
     */
    private void getData(JSONObject object) {
        if (object == null) {
            return;
        }
        mProductId = object.optLong("productId");
        mUserId = object.optLong("userId");
        // optLong gives 0 when shopProductId is absent, so the image tab then receives the string
        // "0".
        Long mShopProductId = object.optLong("shopProductId");
        String mToken = object.optString("token");
        // The token is saved even when absent; in that case an empty string is stored under
        // "token".
        SpUtils.putString(this, "token", mToken);
        if (picShareFragment != null) {
            picShareFragment.setShopProductId(String.valueOf(mShopProductId));
            picShareFragment.setToken(mToken);
        }
        if (programShareFragment != null) {
            Bundle bundle = new Bundle();
            bundle.putString("productId", mProductId + "");
            bundle.putString("userId", mUserId + "");
            programShareFragment.setArguments(bundle);
        }

        // Both ids must be positive before any request is made; with a missing productId the
        // method stops here, after the fragments have been set up.
        if (mProductId <= 0) {
            return;
        }
        if (mUserId <= 0) {
            return;
        }

        // Both requests send this same map, with productId and userId as decimal strings.
        Map<String, String> params = new HashMap<>();
        params.put("productId", mProductId + "");
        params.put("userId", mUserId + "");
        // First request: on status 1, a non-empty posterImage URL from the data object becomes the
        // poster tab's image; errors are only logged.
        NetUtils.getInstance().request("https://gateway.shop.example/app/product/poster", params, new NetUtils.Callback() {
            @Override
            public void onError(int status, String msg) {
                LogUtil.d("msg--" + status + "   " + msg);
            }

            @Override
            public void onScucess(String result) {
                try {
                    // Malformed response JSON is caught and printed, and the poster tab is left
                    // unchanged.
                    JSONObject jsonObject = new JSONObject(result);
                    int status = jsonObject.optInt("status");
                    if (1 == status) {
                        JSONObject object = jsonObject.optJSONObject("data");
                        if (!TextUtils.isEmpty(object.optString("posterImage"))) {
                            if (postShareFragment != null) {
                                postShareFragment.setImageUrl(object.optString("posterImage"));
                            }
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNetError(int status, String msg) {
                LogUtil.d("msg:--" + status + "   " + msg);
            }
        });
        // Second request: on status 1, the data object fills the poster tab's content and the
        // program tab's content and its momentsImageUrl image; error callbacks here do nothing.
        NetUtils.getInstance().request("https://gateway.shop.example/app/product/mini/poster", params, new NetUtils.Callback() {

            @Override
            public void onError(int status, String msg) {

            }

            @Override
            public void onScucess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int status = jsonObject.optInt("status");
                    if (1 == status) {
                        JSONObject object = jsonObject.optJSONObject("data");
                        if (postShareFragment != null) {
                            postShareFragment.updateContent(object);
                        }
                        if (programShareFragment != null) {
                            programShareFragment.setImageUrl(object.optString("momentsImageUrl"));
                            programShareFragment.updateContent(object);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNetError(int status, String msg) {

            }
        });
    }

    /**
     * Returns the raw extra string stored by onCreate, or whatever setmProductExtraData set
     * afterwards.
     */
    public String getmProductExtraData() {
        return mProductExtraData;
    }

    public void setmProductExtraData(String mProductExtraData) {
        this.mProductExtraData = mProductExtraData;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Sends one shareProductflowLocationClick event. Values 0 to 2 are the three tabs, and 3 to 6
     * are the image download, image share, poster share and program share buttons; any other value
     * sends the event with only the common properties.
     */
    public void pageGioTrack(int curTab) {
        if (mProObject == null) {
            return;
        }
        AbstractGrowingIO growingIO = AbstractGrowingIO.getInstance();
        try {
            JSONObject properties = new JSONObject();
            properties.put("user_id", ShareprefrenceHelper.getUserId());
            properties.put("device_id", ShareprefrenceHelper.getDevicedId());
            properties.put("page_id", "share");
            // getString throws when productId is missing, and the catch below then skips the whole
            // event; a numeric productId is converted to its string form.
            properties.put("flowName_var", mProObject.getString("productId"));
            properties.put("environment", "production");

            switch (curTab) {
                case 0:
                    properties.put("flowModule_var", "nav_bar");
                    properties.put("flowColumn_var", "share_circle");

                    break;
                case 1:
                    properties.put("flowModule_var", "nav_bar");
                    properties.put("flowColumn_var", "share_posters");
                    break;
                case 2:
                    properties.put("flowModule_var", "nav_bar");
                    properties.put("flowColumn_var", "share_small_program");

                    break;
                case 3:
                    properties.put("flowModule_var", "download_images");
                    properties.put("flowColumn_var", "share_circle");
                    properties.put("flowPosition_var", "1");

                    break;
                case 4:
                    properties.put("flowModule_var", "wechat_share_images");
                    properties.put("flowColumn_var", "share_circle");
                    properties.put("flowPosition_var", "1");

                    break;
                case 5:
                    properties.put("flowModule_var", "posters_share_btn");
                    properties.put("flowColumn_var", "share_posters");
                    properties.put("flowPosition_var", "1");

                    break;
                case 6:
                    properties.put("flowModule_var", "small_program_share_btn");
                    properties.put("flowColumn_var", "share_small_program");
                    properties.put("flowPosition_var", "1");

                    break;
                default:
                    break;
            }
            growingIO.track("shareProductflowLocationClick", properties);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Sends the event for a share action: 1 is an image download, 2 an image share, 3 a poster
     * share and 4 a program share, each with category and brand names; 5 is editing the image
     * list, and any other value sends nothing.
     */
    public void gioPointAction(int action) {
        if (mProObject == null) {
            return;
        }
        AbstractGrowingIO growingIO = AbstractGrowingIO.getInstance();
        try {
            JSONObject properties = new JSONObject();
            properties.put("user_id", ShareprefrenceHelper.getUserId());
            properties.put("device_id", ShareprefrenceHelper.getDevicedId());
            properties.put("page_id", "share");
            properties.put("environment", "production");

            switch (action) {
                case 1:
                    // A missing category or brand key throws, so in that case no event is sent for
                    // actions 1 to 4.
                    properties.put("category_1_name", mProObject.getString("category1"));
                    properties.put("category_2_name", mProObject.getString("category2"));
                    properties.put("category_3_name", mProObject.getString("category3"));
                    properties.put("brand_name", mProObject.getString("brand"));
                    properties.put("flowColumn_var", "share_circle");
                    properties.put("flowModule_var", "download_images");
                    properties.put("flowName_var", mProObject.getString("productId"));
                    growingIO.track("downloadPictureReferPage", properties);
                    break;
                case 2:
                    properties.put("category_1_name", mProObject.getString("category1"));
                    properties.put("category_2_name", mProObject.getString("category2"));
                    properties.put("category_3_name", mProObject.getString("category3"));
                    properties.put("brand_name", mProObject.getString("brand"));
                    properties.put("flowColumn_var", "share_circle");
                    properties.put("flowModule_var", "wechat_share_images");
                    properties.put("flowName_var", mProObject.getString("productId"));
                    properties.put("shareMethod_var", "share_circle");
                    growingIO.track("referShareClick", properties);
                    break;
                case 3:
                    properties.put("category_1_name", mProObject.getString("category1"));
                    properties.put("category_2_name", mProObject.getString("category2"));
                    properties.put("category_3_name", mProObject.getString("category3"));
                    properties.put("brand_name", mProObject.getString("brand"));
                    properties.put("flowColumn_var", "share_posters");
                    properties.put("flowModule_var", "posters_share_btn");
                    properties.put("flowName_var", mProObject.getString("productId"));
                    properties.put("shareMethod_var", "share_posters");
                    growingIO.track("referShareClick", properties);
                    break;
                case 4:
                    properties.put("category_1_name", mProObject.getString("category1"));
                    properties.put("category_2_name", mProObject.getString("category2"));
                    properties.put("category_3_name", mProObject.getString("category3"));
                    properties.put("brand_name", mProObject.getString("brand"));
                    properties.put("flowColumn_var", "share_small_program");
                    properties.put("flowModule_var", "small_program_share_btn");
                    properties.put("flowName_var", mProObject.getString("productId"));
                    properties.put("shareMethod_var", "share_small_program");
                    growingIO.track("referShareClick", properties);
                    break;
                case 5:
                    properties.put("flowColumn_var", "share_circle");
                    properties.put("flowModule_var", "edit_imagelist");
                    properties.put("flowName_var", mProObject.getString("productId"));
                    growingIO.track("shareProductflowLocationClick", properties);
                    break;
                default:
                    break;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
