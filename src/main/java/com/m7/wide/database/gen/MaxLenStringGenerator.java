package com.m7.wide.database.gen;

import pl.kernelpanic.dbmonster.generator.BasicDataGenerator;

/**
 * This class supports a generator with a maximum string length property.
 *
 */
public abstract class MaxLenStringGenerator extends BasicDataGenerator {
    /** Maximum length of a string */
    private int maxLen = 255;

    public int getMaxLen() {
        return maxLen;
    }
    
    /**
     * No range check is made. GeneratorFactory passes min(columnSize, 4096).
     */
    public void setMaxLen(int maxLen) {
        this.maxLen = maxLen;
    }

    /**
     * Ensures that the length of the specified string is not too great.
     * This takes the {@link #setMaxLen} property into account.  If the string
     * is too long, it is shortened and returned.  If the string is already
     * short enough, it is returned as is.
     *
     * @param str the string to trim
     * @return a string that is short enough
     */
    protected String trim(String str) {
        // With maxLen 5, "Joe Smith" becomes "Joe S". Strings of length maxLen or less come back
        // unchanged.
        final int n = str.length();
        if (n > maxLen) {
            final int endIndex = Math.min(n, maxLen);
            str = str.substring(0, endIndex);
        }
        return str;
    }
}
