/*
 * Builds a window that shows one ptplot Plot of buffered samples, in one of five layouts picked by
 * the constructor: a single trace, a single cell trace, lead data with low and high limit
 * overlays, one trace per cell, or one buffer plotted against another. Each constructor stores the
 * initial axis ranges, builds a title from the house code and the source (for qpm data it also
 * adds the current time and date), adds the points, then wraps the plot in an internal frame with
 * a Special menu. The menu listener works on the shared timePlot and uses the stored ranges to
 * restore the axes. CirBuffer supplies the auto-scale setting and the cell and lead names for the
 * current circuit.
 */
package gov.velvetro.controls.applications.lbqpm;

import gov.velvetro.controls.framework.JSimpleControlsFrame;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.text.DateFormat;
import java.util.Date;

import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

import ptolemy.plot.Plot;

/**
 * Each instance owns exactly one Plot and one internal frame. The five constructors repeat the
 * same steps for the menu, auto-scale and layout, so a change to any of these shared steps has to
 * be made in each constructor.
 */
public class BufferTimePlot extends JSimpleControlsFrame {
	private static final long serialVersionUID = 1L;

	
    /**
     * The menu listener reads this field after construction, so every constructor assigns it
     * before the menu items are wired.
     */
    private Plot timePlot;      //main time plot object
    /**
     * The four range fields keep the constructor's ranges so that "Reset axes" can return to them
     * after Fill, auto-scale or zooming has changed the view.
     */
    private double xStart;      //x axis starttime
    private double xEnd;        //x axis stoptime
    private double yStart;      //y axis start
    private double yEnd;        //y axis end
    /**
     * This internal frame wraps the plot and carries the menu bar. It is the only component placed
     * in this window's content pane, at CENTER.
     */
    private JInternalFrame plotFrame;
    
    /**
     * Appends data to the given dataset number of the plot already built, using the same
     * index-to-seconds mapping as the constructors, so dataset 1 overlays a second trace on a
     * single-buffer plot. Every entry must be non-null, because each one is unboxed.
     */
    public void addPlot(final String title, final Double[] data,
            final double hStart, final double hEnd, final double vStart, final double vEnd, final int dataset) {
            for (int i = 0; i < data.length; i++) {
                    // Sample 0 lands at -1.0, sample 60 at 0.0 and sample 120 at 1.0, so 60
                    // samples fill one second of the axis and the first 60 are plotted before
                    // zero. The final true connects each point to the previous one in the same
                    // dataset.
                    timePlot.addPoint(dataset, new Double(i)
                                    .doubleValue()/ 60 - 1.0, data[i].doubleValue(), true);
            }
    }

