package callbacks;

/** Receives results of type T. */
public interface ResultCallback<T> {
    void onResult(Result<T> result);
}
