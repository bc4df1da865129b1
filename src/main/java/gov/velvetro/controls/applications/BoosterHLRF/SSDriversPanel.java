/*
 * Builds and refreshes a Swing panel that shows solid-state driver status in one of three
 * drawings: a driver-by-station grid of digital readings, a station-by-column analog table, or a
 * detail page for one station. setupPanel clears the panel, registers components by id in a named
 * DrawingSetup of the shared Setup, and wraps that drawing in a DrawingPanel. periodic later
 * rebuilds the same ids to relabel and recolor each TextComponent, so the id formats in both
 * places must agree. Clicks reach action as strings and either switch views or send a confirmed
 * device setting through doSetting. The view field holds either a negative summary constant or a
 * station index.
 */
package gov.velvetro.controls.applications.BoosterHLRF;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.util.HashMap;

import javax.swing.AbstractAction;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;

public class SSDriversPanel extends GenericPanel implements PeriodicInterface
{
public static final int         VIEW                    = 6;
/**
 * Negative so it can never collide with a station index, which setupPanel and periodic use as the
 * view of a single driver page.
 */
public static final int         DRIVER_SUMMARY          = -1;
public static final int         ANALOG_SUMMARY          = -2;

/**
 * Current view: DRIVER_SUMMARY, ANALOG_SUMMARY, or a station index from 0 to STATIONS.length-1;
 * periodic reads it to choose the data view and the ids to update.
 */
private int                     view                    = 0;
private Setup                   setup                   = null;

/**
 * Constructor
 * @param view The view to show first
 * @param setup The setup holding the drawings and data views
 * @param global The global action listener
 */
public SSDriversPanel(int view, Setup setup, AbstractAction global)
    {
    this.view       = view;
    this.setup      = setup;
    this.global     = global;

    // setup and global must be assigned first, because setupPanel registers drawings in setup and
    // routes some clicks to global.
    setupPanel(view);
    }

/**
 * Always returns to the driver summary, whatever the current view is.
 */
public void setupPanel()
    {
    setupPanel(DRIVER_SUMMARY);
    }
    
private void setupPanel(int view)
    {
    // Each rebuild discards the previous DrawingPanel so only one drawing is shown; a fresh action
    // and map follow so the new components report to this instance.
    this.removeAll();

    this.view       = view;

    this.action     = 
        new AbstractAction()
            {
            public void actionPerformed(ActionEvent event)
                {
                action(event);
                }
            };

    this.map = new HashMap();

    this.setLayout(new BorderLayout());

    // Any non-negative view is treated as a station index and gets the single driver page.
    switch(view)
        {
        case DRIVER_SUMMARY         :
            setupDriverSummary();
            this.add(new DrawingPanel("DRIVERS", setup, action), BorderLayout.CENTER);
            break;
            
        case ANALOG_SUMMARY         :
            setupAnalogSummary();
            this.add(new DrawingPanel("ANALOG", setup, action), BorderLayout.CENTER);
            break;
            
        default                     :
            setupDriver();
            this.add(new DrawingPanel("DRIVER_N", setup, action), BorderLayout.CENTER);
            break;
        } 
    // Needed after removeAll and add on a shown container so Swing lays out and paints the new
    // child.
    this.revalidate(); this.repaint();
    }

public void periodic(double[] data, int[] errors)
    {
    // The name must match what setup.getDataView expects; a station view becomes, for example,
    // DRIVER:3 for view 3.
    String vew = 
               view == DRIVER_SUMMARY ? "DRIVER_SUMMARY" 
           :   view == ANALOG_SUMMARY ? "ANALOG_SUMMARY"
           :   "DRIVER:" + view;
    // The result pairs a values array with a parallel error array; the index used below walks both
    // in the same order the ids were built.
    Object[] result = setup.getDataView(vew, data, errors);
    double[] vData = (double[])result[0];
    int[]  vErrors = (int[])  result[1];

    int ii, jj;
    int nn;

    switch(view)
        {
        case DRIVER_SUMMARY         :
            nn = 0;
            // nn counts cells row by row, so driver ii at station jj reads index
            // ii*STATIONS.length + jj.
            for(ii = 0; ii < Setup.SS_NAMES.length; ++ii)
                for(jj = 0; jj < Setup.STATIONS.length; ++jj)
                    {
                    // The first id field skips past the analog readings exactly as
                    // setupDriverSummary does: station jj becomes STATIONS.length*AN_NAMES.length
                    // + jj.
                    String id = "6.DigitalReadings:" + 
                        (jj + (Setup.STATIONS.length * Setup.AN_NAMES.length)) + ":" + ii;
                    TextComponent text = (TextComponent)setup.getSetup("DRIVERS").compMap.get(id);
                    // -1 means no reading (X on white), and any other nonzero code means an error
                    // (E on red); only error 0 uses the value, where exactly 1 gives green and
                    // anything else red.
                    if (vErrors[nn] == -1)
                        {
                        text.update("Text:X");
                        text.update("Text BackGround:white");
                        }
                    else if (vErrors[nn] != 0)
                        {
                        text.update("Text:E");
                        text.update("Text BackGround:red");
                        }
                    else
                    if (vData[nn] == 1)
                        {
                        text.update("Text: +");
                        text.update("Text BackGround:green");
                        }
                    else
                        {
                        text.update("Text: +");
                        text.update("Text BackGround:red");
                        }
                    nn++;
                    }
            break;
            
        case ANALOG_SUMMARY         :
            nn = 0;
            // Same row-major order as setupAnalogSummary, so nn = station*AN_NAMES.length + column
            // selects both the component and the data slot.
            for(ii = 0; ii < Setup.STATIONS.length; ++ii)
                for(jj = 0; jj < Setup.AN_NAMES.length; ++jj, ++nn)
                    {
                    String id = "6.AnalogReadings:" + nn + ":" + -1;
                    TextComponent text = (TextComponent)setup.getSetup("ANALOG").compMap.get(id);
                    if (vErrors[nn] == -1)
                        text.update("Text BackGround:white");
                    else
                    if (vErrors[nn] != 0)
                        text.update("Text BackGround:red");
                    else
                        {
                        // Text is cut to at most five characters: 12.3456 shows as 12.34, and 7.0
                        // stays 7.0.
                        String value = "" + vData[nn];
                        text.update("Text:" + value.substring(0, Math.min(5, value.length())));
                        text.update("Text BackGround:green");
                        }
                    }
            break;
            
        default                     :
            // ii walks _N_NAMES in the same order setupDriver used for jj, so the recomputed id
            // reaches the same component; vData and vErrors are indexed by that position.
            int[] types = Setup._N_TYPES;
            for(ii = 0; ii < Setup._N_NAMES.length; ++ii)
                {
                int type = Setup._N_TYPES[ii];
                // Same id formula as in setupDriver, so each reading lands on the cell that was
                // built for it.
                int t1 = type == 0 
                               ? (view * Setup.AN_NAMES.length) + ii - 2
                               : Setup.STATIONS.length * Setup.AN_NAMES.length + view;
                int t2 = type == 0 ? -1 
                               : (type == 1 || type == -1 ? ii - 11 : ii);
                String id = "6.SingleDriverReadings:" + t1 + ":" + t2;
                TextComponent text = (TextComponent)setup.getSetup("DRIVER_N").compMap.get(id);
                if (vErrors[ii] == -1)
                    text.update("Text BackGround:white");
                else
                if (vErrors[ii] != 0)
                    text.update("Text BackGround:red");
                else
                if (types[ii] == 0)
                    {
                    String value = "" + vData[ii];
                    text.update("Text:" + value.substring(0, Math.min(5, value.length())));
                    text.update("Text BackGround:green");
                    }
                else
                if (types[ii] == 1)
                    {
                    // Only exactly 1.0 counts as OK, ON or REMOTE; any other value, 0.5 included,
                    // shows the FAULT, OFF or LOCAL state.
                    text.update("Text:" + (vData[ii] == 1.0 ? "  OK" : "FAULT"));
                    text.update("Text BackGround:" + (vData[ii] == 1.0 ? "green" : "red"));
                    }
                else
                if (types[ii] == 2)
                    {
                    text.update("Text:" + (vData[ii] == 1.0 ? "  ON" : "OFF"));
                    text.update("Text ForeGround:" + (vData[ii] == 1.0 ? "magenta" : "black"));
                    text.update("Text BackGround:" + (vData[ii] == 1.0 ? "green" : "red"));
                    }
                else
                if (types[ii] == -1)
                    {
                    text.update("Text:" + (vData[ii] == 1.0 ? "REMOTE" : "LOCAL"));
                    text.update("Text BackGround:" + (vData[ii] == 1.0 ? "green" : "red"));
                    } 
                }
            break;
        }

    this.repaint();
    }

private void setupDriverSummary()
    {
    int ii;
    int jj;
    int nn;

    // Registers the DRIVERS drawing first, because every addText call below stores into it by that
    // name.
    setup.addSetup("DRIVERS", new DrawingSetup());

    // Header cell above the driver names, stored directly under id Station.
    TextComponent text = new TextComponent("Station", "STATION", 42,  2, 100, 26, action);
    text.fore = Color.black;
    text.back = Color.white;
    setup.getSetup("DRIVERS").compMap.put("Station", text);

    for(ii = 0; ii < Setup.SS_NAMES.length; ++ii)
        {
        String id = "DriverNames:" + ii;
        int xP = 2;
        // Rows start below the header and sit 28 pixels apart: driver 2 lands at y = 28 + 56 = 84.
        int yP = 28 + (28 * ii);
        addText("DRIVERS", id, Setup.SS_NAMES[ii], "", xP, yP, 180, 26, Color.black, Color.cyan); 
        }

    for(ii = 0; ii < Setup.STATIONS.length; ++ii)
        {
        String id = "Stations:" + ii;
        // Station columns start at x 220 and sit 30 apart, so station 3 lands at x 310; a click on
        // these ids opens that station's page through action.
        int xP = 220 + (30 * ii);
        int yP = 2;
        addText("DRIVERS", id, Setup.STATIONS[ii], "", xP, yP, 26, 26, Color.black, Color.white); 
        }

    // nn restarts at STATIONS.length*AN_NAMES.length on every driver row, so the id's first field
    // is the station's digital index and the second is the driver row.
    for(ii = 0; ii < Setup.SS_NAMES.length; ++ii)
        for(jj = 0, nn = Setup.STATIONS.length * Setup.AN_NAMES.length;
                jj < Setup.STATIONS.length;
                    ++jj, ++nn)
            {
            String id = "6.DigitalReadings:" + nn + ":" + ii;  
            int xP = 220 + (30 * jj);
            int yP =  28 + (28 * ii);
            addText("DRIVERS", id, " +", Setup.SS_NAMES[ii] + 
                                         " On STATION<" + Setup.STATIONS[jj] + ">", 
                    xP, yP, 26, 26, Color.black, Color.green); 
            }

    // Placed just below the last driver row; action matches this id to switch to the analog view.
    addText("DRIVERS", "AnalogSummary", "ANALOG SUMMARY", "", 
             32, 28 + 28 * Setup.SS_NAMES.length, 120, 26, Color.black, Color.yellow); 
    }

private void setupAnalogSummary()
    {
    int ii;
    int jj;
    int nn;

    // Registers the ANALOG drawing that periodic later reads back by the same name.
    setup.addSetup("ANALOG", new DrawingSetup());

    for(ii = 0; ii < Setup.AN_NAMES.length; ++ii)
        {
        String id = "AnalogNames:" + ii; 
        // Name and unit cells share x = 50 + 60*ii, so unit ii sits directly under name ii.
        int xP = 50 + (60 * ii);
        int yP = 2;
        addText("ANALOG", id, Setup.AN_NAMES[ii], "", xP, yP, 55, 26, Color.black, Color.white); 
        }

    for(ii = 0; ii < Setup.AN_UNITS.length; ++ii)
        {
        String id = "AnalogUnits:" + ii; 
        int xP = 50 + (60 * ii);
        int yP = 28;
        addText("ANALOG", id, Setup.AN_UNITS[ii], "", xP, yP, 55, 26, Color.black, Color.cyan); 
        }

    for(ii = 0; ii < Setup.STATIONS.length; ++ii)
        {
        // These are the same Stations ids as in the driver summary, so clicking a row label here
        // also opens that station's page.
        String id = "Stations:" + ii;
        int  xP = 2;
        int  yP = 56 + 28 * ii;
        addText("ANALOG", id, Setup.STATIONS[ii], "", xP, yP, 30, 26, Color.black, Color.white); 
        }

    for(ii = 0, nn = 0; ii < Setup.STATIONS.length; ++ii)
        for(jj = 0; jj < Setup.AN_NAMES.length; ++jj, ++nn)
            {
            String id = "6.AnalogReadings:" + nn + ":" + -1;  
            int xP = 50 + 60 * jj;
            int yP = 56 + 28 * ii;
            // The tooltip uses _N_NAMES[jj + 2], which matches setupDriver, where driver entry jj
            // + 2 reads analog column jj.
            addText("ANALOG", id, ".....", Setup._N_NAMES[jj + 2] +
                                           " On STATION<" + Setup.STATIONS[ii] + ">", 
                    xP, yP, 55, 26, Color.black, Color.white); 
            }
    }

private void setupDriver()
    {
    // Registers the DRIVER_N drawing; the lines below frame it and split it into left and right
    // halves at x 370.
    setup.addSetup("DRIVER_N", new DrawingSetup());

    addLine("DRIVER_N", "Line1", 20,  10, 720,  10, Color.magenta);
    addLine("DRIVER_N", "Line2", 20, 580, 720, 580, Color.magenta);
    addLine("DRIVER_N", "Line3", 20,  10,  20, 580, Color.magenta);
    addLine("DRIVER_N", "Line4", 370, 10, 370, 580, Color.magenta);
    addLine("DRIVER_N", "Line5", 720, 10, 720, 580, Color.magenta);

    addText("DRIVER_N", "DriverN", "Solid State Driver at STATION", "", 270,  20, 200, 26, Color.black, Color.yellow);
    addText("DRIVER_N", "DriverN-", "<<",                            "", 470,  20,  25, 26, Color.black, Color.cyan); 
    // Shows the current station's name; the << and >> cells beside it step view down or up in
    // action.
    addText("DRIVER_N", "DriverNValue", Setup.STATIONS[view],        "", 490,  20,  30, 26, Color.black, Color.green); 
    addText("DRIVER_N", "DriverN+", ">>",                            "", 520,  20,  25, 26, Color.black, Color.cyan);

    int ii;
    int jj;
    // slots of the two-column grid; 1 marks an empty slot
    int spaces[] = 
        {
        0, 0, 1, 1, 0, 0, 0, 1, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0,
        1, 1, 0, 0, 0, 0, 0, 1, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0,
        };
    // jj counts only filled slots, so the 26 zero slots take _N_NAMES[0..25] in order; an even
    // slot goes in the left column and an odd slot in the right, on row ii/2. For example, slot 4
    // is the third filled slot (jj 2) and lands on the left at y = 56 + 28*2 = 112.
    for (ii = 0, jj = 0; ii < spaces.length; ++ii)
        if (spaces[ii] == 0)
            {
            String id = "DriverNname:" + jj;
            int xI = ii % 2 == 0 ? 52 : 400;
            int yI = 56 + 28 * (ii / 2);
            addText("DRIVER_N", id, Setup._N_NAMES[jj], "", xI, yI, 200, 26, Color.black, Color.cyan);
            jj++;
            }

    for (ii = 0, jj = 0; ii < spaces.length; ++ii)
        if (spaces[ii] == 0)
            {
            int type = Setup._N_TYPES[jj];
            // Type 0 entries point at the station's analog reading: with view 1, jj 5 and, say, 11
            // analog names, t1 = 11 + 5 - 2 = 14 and t2 = -1. All other types share t1 =
            // STATIONS.length*AN_NAMES.length + view; t2 is jj - 11 for types 1 and -1, and jj
            // itself for type 2.
            int t1 = type == 0 
                           ? (view * Setup.AN_NAMES.length) + jj - 2
                           : Setup.STATIONS.length * Setup.AN_NAMES.length + view;
            int t2 = type == 0 ? -1 
                           : (type == 1 || type == -1 ? jj - 11 : jj);
            String id = "6.SingleDriverReadings:" + t1 + ":" + t2;
            // Each value sits 200 pixels to the right of its name, at x 252 or x 602.
            int xI = ii % 2 == 0 ? 252 : 602;
            int yI = 56 + 28 * (ii / 2);
            addText("DRIVER_N", id, ".....", "", xI, yI, 50, 26, Color.black, Color.cyan);
            jj++;
            }

    // These two buttons take the unit positions of the first row, whose entries (jj 0 and 1) get
    // no unit.
    addText("DRIVER_N", "DriverNPSReset",   "...", "", 304, 56, 26, 26, Color.black, Color.green);
    addText("DRIVER_N", "DriverNBiasReset", "...", "", 654, 56, 26, 26, Color.black, Color.green);

    // Only entries jj 2 to 12 get a unit, taken from AN_UNITS[jj - 2]; the else branch still
    // advances jj on the other filled slots so the count stays aligned with the name loop.
    for (ii = 0, jj = 0; ii < spaces.length; ++ii)
        if (spaces[ii] == 0 && (jj >= 2 && jj <= 12))
            {
            String id = "DriverUnit:" + jj;
            int xI = ii % 2 == 0 ? 304 : 654;
            int yI = 56 + 28 * (ii / 2);
            addText("DRIVER_N", id, Setup.AN_UNITS[jj - 2], "", xI, yI, 50, 26, Color.black, Color.cyan);
            jj++;
            }
        else
        if (spaces[ii] == 0)
            jj++;

    // Sits on the frame's bottom edge; action maps this id to the driver reset device.
    addText("DRIVER_N", "DriverNReset", "RESET", "", 330, 582, 80, 26, Color.black, Color.yellow);
    }

private void addText(String where, String id, 
                    String value, String tip, int x, int y, int w, int h, Color fore, Color back)
    {
    // Each component is registered under its id in the named drawing's compMap, which periodic and
    // action use to find it again.
    TextComponent text = new TextComponent(id, value, x, y, w, h, action);
    text.fore = fore; text.back = back;
    text.tip  = tip;
    setup.getSetup(where).compMap.put(id, text);
    }

private void addLine(String where, String id, int x1, int y1, int x2, int y2, Color color)
    {
    LineComponent line = new LineComponent(id, x1, y1, x2, y2, action);
    line.color = color;
    setup.getSetup(where).compMap.put(id, line);
}
    
private void action(ActionEvent event)
    {       
    // Click sources arrive as strings such as Left Clicked:DriverN+, and the checks below match on
    // these prefixes.
    Object src = event.getSource();
    if (src instanceof String)
        {
        String name = ((String)src).trim();
        // Branch order matters: the exact power and bias id matches must run before the final
        // check for a dot, because those ids contain one and would otherwise go to global. The <<
        // and >> steps clamp view to 0..STATIONS.length-1, so << at station 0 just rebuilds the
        // same page.
        if (name.startsWith("Left Clicked:AnalogSummary"))
            setupPanel(ANALOG_SUMMARY);
        else
        if (name.startsWith("Left Clicked:Stations"))
            {
            // For Left Clicked:Stations:3 the split gives Left Clicked, Stations and 3, so element
            // 2 is the station index and becomes the new view.
            String[] split = name.split(":");
            setupPanel(Integer.parseInt(split[2].trim()));
            } 
        else
        if (name.startsWith("Left Clicked:DriverN-"))
            setupPanel(Math.max(view - 1, 0));
        else
        if (name.startsWith("Left Clicked:DriverN+"))
            setupPanel(Math.min(view + 1, Setup.STATIONS.length - 1));
        else
        if (name.equals("Left Clicked:6.SingleDriverReadings:" + 
                        (Setup.STATIONS.length * Setup.AN_NAMES.length + view) + ":0"))
            doSetting(Setup.psOnDevice(view),   "Power ON/OFF", 0);
        else
        if (name.equals("Left Clicked:6.SingleDriverReadings:" + 
                        (Setup.STATIONS.length * Setup.AN_NAMES.length + view) + ":1"))
            doSetting(Setup.biasOnDevice(view), "Bias ON/OFF",  0);
        else
        if (name.startsWith("Left Clicked:DriverNPSReset"))
            doSetting(Setup.psResetDevice(view),   "Reset Power Supply", 0);
        else
        if (name.startsWith("Left Clicked:DriverNBiasReset"))
            doSetting(Setup.biasResetDevice(view), "Reset Bias", 0);
        else
        if (name.startsWith("Left Clicked:DriverNReset"))
            doSetting(Setup.driverResetDevice(view), "Reset Driver", 0);
        else
        if (name.startsWith("ToolTip:"))
            global(name);
        else
        if (name.indexOf(".") >= 0)
            global(name);
        }    
    else
    if (src instanceof JComboBox)
        {
        }
    }

private void doSetting(String device, String check, int pi)
    {
    // showConfirmDialog returns 0 only for Yes; No, Cancel or closing the dialog sends nothing.
    if (JOptionPane.showConfirmDialog(this, check) != 0)
        return;
    try
        {
        // Status 0 means success and shows nothing; -2 and -1 get fixed messages, and any other
        // code is shown in hex, for example 255 as ff.
        int status = Settings.control(device, pi);
        if (status == -2)
            JOptionPane.showMessageDialog(this, "ERROR: Setings are locked: Unlock under DAE Connection");
        else
        if (status == -1)
            JOptionPane.showMessageDialog(this, "ERROR: Invalid device name : " + device);
        else 
        if (status != 0)
            JOptionPane.showMessageDialog(this, "ERROR: Setting " + device + " : " + Integer.toHexString(status));
        }
    catch(Exception ex)
        {
        // Exceptions from the call are reported in a dialog instead of propagating into the Swing
        // event handler.
        JOptionPane.showMessageDialog(this, "ERROR: Setting " + device + " : " + ex);
        }
    }
}
