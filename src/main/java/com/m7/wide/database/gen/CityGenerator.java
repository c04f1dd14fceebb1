/*
 * Supplies city names by handing the city dictionary resource path to the inherited word-generator
 * constructor.
 */
package com.m7.wide.database.gen;

import pl.kernelpanic.dbmonster.generator.Initializable;

/**
 * Generates city names.
 */
public class CityGenerator extends WordGenerator implements Initializable {

	/**
	 * The word dictionary.
	 */
	private static final String DICTIONARY = "/com/m7/wide/database/gen/dict-cities.zip";

	public CityGenerator() {
		super(DICTIONARY);
	}

}
