/*
 * A frame that plots lead readings against current for one house: two leads, or four for houses 3
 * and 15. A Timer calls update once per second on the Swing thread. update fetches the data block
 * for group h/4 and reads this house's 41-value slice at offset 41·(h%4). dispose cancels the
 * timer so the updates stop.
 */
package gov.velvetro.controls.applications.TevQpm;

import gov.velvetro.controls.framework.JControlsFrame;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.SwingUtilities;

import ptolemy.plot.Plot;

public class HousePlot extends JControlsFrame
{
	private static final long serialVersionUID = 1L;
	
	private static String[] leadNum = {	"Lead 0", 
											"Lead 1", 
											"Lead 2", 
											"Lead 3" };
	private LeadPlotPanel leadPlot;
	private int h;
	private int numLeads;
	private boolean htsLeads =false;        //HTS leads only for houses 3&15
	/**
	 * Replaced on each update by the block from Qpm.data. Index 41·j+40 can reach 163 when j=3, so
	 * that block needs at least 164 entries.
	 */
	private double rslts[] = new double[100];
	private double[] hiLim = new double[4],
					 loLim = new double[4];
	/**
	 * Only the first numLeads entries are created; the others stay null.
	 */
	public Plot[] lead = new Plot[4];
	private Timer LeadDisplayTimer;

	public int getHouse()
	{ return h; }

	public synchronized void update()
	{
		// Position of the house within its group of four. For example, h=15 gives group 3 and j=3,
		// so the slice starts at index 123.
		int j = h %4;
		
		rslts = Qpm.data.getLeadData(h/4);
		
		if(htsLeads)
			numLeads = 4;
		else
			numLeads = 2;
		
		for(int i =0; i < numLeads; i ++)
		{
			// For j=0 and i=1 this is (r[28] − r[29]·r[40])·1000; the low limit uses r[30] and
			// r[31] in the same way.
			hiLim[i] = (rslts[41 * j + 4 * i + 24]
							- rslts[41 * j + 4 * i + 25] * rslts[41 * j + 40]) 
							* 1000;	
			loLim[i] = (rslts[41 * j + 4 * i + 26]
							- rslts[41 * j + 4 * i + 27] * rslts[41 * j + 40]) 
							* 1000;	
			// Data sets 0, 1 and 2 hold the reading at index i (×1000), the high limit and the low
			// limit, all plotted at x = r[40]/1000.
			lead[i].addPoint(0, rslts[41 * j + 40]/1000, 
					rslts[41 * j + i] * 1000, true);
			lead[i].addPoint(1, rslts[41 * j + 40]/1000, hiLim[i], true);
			lead[i].addPoint(2, rslts[41 * j + 40]/1000, loLim[i], true);	
		}
	}
	
	public void clear(boolean b)
	{	if(htsLeads)
			numLeads = 4;
		else
			numLeads = 2;
	
		// The loop stops at numLeads so it never touches the null plots of a two-lead house.
		for(int i =0; i < numLeads; i ++)
			lead[i].clear(b);
	}

	public void fillPlot()
	{	if(htsLeads)
			numLeads = 4;
		else
			numLeads = 2;
	
		for(int i =0; i < numLeads; i ++)
			lead[i].fillPlot();
	}
	
	public void resetAxes()
	{	if(htsLeads)
			numLeads = 4;
		else
			numLeads = 2;
	
		// Restores the ranges set by the constructor, with the narrower −2..2 range for leads 2
		// and 3.
		for(int i =0; i < numLeads; i ++)
		{	lead[i].setXRange(0,5);
			lead[i].setYRange(-60,10);
			if (i>1)
				lead[i].setYRange(-2,2);
		}
	}
	
	public void dispose()
	{	if (LeadDisplayTimer != null)
			LeadDisplayTimer.cancel();
		super.dispose();
	}

	class LeadUpdater extends TimerTask
	{	public void run()
		{	SwingUtilities.invokeLater(() -> update());	}
	}

	public HousePlot(int house)
	{	
		h = house;
		
		// Houses 3 and 15 get four plots; every other house gets two.
		if( h == 3 || h == 15 )
		{	numLeads = 4;
			htsLeads = true;
		}
		else
		{	numLeads = 2;
			htsLeads = false;
		}

		StringBuffer title = new StringBuffer("House   Lead Plot");
		
		for(int i = 0; i < numLeads; i++)
		{
			lead[i] = new Plot();
			lead[i].setPreferredSize(new Dimension(100, 75));
			lead[i].setMarksStyle("points");        
			lead[i].setBackground(new Color(15066597));        
			lead[i].setTitle(leadNum[i]);
			lead[i].setXRange(0,5);
			lead[i].setYRange(-60,10);
			if(i>1)       //HTS leads
				lead[i].setYRange(-2,2);
		}
			
		lead[0].setXLabel("Current    KA");
		lead[1].setXLabel("   ");
		lead[0].setYLabel("Voltage mV");
		// lead[2] and lead[3] exist only for the four-lead houses.
		if (lead[2] != null)
		{	lead[2].setYLabel("Voltage mV");
			lead[2].setXLabel("Current    KA");
		}
		if(lead[3] != null)
		{	lead[3].setXLabel("   ");                            
		}
		// "House " is six characters long, so the name lands between it and "  Lead Plot".
		title.insert(6, TevQpm.circuitNames[h]);
		
		// Two plots are shown in a 1×2 grid, and four in a 2×2 grid.
		if(!htsLeads)
		{	leadPlot = new LeadPlotPanel( title.toString(), 2 , h);   
			leadPlot.getContentPane().setLayout(new GridLayout(1, 2));
		}
		else
		{	leadPlot = new LeadPlotPanel( title.toString(), 4 , h);   
			leadPlot.getContentPane().setLayout(new GridLayout(2, 2));
		}
		
		for(int i = 0; i < numLeads; i++)
			leadPlot.getContentPane().add(lead[i], i);

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(leadPlot, BorderLayout.CENTER); 

		LeadDisplayTimer = new Timer();                                             
		// First update after 2 s, then every 1 s, handed from the timer thread to the Swing event
		// thread.
		LeadDisplayTimer.schedule(new LeadUpdater(), 2000, 1000);
	}
}
