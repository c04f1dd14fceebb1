/*
 * Stand-in for the dbMonster library (pl.kernelpanic.dbmonster), which no registry serves:
 * written here from its callers in com.m7.wide.database.gen, with only the members they use.
 */
package pl.kernelpanic.dbmonster.schema;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The tables to fill.
 */
public class Schema {

    private List mTables = new ArrayList();

    /**
     * Adds the table; a table of that name already there is refused.
     */
    public void addTable(Table table) throws SchemaException {
        for (Iterator iter = mTables.iterator(); iter.hasNext();) {
            if (((Table) iter.next()).getName().equalsIgnoreCase(table.getName())) {
                throw new SchemaException("Table " + table.getName() + " is already in the schema");
            }
        }
        mTables.add(table);
    }

    /**
     * The tables in the order added.
     */
    public List getTables() {
        return mTables;
    }
}
