package gov.velvetro.controls.applications.Linac.Probe750.utilities;

import gov.velvetro.controls.applications.osda.D44Variable;

import java.util.Date;

/**
 * QuickD44Var retrieves a single data point from the database of interest.
 * This class assumes that we are accessing data from outside the 
 * Control Room. 
 * 
 */
public class QuickD44Var {
	private D44Variable d44Var = null; // Object used to access the database.
	private String name; // Name of the D44 variable.
	private String logger; // Area of the D44 (where did it comefrom).

	private double d44Data; // The data point
	private Date d44DataDate; // The date of the time stamp associated with
	                          // this data point.

	/**
	 * This constructor just take the latter arguments and instantiates
	 * and instace of this object.
	 * @param name
	 * @param logger
	 */
	public QuickD44Var(String name, String logger) {
		this.logger = logger;
		this.name = name;
		// One D44Variable per instance, reused by every retrieveData call.
		d44Var = new D44Variable();

	}

	/**
	 * This method retrieves the data point. It takes one argument; that is
	 * the back search.  i.e. what is the maximum time window
	 * you are willing to accept. For example if you wanted the status
	 * of a magnet,  if that magnet is off then you need to know when it
	 * was turned on. This back search parameter say how far back into
	 * D44 history should I go to find the most recent data point.  If this
	 * number (in minutes) specifes a point where there is no data found
	 * then an exception will be thrown.
	 * @param timeSet
	 * @param minuteBackSearch
	 * @throws Exception
	 */
	public void retrieveData(Date timeSet, int minuteBackSearch)
			throws Exception {
		// Must set this before calling D44 methods.
		gov.velvetro.controls.applications.osda.Utilities.setInsideFireWall(false);
		// A copy, so the caller's Date is never shared with this object.
		Date endTime = new Date(timeSet.getTime()); // Make copy of timeset
		// Computed in int arithmetic: 2 minutes give 120000 ms. minuteBackSearch must stay below
		// 35792 for the product to fit in an int.
		Date startTime = new Date(endTime.getTime() - 1000 * minuteBackSearch
				* 60);
		d44Var.fetchOnLineData(startTime, endTime, name, logger);
		int n = d44Var.getNumberOfValues();
		// The last of the n fetched values is taken as the result. Its time comes from the same
		// index below.
		d44Data = d44Var.getValueNearTime(n - 1);
		long[] allTimes = d44Var.getAllTimes(0);
		// Times are in seconds. The 1000L keeps the multiplication in long, so large values do not
		// overflow.
		d44DataDate = new Date(allTimes[n - 1] * 1000L);

	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLogger() {
		return logger;
	}

	public void setLogger(String logger) {
		this.logger = logger;
	}

	public double getD44Data() {
		return d44Data;
	}

	public void setD44Data(double data44) {
		d44Data = data44;
	}

	public Date getD44DataDate() {
		return d44DataDate;
	}

	public void setD44DataDate(Date d44DataDate) {
		this.d44DataDate = d44DataDate;
	}

	public static void main(String[] args) throws Exception {
		QuickD44Var test = new QuickD44Var("L:QTM2E", "Linac");
		Date timeSet = new Date();
		test.retrieveData(timeSet, 2);
		System.out.println(test.getName() + " = " + test.getD44Data()
				+ " on " + test.getD44DataDate().toString());
		
		int [] x = {1,1,2008,1,1, 1};

		timeSet = new DavesDate(x);
		// Reusing the object overwrites the value and date from the first fetch.
		test.retrieveData(timeSet, 2); // Fetch data
		System.out.println(test.getName() + " = " + test.getD44Data()
				+ " on " + test.getD44DataDate().toString());

	}

}
