/*
 * Starts the application: main initialises the ApplicationManager, then the constructor builds the
 * frame, places the beam chart in it and fetches the DAQ user. initJob turns each row of
 * EventDeviceArray into a clock event and its GISMODevice entries, gathers them into one item, and
 * starts a DaqJob for them with that user. It therefore needs the constructor to have set User
 * first; nothing in this class calls it. The job, chart, frame and user are shared through public
 * static fields.
 */
package gov.velvetro.controls.applications.OperationsGISMO;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.callback.DaqDataCallback;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.DelegatingCallbackDisposition;
import gov.velvetro.controls.daq.events.ClockEvent;
import gov.velvetro.controls.daq.events.EmptyDataEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.DelegatingAcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.EventDataItem;
import gov.velvetro.controls.daq.items.fermidata.AnalogData;
import gov.velvetro.controls.framework.ApplicationManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;

import javax.swing.JPanel;

/**
 * 
 * The main driver class
 * 
 */

public class OperationsGISMO
{
    public static DaqJob Job;
    private EventDataItem eventDataItem = null;
    public static DaqUser User;
    public static GISMOFrame MainFrame;
    public static Boolean Start = false;
    public static AcceleratorDevicesItem Item;
    public static DaqJobControl Control;
    public static AcceleratorSource From;
    public static DelegatingCallbackDisposition To;
    public static ClockEvent Event;
    public static AnalogData AData;
    boolean anyEventsSinceZeroFEvent = false;
    private int MainFrameHeight, MainFrameWidth;
    public static GISMOLiveBeamChart GISMOLiveBeamChart;
    
    /**
     * Each row holds an event code in hex, then a decimal number passed as the ClockEvent's third
     * argument, then one or more device names; a code may repeat with a different number, e.g. E0
     * with 2500 and with 5000.
     */
    public static String[][] EventDeviceArray =
        {
            { "09", "0", "L:ITOR1", "L:HTOR4", "L:TO4OUT", "L:CTOR2" },
            { "0A", "0", "L:ITOR1", "L:HTOR4", "L:D7TOR", "L:CTOR2" },
            { "10", "0", "L:ITOR1", "L:HTOR4", "L:D7TOR", "L:CTOR2" },
            { "12", "0", "B:CHG0", "E:TR875L" }, { "1F", "0", "B:CHG0", "E:TR875L" }, { "21", "2500", "I:BEAM" },
            { "23", "0", "I:BEAM" }, { "29", "0", "I:BEAM" }, { "2A", "0", "I:BEAM" }, { "2B", "0", "I:BEAM" },
            { "2D", "0", "I:BEAM" }, { "28", "0", "I:BEAM" }, { "E0", "2500", "I:BEAMS" }, { "E0", "5000", "I:BEAMS" },
            { "E4", "1500", "I:BEAMS" }, { "E4", "7000", "I:BEAMS" }, { "AD", "0", "E:TOR101" },
            { "A9", "0", "E:TOR101" }, { "80", "0", "M:TR105B" }, { "81", "0", "M:TR105B" },
            { "9A", "2500", "M:TOR105" }, { "9A", "6000", "M:TOR105" }, { "21", "7000", "F:MW1SEM", "F:MC1SEM" },
            { "00", "0", "F:MW1SEM", "F:MC1SEM" }, { "90", "0", "A:BEAM" }, { "9A", "2000", "A:BEAM" },
            { "92", "0", "A:BEAM" }, { "8F", "0", "C:FBIANG" }, { "8F", "0", "C:FBIPNG" },
            { "E2", "2500", "R:TOR604" },
            { "E3", "500", "R:TOR604" }, { "E4", "0", "R:BEAM" }, { "E0", "6000", "R:BEAM" },
            { "F0", "0", "R:BEAM" }, { "8F", "0", "R:BEAM" }
        };



    /**
     * Must run after ApplicationManager.init, since it asks the manager for the DAQ user; it
     * stores the frame and chart in static fields shared by every instance.
     */
    public OperationsGISMO ()
    {
        MainFrame = new GISMOFrame();
        GISMOLiveBeamChart = new GISMOLiveBeamChart();
        JPanel jPanel6 = new JPanel();
        jPanel6.setPreferredSize(new Dimension(300, 300));
        jPanel6.setLayout(new BorderLayout(0, 0));
        jPanel6.setBackground(Color.WHITE);
        // jPanel6 receives the chart but is not itself added to the frame; the chart is then added
        // to the frame directly.
        jPanel6.add(GISMOLiveBeamChart, BorderLayout.CENTER);
        MainFrameHeight = MainFrame.getHeight();
        MainFrameWidth = MainFrame.getWidth();
        // User is static and must be set before initJob builds a DaqJob with it.
        User = (DaqUser) ApplicationManager.getDaqUser();
        MainFrame.add(GISMOLiveBeamChart, BorderLayout.CENTER);
        MainFrame.repaint();
        MainFrame.validate();
    }

    public static void initJob ()
    {
        try
        {
            // Any earlier job is stopped first, so repeated calls replace it rather than leave two
            // jobs.
            if (Job != null)
            {
                Job.stop();
            }
            DelegatingAcceleratorDevicesItem item = new DelegatingAcceleratorDevicesItem((DaqDataCallback) null);

            for (int i = 0; i < EventDeviceArray.length; i++)
            {
                // Example: row {"21", "2500", "I:BEAM"} gives ClockEvent(0x21 = 33, true, 2500);
                // Event is overwritten on each row and ends up holding the last row's event.
                Event = new ClockEvent(Integer.parseInt(EventDeviceArray[i][0], 16), true,
                        Integer.parseInt(EventDeviceArray[i][1]));

                // Device names start at column 2; each becomes its own GISMODevice, so a name
                // listed under several rows is added once for each row's event.
                for (int j = 2; j < EventDeviceArray[i].length; j++)
                {
                    GISMODevice dev = new GISMODevice(EventDeviceArray[i][j], Event);
                    item.addDevice(dev.getDelegatingAcceleratorDeviceOnEvent());
                }
            }

            Control = new DaqJobControl();
            From = new AcceleratorSource();
            To = new DelegatingCallbackDisposition();

            Job = new DaqJob(From, To, item, new EmptyDataEvent(), User, Control);

            Job.start();
            Job.waitForSetup();
            // Start becomes true only after start and waitForSetup return without an exception.
            Start = true;

            System.gc();
        }catch (Exception e)
        {
            System.err.println(e);
            e.printStackTrace();
        }
    }

    public static void main (String[] args)
    {
        // The manager must be initialised first because the constructor asks it for the DAQ user;
        // the acquisition job is not started here.
        ApplicationManager.init(args);
        new OperationsGISMO();
    }
}
