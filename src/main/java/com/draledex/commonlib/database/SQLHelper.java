package com.draledex.commonlib.database;

import com.draledex.commonlib.util.AssignChecker;
import com.draledex.commonlib.util.RegexUtil;
import com.draledex.commonlib.util.StringUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ResourceBundle;

import codec.Base64Util2;

public class SQLHelper
{
	public final static short DB_TYPE_ORACLE	= 1;
	public final static short DB_TYPE_MSSQL		= 2;
	public final static short DB_TYPE_MYSQL		= 3;
	public final static short DB_TYPE_H2 = 4;
	public final static short DB_TYPE_INFORMIX		= 5;
	public static short s_curDBType = DB_TYPE_ORACLE; //현재 디비종류

	public static String DATE_METHOD = "SYSDATE";

	// 토탈 건수를 가져오는 컬럼명
	public final static String TOTAL_RECORD_COUNT_COLUMN = "TOTALRECORDCOUNT";
	public final static int TOTAL_GET_LIST_PAGE_SIZE = -1;

	static{
		try {
			ResourceBundle rb = ResourceBundle.getBundle("db");
			String driver = rb.getString("DB_DRIVER");

			if(driver.startsWith("com.microsoft")){
				s_curDBType = DB_TYPE_MSSQL;
				DATE_METHOD = "GETDATE()";
			} else if(driver.startsWith("com.mysql")){
				s_curDBType = DB_TYPE_MYSQL;
				DATE_METHOD = "NOW()";
			}else if(driver.startsWith("org.h2")){
				s_curDBType = DB_TYPE_H2;
				DATE_METHOD = "CURRENT_TIMESTAMP()";
			} else if(driver.startsWith("com.informix")){
				s_curDBType = DB_TYPE_INFORMIX;
				DATE_METHOD = "CURRENT";
			}
		}catch (Exception e) {

		}
	}
	private static long lastSequenceTime = 0L;
	private static int sequenceCounter = 0;


	/**
	 * 리소스를 닫아준다.(Connection)
	 *
	 * @param conn
	 */
	public static void close(Connection conn){
		if(conn != null){
			try { conn.close(); } catch (SQLException e) { }
		}
	}
	/**
	 * 리소스를 닫아준다.(Connection, PreparedStatement)
	 *
	 * @param conn
	 * @param pstmt
	 */
	public static void close(Connection conn, PreparedStatement pstmt){
		close(conn);
		close(pstmt);
	}
	/**
	 * 리소스를 닫아준다. (Connection, PreparedStatement, ResultSet)
	 *
	 * @param conn
	 * @param pstmt
	 * @param rs
	 */
	public static void close(Connection conn, PreparedStatement pstmt, ResultSet rs){
		close(conn, pstmt);
		try {
			if(rs != null){ rs.close();}
		} catch (SQLException e) { }
	}
	/**
	 * 리소스를 닫아준다.(PreparedStatement)
	 *
	 * @param pstmt
	 */
	public static void close(PreparedStatement pstmt){
		if(pstmt != null){
			try { pstmt.close(); } catch (SQLException e) { }
		}
	}
	/**
	 * 리소스를 닫아준다. (PreparedStatement, ResultSet)
	 *
	 * @param pstmt
	 * @param rs
	 */
	public static void close(PreparedStatement pstmt, ResultSet rs){
		try {
			if( pstmt != null){ pstmt.close();}
			if( rs != null ){ rs.close(); }
		} catch (SQLException e){ }
	}
	/**
	 * Statement 객체를 닫아준다.
	 */
	public static void close(Statement stat){
		if(stat != null){
			try {stat.close();} catch (SQLException e) { }
		}
	}

	/**
	 * String성 특정 컬럼 범위를 WHERE절 조건으로 넣기위해 사용
	 *
	 * @param columnName String 컬럼이름
	 * @param startValue String 시작값
	 * @param endValue String 끝값
	 * @return String
	 */
	public static String getBetweenClause(String columnName, String startValue, String endValue){
		if(StringUtil.isAssigned(startValue) && StringUtil.isAssigned(endValue)){
			StringBuffer betweenQuery = new StringBuffer();
			betweenQuery.append(" AND ").append(columnName).append(" BETWEEN '").append(escapeStringLiteral(startValue)).append("' AND '").append(escapeStringLiteral(endValue)).append("'");

			return betweenQuery.toString();
		}else{
			return null;
		}
	}
	/**
	 * DB 종류에 따라 concat 할 때 쓰는 기호값을 반환하는 함수
	 *오라클 : || , MSSQL : + , MYSQL : ||
	 *
	 * @return String DB concatReturn
	 */
	public static String getConcatOperator(){
		if(s_curDBType != SQLHelper.DB_TYPE_MSSQL){
			return " || ";
		}else{
			return " + ";
		}
	}

