/*
 * Opens a MARVPlot and feeds it a new pair of random values in [0, 1) every second, with no exit,
 * so the window keeps updating until the run is stopped.
 */
package gov.velvetro.controls.fe.irm.marv;

import java.util.Random;

import junit.framework.TestCase;

public class MARVPlotTest extends TestCase {

static MARVPlot plot;
double[] d = new double[2];

	public void testMARVPlot() throws Exception
	{
	plot = new MARVPlot();
	assertNotNull( "plot = null", plot );
	Random generator = new Random();
	for (;;)
	    {
				d[0] = generator.nextDouble();
				d[1] = generator.nextDouble();
				testUpDate (d);
				try { Thread.sleep(1000L); } catch(Exception e) { e.printStackTrace(); }
	    }
	}

	public void testUpDate(double[] d) {
	plot.upDate(d);
	}

	public void testScrollPlot() { 
	}

}
