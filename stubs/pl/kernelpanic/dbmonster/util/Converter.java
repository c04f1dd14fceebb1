/*
 * Stand-in for the dbMonster library (pl.kernelpanic.dbmonster), which no registry serves:
 * written here from its callers in com.m7.wide.database.gen, with only the members they use.
 */
package pl.kernelpanic.dbmonster.util;

/**
 * Value checks shared by the generators.
 */
public class Converter {

    /**
     * A percentage held within 0 to 100.
     */
    public static int checkNulls(int nulls) {
        return Math.max(0, Math.min(100, nulls));
    }
}