	/**
	 * DB 종류에 따라 현재 날짜를 리턴하는 함수를 반환하는 함수
	 * 오라클 : sysdate , MSSQL : getDate() ...
	 *
	 * @return DB별 현재 날짜를 반환하는 함수
	 */
	public static String getCurrentDateFunction(){
		return DATE_METHOD;
	}

	public static String getCurrentDateFunction(String dbType) {
		if(dbType.startsWith("com.microsoft")){
			return "GETDATE()";
		}else if(dbType.startsWith("com.mysql")){
			return "NOW()";
		}else if(dbType.startsWith("org.h2")){
			return "CURRENT_DATE()";
		}else if(dbType.startsWith("com.informix")){
			return "CURRENT";
		}
		return "SYSDATE";
	}

	public static String getDateClause(String columnName, String startDate, String endDate) throws Exception
	{
		if( !RegexUtil.testEquals( startDate, "[0-9]{8}" ) || !RegexUtil.testEquals( endDate, "[0-9]{8}" ) )
		{
			throw new Exception( "시작일과 종료일은 YYYYMMDD 형식으로 입력해주세요" );
		}
		StringBuffer dateQuery = new StringBuffer();
		if(s_curDBType == SQLHelper.DB_TYPE_MYSQL){
			dateQuery.append( " AND " ).append(columnName).append( " >= '" ).append( startDate ).append( "' AND " ).append(columnName).append( " < DATE_ADD( '" ).append( endDate ).append( "', INTERVAL 1 DAY ) " );
		}else if(s_curDBType != SQLHelper.DB_TYPE_MSSQL){// ORACLE
			dateQuery.append( " AND " ).append(columnName).append( " >= TO_DATE( '" ).append( startDate ).append( "', 'yyyymmdd' ) AND " ).append(columnName).append(" < TO_DATE( '").append( endDate ).append( "', 'yyyymmdd' ) + 1 " );
		}else{
			dateQuery.append( " AND " ).append(columnName).append( " >= '" ).append( startDate ).append( "' AND " ).append(columnName).append( " < dateadd( dd, 1, '" ).append( endDate ).append( "' ) " );
		}

		return dateQuery.toString();
	}
	/**
	 *  In 절 만들기
	 * 예) AND  idx IN ( 2 , 4 , 5 )
	 * @param targetColName		String 	컬럼인자명
	 * @param intArgs			int[]	인자 배열
	 * @return String
	 */
	public static String getInClause(String targetColName, int[] intArgs){
		if(AssignChecker.isEmpty(targetColName) || intArgs == null || intArgs.length < 1){
			return null;
		}
		StringBuffer inClause = new StringBuffer();

		inClause.append(new StringBuffer(" AND ").append(targetColName).append(" IN ( ").toString());

		for(int i = 0; i < intArgs.length; i++){
			inClause.append(new StringBuffer(" ").append(intArgs[i]).append(" ").toString());
			if(i < intArgs.length -1){
				inClause.append(" , ");
			}
		}

		inClause.append(" ) ");

		return inClause.toString();

	}
	/**
	 *  In 절 만들기
	 * 예) AND  idx IN ( '2' , '4' , '5' )
	 * @param targetColName		String 	컬럼인자명
	 * @param strArgs			String[]
	 * @return
	 */
	public static String getInClause(String targetColName, String[] strArgs){
		if(AssignChecker.isEmpty(targetColName) || AssignChecker.isEmpty(strArgs)){
			return null;
		}
		StringBuffer inClause = new StringBuffer();

		inClause.append(new StringBuffer(" AND ").append(targetColName).append(" IN ( ").toString());

		for(int i = 0; i < strArgs.length; i++){
			inClause.append(new StringBuffer(" '").append(escapeStringLiteral(strArgs[i])).append("' ").toString());
			if(i < strArgs.length -1){
				inClause.append(" , ");
			}
		}

		inClause.append(" ) ");

		return inClause.toString();
	}
	/**
	 * 게시판 내용값과 같이 큰값으로 검색을 걸어야 할 때
	 * @param columnName String 컬럼 이름
	 * @param searchValue String 검색 값
	 * @return String
	 */
	public static String getLongDataSearchClause(String columnName, String searchValue){
		if(StringUtil.isAssigned(columnName) && StringUtil.isAssigned(searchValue)){
			StringBuffer likeQuery = new StringBuffer();

			likeQuery.append(" AND CONTAINS(").append(columnName).append(", '%").append(escapeStringLiteral(searchValue)).append("%') > 0");

			return likeQuery.toString();
		}else{
			return null;
		}
	}

