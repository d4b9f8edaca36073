package com.fenvovik.ebook.common.b2c.viewer.common.synchronization;

/**
 * 동기화 결과를 통보하기 위한 리스너.
 */
public interface SynchronizationListener {
	/**
	 * 동기화의 결과가 종료되었음을 통보하기 위한 리스너.
	 * 
	 * @param retCode
	 *            결과 코드
	 * @param deviceType
	 *            동기화된 기기명
	 * @param lastSyncDate
	 *            최종 동기화 시간
	 * @param readPosition
	 *            읽은 위치
	 */
	void onSyncResult(int retCode, String deviceType, String lastSyncDate,
			String readPosition);
}
