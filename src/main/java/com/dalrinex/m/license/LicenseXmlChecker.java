/*
 * Tracks where a streaming reader stands inside a license XML document, so that text can be
 * credited to the right license field. doTagProcess takes an element's local name and a state flag
 * and sets the matching boolean to that state, so passing true on entry and false on exit keeps
 * the flags in step with the current nesting. The query methods then combine flags, which is how
 * shared tag names such as ID, DIGEST, ALGORITHM and VALUE are told apart by their enclosing
 * element. Calls must follow document order for the answers to match the current position.
 */
package com.dalrinex.m.license;

public class LicenseXmlChecker {
	private static final String CRYPTOINFO = "CryptographyInformation";
	private boolean isInCryptoInfoHeader;

	/**
	 * ID appears under CryptographyInformation, CONTENTS and SIGNATURE; only the open parent
	 * element decides which of the three flags it sets.
	 */
	private static final String ID = "ID";
	private boolean isInCryptoInfoId;
	private boolean isInSignatureId;
	private boolean isInUniqueId;
	private boolean isInContentsId;

	private static final String ENCCEK = "EncryptionMethod";
	private boolean isInEncryptedCek;

	private static final String CONTENTS = "CONTENTS";
	private boolean isInContents;

	/**
	 * Both digests use the tag DIGEST, so doTagProcess separates them only by whether CONTENTS or
	 * SIGNATURE is open at the time.
	 */
	private static final String CONTENTS_DIGEST = "DIGEST";
	private static final String SIGNATURE_DIGEST = "DIGEST";
	private boolean isInContentsDiest;
	private boolean isInSignatureDiest;

	private static final String CONTENTS_DIGEST_ALG = "ALGORITHM";
	private static final String SIGNATURE_DIGEST_ALG = "ALGORITHM";
	private boolean isInContentsDiestAlg;
	private boolean isInSignatureDiestAlg;

	/**
	 * VALUE counts as the contents digest value when CONTENTS and its DIGEST are both open, and
	 * otherwise as the signature value when SIGNATURE is open.
	 */
	private static final String CONTENTS_DIGEST_VAL = "VALUE";
	private static final String SIGNATURE_VAL = "VALUE";
	private boolean isInContentsDiestVal;
	private boolean isInSignatureVal;

	private static final String VIEW = "VIEW";
	private boolean isInView;

	private static final String TIME = "TIME";
	private boolean isInTime;

	private static final String FROM = "FROM";
	private boolean isInTimeFrom;

	private static final String UNTIL = "UNTIL";
	private boolean isInTimeUntil;

	private static final String ACCESS = "ACCESS";
	private boolean isInAccess;

	private static final String SIGNATURE = "SIGNATURE";
	private boolean isInSignature;

	private static final String STATUS = "STATUS";
	private boolean isInStatus;

	private static final String CODE = "CODE";
	private boolean isInCode;

	private static final String MESSAGE = "MESSAGE";
	private boolean isInMessage;

	private static final String EXTDATA = "EXTDATA";
	private boolean isInExtData;

	private static final String UNIQUEID = "UNIQUEID";

	public LicenseXmlChecker() {
		setAllFalse();
	}

	private void setAllFalse() {
		isInUniqueId = false;
		isInExtData = false;
		isInStatus = false;
		isInSignatureVal = false;
		isInSignatureDiestAlg = false;
		isInSignatureDiest = false;
		isInSignature = false;
		isInAccess = false;
		isInTimeUntil = false;
		isInTimeFrom = false;
		isInTime = false;
		isInView = false;
		isInContentsDiestVal = false;
		isInContentsDiestAlg = false;
		isInContentsDiest = false;
		isInContentsId = false;
		isInContents = false;
		isInEncryptedCek = false;
		isInCryptoInfoHeader = false;
	}

