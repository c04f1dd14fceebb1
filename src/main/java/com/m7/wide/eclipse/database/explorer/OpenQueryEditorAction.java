/*
 * Action that opens the DbXaminer with no item and switches it to the page of a given query
 * editor, which is identified by the editor's class name. The action's texts and image come from
 * that editor.
 */
package com.m7.wide.eclipse.database.explorer;

import com.m7.wide.eclipse.database.xaminer.DbXaminer;
import com.m7.wide.eclipse.database.xaminer.query.QueryEditor;

import org.eclipse.jface.action.Action;

public class OpenQueryEditorAction extends Action {

    String mQueryEditorClassName;


    public OpenQueryEditorAction(QueryEditor editor) {
        super(editor.getOpenActionName());
        mQueryEditorClassName = editor.getClass().getName();
        setDescription(editor.getOpenActionDescription());
        setToolTipText(editor.getOpenActionToolTip());
        setImageDescriptor(editor.getOpenActionImageDescriptor());
    }


    public void run() {
        DbXaminer xaminer = DbXaminer.open(null, false);
        // open may return null, in which case no page is shown.
        if (xaminer != null) {
            xaminer.showpage(mQueryEditorClassName);
        }
    }

}
