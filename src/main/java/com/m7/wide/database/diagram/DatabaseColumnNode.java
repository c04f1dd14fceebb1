/*
 * Diagram node for one table column, labelled with the column name. Its icon marks primary or
 * foreign key status, and its tooltip is an HTML table of the column properties from
 * DatabaseUtil.getColumnProperties. The column object is the one passed to the DiagramNode
 * constructor and is read back through getObject.
 */
package com.m7.wide.database.diagram;

import com.m7.wide.LogMgr;
import com.m7.wide.database.DatabaseColumn;
import com.m7.wide.database.DatabaseUtil;
import com.m7.wide.database.resources.ResourceKeys;
import com.m7.wide.doceditor.ImageCache;
import com.m7.wide.jstudio.diagram.DiagramNode;
import com.m7.wide.jstudio.diagram.DiagramNodeContext;
import com.m7.wide.jstudio.diagram.DiagramView;

import java.awt.Image;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.Map;

public class DatabaseColumnNode extends DiagramNode
{
	public DatabaseColumnNode(
		DiagramView view, DiagramNodeContext context, DatabaseColumn column)
	{
		super(view, context, column);
		// Marks the node as draggable at construction; canDrag below also answers true.
		this.setDraggable(true);
	}

	public DatabaseColumn getColumn()
		{ return ((DatabaseColumn) getObject()); }

	protected String getDisplayName()
	{
		return (getColumn().getName());
	}

    protected boolean canDrag()
    {
        return true;
    }

   	/**
   	 * The primary key test runs first, so a column that is both a primary and a foreign key shows
   	 * key.gif.
   	 */
   	protected Image getImage()
   	{
   		DatabaseColumn column = (DatabaseColumn) getObject();
    	try {
      		if (column.isPrimaryKey())
        		return (ImageCache.getImage(getDiagramView(),"key.gif", ResourceKeys.baseClass()));
      		if (column.isForeignKey())
        		return (ImageCache.getImage(getDiagramView(),"fkey.gif", ResourceKeys.baseClass()));
    	} catch (SQLException e) {
      		// A failed key check is logged and the node falls back to the plain icon below.
      		LogMgr.getUnhandledExceptionLogger().error (e);
    	}
    	// Columns with neither key role get trans.gif.
    	return (ImageCache.getImage(getDiagramView(),"trans.gif", ResourceKeys.baseClass()));
  	}
  	
	/**
	 * Each property becomes one row holding the key text and the value text; a null or empty map
	 * defers to the base tooltip.
	 */
	public String getToolTipText() {
		Map map = DatabaseUtil.getColumnProperties((DatabaseColumn)getObject());
		if (map != null && map.size() > 0) {
			StringBuffer strbuff = new StringBuffer();
			strbuff.append("<html><body><table>");
			Iterator iter = map.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry entry = (Map.Entry)iter.next();
				strbuff.append("<tr><td>"+entry.getKey().toString()+"</td><td>"+entry.getValue().toString()+"</td></tr>");
			}
			strbuff.append("</table></body></html>");
			return strbuff.toString();
		}
		return super.getToolTipText();
	}
}
