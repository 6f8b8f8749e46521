package com.quadelin.android.location.reverse;

/**
 * The answer of a reverse geocoding: a LocationInfo on success, the reason on failure. Called on
 * the main thread.
 */
public interface OnReverseResult {
    void OnReverseSuccess(Object obj);

    void OnReverseFail(String error);
}
