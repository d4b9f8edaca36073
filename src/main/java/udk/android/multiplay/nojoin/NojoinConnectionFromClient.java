/*
 * Serves one client socket. The constructor blocks to read the handshake, a 32-byte UTF-8 UID and
 * an 8-byte build time, which NojoinConnectionToServer writes in that order. run then loops: it
 * reads a 39-byte header, parses it into a NojoinCommand, reads a body of the declared length and
 * passes both to listener.onReceive on a new thread. Any exception or OutOfMemoryError ends the
 * loop through close, which reports onClose.
 */
package udk.android.multiplay.nojoin;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.Socket;

import udk.android.util.LogUtil;
import udk.android.util.StateObject;

/**
 * Nojoin 노드간 통신을 담당한다.
 *
 */
final class NojoinConnectionFromClient extends Thread {

    /** 노드간 소켓 */
    private Socket socket;

    /** 입력스트림 */
    private DataInputStream input;
    
    /** 소켓 종료 상태 */
    private boolean closed;

    /** 이벤트 수신자 */
    private ConnectionStateListener listener;

    /** 접속한 클라이언트의 UID */
    private String uid;
    
    /** 접속한 클라이언트의 빌드 타임 */
    private long buildTime;

    /**
     * @param socket 소켓
     * @param listener 이벤트 수신자
     */
    public NojoinConnectionFromClient(Socket socket, ConnectionStateListener listener) throws IOException {
        this.socket = socket;
        this.listener = listener;
        this.input = new DataInputStream(socket.getInputStream());
        byte[] uidBuffer = new byte[32];
        input.readFully(uidBuffer);
        uid = new String(uidBuffer, "UTF-8");
        buildTime = input.readLong();
        NojoinLog.log("클라이언트 빌드타임 : " + buildTime);
    }
    
    /**
     * 연결상태 확인, 닫혔으면 접속 불가능으로 판단한다.
     */
    public final boolean isAvailable() {
        return !closed && !socket.isClosed() && socket.isBound();
    }
    
    /**
     * 접속해온 클라이언트의 UID를 가져온다.
     * @return
     */
    public final String getUid() {
        return uid;
    }
    
    /**
     * 접속해온 클라이언트의 빌드타임을 가져온다.
     * @return
     */
    public final long getBuildTime() {
    	return buildTime;
    }

    /**
     * 접속을 종료한다
     */
    public final void close() {
        // A second call returns early, so socket close and onClose happen only once through this
        // path.
        if (closed) return;
        closed = true;
        try {
            socket.close();
        } catch (Exception e) {
            LogUtil.e(e);
        }
        listener.onClose(this);
    }

    public final void run() {
    	try {
            // 커맨드 헤더 길이
            byte[] header = new byte[39];
    		byte[] cmdBody;
    		while (!closed) {
    			cmdBody = null;
    			// A holder is created for each command, so the dispatch thread below sees the
    			// command parsed in this pass.
    			final StateObject<NojoinCommand> cmd = new StateObject<NojoinCommand>(null);
    			try {
    				input.readFully(header);
    				cmd.value = NojoinCommand.parse(header);
    			} catch (NojoinUnvalidCommandException e) {
    				LogUtil.e("메시지 헤더 처리중 오류", e);
    			}
    			// A header with a bad marker is logged and skipped, and the loop reads the next 39
    			// bytes.
    			if (cmd.value == null) continue;
    			try {
    			    int cmdBodyLength = cmd.value.getLength();
    			    // A length of zero or less leaves the body null.
    			    if (cmdBodyLength > 0) cmdBody = new byte[cmdBodyLength];
    			    if (cmdBodyLength > 0) input.readFully(cmdBody);
    			    final byte[] cmdBodyFinal = cmdBody;
    				// Dispatching on a new thread lets the next header be read at once, but
    				// handlers of consecutive commands may run in any order.
    				new Thread() {
    				    public final void run() {
    				        listener.onReceive(cmd.value, cmdBodyFinal);
    				    }
    				}.start();
    			} catch (NojoinUnvalidCommandException e) {
    				LogUtil.e("메시지 컨텐츠 처리중 오류", e);
    			}
    		}
    	} catch (Exception e) {
    		LogUtil.e(e);
    		close();
    	} catch (OutOfMemoryError e) {
    		close();
    	}
    }

    /**
     * Nojoin 노드간 통신 이벤트 리스너
     * 
     *
     */
    public interface ConnectionStateListener {

        public void onClose(NojoinConnectionFromClient node);
        public void onReceive(NojoinCommand cmd, byte[] body);

    }

}
