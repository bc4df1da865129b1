package gov.velvetro.controls.applications.lbqpm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assume.assumeFalse;

import cern.jdve.Chart;
import cern.jdve.data.DataSource;

import gov.velvetro.controls.framework.ApplicationManager;

import java.awt.GraphicsEnvironment;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The summary chart is a framework frame; it is built under a display without a DAE
 * (dae.enabled=0 in SummaryPlotPanelTest.properties).
 */
public class SummaryPlotPanelTest {

	@BeforeClass
	public static void startFramework() {
		assumeFalse("needs a display", GraphicsEnvironment.isHeadless());
		ApplicationManager.init(new String[0]);
	}

	/** Each bar reads its own slot of the getLeadSummaryData layout (BA 0..7, BB 8..11, ..., DA 20..27, ...). */
	@Test
	public void barsReadTheirCategorySlots() {
		SummaryPlotPanel panel = new SummaryPlotPanel("t");
		try {
			double[] resistances = new double[40];
			for (int k = 0; k < 40; k++)
				resistances[k] = k;
			panel.updateResistances(resistances, new double[24]);
			DataSource bars = ((Chart) panel.getContentPane().getComponent(0)).getRenderer(0).getDataSource();
			assertEquals(5.0, bars.getDataSet(5).getY(0), 0.0);
			assertEquals(9.0, bars.getDataSet(1).getY(1), 0.0);
			assertEquals(27.0, bars.getDataSet(7).getY(4), 0.0);
			assertEquals(39.0, bars.getDataSet(3).getY(7), 0.0);
		} finally {
			panel.dispose();
		}
	}
}