	/**
	 * DB의 종류에 따라 NULL값을 반환해주는 함수명을 리턴한다.
	 * ORACLE : nvl, MSSQL : isNull
	 *
	 * @return String nullCheckMethodReturn
	 */
	public static String getNullCheckMethod(){
		if(s_curDBType == SQLHelper.DB_TYPE_MYSQL){
			return "IFNULL";
		}else if(s_curDBType != SQLHelper.DB_TYPE_MSSQL){
			return "NVL";
		}else{
			return "ISNULL";
		}
	}

	/**
	 * 주어진 걸과값(쿼리)의 가장 첫번째 row만 반환해주는 함수
	 *
	 * @param originalQuery
	 * @param topCount
	 * @return
	 */
	public static String getOneRowQuery(String originalQuery, int topCount){

		String resultQuery = "";

		switch(s_curDBType){
		case DB_TYPE_ORACLE:
		default:
			resultQuery = new StringBuffer("SELECT A.* FROM (").append(originalQuery).append(") A WHERE ROWNUM <= ").append(topCount).toString();
			break;
		case DB_TYPE_MSSQL:
			originalQuery = originalQuery.toUpperCase();
			resultQuery = StringUtil.ReplaceString(originalQuery, "SELECT", new StringBuffer("SELECT TOP ").append(topCount).toString());
			break;
		case DB_TYPE_MYSQL:
			resultQuery = originalQuery + " limit " + topCount;
			break;
		}

		return resultQuery;
	}

	/**
	 * 정렬기준(오름차순/내림차순) Query 반환함수
	 * @param columnName
	 * @param orderOption
	 * @return
	 */
	public static String getOrderClause( String columnName, String orderOption ){
		if(StringUtil.isAssigned(columnName) && StringUtil.isAssigned(orderOption)){
			StringBuffer orderByQuery = new StringBuffer();

			orderByQuery.append(" ORDER BY ").append(columnName).append(" ").append(orderOption);

			return orderByQuery.toString();
		}else{
			return null;
		}
	}

	public static Object[] getParamListForPagingQuery( Object[] paramList )
	{
		if(s_curDBType == SQLHelper.DB_TYPE_MSSQL)
		{
			Object[] newParamList = new Object[ paramList.length * 3 ];
			for( int i = 0; i < 3; i++ )
			{
				System.arraycopy( paramList, 0, newParamList, paramList.length * i, paramList.length );
			}
			paramList = newParamList;
		}
		return paramList;
	}

	public static Object[] getParamListForPagingQuery(Object[] paramList, int count){
		if(s_curDBType == SQLHelper.DB_TYPE_MSSQL){
			Object[] newParamList = new Object[paramList.length * count];
			for(int i = 0; i < count; i++){
				System.arraycopy(paramList, 0, newParamList, paramList.length * i, paramList.length);
			}
			paramList = newParamList;
		}
		return paramList;
	}

	/**
	 * 쿼리에 파라미터바인딩을 완료시켜 스트링으로 반환시킨다.
	 *
	 * @param query
	 * @param params
	 * @return
	 */
	public static String getQueryString(String query, Object[] params){
		if(query == null || query.length() < 1 ){ return ""; }
		StringBuffer sbQuery = new StringBuffer();
		int queryBeginIdx = 0;
		int queryEndIdx = 0;
		int paramIdx = 0;

		while((queryEndIdx = query.indexOf("?", queryBeginIdx)) > -1){
			sbQuery.append( query.substring(queryBeginIdx, queryEndIdx ) );
			Object param = params[ paramIdx++ ];
			String strParam = "null";
			if( param != null ){
				strParam = param.toString();
				if(param instanceof String ){
					strParam = new StringBuffer("'").append(strParam).append("'").toString();
				}
			}
			sbQuery.append(strParam);
			queryBeginIdx = queryEndIdx + 1;
		}

		return sbQuery.append(query.substring(queryBeginIdx)).toString();
	}

