/*
 * Static helpers that move bytes, text and line lists between files, streams and URLs. Every byte
 * copy runs through streamBytes. The string and list variants decode with the given charset, or
 * with the platform default when it is null. The public static fields are shared settings that
 * openURLConnection reads on every call. Wrapper streams are closed in finally blocks, which also
 * closes any stream the caller passed in.
 */
package udk.android.util;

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
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import udk.android.code.KeepName;

@KeepName
public class IOUtil {

	/**
	 * These are applied only when non-null and only to HTTPS connections; otherwise the connection
	 * keeps its defaults.
	 */
	public static HostnameVerifier hostnameVerifier;
	public static SSLSocketFactory sslSocketFactory;
	/**
	 * When true, any http or https URL that carries a query is sent as a POST with that query as
	 * the form body.
	 */
	public static boolean usePostForce = true;
	
	public static final String MIMETYPE_UNKNOWN = "application/octet-stream";

	/**
	 * Uses strict greater-than and truncating division, so 1024 gives "1024Bytes" and 2,000,000
	 * gives "1MB". No space precedes the unit.
	 */
	public static String getFormatedSize(long size) {
		if (size > 1048576) {
			return size / 1048576 + "MB";
		} else if (size > 1024) {
			return size / 1024 + "KB";
		} else {
			return size + "Bytes";
		}
	}

	public static String getFormatedSize(File file) {
		return getFormatedSize(file.length());
	}

	public static void main(String[] args) {

	}

	public static InputStream openInputStream(URL url, String postQueryString) throws IOException {
		return openURLConnection(url, postQueryString).getInputStream();
	}

	public static URLConnection openURLConnection(URL url, String postQueryString) throws IOException {
		String protocol = url.getProtocol().toLowerCase();
		boolean isHttp = protocol.startsWith("http");

		// move the URL query into the POST body
		if (usePostForce && isHttp) {
			try {
				String query = url.getQuery();
				if (AssignChecker.isAssigned(query)) {
					String url_str = url.toString().substring(0, url.toString().indexOf("?"));
					if (AssignChecker.isAssigned(url_str)) {
						URL new_url = new URL(url_str);

						postQueryString = query + (AssignChecker.isEmpty(postQueryString) ? "" : "&" + postQueryString);
						url = new_url;
					}
				}
			} catch (Exception e) {
				// keep the original URL
			}
		}

		URLConnection con = url.openConnection();
		
		if(con instanceof HttpURLConnection) {
			HttpURLConnection httpCon = (HttpURLConnection) con;
			httpCon.setInstanceFollowRedirects(true);
		}
		if(con instanceof HttpsURLConnection) {
			HttpsURLConnection httpCon = (HttpsURLConnection) con;
			if(hostnameVerifier != null) {
				httpCon.setHostnameVerifier(hostnameVerifier);
			}
			if(sslSocketFactory != null) {
				httpCon.setSSLSocketFactory(sslSocketFactory);
			}
		}
		
		// Request properties must be set before getOutputStream, because that call connects. The
		// writer encodes the body in the platform charset.
		if (isHttp && AssignChecker.isAssigned(postQueryString)) {
			con.setDoInput(true);
			con.setDoOutput(true);
			con.setUseCaches(false);
			con.setRequestProperty("content-type", "application/x-www-form-urlencoded");

			OutputStreamWriter wr = new OutputStreamWriter(con.getOutputStream());
			wr.write(postQueryString);
			wr.flush();
			wr.close();
		}

		return con;
	}

	/**
	 * The whole file is held in memory, and the array is taken before the finally block closes
	 * both streams.
	 */
	public static byte[] readBytesFromFile(File file) throws IOException {
		BufferedInputStream in = null;
		ByteArrayOutputStream out = null;
		try {
			out = new ByteArrayOutputStream();
			in = new BufferedInputStream(new FileInputStream(file));

			streamBytes(in, out);

			return out.toByteArray();
		} finally {
			if (out != null)
				out.close();
			if (in != null)
				in.close();
		}
	}

	public static byte[] readBytesFromFile(String filename) throws IOException {
		return readBytesFromFile(new File(filename));
	}

