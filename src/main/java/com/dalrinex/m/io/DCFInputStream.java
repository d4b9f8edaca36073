/*
 * Presents decrypted content as an InputStream: each keyed constructor finds where the header
 * ends, unwraps the license's content key through ContentKey, and sets the source to the bytes
 * after the header and the cipher to AES/CTR. The FED constructors hold the whole file in memory
 * and take the IV from the header's Base64 IV field; the DCF constructors take the IV from
 * DCFHeader and skip the header on a stream. read runs each chunk through the cipher in place. The
 * File-only constructor leaves the cipher null and returns ciphertext, tagged by a process-wide
 * handle.
 */
package com.dalrinex.m.io;

import com.dalrinex.m.dcf.DCFFile;
import com.dalrinex.m.dcf.DCFHeader;
import com.dalrinex.m.dcf.NotDRMFileException;
import com.dalrinex.m.drm.DRMFile;
import com.dalrinex.m.drm.DRMHeader;
import com.dalrinex.m.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.crypto.Cipher;

/**
 * Reads the plain content of a protected file. The content key comes out of the license
 * (ContentKey); the content after the header is AES/CTR. Opened from a File alone it gives the
 * still encrypted content, for a player that decrypts by handle.
 */
public class DCFInputStream extends InputStream {
	private InputStream mIn;
	private Cipher mCipher;
	private final long mHandle;

	/**
	 * Shared by all instances; starts at 1 and grows by one for each stream built.
	 */
	private static long sNextHandle = 1;

	/**
	 * Synchronized so streams built on different threads never get the same handle.
	 */
	private static synchronized long nextHandle() {
		return sNextHandle++;
	}

	public DCFInputStream(DRMFile drmFile, byte[] encodedData, byte[] tbsLicense, byte[] privateKey,
			byte[] licenseCert, String userId, byte[] deviceSecret, byte[] offlinePassword)
			throws DCFFileInitializeException, IOException {
		// The whole file is read into memory before decoding, so its size bounds memory use.
		this(readAll(drmFile.getFile()), encodedData, tbsLicense, privateKey, licenseCert, userId, deviceSecret,
				offlinePassword);
	}

	public DCFInputStream(byte[] drmContent, byte[] encodedData, byte[] tbsLicense, byte[] privateKey,
			byte[] licenseCert, String userId, byte[] deviceSecret, byte[] offlinePassword)
			throws DCFFileInitializeException, IOException {
		mHandle = nextHandle();
		DRMHeader header = new DRMHeader();
		// The array must hold the full header; a partial header (positive result) or a wrong
		// signature (-1) both become code 310.
		if (header.decodeAvailable(drmContent, 0, drmContent.length) != 0) {
			throw new DCFFileInitializeException("not a DRM content", 310);
		}
		byte[] cek = ContentKey.unwrap(encodedData, privateKey, licenseCert);
		// A header without an IV field passes null, which contentCipher refuses with code 310.
		mCipher = ContentKey.contentCipher(cek, header.getIv() == null ? null : Base64.decode(header.getIv()));
		// The stream covers only the bytes after the header; e.g. 1000 bytes with a 120-byte
		// header exposes 880 bytes.
		mIn = new ByteArrayInputStream(drmContent, header.getHeaderLength(), drmContent.length - header.getHeaderLength());
	}

	public DCFInputStream(String dcfPath, byte[] encodedData, byte[] tbsLicense, byte[] privateKey,
			byte[] licenseCert, String userId, byte[] deviceSecret, byte[] offlinePassword)
			throws DCFFileInitializeException, IOException {
		// Arguments run left to right, so the header is read through DCFFile before a second
		// FileInputStream opens for the content.
		this(dcfHeaderOf(dcfPath), new FileInputStream(dcfPath), encodedData, tbsLicense, privateKey, licenseCert,
				userId, deviceSecret, offlinePassword);
	}

	/**
	 * The stream is positioned at the start of the DCF file; the header is skipped here.
	 */
	public DCFInputStream(DCFHeader header, InputStream dcfStream, byte[] encodedData, byte[] tbsLicense,
			byte[] privateKey, byte[] licenseCert, String userId, byte[] deviceSecret, byte[] offlinePassword)
			throws DCFFileInitializeException, IOException {
		mHandle = nextHandle();
		byte[] cek = ContentKey.unwrap(encodedData, privateKey, licenseCert);
		mCipher = ContentKey.contentCipher(cek, header.getIv());
		long skip = header.getHeaderLength();
		// skip may move fewer bytes than asked, so it repeats until the header is passed; no
		// progress means the stream ended inside the header.
		while (skip > 0) {
			long n = dcfStream.skip(skip);
			if (n <= 0) {
				throw new DCFFileInitializeException("content shorter than its header", 310);
			}
			skip -= n;
		}
		mIn = dcfStream;
	}

	/**
	 * The encrypted content of a DCF file, without a key.
	 */
	public DCFInputStream(File file) throws DCFFileInitializeException {
		mHandle = nextHandle();
		try {
			DCFHeader header = new DCFFile(file).getDCFHeader();
			mIn = new FileInputStream(file);
			long skip = header.getHeaderLength();
			while (skip > 0) {
				long n = mIn.skip(skip);
				if (n <= 0) break;
				skip -= n;
			}
		} catch (Exception e) {
			// Any failure reading the header or opening the file is reported as code 310.
			throw new DCFFileInitializeException("not a DCF file: " + e, 310);
		}
	}

	private static DCFHeader dcfHeaderOf(String path) throws DCFFileInitializeException {
		try {
			return new DCFFile(path).getDCFHeader();
		} catch (NotDRMFileException e) {
			throw new DCFFileInitializeException("not a DCF file", 310);
		} catch (Exception e) {
			throw new DCFFileInitializeException("DCF header: " + e, 310);
		}
	}

	private static byte[] readAll(File file) throws IOException {
		InputStream in = new FileInputStream(file);
		try {
			byte[] data = new byte[(int) file.length()];
			int off = 0;
			while (off < data.length) {
				int n = in.read(data, off, data.length - off);
				if (n < 0) break;
				off += n;
			}
			return data;
		} finally {
			in.close();
		}
	}

	public long getHandle() {
		return mHandle;
	}

	@Override
	public int read() throws IOException {
		byte[] one = new byte[1];
		int n = read(one, 0, 1);
		// Masks to 0..255 so a byte 0xFF is not mistaken for end of stream.
		return n <= 0 ? -1 : (one[0] & 0xFF);
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		int n = mIn.read(b, off, len);
		// CTR keeps its counter across update calls, so the cipher must see every content byte
		// once and in order for chunked decryption to match whole decryption.
		if (n > 0 && mCipher != null) {
			byte[] plain = mCipher.update(b, off, n);
			if (plain != null) {
				// The plain bytes overwrite the ciphertext in the caller's buffer at the same
				// offset.
				System.arraycopy(plain, 0, b, off, plain.length);
			}
		}
		return n;
	}

	@Override
	public void close() throws IOException {
		if (mIn != null) {
			mIn.close();
		}
	}
}
