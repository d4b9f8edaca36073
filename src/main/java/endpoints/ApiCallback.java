package endpoints;

/**
 * Receives the answer of one ApiClient call on the main thread. A failed call still arrives here,
 * with a null body and the error code and message set.
 */
public interface ApiCallback {
    void onResponse(ApiResponse response);
}
