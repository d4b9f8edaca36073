/*
 * Dumps Android logcat ring buffers to files by running the logcat command and capturing its
 * output. dump builds "logcat -v threadtime -d", adds a -b selector for every buffer but MAIN, and
 * reads all output lines into a LineBuffer. It then trims the buffer to the last maxLines and
 * writes it through ReportFileWriter to one file per buffer in outdir. dumpAll repeats this for
 * all four buffers, and clear runs "logcat -c".
 */
package com.fenvovik.ebook.common.b2c.common.report;

import com.fenvovik.ebook.common.b2c.util.LineBuffer;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class LogBufferDump {

	public enum RINGBUFFER {MAIN, EVENT, RADIO, SYSTEM}
    /**
     * Public and mutable, and the limit applies to each buffer file separately.
     */
    public static int maxLines = 500000;

	/**
	 * 모든 Ring Buffer를 클리어한다.
	 *
	 */
	public void clear() throws IOException {
		Runtime.getRuntime().exec("logcat -c");
	}

	/**
	 * 특정 Ring-Buffer를 덤프한다.
	 * maxLines(500,000) 만큼만 남기고 나머지 내용은 삭제한다.
	 *
	 * @param buffer
	 * @throws IOException
	 */
	public void dump(RINGBUFFER buffer, String outdir) throws IOException {

		LineBuffer tb = new LineBuffer();
		String outPath = null;
		ArrayList<String> cmd = new ArrayList<String>();
		cmd.add("logcat");
		cmd.add("-v");
		cmd.add("threadtime");
		// -d makes logcat print the current contents and exit, which lets the read loop below
		// reach end of stream.
		cmd.add("-d");

		if (buffer == RINGBUFFER.MAIN) {
			outPath = new File(outdir, "logbuffer_main.log").getAbsolutePath();
		} else if (buffer == RINGBUFFER.EVENT) {
			outPath = new File(outdir, "logbuffer_event.log").getAbsolutePath();
			cmd.add("-b");
			cmd.add("events");
		} else if (buffer == RINGBUFFER.RADIO) {
			outPath = new File(outdir, "logbuffer_radio.log").getAbsolutePath();
			cmd.add("-b");
			cmd.add("radio");
		} else if (buffer == RINGBUFFER.SYSTEM) {
			outPath = new File(outdir, "logbuffer_system.log").getAbsolutePath();
			cmd.add("-b");
			cmd.add("system");
		} else {
			// Reached only for a null buffer, which returns without writing any file.
			return;
		}

		Process process = Runtime.getRuntime().exec(cmd.toArray(new String[0]));
		BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));

		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
	            tb.append(line);
	        }
		} finally {
			// Runs whether or not reading fails, so the logcat process and the stream are always
			// released.
			process.destroy();
			reader.close();
		}

		// With a length of 600,000 and maxLines of 500,000, the first 100,000 are deleted so the
		// newest output is kept; at or under the limit nothing is removed.
		int size = Math.max(tb.length() - maxLines, 0);
		if (size > 0) {
			tb.delete(0, size);
		}

		int len = tb.length();
		// Empty output writes placeholder text instead of an empty file.
		ReportFileWriter.writeStringToFile(outPath, len > 0 ? tb.toString() : "logbuffer is null");
	}

	/**
	 * 모든 Ring Buffer를 덤프한다.
	 * 각 Ring Buffer는 maxLines(500,000) 만큼만 남기고 나머지 내용은 삭제한다.
	 *
	 * @param outdir
	 * @throws IOException
	 */
	public void dumpAll(String outdir) throws IOException {
		// Buffers are dumped in this order, and an IOException in one skips the ones after it.
		dump(RINGBUFFER.MAIN, outdir);
		dump(RINGBUFFER.EVENT, outdir);
		dump(RINGBUFFER.RADIO, outdir);
		dump(RINGBUFFER.SYSTEM, outdir);
	}
}
