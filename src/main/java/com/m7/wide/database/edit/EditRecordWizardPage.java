/*
 * Builds a wizard page with one labelled text field for each editable, non-auto-increment column
 * of a table, pre-filled from a map of initial values, and turns the typed text back into a row of
 * converted values. createContents builds the scrollable column panel. Every field shares one
 * ColumnValidator, which rechecks all fields on each edit and sets whether the page is complete.
 * Foreign key columns get a button that collects distinct values from the referenced tables and
 * lets the user pick one. getRowToUpdate then reads the fields through mFieldMap and converts each
 * value by its SQL type.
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
import com.m7.wide.database.explorer.controller.DBTableItem;
import com.m7.wide.database.resources.ResourceKeys;
import com.m7.wide.dialog.MessageDialog;
import com.m7.wide.jstudio.util.CollectionList;
import com.m7.wide.jstudio.util.ListDialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * A page with a text field for each non-auto-increment column.
 */
public class EditRecordWizardPage extends WizardPage {

  RecordEditor mEditor;

  DBTableItem mTable;

  String[] mHeaders;

  /**
   * Maps each column name to its text field; getRowToUpdate and the validator both read fields
   * through it.
   */
  Map mFieldMap = new HashMap();

  /**
   * Looked up case-insensitively by getInitialValue, which iterates its keys, so it must not be
   * null once the panel is built.
   */
  Map mInitialValues;

  /**
   * Column names in the order their fields were added; the validator checks fields in this order.
   */
  List mFieldList = new ArrayList();

  JComponent mColumnsPanel;

  ColumnValidator mValidator;

  /**
   * Constructor.
   * <p>
   *
   * @param editor
   */
  public EditRecordWizardPage(RecordEditor editor, Map initialValues,
		                      DBTableItem table) {
    super("CreateRecordWizardPage");

    mEditor = editor;
    mInitialValues = initialValues;

    // Created before createContents so that every field built later can attach the same listener.
    mValidator = new ColumnValidator();

    mTable = table;
    setTitle(DatabaseResourceUtil.getInstance().getMessage(
            ResourceKeys.baseName(), "row.edit.title"));
    setDescription(DatabaseResourceUtil.getInstance().getMessage(
            ResourceKeys.baseName(), "row.edit.pageDesc"));

  }

  /**
   * @see com.m7.swing.wizard.WizardPage#createContents()
   */
  protected void createContents() {
    setPreferredSize(new Dimension(500, 400));

    setLayout(new BorderLayout());
    setBorder(EMPTY_BORDER);

    mColumnsPanel = createColumsPanel();

    add(mColumnsPanel, BorderLayout.CENTER);

    invalidate();
    validate();
  }

  /**
   * Create a panel containing a label and a text field for each non-Autoincrement column.
   * <p>
   *
   * @return
   */
  private JComponent createColumsPanel() {
    // The page starts incomplete and only becomes complete once the validator runs after an edit.
    setPageComplete(false);

    mFieldList.clear();

    GridPanel result = new GridPanel(3);
    result.setBorder(new EmptyBorder(10, 5, 10, 15));

    // Without a table the page shows an empty scrollable panel holding only the filler.
    if (mTable == null) {
      result.addFiller();
      return new JScrollPane(result);
    }

    DatabaseTable table = mTable.getDatabaseTable();

    try {
      // Add a row to the GridPanel for each column.
      List names = table.getColumnNames();
      Iterator iter = names.iterator();
      while (iter.hasNext()) {
        final DatabaseColumn col = table.getColumn((String) iter.next());

        // Columns skipped here get no field, so they never appear in getRowToUpdate's result.
        if (!DbEditUtils.isEditableType(col.getSQLType()) ||
                col.isAutoIncrement())
            continue; //skip

        String labelStr = col.getName();
        // The asterisk marks non-nullable columns, which the validator requires to be non-empty,
        // e.g. "NAME * (VARCHAR)".
        if (!col.isAutoIncrement() && !col.isNullable())
          labelStr += " *";
        labelStr += " (" + col.getTypeName() + ")";
        JLabel label = new JLabel(labelStr);
        result.add(label, 1, 5, 5);

        JTextField text = new JTextField();
        Object value = getInitialValue(col.getName());
        // A missing or null initial value shows as an empty field.
        text.setText(value == null ? "" : value.toString());
        mFieldMap.put(col.getName(), text);
        mFieldList.add(col.getName());

        if (col.isForeignKey()) {
          JButton button = SwingUtil.createCompactButton("...");
          button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
              try {
                // A null result means the dialog was cancelled, and the field keeps its text.
                Object val = selectFKeys(col);
                if (val != null) {
                  getTextField(col.getName()).setText(TypeConverter.
                          getString(val));
                }
              }
              catch (SQLException e1) {
                MessageDialog.showError(e1.getMessage());
              }
            }
          });

          // A foreign key column shares its row between the field and the "..." button, while
          // other columns give the field two grid cells.
          result.add(text, 1, 5, 5, true, false);
          result.add(button, 1, 5, 5, false, false);
        }
        else
          result.add(text, 2, 5, 5);

