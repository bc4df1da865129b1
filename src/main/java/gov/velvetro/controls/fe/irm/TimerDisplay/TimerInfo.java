/*
 * Links the timer table to live data. getData walks the filled rows of the TimerTableModel, looks
 * up each timer's controlling device and width sibling in the database, and builds a TimerChannel
 * for each timer; startJob then reads the width devices through a DaqJob. Both report back through
 * callbacks: timerChannelUpdate writes the delay and reference events, and reading writes the
 * width values. The hashtable ht maps device names to table cells, so getData must fill it before
 * any callback arrives. displayControl separately fetches one reading over XML-RPC and shows its
 * bits in a dialog.
 */
package gov.velvetro.controls.fe.irm.TimerDisplay;

import gov.velvetro.controls.acnet.AcnetError;
import gov.velvetro.controls.base.util.Device;
import gov.velvetro.controls.base.util.Property;
import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.callback.ReadingCallback;
import gov.velvetro.controls.daq.callback.TimerChannelUpdateInterface;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.DelegatingCallbackDisposition;
import gov.velvetro.controls.daq.db.DeviceNameUnits;
import gov.velvetro.controls.daq.events.ClockEvent;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.TimerChannel;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.fe.irm.ParamPage.DBDataAccess;
import gov.velvetro.controls.framework.ApplicationManager;

import java.awt.Cursor;
import java.text.DecimalFormat;
import java.text.FieldPosition;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.xmlrpc.XmlRpcClient;

public class TimerInfo implements ReadingCallback,TimerChannelUpdateInterface 
{
    TimerTableModel model;
    DBDataAccess db;
    XmlRpcClient xmlrpc;
    Vector result = null;
    JFrame frame;
    /**
     * Maps a device name to 1 + row*(NUMOFCOLS-1) for a timer (its delay cell) or 4 +
     * row*(NUMOFCOLS-1) for its width sibling (its width value cell); with 22 columns, row 2's
     * sibling key is 46, decoded as 46/21 = 2 and 46%21 = 4.
     */
    Hashtable ht;
    DaqUser user;
    String[] eventSiblings;
    /**
     * Count of filled rows found by getData; startJob reads only the rows below it. It is static,
     * so every instance shares it.
     */
    static int row = 0;
    DaqJob job = null;
    DecimalFormat format;
    FieldPosition fieldPosition;
    StringBuffer sb;
    String s = "";
	StringBuffer sbuf;
    DeviceNameUnits du = new DeviceNameUnits();
    TimerChannel[] timerChannels;

	
	public TimerInfo(JFrame frame,TimerTableModel model)
	{
	    this.frame = frame;
	    this.model = model;
	    init();
    }
	
	void init()
	{
	    db = new DBDataAccess();
        try {
			// If construction throws, the trace is printed and xmlrpc stays null, so
			// displayControl then ends in its error dialog.
			xmlrpc = new XmlRpcClient("http://accelerator-rpc.example/xmlrpc/Accelerator");
		
		}
		catch(Exception e) {e.printStackTrace();}
		// Up to three fraction digits with no forced trailing zeros: 12.34567 prints as 12.346 and
		// 2.5 as 2.5.
		format = new DecimalFormat("#####.###");
        fieldPosition = new FieldPosition(DecimalFormat.FRACTION_FIELD);
        sbuf = new StringBuffer("");
	}

	
	void getData()
	{
	    String s = null;
	    Cursor cursor = frame.getCursor();
		frame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
	    row = 0;
	    ht = new Hashtable();
	    eventSiblings = new String[10];
	    // Stops the running job and ends the old timer channels before their array is replaced.
	    stopJob();
	    timerChannels = new TimerChannel[10];
	    
	    try 
		{
		    // Rows are read from the top until the first empty timer name. An exception at any
		    // row, including reading past the last model row, ends the loop with a message, and
		    // the rows already set up are kept.
		    while ((s=(String)model.getValueAt(row,model.TIMERCOL)).length() !=  0 ) 
		    {
		        // Each channel reports back through timerChannelUpdate on this object.
		        timerChannels[row] = new TimerChannel(s,null,new DeltaTimeEvent(2000),this);
		        timerChannels[row].setClassBugs(false);
		        System.out.println(timerChannels[row].toString());
		        ht.put(s,new Integer(1 + row*(model.NUMOFCOLS - 1)));
		        String controlledBy = db.getControlledBy(s);
	            if (controlledBy != null)
	                model.setValueAt(controlledBy,row,model.CNTLCOL);
	            String sibling = db.getSibling(s,false);
	            if (sibling != null) 
	            {
			        ht.put(sibling,new Integer(4 + row*(model.NUMOFCOLS - 1)));	
			        model.setValueAt(sibling,row,model.WIDTHCOL);
			   }
		        row++;
		    }
	      } catch(Exception e) 
	      {
	          JOptionPane.showMessageDialog(null, new String("Error for " + s));
	      }
	      
		// Starts the job even when the loop stopped on an error, using the rows counted so far.
		startJob();
		frame.setCursor(cursor);
	}
	
