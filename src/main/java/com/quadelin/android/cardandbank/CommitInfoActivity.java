/*
 * Shows the screen that follows a successful bank-info submission. Either back control finishes it
 * together with EmployActivity.instance.
 */
package com.quadelin.android.cardandbank;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quadelin.android.R;
import com.quadelin.android.common.CommonFragmentActivity;

public class CommitInfoActivity extends CommonFragmentActivity {
    @BindView(R.id.btn_back)
    Button btnBack;

    @BindView(R.id.text_head_name)
    TextView textHeadName;
    @BindView(R.id.layout_action_bar)
    RelativeLayout layoutActionBar;
    @BindView(R.id.image_succ)
    ImageView imageSucc;

    @BindView(R.id.text_info)
    TextView textInfo;
    @BindView(R.id.text_she)
    TextView textShe;
    @BindView(R.id.layout_your)
    RelativeLayout layoutYour;
    @BindView(R.id.layout_succ)
    RelativeLayout layoutSucc;
    @BindView(R.id.layout_back)
    RelativeLayout layoutBack;


    /**
     * Both ids take the same path. EmployActivity.instance must be non-null when either is tapped,
     * or the second call throws a NullPointerException.
     */
    @OnClick({R.id.btn_back, R.id.layout_back})
    public void onButterKnifeBtnClick(View v) {
        Log.e("CommitInfoActivity", "onButterKnifeBtnClick");
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                EmployActivity.instance.finish();

                break;
            case R.id.layout_back:
                finish();
                EmployActivity.instance.finish();
                break;
        }
    }

    /**
     * Binding follows setContentView because the bindings look up their ids in the window's decor
     * view.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_commit_info);
        ButterKnife.bind(this);

    }

}
