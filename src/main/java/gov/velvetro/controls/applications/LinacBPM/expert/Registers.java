package gov.velvetro.controls.applications.LinacBPM.expert;

import gov.velvetro.controls.applications.LinacBPM.BCDDate;
import gov.velvetro.controls.applications.LinacBPM.LinacBPMDevices;
import gov.velvetro.controls.applications.LinacBPM.LinacBPMExpert;
import gov.velvetro.controls.applications.LinacBPM.ReadDeviceList;
import gov.velvetro.controls.service.dmq.TimedNumberCallback;
import gov.velvetro.controls.tools.timed.TimedDoubleArray;
import gov.velvetro.controls.tools.timed.TimedError;
import gov.velvetro.controls.tools.timed.TimedNumber;
import gov.velvetro.controls.tools.timed.TimedShortArray;

import java.awt.Color;
import java.util.Date;
import java.util.Iterator;

import javax.swing.JLabel;

/**
 * Reads one BPM register block and shows its twelve fields in labels, indexed as the setters below
 * use them. labels[0] holds the device name and turns green once a reading parses.
 */
class Registers extends TimedNumberCallback
{
	public static final int			NUM_FIELDS			= 12;
	private int						setupTrigger		= 0;
	private int						actualTrigger		= 0;
	private BCDDate					timeStamp			= new BCDDate(0L);
	public  JLabel					labels[]			= new JLabel[NUM_FIELDS];
	final   String					device;
		ReadDeviceList				reader;
	private String					lastUpdate;
	
	private static Color LightRed   = new Color(255, 225, 225);
	private static Color LightGreen = new Color(225, 255, 225);
	
	
	/**
	 * -Sets the default values via 'labels' array for the JLabel.
	 * -set the ReadDeviceList object for reader and start reading the device list.
	 * -Add register value change to 'this'.
	 * 
	 * @param device The String device name ( e.g. 'bpm_1_bpmd_2' ).
	 * @throws Exception
	 */
	public Registers(String device) throws Exception
	{
		this.device = device;
		labels[0] = new JLabel(" "+device);
		// Labels 1-11 start as placeholders until the first reading arrives.
		labels[1] = new White("<html><i>&nbsp;N/A </i></html>", 150);
		labels[2] = new White("<html><i>&nbsp;N/A </i></html>", 150);		
		labels[3] = new White("<html><i>&nbsp;N/A </i></html>", 40);
		labels[4] = new White("<html><i>&nbsp;N/A </i></html>", 40);
		labels[5] = new White("<html><i>&nbsp;N/A </i></html>", 40);
		labels[6] = new White("<html><i>&nbsp;N/A </i></html>", 40);
		labels[7] = new White("<html><i>&nbsp;N/A </i></html>", 40);
		labels[8] = new White("<html><i>&nbsp;N/A </i></html>", 40);
		labels[9] = new White("<html><i>&nbsp;None </i></html>", 220);
		labels[10] = new White("<html><i>&nbsp;N/A </i></html>", 40);
		labels[11] = new White("<html><i>&nbsp;N/A </i></html>", 40);
		labels[0].setOpaque(true);
		labels[0].setBackground(LightRed);
	
		// Start reading both name forms; on a new value, dataChanged() is fired
		String names[] = {this.device.replace(':','_'), this.device.replace('_',':')};
		reader = new ReadDeviceList(LinacBPMDevices.getDAQStrings(names,"[]@P,"+LinacBPMExpert.frequency+"H"));
		reader.addListener(this);		
	}	
	
	/**
	 * -Terminate reading the device registers.
	 */
	public void stop()
	{
		reader.stop();
	}
	
	/**
	 * -Set the device is valid or not valid.
	 * 
	 * @param valid True if the device is updated, otherwise false.
	 */
	public void setValid(boolean valid)
	{
		labels[0].setBackground(valid? LightGreen : LightRed);
	}

	/**
	 * -Update UDP timestamp register to 'labels'.
	 * 
	 * @param tstamp The BCDDate Object set from dataChanged().
	 */
	public void setUDPTimeStamp(BCDDate tstamp)
	{
		timeStamp = tstamp;
		labels[1].setText(tstamp.toString().toUpperCase());
		labels[1].setToolTipText("Value='"+tstamp.getCalendar().getTime().toString()+"'"+lastUpdate);
	}
	
	/**
	 * -Set the trigger time stamp register to 'labels'
	 * 
	 * @param tstamp The BCDDate Object set from dataChanged().
	 */
	public void setTriggerTimeStamp(BCDDate tstamp)
	{
		labels[2].setText(tstamp.toString().toUpperCase());
		labels[2].setToolTipText("Value='"+tstamp.getCalendar().getTime().toString()+"'"+lastUpdate);
	}
	
	/**
	 * -set the reset trigger register.
	 * 
	 * @param value The 16-bit 2's complement register value.
	 */
	public void setResetTrigger(int value)
	{
		setupTrigger = value;
		labels[3].setText(Integer.toHexString(value & 0xFFFF).toUpperCase());
		labels[3].setToolTipText("0x"+Integer.toHexString(value)+lastUpdate);
	}
	
	public int getSetupTrigger() { return setupTrigger; }
	
