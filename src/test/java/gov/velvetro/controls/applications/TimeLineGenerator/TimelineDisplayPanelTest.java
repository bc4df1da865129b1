package gov.velvetro.controls.applications.TimeLineGenerator;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TimelineDisplayPanelTest {

	/**
	 * Two packed timelines (length in field 1, module count in field 3, modules from field 13: five
	 * header fields with the rule count at +3 and the entry count at +4, six fields an entry, then
	 * the rules): the event types of modules with rules, the timeline offsets, and the tick/pixel
	 * grid of the arrow view.
	 */
	@Test
	public void readsPackedTimelinesAndMapsTheGrid() {
		int[] t0 = new int[42];
		t0[1] = 30;
		t0[3] = 2;
		t0[16] = 1; t0[17] = 2; t0[18] = 3; t0[24] = 5; // module with one rule, events of types 3 and 5
		t0[34] = 0; t0[35] = 1; t0[36] = 7;             // module without rules: type 7 not shown
		int[] t1 = new int[26];
		t1[1] = 45;
		t1[3] = 1;
		t1[16] = 2; t1[17] = 1; t1[18] = 12;
		int[][] timelines = {t0, t1};

		int[] types = TimelineDisplayPanel.getEventTypes(timelines);
		assertArrayEquals(new int[] {3, 5, 12}, types);
		assertEquals(2, TimelineDisplayPanel.mapTypeToIndex(types, 12));
		assertArrayEquals(new int[] {0, 30, 75}, TimelineDisplayPanel.getTimelineOffsets(timelines));
		assertEquals(75, TimelineDisplayPanel.getTimelineLength(timelines));

		int[] view = new int[20];
		view[2] = TimelineDisplayPanel.VIEW3_IS_ARROW;
		int[] scaling = {1, 1};
		assertArrayEquals(new int[] {53, 20}, TimelineDisplayPanel.mapTickToPixel(10, 1, view, scaling));
		assertArrayEquals(new int[] {10, 1}, TimelineDisplayPanel.mapPixelToTick(57, 20, view, scaling));
	}
}
