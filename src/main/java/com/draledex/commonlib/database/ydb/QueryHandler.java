/*
 * Runs SQL over JDBC, as a plain Statement or as a PreparedStatement with positional parameters,
 * and turns the ResultSet into a bean, a bean list, an Integer, an Integer array, a String map, a
 * map list, a String or a String array through one shared ResultSetHandler, or returns an update
 * count. Every execute method follows the same order: saveQueryState, then
 * testHandlerTypeAndProcessDebug, which may log and may end the call early, then the query, with
 * the result set and statement closed in finally. The saved query and parameters are instance
 * fields read by getQueryString, logQueryString and printQueryString, so these report the latest
 * execute call made on that instance.
 */
package com.draledex.commonlib.database.ydb;

import com.draledex.commonlib.database.ydb.yrsutil.NotSupportedMemberTypeException;
import com.draledex.commonlib.database.ydb.yrsutil.ResultSetHandler;
import com.draledex.commonlib.util.CloseUtil;

import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.List;
import java.util.Map;

/**
 * SQL 조회 처리 핸들러 클래스.
 */
public final class QueryHandler {
  /**
   * The code compares these values with > and ==, so their numeric order matters: above 0 saves
   * the query text, above 1 logs it, and exactly 3 skips execution.
   */
  public static final int TYPE_NO_DEBUG = 0;
  public static final int TYPE_DEBUGABLE_EXECUTE = 1;
  public static final int TYPE_DO_LOG_AND_EXECUTE = 2;
  public static final int TYPE_DO_LOG_AND_NO_EXECUTE = 3;
  
  /**
   * With the default 0 nothing is saved, so getQueryString returns "" unless the type was changed.
   */
  private int m_handlerType = TYPE_NO_DEBUG;
  /**
   * Set only by the QueryLogger constructor; while null, logQueryString falls back to System.out.
   */
  private QueryLogger m_queryLogger;

  /**
   * Written only when the type is above TYPE_NO_DEBUG; plain Statement calls store a null
   * parameter array here.
   */
  private String m_sql;
  private Object[] m_arrParam;

  /**
   * Static, so every QueryHandler instance converts results through the same handler object.
   */
  private static ResultSetHandler ms_rsHandler = ResultSetHandler.getInstance();

  public QueryHandler() {}

  /**
   * 생성자.
   * @param handlerType : TYPE_DEBUGABLE_EXECUTE | TYPE_NO_DEBUG
   */
  public QueryHandler(int handlerType) {
    // Any int is stored. With 2 the query is logged to System.out, because this constructor sets
    // no logger. With 3 it is logged and never run.
    m_handlerType = handlerType;
  }

  /**
   * 생성자.
   * @param queryLogger
   */
  public QueryHandler(QueryLogger queryLogger) {
    // Always logs and then executes; if queryLogger is null, logging falls back to System.out.
    m_handlerType = TYPE_DO_LOG_AND_EXECUTE;
    m_queryLogger = queryLogger;
  }

  /**
   * The array is stored by reference, so later changes to the caller's array show up in
   * getQueryString.
   */
  private void saveQueryState(String sql, Object[] arrParam) {
    //로그를 기록할 경우에만 문자열을 만들어준다.
    if (m_handlerType > TYPE_NO_DEBUG) {
      m_sql = sql;
      m_arrParam = arrParam;
    }
  }

  /**
   * Binds parameters in array order to 1-based JDBC indexes; arrParam must not be null because its
   * length is read. Example: {"a", null, 5} gives setObject(1,"a"), setNull(2,VARCHAR),
   * setObject(3,5).
   */
  private void setObjectArrayToPreparedStatement(PreparedStatement pstmt, Object[] arrParam) throws SQLException {
    Object element;
    for (int i=0; i<arrParam.length; i++) {
      element = arrParam[i];
      if (element == null) {
        pstmt.setNull(i + 1, Types.VARCHAR);
      } else {
        pstmt. setObject(i + 1, element);
      }
    }
  }

  /**
   * Returns true when the caller must skip execution. Logging happens first, so type 3 is still
   * logged: 0 and 1 give no log and false, 2 gives a log and false, 3 gives a log and true.
   */
  private boolean testHandlerTypeAndProcessDebug() {
    if (m_handlerType > TYPE_DEBUGABLE_EXECUTE) {
      this.logQueryString();
    }
    return m_handlerType == TYPE_DO_LOG_AND_NO_EXECUTE;
  }

