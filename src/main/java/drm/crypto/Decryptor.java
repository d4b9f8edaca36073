package drm.crypto;

import java.io.File;

/**
 * App에 필요한 기능을 위한 입출력과 연결하기 위한 인터페이스 정의.
 */
public interface Decryptor {
	public int loadKey(File f);
	public void setKey(String value);
	public byte[] decrypt(byte[] buf);
}
