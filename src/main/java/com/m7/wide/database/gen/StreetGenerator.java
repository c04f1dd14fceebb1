package com.m7.wide.database.gen;

import pl.kernelpanic.dbmonster.generator.Initializable;

/**
 * Generates a Street randomly based on a list of street names.
 *
 */
public class StreetGenerator extends WordGenerator implements Initializable {
    private static final String DICTIONARY =
                                "/com/m7/wide/database/gen/dict-streets.zip";

    /**
     * The dictionary is loaded from the classpath only when initialize runs.
     */
    public StreetGenerator() {
        super(DICTIONARY);
    }
}
