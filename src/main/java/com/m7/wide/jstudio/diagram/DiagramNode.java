package com.m7.wide.jstudio.diagram;

import java.awt.Image;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * The node of a model object in a DiagramView: a box with an icon and a title, or, for a child
 * of another node's object, a row of that node's box. Subclasses tell what is shown through the
 * protected hooks.
 */
public class DiagramNode
{
	DiagramView mView;
	DiagramNodeContext mContext;
	Object mObject;
	boolean mDraggable;
	/**
	 * The node whose box this node is a row of; null for a box.
	 */
	DiagramNode mParent;
	/**
	 * The nodes of the rows of this box, in the order of getChildren.
	 */
	List mChildren = new ArrayList();
	/**
	 * The box, or the row, in view coordinates.
	 */
	Rectangle mBounds = new Rectangle();
	/**
	 * The title and icon drawn, taken once when the node is added, so drawing does not reach
	 * the model.
	 */
	String mName;
	Image mImage;

	public DiagramNode(DiagramView view, DiagramNodeContext context, Object obj)
	{
		mView = view;
		mContext = context;
		mObject = obj;
	}

	public Object getObject()
	{
		return mObject;
	}

	public DiagramView getDiagramView()
	{
		return mView;
	}

	/**
	 * A node can be moved with the mouse when it is draggable and canDrag agrees. Dragging a row
	 * moves its box.
	 */
	public void setDraggable(boolean draggable)
	{
		mDraggable = draggable;
	}

	protected String getDisplayName()
	{
		return String.valueOf(mObject);
	}

	protected boolean canDrag()
	{
		return false;
	}

	/**
	 * The model objects shown as rows of this node's box.
	 */
	protected Collection getChildren()
	{
		return Collections.EMPTY_LIST;
	}

	/**
	 * The icon drawn before the title; none by default.
	 */
	protected Image getImage()
	{
		return null;
	}

	public String getToolTipText()
	{
		return getDisplayName();
	}

	/**
	 * Moves the box to x, y, and its rows with it.
	 */
	void setLocation(int x, int y)
	{
		int dx = x - mBounds.x;
		int dy = y - mBounds.y;
		mBounds.setLocation(x, y);
		Iterator iter = mChildren.iterator();
		while (iter.hasNext())
			((DiagramNode) iter.next()).mBounds.translate(dx, dy);
	}
}
