/*
 * Builds readers that decrypt protected content. Each factory first gets a License through
 * LicenseManager, either from the server (doProcess) or from what getLicense returns without a
 * request. It then decodes the license's crypto and signature key ids from Base64 and loads the
 * matching private key and license certificate from a KeyStoreManager. These go, with the user id,
 * device secret and optional offline password, into a DCFByteArrayCipher, DCFInputStream or
 * DCFRandomAccessFile. mClientType and mPurpose are set through the setters and read only by the
 * DCFInputStream factories, so they must be set before those calls to have any effect.
 */
package com.dalrinex.m.drm;

import com.dalrinex.m.authenticate.AuthenticatedToken;
import com.dalrinex.m.content.ContentManager;
import com.dalrinex.m.dcf.FileInitializeException;
import com.dalrinex.m.dcf.FileNotExistsException;
import com.dalrinex.m.dcf.NotDRMFileException;
import com.dalrinex.m.device.Device;
import com.dalrinex.m.http.HttpRequestFailException;
import com.dalrinex.m.http.HttpResponseFailException;
import com.dalrinex.m.http.NullQueryValueException;
import com.dalrinex.m.io.DCFByteArrayCipher;
import com.dalrinex.m.io.DCFFileInitializeException;
import com.dalrinex.m.io.DCFInputStream;
import com.dalrinex.m.io.DCFRandomAccessFile;
import com.dalrinex.m.keystore.KeyStoreManager;
import com.dalrinex.m.license.ExpiredLicenseException;
import com.dalrinex.m.license.InvalidLicenseException;
import com.dalrinex.m.license.License;
import com.dalrinex.m.license.LicenseManager;
import com.dalrinex.m.license.LicenseXmlException;
import com.dalrinex.m.license.NotStartedLicenseException;
import com.dalrinex.m.properties.NoDomainMapException;
import com.dalrinex.m.properties.PropertyManager;
import com.dalrinex.m.util.Base64;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;

public class DRMManager extends ContentManager {
	/**
	 * Zero means "not set": the two-argument getDCFInputStream then falls back to purpose 2.
	 */
	private int mPurpose = 0; 
	/**
	 * Null leaves LicenseManager's own client type in place; the header and random-access
	 * factories never forward it.
	 */
	private String mClientType;
	
	public DRMManager( PropertyManager prop,
					   AuthenticatedToken authToken,
					   Device deviceInfo,
					   String extData) {
		super(prop, authToken, deviceInfo, extData);
	}
	
	/**
	 * Works from a bare DRMHeader. Offline (bRequestToServer false) it uses the license getLicense
	 * returns and throws FileNotFoundException when there is none. No purpose is passed to
	 * doProcess and no client type is set.
	 */
	public DCFByteArrayCipher getDCFByteArraryCipher(DRMHeader header, boolean bRequestToServer) 
		throws 	HttpRequestFailException,
				HttpResponseFailException,
				NullQueryValueException,
				DCFFileInitializeException,
				ExpiredLicenseException, 
				InvalidLicenseException, 
				LicenseXmlException, 
				NotStartedLicenseException, 
				NoDomainMapException, 
				IOException, 
				NoSuchAlgorithmException {
		LicenseManager licenseManager = new LicenseManager(header, mProp, mAuthToken, mDeviceInfo, mExtData);		
		License license = null;
		if (bRequestToServer) {
			license = licenseManager.doProcess();
		} else {
			license = licenseManager.getLicense();
			// FileNotFoundException is an IOException, so it is covered by the declared
			// IOException.
			if (license==null)	throw new FileNotFoundException("no license(getDCFByteArraryCipher-header)");
		}
		
		// Every factory decodes both ids with the same flag; the crypto id selects the private
		// key, the signature id selects the certificate.
		byte[] cryptoKeyId = Base64.decode(license.getCryptoSubjectKeyId(), 4);
		byte[] signatureKeyId = Base64.decode(license.getSignatureSubjectKeyId(), 4);
		
		KeyStoreManager keyStoreManager =  new KeyStoreManager(mProp);
	
		// offline password
		String offPwd = mAuthToken.getOfflinePassword();
		// Stays null when the token has no offline password, and is passed on as null rather than
		// as an empty array; getBytes uses the platform default charset.
		byte[] offlinePwd = null;
		if (offPwd != null)
			offlinePwd = offPwd.getBytes();
		
		// The argument order here matches the DCFInputStream and DCFRandomAccessFile constructors
		// below; only the first argument (header, file or buffer) differs.
		DCFByteArrayCipher dcfByteArrayCipher = new DCFByteArrayCipher(	header,
																		license.getEncodedData(),
																		license.getTbsLicense().getBytes(),
																		keyStoreManager.loadPrivateKey(cryptoKeyId),
																		keyStoreManager.loadLicenseCertificate(signatureKeyId),
																		mAuthToken.getUserId(),
																		mDeviceInfo.getDeviceSecret().getBytes(),
																		offlinePwd);

		return dcfByteArrayCipher;
	}

