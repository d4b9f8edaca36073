package udk.android.ime;

/**
 * General Object를 Keyboard에 연결하기 위한 인터페이스.
 *
 */
public interface KeyInputConsumer
{
	/**
	 * Input string 전달.
	 * 
	 * @return Input string.
	 */
	String getCurrentInputString();

	/**
	 * 최대 Input 길이 반환.
	 * 
	 * @return 길이.
	 */
	int getMaxLength();
	
	/**
	 * 끝에서부터의 Cursor 위치 반환.
	 * 
	 * @return cursor.
	 */
	int getCursorFromLast();
	
	/**
	 * 끝에서부터의 Cursor 위치 지정.
	 * 
	 * @param cfl 위치.
	 */
	void setCursorFromLast(int cfl);
	
	/**
	 * Input string 생성 시작을 알림.
	 */
	void onDirectInputInitAfter();
	
	/**
	 * Input string 생성 종료를 알림.
	 */
	void onDirectInputFinalizeBefore();

	/**
	 * Input string 설정.
	 * 
	 * @param iniCharacter Input string.
	 */
	void setCurrentInputString(String iniCharacter);
	
	/**
	 * Multi Line 타입인지 여부 반환.
	 * 
	 * @return 여부.
	 */
	boolean isMultiline();

	/**
	 * Input string 이 유효한지 Check.
	 * 
	 * @param v Input string.
	 * @param idx 위치.
	 * @return 유효.
	 */
	boolean isValidInputString(String v, int idx);
}
