package com.dalrinex.m.license;

import com.dalrinex.m.authenticate.AuthenticatedToken;
import com.dalrinex.m.dcf.DCFFile;
import com.dalrinex.m.dcf.DCFHeader;
import com.dalrinex.m.dcf.FileInitializeException;
import com.dalrinex.m.dcf.FileNotExistsException;
import com.dalrinex.m.dcf.NotDRMFileException;
import com.dalrinex.m.device.Device;
import com.dalrinex.m.drm.DRMFile;
import com.dalrinex.m.drm.DRMFileInitializeException;
import com.dalrinex.m.drm.DRMHeader;
import com.dalrinex.m.drm.RevokedDRMFileException;
import com.dalrinex.m.http.HttpData;
import com.dalrinex.m.http.HttpRequestFailException;
import com.dalrinex.m.http.HttpResponseFailException;
import com.dalrinex.m.http.NullQueryValueException;
import com.dalrinex.m.keystore.KeyStoreManager;
import com.dalrinex.m.properties.NoDomainMapException;
import com.dalrinex.m.properties.PropertyManager;
import com.dalrinex.m.util.Base64;
import com.dalrinex.m.util.FmgLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.security.NoSuchAlgorithmException;
import java.util.Date;

/**
 * Helper class of Distribution file, or installed file of Apps, and
 * LicenseServer.
 *
 */
public class LicenseManager {

    private LicenseHttp mLicHttp = null;
    private LicenseStore mLicStore = null;
    private PropertyManager mProp = null;
    private AuthenticatedToken mAuthToken = null;
    private Device mDevice = null;
    private String mUrl = null;
    private byte[] mContentId = null;
    private Object mHeader = null;
    private String mExtData = null;
    private byte[] mDigestHeader = null;
    private int mPurpose = 0;

    /**
     * Constant value for Authenticate Content Usage
     */
    public static final int PURPOSE_READ = 2;

    /**
     * Constant value for decrypt execution
     *
     * <pre>
     * If online license always get from server.
     * </pre>
     */

    public static final int PURPOSE_DECRYPT = 3;

    /**
     * Constructor of import function of DCF file
     *
     * @param dcf
     *            DCF file
     * @throws FileInitializeException
     *             Fail to read initial characteristic
     * @throws FileNotExistsException
     *             File not exists or can't find
     * @throws NotDRMFileException
     *             Not drm file
     * @throws NoDomainMapException
     *             Insufficient environment that server url can not found
     * @throws IOException
     *             I/O error
     * @see DCFFile#getDCFHeader()
     */
    public LicenseManager(DCFFile dcf, PropertyManager prop, AuthenticatedToken authToken, Device device, String extData)
            throws FileInitializeException, FileNotExistsException, NotDRMFileException, NoDomainMapException,
            IOException {
        this(dcf.getDCFHeader(), prop, authToken, device, extData);
    }

    /**
     * Constructor of import function of DRM file
     *
     * @param drm
     *            DRM file
     * @throws DRMFileInitializeException
     *             Fail to read characteristic of DRM file
     * @throws RevokedDRMFileException
     *             The right of DRM file is revoked
     * @see DRMFile#getDRMHeader()
     */
    public LicenseManager(DRMFile drm, PropertyManager prop, AuthenticatedToken authToken, Device device,
            String extData) throws NotDRMFileException, DRMFileInitializeException, RevokedDRMFileException,
            NoDomainMapException, IOException {
        this(drm.getDRMHeader(), prop, authToken, device, extData);
    }

    /**
     * Constructor of abstract structure
     *
     * @param header
     *            DCF and DRM's structure information
     * @param device
     *            device information
     * @param prop
     *            system properties information
     * @throws NoDomainMapException
     *             Insufficient environment that server url can not found
     * @throws MalformedURLException
     *             URL form is wrong
     */
    public LicenseManager(Object header, PropertyManager prop, AuthenticatedToken authToken, Device device,
            String extData) throws NoDomainMapException, MalformedURLException {

        mHeader = header;
        mProp = prop;
        mAuthToken = authToken;
        mDevice = device;
        mExtData = extData;

        boolean isDRM = (mHeader instanceof DRMHeader);

        String addr;
        if (isDRM) {
            byte[] BDomainCode = ((DRMHeader) mHeader).getDomainCode();
            String SDomainCode = new String(BDomainCode);
            addr = mProp.getLicenseUrl(SDomainCode);
        } else {
            addr = mProp.getLicenseUrl(null);
        }
        if (addr != null) {
            mUrl = addr;
        } else if (isDRM) {
            throw new NoDomainMapException("Can not get domain map to set license server URL.");
        } else {
            mUrl = ((DCFHeader) mHeader).getLicenseIssuerURL();
        }

        // - DCF headers carry no message digest
        mDigestHeader = !(mHeader instanceof DCFHeader) ? ((DRMHeader) mHeader).getMessageDigest() : null;
        mContentId = (mHeader instanceof DCFHeader) ? ((DCFHeader) mHeader).getContentId() : ((DRMHeader) mHeader)
                .getContentId();
        mLicHttp = new LicenseHttp(mUrl, mProp);
        mLicStore = new LicenseStore(mProp);
    }

