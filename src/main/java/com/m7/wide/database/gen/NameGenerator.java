package com.m7.wide.database.gen;

import pl.kernelpanic.dbmonster.generator.Initializable;

/**
 * Generates a name (first or last) randomly based on a dictionary of first
 * and last names.
 *
 */
public class NameGenerator extends WordGenerator implements Initializable {
    /**
     * A leading slash resolves the path from the classpath root when initialize loads it.
     */
    private static final String DICTIONARY = "/com/m7/wide/database/gen/dict-names.zip";

    public NameGenerator() {
        super(DICTIONARY);
    }
}
