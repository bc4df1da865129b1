package gov.velvetro.controls.applications.tlg.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.LinkedList;

import org.junit.Test;

import gov.velvetro.controls.applications.TimeLineGenerator.RuleDisplay;
import gov.velvetro.controls.applications.tlg.server.ComputeThread;
import gov.velvetro.controls.applications.tlg.server.ModuleDisplay;
import gov.velvetro.controls.applications.tlg.server.TimelineDisplay;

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

	/**
	 * A timeline holding an inner timeline (a module with setInner, as ComputeThread builds it):
	 * the module's width is the inner timeline's length and its placements its own tunables.
	 */
	@Test
	public void mapsATimelineWithAnInnerTimeline() {
		TimelineDisplay inner = new TimelineDisplay(new LinkedList<>(), new LinkedList<>(), new LinkedList<>(),
				new LinkedList<>(), new LinkedList<>(), new LinkedList<>());
		inner.getDesiredRule().add(new RuleDisplay(257, new int[] {-1, -1, -1, -1}, 3.0));
		double[] tunables = {1, 2, 3, 1, 1, 10, 0}; // start 2 s, one repetition
		for (int i = 0; i < tunables.length; i++)
			inner.getDesiredRule().add(new RuleDisplay(i + 1, new int[] {-1, -1, -1, -1}, tunables[i]));
		ModuleDisplay module = new ModuleDisplay(new LinkedList<>(), new LinkedList<>(), new LinkedList<>());
		module.setInner(inner);
		TimelineDisplay timeline = new TimelineDisplay(new LinkedList<>(), new LinkedList<>(), new LinkedList<>(),
				new LinkedList<>(), new LinkedList<>(), new LinkedList<>());
		timeline.getDesiredRule().add(new RuleDisplay(257, new int[] {-1, -1, -1, -1}, 10.0));
		timeline.getDesiredModule().add(module);

		int[] view = new int[20];
		view[0] = 1;
		int[] t = ((int[][]) TimelineDisplayPanel.mapTimeline(timeline, new ComputeThread(null), view)[0])[0];
		assertEquals(150, t[1]);
		assertEquals(1, t[3]);
		assertArrayEquals(new int[] {0, 45, 0, 1, 0, 30}, java.util.Arrays.copyOfRange(t, 13, t.length));
	}
}
