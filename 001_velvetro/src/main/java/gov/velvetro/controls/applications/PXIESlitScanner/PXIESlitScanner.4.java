package gov.velvetro.controls.applications.PXIESlitScanner;

import gov.velvetro.controls.db.CachedResultSet;
import gov.velvetro.controls.db.DbServer;
import gov.velvetro.controls.framework.JControlsFrame;
import gov.velvetro.controls.tools.dialogs.ApplicationMessageWindow;
import java.awt.Color;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Date;
import java.util.Hashtable;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class PXIESlitScanner extends JControlsFrame implements DbServer.Constants
{
    ApplicationMessageWindow messageWindow;

  // From DB
    Date setupFileDate=new Date();
    String setupFileTitle="Initial";
    boolean setupFileProtected=false;

    int daqClockEvent;
    Hashtable<String, String> stepCountDownDeviceHt;
    Hashtable<String, String> slitPositionDeviceHt;

    String slidingSlitDevice;
    String slidingSlitDeviceSet;
    String slidingSlitCountDownDevice ;
    String slidingSlitPositionDevice;
    double slidingSlitStart;
    double slidingSlitStop;
    double slidingSlitSpeed;
    boolean twoWayScan;

    String secondSlitDevice;
    String secondSlitDeviceSet;
    String secondSlitCountDownDevice;
    String secondSlitPositionDevice;
    double secondSlitStart;
    double secondSlitStop;
    double secondSlitStepSize;

    String[] measurementDevice;

    String intensityDevice;
    double intensityMin;
    double intensityMax;
    double intensitySaturation;
    double intensityInitial;
    boolean negativeIntensitySignal;
    boolean phaseSpaceScan;
    double slitSeparation;
    

    String totalBeamCurrentDevice;
    String monitorDevice;
    double monitorMin;
    double monitorMax;
    String beamOnOffDevice;
    boolean restoreInitialCompletion;


    boolean autoColorRange;
    boolean extendedColorPaletteSelection;
    boolean showPoints;
    boolean connectPoints;

    int lineWidth;
    int pointSize;

    boolean grid;
    int slidingSlitAxis;
    boolean plot1D;
    boolean plotContour;
    boolean plotPhaseSpace;
    boolean plotCombined;

    double ionMass;
    double ionEnergy;

    String noiseSubtractionType;
    double manualNoiseSubtractionThreshold;

  // For DB
    String[] DBTables;
    DBSimpleFile dbFile;

    int setupFile;

    boolean doNotSetupDAQ;  // set while a setup is being loaded from the DB


    JComboBox<String> slidingSlitDeviceCB;
    JFormattedTextField slidingSlitStartTF;
    JFormattedTextField slidingSlitStopTF;
    JCheckBox twoWayScanCB;

    JCheckBox negativeIntensitySignalCB;
    JComboBox<String> secondSlitDeviceCB;
    JFormattedTextField secondSlitStartTF;
    JFormattedTextField secondSlitStopTF;
    JFormattedTextField secondSlitStepSizeTF;

    JFormattedTextField[] measurementDeviceTF;

    JFormattedTextField intensityDeviceTF;
    JFormattedTextField intensityMinTF;
    JFormattedTextField intensityMaxTF;
    JFormattedTextField intensitySaturationTF;
    JFormattedTextField intensityInitialTF;
    JFormattedTextField totalBeamCurrentDeviceTF;
    JFormattedTextField monitorDeviceTF;
    JFormattedTextField monitorMinTF;
    JFormattedTextField monitorMaxTF;
    JFormattedTextField beamOnOffDeviceTF;
    JCheckBox restoreInitialCompletionCB;
    ClockEventJComboBox daqClockEventJComboBox;

    JCheckBox phaseSpaceScanCB;

    JFormattedTextField slitSeparationTF;

    JCheckBox autoColorRangeCB;
    JCheckBox extendedColorPaletteSelectionCB;

    JCheckBox showPointsCB;
    JCheckBox connectPointsCB;

    JFormattedTextField lineWidthTF;
    JFormattedTextField pointSizeTF;

    JCheckBox gridCB;
    JComboBox<String> slidingSlitAxisCB;
    JCheckBox plot1DCB;
    JCheckBox plotContourCB;
    JCheckBox plotPhaseSpaceCB;
    JCheckBox plotCombinedCB;

    JFormattedTextField ionMassTF;
    JFormattedTextField ionEnergyTF;

    JComboBox<String> noiseSubtractionTypeCB;
    JFormattedTextField manualNoiseSubtractionThresholdTF;

    JButton stopButton;
    JLabel slidingSlitScanDataLabel;
    JLabel secondSlitScanDataLabel;
    JLabel[] measurementScanDataLabel;
    JPanel[] measurementScanDataPanel;
    JLabel slidingSlitCountDownDataLabel;
    JLabel secondSlitCountDownDataLabel;
    JLabel slidingSlitBasicStatusLabel;
    JLabel secondSlitBasicStatusLabel;

    SetupDMQJobs setupDMQJobs=new SetupDMQJobs();



 //  Running scan
    DoScan doScan=null;



    public boolean readDB(int Index) {

    if(Index <= 0) return false;

    // Columns here must be read in exactly the order writeDB appends them. Table 0 holds the
    // header row: ID, date, title and protection flag. Table 1 holds the settings row.
    CachedResultSet[] cachedResultSets=dbFile.readDB(Index);
    if(cachedResultSets == null) return false;
    // Stays true until the whole row has been applied. It is set only after the read succeeded, so
    // an early false return leaves it untouched.
    doNotSetupDAQ=true;

    CachedResultSet cachedResultSet=cachedResultSets[0];
    CachedResultSet cachedResultSet1=cachedResultSets[1];

    int count=0;
    setupFile=cachedResultSet.getInt(++count);
    setupFileDate=cachedResultSet.getTimestamp(++count); 
    setupFileTitle=cachedResultSet.getString(++count); 
    // Any nonzero stored flag counts as protected.
    setupFileProtected=!(cachedResultSet.getInt(++count) == 0);

    // Column 1 of the settings row is the file ID, so the first ++count reads column 2.
    count=1;
    int tableIndex;
    double tableValue;

    tableIndex=cachedResultSet1.getInt(++count); 
    // The device is stored as a combo-box index, not a name, so reordering the combo's items
    // changes what old setups load.
    slidingSlitDeviceCB.setSelectedIndex(tableIndex);
    slidingSlitDevice=new String((String)slidingSlitDeviceCB.getSelectedItem());
    slidingSlitCountDownDevice=stepCountDownDeviceHt.get(slidingSlitDevice);
    // A missing countdown device becomes an empty string. A missing position device falls back to
    // the slit device name itself.
    if(slidingSlitCountDownDevice == null) slidingSlitCountDownDevice="";
    slidingSlitPositionDevice=slitPositionDeviceHt.get(slidingSlitDevice);
    if(slidingSlitPositionDevice == null)  slidingSlitPositionDevice=new String(slidingSlitDevice);
    // The setting name swaps every ':' for '_', e.g. "X:Y" becomes "X_Y".
    slidingSlitDeviceSet=slidingSlitDevice.replace(':','_');
    slidingSlitScanDataLabel.setText(slidingSlitDevice+": ");
    slidingSlitCountDownDataLabel.setText(slidingSlitCountDownDevice+": ");
    slidingSlitBasicStatusLabel.setText(slidingSlitDevice+":");
    // Runs only after every name for this slit above has been assigned.
    setupDMQJobs.setupEvent();
    setupDMQJobs.setupSetting();
    tableValue=cachedResultSet1.getDouble(++count); 
    slidingSlitStartTF.setValue(new Double(tableValue));
    tableValue=cachedResultSet1.getDouble(++count); 
    slidingSlitStopTF.setValue(new Double(tableValue));
    tableValue=cachedResultSet1.getDouble(++count); 
    // Speed has no text field here and goes straight into the field.
    slidingSlitSpeed=tableValue;

    tableIndex=cachedResultSet1.getInt(++count); 
    secondSlitDeviceCB.setSelectedIndex(tableIndex);
    secondSlitDevice=new String((String)secondSlitDeviceCB.getSelectedItem());
    secondSlitCountDownDevice=stepCountDownDeviceHt.get(secondSlitDevice);
    if(secondSlitCountDownDevice == null) secondSlitCountDownDevice="";
    secondSlitPositionDevice=slitPositionDeviceHt.get(secondSlitDevice);
    if(secondSlitPositionDevice == null)  secondSlitPositionDevice=new String(secondSlitDevice);
    secondSlitDeviceSet=secondSlitDevice.replace(':','_');
    secondSlitScanDataLabel.setText(secondSlitDevice+": ");
    secondSlitCountDownDataLabel.setText(secondSlitCountDownDevice+": ");
    secondSlitBasicStatusLabel.setText(secondSlitDevice+":");
    setupDMQJobs.setupEvent();
    setupDMQJobs.setupSetting();
    tableValue=cachedResultSet1.getDouble(++count); 
    secondSlitStartTF.setValue(new Double(tableValue));
    tableValue=cachedResultSet1.getDouble(++count); 
    secondSlitStopTF.setValue(new Double(tableValue));
    tableValue=cachedResultSet1.getDouble(++count); 
    secondSlitStepSizeTF.setValue(new Double(tableValue));


    String palette;
    palette=cachedResultSet1.getString(++count); 
    intensityDeviceTF.setValue(palette);
    tableValue=cachedResultSet1.getDouble(++count); 
    intensityMinTF.setValue(new Double(tableValue));
    tableValue=cachedResultSet1.getDouble(++count); 
    intensityMaxTF.setValue(new Double(tableValue));
    tableValue=cachedResultSet1.getDouble(++count); 
    intensitySaturationTF.setValue(new Double(tableValue));

    palette=cachedResultSet1.getString(++count); 
    totalBeamCurrentDeviceTF.setValue(palette);
    palette=cachedResultSet1.getString(++count); 
    monitorDeviceTF.setValue(palette);
    tableValue=cachedResultSet1.getDouble(++count); 
    monitorMinTF.setValue(new Double(tableValue));
    tableValue=cachedResultSet1.getDouble(++count); 
    monitorMaxTF.setValue(new Double(tableValue));

    palette=cachedResultSet1.getString(++count); 
    measurementDeviceTF[0].setValue(palette);
    palette=cachedResultSet1.getString(++count); 
    measurementDeviceTF[1].setValue(palette);
    palette=cachedResultSet1.getString(++count); 
    measurementDeviceTF[2].setValue(palette);
    palette=cachedResultSet1.getString(++count); 
    measurementDeviceTF[3].setValue(palette);

    palette=cachedResultSet1.getString(++count); 
    beamOnOffDeviceTF.setValue(palette);

    // Column 23, also read directly by readDBClockeventIndex; moving it means changing that
    // constant too.
    tableIndex=cachedResultSet1.getInt(++count); 
    // The stored index is turned into the combo's item text, then into its event number.
    palette=(String)daqClockEventJComboBox.getItemAt(tableIndex);
    daqClockEventJComboBox.setSelectedItem(palette);
    daqClockEvent=daqClockEventJComboBox.eventFromItem(palette);
    setupDMQJobs.setupEvent();

    // Stored booleans are 0 or nonzero; writeDB writes them back through dbFile.getInteger.
    tableIndex=cachedResultSet1.getInt(++count); 
    negativeIntensitySignalCB.setSelected(tableIndex != 0);
    negativeIntensitySignal=tableIndex != 0;
    tableIndex=cachedResultSet1.getInt(++count); 
    twoWayScanCB.setSelected(tableIndex != 0);
    twoWayScan=tableIndex != 0;
    tableIndex=cachedResultSet1.getInt(++count); 
    restoreInitialCompletionCB.setSelected(tableIndex != 0);
    restoreInitialCompletion=tableIndex != 0;
    tableIndex=cachedResultSet1.getInt(++count); 
    phaseSpaceScanCB.setSelected(tableIndex != 0);
    phaseSpaceScan=tableIndex != 0;

    tableValue=cachedResultSet1.getDouble(++count); 
    slitSeparationTF.setValue(new Double(tableValue));

    tableValue=cachedResultSet1.getDouble(++count); 
    intensityInitialTF.setValue(new Double(tableValue));

    tableIndex=cachedResultSet1.getInt(++count); 
    plot1DCB.setSelected(tableIndex != 0);
    plot1D=tableIndex != 0;
    tableIndex=cachedResultSet1.getInt(++count); 
    plotContourCB.setSelected(tableIndex != 0);
    plotContour=tableIndex != 0;
    tableIndex=cachedResultSet1.getInt(++count); 
    plotPhaseSpaceCB.setSelected(tableIndex != 0);
    plotPhaseSpace=tableIndex != 0;
    tableIndex=cachedResultSet1.getInt(++count); 
    plotCombinedCB.setSelected(tableIndex != 0);
    plotCombined=tableIndex != 0;
    tableIndex=cachedResultSet1.getInt(++count); 
    autoColorRangeCB.setSelected(tableIndex != 0);
    autoColorRange=tableIndex != 0;
    tableIndex=cachedResultSet1.getInt(++count); 
    extendedColorPaletteSelectionCB.setSelected(tableIndex != 0);
    extendedColorPaletteSelection=tableIndex != 0;

    tableIndex=cachedResultSet1.getInt(++count); 
    // The axis is kept as the raw combo index, and the same number is written back.
    slidingSlitAxisCB.setSelectedIndex(tableIndex);
    slidingSlitAxis=tableIndex;

    tableIndex=cachedResultSet1.getInt(++count); 
    showPointsCB.setSelected(tableIndex != 0);
    showPoints=tableIndex != 0;
    tableIndex=cachedResultSet1.getInt(++count); 
    connectPointsCB.setSelected(tableIndex != 0);
    connectPoints=tableIndex != 0;
    tableIndex=cachedResultSet1.getInt(++count); 
    gridCB.setSelected(tableIndex != 0);
    grid=tableIndex != 0;

    tableIndex=cachedResultSet1.getInt(++count); 
    lineWidthTF.setValue(new Integer(tableIndex));
    tableIndex=cachedResultSet1.getInt(++count); 
    pointSizeTF.setValue(new Integer(tableIndex));

    tableValue=cachedResultSet1.getDouble(++count); 
    ionMassTF.setValue(new Double(tableValue));
    tableValue=cachedResultSet1.getDouble(++count); 
    ionEnergyTF.setValue(new Double(tableValue));

    tableIndex=cachedResultSet1.getInt(++count); 
    noiseSubtractionTypeCB.setSelectedIndex(tableIndex);
    // Like the slit devices, the noise type is stored by index and read back as the selected
    // item's text.
    noiseSubtractionType=new String((String)noiseSubtractionTypeCB.getSelectedItem());

    tableValue=cachedResultSet1.getDouble(++count); 
    manualNoiseSubtractionThresholdTF.setValue(new Double(tableValue));

    doNotSetupDAQ=false;


    return true;
    }


  // Read only clockEvent index
    
    public int readDBClockeventIndex(int Index) {

    if(Index <= 0) return -1;

    CachedResultSet[] cachedResultSets=dbFile.readDB(Index);
    if(cachedResultSets == null) return -1;


    CachedResultSet cachedResultSet=cachedResultSets[1];

    // Column 1 is the file ID, then 21 columns of slit, intensity, monitor, measurement and
    // beam-on/off values, so the clock-event index is at 23.
    int count=23;
    int tableIndex=cachedResultSet.getInt(count); 


    return tableIndex;
    }


    public boolean isDBProtected(int Index) {return dbFile.isDBProtected(Index);}

    public String getDBTitle(int Index) {return dbFile.getDBTitle(Index);}

    public boolean deleteDB(int Index,boolean prompt) {return dbFile.deleteDB(Index,prompt);}

    public boolean changeDBProtection(int Index,boolean state){return dbFile.changeDBProtection(Index,state);}


    /**
     * Builds one header row and one settings row and hands both to dbFile. A null title prompts
     * for one, starting from the current title; cancelling returns false and writes nothing.
     */
    public boolean writeDB(int Index, String fileTitle, boolean protect) {

    if(Index <= 0) return false;

    if(fileTitle == null) {

      fileTitle=dbFile.askTitle(setupFileTitle);
      if(fileTitle == null) return false;
    }

    // The append order defines the column layout that readDB and readDBClockeventIndex depend on.
    // Adding, removing or reordering a value breaks reading of every stored setup.
    StringBuffer line=new StringBuffer();

    line.append(Index+" , ");  // file ID
    String separator=" , ";
    line.append(Integer.toString(slidingSlitDeviceCB.getSelectedIndex()) ); line.append(separator);
    // Start and stop values come from the fields, not the text fields that readDB fills.
    line.append(Double.toString(slidingSlitStart) ); line.append(separator);
    line.append(Double.toString(slidingSlitStop) ); line.append(separator);
    line.append(Double.toString(slidingSlitSpeed) ); line.append(separator);

    line.append(Integer.toString(secondSlitDeviceCB.getSelectedIndex()) ); line.append(separator);
    line.append(Double.toString(secondSlitStart) ); line.append(separator);
    line.append(Double.toString(secondSlitStop) ); line.append(separator);
    line.append(Double.toString(secondSlitStepSize) ); line.append(separator);

    line.append(DbServer.PQLQuote(intensityDevice));  line.append(separator);

    line.append(Double.toString(intensityMin) ); line.append(separator);
    line.append(Double.toString(intensityMax) ); line.append(separator);
    line.append(Double.toString(intensitySaturation) ); line.append(separator);

    line.append(DbServer.PQLQuote(totalBeamCurrentDevice)); line.append(separator);
    line.append(DbServer.PQLQuote(monitorDevice)); line.append(separator);

    line.append(Double.toString(monitorMin) ); line.append(separator);
    line.append(Double.toString(monitorMax) ); line.append(separator);

    line.append(DbServer.PQLQuote(measurementDevice[0])); line.append(separator);
    line.append(DbServer.PQLQuote(measurementDevice[1])); line.append(separator);
    line.append(DbServer.PQLQuote(measurementDevice[2])); line.append(separator);
    line.append(DbServer.PQLQuote(measurementDevice[3])); line.append(separator);

    line.append(DbServer.PQLQuote(beamOnOffDevice)); line.append(separator);

    line.append(Integer.toString(daqClockEventJComboBox.getSelectedIndex())); line.append(separator);

    line.append(Integer.toString(dbFile.getInteger(negativeIntensitySignal)) ); line.append(separator);
    line.append(Integer.toString(dbFile.getInteger(twoWayScan)) ); line.append(separator);
    line.append(Integer.toString(dbFile.getInteger(restoreInitialCompletion)) ); line.append(separator);
    line.append(Integer.toString(dbFile.getInteger(phaseSpaceScan)) );line.append(separator);
    line.append(Double.toString(slitSeparation) ); line.append(separator);
    line.append(Double.toString(intensityInitial) ); line.append(separator);
    line.append(Integer.toString(dbFile.getInteger(plot1D)) ); line.append(separator);
    line.append(Integer.toString(dbFile.getInteger(plotContour)) ); line.append(separator);
    line.append(Integer.toString(dbFile.getInteger(plotPhaseSpace)) ); line.append(separator);
    line.append(Integer.toString(dbFile.getInteger(plotCombined)) ); line.append(separator);
    line.append(Integer.toString(dbFile.getInteger(autoColorRange)) );  line.append(separator);
    line.append(Integer.toString(dbFile.getInteger(extendedColorPaletteSelection)) ); line.append(separator);

    line.append(Integer.toString(slidingSlitAxis)); line.append(separator);
    line.append(Integer.toString(dbFile.getInteger(showPoints)) );  line.append(separator);
    line.append(Integer.toString(dbFile.getInteger(connectPoints)) ); line.append(separator);
    line.append(Integer.toString(dbFile.getInteger(grid)) ); line.append(separator);

    line.append(Integer.toString(lineWidth)); line.append(separator);
    line.append(Integer.toString(pointSize)); line.append(separator);

    line.append(Double.toString(ionMass) ); line.append(separator);
    line.append(Double.toString(ionEnergy) ); line.append(separator);
    line.append(Integer.toString(noiseSubtractionTypeCB.getSelectedIndex()) ); line.append(separator);
    // The last value is followed by a space instead of the separator, so no trailing comma is
    // written.
    line.append(Double.toString(manualNoiseSubtractionThreshold)); line.append(" ");



    Date date=new Date();
    // The header row always carries 0 here; the protect argument is passed to dbFile separately.
    int fileProtected=0;

    StringBuffer setup=new StringBuffer();

    setup.append( Index+" , "); // file ID
    setup.append(DbServer.PQLQuote(dbFile.formatDate(date))); setup.append(" , ");
    setup.append(DbServer.PQLQuote(fileTitle)); setup.append(" , ");
    setup.append(Integer.toString(fileProtected));

    // Only the first two entries are filled, so DBTables needs at least two tables.
    String[] stringArray=new String[DBTables.length];
    stringArray[0]=setup.toString();
    stringArray[1]=line.toString();
    if(!dbFile.writeDB(Index, stringArray, protect)) return false;


    // Success
    setupFileDate=date;
    // Always false after a successful write, whatever protect was.
    setupFileProtected=fileProtected != 0;
    setupFileTitle=fileTitle;
    return true;
    }


    public int  selectFile(int Index, boolean prompt) {return dbFile.selectFile(Index,prompt);}



  //*****************************************************************
    class MeasurementDeviceTFPropListener implements  PropertyChangeListener {

      int iiDevice;

      MeasurementDeviceTFPropListener (int iDevice) {iiDevice=iDevice;}

      @Override
      public void propertyChange(PropertyChangeEvent event) {

      String value;

      value=(String)measurementDeviceTF[iiDevice].getValue();
      String newValue=value.trim().toUpperCase();
      // An empty entry clears the device.
      if(newValue.length() <= 0) {value=new String("");
        measurementDevice[iiDevice]= new String(value);
      } else if(newValue.length() < 4) {
        messageWindow.severe("Illegal Name", Color.RED);
        value=new String(measurementDevice[iiDevice]);
      } else {
        StringBuffer nameBuffer=new StringBuffer(newValue);
        // The character at index 1 becomes ':'. This and the upper-casing turn "x_abcd" into
        // "X:ABCD".
        nameBuffer.setCharAt(1,':');
        value=nameBuffer.toString();
        // A name that nameToDi maps to 0 is refused, and the previous name is kept.
        if(nameToDi(value) == 0) {
          value=new String(measurementDevice[iiDevice]);
        } else {
          measurementDevice[iiDevice]=new String(value);
        }
      }
      // The field then shows the stored form: normalized when accepted, the previous name when
      // refused.
      if(!newValue.equals(value)) newValue=value;
      measurementDeviceTF[iiDevice].setValue(newValue);    
      measurementScanDataLabel[iiDevice].setText(measurementDevice[iiDevice]+": ");
      // The panel is shown only while a device is set.
      if(measurementDevice[iiDevice].length() <= 0) {
        measurementScanDataPanel[iiDevice].setVisible(false);
      } else {
        measurementScanDataPanel[iiDevice].setVisible(true);
      }
      // Any change stops a running scan before the DAQ jobs are set up again.
      if(doScan != null && doScan.getScanning()) { stopButton.doClick();
      }
      setupDMQJobs.setupEvent();
      }
    }  // MeasurementDeviceTFPropListener
  //*************************************
  }
