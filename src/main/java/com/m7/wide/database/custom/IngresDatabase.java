package com.m7.wide.database.custom;

import com.m7.wide.database.ConnectionOpener;
import com.m7.wide.database.Database;

public class IngresDatabase extends Database
{
	public IngresDatabase(ConnectionOpener co)
	{
		super(co);
	}

	/**
	 * The prefix test ignores case, so "LGMO_x" is excluded too. Other names are decided by the
	 * superclass.
	 */
	public boolean isUserTable(String tableName, String tableType)
	{
        // Tables whose names start with "lgmo_" are not shown as user tables.
        if(tableName.toLowerCase().startsWith("lgmo_"))
            return false;

        return super.isUserTable(tableName, tableType);
	}

}
