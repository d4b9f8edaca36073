/*
 * Forwards each message to a listener held only weakly, so a queued message does not keep the
 * listener reachable. Messages that arrive after the listener is collected are dropped.
 */
package com.fenvovik.ebook.common.b2c.handler;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public class WeakMessageHandler extends Handler {

	private final WeakReference<MessageListener> listenerRef;
	
	public WeakMessageHandler(MessageListener listener) {
		listenerRef = new WeakReference<MessageListener>(listener);
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		
		MessageListener listener = listenerRef.get();
		if (listener == null) {
			return;
		}

		listener.handleMessage(msg);
	}
}
