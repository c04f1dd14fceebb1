/*
 * Decides which characters can begin or continue a SQL word by comparing them, ignoring case,
 * against the reserved words, types and constants of the ISqlSourceContext given at construction.
 * Both methods ask the context for all three lists on every call and return true at the first
 * match.
 */
package com.m7.wide.eclipse.database.source.utils;

import com.m7.wide.eclipse.database.source.sql.ISqlSourceContext;

import org.eclipse.jface.text.rules.IWordDetector;

public class SQLWordDetector implements IWordDetector
{
    private ISqlSourceContext mSqlKeywords;
    
    /**
     * Private, so that every instance is built with a context, which both methods read on each
     * call.
     */
    private SQLWordDetector() {
    }

    public SQLWordDetector(ISqlSourceContext sqlKeywords) {
        mSqlKeywords = sqlKeywords;
    }

    /**
     * A character starts a word when, upper-cased, it equals the upper-cased first character of
     * any listed word: 's' starts a word if 'SELECT' is listed. Every entry must be non-empty,
     * since charAt(0) is read.
     */
    public boolean isWordStart(char c)
    {
        String[] reservedwords = mSqlKeywords.getReserverdWords();
        String[] types = mSqlKeywords.getTypes();
        String[] constants = mSqlKeywords.getConstants();
        
        for(int i = 0; i < reservedwords.length; i++)
        {
            char start = reservedwords[i].charAt(0);
            if(Character.toUpperCase(c) == Character.toUpperCase(start))
                return true;
        }
        for(int i = 0; i < types.length; i++)
        {
            char start = types[i].charAt(0);
            if(Character.toUpperCase(c) == Character.toUpperCase(start))
                return true;
        }
        for(int i = 0; i < constants.length; i++)
        {
            char start = constants[i].charAt(0);
            if(Character.toUpperCase(c) == Character.toUpperCase(start))
                return true;
        }
        return false;
    }

    
    public boolean isWordPart(char c)
    {
        String[] reservedwords = mSqlKeywords.getReserverdWords();
        String[] types = mSqlKeywords.getTypes();
        String[] constants = mSqlKeywords.getConstants();
 
        // A character may continue a word when it occurs anywhere in any listed word. With 'NULL'
        // listed, both 'u' and 'L' qualify.
        for(int i = 0; i < reservedwords.length; i++)
                if(reservedwords[i].toUpperCase().indexOf(Character.toUpperCase(c)) != -1)
                      return true;
        for(int i = 0; i < types.length; i++)
                if(types[i].toUpperCase().indexOf(Character.toUpperCase(c)) != -1)
                                return true;
        for(int i = 0; i < constants.length; i++)
                if(constants[i].toUpperCase().indexOf(Character.toUpperCase(c)) != -1)
                                return true;

        return false;
    }
}
