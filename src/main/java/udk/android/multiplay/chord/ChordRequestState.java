package udk.android.multiplay.chord;

/**
 * Chord 사용시 데이터 요청을 위한 상태값을 가진다.
 *
 */
public class ChordRequestState {

    private String requestTo;
    private byte[] requestData;
    private byte[] response;
    private boolean responsed;

    /**
     * 상태값을 초기화한다.
     */
    public void clear() {
        requestTo = null;
        requestData = null;
        response = null;
        responsed = false;
    }

    public String getRequestTo() {
        return requestTo;
    }

    /**
     * 응답 데이터를 가진다.
     * 
     * @return
     */
    public byte[] getResponse() {
        return response;
    }

    public boolean isEmpty() {
        return requestTo == null && requestData == null && response == null; 
    }
    
    public boolean isResponsed() {
        return responsed;
    }
    
    /**
     * 요청을 설정한다.
     * 
     * @param to 요청할 대상 UID
     * @param data 요청할 데이터
     */
    public void registRequest(String to, byte[] data) {
        requestTo = to;
        requestData = data;
    }

    /**
     * 응답 데이터를 저장한다.
     */
    public void setResponse(byte[] response) {
        this.response = response;
        responsed = true;
    }
    
}