    /**
     * single buffer, shown centered on screen
     */
    public BufferTimePlot(final String title, final Double[] data,
    		final double hStart, final double hEnd, final double vStart, final double vEnd, final int house, final String source) {
    	// The ranges are stored first so the same values serve both the initial axes and a later
    	// reset.
    	xStart = hStart;
    	xEnd = hEnd;
    	yStart = vStart;
    	yEnd = vEnd;
    	// temp collects the title: the house prefix first, and in the qpm branch also the plot
    	// name, time and date.
    	StringBuffer temp = new StringBuffer();  //output buffer

        plotFrame = new JInternalFrame();
        plotFrame.setTitle(title);
        
        timePlot = new Plot();
        timePlot.setMarksStyle("dots");
        
       	setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        
        // House codes 0 to 7 map to a fixed prefix, for example 5 gives "House DB". Any other
        // value leaves the prefix empty, so the title starts with the spacing before the plot
        // name.
        switch(house) {
        case 0:
        	temp.append("House BA   ");
        	break;
        case 1:
        	temp.append("House BB   ");
        	break;
        case 2:
        	temp.append("House BC   ");
        	break;
        case 3:
        	temp.append("House BD   ");
        	break;
        case 4:
        	temp.append("House DA   ");
        	break;
        case 5:
        	temp.append("House DB   ");
        	break;
        case 6:
        	temp.append("House DC   ");
        	break;
        case 7:
        	temp.append("House DD   ");
        	break;
        default:
        	break;
        }	
        
        // The match ignores case, so "QPM" also takes this branch; any other source is shown by
        // name after "from". For example, house 0 with source "qpm" gives "House BA", then the
        // title, then the short time and the date at which the window was built.
        if (source.equalsIgnoreCase("qpm")) {
            // format it into a title and display
            DateFormat defaultDate = DateFormat.getDateInstance();
            DateFormat shortTime = DateFormat.getTimeInstance(DateFormat.SHORT);
            timePlot.setTitle(temp
                            .append("  " + title + "    " + shortTime.format(new Date())
                                            + "    " + defaultDate.format(new Date()))
                            .toString());      
        } else { // live
            // The concatenation calls temp.toString(), so the house prefix still leads the live
            // title.
            timePlot.setTitle(temp + "  " + title + "  from  " + source);
        }

        // The y unit comes from the title suffix: "Idot" gives amps per second and "Current" gives
        // amps. Any other title, including an empty one, falls back to volts.
        if(title.endsWith("Idot"))
        	timePlot.setYLabel("Amps per Sec");
        else if(title.endsWith("Current"))
        	timePlot.setYLabel("Amps");
        else
        	timePlot.setYLabel("Volts");
        timePlot.setXLabel("seconds");
        // The ranges are set before the points are added. If auto-scale is on, fillPlot later
        // replaces them for the first view, but the stored fields still hold these values for
        // reset.
        timePlot.setXRange(xStart, xEnd);
        timePlot.setYRange(yStart, yEnd);

        // Every sample goes into dataset 0, and a null entry throws when it is unboxed.
        for (int i = 0; i < data.length; i++)
        	timePlot.addPoint(0, new Double(i)
                       .doubleValue() / 60 - 1.0, data[i].doubleValue(), true);

        // add special menu
        _specialMenu.setMnemonic(KeyEvent.VK_S);

        // _specialMenu and _menubar are initialized at their declarations, and field initializers
        // run before any constructor body, so both already exist here even though they are
        // declared below. Each item gets a mnemonic key.
        JMenuItem[] specialMenuItems = { new JMenuItem("About", KeyEvent.VK_A),
                        new JMenuItem("Help", KeyEvent.VK_H),
                        new JMenuItem("Clear", KeyEvent.VK_C),
                        new JMenuItem("Fill", KeyEvent.VK_F),
                        new JMenuItem("Reset axes", KeyEvent.VK_R) };

        // Add the action listener to each special menu item
        SpecialMenuListener sml = new SpecialMenuListener();
        for (int i = 0; i < specialMenuItems.length; i++) {
                // The action command is the item text, and the listener compares against these
                // exact strings. Renaming an item therefore needs the matching branch in
                // SpecialMenuListener changed too. One listener instance serves all five items.
                specialMenuItems[i].setActionCommand(specialMenuItems[i].getText());
                specialMenuItems[i].addActionListener(sml);
                _specialMenu.add(specialMenuItems[i]);
        }

        // The menu bar goes on the internal frame, not on this outer window.
        _menubar.add(_specialMenu);
        plotFrame.setJMenuBar(_menubar);
        
        // When CirBuffer.autoScale is selected, fillPlot rescales both axes to the data. It has to
        // run after the points are added so that it can see them.
        if(CirBuffer.autoScale.isSelected())
        	timePlot.fillPlot();
        
        // The plot goes into the internal frame, which is made visible and then fills the center
        // of this window through BorderLayout.
        plotFrame.getContentPane().add(timePlot);
        plotFrame.setVisible(true);
        getContentPane().setLayout(new BorderLayout());
    	getContentPane().add(plotFrame, BorderLayout.CENTER);    	
        
    	// The window is centered from its size at this moment: a 1920x1080 screen and an 800x600
    	// frame give x = 560 and y = 240. A frame larger than the screen gives negative offsets.
    	Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension frameSize = getSize();
	    int x = (screenSize.width-frameSize.width)/2;
	    int y = (screenSize.height-frameSize.height)/2;
	    this.setLocation(x,y);

		this.setVisible(true);
		 			
    }
    
