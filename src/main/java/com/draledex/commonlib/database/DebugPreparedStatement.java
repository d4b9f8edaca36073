/*
 * Wraps a JDBC PreparedStatement so that execute, executeQuery and executeUpdate are timed and,
 * when the inherited log has debug enabled, logged with the bound values written into the SQL
 * text. Each setter records its value in the parameters record under its index, then passes it to
 * the delegate. buildLoggedQuery walks the query text and replaces each '?' in turn with the
 * recorded value. The record lasts until clearParameters, so values kept between executions still
 * appear in the log, while the remaining calls go straight to the delegate.
 */
package com.draledex.commonlib.database;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;

public class DebugPreparedStatement extends DebugStatement implements PreparedStatement
{
	/**
	 * Values bound since the last clearParameters call, looked up by their 1-based
	 * JDBC index when the query is logged.
	 */
	Parameters parameters;

	/**
	 * Prepares the delegate on the connection from con.getConnection() with the driver's default
	 * result set type and concurrency, then hands off to the three-argument constructor.
	 */
	public DebugPreparedStatement(DebugConnection con, String sql) throws SQLException
	{
		this(con, con.getConnection().prepareStatement(sql), sql);
	}

	public DebugPreparedStatement(DebugConnection con, String sql, int resultSetType, int resultSetConcurrency) throws SQLException
	{
		// Same as above, but the result set type and concurrency go to prepareStatement unchanged.
		this(con, con.getConnection().prepareStatement(sql, resultSetType, resultSetConcurrency), sql);
	}

	/**
	 * Takes an already prepared delegate; the sql given here is not sent to it, and logging reads
	 * the query text back through getQuery.
	 */
	public DebugPreparedStatement(DebugConnection con, PreparedStatement delegate, String sql)
	{
		super(con, delegate);
		setQuery(sql);
		// Starts with an empty record, so a '?' logs as NULL until a setter records a value for
		// it.
		parameters = new Parameters();
	}

	// Substitutes the bound parameter values for the '?' placeholders of the query, for logging.
	private String buildLoggedQuery()
	{
		StringBuffer buffer = new StringBuffer();
		String query = getQuery();
		// Placeholders count from 1 to match JDBC indexes, and every '?' character advances the
		// count whatever SQL context it sits in, so a '?' inside a literal also takes an index.
		int paramIndex = 1;

		for (int i = 0; i < query.length(); i++)
		{
			char c = query.charAt(i);

			if (c == '?')
			{
				// A mark with no recorded value, such as one inside a string literal, logs as NULL.
				Object param = paramIndex < parameters.size() ? parameters.get(paramIndex) : null;
				paramIndex++;

				// Example: for "WHERE id = ? AND name = ?" after setInt(1, 7) and setString(2,
				// "Ann"), with both values found in the record, the loop emits "WHERE id = 7 AND
				// name = 'Ann'".
				if (param == null)
				{
					buffer.append("NULL");
				}
				else if (param instanceof String)
				{
					// Only String values are quoted, and any quote inside the string is copied as
					// is; dates, timestamps and numbers print bare.
					buffer.append('\'');
					buffer.append(param);
					buffer.append('\'');
				}
				else
				{
					// Byte arrays, streams, readers and LOBs are logged through whatever their
					// toString returns.
					buffer.append(param.toString());
				}
			}
			else
			{
				buffer.append(c);
			}
		}

		return buffer.toString();
	}

	/**
	 * Adds to the delegate's batch only; nothing is logged and the record is left untouched, so it
	 * keeps the last values set.
	 */
	public void addBatch() throws SQLException
	{
		((PreparedStatement)delegate).addBatch();
	}

	/**
	 * Clears the delegate and the record together, keeping the record in step with the delegate's
	 * bound values.
	 */
	public void clearParameters() throws SQLException
	{
		((PreparedStatement)delegate).clearParameters();
		parameters.clear();
	}

	public boolean execute() throws SQLException
	{
		// Holds the start time at first and is overwritten with the elapsed milliseconds in the
		// finally block.
		long elapsedTime = System.currentTimeMillis();

		try
		{
			return ((PreparedStatement)delegate).execute();
		}
		finally
		{
			// Logging runs in finally, so a line is also written when the delegate throws, and the
			// exception still propagates afterwards.
			if (log.isDebugEnabled())
			{
				StringBuffer buffer = new StringBuffer();
				elapsedTime = System.currentTimeMillis() - elapsedTime;
				buffer.append("[Q] ");
				buffer.append(buildLoggedQuery());
				// There is no space before the parenthesis, giving for example "[Q] SELECT 1(12 ms
				// elapsed.)".
				buffer.append('(');
				buffer.append(String.valueOf(elapsedTime));
				buffer.append(" ms elapsed.)");
				log.debug(buffer.toString());
			}

			// The record is kept across executions, as the delegate keeps its bound values; only
			// clearParameters clears it.
		}
	}

