package udk.android.util;

/**
 * Factory for T, one result per newInstance call.
 */
public interface InstanceFactory <T> {

	/**
	 * 인스턴스를 생성하여 리턴한다.
	 */
	public T newInstance();
}
