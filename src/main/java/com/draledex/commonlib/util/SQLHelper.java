package com.draledex.commonlib.util;

import com.draledex.commonlib.database.LoggableStatement;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ResourceBundle;

public class SQLHelper {
	public static final int TOTAL_GET_LIST_PAGE_SIZE = -1;
	public static final String TOTAL_RECORD_COUNT_COLUMN = "TOTALRECORDCOUNT";

	private static short dbType = 1; // 1:ORACLE, 2:MSSQL, 3:MYSQL
	public static String DATE_METHOD = "SYSDATE";

	private static long lastSequenceTime = 0L;
	private static int sequenceCounter = 0;

	static {
		try {
			ResourceBundle bundle = ResourceBundle.getBundle("db");
			String jdbcDriver = bundle.getString("DB_DRIVER");
			if (jdbcDriver.startsWith("com.microsoft")) {
				dbType = 2;
				DATE_METHOD = "GETDATE()";
			} else if (jdbcDriver.startsWith("com.mysql")) {
				dbType = 3;
				DATE_METHOD = "NOW()";
			}
		} catch (Exception e) {
			// Do nothing
		}
	}

	public static void close(Connection con) {
		try {
			if (con != null) {
				con.close();
			}
		} catch (SQLException se) {
		}
	}

	public static void close(Connection con, PreparedStatement pstmt) {
		close(con);
		close(pstmt);
	}

	public static void close(Connection con, PreparedStatement pstmt,
			ResultSet rs) {
		close(con);
		close(pstmt, rs);
	}

	public static void close(PreparedStatement pstmt) {
		try {
			if (pstmt != null) {
				pstmt.close();
			}
		} catch (SQLException se) {
		}
	}

	public static void close(PreparedStatement pstmt, ResultSet rs) {
		try {
			if (pstmt != null) {
				pstmt.close();
			}
		} catch (SQLException se) {
		}
		try {
			if (rs != null) {
				rs.close();
			}
		} catch (SQLException se) {
		}
	}

	public static void close(Statement stmt) {
		try {
			if (stmt != null) {
				stmt.close();
			}
		} catch (SQLException se) {
		}
	}

	/**
	 * BETWEEN절 쿼리에서 시작값과 끝값 주기<br/>
	 * 
	 * @param field
	 * @param strt
	 * @param end
	 * @return
	 */
	public static String getBetweenClause(String field, String strt, String end) {
		String result = null;
		if (StringUtil.isAssigned(strt) && StringUtil.isAssigned(end)) {
			result = new StringBuffer(" AND ").append(field)
					.append(" BETWEEN ").append(strt).append(" AND ").append(
							end).toString();
		}
		return result;
	}

	/**
	 * 현재 DB종류에 대해서 concatenation(concat) 키워드를 리턴한다. oracle 의 경우는 ||, mssql은 +를 리턴한다.
	 * 
	 * @return String
	 */
	public static String getConcatOperator() {
		String result = " || ";
		if (dbType == 2) {
			result = " + ";
		}
		return result;
	}

	/**
	 * 현재 DB종류에 대해서 날짜를 얻는 함수를 이용한다. oracle 의 경우는 SYSDATE, mssql은 GETDATE()를
	 * 리턴한다.
	 * 
	 * @return String
	 */
	public static String getCurrentDateFunction() {
		return DATE_METHOD;
	}

	/**
	 * DB종류에 대해서 현재날짜를 얻는 함수를 이용한다. oracle 의 경우는 SYSDATE, mssql은 GETDATE()를
	 * 리턴한다.
	 * 
	 * @return String
	 */
	public static String getCurrentDateFunction(String jdbcDriver) {
		String function = "SYSDATE";
		if (jdbcDriver.startsWith("com.microsoft")) {
			function = "GETDATE()";
		} else if (jdbcDriver.startsWith("com.mysql")) {
			function = "NOW()";
		}
		return function;
	}

