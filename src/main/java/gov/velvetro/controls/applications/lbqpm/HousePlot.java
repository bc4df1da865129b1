/*
 * Shows lead voltage against current for one house and circuit in a grid of ptolemy plots that
 * refresh once a second. The constructor builds eight plots, picks one of eight LeadPlotPanel
 * sections from house * 4 + circuit, puts eight or four plots in it and starts a Timer. On each
 * tick update fetches lead data from Qpm.data and appends a measured point plus its high and low
 * limit points to each plot. clear, fillPlot and resetAxes act on all eight plots from outside,
 * and dispose stops the timer.
 */
package gov.velvetro.controls.applications.lbqpm;

import gov.velvetro.controls.framework.JControlsFrame;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.util.Timer;
import java.util.TimerTask;

import ptolemy.plot.Plot;

public class HousePlot extends JControlsFrame {

	private static final long serialVersionUID = 1L;
	/**
	 * Plot titles, one per lead index.
	 */
	private static String[] leadNum = { "Lead 0", "Lead 1", "Lead 2",
			"Lead 3", "Lead 4", "Lead 5", "Lead 6", "Lead 7" };
	
	private LeadPlotPanel baLeadPlot;
	private LeadPlotPanel bbLeadPlot;
	private LeadPlotPanel bcLeadPlot;
	private LeadPlotPanel bdLeadPlot;
	private LeadPlotPanel daLeadPlot;
	private LeadPlotPanel dbLeadPlot;
	private LeadPlotPanel dcLeadPlot;
	private LeadPlotPanel ddLeadPlot;
	private int circuit;
	private int house;
	/**
	 * Replaced by the array Qpm.data returns on each update.
	 */
	private double rslts[] = new double[100];
	private double hiLim[] = new double[8];
	private double loLim[] = new double[8];
	
	
	/**
	 * The constructor fills all eight plots even when the section shows four; update writes to the
	 * first four or all eight depending on circuit.
	 */
	public Plot lead[] = new Plot[8];
	private Timer LeadDisplayTimer;
	    
	public int getHouse() {
		return house;
	}

	public int getCircuit() {
		return circuit;
	}

	/**
	 * Runs on the Timer thread; synchronized so two calls on this frame do not interleave. Each
	 * plot gets three data sets: 0 for the measured value, 1 and 2 for the high and low limits,
	 * all at x = rslts[80] / 1000 (or rslts[40]). Each limit is one entry minus the next entry
	 * times that x source, scaled by 1000. Example for circuit 0, lead 0: rslts[50] = 0.02,
	 * rslts[51] = 0.000004 and rslts[80] = 2000 give a high limit of (0.02 - 0.008) * 1000 = 12 at
	 * x = 2.
	 */
	public synchronized void update() {
		rslts = Qpm.data.getLeadData(house, circuit);
		// Circuit 0 has eight leads, limits from index 48 and x at 80; every other circuit has
		// four, limits from 24 and x at 40. Each lead uses four entries: low value, low factor,
		// high value, high factor.
		if (circuit == 0) {
			for (int i = 0; i < 8; i++) {
				hiLim[i] = (rslts[i * 4 + 50]-(rslts[i * 4 + 51] * rslts[80])) * 1000;
				loLim[i] = (rslts[i * 4 + 48]-(rslts[i * 4 + 49] * rslts[80])) * 1000;
				lead[i].addPoint(0,rslts[80]/1000,rslts[i] * 1000, true);
				lead[i].addPoint(1,rslts[80]/1000,hiLim[i], true);
				lead[i].addPoint(2,rslts[80]/1000,loLim[i], true);
			}
		} else {
			for (int i = 0; i < 4; i++) {
				hiLim[i] = (rslts[i * 4 + 26]-(rslts[i * 4 + 27] * rslts[40])) * 1000;
				loLim[i] = (rslts[i * 4 + 24]-(rslts[i * 4 + 25] * rslts[40])) * 1000;
				lead[i].addPoint(0,rslts[40]/1000,rslts[i] * 1000, true);
				lead[i].addPoint(1,rslts[40]/1000,hiLim[i], true);
				lead[i].addPoint(2,rslts[40]/1000,loLim[i], true);
			}
		}	
	}

	public void clear(boolean b) {
		 for (int i = 0; i < 8; i++)
			 lead[i].clear(b);
	}
	
	public void fillPlot() {
		for (int i = 0; i < 8; i++) {
			lead[i].fillPlot();
		}
	}

	/**
	 * Only circuit decides the ranges; house is not read. Circuit 2 gets the centred ranges that
	 * the constructor also sets for the BC and DC sections.
	 */
	public void resetAxes(int house, int circuit) {
		int cir = circuit;
		for (int i = 0; i < 8; i++) {
			if (cir == 2) {
				lead[i].setXRange(-2,2);
				lead[i].setYRange(-25,+25);
			} else {
				lead[i].setXRange(0,5);
				lead[i].setYRange(-60,+10);
			}
		}			
	}

	/**
	 * Cancelling the timer first stops it calling update on this frame after disposal.
	 */
	public void dispose() {
		if (LeadDisplayTimer != null)
			LeadDisplayTimer.cancel();
		super.dispose();
	}

	class LeadUpdater extends TimerTask {

		public void run() {
			update();
		}
	}

