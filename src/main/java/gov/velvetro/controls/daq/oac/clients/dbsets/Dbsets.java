package gov.velvetro.controls.daq.oac.clients.dbsets;

import gov.velvetro.controls.acnet.AcnetErrors;
import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DataEventObserver;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.oac.BeforeUserSettingObserver;
import gov.velvetro.controls.daq.oac.DataConstructorObserver;
import gov.velvetro.controls.daq.oac.OpenAccessClient;
import gov.velvetro.controls.daq.oac.OpenAccessClientData;
import gov.velvetro.controls.daq.oac.OpenAccessClientReadingSettingData;
import gov.velvetro.controls.daq.oac.OpenAccessClientStub;
import gov.velvetro.controls.daq.oac.OpenAccessHost;

import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Dbsets is a DAMPE Expert mode data source manager.
 */
public class Dbsets extends OpenAccessClientStub 
					implements 	DataConstructorObserver, 
								BeforeUserSettingObserver,
								DataEventObserver
{
	private static boolean classBugs = false;

	private DeltaTimeEvent removeInactiveEntriesEvent;

	private OpenAccessClientReadingSettingData gOac025R;

	private static int numDownloadComplete = 0;
	private static int numDataConstructor = 0;
	private static int numReportStatistics = 0;

	private static Date lastClearedStatistics = null;

	private static Dbsets thisClient = null;

	/**
	 * Constructor Dbsets initializes OpenAccessClient variable and
	 * associates it to this source in the OpenAccessHost.
	 */
    public Dbsets(OpenAccessClient client)
	{
		super(client);
		thisClient = this;
		// Registered in the constructor so that every entry created later goes through
		// dataConstructor.
		this.getClientRepository().addConstructorObserver(this);
		// The sweep fires every 10000 ms and drops entries unread for more than 15000 ms, so an
		// idle entry can last about 25 s.
		removeInactiveEntriesEvent = new DeltaTimeEvent(10000l, false);
		removeInactiveEntriesEvent.addObserver(this);
	}

	/**
	 * Creates a Dbsets for the DBSETS client.
	 */
    public static Dbsets getDbsets()
	{
		return new Dbsets(OpenAccessHost.getClient("DBSETS"));
	}

	/**
	 * DAMPE clients do not have a source.  Expert mode only.
	 * @return null.
	 */
	public DataSource getClientDownloadSource()
	{
		return null;
	}


	/** 
	 * Method dataConstructor catches the creation of OpenAccessClientData's 
	 * entries associated with this client so they can be initialized.  It is called
	 * through the ClientRepository's DataConstructorObservers when the 
	 * OpenAccessClientData has first been made.
	 * @param oacd OpenAccessClientData container of interest.
	 */
	public void dataConstructor(OpenAccessClientData oacd, WhatDaq whatDaq)
	{
		numDataConstructor++;
		if (classBugs) System.out.println("dataConstructor for " + whatDaq);

		// Attaches this object to the new entry so the entry can call back into its observer
		// methods.
		oacd.addObserver(this);
	}

	/**
	 * User settings are always refused with the same error status.
	 */
	public int beforeUserSettingData(OpenAccessClientData oacd, 
									WhatDaq whatDaq, 
									int address,
									int whatLength,
									byte[] whatData,
									java.util.Date setTime)
	{
		if (classBugs) System.out.println("Dbsets before user setting: " + oacd);
		// Every setting gets this same fixed status, whatever its data.
		return AcnetErrors.DBM_NOSET;
	}

	public void clientDownloadComplete(boolean wasDownloaded)
	{
		numDownloadComplete++;
		// Stored so that the sweep never removes G:OAC025. If this is null, no entry is exempt.
		gOac025R = 	(OpenAccessClientReadingSettingData)
							this.getClientRepository().
							getClientData("G:OAC025", 12);


	}

	public void update(DataEvent dataEvent, DataEvent whySecondArg)
	{
		if (dataEvent == removeInactiveEntriesEvent)
		{
			// Entries are collected first and removed after the scan, so the repository is not
			// changed while its iterator is in use.
			List entriesToRemove = new LinkedList();
			Iterator it = this.getClientRepository().getClientDataEntries();
			long now = System.currentTimeMillis();
			while (it.hasNext())
			{
				OpenAccessClientData entry = (OpenAccessClientData)it.next();
				if (entry == gOac025R)
				{
					continue;
				}

				// Every entry is expected to have a last-read date.
				long lastRead = entry.getLastRead().getTime();
				// The limit is strictly greater than 15000 ms, so an entry read exactly 15 s ago
				// is kept.
				if ((now - lastRead) > 15000l)
				{
					if (classBugs)
					{
						System.out.println("Dbsets, removeInactive, entry: " + entry + ", lastRead: " + entry.getLastRead());
					}
					entriesToRemove.add(entry);
				}
			}
			if (entriesToRemove.size() > 0)
			{
				it = entriesToRemove.iterator();
				while (it.hasNext())
				{
					OpenAccessClientData entry = (OpenAccessClientData)it.next();
					if (classBugs)
					{
						System.out.println("Dbsets, removeFromRepository: " + entry);
					}
					entry.removeFromRepository();
				}
			}
		}
	}


	public static void setClassBugs(boolean what)
	{
		classBugs = what;
	}

	public static boolean isClassBugs()
	{
		return classBugs;
	}

	/**
	 * Only wannaEntries, wannaStats and wannaDetails affect the output.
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
		sbuf.append("OpenAccessClient Dbsets[entries][details][stats]:");
		if (wannaStats)
		{
			sbuf.append("\r\n" + Dbsets.reportStatistics());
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

	public static String reportStatistics()
	{
		// The counter is incremented before the report is built, so the report always counts
		// itself.
		++numReportStatistics;
		StringBuffer sbuf = new StringBuffer();
		sbuf.append("\r\nOpenAccessClientStub Dbsets:");
		// Counters that are zero are left out of the report.
		if (numDataConstructor != 0)
		{
			sbuf.append("\r\n\tnumDataConstructor: " + numDataConstructor);
		}
		if (numDownloadComplete != 0)
		{
			sbuf.append("\r\n\tnumDownloadComplete: " + numDownloadComplete);
		}
		if (lastClearedStatistics != null)
		{
			sbuf.append("\r\n\tlastClearedStatistics: " + lastClearedStatistics);
		}
		if (numReportStatistics != 0)
		{
			sbuf.append("\r\n\tnumReportStatistics: " + numReportStatistics);
		}
		return sbuf.toString();
	}

	/**
	 * Only numDownloadComplete is reset; the other counters keep running.
	 */
	public static void clearStatistics()
	{
		lastClearedStatistics = new Date();
		numDownloadComplete = 0;
	}
}
