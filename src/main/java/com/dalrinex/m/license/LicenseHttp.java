/*
 * Builds the query for a license request and sends it through the inherited HTTP machinery.
 * getLicenseRequestQuery reads content fields from a DCFHeader or a DRMHeader and picks a protocol
 * version from the token. For DRM headers it adds fields by header type. It then attaches subject
 * key ids from the stored device and license certificates, and encrypts the offline password under
 * a fresh random key that is itself passed through AsymmetricCipher with the license certificate.
 * request and requestForBytes run that builder, then send the query it stored. On the version 1.2
 * and later path the builder reads mClientType, defaulting it to "V", and rejects a purpose of
 * zero, so setPurpose must be called first.
 */
package com.dalrinex.m.license;

import com.dalrinex.m.authenticate.AuthenticatedToken;
import com.dalrinex.m.crypto.asymmetric.AsymmetricCipher;
import com.dalrinex.m.crypto.certificate.CertificateDecodeException;
import com.dalrinex.m.crypto.certificate.X509Certificate;
import com.dalrinex.m.dcf.DCFHeader;
import com.dalrinex.m.device.Device;
import com.dalrinex.m.drm.DRMHeader;
import com.dalrinex.m.http.HttpManager;
import com.dalrinex.m.http.HttpRequestFailException;
import com.dalrinex.m.http.HttpResponseFailException;
import com.dalrinex.m.http.NullQueryValueException;
import com.dalrinex.m.keystore.KeyStoreManager;
import com.dalrinex.m.properties.PropertyManager;
import com.dalrinex.m.util.Base64;
import com.dalrinex.m.util.DataConvert;

import java.io.IOException;
import java.net.MalformedURLException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Each setter maps one value onto a fixed query key held in the inherited query state, and the
 * builder calls them in sequence, so the query accumulates on this instance.
 */
public class LicenseHttp extends HttpManager {

	/**
	 * Query key names: the private ones are used only by this class's setters, while the protected
	 * ones are also visible to subclasses.
	 */
	private static final String MGF_TYPE_NAME = "scMgfType";
	private static final String PC_COUNT_NAME = "pcCount";
	private static final String KEY_COUNT_NAME = "keyCount";
	private static final String MAIL_NOTI_COUNT_NAME = "mailNotiCount";
	private static final String AUTHENTICATION_TYPE_NAME = "authenticationType";
	private static final String LICENSE_TYPE_NAME = "licenseType";
	private static final String HASH_TYPE_NAME = "scHashType";
	private static final String ALG_TYPE_NAME = "scAlgType";
	private static final String SECURITY_DOMAIN_NAME = "securityDomain";
	private static final String KEY_ID_NAME = "keyId";
	private static final String EMAIL_NAME = "userEmail";
	private static final String ISSUE_DATE_NAME = "issued";
	private static final String ISSUER_EMAIL_NAME = "issuerEmail";
	private static final String ISSUER_USER_ID_NAME = "issuerUserId";
	private static final String KEY_ADDITIONAL_RIGHTS_NAME = "additionalRights";
	private static final String RIGHT_START_TIME_NAME = "rightStartTime";
	private static final String RIGHT_START_END_NAME = "rightEndTime";
	private static final String RIGHT_INFO_NAME = "rightInfo";

	protected static final String CONTENT_ID_NAME = "contentId";
	protected static final String CONTENT_KEY_ID_NAME = "contentKeyId";
	protected static final String SUBDOMAIN_ID_NAME = "subdomainId";
	protected static final String CLIENT_TYPE_NAME = "clientType";
	protected static final String CONTENT_NAME_NAME = "contentName";
	protected static final String CONTENT_VERSION_NAME = "contentVersion";
	protected static final String ENCRYPTED_CEK_NAME = "encryptedCek";
	protected static final String DIGESTED_DCF_HEADER_NAME = "digestedDcfHeader";
	protected static final String DEVICE_KEY_ID_NAME = "deviceKeyId";
	protected static final String LIC_KEY_ID_NAME = "licKeyId";
	protected static final String OWNER_ID_NAME = "ownerID";
	protected static final String OWNER_DEPT_CODE_NAME = "ownerDeptCode";
	protected static final String SECURITY_LEVEL_NAME = "securityLevel";
	protected static final String EXT_DATA_NAME = "extData";
	protected static final String TEXUAL_HEADER_NAME = "textualHeader";
	protected static final String ETC1_NAME = "ETC1";
	protected static final String ETC2_NAME = "ETC2";
	protected static final String ETC3_NAME = "ETC3";
	protected static final String ETC4_NAME = "ETC4";
	protected static final String ETC5_NAME = "ETC5";
	protected static final String CURRENT_CONTENT_NAME = "currentContentName";
	protected static final String PURPOSE_NAME = "purpose";

