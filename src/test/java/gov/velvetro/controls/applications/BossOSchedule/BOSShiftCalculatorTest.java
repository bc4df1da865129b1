/*
 * Checks the shift types that BOSShiftCalculator.getShiftAsIfOnCrew returns for dates in the
 * current month. Crew B's type on any day must equal crew A's type seven days later. The "Non
 * Shift" crew must be "Backup" on weekdays and "Day Off" on Saturday and Sunday.
 */
package gov.velvetro.controls.applications.BossOSchedule;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Test;

public class BOSShiftCalculatorTest {

    /** A day of the current month: the calculator holds that month already, so no database is asked. */
    private static Calendar day(int dayOfMonth) {
        Calendar now = Calendar.getInstance();
        return new GregorianCalendar(now.get(Calendar.YEAR), now.get(Calendar.MONTH), dayOfMonth);
    }

    @Test
    public void crewBWorksCrewAsRotationOneWeekLater() {
        for (int d = 1; d <= 7; d++) {
            String b = BOSShiftCalculator.getShiftAsIfOnCrew("B", day(d)).getType();
            // d + 7 reaches at most 14, so every date built by day stays inside the month,
            // whatever its length.
            assertEquals(BOSShiftCalculator.getShiftAsIfOnCrew("A", day(d + 7)).getType(), b);
        }
    }

    @Test
    public void nonShiftWorksWeekdaysAsBackupAndHasWeekendsOff() {
        for (int d = 1; d <= 7; d++) {
            Calendar c = day(d);
            int dow = c.get(Calendar.DAY_OF_WEEK);
            String expected = (dow == Calendar.SATURDAY || dow == Calendar.SUNDAY) ? "Day Off" : "Backup";
            assertEquals(expected, BOSShiftCalculator.getShiftAsIfOnCrew("Non Shift", c).getType());
        }
    }
}
