package gov.velvetro.controls.daq.oac.clients.consar;

import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.items.CompositeByteArrayItem;
import gov.velvetro.controls.daq.items.DaqDataItem;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.oac.BeforeReadObserver;
import gov.velvetro.controls.daq.oac.OpenAccessClientData;
import gov.velvetro.controls.daq.oac.OpenAccessHost;
import gov.velvetro.controls.daq.oac.clientAbstracts.DerivedClientByEvent;
import gov.velvetro.controls.tools.converter.ToFromBytes;

import java.util.Date;

/**
 * Consar is a utility of DerivedClientByEvent.
 */

public class Consar extends DerivedClientByEvent 
{
	static boolean classBugs = false;

	/**
	 * Holds the most recently constructed instance, since every construction overwrites it.
	 * dumpPools lists entries only through it, and skips the listing while it is null.
	 */
	static Consar thisClient = null;

	DateMaker figTree = null;

    public Consar ()
	{
		super(OpenAccessHost.getClient("Consar"));
		thisClient = this;
	}

    /**
     * Builds a new client on each call, which also replaces thisClient.
     */
    public static Consar getConsar()
	{
		return new Consar();
	}

	public DaqDataItem createCompoundItem(String cardName, String integrationTime, 
		int sourceInfo)
	{
		String famString = buildFamString(cardName, integrationTime, sourceInfo);
		if (classBugs)
		{
			System.out.println("       Pool Update found " + famString);
		}
		CompositeByteArrayItem item = 
		new CompositeByteArrayItem(famString, sourceInfo, false);
		item.setNoErrors(true);
		return item;
	}

	String buildFamString(String cardName, String integrationTime, int sourceInfo)
	{
		// sourceInfo does not affect the result; for example "A" and "15" give "A=15".
		return cardName + "=" + integrationTime;
	}

	public String initialConstructString(OpenAccessClientData cd, 
		String ipName, int updateTimeInMilliSeconds)
		{
			return initialConstructString_MILCW_Style(cd, ipName, 
				updateTimeInMilliSeconds);
		}

	public String getResetDeviceName(){ return "U:O60RST";}

	public String toString()
	{
		return "Consar";
	}

	public boolean isMathMode(){return false;}

	public DataEvent getUpdateEvent()
	{
		// Updates are requested every 1000 ms.
		return new DeltaTimeEvent(1000l);
	}

	public void giveBackResults(String param, byte[] answer, int offset, int npts)
	{
	}


	public void clientDownloadComplete(boolean wasDownloaded)
	{
		super.clientDownloadComplete(wasDownloaded);
		OpenAccessClientData cd = getClientRepository().getClientData("G:DATENS", 12);
		// The observer is attached only once, and only after the entry exists. If a download does
		// not find the entry, a later download can still attach it.
		if (cd != null && figTree == null)
		{
			figTree = new DateMaker(cd);
		}
	}

	/**
	 * Static method sets classBugs variable.  If classBugs is true, extra messages
	 * will be spewed about.
	 * @param b boolean value to be set.
	 */
	public static void setClassBugs(boolean b)
	{
		classBugs = b;
	}

	/**
	 * Method isClassBugs reports on the status of classBugs variable.
	 * @return boolean value of classBugs.
	 */
	public static boolean isClassBugs()
	{
		return classBugs;
	}

/**
 * Method dumpPools show various displayable information about the Pool's current state.
 * @param wannaUrgent boolean value true= show urgent pool entries.
 * @param wannaHigh boolean value true= show high priority pool entries.
 * @param wannaNormal boolean value true= show normal priority pool entries.
 * @param wannaFar boolean value true= show far pool entries.
 * @param wannaDetails boolean value if false, sub-format will be used, else more detailed.
 * @return String string containing the information to display.
 */
	public static String dumpPools(boolean wannaUrgent,
								boolean wannaHigh,
								boolean wannaNormal,
								boolean wannaFar,
								boolean wannaEntries,
								boolean wannaStats,
								boolean wannaHist,
								boolean wannaDetails)
	{
		StringBuffer sbuf = new StringBuffer();
		sbuf.append("OpenAccessClient CONSAR [entries][details][stats]:");
		if (wannaStats)
		{
			sbuf.append("\r\n" + Consar.reportStatistics());
		}
		if (wannaEntries)
		{
			if (thisClient != null)
			{
				sbuf.append("\r\n" + 
						thisClient.getClientRepository().listEntries(true,
									wannaDetails, wannaDetails, wannaDetails));
			}
		}
		sbuf.append("\r\n");
		return sbuf.toString();
	}


	class DateMaker implements BeforeReadObserver
	{
		public DateMaker(OpenAccessClientData cd)
		{
			cd.addObserver(this);
		}

			public int beforeReturningData(DataEvent trigger, 
								OpenAccessClientData cd, 
								WhatDaq requestDaq,
								int height,
								java.util.Date valueTime)
			{
				Date date = new Date();
				long now = date.getTime();
				// The epoch time is split into whole seconds and the millisecond remainder scaled
				// to nanoseconds. For example, now = 1234567 ms gives secNow 1234 and nanoNow
				// 567000000.
				int secNow = (int)(now/1000l);
				int nanoNow = (int)((now - (secNow *1000l))*1000000l);
				// Seconds are written at offset 0 and nanoseconds at offset 4, each as 4 bytes.
				// Only the status of the second write is returned.
				cd.setData(false, 0, 0, ToFromBytes.int2bytes(secNow),date, false);
				return cd.setData(false, 0, 4, ToFromBytes.int2bytes(nanoNow),date, false);
			}
	}
}
