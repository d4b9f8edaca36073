/*
 * Encodes and decodes the fixed 39-byte command header: a 2-byte marker 32700, a 32-byte UTF-8
 * target UID, 1 type byte and a 4-byte big-endian body length (2 + 32 + 1 + 4 = 39). parse and
 * toBytes use the same layout.
 */
package udk.android.multiplay.nojoin;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

/**
 * Nojoin 내부에서 사용하는 통신 메시지
 * (시작값 2바이트, 대상 UID 32바이트, 타입 1바이트, 길이 4바이트)
 * 
 */
final class NojoinCommand {

    public static byte COMMAND_TYPE_1 = 0x01;
    public static byte COMMAND_TYPE_2 = 0x02;
    public static byte COMMAND_TYPE_3 = 0x03;

    private String to;
    private byte type;
    private int length;

    public NojoinCommand() {

    }

    public NojoinCommand(String to, byte type, int length) {
        this.to = to;
        this.type = type;
        this.length = length;
    }

    static NojoinCommand parse(byte[] b) throws UnsupportedEncodingException, NojoinUnvalidCommandException {

        // A wrong length raises an Error rather than NojoinUnvalidCommandException.
        if (b.length != 39) {
            throw new Error("데이터 길이가 올바르지 않습니다");
        }

        ByteBuffer byteBuffer = ByteBuffer.wrap(b);
        short cl = byteBuffer.getShort();

        if (cl != 32700) {
            throw new NojoinUnvalidCommandException("커멘드데이터가 아닙니다");
        }

        NojoinCommand cmd = new NojoinCommand();
        // Bytes 2 to 33 are decoded as the UID.
        cmd.to = new String(b, 2, 32, "UTF-8");

        // Skips past the UID to offset 34, where the type byte and then the length follow.
        byteBuffer.position(34);
        cmd.type = byteBuffer.get();
        cmd.length = byteBuffer.getInt();

        return cmd;

    }

    static byte[] toBytes(NojoinCommand command) throws UnsupportedEncodingException {
        byte[] b = new byte[39];
        ByteBuffer bb = ByteBuffer.wrap(b);
        bb.putShort((short) 32700);
        // The layout holds only if the UID encodes to exactly 32 UTF-8 bytes.
        bb.put(command.to.getBytes("UTF-8"));
        bb.put(command.type);
        bb.putInt(command.length);
        return b;
    }

    public final String getTo() {
        return to;
    }

    public final byte getType() {
        return type;
    }

    public final int getLength() {
        return length;
    }

    public String toString() {
        return "[NojoinCommand] to : " + to + ", type : " + type + ", length : " + length;
    }

}
