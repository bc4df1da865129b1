/*
 * Asks the user for an analysis threshold through one shared modal dialog holding a spinner.
 * initialize must run before showDialog, since it builds the single instance that showDialog
 * reuses, so the spinner keeps the last value chosen between calls. The Select and Cancel buttons
 * set the static selectFlag and hide the dialog, which ends the blocking setVisible call in
 * showDialog; showDialog then returns the chosen value or null.
 */
package gov.velvetro.controls.applications.boosterMonitor;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

public class ThreshSpinDialog extends JDialog{
	private static final long serialVersionUID = 1L;
	/**
	 * Static state shared by the buttons and showDialog: the single dialog, the last value read
	 * from the spinner, and whether Select closed it.
	 */
	private static ThreshSpinDialog aDialog;
    private static Double aValue=new Double(1.0);
    SpinnerNumberModel model;
    JSpinner spinner;
    private static boolean selectFlag;
    
    /**
     * Replaces any earlier dialog; ival must lie between 0.1 and 50 or the spinner model
     * constructor throws IllegalArgumentException.
     */
    public static void initialize(double ival)
    	{
    		aDialog = new ThreshSpinDialog(null, ival);
    	}

    public static Double showDialog() {
        if (aDialog!=null) {

            aDialog.setValue();
            // Cleared before showing so that Cancel or closing the window leaves it false and
            // yields null.
            selectFlag = false;
            aDialog.setLocationRelativeTo(null);        
            // The dialog is modal, so this call blocks until a button or the window close hides
            // it.
            aDialog.setVisible(true);
        }
        else {
        	System.err.println("Dialog requires you to call initialize before calling showDialog.");
        }
        

        if (selectFlag) return aValue;
        else return null;
    }

    private void setValue() {
    	// Copies the spinner's current number into the shared value through its string form.
    	aValue = new Double(spinner.getValue().toString());
    }

    private ThreshSpinDialog(Frame frame, double ival) {
        super(frame, "Threshold Selection", true);
        
        
        //Create and initialize the buttons.
        final JButton cancelButton = new JButton("Cancel");
        final JButton setButton = new JButton("Select");
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                aDialog.setVisible(false);
                selectFlag=false;
            }
        });

        setButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                aValue = new Double(spinner.getValue().toString());
                aDialog.setVisible(false);
                selectFlag=true;
            }
        });

        // The spinner is bounded to 0.1 through 50, and each arrow click moves the value by 0.1.
        double min = 0.1;
        double max = 50;
        double step = 0.1;
        
        
        model = new SpinnerNumberModel(ival, min, max, step);
        spinner = new JSpinner(model);
        
        // Runs only after the spinner exists, since setValue reads it.
        setValue();

        JPanel sPane = new JPanel(new BorderLayout());
        JLabel label = new JLabel("Analysis Threshold");
        sPane.add(label, BorderLayout.NORTH);
        sPane.add(spinner, BorderLayout.CENTER);
        
        JPanel buttonPane = new JPanel(new GridLayout(1, 2));
        buttonPane.add(cancelButton);
        buttonPane.add(setButton);
        
        //Lay out everything.

        Container contentPane = getContentPane();
        
        contentPane.add(sPane, BorderLayout.CENTER);
        contentPane.add(buttonPane, BorderLayout.SOUTH);
        
        pack();
    }

    
    
    
    /**
     * Test harness: a frame with one button that opens the dialog, starting from 3.0, and prints
     * the selected threshold.
     */
    public static void main(String[] args) {
        //Create the parent frame
        JFrame f = new JFrame("Test Threshold Selection");
        f.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                System.exit(0);
            }
        });

        //Set up the content pane.
        
        JButton loadButton = new JButton("New Threshold");
        
        initialize (3.0);
        
        loadButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                //Show the dialog.
                Double uname = ThreshSpinDialog.showDialog();
                if (uname != null) {
                    System.out.println("call method here with (" + uname + ")");
                }
            } 
        });

        JPanel contentPane = new JPanel(new GridLayout(1,2));
        f.setContentPane(contentPane);
        contentPane.add(loadButton);

        //Display the window.
        f.pack();
        f.setVisible(true);
    }
}
