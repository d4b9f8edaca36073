package udk.android.util;

/**
 * Define callback interface class for a process that succeeds or fails
 *
 * @param <E1>
 * 	Type of a result of onSuccess
 * @param <E2>
 * 	Type of a result of onFailure
 */
public interface ProcessCallback<E1, E2> {

	void onSuccess(E1 successResult);

	void onFailure(E2 failureResult);
}
