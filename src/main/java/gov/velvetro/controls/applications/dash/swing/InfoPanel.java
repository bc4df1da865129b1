/*
 * Builds the body of a modal "Program Info" dialog: a column of centered labels above a read-only
 * text area. The layout is built once in the constructor. Each call to showInfoPanel refills the
 * text area with the start time, the last connect time and the server text, all read from the
 * FrameDispatcher given at construction.
 */
package gov.velvetro.controls.applications.dash.swing;

import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;

/**
 * This panel shows basic information about this application
 */
public class InfoPanel extends JPanel
{
	/**
	 * The pattern ends in Z, so times print with a numeric zone offset such as -0600.
	 */
	private static final DateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ssZ");
	
	/** the dispatcher that provides the status information */
	private final FrameDispatcher dis;
	
	private final JLabel title;
	private final JLabel version;
	private final JLabel about;
	private final JLabel debug;
	/** The text area with the service information */
	private final JTextArea dump;
	
	/**
	 * Keeps the dispatcher whose getters are read each time the dialog is shown.
	 */
	InfoPanel(FrameDispatcher dis)
	{
    	super(new GridBagLayout());
    	
    	this.dis = dis;
    	
    	title = new JLabel("ACNET Java Console", JLabel.CENTER);
    	version = new JLabel("Version: " + DashFrame.VERSION, JLabel.CENTER);
    	about = new JLabel(
    			"<html><center>" +
    			"<b>Author:</b> Jane Doe, jdoe@mail.example<br><br>" +
    			"\u00a9 2006 by Example Labs, LLC.<br>" +
    			"<br>For more information about this program,<br>" +
    			"go to http://docs.example/wiki/JavaConsole" +
    			"</center></html>");
    	debug = new JLabel("Service Information:", JLabel.CENTER);
    	dump = new JTextArea();

    	Font f = title.getFont();
    	// Scales the default label font by 1.8, so a 12-point font becomes 21.6 points.
    	title.setFont(f.deriveFont(f.getSize() * 1.8f));
    	
    	dump.setFont(new Font("Monospaced", Font.PLAIN, 12));
    	dump.setLineWrap(true);
    	dump.setEditable(false);
    	// Being non-opaque lets the panel background show through the text area.
    	dump.setOpaque(false);
    	// Lines wrap, so a horizontal scrollbar is never needed; the vertical one appears only
    	// when the text overflows.
    	JScrollPane js = new JScrollPane(dump, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
    	
    	add(title,   new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(6,6,6,6), 0, 0));
    	add(version, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(6,6,6,6), 0, 0));
    	add(about,   new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(6,6,6,6), 0, 0));
    	add(debug,   new GridBagConstraints(0, 3, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(9,6,3,6), 0, 0));
    	// Every row fills horizontally with weighty 0; an ipady of 75 pads the scroll pane's
    	// height so that several lines of the dump stay visible.
    	add(js,      new GridBagConstraints(0, 4, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(3,6,6,6), 0,75));
    }
	
	/**
	 * Displays this info panel in the modal window as an information dialog
	 * @param parent the parent component
	 */
	void showInfoPanel(Component parent)
	{
		// Clears the old contents first, because append alone would pile up text on every showing.
		dump.setText("");
		dump.append("Started:   ");
		dump.append(DATE_FORMAT.format(dis.getStartTime()));
		dump.append("\nConnected: ");
		Date connectTime = dis.getConnectTime();
		// getConnectTime returns null while no connection time is recorded, and that case prints
		// NOT CONNECTED.
		if (connectTime != null)
		{
			dump.append(DATE_FORMAT.format(connectTime));
		}
		else
		{
			dump.append("NOT CONNECTED");
		}
		dump.append("\nServer ID: ");
		dump.append(dis.getServerInfo());
		
    	// The panel itself is the message component, so the call blocks until the user dismisses
    	// the dialog.
    	JOptionPane.showMessageDialog(parent, this, 
    			"Program Info", JOptionPane.PLAIN_MESSAGE);
	}
}
