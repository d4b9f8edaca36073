/*
 * Builds, serializes and parses the binary header that precedes encrypted content, and holds the
 * AES-CTR ciphers for that content. For writing, create fills the fields, makes a random AES-128
 * key and IV, and wraps the key with the certificate's RSA public key; encode then lays the fields
 * out in the order of the layout comment and keeps the bytes. For reading, the buffer constructor,
 * decode(byte[]) or repeated decodeAvailable calls fill mEncodedBuffer and decode parses it;
 * getCipher(mode, privateKey) then unwraps the AES key. mEncodedBuffer is shared by encode, decode
 * and getMessageDigest, so the digest covers whichever header was last encoded or received.
 */
package com.dalrinex.m.dcf;

import android.util.Log;

import com.dalrinex.m.crypto.asymmetric.KeyLoader;
import com.dalrinex.m.util.DataConvert;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/*
 *   signatureType[4];                      byte
 *   version;                               byte
 *   headerLength;                          int
 *   contentEncryptionMethod;               byte
 *   paddingScheme;                         byte
 *   keyEncryptionMethod;                   byte
 *   KeyIDLength;                           byte
 *   EncryptedDataLength;                   int(2byte)
 *   ivLength;                              int(2byte)
 *   contentLength;                         long
 *   domainLength;                          int(2byte)
 *   subDomainLength;                       int(2byte)
 *   contentIDLength;                       int(2byte)
 *   contentNameLength;                     int(2byte)
 *   licenseIssuerURLLength;                int(2byte)
 *   textualHeadersLength;                  int(2byte)
 *   
 *   KeyID[];
 *   EncryptedData[];
 *   iv[];
 *   Domain[];
 *   SubDomain[];
 *   ContentID[];
 *   ContentName[];
 *   LicenseIssuerURL[];
 *   TextualHeaders[];
 *   ExtendedHeader[];
 */

public class DCFHeader {
    private final static String TAG = "DCFHeader";
    
    /**
     * Signature (4) + version (1) + header length (4) = 9, the prefix decodeAvailable must collect
     * before it knows how big the whole header is.
     */
    private final int LENGTH_FIELD_LEN = 9;
    /**
     * Sum of every fixed field in the layout: 4+1+4+1+1+1+1+2+2+8+2+2+2+2+2+2 = 37, so the
     * variable data always starts at offset 37 and no valid header can be shorter.
     */
    private final int FIXED_LENGTH_FIELD_LEN = 37;
    
    /**
     * Expected first four bytes of every header; written by encode and compared in decode and
     * decodeAvailable.
     */
    private final byte[] mSignatureType = new byte[] {0x66, 0x6D, 0x64, 0x72};
    private int mVersion = 0x02;
    /**
     * Total header size in bytes; set by encode, by decode from the buffer, or by decodeAvailable
     * from the 9-byte prefix, and left at 0 by create.
     */
    private int mHeaderLength = 0; 
    private int mContentEncMethod = 0x01;
    private int mPaddingScheme = 0x00;
    private int mKeyEncMethod = 0x01;
    private long mContentLength = 0;
    private byte[] mKeyID = null;
    private byte[] mEncryptedKey = null;
    private byte[] mIv = null;
    private byte[] mDomainCode = null;
    private byte[] mSubDomainCode = null;
    private byte[] mContentId = null;
    private String mContentName = new String();
    private String mLicenseIssuerURL = new String();
    private String mTextualHeaders = new String();

    private byte[] mExtendedHeaders = null;
    private Cipher mEncipher = null;
    private Cipher mDecipher = null;

    /**
     * Raw header bytes; mAddedHeaderLen counts how many of them are filled while decodeAvailable
     * is still collecting.
     */
    private byte[] mEncodedBuffer = null;
    private int mAddedHeaderLen = 0;
    /**
     * mIsFull becomes true once mLengthBuffer holds all 9 prefix bytes; mLengthBufferLen counts
     * prefix bytes gathered so far.
     */
    private boolean mIsFull = false;
    private byte[] mLengthBuffer = new byte[LENGTH_FIELD_LEN];
    private int mLengthBufferLen = 0;

