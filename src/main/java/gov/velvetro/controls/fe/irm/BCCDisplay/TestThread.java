/*
 * Feeds a BeamPanel a fake two-element reading every 3000 ms while test is true. The first element
 * is a running count and the second is a random value from 0 to 24, or 14 when randomBeam is
 * false; the same array is passed on every call.
 */
package gov.velvetro.controls.fe.irm.BCCDisplay;

import java.util.Random;

public class TestThread extends Thread {
	BeamPanel panel;
	boolean test = true;
	int count = 0;
	double data[] = new double[2];
	Random random = new Random();
	boolean randomBeam = true;

	public TestThread(BeamPanel panel) {
		this.panel = panel;
	}

	public void run() {
		while (test) {
			data[0] = count++;
			if (randomBeam)
				data[1] = random.nextInt(25);
			else
				data[1] = 14;
			panel.beamQ(data);
			try {
				sleep(3000);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