	public DCFInputStream getDCFInputStream(DRMFile drmFile, boolean bRequestToServer)
			throws 	FileInitializeException,
					FileNotExistsException,
					NotDRMFileException, 
					DRMFileInitializeException, 
					RevokedDRMFileException, 
					HttpRequestFailException,
	 				HttpResponseFailException,
	 				NullQueryValueException,
	 				DCFFileInitializeException,
					ExpiredLicenseException,
					InvalidLicenseException,
					LicenseXmlException,
					NotStartedLicenseException,
					NoDomainMapException,
					IOException,
					NoSuchAlgorithmException 
	{
		// Example: if setPurpose was never called, mPurpose is 0 and purpose 2 is used. After
		// setPurpose(3), purpose 3 is used, which then requires bRequestToServer to be true.
		return getDCFInputStream(drmFile, bRequestToServer, mPurpose != 0 ? mPurpose : 2);
	}
	
	public DCFInputStream getDCFInputStream(DRMFile drmFile, boolean bRequestToServer, int purpose) 
		throws 	FileInitializeException,
				FileNotExistsException,
				NotDRMFileException, 
				DRMFileInitializeException, 
				RevokedDRMFileException, 
				HttpRequestFailException,
 				HttpResponseFailException,
 				NullQueryValueException,
 				DCFFileInitializeException,
				ExpiredLicenseException,
				InvalidLicenseException,
				LicenseXmlException,
				NotStartedLicenseException,
				NoDomainMapException,
				IOException,
				NoSuchAlgorithmException {
		LicenseManager licenseManager = new LicenseManager(drmFile, mProp, mAuthToken, mDeviceInfo, mExtData);
		if (mClientType != null)	licenseManager.setClientType(mClientType);
		
		// The purpose is checked before any license lookup, so an offline request for purpose 3
		// fails with InvalidLicenseException without reading the local license.
		if (purpose == 3) // decrypt
		{
			if (!bRequestToServer)
			{
				// fail : no offline for decrypt
				throw new InvalidLicenseException("License for DECRYPT cannot using offline mode");
			}
		}

		License license = null;	
		if (bRequestToServer) {
			// Unlike the header and random-access factories, this path forwards the purpose to the
			// server.
			license = licenseManager.doProcess(purpose);
		} else {
			license = licenseManager.getLicense();
			if (license==null)	throw new FileNotFoundException("no license(getDCFInputStream-file)");
		}
		
		String tempCryptoKeyId = license.getCryptoSubjectKeyId();
		String tempKeyId = license.getSignatureSubjectKeyId();
		byte[] cryptoKeyId = Base64.decode(tempCryptoKeyId, 4);
		byte[] keyId = Base64.decode(tempKeyId, 4);
		
		KeyStoreManager keyStoreManager =  new KeyStoreManager(mProp);
		
		// offline password
		String offPwd = mAuthToken.getOfflinePassword();
		byte[] offlinePwd = null;
		if (offPwd != null)
			offlinePwd = offPwd.getBytes();
			
		DCFInputStream dcfInputStream = new DCFInputStream(drmFile,
																license.getEncodedData(),
																license.getTbsLicense().getBytes(),
																keyStoreManager.loadPrivateKey(cryptoKeyId),
																keyStoreManager.loadLicenseCertificate(keyId),
																mAuthToken.getUserId(),
																mDeviceInfo.getDeviceSecret().getBytes(),
																offlinePwd);
		return dcfInputStream;
	}
	
