/*
 * Stand-in for the dbMonster library (pl.kernelpanic.dbmonster), which no registry serves:
 * written here from its callers in com.m7.wide.database.gen, with only the members they use.
 */
package pl.kernelpanic.dbmonster.generator;

/**
 * Gives nothing but nulls.
 */
public class NullGenerator extends BasicDataGenerator {

    public Object generate() {
        return null;
    }
}
