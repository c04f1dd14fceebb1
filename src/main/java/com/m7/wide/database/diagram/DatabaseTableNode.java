/*
 * Diagram node for one table, labelled with the table name and drawn with database.gif. Its child
 * nodes are the table's column objects, listed in getColumnNames order. Its tooltip lists the
 * table properties from DatabaseUtil.getTableProperties as an HTML table.
 */
package com.m7.wide.database.diagram;

import com.m7.wide.LogMgr;
import com.m7.wide.database.DatabaseTable;
import com.m7.wide.database.DatabaseUtil;
import com.m7.wide.database.resources.ResourceKeys;
import com.m7.wide.doceditor.ImageCache;
import com.m7.wide.jstudio.diagram.DiagramNode;
import com.m7.wide.jstudio.diagram.DiagramNodeContext;
import com.m7.wide.jstudio.diagram.DiagramView;

import java.awt.Image;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DatabaseTableNode extends DiagramNode
{
	public DatabaseTableNode(
		DiagramView view, DiagramNodeContext context, DatabaseTable table)
	{
		super(view, context, table);
		this.setDraggable(true);
	}

	public DatabaseTable getTable()
		{ return ((DatabaseTable) getObject()); }

	protected String getDisplayName()
	{
		return (getTable().getName());
	}

	protected boolean canDrag()
	{
		return true;
	}

	/**
	 * Each column name is resolved through getColumn, so the children are DatabaseColumn objects
	 * and not names, in the order the table lists them.
	 */
	protected Collection getChildren()
	{
		DatabaseTable table = getTable();
		try {
			List columns = table.getColumnNames();
			// The list is sized to the column count up front because exactly one entry is added
			// per name.
			List result = new ArrayList(columns.size());
			Iterator iter = columns.iterator();
			while (iter.hasNext()) {
				result.add(table.getColumn((String) iter.next()));
			}
			return (result);
		} catch (Throwable t) {
			LogMgr.getUnhandledExceptionLogger().error(t);
			return (Collections.EMPTY_LIST);
		}
	}

	public String getToolTipText() {
		Map map = DatabaseUtil.getTableProperties((DatabaseTable)getObject());
		if (map != null && map.size() > 0) {
			StringBuffer strbuff = new StringBuffer();
			strbuff.append("<html><body><table>");
			Iterator iter = map.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry entry = (Map.Entry)iter.next();
				// Null entries and null keys are skipped; a null value prints as "N/A", so
				// {Rows=null} gives the row Rows | N/A.
				if (entry != null && entry.getKey() != null) {
					Object value = entry.getValue();
					if (value == null) {
						value = "N/A";
					}
					strbuff.append("<tr><td>"+entry.getKey().toString()+"</td><td>"+value.toString()+"</td></tr>");
				}
			}
			strbuff.append("</table></body></html>");
			return strbuff.toString();
		}
		// An empty or null property map falls back to the base tooltip.
		return super.getToolTipText();
	}

	/**
	 * Every table uses the same icon, whatever its properties.
	 */
	protected Image getImage() {
		return ImageCache.getImage(getDiagramView(),"database.gif", ResourceKeys.baseClass());
	}
}