	/**
	 * Used for rights start and end dates and for FED5 issue dates; the builder sets its time zone
	 * to GMT before every use.
	 */
	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * Time-first pattern for issue dates of headers that are not FED5, also set to GMT before each
	 * use.
	 */
	SimpleDateFormat dateFormatFED4Issued = new SimpleDateFormat("HH:mm:ss yyyy-MM-dd");

	/**
	 * Sent as the client type query; null until setClientType is called, and the builder fills in
	 * "V" when it is still null.
	 */
	private String mClientType;
	private PropertyManager mProp = null;

	/**
	 * Purpose sent in the query; zero means unset and makes setQueryPurpose throw.
	 */
	private int mPurpose = 0;

	/**
	 * This constructure initializes the HttpManager.
	 * 
	 * @param url server URL to request license.
	 * @throws MalformedURLException if the server URL is malformed.
	 */
	public LicenseHttp(String url, PropertyManager prop) throws MalformedURLException {
		super(url);
		// Kept for building the KeyStoreManager that loads both certificates in
		// getLicenseRequestQuery.
		mProp = prop;
	}

	/**
	 * Called only for DRM type 3, with the header's mail notification count.
	 */
	private void setMailNotiCount(String number) throws NullQueryValueException {
		super.addQuery(MAIL_NOTI_COUNT_NAME, number);
	}

