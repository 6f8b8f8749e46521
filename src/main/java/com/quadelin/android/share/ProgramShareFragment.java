/*
 * Shares a WeChat mini program card described by a JSON object held in mExtraData. The object
 * comes either from setData, which posts productId and userId to a poster endpoint and keeps the
 * response's data object when status is 1, or from updateContent. setData also shows the
 * response's momentsImageUrl through setImageUrl, which loads it into the view only once
 * onCreateView has created it. On tap, shareWxMini checks the required fields and picks a
 * thumbnail: the app icon when there is no image URL, otherwise a file in the cache directory,
 * downloaded first if it is missing. Taps also report tracking to the hosting
 * ShareAndRecommendActivity.
 */
package com.quadelin.android.share;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.quadelin.android.MyApplication;
import com.quadelin.android.R;
import com.quadelin.android.utils.LogUtil;
import com.quadelin.android.utils.NetUtils;
import com.quadelin.android.utils.WXShareHelper;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ProgramShareFragment extends CommonShareFragment implements View.OnClickListener {


    /**
     * Inflated once and reused, so later onCreateView calls return the same view with its listener
     * already set.
     */
    View rootView;
    private ImageView mImageView;
    /**
     * Null until setData's request succeeds or updateContent runs; while null, taps do nothing.
     */
    private JSONObject mExtraData;


    public ProgramShareFragment() {
        // Required empty public constructor
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        // Without data nothing is shared and no tracking is recorded.
        if (mExtraData != null) {
            shareWxMini(mExtraData);
            ((ShareAndRecommendActivity) getActivity()).gioPointAction(4);
            ((ShareAndRecommendActivity) getActivity()).pageGioTrack(6);
            // Receives the same code 4 passed to the activity's tracking call above.
            postShareAction(4);
        }

    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_program_share, null);
            mImageView = rootView.findViewById(R.id.img);
            shareButton = rootView.findViewById(R.id.share_post);
            shareButton.setOnClickListener(this);
        }
        return rootView;
    }


    public void setData(long productId, long userId) {
        // A request is sent only while no data is held, so once a response or updateContent has
        // filled mExtraData, later calls do nothing.
        if (mExtraData == null) {
            Map<String, String> mapParams = new HashMap<>();
            // The ids are sent as decimal strings, e.g. 42 becomes "42".
            mapParams.put("productId", productId + "");
            mapParams.put("userId", userId + "");

            Map<String, String> mapHeads = new HashMap<>();
            mapHeads.put("Content-Type", "application/json");
            mapHeads.put("Accept", "application/json");
            NetUtils.getInstance().request("http://api.example/imapp/product/mini/poster", mapParams, new NetUtils.Callback() {
                @Override
                public void onScucess(String message) {
                    try {
                        JSONObject result = new JSONObject(message);
                        // getInt throws when status is missing or not numeric, which ends in the
                        // catch below; any status other than 1 leaves mExtraData unchanged.
                        if (result.getInt("status") == 1) {
                            JSONObject data = result.optJSONObject("data");
                            mExtraData = data;
                            // Shows as preview the same momentsImageUrl that shareWxMini later
                            // uses for the thumbnail.
                            setImageUrl(data.optString("momentsImageUrl"));
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.d("ShopApp", "json error");
                    }
                }

                // Errors are ignored, so mExtraData stays null and taps do nothing until data
                // arrives another way.
                @Override
                public void onError(int responseCode, String responseMsg) {
                }

                @Override
                public void onNetError(int responseCode, String responseMsg) {
                }
            });


        }
    }

    public void setImageUrl(String url) {
        // Posting to the global handler lets the network callback in setData call this; the view
        // is filled only if onCreateView has already run.
        MyApplication.getGlobalHandler().post(() -> {
            imageUrl = url;
            // Before the view exists, CommonShareFragment.onViewCreated shows imageUrl.
            if (mImageView != null) {
                Glide.with(MyApplication.getAppContext())
                        .load(imageUrl)
                        .into(mImageView);
            }
        });

    }


    /**
     * Reads the card fields from extra and sends them through WXShareHelper, either at once or
     * after the thumbnail file has been downloaded.
     */
    public void shareWxMini(JSONObject extra) {
        if (extra == null) return;
        LogUtil.d("mini", "extra:" + extra.toString());

        String momentsImageUrl = extra.optString("momentsImageUrl");
        // Accepts either key spelling; "miniProgramType" wins when both are present, and optInt
        // gives 0 when neither is.
        int miniprogramType = extra.has("miniProgramType") ? extra.optInt("miniProgramType") : extra.optInt("miniprogramType");
        String webPageUrl = extra.optString("webPageUrl");
        // A missing webPageUrl, path, userName or title ends the share without any message.
        if (TextUtils.isEmpty(webPageUrl)) return;
        String path = extra.optString("path");
        if (TextUtils.isEmpty(path)) return;
        // Only the value 1 enables share tickets; any other value or a missing key disables them.
        boolean withShareTicket = extra.optInt("withShareTicket") == 1;
        String userName = extra.optString("userName");
        if (TextUtils.isEmpty(userName)) return;
        String title = extra.optString("title");
        if (TextUtils.isEmpty(title)) return;
        if (TextUtils.isEmpty(momentsImageUrl)) {
            // Without an image URL the bundled icon is used as the thumbnail.
            Bitmap bitmap = BitmapFactory.decodeResource(MyApplication.getAppContext().getResources(), R.drawable.icon);
            WXShareHelper.shareMiniProgram(miniprogramType, webPageUrl, path, withShareTicket, userName, title, bitmap);
        } else {
            // The cache file name is everything after the last slash, e.g. "a/b/c.png" gives
            // "c.png"; with no slash lastIndexOf returns -1 and the whole string is used.
            String fileName = momentsImageUrl.substring(momentsImageUrl.lastIndexOf("/") + 1);
            // The thumbnail cache sits under the app cache directory in files/ followed by a
            // folder name from resources.
            File fileDir = new File(MyApplication.getAppContext().getCacheDir(), "files/" + MyApplication.getAppContext().getString(R.string.file_path));
            File file = new File(fileDir, fileName);
            // A file already present is reused, so repeated shares of the same image skip the
            // download.
            if (file.exists()) {
                Bitmap cachedImage = BitmapFactory.decodeFile(file.getAbsolutePath());
                WXShareHelper.shareMiniProgram(miniprogramType, webPageUrl, path, withShareTicket, userName, title, cachedImage);
            } else {

                // The share happens only in onScucess once the file is written to that path; on
                // either error nothing is shared.
                NetUtils.getInstance().downLoad(momentsImageUrl, file.getAbsolutePath(), null, new NetUtils.Callback() {
                    @Override
                    public void onScucess(String message) {
                        Bitmap cachedImage = BitmapFactory.decodeFile(file.getAbsolutePath());
                        WXShareHelper.shareMiniProgram(miniprogramType, webPageUrl, path, withShareTicket, userName, title, cachedImage);
                    }

                    @Override
                    public void onError(int responseCode, String responseMsg) {

                    }

                    @Override
                    public void onNetError(int responseCode, String responseMsg) {

                    }
                }, null);
            }
        }
    }


    @Override
    public void updateContent(JSONObject extra) {
        super.updateContent(extra);
        // Replaces any data from setData, so the next tap shares this object.
        mExtraData = extra;
    }
}
