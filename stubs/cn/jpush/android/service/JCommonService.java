/*
 * Stand-in for JPush (not served / cannot run on the JVM): the service JPush keeps its connection
 * in; with no JPush server it binds nothing and does nothing.
 */
package cn.jpush.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class JCommonService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
