package udk.android.multiplay.nojoin;

import java.io.Serializable;

/**
 * Nojoin 통신에 사용되는 직렬화 객체
 *
 */
class NojoinObject implements Serializable {

	/** 시리얼 버전 아이디(수정금지) */
	public static final long serialVersionUID = 1L;

	/** 보내는쪽 단말기 핀번호 */
	public String from_pin;

	/** 보내는쪽 단말기 UID */
	public String from_uid;

	/** 송신 의도 */
	public String intent;

	/** 송신시 빌드 타임 */
	public long build_time;

	public String toString() {
		return "[" + from_pin + " : " + from_uid + " : " + build_time + "] " + intent;
	}

}
