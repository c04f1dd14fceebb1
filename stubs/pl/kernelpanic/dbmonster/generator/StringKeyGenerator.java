/*
 * Stand-in for the dbMonster library (pl.kernelpanic.dbmonster), which no registry serves:
 * written here from its callers in com.m7.wide.database.gen, with only the members they use.
 */
package pl.kernelpanic.dbmonster.generator;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import pl.kernelpanic.dbmonster.DBMonsterContext;

/**
 * Gives the numbers from startValue upward as strings, skipping those already in the table.
 */
public class StringKeyGenerator extends KeyGenerator {

    private String startValue = "0";

    private transient long next;

    /** Keys in the table or given out. */
    private transient Set taken;

    public void setStartValue(String startValue) {
        this.startValue = startValue;
    }

    public void initialize(DBMonsterContext context) throws Exception {
        super.initialize(context);
        taken = new HashSet();
        Iterator iter = context.select("SELECT " + columnName + " FROM " + context.qualify(tableName)).iterator();
        while (iter.hasNext()) {
            taken.add(String.valueOf(iter.next()).trim());
        }
        next = Long.parseLong(startValue);
    }

    public Object generate() {
        String key;
        do {
            key = Long.toString(next++);
        } while (!taken.add(key));
        return key;
    }

    public void reset() {
        taken = null;
    }
}