	public void setActualTrigger(int value)
	{
		actualTrigger = value;
		labels[4].setText(Integer.toHexString(value & 0xFFFF).toUpperCase());
		labels[4].setToolTipText("0x"+Integer.toHexString(value)+lastUpdate);
	}
	
	public void setCountdown(int value)
	{
		labels[5].setText(Integer.toHexString(value & 0xFFFF).toUpperCase());
		labels[5].setToolTipText("0x"+Integer.toHexString(value)+lastUpdate);			
	}
	
	public int getActualTrigger() { return actualTrigger; }	
	
	public void setEnable(int value)
	{
		labels[6].setText(Integer.toHexString(value & 0xFFFF).toUpperCase());
		labels[6].setToolTipText("0x"+Integer.toHexString(value)+lastUpdate);
	}
	
	public void setTriggerCounter(int value)
	{
		labels[7].setText(Integer.toHexString(value & 0xFFFF).toUpperCase());
		labels[7].setToolTipText("0x"+Integer.toHexString(value)+lastUpdate);
	}
	
	public void setTestRegister(int value)
	{
		labels[8].setText(Integer.toHexString(value & 0xFFFF).toUpperCase());
		labels[8].setToolTipText("0x"+Integer.toHexString(value)+lastUpdate);
	}
	
	public void ackReceived(TimedShortArray ack, String name)
	{
		labels[9].setText(name);
	}
	
	public void setVersionNumber(int value)
	{
		String s = Integer.toHexString(value), next;
		// Splits the hex digits with a dot, so 0x1234 gives "12.34" and 0x123 gives "1.23".
		if (value >= 4096) next = s.substring(0, 2) + "." + s.substring(2);
		else               next = s.substring(0, 1) + "." + s.substring(1);
		labels[10].setText(next);
		labels[10].setToolTipText("0x"+Integer.toHexString(value)+lastUpdate);
	}
	
	public void setCheckSum(int value)
	{
		// Unlike the registers above, this value is not masked to 16 bits.
		labels[11].setText(Integer.toHexString(value));		
		labels[11].setToolTipText("0x"+Integer.toHexString(value)+lastUpdate);
	}
	
	public BCDDate getTimeStamp() { return timeStamp; }

	/**
	 * -Send a setting to the device.
	 * 
	 * @param value The setting to send.
	 * @throws Exception
	 */
	public void set(TimedShortArray value) throws Exception
	{
		// The reply comes back through dataChanged() as a TimedShortArray, because this object is
		// passed as the callback.
		reader.set(device, value, this);
	}
	
	/**
	 * -Get the current register values and set it to 'labels' fields.
	 * 
	 * @param device The String device name of the reading.
	 * @param item The TimedNumber object for data collected for the device.
	 */
	public void dataChanged(String device, TimedNumber item)
	{
		if (device == null || device.contains("_")) return;	// Accept only readings for names without '_'
		if (item instanceof TimedDoubleArray)				// If it is a TimedDoubleArray object type
		{
			try 
			{
				// The reading must hold at least 16 values. With fewer, iter.next() throws, the
				// catch below prints the trace, and setValid and all the setters are skipped.
				int values[] = new int[16];
				Iterator<Double> iter = ((TimedDoubleArray)item).iterator();
				for (int i=0; i<values.length; i++) values[i] = iter.next().intValue();
				setValid(true);
				// Layout: 0-3 UDP timestamp, 4-7 trigger timestamp, 8-13 16-bit registers, 14
				// version, 15 checksum.
				setUDPTimeStamp( new BCDDate(values[0],values[1],values[2],values[3]));
				setTriggerTimeStamp( new BCDDate(values[4],values[5],values[6],values[7]));
				// The short cast sign-extends, so a raw 65535 becomes -1. The label still shows
				// "FFFF", while the tooltip shows "ffffffff".
				setResetTrigger((short)values[8]);
				setActualTrigger((short)values[9]);
				setCountdown((short)values[10]);
				setEnable((short)values[11]);
				setTriggerCounter((short)values[12]);
				setTestRegister((short)values[13]);
				setVersionNumber(values[14]);
				setCheckSum(values[15]);
				// This is set after the setters, so each tooltip above carries the time of the
				// update before this one.
				lastUpdate = " last update: " + new Date();
			} 
			catch (Exception e) { e.printStackTrace(); }
		}
		else if (item instanceof TimedError) return;
		else if (this.device.contains("_") && (item instanceof TimedShortArray))
		{
			final TimedShortArray tsa = (TimedShortArray)item;
			final String dateStamp = new Date().toString();
			ackReceived( tsa, dateStamp );
			// The same stamp is written again after 5 seconds. An interrupted sleep is ignored and
			// the write still happens.
			new Thread() 
			{
		        public void run()
		        {
		        	try { sleep(5000); }
			        catch (InterruptedException e) { }				        
		            ackReceived( tsa, dateStamp );		            
		        }
		    }.start();
		}
		else pln("Registers.dataChanged(): Unexpected TimedNumber of type: "+item.getClass().getSimpleName()+" for device "+device);
	}
	
	private void pln(String value) { System.out.println(getClass().getSimpleName()+": "+value); }
}