    public DCFHeader() {

    }

    /**
     * Keeps the caller's array itself rather than a copy, and throws if it is not a parseable
     * header.
     */
    public DCFHeader(byte[] encodedBuffer) throws NotDRMFileException {
        this.mEncodedBuffer = encodedBuffer;
        this.mAddedHeaderLen = encodedBuffer.length;
        this.decode();
    }

    /**
     * Must run before encode on the writing side; it sets every field encode reads except
     * mHeaderLength, which encode computes.
     */
    public boolean create(String contentFileName, long contentSize, byte[] domainCode, 
                          byte[] subDomainCode, String licenseIssuerURL, 
                          int contentEncMethod, X509Certificate x509Certificate) 
                                                                     throws InvalidAlgorithmParameterException,
                                                                     InvalidKeyException, NoSuchAlgorithmException,
                                                                     BadPaddingException, IllegalBlockSizeException, 
                                                                     NoSuchPaddingException {
        
        this.mContentName = new String(contentFileName);
        this.mDomainCode = new byte[domainCode.length];
        System.arraycopy(domainCode, 0, this.mDomainCode, 0, domainCode.length);
        this.mLicenseIssuerURL = new String(licenseIssuerURL);
        this.mContentEncMethod = contentEncMethod;
        this.mContentLength = contentSize;
        // The key ID is taken from the certificate so a reader can pick the matching private key
        // for getCipher(mode, privateKey).
        this.mKeyID = KeyLoader.getSubjectKeyID(x509Certificate);
        
        // A null sub-domain reuses the same array as the domain code, so both fields are written
        // with identical bytes.
        if(subDomainCode == null) {
            this.mSubDomainCode = this.mDomainCode;
        } else {
            this.mSubDomainCode = new byte[subDomainCode.length];
            System.arraycopy(subDomainCode, 0, this.mSubDomainCode, 0, subDomainCode.length);
        }
        
        //contents ID generate
        SecureRandom sr = new SecureRandom();
        // A content ID set earlier through setContentId is kept; otherwise eight random ints are
        // turned into hex text, concatenated, upper-cased and stored as UTF-8 bytes.
        if(this.mContentId == null) {
            byte[] temp = new byte[4];
            String contIdStr = new String();
            for(int i=0; i < 8; i++) {
                DataConvert.intToByte(sr.nextInt(), temp, 0, 32);
                contIdStr += DataConvert.byteToHexString(temp);
            }
            contIdStr = contIdStr.toUpperCase();
            try {
                this.mContentId = contIdStr.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                Log.d(TAG, "create() : " + e.getMessage());
                // Returning false here leaves the fields assigned so far in place but no key, IV
                // or ciphers.
                return false;
            }
        }
        
        //contents encryption key generate
        KeyGenerator kg = KeyGenerator.getInstance("AES");
        // Each create call makes a fresh 128-bit content key; only its RSA-wrapped form is stored
        // in the header.
        kg.init(128);
        SecretKey sk = kg.generateKey();

        // A random 16-byte IV is one AES block, the size CTR mode needs, and it travels in the
        // header in clear.
        this.mIv = new byte[16];
        sr.nextBytes(this.mIv);
        IvParameterSpec ivParamSpec = new IvParameterSpec(this.mIv);

        //ciphers initialize
        this.mEncipher = Cipher.getInstance("AES/CTR/NoPadding");
        this.mDecipher = Cipher.getInstance("AES/CTR/NoPadding");
        // Both ciphers share key and IV, so in CTR mode the decipher reproduces the same keystream
        // the encipher used, starting at counter zero.
        this.mEncipher.init(Cipher.ENCRYPT_MODE, sk, ivParamSpec);
        this.mDecipher.init(Cipher.DECRYPT_MODE, sk, ivParamSpec);

        // encrypt key using public key
        PublicKey publicKey = x509Certificate.getPublicKey();
        // PKCS#1 padding makes the wrapped key as long as the RSA modulus, e.g. 256 bytes for a
        // 2048-bit key, which fits the 16-bit length field.
        Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        c.init(Cipher.ENCRYPT_MODE, publicKey);
        this.mEncryptedKey = c.doFinal(sk.getEncoded());

        return true;
    }

