/*
 * Static helpers that build modal Swing dialogs. Two show a JTable with an OK button, and three
 * prompt through JOptionPane for a double, an integer or a string. Because every dialog is modal,
 * each method returns only after the user dismisses it. The number prompts repeat until the text
 * parses or the user cancels, reporting bad text to an optional message window.
 */
package gov.velvetro.controls.applications.PXIEWireScan;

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
	
    // Create dialog for a JTable.        
    public static void createJTableDialog( Frame parent, JTable jTable, String title, Dimension size ) {
        
        // Modal, so setVisible(true) at the end blocks the caller until the dialog closes.
        final JDialog dialog = new JDialog( parent, title, true );
        dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        dialog.setSize( size );
        dialog.setBackground( Color.white );
        dialog.getContentPane().setLayout( new BorderLayout() );
        
        // The viewport is 20 pixels shorter than the dialog. For example, a 400x300 dialog gives
        // 400x280.
        jTable.setPreferredScrollableViewportSize( new Dimension( dialog.getWidth() , dialog.getHeight() - 20 ) ); 
        jTable.setBackground( Color.white );
        
        dialog.getContentPane().add( jTable, BorderLayout.CENTER );
        // Without a scroll pane, JTable does not place its header itself, so the header is added
        // at the top by hand.
        dialog.getContentPane().add( jTable.getTableHeader(), BorderLayout.PAGE_START );
        
        JButton ok = new JButton( "OK" );
        // OK and the window close button both dispose the dialog, which releases the blocked
        // setVisible call.
        ok.addActionListener( new ActionListener() {
                public void actionPerformed( ActionEvent e ) {
                    dialog.setVisible( false );
                    dialog.dispose();
                }
            } );
        
        JPanel jp = new WhiteJPanel();
        jp.add( ok );
        dialog.getContentPane().add( jp, BorderLayout.SOUTH );
        dialog.setLocationRelativeTo( parent );        
        dialog.setVisible( true );
    }
    
    // Create dialog for a JTable that uses a JScrollPane.        
    public static void createJTableDialogScrollPane( Frame parent, JTable jTable, String title, 
    		Dimension size, boolean fitWindow  ) {
        
        final JDialog dialog = new JDialog( parent, title, true );
        dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        dialog.setSize( size );
        dialog.getContentPane().setLayout( new BorderLayout() );
        
        // The scroll pane supplies the column header automatically.
        JScrollPane scrollPane = new JScrollPane(jTable);        
        if ( fitWindow ) {
	        Dimension sizeView = new Dimension();
	        // Leaves room for borders and the OK panel. For example, 600x400 becomes a 590x350
	        // view.
	        sizeView.setSize( size.getWidth()-10., size.getHeight()-50. );
	        jTable.setPreferredScrollableViewportSize( sizeView );
        }
        else {
        	// With auto-resize off, columns keep their own widths and the scroll pane shows a
        	// horizontal bar when they overflow.
        	jTable.setAutoResizeMode( JTable.AUTO_RESIZE_OFF);
        }
        dialog.getContentPane().add( scrollPane, BorderLayout.CENTER );
        
        JButton ok = new JButton( "OK" );
        ok.addActionListener( new ActionListener() {
                public void actionPerformed( ActionEvent e ) {
                    dialog.setVisible( false );
                    dialog.dispose();
                }
            } );
        
        JPanel jp = new WhiteJPanel();
        jp.add( ok );
        dialog.getContentPane().add( jp, BorderLayout.SOUTH );
        dialog.setLocationRelativeTo( parent );        
        dialog.setVisible( true );
    }
    
    // Create dialog for Double entry. Note: applicationMessageWindow can be null.
    public static Double createDoubleDialog(Component parent, String msg, String title, 
            Double value, NumberFormat format, ApplicationMessageWindow applicationMessageWindow ) {
        
        // The flag means not yet parsed; the loop repeats until a parse succeeds.
        boolean isNAN = true;
        double myDouble = 0;
        
        // A null value or format throws here before any dialog appears.
        String defl = format.format( value.doubleValue() );
        
        do {
            String stringValue = 
                    (String)JOptionPane.showInputDialog(parent, msg, title, JOptionPane.QUESTION_MESSAGE, 
                    		                               null, null, defl );
            // Pressed CANCEL return null.
            if ( stringValue == null )
                return null;
                        
            try { 
                // Double.valueOf ignores surrounding whitespace and accepts text such as "NaN" or
                // "Infinity", which also ends the loop.
                myDouble = (Double.valueOf(stringValue)).doubleValue();
                isNAN = false;
            }
            catch ( NumberFormatException nfe ) {  
                if ( applicationMessageWindow != null ) {
                    applicationMessageWindow.severe( "Bad Number: " + stringValue, Color.red );
                }
            }
        } while ( isNAN );
        // Returns the parsed number; null is returned only for cancel.
        return (new Double( myDouble ) );
    }
    
    // Create dialog for Integer entry. Note: applicationMessageWindow can be null.
    public static Integer createIntegerDialog(Component parent, String msg, String title, Integer value,
    		ApplicationMessageWindow applicationMessageWindow) {
        
        boolean isNAN = true;
        Integer myInteger = 0;
        
        do {
            String stringValue = 
                    (String)JOptionPane.showInputDialog(parent, msg, title, JOptionPane.QUESTION_MESSAGE, 
                    		                                       null, null, value );    
            // Pressed CANCEL return null.
            if ( stringValue == null )
                return null;
                        
            try { 
                // Integer.valueOf rejects decimals and surrounding spaces. For example, "3.5"
                // reports an error and prompts again.
                myInteger = (Integer.valueOf(stringValue)).intValue();
                isNAN = false;
            }
            catch ( NumberFormatException nfe ) {  
                if ( applicationMessageWindow != null ) {
                    applicationMessageWindow.severe( "Bad Number: " + stringValue, Color.red );
                }
            }
        } while ( isNAN );
        return (new Integer( myInteger ) );
    }
    
    /**
     * Create String value via Dialog.
     * @param parent Parent window to display dialog.
     * @param msg Dialog message prompt.
     * @param title Dialog title.
     * @param defl String default value;
     * @param maxStrLength String may not be longer than this maximum length.
     * @return String value or empty string for CANCEL.
     */
    public static String createStringDialog( Component parent, String msg, 
                                               String title, String defl, int maxStrLength  ) { 
        // Cancel and an empty entry both come back as "", so callers cannot tell them apart.
        String stringValue = 
            (String)JOptionPane.showInputDialog(parent, msg, title, JOptionPane.QUESTION_MESSAGE, null, null, defl );
        
        // Pressed CANCEL return empty string.
        if ( stringValue == null )
            return "";
              
        // Truncate to the maximum length.
        if ( stringValue.length() > maxStrLength )
           stringValue = stringValue.substring(0, maxStrLength);
       
        // Truncation keeps the leading characters. For example, "abcdefg" with maxStrLength 5
        // returns "abcde".
        return stringValue;
    } 
    

}
