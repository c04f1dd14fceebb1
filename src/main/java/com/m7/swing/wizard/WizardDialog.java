/*
 * Runs a Wizard as a modal dialog. The constructor builds each page's contents once, stacks the
 * pages in a CardLayout keyed by index, and shows page 0. Back and Next move the index by one.
 * Each page change, page state change or progress run ends in updateButtons, which derives the
 * enabled buttons from the current page, the wizard's canFinish and the busy flag. Pages report
 * their changes through pageChanged. Finish closes the dialog only when performFinish returns
 * true. Closing the window goes through cancelPressed like Cancel, and neither does anything while
 * a progress run is busy.
 */
package com.m7.swing.wizard;

import com.m7.swing.resources.ResourceKeys;
import com.m7.wide.ITaskProgress;
import com.m7.wide.RunnableWithProgress;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.SecondaryLoop;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JSeparator;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * A modal dialog that shows a Wizard's pages one at a time, with Back, Next, Finish and Cancel.
 * It is cancelled unless the wizard's performFinish returned true.
 */
public class WizardDialog extends JDialog {

    private Wizard mWizard;
    private List mPages;
    /**
     * Stays -1 until showPage(0) runs at the end of the constructor; while it is -1,
     * getCurrentPage returns null.
     */
    private int mCurrent = -1;
    /**
     * Starts true and is cleared only by a successful Finish, so Cancel or closing the window
     * leaves it set.
     */
    private boolean mCancelled = true;
    /**
     * True while progress runs; it disables every button and makes cancelPressed ignore Cancel and
     * the window's close.
     */
    private boolean mBusy;

    private JLabel mTitleLabel;
    private JLabel mMessageLabel;
    private CardLayout mCards;
    private JPanel mPagePanel;
    private JButton mBackButton;
    private JButton mNextButton;
    private JButton mFinishButton;
    private JButton mCancelButton;
    private JLabel mProgressLabel;
    private JProgressBar mProgressBar;

