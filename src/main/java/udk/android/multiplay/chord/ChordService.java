/*
 * Provides the multiplayer service on top of Chord. Setup gets the ChordManager, prepares the temp
 * directory and picks the event looper: either the main looper or a dedicated HandlerThread that,
 * if it dies with a Throwable, reports a disconnect, stops and disposes the manager and runs setup
 * again. Requests are synchronous and go one at a time through the shared requestState monitor:
 * requestDataToUser sends a "p.c.req" payload and blocks until onDataReceived stores the matching
 * "p.c.res" reply. Every other incoming payload is handed to the listener on a new thread, and its
 * answer is sent back as "p.c.res".
 */
package udk.android.multiplay.chord;

import android.content.Context;
import android.os.HandlerThread;

import com.samsung.chord.ChordManager;
import com.samsung.chord.IChordChannel;
import com.samsung.chord.IChordChannelListener;
import com.samsung.chord.IChordManagerListener;

import java.io.File;
import java.io.IOException;
import java.util.List;

import udk.android.multiplay.MPListener;
import udk.android.multiplay.MPService;
import udk.android.util.AssignChecker;
import udk.android.util.LogUtil;
import udk.android.util.ThreadUtil;

/**
 * Chord API를 사용하여 구현한 멀티플레이 서비스
 *
 */
public class ChordService implements IChordChannelListener, MPService {

	private ChordManager manager;
	private IChordChannel channel;
	private String localName;
	/**
	 * Monitor shared by requestDataToUser and onDataReceived; it holds at most one outstanding
	 * request.
	 */
	private ChordRequestState requestState;
	/**
	 * Package-private and read from the event thread's crash handler and from the spawned callback
	 * threads.
	 */
	MPListener listener;
	private HandlerThread handlerThread;

	/**
	 * @param context 안드로이드 어플리케이션 컨텍스트
	 * @param tempDir 임시 파일 저장 디렉토리
	 * @param useMainLooper 메인 루퍼에서 이벤트를 처리할지 여부
	 */
	public ChordService(final Context context, final File tempDir, final boolean useMainLooper) {
		initialize(context, tempDir, useMainLooper);
	}

	/**
	 * Chord 서비스 초기화
	 */
	private void initialize(final Context context, final File tempDir, final boolean useMainLooper) {
		manager = ChordManager.getInstance(context);
		// The directory is created first so that setTempDirectory gets a path that exists.
		if (!tempDir.exists()) tempDir.mkdirs();
		manager.setTempDirectory(tempDir.getAbsolutePath());
		if (useMainLooper) {
			manager.setHandleEventLooper(context.getMainLooper());
		}
		else {
			handlerThread = new HandlerThread("ChordThread") {
				
				@Override
                public final void run () {
					try {
						// If the looper thread throws, the manager is stopped and disposed, and
						// initialize builds a new manager, looper thread and requestState.
						super.run();
					} catch (Throwable th) {
						// 이벤트 처리 쓰레드가 죽으면 연결을 끊고 서비스를 다시 초기화한다
						LogUtil.e(th);
						if (listener != null) {
							// The disconnect callback runs on its own thread, so the listener does
							// not hold up the recovery below.
							new Thread() {
								public final void run() {
									listener.onDisconnected();
								}
							}.start();
						}
						channel = null;
						manager.stop();
						dispose();
						initialize(context, tempDir, useMainLooper);
					}
                }
			};
			handlerThread.start();
			// getLooper blocks until the started thread has prepared its looper, so start must
			// come first.
			manager.setHandleEventLooper(handlerThread.getLooper());
		}
		requestState = new ChordRequestState();
	}

	/**
	 * 서비스 소멸
	 */
	public void dispose() {
		// The null checks let dispose run more than once, for example from the crash handler and
		// again from finalize.
		if (manager != null) {
			manager.close(); manager = null;
		}	
		if (handlerThread != null) {
			handlerThread.getLooper().quit(); handlerThread = null;
		}
	}
	
    protected void finalize() throws Throwable {
    	dispose();
    	super.finalize();
    }

	public boolean isAvailConnection(final String userId) {
		// True only while a channel is joined and the given node is in that channel's joined node
		// list.
		return isConnected() && channel.getJoinedNodeList().contains(userId);
	}

	public boolean isConnected() {
		// After dispose the manager is null, so the service reports itself as not connected.
		if (manager == null) return false;
		List<IChordChannel> channels = manager.getJoinedChannelList();
		return AssignChecker.isAssigned(channels);
	}
	
	public void onDataReceived(final String from, final String channelName, String payloadType, final byte[][] payloadData) {
		// Drops messages that this node sent itself and messages from any other channel.
		if (from.equals(localName)) return;
		if (!channelName.equals(channel.getName())) return;
		boolean proceed = false;
		synchronized (requestState) {
			// A reply is accepted only while a request is pending and only from the node that
			// request targeted; notify wakes the thread blocked in requestDataToUser.
			if ("p.c.res".equals(payloadType) && !requestState.isEmpty() && from.equals(requestState.getRequestTo())) {
				requestState.setResponse(payloadData[0]);
				requestState.notify();
				proceed = true;
			}
		}
		// Any payload other than "p.c.res" goes to the listener. A "p.c.res" that matches no
		// pending request is dropped. Only the first payload element is used.
		if (!proceed && listener != null && !"p.c.res".equals(payloadType)) {
			new Thread() {
				public final void run() {
					byte[] response = listener.onDataRequested(from, payloadData[0]);
					while (!channel.sendData(from, "p.c.res", new byte[][] { response }));
				}
			}.start();
		}
		
	}