	/**
	 * This method sets the query values to license server.
	 * 
	 * @param token {@link AuthenticatedToken}.
	 * @param device {@link Device}.
	 * @param header DRMHeader or DCFHeader
	 * @return String of the quries to be set.
	 * @throws NullQueryValueException
	 * @throws IOException
	 */
	public String getLicenseRequestQuery(AuthenticatedToken token, Device device,
			Object header, String extData) throws NullQueryValueException, IOException, NoSuchAlgorithmException {

		// The five values below come from whichever header type is given; any header that is not a
		// DCFHeader is cast to DRMHeader, so a third type fails with ClassCastException at the
		// first read.
		String type = "";
		byte[] cek = null;
		byte[] headerHash = null;
		byte[] contentId = null;
		byte[] domainCode = null;

		if (header instanceof DCFHeader) {
			type = ((DCFHeader) header).getContentName();
		} else {
			type = ((DRMHeader) header).getContentName();
		}

		if (header instanceof DCFHeader) {
			cek = ((DCFHeader) header).getEncryptedKey();
		} else {
			cek = ((DRMHeader) header).getEncryptedKey();
		}

		if (header instanceof DCFHeader) {
			// DCF headers are digested here with SHA-1, while DRM headers compute their digest on
			// their own.
			headerHash = ((DCFHeader) header).getMessageDigest("SHA-1");
		} else {
			headerHash = ((DRMHeader) header).getMessageDigest();
		}

		if (header instanceof DCFHeader) {
			contentId = ((DCFHeader) header).getContentId();
		} else {
			contentId = ((DRMHeader) header).getContentId();
		}

		if (header instanceof DCFHeader) {
			domainCode = ((DCFHeader) header).getDomainCode();
		} else {
			domainCode = ((DRMHeader) header).getDomainCode();
		}


		String userId = token.getUserId();
		String password = token.getOfflinePassword();
		// The content id and domain code bytes become strings with the platform default charset.
		setContentId(new String(contentId));
		// A null content name aborts the build with NullQueryValueException.
		if (type != null) {
			setContentName(type);
		} else {
			throw new NullQueryValueException("Query key, contentName, has no value");
		}

		this.setDeviceId(device.getDeviceId());
		this.setDomainCode(new String(domainCode));
		this.setEncryptedCek(cek);
		this.setDiestDcfHeader(headerHash);
		this.setUserId(userId);
		this.setAuthToken(token.getAuthToken());

		// Version mapping traced: token 1.3 sends "1.2", 1.4 sends "1.3", 1.5 through 2.0 send
		// "1.5", exactly 2.1 sends "2.1", and 2.2 or above sends "2.2"; below 1.2 the query gets
		// "1.1" with a password and 1 without one.
		if (token.getVersion() >= 1.2) {
			// From version 1.2 on, an offline password is required and a null one aborts the
			// build.
			if (password != null) {

				if (token.getVersion() >= 1.4F) {
					this.setVersion("1.3");
					this.addQuery("userType", token.getUserType());

					if (token.getVersion() >= 1.5F) {
						this.setVersion("1.5");
					}
					if (token.getVersion() == 2.1F) {
						this.setVersion("2.1");
					} else if (token.getVersion() >= 2.2F) {
						this.setVersion("2.2");
					}
				} else {
					this.setVersion("1.2");
				}

				// The client type falls back to "V", and setQueryPurpose throws unless setPurpose
				// stored a non-zero value.
				if (mClientType == null)
					mClientType = "V";
				setQueryClientType();
				setQueryPurpose();

				// This path reads the current content name from a DRMHeader, so it requires one.
				// The name is NFC-normalized so that composed and decomposed spellings give the
				// same bytes, then Base64-encoded from its default-charset bytes.
				String currentContent = ((DRMHeader)header).getCurrentContentName();
				if (!Normalizer.isNormalized(currentContent, Normalizer.Form.NFC))
					currentContent = Normalizer.normalize(currentContent, Normalizer.Form.NFC);
				currentContent = Base64.encodeBytes(currentContent.getBytes());
				setQueryCurrentContentName(currentContent);
			} else {
				throw new NullQueryValueException("Query key, password, has no value");
			}
		} else if (password != null) {
			this.setVersion("1.1");
		} else {
			this.setVersion(1);
		}

		// Extra data is sent Base64-encoded from its default-charset bytes; null leaves the key
		// out entirely.
		if (extData != null) {
			addQuery(EXT_DATA_NAME, Base64.encodeBytes(extData.getBytes()));
		}

		// DRM types: 5 sets content version "1.6", 3 sends issuer and per-user rights, 2 sends the
		// five ETC values, 1 sends owner and security level, 4 adds nothing here, and any other
		// type returns null at once, before the certificate and password steps.
		if (header instanceof DRMHeader) {
			int fsnType = ((DRMHeader) header).getType();

			switch (fsnType) {
			case 5:
				setFsnType("1.6");
				break;
			case 3:
				String userEmail = token.getUserEmail();
				// Type 3 needs the user's email, since the rights lookups below are keyed by it.
				if (userEmail == null || userEmail.equals(""))
					throw new NullQueryValueException("Query key, email, has no value");

				dateFormat.setTimeZone(TimeZone.getTimeZone("GMT0"));
				Date issuedDate = ((DRMHeader) header).getIssueDate();
				SimpleDateFormat df = null;
				// FED5 issue dates use the date-first pattern and older headers use the time-first
				// pattern, both in GMT.
				if (((DRMHeader) header).isFED5()) {
					dateFormat.setTimeZone(TimeZone.getTimeZone("GMT0:00"));
					df = dateFormat;
				} else {
					dateFormatFED4Issued.setTimeZone(TimeZone.getTimeZone("GMT0:00"));
					df = dateFormatFED4Issued;
				}

				String requestIssueDate = df.format(issuedDate);

				String issuedEmail = ((DRMHeader) header).getIssueEmail();
				String issueUserId = ((DRMHeader) header).getIssueUserId();
				String userAuthentication = ((DRMHeader) header).getAuthentication();

				// Rights are resolved in order: the entry for the user's email; if the user is the
				// issuer, the first entry instead; if still none, the entry for a fixed anonymous
				// address; if still none, the domain wildcard entry. Start and end strings keep
				// the value from the latest lookup that had a date, so a later lookup without
				// dates leaves earlier ones in place.
				String userRights = ((DRMHeader) header).getRightsList(userEmail);
				Date startDate = ((DRMHeader) header).getRightsStart(userEmail);
				Date endDate = ((DRMHeader) header).getRightsEnd(userEmail);

				String startDateStr = null;
				String endDateStr = null;

				if (startDate != null) {
					dateFormat.setTimeZone(TimeZone.getTimeZone("GMT0:00"));
					startDateStr = dateFormat.format(startDate);
				}

				if (endDate != null) {
					dateFormat.setTimeZone(TimeZone.getTimeZone("GMT0:00"));
					endDateStr = dateFormat.format(endDate);
				}

				// The issuer gets the first rights entry, replacing whatever was found under the
				// user's email.
				if (issuedEmail.equalsIgnoreCase(userEmail)) {
					userRights = ((DRMHeader) header).getRightsListFirst();

					Date startDateFirst = ((DRMHeader) header).getRightsStartFirst();
					Date endDateFirst = ((DRMHeader) header).getRightsEndFirst();

					if (startDateFirst != null) {
						dateFormat.setTimeZone(TimeZone.getTimeZone("GMT0:00"));
						startDateStr = dateFormat.format(startDateFirst);
					}

					if (endDateFirst != null) {
						dateFormat.setTimeZone(TimeZone.getTimeZone("GMT0:00"));
						endDateStr = dateFormat.format(endDateFirst);
					}
				}

				if (userRights == null) {// 권한이 없는경우
					String anonymous = "anybody@wrapsody.co.kr";
					userRights = ((DRMHeader) header).getRightsList(anonymous);

					Date anyStartDate = ((DRMHeader) header).getRightsStart(anonymous);
					Date anyEndDate = ((DRMHeader) header).getRightsEnd(anonymous);

					if (anyStartDate != null) {
						dateFormat.setTimeZone(TimeZone.getTimeZone("GMT0:00"));
						startDateStr = dateFormat.format(anyStartDate);
					}

					if (anyEndDate != null) {
						dateFormat.setTimeZone(TimeZone.getTimeZone("GMT0:00"));
						endDateStr = dateFormat.format(anyEndDate);
					}
				}

				if (userRights == null) {// 권한이 없는 경우 2

					// The wildcard key takes the email from "@" onward, so name@host gives
					// "*@host". The email must contain "@"; otherwise indexOf returns -1 and
					// substring throws.
					String domain = userEmail.substring(userEmail.indexOf("@"), userEmail.length());
					String orgList = String.format("*%s", domain);

					userRights = ((DRMHeader) header).getRightsList(orgList);

					Date orgStartDate = ((DRMHeader) header).getRightsStart(orgList);
					Date orgEndDate = ((DRMHeader) header).getRightsEnd(orgList);

					if (orgStartDate != null) {
						dateFormat.setTimeZone(TimeZone.getTimeZone("GMT0:00"));
						startDateStr = dateFormat.format(orgStartDate);
					}

					if (orgEndDate != null) {
						dateFormat.setTimeZone(TimeZone.getTimeZone("GMT0:00"));
						endDateStr = dateFormat.format(orgEndDate);
					}
				}

				String licenseType = ((DRMHeader) header).getLicenseType();
				String pcCount = ((DRMHeader) header).getPCCount();
				String mailCount = ((DRMHeader) header).getMailNotiCount();

				this.setEmail(userEmail);
				this.setIssueDate(requestIssueDate);
				this.setIssuerEmail(issuedEmail);
				this.setIssuerUserId(issueUserId);
				this.setAuthentication(userAuthentication);
				// Rights times and rights info are sent only when some lookup found them, while
				// the other type 3 fields are passed on unconditionally.
				if (startDateStr != null)
					this.setRightStartTime(startDateStr);
				if (endDateStr != null)
					this.setEndTime(endDateStr);
				if (userRights != null)
					this.setRightInfo(userRights);

				this.setLicenseType(licenseType);
				this.setPcCount(pcCount);
				this.setMailNotiCount(mailCount);

				break;
			case 2:
				String etc1 = ((DRMHeader) header).getETC1();
				String etc2 = ((DRMHeader) header).getETC2();
				String etc3 = ((DRMHeader) header).getETC3();
				String etc4 = ((DRMHeader) header).getETC4();
				String etc5 = ((DRMHeader) header).getETC5();

				// These go through addQueryWithoutNullCheck, unlike the setters used by the other
				// types.
				setEtc1(etc1);
				setEtc2(etc2);
				setEtc3(etc3);
				setEtc4(etc4);
				setEtc5(etc5);
				break;
			case 1:
				String ownerId = ((DRMHeader) header).getOwnerId();
				String ownerDeptCd = ((DRMHeader) header).getOwnerDeptCode();
				String securityLevel = ((DRMHeader) header).getSecurityLevel();
				String eliteIssuedDate = null;

				SimpleDateFormat eliteFormat;
				// Same format choice as for type 3: the date-first pattern for FED5 headers, the
				// time-first one otherwise.
				if (((DRMHeader) header).isFED5()) {
					dateFormat.setTimeZone(TimeZone.getTimeZone("GMT0:00"));
					eliteFormat = dateFormat;
				} else {
					dateFormatFED4Issued.setTimeZone(TimeZone.getTimeZone("GMT0:00"));
					eliteFormat = dateFormatFED4Issued;
				}
				eliteIssuedDate = eliteFormat.format(((DRMHeader) header).getIssueDate());

				// Additional rights are sent only for tokens of version 2.2 and above, and only
				// when the header has them.
				if (token.getVersion() >= 2.2F) {
					String additionalRights = ((DRMHeader) header).getAdditionalRights();
					if (additionalRights != null) {
						this.setAdditionalRights(additionalRights);
					}
				}

				setOwnerId(ownerId);
				setOwnerDepartmentCode(ownerDeptCd);
				setSecurityLevel(securityLevel);
				setIssueDate(eliteIssuedDate);
				break;

			case 4:
				break;

			default:
				return null;
			}

			// FED5 headers also send their security domain, algorithm type and hash type. Their
			// CEK is Base64-decoded here, so the second setEncryptedCek below sends the decoded
			// bytes.
			if(((DRMHeader) header).isFED5()) {

				String securityDomain = ((DRMHeader) header).getSecurityDomain();
				String secAlgoType = ((DRMHeader) header).getAlgorithmType();
				String secHashType = ((DRMHeader) header).getHashType();

				setSecurityDomain(securityDomain);
				setAlgoType(secAlgoType);
				setHashType(secHashType);
				cek = Base64.decode(cek);

				String keyHash = null;

				// Types 2 and 3 send the key hash under the same keyId query key that type 1 uses,
				// through setKeyHash; a FED5 header of type 4 or 5 returns null here.
				int drmType = ((DRMHeader) header).getType();
				switch (drmType) {
				case 2:
				case 3:
					keyHash = ((DRMHeader) header).getKeyHash();
					String mgfType = ((DRMHeader) header).getMgfType();
					setKeyHash(keyHash);
					setMgfType(mgfType);
					break;
				case 1:
					String keyId = ((DRMHeader) header).getKeyId();
					String keyCount = ((DRMHeader) header).getKeyCount();
					setKeyId(keyId);
					setKeyCount(keyCount);

					break;
				default:
					return null;
				}
			}

		} else {
			// A header that reaches this branch is a DCFHeader, since the earlier casts would have
			// failed otherwise. The textual headers, the hex key id and the subdomain are each
			// added only when non-empty.
			String textualHeader = "";
			if (header instanceof DCFHeader)
				textualHeader = ((DCFHeader) header).getTextualHeaders();

			if(textualHeader.length() > 0)
				super.addQuery(TEXUAL_HEADER_NAME, Base64.encodeBytes(textualHeader.getBytes()));

			byte[] keyID = ((DCFHeader) header).getKeyID();
			byte[] subDomainCode = ((DCFHeader) header).getSubDomainCode();

			if (keyID != null && keyID.length > 0) {
				super.addQuery(CONTENT_KEY_ID_NAME, DataConvert.byteToHexString(keyID));
			}

			if (subDomainCode != null && subDomainCode.length > 0)
				super.addQuery(SUBDOMAIN_ID_NAME, new String(subDomainCode));
		}

		// The CEK is added a second time with the current bytes, which differ from the first call
		// only after the FED5 decode.
		this.setEncryptedCek(cek);
		// Both certificates are loaded from the key store built on mProp, and a missing one aborts
		// the build.
		KeyStoreManager ksmanager = new KeyStoreManager(mProp);
		byte[] devCertDer = ksmanager.loadDevCertificate();
		byte[] licCertDer = ksmanager.loadLicenseCertificate();

		if(devCertDer == null) {
			throw new NullQueryValueException("Dev Certificate is not exist.");
		}

		if(licCertDer == null) {
			throw new NullQueryValueException("Lic Certificate is not exist.");
		}

		X509Certificate devCert = null;
		X509Certificate licCert = null;

		byte[] devKeyIdBytes = null;
		byte[] licKeyIdBytes = null;
		byte[] licEncoded = null;

		// Each certificate is parsed with the device secret's default-charset bytes. The subject
		// key ids and the license certificate's encoding are read before the finally block
		// releases both, and a decode failure is rethrown as NullQueryValueException.
		try {
			devCert = new X509Certificate(devCertDer, device.getDeviceSecret().getBytes());
			devKeyIdBytes = devCert.getSubjectKeyId();

			licCert = new X509Certificate(licCertDer, device.getDeviceSecret().getBytes());
			licKeyIdBytes = licCert.getSubjectKeyId();
			licEncoded = licCert.getEncoded();
		} catch (CertificateDecodeException e) {
			e.printStackTrace();
			throw new NullQueryValueException(e.toString());
		}finally {
			if(devCert != null)
				devCert.release();

			if(licCert != null)
				licCert.release();
		}

		// Key ids are sent as hex and only when non-empty.
		if(devKeyIdBytes != null && devKeyIdBytes.length > 0) {
			super.addQuery(DEVICE_KEY_ID_NAME, DataConvert.byteToHexString(devKeyIdBytes));
		}

		if(licKeyIdBytes != null && licKeyIdBytes.length > 0) {
			super.addQuery(LIC_KEY_ID_NAME, DataConvert.byteToHexString(licKeyIdBytes));
		}

		//encrypt the offline password with a random KEK.
		if(password != null) {
			int KEK_LENGTH = 16; //for AES-128
			SecureRandom random = new SecureRandom();

			// A fresh key is drawn on each call, so the same password gives different ciphertext
			// from one request to the next.
			byte[] kek = new byte[KEK_LENGTH];
			random.nextBytes(kek);

			//write the KEK.
			byte[] KEKDerive = AsymmetricCipher.encrypt(licEncoded, kek);
			// The result of passing the key through AsymmetricCipher with the license
			// certificate's encoding is sent under the "KEK" query key.
			super.addQuery("KEK", KEKDerive);

			//encrypt the password.
			byte[] passwordByte = password.getBytes();
			SecretKeySpec kekSpec = new SecretKeySpec(kek, "AES");
			IvParameterSpec ivSpec = new IvParameterSpec(new byte[]{0x00, 0x01, 0x02, 0x03, 0x04, 0x05, 0x06, 0x07, 0x08, 0x09, 0x0a, 0x0b, 0x0c, 0x0d, 0x0e, 0x0f}); // 16 bytes

			Cipher cipher;
			byte[] passwordAes;
			try {
				// With PKCS5 padding the ciphertext length is the password length rounded up to
				// the next multiple of 16, so a 5-byte password gives 16 bytes and a 16-byte one
				// gives 32. Each checked failure is rethrown as NullQueryValueException carrying
				// only the exception's class name.
				cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
				cipher.init(Cipher.ENCRYPT_MODE, kekSpec, ivSpec);

				passwordAes = cipher.doFinal(passwordByte);
			}catch (NoSuchAlgorithmException e) {
				throw new NullQueryValueException("NoSuchAlgorithmException");
			} catch (NoSuchPaddingException e) {
				throw new NullQueryValueException("NoSuchPaddingException");
			} catch (InvalidKeyException e) {
				throw new NullQueryValueException("InvalidKeyException");
			} catch (InvalidAlgorithmParameterException e) {
				throw new NullQueryValueException("InvalidAlgorithmParameterException");
			} catch (IllegalBlockSizeException e) {
				throw new NullQueryValueException("IllegalBlockSizeException");
			} catch (BadPaddingException e) {
				throw new NullQueryValueException("BadPaddingException");
			}

			super.addQuery("password", passwordAes);
		}

		// Returns the accumulated query; requestForBytes ignores this value and relies on the
		// query stored on this instance.
		return super.getFullQuery();
	}

