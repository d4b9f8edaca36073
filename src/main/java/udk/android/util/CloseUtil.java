package udk.android.util;

import java.io.Closeable;

/**
 * Closes streams and the like quietly.
 */
public class CloseUtil {

	/**
	 * Closes each object that can be closed (null and other objects are skipped); failures are
	 * logged.
	 */
	public static void close(Object... objects) {
		if (objects == null) {
			return;
		}
		for (Object o : objects) {
			try {
				if (o instanceof Closeable) {
					((Closeable) o).close();
				} else if (o instanceof AutoCloseable) {
					((AutoCloseable) o).close();
				}
			} catch (Exception e) {
				LogUtil.e(e);
			}
		}
	}
}
