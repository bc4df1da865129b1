/*
 * Static helpers for modal Swing dialogs: two show a JTable with an OK button that hides and
 * disposes the dialog, and three prompt for a double, an integer or a string through JOptionPane.
 * Because every dialog is modal, each method returns only after the user closes it. The number
 * prompts repeat until the text parses, logging each bad entry when a log is given, and return
 * null on cancel.
 */
package gov.velvetro.controls.applications.PXIERFQMEBTBeamEnergy;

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
     * Sizes the table's viewport to the dialog size less 20 pixels in height, e.g. 400x300 gives
     * 400x280, leaving room for the header and button row.
     */
    public static void createJTableDialog(Frame frame, JTable jtable, String title, Dimension dimensions) {
        final JDialog dialog = new JDialog(frame, title, true);
        dialog.setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        dialog.setSize(dimensions);
        dialog.setBackground(java.awt.Color.white);
        dialog.getContentPane().setLayout(new BorderLayout());
        jtable.setPreferredScrollableViewportSize(new Dimension(dialog.getWidth(), dialog.getHeight()-20));
        jtable.setBackground(java.awt.Color.white);
        dialog.getContentPane().add(jtable, BorderLayout.CENTER);
        // The table is not in a scroll pane, so its header would not appear unless added
        // separately like this.
        dialog.getContentPane().add(jtable.getTableHeader(), BorderLayout.PAGE_START);
        JButton updateButton = new JButton("OK");
        
        updateButton.addActionListener( new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                dialog.setVisible(false);
                dialog.dispose();
            }
        } );
        
        JPanel buttonPanel = new WhiteJPanel();
        buttonPanel.add(updateButton);
        dialog.getContentPane().add(buttonPanel, BorderLayout.SOUTH);
        dialog.setLocationRelativeTo(frame);
        // Blocks here until OK or the window close disposes the modal dialog.
        dialog.setVisible(true);    
    }
    
    /**
     * With varyColumns the viewport is the dialog size less 10 wide and 50 high, e.g. 600x400
     * gives 590x350; without it auto-resize is off, so columns keep their widths and the scroll
     * pane scrolls sideways.
     */
    public static void createJTableDialogScrollPane(Frame frame, JTable jtable, String title, Dimension dimensions, boolean varyColumns) {
        final JDialog dialog = new JDialog(frame, title, true);
        dialog.setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        dialog.setSize(dimensions);
        dialog.getContentPane().setLayout(new BorderLayout());
        JScrollPane scrollPane = new JScrollPane(jtable);
        if (varyColumns) {
            Dimension d = new Dimension();
            d.setSize(dimensions.getWidth()-10.0, dimensions.getHeight()-50.0);
            jtable.setPreferredScrollableViewportSize(d);
        } else {
            jtable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        }
        dialog.getContentPane().add(scrollPane, BorderLayout.CENTER);
        JButton updateButton = new JButton("OK");
        
        updateButton.addActionListener( new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                dialog.setVisible(false);
                dialog.dispose();
            }
        } );
        
        JPanel buttonPanel = new WhiteJPanel();
        buttonPanel.add(updateButton);
        dialog.getContentPane().add(buttonPanel, BorderLayout.SOUTH);
        dialog.setLocationRelativeTo(frame);
        dialog.setVisible(true);    
    }

    /**
     * currentDouble must be non-null, since it is unboxed for the suggestion. Input such as "abc"
     * is logged and the prompt reappears with the same suggestion; cancel returns null.
     */
    public static Double createDoubleDialog(Component parentComponent, String message, String title, Double currentDouble, NumberFormat nf, ApplicationMessageWindow log) {
        boolean retry = true;
        double d = 0.0;
        final String suggestion = nf.format(currentDouble.doubleValue());
        while (retry) {
            String s = (String) JOptionPane.showInputDialog(parentComponent, message, title, JOptionPane.QUESTION_MESSAGE, null, null, suggestion);
            if (s == null) {
                return null;
            }                    
            try {
                d = Double.parseDouble(s);
                retry = false;
            } catch (NumberFormatException e) {
                if (log != null) log.severe("Bad Number: "+s, Color.red);           
            }
        }
        return new Double(d);
    }

    /**
     * Same retry loop as createDoubleDialog, but Integer.parseInt rejects decimals, so "3.0" is
     * logged and re-prompted.
     */
    public static Integer createIntegerDialog(Component parentComponent, String message, String title, Integer currentInteger, ApplicationMessageWindow log) {
        boolean retry = true;
        Integer in = 0;
        while (retry) {
            String s = (String) JOptionPane.showInputDialog(parentComponent, message, title, JOptionPane.QUESTION_MESSAGE, null, null, currentInteger);
            if (s == null) {
                return null;
            }                    
            try {
                in = Integer.parseInt(s);
                retry = false;
            } catch (NumberFormatException e) {
                if (log != null) log.severe("Bad Number: "+s, Color.red);            
            }
        }
        return new Integer(in.intValue());  
    }

    /**
     * Cancel returns an empty string rather than null, so callers cannot tell it from an empty
     * entry. Longer input is cut, e.g. "abcdef" with maxLength 4 gives "abcd".
     */
    public static String createStringDialog(Component parentComponent, String message, String title, String currentString, int maxLength) {
        String s = (String) JOptionPane.showInputDialog(parentComponent, message, title, JOptionPane.QUESTION_MESSAGE, null, null, currentString);
        if (s == null) {
            return "";
        }
        if (s.length() > maxLength) {
            s = s.substring(0, maxLength);
        }
        return s;  
    }
}
