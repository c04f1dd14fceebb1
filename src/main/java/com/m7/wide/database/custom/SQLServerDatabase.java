/*
 * SQL Server variant that maps national character types to their plain JDBC types and hides the
 * dtproperties table from the user table list.
 */
package com.m7.wide.database.custom;

import com.m7.wide.database.ConnectionOpener;
import com.m7.wide.database.Database;

import java.sql.SQLException;

public class SQLServerDatabase extends Database
{
	public SQLServerDatabase(ConnectionOpener co)
	{
		super(co);
	}
	
	public boolean supportsAutoIncrement()
	{
		return true;
	}

	public int adjustSqlType(int sqlType, String typeName)
		throws SQLException
	{
		if (typeName != null) {
			// The name is upper-cased in place, so the base method also receives the upper-cased
			// name; for example, "nvarchar(50)" becomes "NVARCHAR(50)" and maps to VARCHAR.
			typeName = typeName.toUpperCase();
			if (typeName.startsWith("NCHAR"))
				return java.sql.Types.CHAR;
			else if (typeName.startsWith("NVARCHAR"))
				return java.sql.Types.VARCHAR;
			else if (typeName.startsWith("NTEXT"))
				return java.sql.Types.LONGVARCHAR;
		}
		return super.adjustSqlType(sqlType, typeName);
	}

	/**
	 * The comparison ignores case, so "DTPROPERTIES" is hidden as well; other tables are judged by
	 * the base class.
	 */
	public boolean isUserTable(String tableName, String tableType) {
		// dtproperties is not shown as a user table
	   	if (tableName.equalsIgnoreCase("dtproperties"))
	    		return false;
	    	return super.isUserTable(tableName, tableType);
	}
}
