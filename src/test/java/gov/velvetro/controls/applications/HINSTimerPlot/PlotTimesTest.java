package gov.velvetro.controls.applications.HINSTimerPlot;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class PlotTimesTest {

	/**
	 * A timer on the 10 Hz event fires at multiples of 100 ms plus its delay; a pulse that starts before
	 * the window but lasts into it is kept. A timer on event 168 fires after the delay of the timer that
	 * generates 168 (H:EVA8TD, here on the 5 Hz event) plus its own.
	 */
	@Test
	public void timerTimesFollowEventsAndDelays() {
		int n = TimerDefinition.delayDevices.length;
		double[] delays = new double[n], widths = new double[n];
		int[] events = new int[n];
		events[0] = 0xaf;
		delays[0] = 30;
		widths[0] = 40;
		events[8] = 0xae;
		delays[8] = 10;
		events[1] = 168;
		delays[1] = 5;

		assertArrayEquals(new double[] { 230, 330, 430 },
				PlotTimes.timerTimes(250, 520, 0, 0, 0, delays, events, widths), 1e-9);
		assertArrayEquals(new double[] { 15, 215, 415 },
				PlotTimes.timerTimes(0, 520, 1, 0, 0, delays, events, widths), 1e-9);
	}
}
