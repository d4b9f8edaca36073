/*
 * Parses a FED header from bytes and answers field lookups. decodeAvailable checks the signature
 * and the big-endian length in the first eight bytes, decodes the rest as UTF-8, splits it into
 * Name=Value lines kept in line order, and keeps a copy of the raw header bytes for
 * getMessageDigest. Every getter reads the parsed fields, so they return null, 0 or false until a
 * decode has succeeded. Rights values are split on '|' into list, start and end parts, and dates
 * are parsed anew on each call.
 */
package com.dalrinex.m.drm;

import com.dalrinex.m.util.DataConvert;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Header of a protected (FED) document:
 * <pre>
 *   signature[4]    "FED4" or "FED5"
 *   headerLength    int (4 byte, big endian), whole header including these 8 bytes
 *   fields          UTF-8 text, one "Name=Value" a line
 * </pre>
 * The content follows the header. Rights are given per user as "Rights.&lt;user&gt;=list|start|end"
 * (the first Rights line is the issuer's); dates are "yyyy-MM-dd HH:mm:ss" in UTC.
 */
public class DRMHeader {
	/**
	 * The signature fills bytes 0..3 and the length int bytes 4..7, giving the 8-byte fixed part.
	 */
	static final int SIGNATURE_LENGTH = 4;
	static final int FIXED_LENGTH = 8;
	private static final String FED4 = "FED4";
	private static final String FED5 = "FED5";

	/**
	 * Linked so iteration follows the header's line order, which firstRightsUser relies on to find
	 * the issuer's Rights line.
	 */
	private final Map<String, String> mFields = new LinkedHashMap<String, String>();
	private String mSignature;
	private int mHeaderLength;
	private byte[] mEncoded;

	public DRMHeader() {
	}

	/**
	 * Only the first four bytes are read, so the array must hold at least that many.
	 */
	static boolean isSignature(byte[] data) {
		String s = new String(data, 0, SIGNATURE_LENGTH);
		return FED4.equals(s) || FED5.equals(s);
	}

	static int readLength(byte[] data) {
		// Reads the 32-bit length stored right after the signature.
		return DataConvert.byteToInt(data, SIGNATURE_LENGTH, 32);
	}

	/**
	 * Decodes a header from buf. Returns 0 when decoded, -1 when the data is no FED header, or the
	 * number of bytes still missing.
	 */
	public int decodeAvailable(byte[] buf, int offset, int length) {
		// Too few bytes even for the fixed part: e.g. length 5 returns 3, the bytes still needed
		// to learn the full length.
		if (length < FIXED_LENGTH) {
			return FIXED_LENGTH - length;
		}
		byte[] fixed = new byte[FIXED_LENGTH];
		System.arraycopy(buf, offset, fixed, 0, FIXED_LENGTH);
		if (!isSignature(fixed)) {
			return -1;
		}
		int headerLength = readLength(fixed);
		if (headerLength < FIXED_LENGTH) {
			return -1;
		}
		// Returns how much more to read, e.g. a 120-byte header with 100 bytes given returns 20;
		// the fields stay untouched until the whole header is there.
		if (length < headerLength) {
			return headerLength - length;
		}
		String text;
		try {
			text = new String(buf, offset + FIXED_LENGTH, headerLength - FIXED_LENGTH, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return -1;
		}
		// Fields of an earlier decode are dropped, so one instance can be decoded again.
		mFields.clear();
		for (String line : text.split("\n")) {
			int eq = line.indexOf('=');
			// A line without '=' or starting with it is skipped; a repeated name overwrites the
			// earlier value, and a value may itself hold '='; trim also drops a trailing carriage
			// return.
			if (eq > 0) {
				mFields.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
			}
		}
		mSignature = new String(fixed, 0, SIGNATURE_LENGTH);
		mHeaderLength = headerLength;
		mEncoded = new byte[headerLength];
		System.arraycopy(buf, offset, mEncoded, 0, headerLength);
		return 0;
	}

	private String field(String name) {
		return mFields.get(name);
	}

	private byte[] bytes(String name) {
		String value = field(name);
		return value == null ? null : value.getBytes();
	}

	private static Date date(String value) {
		if (value == null || value.length() == 0) return null;
		// A new formatter per call, as SimpleDateFormat keeps mutable parse state; an unparsable
		// value gives null rather than an error.
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		try {
			return f.parse(value);
		} catch (ParseException e) {
			return null;
		}
	}

	private String rightsPart(String user, int index) {
		if (user == null) return null;
		String value = field("Rights." + user);
		if (value == null) return null;
		// The -1 limit keeps empty trailing parts, so "VIEW||" yields three parts with empty start
		// and end, which date maps to null.
		String[] parts = value.split("\\|", -1);
		// A value with fewer parts gives null for the missing index, e.g. "VIEW" alone has no
		// start or end.
		return index < parts.length ? parts[index] : null;
	}

	private String firstRightsUser() {
		for (String key : mFields.keySet()) {
			// The first key with the prefix in line order; e.g. lines Rights.u1 then Rights.u2
			// give "u1".
			if (key.startsWith("Rights.")) return key.substring("Rights.".length());
		}
		return null;
	}

	boolean isRevoked() {
		// Case is ignored, so "y" also marks revoked; a missing field means not revoked.
		return "Y".equalsIgnoreCase(field("Revoked"));
	}

	public boolean isFED5() {
		return FED5.equals(mSignature);
	}

	public int getHeaderLength() {
		return mHeaderLength;
	}

	public int getType() {
		String type = field("Type");
		try {
			// A missing or non-numeric Type gives 0.
			return type == null ? 0 : Integer.parseInt(type);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * SHA-1 of the encoded header; it tells apart licenses of one content id.
	 */
	public byte[] getMessageDigest() {
		// Null until a decode succeeded; the digest covers signature, length and field bytes
		// exactly as read.
		if (mEncoded == null) return null;
		try {
			return MessageDigest.getInstance("SHA-1").digest(mEncoded);
		} catch (NoSuchAlgorithmException e) {
			return null;
		}
	}

	public byte[] getContentId() { return bytes("ContentId"); }
	public byte[] getDomainCode() { return bytes("DomainCode"); }
	public byte[] getEncryptedKey() { return bytes("EncryptedKey"); }
	public String getContentName() { return field("ContentName"); }
	public String getContentNameString() { return field("ContentName"); }
	public String getCurrentContentName() { return field("CurrentContentName"); }
	public Date getIssueDate() { return date(field("IssueDate")); }
	public String getIssueEmail() { return field("IssueEmail"); }
	public String getIssueUserId() { return field("IssueUserId"); }
	public String getAuthentication() { return field("Authentication"); }
	public String getRightsList(String user) { return rightsPart(user, 0); }
	public Date getRightsStart(String user) { return date(rightsPart(user, 1)); }
	public Date getRightsEnd(String user) { return date(rightsPart(user, 2)); }
	public String getRightsListFirst() { return getRightsList(firstRightsUser()); }
	public Date getRightsStartFirst() { return getRightsStart(firstRightsUser()); }
	public Date getRightsEndFirst() { return getRightsEnd(firstRightsUser()); }
	public String getLicenseType() { return field("LicenseType"); }
	public String getPCCount() { return field("PCCount"); }
	public String getMailNotiCount() { return field("MailNotiCount"); }
	public String getETC1() { return field("ETC1"); }
	public String getETC2() { return field("ETC2"); }
	public String getETC3() { return field("ETC3"); }
	public String getETC4() { return field("ETC4"); }
	public String getETC5() { return field("ETC5"); }
	public String getOwnerId() { return field("OwnerId"); }
	public String getOwnerDeptCode() { return field("OwnerDeptCode"); }
	public String getSecurityLevel() { return field("SecurityLevel"); }
	public String getAdditionalRights() { return field("AdditionalRights"); }
	public String getSecurityDomain() { return field("SecurityDomain"); }
	public String getAlgorithmType() { return field("AlgorithmType"); }
	public String getHashType() { return field("HashType"); }
	public String getKeyHash() { return field("KeyHash"); }
	public String getMgfType() { return field("MgfType"); }
	public String getKeyId() { return field("KeyId"); }
	public String getKeyCount() { return field("KeyCount"); }
	public String getIv() { return field("IV"); }
}
