package com.fenvovik.ebook.common.b2c.handler;

import android.os.Message;

/**
 *
 * 핸들러 메시지 리스너 인터페이스
 *
 */
public interface MessageListener {

	/**
	 * 메시지 수신 핸들러
	 * @param msg 메시지
	 */
	void handleMessage(Message msg);
}
