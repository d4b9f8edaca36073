/*
 * Listener with two hooks: one takes a message and a lastRead string, the other takes nothing.
 */
package com.norronex.callback;

public interface SpeechCallback {
	public void onMessage(String msg, String lastRead);
	public void onCompleted();
}