    private boolean checkHasMigrationLicense() {
        LicenseStore store = new LicenseStore(this.mProp);
        if (!store.checkHasMigrationLicense(this.mProp)) {
            FmgLog.d("FMDRM::" + this.toString(), "no migration license.");
            return false;
        }
        return true;
    }

    /**
     * delete all stored licenses.
     */
    public static void deleteAllLicense(PropertyManager prop) {
        LicenseStore store = new LicenseStore(prop);
        store.deleteAllLicense();
    }

    private void migrateAllLicense() throws FileNotFoundException {
        LicenseStore store = new LicenseStore(this.mProp);
        store.migrateLicense(mProp);
    }

    /**
     * <p>
     * Check the validity of a license by calling this method.
     * </p>
     *
     * <pre>
     * checkLicense
     * if (lm.checkLicense() == false) {
     * // have to acquire license from LMS
     *      HttpData httpData = lm.getHttpLicenseRequest();
     *      // connect & send
     *      String res = execute(httpData.getURL(), httpData.getQuery());
     *      lm.setHttpLicenseResponse(res);
     * }
     * License lic = lm.getLicense();
     *
     * </pre>
     *
     * @return true if valid and false if invalid
     * @throws LicenseXmlException
     *             XML data of License is invalid
     * @throws IOException
     *             System I/O error, or no license exists
     */
    public boolean checkLicense() throws LicenseXmlException, IOException {
        if (!hasLicense()) {
            throw new FileNotFoundException("no license(checkLicense)");
        }
        try {
            return mLicStore.checkLicense(new String(mContentId), mDigestHeader, mAuthToken.getUserId());
        } catch (NotStartedLicenseException e) {
            // - validity is not yet begun
            return true;
        } catch (ExpiredLicenseException e) {
            // - expired
            return false;
        }
    }

    /**
     * Delete license files identified by contentId and userId.
     */
    public void deleteLicense() {
        byte[] dcfContentId = (mHeader instanceof DCFHeader) ? ((DCFHeader) mHeader).getContentId()
                : ((DRMHeader) mHeader).getContentId();
        mLicStore.deleteLicense(new String(dcfContentId), mDigestHeader, mAuthToken.getUserId());
    }

    /**
     * Delete license files identified by contentId.
     */
    public void deleteLicenseByContentId() {
        mLicStore.deleteByContentId(mContentId);
    }

    /**
     * Delete license files identified by userId.
     */
    public void deleteLicenseByUserId() {
        mLicStore.deleteByUserId(mAuthToken.getUserId());
    }

    // ==========[procedure for getting key]=========================

    /**
     * <p>
     * Request a license from the license server when the purpose is decrypt,
     * no license is stored, or the stored online license is not valid; the
     * response is stored and the stored license is returned.
     * </p>
     *
     * @return A License object
     * @throws HttpRequestFailException
     *             Fail to connect to server
     * @throws HttpResponseFailException
     *             Received message is not a license
     * @throws NullQueryValueException
     *             Cannot create HTTP query for some values have null.
     * @throws InvalidLicenseException
     *             Invalid or corrupt license is received from server
     * @throws LicenseXmlException
     *             XML data of License is invalid
     * @throws IOException
     *             IO exception
     * @throws NoSuchAlgorithmException
     *             Requested hash algorithm cannot be found.
     */
    public License doProcess() throws HttpRequestFailException, HttpResponseFailException, NullQueryValueException,
            InvalidLicenseException, LicenseXmlException, IOException, NoSuchAlgorithmException {
        if (mAuthToken == null) {
            throw new NullQueryValueException("AuthToken null");
        }
        LicenseStore lmStore = new LicenseStore(mProp);
        // - get DCF header information
        byte[] dcfContentId = (mHeader instanceof DCFHeader) ? ((DCFHeader) mHeader).getContentId()
                : ((DRMHeader) mHeader).getContentId();
        String userId = mAuthToken.getUserId();
        String scontentId = new String(dcfContentId);

        if (PURPOSE_DECRYPT == mPurpose || !hasLicense()
                || !lmStore.checkValidityOfOnlineLicense(scontentId, mDigestHeader, userId)) {
            byte[] response = mLicHttp.requestForBytes(mAuthToken, mDevice, mHeader, mExtData);
            setHttpLicenseResponse(new String(response));
        }
        return lmStore.getLicense(scontentId, mDigestHeader, userId);

    }

