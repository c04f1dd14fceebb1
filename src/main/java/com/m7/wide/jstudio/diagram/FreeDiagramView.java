package com.m7.wide.jstudio.diagram;

import com.m7.wide.LogMgr;

import java.awt.Point;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

/**
 * A diagram whose boxes stay where the user puts them: their positions are kept by key in the
 * nodes state file, written when a box is moved and by persistNodesState, and read back when the
 * nodes are placed.
 */
public abstract class FreeDiagramView extends DiagramView
{
	File mNodesStateFile;

	public void setNodesStateFile(File file)
	{
		mNodesStateFile = file;
	}

	/**
	 * Writes the positions of the boxes into the nodes state file. Positions already saved for
	 * keys that have no box now are kept.
	 */
	public void persistNodesState()
	{
		if (mNodesStateFile == null)
			return;
		Properties state = readProperties();
		Iterator iter = getNodes().iterator();
		while (iter.hasNext()) {
			DiagramNode node = (DiagramNode) iter.next();
			state.setProperty(String.valueOf(getKey(node.getObject())), node.mBounds.x + "," + node.mBounds.y);
		}
		try {
			OutputStream out = new FileOutputStream(mNodesStateFile);
			try {
				state.store(out, null);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			LogMgr.getUnhandledExceptionLogger().error(e);
		}
	}

	/**
	 * The positions in the nodes state file; an entry that is not two numbers is skipped.
	 */
	protected Map readNodesState()
	{
		Map result = new HashMap();
		Properties state = readProperties();
		Iterator iter = state.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry) iter.next();
			String[] xy = ((String) entry.getValue()).split(",");
			try {
				result.put(entry.getKey(), new Point(Integer.parseInt(xy[0]), Integer.parseInt(xy[1])));
			} catch (RuntimeException e) {
				LogMgr.getUnhandledExceptionLogger().error(e);
			}
		}
		return result;
	}

	protected void nodeMoved(DiagramNode node)
	{
		persistNodesState();
	}

	private Properties readProperties()
	{
		Properties state = new Properties();
		if (mNodesStateFile != null && mNodesStateFile.exists()) {
			try {
				InputStream in = new FileInputStream(mNodesStateFile);
				try {
					state.load(in);
				} finally {
					in.close();
				}
			} catch (IOException e) {
				LogMgr.getUnhandledExceptionLogger().error(e);
			}
		}
		return state;
	}
}
