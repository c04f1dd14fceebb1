/*
 * Stand-in for the dbMonster library (pl.kernelpanic.dbmonster), which no registry serves:
 * written here from its callers in com.m7.wide.database.gen, with only the members they use.
 */
package pl.kernelpanic.dbmonster.sql;

import java.sql.Types;
import java.util.HashMap;
import java.util.Map;

/**
 * Maps the SQL types that have a plainer standard equivalent to that equivalent, so the generators
 * only need to know the standard ones.
 */
public class ExtendedTypes {

    private static final ExtendedTypes INSTANCE = new ExtendedTypes();

    /** java.sql.Types code to the code of the standard type it stands for. */
    private Map mAliases = new HashMap();

    private ExtendedTypes() {
        mAliases.put(Integer.valueOf(Types.NCHAR), Integer.valueOf(Types.CHAR));
        mAliases.put(Integer.valueOf(Types.NVARCHAR), Integer.valueOf(Types.VARCHAR));
        mAliases.put(Integer.valueOf(Types.LONGNVARCHAR), Integer.valueOf(Types.LONGVARCHAR));
    }

    public static ExtendedTypes getInstance() {
        return INSTANCE;
    }

    /**
     * The standard type for the given type of the given driver (a driver class name, or null);
     * the type itself when it is already standard.
     */
    public int getStandardAlias(String driver, int type) {
        Integer alias = (Integer) mAliases.get(Integer.valueOf(type));
        return (alias == null) ? type : alias.intValue();
    }
}
