/*
 * Stand-in for the dbMonster library (pl.kernelpanic.dbmonster), which no registry serves:
 * written here from its callers in com.m7.wide.database.gen, with only the members they use.
 */
package pl.kernelpanic.dbmonster.schema;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A table to fill: its key, its other columns and how many rows it gets.
 */
public class Table {

    private String mName;

    /** -1 when unset: the job's dbmonster.rows then applies. */
    private int mRows = -1;

    private Key mKey;

    private List mColumns = new ArrayList();

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public int getRows() {
        return mRows;
    }

    public void setRows(int rows) {
        mRows = rows;
    }

    public Key getKey() {
        return mKey;
    }

    public void setKey(Key key) {
        mKey = key;
    }

    /**
     * Adds the column; a column of that name already there is refused.
     */
    public void addColumn(Column column) throws SchemaException {
        for (Iterator iter = mColumns.iterator(); iter.hasNext();) {
            if (((Column) iter.next()).getName().equalsIgnoreCase(column.getName())) {
                throw new SchemaException("Column " + column.getName() + " is already in table " + mName);
            }
        }
        mColumns.add(column);
    }

    /**
     * The columns other than the key, in the order added.
     */
    public List getColumns() {
        return mColumns;
    }
}