	/**
	 * 날짜범위 검색절(시작일~종료일) 리턴
	 * 
	 * @param field
	 * @param strDate
	 * @param endDate
	 * @return
	 * @throws Exception
	 */
	public static String getDateClause(String field, String strDate,
			String endDate) throws Exception {
		if (!(RegexUtil.testEquals(strDate, "[0-9]{8}") && RegexUtil
				.testEquals(endDate, "[0-9]{8}"))) {
			throw new Exception("시작일과 종료일은 YYYYMMDD 형식으로 입력해주세요");
		}

		StringBuffer sb = null;

		switch (dbType) {
		case 2:
			sb = new StringBuffer(" AND ").append(field).append(" >= '")
					.append(strDate).append("'");
			sb.append(" AND ").append(field);
			sb.append(" < dateadd( dd, 1, '").append(endDate).append("' ) ");
			break;

		case 3:
			sb = new StringBuffer(" AND ").append(field).append(" >= '")
					.append(strDate).append("'");
			sb.append(" AND ").append(field);
			sb.append(" < date_add( '").append(endDate).append(
					"', interval +1 day ) ");
			break;

		default: // oracle
			sb = new StringBuffer(" AND ").append(field).append(" >= TO_DATE( '")
					.append(strDate).append("', 'yyyymmdd' )");
			sb.append(" AND ").append(field);
			sb.append(" < TO_DATE( '").append(endDate).append(
					"', 'yyyymmdd' ) + 1 ");
			break;
		}
		return sb.toString();
	}

	/**
	 * IN Query생성<br>
	 * 
	 * @param field
	 * @param keywords
	 * @return
	 */
	public static String getInClause(String field, int[] keywords) {
		if (AssignChecker.isEmpty(field) || keywords == null
				|| keywords.length < 1) {
			return null;
		}

		StringBuffer sb = new StringBuffer();
		sb.append(new StringBuffer(" AND ").append(field).append(" IN ( ")
				.toString());
		for (int i = 0; i < keywords.length; i++) {
			sb.append(new StringBuffer(" ").append(keywords[i]).append(" ")
					.toString());
			if (i < (keywords.length - 1)) {
				sb.append(" , ");
			}
		}

		sb.append(" ) ");

		return sb.toString();
	}

	/**
	 * IN Query생성<br>
	 * 
	 * @param field
	 * @param keywords
	 * @return
	 */
	public static String getInClause(String field, String[] keywords) {
		if (AssignChecker.isEmpty(field) || AssignChecker.isEmpty(keywords)) {
			return null;
		}

		StringBuffer sb = new StringBuffer();
		sb.append(new StringBuffer(" AND ").append(field).append(" IN ( ")
				.toString());
		for (int i = 0; i < keywords.length; i++) {
			sb.append(new StringBuffer(" '").append(escapeLiteral(keywords[i])).append("' ")
					.toString());
			if (i < (keywords.length - 1)) {
				sb.append(" , ");
			}
		}

		sb.append(" ) ");

		return sb.toString();
	}

	/**
	 * Long형 Data를 검색시 사용<br>
	 * getLongDataSearchClause( "Long필드명","키워드" )
	 * 
	 * @param field
	 * @param keyword
	 * @return
	 */
	public static String getLongDataSearchClause(String field, String keyword) {
		if (StringUtil.isAssigned(field) && StringUtil.isAssigned(keyword)) {
			return new StringBuffer(" AND CONTAINS(").append(field).append(
					", '%").append(escapeLiteral(keyword)).append("%') > 0").toString();
		}
		return null;
	}

	/**
	 * DB종류에 따른 Null-Check시 사용되는 메소드명 리턴<br>
	 * 
	 * @return
	 */
	public static String getNullCheckMethod() {
		String methodName = "NVL";
		if (dbType == 2) {
			methodName = "ISNULL";
		} else if (dbType == 3) {
			methodName = "IFNULL";
		}
		return methodName;
	}

	/**
	 * 해당 쿼리에서 처음 한 줄만 가져온다.<br>
	 * 
	 * @param query
	 * @param recCount
	 * @return
	 */
	public static String getOneRowQuery(String query, int recCount) {
		StringBuffer sb;
		switch (dbType) {
		case 2:
			query = query.toUpperCase();
			query = StringUtil.ReplaceString(query, "SELECT", new StringBuffer(
					"SELECT TOP ").append(recCount).toString());
			break;

		case 3:
			query = new StringBuffer(String.valueOf(query)).append(" limit ").append(
					recCount).toString();
			break;

		default:
			sb = new StringBuffer("SELECT A.* FROM (");
			sb.append(query).append(") A WHERE ROWNUM = ").append(recCount);
			query = sb.toString();
			break;
		}

		return query;
	}

