/*
 * Opens a plot and feeds it two random values in [0,1) every second; the loop has no exit, so the
 * test runs until the process is stopped.
 */
package gov.velvetro.controls.fe.irm.marv2;

import java.util.Random;

import junit.framework.TestCase;

public class MARV2PlotTest  extends TestCase {

static MARV2Plot plot;
double[] d = new double[2];


	public void testMARVPlot()throws java.lang.Exception {
		
		plot  = new MARV2Plot();
		assertNotNull("plot = null",plot);
		Random generator = new Random();
		
		while(true){
			
			d[0] = generator.nextDouble(); 
			d[1] = generator.nextDouble();
			testUpDate(d);
			try {
				Thread.sleep(1000);
			}catch(Exception e) {
				e.printStackTrace();				
			}
		}
	}
	
	public void testUpDate(double[] d) {
		
		plot.upDate(d);
	}

	public void testScrollPlot() {
		
	}
}
