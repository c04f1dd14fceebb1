/*
 * Lists the auto-increment columns of one table by querying the Derby-style system catalog tables.
 * Column names go into a set, and the connection is released on every path after it has been
 * obtained.
 */
package com.m7.wide.database.custom;

import com.m7.wide.LogMgr;
import com.m7.wide.database.ConnectionOpener;
import com.m7.wide.database.Database;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Set;

/**
 * Database variant for the Cloudscape and Derby system catalog. It reports auto-increment columns
 * by querying SYS.SYSCOLUMNS joined to SYS.SYSTABLES.
 */
public class CloudDatabase extends Database
{
	public CloudDatabase(ConnectionOpener co)
	{
		super(co);
	}
	
	public boolean supportsAutoIncrement()
	{
		return true;
	}

	public Set getAutoIncrementColumnNames(String tableName)
		throws SQLException
	{
		Set result = new HashSet();
		// A null or empty name returns an empty set before any connection is opened.
		if (tableName == null || tableName.length() == 0)
			return (result);

		// The connection is obtained before the try, so the finally block pairs each getConnection
		// with exactly one releaseConnection.
		Connection conn = getConnectionOpener().getConnection();

		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		try {
			// Only columns whose AUTOINCREMENTINC equals 1 match, so an identity column with a
			// step of 2 is not reported.
			String sqlStr = "SELECT SYS.SYSCOLUMNS.COLUMNNAME FROM SYS.SYSCOLUMNS,SYS.SYSTABLES " +
						     "WHERE SYS.SYSCOLUMNS.AUTOINCREMENTINC=1 and " +
					           "SYS.SYSCOLUMNS.REFERENCEID=SYS.SYSTABLES.TABLEID and " +
					          "SYS.SYSTABLES.TABLENAME=?";
			stmt = conn.prepareStatement(sqlStr);
			// The name is bound as a parameter and matched exactly as given, with no case folding.
			stmt.setString(1, tableName);
			rs = stmt.executeQuery();

			while (rs.next()) {
				String colName = rs.getString(1);
				result.add(colName);
			}
			
		} catch (SQLException sqle) {
			// A query failure is logged rather than thrown, so the caller gets the set gathered so
			// far, possibly empty.
			LogMgr.getUnhandledExceptionLogger().error("CloudDatabase.getAutoIncrementColumnNames", sqle);
		} finally {
			if (rs != null)
			rs.close();

			if (stmt != null)
			stmt.close();

			getConnectionOpener().releaseConnection();
		}
		
		return result;
	}
	
}
