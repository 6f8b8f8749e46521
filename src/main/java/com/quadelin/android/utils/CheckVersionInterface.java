/*
 * Callback through which a newly found app version, given as AppInfo, is handed on.
 */
package com.quadelin.android.utils;

import com.quadelin.android.model.AppInfo;

public interface CheckVersionInterface {
    public void onReceiveNewVersion(AppInfo data);
}
