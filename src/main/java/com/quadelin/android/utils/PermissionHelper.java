/*
 * Handles runtime-permission requests, one permission at a time, and reports each outcome through
 * a ReqPermissionCallback. checkPermission answers true at once when the permission is already
 * held. Otherwise it shows a rationale dialog if the system asks for one, then records the request
 * in a shared static list and calls requestPermissions. The activity must forward
 * onRequestPermissionsResult and onActivityResult here. These look up the pending entry, deliver
 * the result and remove the entry, possibly after a dialog that offers the app settings screen.
 * Separate dialogs explain a failed permission or describe a permission before it is asked for.
 */
package com.quadelin.android.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.quadelin.android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 权限帮助类，用于处理Activity中的权限请求
 */
public class PermissionHelper {

    /**
     * Pending requests are matched by activity and requestCode; a destroyed activity's entry goes
     * to the instance of the same class that replaced it (e.g. after a rotation). Each entry holds
     * its Activity until it is removed.
     */
    private final static List<PermissionReq> permissionReqList = new ArrayList<>();
    /**
     * The granted answer is posted to the decor view, so the callback runs on a later pass of the
     * main loop rather than inside this call.
     */
    public static void checkPermission(final Activity activity, String permission, int requestCode, CharSequence rationaleMessage, CharSequence rejectedMessage, final ReqPermissionCallback callback) {
        boolean has = hasPermission(activity, permission);
        if (has) {
            LogUtil.d("not has2222!!");
            //情况1:已经有权限了
            activity.getWindow().getDecorView().post(new Runnable() {
                @Override
                public void run() {
                    callback.onResult(true);
                }
            });
        } else {
            LogUtil.d("not has!!");
            // True when the user has refused before without choosing never ask again. It is false
            // both on the first request and after a permanent refusal, so both of those cases go
            // straight to the system request.
            boolean reqReason = ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
            // The request joins the pending list only in reqPermission, so while the rationale
            // dialog is showing nothing is pending yet.
            PermissionReq req = new PermissionReq(activity, permission, requestCode, rationaleMessage, rejectedMessage, callback);
            if (reqReason) {
                //情况2:需要申请权限诶
                //需要给用户一些权限申请的说明
                showReqReason(req);
                return;
            } else {
                //情况3:不需要给用户说明为什么需要该权限,直接申请权限就好了
                reqPermission(req);
            }
        }
    }