	/**
	 * Branches are tried in order, names are compared ignoring case, and only the first match
	 * changes a flag. Because ID is tested under CryptographyInformation before CONTENTS and
	 * SIGNATURE, an ID with two of those open is credited to the header. A name that matches no
	 * branch, or a context-bound name seen outside its parent, changes nothing.
	 */
	public void doTagProcess(String lName, boolean state) {
		if (lName.equalsIgnoreCase(LicenseXmlChecker.CRYPTOINFO)) {
			isInCryptoInfoHeader = state;
		} else if (isInCryptoInfoHeader && lName.equalsIgnoreCase(LicenseXmlChecker.ID)) {
			isInCryptoInfoId = state;
		} else if (lName.equalsIgnoreCase(LicenseXmlChecker.ENCCEK)) {
			isInEncryptedCek = state;
		} else if (lName.equalsIgnoreCase(LicenseXmlChecker.CONTENTS)) {
			isInContents = state;
		} else if (isInContents && lName.equalsIgnoreCase(LicenseXmlChecker.ID)) {
			isInContentsId = state;
		} else if (isInContents && lName.equalsIgnoreCase(LicenseXmlChecker.CONTENTS_DIGEST)) {
			isInContentsDiest = state;
		} else if (isInContents && isInContentsDiest && lName.equalsIgnoreCase(LicenseXmlChecker.CONTENTS_DIGEST_ALG)) {
			isInContentsDiestAlg = state;
		} else if (isInContents && isInContentsDiest && lName.equalsIgnoreCase(LicenseXmlChecker.CONTENTS_DIGEST_VAL)) {
			isInContentsDiestVal = state;
		} else if (lName.equalsIgnoreCase(LicenseXmlChecker.VIEW)) {
			isInView = state;
		} else if (lName.equalsIgnoreCase(LicenseXmlChecker.TIME)) {
			isInTime = state;
		} else if (isInTime && lName.equalsIgnoreCase(LicenseXmlChecker.FROM)) {
			isInTimeFrom = state;
		} else if (isInTime && lName.equalsIgnoreCase(LicenseXmlChecker.UNTIL)) {
			isInTimeUntil = state;
		} else if (lName.equalsIgnoreCase(LicenseXmlChecker.ACCESS)) {
			isInAccess = state;
		} else if (lName.equalsIgnoreCase(LicenseXmlChecker.SIGNATURE)) {
			isInSignature = state;
		} else if (isInSignature && lName.equalsIgnoreCase(LicenseXmlChecker.ID)) {
			isInSignatureId = state;
		} else if (isInSignature && lName.equalsIgnoreCase(LicenseXmlChecker.SIGNATURE_DIGEST)) {
			isInSignatureDiest = state;
		} else if (isInSignature && isInSignatureDiest && lName.equalsIgnoreCase(LicenseXmlChecker.SIGNATURE_DIGEST_ALG)) {
			isInSignatureDiestAlg = state;
		} else if (isInSignature && lName.equalsIgnoreCase(LicenseXmlChecker.SIGNATURE_VAL)) {
			isInSignatureVal = state;
		} else if (lName.equalsIgnoreCase(LicenseXmlChecker.STATUS)) {
			isInStatus = state;
		} else if (isInStatus && lName.equalsIgnoreCase(LicenseXmlChecker.CODE)) {
			isInCode = state;
		} else if (isInStatus && lName.equalsIgnoreCase(LicenseXmlChecker.MESSAGE)) {
			isInMessage = state;
		} else if (lName.equalsIgnoreCase(LicenseXmlChecker.EXTDATA)) {
			isInExtData = state;
		} else if (lName.equalsIgnoreCase(LicenseXmlChecker.UNIQUEID)) {
			isInUniqueId = state;
		}
	}

	/**
	 * True only while both VIEW and ACCESS are open.
	 */
	public boolean isAccess() {

		return isInView && isInAccess;
	}

	public boolean isCode() {

		return isInStatus && isInCode;
	}

	public boolean isContentsDiestAlg() {

		return isInContents && isInContentsDiest && isInContentsDiestAlg;
	}

	public boolean isContentsDiestVal() {

		return isInContents && isInContentsDiest && isInContentsDiestVal;
	}

	public boolean isContentsId() {

		return isInContents && isInContentsId;
	}

	/**
	 * True inside the header except while EncryptionMethod is open, so text within
	 * EncryptionMethod is reported by isEncryptedCek instead.
	 */
	public boolean isCryptoInfoHeader() {

		return isInCryptoInfoHeader && !isInEncryptedCek;
	}

	public boolean isCryptoInfoID() {

		return isInCryptoInfoHeader && isInCryptoInfoId;
	}

	public boolean isEncryptedCek() {

		return isInCryptoInfoHeader && isInEncryptedCek;
	}

	public boolean isExtData() {

		if (isInExtData) {
			return true;
		}
		return false;
	}

	public boolean isMessage() {

		return isInStatus && isInMessage;
	}

	public boolean isSignature() {

		if (isInSignature) {
			return true;
		}
		return false;
	}

	public boolean isSignatureDiestAlg() {

		return isInSignature && isInSignatureDiest && isInSignatureDiestAlg;
	}

	public boolean isSignatureID() {

		return isInSignature && isInSignatureId;
	}

	public boolean isSignatureVal() {

		return isInSignature && isInSignatureVal;
	}

	/**
	 * Needs VIEW, TIME and FROM all open; a TIME outside VIEW still sets its flag, but this then
	 * returns false.
	 */
	public boolean isTimeFrom() {

		return isInView && isInTime && isInTimeFrom;
	}

	public boolean isTimeUntil() {

		return isInView && isInTime && isInTimeUntil;
	}

	public boolean isUniqueId() {

		return isInUniqueId;
	}

	/**
	 * True inside VIEW but outside TIME, so the FROM and UNTIL text reported by isTimeFrom and
	 * isTimeUntil is not also taken as view text.
	 */
	public boolean isView() {

		return isInView && !isInTime;

	}

}
