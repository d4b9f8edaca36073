package com.draledex.commonlib.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.net.URL;
import java.net.URLConnection;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

public class IOUtil {
	public static final String MIMETYPE_UNKNOWN = "application/octet-stream";

	public static String getFormatedSize(long p_uByte)
	{
		String l_formatedSize = "";

		if(p_uByte > 1048576)
			l_formatedSize = new StringBuffer().append(p_uByte/1048576).append("MB").toString(); 
		else if(p_uByte > 1024)
			l_formatedSize = new StringBuffer().append(p_uByte/1024).append("KB").toString(); 
		else
			l_formatedSize = new StringBuffer().append(p_uByte).append("Bytes").toString(); 

		return l_formatedSize;
	}

	public static String getFormatedSize(File p_file)
	{
		return IOUtil.getFormatedSize(p_file.length());
	}
	
	/**
	 * test
	 * 
	 * @param args
	 * @throws IOException
	 */
	public static void main(String[] args) throws IOException {
		System.out.println(IOUtil.readStringFromFile("F:\\test.txt", "EUC-KR"));
	}

	// ///////////////////////////////////////////////////////////////////////////
	// URL
	// ///////////////////////////////////////////////////////////////////////////
	/**
	 * URLConnection 을 생성하여 입력 스트림을 연다. (https:// 인 경우에는 모든 인증서를
	 * 신뢰하는 SSLSocketFactory 가 해당 연결에만 설정되고, 호스트 이름은
	 * 기본 HostnameVerifier 로 검증된다.)
	 * 
	 * @param p_url
	 *            URL
	 * 
	 * @param p_payload
	 *            POST 호출할 내용 (GET인 경우 null)
	 * 
	 * @return InputStream
	 * 
	 * @throws IOException
	 */
	public static InputStream openInputStream(URL p_url, String p_payload)
			throws IOException {
		URLConnection conn = IOUtil.openURLConnection(p_url, p_payload);
		InputStream in = conn.getInputStream();

		return in;
	}

