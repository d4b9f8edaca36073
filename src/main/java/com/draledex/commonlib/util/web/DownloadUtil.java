/*
 * Sends a file from the server's disk to the client as a download: headers naming it downFileName
 * as an attachment are set first, then the ResponseOutputStream is taken from the response, the
 * file at filePath is opened, and IOUtil.streamBytes copies its bytes across. Both streams go to
 * CloseUtil.close in the finally block, also when opening or copying fails, so either may still be
 * null there.
 */
package com.draledex.commonlib.util.web;

import com.draledex.commonlib.util.CloseUtil;
import com.draledex.commonlib.util.IOUtil;

import id.ResponseOutputStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import javax.servlet.http.HttpServletResponse;

/**
 * 파일 다운로드 기능을 제공한다.
 */
public class DownloadUtil {
    
	// 서버에 저장된 파일을 스트림형태로 클라이언트로 전송해준다.
    public static void downloadFileAsBinaryFile(HttpServletResponse response, String filePath, String downFileName) throws IOException {
    	FileInputStream fin = null;
    	ResponseOutputStream out = null;
    	
    	try {
    		response.setContentType("application/force-download");
    		response.setHeader("Content-Disposition", new StringBuffer( "attachment; filename=\"" ).append(downFileName).append("\"").toString());
    		response.setHeader("Content-Type", "application/zip");
    		out = response.g();
    		File file = new File(filePath);
    		fin =  new FileInputStream(file);
    		response.c("Content-Length", (int)file.length());
    		IOUtil.streamBytes(fin, out);
    	} finally {
    		CloseUtil.close(new Object[]{fin, out});
    	}
    }
}
