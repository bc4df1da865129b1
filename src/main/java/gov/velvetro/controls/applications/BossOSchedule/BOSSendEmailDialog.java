/*
 * A non-modal Swing dialog for composing and sending one email through a JavaMail SMTP session.
 * Each constructor resolves addresses from the schedule database reached through
 * BossOSchedule.main.getDBAccess(): the From address of the logged-in user, and optionally a
 * prefilled To list. The To list is either a recipient group picked by an int constant or one
 * operator picked by name. setupDialog then builds the form and shows it. The Send button runs
 * validateEmail and then sendEmail, which builds a MimeMessage, sends it, writes one log row per
 * To address and closes the dialog on success.
 */
package gov.velvetro.controls.applications.BossOSchedule;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.ResultSet;
import java.util.Calendar;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;
import javax.swing.text.BadLocationException;

public class BOSSendEmailDialog extends JDialog implements ActionListener{
	//members
	//dialog fields
		private String toEmailAddresses = "";
		/**
		 * From address shown in the dialog and put on the message; it is null when the current
		 * user's row or matching operator row is missing, and sendEmail refuses to send in that
		 * case.
		 */
		private String userEmailAddress;
	//components
		private JEditorPane textEditorPane, toEditorPane, ccEditorPane,
		                    subjectEditorPane;
		private JTextField subjectTextField;
		private JPopupMenu popup;
	//constants
	public static final int CREW_CHIEFS = 0;
	public static final int CREW_A = 1;
	public static final int CREW_B = 2;
	public static final int CREW_C = 3;
	public static final int CREW_D = 4;
	public static final int CREW_E = 5;
	public static final int USERS = 6;
	public static final int ALL = 7;
	public static final int SPECIALISTS = 8;
	public static final int BOSSES = 9;
	
	/**
	 * Opens the dialog with an empty To field for free-form mail.
	 */
	public BOSSendEmailDialog(){
		super();
		
		userEmailAddress = getUserEmailAddress();
		
		setupDialog();
	}

	/**
	 * sendType is one of the constants above; any other value falls to default and leaves the To
	 * field empty.
	 */
	public BOSSendEmailDialog(int sendType){
		super();
		
		userEmailAddress = getUserEmailAddress();
		
		switch(sendType){
			case CREW_CHIEFS:
				toEmailAddresses = getCrewChiefEmailAddresses();
				break;
			case CREW_A:
				toEmailAddresses = getCrewEmailAddresses("A");
				break;
			case CREW_B:
				toEmailAddresses = getCrewEmailAddresses("B");
				break;
			case CREW_C:
				toEmailAddresses = getCrewEmailAddresses("C");
				break;
			case CREW_D:
				toEmailAddresses = getCrewEmailAddresses("D");
				break;
			case CREW_E:
				toEmailAddresses = getCrewEmailAddresses("E");
				break;
			case USERS:
				toEmailAddresses = getUserEmailAddresses();
				break;
			case ALL:
				toEmailAddresses = getAllEmailAddresses();
				break;
			case SPECIALISTS:
				toEmailAddresses = getSpecialistEmailAddresses();
				break;
			case BOSSES:
				toEmailAddresses = getBossesEmailAddresses();
				break;
			default:
				break;

		}
		
		setupDialog();
	}
	
	/**
	 * Prefills To with the address of the operator matched by last and first name.
	 */
	public BOSSendEmailDialog(String operatorLastName, String operatorFirstName){
		super();
		
		toEmailAddresses = getOperatorEmailAddress(operatorLastName, operatorFirstName);
		userEmailAddress = getUserEmailAddress();
		
		setupDialog();	
	}
	
