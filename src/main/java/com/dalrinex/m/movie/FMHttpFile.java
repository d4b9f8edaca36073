/*
 * Downloads an HTTP file progressively into a temp file so playback can begin before the download
 * finishes. init connects, writes the first chunks through FMProgressiveManager until prepareData
 * bytes are stored, and creates the background HttpThread, which start launches to fetch the rest.
 * A seek pauses that thread, records a slice in FileManager, reconnects at the new offset,
 * prefetches some chunks and resumes the thread. FileManager tracks the downloaded byte ranges, so
 * when writing runs into an existing slice the download jumps past it. The download counts as
 * complete once the current slice covers 0 to the file size. Listeners receive progress, errors
 * and completion.
 */
package com.dalrinex.m.movie;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class FMHttpFile {
	private FMHttpDownloadManager httpManager;
	private FileManager fileManager;
	private String url;
	private FMProgressiveManager progressiveManager;
	private HttpThread downThread;
	private boolean isCancel;
	/**
	 * Replaced in init by a per-instance httpstream file in tempdownload/.
	 */
	private String mTempFile = Environment.getExternalStorageDirectory().toString() + "/httpopen.tmp" ;
	private HttpFileEventListener mListener = null;
	private HttpFileDownloadProgressListener mProgressListener = null;
	private boolean mIsDownloaded = false;

	String mId;
	String mPassword;


	private String TAG = "HttpFile";
	/**
	 * Chunk size for every readFully call: 100 KiB.
	 */
	byte[] buf = new byte[100*1024];

	/**
	 * Bytes that must be written before init returns, 500 KiB by default, lowered to the file size
	 * when the file is smaller.
	 */
	private int prepareData = 500*1024;
	
	public FMHttpFile(String url) throws IOException
	{
		init(url);
	}
	
	public FMHttpFile(String url, int prepareSize) throws IOException
	{
	    prepareData = prepareSize;
		init(url);
	}
	
	public FMHttpFile(String url, int prepareSize, HttpFileDownloadProgressListener listener) throws IOException
	{
		this.mProgressListener = listener;
	    prepareData = prepareSize;
		init(url);
	}
	
	public FMHttpFile(String url, int prepareSize, HttpFileDownloadProgressListener listener, String id, String pw) throws IOException
	{
		this.mId = id;
		this.mPassword = pw;
		this.mProgressListener = listener;
	    prepareData = prepareSize;
		init(url);
	}
	
	private void init(String url) throws IOException{
		String downloadDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/tempdownload/";
		File file = new File(downloadDir);
		if(!file.exists()){
			file.mkdir();
		}
		// nanoTime gives each instance its own temp file in tempdownload/.
		mTempFile = downloadDir + "httpstream" + System.nanoTime() + ".tmp";

		this.url = url;
		// Credentials are used only when both are set; otherwise the unauthenticated manager
		// clears the global authenticator.
		if(mId != null  && mPassword != null){
			httpManager = new FMHttpDownloadManager(mId, mPassword);
		}else{
			httpManager = new FMHttpDownloadManager();
		}
		httpManager.open(this.url);
		fileManager = new FileManager();
		// Opens the first slice at offset 0 for the initial buffering.
		fileManager.addStartPosition(0);
		
		FMLog.d(TAG, "buffering for start");	
		// readFully returns -1 only when the stream ends before any byte, so an empty response
		// fails here.
		if (httpManager.readFully(buf) >= 0) {
		}else{
			throw new IOException("http url download stream error");
		}

		progressiveManager = new FMProgressiveManager();
		// The file size comes from the first response's content length, cast to int.
		progressiveManager.initWithData(buf, (int)httpManager.getSize(),mTempFile);
		this.updateProgress();
		
		// For example, a 300 KiB file with the default 500 KiB target waits for 300 KiB instead of
		// looping past the end.
		if(prepareData > httpManager.getSize()){
			prepareData = (int) httpManager.getSize();
		}
		
		// A cancel is checked once per chunk. It closes everything and returns without creating
		// the download thread.
		while(progressiveManager.getWriteOffset() < prepareData) {
			synchronized (this) {
				if(isCancel){
					FMLog.d(TAG, "Http File Init Canceled");
					close();
					return ;
				}
			}
			int readSize = 0;
			if((readSize = httpManager.readFully(buf)) >= 0) {
			}else{
				throw new IOException("http url download stream error");
			}
			progressiveManager.addData(buf, readSize);
			this.updateProgress();
			FMLog.d(TAG, String.format("read size = %d, buffer size = %d, total size = %d", readSize, buf.length, progressiveManager.getWriteOffset()));
		}
		FMLog.d(TAG, "buffering ended");	
		// Fixes the end of the first slice at the amount buffered so far.
		fileManager.updateWritePositon(progressiveManager.getWriteOffset());
		// Created but not started; start() launches it.
		downThread = new HttpThread();
	}
	
	private void updateProgress(){
		if(mProgressListener != null){
			mProgressListener.onDownloadProgress((int)progressiveManager.getWriteOffset(), (int)progressiveManager.getFileSize());
		}
	}
	
	public void cancel(){
		synchronized (this) {
			isCancel = true;
		}
	}
	
	/**
	 * Stops the download thread, then closes the network stream and the temp file and deletes the
	 * temp file on a separate thread. Failures there are only logged.
	 */
	public void close(){
		if(downThread != null){
			downThread.exit();
		}
		Thread t = new Thread(new Runnable() {
			public void run() {
				try {
					httpManager.close();
					progressiveManager.close();
					progressiveManager.deleteDownloadFile();
				} catch (IOException e) {
					FMLog.e("FMPlayer", "fall to close");
				}
			}
		});
		t.start();
	}
	
	public long getDownloadedSize()
	{
	    return progressiveManager.getWriteOffset();
	}

	public String getFilePath() {
		return mTempFile;
	}

	public long getSize()
	{
	    return progressiveManager.getFileSize();
	}
	
	public boolean isCompletedDownload(){
		return mIsDownloaded ;
	}
	
	public void reconnection() throws IOException
	{
	    // Reconnects at the current write offset so the download continues where the temp file
	    // ends.
	    httpManager.seek(progressiveManager.getWriteOffset());  // Restart connection
	    
	    downThread.restart();
	}
	
	/**
	 * When seekPos lies inside a downloaded slice, the download continues from that slice's end
	 * instead of fetching the bytes again. For example, with slice [0, 800000], seek(300000)
	 * resumes at 800000. At the end of the file it returns with the thread still paused. Otherwise
	 * it prefetches up to two chunks (200 KiB) before restarting. On failure the listener is told
	 * and the thread stays paused.
	 */
	public void seek( long seekPos )
	{
		try{
			downThread.pause();
			long continueEnd = fileManager.addStartPosition(seekPos);

			if(continueEnd > 0){
				seekPos = continueEnd;
			}
			progressiveManager.seek(seekPos);
			if(seekPos == progressiveManager.getFileSize()){
				return;
			}else{
				httpManager.seek(seekPos);
				int readSize = 0;
				for(int i = 0; i < 2; i++){
					readSize = httpManager.readFully(buf);
					if(readSize < 0){
						break;
					}
					progressiveManager.addData(buf, readSize);
				}
				fileManager.debugPrint();
				downThread.restart();
			}
		}catch(IOException ie){
			if(mListener != null){
				mListener.onHttpConnentionError(ie);
			}
			downThread.pause();
		}
	}
	
	/**
	 * Like seek(long) but prefetches enough chunks to reach seekEnd. For seekPos 1000000 and
	 * seekEnd 1250000, count is 250000/102400 + 1 = 3. It stops early on a short chunk, which
	 * marks the end of the stream.
	 */
	public void seek( long seekPos, long seekEnd )
	{
		try{
			downThread.pause();
			long continueEnd = fileManager.addStartPosition(seekPos);
			if(continueEnd > 0){
				seekPos = continueEnd;
			}
			progressiveManager.seek(seekPos);
			if(seekPos == progressiveManager.getFileSize()){
				return;
			}else{
				httpManager.seek(seekPos);
				int count = 1;
				if(seekPos <= seekEnd){
					count = (int)((seekEnd - seekPos) / buf.length) + 1;
				}else{
					count =  1;
				}
				// "%d00k" prints the chunk count followed by "00k", so 3 chunks log as "300k".
				Log.i(TAG, String.format("http seek buffering start, size %d00k", count));
				for(int i = 0; i < count; i++){
					int readSize = httpManager.readFully(buf);
					if(readSize < 0){
						break;
					}
	                progressiveManager.addData(buf, readSize);
	                this.updateProgress();
	                if(readSize != buf.length){
	                	break;
	                }
				}
				fileManager.debugPrint();
				downThread.restart();
			}
		}catch(IOException ie){
			if(mListener != null){
				mListener.onHttpConnentionError(ie);
			}
			downThread.pause();
		}
		Log.i(TAG, "http seek buffering end");

	}
	
	public void setOnHttpDownloadListener(HttpFileEventListener listener){
		mListener = listener;
	}
	
	public void start(){
		if (!downThread.isAlive()) {
			downThread.start();
		}
	}
	
	/**
	 * The pause and exit flags are guarded by this thread's monitor. exit and restart call notify
	 * to wake the wait loop.
	 */
	private class HttpThread extends Thread{
		private boolean isPause = false;
		private volatile boolean isRunning = true;
		
		public void exit(){
			synchronized (this) {
				isRunning = false;
				notify();
			}
		}
		
		public void pause(){
			synchronized (this) {
				isPause = true;
			}
		}
		
		public void restart(){
			synchronized (this) {
				isPause = false;
				notify();
			}
		}
		
		public void run(){
			int readSize = 0;
			FMLog.d(TAG, "Download Thread Start");
			while(isRunning){
				synchronized(this)
				{
					while(isPause && isRunning){
						try {
							FMLog.d(TAG, "http download paused");
							wait();
						} catch (InterruptedException e) {
							FMLog.e("FMPlayer", "http download paused is failed");
						}
					}
					if(!isRunning){
						break;
					}
				}
				
				synchronized (this) {
					try {
						// A full file pauses the thread; continue goes straight back to the wait
						// loop and skips the sleep.
						if(progressiveManager.getFileSize() == progressiveManager.getWriteOffset()){
							isPause = true;
							continue;
						}else{
							readSize = httpManager.readFully(buf);
							if (readSize > 0) {
							    progressiveManager.addData(buf, readSize);
							    updateProgress();
								
							}
							
							// A short chunk means the stream or range ended, so the thread waits
							// for a seek or reconnection to restart it.
							if(readSize != buf.length){
								isPause = true;
							}
							
							// A nonzero result means the written data reached an existing slice,
							// so the download jumps to that slice's end, or only the file position
							// moves when that end is the file's end.
							final long updCurPos = fileManager.updateWritePositon(progressiveManager.getWriteOffset());
						
							if(updCurPos == progressiveManager.getFileSize()){
								progressiveManager.seek(updCurPos);
							}else if (updCurPos > 0){
								httpManager.seek(updCurPos);
								progressiveManager.seek(updCurPos);
							}
							updateProgress();

							 
							if(fileManager.isCompletedDownload()){
								mIsDownloaded = true;
								FMLog.d(TAG, "Http File Donwload Completed!!!");

								if(mListener != null){
									mListener.onDownloadComplete();
								}
								break;
							}

						}
					} catch (IOException e) {
						if(mListener != null){
							mListener.onHttpConnentionError(e);
						}
						isPause = true;
					}
				}
				// The 300 ms pause between chunks happens outside the lock, so pause, restart and
				// seek can take the monitor.
				try {
					Thread.sleep(300);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			FMLog.d(TAG, "http download thread exit");
		}
	}
	
	/**
	 * mEnd starts at 0 and both ends count as covered.
	 */
	class FileSlice{
		long mStart;
		long mEnd;
		
		public FileSlice(long start) {
			mStart = start;
		}
		public boolean isCovered(long pos){
			return mStart <= pos && mEnd >= pos;
		}
	}
	
	/**
	 * Holds the downloaded byte ranges; selected is the slice currently being extended by the
	 * writer.
	 */
	class FileManager{
		ArrayList<FileSlice> positions = null;
		FileSlice selected;
		long nearestEnd = 0;
		public FileManager() {
			positions = new ArrayList<FileSlice>();
		}
		
		/**
		 * Selects the first slice covering startPos and returns its end. If none covers it, it
		 * adds and selects a new slice and returns 0.
		 */
		public long addStartPosition(long startPos){
			if(!positions.isEmpty()){
				for(FileSlice temp : positions){
					if(temp.isCovered(startPos)){
						selected = temp;
						return temp.mEnd;
					}
				}
			}
			selected = new FileSlice(startPos);
			positions.add(selected);
			return 0;
		}
		
		public void debugPrint(){
			int count = 0;
			for(FileSlice temp : positions){
				count++;
				FMLog.d(TAG, String.format("%d list %d, %d", count, temp.mStart, temp.mEnd));
				
			}
		}
		
		public boolean isCompletedDownload(){
			return selected.mStart == 0 && selected.mEnd == progressiveManager.getFileSize();
		}
		
		/**
		 * Looks for another slice covering endPos, takes its end and removes it, merging it into
		 * selected. For example, selected [0, 500000] plus [700000, 900000] with endPos 700000
		 * gives [0, 900000] and returns 900000. With no match, nothing is removed and selected
		 * ends at endPos.
		 */
		public long updateWritePositon(long endPos){
			int index = 0;
			long compleatedEnd = 0;
			for(; index < positions.size(); index++){
				if(positions.get(index).isCovered(endPos) && !positions.get(index).equals(selected)){
					compleatedEnd = positions.get(index).mEnd;
					break;
				}
			}
			if(index >= 0 && index < positions.size()){
				positions.remove(index);
			}
			if(compleatedEnd > 0){
				debugPrint();
			}
			selected.mEnd = compleatedEnd > 0 ? compleatedEnd : endPos;
			return compleatedEnd;
		}
	}
	
	public interface HttpFileEventListener{
		public void onHttpConnentionError(IOException e);
		public void onDownloadComplete();
	}
	
	public interface HttpFileDownloadProgressListener{
		public void onDownloadProgress(int writeOffset, int fileSize);
	}
}
