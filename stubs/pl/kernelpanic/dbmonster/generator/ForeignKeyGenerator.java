/*
 * Stand-in for the dbMonster library (pl.kernelpanic.dbmonster), which no registry serves:
 * written here from its callers in com.m7.wide.database.gen, with only the members they use.
 */
package pl.kernelpanic.dbmonster.generator;

import java.util.List;

import pl.kernelpanic.dbmonster.DBMonsterContext;

/**
 * Gives values of a column of the parent table, from the rows there when the child table's
 * filling starts; null while the parent table is empty.
 */
public class ForeignKeyGenerator extends BasicDataGenerator {

    private String tableName;

    private String columnName;

    private List values;

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public void setColumnName(String columnName) {
        this.columnName = columnName;
    }

    public void initialize(DBMonsterContext context) throws Exception {
        super.initialize(context);
        values = context.select("SELECT DISTINCT " + columnName + " FROM " + context.qualify(tableName)
                + " WHERE " + columnName + " IS NOT NULL");
    }

    public Object generate() {
        if (nextIsNull() || values.isEmpty()) {
            return null;
        }
        return values.get(random.nextInt(values.size()));
    }

    public void reset() {
        values = null;
    }
}
