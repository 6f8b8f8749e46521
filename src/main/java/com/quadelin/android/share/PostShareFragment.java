/*
 * Shows a poster image and, when its share button is tapped, opens a PostShareDialogFragment whose
 * two choices call back into sharePoster with a WeChat scene. Sharing and the inherited save
 * action both go through ImageDownLoadUtil, which downloads imageUrl (held by CommonShareFragment)
 * into the application's image directory on the application thread pool and reports through a
 * callback. setImageUrl stores the URL on the global handler and loads it into the view only once
 * onCreateView has created it. Taps also report tracking points to the hosting
 * ShareAndRecommendActivity, so that activity must be the host.
 */
package com.quadelin.android.share;

import android.os.Bundle;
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
import com.quadelin.android.utils.ImageDownLoadUtil;
import com.quadelin.android.utils.ToastUtil;
import com.quadelin.android.utils.WXShareHelper;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import java.util.ArrayList;

import org.json.JSONArray;

public class PostShareFragment extends CommonShareFragment implements View.OnClickListener, PostShareDialogFragment.OnPostShareChooseListener {


    /**
     * Kept across calls so onCreateView inflates once; postImageView is looked up in the same
     * step.
     */
    View rootView;
    ImageView postImageView;
    /**
     * The choice dialog, reused from the fragment manager by tag when one is already attached.
     */
    private PostShareDialogFragment mShareFragment;

    public PostShareFragment() {
        // Required empty public constructor
    }


    @Override
    public void onChooseFriend() {
        // The "friend" choice maps to the WeChat moments (timeline) scene.
        sharePoster(SendMessageToWX.Req.WXSceneTimeline);
    }

    @Override
    public void onChooseWX() {
        // The "WX" choice sends to a single chat session.
        sharePoster(SendMessageToWX.Req.WXSceneSession);
    }

    /**
     * Saves the poster into the gallery folder, then sends that file to WeChat (scene 0 chat, 1
     * moments).
     */
    private void sharePoster(final int scene) {
        // The downloader takes a list, but only the poster URL goes in, so the callback's first
        // path is the saved poster file.
        ArrayList<String> localUrlList = new ArrayList<>();
        localUrlList.add(imageUrl);
        ImageDownLoadUtil.doDownloadImage(getActivity(), MyApplication.getApplication().mThreadPool,
                localUrlList, MyApplication.getApplication().getImageDir(), new ImageDownLoadUtil.OnImageLoaded() {

                    @Override
                    public void onDownloadComplete(ArrayList<String> paths) {
                        // paths.get(0) corresponds to the single imageUrl passed in above.
                        WXShareHelper.shareImage2WX(scene, paths.get(0));
                    }

                    @Override
                    public void onDownloadFailure() {
                        ToastUtil.show(MyApplication.getAppContext().getString(R.string.image_has_download));
                    }
                });
    }

    private void showChooseFragment() {
        try {
            // Looking up by tag first reuses a dialog already attached, so a second copy is not
            // added under the same tag.
            mShareFragment = (PostShareDialogFragment) getActivity().getSupportFragmentManager().findFragmentByTag("mPostShareDialog");
            if (mShareFragment == null) {
                mShareFragment = new PostShareDialogFragment();
                // The listener is set only on a newly created dialog; one found by tag keeps the
                // listener it already has.
                mShareFragment.setOnShareChooseListener(this);
            }
            mShareFragment.show(getActivity().getSupportFragmentManager(), "mPostShareDialog");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        int id = v.getId();
        // Only the share_post button leads to sharing; other ids are ignored.
        if (id != R.id.share_post) {
            return;
        }
        showChooseFragment();
        ((ShareAndRecommendActivity) getActivity()).gioPointAction(3);
        ((ShareAndRecommendActivity) getActivity()).pageGioTrack(5);
        // postShareAction is inherited from CommonShareFragment and receives the same code 3
        // passed to the activity's tracking call.
        postShareAction(3);
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Because rootView outlives the view, later calls return the first inflated layout and the
        // click listener is attached only once.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_post_share, null);
            postImageView = rootView.findViewById(R.id.img);
            shareButton = rootView.findViewById(R.id.share_post);
            shareButton.setOnClickListener(this);
        }
        return rootView;
    }

    @Override
    public void onDownloadImg() {
        JSONArray array = new JSONArray();
        array.put(imageUrl);
        ArrayList<String> localUrlList = new ArrayList<>();
        localUrlList.add(imageUrl);
        // The same image directory as sharePoster, so saved and shared posters land in the same
        // folder.
        String imageDir = MyApplication.getApplication().getImageDir();
        // 下载图片
        ImageDownLoadUtil.doDownloadImage(getActivity(), MyApplication.getApplication().mThreadPool,
                localUrlList, imageDir, new ImageDownLoadUtil.OnImageLoaded() {

                    @Override
                    public void onDownloadComplete(ArrayList<String> urls) {
                        // The callback may arrive after the fragment has detached; checking
                        // getActivity() avoids reading resources from a null activity.
                        if (getActivity() != null) {
                            ToastUtil.show(getActivity().getResources().getString(R.string.image_download_complete_msg));
                        }

                    }

                    @Override
                    public void onDownloadFailure() {
                        if (getActivity() != null) {
                            ToastUtil.show(getActivity().getResources().getString(R.string.image_has_download));
                        }
                    }
                });
    }


    public void setImageUrl(String url) {
        // Posting to the global handler lets callers on background threads set the URL; the field
        // update and Glide load run later on the handler's thread.
        MyApplication.getGlobalHandler().post(() -> {
            imageUrl = url;
            // Before the view exists, CommonShareFragment.onViewCreated shows imageUrl.
            if (postImageView != null) {
                // Glide is bound to the application context, so the load is not tied to this
                // fragment's lifecycle.
                Glide.with(MyApplication.getAppContext())
                        .load(imageUrl)
                        .into(postImageView);
            }
        });
    }

}