    /**
     * Parses mEncodedBuffer into the fields; each field is assigned as soon as it is read, so a
     * throw part-way leaves earlier fields overwritten.
     */
    public void decode() throws NotDRMFileException {
        byte[] temp = null;
        byte[] msg = this.mEncodedBuffer;
        int offset = 0;
        int length = 0;

        // Anything shorter than the 37 fixed bytes cannot hold the length fields read below.
        if (msg == null || msg.length < FIXED_LENGTH_FIELD_LEN) {
            throw new NotDRMFileException("This file is not DRM file");
        }

        // signature check
        temp = new byte[4];
        System.arraycopy(msg, offset, temp, 0, 4);
        offset += 4;
        if (!Arrays.equals(this.mSignatureType, temp)) {
            throw new NotDRMFileException("This file is not DRM file");
        }

        // version check
        this.mVersion = msg[offset];
        offset++;
        if (this.mVersion != 0x02) {
            throw new NotDRMFileException("This is unsupported version");
        }

        // The stored header length is not used to bound parsing; msg.length is.
        this.mHeaderLength = DataConvert.byteToInt(msg, offset, 32);
        offset += 4;
        this.mContentEncMethod = msg[offset];
        offset++;
        this.mPaddingScheme = msg[offset];
        offset++;
        this.mKeyEncMethod = msg[offset];
        offset++;

        // memory allocation for variable data
        int keyIdLen = msg[offset];
        offset++;
        int encKeyLen = DataConvert.byteToInt(msg, offset, 16);
        offset += 2;
        int ivLen = DataConvert.byteToInt(msg, offset, 16);
        offset += 2;
        this.mContentLength = DataConvert.byteToLong(msg, offset);
        offset += 8;
        int domainLen = DataConvert.byteToInt(msg, offset, 16);
        offset += 2;
        int subDomainLen = DataConvert.byteToInt(msg, offset, 16);
        offset += 2;
        int contentIdLen = DataConvert.byteToInt(msg, offset, 16);
        offset += 2;
        int cnl = DataConvert.byteToInt(msg, offset, 16);
        offset += 2;
        int lil = DataConvert.byteToInt(msg, offset, 16);
        offset += 2;
        int thl = DataConvert.byteToInt(msg, offset, 16);
        offset += 2;

        // Runs before any allocation so that negative lengths, such as a key ID length byte of
        // 0x80 read as a signed -128, or lengths running past the buffer, throw
        // NotDRMFileException instead of an array exception.
        checkFieldLengths(msg, offset, keyIdLen, encKeyLen, ivLen, domainLen,
                          subDomainLen, contentIdLen, cnl, lil, thl);

        this.mKeyID = new byte[keyIdLen];
        this.mEncryptedKey = new byte[encKeyLen];
        this.mIv = new byte[ivLen];
        this.mDomainCode = new byte[domainLen];
        this.mSubDomainCode = new byte[subDomainLen];
        this.mContentId = new byte[contentIdLen];

        System.arraycopy(msg, offset, this.mKeyID, 0, this.mKeyID.length);
        offset += this.mKeyID.length;
        System.arraycopy(msg, offset, this.mEncryptedKey, 0, this.mEncryptedKey.length);
        offset += this.mEncryptedKey.length;
        System.arraycopy(msg, offset, this.mIv, 0, this.mIv.length);
        offset += this.mIv.length;
        System.arraycopy(msg, offset, this.mDomainCode, 0, this.mDomainCode.length);
        offset += this.mDomainCode.length;
        System.arraycopy(msg, offset, this.mSubDomainCode, 0, this.mSubDomainCode.length);
        offset += this.mSubDomainCode.length;
        System.arraycopy(msg, offset, this.mContentId, 0, this.mContentId.length);
        offset += this.mContentId.length;

        // Strings are built with the platform default charset.
        this.mContentName = new String(msg, offset, cnl);
        offset += cnl;
        this.mLicenseIssuerURL = new String(msg, offset, lil);
        offset += lil;

        // A zero textual-headers length leaves mTextualHeaders at its previous value.
        if (thl > 0) {
            this.mTextualHeaders = new String(msg, offset, thl);
            offset += thl;
        }

        // remain data to extended headers
        length = msg.length - offset;
        // Extended headers carry no length field; whatever follows the textual headers to the end
        // of the buffer is taken as extended data, and none leaves the field unchanged.
        if (length > 0) {
            this.mExtendedHeaders = new byte[length];
            System.arraycopy(msg, offset, this.mExtendedHeaders, 0, length);
        }
    }

