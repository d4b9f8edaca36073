package crypto;

/**
 * The base interface for implementations of message authentication Codes (MACs).
 */
public interface Mac
{
    /**
     * Initialise the MAC.
     *
     * @param params the key and other data required by the MAC.
     */
    public void init(CipherParameters params);
    
    /**
     * return the MAC size in bytes.
     *
     * @return the MAC size in bytes.
     */
    public int getMacSize();

    /**
     * @param in the array containing the input.
     * @param inOff the index in the array the data begins at.
     * @param len the length of the input starting at inOff.
     */
    public void update(byte[] in, int inOff, int len);

    /**
     * Compute the final stage of the MAC writing the output to the out
     * parameter.
     *
     * @param out the array the MAC is to be output to.
     * @param outOff the offset into the out buffer the output is to start at.
     */
    public int doFinal(byte[] out, int outOff);
}
