/*
 * Reads text from the assets or the cache folder, deletes and copies files and folders
 * recursively, unzips packages and maps Uris to file paths. Every copy and read goes through
 * copyStream with an 8 KB buffer. The public read, copy and unzip methods catch IOException, print
 * it and return "" or false instead of throwing. getDataColumn returns null when the provider has
 * no path.
 */
package com.quadelin.android.utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import com.quadelin.android.MyApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 功能：文件工具类
 */
public class FileUtils {

    /**
     * Reads a text file from the assets; "" when it cannot be read.
     */
    public static String getFromAssets(Context context, String path, String charset) {
        try (InputStream in = context.getAssets().open(path)) {
            // The whole file is read into memory and then decoded. An unknown charset name throws
            // an IOException too, so it also yields "".
            return readString(in, charset);
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Reads a text file whose path is given relative to the app's cache directory, for example
     * "/files/&lt;dir&gt;/www/version"; "" when it cannot be read.
     */
    public static String getFromCacheDir(Context context, String path, String charset) {
        // File(parent, child) joins the two, so a path with a leading "/" still lands inside the
        // cache folder.
        try (InputStream in = new FileInputStream(new File(context.getCacheDir(), path))) {
            return readString(in, charset);
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Deletes a file, or a directory with everything in it.
     */
    public static boolean delete(String path) {
        return delete(new File(path));
    }

    private static boolean delete(File file) {
        // listFiles gives null for a plain file, which ends the recursion. Children go first
        // because File.delete refuses a folder that still has entries.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        // Only the top file's result is returned; a child that could not be deleted leaves its
        // folder in place, so that shows up as false here.
        return file.delete();
    }

    public static boolean renameFile(File from, File to) {
        // renameTo does not copy: it returns false when the move fails, for example across file
        // systems.
        return from.renameTo(to);
    }

    /**
     * Unzips zipPath into destDir. A file with no zip entries (not a zip archive) or an entry that
     * would land outside destDir fails the whole unzip.
     */
    public static boolean unZipPackage(String zipPath, String destDir) {
        File dest = new File(destDir);
        try (ZipInputStream zin = new ZipInputStream(new FileInputStream(zipPath))) {
            // The trailing separator makes the check exact, so an entry resolving to
            // "/data/www2/x" does not pass for a target "/data/www".
            String destPrefix = dest.getCanonicalPath() + File.separator;
            ZipEntry entry;
            boolean unzipped = false;
            while ((entry = zin.getNextEntry()) != null) {
                // Any entry counts as success, so an empty archive or a file that is not a zip
                // returns false.
                unzipped = true;
                File file = new File(dest, entry.getName());
                // Canonical paths resolve "..", so an entry "../x" is caught here. Entries already
                // written stay on disk.
                if (!file.getCanonicalPath().startsWith(destPrefix)) {
                    throw new IOException("zip entry outside the target: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    file.mkdirs();
                } else {
                    // Parents are created here because an archive need not list folder entries
                    // before the files inside them.
                    file.getParentFile().mkdirs();
                    try (OutputStream out = new FileOutputStream(file)) {
                        // ZipInputStream reports end of stream at the end of the current entry, so
                        // the copy stops there and the stream stays open for the next entry.
                        copyStream(zin, out);
                    }
                }
            }
            return unzipped;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Copies an asset file, or an asset folder with everything in it, to destPath. Existing files
     * are replaced only when overwrite is set.
     */
    public static boolean copyAssetTo(String assetName, String destPath, boolean overwrite) {
        AssetManager assets = MyApplication.getAppContext().getAssets();
        try {
            copyAsset(assets, assetName, new File(destPath), overwrite);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    private static void copyAsset(AssetManager assets, String assetName, File dest, boolean overwrite) throws IOException {
        // list() returns names only for an asset folder, which is how a folder is told from a
        // single file.
        String[] children = assets.list(assetName);
        if (children != null && children.length > 0) {
            dest.mkdirs();
            for (String child : children) {
                copyAsset(assets, assetName + "/" + child, new File(dest, child), overwrite);
            }
        } else if (overwrite || !dest.exists()) {
            try (InputStream in = assets.open(assetName)) {
                // Creates the parents so that a single asset can be copied to a path whose folders
                // do not exist yet.
                dest.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(dest)) {
                    copyStream(in, out);
                }
            }
        }
    }

    /**
     * Copies a file, or a folder with everything in it, from src to dest. Existing files are
     * replaced only when overwrite is set.
     */
    public static boolean copyTo(String src, String dest, boolean overwrite) {
        try {
            copyFile(new File(src), new File(dest), overwrite);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    private static void copyFile(File src, File dest, boolean overwrite) throws IOException {
        if (src.isDirectory()) {
            dest.mkdirs();
            for (File child : src.listFiles()) {
                copyFile(child, new File(dest, child.getName()), overwrite);
            }
        } else if (overwrite || !dest.exists()) {
            try (InputStream in = new FileInputStream(src)) {
                dest.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(dest)) {
                    copyStream(in, out);
                }
            }
        }
    }

    /**
     * The file path behind a file:// or content:// Uri (the media data column), or null.
     */
    public static String getRealFilePathFromUri(Context context, Uri uri) {
        String scheme = uri.getScheme();
        // A Uri without a scheme is treated as a bare path; for example, "/sdcard/a.jpg" returns
        // as it is.
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            return uri.getPath();
        }
        if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            // Any other content Uri asks its provider for the _data column.
            return getDataColumn(context, uri, null, null);
        }
        return null;
    }

    /**
     * As getRealFilePathFromUri, and also for the document Uris of the external storage, downloads
     * and media providers.
     */
    public static String getPathFromUri(Context context, Uri uri) {
        if (DocumentsContract.isDocumentUri(context, uri)) {
            String docId = DocumentsContract.getDocumentId(uri);
            // Document ids look like "primary:DCIM/a.jpg" or "image:42": the part before the colon
            // picks the volume or the media type.
            String[] split = docId.split(":");
            switch (uri.getAuthority()) {
                case "com.android.externalstorage.documents":
                    if ("primary".equalsIgnoreCase(split[0])) {
                        // Only the primary volume maps to a path; any other volume gives null.
                        return Environment.getExternalStorageDirectory() + "/" + split[1];
                    }
                    return null;
                case "com.android.providers.downloads.documents":
                    // The "raw:" form carries the file path after its four-character prefix.
                    if (docId.startsWith("raw:")) {
                        return docId.substring(4);
                    }
                    // Other download ids are numbers, appended to the public downloads Uri to look
                    // up the row.
                    Uri downloadUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.parseLong(docId));
                    return getDataColumn(context, downloadUri, null, null);
                case "com.android.providers.media.documents":
                    Uri mediaUri;
                    if ("image".equals(split[0])) {
                        mediaUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    } else if ("video".equals(split[0])) {
                        mediaUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                    } else if ("audio".equals(split[0])) {
                        mediaUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                    } else {
                        return null;
                    }
                    // "image:42" queries the images table with _id = 42.
                    return getDataColumn(context, mediaUri, MediaStore.MediaColumns._ID + "=?", new String[]{split[1]});
                default:
                    return null;
            }
        }
        // Uris that are not documents go through the plain file or content lookup.
        return getRealFilePathFromUri(context, uri);
    }

    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        // Try-with-resources closes the cursor and skips the close when the query returns null.
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, selection, selectionArgs, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                // A provider without the _data column gives -1 here, and the method then returns
                // null.
                if (index > -1) {
                    return cursor.getString(index);
                }
            }
        }
        return null;
    }

    private static String readString(InputStream in, String charset) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copyStream(in, out);
        // Decodes the collected bytes with the named charset, for example "UTF-8".
        return out.toString(charset);
    }

    private static void copyStream(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int len;
        // read returns -1 at the end; only len bytes are written, because the last read may fill
        // the buffer only partly.
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
    }
}
