package com.quadelin.android.utils;

import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.quadelin.android.MyApplication;
import com.quadelin.android.R;
import com.quadelin.android.model.AppInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.apache.cordova.ConfigXmlParser;
import org.apache.http.util.EncodingUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckVersionHelper {
    /**
     * The Cordova config is parsed once in the constructor, and every launch URL this class
     * returns starts from its launch URL.
     */
    private ConfigXmlParser mParser;
    /**
     * Set when an APK download starts and cleared by each outcome callback of both download
     * methods.
     */
    private boolean isDownloading = false;

    /**
     * Lazily created single instance; see getInstance.
     */
    private static CheckVersionHelper instance;

    /**
     * Parses config.xml at construction, so the application context must be available before the
     * first getInstance call.
     */
    private CheckVersionHelper() {
        mParser = new ConfigXmlParser();
        mParser.parse(MyApplication.getAppContext());
    }

    /**
     * Creation happens under the class lock, so concurrent first calls build only one parser;
     * later calls return the same object.
     */
    public static CheckVersionHelper getInstance() {
        synchronized (CheckVersionHelper.class) {
            if (instance == null) {
                instance = new CheckVersionHelper();
            }
        }
        return instance;
    }

    public String getAssetLanchUrl() {
        return mParser.getLaunchUrl();
    }

    /**
     * Takes the first twelve characters and parses them as a long, e.g. "123456789012-rc" gives
     * 123456789012. Empty input or a prefix that is not a number gives 0, so 0 means no usable
     * version.
     */
    public long getVerion(String versionName) {
        if (TextUtils.isEmpty(versionName)) {
            return 0;
        }
        String version = versionName.substring(0, 12);
        long ver = 0;
        if (!TextUtils.isEmpty(version)) {
            try {
                ver = Long.parseLong(version);
            } catch (Exception e) {
            }
        }

        return ver;
    }

    public long getAssetVersion() {
        // Reads www/version from the APK assets and trims it, so leading whitespace does not shift
        // the twelve-character prefix.
        String assetVersionName = FileUtils.getFromAssets(MyApplication.getAppContext(), "www/version", "utf-8").trim();
        return getVerion(assetVersionName);
    }

    public long getCacheVersion() {
        // Uses the same version file format, but reads from the www copy that downloadZipPackage
        // assembles in the base folder.
        String localInfo = FileUtils.getFromCacheDir(MyApplication.getAppContext(), "/files/" + MyApplication.getAppContext().getString(R.string.file_path) + "/www/version", "utf-8");
        LogUtil.d("getCacheVersion: localInfo --" + localInfo);
        return getVerion(localInfo);
    }

    public String getH5SourcePath() {
        // getLocalVersion is the larger of the asset version and the recorded folder version. The
        // cached copy therefore wins only when the recorded folder is strictly newer than the
        // bundled assets; a tie keeps the assets.
        if (getAssetVersion() < getLocalVersion()) {
            return getLocalUrl();
        } else {
            return getAssetLanchUrl();
        }
    }

    /**
     * Keeps the rest of the configured launch URL and swaps its android_asset segment for the path
     * from getLocalLaunchUrl, so the same page loads from the versioned cache folder.
     */
    public String getLocalUrl() {
        String assetUrl = getAssetLanchUrl();
        return assetUrl.replace("android_asset", getLocalLaunchUrl());
    }

    public String getLocalLaunchFold() {
        return MyApplication.getAppContext().getCacheDir() + File.separator + "files/" + MyApplication.getAppContext().getString(R.string.file_path);
    }

    /**
     * Appends the recorded version as a subfolder, e.g. version 42 gives base/42. With no valid
     * record it returns the asset launch URL instead of a folder path.
     */
    public String getLocalLaunchUrl() {
        long localVersion = readLatestVersion();
        if (localVersion > 0) {
            return MyApplication.getAppContext().getCacheDir() + File.separator + "files/" + MyApplication.getAppContext().getString(R.string.file_path) + "/" + localVersion;
        } else {
            return getAssetLanchUrl();
        }
    }

    /**
     * Never returns less than the asset version, so callers such as getCommonInfo report the
     * bundled version when nothing newer is recorded.
     */
    public long getLocalVersion() {
        long newVersion = readLatestVersion();
        long assetVersion = getAssetVersion();
        LogUtil.d("newVersion----" + newVersion + "   assetVersion--" + assetVersion);
        return Math.max(assetVersion, newVersion);
    }

    /**
     * Overwrites version.txt with a one-element JSON array holding the version name;
     * readLatestVersion reads back the last element of that array. Errors are only logged, so
     * callers get no signal that the write failed.
     */
    public void writeLatestVersion(String version) {
        File dir = new File(MyApplication.getAppContext().getCacheDir(), "files/" + MyApplication.getAppContext().getString(R.string.file_path));

        File versionFile = new File(dir, "version.txt");

        try {
            // The base folder may not exist before the first write, and opening the output file
            // needs it.
            if (!dir.exists()) {
                dir.mkdirs();
            }

            LinkedList<String> list = new LinkedList<String>();
            list.add(version);
            Gson gson = new Gson();
            String content = gson.toJson(list);

            FileOutputStream fos;
            try {
                fos = new FileOutputStream(versionFile);
                fos.write(content.getBytes());
                fos.close();
            } catch (FileNotFoundException e) {
                LogUtil.d("writeLatestVersion 1e:" + e.getMessage());
                e.printStackTrace();
            } catch (IOException e) {
                LogUtil.d("writeLatestVersion 2e:" + e.getMessage());
                e.printStackTrace();
            }
        } catch (Exception e) {
            LogUtil.d("writeLatestVersion e:" + e.getMessage());
            e.printStackTrace();
        }
    }


    /**
     * Returns the recorded version only when version.txt exists and names a folder that still
     * exists; otherwise it returns 0.
     */
    public long readLatestVersion() {
        long version = 0;
        File dir = new File(MyApplication.getAppContext().getCacheDir(), "files/" + MyApplication.getAppContext().getString(R.string.file_path));
        File versionFile = new File(dir, "version.txt");

        if (versionFile.exists()) {
            String filename = "";

            FileInputStream fis;
            try {
                fis = new FileInputStream(versionFile);
                // A single read of up to 2048 bytes, so the whole record must fit in that size.
                byte[] buffer = new byte[2048];
                fis.read(buffer);
                // The unused tail of the buffer decodes as zero characters, and trim removes them
                // because it strips every character at or below a space.
                String result = EncodingUtils.getString(buffer, "UTF-8");
                Gson gson = new Gson();
                ArrayList<String> list = gson.fromJson(result.trim(), String.class.getGenericSuperclass());
                if (!list.isEmpty()) {
                    // The last entry is taken as the current version folder name.
                    filename = list.get(list.size() - 1);
                }
                fis.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // filename stays empty when the file could not be read or the list was empty, which
            // leaves version at 0.
            if (!filename.isEmpty()) {
                File versionDir = new File(MyApplication.getAppContext().getCacheDir(), "files/" + MyApplication.getAppContext().getString(R.string.file_path) + "/" + filename);

                if (versionDir.exists()) {
                    LogUtil.d(("file versoin-------" + filename));
                    // The folder name must consist of digits for this parse to succeed.
                    version = Long.parseLong(filename);
                } else {
                    // The recorded version folder is gone, so the record is stale
                    try {
                        versionFile.delete();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return version;

    }

    /**
     * Where downLoadApp puts the APK of info, and where the installer is pointed at.
     */
    public File getApkFile(AppInfo info) {
        File downloadDir = null;
        // Below Android 11 (API R) the APK goes to the shared Download folder. From R on it goes
        // into a Download subfolder of the app's own pictures folder obtained through
        // MyApplication.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {

            downloadDir = new File(Environment.getExternalStorageDirectory(), "Download");
        } else {
            downloadDir = new File(MyApplication.getApplication().getMyExternalFilesDir(Environment.DIRECTORY_PICTURES), "Download");
        }

        // The file name is the URL's last path segment, e.g. a URL ending in /pkg/app.apk is saved
        // as Download/app.apk, so the same name always maps to the same file.
        String[] urlParts = info.appDownloadUrl.split("/");
        return new File(downloadDir, urlParts[urlParts.length - 1]);
    }

    public void downLoadApp(AppInfo info, CheckVersionCallback listener) {
        isDownloading = true;
        final File file = getApkFile(info);
        LogUtil.d("file----" + file.getAbsolutePath() + "     url---" + info.appDownloadUrl);
        // Each outcome callback clears isDownloading before notifying, so the flag is already
        // false when the listener runs; listener may be null.
        NetUtils.getInstance().downLoad(info.appDownloadUrl, file.getAbsolutePath(), null, new NetUtils.Callback() {
            @Override
            public void onScucess(String content) {
                isDownloading = false;

                if (listener != null) {
                    listener.onDownloadSuccess();
                }

            }

            @Override
            public void onNetError(int errorCode, String content) {
                isDownloading = false;

                if (listener != null) {
                    listener.onFail(errorCode, content);
                }
            }

            @Override
            public void onError(int errorCode, String content) {
                isDownloading = false;
                if (listener != null) {
                    listener.onFail(errorCode, content);
                }
            }
        }, (bytesReaded) -> {
            // Progress values from NetUtils are forwarded unchanged to onLoading.
            if (listener != null) {
                listener.onLoading(bytesReaded);
            }
        });
    }

    public void downloadZipPackage(AppInfo info, CheckVersionCallback listener) {
        File cacheDir = new File(MyApplication.getAppContext().getCacheDir(), "files/" + MyApplication.getAppContext().getString(R.string.file_path));
        final File file = new File(cacheDir, "www.zip");
        NetUtils.getInstance().downLoad(info.downloadUrl, file.getAbsolutePath(), null, new NetUtils.Callback() {
            @Override
            public void onScucess(String content) {

                try {
                    JSONObject jsonObject = new JSONObject(content);
                    // Continues only when the response JSON carries a "file" key. Without it, or
                    // when the content is not JSON, the listener hears nothing and only
                    // isDownloading is cleared.
                    if (jsonObject.has("file") && jsonObject.optString("file") != null) {
                        // Unpacks into a separate www-new folder, so the current www is left alone
                        // when unzipping fails.
                        boolean isSuccess = FileUtils.unZipPackage(file.getAbsolutePath(), cacheDir.getAbsolutePath() + File.separator + "www-new");
                        if (isSuccess) {
                            // The bundled font, img and www assets are copied first as a complete
                            // base, and the package folders below then overwrite parts of it.
                            FileUtils.copyAssetTo("font", cacheDir.getAbsolutePath() + File.separator + "font", true);
                            FileUtils.copyAssetTo("img", cacheDir.getAbsolutePath() + File.separator + "img", true);
                            FileUtils.copyAssetTo("www", cacheDir.getAbsolutePath() + File.separator + "www", true);

                            // feature is deleted before the copy so files absent from the new
                            // package do not linger; the other folders are merged over the asset
                            // copy instead.
                            FileUtils.delete(cacheDir.getAbsolutePath() + File.separator + "www/feature");
                            FileUtils.copyTo(cacheDir.getAbsolutePath() + File.separator + "www-new/feature", cacheDir.getAbsolutePath() + File.separator + "www/feature", true);
                            FileUtils.copyTo(cacheDir.getAbsolutePath() + File.separator + "www-new/assets", cacheDir.getAbsolutePath() + File.separator + "www/assets", true);
                            FileUtils.copyTo(cacheDir.getAbsolutePath() + File.separator + "www-new/css", cacheDir.getAbsolutePath() + File.separator + "www/css", true);
                            FileUtils.copyTo(cacheDir.getAbsolutePath() + File.separator + "www-new/img", cacheDir.getAbsolutePath() + File.separator + "www/img", true);
                            FileUtils.copyTo(cacheDir.getAbsolutePath() + File.separator + "www-new/js", cacheDir.getAbsolutePath() + File.separator + "www/js", true);
                            // Copying www-new/version lets getCacheVersion read the new package's
                            // version.
                            FileUtils.copyTo(cacheDir.getAbsolutePath() + File.separator + "www-new/version", cacheDir.getAbsolutePath() + File.separator + "www/version", true);
                            FileUtils.delete(cacheDir.getAbsolutePath() + File.separator + "www-new");

                            if (listener != null) {
                                listener.onDownloadSuccess();
                            }

                        } else if (listener != null) {
                            listener.onFail(-1, "unzip failed");
                        }

                        isDownloading = false;
                    } else {
                        isDownloading = false;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    isDownloading = false;
                }

            }

            @Override
            public void onNetError(int errorCode, String content) {
                if (listener != null) {
                    listener.onFail(-1, content);
                }

                isDownloading = false;
            }

            @Override
            public void onError(int errorCode, String content) {

                if (listener != null) {
                    listener.onFail(-1, content);
                }

                isDownloading = false;
            }
        }, (bytesReaded) -> {
            if (listener != null) {
                listener.onLoading(bytesReaded);
            }
        });
    }

    /**
     * Asks the server for the current package version, sending the stored device UUID, the fixed
     * androidVersion value and an empty iosVersion. The raw response goes to callback without
     * being parsed here.
     */
    public void getOnlineVersion(NetUtils.Callback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("uuid", CommonUtils.getUUID(MyApplication.getAppContext()));
        params.put("androidVersion", "3.14");
        params.put("iosVersion", "");

        Gson gson = new Gson();
        Log.d("ShopApp", "getOnlineVersion params:" + gson.toJson(params));

        NetUtils.getInstance().request("https://gateway.example/imapp/new/package/get/version", params, callback);
    }

    /**
     * Runs rm -r in a separate process, and only when the path exists. exec does not wait for that
     * process, so the folder may still be present when this method returns, and failures of rm
     * itself are not seen.
     */
    public void delLocalWwwSource(String path) {
        File file = new File(path);
        if (file.exists()) {

            // Pass the path as a single argument so it cannot be split into extra arguments
            String[] command = {"rm", "-r", path};
            Runtime runtime = Runtime.getRuntime();
            try {
                runtime.exec(command);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public String replaceLocalPath2Asset(String path) {
        return path.replace(path.split("www")[0], "file:///android_asset/");
    }

    /**
     * Joins the names of the folder's direct children, each followed by "|", e.g. children a and b
     * give "a|b|"; a missing folder gives an empty string.
     */
    public static String getDownloadedFolds(File fold) {
        String result = "";

        if (fold.exists()) {
            for (File f : fold.listFiles()) {
                result += (f.getName() + "|");
            }
        }

        return result;

    }

    /**
     * Swaps the staged www-target folder in as www, deleting the old www first so the rename has a
     * free name. It is synchronized so two calls on this instance do not interleave delete and
     * rename, and it returns true when neither step throws.
     */
    public synchronized boolean replaceH5Source() {
        String wwwPath = MyApplication.getAppContext().getCacheDir() + File.separator + "files/" + MyApplication.getAppContext().getString(R.string.file_path) + File.separator + "www";

        String targetPath = MyApplication.getAppContext().getCacheDir() + File.separator + "files/" + MyApplication.getAppContext().getString(R.string.file_path) + File.separator + "www-target";


        try {
            File www = new File(wwwPath);
            File target = new File(targetPath);

            FileUtils.delete(wwwPath);
            FileUtils.renameFile(target, www);

            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * True only when the staged www-target folder exists, the folder that replaceH5Source moves
     * into place.
     */
    public boolean isNewPackageExits() {
        String targetPath = MyApplication.getAppContext().getCacheDir() + File.separator + "files/" + MyApplication.getAppContext().getString(R.string.file_path) + File.separator + "www-target";
        LogUtil.d("isNewPackageExits path:" + targetPath);
        try {
            File targetFold = new File(targetPath);
            if (targetFold.exists()) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {

        }
        return false;

    }

    /**
     * Listener used by both download methods. onLoading receives the value NetUtils reports as
     * bytes read, and onFail's code is -1 for every zip-package failure.
     */
    public interface CheckVersionCallback {
        void onDownloadSuccess();

        void onFail(long errorCode, String msg);

        void onLoading(int persont);
    }

}
