/*
 * Swing form for editing the snapshot settings of one device: array index, start event, duration
 * and/or rate, pretriggered flag, and case and usage. A constructor lays the form out row by row;
 * editType 0, 1 or 2 decides which rows appear. updateData or showForAdd loads a node into
 * currentNode and the fields. addNewDevice and updateCurrentDevice validate the fields, copy them
 * into the node and build an SQL insert or update that Utilities.commitToDB runs. bulkInsertApply
 * and multipleEditApply instead pass a filled node to another frame. Listeners set the shared
 * Utilities.somethingChanged flag; each load or save clears it again.
 */
package gov.velvetro.controls.applications.sdaedit;

import gov.velvetro.controls.daq.items.FTPRequest;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.tree.DefaultMutableTreeNode;

class SnapshotInfoPanel extends SnapFTPInfoPanel {
	

    private static final long serialVersionUID = 1L;
    /**
     * Holds the duration, rate and both radio buttons. Its visibility also picks the mode
     * getSpecString writes: when hidden, "both" is always used.
     */
    JPanel durationRateTogglePanel = new JPanel();
	JRadioButton durationRB = new JRadioButton("Enter Duration");
	JRadioButton rateRB     = new JRadioButton("Or Rate");
	JRadioButton bothRB     = new JRadioButton("Or Both");
	/**
	 * Groups the three mode buttons so only one is selected at a time; checkRate and the listeners
	 * in createDurationRatePanel switch between them.
	 */
	ButtonGroup  durationOrRateGroup = new ButtonGroup();

	/**
	 * Default form is editType 0, which shows every row including usage.
	 */
	SnapshotInfoPanel() {
		this(0);
    }

