/*
 * Runs a one-page wizard that inserts a single row through a RecordCreator. performFinish reads
 * the typed values from the CreateRecordWizardPage and passes them to createRow with the table
 * chosen on the page. On success it sets mDone. On SQLException it shows the error on the page and
 * returns false, so the wizard stays open. getNewRecord gives the inserted values only after a
 * successful finish.
 */
package com.m7.wide.database.edit;

import com.m7.swing.wizard.Wizard;
import com.m7.swing.wizard.WizardPage;
import com.m7.wide.database.DatabaseResourceUtil;
import com.m7.wide.database.resources.ResourceKeys;

import java.sql.SQLException;
import java.util.Map;

public class CreateRecordWizard  extends Wizard {

       
    
    RecordCreator mRecordCreator;
    CreateRecordWizardPage mPage;
    /**
     * Set only after createRow returns without an exception; getNewRecord relies on it.
     */
    boolean mDone;
   
    public CreateRecordWizard (RecordCreator creator) {
        
        mRecordCreator = creator;
        mPage = new CreateRecordWizardPage (creator);
        addPage(mPage);
        
        setWindowTitle(DatabaseResourceUtil.getInstance().getMessage(ResourceKeys.baseName(), "row.insert.wizardtitle"));
    }
    
    
    public boolean performFinish(){
        
        // Clears the error from an earlier failed attempt, so a retry starts without it.
        mPage.setMessage(null);
        Map row = mPage.getRowToInsert();
        try {
            mRecordCreator.createRow(row, mPage.getTable().getDatabaseTable());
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
            // Reads the fields again rather than keeping the map sent to createRow, so it reflects
            // the page's current text.
            return mPage.getRowToInsert();
        } else {
            return null;
        }
        
    }
}
