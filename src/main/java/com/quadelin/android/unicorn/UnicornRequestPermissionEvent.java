/*
 * Handles permission-request events by first showing the user why a permission is needed, then
 * reporting their choice, and by explaining a refusal afterwards. onEvent checks that the target
 * activity is still alive. It turns the event's scene type and permission list into Chinese text
 * through getSceneTitleByType, getSceneContentByType and transToPermissionStr. It then shows a
 * non-cancelable custom dialog whose two buttons report back through the EventCallback.
 * onDenyEvent reuses transToPermissionStr for a plain dialog that can open the app's system
 * settings through startAppSettings, and all the texts draw on the label map filled in the
 * constructor.
 */
package com.quadelin.android.unicorn;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.quadelin.android.R;
import com.quadelin.android.aliyun.aliyunsls.AliyunLogHelper;
import com.quadelin.android.utils.LogUtil;
import com.qiyukf.unicorn.api.event.EventCallback;
import com.qiyukf.unicorn.api.event.UnicornEventBase;
import com.qiyukf.unicorn.api.event.entry.RequestPermissionEventEntry;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class UnicornRequestPermissionEvent implements UnicornEventBase<RequestPermissionEventEntry> {
    /**
     * Maps Android permission names to the Chinese label shown in dialogs; several permissions
     * share one label (both storage permissions, all three media permissions), so callers must
     * deduplicate labels, as transToPermissionStr does.
     */
    private Map<String, String> permissionLabels = new HashMap<>();


    private Context mApplicationContext;

    public UnicornRequestPermissionEvent(Context context) {
        mApplicationContext = context;
        permissionLabels.put("android.permission.RECORD_AUDIO", "麦克风");
        permissionLabels.put("android.permission.CAMERA", "相机");
        permissionLabels.put("android.permission.READ_EXTERNAL_STORAGE", "存储");
        permissionLabels.put("android.permission.WRITE_EXTERNAL_STORAGE", "存储");
        permissionLabels.put("android.permission.READ_MEDIA_AUDIO", "多媒体文件");
        permissionLabels.put("android.permission.READ_MEDIA_IMAGES", "多媒体文件");
        permissionLabels.put("android.permission.READ_MEDIA_VIDEO", "多媒体文件");
        permissionLabels.put("android.permission.POST_NOTIFICATIONS", "通知栏权限");
    }

    /**
     * 拿到权限并翻译成对应的中文字符串
     */
    private String transToPermissionStr(List<String> permissions) {
        if (permissions == null || permissions.size() == 0) {
            return "";
        }

        // A set collapses shared labels, so READ_ and WRITE_EXTERNAL_STORAGE yield a single 存储,
        // and permissions with no label are skipped; HashSet order is unspecified, so the joined
        // text may list labels in any order.
        HashSet<String> set = new HashSet<>();
        for (int i = 0; i < permissions.size(); i++) {
            if (!TextUtils.isEmpty(permissionLabels.get(permissions.get(i)))) {
                set.add(permissionLabels.get(permissions.get(i)));
            }
        }

        // Also empty when no permission has a label; callers then show the fallback word 相关
        // instead.
        if (set.isEmpty()) {
            return "";
        }

        StringBuilder builder = new StringBuilder();
        for (String str : set) {
            builder.append(str);
            builder.append("、");
        }
        // Each label is followed by one separator character, so removing the last character drops
        // only the trailing one: {存储, 相机} becomes 存储、相机 (or the reverse order).
        if (builder.length() > 0) {
            builder.deleteCharAt(builder.length() - 1);
        }
        return builder.toString();
    }

    // 被拒绝的弹窗回调
    public boolean onDenyEvent(Context context, RequestPermissionEventEntry entry) {
        // Builds a plain system dialog where the positive button opens this app's settings page
        // and the negative one only records the click; the method always returns true once the
        // dialog is shown.
        String permissionStr = transToPermissionStr(entry.getPermissionList());
        AlertDialog alertDialog =
            new AlertDialog.Builder(context)
                .setMessage("您没有：" + (TextUtils.isEmpty(permissionStr) ? "相关" : permissionStr) + "权限，" + "\n是否进行其他设置")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(DialogInterface dialog, int which) {
                        // VdsAgent.onClick forwards each click to the instrumentation library
                        // before the button's own action runs.
                        VdsAgent.onClick(this, dialog, which);
                        startAppSettings(context);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(DialogInterface dialog, int which) {
                        VdsAgent.onClick(this, dialog, which);
                    }
                }).create();
        alertDialog.show();
        VdsAgent.showDialog(alertDialog);

        return true;
    }

    public void startAppSettings(Context context) {
        // Opens the system application-details screen for the given context's package, addressed
        // as a package: URI, where permissions can be granted by hand.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:" + context.getPackageName()));
        context.startActivity(intent);
    }

    @Override
    public void onEvent(final RequestPermissionEventEntry entry, final Context context, final EventCallback<RequestPermissionEventEntry> callback) {
        // Returns silently, without calling the callback, when the target activity is finishing,
        // so no dialog is attached to a closing window; Activity is tested first because every
        // Activity is also a ContextWrapper, and the wrapper branch unwraps only one level.
        if(context instanceof Activity){
            Activity activity = (Activity) context;
            if(activity.isFinishing()){
                return;
            }
        }else if(context instanceof ContextWrapper){
            ContextWrapper contextWrapper=(ContextWrapper)context;
            if(contextWrapper.getBaseContext() instanceof Activity){
                Activity activity = (Activity)contextWrapper.getBaseContext();
                if(activity.isFinishing()){
                    return;
                }
            }
        }

        int scenesType = entry.getScenesType();
        // Scene type 10 only uploads a log line and returns: no dialog is shown and the callback
        // is never called.
        if(scenesType == 10){
            //Android 13 适配通知栏权限
            AliyunLogHelper.getLogInstance().asyncUploadLog(1, "适配Android13,没有通知栏权限,需要给通知栏权限");
            return;
        }

        String permissionStr = transToPermissionStr(entry.getPermissionList());
        // Scene types outside the listed cases give empty strings, so the title and body still
        // build but with gaps.
        String sceneContent = getSceneContentByType(scenesType);

        try {

            // The inflated layout supplies the title, text and both buttons; the builder's own
            // title and buttons are set to null or empty so only that view appears.
            AlertDialog.Builder builder = new AlertDialog.Builder(context,R.style.NoBorderAlertDialog);
            View dialogView =  LayoutInflater.from(context).inflate(R.layout.view_permission_desc,null);
            TextView alertTitle = dialogView.findViewById(R.id.alert_title);
            alertTitle.setText("\"ExampleShop\"想访问"+getSceneTitleByType(scenesType));
            TextView alertTextView = dialogView.findViewById(R.id.alert_text);
            Button cancelBtn = dialogView.findViewById(R.id.btn_cancel);
            Button acceptBtn = dialogView.findViewById(R.id.btn_ok);
            // Example: scene 7 with CAMERA produces a body asking for 相机 so that 拍照 keeps working.
            alertTextView.append("为保证您"+sceneContent+"功能的正常使用，需要使用您的："+(TextUtils.isEmpty(permissionStr)? "相关" : permissionStr) + "权限，"  + "\n" + "拒绝或取消不影响使用其他服务");
            builder.setTitle(null);
            builder.setPositiveButton("",null);
            builder.setNegativeButton("",null);
            builder.setView(dialogView);

            // Created before the listeners because both capture it; each button dismisses it and
            // makes exactly one callback call, accept with onProcessEventSuccess(entry) and cancel
            // with onInterceptEvent().
            final AlertDialog alertDialog = builder.create();

            acceptBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    if (alertDialog != null) {
                        alertDialog.dismiss();
                    }
                    callback.onProcessEventSuccess(entry);
                }
            });

            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    if(alertDialog != null){
                        alertDialog.dismiss();
                    }
                    callback.onInterceptEvent();
                }
            });

            // Not cancelable, so a back press or outside tap cannot close it without one of the
            // two callback calls.
            alertDialog.setCancelable(false);
            alertDialog.show();
            VdsAgent.showDialog(alertDialog);

            // Window size is set after show(), at 80% of the screen width, e.g. a 1080 px screen
            // gives an 864 px dialog.
            WindowManager.LayoutParams params = alertDialog.getWindow().getAttributes();
            params.copyFrom(alertDialog.getWindow().getAttributes());
            params.width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.8);
            alertDialog.getWindow().setAttributes(params);

        }catch (Exception ex){
            // Any failure while building or showing the dialog is only logged, and the callback is
            // then never called.
            LogUtil.d("dialog error:"+ex.getMessage());
            ex.printStackTrace();
        }

    }

    /**
     * Maps scene types 1 to 9 to the feature name used in the body text; any other type returns an
     * empty string.
     */
    private String getSceneContentByType(int type){
        String content = "";
        switch(type){
            case 1:
                content = "拍摄视频场景";
                break;
            case 2:
                content = "保存图片到本地";
                break;
            case 3:
                content = "保存视频到本地";
                break;
            case 4:
                content = "选择本地视频";
                break;
            case 5:
                content = "选择本地文件";
                break;
            case 6:
                content = "选择本地图片";
                break;
            case 7:
                content = "拍照";
                break;
            case 8:
                content = "录音";
                break;
            case 9:
                content = "视频客服";
                break;
        }
        return content;
    }

    /**
     * Groups scene types by the resource named in the title: camera for 1, 7 and 9, media files
     * for 2 to 6, microphone for 8; any other type gives an empty string.
     */
    private String getSceneTitleByType(int type){
        String title = "";
        switch(type){
            case 1: case 7: case 9:
                title = "摄像头";
                break;
            case 2: case 3: case 4: case 5: case 6:
                title = "多媒体文件";
                break;
            case 8:
                title = "麦克风";
                break;
        }
        return title;
    }
}