    /**
     * <p>
     * Set the request purpose and process the license.
     * </p>
     *
     * @return A License object
     * @throws HttpRequestFailException
     *             Fail to connect to server
     * @throws HttpResponseFailException
     *             Received message is not a license
     * @throws NullQueryValueException
     *             Cannot create HTTP query for some values have null.
     * @throws InvalidLicenseException
     *             Invalid or corrupt license is received from server
     * @throws LicenseXmlException
     *             XML data of License is invalid
     * @throws IOException
     *             IO exception
     * @throws NoSuchAlgorithmException
     *             Requested hash algorithm cannot be found.
     *
     * @see #doProcess()
     */
    public License doProcess(int pupose) throws HttpRequestFailException, HttpResponseFailException,
            NullQueryValueException, InvalidLicenseException, LicenseXmlException, IOException, NoSuchAlgorithmException {
        mLicHttp.setPurpose(pupose);
        mPurpose = pupose;
        return doProcess();
    }

    /**
     * <p>
     * Get an extension data field.
     * </p>
     *
     * <pre>
     * try {
     *     String extensionData = lm.getExtensionDataField();
     * } catch (Exception e) {
     *     e.printStackTrace();
     * }
     * </pre>
     *
     * @return ExtensionData field String value
     * @throws LicenseXmlException
     *             XML data of License is invalid
     * @throws IOException
     *             IO exception.
     */
    public String getExtensionDataField() throws LicenseXmlException, IOException {
        if (!hasLicense()) {
            throw new FileNotFoundException();
        }
        License lic = new LicenseStore(mProp).getLicense(new String(mContentId), mDigestHeader,
                mAuthToken.getUserId());
        if (lic == null) {
            throw new FileNotFoundException("error file not exist(Extension Data)");
        }
        return lic.getExtData();
    }

    /**
     * Get data of http for the license. <br>
     *
     * <pre>
     * try {
     *     HttpData httpData = lm.getHttpLicenseRequest();
     *     String res = sendHttpRequest(httpData.getURL(), httpData.getQuery());
     *     lm.setHttpLicenseResponse(res);
     * } catch (Exception e) {
     *     e.printStackTrace();
     * }
     * </pre>
     *
     * @return A HttpData object
     * @throws NullQueryValueException
     *             Input value is null or string length is 0.
     * @throws IOException
     *             IO exception
     * @throws NoSuchAlgorithmException
     *             Requested hash algorithm cannot be found.
     */
    public HttpData getHttpLicenseRequest() throws NullQueryValueException, IOException, NoSuchAlgorithmException {
        String query = mLicHttp.getLicenseRequestQuery(mAuthToken, mDevice, mHeader, mExtData);
        return (new HttpData(mUrl, query));
    }

    /**
     * <p>
     * Get a License object in local license storage if it exists.
     * </p>
     *
     * <pre>
     *try {
     *    License lic = lm.getLicense();
     *    if (lic != null) {
     *        lic.getExtData();
     *        lic.getRightStartTime();
     *        lic.getRightEndTime();
     *    }
     *} catch (Exception e) {
     *    e.printStackTrace();
     *}
     * </pre>
     *
     * @return A License object
     * @throws ExpiredLicenseException
     *             already expired license
     * @throws LicenseXmlException
     *             Invalid XML format
     * @throws NotStartedLicenseException
     *             There exists valid license, but not yet started
     * @throws IOException
     *             I/O error
     */
    public License getLicense() throws ExpiredLicenseException, LicenseXmlException, NotStartedLicenseException,
            IOException {
        if (!hasLicense()) {
            throw new FileNotFoundException("no license");
        }
        String iContentId = new String(mContentId);
        String iUserId = mAuthToken.getUserId();
        License license = mLicStore.getLicense(iContentId, mDigestHeader, iUserId);
        if (license == null) {
            throw new FileNotFoundException("no license - load fail");
        }
        if (license.checkLicense() == false) {
            throw new ExpiredLicenseException();
        }
        // - required to get certification from keystore for loading license.
        byte[] sndId = Base64.decode(license.getSignatureSubjectKeyId(), 4);
        KeyStoreManager mgr = new KeyStoreManager(mProp);
        byte[] cert = mgr.loadLicenseCertificate(sndId);
        if (cert == null) {
            throw new FileNotFoundException("not found application certification");
        }
        // - load Rights.
        license.loadRights(cert, mDevice.getDeviceSecret().getBytes());
        return license;
    }