	/**
	 * This method request the license from the server, and returns it.
	 * 
	 * @param token
	 *            user authentication token.
	 * @param device
	 *            user's device
	 * @return the license issued by the server.
	 * @throws HttpRequestFailException
	 *             HTTP request failed cause of the network error.
	 * @throws HttpResponseFailException
	 *             HTTP response failed cause of the server error.
	 * @throws NullQueryValueException
	 *             HTTP request failed cause of the query error.
	 */
	public License request(AuthenticatedToken token, Device device, Object header)
			throws HttpRequestFailException, HttpResponseFailException,
			NullQueryValueException, LicenseXmlException, IOException, NoSuchAlgorithmException {


		// Passes no extra data and wraps the raw server response in a License.
		byte[] booleanBytes = requestForBytes(token, device, header, null);//온라인 라이센스
		return new  License(booleanBytes);
	}

	/**
	 * This method request the license from the server, and returns it.
	 * 
	 * @param token
	 *            user authentication token.
	 * @param device
	 *            user's device
	 * @return the raw response of the license server.
	 * @throws HttpRequestFailException
	 *             HTTP request failed cause of the network error.
	 * @throws HttpResponseFailException
	 *             HTTP response failed cause of the server error.
	 * @throws NullQueryValueException
	 *             HTTP request failed cause of the query error.
	 */
	public byte[] requestForBytes(AuthenticatedToken token, Device device,
			Object header, String extData) throws HttpRequestFailException, HttpResponseFailException,
			NullQueryValueException, IOException, NoSuchAlgorithmException {

		// The returned string is discarded, because request(false) sends what the builder stored
		// on this instance, so these two calls must stay in this order. A null return for an
		// unknown DRM type does not stop the send.
		this.getLicenseRequestQuery(token, device, header, extData);
		byte[] bytes = request(false);
		return bytes;
	}

