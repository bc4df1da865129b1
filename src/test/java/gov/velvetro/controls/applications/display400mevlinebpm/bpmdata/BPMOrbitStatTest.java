/*
 * Feeds twelve orbits into BPMOrbitStat with BPM 0 alternating between 1 and 3. Each squared
 * deviation is 1, so the mean is 2 and the sample sigma is sqrt(12 / 11). A thirteenth orbit
 * reading 100 then changes neither the count nor the mean. The second test builds a scatter plot
 * window with scatter plots off, turns on the horizontal orbit, calls addOrbit and then searches
 * the window's component tree for an orbit plot panel.
 */
package gov.velvetro.controls.applications.display400mevlinebpm.bpmdata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeFalse;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;

import org.junit.Test;

import gov.velvetro.controls.applications.display400mevlinebpm.constants.LineElementArrays;
import gov.velvetro.controls.applications.display400mevlinebpm.plot.FWData;
import gov.velvetro.controls.applications.display400mevlinebpm.plot.PlotOptions400Mev;
import gov.velvetro.controls.applications.display400mevlinebpm.plot.ScatterPlotDefinition;
import gov.velvetro.controls.applications.display400mevlinebpm.plot.graphicswindows.FWScatterPlotGW;
import gov.velvetro.controls.applications.display400mevlinebpm.plot.graphicswindows.ScatterPlotOrbitPlotGWJPanel;
import gov.velvetro.controls.framework.ApplicationManager;

public class BPMOrbitStatTest {

	/**
	 * Mean and sample sigma per BPM over the accepted orbits; after ten orbits one with a reading beyond
	 * five sigma is left out of the sums.
	 */
	@Test
	public void meanSigmaAndOutlierRejection() {
		BPMOrbitStat stat = new BPMOrbitStat(LineElementArrays.horzBPMArray);
		for (int k = 0; k < 12; k++) {
			BPMOrbit orbit = new BPMOrbit(LineElementArrays.horzBPMArray);
			orbit.setPosition(0, k % 2 == 0 ? 1f : 3f);
			stat.update(orbit);
		}
		assertEquals(12, stat.numOrbits());
		assertEquals(2.0, stat.mean(0), 1e-9);
		// Twelve squared deviations of 1 sum to 12, and dividing by n - 1 = 11 gives the sample
		// variance.
		assertEquals(Math.sqrt(12.0 / 11.0), stat.sigma(0), 1e-9);

		BPMOrbit outlier = new BPMOrbit(LineElementArrays.horzBPMArray);
		// The reading 100 lies (100 - 2) / sqrt(12/11), about 94 sigma, from the mean, far past
		// five sigma.
		outlier.setPosition(0, 100f);
		stat.update(outlier);
		assertEquals(12, stat.numOrbits());
		assertEquals(2.0, stat.mean(0), 1e-9);
	}

	/** A scatter plot window built with every plot off is rebuilt once a plot is turned on. */
	@Test
	public void emptyScatterPlotWindowRebuildsOnNewOptions() {
		assumeFalse("needs a display", GraphicsEnvironment.isHeadless());
		// The framework is initialized before the window is built.
		ApplicationManager.init(new String[0]);
		PlotOptions400Mev options = new PlotOptions400Mev();
		options.getScatterPlotOptions().setPlotScatterPlot(false);
		FWScatterPlotGW window = new FWScatterPlotGW(new FWData(), options, new ScatterPlotDefinition(0),
				new TotalOrbit(), new TotalOrbit());
		try {
			options.getScatterPlotOptions().setPlotHorzOrbit(true);
			window.addOrbit(options, new TotalOrbit(), new TotalOrbit());
			assertTrue(holdsOrbitPlot(window.getContentPane()));
		} finally {
			// The window is disposed even when the search fails.
			window.dispose();
		}
	}

	/**
	 * Depth-first search through nested containers that returns true at the first orbit plot panel
	 * it finds.
	 */
	private static boolean holdsOrbitPlot(Container c) {
		for (Component child : c.getComponents())
			if (child instanceof ScatterPlotOrbitPlotGWJPanel
					|| (child instanceof Container && holdsOrbitPlot((Container) child)))
				return true;
		return false;
	}
}
