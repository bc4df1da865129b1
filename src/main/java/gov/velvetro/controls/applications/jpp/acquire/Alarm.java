/*
 * Alarm is a mutable holder for one alarm's state: the enabled and tripped flags, a mode flag, an
 * abort flag, and two pairs of numeric limits (min/max and nominal/tolerance). It does no checking
 * or computing of its own.
 */
package gov.velvetro.controls.applications.jpp.acquire;

/**
 * Class defines alarm data
 */

public class Alarm {

	private boolean	alarm			= false;
	private boolean	minMaxMode	= false;
	private boolean	alarmEnabled	= false;
	private boolean   abort       = false;

	private Number min = null;
	private Number max = null;
	
	private Number nominal   = null;
	private Number tolerance = null;
	

	/**
	 * Arguments are taken in a fixed order: the two flags, then min, max, nominal and tolerance,
	 * then the mode and abort flags; null limits are stored as given.
	 */
	public Alarm(boolean alarmEnabledNew,boolean alarmNew,Number minNew,Number maxNew,Number nominalNew,Number toleranceNew,boolean minMaxModeNew,boolean abortNew) {
		alarmEnabled = alarmEnabledNew;
		alarm        = alarmNew;
		min          = minNew;
		max          = maxNew;
		
		nominal = nominalNew;
		tolerance = toleranceNew;
		minMaxMode = minMaxModeNew;
		abort = abortNew;
	}
	
	public void setAlarmEnabled (boolean status) {
		this.alarmEnabled = status;
	}
	
	/**
	 * Only setAlarmEnabled is public; this setter and the limit setters are package-private, so
	 * only classes in this package can change those fields after construction.
	 */
	void setAram (boolean isit) {
		this.alarm = isit;
	}
	
	void setMin (Number a) {
		this.min = a;
	}
	
	void setMax (Number a) {
		this.max = a;
	}
	
	void setNominal (Number a) {
		this.nominal = a;
	}
	
	void setTolerance (Number a) {
		this.tolerance = a;
	}
	
	void setAbort (boolean a) {
		this.abort = a;
	}

	public boolean isAlarmEnabled () {
		return alarmEnabled;
	}
	
	public boolean isAlarm () {
		return alarm;
	}
	
	public Number getMin () {
		return min;
	}
	
	public Number getMax () {
		return max;
	}
	
	public boolean minMaxMode () {
		return minMaxMode;
	}
	
	
	public Number getNominal () {
		return nominal;
	}
	
	public Number getTolerance () {
		return tolerance;
	}
	
	public boolean isAbort () {
		return abort;
	}

}