	/**
	 * Builds the form top to bottom (From, To, CC, Subject, then the body in CENTER) from fields
	 * the constructor must already have filled, because their values are copied into the
	 * components here.
	 */
	private void setupDialog(){
		setIconImage(new ImageIcon(getClass().getResource("Graphics/FermiIcon.gif")).getImage());
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		setSize(650, 500);
		setResizable(true);
		setTitle("Boss-O-Schedule:  Send Email");
		setLocationRelativeTo(BossOSchedule.main);
		setLayout(new BorderLayout(5,5));
		setModal(false);
		
		JToolBar tb = new JToolBar();
		// The new toolbar's height is taken from the first component of the main window's
		// "ToolBar" widget, so both toolbars match; the main window must already be laid out for
		// that height to be nonzero.
		tb.setPreferredSize(new Dimension(50, ((JToolBar)BossOSchedule.main.getWidget("ToolBar").getComponents()[0]).getHeight()));
		tb.setFloatable(false);
		add(tb, BorderLayout.NORTH);
		
		JButton sendButton = new JButton();
		sendButton.setIcon(new ImageIcon(getClass().getResource("Graphics/SendMail24.gif")));
		sendButton.setToolTipText("Send Email");
		sendButton.setActionCommand("SEND");
		sendButton.setSize(24, 24);
		sendButton.setMargin(new Insets(0,0,0,0));
		sendButton.setFocusable(false);
		sendButton.addActionListener(this);
		tb.add(sendButton);
		
		JPanel centerPanel = new JPanel();
		centerPanel.setLayout(new BorderLayout(5,5));
		add(centerPanel, BorderLayout.CENTER);
		
		Box topBox = Box.createVerticalBox();
		centerPanel.add(topBox, BorderLayout.NORTH);
		
		JPanel fromPanel = new JPanel();
		fromPanel.setLayout(new BorderLayout(0,0));
		fromPanel.setBorder(new TitledBorder(new LineBorder(null, 0), "From"));
		
		JTextField fromTextField = new JTextField(userEmailAddress);
		fromTextField.setEditable(false);
		// getWidth() returns 650 here because setSize ran first, so the single-line fields ask for
		// the full dialog width and a height of 25.
		fromTextField.setPreferredSize(new Dimension(getWidth(), 25));
		fromPanel.add(fromTextField, BorderLayout.CENTER);
		topBox.add(fromPanel);
		
		JPanel toPanel = new JPanel();
		toPanel.setLayout(new BorderLayout(5,0));
		toPanel.setBorder(new TitledBorder(new LineBorder(null, 0), "To"));
		
		toEditorPane = new JEditorPane();
		toEditorPane.setText(toEmailAddresses);
		// Puts the caret at the start so the beginning of a long prefilled list is in view.
		toEditorPane.setCaretPosition(0);
		JScrollPane scrollPane = new JScrollPane(toEditorPane);
		scrollPane.setPreferredSize(new Dimension(getWidth(), 25));
		scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		toPanel.add(scrollPane,BorderLayout.CENTER);
		
		JButton toButton = new JButton(new ImageIcon(getClass().getResource("Graphics/Plus24.png")));
		toButton.setSize(20, 20);
		toButton.setBackground(new Color(238, 238, 238));
		toButton.setMargin(new Insets(0,0,0,0));
		toButton.setFocusable(false);
		toButton.addActionListener(this);
		toButton.setActionCommand("ADD_TO");
		toPanel.add(toButton, BorderLayout.EAST);
		topBox.add(toPanel);
		
		JPanel ccPanel = new JPanel();
		ccPanel.setLayout(new BorderLayout(5,0));
		ccPanel.setBorder(new TitledBorder(new LineBorder(null, 0), "CC"));
		
		ccEditorPane = new JEditorPane();
		scrollPane = new JScrollPane(ccEditorPane);
		scrollPane.setPreferredSize(new Dimension(getWidth(), 25));
		scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		ccPanel.add(scrollPane, BorderLayout.CENTER);
		
		JButton ccButton = new JButton(new ImageIcon(getClass().getResource("Graphics/Plus24.png")));
		ccButton.setSize(20, 20);
		ccButton.setBackground(new Color(238, 238, 238));
		ccButton.setMargin(new Insets(0,0,0,0));
		ccButton.setFocusable(false);
		ccButton.addActionListener(this);
		ccButton.setActionCommand("ADD_CC");
		ccPanel.add(ccButton, BorderLayout.EAST);
		
		topBox.add(ccPanel);
		
		JPanel subjectPanel = new JPanel();
		subjectPanel.setBorder(new TitledBorder(new LineBorder(null, 0), "Subject"));
		subjectPanel.setLayout(new BorderLayout(0,0));
		
		subjectTextField = new JTextField();
		subjectTextField.setPreferredSize(new Dimension(getWidth(), 25));
		subjectPanel.add(subjectTextField, BorderLayout.CENTER);
		topBox.add(subjectPanel);
		
		JPanel text = new JPanel();
		text.setBorder(new TitledBorder(new LineBorder(null, 0), "Text"));
		text.setLayout(new BorderLayout(0,0));
		
		textEditorPane = new JEditorPane();
		JScrollPane textScrollPane = new JScrollPane(textEditorPane);
		textScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		text.add(textScrollPane, BorderLayout.CENTER);
		
		centerPanel.add(text, BorderLayout.CENTER);
		
		// Showing the dialog is the last step, so the constructor returns a visible window with
		// all its components in place.
		setVisible(true);		
	}
	