    /**
     * Rejects any negative length, then checks that offset plus all lengths still fits in msg.
     */
    private static void checkFieldLengths(byte[] msg, int offset, int... lengths) throws NotDRMFileException {
        // Summing in a long keeps the total from wrapping; for example offset 37 plus nine lengths
        // of 65535 stays exact and is compared to msg.length.
        long total = offset;
        for (int len : lengths) {
            if (len < 0) {
                throw new NotDRMFileException("Invalid DRM header");
            }
            total += len;
        }
        if (total > msg.length) {
            throw new NotDRMFileException("Invalid DRM header");
        }
    }

    /**
     * Unlike the constructor, this copies msg, so later changes to the caller's array do not
     * affect the stored header or its digest.
     */
    public void decode(byte[] msg) throws NotDRMFileException {
        // store data
        this.mEncodedBuffer = new byte[msg.length];
        this.mAddedHeaderLen = msg.length;
        for (int i = 0; i < this.mAddedHeaderLen; i++) {
            this.mEncodedBuffer[i] = msg[i];
        }
        this.decode();
    }

    /**
     * Feeds header bytes in chunks of any size. Returns -1 while the 9-byte prefix is incomplete,
     * the count of bytes still missing while the header is incomplete, and 0 once it has been
     * decoded. Example with a 100-byte header: 5 bytes gives -1; then 50 bytes takes 4 for the
     * prefix, stores 46, and returns 100-55 = 45; then 60 bytes copies only 45, decodes, and
     * returns 0.
     */
    public int decodeAvailable(byte[] msg, int offset, int length) throws NotDRMFileException {
        // add message to buffer internal.
        int len = length;
        int needLen = 0;

        // Prefix bytes are buffered separately because the header size, and so the buffer size, is
        // unknown until all 9 have arrived.
        if (!this.mIsFull) {
            if ((this.mLengthBufferLen + len) < this.LENGTH_FIELD_LEN) {
                System.arraycopy(msg, offset, this.mLengthBuffer, this.mLengthBufferLen, len);
                this.mLengthBufferLen += len;

                // length field not complete yet
                return -1;
            } else {
                // Only the bytes that complete the prefix are taken here; the rest of this chunk
                // continues as header body below.
                needLen = this.LENGTH_FIELD_LEN - this.mLengthBufferLen;
                System.arraycopy(msg, offset, this.mLengthBuffer, this.mLengthBufferLen, needLen);

                offset += needLen;
                len -= needLen;

                this.mIsFull = true;
            }
        }

        // Runs once per header, on the first call where the prefix is complete.
        if (this.mEncodedBuffer == null) {
            byte[] signature = Arrays.copyOfRange(this.mLengthBuffer, 0, 4);
            if (!Arrays.equals(this.mSignatureType, signature)) {
                throw new NotDRMFileException("This file is not DRM file");
            }
            // Header length sits after the 4 signature bytes and 1 version byte, hence offset 5.
            this.mHeaderLength = DataConvert.byteToInt(this.mLengthBuffer, 5, 32);
            // A header shorter than its fixed part could not be parsed, and a negative one could
            // not be allocated.
            if (this.mHeaderLength < FIXED_LENGTH_FIELD_LEN) {
                throw new NotDRMFileException("Invalid DRM header");
            }
            this.mEncodedBuffer = new byte[this.mHeaderLength];

            // The prefix is part of the header, so it is copied in first and counted as already
            // added.
            System.arraycopy(this.mLengthBuffer, 0, this.mEncodedBuffer, 0, this.LENGTH_FIELD_LEN);
            this.mAddedHeaderLen = this.LENGTH_FIELD_LEN;
        }

        // store in buffer
        if (this.mHeaderLength > this.mAddedHeaderLen + len) {
            // More bytes are still needed: the whole chunk belongs to the header.
            System.arraycopy(msg, offset, this.mEncodedBuffer, this.mAddedHeaderLen, len);
            this.mAddedHeaderLen += len;

            // bytes still needed
            return this.mHeaderLength - this.mAddedHeaderLen;
        } else {
            // full filled
            len = Math.min(len, this.mHeaderLength - this.mAddedHeaderLen);
            // Bytes beyond the header are not copied; the caller finds where content starts from
            // getHeaderLength.
            System.arraycopy(msg, offset, this.mEncodedBuffer, this.mAddedHeaderLen, len);
            this.mAddedHeaderLen += len;

            // do decoding
            this.decode();
        }
        // After a full header further calls go straight to the store step with mAddedHeaderLen
        // equal to mHeaderLength, copy nothing, and decode again.
        return 0;
    }

