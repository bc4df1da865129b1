/*
 * Swing form for viewing, adding and editing one FTP snapshot device entry, extending the snapshot
 * panel with duration, rate and pretriggered controls. The constructor lays out rows according to
 * editType, and showForAdd or updateData then load a new or existing DeviceFTPNodeInfo into
 * currentNode and the fields. addNewDevice and updateCurrentDevice validate through valuesOk, copy
 * the field values into currentNode, build an SQL insert or update holding the specification
 * string and commit it, then refresh the tree, audit trail and undo state. bulkInsertApply and
 * multipleEditApply instead hand a filled node to the bulk insert frame or the search results
 * frame, where -99 and empty strings mark values left unchanged.
 */
package gov.velvetro.controls.applications.sdaedit;

import gov.velvetro.controls.daq.items.FTPRequest;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * FTPInfoPanel is the GUI for FTP devices.  It builds on SnapFTPInfoPanel
 * and adds the duration, rate and pretriggered settings.
 *
 */
class FTPInfoPanel extends SnapFTPInfoPanel
{
	private static final long serialVersionUID = 1L;

	static final int MAXPOINTS = 1000000; // max number of duration*rate_hz samples allowed
	/**
	 * Uses edit type 0, the full layout with the case selector and the usage row; both node-based
	 * constructors below build on it.
	 */
	FTPInfoPanel()
	{
		this(0);
	}

