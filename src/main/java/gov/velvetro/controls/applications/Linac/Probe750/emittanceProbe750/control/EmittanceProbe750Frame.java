/*
 * Builds and runs a Swing control window for a wire emittance probe: a settings column for plane,
 * start and stop position and point count, Scan and Abort buttons, live status readouts, and a
 * split pane whose right side shows a phase-space plot. jbInit creates the DAQ client, one
 * ProbeScan per plane (index 0 horizontal, 1 vertical) sharing a single ScanAbort, two one-second
 * Swing timers and all widgets, so it must run before any other method. Starting a scan configures
 * the chosen ProbeScan and runs it on its own thread while scanTimer polls it each second. When
 * the scan ends, the data is plotted through EmittanceProbe and can be saved as a spreadsheet
 * file. Keyed actions switch between probe setups, reopen saved files or launch a separate fitter
 * window.
 */
package gov.velvetro.controls.applications.Linac.Probe750.emittanceProbe750.control;

import gov.velvetro.controls.applications.Linac.Probe750.emittanceProbe750.analysis.EmittanceProbe;
import gov.velvetro.controls.applications.Linac.Probe750.emittanceProbe750.analysis.EmittanceProbeGui;
import gov.velvetro.controls.applications.Linac.Probe750.emittanceProbe750.control.ProbeScan.Probe;
import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.framework.JControlsFrame;
import gov.velvetro.controls.framework.dialogs.MessageViewer;
import gov.velvetro.controls.service.dmq.DaqClient;
import gov.velvetro.controls.service.dmq.DefaultCredentialHandler;
import gov.velvetro.controls.service.dmq.swing.DmqControlButton;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.io.File;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.Timer;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Each timer, button and action-map entry gets its own EmittanceProbe750Actions instance tagged
 * with a name; most names match, or nearly match, one of the package-private methods below.
 */
public class EmittanceProbe750Frame extends JControlsFrame 
{
	private static final long serialVersionUID = 720811914871476335L;
	//----------------------------------------------------------
    //fields offered to external users
    //----------------------------------------------------------
    //none
 
    //----------------------------------------------------------
    //fields only for use within this package
    //----------------------------------------------------------
	Properties props;
	/**
	 * Shared by both ProbeScan objects and the DMQ button; probeScan refuses to start a scan
	 * unless this client's setting permission is enabled.
	 */
	DaqClient daqClient;
	DmqControlButton dmqButton;
	/**
	 * Indexed by plane, 0 horizontal and 1 vertical, the same index as scanPlane and the radio
	 * buttons; both entries are rebuilt whenever the probe setup changes, and an entry is left
	 * null when its constructor throws.
	 */
	ProbeScan[] probeScan;
	/**
	 * One instance is passed to every ProbeScan, so abortScan reaches whichever scan is running;
	 * scanTimer reads it back to tell an aborted scan from a completed one.
	 */
	ScanAbort scanAbort;
	
	JPanel settingsPanel;
	JSplitPane displayPane;

    /**
     * Copied from the settings panel's minimum size once all rows are added, then used as its
     * maximum so the column does not stretch.
     */
    Dimension settingsPanelMinimumSize         = null;
    JRadioButton[] planeRadioButton;
    JTextField startPosTextField;
    JTextField stopPosTextField;
    JTextField numPtsTextField;
    JButton startScanButton;
    JButton abortScanButton;

    JLabel probeHPosLabel;
    JLabel probeVPosLabel;
    JLabel beamCurrentValLabel;
    /**
     * Fires every second to refresh the position and beam-current labels; started in jbInit and
     * not stopped anywhere in this class.
     */
    Timer periodicTimer;
    /**
     * Passed to each ProbeScan and appended to the beam-current label; each probe setup assigns
     * its own value.
     */
    String wireDataEvent;
    /**
     * Polls the running scan once a second; probeScan starts it and scanTimer stops it once the
     * scan reports finished.
     */
    Timer scanTimer;
    /**
     * Plane of the current or last scan, 0 or 1, read from the radio buttons at scan start and
     * reused by scanTimer to reach the same ProbeScan.
     */
    int scanPlane;
  
