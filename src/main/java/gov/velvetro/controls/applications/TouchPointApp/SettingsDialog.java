/*
 * Shows a dialog with four editable numbers for one of four value sets of a TouchPointApp: a touch
 * point window and an extinction point window, each given as a min and a max. The action code
 * picks the set. The constructor loads that set from the matching getter into pointValues and
 * formats it into the fields. OK parses every field, stores the numbers in pointValues, passes
 * that array to the matching setter and disposes the dialog. A field turns from red to green once
 * its value has been stored.
 */
package gov.velvetro.controls.applications.TouchPointApp;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.DecimalFormat;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class SettingsDialog extends JDialog implements PropertyChangeListener {

	private JLabel touchLabel;

	private JLabel extinctionLabel;

	private static String tString="Touch Point Window (mm)";

	private static String eString="Extinction Point Window (mm)";
	
	private JTextField tFieldmin;
	private JTextField tFieldmax;
	private JTextField eFieldmin;
	private JTextField eFieldmax;
	

	private DecimalFormat nFormat;
	
	/**
	 * Slots 0 and 1 belong to the touch min and max fields, and slots 2 and 3 to the extinction
	 * min and max fields.
	 */
	private double[] pointValues={0.0,1.0,2.0,3.0};
	
	/**
	 * The same code picks the getter in the constructor and the setter on OK, so both switches
	 * must agree on these four values.
	 */
	private static final int ACTION_DEBH=0;
	private static final int ACTION_DEBV=1;
	private static final int ACTION_ACCH=2;
	private static final int ACTION_ACCV=3;
	
	
	private int localaction;
	
	private TouchPointApp localApp;
	
	private JButton okButton;


	
	public SettingsDialog(TouchPointApp jCF, boolean isModal,int action) {

		super(jCF, isModal);
		
		Container w = getContentPane();
		w.setLayout(new BorderLayout());
		
		

        touchLabel= new JLabel(tString);
        extinctionLabel= new JLabel(eString);
        
        
        localaction=action;

        
        localApp=jCF;
        
        // An action outside 0..3 matches no case, so the fields show the defaults and OK passes
        // them to no setter.
        switch (action) {
		
        case ACTION_DEBH:
        	pointValues=jCF.getDebHValues();
        	break;
        case ACTION_DEBV:
        	pointValues=jCF.getDebVValues();
        break;
                
        case ACTION_ACCH:
        	pointValues=jCF.getAccHValues();
        break;
            
        case ACTION_ACCV:
        	pointValues=jCF.getAccVValues();
        break;
        }

        // One decimal with optional integer digits: 12.34 shows as 12.3, -3.0 as -3.0, and 0.0 as
        // .0, which still parses back as a number.
        nFormat = new DecimalFormat("##.0;-##.0");

        String vString= nFormat.format(pointValues[0]);
        tFieldmin =new JTextField(vString, 5);
        tFieldmin.setEditable(true);
        tFieldmin.setForeground(Color.red);
        tFieldmin.addPropertyChangeListener("value", this);
        
        vString= nFormat.format(pointValues[1]);
        tFieldmax =new JTextField(vString, 5);
        tFieldmax.setEditable(true);
        tFieldmax.setForeground(Color.red);
        tFieldmax.addPropertyChangeListener("value", this);
        
        vString= nFormat.format(pointValues[2]);
        eFieldmin =new JTextField(vString, 5);
        eFieldmin.setEditable(true);
        eFieldmin.setForeground(Color.red);
        eFieldmin.addPropertyChangeListener("value", this);
        
        vString= nFormat.format(pointValues[3]);
        eFieldmax =new JTextField(vString, 5);
        eFieldmax.setEditable(true);
        eFieldmax.setForeground(Color.red);
        eFieldmax.addPropertyChangeListener("value", this);
        
 
        
// associate the labels with the text Fields
        touchLabel.setLabelFor(tFieldmin);
        extinctionLabel.setLabelFor(eFieldmin);

// put the labels before the TextFields.
        JPanel labelPane = new JPanel(new GridLayout(2, 0));
        labelPane.add(touchLabel);
        labelPane.add(extinctionLabel);
        
 // put the TextFields after the labels
        JPanel fieldPane = new JPanel(new GridLayout(2, 2));
        // GridLayout fills row by row, so the touch fields share the first row and the extinction
        // fields the second, lining up with the two label rows.
        fieldPane.add(tFieldmin);
        fieldPane.add(tFieldmax);
        fieldPane.add(eFieldmin);
        fieldPane.add(eFieldmax);
        
// create the OK button
         okButton = new JButton("OK");
        
        
        JPanel buttonPane = new JPanel(new GridLayout(0, 2));        

        buttonPane.add(okButton);

 


        getRootPane().setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
        w.add(labelPane, BorderLayout.WEST);
        w.add(fieldPane, BorderLayout.EAST);
        w.add(buttonPane,BorderLayout.SOUTH);
        
// create the Handler for the buttons
     ButtonHandler okHandler=new ButtonHandler(this);
     okButton.addActionListener(okHandler);

     setSize(400,200);
     // For a modal dialog this call blocks until the dialog is disposed, so the constructor
     // returns only after OK.
     this.setVisible(true);
	}



	/**
	 * Stores the text of whichever field fired into its pointValues slot and turns that field
	 * green; non-numeric text makes new Double throw NumberFormatException, which leaves the slot
	 * unchanged.
	 */
	public void propertyChange(PropertyChangeEvent e) {
		
		Object source = e.getSource();
		
	        if (source == tFieldmin) {
	        	String lString = tFieldmin.getText();
	        	
	        	Double lDouble = new Double(tFieldmin.getText());
	        	pointValues[0]=(double)lDouble;
	        	tFieldmin.setText(lString);
	        	tFieldmin.setForeground(Color.green);
	        }
	        
	        if (source == tFieldmax) {
	        	String lString = tFieldmax.getText();
	        	
	        	Double lDouble = new Double(tFieldmax.getText());
	        	pointValues[1]=(double)lDouble;
	        	tFieldmax.setText(lString);
	        	tFieldmax.setForeground(Color.green);
	        }
	        
	        if (source == eFieldmin) {
	        	String lString = eFieldmin.getText();
	        	
	        	Double lDouble = new Double(eFieldmin.getText());
	        	pointValues[2]=(double)lDouble;
	        	eFieldmin.setText(lString);
	        	eFieldmin.setForeground(Color.green);
	        }
	        
	        if (source == eFieldmax) {
	        	String lString = eFieldmax.getText();
	        	
	        	Double lDouble = new Double(eFieldmax.getText());
	        	pointValues[3]=(double)lDouble;
	        	eFieldmax.setText(lString);
	        	eFieldmax.setForeground(Color.green);
	        }
		
		
	}

	
// Define private classes
	
	private class ButtonHandler implements ActionListener {
		
		/**
		 * The outer dialog, used as the parent of the error message and disposed on success.
		 */
		private SettingsDialog thisDialog;
		
		public ButtonHandler(SettingsDialog dialog1) {
		thisDialog=dialog1;	
		}

		
		public void actionPerformed(ActionEvent event) {
			// If any field fails to parse, a message is shown and the method returns with the
			// dialog still open; parseDouble trims surrounding whitespace and also accepts forms
			// such as 1e3, NaN or Infinity.
			try {
				Double.parseDouble(tFieldmin.getText());
				Double.parseDouble(tFieldmax.getText());
				Double.parseDouble(eFieldmin.getText());
				Double.parseDouble(eFieldmax.getText());
			} catch (NumberFormatException nfe) {
				JOptionPane.showMessageDialog(thisDialog, "Please enter a number in every field.");
				return;
			}
			// Each field's text is read, stored and written back unchanged, so only its colour
			// changes.
			String lString = tFieldmin.getText();
        	
        	// Every field was checked as a number above, so none of the parses below throws and
        	// pointValues is only written once all four values are valid.
        	Double lDouble = new Double(tFieldmin.getText());
        	pointValues[0]=(double)lDouble;
        	tFieldmin.setText(lString);
        	tFieldmin.setForeground(Color.green);
        	
        	 lString = tFieldmax.getText();
	        	
	        lDouble = new Double(tFieldmax.getText());
	        pointValues[1]=(double)lDouble;
	        tFieldmax.setText(lString);
	        tFieldmax.setForeground(Color.green);
	        
	         lString = eFieldmin.getText();
	        	
	        lDouble = new Double(eFieldmin.getText());
	        pointValues[2]=(double)lDouble;
	        eFieldmin.setText(lString);
	        eFieldmin.setForeground(Color.green);
	        
	         lString = eFieldmax.getText();
	        	
	        lDouble = new Double(eFieldmax.getText());
	        pointValues[3]=(double)lDouble;
	        eFieldmax.setText(lString);
	        eFieldmax.setForeground(Color.green);
	        
	        // Hands the whole four-slot array to the setter for this dialog's value set.
	        switch(localaction){
	        case ACTION_DEBH:
	        	localApp.setDebHValues(pointValues);
	        	break;
	        case ACTION_DEBV:
	        	localApp.setDebVValues(pointValues);
	        	break;
	        	
	        case ACTION_ACCH:
	        	localApp.setAccHValues(pointValues);
	        	break;
	            
	        case ACTION_ACCV:
	        	localApp.setAccVValues(pointValues);
	        	break;
	        }
			
			// Dispose closes the dialog and, when it is modal, lets the constructor's setVisible
			// call return.
			thisDialog.dispose();
			
		}

		
	}
}
