/*
 * Sends requests to the store server with Apache HttpClient and turns each response into a status
 * code, an XML parse result or an open download stream. A caller first picks a URL through one of
 * the set...Url methods, which record the xml type and hand their arguments to the
 * EookHttpRequestUrl owned by the instance. The caller then runs one request method, which calls
 * requestHttp (GET) or requestMultipartHttp (multipart POST) and then checks the headers or the
 * body. The outcome goes into the static returnCode and returnMsg, which are shared by every
 * instance, so each request replaces the result of the one before it from any instance. A
 * successful download passes the response stream to a StoreFileDownloadMgr instead of parsing it,
 * and every public request method releases the client in its finally block.
 */
package com.fenvovik.ebook.common.b2c.store.parser.app;

import android.os.SystemClock;

import com.fenvovik.ebook.common.b2c.EBookCaseApplication;
import com.fenvovik.ebook.common.b2c.R;
import com.fenvovik.ebook.common.b2c.common.CheckDoubleClick;
import com.fenvovik.ebook.common.b2c.common.DebugSet;
import com.fenvovik.ebook.common.b2c.common.EBookClientNetworkChk;
import com.fenvovik.ebook.common.b2c.common.EBookOsInfo;
import com.fenvovik.ebook.common.b2c.common.StringUtil;
import com.fenvovik.ebook.common.b2c.store.StoreFileDownloadMgr;
import com.fenvovik.ebook.common.b2c.store.parser.dto.XmlStoreParserDataSub;
import com.fenvovik.ebook.common.b2c.store.parser.engine.IXmlParser;
import com.fenvovik.ebook.common.b2c.store.parser.engine.XmlParser;

