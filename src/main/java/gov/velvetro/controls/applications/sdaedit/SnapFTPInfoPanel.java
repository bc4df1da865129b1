/*
 * Holds the shared fields and logic of an abstract Swing panel for editing a snapshot device's
 * case, array index, start event, pretrigger choice, duration and rate. apply() checks for a
 * username and then hands off by editType to the abstract multiple-edit, bulk-insert, add or
 * update methods. valuesOk() collects validation messages into one string. Most methods read
 * currentNode, classCode, caseMap and SDAEdit.sharedInstance(), so these must be set first.
 * Outside expert mode the start event field shows readable text, and the raw event string is kept
 * in the field's accessible description.
 */
package gov.velvetro.controls.applications.sdaedit;

import gov.velvetro.controls.applications.notify.tools.WholeNumberField;
import gov.velvetro.controls.daq.events.ClockEvent;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DataEventFactory;
import gov.velvetro.controls.daq.events.StateEvent;
import gov.velvetro.controls.daq.snap.ClassCode;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.text.ParseException;
import java.util.Enumeration;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.BevelBorder;
import javax.swing.border.TitledBorder;

abstract class SnapFTPInfoPanel extends JPanel {
	JPanel instance = null;

	JPanel deviceNamePanel = new JPanel();

	JLabel	fermiNameL = new JLabel();
	JLabel	deviceDescL = new JLabel();
	JLabel	addedLabel = new JLabel();
	JLabel	modifiedLabel = new JLabel();

	JLabel caseLabel = new JLabel("Case:");
	JComboBox caseCB = new JComboBox();
	JLabel caseL = new JLabel();
	
	JLabel offsetLabel = new JLabel("Array index");
	JTextField offsetField = new WholeNumberField(0, 12);
	
	JLabel startEventLabel = new JLabel("Start Event:");
	JTextField startEvent = new JTextField(20);
	JButton startEventButton = new JButton("Pick One");
	/**
	 * Set to null again by pickedDataEvent once a picked event has been handled.
	 */
	EventPickerWindow startEventPickerWindow = null;

	JLabel pretriggeredLabel = new JLabel("Pretriggered");
	JRadioButton triggerFalse = new JRadioButton("False");
	JRadioButton triggerTrue = new JRadioButton("True");
	JRadioButton triggerNeither = new JRadioButton("Don't change");
	ButtonGroup triggerGroup = new ButtonGroup();

	/**
	 * Unit codes used by changeDurationUnits and setDurationToSave; currentDurationUnit holds one
	 * of them.
	 */
	static final int MICRO = 3;
	static final int MILLI = 2;
	static final int SEC = 1;
	
	/**
	 * The duration unit combo lists just two entries: Seconds at index 0 and MilliSeconds at index
	 * 1.
	 */
	static Vector<String> units = new Vector<String>();
	static {
		units.add("Seconds");
		units.add("MilliSeconds");
	}

	MyDocumentInputListener docListener = new MyDocumentInputListener();
	/**
	 * The duration text is read as milliseconds until changeDurationUnits records another unit.
	 */
	int currentDurationUnit = MILLI;

	JPanel durationOrRatePanel = new JPanel();
	JLabel durationLabel = new JLabel("Duration:");
	JComboBox durationUnits = new JComboBox(units);
	JTextField duration = new WholeNumberField(0,12);
	
	JLabel rateHZLabel = new JLabel("Rate (Hz):");
	JTextField rateHZ = new DoubleNumberField(0.0,12);

	JLabel usageLabel = new JLabel("Usage");
	JLabel usage = new JLabel();

	boolean adding = false;
	String currentDeviceNameSelection = null;
	
	/**
	 * Keyed by case name cut at its first "(", the same string put in caseCB, so valuesOk can map
	 * the selected item back to its CaseNodeInfo.
	 */
	TreeMap<String,CaseNodeInfo> caseMap = new TreeMap<String,CaseNodeInfo>();
	
	GridBagLayout	gridbag = new GridBagLayout();
	GridBagConstraints	gbc = new GridBagConstraints();
	
	JButton applyButton = new JButton("Apply");

	/**
	 * Starts empty, so the first usage whose name differs from it fills the case combo.
	 */
	String lastUsageSelectionName = "";
	
	/**
	 * apply treats 0 as a single edit, 1 as a bulk insert and 2 as a multiple edit.
	 */
	int editType = 0; // single
	int returnTo = -99;
	ClassCode classCode = null;

