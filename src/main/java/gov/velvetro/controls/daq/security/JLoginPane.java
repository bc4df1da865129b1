/*
 * Builds a modal login prompt from a JOptionPane. Its panel holds a searchable, upper-case
 * user-name picker filled from the console user directory, a password field and, optionally, a
 * checkbox that shows a notice when first toggled. The constructors assemble the components once.
 * showDialog creates the dialog on first use, blocks until it closes, then copies the chosen name,
 * password and checkbox state into fields read by the getters. The chosen option's text is
 * returned and also kept in a static field that getPassword consults.
 */
package gov.velvetro.controls.daq.security;

import gov.velvetro.controls.tools.UserInterface.PickerBeans.ComboBoxSearchPicker;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.accessibility.Accessible;
import javax.accessibility.AccessibleContext;
import javax.swing.DebugGraphics;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

/*
 * The user name is picked from a searchable combo box so the full name
 * need not be typed; entries are forced to upper case.
 */

public class JLoginPane extends JComponent implements Accessible {

	private static final long serialVersionUID = 1L;

	public static final int OK_OPTION = 0;

	public static final int CANCEL_OPTION = 2;

	public static void setClassBugs(boolean bug) {
		classBugs = bug;
	}

	public static boolean isClassBugs() {
		return classBugs;
	}

	static transient boolean classBugs = false;

	private String uname; // user name entered.

	private String passwd; // password entered

	private String dlgtitle; // dialog title

	private JOptionPane opt = new JOptionPane();

	private JDialog dlg;

	private JLabel lab;

	private JPanel panpass;

	private JPasswordField txtpasswd;

	private ComboBoxSearchPicker txtusername;

	/**
	 * Static, so it holds the result of the most recent dialog shown by any instance; getPassword
	 * on one pane depends on whichever pane ran showDialog last.
	 */
	private static String retstring;

	private JCheckBox permanentCheck;

	private boolean checkBoxValue;

	private LoginActionListener actionListener = null; 
	
