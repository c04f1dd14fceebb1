package com.m7.wide.database.custom;

import com.m7.wide.database.ConnectionOpener;
import com.m7.wide.database.Database;
import com.m7.wide.database.DatabaseTable;

import java.sql.SQLException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class HSQLDatabase extends Database
{
	public HSQLDatabase(ConnectionOpener co)
	{
		super(co);
	}
	
	public boolean supportsAutoIncrement()
	{
		return true;
	}
	
	/**
	 * Auto-increment columns are found from column remarks, where only a remark exactly equal to
	 * "IDENTITY" counts, and from the result set metadata, which is where HSQLDB 1.8 marks its
	 * identity columns (its column remarks are empty).
	 */
	public Set getAutoIncrementColumnNames(String tableName)
	throws SQLException
	{
		Set result = new HashSet();
		DatabaseTable table = getTable(tableName);
		List colNames = table.getColumnNames();
		Iterator iter = colNames.iterator();
		while (iter.hasNext()) {
			String colName = (String) iter.next();
			String remarks = table.getColumn(colName).getRemarks();
			
			if (remarks != null && remarks.equals("IDENTITY")) {
				result.add(colName);
			}
		}
		result.addAll(super.getAutoIncrementColumnNames(tableName));
		return (result);
	}
	
	/**
	 * Returns null as the metadata catalog rather than a name.
	 */
	protected String getMetadataCatalog()
	{
		return null;
	}
	
}