	/**
	 * house * 4 + circuit picks the section: house 0 with circuits 0 to 3 gives BA to BD, house 1
	 * gives DA to DD. Any other sum adds no section, though the timer still starts.
	 */
	public HousePlot(int house, int circuit) {

		this.circuit = circuit;
		this.house = house;
		setDefaultCloseOperation(HIDE_ON_CLOSE);
		// Three leading spaces: replace(0, 2, ...) swaps the first two for a three-character
		// prefix, so BA yields "BA  House Lead Plot".
		StringBuffer title = new StringBuffer("   House Lead Plot");
		getContentPane().setLayout(new BorderLayout());

		for (int i = 0; i < 8; i++) {

			// create the plot

			lead[i] = new Plot();

			lead[i].setPreferredSize(new Dimension(100, 75));
			lead[i].setMarksStyle("points");
			lead[i].setBackground(new Color(0xE5E5E5));
			lead[i].setTitle(leadNum[i]);
			lead[i].setXRange(0,5);
			lead[i].setYRange(-65,+10);
			lead[i].setXLabel("  ");
			if (i == 0) lead[i].setYLabel("  ");
			
		}

		// Build up different sections

		if (((house * 4) + circuit) == 0) {
			title.replace(0, 2, "BA ");
			if (baLeadPlot == null) {
				// Circuit 0 sections take all eight plots, matching the eight leads update fills;
				// the other sections take four.
				baLeadPlot = new LeadPlotPanel(title.toString(), (2 * 4), house,
						circuit);
				for (int i = 0; i < 8; i++) {
					baLeadPlot.getContentPane().add(lead[i]);
				}
				lead[4].setYLabel("Voltage mV");
				lead[4].setXLabel("current  (KA)");
			}
			getContentPane().setSize(new Dimension(600, 400));
			getContentPane().add(baLeadPlot, BorderLayout.CENTER);

		}
		if (((house * 4) + circuit) == 1) {
			title.replace(0, 2, "BB ");
			if (bbLeadPlot == null) {
				bbLeadPlot = new LeadPlotPanel(title.toString(), 4, house,
						circuit);
				for (int i = 0; i < 4; i++) {
					bbLeadPlot.getContentPane().add(lead[i]);
				}
				lead[2].setXLabel("current in KA");
				lead[2].setYLabel("Voltage mV");
			}
			getContentPane().add(bbLeadPlot, BorderLayout.CENTER);
		}

		if (((house * 4) + circuit) == 2) {
			title.replace(0, 2, "BC ");
			if (bcLeadPlot == null) {
				bcLeadPlot = new LeadPlotPanel(title.toString(), 4, house,
						circuit);
				for (int i = 0; i < 4; i++) {
					bcLeadPlot.getContentPane().add(lead[i]);
					// Circuit 2 sections get the centred ranges, the same ones resetAxes applies
					// for circuit 2.
					lead[i].setXRange(-2,2);
					lead[i].setYRange(-25,+25);
				}
				lead[2].setXLabel("current in KA");
				lead[2].setYLabel("Voltage mV");
			}
			getContentPane().add(bcLeadPlot, BorderLayout.CENTER);
		}

		if (((house * 4) + circuit) == 3) {
			title.replace(0, 2, "BD ");
			if (bdLeadPlot == null) {
				bdLeadPlot = new LeadPlotPanel(title.toString(), 4, house,
						circuit);
				for (int i = 0; i < 4; i++) {
					bdLeadPlot.getContentPane().add(lead[i]);
				}
				lead[2].setXLabel("current in KA");
				lead[2].setYLabel("Voltage mV");
			}
			getContentPane().add(bdLeadPlot, BorderLayout.CENTER);
		}

		if (((house * 4) + circuit) == 4) {
			title.replace(0, 2, "DA ");
			if (daLeadPlot == null) {
				daLeadPlot = new LeadPlotPanel(title.toString(), (2 * 4), house,
						circuit);
				for (int i = 0; i < 8; i++) {
					daLeadPlot.getContentPane().add(lead[i]);
				}
				lead[4].setYLabel("Voltage mV");
				lead[4].setXLabel("current  (KA)");
			}
			getContentPane().setSize(new Dimension(600, 400));
			getContentPane().add(daLeadPlot, BorderLayout.CENTER);

		}
		if (((house * 4) + circuit) == 5) {
			title.replace(0, 2, "DB ");
			if (dbLeadPlot == null) {
				dbLeadPlot = new LeadPlotPanel(title.toString(), 4, house,
						circuit);
				for (int i = 0; i < 4; i++) {
					 dbLeadPlot.getContentPane().add(lead[i]);
				}
				lead[2].setXLabel("current in KA");
				lead[2].setYLabel("Voltage mV");
			}
			getContentPane().add(dbLeadPlot, BorderLayout.CENTER);
		}

		if (((house * 4) + circuit) == 6) {
			title.replace(0, 2, "DC ");
			if (dcLeadPlot == null) {
				dcLeadPlot = new LeadPlotPanel(title.toString(), 4, house,
						circuit);
				for (int i = 0; i < 4; i++) {
					lead[i].setXRange(-2,2);
					lead[i].setYRange(-25,+25);
					dcLeadPlot.getContentPane().add(lead[i]);
				}
				lead[2].setXLabel("current in KA");
				lead[2].setYLabel("Voltage mV");
			}
			getContentPane().add(dcLeadPlot, BorderLayout.CENTER);
		}

		if (((house * 4) + circuit) == 7) {
			title.replace(0, 2, "DD ");
			if (ddLeadPlot == null) {
				ddLeadPlot = new LeadPlotPanel(title.toString(), 4, house,
						circuit);
				for (int i = 0; i < 4; i++) {
					ddLeadPlot.getContentPane().add(lead[i]);
				}
				lead[2].setXLabel("current in KA");
				lead[2].setYLabel("Voltage mV");
			}
			getContentPane().add(ddLeadPlot, BorderLayout.CENTER);
		}

		// First refresh after 2 s, then every second. Hiding the frame does not stop the timer;
		// dispose() cancels it.
		LeadDisplayTimer = new Timer();
		LeadDisplayTimer.schedule(new LeadUpdater(), 2000, 1000);

	}

}
