package gov.velvetro.controls.applications.HINSTimerPlot;

import gov.velvetro.controls.tools.dialogs.ApplicationMessageWindow;
import gov.velvetro.controls.tools.email.MailMessage;

import java.awt.Color;

/**
 * This class provides a variety of static methods which cause textual
 * data to be displayed in a variety of ways.
 */

public class HINSTimerPlotMessage  {
	
	public static String MAILADDRESS = "operator@mail.example";
	public static String MAILSUBJECT = "HINS Timer Plot";
	

	/** Prints a message to standard output.
	 */
	public static void println(String s) {
		System.out.println(s);
	}

	/** Writes a message to the message window
	 *	and/or terminal window at the level of severity FINE
	 *
	 *	@param message - the message to display
	 */
	public static void fine(String message, Color color, boolean mailIt) {
		ApplicationMessageWindow messageWindow = ApplicationMessageWindow.getApplicationMessageWindow();
		if(messageWindow != null){
			messageWindow.fine(message,Color.red);
			println(message);
		}
		else println(message);
		if(mailIt) mailMessage(MAILADDRESS, MAILSUBJECT, message);
	}

	/** Writes a message to the message window
	 *	and/or terminal window at the level of severity FINER
	 *
	 *	@param message - the message to display
	 */
	public static void finer(String message, Color color, boolean mailIt) {
		ApplicationMessageWindow messageWindow = ApplicationMessageWindow.getApplicationMessageWindow();
		if(messageWindow != null){
			messageWindow.finer(message,Color.red);
			println(message);
		}
		else println(message);
		if(mailIt) mailMessage(MAILADDRESS, MAILSUBJECT, message);
	}

	/** Writes a message to the message window
	 *	and/or terminal window at the level of severity FINEST
	 *
	 *	@param message - the message to display
	 */
	public static void finest(String message, Color color, boolean mailIt) {
		ApplicationMessageWindow messageWindow = ApplicationMessageWindow.getApplicationMessageWindow();
		if(messageWindow != null){
			messageWindow.finest(message,Color.red);
			println(message);
		}
		else println(message);
		if(mailIt) mailMessage(MAILADDRESS, MAILSUBJECT, message);
	}

	/** Writes a message to the message window
	 *	and/or terminal window at the level of severity INFO
	 *
	 *	@param message - the message to display
	 */
	public static void info(String message, Color color, boolean mailIt) {
		ApplicationMessageWindow messageWindow = ApplicationMessageWindow.getApplicationMessageWindow();
		if(messageWindow != null){
			messageWindow.info(message,Color.red);
			println(message);
		}
		else println(message);
		if(mailIt) mailMessage(MAILADDRESS, MAILSUBJECT, message);
	}

	/** Writes a message to the message window
	 *	and/or terminal window at the level of severity WARNING
	 *
	 *	@param message - the message to display
	 */
	public static void warning(String message, Color color, boolean mailIt) {
		ApplicationMessageWindow messageWindow = ApplicationMessageWindow.getApplicationMessageWindow();
		if(messageWindow != null){
			messageWindow.warning(message,Color.red);
			println(message);
		}
		else println(message);
		if(mailIt) mailMessage(MAILADDRESS, MAILSUBJECT, message);
	}

	/** Writes a message to the message window
	 *	and/or terminal window at the level of severity SEVERE
	 *
	 *	@param message - the message to display
	 */
	public static void severe(String message, Color color, boolean mailIt) {
		ApplicationMessageWindow messageWindow = ApplicationMessageWindow.getApplicationMessageWindow();
		if(messageWindow != null){
			messageWindow.severe(message,Color.red);
			println(message);
		}
		else println(message);
		if(mailIt) mailMessage(MAILADDRESS, MAILSUBJECT, message);
	}
	
	public static void mailMessage( String to,String subject, String message){	
		try{
			MailMessage mm = new MailMessage("operator@mail.example",to, subject);
			mm.setHost("smtp.mail.example");
			mm.add(message);
			mm.send();
		}
		catch(Exception E){E.printStackTrace();
		}
	}
}