	public void setAdditionalRights(String key) throws NullQueryValueException, IOException {
		// Additional rights are added as default-charset bytes rather than as a string.
		super.addQuery(KEY_ADDITIONAL_RIGHTS_NAME, key.getBytes());
	}

	public void setAlgoType(String algoType) throws NullQueryValueException {
		super.addQuery(ALG_TYPE_NAME, algoType);
	}

	public void setAuthentication(String key) throws NullQueryValueException {
		super.addQuery(AUTHENTICATION_TYPE_NAME, key);
	}

	public void setClientType(String clientType) {
		mClientType = clientType;
	}

	public void setContentId(String contentId) throws NullQueryValueException {
		addQuery(CONTENT_ID_NAME, contentId);
	}

	public void setContentName(String key) throws NullQueryValueException, IOException {
		// The content name is likewise added as default-charset bytes.
		addQuery(CONTENT_NAME_NAME, key.getBytes());
	}

	public void setDiestDcfHeader(byte[] digestedDcfHeader) throws NullQueryValueException,
	IOException {
		addQuery(DIGESTED_DCF_HEADER_NAME, digestedDcfHeader);
	}

	public void setEmail(String key) throws NullQueryValueException {
		super.addQuery(EMAIL_NAME, key);
	}

	public void setEncryptedCek(byte[] encryptedCek) throws NullQueryValueException, IOException {
		addQuery(ENCRYPTED_CEK_NAME, encryptedCek);
	}

