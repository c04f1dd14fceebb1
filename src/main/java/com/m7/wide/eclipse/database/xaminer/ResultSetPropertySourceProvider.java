/*
 * Presents one row of a SQL result table as a read-only property source, one property per column
 * header. The headers come from the table viewer's SqlContentProvider at each call, so they follow
 * whatever query the viewer last ran. A row is an ArrayList of column values in header order, and
 * a property's value is the entry at its header's index.
 */
package com.m7.wide.eclipse.database.xaminer;

import java.util.ArrayList;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertySource;
import org.eclipse.ui.views.properties.IPropertySourceProvider;
import org.eclipse.ui.views.properties.PropertyDescriptor;

public class ResultSetPropertySourceProvider implements IPropertySourceProvider {
    TableViewer mTableViewer;

    public ResultSetPropertySourceProvider(TableViewer tableViewer) {
        mTableViewer = tableViewer;
    }

    public IPropertySource getPropertySource(Object object) {
        return new ResultSetPropertySource(object);
    }
    
    class ResultSetPropertySource implements IPropertySource {
        Object mRecord;
        public ResultSetPropertySource(Object obj) {
            mRecord = obj;
        }
        public Object getEditableValue() {
            return mRecord;
        }

        public IPropertyDescriptor[] getPropertyDescriptors() {
            // Rows that are not an ArrayList, such as the single-entry status rows the content
            // provider builds, expose no properties.
            if (! (mRecord instanceof ArrayList)) {
                return new IPropertyDescriptor[0];
            }
            
            // Requires the viewer's content provider to be a SqlContentProvider, or the cast
            // fails.
            String[] headers = ((SqlContentProvider) mTableViewer.getContentProvider()).getHeaders();
            PropertyDescriptor[] descs = new PropertyDescriptor[headers.length];
            for (int i = 0; i < descs.length; i++) {
                // The header text is both the property id and its display name.
                descs[i] = new PropertyDescriptor(headers[i], headers[i]);
            }
            return descs;
        }

        public Object getPropertyValue(Object id) {
            // Example: with headers {"ID","NAME"}, id "NAME" gives index 1 and the row's second
            // value. If two headers are equal, both resolve to the first one's column.
            int index = getHeaderIndex(id);
            if (index >= 0) {
                return ((ArrayList) mRecord).get(index);
            }
            return null;
        }
        
        private int getHeaderIndex(Object id) {
            String[] headers = ((SqlContentProvider) mTableViewer.getContentProvider()).getHeaders();
            for (int i = 0; i < headers.length; i++) {
                if (headers[i].equals(id)) {
                    return i;
                }
            }
            return -1;
        }
        /**
         * The source is read-only: every property reports as set, and reset and set requests are
         * ignored.
         */
        public boolean isPropertySet(Object id) {
            return true;
        }

        public void resetPropertyValue(Object id) {
        }

        public void setPropertyValue(Object id, Object value) {
        }
    }
}
