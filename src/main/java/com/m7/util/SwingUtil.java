package com.m7.util;

import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Helpers for Swing components.
 */
public class SwingUtil {

    /**
     * A button with narrow margins, for use beside a text field.
     */
    public static JButton createCompactButton(String text) {
        JButton button = new JButton(text);
        button.setMargin(new Insets(1, 4, 1, 4));
        return button;
    }

    /**
     * Tells the listener the field's text after each change.
     */
    public static void addTextFieldListener(final JTextField field, final TextFieldListener listener) {
        field.getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) {
                listener.textChanged(field.getText());
            }

            public void removeUpdate(DocumentEvent e) {
                listener.textChanged(field.getText());
            }

            public void changedUpdate(DocumentEvent e) {
                listener.textChanged(field.getText());
            }
        });
    }
}
