/*
 * Modal dialog whose three password fields sit in a two-column SpringLayout grid of labels and
 * fields. OK checks only that the new password is non-empty and matches its confirmation, then
 * hides the dialog and calls the frame's applyPasswordChange before clearing the fields. Cancel
 * hides and clears without calling the frame. showCurrPswdField should be set before showing,
 * since it decides whether the current-password row is visible.
 */
package dimes.gui.util;

import dimes.gui.properties.PropertiesFrame;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.SpringLayout;

/**
 * Asks for a new password (typed twice) and, when the user already has one, for the current
 * password. OK hands them to the properties frame, which sends the change to the server.
 */
public class PasswordDialog extends JDialog {

    private final JLabel currentLabel = new JLabel("Current Password");
    private final JPasswordField currentField = new JPasswordField(15);
    private final JPasswordField newField = new JPasswordField(15);
    private final JPasswordField confirmField = new JPasswordField(15);

    public PasswordDialog(final PropertiesFrame frame) {
        super(frame, "Password", true);
        JPanel fieldsPane = new JPanel(new SpringLayout());
        fieldsPane.add(currentLabel);
        fieldsPane.add(currentField);
        fieldsPane.add(new JLabel("New Password"));
        fieldsPane.add(newField);
        fieldsPane.add(new JLabel("Confirm New Password"));
        fieldsPane.add(confirmField);
        // Six components added pairwise give three rows of label then field, starting at (10, 10)
        // with 10 pixels between cells.
        SpringUtilities.makeCompactGrid(fieldsPane, 3, 2, 10, 10, 10, 10);

        JButton okButton = new JButton("OK");
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The current password is not checked here; for example "abc" with confirmation
                // "abd" is refused, and the dialog stays open with the typed text kept.
                if (getNewPassword().length() == 0 || !getNewPassword().equals(new String(confirmField.getPassword()))) {
                    JOptionPane.showMessageDialog(PasswordDialog.this, "The new password is empty or its two copies differ.",
                            "Error", JOptionPane.ERROR_MESSAGE);
                    return;
                }
                setVisible(false);
                // Clearing comes after this call so the getters still return the typed passwords
                // while the frame applies the change; clearing first would hand it empty strings.
                frame.applyPasswordChange();
                clear();
            }
        });
        JButton cancelButton = new JButton("Cancel");
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setVisible(false);
                // Clearing on cancel keeps passwords from reappearing the next time the dialog is
                // shown.
                clear();
            }
        });
        JPanel buttonsPane = new JPanel();
        buttonsPane.add(okButton);
        buttonsPane.add(cancelButton);
        // Pressing Enter in any field runs the OK checks.
        getRootPane().setDefaultButton(okButton);

        getContentPane().add(fieldsPane, BorderLayout.CENTER);
        getContentPane().add(buttonsPane, BorderLayout.SOUTH);
        setResizable(false);
        pack();
    }

    private void clear() {
        currentField.setText("");
        newField.setText("");
        confirmField.setText("");
    }

    /**
     * "" when the user has no password yet (the field is then hidden).
     */
    public String getCurrentPassword() {
        return new String(currentField.getPassword());
    }

    public String getNewPassword() {
        return new String(newField.getPassword());
    }

    /**
     * Shows the current-password field only to a user who has a password.
     */
    public void showCurrPswdField(boolean show) {
        currentLabel.setVisible(show);
        currentField.setVisible(show);
        // Clearing here discards text typed before the field was hidden.
        if (!show)
            currentField.setText("");
    }
}
