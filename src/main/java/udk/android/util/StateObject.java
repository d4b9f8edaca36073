package udk.android.util;

/**
 * A value that inner classes and other threads can change.
 */
public class StateObject<T> {

	public volatile T value;

	public StateObject(T value) {
		this.value = value;
	}
}