  public Object executeToBean(Connection conn, String query, Class elementClass)
      throws NotSupportedMemberTypeException, IllegalAccessException,
          InstantiationException, NoSuchMethodException,
          InvocationTargetException, SQLException {
    Statement stmt = null;
    ResultSet rs = null;

    saveQueryState(query, null);
    // This check sits before the try, so on a skip no statement is created and nothing needs
    // closing.
    if (testHandlerTypeAndProcessDebug()) return null;

    try {
      stmt = conn.createStatement();
      rs = stmt.executeQuery(query);
      // rsToBean maps the result rows onto elementClass through the handler; the reflection
      // exceptions declared above come from that call.
      return ms_rsHandler.rsToBean(rs, elementClass);
    } finally {
      // The result set is passed before its statement; either may still be null if createStatement
      // or executeQuery threw.
      CloseUtil.close(new Object[]{rs, stmt});
    }
  }

  public Object executeToBean(Connection conn, String query, Object[] params, Class elementClass)
      throws NotSupportedMemberTypeException, IllegalAccessException,
          InstantiationException, NoSuchMethodException,
          InvocationTargetException, SQLException {
    PreparedStatement pstmt = null;
    ResultSet rs = null;

    saveQueryState(query, params);
    if (testHandlerTypeAndProcessDebug()) return null;

    try {
      pstmt = conn.prepareStatement(query);
      // Parameters must be bound before executeQuery; a null params array fails inside the binding
      // loop.
      setObjectArrayToPreparedStatement(pstmt, params);
      rs = pstmt.executeQuery();
      return ms_rsHandler.rsToBean(rs, elementClass);
    } finally {
      CloseUtil.close(new Object[]{rs, pstmt});
    }
  }

  public List executeToBeanList(Connection conn, String query, Class elementClass)
      throws NotSupportedMemberTypeException, IllegalAccessException,
          InstantiationException, NoSuchMethodException,
          InvocationTargetException, SQLException {
    Statement stmt = null;
    ResultSet rs = null;

    saveQueryState(query, null);
    if (testHandlerTypeAndProcessDebug()) return null;

    try {
      stmt = conn.createStatement();
      rs = stmt.executeQuery(query);
      // The handler builds one element of elementClass per row.
      return ms_rsHandler.rsToBeanList(rs, elementClass);
    } finally {
      CloseUtil.close(new Object[]{rs, stmt});
    }
  }

  public List executeToBeanList(Connection conn, String query, Object[] params, Class elementClass)
      throws NotSupportedMemberTypeException, IllegalAccessException,
          InstantiationException, NoSuchMethodException,
          InvocationTargetException, SQLException {
    PreparedStatement pstmt = null;
    ResultSet rs = null;

    saveQueryState(query, params);
    if (testHandlerTypeAndProcessDebug()) return null;

    try {
      pstmt = conn.prepareStatement(query);
      setObjectArrayToPreparedStatement(pstmt, params);
      rs = pstmt.executeQuery();
      return ms_rsHandler.rsToBeanList(rs, elementClass);
    } finally {
      CloseUtil.close(new Object[]{rs, pstmt});
    }
  }

  /**
   * Returns null, without running the query, when the type is 3.
   */
  public Integer executeToInteger(Connection conn, String query)
      throws SQLException {
    Statement stmt = null;
    ResultSet rs = null;

    saveQueryState(query, null);
    if (testHandlerTypeAndProcessDebug()) return null;

    try {
      stmt = conn.createStatement();
      rs = stmt.executeQuery(query);
      // Reading the single value is left to rsToInteger.
      return ms_rsHandler.rsToInteger(rs);
    } finally {
      CloseUtil.close(new Object[]{rs, stmt});
    }
  }

  public Integer executeToInteger(Connection conn, String query, Object[] params)
      throws SQLException {
    PreparedStatement pstmt = null;
    ResultSet rs = null;

    saveQueryState(query, params);
    if (testHandlerTypeAndProcessDebug()) return null;

    try {
      pstmt = conn.prepareStatement(query);
      setObjectArrayToPreparedStatement(pstmt, params);
      rs = pstmt.executeQuery();
      return ms_rsHandler.rsToInteger(rs);
    } finally {
      CloseUtil.close(new Object[]{rs, pstmt});
    }
  }

