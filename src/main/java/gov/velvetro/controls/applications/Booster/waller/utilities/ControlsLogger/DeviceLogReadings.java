package gov.velvetro.controls.applications.Booster.waller.utilities.ControlsLogger;

import gov.velvetro.controls.acnet.AcnetError;
import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.DataLoggerSource;
import gov.velvetro.controls.daq.datasource.DelegatingCallbackDisposition;
import gov.velvetro.controls.daq.datasource.PlotCallback;
import gov.velvetro.controls.daq.events.LoggerRetrievalEvent;
import gov.velvetro.controls.daq.items.DataLoggerPlotRequest;
import gov.velvetro.controls.daq.items.DataLoggerRetrievalItem;
import gov.velvetro.controls.daq.util.AcnetException;
import gov.velvetro.controls.framework.ApplicationManager;

import java.text.DecimalFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

/**
 * <p>Implements the PlotCallback interface to process logger data received
 * for a list of devices in a LoggerDeviceList (ie, a DataLoggerRetrievalItem).
 * The LoggerDeviceList passed to the class during a class instantiation takes 
 * device data placed in the list and extracts device and logger data from the 
 * list to the DataLoggerSource, DelegatingCallbackDisposition, DataLoggerRetrievalItem, and 
 * LoggerRetrievalEvent objects. After the DeviceLogReadings has been instantiated
 * the startDaq() method starts a DaqJob that passes devices and logger data 
 * (via the DelegatingCallbackDisposition) and returns
 * data as long[] times and double[] values with a Date timeStamp to the plotData()
 * method, which extracts and loads the data into its associated LoggerDevice object in 
 * the LoggerDeviceList.</p>
 * 
 */
public class DeviceLogReadings implements PlotCallback
{
	/**
	 * Held by each instance. The constructor sets it, and plotData files this instance's
	 * readings under it.
	 */
	private LoggerRetrievalEvent  event     = null;

	 private DaqJob                           daqJob    = null;

	 private LoggerDeviceList loggerList = null;


	 /**
	  * <p>Constructor: sets the data retrieval event parameters and creates a
	  * DataLoggerRetrievalItem from the LoggerDeviceList to be passed to the
	  * initDaqJob() method. The LoggerDeviceList is populated by the caller and
	  * the received values are saved in the timeStamp, times, and values 
	  * fields of the LoggerDevice objects in the LoggerDeviceList. Data is then 
	  * available for the caller via the LoggerDevice get*() methods.</p>
	  */
	 public DeviceLogReadings( 
			 LoggerDeviceList loggerList,
			 String loggerTask,
			 LoggerRetrievalEvent startEvent 
			 ) {

		 // Set before initDaqJob so the job and plotData use the same event.
		 event     = startEvent;

		 // createLoggerList also stores loggerList, which plotData needs to route readings. It
		 // must run before the job can deliver data.
		 initDaqJob( createLoggerList( loggerList ), loggerTask, event );
	 }


	 /**
	  * Method to create a DataLoggerRetrievalItem object from a properly 
	  * initialized LoggerDeviceList object.
	  * 
	  * @param  loggerList  LoggerDeviceList populated with LoggerDevice
	  *  												objects in the caller
	  * @return DataLoggerRetrievalItem created from the LoggerDeviceList
	  */
	 private DataLoggerRetrievalItem createLoggerList( LoggerDeviceList loggerList ) {
		 
		 DataLoggerRetrievalItem deviceList = new DataLoggerRetrievalItem();
		 LoggerDevice device = null;
		 
		 // Entries come in insertion order. An empty list gives an empty retrieval item.
		 for ( Iterator i = loggerList.iterator(); i.hasNext();  ) {

			 Map.Entry e = (Map.Entry) i.next();
			 device = (LoggerDevice) e.getValue();
			 deviceList.add( device.getLoggerRequest() );                                                         
		 }
		 // Kept so plotData can find the LoggerDevice that owns each returned request.
		 this.loggerList = loggerList;
		 
		 return deviceList;
	 }