    /**
     * 判断是否拥有某个权限
     * @param activity
     * @param permission
     * @return
     */
    public static boolean hasPermission(Activity activity, String permission) {
        int has = ContextCompat.checkSelfPermission(activity, permission);
        return has == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 处理onActivityResult方法
     *
     * @param activity
     * @param requestCode
     */
    public static void onActivityResult(Activity activity, int requestCode) {
        // Called on return from the settings screen that openAppDetailSetting starts with the same
        // requestCode. The result comes from the current permission state, not from the returned
        // intent.
        PermissionReq req = null;
        for (PermissionReq r : permissionReqList) {
            if (r.isFor(activity) && r.requestCode == requestCode) {
                req = r;
                // The entry now points to the live activity, replacing a destroyed one, so later
                // dialogs and calls use a valid window.
                req.activity = activity;
                break;
            }
        }
        if (req != null) {
            if (hasPermission(req.activity, req.permission)) {
                req.callback.onResult(true);
            } else {
                req.callback.onResult(false);
            }
            //移除
            permissionReqList.remove(req);
        }
    }

    /**
     * 处理onRequestPermissionsResult方法
     */
    public static void onRequestPermissionResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        PermissionReq req = null;
        for (PermissionReq r : permissionReqList) {
            // Each request asks for one permission, so only the first permission and the first
            // result are read. An interrupted request comes back with empty arrays and counts as
            // refused.
            if (r.isFor(activity) && r.requestCode == requestCode && (permissions.length == 0 || r.permission.equals(permissions[0]))) {
                req = r;
                req.activity = activity;
                break;
            }
        }
        if (req != null) {
            // An empty grantResults array fails this test and is handled as a refusal.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                req.callback.onResult(true);
                permissionReqList.remove(req);
            } else {
                // With no rejectedMessage, the refusal is reported and the entry removed at once.
                // Otherwise the entry stays pending until the dialog's OK button is pressed, or
                // until the user returns from settings through onActivityResult.
                if (TextUtils.isEmpty(req.rejectedMessage)) {
                    req.callback.onResult(false);
                    permissionReqList.remove(req);
                } else {
                    showRejectedMsg(req);
                }
            }
        }
    }

    /**
     * Opens this app's details page in system settings without waiting for a result. No pending
     * entry is involved.
     */
    public static void startAppSettings(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:" + activity.getPackageName()));
        activity.startActivity(intent);
    }

    /**
     * 打开应用设置界面
     */
    private static void openAppDetailSetting(PermissionReq req) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", req.activity.getPackageName(), null));
        // Started for a result with the request's code, so that onActivityResult can match the
        // pending entry and check the permission again.
        req.activity.startActivityForResult(intent, req.requestCode);
    }

    /**
     * 申请权限
     *
     * @param req
     */
    private static void reqPermission(PermissionReq req) {
        // Added before the request is made, because the result handler looks the entry up in this
        // list.
        permissionReqList.add(req);
        ActivityCompat.requestPermissions(req.activity, new String[]{req.permission}, req.requestCode);
    }

    /**
     * 弹框提示,为什么需要申请该权限
     *
     * @param req
     */
    private static void showReqReason(final PermissionReq req) {
        // The dialog is not cancelable, so OK is the only way out, and OK always goes on to the
        // system request.
        new android.app.AlertDialog.Builder(req.activity)
                .setCancelable(false)
                .setMessage(req.rationaleMessage)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        //正向按钮一般关闭dialog,然后申请权限
                        reqPermission(req);
                    }
                }).show();
    }

    /**
     * 弹框提示，由于该权限被拒绝了，你必须手动去设置界面开发中开开启权限
     *
     * @param req
     */
    private static void showRejectedMsg(final PermissionReq req) {
        // OK reports the refusal and drops the entry. Settings keeps the entry pending so that
        // onActivityResult can settle it on return.
        new android.app.AlertDialog.Builder(req.activity)
                .setCancelable(false)
                .setMessage(req.rejectedMessage)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        req.callback.onResult(false);
                        permissionReqList.remove(req);
                    }
                })
                .setNegativeButton("设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        //跳去设置界面
                        openAppDetailSetting(req);
                    }
                }).show();
    }

    /**
     * Both buttons close the dialog, and only the confirm button then opens the app settings page.
     * No callback or pending entry is touched.
     */
    public static void showExceptionDialog(Activity activity) {

            new android.app.AlertDialog.Builder(activity).setCancelable(false)
                    .setTitle("权限获取失败")
                    .setMessage("该相册需要赋予访问存储和拍照的权限，请到“设置”>“应用”>“权限”中配置权限。")
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.cancel();
                        }
                    }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.cancel();
                    startAppSettings(activity);
                }
            })
            .show();
    }

    /**
     * Shows the custom permission layout with the given title and message at 80% of the screen
     * width, e.g. 864 px on a screen 1080 px wide. Each button dismisses the dialog and calls the
     * matching callback method. The method requests no permission itself.
     */
    public static void showAndRequestPermissionDialog(Activity activity, String title, String message,
                                                      final OnPermissionDialogCallback callback) {
        LogUtil.d("showAndRequestPermissionDialog::"+activity.getClass().getSimpleName());
        final AlertDialog alertDialog;
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View layout = activity.getLayoutInflater().inflate(R.layout.view_permission_desc, null);
        TextView tvTitle = (TextView) layout.findViewById(R.id.alert_title);
        tvTitle.setText(title);
        TextView tvMessage = (TextView) layout.findViewById(R.id.alert_text);
        Button btnCancel = (Button) layout.findViewById(R.id.btn_cancel);
        Button btnOK = (Button) layout.findViewById(R.id.btn_ok);
        // append keeps any text the layout already puts in the message view.
        tvMessage.append(message);
        builder.setView(layout);
        alertDialog = builder.create();

        if (alertDialog != null) {
            // The window's current attributes are copied first so that only the width changes.
            params.copyFrom(alertDialog.getWindow().getAttributes());
            DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
            params.width = (int) (metrics.widthPixels * 0.8);
            alertDialog.getWindow().setAttributes(params);
        }

        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != alertDialog) {
                    alertDialog.dismiss();
                }
                callback.OnConfirmClick();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != alertDialog) {
                    alertDialog.dismiss();
                }
                callback.OnCancelClick();
            }
        });
        // Not cancelable, so the dialog closes only through its two buttons and one callback
        // method always runs.
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    public interface OnPermissionDialogCallback {
        void OnCancelClick();
        void OnConfirmClick();
    }

    public interface ReqPermissionCallback {
        void onResult(boolean hasPermission);
    }

    /**
     * 申请权限模型
     */
    private static class PermissionReq {
        /**
         * Not final: the result handlers replace it with the activity that delivered the result.
         */
        Activity activity;
        final String permission;
        final int requestCode;
        final CharSequence rationaleMessage;
        final CharSequence rejectedMessage;
        final ReqPermissionCallback callback;

        PermissionReq(Activity activity, String permission, int requestCode, CharSequence rationaleMessage, CharSequence rejectedMessage, ReqPermissionCallback callback) {
            this.activity = activity;
            this.permission = permission;
            this.requestCode = requestCode;
            this.rationaleMessage = rationaleMessage;
            this.rejectedMessage = rejectedMessage;
            this.callback = callback;
        }

        /**
         * The screen that asked, or the instance of the same class that replaced it once it was
         * destroyed (e.g. after a rotation).
         */
        boolean isFor(Activity activity) {
            // Example: after a rotation the old activity is destroyed, so the new instance of the
            // same class matches. Two live activities of the same class do not match each other.
            return this.activity.equals(activity) || this.activity.isDestroyed() && this.activity.getClass() == activity.getClass();
        }
    }
}
