/*
 * Treats a character as SQL whitespace exactly when Character.isWhitespace does.
 */
package com.m7.wide.eclipse.database.source.utils;

import org.eclipse.jface.text.rules.IWhitespaceDetector;

public class SQLWhiteSpaceDetector implements IWhitespaceDetector
{
	public boolean isWhitespace(char c)
	{
		return Character.isWhitespace(c);
	}    
}
