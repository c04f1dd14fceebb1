package com.m7.wide.database.edit;

import com.m7.wide.database.Database;
import com.m7.wide.database.DatabaseColumn;
import com.m7.wide.database.DatabaseTable;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

/**
 * Creates a record for a database table.
 */
public class RecordCreator {
  String mConnName;

  String mCatalogName;

  String mSchemaName;

  String mDefaultTable;
  /**
   * Set by createRow; null until it is called.
   */
  String mCreatedInTable;

  public RecordCreator(String connName, String catalogName, String schemaName,
                       String defaultTable) {
    mConnName = connName;
    mCatalogName = catalogName;
    mSchemaName = schemaName;
    mDefaultTable = defaultTable;
  }

  /**
   * Creates a new record for the database table.
   * @return Map The record created, or null if no data is created.
   */
  public Map createRecord() {
    CreateRecordWizardDialog dlg = new CreateRecordWizardDialog(this);

    dlg.setVisible(true);

    return dlg.getNewRecord();
  }

  /**
   * Returns the catalog name of the Database that the column is in.
   * <p>
   *
   * @return
   */
  public String getCatalogName() {
    return mCatalogName;
  }

  /**
   * Returns the connection name for the Database that the column is in.
   * <p>
   *
   * @return
   */
  public String getConnName() {
    return mConnName;
  }

  /**
   * Gets the default table.
   * <p>
   *
   * @return
   */
  public String getDefaultTable() {
    return mDefaultTable;
  }

  /**
   * Gets the schema name of the selected table.
   * <p>
   *
   * @return
   */
  public String getSchemaName() {
    return mSchemaName;
  }

  public String getCreateIntable() {
    return mCreatedInTable;
  }

  public String createRow(Map row, DatabaseTable databaseTable) throws SQLException {
    Database db = databaseTable.getDatabase();
    // Recorded before connecting, so it names this table even when the insert fails.
    mCreatedInTable = databaseTable.getName();
    Connection conn = null;
    Statement stmt = null;
    try {
      // insert values provided
      conn = db.getConnectionOpener().getConnection();
      //create insert statement
      String valuesSr = " values(";
      ArrayList values = new ArrayList();
      String sql = "insert into " + db.qualifiedTableName(databaseTable.getName()) + " (";
      // Column names, placeholders and values come from one pass over the same iterator, so their
      // positions line up. A comma goes only between entries, e.g. two columns give "(a,b)
      // values(?,?)".
      if (row.size() > 0) {
        Iterator iter = row.entrySet().iterator();
        while (iter.hasNext()) {
          Map.Entry entry = (Map.Entry) iter.next();
          String colName = entry.getKey().toString();
          sql += db.quote(colName);
          valuesSr += "?";
          if (iter.hasNext()) {
            sql += ",";
            valuesSr += ",";
          }
          values.add(getObjectValue(databaseTable.getColumn(colName),
                                    entry.getValue()));
        }
      }
      sql += ")";
      valuesSr += ")";
      sql += valuesSr;
      int countInsert = 0;

      // An empty row still runs as "insert into T () values()" through a plain Statement. Whether
      // that is accepted depends on the database.
      if (row.size() > 0) {
        // JDBC parameter indexes start at 1, so parameter n takes values[n - 1].
        stmt = conn.prepareStatement(sql);
          //fill the parameters from the values
        for (int index = 1; index <= values.size(); index++) {
          ( (PreparedStatement) stmt).setObject(index, values.get(index - 1));
        }
        countInsert = ( (PreparedStatement) stmt).executeUpdate();
      }
      else {
        stmt = conn.createStatement();
        countInsert = stmt.executeUpdate(sql);
      }
      // Reports the executeUpdate count, e.g. "1 row inserted successfully".
      return countInsert + " row inserted successfully";
    }
    finally {
      // Runs even when the insert throws: the statement is closed first, then the connection is
      // released through the same opener.
      if (stmt != null)
        stmt.close();
      if (conn != null)
        db.getConnectionOpener().releaseConnection();
    }
  }

  private Object getObjectValue(DatabaseColumn column, Object value) {
    // Null passes through unconverted and is bound with setObject as null.
    if (value != null) {
      return DataRetriever.convertValue(value, column.getSQLType());
    }
    else
      return null;
  }

  ///////////////////////////////////////////////////////////////////////////
}