	/**
	 * String성 특정 컬럼 범위를 WHERE절 조건으로 넣기위해 사용
	 *
	 * @param columnName String 컬럼이름
	 * @param searchValue String 검색값
	 * @return String
	 */
	public static String getSearchClause(String columnName, String searchValue){
		if( StringUtil.isAssigned(columnName) && StringUtil.isAssigned(searchValue) ){
			StringBuffer likeQuery = new StringBuffer();

			likeQuery.append(" AND ").append(columnName).append(" LIKE '%").append(escapeStringLiteral(searchValue)).append("%' ");

			return likeQuery.toString();
		}else{
			return null;
		}
	}

	/**
	 * 문자열 리터럴 안에 들어갈 값의 따옴표(및 MYSQL의 역슬래시)를 이스케이프한다.
	 *
	 * @param value 값
	 * @return 이스케이프된 값
	 */
	private static String escapeStringLiteral(String value){
		if(value == null){ return null; }
		String escaped = value;
		if(s_curDBType == SQLHelper.DB_TYPE_MYSQL){
			escaped = escaped.replace("\\", "\\\\");
		}
		return escaped.replace("'", "''");
	}

	/**
	 * 오라클 시퀀스 비슷하게 만들어서 반환
	 *
	 * @param sizeOfSeq
	 * @return
	 */
	public static synchronized String getSequance(int sizeOfSeq){
		long currentTimeMillis = System.currentTimeMillis();
		if (currentTimeMillis == lastSequenceTime) {
			sequenceCounter++;
		} else {
			sequenceCounter = 0;
		}
		lastSequenceTime = currentTimeMillis;
		String sequance = new StringBuffer(String.valueOf(sequenceCounter)).append("").toString();
		while (sequance.length() < 3)
			sequance = Base64Util2.padLeft("0", sequance);
		sequance = new StringBuffer(String.valueOf(currentTimeMillis)).append(sequance).toString();
		while (sequance.length() < sizeOfSeq) {
			sequance = Base64Util2.padLeft("0", sequance);
		}
		return sequance;
	}
	/**
	 * DB별 SUBSTRING 메서드가 각각 달라 DB별로 만들어 줌
	 * @param columnName 컬럼이름
	 * @param startIndex 시작지점
	 * @param endIndex 종료지점
	 * @return DB별 SUBSTRING 메서드
	 */
	public static String getSubstringMethod(String columnName, int startIndex, int endIndex){

		StringBuffer substringMethod = new StringBuffer();

		if(s_curDBType != SQLHelper.DB_TYPE_MSSQL){//ORACLE
			substringMethod.append("SUBSTR( ");
		}else{//MSSQL
			substringMethod.append("SUBSTRING( ");
		}

		substringMethod.append(columnName).append(" , ").append(startIndex).append(" , ").append(endIndex).append(" )");

		return substringMethod.toString();
	}

	public static int getTotalParameterCntInOriginalSQL(String originalSQL){
		int returnInt = 0;
		int currentPosition = -1;
		while(-1 != (currentPosition = originalSQL.indexOf("?", ++currentPosition))){
			returnInt++;
		}
		return returnInt;
	}

	public static int getTotalRowCount(Connection connection, String originalQuery){
		int totalRowCount = 0;
		LoggableStatement pstmt = null;
		ResultSet rs = null;
		try{
			int frontIdx = originalQuery.indexOf("[");
			int endIdx = originalQuery.indexOf("]");
			String uniqField = originalQuery.substring(frontIdx + 1, endIdx);

			StringBuffer totalCountQuery = new StringBuffer();
			totalCountQuery.append("select count(a.").append(uniqField).append(") as tol from (").append(originalQuery).append(") a");
			pstmt = new LoggableStatement(connection, totalCountQuery.toString());
			System.out.println(new StringBuffer("============= getTotalRowCount execute sql :\n ").append(pstmt.getQueryString()).toString());
			rs = pstmt.executeQuery();
			if(rs.next()){
				totalRowCount = rs.getInt("tol");
			}
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			close(pstmt,rs);
		}
		return totalRowCount;
	}

