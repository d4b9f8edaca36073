/*
 * Builds INSERT, SELECT and UPDATE statement text from Hashtables that map column names to values,
 * and returns the SQL as a String for the caller to execute. Each builder walks the table's keys
 * with an Enumeration and writes column names as they are. Each value is rendered by its type: a
 * String is quoted with its single quotes doubled, an Integer or Double is written as its toString
 * text, and a Date becomes a to_date(...) call; any other type raises an Exception. Column order
 * follows the Hashtable's enumeration order, not insertion order. Failures leave through rethrow,
 * which throws the original exception unchanged even though no method declares it.
 */
package com.draledex.commonlib.database;

import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Holds only static methods and no fields, so the builders need no instance and share no state
 * between calls.
 */
public class SQLUtil {

    /**
     * Returns INSERT INTO table(k1,k2) VALUES(v1,v2), where each key of aHashtable becomes a
     * column and its mapped value becomes the matching entry in VALUES.
     */
    public static String makeInsertSQL(String aTableName, Hashtable aHashtable) {
        try {
            StringBuffer fSQLQueryBuffer = new StringBuffer();
            Object fDataObject = null;
            Calendar fCalendar = null;
            String fSQLQueryString = "";
            // Reset before each pass so the first item gets no leading comma and every later item
            // gets one.
            boolean fFirst = true;
            Enumeration enumeration = null;

            try {
                fSQLQueryBuffer.append("INSERT INTO ");
                fSQLQueryBuffer.append(aTableName);
                fSQLQueryBuffer.append("(");

                // 필드 키값들을 설정한다.
                enumeration = aHashtable.keys();
                fFirst = true;
                while (enumeration.hasMoreElements()) {
                    if (fFirst) {
                        fFirst = false;
                    } else {
                        fSQLQueryBuffer.append(",");
                    }
                    // Keys are appended through their toString, so non-String keys are accepted
                    // here, unlike the other two builders, which cast keys to String.
                    fSQLQueryBuffer.append(enumeration.nextElement());
                }
                fSQLQueryBuffer.append(") VALUES(");

                // 필드 데이타값들을 설정한다.
                enumeration = aHashtable.keys();
                // This second pass enumerates the same table again; as long as the table is not
                // changed between the passes, the n-th value lands under the n-th column name.
                fFirst = true;
                while (enumeration.hasMoreElements()) {
                    if (fFirst) {
                        fFirst = false;
                    } else {
                        fSQLQueryBuffer.append(",");
                    }

                    // A Hashtable holds no null values, so fDataObject is never null here and
                    // falls into one of the four type branches or the error.
                    fDataObject = aHashtable.get(enumeration.nextElement());
                    // Example: O'Brien is written as 'O''Brien'.
                    if (fDataObject instanceof String) {
                        fSQLQueryBuffer.append("'");
                        // 작은따옴표는 두 번 써서 이스케이프한다.
                        fSQLQueryBuffer.append(((String)fDataObject).replace("'", "''"));
                        fSQLQueryBuffer.append("'");
                    } else if (fDataObject instanceof Integer) {
                        // Integer and Double values go in unquoted via toString, for example 42 or
                        // 3.5.
                        fSQLQueryBuffer.append(fDataObject);
                    } else if (fDataObject instanceof Double) {
                        fSQLQueryBuffer.append(fDataObject);
                    } else if (fDataObject instanceof Date) {
                        // A fresh Calendar in the JVM's default time zone and locale splits the
                        // Date into fields, and the time-of-day fields fill the HH24:MI:SS part.
                        fCalendar = Calendar.getInstance();
                        fCalendar.setTime((Date)fDataObject);

                        // Fields are written as plain numbers without padding: for example, MONTH
                        // 2, day 5, hour 7, minute 8 and second 9 produce '...-3-5 7:8:9'.
                        fSQLQueryBuffer.append("to_date( '");
                        fSQLQueryBuffer.append(fCalendar.get(Calendar.YEAR));
                        fSQLQueryBuffer.append("-");

                        // 월이 1을 더하는 이유는 달력에는 0부터 시작하기 때문이다.
                        fSQLQueryBuffer.append(fCalendar.get(Calendar.MONTH) + 1);
                        fSQLQueryBuffer.append("-");

                        fSQLQueryBuffer.append(fCalendar.get(Calendar.DAY_OF_MONTH));
                        fSQLQueryBuffer.append(" ");

                        fSQLQueryBuffer.append(fCalendar.get(Calendar.HOUR_OF_DAY));
                        fSQLQueryBuffer.append(":");

                        fSQLQueryBuffer.append(fCalendar.get(Calendar.MINUTE));
                        fSQLQueryBuffer.append(":");

                        fSQLQueryBuffer.append(fCalendar.get(Calendar.SECOND));
                        fSQLQueryBuffer.append("', 'YYYY-MM-DD HH24:MI:SS' )");
                    } else {
                        // Any other type, such as Long, Float or Boolean, aborts the whole
                        // statement, and no partial SQL is returned.
                        throw (new Exception("지원하지 않는 데이타 형식입니다"));
                    }
                }
                fSQLQueryBuffer.append(")");

                fSQLQueryString = fSQLQueryBuffer.toString();
                return fSQLQueryString;
            } catch (Exception e) {
                throw (e);
            }
        } catch (Throwable t) {
            // rethrow never returns; the throw keyword here only tells the compiler that the
            // method ends at this point.
            throw rethrow(t);
        }
    }	// end of makeInsertSQL()

