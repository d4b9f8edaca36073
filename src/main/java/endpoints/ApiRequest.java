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
}
