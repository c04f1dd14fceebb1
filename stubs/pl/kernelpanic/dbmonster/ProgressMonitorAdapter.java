/*
 * Stand-in for the dbMonster library (pl.kernelpanic.dbmonster), which no registry serves:
 * written here from its callers in com.m7.wide.database.gen, with only the members they use.
 */
package pl.kernelpanic.dbmonster;

/**
 * A ProgressMonitor that keeps the current table's name and row count and otherwise does nothing.
 */
public class ProgressMonitorAdapter implements ProgressMonitor {

    /** The table being filled. */
    protected String tableName;

    /** The number of rows the table being filled gets. */
    protected int rowsCount;

    public void setUp() {
    }

    public void reset() {
        tableName = null;
        rowsCount = 0;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public void setRowsCount(int rowsCount) {
        this.rowsCount = rowsCount;
    }

    public void resetRows() {
    }

    public void rowComplete() {
    }

    public void tableComplete() {
    }

    public void schemaComplete() {
    }

    public void tearDown() {
    }
}
