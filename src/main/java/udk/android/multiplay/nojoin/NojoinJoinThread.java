/*
 * Runs service.acceptClient on its own thread and, if a UID comes back, reports the join.
 */
package udk.android.multiplay.nojoin;

import java.net.Socket;

import udk.android.util.AssignChecker;

/**
 * 접속 처리용 쓰레드
 *
 */
final class NojoinJoinThread extends Thread {

	final NojoinService service;
    final Socket socket;

    NojoinJoinThread(NojoinService service, Socket socket) {
    	super();
    	this.service = service;
        this.socket = socket;
    }

    public final void run() {
        String uid = service.acceptClient(socket);
        // Skipped when acceptClient yields no assigned UID or no listener is set.
        if (AssignChecker.isAssigned(uid) && service.listener != null) service.listener.onUserJoined(uid);
    }

}
