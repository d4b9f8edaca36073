/*
 * Opens JDBC connections to SQL Server, MySQL and Oracle databases, and closes JDBC resources
 * quietly. Each vendor has two getters: one takes a complete JDBC URL, and the other builds the
 * URL from a host and a service using that vendor's fixed port. Before the first connection for a
 * vendor, its driver class is loaded and instantiated, and a static flag is cleared so later calls
 * skip that step. The close overloads ignore null arguments and print, rather than throw, any
 * SQLException, so a caller can close a result set, statement and connection together in one call.
 */
package com.draledex.commonlib.database;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * A single shared object reached through getInstance; it carries no per-instance state, because
 * the driver flags are static.
 */
public class SimpleConnectionUtil {
    private static SimpleConnectionUtil instance = null;
    /**
     * Each flag starts true, meaning the driver still has to be loaded, and the matching getter
     * sets it false after a successful load. If loading throws, the flag stays true and the next
     * call tries again.
     */
    private static boolean oracleDriverLoaded = true;
    private static boolean msSqlDriverLoaded = true;
    private static boolean mySqlDriverLoaded = true;

    private SimpleConnectionUtil() {
    }

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static SimpleConnectionUtil getInstance() {
        if(instance == null) {
            instance = new SimpleConnectionUtil();
        }

        return instance;
    }

    /**
     * A null argument is ignored, and a SQLException from close is printed instead of thrown, so
     * callers need no try block around it.
     */
    public void close(Connection aConnection) {
        if (aConnection != null) {
            try {
                aConnection.close();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    public void close(ResultSet aResultSet) {
        if (aResultSet != null) {
            try {
                aResultSet.close();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    public void close(ResultSet aResultSet, Statement aStatement) {
        close(aResultSet);
        close(aStatement);
    }

    /**
     * Closes from the innermost resource outward: the result set, then the statement, then the
     * connection. A SQLException in one of them is printed and the later closes still run.
     */
    public void close(ResultSet aResultSet, Statement aStatement, Connection aConnection) {
        close(aResultSet);
        close(aStatement);
        close(aConnection);
    }

    public void close(Statement aStatement) {
        if (aStatement != null) {
            try {
                aStatement.close();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    public void close(Statement aStatement, Connection aConnection) {
        close(aStatement);
        close(aConnection);
    }

    public Connection getMSSQLConnection(String aURLString, String aIDString, String aPasswordString) throws ClassNotFoundException, IllegalAccessException, InstantiationException, SQLException {
        Connection fConnection = null;

        if (msSqlDriverLoaded) {
            // Class.forName runs the driver's static setup so DriverManager can find it;
            // newInstance also creates an instance, which can throw InstantiationException or
            // IllegalAccessException, as declared.
            Class.forName("com.microsoft.jdbc.sqlserver.SQLServerDriver").newInstance();
            msSqlDriverLoaded = false;
        }

        // aURLString is passed to DriverManager unchanged.
        fConnection = DriverManager.getConnection(aURLString, aIDString, aPasswordString);
        return fConnection;
    }

    // 호스트, 데이타베이스 이름, 아이디, 비밀번호로 접속한다.
    public Connection getMSSQLConnection(String aHostString, String aService, String aIDString, String aPasswordString) throws ClassNotFoundException, IllegalAccessException, InstantiationException, SQLException {
        Connection fConnection = null;

        if (msSqlDriverLoaded) {
            Class.forName("com.microsoft.jdbc.sqlserver.SQLServerDriver").newInstance();
            msSqlDriverLoaded = false;
        }

        StringBuffer fJDBCBuffer = new StringBuffer();
        fJDBCBuffer.append("jdbc:Microsoft:sqlserver://");
        fJDBCBuffer.append(aHostString);
        fJDBCBuffer.append(":1433;SelectMethod=cursor;databasename=");
        fJDBCBuffer.append(aService);

        fConnection = DriverManager.getConnection(fJDBCBuffer.toString(), aIDString, aPasswordString);

        return fConnection;
    }

    public Connection getMySQLConnection(String aURLString, String aIDString, String aPasswordString) throws ClassNotFoundException, IllegalAccessException, InstantiationException, SQLException {
        Connection fConnection = null;

        if (mySqlDriverLoaded) {
            Class.forName("org.gjt.mm.mysql.Driver").newInstance();
            mySqlDriverLoaded = false;
        }

        fConnection = DriverManager.getConnection(aURLString, aIDString, aPasswordString);
        return fConnection;
    }

    // 호스트, 데이타베이스 이름, 아이디, 비밀번호로 접속한다.
    public Connection getMySQLConnection(String aHostString, String aService, String aIDString, String aPasswordString) throws ClassNotFoundException, IllegalAccessException, InstantiationException, SQLException {
        Connection fConnection = null;

        if (mySqlDriverLoaded) {
            Class.forName("org.gjt.mm.mysql.Driver").newInstance();
            mySqlDriverLoaded = false;
        }

        StringBuffer fJDBCBuffer = new StringBuffer();
        fJDBCBuffer.append("jdbc:mysql://");
        fJDBCBuffer.append(aHostString);
        fJDBCBuffer.append(":3306/");
        fJDBCBuffer.append(aService);
        fJDBCBuffer.append("?useUnicode=true&characterEncoding=euckr");

        fConnection = DriverManager.getConnection(fJDBCBuffer.toString(), aIDString, aPasswordString);

        return fConnection;
    }

    public Connection getOracleConnection(String aURLString, String aIDString, String aPasswordString) throws ClassNotFoundException, IllegalAccessException, InstantiationException, SQLException {
        Connection fConnection = null;

        if (oracleDriverLoaded) {
            Class.forName("oracle.jdbc.driver.OracleDriver").newInstance();
            oracleDriverLoaded = false;
        }

        fConnection = DriverManager.getConnection(aURLString, aIDString, aPasswordString);
        return fConnection;
    }

    public Connection getOracleConnection(String aHostString, String aService, String aIDString, String aPasswordString) throws ClassNotFoundException, IllegalAccessException, InstantiationException, SQLException {
        Connection fConnection = null;

        if (oracleDriverLoaded) {
            Class.forName("oracle.jdbc.driver.OracleDriver").newInstance();
            oracleDriverLoaded = false;
        }

        // Example: host dbhost and service orcl give jdbc:oracle:thin:@dbhost:1521:orcl, with
        // aService placed after the fixed port and a colon.
        StringBuffer fJDBCBuffer = new StringBuffer();
        fJDBCBuffer.append("jdbc:oracle:thin:@");
        fJDBCBuffer.append(aHostString);
        fJDBCBuffer.append(":1521:");
        fJDBCBuffer.append(aService);

        fConnection = DriverManager.getConnection(fJDBCBuffer.toString(), aIDString, aPasswordString);

        return fConnection;
    }
}
