package dimes.gui.registration;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Shows the progress and then the outcome of an update of the user's details. Not modal: the
 * parent shows it and then starts the update, which ends with showMessages. OK hands control
 * back to the parent frame, which must be an UpdateDetailsParentFrame.
 */
public class UpdateMonitorDialog extends JDialog {

    private static final String WAIT_MESSAGE = "Updating your details, please wait...";

    private final JTextArea messageArea = new JTextArea(WAIT_MESSAGE, 8, 40);
    private final JButton okButton = new JButton("OK");

    public UpdateMonitorDialog(final JFrame parent) {
        super(parent, "Update", false);
        messageArea.setEditable(false);
        messageArea.setLineWrap(true);
        messageArea.setWrapStyleWord(true);
        messageArea.setTabSize(4);
        // OK is enabled only once the outcome is shown, so the update cannot be left midway.
        okButton.setEnabled(false);
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                ((UpdateDetailsParentFrame) parent).allowExitUpdateFrame();
            }
        });
        JPanel buttonPane = new JPanel();
        buttonPane.add(okButton);
        getContentPane().add(new JScrollPane(messageArea), BorderLayout.CENTER);
        getContentPane().add(buttonPane, BorderLayout.SOUTH);
        setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        setMinimumSize(new Dimension(400, 200));
        pack();
    }

    /**
     * Shows the errors first, then the successes, one per line.
     */
    public void showMessages(Vector errors, Vector successes) {
        StringBuffer text = new StringBuffer();
        if (errors.size() > 0)
            text.append("Errors:\n");
        for (int i = 0; i < errors.size(); i++)
            text.append(errors.get(i)).append('\n');
        if (successes.size() > 0)
            text.append("Changes made:\n");
        for (int i = 0; i < successes.size(); i++)
            text.append(successes.get(i)).append('\n');
        if (text.length() == 0)
            text.append("Nothing was changed.");
        messageArea.setText(text.toString());
        okButton.setEnabled(true);
    }

    /**
     * Back to the waiting state, ready for the next update.
     */
    public void resetMessage() {
        messageArea.setText(WAIT_MESSAGE);
        okButton.setEnabled(false);
    }
}