	/**
	 * Dispatches on the action command set on each button: SEND runs validation and sending, and
	 * the two plus buttons pass the matching editor pane and this dialog to
	 * BOSAddEmailAddressDialog.
	 */
	public void actionPerformed(ActionEvent e){
		if(e.getActionCommand() == "SEND"){
			sendEmail();
		}
		else if(e.getActionCommand() == "ADD_TO"){
			new BOSAddEmailAddressDialog(toEditorPane, this);
		}
		else if(e.getActionCommand() == "ADD_CC"){
			new BOSAddEmailAddressDialog(ccEditorPane, this);
		}
	}
	
	/**
	 * Looks up each operator's address with a separate query by idNumber and joins them with ", ".
	 * For example, rows giving a and b build "a, b, ", and the trailing two characters are then
	 * cut to give "a, b".
	 */
	private String getAllEmailAddresses(){
		ResultSet allOperators = BossOSchedule.main.getDBAccess().getOperatorEntries();
		StringBuffer allOperatorsEmailAdresses = new StringBuffer();
		
		try{
			while(allOperators.next()){
				allOperatorsEmailAdresses.append(getOperatorEmailAddress(allOperators.getString("idNumber")));	
				allOperatorsEmailAdresses.append(", ");
			}
			allOperatorsEmailAdresses.delete(allOperatorsEmailAdresses.length()-2, allOperatorsEmailAdresses.length());
		}catch(Exception e){
			e.printStackTrace();
			BossOSchedule.reportError(e, "Failed to retrieve all email addresses.", this, true, true);
		}
		
		return allOperatorsEmailAdresses.toString();
	}
	
	/**
	 * User rows carry names only, so each user's address is resolved through the operator table by
	 * last and first name.
	 */
	private String getUserEmailAddresses(){
		ResultSet allUsers = BossOSchedule.main.getDBAccess().getUserEntries();
		StringBuffer allUserEmailAdresses = new StringBuffer();
		
		try{
			while(allUsers.next()){
				allUserEmailAdresses.append(getOperatorEmailAddress(allUsers.getString("lastName")
						, allUsers.getString("firstName")));	
				allUserEmailAdresses.append(", ");
			}
			allUserEmailAdresses.delete(allUserEmailAdresses.length()-2, allUserEmailAdresses.length());
		}catch(Exception e){
			e.printStackTrace();
			BossOSchedule.reportError(e, "Failed to retrieve user email address.", this, true, true);
		}
		
		return allUserEmailAdresses.toString();
	}
	
	/**
	 * Crew chief rows already hold an emailAddress column, so no second lookup is needed; the list
	 * is joined the same ", " way.
	 */
	private String getCrewChiefEmailAddresses(){
		ResultSet allOpRows = BossOSchedule.main.getDBAccess().getAllOperatorChiefEntries();
		StringBuffer allCrewChiefEmailAddresses = new StringBuffer();
		try{
			while(allOpRows.next()){
				allCrewChiefEmailAddresses.append(allOpRows.getString("emailAddress"));
				allCrewChiefEmailAddresses.append(", ");
			}
			allCrewChiefEmailAddresses.delete(allCrewChiefEmailAddresses.length()-2, allCrewChiefEmailAddresses.length());
		}catch(Exception e){
			e.printStackTrace();
			BossOSchedule.reportError(e, "Failed to retrieve crew chief email address.", this, true, true);
		}
		return allCrewChiefEmailAddresses.toString();
	}
	
	/**
	 * The boss list is built the same way as the crew chief list, from the boss entries.
	 */
	private String getBossesEmailAddresses(){
		ResultSet allOpRows = BossOSchedule.main.getDBAccess().getAllOperatorBossEntries();
		StringBuffer allBossEmailAddresses = new StringBuffer();
		try{
			while(allOpRows.next()){
				allBossEmailAddresses.append(allOpRows.getString("emailAddress"));
				allBossEmailAddresses.append(", ");
			}
			allBossEmailAddresses.delete(allBossEmailAddresses.length()-2, allBossEmailAddresses.length());
		}catch(Exception e){
			e.printStackTrace();
			BossOSchedule.reportError(e, "Failed to retrieve boss email address.", this, true, true);
		}
		return allBossEmailAddresses.toString();	
	}
	
