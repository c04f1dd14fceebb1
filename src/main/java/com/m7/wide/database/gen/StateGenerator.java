package com.m7.wide.database.gen;

import pl.kernelpanic.dbmonster.generator.Initializable;

/**
 * Generates state names from a dictionary of state names.
 * This can be configured to produce state abbreviations by passing true in
 * the constructor.
 *
 */
public class StateGenerator extends WordGenerator implements Initializable {
    private static final String ABBREVIATED_DICTIONARY =
        "/com/m7/wide/database/gen/dict-abbreviated-states.zip";

    private static final String FULL_DICTIONARY =
        "/com/m7/wide/database/gen/dict-states.zip";

    /**
     * GeneratorFactory passes true for state columns shorter than 5.
     */
    public StateGenerator(boolean abbreviated) {
        super(abbreviated ? ABBREVIATED_DICTIONARY : FULL_DICTIONARY);
    }
}