	public void setEndTime(String key) throws NullQueryValueException {
		super.addQuery(RIGHT_START_END_NAME, key);
	}
	
	public void setEtc1(String etc1) {
		// ETC1 to ETC5 are added through addQueryWithoutNullCheck rather than addQuery.
		super.addQueryWithoutNullCheck(ETC1_NAME, etc1);
	}

	public void setEtc2(String etc2) {
		super.addQueryWithoutNullCheck(ETC2_NAME, etc2);
	}

	public void setEtc3(String etc3) {
		super.addQueryWithoutNullCheck(ETC3_NAME, etc3);
	}

	public void setEtc4(String etc4) {
		super.addQueryWithoutNullCheck(ETC4_NAME, etc4);
	}

	public void setEtc5(String etc5) {
		super.addQueryWithoutNullCheck(ETC5_NAME, etc5);
	}

	public void setFsnType(String fsnType) throws NullQueryValueException {
		super.addQuery(CONTENT_VERSION_NAME, fsnType);
	}

	public void setHashType(String hashType) throws NullQueryValueException {
		super.addQuery(HASH_TYPE_NAME, hashType);
	}

	public void setIssueDate(String key) throws NullQueryValueException {
		super.addQuery(ISSUE_DATE_NAME, key);
	}

	public void setIssuerEmail(String email) throws NullQueryValueException {
		super.addQuery(ISSUER_EMAIL_NAME, email);
	}

