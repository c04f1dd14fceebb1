package com.m7.wide.eclipse.database.xaminer;

import java.sql.Blob;
import java.sql.Clob;
import java.util.List;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * Labels the result rows, each a List of JDBC values in column order. A null value shows as
 * "<null>", binary values in hex, LOBs by their length, and a column past the row's end (a status
 * row under several headers) as empty text.
 */
public class SqlLabelProvider extends LabelProvider implements ITableLabelProvider {

    /** Binary values show this many bytes at most. */
    private static final int MAX_BYTES = 64;

    public Image getColumnImage(Object element, int columnIndex) {
        return null;
    }

    public String getColumnText(Object element, int columnIndex) {
        List row = (List) element;
        if (columnIndex >= row.size()) {
            return "";
        }
        Object value = row.get(columnIndex);
        if (value == null) {
            return "<null>";
        }
        if (value instanceof byte[]) {
            byte[] bytes = (byte[]) value;
            StringBuilder text = new StringBuilder();
            for (int i = 0; i < bytes.length && i < MAX_BYTES; i++) {
                text.append(String.format("%02x", bytes[i] & 0xff));
            }
            return (bytes.length > MAX_BYTES) ? text + "..." : text.toString();
        }
        try {
            if (value instanceof Blob) {
                return "<BLOB " + ((Blob) value).length() + " bytes>";
            }
            if (value instanceof Clob) {
                return "<CLOB " + ((Clob) value).length() + " chars>";
            }
        } catch (Throwable t) {
            // the LOB's connection is gone
            return "<LOB>";
        }
        return value.toString();
    }
}
