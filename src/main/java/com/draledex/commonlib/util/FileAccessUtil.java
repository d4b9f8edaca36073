/*
 * Byte-level helpers over RandomAccessFile and streams: forward and backward search for a byte
 * pattern, extraction of bytes at an offset or between patterns, replacement of the first or last
 * match, and splitting a file into numbered parts and joining them back. offsetStartWith is the
 * comparison primitive. getOffset and getOffsetReverse call it at each position and put the file
 * pointer back, and the readAt and replace methods build on those offsets. split names the parts
 * name0, name1 and so on, the same scheme combineSplited reads in order.
 */
package com.draledex.commonlib.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

/**
 * 
 * 설명 : * <li>지정된 offset 으로 부터 바이트를 읽어와서 이를 변경하거나 교체한다.</li>
 */

public class FileAccessUtil {

    /***************************************************************************
     * 설명 : 분리된 파일들(접두어 + 0, 1, 2 ...)을 순서대로 하나의 파일로 합친다.
     */
    public static void combineSplited(String mainDirectory, String splitFilePrefix,
            String outputPath, int byteArrayBufferSize) throws IOException {

        FileInputStream fis = null;
        FileOutputStream fos = null;
        File splitDir = null;
        byte[] buffer = null;
        int count, partNo;

        try {
            // The output is created or truncated before any part is opened, so it exists even when
            // part 0 is missing.
            fos = new FileOutputStream(outputPath);

            splitDir = new File(mainDirectory);
            buffer = new byte[byteArrayBufferSize];
            // Starts at -1 because the counter is bumped before use, so the first part opened is
            // prefix0.
            partNo = -1;
            while (true) {
                partNo++;
                try {
                    fis = new FileInputStream(splitDir.getAbsolutePath()
                            + File.separator + splitFilePrefix + partNo);
                } catch (FileNotFoundException e) {
                    // The first missing part number ends the join; with parts 0, 1 and 3 only 0
                    // and 1 are copied.
                    fos.flush();
                    break;
                }
                // Copies the part in buffer-sized chunks until read returns -1 at its end.
                while ((count = fis.read(buffer)) > -1) {
                    fos.write(buffer, 0, count);
                    fos.flush();
                }
                fis.close();
            }
        } finally {
            // Closes both streams whether the loop ended normally or threw.
            CloseUtil.close(new Object[] { fis, fos });
        }
    }

    /***************************************************************************
     * 설명 : 지정된 바이트값의 첫번째 오프셋의 위치를 돌려준다
     * @return
     * 
     * @throws IOException
     */
    public static long getOffset(RandomAccessFile raFile, byte[] pattern)
            throws IOException {
        return getOffset(raFile, pattern, 0);
    }

    public static long getOffset(RandomAccessFile raFile, byte[] pattern,
            long offset) throws IOException {
        long mark = -1;

        // Saved so the caller's file pointer is restored after the scan.
        long originCursor = raFile.getFilePointer();
        long fileLength = raFile.length();
        // Tries each start position from offset to the last byte, with one compare per position;
        // no match, or a null or empty pattern, leaves the result at -1.
        for (long i = offset; i < fileLength; i++) {
            raFile.seek(i);
            if (offsetStartWith(raFile, pattern)) {
                // offsetStartWith seeks back to i before returning, so this is the start of the
                // match, not its end.
                mark = raFile.getFilePointer();
                break;
            }
        }

        raFile.seek(originCursor);
        return mark;
    }

    public static long getOffsetReverse(RandomAccessFile raFile, byte[] pattern)
            throws IOException {
        // Starts from the last byte; for an empty file that is -1, so the loop is skipped and -1
        // is returned.
        return getOffsetReverse(raFile, pattern, raFile.length() - 1);
    }

    /***************************************************************************
     * 설명 : 역방향으로 지정된 바이트값의 오프셋의 위치를 찾는다.
     * @throws IOException
     */
    public static long getOffsetReverse(RandomAccessFile raFile,
            byte[] pattern, long offset) throws IOException {
        long mark = -1;

        long originCursor = raFile.getFilePointer();

        // Walks down to 0 and stops at the first hit, which is the match that starts latest in the
        // file; a start too close to the end cannot match because the full pattern cannot be read
        // there.
        for (long i = offset; i > -1; i--) {
            raFile.seek(i);
            if (offsetStartWith(raFile, pattern)) {
                mark = raFile.getFilePointer();
                break;
            }
        }

        raFile.seek(originCursor);
        return mark;
    }

    public static void main(String[] args) throws IOException {
        // Demonstrates the copy variant: the first "45" in the source becomes "xz" in a new file,
        // with both patterns encoded in the platform default charset.
        replaceFirst(new File("d:/abc.txt"), new File("d:/abc.out.txt"),
                "45".getBytes(), "xz".getBytes());
    }

