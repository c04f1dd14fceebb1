package com.m7.wide.eclipse.database.xaminer;

/**
 * Lets a caller set a connection name, catalog and schema, read each back, and call notifyChange.
 */
public interface IConnectionSetter {
    public void setupConnection(String connName, String catalog, String schema);

    public String getConnectionName();

    public String getCatalogName();

    public String getSchemaName();

    public void notifyChange();
}
