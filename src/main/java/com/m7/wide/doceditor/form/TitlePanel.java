package com.m7.wide.doceditor.form;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A band at the top of a Swing page that shows the page's title.
 */
public class TitlePanel extends JPanel {

    public TitlePanel(String title) {
        super(new BorderLayout());
        JLabel label = new JLabel(title);
        label.setFont(label.getFont().deriveFont(Font.BOLD, label.getFont().getSize2D() + 2));
        label.setBorder(BorderFactory.createEmptyBorder(4, 6, 4, 6));
        add(label, BorderLayout.CENTER);
        setBackground(Color.white);
        setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Color.lightGray));
    }
}
