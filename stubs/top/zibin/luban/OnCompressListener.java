// Replacement for Luban (top.zibin:Luban, not served by Maven Central): hears, on the Android main
// thread, when one image's compression starts, succeeds with the resulting file, or fails.
package top.zibin.luban;

import java.io.File;

public interface OnCompressListener {
    void onStart();

    void onSuccess(File file);

    void onError(Throwable e);
}
