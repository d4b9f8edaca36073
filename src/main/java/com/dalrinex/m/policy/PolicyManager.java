package com.dalrinex.m.policy;

import com.dalrinex.m.Native;
import com.dalrinex.m.authenticate.AuthenticatedToken;
import com.dalrinex.m.device.Device;
import com.dalrinex.m.http.HttpData;
import com.dalrinex.m.http.HttpRequestFailException;
import com.dalrinex.m.http.HttpResponseFailException;
import com.dalrinex.m.http.NullQueryValueException;
import com.dalrinex.m.keystore.KeyStoreManager;
import com.dalrinex.m.properties.NoDomainMapException;
import com.dalrinex.m.properties.PropertyManager;
import com.dalrinex.m.util.Base64;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

/**
 * policy를 수신하여 재구축하고 처리하는 역할을 담당한다.<br>
 * 1) policy 유무 확인<br>
 * 2) policy file 확보<br>
 * 3) 로컬에 policy 객체화<br>
 * 4) policy 로컬 저장
 * 
 */
public class PolicyManager {

    /**
     * request/response/police process 담당객체
     */
    private PolicyHttp mPolHttp = null;
    /**
     * Built in the constructor and never replaced, so every method can use it without a null
     * check.
     */
    private PolicyStore mPolStore = null;
    /**
     * Stays null until loadPolicy runs.
     */
    private Policy mPol = null;

    private PropertyManager mProp = null;
    private AuthenticatedToken mAuthToken = null;
    private Device mDevice = null;
    private String mUrl = null;

    /**
     * Set only after a verification that did not report error code 1 or 401. While it stays false,
     * every call verifies again.
     */
    private boolean mIsVerify = false;


    /**
     * 
     * @param propManager
     * @param authToken
     * @param device
     * @throws NoDomainMapException
     * @throws MalformedURLException
     */
    public PolicyManager(PropertyManager propManager, AuthenticatedToken authToken, Device device)
            throws NoDomainMapException, MalformedURLException {
        
        mProp = propManager;
        mAuthToken = authToken;
        mDevice = device;

        // The URL is checked before the store and HTTP helper are built, so a missing domain map
        // leaves no half-built manager.
        mUrl = mProp.getPolicyUrl(null);
        
        if (mUrl == null || mUrl.length() == 0)
            throw new NoDomainMapException("Can not get domain map to set policy server URL.");

        mPolStore = new PolicyStore(mProp, mAuthToken.getUserId());
        mPolHttp = new PolicyHttp(mUrl, mProp);
    }

    /**
     * original policy를 로딩한다.
     * @throws PolicyXmlException
     * @throws IOException
     */
    private void loadPolicy() throws PolicyXmlException, IOException {
        // The store returns null when no policy file exists; that case is turned into
        // FileNotFoundException so callers can tell a missing file from a parse failure.
        mPol = mPolStore.getPolicy();
        if (mPol == null)
            throw new FileNotFoundException();
    }

    /**
     * policy를 처리한다.<br>
     * revision이 0이면 security policy 적용 안함.
     * 
     * @param revision
     * @throws HttpRequestFailException
     * @throws HttpResponseFailException
     * @throws NullQueryValueException
     * @throws PolicyXmlException
     * @throws IOException
     */
    public void doProcess(long revision) throws HttpRequestFailException,
            HttpResponseFailException, NullQueryValueException, PolicyXmlException, IOException {
        
        // Revision 0 means no security policy: nothing is loaded, fetched or deleted.
        if (revision == 0) // NO Security Policy
            return;

        if (mPolStore == null)
            return;

        try {
            // The local copy is reused only if its revision is at least the requested one and its
            // watermark image file exists. Otherwise a fresh policy is requested, even when the
            // local revision is newer.
            if (mPolStore.hasPolicy()) { // 로컬에 정책이 존재하면,
                loadPolicy(); // 로컬의 정책으로 policy 객체화,
                if (mPol.getRivision() >= revision // 로컬의 정책 리비전 버젼이 크거나 같고,
                        && mPolStore.existWatermarkImageFile(mPol)) // 그리고 워터마크 이미지 파일이 있으면, 
                    return;
            }

            // 정책을 새로 받아서, 정책 처리
            byte[] result = mPolHttp.requestForBytes(mAuthToken, mDevice);
            // new String(byte[]) decodes with the platform default charset.
            setHttpPolicyResponse(new String(result));

        } catch (PolicyXmlException pxe) {
            // The bad file is removed so the next call fetches a new policy instead of failing on
            // the same file again.
            mPolStore.deletePolicy(); // wrong policy; 기존에 저장된 정책 삭제.
            throw pxe;
        }
    }

