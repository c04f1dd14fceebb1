package com.m7.wide.eclipse.database.source.sql;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextDoubleClickStrategy;
import org.eclipse.jface.text.ITextViewer;

/**
 * Selects the SQL word (letters, digits, '_', '$', '#') at the caret on a double click. Off any
 * word, the selection is left as it is.
 */
public class SQLDoubleClickStrategy implements ITextDoubleClickStrategy {

    public void doubleClicked(ITextViewer viewer) {
        IDocument doc = viewer.getDocument();
        int caret = viewer.getSelectedRange().x;
        try {
            int start = caret;
            while (start > 0 && isWordPart(doc.getChar(start - 1))) {
                start--;
            }
            int end = caret;
            while (end < doc.getLength() && isWordPart(doc.getChar(end))) {
                end++;
            }
            if (end > start) {
                viewer.setSelectedRange(start, end - start);
            }
        } catch (BadLocationException e) {
        }
    }

    /**
     * A character of an SQL name; SQLCodeScanner reads names by the same rule.
     */
    static boolean isWordPart(char c) {
        return Character.isLetterOrDigit(c) || c == '_' || c == '$' || c == '#';
    }
}
