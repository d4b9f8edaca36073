package crypto;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Page cipher of the protected comic format: every page file is AES/CBC/PKCS5 with the 16-byte
 * key part and the 16-byte IV part that the book's licensed info.xhtml holds.
 */
public class AesFileDecryptor {
	private final byte[] key;
	private final byte[] iv;

	public AesFileDecryptor(byte[] key, byte[] iv) {
		this.key = key;
		this.iv = iv;
	}

	public byte[] decrypt(String filePath) throws IOException, GeneralSecurityException {
		File file = new File(filePath);
		byte[] data = new byte[(int) file.length()];
		InputStream in = new FileInputStream(file);
		try {
			int off = 0;
			while (off < data.length) {
				int n = in.read(data, off, data.length - off);
				if (n < 0) break;
				off += n;
			}
		} finally {
			in.close();
		}
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
		return cipher.doFinal(data);
	}
}
