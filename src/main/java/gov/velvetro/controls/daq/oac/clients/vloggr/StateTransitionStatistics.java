/*
 * Counts state transitions per device in one static map keyed by device name. Each entry keeps a
 * daily count, an hourly count and the time of its latest transition. anotherStateTransition
 * creates or updates entries, dumpPools renders the map on demand, and onTheHour writes four
 * reports: daily by count and by name, then last hour by count and by name. When hour is 0 the map
 * is cleared after the daily reports, so that call's last-hour reports list nothing; otherwise the
 * last-hour by-name pass zeroes each reported hourly count. All map access synchronizes on the map
 * itself, and the comparator's order depends on two static flags that onTheHour sets before each
 * sort.
 */
package gov.velvetro.controls.daq.oac.clients.vloggr;

import gov.velvetro.controls.daq.consolidate.Monitor;
import gov.velvetro.controls.daq.db.DeviceDescriptionNameIndex;

import java.io.PrintWriter;
import java.io.Serializable;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

// keep statistics for each state of transitions
public class StateTransitionStatistics implements Serializable
{
	private static final long serialVersionUID = 1L;
    static boolean classBugs = false;
	/**
	 * Shared by every method here and also used as their lock; it holds at most one entry per
	 * device name, created on that device's first transition.
	 */
	private static HashMap<String, StateTransitionStatistics> stateTransitionStatisticsListToday = new HashMap<String, StateTransitionStatistics>();
    /**
     * Read by the comparator on every compare: true orders by count, false by device name.
     */
    private static boolean sortByCount = false;
    /**
     * Only matters when sortByCount is true, where it chooses dailyCount over hourlyCount.
     */
    private static boolean byCountDaily = false;

	static int numReportStatistics = 0;

	/**
	 * Transitions since the last last-hour by-name report zeroed this count.
	 */
	int hourlyCount = 0;
	/**
	 * Transitions since the entry was created; entries leave the map only through the clear at
	 * hour 0.
	 */
	int dailyCount = 0;
	String stateDeviceName = null;
	String stateDescription = null;
	/**
	 * Epoch milliseconds of the latest transition, shown by verboseString.
	 */
	long transitionTime = 0;

	/**
	 * Called only for a device's first transition, so both counts start at 1; the description is
	 * looked up once here and never refreshed.
	 */
	public StateTransitionStatistics(String deviceName)
	{
                stateDeviceName = deviceName;
                transitionTime = System.currentTimeMillis();
                stateDescription = new DeviceDescriptionNameIndex(stateDeviceName).getDeviceDescription().trim();

                // and increment counts since we just found one
                dailyCount++;
                hourlyCount++;
	}

	/**
	 * Get-or-create under the map lock, so two threads reporting the same new device cannot both
	 * insert, and no increment is lost; e.g. two calls for one device leave dailyCount 2 and
	 * hourlyCount 2.
	 */
	static public void anotherStateTransition(String deviceName)
	{
		synchronized (stateTransitionStatisticsListToday)
		{
			StateTransitionStatistics thisState = stateTransitionStatisticsListToday.get(deviceName);

			if (thisState == null)
			{
				// add this new one to the list
				thisState = new StateTransitionStatistics(deviceName);
				stateTransitionStatisticsListToday.put(deviceName, thisState);
			}
			else
			{
				// found existing one, update it
				thisState.transitionTime = System.currentTimeMillis();
				thisState.dailyCount++;
				thisState.hourlyCount++;
			}
		}
	}
		
	public String toString()
	{
		return stateDeviceName + ", dailyCount: " + dailyCount + ", hourlyCount: " + hourlyCount;
	}

	/**
	 * current true shows dailyCount and false shows hourlyCount; the time is printed with
	 * Date.toString in the default time zone.
	 */
	public String verboseString(boolean current)
	{
		String verboseStr = stateDeviceName + ", " + stateDescription + ", count: " +
			(current ? dailyCount : hourlyCount) + ", last: " + (new java.util.Date(transitionTime));

		return verboseStr;
	}

    public static boolean isClassBugs()
    {
        return classBugs;
    }

    public static void setClassBugs(boolean classDebug)
    {
        StateTransitionStatistics.classBugs = classDebug;
    }