import java.io.BufferedInputStream;
import java.io.File;
import java.net.SocketTimeoutException;
import java.net.URLDecoder;
import java.net.UnknownHostException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class EbookHttpRequest {

    /**
     * Result of the last request as a string: "00" followed by the HTTP status (200 becomes
     * "00200"), a header or XML error code, "00443"/"00444" for the two mapped exceptions, "" for
     * any other exception, or "17" when offline.
     */
    private static String returnCode          = "00000";
    /**
     * Message that goes with returnCode, taken from an errMsg header or the XML body; each request
     * clears it when it starts.
     */
    private static String returnMsg           = "";

    /**
     * Default connection and socket timeouts in milliseconds; they are public and mutable, and
     * they apply only while changeTimeout is 0.
     */
    public static int CONNECTIONTIMEOUT     = 30000;
    public static int SOTIMEOUT             = 30000;

    /**
     * Per-instance override in milliseconds; a nonzero value replaces both timeouts at once, and 0
     * means use the static defaults.
     */
    private int changeTimeout               = 0;

    /**
     * Client, request and response objects from the last request; the check methods and the
     * download code read header and entity after requestHttp returns.
     */
    private HttpClient httpClient           = null;
    private HttpGet httpGet                 = null;
    private HttpPost httpPost               = null;
    private HttpResponse httpResponse       = null;
    private HttpEntity entity               = null;
    private Header[] header                 = null;
    private EookHttpRequestUrl httpRequestUrl = null;
    /**
     * Set only when a request method parses a response body, and stays null until then.
     */
    private IXmlParser xmlParser            = null;

    /**
     * A new manager is created at the start of each download call; getStoreFileDownloadMgr returns
     * it afterwards, whether the download succeeded or not.
     */
    private StoreFileDownloadMgr fileDownloadMgr = null;
    
    /**
     * Recorded by every set...Url method; within this class it is only read by getXmlType.
     */
    private int xmlType;

    public EbookHttpRequest() {
    	httpRequestUrl = new EookHttpRequestUrl();
    }

    public int getChangeTimeout() {
        return changeTimeout;
    }

    public void setChangeTimeout(int changeTimeout) {
        this.changeTimeout = changeTimeout;
    }

    /**
     * Shutting down the connection manager closes its connections, which would also close any
     * response stream still being read; the download paths set httpClient to null first so that
     * this does nothing for them.
     */
    private void releaseClient() {
        if (httpClient != null) {
            httpClient.getConnectionManager().shutdown();
            httpClient = null;
        }
    }

    /**
     * Performs a blocking GET on the URL currently built in httpRequestUrl and leaves returnCode,
     * header and entity for the caller to inspect; connection failures and timeouts are thrown to
     * the public request methods.
     */
    private void requestHttp() throws UnknownHostException, SocketTimeoutException, Exception {

    	// Cleared first so a message from an earlier request cannot be reported with this one.
    	returnMsg = "";

    	// When offline, no request is sent: after a 1.5 second pause the click flag is reset and
    	// returnCode becomes "17" (no "00" prefix); header and entity are not reset here.
    	if(EBookClientNetworkChk.chkClientNetwork() == false) {

    		SystemClock.sleep(1500);

    		CheckDoubleClick.CLICK_STATUS = 0;
    		returnCode = String.valueOf(17);

    	} else {

	    	DebugSet.Debug("", "****************************************");
	    	DebugSet.Debug("", "requestHttp() - httpUrl ");
	    	DebugSet.Debug("", ">>>>> : " + httpRequestUrl.getmHttpString());
	    	DebugSet.Debug("", "****************************************");
	
	    	// For example, changeTimeout 5000 gives 5000 ms for both connect and read, while
	    	// changeTimeout 0 gives 30000 ms each.
	    	HttpParams hp = new BasicHttpParams();
		
			if(this.changeTimeout !=0) {
				HttpConnectionParams.setConnectionTimeout(hp, this.changeTimeout);
			} else {
				HttpConnectionParams.setConnectionTimeout(hp, CONNECTIONTIMEOUT);
			}
			
			if(this.changeTimeout !=0) {
				HttpConnectionParams.setSoTimeout(hp, this.changeTimeout);		    
			} else {
				HttpConnectionParams.setSoTimeout(hp, SOTIMEOUT);
			}
			
			// A new client is built for every request with these params; the caller's finally
			// block shuts it down through releaseClient.
			httpClient = (HttpClient) new DefaultHttpClient(hp);
			httpGet = new HttpGet(httpRequestUrl.getmHttpString());
	
			// Device-identification headers with values from EBookOsInfo; the app version comes
			// from the string resource here, whereas the multipart request uses
			// EBookOsInfo.getDeviceAppVersion.
			httpGet.setHeader("Device-Model", EBookOsInfo.getDeviceModel());
			httpGet.setHeader("Device-Version", EBookOsInfo.getDeviceVersion());
			httpGet.setHeader("Device-Brand", EBookOsInfo.getBrand());
			httpGet.setHeader("Device-OS", EBookOsInfo.getDeviceOs());
			httpGet.setHeader("Device-OS-Version", EBookOsInfo.getDeviceOsVersion());
			httpGet.setHeader("Device-App", "C_Android_FENVOVIK_eBook");
			httpGet.setHeader("Device-App-Package", EBookOsInfo.getDeviceAppPackage());
			httpGet.setHeader("Device-App-Version", EBookCaseApplication.Instance().getResources().getString(R.string.app_version));
			httpGet.setHeader("Device-App-Version-Code", EBookOsInfo.getDeviceAppVersionCode());
			httpGet.setHeader("Device-MNC", EBookOsInfo.getDeviceMNC());
			httpGet.setHeader("Device-ID", EBookOsInfo.getDeviceID());
			httpGet.setHeader("Device-VID", EBookOsInfo.getVID());
			httpGet.setHeader("Device-PID", EBookOsInfo.getPID());
			httpGet.setHeader("User-Agent", EBookOsInfo.getUserAgent());
	
			// Debug output only; it repeats the EBookOsInfo lookups and has no effect on the
			// request.
			DebugSet.Debug("", "****************************************");
			DebugSet.Debug("", "header ");
			DebugSet.Debug("", "Device-Model : " + EBookOsInfo.getDeviceModel());
			DebugSet.Debug("", "Device-Version : " + EBookOsInfo.getDeviceVersion());
			DebugSet.Debug("", "Device-Brand : " + EBookOsInfo.getBrand());
			DebugSet.Debug("", "Device-OS : " + EBookOsInfo.getDeviceOs());
			DebugSet.Debug("", "Device-OS-Version : " + EBookOsInfo.getDeviceOsVersion());
			DebugSet.Debug("", "Device-App : C_Android_FENVOVIK_eBook");
			DebugSet.Debug("", "Device-App-Version : " + EBookCaseApplication.Instance().getResources().getString(R.string.app_version));
			DebugSet.Debug("", "Device-App-Version-Code : " + EBookOsInfo.getDeviceAppVersionCode());
			DebugSet.Debug("", "Devic-MNC : " + EBookOsInfo.getDeviceMNC());
			DebugSet.Debug("", "Device-ID : " + EBookOsInfo.getDeviceID());
			DebugSet.Debug("", "Device-VID : " + EBookOsInfo.getVID());
			DebugSet.Debug("", "Device-PID : " + EBookOsInfo.getPID());
			DebugSet.Debug("", "User-Agent : " + EBookOsInfo.getUserAgent());
			DebugSet.Debug("", "****************************************");
	
	
			DebugSet.Debug("", "****************************************");
			DebugSet.Debug("", "DRMCommon.getDeviceID() ");
			DebugSet.Debug("", ">>>>> : " + EBookOsInfo.getDeviceID());
			DebugSet.Debug("", "****************************************");
	
			// Blocks until the response headers arrive or a timeout expires; the body is not read
			// here and stays available through entity.
			httpResponse = httpClient.execute(httpGet);
	
			final StatusLine statusline = httpResponse.getStatusLine();
			// For example, status 200 becomes "00200" and 404 becomes "00404"; the download
			// methods compare against this prefixed form.
			returnCode = String.format("00%d", statusline.getStatusCode());
			header = httpResponse.getAllHeaders();
			entity = httpResponse.getEntity();
    	}
	}

    /**
     * Same flow as requestHttp, but it POSTs commentFile as a multipart part named "file" and
     * sends a shorter header set, without Device-ID, Device-VID or Device-PID.
     */
    private void requestMultipartHttp(File commentFile) throws UnknownHostException, SocketTimeoutException, Exception {

    	returnMsg = "";

    	if(EBookClientNetworkChk.chkClientNetwork() == false) {

    		SystemClock.sleep(1500);

    		CheckDoubleClick.CLICK_STATUS = 0;
    		returnCode = String.valueOf(17);

    	} else {

	    	DebugSet.Debug("", "****************************************");
	    	DebugSet.Debug("", "requestHttp() - httpUrl ");
	    	DebugSet.Debug("", ">>>>> : " + httpRequestUrl.getmHttpString());
	    	DebugSet.Debug("", "****************************************");
	
	    	HttpParams hp = new BasicHttpParams();
		
			if(this.changeTimeout !=0) {
				HttpConnectionParams.setConnectionTimeout(hp, this.changeTimeout);
			} else {
				HttpConnectionParams.setConnectionTimeout(hp, CONNECTIONTIMEOUT);
			}
			
			if(this.changeTimeout !=0) {
				HttpConnectionParams.setSoTimeout(hp, this.changeTimeout);		    
			} else {
				HttpConnectionParams.setSoTimeout(hp, SOTIMEOUT);
			}
			
			// A new client is built for every request; the calling method releases it in its
			// finally block.
			httpClient = (HttpClient) new DefaultHttpClient(hp);
			httpPost = new HttpPost(httpRequestUrl.getmHttpString());
	
			httpPost.setHeader("Device-Model", EBookOsInfo.getDeviceModel());
			httpPost.setHeader("Device-Version", EBookOsInfo.getDeviceVersion());
			httpPost.setHeader("Device-Brand", EBookOsInfo.getBrand());
			httpPost.setHeader("Device-OS", EBookOsInfo.getDeviceOs());
			httpPost.setHeader("Device-OS-Version", EBookOsInfo.getDeviceOsVersion());
			httpPost.setHeader("Device-App", "C_Android_FENVOVIK_eBook");
			httpPost.setHeader("Device-App-Package", EBookOsInfo.getDeviceAppPackage());
			httpPost.setHeader("Device-App-Version", EBookOsInfo.getDeviceAppVersion());
			httpPost.setHeader("Device-App-Version-Code", EBookOsInfo.getDeviceAppVersionCode());
			httpPost.setHeader("Device-MNC", EBookOsInfo.getDeviceMNC());
			httpPost.setHeader("User-Agent", EBookOsInfo.getUserAgent());
	
			DebugSet.Debug("", "****************************************");
			DebugSet.Debug("", "header ");
			DebugSet.Debug("", "Device-Model : " + EBookOsInfo.getDeviceModel());
			DebugSet.Debug("", "Device-Version : " + EBookOsInfo.getDeviceVersion());
			DebugSet.Debug("", "Device-Brand : " + EBookOsInfo.getBrand());
			DebugSet.Debug("", "Device-OS : " + EBookOsInfo.getDeviceOs());
			DebugSet.Debug("", "Device-OS-Version : " + EBookOsInfo.getDeviceOsVersion());
			DebugSet.Debug("", "Device-App : C_Android_FENVOVIK_eBook");
			DebugSet.Debug("", "Device-App-Version : " + EBookOsInfo.getDeviceAppVersion());
			DebugSet.Debug("", "Device-App-Version-Code : " + EBookOsInfo.getDeviceAppVersionCode());
			DebugSet.Debug("", "Devic-MNC : " + EBookOsInfo.getDeviceMNC());
			DebugSet.Debug("", "User-Agent : " + EBookOsInfo.getUserAgent());
			DebugSet.Debug("", "****************************************");
	
			// FileBody reads the file only when execute writes the body, so a file that is missing
			// or unreadable fails inside execute and lands in the caller's generic catch.
			FileBody filebody = new FileBody(commentFile);
			// BROWSER_COMPATIBLE mode writes the part headers in the simpler form that browsers
			// send.
			MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
			reqEntity.addPart("file", filebody);
			httpPost.setEntity(reqEntity );
	
			httpResponse = httpClient.execute(httpPost);
	
			// Prefixed in the same way as the GET path, so 200 becomes "00200".
			final StatusLine statusline = httpResponse.getStatusLine();
			returnCode = String.format("00%d", statusline.getStatusCode());
			header = httpResponse.getAllHeaders();
			entity = httpResponse.getEntity();
			
    	}
	}

    /**
     * Lets the server report an error through errCode/errMsg headers even when the HTTP status is
     * 200; a nonzero errCode replaces returnCode and returnMsg.
     */
    private void chkeCommentDownloadHeader() {
        int errCode = 0;
        String errMsg = "";
        try {
            // If header is null, or errCode is not an integer, the exception is caught below and
            // returnCode keeps the HTTP-derived value.
            for (int i = 0; i < header.length; i++) {
                if (header[i].getName().equals("errCode")) {
                    errCode = Integer.valueOf(header[i].getValue());
                }
                if (header[i].getName().equals("errMsg")) {
                    errMsg = header[i].getValue().toString();
                }
            }

            if (errCode != 0) {
                // For example, errCode 401 gives "00401", but errCode 5 gives "005", because %s
                // does not pad to three digits.
                returnCode = String.format("00%s", errCode);
                returnMsg = errMsg;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requires a nonzero Content-Length and a non-empty Content-ImageURL; if either is missing,
     * returnCode is forced to "00400" whatever the HTTP status was.
     */
    private void chkeFileDownloadHeader() {
        int totalCnt = 0;
        String imageUrl = "";
        try {
            // Header names are compared with equals, so the match is case-sensitive; a
            // Content-Length too large for an int throws NumberFormatException, which is caught
            // and leaves returnCode unchanged.
            for (int i = 0; i < header.length; i++) {
                if (header[i].getName().equals("Content-Length")) {
                	totalCnt = Integer.valueOf(header[i].getValue());
				} else if (header[i].getName().equals("Content-ImageURL")) {
					// The header value is URL-encoded and is decoded as UTF-8 before the emptiness
					// check.
					imageUrl = URLDecoder.decode(header[i].getValue(), "UTF-8");
				}
            }

        	// This also overrides error statuses: a 404 response without Content-Length ends up as
        	// "00400", and a 200 response with Content-Length 1024 but no image URL does too.
        	if (totalCnt == 0) {
        		returnCode = String.format("00%s", "400");
        	} else if ("".equals(imageUrl)) {
        		returnCode = String.format("00%s", "400");
        	}

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the GET, validates the download headers, and on success passes the image URL, the
     * length and the open body stream to a new StoreFileDownloadMgr; otherwise it parses the body
     * as XML to pick up the server's error code.
     */
    public void requestFileDownload() {
        try {
            fileDownloadMgr = new StoreFileDownloadMgr();

            this.requestHttp();
            this.chkeFileDownloadHeader();

            // Only the exact "00200" passes; chkeFileDownloadHeader may already have changed a 200
            // into "00400".
            if (returnCode.equals("00200")) {
                int totalCnt = 0;
                String imageUrl = "";
                // Headers are scanned again to fill the manager, because chkeFileDownloadHeader
                // only validates and keeps nothing.
                for (int i = 0; i < header.length; i++) {
                    if (header[i].getName().equals("Content-Length")) {
                        totalCnt = Integer.valueOf(header[i].getValue());

                        DebugSet.Debug("", "****************************************");
                        DebugSet.Debug("", "totalCnt : " + totalCnt);
                        DebugSet.Debug("", "****************************************");

                        fileDownloadMgr.setMaxCnt(totalCnt);
                    } else if (header[i].getName().equals("Content-ImageURL")) {
                    	imageUrl = URLDecoder.decode(header[i].getValue(), "UTF-8");
                        fileDownloadMgr.setImgUrl(imageUrl);
                    }
                }

                // The stream stays open after this method returns, and the caller reads the file
                // through the manager.
                BufferedInputStream input = new BufferedInputStream(entity.getContent());
                fileDownloadMgr.setDownloadInputStream(input);
                // Dropping the reference keeps releaseClient in finally from shutting down the
                // connection that the stream still reads from.
                httpClient = null;
            } else {
                if (entity != null) {
                    // On failure the body is expected to be XML; if the parser supplies a
                    // non-empty code other than "00200", that code and message replace the
                    // HTTP-derived ones.
                    xmlParser = new XmlParser(entity.getContent());
                    xmlParser.loadXml();
                    if (xmlParser.getXmlStoreParserData() != null) {
                        // For example, a body code "00503" with a message replaces returnCode
                        // "00200"-or-"00400" and sets returnMsg, while a body code "00200" leaves
                        // both untouched.
                        if (StringUtil.getStringCheck(xmlParser.getXmlStoreParserData().strCode)
                                && xmlParser.getXmlStoreParserData().strCode.equals("00200") == false) {

                        	returnMsg = xmlParser.getXmlStoreParserData().strMessage;
                            returnCode = xmlParser.getXmlStoreParserData().strCode;
                        }
                    }
                }
            }
        } catch (final UnknownHostException e) {
            // Resets CheckDoubleClick.CLICK_STATUS to 0, as the offline branch of requestHttp
            // does, before mapping the exception to a code.
            CheckDoubleClick.CLICK_STATUS = 0;
            returnCode = "00443"; // 서버와 연결이 끊어졌습니다.
        } catch (final SocketTimeoutException e) {
            CheckDoubleClick.CLICK_STATUS = 0;
            returnCode = "00444"; // 응답이 지연되었습니다.
        } catch (final Exception e) {
            CheckDoubleClick.CLICK_STATUS = 0;

            e.getLocalizedMessage();
            DebugSet.Error("T1", e.getLocalizedMessage());
            // An empty returnCode marks every failure other than an unknown host or a timeout; the
            // message only goes to the error log.
            returnCode = "";
        } finally {
            // Runs on every path; after a successful download httpClient is already null, so the
            // stream is left open.
            releaseClient();
        }
    }

    /**
     * Same flow as requestFileDownload, but it validates through the errCode/errMsg headers
     * instead of Content-Length/Content-ImageURL and passes only the length and the stream to the
     * manager.
     */
    public void requestCommentDownload() {
    	try {
			fileDownloadMgr = new StoreFileDownloadMgr();

			this.requestHttp();
			this.chkeCommentDownloadHeader();

			if (returnCode.equals("00200")) {
				int totalCnt = 0;
				// A missing Content-Length header leaves the manager's maximum count unset instead
				// of failing the request.
				for (int i = 0; i < header.length; i++) {
					if (header[i].getName().equals("Content-Length")) {
						totalCnt = Integer.valueOf(header[i].getValue());
						
						DebugSet.Debug("", "****************************************");
						DebugSet.Debug("", "totalCnt : " + totalCnt);
						DebugSet.Debug("", "****************************************");

						fileDownloadMgr.setMaxCnt(totalCnt);
					}
				}

				BufferedInputStream input = new BufferedInputStream(entity.getContent());
				fileDownloadMgr.setDownloadInputStream(input);
				// As in requestFileDownload, nulling the client keeps the finally block from
				// closing the stream the caller will read.
				httpClient = null;
				
			} else {
				if (entity != null) {
					xmlParser = new XmlParser(entity.getContent());
				    xmlParser.loadXml();
				    if (xmlParser.getXmlStoreParserData() != null) {
				        
				        if (StringUtil.getStringCheck(xmlParser.getXmlStoreParserData().strCode) &&
				        	xmlParser.getXmlStoreParserData().strCode.equals("00200") == false) {

				            returnMsg = xmlParser.getXmlStoreParserData().strMessage;
				            returnCode = xmlParser.getXmlStoreParserData().strCode;
				        }
				    }
				}
			}
	    }
	    catch (final UnknownHostException e) {
	        CheckDoubleClick.CLICK_STATUS = 0;
	        returnCode = "00443"; // 서버와 연결이 끊어졌습니다.
	    }
		catch (final SocketTimeoutException e) {
	        CheckDoubleClick.CLICK_STATUS = 0;
	        returnCode = "00444";  // 응답이 지연되었습니다.
	    }
	    catch (final Exception e) {
	    	// getLocalizedMessage can return null, so a fixed text is logged instead in that case.
	    	e.printStackTrace();
	        CheckDoubleClick.CLICK_STATUS = 0;
	        String msg = e.getLocalizedMessage();
	        if (msg == null)
                msg = "Unkown Network Error";
	        DebugSet.Error("T1", msg);
	        returnCode = "";
	    }
	    finally {
	        releaseClient();
	    }
	}

    
    /**
     * Static accessors: the code and message belong to the class, not to an instance, and reflect
     * the most recent request from any instance.
     */
    public static String getHttpReturnCode() {
        return returnCode;
    }

    public static String getReturnMsg() {
        return returnMsg;
    }

    public static void setHttpReturnCode(String returncode) {
        EbookHttpRequest.returnCode = returncode;
    }

    /**
     * Sets returnMsg; the argument is the message text, whatever the parameter is called.
     */
    public static void setReturnMsg(String returnCode) {
        EbookHttpRequest.returnMsg = returnCode;
    }

    /**
     * Null until requestFileDownload or requestCommentDownload has run on this instance.
     */
    public StoreFileDownloadMgr getStoreFileDownloadMgr() {
        return fileDownloadMgr;
    }

    /**
     * GETs the current URL and parses any response body as XML regardless of HTTP status; a body
     * code other than "200" replaces returnCode and returnMsg.
     */
    public void requestHttpDocument() {
        try {
            this.requestHttp();
            if (entity != null) {
                xmlParser = new XmlParser(entity.getContent());
                xmlParser.loadXml();
                if (xmlParser.getXmlStoreParserData() != null) {
                	// The comparison here is against "200", not "00200", so a body code "200"
                	// keeps the HTTP-derived code, while any other non-empty code, such as "500",
                	// replaces it.
                	if (StringUtil.getStringCheck(xmlParser.getXmlStoreParserData().strCode)
                			&& xmlParser.getXmlStoreParserData().strCode.equals("200") == false) {
                        returnMsg = xmlParser.getXmlStoreParserData().strMessage;
                        returnCode = xmlParser.getXmlStoreParserData().strCode;
                    }
                }
            }
        } catch (final UnknownHostException e) {
            CheckDoubleClick.CLICK_STATUS = 0;
            returnCode = "00443"; // 서버와 연결이 끊어졌습니다.
        } catch (final SocketTimeoutException e) {
            CheckDoubleClick.CLICK_STATUS = 0;
            returnCode = "00444"; // 응답이 지연되었습니다.
        } catch (final Exception e) {
            CheckDoubleClick.CLICK_STATUS = 0;

            e.getLocalizedMessage();
            DebugSet.Error("T1", e.getLocalizedMessage());
            returnCode = "";
        } finally {
            releaseClient();
        }
    }

    /**
     * Uploads commentFile through requestMultipartHttp, then parses the reply with the same "200"
     * rule as requestHttpDocument.
     */
    public void requestMultipartHttpDocument(File commentFile) {
        try {
            this.requestMultipartHttp(commentFile);
            if (entity != null) {
                xmlParser = new XmlParser(entity.getContent());
                xmlParser.loadXml();
                if (xmlParser.getXmlStoreParserData() != null) {
                    if (StringUtil.getStringCheck(xmlParser.getXmlStoreParserData().strCode) 
                    		&& xmlParser.getXmlStoreParserData().strCode.equals("200") == false) {

                        returnMsg = xmlParser.getXmlStoreParserData().strMessage;
                        returnCode = xmlParser.getXmlStoreParserData().strCode;
                    }
                }
            }
        }
        catch (UnknownHostException e) {
            CheckDoubleClick.CLICK_STATUS = 0;
            returnCode = "00443"; // 서버와 연결이 끊어졌습니다.
        }
        catch (SocketTimeoutException e) {
            CheckDoubleClick.CLICK_STATUS = 0;
            returnCode = "00444";  // 응답이 지연되었습니다.
        }
        catch (Exception e) {
            CheckDoubleClick.CLICK_STATUS = 0;
            String msg = e.getLocalizedMessage();
            // A null localized message is replaced with a fixed text before it is logged.
            if (msg == null)
                msg = "Unkown Network Error";
            DebugSet.Error("T1", msg);
            returnCode = "";
        }
        finally {
            releaseClient();
        }
    }

    /**
     * Precondition: a request method must first have parsed a body, otherwise xmlParser is still
     * null here.
     */
    public XmlStoreParserDataSub getXmlStoreParserData() {
        return xmlParser.getXmlStoreParserData();
    }

    /**
     * Same precondition as getXmlStoreParserData; the list comes from the last parse.
     */
    public ArrayList<XmlStoreParserDataSub> getXmlStoreParserList() {
        return xmlParser.getXmlStoreParserList();
    }

    /**
     * Like every set...Url method below, it records type in xmlType and then passes all arguments
     * unchanged to httpRequestUrl; nothing is sent until a request method reads the built URL
     * through getmHttpString.
     */
    public void setMainBookUrl(int type, int imgSize) {
    	setXmlType(type); 
        httpRequestUrl.setMainBookUrl(type, imgSize);
    }

    public void setNewBookUrl(int type, int imgSize) {
    	setXmlType(type); 
        httpRequestUrl.setNewBookUrl(type, imgSize);
    }

    public void setBestBookUrl(int type, int imgSize) {
    	setXmlType(type); 
        httpRequestUrl.setBestBookUrl(type, imgSize);
    }

    public void setFreeBookUrl(int type, int imgSize) {
        setXmlType(type); 
        httpRequestUrl.setFreeBookUrl(type, imgSize);
    }

    public void setCategoryUrl(int type, int imgSize) {
        setXmlType(type); 
        httpRequestUrl.setCategoryUrl(type, imgSize);
    }

    public void setCategoryBookUrl(int type, String classCode, int itemPosition, int imgSize) {
        setXmlType(type); 
        httpRequestUrl.setCategoryBookUrl(type, classCode, itemPosition, imgSize);
    }

    public void setSearchBookUrl(int type, String keyword, int pageIndex, int sortOrder, int itemPosition, int imgSize) {
        setXmlType(type); 
        httpRequestUrl.setSearchBookUrl(type, keyword, pageIndex, sortOrder, itemPosition, imgSize);
    }

    public void setBookInfoUrl(int type, String barcode, int imgSize) {
    	setXmlType(type); 
        httpRequestUrl.setBookInfoUrl(type, barcode, imgSize);
    }

    public void setMyLibraryUrl(int type, String userId, String userKey, String contentsType, String sortOrder, String pageIndex, String itemPosition, int imgSize) {
        setXmlType(type); 
        httpRequestUrl.setMyLibraryUrl(type, userId, userKey, contentsType, sortOrder, pageIndex, itemPosition, imgSize);
    }

    /**
     * The size, file type and full-download flag are passed as strings here, unlike the int
     * imgSize of the catalogue URLs above.
     */
    public void setFileDownUrl(int type, String userId, String userKey, String deviceId, String serverType, String ebookId, String imgSize, String fileType, String isFullDown) {
        setXmlType(type); 
        httpRequestUrl.setFileDownUrl(type, userId, userKey, deviceId, serverType, ebookId, imgSize, fileType, isFullDown);
    }

    public void setFileDownCompleteUrl(int type, String userId, String userKey, String deviceId, String serverType, String ebookId, String imgSize, String fileType, String downloadVersion) {
        setXmlType(type); 
        httpRequestUrl.setFileDownCompleteUrl(type, userId, userKey, deviceId, serverType, ebookId, imgSize, fileType, downloadVersion);
    }

    public void setDeleteMyLibraryUrl(int type, String userId, String userKey, String deviceId, String ebookId) {
        setXmlType(type); 
        httpRequestUrl.setDeleteMyLibraryUrl(type, userId, userKey, deviceId, ebookId);
    }

    public void setMyRoomUrl(int type, String userId, String userKey, String itemPosition) {
        setXmlType(type); 
        httpRequestUrl.setMyRoomUrl(type, userId, userKey, itemPosition);
    }

    public void setDetailMyRoomUrl(int type, String userId, String userKey, String orderNo) {
        setXmlType(type); 
        httpRequestUrl.setDetailMyRoomUrl(type, userId, userKey, orderNo);
    }

    public void setPaymentOrderUrl(int type, String userId, String pwd, String barcode) {
        setXmlType(type); 
        httpRequestUrl.setPaymentOrderUrl(type, userId, pwd, barcode);
    }

    /**
     * The long argument list is forwarded in the same order, so any change to the
     * EookHttpRequestUrl signature must be mirrored here position by position.
     */
    public void setAuthoNumberUrl(int type, String userId, String pwd, String telco, String mobile, String jumin, String barcode, String netCost, String milPrice, String depPrice, String couponId, String couponPrice, String walet_id, String fenvovikCashPrice) {
        setXmlType(type); 
        httpRequestUrl.setAuthoNumberUrl(type, userId, pwd, telco, mobile, jumin, barcode, netCost, milPrice, depPrice, couponId, couponPrice, walet_id, fenvovikCashPrice);
    }

    public void setCompleteOrderUrl(int type, String userId, String pwd, String confirmId, String confirmNo, String ordNo, String telCorp, String phoneTel, String paygroundCost, String alsobayMilPrice, String alsobayDepPrice, String coupId, String coupPrice, String coupType, String walet_id, String fenvovikCashPrice) {
        setXmlType(type); 
        httpRequestUrl.setCompleteOrderUrl(type, userId, pwd, confirmId, confirmNo, ordNo, telCorp, phoneTel, paygroundCost, alsobayMilPrice, alsobayDepPrice, coupId, coupPrice, coupType, walet_id, fenvovikCashPrice);
    }

    /**
     * Only the type is needed; the URL is chosen entirely inside httpRequestUrl.
     */
    public void setCustomInfoUrl(int type) {
        setXmlType(type); 
        httpRequestUrl.setCustomInfoUrl(type);
    }

    public void setMemberJoinUrl(int type) {
        setXmlType(type); 
        httpRequestUrl.setMemberJoinUrl(type);
    }

    public void setDetailCustomInfoUrl(int type, int kind) {
        setXmlType(type); 
        httpRequestUrl.setDetailCustomInfoUrl(type, kind);
    }

    public void setCheckAccountUrl(int type, String id, String pw) {
        setXmlType(type); 
        httpRequestUrl.setCheckAccountUrl(type, id, pw);
    }

    public void setAppVersionUrl(int type, String deviceType) {
        setXmlType(type);
        httpRequestUrl.setAppVersionUrl(type, deviceType);
    }
    
    public void setCouponIssue(int type, String userId, String userKey, String coupon_id, String deviceType) {
        setXmlType(type);
        httpRequestUrl.setCouponIssue(type, userId, userKey, coupon_id, deviceType);
    }
    
    public void setCouponList(int type, String userId, String userKey, String deviceType) {
        setXmlType(type);
        httpRequestUrl.setCouponList(type, userId, userKey, deviceType);
    }
    
    public void setMyRoomMileage(int type, String userId, String userKey, String deviceType) {
        setXmlType(type);
        httpRequestUrl.setMyRoomMileage(type, userId, userKey, deviceType);
    }

    public void setMyRoomDeposit(int type, String userId, String userKey, String deviceType) {
        setXmlType(type);
        httpRequestUrl.setMyRoomDeposit(type, userId, userKey, deviceType);
    }
    
    public void setMyRoomCoupon(int type, String userId, String userKey, String sortOrder, String deviceType) {
        setXmlType(type);
        httpRequestUrl.setMyRoomCoupon(type, userId, userKey, sortOrder, deviceType);
    }
    
    public void setFreeEventBookUrl(int type, String deviceType) {
        setXmlType(type);
        httpRequestUrl.setFreeEventBookUrl(type, deviceType);
    }
    
    public void setFreeFileDownUrl(int type, String userId, String userKey, String barCode, String fileType, String orderNum, String orderSeq, String serviceType) {
        setXmlType(type);
        httpRequestUrl.setFreeFileDownUrl(type, userId, userKey, barCode, fileType, orderNum, orderSeq, serviceType);
    }
    
    public void setFreeFileDownCompleteUrl(int type, String userId, String userKey, String barCode, String fileType, String orderNum, String orderSeq) {
        setXmlType(type);
        httpRequestUrl.setFreeFileDownCompleteUrl(type, userId, userKey, barCode, fileType, orderNum, orderSeq);
    }
    
    /**
     * orderSeq is an int here, while the related free-download methods above pass it as a string.
     */
    public void setFreeDownloadCompletedUrl(int type, String userId, String userKey, String orderId, int orderSeq, String deviceId) {
        setXmlType(type);
        httpRequestUrl.setFreeDownloadCompletedUrl(type, userId, userKey, orderId, orderSeq, deviceId);
    }

    public void setEventUrl(int type, int itemPosition) {
        setXmlType(type);
        httpRequestUrl.setEventUrl(type, itemPosition);
    }

    public void setEventBookUrl(int type, int eventId, String isBanner, int itemPosition, int imgSize) {
        setXmlType(type);
        httpRequestUrl.setEventBookUrl(type, eventId, isBanner, itemPosition, imgSize);
    }
    
    public void setMyRoomFenvovikCash(int type, String userId, String userKey, String deviceType) {
        setXmlType(type);
        httpRequestUrl.setMyRoomFenvovikCash(type, userId, userKey, deviceType);
    }

    public void setPushAddUserInfoUrl(int type, String userId, String deviceToken, String pushCode) {
        setXmlType(type);
        httpRequestUrl.setPushAddUserInfoUrl(type, userId, deviceToken, pushCode);
    }

    public void setPushDelUserInfoUrl(int type, String userId, String pushCode) {
        setXmlType(type);
        httpRequestUrl.setPushDelUserInfoUrl(type, userId, pushCode);
    }

    public void setPushUpdateCountUrl(int type, String deviceToken, String pushCode) {
        setXmlType(type);
        httpRequestUrl.setPushUpdateCountUrl(type, deviceToken, pushCode);
    }
    
    public void setCommentDownloadUrl(int type, String barcode, String sub_barcode, String file_type, String user_id, String comment_type, String device_type) {
        setXmlType(type);
        httpRequestUrl.setCommentDownloadUrl(type, barcode, sub_barcode, file_type, user_id, comment_type, device_type);
    }

    /**
     * The URL set here is what requestMultipartHttpDocument posts the file to when it is called
     * next.
     */
    public void setCommentUploadUrl(int type, String userId, String userKey, String deviceType, String deviceId, String ebookId, String imgSize, String fileType, String serviceType) {
        setXmlType(type);
        httpRequestUrl.setCommentUploadUrl(type, userId, userKey, deviceType, deviceId, ebookId, imgSize, fileType, serviceType);
    }
    
    public void setCurrentProgressSendUrl(int type, String barcode, String sub_barcode, String current_progress, String user_id, String file_type, String device_type) {
        setXmlType(type);
        httpRequestUrl.setCurrentProgressSendUrl(type, barcode, sub_barcode, current_progress, user_id, file_type, device_type);
    }
    
    public void setCurrentProgressReceiveUrl(int type, String barcode, String sub_barcode, String user_id, String file_type, String device_type) {
        setXmlType(type);
        httpRequestUrl.setCurrentProgressReceiveUrl(type, barcode, sub_barcode, user_id, file_type, device_type);
    }
    
    public void setUserSaveFlagSendUrl(int type, String user_id, String read_flag, String bookmark_flag, String device_type) {
        setXmlType(type);
        httpRequestUrl.setUserSaveFlagSendUrl(type, user_id, read_flag, bookmark_flag, device_type);
    }
    
    public void setUserSaveFlagReceiveUrl(int type, String user_id, String device_type) {
        setXmlType(type);
        httpRequestUrl.setUserSaveFlagReceiveUrl(type, user_id, device_type);
    }
    
    public void setLastBookMarkInfoUrl(int type, String userId, String userKey, String deviceId, String deviceType, String ebookId, String ebookType) {
        setXmlType(type);
        httpRequestUrl.setLastBookMarkInfoUrl(type, userId, userKey, deviceId, deviceType, ebookId, ebookType);
    }    
    
    public void setCategoryListUrl(int type) {
        setXmlType(type);
        httpRequestUrl.setCategoryListUrl(type);
    }
    
    public void setOptionNoticeURL(int type, String deviceType) {
    	setXmlType(type);
        httpRequestUrl.setOptionNoticeURL(type, deviceType);
    }    

    /**
     * Delegates to httpRequestUrl.getUrl(), whereas the request methods read
     * httpRequestUrl.getmHttpString().
     */
    public String getUrl() {
        return httpRequestUrl.getUrl();
    }
    
    /**
     * The type given to the most recent set...Url call, or 0 if none has been made.
     */
    public int getXmlType() {
        return xmlType;
    }

    public void setXmlType(int xmlType) {
        this.xmlType = xmlType;
    }
 }