    /**
     * <p>
     * Get the validity period on the license.
     * </p>
     *
     * <pre>
     *try {
     *    Date endDate = lm.getLicenseExpireDate();
     *} catch (Exception e) {
     *    e.printStackTrace();
     *}
     * </pre>
     *
     * @return The value of endtime specified as Date.
     * @throws LicenseXmlException
     *             XML data of License is invalid
     * @throws IOException
     *             I/O error
     */
    public Date getLicenseExpireDate() throws LicenseXmlException, IOException {
        if (!hasLicense()) {
            throw new FileNotFoundException();
        }
        License license = new LicenseStore(mProp).getLicense(new String(mContentId), mDigestHeader,
                mAuthToken.getUserId());
        if (license == null) {
            throw new FileNotFoundException("error file not exist(ExpireDate)");
        }
        Date date = license.getRightEndTime();
        FmgLog.d("FMDRM::" + this.toString(), "End time after parsing -" + ((date != null) ? date.toString() : "null"));
        return date;
    }

    /**
     * <p>
     * Get start Date on the License.
     * </p>
     *
     * @return The value of starttime specified as Date.
     * @throws LicenseXmlException
     *             XML data of License is invalid
     * @throws IOException
     *             I/O error
     */
    public Date getLicenseStartDate() throws LicenseXmlException, IOException {
        if (!hasLicense()) {
            throw new FileNotFoundException();
        }
        License license = new LicenseStore(mProp).getLicense(new String(mContentId), mDigestHeader,
                mAuthToken.getUserId());
        if (license == null) {
            throw new FileNotFoundException("error file not exist(Start Date)");
        }
        Date date = license.getRightStartTime();
        FmgLog.d("FMDRM::" + this.toString(),
                "Start time after parsing -" + ((date != null) ? date.toString() : "null"));
        return date;
    }

    /**
     * Check the License exists. If not, licenses waiting for migration are
     * migrated first and the check is repeated.
     *
     * @return True or False
     */
    public boolean hasLicense() {
        boolean ret = mLicStore.hasLicense(new String(mContentId), mDigestHeader, mAuthToken.getUserId());
        if (!ret) {
            if (checkHasMigrationLicense()) {
                try {
                    migrateAllLicense();
                } catch (IOException e) {
                    FmgLog.d("FMDRM::" + this.toString(), "no migration license.(hasLicense)");
                } finally {
                    ret = mLicStore.hasLicense(new String(mContentId), mDigestHeader, mAuthToken.getUserId());
                }
            } else {
                return ret;
            }
        }
        return ret;
    }

    /**
     * Search License files with contentId.
     *
     * @return Array of license files
     */
    public File[] searchLicenseByContentId() {
        return mLicStore.searchByContentId(mContentId);
    }

    /**
     * Search License files with userId.
     *
     * @return Array of license files
     */
    public File[] searchLicenseByUserId() {
        return mLicStore.searchByUserId(mAuthToken.getUserId());
    }

    /**
     * <p>
     * Specify client type string to send server with HTTP query for retrieving
     * license.
     * </p>
     *
     * @param type
     *            Client type string
     * @throws InvalidLicenseException
     *             <i>LicenseHttp</i> is not initialized yet.
     */
    public void setClientType(String type) throws InvalidLicenseException {
        if (mLicHttp == null) {
            throw new InvalidLicenseException("license http manager is null");
        }
        mLicHttp.setClientType(type);
    }

    /**
     * <p>
     * Set a license by server response.
     * </p>
     *
     * <pre>
     *try {
     *    HttpData httpData = lm.getHttpLicenseRequest();
     *    String response = sendHttpRequest(httpData.getURL(), httpData.getQuery());
     *    lm.setHttpLicenseResponse(response);
     *} catch (Exception e) {
     *    e.printStackTrace();
     *}
     * </pre>
     *
     * @param response
     *            The server's response string
     * @throws HttpResponseFailException
     *             Http response fail
     * @throws InvalidLicenseException
     *             Invalid or corrupt License
     * @throws IOException
     *             I/O error
     */
    public void setHttpLicenseResponse(String response) throws HttpResponseFailException, InvalidLicenseException,
            IOException {

        if (response == null) {
            throw new HttpResponseFailException();
        }
        if (response.startsWith("null")) {
            throw new HttpResponseFailException();
        }
        if (response.startsWith("resultCode")) {
            String errorCode = response.substring(response.indexOf("=") + 1);
            throw new HttpResponseFailException("server error returned", errorCode);
        }

        try {
            License lic = new License(response.getBytes());
            if (!lic.getResult()) {
                String errorCode = lic.getCode();
                String errorMsg = lic.getMessage();
                throw new InvalidLicenseException(errorMsg, errorCode);
            }
            mLicStore.setLicense(response.getBytes(), new String(mContentId), mDigestHeader, mAuthToken.getUserId());
        } catch (LicenseXmlException e) {
            e.printStackTrace();
            throw new HttpResponseFailException("server returned invalid license.");
        }
    }

}