    /**
     * Serializes the fields in the exact order decode reads them and keeps the result as the
     * header used by getMessageDigest; requires create or a decode first so the array fields are
     * set.
     */
    public byte[] encode() {
        byte[] retBuffer = null;
        int offset = 0;
        int textualHeaderLen = 0;
        int extendedHeaderLen = 0;
        // A null or empty textual header is written as a zero length and no bytes.
        if ((this.mTextualHeaders != null) && (this.mTextualHeaders.getBytes().length > 0)) {
            textualHeaderLen = this.mTextualHeaders.getBytes().length;
        }

        if ((this.mExtendedHeaders != null) && (this.mExtendedHeaders.length > 0)) {
            extendedHeaderLen = this.mExtendedHeaders.length;
        }

        // calc. total header length
        try {
            // Header length counts every byte written below, including extended headers, which
            // have no length field of their own.
            this.mHeaderLength = FIXED_LENGTH_FIELD_LEN + this.mKeyID.length + this.mEncryptedKey.length
                                + this.mIv.length + this.mDomainCode.length
                                + this.mSubDomainCode.length + this.mContentId.length
                                + this.mContentName.getBytes("UTF-8").length
                                + this.mLicenseIssuerURL.getBytes().length
                                + textualHeaderLen + extendedHeaderLen;
    
            retBuffer = new byte[this.mHeaderLength];
        } catch (UnsupportedEncodingException e) {
            Log.d(TAG, "encode() - calc. header length : " + e.getMessage());
            return null;
        }

        // add SignatureType
        System.arraycopy(this.mSignatureType, 0, retBuffer, offset, 
                                                this.mSignatureType.length);
        offset += this.mSignatureType.length;

        // add version
        DataConvert.intToByte(this.mVersion, retBuffer, offset, 8);
        offset += 1;

        // Written as 4 bytes at offset 5, where decodeAvailable reads it back.
        DataConvert.intToByte(this.mHeaderLength, retBuffer, offset, 32);
        offset += 4;

        DataConvert.intToByte(this.mContentEncMethod, retBuffer, offset, 8);
        offset += 1;

        DataConvert.intToByte(this.mPaddingScheme, retBuffer, offset, 8);
        offset += 1;

        DataConvert.intToByte(this.mKeyEncMethod, retBuffer, offset, 8);
        offset += 1;

        // The key ID length has a single byte; the other lengths below use two.
        DataConvert.intToByte(this.mKeyID.length, retBuffer, offset, 8);
        offset += 1;

        DataConvert.intToByte(this.mEncryptedKey.length, retBuffer, offset, 16);
        offset += 2;

        DataConvert.intToByte(this.mIv.length, retBuffer, offset, 16);
        offset += 2;

        DataConvert.longToByte(this.mContentLength, retBuffer, offset);
        offset += 8;

        DataConvert.intToByte(this.mDomainCode.length, retBuffer, offset, 16);
        offset += 2;

        DataConvert.intToByte(this.mSubDomainCode.length, retBuffer, offset, 16);
        offset += 2;

        DataConvert.intToByte(this.mContentId.length, retBuffer, offset, 16);
        offset += 2;
        
        try {
            DataConvert.intToByte(this.mContentName.getBytes("UTF-8").length, retBuffer, offset, 16);
            offset += 2;
        } catch (UnsupportedEncodingException e) {
            Log.d(TAG, "encode() - DataConvert.intToByte() : " + e.getMessage());
            return null;
        }

        // License URL and textual headers are encoded with the platform default charset, while the
        // content name uses UTF-8.
        DataConvert.intToByte(this.mLicenseIssuerURL.getBytes().length, retBuffer, offset, 16);
        offset += 2;

        DataConvert.intToByte(textualHeaderLen, retBuffer, offset, 16);
        offset += 2;

        // all length parameter are arranged, copy the data
        System.arraycopy(this.mKeyID, 0, retBuffer, offset, this.mKeyID.length);
        // Variable-length data follows in the same order as its length fields.
        offset += this.mKeyID.length;

        System.arraycopy(this.mEncryptedKey, 0, retBuffer, offset, this.mEncryptedKey.length);
        offset += this.mEncryptedKey.length;

        System.arraycopy(this.mIv, 0, retBuffer, offset, this.mIv.length);
        offset += this.mIv.length;

        System.arraycopy(this.mDomainCode, 0, retBuffer, offset, this.mDomainCode.length);
        offset += this.mDomainCode.length;

        System.arraycopy(this.mSubDomainCode, 0, retBuffer, offset, this.mSubDomainCode.length);
        offset += this.mSubDomainCode.length;

        System.arraycopy(this.mContentId, 0, retBuffer, offset, this.mContentId.length);
        offset += this.mContentId.length;
        
        try {
            System.arraycopy(this.mContentName.getBytes("UTF-8"), 0, retBuffer, offset,
                    this.mContentName.getBytes("UTF-8").length);
            offset += this.mContentName.getBytes("UTF-8").length;
        } catch (UnsupportedEncodingException e) {
            Log.d(TAG, "encode() - mContentName.getBytes(\"UTF-8\").length : " + e.getMessage());
            return null;
        }

        System.arraycopy(this.mLicenseIssuerURL.getBytes(), 0, retBuffer, offset,
                                             this.mLicenseIssuerURL.getBytes().length);
        offset += this.mLicenseIssuerURL.getBytes().length;

        if (textualHeaderLen > 0) {
            System.arraycopy(this.mTextualHeaders.getBytes(), 0, retBuffer, offset,
                                          this.mTextualHeaders.getBytes().length);
            offset += this.mTextualHeaders.getBytes().length;
        }

        // Appended last so that decode treats these bytes as the remainder of the buffer.
        if (extendedHeaderLen > 0) {
            System.arraycopy(this.mExtendedHeaders, 0, retBuffer, offset, this.mExtendedHeaders.length);
            offset += this.mExtendedHeaders.length;
        }

        // save header.
        this.mEncodedBuffer = retBuffer;
        // Marks the stored header as complete.
        this.mAddedHeaderLen = this.mHeaderLength;

        return retBuffer;
    }

