package com.draledex.commonlib.database.ydb.yrsutil;

import java.lang.reflect.InvocationTargetException;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

/**
 * SQL Result Set - Bean 변환 Manager<br><br>
 * BeanManager와 ResultSetMetaData를 연결하여 MemberMappingManager 배열을 생성 및 관리한다.<br>
 *
 * @see BeanManager
 */
public class MappingManager {
	
	// Bean Class를 감시할 수 있는 BeanManager 인스턴스
	private BeanManager m_beanManager;
	
	// ResultSet의 각 Column에 대한 BeanManager Method Mapping Class를 담을 배열
	private MemberMappingManager[] arrMmm;
	
	
	/**
	 * 생성자
	 * ResultSetMetaData의 Column Name과 Column Type Name을 찾아서 MemberMappingManager 배열 적용
	 * BeanManager로부터 ColumnName이 매치되는 Member의 SetterMethodManager를 찾아 MMM에 전달
	 * ResultSet Method에 Mapping될 MemberMapping을 생성
	 * @param beanManager BeanManager 인스턴스
	 * @param rsmd ResultSetMetaData
	 * @throws NotSupportedMemberTypeException
	 * @throws NoSuchMethodException
	 * @throws SQLException
	 */
	public MappingManager(BeanManager beanManager,ResultSetMetaData rsmd)
	 throws NotSupportedMemberTypeException,NoSuchMethodException,SQLException {
	 	
	 	// BeanManager 반영
	 	m_beanManager = beanManager;
	 	
	 	// Column 명에 따른 Mapping Manager 생성
	 	int columnCount = rsmd.getColumnCount();
	 	arrMmm = new MemberMappingManager[columnCount];
	 	for (int i = 0; i < arrMmm.length; i++) {
	 		arrMmm[i] = new MemberMappingManager(
	 						rsmd.getColumnName(i + 1), //Column 명칭 
	 						rsmd.getColumnTypeName(i + 1), //SQL Type Name 
	 						m_beanManager.getSetterMethodManager(rsmd.getColumnName(i + 1))//검색 할 Member Name 
	 					);
	 	}
	 }
	
	/**
	 * Result Set Data를 Mapping된 Bean / VO 인스턴스에 넣는다.
	 * @param beanInstance	Bean / VO 인스턴스
	 * @param rs			ResultSet
	 * @throws IllegalAccessException
	 * @throws InvocationTargetException
	 */
	public void mapping(Object beanInstance,ResultSet rs)
	 throws IllegalAccessException,InvocationTargetException {
	 	
	 	for (int i = 0; i < arrMmm.length; i++) {
	 		arrMmm[i].mapping(beanInstance,rs);
	 	}
	 }
	
	 /**
	  * BeanManager를 통해 해당 Bean의 Instance를 생성해 반환한다.
	  * @return Bean Instance
	  * @throws IllegalAccessException
	  * @throws InstantiationException
	  */
	public Object newBeanInstance()
	 throws IllegalAccessException,InstantiationException {
		return m_beanManager.newBeanInstance();
	}
}
