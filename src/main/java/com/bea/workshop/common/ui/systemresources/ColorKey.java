/*
 * Shares one SWT Color per RGB value among all keys: getColor looks the key's RGB up in a static
 * map and creates and stores the Color only on the first request for that value.
 */
package com.bea.workshop.common.ui.systemresources;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;

public class ColorKey {

    private static final Map mColors = new HashMap();

    private RGB mRgb;

    public ColorKey(int r, int g, int b) {
        mRgb = new RGB(r, g, b);
    }

    /**
     * The shared colour, made on first use and kept.
     */
    public Color getColor() {
        // Holding the lock across both the lookup and the store keeps one Color per value when
        // calls run at the same time.
        synchronized (mColors) {
            Color color = (Color) mColors.get(mRgb);
            if (color == null) {
                color = new Color(mRgb);
                mColors.put(mRgb, color);
            }
            return color;
        }
    }
}