    public WizardDialog(Wizard wizard) {
        // With a null owner and modal set, setVisible(true) blocks the caller until the dialog is
        // disposed.
        super((Frame) null, wizard.getWindowTitle(), true);
        mWizard = wizard;
        mPages = wizard.getPages();
        // The close box does nothing by itself; the listener sends it through cancelPressed so
        // that it obeys the busy flag.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                cancelPressed();
            }
        });

        JPanel header = new JPanel(new BorderLayout(0, 5));
        header.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        header.setBackground(UIManager.getColor("List.background"));
        // A single space instead of empty text keeps the label's height when there is nothing to
        // show.
        mTitleLabel = new JLabel(" ");
        mTitleLabel.setFont(mTitleLabel.getFont().deriveFont(Font.BOLD));
        mMessageLabel = new JLabel(" ");
        header.add(mTitleLabel, BorderLayout.NORTH);
        header.add(mMessageLabel, BorderLayout.CENTER);

        // The bar comes before the pages, so that updateButtons finds its buttons.
        JPanel buttonBar = createButtonBar();
        mProgressLabel = new JLabel(" ");
        mProgressBar = new JProgressBar();

        // Set before the pages' contents are built, so a page calling setPageComplete or
        // setMessage inside createContents already reaches pageChanged here; with no current page
        // yet, that call only updates the buttons.
        wizard.setWizardDialog(this);
        mCards = new CardLayout();
        mPagePanel = new JPanel(mCards);
        for (int i = 0; i < mPages.size(); i++) {
            WizardPage page = (WizardPage) mPages.get(i);
            page.createContentsOnce();
            // The card name is the page's index as text, which showPage uses to pick the card;
            // three pages get the names 0, 1 and 2.
            mPagePanel.add(page, String.valueOf(i));
        }
        // Without a wizard size, the CardLayout sizes the page area to fit its largest page.
        Dimension size = wizard.getPreferredPageDimension();
        if (size != null) {
            mPagePanel.setPreferredSize(size);
        }

        JPanel south = new JPanel(new BorderLayout());
        south.add(new JSeparator(), BorderLayout.NORTH);
        // The progress label and bar exist either way but are placed only when the wizard asks, so
        // DialogProgress can update them even when they are not shown.
        if (wizard.needsProgress()) {
            JPanel progressPanel = new JPanel(new BorderLayout(0, 3));
            progressPanel.setBorder(BorderFactory.createEmptyBorder(5, 10, 0, 10));
            progressPanel.add(mProgressLabel, BorderLayout.NORTH);
            progressPanel.add(mProgressBar, BorderLayout.CENTER);
            south.add(progressPanel, BorderLayout.CENTER);
        }
        south.add(buttonBar, BorderLayout.SOUTH);

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(header, BorderLayout.NORTH);
        getContentPane().add(mPagePanel, BorderLayout.CENTER);
        getContentPane().add(south, BorderLayout.SOUTH);

        // The wizard must hold at least one page, since page 0 is read here.
        showPage(0);
        pack();
        setLocationRelativeTo(null);
    }

    /**
     * Shows a dialog for the wizard; true when it was finished.
     */
    public static boolean interact(Wizard wizard) {
        WizardDialog dialog = new WizardDialog(wizard);
        // Returns only after Finish or Cancel disposes the dialog, because the dialog is modal.
        dialog.setVisible(true);
        return !dialog.isCancelled();
    }

    /**
     * The bar of Back, Next, Finish and Cancel, at the east of a BorderLayout panel.
     */
    protected JPanel createButtonBar() {
        JPanel bar = new JPanel(new BorderLayout());
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        mBackButton = new JButton(getText("wizard.back"));
        mBackButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Back is enabled only above index 0, and Next only below the last index, so these
                // steps stay inside the page list.
                showPage(mCurrent - 1);
            }
        });
        mNextButton = new JButton(getText("wizard.next"));
        mNextButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                showPage(mCurrent + 1);
            }
        });
        mFinishButton = new JButton(getText("wizard.finish"));
        mFinishButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                finishPressed();
            }
        });
        mCancelButton = new JButton(getText("wizard.cancel"));
        mCancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                cancelPressed();
            }
        });
        buttons.add(mBackButton);
        buttons.add(mNextButton);
        buttons.add(mFinishButton);
        buttons.add(mCancelButton);
        bar.add(buttons, BorderLayout.EAST);
        return bar;
    }

    /**
     * Back and Next follow the current page; Finish needs every page complete.
     */
    public void updateButtons() {
        WizardPage page = getCurrentPage();
        // Before the first page is shown there is no current page, and it counts as incomplete.
        boolean complete = page != null && page.isPageComplete();
        mBackButton.setEnabled(!mBusy && mCurrent > 0);
        // With 3 pages, on index 1, with that page complete and nothing running: Back and Next are
        // both on; on index 2, Next is off.
        mNextButton.setEnabled(!mBusy && complete && mCurrent < mPages.size() - 1);
        // Finish asks the wizard, so it turns on from any page once every page is complete, not
        // only on the last one.
        mFinishButton.setEnabled(!mBusy && mWizard.canFinish());
        mCancelButton.setEnabled(!mBusy);
    }

    public JButton getFinishButton() {
        return mFinishButton;
    }

    public Wizard getWizard() {
        return mWizard;
    }

    public WizardPage getCurrentPage() {
        return mCurrent < 0 ? null : (WizardPage) mPages.get(mCurrent);
    }

    /**
     * True unless the wizard finished.
     */
    public boolean isCancelled() {
        return mCancelled;
    }

    /**
     * Runs the work with its progress shown in this dialog, and returns when the work ends. With
     * fork set on the event thread, the work runs in its own thread while the dialog stays live.
     */
    public void progress(final RunnableWithProgress runnable, boolean fork) {
        final ITaskProgress progress = new DialogProgress();
        // Marking the dialog busy and updating the buttons disables all four buttons for the whole
        // run; the finally block restores them even when the work throws.
        mBusy = true;
        updateButtons();
        try {
            // The secondary loop keeps the event thread dispatching, so the dialog repaints and
            // the progress updates appear while this call waits for the worker. Without fork, or
            // off the event thread, the work runs in the caller's thread.
            if (fork && SwingUtilities.isEventDispatchThread()) {
                final SecondaryLoop loop =
                    Toolkit.getDefaultToolkit().getSystemEventQueue().createSecondaryLoop();
                final Thread worker = new Thread(new Runnable() {
                    public void run() {
                        try {
                            runnable.run(progress);
                        } finally {
                            // Exiting in finally ends the loop even when the work throws; that
                            // exception stays in the worker thread and does not reach the caller
                            // of progress.
                            loop.exit();
                        }
                    }
                });
                // Started from inside the loop, so that exit cannot come before enter.
                EventQueue.invokeLater(new Runnable() {
                    public void run() {
                        worker.start();
                    }
                });
                // Returns once the worker has called exit.
                loop.enter();
            } else {
                runnable.run(progress);
            }
        } finally {
            mBusy = false;
            updateButtons();
        }
    }

    /**
     * Called by a page whose state changed.
     */
    void pageChanged(WizardPage page) {
        // The title and message are refreshed only for the page on show, but the buttons are
        // refreshed for any page, because Finish depends on every page.
        if (page == getCurrentPage()) {
            updateMessage();
        }
        updateButtons();
    }

    private void showPage(int index) {
        mCurrent = index;
        WizardPage page = getCurrentPage();
        // The page's hook runs on every visit, going Back included.
        page.entering();
        mCards.show(mPagePanel, String.valueOf(index));
        updateMessage();
        updateButtons();
    }

    private void updateMessage() {
        WizardPage page = getCurrentPage();
        // A null title shows as one space, so the header keeps its height.
        mTitleLabel.setText(page.getTitle() == null ? " " : page.getTitle());
        // A set message takes the description's place. Its level picks the look and feel's error
        // or warning icon; NONE or any other level shows no icon.
        if (page.getMessage() != null) {
            mMessageLabel.setText(page.getMessage());
            String icon = null;
            if (page.getMessageLevel() == WizardPage.ERROR) {
                icon = "OptionPane.errorIcon";
            } else if (page.getMessageLevel() == WizardPage.WARNING) {
                icon = "OptionPane.warningIcon";
            }
            mMessageLabel.setIcon(icon == null ? null : UIManager.getIcon(icon));
        } else {
            mMessageLabel.setText(page.getDescription() == null ? " " : page.getDescription());
            mMessageLabel.setIcon(null);
        }
    }

    private void finishPressed() {
        // A false result keeps the dialog open and still counted as cancelled.
        if (mWizard.performFinish()) {
            mCancelled = false;
            // Disposing ends the modal setVisible call in interact, which then reads mCancelled as
            // false.
            dispose();
        }
    }

    private void cancelPressed() {
        // Ignored while busy, which also covers closing the window during a progress run.
        if (!mBusy) {
            mCancelled = true;
            dispose();
        }
    }

    private static String getText(String key) {
        // The bundle is looked up on each call; a missing key throws MissingResourceException.
        return ResourceBundle.getBundle(ResourceKeys.baseName()).getString(key);
    }

    /**
     * Shows a task's progress in the dialog's progress area, from any thread.
     */
    private class DialogProgress implements ITaskProgress {

        public void start(final String name, final int total) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    mProgressLabel.setText(name);
                    // A negative total makes the bar indeterminate. A total of 10 sets the maximum
                    // to 10 and restarts the value at 0.
                    mProgressBar.setIndeterminate(total < 0);
                    if (total >= 0) {
                        mProgressBar.setMaximum(total);
                        mProgressBar.setValue(0);
                    }
                }
            });
        }

        public void setMessage(final String message) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    mProgressLabel.setText(message);
                }
            });
        }

        public void finish() {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    // Fills the bar: an indeterminate bar is turned off and the value is set to
                    // the maximum, so a total of 10 ends at 10.
                    mProgressBar.setIndeterminate(false);
                    mProgressBar.setValue(mProgressBar.getMaximum());
                }
            });
        }
    }
}