	public static String reportStatistics()
	{
		// Incremented before the test below, so the count is appended on every call, reading 1 on
		// the first.
		numReportStatistics++;

		StringBuffer 	sb = (new StringBuffer());
		sb.append("\r\nStateTransitionStatistics:");
		if(numReportStatistics != 0)
			sb.append("\r\n\t" + "numReportStatistics: " + numReportStatistics);

		return(sb.toString());
	}

	public static String dumpPools(
        boolean msgs, boolean subscriptions, boolean sums, boolean connections,
        boolean entries, boolean stats, boolean mcsTree, boolean verbose)
	{
		StringBuffer 	sb = (new StringBuffer());
		sb.append("StateTransitionStatistics[details][stats]:");

		// Calling reportStatistics here also bumps its call counter.
		if(stats)
			sb.append("\r\n" + reportStatistics());

		// Iterating a HashMap while anotherStateTransition inserts would throw
		// ConcurrentModificationException, hence the lock around each pass.
		synchronized (stateTransitionStatisticsListToday)
		{
			sb.append("\r\nToday's states: ");
			Iterator<StateTransitionStatistics> it = stateTransitionStatisticsListToday.values().iterator();

			if(!verbose)
			{
				while (it.hasNext())
				{
					sb.append("\r\n" + it.next());
				}
			}
			else
			{
				StateTransitionStatistics thisStats = null;
				while (it.hasNext())
				{
					thisStats = it.next();
					sb.append("\r\n" + thisStats.verboseString(true) + "\r\n");
				}
			}
		}

		synchronized (stateTransitionStatisticsListToday)
		{
			StateTransitionStatistics thisStats = null;
			// Lists only entries with a nonzero hourlyCount, that is, devices seen since the last
			// hourly reset.
			sb.append("\r\nWithin the last hour, states: ");
			Iterator<StateTransitionStatistics> it = stateTransitionStatisticsListToday.values().iterator();

			if(!verbose)
			{
				while (it.hasNext())
				{
					thisStats = it.next();
					// report only this hour's new ones
					if (thisStats.hourlyCount == 0)
						continue;
					sb.append("\r\n" + thisStats);
				}
			}
			else
			{
				while (it.hasNext())
				{
					thisStats = it.next();
					// report only this hour's new ones
					if (thisStats.hourlyCount == 0)
						continue;

					sb.append("\r\n" + thisStats.verboseString(false) + "\r\n");
				}
			}
		}

		sb.append("\r\n");

		return(sb.toString());
	}	// end of dumpPools()



    // orders by count (highest first) or by device name
    static class StateTransitionStatisticsComparator implements Comparator<StateTransitionStatistics>
    {
        // returns compareTo style result, 0=equal
        public int compare(StateTransitionStatistics o1,StateTransitionStatistics o2)
        {
            // Counts are compared as o2 minus o1 to sort highest first; e.g. o1 count 3 and o2
            // count 7 gives 4, placing o2 first.
            if (sortByCount)
            {
                if(byCountDaily)
                    return o2.dailyCount - o1.dailyCount;
                else
                    return o2.hourlyCount - o1.hourlyCount;
            }
            // Names that differ only in case compare as 0 and keep their relative order, since
            // Collections.sort is stable.
            return o1.stateDeviceName.compareToIgnoreCase(o2.stateDeviceName);
        }
    }  

