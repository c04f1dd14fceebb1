/*
 * Supplies country names the same way, by passing the country dictionary resource path to the
 * inherited word-generator constructor.
 */
package com.m7.wide.database.gen;

import pl.kernelpanic.dbmonster.generator.Initializable;

/**
 * Generates country names.
 */
public class CountryGenerator extends WordGenerator implements Initializable {

	/**
	 * The word dictionary.
	 */
	private static final String DICTIONARY = "/com/m7/wide/database/gen/dict-countries.zip";

	public CountryGenerator() {
		super(DICTIONARY);
	}

}
