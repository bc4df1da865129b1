/*
 * A modal dialog for editing the owner's acquisition parameters. It copies two device names, start
 * event, start delay, sample count, box size and time interval from the owner into its own public
 * fields and shows them as labelled text fields. Accept parses the texts back into those fields
 * and the owner, while Cancel changes nothing. The constructor builds, packs and shows the dialog
 * itself, so acceptOK can be read as soon as construction returns. Nreads is copied in but has no
 * text field and is never written back.
 */
package gov.velvetro.controls.applications.pbarDebIbeamPlot;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class ConfigDialog extends JDialog {

    private static final long serialVersionUID = 1L;
    private DecimalFormat decForm3 = new DecimalFormat("#.###");

    private JPanel cPanel;
    public String[] names;
    public int startEvent;
    public int Nreads;
    public int Nruns;
    public int boxSize;
    public double timeInterval;
    public double startDelay;

    /**
     * Starts false and is set true only by a complete Accept; Cancel sets it false and closing the
     * window leaves it unchanged.
     */
    public boolean acceptOK = false;
    pbarDebIbeamPlot owner;

    public ConfigDialog(pbarDebIbeamPlot owner) {
    	// The true flag makes the dialog modal, so the setVisible(true) at the end of this
    	// constructor blocks until Accept or Cancel hides the dialog.
    	super(owner,"Parameter setup",true);

    	this.owner=owner;
    	// A separate two-element array, so edits do not reach owner.devNames until Accept copies
    	// them over.
    	names = new String[2];
    	names[0] = owner.devNames[0];
    	names[1] = owner.devNames[1];
    	startEvent = owner.startEvent;
    	startDelay = owner.startDelay;
    	Nreads = owner.Nreads;
    	Nruns = owner.Nruns;
    	boxSize = owner.boxSize;
    	timeInterval = owner.timeInterval;

    	getContentPane().setLayout(new BorderLayout());

    	cPanel = new JPanel();
    	GridBagLayout gridbag = new GridBagLayout();
    	cPanel.setLayout(gridbag);
    	cPanel.setMinimumSize(new Dimension(300,150));
    	cPanel.setPreferredSize(new Dimension(300,150));

    	JLabel nameLabel1 = new JLabel("Device1 Name"); 
    	JTextField devNameField1 = new JTextField(names[0]);

    	JLabel nameLabel2 = new JLabel("Device2 Name"); 
    	JTextField devNameField2 = new JTextField(names[1]);

    	JLabel eventLabel = new JLabel("Start event"); 
    	// The event is shown as hex with no prefix (26 shows as "1a") and Accept parses it with
    	// radix 16, so typed text must also have no "0x" prefix.
    	JTextField eventField = new JTextField(Integer.toHexString(startEvent)); 

    	JLabel delayLabel = new JLabel("Start delay"); 
    	JTextField delayField = new JTextField(Double.toString(startDelay));

    	JLabel nRunsLabel = new JLabel("Number of samples"); 
    	JTextField nRunsField = new JTextField(Integer.toString(Nruns)); 

    	JLabel boxSizeLabel = new JLabel("Box size"); 
    	JTextField boxSizeField = new JTextField(Integer.toString(boxSize)); 

    	JLabel timeIntervalLabel = new JLabel("Time interval"); 
    	JTextField timeIntervalField = new JTextField(Double.toString(timeInterval));

    	JButton acceptButton = new JButton("Accept");
    	JButton cancelButton = new JButton("Cancel");

    	ActionListener acceptButtonListener = new ActionListener() {
    		public void actionPerformed(ActionEvent e) {
    			// Each parse can throw NumberFormatException, which ends the listener early.
    			// Fields parsed before the failing one are already updated here, but the owner is
    			// not and the dialog stays open. For example, a bad time interval leaves the new
    			// Nruns in this dialog but not in the owner.
    			Nruns = Integer.parseInt(nRunsField.getText());
    			startEvent = Integer.parseInt(eventField.getText(),16);
    			startDelay = Double.parseDouble(delayField.getText());
    			boxSize = Integer.parseInt(boxSizeField.getText());
                names[0] = devNameField1.getText();
                names[1] = devNameField2.getText();
                timeInterval = Double.parseDouble(timeIntervalField.getText());
    			System.out.println("Config: "+names[0]+" "+names[1]+" "+Nruns+" "+
    					Integer.toHexString(startEvent)+" "+boxSize);
                // Reached only after every text has parsed, so the owner gets either all the new
                // values or none of them.
                owner.startDelay=startDelay;
                owner.Nruns = Nruns;
                owner.startEvent = startEvent;
                owner.boxSize = boxSize;
    			owner.devNames[0]=names[0];
    			owner.devNames[1]=names[1];
                owner.timeInterval = timeInterval;
    			// Set before hiding, because hiding is what lets the blocked constructor return
    			// and the caller then reads this flag.
    			acceptOK = true;
    			setVisible(false);
    		}
        };
        acceptButton.addActionListener(acceptButtonListener);
    	ActionListener cancelButtonListener = new ActionListener() {
    		public void actionPerformed(ActionEvent e) {
    			acceptOK = false;
    			setVisible(false);
    		}
        };
        cancelButton.addActionListener(cancelButtonListener);


        // Labels go in column 0 and their fields in column 1, one pair per row from 0 to 6. All
        // cells have weight 1.0, so extra space is shared evenly.
        cPanel.add(nameLabel1,      new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, 
									GridBagConstraints.CENTER, GridBagConstraints.CENTER, 
									new Insets(0,5,0,5), 0, 0));
        cPanel.add(devNameField1,   new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0, 
									GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, 
									new Insets(0,5,0,5), 0, 0));

        cPanel.add(nameLabel2,      new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, 
									GridBagConstraints.CENTER, GridBagConstraints.CENTER, 
									new Insets(0,5,0,5), 0, 0));
        cPanel.add(devNameField2,   new GridBagConstraints(1, 1, 1, 1, 1.0, 1.0, 
									GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, 
									new Insets(0,5,0,5), 0, 0));

        cPanel.add(eventLabel,      new GridBagConstraints(0, 2, 1, 1, 1.0, 1.0, 
									GridBagConstraints.CENTER, GridBagConstraints.CENTER, 
									new Insets(0,5,0,5), 0, 0));
        cPanel.add(eventField,      new GridBagConstraints(1, 2, 1, 1, 1.0, 1.0, 
									GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, 
									new Insets(0,5,0,5), 0, 0));

        cPanel.add(delayLabel,      new GridBagConstraints(0, 3, 1, 1, 1.0, 1.0, 
									GridBagConstraints.CENTER, GridBagConstraints.CENTER, 
									new Insets(0,5,0,5), 0, 0));
        cPanel.add(delayField,      new GridBagConstraints(1, 3, 1, 1, 1.0, 1.0, 
									GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, 
									new Insets(0,5,0,5), 0, 0));

        cPanel.add(nRunsLabel,      new GridBagConstraints(0, 4, 1, 1, 1.0, 1.0, 
									GridBagConstraints.CENTER, GridBagConstraints.CENTER, 
                                    new Insets(0,5,0,5), 0, 0));
        cPanel.add(nRunsField,      new GridBagConstraints(1, 4, 1, 1, 1.0, 1.0, 
									GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, 
									new Insets(0,5,0,5), 0, 0));

        cPanel.add(boxSizeLabel,    new GridBagConstraints(0, 5, 1, 1, 1.0, 1.0, 
									GridBagConstraints.CENTER, GridBagConstraints.CENTER, 
                                    new Insets(0,5,0,5), 0, 0));
        cPanel.add(boxSizeField,      new GridBagConstraints(1, 5, 1, 1, 1.0, 1.0, 
									GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, 
                                    new Insets(0,5,0,5), 0, 0));

        cPanel.add(timeIntervalLabel, new GridBagConstraints(0, 6, 1, 1, 1.0, 1.0, 
									GridBagConstraints.CENTER, GridBagConstraints.CENTER, 
                                    new Insets(0,5,0,5), 0, 0));
        cPanel.add(timeIntervalField, new GridBagConstraints(1, 6, 1, 1, 1.0, 1.0, 
									GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, 
                                    new Insets(0,5,0,5), 0, 0));
        // The buttons share row 7 and use wider side insets (25) than the field rows (5), so they
        // sit narrower than the text fields.
        cPanel.add(acceptButton,    new GridBagConstraints(0, 7, 1, 1, 1.0, 1.0, 
									GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, 
                                    new Insets(0,25,0,25), 0, 0));

		cPanel.add(cancelButton,    new GridBagConstraints(1, 7, 1, 1, 1.0, 1.0,
									GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
		                            new Insets(0, 25, 0, 25), 0, 0));

        getContentPane().add(cPanel);
        // Sizes the dialog around the panel's 300 by 150 preferred size.
        pack();
        // Because the dialog is modal, this call does not return until a button hides it.
        setVisible(true);
    }
}
