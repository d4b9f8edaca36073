package com.draledex.commonlib.database.ydb.yrsutil;

import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * Bean 클래스를 <b>감시</b>할 수 있도록(Reflection 기반) public SetterMethod<br>
 * SetterMethodManager Map을 생성 관리한다.<br> 
 * (단, Bean은 1개의 인자를 받는 public SetterMethod만 존재하면 된다.)<br>
 * 또한, Bean 인스턴스 생성을 생성 책임을 담당한다.
 */
public class BeanManager {
	
	// Setter Method가 구현된 Bean 클래스
	private Class m_beanClass = null;
	
	// ResultSet의 각 ColumnNamedd Member에 mapping 시킬 Method를 담고 있는 Manager를 내부적으로 보관
	private HashMap m_mapSetterMethodManager;
	
	
	/**
	 * 생성자 
	 * @param beanClass
	 */
	public BeanManager(Class beanClass) {
		
		// Bean Class 반영
		m_beanClass = beanClass;
		
		// Member(Column)별 Setter Method 관리 Manager를 담아둘 Map 생성
		m_mapSetterMethodManager = new HashMap();
		
		// Bean 클래스에서 SetterMethod를 추출
		Method aMethod[] = m_beanClass.getMethods();
		
		for (int i = 0; i < aMethod.length; i++) {
			
			// set이 앞에 붙고, argument가 1개인 메소드일 경우에만 생성
			if (aMethod[i].getName().startsWith("set") && 
				aMethod[i].getParameterTypes().length == 1) { 
				
				// Member Setter Method를 통해 invoke 할 수 있게 관리해줄 Manager 생성
				SetterMethodManager ssmmm = new SetterMethodManager(aMethod[i]);
				
				// Method를 사용할 Member 명으로 Setter Method Manager를 Map에 Binding
				m_mapSetterMethodManager.put(ssmmm.getTargetMemberNameUpperCase(), ssmmm);
			}
		}
	}
	
	/**
	 * Bean Class Name을 반환
	 * @return BeanClass Name
	 */
	public String getName() {
		return m_beanClass.getName();
	}
	
	/**
	 * SetterMethodManager를 Member 명으로 찾아서 반환해 준다.
	 * @param columnLabel 멤버명
	 * @return
	 */
	public SetterMethodManager getSetterMethodManager(String columnLabel) {
		return (SetterMethodManager)m_mapSetterMethodManager.get(columnLabel.toUpperCase());
	}
	
	/**
	 * SetterMethodManager가 존재하는지 확인해 주는 메소드(Member 명으로 요청).<br>
	 * @param columnLabel 멤버명
	 * @return Setter 메소드 존재 여부
	 */
	public boolean hasSetterMethod(String columnLabel) {
		return m_mapSetterMethodManager.get(columnLabel.toUpperCase()) != null;
	}
	
	/**
	 * Bean Class(VO)의 인스턴스를 생성하여 반환해 준다
	 * @return
	 * @throws IllegalAccessException
	 * @throws InstantiationException
	 */
	public Object newBeanInstance()
	 throws IllegalAccessException,InstantiationException {
		return m_beanClass.newInstance();
	}
}
