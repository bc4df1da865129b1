/*
 * Test client that, after its repository download completes, looks up two Z:KINGC entries
 * (property indexes 12 and 13), registers itself as a before-read observer on the first, and then
 * delays each returned read by the scaled value of the second. Static counters and a static handle
 * to the latest instance feed the text built by dumpPools and reportStatistics.
 */
package gov.velvetro.controls.daq.oac.clients.checks;

import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.oac.BeforeReadObserver;
import gov.velvetro.controls.daq.oac.OpenAccessClient;
import gov.velvetro.controls.daq.oac.OpenAccessClientData;
import gov.velvetro.controls.daq.oac.OpenAccessClientReadingSettingData;
import gov.velvetro.controls.daq.oac.OpenAccessClientStub;
import gov.velvetro.controls.daq.oac.OpenAccessHost;

import java.util.Date;

/**
  * Checks is a test client for the time difference checking 
  * 
  * 
  */

public class Checks extends OpenAccessClientStub implements BeforeReadObserver
{
  private static boolean classBugs = false;
  /**
   * Incremented before each report is built, so the first report already shows 1.
   */
  private static int numReportStatistics = 0;;
  /**
   * Stays null until clearStatistics runs, and the report omits this line until then.
   */
  private static Date lastClearedStatistics = null;
  private static int numDownloadComplete = 0;
  /**
   * Latest constructed instance, so the static dumpPools can list its repository; each
   * construction replaces it.
   */
  private static Checks thisClient = null;
  private OpenAccessClientReadingSettingData kingcReading;
  /**
   * Its scaled value is the delay. While it is null, before a download completes, no delay
   * happens.
   */
  private OpenAccessClientReadingSettingData kingcSetting;
	
	public Checks( OpenAccessClient client )
	{
		super( client );
		thisClient = this;
		System.out.println("CHECKS instantiated");
	}
	
	public static Checks getChecks()
	{
		return new Checks( OpenAccessHost.getClient( "CHECKS" ) );
	}
	
	public void clientDownloadComplete(boolean isDatabaseDownload)
	{
		numDownloadComplete++;
		try{
			// If any lookup or cast throws, the remaining steps are skipped and the exception is
			// only printed, so the observer may never be registered.
			kingcReading = (OpenAccessClientReadingSettingData)getClientRepository().getClientData("Z:KINGC", 12);
			kingcSetting = (OpenAccessClientReadingSettingData)getClientRepository().getClientData("Z:KINGC", 13);
			kingcReading.addObserver(this);
		} catch(Exception e){
			e.printStackTrace();
		}
	}

	// delays returned data by the scaled KINGC setting
    public int beforeReturningData( DataEvent serviceEvent,             
	    OpenAccessClientData clientData, 
	    WhatDaq whatDaq, 
	    int error, 
	    Date timeStamp )
	{
		double sleepValue;
		if (kingcSetting != null){
			try{
				sleepValue = kingcSetting.getScaled();
				// Thread.sleep takes milliseconds and the cast truncates, so a scaled 250.7 sleeps
				// 250 ms. A negative value throws IllegalArgumentException, which is printed, and
				// no delay occurs.
				Thread.sleep((long)sleepValue);
			}
			catch(Exception ex){
				ex.printStackTrace();
			}
		}
		// The error code passes through unchanged; the hook only adds delay.
		return error;
	}

	/**
	 * Set/reset classBugs.
	 * * @param onOff
	 */
	public static void setClassBugs( boolean onOff )
	{
		classBugs = onOff;
	}
	
	/**
	 * Retrieve classBugs.
	 * * @return classBugs
	 */
	public static boolean isClassBugs()
	{
		return classBugs;
	}
	
	/**
	 * Of the flags, only stats, entries and details change the output.
	 */
	public static String dumpPools(
	    boolean ping,
	    boolean clock,
	    boolean periodic,
	    boolean empty,
	    boolean entries,
	    boolean stats,
	    boolean troubles,
	    boolean details )
    {
    	StringBuffer returnBuffer = new StringBuffer();
    	returnBuffer.append( "OpenAccessClient Checks[entries][details][stats]:" );  
    	if ( stats )
    		returnBuffer.append( "\r\n" + reportStatistics() );
    	if ( entries && thisClient != null)
    		returnBuffer.append( "\r\n" + thisClient.getClientRepository().listEntries(true,details,details,details) );
    	returnBuffer.append( "\r\n" );
    	return returnBuffer.toString();
    }

    public static String reportStatistics()
    {
  	  numReportStatistics++;
  	  StringBuffer returnBuffer = new StringBuffer();
  	  
  	  returnBuffer.append( "\r\nOpenAccessClientStub Checks:" );
  	  if ( numDownloadComplete != 0 ) returnBuffer.append( "\r\n\tnumDownloadComplete: " + numDownloadComplete ); 
  	  if ( lastClearedStatistics != null ) returnBuffer.append( "\r\n\tlastClearedStatistics: " + lastClearedStatistics ); 
  	  if ( numReportStatistics != 0 ) returnBuffer.append( "\r\n\tnumReportStatistics: " + numReportStatistics ); 
  	  return returnBuffer.toString();
    }
    
    public static void clearStatistics()
    {
    	// Only stamps the time; the counters keep their values.
    	lastClearedStatistics = new Date();
    }
}