    /**
     * single cell buffer
     */
    public BufferTimePlot(final String title, final Double[] data, final int cell, 
    		final double hStart, final double hEnd, final double vStart, final double vEnd,
    		final int house, final String source) {
    	// Same steps as the single-buffer layout, but the title can name one cell of the current
    	// circuit.
    	xStart = hStart;
    	xEnd = hEnd;
    	yStart = vStart;
    	yEnd = vEnd;
    	StringBuffer temp = new StringBuffer();  //output buffer
    	
       	setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        
        switch(house) {
        case 0:
        	temp.append("House BA   ");
        	break;
        case 1:
        	temp.append("House BB   ");
        	break;
        case 2:
        	temp.append("House BC   ");
        	break;
        case 3:
        	temp.append("House BD   ");
        	break;
        case 4:
        	temp.append("House DA   ");
        	break;
        case 5:
        	temp.append("House DB   ");
        	break;
        case 6:
        	temp.append("House DC   ");
        	break;
        case 7:
        	temp.append("House DD   ");
        	break;
        default:
        	break;
        } 
        
        timePlot = new Plot();
        timePlot.setMarksStyle("dots");

        if (source.equalsIgnoreCase("qpm")) {
    		// Unless the title starts with "VTG", the name at index cell in CirBuffer.cells for
    		// the current circuit is appended after the house prefix, so cell must then be a valid
    		// index. VTG titles skip it in both branches.
    		if(!title.startsWith("VTG"))	        	
    			temp.append(CirBuffer.cells[CirBuffer.getCircuit()].getItem(cell));
    		// format into a title and display
		    DateFormat defaultDate = DateFormat.getDateInstance();
		    DateFormat shortTime = DateFormat.getTimeInstance(DateFormat.SHORT);
		    timePlot.setTitle(temp.append("    " + title + "    " + shortTime.format(new Date()) + "    "
		    				+ defaultDate.format(new Date())).toString());    	    
        } else { // live
        	if(!title.startsWith("VTG"))	        	
        		temp.append(CirBuffer.cells[CirBuffer.getCircuit()].getItem(cell));
        	timePlot.setTitle(temp + "  " + title + "  from  " + source);
        }
        
        plotFrame = new JInternalFrame();
        plotFrame.setTitle(title);
        
        // Here the y unit is fixed to volts whatever the title suffix.
        timePlot.setYLabel("Volts");       
        timePlot.setXLabel("Seconds");
        timePlot.setXRange(xStart, xEnd);
        timePlot.setYRange(yStart, yEnd);
        
        
        // All samples go into dataset 0 with the same mapping, so sample 60 sits at 0 seconds.
        for (int i = 0; i < data.length; i++)
            timePlot.addPoint(0, new Double(i)
                               .doubleValue() / 60 - 1.0, data[i].doubleValue(), true);
        
        // add special menu
        _specialMenu.setMnemonic(KeyEvent.VK_S);

        JMenuItem[] specialMenuItems = { new JMenuItem("About", KeyEvent.VK_A),
                        new JMenuItem("Help", KeyEvent.VK_H),
                        new JMenuItem("Clear", KeyEvent.VK_C),
                        new JMenuItem("Fill", KeyEvent.VK_F),
                        new JMenuItem("Reset axes", KeyEvent.VK_R) };

        // Add the action listener to each special menu item
        SpecialMenuListener sml = new SpecialMenuListener();
        for (int i = 0; i < specialMenuItems.length; i++) {
                specialMenuItems[i].setActionCommand(specialMenuItems[i].getText());
                specialMenuItems[i].addActionListener(sml);
                _specialMenu.add(specialMenuItems[i]);
        }

        _menubar.add(_specialMenu);
        plotFrame.setJMenuBar(_menubar);
        
        // Auto-scale runs after the points are in place, as in the other layouts.
        if(CirBuffer.autoScale.isSelected()) {
        	timePlot.fillPlot();
           }
        
        plotFrame.getContentPane().add(timePlot);
        plotFrame.setVisible(true);
        getContentPane().setLayout(new BorderLayout());
    	getContentPane().add(plotFrame, BorderLayout.CENTER);    	   
        
    }
 
    
    /**
     *   lead data with lo and hi limit overlays
     */
    public BufferTimePlot(final String title, final Double[] data1, final Double[] data2,
    		final Double[] data3, final int cell, final double hStart, final double hEnd, 
    		final double vStart, final double vEnd, final int house, final String source) {
    	// Plots one lead's data with its low and high limits as three datasets on shared axes.
    	xStart = hStart;
    	xEnd = hEnd;
    	yStart = vStart;
    	yEnd = vEnd;
    	StringBuffer temp = new StringBuffer();  //output buffer
    	
       	setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        
        switch(house) {
        case 0:
        	temp.append("House BA   ");
        	break;
        case 1:
        	temp.append("House BB   ");
        	break;
        case 2:
        	temp.append("House BC   ");
        	break;
        case 3:
        	temp.append("House BD   ");
        	break;
        case 4:
        	temp.append("House DA   ");
        	break;
        case 5:
        	temp.append("House DB   ");
        	break;
        case 6:
        	temp.append("House DC   ");
        	break;
        case 7:
        	temp.append("House DD   ");
        	break;
        default:
        	break;
        }  	
        
        timePlot = new Plot();
        timePlot.setMarksStyle("dots");
        // The legend entries are tied to datasets 0, 1 and 2, which the point loop below fills in
        // the same order.
        timePlot.addLegend(0,"data");
        timePlot.addLegend(1,"lo limit");
        timePlot.addLegend(2,"hi limit");
        
        if (source.equalsIgnoreCase("qpm")) {
        	// Both branches name the lead from CirBuffer.leads for the current circuit at index
        	// cell.
        	temp.append(CirBuffer.leads[CirBuffer.getCircuit()].getItem(cell));
            // format it into a title and display
            DateFormat defaultDate = DateFormat.getDateInstance();
            DateFormat shortTime = DateFormat.getTimeInstance(DateFormat.SHORT);
            timePlot.setTitle(temp
                       .append("    " + title + "    " + shortTime.format(new Date())
                                        + "    " + defaultDate.format(new Date()))
                        .toString());      
        } else {
        	temp.append(CirBuffer.leads[CirBuffer.getCircuit()].getItem(cell));
            timePlot.setTitle(temp + "  " + title + "  from  " + source);
        }
        
        plotFrame = new JInternalFrame();
        plotFrame.setTitle(title);
        
        timePlot.setYLabel("Volts");
        timePlot.setXLabel("Seconds");
        timePlot.setXRange(xStart, xEnd);
        timePlot.setYRange(yStart, yEnd);
        
        // data1 sets the count, so data2 and data3 must hold at least as many entries, all
        // non-null, or the loop throws. At i = 30 all three points share x = -0.5, so the limits
        // line up with the data sample by sample.
        for (int i = 0; i < data1.length; i++) {  // show data, lo limit, hi limit, with dataset numbers 0,1,2, respectively
            timePlot.addPoint(0, new Double(i)
                       .doubleValue() / 60 - 1.0, data1[i].doubleValue(), true);
            timePlot.addPoint(1, new Double(i)
                       .doubleValue() / 60 - 1.0, data2[i].doubleValue(), true);
            timePlot.addPoint(2, new Double(i)
                       .doubleValue() / 60 - 1.0, data3[i].doubleValue(), true);           
        }

        // add special menu
        _specialMenu.setMnemonic(KeyEvent.VK_S);

        JMenuItem[] specialMenuItems = { new JMenuItem("About", KeyEvent.VK_A),
                        new JMenuItem("Help", KeyEvent.VK_H),
                        new JMenuItem("Clear", KeyEvent.VK_C),
                        new JMenuItem("Fill", KeyEvent.VK_F),
                        new JMenuItem("Reset axes", KeyEvent.VK_R) };

        // Add the action listener to each special menu item
        SpecialMenuListener sml = new SpecialMenuListener();
        for (int i = 0; i < specialMenuItems.length; i++) {
                specialMenuItems[i].setActionCommand(specialMenuItems[i].getText());
                specialMenuItems[i].addActionListener(sml);
                _specialMenu.add(specialMenuItems[i]);
        }

        _menubar.add(_specialMenu);
        plotFrame.setJMenuBar(_menubar);
        
        if(CirBuffer.autoScale.isSelected()) 
        	timePlot.fillPlot();
        
        plotFrame.getContentPane().add(timePlot);
        plotFrame.setVisible(true);
        getContentPane().setLayout(new BorderLayout());
    	getContentPane().add(plotFrame, BorderLayout.CENTER);    	      
        
    }    
    