	/**
	 * The specialist list is built the same way, from the specialist entries.
	 */
	private String getSpecialistEmailAddresses(){
		ResultSet allOpRows = BossOSchedule.main.getDBAccess().getAllOperatorSpecialistEntries();
		StringBuffer allSpecialistEmailAddresses = new StringBuffer();
		try{
			while(allOpRows.next()){
				allSpecialistEmailAddresses.append(allOpRows.getString("emailAddress"));
				allSpecialistEmailAddresses.append(", ");
			}
			allSpecialistEmailAddresses.delete(allSpecialistEmailAddresses.length()-2, allSpecialistEmailAddresses.length());
		}catch(Exception e){
			e.printStackTrace();
			BossOSchedule.reportError(e, "Failed to retrieve specialist email address.", this, true, true);
		}
		return allSpecialistEmailAddresses.toString();		
	}
	
	/**
	 * crewName is the single crew letter passed by the constructor ("A" through "E") and is handed
	 * straight to the crew query.
	 */
	private String getCrewEmailAddresses(String crewName){
		ResultSet opRows = BossOSchedule.main.getDBAccess().getOperatorCrewEntry(crewName);
		StringBuffer crewEmailAddresses = new StringBuffer();
		try{
			while(opRows.next()){
				crewEmailAddresses.append(opRows.getString("emailAddress"));
				crewEmailAddresses.append(", ");
			}
			crewEmailAddresses.delete(crewEmailAddresses.length()-2, crewEmailAddresses.length());
		}catch(Exception e){
			e.printStackTrace();
			BossOSchedule.reportError(e, "Failed to retrieve operator email address.", this, true, true);
		}
		return crewEmailAddresses.toString();
	}
	
	/**
	 * If several rows match the name, each pass overwrites emailAddress, so the last row wins; it
	 * stays null when none match.
	 */
	public String getOperatorEmailAddress(String operatorLName, String operatorFName){
		ResultSet opRows = BossOSchedule.main.getDBAccess().getOperatorEntry(operatorLName, operatorFName);
		String emailAddress = null;
		try{
			while(opRows.next()){
				emailAddress = opRows.getString("emailAddress");
			}
		}catch(Exception e){
			e.printStackTrace();
			BossOSchedule.reportError(e, "Failed to retrieve operator email address.", this, true, true);
		}
		return emailAddress;
	}
	
	/**
	 * Same last-row-wins lookup as the name version, keyed by operator id.
	 */
	public String getOperatorEmailAddress(String operatorId){
		ResultSet opRows = BossOSchedule.main.getDBAccess().getOperatorEntry(operatorId);
		String emailAddress = null;
		try{
			while(opRows.next()){
				emailAddress = opRows.getString("emailAddress");
			}
		}catch(Exception e){
			e.printStackTrace();
			BossOSchedule.reportError(e, "Failed to retrieve operator email address.", this, true, true);
		}
		return emailAddress;
	}
	
	/**
	 * Finds the logged-in user's row by user name, then resolves the address through the operator
	 * table by that user's last and first name.
	 */
	private String getUserEmailAddress(){
		ResultSet userRows = BossOSchedule.main.getDBAccess().getUserEntry(BossOSchedule.main.getUserName());
		String userEmailAdress = null;
		try{
			while(userRows.next()){
				userEmailAdress  = getOperatorEmailAddress(userRows.getString("lastName")
						, userRows.getString("firstName"));	
			}
		}catch(Exception e){
			e.printStackTrace();
			BossOSchedule.reportError(e, "Failed to retrieve user email address. Unable to send email.", this, true, true);
			// On a lookup failure the error is reported and the dialog is disposed, because mail
			// cannot be sent without a From address.
			dispose();
		}
		return userEmailAdress;
	}
	