  public Integer[] executeToIntegerArray(Connection conn, String query)
      throws SQLException {
    Statement stmt = null;
    ResultSet rs = null;

    saveQueryState(query, null);
    if (testHandlerTypeAndProcessDebug()) return null;

    try {
      stmt = conn.createStatement();
      rs = stmt.executeQuery(query);
      // Reading the values as an array is left to rsToIntegerArray.
      return ms_rsHandler.rsToIntegerArray(rs);
    } finally {
      CloseUtil.close(new Object[]{rs, stmt});
    }
  }

  public Integer[] executeToIntegerArray(Connection conn, String query, Object[] params)
      throws SQLException {
    PreparedStatement pstmt = null;
    ResultSet rs = null;

    saveQueryState(query, params);
    if (testHandlerTypeAndProcessDebug()) return null;

    try {
      pstmt = conn.prepareStatement(query);
      setObjectArrayToPreparedStatement(pstmt, params);
      rs = pstmt.executeQuery();
      return ms_rsHandler.rsToIntegerArray(rs);
    } finally {
      CloseUtil.close(new Object[]{rs, pstmt});
    }
  }

  public Map executeToMap(Connection conn, String query)
      throws SQLException {
    Statement stmt = null;
    ResultSet rs = null;

    saveQueryState(query, null);
    if (testHandlerTypeAndProcessDebug()) return null;

    try {
      stmt = conn.createStatement();
      rs = stmt.executeQuery(query);
      // Uses rsToStringMap, so the result is the handler's String map form of the rows.
      return ms_rsHandler.rsToStringMap(rs);
    } finally {
      CloseUtil.close(new Object[]{rs, stmt});
    }
  }

  public Map executeToMap(Connection conn, String query, Object[] params)
      throws SQLException {
    PreparedStatement pstmt = null;
    ResultSet rs = null;

    saveQueryState(query, params);
    if (testHandlerTypeAndProcessDebug()) return null;

    try {
      pstmt = conn.prepareStatement(query);
      setObjectArrayToPreparedStatement(pstmt, params);
      rs = pstmt.executeQuery();
      return ms_rsHandler.rsToStringMap(rs);
    } finally {
      CloseUtil.close(new Object[]{rs, pstmt});
    }
  }

  public List executeToMapList(Connection conn, String query)
      throws SQLException {
    Statement stmt = null;
    ResultSet rs = null;

    saveQueryState(query, null);
    if (testHandlerTypeAndProcessDebug()) return null;

    try {
      stmt = conn.createStatement();
      rs = stmt.executeQuery(query);
      // Uses rsToStringMapList, so the result is a list of the handler's String maps.
      return ms_rsHandler.rsToStringMapList(rs);
    } finally {
      CloseUtil.close(new Object[]{rs, stmt});
    }
  }

  public List executeToMapList(Connection conn, String query, Object[] params)
      throws SQLException {
    PreparedStatement pstmt = null;
    ResultSet rs = null;

    saveQueryState(query, params);
    if (testHandlerTypeAndProcessDebug()) return null;

    try {
      pstmt = conn.prepareStatement(query);
      setObjectArrayToPreparedStatement(pstmt, params);
      rs = pstmt.executeQuery();
      return ms_rsHandler.rsToStringMapList(rs);
    } finally {
      CloseUtil.close(new Object[]{rs, pstmt});
    }
  }

  public String executeToString(Connection conn, String query)
      throws SQLException {
    Statement stmt = null;
    ResultSet rs = null;

    saveQueryState(query, null);
    if (testHandlerTypeAndProcessDebug()) return null;

    try {
      stmt = conn.createStatement();
      rs = stmt.executeQuery(query);
      // Reading the single value is left to rsToString.
      return ms_rsHandler.rsToString(rs);
    } finally {
      CloseUtil.close(new Object[]{rs, stmt});
    }
  }

  public String executeToString(Connection conn, String query, Object[] params)
      throws SQLException {
    PreparedStatement pstmt = null;
    ResultSet rs = null;

    saveQueryState(query, params);
    if (testHandlerTypeAndProcessDebug()) return null;

    try {
      pstmt = conn.prepareStatement(query);
      setObjectArrayToPreparedStatement(pstmt, params);
      rs = pstmt.executeQuery();
      return ms_rsHandler.rsToString(rs);
    } finally {
      CloseUtil.close(new Object[]{rs, pstmt});
    }
  }