	/**
	 * Synchronized on this wrapper, so executeQuery and executeUpdate calls on one instance run
	 * one at a time; the ResultSet returned is the delegate's own, not wrapped.
	 */
	public synchronized ResultSet executeQuery() throws SQLException
	{
		long elapsedTime = System.currentTimeMillis();

		try
		{
			return ((PreparedStatement)delegate).executeQuery();
		}
		finally
		{
			if (log.isDebugEnabled())
			{
				StringBuffer buffer = new StringBuffer();
				elapsedTime = System.currentTimeMillis() - elapsedTime;
				buffer.append("[Q] ");
				buffer.append(buildLoggedQuery());
				buffer.append('(');
				buffer.append(String.valueOf(elapsedTime));
				buffer.append(" ms elapsed.)");
				log.debug(buffer.toString());
			}
		}
	}

	/**
	 * Returns the delegate's update count; timing and logging follow the same steps as execute.
	 */
	public synchronized int executeUpdate() throws SQLException
	{
		long elapsedTime = System.currentTimeMillis();

		try
		{
			return ((PreparedStatement)delegate).executeUpdate();
		}
		finally
		{
			if (log.isDebugEnabled())
			{
				StringBuffer buffer = new StringBuffer();
				elapsedTime = System.currentTimeMillis() - elapsedTime;
				buffer.append("[Q] ");
				buffer.append(buildLoggedQuery());
				buffer.append('(');
				buffer.append(String.valueOf(elapsedTime));
				buffer.append(" ms elapsed.)");
				log.debug(buffer.toString());
			}
		}
	}

	public ResultSetMetaData getMetaData() throws SQLException
	{
		return ((PreparedStatement)delegate).getMetaData();
	}

	public ParameterMetaData getParameterMetaData() throws SQLException
	{
		return ((PreparedStatement)delegate).getParameterMetaData();
	}

	/**
	 * Every setter records before calling the delegate, so a value the delegate rejects, for
	 * example at a bad index, still shows in later log lines.
	 */
	public void setArray(int parameterIndex, Array x) throws SQLException
	{
		parameters.set(parameterIndex, x);
		((PreparedStatement)delegate).setArray(parameterIndex, x);
	}

	/**
	 * The length argument goes only to the delegate; the record holds just the stream object.
	 */
	public void setAsciiStream(int parameterIndex, InputStream x, int length) throws SQLException
	{
		parameters.set(parameterIndex, x);
		((PreparedStatement)delegate).setAsciiStream(parameterIndex, x, length);
	}

	public void setBigDecimal(int parameterIndex, BigDecimal x) throws SQLException
	{
		parameters.set(parameterIndex, x);
		((PreparedStatement)delegate).setBigDecimal(parameterIndex, x);
	}

	public void setBinaryStream(int parameterIndex, InputStream x, int length) throws SQLException
	{
		parameters.set(parameterIndex, x);
		((PreparedStatement)delegate).setBinaryStream(parameterIndex, x, length);
	}

	public void setBlob(int parameterIndex, Blob x) throws SQLException
	{
		parameters.set(parameterIndex, x);
		((PreparedStatement)delegate).setBlob(parameterIndex, x);
	}

	/**
	 * Primitives are boxed so the record can hold them, and the log then shows the wrapper's
	 * toString, such as true or 42.
	 */
	public void setBoolean(int parameterIndex, boolean x) throws SQLException
	{
		parameters.set(parameterIndex, new Boolean(x));
		((PreparedStatement)delegate).setBoolean(parameterIndex, x);
	}

	public void setByte(int parameterIndex, byte x) throws SQLException
	{
		parameters.set(parameterIndex, new Byte(x));
		((PreparedStatement)delegate).setByte(parameterIndex, x);
	}

	public void setBytes(int parameterIndex, byte[] x) throws SQLException
	{
		parameters.set(parameterIndex, x);
		((PreparedStatement)delegate).setBytes(parameterIndex, x);
	}

	public void setCharacterStream(int parameterIndex, Reader reader, int length) throws SQLException
	{
		parameters.set(parameterIndex, reader);
		((PreparedStatement)delegate).setCharacterStream(parameterIndex, reader, length);
	}

	public void setClob(int parameterIndex, Clob x) throws SQLException
	{
		parameters.set(parameterIndex, x);
		((PreparedStatement)delegate).setClob(parameterIndex, x);
	}

	public void setDate(int parameterIndex, Date x) throws SQLException
	{
		parameters.set(parameterIndex, x);
		((PreparedStatement)delegate).setDate(parameterIndex, x);
	}

