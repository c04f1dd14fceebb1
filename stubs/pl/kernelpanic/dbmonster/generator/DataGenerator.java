/*
 * Stand-in for the dbMonster library (pl.kernelpanic.dbmonster), which no registry serves:
 * written here from its callers in com.m7.wide.database.gen, with only the members they use.
 */
package pl.kernelpanic.dbmonster.generator;

/**
 * Gives the values of one column, one a row.
 */
public interface DataGenerator {

    /**
     * The next value; null for SQL NULL.
     */
    Object generate();

    /**
     * Called when the generator's table is filled.
     */
    void reset();
}