	public static void main(String[] args) throws Exception{
		System.out.println(getDateClause("REG_DATE","20071002","20071101") );

	}
	/**
	 * 페이징 쿼리 리턴 (getObject로 가져옴)
	 *
	 * ![uniqField] Query where절에 주석으로 고유컬럼명을 써주세요!
	 * EX) "select * from test t where /&#042;[uniqField]&#042;/ t.name = 'aa' " 페이징 처리를 위해서 고유 컬럼(요기서의 uniqField)이 필요합니다.
	 *
	 * @param originalQuery 쿼리
	 * @param pageNo 현재페이지
	 * @param pageSize 페이지당 레코드 수
	 * @return 결과값
	 */
	public static String makePagingQuery(String originalQuery, int pageNo, int pageSize){
		switch( s_curDBType ){
		case DB_TYPE_ORACLE :
		case DB_TYPE_INFORMIX :
		default :
			if ( pageSize != TOTAL_GET_LIST_PAGE_SIZE )
			{
				int rowNum = pageNo * pageSize;
				StringBuffer orderByClause = new StringBuffer();
				orderByClause.append(" ) a order by R desc ) a order by R) where R between to_number( ").append( rowNum - pageSize + 1 ).append(" ) and to_number( ").append( rowNum ).append( " ) " );
				StringBuffer pagingQuery = new StringBuffer();
				pagingQuery.append(" select * from ( select a.*, to_char(rownum+R-1) as TOTALRECORDCOUNT from ( select a.*, rownum R from ( ");
				pagingQuery.append( originalQuery );
				pagingQuery.append( orderByClause );
				originalQuery = pagingQuery.toString();
			}
			break;
		case DB_TYPE_MSSQL :
			/* MSSQL 2000 대응 */
			originalQuery = originalQuery.replaceAll( "select ", "SELECT " );
			originalQuery = originalQuery.replaceAll( "SELECT ", "SELECT TOP 100 percent ");
			int frontIdx = 0;
			int endIdx = 0;
			String uniqField = "";
			try{
				frontIdx = originalQuery.indexOf("[");
				endIdx = originalQuery.indexOf("]");
				uniqField = originalQuery.substring(frontIdx + 1, endIdx);
				if(uniqField.indexOf(".") > -1){
					uniqField = uniqField.substring(uniqField.indexOf(".") + 1);
				}
			}catch(IndexOutOfBoundsException e ){
				throw new RuntimeException("/*[uniqField]*/가 쿼리에 포함되어 있어야 합니다.");
			}
			StringBuffer pagingQuery = new StringBuffer();
			pagingQuery.append(new StringBuffer("SELECT TOP ").append(pageSize).append(" ").toString());
			pagingQuery.append(new StringBuffer("( SELECT COUNT(*) FROM ( ").append(originalQuery).append(" ) LISTTOTAL ) ").append("TOTALRECORDCOUNT").append(", ").toString());
			pagingQuery.append("LISTING2.* FROM ( ").append(originalQuery).append(") LISTING2 ");
			pagingQuery.append(new StringBuffer("WHERE LISTING2.").append(uniqField).append(" NOT IN ( ").toString());
			pagingQuery.append(new StringBuffer("SELECT TOP ").append((pageNo - 1 ) * pageSize).append(" ").toString());
			pagingQuery.append(new StringBuffer("LISTING1.").append(uniqField).append(" FROM ( ").toString()).append(originalQuery).append(") LISTING1 ");
			pagingQuery.append(") ");
			originalQuery = pagingQuery.toString();
			break;

		case DB_TYPE_H2:
		case DB_TYPE_MYSQL :
			originalQuery = makePagingQueryForMYSQL(originalQuery, pageNo, pageSize);
			break;
		}
		return originalQuery;
	}

