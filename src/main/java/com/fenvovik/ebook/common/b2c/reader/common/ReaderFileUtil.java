package com.fenvovik.ebook.common.b2c.reader.common;

import com.fenvovik.ebook.common.b2c.EBookCaseApplication;
import com.fenvovik.ebook.common.b2c.common.InstallException;
import com.fenvovik.ebook.common.b2c.drm.FLKDRMManager;
import com.fenvovik.ebook.common.b2c.drm.IFLKDRMManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ReaderFileUtil {

	public static int unZipDRMOfDownload(File inputFile, File outputDirectory) throws FileNotFoundException, IOException, Exception {
		return unZipDRM(inputFile, outputDirectory, "DOWN");
	}
	
	public static int unZipDRMOfNone(File inputFile, File outputDirectory) throws FileNotFoundException, IOException, Exception {
		// TocFileData is loaded first so that isValueAndKeyParse can pick the files to decrypt in
		// "NONE" mode.
		TocFileData tocMap = new TocFileData();
		tocMap.tocFileData();
		return unZipDRM(inputFile, outputDirectory, "NONE");
	}
	
	/**
	 * Unpacks every entry without decryption. An exception during extraction is printed and
	 * thrown on to the caller, so a partial extraction does not return normally.
	 */
	public static void extractZIP(File inputFile, File outputDirectory) throws FileNotFoundException, IOException, Exception {

		ReaderDebug.Debug("", "***********************************");
		ReaderDebug.Debug("", "FileUtil.extractZIP(File inputFile, File outputDirectory) 시작");
		ReaderDebug.Debug("", "***********************************");

		BufferedOutputStream dest = null;
		BufferedInputStream is = null;

		ZipFile zipfile = new ZipFile(inputFile);
		Enumeration e = zipfile.entries();

		try {


			while (e.hasMoreElements()) {
				ZipEntry entry = (ZipEntry) e.nextElement();
				if (is != null) is.close();
				is = new BufferedInputStream(zipfile.getInputStream(entry), 8192);
				int currentByte;
				// establish buffer for writing file
				byte data[] = new byte[8192];

				// write the current file to disk
				String fileName = entry.getName();


				File outFile = resolveEntryFile(outputDirectory, fileName);

				// find the parent directory of the file
				if ( !outFile.getParentFile().exists() ) outFile.getParentFile().mkdirs();

				if ( entry.isDirectory() ) // if its a directory, create it
				{
					outFile.mkdirs();
				}
				else {

					// write the current file to the destination
					FileOutputStream fos = new FileOutputStream(outFile);
					dest = new BufferedOutputStream(fos, 8192);

					// read the current entry from the zip file, extract it, and write the extracted file to disk
					while ( (currentByte = is.read(data, 0, 8192)) != -1 ) dest.write(data, 0, currentByte);

					// close the output streams here to avoid Too many files open exception
					// when unzipping VERY large archives
					dest.close();
				}
			}
		}
		catch(Exception ex) {
			ex.printStackTrace();
			throw ex;
		}
		finally {
			if (dest != null) dest.close();
			if (is != null) is.close();
			zipfile.close();
		}
	}

	/**
	 * DRM 복호화
	 * @param inputFile
	 * @param outputDirectory
	 * @param type DOWN, NONE
	 * @return 성공 시 0, DRM 키 설정 실패 시 -1
	 * @throws FileNotFoundException
	 * @throws IOException
	 * @throws Exception
	 */
	private static int unZipDRM(File inputFile, File outputDirectory, String type) throws FileNotFoundException, IOException, Exception {
		ReaderDebug.Debug("READER_DEBUG", ">>>>>>>>>>>>>> inputFile.getPath() : " + inputFile.getPath());
		ReaderDebug.Debug("READER_DEBUG", ">>>>>>>>>>>>>> inputFile.getName() : " + inputFile.getName());
		ReaderDebug.Debug("READER_DEBUG", ">>>>>>>>>>>>>> outputDirectory.getPath() : " + outputDirectory.getPath());
		ReaderDebug.Debug("READER_DEBUG", ">>>>>>>>>>>>>> outputDirectory.getName() : " + outputDirectory.getName());

		IFLKDRMManager drmMgr = new FLKDRMManager();

		// A result of -1 from setDrmKey means no key could be set for this file; nothing is
		// extracted and -1 is returned.
		if ( drmMgr.setDrmKey(inputFile) != -1 ) {

			ZipFile zipfile = new ZipFile(inputFile);
			try {
			Enumeration<?> e = zipfile.entries();
			while (e.hasMoreElements()) {
				ZipEntry entry = (ZipEntry) e.nextElement();
				BufferedInputStream is = new BufferedInputStream(zipfile.getInputStream(entry), 8192);

				int currentByte;
				// establish buffer for writing file
				byte data[] = new byte[8192];

				// write the current file to disk
				String fileName = entry.getName();

				File outFile = resolveEntryFile(outputDirectory, fileName);

				// find the parent directory of the file
				if ( !outFile.getParentFile().exists() ) outFile.getParentFile().mkdirs();

				if ( entry.isDirectory() ) // if its a directory, create it
				{
					outFile.mkdirs();
					// Directory entries have no data to copy or decrypt.
					continue;
				}


				// Only entries selected here go through decryptData; every other entry is written
				// out byte for byte.
				boolean bl = false; // 복호화 여부
				String orgFilePath = outFile.getPath();
				// For "DOWN" only .ncx files are decrypted; for "NONE" the choice is left to
				// TocFileData.isValueAndKeyParse on the output path.
				if(type.equals("DOWN")) {
					if(orgFilePath.endsWith(".ncx")) {
						bl = true;
					}
				} else if(type.equals("NONE")) {
					if(TocFileData.isValueAndKeyParse(orgFilePath)) {
						bl = true;
					}						
				}					

				if(bl == false) { // 복호화 대상이 아닌 경우
					// write the current file to the destination
					BufferedOutputStream dest = new BufferedOutputStream(new FileOutputStream(outFile), 8192);
					// read the current entry from the zip file, extract it, and write the extracted file to disk
					while ( (currentByte = is.read(data, 0, 8192)) != -1 ) dest.write(data, 0, currentByte);
					dest.close();
				} else { // 복호화 대상인 경우
					ReaderDebug.Debug("READER_DEBUG", ">>>>>>>>>>> bl start");
					// The whole entry is buffered in memory because decryptData takes one byte
					// array, so memory use grows with the entry size.
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					BufferedOutputStream out = new BufferedOutputStream(bos, 8192);
					ReaderDebug.Debug("READER_DEBUG", ">>>>>>>>>>> bl 1");
					streamCopy(is, out);
					ReaderDebug.Debug("READER_DEBUG", ">>>>>>>>>>> bl 2");
					// Closing here is harmless because streamCopy already closed both streams; bos
					// must be fully flushed before toByteArray.
					out.close();
					byte[] bsrc = bos.toByteArray();
					bos.close();
					ReaderDebug.Debug("READER_DEBUG", ">>>>>>>>>>> bl 3");
					byte[] decBytes = drmMgr.decryptData(bsrc);

					//데이터를 복호화 한 후 원래 경로에 사용할 파일명으로 저장함.
					ReaderDebug.Debug("READER_DEBUG", ">>>>>>>>>>> orgFilePath : " + orgFilePath);
					// The decrypted bytes replace the entry at its normal path, so readers open
					// the file under its usual name.
					BufferedOutputStream fos = new BufferedOutputStream(new FileOutputStream(orgFilePath), 8192);
					BufferedInputStream dis = new BufferedInputStream(new ByteArrayInputStream(decBytes), 8192);
					ReaderDebug.Debug("READER_DEBUG", ">>>>>>>>>>> bl 4");
					streamCopy(dis, fos);
					ReaderDebug.Debug("READER_DEBUG", ">>>>>>>>>>> bl 5");

					fos.close();
					dis.close();
					ReaderDebug.Debug("READER_DEBUG", ">>>>>>>>>>> bl 6");
				}
				// Closing "is" again after streamCopy has closed it has no further effect.
				is.close();
			}
			return 0;
			} finally {
				zipfile.close();
			}
		}
		return -1;
	}
	
	/**
	 * Maps a zip entry name to a file under outputDirectory and throws IOException when the
	 * canonical path escapes it, e.g. an entry named "../x" or an absolute path. Comparing
	 * canonical paths also resolves symlinks and "." segments before the prefix test.
	 */
	private static File resolveEntryFile(File outputDirectory, String fileName) throws IOException {
		File outFile = new File(outputDirectory, fileName);
		String basePath = outputDirectory.getCanonicalPath();
		// The separator is appended so that a sibling such as "/data/book2" does not pass the
		// prefix test for base "/data/book"; a root base already ends with the separator.
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		String outPath = outFile.getCanonicalPath();
		// Equality is allowed so an entry that resolves to the base directory itself is accepted.
		if ( !outPath.equals(basePath) && !outPath.startsWith(prefix) ) {
			throw new IOException("Zip entry outside target directory: " + fileName);
		}
		return outFile;
	}

	/**
	 * Copies until end of stream and always closes both streams, even on success. Read or write
	 * errors are logged and rethrown to the caller.
	 */
	public static void streamCopy(BufferedInputStream in, BufferedOutputStream out) throws IOException, Exception {
		
		int amountRead;
		byte[] buffer = new byte[1024];
		
		try {
			synchronized (buffer) {
				amountRead = in.read(buffer);
				while (amountRead != -1) {
					out.write(buffer, 0, amountRead);
					amountRead = in.read(buffer);
				}
			}
		} catch (Exception e) {
			ReaderDebug.Debug("READER_DEBUG", "copy Exception " + e.getMessage());
			throw e;
		} finally {
			if (in != null) in.close();
			if (out != null) out.close();
		}
		
	}	
	
	/**
	 * 파일을 복사한다.
	 * @param in 원본 파일
	 * @param out 생성할 파일
	 * @throws IOException
	 */
	public static void fileCopy(File in, File out) throws IOException {
	    FileChannel inChannel = new FileInputStream(in).getChannel();
	    FileChannel outChannel = null;
	    
	    try {
	        outChannel = new FileOutputStream(out).getChannel();
	        
	        // 한 번에 최대 maxCount 바이트씩 나누어 전송
	        int maxCount = (8 * 1024 * 1024) - (1024 * 32); 
	        long size = inChannel.size();
	        long position = 0;
	        // An empty source has size 0 and leaves an empty destination file.
	        while (position < size) {
	        	position += inChannel.transferTo(position, maxCount, outChannel);
	        }
	        
	    } catch(IOException e) {
	        // Copy errors are logged and rethrown, so copyFileToCache reports them as well.
	        ReaderDebug.Debug("READER_DEBUG", "copy Exception " + e.getMessage());
	        throw e;
	    } finally {
	        if (inChannel != null) {
	        	inChannel.close();	
	        }
	        if (outChannel != null) {
	        	outChannel.close();
	        }
	    }
	}


	public static boolean checkFile(String rootPath, String htmlName) {
		boolean bln = false;
		try {
			File tempFile = new File(rootPath, htmlName);
			if ( tempFile.exists() && tempFile.length() > 0 ) {
				bln = true;    
			}
		} catch (Exception e) {
			ReaderDebug.Error("READER_ERROR", e.toString());
		}
		return bln;
	}
	
	/**
	 * 파일을 Cache 디렉토리 아래로 복사한다.
	 * @param srcPath 원본 파일 경로 
	 * @param srcFile 원본 파일 명
	 * @param dstPath Cache 디렉토리 아래 경로
	 * @param dstFile Cache 디렉토리 아래 파일 명
	 */
	public static void copyFileToCache(String srcPath, String srcFile, String dstPath, String dstFile) throws InstallException{
	    try {
	    	File file = new File(srcPath + "/" + srcFile);
	    	if ( file.exists() ) {
	    		// Nothing is copied when the source is missing; the destination directory under
	    		// the cache dir must already exist.
	    		fileCopy(new File(srcPath, srcFile), new File(EBookCaseApplication.Instance().getCacheDir(), dstPath + "/" + dstFile));
	    	}
	    } catch(Exception e) {
            // The value 2 is passed to InstallException together with the cause.
            throw new InstallException("CacheInstall copyFile Exception " +  e.getMessage(), e, 2);
	    }
	}
	
	/**
	 * 전자책 파일 정상여부 파악
	 * @param path 전자책 경로
	 * @return
	 */
	public static boolean checkFile(String path) {
		File file = new File(path);
		// A directory counts as valid regardless of size; a plain file must be non-empty.
		return file.exists() && (file.isDirectory() || file.length() > 0);
		
	}
	
	/**
	 * Counts name suffixes .dat, cover, toc and metadata; the result is true only for exactly four
	 * matches, so a duplicate or missing kind changes the outcome.
	 */
	public static boolean chkEpubFile4SdCard(File file) {
		
		boolean bln = false;
		
		// list() returns null when the file is not a readable directory, which yields false.
		String[] list = file.list();
		int chkCount = 0;
		if ( list != null ) {
			int count = list.length;
			for (int i=0; i<count; i++) {
				String fileName = list[i];
				fileName = fileName.toLowerCase();
				if ( fileName.endsWith(".dat") ) {
					chkCount++;
				}
				if ( fileName.endsWith("cover") ) {
					chkCount++;
				}
				if ( fileName.endsWith("toc") ) {
					chkCount++;
				}		
				if ( fileName.endsWith("metadata") ) {
					chkCount++;
				}	
			}
			
			if ( chkCount == 4 ) {
				bln = true;
			}
		}
		
		return bln;
	}
		
	
	public  static void makeFilesDirectory(String name) {
		File tempFile = new File(EBookCaseApplication.Instance().getFilesDir(), name);
		if ( !tempFile.exists() ) {
			tempFile.mkdirs();
		}
	}
	
	/**
	 * 해당 폴더 및 하위 폴더를 삭제한다.
	 * @param file
	 * @return
	 */
    public static boolean deleteDir(File file) {

        // Returns the result of deleting the top folder only; failed child deletions show up as
        // that delete failing.
        boolean isSuccess = false;
        try {
            if (file.exists()) {

                File[] childFile = file.listFiles();
                for ( int idx = 0; idx < childFile.length; idx++) {
                    if (childFile[idx].isDirectory()) {
                        deleteDir(childFile[idx]);
                    } else {
                        childFile[idx].delete();
                    }
                }
                isSuccess = file.delete();
            }
        } catch (Exception e) {
            ReaderDebug.Debug("READER_DEBUG", e.getMessage());
        }
        return isSuccess;
    }
    
    /**
     * 스트림을 바이트 배열로 변환
     * @param istream
     * @return
     */
    public static byte[] readFully(InputStream istream) {
        byte[] bs = null;
        try {
            ByteArrayOutputStream bout = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            for (;;) {
                int num = istream.read(buf);
                if (num == -1) break;
                bout.write(buf, 0, num);
            }
            bs = bout.toByteArray();
            bout.close();
            ReaderDebug.debug("READER_DEBUG", "readFully() " + bs.length);
        } catch (Exception e) {
            ReaderDebug.Error("READER_ERROR", e.getMessage());
        }
        return bs;
    }
}
