/*
 * Stand-in for the dbMonster library (pl.kernelpanic.dbmonster), which no registry serves:
 * written here from its callers in com.m7.wide.database.gen, with only the members they use.
 */
package pl.kernelpanic.dbmonster.generator;

/**
 * Gives the values of a table's primary key column, each new to the table.
 */
public abstract class KeyGenerator extends BasicDataGenerator {

    protected String columnName;

    /** The table being filled, set by DBMonster before it initializes the generator. */
    protected transient String tableName;

    public String getColumnName() {
        return columnName;
    }

    public void setColumnName(String columnName) {
        this.columnName = columnName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }
}
