/*
 * Wraps a file on disk and checks or reads the FED header at its start. isDRMFormat only peeks at
 * the four signature bytes, while getDRMHeader reads the fixed eight bytes, takes the header
 * length from them, reads the rest of the header and hands it to DRMHeader.decodeAvailable. The
 * decoded header is cached, so only the first successful call touches the file; a failed call
 * leaves the cache empty and the next call reads again.
 */
package com.dalrinex.m.drm;

import com.dalrinex.m.dcf.NotDRMFileException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A protected (FED) document file: a DRMHeader followed by the encrypted content.
 */
public class DRMFile {
	private final File mFile;
	/**
	 * Set only after a header decoded and was not revoked; stays null otherwise.
	 */
	private DRMHeader mHeader;

	public DRMFile(File file) {
		mFile = file;
	}

	public DRMFile(String path) {
		mFile = new File(path);
	}

	public String getFileName() {
		return mFile.getName();
	}

	public File getFile() {
		return mFile;
	}

	/**
	 * True when the file starts with a FED signature.
	 */
	public boolean isDRMFormat() throws IOException {
		if (!mFile.exists()) {
			throw new IOException("Not found : " + mFile.getPath());
		}
		byte[] signature = new byte[DRMHeader.SIGNATURE_LENGTH];
		InputStream in = new FileInputStream(mFile);
		try {
			int len = in.read(signature);
			// A file shorter than the four signature bytes gives a smaller len, or -1 when empty,
			// and counts as not FED.
			return len == signature.length && DRMHeader.isSignature(signature);
		} finally {
			in.close();
		}
	}

	/**
	 * Reads and decodes the header. A file without a FED signature throws NotDRMFileException, a
	 * header marked revoked throws RevokedDRMFileException.
	 */
	public DRMHeader getDRMHeader() throws NotDRMFileException, DRMFileInitializeException, RevokedDRMFileException,
			IOException {
		if (mHeader != null) {
			return mHeader;
		}
		if (!mFile.exists()) {
			throw new DRMFileInitializeException("Not found : " + mFile.getPath());
		}
		InputStream in = new FileInputStream(mFile);
		try {
			byte[] fixed = new byte[DRMHeader.FIXED_LENGTH];
			if (in.read(fixed) != fixed.length || !DRMHeader.isSignature(fixed)) {
				throw new NotDRMFileException("This file is not DRM file");
			}
			int headerLength = DRMHeader.readLength(fixed);
			// The length counts the whole header, so it can be no less than the 8 fixed bytes nor
			// more than the file; e.g. a 100-byte file claiming 200 is refused before a 200-byte
			// buffer is made.
			if (headerLength < DRMHeader.FIXED_LENGTH || headerLength > mFile.length()) {
				throw new NotDRMFileException("This file is not DRM file");
			}
			byte[] buffer = new byte[headerLength];
			System.arraycopy(fixed, 0, buffer, 0, fixed.length);
			int read = fixed.length;
			// One read may return fewer bytes than asked, so the loop runs until the header is
			// complete; end of stream first means the file is cut short.
			while (read < headerLength) {
				int len = in.read(buffer, read, headerLength - read);
				if (len < 0) {
					throw new NotDRMFileException("This file is not DRM file");
				}
				read += len;
			}
			DRMHeader header = new DRMHeader();
			// The buffer holds exactly headerLength bytes with a checked signature, so any result
			// other than 0 means the header text itself failed to decode.
			if (header.decodeAvailable(buffer, 0, buffer.length) != 0) {
				throw new DRMFileInitializeException("Invalid DRM header");
			}
			if (header.isRevoked()) {
				throw new RevokedDRMFileException("Revoked DRM file");
			}
			mHeader = header;
			return header;
		} finally {
			in.close();
		}
	}
}