	 /**
	  * Method to create a data logger source, initialize a
	  * DaqJobControl, and generate a new DaqJob with callback to
	  * this class.
	  * @param deviceList Data logger device list
	  * @param loggerTask Data logger name
	  * @param event Retrieval event to get
	  */
	 private void initDaqJob( DataLoggerRetrievalItem deviceList, String loggerTask, LoggerRetrievalEvent event) {
		 DataLoggerSource source  = null;

		 try
		 {
			 source = new DataLoggerSource( loggerTask );
		 }
		 catch ( AcnetException ae )
		 {
			 System.out.println( "Error creating data logger source " + ae.getMessage() );
			 // Failing to create the source ends the whole JVM with status -1 instead of throwing
			 // to the caller.
			 System.exit( -1 );
		 }

		 // create a disposition to use the indicated PlotCallback object
		 DelegatingCallbackDisposition disposition = new DelegatingCallbackDisposition( this );

		 DaqUser               ds            = null;
		 // Uses the application's DaqUser once the framework is initialized, and otherwise a fixed
		 // default user.
		 if ( ApplicationManager.isInitialized() ) {
			 ds = (DaqUser) ApplicationManager.getDaqUser();

		 } else {
			 ds = new DaqUser( "Default", "dae08" );

		 }
		 DaqJobControl         djc           = new DaqJobControl();
		 // The job is only built here and nothing is acquired until startDaq.
		 daqJob                              = new DaqJob( source, disposition, deviceList, event, ds, djc );

	 }
	 

	 /**
	  * <p>
	  * Initiates data acquisition and waits for the DaqJob to complete.
	  * </p>
	  * 
	  * 
	  */
	 public void startDaq() {
		 try
		 {
			 // Start, then block until setup and then until completion. The caller's thread waits
			 // for all data.
			 daqJob.start();
			 daqJob.waitForSetup();
			 daqJob.waitForCompletion();
		 }
		 catch ( Exception e ) {
			 // The exception is printed and not rethrown, so startDaq returns normally whether or
			 // not the job succeeded.
			 System.out.println( "Error! daqJob.start for DeviceLogReadings caught: " + e.getMessage() );
		 }
	 }


	 /**
	  * <p>The stopDaq() method calls the daqJob.stop() method to stop the DaqJob
	  * and close the devices it is currently "watching."</p>
	  * 
	  */
	 public void stopDaq() {
		 try
		 { 
			 daqJob.stop();
		 }
		 catch ( Exception e ) {
			 System.out.println( "Error! daqJob.stop for DeviceLogReadings caught: " + e.getMessage() );
		 }
	 }


	 /**
	  * <p>Method to store received logger times & values in the matching
	  * LoggerDevice of the LoggerDeviceList.</p>
      * 
	  * @param request Retrieval item for the logged device
	  * @param timeStamp Timestamp for this plot event
	  * @param context Event-specific context object
	  * @param status 0 if ok, errorcode if fail
	  * @param numElements number of data elements retrieved
	  * @param times Times in microseconds since 1 January 1970
	  * @param hypercycles Hypercycle times in ticks
	  * @param values The data
	  */
	 @Override
	 public void plotData( 
			 Object request, 
			 java.util.Date timeStamp, 
			 CollectionContext context,
			 int        status,
			 int        numElements,
			 long[]     times,
			 short[]    hypercycles,
			 double[]   values  
			 ) {
		 
		 // The logged name is reduced to the same key putDevice used, so the reading lands on the
		 // device that issued the request. A nonzero status is stored too.
		 loggerList.getDevice( 
				 ( (DataLoggerPlotRequest) request ).getLoggedName()
		 ).setLoggerValue( event, timeStamp, times, values, status );
		 
		 return;
	 }


