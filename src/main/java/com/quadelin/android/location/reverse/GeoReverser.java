package com.quadelin.android.location.reverse;

import android.os.Handler;
import android.os.Looper;

import com.quadelin.android.location.module.LocationInfo;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Turns a position into an address with the given reverse geocoding service. The request runs in
 * the background; the result (a LocationInfo holding the position and its address) comes back on
 * the main thread.
 */
public class GeoReverser {

    /**
     * A reverse geocoding service: the URL asking for a position's address, and how its answer
     * reads.
     */
    public interface IReverse {
        String getUrl(double latitude, double longitude);

        /**
         * The address in the answer; throws with the service's reason when it has none.
         */
        LocationInfo parse(String response) throws Exception;
    }

    /**
     * Sent with every request: the services ask callers to name themselves.
     */
    private static final String USER_AGENT = "QuadeLin-Android";

    private static final OkHttpClient client = new OkHttpClient();

    private final IReverse mReverse;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public GeoReverser(IReverse reverse) {
        mReverse = reverse;
    }

    public void getGeoRevserAddress(final double latitude, final double longitude, final OnReverseResult result) {
        Request request = new Request.Builder()
                .url(mReverse.getUrl(latitude, longitude))
                .header("User-Agent", USER_AGENT)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                fail(result, e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        fail(result, "HTTP " + response.code());
                        return;
                    }
                    final LocationInfo locInfo = mReverse.parse(response.body().string());
                    locInfo.setLatitude(latitude);
                    locInfo.setLongitude(longitude);
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            result.OnReverseSuccess(locInfo);
                        }
                    });
                } catch (Exception e) {
                    fail(result, e.getMessage());
                } finally {
                    response.close();
                }
            }
        });
    }

    private void fail(final OnReverseResult result, final String error) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                result.OnReverseFail(error);
            }
        });
    }
}
