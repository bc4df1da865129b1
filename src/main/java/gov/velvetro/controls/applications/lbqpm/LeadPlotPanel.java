/*
 * Builds an internal frame that lays out the plots of one house and circuit in a grid and adds a
 * Legend menu and a Special menu. The house and circuit given to the constructor decide which
 * Qpm.powerLeads plot the Fill, Reset axes and Clear commands act on. House 0 uses the ba to bd
 * plots and house 1 the da to dd plots, with circuit 0 to 3 picking one of the four. The
 * constructor calls setVisible(true) at its end, so plots passed to add(Plot) go into a frame that
 * is already shown.
 */
package gov.velvetro.controls.applications.lbqpm;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

import ptolemy.plot.Plot;

public class LeadPlotPanel extends JInternalFrame  {

	private static final long serialVersionUID = 1L;
    /**
     * House and circuit are fixed at construction and read only by the Special menu listener to
     * pick a target plot.
     */
    private int house;
    private int  circuit;
    public LeadPlotPanel(String title, int numLeads, int house, int circuit) {
	super(title);
	setDefaultCloseOperation(  DISPOSE_ON_CLOSE);
	this.house=house;
	this.circuit=circuit;
	// Four leads give a 2 by 2 grid. Any count other than 4 or 8 keeps the content pane's default
	// layout and sets no preferred size.
	if(numLeads == 4) {
	    
	    this.getContentPane().setLayout(new GridLayout(2,2));
	    this.setPreferredSize(new Dimension(650, 500));
	}
	if(numLeads == 8) {
	    // Eight leads give 2 rows of 4. GridLayout fills row by row, so the order of add(Plot)
	    // calls fixes each plot's cell.
	    getContentPane().setLayout(new GridLayout(2,4));
	    this.setPreferredSize(new Dimension(800, 550));
	}
	_specialMenu.setMnemonic(KeyEvent.VK_S);
	// The legend items have no listeners. Only their text colours matter, as a key: red for the
	// lead, blue for the upper limit, green for the lower limit.
	JMenuItem lead = new JMenuItem("Lead");
	lead.setForeground(Color.red);
	JMenuItem up = new JMenuItem("up limit");
	up.setForeground(Color.blue);
	JMenuItem dwn = new JMenuItem("Dwn limit");
	dwn.setForeground(Color.green);
	
	_menubar.add(_legendMenu);
	_legendMenu.add(up);
	_legendMenu.add(lead);
	_legendMenu.add(dwn);
	JMenuItem[] specialMenuItems = {
	    new JMenuItem("About", KeyEvent.VK_A),
	    new JMenuItem("Help", KeyEvent.VK_H),
	    new JMenuItem("Clear", KeyEvent.VK_C),
	    new JMenuItem("Fill",  KeyEvent.VK_F),
	    new JMenuItem("Reset axes",  KeyEvent.VK_R)
	};
	// One listener serves all five items and tells them apart by action command.
	SpecialMenuListener sml = new SpecialMenuListener();
	for (int i = 0; i < specialMenuItems.length; i++) {
	    // The action command is the item's label text, so renaming an item also changes the string
	    // the listener must match. Without a matching branch the item does nothing.
	    specialMenuItems[i].setActionCommand(specialMenuItems[i].getText());
	    specialMenuItems[i].addActionListener(sml);
	    _specialMenu.add(specialMenuItems[i]);
	}
	_menubar.add(_specialMenu);
	this.setJMenuBar(_menubar); 
	// The frame's top-left corner goes at half the difference between the screen size and the
	// frame's current size. For a 1920 by 1080 screen and a 650 by 500 size, that gives (635,
	// 290).
	Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
	Dimension frameSize = this.getSize();
	int x = (screenSize.width - frameSize.width) / 2;
	int y = (screenSize.height - frameSize.height) / 2;
	setLocation(x, y);
	setVisible(true);
    }
			 

    /**
     * Appends the plot to the next free grid cell in the content pane.
     */
    public void add(Plot plot) { 
	getContentPane().add(plot); 
      } 
    public int getHouse() {
	return house;
    }
    public int getCircuit() {
	return circuit;
    }

   protected JMenuBar _menubar = new JMenuBar();


    /** Special menu with commands: About, Help, Clear, Fill, Reset axes.
     */
    protected JMenu _specialMenu = new JMenu("Special");
    protected JMenu _legendMenu = new JMenu("Legend");
  
    ///////////////////////////////////////////////////////////////////
    ////                         protected methods                 ////

    /** Display an about box.
     */
    protected void _about() {
	// Shows a modal information dialog with fixed text and returns once the user closes it.
	JOptionPane.showMessageDialog(this,
				      "PlotFrame class\n"
				      + "By: Alex Example, alex@mail.example and Sam Sample, sam@mail.example\n"
				      + "Version 5.1p2, Build: $Id: LeadPlotPanel.java,v 1.12 2010/02/03 17:11:24 jdoe Exp $\n"
				      + "\n"
				      + "For more information, see\n"
				      + "http://ptolemy.eecs.berkeley.edu/java/ptplot\n"
				      + "\n"
				      + "Copyright (c) 1997-2001, The Regents of the University of California.",
				      "About Ptolemy Plot",
				      JOptionPane.INFORMATION_MESSAGE);
    }

