/*
 * Finds the word fragment that ends at a caret offset by scanning the viewer's document backwards,
 * and keeps the fragment text and its start offset for the getters.
 */
package com.m7.wide.eclipse.database.source.utils;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.ITextViewer;

public class SqlWordFragmentDetector {
    String wordPart = "";	 
    int docOffset;
    
    public SqlWordFragmentDetector (ITextViewer viewer, int documentOffset, boolean isIdName) {
        docOffset = documentOffset-1;
        try {
            // Moves left over letters and digits, and also over dots and quotes when isIdName is
            // set, without passing the start offset of the top visible line.
            while (docOffset >= viewer.getTopIndexStartOffset() && 
    			(Character.isLetterOrDigit(viewer.getDocument().getChar(docOffset)) ||	// simple char or digit
    			// need to check for concated identifiers & string constants ('ID.Name', "String")
    			(isIdName && (viewer.getDocument().getChar(docOffset)=='.' ||
    			 	viewer.getDocument().getChar(docOffset)=='\'' ||
    			 	viewer.getDocument().getChar(docOffset)=='\"')))) {
    			docOffset -= 1;
    		}
        	// Steps forward onto the last accepted character. With the caret at 10 and "ab" at 8
        	// and 9, the scan stops at 7, so the fragment starts at 8 with length 2.
        	docOffset +=1;
    		wordPart = viewer.getDocument().get(docOffset, documentOffset-docOffset);
    	}
    	catch (BadLocationException e) {};
    }
    
    public String getString () {
    	return wordPart;
    }
    
    public int getOffset () {
        return docOffset;
    }
}