	/**
	 * order by 정렬 쿼리 생성<br>
	 * getOrderClause( "필드명", "정렬키워드" )
	 * 
	 * @param field
	 * @param keyword
	 * @return
	 */
	public static String getOrderClause(String field, String keyword) {
		if (StringUtil.isAssigned(field) && StringUtil.isAssigned(keyword)) {
			return new StringBuffer(" ORDER BY ").append(field).append(" ")
					.append(keyword).toString();
		}
		return null;
	}

	/**
	 * makePagingQuery() 용으로 배열 파라미터를 재구성해주는 메서드
	 * (mssql 인 경우 파라미터를 3번 반복한다.)
	 * 
	 * @param params
	 *            Object[]
	 * @return
	 * 
	 */
	public static Object[] getParamListForPagingQuery(Object[] params) {
		if (dbType == 2) {
			Object[] reParams = new Object[params.length * 3];
			for (int i = 0; i < 3; i++) {
				System.arraycopy(params, 0, reParams, params.length * i,
						params.length);
			}
			return reParams;
		}
		return params;
	}

	/**
	 * makePagingQuery() 용으로 배열 파라미터를 재구성해주는 메서드
	 * (mssql 인 경우 파라미터를 paginCount 번 반복한다.)
	 * 
	 * @param params
	 *            Object[]
	 * @return
	 * 
	 */
	public static Object[] getParamListForPagingQuery(Object[] params,
			int paginCount) {
		if (dbType == 2) { // mssql
			Object[] reParams = new Object[params.length * paginCount];
			for (int i = 0; i < paginCount; i++) {
				System.arraycopy(params, 0, reParams, params.length * i,
						params.length);
			}
			return reParams;
		}
		return params;
	}

	/**
	 * '?' 자리에 파라미터를 채운 SQL Query를 얻는다.<br>
	 * 
	 * @param query
	 *            ? 가 포함된 변환되지 않은 Query
	 * @param params
	 *            쿼리의 Parameter들
	 * @return ? 가 파라미터로 치환된 Query
	 */
	public static String getQueryString(String query, Object[] params) {
		if (query == null || query.length() < 1)
			return "";

		StringBuffer sb = new StringBuffer();

		int pos = 0;
		int qpos = 0;
		int pcnt = 0;
		while (true) {
			qpos = query.indexOf("?", pos);
			if (qpos <= -1)
				break;

			sb.append(query.substring(pos, qpos));
			pos = qpos + 1;

			Object p = params[pcnt++];
			String pv = "null";
			if (p != null) {
				pv = p.toString();
				if (p instanceof String) {
					pv = new StringBuffer().append("'").append(pv).append("'")
							.toString();
				}
			}

			sb.append(pv);
		}

		sb.append(query.substring(pos));
		return sb.toString();
	}

	/**
	 * LIKE절 쿼리에서 검색 키워드 주기<br>
	 * 
	 * @param field
	 * @param keyword
	 * @return
	 */
	public static String getSearchClause(String field, String keyword) {
		if (StringUtil.isAssigned(field) && StringUtil.isAssigned(keyword)) {
			return new StringBuffer(" AND ").append(field).append(
					" LIKE '%").append(escapeLiteral(keyword)).append("%' ").toString();
		}
		return null;
	}

	/**
	 * 문자열 리터럴 안에 들어갈 값의 따옴표(및 MYSQL의 경우 백슬래시)를 이스케이프한다.
	 * 
	 * @param value
	 * @return String
	 */
	private static String escapeLiteral(String value) {
		if (value == null) {
			return null;
		}
		String escaped = value;
		if (dbType == 3) {
			escaped = escaped.replace("\\", "\\\\");
		}
		return escaped.replace("'", "''");
	}

	/**
	 * 프레임워크에서 지원하는 ID 생성 메소드
	 * 
	 * @param digit
	 * @return String
	 */
	public static synchronized String getSequance(int digit) {
		long nowTime = System.currentTimeMillis();
		if (nowTime == lastSequenceTime) {
			sequenceCounter++;
		} else {
			sequenceCounter = 0;
		}
		lastSequenceTime = nowTime;

		// sequence count is 3 digit
		String sequenceTxt = new StringBuffer().append(sequenceCounter)
				.toString();
		while (sequenceTxt.length() < 3) {
			sequenceTxt = new StringBuffer("0").append(sequenceTxt).toString();
		}

		String id = new StringBuffer().append(nowTime).append(sequenceTxt)
				.toString();
		while (id.length() < digit) {
			id = new StringBuffer("0").append(id).toString();
		}

		return id;
	}