	/**
	 * editType 0 shows device name, case and usage rows; 1 drops the case row; 2 (multiple edit)
	 * drops device name and case, adds a "neither" pretrigger choice and clears the fields. The
	 * shared constraints object gbc is changed in place between adds, so each setting carries into
	 * later adds until it is reset.
	 */
	SnapshotInfoPanel(int eType) {
		super();
		// The anonymous listeners below cannot use this for the panel, so the start-event picker
		// is handed instance instead.
		instance = this;
	    editType = eType;
	    fillCaseCombo();
        if (SDAEdit.sharedInstance() != null && SDAEdit.sharedInstance().currentUsageSelection != null)
        	usage.setText(SDAEdit.sharedInstance().currentUsageSelection.name);

	    setLayout(gridbag);

	    caseCB.setEditable(false);
        createDevicePanel();
        
        // Next free grid row in this panel; each row placed below increments it, and the
        // duration/rate block takes two rows.
        int gridy=0;
	    if (editType != 2) {
	        gbc.gridx=0;
	        gbc.gridy=gridy;
	        gridy++;
	        gbc.gridwidth=2;
	        gbc.fill=GridBagConstraints.HORIZONTAL;
	        add(deviceNamePanel, gbc);
	
	        gbc.weightx=0.5;
	        gbc.gridx=0;
	        gbc.gridheight=1;
	        gbc.gridwidth=1;
	        caseCB.addActionListener(new ActionListener() {
	            public void actionPerformed(ActionEvent e) { Utilities.somethingChanged=true;}
	        });
	        if (editType != 1) {
	            gbc.gridy=gridy;
	            gridy++;
	            gbc.anchor=GridBagConstraints.WEST;
	            add(caseLabel, gbc);
	            gbc.gridx=1;
	            gbc.anchor=GridBagConstraints.EAST;
	            add(caseCB,gbc);
	            add(caseL,gbc);
	        }
	    }
	    
        // Resets width and weight after the optional rows, so the rows below start from the same
        // constraints whichever editType ran.
        gbc.weightx=0.5;
        gbc.gridx=0;
        gbc.gridheight=1;
        gbc.gridwidth=1;

	    offsetField.getDocument().addDocumentListener(docListener);
	    offsetField.addActionListener(new ActionListener() {
	        public void actionPerformed(ActionEvent e) {
	        	// checkArrayIndex returns 0 when the index is acceptable, a negative value when it
	        	// cannot be used, and otherwise the maximum index, which goes into the message.
	        	// The change flag is set even when an error is shown.
	        	int b = checkArrayIndex();
	        	if (b < 0) 
	        		Utilities.errorMsg("Array index value error");
	        	else if (b != 0)
	        		Utilities.errorMsg("Array index max is "+b+" and min is 0");
	            Utilities.somethingChanged=true;
	        }
	    });

	    gbc.gridx=0;
	    gbc.gridy=gridy;
	    gridy++;
        gbc.anchor=GridBagConstraints.WEST;
        add(offsetLabel, gbc);
	    gbc.gridx=1;
        gbc.anchor=GridBagConstraints.EAST;
        add(offsetField, gbc);

        // The start-event text field and its picker button share one grid cell through this nested
        // panel. It reuses gbc, so gridy is set again before the next row of the outer panel.
        JPanel startEventPanel = new JPanel(new GridBagLayout());
        gbc.gridx=0;
	    gbc.gridy=0;
        startEventPanel.add(startEvent, gbc);
        gbc.gridx=1;
        startEventPanel.add(startEventButton,gbc);

        gbc.gridx=0;
	    gbc.gridy=gridy;
	    gridy++;
        gbc.anchor=GridBagConstraints.WEST;
        add(startEventLabel, gbc);
	    gbc.gridx=1;
        gbc.anchor=GridBagConstraints.EAST;
        add(startEventPanel, gbc);

        // Call back for entering event code
        startEvent.setDocument(new LowercaseDocument());
        // The document is replaced before docListener is attached, so the listener sits on the
        // document the field actually uses.
        startEvent.getDocument().addDocumentListener(docListener);
        startEvent.addActionListener(new ActionListener() {
	        public void actionPerformed(ActionEvent e) {
	        	checkStartEvent(startEvent.getText());
	        }
	    });
        // A new picker window is made on every click. Expert users see the raw text; others get
        // the accessible description, which updateData keeps equal to the same event text.
        startEventButton.addActionListener(new ActionListener() {
	        public void actionPerformed(ActionEvent e) {
	        	startEventPickerWindow = new EventPickerWindow((SnapshotInfoPanel) instance);
	            if (Utilities.userMode == Utilities.EXPERTUSER) {
	            	startEventPickerWindow.setInitial(startEvent.getText());
	            } else {
	            	startEventPickerWindow.setInitial(startEvent.getAccessibleContext().getAccessibleDescription());
	            }
	            startEventPickerWindow.setVisible(true);
	        }
	    });

        // These constraints are overwritten below before any add, so they only matter as defaults
        // for fields that are not reset here.
        gbc.gridx=1;
	    gbc.gridy=gridy;
        gbc.fill=GridBagConstraints.HORIZONTAL;
	    gridy++;
	    gbc.gridwidth=1;
	    
	    // Duration
	    createDurationRatePanel();
	    
        // Duration and rate labels sit in the left column on two consecutive rows.
        // durationOrRatePanel spans both rows on the right, and gridy then jumps by 2.
        gbc.gridx=0;
	    gbc.gridy=gridy;
        gbc.anchor=GridBagConstraints.WEST; 
        add(durationLabel, gbc); 
        gbc.gridy=gridy+1;
        add(rateHZLabel,gbc);
        
	    gbc.gridx=1;
	    gbc.gridy=gridy;
	    gridy+=2;
	    gbc.gridheight=2;
        add(durationOrRatePanel, gbc);
        gbc.gridheight=1;

	    // Pretriggered
        triggerFalse.setActionCommand("false");
        triggerFalse.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) { Utilities.somethingChanged=true;}
        });
        triggerTrue.setActionCommand("true");
        triggerTrue.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) { Utilities.somethingChanged=true;  }
        });

        // Selecting false before grouping means the group always has a selection, so
        // getSelection() in the save methods has a button to read.
        triggerFalse.setSelected(true);
        triggerGroup.add(triggerFalse);
        triggerGroup.add(triggerTrue);

        JPanel triggerPanel = new JPanel();
	    triggerPanel.add(triggerTrue);
	    triggerPanel.add(triggerFalse);

        gbc.gridx=0;
	    gbc.gridy=gridy;
	    gridy++;
        gbc.anchor=GridBagConstraints.WEST;
        add(pretriggeredLabel, gbc); 
	    gbc.gridx=1;
        gbc.anchor=GridBagConstraints.EAST; 
        add(triggerPanel, gbc);

        // Usage
        if(editType == 0) {
            gbc.gridx=0;
    	    gbc.gridy=gridy;
    	    gridy++;
            gbc.anchor=GridBagConstraints.WEST; 
            add(usageLabel, gbc);
    	    gbc.gridx=1;
            gbc.anchor=GridBagConstraints.EAST; 
            add(usage, gbc);
        }

	    applyButton.addActionListener(new ActionListener() {
	        public void actionPerformed(ActionEvent e) {apply();}
	    });

        gbc.gridx=0;
	    gbc.gridy=gridy;
        gbc.anchor=GridBagConstraints.CENTER; 
	    gridy++;
	    gbc.gridwidth=2;
        add(applyButton, gbc);

        // Multiple edit adds a third pretrigger choice "neither". With it selected,
        // multipleEditApply leaves pretriggered at -99, meaning unchanged. Passing null keeps the
        // current classCode.
        if(editType == 2) {
            triggerNeither.setActionCommand("neither");
            triggerGroup.add(triggerNeither);
            triggerPanel.add(triggerNeither);
            multipleEditStuff(null);
        }
	    
	    // The flag is cleared last because setting up the fields above can fire listeners that set
	    // it.
	    setOpaque(true);
	    Utilities.somethingChanged=false;
    }

    /**
     * Builds the default form, marks it as editing an existing entry rather than adding, then
     * loads the node.
     */
    SnapshotInfoPanel(DeviceSnapshotNodeInfo n) {
		this();
       	adding=false;
        updateData(n);
       }

    // used for add
	SnapshotInfoPanel( 
	       	int atom_ind, 
	       	String name, 
	       	String desc, 
	       	String ext,
	       	int  di,
	       	int pi,
	       	int size,
	       	int  atomic_size,
	       	int  def_size
	       		                                           
	       ) {
		// Builds the default form, then fills it for a new device through showForAdd, which sets
		// adding to true.
		this();
	    showForAdd(atom_ind,name,desc,ext,di,pi,size,atomic_size,def_size);
      }

    public boolean addNewDevice() {
    	return addNewDevice(true);
    }
	
    /**
     * Copies the fields into currentNode and inserts one snapshot row. The selected case name is
     * looked up in caseMap to get the case index and usage number. Values are written in table
     * order: atom index, Utilities.FALSE (the same value the update filters is_ftp on), case
     * index, array index, pretriggered, quoted spec string, usage, added by and added date, then
     * empty modified_by and a fixed modified date. The GUI and audit trail are updated only after
     * commitToDB reports exactly one row. checkValues false skips validation, as the one-argument
     * overload never does.
     */
    public boolean addNewDevice(boolean checkValues) {
    	// values ok will make sure that all the variables are filled out
    	if (currentNode == null) {
    		System.out.println("Something went wrong in addNewDevice");
    		return false;
    	}
    	
        String curCase = (String)caseCB.getSelectedItem();
        CaseNodeInfo ci = caseMap.get(curCase);
        
        // caseCheck is true here, unlike the update path, so the superclass validation also checks
        // the case choice when adding.
        if (checkValues && !valuesOk(true,false))
            return false;
        ((DeviceSnapshotNodeInfo)currentNode).case_no = ci.index;
        ((DeviceSnapshotNodeInfo)currentNode).usage_no = ci.usage_num;
        ((DeviceSnapshotNodeInfo)currentNode).array_index = Integer.parseInt(offsetField.getText());
        
        StringBuffer sb = new StringBuffer();
        sb.append("insert apvdb.mccusker.snapshot"+Utilities.whichDBtable+" values (");
    	sb.append(((DeviceSnapshotNodeInfo) currentNode).atom_index);
    	sb.append(",");
        sb.append(Utilities.FALSE);
        sb.append(",");
        sb.append(ci.index);
        sb.append(",");
        sb.append(((DeviceSnapshotNodeInfo)currentNode).array_index);
        sb.append(",");
        
        // Store the code for the start event
        int ce = setStartEventString();
        // A 0 from setStartEventString stops the add before any SQL runs.
        if (ce == 0) {
        	Utilities.errorMsg("Have a bad start event - can't add");
        	return false;
        }
 
	    if (triggerGroup.getSelection().getActionCommand().equals("true"))
	        ((DeviceSnapshotNodeInfo) currentNode).pretriggered = 1;
	    else
	        ((DeviceSnapshotNodeInfo) currentNode).pretriggered = 0;
	    sb.append(((DeviceSnapshotNodeInfo) currentNode).pretriggered);
	    
	    // The duration typed in the current units goes through setDurationToSave before it is
	    // stored. The rate is stored as typed.
	    int val = Integer.parseInt(duration.getText().trim());
	    ((DeviceSnapshotNodeInfo) currentNode).duration = setDurationToSave(val);
	    ((DeviceSnapshotNodeInfo) currentNode).rate_hz = Integer.parseInt(rateHZ.getText().trim());
	    sb.append(",'");
        String spcstring = getSpecString(((DeviceSnapshotNodeInfo) currentNode).duration,
                ((DeviceSnapshotNodeInfo) currentNode).rate_hz,
                ((DeviceSnapshotNodeInfo) currentNode).startEvent,
                Utilities.FALSE);
	    // Text values go through sqlLiteral because they are placed between single quotes in the
	    // statement.
	    sb.append(sqlLiteral(spcstring));
	    sb.append("',");
	    sb.append(((DeviceSnapshotNodeInfo)currentNode).usage_no);

	    ((DeviceSnapshotNodeInfo)currentNode).added = Utilities.username;
	    ((DeviceSnapshotNodeInfo)currentNode).addedDate = Utilities.currentDate();
	    sb.append(",'");
	    sb.append(sqlLiteral(Utilities.username));
	    sb.append("','");
	    sb.append(sqlLiteral(Utilities.currentDate()));
	    sb.append("'");
	    // The empty modifier and fixed date match the placeholders showForAdd puts in a new node.
	    sb.append(",'','01-Jan-1972 00:00'"); // currently not modified
	    sb.append(")");
	    
	    System.out.println("String to commit'"+sb.toString()+"'");
	    
	    // commitToDB returns the affected row count; anything other than 1 is treated as failure
	    // and the node is not added to the tree.
	    int ret = Utilities.commitToDB(sb.toString());
	    if (ret != 1) {
	        Utilities.errorMsg("Failed to add the device to the database table\n with command:\n"+sb.toString());
	        return false;
	    }

	    // Reached only after the row has been committed.
	    if (editType == 2) {
	        Utilities.errorMsg("In add new and multipleEdits flag is set - can't add a new device.");
	       	return false;
	    }

	   	if (SDAEdit.sharedInstance() == null) {
	   		Utilities.errorMsg("In add new can't update the GUI\nParent doesn't exist.");
	   		return false;
	   	}
	    // Adds the node to the case tree, clears the adding state and change flag, shows the added
	    // stamp, selects the new node and writes an audit entry, in that order.
	    SDAEdit.sharedInstance().addDeviceToCase((DeviceSnapshotNodeInfo)currentNode);
	    // Now there isn't anything to add
	    adding=false;
	    Utilities.somethingChanged=false;
	    addedLabel.setText("added: "+((DeviceSnapshotNodeInfo)currentNode).added+" "+((DeviceSnapshotNodeInfo)currentNode).addedDate);

	   	// Update the selections in the GUI
	    SDAEdit.sharedInstance().updateSelectionPath((DeviceSnapshotNodeInfo)currentNode);

        Utilities.auditTrail(currentNode,Utilities.AUDITADD);
	    return true;
	    }

    /**
     * Fills currentNode from the fields the same way addNewDevice does, but writes nothing to the
     * database. The node goes to the bulk-insert frame, whose applyInsert result is returned. The
     * start-event result is not checked here, and the case is not validated (caseCheck false).
     */
    public boolean bulkInsertApply() {
    	// values ok will make sure that all the variables are filled out
    	if (currentNode == null) {
    		System.out.println("Something went wrong in bulkInsertApply");
    		return false;
    	}
        if (!valuesOk(false,false))
            return false;

        ((DeviceSnapshotNodeInfo)currentNode).array_index = Integer.parseInt(offsetField.getText());
        // Store the code for the start event
        setStartEventString();
 
	    if (triggerGroup.getSelection().getActionCommand().equals("true"))
	        ((DeviceSnapshotNodeInfo) currentNode).pretriggered = 1;
	    else
	        ((DeviceSnapshotNodeInfo) currentNode).pretriggered = 0;
	    
	    int val = Integer.parseInt(duration.getText().trim());
	    ((DeviceSnapshotNodeInfo) currentNode).duration = setDurationToSave(val);
	    ((DeviceSnapshotNodeInfo) currentNode).rate_hz = Integer.parseInt(rateHZ.getText().trim());

	    ((DeviceSnapshotNodeInfo)currentNode).added = Utilities.username;
	    ((DeviceSnapshotNodeInfo)currentNode).addedDate = Utilities.currentDate();
	    
	   	// Without an SDAEdit instance and an open bulk-insert frame the filled node has nowhere to
	   	// go, so false is returned.
	   	if (SDAEdit.sharedInstance() == null || SDAEdit.sharedInstance().bulkInsertFrame == null) {
    		Utilities.errorMsg("Didn't return with bulk apply");
    		return false;
	    }
	   	else {
	   		return SDAEdit.sharedInstance().bulkInsertFrame.applyInsert((DeviceSnapshotNodeInfo)currentNode);
	   	}
    }


      /**
       * Make sure the duration is not greater than what we can really enter (points*rate_hz)
       * 
       */
      public String checkDuration() {
      	// Returns "Duration is invalid" or an empty string. Only class codes with a fixed number
      	// of points can fail; the others get an information popup and pass.
      	StringBuffer str = new StringBuffer("");
      	int dur = Integer.parseInt(duration.getText());
      	int rate = Integer.parseInt(rateHZ.getText());

      	if (classCode == null) {
      		Utilities.informationMsg("Can't check type duration - have a null ClassCode");
      		return "";
      	}
      	int points = classCode.getMaxPoints();
      	double tmpdur = 0;
      	// Unit numbers are combo index + 1. Unit 2 divides by 1000 and unit 3 by 1,000,000, both
      	// in integer arithmetic before the result goes into the double. For example, 2500 in unit
      	// 2 gives 2, and with rate 10 and 100 max points 2 is compared against 1000.
      	if (durationUnits.getSelectedIndex()+1 == 2)
            tmpdur = dur / 1000;
        else if (durationUnits.getSelectedIndex()+1 == 3)
            tmpdur = dur / 1000000;
        else
        	tmpdur = dur;

      	// A fixed-points class fails only when the duration exceeds rate*points; equal passes. A
      	// variable class warns even at equality.
      	if (classCode.isFixedNumberPoints()) {
      		if (tmpdur > rate*points)
      			str.append("Duration is invalid");
      	}
      	else {
      		if (tmpdur >= rate*points)
      			Utilities.informationMsg("Duration should not be greater than the rate times the maximum number of points ("+points+") - proceeding anyway");
      	}
      		
      	return str.toString();
      }
    
  	private String checkRate() {
  		// Returns an error text only for a negative rate; a rate above the class maximum gets a
  		// popup but passes. Along the way it also switches the duration/rate controls, so
  		// validation through valuesOk can change the form.
  		StringBuffer str = new StringBuffer("");
  		int rate = Integer.parseInt(rateHZ.getText());

  		// The maximum rate is only read when a classCode is set.
  		if (classCode != null && rate > classCode.maxSnapRate()) {
  			Utilities.informationMsg("Rate is too big.  Max is "+classCode.maxSnapRate()+" - allowing");
  		} else if (rate < 0) {
  			str.append("Rate must be a positive number"+(classCode != null ? " and max is "+classCode.maxSnapRate() : "")+".\n");
  		}

  		// We have to make sure the duration is enabled when the rate 
  		// is less than the max and the number of points is variable
  		if (rate >= 0 && rate <= 15) {
  			if (!durationLabel.isEnabled()) {
  				bothRB.setSelected(true);
  				durationLabel.setEnabled(true);
  				duration.setEnabled(true);
  				durationUnits.setEnabled(true);
  			}
  		} else if (rate > 15) {
  			if (classCode != null && (classCode.isFixedNumberPoints())) {
  				durationRateTogglePanel.setVisible(true);
  				rateHZLabel.setEnabled(true);
  				rateHZ.setEnabled(true);
  				durationLabel.setEnabled(false);
  				duration.setEnabled(false);
  				durationUnits.setEnabled(false);
  				rateRB.setSelected(true);
  			}
  		}
  		return str.toString();
  	}

    /**
     * Builds the duration/rate block and its toggle. The radio buttons enable duration, rate or
     * both. Pressing Enter in one field updates the other when only one is editable.
     */
    private void createDurationRatePanel() {
    	
    	
    	GridBagConstraints gbc = new GridBagConstraints();

	    durationOrRatePanel.setLayout(new GridBagLayout());
      
	    durationOrRateGroup.add(durationRB);
    	durationOrRateGroup.add(rateRB);
    	durationOrRateGroup.add(bothRB);
    	
	    // Combo index is unit - 1, so currentDurationUnit 2 selects index 1; the listener passes
	    // index + 1 back as the unit.
	    durationUnits.setSelectedIndex(currentDurationUnit-1);
        durationUnits.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) { changeDurationUnits(durationUnits.getSelectedIndex()+1);}
        });


	    durationRB.setSelected(true);
		durationRB.addActionListener(new ActionListener() {
	        public void actionPerformed(ActionEvent e) { 
	        	if (durationRB.isSelected()) {
	        		rateHZLabel.setEnabled(false);
	        		rateHZ.setEnabled(false);
	        		durationLabel.setEnabled(true);
	        		duration.setEnabled(true);
	        		durationUnits.setEnabled(true);
	        	}
	        }
	    });
		
		rateRB.addActionListener(new ActionListener() {
	        public void actionPerformed(ActionEvent e) { 
	        	if (rateRB.isSelected()) {
	        		durationLabel.setEnabled(false);
	        		duration.setEnabled(false);
	        		durationUnits.setEnabled(false);
	        		rateHZLabel.setEnabled(true);
	        		rateHZ.setEnabled(true);
	        	}
	        }
	    });

		// "both" caps the rate at 15. A rate of 40 becomes 15 and updateDuration recalculates the
		// duration, matching the 0 to 15 range checkRate keeps duration enabled for.
		bothRB.addActionListener(new ActionListener() {
	        public void actionPerformed(ActionEvent e) { 
	        	if (bothRB.isSelected()) {
	        		durationLabel.setEnabled(true);
	        		duration.setEnabled(true);
	        		durationUnits.setEnabled(true);
	        		rateHZLabel.setEnabled(true);
	        		rateHZ.setEnabled(true);
	        		int rate = Integer.parseInt(rateHZ.getText());
	        		if (rate > 15) {
	        			rateHZ.setText(String.valueOf(15));
	        			updateDuration();
	        		}
	        	}
	        }
	    });

	    
	    
	    duration.getDocument().addDocumentListener(docListener);
	    // With the rate editable the duration is validated against it. In duration-only mode,
	    // Enter instead has updateRate work out the rate from the duration.
	    duration.addActionListener(new ActionListener() {
	        public void actionPerformed(ActionEvent e) {
	        	if (rateHZ.isEnabled()) {
	        		String str = checkDuration();
	        		if (!str.equals("")) {
	        			Utilities.errorMsg(str);
	        		} else {
	                    Utilities.somethingChanged=true;
	                }
	        	} else {
	        		updateRate();
	        	}
	        }
	    });

	    rateHZ.getDocument().addDocumentListener(docListener);
	    // After a valid rate, updateDuration runs only when duration is disabled (rate-only mode),
	    // so the stored duration follows the rate.
	    rateHZ.addActionListener(new ActionListener() {
	        public void actionPerformed(ActionEvent e) {
	        	String str = checkRate();
	        	if (!str.equals("")) {
	        		Utilities.errorMsg(str);
				} else {
		            Utilities.somethingChanged=true;
		            if (!duration.isEnabled()) {
		            	updateDuration();
		            }
		        }
	        }
	    });

    	// Radio buttons are stacked in one column of the toggle panel. Duration with its unit
    	// combo takes row 0 of durationOrRatePanel, rate takes row 1, and the toggle panel sits in
    	// column 2 spanning both rows.
    	int gridy=0;
    	int startgridx=0;
    	durationRateTogglePanel.setLayout(new GridBagLayout());

    	gbc.weightx=0.5;
        gbc.fill=GridBagConstraints.HORIZONTAL;
    	gbc.gridx=startgridx;
    	gbc.gridy=gridy;
    	gridy++;
    	startgridx++;
    	gbc.anchor=GridBagConstraints.WEST;
        durationRateTogglePanel.add(durationRB,gbc);

    	gbc.gridx=0;
    	gbc.gridy=gridy;
    	gridy++;
    	gbc.anchor=GridBagConstraints.WEST;
    	durationRateTogglePanel.add(rateRB,gbc);

    	gbc.gridx=0;
    	gbc.gridy=gridy;
    	gbc.anchor=GridBagConstraints.WEST;
    	durationRateTogglePanel.add(bothRB,gbc);

    	gridy=0;
    	gbc.gridheight=1;
    	gbc.gridx=0;
    	gbc.gridy=gridy;
    	gridy++;
    	gbc.anchor=GridBagConstraints.EAST;
    	durationOrRatePanel.add(duration,gbc);
    	gbc.gridx=1;
    	durationOrRatePanel.add(durationUnits);
    	gbc.gridx=0;
    	gbc.gridy=gridy;
    	gbc.anchor=GridBagConstraints.EAST;
    	durationOrRatePanel.add(rateHZ,gbc);
    	
    	gbc.gridx=2;
    	gbc.gridy=0;
    	gbc.gridheight=2;
    	gbc.anchor=GridBagConstraints.EAST;
    	durationOrRatePanel.add(durationRateTogglePanel, gbc);

    }
    
    /**
     * Chooses the mode word passed to Utilities.getSpecString: "rate" or "dur" for those buttons,
     * "both" for the third button or whenever the toggle panel is hidden (class codes without a
     * fixed number of points).
     */
    private String getSpecString(int dur, int rate, String event, int is_ftp) {
    	if (durationRateTogglePanel.isVisible()) {
    		if (rateRB.isSelected())
    			return Utilities.getSpecString(dur,rate,event,is_ftp,"rate");
    		else if (durationRB.isSelected())
    			return Utilities.getSpecString(dur,rate,event,is_ftp,"dur");
    		else
    			return Utilities.getSpecString(dur,rate,event,is_ftp,"both");
    	}
    	else
    			return Utilities.getSpecString(dur,rate,event,is_ftp,"both");
    	
    }
    
    /**
     * Builds a partial node for applying one set of edits to many search results. Every field left
     * blank, and pretriggered when "neither" is selected, becomes -99 or "". Empty fields pass
     * validation here because allowEmpty is true.
     */
    public boolean multipleEditApply() {
    	boolean val=true;
    	System.out.println("In multipleEditApply");
        if (!valuesOk(false,true))
            return false;

    	// Create a node to pass us the information we are trying to set.
        int tindex=-99;
        if (!offsetField.getText().trim().equals(""))
        	tindex = Integer.parseInt(offsetField.getText().trim()); 
        	
        // Same source choice as the picker button: raw text for expert users, the accessible
        // description otherwise.
        String sevent="";
        if (Utilities.userMode == Utilities.EXPERTUSER)
            sevent = startEvent.getText();
        else
        	sevent = startEvent.getAccessibleContext().getAccessibleDescription();
        int pret=-99;
        if (triggerGroup.getSelection().getActionCommand().equals("true"))
        	pret = 1;
        else if (triggerGroup.getSelection().getActionCommand().equals("false"))
        	pret = 0;
   	    
        int tmpval=0;
   	    int tdur=-99;
   	    if (!duration.getText().trim().equals("")) {
	   	    tmpval = Integer.parseInt(duration.getText().trim());
	   	    tdur = setDurationToSave(tmpval);
   	    }
   	    int trate=-99;
   	    if (!rateHZ.getText().trim().equals("")) 
   	    	trate = Integer.parseInt(rateHZ.getText().trim());
   	    
        // The -99 and "" values fill every field this form does not edit; only array index, start
        // event, pretriggered, duration and rate carry input.
        DeviceSnapshotNodeInfo nodeinfo = new DeviceSnapshotNodeInfo(-99,"","","",-99,-99,-99,-99,-99,-99,tindex,sevent,pret,tdur,trate,-99,"","","","");
        
        // Edits are forwarded only when the panel was opened from search results. If that frame
        // has no shared instance, val stays true though nothing was applied.
        if (returnTo == Utilities.SEARCHRESULTS) {
	        if (SearchResultsFrame.sharedInstance() != null)
	        	val = SearchResultsFrame.sharedInstance().applyEdits(nodeinfo);
        	}
        else
        	Utilities.informationMsg("Don't know who to return to so no changes will be made");
        
        return val;
    	}

    /**
     * Prepares the form for multiple edit. A non-null node sets classCode from its name, and the
     * block after it sets the duration/rate controls again from classCode, so with null the
     * existing classCode is used. All value fields are then emptied and "neither" selected, so a
     * blank field means leave unchanged.
     */
    public void multipleEditStuff(DeviceSnapshotNodeInfo n) { 
    	if (n != null) {
	    	Utilities.setCursorWait();
	    	classCode = FTPRequest.ftpNameToClassCode(n.getName());
	    	if (classCode != null && (classCode.isFixedNumberPoints())) {
	    		durationRateTogglePanel.setVisible(true);
	    		rateHZLabel.setEnabled(false);
	    		rateHZ.setEnabled(false);
	    		durationLabel.setEnabled(true);
	    		duration.setEnabled(true);
	    		durationUnits.setEnabled(true);
	    	} else {
	    		durationRateTogglePanel.setVisible(false);
	    	}
	    	Utilities.setCursorDefault();
    	}
    	
    	if (classCode != null && (classCode.isFixedNumberPoints())) {
    		durationRateTogglePanel.setVisible(true);
    		rateHZLabel.setEnabled(false);
    		rateHZ.setEnabled(false);
    		durationLabel.setEnabled(true);
    		durationUnits.setEnabled(true);
    		duration.setEnabled(true);
    	} else {
    		durationRateTogglePanel.setVisible(false);
    	}
    	triggerNeither.setSelected(true);
    	offsetField.setText("");
    	duration.setText("");
    	rateHZ.setText("");
    	startEvent.setText("");
    	startEvent.getAccessibleContext().setAccessibleDescription("");
	    if (localUserMode != Utilities.userMode) this.setUserMode(Utilities.userMode);
	    Utilities.somethingChanged=false;
	      }

	/**
	 * Fills the form for a device that is not yet in the table. currentNode gets a placeholder
	 * node with zeroed snapshot values. The case comes from the current tree selection when there
	 * is one, otherwise from the case combo, and in that second path the usage number comes from
	 * the combo's case too.
	 */
	public void showForAdd(
			int atom_i, 
			String name, 
			String desc, 
			String ext, 
			int di, 
		    int pi, 
		   	int size, 
	    	int atomic_size, 
		   	int def_size) {

		adding=true;
		Utilities.setCursorWait();
		fermiNameL.setText(name+"."+ext);
		deviceDescL.setText(desc);
		addedLabel.setVisible(false);
		modifiedLabel.setVisible(false);
		fillCaseCombo();
		caseCB.setVisible(true);
		caseL.setVisible(false);
		int curcaseind=-1;
		
        // Get the current selected case so that when I hit add it will go into the
	    // current case. 
		int usagenum=0;
		// For editType other than 0, the case index stays -1 and the usage number 0.
		if (editType == 0) {
			if (SDAEdit.sharedInstance().currentCaseSelection != null)
				curcaseind = SDAEdit.sharedInstance().currentCaseSelection.index;
		    else {
		        String curCase = (String)caseCB.getSelectedItem();
		        CaseNodeInfo ci = caseMap.get(curCase);
		        curcaseind = ci.index;
		        usagenum = ci.usage_num;
		    }	
		}

		// Placeholder values until the fields are filled in
		currentNode = new DeviceSnapshotNodeInfo(
		    		atom_i, 
		    		name, 
		    		desc, 
		    		ext,
		    		di,
		    		pi,
		    		size,
		    		atomic_size,
		    		def_size,         
		    		curcaseind,  
		    		0,  // array_index
		    		"",  //event --start event
		    		0,    //pretriggered
		    		0,    // durations
		    		0,    //rate_hz,
		    		usagenum,      
		    		"",  //added
		    		"",  //added_date
		    		"",  //modified
		    		"01-Jan-1972 00:00"); 

	    // Only the full form has a usage row to update from the new node.
	    if (editType == 0) {
	    	updateUsageSelected((DeviceSnapshotNodeInfo)currentNode);
        }
	    
		// A class code with a fixed number of points starts in duration-only mode with the toggle
		// shown; otherwise the toggle is hidden and getSpecString falls back to "both".
		classCode = FTPRequest.ftpNameToClassCode(name);
		if (classCode != null && (classCode.isFixedNumberPoints())) {
			durationRateTogglePanel.setVisible(true);
			rateHZLabel.setEnabled(false);
			rateHZ.setEnabled(false);
			durationLabel.setEnabled(true);
			durationUnits.setEnabled(true);
			duration.setEnabled(true);
		} else {
			durationRateTogglePanel.setVisible(false);
		}
		
		// Reset the array index if it is out of range
		int b = checkArrayIndex();
        if (b < 0) {
            offsetField.setText("0");
        }
        else if (b != 0)  {
            offsetField.setText("0");
        }
        if (localUserMode != Utilities.userMode) this.setUserMode(Utilities.userMode);
        Utilities.somethingChanged=false;
        Utilities.setCursorDefault();
	 }


    public boolean updateCurrentDevice() { 
    	return updateCurrentDevice(true);
    }
    
	/**
	 * Writes the form back to the existing row for this atom index, non-FTP flag and case. Before
	 * any change, a clone of the node is saved as SDAEdit.undoRemoveNode; the audit trail compares
	 * it with the updated node and undo can restore it. A bad start event or a row count other
	 * than 1 (0 or an error) returns false. Counts above 1 only show a warning and still count as
	 * success.
	 */
	public boolean updateCurrentDevice(boolean checkValues) { 
        int dur=-1;
        int r_hz=-1;
		// values ok will make sure that all the variables are filled out
		// and some bounds checking is done
		if (currentNode == null) {
    		System.out.println("Something went wrong");
    		return false;
    	}

	    if (SDAEdit.sharedInstance() != null)
		        SDAEdit.undoRemoveNode = (DefaultMutableTreeNode)currentNode.clone();


        if (checkValues && !valuesOk(false,false))
            return false;

        StringBuffer sb = new StringBuffer();
        sb.append("update apvdb.mccusker.snapshot"+Utilities.whichDBtable+" set ");
        
 
		// Store the code for the start event
        int ce = setStartEventString();
        if (ce == 0) {
        	Utilities.errorMsg("Have a bad start event - can't update");
        	return false;
        }
        // Validation uses caseCheck false here, unlike addNewDevice; the row is still found by
        // case_no in the where clause.
        int offs = Integer.parseInt(offsetField.getText().trim());
        ((DeviceSnapshotNodeInfo)currentNode).array_index = offs;
	    sb.append("array_index=");
	    sb.append(((DeviceSnapshotNodeInfo)currentNode).array_index);
	    sb.append(",");
	    
        sb.append(" pretriggered=");
	    if (triggerGroup.getSelection().getActionCommand().equals("true"))
	        ((DeviceSnapshotNodeInfo)currentNode).pretriggered = 1;
	    else
	        ((DeviceSnapshotNodeInfo)currentNode).pretriggered = 0;
	    sb.append(((DeviceSnapshotNodeInfo)currentNode).pretriggered);

	    int val=0;
        val = Integer.parseInt(duration.getText().trim());
        dur = setDurationToSave(val);
        ((DeviceSnapshotNodeInfo)currentNode).duration = dur;
        
        
        r_hz = Integer.parseInt(rateHZ.getText().trim());
        ((DeviceSnapshotNodeInfo)currentNode).rate_hz = r_hz;
	    
	    String spcstring = getSpecString(((DeviceSnapshotNodeInfo)currentNode).duration,
	                			((DeviceSnapshotNodeInfo)currentNode).rate_hz,
	                		    ((DeviceSnapshotNodeInfo)currentNode).startEvent,
	                			Utilities.FALSE);
	    sb.append(", specification='");
	    sb.append(sqlLiteral(spcstring));
	    sb.append("'");

	    ((DeviceSnapshotNodeInfo)currentNode).modified = Utilities.username;
	    ((DeviceSnapshotNodeInfo)currentNode).modifiedDate = Utilities.currentDate();
	    sb.append(", modified_by='");
	    sb.append(sqlLiteral(Utilities.username));
	    sb.append("', modified_date='");
	    sb.append(sqlLiteral(Utilities.currentDate()));
	    sb.append("'");
	    sb.append(" where atom_index=");
	    sb.append(((DeviceSnapshotNodeInfo)currentNode).atom_index);
	    sb.append(" and is_ftp="+Utilities.FALSE);
	    sb.append(" and case_no=");
	    sb.append(((DeviceSnapshotNodeInfo)currentNode).case_no);
	    System.out.println("command to update is '"+sb+"'");
	    int ret = Utilities.commitToDB(sb.toString());
	    // More than one matched row is reported as possible duplicates, but the update stands and
	    // the undo and audit steps below still run.
	    if (ret > 1) { 
	    	Utilities.errorMsg("Update performed on "+ret+" rows in the table.\nMay have duplicate entries in the DB table for this device\n"+
		                                   ((DeviceSnapshotNodeInfo)currentNode).getName());
        }
	    else if (ret != 1) { 
	    	Utilities.errorMsg("Update not successful.\nMay not have found the device "+
		                                   ((DeviceSnapshotNodeInfo)currentNode).getName()+" in the table.");
	        return false;
	    }
	    
	    // Record the undo state and the audit trail
	    if (SDAEdit.sharedInstance() != null) {
		    SDAEdit.undoType = 2;
		    SDAEdit.undoButton.setEnabled(true);
			SDAEdit.undoAddNode = (DeviceSnapshotNodeInfo)currentNode;
	    }

	    Utilities.auditTrail((DeviceNodeInfo)SDAEdit.undoRemoveNode,currentNode,Utilities.AUDITUPDATE);
	    
	    modifiedLabel.setText("modified: "+((DeviceSnapshotNodeInfo)currentNode).modified+" "+((DeviceSnapshotNodeInfo)currentNode).modifiedDate);
	    return true;
      
	}

	/**
	 * Loads an existing node into the form and makes it currentNode. null clears currentNode and
	 * returns after restoring the cursor.
	 */
	public void updateData(DeviceSnapshotNodeInfo n) {
	    adding=false;
    Utilities.setCursorWait();
    currentNode=n;
    if (n == null) {
      System.out.println("Something wrong in updateData");
      Utilities.setCursorDefault();
      return;
        }
    fillCaseCombo();
    currentDeviceNameSelection = String.valueOf(n.atom_index);

    updateUsageCaseSelected(n);
    fermiNameL.setText(n.getFullNameTrim());
    deviceDescL.setText(n.getDescription());
    
    addedLabel.setText("added: "+n.added+" "+n.addedDate);
    modifiedLabel.setText("modified: "+n.modified+" "+n.modifiedDate);
    addedLabel.setVisible(true);  // do this each time - may have changed to multiple edit
    modifiedLabel.setVisible(true);  // do this each time - may have changed from multiple edit
    
    
    // A null start event clears the field.
    String clockText = n.startEvent;
    if (clockText != null) {
    	startEvent.setText(clockText);
    	startEvent.getAccessibleContext().setAccessibleDescription(clockText);
    } else {
    	startEvent.setText("");
    	startEvent.getAccessibleContext().setAccessibleDescription("");
    }
    
	offsetField.setText(String.valueOf(n.array_index));
    if (n.pretriggered == 1)
        triggerTrue.setSelected(true);
    else
        triggerFalse.setSelected(true);
    // The stored duration is shown in unit 2 (combo index 1); currentDurationUnit is set to match
    // so later unit changes convert from it.
    durationUnits.setSelectedIndex(1);
    currentDurationUnit = 2;
    duration.setText(String.valueOf(n.duration));
    rateHZ.setText(String.valueOf(n.rate_hz));

    classCode = FTPRequest.ftpNameToClassCode(n.getName());
	// Fixed-points class codes open in duration-only mode with the toggle shown. Other codes hide
	// the toggle and enable both fields, which getSpecString saves as "both".
	if (classCode != null && (classCode.isFixedNumberPoints())) {
		durationRateTogglePanel.setVisible(true);
		rateHZLabel.setEnabled(false);
		rateHZ.setEnabled(false);
		durationLabel.setEnabled(true);
		durationUnits.setEnabled(true);
		duration.setEnabled(true);
		durationRB.setSelected(true);
	} else {
		durationRateTogglePanel.setVisible(false);
		rateHZLabel.setEnabled(true);
		rateHZ.setEnabled(true);
		durationLabel.setEnabled(true);
		durationUnits.setEnabled(true);
		duration.setEnabled(true);
	}
    if (localUserMode != Utilities.userMode) this.setUserMode(Utilities.userMode);
    // The superclass update runs after the fields here are filled, and the change flag is cleared
    // only after it, so edits made while loading do not count.
    super.updateData(n);
    Utilities.somethingChanged=false;
    Utilities.setCursorDefault();
	}

    private void updateUsageCaseSelected(DeviceSnapshotNodeInfo n) {
    	super.updateUsageCaseSelected(n);
    }

    // Doubles single quotes so the value stays inside its quoted SQL string literal
    private static String sqlLiteral(String s) {
    	if (s == null)
    		return null;
    	return s.replace("'", "''");
    }

    private void updateUsageSelected(DeviceSnapshotNodeInfo n) {
    	super.updateUsageSelected(n);
    }

    /**
     * Shows the combined message from the three-argument valuesOk in an error dialog and returns
     * true only when it is empty.
     */
    private boolean valuesOk(boolean caseCheck, boolean allowEmpty) {
    	String errormsg = valuesOk(caseCheck, allowEmpty, 1);
    	if (!errormsg.equals("")) {
    		Utilities.errorMsg(errormsg);
    		return false;
    	}
    	return true;
    }
    
    /**
     * Returns the superclass messages plus any rate problem, or an empty string when everything
     * passes. A blank rate fails only when allowEmpty is false. A non-number fails. A number goes
     * through checkRate, which can also change the duration/rate controls as it validates.
     */
    public String valuesOk(boolean caseCheck, boolean allowEmpty, int dumpflag) {
	String tmp = "";
	StringBuffer errormessage= new StringBuffer();
        int tmpi = -1;
        
        boolean giveErrorMessage=false;
        
        errormessage.append(super.valuesOk(caseCheck, allowEmpty, dumpflag));
        
        // Check the rate
        tmp = rateHZ.getText().trim();
        if (tmp.equals("") && !allowEmpty) { 
            errormessage.append("\nRate (Hz) should be an integer.");
            giveErrorMessage=true;
        } else if (!tmp.equals("")) {
        	try {
        		tmpi = Integer.parseInt(tmp);
        		String app = checkRate();
        		if (!app.equals("")) {
        			errormessage.append(app);
        			giveErrorMessage=true;	
        		}
        	} catch (java.lang.NumberFormatException e1) {
        		errormessage.append("\nRate (Hz) must be an integer.");
        		giveErrorMessage=true;
        	}
        }
        
	    return errormessage.toString();
        }
    }