    /**
     * one dataset per cell
     */
    public BufferTimePlot(final String title, final Double[][] data, final int numcells,
    		final double hStart, final double hEnd, final double vStart, final double vEnd,
    		final int house, final String source) {
    	xStart = hStart;
    	xEnd = hEnd;
    	yStart = vStart;
    	yEnd = vEnd;
    	StringBuffer temp = new StringBuffer();  //output buffer

       	setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        
        // In this layout the prefix has two trailing spaces instead of three, so the title spacing
        // differs slightly from the others.
        switch(house) {
        case 0:
        	temp.append("House BA  ");
        	break;
        case 1:
        	temp.append("House BB  ");
        	break;
        case 2:
        	temp.append("House BC  ");
        	break;
        case 3:
        	temp.append("House BD  ");
        	break;
        case 4:
        	temp.append("House DA  ");
        	break;
        case 5:
        	temp.append("House DB  ");
        	break;
        case 6:
        	temp.append("House DC  ");
        	break;
        case 7:
        	temp.append("House DD  ");
        	break;
        default:
        	break;
        }	
        
        timePlot = new Plot();
        timePlot.setMarksStyle("dots");
        
        if (source.equalsIgnoreCase("qpm")) {
            // format it into a title and display
            DateFormat defaultDate = DateFormat.getDateInstance();
            DateFormat shortTime = DateFormat.getTimeInstance(DateFormat.SHORT);
            timePlot.setTitle(temp
                            .append("    " + title + "    " + shortTime.format(new Date())
                                            + "    " + defaultDate.format(new Date()))
                            .toString());      
        } else {
            timePlot.setTitle(temp + "   " + title + "  from " + source);
        }
        
        plotFrame = new JInternalFrame();
        plotFrame.setTitle(title);
        
        timePlot.setXLabel("Seconds");
        timePlot.setYLabel("Volts");
        timePlot.setXRange(xStart, xEnd);
        timePlot.setYRange(yStart, yEnd);
      
        // Row j becomes dataset j, so data needs at least numcells rows. Rows may differ in
        // length, since each inner loop uses its own row's length. With numcells 0 nothing is
        // plotted.
        for (int j = 0; j < numcells; j++) {
        	for (int i = 0; i < data[j].length; i++)
        		timePlot.addPoint(j, new Double(i)
        		              .doubleValue() / 60 - 1.0, data[j][i].doubleValue(), true);
        }
        
        // add special menu
        _specialMenu.setMnemonic(KeyEvent.VK_S);

		// Legends depend on both the title and the cell count. For these two titles, 4, 6 or 8
		// cells split into U labels followed by D labels; for example, 6 gives U1 to U3 for
		// datasets 0 to 2 and D1 to D3 for datasets 3 to 5. Any other count leaves the datasets
		// without legend entries.
		if(title.equals("Resistive Volts") || title.equals("Cell Voltage")) {
        	if(numcells == 6) {
		    	timePlot.addLegend(0,"U1");
		    	timePlot.addLegend(1,"U2");
		    	timePlot.addLegend(2,"U3");
		    	timePlot.addLegend(3,"D1");
		    	timePlot.addLegend(4,"D2");
		    	timePlot.addLegend(5,"D3");
        	}
        	if(numcells == 4) {
		    	timePlot.addLegend(0,"U1");
		    	timePlot.addLegend(1,"U2");
		    	timePlot.addLegend(2,"D1");
		    	timePlot.addLegend(3,"D2");
        	}	
            if (numcells == 8) {
            	timePlot.addLegend(0,"U1");
              	timePlot.addLegend(1,"U2");
            	timePlot.addLegend(2,"U3");
            	timePlot.addLegend(3,"U4");
            	timePlot.addLegend(4,"D1");
            	timePlot.addLegend(5,"D2");
            	timePlot.addLegend(6,"D3");
            	timePlot.addLegend(7,"D4");
            }       	
  		}
						
		// "Power Leads" gets one "Lead n" label per dataset, but only for 4 or 8 datasets.
		if(title.equals("Power Leads")) {
			if(numcells == 8) {
				timePlot.addLegend(0,"Lead 0");
				timePlot.addLegend(1,"Lead 1");
				timePlot.addLegend(2,"Lead 2");
				timePlot.addLegend(3,"Lead 3");
				timePlot.addLegend(4,"Lead 4");
				timePlot.addLegend(5,"Lead 5");
				timePlot.addLegend(6,"Lead 6");
				timePlot.addLegend(7,"Lead 7");
			}
			if(numcells == 4) {
				timePlot.addLegend(0,"Lead 0");
				timePlot.addLegend(1,"Lead 1");
				timePlot.addLegend(2,"Lead 2");
				timePlot.addLegend(3,"Lead 3");
			}
		}

		// Three labels for datasets 0 to 2 are added whatever numcells is.
		if(title.equals("Volts to Ground")) {
			timePlot.addLegend(0,"UPStream");
	    	timePlot.addLegend(1,"Mid point");
	    	timePlot.addLegend(2,"DNStream");
	    							
		}
		
        JMenuItem[] specialMenuItems = { new JMenuItem("About", KeyEvent.VK_A),
                        new JMenuItem("Help", KeyEvent.VK_H),
                        new JMenuItem("Clear", KeyEvent.VK_C),
                        new JMenuItem("Fill", KeyEvent.VK_F),
                        new JMenuItem("Reset axes", KeyEvent.VK_R) };

        // Add the action listener to each special menu item
        SpecialMenuListener sml = new SpecialMenuListener();
        for (int i = 0; i < specialMenuItems.length; i++) {
                specialMenuItems[i].setActionCommand(specialMenuItems[i].getText());
                specialMenuItems[i].addActionListener(sml);
                _specialMenu.add(specialMenuItems[i]);
        }

        _menubar.add(_specialMenu);
        plotFrame.setJMenuBar(_menubar);
        
        if(CirBuffer.autoScale.isSelected()) 
        	timePlot.fillPlot();       
        
        plotFrame.getContentPane().add(timePlot);
        plotFrame.setVisible(true);
        getContentPane().setLayout(new BorderLayout());
    	getContentPane().add(plotFrame, BorderLayout.CENTER);
               
    }
    