	/**
	 * e_type selects how the panel is laid out: 2 sets it up for editing several devices
	 * at once, 1 leaves out the case selector and 0 also shows the usage.
	 * @param e_type is the edit type of the panel (0, 1 or 2).
	 */
	FTPInfoPanel(int e_type)
	{
		// Kept so the start-event button listener, an anonymous class, can hand this panel to
		// EventPickerWindow.
		instance = this;
		editType = e_type;
		fillCaseCombo();
		// The usage label starts from the main window's current usage selection, but only when
		// that window and a selection both exist.
		if(SDAEdit.sharedInstance() != null && SDAEdit.sharedInstance().currentUsageSelection != null)
			usage.setText(SDAEdit.sharedInstance().currentUsageSelection.name);
		setLayout(gridbag);
		caseCB.setEditable(false);

		// make the device name panel
		createDevicePanel();

		// OK - start adding the stuff
		int gridy = 0;
		// gridy counts rows down the panel; each row block reads it and then increments it, so the
		// order of the blocks below is the order on screen. Edit type 2 skips the device name and
		// case rows entirely.
		if(editType != 2)
		{
			gbc.gridx = 0;
			gbc.gridy = gridy;
			gridy++;
			gbc.gridwidth = 2;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			// The device name panel spans both columns so the rows below line up as label and
			// value pairs.
			add(deviceNamePanel,gbc);
			
			gbc.weightx=0.5;
			gbc.gridx = 0;
			gbc.gridheight = 1;
			gbc.gridwidth=1;

			caseCB.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					Utilities.somethingChanged = true;
				}
			});
			// The case row appears only for edit type 0. caseCB and caseL go into the same cell;
			// showForAdd shows the combo and hides the label, so a device being added gets an
			// editable case choice there.
			if(editType != 1)
			{
				gbc.gridy = gridy;
				gridy++;
				gbc.anchor=GridBagConstraints.WEST;
				add(caseLabel,gbc);

				gbc.gridx = 1;
				gbc.anchor=GridBagConstraints.EAST;
				add(caseCB,gbc);
				add(caseL,gbc);
			}
		}

		gbc.weightx=0.5;
		gbc.gridx = 0;
		gbc.gridheight = 1;
		gbc.gridwidth=1;

		offsetField.getDocument().addDocumentListener(docListener);
		// checkArrayIndex returns a negative value for an unreadable index, a positive maximum
		// when the index is out of range and 0 when it is valid; the change flag is set in every
		// case, even after an error message.
		offsetField.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// when user edits the array offset, then make sure it is a valid index value and that
				// the start_index + num_elements is smaller than the max array size.
				int b = checkArrayIndex();
				if(b < 0)
				{
					Utilities.errorMsg("Array index value error");
				}
				else if(b != 0)
				{
					Utilities.errorMsg("Array index max is " + b + " and min is 0");
				}
				Utilities.somethingChanged = true;
			}
		});
		gbc.gridx = 0;
		gbc.gridy = gridy;
		gridy++;
		gbc.anchor=GridBagConstraints.WEST;
		add(offsetLabel,gbc);
		gbc.gridx = 1;
		gbc.anchor=GridBagConstraints.EAST;
		add(offsetField,gbc);


		// The start event field and its picker button share one cell through a nested panel; the
		// shared gbc is reused for the inner layout, so gridx and gridy are reset for the outer
		// row afterwards.
		JPanel startEventPanel = new JPanel(new GridBagLayout());
		gbc.gridx = 0; 
		gbc.gridy = 0;
		startEventPanel.add(startEvent,gbc);
		gbc.gridx = 1; 
		startEventPanel.add(startEventButton,gbc);
		gbc.gridx = 0; 
		gbc.gridy = gridy;
		gridy++;
		gbc.anchor=GridBagConstraints.WEST;
		add(startEventLabel,gbc);
		gbc.gridx = 1; 
		gbc.anchor=GridBagConstraints.EAST;
		add(startEventPanel,gbc);
		// The lowercase document has to be installed before the listener is attached, since
		// setDocument replaces the document and a listener added earlier would stay on the old
		// one.
		startEvent.setDocument(new LowercaseDocument());
		startEvent.getDocument().addDocumentListener(docListener);
		// Expert users see the raw event in the text field, so the picker starts from it;
		// otherwise the accessible description holds the stored event string (updateData writes it
		// there) and seeds the picker.
		startEventButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				startEventPickerWindow = new EventPickerWindow((FTPInfoPanel)instance);
				if(Utilities.userMode == Utilities.EXPERTUSER){
					startEventPickerWindow.setInitial(startEvent.getText());
				}
				else
				{
					startEventPickerWindow.setInitial(startEvent.getAccessibleContext().getAccessibleDescription());
				}
				startEventPickerWindow.setVisible(true);
			}
		});

		gbc.gridx = 0;
		gbc.gridy = gridy;
		gbc.anchor=GridBagConstraints.WEST;
		gbc.gridx = 0;
		gbc.anchor=GridBagConstraints.EAST;
		gbc.gridx = 1;
		
		gbc.gridx = 1;
		gbc.gridy = gridy;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gridy++;
		gbc.gridwidth = 1;


		// build the duration and rate panel
		createDurationRatePanel();

		gbc.gridx = 0;
		gbc.gridy = gridy;
		gbc.anchor=GridBagConstraints.WEST;

		// durationLabel and rateHZLabel are initialized in SnapFTPInfoPanel
		add(durationLabel,gbc);
		// The two labels sit in consecutive rows while the duration and rate panel spans both
		// (gridheight 2), so gridy advances by two and gridheight goes back to 1 for the later
		// rows.
		gbc.gridy = gridy+1;
		add(rateHZLabel,gbc);
		gbc.gridx = 1;
		gbc.gridy = gridy;
		gridy+=2;
		gbc.gridheight=2;
		add(durationOrRatePanel,gbc);
		gbc.gridheight=1;

		// The action commands "true" and "false" are what the save methods read from triggerGroup
		// to set pretriggered to 1 or 0.
		triggerFalse.setActionCommand("false");
		triggerFalse.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				Utilities.somethingChanged = true;
			}
		});
		triggerTrue.setActionCommand("true");
		triggerTrue.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				Utilities.somethingChanged = true;
			}
		});
		// False is the default selection on a fresh panel.
		triggerFalse.setSelected(true);
		triggerGroup.add(triggerFalse);
		triggerGroup.add(triggerTrue);

		JPanel triggerPanel = new JPanel();
		triggerPanel.add(triggerTrue);
		triggerPanel.add(triggerFalse);

		gbc.gridx = 0;
		gbc.gridy = gridy;
		gridy++;
		gbc.anchor=GridBagConstraints.WEST;
		add(pretriggeredLabel,gbc);
		gbc.gridx = 1;
		gbc.anchor=GridBagConstraints.EAST;
		add(triggerPanel,gbc);

		// The usage row is shown only in edit type 0.
		if(editType == 0)
		{
			gbc.gridx = 0;
			gbc.gridy = gridy;
			gridy++;
			gbc.anchor=GridBagConstraints.WEST;
			add(usageLabel,gbc);
			gbc.gridx = 1;
			gbc.anchor=GridBagConstraints.EAST;
			add(usage,gbc);
		}

		applyButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				apply();
			}
		});

		gbc.gridx = 0;
		gbc.gridy = gridy;
		gridy++;
		gbc.anchor=GridBagConstraints.CENTER;
		gbc.gridwidth = 2;
		add(applyButton,gbc);

		// Multi-edit adds a third "neither" button; any command other than "true" or "false" makes
		// multipleEditApply send -99, so the stored pretriggered value is left alone.
		// multipleEditStuff then selects it and blanks the fields.
		if(editType == 2)
		{
			triggerNeither.setActionCommand("neither");
			triggerGroup.add(triggerNeither);
			triggerPanel.add(triggerNeither);

			multipleEditStuff(null);
		}
		setOpaque(true);
		// The change flag is cleared last so the setup steps above do not leave the panel looking
		// edited.
		Utilities.somethingChanged = false;
	}

	FTPInfoPanel(DeviceFTPNodeInfo n)
	{
		// Delegates to edit type 0 and then loads n, marking the panel as editing an existing
		// device rather than adding one.
		this();
		adding = false;
		updateData(n);
	}

	FTPInfoPanel(int atom_ind, String name, String desc, String ext,
			int di, int pi, int size, int atomic_size, int def_size)
	{
		// Builds the full panel and then loads a new, unsaved device from the given details
		// through showForAdd.
		this();
		showForAdd(atom_ind,name,desc,ext,di,pi,size,atomic_size,def_size);
	}

	public boolean addNewDevice()
	{
		// call addNewDevice(checkValues) 
		return addNewDevice(true);
	}

	/**
	 * Requires the currentNode that showForAdd creates. The case comes from the combo through
	 * caseMap, and its index and usage number are written onto the node together with the offset.
	 * With checkValues false the validation is skipped, but the duration, rate and offset text are
	 * still parsed as numbers.
	 */
	public boolean addNewDevice(boolean checkValues)
	{
		// add a device to the database and create a tree node and add the new tree node
		// to SDAEdit tree
		if(currentNode == null)
		{
			System.out.println("Something went wrong in addNewDevice");
			return false;
		}
		String curCase = (String)caseCB.getSelectedItem();
		CaseNodeInfo ci = caseMap.get(curCase);
		if(checkValues && !valuesOk(true,false))
			return false;
		((DeviceFTPNodeInfo)currentNode).case_no = ci.index;
		((DeviceFTPNodeInfo)currentNode).usage_no = ci.usage_num;
		((DeviceFTPNodeInfo)currentNode).array_index = Integer.parseInt(offsetField.getText());

		// have the sql command created as a StringBuffer
		StringBuffer sb = new StringBuffer();
		// Column values are appended in table order: atom index, FTP flag, case, array offset,
		// pretriggered, specification, usage, added by, added date, then an empty modified-by and
		// a fixed modified date.
		sb.append("insert apvdb.jsmith.snapshot" + Utilities.whichDBtable + " values (");
		sb.append(((DeviceFTPNodeInfo)currentNode).atom_index);
		sb.append(",");
		sb.append(Utilities.TRUE); // is_ftp
		sb.append(",");
		sb.append(ci.index); // case number
		sb.append(",");
		sb.append(((DeviceFTPNodeInfo)currentNode).array_index); // index offset
		sb.append(",");
		// set the startEvent field for the node; 0 means a bad start event
		int ce = setStartEventString();
		if(ce==0)
		{
			Utilities.errorMsg("Have a bad start event - can't add");
			return false;
		}
		if(triggerGroup.getSelection().getActionCommand().equals("true"))
			((DeviceFTPNodeInfo)currentNode).pretriggered = 1;
		else
			((DeviceFTPNodeInfo)currentNode).pretriggered = 0;
		sb.append(((DeviceFTPNodeInfo)currentNode).pretriggered);
		sb.append(",");
		// The typed duration goes through setDurationToSave before it is stored, and the
		// specification string is built from the stored duration, rate and start event, so all
		// three have to be set first.
		int val = Integer.parseInt(duration.getText().trim());
		((DeviceFTPNodeInfo)currentNode).duration = setDurationToSave(val);
		((DeviceFTPNodeInfo)currentNode).rate_hz = Double.parseDouble(rateHZ.getText().trim());
		String spcstring = Utilities.getSpecString(((DeviceFTPNodeInfo)currentNode).duration, ((DeviceFTPNodeInfo)currentNode).rate_hz, ((DeviceFTPNodeInfo)currentNode).startEvent,Utilities.TRUE);
		sb.append("'");
		sb.append(sqlString(spcstring)); // specification
		sb.append("'");
		sb.append(",");
		sb.append(((DeviceFTPNodeInfo)currentNode).usage_no); // usage number
		((DeviceFTPNodeInfo)currentNode).added = Utilities.username;
		((DeviceFTPNodeInfo)currentNode).addedDate = Utilities.currentDate();
		sb.append(",'");
		sb.append(sqlString(Utilities.username)); // added by
		sb.append("','");
		sb.append(Utilities.currentDate());  // date added
		sb.append("'");
		sb.append(",'','01-Jan-1972 00:00'"); // modified by, date
		sb.append(")");
		System.out.println("String to commit'" + sb.toString() + "'");

		// Commit the change to the database.
		int ret = Utilities.commitToDB(sb.toString());

		if(ret != 1)
		{
			Utilities.errorMsg("Failed to add the device to the database table\n with command:\n" + sb.toString());
			return false;
		}
		else if(editType == 2)
		{
			Utilities.errorMsg("In add new and multipleEdits flag is set - can't add a new device.");
			return false;
		}
		else
		{
			// add the node to the tree
			if(SDAEdit.sharedInstance() == null)
			{
				Utilities.errorMsg("In add new can't update the GUI\nParent doesn't exist.");
				return false;
			}
			// Only after a successful commit is the node added under its case in the tree, the
			// panel taken out of add mode, the added label filled in, the tree selection moved to
			// the node and an add recorded in the audit trail.
			SDAEdit.sharedInstance().addDeviceToCase((DeviceFTPNodeInfo)currentNode);
			adding = false; // no longer adding - have added.
			Utilities.somethingChanged = false;
			addedLabel.setText("added: "+((DeviceFTPNodeInfo)currentNode).added+" "+((DeviceFTPNodeInfo)currentNode).addedDate);
			SDAEdit.sharedInstance().updateSelectionPath((DeviceFTPNodeInfo)currentNode);
			Utilities.auditTrail(currentNode,Utilities.AUDITADD);
		}
		return true;
	}

	/**
	 * Method called from bulk insert to 'apply' the values.  The node to be inserted is in
	 * currentNode and is handed to the bulk insert frame.
	 */
	public boolean bulkInsertApply()
	{
		// Unlike addNewDevice, no case check is made and nothing is committed here; the node gets
		// its offset, start event, pretriggered flag, duration, rate and added stamp, and the bulk
		// insert frame decides the result.
		if(currentNode == null)
		{
			System.out.println("Something went wrong in bulkInsertApply");
			return false;
		}
		if(!valuesOk(false,false))
			return false;
		((DeviceFTPNodeInfo)currentNode).array_index = Integer.parseInt(offsetField.getText());
		setStartEventString();
		if(triggerGroup.getSelection().getActionCommand().equals("true"))
			((DeviceFTPNodeInfo)currentNode).pretriggered = 1;
		else
			((DeviceFTPNodeInfo)currentNode).pretriggered = 0;
		int val = Integer.parseInt(duration.getText().trim());
		((DeviceFTPNodeInfo)currentNode).duration = setDurationToSave(val);
		((DeviceFTPNodeInfo)currentNode).rate_hz = Double.parseDouble(rateHZ.getText().trim());
		((DeviceFTPNodeInfo)currentNode).added = Utilities.username;
		((DeviceFTPNodeInfo)currentNode).addedDate = Utilities.currentDate();

		// Without a main window or an open bulk insert frame the method reports an error and
		// returns false.
		if(SDAEdit.sharedInstance() != null && SDAEdit.sharedInstance().bulkInsertFrame != null)
			return SDAEdit.sharedInstance().bulkInsertFrame.applyInsert((DeviceFTPNodeInfo)currentNode);
		Utilities.errorMsg("Didn't return with bulk apply");
		return false;
	}


	/**
	 * Returns an empty string when the duration is acceptable, otherwise the message to show. The
	 * selected unit index plus one picks a divisor: 2 divides by 1000, 3 by 1000000, anything else
	 * leaves the number as is; the scaled duration times the rate must not exceed 1000000 points.
	 * For example, 5000 in unit 2 at 1000 Hz gives 5 * 1000 = 5000 points, while 2000 in unit 1 at
	 * 1000 Hz gives 2000000 and fails.
	 */
	public String checkDuration()
	{
		StringBuffer str = new StringBuffer("");
		// convert these values to numbers so we don't do string comparisons.
		int dur = Integer.parseInt(duration.getText());
		double rate = Double.parseDouble(rateHZ.getText());

		// A null classCode yields an empty result, so the duration is accepted after only an
		// information message.
		if(classCode == null)
		{
			Utilities.informationMsg("Can't check type duration - have a null ClassCode");
			return "";
		}
		if(dur <= 0)
		{
			str.append("Duration has to be greater than 0");
		} else {
			double tmpdur = 0.0;
			if( durationUnits.getSelectedIndex()+1 == 2) {
				tmpdur = dur / 1000.0;
			} else if( durationUnits.getSelectedIndex()+1 == 3) {
				tmpdur = dur / 1000000.0;
			} else {
				tmpdur = dur;
			}
			if( (tmpdur * rate) > 1000000) {
				str.append("Duration can not yield more than 1000000 points.");
			}
		}

		return str.toString();
	}

	/**
	 * Nothing is ever appended to the buffer, so the result is always empty; callers that test for
	 * an empty string therefore always treat the rate as accepted here.
	 */
	private String checkRate()
	{
		StringBuffer str = new StringBuffer("");

		// convert the rate value to a double.
		double rate = Double.parseDouble(rateHZ.getText());

		// a rate above the maximum is only reported, not rejected
		if(classCode != null && rate > classCode.maxSnapRate())
		{
			Utilities.informationMsg("Rate is too big.  Max is "+classCode.maxSnapRate() + " - allowing");
		}
		return str.toString();
	}

	/**
		Method creates the panel that has the rate values on it.
	*/
	private void createDurationRatePanel()
	{
		// A local gbc shadows the panel's own constraints, so laying out the sub-panel does not
		// disturb the row settings the constructor keeps using.
		GridBagConstraints gbc = new GridBagConstraints();

		durationOrRatePanel.setLayout(new GridBagLayout());

		// Units are numbered from 1 while the combo indexes from 0, hence the -1 here and the +1
		// in the listener.
		durationUnits.setSelectedIndex(currentDurationUnit - 1);
		durationUnits.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				changeDurationUnits(durationUnits.getSelectedIndex()+1);
			}
		});

		duration.getDocument().addDocumentListener(docListener);
		// When the rate field is enabled, the duration is checked against the rate; when it is
		// disabled, updateRate is called instead.
		duration.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				if(rateHZ.isEnabled()) {
					String str = checkDuration();
					if(!str.equals(""))
						Utilities.errorMsg(str);
					else
						Utilities.somethingChanged = true;
				}
				else
				{
					updateRate();
				}
			}
		});
		rateHZ.getDocument().addDocumentListener(docListener);
		// Since checkRate returns an empty string, this always marks a change; when the duration
		// field is disabled, updateDuration is then called.
		rateHZ.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				String str = checkRate();
				if(!str.equals(""))
					Utilities.errorMsg(str);
				else
				{
					Utilities.somethingChanged = true;
				if(!duration.isEnabled())
					updateDuration();
				}
			}
		});

		gbc.weightx=0.5;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		int gridy = 0;
		gbc.gridheight=1;
		gbc.gridx = 0;
		gbc.gridy = gridy;
		gridy++;
		gbc.anchor=GridBagConstraints.EAST;
		durationOrRatePanel.add(duration,gbc);
		gbc.gridx = 1;
		durationOrRatePanel.add(durationUnits);
		gbc.gridx = 0;
		gbc.gridy = gridy;
		gbc.anchor=GridBagConstraints.EAST;
		durationOrRatePanel.add(rateHZ,gbc);
		gbc.gridx = 2;
		gbc.gridy = 0;
		gbc.gridheight=2;
		gbc.anchor=GridBagConstraints.EAST;
	}

	/**
	 * Validates with empty fields allowed, then builds a DeviceFTPNodeInfo whose unchanged values
	 * are sentinels: an empty offset, duration or rate gives -99, and the "neither" trigger gives
	 * a pretriggered value of -99.
	 */
	public boolean multipleEditApply()
	{
		// this method applies the multiple edit changes
		boolean val = true;

		System.out.println("In multipleEditApply");
		if(!valuesOk(false,true))
			return false;

		int tindex = -99;
		if(!offsetField.getText().trim().equals(""))
			tindex = Integer.parseInt(offsetField.getText().trim());

		// The start event comes from the text field for expert users and otherwise from the
		// accessible description; an empty string marks it as unchanged.
		String sevent = "";
		if(Utilities.userMode == Utilities.EXPERTUSER)
		{
			sevent = startEvent.getText();
		}
		else
		{
			// should have set it when chose value in the start event window
			sevent = startEvent.getAccessibleContext().getAccessibleDescription();
		}

		int pret = -99;
		if(triggerGroup.getSelection().getActionCommand().equals("true"))
			pret = 1;
		else if(triggerGroup.getSelection().getActionCommand().equals("false"))
			pret = 0;

		int tmpval = 0;
		int tdur = -99;
		if(!duration.getText().trim().equals(""))
		{
			tmpval = Integer.parseInt(duration.getText().trim());
			// A typed duration is converted with setDurationToSave just as in single edits, so the
			// receiver gets the saved form.
			tdur = setDurationToSave(tmpval);
		}

		double trate = -99.0;
		if(!rateHZ.getText().trim().equals(""))
			trate = Double.parseDouble(rateHZ.getText().trim());

		DeviceFTPNodeInfo nodeinfo = new DeviceFTPNodeInfo(-99,"","","",-99,-99,-99,-99,-99, -99, tindex,
			sevent,pret,tdur,trate,-99,"","","","");

		// call applyEdits with a DeviceFTPNodeInfo with all of the new values (except the
		// ones that have not been changed - these are filled with -99 
		// ints and doubles and empty strings).
		if(returnTo == Utilities.SEARCHRESULTS)
		{
			// Edits are applied only when returning to the search results and that frame exists;
			// val starts true, so the method also returns true when nothing was applied.
			if(SearchResultsFrame.sharedInstance() != null)
			{
				val = SearchResultsFrame.sharedInstance().applyEdits(nodeinfo);
			}
		}
		else
		{
			// don't know who to return to in the multiple edit arena!
			Utilities.informationMsg("Don't know who to return to so no changes will be made");
		}
		return val;
	}

	/**
	 * Method sets up the GUI for editing multiple devices at the same time.
	 */
	public void multipleEditStuff(DeviceFTPNodeInfo n)
	{
		// classCode is looked up only when a node is passed; the constructor passes null, so
		// classCode keeps its previous value there. The wait cursor covers only the lookup.
		if(n != null)
		{

			Utilities.setCursorWait();
			classCode = FTPRequest.ftpNameToClassCode(n.getName());
			Utilities.setCursorDefault();
		}

		// Selecting "neither" and blanking the fields makes every value start as unchanged,
		// matching the sentinels that multipleEditApply produces for empty input.
		triggerNeither.setSelected(true);
		offsetField.setText("");
		duration.setText("");
		rateHZ.setText("");
		if(localUserMode != Utilities.userMode)
			setUserMode(Utilities.userMode);
		startEvent.setText("");
		startEvent.getAccessibleContext().setAccessibleDescription("");
		Utilities.somethingChanged = false;
	}

	/**
	* Displays the values with no device node and puts the panel in add mode.
	*/
	public void showForAdd(int atom_i, String name, String desc, String ext,
			int di, int pi, int size, int atomic_size, int def_size)
	{
		// showForAdd displays the data in the panel and puts the panel in 'adding' mode. 
		adding = true;
		// The wait cursor is restored at the end; the added and modified labels are hidden because
		// a new device has neither yet.
		Utilities.setCursorWait();
		fermiNameL.setText(name+"."+ext);
		deviceDescL.setText(desc);
		addedLabel.setVisible(false);
		modifiedLabel.setVisible(false);
		triggerFalse.setSelected(true);
		fillCaseCombo();
		caseCB.setVisible(true);
		caseL.setVisible(false);
		int curcaseind = -1;
		int usagenum = 0;
		// For edit type 0 the case comes from the main window's current case selection; only when
		// there is none is it taken from the combo, and only that path sets usagenum, otherwise
		// usage stays 0. Other edit types keep case -1.
		if(editType == 0)
		{
			if(SDAEdit.sharedInstance().currentCaseSelection != null) {
				curcaseind = SDAEdit.sharedInstance().currentCaseSelection.index;
			}
			else
			{
				String curCase = (String)caseCB.getSelectedItem();
				CaseNodeInfo ci = caseMap.get(curCase);
                		curcaseind = ci.index;
                		usagenum = ci.usage_num;
			}
		}
		// The new node starts with offset 0, an empty start event, pretriggered 0, duration 0 and
		// rate 0.0, blank added and modified names, and the same fixed modified date that inserts
		// write.
		currentNode = new DeviceFTPNodeInfo(atom_i,name,desc,ext,di,pi,size,atomic_size,def_size,
				curcaseind,0,"",0,0,0.0,usagenum,"","","","01-Jan-1972 00:00");
		if(editType == 0)
			updateUsageSelected((DeviceFTPNodeInfo)currentNode);

		classCode = FTPRequest.ftpNameToClassCode(name);
		// Any nonzero checkArrayIndex result, negative for an unreadable index or positive for an
		// out-of-range one, resets the offset text to 0.
		int b = checkArrayIndex();
		if(b < 0)
		{
			offsetField.setText("0");
		}
		else if(b != 0)
		{
			offsetField.setText("0");
		}
		// setUserMode runs only when the global user mode differs from the one this panel last
		// applied.
		if(localUserMode != Utilities.userMode)
			setUserMode(Utilities.userMode);
		
		Utilities.somethingChanged = false;
		Utilities.setCursorDefault();
	}

	public boolean updateCurrentDevice()
	{
		return updateCurrentDevice(true);
	}

	/**
	 * Clones currentNode before anything changes so that the undo step and the audit trail both
	 * have the old values. The update statement is keyed by atom index, FTP flag and case number,
	 * and it sets the offset, pretriggered flag, specification and modified stamp.
	 */
	public boolean updateCurrentDevice(boolean checkValues)
	{
		// updates the database table then fixes the tree node and label values

		int dur = -1;
		double r_hz = -1;

		if(currentNode == null)
		{
			System.out.println("Something went wrong");
			return false;
		}

		// saves this node for use in the undo
		if(SDAEdit.sharedInstance() != null)
			SDAEdit.undoRemoveNode = (DefaultMutableTreeNode)currentNode.clone();

		if(checkValues && !valuesOk(false,false))
			return false;

		StringBuffer sb = new StringBuffer();
		sb.append("update apvdb.jsmith.snapshot" + Utilities.whichDBtable + " set ");
		// set the startEvent field for the node; 0 means a bad start event
		int ce = setStartEventString();
		if(ce==0)
		{
			Utilities.errorMsg("Have a bad start event - can't update");
			return false;
		}

		int offs = Integer.parseInt(offsetField.getText().trim());
		((DeviceFTPNodeInfo)currentNode).array_index = offs;
		sb.append("array_index=");
		sb.append(((DeviceFTPNodeInfo)currentNode).array_index);
		sb.append(",");
		sb.append(" pretriggered=");
		if(triggerGroup.getSelection().getActionCommand().equals("true"))
			((DeviceFTPNodeInfo)currentNode).pretriggered = 1;
		else
			((DeviceFTPNodeInfo)currentNode).pretriggered = 0;
		sb.append(((DeviceFTPNodeInfo)currentNode).pretriggered);


		int val = 0;

		val = Integer.parseInt(duration.getText().trim());

		dur = setDurationToSave(val);
		((DeviceFTPNodeInfo)currentNode).duration = dur;
		r_hz = Double.parseDouble(rateHZ.getText().trim());
		((DeviceFTPNodeInfo)currentNode).rate_hz = r_hz;
		String spcstring = Utilities.getSpecString(((DeviceFTPNodeInfo)currentNode).duration, ((DeviceFTPNodeInfo)currentNode).rate_hz, ((DeviceFTPNodeInfo)currentNode).startEvent,Utilities.TRUE);
		sb.append(", specification='");
		sb.append(sqlString(spcstring)); // specification
		sb.append("'");
		((DeviceFTPNodeInfo)currentNode).modified = Utilities.username;
		((DeviceFTPNodeInfo)currentNode).modifiedDate = Utilities.currentDate();
		sb.append(", modified_by='");
		sb.append(sqlString(Utilities.username)); // modified by
		sb.append("', modified_date='");
		sb.append(Utilities.currentDate());  // date modified
		sb.append("'");
		sb.append(" where atom_index=");
		sb.append(((DeviceFTPNodeInfo)currentNode).atom_index);
		sb.append(" and is_ftp="+Utilities.TRUE); // must be ftp
		sb.append(" and case_no=");
		sb.append(((DeviceFTPNodeInfo)currentNode).case_no);

		int ret = Utilities.commitToDB(sb.toString());
		// More than one updated row is only warned about and still counts as success; zero or a
		// negative result fails without any audit or undo changes.
		if(ret > 1)
		{
			Utilities.errorMsg("Update performed on "+ret+" rows in the table.\nMay have duplicate entries in the DB table for this device\n"+((DeviceFTPNodeInfo)currentNode).getName());
		}
		else if(ret != 1)
		{
			Utilities.errorMsg("Update not successful.\nMay not have found the device "+((DeviceFTPNodeInfo)currentNode).getName()+" in the table.");
			return false;
		}

		// record the change in the audit trail
		Utilities.auditTrail((DeviceNodeInfo)SDAEdit.undoRemoveNode,currentNode,Utilities.AUDITUPDATE);

		// set up for undo, if have a parent
		if(SDAEdit.sharedInstance() != null)
		{
			// Undo type 2 pairs the clone saved above, holding the old values, with the live node
			// holding the new ones, and enables the undo button.
			SDAEdit.undoType = 2;
			SDAEdit.undoButton.setEnabled(true);
			SDAEdit.undoAddNode = (DeviceFTPNodeInfo)currentNode; 
		}

		modifiedLabel.setText("modified: "+((DeviceFTPNodeInfo)currentNode).modified+" "+((DeviceFTPNodeInfo)currentNode).modifiedDate);
		return true;
	}

	/**
	 * currentNode is replaced before the null test, so passing null leaves the panel with no node.
	 * The start event goes into both the text and the accessible description so that expert and
	 * non-expert modes read the same value.
	 */
	public void updateData(DeviceFTPNodeInfo n)
	{
		// displays the node in the panel.  This is called with a node only.
		adding = false;
		Utilities.setCursorWait();
		currentNode = n;
		if(n == null)
		{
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
		addedLabel.setVisible(true);
		modifiedLabel.setVisible(true);
		String eventText = n.startEvent;
		if(eventText != null)
		{
			startEvent.setText(eventText);
			startEvent.getAccessibleContext().setAccessibleDescription(eventText);
		}
		else
		{
			startEvent.setText("");
			startEvent.getAccessibleContext().setAccessibleDescription("");
		}
		offsetField.setText(String.valueOf(n.array_index));
		if(n.pretriggered == 1)
			triggerTrue.setSelected(true);
		else
			triggerFalse.setSelected(true);


		// fill out the duration here and the rateHZ here too
		durationUnits.setSelectedIndex(1);
		// Index 1 corresponds to unit 2 under the plus-one numbering, and the stored duration is
		// shown as it is in that unit.
		currentDurationUnit = 2;
		duration.setText(String.valueOf(n.duration));
		rateHZ.setText(String.valueOf(n.rate_hz));
		
		// here enable the rateHZ and the duration field
		classCode = FTPRequest.ftpNameToClassCode(n.getName());
		// All duration and rate controls are re-enabled, whatever an earlier node left disabled.
		rateHZLabel.setEnabled(true);
		rateHZ.setEnabled(true);
		durationLabel.setEnabled(true);
		durationUnits.setEnabled(true);
		duration.setEnabled(true);
		if(localUserMode != Utilities.userMode)
			setUserMode(Utilities.userMode);
			
		// The superclass update runs after this panel's fields are set; the change flag and the
		// cursor are reset only after it.
		super.updateData(n);
		Utilities.somethingChanged = false;
		Utilities.setCursorDefault();
	}

	private void updateUsageCaseSelected(DeviceFTPNodeInfo n)
	{
		super.updateUsageCaseSelected(n);
	}

	/**
	 * Returns null for null; for example a'b becomes a''b. It is used for the specification and
	 * user name written into the statements.
	 */
	private static String sqlString(String s)
	{
		// doubles single quotes so the value stays inside its SQL string literal
		return s == null ? null : s.replace("'", "''");
	}

	private void updateUsageSelected(DeviceFTPNodeInfo n)
	{
		super.updateUsageSelected(n);
	}

	/**
	 * Wraps the string form: it shows any message as an error and returns false, so callers can
	 * simply test a boolean. The 1 is passed through to the superclass check.
	 */
	private boolean valuesOk(boolean caseCheck, boolean allowEmpty)
	{
		String errormsg = valuesOk(caseCheck,allowEmpty,1);
		if(!errormsg.equals(""))
		{
			Utilities.errorMsg(errormsg);
			return false;
		}
		return true;
	}

	/**
	 * Collects the superclass messages, then checks the rate: a blank rate fails unless allowEmpty
	 * is set, and non-blank text has to parse as a double, with a parse failure adding a message.
	 * An empty result means every check passed.
	 */
	public String valuesOk(boolean caseCheck, boolean allowEmpty, int dumpflag)
	{
		String tmp = "";
		StringBuffer errormessage = new StringBuffer();
		boolean giveErrorMessage = false;

		errormessage.append(super.valuesOk(caseCheck,allowEmpty,dumpflag));
		tmp = rateHZ.getText().trim();
		if(tmp.equals("") && !allowEmpty)
		{
			errormessage.append("\nRate (Hz) should have an integer value.");
			giveErrorMessage = true;
		}
		else if(!tmp.equals(""))
		{
			try
			{
				Double.parseDouble(tmp);
				String app = checkRate();
				if(!app.equals(""))
				{
					errormessage.append(app);
					giveErrorMessage = true;
				}
			}
			catch (NumberFormatException e1)
			{
				errormessage.append("\nRate (Hz) must be an integer.");
				giveErrorMessage = true;
			}
		}

		return(errormessage.toString());
	}
}
