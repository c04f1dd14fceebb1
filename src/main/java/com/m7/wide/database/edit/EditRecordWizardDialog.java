/*
 * Shows an EditRecordWizard for one row in a wizard dialog and exposes the edited values once it
 * closes.
 */
package com.m7.wide.database.edit;

import com.m7.swing.wizard.WizardDialog;

import java.util.Map;

public class EditRecordWizardDialog extends WizardDialog {
  
    
    public EditRecordWizardDialog (RecordEditor editor, Map initialValues){
        
        super(new EditRecordWizard (editor, initialValues));
       
    }    
    
    public Map getNewRecord() {
        
        return ((EditRecordWizard)getWizard()).getNewRecord(); 
    }
}
