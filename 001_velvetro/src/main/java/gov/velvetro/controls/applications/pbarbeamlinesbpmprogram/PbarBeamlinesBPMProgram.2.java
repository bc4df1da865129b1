package gov.velvetro.controls.applications.pbarbeamlinesbpmprogram;

import gov.velvetro.controls.daq.callback.ReadingCallback;
import gov.velvetro.controls.daq.events.DataEventObserver;
import gov.velvetro.controls.framework.JControlsFrame;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeListener;
import java.util.BitSet;
import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import org.jfree.data.xy.XYSeries;

/**
 * Main frame for the Pbar beamline BPM display; beamlineSetup rebuilds all per-beamline state from
 * the BEAMLINE value.
 */
public final class PbarBeamlinesBPMProgram extends JControlsFrame
	implements ReadingCallback, ActionListener, PropertyChangeListener, DataEventObserver {

    private JTextField tclkTextField;
    private JComboBox detectorNameComboBox;
    
    // Display setup for beamline choice and information text
    private Container displayChoicesContainer = null;
	private GridBagLayout displayChoicesLayout = null;
	private GridBagConstraints displayChoicesConstraints = null;
	
    /**
     * When true, setup progress is also echoed to standard output.
     */
    private static boolean classBugs = false;
	
	private boolean menuSetupDone = false;
	
    private static PbarBeamlinesBPMProgram pbarBeamlinesBPMProgram = null;
	
	private static PbarBeamlinesBPMNames pbarBeamlinesBPMNames = null;	
    private String[] horizontalBPMNames = null;
    private String[] verticalBPMNames = null;
    private String[] allBPMNames = null; 
    
    // Representative arrays from raw data
    
    private double[] allAverageIntensityValues = null;
    private double[] allAveragePositionValues = null;
    private double[] allRmsValues = null;
    private double[] allAverageAcnetDeviceValues = null;
    
    private double[] recalledRecord1Positions = null;
    private double[] recalledRecord1Intensities = null;
    private double[] recalledRecord1RmsValues = null;
    private double[] recalledRecord1AcnetDevices = null;
    private double[] recalledRecord2Positions = null;
    private double[] recalledRecord2Intensities = null;
    private double[] recalledRecord2RmsValues = null;
    private double[] recalledRecord2AcnetDevices = null;
    
    private int[] horizontalIndexes = null;
    private int[] verticalIndexes = null;
    
    /**
     * Each horizontal/vertical pair splits the index range 0..N-1 with no gaps or repeats: AP2 16
     * + 18 = 34 (0..33), 120 GeV 21 + 21 = 42, 8 GeV 35 + 34 = 69, D to A 4 + 3 = 7. Keep each
     * pair's total equal to that beamline's detector count when editing.
     */
    private int[] ap2HorizontalIndexes = { 3,  4,  6,  8, 10, 12, 15, 16, 18, 21,
    		                              22, 25, 27, 29, 31, 33 };
    private int[] ap2VerticalIndexes = { 0,  1,  2,  5,  7,  9, 11, 13, 14, 17,
    		                            19, 20, 23, 24, 26, 28, 30, 32 };
    
    private int[] gev120HorizontalIndexes = { 1,  3,  5,  7,  9, 11, 13, 14, 15, 18,
    		                                 20, 22, 24, 26, 28, 30, 32, 34, 36, 38,
    		                                 40 };
    private int[] gev120VerticalIndexes = { 0,  2,  4,  6,  8, 10, 12, 16, 17, 19,
    		                               21, 23, 25, 27, 29, 31, 33, 35, 37, 39,
    		                               41 };
    
    private int[] gev8HorizontalIndexes = { 1,  3,  5,  7,  9, 11, 13, 14, 15, 18,
    		                               20, 22, 24, 26, 28, 30, 32, 34, 36, 38,
    		                               40, 42, 44, 46, 48, 50, 52, 54, 55, 57,
    		                               59, 61, 63, 64, 67 };
    private int[] gev8VerticalIndexes = { 0,  2,  4,  6,  8, 10, 12, 16, 17, 19,
    		                             21, 23, 25, 27, 29, 31, 33, 35, 37, 39,
    		                             41, 43, 45, 47, 49, 51, 53, 56, 58, 60,
    		                             62, 65, 66, 68 };
    
    private int[] dToAHorizontalIndexes = { 0, 1, 5, 6 };
    private int[] dToVerticalIndexes = { 2, 3, 4 };
    
    private XYSeries[] horizontalPositionsRMS = null;
    private XYSeries[] verticalPositionsRMS = null;   
    
    private String[] acnetBeamlineBPMDevices;
    
    private PbarBeamlinesBPMData currentBPMData = null;
        
    public static int BEAMLINE = 3; // PBAR 0 = AP2, 1 = 120 GeV, 2 = 8 GeV, and 3 = D to A
    /**
     * These counts are static, so every instance shares them. They stay 0 until
     * getBeamlineConstants runs, and arrays sized from them before that are empty.
     */
    public static int ALL_BPM_DETECTORS = 0;
    public static int HORZ_BPM_DETECTORS = 0;
    public static int VERT_BPM_DETECTORS = 0;
    public static int ALL_BPM_DAQ_JOB_DEVICES = 0;
    public static int SAVED_ACNET_DEVICES = 0;
    
    private PbarBeamlinesBPMDataBase pbarBeamlinesBPMDataBase = null;
    private PbarBeamlinesBPMConstants pbarBeamlinesBPMConstants = null;
    		
    private JTextArea displayInfoText = null;
    
    private BitSet bpmReadingDataReturned = null;

	/**
	 * Rebuilds everything that depends on BEAMLINE. It can run again when the beamline changes. It
	 * relies on the static pbarBeamlinesBPMProgram field and on displayInfoText being already set,
	 * because the menu lookup and the remove calls below dereference them.
	 */
	private void beamlineSetup() {   

        displaySomeStatus("Time: " + timeStamper() + 
                          " beamlineSetup()");
 
    	publishMessage("Time: " + timeStamper() + 
    			       " beamlineSetup()");
    	
        if (classBugs)
            System.out.println("Time: " + timeStamper() + 
    			               " beamlineSetup()");
    	
    	pbarBeamlinesBPMNames = new PbarBeamlinesBPMNames(BEAMLINE);
		pbarBeamlinesBPMConstants = new PbarBeamlinesBPMConstants(BEAMLINE);

		bpmReadingDataReturned = null;
    	
    	// This must come before the BitSet and the array allocations below, because they are sized
    	// from the static counts it sets.
    	getBeamlineConstants();
    	
    	// The size is only an initial capacity and all bits start clear, so no BPM reading from an
    	// earlier session counts as returned.
    	bpmReadingDataReturned = new BitSet(ALL_BPM_DAQ_JOB_DEVICES);
    	
    	if (pbarBeamlinesBPMDataBase != null)
            pbarBeamlinesBPMDataBase = null;
    	
    	pbarBeamlinesBPMDataBase = new PbarBeamlinesBPMDataBase(BEAMLINE);
 
		JMenuBar menuBar = pbarBeamlinesBPMProgram.getJMenuBar();
		// The third menu holds the beamline radio items; the item index picked in each branch sets
		// which one shows as selected.
		JMenu menu = menuBar.getMenu(2);

		if (BEAMLINE == pbarBeamlinesBPMConstants.AP2BEAMLINE) {     			
			horizontalIndexes = ap2HorizontalIndexes;		
			verticalIndexes = ap2VerticalIndexes;		
			
		    JRadioButtonMenuItem menuItem = (JRadioButtonMenuItem)menu.getMenuComponent(0);
		    menuItem.setSelected(true);
		    
		    // The old banner is removed first; otherwise both banners would sit in grid cell
		    // (0,0).
		    displayChoicesContainer.remove(displayInfoText);
			displayChoicesContainer.repaint();
			
      	    StringBuffer message = 
  		          new StringBuffer("      PBAR " + pbarBeamlinesBPMNames.getBeamlineName(BEAMLINE) + " Beamline BPM Display    ");
  	      displayInfoText = new JTextArea(message.toString());
  	      displayInfoText.setEditable(false);
  	      Font messageFont = new Font("Monospaced", Font.ITALIC, 30);
  	      displayInfoText.setFont(messageFont);
  		  displayInfoText.setBackground(Color.LIGHT_GRAY);
  		  displayInfoText.setForeground(Color.BLACK);
  		  displayInfoText.setBorder(BorderFactory.createLoweredBevelBorder());
  		  		  
  		  // fill is left as BOTH on the shared constraints and carries over to later additions.
  		  displayChoicesConstraints.fill = GridBagConstraints.BOTH; 
  		  addComponentDisplayChoices(displayInfoText, 0, 0, 4, 1, 1);
  		  
  		  displayChoicesContainer.repaint();
  		  
  		  setSize(725, 625);
		}
    		
		if (BEAMLINE == pbarBeamlinesBPMConstants.GEV120BEAMLINE){  			
			horizontalIndexes = gev120HorizontalIndexes;		
			verticalIndexes = gev120VerticalIndexes;		
			
		    JRadioButtonMenuItem menuItem = (JRadioButtonMenuItem)menu.getMenuComponent(1);
		    menuItem.setSelected(true);
		    
		    displayChoicesContainer.remove(displayInfoText);
			displayChoicesContainer.repaint();
  		  
      	    StringBuffer message = 
  		          new StringBuffer("  PBAR " + pbarBeamlinesBPMNames.getBeamlineName(BEAMLINE) + " Beamline BPM Display  ");
  	        displayInfoText = new JTextArea(message.toString());
  	        displayInfoText.setEditable(false);
  	        Font messageFont = new Font("Monospaced", Font.ITALIC, 25);
  	        displayInfoText.setFont(messageFont);
  		    displayInfoText.setBackground(Color.LIGHT_GRAY);
  		    displayInfoText.setForeground(Color.BLACK);
  		    displayInfoText.setBorder(BorderFactory.createLoweredBevelBorder());
  		  		  
  		    displayChoicesConstraints.fill = GridBagConstraints.BOTH; 
  		    addComponentDisplayChoices(displayInfoText, 0, 0, 4, 1, 1);
  		  
  		    displayChoicesContainer.repaint();
  		  
  		    setSize(725, 625);
		}
    		
		if (BEAMLINE == pbarBeamlinesBPMConstants.GEV8BEAMLINE) {
    		
			horizontalIndexes = gev8HorizontalIndexes;		
			verticalIndexes = gev8VerticalIndexes;		
			
		    JRadioButtonMenuItem menuItem = (JRadioButtonMenuItem)menu.getMenuComponent(2);
		    menuItem.setSelected(true);
		    // Only the 8 GeV branch writes this field; the other beamlines keep whatever value it
		    // already holds.
		    tclkTextField.setText("99");
		    
		    displayChoicesContainer.remove(displayInfoText);
			displayChoicesContainer.repaint();
			
      	    StringBuffer message = 
	            new StringBuffer("  PBAR " + pbarBeamlinesBPMNames.getBeamlineName(BEAMLINE) + " Beamline BPM Display");
	        displayInfoText = new JTextArea(message.toString());
	        displayInfoText.setEditable(false);
	        Font messageFont = new Font("Monospaced", Font.ITALIC, 25);
	        displayInfoText.setFont(messageFont);
  		    displayInfoText.setBackground(Color.LIGHT_GRAY);
  		    displayInfoText.setForeground(Color.BLACK);
  		    displayInfoText.setBorder(BorderFactory.createLoweredBevelBorder());
  		  		  
  		    displayChoicesConstraints.fill = GridBagConstraints.BOTH; 
  		    addComponentDisplayChoices(displayInfoText, 0, 0, 4, 1, 1);
  		  
  		    displayChoicesContainer.repaint();
  		  
  		    setSize(725, 625);
		}
		
		if (BEAMLINE == pbarBeamlinesBPMConstants.D_TO_ABEAMLINE) {
    		
	       horizontalIndexes = dToAHorizontalIndexes;		
	       verticalIndexes = dToVerticalIndexes;		
	
	       JRadioButtonMenuItem menuItem = (JRadioButtonMenuItem)menu.getMenuComponent(0);
	       menuItem.setSelected(true);

		   displayChoicesContainer.remove(displayInfoText);
		   displayChoicesContainer.repaint();
			
      	   StringBuffer message = 
	   	          new StringBuffer("   PBAR " + pbarBeamlinesBPMNames.getBeamlineName(BEAMLINE) + " Beamline BPM Display   ");
   	       displayInfoText = new JTextArea(message.toString());
   	       displayInfoText.setEditable(false);
   	       Font messageFont = new Font("Monospaced", Font.ITALIC, 30);
   	       displayInfoText.setFont(messageFont);
   		   displayInfoText.setBackground(Color.LIGHT_GRAY);
   		   displayInfoText.setForeground(Color.BLACK);
   		   displayInfoText.setBorder(BorderFactory.createLoweredBevelBorder());
   		  		  
   		   displayChoicesConstraints.fill = GridBagConstraints.BOTH; 
   		   addComponentDisplayChoices(displayInfoText, 0, 0, 4, 1, 1);
   		  
   		   displayChoicesContainer.repaint();
   		  
		   setSize(725, 625);
	    }	
    		
		detectorNameComboBox = new JComboBox(pbarBeamlinesBPMNames.getAllBeamLineBPMs());

        horizontalBPMNames = pbarBeamlinesBPMNames.getHorizontalBPMs();
        verticalBPMNames = pbarBeamlinesBPMNames.getVerticalBPMs();

        allBPMNames = pbarBeamlinesBPMNames.getAllBeamLineBPMs();
        
        acnetBeamlineBPMDevices =
			pbarBeamlinesBPMNames.getBeamlineBPMAcnetDeviceNames();
        
        currentBPMData = new PbarBeamlinesBPMData(BEAMLINE);
        
        horizontalPositionsRMS = new org.jfree.data.xy.XYSeries[HORZ_BPM_DETECTORS];
        
        verticalPositionsRMS = new org.jfree.data.xy.XYSeries[VERT_BPM_DETECTORS];
        
        // New arrays on every setup, so switching beamline drops current averages and both
        // recalled records. Per-detector arrays use ALL_BPM_DETECTORS; ACNET arrays use
        // SAVED_ACNET_DEVICES.
        allAverageIntensityValues = new double[ALL_BPM_DETECTORS];  
        allAveragePositionValues = new double[ALL_BPM_DETECTORS];    
        allRmsValues = new double[ALL_BPM_DETECTORS];
        allAverageAcnetDeviceValues = new double[SAVED_ACNET_DEVICES];    
        
    	recalledRecord1Positions = new double[ALL_BPM_DETECTORS];
        recalledRecord1Intensities = new double[ALL_BPM_DETECTORS];
        recalledRecord1RmsValues = new double[ALL_BPM_DETECTORS];
        recalledRecord1AcnetDevices = new double[SAVED_ACNET_DEVICES];
        recalledRecord2Positions = new double[ALL_BPM_DETECTORS];
        recalledRecord2Intensities = new double[ALL_BPM_DETECTORS];            
        recalledRecord2RmsValues = new double[ALL_BPM_DETECTORS];
        recalledRecord2AcnetDevices = new double[SAVED_ACNET_DEVICES];
            
        // Menu actions and the greeting dialog are set up once only; later beamline switches skip
        // them so listeners are not added twice.
        if (!menuSetupDone) {
        	setupMenuActions();
        	
        	JOptionPane.showMessageDialog(null,
        		                          "Beamline BPM to be displayed is:  " +
        		                          pbarBeamlinesBPMNames.getBeamlineName(BEAMLINE) +
        		                          "\nSelect what you would like to measure and display and then use the" +
        		                          "\ngreen toolbar arrow \"Run\" button to begin a data collection session." +
        		                          "",
        		                          " GREETINGS! ",
        		                          JOptionPane.INFORMATION_MESSAGE);
        	
        	menuSetupDone = true;
        }
        
        setRadioButtons(2);
	}
	
    /**
     * Copies the five per-beamline counts into the static fields. The returned array must hold at
     * least 5 entries, in the order all, horizontal, vertical, DAQ job devices, saved ACNET
     * devices. The local new int[5] is replaced by the returned array.
     */
    private void getBeamlineConstants() {
    	
    	int[] beamlineConstants = new int[5];
    	

    	beamlineConstants = 
    		pbarBeamlinesBPMConstants.getBeamlineConstantValues();
    		
		ALL_BPM_DETECTORS = beamlineConstants[0]; 
		HORZ_BPM_DETECTORS = beamlineConstants[1];
		VERT_BPM_DETECTORS = beamlineConstants[2];
		ALL_BPM_DAQ_JOB_DEVICES = beamlineConstants[3]; 
		SAVED_ACNET_DEVICES = beamlineConstants[4];   		

    }
    
    /**
     * gridy comes before gridx in the parameter list, so (c, 0, 2, ...) places c at row 0, column
     * 2. One constraints object is reused for every component; setConstraints stores a copy, so
     * later changes to it do not move components already placed.
     */
    private void addComponentDisplayChoices(Component c, 
                                            int gridy, 
                                            int gridx, 
                                            int gridwidth, 
                                            int gridheight, 
                                            int weightx) {
		
		displayChoicesConstraints.gridx = gridx;
		displayChoicesConstraints.gridy = gridy;
		displayChoicesConstraints.gridwidth = gridwidth;
		displayChoicesConstraints.gridheight = gridheight;
		displayChoicesConstraints.weightx = weightx;
		   
		displayChoicesLayout.setConstraints(c, displayChoicesConstraints);
		
        displayChoicesContainer.add(c);       
    }    
}
