/*
 * Fetches the user's three push consent flags from the membership server. When any flag is not
 * exactly "Y" or "N", it shows a popup whose two buttons save all "N" or all "Y" before reporting
 * the choice. Device registration runs as a chain in which each BelnoVex step starts the next on
 * both error and completion: initBelnoVex, then registerUniqueIdentity, then setPushEnabled(true),
 * then setAdvertisePushEnabled. The singleton instance and the dialog field are shared state, and
 * the popup's listeners read dialog when clicked.
 */
package com.fenvovik.ebook.common.b2c.manager;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.belnovex.android.BelnoVexManager;
import com.belnovex.android.NetworkUtility;
import com.fenvovik.ebook.common.b2c.EBookCaseApplication;
import com.fenvovik.ebook.common.b2c.common.PushPopup;
import com.fenvovik.ebook.common.b2c.util.NetworkUtils;

import app.prefs.AppPreferences;
import endpoints.ApiCallback;
import endpoints.ApiClient;
import endpoints.ApiRequest;
import endpoints.ApiResponse;
import endpoints.Endpoint;
import logging.AppLog;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads and sends the three push consent flags (types "001", "002", "003") and drives BelnoVex
 * device registration. Apart from the background check, flags are handled as "Y" or "N" strings.
 * Where a flag is missing or the request fails, callbacks receive empty strings.
 */
public class PushSettingsManager {

    /**
     * Created by the first getInstance call and kept for the process.
     */
    private static PushSettingsManager instance;
    /**
     * The runtime class's simple name, used as the log tag.
     */
    private final String tag = getClass().getSimpleName();
    /**
     * Anything other than exactly "Y" or "N" counts as invalid, including lowercase "y" and the
     * empty string left for a missing push type.
     */
    private boolean isInvalidYn(String s) {
        return (!s.equals("Y") && !s.equals("N"));
    }

    /**
     * The outer synchronized block holds the class lock for the whole call, so concurrent first
     * calls still create one instance.
     */
    public static PushSettingsManager getInstance() {
        synchronized (PushSettingsManager.class) {
            if (instance == null) {
                synchronized (PushSettingsManager.class) {
                    if (instance == null)
                        instance = new PushSettingsManager();
                }
            }
            return instance;
        }
    }

    /**
     * Returns the object even if a put throws; in that case the error is logged and the item may
     * lack a field.
     */
    private JSONObject buildPushItem(String type, String useYn) {
        JSONObject item = new JSONObject();
        try {
            item.put("pushType", type);
            item.put("useYn", useYn);
        } catch (Exception e) {
            AppLog.errorTagged(tag, e.toString());
        }
        return item;
    }

