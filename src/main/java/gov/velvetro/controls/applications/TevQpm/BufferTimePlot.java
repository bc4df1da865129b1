/*
 * Opens a window holding a ptolemy Plot inside an internal frame, for circular-buffer data given
 * as arrays of Double. Four constructors cover one series against time, one cell's series against
 * time, several series against time, and one array plotted against another; addPlot adds another
 * series to a plot already built. Each constructor builds the title from TevQpm.circuitNames plus
 * either the current time and date (source "qpm") or a file number. It then saves the requested
 * axis ranges, adds the points, builds the Special menu, rescales to the data when
 * CirBuffer.fillPlot is selected, and finally centers and shows the window. Reset axes restores
 * the saved ranges.
 */
package gov.velvetro.controls.applications.TevQpm;

import gov.velvetro.controls.framework.JSimpleControlsFrame;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.text.DateFormat;
import java.util.Date;

import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

import ptolemy.plot.Plot;

/**
 A plot that plots a single array of double data. The X axis is
 time, starting at -1, and running to 0 at the end of the buffer.
 The constuctors instantiate a ptolemy plotter and adds a menu.
 */
public class BufferTimePlot extends JSimpleControlsFrame {
    private static final long serialVersionUID = 1L;
    private Plot timePlot;
    /**
     * These hold the axis ranges passed to the constructor, kept so Reset axes can restore them
     * after zooming, Fill or the fill checkbox has changed the view.
     */
    private double xStart, xEnd, yStart, yEnd;
    private JInternalFrame plotFrame;

    /**
     * Adds data as series number dataset on the constructors' time axis: entry i+1 goes at x =
     * i/60 - 1, and entry 0 is placed last at the fixed x = 359/60 - 1, about 4.98. For a
     * 360-entry array that final point continues the 1/60 spacing.
     */
    public void addPlot(String title, Double[] data, double hStart, double hEnd, double vStart, double vEnd, int dataset) {
        for (int i=0; i<data.length-1;i++){
            // The last argument true joins each point to the one before it in the same series.
            timePlot.addPoint(dataset,new Double(i)/60.0-1.0,data[i+1],true);
        }
        timePlot.addPoint(dataset,new Double(359.0)/60.0-1.0,data[0],true);
        // fillPlot rescales both axes to fit all plotted data, so when the checkbox is on, the new
        // series widens the view instead of keeping the constructor's ranges.
        if(CirBuffer.fillPlot.isSelected())timePlot.fillPlot();
    }

