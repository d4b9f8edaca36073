/*
 * Builds one shared RxJava Scheduler from an Executor that posts every task to the Android main
 * looper.
 */
package yc;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.schedulers.Schedulers;

/**
 * The scheduler that runs work on the Android main thread.
 */
public class SchedulerProvider {

	private static final Scheduler MAIN = Schedulers.from(new Executor() {
		private final Handler handler = new Handler(Looper.getMainLooper());

		@Override
		public void execute(Runnable command) {
			// The task is queued, never run inline, even when called on the main thread.
			handler.post(command);
		}
	});

	public static Scheduler mainThread() {
		return MAIN;
	}
}
