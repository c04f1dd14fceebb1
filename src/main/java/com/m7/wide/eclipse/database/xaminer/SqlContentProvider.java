/*
 * Runs the SQL text of a ConnQuery on its connection and keeps the column headers and rows that a
 * table viewer shows. The viewer hands it a ConnQuery as input, and inputChanged executes it at
 * once with data display on. A result set becomes one ArrayList per row. An update becomes a
 * single Status row with its count, and a run without data display becomes a single success row. A
 * failure becomes a single row holding the error message. ResultSetPropertySourceProvider reads
 * the headers kept here to label a row's values.
 */
package com.m7.wide.eclipse.database.xaminer;

import com.m7.wide.LogMgr;
import com.m7.wide.database.edit.DbEditUtils;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;

public class SqlContentProvider implements IStructuredContentProvider {
    TableViewer mViewer;
    ConnQuery mConnQuery;
    /**
     * Null until the first setConnQuery, so getElements needs a query to have been set first.
     */
    List mElements;
    String[] mHeaders;
    /**
     * Raw column names as opposed to the labels in mHeaders; null for the status-only outcomes.
     */
    String[] mHeadersFields;

    public SqlContentProvider(TableViewer viewer) {
        mViewer = viewer;
    }

    public Object[] getElements(Object inputElement) {
        return mElements.toArray();
    }

    public void dispose() {
        if (mElements != null) {
            mElements.clear();
        }
    }

    /** the column headers */
    public String[] getHeaders() {
        return mHeaders;
    }

    public String[] getHeaderFields() {
        return mHeadersFields;
    }

    public boolean setConnQuery(ConnQuery connQuery, boolean showData) {
        // The same ConnQuery object is not run again; rerunning the same SQL needs a new
        // ConnQuery.
        if (connQuery == mConnQuery) {
            return true;
        }
        mConnQuery = connQuery;
        mElements = new ArrayList();
        mHeaders = new String[0];

        // A null query leaves empty headers and no rows and counts as success.
        if (mConnQuery == null) {
            return true;
        }

        Statement statement = null;
        ResultSet rs = null;

        try {
            statement = mConnQuery.mConn.createStatement();
            // execute returns true when the statement produced a result set and false for an
            // update count or no result.
            boolean hasResultSet = statement.execute(mConnQuery.mQuery);

            // if result set is true, then we have a result set
            if (hasResultSet && showData) {
                rs = statement.getResultSet();
                int nColumns = rs.getMetaData().getColumnCount();

                mHeaders = new String[nColumns];
                mHeadersFields = new String[nColumns];
                for (int i = 0; i < mHeaders.length; i++) {
                    // JDBC columns are 1-based, hence i+1; the label may differ from the name, for
                    // example with an alias such as SELECT id AS ident.
                    mHeaders[i] = rs.getMetaData().getColumnLabel(i+1);
                    mHeadersFields[i] = rs.getMetaData().getColumnName(i+1);
                }

                // All rows are read into memory before the viewer sees any of them.
                while (rs.next()) {
                    List row = new ArrayList();
                    for (int i = 0; i < nColumns; i++) {
                        row.add(DbEditUtils.getResultSetObject(rs, i+1));
                    }
                    mElements.add(row);
                }
            } else if (showData) {
                // Example: an UPDATE touching 3 rows shows the single row "3 records
                // updated/added/deleted".
                int count = statement.getUpdateCount();
                mHeaders = new String[] {"Status"};
                mElements.add(Collections.singletonList(new String(
                        count + " records updated/added/deleted")));
                mHeadersFields = null;
            } else {
                mHeaders = new String[] {"Status"};
                mElements.add(Collections.singletonList(new String(
                        " Execution successful")));
                mHeadersFields = null;
            }
            // True means the query ran; the viewer shows whichever of the three outcomes applied.
            return true;
        } catch (Throwable t) {
            if (rs != null) {
                try {
                    rs.close();
                } catch (SQLException s) {}
            }
            if (statement != null) {
                try {
                    statement.close();
                } catch (SQLException s) {}
            }
            // After any failure the ConnQuery's connection is set to null. The error message then
            // becomes a one-row Status table, without rows read before the failure, and the
            // method returns false.
            mConnQuery.mConn = null;
            LogMgr.getUnhandledExceptionLogger().error(t);

            mHeaders = new String[] {"Status"};
            mHeadersFields = null;
            mElements.clear();
            mElements.add(
                Collections.singletonList(t.getMessage()));
            return false;
        } finally {
            if (rs != null) {
                try {
                    rs.close();
                } catch (SQLException s) {}
            }
            if (statement != null) {
                try {
                    statement.close();
                } catch (SQLException s) {}
            }
        }
    }

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.IContentProvider#inputChanged(org.eclipse.jface.viewers.Viewer, java.lang.Object, java.lang.Object)
	 */
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
        // The viewer's input must be a ConnQuery or null; data is always shown and the success
        // flag is dropped here.
        setConnQuery((ConnQuery)newInput, true);
	}

	/**
	 * Holds what one run needs: an open JDBC connection and SQL text, plus the connection name,
	 * catalog and schema it belongs to. A failed run sets mConn to null.
	 */
	public static class ConnQuery {
        Connection mConn;
        String mConnName;
        String mCatalog;
        String mSchema;
        String mQuery;
        /**
         * Argument order is connection, query, connection name, catalog, schema.
         */
        public ConnQuery(Connection conn, String query, String connName, String catalog, String schema) {
            mConn = conn;
            mQuery = query;
            mConnName = connName;
            mSchema = schema;
            mCatalog = catalog;
        }
    }
}
