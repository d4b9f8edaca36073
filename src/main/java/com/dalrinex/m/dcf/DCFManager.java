/*
 * Builds decrypting readers for DRM content by pairing a license with keys from the key store.
 * Each method first gets a License from a LicenseManager, either by running lm.doProcess() or by
 * reading an existing license with getLicense(). It then Base64-decodes the license's two subject
 * key IDs and loads the matching private key and license certificate through KeyStoreManager.
 * Finally it passes these, with the user ID, device secret and optional offline password, to a
 * DCFInputStream or DCFRandomAccessFile. All methods read the fields mProp, mAuthToken,
 * mDeviceInfo and mExtData, which are inherited from ContentManager.
 */
package com.dalrinex.m.dcf;

import com.dalrinex.m.authenticate.AuthenticatedToken;
import com.dalrinex.m.content.ContentManager;
import com.dalrinex.m.device.Device;
import com.dalrinex.m.http.HttpRequestFailException;
import com.dalrinex.m.http.HttpResponseFailException;
import com.dalrinex.m.http.NullQueryValueException;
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
import java.io.InputStream;
import java.security.NoSuchAlgorithmException;

public class DCFManager extends ContentManager{
	
	/**
	 * All arguments go to ContentManager, which supplies the fields that every method here reads.
	 */
	public DCFManager(PropertyManager prop, AuthenticatedToken token,
			Device deviceInfo, String returnURLScheme) {
		super(prop, token, deviceInfo, returnURLScheme);
	}
	
	/**
	 * Opens the content by its absolute file name, so the returned stream reads the whole DCF file
	 * from disk.
	 */
	public DCFInputStream getDCFInputStream(DCFFile dcfFile, boolean bProcessDRM) 
			throws FileInitializeException, FileNotExistsException, NotDRMFileException, HttpRequestFailException, HttpResponseFailException, NullQueryValueException, DCFFileInitializeException, ExpiredLicenseException, InvalidLicenseException, LicenseXmlException, NotStartedLicenseException, IOException, NoSuchAlgorithmException{
		
		
		License lic = null;
		
		// The token is read again later for the offline password and user ID, so a missing token
		// is rejected before any license work.
		if(mAuthToken == null)
			throw new NullQueryValueException("AuthToken null");
		
		LicenseManager lm = null;
		try {
			lm = new LicenseManager(dcfFile, mProp, mAuthToken, mDeviceInfo, mExtData);
		} catch (NoDomainMapException e) {
			e.printStackTrace();
		}
		
		// When true, the result of doProcess() is used as is. When false, only an existing license
		// is read, and having none is an error.
		if(bProcessDRM){
			lic = lm.doProcess();
		}else {
			lic = lm.getLicense();
			if(lic == null)
				throw new FileNotFoundException("no license(getDCFInputStream-file)");
		}
		
		// The decoded bytes select which private key and which license certificate KeyStoreManager
		// loads below.
		byte[] cryptoPfx = Base64.decode(lic.getCryptoSubjectKeyId(), 4);
		byte[] signPfx = Base64.decode(lic.getSignatureSubjectKeyId(), 4);
		DCFInputStream dis = null;
		KeyStoreManager sm = new KeyStoreManager(mProp);
		byte[] offlinePassword = null;
		// The offline password is optional. When the token has none, null is passed on to the
		// stream.
		if(mAuthToken.getOfflinePassword() != null){
			offlinePassword = mAuthToken.getOfflinePassword().getBytes();
		}
		// String-to-byte conversions here use the platform default charset.
		dis = new DCFInputStream(dcfFile.getAbsoluteFileName(), lic.getEncodedData(), lic.getTbsLicense().getBytes(), sm.
				loadPrivateKey(cryptoPfx), sm.loadLicenseCertificate(signPfx), mAuthToken.getUserId(), 
				mDeviceInfo.getDeviceSecret().getBytes(), offlinePassword);
		
		return dis;
	}
	