    /**
     * source decides the title: "qpm" in any letter case stamps the current short time and date,
     * and anything else is shown as a file number, so source must not be null. house must be a
     * valid index into TevQpm.circuitNames.
     */
    public BufferTimePlot(String title, Double[] data,  double hStart, double hEnd, double vStart, double vEnd, int house, String source) {

        xStart = hStart;
        xEnd = hEnd;
        yStart = vStart;
        yEnd = vEnd;

        StringBuffer temp = new StringBuffer();
        plotFrame = new JInternalFrame();
        plotFrame.setTitle(title);
        timePlot = new Plot();
        timePlot.setMarksStyle("dots");
        temp.append("House  "+TevQpm.circuitNames[house]);
        if(source.equalsIgnoreCase("qpm")){
            DateFormat defaultDate = DateFormat.getDateInstance();
            DateFormat shortTime = DateFormat.getTimeInstance(DateFormat.SHORT);
            timePlot.setTitle(temp.append("  "+title+"    "+shortTime.format(new java.util.Date())+"    "+
                              defaultDate.format(new java.util.Date())).toString());
        }
        else{
            timePlot.setTitle(temp+"  "+title+"  from  File # "+source);
        }
        // The Y label is chosen by how the title ends. A title ending in "Idot (L)" or "Idot (U)"
        // gives Amps per Sec, one ending in "Current" gives Amps (e.g. "Lead Current"), and any
        // other title gives Volts.
        if(title.endsWith("Idot (L)") || title.endsWith("Idot (U)"))
            timePlot.setYLabel("Amps per Sec");
       else if(title.endsWith("Current"))
            timePlot.setYLabel("Amps");
       else timePlot.setYLabel("Volts");
       timePlot.setXLabel("seconds");
       timePlot.setXRange(xStart, xEnd);
       timePlot.setYRange(yStart, yEnd);
       // Entry 0 is drawn last. With 61 entries, data[1] lands at x = -1.0, data[60] at 59/60 - 1
       // (about -0.017), and data[0] at 60/60 - 1 = 0, giving one point per 1/60 s from -1 to 0.
       // Longer arrays run past 0; for example, 360 entries end near 4.98.
       for (int i=0; i<data.length-1;i++){
            timePlot.addPoint(0,new Double(i)/60.0-1.0,data[i+1],true);
        }
        timePlot.addPoint(0,new Double(data.length-1)/60.0-1.0,data[0],true);
        _specialMenu.setMnemonic(KeyEvent.VK_S);

        JMenuItem[] specialMenuItems  = { new JMenuItem( "About", KeyEvent.VK_A),
                                          new JMenuItem( "Help",  KeyEvent.VK_H),
                                          new JMenuItem( "Clear", KeyEvent.VK_C),
                                          new JMenuItem( "Fill",  KeyEvent.VK_F),
                                          new JMenuItem( "Reset axes",   KeyEvent.VK_R)};

        SpecialMenuListener sml = new SpecialMenuListener();
        for( int i = 0; i < specialMenuItems.length; i++){
            // Each item's action command is its label, so SpecialMenuListener's string comparisons
            // must match these labels exactly; renaming an item disconnects it from its branch.
            specialMenuItems[i].setActionCommand(specialMenuItems[i].getText());
            specialMenuItems[i].addActionListener(sml);
            _specialMenu.add(specialMenuItems[i]);
        }

        _menubar.add(_specialMenu);
        plotFrame.setJMenuBar(_menubar);
        // This is applied after the points are added, since fillPlot fits the data present. It
        // overrides the setXRange and setYRange values above, which Reset axes can bring back.
        if(CirBuffer.fillPlot.isSelected())
            timePlot.fillPlot();
        plotFrame.getContentPane().add(timePlot);
        plotFrame.setVisible(true);
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(plotFrame, BorderLayout.CENTER);

        // Centers the window: on a 1280x1024 screen, a 600x400 frame is placed at (340, 312).
        // getSize() returns whatever size the frame has at this moment; at 0x0, the top-left
        // corner lands at the screen's center.
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension frameSize = getSize();
        int x = (screenSize.width-frameSize.width)/2;
        int y = (screenSize.height-frameSize.height)/2;
        setLocation(x,y);
        setVisible(true);
    }
/** This constructor is used to plot the cells in CirBuffer.
 *  The x axis is simply time from -1 to 0 as the end
 */
    public BufferTimePlot(String title, Double[] data, int cell, double hStart, double hEnd, double vStart, double vEnd, int house, String source) {

        xStart = hStart;
        xEnd = hEnd;
        yStart = vStart;
        yEnd = vEnd;

        StringBuffer temp = new StringBuffer();
        temp.append(TevQpm.circuitNames[house]);
        timePlot = new Plot();
        timePlot.setMarksStyle("dots");
        if(source.equalsIgnoreCase("qpm")){
            // Appends the cell's name, taken from item cell of CirBuffer.cells[house % 4]; for
            // example, house 5 reads cells[1]. Titles starting with VTG skip it, and for file data
            // so do titles starting with Scaler. cell must be a valid item index in that list.
            if(!title.startsWith("VTG"))temp.append(CirBuffer.cells[house%4].getItem(cell));
            DateFormat defaultDate = DateFormat.getDateInstance();
            DateFormat shortTime = DateFormat.getTimeInstance(DateFormat.SHORT);
            timePlot.setTitle(temp.append("    "+title+"    "+shortTime.format(new java.util.Date())+"    "+
                              defaultDate.format(new java.util.Date())).toString());
        }
        else{
            if(!title.startsWith("Scaler") && !title.startsWith("VTG"))temp.append(CirBuffer.cells[house%4].getItem(cell));
            timePlot.setTitle(temp+"  "+title+"  from  File # "+source);
        }

        plotFrame  = new JInternalFrame();
        plotFrame.setTitle(title);
        // Unlike the first constructor, this one always uses Volts for the Y label, whatever the
        // title.
        timePlot.setYLabel("Volts");
        timePlot.setXLabel("Seconds");
        timePlot.setXRange(xStart, xEnd);
        timePlot.setYRange(yStart, yEnd);
        for (int i=0; i<data.length-1;i++){
            timePlot.addPoint(0,new Double(i)/60.0-1.0,data[i+1],true);
        }
        timePlot.addPoint(0,new Double(data.length-1)/60.0-1.0,data[0],true);
        _specialMenu.setMnemonic(KeyEvent.VK_S);

        JMenuItem[] specialMenuItems  = { new JMenuItem( "About", KeyEvent.VK_A),
                                          new JMenuItem( "Help",  KeyEvent.VK_H),
                                          new JMenuItem( "Clear", KeyEvent.VK_C),
                                          new JMenuItem( "Fill",  KeyEvent.VK_F),
                                          new JMenuItem( "Reset axes",   KeyEvent.VK_R)};


        SpecialMenuListener sml =  new SpecialMenuListener();
        for( int i = 0; i < specialMenuItems.length; i++){
            specialMenuItems[i].setActionCommand(specialMenuItems[i].getText());
            specialMenuItems[i].addActionListener(sml);
            _specialMenu.add(specialMenuItems[i]);
        }

        _menubar.add(_specialMenu);
        plotFrame.setJMenuBar(_menubar);
        if(CirBuffer.fillPlot.isSelected())
            timePlot.fillPlot();
        plotFrame.getContentPane().add(timePlot);
        plotFrame.setVisible(true);
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(plotFrame, BorderLayout.CENTER);

        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension frameSize = getSize();
        int x = (screenSize.width-frameSize.width)/2;
        int y = (screenSize.height-frameSize.height)/2;
        setLocation(x,y);
        setVisible(true);
    }

