/*
 * Stand-in for the listener interface of the commercial JGo diagram library (Northwoods), which
 * no package registry serves. Only what this plug-in calls: viewChanged.
 */
package com.nwoods.jgo;

import java.util.EventListener;

/**
 * Told of the changes of a JGoView.
 */
public interface JGoViewListener extends EventListener
{
    public void viewChanged(JGoViewEvent event);
}
