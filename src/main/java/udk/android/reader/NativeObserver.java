/*
 * Tracks native calls in flight for each native object. onNativeCallStart stores the call's name
 * and start time under a fresh call id and returns that id. onNativeCallEnd takes the same object
 * and call id, removes the entry and logs the elapsed milliseconds. All access is synchronized on
 * the map, and failures are logged, not thrown.
 */
package udk.android.reader;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

import udk.android.code.KeepName;
import udk.android.reader.env.LibLog;
import udk.android.util.AssignChecker;
import udk.android.util.LogUtil;

/**
 * Records start and end of native calls per native object and logs their duration.
 */
@KeepName
public class NativeObserver {
	
	// start time & name of each running call, per native object
	private Map<Long, Map<Long, NativeObserver.CallInfo>> map;
	/**
	 * Object ids in the order they were first tracked, used to find the oldest one to evict.
	 */
	private LinkedList<Long> list;
	private int idx;

	@KeepName
	public void onNativeCallEnd(long objectId, long callId) {
		try {
			Map<Long, NativeObserver.CallInfo> calls;
			synchronized (this.map) {
				calls = this.map.get(objectId);
				// If the object was evicted or finalized, or the id is unknown, this throws and
				// the error is only logged.
				NativeObserver.CallInfo info = calls.remove(callId);
				LibLog.infoNative("NE : " + info.name + " DONE : " + (System.currentTimeMillis() - info.startTime));
			}
		}
		catch (Throwable e) {
			LogUtil.e(e);
		}

	}

	@KeepName
	public long onNativeCallStart(long objectId, String name) {
		try {
			Map<Long, NativeObserver.CallInfo> calls;
			synchronized (this.map) {
				Long oldest;
				// only the 10 most recent objects are tracked
				if (this.list.size() > 10) {
					// Eviction runs on every start, even for an object already tracked, and
					// discards the evicted object's open calls.
					oldest = this.list.removeFirst();
					this.map.remove(oldest);
				}

				calls = this.map.get(objectId);
				if (calls == null) {
					calls = new HashMap<>();
					this.map.put(objectId, calls);
					this.list.addLast(objectId);
				}

				long startTime = System.currentTimeMillis();
				// Ids count up from Integer.MIN_VALUE + 1, so the first call gets -2147483647;
				// after Integer.MAX_VALUE the next id is Integer.MIN_VALUE.
				if (this.idx < Integer.MAX_VALUE) {
					++this.idx;
				}
				else {
					this.idx = Integer.MIN_VALUE;
				}

				long callId = (long) this.idx;
				NativeObserver.CallInfo info = new NativeObserver.CallInfo();
				info.startTime = startTime;
				info.name = name;
				calls.put(callId, info);
				LibLog.infoNative("NS : " + name + " as " + objectId + ", " + callId);
				return callId;
			}
		}
		catch (Throwable e) {
			LogUtil.e(e);
		}

		return 0L;
	}

	public String describeRemainCall(long objectId) {
		String result = "";

		try {
			Map<Long, NativeObserver.CallInfo> calls;
			synchronized (this.map) {
				if (!AssignChecker.isEmpty((calls = this.map.get(objectId)))) {
					NativeObserver.CallInfo info;
					// Each open call's name followed by ';', in HashMap order; the result is an
					// empty string when the object has no open calls.
					for (Iterator<NativeObserver.CallInfo> iterator = calls.values().iterator(); iterator.hasNext(); result = result + info.name + ";") {
						info = iterator.next();
					}
				}
			}
		}
		catch (Throwable e) {
			LogUtil.e(e);
		}

		return result;
	}

	public void finalizeMonitor(long objectId) {
		try {
			synchronized (this.map) {
				Map<Long, NativeObserver.CallInfo> calls = this.map.remove(objectId);
				// Boxed so that List.remove(Object) removes the id itself rather than the element
				// at that index.
				this.list.remove(Long.valueOf(objectId));
				LibLog.infoNative("finalized : " + calls);
			}
		}
		catch (Throwable e) {
			LogUtil.e(e);
		}
	}

	public NativeObserver() {
		super();
		this.map = new HashMap<>();
		this.list = new LinkedList<>();
		this.idx = Integer.MIN_VALUE;
	}

	static final class CallInfo {

		long startTime;

		String name;

		CallInfo() {
			super();
		}
	}
	
}