	public void setIssuerUserId(String userId) throws NullQueryValueException {
		super.addQuery(ISSUER_USER_ID_NAME, userId);
	}

	public void setKeyCount(String keyCount) throws NullQueryValueException {
		super.addQuery(KEY_COUNT_NAME, keyCount);
	}

	public void setKeyHash(String keyHash) throws NullQueryValueException {
		// A key hash shares the keyId query key, so it lands in the same field that a type 1 key
		// id uses.
		setKeyId(keyHash);
	}

	public void setKeyId(String keyId) throws NullQueryValueException {
		super.addQuery(KEY_ID_NAME, keyId);
	}

	public void setLicenseType(String key) throws NullQueryValueException {
		super.addQuery(LICENSE_TYPE_NAME, key);
	}

	public void setMgfType(String mgfType) throws NullQueryValueException {
		super.addQuery(MGF_TYPE_NAME, mgfType);
	}

	public void setOwnerDepartmentCode(String oDCode) throws NullQueryValueException {
		super.addQuery(OWNER_DEPT_CODE_NAME, oDCode);
	}

	public void setOwnerId(String ownerId) throws NullQueryValueException {
		super.addQuery(OWNER_ID_NAME, ownerId);
	}

	public void setPcCount(String pcCount) throws NullQueryValueException {
		super.addQuery(PC_COUNT_NAME, pcCount);
	}

