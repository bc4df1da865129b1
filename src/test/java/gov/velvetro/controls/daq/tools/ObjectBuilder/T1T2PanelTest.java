package gov.velvetro.controls.daq.tools.ObjectBuilder;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.junit.Test;

public class T1T2PanelTest {

	/** In summer time Central Europe's zone name has four letters (CEST); the times must still come back. */
	@Test
	public void timesComeBackInFourLetterZone() {
		TimeZone old = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
		try {
			T1T2Panel panel = new T1T2Panel();
			Date t1 = new GregorianCalendar(2000, Calendar.JULY, 24, 12, 0).getTime();
			Date t2 = new GregorianCalendar(2000, Calendar.JULY, 25, 8, 30).getTime();
			panel.setT1(t1);
			panel.setT2(t2);
			// The parser keeps the milliseconds of the present moment, so compare whole minutes.
			assertEquals(t1.getTime() / 60000, panel.getT1().getTime() / 60000);
			assertEquals(t2.getTime() / 60000, panel.getT2().getTime() / 60000);
		} finally {
			TimeZone.setDefault(old);
		}
	}
}
