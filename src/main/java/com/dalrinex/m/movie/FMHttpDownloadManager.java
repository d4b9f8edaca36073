/*
 * Streams an HTTP resource with Range requests so reading can resume or jump to any byte offset.
 * open stores the URL and connects from lastDownloadOffset. readFully fills a buffer and advances
 * that offset, and seek moves the offset and reconnects. Both constructors replace the
 * process-wide default java.net.Authenticator, so they affect every HttpURLConnection in the
 * process. open must run before read, readFully, getSize or close, because the stream is null
 * until then.
 */
package com.dalrinex.m.movie;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.PasswordAuthentication;
import java.net.URL;
import java.util.Arrays;

public class FMHttpDownloadManager {
	private HttpURLConnection urlConnection = null;
	private InputStream inputStream = null;
	private String URL;
	private long totalURLFileSize = 0;
	/**
	 * Start of the next Range request. Only readFully and seek change it; read bypasses it.
	 */
	private long lastDownloadOffset = 0;
	private HttpFileAuthenticator mAuth;
	public static final int DEFAULT_TIMEOUT = 10000; 
	
	String mId;
	String mPassword;
	
	public FMHttpDownloadManager(String id, String pw){
		mId = id;
		mPassword = pw;
		mAuth = new HttpFileAuthenticator(id, pw);
		// Authenticator.setDefault is global, and the constructor without arguments resets it to
		// null.
		Authenticator.setDefault(mAuth);
	}
	
	public FMHttpDownloadManager(){
		Log.i("HttpFile", "do not authentication");
		Authenticator.setDefault(null);
	}
	
	private void connectionAndInputStream() throws IOException
	{
        URL url = new URL(URL);
        urlConnection = (HttpURLConnection) url.openConnection();
        // Asks for everything from the offset to the end; for example, offset 204800 sends
        // "bytes=204800-".
        urlConnection.setRequestProperty("Range", "bytes=" + lastDownloadOffset+"-");
    	urlConnection.setConnectTimeout(MediaSettings.CONNECT_TIMEOUT);
    	urlConnection.setReadTimeout(MediaSettings.READ_TIMEOUT);
        urlConnection.connect();
        int responseCode = urlConnection.getResponseCode();
        Log.i("connectionAndInputStream", "http responseCode:" + responseCode);
        // The message tells callers whether no credentials were supplied ("401") or the supplied
        // ones were rejected.
        if(responseCode == HttpURLConnection.HTTP_UNAUTHORIZED){
        	if(mAuth == null){
        		throw new IOException("401");
        	}
        	else{
        		throw new IOException("INVALID_URL_AUTH");
        	}
        }
        if(mAuth != null){
        	mAuth.setValidPassword();
        }
        // For a ranged 206 response, this is the length of the remaining range rather than the
        // whole file, and -1 when the server sends no length.
        totalURLFileSize = urlConnection.getContentLength();
        inputStream = urlConnection.getInputStream();
	}
	
	/**
	 * Reads until the buffer is full or the stream returns 0 or -1. It returns -1 only when
	 * nothing was read, otherwise the possibly short count added to the offset. For a 102400-byte
	 * buffer, reads of 30000 then -1 return 30000 and advance the offset by 30000.
	 */
	private int download(byte[] buffer) throws IOException{
		int dstBufferSize = buffer.length;
		int downloadSize = 0, currSize = 0;
		// Zeroing means bytes past a short read are 0, not leftovers from the previous chunk.
		Arrays.fill(buffer, (byte) 0);
		do{
			currSize = inputStream.read(buffer, downloadSize, dstBufferSize - downloadSize);
			if(currSize <= 0){
				break;
			}
			downloadSize += currSize;
		}while(downloadSize != dstBufferSize);
		if(currSize == -1 && downloadSize == 0){
			downloadSize = currSize;
		}else{
			lastDownloadOffset += downloadSize; 
		}
		return downloadSize;
	}
	
	public void close() throws IOException{
		inputStream.close();
	}
	
	public long getSize(){
		return totalURLFileSize;
	}
	
	public void open(String url) throws IOException{
		URL = url;
		connectionAndInputStream();
	}
	
	public int read(byte[] b) throws IOException{
		return inputStream.read(b);
	}
	
	public int readFully(byte[] b) throws IOException{
		return this.download(b);
	}
	
	public void seek(long pos) throws IOException{
		lastDownloadOffset = pos;
		if(inputStream != null){
			// The old stream is closed on its own thread, so seek does not wait for that close
			// before reconnecting.
			final InputStream stream = inputStream;
			Thread closeStream = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						stream.close();
					} catch (IOException e) {
					}
				}
			});
			closeStream.start();
		}
		connectionAndInputStream();
	}
	
	@Deprecated
	public void setTimeOut(int TimeOutMilliSecond){
		
	}
	
	/**
	 * The constructor arguments are not kept; credentials come from the enclosing manager's mId
	 * and mPassword.
	 */
	public class HttpFileAuthenticator extends Authenticator{
		private boolean isVaildPassword = false;
		private int authTryCount = 0;
		
		public HttpFileAuthenticator(String id, String pw) {
		}
		
		@Override
		protected PasswordAuthentication getPasswordAuthentication() {
			// The count is incremented inside the log call before the check. The first request
			// gets credentials, and a second one before setValidPassword returns null, which ends
			// the retry and surfaces as a 401.
			Log.i("Authenticator", authTryCount++ + "resquest Type:" +getRequestingScheme());
			if(!isVaildPassword && authTryCount >= 2){
				return null;
			}
			return new PasswordAuthentication(mId, mPassword.toCharArray());
		}
		
		public void setValidPassword(){
			isVaildPassword = true;
		}
	}
}
