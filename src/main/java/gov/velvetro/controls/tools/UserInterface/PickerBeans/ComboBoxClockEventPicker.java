/*
 * Fills a searchable combo box with clock events read from the database when it is constructed.
 * Each row's event number becomes a display key: at least two lowercase hex digits, a dash, then
 * the event's description. That key maps to the ClockEvent's string form. The map then goes
 * through setItems(HashMap), which sorts the keys and rebuilds the list model. A small main method
 * shows the picker in a window.
 */
package gov.velvetro.controls.tools.UserInterface.PickerBeans;

import gov.velvetro.controls.daq.events.ClockEvent;
import gov.velvetro.controls.db.DbServer;

import java.awt.FlowLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.HashMap;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.JFrame;

/**
The picker bean subclass to provide searchable Clock event list.
**/

public class ComboBoxClockEventPicker extends ComboBoxSearchPicker implements DbServer.Constants
{
    public ComboBoxClockEventPicker()
    {
        setItems(getClockData());
    }
    
    /**
    * Get list of clock events.
    **/
    private HashMap getClockData()
    {
	HashMap events = new HashMap();
	ResultSet rs = null;
        String query = null;
	try
	{
            query = "select event_number from appdb.hendricks.clock_events where event_type = 0 order by event_number";
	    // Only events of type 0 are read, in event-number order; the HashMap loses that order, and
	    // the sort of the keys below restores it.
	    rs = DbServer.getDbServer("adbs").executeQuery("select event_number from hendricks.clock_events where event_type = 0 order by event_number");
            int event_number;
            ClockEvent clockEvent;
            StringBuffer event_num_buf = new StringBuffer();
	    while (rs.next())
            {
                event_number = rs.getInt(1);
                clockEvent = new ClockEvent(event_number);
                // One buffer is reused for every row, so it is emptied before each event number is
                // written.
                event_num_buf.setLength(0);
                event_num_buf.append(Integer.toHexString(event_number));
                // Pads single-digit numbers so that keys below 256 all have the same width, for
                // example event 10 gives "0a" and event 255 gives "ff".
                if (event_num_buf.length() == 1) event_num_buf.insert(0, "0");
	        // Two rows giving the same key leave only the later value in the map.
	        events.put(event_num_buf+" - "+clockEvent.clockEventNumberToDescription(event_number),
                     clockEvent.toString());
            }
        }
        catch(SQLException se) {System.out.println("Caught in getClockData : "+se);}
	// After an SQLException the rows read before the failure are still returned, so the list may
	// be partial or empty.
	return events;
    }

    public void setItems(Collection data)
    {
	theData = new Vector(data);
	setItems();
    }

    /**
    If the data is a HashMap, store it and then call the other
    setData method.
    **/
    public void setItems(HashMap data)
    {
	map = data;
	// The keys are strings, so the TreeSet orders them character by character; with the two-digit
	// padding this matches numeric order for events below 256.
	setItems(new TreeSet(map.keySet()));
    }

    public static void main(String[] args)
    {
	class DriverFrame extends JFrame 
	{
	    ComboBoxClockEventPicker picker = new ComboBoxClockEventPicker();

	    public DriverFrame()
	     {
		addWindowListener(new WindowAdapter() 
		{
		    public void windowClosing(WindowEvent e) 
		    {
			dispose();
			System.exit(0);
		    }
		});

		setSize(400, 300);				

		picker.setMaximumRowCount(20);

		getContentPane().setLayout(new FlowLayout());
		getContentPane().add(picker);
	    }
	}
		
	new DriverFrame().show();
    }
}