	/**
	 * Same flow as the file variant, but it first parses the header from the start of the buffer.
	 * A null drmContent fails with NullPointerException at drmContent.length.
	 */
	public DCFInputStream getDCFInputStream(byte[] drmContent, boolean bRequestToServer, int purpose) 
			throws 	NotDRMFileException, 
							DRMFileInitializeException, 
							RevokedDRMFileException, 
							HttpRequestFailException,
			 				HttpResponseFailException,
			 				NullQueryValueException,
			 				DCFFileInitializeException,
							ExpiredLicenseException,
							InvalidLicenseException,
							LicenseXmlException,
							NotStartedLicenseException,
							NoDomainMapException,
							IOException,
							NoSuchAlgorithmException {
		DRMHeader header = new DRMHeader();
		// Any nonzero result from decodeAvailable is treated as a bad header; decoding covers the
		// whole buffer from offset 0.
		if (header.decodeAvailable(drmContent, 0, drmContent.length)!=0) {
			throw new DRMFileInitializeException();
		}
		LicenseManager licenseManager = new LicenseManager(header, mProp, mAuthToken, mDeviceInfo, mExtData);
		if (mClientType != null)	licenseManager.setClientType(mClientType);
		if (purpose == 3) // decrypt
		{
			if (!bRequestToServer)
			{
				// fail : no offline for decrypt
				throw new InvalidLicenseException("License for DECRYPT cannot using offline mode");
			}
		}
		License license = null;	
		if (bRequestToServer) {
			license = licenseManager.doProcess(purpose);
		} else {
			license = licenseManager.getLicense();
			if (license==null)	throw new FileNotFoundException("no license(getDCFInputStream-memory)");
		}
		
		String tempCryptoKeyId = license.getCryptoSubjectKeyId();
		String tempKeyId = license.getSignatureSubjectKeyId();
		byte[] cryptoKeyId = Base64.decode(tempCryptoKeyId, 4);
		byte[] keyId = Base64.decode(tempKeyId, 4);
		
		KeyStoreManager keyStoreManager =  new KeyStoreManager(mProp);
		
		// offline password
		String offPwd = mAuthToken.getOfflinePassword();
		byte[] offlinePwd = null;
		if (offPwd != null)
			offlinePwd = offPwd.getBytes();
			
		// The whole buffer, header included, is given to the stream, not just the body after the
		// header.
		DCFInputStream dcfInputStream = new DCFInputStream(drmContent,
																license.getEncodedData(),
																license.getTbsLicense().getBytes(),
																keyStoreManager.loadPrivateKey(cryptoKeyId),
																keyStoreManager.loadLicenseCertificate(keyId),
																mAuthToken.getUserId(),
																mDeviceInfo.getDeviceSecret().getBytes(),
																offlinePwd);
		return dcfInputStream;
}
	
	
	/**
	 * Uses the header already held by drmFile. No purpose or client type is applied, and the
	 * license request goes through the no-argument doProcess.
	 */
	public DCFRandomAccessFile getDCFRandomAccessFile(DRMFile drmFile, boolean bRequestToServer) 
		throws	NotDRMFileException, 
				DRMFileInitializeException, 
				RevokedDRMFileException, 
				HttpRequestFailException,
				HttpResponseFailException,
				NullQueryValueException,
				DCFFileInitializeException,
				ExpiredLicenseException,
				InvalidLicenseException,
				LicenseXmlException,
				NotStartedLicenseException,
				NoDomainMapException,
				IOException,
				NoSuchAlgorithmException {
		
		DRMHeader drmHeader = drmFile.getDRMHeader();
		
		LicenseManager licenseManager = new LicenseManager(drmHeader, mProp, mAuthToken, mDeviceInfo, mExtData);
		
		License license = null;	
		if (bRequestToServer) {
			license = licenseManager.doProcess();
		} else {
			license = licenseManager.getLicense();
			if (license==null)	throw new FileNotFoundException("no license(getDCFRandomAccessFile-file)");
		}
		
		String tempCryptoKeyId = license.getCryptoSubjectKeyId();
		String tempKeyId = license.getSignatureSubjectKeyId();
		byte[] cryptoKeyId = Base64.decode(tempCryptoKeyId, 4);
		byte[] keyId = Base64.decode(tempKeyId, 4);
				
		KeyStoreManager keyStoreManager =  new KeyStoreManager(mProp);

		// offline password
		String offPwd = mAuthToken.getOfflinePassword();
		byte[] offlinePwd = null;
		if (offPwd != null)
			offlinePwd = offPwd.getBytes();
		
		// Differs from the DCFInputStream argument list only in the extra trailing mode string
		// "rb+".
		DCFRandomAccessFile dcfRandomAccessFile = new DCFRandomAccessFile(	
															drmFile,
															license.getEncodedData(),
															license.getTbsLicense().getBytes(),
															keyStoreManager.loadPrivateKey(cryptoKeyId),
															keyStoreManager.loadLicenseCertificate(keyId),
															mAuthToken.getUserId(),
															mDeviceInfo.getDeviceSecret().getBytes(),
															offlinePwd,
															"rb+");
		
		return dcfRandomAccessFile;
	}



	
	/**
	 * Affects only later getDCFInputStream calls; passing null restores LicenseManager's default.
	 */
	public void setClientType(String client) 
	{
		this.mClientType = client;
	}
	
	/**
	 * A nonzero value replaces the default purpose 2 in the two-argument getDCFInputStream; 0
	 * brings back the default.
	 */
	public void setPurpose(int purpose)
	{
		this.mPurpose = purpose;
	}
}
