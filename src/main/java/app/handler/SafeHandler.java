/*
 * Delivers Handler messages to a MessageListener reached through a weak reference, so a queued
 * message does not keep the listener reachable; once the listener has been garbage-collected,
 * incoming messages are dropped silently.
 */
package app.handler;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * 리스너를 약참조로 보관하여, 리스너가 해제되었으면 메시지를 전달하지 않는 Handler.
 */
public class SafeHandler extends Handler {

	private final WeakReference<MessageListener> listenerRef;

	public SafeHandler(MessageListener listener) {
		listenerRef = new WeakReference<>(listener);
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		MessageListener listener = listenerRef.get();
		if(listener == null)
			return;
		listener.handleMessage(msg);
	}
}
