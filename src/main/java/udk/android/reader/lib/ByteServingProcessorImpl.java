/*
 * Fetches a resource over HTTP with one reused HttpClient and streams its body into caller
 * buffers. The expected order is an open call, which stores the response entity, then
 * readFromOpened calls, which turn that entity into an input stream on first use, then close,
 * which releases whichever of the two is still held. Every failure is logged, shown as a short
 * toast, and reported as 0.
 */
package udk.android.reader.lib;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.io.InputStream;
import java.nio.ByteBuffer;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;


import udk.android.code.KeepName;
import udk.android.util.CloseUtil;
import udk.android.util.LogUtil;
import udk.android.util.http.ByteServingProcessor;

@KeepName
public class ByteServingProcessorImpl implements ByteServingProcessor{
    private Context context;
    private HttpClient client;
    private HttpEntity entity;
    private InputStream is;
    
    public ByteServingProcessorImpl(Context context){
        this.context = context;
        client = new DefaultHttpClient();
    }
    
    @KeepName
    public void close() {
        if (is != null) {
            CloseUtil.close(is);
            is = null;
        }
        if (entity != null) {
            try {
                entity.consumeContent();
            } catch (Exception e) {
                LogUtil.e(e);
            }
            entity = null;
        }
    }
    
    @KeepName
    public long open(String address) {
        try {
            // A malformed address or any request failure jumps to the catch below.
            HttpGet get = new HttpGet(address);
            HttpResponse response = client.execute(get);
            entity = response.getEntity();
            // On an exception 0 is returned instead, after the error is shown.
            long contentLength = entity.getContentLength();
            // an unknown length (-1, e.g. a chunked response) can't be served, so it is a failure too
            if (contentLength < 0) {
                return 0;
            }
            
            // a negative length tells the caller that byte ranges are not supported
            Header header = response.getFirstHeader("Accept-Ranges");
            // Example: a 5000-byte body without an "Accept-Ranges: bytes" header yields -5000;
            // with it, 5000.
            if (header == null || !"bytes".equals(header.getValue())) {
                contentLength *= -1;
            }
            
            return contentLength;
        } catch (final Exception e) {
            LogUtil.e(e);
            // Posting to the main looper lets the toast show even when open runs on a background
            // thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    Toast.makeText(context, new StringBuilder("## 네트워크 에러 : ").append(e.getMessage()).toString(), Toast.LENGTH_SHORT).show();
                }
            });
        }
        
        return 0;
    }
    
    @KeepName
    public long open(String address, int start, int end) {
        try {
            HttpGet get = new HttpGet(address);
            // The range end is inclusive, so start 0 and end 99 asks for 100 bytes; the returned
            // length is that of the body actually sent.
            get.setHeader("Range" , "bytes=" + start + "-" + end);
            HttpResponse response = client.execute(get);
            entity = response.getEntity();
            return entity.getContentLength();
        } catch (final Exception e) {
            LogUtil.e(e);
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    Toast.makeText(context, new StringBuilder("## 네트워크 에러 : ").append(e.getMessage()).toString(), Toast.LENGTH_SHORT).show();
                }
            });
        }
        
        return 0;
    }
    
    @KeepName
    public int readFromOpened(ByteBuffer buffer, int length) {
        // The whole array goes into the buffer, so when fewer than length bytes arrive the tail
        // put is zeros; the return value tells how many are real.
        byte[] bytes = new byte[length];
        int read = readFromOpened(bytes);
        buffer.put(bytes);
        return read;
    }
    
    @KeepName
    public int readFromOpened(byte[] array) {
        int length = 0;
        try {
            // The entity is swapped for its stream on the first read so later reads continue where
            // the last left off, and close then only has the stream to close.
            if (is == null && entity != null) {
                is = entity.getContent();
                entity = null;
            }
            
            // Loops because one read may return fewer bytes than asked; it stops when the array is
            // full or the stream ends, e.g. 300 bytes left for a 1024-byte array returns 300.
            do {
                int size = is.read(array, length, array.length - length);
                if (size < 0) { break; }
                length += size;
            } while (length < array.length);
        } catch (final Exception e) {
            LogUtil.e(e);
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    Toast.makeText(context, new StringBuilder("## 네트워크 에러 : ").append(e.getMessage()).toString(), Toast.LENGTH_SHORT).show();
                }
            });
        }
        
        return length;
    }
}