	public static byte[] readBytesFromInputStream(InputStream is) throws IOException {
		ByteArrayOutputStream out = null;
		BufferedInputStream in = null;
		try {
			out = new ByteArrayOutputStream();
			in = new BufferedInputStream(is);

			// Closing the wrapping BufferedInputStream in finally also closes the caller's stream.
			streamBytes(is, out);

			return out.toByteArray();
		} finally {
			if (out != null)
				out.close();
			if (in != null)
				in.close();
		}
	}

	/**
	 * 스트림이 끝날때까지 Line을 읽는다.
	 * @param charsetName "utf-8", "euc-kr", "ms949" etc...
	 * @return Line단위의 리스트
	 */
	public static List readListFromInputStream(InputStream is, String charsetName) throws IOException {
		// Collects lines without their terminators until the end of the stream. Closing the reader
		// closes is as well.
		BufferedReader reader = null;
		List list = new ArrayList();

		try {
			reader = new BufferedReader(charsetName == null ? new InputStreamReader(is) : new InputStreamReader(is, charsetName));
	
			String record = null;
			while ((record = reader.readLine()) != null) {
				list.add(record);
			}
		} finally {
			if(reader != null) reader.close();
		}
		
		return list;
	}
	
	public static List readListFromTextFile(File file) throws IOException {
		BufferedReader reader = null;
		List list = new ArrayList();

		try {
			// FileReader decodes with the platform default charset.
			reader = new BufferedReader(new FileReader(file));
	
			String record = null;
			while ((record = reader.readLine()) != null) {
				list.add(record);
			}
		} finally {
			if(reader != null) reader.close();
		}
		
		return list;
	}

	public static List readListFromTextFile(String filename) throws IOException {
		return readListFromTextFile(new File(filename)); 
	}

	public static String[] readStringArrayFromTextFile(File file) throws IOException {
		return (String[]) readListFromTextFile(file).toArray(new String[0]);
	}

	public static String[] readStringArrayFromTextFile(String filename) throws IOException {
		return (String[]) readListFromTextFile(filename).toArray(new String[0]);
	}
	
	public static String readStringFromFile(File file, String encoding) throws IOException {
		if (encoding == null) {
			return new String(readBytesFromFile(file));
		} else {
			return new String(readBytesFromFile(file), encoding);
		}
	}

	public static String readStringFromFile(String filename, String encoding) throws IOException {
		return readStringFromFile(new File(filename), encoding);
	}

	public static String readStringFromInputStream(InputStream is, String encoding) throws IOException {
		if (encoding == null) {
			return new String(readBytesFromInputStream(is));
		} else {
			return new String(readBytesFromInputStream(is), encoding);
		}
	}

	@KeepName
	public static String readStringFromURL(String url) throws IOException {
		return readStringFromURL(url, null);
	}

	public static String readStringFromURL(String url, String encoding) throws IOException {
		return readStringFromURL(new URL(url), encoding);
	}

	/**
	 * With usePostForce on, a URL that has a query is fetched as a POST. The response stream is
	 * closed inside readStringFromInputStream.
	 */
	public static String readStringFromURL(URL url, String encoding) throws IOException {
		InputStream is = null;

		is = openInputStream(url, null);

		return readStringFromInputStream(is, encoding);
	}
	
	/**
	 * read tail string from text file.
	 */
	public static String readTailStringFromTextFile(String filename, long size) throws IOException {
		// Seeks size bytes before the end, or to the start of a shorter file, then reads to the
		// end. The first line may be partial when the seek lands mid-line, and every line, the
		// last included, ends with "\n".
		RandomAccessFile raf = new RandomAccessFile(filename, "r");
		try {
			long fileLength = raf.length();
			long offset = fileLength - size;
			
			raf.seek(offset < 0 ? 0 : offset);
			StringBuffer string = new StringBuffer();
			
			while(raf.getFilePointer() < raf.length()) {
				// RandomAccessFile.readLine maps each byte to one char, so encoding as ISO-8859-1
				// restores the raw bytes, which are then decoded with the platform charset.
				String line = new String(raf.readLine().getBytes("ISO-8859-1"));
				string.append(line + "\n");
			}
			
			return string.toString();
		} finally {
			raf.close();
		}
	}

