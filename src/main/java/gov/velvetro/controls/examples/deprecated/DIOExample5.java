/*
 * Runs the Start/Stop reading table inside JControlsFrame, and also implements the job status
 * interface so it can report whether the job is attached. The layout is built in the jbInit
 * override, and the constructor only schedules the refresh timer. Start asks DIO for a job and
 * enables Stop only if a job came back, while Stop calls job.stop() and ignores any exception. The
 * data callback stores the latest sample per device, and the Updater task copies stored samples
 * into the labels.
 */
package gov.velvetro.controls.examples.deprecated;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobStatusInterface;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.items.fermidata.AnalogData;
import gov.velvetro.controls.daq.items.fermidata.FermiData;
import gov.velvetro.controls.daq.items.fermidata.FermiDataListener;
import gov.velvetro.controls.daq.util.AcnetException;
import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.framework.JControlsFrame;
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
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Uses JControlsFrame to display data and manage components of the application.
 * Implements a timer to collect data in a hash table and update the display according to the
 * update schedule set up in the timer as opposed to as it arrives.
 * Provides Start/Stop control of data collection.
 * Demonstrates how interface to job status can be provided so application can get feedback
 * on status of job
 *
 *
 */
public class DIOExample5 extends JControlsFrame implements FermiDataListener, DaqJobStatusInterface {
	private static final long serialVersionUID = 915481405881070369L;
	  private static DecimalFormat nf = new DecimalFormat("#0.00");
	    static String[] devices = {"G:OUTTMP","G:HUMID"};
	    static long updateTime = 2000;

	  Hashtable<String, DataPoint> readings = new Hashtable<String, DataPoint>();
      Hashtable<String, String> units = new Hashtable<String, String>();
	DaqJob job;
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
	 * Both parameters go unused; the layout and the Start handler read the static devices and
	 * updateTime.
	 */
	public DIOExample5(String devices[], long updateTime) {
	    Timer displayTimer = new Timer();
	    // The first refresh comes after 3000 ms and later ones every 2000 ms, for example at about
	    // 3 s, 5 s and 7 s.
	    displayTimer.schedule(new Updater(), 3000, 2000);
	}
	
	public static void main(String[] args) {
		// ApplicationManager is given the command-line arguments before the frame is constructed.
		ApplicationManager.init(args);
	    new DIOExample5(devices, updateTime);
	}

	@Override
	protected void jbInit() throws Exception {
	    getContentPane().setLayout(new BorderLayout());
	    
	    timeLabel = new JLabel("No Data Yet");
	    getContentPane().add(timeLabel, BorderLayout.NORTH);
	    
	    JPanel readingPanel = new JPanel();
	    // The layout gives four cells per device, with the column count following from the
	    // component count because the row count is non-zero.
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
        // Stop starts disabled, and the Start handler only enables it once job is non-null.
        stopButton.setEnabled(false);

	    ActionListener al = new Action();
	    startButton.addActionListener(al);
	    stopButton.addActionListener(al);
	    
	    buttonPanel.add(startButton);
	    buttonPanel.add(stopButton);
	    
	    getContentPane().add(buttonPanel, BorderLayout.SOUTH);
	}
		
	public void initJob(String[] devices, long updateTime) 
	{
		// The returned job, possibly null, decides whether the Start handler switches the buttons.
		job  = DIO.getDeviceList(devices, new DeltaTimeEvent(updateTime), this);
	}
	
	@Override
	public void jobBegin(DaqJob job) {
		// Both status callbacks only print the attachment state and do not change the buttons or
		// job.
		System.out.println("jobBegin called attached = " +isJobAttached());
	}
	
	@Override
	public void jobEnd() {
		System.out.println("jobEnd called attached = " +isJobAttached());
	}
	
	@Override
	public boolean isJobAttached() {
		// Reads the flag from the job's disposition, so job must be set; with job null this call
		// throws NullPointerException.
		return job.getDisposition().isJobAttached();
	}

	@Override
	public void receiveFermiData(Object request, FermiData data) {
	    String value = null;
	    AnalogData adata = (AnalogData) data;
	    try {
	    	// Formatting uses nf, so 21.456 displays as 21.46.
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
	    // The stored timestamp comes from the data item and later fills the row's update column.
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
			      DataPoint data = readings.get(key);
			      // Rows without a stored sample are left showing "No Data Yet".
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
            	initJob(devices, updateTime);
                // If DIO returns no job, the buttons stay as they were, so the user can press
                // Start again.
                if (job != null) {
                	startButton.setEnabled(false);
                	stopButton.setEnabled(true);
                }
            }
            else if (evt.getSource() == stopButton) {
            	if (job != null) {
        			try {
        				// Any exception from stop is swallowed, and the buttons are reset below
        				// either way.
        				job.stop();
        			}
        			catch (Exception e) { }
            	}
            	// Clearing job makes the next Start request a new job.
            	job = null;
    		    startButton.setEnabled(true);
    		    stopButton.setEnabled(false);
            }
            
        }
	    
	}

}
