package com.m7.wide.jstudio.diagram;

/**
 * How a node is shown: its first position, its level under the top nodes of the diagram and
 * display switches. The plain diagram view acts on level and showChildren (a node for each of
 * the object's children, drawn as rows of its box); the other values are kept as given, nodes
 * being drawn expanded, fixed in size, read-only and selectable.
 */
public class DiagramNodeContext
{
	int mX;
	int mY;
	int mLevel;
	boolean mShowChildren;
	boolean mCollapsed;
	boolean mResizable;
	boolean mEditable;
	boolean mSelectable;

	public DiagramNodeContext(int x, int y, int level, boolean showChildren, boolean collapsed,
		boolean resizable, boolean editable, boolean selectable)
	{
		mX = x;
		mY = y;
		mLevel = level;
		mShowChildren = showChildren;
		mCollapsed = collapsed;
		mResizable = resizable;
		mEditable = editable;
		mSelectable = selectable;
	}
}
