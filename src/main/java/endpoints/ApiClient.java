/*
 * Runs REST calls off the main thread and delivers each result back on it. Every public overload
 * funnels into request with a withToken flag, which may show a wait dialog, hands execute to a
 * shared cached thread pool, then posts the dialog dismissal and the callback through a
 * main-looper Handler. execute builds the url, headers and body, reads the reply, and turns HTTP
 * errors and exceptions alike into an ApiResponse. A failure is seen as a null body with an error
 * code.
 */
package endpoints;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.fenvovik.ebook.common.b2c.common.DevSettings;
import com.fenvovik.ebook.common.b2c.util.DeviceUtil;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.prefs.AppPreferences;
import logging.AppLog;

/**
 * Sends an ApiRequest to the REST API and hands the ApiResponse to the callback on the main thread.
 * The url is the endpoint's own url, or DevSettings.apiServer when it has none, then the endpoint
 * path and any added path segments. GET and DELETE carry the parameters as a query string, other
 * methods as a JSON object (or the text set with setBody), with the app's headers from
 * DeviceUtil.buildHeaders (device, app, ticket). showProgress shows a wait dialog on an
 * Activity while the call runs. withToken adds the stored access token as a Bearer header.
 */
public class ApiClient {
    private static final String TAG = "ApiClient";
    /** Error code of a call that got no answer from the server. */
    public static final String ERROR_NETWORK = "9001";
    /**
     * Connect and read timeouts are in milliseconds, 30 seconds each; a server that stalls longer
     * makes the call end as ERROR_NETWORK.
     */
    private static final int TIMEOUT = 30000;

    /**
     * With a cached pool, each call takes an idle thread or a new one, so concurrent calls are not
     * queued behind each other.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();
    /**
     * Posting here runs the dismissal and the callback on the UI thread, whichever worker finished
     * the call.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Sends without the access token.
     */
    public static void request(Context context, ApiRequest request, boolean showProgress, ApiCallback callback) {
        request(context, request, showProgress, callback, false);
    }

    public static void request(Context context, ApiRequest request, boolean showProgress, ApiCallback callback, boolean withToken) {
        // This runs on the caller's thread, so a call with showProgress is made from the main
        // thread. The dialog is shown only for an Activity that is not finishing. It is
        // indeterminate and not cancelable, so it stays until the response is posted.
        final ProgressDialog progress = showProgress && context instanceof Activity && !((Activity) context).isFinishing()
                ? ProgressDialog.show(context, null, null, true, false) : null;
        executor.execute(() -> {
            final ApiResponse response = execute(request, withToken);
            mainHandler.post(() -> {
                // The dismiss error is swallowed so that the callback below still runs.
                if (progress != null && progress.isShowing()) {
                    try {
                        progress.dismiss();
                    } catch (Exception ignored) {
                    }
                }
                // With a null callback the call still runs, but its response is dropped.
                if (callback != null) {
                    callback.onResponse(response);
                }
            });
        });
    }

    /**
     * The following methods are other names for request; each passes its arguments on, and the
     * four-argument ones pass withToken as false.
     */
    public static void send(Context context, ApiRequest request, boolean showProgress, ApiCallback callback) {
        request(context, request, showProgress, callback, false);
    }

    public static void send(Context context, ApiRequest request, boolean showProgress, ApiCallback callback, boolean withToken) {
        request(context, request, showProgress, callback, withToken);
    }

    public static void sendAsync(Context context, ApiRequest request, boolean showProgress, ApiCallback callback, boolean withToken) {
        request(context, request, showProgress, callback, withToken);
    }

    public static void sendRequest(Context context, ApiRequest request, boolean showProgress, ApiCallback callback) {
        request(context, request, showProgress, callback, false);
    }

    public static void requestAuth(Context context, ApiRequest request, boolean showProgress, ApiCallback callback, boolean withToken) {
        request(context, request, showProgress, callback, withToken);
    }

    public static void post(Context context, ApiRequest request, boolean showProgress, ApiCallback callback) {
        request(context, request, showProgress, callback, false);
    }

