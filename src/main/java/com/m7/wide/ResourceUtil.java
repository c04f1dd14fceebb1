package com.m7.wide;

import java.text.MessageFormat;

/**
 * Access to localizable messages: subclasses look a key up in a resource bundle, and this class
 * formats the messages that take arguments.
 */
public abstract class ResourceUtil {

    /**
     * The message keyed by lookupKey in the bundle of base name baseKey.
     */
    public abstract String getMessage(String baseKey, String lookupKey);

    public String getMessage(String baseKey, String lookupKey, Object arg) {
        return getMessage(baseKey, lookupKey, new Object[] { arg });
    }

    public String getMessage(String baseKey, String lookupKey, Object[] args) {
        return MessageFormat.format(getMessage(baseKey, lookupKey), args);
    }
}
