/*
 * Carries the connection name, catalog, schema and a map of string properties that identify what a
 * xaminer editor shows. The workbench reads its name and tooltip from the connection and schema.
 * It persists itself by handing itself to DBXaminerViewerFactory, which supplies the factory id
 * and writes the memento. Two inputs are equal only when all four values match.
 */
package com.m7.wide.eclipse.database.xaminer;

import com.m7.util.ObjectUtil;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IPersistableElement;

/** represents the input source for the editors  */
public class DbXaminerEditorInput implements IEditorInput, IPersistableElement {
    String mConnectionName;
    String mSchemaName;
    String mCatalogName;
    /**
     * Starts as an empty map; the constructor replaces it with the caller's map, storing that same
     * object, so setProperty writes into the caller's map.
     */
    Map mProps = new HashMap();

    public DbXaminerEditorInput(String connectionName, String catalogName, String schema,
                                Map props) {
        mConnectionName = connectionName;
        mSchemaName = schema;
        mCatalogName = catalogName;
        // A null map becomes a new empty map, so getProperty, setProperty and equals always have a
        // map to work on.
        mProps = (props == null)? new HashMap() : props;
    }

    public boolean exists() {
        return true;
    }

    public ImageDescriptor getImageDescriptor() {
        return null;
    }

    public String getName() {
        // Connection name, plus ":" and the schema when one is set: connection "dev" with schema
        // "app" gives "dev:app", with no schema just "dev". The catalog is never part of the name.
        return mConnectionName + ((mSchemaName != null)? ":" + mSchemaName : "");
    }

    /**
     * The input is its own persistable element, so saveState and getFactoryId below are what the
     * workbench uses to restore it.
     */
    public IPersistableElement getPersistable() {
        return this;
    }

    public String getToolTipText() {
        return getName();
    }

    // implementation of IPersistableElement

	/*
     * @see IPersistableElement#getFactoryId()
     */
    public String getFactoryId() {
        return DBXaminerViewerFactory.getFactoryId();
    }

	/*
     * @see IPersistableElement#saveState(IMemento)
     */
    public void saveState(IMemento memento) {
        DBXaminerViewerFactory.saveState(memento, this);
    }

    @Override
    public Object getAdapter(Class adapter) {
        return null;
    }

    public String getConnectionName() {
        return mConnectionName;
    }

    public String getSchemaName() {
        return mSchemaName;
    }

    public String getCatalogName() {
        return mCatalogName;
    }

    public void setConnectionName(String connName) {
        mConnectionName = connName;
    }

    /** allow the storing of properties into the xaminer input */
    public String getProperty(String prop) {
        // Values are cast to String, so a map passed to the constructor must hold only String
        // values for the keys read here.
        return (String) mProps.get(prop);
    }

    public void setProperty(String prop, String value) {
        mProps.put(prop, value);
    }

    public Map getPropeties() {
        return mProps;
    }

    protected void setCatalogName(String catalogName) {
        mCatalogName = catalogName;
    }

    protected void setSchemaName(String schemaName) {
        mSchemaName = schemaName;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof DbXaminerEditorInput))
            return false;
        DbXaminerEditorInput other = (DbXaminerEditorInput) o;
        // The property maps take part, so two inputs for the same connection and schema but with
        // different properties are not equal.
        return ObjectUtil.equalObjects(mConnectionName, other.mConnectionName) &&
                ObjectUtil.equalObjects(mSchemaName, other.mSchemaName) &&
                ObjectUtil.equalObjects(mCatalogName, other.mCatalogName) &&
                ObjectUtil.equalObjects(mProps, other.mProps);
    }

    @Override
    public int hashCode() {
        // from fields that equals compares; equal inputs have equal names
        return getName().hashCode();
    }

}
