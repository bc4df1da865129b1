package gov.velvetro.controls.applications.pbarDebuncherBPM;

import gov.velvetro.controls.daq.callback.ReadingArrayCallback;
import gov.velvetro.controls.daq.callback.ReadingCallback;
import gov.velvetro.controls.daq.callback.SettingCallback;
import gov.velvetro.controls.daq.callback.SettingCompleteCallback;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.framework.JControlsFrame;
import java.util.BitSet;
import java.util.Date;
import java.util.HashMap;

/**
 * Frame that gathers one pass of Debuncher BPM and quad data from ACNET callbacks. Single values
 * arrive through reading(), arrays through readings(), and both feed the same allValues counter
 * that triggers sortBPMData().
 */
public final class PbarDebuncherBPM extends JControlsFrame 
	implements ReadingCallback, ReadingArrayCallback, SettingCompleteCallback, SettingCallback
{
	/**
	 * Static, so every instance shares it. The error branches call stopBPMJob() only while this is
	 * true.
	 */
	private static boolean updateDAQ 			= false;			// Variable for updated/not updated DAQ job and Debuncher data...

	private static boolean classBugs 			= false;			// DEBUG variable.  When 'true', diagnostic output is printed to the console.
	
    // Set up a private int to keep track of how many readings have returned from the Acnet device servers...
    private static int allValues 				= 0;				// Variable to keep track of all the returned readings from Acnet device servers...
    /**
     * Static, and reading() and readings() both add to it, so failures from either path count
     * toward the same 25-failure stop. Only the 25th failure sets it back to zero; a good reading
     * does not, so failures spread over many passes still add up.
     */
    private static int badAcnetDeviceCount 		= 0;				// Variable for keeping track of errors from the Acnet device servers...

    /**
     * Set up a BitSet to keep track of how many readings have returned from the Acnet device servers.
     * There are 18 BitSet quantities for reading arrays
     */
    private BitSet bpmReadingsDataReturned = new BitSet( 18 );

    /**
     * Set up a BitSet to keep track of how many readings have returned from the Acnet device servers.
     * There are 42 BitSet quantities for reading a single point
     */
    private BitSet bpmReadingDataReturned  = new BitSet( 42 );  // There are 42 elements in this array

    /**
     * Set up an array of doubles for the readings data.
     * This variable contains the movable quad reading values...
     */
    private double movableQuadData[] 		= new double[ 50 ];

    /**
     * Set up an array of doubles for the readings data.
     * This variable contains the saved ACNET device reading values...
     */
    private double savedAcnetDevicesData[]	= new double[ 10 ];

    /**
     * Set up a hash map variable for the reading array data
     */
    private HashMap<String, double[]> bpmDataArrays;
    
    /**
     * 'reading()' method - callback for ACNET quantities with readings properties
     */
	public void reading( WhatDaq device, int element, int status, Date timestamp, CollectionContext userContext, double value )
	{		
		// Get the device name
        String name = device.getDeviceName();
		
 		// Status 0 is a good reading. Any other status skips the device matching and goes to the
 		// error branch below. A good reading whose name matches none of the tests below is neither
 		// stored nor counted.
 		if( status == 0 )
 		{
 			// Debug trace of every good single reading, printed before the name is matched.
 			if( classBugs ) System.out.println( "Time: " + timeStamper() + " Device name: " + name + " value = " + value );

			// Check for matching device...
			if( name.compareTo( "D:MH1Q3" ) == 0 )
 			{
 				// Check to see if the quantity has already returned...
 				if( bpmReadingDataReturned.get( 0 ) == true ) return;
 				
   				// Bits 0-35 of bpmReadingDataReturned line up one to one with slots 0-35 of
   				// movableQuadData. Keep both indexes the same when adding or moving a device.
   				movableQuadData[ 0 ] = value;
  				bpmReadingDataReturned.set( 0 ); // This is a Q3 reading
 				// Counted only on the first return of this device, because the bit test above
 				// returns early on a repeat. A repeat therefore adds nothing and also skips the
 				// error branch and the count check at the end.
 				allValues++;	
			}

 			if( name.compareTo( "D:MH1Q5" ) == 0 )
 			{
 				// Check to see if the quantity has already returned...
 				if( bpmReadingDataReturned.get( 1 ) == true ) return;
 				
   				movableQuadData[ 1 ] = value;
  				bpmReadingDataReturned.set( 1 ); // This is a Q5 reading 				
 				allValues++;	
			}

 			if( name.compareTo( "D:MV1Q8" ) == 0 )
 			{
 				// Check to see if the quantity has already returned...
 				if( bpmReadingDataReturned.get( 2 ) == true ) return;
 				
   				movableQuadData[ 2 ] = value;
  				bpmReadingDataReturned.set( 2 ); // This is a Q8 reading				
 				allValues++;	
			}

 			if( name.compareTo( "D:MH1Q11" ) == 0 )
 			{
 				// Check to see if the quantity has already returned...
 				if( bpmReadingDataReturned.get( 3 ) == true ) return;
 				
   				movableQuadData[ 3 ] = value;
  				bpmReadingDataReturned.set( 3 ); // This is a Q11 reading				
 				allValues++;	
			}

 			if( name.compareTo( "D:MH1Q17" ) == 0 )
 			{
 				// Check to see if the quantity has already returned...
 				if( bpmReadingDataReturned.get( 4 ) == true ) return;
 				
   				movableQuadData[ 4 ] = value;
  				bpmReadingDataReturned.set( 4 ); // This is a Q17 reading				
 				allValues++;	
			}

 			if( name.compareTo( "D:MV2Q0" ) == 0 )
 			{
 				// Check to see if the quantity has already returned...
 				if( bpmReadingDataReturned.get( 5 ) == true ) return;
 				
   				movableQuadData[ 5 ] = value;
  				bpmReadingDataReturned.set( 5 ); // This is a Q0 reading				
 				allValues++;	
			}

 			if( name.compareTo( "D:MH2Q17" ) == 0 )
 			{
 				// Check to see if the quantity has already returned...
 				if( bpmReadingDataReturned.get( 6 ) == true ) return;
 				
   				movableQuadData[ 6 ] = value;
  				bpmReadingDataReturned.set( 6 ); // This is a Q17 reading				
 				allValues++;	
			}

 			if( name.compareTo( "D:MV2Q14" ) == 0 )
 			{
 				// Check to see if the quantity has already returned...
 				if( bpmReadingDataReturned.get( 7 ) == true ) return;
 				
   				movableQuadData[ 7 ] = value;
  				bpmReadingDataReturned.set( 7 ); // This is a Q14 reading				
 				allValues++;	
			}

 			if( name.compareTo( "D:MV2Q10" ) == 0 )
 			{
 				// Check to see if the quantity has already returned...
 				if( bpmReadingDataReturned.get( 8 ) == true ) return;
 				
   				movableQuadData[ 8 ] = value;
  				bpmReadingDataReturned.set( 8 ); // This is a Q10 reading				
 				allValues++;	
			}

 			if( name.compareTo( "D:MVD2Q4" ) == 0 )
 			{
 				// Check to see if the quantity has already returned...
 				if( bpmReadingDataReturned.get( 9 ) == true ) return;
 				
   				movableQuadData[ 9 ] = value;
  				bpmReadingDataReturned.set( 9 ); // This is a Q4 reading				
 				allValues++;	
			}

 			if( name.compareTo( "D:MV2Q2" ) == 0 )
 			{
 				// Check to see if the quantity has already returned...
 				if( bpmReadingDataReturned.get( 10 ) == true ) return;
 				
   				movableQuadData[ 10 ] = value;
  				bpmReadingDataReturned.set( 10 ); // This is a Q2 reading				
 				allValues++;	
			}

 			if( name.compareTo( "D:MVD3Q4" ) == 0 )
 			{
 				// Check to see if the quantity has already returned...
 				if( bpmReadingDataReturned.get( 11 ) == true ) return;
 				
   				movableQuadData[ 11 ] = value;
  				bpmReadingDataReturned.set( 11 ); // This is a Q4 reading				
 				allValues++;	
			}

 			if( name.compareTo( "D:MV3Q6" ) == 0 )
 			{
 				// Check to see if the quantity has already returned...
 				if( bpmReadingDataReturned.get( 12 ) == true ) return;
 				
   				movableQuadData[ 12 ] = value;
  				bpmReadingDataReturned.set( 12 ); // This is a Q6 reading				
 				allValues++;	
			}

 			if( name.compareTo( "D:MH3Q9" ) == 0 )
 			{
 				// Check to see if the quantity has already returned...
 				if( bpmReadingDataReturned.get( 13 ) == true ) return;
 				
   				movableQuadData[ 13 ] = value;
  				bpmReadingDataReturned.set( 13 ); // This is a Q9 reading				
 				allValues++;	
			}

 			if( name.compareTo( "D:MV3Q12" ) == 0 )
 			{
 				// Check to see if the quantity has already returned...
 				if( bpmReadingDataReturned.get( 14 ) == true ) return;
 				
   				movableQuadData[ 14 ] = value;
  				bpmReadingDataReturned.set( 14 ); // This is a Q12 reading				
 				allValues++;	
			}

 			if( name.compareTo( "D:MH3Q17" ) == 0 )
 			{
 				// Check to see if the quantity has already returned...
 				if( bpmReadingDataReturned.get( 15 ) == true ) return;
 				
   				movableQuadData[ 15 ] = value;
  				bpmReadingDataReturned.set( 15 ); // This is a Q17 reading				
 				allValues++;	
			}

 			if( name.compareTo( "D:MV4Q0" ) == 0 )
 			{
 				// Check to see if the quantity has already returned...
 				if( bpmReadingDataReturned.get( 16 ) == true ) return;
 				
   				movableQuadData[ 16 ] = value;
  				bpmReadingDataReturned.set( 16 ); // This is a Q0 reading				
 				allValues++;	
			}

 			if( name.compareTo( "D:MH4Q17" ) == 0 )
 			{
 				// Check to see if the quantity has already returned...
 				if( bpmReadingDataReturned.get( 17 ) == true ) return;
 				
   				movableQuadData[ 17 ] = value;
  				bpmReadingDataReturned.set( 17 ); // This is a Q17 reading				
 				allValues++;	
			}

 			if( name.compareTo( "D:MV4Q14" ) == 0 )
 			{
 				// Check to see if the quantity has already returned...
 				if( bpmReadingDataReturned.get( 18 ) == true ) return;
 				
   				movableQuadData[ 18 ] = value;
  				bpmReadingDataReturned.set( 18 ); // This is a Q14 reading				
 				allValues++;	
			}

 			if( name.compareTo( "D:MV4Q10" ) == 0 )
 			{
 				// Check to see if the quantity has already returned...
 				if( bpmReadingDataReturned.get( 19 ) == true ) return;
 				
   				movableQuadData[ 19 ] = value;
  				bpmReadingDataReturned.set( 19 ); // This is a Q10 reading				
 				allValues++;	
			}

 			if( name.compareTo( "D:MH4Q9" ) == 0 )
 			{
 				// Check to see if the quantity has already returned...
 				if( bpmReadingDataReturned.get( 20 ) == true ) return;
 				
   				movableQuadData[ 20 ] = value;
  				bpmReadingDataReturned.set( 20 ); // This is a Q9 reading				
 				allValues++;	
			}

 			if( name.compareTo( "D:MVD4Q8" ) == 0 )
 			{
 				// Check to see if the quantity has already returned...
 				if( bpmReadingDataReturned.get( 21 ) == true ) return;
 				
   				movableQuadData[ 21 ] = value;
  				bpmReadingDataReturned.set( 21 ); // This is a Q8 reading				
 				allValues++;	
			}

 			if( name.compareTo( "D:MH5Q3" ) == 0 )
 			{
 				// Check to see if the quantity has already returned...
 				if( bpmReadingDataReturned.get( 22 ) == true ) return;
 				
   				movableQuadData[ 22 ] = value;
  				bpmReadingDataReturned.set( 22 ); // This is a Q3 reading
 				allValues++;	
			}

 			if( name.compareTo( "D:MV5Q4" ) == 0 )
 			{
 				// Check to see if the quantity has already returned...
 				if( bpmReadingDataReturned.get( 23 ) == true ) return;
 				
   				movableQuadData[ 23 ] = value;
  				bpmReadingDataReturned.set( 23 ); // This is a Q4 reading
 				allValues++;	
			}

 			if( name.compareTo( "D:MV5Q6" ) == 0 )
 			{
 				// Check to see if the quantity has already returned...
 				if( bpmReadingDataReturned.get( 24 ) == true ) return;
 				
   				movableQuadData[ 24 ] = value;
  				bpmReadingDataReturned.set( 24 ); // This is a Q6 reading
 				allValues++;	
			}

 			if( name.compareTo( "D:MH5Q9" ) == 0 )
 			{
 				// Check to see if the quantity has already returned...
 				if( bpmReadingDataReturned.get( 25 ) == true ) return;
 				
   				movableQuadData[ 25 ] = value;
  				bpmReadingDataReturned.set( 25 ); // This is a Q9 reading
 				allValues++;	
			}

 			if( name.compareTo( "D:MV5Q12" ) == 0 )
 			{
 				// Check to see if the quantity has already returned...
 				if( bpmReadingDataReturned.get( 26 ) == true ) return;
 				
   				movableQuadData[ 26 ] = value;
  				bpmReadingDataReturned.set( 26 ); // This is a Q12 reading
 				allValues++;	
			}

 			if( name.compareTo( "D:MH5Q17" ) == 0 )
 			{
 				// Check to see if the quantity has already returned...
 				if( bpmReadingDataReturned.get( 27 ) == true ) return;
 				
   				movableQuadData[ 27 ] = value;
  				bpmReadingDataReturned.set( 27 ); // This is a Q17 reading				
 				allValues++;	
			}

 			if( name.compareTo( "D:MV6Q0" ) == 0 )
 			{
 				// Check to see if the quantity has already returned...
 				if( bpmReadingDataReturned.get( 28 ) == true ) return;
 				
   				movableQuadData[ 28 ] = value;
  				bpmReadingDataReturned.set( 28 ); // This is a Q0 reading				
 				allValues++;	
			}

 			if( name.compareTo( "D:MH6Q17" ) == 0 )
 			{
 				// Check to see if the quantity has already returned...
 				if( bpmReadingDataReturned.get( 29 ) == true ) return;
 				
   				movableQuadData[ 29 ] = value;
  				bpmReadingDataReturned.set( 29 ); // This is a Q17 reading				
 				allValues++;	
			}

 			if( name.compareTo( "D:MV6Q14" ) == 0 )
 			{
 				// Check to see if the quantity has already returned...
 				if( bpmReadingDataReturned.get( 30 ) == true ) return;
 				
   				movableQuadData[ 30 ] = value;
  				bpmReadingDataReturned.set( 30 ); // This is a Q14 reading				
 				allValues++;	
			}

 			if( name.compareTo( "D:MS6Q12" ) == 0 )
 			{
 				// Check to see if the quantity has already returned...
 				if( bpmReadingDataReturned.get( 31 ) == true ) return;
 				
   				movableQuadData[ 31 ] = value;
  				bpmReadingDataReturned.set( 31 ); // This is a Q12 reading				
 				allValues++;	
			}

 			if( name.compareTo( "D:MH6Q7" ) == 0 )
 			{
 				// Check to see if the quantity has already returned...
 				if( bpmReadingDataReturned.get( 32 ) == true ) return;
 				
   				movableQuadData[ 32 ] = value;
  				bpmReadingDataReturned.set( 32 ); // This is a Q7 reading				
 				allValues++;	
			}

 			if( name.compareTo( "D:MHD6Q5" ) == 0 )
 			{
 				// Check to see if the quantity has already returned...
 				if( bpmReadingDataReturned.get( 33 ) == true ) return;
 				
   				movableQuadData[ 33 ] = value;
  				bpmReadingDataReturned.set( 33 ); // This is a Q5 reading				
 				allValues++;	
			}
 			
 			if( name.compareTo( "D:MVD6Q4" ) == 0 )
 			{
 				// Check to see if the quantity has already returned...
 				if( bpmReadingDataReturned.get( 34 ) == true ) return;
 				
   				movableQuadData[ 34 ] = value;
  				bpmReadingDataReturned.set( 34 ); // This is a Q4 reading				
 				allValues++;	
			}

 			if( name.compareTo( "D:MV6Q2" ) == 0 )
 			{
 				// Check to see if the quantity has already returned...
 				if( bpmReadingDataReturned.get( 35 ) == true ) return;
 				
   				movableQuadData[ 35 ] = value;
  				bpmReadingDataReturned.set( 35 ); // This is a Q2 reading				
 				allValues++;	
			}

 			if( name.compareTo( "D:R3LLAM" ) == 0 )
 			{
 				// Check to see if the quantity has already returned...
 				if( bpmReadingDataReturned.get( 36 ) == true ) return;
 				 				 				
 				// The saved ACNET devices use bits 36-41 and slots 0-5 of savedAcnetDevicesData,
 				// an offset of 36. For example, D:IBEAM sets bit 39 and fills slot 3.
 				savedAcnetDevicesData[ 0 ] = value;
  				bpmReadingDataReturned.set( 36 );
 				allValues++;	
			}	
 			
 			if( name.compareTo( "D:R3HLFB" ) == 0 )
 			{
 				// Check to see if the quantity has already returned...
 				if( bpmReadingDataReturned.get( 37 ) == true ) return;
 				 				
 				savedAcnetDevicesData[ 1 ] = value;
  				bpmReadingDataReturned.set( 37 );
 				allValues++;	
			}

 			if( name.compareTo( "D:R3LLFR" ) == 0 )
 			{
 				// Check to see if the quantity has already returned...
 				if( bpmReadingDataReturned.get( 38 ) == true ) return;
 				 				
 				savedAcnetDevicesData[ 2 ] = value;
  				bpmReadingDataReturned.set( 38 );
 				allValues++;	
			}

 			if( name.compareTo( "D:IBEAM" ) == 0 )
 			{
 				// Check to see if the quantity has already returned...
 				if( bpmReadingDataReturned.get( 39 ) == true ) return;
 				 				
 				savedAcnetDevicesData[ 3 ] = value;
  				bpmReadingDataReturned.set( 39 );
 				allValues++;	
			}
 			
 			if( name.compareTo( "D:IB" ) == 0 )
 			{
 				// Check to see if the quantity has already returned...
 				if( bpmReadingDataReturned.get( 40 ) == true ) return;
 				 				
 				savedAcnetDevicesData[ 4 ] = value;
  				bpmReadingDataReturned.set( 40 );
 				allValues++;	
			}

 			if( name.compareTo( "D:BFIELD" ) == 0 )
 			{
 				// Check to see if the quantity has already returned...
 				if( bpmReadingDataReturned.get( 41 ) == true ) return;
 				 				
 				savedAcnetDevicesData[ 5 ] = value;
  				bpmReadingDataReturned.set( 41 );
 				allValues++;	
			}

		} // status = 0 if statement
 		
  		// A bad status is counted whatever the device name, so a device this class never stores
  		// can still push the count to 25.
  		if( status != 0 )
 		{
  			// Counter, increment and display an error message...
  			badAcnetDeviceCount++;

  			// The same text goes to the status display and to publishMessage on every failure.
  			// Only the first and the 25th failures also post a warning or an error.
  			displaySomeStatus( "Time: " + timeStamper() + " ERROR reading acnet device: " + name + " with reading property!" );
			publishMessage( "Time: " + timeStamper() + " ERROR reading acnet device: " + name + " with reading property!" );

			if( classBugs ) System.out.println( "Time: " + timeStamper() + " ERROR reading acnet device: " + name + " with reading property!" );
			
			// After the first bad status return post a warning...
  			if( badAcnetDeviceCount == 1 )
  			{
  				// Give warning status...
  				postWarningMessage( "ERROR reading acnet device: " + name + " with reading property!" );
			}

  			// After 25 bad status returns post an error and reset the counter...
  			if( badAcnetDeviceCount == 25 )
  			{
  				// Give error status...
  				postErrorMessage( "ERROR reading acnet device: " + name + " with reading property.  Stopping DAQ job!" );
  				
  				// Setting the count back to zero here means the next failure counts as 1 again and
  				// posts a fresh warning.
  				badAcnetDeviceCount = 0;

  				// Kill the DAQ job...
  				if( updateDAQ ) stopBPMJob(); 
  			}

 		} // status( reading method ) != 0 if statement

 		// When all the expected values have returned, perform a sort of those values...
 		if( allValues == 64 )
 		{
 			// Go sort the data
 			sortBPMData();
 		}		

	} // Reading 'reading()' method

    /**
     * 'readings()' method - callback for ACNET quantities with readings array properties
     */
	public void readings( WhatDaq device, int element, int status, Date timestamp, CollectionContext userContext, double value[] )
	{
		// Get the device name
        String name = device.getDeviceName();
		
 		// Same status split as reading(). An error here adds to the same badAcnetDeviceCount as a
 		// single-value error.
 		if( status == 0 )
 		{           
		   	// Debug trace prints the device name directly after the time, with no separator.
		   	if( classBugs ) System.out.println( "Time: " + timeStamper() + name );
		   	
		   	// Check for matching device...
			if( name.compareTo( "D:BPMAP1" ) == 0 )
			{
 				// Check to see if the quantity has already returned...
 				if( bpmReadingsDataReturned.get( 0 ) == true ) return;
 				
 				// The key is the device name with "[]" appended. Code that reads bpmDataArrays
 				// must use that same form of key.
 				bpmDataArrays.put( "D:BPMAP1[]", value );
 				
				// Array bits are grouped by kind: the BPMAP arrays use bits 0-5, the BPMAI arrays
				// bits 6-11 and the BPMAD arrays bits 12-17, each in suffix order 1 to 6. For
				// example, D:BPMAI3 is bit 8.
				bpmReadingsDataReturned.set( 0 );
				// Each first array return adds to the same allValues counter as the single
				// readings. sortBPMData() runs only on a callback that leaves the counter at
				// exactly 64.
				allValues++;
			}

			if( name.compareTo( "D:BPMAI1" ) == 0 )
			{
 				// Check to see if the quantity has already returned...
 				if( bpmReadingsDataReturned.get( 6 ) == true ) return;
 				
 				bpmDataArrays.put( "D:BPMAI1[]", value );
 			    
				bpmReadingsDataReturned.set( 6 );
				allValues++;
			}

			if( name.compareTo( "D:BPMAD1" ) == 0 )
			{
 				// Check to see if the quantity has already returned...
 				if( bpmReadingsDataReturned.get( 12 ) == true ) return;
 				
 				bpmDataArrays.put( "D:BPMAD1[]", value );
 			    
				bpmReadingsDataReturned.set( 12 );
				allValues++;
			}

			if( name.compareTo( "D:BPMAP2" ) == 0 )
			{
 				// Check to see if the quantity has already returned...
 				if( bpmReadingsDataReturned.get( 1 ) == true ) return;
 				
 				bpmDataArrays.put( "D:BPMAP2[]", value );
 				if( classBugs ) System.out.println( "\nTime: " + timeStamper() + " From the front end\n" );
 				if( classBugs )
 				{
 					// Debug only. The loop reads value[0] through value[18], so the array must
 					// hold at least 19 elements when classBugs is on. j runs from 39 down to 21,
 					// pairing each element with a detector name in reverse order.
 					for( int i = 0, j=39; i < 19; i++, j-- ) 
 					{
 						// The label prints the literal text "readings[ i ]", not the index value.
 						System.out.println( "Time: " + timeStamper() + " " + PbarDebuncherBPMNames.getBPMDetectorName( j ) + " readings[ i ] = " + ( value[ i ] * 0.274 ) );
 					}
 				}

				bpmReadingsDataReturned.set( 1 );
				allValues++;
			}

			if( name.compareTo( "D:BPMAP2" ) == 0 )
			{
 				// Check to see if the quantity has already returned...
 				if( bpmReadingsDataReturned.get( 1 ) == true ) return;
 				
 				bpmDataArrays.put( "D:BPMAP2[]", value );
 				
				bpmReadingsDataReturned.set( 1 );
				allValues++;
			}

			if( name.compareTo( "D:BPMAI2" ) == 0 )
			{
 				// Check to see if the quantity has already returned...
 				if( bpmReadingsDataReturned.get( 7 ) == true ) return;
 				
 				bpmDataArrays.put( "D:BPMAI2[]", value );
 			    
				bpmReadingsDataReturned.set( 7 );
				allValues++;
			}

			if( name.compareTo( "D:BPMAD2" ) == 0 )
			{
 				// Check to see if the quantity has already returned...
 				if( bpmReadingsDataReturned.get( 13 ) == true ) return;
 				
 				bpmDataArrays.put( "D:BPMAD2[]", value );
 			    
				bpmReadingsDataReturned.set( 13 );
				allValues++;
			}

			if( name.compareTo( "D:BPMAP3" ) == 0 )
			{
 				// Check to see if the quantity has already returned...
 				if( bpmReadingsDataReturned.get( 2 ) == true ) return;
 				
 				bpmDataArrays.put( "D:BPMAP3[]", value );
 			
				bpmReadingsDataReturned.set( 2 );
				allValues++;
			}

			if( name.compareTo( "D:BPMAI3" ) == 0 )
			{
 				// Check to see if the quantity has already returned...
 				if( bpmReadingsDataReturned.get( 8 ) == true ) return;
 				
 				bpmDataArrays.put( "D:BPMAI3[]", value );
 			    
				bpmReadingsDataReturned.set( 8 );
				allValues++;
			}

			if( name.compareTo( "D:BPMAD3" ) == 0 )
			{
 				// Check to see if the quantity has already returned...
 				if( bpmReadingsDataReturned.get( 14 ) == true ) return;
 				
 				bpmDataArrays.put( "D:BPMAD3[]", value );
 			    
				bpmReadingsDataReturned.set( 14 );
				allValues++;
			}

			if( name.compareTo( "D:BPMAP4" ) == 0 )
			{
 				// Check to see if the quantity has already returned...
 				if( bpmReadingsDataReturned.get( 3 ) == true ) return;
 				
 				bpmDataArrays.put( "D:BPMAP4[]", value );
 			
				bpmReadingsDataReturned.set( 3 );
				allValues++;
			}

			if( name.compareTo( "D:BPMAI4" ) == 0 )
			{
 				// Check to see if the quantity has already returned...
 				if( bpmReadingsDataReturned.get( 9 ) == true ) return;
 				
 				bpmDataArrays.put( "D:BPMAI4[]", value );
 			    
				bpmReadingsDataReturned.set( 9 );
				allValues++;
			}

			if( name.compareTo( "D:BPMAD4" ) == 0 )
			{
 				// Check to see if the quantity has already returned...
 				if( bpmReadingsDataReturned.get( 15 ) == true ) return;
 				
 				bpmDataArrays.put( "D:BPMAD4[]", value );
 			    
				bpmReadingsDataReturned.set( 15 );
				allValues++;
			}

			if( name.compareTo( "D:BPMAP5" ) == 0 )
			{
 				// Check to see if the quantity has already returned...
 				if( bpmReadingsDataReturned.get( 4 ) == true ) return;
 				
 				bpmDataArrays.put( "D:BPMAP5[]", value );
 			
				bpmReadingsDataReturned.set( 4 );
				allValues++;
			}

			if( name.compareTo( "D:BPMAI5" ) == 0 )
			{
 				// Check to see if the quantity has already returned...
 				if( bpmReadingsDataReturned.get( 10 ) == true ) return;
 				
 				bpmDataArrays.put( "D:BPMAI5[]", value );
 			    
				bpmReadingsDataReturned.set( 10 );
				allValues++;
			}

			if( name.compareTo( "D:BPMAD5" ) == 0 )
			{
 				// Check to see if the quantity has already returned...
 				if( bpmReadingsDataReturned.get( 16 ) == true ) return;
 				
 				bpmDataArrays.put( "D:BPMAD5[]", value );
 			    
				bpmReadingsDataReturned.set( 16 );
				allValues++;
			}

			if( name.compareTo( "D:BPMAP6" ) == 0 )
			{
 				// Check to see if the quantity has already returned...
 				if( bpmReadingsDataReturned.get( 5 ) == true ) return;
 				
 				bpmDataArrays.put( "D:BPMAP6[]", value );
 				
				bpmReadingsDataReturned.set( 5 );
				allValues++;
			}

			if( name.compareTo( "D:BPMAI6" ) == 0 )
			{
 				// Check to see if the quantity has already returned...
 				if( bpmReadingsDataReturned.get( 11 ) == true ) return;
 				
 				bpmDataArrays.put( "D:BPMAI6[]", value );
 			    
				bpmReadingsDataReturned.set( 11 );
				allValues++;
			}

			if( name.compareTo( "D:BPMAD6" ) == 0 )
			{
 				// Check to see if the quantity has already returned...
 				if( bpmReadingsDataReturned.get( 17 ) == true ) return;
 				
 				bpmDataArrays.put( "D:BPMAD6[]", value );
 			    
				bpmReadingsDataReturned.set( 17 );
				allValues++;
			}

 		} // readings( reading array method ) status = 0 if statement
		
 		// This branch is reached only for a non-zero status. A repeated good array returns earlier
 		// and never gets here.
 		if( status != 0 )
 		{ 			
  			// Counter, increment and display an error message...
 			badAcnetDeviceCount++;

 			displaySomeStatus( "Time: " + timeStamper() + " ERROR - Didn't receive all the BPM data from the front ends!  Bad device is: " + name );
			publishMessage( "Time: " + timeStamper() + " ERROR - Didn't receive all the BPM data from the front ends!  Bad device is: " + name );

			if( classBugs ) System.out.println( "Time: " + timeStamper() + " ERROR - Didn't receive all the BPM data from the front ends!  Bad device is: " + name );

			// After the first bad status return post a warning...
  			if( badAcnetDeviceCount == 1 )
  			{
  				// Give warning status...
  				postWarningMessage( "ERROR - Didn't receive all the BPM data from the front ends!  Bad device is: " + name );
			}
  				
 			// After 25 bad status returns post an error and reset the counter...
  			if( badAcnetDeviceCount == 25 )
  			{
  				// Give error status...
  				postErrorMessage( "ERROR - Didn't receive all the BPM data from the front ends!  Bad device is: " + name + " Stopping DAQ job!" );
  				
  				// Same reset as in reading(), so after a stop the next array or single-value
  				// failure posts a new warning.
  				badAcnetDeviceCount = 0;

  				// Kill the DAQ job...
  				if( updateDAQ ) stopBPMJob(); 
  			}
 		} // readings( reading array method ) status != 0 if statement
 		
 		// When all the expected values have returned, perform a sort of those values...
 		if( allValues == 64 )
 		{
 			// Go sort the data
 			sortBPMData();
 		}		

	} // Reading Array 'readings()' method

	/**
	 * 'settingComplete' method
	 */
	public void settingComplete( WhatDaq device, int element, int status, Date timestamp, CollectionContext userContext )
	{
		// The two status tests are mutually exclusive, so exactly one message set is sent per
		// callback. Only the text differs between the two branches. The device object is joined
		// into the message by string concatenation, so its toString() text is what appears.
		if( status != 0 ) 
		{
			displaySomeStatus( "Time: " + timeStamper() + " Setting ERROR for ACNET Device: " + device );
			publishMessage( "Time: " + timeStamper() + " Setting ERROR for ACNET Device: " + device );

			if( classBugs ) System.out.println( "Time: " + timeStamper() + " Setting ERROR for ACNET Device: " + device );
		}

		if( status == 0 ) 
		{
			displaySomeStatus( "Time: " + timeStamper() + " settingComplete() for ACNET Device: " + device );
			publishMessage( "Time: " + timeStamper() + " settingComplete() for ACNET Device: " + device );

			if( classBugs ) System.out.println( "Time: " + timeStamper() + " settingComplete() for ACNET Device: " + device );
		}
	}

} // Main PbarDebuncherBPM class