	public void startJob()
	{

        try 
        {
	    	stopJob();
      		System.out.println("start job");
	    	user = (DaqUser)ApplicationManager.getDaqUser();
	    	DaqJobControl jobControl = new DaqJobControl();
        	AcceleratorSource acceleratorSource = new AcceleratorSource();
        	// Readings from the job are handed back to reading on this object.
        	DelegatingCallbackDisposition disposition = new DelegatingCallbackDisposition((ReadingCallback)this);
        	AcceleratorDevicesItem whatDaq = new AcceleratorDevicesItem(); 
	    	// Only width siblings join the DAQ item, because delays arrive through the timer
	    	// channels; a row without a width adds nothing to the job.
	    	for (int i=0;i<row;i++)
	    	{
	            String s = (String)model.getValueAt(i,model.TIMERCOL);
	            model.setValueAt(du.getUnits(s,12).trim(),i,model.DELUNITCOL);
	            if ((s = (String)model.getValueAt(i,model.WIDTHCOL)).length() > 0)
	            {
	                model.setValueAt(du.getUnits(s,12).trim(),i,model.WUNITCOL);
					// The device's default read length is passed on as the request length.
					int def = Device.getDevice(s).getDefLength(Property.Constants.PRREAD);
	                whatDaq.addDevice(new AcceleratorDevice(s,12,def,0)); 
	            }
	    	}
	    	job = new DaqJob(acceleratorSource, disposition, whatDaq,new ClockEvent(2), user, jobControl);
            job.start();  
      	} catch(Exception e) {e.printStackTrace();}
	}

	void displayControl(String s)
	{
	    if (s.length() == 0) return;
	    Vector vector = new Vector();
	    vector.add(s);
	    Vector vparams = new Vector();
	    vparams.add(vector);
	    int scaled;
		Hashtable rep = null;
	    
	    try 
	    {
	        // The parameter list holds one list containing the single device name. The scaled
	        // entry of the first returned hashtable is truncated to an int.
	        result = (Vector)xmlrpc.execute("getReading",vparams);
			rep = (Hashtable)result.elementAt(0);
	        scaled = ((Double)rep.get("scaled")).intValue();
	        StringBuffer sb = new StringBuffer();
	        int[] bits = new int[8];
	        sb.append("Value = " + 
	         	Integer.toHexString(scaled & 0xff).toUpperCase() + "\n");
			// Lists bits from 7 down to 0, named from model.bitNames; for scaled 0x85 the header
			// shows 85, and bits 7, 2 and 0 read 1.
			for (int i = 7;i >=0;i--)
			{
			    bits[i] = (scaled>>i & 1);
	            sb.append(i + "- " + model.bitNames[i] + " = " + bits[i] + "\n");
			}
			JOptionPane.showMessageDialog (null, sb.toString());
	    } catch(Exception e) 
		{
			// Shows the server's Error entry once a reply was parsed, and otherwise the exception
			// message.
			JOptionPane.showMessageDialog (null, 
				"Error " + (rep != null ? rep.get("Error") : e.getMessage()), "Error", JOptionPane.ERROR_MESSAGE);
		}
	}
	
