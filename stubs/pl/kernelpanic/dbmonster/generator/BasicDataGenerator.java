/*
 * Stand-in for the dbMonster library (pl.kernelpanic.dbmonster), which no registry serves:
 * written here from its callers in com.m7.wide.database.gen, with only the members they use.
 */
package pl.kernelpanic.dbmonster.generator;

import java.util.Random;

import pl.kernelpanic.dbmonster.DBMonster;
import pl.kernelpanic.dbmonster.DBMonsterContext;
import pl.kernelpanic.dbmonster.util.Converter;

/**
 * A generator drawing from the job's shared Random, giving null now and then.
 */
public abstract class BasicDataGenerator implements DataGenerator, Initializable {

    /** How often null comes: 0 never, up to 100 always. */
    protected int nulls = 0;

    /** The job's shared Random, there once initialized. */
    protected Random random;

    public void setNulls(int nulls) {
        this.nulls = Converter.checkNulls(nulls);
    }

    public void initialize(DBMonsterContext context) throws Exception {
        random = (Random) context.getProperty(DBMonster.RANDOM_KEY);
    }

    public void reset() {
    }

    /**
     * Whether this value is to be null, as the nulls percentage has it.
     */
    protected boolean nextIsNull() {
        return nulls != 0 && random.nextInt(101) <= nulls;
    }
}
