package com.dalrinex.m.license;

import com.dalrinex.m.util.Base64;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.StringReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * A license document of the license server, parsed with LicenseXmlChecker:
 * <pre>
 * &lt;LICENSE type="on-line|off-line" issued-time=".." end-time=".."&gt;
 *   &lt;CryptographyInformation&gt;&lt;ID&gt;crypto key id&lt;/ID&gt;&lt;EncryptionMethod&gt;Base64 CEK&lt;/EncryptionMethod&gt;&lt;/CryptographyInformation&gt;
 *   &lt;CONTENTS&gt;&lt;ID/&gt;&lt;DIGEST&gt;&lt;ALGORITHM/&gt;&lt;VALUE/&gt;&lt;/DIGEST&gt;&lt;/CONTENTS&gt;
 *   &lt;VIEW&gt;&lt;TIME&gt;&lt;FROM/&gt;&lt;UNTIL/&gt;&lt;/TIME&gt;&lt;/VIEW&gt; (a right and its period)
 *   &lt;UNIQUEID/&gt; &lt;EXTDATA/&gt; &lt;STATUS&gt;&lt;CODE/&gt;&lt;MESSAGE/&gt;&lt;/STATUS&gt;
 *   &lt;SIGNATURE&gt;&lt;ID&gt;signature key id&lt;/ID&gt;&lt;DIGEST&gt;&lt;ALGORITHM/&gt;&lt;/DIGEST&gt;&lt;VALUE/&gt;&lt;/SIGNATURE&gt;
 * &lt;/LICENSE&gt;
 * </pre>
 * Times are "yyyyMMddHHmmss" in UTC. The signed part (tbsLicense) is the document before SIGNATURE.
 */
public class License {

	/**
	 * Right bits a license can grant.
	 */
	public static class Rights {
		public static final int VIEW = 0x01;
		public static final int EDIT = 0x02;
		public static final int SAVE = 0x04;
		public static final int EXTRACT = 0x08;
		public static final int SECURE_SAVE = 0x10;
		public static final int SECURE_EXTRACT = 0x20;
	}

	private final String mXml;
	private String mLicenseType;
	private Date mIssuedTime;
	private Date mOnlineEndTime;
	private String mCryptoKeyId;
	private String mEncryptedCek;
	private String mSignatureKeyId;
	private String mUniqueId;
	private String mExtData;
	private String mCode;
	private String mMessage;
	private boolean mHasStatus;
	private Date mRightStart;
	private Date mRightEnd;
	private int mRights;
	private int mLoadedRights;

	public License(byte[] licenseXml) throws LicenseXmlException {
		mXml = new String(licenseXml);
		parse();
	}

	private static Date parseTime(String value) {
		if (value == null || value.trim().length() == 0) return null;
		SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		try {
			return f.parse(value.trim());
		} catch (ParseException e) {
			return null;
		}
	}

	private void parse() throws LicenseXmlException {
		LicenseXmlChecker checker = new LicenseXmlChecker();
		boolean root = true;
		try {
			XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
			parser.setInput(new StringReader(mXml));
			int event = parser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				if (event == XmlPullParser.START_TAG) {
					String name = parser.getName();
					if (root) {
						root = false;
						mLicenseType = parser.getAttributeValue(null, "type");
						mIssuedTime = parseTime(parser.getAttributeValue(null, "issued-time"));
						mOnlineEndTime = parseTime(parser.getAttributeValue(null, "end-time"));
					}
					checker.doTagProcess(name, true);
					if (name.equalsIgnoreCase("STATUS")) mHasStatus = true;
					if (name.equalsIgnoreCase("VIEW")) mRights |= Rights.VIEW;
					if (name.equalsIgnoreCase("EDIT")) mRights |= Rights.EDIT;
					if (name.equalsIgnoreCase("SAVE")) mRights |= Rights.SAVE;
					if (name.equalsIgnoreCase("EXTRACT")) mRights |= Rights.EXTRACT;
				} else if (event == XmlPullParser.END_TAG) {
					checker.doTagProcess(parser.getName(), false);
				} else if (event == XmlPullParser.TEXT) {
					String text = parser.getText().trim();
					if (checker.isCryptoInfoID()) mCryptoKeyId = text;
					else if (checker.isEncryptedCek()) mEncryptedCek = text;
					else if (checker.isSignatureID()) mSignatureKeyId = text;
					else if (checker.isUniqueId()) mUniqueId = text;
					else if (checker.isExtData()) mExtData = text;
					else if (checker.isCode()) mCode = text;
					else if (checker.isMessage()) mMessage = text;
					else if (checker.isTimeFrom()) mRightStart = parseTime(text);
					else if (checker.isTimeUntil()) mRightEnd = parseTime(text);
				}
				event = parser.next();
			}
		} catch (Exception e) {
			throw new LicenseXmlException(e.getMessage());
		}
		if (root) {
			throw new LicenseXmlException("empty license");
		}
	}

	/**
	 * False when the server answered with a STATUS whose CODE is not "0".
	 */
	public boolean getResult() {
		return !mHasStatus || mCode == null || "0".equals(mCode);
	}

	public String getCode() {
		return mCode;
	}

	public String getMessage() {
		return mMessage;
	}

	public String getLicenseType() {
		return mLicenseType;
	}

	public Date getLicenseIssuedTime() {
		return mIssuedTime;
	}

	public Date getOnlineLicenseEndTime() {
		return mOnlineEndTime;
	}

	public Date getRightStartTime() {
		return mRightStart;
	}

	public Date getRightEndTime() {
		return mRightEnd;
	}

	public String getCryptoSubjectKeyId() {
		return mCryptoKeyId;
	}

	public String getSignatureSubjectKeyId() {
		return mSignatureKeyId;
	}

	public String getUniqueId() {
		return mUniqueId;
	}

	public String getExtData() {
		return mExtData;
	}

	/**
	 * The encrypted content key (CEK) the license carries.
	 */
	public byte[] getEncodedData() {
		try {
			return mEncryptedCek == null ? null : Base64.decode(mEncryptedCek);
		} catch (java.io.IOException e) {
			return null;
		}
	}

	/**
	 * The signed part of the document: everything before the SIGNATURE element.
	 */
	public String getTbsLicense() {
		int end = mXml.indexOf("<SIGNATURE");
		return end < 0 ? mXml : mXml.substring(0, end);
	}

	/**
	 * True while the right period has not ended; a start in the future still counts as valid.
	 */
	public boolean checkLicense() {
		return mRightEnd == null || !new Date().after(mRightEnd);
	}

	/**
	 * Takes the granted rights into use once the license certificate is there.
	 */
	public void loadRights(byte[] licenseCert, byte[] deviceSecret) {
		mLoadedRights = (licenseCert != null && deviceSecret != null) ? mRights : 0;
	}

	public boolean hasRights(int right) {
		return (mLoadedRights & right) != 0;
	}
}