    /**
     * The first listener passed to PushPopup saves all three flags as "N" and the second as "Y",
     * both with useType "S" and show true; the callback then reports the same triple. If the save
     * does not return "0000", the callback is never called.
     */
    private void showPushDialog(Context context, FileCallback callback) {
        // Kept in a field so the click listeners can reach the popup returned here. They read it
        // at click time, so if a second popup is shown, both sets of buttons dismiss the newer
        // one.
        dialog = PushPopup.showPushPopup(
                context,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (dialog != null)
                            dialog.dismiss();
                        sendPushSettings(context, "N", "N", "N", "S", true, new ResultListener() {
                            @Override
                            public void onResult(ApiResponse response) {
                                callback.onFileReady("N", "N", "N");
                            }
                        });
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (dialog != null)
                            dialog.dismiss();
                        sendPushSettings(context, "Y", "Y", "Y", "S", true, new ResultListener() {
                            @Override
                            public void onResult(ApiResponse response) {
                                callback.onFileReady("Y", "Y", "Y");
                            }
                        });
                    }
                }
        );
    }

    /**
     * Null until showPushDialog first runs; afterwards it holds the most recent popup.
     */
    private Dialog dialog = null;

    /**
     * Skips null or empty tags; otherwise forwards the three values to BelnoVex and only logs the
     * outcome, so callers learn nothing about success.
     */
    public void checkPush(Context context, String messageTag, String recipientId, String status) {
        if (messageTag == null || messageTag.length() <= 0)
            return;
        AppLog.error("msgTag: " + messageTag + ", mode: " + recipientId + ", labelCode: " + status);
        BelnoVexManager.getInstance(context).checkPush(messageTag, recipientId, status, new NetworkUtility.ObjectListener() {
            @Override
            public void onError(String code, String message) {
                AppLog.infoTagged(tag, "checkPush code: " + code + ", message: " + message);
            }

            @Override
            public void onComplete(String code, String message, JSONObject body) {
                AppLog.infoTagged(tag, "checkPush code: " + code + ", message: " + message);
            }
        });
    }

    /**
     * All four conditions must hold before the request is sent: network available, checkLock true,
     * stored credentials, and a non-EINK project. If any fails, the callback receives three empty
     * strings at once.
     */
    public void loadPushSettings(Context context, FileCallback callback) {
        if (NetworkUtils.isNetworkAvailable() && NetworkUtils.checkLock()
                && AppPreferences.Companion.getInstance().hasUserCredentials()
                && !EBookCaseApplication.getInstance().isProjectType(EBookCaseApplication.ProjectType.EINK)) {
            ApiRequest request = new ApiRequest(Endpoint.MembershipEndpoints.pushInfoGet);
            request.addParam("rgstId", "");
            // Sent with show false, unlike the popup saves.
            ApiClient.send(context, request, false, new ApiCallback() {
                @Override
                public void onResponse(ApiResponse response) {
                    // Slots start empty, so a push type absent from resultData stays "" and later
                    // counts as invalid.
                    String[] crttYnArray = new String[]{"", "", ""};
                    try {
                        JSONObject codeObj = new JSONObject(response.getBody());
                        // On any result code other than "0000", this reports three empty strings
                        // and returns.
                        if (!codeObj.optString("resultCode").equals("0000")) {
                            callback.onFileReady("", "", "");
                            return;
                        }

                        JSONObject obj = new JSONObject(response.getBody());
                        // A missing resultData array, or an item without pushType or crttYn,
                        // throws here and lands in the catch, which reports empty strings.
                        JSONArray arr = obj.getJSONArray("resultData");
                        for (int i = 0; i < arr.length(); i++) {
                            JSONObject item = arr.getJSONObject(i);
                            // Unknown push types are ignored; if a type appears twice, the later
                            // item wins.
                            switch (item.getString("pushType")) {
                                case "001":
                                    crttYnArray[0] = item.getString("crttYn");
                                    break;
                                case "002":
                                    crttYnArray[1] = item.getString("crttYn");
                                    break;
                                case "003":
                                    crttYnArray[2] = item.getString("crttYn");
                                    break;
                            }
                        }
                    } catch (Exception e) {
                        AppLog.errorTagged(tag, e.getMessage());
                        callback.onFileReady("", "", "");
                        return;
                    }
                    // For example, resultData holding only 001 "Y" and 002 "N" leaves slot 2
                    // empty, so the popup is shown instead of reporting "Y", "N", "".
                    if (isInvalidYn(crttYnArray[0]) || isInvalidYn(crttYnArray[1]) || isInvalidYn(crttYnArray[2]))
                        showPushDialog(context, callback);
                    else
                        callback.onFileReady(crttYnArray[0], crttYnArray[1], crttYnArray[2]);
                }
            });
        } else {
            // Called before the log line and on the caller's thread, so on this path the callback
            // runs before loadPushSettings returns.
            callback.onFileReady("", "", "");
            AppLog.debugTagged(tag, "NetworkConnections.isConnected(): " + NetworkUtils.isNetworkAvailable() + ", isOnline(): " + NetworkUtils.checkLock()
                    + ", isHandleLogon(): " + AppPreferences.Companion.getInstance().hasUserCredentials());
        }
    }

    /**
     * Does nothing for a null or empty key or an EINK project; otherwise registration continues
     * with registerUniqueIdentity whatever setDevice reports.
     */
    public void initBelnoVex(Activity activity, String uniqueKey) {
        if (uniqueKey == null || uniqueKey.length() == 0 || EBookCaseApplication.getInstance().isProjectType(EBookCaseApplication.ProjectType.EINK)) {
            return;
        }
        BelnoVexManager.getInstance(activity).setDevice(new NetworkUtility.ObjectListener() {
            @Override
            public void onError(String code, String message) {
                AppLog.infoTagged(tag, "initBelnoVex onError code = [" + code + "] message = [" + message + "]");
                registerUniqueIdentity(activity, uniqueKey);
            }

            @Override
            public void onComplete(String code, String message, JSONObject body) {
                AppLog.infoTagged(tag, "BelnoVex initBelnoVex onComplete code = [" + code + "] message = [" + message + "]");
                registerUniqueIdentity(activity, uniqueKey);
            }
        });

    }

    /**
     * Last step of the registration chain; its outcome is only logged.
     */
    public void setAdvertisePushEnabled(Context context, boolean enabled) {
        BelnoVexManager.getInstance(context).setAdvertisePushEnable(enabled, new NetworkUtility.ObjectListener() {
            @Override
            public void onError(String code, String message) {
                AppLog.infoTagged(tag, "Advertise onError code = [" + code + "] message = [" + message + "]  push " + (enabled ? "On" : "off"));
            }

            @Override
            public void onComplete(String code, String message, JSONObject body) {
                AppLog.infoTagged(tag, "Advertise onComplete code = [" + code + "] message = [" + message + "]  push " + (enabled ? "On" : "off"));
            }
        });
    }

    /**
     * Passes the same flag on to setAdvertisePushEnabled after either outcome, so both settings
     * are always sent together.
     */
    public void setPushEnabled(Context context, boolean enabled) {
        BelnoVexManager.getInstance(context).setPushAlive(enabled, new NetworkUtility.ObjectListener() {
            @Override
            public void onError(String code, String message) {
                AppLog.infoTagged(tag, "setPushEnable onError code = [" + code + "] message = [" + message + "]  push " + (enabled ? "On" : "off"));
                setAdvertisePushEnabled(context, enabled);
            }

            @Override
            public void onComplete(String code, String message, JSONObject body) {
                AppLog.infoTagged(tag, "setPushEnable onComplete code = [" + code + "] message = [" + message + "]  push " + (enabled ? "On" : "off"));
                setAdvertisePushEnabled(context, enabled);
            }
        });
    }

    /**
     * Builds a body like
     * {"rgstId":"","useType":useType,"pushInfo":[{"pushType":"001","useYn":push1},...]}; the flag
     * values are sent as given, without checking for "Y" or "N".
     */
    public void sendPushSettings(Context context, String push1, String push2, String push3, String useType, boolean show, ResultListener listener) {
        JSONObject payload = new JSONObject();
        JSONArray pushInfo = new JSONArray();
        try {
            pushInfo.put(buildPushItem("001", push1));
            pushInfo.put(buildPushItem("002", push2));
            pushInfo.put(buildPushItem("003", push3));
            payload.put("rgstId", "");
            payload.put("useType", useType);
            payload.put("pushInfo", pushInfo);
        } catch (Exception e) {
            AppLog.errorTagged(tag, e.toString());
        }

        ApiRequest request = new ApiRequest(Endpoint.MembershipEndpoints.pushInfoPost);
        request.setBody(payload.toString());
        ApiClient.send(context, request, show, new ApiCallback() {
            @Override
            public void onResponse(ApiResponse response) {
                try {
                    JSONObject resObj = new JSONObject(response.getBody());
                    // Both resultCode and resultMsg must be present: if either is missing,
                    // getString throws and the listener is not called, even for "0000".
                    String resCode = resObj.getString("resultCode");
                    String resMsg = resObj.getString("resultMsg");

                    // Only a response reporting the pushInfoPost endpoint is acted on; any other
                    // is silently ignored.
                    if (response.getEndpoint() == Endpoint.MembershipEndpoints.pushInfoPost)
                        if (resCode != null) {
                            // Code "4000" ends quietly, with neither the listener nor a toast.
                            if (resCode.equals("4000")) {
                                return;
                            } else if (resCode.equals("0000")) {
                                listener.onResult(response);
                            } else {
                                // Any other code shows the server's resultMsg to the user and does
                                // not call the listener.
                                Toast.makeText(context,
                                        resMsg,
                                        Toast.LENGTH_SHORT
                                ).show();
                            }
                        }
                } catch (Exception e) {
                    AppLog.errorTagged(tag, e.toString());
                }
            }
        });
    }

    /**
     * Maps each boolean to "Y" for true and "N" for false before delegating.
     */
    public void sendPushSettingsWithFlags(Context context, boolean push1, boolean push2, boolean push3, String useType, boolean show, ResultListener listener) {
        sendPushSettings(context,
                push1 ? "Y" : "N",
                push2 ? "Y" : "N",
                push3 ? "Y" : "N",
                useType, show, listener);
    }

    /**
     * Both outcomes go on to setPushEnabled(activity, true), so registering an identity always
     * requests push on.
     */
    public void registerUniqueIdentity(Activity activity, String uniqueKey) {
        BelnoVexManager.getInstance(activity).setUniqueIdentity(uniqueKey, false, null, new NetworkUtility.ObjectListener() {
            @Override
            public void onError(String code, String message) {
                AppLog.infoTagged(tag, "setUniqueIdentity onError code = [" + code + "] message = [" + message + "]");
                setPushEnabled(activity, true);
            }

            @Override
            public void onComplete(String code, String message, JSONObject body) {
                AppLog.infoTagged(tag, "setUniqueIdentity onComplete code = [" + code + "] message = [" + message + "]");
                setPushEnabled(activity, true);
            }
        });
    }
}
