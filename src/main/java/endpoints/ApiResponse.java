package endpoints;

/**
 * The answer of one API call: the endpoint it was sent to, the raw body text (the JSON envelope
 * {"resultCode", "resultMsg", "resultData"}), and for a failed call an error code and message.
 */
public class ApiResponse {
    private final Endpoint endpoint;
    private final String body;
    private final String errorCode;
    private final String errorMessage;

    public ApiResponse(Endpoint endpoint, String body, String errorCode, String errorMessage) {
        this.endpoint = endpoint;
        this.body = body;
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public Endpoint getEndpoint() {
        return endpoint;
    }

    public String getBody() {
        return body;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getMessage() {
        return errorMessage;
    }
}
