/*
 * Watches one directory for files that were closed after writing and, in delete mode, removes each
 * such file, then notifies a listener shared by all instances. Each instance remembers the last
 * file name it reported, so back-to-back events for the same name are reported only once.
 */
package com.dalrinex.m.capture;

import android.os.FileObserver;
import android.util.Log;

import java.io.File;

public class CaptureObserver extends FileObserver {
	
	private String mPath;
	private String prevPath = "";
	
	private boolean mIsDelete; 
	
	private static SecureCapture.SecureCaptureListener mListener;
	

	public CaptureObserver(String path, int mask, boolean isDelete) {
		super(path, mask);
		mPath = path;
		mIsDelete = isDelete;
	}

	public static void setListener(SecureCapture.SecureCaptureListener l) {
		mListener = l;
	}
	
	public String getObservPath() {
		return mPath;
	}
	
	@Override
	public void onEvent(int event, String path) {
		Log.i("TAG", String.format("path: %s %s, %d", mPath, path, event));
		
		if (path == null) return;
		
		switch (event) {
		case FileObserver.CLOSE_WRITE :
			// The file name is appended directly to mPath, so the watched path must end with a
			// separator, as every folder in SecureCapture does.
			String fullPath = mPath + path;
			File file = new File(fullPath);
			
			if (mIsDelete)
				file.delete();
			
			if (mListener != null && prevPath.equals(path) == false) {
				if (mIsDelete)
					mListener.onCaptureFileDeleted(fullPath);
				else
					mListener.onCaptureEvent();
				
				prevPath = path;
			}
			
			break;

		default : 
			break;
		}		
	}
}
