/*
 * Oracle variant that reports auto-increment and sequence support, and maps JDBC type OTHER to
 * concrete types for blob, clob, float and timestamp names.
 */
package com.m7.wide.database.custom;

import com.m7.wide.database.ConnectionOpener;
import com.m7.wide.database.Database;

import java.sql.SQLException;

public class OracleDatabase extends Database
{
	public OracleDatabase(ConnectionOpener co)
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

	public int adjustSqlType(int sqlType, String typeName)
		throws SQLException
	{
		// Only OTHER is remapped; every other reported type goes straight to the base class.
		if (sqlType == java.sql.Types.OTHER &&
			typeName != null)
		{
			String lowName = typeName.toLowerCase();
			if (lowName.equals("blob"))
				return java.sql.Types.BLOB;
			else if (lowName.equals("clob"))
				return java.sql.Types.CLOB;
			else if (lowName.equals("float"))
				return java.sql.Types.FLOAT;
			else if (lowName.startsWith("timestamp"))
				return java.sql.Types.TIMESTAMP;
		}

		// Unmatched names, including null, fall through to the base mapping.
		return super.adjustSqlType(sqlType, typeName);
	}

}
