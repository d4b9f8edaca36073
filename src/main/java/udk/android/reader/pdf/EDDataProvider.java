/*
 * Contract for a sized byte source that is opened, read into ByteBuffers, closed, and saved to a
 * path.
 */
package udk.android.reader.pdf;

import java.nio.ByteBuffer;

public interface EDDataProvider {
	void close();

	int getBytes(ByteBuffer param1, int param2, int param3);

	void open();

	boolean saveAs(String param1);

	int size();
}
