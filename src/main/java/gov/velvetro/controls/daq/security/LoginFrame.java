/*
 * Collects a Kerberos user name, password and permanent-ownership choice for a node through a
 * modal dialog. init builds a grid of labels, fields and a check box and wraps it in a JOptionPane
 * with OK, Cancel and Help buttons. showDialog puts that pane in a dialog owned by this off-screen
 * frame and keeps showing it until a choice is recorded. PropertyListener watches the pane's
 * value: OK or Cancel closes everything, while Help or any other value is reset so the dialog
 * comes back. After showDialog returns the chosen label, callers read the entries through the
 * getters.
 */
package gov.velvetro.controls.daq.security;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.accessibility.Accessible;
import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

public class LoginFrame extends JFrame implements Accessible
{
    private static final long serialVersionUID = 1L;

    /**
     * The three strings are stored before init runs, because init uses them for the labels, the
     * title and the default user name.
     */
    public LoginFrame(final String userText, final String passwordText, final String nodeName)
    {
        
        this.userText = userText;
        this.passwordText = passwordText;
        this.nodeName = nodeName;
        init();
    }

    void init()
    {
        pt("1.init");

        // Puts the frame off-screen at zero size; it is made visible only to own the dialog and to
        // pass the listener's isVisible check.
        setBounds(-200, -200, 0, 0);
        title = "Kerberos Login for " + nodeName;
        setTitle(title);
        lbUser.setText(userText);
        lbPassword.setText(passwordText);
        
        String s = "";
        // The default user name is the text between the first '[' and the first ']'; for "Username
        // [jsmith]" that is substring(10, 16), "jsmith". A '[' at index 0 or a missing bracket
        // leaves the field empty.
        if (userText != null && userText.indexOf('[') > 0 && userText.indexOf(']') > 0)
                s = userText.substring(userText.indexOf('[') + 1, userText.indexOf(']'));

        tfUser.setText(s);
        cbPermanent.setText("Permanent Ownership");
        cbPermanent.setForeground(new Color(0, 128, 128));
        cbPermanent.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e)
            {
                String msg =  "Checking permanent ownership signifies that only you have \n" 
                        + "access to, and accept responsibility for, control system \n"+ 
                        "operations from " + nodeName + "."; 
                JOptionPane.showMessageDialog(dlg, msg);
                // This listener runs once, when the user first checks the box. It is then dropped,
                // so later changes are left alone.
                cbPermanent.removeItemListener(this);
            }
        });
        
        lbUser.setPreferredSize(new Dimension(100, 20));
        lbPassword.setPreferredSize(new Dimension(100, 20));
        tfUser.setPreferredSize(new Dimension(140, 20));
        tfPassword.setPreferredSize(new Dimension(140, 20));
        cbPermanent.setPreferredSize(new Dimension(140, 20));

        contentPane.setPreferredSize(new Dimension(300, 100));
        // Labels sit in column 0 and fields in column 1 of rows 0 and 1; the check box spans both
        // columns in row 2.
        contentPane.add(lbUser, new GridBagConstraints(0, 0, 1, 1, .5, .5, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                new Insets(2, 2, 2, 2), 0, 0));
        contentPane.add(tfUser, new GridBagConstraints(1, 0, 1, 1, .5, .5, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                new Insets(2, 2, 2, 2), 0, 0));
        contentPane.add(lbPassword, new GridBagConstraints(0, 1, 1, 1, .5, .5, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                new Insets(2, 2, 2, 2), 0, 0));
        contentPane.add(tfPassword, new GridBagConstraints(1, 1, 1, 1, .5, .5, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                new Insets(2, 2, 2, 2), 0, 0));
        contentPane.add(cbPermanent, new GridBagConstraints(0, 2, 2, 1, .5, .5, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                new Insets(2, 2, 2, 2), 0, 0));
        contentPane.setBorder(BorderFactory.createLineBorder(Color.BLACK));
        
        String[] buttonLabels = {"OK", "Cancel", "Help"}; 
		
		// The buttonLabels array replaces the buttons the option type would give; a click sets the
		// pane's value to the clicked label string itself, which the listener compares by
		// reference.
		opt = new JOptionPane (contentPane,
							    JOptionPane.INFORMATION_MESSAGE,
							    JOptionPane.OK_CANCEL_OPTION,
							    null, //icon
							    buttonLabels, // list button label
							    buttonLabels[0]); // initially selected button
       opt.setPreferredSize(new Dimension(400, 160));
       opt.addPropertyChangeListener(new PropertyListener()); 
    }

    class PropertyListener implements PropertyChangeListener
    {
        
        public void propertyChange(PropertyChangeEvent e)
        {
            String prop = e.getPropertyName();
            // isVisible here is the frame's, which showDialog sets true before the dialog appears,
            // so changes made during setup are ignored.
            if (isVisible() && (e.getSource() == opt))
            {
                if (prop.equals("value") || prop.equals("inputValue"))
                {
                    Object option = opt.getValue();
                    // The listener's own resets to UNINITIALIZED_VALUE fire another change event;
                    // returning here keeps that event from being treated as a choice.
                    if (option == JOptionPane.UNINITIALIZED_VALUE)
                        return;
                    // The dialog and the frame are both disposed, and since the value is no longer
                    // UNINITIALIZED_VALUE, showDialog's loop ends.
                    if (option == "OK" || option == "Cancel")
                    {
                        pt("ok Property changed..." + (++numPropertyChanged));
                        dlg.setVisible(false);
                        dlg.dispose();
                        dispose();
                        return;
                    }
                    if (option == "Help")
                    {

                        pt("help Property changed..." + (++numPropertyChanged));
                        String msg = "You must provide a valid Kerberos Username and Password.\n" 
                                + "Checking permanent ownership signifies that only you have \n" 
                                + "access to, and accept responsibility for, control system \n" 
                                + "operations from " + nodeName + "."; 
                        JOptionPane.showMessageDialog(dlg, msg, "Help", JOptionPane.DEFAULT_OPTION);
                        // Resetting the value makes showDialog show the dialog again instead of
                        // returning "Help".
                        opt.setValue(JOptionPane.UNINITIALIZED_VALUE);
                        return;
                    }
                    pt("else Property changed..." + (++numPropertyChanged));
                    // Any other value, such as null from closing the dialog window, is reset the
                    // same way, so the user is asked again.
                    opt.setValue(JOptionPane.UNINITIALIZED_VALUE);
                }
            }
        }
    }

    public String showDialog()
    {
		pt("----showDialog()");
		// Clears a value left from an earlier call so the loop below does not end at once.
		opt.setValue(JOptionPane.UNINITIALIZED_VALUE);
        // The frame must be visible for the listener to act on any button.
        setVisible(true);
        // The dialog is created once and reused by later calls.
        if (dlg == null)
        {
            dlg = opt.createDialog(this, "");
        }
	    dlg.setTitle(title);
        dlg.setLocation(200, 200);

		// setVisible on the modal dialog blocks until it is hidden; each time it closes without OK
		// or Cancel, the loop shows it again.
		while (opt.getValue().equals(JOptionPane.UNINITIALIZED_VALUE))
		{
		    dlg.setVisible(true);
		}
        
		pt("after show()");
        // Returns the clicked label, "OK" or "Cancel".
        return String.valueOf(opt.getValue());
    }

    public String getUserPrinciple()
    {
	return tfUser.getText().trim();
    }

    public char[] getPassword()
    {
	return tfPassword.getPassword();
    }

    public boolean isPermanentChecked()
    {
	return  cbPermanent.isSelected();
    }

    /**
     * Debug output, printed only while the static classBugs flag is set; the flag is shared by all
     * instances.
     */
    public static void pt(String s)
    {
        if(classBugs)System.out.println(s);
    }

    private String userText        = "";
    private String passwordText    = "";

    /**
     * opt holds the user's choice; dlg stays null until the first showDialog.
     */
    JOptionPane  opt;
	JPanel       contentPane = new JPanel(new GridBagLayout());
	JLabel       lbUser      = new JLabel();
	JLabel       lbPassword  = new JLabel();
	JTextField   tfUser      = new JTextField();
    JPasswordField  tfPassword  = new JPasswordField();
	JCheckBox    cbPermanent = new JCheckBox();
    private String nodeName;
    public static boolean classBugs = false;
    JDialog dlg;
    private static int numPropertyChanged = 0;
    private String title;

}