	/**
	 * MSSQL 정렬문 추가를 위해서 주석을이용 쿼리리던
	 * makePagingQuery를 대체함
	 * pageNo과 pageSize를 이용하여 페이징 쿼리 생성
	 * !!!정렬문은 반드시 무조건 쿼리의 맨 마지막에 있어야함!!!
	 *
	 *  !! Query where절에 주석으로 고유컬럼명을 써주세요!!
	 *  EX) "select * from test t where /&#042;[uniqField]&#042;/ t.name = 'aa' " 페이징 처리를 위해서 고유 컬럼(요기서의 uniqField)이 필요합니다.
	 *
	 * @param originalQuery 쿼리
	 * @param pageNo 현재페이지
	 * @param pageSize 페이지당 레코드 수
	 * @return 결과값
	 */
	public static String makePagingQuery2(String originalQuery, int pageNo, int pageSize){
		if(s_curDBType == SQLHelper.DB_TYPE_MSSQL){
			//MSSQL 2000 대응
			if( AssignChecker.isEmpty( originalQuery ) ){ throw new RuntimeException( "SQL문이 올바르지 않습니다" ); }
			originalQuery = originalQuery.toUpperCase();
			String uniqField = "";
			try{
				int frontIdx = originalQuery.indexOf("[");
				int endIdx = originalQuery.indexOf("]");
				uniqField = originalQuery.substring(frontIdx + 1, endIdx); // Uniq 컬럼명
			}catch(IndexOutOfBoundsException e ){
				throw new RuntimeException("/*[uniqField]*/가 쿼리에 포함되어 있어야 합니다.");
			}
			int selectBeginIndex = originalQuery.indexOf("SELECT");
			if ( selectBeginIndex < 0 ){
				throw new RuntimeException("SELECT문이 아닙니다");
			}
			// SELECT문까지 걸러주기
			selectBeginIndex += 6;
			String endIgnoreQuery = originalQuery.substring( 0, selectBeginIndex );
			originalQuery = originalQuery.substring( endIgnoreQuery.length() );
			if ( originalQuery.indexOf("SELECT") > -1 )
			{
				throw new RuntimeException("서브쿼리는 지원하지 않습니다");
			}

			String orderIgnoreQuery;
			String whereSymbol = " AND ";

			int orderBeginIndex = originalQuery.indexOf("ORDER BY");
			if( orderBeginIndex < 0 ){
				orderIgnoreQuery = "";
			} else {
				orderIgnoreQuery =  " " + originalQuery.substring( orderBeginIndex );
				originalQuery = originalQuery.substring( 0, orderBeginIndex ); // 실제 쿼리문
			}

			if ( originalQuery.indexOf("WHERE") < 0 ){ whereSymbol = " WHERE "; }

			String fromIgnoreQuery = originalQuery.substring( originalQuery.indexOf("FROM") );

			if ( orderIgnoreQuery.indexOf("?") > -1 ){
				throw new RuntimeException("ORDER BY 절에는 파라미터를 넣을 수 없습니다");
			}

			StringBuffer pagingQuery = new StringBuffer();
			pagingQuery.append(new StringBuffer("SELECT TOP ").append(pageSize).append(" ").toString());
			pagingQuery.append(new StringBuffer("( SELECT COUNT(*) ").append(fromIgnoreQuery).append(" ) ").append("TOTALRECORDCOUNT").append(", ").toString());
			pagingQuery.append( originalQuery );
			pagingQuery.append( new StringBuffer( whereSymbol ).append( " " ).append(uniqField).append(" NOT IN ( ").toString());
			pagingQuery.append(new StringBuffer("SELECT TOP ").append((pageNo - 1 ) * pageSize).append(" ").toString());
			pagingQuery.append(new StringBuffer(uniqField).append(" ").append(fromIgnoreQuery).append(orderIgnoreQuery).toString());
			pagingQuery.append(") ").append( orderIgnoreQuery );

			originalQuery = pagingQuery.toString();
		}else{
			originalQuery = makePagingQuery(originalQuery, pageNo, pageSize);
		}
		return originalQuery;
	}

