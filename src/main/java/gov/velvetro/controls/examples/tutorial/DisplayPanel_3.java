package gov.velvetro.controls.examples.tutorial;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.callback.ReadingArrayCallback;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.DelegatingCallbackDisposition;
import gov.velvetro.controls.daq.events.OnceImmediateEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.framework.ApplicationManager;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.text.DecimalFormat;
import java.util.Date;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/*
 * 
 * This class contains a DaqJob that reads the
 * Proton SBD Intensity located at T:SBDPIS.
 * This version uses a bar graph to display the same values as
 * the 36 bench value set in the text tab.
 *
 */

public class DisplayPanel_3 extends JPanel implements ReadingArrayCallback{

	private static final long serialVersionUID = 3936854511998636685L;
		
	//
	// These will be used in the GUI panel
	//
	static final String DEVICEDESCRIPTION = "Proton SBD Intensity";
	static final String DEVICENAME = "T:SBDPIS";
		
	//
	// Format for accurate Display
	//
	public static final DecimalFormat NUMBERFORMAT = new DecimalFormat("#0.000");
		
	//
	// The graph, DaqJob and JLabel fields
	//
	private BarGraph36_3 graph = new BarGraph36_3();
	private DaqJob job = null;
	/**
	 * Index i holds the value for bench i+1; readings() fills it.
	 */
	private JLabel valueL[];

//		---------------------------------------------------------------------------------
	
	//
	// Constructor
	//
	
	public DisplayPanel_3() {
		
		createPanel();
		initJob();
	}
	
	//
	// Instantiate and lay out the GUI components
	//
	
	public void createPanel() {
		
		this.setLayout(new BorderLayout());
		
		JPanel textP = new JPanel();
		JLabel descrL = new JLabel(DEVICEDESCRIPTION, JLabel.CENTER);
		JLabel refL = new JLabel(DEVICENAME, JLabel.CENTER);
		
		textP.setLayout(new GridLayout(2,1,0,10));
		textP.add(descrL);
		textP.add(refL);
		
		JTabbedPane rPane = new JTabbedPane();
		// This instance supplies the Graph tab and also receives the data in readings(), so both
		// uses must refer to the same object.
		graph = new BarGraph36_3();
		
		rPane.addTab("Graph", graph.getPanel()); 
		
		JPanel textP2 = new JPanel();
		
		//
		// The text panel contains the same layout as in ArrayDisplay_2
		//
		
		rPane.addTab("Text", textP2);
		
		textP2.setLayout(new GridLayout(12,6,20,3));		// 12 rows with 6 items in a row (3 display pairs)
		// 36 labels, one per bench: 12 rows times 3 label/value pairs.
		valueL = new JLabel[36];							// one value for each bench 
		for (int i = 0; i < 36; i++) {
			valueL[i] = new JLabel("reading", JLabel.RIGHT);
		}
		int pos = 0;
		int bpmNo;
		for (int j = 0; j < 36; j++) {
			// The grid fills row by row with three pairs per row, so row k shows zero-based
			// benches k, k+12 and k+24. For example, j = 4 gives 1 + 12 = 13, which is labelled
			// "Bnch 14".
			bpmNo = (j / 3 ) + (12 * (j % 3) );
			JLabel bpmL = new JLabel("Bnch " + (bpmNo+1), JLabel.CENTER);
			textP2.add(bpmL);							// bench label
			textP2.add(valueL[bpmNo]);					// bench value
			
		}
		
		this.add(textP, BorderLayout.NORTH);
		this.add(rPane, BorderLayout.CENTER);
		
		
	}
	
	//
	// Initialize and start the DaqJob
	//
	
	public void initJob() {
		
		//
		// Clean up first. Done here again because we refresh the device list
		// in this method and we dont need to clean up the first time.
		//
				
		try {
			// Stop the previous job before its reference is replaced. A stop failure is only
			// printed, and a new job is built regardless.
			if (job != null) {
				job.stop();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		//
		// Now create a new device list and instantiate the DaqJob
		//
			
		AcceleratorSource source = new AcceleratorSource();
		// This panel is passed as the receiver, so deliveries arrive in its readings() method.
		DelegatingCallbackDisposition disposition = new DelegatingCallbackDisposition(this);
		AcceleratorDevicesItem item = new AcceleratorDevicesItem();
		item.addDevice(new AcceleratorDevice( DEVICENAME + "[]"));
		
		OnceImmediateEvent event = new OnceImmediateEvent();
		DaqUser daqUser = (DaqUser)ApplicationManager.getDaqUser(true);
		DaqJobControl control = new DaqJobControl();
		job = new DaqJob(source, disposition,item,event,daqUser,control);
		
		//
		// Start AcceleratorService collection
		//
		try {
			// Called from the constructor, so construction waits until start and waitForSetup
			// return or throw. An exception is printed, and the panel still appears.
			job.start();
			job.waitForSetup();
			System.out.println("Job setup completed");
		} catch (Exception e) {
			e.printStackTrace();
		}
				
	}
	
//	---------------------------------------------------------------------------------------------
	
	/* (non-Javadoc) 
	 * @see gov.velvetro.controls.daq.callback.ReadingArrayCallback#readings(gov.velvetro.controls.daq.items.WhatDaq, int, int, java.util.Date, gov.velvetro.controls.daq.context.CollectionContext, double[])
	 * Refresh the reading values
	 */
	@Override
	synchronized public void readings(WhatDaq source, int soft,
			int status, Date timestamp, CollectionContext context,
			double[] values) {
		
		// Synchronized so that two deliveries cannot interleave their label and graph updates.
		double value;
		// Always 36 entries whatever the size of the received array; a bench that gets no reading
		// stays 0.0.
		double graphValues[] = new double[36];
		double sum = 0.0;

		// Element 0 is skipped and element r goes to index r-1, so the array may hold at most 37
		// elements.
		for (int r = 1; r < values.length; r++) {
 

			// NaN becomes 0.0 for both the label and the bar.
			if (new Double(values[r]).isNaN() ) {
				value = 0.0;
			} else {
				value = values[r];
			}
			
			if (new Double(value) != null ) {
				valueL[r-1].setText(NUMBERFORMAT.format(value));
			}
			
			// The bar gets the same value, at the same index, as the text label.
			graphValues[r-1] = value;
			
		}
		
		// Passed once per delivery with the full set, after all labels are updated.
		graph.setData(graphValues);

		
	}
}
