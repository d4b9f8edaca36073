/*
 * File helpers for the viewer: recursive deletion, reading a whole file into memory with optional
 * decryption by a Base64-encoded key, and channel-based copying. Read and copy failures are
 * logged; the read then returns null while the copy rethrows.
 */
package viewer;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Arrays;

import logging.AppLog;

import drm.crypto.Base64Util2;
import drm.crypto.DrmDecryptor;
import drm.crypto.Decryptor;

/**
 * 파일 삭제, 읽기(복호화), 복사 유틸
 */
public class FileUtil2 {
    private static final String TAG = "r";

    public static void deleteRecursively(File dir) {
        if (!dir.exists())
            return;

        // Children go first because File.delete fails on a non-empty directory; listFiles returns
        // null for a plain file or an I/O error, and then only dir itself is deleted. Delete
        // results are not checked.
        File[] files = dir.listFiles();
        if (files != null) {
            for (final File f : files) {
                if (f.isDirectory())
                    deleteRecursively(f);
                else
                    f.delete();
            }
        }

        dir.delete();
    }

    /**
     * @param src 파일 full path <br>
     * @param aesKey Base64 로 인코딩된 키, 비어 있으면 복호화하지 않음
     * @return byte 배열, 읽기에 실패하면 null
     */
    public static byte[] readDecryptedFile(String src, String aesKey, String fileName) {
        Decryptor decryptor;
        boolean encrypted = false;
        BufferedInputStream in = null;

        decryptor = new DrmDecryptor();

        File file = new File(src);

        // A null or blank key leaves encrypted false, so the bytes come back as read; otherwise
        // the key is Base64-decoded into a String with the platform charset.
        if (aesKey != null && aesKey.trim().length() != 0) {
            decryptor.setKey(new String(Base64Util2.decode(aesKey)));
            encrypted = true;
        }

        try {
            int i;
            byte[] bData;

            in = new BufferedInputStream(new FileInputStream(file));
            // The buffer holds twice the file's length and is filled in 8 KB reads; only the first
            // position() bytes are copied out, e.g. a 10,000-byte file is read as 8,192 + 1,808
            // bytes and returned as 10,000. Any exception, such as a missing file, yields null.
            ByteBuffer buff = ByteBuffer.allocate((int) (2 * file.length()));
            bData = new byte[8192];
            while ((i = in.read(bData)) != -1) {
                buff.put(bData, 0, i);
            }
            if (encrypted) {
                bData = decryptor.decrypt(Arrays.copyOf(buff.array(), buff.position()));
            } else {
                bData = Arrays.copyOf(buff.array(), buff.position());
            }
            return bData;

        } catch (Exception e) {
            AppLog.errorWithTrace(TAG, e);
            return null;
        } finally {
            try {
                if (null != in) {
                    in.close();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * 파일 복사
     *
     * @param srcFile  원본 파일
     * @param destFile 대상 파일
     */
    public static void copyFile(File srcFile, File destFile) throws IOException {
        FileChannel inFC = null;
        FileChannel outFC = null;

        try {
            inFC = new FileInputStream(srcFile).getChannel();
            outFC = new FileOutputStream(destFile).getChannel();

            long inFCsize = inFC.size();
            long bytesCopied = 0;

            // transferTo may move fewer bytes than asked, so the loop advances by its return value
            // in chunks of at most 8,355,840 bytes until the source size is reached.
            while (bytesCopied < inFCsize) {
                bytesCopied += inFC.transferTo(bytesCopied, (1024 * 8160), outFC);
            }
        } catch (IOException ie) {
            AppLog.errorWithTrace(TAG, ie);
            throw ie;
        } finally {
        	if (inFC != null) {
        		inFC.close();
        	}
            if (outFC != null) {
            	outFC.close();
            }
        }
    }
}
