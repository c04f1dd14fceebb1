/*
 * Stand-in for the dbMonster library (pl.kernelpanic.dbmonster), which no registry serves:
 * written here from its callers in com.m7.wide.database.gen, with only the members they use.
 */
package pl.kernelpanic.dbmonster;

/**
 * Told by DBMonster how the job goes: setUp, then for each schema reset, for each table its name
 * and row count, resetRows, rowComplete for each row and tableComplete, then schemaComplete; tearDown
 * at the end.
 */
public interface ProgressMonitor {

    void setUp();

    void reset();

    void setTableName(String tableName);

    void setRowsCount(int rowsCount);

    void resetRows();

    void rowComplete();

    void tableComplete();

    void schemaComplete();

    void tearDown();
}
