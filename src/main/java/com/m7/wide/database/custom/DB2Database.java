/*
 * Reports auto-increment columns by reading the IDENTITY flag of each column from SYSCAT.COLUMNS,
 * limited to the base class schema and the given table. It also reports sequence support and gives
 * an empty string as the metadata catalog.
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

public class DB2Database extends Database
{
	public DB2Database(ConnectionOpener co)
	{
		super(co);
	}
	
	public boolean supportsAutoIncrement()
	{
		return true;
	}
	
	public boolean supportsSequenceIncrement()
	{
		return true;
	}

	public Set getAutoIncrementColumnNames(String tableName)
		throws SQLException
	{
		Set result = new HashSet();
		// The schema comes from the base class, and both it and the table name must be non-empty,
		// otherwise an empty set is returned without a connection.
		String schema = getSchema();
		if (schema == null || schema.length() == 0 ||
			tableName == null || tableName.length() == 0)
			return (result);

		Connection conn = getConnectionOpener().getConnection();

		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		try {
			// All columns of the table are read, and the identity filter is applied in Java below.
			String sqlStr = "SELECT IDENTITY,COLNAME FROM SYSCAT.COLUMNS WHERE TABSCHEMA=? AND TABNAME=?";
			stmt = conn.prepareStatement(sqlStr);
			stmt.setString(1, schema);
			stmt.setString(2, tableName);
			rs = stmt.executeQuery();

			while (rs.next()) {
				// The flag is trimmed so a padded value still compares equal to "Y"; any other
				// value skips the column.
				String identityString = rs.getString(1).trim();
				if (identityString.equals("Y")) {
					String colName = rs.getString(2);
					result.add(colName);
				}
			}
			
		} catch (SQLException sqle) {
		    // Errors are logged rather than thrown, and the partial set is still returned after
		    // cleanup.
		    LogMgr.getUnhandledExceptionLogger().error("DB2Database.getAutoIncrementColumnNames", sqle);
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
	 * Returns an empty string rather than null as the metadata catalog.
	 */
	protected String getMetadataCatalog()
	{
		return "";
	}

}
