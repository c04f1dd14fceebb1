package com.m7.util;

/**
 * Told of every change of a text field's text.
 */
public interface TextFieldListener {

    void textChanged(String text);
}