    /**
     * Runs the call on the current thread.
     */
    static ApiResponse execute(ApiRequest request, boolean withToken) {
        Endpoint endpoint = request.getEndpoint();
        HttpURLConnection connection = null;
        try {
            String base = endpoint.getUrl() != null && endpoint.getUrl().length() > 0 ? endpoint.getUrl() : DevSettings.apiServer;
            String path = endpoint.getPath() + request.getExtraPath();
            // Example: a base ending in /v1/ and a path /books plus an added segment /12 give
            // .../v1/books/12. trimEnd and the leading-slash strip keep the joint at one slash.
            String url = trimEnd(base) + "/" + (path.startsWith("/") ? path.substring(1) : path);
            String method = endpoint.getMethod();
            boolean query = "GET".equals(method) || "DELETE".equals(method);
            // Empty params add no "?" at all.
            if (query && !request.getParams().isEmpty()) {
                url += "?" + queryString(request.getParams());
            }
            AppLog.logDebug(TAG, method + " " + url);

            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method);
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            // DEVICE_ID from the request goes into the map after the shared headers, so it
            // replaces any DEVICE_ID they already hold.
            Map<String, String> headers = DeviceUtil.Companion.buildHeaders();
            if (request.getDeviceId() != null) {
                headers.put("DEVICE_ID", request.getDeviceId());
            }
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            // A missing or empty stored token sends the call without Authorization instead of
            // failing it.
            if (withToken) {
                String token = AppPreferences.Companion.getInstance().getAccessToken();
                if (token != null && token.length() > 0) {
                    connection.setRequestProperty("Authorization", "Bearer " + token);
                }
            }
            if (!query) {
                // A body set with setBody wins, and the params are then not sent. With no params,
                // Gson gives "{}".
                String body = request.getBody() != null ? request.getBody() : new Gson().toJson(request.getParams());
                byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                // Content-Length is the UTF-8 byte count, not the char count; a character such as
                // é counts as 2.
                connection.setFixedLengthStreamingMode(bytes.length);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(bytes);
                }
            }

            // The request is sent here if it was not already, and the call waits for the status.
            int status = connection.getResponseCode();
            // Statuses of 400 and up are read from the error stream, which can be null when there
            // is no body, hence the empty-text fallback.
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            String text = in != null ? readAll(in) : "";
            if (status >= 400) {
                AppLog.logError(TAG, "HTTP " + status + " " + url);
                // The status becomes the error code and the server's text the message, while the
                // body stays null.
                return new ApiResponse(endpoint, null, String.valueOf(status), text);
            }
            return new ApiResponse(endpoint, text, null, null);
        } catch (Exception e) {
            AppLog.logError(TAG, "request failed : " + e);
            // Bad urls, timeouts, lost connections and stream errors all end here as
            // ERROR_NETWORK, with the exception text as the message, instead of escaping the
            // worker thread.
            return new ApiResponse(endpoint, null, ERROR_NETWORK, e.toString());
        } finally {
            if (connection != null) {
                // Runs on success and failure alike, so the connection is released either way.
                connection.disconnect();
            }
        }
    }

    private static String trimEnd(String base) {
        // Only one trailing slash is removed: "a//" becomes "a/".
        return base.endsWith("/") ? base.substring(0, base.length() - 1) : base;
    }

    private static String queryString(Map<String, Object> params) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Object> e : params.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            Object v = e.getValue();
            // Keys and values are URL-encoded as UTF-8, in the map's order (insertion order for
            // ApiRequest). A null value becomes empty and a string goes as it is; any other value
            // goes as its JSON text, e.g. 5 stays 5 and a list [1,2] becomes %5B1%2C2%5D.
            sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(v == null ? "" : v instanceof String ? (String) v : new Gson().toJson(v), "UTF-8"));
        }
        return sb.toString();
    }

    private static String readAll(InputStream in) throws Exception {
        // try-with-resources closes the stream that was passed in.
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            // Copies 8 KB at a time until read returns -1. The text is decoded as UTF-8, whatever
            // charset the response declares.
            while ((n = input.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        }
    }
}