    /**
     * Plots numcells series, with series j as dataset j and the legend set chosen by title,
     * numcells and house.
     */
    public BufferTimePlot(String title, Double[][] data, int numcells, double hStart, double hEnd, double vStart, double vEnd, int house, String source) {
        xStart = hStart;
        xEnd = hEnd;
        yStart = vStart;
        yEnd = vEnd;


        StringBuffer temp = new StringBuffer();
        temp.append("House "+TevQpm.circuitNames[house]);
        // Writes the title to standard output on every construction.
        System.out.println(" Plot title ="+title);
        timePlot = new Plot();
        timePlot.setMarksStyle("dots");
        if(source.equalsIgnoreCase("qpm")){
            DateFormat defaultDate = DateFormat.getDateInstance();
            DateFormat shortTime = DateFormat.getTimeInstance(DateFormat.SHORT);
            timePlot.setTitle(temp.append("    "+title+"    "+shortTime.format(new java.util.Date())+"    "+
                             defaultDate.format(new java.util.Date())).toString());
        }else{
            timePlot.setTitle(temp+"   "+title+"  from File # "+source);
        }
        plotFrame  = new JInternalFrame();
        plotFrame.setTitle(title);
        timePlot.setXLabel("Seconds");
        timePlot.setYLabel("Volts");
        timePlot.setXRange(xStart, xEnd);
        timePlot.setYRange(yStart, yEnd);
        _specialMenu.setMnemonic(KeyEvent.VK_S);
        // With exactly 8 series, row 0 of data is skipped and rows 1 to 8 become datasets 0 to 7,
        // so data needs at least 9 rows; any other count maps row j to dataset j. Within each row,
        // the time axis is the same as in the other constructors, with entry 0 last.
        if (numcells==8){

            for (int j=0; j<numcells; j++){
                for (int i=0; i<data[j+1].length-1;i++){
                    timePlot.addPoint(j,new Double(i)/60.0-1.0,data[j+1][i+1],true);
                }
                timePlot.addPoint(j,new Double(data[j+1].length-1)/60.0-1.0,data[j+1][0],true);
            }
        }
        else {
            for (int j=0; j<numcells; j++){
            for (int i=0; i<data[j].length-1;i++){
                timePlot.addPoint(j,new Double(i)/60.0-1.0,data[j][i+1],true);
            }
            timePlot.addPoint(j,new Double(data[j].length-1)/60.0-1.0,data[j][0],true);
           }
        }
        // Legends apply only to the exact titles "Resistive Volts" or "Cell Voltage". Ten series
        // get odd names 1L to 9L, then 9U back to 1U; 8 series get even names 2L to 8L, then 8U
        // back to 2U; other counts get no legend.
        if (title.equals("Resistive Volts") || title.equals("Cell Voltage")) {
            if (numcells==10) {
                timePlot.addLegend(0,"1L");
                timePlot.addLegend(1,"3L");
                timePlot.addLegend(2,"5L");
                timePlot.addLegend(3,"7L");
                timePlot.addLegend(4,"9L");
                timePlot.addLegend(5,"9U");
                timePlot.addLegend(6,"7U");
                timePlot.addLegend(7,"5U");
                timePlot.addLegend(8,"3U");
                timePlot.addLegend(9,"1U");
            }
            if (numcells==8) {
                timePlot.addLegend(0,"2L");
                timePlot.addLegend(1,"4L");
                timePlot.addLegend(2,"6L");
                timePlot.addLegend(3,"8L");
                timePlot.addLegend(4,"8U");
                timePlot.addLegend(5,"6U");
                timePlot.addLegend(6,"4U");
                timePlot.addLegend(7,"2U");
            }
        }
        if(title.equals("Power Leads")){
            timePlot.addLegend(0,"Lead 0");
            timePlot.addLegend(1,"Lead 1");
            // Only house 3 labels four leads; other houses label leads 0 and 1, and any further
            // series has no legend.
            if(house==3){
                timePlot.addLegend(2,"Lead 2");
                timePlot.addLegend(3,"Lead 3");
            }
        }
        // Seven tap legends are added, for datasets 0 to 6, whatever numcells is.
        if(title.equals("Volts to Ground")){
            timePlot.addLegend(0,"Tap 0");
            timePlot.addLegend(1,"Tap 1");
            timePlot.addLegend(2,"Tap 2");
            timePlot.addLegend(3,"Tap 3");
            timePlot.addLegend(4,"Tap 4");
            timePlot.addLegend(5,"Tap 5");
            timePlot.addLegend(6,"Tap 6");
        }
        JMenuItem[] specialMenuItems  = { new JMenuItem( "About", KeyEvent.VK_A),
                                          new JMenuItem( "Help",  KeyEvent.VK_H),
                                          new JMenuItem( "Clear", KeyEvent.VK_C),
                                          new JMenuItem( "Fill",  KeyEvent.VK_F),
                                          new JMenuItem( "Reset axes",   KeyEvent.VK_R)};

        SpecialMenuListener sml =  new SpecialMenuListener();
        for( int i = 0; i < specialMenuItems.length; i++){
            specialMenuItems[i].setActionCommand(specialMenuItems[i].getText());
            specialMenuItems[i].addActionListener(sml);
            _specialMenu.add(specialMenuItems[i]);
        }

        _menubar.add(_specialMenu);
        plotFrame.setJMenuBar(_menubar);
        if(CirBuffer.fillPlot.isSelected())timePlot.fillPlot();
        plotFrame.getContentPane().add(timePlot);
        plotFrame.setVisible(true);
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(plotFrame, BorderLayout.CENTER);
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension frameSize = getSize();
        int x = (screenSize.width-frameSize.width)/2;
        int y = (screenSize.height-frameSize.height)/2;
        setLocation(x,y);
        setVisible(true);
    }