	int localUserMode = Utilities.EXPERTUSER;
	
    DeviceNodeInfo currentNode = null;

    public abstract boolean addNewDevice();
    
    /**
     * returns true if the Apply was ok and should proceed.
     */
    public boolean apply() {
		if ( !Utilities.checkForUsername() ) {
			Utilities.errorMsg("This function needs a username.");
			return false;
		}
		// Timing is taken only in debug mode; the multiple-edit and bulk-insert branches return
		// before it is printed.
		long starttime = 0;
		long endtime = 0;
		if (Utilities.debug)
			starttime = System.currentTimeMillis();
		// These branches return the subclass result directly, skipping the success message and the
		// reset of Utilities.somethingChanged.
		if (editType == 2) { // multiple edit
			return multipleEditApply();
		}else if (editType == 1) { // bulk insert
			return bulkInsertApply();
		}else {
			if (adding) {
				if (!addNewDevice()) {
					Utilities.errorMsg("Did not have success adding a new device");
					return false; // new device failed so just get out of here
				}
				// After a successful add the panel switches to update mode: the case is fixed in
				// the label and the added/modified stamps are read from currentNode.
				adding = false;
				// now we have a new device name
				caseL.setText((String)caseCB.getSelectedItem());
				caseL.setVisible(true);
				caseCB.setVisible(false);
				addedLabel.setText("added: "+currentNode.added+" "+currentNode.addedDate);
				modifiedLabel.setText("modified: "+currentNode.modified+" "+currentNode.modifiedDate);
				addedLabel.setVisible(true);
				modifiedLabel.setVisible(true);
			} else { // update currently selected
				if (!updateCurrentDevice()) {
					return false;
				}
			
			}
		}
		if (Utilities.debug) {
			endtime = System.currentTimeMillis();
			// Integer division, so an apply taking under 1000 ms prints 0 seconds.
			System.out.println("snapshot apply took "+((endtime - starttime)/1000)+" seconds");
		}
		Utilities.informationMsg("Apply committed for device.");
		// Cleared only on this path, after a single add or update has succeeded.
		Utilities.somethingChanged = false;
		return true;
    }

    public abstract boolean bulkInsertApply();
    
    public int changeDurationUnits(int unit) {
    	return changeDurationUnits(unit, true);
    }
    /**
     * Converts the duration text from currentDurationUnit to unit by integer arithmetic, e.g. 5
     * SEC to MILLI gives 5000 and 1500 MILLI to SEC gives 1. The new unit is recorded before the
     * empty check, so a blank field returns 0 but still switches units. Text that is not an
     * integer makes parseInt throw NumberFormatException.
     */
    public int changeDurationUnits(int unit, boolean updateField) {
    	String val = duration.getText();
    	int oldcurrent = currentDurationUnit;
    	currentDurationUnit = unit;
    	if ((val == null) || (val.trim().equals("")))
    		return 0;
    	if (unit == oldcurrent)
    		return Integer.parseInt(duration.getText());
    	int valint = Integer.parseInt(val);
		if ((unit == MICRO) && (oldcurrent == MILLI))
			valint *= 1000;
		else if ((unit == MICRO) && (oldcurrent == SEC))			
			valint = (valint*1000*1000);
		else if ((unit == MILLI) && (oldcurrent == MICRO))
			valint = (valint/1000);
		else if((unit == MILLI) && (oldcurrent == SEC))
			valint *= 1000;
		else if ((unit == SEC) && (oldcurrent == MILLI))
			valint = (valint/1000);
		else if ((unit == SEC) && (oldcurrent == MICRO))
			valint = ((valint/1000)/1000);
		// With updateField false the caller gets the converted value and the text stays unchanged.
		if (updateField)
			duration.setText(String.valueOf(valint));
		return valint;
    }
    
