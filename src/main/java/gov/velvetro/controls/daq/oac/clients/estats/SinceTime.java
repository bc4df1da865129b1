/*
 * Holds a name with a time in milliseconds and two flags that mark the entry for deletion or
 * update.
 */
package gov.velvetro.controls.daq.oac.clients.estats;

public class SinceTime {
	protected String terseLoggedName;
	protected long sinceTime;
	protected long fetchTime = 0;
	protected boolean deleteThis;
	protected boolean updateThis;
	
	/**
	 * Built from supplied times, the entry starts marked for deletion.
	 */
	public SinceTime(String aTerseLoggedName, long aSinceTime, long aFetchTime) {
		super();
		terseLoggedName = aTerseLoggedName;
		sinceTime = aSinceTime;
		fetchTime = aFetchTime;
		deleteThis = true;
		updateThis = false;
	}

	/**
	 * Built from a name alone, it takes the current time and is marked for update.
	 */
	public SinceTime(String aTerseLoggedName) {
		super();
		terseLoggedName = aTerseLoggedName;
		sinceTime = System.currentTimeMillis();
		deleteThis = false;
		updateThis = true;
	}
	
	public String toString() {
		return terseLoggedName;
	}

}
