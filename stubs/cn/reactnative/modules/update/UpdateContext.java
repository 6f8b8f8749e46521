/*
 * Stand-in for react-native-update (not served / cannot run on the JVM): finds the bundle of the
 * hot-update version switched to, where the library keeps it (preferences "update", key
 * "currentVersion"; files/_update/&lt;version&gt;/index.bundlejs). No version: null, so the app
 * uses its bundle asset.
 */
package cn.reactnative.modules.update;

import android.content.Context;

import java.io.File;

public class UpdateContext {

    public static String getBundleUrl(Context context) {
        String currentVersion = context.getSharedPreferences("update", Context.MODE_PRIVATE)
                .getString("currentVersion", null);
        if (currentVersion == null) {
            return null;
        }
        return new File(new File(context.getFilesDir(), "_update"), currentVersion + "/index.bundlejs").toString();
    }
}