	 /**
	  * <p>Method to test DaqJob variation of polling data logger to display data
	  * for a predefined list of devices.</p>
	  * 
	  */
	 public static void main( String[] args ) {

		 String[][] testArray = {
				 				{ "G:OUTTMP[0]", "Temperature" },
				 				{ "G:HUMID[0]", "Humidity" }
		 						};
		 
		 LoggerDeviceList deviceList = new LoggerDeviceList();
		 
		 int newDataPoints = 120;
		 long currentViewTime = System.currentTimeMillis();
		 // Begins two hours back: 60 * 60 * 1000 * 2 = 7,200,000 ms, which fits in an int. The end
		 // is one hour back, 3,600,000 ms.
		 Date beginDate = new Date( currentViewTime - 60 * 60 * 1000 * 2 );
		 Date endDate = new Date( currentViewTime - 60 * 60 * 1000 );
		 LoggerRetrievalEvent loggerEvent = new LoggerRetrievalEvent( beginDate, endDate, false, newDataPoints, 0 );
		 
		 for ( int i = 0; i < testArray.length; i++ ) {
			 deviceList.putDevice( testArray[i][0], testArray[i][1] );
		 }
		 
		 String testTask = "Mech";
		 DeviceLogReadings readings = new DeviceLogReadings( deviceList, testTask, loggerEvent );
		 // Blocks until the job completes, so readings are already stored before the loops below.
		 readings.startDaq();
		 
		 LoggerDevice device = null;

		 System.out.println( "Poll for new data." );

		 /*
		  * This first loop processes devices in the iteration order of the
		  * device list
		  */

		 System.out.println( "==================== Random Output ====================" );

		 try {
			 Thread.sleep( 2000 );

			 for ( Iterator i = deviceList.iterator(); i.hasNext();  ) {

				 Map.Entry e = (Map.Entry) i.next();
				 device = (LoggerDevice) e.getValue();       
				 // Devices with no reading for this event are skipped.
				 if ( device.hasTimeValue( loggerEvent ) ) {
					 printResults( device, testTask, loggerEvent );
				 }
			 }
			 System.out.println( "-------------------------------------------------------------------------------" );

		 } catch ( InterruptedException e ) {
		 }


		 /*
		  * This second loop processes devices in the "array sequential order" they were entered.
		  */

		 System.out.println( "==================== Array Ordered Output ====================" );

		 try {
			 Thread.sleep( 2000 );


			 for ( int i = 0; i < testArray.length; i++ ) {
				 // Looks up by the original name, which is reduced to the same key putDevice
				 // stored it under.
				 device = deviceList.getDevice( testArray[i][0] );
				 if ( device.hasTimeValue( loggerEvent ) ) {
					 printResults( device, testTask, loggerEvent );
				 }
			 }
			 System.out.println( "-------------------------------------------------------------------------------" );

		 } catch ( InterruptedException e ) {
		 }


		 readings.stopDaq();
		 // Ends the JVM, including any threads still running.
		 System.exit( 0 );

	 }

	 /**
	  * Prints at most the first five and last five points of a device's reading for the event, or
	  * an error line when its status is nonzero.
	  */
	 private static void printResults( LoggerDevice device, String loggedRequest, LoggerRetrievalEvent deviceEvent ) {


		 int truncateArray = 5;
		 int viewArray = truncateArray;
		 DecimalFormat dF = new DecimalFormat( "#0.00" );

		 String loggedName =  device.getDeviceName();
		 Date timeStamp = device.getLoggerTimeStamp( deviceEvent );
		 int devErrorCode = device.getLoggerError( deviceEvent );
		 // Both arrays are null when no reading exists for the event.
		 long[] times = ((long[]) device.getLoggerTime( deviceEvent ));
		 double[] values = ((double[]) device.getLoggerValue( deviceEvent ));

		 if ( 
				 times == null || 
				 values == null
		 ) {

			 System.out.println( "No times or values for device " + loggedName + " on logger " +  loggedRequest + "!" );

			 return;
		 }

		 // The point count comes from values, and times is indexed with the same indices.
		 int dataLength = values.length;

		 if ( devErrorCode != 0 ) {

			 // Replaced by the decoded text. If decoding throws, nothing more is printed for this
			 // device.
			 String codeName = "ACNET_ERR0R";
			 try {
				 codeName =  AcnetError.errorCodeToText( devErrorCode );

			 } catch ( Exception e ) {
				 System.out.println( "Unable to decode acnet error code " + devErrorCode );
				 return;
			 }

			 System.out.println( "Error " + devErrorCode + ": " + codeName + " on received data" );

		 } else {

			 System.out.println( "\nReceived data at " + timeStamp + " with " + dataLength + " points for device " + loggedName );

			 // Five points or fewer are printed once. With 7 points the two runs below print
			 // indices 0-4 and 2-6, so 2-4 appear twice.
			 if ( dataLength <= truncateArray ) {       

				 // print this result
				 viewArray = dataLength;
				 for ( int i = 0; i < viewArray; i++ ) {
					 // Times are microseconds since 1970, so dividing by 1000 gives the
					 // milliseconds Date expects. For example, 1,000,000 becomes 1000 ms.
					 System.out.println( "\t" + 
							 new Date( times[i] / 1000 ) 
							 + " " + dF.format( values[i] ) );
				 }

			 } else { 

				 // print first truncateArray lines
				 for ( int i = 0; i < viewArray; i++ ) {
					 System.out.println( "\t" + 
							 new Date( times[i] / 1000 ) 
							 + " " + dF.format( values[i] ) );
				 }

				 System.out.println();

				 // print last truncateArray lines
				 for ( int i = ( dataLength - truncateArray ), j = dataLength; i < j; i++ ) {
					 System.out.println( "\t" + 
							 new Date( times[i] / 1000 ) 
							 + " " + dF.format( values[i] ) );
				 }

			 }

		 }

	 }
	 
}
