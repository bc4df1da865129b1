package gov.velvetro.controls.applications.PXIEQuadEmittanceScan;
import gov.velvetro.controls.db.CachedResultSet;
import gov.velvetro.controls.db.DbServer;
import gov.velvetro.controls.framework.JControlsFrame;
import gov.velvetro.controls.tools.dialogs.ApplicationMessageWindow;
import java.awt.Color;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Date;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class PXIEQuadEmittanceScan extends JControlsFrame implements DbServer.Constants {
  ApplicationMessageWindow messageWindow;

        //Setup Parameters
        Date setupFileDate = new Date();
        String setupFileTitle = "Initial";
        boolean setupFileProtected = false;
        int measurementClockEvent;
        String measurementDelayType;
        int measurementDelayOrPeriod;
        boolean measurementPeriodic;
        int readPeriod;
        int numMeasurementAverage;
        double scraperPlotMin;
        double scraperPlotMax;

        //Quad Parameters
        boolean resetPosition;
        String quadDevice;
        double quadStart;
        double quadStop;
        double quadStepSize;
        double quadPlotMin;
        double quadPlotMax;
        double beamSizePlotMin;
        double beamSizePlotMax;

        //Scraper Parameters
        String scraperDevice;
        double scraperStart;
        double scraperStop;
        double scraperStepSize;
        int scraperPlane;

        //Measurement Parameters
        int maxMeasurementDevices;
        String[] measurementDevice;
        double[] measurementMin;
        double[] measurementMax;

        //Monitor Parameters
        String monitorDevice;
        double monitorMin;
        double monitorMax;
        int monitorType;

        //Scan Other
        int numEventsToWait;
        int numEventsToWaitInitial;
        boolean restoreInitialCompletion;
        boolean restoreInitialStop;

        //Display parameters
        boolean showPoints;
        boolean connectPoints;
        int lineWidth;
        int pointSize;
        boolean grid;

        //Database interface
        String[] DBTables;
        DBSimpleFile dbFile;
        int setupFile;

        //Emittance calculation
        ArrayList<DataFit> dataFits; //all available Fits
        int emittanceFitType;

        //Form GUI components
        JFormattedTextField quadDeviceTF;
        JFormattedTextField quadStartTF;
        JFormattedTextField quadStopTF;
        JFormattedTextField quadStepSizeTF;
        JFormattedTextField quadPlotMinTF, quadPlotMaxTF;
        JFormattedTextField beamSizePlotMinTF, beamSizePlotMaxTF;

        JFormattedTextField scraperDeviceTF;
        JFormattedTextField scraperStartTF;
        JFormattedTextField scraperStopTF;
        JFormattedTextField scraperStepSizeTF;
        JComboBox scraperPlaneCB;
        JFormattedTextField scraperPlotMinTF;
        JFormattedTextField scraperPlotMaxTF;

        JCheckBox resetPositionCB;

        JFormattedTextField[] measurementDeviceTF;
        JFormattedTextField[] measurementMinTF;
        JFormattedTextField[] measurementMaxTF;

        JFormattedTextField monitorDeviceTF;
        JFormattedTextField monitorMaxTF;
        JFormattedTextField monitorMinTF;
        JFormattedTextField numMeasurementAverageTF;
        JComboBox monitorTypeCB;

        JFormattedTextField numEventsToWaitTF;
        JFormattedTextField numEventsToWaitInitialTF;

        JCheckBox restoreInitialCompletionCB;
        JCheckBox restoreInitialStopCB;
        JFormattedTextField readPeriodTF;
        JFormattedTextField measurementDelayOrPeriodTF;
        ClockEventJComboBox measurementClockEventJComboBox;
        JComboBox measurementDelayTypeCB;

        JCheckBox showPointsCB;
        JCheckBox connectPointsCB;
        JFormattedTextField lineWidthTF;
        JFormattedTextField pointSizeTF;
        JCheckBox gridCB;

        JComboBox<DataFit> beamSizeFitCB;
        JComboBox<String> emittanceFitTypeCB;

        //Measurement scan data (below graph)
        JButton stopButton;
        JLabel[] measurementScanDataLabel;
        JPanel[] measurementScanDataPanel;

        SetupDMQJobs setupDMQJobs = new SetupDMQJobs();
        //Quad Scan
        DoScanQuad doScanActive = null;

	// Returns true if the setup could be read from the DB
    public boolean readDB(int setNum) {
	// Set numbers start at 1; zero or negative numbers are rejected without a database access.
	if (setNum <= 0) return false;

	CachedResultSet[] rss = dbFile.readDB(setNum);
	if (rss == null) return false;

	int jj = 0;
	// Result sets arrive in table order: header, setup, measurement devices.
	CachedResultSet tablerssAct1 = rss[jj++];
	CachedResultSet tablerssAct2 = rss[jj++];
	CachedResultSet tablerssAct3 = rss[jj++];
	int temp;
	String stemp;
	double dtemp;

	// Read the header (table 1)
	setupFile = tablerssAct1.getInt(1);
	setupFileDate = tablerssAct1.getTimestamp(2);
	setupFileTitle = tablerssAct1.getString(3);
	// Any nonzero protection value counts as protected.
	setupFileProtected = tablerssAct1.getInt(4) != 0;

	// Read the setup (table2)
	jj = 2;
	String tempStr;
	tempStr = tablerssAct2.getString(jj++);
	quadDeviceTF.setValue(tempStr);

	dtemp = tablerssAct2.getDouble(jj++);
	quadStartTF.setValue(new Double(dtemp));

	dtemp = tablerssAct2.getDouble(jj++);
	quadStopTF.setValue(new Double(dtemp));

	dtemp = tablerssAct2.getDouble(jj++);
	quadStepSizeTF.setValue(new Double(dtemp));

	dtemp = tablerssAct2.getDouble(jj++);
	quadPlotMinTF.setValue(new Double(dtemp));

	dtemp = tablerssAct2.getDouble(jj++);
	quadPlotMaxTF.setValue(new Double(dtemp));

	dtemp = tablerssAct2.getDouble(jj++);
	beamSizePlotMinTF.setValue(new Double(dtemp));

	dtemp = tablerssAct2.getDouble(jj++);
	beamSizePlotMaxTF.setValue(new Double(dtemp));

	tempStr = tablerssAct2.getString(jj++);
	scraperDeviceTF.setValue(tempStr);

	dtemp = tablerssAct2.getDouble(jj++); // start
	scraperStartTF.setValue(new Double(dtemp));

	dtemp = tablerssAct2.getDouble(jj++);
	scraperStopTF.setValue(new Double(dtemp));

	dtemp = tablerssAct2.getDouble(jj++);
	scraperStepSizeTF.setValue(new Double(dtemp));

	dtemp = tablerssAct2.getDouble(jj++);
	scraperPlotMinTF.setValue(new Double(dtemp));

	dtemp = tablerssAct2.getDouble(jj++);
	scraperPlotMaxTF.setValue(new Double(dtemp));

	tempStr = tablerssAct2.getString(jj++);
	monitorDeviceTF.setValue(tempStr);

	dtemp = tablerssAct2.getDouble(jj++);
	monitorMinTF.setValue(new Double(dtemp));

	dtemp = tablerssAct2.getDouble(jj++);
	monitorMaxTF.setValue(new Double(dtemp));

	temp = tablerssAct2.getInt(jj++);
	// The monitor type is stored as the combo index itself.
	monitorTypeCB.setSelectedIndex(temp);
	monitorType = temp;

	temp = tablerssAct2.getInt(jj++); // resetPosition
	resetPositionCB.setSelected(temp != 0);
	resetPosition = temp != 0;

	int numDevices = tablerssAct2.getInt(jj++); // maxMeasurementDevices (current value always wins)
	// The stored device count is ignored; the current maxMeasurementDevices decides how many rows
	// are restored.
	if (numDevices != maxMeasurementDevices) numDevices = maxMeasurementDevices;

	temp = tablerssAct2.getInt(jj++);
	restoreInitialCompletionCB.setSelected(temp != 0);
	restoreInitialCompletion = temp != 0;

	temp = tablerssAct2.getInt(jj++);
	restoreInitialStopCB.setSelected(temp != 0);
	restoreInitialStop = temp != 0;

	temp = tablerssAct2.getInt(jj++);
	numEventsToWaitTF.setValue(new Integer(temp));

	temp = tablerssAct2.getInt(jj++);
	numEventsToWaitInitialTF.setValue(new Integer(temp));

	temp = tablerssAct2.getInt(jj++);
	readPeriodTF.setValue(new Integer(temp));

	int indx = tablerssAct2.getInt(jj++);
	// The saved value is a combo index, so it is resolved against the current combo contents,
	// which must keep their order.
	stemp = (String)measurementClockEventJComboBox.getItemAt(indx);
	measurementClockEventJComboBox.setSelectedItem(stemp);
	measurementClockEvent = measurementClockEventJComboBox.eventFromItem(stemp);
	// Event numbers outside 0..255 mean the measurement is periodic, not tied to a clock event.
	measurementPeriodic = measurementClockEvent < 0 || measurementClockEvent > 255;
	// This runs after measurementClockEvent and measurementPeriodic are set, so the jobs use the
	// restored event.
	setupDMQJobs.setupEvent();

	measurementDelayTypeCB.setSelectedIndex(tablerssAct2.getInt(jj++));
	measurementDelayType = (String)measurementDelayTypeCB.getSelectedItem();

	temp = tablerssAct2.getInt(jj++);
	measurementDelayOrPeriodTF.setValue(new Integer(temp));

	temp = tablerssAct2.getInt(jj++);
	showPointsCB.setSelected(temp != 0);
	showPoints = temp != 0;

	temp = tablerssAct2.getInt(jj++);
	connectPointsCB.setSelected(temp != 0);
	connectPoints = temp != 0;

	temp = tablerssAct2.getInt(jj++);
	gridCB.setSelected(temp != 0);
	grid = temp != 0;

	temp = tablerssAct2.getInt(jj++);
	lineWidthTF.setValue(new Integer(temp));

	temp = tablerssAct2.getInt(jj++);
	pointSizeTF.setValue(new Integer(temp));

	temp = tablerssAct2.getInt(jj++);
	numMeasurementAverageTF.setValue(new Integer(temp));

	temp = tablerssAct2.getInt(jj++);
	scraperPlane = temp;
	// The stored value is the plane constant, but the combo has only two entries: VERTICAL selects
	// index 1, and any other value selects index 0.
	if (temp == EmittanceFit.VERTICAL) temp = 1;
	else temp = 0;
	scraperPlaneCB.setSelectedIndex(temp);

	temp = tablerssAct2.getInt(jj++);
	emittanceFitType = temp;
	// The stored value is the fit type constant; SIGMA selects index 1, and any other value
	// selects index 0.
	if (temp == EmittanceFit.SIGMA) temp = 1;
	else temp = 0;
	emittanceFitTypeCB.setSelectedIndex(temp);

	temp = tablerssAct2.getInt(jj++);// beam size Fit type (fit combo box index)
	// The stored value is a combo index into the available fits, so the fit list order must stay
	// fixed.
	beamSizeFitCB.setSelectedIndex(temp);

	//Fill all possible inputs
	int debugi = 39; //progress loop start
	// Fits and their parameters must be walked in the same order as in writeDB, or every later
	// column shifts onto the wrong parameter.
	for (int fitLoop = 0; fitLoop < dataFits.size(); fitLoop++) {
	    DataFit dataFit = dataFits.get(fitLoop);
	    ArrayList<FitParameter> inputParamsActual = dataFit.getInputParameters(); //default inputs
	    for (int ii = 0; ii < inputParamsActual.size(); ii++) {
		FitParameter fp = inputParamsActual.get(ii);
		dtemp = tablerssAct2.getDouble(debugi++);
		fp.value = dtemp;
		if (fp.fitable) {
		    // Only fitable parameters have a freeze column, so the column count per fit depends on
		    // the fitable flags; the stored flag is applied only when the parameter is also
		    // freezeable.
		    temp = tablerssAct2.getInt(debugi++);
		    if (fp.freezeable) {
			fp.freeze = temp != 0;
		    }
		}
	    }
	    dataFit.setInputParameters(inputParamsActual);
	}

	// Read the setup (table3)

	int jj3 = 1;
	// This reads maxMeasurementDevices triples, while writeDB always stores exactly 10.
	for (int devLoop = 0; devLoop < numDevices; devLoop++) {
	    // Column 1 is the set number, so device n uses columns 3n+2 to 3n+4, e.g. device 0 uses
	    // columns 2, 3 and 4, and device 1 uses columns 5, 6 and 7.
	    int devLoop0 = jj3 + (devLoop * 3);  // actual column
	    tempStr = tablerssAct3.getString(devLoop0 + 1);
	    measurementDeviceTF[devLoop].setValue(tempStr);

	    dtemp = tablerssAct3.getDouble(devLoop0 + 2);
	    measurementMinTF[devLoop].setValue(new Double(dtemp));

	    dtemp = tablerssAct3.getDouble(devLoop0 + 3);
	    measurementMaxTF[devLoop].setValue(new Double(dtemp));
	}
	return true;
    }

    public int readDBClockeventIndex(int setNum) {
	if (setNum <= 0) return -1;

	CachedResultSet[] rss = dbFile.readDB(setNum);
	if (rss == null) return -1;

	int jj = 1;
	// rss[1] is table 2, the same result set readDB uses for the setup.
	CachedResultSet tablerssAct2 = rss[jj++];
	// Column 27 is the clock event combo index: the set number, then 25 setup values precede it in
	// writeDB.
	return (tablerssAct2.getInt(27));
    }

    public boolean isDBProtected(int setNum) {
	return dbFile.isDBProtected(setNum);
    }

    public String getDBTitle(int setNum) {
	return dbFile.getDBTitle(setNum);
    }

    public boolean deleteDB(int setNum, boolean action) {
	return dbFile.deleteDB(setNum, action);
    }

    public boolean changeDBProtection(int setNum, boolean action) {
	return dbFile.changeDBProtection(setNum, action);
    }

    // Write entire database
    public boolean writeDB(int setNum, String sDescription, boolean newTitle) {
	if (setNum <= 0) return false;

	String title = null;
	// With no description the user is asked for a title, defaulting to the current one; cancelling
	// aborts the save.
	if (sDescription == null) { // no title yet
	    title = dbFile.askTitle(setupFileTitle); // ask user for DB title
	    if (title == null) return false;
	}
        if (sDescription != null) {
	    title = sDescription;
	}

	int saveNumMeasurementDevices = 10;

	StringBuffer sbTable1 = new StringBuffer();
	StringBuffer sbTable2 = new StringBuffer();
	StringBuffer sbTable3 = new StringBuffer();
	// Tables 2 and 3 begin with the set number, which is why their readers skip column 1.
	sbTable2.append(setNum + " , ");
	sbTable3.append(setNum + " , ");

	String[] vs = new String[DBTables.length]; // tables
	String sComma = " , ";

	sbTable2.append(DbServer.PQLQuote(quadDevice)); // table2 "quadDevice"
	sbTable2.append(sComma);
	sbTable2.append(Double.toString(quadStart));
	sbTable2.append(sComma);
	sbTable2.append(Double.toString(quadStop));
	sbTable2.append(sComma);
	sbTable2.append(Double.toString(quadStepSize));
	sbTable2.append(sComma);
	sbTable2.append(Double.toString(quadPlotMin)); // table2 "quadPlotMin"
	sbTable2.append(sComma);
	sbTable2.append(Double.toString(quadPlotMax)); // table2 "quadPlotMax"
	sbTable2.append(sComma);
	sbTable2.append(Double.toString(beamSizePlotMin)); // table2 "beamSizePlotMin"
	sbTable2.append(sComma);
	sbTable2.append(Double.toString(beamSizePlotMax)); // table2 "beamSizePlotMax"
	sbTable2.append(sComma);

	sbTable2.append(DbServer.PQLQuote(scraperDevice)); // table2 "scraperDevice"
	sbTable2.append(sComma);
	sbTable2.append(Double.toString(scraperStart));
	sbTable2.append(sComma);
	sbTable2.append(Double.toString(scraperStop));
	sbTable2.append(sComma);
	sbTable2.append(Double.toString(scraperStepSize));
	sbTable2.append(sComma);
	sbTable2.append(Double.toString(scraperPlotMin)); // table2 "scraperPlotMin"
	sbTable2.append(sComma);
	sbTable2.append(Double.toString(scraperPlotMax)); // table2 "scraperPlotMax"
	sbTable2.append(sComma);

	sbTable2.append(DbServer.PQLQuote(monitorDevice)); // table2 "monitorDevice"
	sbTable2.append(sComma);
	sbTable2.append(Double.toString(monitorMin));
	sbTable2.append(sComma);
	sbTable2.append(Double.toString(monitorMax));
	sbTable2.append(sComma);
	sbTable2.append(Integer.toString(monitorType));
	sbTable2.append(sComma);
	// readDB treats any nonzero value in these flag columns as true.
	sbTable2.append(Integer.toString(dbFile.getInteger(resetPosition)));
	sbTable2.append(sComma);
	sbTable2.append(Integer.toString(maxMeasurementDevices));
	sbTable2.append(sComma);
	sbTable2.append(Integer.toString(dbFile.getInteger(restoreInitialCompletion)));
	sbTable2.append(sComma);
	sbTable2.append(Integer.toString(dbFile.getInteger(restoreInitialStop)));
	sbTable2.append(sComma);
	sbTable2.append(Integer.toString(numEventsToWait));
	sbTable2.append(sComma);
	sbTable2.append(Integer.toString(numEventsToWaitInitial));
	sbTable2.append(sComma);
	sbTable2.append(Integer.toString(readPeriod));
	sbTable2.append(sComma);
	// The combo index is stored, not the event number; readDBClockeventIndex reads this column
	// back.
	sbTable2.append(Integer.toString(measurementClockEventJComboBox.getSelectedIndex()));
	sbTable2.append(sComma);
	sbTable2.append(Integer.toString(measurementDelayTypeCB.getSelectedIndex()));
	sbTable2.append(sComma);
	sbTable2.append(Integer.toString(measurementDelayOrPeriod));
	sbTable2.append(sComma);
	sbTable2.append(Integer.toString(dbFile.getInteger(showPoints)));
	sbTable2.append(sComma);
	sbTable2.append(Integer.toString(dbFile.getInteger(connectPoints)));
	sbTable2.append(sComma);
	sbTable2.append(Integer.toString(dbFile.getInteger(grid)));
	sbTable2.append(sComma);
	sbTable2.append(Integer.toString(lineWidth));
	sbTable2.append(sComma);
	sbTable2.append(Integer.toString(pointSize));
	sbTable2.append(sComma);
	sbTable2.append(Integer.toString(numMeasurementAverage));
	sbTable2.append(sComma);
	sbTable2.append(Integer.toString(scraperPlane));
	sbTable2.append(sComma);
	sbTable2.append(Integer.toString(emittanceFitType));
	sbTable2.append(sComma);
	sbTable2.append(Integer.toString(beamSizeFitCB.getSelectedIndex()));

	for (int ii = 0; ii < dataFits.size(); ii++) {
	    DataFit dataFit = dataFits.get(ii);
	    ArrayList<FitParameter> inputParamsActual = dataFit.getInputParameters(); //default inputs
	    for (int jj = 0; jj < inputParamsActual.size(); jj++) {
		FitParameter fp = inputParamsActual.get(jj);
		double value = fp.value;
		sbTable2.append(sComma);
		sbTable2.append(Double.toString(value));
		if (fp.fitable) {
		    int temp = 0;
		    if (fp.freeze) temp = 1;
		    sbTable2.append(sComma);
		    sbTable2.append(Integer.toString(temp));
		}
	    }
	}

	// Table 2 ends here; the fit values above each carry their own leading separator.
	sbTable2.append(" ");
	int ii = 0;
	sComma = " , ";
	// Exactly 10 triples are always written; slots past maxMeasurementDevices get an empty name
	// with a 0.0 minimum and a 10.0 maximum, and devices at index 10 or above are not saved.
	for (ii = 0; ii < saveNumMeasurementDevices; ii++) {
	    if (ii < maxMeasurementDevices) {
		sbTable3.append(DbServer.PQLQuote((String)measurementDeviceTF[ii].getValue()));
		sbTable3.append(sComma);
		sbTable3.append(Double.toString(measurementMin[ii]));
		sbTable3.append(sComma);
		sbTable3.append(Double.toString(measurementMax[ii]));
	    } else {
		sbTable3.append(DbServer.PQLQuote(""));
		sbTable3.append(sComma);
		sbTable3.append(Double.toString(0.0));
		sbTable3.append(sComma);
		sbTable3.append(Double.toString(10.0));
	    }
	    // The last triple is followed by a space instead of a separator, so the value list has no
	    // trailing comma.
	    if (ii == (saveNumMeasurementDevices - 1)) sComma = " ";
	    sbTable3.append(sComma);
	}

	Date date = new Date();

	// entries are always saved unprotected
	int protectibility = 0; // Protected flag bit for this database file entry
	sbTable1.append(setNum + " , ");
	sbTable1.append(DbServer.PQLQuote(dbFile.formatDate(date)));
	sbTable1.append(" , ");
	sbTable1.append(DbServer.PQLQuote(title));
	sbTable1.append(" , ");
	sbTable1.append(Integer.toString(protectibility));

	vs[0] = sbTable1.toString(); // table1 values
	vs[1] = sbTable2.toString(); // table2 values
	vs[2] = sbTable3.toString(); // table3 values

	// The local date, title and protection flag are updated only after the write succeeds.
	if (!dbFile.writeDB(setNum, vs, newTitle)) return false;

	// update local records of setup and protection flag
	setupFileDate = date;
	setupFileProtected = protectibility != 0;
	setupFileTitle = title; // save title for next time
	return true;
    }

    public int selectFile(int setNum, boolean allowDelete) {
	return dbFile.selectFile(setNum, allowDelete);
    }

    /**
     * Validates a typed measurement device name and writes the accepted form back to the field.
     */
    class MeasurementDeviceTFPropListener implements PropertyChangeListener {
      int iiDevice;

      MeasurementDeviceTFPropListener(int iiDevice) {
            this.iiDevice = iiDevice;
        }

        @Override
        public void propertyChange(PropertyChangeEvent e) {
	  String nameLabel, nameTF;
	  nameTF = (String)measurementDeviceTF[iiDevice].getValue();
	  // Names are compared and stored trimmed and upper case; an empty name clears the slot.
	  nameLabel =nameTF.trim().toUpperCase();
	  int len = nameLabel.length();
	  if (len <= 0) {
		measurementDevice[iiDevice] = new String("");
	  }
	  else if (nameLabel.equals("FAKE")) {
	      // FAKE is numbered by slot, e.g. slot 0 becomes FAKE1, while the field keeps showing
	      // FAKE.
	      measurementDevice[iiDevice] = new String("FAKE" + (iiDevice + 1));
	  }
	  else if (len < 4) {
		messageWindow.severe("Illegal Name", Color.RED);
		// Names shorter than 4 characters are rejected, and the previously accepted name is
		// restored.
		nameLabel = new String(measurementDevice[iiDevice]);
	  } else {  //length >= 4
		StringBuffer sbName = new StringBuffer(nameLabel);
		// The second character is forced to a colon, e.g. "n_abc" becomes "N:ABC".
		sbName.setCharAt(1, ':');
		nameLabel = sbName.toString();
		int dev = nameToDi(nameLabel);
		// A zero from nameToDi means the name was not accepted, so the previous name is kept.
		if (dev == 0) {
			nameLabel = new String(measurementDevice[iiDevice]);
		} else {
			measurementDevice[iiDevice] = new String(nameLabel);
		}
	  }
	  if (!nameTF.equals(nameLabel)) nameTF = nameLabel;
	  measurementDeviceTF[iiDevice].setValue(nameTF);

	  measurementScanDataLabel[iiDevice].setText(measurementDevice[iiDevice] + ": ");
	  len = measurementDevice[iiDevice].length();
	  if (len  <= 0) {
		// An empty device hides its scan data panel.
		measurementScanDataPanel[iiDevice].setVisible(false);
	  } else {
		measurementScanDataPanel[iiDevice].setVisible(true);
	  }

	  // Changing a device stops a running scan before the clock event jobs are rebuilt.
	  if (doScanActive != null && doScanActive.getScanning()) stopButton.doClick();

	  setupDMQJobs.setupEvent();  //setup clock event for measurement devices
        }
    }

    class MeasurementMinTFPropListener implements PropertyChangeListener {
      int iiDevice;

      MeasurementMinTFPropListener(int iiDevice) {
            this.iiDevice = iiDevice;
        }

        @Override
        public void propertyChange(PropertyChangeEvent e) {
	  measurementMin[iiDevice] = ((Number)measurementMinTF[iiDevice].getValue()).doubleValue();
	  // Writing back the same value fires no new change event, because equal old and new values
	  // are suppressed.
	  measurementMinTF[iiDevice].setValue(measurementMinTF[iiDevice].getValue());
        }
    }

    class MeasurementMaxTFPropListener implements PropertyChangeListener {
      int iiDevice;

      MeasurementMaxTFPropListener(int iiDevice) {
            this.iiDevice = iiDevice;
        }

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
	  measurementMax[iiDevice] = ((Number)measurementMaxTF[iiDevice].getValue()).doubleValue();
	  measurementMaxTF[iiDevice].setValue(measurementMaxTF[iiDevice].getValue());
        }
    }

    /**
     * Keeps one fit parameter in step with its text field and pushes the whole parameter list back
     * into the fit.
     */
    class BeamSizeFitParameterValueListener implements PropertyChangeListener {

        FitParameter param;
        ArrayList<FitParameter> params;
        DataFit fit;

        BeamSizeFitParameterValueListener(FitParameter param, ArrayList<FitParameter> params, DataFit fit) {
            this.param = param;
            this.params = params;
            this.fit = fit;
        }

        @Override
        public void propertyChange(PropertyChangeEvent e) {
	  // Events from other sources are ignored.
	  if (!(e.getSource() instanceof JFormattedTextField)) return;
	  JFormattedTextField tf = (JFormattedTextField)e.getSource();

	  param.value = ((Number)tf.getValue()).doubleValue();
	  tf.setValue(tf.getValue());

	  // The full list is passed back, not only the changed parameter.
	  fit.setInputParameters(params);
        }
    }

}