    /**
     * Set per probe setup and handed to EmittanceProbe, together with the polarity arrays,
     * whenever data is plotted.
     */
    double wireResolution;
    double[] posPolarity;
    double[] anglePolarity;
    /**
     * Holds the path of the last file chosen in either the save or the open dialog and seeds the
     * next chooser.
     */
    String lastDirectoryPath;
    
    //----------------------------------------------------------
    //constants not offered to external users
    //----------------------------------------------------------
    private static final String STARTPOS_KEY_NAME  = "emittanceProbe750.gui.startPos";
    private static final String STOPPOS_KEY_NAME   = "emittanceProbe750.gui.stopPos";
    private static final String NUMPTS_KEY_NAME    = "emittanceProbe750.gui.numPts";

    private static final Dimension DEFAULT_SIZE    = new Dimension(680, 450);
    
    //----------------------------------------------------------
    //private fields
    //----------------------------------------------------------
    private DecimalFormat twoDForm;
    private JLabel probeHLabel;
    private JLabel probeVLabel;
    private JLabel beamCurrentLabel;
    private JLabel posHLabel;
    private JLabel posVLabel;
    /**
     * Selected probe setup; TEST and RFQ change study-pulse control, the vertical readout and the
     * labels.
     */
    private Probe whatProbe;
    
    //----------------------------------------------------------
    //----------------------------------------------------------
    //----------------------------------------------------------
    //method definitions go here
    //----------------------------------------------------------
    //----------------------------------------------------------
    //----------------------------------------------------------
    
    protected void messageDialog(String message)
    {
        // Modal dialog centered on this frame; it carries error text and the settings-disabled
        // warning.
        JOptionPane.showMessageDialog(this, message);
    }
   