    /** plots one data array against another. (Only includes part of data set.)
     @param  titleX  title of the X axis data
     @param  titleY  title of the Y axis data
     @param  dataX   array to be used as X axis
     @param  dataY   array to be used as Y axis
     @param  hStart  starting X axis value
     @param  hEnd    ending X axis value
     @param  vStart  starting Y axis value
     @param  vEnd    ending Y axis value
     @param  tStart  array element to start with
     @param  tEnd    array element to end with
     @param  house   index into the circuit names
     @param  source  advertised data source(qpm or file number)
*/
    public BufferTimePlot(String titleX, String titleY, Double[] dataX, Double[] dataY, double hStart, double hEnd,
                          double vStart, double vEnd, int tStart, int tEnd, int house, String source) {
        xStart = hStart;
        xEnd = hEnd;
        yStart = vStart;
        yEnd = vEnd;

        StringBuffer temp = new StringBuffer();
        plotFrame = new JInternalFrame();
        plotFrame.setTitle(titleY+" vs "+titleX);
        timePlot = new Plot();
        timePlot.setMarksStyle("dots");
        temp.append("   "+TevQpm.circuitNames[house]+"   ");
        if(source.equalsIgnoreCase("qpm")){
            DateFormat defaultDate = DateFormat.getDateInstance();
            DateFormat shortTime = DateFormat.getTimeInstance(DateFormat.SHORT);
            timePlot.setTitle(temp.append("QPM  "+titleY+" vs "+titleX+"    "+shortTime.format(new java.util.Date())+"    "+
                              defaultDate.format(new java.util.Date())).toString());
        }
        else{
            timePlot.setTitle(temp+"   "+titleY+" vs "+titleX+"    from File # "+source);
        }
        timePlot.setXRange(xStart, xEnd);
        timePlot.setYRange(yStart, yEnd);
        // Axis labels follow the same ending rules as the first constructor, checked once for each
        // axis. For example, an X title ending in Current and a Y title ending in Idot (U) label
        // the axes Amps and Amps per Sec.
        if(titleX.endsWith("Current")) timePlot.setXLabel("Amps");
        else if (titleX.endsWith("Idot (L)") || titleX.endsWith("Idot (U)"))timePlot.setXLabel("Amps per Sec");
             else timePlot.setXLabel("Volts");
        if(titleY.endsWith("Current")) timePlot.setYLabel("Amps");
        else if (titleY.endsWith("Idot (L)") || titleY.endsWith("Idot (U)"))timePlot.setYLabel("Amps per Sec");
             else timePlot.setYLabel("Volts");
       // Points come from indices tStart up to but not including tEnd, pairing dataX[i] with
       // dataY[i]; for example, tStart 100 and tEnd 160 draw 60 points, and tStart >= tEnd draws
       // nothing. Both arrays need at least tEnd entries, and each Double is unboxed, so a null
       // entry in that range throws NullPointerException.
       for(int i=tStart;i<tEnd;i++)
            timePlot.addPoint(0, dataX[i],dataY[i],true);
        _specialMenu.setMnemonic(KeyEvent.VK_S);

        JMenuItem[] specialMenuItems  = { new JMenuItem( "About", KeyEvent.VK_A),
                                          new JMenuItem( "Help",  KeyEvent.VK_H),
                                          new JMenuItem( "Clear", KeyEvent.VK_C),
                                          new JMenuItem( "Fill",  KeyEvent.VK_F),
                                          new JMenuItem( "Reset axes",   KeyEvent.VK_R)};


        SpecialMenuListener sml =  new SpecialMenuListener();
        for( int i = 0; i < specialMenuItems.length; i++){
            specialMenuItems[i].setActionCommand(specialMenuItems[i].getText());
            specialMenuItems[i].addActionListener(sml);
            _specialMenu.add(specialMenuItems[i]);
        }
        _menubar.add(_specialMenu);
        plotFrame.setJMenuBar(_menubar);
        if(CirBuffer.fillPlot.isSelected())timePlot.fillPlot();
        plotFrame.getContentPane().add(timePlot);
        plotFrame.setVisible(true);
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(plotFrame, BorderLayout.CENTER);
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension frameSize = getSize();
        int x = (screenSize.width-frameSize.width)/2;
        int y = (screenSize.height-frameSize.height)/2;
        setLocation(x,y);
        setVisible(true);
    }

