package gov.velvetro.controls.fe.irm.BeamOrbits.astro;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ATimeTest {

	/** Calendar dates to Julian days (Gregorian from 1582 October 15, Julian before). */
	@Test
	public void julianDays() {
		assertEquals(ATime.JD2000, new ATime(2000, 1, 1, 12, 0, 0.0).getJd(), 1e-9);
		assertEquals(2299160.5, new ATime(1582, 10, 15, 0, 0, 0.0).getJd(), 1e-9);
		// the day before in the Julian calendar
		assertEquals(2299159.5, new ATime(1582, 10, 4, 0, 0, 0.0).getJd(), 1e-9);
		// 333 January 27, 12h (Julian calendar)
		assertEquals(1842713.0, new ATime(333, 1, 27, 12, 0, 0.0).getJd(), 1e-9);
	}

	/** Julian days back to calendar dates, and stepping by days. */
	@Test
	public void calendarFromJulianDay() {
		ATime t = new ATime(2436116.31);
		assertEquals(1957, t.getYear());
		assertEquals(10, t.getMonth());
		assertEquals(4, t.getDay());
		assertEquals(19, t.getHour());
		assertEquals(26, t.getMinute());
		assertEquals(24.0, t.getSecond(), 1e-3);

		ATime leap = new ATime(2024, 2, 28, 6, 30, 0.0);
		leap.changeDate(1.0, 1);
		assertEquals("2024/2/29 6:30", leap.toString());
		leap.changeDate(2.0, -1);
		assertEquals(2024, leap.getYear());
		assertEquals(2, leap.getMonth());
		assertEquals(27, leap.getDay());
	}

	/** Mean obliquity of the ecliptic: 23 deg 26' 21.448" at J2000, smaller a century later. */
	@Test
	public void obliquity() {
		assertEquals(23.4392911, Math.toDegrees(ATime.getEp(ATime.JD2000)), 1e-7);
		assertEquals(23.4392911 - 46.815 / 3600.0,
				Math.toDegrees(ATime.getEp(ATime.JD2000 + 36525.0)), 1e-5);
	}
}
