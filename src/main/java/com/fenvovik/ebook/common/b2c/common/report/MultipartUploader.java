package com.fenvovik.ebook.common.b2c.common.report;

import com.fenvovik.ebook.common.b2c.common.AppConfig;
import com.fenvovik.ebook.common.b2c.util.AppPreferences;
import com.fenvovik.ebook.common.b2c.util.TimeUtil;
import com.fenvovik.ebook.common.b2c.util.DeviceUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * This utility class provides an abstraction layer for sending multipart HTTP
 * POST requests to a web server.
 */
public class MultipartUploader {
	private final String boundary;
	private HttpURLConnection connection;
	private PrintWriter writer;
	private OutputStream outputStream;

	/**
	 * This constructor initializes a new HTTP POST request with content type
	 * and the post body content.
	 */
	public MultipartUploader(String requestURL, String charset) throws IOException
	{
		// The boundary is just the current time between "===" marks. Every part and the closing
		// delimiter must reuse it, and it must not occur inside uploaded bytes.
		boundary = "===" + System.currentTimeMillis() + "===";

		URL url = new URL(requestURL);
		connection = (HttpURLConnection) url.openConnection();
		connection.setUseCaches(false);
		connection.setDoOutput(true); // indicates POST method
		connection.setDoInput(true);
		connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		
		connection.setRequestProperty("REQ_TIME", TimeUtil.formatCurrentTime("yyyyMMddHHmmssSSS"));
		connection.setRequestProperty("DEVICE_TYPE", AppConfig.getProjectCode());
		connection.setRequestProperty("TICKET", AppPreferences.getUserTicket() );

		connection.setRequestProperty("DEVICE_Model", DeviceUtil.Companion.getDeviceModel());
		connection.setRequestProperty("DEVICE_Name", DeviceUtil.Companion.getDeviceModel());
		connection.setRequestProperty("DEVICE_Brand", DeviceUtil.Companion.getDeviceBrand());
		connection.setRequestProperty("DEVICE_OS", DeviceUtil.Companion.getOsType());
		connection.setRequestProperty("DEVICE_OS_Version", DeviceUtil.Companion.getOsVersion());
		connection.setRequestProperty("DEVICE_App", DeviceUtil.Companion.getAppName());
		connection.setRequestProperty("DEVICE_App_Version", DeviceUtil.Companion.getAppVersion());
		connection.setRequestProperty("DEVICE_App_Package", DeviceUtil.Companion.getAppPackage());
		connection.setRequestProperty("DEVICE_MNC", DeviceUtil.Companion.getNetworkOperator());
		connection.setRequestProperty("DEVICE_ID", DeviceUtil.Companion.getTicketDeviceId());
		connection.setRequestProperty("User_Agent", DeviceUtil.Companion.getUserAgent());


		// All headers must be set above this line. getOutputStream connects, and
		// setRequestProperty after that throws IllegalStateException.
		outputStream = connection.getOutputStream();
		// Autoflush fires only on println, so the append calls below flush explicitly.
		writer = new PrintWriter(new OutputStreamWriter(outputStream, charset), true);
		
	}

	/**
	 * Adds a upload file section to the request
	 * @param fieldName name attribute in <input type="file" name="..." />
	 * @param uploadFile a File to be uploaded
	 * @throws IOException
	 */
	public void addFilePart(String fieldName, File uploadFile)
			throws IOException {
		String fileName = uploadFile.getName();
		writer.append("--").append(boundary).append("\r\n");
		writer.append("Content-Disposition: form-data; name=\"").append(fieldName).append("\"; filename=\"").append(fileName).append("\"").append("\r\n");
		writer.append("\r\n");
		// Flush the part header through the writer before raw bytes go straight to outputStream,
		// or the file bytes could land ahead of it.
		writer.flush();

		FileInputStream inputStream = new FileInputStream(uploadFile);
		byte[] buffer = new byte[4096];
		int bytesRead = -1;
		while ((bytesRead = inputStream.read(buffer)) != -1) {
			outputStream.write(buffer, 0, bytesRead);
		}
		outputStream.flush();
		inputStream.close();

		writer.append("\r\n");
		writer.flush();
	}

	/**
	 * Completes the request and receives response from the server.
	 * @return a list of Strings as response in case the server returned
	 * status OK, otherwise an exception is thrown.
	 * @throws IOException
	 */
	public List<String> finish() throws IOException {
		List<String> response = new ArrayList<String>();

		// Ends the last part with a blank line, then writes the closing boundary with its trailing
		// "--".
		writer.append("\r\n").flush();
		writer.append("--").append(boundary).append("--").append("\r\n");
		// Closing the writer also closes outputStream, so no part can be added after finish and
		// each instance is single use.
		writer.close();

		// checks server's status code first
		int status = connection.getResponseCode();
		if (status == HttpURLConnection.HTTP_OK) {
			// Response lines are decoded with the platform default charset, not the charset given
			// to the constructor.
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					connection.getInputStream()));
			String line = null;
			while ((line = reader.readLine()) != null) {
				response.add(line);
			}
			reader.close();
			connection.disconnect();
		} else {
			throw new IOException("Server returned non-OK status: " + status);
		}

		return response;
	}
}
