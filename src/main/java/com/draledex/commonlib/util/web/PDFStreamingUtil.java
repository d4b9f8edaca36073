/*
 * Streams PDF bytes into an HTTP response, either a whole stream of known length or one inclusive
 * byte range of a file described by a Content-Range header. Each path resets the response before
 * setting headers, releases its source if that reset throws, copies bytes to an OutputStream taken
 * from the response, and hands source and output to CloseUtil.close at the end.
 */
package com.draledex.commonlib.util.web;

import com.draledex.commonlib.util.CloseUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;

import javax.servlet.http.HttpServletResponse;

public class PDFStreamingUtil {
	
	public static void writeEntirePDF( InputStream input, long length, int bufferSize, HttpServletResponse response) throws IOException {
		try {
			// Resetting first discards anything already buffered; the servlet API throws
			// IllegalStateException here if the response is committed, and the input is closed
			// before rethrowing because no finally covers this step.
			response.reset();
		} catch ( RuntimeException e ) {
			CloseUtil.close( new Object[]{ input } );
			throw e;
		}
		// 필수 헤더
		response.setHeader( "Content-Type", "application/pdf" );
		response.setHeader( "Accept-Ranges", "bytes" );
		response.setHeader( "Content-Length", new StringBuffer().append(length).toString() );
		response.h((int)length);
		
		// PDF 데이터 전송
		OutputStream stream = null;
		try {
			stream = response.g();
			// bufferSize must be at least 1: with an empty buffer read returns 0, never -1, and
			// the loop does not end.
			byte[] bytes = new byte[bufferSize];
			int index = 0;
			
			while ( ( index = input.read( bytes ) ) > -1 ) {
				stream.write( bytes, 0, index );
			}
			
			stream.flush();
			
		} finally {
			CloseUtil.close( new Object[]{ input, stream } );
		}
	}
	
	public static void writeEntirePDF( String path, int bufferSize, HttpServletResponse response ) throws IOException {
		File file = new File(path);
		writeEntirePDF( new FileInputStream(file), file.length(), bufferSize, response );
	}
	
	public static void writeSinglePartOfPDF( String path, long from, long to, HttpServletResponse response ) throws IOException{
		
		// PDF 데이터 로드
		RandomAccessFile randomAccessFile = null;
		int len = 0;
		long fileLength = 0;
		 
		File file = new File(path);
		randomAccessFile = new RandomAccessFile(file, "r");
		// The range is inclusive on both ends, so from 0 and to 1023 give len 1024 and a
		// Content-Range of "bytes 0-1023/" followed by the file length.
		len = (int)(to-from+1);
		fileLength = file.length();
		
		try {
			response.reset();
		} catch ( RuntimeException e ) {
			randomAccessFile.close();
			throw e;
		}
		
		// 필수 헤더
		response.j(206);
        response.d("Date", System.currentTimeMillis());
		response.setHeader( "Content-Range", new StringBuffer( "bytes " ).append( from ).append("-").append( to ).append("/").append( fileLength ).toString() );
		response.setHeader( "Content-Length", new StringBuffer().append(len).toString() );
		response.setHeader( "Content-Type", "application/pdf" );
		response.h(len);
		
		// PDF 데이터 전송
		ByteArrayInputStream input = null;
		OutputStream stream = null;
		byte[] bytes = new byte[len];
		int index = 0;
		
		try {
			randomAccessFile.seek( from );
			// The whole range is read into memory at once; readFully throws EOFException if the
			// range runs past the end of the file.
			randomAccessFile.readFully( bytes );
			input = new ByteArrayInputStream( bytes );
			stream = response.g();
			bytes = new byte[0x100000];
			index = 0;
			while ( ( index = input.read( bytes ) ) > -1 ) {
				stream.write( bytes, 0, index );
			}
			stream.flush();
		}
		finally {
			randomAccessFile.close();
			CloseUtil.close( new Object[]{ input, stream } );
		}
	}
	
}
