/*
 * Shows a CreateRecordWizard for the given RecordCreator in a wizard dialog and exposes the
 * inserted row after it closes.
 */
package com.m7.wide.database.edit;

import com.m7.swing.wizard.WizardDialog;

import java.util.Map;

public class CreateRecordWizardDialog extends WizardDialog {


   
    
    RecordCreator mCreator;
    
    public CreateRecordWizardDialog (RecordCreator creator){
        super(new CreateRecordWizard(creator));
        
        mCreator = creator;
               
    }    
    
    public Map getNewRecord() {
        
        return ((CreateRecordWizard)getWizard()).getNewRecord(); 
    }
}
