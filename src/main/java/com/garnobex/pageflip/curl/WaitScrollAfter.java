/*
 * Delays a callback until sync() is called or five seconds pass. run() starts a thread that waits
 * on a static queue, and sync() posts 999 only while a wait is pending. The flag and queue are
 * static, so all instances share them.
 */
package com.garnobex.pageflip.curl;

import android.util.Log;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class WaitScrollAfter {

	public static interface ScrollAfterListener {
		public void onAfter(int resCode, Object obj);
	}

	ScrollAfterListener callBack = null;
	static boolean __waitResponse = false;
	static BlockingQueue<Integer> __wait = new LinkedBlockingQueue<Integer>();
	int resCode;
	Object obj;

	public WaitScrollAfter(int resCode, ScrollAfterListener cb, Object obj) {
		this.resCode = resCode;
		callBack = cb;
		this.obj = obj;
	}

	public static void sync() {
		if (__waitResponse) {
			try {
				__waitResponse = false;
				__wait.put(999);
				Log.d("TAG", "scroll after ................ 999");
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	public void run() {
		__waitResponse = true;
		Thread t = new Thread() {
			public void run() {
				while (true) {
					try {
						// A null result means the timeout expired. Both branches below invoke the
						// same callback once, on this background thread.
						Integer i = __wait.poll(5, TimeUnit.SECONDS);
						if (i == null) {
							__waitResponse = false;
						}
						if (i == null || i.intValue() != 999) {
							if (callBack != null) {
								callBack.onAfter(resCode, obj);
							}
						} else {
							if (callBack != null) {
								callBack.onAfter(resCode, obj);
							}
						}
						break;
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		};
		t.start();
	}

}