    /***************************************************************************
     * 설명 : 지정된 오프셋의 위치에서 바이트패턴이 동일한가를 돌려준다.
     * @return
     * 
     * @throws IOException
     */
    public static boolean offsetStartWith(RandomAccessFile raFile, byte[] pattern)
            throws IOException {
        long originCursor = raFile.getFilePointer();

        boolean startWith = false;

        if (pattern != null && pattern.length > 0) {

            // Compares one byte first, so most positions cost a single read before the full
            // pattern is read.
            if (raFile.readByte() == pattern[0]) {
                raFile.seek(originCursor);
                byte[] compare = new byte[pattern.length];
                // A short read near the end of the file, with fewer bytes than the pattern, leaves
                // the result false.
                if (raFile.read(compare) == pattern.length) {
                    for (int j = 0; j < pattern.length; j++) {
                        if (pattern[j] == compare[j]) {
                            // Set only once every byte up to the last one has matched.
                            if (j == pattern.length - 1)
                                startWith = true;
                        } else
                            break;
                    }
                }
            }
        }
        // Restored on every path so that callers can seek, test and keep scanning from the same
        // place.
        raFile.seek(originCursor);
        return startWith;
    }

    /***************************************************************************
     * 설명 : 지정된 위치로 부터 정해진 길이만큼의 바이트를 추출한다.
     * @param startOffset * @param length * @return
     */
    public static byte[] readAt(RandomAccessFile raFile, long startOffset,
            int length) throws IOException {
        byte[] buf = null;
        // A negative offset or a length below 1 returns null without moving the pointer; readFully
        // throws EOFException when fewer than length bytes remain.
        if ((startOffset >= 0) && (length >= 1)) {
            buf = new byte[length];
            raFile.seek(startOffset);
            raFile.readFully(buf);
        }
        return buf;
    }

    /***************************************************************************
     * * 설명 : 시작 위치 startOffset 으로 가서 추출하기 시작하여 endPattern이 발생할때까지의 분량을 추출한다.
     */
    public static byte[] readAt(RandomAccessFile raFile, long startOffset,
            byte[] endPattern) throws IOException {
        // The search includes startOffset itself. For "abc;" from 0 with ";", the end is 3 and 3
        // bytes "abc" are read; a pattern right at startOffset gives length 0 and so null.
        long endOffset = getOffset(raFile, endPattern, startOffset);
        byte[] buf = null;
        if ((startOffset >= 0) && (endOffset >= 0)) {
            buf = readAt(raFile, startOffset, (int) (endOffset - startOffset));
        }
        return buf;
    }

    /***************************************************************************
     * * 설명 : offset 부터 찾은 startPattern 의 다음 위치에서 endPattern이 발생할때까지의 분량을 추출한다.
     */
    public static byte[] readAt(RandomAccessFile raFile, long offset,
            byte[] startPattern, byte[] endPattern) throws IOException {
        // The end search starts right after the start match. For "a[bc]" with "[" and "]": start 1,
        // end 4, read from 2 for 4-1-1=2 bytes, giving "bc".
        long startOffset = getOffset(raFile, startPattern, offset);
        long endOffset = getOffset(raFile, endPattern,
                startOffset < 0 ? offset : startOffset + startPattern.length);
        byte[] buf = null;
        // Patterns that touch, as in "[]", give length 0, which readAt turns into null.
        if ((startOffset >= 0) && (endOffset >= 0) && endOffset >= startOffset) {
            buf = readAt(raFile, startOffset + startPattern.length, (int) (endOffset
                    - startOffset - startPattern.length));
        }
        return buf;
    }

    /***************************************************************************
     * 설명 : 처음 startPattern 이 나오고 부터 endPattern 이 나올때까지의 분량을 추출한다.
     * @return *
     * 
     * @throws IOException
     */
    public static byte[] readAt(RandomAccessFile raFile, byte[] startPattern,
            byte[] endPattern) throws IOException {
        return readAt(raFile, 0, startPattern, endPattern);
    }

    public static byte[] readAtReverse(RandomAccessFile raFile,
            byte[] startPattern, byte[] endPattern) throws IOException {
        // Both patterns are searched backward from the end independently, so the last start and
        // the last end are used. For "x[ab]" the start is 1 and the end is 4, which gives 2 bytes
        // "ab"; an end before the start gives a length below 1 and so null.
        long startOffset = getOffsetReverse(raFile, startPattern);
        long endOffset = getOffsetReverse(raFile, endPattern);
        byte[] buf = null;
        if ((startOffset >= 0) && (endOffset >= 0)) {
            buf = readAt(raFile, startOffset + startPattern.length, (int) (endOffset
                    - startOffset - startPattern.length));
        }
        return buf;
    }

