package com.m7.wide.database.gen;

import java.net.URL;
import java.util.Random;

import pl.kernelpanic.dbmonster.DBMonster;
import pl.kernelpanic.dbmonster.DBMonsterContext;
import pl.kernelpanic.dbmonster.Dictionary;
import pl.kernelpanic.dbmonster.DictionaryManager;
import pl.kernelpanic.dbmonster.generator.Initializable;
import pl.kernelpanic.dbmonster.util.Converter;

/**
 * Data generator that returns random words taken from a dictionary.
 *
 *
 */
public class WordGenerator extends MaxLenStringGenerator implements Initializable {
    // Here we look for the dictionary in classpath
    private String dict = "/com/m7/wide/database/gen/dict-words.zip";
    /**
     * The dictionary and random fields stay null until initialize runs, so generate must not be
     * called before that.
     */
    private Dictionary dictionary = null;
    private Random random = null;
    private DBMonsterContext context = null;
    /**
     * Used to determine the probability an uppercase letter will be used.  This
     * is initially 0 which means always lowercase.
     */
    protected int upperCaseProbability = 0;

    /**
     * Creates an uninitialized instance
     */
    public WordGenerator() {}

    /**
     * Creates an instance of this DataGenerator
     *
     * @param dictURI The classpath resource path of the dictionary to use.
     */
    public WordGenerator(String dictURI) {
        this.dict = dictURI;
    }

    /**
     * Get the Dictionary used for this generator
     */
    public Dictionary getDictionary() {
        return dictionary;
    }

    /**
     * Get the Random used for this generator
     */
    public Random getRandom() {
        return random;
    }

    /** {@inheritDoc} */
    public void initialize(DBMonsterContext context) throws Exception {
        // The context must provide both the shared Random and the DictionaryManager under these
        // keys. All generators then draw from the same Random.
        this.context = context;
        // get the shared Random instance
        this.random =
            (Random)context.getProperty(DBMonster.RANDOM_KEY);
        // get the shared DictionaryManager instance
        DictionaryManager dmgr =
            (DictionaryManager)context.getProperty(
                DBMonster.DICTIONARY_MANAGER_KEY);
        // A leading slash in dict resolves from the classpath root, whatever the package of the
        // subclass.
        URL dictURL = getClass().getResource(dict);
        this.dictionary = dmgr.getDictionary(dictURL);
    }

    /** {@inheritDoc} */
    public Object generate() {
        // check if null or word
        if (nulls != 0
            && random.nextInt(101) <= nulls) {
            // nextInt(101) yields 0 to 100, so a nulls value of 10 returns null on 11 of 101
            // draws. A value of 0 skips the draw entirely.
            return null;
        }
        // What if the dictionary has a word like "named entity" or "Joe Smith".
        // The database can only take so many characters.
        String word = (String)dictionary.getNextRandomItem();
        // The whole word is either uppercased or lowercased. A probability of 100 or more always
        // uppercases.
        if (upperCaseProbability != 0
            && random.nextInt(101) <= upperCaseProbability) {
            word = word.toUpperCase();
        } else {
            word = word.toLowerCase();
        }
        // With maxLen 4, "named entity" comes back as "name".
        return trim(word);
    }

    /** {@inheritDoc}
     * This does nothing.
     */
    public final void reset() {
        // do nothing
    }

    /**
     * Returns the probability an uppercase letter will be used.  This will be
     * an integer value from 0 to 100.  Any value of less than one will produce
     * text that is always in lower case.
     *
     * @return the probability to be used to add uppercase letter in generated
     * text
     */
    public final int getUpperCaseProbability() {
        return upperCaseProbability;
    }

    /**
     * Set within 0 and 100 the probability to add uppercase letters in generated
     * text
     * @param prob the probability to be used to add uppercase letter in generated
     * text
     */
    public final void setUpperCaseProbability(int prob) {
        upperCaseProbability = Converter.checkNulls(prob);
    }
}
