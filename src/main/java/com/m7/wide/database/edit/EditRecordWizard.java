/*
 * Runs a one-page wizard that updates one row through a RecordEditor. The page is built from the
 * editor's table and the row's starting values. performFinish passes both the edited values and
 * those starting values to setRow. On SQLException it shows the error on the page and returns
 * false, so the wizard stays open. getNewRecord gives the edited values only after a successful
 * finish.
 */
package com.m7.wide.database.edit;

import com.m7.swing.wizard.Wizard;
import com.m7.swing.wizard.WizardPage;
import com.m7.wide.database.DatabaseResourceUtil;
import com.m7.wide.database.resources.ResourceKeys;

import java.sql.SQLException;
import java.util.Map;

public class EditRecordWizard  extends Wizard {

       
    
    RecordEditor mRecordEditor;
    EditRecordWizardPage mPage;
    /**
     * Kept unchanged and handed to setRow next to the edited values.
     */
    Map mInitialValues;
    boolean mDone;
   
    public EditRecordWizard (RecordEditor editor, Map initialValues) {
        
        mRecordEditor = editor;
        mInitialValues = initialValues;
        mPage = new EditRecordWizardPage (mRecordEditor, initialValues, editor.getDBTable());
        addPage(mPage);
        
        setWindowTitle(DatabaseResourceUtil.getInstance().getMessage(ResourceKeys.baseName(), "row.edit.wizardtitle"));
    }
    
    
    public boolean performFinish(){
        
        // Clears the error from an earlier failed attempt before retrying.
        mPage.setMessage(null);
        Map row = mPage.getRowToUpdate();
        try {
            mRecordEditor.setRow(row, mInitialValues, mPage.getTable().getDatabaseTable());
            mDone = true;
            return true;            
        }
        catch (SQLException e) {
            mPage.setMessage(e.getMessage(), WizardPage.ERROR);
            return false;    
        }
        
    }    
    
    public Map getNewRecord () {
        
        if (mDone) {
            // Reads the page's fields again rather than reusing the map passed to setRow.
            return mPage.getRowToUpdate();
        } else {
            return null;
        }
        
    }
}
