package gov.velvetro.controls.applications.Linac.Probe750.utilities;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * A Date built from day, month (1-12), year, hour, minute and second in local time.
 */
public class DavesDate extends Date {

	private static final long serialVersionUID = 1L;

	/**
	 * @param t {day, month, year, hour, minute, second}
	 */
	public DavesDate(int[] t) {
		super(makeDate(t[0], t[1], t[2], t[3], t[4], t[5]).getTime());
	}

	public static Date makeDate(int day, int month, int year, int hour, int minute, int second) {
		GregorianCalendar c = new GregorianCalendar(year, month - 1, day, hour, minute, second);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTime();
	}
}
