/*
 * Collects a user name and password and hands them to the main application object to log in.
 * Pressing Enter in either field, or clicking the toolbar button, runs logIn. logIn validates the
 * trimmed credentials, looks up permissions for the resulting user name, and then either closes
 * the dialog or clears both fields and shows an error. The dialog is modal, so the constructor's
 * final setVisible call blocks the caller until a login succeeds or the window is closed.
 */
package gov.velvetro.controls.applications.BossOSchedule;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;

/**
 * Logs a user in to the application
 */
public class BOSLogInDialog extends JDialog implements ActionListener {

    private JLabel messageLabel;
    private JTextField userNameTextField;
    private JPasswordField passWordTextField;
    /**
     * One listener instance is shared by both text fields, so Enter submits from either.
     */
    private KeyListen keyListen = new KeyListen();

    private class KeyListen extends KeyAdapter {
        @Override
        public void keyPressed(KeyEvent e) {
            if (e.getKeyCode() == KeyEvent.VK_ENTER)  {
                logIn();
            }
        }
    }

    /**
     * Constructor.
     */
    public BOSLogInDialog() {

        setIconImage((new ImageIcon(getClass().getResource("Graphics/FermiIcon.gif"))).getImage());
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setSize(300, 200);
        setResizable(false);
        setLayout(new BorderLayout(5, 5));
        setTitle("Boss-O-Schedule:  Log In");
        setLocationRelativeTo(BossOSchedule.main);
        setModal(true); // Must LogIn first.

        // Create dialog's toolbar. Height is taken from the main window toolbar.
        JToolBar mainToolBar = new JToolBar();
        // Only the height of this preferred size has an effect, because BorderLayout stretches the
        // north toolbar across the dialog.
        mainToolBar.setPreferredSize(new Dimension(50, ((JToolBar) BossOSchedule.main.getWidget("ToolBar").getComponents()[0]).getHeight()));
        mainToolBar.setFloatable(false);
        add(mainToolBar, BorderLayout.NORTH);

        JButton LogInButton = new JButton();
        LogInButton.setIcon(new ImageIcon(this.getClass().getResource("Graphics/LogIn24.png")));
        LogInButton.setToolTipText("Log In");
        LogInButton.setSize(24, 24);
        LogInButton.setMargin(new Insets(0, 0, 0, 0));
        LogInButton.setFocusable(false);
        LogInButton.addActionListener(this);
        mainToolBar.add(LogInButton);

        JPanel mainPanel = new JPanel();
        mainPanel.setLayout(new BorderLayout(0, 0));
        add(mainPanel, BorderLayout.CENTER);

        JPanel loginPanel = new JPanel();
        // Three stacked rows: user name, password, then the message label used for failed
        // attempts.
        loginPanel.setLayout(new GridLayout(3, 1, 0, 3));

        userNameTextField = new JTextField();
        userNameTextField.addKeyListener(keyListen);
        JPanel userNamePanel = new JPanel();
        userNamePanel.setBorder(new TitledBorder(new LineBorder(null, 0), "User Name"));
        userNamePanel.setLayout(new BorderLayout(0, 0));
        userNamePanel.add(userNameTextField);
        
        JPanel passWordPanel = new JPanel();
        passWordPanel.setBorder(new TitledBorder(new LineBorder(null, 0), "Password"));
        passWordPanel.setLayout(new BorderLayout(0, 0));
        
        messageLabel = new JLabel();
        messageLabel.setHorizontalAlignment(SwingConstants.CENTER);
        messageLabel.setFont(new Font("Arial", Font.PLAIN, 12));
        passWordTextField = new JPasswordField();
        passWordTextField.addKeyListener(keyListen);
        loginPanel.add(userNamePanel);
        passWordPanel.add(passWordTextField);
        loginPanel.add(passWordPanel);
        loginPanel.add(messageLabel);

        mainPanel.add(loginPanel, BorderLayout.NORTH);

        JPanel resultsPanel = new JPanel();
        resultsPanel.setLayout(new BorderLayout(0, 0));
        resultsPanel.setBorder(new TitledBorder(new LineBorder(null, 0), ""));
        mainPanel.add(resultsPanel, BorderLayout.SOUTH);
        setVisible(true);

    }
    
    private void logIn() {
        // Both values are trimmed, so leading or trailing spaces in either field are ignored.
        // Nothing is returned here; success is judged afterwards from the user name the main
        // object then reports.
        BossOSchedule.main.validateUser(userNameTextField.getText().trim(), passWordTextField.getText().trim(), false);
        // Permissions are looked up for whatever user name the main object holds after validation.
        BossOSchedule.main.validateUserPermissions(BossOSchedule.main.getUserName());
        // matches takes a regular expression that must cover the whole name, so only a name of
        // exactly Guest counts as a failed login, and any other name closes the dialog.
        if(!BossOSchedule.main.getUserName().matches("Guest")) {
            dispose();    
        } else {
            // Both fields are cleared so the user can retype from scratch while the dialog stays
            // open.
            messageLabel.setText("User name or password incorrect.");
            userNameTextField.setText("");
            passWordTextField.setText("");
        }
    }

    @Override
    public void actionPerformed(ActionEvent ev) {
        logIn();
    }
}
