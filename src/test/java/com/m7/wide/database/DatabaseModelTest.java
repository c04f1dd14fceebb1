/*
 * Reads the model of a sample HSQLDB database built by TestDb and opened through ConnectionOpener,
 * then checks tables, views, columns, Java types, primary keys, auto-increment and foreign keys.
 * One model is built before all tests and shared, since the tests only read it. The first test
 * checks the connection itself: it is loaded by another class loader than the test's, shared
 * between calls, and closed only after it has been released as often as it was taken.
 */
package com.m7.wide.database;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.m7.wide.database.custom.HSQLDatabase;

/**
 * The database model read from a real HSQLDB database opened through its driver jar.
 */
public class DatabaseModelTest {

    private static Database sModel;

    @BeforeAll
    public static void setUp() throws Exception {
        ConnectionInfo info = TestDb.create("model", TestDb.SAMPLE);
        // PUBLIC is the schema whose tables are modelled.
        sModel = DatabaseFactory.create(new ConnectionOpener(info), "PUBLIC");
    }

    @Test
    public void theConnectionOpensThroughTheDriverJarAndIsShared() throws Exception {
        ConnectionOpener opener = new ConnectionOpener(TestDb.connectionInfo("model"));
        Connection first = opener.getConnection();
        assertSame(first, opener.getConnection());
        // A different class loader shows the driver came from its jar, not from the test class
        // path.
        assertNotSame(first.getClass().getClassLoader(), getClass().getClassLoader());
        opener.releaseConnection();
        // After two gets, one release leaves the connection open and the second closes it.
        assertFalse(first.isClosed());
        opener.releaseConnection();
        assertTrue(first.isClosed());
    }

    @Test
    public void tablesViewsAndColumnsAreRead() throws Exception {
        assertTrue(sModel instanceof HSQLDatabase);
        // CHILD comes before PARENT.
        assertEquals(Arrays.asList("CHILD", "PARENT"), sModel.getTableNames(false));
        assertEquals(Arrays.asList("PARENT_NAMES"), sModel.getViewNames());

        DatabaseTable parent = sModel.getTable("PARENT");
        // ID, BORN, NAME is not name order, so columns keep the table's order.
        assertEquals(Arrays.asList("ID", "BORN", "NAME"), parent.getColumnNames());
        DatabaseColumn name = parent.getColumn("NAME");
        assertFalse(name.isNullable());
        assertEquals(20, name.getSize());
        // Java types are short for java.lang classes and fully qualified otherwise, as BORN's
        // java.sql.Date shows.
        assertEquals("String", name.getJavaType());
        assertEquals("java.sql.Date", parent.getColumn("BORN").getJavaType());
        assertEquals("Integer", parent.getColumn("ID").getJavaType());
    }

    @Test
    public void keysAndAutoIncrementAreRead() throws Exception {
        DatabaseTable parent = sModel.getTable("PARENT");
        assertEquals(Collections.singletonList("ID"), parent.getPrimaryKeyColumnNames());
        // A set here, while the primary key columns come as a list.
        assertEquals(Collections.singleton("ID"), parent.getAutoIncrementColumnNames());
        assertTrue(parent.getColumn("ID").isAutoIncrement());

        DatabaseTable child = sModel.getTable("CHILD");
        assertFalse(child.getColumn("ID").isAutoIncrement());
        List fks = child.getForeignKeys();
        assertEquals(1, fks.size());
        ForeignKeyInfo fk = (ForeignKeyInfo) fks.get(0);
        assertEquals("FK_CHILD_PARENT", fk.getName());
        assertEquals("CHILD", fk.getReferrerTableName());
        assertEquals("PARENT", fk.getReferencedTableName());
        assertEquals(Arrays.asList("PARENT_ID"), fk.getReferrerColumnNames());
        assertEquals(Arrays.asList("ID"), fk.getReferencedColumnNames());
        // PARENT_ID is marked because it is a referrer column of FK_CHILD_PARENT; NOTE is in no
        // key.
        assertTrue(child.getColumn("PARENT_ID").isForeignKey());
        assertFalse(child.getColumn("NOTE").isForeignKey());
    }
}
