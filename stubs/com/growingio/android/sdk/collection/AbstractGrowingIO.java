/*
 * Stand-in for GrowingIO (not served / cannot run on the JVM): nothing is sent to GrowingIO's
 * servers. Once GrowingIO is started, each tracked event is kept in order (getTrackedEvents) and
 * logged, and conversion variables set with setEvar are kept (getEvar); before that, both are
 * dropped, as the SDK does.
 */
package com.growingio.android.sdk.collection;

import android.util.Log;

import org.json.JSONObject;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class AbstractGrowingIO {
    static final String TAG = "GrowingIO";

    private static GrowingIO sInstance;

    /**
     * One custom event: its id and its variables.
     */
    public static final class TrackedEvent {
        public final String eventId;
        public final JSONObject variable;

        TrackedEvent(String eventId, JSONObject variable) {
            this.eventId = eventId;
            this.variable = variable;
        }

        @Override
        public String toString() {
            return eventId + " " + variable;
        }
    }

    private final List<TrackedEvent> mTrackedEvents = new CopyOnWriteArrayList<>();
    private final Map<String, Object> mEvar = new LinkedHashMap<>();
    Configuration mConfiguration;

    public static synchronized GrowingIO getInstance() {
        if (sInstance == null) {
            sInstance = new GrowingIO();
        }
        return sInstance;
    }

    public AbstractGrowingIO track(String eventId, JSONObject variable) {
        if (mConfiguration == null) {
            Log.w(TAG, "GrowingIO is not started, dropped event " + eventId);
            return this;
        }
        TrackedEvent event = new TrackedEvent(eventId, variable);
        mTrackedEvents.add(event);
        Log.d(TAG, "track " + event);
        return this;
    }

    /**
     * Conversion variables: each key set here stays, with its latest value, until set again.
     */
    public synchronized AbstractGrowingIO setEvar(JSONObject evar) {
        if (mConfiguration == null) {
            Log.w(TAG, "GrowingIO is not started, dropped evar " + evar);
            return this;
        }
        Iterator<String> keys = evar.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            mEvar.put(key, evar.opt(key));
        }
        Log.d(TAG, "setEvar " + mEvar);
        return this;
    }

    public synchronized JSONObject getEvar() {
        return new JSONObject(mEvar);
    }

    public List<TrackedEvent> getTrackedEvents() {
        return Collections.unmodifiableList(mTrackedEvents);
    }
}
