package gov.velvetro.controls.fe.irm.BeamOrbits.astro;

/**
 * A moment of time, held both as a calendar date (universal time) and as a Julian day number.
 * Dates from 1582 October 15 on are Gregorian, earlier ones Julian.
 */
public class ATime {

    /** Julian day of the standard epoch J2000.0 (2000 January 1, 12h). */
    public static final double JD2000 = 2451545.0;

    private static final String[] monthAbbr = {
	"Jan.", "Feb.", "Mar.", "Apr.", "May ", "June",
	"July", "Aug.", "Sep.", "Oct.", "Nov.", "Dec."
    };

    private int nYear, nMonth, nDay, nHour, nMin;
    private double fSec;
    private double fJd;

    /**
     * Calendar date and time of day (universal time).
     */
    public ATime(int year, int month, int day, int hour, int min, double sec) {
	nYear = year;
	nMonth = month;
	nDay = day;
	nHour = hour;
	nMin = min;
	fSec = sec;
	fJd = makeJd();
    }

    /**
     * The moment of the given Julian day.
     */
    public ATime(double jd) {
	setJd(jd);
    }

    public double getJd() { return fJd; }
    public int getYear() { return nYear; }
    public int getMonth() { return nMonth; }
    public int getDay() { return nDay; }
    public int getHour() { return nHour; }
    public int getMinute() { return nMin; }
    public double getSecond() { return fSec; }

    /**
     * Moves the time by step days, forward for a positive direction and back for a negative one.
     */
    public void changeDate(double step, int direction) {
	setJd(fJd + (direction < 0 ? -step : step));
    }

    private double makeJd() {
	int y = nYear, m = nMonth;
	if (m <= 2) {
	    y -= 1;
	    m += 12;
	}
	double dayFraction = (nHour + nMin / 60.0 + fSec / 3600.0) / 24.0;
	int b = 0;
	// Gregorian from 1582 October 15 on
	if (nYear > 1582 || (nYear == 1582 && (nMonth > 10 || (nMonth == 10 && nDay >= 15)))) {
	    int a = y / 100;
	    b = 2 - a + a / 4;
	}
	return Math.floor(365.25 * (y + 4716)) + Math.floor(30.6001 * (m + 1))
	    + nDay + dayFraction + b - 1524.5;
    }

    private void setJd(double jd) {
	fJd = jd;
	double z = Math.floor(jd + 0.5);
	double f = jd + 0.5 - z;
	double a = z;
	if (z >= 2299161.0) {
	    double alpha = Math.floor((z - 1867216.25) / 36524.25);
	    a = z + 1 + alpha - Math.floor(alpha / 4.0);
	}
	double b = a + 1524;
	double c = Math.floor((b - 122.1) / 365.25);
	double d = Math.floor(365.25 * c);
	double e = Math.floor((b - d) / 30.6001);
	nDay = (int) (b - d - Math.floor(30.6001 * e));
	nMonth = (int) (e < 14 ? e - 1 : e - 13);
	nYear = (int) (nMonth > 2 ? c - 4716 : c - 4715);
	double hours = f * 24.0;
	nHour = (int) hours;
	double mins = (hours - nHour) * 60.0;
	nMin = (int) mins;
	fSec = (mins - nMin) * 60.0;
    }

    /**
     * Mean obliquity of the ecliptic (radians) at the Julian day.
     */
    public static double getEp(double jd) {
	double t = (jd - JD2000) / 36525.0;
	double arcsec = 84381.448 - (46.8150 + (0.00059 - 0.001813 * t) * t) * t;
	return arcsec * Math.PI / (180.0 * 3600.0);
    }

    /**
     * Abbreviated name of the month, 1 to 12.
     */
    public static String getMonthAbbr(int month) {
	return monthAbbr[month - 1];
    }

    public String toString() {
	return nYear + "/" + nMonth + "/" + nDay + " " + nHour + ":" + (nMin < 10 ? "0" : "") + nMin;
    }
}
