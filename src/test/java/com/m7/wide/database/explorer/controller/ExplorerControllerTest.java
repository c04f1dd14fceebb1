package com.m7.wide.database.explorer.controller;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.m7.wide.database.ConnectionInfoMgr;
import com.m7.wide.database.TestDb;

/**
 * The explorer's tree of items, from the stored connections down to the columns.
 */
public class ExplorerControllerTest {

    private static List names(DBItem[] items) {
        List result = new ArrayList();
        for (int i = 0; i < items.length; i++) {
            result.add(items[i].getName());
        }
        return result;
    }

    @Test
    public void theTreeGoesFromConnectionsToColumnsAndHidesSchemas() throws Exception {
        TestDb.newScratchFolder();
        ConnectionInfoMgr.addConnectionInfo("hsql", TestDb.create("tree", TestDb.SAMPLE));
        DBRootController root = new DBRootController();
        try {
            DBConnection conn = root.getRoot("hsql");
            assertEquals(Arrays.asList("hsql"), names(root.getRoots()));

            DBItem[] catalogs = conn.getChildren();
            assertEquals(1, catalogs.length);
            DatabaseItem catalog = (DatabaseItem) catalogs[0];
            assertFalse(catalog.isSchema());
            assertTrue(names(catalog.getChildren()).contains("PUBLIC"));

            DatabaseItem schema = catalog.getSchemaItem("PUBLIC");
            assertTrue(schema.isSchema());
            DBItem[] tables = schema.getChildren();
            assertEquals(3, tables.length);
            assertEquals(Arrays.asList("CHILD", "PARENT"), names(tables).subList(0, 2));
            assertEquals(Arrays.asList("PARENT_NAMES"), names(((DBViewGroup) tables[2]).getChildren()));

            DBTableItem parent = schema.getTableItem("parent");
            assertEquals(Arrays.asList("ID", "BORN", "NAME"), names(parent.getChildren()));
            assertSame(schema, parent.getColumn("NAME").getDatabaseItem());
            assertEquals("PARENT_NAMES", schema.getTableItem("PARENT_NAMES").getName());
            assertEquals("hsql", parent.getColumn("ID").getConnInfoName());

            // hiding a schema shows on the catalog's next read of its children; showing them back too
            DatabaseItem.setHiddenSchemas("hsql", catalog.getName(), Arrays.asList("PUBLIC"));
            assertFalse(names(catalog.getChildren()).contains("PUBLIC"));
            DatabaseItem.setHiddenSchemas("hsql", catalog.getName(), null);
            assertTrue(names(catalog.getChildren()).contains("PUBLIC"));

            // the root follows removed connections
            ConnectionInfoMgr.removeConnectionInfo("hsql");
            assertEquals(0, root.getRoots().length);
        } finally {
            root.dispose();
        }
    }
}
