package com.m7.wide.eclipse.database.source.sql;

import org.eclipse.jface.text.formatter.IFormattingStrategy;

/**
 * Breaks SQL lines longer than MAX_LINE characters at their last space before the limit. The space
 * becomes the line break, so the text keeps its length and the positions stay valid. Spaces in
 * quotes and in -- comments are never broken.
 */
public class SQLWordStrategy implements IFormattingStrategy {

    private static final int MAX_LINE = 80;

    public void formatterStarts(String initialIndentation) {
    }

    public String format(String content, boolean isLineStart, String indentation, int[] positions) {
        char[] text = content.toCharArray();
        int lineStart = 0;
        int lastSpace = -1;
        char quote = 0;
        boolean comment = false;
        for (int i = 0; i < text.length; i++) {
            char c = text[i];
            if (c == '\n' || c == '\r') {
                lineStart = i + 1;
                lastSpace = -1;
                comment = false;
                continue;
            }
            if (comment) {
                continue;
            }
            if (quote != 0) {
                if (c == quote) {
                    quote = 0;
                }
            } else if (c == '\'' || c == '"') {
                quote = c;
            } else if (c == '-' && i + 1 < text.length && text[i + 1] == '-') {
                comment = true;
            } else if (c == ' ') {
                lastSpace = i;
            }
            if (i - lineStart >= MAX_LINE && lastSpace > lineStart) {
                text[lastSpace] = '\n';
                lineStart = lastSpace + 1;
                lastSpace = -1;
            }
        }
        return new String(text);
    }

    public void formatterStops() {
    }
}
