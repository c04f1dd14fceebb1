/*
 * Lets a user edit or delete one row shown from a simple single-table SELECT by finding that row
 * again in its table and running parameterized UPDATE and DELETE statements. The SQL text is
 * parsed once by a cached SelectParser, which decides whether the query is a simple select and
 * maps headers and aliases to real table columns. getRecordToEdit re-selects the row using the
 * displayed values as equality conditions. It yields a map only when exactly one row matches; edit
 * shows the wizard on that map, setRow updates it, delete removes it, and update or convertToList
 * copy new values back in header order. Every WHERE builder and every binding loop walks the same
 * parsed column list with the same non-null and comparable test, so the ? markers and the bound
 * values line up.
 */
package com.m7.wide.database.edit;

import com.m7.util.ExceptionUtil;
import com.m7.wide.LogMgr;
import com.m7.wide.WideEnv;
import com.m7.wide.database.Database;
import com.m7.wide.database.DatabaseColumn;
import com.m7.wide.database.DatabaseTable;
import com.m7.wide.database.edit.SelectParser.ParsedColumn;
import com.m7.wide.database.edit.SelectParser.ParsedTable;
import com.m7.wide.database.explorer.controller.DBRootController;
import com.m7.wide.database.explorer.controller.DBTableItem;
import com.m7.wide.database.explorer.controller.DatabaseItem;
import com.m7.wide.dialog.MessageDialog;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class RecordEditor {
	String mConnName;
	String mCatalogName;
	String mSchemaName;
	String mSql;
	/**
	 * Created on first use by getSelectParser and reused for every later parsing question.
	 */
	SelectParser mSelectParser;

	public RecordEditor(String connectionName, String catalogName, String schemaName,
			String sql) {
		mConnName = connectionName;
		mCatalogName = catalogName;
		mSchemaName = schemaName;
		// Characters with code below 32 are removed from the front, so text such as a newline then
		// "select ..." still passes the startsWith check in getRecordToEdit.
		mSql = sql;
		// strip leading control chars.
		if (mSql != null)
			while (mSql.length() > 0 && mSql.charAt(0) < 32)
				mSql = mSql.substring(1);
	}

	public String getCatalogName() {
		return mCatalogName;
	}

	public String getConnName() {
		return mConnName;
	}

	public String getSchemaName() {
		return mSchemaName;
	}

	/**
	 * If this return type is a not null, a row will be editable 
	 */
	public Map getRecordToEdit(final List rec, final String[] headers) {
		// A one-element array lets the anonymous Runnable store its result, since a local captured
		// by an inner class must be final while an array element can still change.
		final Map[] result = new Map[1];
		if (mSql == null || mSql.length() <= 0)
			return result[0];
		// Only text starting with select, in any case, can give an editable row; anything else
		// returns null.
		if (mSql.toLowerCase().startsWith("select")) {
			final ParsedTable uniqueTable = getFromTable();
			if (uniqueTable == null)
				return result[0];
			WideEnv.getEnv().runBusy(new Runnable() {
				public void run() {
					DatabaseItem dbItem = DBRootController.getInstance()
							.getDatabaseItem(mConnName, mCatalogName, mSchemaName);
					if (dbItem == null)
						return;
					try {
						// open the connection before looking up the table
						dbItem.getModel().getConnectionOpener()
								.getConnection();
						DBTableItem item = dbItem.getTableItem(uniqueTable
								.getTableName());
						// No table item under that name in the schema tree means the row cannot be
						// edited, and the result stays null.
						if (item == null) {
							return;
						}
						
						result[0] = getUniqueRecord(rec, headers);
					} catch (SQLException t) {
						MessageDialog.showError(ExceptionUtil
								.getExceptionMessage(t));
					} finally {
						// Released in finally so the getConnection above is matched even when the
						// lookup fails or throws.
						dbItem.getModel().getConnectionOpener().releaseConnection();
					}
				}
			});
		}	
		return result[0];
	}

	/**
	 * Return the new values if updated
	 */
	public Map edit(Map wholeRecord) {
		if (wholeRecord != null) {
			// getNewRecord is read as soon as setVisible returns, so the result is whatever the
			// dialog holds at that point.
			EditRecordWizardDialog dlg = new EditRecordWizardDialog(this, wholeRecord);
			dlg.setVisible(true);
			return dlg.getNewRecord();
		}
		return null;
	}

	/**
	 * Updates the row matching initialValues with the values in row, keyed by column name, and
	 * returns text like "1 record updated". For row keys a and b and initial values on comparable
	 * query columns x and y, the statement is roughly "update T set a=? , b=? where x=? and y=?"
	 * with four parameters.
	 */
	public String setRow(Map row, Map initialValues, DatabaseTable databaseTable) throws SQLException {
		String table = databaseTable.getName();
		Database db = databaseTable.getDatabase();
		String updateStmt = " update " + db.qualifiedTableName(table) + " set " 
		+ getUpdateSetString(row, db) + getWhereStatement(db, initialValues);
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String message = null ;
		int paramIndex = 1;
		try {
			conn = db.getConnectionOpener().getConnection();
			stmt = conn.prepareStatement(updateStmt);
			// first put value then initial values
			for (Iterator iter = row.keySet().iterator(); iter.hasNext();) {
				// Walks row.keySet in the same order getUpdateSetString used to write the SET
				// list, so parameter n goes to the n-th col=?.
				String colName = (String) iter.next();
				Object value = getObjectValue(databaseTable.getColumn(colName), row.get(colName));
				if (value == null) {
					// A null value is bound with setNull and the column's SQL type rather than
					// through setObject.
					stmt.setNull(paramIndex++, databaseTable.getColumn(colName).getSQLType());
				} else {
					stmt.setObject(paramIndex++, value);
				}
			}
			// The second group of parameters must use the same test (value present and column
			// comparable) as getWhereStatement, or the count and order of ? markers and bound
			// values drift apart.
			List cols = getTableColumnsInQuery(databaseTable.getName(), db);
			if (cols != null) {
				for (int i = 0; i < cols.size(); i++) {
					ParsedColumn col = (ParsedColumn)cols.get(i);
					Object initialValue = getMapValue(initialValues, col.mColumn);
					if (initialValue != null && isComparable(databaseTable, col.mColumn)) {
						stmt.setObject(paramIndex++, initialValue);
					}
				}
			}
			// The count of changed rows goes into the message; an update matching several rows
			// reports that number.
			int resCount = stmt.executeUpdate();
			message = resCount + " record updated";
		} finally {
			if (rs != null) {
				try {rs.close();} catch(Throwable t) {}
			}
			if (stmt != null) {
				try {stmt.close();} catch(Throwable t) {}
			}
			if (conn != null) {
				// Release is tied to a non-null conn, so a failed getConnection is not followed by
				// a release.
				db.getConnectionOpener().releaseConnection();
			}
		}
		return message;
	}

	/**
	 * Case-insensitive key lookup: the first key equal to column ignoring case wins; a null column
	 * or no match gives null.
	 */
	private Object getMapValue(Map initialValues, String column) {
		Iterator iterator = initialValues.keySet().iterator();
		for (; iterator.hasNext();) {
			String colName = (String) iterator.next();
			if (colName.equalsIgnoreCase(column)) {
				return initialValues.get(colName);
			}
		}
		return null;
	}

	/**
	 * A non-null value is converted to the column's SQL type through DataRetriever.convertValue;
	 * null stays null so setRow can bind NULL.
	 */
	private Object getObjectValue(DatabaseColumn column, Object value) {
		if (value != null) {
			return DataRetriever.convertValue(value, column.getSQLType());
		}
		return null;
	}

	/**
	 * Builds "col=?" pairs joined by commas, one per key (a null value is bound as NULL), e.g.
	 * keys a and b give roughly " a=?  ,  b=? "; a trailing separator is trimmed.
	 */
	private String getUpdateSetString(Map row, Database db) {
		Iterator iter = row.keySet().iterator();
		String result = "";
		while (iter.hasNext()) {
			String colName = (String) iter.next();
			result += " " + db.quote(colName) + "=? ";
			if (iter.hasNext() && !result.endsWith(", "))
				result += " , ";
		}
		if (result.endsWith(", ")) {
			result = result.substring(0, result.length() - 2);
		}
		return result;
	}

	/**
	 * Builds "select <editable columns> from <table> <where>" listing only editable-type columns
	 * in table order; columns a, b and c with b not editable give "select a,c from T where ...".
	 * Returns null when no column is editable. getUniqueRecord reads the result by position in
	 * this same order.
	 */
	private String getSelectStatement(String table, Database db, Map initialValues) throws SQLException {
		DatabaseTable dbtable = db.getTable(table);
		if (table == null)
			return null;
		List cols = dbtable.getColumnNames();
		String listFields = "";
		if (cols != null)
			for (int i = 0; i < cols.size(); i++) {
				String colName = (String) cols.get(i);
				DatabaseColumn col = dbtable.getColumn(colName);
				if (!DbEditUtils.isEditableType(col.getSQLType()))
					continue;
				String str = listFields.length() == 0 ? dbtable.getDatabase()
						.quote(col.getName()) : "," +
								dbtable.getDatabase().quote(col.getName());
				listFields += str;
			}
		if (listFields.length() > 0) {
			return "select " + listFields + " from "
			+ dbtable.getDatabase().qualifiedTableName(dbtable.getName()) 
			+ getWhereStatement(dbtable.getDatabase(), initialValues);
		} else {
			return null;
		}
	}
	
	/**
	 * Builds "delete from T" plus the same WHERE clause used for the select and the update, whose
	 * ? markers delete fills from uniqueRecord.
	 */
	private String getDeleteStatement(String table, Database db, Map initialValues) throws SQLException {
		DatabaseTable dbtable = db.getTable(table);
		if (table == null)
			return null;
		return "delete from  " + dbtable.getDatabase().qualifiedTableName(dbtable.getName())
		+ getWhereStatement(dbtable.getDatabase(), initialValues);
	}

	/**
	 * Builds " where " followed by one col=? for each query column of the table that has a
	 * non-null initial value and a comparable type, joined with and; columns x and y give " where
	 * x=?  and  y=? ". Names are taken from the table metadata, not the query text.
	 */
	private String getWhereStatement(Database db, Map initialValues) throws SQLException {
		ParsedTable table = getFromTable();
		String where = "";
		DatabaseTable dbtable = db.getTable(table.getTableName());
		if (table == null)
			return where;
		List cols = getTableColumnsInQuery(table.getTableName(), db);
		where = " where ";
		if (cols != null) {
			for (int i = 0; i < cols.size(); i++) {
				ParsedColumn col = (ParsedColumn)cols.get(i);
				Object initialValue = getMapValue(initialValues, col.mColumn);
				if (initialValue != null && isComparable(dbtable, col.mColumn)) {
					String colName = dbtable.getColumn(col.mColumn).getName();
					String condition = " " +  db.quote(colName) + "=? ";
					// The text ends with " where " only until the first condition is added, so
					// each later condition gets an " and " prefix.
					if (!where.endsWith(" where ")) {
						condition = " and " + condition;
					} 
					where += condition;
				}
			}
		}
		return where;
	}

	/**
	 * False when the column is unknown or its lookup throws (logged), so such a column is left out
	 * of the WHERE text and of every binding loop alike.
	 */
	private boolean isComparable(DatabaseTable dbtable, String column) {
		try {
			DatabaseColumn dbCol = dbtable.getColumn(column);
			if (dbCol == null)
				return false;
			else
				return DbEditUtils.isComparableType(dbCol.getSQLType());
		} catch (SQLException e) {
			LogMgr.getUnhandledExceptionLogger().error(e);
			return false;
		}
	}

	/**
	 * Re-reads the displayed row from its table, using the displayed values as equality
	 * conditions. Returns a map of real column name to value for each editable column only when
	 * exactly one row matches. Zero matches, several matches, a length mismatch between rec and
	 * headers, or any error give null.
	 */
	private Map getUniqueRecord(List rec, String[] headers) {
		DatabaseItem dbItem = DBRootController.getInstance()
				.getDatabaseItem(mConnName, mCatalogName, mSchemaName);
		if (dbItem == null)
			return null;
		Map result = null;
		Database db = dbItem.getModel();
		String tableName = getFromTable().mTable;
		
		String sqlSelect = null;
		DatabaseTable dbtable = null;
		// Headers and aliases become real column names; headers not found among the query's
		// columns are dropped.
		Map initialValues = createRecMap(rec, headers, tableName, db);
		try {
			if (initialValues != null && initialValues.size() > 0) {
				//create select
				sqlSelect = getSelectStatement(tableName, db, initialValues);
				dbtable = db.getTable(tableName);
			}
		} catch (SQLException e) {
			LogMgr.getUnhandledExceptionLogger().error(e);
			return result;
		}

		if (sqlSelect == null || dbtable == null)
			return result;
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			conn = db.getConnectionOpener().getConnection();
			stmt = conn.prepareStatement(sqlSelect);
			// Binds from the displayed row by header, walking the query columns with the same
			// comparable test the WHERE builder used.
			setupStatement(stmt, rec, headers, db);
			rs = stmt.executeQuery();
			if (rs.next()) {
				result = new HashMap();
				List cols = dbtable.getColumnNames();
				// Kept apart from i because non-editable columns are absent from the select list;
				// for columns a, b (not editable) and c, c is read from result column 2.
				int columnIndex = 1;
				if (cols != null) {
					for (int i = 0; i < cols.size(); i++) {
						String colName = (String) cols.get(i);
						DatabaseColumn col = dbtable.getColumn(colName);
						// only editable type
						if (!DbEditUtils.isEditableType(col.getSQLType())) {
							continue;
						}
						result.put(colName, DbEditUtils.getResultSetObject(rs, columnIndex++));
					}
				}
				// more than one match: record is not unique
				if (rs.next())
					result = null;
			}
		} catch (Throwable t) {
			LogMgr.getUnhandledExceptionLogger().error(t);
			// a partly read record is no record to edit
			result = null;
		} finally {

			if (rs != null) {
				try {rs.close();} catch(Throwable t) {}
			}
			if (stmt != null) {
				try {stmt.close();} catch(Throwable t) {}
			}
			if (conn != null) {
				db.getConnectionOpener().releaseConnection();
			}
		}
		return result;
	}

	/**
	 * Returns null when rec and headers differ in length, with null headers counting as zero. Each
	 * header becomes its real column name; two headers for the same column leave the later value.
	 */
	private Map createRecMap(List rec, String[] headers, String tableName, Database db) {
		SelectParser parser = getSelectParser();
		int headerSize = headers == null ? 0 : headers.length; 
		if (rec.size() != headerSize) {
			return null;
		}
		Map result = new HashMap();
		for (int i = 0; i < rec.size(); i++) {
			String colName = getRealColName(parser, headers[i], tableName, db);
			if (colName == null)
				continue;
			result.put(colName, rec.get(i));
		}
		return result;
	}

	/**
	 * Get the real column name for a header given by column name or alias
	 */
	private String getRealColName(SelectParser parser, String header, String tableName, Database db) {
		// Matches case-insensitively on the parsed column name or its alias and returns the real
		// name of the first hit, so header N with "name as n" gives name; null if none matches.
		List list = parser.getColumns(tableName, db);
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				ParsedColumn col = (ParsedColumn)list.get(i);
				if (header.equalsIgnoreCase(col.mColumn) ||
						header.equalsIgnoreCase(col.mAlias))
					return col.mColumn;
			}
		}
		return null;
	}

	/**
	 * Binds the WHERE parameters of the select built by getSelectStatement in query column order.
	 * Columns whose type is not comparable, or whose value is missing from the displayed row, are
	 * skipped.
	 */
	private void setupStatement(PreparedStatement stmt, List rec, String[] headers, Database db)
	throws SQLException {
		ParsedTable table = getFromTable();
		DatabaseTable dbTable = db.getTable(table.mTable);
		if (table == null || dbTable == null)
			return;
		List cols = getTableColumnsInQuery(dbTable.getName(), db);
		int pos = 1;
		if (cols != null) {
			for (int i = 0; i < cols.size(); i++) {
				ParsedColumn col = (ParsedColumn)cols.get(i);
				DatabaseColumn dbCol = dbTable.getColumn(col.mColumn);
				if (dbCol == null || !DbEditUtils.isComparableType(dbCol.getSQLType()))
					continue;
				Object value = getValue(rec, headers, dbTable.getName(), col.mColumn, db);
				if (value != null) {
					stmt.setObject(pos++, value);
				}
			}
		}
	}

	/**
	 * Finds the displayed value of a real column: it locates the column's parsed entry, then a
	 * header equal to its alias, or to its name when it has no alias, ignoring case. Null if the
	 * column is not in the query or no header matches.
	 */
	private Object getValue(List rec, String[] headers, String table, String colName,
			Database db) {
		List parsedCols = getTableColumnsInQuery(table, db);
		ParsedColumn col = null;
		for (int i = 0; i < parsedCols.size(); i++)
		{
			ParsedColumn parsedCol = (ParsedColumn)parsedCols.get(i);
			if (parsedCol.mColumn.equalsIgnoreCase(colName))
			{
				col = parsedCol;
				break;
			}			
		}
		if (col == null)
			return null;
		String name = col.mAlias;
		if (name == null)
			name = col.mColumn;
		for (int i = 0; i < headers.length; i++) 
			if (name.equalsIgnoreCase(headers[i]))
			return rec.get(i);
		return null;
	}

	/**
	 * Parsed columns of the query that belong to table, or null when there is no SQL text.
	 */
	private List getTableColumnsInQuery(String table, Database db) {
		ArrayList result = null;
		if (mSql == null)
			return result;
		SelectParser parser = getSelectParser();
		if (parser == null)
			return result;
		return parser.getColumns(table, db);
	}

	/**
	 * Null unless the parser reports a simple select; otherwise the first table of the FROM
	 * clause, which every editing step treats as the one table being edited.
	 */
	private ParsedTable getFromTable() {
		SelectParser parser = getSelectParser();
		if (parser == null)
			return null;
		if (mSql == null || !parser.isSimpleSelect())
			return null;
		else
		{
			return parser.getFirstTable();
		}
	}

	/**
	 * Built once against the model of the database item for this editor's connection, catalog and
	 * schema; that item must exist on the first call.
	 */
	private SelectParser getSelectParser() {
		if (mSelectParser == null) {
			DatabaseItem dbItem = DBRootController.getInstance()
					.getDatabaseItem(mConnName, mCatalogName, mSchemaName);
			assert dbItem != null;
			mSelectParser = new SelectParser(mSql, dbItem.getModel());
		}
		return mSelectParser;
	}

	/**
	 * Tree item of the query's table, or null if the query is not a simple select or the schema or
	 * table is not found; update, delete and convertToList all stop when this is null.
	 */
	public DBTableItem getDBTable() {
		ParsedTable uniqueTable = getFromTable();
		if (uniqueTable == null)
			return null;
		DatabaseItem dbItem = DBRootController.getInstance()
				.getDatabaseItem(mConnName, mCatalogName, mSchemaName);
		return dbItem == null ? null : dbItem.getTableItem(uniqueTable.getTableName());
	}

	/**
	 * Overwrites rec in place, cell by cell in header order, with the new value of each header's
	 * real column; a header mapping to no column, or a column missing from newrecord, gets null.
	 */
	public void update(List rec, String[] headers, Map newrecord) {
		assert headers.length == rec.size();
		DBTableItem uniqueTable = getDBTable();
		if (uniqueTable == null)
			return;
		for (int i = 0; i < headers.length; i++) {
			Object value = getMapValue(newrecord, 
					getRealColName(getSelectParser(), 
							headers[i], 
							uniqueTable.getName(),
							uniqueTable.getDatabaseItem().getModel()));
			rec.set(i, value);
		}
	}

	/**
	 * Deletes the row identified by uniqueRecord, binding its values in the same order and under
	 * the same test as the WHERE clause. Returns true only when exactly one row was deleted;
	 * errors are shown in a dialog and give false.
	 */
	public boolean delete(Map uniqueRecord) {
		DBTableItem uniqueTable = getDBTable();
		if (uniqueTable == null)
			return false;
		DatabaseTable dbtable = uniqueTable.getDatabaseTable();
		Database db = dbtable.getDatabase();
		String sqlDelete;
		try {
			sqlDelete = getDeleteStatement(dbtable.getName(), db, uniqueRecord);
		} catch (SQLException e) {
			MessageDialog.showError(e);
			return false;
		}

		if (sqlDelete == null || dbtable == null)
			return false;
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			conn = db.getConnectionOpener().getConnection();
			stmt = conn.prepareStatement(sqlDelete);
			List cols = getTableColumnsInQuery(dbtable.getName(), db);
			int paramIndex = 1;
			if (cols == null) {
				return false;
			} else {
				for (int i = 0; i < cols.size(); i++) {
					ParsedColumn col = (ParsedColumn)cols.get(i);
					Object value = getMapValue(uniqueRecord, col.mColumn);
					if (value != null && isComparable(dbtable, col.mColumn)) {
						stmt.setObject(paramIndex++, value);
					}
				}
			}

			int resCount = stmt.executeUpdate();
			assert resCount == 1;
			return resCount == 1;
		} catch (Throwable t) {
			MessageDialog.showError(t);
		} finally {

			if (rs != null) {
				try {rs.close();} catch(Throwable t) {}
			}
			if (stmt != null) {
				try {stmt.close();} catch(Throwable t) {}
			}
			if (conn != null) {
				db.getConnectionOpener().releaseConnection();
			}
		}
		return false;
	} 

	/**
	 * Builds a new list with one cell per header, in header order, holding null where a header has
	 * no real column or newRec lacks it; returns null when there is no table item.
	 */
	public List convertToList(Map newRec, String[] headers) {
		DBTableItem uniqueTable = getDBTable();
		if (uniqueTable == null)
			return null;
		List result = new ArrayList();	
		for (int i = 0; i < headers.length; i++) {
			String realColName = getRealColName(getSelectParser(), 
					headers[i], 
					uniqueTable.getName(),
					uniqueTable.getDatabaseItem().getModel());
			result.add(getMapValue(newRec, 
					realColName));	
		}
		assert result.size() == headers.length;
		return result;
	}
}
