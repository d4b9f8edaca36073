/*
 * A DBCP BasicDataSource whose connections are wrapped in DebugConnection whenever debug logging
 * is on for this class; otherwise the pooled connection is returned as is. The log level is
 * checked on every call, so a runtime change takes effect on the next connection handed out.
 */
package com.draledex.commonlib.database;

import java.sql.Connection;
import java.sql.SQLException;

import org.apache.commons.dbcp.BasicDataSource;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class BogusDataSource extends BasicDataSource
{
   private static Log log = LogFactory.getLog(BogusDataSource.class);

   public Connection getConnection() throws SQLException
   {
      Connection c = super.getConnection();

      if (log.isDebugEnabled())
      {
         c = new DebugConnection(c);
      }
      return c;
   }

   public Connection getConnection(String uname, String passwd) throws SQLException
   {
      Connection c = super.getConnection(uname, passwd);
      if (log.isDebugEnabled())
      {
         c = new DebugConnection(c);
      }
      return c;
   }
}
