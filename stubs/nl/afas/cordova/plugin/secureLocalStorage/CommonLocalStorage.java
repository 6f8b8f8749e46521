// Replacement for the Cordova plugin SecureLocalStorage (nl.afas cordova-plugin-secure-local-storage,
// not served by Maven Central): a key-value store for the native code and the web pages, kept in
// the app's SharedPreferences file "SecureLocalStorage". Values are stored plain: this stand-in does
// no encryption.
package nl.afas.cordova.plugin.secureLocalStorage;

import android.content.Context;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class CommonLocalStorage extends CordovaPlugin {
    private static final String PREFERENCES_NAME = "SecureLocalStorage";

    /**
     * The JS side's getItem(key) and setItem(key, value).
     */
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        try {
            if ("getItem".equals(action)) {
                callbackContext.success(getItem(cordova.getActivity(), args.getString(0)));
                return true;
            } else if ("setItem".equals(action)) {
                setItem(cordova.getActivity(), args.getString(0), args.getString(1));
                callbackContext.success();
                return true;
            }
        } catch (SecureLocalStorageException e) {
            callbackContext.error(e.getMessage());
            return true;
        }
        return false;
    }

    /**
     * The stored value, or null when the key was never set.
     */
    public String getItem(Context context, String key) throws SecureLocalStorageException {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).getString(key, null);
    }

    public void setItem(Context context, String key, String value) throws SecureLocalStorageException {
        context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    /**
     * Declared by getItem and setItem; the plain store here never raises it.
     */
    public static class SecureLocalStorageException extends Exception {
    }
}
