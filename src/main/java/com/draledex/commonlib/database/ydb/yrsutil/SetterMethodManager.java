package com.draledex.commonlib.database.ydb.yrsutil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Bean Class의 Member Setter Method 관리 Container
 * SetterMethod Name 요청 시, setId => id로 바꾸어주며 ResultSet Column과 비교 할때 사용 모든 Method Access는 java.lang.reflect.Method API를 이용
 * 
 */
public class SetterMethodManager {
	
	// setter Method Instance
	private Method m_setterMethod;
	
	// setter Method -> Bean Member Method
	private String m_targetMemberName;
	
	
	/**
	 * 생성자
	 * SetterMethod로부터 setter가 전환된 Member 대상 Method 명칭을 추출
	 * @param setterMethod
	 */
	SetterMethodManager(Method setterMethod) {
		
		m_setterMethod = setterMethod;
		
		// 'set' 3글자를 제외하고 첫번째 글자를 소문자로 변환한 후에 나머지 문자열을 붙인다.
		String sTarget = getName().substring(3);
		
		m_targetMemberName = new StringBuffer(sTarget.substring(0,1).toLowerCase())
		.append(sTarget.substring(1)).toString();
	}
	
	/**
	 * SetterMethod의 인자의 Type을 반환한다.
	 * @return SetterMethod 인자 Type
	 */
	public Class getMemberType() {
		return m_setterMethod.getParameterTypes()[0];
	}
	
	/**
	 * SetterMethod의 인자의 Type Name을 반환한다.
	 * @return SetterMethod 인자 Type
	 */
	public String getMemberTypeName() {
		return this.getMemberType().getName();
	}
	
	/**
	 * SetterMethod의 명칭을 반환한다.
	 * @return SetterMethod 명칭
	 */
	public String getName() {
		return m_setterMethod.getName();
	}
	
	/**
	 * Bean Member의 명칭을 추출하기 위한 메소드.
	 * 추출된 명칭은 Bean의 Member명과 Result Set Column명을 비교하기 위해 사용된다.
	 * @return setter method 명에서 유추된 Member 명
	 */
	public String getTargetMemberName() {
		return m_targetMemberName;
	}
	
	/**
	 * Result Set Column명과 Bean Member명을 비교하기 위해 Setter Method 명칭으로부터 유추된 Member 명을 대문자로 변환하여 반환한다.
	 * @return setter method 명에서 유추된 Member 명칭의 대문자
	 */
	public String getTargetMemberNameUpperCase() {
		return this.getTargetMemberName().toUpperCase();
	}
	
	/**
	 * Invoke SetterMethod
	 * @param obj
	 * @param args
	 * @return
	 * @throws IllegalAccessException
	 * @throws InvocationTargetException
	 */
	public Object invoke(Object obj,Object args)
	 throws IllegalAccessException,InvocationTargetException {
		
		return m_setterMethod.invoke(obj,new Object[] { args });
	}
}
