/*
 * Stand-in for the dbMonster library (pl.kernelpanic.dbmonster), which no registry serves:
 * written here from its callers in com.m7.wide.database.gen, with only the members they use.
 */
package pl.kernelpanic.dbmonster;

import java.util.List;
import java.util.Random;

/**
 * A list of words to draw from.
 */
public class Dictionary {

    private List mItems;

    private Random mRandom;

    Dictionary(List items, Random random) {
        mItems = items;
        mRandom = random;
    }

    /**
     * Any one of the items, at random.
     */
    public Object getNextRandomItem() {
        return mItems.get(mRandom.nextInt(mItems.size()));
    }
}