    /***************************************************************************
     * 설명 : 처음 나오는 startImgPattern 을 endImgPattern 으로 바꾼 내용을 targetFile 에 기록한다.
     */
    public static void replaceFirst(File sourceFile, File targetFile,
            byte[] startImgPattern, byte[] endImgPattern) throws IOException {

        // A first pass only locates the match and then closes the file; the copy below uses plain
        // streams.
        RandomAccessFile srcRaFile = new RandomAccessFile(sourceFile, "r");
        long startOffset;
        try {
            startOffset = getOffset(srcRaFile, startImgPattern);
        } finally {
            srcRaFile.close();
        }
        if (startOffset < 0)
            throw new IOException("find bytes not found");

        FileInputStream is = null;
        OutputStream os = null;

        try {
            is = new FileInputStream(sourceFile);
            // append false truncates an existing target file.
            os = new FileOutputStream(targetFile, false);

            byte[] buf = new byte[1024 * 1024];
            int readSize;
            long remainedSize = 0;

            // 앞부분의 내용을 전달한다.
            do {
                // Asks for at most the bytes left before startOffset. With startOffset 10 and a 1
                // MiB buffer, the first read requests 10 bytes; with startOffset 0 it requests 0,
                // writes nothing and the loop ends.
                readSize = is.read(buf, 0,
                        remainedSize + buf.length > startOffset ? (int) (startOffset - remainedSize)
                                : buf.length);

                remainedSize += readSize;
                os.write(buf, 0, readSize);
                os.flush();
            } while (remainedSize < startOffset);

            // The replacement is written once in place of the match; unlike the in-place variants,
            // its length may differ from the pattern's.
            os.write(endImgPattern);

            // 찾은 바이트값은 건너뛴다.
            long endOffset = startOffset + startImgPattern.length;
            // Reads and drops exactly startImgPattern.length bytes, so the matched bytes never
            // reach the output.
            do {
                readSize = is.read(buf, 0,
                        remainedSize + buf.length > endOffset ? (int) (endOffset - remainedSize)
                                : buf.length);

                remainedSize += readSize;
            } while (remainedSize < endOffset);

            // 뒷부분을 전달한다.
            while ((readSize = is.read(buf)) > -1) {
                os.write(buf, 0, readSize);
                os.flush();
            }

        } finally {
            CloseUtil.close(new Object[] { is, os });
        }
    }

    /***************************************************************************
     * 설명 : 처음 만나는 바이트값의 위치에 바이트값을 변경한다. 두 바이트값의 길이가 다를경우에는 변경하지 않는다.
     * @throws IOException
     */
    public static void replaceFirst(RandomAccessFile raFile, byte[] find,
            byte[] replace) throws IOException {
        // Equal lengths keep the file size unchanged for an in-place overwrite. If find is absent,
        // the file is left unchanged.
        if (find.length != replace.length)
            throw new IOException("find and replace bytes length is not equal");
        long offset = getOffset(raFile, find);
        if (offset < 0)
            return;
        raFile.seek(offset);
        raFile.write(replace);
    }

    public static void replaceFirst(String filePath, byte[] find, byte[] replace)
            throws IOException {
        // Mode "rw" opens the file for in-place writes and creates it if it does not exist.
        RandomAccessFile raFile = new RandomAccessFile(filePath, "rw");
        try {
            replaceFirst(raFile, find, replace);
        } finally {
            raFile.close();
        }
    }

    public static void replaceLast(RandomAccessFile raFile, byte[] find,
            byte[] replace) throws IOException {
        if (find.length != replace.length)
            throw new IOException("find and replace bytes length is not equal");
        // Same contract as the in-place replaceFirst, but applied to the match that starts latest
        // in the file.
        long offset = getOffsetReverse(raFile, find);
        if (offset < 0)
            return;
        raFile.seek(offset);
        raFile.write(replace);
    }

    public static void replaceLast(String filePath, byte[] find, byte[] replace)
            throws IOException {
        RandomAccessFile raFile = new RandomAccessFile(filePath, "rw");
        try {
            replaceLast(raFile, find, replace);
        } finally {
            raFile.close();
        }
    }

    /***************************************************************************
     * * 설명 : 대용량 파일을 같은크기의 파일들로 분리한다.
     */
    public static void split(RandomAccessFile raFile, String outDir,
            String subfixName, int sizePerFile) throws IOException {
        File fOutDir = new File(outDir);
        // Creates the output directory when it is missing or is not a directory.
        if (!fOutDir.exists() || !fOutDir.isDirectory()) {
            fOutDir.mkdirs();
        }

        long readPosition = 0;
        int order = 0;
        byte[] bytes;
        long fileLength = raFile.length();
        while (readPosition < fileLength) {
            // Only the last part is shortened: length 250 with sizePerFile 100 gives parts 0 and 1
            // of 100 bytes and part 2 of 50; an empty file gives no parts.
            if (sizePerFile > (fileLength - readPosition)) {
                sizePerFile = (int) (fileLength - readPosition);
            }
            bytes = FileAccessUtil.readAt(raFile, readPosition, sizePerFile);
            // Names each part outDir/subfixName plus its number, the layout combineSplited reads
            // back.
            IOUtil.writeBytesToFile(fOutDir.getAbsolutePath()
                    + File.separator + subfixName + order, bytes);
            readPosition += sizePerFile;
            order++;
        }
    }

    public static void split(String filePath, String outDir, String subfixName,
            int sizePerFile) throws IOException {
        // Opened read-only and closed in the finally block even if writing a part fails.
        RandomAccessFile raFile = new RandomAccessFile(filePath, "r");
        try {
            split(raFile, outDir, subfixName, sizePerFile);
        } finally {
            raFile.close();
        }
    }
}
