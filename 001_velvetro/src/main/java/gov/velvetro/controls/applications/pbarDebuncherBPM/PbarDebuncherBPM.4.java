package gov.velvetro.controls.applications.pbarDebuncherBPM;

import gov.velvetro.controls.daq.callback.ReadingArrayCallback;
import gov.velvetro.controls.daq.callback.ReadingCallback;
import gov.velvetro.controls.daq.callback.SettingCallback;
import gov.velvetro.controls.daq.callback.SettingCompleteCallback;
import gov.velvetro.controls.framework.JControlsFrame;
import java.text.DecimalFormat;
import java.util.BitSet;
import java.util.HashMap;

/**
 * Pbar Debuncher BPM application frame.
 */
public final class PbarDebuncherBPM extends JControlsFrame implements ReadingCallback, ReadingArrayCallback, SettingCompleteCallback, SettingCallback {

	/** Corresponds to first visit to the BPM panel */
	private static boolean firstPlot = false;

	/** User goes to main menu and selects live data minus recalled record - persistent */
	private static boolean updateLiveDataMinusRecalledRecord = false;

	/** Live data minus recalled record for a single reading only - non-persistent */
	private static boolean oneTimeLiveDataMinusRecalledRecord = false;

	/** When true, the current data is written into the current BPM data object */
	private static boolean canSaveData = false;

	/** True means no quad data is used in the BPM data display */
	private static boolean noQuadDisplay = true;

	/** True means only the quad difference position values are used in the BPM data display */
	private static boolean quadDiffPositionDisplayOnly = false;

	/** True means the adjusted quad difference position values are used in the BPM data display */
	private static boolean quadAdjustedDiffPositionDisplayOnly = false;

	/** True means both the quad difference and the adjusted position values are used in the BPM data display */
	private static boolean quadDiffAndAdjustedPositionDisplay = false;

	/** True turns on class/object debugging printout to System.out  */
	private static boolean classBugs = false;

	/** Value count, reset to zero after each plot */
	private static int allValues = 0;

	// BPM data arrays

	/** BitSet to determine when reading data has been received ( 18 devices ) */
	private BitSet bpmReadingsDataReturned = new BitSet( 18 );

	/** BitSet to determine when reading data has been received ( 42 devices ) */
	private BitSet bpmReadingDataReturned = new BitSet( 42 );

	/** BitSet to determine when setting data has been returned ( 4 devices ) */
	private BitSet bpmSettingDataReturned = new BitSet( 4 );

	/** Array to store all the position values for the 120 BPM strips - no indexing */
	private double[] allPositionValues = new double[ 120 ];

	/** Array to store all the intensity values for the 60 horizontal and 60 vertical BPM strips - no indexing, Volts */
	private double[] allIntensityValuesVolts = new double[ 120 ];

	/** Array to store all the intensity values for the 60 horizontal and 60 vertical BPM strips - no indexing, dBm */
	private double[] allIntensityValuesdBm = new double[ 120 ];

	/** Array to store all 60 horizontal position values */
	private double[][] horizontalPositionValues = new double[ 1 ][ 60 ];

	/** Array to store all 60 vertical position values */
	private double[][] verticalPositionValues = new double[ 1 ][ 60 ];

	/** Array to store all 60 horizontal intensity values - Volts */
	private double[][] horizontalIntensityValuesVolts = new double[ 1 ][ 60 ];

	/** Array to store all 60 vertical intensity values - Volts */
	private double[][] verticalIntensityValuesVolts = new double[ 1 ][ 60 ];

	/** Array to store all 60 horizontal intensity values - dBm */
	private double[][] horizontalIntensityValuesdBm = new double[ 1 ][ 60 ];

	/** Array to store all 60 vertical intensity values - dBm */
	private double[][] verticalIntensityValuesdBm = new double[ 1 ][ 60 ];

	/** Array to store the 50 movable quad values */
	private double[] movableQuadData = new double[ 50 ];

	/** Array to store the movable quad difference values */
	private double[] differenceMovableQuadStandValues = new double[ 50 ];

