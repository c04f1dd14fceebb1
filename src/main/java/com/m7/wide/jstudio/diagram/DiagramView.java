package com.m7.wide.jstudio.diagram;

import com.nwoods.jgo.JGoView;
import com.nwoods.jgo.JGoViewEvent;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;

import org.eclipse.swt.widgets.Display;

/**
 * A Swing diagram of nodes and the links between them. A node is drawn as a box with an icon
 * and a title, and a row for each node of its object's children; a link as a line between the
 * sides of two boxes. A click selects the node under the mouse, a drag moves its box, and the
 * tooltip is the node's.
 * <p>
 * Subclasses say which node shows a model object (createNode), the key it is found by (getKey)
 * and which links join the nodes (createLinks). Nodes may be added from any thread.
 * <p>
 * The listeners of getJGoView() are told of selection changes (JGoViewEvent.SELECTION_GAINED,
 * SELECTION_LOST). When the view is made on the SWT UI thread they are told on that thread,
 * wherever the change comes from.
 */
public abstract class DiagramView extends JScrollPane
{
	private static final int ICON = 16;
	private static final int PAD = 4;
	private static final int MIN_WIDTH = 100;
	private static final int MARGIN = 20;
	private static final int GAP = 40;
	private static final int GRID_COLUMNS = 4;
	private static final Color TITLE_COLOR = new Color(0xdd, 0xe6, 0xf4);
	private static final Color SELECTED_COLOR = new Color(0x33, 0x66, 0xcc);

	/**
	 * The SWT display of the thread the view was made on; null when made outside SWT.
	 */
	private final Display mDisplay = Display.getCurrent();
	private final Canvas mCanvas = new Canvas();
	private final Font mTitleFont;
	private final int mRowHeight;
	/**
	 * The nodes drawn as boxes, in the order added; also the lock of the node and link lists.
	 */
	private final List mNodes = new ArrayList();
	/**
	 * Every node, boxes and rows, by the key of its object.
	 */
	private final Map mNodesByKey = new HashMap();
	private final List mLinks = new ArrayList();
	private DiagramNode mSelectedNode;

	public DiagramView()
	{
		Font font = UIManager.getFont("Label.font");
		mCanvas.setFont(font);
		mTitleFont = font.deriveFont(Font.BOLD);
		mRowHeight = Math.max(mCanvas.getFontMetrics(mTitleFont).getHeight(), ICON) + PAD;
		setViewportView(mCanvas);
	}

	/**
	 * The component the diagram is drawn on.
	 */
	public JGoView getJGoView()
	{
		return mCanvas;
	}

	/**
	 * The node that shows obj in this view.
	 */
	public abstract DiagramNode createNode(Object obj, DiagramNodeContext context);

	/**
	 * The key of a model object: objects with equal keys have one node.
	 */
	public abstract Object getKey(Object obj);

	/**
	 * Adds the links between the nodes; called by initNodes. None by default.
	 */
	protected void createLinks()
	{
	}

	/**
	 * Saved box positions by the string form of the key, applied by initNodes. None by default.
	 */
	protected Map readNodesState()
	{
		return Collections.EMPTY_MAP;
	}

	/**
	 * Called when the user has moved a box. Nothing by default.
	 */
	protected void nodeMoved(DiagramNode node)
	{
	}

