/*
 * Runs an update download on a background thread. For task type 1 it downloads a zip from the
 * given URL into targetFile with OkHttp, publishing {bytesSoFar, totalBytes} progress pairs. It
 * then deletes and recreates extractDir and unzips every entry into it through RNSafeZipFile. Type
 * 0 does no work but still reports completion. On any Throwable, cleanup depends on the task type,
 * and the listener's failure callback runs on the background thread.
 */
package com.quadelin.android.reactnative.upgrade;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.BufferedSink;
import okio.Okio;
import okio.Source;

public class RNDownloadTask extends AsyncTask<RNDownloadTaskParams, long[], Void> {
	
	private final String TAG = "Intra";
	/**
	 * Maximum number of bytes taken from the network per read.
	 */
	private final int DOWNLOAD_CHUNK_SIZE = 4096;
	
	private Context context;


	RNDownloadTask(Context context) {
		this.context = context;
	}

	
	/**
	 * The steps run in order: download first, then wipe the old extract folder, then unzip; a
	 * failure at any step ends in doInBackground's cleanup, which removes extractDir.
	 */
	private void doFullPatch(RNDownloadTaskParams params) throws IOException {
		Log.d(TAG, "DownloadTask doFullPatch：" + params.extractDir.getAbsolutePath());
		//download the zip to the target file
		downloadFile(params);

		//delete the extract folder and recreate it
		removeDirectory(params.extractDir);
		params.extractDir.mkdirs();
		
		//unzip the zip file into the extract folder
		RNSafeZipFile zip = new RNSafeZipFile(params.targetFile);
		Enumeration entries = zip.entries();
		while (entries.hasMoreElements()) {
			ZipEntry entry = (ZipEntry)entries.nextElement();
			String entryName = entry.getName();
			File targetFile = new File(params.extractDir, entryName);
			if (RNUpdateContext.DEBUG) {
				Log.d("RNUpdate", "Unzipping " + entryName);
			}
			// Directory entries only create folders; file entries are written by the safe zip
			// helper.
			if (entry.isDirectory()) {
				targetFile.mkdirs();
				continue;
			}
			zip.unzipToFile(entry, targetFile);
		}
		zip.close();
		if (RNUpdateContext.DEBUG) {
			Log.d("RNUpdate", "Unzip finished");
		}
	}


	private void downloadFile(RNDownloadTaskParams params) throws IOException {
		Log.d(TAG, "DownloadTask downloadFile");
		String url = params.url;
		File targetFile = params.targetFile;
		Log.d(TAG, "url----" + url);
		Log.d(TAG, "targetFile----" + targetFile.getAbsolutePath());
		OkHttpClient client = new OkHttpClient();
		Request request = new Request.Builder().url(url).build();
		Response response = client.newCall(request).execute();
		// Status codes above 299 throw an Error, which doInBackground catches as a Throwable.
		if (response.code() > 299) {
			throw new Error("Server return code " + response.code());
		}

		ResponseBody body = response.body();
		long contentLength = body.contentLength();
		Source source = body.source();
		if (targetFile.exists()) {
			targetFile.delete();
		}
		BufferedSink sink = Okio.buffer(Okio.sink(targetFile));
		long offset = 0;
		long bytesRead = 0;
		if (RNUpdateContext.DEBUG) {
			Log.d(TAG, "Downloading " + url);
		}
		int progress = 0;
		// Each read moves up to 4096 bytes into the sink's buffer, and emit pushes them to the
		// file.
		while ((bytesRead = source.read(sink.buffer(), DOWNLOAD_CHUNK_SIZE)) != -1) {
			offset += bytesRead;
			sink.emit();
			if (RNUpdateContext.DEBUG) {
				Log.d(TAG, "Progress " + offset + "/" + contentLength);
			}
			// The percentage is rounded, for example 2048 of 4096 bytes gives 50.0 + 0.5 = 50.
			// Progress is published only when the percentage rises, which limits the number of UI
			// updates.
			int newProgress = (int)((((double)offset * 100.0 / contentLength) + 0.5));
			if (newProgress > progress) {
				progress = newProgress;
				publishProgress(new long[][]{new long[]{offset, contentLength}});
			}
		}
		// The total must match the declared Content-Length exactly, otherwise the download counts
		// as failed.
		if (offset != contentLength) {
			throw new Error("Unexpected eof while reading downloaded update");
		}
		// A final progress pair is always published once the read loop ends.
		publishProgress(new long[][]{new long[]{offset, contentLength}});
		sink.writeAll(source);
		sink.close();
		if (RNUpdateContext.DEBUG) {
			Log.d("RNUpdate", "Download finished");
		}
	}


	/**
	 * Deletes depth-first so each directory is empty before its own delete; a path that does not
	 * exist is skipped, and a failed delete throws.
	 */
	private void removeDirectory(File dir) throws IOException {
		if (RNUpdateContext.DEBUG) {
			Log.d("Intra", "Removing " + dir);
		}
		if (dir.isDirectory()) {
			for (File f : dir.listFiles()) {
				String name = f.getName();
				if (!name.equals(".") && !name.equals("..")) {
					removeDirectory(f);
				}
			}
		}
		if (dir.exists() && !dir.delete()) {
			throw new IOException("Failed to delete directory");
		}
	}
	
	@Override
	protected Void doInBackground(RNDownloadTaskParams... params) {
		// Only the first parameter object is used.
		int type = params[0].taskType;
		try {
			switch (type) {
			case 0: {
				Log.d(TAG, "TASK_TYPE_CLEANUP");
				break;
			}
			case 1: {
				Log.d(TAG, "TASK_TYPE_PATCH_FULL");
				doFullPatch(params[0]);
				break;
			}
			}
			if (params[0].listener != null) {
				params[0].listener.onDownloadCompleted(params[0]);
			}
		} catch (Throwable e) {
			if (RNUpdateContext.DEBUG) {
				e.printStackTrace();
			}
			// Types 1 to 3 remove the extract folder, type 4 deletes the downloaded file, and any
			// other type leaves files as they are.
			switch (type) {
			case 1:
			case 2:
			case 3:
			{
				try {
					removeDirectory(params[0].extractDir);
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				break;
			}
			case 4: {
				params[0].targetFile.delete();
			}
			}
			Log.e(TAG, "download task failed", e);
			if (params[0].listener != null) {
				params[0].listener.onDownloadFailed(e);
			}
		}
		return null;
	}

}
