package gov.velvetro.controls.applications.tlg.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TimelineDisplayPanelTest {

	/**
	 * A packed timeline from the server (length in field 1, module count in field 3, modules from
	 * field 13: location count at +3, element count at +4, six fields an element, then the
	 * locations): the rows of the event view, the element labels and the tick grid.
	 */
	@Test
	public void readsAPackedTimelineForTheView() {
		int[] t = new int[42];
		t[1] = 30;
		t[3] = 2;
		t[16] = 1; t[17] = 2; t[18] = 3; t[24] = 5; // placed module: event types 3 and 5
		t[34] = 0; t[35] = 1; t[36] = 7;            // module never placed: type 7 has no row
		int[][] timelines = {t};
		assertArrayEquals(new int[] {3, 5}, TimelineDisplayPanel.getEventTypes(timelines));

		int[] view = new int[20];
		view[1] = TimelineDisplayPanel.VIEW4_IS_ALL;
		view[2] = TimelineDisplayPanel.VIEW3_IS_ARROW;
		view[4] = TimelineDisplayPanel.VIEW5_IS_FEEVENTS;
		assertEquals(4, TimelineDisplayPanel.getTimelineHeight(timelines, view));

		assertEquals("1A:05", TimelineDisplayPanel.element(0x1A, 5, view));
		assertEquals("BM:12", TimelineDisplayPanel.element(187, 12, view));
		assertArrayEquals(new int[] {53, 20}, TimelineDisplayPanel.mapTickToPixel(10, 1, view, new int[] {1, 1}));
		assertArrayEquals(new int[] {10, 1}, TimelineDisplayPanel.mapPixelToTick(57, 20, view, new int[] {1, 1}));
	}
}
