/*
 * Static helpers for modal Swing dialogs. Three of them show one or more JTables with an OK button
 * that hides and disposes the dialog. Three prompt through JOptionPane for a double, an integer or
 * a string. Each dialog is modal, so the calling method blocks until the user closes it, and any
 * table edits are finished when the method returns. The two numeric prompts loop until the input
 * parses or the user cancels, logging each rejected entry when a message window is given.
 */
package gov.velvetro.controls.applications.PXIEDeviceSet;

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
import java.text.ParsePosition;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.WindowConstants;

public class InputDialogUtility {
  
  
  //
  // methods add JTables to dialog box for display
  //
  
  public static void createJTableDialog(Frame owner, JTable jTable, String dialogTitle, Dimension dialogSize )
  {
	// add JTable to dialog for display  this will not have scroll bars
	  
    final JDialog dialog = new JDialog(owner,dialogTitle, true);
    // Closing from the title bar frees the dialog the same way the OK button does.
    dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
	dialog.setSize(dialogSize);
    dialog.setBackground(Color.white);
	dialog.getContentPane().setLayout(new BorderLayout());
	    	
	// add JTable to dialog
	jTable.setPreferredScrollableViewportSize(new Dimension(dialog.getWidth(), dialog.getHeight() - 20));
	jTable.setBackground(Color.white);
	dialog.getContentPane().add(jTable, BorderLayout.CENTER);
	// Without a scroll pane the header is not shown automatically, so it is added above the table
	// by hand.
	dialog.getContentPane().add(jTable.getTableHeader(), BorderLayout.PAGE_START);
 
	JButton btnOK = new JButton("OK");
	btnOK.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent arg0) {
		  dialog.setVisible(false);
		  dialog.dispose();
		}
	});
	JPanel panel = new WhiteJPanel();
	panel.add(btnOK);
	dialog.getContentPane().add(panel, BorderLayout.SOUTH);
	dialog.setLocationRelativeTo(owner);
	// Blocks here until the dialog is closed, because the dialog is modal.
	dialog.setVisible(true);
	
  }
	
  public static void createJTableDialogScrollPane(Frame owner, JTable jTable, String dialogTitle, Dimension dialogSize, boolean fixedSize)
  {
    // add JTable wrapped in a scrollpane to dialog for display
  
    final JDialog dialog = new JDialog(owner, dialogTitle, true);
    dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
	dialog.setSize(dialogSize);
	dialog.getContentPane().setLayout(new BorderLayout());
    
	// add JTable to dialog inside a scroll pane
	JScrollPane scrollPane = new JScrollPane(jTable);
	if(fixedSize)
	{
	  // keep a fixed Size
	  Dimension d = new Dimension();
	  // e.g. a 600x400 dialog gives a 590x350 viewport, leaving room for the button panel.
	  d.setSize(dialogSize.getWidth() - 10, dialogSize.getHeight() - 50);
	  jTable.setPreferredScrollableViewportSize(d);
	}
	else  {
      // With auto-resize off, columns keep their preferred widths and the scroll pane adds a
      // horizontal bar when they are wider than the dialog.
      jTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
	}
		
	dialog.getContentPane().add(scrollPane, BorderLayout.CENTER);
	
	JButton btnOK = new JButton("OK");
	btnOK.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent arg0) {
		  dialog.setVisible(false);
		  dialog.dispose();
		}
	});
	JPanel panel = new WhiteJPanel();
	panel.add(btnOK);
	dialog.getContentPane().add(panel, BorderLayout.SOUTH);
	dialog.setLocationRelativeTo(owner);
	dialog.setVisible(true);
  }
  
  /**
   * Stacks every table vertically in one dialog, each in its own scroll pane of equal height.
   */
  public static void createMultipleJTableDialogScrollPane(Frame owner, JTable[] jTable, String dialogTitle, Dimension dialogSize)
  {
	// each JTable is wrapped in a scroll pane.   This will fit all the  of the tables the dialog
    
    if(jTable.length <= 0 ) return;
    
    final JDialog dialog = new JDialog(owner, dialogTitle, true);
    dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
	dialog.setSize(dialogSize);
	dialog.getContentPane().setLayout(new BorderLayout());
    
    int numTable = jTable.length;
    
    // calculate a height for each JTable area
    int dislpayH = dialogSize.height - 50;
    // Integer division shares the space left after 50 pixels for the button; e.g. a height of 450
    // with 2 tables gives 400 / 2 = 200 each.
    int eachHeight = dislpayH / numTable;
    
    
    Box box = Box.createVerticalBox();
    JScrollPane scrollPane;
    
	// add JTables to dialog inside a scroll pane
	for(int i = 0; i < numTable; i++) 
	{
	  scrollPane = new JScrollPane(jTable[i]);
	  // keep a fixed Size
	  Dimension d = new Dimension();
	  d.setSize(dialogSize.getWidth() - 10, eachHeight);
	  jTable[i].setPreferredScrollableViewportSize(d);
	  box.add(scrollPane);
	  // Spacers go only between tables, not after the last one.
	  if(i < numTable -1) box.add(Box.createVerticalStrut(5));
	}
	dialog.getContentPane().add(box, BorderLayout.CENTER);
	
	JButton btnOK = new JButton("OK");
	btnOK.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent arg0) {
		  dialog.setVisible(false);
		  dialog.dispose();
		}
	});
	JPanel panel = new WhiteJPanel();
	panel.add(btnOK);
	dialog.getContentPane().add(panel, BorderLayout.SOUTH);
	dialog.setLocationRelativeTo(owner);
	dialog.setVisible(true);
  }
 
  
  
  //
  // create  the input  dialogs
  //
  
  
  // this dialog box only returns null if canceled
  public static Double createDoubleDialog(Component topComp, String title, String errorTitle, Double initVal, NumberFormat nf, ApplicationMessageWindow msgWin)
  {
	boolean retry = true;
	double  inVal = 0;   
	Double  returnVal;
	
    // initVal is formatted with nf, so the pre-filled text matches what parseNumber also accepts.
    String sval = nf.format(initVal.doubleValue());
    Object result;
	
	while(retry)
	{
      // The title argument is shown as the prompt message and errorTitle as the window title.
      result = JOptionPane.showInputDialog(topComp, title, errorTitle, JOptionPane.QUESTION_MESSAGE, null, null, sval);                                                             	 
      // Cancel or close yields null, the only way this method returns null.
      if(result == null)  return null;
      try {
        // A failed parse leaves retry true, so the same prompt is shown again with the original
        // text.
        double d = parseNumber((String)result, nf);
        inVal  = d;
        retry = false;     
      }
      catch(NumberFormatException ee) {
        if(msgWin != null) {
           msgWin.severe("Bad Number: " + (String)result,Color.red);
        }
      }
	}
	
	returnVal = new Double(inVal);
	return returnVal;
	
  }
 
  
  // Accepts plain numbers as before, and also text in the form produced by nf.
  private static double parseNumber(String s, NumberFormat nf)
  {
    try {
      // Plain Java number syntax is tried first, e.g. "1.5e3".
      return Double.parseDouble(s);
    }
    catch(NumberFormatException e) {
      String t = s.trim();
      ParsePosition pos = new ParsePosition(0);
      Number n = nf.parse(t, pos);
      // The whole trimmed text must be consumed: "12abc" stops at index 2 of 5 and rethrows the
      // first exception, while "1,234.5" under a comma-grouping nf parses to 1234.5.
      if(n == null || pos.getIndex() != t.length()) throw e;
      return n.doubleValue();
    }
  }

  // this dialog box only returns null if canceled
  public static Integer createIntegerDialog(Component topComp, String title, String errorTitle, Integer initVal, ApplicationMessageWindow msgWin)
  {
    boolean retry = true;
    Integer  inVal = 0;   
    Integer  returnVal;
	
    Object result;
	
    while(retry)
    {
      // initVal is passed as the initial selection, so its decimal text pre-fills the field.
      result = JOptionPane.showInputDialog(topComp, title, errorTitle, JOptionPane.QUESTION_MESSAGE, null, null, initVal);                                                             	 
      if(result == null)  return null;
      try{
        // Decimal only, with no NumberFormat fallback; e.g. "0x10" or "1,000" is rejected and
        // asked again.
        int i = Integer.parseInt((String)result);
        inVal = i;
        retry = false;     
      }
      catch(NumberFormatException ee) {
        if(msgWin != null) {
          msgWin.severe("Bad Number: " + (String)result,Color.red);
        }
      }
    }	
    returnVal = new Integer(inVal.intValue());
    return returnVal;
  }
  
  // this dialog box returns an empty string if canceled
  public static String createStringDialog(Component topComp, String title, String errorTitle, String initVal,  int maxLen)
  {
	String outVal;

	// get string from user
    Object result;    

    result = JOptionPane.showInputDialog(topComp, title, errorTitle, JOptionPane.QUESTION_MESSAGE, null, null, initVal);                                                             	 
    // Cancel returns "", which the caller cannot tell apart from an empty entry.
    if(result == null)  return "";
    else                outVal = (String)result;
	
    // Longer input is cut, not rejected; e.g. maxLen 8 turns "ABCDEFGHIJ" into "ABCDEFGH".
    if(outVal.length() > maxLen) outVal = outVal.substring(0, maxLen);
    
    return outVal;
  }

}
