/*
 * Builds a random street address: a house number, one to maxWords dictionary words and a value
 * from streetGenerator, joined by single spaces and passed through the inherited trim. The three
 * sub-generators are created in the constructor and must be set up by initialize before generate
 * is called. They all draw on the context's Random, and reset forwards to each of them.
 */
package com.m7.wide.database.gen;

import java.util.Random;

import pl.kernelpanic.dbmonster.DBMonster;
import pl.kernelpanic.dbmonster.DBMonsterContext;
import pl.kernelpanic.dbmonster.generator.Initializable;
import pl.kernelpanic.dbmonster.generator.NumberGenerator;

/**
 * Generates addresses.
 */
public class AddressGenerator extends MaxLenStringGenerator implements Initializable {

	private Random random;
	private NumberGenerator numberGenerator;
	private WordGenerator wordGenerator;
	private StreetGenerator streetGenerator;
	/**
	 * With the default of 3, each address gets one, two or three words between the number and the
	 * street part.
	 */
	private int maxWords = 3;

	public AddressGenerator() {
		numberGenerator = new NumberGenerator();
		wordGenerator = new WordGenerator();
		streetGenerator = new StreetGenerator();
	}

	public final void initialize(DBMonsterContext ctx) throws Exception {
		random = (Random) ctx.getProperty(DBMonster.RANDOM_KEY);

		numberGenerator.initialize(ctx);
		// Nulls are turned off on each part so that no piece of the address is ever null; the null
		// chance is applied once, to the whole address, in generate.
		numberGenerator.setNulls(0);
		// House numbers are capped at 9999 and come back as integers, which append to the buffer
		// as plain digits.
		numberGenerator.setMaxValue("9999");
		numberGenerator.setReturnedType("integer");

		wordGenerator.initialize(ctx);
		wordGenerator.setNulls(0);

		streetGenerator.initialize(ctx);
		streetGenerator.setNulls(0);
	}

	public final Object generate() {
		// nulls acts as a percentage: with nulls set to 10, a draw from 0 to 100 of 10 or less
		// returns null, which is 11 of the 101 outcomes.
		if (nulls != 0 && random.nextInt(101) <= nulls) {
			return null;
		}

		StringBuffer streetBuffer = new StringBuffer();
		streetBuffer.append(numberGenerator.generate());

		// if maxWords = 5, generate from 1 to 5 words
		// nextInt is [0; n-1]
		int numWords = random.nextInt(maxWords) + 1;
		for (int i = 0; i < numWords; i++) {
			streetBuffer.append(" ");
			streetBuffer.append(wordGenerator.generate());
		}

		streetBuffer.append(" ");
		streetBuffer.append(streetGenerator.generate());

		return trim(streetBuffer.toString());
	}

	public final void reset() {
		numberGenerator.reset();
		wordGenerator.reset();
		streetGenerator.reset();
	}

}
