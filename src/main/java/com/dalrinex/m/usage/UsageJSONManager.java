/*
 * Builds and sends DRM usage-log requests for one protected file, and fetches that file's past
 * usage entries from a server. The constructor captures the token, properties and file header, and
 * resolves the root domain. initUsageLog then rebuilds the shared query object with header,
 * device, user, content and issue sections, while addUsageLog queues entries in a separate array.
 * Each send path attaches that array under "usage" before posting, either synchronously, on an
 * AsyncTask, or through sendUsageLogAutoSave, which reloads and re-saves pending log data in a
 * file. getUsageLogs reuses the same query object for a lookup request and parses the reply into
 * UsageLog objects.
 */
package com.dalrinex.m.usage;

import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.dalrinex.m.Native;
import com.dalrinex.m.authenticate.AuthenticatedToken;
import com.dalrinex.m.dcf.NotDRMFileException;
import com.dalrinex.m.drm.DRMFile;
import com.dalrinex.m.drm.DRMFileInitializeException;
import com.dalrinex.m.drm.DRMHeader;
import com.dalrinex.m.drm.RevokedDRMFileException;
import com.dalrinex.m.http.HttpResponseFailException;
import com.dalrinex.m.json.JSONConnection;
import com.dalrinex.m.license.License;
import com.dalrinex.m.properties.PropertyManager;
import com.dalrinex.m.users.UserInfo;
import com.dalrinex.m.util.DataConvert;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UsageJSONManager implements Serializable {

	private static final long serialVersionUID = -2473956194558559179L;
    private static final String TAG = UsageJSONManager.class.getSimpleName();
    /**
     * Zone id applied to every timestamp this class formats, and also sent as the timezone field,
     * so both sides read times in the same zone.
     */
    private static String USAGE_TIME_ZONE = "GMT0";
    /**
     * Value of the header type field in upload requests built by initUsageLog.
     */
    private static String USAGE_SEND_TYPE = "FMG-USG";
    /**
     * JSON field names shared by the upload payload from initUsageLog and addUsageLog and by the
     * lookup query in getUsageLogs.
     */
    private static String KEY_CODE = "code";
    private static String KEY_NAME = "name";
    private static String KEY_IP = "ip";
    private static String KEY_DEVICE = "device";
    private static String KEY_VERSION = "version";
    private static String KEY_TYPE = "type";
    private static String KEY_DSD_CODE = "dsdCode";
    private static String KEY_TIME_ZONE = "timezone";
    private static String KEY_HEADER = "header";
    private static String KEY_USER = "user";
    private static String KEY_SYNCID = "syncId";
    private static String KEY_TIME = "time";
    private static String KEY_REVISION = "revision";
    private static String KEY_LOCATION = "location";
    private static String KEY_LATITUDE = "lat";
    private static String KEY_LONGITUDE = "lng";
    private static String KEY_CONTENT = "content";
    private static String KEY_ISSUE = "issue";
    private static String KEY_PURPOSE = "purpose";
    private static String KEY_USAGE = "usage";
    private static String KEY_USERID = "userId";
    private static String KEY_AUTH_TOKEN = "authToken";
    private static String KEY_CONTENT_ID = "contentId";
    private static String KEY_DEVICE_ID = "deviceId";
    private static String KEY_MAX_COUNT = "maxCount";
    private static String KEY_START_TIME = "startTime";
    private static String KEY_END_TIME = "endTime";
    private static String KEY_UNIQUE_CODE = "uniqueCode";
    private static String KEY_CURRENT_NAME = "fileName";

    /**
     * Writer and owner fields, put into the content section only for headers of type 1.
     */
    private static String KEY_WRITER_USER_DEPT_NAME = "writerUserDeptName";
    private static String KEY_WRITER_USER_DEPT_CODE = "writerUserDeptCode";
    private static String KEY_WRITER_USER_NAME = "writerUserName";
    private static String KEY_WRITER_USER_CODE = "writerUserCode";
    private static String KEY_SECURITY_LEVEL = "securityLevel";
    private static String KEY_OWNER_USER_DEPTNAME = "ownerUserDeptName";
    private static String KEY_OWNER_USER_DEPTCODE = "ownerUserDeptCode";
    private static String KEY_OWNER_USER_NAME = "ownerUserName";
    private static String KEY_OWNER_USER_CODE = "ownerUserCode";

    /**
     * Extra header fields, sent only for type 2 headers; the same values are also mixed into the
     * type 2 unique id.
     */
    private static String KEY_ETC1 = "etc1";
    private static String KEY_ETC2 = "etc2";
    private static String KEY_ETC3 = "etc3";
    private static String KEY_ETC4 = "etc4";
    private static String KEY_ETC5 = "etc5";

    /**
     * Key of the formatted timestamp stored in each entry that addUsageLog creates.
     */
    private static String KEY_TIME_TEXT = "timeText";

    AuthenticatedToken mAuth;
    DRMHeader mDRMHeader;
    DRMFile mDRMFile;
    /**
     * Resolved once in the constructor. Used as the header and lookup dsdCode and as the first
     * part of the type 2 hash input.
     */
    String mRootDomain;
    /**
     * Holds the header's domain code as text; it keys the root-domain lookup and follows
     * mRootDomain in the type 2 hash input.
     */
    String mContentId;

    PropertyManager mPropManager;

    /**
     * Request body under construction. Created empty by the constructor, replaced by initUsageLog,
     * set to null by clear, and extended by getUsageLogs and both send paths.
     */
    JSONObject query;

    /**
     * Entries queued by addUsageLog. They survive initUsageLog and are dropped only by clear.
     */
    JSONArray mUsageArray;

    /**
     * Replaced by every request. sendUsageLogAutoSave reads its log data after a failed send.
     */
    JSONConnection mConnection;

    /**
     * Log text restored by sendUsageLogAutoSave from its save file; every send attaches it while
     * it is non-null.
     */
    String mLogStack;
    /**
     * The version check runs first, so an old token fails with UnsupportedException before df is
     * read. The other checked exceptions come from the calls that follow.
     */
    public UsageJSONManager(AuthenticatedToken auth, PropertyManager prop,
            DRMFile df) throws NotDRMFileException,
            DRMFileInitializeException, RevokedDRMFileException,
            UnsupportedException, IOException {
        if (auth.getVersion() < 1.2) {
            throw new UnsupportedException("Login Version: " + auth.getVersion());
        }

        this.mDRMHeader = df.getDRMHeader();
        // An empty initial query lets getUsageLogs run without a prior initUsageLog.
        query = new JSONObject();

        mAuth = auth;
        mPropManager = prop;
        mDRMFile = df;
        // Decodes the domain code bytes with the platform default charset; the result keys the
        // root-domain lookup on the next line.
        mContentId = new String(mDRMHeader.getDomainCode());
        mRootDomain = mPropManager.getRootDomain(mContentId);
    }

    /**
     * Turns the license rights into a comma-separated list of numeric codes, always in this order:
     * VIEW 2, SAVE 3, EDIT 4, EXTRACT 5, SECURE_SAVE 12, SECURE_EXTRACT 17. For a license with
     * only VIEW and EDIT, pps grows to "2,4," and the trailing comma is then cut, giving "2,4".
     */
    private String getRightsString(License lc) {

        String pps = "";
        if (lc.hasRights(License.Rights.VIEW))
            pps += 2 + ",";

        if (lc.hasRights(License.Rights.SAVE))
            pps += 3 + ",";

        if (lc.hasRights(License.Rights.EDIT))
            pps += 4 + ",";

        if (lc.hasRights(License.Rights.EXTRACT))
            pps += 5 + ",";

        if (lc.hasRights(License.Rights.SECURE_SAVE))
            pps += 12 + ",";

        if (lc.hasRights(License.Rights.SECURE_EXTRACT))
            pps += 17 + ",";

        // At least one listed right is required. With none, pps is empty and substring(0, -1)
        // throws StringIndexOutOfBoundsException.
        pps = pps.substring(0, pps.length() - 1);
        return pps;
    }

    /**
     * Derives the content id that getUsageLogs sends. Types 1 and 3 use the header's content id
     * bytes as text, type 2 hashes a concatenation of fields, and any other type yields null.
     */
    private String makeUniqueId(DRMHeader dhead) {
        String baseString = "";
        if (dhead.getType() == 1 || dhead.getType() == 3) {
            return new String(dhead.getContentId());
        } else if (dhead.getType() == 2) {
            // The hash input starts with the root domain followed by the domain code. Null or
            // empty fields are skipped and no separators are added, so fields "ab" and "c" produce
            // the same input as "a" and "bc".
            baseString = String.format("%s%s", mRootDomain, mContentId);
            String temp;
            if ((temp = dhead.getContentNameString()) != null && temp.length() > 0)
                baseString += temp;

            if ((temp = dhead.getWriterUserId()) != null && temp.length() > 0)
                baseString += temp;

            if ((temp = dhead.getWriterDeptId()) != null && temp.length() > 0)
                baseString += temp;

            if ((temp = dhead.getETC1()) != null && temp.length() > 0)
                baseString += temp;

            if ((temp = dhead.getETC2()) != null && temp.length() > 0)
                baseString += temp;

            if ((temp = dhead.getETC3()) != null && temp.length() > 0)
                baseString += temp;

            if ((temp = dhead.getETC4()) != null && temp.length() > 0)
                baseString += temp;

            if ((temp = dhead.getETC5()) != null && temp.length() > 0)
                baseString += temp;

            // getBytes uses the platform default charset, so non-ASCII field text is hashed in
            // that encoding.
            byte[] data = baseString.getBytes();

            // The digest bytes from Native.sha1 are rendered as a hex string by DataConvert.
            return DataConvert.byteToHexString(Native.sha1(data, data.length));
        }

        // Reached for header types other than 1, 2 and 3. getUsageLogs then puts null, which
        // org.json treats as removing the contentId key.
        return null;
    }

    /**
     * Queues one entry holding the purpose as a decimal string (2 becomes "2"), the time, and a
     * nested lat/lng object. Nothing is sent here; entries accumulate until clear.
     */
    public void addUsageLog(int purpose, Date time, double latitude, double longitude) throws JSONException {
        // Recreated lazily, so adding entries after clear() still works.
        if (mUsageArray == null) mUsageArray = new JSONArray();
        JSONObject object = new JSONObject();
        object.put(KEY_PURPOSE, String.format("%d", purpose));

        // Each call builds its own formatter, because SimpleDateFormat is not thread-safe. A
        // 09:30:00 local time in a UTC+9 zone is written as 00:30:00.
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        sf.setTimeZone(TimeZone.getTimeZone(USAGE_TIME_ZONE));
        object.put(KEY_TIME_TEXT, sf.format(time));

        JSONObject location = new JSONObject();
        location.put(KEY_LATITUDE, latitude);
        location.put(KEY_LONGITUDE, longitude);
        object.put(KEY_LOCATION, location);

        // Logs the whole entry, including coordinates, at error level.
        Log.e("FMDRM Usage Log", "usage log added: " + object.toString(4));
        mUsageArray.put(object);
    }

    /**
     * After this, query is null, so initUsageLog must run before getUsageLogs or any send, since
     * all of them call query.put.
     */
    public void clear() {
        query = null;
        mUsageArray = null;
    }

    /**
     * Fetches past entries for this content between two dates, at most maxCount of them. The
     * lookup fields are written into the shared query, so sections left by initUsageLog are sent
     * with them, and these fields stay in query for a later upload.
     */
    public ArrayList<UsageLog> getUsageLogs(Date startDate, Date endDate, int maxCount) throws
            HttpResponseFailException,
            IOException, JSONException {
        // The URL comes from the property manager for the root domain, whereas the upload paths
        // use the token policy or a caller-given URL.
        String url = mPropManager.getUsageLogUrl(mRootDomain);
        Log.i("getUsageLogs", "Usage Connection Url: " + url);
        mConnection = new JSONConnection(url);

        // Locale.US keeps a dot as the decimal separator, so version 1.2 is sent as "1.2", never
        // "1,2"; only one decimal place is kept.
        query.put(KEY_VERSION, String.format(Locale.US, "%.1f", mAuth.getVersion()));
        query.put(KEY_USERID, mAuth.getUserId());
        query.put(KEY_AUTH_TOKEN, mAuth.getAuthToken());
        query.put(KEY_DEVICE_ID, mAuth.getDevice().getDeviceId());
        query.put(KEY_TIME_ZONE, USAGE_TIME_ZONE);
        query.put(KEY_DSD_CODE, mRootDomain);
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        sf.setTimeZone(TimeZone.getTimeZone(USAGE_TIME_ZONE));
        // Both bounds are formatted in GMT0, matching the timezone field sent just above.
        query.put(KEY_START_TIME, sf.format(startDate));
        sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        sf.setTimeZone(TimeZone.getTimeZone(USAGE_TIME_ZONE));
        query.put(KEY_END_TIME, sf.format(endDate));
        query.put(KEY_MAX_COUNT, maxCount);
        query.put(KEY_CONTENT_ID, makeUniqueId(mDRMHeader));

        mConnection.setQuery(query);
        JSONObject response = mConnection.request();

        Log.i("usage response", response.toString(4));

        // Any reply that carries the result-code key counts as a failure, whatever its value; a
        // successful reply must omit that key.
        if (response.has(JSONConnection.KEY_RESULT_CODE))
            throw new HttpResponseFailException("server returned error", response.get(JSONConnection.KEY_RESULT_CODE).toString());

        ArrayList<UsageLog> list = new ArrayList<UsageLog>();
        // getJSONArray throws JSONException if usage is missing. Each element must be a JSON
        // object or the cast throws ClassCastException, and an empty array yields an empty list.
        JSONArray array = response.getJSONArray(KEY_USAGE);
        for (int index = 0; index < array.length(); index++) {
            JSONObject object = (JSONObject) array.get(index);
            list.add(new UsageLog(object));
        }

        return list;
    }

    /**
     * Starts a fresh upload by replacing query with header, device, user, content and issue
     * sections built from the token, the file header and the license. Entries already queued in
     * mUsageArray are kept and attached only when a send runs.
     */
    public void initUsageLog(String ipinfo, License lc) throws JSONException {

        query = new JSONObject();
        JSONObject header = new JSONObject();
        header.put(KEY_TYPE, USAGE_SEND_TYPE);
        header.put(KEY_VERSION, String.format(Locale.US, "%.1f", mAuth.getVersion()));
        header.put(KEY_TIME_ZONE, USAGE_TIME_ZONE);
        // The header carries the resolved root domain, while the content section below carries the
        // file's own domain code.
        header.put(KEY_DSD_CODE, mRootDomain);

        query.put(KEY_HEADER, header);

        JSONObject device = new JSONObject();
        device.put(KEY_CODE, mAuth.getDevice().getDeviceId());
        device.put(KEY_NAME, mAuth.getDevice().getDeviceName());
        // ipinfo is stored exactly as the caller passes it.
        device.put(KEY_IP, ipinfo);

        query.put(KEY_DEVICE, device);

        JSONObject user = new JSONObject();
        UserInfo ui = mAuth.getUserInformation();
        user.put(KEY_CODE, ui.getUserId());
        user.put(KEY_NAME, ui.getUserName());
        user.put(UserInfo.KEY_DEPT_CODE, ui.getDeptmentCode());
        user.put(UserInfo.KEY_DEPT_NAME, ui.getDeptmentName());
        user.put(UserInfo.KEY_POSITION_CODE, ui.getPositionCode());
        user.put(UserInfo.KEY_POSITION_NAME, ui.getPositionName());
        user.put(UserInfo.KEY_EMAIL, ui.getEmail());

        query.put(KEY_USER, user);

        JSONObject header2 = new JSONObject();
        header2.put(KEY_CODE, new String(mDRMHeader.getContentId()));
        String name = mDRMHeader.getContentNameString();
        header2.put(KEY_NAME, name);
        header2.put(KEY_CURRENT_NAME, mDRMFile.getFileName());
        header2.put(KEY_TYPE, mDRMHeader.getTypeString());
        header2.put(KEY_DSD_CODE, new String(mDRMHeader.getDomainCode()));
        // Writer, owner and security-level fields are sent only for type 1 headers.
        if (mDRMHeader.getType() == 1) {
            header2.put(KEY_WRITER_USER_CODE, mDRMHeader.getWriterUserId());
            header2.put(KEY_WRITER_USER_NAME, mDRMHeader.getWriterUserName());
            header2.put(KEY_WRITER_USER_DEPT_CODE, mDRMHeader.getWriterDeptId());
            header2.put(KEY_WRITER_USER_DEPT_NAME, mDRMHeader.getWriterDeptName());
            header2.put(KEY_SECURITY_LEVEL, mDRMHeader.getSecurityLevel());
            header2.put(KEY_OWNER_USER_CODE, mDRMHeader.getOwnerUserId());
            header2.put(KEY_OWNER_USER_NAME, mDRMHeader.getOwnerUserName());
            header2.put(KEY_OWNER_USER_DEPTCODE, mDRMHeader.getOwnerDeptId());
            header2.put(KEY_OWNER_USER_DEPTNAME, mDRMHeader.getOwnerDeptName());
        }

        // The ETC fields are sent only for type 2 headers.
        if (mDRMHeader.getType() == 2) {
            header2.put(KEY_ETC1, mDRMHeader.getETC1());
            header2.put(KEY_ETC2, mDRMHeader.getETC2());
            header2.put(KEY_ETC3, mDRMHeader.getETC3());
            header2.put(KEY_ETC4, mDRMHeader.getETC4());
            header2.put(KEY_ETC5, mDRMHeader.getETC5());
        }

        // Sync id and revision are sent together, and only when a sync id exists.
        String syncid = mDRMHeader.getFileSyncId();
        if (syncid != null) {
            header2.put(KEY_SYNCID, syncid);
            header2.put(KEY_REVISION, mDRMHeader.getFileRevision());
        }

        query.put(KEY_CONTENT, header2);
        JSONObject issue = new JSONObject();
        issue.put(KEY_TYPE, "NORMAL");

        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        sf.setTimeZone(TimeZone.getTimeZone(USAGE_TIME_ZONE));
        // The license issue time is formatted in GMT0, like every other timestamp here.
        issue.put(KEY_TIME, sf.format(lc.getLicenseIssuedTime()));
        issue.put(KEY_UNIQUE_CODE, lc.getUniqueId());
        issue.put(KEY_PURPOSE, getRightsString(lc));

        query.put(KEY_ISSUE, issue);
    }

    /**
     * Posts the current query synchronously to the usage server named by the token's policy. If
     * mUsageArray is null, the put removes the usage key instead. Errors propagate to the caller;
     * sendUsageLogAutoSave relies on them to decide whether to save log data.
     */
    public void sendUsageLog() throws HttpResponseFailException, IOException,
            JSONException {
        query.put(KEY_USAGE, mUsageArray);
        String url = mAuth.getPolicy().getUsageServerUrl();
        Log.i("getUsageLogs", "Usage Connection Url: " + url);
        mConnection = new JSONConnection(url);
        mConnection.setQuery(query);
        mConnection.setContentType("binary/octet-stream");
        // mLogStack is set only by sendUsageLogAutoSave, from its save file.
        if(mLogStack != null) {
            mConnection.setLogData(mLogStack);
        }
        mConnection.send();
    }

    /**
     * The upload runs on an AsyncTask against the given URL. This method returns at once, and
     * failures are only logged.
     */
    public void sendUsageLog(String serverUrl) {
        new SendLogTask().execute(serverUrl);
    }

    /**
     * Inner task that, from a background thread, reads the outer query, mUsageArray and mLogStack
     * and replaces mConnection. Other calls on the same manager while it runs share that state.
     */
    public class SendLogTask extends AsyncTask<String, Void, Boolean> {
        HashMap<String, String> mResponse = null;
        String mErrorMessage;

        @Override
        protected Boolean doInBackground (String... args) {
            // Only the first argument is used; executing with no URL throws
            // ArrayIndexOutOfBoundsException.
            String url = args[0];
            try {
                // A JSONException here is only logged, and the send continues with query as it
                // stands.
                query.put(KEY_USAGE, mUsageArray);
            }
            catch(JSONException je) {
                Log.e(TAG, "SendLogTask.doInBackground(), JSONException : " + je.getMessage());
            }

            Log.i("getUsageLogs", "Usage Connection Url: " + url);
            mConnection = new JSONConnection(url);
            mConnection.setQuery(query);
            mConnection.setContentType("binary/octet-stream");
            if(mLogStack != null) {
                mConnection.setLogData(mLogStack);
            }

            // Returns false on any of the three send failures and true otherwise.
            try {
                mConnection.send();
            }
            catch(IOException ioe) {
                Log.e(TAG, "SendLogTask.doInBackground(), mConnection.send(), IOException : " + ioe.getMessage());
                return false;
            }
            catch(HttpResponseFailException hfe) {
                Log.e(TAG, "SendLogTask.doInBackground(), mConnection.send(), HttpResponseFailException : " + hfe.getMessage());
                return false;
            }
            catch(JSONException je) {
                Log.e(TAG, "SendLogTask.doInBackground(), mConnection.send(), JSONException : " + je.getMessage());
                return false;
            }

            return true;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        /**
         * Only delegates to super, so the task's Boolean result is not acted on here.
         */
        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * Synchronous send that keeps unsent log data between attempts. It loads any text saved in
     * usagelog.dat under the data directory into mLogStack, deletes the file, sends, and on
     * failure writes the connection's log data back to that file. synchronized stops two callers
     * on this manager from interleaving the read-delete and the write-back.
     */
    public synchronized void sendUsageLogAutoSave() {
        String autoSavePath = String.format(Environment.getDataDirectory() + "/usagelog.dat");
        File file = new File(autoSavePath);
        FileInputStream fis = null;
        FileOutputStream fos = null;
        // Cleared first, so data loaded by an earlier call is not attached again when no file
        // exists now.
        mLogStack = null;
        if(file.exists()) {
            try {
                fis = new FileInputStream(file);
                // The buffer is sized by available() and filled by a single read call, then
                // decoded with the default charset.
                byte[] initData = new byte[fis.available()];
                fis.read(initData);
                fis.close();
                mLogStack = new String(initData);
                // The delete runs only after a successful read. If reading throws, the file stays
                // for the next attempt and mLogStack remains null.
                file.delete();
            }
            catch(IOException ioe) {
                Log.e(TAG, "sendUsageLogAutoSave(), IOException :" + ioe.getMessage());
            }
            finally {
                if (fis != null) {
                    try { fis.close(); } catch(IOException ioe) {};
                }
            }
        }

        try {
            // On success nothing is written back, so the loaded log text, now gone from disk,
            // survives only in the request that was sent.
            sendUsageLog();
        }
        catch(JSONException je) {
            //로그스택 있으면 자동 저장
            String logData = mConnection.getLogData();
            // A null log means nothing is saved, and the file deleted above stays gone.
            if(logData == null) return;

            try {
                // FileOutputStream without append overwrites the file with the new log text.
                fos = new FileOutputStream(file);
                fos.write(logData.getBytes());
                fos.close();
            }
            catch(FileNotFoundException fnfe)   {Log.e(TAG, "sendUsageLogAutoSave(), JSONException(), mConnection.getLogData(), FileNotFoundException :" + fnfe.getMessage());}
            catch(IOException ioe)              {Log.e(TAG, "sendUsageLogAutoSave(), JSONException(), mConnection.getLogData(), IOException :" + ioe.getMessage());}
            return;
        }
        catch(HttpResponseFailException hfe) {
            //로그스택 있으면 자동 저장
            String logData = mConnection.getLogData();
            // Same save-on-failure path as for JSONException, here for a rejected HTTP response.
            if(logData == null) return;

            try {
                fos = new FileOutputStream(file);
                fos.write(logData.getBytes());
                fos.close();
            }
            catch(FileNotFoundException fnfe)   {Log.e(TAG, "sendUsageLogAutoSave(), HttpResponseFailException(), mConnection.getLogData(), FileNotFoundException :" + fnfe.getMessage());}
            catch(IOException ioe)              {Log.e(TAG, "sendUsageLogAutoSave(), HttpResponseFailException(), mConnection.getLogData(), IOException :" + ioe.getMessage());}
            return;
        }
        catch(IOException ioe) {
            //로그스택 있으면 자동 저장
            String logData = mConnection.getLogData();
            // Same save path for I/O failures. Write errors inside it are only logged, and the
            // method returns without rethrowing.
            if(logData == null) return;

            try {
                fos = new FileOutputStream(file);
                fos.write(logData.getBytes());
                fos.close();
            }
            catch(FileNotFoundException fnfe)   {Log.e(TAG, "sendUsageLogAutoSave(), IOException(), mConnection.getLogData(), FileNotFoundException :" + fnfe.getMessage());}
            catch(IOException ioe1)             {Log.e(TAG, "sendUsageLogAutoSave(), IOException(), mConnection.getLogData(), IOException :" + ioe1.getMessage());}
            return;
        }
    }
}
