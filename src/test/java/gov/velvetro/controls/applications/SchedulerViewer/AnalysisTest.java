package gov.velvetro.controls.applications.SchedulerViewer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class AnalysisTest {

	/**
	 * The pulse analysis of a timeline (15 Hz rows, one column per event chain): runs of rows with
	 * an event on a chain of the mask, the longest runs first, and the pulse count per window.
	 */
	@Test
	public void countsRunsAndRates() {
		int[][] events = new int[8][4];
		events[0][0] = events[1][0] = events[2][0] = 0x11;
		events[3][3] = 0x1d; // chain 3 is not in mask 7
		events[5][1] = events[6][1] = 0x14;
		int[] consecutive = Analysis.countConsecutive(null, 7, events);
		assertArrayEquals(new int[] {1, 2, 3, 0, 0, 1, 2, 0}, consecutive);

		int[][] longest = Analysis.maxConsecutive(null, 7, 2, consecutive);
		assertEquals(3, longest.length);
		assertArrayEquals(new int[] {2, 3}, longest[0]);
		assertEquals(2, longest[2][1]);

		int[][] rate = Analysis.rate(null, 7, 4, 0, new int[2], consecutive);
		assertArrayEquals(new int[] {4, 3}, rate[0]);
		assertArrayEquals(new int[] {8, 2}, rate[1]);
	}
}
