/*
 * Checks that TimeUtils.parseCouple turns "month before" and an end date into a start/end pair of
 * millisecond times one calendar month apart.
 */
package gov.velvetro.controls.webapps.SDADataLogger;

import static org.junit.Assert.assertArrayEquals;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Test;

/**
 * The t1/t2 time span of SDADLPServlet.
 */
public class TimeUtilsTest {

	@Test
	public void monthBeforeTheLastOfMarchStartsOnTheLastOfFebruary() {
		long end = new GregorianCalendar(2026, Calendar.MARCH, 31).getTimeInMillis();
		// March has 31 days and February 2026 has 28, so one month back lands on February 28; both
		// are local midnights.
		long start = new GregorianCalendar(2026, Calendar.FEBRUARY, 28).getTimeInMillis();
		assertArrayEquals(new long[] { start, end }, TimeUtils.parseCouple("month before", "3/31/2026"));
	}
}
