/*
 * Collects a user name and password in a small dialog whose fields and behaviour depend on an
 * operation code. Login shows name and password; prompt shows only the password; confirm shows
 * name, password and confirmation; lock shows password and confirmation. Pressing Enter in a field
 * moves focus onward or calls the caller's action. That action then reads `getName` and
 * `getPassword`. Confirm and lock call the action only after the two passwords match.
 */
package gov.velvetro.controls.applications.FsmBuilder;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * The no-argument constructor builds no fields and leaves the action null, so only the
 * three-argument constructor produces a working dialog.
 */
public class PasswordDialog extends JDialog {
    private int operation = 0;
    private String userName = "";
    private String password = "";
    private String confirm  = "";
    private AbstractAction action = null;
    public static final int LOGIN_OPERATION   = 1;
    public static final int PROMPT_OPERATION  = 2;
    public static final int CONFIRM_OPERATION = 3;
    public static final int LOCK_OPERATION    = 4;

    public PasswordDialog() {
        super();
    }

    public PasswordDialog(JFrame frame, int operation, AbstractAction action) {
        super(frame);
        this.operation = operation;
        this.action = action;
        setupDialog();
    }

    private JTextField nameField       = new JTextField();
    private JPasswordField passwordField = new JPasswordField();
    private JPasswordField confirmField = new JPasswordField();

    private void setupDialog() {
        // Rows of label and field pairs, with the row count growing to fit however many fields the
        // operation adds.
        JPanel contents = new JPanel(new GridLayout(0, 2));

        if((operation != PROMPT_OPERATION) && (operation != LOCK_OPERATION)) {
            contents.add(new JLabel("Enter User Name"));
            contents.add(nameField);
            nameField.setName("Name");
            nameField.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent event) { fieldActionPerformed(event); }
            });
        }

        contents.add(new JLabel("Enter Password"));
        contents.add(passwordField);
        passwordField.setName("Password");
        passwordField.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) { fieldActionPerformed(event); }
        });
        
        if((operation == CONFIRM_OPERATION) || (operation == LOCK_OPERATION)) {
            contents.add(new JLabel("Confirm Password"));
            contents.add(confirmField);
            confirmField.setName("Confirm");
            confirmField.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent event) { fieldActionPerformed(event); }
            });
        }
        
        getContentPane().add(contents);
        // Sizes the dialog only after all fields for the operation have been added.
        pack();
        setTitle();
    }

    private void setTitle() {
        // An operation code outside the four constants leaves the dialog without a title.
        switch(operation) {
            case LOGIN_OPERATION : {
                setTitle("User Login");
                break;
            }
            case PROMPT_OPERATION : {
                setTitle("Enter Fsm Lock Key");
                break;
            }
            case CONFIRM_OPERATION : {
                setTitle("Add/Modify User");
                break;
            }
            case LOCK_OPERATION : {
                setTitle("New Fsm Lock Key");
                break;
            }
        }
    }

    private void fieldActionPerformed(ActionEvent event) {
        Object source = event.getSource();
        // Both branches read the component name, since a password field is also a text field.
        String c = (source instanceof JPasswordField)
            ? ((JPasswordField)source).getName()
            : ((JTextField)source).getName();
        
        if(c.startsWith("Name")) {
            userName = nameField.getText();
            nameField.selectAll();
            passwordField.grabFocus();
        } else if(c.startsWith("Password")) {
            // Re-reads the name because it may have been edited after Enter was last pressed in
            // it.
            userName = nameField.getText();
            password = new String(passwordField.getPassword());
            passwordField.selectAll();
            // The action fires here for login, prompt and any other code; confirm and lock instead
            // move on to the confirmation field.
            if(operation != CONFIRM_OPERATION) {
                if(operation != LOCK_OPERATION) action.actionPerformed(event);
            }
            if((operation == CONFIRM_OPERATION) || (operation == LOCK_OPERATION)) {
                confirmField.grabFocus();
            }
        } else if(c.startsWith("Confirm")) {
            userName = nameField.getText();
            password = new String(passwordField.getPassword());
            confirm  = new String(confirmField.getPassword());
            confirmField.selectAll();
            // On a mismatch both fields and stored values are cleared and the action is not
            // called, so the user must type both again.
            if(!confirm.equals(password)) {
              JOptionPane.showMessageDialog(this, "Password is not confirmed");
              password = "";
              confirm  = "";
              passwordField.setText("");
              confirmField.setText("");
            } else {
                action.actionPerformed(event);
            }
        }
    }

    public int getOperation() {
        return operation;
    }

    /**
     * Overrides `Component.getName` to return the trimmed user name instead of the component's
     * name.
     */
    public String getName() {
        return userName.trim();
    }

    public String getPassword() {
        return password.trim();
    }
}
