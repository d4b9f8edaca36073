package udk.android.multiplay.nojoin;

/**
 * 전송정보를 가진다.
 * (전송대기 또는 전송중 상태인 데이터)
 * 
 */
final class PendingSend {

    /** 전송할 데이터 */
    byte[] data;
    
    /** 전송 성공 여부 */
    boolean sent;
    
    /** 전송 완료, 성공 및 실패 상관없이 */
    boolean done;
    
    /** 전송 실패 */
    boolean failed;

    /** 전송용 쓰레드 */
    Thread thread;

}
