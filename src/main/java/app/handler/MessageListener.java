package app.handler;

import android.os.Message;

/**
 * Handler 콜백 {@link #handleMessage(Message)} 를 받을 객체
 */
public interface MessageListener {

	/**
	 * Called by SafeHandler only while the listener is still reachable.
	 */
	void handleMessage(Message msg);
}
