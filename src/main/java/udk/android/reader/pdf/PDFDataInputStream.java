package udk.android.reader.pdf;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

import udk.android.util.AssignChecker;
import udk.android.util.Range;

/**
 * A input stream for getting PDF Resource Data
 *
 */
public class PDFDataInputStream extends InputStream {
    /**
     * Stays null when no item elements are found or parsing fails. Check isValidPackageDocument
     * before calling the other getters.
     */
    private PDF pdf;
    private int streamHandle;
    private boolean autoDelete;
    /**
     * Byte ranges that are skipped, never copied to the caller. Only the first entry is checked,
     * so entries must be in ascending offset order. Entries are removed from this list once the
     * position passes them.
     */
    private List<Range> ranges;
    private long position;
    /**
     * A null limit means no cap. Otherwise reads end at this absolute stream position.
     */
    private Long limit;

    public PDFDataInputStream(PDF pdf, int streamHandle, boolean autoDelete, List<Range> ranges) {
        this(pdf, streamHandle, autoDelete, ranges, null);
    }

    public PDFDataInputStream(PDF pdf, int streamHandle, boolean autoDelete, List<Range> ranges, Long limit) {
        this.pdf = pdf;
        this.streamHandle = streamHandle;
        this.autoDelete = autoDelete;
        this.ranges = ranges;
        this.position = 0;
        this.limit = limit;
    }

    public int available() {
        // Always 0, so callers cannot size buffers from it.
        return 0;
    }

    /* (non-Javadoc)
    * @see java.io.InputStream#close()
    */
    public void close() {
        // The native stream is released only when autoDelete is set. Otherwise the holder of the
        // handle still owns it.
        if (this.autoDelete) {
            this.pdf.streamDelete(this.streamHandle);
        }
    }

    public int getStreamHandle() {
        return streamHandle;
    }

    /* (non-Javadoc)
     * @see java.io.InputStream#mark(int)
     */
    public void mark(int readlimit) {
    }

    /* (non-Javadoc)
     * @see java.io.InputStream#markSupported()
     */
    public boolean markSupported() {
        return false;
    }

    /* (non-Javadoc)
     * @see java.io.InputStream#read()
     */
    public int read() throws IOException {
        byte[] ch = new byte[1];
        // Masking keeps bytes 128..255 positive, so they cannot be mistaken for the -1 end marker.
        return (this.read(ch) > 0 ? ch[0] & 0xFF : -1);
    }

    /* (non-Javadoc)
     * @see java.io.InputStream#read(byte[])
     */
    public int read(byte[] b) throws IOException {
        return read(b, 0, b.length);
    }


    /* (non-Javadoc)
    * @see java.io.InputStream#read(byte[], int, int)
    */
    public int read(byte[] b, int off, int len) throws IOException {
        // Clamps len to the limit. With limit 100, position 90 and len 32, the read shrinks to 10.
        if (this.limit != null) {
            if (this.position >= this.limit) {
                return -1;
            } else if (this.position + len > this.limit) {
                len = (int) (this.limit - this.position);
            }
        }

        if (AssignChecker.isAssigned(this.ranges)) {
            Range range = this.ranges.get(0);

            // The range lies wholly behind the position, so drop it and retry against the next
            // one.
            if (range.offset + range.length <= this.position) {
                this.ranges.remove(range);
                return read(b, off, len);
            }
            // A read must stop right before a range starts. With position 0 and range offset 10,
            // len becomes 10.
            if (this.position < range.offset && this.position + len > range.offset + range.length) {
                len = (int) (range.offset - this.position);
                return read(b, off, len);
            }
            if (this.position < range.offset && this.position + len > range.offset) {
                len = (int) (range.offset - this.position);
                return read(b, off, len);
            }

            // The position is inside a range, so consume up to its end before reading again.
            if (this.position >= range.offset && this.position < range.offset + range.length) {
                skip(range.offset + range.length - this.position);
                return read(b, off, len);
            }
        }

        // The native call fills a direct buffer; only readedLength bytes are copied into b at off.
        ByteBuffer buff = ByteBuffer.allocateDirect(len);
        int readedLength = this.pdf.streamGetData(this.streamHandle, buff, len);
        if (readedLength > 0) {
            buff.get(b, off, readedLength);
            this.position += readedLength;
            return readedLength;
        } else {
            return -1;
        }

    }


    /* (non-Javadoc)
     * @see java.io.InputStream#reset()
     */
    public synchronized void reset() throws IOException {
        throw new IOException("NOT SUPPORT RESET");
    }

    /* (non-Javadoc)
     * @see java.io.InputStream#skip(long)
     */
    public long skip(long n) throws IOException {
        // The native length is an int, so larger skips are rejected.
        if (n > Integer.MAX_VALUE) {
            throw new IOException("TOO LONG SKIP LENGTH");
        }
        int len = (int) n;


        ByteBuffer buff = ByteBuffer.allocateDirect(len);
        int readedLength = this.pdf.streamGetData(this.streamHandle, buff, len);
        if (readedLength > 0) {
            // Position advances only by the bytes the native call actually consumed.
            this.position += readedLength;
            return readedLength;
        } else {
            return -1;
        }
    }
}
