/*
 * React Native module that shows Android toasts from JavaScript. It publishes SHORT and LONG as
 * constants holding the platform durations, so JavaScript can pass them back to show.
 */
package com.quadelin.android.reactnative.module;

import android.widget.Toast;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.HashMap;
import java.util.Map;

public class ToastModule extends ReactContextBaseJavaModule {

  private static final String DURATION_SHORT_KEY = "SHORT";
  private static final String DURATION_LONG_KEY = "LONG";

  private static ReactApplicationContext reactContext;

  public ToastModule(ReactApplicationContext context) {
    super(context);
    this.reactContext = context;
  }

  @Override
  public String getName() {
    return "ToastModule";
  }

  //示例常量定义
  @Override
  public Map<String, Object> getConstants() {
    // JavaScript reads these as ToastModule.SHORT and ToastModule.LONG.
    final Map<String, Object> constants = new HashMap<>();
    constants.put(DURATION_SHORT_KEY, Toast.LENGTH_SHORT);
    constants.put(DURATION_LONG_KEY, Toast.LENGTH_LONG);
    return constants;
  }

  @ReactMethod
  public void show(String message, int duration) {
    // The toast is created without text and the message is set afterwards.
    Toast toast = Toast.makeText(reactContext, null, duration);
    toast.setText(message);
    toast.show();
    // The shown toast is also passed to the VdsAgent hook.
    VdsAgent.showToast(toast);
  }
}
