package udk.android.multiplay.nojoin;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import udk.android.util.AssignChecker;
import udk.android.util.CloseUtil;
import udk.android.util.LogUtil;

/**
 * 서버와의 Nojoin 통신을 담당한다.
 *
 */
public class NojoinConnectionToServer {

    /** 노드간 소켓 */
    private Socket socket;

    /** 출력스트림 */
    private DataOutputStream output;
    
    /** 소켓 종료 */
    private boolean closed;

    /** 이벤트 수신자 */
    private ConnectionStateListener listener;

    /** 서버 포트 */
    private int port;

    /** 서버 UID */
    private String uid;
    
    /** 서버의 빌드타임 */
    private long buildTime;
    
    /** 서버의 아이피 주소 */
    private InetAddress address;

    /**
     * @param uid 서버 UID
     * @param buildTime 서버의 빌드타임
     * @param address 서버의 아이피 주소
     * @param port 서버 포트
     * @param senderUid 보내는쪽 UID
     * @param senderBuildTime 보내는쪽 빌드타임
     * @param listener 서버 접속 종료 리스너
     * @throws IOException
     */
    NojoinConnectionToServer(final String uid, long buildTime, InetAddress address, int port,
            String senderUid, long senderBuildTime, ConnectionStateListener listener) throws IOException {
        this.uid = uid;
        this.buildTime = buildTime;
        this.listener = listener;
        this.address = address;
        this.port = port;
        this.socket = new Socket(address, port);
        try {
            this.output = new DataOutputStream(socket.getOutputStream());
            output.write(senderUid.getBytes("UTF-8"));
            output.flush();
            output.writeLong(senderBuildTime);
            output.flush();
        } catch (IOException e) {
            CloseUtil.close(socket);
            throw e;
        }
    }

    private void writeBytes(byte[] data) throws IOException {
        output.write(data);
        output.flush();
    }

    final void send(NojoinCommand cmd, byte[] body) throws IOException {
        synchronized (socket) {
            try {
                writeBytes(NojoinCommand.toBytes(cmd));
                if (AssignChecker.isAssigned(body)) {
                    writeBytes(body);
                }
            } catch (Exception e) {
                LogUtil.e(e);
                throw new IOException(e);
            } 
        }
    }
    
    /**
     * 접속을 종료한다
     */
    public void disposeEnd() {
        if (closed) return;
        closed = true;
        try {
            socket.close();
        } catch (Exception e) {
            LogUtil.e(e);
        }
        listener.onClose(this);
    }

    /**
     * 서버의 주소
     */
    public InetAddress getAddress() {
        return address;
    }
   
    /**
     * 접속한 서버의 빌드타임을 가져온다.
     * @return
     */
    public long getBuildTime() {
    	return buildTime;
    }

    /**
     * 접속한 서버의 UID
     */
    public String getUid() {
        return uid;
    }

    public boolean isAvailConnection() {
        return !closed && !socket.isClosed() && socket.isBound();
    }
    

    /**
     * Nojoin 노드간 통신 이벤트 리스너
     * 
     *
     */
    public interface ConnectionStateListener {

        public void onClose(NojoinConnectionToServer node);

    }

}
