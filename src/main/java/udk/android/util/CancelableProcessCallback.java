package udk.android.util;

/**
 * Encapsulates callback functionality for cancelable process.  
 */
public interface CancelableProcessCallback<E1, E2> extends ProcessCallback<E1, E2> {
    
    /**
     * Invoked when the cancelable process is cancelled.
     */
    void onCancel( );
    
}
