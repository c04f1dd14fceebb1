package com.m7.wide.dialog;

import javax.swing.JOptionPane;

import com.m7.util.ExceptionUtil;

/**
 * A modal Swing message box. Types follow JOptionPane's message types shifted by one
 * (1 error, 2 information, 3 warning, 4 question); buttons 4 are Yes/No, anything else OK.
 * interact() answers YES (102), NO (103) or OK (100).
 */
public class MessageDialog {

    public static final int ERROR = 1;
    public static final int INFO = 2;
    public static final int WARNING = 3;

    public static final int BUTTONS_OK = 1;
    public static final int BUTTONS_YES_NO = 4;

    public static final int OK = 100;
    public static final int YES = 102;
    public static final int NO = 103;

    public MessageDialog(int type, int buttons, String message) {
        mType = type;
        mButtons = buttons;
        mMessage = message;
    }

    /**
     * Shows the dialog and returns the button pressed.
     */
    public int interact() {
        int messageType = mType - 1;
        if (mButtons == BUTTONS_YES_NO) {
            int answer = JOptionPane.showConfirmDialog(null, mMessage, null,
                JOptionPane.YES_NO_OPTION, messageType);
            return answer == JOptionPane.YES_OPTION ? YES : NO;
        }
        JOptionPane.showMessageDialog(null, mMessage, null, messageType);
        return OK;
    }

    public static void showError(String message) {
        new MessageDialog(ERROR, BUTTONS_OK, message).interact();
    }

    public static void showError(Throwable t) {
        showError(ExceptionUtil.getExceptionMessage(t));
    }

    public static void showInfo(String message) {
        new MessageDialog(INFO, BUTTONS_OK, message).interact();
    }

    private int mType;
    private int mButtons;
    private String mMessage;
}
