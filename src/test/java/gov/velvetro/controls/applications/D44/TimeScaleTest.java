package gov.velvetro.controls.applications.D44;

import static org.junit.Assert.assertEquals;

import org.joda.time.Interval;
import org.junit.Test;

public class TimeScaleTest {

	/** The viewer's time axis takes the smallest unit whose span covers the interval; the bounds are inclusive. */
	@Test
	public void picksSmallestCoveringUnit() {
		assertEquals(TimeScale.SECONDS, TimeScale.getBestScaleFor(new Interval(0, 60000)));
		assertEquals(TimeScale.MINUTES, TimeScale.getBestScaleFor(new Interval(0, 61000)));
		assertEquals(TimeScale.HOURS, TimeScale.getBestScaleFor(new Interval(0, 2 * 3600000L)));
		assertEquals(TimeScale.DAYS, TimeScale.getBestScaleFor(new Interval(0, 86400001L)));
		assertEquals(3600000, TimeScale.HOURS.getDivisor());
	}
}
