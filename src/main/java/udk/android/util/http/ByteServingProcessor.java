package udk.android.util.http;

import java.nio.ByteBuffer;

/**
 * Reads a document over HTTP, whole or by byte ranges.
 */
public interface ByteServingProcessor {

	/**
	 * Opens the address; returns its length (negative on failure).
	 */
	long open(String address);

	long open(String address, int start, int end);

	int readFromOpened(ByteBuffer buffer, int length);

	int readFromOpened(byte[] array);

	void close();
}
