/*
 * Static Swing helpers that show modal dialogs: a table with an OK button, either bare or in a
 * scroll pane, and prompts that read a double, an integer or a length-limited string. Each call
 * blocks until the user closes the dialog.
 */
package gov.velvetro.controls.applications.PXIEScraperScan;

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
	
	
	public InputDialogUtility(){
	}

	/**
	 * The table is not in a scroll pane, so its header is added to the content pane by hand. The
	 * viewport is kept 20 pixels shorter than the dialog so the button panel fits.
	 */
	public static void createJTableDialog(Frame pframe, JTable table, String title, Dimension frameDim){
	     final JDialog dialog = new JDialog(pframe, title, true);
	     dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
	     dialog.setSize(frameDim);
	     dialog.setBackground(Color.white);
	     dialog.getContentPane().setLayout(new BorderLayout());
	     table.setPreferredScrollableViewportSize(new Dimension(dialog.getWidth(), dialog.getHeight()-20));
	     table.setBackground(Color.white);
	     dialog.getContentPane().add(table, BorderLayout.CENTER);
	     dialog.getContentPane().add(table.getTableHeader(), BorderLayout.PAGE_START);
	     JButton b = new JButton("OK");
	     b.addActionListener(new ActionListener(){
	       public void actionPerformed(ActionEvent e){
	    	 // Hiding and disposing the modal dialog ends the blocking setVisible(true) call
	    	 // below.
	    	 dialog.setVisible(false);
	         dialog.dispose();
	       }
	     });
	     JPanel p = new WhiteJPanel();
	     p.add(b);
	     dialog.getContentPane().add(p, BorderLayout.SOUTH);
	     dialog.setLocationRelativeTo(pframe);
	     dialog.setVisible(true);
	 }
	
	/**
	 * With autosize, the viewport is 10 pixels narrower and 50 shorter than the dialog, leaving
	 * room for the button panel. Without it, column auto-resize is turned off so columns keep
	 * their widths and scroll horizontally.
	 */
	public static void createJTableDialogScrollPane(Frame pframe, JTable table, String title, Dimension frameDim, boolean autosize){
	     final JDialog dialog = new JDialog(pframe, title, true);
	     dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
	     dialog.setSize(frameDim);
	     dialog.getContentPane().setLayout(new BorderLayout());   
	     // add table to scroll pane
	     JScrollPane pane = new JScrollPane(table);
	     if(autosize){
	     // size the viewport to the dialog
		     Dimension viewD = new Dimension();
		     viewD.setSize(frameDim.getWidth() - 10.0, frameDim.getHeight() - 50.0);
		     table.setPreferredScrollableViewportSize(viewD);
	     }else{
	    	 table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
	     }
	     dialog.getContentPane().add(pane, BorderLayout.CENTER);
	     JButton b = new JButton("OK");
	     b.addActionListener(new ActionListener(){
	       public void actionPerformed(ActionEvent e){
	    	 dialog.setVisible(false);
	         dialog.dispose();
	       }
	     });
	     JPanel p = new WhiteJPanel();
	     p.add(b);
	     dialog.getContentPane().add(p, BorderLayout.SOUTH);
	     dialog.setLocationRelativeTo(pframe);
	     dialog.setVisible(true);
	 }

	/**
	 * Prefills the prompt with the formatted value and asks again until the text parses or the
	 * user cancels, in which case it returns null. Each bad entry is reported to amw when one is
	 * given.
	 */
	public static Double createDoubleDialog(Component parent, String message, String title, Double value, NumberFormat format, ApplicationMessageWindow amw) {
		String v = format.format(value.doubleValue());
		double x = 0.0;
		boolean notstring = true;
		while(notstring) {
			String value_string = (String)JOptionPane.showInputDialog(parent, message, title, JOptionPane.QUESTION_MESSAGE, null, null, v);
			if(value_string == null) return null;
			try {
				x = Double.parseDouble(value_string);
				notstring = false;
			} catch(NumberFormatException em) {
				if(amw != null) amw.severe("Bad Number: " + value_string, Color.red);
			}
		}
		return(new Double(x));
	}

	/**
	 * Same loop as createDoubleDialog, but the prompt is prefilled with the Integer itself rather
	 * than formatted text.
	 */
	public static Integer createIntegerDialog(Component parent, String message, String title, Integer value, ApplicationMessageWindow amw) {
		int x = 0;
		boolean notstring = true;
		while(notstring) {
			String value_string = (String)JOptionPane.showInputDialog(parent, message, title, JOptionPane.QUESTION_MESSAGE, null, null, value);
			if(value_string == null) return null;
			try {
				x = Integer.parseInt(value_string);
				notstring = false;
			} catch(NumberFormatException em) {
				if(amw != null) amw.severe("Bad Number: " + value_string, Color.red);
			}
		}
		return(new Integer(x));
	}

	/**
	 * Cancel returns "" rather than null. Longer input is cut, so "abcdefg" with max_length 5
	 * becomes "abcde".
	 */
	public static String createStringDialog(Component parent, String message, String title, String value, int max_length) {
		String value_string = (String)JOptionPane.showInputDialog(parent, message, title, JOptionPane.QUESTION_MESSAGE, null, null, value);
		if(value_string == null) return("");
		if(value_string.length() > max_length) value_string = value_string.substring(0, max_length);
		return(value_string);
	}
}
