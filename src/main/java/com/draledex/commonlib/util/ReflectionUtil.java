package com.draledex.commonlib.util;

import java.io.File;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

public class ReflectionUtil {
	// ///////////////////////////////////////////////////////////////////////////
	// CLASS PATH
	// ///////////////////////////////////////////////////////////////////////////
	/**
	 * 클래스의 패키지내 최상위 디렉토리 경로를 가져온다. (WEB-INF/classes 가 최상위)
	 * 
	 * @param p_class
	 *            클래스
	 * 
	 * @return 최상위 디렉토리 경로(Class.getResource 로 찾은 경로, Ex, C:/.../WEB-INF/classes)
	 */
	public static String getPackageRootFilePath(Class p_class) {
		java.net.URL l_resource = p_class.getResource("/");
		String l_path = l_resource.getPath();
		l_path = l_path.replaceAll((File.separatorChar == '\\' ? "^/|^file:/"
				: "^file:"), "");

		if (l_path.indexOf("!") > -1)
			l_path = l_path.substring(0, l_path.indexOf("!")); // WEB-INF/lib/***.jar

		return l_path;
	}

	// ///////////////////////////////////////////////////////////////////////////
	// REFLECTION
	// ///////////////////////////////////////////////////////////////////////////
	/**
	 * Setter, Getter Method 에서 property name 를 추출한다.
	 * 
	 * Ex, setUserName -> userName
	 * 
	 * @param p_method
	 *            메소드
	 * 
	 * @return property name
	 */
	public static String getSetterGetterMethodPropertyName(Method p_method) {
		String l_propertyName = p_method.getName().substring(3); // set|get 을
																	// 없앤다.
		l_propertyName = new StringBuffer()
				.append(l_propertyName.substring(0, 1).toLowerCase()).append(
						l_propertyName.substring(1)).toString();

		return l_propertyName;
	}

	/**
	 * Getter 메소드 여부를 확인한다.
	 * 
	 * Setter -> public void setXXX(AAA value) Getter -> public AAA getXXX()
	 * 
	 * @param p_method
	 *            메소드
	 * 
	 * @return true(Getter), false(아님)
	 */
	public static boolean isGetterMethod(Method p_method) {
		boolean l_isGetteMethod = p_method.getName().startsWith("get")
				&& p_method.getName().length() > 3
				&& p_method.getParameterTypes().length == 0
				&& Modifier.isPublic(p_method.getModifiers())
				&& !Modifier.isStatic(p_method.getModifiers())
				&& p_method.getDeclaringClass() != Object.class
				&& p_method.getReturnType() != void.class;

		return l_isGetteMethod;
	}

	/**
	 * 클래스가 Number Class 인지 체크한다.
	 * 
	 * @param p_class
	 *            클래스
	 * 
	 * @return Number Class 여부
	 */
	public static boolean isNumberClass(Class p_class) {
		return (p_class == Integer.class || p_class == Long.class
				|| p_class == Double.class || p_class == Short.class
				|| p_class == Float.class || p_class == int.class
				|| p_class == long.class || p_class == double.class
				|| p_class == short.class || p_class == float.class);
	}
}
