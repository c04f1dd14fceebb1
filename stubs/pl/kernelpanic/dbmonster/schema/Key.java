/*
 * Stand-in for the dbMonster library (pl.kernelpanic.dbmonster), which no registry serves:
 * written here from its callers in com.m7.wide.database.gen, with only the members they use.
 */
package pl.kernelpanic.dbmonster.schema;

import pl.kernelpanic.dbmonster.generator.KeyGenerator;

/**
 * A table's primary key; its generator names the column.
 */
public class Key {

    private KeyGenerator mGenerator;

    public KeyGenerator getGenerator() {
        return mGenerator;
    }

    public void setGenerator(KeyGenerator generator) {
        mGenerator = generator;
    }
}