    /**
     * Returns the ciphers made by the last create or getCipher(mode, privateKey); any mode other
     * than ENCRYPT_MODE yields the decipher, and both are null after decode alone.
     */
    public Cipher getCipher(int mode) {
        if (mode == Cipher.ENCRYPT_MODE) {
            return this.mEncipher;
        } else {
            return this.mDecipher;
        }
    }

    /**
     * Reading-side counterpart of create: unwraps the AES key from mEncryptedKey with the RSA
     * private key, then rebuilds both ciphers from it and mIv, replacing any earlier ones.
     */
    public Cipher getCipher(int mode, PrivateKey privateKey) throws InvalidAlgorithmParameterException,
                                                            InvalidKeyException, NoSuchAlgorithmException,
                                                            BadPaddingException, IllegalBlockSizeException, 
                                                            NoSuchPaddingException {
        byte[] keyEncoded = null;
        SecretKeySpec sk = null;
        IvParameterSpec ivParamSpec = null;

        ivParamSpec = new IvParameterSpec(this.mIv);

        // key decryption
        Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        c.init(Cipher.DECRYPT_MODE, privateKey);
        // A private key that does not match the key ID's certificate makes this step throw,
        // typically BadPaddingException.
        keyEncoded = c.doFinal(this.mEncryptedKey);

        sk = new SecretKeySpec(keyEncoded, "AES");

        // cipher initialize
        this.mEncipher = Cipher.getInstance("AES/CTR/NoPadding");
        this.mDecipher = Cipher.getInstance("AES/CTR/NoPadding");
        // Fresh initialization restarts the CTR counter, so content must be decrypted from its
        // start with the returned cipher.
        this.mEncipher.init(Cipher.ENCRYPT_MODE, sk, ivParamSpec);
        this.mDecipher.init(Cipher.DECRYPT_MODE, sk, ivParamSpec);

        if (mode == Cipher.ENCRYPT_MODE) {
            return this.mEncipher;
        } else {
            return this.mDecipher;
        }
    }

