/*
 * Shows a Swing window listing each device with its latest analog reading, and refreshes that
 * device's row as soon as its data arrives. main builds the window before it starts the
 * acquisition job, because the data callback writes into the label arrays that initDisplay
 * creates. Each callback turns the reading, or the error message, into text and finds the matching
 * row by name. It then stamps the top label with the local time of arrival.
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
import java.awt.GridLayout;
import java.util.Date;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Uses JFrame to display data, but does not use JControlsFrame to manage
 * application.
 *
 *
 */
public class DIOExample2 extends JFrame implements FermiDataListener {
	private static final long serialVersionUID = -3094372764002489098L;
	private DaqJob job;
	JLabel timeLabel;
	JLabel[] nameLabel;
	JLabel[] readingLabel;
	
	/**
	 * updateTime is not used here; the read interval only takes effect through initJob.
	 */
	public DIOExample2(String devices[], long updateTime) {
	    initDisplay(devices);
	    setSize(250,250);
		setVisible(true);
	}
	
	public static void main(String[] args) {
	    final String[] devices = {"G:OUTTMP","G:HUMID"};
	    final long updateTime = 2000;
	    DIOExample2 ae = new DIOExample2(devices, updateTime);
	    ae.initJob(devices, updateTime);
	}

	protected void initDisplay(String[] devices) {
	    getContentPane().setLayout(new BorderLayout());
	    
	    timeLabel = new JLabel("No Data Yet");
	    getContentPane().add(timeLabel, BorderLayout.NORTH);
	    
	    JPanel readingPanel = new JPanel();
	    // Two cells per device: the name label, whose text later serves as the lookup key, then
	    // its reading label.
	    readingPanel.setLayout(new GridLayout(devices.length,2));
	    nameLabel = new JLabel[devices.length];
	    readingLabel = new JLabel[devices.length];
	    for (int i = 0 ; i < devices.length ; i++) {
	        nameLabel[i] = new JLabel(devices[i]);
	        readingPanel.add(nameLabel[i]);
	        readingLabel[i] = new JLabel("No Data Yet");
	        readingPanel.add(readingLabel[i]);
	    }
	    
	    getContentPane().add(readingPanel, BorderLayout.CENTER);
	    
	}
	
	public void initJob(String[] devices, long updateTime) 
	{
		// Requests a repeating read of every device every updateTime milliseconds, with this frame
		// as the receiver of each result.
		job  = DIO.getDeviceList(devices, new DeltaTimeEvent(updateTime), this);
	}

	@Override
	public void receiveFermiData(Object request, FermiData data) {
	    String value = null;
	    AnalogData adata = (AnalogData) data;
	    try {
	        // Double.toString gives unformatted text; for example, 72.5 shows as 72.5.
	        value = new Double(adata.getAnalog()).toString();
			System.out.println("Data received for device "+ adata.getName()+" "+
				adata.getAnalog()+" "+ adata.getUnits()+
				" at "+ adata.getTimeStamp());
	    }
	    catch (AcnetException e) {
	        value = e.getMessage();
	        System.out.println("Error on device "+ adata.getName() + " " + e.getMessage());  			
	    }
	    for (int i = 0 ; i < nameLabel.length ; i++) {
	        // The reported name is trimmed before it is compared with the label text; a name that
	        // matches no label changes no row.
	        if (adata.getName().trim().equals(nameLabel[i].getText())) {
	            readingLabel[i].setText(value);
	        }
	    }
	    timeLabel.setText(new java.util.Date().toString());
	}
}
