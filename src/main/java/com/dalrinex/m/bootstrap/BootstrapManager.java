package com.dalrinex.m.bootstrap;

import com.dalrinex.m.authenticate.AuthenticatedToken;
import com.dalrinex.m.authenticate.PasswordEncryptFailException;
import com.dalrinex.m.crypto.certificate.CertificateDecodeException;
import com.dalrinex.m.crypto.certificate.CertificateNotYetValidException;
import com.dalrinex.m.crypto.certificate.CertificateSignatureException;
import com.dalrinex.m.crypto.certificate.X509Certificate;
import com.dalrinex.m.device.Device;
import com.dalrinex.m.http.HttpManager;
import com.dalrinex.m.http.HttpRequestFailException;
import com.dalrinex.m.http.HttpResponseFailException;
import com.dalrinex.m.http.NullQueryValueException;
import com.dalrinex.m.keystore.KeyStoreManager;
import com.dalrinex.m.properties.PropertyManager;
import com.dalrinex.m.util.Base64;
import com.dalrinex.m.util.FmgLog;

import java.io.IOException;
import java.net.MalformedURLException;
import java.security.NoSuchAlgorithmException;

/**
 * Sets up the device key store of the root domain: with an authenticated token it asks the
 * bootstrap server for the CA, license and device certificates and the device private key, and
 * keeps them in the KeyStoreManager. Certificates are bound to the device id.
 */
public class BootstrapManager {
	private static final String TAG = "BootstrapManager";
	private static final int REQUEST_TYPE_BOOTSTRAP = 3;

	private final PropertyManager mProp;
	private final AuthenticatedToken mToken;
	private final Device mDevice;

	public BootstrapManager(PropertyManager prop, AuthenticatedToken token, Device device) {
		mProp = prop;
		mToken = token;
		mDevice = device;
	}

	public static void deleteAllCertificates(PropertyManager prop) {
		new KeyStoreManager(prop).removeAllCertificates();
	}

	public boolean hasKeyStore() {
		return new KeyStoreManager(mProp).exist();
	}

	/**
	 * True when the stored certificates need no renewal.
	 */
	public boolean checkKeyStore() throws CertificateNotYetValidException, CertificateDecodeException {
		return !new KeyStoreManager(mProp).checkUpdate(mDevice.getDeviceId());
	}

	public void doProcess() throws NoSuchAlgorithmException, HttpRequestFailException, HttpResponseFailException,
			PasswordEncryptFailException, NullQueryValueException, CertificateNotYetValidException,
			CertificateDecodeException, CertificateSignatureException, IOException {
		if (mToken == null) {
			throw new NullQueryValueException("AuthToken null");
		}
		if (mDevice == null) {
			throw new NullQueryValueException("Device null");
		}
		BootstrapHttp http = new BootstrapHttp(mProp.getBootstrapUrl(null));
		HttpManager.QueryString answer = http.request(mToken, mDevice, mProp.getRootDomain());
		String resultCode = answer.getValue("resultCode");
		if (resultCode == null || !resultCode.equals("0")) {
			throw new HttpResponseFailException("server error returned", resultCode);
		}

		byte[] deviceId = mDevice.getDeviceId().getBytes();
		byte[] caCert = Base64.decode(answer.getValue("caCert"));
		byte[] licenseCert = Base64.decode(answer.getValue("licenseCert"));
		byte[] deviceCert = Base64.decode(answer.getValue("deviceCert"));
		byte[] privateKey = Base64.decode(answer.getValue("privateKey"));

		X509Certificate ca = new X509Certificate(caCert);
		X509Certificate license = new X509Certificate(licenseCert);
		X509Certificate device = new X509Certificate(deviceCert);
		try {
			license.verify(ca);
			device.verify(ca);
		} finally {
			ca.release();
			license.release();
			device.release();
		}

		KeyStoreManager keyStore = new KeyStoreManager(mProp);
		keyStore.addCACertificate(caCert, ca.getSubjectKeyId(), deviceId);
		keyStore.addLicenseCertificate(licenseCert, license.getSubjectKeyId(), deviceId);
		keyStore.addMyCertificate(deviceCert, device.getSubjectKeyId(), deviceId);
		keyStore.addPrivateKey(privateKey, mProp.getRootDomain(), device.getSubjectKeyId(), deviceId);
		FmgLog.d(TAG, "key store set up for " + mProp.getRootDomain());
	}

	private static class BootstrapHttp extends HttpManager {
		BootstrapHttp(String url) throws MalformedURLException {
			super(url);
		}

		QueryString request(AuthenticatedToken token, Device device, String domain)
				throws NullQueryValueException, HttpRequestFailException, HttpResponseFailException {
			setRequestType(REQUEST_TYPE_BOOTSTRAP);
			setVersion("2.2");
			setUserId(token.getUserId());
			setAuthToken(token.getAuthToken());
			setDeviceId(device.getDeviceId());
			setDomainCode(domain);
			return new QueryString(new String(request(true)));
		}
	}
}