        // The listener is added after setText, so pre-filling fires no validation.
        text.getDocument().addDocumentListener(mValidator);
      }
    }
    catch (SQLException e) {
      // If listing the columns fails, the rows added so far stay and the error is shown on the
      // page.
      setMessage(e.getMessage(), ERROR);
    }

    result.addFiller();

    return new JScrollPane(result);
  }

    /**
     * Scans the keys linearly and returns the value of the first key equal to name ignoring case,
     * e.g. "name" matches "NAME", or null if none matches.
     */
    private Object getInitialValue(String name) {
    Iterator iterator = mInitialValues.keySet().iterator();
    while (iterator.hasNext()) {
        String colName = (String)iterator.next();
        if (colName.equalsIgnoreCase(name))
            return mInitialValues.get(colName);
    }
    return null;
  }

  /**
   *
   * @param col DatabaseColumn
   * @return Object
   * @exception SQLException
   */
  private Object selectFKeys(DatabaseColumn col) throws SQLException {
    // A set, so values found in more than one referenced table are listed once.
    Collection keys = new HashSet();
    // Query all tables to which col is a foreign key, then get the list of
    // values from each.
    List foreignKeys = mTable.getDatabaseTable().getForeignKeys();
    String name = col.getName();
    for (int i = 0, n=foreignKeys.size(); i < n; i++) {
      ForeignKeyInfo fki = (ForeignKeyInfo) foreignKeys.get(i);
      // For a composite key the column's position in the referrer list picks the referenced column
      // at the same position, e.g. referrer (A,B) to referenced (X,Y) maps B to Y.
      int index = fki.getReferrerColumnNames().indexOf(name);
      if (index >= 0) {
        String tableName = fki.getReferencedTableName();
        String colName = (String) fki.getReferencedColumnNames().get(index);
        mergeKeys(keys, tableName, colName);
      }
    }

    // Display a dialog allowing user to select a key value.
    JList list = new CollectionList(keys);
    ListDialog dlg = new ListDialog(list,
        DatabaseResourceUtil.getInstance().getMessage(ResourceKeys.baseName(), "row.insert.fklabeldialog"));

    // Attempt to set initial selection to be current value in field.
    String curr = getTextField(col.getName()).getText();
    // Preselects the list entry that matches the field's current text, if CollectionUtil.find
    // locates one.
    if (curr != null)
      dlg.setSelected(CollectionUtil.find(curr, keys));

    dlg.setVisible(true);
    // Null on cancel tells the button's listener to leave the field unchanged.
    return dlg.isCancelled() ? null : dlg.getSelected();
  }

  private void mergeKeys(Collection keys, String tableName,
                         String colName) {
    // A new retriever is made for each referenced table, and its distinct values are added to the
    // shared set.
    DataRetriever retrvr = new DataRetriever(mTable.getDatabaseTable().getDatabase());
    keys.addAll(retrvr.getDistinctValues(tableName, colName));
  }

  protected JTextField getTextField(String name) {
    // Null for a column that has no field.
    return (JTextField) mFieldMap.get(name);
  }

  /**
   * Returns a Map containing the data entered for the row, converted to
   * the correct data types for each column.
   * @return Map
   */
  public Map getRowToUpdate() {
    Map result = new HashMap();

    // Non-empty text is converted and stored. Empty text is stored as null only when the initial
    // value was non-empty, so a cleared field clears its column. Empty text that started empty is
    // left out, e.g. "" with initial "Bob" gives NAME=null, while "" with no initial value gives
    // no entry.
    Iterator iter = mFieldMap.entrySet().iterator();
    while (iter.hasNext()) {
      Map.Entry entry = (Map.Entry) iter.next();
      String colName = (String) entry.getKey();
      String value = ((JTextField) entry.getValue()).getText();
      // Blank fields are left out of the result, except a field the user cleared: it is mapped
      // to null, so its column is cleared.
      if (value != null && value.length() == 0)
        value = null;

      if (value != null) {
        // convert value
        DatabaseColumn col = mTable.getColumn(colName).getDatabaseColumn();
        // The validator rejects text that converts to null, so a completed page normally stores
        // non-null values here.
        result.put(colName, DataRetriever.convertValue(value, col.getSQLType()));
      }
      else {
        Object initial = getInitialValue(colName);
        if (initial != null && initial.toString().length() > 0)
          result.put(colName, null);
      }
    }

    return result;
  }

  public DBTableItem getTable() {
    return mTable;
  }

  /////////////////////////////////////////////////////////////////////////////

  class ColumnValidator implements DocumentListener {

    /**
     * Any change to any field revalidates every field, not only the one edited.
     */
    public void changedUpdate(DocumentEvent e) {
      validateEntry();
    }

    public void insertUpdate(DocumentEvent e) {
      validateEntry();
    }

    public void removeUpdate(DocumentEvent e) {
      validateEntry();
    }

    private void validateEntry() {
      // Stops at the first invalid field, so only that field's error message is shown.
      Iterator iter = mFieldList.iterator();
      while (iter.hasNext()) {
        String colName = (String) iter.next();
        JTextField field = (JTextField) mFieldMap.get(colName);
        if (!isValid(colName, field)) {
          setPageComplete(false);
          return;
        }
      }

      setPageComplete(true);
    }

    private boolean isValid(String colName, JTextField field) {
      // Clears the previous message, so once every field passes, no stale error remains.
      setMessage(null);

      DatabaseColumn dbCol =
              mTable.getColumn(colName).getDatabaseColumn();

      boolean isEmpty = (field.getText() == null || field.getText().length() == 0);
      // A required column fails on empty text before any conversion is tried.
      if (!dbCol.isNullable() && isEmpty) {
          setMessage(DatabaseResourceUtil.getInstance().getMessage(
              ResourceKeys.baseName(), "row.insert.required", colName), ERROR);
        return false;
      }

      // Empty text in a nullable column is accepted without conversion.
      if (!isEmpty) {
        Object val = DataRetriever.convertValue(field.getText(),
                                                dbCol.getSQLType());
        // A null from convertValue marks text that cannot be read as the column's SQL type.
        if (val == null) {
            setMessage(DatabaseResourceUtil.getInstance().getMessage(
              ResourceKeys.baseName(), "row.insert.invalid", colName), ERROR);
            return false;
        }
      }

      return true;
    }
  }
}