    /**
     * returns 0 if the offset looks ok, the max length if the offset is
     * larger than it, or -99 if there is no valid length to check with
     */
    public int checkArrayIndex() {
		// Non-integer text makes parseInt throw; an offset equal to the max passes, since only a
		// greater one is rejected, e.g. max 10 and offset 11 returns 10.
		int offs = Integer.parseInt(offsetField.getText().trim());
		int maxlength = currentNode.getLengthMax();
		if (offs > maxlength) {
			Utilities.informationMsg("max offset for specified length is "+(maxlength));
			return maxlength;
		}
		int deflength = currentNode.getLengthDefault();
		// Falls back to the atomic length; when both are zero, -99 is returned, which valuesOk
		// treats as an error.
		if (deflength == 0)
			deflength = currentNode.getLengthAtomic();
		if (deflength == 0) {
			Utilities.errorMsg("Don't have a valid default length to check the offset with");
			return -99;
		}
		return 0;
    }
    // -------------------------------------------------
    //   checkDuration
    //-------------------------------------------------
    /**
     * Checks the proposed duration; returns an error message,
     * or an empty string if the duration is ok
     */
    public abstract String checkDuration();
    public void checkStartEvent(String event) {
		DataEvent de = null;
		
		// The parse only validates; on failure the field goes back to currentNode's stored start
		// event.
		try {
			de = DataEventFactory.stringToEvent(event);
		}catch (ParseException e) {
			startEvent.setText(currentNode.startEvent);
			Utilities.errorMsg("Invalid data event");
			return;
		}
		// On success only the accessible description and the change flag are updated; the visible
		// text is left as it is.
		startEvent.getAccessibleContext().setAccessibleDescription(event);
	    Utilities.somethingChanged = true;
    }
    public void createDevicePanel() {
    	
	    TitledBorder tb = new TitledBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED,Color.blue,Color.blue.brighter()),"Device");
	    tb.setTitleColor(Color.blue);
	    deviceNamePanel.setBorder(tb);
	    // Two columns, so the name and added stamp fill the first row and the description and
	    // modified stamp the second.
	    deviceNamePanel.setLayout(new GridLayout(0,2));
	    
	    tb = new TitledBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED,Color.blue,Color.blue.brighter()),"Dname");
	    deviceNamePanel.add(fermiNameL);
	    deviceNamePanel.add(addedLabel);
	    deviceNamePanel.add(deviceDescL);
	    deviceNamePanel.add(modifiedLabel);
	    
	}

	public void fillCaseCombo() {
	    // With no shared instance or no current usage, a "tmp" placeholder item is added instead
	    // of real cases.
	    if (SDAEdit.sharedInstance() == null) {
	    	caseCB.addItem("tmp");
	    } else { // switching to a different type of usage so need to update the combo
			if (SDAEdit.sharedInstance().currentUsageSelection == null) {
		    	caseCB.addItem("tmp");
			    return;
			}
			// The combo is rebuilt only when the usage name changes; otherwise only the selection
			// is refreshed below.
			if (!SDAEdit.sharedInstance().currentUsageSelection.name.equals(lastUsageSelectionName)) {
				lastUsageSelectionName = SDAEdit.sharedInstance().currentUsageSelection.name;
				if (caseCB.getItemCount() > 0)
					caseCB.removeAllItems();
				usage.setText(SDAEdit.sharedInstance().currentUsageSelection.name);
				CaseNodeInfo node = null;
				Enumeration e = SDAEdit.sharedInstance().currentUsageSelection.children();
				String nametouse = "";
				while (e.hasMoreElements()) {
					node = (CaseNodeInfo)e.nextElement();
					// Names that match up to "(" share one map key, so the later node replaces the
					// earlier in caseMap while both appear in the combo.
					nametouse = Utilities.splitString(node.name,"(").get(0).toString();
					caseMap.put(nametouse,node);
					caseCB.addItem(nametouse);
				}
			}
			updateCaseSelected();
	    }
	}
	public abstract boolean multipleEditApply();

	public void pickedDataEvent(DataEvent e) {
		// Expert mode shows the raw event string; other modes show readable text and keep the raw
		// string in the accessible description. Each branch compares against its own stored form,
		// so picking the same event again leaves somethingChanged alone.
		if (Utilities.userMode == Utilities.EXPERTUSER) {
			if (!e.toString().equals(startEvent.getText())) {
				startEvent.setText(e.toString());
				startEvent.getAccessibleContext().setAccessibleDescription(e.toString());
				Utilities.somethingChanged = true;
			}
		} else {
			if (!e.toString().equals(startEvent.getAccessibleContext().getAccessibleDescription())) {
				startEvent.setText(DeviceNodeInfo.getReadableStartEventText(e.toString()));
				startEvent.getAccessibleContext().setAccessibleDescription(e.toString());
				Utilities.somethingChanged = true;
			}
		}
		startEventPickerWindow = null;
	}

	/**
	 * @param val -- the number to get converted to milliseconds
	 */
	public int setDurationToSave(int val) {
		int newval = 0;
		// Returns the value in milliseconds, e.g. 3 with SEC gives 3000; MILLI and any other unit
		// leave it as it is.
		if(currentDurationUnit == MILLI) {
			newval = val;
		}else if(currentDurationUnit == SEC) {
			newval = (val*1000);
		}else {newval = val;}
		return newval;
	}

	/**
	 * Stores the start event of the current node, taken from the text
	 * in expert mode and from the accessible description otherwise
	 */
	public int setStartEventString() {
		// The value stored matches the form pickedDataEvent kept for the active mode; the return
		// value is always 1.
		if (Utilities.userMode == Utilities.EXPERTUSER) {
			currentNode.startEvent = startEvent.getText();
		}
		else {
			currentNode.startEvent = startEvent.getAccessibleContext().getAccessibleDescription();
		}
		return 1;
	}

	public void setUserMode(int mode) {
		// Switching to expert mode puts the raw string from the accessible description back in the
		// field and makes it editable.
		if (mode == Utilities.EXPERTUSER) {
			startEvent.setEditable(true);
			startEvent.setText(startEvent.getAccessibleContext().getAccessibleDescription());
		}
		else {
			// For other modes the current text is taken as the raw string, saved to the accessible
			// description and shown as readable text, or as blank when no readable form is
			// returned.
			String eventReadableText = DeviceNodeInfo.getReadableStartEventText(startEvent.getText());
			if (eventReadableText == null) eventReadableText = "";
			startEvent.getAccessibleContext().setAccessibleDescription(startEvent.getText());
			startEvent.setEditable(false);
			startEvent.setText(eventReadableText);
		}
		localUserMode = mode;
	}
	
	public void updateCaseSelected() {
		// Uses the same cut-at-"(" name as fillCaseCombo so the selection matches a combo item.
		if (SDAEdit.sharedInstance().currentCaseSelection != null) {
			caseCB.setSelectedItem(Utilities.splitString(SDAEdit.sharedInstance().currentCaseSelection.name,"(").get(0).toString());
		}
			
        // While adding, the editable combo is shown; otherwise the fixed label is shown.
        if (adding){
		    caseL.setVisible(false);
		    caseCB.setVisible(true);
		} else {
		    caseL.setVisible(true);
		    caseCB.setVisible(false);
		}
	}

	/**
	 * return true if the update was a success
	 */
	public abstract boolean updateCurrentDevice();
	
    public void updateDuration() {
    	// Duration in ms is points * 1000 / rate, truncated to int. For example,
    	// 1000 points at 100 Hz gives 10000.
    	int points = classCode.getMaxPoints();
    	// Zero points or a non-positive rate only shows a message and leaves the duration field
    	// untouched; rate text that is not a number makes parseDouble throw.
    	if (points == 0) {
    		Utilities.informationMsg("max points is zero so can't determine duration");
    		return;
    	}
    	double rate = Double.parseDouble(rateHZ.getText());
    	if (rate <= 0) {
    		Utilities.informationMsg("rate must be above zero so can't determine duration");
    		return;
    	}
    	int dur = (int)(points * 1000 / rate);
    	duration.setText(String.valueOf(dur));
    }
    /**
     * Computes the rate in Hz as points * 1000 / duration in ms, with integer division, e.g. 1000
     * points over 3000 ms gives 333. It returns an error string, or "" on success, and writes
     * rateHZ only when the rate does not exceed classCode.maxSnapRate().
     */
    public String updateRate() {
    	int points = classCode.getMaxPoints();
    	if (points == 0) {
    		return "max points is zero so can't determine rate";
    	}
    	int dur = 0;
    	try {
    		// The duration is first converted to milliseconds by setDurationToSave, so seconds
    		// input is scaled.
    		dur = setDurationToSave(Integer.parseInt(duration.getText()));
    	}
    	catch(NumberFormatException e) {
    		Utilities.informationMsg("duration must be an integer");
    		return "duration must be an integer";
    	}
		if (dur <= 0)
			return "Can't update the rate based on the duration of "+dur;
    	int rate = points*1000/dur;
    	if (rate > classCode.maxSnapRate()) {
    		return "Can't update the rate based on the entered duration." +
    				"\nThe duration is the rate times max points ("+points+").";
    	}
		rateHZ.setText(String.valueOf(rate));
		Utilities.somethingChanged = true;
		return "";
    }
    public void updateUsageCaseSelected(DeviceNodeInfo n) {
		// Looks up the node's case in the shared caseNodes and then that case's usage in
		// usageNodes; both lookups must find an entry or a null is dereferenced.
		Integer tmpI = new Integer(n.case_no);
		CaseNodeInfo c = (CaseNodeInfo)SDAEdit.sharedInstance().caseNodes.get(tmpI);
		String cur = Utilities.splitString(c.name,"(").get(0).toString();
		caseCB.setSelectedItem(cur);
		caseL.setText(cur);
        if (adding){
		    caseL.setVisible(false);
		    caseCB.setVisible(true);
		} else {
		    caseL.setVisible(true);
		    caseCB.setVisible(false);
		}
		tmpI = new Integer(c.usage_num);
		NodeInfo usageinf = SDAEdit.sharedInstance().usageNodes.get(tmpI);
		usage.setText(usageinf.name);
    }
    
    public void updateData(DeviceNodeInfo n) {
	    // Checks the start event against the case's set 1 and set 2 events. A null message means
	    // there is nothing to report, "equal" means a conflict, and any other message is shown as
	    // it is.
	    if (!n.notifiedUserEvent) {
			Integer tmpI = new Integer(n.case_no);
			CaseNodeInfo c = (CaseNodeInfo)SDAEdit.sharedInstance().caseNodes.get(tmpI);
			String msg = Utilities.eventEqualNoDelayReturn(n.startEvent, c.set1);
			if (msg != null) {
				if (msg.equals("equal")) {
					Utilities.errorMsg("Data event conflicts with case's set 1 event");
					// Only a conflict sets the flag; any other message is shown again on every
					// call until one occurs.
					n.notifiedUserEvent = true;
				}
				else
					Utilities.errorMsg(msg);
			}
			msg = Utilities.eventEqualNoDelayReturn(n.startEvent, c.set2);
			if (msg != null) {
				if (msg.equals("equal")) {
					Utilities.errorMsg("Data event conflicts with case's set 2 event");
					n.notifiedUserEvent = true;
				}
				else
					Utilities.errorMsg(msg);
			}
	    }
    }
    
    public void updateUsageSelected(DeviceNodeInfo n) {
		// Same lookups as updateUsageCaseSelected, but only the usage label is updated.
		Integer tmpI = new Integer(n.case_no);
		CaseNodeInfo c = (CaseNodeInfo)SDAEdit.sharedInstance().caseNodes.get(tmpI);
		tmpI = new Integer(c.usage_num);
		NodeInfo usageinf = SDAEdit.sharedInstance().usageNodes.get(tmpI);
		usage.setText(usageinf.name);
    }
    
    
    /**
     * Appends newline-prefixed messages for each failed check and returns them, or "" when all
     * pass. allowEmpty lets blank start event, index and duration fields pass.
     */
    public String valuesOk(boolean caseCheck,boolean allowEmpty, int dumpflag) {
    	String tmp = "";
    	StringBuffer errormessage = new StringBuffer();
    	int tmpi = -1;
		boolean giveErrorMessage = false;
		int delayCheck = -1;
		String curCase = (String)caseCB.getSelectedItem();
		CaseNodeInfo ci = caseMap.get(curCase);
		DataEvent test = null;
		
		if (Utilities.userMode == Utilities.EXPERTUSER) 
			tmp = startEvent.getText();
		else
			tmp = startEvent.getAccessibleContext().getAccessibleDescription();
		if ((tmp.equals("")) && !allowEmpty) {
			errormessage.append("\nStart event should have a valid clock event."+
					"\nThis may mean that the text does not match any valid choices.");
			giveErrorMessage = true;
		}
		else { // need to make sure that the event is delay is valid and that it won't conflict with set events
			if(!tmp.equals("")) {
				try {
					test = DataEventFactory.stringToEvent(tmp);
					// The parsed event's delay is kept for the pretrigger check below.
					delayCheck = (int)test.getDelay();
				}
				catch(NumberFormatException e1) {
					errormessage.append("\nMalformed start event String.  See the class DataEventFactory.");
					System.out.println(e1);
					giveErrorMessage = true;
				}
				catch(ParseException e1) {errormessage.append("\nMalformed start event String.  See the class DataEventFactory.");
					System.out.println(e1);
					giveErrorMessage = true;
				}
				catch(Exception e1) {
					errormessage.append("\nMalformed start event String.  See the class DataEventFactory.");
					System.out.println(e1);
					giveErrorMessage = true;
				}
				if (test != null) {
					// Clock and state events are compared with the case's set events. Set 2 is
					// checked only when set 1 is non-blank and does not conflict. A conflict shows
					// a dialog but adds nothing to the returned message.
					if (test instanceof ClockEvent || test instanceof StateEvent) {
						try{
							if (!ci.set1.trim().equals("")) {
								DataEvent set1 = DataEventFactory.stringToEvent(ci.set1);
								if (Utilities.eventEqualNoDelay(test,set1)) {
									Utilities.errorMsg("Data event conflicts with case's set 1 event");	
								}
								else if (!ci.set2.trim().equals("")) {
									DataEvent set2 = DataEventFactory.stringToEvent(ci.set2);
									if (Utilities.eventEqualNoDelay(test,set2)) {
										Utilities.errorMsg("Data event conflicts with case's set 2 event");					
									}
								}
							}
						}catch(NumberFormatException e1) {
							Utilities.informationMsg("\nMalformed set event String.  See the class DataEventFactory or use the event picker.");
								if (Utilities.debug) e1.printStackTrace();
						}catch(ParseException e1) {
							Utilities.informationMsg("\nMalformed set event String.  See the class DataEventFactory or use the event picker.");
								if (Utilities.debug) e1.printStackTrace();
						}catch(Exception e1) {
							Utilities.informationMsg("\nMalformed set event String.  See the class DataEventFactory or use the event picker.");
								if (Utilities.debug) e1.printStackTrace();
						}
					}
				}
			}
		}
		tmp = offsetField.getText().trim();
		if (tmp.equals("") && !allowEmpty) {
			errormessage.append("\nArray index should be an integer.");
			giveErrorMessage = true;
		}
		else if(!tmp.equals("")) {
			// A negative result means no usable length; a positive one is the max index allowed.
			int b = checkArrayIndex();
			if ( b < 0)
			{ 
				Utilities.informationMsg("Array index value error");
				errormessage.append("\nArray index value error.");
				giveErrorMessage = true;
			}
			else if (b != 0) {
				Utilities.informationMsg("Array index max is "+b+" and min is 0");
				errormessage.append("\nArray index max is "+b+" and min is 0.");
				giveErrorMessage = true;
			}
		}
    	// Stays -1 unless the rate field is disabled, so the delay-versus-duration check below
    	// runs only in that mode.
    	int durCheck = -1;
		tmp = duration.getText().trim();
		if (tmp.equals("") && !allowEmpty) {
			errormessage.append("\nDuration should be an integer.");
			giveErrorMessage = true;
		}
		else if (!tmp.equals("")) {
			try {
				tmpi = Integer.parseInt(tmp);
				// With the rate field enabled, the subclass checks the duration; otherwise the
				// rate is derived from it, which on success also writes rateHZ and sets
				// somethingChanged.
				if (rateHZ.isEnabled()) {
					//check the duration proposed
					String app = checkDuration();
					if (!app.equals("")) {
						errormessage.append(app);
						giveErrorMessage = true;
					}
				}
				else {
					String rateErr = updateRate();
					if (!rateErr.equals("")) {
						errormessage.append("\n"+rateErr);
						giveErrorMessage = true;
					}
					durCheck = tmpi;
				}
			}catch(NumberFormatException e1) {
				errormessage.append("\nDuration must be an integer.");
				giveErrorMessage = true;
			}
		}
		if (triggerGroup.getSelection().getActionCommand().equals("true")){
			// Runs only when both values were found; the delay is compared with the raw duration
			// text in its current unit, e.g. delay 5000 and duration 3000 fails.
			if(durCheck != -1 && delayCheck != -1 && delayCheck > durCheck) {
				errormessage.append("\nDelay can not be longer than Duration.");
				giveErrorMessage = true;
			}
		}
		// For single edits, the duplicate check runs when asked for or when the chosen case
		// differs from the node's current case.
		if ((editType == 0) &&
				((caseCheck) || (currentNode.case_no != ci.index))) {
			if (Utilities.isDuplicate(currentNode, ci.index)) { 
				errormessage.append("\nThis device, "+currentNode+", is already part of the chosen case."+
				"\nIf this device is to be added, a different case will have"+
				"\nto be choosen.");
				giveErrorMessage = true;
			}
		}
		if(giveErrorMessage) {
			return errormessage.toString();
		}else {return "";}
    } //End of valuesOk method    
}
