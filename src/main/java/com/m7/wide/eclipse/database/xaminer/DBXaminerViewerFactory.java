/*
 * Saves and restores a DbXaminerEditorInput through an Eclipse IMemento. saveState writes the
 * connection, catalog and schema names plus the text-serialized property map under four keys.
 * createElement reads the same keys back and builds a new input from them.
 */
package com.m7.wide.eclipse.database.xaminer;

import com.m7.util.SerializeUtil;
import com.m7.wide.LogMgr;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.ui.IElementFactory;
import org.eclipse.ui.IMemento;

public class DBXaminerViewerFactory implements IElementFactory
{

	public IAdaptable createElement(IMemento memento)
	{
		// Starts with an empty map, so an absent or undeserializable props entry still yields an
		// input with no properties.
		Map map = new HashMap();
		String propsStrSer = memento.getString("props");
		if(propsStrSer!=null){
			try
			{
				map = (Map)SerializeUtil.textDeserialize(propsStrSer);
			}
			catch(IOException e)
			{
				LogMgr.getUnhandledExceptionLogger().error(e);
			}
		}
		return new DbXaminerEditorInput(memento.getString("connName"), 
				memento.getString("catName"), memento.getString("schema"),
				map);
	}

	/**
	 * Put state to String:<key,value> model
	 * props is the property map serialized using com.m7.util.SerializeUtil.textSerialize()
	 */
	public static void saveState(IMemento memento, DbXaminerEditorInput input)
	{

		memento.putString("connName", input.getConnectionName());
		memento.putString("catName", input.getCatalogName());
		memento.putString("schema", input.getSchemaName());

		try
		{
			// If serialization throws, the error is logged and no props key is written.
			// createElement then restores the input with an empty map.
			memento.putString("props", SerializeUtil.textSerialize(input.getPropeties()));
		}
		catch(IOException e)
		{
			LogMgr.getUnhandledExceptionLogger().error(e);
		}
	}

	public static String getFactoryId()
	{
		return "com.m7.nitrox.DBXaminerViewerFactory";
	}

}
