package endpoints;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One call to an Endpoint: path segments added after the endpoint path, named parameters (query
 * string for GET and DELETE, JSON body otherwise), or a body given as text.
 */
public class ApiRequest {
    private final Endpoint endpoint;
    private final StringBuilder extraPath = new StringBuilder();
    private final Map<String, Object> params = new LinkedHashMap<>();
    private String body;
    private String deviceId;

    public ApiRequest(Endpoint endpoint) {
        this.endpoint = endpoint;
    }

    /**
     * A call by path alone, sent as GET.
     */
    public ApiRequest(String path) {
        this(new Endpoint("", path, "GET"));
    }

    public Endpoint getEndpoint() {
        return endpoint;
    }

    public void addParam(String name, Object value) {
        params.put(name, value);
    }

    public void put(String name, Object value) {
        params.put(name, value);
    }

    public void putParam(String name, Object value) {
        params.put(name, value);
    }

    public void addPath(String segment) {
        extraPath.append('/').append(segment);
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public Map<String, Object> getParams() {
        return params;
    }

    public String getExtraPath() {
        return extraPath.toString();
    }

    public String getBody() {
        return body;
    }

    public String getDeviceId() {
        return deviceId;
    }
    /**
     * The full address ApiClient sends this call to (the endpoint's own server, else DevSettings.apiServer,
     * then the path and added segments), without the query string: the billing calls hand it to Retrofit.
     */
    public String getUrl() {
        String base = endpoint.getUrl() != null && endpoint.getUrl().length() > 0 ? endpoint.getUrl() : com.fenvovik.ebook.common.b2c.common.DevSettings.apiServer;
        if (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        String path = endpoint.getPath() + getExtraPath();
        return base + "/" + (path.startsWith("/") ? path.substring(1) : path);
    }
}