	/**
	 * The Calendar is passed only to the delegate, so the log shows the date's own toString, not a
	 * calendar-adjusted value.
	 */
	public void setDate(int parameterIndex, Date x, Calendar cal) throws SQLException
	{
		parameters.set(parameterIndex, x);
		((PreparedStatement)delegate).setDate(parameterIndex, x, cal);
	}

	public void setDouble(int parameterIndex, double x) throws SQLException
	{
		parameters.set(parameterIndex, new Double(x));
		((PreparedStatement)delegate).setDouble(parameterIndex, x);
	}

	public void setFloat(int parameterIndex, float x) throws SQLException
	{
		parameters.set(parameterIndex, new Float(x));
		((PreparedStatement)delegate).setFloat(parameterIndex, x);
	}

	public void setInt(int parameterIndex, int x) throws SQLException
	{
		parameters.set(parameterIndex, new Integer(x));
		((PreparedStatement)delegate).setInt(parameterIndex, x);
	}

	public void setLong(int parameterIndex, long x) throws SQLException
	{
		parameters.set(parameterIndex, new Long(x));
		((PreparedStatement)delegate).setLong(parameterIndex, x);
	}

	public void setNull(int parameterIndex, int sqlType) throws SQLException
	{
		// A null is recorded, so the log shows the bare word NULL.
		parameters.set(parameterIndex, null);
		((PreparedStatement)delegate).setNull(parameterIndex, sqlType);
	}

	/**
	 * typeName and sqlType are not recorded; the log shows NULL either way.
	 */
	public void setNull(int parameterIndex, int sqlType, String typeName) throws SQLException
	{
		parameters.set(parameterIndex, null);
		((PreparedStatement)delegate).setNull(parameterIndex, sqlType, typeName);
	}

	public void setObject(int parameterIndex, Object x) throws SQLException
	{
		parameters.set(parameterIndex, x);
		((PreparedStatement)delegate).setObject(parameterIndex, x);
	}

	/**
	 * targetSqlType is not recorded, so the log shows x as given, before any conversion the driver
	 * applies.
	 */
	public void setObject(int parameterIndex, Object x, int targetSqlType) throws SQLException
	{
		parameters.set(parameterIndex, x);
		((PreparedStatement)delegate).setObject(parameterIndex, x, targetSqlType);
	}

	/**
	 * Neither targetSqlType nor scale is recorded; a BigDecimal, for instance, logs with its own
	 * scale.
	 */
	public void setObject(int parameterIndex, Object x, int targetSqlType, int scale) throws SQLException
	{
		parameters.set(parameterIndex, x);
		((PreparedStatement)delegate).setObject(parameterIndex, x, targetSqlType, scale);
	}

	/**
	 * i is the same 1-based parameter index used by the other setters.
	 */
	public void setRef(int i, Ref x) throws SQLException
	{
		parameters.set(i, x);
		((PreparedStatement)delegate).setRef(i, x);
	}

	public void setShort(int parameterIndex, short x) throws SQLException
	{
		parameters.set(parameterIndex, new Short(x));
		((PreparedStatement)delegate).setShort(parameterIndex, x);
	}

	public void setString(int parameterIndex, String x) throws SQLException
	{
		parameters.set(parameterIndex, x);
		((PreparedStatement)delegate).setString(parameterIndex, x);
	}

	public void setTime(int parameterIndex, Time x) throws SQLException
	{
		parameters.set(parameterIndex, x);
		((PreparedStatement)delegate).setTime(parameterIndex, x);
	}

	public void setTime(int parameterIndex, Time x, Calendar cal) throws SQLException
	{
		parameters.set(parameterIndex, x);
		((PreparedStatement)delegate).setTime(parameterIndex, x, cal);
	}

	public void setTimestamp(int parameterIndex, Timestamp x) throws SQLException
	{
		parameters.set(parameterIndex, x);
		((PreparedStatement)delegate).setTimestamp(parameterIndex, x);
	}

	/**
	 * As with the other Calendar overloads, the log shows the timestamp unadjusted.
	 */
	public void setTimestamp(int parameterIndex, Timestamp x, Calendar cal) throws SQLException
	{
		parameters.set(parameterIndex, x);
		((PreparedStatement)delegate).setTimestamp(parameterIndex, x, cal);
	}

	public void setURL(int parameterIndex, URL x) throws SQLException
	{
		parameters.set(parameterIndex, x);
		((PreparedStatement)delegate).setURL(parameterIndex, x);
	}

	/**
	 * Like the other stream setters, only the stream object is recorded, not its length.
	 */
	public void setUnicodeStream(int parameterIndex, InputStream x, int length) throws SQLException
	{
		parameters.set(parameterIndex, x);
		((PreparedStatement)delegate).setUnicodeStream(parameterIndex, x, length);
	}
}
