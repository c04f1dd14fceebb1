package com.m7.wide.jstudio.diagram;

/**
 * A line from one node to another, drawn from the side of the first node's box to the side of
 * the second's, with an arrow head at the second. Links are drawn before the boxes, so a link
 * passing behind a box is hidden by it.
 */
public class DiagramLink
{
	DiagramNode mFrom;
	DiagramNode mTo;
	DiagramNodeContext mContext;
	/**
	 * Kept as set; the plain view draws crossing links without jumps.
	 */
	boolean mJumpsOver;
	/**
	 * Kept as set; the plain view routes every link the same way.
	 */
	boolean mAvoidsNodes;

	public DiagramLink(DiagramNode from, DiagramNode to, DiagramNodeContext context)
	{
		mFrom = from;
		mTo = to;
		mContext = context;
	}

	public void setJumpsOver(boolean jumpsOver)
	{
		mJumpsOver = jumpsOver;
	}

	public void setAvoidsNodes(boolean avoidsNodes)
	{
		mAvoidsNodes = avoidsNodes;
	}
}
