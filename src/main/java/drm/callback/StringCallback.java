package drm.callback;

/**
 * Simple {@link String} callback.
 */
public interface StringCallback {
	public void onResult(String value);
}