	// wake up on the hour, not too precise, wake up between 0:00:00 and 0:59:59
    // frequent state changes, get statistics between 00:00:00 and 23:59:59.999 and between now and the last hour
    public static void onTheHour(int hour)
    {
        // Hour 0 labels the daily files Yesterday and later clears the map; any other hour labels
        // them Daily.
        String lastPeriod = null;
        PrintWriter pwByCount = null;
        PrintWriter pwByName = null;

        if (hour == 0)
            lastPeriod = "Yesterday";
        else
            lastPeriod = "Daily";
		
        // The whole daily pass holds the lock, so both reports see the same entries and no
        // transition can land between them and the clear.
        synchronized (stateTransitionStatisticsListToday)
        {

        // With sortByCount also set true below, the count sort uses dailyCount; e.g. daily counts
        // 2, 9, 5 print as 9, 5, 2.
        byCountDaily = true;

        pwByCount = Monitor.daePrintWriter("periodicReports", "StateTransition_" + lastPeriod + "_By_Count_Statistics", "_Report", 1, 60);

        pwByCount.println("Report begin: " + new java.util.Date());
        pwByCount.println("Frequent transitions sorted by count: ");

        sortByCount = true;
        // The values view cannot be sorted, so a copy is sorted and the map is left untouched.
        List<StateTransitionStatistics> al = new LinkedList<StateTransitionStatistics>(stateTransitionStatisticsListToday.values());
        Collections.sort(al, new StateTransitionStatisticsComparator());

        Iterator<StateTransitionStatistics> itr1 = al.iterator();
        StateTransitionStatistics thisStats;
        while(itr1.hasNext())
        {
            thisStats = itr1.next();
            pwByCount.println(thisStats.verboseString(true) + "\r\n");
        }

        pwByCount.println("\r\n");
        pwByCount.flush();
        pwByCount.close();

        // then the same entries ordered by name

		pwByName = Monitor.daePrintWriter("periodicReports", "StateTransition_" + lastPeriod + "_By_Name_Statistics", "_Report", 1, 60);
        

        pwByName.println("Report begin: " + new java.util.Date());
        pwByName.println("Frequent transitions sorted by name: ");

        // The same entries again, now in case-insensitive name order, still showing daily counts.
        sortByCount = false;
        List<StateTransitionStatistics> al2 = new LinkedList<StateTransitionStatistics>(stateTransitionStatisticsListToday.values());
        Collections.sort(al2, new StateTransitionStatisticsComparator());

        Iterator<StateTransitionStatistics> itr2 = al2.iterator();

        while(itr2.hasNext())
        {
            thisStats = itr2.next();
                    
            pwByName.println(thisStats.verboseString(true) + "\r\n");
        }

        pwByName.flush();
        pwByName.close();

        // at the end of the day, clear out everything
        if (hour == 0)
            stateTransitionStatisticsListToday.clear();

        }

        // ---------
        // for the last hour version, on the hour, we clear out old hour
        byCountDaily = false;

        synchronized (stateTransitionStatisticsListToday)
        {
            // Java monitors are reentrant, so this inner block on the same map takes no second
            // lock.
            synchronized (stateTransitionStatisticsListToday) 
        {
        pwByCount = Monitor.daePrintWriter("periodicReports", "StateTransition_LastHour_By_Count_Statistics", "_Report", 1, 60);

        pwByCount.println("Report begin: " + new java.util.Date());
        pwByCount.println("Last hour's(cleared on the hour) by count transitions: ");

        // byCountDaily was set false just before this pass, so this sort uses hourlyCount, highest
        // first.
        sortByCount = true;
        List<StateTransitionStatistics> al = new LinkedList<StateTransitionStatistics>(stateTransitionStatisticsListToday.values());
        Collections.sort(al, new StateTransitionStatisticsComparator());

        Iterator<StateTransitionStatistics> itr1 = al.iterator();
        StateTransitionStatistics thisStats;
        while(itr1.hasNext())
        {
            thisStats = itr1.next();

            // report only this hour's new ones
            if (thisStats.hourlyCount == 0)
                continue;

            // Entries with hourlyCount 0 are left out here but stay in the map for the daily
            // report.
            pwByCount.println(thisStats.verboseString(false) + "\r\n");
        }

        pwByCount.println("\r\n");
        pwByCount.flush();
        pwByCount.close();

        // reverse these into name last hour ordered and clear the count

        pwByName = Monitor.daePrintWriter("periodicReports", "StateTransition_LastHour_By_Name_Statistics", "_Report", 1, 60);

        pwByName.println("Report begin: " + new java.util.Date());
        pwByName.println("Last hour's(cleared on the hour) by name transitions: ");

        // This by-name pass also zeroes the hourly counts, so it must run after the by-count pass;
        // reversed, the by-count report would find every count at 0 and print nothing.
        sortByCount = false;
        List<StateTransitionStatistics> al2 = new LinkedList<StateTransitionStatistics>(stateTransitionStatisticsListToday.values());
        Collections.sort(al2, new StateTransitionStatisticsComparator());

        Iterator<StateTransitionStatistics> itr2 = al2.iterator();

        while(itr2.hasNext())
        {
            thisStats = itr2.next();

            // report only this hour's new ones
            if (thisStats.hourlyCount == 0)
                continue;
                    
            // Each printed entry's hourlyCount is zeroed right after printing; dailyCount is
            // untouched and keeps accumulating until the hour-0 clear.
            pwByName.println(thisStats.verboseString(false) + "\r\n");

            // hour's over, clear the hourly count
            thisStats.hourlyCount = 0;
        }

        pwByName.flush();
        pwByName.close();

        }
        }
    }
}