	public void stopJob()
	{
        if (job != null) 
        {
      		System.out.println("stop job");	
            try {
              job.stop();  
              job = null;
              // Ends channels in array order and stops at the first null slot, since getData fills
              // them from index 0 without gaps.
              for (int i = 0;i < timerChannels.length;i++)
              {
                  if (timerChannels[i] == null) return;
                  System.out.println(timerChannels[i].toString());
                  timerChannels[i].end();
              }
	    	} catch(Exception e) {e.printStackTrace();}
	    }

	}

	/**
	 * A nonzero status opens an error dialog for each such reading. Otherwise the value is
	 * formatted into the reused sbuf and written to the cell decoded from ht; an unknown device
	 * name or any other failure is ignored.
	 */
	public void reading(WhatDaq wd,int errCode,int status,java.util.Date date,CollectionContext ct,double value) 
	{
		if (status != 0)
		{
		    showError(status);
		} 
		else 
		{    
			try {
			    int val = ((Integer)ht.get(wd.getDeviceName())).intValue();
			    int row = val/(model.NUMOFCOLS-1);
			    int col = val%(model.NUMOFCOLS-1);
			    sbuf.setLength(0);
			    sb = format.format(value,sbuf,fieldPosition);
			    model.setValueAt(sb.toString(),row,col);
			} catch (Exception e) {}
		}
	}
	
	void showError(int err)
	{
		try {
			String msg = AcnetError.getInstance(err).getVerboseText();
			// Wraps the verbose error text at 50 characters per line.
			JOptionPane op = getNarrowOptionPane(50);
			op.setMessage(msg);
  			op.setMessageType(JOptionPane.INFORMATION_MESSAGE);
			JDialog dialog = op.createDialog(null, "Error");
  			dialog.setVisible(true);
		} catch (Exception e) {e.printStackTrace();}
	}
	
	/**
	 * JOptionPane breaks long message strings at getMaxCharactersPerLineCount, which the local
	 * subclass overrides to return the given count.
	 */
	public static JOptionPane getNarrowOptionPane(int maxCharactersPerLineCount)
	{
		  class NarrowOptionPane extends JOptionPane {

		    
			private static final long serialVersionUID = 1L;

			NarrowOptionPane(int maxCharactersPerLineCount)
		    {
		      this.maxCharactersPerLineCount = maxCharactersPerLineCount;
		    }

		    public int getMaxCharactersPerLineCount() {
		      return maxCharactersPerLineCount;
		    }

		    int maxCharactersPerLineCount;
		 }

		  return new NarrowOptionPane(maxCharactersPerLineCount);
	}

	/**
	 * Only the timer-name key is decoded, and only for its row, because the delay column is fixed.
	 */
	public void timerChannelUpdate(TimerChannel tc,boolean f1,boolean f2,boolean f3,boolean f4)
	{
	    int val = ((Integer)ht.get(tc.getName())).intValue();
	    int row = val/(model.NUMOFCOLS-1);
	    sbuf.setLength(0);
	    sb = format.format(tc.getDelay(),sbuf,fieldPosition);
	    model.setValueAt(sb.toString(),row,model.DELAYCOL);
	    int[] ref = tc.getReferenceEvents();
	    for (int i = 0;i < ref.length;i++)
	    {
	        // Each reference event is shown as two hex digits of its low byte: 5 becomes 05, and
	        // 26 becomes 1a, which setValueAt upper-cases to 1A.
	        String s = Integer.toHexString(ref[i] & 0xff);
	        if ((ref[i]&0xff) < 16) s = "0" + s;
	        model.setValueAt(s,row,model.EV0COL+i);
	    }

	}
}
