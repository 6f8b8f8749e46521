/*
 * Holds the inputs one RNDownloadTask reads; taskType 1 runs the full patch.
 */
package com.quadelin.android.reactnative.upgrade;

import java.io.File;

class RNDownloadTaskParams {
	
	int taskType;
	String url;
	File targetFile;
	File extractDir;
	RNUpdateContext.DownloadFileListener listener;
	
}