	/**
	 * Setting the option pane's value closes its dialog the same way pressing the OK button does,
	 * and gives the same string result.
	 */
	class LoginActionListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			opt.setValue("OK");		// Pressing Enter in the password field selects 'OK'
		}
	};
	
	private String notice = "";

	public JLoginPane() {
		this("Log In", "");
	}

	public JLoginPane(String dlgtitle) {
		this(dlgtitle, "");
	}

	public JLoginPane(String dlgtitle, String user) {
		this(dlgtitle, user, false, "");
	}

	/**
	 * yn adds the checkbox, and notice is the text shown when it is first toggled. The other
	 * constructors pass false, so only this one can add the checkbox.
	 */
	public JLoginPane(String dlgtitle, String user, boolean yn, String notice) {
		uname = user;
		passwd = "";
		this.dlgtitle = dlgtitle;
		this.notice = notice;
		panpass = new JPanel(new GridLayout(0, 2));
		lab = new JLabel("User Name");
		panpass.add(lab);

		txtusername = new ComboBoxSearchPicker();
		txtusername.setMaximumRowCount(10);
		txtusername.setSize(24, 144);
		txtusername.setEditable(true);
		txtusername.setDebugGraphicsOptions(DebugGraphics.BUFFERED_OPTION);
		txtusername.setOpaque(true);
		txtusername.setForceUpperCase(true);
		txtusername.setItems(ConsoleUserDirectory.getUpperCaseUsernameMap().keySet());
		panpass.add(txtusername);
		lab = new JLabel("Password");
		panpass.add(lab);
		txtpasswd = new JPasswordField(10);
		
		actionListener = new LoginActionListener(); 
		txtpasswd.addActionListener( actionListener );
		
		panpass.add(txtpasswd);
		if (yn) {
			permanentCheck = new JCheckBox();
			permanentCheck.setText("Permanent Ownership");
			permanentCheck.setSelected(false);
			panpass.add(permanentCheck);
			permanentCheck.addItemListener(new ItemListener() {
				
				// An ItemEvent fires only when the box is checked or cleared, not on rollover or
				// press. Removing the listener keeps the notice to a single showing.
				public void itemStateChanged(ItemEvent e) {
					JOptionPane.showMessageDialog(JLoginPane.this, JLoginPane.this.notice);
					permanentCheck.removeItemListener(this);  // Remove listener
				}
				
			});			// Add message dialog when clicked.
		}
		opt.setOptionType(JOptionPane.OK_CANCEL_OPTION);
		opt.setOptions(new String[] { "OK", "Cancel", "Help" });
		opt.setMessage("");
		// The message is left empty, and the credential panel is inserted directly into the option
		// pane as child index 1.
		opt.add(panpass, 1);
	}

	public String showDialog(Component parentComponent) {
		return showDialog(parentComponent, dlgtitle, uname);
	}

	public String showDialog(Component parentComponent, String dlgtitle) {
		return showDialog(parentComponent, dlgtitle, uname);
	}

	public String showDialog(Component parentComponent, String dlgtitle,
			String user) {
		this.dlgtitle = dlgtitle;
		// Clearing the value first stops a result from an earlier showing being read back. Closing
		// the window instead of pressing a button leaves the value null, which String.valueOf
		// turns into the text null.
		opt.setValue(JOptionPane.UNINITIALIZED_VALUE);
		// The dialog is built only once, so a different title passed on a later call is stored but
		// not applied to the existing window.
		if (dlg == null)
			dlg = opt.createDialog(parentComponent, this.dlgtitle);
		dlg.setResizable(false);
		dlg.toFront();
		// Blocks until the modal dialog closes, so the reads below see what the user entered.
		dlg.setVisible(true);
		uname = (String) txtusername.getSelectedItem();
		passwd = new String(txtpasswd.getPassword());
		// Without the checkbox, checkBoxValue is never assigned and stays false.
		if (permanentCheck != null)
			checkBoxValue = permanentCheck.isSelected();
		try {
			if (isClassBugs())
				System.out.println("JloginPane.showDialog -- uname == " + uname);
			if (isClassBugs())
				System.out.println("JloginPane.showDialog -- checkBoxValue == "
					+ checkBoxValue);
			retstring = String.valueOf(opt.getValue()); //$NON-NLS-1$
			if (isClassBugs()) System.out.println("return string Value == " + retstring);

		} catch (Exception excp) {
			excp.printStackTrace();

		}
		return retstring;
	}

	/**
	 * This and the other dlg delegates require showDialog to have been called first, because the
	 * dialog does not exist until then.
	 */
	public Container getContentPane() {
		return dlg.getContentPane();
	}

	public void setContentPane(Container c) {
		dlg.setContentPane(c);
	}

	public String getDialogTitle() {
		return dlgtitle;
	}

	public void setDialogTitle(String dlgtitle) {
		this.dlgtitle = dlgtitle;
	}

	public String getUserName() {
		return uname;
	}

	public boolean isChecked() {
		return checkBoxValue;
	}

	public void setUserName(String user) {
		uname = user;
	}

	public String getPassword() {
		// Compares by identity. The button options and the Enter handler both use the literal OK,
		// which is the same interned string, so either path returns the password. Cancel, Help or
		// closing the window returns an empty string.
		if (retstring == "OK")
			return passwd;
		return "";
	}

	public char getEchoChar() {
		return txtpasswd.getEchoChar();
	}

	public void setEchoChar(char c) {
		txtpasswd.setEchoChar(c);
	}

	public void dispose() {
		dlg.dispose();
	}

	protected String paramString() {
		return "User Name: " + uname; //$NON-NLS-1$
	}

	public String toString() {
		return "User Name: " + uname; //$NON-NLS-1$
	}

	public AccessibleContext getAccessibleContext() {
		return dlg.getAccessibleContext();
	}
}
