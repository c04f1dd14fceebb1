package com.m7.wide.mldoc.parser;

/**
 * Helpers for scanned tokens.
 */
public class ScannerUtils {

    /**
     * The text inside a token quoted with double or single quotes; other tokens unchanged.
     */
    public static String unQuote(String token) {
        if (token != null && token.length() >= 2) {
            char first = token.charAt(0);
            if ((first == '"' || first == '\'') && token.charAt(token.length() - 1) == first) {
                return token.substring(1, token.length() - 1);
            }
        }
        return token;
    }
}
