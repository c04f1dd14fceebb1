/*
 * Supplies domain names by passing the domain dictionary resource path to the inherited
 * word-generator constructor; EmailGenerator appends its output directly after a host word.
 */
package com.m7.wide.database.gen;

import java.util.Random;

import pl.kernelpanic.dbmonster.generator.Initializable;

/**
 * Generates domain names.
 */
public class DomainGenerator extends WordGenerator implements Initializable {

	/**
	 * The word dictionary.
	 */
	private static final String DICTIONARY = "/com/m7/wide/database/gen/dict-domains.zip";
	private Random random;

	public DomainGenerator() {
		super(DICTIONARY);
	}

}
