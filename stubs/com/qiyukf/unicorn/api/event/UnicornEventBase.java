/*
 * Stand-in for Qiyu customer service (not served / cannot run on the JVM): an app handler for one
 * kind of SDK event (the app's is UnicornRequestPermissionEvent, for permission requests).
 */
package com.qiyukf.unicorn.api.event;

import android.content.Context;

public interface UnicornEventBase<T> {

    void onEvent(T event, Context context, EventCallback<T> callback);

    boolean onDenyEvent(Context context, T event);
}
