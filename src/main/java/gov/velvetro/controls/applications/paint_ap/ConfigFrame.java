/*
 * Edits the setup for a two-actuator scan: the actuator table, run and plot parameters, and a list
 * of responder devices, with the public fields as the model. fillParams copies the fields into the
 * widgets and readFields copies the widget text back, so the two agree only right after one of
 * them runs. Config files use one fixed keyword-per-line layout, which saveFile writes and
 * ReadConfigFile parses in the same order. Accept runs acceptAndRecalc, which reads both actuators
 * through one-shot DaqJob reads, derives kicks and available deltas, and saves the result to
 * savefile.
 */
package gov.velvetro.controls.applications.paint_ap;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.callback.ReadingCallback;
import gov.velvetro.controls.daq.callback.SettingCallback;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.DelegatingCallbackDisposition;
import gov.velvetro.controls.daq.events.OnceImmediateEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.framework.JControlsMessageBox;
import gov.velvetro.controls.framework.helpers.AbstractDaeSupport;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.Reader;
import java.io.StreamTokenizer;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableModel;

 /**
  * Index 0 of every public actuator array belongs to the sine row (widgets ending in 1) and index
  * 1 to the cosine row (widgets ending in 2); keep that pairing when adding a column.
  */
 public class ConfigFrame extends JPanel {
	private static final long serialVersionUID = 1L;
	/**
	 * A new writer is opened by each saveFile call and closed at its end, so no writer stays open
	 * between saves.
	 */
	private FileWriter fWrite; // file writer
	/**
	 * Replaced on every readDevice call; only the most recent one-shot read job is referenced.
	 */
	private DaqJob readJob; 
	/**
	 * Owning frame: it parents the modal responder dialog, supplies tunes and machine to
	 * acceptAndRecalc, receives maxAperture, and owns the Run widget that Accept enables.
	 */
	private PaintAp _mainFrame;
	
// actuator status
    public boolean active =true;
	/**
	 * Of each row's widgets, curSet, avDelta and acKick are outputs that acceptAndRecalc fills;
	 * readFields never reads them back, so typing into them has no effect on the model.
	 */
	private JTextField acName1 = new JTextField();
	private JTextField beta1 = new JTextField();
	private JTextField curSet1 = new JTextField();
	private JTextField iniSet1 = new JTextField();
	private JTextField finSet1 = new JTextField();
	private JTextField maxSet1 = new JTextField();
	private JTextField DeltaI1 = new JTextField();
	private JTextField avDelta1 = new JTextField();
	private JTextField acKick1 = new JTextField();
	private JTextField acName2 = new JTextField();
	private JTextField beta2 = new JTextField();
	private JTextField curSet2 = new JTextField();
	private JTextField iniSet2 = new JTextField();
	private JTextField finSet2 = new JTextField();
	private JTextField maxSet2 = new JTextField();
	private JTextField DeltaI2 = new JTextField();
	private JTextField avDelta2 = new JTextField();
	private JTextField acKick2 = new JTextField();

// main params
    private JTextField eventText = new JTextField();
	private JTextField delayText = new JTextField();
	private JTextField pointsText = new JTextField();
	private JTextField maxApertureText = new JTextField();
	private JTextField periodsText = new JTextField();
	private JTextField displayPeriodsText = new JTextField();
	private JTextField displayIbeamText = new JTextField();
	/**
	 * Only fillDefaults changes the selection; readFields does not read it.
	 */
	private final JComboBox comboLMscale = new JComboBox(new Object[]{"Fixed", "Variable"});
    /**
     * readFields sets modeIntegrate to true exactly when the selected text equals "Integrate".
     */
    private final JComboBox comboLMmode = new JComboBox(new Object[] {"Count", "Integrate"});
    /**
     * Copied into modifyTimers by readFields.
     */
    private JCheckBox timersCheck= new JCheckBox();
	/**
	 * Its model is rebuilt from responders by updateTable, so rows and vector entries share
	 * indices; cell edits made in the table are not copied back into responders.
	 */
	private JTable respTable;
	/**
	 * Shared with DevReader: readDevice clears it before each job and the callback sets it when
	 * the matching device answers; readDevice polls it to end its wait.
	 */
	private boolean readDone =false;

    /**
     * Last value delivered by a DevReader callback; readDevice returns it, including after a
     * timeout, when it still holds the previous value.
     */
    private double valueRead=0;
    /**
     * Formats with at most three decimals and no trailing zeros, e.g. 2.2806 shows as "2.281" and
     * 10.0 as "10".
     */
    private DecimalFormat decForm3 =new DecimalFormat("#.###");  

    // parameters related to actuators
    public String actuatorName[] = new String[2];
    public int actuatorIndex[] = new int[2];
    public double actuatorBeta[] = new double[2];
    public double actuatorInit[] = new double[2];
    public double actuatorFinal[] = new double[2];
    public double actuatorMax[] = new double[2];
    /**
     * Set only by acceptAndRecalc from live device reads and compared by consistent.
     */
    public double actuatorCurr[] = new double[2];
    /**
     * Per-actuator Delta column value; acceptAndRecalc squares it into the kick estimate.
     */
    public double Delta[] = new double[2];

    // other parameters
    public int Npoints =151;
    public int Jpoints =0;
    public int Nperiods =3;
    public long settingDelay =1000;
    /**
     * 0xFFF (4095) is above 0xFF, so getEventString shows it as "None"; readEventString falls back
     * to this value on unparsable text.
     */
    public int eventNum=0xFFF;
    /**
     * Null until fillDefaults, a successful config load, or the first responder added through the
     * dialog; updateTable and saveFile dereference it.
     */
    public Vector<Responder> responders;
    /**
     * Set true when Accept succeeds and cleared by either load button, so a loaded configuration
     * must be accepted again.
     */
    public boolean ready =false;  // start is initialized
    public boolean modeIntegrate =true;
    public boolean modifyTimers =true;
    /**
     * Taken from the "Ibeam scale" field by readFields; fillDefaults sets it to 5.
     */
    public double IbeamScale;
    /**
     * Copied to the main frame's maxAperture at the end of acceptAndRecalc.
     */
    public double maxAperture =49.;
    /**
     * Overwritten from the main frame's tunes on every Accept before the kick calculation uses it.
     */
    private double tune =0.75;
	/**
	 * Replaced by the path chosen with "Load New Config" before it is read.
	 */
	private String confile ="C:\\PaintAperture\\Configuration.txt";
	/**
	 * Written by every acceptAndRecalc and read back by "Load Last Config", so that button
	 * restores the last accepted setup.
	 */
	private String savefile ="C:\\PaintAperture\\SaveConfig.data";
	/**
	 * Starting folder for the file chooser; getFileName replaces it with the path of the file last
	 * picked.
	 */
	private String currentDirectory = "C:\\PaintAperture";
	
	/**
	 * Modal dialog that creates a responder when given null or edits the given one in place;
	 * changes reach the responder only when OK passes validateFields.
	 */
	private class ResponderDialog extends JDialog {
		private static final long serialVersionUID = 1L;
		protected Responder resp;
		private JLabel nameLabel;
		private JLabel indexLabel;
		private JTextField nameField;
		private JTextField indexField;
		private boolean newResponder;
		private JButton okButton;
		private JButton cancelButton;
		private int index;

		/**
		 * Modal because of the true flag, so the callers' setVisible(true) blocks until the dialog
		 * hides, and their updateTable then sees the change.
		 */
		public ResponderDialog(Responder _r) {
			super(_mainFrame, true);
			if (_r == null) {
				resp = new Responder();
				newResponder = true;
			} else {
				resp = _r;
				newResponder = false;
			}
			jbInit();
		}

	    /**
	     * Uses absolute positioning (null layout), so bounds and the dialog size are set by hand
	     * from the content pane insets.
	     */
	    private void jbInit() {
	    	if (newResponder)
	    		setTitle("New Responder");
	    	else
	    		setTitle(resp.sname);
		    JPanel contentPane = (JPanel)this.getContentPane();
		    contentPane.setLayout(null);
			nameLabel = new JLabel("Name:");
			indexLabel = new JLabel("Index:");
			nameField = new JTextField();
			indexField = new JTextField();
			// A new responder starts with empty fields; an edited one shows its current name and
			// index.
			if (!newResponder) {
				nameField.setText(resp.sname);
				indexField.setText(resp.sindex);
			}
		    okButton = new JButton("OK");
		    cancelButton = new JButton("Cancel");
            contentPane.add(nameLabel);
            contentPane.add(indexLabel);
            contentPane.add(nameField);
            contentPane.add(indexField);
            contentPane.add(okButton);
            contentPane.add(cancelButton);
            Insets insets = contentPane.getInsets();
            nameLabel.setBounds(25 + insets.left, 25 + insets.top, 60, 30);
            nameField.setBounds(75 + insets.left, 30 + insets.top, 100, 20);
            indexLabel.setBounds(200 + insets.left, 25 + insets.top, 60, 30);
            indexField.setBounds(250 + insets.left, 30 + insets.top, 100, 20);
            okButton.setBounds(25 + insets.left, 80 + insets.top, 150, 25);
            cancelButton.setBounds(205 + insets.left, 80 + insets.top, 150, 25);
            setSize(395 + insets.left + insets.right, 150 + insets.top + insets.bottom);
            setResizable(false);
            okButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(ActionEvent e) {
					okButtonActionPerformed(e);
				}
			});
            cancelButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(ActionEvent e) {
					cancelButtonActionPerformed(e);
				}
			});
	    }
	    
	    /**
	     * Hides the dialog without touching resp, so an edited responder keeps its old values.
	     */
	    private void cancelButtonActionPerformed(ActionEvent event) {
			setVisible(false);
		}

		/**
		 * A new responder is appended only here, after validation; the vector is created on first
		 * use when no defaults or file have been loaded yet.
		 */
		private void okButtonActionPerformed(ActionEvent event) {
			if (validateFields()) {
				resp.sname = nameField.getText();
				resp.sindex = indexField.getText();
				if (newResponder) {
					if (responders==null)
						 responders = new Vector<Responder>();
					responders.add(resp);
				}
				setVisible(false);
			}
		}

		/**
		 * Rejects names of zero or one character, indices that do not parse as an int, and
		 * negative indices; an index of 0 passes. The parsed number is only checked, while the
		 * stored index stays the field's text.
		 */
		private boolean validateFields() {
			if (nameField.getText().length()<=1) {
				JOptionPane.showMessageDialog(null, "A device name must have more than 1 character.");
				return false;
			}
			try {
				index = Integer.parseInt(indexField.getText());
			}
			catch(NumberFormatException nfe) {
				JOptionPane.showMessageDialog(null, "Invalid number format for actuator index.");
				return false;
			}
			if (index<0) {
				JOptionPane.showMessageDialog(null, "Index must be greater than zero.");
				return false;
			}
			return true;
		}
	}
	
    /**
     * Builds all panels and wires the buttons; it does not fill any values, so the widgets stay
     * mostly empty until defaults or a config file are loaded.
     */
    public ConfigFrame(PaintAp frame) {
    	super( new GridBagLayout());
    	_mainFrame = frame;
    	setMinimumSize(new Dimension(900, 650));
    	setPreferredSize(new Dimension(1000, 650));
 
        // Actuators
    	JPanel actuatorPanel = new JPanel(new GridBagLayout());
        actuatorPanel.setBorder(new TitledBorder("Actuators"));
		JLabel betaHeader = new JLabel("beta[m]");
        JLabel nameHeader = new JLabel("Name");
        JLabel currSetHeader = new JLabel("curr. set[A]");
        JLabel baseSetHeader = new JLabel("base set[A]");
        JLabel finalSetHeader = new JLabel("final set[A]");
        JLabel maxCurrentHeader = new JLabel("max current[A]");
        JLabel deltaHeader = new JLabel("Delta[A]");
        JLabel availDeltaHeader = new JLabel("avail Deltas");
		JLabel kickHeader = new JLabel("actual kick[pi]"); 
		JLabel sineLabel = new JLabel("Sine Actuator  ");
        acName1.setPreferredSize(new Dimension(40, 20));
        acName1.setHorizontalAlignment(SwingConstants.CENTER);
        beta1.setPreferredSize(new Dimension(40, 20));
        beta1.setHorizontalAlignment(SwingConstants.CENTER);
        curSet1.setPreferredSize(new Dimension(40, 20));
        curSet1.setHorizontalAlignment(SwingConstants.CENTER);
        iniSet1.setPreferredSize(new Dimension(40, 20));
        iniSet1.setHorizontalAlignment(SwingConstants.CENTER);
        finSet1.setPreferredSize(new Dimension(40, 20));
        finSet1.setHorizontalAlignment(SwingConstants.CENTER);
        maxSet1.setPreferredSize(new Dimension(40, 20));
        maxSet1.setHorizontalAlignment(SwingConstants.CENTER);
        DeltaI1.setPreferredSize(new Dimension(40, 20));
        DeltaI1.setHorizontalAlignment(SwingConstants.CENTER);
        avDelta1.setPreferredSize(new Dimension(40, 20));
        avDelta1.setHorizontalAlignment(SwingConstants.CENTER);
        acKick1.setPreferredSize(new Dimension(40, 20));
        acKick1.setHorizontalAlignment(SwingConstants.CENTER);
        JLabel cosineLabel = new JLabel("Cosine Actuator");
        acName2.setPreferredSize(new Dimension(40, 20));
        acName2.setHorizontalAlignment(SwingConstants.CENTER);
        beta2.setPreferredSize(new Dimension(40, 20));
        beta2.setHorizontalAlignment(SwingConstants.CENTER);
        curSet2.setPreferredSize(new Dimension(40, 20));
        curSet2.setHorizontalAlignment(SwingConstants.CENTER);
        iniSet2.setPreferredSize(new Dimension(40, 20));
        iniSet2.setHorizontalAlignment(SwingConstants.CENTER);
        finSet2.setPreferredSize(new Dimension(40, 20));
        finSet2.setHorizontalAlignment(SwingConstants.CENTER);
        maxSet2.setPreferredSize(new Dimension(40, 20));
        maxSet2.setHorizontalAlignment(SwingConstants.CENTER);
        DeltaI2.setPreferredSize(new Dimension(40, 20));
        DeltaI2.setHorizontalAlignment(SwingConstants.CENTER);
        avDelta2.setPreferredSize(new Dimension(40, 20));
        avDelta2.setHorizontalAlignment(SwingConstants.CENTER);
        acKick2.setPreferredSize(new Dimension(40, 20));
        acKick2.setHorizontalAlignment(SwingConstants.CENTER);
        JButton acceptButton = new JButton("Accept and Recalculate");
        acceptButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Run is enabled only when acceptAndRecalc reports a completed device read; a
				// failed check or read leaves ready and Run as they were.
				if (acceptAndRecalc()) {
					ready = true;
					_mainFrame.getWidget("Run").setEnabled(true);
				}
			}
		});
        
        actuatorPanel.setMinimumSize(new Dimension(800, 100));
        actuatorPanel.setPreferredSize(new Dimension(900, 100));
        actuatorPanel.add(nameHeader, new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0,
                GridBagConstraints.CENTER, GridBagConstraints.CENTER, new Insets(0, 5, 0, 5), 0, 0));
        actuatorPanel.add(betaHeader, new GridBagConstraints(2, 0, 1, 1, 1.0, 1.0,
                GridBagConstraints.CENTER, GridBagConstraints.CENTER, new Insets(0, 5, 0, 5), 0, 0));
        actuatorPanel.add(currSetHeader, new GridBagConstraints(3, 0, 1, 1, 1.0, 1.0,
                GridBagConstraints.CENTER, GridBagConstraints.CENTER, new Insets(0, 5, 0, 5), 0, 0));
        actuatorPanel.add(baseSetHeader, new GridBagConstraints(4, 0, 1, 1, 1.0, 1.0,
                GridBagConstraints.CENTER, GridBagConstraints.CENTER, new Insets(0, 5, 0, 5), 0, 0));
        actuatorPanel.add(finalSetHeader, new GridBagConstraints(5, 0, 1, 1, 1.0, 1.0,
                GridBagConstraints.CENTER, GridBagConstraints.CENTER, new Insets(0, 5, 0, 5), 0, 0));
        actuatorPanel.add(maxCurrentHeader, new GridBagConstraints(6, 0, 1, 1, 1.0, 1.0,
                GridBagConstraints.CENTER, GridBagConstraints.CENTER, new Insets(0, 5, 0, 5), 0, 0));
        actuatorPanel.add(deltaHeader, new GridBagConstraints(7, 0, 1, 1, 1.0, 1.0,
                GridBagConstraints.CENTER, GridBagConstraints.CENTER, new Insets(0, 5, 0, 5), 0, 0));
        actuatorPanel.add(availDeltaHeader, new GridBagConstraints(8, 0, 1, 1, 1.0, 1.0,
                GridBagConstraints.CENTER, GridBagConstraints.CENTER, new Insets(0, 5, 0, 5), 0, 0));
        actuatorPanel.add(kickHeader, new GridBagConstraints(9, 0, 1, 1, 1.0, 1.0,
                GridBagConstraints.CENTER, GridBagConstraints.CENTER, new Insets(0, 5, 0, 5), 0, 0));
        actuatorPanel.add(sineLabel, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0,
                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        actuatorPanel.add(acName1, new GridBagConstraints(1, 1, 1, 1, 1.0, 1.0,
                GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 2, 0, 2), 0, 0));
        actuatorPanel.add(beta1, new GridBagConstraints(2, 1, 1, 1, 1.0, 1.0,
                GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 2, 0, 2), 0, 0));
        actuatorPanel.add(curSet1, new GridBagConstraints(3, 1, 1, 1, 1.0, 1.0,
                GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 2, 0, 2), 0, 0));
        actuatorPanel.add(iniSet1, new GridBagConstraints(4, 1, 1, 1, 1.0, 1.0,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 2, 0, 2), 0, 0));
        actuatorPanel.add(finSet1, new GridBagConstraints(5, 1, 1, 1, 1.0, 1.0,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 2, 0, 2), 0, 0));
        actuatorPanel.add(maxSet1, new GridBagConstraints(6, 1, 1, 1, 1.0, 1.0,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 2, 0, 2), 0, 0));
        actuatorPanel.add(DeltaI1, new GridBagConstraints(7, 1, 1, 1, 1.0, 1.0,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 2, 0, 2), 0, 0));
        actuatorPanel.add(avDelta1, new GridBagConstraints(8, 1, 1, 1, 1.0, 1.0,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 2, 0, 2), 0, 0));
        actuatorPanel.add(acKick1, new GridBagConstraints(9, 1, 1, 1, 1.0, 1.0,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 2, 0, 2), 0, 0));
        actuatorPanel.add(cosineLabel, new GridBagConstraints(0, 2, 1, 1, 1.0, 1.0,
                GridBagConstraints.WEST, GridBagConstraints.CENTER, new Insets(0, 0, 0, 0), 0, 0));
        actuatorPanel.add(acName2, new GridBagConstraints(1, 2, 1, 1, 1.0, 1.0,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 2, 0, 2), 0, 0));
        actuatorPanel.add(beta2, new GridBagConstraints(2, 2, 1, 1, 1.0, 1.0,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 2, 0, 2), 0, 0));
        actuatorPanel.add(curSet2, new GridBagConstraints(3, 2, 1, 1, 1.0, 1.0,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 2, 0, 2), 0, 0));
        actuatorPanel.add(iniSet2, new GridBagConstraints(4, 2, 1, 1, 1.0, 1.0,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 2, 0, 2), 0, 0));
        actuatorPanel.add(finSet2, new GridBagConstraints(5, 2, 1, 1, 1.0, 1.0,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 2, 0, 2), 0, 0));
        actuatorPanel.add(maxSet2, new GridBagConstraints(6, 2, 1, 1, 1.0, 1.0,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 2, 0, 2), 0, 0));
        actuatorPanel.add(DeltaI2, new GridBagConstraints(7, 2, 1, 1, 1.0, 1.0,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 2, 0, 2), 0, 0));
        actuatorPanel.add(avDelta2, new GridBagConstraints(8, 2, 1, 1, 1.0, 1.0,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 2, 0, 2), 0, 0));
        actuatorPanel.add(acKick2, new GridBagConstraints(9, 2, 1, 1, 1.0, 1.0,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 2, 0, 2), 0, 0));
        actuatorPanel.add(acceptButton, new GridBagConstraints(4, 3, 2, 1, 1.0, 1.0,
                GridBagConstraints.CENTER, GridBagConstraints.CENTER, new Insets(5, 0, 5, 0), 0, 0));
      
        // Main Params
        JPanel runPanel = new JPanel(new GridBagLayout());
        runPanel.setBorder(new TitledBorder("Run Parameters"));
        runPanel.setMinimumSize(new Dimension(200, 200));
        runPanel.setPreferredSize(new Dimension(250, 200));
        JLabel eventLabel = new JLabel("Event");
        eventText.setPreferredSize(new Dimension(40, 20));
        eventText.setHorizontalAlignment(SwingConstants.CENTER);
        eventText.setText("None");
		JLabel delayLabel = new JLabel("Delay, ms");
        delayText.setPreferredSize(new Dimension(40, 20));
        delayText.setHorizontalAlignment(SwingConstants.CENTER);
		JLabel pointsLabel = new JLabel("Number of points");
        pointsText.setPreferredSize(new Dimension(40, 20));
        pointsText.setHorizontalAlignment(SwingConstants.CENTER);
		JLabel periodsLabel = new JLabel("Number of periods");
        periodsText.setPreferredSize(new Dimension(40, 20));
        periodsText.setHorizontalAlignment(SwingConstants.CENTER);
		JLabel lmModeLabel = new JLabel("LM mode");
        comboLMmode.setPreferredSize(new Dimension(40, 20));
        comboLMmode.setSelectedItem("Integrate");
		JLabel modifyTimersLabel = new JLabel("Modify timers");
		timersCheck.setSelected(true);
        runPanel.add(eventLabel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
                GridBagConstraints.WEST, GridBagConstraints.CENTER, new Insets(0, 5, 0, 5), 0, 0));
        runPanel.add(eventText, new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0,
                GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 2, 0, 2), 0, 0));
        runPanel.add(delayLabel, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0,
                GridBagConstraints.WEST, GridBagConstraints.CENTER, new Insets(0, 5, 0, 5), 0, 0));
        runPanel.add(delayText, new GridBagConstraints(1, 1, 1, 1, 1.0, 1.0,
                GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 2, 0, 2), 0, 0));
        runPanel.add(pointsLabel, new GridBagConstraints(0, 2, 1, 1, 1.0, 1.0,
                GridBagConstraints.WEST, GridBagConstraints.CENTER, new Insets(0, 5, 0, 5), 0, 0));
        runPanel.add(pointsText, new GridBagConstraints(1, 2, 1, 1, 1.0, 1.0,
                GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 2, 0, 2), 0, 0));
        runPanel.add(periodsLabel, new GridBagConstraints(0, 3, 1, 1, 1.0, 1.0,
                GridBagConstraints.WEST, GridBagConstraints.CENTER, new Insets(0, 5, 0, 5), 0, 0));
        runPanel.add(periodsText, new GridBagConstraints(1, 3, 1, 1, 1.0, 1.0,
                GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 2, 0, 2), 0, 0));
        runPanel.add(lmModeLabel, new GridBagConstraints(0, 4, 1, 1, 1.0, 1.0,
                GridBagConstraints.WEST, GridBagConstraints.CENTER, new Insets(0, 5, 0, 5), 0, 0));
        runPanel.add(comboLMmode, new GridBagConstraints(1, 4, 1, 1, 1.0, 1.0,
                GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 2, 0, 2), 0, 0));     
        runPanel.add(modifyTimersLabel, new GridBagConstraints(0, 5, 1, 1, 1.0, 1.0,
                GridBagConstraints.WEST, GridBagConstraints.CENTER, new Insets(0, 5, 0, 5), 0, 0));
        runPanel.add(timersCheck, new GridBagConstraints(1, 5, 1, 1, 1.0, 1.0,
                GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 2, 0, 2), 0, 0));
   
        // other Params
        JPanel plotPanel = new JPanel(new GridBagLayout());
        plotPanel.setBorder(new TitledBorder("Plot Parameters"));
        plotPanel.setMinimumSize(new Dimension(200, 150));
        plotPanel.setPreferredSize(new Dimension(250, 150));
		JLabel displayPeriodsLabel = new JLabel("Display periods");
        displayPeriodsText.setPreferredSize(new Dimension(40, 20));
        displayPeriodsText.setHorizontalAlignment(SwingConstants.CENTER);
		JLabel lmScaleLabel = new JLabel("LM scale");
        comboLMscale.setPreferredSize(new Dimension(40, 20));
		JLabel maxApertureLabel = new JLabel("max Aperture");
        maxApertureText.setPreferredSize(new Dimension(40, 20));
        maxApertureText.setHorizontalAlignment(SwingConstants.CENTER);
        maxApertureText.setText("49.0");
		JLabel ibeamScaleLabel = new JLabel("Ibeam scale");
        displayIbeamText.setPreferredSize(new Dimension(40, 20));
        displayIbeamText.setHorizontalAlignment(SwingConstants.CENTER);
        displayIbeamText.setText("2000.0");
		plotPanel.add(displayPeriodsLabel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
                GridBagConstraints.WEST, GridBagConstraints.CENTER, new Insets(0, 5, 0, 5), 0, 0));
		plotPanel.add(displayPeriodsText, new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0,
                GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 2, 0, 2), 0, 0));
		plotPanel.add(lmScaleLabel, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0,
                GridBagConstraints.WEST, GridBagConstraints.CENTER, new Insets(0, 5, 0, 5), 0, 0));
		plotPanel.add(comboLMscale, new GridBagConstraints(1, 1, 1, 1, 1.0, 1.0,
                GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 2, 0, 2), 0, 0));
		plotPanel.add(maxApertureLabel, new GridBagConstraints(0, 2, 1, 1, 1.0, 1.0,
                GridBagConstraints.WEST, GridBagConstraints.CENTER, new Insets(0, 5, 0, 5), 0, 0));
		plotPanel.add(maxApertureText, new GridBagConstraints(1, 2, 1, 1, 1.0, 1.0,
                GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 2, 0, 2), 0, 0));
		plotPanel.add(ibeamScaleLabel, new GridBagConstraints(0, 3, 1, 1, 1.0, 1.0,
                GridBagConstraints.WEST, GridBagConstraints.CENTER, new Insets(0, 5, 0, 5), 0, 0));
		plotPanel.add(displayIbeamText, new GridBagConstraints(1, 3, 1, 1, 1.0, 1.0,
                GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 2, 0, 2), 0, 0));
        
        // Bottoms
        JPanel bottomPanel = new JPanel(new GridBagLayout());
        bottomPanel.setMinimumSize(new Dimension(200, 40));
        bottomPanel.setPreferredSize(new Dimension(250, 40));

    	JPanel respPanel = new JPanel();
    	// Starts with no rows; updateTable swaps in a fresh model with the same two columns.
    	DefaultTableModel tableModel= new DefaultTableModel(new Object[][]{}, new Object[]{"Device","Index"});
    	respTable = new JTable(tableModel);
    	respTable.setEnabled(true);
        JScrollPane respPane = new JScrollPane(respTable);
        respPane.setBorder(new TitledBorder("Responders"));
        JButton addButton = new JButton("Add responder");
		addButton.setPreferredSize(new Dimension(80, 20));
        addButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				addResponderAction();
			}
		});
        JButton editButton = new JButton("Edit responder");
		editButton.setPreferredSize(new Dimension(80, 20));
		editButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				editResponderAction();
			}
		});
		JButton rmButton = new JButton("Remove responder");
		rmButton.setPreferredSize(new Dimension(80, 20));
		rmButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				removeResponderAction();
                System.out.println("Want to remove a Responder");
			}
		});
        JButton defButton = new JButton("Load Default Config");
        defButton.setPreferredSize(new Dimension(200, 40));
        defButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Replaces every field and the responder list with built-in values but leaves
				// ready unchanged.
				fillDefaults();
               	System.out.println("Loading default set");
			}
		});
        JButton loadButton = new JButton("Load New Config");
        loadButton.setPreferredSize(new Dimension(200, 40));
        loadButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
               	System.out.println("Load new set");
  				// A cancelled chooser returns null, and nothing is changed.
  				File file = getFileName(); 
  				if (file ==null) {
  					System.out.println("No file chosen to save!");
  					return;
  				}
  				confile = file.getPath();
				// ReadConfigFile reports problems only on the console; ready is cleared whether or
				// not the file parsed.
				ReadConfigFile(confile);
				ready = false;
			}
		});
        JButton prevButton = new JButton("Load Last Config");
        prevButton.setPreferredSize(new Dimension(200, 40));
        prevButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
               	System.out.println("Loading last saved set");
				// Reads the file that acceptAndRecalc last wrote.
				ReadConfigFile(savefile);
				ready = false;
			}
		});
        JButton saveButton = new JButton("Save Current Config");
        saveButton.setPreferredSize(new Dimension(200, 40));
        saveButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
               	System.out.println("Saving current set");
				// Writes the model fields, not the widgets, so text typed since the last Accept or
				// load is not saved; cancelling the chooser passes null, which saveFile reports
				// and skips.
				File file = getFileName();
				saveFile(file);
			}
		});

		respPane.setMinimumSize(new Dimension(200, 400));
        respPane.setPreferredSize(new Dimension(300, 500));
        // The actuator panel spans the five top columns; run and plot panels share the next row,
        // while the responder list covers columns 2 to 4 over five rows with its three buttons
        // beneath.
        add(actuatorPanel, new GridBagConstraints(0, 0, 5, 1, 1.0, 1.0,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
        add(runPanel, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
        add(plotPanel, new GridBagConstraints(1, 1, 1, 1, 1.0, 1.0,
                GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
        add(respPane, new GridBagConstraints(2, 1, 3, 5, .5, 1.0,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
        add(addButton, new GridBagConstraints(2, 6, 1, 1, 1.0, .2,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(25, 5, 25, 15), 0, 0));
        add(editButton, new GridBagConstraints(3, 6, 1, 1, 1.0, .2,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(25, 5, 25, 5), 0, 0));
        add(rmButton, new GridBagConstraints(4, 6, 1, 1, 1.0, .2,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(25, 15, 25, 5), 0, 0));
        add(defButton, new GridBagConstraints(0, 2, 2, 1, 1.0, .2,
                GridBagConstraints.CENTER, GridBagConstraints.CENTER, new Insets(2, 0, 2, 0), 0, 0));
        add(loadButton, new GridBagConstraints(0, 3, 2, 1, 1.0, .2,
                GridBagConstraints.CENTER, GridBagConstraints.CENTER, new Insets(2, 0, 2, 0), 0, 0));
        add(prevButton, new GridBagConstraints(0, 4, 2, 1, 1.0, .2,
                GridBagConstraints.CENTER, GridBagConstraints.CENTER, new Insets(2, 0, 2, 0), 0, 0));
        add(saveButton, new GridBagConstraints(0, 5, 2, 1, 1.0, .2,
                GridBagConstraints.CENTER, GridBagConstraints.CENTER, new Insets(2, 0, 2, 0), 0, 0));
        add(bottomPanel, new GridBagConstraints(0, 6, 2, 1, 1.0, 1.0,
                GridBagConstraints.CENTER, GridBagConstraints.CENTER, new Insets(2, 0, 2, 0), 0, 0));
        validate();
        active = true;
        return;
    }
    
    /**
     * Writes the fields first and then mirrors them with fillParams(0), which leaves the table
     * alone; the table is rebuilt once the new responder list is in place.
     */
    private void fillDefaults() {
    	String[] defNames = new String[]{"Z:CACHE", "Z:CACHE"};
    	double[] defInits = new double[]{0., 0.};
    	int[] defIndices = new int[]{0, 0};
    	double[] defFinals = new double[]{1., 1.};
    	double[] defMaxes = new double[]{20., 20.};
    	double[] defDeltas = new double[]{10., 10.};
    	double[] defBetas = new double[]{10., 10.};
    	double defIbeam = 5.;
    	int defPoints = 150;
    	int defPeriods = 3;
    	int defDisplayPeriods = 2;
    	int defEvent = 4095;
    	long defDelay = 1000;
        // Both actuators get the same defaults, indices 0 and 1 of each array.
        for (int i=0; i<2; i++) {
            actuatorName[i] = defNames[i];
            actuatorInit[i] = defInits[i];
            actuatorIndex[i] = defIndices[i];;
            actuatorFinal[i] = defFinals[i];
            actuatorMax[i] = defMaxes[i];
            actuatorBeta[i] = defBetas[i];
            Delta[i] = defDeltas[i];
        }
        Npoints = defPoints;
        Nperiods = defPeriods;
        settingDelay = defDelay;
        IbeamScale = defIbeam;
        eventNum = defEvent;
        // Key 0 skips updateTable because responders still holds the old list at this point.
        fillParams(0);
		// The two output columns show the beam scale value until the next Accept recalculates
		// them.
		avDelta1.setText(decForm3.format(defIbeam));
		acKick1.setText(decForm3.format(defIbeam));
		avDelta2.setText(decForm3.format(defIbeam));
		acKick2.setText(decForm3.format(defIbeam));
		displayPeriodsText.setText(String.valueOf(defDisplayPeriods));
		displayIbeamText.setText(String.valueOf(defIbeam));
		maxApertureText.setText(String.valueOf(maxAperture));
		comboLMmode.setSelectedItem("Integrate");
		comboLMscale.setSelectedItem("Variable");
		// Replaces the list object, so a dialog or table referring to the old vector no longer
		// affects the model.
		responders = new Vector<Responder>();
		responders.add(new Responder("D:LM6Q3", "0"));
		responders.add(new Responder("D:LM6Q10", "0"));
		responders.add(new Responder("D:IBEAM", "0"));
		updateTable();
    }
    
    /**
     * Runs only when the DAE link is usable: pulls widget values into the fields, reads both
     * actuators' current settings, computes the kick for each Delta and the largest delta both can
     * still add, shows the results, and saves to savefile. Returns readDone, which after two reads
     * reflects the second one, because readDevice clears it before each job.
     */
    private boolean acceptAndRecalc() {
    	double Cintegf =6.756756756756757e-05;
    	// Nothing is read or changed when the DAE link is down or locked.
    	if (!checkAcquisition()) return false;
    	double[] avDeltas = new double[2];
    	double[] acKicks = new double[2];
		// Any unparsable number throws NumberFormatException out of here, leaving fields earlier
		// in readFields' order already updated and the rest unchanged.
		readFields();
    	System.out.println("new Npoints="+Npoints);  	
		// The device read uses the name with ':' replaced by '_', e.g. "Z:CACHE" becomes
		// "Z_CACHE"; DevReader's matching ignores that second character.
		actuatorCurr[0] = readDevice(actuatorName[0].replace(':','_'));	
		actuatorCurr[1] = readDevice(actuatorName[1].replace(':','_'));
		// The third character picks the tune: 'H' takes tunes[0], anything else tunes[1], so
		// "Z:CACHE" (third character 'C') uses tunes[1]. Names shorter than three characters throw
		// here.
		if (actuatorName[0].charAt(2)=='H')  tune=_mainFrame.tunes[0];
		else tune=_mainFrame.tunes[1];
    	System.out.println("Machine="+_mainFrame.machine+" tune="+tune);
		// Headroom is the magnitude of the maximum minus the magnitude of the current setting,
		// clamped at 0 when the actuator already exceeds its maximum.
		double rem1 =Math.abs(actuatorMax[0])-Math.abs(actuatorCurr[0]);
		double rem2 =Math.abs(actuatorMax[1])-Math.abs(actuatorCurr[1]);
		if (rem1<0) rem1=0;
		if (rem2<0) rem2=0;	
		// Kick grows with Delta squared and with beta. For example Delta 10, beta 10 and tune 0.75
		// give sin(3.141*0.75) about 0.7074, so 1e6*(6.7568e-4/1.4148)^2*10 is about 2.281.
		acKicks[0]=1.e6*Math.pow(Cintegf*Delta[0]/(2.*Math.sin(3.141*tune)),2)*actuatorBeta[0];
		acKicks[1]=1.e6*Math.pow(Cintegf*Delta[1]/(2.*Math.sin(3.141*tune)),2)*actuatorBeta[1];
  		// Available kick is headroom squared times beta; the smaller of the two becomes common,
  		// and each delta is the square root of common over its beta. Max 20 for both, current 5
  		// and 15, betas 10 and 40: 225*10=2250 and 25*40=1000, so common is 1000, giving deltas 10
  		// and 5.
  		double avKick1=Math.pow(rem1,2)*actuatorBeta[0];
  		double avKick2=Math.pow(rem2,2)*actuatorBeta[1];
  		double  commonAvKick=avKick1;
  		if (avKick2<avKick1) commonAvKick=avKick2;
		avDeltas[0]=Math.sqrt(commonAvKick/actuatorBeta[0]);
		avDeltas[1]=Math.sqrt(commonAvKick/actuatorBeta[1]);

		curSet1.setText(decForm3.format(actuatorCurr[0]));
		curSet2.setText(decForm3.format(actuatorCurr[1]));
		avDelta1.setText(decForm3.format(avDeltas[0]));
		avDelta2.setText(decForm3.format(avDeltas[1]));
		acKick1.setText(decForm3.format(acKicks[0]));
		acKick2.setText(decForm3.format(acKicks[1]));
		
		if (modeIntegrate) System.out.println("mode Integrate on");
		else System.out.println("mode Integrate off");
		if (modifyTimers) System.out.println("Timers modify on");
		else System.out.println("Timers modify off");
		
		// Saved on every Accept, even when the device reads timed out.
		saveFile(new File(savefile));
		_mainFrame.maxAperture =maxAperture;
		return readDone;
   }
   
	/**
	 * Starts a one-shot read job with a DevReader callback, then blocks the calling thread polling
	 * readDone every 10 ms for up to 1000 rounds (about 10 s). Returns valueRead either way, so on
	 * timeout or failed start the caller gets the previous value.
	 */
	private double readDevice(String name) {
	   int count =0;
	   try {
		   DevReader reader = new DevReader(name);
		   AcceleratorDevicesItem item = new AcceleratorDevicesItem();
		   item.addDevice(new AcceleratorDevice(name));
		   readJob = new DaqJob(new AcceleratorSource(),
	                new DelegatingCallbackDisposition(reader),
	                item, new OnceImmediateEvent(), (DaqUser) ApplicationManager.getDaqUser(),
	                null);
		   // Cleared right before start so a stale true from an earlier read cannot end this wait
		   // early.
		   readDone = false;
		   readJob.start();
	   }
	   catch(Exception e) {
		   System.out.println(" Exception in startReading! "+e.toString());
		   JControlsMessageBox.showError(e);
	   }
	   try {
		   do {
		       // The second argument is zero nanoseconds; each round sleeps 10 ms.
		       Thread.sleep(10, 000000);
		       count++;
		   } while (count<1000&&!readDone );
	   }
	   catch(Exception e) {
		   System.out.println(" Thread sleep exception "+e.toString());
	   }
	   if(count >= 1000)
	   System.out.println("read failed, stopped on time out");
	   return valueRead;
	}
	
	/**
	 * Parses the fixed layout that saveFile writes: Name, Index, Beta, Init, Final, Max, Delta,
	 * Npoints, Delay and Nperiods lines, then "Responders:" and one device name per line up to
	 * "EOF". Each section assigns its fields as soon as it parses, so on an early return the
	 * earlier sections keep their new values while responders and the widgets stay as before.
	 */
	public void ReadConfigFile(String confile) {
		int iret =0;
		// Placeholders shown in the error messages until a read fills them; the arrays are reused,
		// so later messages show the last keyword or value read.
		String[] token = {"dummy","dummier"};
		String[] token1 = {"bumDevice1","doh!"};
		String[] token2 = {"bumDevice2","duh!"};
		double[] val1 ={-99.,-9999.9};
		double[] val2 ={-101.,9999.9};
		File file;
		// new File fails only on a null path; a missing file surfaces as an exception from
		// FileReader, caught below before any field is changed.
		try { 
		   file = new File(confile);
		}
		catch(Exception ex){
		   	System.out.println("Open Config File Exception"+ex.toString());
		   	return;
		}
// responders from this file, kept apart until the whole file parses
		Vector<Responder> loaded = new Vector<Responder>();
		try {
        Reader reader = new FileReader(file);					
        StreamTokenizer tz = new StreamTokenizer(reader);
        // Line ends become tokens so findEndLine can skip to the next line; ':' and '#' join
        // words, so "Name:" and "Z:CACHE" each come back as one word.
        tz.eolIsSignificant(true);
        tz.wordChars(':',':');
        tz.wordChars('#','#'); 
// Name
        if ((iret =readWord(tz, token))!=0) {
		   System.out.println("Wrong key word "+token[0]); return;
        }
        if ((iret =readWord(tz, token1))!=0) {
		   System.out.println("Wrong arg1 "+token1[0]+" for "+token[0]); return;
        }
        if ((iret =readWord(tz, token2))!=0) {
		   System.out.println("Wrong arg2 "+token2[0]+" for "+token[0]); return;
        }
        // Skips whatever remains of the line, so extra tokens after the expected ones are ignored.
        findEndLine (tz);
        // The keyword is checked only after its arguments parse, so a misspelled keyword with
        // well-formed values is reported here.
        if (!token[0].equals("Name:")) {
		   System.out.println("Wrong config file structure, expected 'Name:', found "+token[0]); return;
        }
        actuatorName[0]= new String(token1[0]);  actuatorName[1]=new String(token2[0]);
 // Index
        if ((iret =readWord(tz, token))!=0) {
		   System.out.println("Wrong key word "+token[0]); return;
        }
        if ((iret =readValue(tz, val1))!=0) {
		   System.out.println("Wrong value1 "+val1[0]+" for "+token[0]); return;
        }
        if ((iret =readValue(tz, val2))!=0) {
		   System.out.println("Wrong value2 "+val2[0]+" for "+token[0]); return;
        }
        findEndLine (tz);
        if (!token[0].equals("Index:")) {
		   System.out.println("Wrong config file structure, expected 'Index:', found "+token[0]); return;
        }
        // Indices are stored as numbers in the file and truncated to int, e.g. 2.7 becomes 2.
        actuatorIndex[0]= (int)val1[0];  actuatorIndex[1]=(int)val2[0];
 // Beta
        if ((iret =readWord(tz, token))!=0) {
		   System.out.println("Wrong key word "+token[0]); return;
        }
        if ((iret =readValue(tz, val1))!=0) {
		   System.out.println("Wrong value1 "+val1[0]+" for "+token[0]); return;
        }
        if ((iret =readValue(tz, val2))!=0) {
		   System.out.println("Wrong value2 "+val2[0]+" for "+token[0]); return;
        }
        findEndLine (tz);
        if (!token[0].equals("Beta:")) {
		   System.out.println("Wrong config file structure, expected 'Beta:', found "+token[0]); return;
        }
        actuatorBeta[0]= val1[0];  actuatorBeta[1]=val2[0];
 // Init
        if ((iret =readWord(tz, token))!=0) {
		   System.out.println("Wrong key word "+token[0]); return;
        }
        if ((iret =readValue(tz, val1))!=0) {
		   System.out.println("Wrong value1 "+val1[0]+" for "+token[0]); return;
        }
        if ((iret =readValue(tz, val2))!=0) {
		   System.out.println("Wrong value2 "+val2[0]+" for "+token[0]); return;
        }
        findEndLine (tz);
        if (!token[0].equals("Init:")) {
		   System.out.println("Wrong config file structure, expected 'Init:', found "+token[0]); return;
        }
        actuatorInit[0]= val1[0];  actuatorInit[1]=val2[0];
  // Final
        if ((iret =readWord(tz, token))!=0) {
		   System.out.println("Wrong key word "+token[0]); return;
        }
        if ((iret =readValue(tz, val1))!=0) {
		   System.out.println("Wrong value1 "+val1[0]+" for "+token[0]); return;
        }
        if ((iret =readValue(tz, val2))!=0) {
		   System.out.println("Wrong value2 "+val2[0]+" for "+token[0]); return;
        }
        findEndLine (tz);
        if (!token[0].equals("Final:")) {
		   System.out.println("Wrong config file structure, expected 'Final:', found "+token[0]); return;
        }
        actuatorFinal[0]= val1[0];  actuatorFinal[1]=val2[0];
  // Max
        if ((iret =readWord(tz, token))!=0) {
		   System.out.println("Wrong key word "+token[0]); return;
        }
        if ((iret =readValue(tz, val1))!=0) {
		   System.out.println("Wrong value1 "+val1[0]+" for "+token[0]); return;
        }
        if ((iret =readValue(tz, val2))!=0) {
		   System.out.println("Wrong value2 "+val2[0]+" for "+token[0]); return;
        }
        findEndLine (tz);
        if (!token[0].equals("Max:")) {
		   System.out.println("Wrong config file structure, expected 'Max:', found "+token[0]); return;
        }
        actuatorMax[0]= val1[0];  actuatorMax[1]=val2[0];
  // Delta
        if ((iret =readWord(tz, token))!=0) {
		   System.out.println("Wrong key word "+token[0]); return;
        }
        if ((iret =readValue(tz, val1))!=0) {
		   System.out.println("Wrong value1 "+val1[0]+" for "+token[0]); return;
        }
        if ((iret =readValue(tz, val2))!=0) {
		   System.out.println("Wrong value2 "+val2[0]+" for "+token[0]); return;
        }
        findEndLine (tz);
        if (!token[0].equals("Delta:")) {
		   System.out.println("Wrong config file structure, expected 'Delta:', found "+token[0]); return;
        }
        Delta[0]= val1[0];  Delta[1]=val2[0];
  // Npoints
        if ((iret =readWord(tz, token))!=0) {
		   System.out.println("Wrong key word "+token[0]); return;
        }
        if ((iret =readValue(tz, val1))!=0) {
		   System.out.println("Wrong value1 "+val1[0]+" for "+token[0]); return;
        }
        findEndLine (tz);
        if (!token[0].equals("Npoints:")) {
		   System.out.println("Wrong config file structure, expected 'Npoints:', found "+token[0]); return;
        }
        Npoints= (int)val1[0];
  // Delay
        if ((iret =readWord(tz, token))!=0) {
		   System.out.println("Wrong key word "+token[0]); return;
        }
        if ((iret =readValue(tz, val1))!=0) {
		   System.out.println("Wrong value1 "+val1[0]+" for "+token[0]); return;
        }
        findEndLine (tz);
        if (!token[0].equals("Delay:")) {
		   System.out.println("Wrong config file structure, expected 'Delay:', found "+token[0]); return;
        }
        settingDelay= (long)val1[0];
  // Nperiods
        if ((iret =readWord(tz, token))!=0) {
		   System.out.println("Wrong key word "+token[0]); return;
        }
        if ((iret =readValue(tz, val1))!=0) {
		   System.out.println("Wrong value1 "+val1[0]+" for "+token[0]); return;
        }
        findEndLine (tz);
        if (!token[0].equals("Nperiods:")) {
		   System.out.println("Wrong config file structure, expected 'Nperiods:', found "+token[0]); return;
        }
        Nperiods= (int)val1[0];
  // Responders
        if ((iret =readWord(tz, token))!=0) {
		   System.out.println("Wrong key word "+token[0]); return;
        }
        findEndLine (tz);
        if (!token[0].equals("Responders:")) {
		   System.out.println("Wrong config file structure, expected 'Responders:', found "+token[0]); return;
        }
        // Each responder line must hold one word; a number aborts the load, and end of file or the
        // word "EOF" ends the list normally.
        do {
	        if ((iret =readWord(tz, token))==1) {
			   System.out.println("Wrong key word "+token[0]); return;
	        }
	        else if (iret ==2) break;
	        if (token[0].equals("EOF")) break;
	        // The second character must be ':', so "D:IBEAM" is accepted; a one-letter word throws
	        // here and is reported by the catch, leaving responders unchanged.
	        if (token[0].charAt(1) != ':') {
			   System.out.println("Wrong LM name "+token[0]); return;
	        }
	        else loaded.add(new Responder(token[0], "0"));
	        if ((iret =findEndLine (tz))==2) break;
        } while (true);
        reader.close();
      }
      catch(Exception e){
		  System.out.println("Exception in Read Config File: "+e.toString());
		  return;
      }     
      // The new list and the widgets are only updated after the whole file parsed.
      responders = loaded;
      // Key 1 also rebuilds the responder table from the new list.
      fillParams(1);
   }
   
	/**
	 * Reads one token into token[0] if it is a word (StreamTokenizer.TT_WORD, -3). Returns 0 on a
	 * word, 2 at end of file (TT_EOF, -1) and 1 for any other token, leaving token[0] unchanged in
	 * those cases.
	 */
	private int readWord(StreamTokenizer tz, String[] token) {
   	  	int symb=-9999;
 	   	int ret =0;
 	   	try {
         symb = tz.nextToken();
         if (symb==-1) {
        	ret =2; return ret;
         }else if (symb!=-3) { 
            ret =1; return ret;
         }else {
            token[0] =new String(tz.sval);
         }
        }
        catch(Exception e){
    	    System.out.println(" Stream tokenizer exception in readWord: "+e.toString());
        }
        return ret;
    }
    
	/**
	 * Same contract as readWord but for numbers (TT_NUMBER, -2), storing the parsed value in
	 * value[0]; a word where a number is expected returns 1.
	 */
	private int readValue(StreamTokenizer tz, double[] value) {
	   	int symb=-9999;
	   	int ret =0;
	   	try {
	        symb = tz.nextToken();
	        if (symb==-1) {
	        	ret =2; return ret;
	        }else if (symb!=-2) { 
	            ret =1; return ret;
	        }else {
	            value[0] =tz.nval;
	        }
	       }
	       catch(Exception e){
	   	       System.out.println(" Stream tokenizer exception in readWord: "+e.toString());
	       }
	       return ret;
   }

	
	/**
	 * Pulls tokens until the end-of-line token (10, since line ends are significant) and returns
	 * 0; after more than 100 tokens, which also happens once the file is exhausted, it returns 1
	 * instead.
	 */
	private int findEndLine (StreamTokenizer tz ) {
		int symb=0, iret =0, ntk =0;
		try {
			while (true) {
				if (symb==10) return iret;
				symb = tz.nextToken();
				if (++ntk>100) {
					 System.out.println("dindEndLine: too long line!");
					 iret =1; return iret;
				}
			}
	   } catch(Exception e){
		    System.out.println(" Stream tokenizer exception in readWord: "+e.toString());
	    }
	    return iret;
	}
	
	/**
	 * Pushes the actuator arrays and run parameters into their widgets; the output columns,
	 * display fields and combos are not touched. Key 1 also rebuilds the responder table, so
	 * callers pass 0 while responders is not yet updated.
	 */
	private void fillParams(int key) {
     acName1.setText(actuatorName[0]);
     beta1.setText(decForm3.format(actuatorBeta[0]));
     iniSet1.setText(decForm3.format(actuatorInit[0]));
     finSet1.setText(decForm3.format(actuatorFinal[0]));
     maxSet1.setText(decForm3.format(actuatorMax[0]));
     DeltaI1.setText(decForm3.format(Delta[0]));
     acName2.setText(actuatorName[1]);
     beta2.setText(decForm3.format(actuatorBeta[1]));
     iniSet2.setText(decForm3.format(actuatorInit[1]));
     finSet2.setText(decForm3.format(actuatorFinal[1]));
     maxSet2.setText(decForm3.format(actuatorMax[1]));
     DeltaI2.setText(decForm3.format(Delta[1]));
	 eventText.setText(getEventString());
 	 delayText.setText(String.valueOf(settingDelay));
 	 pointsText.setText(String.valueOf(Npoints));
 	 periodsText.setText(String.valueOf(Nperiods));
 	 if (key ==1) updateTable();
   }

	/**
	 * Shows eventNum in hex only when it fits in eight bits: 15 gives "f", 255 gives "ff", while
	 * 256 or 4095 give "None".
	 */
	private String getEventString() {
		String res = new String();
		if (eventNum == (eventNum & 0xFF)) res =Integer.toHexString(eventNum);
		else res = "None";	
		return res;			
   }

   /**
    * Parses the text as hexadecimal; "None" or any other unparsable text yields 0xFFF and resets
    * the field to "None". A parsable value above 0xFF, such as "1ff" (511), is kept but displays
    * as "None" on the next refresh.
    */
   private int readEventString(String arg) {
	   int res;
       try {
    	 res = Integer.parseInt(arg, 16);
       }
       catch(Exception e) {
		   System.out.println("Not a valid event: "+eventText.getText()+" setting to None");
		   res=0xFFF;
	       eventText.setText(getEventString());
		}
	    return res;			
   }

   /**
    * Copies every editable widget into its field in the order written; actuator indices and the LM
    * scale combo are not read.
    */
   private void readFields() {
        actuatorName[0] =acName1.getText();
        actuatorName[1] =acName2.getText();
        actuatorBeta[0] = Double.parseDouble(beta1.getText());
        actuatorBeta[1] = Double.parseDouble(beta2.getText());
        actuatorInit[0] = Double.parseDouble(iniSet1.getText());
        actuatorInit[1] = Double.parseDouble(iniSet2.getText());
        actuatorFinal[0] = Double.parseDouble(finSet1.getText());
        actuatorFinal[1] = Double.parseDouble(finSet2.getText());
        actuatorMax[0] = Double.parseDouble(maxSet1.getText());
        actuatorMax[1] = Double.parseDouble(maxSet2.getText());
        Delta[0] = Double.parseDouble(DeltaI1.getText());
        Delta[1] = Double.parseDouble(DeltaI2.getText());
        settingDelay = Long.parseLong(delayText.getText());
	    Npoints = Integer.parseInt(pointsText.getText());
	    Nperiods = Integer.parseInt(periodsText.getText());
        IbeamScale = Double.parseDouble(displayIbeamText.getText());
        maxAperture = Double.parseDouble(maxApertureText.getText());
   	    modeIntegrate = (comboLMmode.getSelectedItem().toString().equals("Integrate"));
   	    modifyTimers =timersCheck.isSelected(); 
        // Read last because readEventString may rewrite eventText when it falls back to 0xFFF.
        eventNum = readEventString(eventText.getText());
    }
    
	/**
	 * Overwrites the file (append false) with tab-separated lines in exactly the order
	 * ReadConfigFile expects, then the responder names and a closing "EOF". A null file is
	 * reported and skipped.
	 */
	private void saveFile(File file) {
	  if (file ==null) {
		  System.out.println("No file to save!"); 
		  return;
	  }
	  try {
            fWrite = new FileWriter(file,false);
            // first write parameters
            // then write invoked devices
//  Name:   
            String strLine = "Name:\t\t"+actuatorName[0]+"\t\t"+actuatorName[1]+"\n";
            fWrite.write(strLine,0,strLine.length());
//  Index:   
            strLine = "Index:\t\t"+actuatorIndex[0]+"\t\t"+actuatorIndex[1]+"\n";
            fWrite.write(strLine,0,strLine.length());
//  Beta:   
            strLine = "Beta:\t\t"+actuatorBeta[0]+"\t\t"+actuatorBeta[1]+"\n";
            fWrite.write(strLine,0,strLine.length());
//  Init:   
            strLine = "Init:\t\t"+actuatorInit[0]+"\t\t"+actuatorInit[1]+"\n";
            fWrite.write(strLine,0,strLine.length());
//  Final:   
            strLine = "Final:\t\t"+actuatorFinal[0]+"\t\t"+actuatorFinal[1]+"\n";
            fWrite.write(strLine,0,strLine.length());
//  Max:   
            strLine = "Max:\t\t"+actuatorMax[0]+"\t\t"+actuatorMax[1]+"\n";
            fWrite.write(strLine,0,strLine.length());
//  Delta:   
            strLine = "Delta:\t\t"+Delta[0]+"\t\t"+Delta[1]+"\n";
            fWrite.write(strLine,0,strLine.length());
//  Npoints:   
            strLine = "Npoints:\t\t"+Npoints+"\n";
            fWrite.write(strLine,0,strLine.length());
//  Delay:   
            strLine = "Delay:\t\t"+settingDelay+"\n";
            fWrite.write(strLine,0,strLine.length());
//  Nperiods:   
            strLine = "Nperiods:\t\t"+Nperiods+"\n";
            fWrite.write(strLine,0,strLine.length());
//  Responders:   
            strLine = "Responders:"+"\n";
            fWrite.write(strLine,0,strLine.length());
            // Only names are written; indices are not saved and come back as "0" on reading.
            for (int ii =0; ii<responders.size(); ii++) {
	            strLine = responders.elementAt(ii).sname+"\n";
	            fWrite.write(strLine,0,strLine.length());
            }
//  Writing EOF:   
            strLine = "EOF"+"\n";
            fWrite.write(strLine,0,strLine.length());
	        fWrite.close();
	        System.out.println("File "+file.getPath()+" saved"); 
       }
       catch(Exception e){
		   System.out.println("File Writer exception "+e.toString());
	       System.out.println("File "+file.getPath()+" not saved"); 
	   }
	}

	/**
	 * Returns the chosen file, or null when the dialog is cancelled or closed; on approval the
	 * selected path becomes the starting point of the next chooser.
	 */
	public File getFileName() {
		  JFileChooser chooser;
		  if (currentDirectory==null)
		      chooser = new JFileChooser(); 
		  else
		      chooser = new JFileChooser (currentDirectory); 
		  int returnVal = chooser.showOpenDialog(this);
		  if(returnVal == JFileChooser.APPROVE_OPTION) {
			  currentDirectory =chooser.getSelectedFile().getPath();
			  return chooser.getSelectedFile();
		  }
		  else 
			  return null;
	}
 
	/**
	 * Both conditions must hold; the reason for refusing is printed only to the console.
	 */
	private boolean checkAcquisition() {
		AbstractDaeSupport daeSupport = ApplicationManager.getDaeSupport();
		
		if (!daeSupport.isConnected()) {
			System.out.println("Not connected to DAE!" );
			return false;
		}
		
		if (!daeSupport.isUnlocked()) {
			System.out.println("DAE connection locked!");
			return false;
		}
		
		return true;
	}
	
	private void addResponderAction() {
        System.out.println("Want to add a Responder");
        // The dialog is modal, so the table refresh runs after it closes, and a cancelled dialog
        // leaves the list unchanged.
        new ResponderDialog(null).setVisible(true);
		updateTable();
    }
    
	/**
	 * Table rows map one to one onto responders because updateTable builds them from the vector in
	 * order, so the selected row index addresses the vector directly.
	 */
	private void editResponderAction() {
        System.out.println("Want to edit a Responder");
    	int selectedIdx=respTable.getSelectedRow();
    	if (selectedIdx<0)
    		JOptionPane.showMessageDialog(null, "Please select a Responder first!");
    	else if (selectedIdx<responders.size()) {
            new ResponderDialog(responders.elementAt(selectedIdx)).setVisible(true);
    		updateTable();
    	}
    }
    
    /**
     * Removes the vector entry at the selected row's index and rebuilds the table so the rows line
     * up with the vector again.
     */
    private void removeResponderAction() {
        System.out.println("Want to remove a Responder");
    	int selectedIdx=respTable.getSelectedRow();
    	if (selectedIdx<0)
    		JOptionPane.showMessageDialog(null, "Please select a Responder first!");
    	else {
    		responders.removeElementAt(selectedIdx);
    		updateTable();
    	}
    }
    
    /**
     * Builds a fresh model instead of editing rows, which discards any selection and any cell
     * edits.
     */
    private void updateTable() {
    	Object[][] data = new Object[responders.size()][2];
    	for (int i=0; i<responders.size(); i++) {
    		data[i][0]=responders.elementAt(i).sname;
    		data[i][1]=responders.elementAt(i).sindex;
    	}
    	DefaultTableModel tableModel= new DefaultTableModel(data, new Object[]{"Device","Index"});
    	respTable.setModel(tableModel);
    }
    
    
	/**
	 * Callback for one device read; it writes the outer valueRead and readDone, which readDevice
	 * polls.
	 */
	class DevReader implements  ReadingCallback, SettingCallback {
		private final String devName;

		DevReader(String name) {
			devName =name;
		}
		/**
		 * Accepts a value when the first character and everything from the third character on
		 * match the requested name, ignoring the second; a reply named "Z:CACHE" therefore matches
		 * a request for "Z_CACHE". Other devices are only logged.
		 */
		public void setting(WhatDaq what, int status, int flags, Date setup,
	            CollectionContext context, double value) {
	        if ((what.getDeviceName().substring(2)).equals(devName.substring(2))
	    		&&(what.getDeviceName().charAt(0))==devName.charAt(0)) {
				valueRead= value;
				readDone  = true;
	       }
	       else {
			   System.out.println("Wrong device "+what.getDeviceName()+" setting for "+devName+"  "+value);
	    	}
		}
		/**
		 * Same matching rule as setting; a matching reading also ends readDevice's wait.
		 */
		public void reading(WhatDaq what, int status, int flags, Date when,
		            CollectionContext context, double value) {
			if ((what.getDeviceName().substring(2)).equals(devName.substring(2))
		    		&&(what.getDeviceName().charAt(0))==devName.charAt(0)) {
				System.out.println(" device reading "+devName+"  "+value);
				valueRead = value;
				readDone  = true;
			}
			else {
				System.out.println("Wrong device "+what.getDeviceName()+" reading for "+devName+"  "+value);
		   	}
		}
	}

	/**
	 * True only when each actuator's last read setting lies within 0.05 of both its Init and Final
	 * values; with Init 0 and Final 1 it always fails, while Init 0, Final 0.04 and current 0.02
	 * pass. actuatorCurr is filled by acceptAndRecalc.
	 */
	public boolean consistent() {
// check whether actuators are at the same level as inits and finals
		double tolerance =0.05;
		System.out.println("consistency: "+Math.abs(actuatorCurr[0]-actuatorInit[0]));
		 // The checks stop at the first one outside tolerance.
		 if(Math.abs(actuatorCurr[0]-actuatorInit[0])>tolerance) return false;
		 if(Math.abs(actuatorCurr[0]-actuatorFinal[0])>tolerance) return false;
		 if(Math.abs(actuatorCurr[1]-actuatorInit[1])>tolerance) return false;
		 if(Math.abs(actuatorCurr[1]-actuatorFinal[1])>tolerance) return false;
		 return true;
	 }
}