    /** Close the window.
     */
    protected void _close() {
	dispose();
    }
    /** Display a help screen.
     */
    protected void _help() {
	JOptionPane.showMessageDialog(this,
				      "PlotFrame is a plot in a top-level window.\n"
				      + "  File formats understood: Ptplot ASCII.\n"
				      + "  Left mouse button: Zooming.",
				      "About Ptolemy Plot",
				      JOptionPane.INFORMATION_MESSAGE);
    }

    // Listen to the Special menu.
    class SpecialMenuListener implements ActionListener {
	@Override
	public void actionPerformed(ActionEvent e) {
	    // The cast holds because the listener is registered only on the JMenuItem objects built in
	    // the constructor.
	    JMenuItem target = (JMenuItem)e.getSource();
	    String actionCommand = target.getActionCommand();
	    if (actionCommand.equals("About")) {
		_about();
	    } else if (actionCommand.equals("Help")) {
		_help();
	    }else if (actionCommand.equals("Fill")) {
		// House selects a group of plots and circuit selects one plot in it. A house other than 0
		// or 1, or a circuit outside 0 to 3, matches no branch and Fill does nothing.
		int h=getHouse();
		int q = getCircuit();
		switch(h){
		case 0: 
		if(q == 0) {
		    // For example, house 0 and circuit 2 reach bcPlot, while house 1 and circuit 0 reach
		    // daPlot.
		    Qpm.powerLeads.baPlot.fillPlot();
		}
		if(q == 1) {
		    Qpm.powerLeads.bbPlot.fillPlot();
		}
		if(q == 2) {
		    Qpm.powerLeads.bcPlot.fillPlot();
		}
		if(q == 3) {
		    Qpm.powerLeads.bdPlot.fillPlot();
		}
		break;
		case 1: 
		if(q == 0) {
		    Qpm.powerLeads.daPlot.fillPlot();
		}
		if(q == 1) {
		    Qpm.powerLeads.dbPlot.fillPlot();
		}
		if(q == 2) {
		    Qpm.powerLeads.dcPlot.fillPlot();
		}
		if(q == 3) {
		    Qpm.powerLeads.ddPlot.fillPlot();
		}
		break;
		}
	    } else if (actionCommand.equals("Reset axes")) {
		int h=getHouse();
		int q = getCircuit();
		switch(h){
		case 0: 
		if(q == 0) {
		    // House and circuit are passed on to resetAxes, and repaint follows so the new axes
		    // are drawn.
		    Qpm.powerLeads.baPlot.resetAxes(h,q);
		    Qpm.powerLeads.baPlot.repaint();
		}
		if(q == 1) {
		    Qpm.powerLeads.bbPlot.resetAxes(h,q);
		    Qpm.powerLeads.bbPlot.repaint();
		}
		if(q == 2) {
		    Qpm.powerLeads.bcPlot.resetAxes(h,q);
		    Qpm.powerLeads.bcPlot.repaint();
		}
		if(q == 3) {
		    Qpm.powerLeads.bdPlot.resetAxes(h,q);
		    Qpm.powerLeads.bdPlot.repaint();
		}
		break;
		case 1: 
		if(q == 0) {
		    Qpm.powerLeads.daPlot.resetAxes(h,q);
		    Qpm.powerLeads.daPlot.repaint();
		}
		if(q == 1) {
		    Qpm.powerLeads.dbPlot.resetAxes(h,q);
		    Qpm.powerLeads.dbPlot.repaint();
		}
		if(q == 2) {
		    Qpm.powerLeads.dcPlot.resetAxes(h,q);
		    Qpm.powerLeads.dcPlot.repaint();
		}
		if(q == 3) {
		    Qpm.powerLeads.ddPlot.resetAxes(h, q);
		    Qpm.powerLeads.ddPlot.repaint();
		}
		break;
		}
	    }else if (actionCommand.equals("Clear")) {
		// Clear reads the fields directly instead of the getters used above; it reaches the same
		// values. Each branch clears with argument false and then repaints.
		switch(house) {
		case 0: 
		    if(circuit == 0) {
			Qpm.powerLeads.baPlot.clear(false);
			Qpm.powerLeads.baPlot.repaint();
		    }
		    if(circuit == 1) {
			Qpm.powerLeads.bbPlot.clear(false);
			Qpm.powerLeads.bbPlot.repaint();
		    }
		    if(circuit == 2) {
			Qpm.powerLeads.bcPlot.clear(false);
			Qpm.powerLeads.bcPlot.repaint();
		    }
		    if(circuit == 3) {
			Qpm.powerLeads.bdPlot.clear(false);
			Qpm.powerLeads.bdPlot.repaint();
		    }
		break;
		case 1:
		    if(circuit == 0) {
			
			Qpm.powerLeads.daPlot.clear(false);
			Qpm.powerLeads.daPlot.repaint();
		    }
		    if(circuit == 1) {
			Qpm.powerLeads.dbPlot.clear(false);
			Qpm.powerLeads.dbPlot.repaint();
		    }
		    if(circuit == 2) {
			Qpm.powerLeads.dcPlot.clear(false);
			Qpm.powerLeads.dcPlot.repaint();
		    }
		    if(circuit == 3) {
			Qpm.powerLeads.ddPlot.clear(false);
			Qpm.powerLeads.ddPlot.repaint();
		    }
		break;
		}
		    
	     
	    } 
	}
    }
} // LeadPlotPanel
