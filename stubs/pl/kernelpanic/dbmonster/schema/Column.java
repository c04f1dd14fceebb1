/*
 * Stand-in for the dbMonster library (pl.kernelpanic.dbmonster), which no registry serves:
 * written here from its callers in com.m7.wide.database.gen, with only the members they use.
 */
package pl.kernelpanic.dbmonster.schema;

import pl.kernelpanic.dbmonster.generator.DataGenerator;

/**
 * A column to fill and the generator of its values.
 */
public class Column {

    private String mName;

    private DataGenerator mGenerator;

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public DataGenerator getGenerator() {
        return mGenerator;
    }

    public void setGenerator(DataGenerator generator) {
        mGenerator = generator;
    }
}