    /**
     * policy를 처리한다.<br>
     * @param revision
     * @param forceUpdate : 
     * - true : revision이 로컬 policy보다 새로우면 policy를 다시 수신한다.<br>
     * - false : request하지 않고, 로컬의 policy파일로 policy 객체를 instanciate 한다.
     * @see com.dalrinex.m.policy.PolicyManager#getWatermarkImagePath()
     * @throws HttpRequestFailException
     * @throws HttpResponseFailException
     * @throws NullQueryValueException
     * @throws PolicyXmlException
     * @throws IOException
     */
    public void doProcess(long revision, boolean forceUpdate) throws HttpRequestFailException,
            HttpResponseFailException, NullQueryValueException, PolicyXmlException, IOException {
        
        if (mPolStore == null)
            return;
        
        try {
        	// With forceUpdate false, no request is ever sent, even for revision 0. A missing
        	// local file just leaves the state as it was.
        	if (!forceUpdate) {	// policy를 로딩만 한다
                if (mPolStore.hasPolicy()) { // 로컬에 정책이 존재하면,
        			loadPolicy(); // 로컬의 정책으로 policy 객체를 만들고
        			if (mPol.getVersion() < 1.2 )	// 정책 version 1.0, 1.1 경우에만 
						mPolStore.existWatermarkImageFile(mPol); // 로컬에 이미지 파일이 있는지 여부만 체크한다
        		}
        		return;
        	}
        	
        	// Policy Recall Mode
        	if (revision == 0) // NO Security Policy
                return;
        	
            // Unlike the one-argument overload, a local policy with a high enough revision is kept
            // here even when its watermark image file is absent.
            if (mPolStore.hasPolicy()) { // 로컬에 정책이 존재하면,
            	loadPolicy(); // 로컬의 정책으로 policy 객체화,
            	if (mPolStore != null 
                        && mPol.getRivision() >= revision ) { // 로컬의 정책 리비젼 버젼이 크거나 같고,
                    if (mPol.getVersion() < 1.2 )	// 정책 version 1.0, 1.1 경우에만 
						mPolStore.existWatermarkImageFile(mPol); // 로컬에 이미지 파일이 있는지 여부만 체크한다
                    return;
                }
            }

            // 정책을 새로 받아서, 정책 처리
            byte[] result = mPolHttp.requestForBytes(mAuthToken, mDevice);
            setHttpPolicyResponse(new String(result));

        } catch (PolicyXmlException pxe) {
            mPolStore.deletePolicy(); // wrong policy; 기존에 저장된 정책 삭제.
            throw pxe;
        }
    }

    /**
     * 검증된 policy의 EXTFILES 값을 return한다.<br>
     * @return external files
     * @throws PolicySignatureException
     * @throws PolicyXmlException
     * @throws IOException
     */
    public String getExtFiles() throws PolicySignatureException, PolicyXmlException, IOException {
        
        // The signature is verified before any value is read, so a policy that fails verification
        // never yields its EXTFILES.
        loadPolicyWithVerifying();
        return mPol.getExtFiles();
    }

    /**
     * policy를 수신하기 위해서 HTTP Request를 하기 위한 query string을 return한다.<br>
     * (request를 하는것은 PolicyManager가 하는 역할이 아님)
     * @return String : http request
     * @throws NullQueryValueException
     */
    public HttpData getHttpPolicyRequest() throws NullQueryValueException {
        
        // Only builds the query. Sending it and passing the reply to setHttpPolicyResponse is left
        // to the caller.
        String query = mPolHttp.getPolicyRequestQuery(mAuthToken, mDevice);
        return new HttpData(mUrl, query);
    }

    public Policy getPolicy() {
        return mPol;
    }

    /**
     * getPolicyTimeout function.<br>
     * Get policy login timeout.
     * @return long time
     * @throws PolicySignatureException
     * @throws PolicyXmlException
     * @throws IOException
     */
    public long getPolicyTimeout() throws PolicySignatureException, PolicyXmlException, IOException {
        
        // Verification comes first, as in getExtFiles.
        loadPolicyWithVerifying();
        return mPol.getLoginTimeout();
    }
    
