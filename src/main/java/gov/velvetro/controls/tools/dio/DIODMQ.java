/*
 * Static facade over one shared DaqClient for reading and setting devices. The read, setting and
 * enable methods first call checkDaqClient, which lazily finds or creates the client. Blocking
 * reads take their results from a DIODMQDataCallback. Non-blocking reads either return a Monitor
 * or attach a caller's callback. Settings go through per-device DIODMQSettingJob objects cached in
 * settingJobs. Typed setDevice overloads turn the value into a DAQData.Reply and pass it to
 * setDevice(String, Reply). Blocking calls store their elapsed milliseconds in computedTime, and
 * ShutdownHookImpl disposes the tracked jobs and then the client.
 */
package gov.velvetro.controls.tools.dio;

import gov.velvetro.controls.acnet.AcnetError;
import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.service.dmq.DaqClient;
import gov.velvetro.controls.service.dmq.DataCallback;
import gov.velvetro.controls.service.dmq.DefaultCredentialHandler;
import gov.velvetro.controls.service.dmq.JobException;
import gov.velvetro.controls.service.dmq.ReadingJob;
import gov.velvetro.controls.service.dmq.TimedNumberCallback;
import gov.velvetro.controls.service.proto.DAQData;
import gov.velvetro.controls.tools.timed.TimedBasicControl;
import gov.velvetro.controls.tools.timed.TimedDouble;
import gov.velvetro.controls.tools.timed.TimedDoubleArray;
import gov.velvetro.controls.tools.timed.TimedError;
import gov.velvetro.controls.tools.timed.TimedNumber;
import gov.velvetro.controls.tools.timed.TimedNumberFactory;
import gov.velvetro.controls.tools.timed.TimedString;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class DIODMQ
{
	/**
	 * Shared by every operation and created lazily by checkDaqClient; setDaqClient replaces it and
	 * ShutdownHookImpl disposes it.
	 */
	private static DaqClient daqClient = null;
	/**
	 * One setting job per device name, filled by getSettingJob so later settings of the same
	 * device reuse the job.
	 */
	private static HashMap<String,DIODMQSettingJob> settingJobs = new HashMap<String,DIODMQSettingJob>();
	/**
	 * Jobs started with a caller-supplied DataCallback, keyed by the first requested name so
	 * ShutdownHookImpl can dispose them; a later request under the same key replaces the earlier
	 * entry.
	 */
	private static HashMap<String,ReadingJob> readingJobs = new HashMap<String,ReadingJob>();
	
	/**
	 * Elapsed milliseconds of the most recent blocking read or setting; any later call overwrites
	 * it, so read it right after the call of interest.
	 */
	public static long computedTime;
	public static final int TIMEOUT = 10;
	
	/**
	 * Maps a timed error's facility code and error number to one combined error code through
	 * AcnetError.
	 */
	public static int toError(TimedError timedError)
	{
		return AcnetError.facilityErrorToErrorCode(timedError.getFacilityCode(), timedError.getErrorNumber());
	}

	/**
	 * True only for a TimedError whose combined code equals 328; any other value, including null,
	 * gives false.
	 */
	public static boolean isPendingStatus(TimedNumber data)
	{
		if (data instanceof TimedError)
			return (toError((TimedError) data) == 328);
		else
			return false;
	}
	
	/**
	 * Disposes the client in use, if any, before installing the new one; passing null makes the
	 * next checkDaqClient find or create a client again.
	 */
	public static void setDaqClient( DaqClient dmqClient )
	{
		if ( daqClient != null ) {
			daqClient.dispose();
		}
		daqClient = dmqClient;
	}
	
    public static HashMap<String,TimedNumber> readDeviceList(String[] deviceNames) throws Exception
    {
    	return readDevice( deviceNames );
    }
    
    /**
     * Builds one reading job for all names and takes the results from a DIODMQDataCallback. It
     * then copies out one entry per distinct name and disposes the job. Duplicates collapse in the
     * set, so {"A","A","B"} gives a two-entry map, and a name the callback holds no value for maps
     * to null.
     */
    public static HashMap<String,TimedNumber> readDevice(String[] deviceNames) throws Exception
    {
    	checkDaqClient();
    	
    	long startTime = System.currentTimeMillis();
    	
    	Set<String> deviceSet = new HashSet<String>(Arrays.asList(deviceNames));
    	ReadingJob job = daqClient.createReadingJob(deviceSet);
    	DIODMQDataCallback dataCallback = new DIODMQDataCallback( deviceSet );
    	
    	job.addDataCallback( dataCallback );
    	HashMap<String,TimedNumber> resultMap = dataCallback.getData();
    	
    	HashMap<String,TimedNumber> result = new HashMap<String,TimedNumber>(resultMap.size());
    	for ( String str : deviceSet ) {
    		result.put( str, resultMap.get( str ) );
    	}
    	
    	// Measured from before the job was created to after the results were copied, so it covers
    	// job setup as well as the getData call.
    	computedTime = System.currentTimeMillis() - startTime;
    	job.dispose();
    	
    	return result;
    }
    
    /**
     * Returns at once with a Monitor that holds the names and the job and is registered as the
     * job's data callback; this job is not recorded in readingJobs.
     */
    public static Monitor readDeviceNoWait(String[] deviceNames)
    {
    	checkDaqClient();
    	
    	Set<String> deviceSet = new HashSet<String>(Arrays.asList(deviceNames));
    	ReadingJob job = daqClient.createReadingJob(deviceSet);
    	Monitor monitor = new Monitor(deviceNames, job);
    	
    	job.addDataCallback( monitor );
    	return monitor;
    }
    
    /**
     * Attaches the caller's callback to a new reading job and keeps no reference to the job here.
     */
    public static void readDeviceNoWait(String[] deviceNames, TimedNumberCallback cb)
    {
    	checkDaqClient();
    	
    	Set<String> deviceSet = new HashSet<String>(Arrays.asList(deviceNames));
    	ReadingJob job = daqClient.createReadingJob(deviceSet);
    	
    	job.addDataCallback( cb );
    	return;
    }
    
    /**
     * Single-name form of the blocking read. The set has one element, so the loop yields that
     * device's entry from the callback's map, or null if it has none.
     */
    public static TimedNumber readDevice(String deviceName) throws Exception
    {
    	checkDaqClient();
    	
    	long startTime = System.currentTimeMillis();
    	
    	Set<String> deviceSet = new HashSet<String>(Arrays.asList(deviceName));
    	ReadingJob job = daqClient.createReadingJob(deviceSet);
    	DIODMQDataCallback dataCallback = new DIODMQDataCallback( deviceSet );
    	
    	job.addDataCallback( dataCallback );
    	HashMap<String,TimedNumber> resultMap = dataCallback.getData();
    	
    	TimedNumber result = null;
    	for ( String str : deviceSet ) {
    		result = resultMap.get( str );
    	}
    	
    	computedTime = System.currentTimeMillis() - startTime;
    	job.dispose();
    	
    	return result;
    }

    public static Monitor readDeviceNoWait(String deviceName)
    {
    	checkDaqClient();
    	
    	String deviceNames[] = new String[1];
    	deviceNames[0] = deviceName;
    	Set<String> deviceSet = new HashSet<String>(Arrays.asList(deviceNames));
    	ReadingJob job = daqClient.createReadingJob(deviceSet);
    	Monitor monitor = new Monitor(deviceNames, job);
    	
    	job.addDataCallback(monitor);
    	return monitor;
    }

    public static void readDeviceNoWait(String deviceName, TimedNumberCallback cb)
    {
    	checkDaqClient();
    	
    	String deviceNames[] = new String[1];
    	deviceNames[0] = deviceName;
      	Set<String> deviceSet = new HashSet<String>(Arrays.asList(deviceNames));
    	ReadingJob job = daqClient.createReadingJob(deviceSet);
    	
    	job.addDataCallback( cb );
    	return;
    }
    
    public static ReadingJob readDeviceList(String[] deviceNames, DataCallback dataCallback)
    {
    	return readDevice( deviceNames, dataCallback );
    }
    
    /**
     * Unlike the no-wait forms, records the job in readingJobs under deviceNames[0] and returns
     * it. deviceNames must be non-empty, or that index throws ArrayIndexOutOfBoundsException.
     */
    public static ReadingJob readDevice(String[] deviceNames, DataCallback dataCallback)
    {
    	checkDaqClient();
    	
    	Set<String> deviceSet = new HashSet<String>(Arrays.asList(deviceNames));
    	ReadingJob job = daqClient.createReadingJob(deviceSet);
    	job.addDataCallback( dataCallback );
    	readingJobs.put(deviceNames[0], job);
    	return job;
    }

    public static ReadingJob readDevice(String deviceName, DataCallback dataCallback)
    {
    	checkDaqClient();
    	
    	String deviceNames[] = new String[1];
    	deviceNames[0] = deviceName;
    	Set<String> deviceSet = new HashSet<String>(Arrays.asList(deviceNames));
    	ReadingJob job = daqClient.createReadingJob(deviceSet);
    	job.addDataCallback( dataCallback );
    	readingJobs.put(deviceName, job);
    	return job;
    }

    /**
     * Each typed overload wraps the value in its timed type, converts it with
     * TimedNumberFactory.toProto, and hands the reply to setDevice(String, DAQData.Reply).
     */
    public static TimedError setDevice(String deviceName, double value)
    {
		TimedDouble tempDouble = new TimedDouble( value );
		DAQData.Reply ret2 = TimedNumberFactory.toProto( tempDouble );
		return setDevice( deviceName, ret2 );
    }
    
    public static TimedError setDevice(String deviceName, double[] value)
    {
		TimedDoubleArray tempDouble = new TimedDoubleArray( value );
		DAQData.Reply ret2 = TimedNumberFactory.toProto( tempDouble );
		return setDevice( deviceName, ret2 );
    }
    
    public static TimedError setDevice(String deviceName, String value)
    {
		TimedString tempString = new TimedString( value );
		DAQData.Reply ret2 = TimedNumberFactory.toProto( tempString );
		return setDevice( deviceName, ret2 );
    }
    
    /**
     * Sends an integer status value through a TimedDouble, the same path as a double setting.
     */
    public static TimedError setDeviceStatus(String deviceName, int value)
    {
		TimedDouble tempDouble = new TimedDouble( value );
		DAQData.Reply ret2 = TimedNumberFactory.toProto( tempDouble );
		return setDevice( deviceName, ret2 );
    }
    
    public static TimedError setDevice(String deviceName, DAQData.BasicControl value)
    {
    	TimedBasicControl tempBasicControl = new TimedBasicControl( value );
		DAQData.Reply ret2 = TimedNumberFactory.toProto( tempBasicControl );
		return setDevice( deviceName, ret2 );
    }
    
    /**
     * Returns the cached setting job for the name, creating one on first use.
     */
    private static DIODMQSettingJob getSettingJob(String deviceName) throws JobException
    {
    	checkDaqClient();
    	
    	DIODMQSettingJob rtn = settingJobs.get(deviceName);
    	// On a miss the new job is put in the cache only after its callback's getData call
    	// returns; if that call throws, nothing is cached and the next call builds a fresh job.
    	if ( rtn == null ) {
    		String deviceNames[] = new String[1];
    		deviceNames[0] = deviceName;
    		
    		rtn = new DIODMQSettingJob(daqClient, deviceName);
    		// wait for the initial reply before caching the job
    		((DIODMQSettingCallback)rtn.getDataCallback()).getData();
    		
    		settingJobs.put(deviceName, rtn);
    	}
    	return rtn;
    }
    
    public static TimedError setDevice(String deviceName, DAQData.Reply reply)
    {
    	long startTime = System.currentTimeMillis();
    	
        // Default status, a TimedError built from (0,0), returned when the reply is a value rather
        // than an error.
        TimedError status = new TimedError(0,0);
        TimedNumber data = null;

        try
        {
        	DIODMQSettingJob settingJob = getSettingJob(deviceName);
        	DIODMQSettingCallback callback = (DIODMQSettingCallback)(settingJob.getDataCallback());
        	
            settingJob.setData(deviceName, reply);
            
            // Wait for reply
            data = callback.getData();
            computedTime = System.currentTimeMillis() - startTime;
            // A null reply is replaced by a fixed TimedError, so this path never returns a null
            // status.
            if (data == null)
                data = new TimedError( 14, -43, AcnetError.getText(-10994), System.currentTimeMillis());
            // Only error replies become the status; any other TimedNumber leaves the (0,0) default
            // in place.
            if (data instanceof TimedError)
                status = (TimedError) data;
            return status;
        }
        catch (JobException jobException)
        {
            System.out.println("Error setting device " + deviceName + ": " + jobException.getMessage());
            // Failures from getting or using the setting job come back as a TimedError built from
            // the exception's facility code and error number, and computedTime is still updated.
            // Other exception types are not caught here.
            status = new TimedError( jobException.getFacilityCode(), jobException.getErrorNumber());
            computedTime = System.currentTimeMillis() - startTime;
        }
        return status;
    }

    /**
     * Enables settings for the given number of minutes, or disables them. It then returns the
     * state the client reports, which may differ from the request.
     */
    public static boolean enableSettings(boolean enable, int minutes)
    {
    	checkDaqClient();
    	
    	if ( enable == true ) {
    		daqClient.enableSetting(minutes, TimeUnit.MINUTES);
    	}
    	else {
    		daqClient.disableSetting();
    	}
    	return isSettingEnabled();
    }
    
    public static boolean isSettingEnabled()
    {
    	checkDaqClient();
    	return daqClient.isSettingEnabled();
    }
    
	/**
	 * Does nothing once a client exists, so only the first call does any lookup.
	 */
	protected static void checkDaqClient()
	{
		if ( daqClient != null ) {
			return;
		}
		
    	// Prefers a DaqClient held by the application manager; a user object of any other type is
    	// ignored.
    	if ( ( ApplicationManager.getSharedInstance() != null ) && ( ApplicationManager.getDaqUser() != null ) ) {
    		Object tmp_obj = ApplicationManager.getDaqUser();
    		if ( tmp_obj instanceof DaqClient ) {
    			System.out.println( "Application Manager DaqClient found" );
    			daqClient = (DaqClient)tmp_obj;
    		}
    	}
		
		// Falls back to a standalone client using the default credential handler.
		if ( daqClient == null ) {
			daqClient = new DaqClient();
			daqClient.setCredentialHandler(new DefaultCredentialHandler());
		}
	}
	
	/**
	 * Returns the current client without calling checkDaqClient, so the result can be null before
	 * first use.
	 */
	protected static DaqClient getDaqClient() {
	    return daqClient;
	}

     /*
     ** Static class to handle shutdown cleanliness
     */
    private static class ShutdownHookImpl extends Thread
    {
    	ShutdownHookImpl() {
    		// nothing to do in construction
		}
		
		/**
		 * Disposes every tracked reading job, then the SettingJob inside each cached
		 * DIODMQSettingJob, then the client. Each disposal is wrapped, so one failure is printed
		 * and the rest still run.
		 */
		public void run()
    	{
    		for (String deviceName : readingJobs.keySet())
    		{
    			try
    			{
    				readingJobs.get(deviceName).dispose();
    			} catch( Exception e) {
    				System.out.println( "Exception disposing of reading job " + deviceName + " " + e.getMessage() );
    			}
    		}
    		
    		for (String deviceName : settingJobs.keySet())
    		{
    			try
    			{
    				settingJobs.get(deviceName).getSettingJob().dispose();
    			} catch( Exception e) {
    				System.out.println( "Exception disposing of setting job " + deviceName + " " + e.getMessage() );
    			}
    		}

    		try {
    			daqClient.dispose();
    		} catch( Exception e) {
    			System.out.println( "Exception disposing of daqClient " + e.getMessage() );
    		}
    	}
    	
    }
    
	/**
	 * Manual check that reads one device and prints each result and the elapsed time; the settings
	 * sequence runs only when testSettings is true.
	 */
	public static void main(String[] args) throws Exception
	{  
		String[] readDevNames = { "N:LGLSFA@I" };
		String testDeviceName = "Z_ACLTST";
		String testDeviceNameNonUnderscore = "Z:ACLTST";
		String testDeviceNameReset = "Z&ACLTST";
		
		boolean testSettings = false;
		if ( testSettings == true ) {
			// test setting enabling
			enableSettings(true,1);
			
			TimedError status = setDevice(testDeviceName, 4.4);
			System.out.println(testDeviceName + " Setting status: " + status + " time: " + computedTime);
			status = setDevice(testDeviceName, 3.3);
			System.out.println(testDeviceName + " Setting status: " + status + " time: " + computedTime);

			status = setDevice(testDeviceNameNonUnderscore, 8.2);
			System.out.println(testDeviceNameNonUnderscore + " Setting status: " + status + " time: " + computedTime);
			
			status = setDevice(testDeviceNameReset, 2.0);
			System.out.println(testDeviceNameReset + " Reset status: " + status + " time: " + computedTime);
			
			System.out.println("\n****************************************\n");

			status = setDevice(testDeviceName, 8.2);
			System.out.println(testDeviceName + " Setting status: " + status + " time: " + computedTime);
			status = setDevice(testDeviceName, 10.1);
			System.out.println(testDeviceName + " Setting status: " + status + " time: " + computedTime);		
		}
		
		System.out.println("\n****************************************\n");
		
		HashMap<String,TimedNumber> readResult = DIODMQ.readDevice(readDevNames);
		System.out.println("Reading execution time: " + computedTime);
		for (String devName : readResult.keySet())
		{
			System.out.println(devName + ": " + readResult.get(devName));
		}
		
		System.out.println(" ");
    }

}