	/**
	 * Copies until end of stream and flushes, but closes neither stream, so closing is left to
	 * callers. The buffer is allocated anew on each call.
	 */
	public static void streamBytes(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[1 << 20]; // 1 MB buffer

		int available = 0;
		while ((available = in.read(buffer)) != -1) {
			out.write(buffer, 0, available);
		}
		out.flush();
	}
	
	public static void writeBytesToFile(File filename, byte[] contents) throws IOException {
		writeBytesToFile(filename, contents, false);
	}
	
	/**
	 * When append is true the bytes go after the existing contents; when false the file is
	 * truncated first.
	 */
	public static void writeBytesToFile(File filename, byte[] contents, boolean append) throws IOException {
		OutputStream out = null;
		InputStream in = null;
		try {
			in = new ByteArrayInputStream(contents);
			out = new BufferedOutputStream(new FileOutputStream(filename, append));
			streamBytes(in, out);
		} finally {
			if(out != null) out.close();
			if(in != null) in.close();
		}
	}

	public static void writeBytesToFile(String filename, byte[] contents) throws IOException {
		writeBytesToFile(new File(filename), contents);
	}
	
	public static void writeBytesToFile(String filename, byte[] contents, boolean append) throws IOException {
		writeBytesToFile(new File(filename), contents, append);
	}
	
	/**
	 * Writes each element's toString() as one line.
	 */
	public static void writeListToTextFile(List list, File file) throws IOException {
		// Lines are ended with "\n" and written in the platform charset. A null element throws
		// NullPointerException.
		BufferedWriter writer = null;

		try {
			writer = new BufferedWriter(new FileWriter(file));
	
			for(int i = 0 ; i < list.size() ; i++) {
				writer.write(list.get(i).toString() + "\n");
			}
			writer.flush();
		} finally {
			if(writer != null) writer.close();
		}
	}
	
	public static void writeListToTextFile(List list, String filename) throws IOException {
		writeListToTextFile(list, new File(filename));
	}
	
	/**
	 * Replaces any existing contents of the file and closes is after the copy.
	 */
	public static void writeStreamToFile(File filename, InputStream is) throws IOException {
		BufferedInputStream in = null;
		BufferedOutputStream out = null;
		try {
			in = new BufferedInputStream(is);
			out = new BufferedOutputStream(new FileOutputStream(filename));

			streamBytes(in, out);
		} finally {
			if (in != null) in.close();
			if (out != null) out.close();
		}
	}

	public static void writeStreamToFile(String filename, InputStream is) throws IOException {
		writeStreamToFile(new File(filename), is);
	}

	public static void writeStringToFile(File filename, String contents, String encoding) throws IOException {
		writeStringToFile(filename, contents, encoding, false);
	}
	
	/**
	 * A null encoding uses the platform default charset.
	 */
	public static void writeStringToFile(File filename, String contents, String encoding, boolean append) throws IOException {
		if (encoding == null) {
			writeBytesToFile(filename, contents.getBytes(), append);
		} else {
			writeBytesToFile(filename, contents.getBytes(encoding), append);
		}
	}

	public static void writeStringToFile(String filename, String contents, String encoding) throws IOException {
		writeStringToFile(new File(filename), contents, encoding);
	}

	public static void writeStringToFile(String filename, String contents, String encoding, boolean append) throws IOException {
		writeStringToFile(new File(filename), contents, encoding, append);
	}

	/**
	 * Unlike the file writers, this needs a non-null encoding. Closing the buffered wrapper also
	 * closes os.
	 */
	public static void writeStringToOutputStream(String contents, String encoding, OutputStream os) throws IOException {
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new ByteArrayInputStream(contents.getBytes(encoding));
			out = new BufferedOutputStream(os);
			
			streamBytes(in, out);
		} finally {
			if (out != null) out.close();
			if (in != null) in.close();
		}
	}
}
