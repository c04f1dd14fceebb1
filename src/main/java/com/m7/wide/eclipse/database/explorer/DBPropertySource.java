package com.m7.wide.eclipse.database.explorer;

import java.util.Iterator;
import java.util.Map;

import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertySource;
import org.eclipse.ui.views.properties.PropertyDescriptor;

/**
 * Read-only property source over a map: one property per key, shown with the key as its name
 * and the value's string form. A null map shows no properties.
 */
public class DBPropertySource implements IPropertySource {

    Map mMap;

    public DBPropertySource(Map map) {
        mMap = map;
    }

    public Object getEditableValue() {
        return this;
    }

    public IPropertyDescriptor[] getPropertyDescriptors() {
        if (mMap == null)
            return new IPropertyDescriptor[0];
        IPropertyDescriptor[] result = new IPropertyDescriptor[mMap.size()];
        Iterator iter = mMap.keySet().iterator();
        for (int i = 0; iter.hasNext(); i++) {
            Object key = iter.next();
            result[i] = new PropertyDescriptor(key, String.valueOf(key));
        }
        return result;
    }

    public Object getPropertyValue(Object id) {
        if (mMap == null)
            return null;
        Object value = mMap.get(id);
        return value == null ? null : value.toString();
    }

    public boolean isPropertySet(Object id) {
        return false;
    }

    public void resetPropertyValue(Object id) {
    }

    public void setPropertyValue(Object id, Object value) {
    }
}
