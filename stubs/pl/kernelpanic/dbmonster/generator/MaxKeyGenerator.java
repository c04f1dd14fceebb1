/*
 * Stand-in for the dbMonster library (pl.kernelpanic.dbmonster), which no registry serves:
 * written here from its callers in com.m7.wide.database.gen, with only the members they use.
 */
package pl.kernelpanic.dbmonster.generator;

import pl.kernelpanic.dbmonster.DBMonsterContext;

/**
 * Gives whole numbers upward from the largest key in the table plus one (1 in an empty table).
 */
public class MaxKeyGenerator extends KeyGenerator {

    private transient long next;

    public void initialize(DBMonsterContext context) throws Exception {
        super.initialize(context);
        Number max = (Number) context.select("SELECT MAX(" + columnName + ") FROM " + context.qualify(tableName)).get(0);
        next = (max == null) ? 1 : max.longValue() + 1;
    }

    public Object generate() {
        return Long.valueOf(next++);
    }
}
