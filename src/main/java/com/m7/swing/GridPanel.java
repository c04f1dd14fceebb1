package com.m7.swing;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A panel of a fixed number of columns. Components fill its cells left to right and wrap to the
 * next row; a component may span several cells. Labels and buttons keep their width unless told
 * otherwise, other components grow across their cells.
 */
public class GridPanel extends JPanel {

    private static final int GAP = 5;

    private int mColumns;
    private int mRow;
    private int mColumn;

    public GridPanel(int columns) {
        super(new GridBagLayout());
        mColumns = columns;
    }

    public Component add(Component comp) {
        add(comp, 1);
        return comp;
    }

    /**
     * Adds the component across span cells (this replaces Container's add at an index).
     */
    public Component add(Component comp, int span) {
        add(comp, span, GAP, GAP);
        return comp;
    }

    /**
     * leftGap is the space left of the component, topGap the space above it.
     */
    public void add(Component comp, int span, int leftGap, int topGap) {
        boolean growX = !(comp instanceof JLabel) && !(comp instanceof AbstractButton);
        add(comp, span, leftGap, topGap, growX, false);
    }

    public void add(Component comp, int span, int leftGap, int topGap, boolean growX, boolean growY) {
        if (mColumn > 0 && mColumn + span > mColumns) {
            newRow();
        }
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = mColumn;
        c.gridy = mRow;
        c.gridwidth = span;
        c.insets = new Insets(topGap, leftGap, 0, 0);
        c.anchor = GridBagConstraints.WEST;
        c.weightx = growX ? 1 : 0;
        c.weighty = growY ? 1 : 0;
        if (growX && growY) {
            c.fill = GridBagConstraints.BOTH;
        } else if (growX) {
            c.fill = GridBagConstraints.HORIZONTAL;
        } else if (growY) {
            c.fill = GridBagConstraints.VERTICAL;
        }
        super.add(comp, c);
        mColumn += span;
        if (mColumn >= mColumns) {
            newRow();
        }
    }

    /**
     * Adds a row that takes the extra height, so the rows above keep to the top.
     */
    public void addFiller() {
        JPanel filler = new JPanel();
        filler.setOpaque(false);
        add(filler, mColumns - mColumn, 0, 0, true, true);
    }

    /**
     * Adds the component on a new row, spanning that many cells, set off from the rows above.
     */
    public void addWithSpacing(Component comp, int span) {
        if (mColumn > 0) {
            newRow();
        }
        add(comp, span, GAP, 3 * GAP, false, false);
    }

    private void newRow() {
        mRow++;
        mColumn = 0;
    }
}
