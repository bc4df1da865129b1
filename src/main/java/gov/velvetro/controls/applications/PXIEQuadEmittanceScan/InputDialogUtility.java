/*
 * Static Swing helpers for modal dialogs. Two of them show a JTable with an OK button, one laid
 * out directly and one inside a scroll pane. The others prompt for a double, an integer or a
 * string. Because each dialog is modal, the caller's thread blocks until the user closes it. The
 * number prompts keep asking until the text parses or the user cancels.
 */
package gov.velvetro.controls.applications.PXIEQuadEmittanceScan;

import gov.velvetro.controls.tools.dialogs.ApplicationMessageWindow;
import gov.velvetro.controls.tools.dialogs.WhiteJPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.NumberFormat;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

public class InputDialogUtility {
	public static void createJTableDialog( Frame parent, JTable theTable, String title, Dimension size) {
		// The true flag makes the dialog modal, so setVisible(true) at the end blocks until OK or
		// the window closes.
		final JDialog dialog = new JDialog(parent, title, true);
		dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		dialog.setSize(size);
		dialog.setBackground(Color.white);	
		dialog.getContentPane().setLayout(new BorderLayout());
		// Leaves 20 pixels of the dialog height for the header row and button panel.
		theTable.setPreferredScrollableViewportSize(new Dimension(dialog.getWidth(), dialog.getHeight()-20));
		theTable.setBackground(Color.white);
		dialog.getContentPane().add(theTable, BorderLayout.CENTER);
		// Without a scroll pane the table does not show its own header, so the header is added at
		// the top by hand.
		dialog.getContentPane().add(theTable.getTableHeader(), BorderLayout.PAGE_START);
		
		// "OK" button at bottom of panel
		JButton buttonOK = new JButton("OK");
		// OK both hides and disposes the dialog, which ends the blocking setVisible call in the
		// caller.
		buttonOK.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dialog.setVisible(false);
				dialog.dispose();
			}			
		});
		JPanel bPanel = new WhiteJPanel();
		bPanel.add(buttonOK);
		dialog.getContentPane().add(bPanel, BorderLayout.SOUTH);
		
		dialog.setLocationRelativeTo(parent);
		dialog.setVisible(true);

	}
	
	public static void createJTableDialogScrollPane( Frame parent, JTable theTable, String title, Dimension size, boolean usePreferredSize) {
		final JDialog dialog = new JDialog(parent, title, true);
		dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		dialog.setSize(size);
		dialog.getContentPane().setLayout(new BorderLayout());
		JScrollPane scrollPane = new JScrollPane(theTable);
		// With usePreferredSize the viewport shrinks by 10 px in width and 50 px in height for the
		// borders and button. Otherwise auto-resize is turned off, so columns keep their widths
		// and scroll sideways.
		if( usePreferredSize) {
			Dimension viewsize = new Dimension();
			viewsize.setSize(size.getWidth()-10.0,size.getHeight()-50.0);
			theTable.setPreferredScrollableViewportSize(viewsize);
	  	} else {
	    	theTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
	   	}
		dialog.getContentPane().add(scrollPane, BorderLayout.CENTER);
		
		// "OK" button at bottom of panel
		JButton buttonOK = new JButton("OK");
		buttonOK.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dialog.setVisible(false);
				dialog.dispose();
			}			
		});
		JPanel bPanel = new WhiteJPanel();
		bPanel.add(buttonOK);
		dialog.getContentPane().add(bPanel, BorderLayout.SOUTH);
		
		dialog.setLocationRelativeTo(parent);
		dialog.setVisible(true);

	}
	
	/**
	 * Returns null on cancel, or a Double once the text parses; initvalue and format must be
	 * non-null because they are used before the prompt.
	 */
	public static Double createDoubleDialog(Component parent, String message, String name, Double initvalue,
			                                NumberFormat format, ApplicationMessageWindow statusMessages ) {
		boolean keepTrying = true;
		double parsedValue = 0.0;
		String reString = format.format(initvalue.doubleValue());
		while(keepTrying) {
			// Each retry shows the original formatted value again, not the rejected text.
			String resultString = (String) JOptionPane.showInputDialog(parent, 
			          message, 
			          name, 
			          JOptionPane.QUESTION_MESSAGE,
			          null, null, reString);
		// cancel actions
			if( resultString == null ) {
				return null;
			}
		// parse the string to a number and return the number as a Double object
			try {
				 parsedValue = Double.parseDouble(resultString);
				 keepTrying = false;
			 } catch( NumberFormatException nfe ) {
				 // Bad input is reported only when a message window is supplied; either way the
				 // loop asks again.
				 if( statusMessages != null) {
				     statusMessages.severe("Bad Number: "+resultString, Color.red);
				 }
			 }
		}
		return new Double(parsedValue);
	}
	
	/**
	 * Same retry loop as createDoubleDialog, but the initial value is passed as an object and
	 * shown through its text form.
	 */
	public static Integer createIntegerDialog(Component parent, String message, String name, Integer initvalue,
			                                 ApplicationMessageWindow statusMessages ) {
		boolean keepTrying = true;
		Integer parsedValue = 0;
		while(keepTrying) {
			String resultString = (String) JOptionPane.showInputDialog(parent, 
			          message, 
			          name, 
			          JOptionPane.QUESTION_MESSAGE,
			          null, null, initvalue);
		// cancel actions
			if( resultString == null ) {
				return null;
			}
		// parse the string to a number and return the number as a Integer object
			try {
				 parsedValue = Integer.parseInt(resultString);
				 keepTrying = false;
			 } catch( NumberFormatException nfe ) {
				 if( statusMessages != null) {
				     statusMessages.severe("Bad Number: "+resultString, Color.red);
				 }
			 }
		}
		return new Integer(parsedValue.intValue());
	}
	
	/**
	 * Cancel returns an empty string, not null, so callers see cancelling the same as clearing the
	 * field. Longer input is cut to its first maxLength characters.
	 */
	public static String createStringDialog(Component parent, String message, String name, String reString,
			                                int maxLength) {
		String resultString = (String) JOptionPane.showInputDialog(parent, 
		          message, 
		          name, 
		          JOptionPane.QUESTION_MESSAGE,
		          null, null, reString);
		if( resultString == null ) {
			return "";
		}
		if( resultString.length() > maxLength) {
			resultString = resultString.substring(0,maxLength);
		}
		return resultString;
	}

}