    /**
     * Arrays are returned as clones so callers cannot change header fields; strings are returned
     * directly since they are immutable.
     */
    public byte[] getContentId() {
        return this.mContentId == null ? null : this.mContentId.clone();
    }

    public String getContentName() {
        return this.mContentName;
    }

    public byte[] getDomainCode() {
        return this.mDomainCode == null ? null : this.mDomainCode.clone();
    }

    public byte[] getEncryptedKey() {
        return this.mEncryptedKey == null ? null : this.mEncryptedKey.clone();
    }

    public int getHeaderLength() {
        return this.mHeaderLength;
    }

    public byte[] getIv() {
        return this.mIv == null ? null : this.mIv.clone();
    }

    public byte[] getKeyID() {
        return this.mKeyID == null ? null : this.mKeyID.clone();
    }

    public String getLicenseIssuerURL() {
        return this.mLicenseIssuerURL;
    }

    /**
     * Hashes the whole stored header, so it needs a prior encode, decode or completed
     * decodeAvailable; the algorithm name is passed straight to MessageDigest.
     */
    public byte[] getMessageDigest(String digestMethod) throws NoSuchAlgorithmException {
        byte[] digest = null;
        MessageDigest md = MessageDigest.getInstance(digestMethod);
        md.update(this.mEncodedBuffer);
        digest = md.digest();
        return digest;
    }

    public byte[] getSubDomainCode() {
        return this.mSubDomainCode == null ? null : this.mSubDomainCode.clone();
    }

    public String getTextualHeaders() {
        return this.mTextualHeaders;
    }

    /**
     * A content ID set before create replaces the random one create would generate; null is
     * ignored.
     */
    public void setContentId(String contId) {
        if (contId != null) {
            try {
                this.mContentId = contId.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                Log.d(TAG, "setContentId(String contId) : " + e.getMessage());
            }
        }
    }

    /**
     * Takes effect on the next encode; null is allowed and encodes as a zero length.
     */
    public void setTextualHeaders(String textualHeaders) {
        this.mTextualHeaders = textualHeaders;
    }
}