    /**
     * policy 존재 유무와 policy의 워터마크 이미지 파일이 존재하는지 여부를 확인한다.
     * @return String 워터마크 이미지파일의 경로
     * @throws NoWatermarkFileException : file이 없을 경우 Exception 발생한다.				
     * @throws PolicySignatureException
     * @throws PolicyXmlException
     * @throws IOException
     * 					<br> policy version 1.2 이상이거나 image watermark가 없으면 null을 return한다. 			
     */
    public String getWatermarkImagePath() throws NoWatermarkFileException, PolicySignatureException,
            PolicyXmlException, IOException {

        String filePath = null;
        loadPolicyWithVerifying();
        
        // Version 1.2 and later carry the image bytes in IMAGEDATA, so there is no separate image
        // file to point to.
        if (mPol.getVersion() >= 1.2)	// IMAGEDATA에 image byte 할당
        	return null;

        // 정책 version 1.0, 1.1
        filePath = mPolStore.getWatermarkImageFilePath(mPol);
        if (filePath == null) // image watermark가 없음
            return null;
        
        File imageFile = new File(filePath);

        // Throws instead of returning null, so callers can tell a missing image file apart from a
        // policy without an image watermark.
        if (!imageFile.exists()) // 최신의 기존 정책이 있으면 재활용해서 이미지는 그대로 있을 수 있으니까 체크해야한다.
            throw new NoWatermarkFileException();
        
        return filePath;
    }

    /**
     * 로컬에 policy file이 존재하는지 여부를 판단하여 알려준다.
     * @return boolean
     */
    public boolean hasPolicy() {
        return mPolStore.hasPolicy();
    }

    /**
     * 로컬 policy를 로딩하고 policy 서명을 검증한다.<br> 
     * 검증은 한 번만 수행한다.
     * @throws PolicySignatureException
     * @throws PolicyXmlException
     * @throws IOException
     */
    public void loadPolicyWithVerifying() throws PolicySignatureException, PolicyXmlException, IOException {
        
        if (mIsVerify == false) {
            // The key store is built before loadPolicy. A missing policy file still ends in
            // FileNotFoundException and leaves mIsVerify false.
            KeyStoreManager v_Key = new KeyStoreManager(mProp);
            loadPolicy();

            byte[] encodedData = Base64.decode(mPol.getSignatureId());
            Native.verifyPolicy(mPol.getTbsPolicyDigest(),
                    mPol.getSignatureId(),
                    mPol.getSignatureVal(),
                    v_Key.loadLicenseCertificate(encodedData), 
                    mDevice.getDeviceSecret().getBytes());

            // The error code is read only after verifyPolicy, so this order must stay. Code 1
            // deletes the stored file; code 401 keeps it and only throws.
            if (Native.getErrorCode() == 1) { // invalid argument
                mPolStore.deletePolicy(); // corrupted policy; policy폐기
                throw new IOException("Invalid Argument.");
            } else if (Native.getErrorCode() == 401) { // invalid policy signature
                throw new PolicySignatureException();
            }

            // Any other error code also sets the flag, so later calls skip verification.
            mIsVerify = true;
        }
    }

    /**
     * policy서버에서 (response)XML(=policy)를 받으면 처리(파일 저장)를 한다.<br>
     * @param xml
     * @throws HttpResponseFailException
     * @throws PolicyXmlException
     * @throws IOException
     */
    public void setHttpPolicyResponse(String xml) throws HttpResponseFailException,
            PolicyXmlException, IOException {
        
        // The checks run in order: null, then a reply starting with "null", then a server error
        // reply.
        if (xml == null) {
            throw new HttpResponseFailException();
        } else if (xml.startsWith("null")) {
            throw new HttpResponseFailException();
        } else if (xml.startsWith("resultCode")) { // wrong request
            // The message is everything after the first '='. For "resultCode=E1" it is "E1".
            // Without an '=', indexOf gives -1, so the whole reply is used.
            String errMsg = xml.substring(xml.indexOf("=") + 1);
            throw new HttpResponseFailException("server error returned", errMsg);
        }
        
        if (mPolStore != null) {

            // The policy is written to disk first and then read back, so mPol always matches the
            // stored file.
            mPolStore.setPolicy(xml.getBytes());
            mIsVerify = false;
            loadPolicy();
            
            // Only exactly version 1.0 writes the image file here. For 1.1 the image file is only
            // checked, never written by this method.
            if (mPol.getVersion() == 1.0)
            	mPolStore.setWatermarkImageFile(mPol);
        }
    }
}
