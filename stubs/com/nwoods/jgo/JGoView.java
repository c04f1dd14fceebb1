/*
 * Stand-in for the view component of the commercial JGo diagram library (Northwoods), which no
 * package registry serves. Only what this plug-in uses: a Swing component that takes view
 * listeners and tells them of its changes. The drawing is done by the diagram view of the
 * plug-in (com.m7.wide.jstudio.diagram).
 */
package com.nwoods.jgo;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

/**
 * A Swing component whose changes reach its view listeners.
 */
public class JGoView extends JComponent
{
    private final List mListeners = new ArrayList();

    public synchronized void addViewListener(JGoViewListener listener)
    {
        mListeners.add(listener);
    }

    /**
     * Tells every listener of the change, in the order they were added, on the calling thread.
     */
    public void fireUpdate(int hint)
    {
        JGoViewEvent event = new JGoViewEvent(this, hint);
        Object[] listeners;
        synchronized (this) {
            listeners = mListeners.toArray();
        }
        for (int i = 0; i < listeners.length; i++) {
            ((JGoViewListener) listeners[i]).viewChanged(event);
        }
    }
}
