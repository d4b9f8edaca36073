package com.dalrinex.m.movie;

import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * 
 *
 *	Buffer handling을 담당한다.
 */

public class FMProgressiveManager {

	private static final String TAG = "DownloadManager";

    private String downloadFilePath = null;
    private RandomAccessFile downloadFile = null;
    private long fileSize;
    private long writeoffset=0;
    /**
     * Added to the offset reported to native code once the whole file has been written.
     */
    private final int BUFFER_SIZE = 40960;
    
    private String filePath;
    /**
     * Relative to the external storage root; used only when initWithData gets a null path.
     */
    private String tempfile = "/FM_temp/fm_temp.avi";
    private String sdcardPath = null; 


    public FMProgressiveManager(){
    	
    }   
    
    
    /**
     * Returns false and leaves sdcardPath unchanged when external storage is not mounted.
     */
    private boolean setSdcardPath(){
    	String ext = Environment.getExternalStorageState(); 
    	if(ext.equals(Environment.MEDIA_MOUNTED))
           sdcardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
    	else 
    		return false;   	
    	return true;
    }

    
    /**
     * Temp buffer에 병합한다.
     * @param data
     * @param length
     * @throws IOException
     */
    public void addData(byte[] data, int length) throws IOException{

    	downloadFile.write(data,0,length);		//Temp buffer에 write
        // Example: fileSize 1000000 and the last chunk brings writeoffset to 1000000, so native is
        // told 1040960.
        writeoffset += length;
        
        // 파일 끝까지 받았으면 native 쪽에는 BUFFER_SIZE 만큼 더 큰 offset을 알린다.
        Native.setWriteOffset(fileSize == writeoffset ? writeoffset + BUFFER_SIZE : writeoffset);    //Native code로 buffering firstpos 를 전달한다.   
    }
    
    
    public void close() throws IOException{
    	if(downloadFile != null)
    	{
    		downloadFile.close();
    		downloadFile = null;
    	}
    }
    
    public synchronized void deleteDownloadFile(){
    	
    	final File localFile = new File(downloadFilePath);
    	if (localFile.exists()) {  		
    		localFile.delete();
    	}
    }
    
    public synchronized void deleteTempfile(){
    	
    	final File localFile = new File(downloadFilePath);    	
    	if (localFile.exists()){
    		  		
    		localFile.delete();
    	}

    }
    
    /**
     * @return downloadFilePath
     */
    public String getFilePath(){
    	return downloadFilePath;
    }
    
    /**
     * @return fileSize
     */
    public long getFileSize(){
    	return fileSize;
    }
    
    public long getWriteOffset(){
    	return writeoffset;
    }
    
    
    /**
     * 최초 play시에 첫 delivery buffer를 연결한다.
     * @param data
     * @param length
     * @return 성공 시 true, 아니면 false
     */
    public boolean initWithData( final byte[] data, final int length, String abspath) {
   	
    
        if (length <= 0  || data == null) return false;
    	
        // The file is preallocated to length bytes; at most length bytes of data are written and counted.
        fileSize = length;
 
        filePath = abspath;
        
        if(!setSdcardPath()) return false;
        
        if(filePath==null)
        	downloadFilePath = sdcardPath + tempfile;
        else
        	downloadFilePath = (filePath);
        
		// Parent directory of the target path; mkdir makes only that last level and returns false
		// if it already exists.
		File file = new File(downloadFilePath.substring(0, downloadFilePath.lastIndexOf('/')));
		if(file.mkdir())
			FMLog.i(TAG, "file path create");
        
        // Removes any earlier file at this path before it is reopened and resized.
        deleteTempfile();
  
    	boolean opened = false;
    	try {
    	
    		downloadFile = new RandomAccessFile(downloadFilePath, "rw");
    		downloadFile.setLength(fileSize);  	
    		downloadFile.write(data, 0, Math.min(length, data.length));
    		writeoffset = Math.min(length, data.length);
    		Native.setWriteOffset(writeoffset);
    		Native.setFileSize(fileSize);
    		opened = true;
    	} catch (IOException e) {
    		// Rethrows the IOException unchecked, since this method declares no exceptions.
    		throw sneakyThrow(e);
    	} finally {
    		
    		if (!opened && downloadFile != null) {
    			try {
    				downloadFile.close();
    			} catch (IOException e) {
    				downloadFile = null;
    			}
    		}
    	}

    	return true;	
    }
    
    /**
     * Moves the write position; the next addData writes from seekpos, and native is told the same
     * offset.
     */
    public void seek(long seekpos) throws IOException {
        
        downloadFile.seek(seekpos);
        writeoffset = seekpos;
		Native.setWriteOffset(seekpos);
	
	}

    /**
     * checked exception을 선언 없이 그대로 다시 던진다.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    	// Declared to return RuntimeException so callers can write "throw sneakyThrow(e)"; it
    	// never returns normally.
    	throw (T) thrown;
    }

}