  public String[] executeToStringArray(Connection conn, String query)
      throws SQLException {
    Statement stmt = null;
    ResultSet rs = null;

    saveQueryState(query, null);
    if (testHandlerTypeAndProcessDebug()) return null;

    try {
      stmt = conn.createStatement();
      rs = stmt.executeQuery(query);
      // Reading the values as an array is left to rsToStringArray.
      return ms_rsHandler.rsToStringArray(rs);
    } finally {
      CloseUtil.close(new Object[]{rs, stmt});
    }
  }

  public String[] executeToStringArray(Connection conn, String query, Object[] params)
      throws SQLException {
    PreparedStatement pstmt = null;
    ResultSet rs = null;

    saveQueryState(query, params);
    if (testHandlerTypeAndProcessDebug()) return null;

    try {
      pstmt = conn.prepareStatement(query);
      setObjectArrayToPreparedStatement(pstmt, params);
      rs = pstmt.executeQuery();
      return ms_rsHandler.rsToStringArray(rs);
    } finally {
      CloseUtil.close(new Object[]{rs, pstmt});
    }
  }

  public int executeUpdate(Connection conn, String query)
      throws SQLException {
    Statement stmt = null;

    saveQueryState(query, null);
    // For updates a skip is signalled by -1 rather than null, since the return type is int.
    if (testHandlerTypeAndProcessDebug()) return -1;

    try {
      stmt = conn.createStatement();
      // Returns the driver's affected-row count; no result set is opened, so only the statement is
      // closed.
      return stmt.executeUpdate(query);
    } finally {
      CloseUtil.close(stmt);
    }
  }

  public int executeUpdate(Connection conn, String query, Object[] params)
      throws SQLException {
    PreparedStatement pstmt = null;

    saveQueryState(query, params);
    if (testHandlerTypeAndProcessDebug()) return -1;

    try {
      pstmt = conn.prepareStatement(query);
      setObjectArrayToPreparedStatement(pstmt, params);
      // Binds the parameters before executing, as the query methods do.
      return pstmt.executeUpdate();
    } finally {
      CloseUtil.close(pstmt);
    }
  }

  /**
   * 디버깅용 PreparedStatement 쿼리 문자열을 구한다.
   */
  public String getQueryString() {
    // Null or empty text gives "", which is also the result when type 0 kept nothing saved.
    if ((m_sql == null) || m_sql.length() < 1) return "";
    // Without parameters the SQL is returned unchanged, as for every plain Statement call.
    if (m_arrParam == null) return m_sql;

    StringBuffer sbQuery = new StringBuffer();
    int old_i = 0, i = 0, paramIdx = 0;
    Object element;
    String paramString;
    // Each "?" in order takes the next parameter, including any "?" inside a quoted literal; more
    // "?" marks than parameters ends in ArrayIndexOutOfBoundsException. Example: "a=? AND b=?"
    // with {"x", 3} gives "a='x' AND b=3".
    while((old_i = m_sql.indexOf("?", old_i)) > -1) {
      sbQuery.append(m_sql.substring(i, old_i));

      element = m_arrParam[paramIdx++];
      if (element != null) {
        paramString = element.toString();
        // Only String values are wrapped in single quotes; quotes inside the value are copied
        // unchanged, and numbers or dates use their toString form.
        if (element instanceof String) {
          paramString = new StringBuffer("'").append(paramString).append("'").toString();
        }
      } else {
        paramString = "null";
      }
      sbQuery.append(paramString);
      // Moves both indexes past the "?" so the next search and the next copied slice start after
      // it.
      i = ++old_i;
    }
    // Appends the text after the last "?", or the whole SQL when it has none.
    sbQuery.append(m_sql.substring(i));
    return sbQuery.toString();
  }

  /**
   * execute 쿼리 문자열을 쿼리 로거가 있으면 로거로, 없으면 System out으로 출력한다.
   */
  public void logQueryString() {
    // A logger takes priority; System.out is used only when none was given.
    if (m_queryLogger != null) {
      m_queryLogger.logDebugQuery(getQueryString());
    } else {
      System.out.println( new StringBuffer("## SQL CALL : ").append(getQueryString()).toString() );
    }
  }

  /**
   * execute 쿼리 문자열을 디폴트 스트림(System.out)으로 출력한다.
   */
  public void printQueryString() {
    // Unlike logQueryString, this prints the bare query text with no prefix and ignores any
    // logger.
    this.printQueryString(System.out);
  }

  /**
   * execute 쿼리 문자열을 지정한 스트림으로 출력한다.
   */
  public void printQueryString(PrintStream out) {
    out.println(this.getQueryString());
  }

}