	/**
	 * URLConnection 을 생성한다. (https:// 인 경우에는 모든 인증서를
	 * 신뢰하는 SSLSocketFactory 가 해당 연결에만 설정되고, 호스트 이름은
	 * 기본 HostnameVerifier 로 검증된다.)
	 * 
	 * @param p_url
	 *            URL
	 * 
	 * @param p_payload
	 *            POST 호출할 내용 (GET인 경우 null)
	 * 
	 * @return URLConnection
	 * 
	 * @throws IOException
	 */
	public static URLConnection openURLConnection(URL p_url, String p_payload)
			throws IOException {
		boolean l_isHttps = p_url.getProtocol().toLowerCase().equals("https");
		SSLSocketFactory l_sslFactory = null;

		if (l_isHttps) {
			// 모든 인증서를 신뢰하도록 처리한다.
			TrustManager[] trustAllCerts = { new TrustAllTrustManager() };

			try {
				SSLContext sc = SSLContext.getInstance("TLS");
				sc.init(null, trustAllCerts, new SecureRandom());

				l_sslFactory = sc.getSocketFactory();

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		URLConnection conn = p_url.openConnection();
		if (l_isHttps) {
			if (l_sslFactory != null) {
				((HttpsURLConnection) conn).setSSLSocketFactory(l_sslFactory);
			}
			((HttpsURLConnection) conn)
					.setHostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier());
		}

		conn.setDoInput(true);
		if (p_url.getProtocol().toLowerCase().startsWith("http")) {
			if (AssignChecker.isAssigned(p_payload)) {
				conn.setDoOutput(true);

				OutputStreamWriter wr = new OutputStreamWriter(conn
						.getOutputStream());
				try {
					wr.write(p_payload);
					wr.flush();
				} finally {
					wr.close();
				}
			}
		}

		return conn;
	}

	// ///////////////////////////////////////////////////////////////////////////
	// Read/Write File
	// ///////////////////////////////////////////////////////////////////////////
	/**
	 * 바이트 배열을 파일로 쓴다.
	 * 
	 * @param p_file
	 *            파일
	 * 
	 * @param p_bytes
	 *            바이트 배열
	 */
	public static void writeBytesToFile(File p_file, byte[] p_bytes)
			throws IOException {
		OutputStream bos = null;
		InputStream bis = null;
		
		try {
			bis = new ByteArrayInputStream(p_bytes);
			bos = new BufferedOutputStream(new FileOutputStream(p_file));

			streamBytes(bis, bos);
		} finally {
			if (bos != null) { bos.close(); }
			if (bis != null) { bis.close(); }
		}
	}

	/**
	 * 바이트 배열을 파일로 쓴다.
	 * 
	 * @param p_filePath
	 *            파일
	 * 
	 * @param p_bytes
	 *            바이트 배열
	 */
	public static void writeBytesToFile(String p_filePath, byte[] p_bytes) throws IOException {
		IOUtil.writeBytesToFile(new File(p_filePath), p_bytes);
	}

	/**
	 * 문자열을 파일로 쓴다.
	 * 
	 * @param p_file 파일
	 * @param p_str 문자열
	 * @param p_encodingCharset 인코딩(ex, ksc5601, utf-8)
	 */
	public static void writeStringToFile(File p_file, String p_str, String p_encodingCharset) throws IOException {
		if (p_encodingCharset == null) {
			IOUtil.writeBytesToFile(p_file, p_str.getBytes());
		} else {
			IOUtil.writeBytesToFile(p_file, p_str.getBytes(p_encodingCharset));
		}
	}

	/**
	 * 문자열을 파일로 쓴다.
	 * 
	 * @param p_filePath 파일 경로
	 * @param p_str 문자열
	 * @param p_encodingCharset 인코딩(ex, ksc5601, utf-8)
	 */
	public static void writeStringToFile(String p_filePath, String p_str, String p_encodingCharset) throws IOException {
		IOUtil.writeStringToFile(new File(p_filePath), p_str, p_encodingCharset);
	}
	
	/**
	 * 문자열을 출력스트림으로 쓴다.
	 * 
	 * @param p_str 문자열
	 * @param p_encodingCharset 인코딩(ex, ksc5601, utf-8)
	 * @param p_out 출력스트림
	 * 
	 */
	public static void writeStringToOutputStream(String p_str, String p_encodingCharset, OutputStream p_out) throws IOException {
		InputStream bis = null;
		OutputStream bos = null;
		
		try {
			bis = new ByteArrayInputStream(p_str.getBytes(p_encodingCharset));
			bos = new BufferedOutputStream(p_out);

			streamBytes(bis, bos);
			
		} finally {
			if(bos != null) { bos.close(); }
			if (bis != null) { bis.close(); }
		}
	}
	
	/**
	 * 입력 스트림을 파일로 쓴다.
	 * 
	 * @param p_file
	 *            파일
	 * 
	 * @param p_in
	 *            입력 스트림
	 */
	public static void writeStreamToFile(File p_file, InputStream p_in) throws IOException {
		InputStream bis = null;
		OutputStream bos = null;
		
		try {
			bis = new BufferedInputStream(p_in);
			bos = new BufferedOutputStream(new FileOutputStream(p_file));

			streamBytes(bis, bos);
		} finally {
			if(bis != null) { bis.close(); }
			if(bos != null) { bos.close(); }
		}
	}

	/**
	 * 입력 스트림을 파일로 쓴다.
	 * 
	 * @param p_filePath
	 *            파일 경로
	 * 
	 * @param p_in
	 *            입력 스트림
	 */
	public static void writeStreamToFile(String p_filePath, InputStream p_in) throws IOException {
		IOUtil.writeStreamToFile(new File(p_filePath), p_in);
	}

	/**
	 * 리스트를 라인문자열로 파일에 기록한다.
	 * 
	 * @param p_list
	 *            리스트
	 * @param p_file
	 *            파일
	 */
	public static void writeListToTextFile(List p_list, File p_file) throws IOException
	{
		BufferedWriter out = null;

		try {
			out = new BufferedWriter(new FileWriter(p_file));
			for(int i=0;i<p_list.size();i++)
			{
				out.write(new StringBuffer().append(p_list.get(i).toString()).append("\n").toString());
			}
			out.flush();
		} finally {
			if(out != null)
				out.close();
		}
	}

	/**
	 * 리스트를 라인문자열로 파일에 기록한다.
	 * 
	 * @param p_list
	 *            리스트
	 * @param p_filePath
	 *            파일 경로
	 */
	public static void writeListToTextFile(List p_list, String p_filePath)
			throws IOException {
		IOUtil.writeListToTextFile(p_list, new File(p_filePath));
	}

	/**
	 * 파일에서 문자열을 가져온다.
	 * 
	 * @param p_file
	 *            파일
	 * @param p_encodingCharset
	 *            인코딩(ex, ksc5601, utf-8)
	 * 
	 * @return 문자열
	 */
	public static String readStringFromFile(File p_file,
			String p_encodingCharset) throws IOException {
		if (p_encodingCharset == null) {
			return new String(IOUtil.readBytesFromFile(p_file));
		} else {
			return new String(IOUtil.readBytesFromFile(p_file), p_encodingCharset);
		}
	}

	/**
	 * 파일에서 문자열을 가져온다.
	 * 
	 * @param p_filePath
	 *            파일 경로
	 * @param p_encodingCharset
	 *            인코딩(ex, ksc5601, utf-8)
	 * 
	 * @return 문자열
	 */
	public static String readStringFromFile(String p_filePath,
			String p_encodingCharset) throws IOException {
		return IOUtil
				.readStringFromFile(new File(p_filePath), p_encodingCharset);
	}

	/**
	 * 파일에서 바이트 배열을 가져온다.
	 * 
	 * @param p_file
	 *            파일
	 * 
	 * @return 바이트 배열
	 */
	public static byte[] readBytesFromFile(File p_file) throws IOException {
		ByteArrayOutputStream bos = null;
		InputStream bis = null;
		try {
			bos = new ByteArrayOutputStream();
			bis = new BufferedInputStream(new FileInputStream(p_file));

			streamBytes(bis, bos);

			return bos.toByteArray();
		} finally {
			if(bos != null)
				bos.close();
			if (bis != null)
				bis.close();
		}
	}

	/**
	 * 파일에서 바이트 배열을 가져온다.
	 * 
	 * @param p_filePath
	 *            파일 경로
	 * 
	 * @return 바이트 배열
	 */
	public static byte[] readBytesFromFile(String p_filePath)
			throws IOException {
		return IOUtil.readBytesFromFile(new File(p_filePath));
	}

	/**
	 * 파일에서 라인문자열 리스트를 가져온다.
	 * 
	 * @param p_file
	 *            파일
	 * 
	 * @return 라인문자열 리스트
	 */
	public static List readListFromTextFile(File p_file) throws IOException
	{
		List l_list = new ArrayList();
		BufferedReader in = null;

		try {
			in = new BufferedReader(new FileReader(p_file));
			String line = null;
			while((line = in.readLine()) != null) {
				l_list.add(line);
			}
		} finally {
			if(in != null) 
				in.close();
		}

		return l_list;
	}

	/**
	 * 파일에서 라인문자열 리스트를 가져온다.
	 * 
	 * @param p_filePath
	 *            파일 경로
	 * 
	 * @return 라인문자열 리스트
	 */
	public static List readListFromTextFile(String p_filePath)
			throws IOException {
		return IOUtil.readListFromTextFile(new File(p_filePath));
	}

	/**
	 * 파일에서 라인문자열 배열을 가져온다.
	 * 
	 * @param p_file
	 *            파일
	 * 
	 * @return 라인문자열 배열
	 */
	public static String[] readStringArrayFromTextFile(File p_file)
			throws IOException {
		return (String[]) IOUtil.readListFromTextFile(p_file).toArray(
				new String[] {});
	}

	/**
	 * 파일에서 라인문자열 배열을 가져온다.
	 * 
	 * @param p_filePath
	 *            파일 경로
	 * 
	 * @return 라인문자열 배열
	 */
	public static String[] readStringArrayFromTextFile(String p_filePath)
			throws IOException {
		return (String[]) IOUtil.readListFromTextFile(p_filePath).toArray(
				new String[] {});
	}

	/**
	 * 입력 스트림에서 바이트 배열를 가져온다.
	 * 
	 * @param p_in
	 *            입력 스트림
	 * 
	 * @return 바이트 배열
	 */
	public static byte[] readBytesFromInputStream(InputStream p_in) throws IOException {
		ByteArrayOutputStream bos = null;
		InputStream bis = null;
		
		try {
			bos = new ByteArrayOutputStream();
			bis = new BufferedInputStream(p_in);

			streamBytes(p_in, bos);

			return bos.toByteArray();
		} finally {
			if(bos != null) { bos.close(); }
			if (bis != null) { bis.close(); }
		}
	}

	/**
	 * 입력 스트림에서 문자열을 추출한다.
	 * 
	 * @param p_in
	 *            입력 스트림
	 * 
	 * @param p_encodingCharset
	 *            인코딩(ex, ksc5601, utf-8)
	 * 
	 * @return 문자열
	 */
	public static String readStringFromInputStream(InputStream p_in,
			String p_encodingCharset) throws IOException {
		if (p_encodingCharset == null) {
			return new String(IOUtil.readBytesFromInputStream(p_in));
		} else {
			return new String(IOUtil.readBytesFromInputStream(p_in), p_encodingCharset);
		}
	}

	/**
	 * 입력 스트림에서 리스트를 가져온다.
	 * 
	 * @param p_in
	 *            입력 스트림
	 * 
	 * @param p_encodingCharset
	 *            인코딩(ex, ksc5601, utf-8)
	 * 
	 * @return 리스트
	 */
	public static List readListFromInputStream(InputStream p_in,
			String p_encodingCharset) throws IOException {
		List l_list = new ArrayList();
		BufferedReader in = null;

		try {
			in = new BufferedReader(p_encodingCharset == null ? new InputStreamReader(p_in)
					: new InputStreamReader(p_in, p_encodingCharset));
			String line = null;
			while ((line = in.readLine()) != null) {
				l_list.add(line);
			}
		} finally {
			if (in != null)
				in.close();
		}

		return l_list;
	}

	/**
	 * 입력 스트림의 내용을 출력 스트림으로 전달한다.
	 * 
	 */
	public static void streamBytes(InputStream p_in, OutputStream p_out) throws IOException {
		byte[] buffer = new byte[1024 * 1024]; // 1MB
		
		int bytesRead = -1;
		while ((bytesRead = p_in.read(buffer)) != -1) {
			p_out.write(buffer, 0, bytesRead);
		}
		p_out.flush();
	}

	public static String readTailStringFromTextFile(String p_text,
			long p_position) throws IOException {
		RandomAccessFile fh = new RandomAccessFile(p_text, "r");
		StringBuffer l_buff = new StringBuffer();
		try {
			long l_pos = fh.length() - p_position;
			if (l_pos < 0)
				l_pos = 0;
			fh.seek(l_pos);

			while (fh.getFilePointer() < fh.length()) {
				l_buff.append(new StringBuffer().append(new String(fh.readLine().getBytes("ISO-8859-1"))).append(
						"\n").toString());
			}
		} finally {
			fh.close();
		}

		return l_buff.toString();
	}
}
