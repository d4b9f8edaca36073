/*
 * Builds the query string for a license request on top of HttpManager. The public setters add
 * content fields (ID as text, name, DCF header digest and encrypted CEK as bytes).
 * getLicenseRequestQuery then sets the device ID and adds optional Base64 extension data. It loads
 * the device and license certificates through KeyStoreManager and decodes each one with the device
 * secret. It adds their subject key IDs as hex and returns the full query. Because the result is a
 * finished String, only entries added before that call appear in it.
 */
package com.dalrinex.m.license;

import com.dalrinex.m.authenticate.AuthenticatedToken;
import com.dalrinex.m.crypto.certificate.CertificateDecodeException;
import com.dalrinex.m.crypto.certificate.X509Certificate;
import com.dalrinex.m.device.Device;
import com.dalrinex.m.http.HttpManager;
import com.dalrinex.m.http.NullQueryValueException;
import com.dalrinex.m.keystore.KeyStoreManager;
import com.dalrinex.m.properties.PropertyManager;
import com.dalrinex.m.util.Base64;
import com.dalrinex.m.util.DataConvert;

import java.io.IOException;
import java.net.MalformedURLException;

public class ParentLicenseHttp extends HttpManager
{
    protected static final String CONTENT_NAME_NAME         = "contentName";
    protected static final String CONTENT_ID_NAME           = "contentId";
    protected static final String DEVICE_KEY_ID_NAME        = "deviceKeyId";
    protected static final String LIC_KEY_ID_NAME           = "licKeyId";
    protected static final String DIGESTED_DCF_HEADER_NAME  = "digestedDcfHeader";
    protected static final String ENCRYPTED_CEK_NAME        = "encryptedCek";
    protected static final String EXT_DATA_NAME             = "extData";
    
    /**
     * Handed to each new KeyStoreManager so it can locate the stored certificates.
     */
    private PropertyManager mProp = null;
    
    protected ParentLicenseHttp( String urlStirng, PropertyManager prop ) throws MalformedURLException
    {
        super( urlStirng );

        mProp = prop;
    }
    
    /**
     * Fails with NullQueryValueException when either certificate is missing or cannot be decoded.
     * In that case the device ID and extension data already added stay in the query state.
     */
    protected String getLicenseRequestQuery( AuthenticatedToken authToken, 
                                                Device device, String extData ) throws NullQueryValueException
    {
        super.setDeviceId( device.getDeviceId() );
        
        // Extension Data
        if ( extData != null )
            addQuery( EXT_DATA_NAME, Base64.encodeBytes( extData.getBytes() ) );
        
        X509Certificate devCert = null;
        X509Certificate licCert = null;
        try {
            // Add Key ID
            KeyStoreManager keyStoreManager = new KeyStoreManager( mProp );
            byte[] devCertificate = keyStoreManager.loadDevCertificate();
            byte[] licCertificate = keyStoreManager.loadLicenseCertificate();
            
            // Checked before any decoding, so a missing certificate leaves no key ID fields in the
            // query.
            if ( devCertificate == null || licCertificate == null )
                throw new NullQueryValueException( "Certificate is not exist." );
            
            // Both certificates are decoded with the same device secret bytes, so a wrong secret
            // fails both the same way.
            devCert = new X509Certificate(devCertificate, device.getDeviceSecret().getBytes());
            byte[] devKeyId = devCert.getSubjectKeyId();
            
            licCert = new X509Certificate(licCertificate, device.getDeviceSecret().getBytes());
            byte[] licKeyId = licCert.getSubjectKeyId();
            
            devCert.release();
            licCert.release();
            // Already released; the cleanup below only runs for failures
            devCert = null;
            licCert = null;
            
            // A null or zero-length key ID is skipped silently, so the request goes out without
            // that field instead of failing.
            if ( devKeyId != null && devKeyId.length > 0) 
                addQuery(DEVICE_KEY_ID_NAME, DataConvert.byteToHexString(devKeyId) );
            
            if ( licKeyId != null && licKeyId.length > 0)
                addQuery(LIC_KEY_ID_NAME, DataConvert.byteToHexString(licKeyId) );
        
        } catch (CertificateDecodeException e) {
            e.printStackTrace();
            // The decode error is only printed, and the caller gets a NullQueryValueException with
            // no message or cause.
            throw new NullQueryValueException();
        }
        finally {
            // Releases only a certificate that was decoded but not yet released, which is the case
            // when the second decode throws after the first succeeded.
            if ( devCert != null )
                devCert.release();

            if ( licCert != null )
                licCert.release();
        }
        
        return super.getFullQuery();
    }
    
    public void setContentId( String contentId ) throws NullQueryValueException
    {
        super.addQuery(CONTENT_ID_NAME, contentId);
    }
    
    public void setContentName( String contentName ) throws NullQueryValueException, IOException
    {
        // The name is sent through the byte-array overload after conversion with the platform
        // default charset, unlike the content ID, which goes in as a String.
        super.addQuery(CONTENT_NAME_NAME, contentName.getBytes());
    }
    
    public void setDiestDcfHeader( byte[] digestDcfHeader ) throws NullQueryValueException, IOException
    {
        super.addQuery(DIGESTED_DCF_HEADER_NAME, digestDcfHeader);
    }
    
    public void setEncryptedCek ( byte[] encryptedBytes ) throws NullQueryValueException, IOException 
    {
        super.addQuery(ENCRYPTED_CEK_NAME, encryptedBytes);
    }


}