	/**
	 * MSSQL 정렬문 추가를 위해서 주석을이용 쿼리리던
	 * makePagingQuery를 대체함
	 * pageNo과 pageSize를 이용하여 페이징 쿼리 생성
	 * !!!정렬문은 반드시 무조건 쿼리의 맨 마지막에 있어야함!!!
	 *
	 *  !! Query where절에 주석으로 고유컬럼명을 써주세요!!
	 *  EX) "select * from test t where /&#042;[uniqField]&#042;/ t.name = 'aa' " 페이징 처리를 위해서 고유 컬럼(요기서의 uniqField)이 필요합니다.
	 *  !! 만약 서브쿼리일 경우 아우터 컬럼을 포함시켜줘야함
	 *  EX) select * from (
	 *  							select * from test t where t.name = 'aa'  /&#042;[uniqField]&#042;/
	 *  					) outerTable where outerTable.uniqField = XXXX
	 *
	 * @param originalQuery 쿼리
	 * @param pageNo 현재페이지
	 * @param pageSize 페이지당 레코드 수
	 * @return 결과값
	 */
	public static String makePagingQuery3(String originalQuery, int pageNo, int pageSize){
		/*
		 * WITH cceCheckList AS (
			SELECT ROW_NUMBER() OVER(ORDER BY reg_id ASC) AS Row, A.*
			from ( select * from CCE_CHECKLIST ) as A
			where CHECKLISTCD like 'C1%'
			)
			Select *, ( select count(*) from cceCheckList ) TOTAL
			from cceCheckList
			where Row between 1 and 10
		 */
		if(s_curDBType == SQLHelper.DB_TYPE_MSSQL){
			StringBuffer pagingQuery = new StringBuffer();

			String originalQueryUpperCase = originalQuery.toUpperCase();
			String orderByTxt = "ORDER BY ";
			String cutStr = StringUtil.getCutLastString(originalQuery, orderByTxt, "");
			String orderField = StringUtil.isEmpty(cutStr) ? originalQuery.substring(originalQuery.indexOf("[")+1, originalQuery.indexOf("]")) : cutStr;

			int startRow = pageSize * pageNo - ( pageSize - 1 );
			int endRow = pageSize * pageNo;

			String newQuery = originalQueryUpperCase.replaceFirst("SELECT", "SELECT TOP 100 percent ");

			pagingQuery.append( " SELECT TOP 100 percent *, (A.TOTALRECORDCOUNT - A.rown)+1 AS rownum FROM ( " );
			pagingQuery.append( " select A.*, (select count(*) from ( ").append( newQuery ).append( " ) LISTTOTAL) AS TOTALRECORDCOUNT from ").toString();
			pagingQuery.append( new StringBuffer( " ( select ROW_NUMBER() OVER(ORDER BY ").append( orderField).append( ") AS rown, " ).toString());
			pagingQuery.append( new StringBuffer(" A.* FROM ( ").append(newQuery).append( ") A ").toString());
			pagingQuery.append( new StringBuffer(" ) A where rown between ").append( startRow ).append( " and ").append( endRow ).append(" ").toString());
			pagingQuery.append( " ) A order by A.rown ").toString();

			originalQuery = pagingQuery.toString();
		}else{
			originalQuery = makePagingQuery(originalQuery, pageNo, pageSize);
		}

		return originalQuery;
	}

	public static String makePagingQueryForMYSQL(String originalQuery, int pageNo, int pageSize){

		originalQuery += " limit " + new Integer((pageNo-1) * pageSize).toString()+","+new Integer(pageSize).toString();

		return originalQuery;
	}

	public static void printSql( String _sql, Object[] _args )
	{
		System.out.println( getQueryString( _sql, _args )  );
	}


	public static void rollback(Connection conn){
		if(conn != null){
			try {
				conn.rollback();
			} catch (SQLException e) { }
		}
	}

	public static void setObjectForPagingQuery( PreparedStatement pstmt, int paramIdx, Object bindParam, int paramListLength ) throws SQLException
	{
		if(s_curDBType == SQLHelper.DB_TYPE_MSSQL)
		{
			int nowIdx = paramIdx;
			for( int i = 0; i < 3; i++ )
			{
				pstmt.setObject( nowIdx, bindParam );
				nowIdx += paramListLength;
			}
		}
		pstmt.setObject( paramIdx, bindParam );
	}
	/**
	 * restirction count 설정
	 *
	 * @param num - 추출횟수
	 * @return String
	 */
	public static String setRestrictCount(int num){
		ResourceBundle rb = ResourceBundle.getBundle("db");
		String driver = rb.getString("DB_DRIVER");
		StringBuffer sb = null;

		if(driver.startsWith("com.microsoft")){//MSSQL
			sb = new StringBuffer(" TOP ");

		}else if(driver.startsWith("com.mysql")){//MYSQL
			sb = new StringBuffer(" limit ");
			sb.append(num).append(", ");
			num++;
		}else{
			sb = new StringBuffer(" ROWNUM = ");
		}
		sb.append(num);
		return sb.toString();
	}
}
