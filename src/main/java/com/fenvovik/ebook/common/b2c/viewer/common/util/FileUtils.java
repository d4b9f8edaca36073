/*
 * Static file helpers: deleting a directory tree, reading a whole file into a byte array that is
 * decrypted when a key is given, and copying one file to another through NIO channels in chunks.
 * Each method stands alone and shares only the log tag.
 */
package com.fenvovik.ebook.common.b2c.viewer.common.util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Arrays;

import com.fenvovik.ebook.common.b2c.codec.Base64Decoder;
import com.fenvovik.ebook.common.b2c.codec.ContentDecryptor;
import com.fenvovik.ebook.common.b2c.codec.OpfCipher;
import com.fenvovik.ebook.module.util.AppLog;

/**
 * 文件工具方法
 */
public class FileUtils {
	
	private static final String TAG = "n";

	/**
	 * 递归删除目录及其下所有文件
	 */
	public static void deleteRecursively(File dir) {
		  // A path that does not exist is ignored, so calling this twice is harmless.
		  if(!dir.exists())
			  return;
		  
		  // listFiles returns null when the path is not a directory or cannot be listed; then only
		  // the path itself is deleted below.
		  File[] files = dir.listFiles();
		  if( files != null ){
			  for (File file : files) {
		    		if(file.isDirectory()){
		    			deleteRecursively(file);
		    		} else {
		    			file.delete();
		    		}
			  }
		  }
		  
		 // Runs after the children are removed, because a directory is only deleted when it is
		 // empty.
		 dir.delete();
	}

	/**
	 * 读取文件得到字节数组，第二个参数不为空时用其解码后的密钥解密
	 */
	public static byte[] readFileBytes(String fileName, String isDrm, String drmKey) {
		ContentDecryptor cipherer = new OpfCipher();
		File file = new File(fileName);
		boolean isEnabledDrm = false;
		
		// Only the second argument decides decryption: when it is non-blank, it is Base64-decoded
		// and the result is the cipher key.
		if( isDrm != null && isDrm.trim().length() != 0 ){
			isEnabledDrm = true;
			cipherer.setKey(new String(Base64Decoder.decodeString(isDrm)));
		}
		
		BufferedInputStream bufferedInputStream = null;
		try {
			bufferedInputStream = new BufferedInputStream(new FileInputStream(file));
			// Capacity is twice the file length, so the reads fit; after the loop, position()
			// equals the number of bytes read, and copyOf trims the backing array to that length.
			ByteBuffer byteBuffer = ByteBuffer.allocate((int) (file.length() * 2));
			byte[] buffer = new byte[1024 * 8];
			
			int readCount = -1;
			while ((readCount = bufferedInputStream.read(buffer)) != -1) {
				byteBuffer.put(buffer, 0, readCount);
			}
			
			byte[] resultBytes = null;
			
			if ( isEnabledDrm )
				resultBytes = cipherer.decrypt(Arrays.copyOf(byteBuffer.array(), byteBuffer.position()));
			else
				resultBytes = Arrays.copyOf(byteBuffer.array(), byteBuffer.position());
			
			return resultBytes;
		} catch (Exception e) {
			// Any failure, whether opening, reading or decrypting, is logged and turns into a null
			// result, so callers must check for null.
			AppLog.error2(TAG, e);
			return null;
		} finally {
			if (bufferedInputStream != null)
				try {
					bufferedInputStream.close();
				} catch (Exception e) {
				}
		}
	}
	
	/**
	 * 复制文件
	 */
	public static void copyFile(File src, File dest) throws IOException {
		  FileChannel srcChannel = null;
		  FileChannel dstChannel = null;
		  try {
		   srcChannel = new FileInputStream(src).getChannel();
		   dstChannel = new FileOutputStream(dest).getChannel();
		   long count = 0;
		   long size = srcChannel.size();
		
		   // 分块传输
		   while (count < size) {
		    // transferTo may move fewer bytes than asked, so count advances by the amount actually
		    // moved; a 20,000,000-byte file takes at least three calls (8355840 + 8355840 +
		    // 3288320).
		    count += srcChannel.transferTo(count, 8355840, dstChannel);
		   }
		  } catch (IOException e) {
		   AppLog.error2(TAG, e);
		   // Rethrown after logging, so callers still see the failure; the finally block closes
		   // both channels either way.
		   throw e;
		  } finally {
		   if (srcChannel != null) {
		    srcChannel.close();
		   }
		   if (dstChannel != null) {
		    dstChannel.close();
		   }
		  }
	}
	

}
