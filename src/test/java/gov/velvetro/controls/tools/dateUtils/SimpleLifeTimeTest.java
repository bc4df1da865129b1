package gov.velvetro.controls.tools.dateUtils;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Test;

public class SimpleLifeTimeTest {

	/**
	 * Points of L0*exp(-t/(tau0 + c1*t^c2)) with L0 100 and tau0 20: the AIDA ("minuit") fit gives
	 * both back; the straight-line fit to the logs only finds a pure exponential.
	 */
	@Test
	public void fitsLifetime() {
		int n = 400;
		double[] t = new double[n], v = new double[n], e = new double[n];
		for (int i = 0; i < n; i++) {
			t[i] = i * 0.025;
			v[i] = 100 * Math.exp(-t[i] / (20 + 0.5 * Math.pow(t[i], 1.2)));
			e[i] = 50 * Math.exp(-t[i] / 8);
		}
		SimpleLifeTime fit = new SimpleLifeTime(v, t, 0.01, "minuit");
		assertEquals(100, fit.getInt0(), 1e-3);
		assertEquals(20, fit.getLambda(), 1e-3);

		SimpleLifeTime line = new SimpleLifeTime(e, t, 0.01);
		assertEquals(50, line.getInt0(), 1e-6);
		assertEquals(8, line.getLambda(), 1e-6);
		assertEquals(0, line.getNumberRejectedPts(), 0);
	}

	/** Noon marked PM stays on its day, and a month name may lead without a weekday. */
	@Test
	public void parsesTwelvePmAndMonthNameDates() {
		FlexibleDateParser p = new FlexibleDateParser();
		assertEquals(new GregorianCalendar(2007, Calendar.DECEMBER, 25, 12, 5).getTimeInMillis() / 1000,
				p.parse("12/25/07 12:05 PM") / 1000);
		assertEquals(new GregorianCalendar(2007, Calendar.DECEMBER, 25, 15, 5).getTimeInMillis() / 1000,
				p.parse("Dec 25 3:05:00 PM 2007") / 1000);
	}

	/** Numeric database dates keep their month. */
	@Test
	public void readsMonthOfDbDates() {
		assertEquals(new GregorianCalendar(2007, Calendar.DECEMBER, 25).getTime(),
				TimeUtils.getDateFromDBDate("12/25/07", 1));
	}
}
