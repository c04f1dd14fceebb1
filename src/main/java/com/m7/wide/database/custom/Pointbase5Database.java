/*
 * Database variant that supplies null as the metadata catalog.
 */
package com.m7.wide.database.custom;

import com.m7.wide.database.ConnectionOpener;
import com.m7.wide.database.Database;

public class Pointbase5Database extends Database
{
	public Pointbase5Database(ConnectionOpener co)
	{
		super(co);
	}

	protected String getMetadataCatalog()
	{
		return null;
	}
}
