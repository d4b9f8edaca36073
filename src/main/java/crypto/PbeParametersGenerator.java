package crypto;

/**
 * base class for Password Based Encryption (PBE) parameter generators.
 */
public abstract class PbeParametersGenerator
{
    protected byte[] password;
    protected byte[] salt;
    protected int    iterationCount;

    protected PbeParametersGenerator()
    {
    }

    /**
     * initialise the PBE parameters generator.
     *
     * @param password the password to use.
     * @param salt the salt to use.
     * @param iterationCount the number of iterations the "mixing" function
     * is to be applied for.
     */
    public void init(
        byte[]  password,
        byte[]  salt,
        int     iterationCount)
    {
        // The arrays are kept by reference, so later changes by the caller show through.
        this.password = password;
        this.salt = salt;
        this.iterationCount = iterationCount;
    }

    /**
     * converts a password to a byte array, one byte per character
     * (no padding)
     *
     * @param password a character array representing the password.
     * @return a byte array representing the password.
     */
    public static byte[] toByteArray(
        char[] password)
    {
        byte[] bytes = new byte[password.length];

        for (int i = 0; i != bytes.length; i++)
        {
            // The cast keeps only the low 8 bits of each char: 0x00E9 gives 0xE9, but 0x0100 gives
            // 0x00.
            bytes[i] = (byte)password[i];
        }

        return bytes;
    }

    /**
     * converts a password to a UTF-8 byte array.
     *
     * @param password a character array representing the password.
     * @return a byte array representing the password.
     */
    public static byte[] toUTF8ByteArray(
        char[] password)
    {
         return org.spongycastle.util.Strings.toUTF8ByteArray(password);
    }

    /**
     * converts a password to a byte array of big endian 16-bit characters
     * with 2 zero pad bytes at the end.
     *
     * @param password a character array representing the password.
     * @return a byte array representing the password.
     */
    public static byte[] toUnicodeByteArray(
        char[] password)
    {
        if (password.length > 0)
        {
            // For 3 chars this is (3 + 1) * 2 = 8 bytes; the last two are never written and stay
            // zero.
            byte[] bytes = new byte[(password.length + 1) * 2];
    
            for (int i = 0; i != password.length; i++)
            {
                // High byte first: 'A' (0x0041) becomes 0x00, 0x41.
                bytes[i * 2] = (byte)(password[i] >>> 8);
                bytes[i * 2 + 1] = (byte)password[i];
            }
    
            return bytes;
        }
        else
        {
            // An empty password gives an empty array, without the two pad bytes.
            return new byte[0];
        }
    }
}
