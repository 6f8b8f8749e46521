/*
 * Checks and requests Android permissions for the app. The checks return booleans, using either a
 * passed Context or the app-wide context from MyApplication. checkStoragePemission and
 * checkPhoneStatePemission pair a check with a request: only when the check fails do they start an
 * AndPermission runtime request, so the granted Action runs later instead of during the same call.
 * Notification access is checked through NotificationManager from Android 8.0, and before that
 * through AppOpsManager by reflection. openNotificationSettings sends the user to the matching
 * system settings screen.
 */
package com.quadelin.android.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.content.PermissionChecker;

import com.quadelin.android.MyApplication;
import com.quadelin.android.R;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.runtime.Permission;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

public class PermissionUtil {

    /**
     * 检测通知权限是否打开
     * @return
     */
  public static boolean checkNotificationPermission() {
      NotificationManager mManager = (NotificationManager) MyApplication.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
      boolean isOpened = false;
      if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
          // Only IMPORTANCE_NONE counts as off, and a missing NotificationManager does too; every
          // other importance level returns true.
          if(mManager==null||mManager.getImportance() == NotificationManager.IMPORTANCE_NONE){
              return  false;
          }else{
              return  true;
          }
      }else {
          // Before Android 8.0 the answer comes from app ops. The field OP_POST_NOTIFICATION and
          // the method checkOpNoThrow are reached by reflection and called with the app's uid and
          // package name.
          AppOpsManager mAppOps = (AppOpsManager) MyApplication.getApplication().getSystemService(Context.APP_OPS_SERVICE);
          ApplicationInfo appInfo = MyApplication.getApplication().getApplicationInfo();
          String pkg = MyApplication.getAppContext().getPackageName();
          int uid = appInfo.uid;
          Class<?> appOpsClass = null;
          try {
              appOpsClass = Class.forName(AppOpsManager.class.getName());
              Method checkOpNoThrowMethod = appOpsClass.getMethod("checkOpNoThrow", Integer.TYPE, Integer.TYPE, String.class);
              Field opPostNotificationValue = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION");
              // The field is static, so the object passed to get is ignored and the op code is
              // read from the class itself.
              int value = (int) opPostNotificationValue.get(Integer.class);
              // Only MODE_ALLOWED counts as enabled; any other mode gives false.
              if ((int) checkOpNoThrowMethod.invoke(mAppOps, value, uid, pkg) != AppOpsManager.MODE_ALLOWED) {
                  isOpened = false;
              } else {
                  isOpened = true;
              }
          } catch (Exception e) {
              // Any reflection failure leaves isOpened false, so notifications are reported as off
              // instead of an exception reaching the caller.
              e.printStackTrace();
          }
          return isOpened;
      }
  }


    /**
     * 检查权限组是否都有权限
     *
     * @param permissions
     * @return
     */
    public static boolean checkPermissionGroupGranted(String... permissions) {
        // Starts true, so a null or empty argument counts as granted. Each permission is checked
        // against the application context, and the loop stops at the first one not held.
        boolean flag = true;
        if (permissions != null) {
            for (String permission : permissions) {
                if (!checkPermissions(MyApplication.getAppContext(), permission)) {
                    flag = false;
                    break;
                }
            }
        }
        return flag;
    }

    /**
     * 检查是否打开某一权限
     *
     * @param context
     * @param permissions
     * @return
     */
    @SuppressLint("WrongConstant")
    public static boolean checkPermissions(Context context, String... permissions) {
        // An empty request counts as granted. permissions[0] is examined here and the rest of a
        // group array after it, so every entry must be granted.
        if (permissions == null || permissions.length <= 0) {
            return true;
        }
        String permission = permissions[0];
        boolean hasPermission = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (context.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.M) {
                // Apps targeting below Android 6.0 get runtime permissions at install, but these
                // can still be revoked through app ops, and PermissionChecker takes that into
                // account. Outside an incoming IPC call, Binder.getCallingPid and getCallingUid
                // return this process's own ids.
                if (PermissionChecker.checkPermission(context, permission, Binder.getCallingPid(),
                        Binder.getCallingUid(), context.getPackageName())
                        == PermissionChecker.PERMISSION_GRANTED) {
                    hasPermission = true;
                }
            } else {
                if (context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
                    hasPermission = true;
                }
            }
        } else {
            // Before Android 6.0 permissions are granted at install, so each one counts as held.
            hasPermission = true;
        }
        // The && short-circuits, so a denial here skips the recursion. With [A, B], A is checked
        // first, then the call repeats on a copy holding [B], then on an empty copy that returns
        // true. The result is true only when A and B are both granted.
        return hasPermission && checkPermissions(context, Arrays.copyOfRange(permissions, 1, permissions.length));
    }


    /**
     * 存储权限
     *
     * @param mActivity
     * @param listener
     */
    public static boolean checkStoragePemission(final Activity mActivity, final Action listener) {
        // Returns true when every storage permission is already held, and makes no request.
        // Otherwise it starts an asynchronous request and returns false, and listener runs only if
        // the user grants.
        if (!PermissionUtil.checkPermissions(mActivity, Permission.Group.STORAGE)) {
            // Permission.Group.STORAGE is a String array, so this call resolves to the varargs
            // overload.
            PermissionUtil.requestPermission(mActivity, null, mActivity.getString(R.string.permission_successfully), mActivity.getString(R.string.permission_failure), true,
                    mActivity.getString(R.string.tips), mActivity.getString(R.string.permission_tips_denied_msg), listener, Permission.Group.STORAGE);
            return false;
        } else {
            return true;
        }
    }

    public static boolean checkPhoneStatePemission(final Activity mActivity, final Action listener) {
        // Same pattern as the storage check, for one permission. A single String resolves to the
        // single-permission requestPermission overload.
        if (!PermissionUtil.checkPermissions(mActivity, Manifest.permission.READ_PHONE_STATE)) {
            PermissionUtil.requestPermission(mActivity, null, mActivity.getString(R.string.permission_successfully), mActivity.getString(R.string.permission_failure), true,
                    mActivity.getString(R.string.tips), mActivity.getString(R.string.permission_tips_denied_msg), listener, Manifest.permission.READ_PHONE_STATE);
            return false;
        } else {
            return true;
        }
    }

    /**
     * 请求单个权限
     *
     * @param activity
     * @param listener
     * @param permissionGroups
     */
    public static void requestPermission(Activity activity, Rationale mRationale, String successMessage, String failureMessage, boolean hasTips, String successTitle,
                                         String failureTitle, final Action listener, final String permissionGroups) {
        WeakReference<Activity> weakReference = new WeakReference<>(activity);
        // listener runs on grant. A denial is only logged, so the caller's listener is not told
        // about it.
        AndPermission.with(weakReference.get())
                .runtime()
                .permission(permissionGroups)
                .onGranted(listener)
                .onDenied(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> permissions) {
                        LogUtil.d("onDenied");
                    }
                }).start();
    }

    /**
     * 请求一组权限
     *
     * @param activity
     * @param mRationale
     * @param listener
     * @param permissionGroups
     */
    @SuppressLint("WrongConstant")
    public static void requestPermission(Activity activity, Rationale mRationale, String successMessage, String failureMessage, boolean hasTips, String successTitle,
                                         String failureTitle, final Action listener, @NonNull String... permissionGroups) {
        WeakReference<Activity> weakReference = new WeakReference<>(activity);
        // The given Rationale is attached to the request. The denial callback is empty, so a
        // refused request produces no further call.
        AndPermission.with(weakReference.get())
                .runtime()
                .permission(permissionGroups)
                .rationale(mRationale)
                .onGranted(listener)
                .onDenied(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> permissions) {
                    }
                }).start();
    }


    /**
     * 检查单个权限
     *
     * @param context
     * @param permission
     * @return
     */
    public boolean checkPermission(Context context, String permission) {
        // Non-static, unlike the other checks, so it is called on a PermissionUtil instance. Any
        // result other than PERMISSION_GRANTED gives false.
        int result = ContextCompat.checkSelfPermission(context, permission);
        if (result == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        return false;
    }





    /**
     * 打开通知权限
     * @param mActivity
     */
    public static void openNotificationSettings(Activity mActivity) {
        Intent intent = new Intent();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { //8.0及以上
            // From Android 8.0 the app's own notification settings page opens, selected by the
            // EXTRA_APP_PACKAGE extra.
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, MyApplication.getApplication().getPackageName());
        } else {
            // Older releases lack ACTION_APP_NOTIFICATION_SETTINGS, so the app details page opens
            // instead, addressed by a package: URI built from the package name.
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", MyApplication.getApplication().getPackageName(), null));
        }
        // Started from the given activity, so the intent needs no NEW_TASK flag.
        mActivity.startActivity(intent);
    }


}