	/**
	 * Works from a header the caller has already parsed and a content stream the caller has
	 * already opened. The returned DCFInputStream reads from dcfContentStream rather than from a
	 * file.
	 */
	public DCFInputStream getDCFInputStream(DCFHeader dcfHeader, InputStream dcfContentStream, boolean bProcessDRM) 
			throws HttpRequestFailException, HttpResponseFailException, NullQueryValueException, DCFFileInitializeException, ExpiredLicenseException, InvalidLicenseException, LicenseXmlException, NotStartedLicenseException, IOException, NoSuchAlgorithmException{
		
		LicenseManager lm = null;
		try {
			lm = new LicenseManager(dcfHeader, mProp, mAuthToken, mDeviceInfo, mExtData);
		} catch (NoDomainMapException e) {
			e.printStackTrace();
		}
		
		License lic = null;
		
		if(bProcessDRM == true){
			lic = lm.doProcess();
		}else {
			lic = lm.getLicense();
			if(lic == null)
				throw new FileNotFoundException("no license(getDCFInputStream-header)");
		}
		
		byte[] cryptoPfx = Base64.decode(lic.getCryptoSubjectKeyId(), 4);
		byte[] signPfx = Base64.decode(lic.getSignatureSubjectKeyId(), 4);
		DCFInputStream dis = null;
		KeyStoreManager sm = new KeyStoreManager(mProp);
		byte[] offlinePassword = null;
		if(mAuthToken.getOfflinePassword() != null){
			offlinePassword = mAuthToken.getOfflinePassword().getBytes();
		}
		// Takes the header and the caller's stream in place of a file name. The remaining license,
		// key and identity arguments are the same as in the file overload.
		dis = new DCFInputStream(dcfHeader, dcfContentStream, lic.getEncodedData(), lic.getTbsLicense().getBytes(), sm.
				loadPrivateKey(cryptoPfx), sm.loadLicenseCertificate(signPfx), mAuthToken.getUserId(), mDeviceInfo.getDeviceSecret().
				getBytes(), offlinePassword);
		
			return dis;
		
	}
	
	/**
	 * Gives seekable access to a DCF file. The license is looked up by the file's header, and the
	 * file itself goes to DCFRandomAccessFile.
	 */
	public DCFRandomAccessFile getDCFRandomAccessFile(DCFFile dcfFile, boolean bProcessDRM) 
			throws FileInitializeException, FileNotExistsException, NotDRMFileException, HttpRequestFailException, HttpResponseFailException, NullQueryValueException, DCFFileInitializeException, ExpiredLicenseException, InvalidLicenseException, LicenseXmlException, NotStartedLicenseException, IOException, NoSuchAlgorithmException{
		
		DCFRandomAccessFile dra = null;
		License lic = null;
		// The header is passed to LicenseManager, as in the stream overload, rather than the
		// DCFFile itself.
		DCFHeader dcfHeader = dcfFile.getDCFHeader();
		
		LicenseManager lm = null;
		try {
			lm = new LicenseManager(dcfHeader, mProp, mAuthToken, mDeviceInfo, mExtData);
		} catch (NoDomainMapException e) {
			e.printStackTrace();
		}
		
		if(bProcessDRM){
			lic = lm.doProcess();
		}else {
			lic = lm.getLicense();
			if(lic == null)
				throw new FileNotFoundException("no license(getDCFRandomAccessFile)");
		}
		
		byte[] cryptoPfx = Base64.decode(lic.getCryptoSubjectKeyId(), 4);
		byte[] signPfx = Base64.decode(lic.getSignatureSubjectKeyId(), 4);
		KeyStoreManager sm = new KeyStoreManager(mProp);
		byte[] offlinePassword = null;
		if(mAuthToken.getOfflinePassword() != null){
			offlinePassword = mAuthToken.getOfflinePassword().getBytes();
		}
		dra = new DCFRandomAccessFile(dcfFile, lic.getEncodedData(), lic.getTbsLicense().getBytes(), sm.
				loadPrivateKey(cryptoPfx), sm.loadLicenseCertificate(signPfx),
				mAuthToken.getUserId(), mDeviceInfo.getDeviceSecret().getBytes(), offlinePassword);

		return dra;
	}

}