    /**
     * Builds all state and widgets in order: properties and probe constants first, then the DAQ
     * client, which the ProbeScan constructors need, then timers, keyed actions and panels. The
     * probe constants here equal those in use750KeV, so a fresh window starts in that setup.
     */
    @Override
	public void jbInit()
    {
    
        props = ApplicationManager.getProperties();
        
        // Shows up to two decimals with no trailing zeros: 1.234 appears as 1.23 and 2.0 as 2.
        twoDForm = new DecimalFormat("#.##");
        
        whatProbe = Probe.KEV750;
        wireDataEvent = "@e,0A";
        wireResolution = 4.058;
        
        // Both polarity arrays hold one sign per plane index 0 and 1, the indices used for
        // probeScan and scanPlane; EmittanceProbe receives the whole arrays.
        posPolarity = new double[2];
        posPolarity[0] = -1.0;
        posPolarity[1] =  1.0;
        anglePolarity = new double[2];
        anglePolarity[0] = -1.0;
        anglePolarity[1] =  1.0;

        // Null makes the first file chooser open in its default directory.
        lastDirectoryPath = null;
        //----------------------------------------------------------
        //set up DMQ button
        //----------------------------------------------------------
        dmqButton                   = new DmqControlButton();
        dmqButton.setText("DMQ Control");
        JPanel dmqPanel = new JPanel();
        dmqPanel.setLayout(new BorderLayout());
        dmqPanel.setBorder(BorderFactory.createLineBorder(Color.blue));
        dmqPanel.add(dmqButton, BorderLayout.CENTER);

        daqClient = new DaqClient();
        daqClient.setCredentialHandler(new DefaultCredentialHandler());
        // A scan only starts while isSettingEnabled is true; when it is false, probeScan shows the
        // DMQ button popup instead.
        daqClient.enableSetting(60, TimeUnit.MINUTES);
        dmqButton.setClient(daqClient);
        
    
        //----------------------------------------------------------
        //set up probe control routines
        //----------------------------------------------------------
        probeScan = new ProbeScan[2];
        scanAbort = new ScanAbort();
        
        // Built before the timers start, since periodicTimer reads probeScan[0] and probeScan[1]
        // on its first tick. A failing constructor is reported in a dialog and leaves that entry
        // null.
        for(int i=0; i<2; i++) {
       	    probeScan[i]=null;
        	try {probeScan[i] = new ProbeScan(whatProbe, i, daqClient, wireDataEvent, scanAbort);}
	   	    catch (Exception ex){messageDialog(ex.getMessage());}
        }
        //set up timers
        //----------------------------------------------------------
        periodicTimer = new Timer(1000, 
                                  new EmittanceProbe750Actions(this, "periodicTimer"));
        // Started at once, so the status labels update from the first second after construction.
        periodicTimer.start();
        
        // Created but not started here; probeScan starts it when a scan begins.
        scanTimer = new Timer(1000, 
                              new EmittanceProbe750Actions(this, "scanTimer"));
    
        //set up keys
        //----------------------------------------------------------
        ActionMap actionMap = getActionMap();
        // Entries are registered by name only; nothing in this method binds keys to them.
        actionMap.put("OpenAction", new EmittanceProbe750Actions(this, "openFile"));
        actionMap.put("750KeV",     new EmittanceProbe750Actions(this, "750KeV"));
        actionMap.put("10MeV",      new EmittanceProbe750Actions(this, "10MeV"));
        actionMap.put("Test",       new EmittanceProbe750Actions(this, "Test"));
        actionMap.put("RFQ",        new EmittanceProbe750Actions(this, "RFQ"));
        actionMap.put("DavesFitter",new EmittanceProbe750Actions(this, "DavesFitter"));
        
        //set up the plane panel
        //----------------------------------------------------------
        JPanel planePanel = new JPanel();  
        planePanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder("Plane"),
        		                                                BorderFactory.createEmptyBorder(5, 5, 5, 5)));
        planePanel.setLayout(new BoxLayout(planePanel, BoxLayout.PAGE_AXIS));
        planeRadioButton = new JRadioButton[2];
        // Horizontal is selected initially, matching scanPlane's default of 0. The buttons are not
        // put in a ButtonGroup, so planeSelect clears the other one by hand.
        planeRadioButton[0] = new JRadioButton("Horizontal", true);
        planeRadioButton[1] = new JRadioButton("Vertical", false);
        planeRadioButton[0].addActionListener(new EmittanceProbe750Actions(this, "selectHorzPlane"));
        planeRadioButton[1].addActionListener(new EmittanceProbe750Actions(this, "selectVertPlane"));
        planePanel.add(planeRadioButton[0]);
        planePanel.add(planeRadioButton[1]);

        //set up the range panel
        //----------------------------------------------------------
        JPanel rangePanel = new JPanel();  
        rangePanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder("Range"),
        		                                                BorderFactory.createEmptyBorder(5, 5, 5, 5)));
        rangePanel.setLayout(new GridLayout(3,3));
        // Values stored by probeScan under the same keys take precedence over the defaults -1.0,
        // 1.0 and 21. The leading space in " 1.0" does no harm, because Double.parseDouble trims
        // whitespace.
        String startPos = props.getProperty(STARTPOS_KEY_NAME);
        startPosTextField = new JTextField((startPos==null)?"-1.0":startPos);
        startPosTextField.setColumns(6);
        rangePanel.add(startPosTextField);
        rangePanel.add(new JLabel("Start Pos. (cm)"));
        String stopPos = props.getProperty(STOPPOS_KEY_NAME);
        stopPosTextField = new JTextField((stopPos==null)?" 1.0":stopPos);
        stopPosTextField.setColumns(6);
        rangePanel.add(stopPosTextField);
        rangePanel.add(new JLabel("Stop   Pos. (cm)"));
        String numPts = props.getProperty(NUMPTS_KEY_NAME);
        numPtsTextField = new JTextField((numPts==null)?"21":numPts);
        numPtsTextField.setColumns(6);
        rangePanel.add(numPtsTextField);
        rangePanel.add(new JLabel("Num. Pts."+"       "));
      
        //set up the scan button panel
        //----------------------------------------------------------
        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new FlowLayout());
        buttonPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(""),
        		BorderFactory.createEmptyBorder(5, 5, 5, 5)));
        startScanButton = new JButton("Scan");
        abortScanButton = new JButton("Abort");
        // Only one of Scan and Abort is visible at a time; probeScan and scanTimer swap them.
        abortScanButton.setVisible(false);
        startScanButton.addActionListener(new EmittanceProbe750Actions(this, "startScan")); 
        abortScanButton.addActionListener(new EmittanceProbe750Actions(this, "abortScan")); 
        buttonPanel.add(startScanButton);
        buttonPanel.add(abortScanButton);
                
        //set up the settings and status panel
        //----------------------------------------------------------
        JPanel statusPanel = new JPanel(new GridBagLayout());        
        statusPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder("Status"),
                                              BorderFactory.createEmptyBorder(5, 5, 5, 5)));
 
        // gc[x][y] places a cell at column x, row y; column 0 gets 10 pixels of internal padding
        // and columns 1 and 2 get 4.
        GridBagConstraints gc[][] = new GridBagConstraints[3][3];
        for (int x = 0; x < 3; x++)
        {
          for (int y = 0; y < 3; y++)
          {
            gc[x][y] = new GridBagConstraints();
            gc[x][y].fill = GridBagConstraints.HORIZONTAL;
            gc[x][y].gridx = x;
            gc[x][y].gridy = y;
            gc[x][y].ipadx = 5;
            if( x == 0 ) gc[x][y].ipadx = 10;
            if( x == 1 ) gc[x][y].ipadx = 4;
            if( x == 2 ) gc[x][y].ipadx = 4;
          }
        }
    
        // Column 0 names the readouts, column 1 holds the values periodicTimer writes and column 2
        // the units; the use* methods relabel columns 0 and 2 for other probes.
        probeHLabel     = new JLabel("L:PROBE3");
        probeHPosLabel  = new JLabel(" ");
        probeVLabel     = new JLabel("L:PROBE4");
        probeVPosLabel  = new JLabel(" ");
        beamCurrentLabel    = new JLabel("L:IHTOR2 "+wireDataEvent);
        beamCurrentValLabel = new JLabel(" ");
        posHLabel       = new JLabel("cm");;
        posVLabel       = new JLabel("cm");
        statusPanel.add(probeHLabel,gc[0][0]);
        statusPanel.add(probeHPosLabel,gc[1][0]);
        statusPanel.add(posHLabel,gc[2][0]);  
        statusPanel.add(probeVLabel,gc[0][1]);
        statusPanel.add(probeVPosLabel,gc[1][1]);
        statusPanel.add(posVLabel,gc[2][1]);  
        statusPanel.add(beamCurrentLabel,gc[0][2]);
        statusPanel.add(beamCurrentValLabel,gc[1][2]);   
        statusPanel.add(new JLabel("mA"),gc[2][2]);  

        
        // Stacks five rows in one column: plane, range, buttons, status and the DMQ button, at
        // gridy 0 to 4.
        settingsPanel = new JPanel(new GridBagLayout());  
        settingsPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder("Settings"),
        		BorderFactory.createEmptyBorder(5, 5, 5, 5)));
        
        //add the first GUI item stats
        //----------------------------------------------------------
        GridBagConstraints gc_ = new GridBagConstraints();
        gc_.fill = GridBagConstraints.HORIZONTAL;
        gc_.gridx = 0;
        gc_.gridy = 0;
        settingsPanel.add(planePanel,gc_);  
        
        //add the next GUI item stats
        //----------------------------------------------------------
        gc_ = new GridBagConstraints();
        gc_.fill = GridBagConstraints.HORIZONTAL;
        gc_.gridx = 0;
        gc_.gridy = 1;
        settingsPanel.add(rangePanel,gc_);     
        
        //add the next GUI item stats
        //----------------------------------------------------------
        gc_ = new GridBagConstraints();
        gc_.fill = GridBagConstraints.HORIZONTAL;
        gc_.gridx = 0;
        gc_.gridy = 2;
        settingsPanel.add(buttonPanel,gc_);   
        
        //add the next GUI item stats
        //----------------------------------------------------------
        gc_ = new GridBagConstraints();
        gc_.fill = GridBagConstraints.HORIZONTAL;
        gc_.gridx = 0;
        gc_.gridy = 3;
        settingsPanel.add(statusPanel,gc_);   
        
        //add the last GUI item stats
        //----------------------------------------------------------
        gc_ = new GridBagConstraints();
        gc_.fill = GridBagConstraints.HORIZONTAL;
        gc_.gridx = 0;
        gc_.gridy = 4;
        settingsPanel.add(dmqButton, gc_);
                
        //resize items and frame
        //----------------------------------------------------------
        settingsPanelMinimumSize = new Dimension(settingsPanel.getMinimumSize());        
        settingsPanel.setMaximumSize(settingsPanelMinimumSize);
        planePanel.setSize(planePanel.getMaximumSize());
        buttonPanel.setSize(buttonPanel.getMaximumSize());
        
        //set up frame
        //----------------------------------------------------------
        getContentPane().setLayout(new BoxLayout(getContentPane(), BoxLayout.X_AXIS));
        getContentPane().add(settingsPanel);
        
        //display some appropriate image 
        //----------------------------------------------------------
        JLabel potatoImage = new JLabel(new ImageIcon(Thread.currentThread().getContextClassLoader().getResource(
                                     "gov/velvetro/controls/applications/Linac/Probe750/files/mr-potato-head.jpg")));                                       		   
        // Adding settingsPanel to the split pane moves it out of the content pane, because a Swing
        // component has only one parent, so the content pane ends up holding displayPane alone.
        // The classpath image fills the right side until a scan or an opened file replaces it via
        // setRightComponent.
        displayPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, settingsPanel, potatoImage);
        getContentPane().add(displayPane);
     }
   
    /**
     * Any value other than 0 or 1 changes nothing. The two branches keep exactly one radio button
     * selected, since the buttons share no group.
     */
    void planeSelect(int i) {
	 if(i == 0) {
	        planeRadioButton[0].setSelected(true);
	        planeRadioButton[1].setSelected(false);
	 }
	 if(i == 1) {
	        planeRadioButton[0].setSelected(false);
	        planeRadioButton[1].setSelected(true);
	 }
    }
            
    /**
     * Steps run in a fixed order: check settings, confirm, swap buttons, parse inputs, save them,
     * configure the chosen plane's ProbeScan, then start polling and the scan thread. Each early
     * return leaves the Scan button visible.
     */
    void probeScan() { 
	 //is the DAQ on?
     //-------------------------------------------------------------     
     if (! daqClient.isSettingEnabled()) {
         messageDialog("Settings Disabled");
         dmqButton.showPopup();
         return;
     }
     
     //confirm this option
     //-------------------------------------------------------------
     Object[] options = {"Ok",
 	    			    "Abort"};
  	 // Option 0 is Ok; closing the dialog returns -1 and, like choosing Abort, cancels the scan.
  	 int value = JOptionPane.showOptionDialog(this, "Throw all unnecessary beam switches",
  		      "Confirm",
  		      JOptionPane.YES_NO_OPTION,
  		      JOptionPane.WARNING_MESSAGE,
  		      null,
  		      options,
  		      options[0]);
  	 if(value != 0) return;	 
     
  	 //set Scan and Abort buttons
  	 //-------------------------------------------------------------
     startScanButton.setVisible(false);
     abortScanButton.setVisible(true); 
	 
     //set scan data
     //-------------------------------------------------------------
     
     double startPos = 0.0;
     double stopPos = 0.0;
     int numPts = 0; 
     
     try{
    	 // Parsing happens after the buttons are swapped, so the catch puts them back. Example:
    	 // "21.5" in the points field fails Integer.parseInt and returns before any property is
    	 // saved.
    	 startPos = Double.parseDouble(startPosTextField.getText());
         stopPos = Double.parseDouble(stopPosTextField.getText());
         numPts = Integer.parseInt(numPtsTextField.getText());
     }
     catch(NumberFormatException e) {
    	 messageDialog(e.getMessage());
    	 startScanButton.setVisible(true);
    	 abortScanButton.setVisible(false);
         return;
     }
     // Saved only after all three fields parse, under the keys jbInit reads as defaults.
     props.setProperty(STARTPOS_KEY_NAME, startPosTextField.getText());
     props.setProperty(STOPPOS_KEY_NAME, stopPosTextField.getText());
     props.setProperty(NUMPTS_KEY_NAME, numPtsTextField.getText());
     
     scanPlane = 0; 
     // Plane 1 is chosen only when Vertical is selected; any other state scans plane 0.
     if(planeRadioButton[1].isSelected()) scanPlane = 1;
     
     probeScan[scanPlane].setStartPos(startPos);
     probeScan[scanPlane].setStopPos(stopPos);
     probeScan[scanPlane].setNumMeas(numPts);
         
     // Study-pulse control is turned off for TEST and RFQ and on for the 750 keV and 10 MeV
     // setups.
     if(whatProbe == Probe.TEST || whatProbe == Probe.RFQ) {
   	   probeScan[scanPlane].setControlStudyPulse(false);
     }             
     else {
   	   probeScan[scanPlane].setControlStudyPulse(true);
     }
     
     //start processing
     //-------------------------------------------------------------
     scanTimer.start(); 
     new Thread(probeScan[scanPlane]).start();  
     Date date = new Date();
     String dateStr = date.toString();
     getWidget("Status").setText(dateStr+": "+"Scan Started");	  
     MessageViewer.publish(dateStr+": "+"Scan Started");
    }
	     
    /**
     * Only raises the shared flag. The button swap and the "Scan Aborted!" status wait until
     * scanTimer sees isScanFinished turn true.
     */
    void abortScan() {
    	scanAbort.setScanAbort(); 
    }
	  
    /**
     * Runs every second on the Swing thread. Positions come from each plane's probe control. For
     * TEST and RFQ the vertical value is blanked, matching their empty vertical label. Any
     * exception while reading beam current shows "no data".
     */
    void periodicTimer() { 
      probeHPosLabel.setText(twoDForm.format(probeScan[0].getProbeControl().getProbePositionReading().getDevicedata().doubleValue()));
      if(whatProbe == Probe.TEST || whatProbe == Probe.RFQ)
    	  probeVPosLabel.setText("       ");
      else
    	  probeVPosLabel.setText(twoDForm.format(probeScan[1].getProbeControl().getProbePositionReading().getDevicedata().doubleValue()));
      try {
	      double beamCurrentVal = probeScan[0].getProbeWireReader().getBeamCurrent();
	      beamCurrentValLabel.setText(twoDForm.format(beamCurrentVal));
      }
      catch(Exception e) {
    	  beamCurrentValLabel.setText("no data");
      }
      
    }
	 
    /**
     * Does nothing until the scan reports finished. It then reports success or abort; on success
     * it plots the data and offers to save it. In both cases the buttons are restored and the
     * timer is stopped, after any save dialog closes.
     */
    void scanTimer() { 
     if(probeScan[scanPlane].isScanFinished()) {
    	   Date date = new Date();
    	   String dateStr = date.toString();
    	   if(! probeScan[scanPlane].scanAbort.isAborted() ) {
         getWidget("Status").setText(dateStr+": "+"Scan Finished Successfully!");
         MessageViewer.publish(dateStr+": "+"Scan Finished Successfully!");
         
         try {
        	 //create a plot
             EmittanceProbe probe = new EmittanceProbe(probeScan[scanPlane].getProbeScanData(),
            		                                   wireResolution, posPolarity, anglePolarity);
        	 // The plot replaces whatever the right side showed, the image or an earlier plot.
        	 displayPane.setRightComponent(probe.phaseSpacePlotter(true, false).createSpectrogramChart());
        	 
        	 //choose a file to save to
             //--------------------------------------------------------------------------------
             String[] exts = {"xls"};
             String title = "Save Probe Data";
             // The default file name follows the scanned plane: HProbe.xls for plane 0 and
             // VProbe.xls for plane 1.
             String fileName="HProbe";
             if(scanPlane==1) fileName="VProbe";
             File userFile =  chooseFile(lastDirectoryPath,title,fileName+".xls",true,exts);
       	     // Cancelling the dialog skips saving but keeps the plot on screen.
       	     if (userFile != null) {
       	         lastDirectoryPath = userFile.getPath();
        	 
        	     //save 
        	     probeScan[scanPlane].getProbeScanData().saveToFile(lastDirectoryPath);
       	     }
        	 
         }catch(Exception ex){
        	 // Errors from plotting or saving surface here; the button reset and timer stop below
        	 // still run.
        	 messageDialog(ex.getMessage());
         }
    	   }
    	   else {
         getWidget("Status").setText(dateStr+": "+"Scan Aborted!");
         MessageViewer.publish(dateStr+": "+"Scan Aborted!");  		     		 
    	   }
         startScanButton.setVisible(true);
         abortScanButton.setVisible(false); 
  	   scanTimer.stop();   
     }
    }
    
    /**
     * Returns the chosen file, or null when the dialog is cancelled or closed. save selects a save
     * dialog rather than an open dialog; a null directoryName uses the chooser's default
     * directory.
     */
    public File chooseFile(String directoryName,
			               String title,
			               String fileName,
			               boolean save,
			               String[] extensions) {
    	File selectedFile = null;
    	JFileChooser chooser = null;
    	
    	if (directoryName != null) {
    		chooser = new JFileChooser(directoryName);
        } else {
    	     chooser = new JFileChooser();
        }
    	
        chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
	    chooser.setMultiSelectionEnabled(false);
	    // Preselects fileName so that the dialog shows it as the suggested name.
	    chooser.setSelectedFile(new File(fileName));
	    //make filters for requested extensions
	    FileNameExtensionFilter filter = makeFileNameExtensionFilter(extensions); 	    
	    chooser.addChoosableFileFilter(filter);	    
	    //set the title
	    chooser.setDialogTitle(title);  
	    //present the choice to user
	    int result;
	    if(save) {
	    	result = chooser.showSaveDialog(this);
	    } else {
	    	result = chooser.showOpenDialog(this);
	    } 
	    if (result == JFileChooser.APPROVE_OPTION) { 
	    	  selectedFile = chooser.getSelectedFile();
	    }
	    return selectedFile;
    }   
    /**
     * Counts the non-null entries first and copies them second, skipping nulls. Example: {"xls",
     * null, "csv"} gives a count of 2 and the description "*.xls, *.csv". With four or more
     * extensions the first four form the filter; with none it returns null.
     */
    FileNameExtensionFilter makeFileNameExtensionFilter(String[] inputExtensions){
        int numExtensions=0;
        for(int i=0;i<inputExtensions.length;i++){
        	if(inputExtensions[i]!=null) numExtensions++;
        }
        String[] outputExtensions = new String[numExtensions];
        int n=0;
        String description = "";
        for(int i=0;i<inputExtensions.length;i++){
        	if(inputExtensions[i]!=null){
        		outputExtensions[n] = inputExtensions[i];
        		if(n==0) description=description+"*."+inputExtensions[i];
        		if(n>0)  description=description+", "+"*."+inputExtensions[i];
        		n++;
        	}
        }
        if(numExtensions==1) return 
        	new FileNameExtensionFilter(description, outputExtensions[0]);
        if(numExtensions==2) return 
        	new FileNameExtensionFilter(description, outputExtensions[0], outputExtensions[1]);
        if(numExtensions==3) return 
        	new FileNameExtensionFilter(description, outputExtensions[0], 
        			                                 outputExtensions[1], outputExtensions[2]);
        if(numExtensions>=4) return 
        	new FileNameExtensionFilter(description, outputExtensions[0], 
        			                                 outputExtensions[1], outputExtensions[2], outputExtensions[3]);
        return null;
    }
    
    /**
     * Loads a saved scan file through EmittanceProbe's path constructor and shows its plot; a
     * cancelled dialog returns before anything changes.
     */
    void openFile() { 	
     //get file name
     //-------------------------------------------------------------
     String[] exts = {"xls"};
     String title = "Open Probe Data";
     String fileName="";
     File userFile =  chooseFile(lastDirectoryPath,title,fileName,false,exts);
   	 if (userFile == null) return;
   	 lastDirectoryPath = userFile.getPath();
      
     //read file
     //-------------------------------------------------------------
     try {
    	 EmittanceProbe probe = new EmittanceProbe(lastDirectoryPath, 
     	                                        wireResolution, posPolarity, anglePolarity);
         displayPane.setRightComponent(probe.phaseSpacePlotter(true, false).createSpectrogramChart());  
         Date date = new Date();
         String dateStr = date.toString();
         getWidget("Status").setText(dateStr+": "+"Opened "+userFile.getName());	
     }catch(Exception ex){
    	 messageDialog(ex.getMessage());
     }
    }
    /**
     * Both ProbeScan objects are rebuilt with the new probe and event, keeping the shared
     * scanAbort.
     */
    void use750KeV() { 
     whatProbe = Probe.KEV750;	
     wireDataEvent = "@e,0A";
     wireResolution = 4.058;

     for(int i=0; i<2; i++) {
    	 probeScan[i]=null;
    	 try {probeScan[i] = new ProbeScan(whatProbe, i, daqClient, wireDataEvent, scanAbort);}
  	     catch (Exception ex){messageDialog(ex.getMessage());}
     }
     probeHLabel.setText("L:PROBE3");
     probeVLabel.setText("L:PROBE4");
     beamCurrentLabel.setText("L:IHTOR2 "+wireDataEvent);
     posVLabel.setText("cm");
    }

    /**
     * Differs from the 750 keV setup only in the probe, the resolution and the probe label names;
     * the event stays the same.
     */
    void use10Mev() {
     whatProbe = Probe.MEV10;	
     wireDataEvent = "@e,0A";
     wireResolution = 1.83;

     for(int i=0; i<2; i++) {
       	probeScan[i]=null;
       	try {probeScan[i] = new ProbeScan(whatProbe, i, daqClient, wireDataEvent, scanAbort);}
   	    catch (Exception ex){messageDialog(ex.getMessage());}
     }
     probeHLabel.setText("L:PROBE5");
     probeVLabel.setText("L:PROBE6");
     beamCurrentLabel.setText("L:IHTOR2 "+wireDataEvent);
     posVLabel.setText("cm");
    }
    /**
     * TEST blanks the vertical label and unit. periodicTimer and probeScan treat TEST and RFQ
     * alike: they read no vertical position and turn off study-pulse control.
     */
    void useTest() {
     whatProbe = Probe.TEST;	
     wireDataEvent = "@e,A1";
     wireResolution = 1.87;
     for(int i=0; i<2; i++) {
    	 probeScan[i]=null;
    	 try {probeScan[i] = new ProbeScan(whatProbe, i, daqClient, wireDataEvent, scanAbort);}
  	     catch (Exception ex){messageDialog(ex.getMessage());}
     }
     probeHLabel.setText("Z:EMPOS ");
     probeVLabel.setText("        ");
     beamCurrentLabel.setText("Z:TBTOR "+wireDataEvent);
     posVLabel.setText("  ");
    }
    /**
     * Follows the pattern of useTest, with its own event, resolution and labels.
     */
    void useRFQ() {
     whatProbe = Probe.RFQ;	
     wireDataEvent = "@e,A5";
     wireResolution = 1.95;
     for(int i=0; i<2; i++) {
         probeScan[i]=null;
    	 try {probeScan[i] = new ProbeScan(whatProbe, i, daqClient, wireDataEvent, scanAbort);}
  	     catch (Exception ex){messageDialog(ex.getMessage());}
     }
     probeHLabel.setText("L:PROBE2");
     probeVLabel.setText("        ");
     beamCurrentLabel.setText("Z:ATOR "+wireDataEvent);
     posVLabel.setText("  ");
    }
    /**
     * Opens an EmittanceProbeGui window; no reference to it is kept.
     */
    void runFitter() {
    	new EmittanceProbeGui("Emittance Fitter Display");
    }
    @Override
    public Dimension getDefaultSize() {
        return DEFAULT_SIZE;
    }
    
    /**
     * ApplicationManager.init runs ahead of any frame construction; the frame is not kept in a
     * variable.
     */
    public static void main(String[] args)
    {
        ApplicationManager.init(args);
        new EmittanceProbe750Frame();
    }
}
