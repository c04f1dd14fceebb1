/*
 * Action that deletes the record selected in a DBQueryViewer. Enablement is answered on each call
 * from whether the viewer has a selected record, and run hands the work to the viewer's
 * deleteRecord.
 */
package com.m7.wide.eclipse.database.explorer;

import com.m7.wide.database.DatabaseResourceUtil;
import com.m7.wide.eclipse.database.resources.ResourceKeys;
import com.m7.wide.eclipse.database.xaminer.DBQueryViewer;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;

public class DeleteRecordAction extends Action {

    DBQueryViewer mQueryViewer;

    public DeleteRecordAction(DBQueryViewer queryViewer) {
        super(DatabaseResourceUtil.getInstance().getMessage(ResourceKeys.baseName(),"delete.record.title"));
        setDescription(DatabaseResourceUtil.getInstance().getMessage(ResourceKeys.baseName(),"delete.record.desc"));
        setToolTipText(DatabaseResourceUtil.getInstance().getMessage(ResourceKeys.baseName(),"delete.record.tooltip"));
        setImageDescriptor(ImageDescriptor.createFromFile(ResourceKeys.baseClass(), "deleterecord.gif"));

        mQueryViewer = queryViewer;
        // The stored enabled flag starts false. The isEnabled override below does not read it and
        // instead asks the viewer each time.
        setEnabled(false);
    }

    /**
     * Example: once a row is selected in the query viewer, getSelectedRecord is non-null and the
     * action reports enabled; with no row selected it reports disabled.
     */
    public boolean isEnabled() {
        return mQueryViewer.getSelectedRecord() != null;
    }

    public void run() {
        mQueryViewer.deleteRecord();
    }

}
