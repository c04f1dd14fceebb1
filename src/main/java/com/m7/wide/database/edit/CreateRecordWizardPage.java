/*
 * Builds a wizard page where the user picks a table of one schema and types one value per column
 * to insert a row. addTablelectorGroup fills the table combo and sets mTable, which
 * createColumsPanel then reads to build one labelled text field per editable, non auto-increment
 * column. Each field is registered in mFieldMap and mFieldList and observed by the shared
 * ColumnValidator. Choosing another table rebuilds the field panel. The validator switches page
 * completion on each text change, and getRowToInsert turns the filled fields into typed values for
 * the wizard's finish step.
 */
package com.m7.wide.database.edit;

import com.m7.swing.GridPanel;
import com.m7.swing.wizard.WizardPage;
import com.m7.util.CollectionUtil;
import com.m7.util.SwingUtil;
import com.m7.util.TypeConverter;
import com.m7.wide.database.DatabaseColumn;
import com.m7.wide.database.DatabaseResourceUtil;
import com.m7.wide.database.DatabaseTable;
import com.m7.wide.database.ForeignKeyInfo;
import com.m7.wide.database.explorer.controller.DBRootController;
import com.m7.wide.database.explorer.controller.DBTableItem;
import com.m7.wide.database.explorer.controller.DatabaseItem;
import com.m7.wide.database.resources.ResourceKeys;
import com.m7.wide.dialog.MessageDialog;
import com.m7.wide.jstudio.util.CollectionList;
import com.m7.wide.jstudio.util.ListDialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class CreateRecordWizardPage extends WizardPage {

    RecordCreator mCreator;
    
    DBTableItem mTable;
    
    /**
     * Maps each column name to its text field. It is read by getRowToInsert and the validator, and
     * cleared only when the selected table changes.
     */
    Map mFieldMap = new HashMap();
    
    /**
     * Column names in the table's column order. The validator walks this list instead of the
     * HashMap so that the first failing column, and the message it sets, comes out the same each
     * time.
     */
    List mFieldList = new ArrayList();
    
    JComponent mColumnsPanel;
    
    JComboBox mTableCombo;
    
    /**
     * One listener instance shared by every text field on the page.
     */
    ColumnValidator mValidator;
    
    
    
    public CreateRecordWizardPage (RecordCreator creator){
        
        super("CreateRecordWizardPage");
        
        mCreator = creator;
        
        mValidator = new ColumnValidator();
        
        setTitle(DatabaseResourceUtil.getInstance().getMessage(ResourceKeys.baseName(), "row.insert.wizardtitle"));
        
        setDescription(DatabaseResourceUtil.getInstance().getMessage(ResourceKeys.baseName(), "row.insert.pageDesc"));
                
    }


    /**
     * The selector group must be added first, since it sets mTable, which createColumsPanel reads.
     */
    protected void createContents() {
        
        
        setPreferredSize (new Dimension (500, 400));
        setLayout(new BorderLayout());
        setBorder(EMPTY_BORDER);
        
        addTablelectorGroup();
        
        mColumnsPanel =  createColumsPanel();
        
        add(mColumnsPanel, BorderLayout.CENTER);
        
        invalidate();
        validate();
    }

    /**
     * Marks the page incomplete before rebuilding. Completion can only come back from the
     * validator, which runs when field text changes. With no table selected, the panel holds just
     * the filler.
     */
    private JComponent createColumsPanel() {
        
        setPageComplete(false);
        
        mFieldList.clear();
        
        // Three grid columns: the label, then the text field, plus a "..." button for foreign-key
        // columns. Other fields span the last two cells.
        GridPanel result = new GridPanel(3);
        
        result.setBorder(new EmptyBorder(10,5,10,15));
                
        if (mTable != null) {
        
            DatabaseTable table = mTable.getDatabaseTable();

            try {
                
                List names = table.getColumnNames();
                Iterator iter = names.iterator();
                while (iter.hasNext()) {
                    final DatabaseColumn col = table.getColumn((String) iter.next());
                    
                    // The accepted types are exactly the cases DataRetriever.convertValue handles,
                    // so no shown field can make it throw. Auto-increment columns get no field and
                    // so never appear in the inserted row.
                    if ((isEditableType(col.getSQLType())) && (!col.isAutoIncrement())) {
                        String labelStr = col.getName();
                        // The asterisk marks NOT NULL columns, which the validator requires; for
                        // example, a column ID of type INTEGER is labelled "ID * (INTEGER)".
                        if ((!col.isAutoIncrement()) && (!col.isNullable())) {
                            labelStr += " *";        
                        }
                        labelStr += " (" +  col.getTypeName() + ")";
                        JLabel label = new JLabel(labelStr);
                        result.add(label, 1, 5, 5);
                        JTextField text = new JTextField();
                        mFieldMap.put(col.getName(), text);
                        mFieldList.add(col.getName());
                        if (col.isForeignKey()) {
                            JButton button = SwingUtil.createCompactButton("...");
                            button.addActionListener(new ActionListener() {
                               public void actionPerformed(ActionEvent e) {
                                   try {
                                       // A null result means the picker was cancelled, so the
                                       // field keeps its text.
                                       Object val = selectFKeys(col);
                                       if (val != null ) {
                                           getTextField(col.getName()).setText(TypeConverter.getString(val));
                                       }
                                   }
                                   catch (SQLException e1) {
                                       MessageDialog.showError(e1.getMessage());
                                   }
                               }
                            });
                            // The text field takes one cell and the button the next, filling the
                            // same three-column row.
                            result.add(text, 1, 5, 5, true, false);
                            result.add(button, 1, 5, 5, false, false);
                        }
                        else {                         
                            result.add(text, 2, 5, 5);
                        }
                        // The listener is added after the field is registered in mFieldMap and
                        // mFieldList, so validateEntry always finds it.
                        text.getDocument().addDocumentListener(mValidator);
                    }  
                }
            
            }
            catch (SQLException e) {
                // Fields added before the failure stay on the page; the error is shown as the page
                // message.
                setMessage(e.getMessage(), ERROR);    
            }
        
        }
        
        result.addFiller();
        return new JScrollPane(result);        
    }

    /**
     * Gathers candidate values from every foreign key that lists this column. The column's
     * position in the referrer list picks the referenced column. For a key (A, B) referencing T(X,
     * Y), column B is at index 1, so values come from T.Y. Values from several keys merge into one
     * HashSet, so duplicates appear once. The current text is preselected if found. Returns null
     * when cancelled.
     */
    private  Object selectFKeys(DatabaseColumn col) throws SQLException {
       
        Collection keys = new HashSet();
        List foreignKeys = mTable.getDatabaseTable().getForeignKeys();
        String name = col.getName();
        int n = foreignKeys.size();
        for (int i  = 0; i < n; i++) {
            ForeignKeyInfo  fki = (ForeignKeyInfo)foreignKeys.get(i);
            int index = fki.getReferrerColumnNames().indexOf(name);
            if (index >= 0) {
                String tableName = fki.getReferencedTableName();
                String colName = (String) fki.getReferencedColumnNames().get(index);
                mergeKeys (keys, tableName, colName);
            }
        }
        
        JList list = new CollectionList(keys);
        
        ListDialog dlg =  new ListDialog(list, DatabaseResourceUtil.getInstance().getMessage(ResourceKeys.baseName(), "row.insert.fklabeldialog"));
        
        String curr = getTextField(col.getName()).getText();
        if (curr != null) {
            dlg.setSelected(CollectionUtil.find(curr, keys));
        }
        dlg.setVisible(true);
        return dlg.isCancelled() ? null : dlg.getSelected();
                
    }
    
    private void mergeKeys (Collection keys, String tableName, String colName) {
        
        // Uses a new DataRetriever per referenced column. A failing query is logged there and just
        // adds no values instead of throwing.
        DataRetriever retrvr = new DataRetriever (mTable.getDatabaseTable().getDatabase());
        keys.addAll(retrvr.getDistinctValues(tableName, colName));
    }
 
    /**
     * Returns null for a name with no field, such as an auto-increment column.
     */
    protected JTextField getTextField (String name) {
        
        return (JTextField) mFieldMap.get(name);
        
    }
    
    /**
     * Matches the 18 type codes of DbEditUtils.isEditableType and the cases of
     * DataRetriever.convertValue.
     */
    private boolean isEditableType(int type) {
        return (type == Types.BIGINT)
                || (type == Types.BOOLEAN)
                || (type == Types.BIT)
                || (type == Types.CHAR)
                || (type == Types.INTEGER)
                || (type == Types.DATE)
                || (type == Types.DECIMAL)
                || (type == Types.DOUBLE)
                || (type == Types.FLOAT)
                || (type == Types.NUMERIC)
                || (type == Types.SMALLINT)
                || (type == Types.TIMESTAMP)
                || (type == Types.LONGVARCHAR)
                || (type == Types.CLOB)
                || (type == Types.VARCHAR)
                || (type == Types.REAL)
                || (type == Types.TIME)
                || (type == Types.TINYINT);
    }
    
    
    private void addTablelectorGroup() {
        
        // Finds the explorer node for the creator's connection, catalog and schema; its children
        // fill the combo.
        DatabaseItem dbItem = DBRootController.getInstance().getDatabaseItem(mCreator.getConnName(), mCreator.getCatalogName(), mCreator.getSchemaName());
     
        JPanel panel = new GridPanel(2);
        
        JLabel label =  new JLabel (DatabaseResourceUtil.getInstance().getMessage(ResourceKeys.baseName(), "row.insert.choosetablelabel"));
        
        mTableCombo  = new JComboBox(dbItem.getChildren());
        // Only tables take records: the view group (or schema nodes) is left out.
        for (int i = mTableCombo.getItemCount() - 1; i >= 0; i--) {
            if (!(mTableCombo.getItemAt(i) instanceof DBTableItem)) mTableCombo.removeItemAt(i);
        }
        
        // A default table from the creator wins over the first table in the combo. If neither
        // exists, mTable stays null and the column panel is empty.
        if (mCreator.getDefaultTable() != null) {
            mTable = dbItem.getTableItem(mCreator.getDefaultTable());
        } else if (mTableCombo.getItemCount() > 0) {
            mTable = (DBTableItem) mTableCombo.getItemAt(0);
        }
        
        if (mTable != null) {
            // This runs before the listener below is attached, so the first selection does not
            // trigger a rebuild.
            mTableCombo.setSelectedItem(mTable);
        }
        
        
        mTableCombo.addActionListener(new ActionListener(){
            
            public void actionPerformed(ActionEvent e) {
               
                DBTableItem item = (DBTableItem) mTableCombo.getSelectedItem();
                // Rebuilds only when the selection really changes, so reselecting the current
                // table keeps the typed values.
                if (item != mTable) {
                    mTable = (DBTableItem) mTableCombo.getSelectedItem();
                    // The old table's fields are dropped before rebuilding, so they cannot leak
                    // into getRowToInsert or the validator.
                    mFieldMap.clear();
                    remove (mColumnsPanel);
                    mColumnsPanel =  createColumsPanel();
                    add(mColumnsPanel, BorderLayout.CENTER);
                    // The panel is replaced while the page is showing, so the layout is redone.
                    invalidate();
                    validate();
                }        
            }
        });
        

        panel.add(label);
        panel.add(mTableCombo);
        
        panel.setBorder(new EmptyBorder(0,0,10,0));           
        add (panel, BorderLayout.NORTH);
        
        
    }
    
    /**
     * Blank fields are left out of the map entirely rather than put with a null value. Each other
     * field is converted by its column's SQL type; for example, "42" in an INTEGER column goes
     * through TypeConverter.getInteger. Entry order follows the HashMap and is not fixed.
     */
    public Map getRowToInsert () {
        
        Map result = new HashMap();
        Iterator iter = mFieldMap.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            String colName = (String) entry.getKey();
            String value = ((JTextField) entry.getValue()).getText();
            if ((value != null) && (value.length() == 0)) value = null;
            if (value != null) {
                DatabaseColumn col = mTable.getColumn(colName).getDatabaseColumn();
                result.put(colName, DataRetriever.convertValue(value, col.getSQLType()));
            }
        }
        
        return result;
    }

    
    
    public DBTableItem getTable() {
        
        return mTable;
    }
    
    /**
     * Any insert, removal or attribute change in any field re-runs the check of all fields, not
     * just the edited one.
     */
    class ColumnValidator implements DocumentListener {
        
       public void changedUpdate (DocumentEvent e){
           validateEntry();
       }
        
       public void insertUpdate(DocumentEvent e){
           validateEntry();
       }
       
       public void removeUpdate(DocumentEvent e) {
           validateEntry();
       }
        
       /**
        * Stops at the first invalid column in mFieldList order, so the page message names that
        * column. Page completion is set to true only when every field passes.
        */
       private void validateEntry() {
           
           Iterator iter = mFieldList.iterator();
           while (iter.hasNext()) {
               String colName = (String) iter.next();
               JTextField field = (JTextField) mFieldMap.get(colName);
               if (! isValid(colName, field)) {
                   setPageComplete(false);
                   return;
               }           
           }
           setPageComplete(true);
         

       }
  
       private boolean isValid (String colName, JTextField field) {
           
           // Clears the message for each column checked. The message left at the end is either the
           // failing column's error or none.
           setMessage(null);
           DatabaseColumn  dbCol = mTable.getColumn(colName).getDatabaseColumn();
           boolean isEmpty = (field.getText() == null) || (field.getText().length() == 0); 
           
           // An empty NOT NULL column fails with the "required" message.
           if ( (! dbCol.isNullable()) && (isEmpty)) {
               setMessage(DatabaseResourceUtil.getInstance().getMessage(ResourceKeys.baseName(), "row.insert.required", colName), ERROR);
               return false;
           }
           
           if (! isEmpty) {
               // A null result from convertValue counts as an entry that cannot be read for the
               // column's type.
               Object val  = DataRetriever.convertValue(field.getText(),dbCol.getSQLType());
               if (val == null) {
               
                   setMessage(DatabaseResourceUtil.getInstance().getMessage(ResourceKeys.baseName(), "row.insert.invalid", colName), ERROR);

                   return false;
               }               
           }
           
           return true;

       }
       
    }          
}
