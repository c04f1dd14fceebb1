/*
 * Shows a caller's JList in a modal dialog for choosing a single item. The constructor forces
 * single selection, puts the list in a scrolling grid panel, and builds a button bar with a left
 * panel for extra action buttons and OK and Cancel on the right. A selection listener keeps OK
 * enabled only while something is selected. OK, a double click on a selected item, or Enter (OK is
 * the default button) clears the cancelled flag and disposes the dialog; Cancel only disposes it.
 * Callers show the dialog, which blocks because it is modal, then read isCancelled and
 * getSelected.
 */
package com.m7.wide.jstudio.util;

import com.m7.swing.GridPanel;
import com.m7.swing.resources.ResourceKeys;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ResourceBundle;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * A modal dialog to choose one item of a list, with OK and Cancel. A double click on an item
 * presses OK.
 */
public class ListDialog extends JDialog {

    private JList mList;
    private GridPanel mContentPanel;
    private JPanel mActionPanel;
    private JButton mOkButton;
    /**
     * Starts true, so closing the window or pressing Cancel, neither of which touches it, counts
     * as cancelling; only okPressed sets it false.
     */
    private boolean mCancelled = true;
    /**
     * Set by the first showing, so later showings keep the size and place the dialog already has.
     */
    private boolean mPacked;

    public ListDialog(JList list, String title) {
        // No owner frame; true makes the dialog modal, so setVisible(true) blocks until it is
        // disposed.
        super((Frame) null, title, true);
        mList = list;
        // getSelected returns one value, so multiple selection is ruled out.
        mList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        mContentPanel = new GridPanel(2);
        mContentPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 10));
        mContentPanel.add(new JScrollPane(mList), 2, 5, 5, true, true);

        // The button texts come from the swing package's bundle, the ResourceKeys imported above,
        // not jstudio's.
        ResourceBundle rb = ResourceBundle.getBundle(ResourceKeys.baseName());
        mOkButton = new JButton(rb.getString("dialog.ok"));
        mOkButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                okPressed();
            }
        });
        JButton cancelButton = new JButton(rb.getString("dialog.cancel"));
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        });
        // Sets OK's starting state for a list that already has a selection; the listener below
        // only reacts to later changes.
        mOkButton.setEnabled(mList.getSelectedValue() != null);

        mList.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                // Skips the in-between events of a drag selection, so selectionChanged runs once
                // the selection settles.
                if (!e.getValueIsAdjusting()) {
                    selectionChanged();
                }
            }
        });
        mList.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                // A double click only confirms when an item is selected, keeping the rule that OK
                // needs a selection.
                if (e.getClickCount() == 2 && mList.getSelectedValue() != null) {
                    okPressed();
                }
            }
        });

        mActionPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        JPanel okPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        okPanel.add(mOkButton);
        okPanel.add(cancelButton);
        JPanel buttonBar = new JPanel(new BorderLayout());
        // Buttons added by addActions go on the left, OK and Cancel on the right.
        buttonBar.add(mActionPanel, BorderLayout.WEST);
        buttonBar.add(okPanel, BorderLayout.EAST);

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(mContentPanel, BorderLayout.CENTER);
        getContentPane().add(buttonBar, BorderLayout.SOUTH);
        // Enter presses OK, so it follows OK's enabled state.
        getRootPane().setDefaultButton(mOkButton);
    }

    /**
     * Packs and centres the dialog when first shown, so components added after construction
     * are sized too.
     */
    public void setVisible(boolean visible) {
        if (visible && !mPacked) {
            mPacked = true;
            pack();
            setLocationRelativeTo(null);
        }
        super.setVisible(visible);
    }

    /**
     * True unless OK was pressed.
     */
    public boolean isCancelled() {
        return mCancelled;
    }

    public Object getSelected() {
        return mList.getSelectedValue();
    }

    /**
     * Selects the item and scrolls to it; null clears the selection.
     */
    public void setSelected(Object item) {
        if (item == null) {
            mList.clearSelection();
        } else {
            mList.setSelectedValue(item, true);
        }
    }

    public JList getList() {
        return mList;
    }

    /**
     * The panel holding the list, for subclasses to add to.
     */
    protected GridPanel getContentPanel() {
        return mContentPanel;
    }

    /**
     * Adds a button for each action, left of OK and Cancel.
     */
    public void addActions(Action[] actions) {
        for (int i = 0; i < actions.length; i++) {
            // Each action gets its own button, whose text and enabled state come from the action.
            mActionPanel.add(new JButton(actions[i]));
        }
    }

    /**
     * Called when the selection changes; OK needs a selection.
     */
    protected void selectionChanged() {
        // A subclass that overrides this must call it, or OK stops tracking the selection.
        mOkButton.setEnabled(mList.getSelectedValue() != null);
    }

    protected void okPressed() {
        // Cleared before dispose, so a caller returning from the modal setVisible sees the choice.
        mCancelled = false;
        dispose();
    }
}
