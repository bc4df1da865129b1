package gov.velvetro.controls.applications.D25;

import static org.junit.Assert.assertEquals;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.TimeZone;

import org.junit.Test;

public class D25Test {

	/**
	 * Clinks count local wall-clock seconds since 1 January 1972, so a summer time stamp gets the daylight
	 * hour added, and converting back gives the same instant.
	 */
	@Test
	public void clinksAreLocalWallClockSeconds() {
		TimeZone saved = TimeZone.getDefault();
		try {
			TimeZone.setDefault(TimeZone.getTimeZone("America/Chicago"));
			LocalDateTime summer = LocalDateTime.of(2000, 7, 1, 12, 0);
			long time = summer.atZone(ZoneId.of("America/Chicago")).toInstant().toEpochMilli();
			int clink = D25.timeToClink(time);
			assertEquals(ChronoUnit.SECONDS.between(LocalDateTime.of(1972, 1, 1, 0, 0), summer), clink);
			assertEquals(time, D25.clinkToTime(clink));
		} finally {
			TimeZone.setDefault(saved);
		}
	}
}
