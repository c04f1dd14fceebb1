package com.m7.wide.eclipse.database.source.sql;

import com.bea.workshop.common.ui.systemresources.ColorKey;
import com.m7.wide.eclipse.database.source.utils.SQLWhiteSpaceDetector;
import com.m7.wide.eclipse.database.source.utils.SQLWordDetector;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.rules.EndOfLineRule;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.IWordDetector;
import org.eclipse.jface.text.rules.MultiLineRule;
import org.eclipse.jface.text.rules.NumberRule;
import org.eclipse.jface.text.rules.RuleBasedScanner;
import org.eclipse.jface.text.rules.SingleLineRule;
import org.eclipse.jface.text.rules.Token;
import org.eclipse.jface.text.rules.WhitespaceRule;
import org.eclipse.jface.text.rules.WordRule;
import org.eclipse.swt.SWT;

/**
 * Colours SQL: keywords, types, functions and constants of the context (case ignored), 'strings',
 * -- and /* *&#47; comments, and numbers, each in its own colour. With a null context, as before a
 * database is set, words are not coloured.
 */
public class SQLCodeScanner extends RuleBasedScanner {

    public SQLCodeScanner(ISqlSourceContext sqlKeywords) {
        IToken keyword = new Token(new TextAttribute(new ColorKey(127, 0, 85).getColor(), null, SWT.BOLD));
        IToken type = new Token(new TextAttribute(new ColorKey(0, 0, 192).getColor(), null, SWT.BOLD));
        IToken function = new Token(new TextAttribute(new ColorKey(0, 128, 128).getColor()));
        IToken constant = new Token(new TextAttribute(new ColorKey(128, 0, 128).getColor()));
        IToken string = new Token(new TextAttribute(new ColorKey(42, 0, 255).getColor()));
        IToken comment = new Token(new TextAttribute(new ColorKey(63, 127, 95).getColor()));
        IToken number = new Token(new TextAttribute(new ColorKey(192, 64, 0).getColor()));

        List rules = new ArrayList();
        rules.add(new EndOfLineRule("--", comment));
        rules.add(new MultiLineRule("/*", "*/", comment));
        rules.add(new SingleLineRule("'", "'", string));
        rules.add(new WhitespaceRule(new SQLWhiteSpaceDetector()));
        if (sqlKeywords != null) {
            // Later words win, so a word listed as both keyword and type shows as a type. A word
            // not listed is left to the next rule.
            WordRule words = new WordRule(new SQLWordDetector(sqlKeywords), Token.UNDEFINED, true);
            addWords(words, sqlKeywords.getReserverdWords(), keyword);
            addWords(words, sqlKeywords.getFunctions(), function);
            addWords(words, sqlKeywords.getTypes(), type);
            addWords(words, sqlKeywords.getConstants(), constant);
            rules.add(words);
        }
        // Any other name is read whole, so no keyword is coloured inside it ("MYTABLE").
        rules.add(new WordRule(new IWordDetector() {
            public boolean isWordStart(char c) {
                return Character.isLetter(c) || c == '_';
            }

            public boolean isWordPart(char c) {
                return SQLDoubleClickStrategy.isWordPart(c);
            }
        }, new Token(null)));
        rules.add(new NumberRule(number));
        setRules((IRule[]) rules.toArray(new IRule[rules.size()]));
    }

    private static void addWords(WordRule rule, String[] words, IToken token) {
        for (int i = 0; i < words.length; i++) {
            rule.addWord(words[i], token);
        }
    }
}