	/**
	 * DB종류에 대해서 SubString을 얻는 함수를 이용한다.<br>
	 * 
	 * @param field
	 * @param start
	 * @param length
	 * @return
	 */
	public static String getSubstringMethod(String field, int start, int length) {
		if (dbType == 2) {
			return new StringBuffer("SUBSTRING( ").append(field)
					.append(" , ").append(start).append(" , ").append(length)
					.append(" )").toString();
		} else {
			return new StringBuffer("SUBSTR( ").append(field).append(" , ")
					.append(start).append(" , ").append(length).append(" )")
					.toString();
		}
	}

	/**
	 * ?의 개수를 리턴함 ( Qery절 오타수정체크용 )
	 * 
	 * @param query
	 * @return
	 */
	public static int getTotalParameterCntInOriginalSQL(String query) {
		int cnt = 0;
		int pos = -1;
		while (true) {
			pos++;
			pos = query.indexOf("?", pos);
			if (-1 == pos)
				break;
			cnt++;
		}
		return cnt;
	}

	/**
	 * 쿼리의 [uniqField] 필드를 기준으로 전체 행 수를 구한다.
	 * 
	 * @param query
	 * @return
	 */
	public static int getTotalRowCount(Connection jconn, String query) {
		LoggableStatement stmt = null;
		ResultSet rs = null;
		int count = 0;

		try {
			int i = query.indexOf("[");
			String uniqField = query.substring(i + 1, query.indexOf("]"));
			String countQuery = new StringBuffer("select count(a.").append(
					uniqField).append(") as tol from (").append(query).append(
					") a").toString();

			stmt = new LoggableStatement(jconn, countQuery);
			System.out
					.println("============= getTotalRowCount execute sql :\n "
							+ stmt.getQueryString());
			rs = stmt.executeQuery();

			if (rs.next()) {
				count = rs.getInt("tol");
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close(stmt, rs);
		}

		return count;
	}

	public static void main(String[] args) throws Exception {
		String test = SQLHelper.getDateClause("REG_DATE", "20071002",
				"20071101");
		System.out.println(test);
	}

	/**
	 * 페이징 쿼리를 만들어 리턴함
	 * 
	 * @param query
	 * @param pageNo
	 * @param pageSize
	 * @return
	 */
	public static String makePagingQuery(String query, int pageNo, int pageSize) {
		StringBuffer sb = null;
		String uniqField = "";
		int last = 0;
		int first = 0;

		switch (dbType) {
		case 2: // mssql...

			query = query.replaceAll("select ", "SELECT ");
			// Mssql top문에선 Order by절 사용시 에러(100% 추가로 해결)
			query = query.replaceAll("SELECT ", "SELECT TOP 100 percent ");

			try {
				uniqField = query.substring(query.indexOf("[") + 1, query
						.indexOf("]"));
				if (uniqField.indexOf(".") > -1) {
					uniqField = uniqField.substring(uniqField.indexOf(".") + 1);
				}

			} catch (IndexOutOfBoundsException e) {
				throw new RuntimeException(
						"/*[uniqField]*/가 쿼리에 포함되어 있어야 합니다.");
			}

			sb = new StringBuffer();
			// 실제 데이터
			sb.append(new StringBuffer("SELECT TOP ").append(pageSize).append(
					" ").toString());
			// 전체 데이터 수
			sb.append(new StringBuffer("( SELECT COUNT(*) FROM ( ").append(
					query).append(" ) LISTTOTAL ) ").append(
					TOTAL_RECORD_COUNT_COLUMN).append(", ").toString());
			// 이전 페이지까지의 데이터를 제외
			sb.append("LISTING2.* FROM ( ").append(query).append(") LISTING2 ")
					.append(
							new StringBuffer("WHERE LISTING2.").append(
									uniqField).append(" NOT IN ( ").toString())
					.append(new StringBuffer("SELECT TOP ").append(
							(pageNo - 1) * pageSize).append(" ").toString())
					.append(
							new StringBuffer("LISTING1.").append(uniqField)
									.append(" FROM ( ").toString()).append(
							query).append(") LISTING1 ").append(") ");
			return sb.toString();

		case 3: // mysql...
			return makePagingQueryForMYSQL(query, pageNo, pageSize);

		default: // oracle...
			if (pageSize != TOTAL_GET_LIST_PAGE_SIZE) { // 페이징...
				last = pageNo * pageSize;
				first = last - pageSize + 1;

				// add RN number
				StringBuffer orderFieldBuf = new StringBuffer();
				orderFieldBuf.append(" ) a order by R desc ) a order by R)");
				orderFieldBuf.append(" where R between to_number( ").append(
						first).append(" ) and to_number( ").append(last)
						.append(" ) ");
				StringBuffer orderNumberBuf = new StringBuffer();
				orderNumberBuf.append(" select * from ");
				orderNumberBuf.append("( ");
				orderNumberBuf
						.append("select a.*, to_char(rownum+R-1) as ")
						.append(TOTAL_RECORD_COUNT_COLUMN)
						.append(" from ( select a.*, rownum R from ( ");
				orderNumberBuf.append(query).append(orderFieldBuf.toString());

				return orderNumberBuf.toString();
			}
		}
		return query;
	}

	/**
	 * makePagingQuery 의 경량화.
	 * 전처리 (모든문자는 대문자로 변환) select 문에 /*[uniqField]*\/ 가 들어있다고 가정한다.
	 * orderby절이 있어도 없어도 상관없다.
	 * 
	 * @param query
	 * @param page
	 * @param pageSize
	 * @return String
	 */
	public static String makePagingQuery2(String query, int page, int pageSize) {
		String result;
		if (dbType == 2) {
			if (AssignChecker.isEmpty(query)) {
				throw new RuntimeException("SQL문이 올바르지 않습니다");
			}

			query = query.toUpperCase();

			String uniqField;
			try {
				uniqField = query.substring(query.indexOf("[") + 1, query
						.indexOf("]"));
			} catch (IndexOutOfBoundsException e) {
				throw new RuntimeException(
						"/*[uniqField]*/가 쿼리에 포함되어 있어야 합니다.");
			}
			int idxSelect = query.indexOf("SELECT");
			if (idxSelect < 0) {
				throw new RuntimeException("SELECT문이 아닙니다");
			}
			idxSelect = idxSelect + 6; // 6 : SELECT length

			String queryExceptSelect = query.substring(new StringBuffer(query
					.substring(0, idxSelect)).length());
			if (queryExceptSelect.indexOf("SELECT") > -1) {
				throw new RuntimeException("서브쿼리는 지원하지 않습니다");
			}

			String orderBy = "";
			int idxOrderBy = queryExceptSelect.indexOf("ORDER BY");
			if (idxOrderBy < 0) {
				orderBy = "";
			} else {
				orderBy = new StringBuffer(" ").append(
						queryExceptSelect.substring(idxOrderBy)).toString();
				queryExceptSelect = queryExceptSelect.substring(0, idxOrderBy);
			}

			String tblPart = queryExceptSelect.substring(queryExceptSelect
					.indexOf("FROM"));

			String whereStatement = " WHERE ";
			if (queryExceptSelect.indexOf("WHERE") > -1)
				whereStatement = " AND ";

			if (orderBy.indexOf("?") > -1) {
				throw new RuntimeException(
						"ORDER BY 절에는 파라미터를 넣을 수 없습니다");
			}

			// 실제 조회쿼리
			StringBuffer selectQuery = new StringBuffer();
			selectQuery.append(new StringBuffer("SELECT TOP ").append(pageSize)
					.append(" ").toString());

			// 실제 전체 카운트 쿼리
			selectQuery.append(new StringBuffer("( SELECT COUNT(*) ").append(
					tblPart).append(" ) ").append(TOTAL_RECORD_COUNT_COLUMN)
					.append(", ").toString());

			// uniqField 기준으로 이전 페이지까지의 데이터를 제외
			selectQuery.append(queryExceptSelect).append(
					new StringBuffer(whereStatement).append(" ").append(
							uniqField).append(" NOT IN ( ").toString());

			// not in 쿼리문 2번째
			selectQuery.append(new StringBuffer("SELECT TOP ").append(
					(page - 1) * pageSize).append(" ").toString());
			selectQuery.append(new StringBuffer(uniqField).append(" ").append(
					tblPart).append(orderBy).toString());
			selectQuery.append(") ").append(orderBy);

			result = selectQuery.toString();
		} else {
			result = makePagingQuery(query, page, pageSize);
		}

		return result;
	}

	/**
	 * makePagingQuery 의 경량화.
	 * 전처리 (모든문자는 대문자로 변환)
	 * rownum 의 오차를 없애기 위한 방식으로 ROW_NUMBER() 사용
	 * 
	 * @param query
	 * @param page
	 * @param pageSize
	 * @return	String
	 */
	public static String makePagingQuery3(String query, int page, int pageSize) {
		String result;
		if (dbType == 2) { // mssql...
			StringBuffer sb = new StringBuffer();
			String upperQuery = query.toUpperCase();
			String orderBy = StringUtil
					.getCutLastString(query, "ORDER BY ", "");
			String uniqField = orderBy;
			if (StringUtil.isEmpty(orderBy))
				uniqField = query.substring(query.indexOf("[") + 1, query
						.indexOf("]"));

			// 구간 추출
			int last = page * pageSize;
			int first = last - pageSize + 1;
			query = upperQuery.replaceFirst("SELECT", "SELECT TOP 100 percent ");

			sb
					.append(
							" SELECT TOP 100 percent *, (A.TOTALRECORDCOUNT - A.rown)+1 AS rownum")
					.append(" FROM ( ");
			sb.append(" select A.*, (select count(*) from ( ").append(query)
					.append(" ) LISTTOTAL) AS ").append(
							TOTAL_RECORD_COUNT_COLUMN).append(" from ");

			// mssql 2005 이상
			sb.append(
					new StringBuffer(" ( select ROW_NUMBER() OVER(ORDER BY ")
							.append(uniqField).append(") AS rown, ")
							.toString()).append(
					new StringBuffer(" A.* FROM ( ").append(query).append(
							") A ").toString());

			sb.append(
					new StringBuffer(" ) A where rown between ").append(first)
							.append(" and ").append(last).append(" ")
							.toString()).append(" ) A order by A.rown ");

			result = sb.toString();
		} else {
			result = makePagingQuery(query, page, pageSize);
		}

		return result;
	}

	/**
	 * MYSQL 페이징 쿼리 생성
	 * 
	 * @param query
	 * @param pageNo
	 * @param pageSize
	 * @return	String
	 */
	public static String makePagingQueryForMYSQL(String query, int pageNo,
			int pageSize) {
		StringBuffer sb = new StringBuffer();

		int last = (pageNo - 1) * pageSize;

		if (pageSize == -1) { // 전체 사이즈를 구할때..
			return query;
		}
		sb.append(
				new StringBuffer(" SELECT (@RNUM:=@RNUM+1) AS r,  (select count(*) from (")
						.append(query).append(") total) as ").append(
						TOTAL_RECORD_COUNT_COLUMN).append(
						",a.* FROM (SELECT @RNUM:=0) R,( ").toString()).append(
				query);

		sb.append(
				new StringBuffer(" ) a order by R limit ").append(
						new Integer(last).toString()).append(",").append(
						new Integer(pageSize).toString()).toString());

		return sb.toString();
	}

	/**
	 * SQL과 Bind 변수를 출력함<br>
	 * 
	 * @param query
	 * @param params
	 */
	public static void printSql(String query, Object[] params) {
		System.out.println(getQueryString(query, params));
	}

	/**
	 * 지정된 Conenction Rollback 처리
	 * 
	 * @param con
	 */
	public static void rollback(Connection con) {
		try {
			if (con != null) {
				con.rollback();
			}
		} catch (SQLException se) {
		}
	}

	/**
	 * 페이징 쿼리를 위한 바인드변수 설정
	 * 
	 * @param pstmt
	 */
	public static void setObjectForPagingQuery(PreparedStatement pstmt,
			int idx, Object param, int pos)	throws SQLException {
		if (dbType == 2) {
			int index = idx;
			for (int i = 0; i < 3; i++) {
				pstmt.setObject(index, param);
				index += pos;
			}
		}

		pstmt.setObject(idx, param);
	}

	/**
	 * 
	 * @param nRestrictedCount
	 * @return	String
	 */
	public static String setRestrictCount(int nRestrictedCount) {
		ResourceBundle bundle = ResourceBundle.getBundle("db");
		String jdbcDriver = bundle.getString("DB_DRIVER");
		StringBuffer sb = null;
		if (jdbcDriver.startsWith("com.microsoft")) {
			sb = new StringBuffer(" TOP ");
			sb.append(nRestrictedCount);
		} else if (jdbcDriver.startsWith("com.mysql")) {
			sb = new StringBuffer(" limit "); // MYSQL
			sb.append(nRestrictedCount).append(", ");
			sb.append(nRestrictedCount + 1);
		} else {
			sb = new StringBuffer(" ROWNUM = "); // oracle
			sb.append(nRestrictedCount);
		}

		return sb.toString();
	}
}
