/*
 * Builds modal Swing dialogs: two show a JTable with an OK button that disposes the dialog, and
 * three prompt for a single typed value through JOptionPane. Because every dialog is modal, each
 * method blocks its caller until the user closes it, so any result is ready on return. The number
 * prompts keep asking until the text parses, reporting each bad entry to the optional message
 * window, and return null on cancel.
 */
package gov.velvetro.controls.applications.PXIESlitScanner;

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

	
	/**
	 * Places the table straight in the content pane with no scroll pane, so rows beyond the dialog
	 * height cannot be reached.
	 */
	public static void createJTableDialog( Frame parent, 
			JTable jt, String title, Dimension cfSize) {
		
		final JDialog createDlg = new JDialog(parent,title, true);
		
		createDlg.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		
		createDlg.setSize(cfSize);
		
		createDlg.setBackground(Color.white);
		
      createDlg.getContentPane().setLayout(new BorderLayout());
		
      // The viewport is 20 pixels shorter than the dialog, e.g. a 400x300 size gives a 400x280
      // viewport.
      jt.setPreferredScrollableViewportSize(new Dimension(createDlg.getWidth(), createDlg.getHeight()-20));
      jt.setBackground(Color.white);
		
		createDlg.getContentPane().add(jt,BorderLayout.CENTER);
      // Outside a scroll pane a JTable does not show its own header, so it is added at the top by
      // hand.
      createDlg.getContentPane().add(jt.getTableHeader(),BorderLayout.PAGE_START);
      
	        
		
		JButton cancelButton = null;
    	cancelButton = new JButton("OK");
    	
    	cancelButton.addActionListener( new ActionListener() {
    		public void actionPerformed(ActionEvent e) {

    			createDlg.setVisible(false);
    			createDlg.dispose();
    			
    		}
    	});
		
		
		JPanel buttonPanel = new WhiteJPanel();
		buttonPanel.add(cancelButton);
		
      createDlg.getContentPane().add(buttonPanel,BorderLayout.SOUTH);
		
      createDlg.setLocationRelativeTo(parent);
      // Blocks here until OK or the window close disposes the dialog.
      createDlg.setVisible(true);
		
	}
	
public static void createJTableDialogScrollPane( Frame parent, 
		JTable jt,  String title, Dimension cfSize, boolean autoResize) {
	
	final JDialog createDlg = new JDialog(parent,title, true);
	
	createDlg.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
	
	createDlg.setSize(cfSize);
	      	createDlg.getContentPane().setLayout(new BorderLayout());
      	
      	JScrollPane scrollPane = new JScrollPane( jt );
	// With autoResize the viewport is shrunk to leave room for the button row, e.g. 600x400 gives
	// 590x350; without it, columns keep their widths and the scroll pane scrolls sideways.
	if(autoResize) {	
	    	Dimension preferredSize = new Dimension();
	    	preferredSize.setSize(cfSize.getWidth()-10, cfSize.getHeight()-50);
		jt.setPreferredScrollableViewportSize(preferredSize);
	}
	else
		jt.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
	
	createDlg.getContentPane().add(scrollPane,BorderLayout.CENTER);
	      

	JButton cancelButton = null;
	cancelButton = new JButton("OK");

	cancelButton.addActionListener( new ActionListener() {
		public void actionPerformed(ActionEvent e) {

			createDlg.setVisible(false);
			createDlg.dispose();

		}
	});


	JPanel buttonPanel = new WhiteJPanel();
	buttonPanel.add(cancelButton);
	
     createDlg.getContentPane().add(buttonPanel,BorderLayout.SOUTH);
	
     createDlg.setLocationRelativeTo(parent);
     createDlg.setVisible(true);
	
}
	
	
	/**
	 * value must be non-null because it is formatted into the default text.
	 */
	public static Double createDoubleDialog(Component c,  String label, String title, Double value, 
			NumberFormat dnf, ApplicationMessageWindow am) {
		
		
		// keep trying while a bad number is returned
		boolean getNum = true;
		String s = null;
		double retval = 0;
		String defVal = dnf.format(value.doubleValue());
		
		while(getNum) {
		
			// Pressing OK on an empty field returns an empty string, which fails parsing and asks
			// again.
			s = (String)JOptionPane.showInputDialog(c,label,
					title,JOptionPane.QUESTION_MESSAGE, null,null, defVal);
	
			if(s == null)
				return null;
			else {
				try{
					retval = Double.parseDouble(s);
					getNum = false;
				}
				catch (NumberFormatException d) {
					if(am != null)
						am.severe("Bad Number: "+s, Color.red);
				}
			}
		}
		
		return new Double(retval); 
		
	}
	
	
	
	public static Integer createIntegerDialog(Component c,  String label, String title, 
			Integer defval, ApplicationMessageWindow am) {
		
		
		// keep trying while a bad number is returned
		boolean getNum = true;
		String s = null;
		int retval = 0;
		
		while(getNum) {
		
			// The default Integer is shown through its string form as the starting text.
			s = (String)JOptionPane.showInputDialog(c,label,
					title,JOptionPane.QUESTION_MESSAGE, null, null, defval);
	
			if(s == null)
				return null;
			else {
				try{
					retval = Integer.parseInt(s);
					getNum = false;
				}
				catch (NumberFormatException d) {
					if(am != null)
						am.severe("Bad Number: "+s, Color.red);
				}
			}
		}
		
		return new Integer(retval); 
		
	}
	
	
	/**
	 * Cancel returns an empty string rather than null, so callers cannot tell it from an empty
	 * entry.
	 */
	public static String createStringDialog(Component c,  String label, String title, String defval, int maxlen) {
		
		String s = (String)JOptionPane.showInputDialog(c,label,
				title,JOptionPane.QUESTION_MESSAGE, null,null,defval);

		if(s == null)
			return "";
		
		// Longer input is cut to maxlen characters, e.g. maxlen 5 turns abcdefg into abcde.
		if(s.length() > maxlen)
			s = s.substring(0,maxlen);

		
		return s;
	}
	
}
