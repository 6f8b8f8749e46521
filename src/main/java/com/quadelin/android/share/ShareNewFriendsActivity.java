/*
 * Shows an invite-friends share sheet. The JSON in the "getAppShareToFriend" extra supplies a URL,
 * title and subtitle, and the two buttons share that web page through WXShareHelper, either to a
 * chat or to the timeline scene; cancel closes the screen.
 */
package com.quadelin.android.share;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quadelin.android.R;
import com.quadelin.android.common.CommonFragmentActivity;
import com.quadelin.android.utils.WXShareHelper;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.json.JSONObject;

public class ShareNewFriendsActivity extends CommonFragmentActivity {
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.view_share_wx)
    LinearLayout viewShareWx;
    @BindView(R.id.view_share_circle)
    LinearLayout viewShareCircle;
    @BindView(R.id.view_share)
    LinearLayout viewShare;
    @BindView(R.id.cancel)
    TextView cancel;
    @BindView(R.id.dailog)
    RelativeLayout dailog;

    /**
     * Filled from the extra by getData; these stay null if the extra is missing or not valid JSON,
     * and optString turns an absent key into an empty string.
     */
    String shareTitle;
    String shareSubTitle;
    String shareIcon;
    String shareType;
    String shareUrl;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_invite_friend);
        // Binding must follow setContentView, because the views are looked up in the window's
        // decor view.
        ButterKnife.bind(this);
        String data = getIntent().getStringExtra("getAppShareToFriend");
        if (!TextUtils.isEmpty(data)) {
            try {
                JSONObject object = new JSONObject(data);
                getData(object);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @OnClick({R.id.view_share_wx, R.id.view_share_circle, R.id.cancel})
    public void onButterKnifeBtnClick(View view) {
        switch (view.getId()) {
            case R.id.view_share_wx:
                // Both buttons make the same web share and differ only in the scene argument; no
                // thumbnail is passed.
                WXShareHelper.shareWeb("", shareUrl, shareTitle, shareSubTitle, null, SendMessageToWX.Req.WXSceneSession);
                break;
            case R.id.view_share_circle:
                //朋友圈
                WXShareHelper.shareWeb("", shareUrl, shareTitle, shareSubTitle, null, SendMessageToWX.Req.WXSceneTimeline);
                break;
            case R.id.cancel:
                finish();
                break;
        }
    }

    private void getData(JSONObject object) {
        if (object == null) {
            return;
        }

        shareType = object.optString("type");
        shareUrl = object.optString("url");
        shareTitle = object.optString("title");
        shareSubTitle = object.optString("subTitle");
        shareIcon = object.optString("icon");
        Log.d("icon = ", shareIcon);
    }
}
