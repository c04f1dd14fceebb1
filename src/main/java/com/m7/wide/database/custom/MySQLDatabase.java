/*
 * Finds auto-increment columns by running SHOW COLUMNS on the table and keeping each Field whose
 * Extra text contains "auto_increment". The table name is backtick-quoted because it is pasted
 * into the SQL text.
 */
package com.m7.wide.database.custom;

import com.m7.wide.database.ConnectionOpener;
import com.m7.wide.database.Database;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashSet;
import java.util.Set;

public class MySQLDatabase extends Database
{
	public MySQLDatabase(ConnectionOpener co)
	{
		super(co);
	}
	
	public boolean supportsAutoIncrement()
	{
		return true;
	}

	/**
	 * Unlike the other variants, this method does not catch SQLException: it propagates after the
	 * finally block closes resources and releases the connection.
	 */
	public Set getAutoIncrementColumnNames(String tableName)
		throws SQLException
	{
		Connection conn = getConnectionOpener().getConnection();
		Set result = new HashSet();
	
		Statement stmt = null;
		ResultSet rs = null;
		
		try {
			// A JDBC parameter can bind only values, not identifiers, so the name is quoted into
			// the statement text instead.
			String sqlStr = "show columns from " + quoteIdentifier(tableName);

			stmt = conn.createStatement();
			rs = stmt.executeQuery(sqlStr);

			while (rs.next()) {
				String extra = rs.getString("Extra");
				// Extra can hold several words, so a substring test is used rather than equality.
				if (extra != null && extra.indexOf("auto_increment") >= 0)
					result.add(rs.getString("Field"));
			}
		} finally {
			if (rs != null)
			rs.close();

			if (stmt != null)
			stmt.close();

			getConnectionOpener().releaseConnection();
		}
		return result;
	}

	/**
	 * Wraps the name in backticks and doubles any backtick inside it, so that a`b becomes `a``b`.
	 */
	private static String quoteIdentifier(String name)
	{
		StringBuffer buf = new StringBuffer("`");
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			if (c == '`')
				buf.append('`');
			buf.append(c);
		}
		buf.append('`');
		return buf.toString();
	}
	
}
