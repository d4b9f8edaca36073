package app.util;

import android.os.Build;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.Collection;

/**
 * Proxy 클래스의 instance를 편리하게 생성하기 위한 클래스
 *
 */
@SuppressWarnings("unchecked")
public class ProxyUtils {

    /**
     * 주어진 클래스로 캐스팅 가능한 Proxy 객체를 생성하여 반환한다.
     * handler가 {@code null}이면 {@code null}을 반환한다.
     *
     * @param interfaceClass Proxy가 가질 인터페이스를 나타내는 {@link Class} 객체
     * @param handler        Proxy의 동작을 나타내는 {@link InvocationHandler}
     * @param <T>            Proxy가 가질 인터페이스를 나타내는 객체 타입
     * @return 생성된 Proxy 객체
     */
    public static <T> T newProxy(Class<T> interfaceClass, InvocationHandler handler) {
        if (handler == null) {
            return null;
        }

        // The proxy uses this class's loader. interfaceClass must be an interface visible to that
        // loader, or newProxyInstance throws IllegalArgumentException.
        return interfaceClass.cast(Proxy.newProxyInstance(ProxyUtils.class.getClassLoader(),
                new Class[]{interfaceClass}, handler));
    }

    /**
     * 주어진 값이 {@link Collection} 안에 포함되어 있는지를 여부를 반환한다.
     * 디버그 빌드인 경우 ":dev" 접미사를 붙인 값도 함께 검사한다.
     * <p>
     * 예) "hello"라는 값이 입력인 경우 "hello:dev" 이라는 값도 비교한다.
     *
     * @param collection {@link Collection} collection instance
     * @param value      predicate value
     * @return {@link Collection#contains(Object)} 또는 {@link Collection#contains(Object)}의 반환 값
     */
    public static boolean containsWithDev(Collection<String> collection, String value) {
        // The ":dev" variant is checked only on eng and userdebug builds. User builds need an
        // exact match.
        return collection.contains(value) || (isDebugBuild() && collection.contains(value + ":dev"));
    }

    /**
     * 현재 빌드가 DEBUG 버전인지 여부 반환
     *
     * @return {@link Build} eng 또는 userdebug인 경우 {@code true}
     */
    private static boolean isDebugBuild() {
        return "eng".equals(Build.TYPE) || "userdebug".equals(Build.TYPE);
    }
}