    /**
     * These are created per instance by field initializers, which Java runs before every
     * constructor body even though they are declared below the constructors. That is why each
     * constructor can fill _specialMenu and set _menubar as the internal frame's menu bar.
     */
    protected JMenuBar _menubar = new JMenuBar();
    protected JMenu _specialMenu  = new JMenu("Special");
    protected JMenu _legendMenu = new JMenu("Legend");

/** Show the about dialog. */
    protected void _about() {
        // Shows a modal information dialog over this frame and returns once the user dismisses it.
        JOptionPane.showMessageDialog(this,
        "PlotFrame class\n"
        + "By: Alex Sample, asample@plot.example and "
        + "Jordan Example, jexample@plot.example\n"
        + "Version 5.1p2, Build: $Id: BufferTimePlot.java,v 1.13 2006/06/06 13:29:18 devuser Exp $\n\n"
        + "For more information, see\n"
        + "http://ptolemy.eecs.berkeley.edu/java/ptplot\n\n"
        + "Copyright (c) " + "1997-2001"
        + ", The Regents of the University of California.",
        "About Ptolemy Plot",
        JOptionPane.INFORMATION_MESSAGE);
    }

/** Close the plot window. */
    protected void _close() {
    // dispose releases this window and its native resources.
    dispose();
    }

/** Show the help dialog. */
    protected void _help() {
    JOptionPane.showMessageDialog(this,
        "PlotFrame is a plot in a top-level window.\n"
        + "  File formats understood: Ptplot ASCII.\n"
        + "  Left mouse button: Zooming.",
        "About Ptolemy Plot",
        JOptionPane.INFORMATION_MESSAGE);
    }


    /**
     * One listener instance serves all five Special items, dispatching on the action command set
     * from each item's label. Each branch that changes the plot repaints it so the change shows at
     * once.
     */
    class SpecialMenuListener implements ActionListener {

        public void actionPerformed(ActionEvent e) {
        JMenuItem target = (JMenuItem) e.getSource();
        String actionCommand = target.getActionCommand();
        if (actionCommand.equals("About")) {
            _about();
        } else if (actionCommand.equals("Help")) {
            _help();
        }
        else if (actionCommand.equals("Fill")) {
            timePlot.fillPlot();
            timePlot.repaint();
        }
        else if (actionCommand.equals("Reset axes")) {
            // Restores the ranges saved at construction, undoing zoom or Fill without touching the
            // data.
            timePlot.setXRange(xStart,xEnd);
            timePlot.setYRange(yStart,yEnd);
            timePlot.repaint();
        }
        else if (actionCommand.equals("Clear")) {
            // Removes all data points; the false argument keeps the plot's formatting, such as its
            // title and labels. The data cannot be brought back from this menu.
            timePlot.clear(false);
            timePlot.repaint();
        }
        }
    }
}