    /**
     * xy plotter 
     */
    public BufferTimePlot(final String titleX, final String titleY, final Double[] dataX, final Double[] dataY,
    		final double hStart, final double hEnd, final double vStart, final double vEnd,
    		final int tStart, final int tEnd, final int house, final String source) {
    	// Plots dataY against dataX at matching indices, both taken over the same sample range, so
    	// the x axis is a second buffer rather than time.
    	xStart = hStart;
    	xEnd = hEnd;
    	yStart = vStart;
    	yEnd = vEnd;
    	StringBuffer temp = new StringBuffer();  //output buffer

        plotFrame = new JInternalFrame();
        plotFrame.setTitle(titleY + " vs " + titleX);
        
        timePlot = new Plot();
        timePlot.setMarksStyle("dots");      
        
       	setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        
        // This prefix is the bare house code padded with spaces, without the word "House".
        switch(house) {
        case 0:
        	temp.append("    BA    ");
        	break;
        case 1:
        	temp.append("    BB    ");
        	break;
        case 2:
        	temp.append("    BC    ");
        	break;
        case 3:
        	temp.append("    BD    ");
        	break;
        case 4:
        	temp.append("    DA    ");
        	break;
        case 5:
        	temp.append("    DB    ");
        	break;
        case 6:
        	temp.append("    DC    ");
        	break;
        case 7:
        	temp.append("    DD    ");
        	break;
        default:
        	break;
        }	     

        // The qpm title also puts the literal "QPM" before the axis names.
        if (source.equalsIgnoreCase("qpm")) {
            // format it into a title and display
            DateFormat defaultDate = DateFormat.getDateInstance();
            DateFormat shortTime = DateFormat.getTimeInstance(DateFormat.SHORT);
            timePlot.setTitle(temp
                            .append("QPM  " + titleY + " vs " + titleX + "    " + shortTime.format(new Date())
                                            + "    " + defaultDate.format(new Date()))
                            .toString());      
        } else {
            timePlot.setTitle(temp + "   " + titleY + " vs " + titleX + "    from " + source);
        }

        timePlot.setXRange(xStart, xEnd);
        timePlot.setYRange(yStart, yEnd);

        // The x and y units are chosen separately from each title's suffix, with volts as the
        // fallback for each.
        if(titleX.endsWith("Current")) 
        	timePlot.setXLabel("Amps");
        else if(titleX.endsWith("Idot"))
        	timePlot.setXLabel("Amps per Sec");
        else
        	timePlot.setXLabel("Volts");
        
        if(titleY.endsWith("Current"))
        	timePlot.setYLabel("Amps");
        else if(titleY.endsWith("Idot"))
        	timePlot.setYLabel("Amps per Sec");
        else
        	timePlot.setYLabel("Volts");

        // Indices tStart up to tEnd - 1 are plotted, so tEnd is exclusive: tStart 0 and tEnd 120
        // give 120 pairs. A pair with either value null is skipped rather than throwing, but the
        // range must still lie within both arrays. The points are connected in index order, so the
        // line follows the samples through time.
        for (int i = tStart; i < tEnd; i++) {
        	if(dataX[i] != null && dataY[i] != null)        	
                timePlot.addPoint(0, dataX[i].doubleValue(), dataY[i].doubleValue(), true);
        }

        // add special menu
        _specialMenu.setMnemonic(KeyEvent.VK_S);

        JMenuItem[] specialMenuItems = { new JMenuItem("About", KeyEvent.VK_A),
                        new JMenuItem("Help", KeyEvent.VK_H),
                        new JMenuItem("Clear", KeyEvent.VK_C),
                        new JMenuItem("Fill", KeyEvent.VK_F),
                        new JMenuItem("Reset axes", KeyEvent.VK_R) };

        // Add the action listener to each special menu item
        SpecialMenuListener sml = new SpecialMenuListener();
        for (int i = 0; i < specialMenuItems.length; i++) {
                specialMenuItems[i].setActionCommand(specialMenuItems[i].getText());
                specialMenuItems[i].addActionListener(sml);
                _specialMenu.add(specialMenuItems[i]);
        }

        _menubar.add(_specialMenu);
        plotFrame.setJMenuBar(_menubar);
        
        if(CirBuffer.autoScale.isSelected()) 
        	timePlot.fillPlot();
        
        plotFrame.getContentPane().add(timePlot);
        plotFrame.setVisible(true);
        getContentPane().setLayout(new BorderLayout());
    	getContentPane().add(plotFrame, BorderLayout.CENTER);    	          

    }

