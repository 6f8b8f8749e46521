package com.quadelin.android.common;

import androidx.fragment.app.Fragment;

import com.growingio.android.sdk.collection.AbstractGrowingIO;
import com.quadelin.android.utils.ShareprefrenceHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the share tabs: reports the share actions they start.
 */
public class CommonFragment extends Fragment {

    /**
     * Sends the "shareAction" event. action: 1 download images, 2 share images, 3 share the poster,
     * 4 share the mini program.
     */
    protected void postShareAction(int action) {
        try {
            JSONObject properties = new JSONObject();
            properties.put("user_id", ShareprefrenceHelper.getUserId());
            properties.put("action_var", action);
            AbstractGrowingIO.getInstance().track("shareAction", properties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