	/**
	 * File transfer events from Chord are ignored; these listener methods have empty bodies.
	 */
	public void onFileChunkReceived(String from, String channelName, String payloadType, String fileName, String hashCode, String filePath, long fileSize, long chunkSize) {
	}

	public void onFileChunkSent(String to, String channelName, String payloadType, String fileName, String hashCode, String filePath, long fileSize, long chunkSize, long totalOffset) {
	}

	public void onFileFailed(String userId, String channelName, String payloadType, String hashCode, String filePath, int reason) {
	}

	public void onFileReceived(String from, String channelName, String payloadType, String fileName, String hashCode, String filePath, long fileSize, String tmpFilePath) {
	}

	public void onFileSent(String to, String channelName, String payloadType, String fileName, String hashCode, String filePath) {
	}

	public void onFileWillReceive(String from, String channelName, String payloadType, String fileName, String hashCode, String filePath, long fileSize) {
	}

	public void onMultiFilesChunkReceived(String from, String channelName, String payloadType, String groupHashCode, int currentFileSeq, String fileName, long fileSize, long chunkSize) {
	}

	public void onMultiFilesChunkSent(String to, String channelName, String payloadType, String groupHashCode, int currentFileSeq, String fileName, long fileSize, long chunkSize, long totalOffset) {
	}

	public void onMultiFilesFailed(String node, String channelName, String payloadType, String groupHashCode, int currentFileSeq, int reason) {
	}

	public void onMultiFilesFinished(String node, String channelName, String payloadType, int totalFileSeq) {
	}

	public void onMultiFilesReceived(String from, String channelName, String payloadType, String groupHashCode, int currentFileSeq, String fileName, long fileSize, String tmpFilePath) {
	}

	public void onMultiFilesSent(String to, String channelName, String payloadType, String groupHashCode, int currentFileSeq, String fileName) {
	}

	public void onMultiFilesWillReceive(String from, String channelName, String payloadType, String groupHashCode, int currentFileSeq, String fileName, long fileSize) {
	}

	public void onNodeJoined(final String userId, String channelName) {
		// The listener is called on a new thread so the Chord event looper does not wait on it.
		if (listener != null) {
			new Thread() {
				public final void run() {
					listener.onUserJoined(userId);
				}
			}.start();	
		}
	}

	public void onNodeLeft(final String userId, String channelName) {
		if (listener != null) {
			new Thread() {
				public final void run() {
					listener.onUserLeft(userId);
				}
			}.start();
		}
	}

	public boolean requestConnect(String type) {
		// Each available interface type is tried in list order, and the method returns true on the
		// first start call that returns 0.
		List<Integer> it = manager.getAvailableInterfaceTypes();
		if (AssignChecker.isEmpty(it)) return false;
		
		for (Integer interfaceType : it) {
			if (manager.start(interfaceType.intValue(), new IChordManagerListener() { }) == 0) {
				return true;
			}	
		}
		return false;
	}

	public byte[] requestDataToUser(String userId, byte[] reqData) {
		
		synchronized (requestState) {

			// 다른 요청을 기다린다
			while (!requestState.isEmpty()) {
				requestState.notify();
				ThreadUtil.waitQuietly(requestState, 1000L);
				if (!isAvailConnection(userId)) throw sneakyThrow(new IOException("invalid connection"));
			}

			// 요청을 시작한다
			if (!channel.sendData(userId, "p.c.req", new byte[][]{ reqData })) return null;
			// Registered only after a successful send. A reply cannot be lost in between, because
			// onDataReceived needs this monitor, which is released only inside wait.
			requestState.registRequest(userId, reqData);
			
			// 결과를 기다린다
			while (!requestState.isResponsed()) {
				requestState.notify();
				ThreadUtil.waitQuietly(requestState, 1000L);
				if (!isAvailConnection(userId)) {
					// The slot is cleared and waiters are woken so that queued callers are not
					// left blocked behind a dead request.
					requestState.clear();
					requestState.notify();
					throw sneakyThrow(new IOException("invaild connection"));
				}
			}
			
			// 결과를 반환한다
			byte[] result = requestState.getResponse();
			// Clearing the slot and notifying lets the next queued request go ahead.
			requestState.clear();
			requestState.notify();

			return result;
		}
		
	}

	/**
	 * Leaves the joined channel, if there is one, before stopping the manager.
	 */
	public void requestDisconnect() {
		if (channel != null) {
			manager.leaveChannel(channel.getName());
		}
		manager.stop();
	}

	public void setListener(MPListener onEventResultListener) {
		this.listener = onEventResultListener;		
	}

	/**
	 * 선언되지 않은 검사 예외를 그대로 던진다.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// Generic erasure makes this cast unchecked, so a checked exception escapes undeclared.
		// The RuntimeException return type lets callers write "throw sneakyThrow(...)".
		throw (T) thrown;
	}

}