	/**
	 * Each constructor adds _specialMenu to this bar and sets the bar on the internal frame.
	 */
	protected JMenuBar _menubar = new JMenuBar();
	
	protected JMenu _specialMenu = new JMenu("Special");
	
	protected JMenu _legendMenu = new JMenu("Legend");
	
	/**
	 * As an inner class, the listener reaches timePlot and the stored ranges of the window that
	 * created it.
	 */
	class SpecialMenuListener implements ActionListener {
        /** Handle the menu items. */
        public void actionPerformed(ActionEvent e) {
                // The cast holds because the constructors register this listener only on JMenuItem
                // objects.
                JMenuItem target = (JMenuItem) e.getSource();
                String actionCommand = target.getActionCommand();

                if (actionCommand.equals("About")) {
                        _about();
                } else if (actionCommand.equals("Help")) {
                        _help();
                } else if (actionCommand.equals("Fill")) {    //starts auto range
                        timePlot.fillPlot();
                        timePlot.repaint();
                } else if (actionCommand.equals("Reset axes")) {  //returns to initial ranges
                        // Reset uses the ranges saved at construction, which undoes Fill,
                        // auto-scale or zooming.
                        timePlot.setXRange(xStart,xEnd);
                        timePlot.setYRange(yStart,yEnd);

                        timePlot.repaint();
                } else if (actionCommand.equals("Clear")) {
                        // Passing false removes the data points but keeps the plot's format
                        // settings. The stored ranges are untouched, so Reset axes still works
                        // afterwards.
                        timePlot.clear(false);
                        timePlot.repaint();
                } 

        }
	}

