/*
 * Renders a map as an HTML table string for Swing tool tips, one row per entry in the map's
 * iteration order, with the key in bold in the first cell and the value in the second.
 */
package com.m7.swing;

import java.util.Iterator;
import java.util.Map;

/**
 * A tool tip that shows a map's entries as a two-column HTML table, names in bold.
 */
public class StyledToolTipText {

    /**
     * The map is kept as given, so the text reflects its entries at the time toString runs.
     */
    private Map mRows;

    public StyledToolTipText(Map rows) {
        mRows = rows;
    }

    public String toString() {
        StringBuffer sb = new StringBuffer("<html><table>");
        for (Iterator iter = mRows.entrySet().iterator(); iter.hasNext();) {
            Map.Entry entry = (Map.Entry) iter.next();
            sb.append("<tr><td><b>").append(escape(entry.getKey()))
                .append("</b></td><td>").append(escape(entry.getValue())).append("</td></tr>");
        }
        return sb.append("</table></html>").toString();
    }

    private static String escape(Object value) {
        String s = value == null ? "" : value.toString();
        // A null key or value gives an empty cell. Escaping & first keeps the entities added after
        // it from being escaped again, and escaping < and > keeps text such as a<b from being read
        // as a tag.
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