	/** Array to store the 10 saved acnet devices values */
	private double[] savedAcnetDevicesData = new double[ 10 ];

	/** HashMap where the AcnetDeviceName and its reading array are stored */
	private HashMap<String, double[]> bpmDataArrays;

	/** Holding place for the current BPM data */
	private PbarDebuncherBPMData currentBPMData = null;

	/** The recalled record data */
	private PbarDebuncherBPMData recalledRecordData = null;

	/** Position scale factor */
	private static double positionScaleFactor = 0.274;

	/**
	 * Sort the BPM data.
	 * <p>
	 * Method to sort and rearrange the BPM data properly prior to display. To get the data to show the correct real
	 * position for each strip in beam direction order, the data has to be swapped within an array.
	 * </p>
	 */
	private void sortBPMData() {
		
		// Try to sort the BPM data
		
		if ( classBugs )
			System.out.println("Time: " + PbarDebuncherBPM.timeStamper() + " this.bpmSettingDataReturned.cardinality() = " + this.bpmSettingDataReturned.cardinality() );
		
		if ( classBugs )
			System.out.println("Time: " + PbarDebuncherBPM.timeStamper() + " this.bpmReadingsDataReturned.cardinality() = " + this.bpmReadingsDataReturned.cardinality() );
		
		if ( classBugs )
			System.out.println("Time: " + PbarDebuncherBPM.timeStamper() + " this.bpmReadingDataReturned.cardinality() = " + this.bpmReadingDataReturned.cardinality() );
		
		// Everything in this block runs under one catch, so a failure anywhere skips the remaining
		// steps in the block.
		try {
			
			// Should the current BPM data object not be allocated, allocate it
			
			if ( this.currentBPMData == null )
				this.currentBPMData = new PbarDebuncherBPMData();
			
			// Set the position scale factor in the BPM data object
			
			this.currentBPMData.setPositionScaleFactor( 0.274 );
			
			// Displays on the status line/log window/console the time and name of the routine
			
			PbarDebuncherBPM.displaySomeStatus("Time: " + PbarDebuncherBPM.timeStamper() + " sortBPMData()");
			
			PbarDebuncherBPM.publishMessage("Time: " + PbarDebuncherBPM.timeStamper() + " sortBPMData()");
			
			if ( classBugs )
				System.out.println("Time: " + PbarDebuncherBPM.timeStamper() + " sortBPMData()");

			int ii, jj, kk;

			// Only odd name indices are reversed: ii covers 1, 3 and 5 (positions), jj covers 7, 9
			// and 11 (Volts), and kk covers 13, 15 and 17 (dBm). Even-indexed devices keep their
			// raw order.
			ii = 1;
			jj = 7;
			kk = 13;

			// Rearrange the array values taking advantage of the indexing scheme to find even and odd sectors and minimize the number of passes required to get properly arranged data

			while ( ii < 6 ) {
				
				// New temporary arrays are made on each pass because the previous pass stored its
				// arrays in the map.
				double[] bpmDataTempArray1 = new double[ 20 ];
				
				double[] bpmDataTempArray2 = new double[ 20 ];
				
				// Dump the raw BPM data to the console
				
				if ( classBugs ) {
					
					double[] testArray = new double[ 20 ];
					
					if ( classBugs )
						System.out.println("\nTime: " + PbarDebuncherBPM.timeStamper() + " Before array copy in sort method\n");
					
					testArray = this.bpmDataArrays.get( PbarDebuncherBPMNames.getDebuncherBPMAcnetDeviceName( ii ) );
					
					for ( int t = 0, x = 39; t < 20; t++, x-- )
						System.out.println( PbarDebuncherBPMNames.getBPMDetectorName( x ) + " = " + testArray[ t ] * 0.274 );
					
				} // end if ( classBugs )
				
				// Only the first 20 values are copied. A missing map entry or an array shorter
				// than 20 throws here, and the catch below handles it.
				System.arraycopy( this.bpmDataArrays.get( PbarDebuncherBPMNames.getDebuncherBPMAcnetDeviceName( ii ) ), 0, bpmDataTempArray1, 0, 20 );
				
				if ( classBugs )
					System.out.println("\nTime: " + PbarDebuncherBPM.timeStamper() + " After array copy and before swap in sort method\n");
				
				// Dump the copied BPM data to the console
				
				if ( classBugs )
					for ( int t = 0, x = 39; t < 20; t++, x-- )
						System.out.println( PbarDebuncherBPMNames.getBPMDetectorName( x ) + " = " + "bpmDataTempArray1[ t ] = " + bpmDataTempArray1[ t ] * 0.274 );
				
				if ( classBugs )
					System.out.println("\nTime: " + PbarDebuncherBPM.timeStamper() + " Begin swap for beam direction order\n");

				// Swap the array order from bpmDataTempArray1 to bpmDataTempArray2
				
				if ( classBugs )
					System.out.println("Time: " + PbarDebuncherBPM.timeStamper() + " " + PbarDebuncherBPMNames.getDebuncherBPMAcnetDeviceName( ii ) );
				
				for ( int ll = 0, mm = 19, j = 39; ll < 20; ll++, mm--, j-- ) {
					
					if ( classBugs )
						System.out.print("Array1 " + mm + " = " + bpmDataTempArray1[ mm ] * 0.274 );

					// This reverses the device's 20 values: raw element 19 becomes element 0, and
					// raw element 0 becomes element 19.
					bpmDataTempArray2[ ll ] = bpmDataTempArray1[ mm ];
					
					if ( classBugs )
						System.out.println(" Array2 " + ll + " = " + bpmDataTempArray2[ ll ] * 0.274 );
					
				} // end for ( int ll = 0, mm = 19, j = 39; ll < 20; ll++, mm--, j-- )

				// The map entry is replaced by the reversed copy, so the map now holds beam-order
				// data. Calling this method twice on the same readings would reverse the
				// odd-indexed devices back to their raw order. It must run once per fresh set of
				// readings.
				this.bpmDataArrays.put( PbarDebuncherBPMNames.getDebuncherBPMAcnetDeviceName( ii ), bpmDataTempArray2 );
				
				// Fresh arrays are needed here because bpmDataTempArray2 was just stored in the
				// map. Writing the next device into it would overwrite that stored entry.
				bpmDataTempArray1 = new double[ 20 ];
				
				bpmDataTempArray2 = new double[ 20 ];

				// Swap the array of device jj, this is the second device

				System.arraycopy( this.bpmDataArrays.get( PbarDebuncherBPMNames.getDebuncherBPMAcnetDeviceName( jj ) ), 0, bpmDataTempArray1, 0, 20 );
				
				if ( classBugs )
					System.out.println( PbarDebuncherBPMNames.getDebuncherBPMAcnetDeviceName( jj ) );
				
				for ( int ll = 0, mm = 19; ll < 20; ll++, mm-- ) {
					
					if ( classBugs )
						System.out.print( "Array1 " + mm + " = " + bpmDataTempArray1[ mm ] );
					
					bpmDataTempArray2[ ll ] = bpmDataTempArray1[ mm ];
					
					if ( classBugs )
						System.out.println( " Array2 " + ll + " = " + bpmDataTempArray2[ ll ] );
					
				} // end for ( int ll = 0, mm = 19; ll < 20; ll++, mm-- )
				
				this.bpmDataArrays.put( PbarDebuncherBPMNames.getDebuncherBPMAcnetDeviceName( jj ), bpmDataTempArray2 );
				
				bpmDataTempArray1 = new double[ 20 ];
				
				bpmDataTempArray2 = new double[ 20 ];

				// Swap the array of device kk, this is the third device

				System.arraycopy( this.bpmDataArrays.get( PbarDebuncherBPMNames.getDebuncherBPMAcnetDeviceName( kk ) ), 0, bpmDataTempArray1, 0, 20 );
				
				if ( classBugs )
					System.out.println( PbarDebuncherBPMNames.getDebuncherBPMAcnetDeviceName( kk ) );
				
				for ( int ll = 0, mm = 19; ll < 20; ll++, mm-- ) {
					
					if ( classBugs )
						System.out.print("Array1 " + mm + " = " + bpmDataTempArray1[ mm ] );

					bpmDataTempArray2[ ll ] = bpmDataTempArray1[ mm ];
					
					if ( classBugs )
						System.out.println( " Array2 " + ll + " = " + bpmDataTempArray2[ ll ] );
					
				} // end for ( int ll = 0, mm = 19; ll < 20; ll++, mm-- )
				
				this.bpmDataArrays.put( PbarDebuncherBPMNames.getDebuncherBPMAcnetDeviceName( kk ), bpmDataTempArray2 );

				// ii advances by two so that only odd name indices are visited. The loop stops
				// after ii = 5.
				ii++;
				ii++;

				jj = jj + 2;
				kk = kk + 2;

			} // end while ( ii < 6 )

			// Load the position values into a single array of length 120
			
			int ii1 = 0, jj1 = 0;
			
			while ( ii1 < 6 ) {

				if ( classBugs ) {
					
					if ( classBugs )
						System.out.println("\nTime: " + PbarDebuncherBPM.timeStamper() + " Before loading into allPositionValues array\n");
					
					double[] testArray = new double[ 20 ];

					testArray = this.bpmDataArrays.get( PbarDebuncherBPMNames.getDebuncherBPMAcnetDeviceName( ii1 ) );
					
					for ( int t = 0; t < 20; t++ )
						System.out.println( PbarDebuncherBPMNames.getBPMDetectorName( t + 20 ) + " = " + testArray[ t ] * 0.274 );
					
				} // end if ( classBugs )
				
				// Name indices 0-5 fill allPositionValues at offsets 0, 20, 40, 60, 80 and 100.
				// This relies on the reversal above having run first.
				System.arraycopy( this.bpmDataArrays.get( PbarDebuncherBPMNames.getDebuncherBPMAcnetDeviceName( ii1 ) ), 0, this.allPositionValues, jj1, 20 );
				
				ii1++;
				
				jj1 = jj1 + 20;
				
			} // end while ( ii1 < 6 )
			
			if ( classBugs )
				System.out.println("\nTime: " + PbarDebuncherBPM.timeStamper() + " After loading into allPositionValues array\n");
			
			for ( int t = 0; t < 120; t++ )
				if ( classBugs )
					System.out.println( PbarDebuncherBPMNames.getBPMDetectorName( t ) + " allPositionValues t = " + t + " " + this.allPositionValues[ t ] * 0.274 );

			// Load the intensity values in Volts into a single array of length 120
			
			int ii2 = 6, jj2 = 0;
			
			while ( ii2 < 12 ) {
				
				// Name indices 6-11 hold the Volts intensities and fill allIntensityValuesVolts in
				// the same 20-value steps.
				System.arraycopy( this.bpmDataArrays.get( PbarDebuncherBPMNames.getDebuncherBPMAcnetDeviceName( ii2 ) ), 0, this.allIntensityValuesVolts, jj2, 20 );
				
				ii2++;
				
				jj2 = jj2 + 20;
				
			} // end while ( ii2 < 12 )
			
			// Load the intensity values in dBm into a single array of length 120
			
			int ii3 = 12, jj3 = 0;
			
			while ( ii3 < 18 ) {
				
				// Name indices 12-17 hold the dBm intensities and fill allIntensityValuesdBm in
				// the same 20-value steps.
				System.arraycopy( this.bpmDataArrays.get( PbarDebuncherBPMNames.getDebuncherBPMAcnetDeviceName( ii3 ) ), 0, this.allIntensityValuesdBm, jj3, 20 );
				
				ii3++;
				
				jj3 = jj3 + 20;
				
			} // end while ( ii3 < 18 )

			// Scale the position values by the position scale factor
			
			for ( int i = 0; i < 120; i++ )
				this.allPositionValues[ i ] = this.allPositionValues[ i ] * PbarDebuncherBPM.positionScaleFactor;
			
			// Now load the horizontal strip BPM data into its array

			int ii4 = 0, jj4 = 0;
			
			int kk1 = 0;
			
			// The jj4 < 121 test never ends this loop. It ends at the break when ii4 reaches 60,
			// at kk1 = 119, after jj4 has already reached 60 at kk1 = 118. Each plane gets exactly
			// 60 strips.
			while ( jj4 < 121 ) {
				
				// In strip blocks 0-19, 40-59 and 80-99, even indices go to horizontal and odd
				// indices to vertical. For example, kk1 = 0 goes to H[0], 1 to V[0] and 2 to H[1].
				if (
						( kk1 > -1 && kk1 < 20 ) ||
						( kk1 > 39 && kk1 < 60 ) ||
						( kk1 > 79 && kk1 < 100 )
						)
					if (
							( kk1 == 0 ) || 
							( kk1 % 2 == 0 )
							) {
						this.horizontalPositionValues[ 0 ][ ii4 ] = this.allPositionValues[ kk1 ];
						
						this.horizontalIntensityValuesVolts[ 0 ][ ii4 ] = this.allIntensityValuesVolts[ kk1 ];
						
						this.horizontalIntensityValuesdBm[ 0 ][ ii4 ] = this.allIntensityValuesdBm[ kk1 ];
						
						if ( classBugs )
							System.out.println( "Odd sector horizontal kk = " + kk1 );
						
						ii4++;
						
					} else {
						
						// Now load the vertical strip BPM data into its array

						this.verticalPositionValues[ 0 ][ jj4 ] = this.allPositionValues[ kk1 ];
						
						this.verticalIntensityValuesVolts[ 0 ][ jj4 ] = this.allIntensityValuesVolts[ kk1 ];
						
						this.verticalIntensityValuesdBm[ 0 ][ jj4 ] = this.allIntensityValuesdBm[ kk1 ];
						
						if ( classBugs )
							System.out.println( "Odd sector vertical kk = " + kk1 );
						
						jj4++;
						
					} // end nested else
				
				// In blocks 20-39, 60-79 and 100-119 the parity flips: even indices go to vertical
				// and odd to horizontal. For example, kk1 = 20 goes to V[10] and 21 to H[10].
				if (
						( kk1 > 19 && kk1 < 40 ) ||
						( kk1 > 59 && kk1 < 80 ) ||
						( kk1 > 99 && kk1 < 120 )
						)
					if ( kk1 % 2 == 0 ) {
						this.verticalPositionValues[ 0 ][ jj4 ] = this.allPositionValues[ kk1 ];
						
						this.verticalIntensityValuesVolts[ 0 ][ jj4 ] = this.allIntensityValuesVolts[ kk1 ];
						
						this.verticalIntensityValuesdBm[ 0 ][ jj4 ] = this.allIntensityValuesdBm[ kk1 ];
						
						if ( classBugs )
							System.out.println( "Even sector vertical kk = " + kk1 );
						
						jj4++;
						
					} else {
						
						// Now load the horizontal strip BPM data into its array
						
						this.horizontalPositionValues[ 0 ][ ii4 ] = this.allPositionValues[ kk1 ];
						
						this.horizontalIntensityValuesVolts[ 0 ][ ii4 ] = this.allIntensityValuesVolts[ kk1 ];
						
						this.horizontalIntensityValuesdBm[ 0 ][ ii4 ] = this.allIntensityValuesdBm[ kk1 ];
						
						if ( classBugs )
							System.out.println( "Even sector horizontal kk = " + kk1 );
						
						ii4++;
					
						if ( ii4 == 60 )
							break;
						
					} // end nested else
				
				kk1++;
			
			} // end while ( jj4 < 121 )
			
			// Data is now ready for sending to the plotter

			DecimalFormat nfPosition = new DecimalFormat("00.000");

			// Values are already scaled here, so no factor is applied in the printout.
			for ( int x = 0; x < 120; x++ )
				if ( classBugs )
					System.out.println( "Time: " + PbarDebuncherBPM.timeStamper() + " " + PbarDebuncherBPMNames.getBPMDetectorName( x ) + " = " + nfPosition.format( this.allPositionValues[ x ] ) );

			// Write the current data values to the current data object class
			
			if ( PbarDebuncherBPM.canSaveData ) {
				
				// Put all the position data into the current object
				
				this.currentBPMData.setAllBpmPositions( this.allPositionValues );
				
				// Put all the intensity data into the current object
				
				this.currentBPMData.setAllBpmIntensitiesVolts( this.allIntensityValuesVolts );
				
				this.currentBPMData.setAllBpmIntensitiesdBm( this.allIntensityValuesdBm );
				
				// Put the horizontal BPM strip data into the current object
				
				this.currentBPMData.setHorizontalBpmPositions( this.horizontalPositionValues );
				
				this.currentBPMData.setHorizontalBpmIntensitiesVolts( this.horizontalIntensityValuesVolts );
				
				this.currentBPMData.setHorizontalBpmIntensitiesdBm( this.horizontalIntensityValuesdBm );
				
				// Put the vertical BPM strip data into the current object
				
				this.currentBPMData.setVerticalBpmPositions( this.verticalPositionValues );
				
				this.currentBPMData.setVerticalBpmIntensitiesVolts( this.verticalIntensityValuesVolts );
				
				this.currentBPMData.setVerticalBpmIntensitiesdBm( this.verticalIntensityValuesdBm );
				
				// Put the movable quads data values into the current object
				
				this.currentBPMData.setMovableQuadData( this.movableQuadData );
				
				// Put the saved acnet devices data values into the current object
				
				this.currentBPMData.setSavedAcnetDevices( this.savedAcnetDevicesData );
				
			} // end if ( canSaveData )
			
			// This branch reads recalledRecordData directly. If no record has been recalled, the
			// exception is caught below and the plot shows the live split.
			if ( ( PbarDebuncherBPM.updateLiveDataMinusRecalledRecord ) || ( PbarDebuncherBPM.oneTimeLiveDataMinusRecalledRecord ) ) {
				
				double[] recalledBPMPositions = new double[ 120 ];
				
				double[] recalledBPMIntensitiesVolts = new double[ 120 ];
				
				double[] recalledBPMIntensitiesdBm = new double[ 120 ];
				
				double[] differenceBPMPositionValues = new double[ 120 ];
				
				double[] differenceBPMIntensitiesVolts = new double[ 120 ];
				
				double[] differenceBPMIntensitiesdBm = new double[ 120 ];
				
				double[] recalledMovableQuadStandValues = new double[ 50 ];
				
				// Get the recalled info

				recalledBPMPositions = this.recalledRecordData.getBpmPositions();
				
				recalledBPMIntensitiesVolts = this.recalledRecordData.getBpmIntensitiesVolts();
				
				recalledBPMIntensitiesdBm = this.recalledRecordData.getBpmIntensitiesdBm();

				recalledMovableQuadStandValues = this.recalledRecordData.getbpmMovableQuads();
				
				// For current or live minus recalled data, calculate the difference
				
				for ( int i = 0; i < 120; i++ ) {
					
					if ( classBugs )
						System.out.println( "Recalled position value " + i + " = " + recalledBPMPositions[ i ] );
					
					if ( classBugs )
						System.out.println( "Current position value " + i + " = " + this.allPositionValues[ i ] );
					
					// Differences are live minus recalled and use the already scaled live
					// positions.
					differenceBPMPositionValues[ i ] = this.allPositionValues[ i ] - recalledBPMPositions[ i ];
					
					if ( classBugs )
						System.out.println( "Current position value - Recalled position value " + i + " = " + differenceBPMPositionValues[ i ] );
					
					if ( classBugs )
						System.out.println( "Recalled intensity value Volts " + i + " = " + recalledBPMIntensitiesVolts[ i ] );
					
					if ( classBugs )
						System.out.println( "Current intensity value Volts " + i + " = " + this.allIntensityValuesVolts[ i ] );
					
					differenceBPMIntensitiesVolts[ i ] = this.allIntensityValuesVolts[ i ] - recalledBPMIntensitiesVolts[ i ];
					
					if ( classBugs )
						System.out.println( "Current intensity value Volts - Recalled intensity value Volts " + i + " = " + differenceBPMIntensitiesVolts[ i ] );
					
					if ( classBugs )
						System.out.println( "Recalled intensity value dBm " + i + " = " + recalledBPMIntensitiesdBm[ i ] );
					
					if ( classBugs )
						System.out.println( "Current intensity value dBm " + i + " = " + this.allIntensityValuesdBm[ i ] );
					
					differenceBPMIntensitiesdBm[ i ] = this.allIntensityValuesdBm[ i ] - recalledBPMIntensitiesdBm[ i ];
					
					if ( classBugs )
						System.out.println( "Current intensity value dBm - Recalled intensity value dBm " + i + " = " + differenceBPMIntensitiesdBm[ i ] );
					
				} // end for ( int i = 0; i < 120; i++ )
				
				for ( int i = 0; i < 50; i++ ) {
					
					if ( classBugs )
						System.out.println( "Recalled movable quad value mm " + i + " = " + recalledMovableQuadStandValues[ i ] );
					
					if ( classBugs )
						System.out.println( "Current movable quad value mm " + i + " = " + this.movableQuadData[ i ] );
					
					// The difference is kept in a field rather than a local because it is handed
					// to assignMovableQuadDiffValues below.
					this.differenceMovableQuadStandValues[ i ] = this.movableQuadData[ i ] - recalledMovableQuadStandValues[ i ];
					
					if ( classBugs )
						System.out.println( "Current movable quad value mm - Recalled movable quad value mm " + i + " = " + this.differenceMovableQuadStandValues[ i ] );
					
				} // end for ( int i = 0; i < 50; i++ )
				
				// Size the position arrays for the selected quad display mode
				
				if ( PbarDebuncherBPM.noQuadDisplay ) {
					// New position arrays discard the live values written by the first split. Only
					// row 0 is filled below, so rows 1 and 2 are left at zero by this method. When
					// no flag is set, the arrays keep whatever shape they already had.
					this.horizontalPositionValues = new double [ 1 ][ 60 ];
					
					this.verticalPositionValues = new double [ 1 ][ 60 ];
				} // end if ( PbarDebuncherBPM.noQuadDisplay )
				
				// Either single quad mode needs two rows per plane.
				if ( ( PbarDebuncherBPM.quadDiffPositionDisplayOnly ) || ( PbarDebuncherBPM.quadAdjustedDiffPositionDisplayOnly ) ) {
					this.horizontalPositionValues = new double[ 2 ][ 60 ];
					
					this.verticalPositionValues = new double[ 2 ][ 60 ];
				} // end if ( PbarDebuncherBPM.quadDiffPositionDisplayOnly )
				
				// This test comes last, so when several display flags are set, the three-row shape
				// wins.
				if ( PbarDebuncherBPM.quadDiffAndAdjustedPositionDisplay ) {
					this.horizontalPositionValues = new double[ 3 ][ 60 ];
					
					this.verticalPositionValues = new double[ 3 ][ 60 ];
				} // end if ( PbarDebuncherBPM.quadDiffAndAdjustedPositionDisplay )
				
				// This repeats the horizontal/vertical split on the difference arrays. It fills
				// only row 0 of each plane and overwrites the live intensities.
				int ii5 = 0, jj5 = 0;
				
				int kk2 = 0;
				
				while ( jj5 < 121 ) {
					
					if (
							( kk2 > -1 && kk2 < 20 ) ||
							( kk2 > 39 && kk2 < 60 ) ||
							( kk2 > 79 && kk2 < 100 )
							)
						if (
								( kk2 == 0 ) ||
								( kk2 % 2 == 0 )
								) {
							this.horizontalPositionValues[ 0 ][ ii5 ] = differenceBPMPositionValues[ kk2 ];
							
							this.horizontalIntensityValuesVolts[ 0 ][ ii5 ] = differenceBPMIntensitiesVolts[ kk2 ];
							
							this.horizontalIntensityValuesdBm[ 0 ][ ii5 ] = differenceBPMIntensitiesdBm[ kk2 ];
							
							if ( classBugs )
								System.out.println( "Odd sector horizontal kk = " + kk2 );
							
							ii5++;
							
						} else {
							
							this.verticalPositionValues[ 0 ][ jj5 ] = differenceBPMPositionValues[ kk2 ];
							
							this.verticalIntensityValuesVolts[ 0 ][ jj5 ] = differenceBPMIntensitiesVolts[ kk2 ];
							
							this.verticalIntensityValuesdBm[ 0 ][ jj5 ] = differenceBPMIntensitiesdBm[ kk2 ];
							
							if ( classBugs )
								System.out.println( "Odd sector vertical kk = " + kk2 );
							
							jj5++;
							
						} // end nested else
					
					if (
							( kk2 > 19 && kk2 < 40 ) ||
							( kk2 > 59 && kk2 < 80 ) ||
							( kk2 > 99 && kk2 < 120 )
							)
						if ( kk2 % 2 != 0 ) {
							this.horizontalPositionValues[ 0 ][ ii5 ] = differenceBPMPositionValues[ kk2 ];
							
							this.horizontalIntensityValuesVolts[ 0 ][ ii5 ] = differenceBPMIntensitiesVolts[ kk2 ];
							
							this.horizontalIntensityValuesdBm[ 0 ][ ii5 ] = differenceBPMIntensitiesdBm[ kk2 ];
							
							if ( classBugs )
								System.out.println( "Even sector horizontal kk = " + kk2 );
							
							ii5++;
							
							// This loop also ends when the 60th horizontal strip is stored, at kk2
							// = 119.
							if ( ii5 == 60 )
								break;
							
						} else {
							
							this.verticalPositionValues[ 0 ][ jj5 ] = differenceBPMPositionValues[ kk2 ] ;
							
							this.verticalIntensityValuesVolts[ 0 ][ jj5 ] = differenceBPMIntensitiesVolts[ kk2 ];
							
							this.verticalIntensityValuesdBm[ 0 ][ jj5 ] = differenceBPMIntensitiesdBm[ kk2 ];
							
							if ( classBugs )
								System.out.println("Even sector vertical kk = " + kk2);
							
							jj5++;
							
						} // end nested else

					kk2++;
					
				} // end while ( jj5 < 121 )
				
				// Now assign the quad difference values
				
				assignMovableQuadDiffValues( this.differenceMovableQuadStandValues );
				
			} // end if ( ( updateLiveDataMinusRecalledRecord ) || ( oneTimeLiveDataMinusRecalledRecord ) )

		} catch ( Exception sortException ) {
			
			// Any failure in sorting is reported, and then scaling and plotting still run with
			// whatever the arrays hold at that point.
			sortException.printStackTrace();
			
			PbarDebuncherBPM.postErrorMessage("Data sorting routine sortBPMData() has an exception error!\nSee Messages window ( lower right-hand corner ) for further details.");
			
			PbarDebuncherBPM.publishMessage(sortException.toString());
			
		} // end catch
		
		// Scale the bpm data for plotting

		scaleBPMData();
		
		// Send the data to the plotting method
		
		if ( !firstPlot ) {
			
			// plotBPMData is used when firstPlot is false and updatePlot when it is true. Both
			// paths then reset the same state.
			plotBPMData();
			
			// Reset the BitSets and the allValues int
			
			this.bpmReadingsDataReturned.clear();
			
			this.bpmReadingDataReturned.clear();
			
			this.bpmSettingDataReturned.clear();
			
			// allValues is reset to zero after each plot.
			PbarDebuncherBPM.allValues = 0;
			
		} else if ( firstPlot ) {
			
			updatePlot();
			
			// Reset the BitSets and the allValues int
			
			this.bpmReadingsDataReturned.clear();
			
			this.bpmReadingDataReturned.clear();
			
			this.bpmSettingDataReturned.clear();
			
			PbarDebuncherBPM.allValues = 0;
			
		} // end if ( !firstPlot )

	} // end sortBPMData()

} // end PbarDebuncherBPM class
