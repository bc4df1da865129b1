/*
 * Shows a device reading table like the timer-driven example, with Start and Stop buttons that
 * control the acquisition job. The constructor only builds the window and starts the refresh
 * timer; no data is requested until Start is pressed. Start creates the job from the static
 * devices and updateTime, and Stop hands the job to DIO.stopJob and clears it. Meanwhile
 * receiveFermiData fills the Hashtables and the Updater task copies them into the labels every two
 * seconds.
 */
package gov.velvetro.controls.examples.deprecated;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.items.fermidata.AnalogData;
import gov.velvetro.controls.daq.items.fermidata.FermiData;
import gov.velvetro.controls.daq.items.fermidata.FermiDataListener;
import gov.velvetro.controls.daq.util.AcnetException;
import gov.velvetro.controls.tools.dio.DIO;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Uses JFrame to display data, but does not use JControlsFrame to manage
 * application.
 * Implements a timer to collect data in a hash table and update the display according to the
 * update schedule set up in the timer as opposed to as it arrives.
 * Provides Start/Stop control of data collection.
 *
 *
 */
public class DIOExample4 extends JFrame implements FermiDataListener {
	private static final long serialVersionUID = -7079114188592643163L;
	  private static DecimalFormat nf = new DecimalFormat("#0.00");
	    /**
	     * Shared by main and by the Start handler, so changing these changes both what is shown
	     * and what is requested.
	     */
	    static String[] devices = {"G:OUTTMP","G:HUMID"};
	    static long updateTime = 2000;

	  Hashtable<String, DataPoint> readings = new Hashtable<String, DataPoint>();
      Hashtable<String, String> units = new Hashtable<String, String>();
	private DaqJob job;
	JLabel timeLabel;
	JLabel[] nameLabel;
	JLabel[] readingLabel;
	JLabel[] unitsLabel;
	JLabel[] updateLabel;
	JButton startButton;
	JButton stopButton;
	
	private class DataPoint {
		public Date timestamp;
		public String reading;
		
		DataPoint(Date timestamp, String reading) {
			this.timestamp = timestamp;
			this.reading = reading;
		}
	}
	
	
	/**
	 * No job is started here; readings only begin after Start, and until then the timer finds
	 * nothing to show.
	 */
	public DIOExample4(String devices[], long updateTime) {
	    initDisplay(devices);
	    setSize(250,250);
	    Timer displayTimer = new Timer();
	    // Refresh begins 3000 ms after construction and repeats every 2000 ms, whether or not a
	    // job is running.
	    displayTimer.schedule(new Updater(), 3000, 2000);
		setVisible(true);
	}
	
	public static void main(String[] args) {
	    new DIOExample4(devices, updateTime);
	}

	protected void initDisplay(String[] devices) {
	    getContentPane().setLayout(new BorderLayout());
	    
	    timeLabel = new JLabel("No Data Yet");
	    getContentPane().add(timeLabel, BorderLayout.NORTH);
	    
	    JPanel readingPanel = new JPanel();
	    // GridLayout with a non-zero row count derives the number of columns from the component
	    // count, so the four labels per device still form four columns.
	    readingPanel.setLayout(new GridLayout(devices.length,3));
	    nameLabel = new JLabel[devices.length];
	    readingLabel = new JLabel[devices.length];
	    unitsLabel = new JLabel[devices.length];
	    updateLabel = new JLabel[devices.length];
	    for (int i = 0 ; i < devices.length ; i++) {
	        nameLabel[i] = new JLabel(devices[i]);
	        readingPanel.add(nameLabel[i]);
	        readingLabel[i] = new JLabel("No Data Yet");
	        readingPanel.add(readingLabel[i]);
	        unitsLabel[i] = new JLabel("No Data Yet");
	        readingPanel.add(unitsLabel[i]);
	        updateLabel[i] = new JLabel("No Data Yet");
	        readingPanel.add(updateLabel[i]);
	    }

	    getContentPane().add(readingPanel, BorderLayout.CENTER);
	    
	    JPanel buttonPanel = new JPanel();
	    buttonPanel.setLayout(new FlowLayout());
        startButton = new JButton("Start");
        stopButton = new JButton("Stop");
        // Only Start is enabled at first, so Stop cannot run before a job exists.
        stopButton.setEnabled(false);

	    // One listener serves both buttons and tells them apart by event source.
	    ActionListener al = new Action();
	    startButton.addActionListener(al);
	    stopButton.addActionListener(al);
	    
	    buttonPanel.add(startButton);
	    buttonPanel.add(stopButton);
	    
	    getContentPane().add(buttonPanel, BorderLayout.SOUTH);
	}
		
	public void initJob(String[] devices, long updateTime) 
	{
		job  = DIO.getDeviceList(devices, new DeltaTimeEvent(updateTime), this);
	}

	@Override
	public void receiveFermiData(Object request, FermiData data) {
	    String value = null;
	    AnalogData adata = (AnalogData) data;
	    try {
	    	// Same format as nf, for example 12.345 becomes 12.35 (default half-even rounding).
	    	value = nf.format(adata.getAnalog());
			System.out.println("Data received for device "+ adata.getName()+" "+
			        nf.format(adata.getAnalog())+" "+ adata.getUnits()+
				" at "+ adata.getTimeStamp());
	    }
	    catch (AcnetException e) {
	        value = e.getMessage();
	        System.out.println("Error on device "+ adata.getName() + " " + e.getMessage());  			
	    }
	    // replace the stored entry for this device
	    String key = adata.getName().trim();
	    readings.remove(key);
	    // The timestamp stored is the device's own timestamp, not the arrival time shown in the
	    // top label.
	    readings.put(key, new DataPoint(adata.getTimeStamp(), value));  
	    units.remove(key);
	    units.put(key, adata.getUnits("no units"));
	    
	    // update the top panel
	    timeLabel.setText(new java.util.Date().toString());
	}
	
	/**
	 * This implementation uses a timer rather than an event to update the display
	 *
	 */
	class Updater extends TimerTask {

		@Override
		public void run() {
		      timeLabel.setText(new java.util.Date().toString());
			  for (int i = 0 ; i < nameLabel.length ; i++) {
			      String key = nameLabel[i].getText();
			      // The key is the label text, which is the device string as given in devices,
			      // while stored keys are trimmed names.
			      DataPoint data = readings.get(key);
			      if (data != null) {
			    	  unitsLabel[i].setText(units.get(key));
			          readingLabel[i].setText(data.reading);
			          updateLabel[i].setText(data.timestamp.toString());
			      }
			  }			
		}

		
	}

	class Action implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent evt) {
            if (evt.getSource() == startButton) {
            	// Uses the static devices and updateTime, not the arguments passed to the
            	// constructor.
            	initJob(devices, updateTime);
            	// Start is disabled once pressed, so a second job is not requested while one is
            	// held.
            	startButton.setEnabled(false);
        	    stopButton.setEnabled(true);
            }
            else if (evt.getSource() == stopButton) {
            	// The null check skips DIO.stopJob when no job was started.
            	if (job != null) {
    			    DIO.stopJob(job);
            	}
            	// Clearing job before Start is re-enabled means the next Start always makes a
            	// fresh job.
            	job = null;
    		    startButton.setEnabled(true);
    		    stopButton.setEnabled(false);
            }
            
        }
	    
	}

}
