/*
 * Shows a two-column Swing form for logging in, entering a lock key, adding or changing a user, or
 * setting a new lock key, and collects the name, level and password. The operation chosen at
 * construction decides which rows appear and the title. Pressing Enter in a field moves focus to
 * the next field, and on the last field it calls the supplied action. That action then reads the
 * collected values through getName, getLevel and getPassword.
 */
package gov.velvetro.controls.applications.PelletronModeController;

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

public class PasswordDialog extends JDialog
{
    /**
     * Operation codes chosen by the caller. Any other value builds only the name and password rows
     * and sets no title.
     */
    public static final int LOGIN_OPERATION = 1;
    public static final int PROMPT_OPERATION = 2;
    public static final int CONFIRM_OPERATION = 3;
    public static final int LOCK_OPERATION = 4;
    
    private int operation = 0;
    private int level = 0;
    private String userName = "";
    private String password = "";
    private String confirm = "";
    private AbstractAction action = null;
    
    /**
     * Builds no content, because setupDialog is never called from this constructor.
     */
    public PasswordDialog()
    {
    }
    
    public PasswordDialog(JFrame frame, int operation, String userName, int level, String password,
                            AbstractAction action)
    {
        super(frame);
        
        this.operation = operation;
        this.userName = userName;
        this.level = level;
        this.password = password;
        this.action = action;
        
        // The four field initializers below run before this constructor body, so the fields
        // already exist when setupDialog uses them.
        setupDialog();
    }
    
    private JTextField nameField = new JTextField();
    private JTextField levelField = new JTextField();
    private JPasswordField passwordField = new JPasswordField();
    private JPasswordField confirmField = new JPasswordField();

    private void setupDialog()
    {
        JPanel panel = new JPanel(new GridLayout(0,2));
        
        // The name row appears for login, confirm and any unlisted operation, but not for prompt
        // or lock.
        if ( operation != PROMPT_OPERATION && operation != LOCK_OPERATION )
        {
            panel.add(new JLabel("Enter User Name"));
            panel.add(nameField);
            nameField.setName("Name");
            nameField.setText(userName);
            nameField.addActionListener(
            new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    fieldActionPerformed(e);
                }
            });
        }
        
        // The level row is shown only when a user is being added or changed with no level given. A
        // nonzero level is kept fixed and never shown.
        if ( operation == CONFIRM_OPERATION && level == 0 )
        {
            int lev = level;

            panel.add(new JLabel("Enter User Level"));
            panel.add(levelField);
            levelField.setName("Level");
            levelField.setText("" + lev);
            levelField.addActionListener(
            new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    fieldActionPerformed(e);
                }
            });
        }
        
        panel.add(new JLabel("Enter Password"));
        panel.add(passwordField);
        passwordField.setName("Password");
        passwordField.setText(password);
        passwordField.addActionListener(
        new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                fieldActionPerformed(e);
            }
        });

        // Confirm and lock both require the password to be typed twice.
        if ( operation == CONFIRM_OPERATION || operation == LOCK_OPERATION )
        {
            panel.add(new JLabel("Confirm Password"));
            panel.add(confirmField);
            confirmField.setName("Confirm");
            confirmField.addActionListener(
            new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    fieldActionPerformed(e);
                }
            });
        }

        getContentPane().add(panel);
        pack();

        // Calls the private no-argument overload, which maps the operation code to a title.
        setTitle();
    }

    private void setTitle()
    {
        switch ( operation )
        {
            case LOGIN_OPERATION:
                setTitle("User Login");
                break;
            case PROMPT_OPERATION:
                setTitle("Enter Fsm Lock Key");
                break;
            case CONFIRM_OPERATION:
                setTitle("Add or Modify User");
                break;
            case LOCK_OPERATION:
                setTitle("New Fsm Lock Key");
                break;
        }
    }

    /**
     * Every field shares this handler, which dispatches on the component name set in setupDialog.
     */
    private void fieldActionPerformed(ActionEvent e)
    {
        Object object = e.getSource();
        boolean isPassword = ( object instanceof JPasswordField );
        String name = ( isPassword ? 
                        ((JPasswordField)object).getName() :
                        ((JTextField)object).getName() );

        if ( name.startsWith("Name") )
        {
            userName = nameField.getText().trim();
            nameField.selectAll();
            
            int lev = level;
            try
            {
                // If the lookup fails, the current level is kept. The level field is filled even
                // when it is not on the form.
                lev = Database.getSecurityLevel(userName);
            }
            catch(Exception ex)
            {
            }
            
            levelField.setText(""+lev);
            if ( operation == CONFIRM_OPERATION && level == 0 )
                levelField.grabFocus();
            else
                passwordField.grabFocus();
        }
        else if ( name.startsWith("Level") )
        {
            // Non-numeric text makes parseInt throw a NumberFormatException out of the listener,
            // and level stays unchanged.
            level = Integer.parseInt(levelField.getText().trim());
            levelField.selectAll();
            passwordField.grabFocus();
        }
        else if ( name.startsWith("Password") )
        {
            userName = nameField.getText().trim();
            password = new String(passwordField.getPassword());
            passwordField.selectAll();
            
            // Operations without a confirm row finish here. The password is stored untrimmed, but
            // getPassword trims it.
            if ( operation == CONFIRM_OPERATION || operation == LOCK_OPERATION )
                confirmField.grabFocus();
            else
                action.actionPerformed(e);
        }
        else if ( name.startsWith("Confirm") )
        {
            // The name is not trimmed here, but getName trims it when the caller reads it.
            userName = nameField.getText();
            password = (new String(passwordField.getPassword())).trim();
            
            confirm = (new String(confirmField.getPassword())).trim();
            confirmField.selectAll();
            
            // Both entries are compared after trimming. On a mismatch both fields are cleared and
            // the action is not called, so the user must type the password again.
            if ( !confirm.equals(password) )
            {
                JOptionPane.showMessageDialog(this, "Passwords don't match");
                password = "";
                confirm = "";
                passwordField.setText("");
                confirmField.setText("");
            }
            else
                action.actionPerformed(e);
        }
    }
    
    public int getOperation()
    {
        return operation;
    }
    
    /**
     * Overrides Component.getName, so it returns the entered user name and not the dialog's
     * component name.
     */
    public String getName()
    {
        return userName.trim();
    }
    
    public int getLevel()
    {
        return level;
    }
    
    public String getPassword()
    {
        return password.trim();
    }
}