	/**
	 * Lays out and repaints the view.
	 */
	public void updateView()
	{
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				mCanvas.revalidate();
				mCanvas.repaint();
			}
		});
	}

	public DiagramNode getSelectedNode()
	{
		return mSelectedNode;
	}

	/**
	 * Selects node, or nothing when null. The listeners are told that the former selection was
	 * lost and then that node was selected.
	 */
	public void setSelectedNode(DiagramNode node)
	{
		DiagramNode old = mSelectedNode;
		if (old == node)
			return;
		mSelectedNode = node;
		if (old != null)
			fireViewChanged(JGoViewEvent.SELECTION_LOST);
		if (node != null) {
			fireViewChanged(JGoViewEvent.SELECTION_GAINED);
			final Rectangle bounds = new Rectangle(node.mBounds);
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					mCanvas.scrollRectToVisible(bounds);
				}
			});
		}
		mCanvas.repaint();
	}

	private void fireViewChanged(final int hint)
	{
		Runnable fire = new Runnable() {
			public void run() {
				mCanvas.fireUpdate(hint);
			}
		};
		if (mDisplay == null || mDisplay.getThread() == Thread.currentThread())
			fire.run();
		else if (!mDisplay.isDisposed())
			mDisplay.asyncExec(fire);
	}

	/**
	 * The node of the model object, a box or a row; null when there is none.
	 */
	public DiagramNode findNode(Object model)
	{
		synchronized (mNodes) {
			return (DiagramNode) mNodesByKey.get(getKey(model));
		}
	}

	/**
	 * Adds a box for obj, with a row for each of its children when the context says so. The box
	 * is placed by initNodes.
	 */
	public DiagramNode addNode(Object obj, DiagramNodeContext context)
	{
		DiagramNode node = createNode(obj, context);
		node.mName = node.getDisplayName();
		node.mImage = node.getImage();
		FontMetrics titleMetrics = mCanvas.getFontMetrics(mTitleFont);
		FontMetrics rowMetrics = mCanvas.getFontMetrics(mCanvas.getFont());
		int width = Math.max(MIN_WIDTH, titleMetrics.stringWidth(node.mName) + ICON + 3 * PAD);
		if (context.mShowChildren) {
			Iterator iter = node.getChildren().iterator();
			while (iter.hasNext()) {
				DiagramNode child = createNode(iter.next(), createReferenceContext(node, context.mLevel + 1));
				child.mParent = node;
				child.mName = child.getDisplayName();
				child.mImage = child.getImage();
				node.mChildren.add(child);
				width = Math.max(width, rowMetrics.stringWidth(child.mName) + ICON + 3 * PAD);
			}
		}
		node.mBounds.setBounds(0, 0, width, mRowHeight * (node.mChildren.size() + 1));
		for (int i = 0; i < node.mChildren.size(); i++)
			((DiagramNode) node.mChildren.get(i)).mBounds.setBounds(0, mRowHeight * (i + 1), width, mRowHeight);
		synchronized (mNodes) {
			mNodes.add(node);
			mNodesByKey.put(getKey(obj), node);
			Iterator iter = node.mChildren.iterator();
			while (iter.hasNext()) {
				DiagramNode child = (DiagramNode) iter.next();
				mNodesByKey.put(getKey(child.getObject()), child);
			}
		}
		return node;
	}

	public void removeAllNodes()
	{
		synchronized (mNodes) {
			mNodes.clear();
			mNodesByKey.clear();
			mLinks.clear();
		}
		setSelectedNode(null);
		mCanvas.repaint();
	}

	/**
	 * Places the boxes, at their saved positions (readNodesState) or else left to right in rows
	 * of GRID_COLUMNS, then adds the links (createLinks).
	 */
	public void initNodes()
	{
		Map saved = readNodesState();
		synchronized (mNodes) {
			int x = MARGIN;
			int y = MARGIN;
			int column = 0;
			int rowHeight = 0;
			Iterator iter = mNodes.iterator();
			while (iter.hasNext()) {
				DiagramNode node = (DiagramNode) iter.next();
				Point location = (Point) saved.get(String.valueOf(getKey(node.getObject())));
				if (location != null) {
					node.setLocation(location.x, location.y);
					continue;
				}
				if (column == GRID_COLUMNS) {
					column = 0;
					x = MARGIN;
					y += rowHeight + GAP;
					rowHeight = 0;
				}
				node.setLocation(x, y);
				x += node.mBounds.width + GAP;
				rowHeight = Math.max(rowHeight, node.mBounds.height);
				column++;
			}
		}
		createLinks();
	}

	/**
	 * The context of a node shown in relation to node, at the given level.
	 */
	public DiagramNodeContext createReferenceContext(DiagramNode node, int level)
	{
		DiagramNodeContext c = node.mContext;
		return new DiagramNodeContext(c.mX, c.mY, level, false, c.mCollapsed, c.mResizable, c.mEditable, c.mSelectable);
	}

	public DiagramLink createLinkFrom(DiagramNode from, DiagramNode to, DiagramNodeContext context)
	{
		DiagramLink link = new DiagramLink(from, to, context);
		synchronized (mNodes) {
			mLinks.add(link);
		}
		return link;
	}

	/**
	 * The top nodes, as boxes.
	 */
	List getNodes()
	{
		synchronized (mNodes) {
			return new ArrayList(mNodes);
		}
	}

	/**
	 * The row or box at the point, the last drawn first; null when there is none.
	 */
	private DiagramNode nodeAt(Point p)
	{
		List nodes = getNodes();
		for (int i = nodes.size() - 1; i >= 0; i--) {
			DiagramNode node = (DiagramNode) nodes.get(i);
			if (node.mBounds.contains(p)) {
				Iterator iter = node.mChildren.iterator();
				while (iter.hasNext()) {
					DiagramNode child = (DiagramNode) iter.next();
					if (child.mBounds.contains(p))
						return child;
				}
				return node;
			}
		}
		return null;
	}

	/**
	 * The component the nodes and links are drawn on.
	 */
	class Canvas extends JGoView
	{
		DiagramNode mDragged;
		Point mDragOffset;
		boolean mMoved;

		Canvas()
		{
			setOpaque(true);
			setBackground(Color.white);
			ToolTipManager.sharedInstance().registerComponent(this);
			MouseAdapter mouse = new MouseAdapter() {
				public void mousePressed(MouseEvent e) {
					DiagramNode node = nodeAt(e.getPoint());
					setSelectedNode(node);
					if (node != null && node.mDraggable && node.canDrag()) {
						mDragged = node.mParent != null ? node.mParent : node;
						mDragOffset = new Point(e.getX() - mDragged.mBounds.x, e.getY() - mDragged.mBounds.y);
						mMoved = false;
					}
				}
				public void mouseDragged(MouseEvent e) {
					if (mDragged != null) {
						mDragged.setLocation(Math.max(0, e.getX() - mDragOffset.x), Math.max(0, e.getY() - mDragOffset.y));
						mMoved = true;
						revalidate();
						repaint();
					}
				}
				public void mouseReleased(MouseEvent e) {
					if (mDragged != null && mMoved)
						nodeMoved(mDragged);
					mDragged = null;
				}
			};
			addMouseListener(mouse);
			addMouseMotionListener(mouse);
		}

		public String getToolTipText(MouseEvent e)
		{
			DiagramNode node = nodeAt(e.getPoint());
			return node == null ? null : node.getToolTipText();
		}

		public Dimension getPreferredSize()
		{
			Dimension size = new Dimension();
			Iterator iter = getNodes().iterator();
			while (iter.hasNext()) {
				Rectangle r = ((DiagramNode) iter.next()).mBounds;
				size.width = Math.max(size.width, r.x + r.width + MARGIN);
				size.height = Math.max(size.height, r.y + r.height + MARGIN);
			}
			return size;
		}

		protected void paintComponent(Graphics g)
		{
			g.setColor(getBackground());
			g.fillRect(0, 0, getWidth(), getHeight());
			List links;
			synchronized (mNodes) {
				links = new ArrayList(mLinks);
			}
			g.setColor(Color.darkGray);
			for (int i = 0; i < links.size(); i++)
				paintLink(g, (DiagramLink) links.get(i));
			List nodes = getNodes();
			for (int i = 0; i < nodes.size(); i++)
				paintNode(g, (DiagramNode) nodes.get(i));
		}

		private void paintNode(Graphics g, DiagramNode node)
		{
			Rectangle r = node.mBounds;
			g.setColor(Color.white);
			g.fillRect(r.x, r.y, r.width, r.height);
			g.setColor(TITLE_COLOR);
			g.fillRect(r.x, r.y, r.width, mRowHeight);
			paintRow(g, node, r.y, mTitleFont);
			Iterator iter = node.mChildren.iterator();
			while (iter.hasNext()) {
				DiagramNode child = (DiagramNode) iter.next();
				if (child == mSelectedNode) {
					g.setColor(SELECTED_COLOR);
					g.fillRect(child.mBounds.x, child.mBounds.y, child.mBounds.width, mRowHeight);
				}
				paintRow(g, child, child.mBounds.y, getFont());
			}
			g.setColor(node == mSelectedNode ? SELECTED_COLOR : Color.gray);
			g.drawRect(r.x, r.y, r.width - 1, r.height - 1);
			if (node == mSelectedNode)
				g.drawRect(r.x + 1, r.y + 1, r.width - 3, r.height - 3);
		}

		private void paintRow(Graphics g, DiagramNode node, int y, Font font)
		{
			int x = node.mBounds.x + PAD;
			if (node.mImage != null)
				g.drawImage(node.mImage, x, y + (mRowHeight - ICON) / 2, ICON, ICON, this);
			FontMetrics fm = getFontMetrics(font);
			g.setFont(font);
			g.setColor(node == mSelectedNode && node.mParent != null ? Color.white : Color.black);
			g.drawString(node.mName, x + ICON + PAD, y + (mRowHeight - fm.getHeight()) / 2 + fm.getAscent());
		}

		/**
		 * A line from the side of the source box facing the target to the facing side of the
		 * target box (the right sides when both are in one box), at the heights of the rows.
		 */
		private void paintLink(Graphics g, DiagramLink link)
		{
			Rectangle from = link.mFrom.mBounds;
			Rectangle to = link.mTo.mBounds;
			int y1 = from.y + from.height / 2;
			int y2 = to.y + to.height / 2;
			DiagramNode fromBox = link.mFrom.mParent != null ? link.mFrom.mParent : link.mFrom;
			DiagramNode toBox = link.mTo.mParent != null ? link.mTo.mParent : link.mTo;
			boolean rightward = fromBox != toBox && to.getCenterX() >= from.getCenterX();
			int x1 = rightward || fromBox == toBox ? from.x + from.width : from.x;
			int x2 = rightward ? to.x : to.x + to.width;
			int out1 = x1 == from.x ? -PAD * 3 : PAD * 3;
			int out2 = x2 == to.x ? -PAD * 3 : PAD * 3;
			g.drawLine(x1, y1, x1 + out1, y1);
			g.drawLine(x1 + out1, y1, x2 + out2, y2);
			g.drawLine(x2 + out2, y2, x2, y2);
			int back = out2 > 0 ? PAD * 2 : -PAD * 2;
			g.drawLine(x2, y2, x2 + back, y2 - PAD);
			g.drawLine(x2, y2, x2 + back, y2 + PAD);
		}
	}
}