	/**
	 * Only stored here; setQueryPurpose sends it, and it must be non-zero before a request on the
	 * version 1.2 and later path.
	 */
	public void setPurpose(int purpose) {
		mPurpose = purpose;
	}

	public void setQueryClientType() throws NullQueryValueException {
		// Sends mClientType as it stands; the builder sets it to "V" before this call if it is
		// still null.
		super.addQuery(CLIENT_TYPE_NAME, mClientType);
	}

	public void setQueryCurrentContentName(String currentContentName) throws NullQueryValueException {
		super.addQuery(CURRENT_CONTENT_NAME, currentContentName);
	}

	public void setQueryPurpose() throws NullQueryValueException {
		String str = null;

		// Zero is treated as unset; any other value is sent as decimal text, so 3 becomes "3" and
		// -1 becomes "-1".
		if (mPurpose == 0)
			throw new NullQueryValueException("Query key, purpose, has no value");
		else
			str = String.format("%d", mPurpose);

		super.addQuery(PURPOSE_NAME, str);
	}

	public void setRightInfo(String key) throws NullQueryValueException {
		super.addQuery(RIGHT_INFO_NAME, key);
	}

	public void setRightStartTime(String key) throws NullQueryValueException {
		super.addQuery(RIGHT_START_TIME_NAME, key);
	}

	public void setSecurityDomain(String securityDomain) throws NullQueryValueException {
		super.addQuery(SECURITY_DOMAIN_NAME, securityDomain);
	}

	public void setSecurityLevel(String securityLevel) throws NullQueryValueException {
		super.addQuery(SECURITY_LEVEL_NAME, securityLevel);
	}

}
