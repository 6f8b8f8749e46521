/*
 * Reacts to connectivity broadcasts by keeping the app-wide MyApplication.IS_NETWORK_AVAILABLE
 * flag in step with NetUtils and uploading a log when it changes. Recovery is logged only on a
 * false-to-true transition. Every loss broadcast shows a toast, clears the application's updating
 * state and uploads the last stored location.
 */
package com.quadelin.android.web

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.util.ArrayMap

import com.growingio.android.sdk.autoburry.VdsAgent
import com.quadelin.android.MyApplication
import com.quadelin.android.aliyun.aliyunsls.AliyunLogHelper
import com.quadelin.android.location.module.LocationInfo
import com.quadelin.android.utils.LogUtil
import com.quadelin.android.utils.NetUtils
import com.quadelin.android.utils.ToastUtil

import org.json.JSONObject

class NetBroadcastReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        VdsAgent.onBroadcastReceiver(this, context, intent)
        LogUtil.d("NetBroadcastReceiver changed")
        // Other actions are ignored entirely, including the closing debug logs.
        if (intent.action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            //设置网络状态
            if (NetUtils.isNetActiveAndAvailable(context)) {
                //可用
                if(!MyApplication.IS_NETWORK_AVAILABLE){
                    MyApplication.IS_NETWORK_AVAILABLE = true
                    //阿里云日志服务
                    val helper = AliyunLogHelper()
                    helper.asyncUploadLog(1, "网络恢复!")
                }
            } else {
                ToastUtil.show("网络未连接!")
                //不可用
                MyApplication.IS_NETWORK_AVAILABLE = false
                if(MyApplication.getApplication().isUpdating()){
                    MyApplication.getApplication().setUpdating(false)
                }
                val localLocationInfo = LocationInfo.restoreFromLocal(context)
                // Address parts are joined with no separator, in country, province, city, area
                // order.
                val addressobj = StringBuffer()
                try {
                    val coordinateobj = JSONObject()
                    coordinateobj.put("Lat", localLocationInfo.getString("latitude"))
                    coordinateobj.put("Long", localLocationInfo.getString("longitude"))
                    addressobj.append(localLocationInfo.getString("country"))
                        .append(localLocationInfo.getString("province")).append(localLocationInfo.getString("city"))
                        .append(localLocationInfo.getString("area"))
                    val params = ArrayMap<String, String>()
                    params.put("经纬度", coordinateobj.toString())
                    params.put("地址", addressobj.toString())
                    params.put("msg", "网络断开!")
                    //阿里云日志服务
                    val helper = AliyunLogHelper()
                    helper.asyncUploadLog(2, params)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            LogUtil.d("isupdateign:" + MyApplication.getApplication().isUpdating())
            LogUtil.d("NetBroadcastReceiver changed: isavailable:" + MyApplication.IS_NETWORK_AVAILABLE)
        }
    }
}
