/*
 * Stand-in for the view event of the commercial JGo diagram library (Northwoods), which no
 * package registry serves. Only what this plug-in uses: the hint telling what changed.
 */
package com.nwoods.jgo;

import java.util.EventObject;

/**
 * A change of a JGoView, told by its hint.
 */
public class JGoViewEvent extends EventObject
{
    /** A node became the selection. */
    public static final int SELECTION_GAINED = 20;
    /** The selected node lost the selection. */
    public static final int SELECTION_LOST = 21;

    private final int mHint;

    public JGoViewEvent(JGoView view, int hint)
    {
        super(view);
        mHint = hint;
    }

    public int getHint()
    {
        return mHint;
    }
}