    /**
     * Returns SELECT k1,k2 FROM table WHERE ..., where every key is selected as a column but only
     * keys whose value is not an empty String become equality conditions, joined by AND.
     */
    public static String makeSelectSQL(String aTableName, Hashtable aHashtable) {
        try {
            StringBuffer fSQLQueryBuffer = new StringBuffer();
            Object fDataObject = null;
            Calendar fCalendar = null;

            String fKeyString = "";
            String fSQLQueryString = "";

            boolean fFirst = true;
            Enumeration enumeration = null;

            try {
                fSQLQueryBuffer.append("SELECT ");

                // 필드 키값들을 설정한다.
                enumeration = aHashtable.keys();
                fFirst = true;
                while (enumeration.hasMoreElements()) {
                    if (fFirst) {
                        fFirst = false;
                    } else {
                        fSQLQueryBuffer.append(",");
                    }
                    // Keys with empty-String values are still listed as columns; only the WHERE
                    // pass skips them.
                    fSQLQueryBuffer.append(enumeration.nextElement());
                }
                fSQLQueryBuffer.append(" FROM ");
                fSQLQueryBuffer.append(aTableName);

                // 필드 데이타값들을 설정한다.
                enumeration = aHashtable.keys();
                // Here fFirst tracks whether WHERE has been written yet, not whether this is the
                // first key, so skipped keys do not consume it. Example: {name:"", id:7} gives
                // SELECT name,id FROM t WHERE id=7, with columns in enumeration order. If every
                // value is an empty String, no WHERE is written and the query has no condition.
                fFirst = true;
                while (enumeration.hasMoreElements()) {
                    // Keys must be Strings here; any other key type throws ClassCastException,
                    // which leaves through rethrow.
                    fKeyString = (String)enumeration.nextElement();
                    fDataObject = aHashtable.get(fKeyString);

                    // Only empty Strings are skipped; an Integer 0 or any Date still produces a
                    // condition.
                    if (fDataObject instanceof String) {
                        if (((String)fDataObject).length() < 1) continue; // 값이 없으므로 키값은 무시한다
                    }

                    if (fFirst) {
                        fFirst = false;
                        fSQLQueryBuffer.append(" WHERE ");
                    } else {
                        fSQLQueryBuffer.append(" AND ");
                    }

                    fSQLQueryBuffer.append(fKeyString);
                    fSQLQueryBuffer.append("=");

                    // Value rendering matches makeInsertSQL branch for branch, so changing one
                    // type's format in one builder also means changing it in the other two to keep
                    // them consistent.
                    if (fDataObject instanceof String) {
                        fSQLQueryBuffer.append("'");
                        // 작은따옴표는 두 번 써서 이스케이프한다.
                        fSQLQueryBuffer.append(((String)fDataObject).replace("'", "''"));
                        fSQLQueryBuffer.append("'");
                    } else if (fDataObject instanceof Integer) {
                        fSQLQueryBuffer.append(fDataObject);
                    } else if (fDataObject instanceof Double) {
                        fSQLQueryBuffer.append(fDataObject);
                    } else if (fDataObject instanceof Date) {
                        fCalendar = Calendar.getInstance();
                        fCalendar.setTime((Date)fDataObject);

                        fSQLQueryBuffer.append("to_date( '");
                        fSQLQueryBuffer.append(fCalendar.get(Calendar.YEAR));
                        fSQLQueryBuffer.append("-");

                        // 월이 1을 더하는 이유는 달력에는 0부터 시작하기 때문이다.
                        fSQLQueryBuffer.append(fCalendar.get(Calendar.MONTH) + 1);
                        fSQLQueryBuffer.append("-");

                        fSQLQueryBuffer.append(fCalendar.get(Calendar.DAY_OF_MONTH));
                        fSQLQueryBuffer.append(" ");

                        fSQLQueryBuffer.append(fCalendar.get(Calendar.HOUR_OF_DAY));
                        fSQLQueryBuffer.append(":");

                        fSQLQueryBuffer.append(fCalendar.get(Calendar.MINUTE));
                        fSQLQueryBuffer.append(":");

                        fSQLQueryBuffer.append(fCalendar.get(Calendar.SECOND));
                        fSQLQueryBuffer.append("', 'YYYY-MM-DD HH24:MI:SS' )");
                    } else {
                        throw (new Exception("지원하지 않는 데이타 형식입니다"));
                    }
                }	// end of while (enumeration.hasMoreElements()) {

                fSQLQueryString = fSQLQueryBuffer.toString();
                return fSQLQueryString;
            } catch (Exception e) {
                throw (e);
            }
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }	// end of makeSelectSQL()

    /**
     * Returns UPDATE table SET c1=v1,c2=v2 WHERE w1=x1 AND w2=x2, taking the assignments from
     * SetHashtable and the conditions from WhereHashtable. Unlike makeSelectSQL, empty Strings are
     * not skipped here; they are written as ''.
     */
    public static String makeUpdateSQL(String aTableName, Hashtable WhereHashtable, Hashtable SetHashtable) {
        try {
            StringBuffer fSQLQueryBuffer = new StringBuffer();
            Object fDataObject = null;
            Calendar fCalendar = null;
            String fSQLQueryString = "";
            boolean fFirst = true;
            Enumeration enumeration = null;
            String fDataColum = "";

            try {
                fSQLQueryBuffer.append("UPDATE ");
                fSQLQueryBuffer.append(aTableName);
                fSQLQueryBuffer.append(" SET ");

                ///////////////////////////////////////////////////////////////////////////////////////
                // 데이타값들을 설정한다.
                enumeration = SetHashtable.keys();
                fFirst = true;
                while (enumeration.hasMoreElements()) {
                    if (fFirst) {
                        fFirst = false;
                    } else {
                        fSQLQueryBuffer.append(",");
                    }
                    // Keys of both tables are cast to String, so a non-String key throws
                    // ClassCastException.
                    fDataColum = (String)enumeration.nextElement();
                    fDataObject = SetHashtable.get(fDataColum);

                    fSQLQueryBuffer.append(fDataColum);
                    fSQLQueryBuffer.append("=");
                    if (fDataObject instanceof String) {
                        fSQLQueryBuffer.append("'");
                        // 작은따옴표는 두 번 써서 이스케이프한다.
                        fSQLQueryBuffer.append(((String)fDataObject).replace("'", "''"));
                        fSQLQueryBuffer.append("'");
                    } else if (fDataObject instanceof Integer) {
                        fSQLQueryBuffer.append(fDataObject);
                    } else if (fDataObject instanceof Double) {
                        fSQLQueryBuffer.append(fDataObject);
                    } else if (fDataObject instanceof Date) {
                        fCalendar = Calendar.getInstance();
                        fCalendar.setTime((Date)fDataObject);

                        fSQLQueryBuffer.append("to_date( '");
                        fSQLQueryBuffer.append(fCalendar.get(Calendar.YEAR));
                        fSQLQueryBuffer.append("-");

                        // 월이 1을 더하는 이유는 달력에는 0부터 시작하기 때문이다.
                        fSQLQueryBuffer.append(fCalendar.get(Calendar.MONTH) + 1);
                        fSQLQueryBuffer.append("-");

                        fSQLQueryBuffer.append(fCalendar.get(Calendar.DAY_OF_MONTH));
                        fSQLQueryBuffer.append(" ");

                        fSQLQueryBuffer.append(fCalendar.get(Calendar.HOUR_OF_DAY));
                        fSQLQueryBuffer.append(":");

                        fSQLQueryBuffer.append(fCalendar.get(Calendar.MINUTE));
                        fSQLQueryBuffer.append(":");

                        fSQLQueryBuffer.append(fCalendar.get(Calendar.SECOND));
                        fSQLQueryBuffer.append("', 'YYYY-MM-DD HH24:MI:SS' )");
                    } else {
                        // An unsupported type in SetHashtable aborts the call before the WHERE
                        // part is built.
                        throw (new Exception("지원하지 않는 데이타 형식입니다"));
                    }
                }

                ///////////////////////////////////////////////////////////////////////////////////////
                // 조건 필드값들을 설정한다.
                fSQLQueryBuffer.append(" WHERE ");

                // WHERE has already been written before this loop, so the conditions follow it
                // directly; the first condition gets no AND, and each later one is prefixed with
                // it.
                enumeration = WhereHashtable.keys();
                fFirst = true;
                while (enumeration.hasMoreElements()) {
                    if (fFirst) {
                        fFirst = false;
                    } else {
                        fSQLQueryBuffer.append(" AND ");
                    }
                    fDataColum = (String)enumeration.nextElement();
                    fDataObject = WhereHashtable.get(fDataColum);

                    fSQLQueryBuffer.append(fDataColum);
                    fSQLQueryBuffer.append("=");
                    if (fDataObject instanceof String) {
                        fSQLQueryBuffer.append("'");
                        // 작은따옴표는 두 번 써서 이스케이프한다.
                        fSQLQueryBuffer.append(((String)fDataObject).replace("'", "''"));
                        fSQLQueryBuffer.append("'");
                    } else if (fDataObject instanceof Integer) {
                        fSQLQueryBuffer.append(fDataObject);
                    } else if (fDataObject instanceof Double) {
                        fSQLQueryBuffer.append(fDataObject);
                    } else if (fDataObject instanceof Date) {
                        fCalendar = Calendar.getInstance();
                        fCalendar.setTime((Date)fDataObject);

                        fSQLQueryBuffer.append("to_date( '");
                        fSQLQueryBuffer.append(fCalendar.get(Calendar.YEAR));
                        fSQLQueryBuffer.append("-");

                        // 월이 1을 더하는 이유는 달력에는 0부터 시작하기 때문이다.
                        fSQLQueryBuffer.append(fCalendar.get(Calendar.MONTH) + 1);
                        fSQLQueryBuffer.append("-");

                        fSQLQueryBuffer.append(fCalendar.get(Calendar.DAY_OF_MONTH));
                        fSQLQueryBuffer.append(" ");

                        fSQLQueryBuffer.append(fCalendar.get(Calendar.HOUR_OF_DAY));
                        fSQLQueryBuffer.append(":");

                        fSQLQueryBuffer.append(fCalendar.get(Calendar.MINUTE));
                        fSQLQueryBuffer.append(":");

                        fSQLQueryBuffer.append(fCalendar.get(Calendar.SECOND));
                        fSQLQueryBuffer.append("', 'YYYY-MM-DD HH24:MI:SS' )");
                    } else {
                        throw (new Exception("지원하지 않는 데이타 형식입니다"));
                    }
                }	// end of while (enumeration.hasMoreElements()) {

                fSQLQueryString = fSQLQueryBuffer.toString();

                return fSQLQueryString;
            } catch (Exception e) {
                throw (e);
            }
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }	// end of makeUpdateSQL()

    // 검사 예외를 throws 선언 없이 그대로 다시 던진다.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast targets a type variable that erases to Throwable, so no check happens at
        // runtime and the original object is thrown as it is, checked or not.
        throw (T) thrown;
    }

}   // end of class SQLUtil