	/**
	 * Shows an error box for the first problem found and returns false at once, so only one
	 * message appears per Send click.
	 */
	private Boolean validateEmail(){
	
		//validate to and cc
		if(toEditorPane.getText().length() == 0){
			//to
			JOptionPane.showMessageDialog(this, "Please enter a recipient email address.", "Boss-O-Schedule:  Error", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		
		if(toEditorPane.getText().length() > 0){
			String[] toEmails = toEditorPane.getText().split(",");
			for(int i=0;i<toEmails.length;i++){
				if(!toEmails[i].trim().contains("@") || !toEmails[i].trim().contains(".")){
					//to email address is invalid
					JOptionPane.showMessageDialog(this, toEmails[i] + " is not a valid email address." , "Boss-O-Schedule:  Error", JOptionPane.ERROR_MESSAGE);
					return false;
				}
			}
		}
		// CC is optional and is checked only when it has text, using the same two-character test
		// as To.
		if(ccEditorPane.getText().length() > 0){
			String[] ccEmails = ccEditorPane.getText().split(",");
			for(int i=0;i<ccEmails.length;i++){
				if(!ccEmails[i].trim().contains("@") || !ccEmails[i].trim().contains(".")){
					//cc email address is invalid
					JOptionPane.showMessageDialog(this, ccEmails[i] + " is not a valid email address." , "Boss-O-Schedule:  Error", JOptionPane.ERROR_MESSAGE);
					return false;
				}
			}
		}

		// The subject must contain something other than whitespace.
		if(subjectTextField.getText().trim().length() == 0){
			JOptionPane.showMessageDialog(this, "Please enter a subject.", "Boss-O-Schedule:  Error", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		// The body check uses the raw document length, so a body of only spaces or newlines
		// passes.
		if(textEditorPane.getDocument().getLength() == 0){
			JOptionPane.showMessageDialog(this, "Please enter a message.", "Boss-O-Schedule:  Error", JOptionPane.ERROR_MESSAGE);
			return false;
		}

		return true;
	}
	
	/**
	 * Runs only when validation passes. Every failure is reported through
	 * BossOSchedule.reportError and leaves the dialog open, so the user can correct the form and
	 * press Send again.
	 */
	private void sendEmail(){
		if(validateEmail()){
		
			try{
				//set up properties
				Properties props = System.getProperties();
				// System.getProperties() returns the JVM-wide properties object, so this put sets
				// the SMTP host for the whole process, not just this message.
				props.put("mail.smtp.host","smtp.lab.example");
				// getDefaultInstance creates the shared default session on its first call and
				// returns that same session afterward, so later changes to the properties do not
				// reach it.
				Session session = Session.getDefaultInstance(props, null);
				MimeMessage messageObject =  new MimeMessage(session);
				// Throwing AddressException here sends a missing From address to the same handler
				// as a malformed one.
				if(userEmailAddress == null){
					throw new AddressException("No email address found for the current user.");
				}
				messageObject.setFrom(new InternetAddress(userEmailAddress));
					
				//set cc email addresses
				if(ccEditorPane.getText().length() > 0){	
					String[] ccEmails = ccEditorPane.getText().split(",");
					for(int i=0;i<ccEmails.length;i++){
						// CC recipients are added from the same comma split used in validation,
						// with each piece trimmed.
						messageObject.addRecipient(Message.RecipientType.CC, new InternetAddress(ccEmails[i].trim()));
					}
				}
						
				//set to email addresses
				String[] toEmails = toEditorPane.getText().split(",");
				// To was already checked to be non-empty, so it is split without a length guard.
				for(int i=0;i<toEmails.length;i++){
					messageObject.addRecipient(Message.RecipientType.TO, new InternetAddress(toEmails[i].trim()));
				}
				//set subject and message text
				messageObject.setSubject(subjectTextField.getText());
				// The body is read as plain text from the document, and a fixed footer naming the
				// program is appended after a blank line.
				messageObject.setText(textEditorPane.getDocument().getText(0, textEditorPane.getDocument().getLength()) + "\n\nSent via the Boss-O-Schedule program.");
			
				//send email
				Transport.send(messageObject);
						
				//update log
				String time = Constants.SQL_DATE_FORMAT_FINE.format(Calendar.getInstance().getTime());
				// Logging happens only after Transport.send succeeds. It writes one row per To
				// address, all with the same timestamp; CC recipients are not logged.
				for(int i=0;i<toEmails.length;i++){
					BossOSchedule.main.getDBAccess().addLogEntry(time, BossOSchedule.main.getUserName()
							, BossOSchedule.main.getUserMachineName()
							, "Email", "Sent " + toEmails[i].trim() + " an email");
				}
						
				JOptionPane.showMessageDialog(this, "Email Sent", "Boss-O-Schedule:  Prompt", JOptionPane.INFORMATION_MESSAGE);
				// Closes the dialog only after a successful send and the confirmation box.
				dispose();
			}catch(AddressException ae){
				ae.printStackTrace();
				BossOSchedule.reportError(ae, "Email delivery failed, address exception.", this, true, true);
			}catch(MessagingException me){
				me.printStackTrace();
				BossOSchedule.reportError(me, "Email delivery failed, messaging exception.", this, true, true);
			}catch(BadLocationException ble){
				ble.printStackTrace();
				BossOSchedule.reportError(ble, "Email delivery failed, server exception.", this, true, true);
			}
		}
	}
	
}
