/*
 * Streams a PDF through a servlet response, either whole or as one byte range. The whole-file path
 * copies an input stream in caller-sized chunks after declaring its length and advertising
 * byte-range support; the range path clamps the requested end to the file, answers 416 for an
 * unusable start, and otherwise sends a 206 with a matching Content-Range and exactly the
 * requested bytes.
 */
package udk.android.util.web;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;

import javax.servlet.http.HttpServletResponse;

import udk.android.util.CloseUtil;

public class PDFStreamingUtil {

    /**
     * PDF 스트림 전체를 Response 를 통해 전달하기 위한 method
     * 
     * @param pdfStream
     * @param pdfSize
     * @param bufferSize
     * @param response
     * @throws IOException
     */
    public static void writeEntirePDF(
                        InputStream pdfStream, 
                        long pdfSize,
                        int bufferSize,
                        HttpServletResponse response) throws IOException {
        
        // reset() drops any status, headers and buffered body set earlier; it throws
        // IllegalStateException once the response is committed.
        response.reset();
        response.setHeader("Content-Type", "application/pdf");
        response.setHeader("Accept-Ranges", "bytes");
        response.setHeader("Content-Length", pdfSize + "");
        response.setContentLength((int)pdfSize);         
        
        OutputStream os = null;
        
        try {
                       
            os = response.getOutputStream(); 
            
            byte[] data = new byte[bufferSize];
                        
            int buffered = 0;
            
            //-----------------------------------------
            // WRITE RESPONSE STREAM
            //-----------------------------------------
            
            while((buffered = pdfStream.read(data)) > -1) {
                
                // read returns -1 at end of stream; each chunk is written with the count actually
                // read, which may be less than the buffer.
                os.write(data, 0, buffered);
            }
            
            os.flush();
            
        } finally {
            
            // Both streams are handed to CloseUtil.close whether or not copying failed, so the
            // caller's input stream is closed here too.
            CloseUtil.close(new Object[] { pdfStream, os });            
        }        
    }
    
    /**
     * PDF 파일 전체를 Response 를 통해 전달하기 위한 method
     * 
     * @param pdfFilePath
     * @param bufferSize
     * @param response
     * @throws IOException
     */
    public static void writeEntirePDF(String pdfFilePath, int bufferSize, HttpServletResponse response)
    throws IOException {
        
        File pdf = new File(pdfFilePath);
        // The stream opened here is closed by the overload it is passed to.
        InputStream pdfStream = new FileInputStream(pdf);
        long pdfSize = pdf.length();
        
        writeEntirePDF(pdfStream, pdfSize, bufferSize, response);
    }
    
    /**
     * PDF 의 조각을 Response 를 통해 전달하기 위한 method
     * 
     * @param pdfFilePath
     * @param rangeBegin
     * @param rangeEnd
     * @param response
     * @throws IOException
     */
    public static void writeSinglePartOfPDF(String pdfFilePath, 
                                            long rangeBegin, 
                                            long rangeEnd,
                                            HttpServletResponse response) throws IOException {

        OutputStream os = null;
        RandomAccessFile rf = null;
        
        try {
            File pdfFileObject = new File(pdfFilePath);            
            rf = new RandomAccessFile(pdfFileObject, "r");
        
            //---------------------------------
            // PREPARE FOR TRANSMISSION
            //---------------------------------
            
            long fileLength = rf.length();
            
            // An end past the file is clamped: for a 1000-byte file, 900 to 5000 becomes 900 to
            // 999.
            if(rangeEnd >= fileLength) {
                rangeEnd = fileLength - 1;
            }
            
            if(rangeBegin < 0 || rangeBegin > rangeEnd) {
                response.reset();
                response.setStatus(HttpServletResponse.SC_REQUESTED_RANGE_NOT_SATISFIABLE);
                response.setHeader("Content-Range", "bytes */" + fileLength);
                return;
            }
            
            // Inclusive bounds: 900 to 999 gives 100 bytes and Content-Range "bytes 900-999/1000".
            long rangeLength = rangeEnd - rangeBegin + 1;
            int contentLength = (int)rangeLength;
            
            ////////////////////////////////////////////////////////////////////////////
            // BYTES 처리
            ////////////////////////////////////////////////////////////////////////////
            
            response.reset();
            response.setStatus(HttpServletResponse.SC_PARTIAL_CONTENT);
            response.setDateHeader("Date", System.currentTimeMillis());
            response.setHeader("Content-Range", "bytes " + rangeBegin + "-" + rangeEnd + "/" + fileLength);
            response.setHeader("Content-Length", rangeLength + "");
            response.setHeader("Content-Type", "application/pdf");
            response.setContentLength(contentLength);                         
            
            rf.seek(rangeBegin);
            
            os = response.getOutputStream();
            byte[] buffer = new byte[1024 * 1024]; 
            long remaining = rangeLength;
            int c = 0;
            
            // Each read is capped at the bytes still owed, so nothing past rangeEnd is sent; the
            // loop also stops early if the file ends.
            while(remaining > 0 && (c = rf.read(buffer, 0, (int)Math.min(buffer.length, remaining))) > -1) {

                os.write(buffer, 0, c);
                remaining -= c;
            }
            
            os.flush();    
            
        } finally {
            
            // rf is null when opening the file failed, so it is closed only if it was opened.
            if(rf != null) {
                rf.close();
            }
            CloseUtil.close(new Object[] { os });
        }        
    }
}
