/*
 * Shows a single-selection list backed by a DefaultListModel, with Add, Edit and Remove buttons
 * stacked on its right. Add and Edit call the subclass's editItem and store a non-null result: Add
 * appends it, and Edit puts it at the selected index. Remove deletes the selected row. A selection
 * listener enables Edit and Remove only while a row is selected, because their handlers use the
 * selected index. Callers read and replace the items through getData and setData, and can watch
 * changes through the model's data listeners.
 */
package com.m7.swing;

import com.m7.swing.resources.ResourceKeys;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * A list with Add, Edit and Remove buttons. Subclasses supply the item that Add and Edit put in
 * the list.
 */
public abstract class EditableListPanel extends JPanel {

    private DefaultListModel mModel = new DefaultListModel();
    private JList mList = new JList(mModel);
    private JButton mEditButton;
    private JButton mRemoveButton;

    public EditableListPanel() {
        super(new BorderLayout(5, 0));
        // With single selection, getSelectedIndex names the one row that Edit and Remove act on.
        mList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        mList.setVisibleRowCount(5);
        add(new JScrollPane(mList), BorderLayout.CENTER);

        ResourceBundle rb = ResourceBundle.getBundle(ResourceKeys.baseName());
        JButton addButton = new JButton(rb.getString("list.add"));
        addButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Passing null asks editItem for a new item; a null result adds nothing.
                Object item = editItem(null);
                if (item != null) {
                    mModel.addElement(item);
                }
            }
        });
        mEditButton = new JButton(rb.getString("list.edit"));
        mEditButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Edit is enabled only while a row is selected, so the index is at least 0 here,
                // and the old item is handed over to be replaced.
                int index = mList.getSelectedIndex();
                Object item = editItem(mModel.get(index));
                if (item != null) {
                    mModel.set(index, item);
                }
            }
        });
        mRemoveButton = new JButton(rb.getString("list.remove"));
        mRemoveButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                mModel.remove(mList.getSelectedIndex());
            }
        });
        mList.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                updateButtons();
            }
        });
        // Runs once at construction so that Edit and Remove start disabled, as nothing is selected
        // yet.
        updateButtons();

        // One column and any number of rows, with 5 pixels between buttons; placing this panel at
        // the north of another keeps the buttons at their preferred height at the top, instead of
        // stretched along the list.
        JPanel buttons = new JPanel(new GridLayout(0, 1, 0, 5));
        buttons.add(addButton);
        buttons.add(mEditButton);
        buttons.add(mRemoveButton);
        JPanel east = new JPanel(new BorderLayout());
        east.add(buttons, BorderLayout.NORTH);
        add(east, BorderLayout.EAST);
    }

    /**
     * Asks for an item: a new one when item is null (Add), else a replacement for it (Edit).
     * Null leaves the list unchanged.
     */
    protected abstract Object editItem(Object item);

    /**
     * The items, in list order.
     */
    public List getData() {
        // A new list each call, so changing it leaves the panel's items as they are.
        List data = new ArrayList();
        for (int i = 0; i < mModel.getSize(); i++) {
            data.add(mModel.get(i));
        }
        return data;
    }

    public void setData(List data) {
        // Replaces every item with the list's elements in order; an empty list leaves the panel
        // empty.
        mModel.clear();
        for (Iterator iter = data.iterator(); iter.hasNext();) {
            mModel.addElement(iter.next());
        }
    }

    /**
     * The live model, so changes made through the buttons show up in it.
     */
    public ListModel getModel() {
        return mModel;
    }

    public void addListDataListener(ListDataListener listener) {
        mModel.addListDataListener(listener);
    }

    private void updateButtons() {
        // getSelectedIndex is -1 when no row is selected.
        boolean selected = mList.getSelectedIndex() >= 0;
        mEditButton.setEnabled(selected);
        mRemoveButton.setEnabled(selected);
    }
}