	/**
	 * Shows a modal information dialog over this window with fixed about text for the plotting
	 * library.
	 */
	protected void _about() {
	    JOptionPane.showMessageDialog(this,
	            "PlotFrame class\n"
	            + "By: Pat Doe, pat@plot.example and Kim Roe, kim@plot.example\n"
	            + "Version 5.1p2, Build: $Id: BufferTimePlot.java,v 1.28 2009/05/15 20:23:30 jdoe Exp $\n"
	            + "\nFor more information, see\n"
	            + "http://ptolemy.eecs.berkeley.edu/java/ptplot\n"
	            + "\nCopyright (c) 1997-2001, The Regents of the University of California.",
	            "About Ptolemy Plot",
	            JOptionPane.INFORMATION_MESSAGE);
	}

	/**
	 * Disposes this window and releases its resources.
	 */
	protected void _close() {
		 dispose();
	}

	/**
	 * Shows a modal dialog over this window that notes, among other things, that the left mouse
	 * button zooms.
	 */
	protected void _help() {
	    JOptionPane.showMessageDialog(this,
	            "PlotFrame is a plot in a top-level window.\n"
	            + "  File formats understood: Ptplot ASCII.\n"
	            + "  Left mouse button: Zooming.",
	            "About Ptolemy Plot",
	            JOptionPane.INFORMATION_MESSAGE);
	}
}
