package udk.android.util;

/**
 * Define callback interface class for Abortable process
 *
 * @param <E1>
 * 	Type of a result of onSuccess
 * @param <E2>
 * 	Type of a result of onFailure
 * @param <E3>
 * 	Type of a result of onAbort
 */
public interface AbortableProcessCallback<E1, E2, E3>
{
	/**
	 * Called on normal process stop
	 *
	 * @param successResult
	 * 		Result of onSuccess
	 */
	void onSuccess(E1 successResult);

	/**
	 * Called on abnormal process stop
	 *
	 * @param failureResult
	 * 		Result of onFailure
	 */
	void onFailure(E2 failureResult);

	/**
	 * Called on abort of the process
	 *
	 * @param abortResult
	 * 		Result of onAbort
	 */
	void onAbort(E3 abortResult);
}
