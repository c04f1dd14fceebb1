/*
 * Stand-in for the dbMonster library (pl.kernelpanic.dbmonster), which no registry serves:
 * written here from its callers in com.m7.wide.database.gen, with only the members they use.
 */
package pl.kernelpanic.dbmonster.generator;

/**
 * Gives true or false at random.
 */
public class BooleanGenerator extends BasicDataGenerator {

    public Object generate() {
        return nextIsNull() ? null : Boolean.valueOf(random.nextBoolean());
    }
}
