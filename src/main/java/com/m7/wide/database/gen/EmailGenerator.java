/*
 * Assembles a random email address from a name, a dictionary word and a domain value, joined as
 * name@word followed by the domain, and passes it through the inherited trim. The three
 * sub-generators are created in the constructor and configured in initialize, which must run
 * before generate. reset clears all of them together.
 */
package com.m7.wide.database.gen;

import java.util.Random;

import pl.kernelpanic.dbmonster.DBMonster;
import pl.kernelpanic.dbmonster.DBMonsterContext;
import pl.kernelpanic.dbmonster.generator.Initializable;

public class EmailGenerator extends MaxLenStringGenerator implements Initializable {

	private Random random;

	private NameGenerator nameGenerator;

	private WordGenerator wordGenerator;

	private DomainGenerator domainGenerator;

	public EmailGenerator() {
		nameGenerator = new NameGenerator();
		wordGenerator = new WordGenerator();
		domainGenerator = new DomainGenerator();
	}

	public final void initialize(DBMonsterContext ctx) throws Exception {
		random = (Random) ctx.getProperty(DBMonster.RANDOM_KEY);

		nameGenerator.initialize(ctx);
		// Each part has nulls disabled, so the string concatenation never sees a null part; the
		// null chance applies once, to the whole address.
		nameGenerator.setNulls(0);

		wordGenerator.initialize(ctx);
		wordGenerator.setNulls(0);

		domainGenerator.initialize(ctx);
		domainGenerator.setNulls(0);
	}

	public final Object generate() {
		if (nulls != 0 && random.nextInt(101) <= nulls) {
			return null;
		}

		String namePart = (String) nameGenerator.generate();
		String hostPart = (String) wordGenerator.generate();
		String domainPart = (String) domainGenerator.generate();

		// The host word and the domain are joined with nothing between them, so any separator has
		// to come from the domain value itself.
		return trim(namePart + "@" + hostPart + domainPart);
	}

	public final void reset() {
		nameGenerator.reset();
		wordGenerator.reset();
		domainGenerator.reset();
	}

}
