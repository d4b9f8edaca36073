package com.draledex.commonlib.database.ydb.yrsutil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.util.HashMap;

/**
 * ResultSet - Bean Mapping Manager<br>
 * 
 */
public class MemberMappingManager {
	
	// ResultSet Method에 파라미터로 사용될 Column Name
	private Object[] m_arrGetterMethodParam;
	
	// Mapping될 Data의 Type Name
	private String m_columnType;
	
	// Mapping될 SetterMethod를 통한 Invoke를 위한 Manager
	private SetterMethodManager m_setterMethodManager;
	
	// ResultSet에서 Column의 Data를 가져올 Method Instance
	private Method m_getterMethod;
	
	 // ResultSet Class Instance
	static Class resultSetClass = null;
	
	 // java.lang.String Class Instance
	static Class stringClass = null;
	
	 // Mapping할 ResultSet의 Getter 메소드를 Type Name에 따라 찾아 주기 위한 HashMap
	private static HashMap m_mapGetterMethodName;
	
	
	// MemberMappingManager Class가 사용되기 전에 단 한번만 호출 되도록 Static 영역을 지정하여
	// 초기화 영역으로 사용
	static {
		
		// Data Type 별 ResultSet의 Getter Method를 가져올 수 있도록  HashMap 생성
		m_mapGetterMethodName = new HashMap();
		m_mapGetterMethodName.put("java.lang.Boolean","getBoolean");
		m_mapGetterMethodName.put("boolean","getBoolean");
		m_mapGetterMethodName.put("java.lang.Byte","getByte");
		m_mapGetterMethodName.put("byte","getByte");
		m_mapGetterMethodName.put("java.lang.Short","getShort");
		m_mapGetterMethodName.put("short","getShort");
		m_mapGetterMethodName.put("java.lang.Integer","getInt");
		m_mapGetterMethodName.put("int","getInt");
		m_mapGetterMethodName.put("java.lang.Long","getLong");
		m_mapGetterMethodName.put("long","getLong");
		m_mapGetterMethodName.put("java.lang.Float","getFloat");
		m_mapGetterMethodName.put("float","getFloat");
		m_mapGetterMethodName.put("java.lang.Double","getDouble");
		m_mapGetterMethodName.put("double","getDouble");
		m_mapGetterMethodName.put("java.lang.String","getString");
		m_mapGetterMethodName.put("java.sql.Date","getDate");
		m_mapGetterMethodName.put("java.sql.Time","getTime");
		m_mapGetterMethodName.put("java.sql.Timestamp","getTimestamp");
	}
	
	
	/**
	 * 생성자 
	 * @param columnName Mapping될 DB의 Column Name
	 * @param columnType Mapping될 DB의 Column Type Name
	 * @param setterMethodManager Setter Method를 다루는 Manager
	 * @throws NotSupportedMemberTypeException
	 * @throws NoSuchMethodException
	 */
	public MemberMappingManager(String columnName,String columnType,SetterMethodManager setterMethodManager)
	 throws NotSupportedMemberTypeException,NoSuchMethodException {
		
		// ResultSet 메소드 인자로 필요한 String 대입
		m_arrGetterMethodParam = new Object[1];
		m_arrGetterMethodParam[0] = columnName;
		
		// 타입명을 변수로 담아둠
		m_columnType = columnType;
		
		// Setter Method Manager 관리 변수에 전달
		m_setterMethodManager = setterMethodManager;
		if (m_setterMethodManager != null) {
			
			// Setter Method 에서 매핑될 Type Name 추출 
			String setterObjectTypeName = m_setterMethodManager.getMemberTypeName();
			
			// ResultSet Class 생성 
			if (resultSetClass == null) {
				try {
					resultSetClass = Class.forName("java.sql.ResultSet");
				} catch (ClassNotFoundException e) {
					throw new NoClassDefFoundError(e.getMessage());
				}
			}
			
			// ResultSet Getter Method Name 추출 
			String getterMethodName = (String)m_mapGetterMethodName.get(setterObjectTypeName);
			if (getterMethodName == null) {
				throw new NotSupportedMemberTypeException("MemberType [" + setterObjectTypeName + "] is not supported");
			}
			
			// java.lang.String Class 생성 
			if (stringClass == null) {
				try {
					stringClass = Class.forName("java.lang.String");
				} catch (ClassNotFoundException e) {
					throw new NoClassDefFoundError(e.getMessage());
				}
			}
			
			// ResultSet Column 매핑을 위한 Getter Method 추출
			m_getterMethod = resultSetClass.getMethod(getterMethodName,new Class[] { stringClass });
		}
	}
	
	/**
	 * Object에 ResultSet 매핑
	 * @param beanInstance
	 * @param rs ResultSet
	 * @throws IllegalAccessException
	 * @throws InvocationTargetException
	 */
	public void mapping(Object beanInstance,ResultSet rs)
	 throws IllegalAccessException,InvocationTargetException {
	 	
	 	if (m_setterMethodManager == null) {
	 		return;
	 	}
	 	
	 	// Getter로부터 값을 추출
		Object columnValue = m_getterMethod.invoke(rs,m_arrGetterMethodParam);
		
		// Setter Method 진입
		m_setterMethodManager.invoke(beanInstance,columnValue);
	}
}
