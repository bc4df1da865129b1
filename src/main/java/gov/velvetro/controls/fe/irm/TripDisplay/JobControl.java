/*
 * Acquires trip counters for the selected bits from one node at a fixed rate and plots them live,
 * one data set per bit. startJob builds one device request per bit, points each at the node and
 * starts an acquisition job whose replies come back to readings. readings turns each reply into a
 * count, widens the Y axis as counts grow, and adds one point per bit once every bit has reported
 * in the current round. setDataSet must be called before startJob, since startJob prints the chart
 * name and readings writes into dataSet.
 */
package gov.velvetro.controls.fe.irm.TripDisplay;

import cern.jdve.Chart;
import cern.jdve.data.AbstractDataSet;

import gov.velvetro.controls.acnet.AcnetError;
import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.callback.ReadingArrayCallback;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.DelegatingCallbackDisposition;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.fe.irm.FastTimePlot.ClassBugs;

import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JOptionPane;

/**
 *  JobControl class actually to take the data and display the trips onto the chart
 */

public class JobControl extends Thread implements ReadingArrayCallback {
	/**
	 * Indexed like bitNums, so it needs at least as many entries as bits were selected.
	 */
	AbstractDataSet[] dataSet;
	Chart chart;

	int node;
        /**
         * Holds bit i set for each selected bit i; readings compares status against it to spot a
         * complete round.
         */
        int bitMap;
	int status;
	int[] trips;
        Vector<String> bitNums;
	/**
	 * Maps each offset as parsed from bitNums, before any even rounding, to its position in
	 * bitNums.
	 */
	Hashtable<Object, Integer> bitHt = new Hashtable<>();
        DaqJob job;
	/**
	 * Upper end of the Y range; it only grows, starting from 1.
	 */
	double finalScale = 1.0;
	double initScale = 0.0;

	public void setDataSet( AbstractDataSet[] dataSet, Chart chart ) {
		this.dataSet = dataSet;
		this.chart = chart;
	}

	boolean get = true;

	public void startJob( DaqUser user, int node, Vector<String> bitNums ) {

		this.node = node;
                this.bitNums = bitNums;

		trips = new int[bitNums.size()];

		DeltaTimeEvent timeEvent = new DeltaTimeEvent( TripDisplayFrame.dataRateMs );

		DaqJobControl jc = new DaqJobControl();
		AcceleratorSource accel = new AcceleratorSource();
		DelegatingCallbackDisposition callback = new DelegatingCallbackDisposition( this );

		AcceleratorDevicesItem ad = new AcceleratorDevicesItem();
		int offset;

		if( ClassBugs.isClassBugs() ) System.out.print( "ad = " );

		for( int i = 0; i < bitNums.size(); i++ ) {
			offset = Integer.parseInt( bitNums.get(i)  );
			bitHt.put( offset, new Integer( i ) );	// will use it to determine correct index
			// An odd offset is requested as size 8 from the even offset below it, e.g. 0x145
			// becomes 0x144 with size 8; an even offset keeps size 4.
			int mask = offset % 2;	// will give either 0 or 1
			int size = 4;
			if( mask == 1 ) {	// then never allow lboffs to be odd
				offset -= mask;
				size = 8;
			}
			bitMap |= 1<<i;

			ad.addDevice( new AcceleratorDevice( "L:BINTRP", 12, size, offset ) );
			if( ClassBugs.isClassBugs() ) System.out.print( Integer.toHexString( offset ) + "("+ bitNums.get(i) +")-"+size+" " );
		}
		if( ClassBugs.isClassBugs() ) System.out.println(bitHt.toString());

		Vector<?> what = ad.whatDaqs( 0, null, null );
		for( int i = 0; i < what.size(); i++ ) {
			WhatDaq wd = (WhatDaq) what.get(i);
			// Puts the node's high byte in SSDN byte 3 and low byte in byte 2, e.g. node 0x0611
			// gives 0x06 and 0x11.
			wd.whackSSDN( 3, (byte)( ( node & 0x0000FF00 ) >> 8) );
			wd.whackSSDN( 2, (byte)( node & 0x000000FF) );
		}

		if( ClassBugs.isClassBugs() ) System.out.println(what.toString());

		// The job reads every dataRateMs milliseconds and hands each reply to readings through the
		// delegating callback.
		job = new DaqJob( accel, callback, ad, timeEvent, user, jc );
		try {
			job.start();
			System.out.println( "Job started for " + chart.getName() );
		} catch( Exception ex ) {
			ex.printStackTrace();
		}
	}

	public void stopJob() {
		get = false;

		try {
			job.stop();
			System.out.println( "Job stopped for " + chart.getName() );
		} catch( Exception ex ) {
			ex.printStackTrace();
		}

	}

	public void readings( WhatDaq wd, int readingIndex, int errorStatus, Date timestamp, CollectionContext cc, double[] data ) {

		// The error is only reported; the reply is still decoded below.
		if( errorStatus != 0 ) {
			try {
				JOptionPane.showMessageDialog( null, "Error=" + errorStatus +
					AcnetError.getInstance( errorStatus ).getVerboseText() );
			} catch( Exception ex ) {ex.printStackTrace(); }
		}

		if( ClassBugs.isClassBugs() ) System.out.println( "bit = " + Integer.toHexString( wd.getOffset() ) +
			" size = " + data.length + " offset = " + wd.getOffset() +
			" bitMap = " + Integer.toBinaryString( bitMap ) + 
			" status = " + Integer.toBinaryString( status ) );

		int index = 0;

		if( data.length == 4 ) {
				// A four-element reply comes from an odd bit whose offset was lowered by one in
				// startJob, so adding 1 recovers its bitHt key.
				index = ( bitHt.get( wd.getOffset() + 1 ) ).intValue();	// now I can instantly determine whether this is for the odd bit
				trips[ index ] = (int)data[3];	// odd bit is the 4th bit in array
				status |= 1<<index;	// set status for odd bit
		} else {
			index = ( bitHt.get( wd.getOffset() ) ).intValue();	// der pull for the correct index
			trips[ index ] = (int)data[1];	// for the even bits it is the 2nd bit in array
		}

		// Adds one, keeps the low 11 bits and halves, e.g. a raw 9 becomes 10 and then 5.
		trips[index]++;
		trips[index] = ( trips[index] & 0x0000007FF ) / 2;

		// Sets the range to the count plus one, then rounds up to a step, e.g. count 7 gives 8,
		// which falls between 5 and 10, so the step is 2 and the range ends at 10.
		if( trips[ index ] >= finalScale ) {
			finalScale = trips[ index ] + 1;
			int maxScale = (int)finalScale;
			if( maxScale > 1 && maxScale < 3 ) {
				chart.getYScale().setStepUnit( 1.0, 0 );
				finalScale = 3;
			}
			if( maxScale > 3 && maxScale < 5 ) {
				chart.getYScale().setStepUnit( 1.0, 0 );
				finalScale = 5;
			}
			if( maxScale > 5 && maxScale < 10 ) {
				chart.getYScale().setStepUnit( 2.0,0  );
				finalScale = 10;
			}
			if( maxScale > 10 && maxScale < 30 ) {
				chart.getYScale().setStepUnit( 10.0, 0  );
				finalScale = 30;
			}
			if( maxScale > 30 && maxScale < 50 ) {
				chart.getYScale().setStepUnit( 10.0,0   );
				finalScale = 50;
			}
			if( maxScale > 50 && maxScale < 100 ) {
				chart.getYScale().setStepUnit( 20.0, 0  );
				finalScale = 100;
			}
			if( maxScale > 100 && maxScale < 500 ) {
				chart.getYScale().setStepUnit( 100.0, 0  );
				finalScale = 500;
			}
			if( maxScale > 500 ) {
				chart.getYScale().setStepUnit( 200.0, 0  );
				finalScale = 1000;
			}

			chart.getYAxis().setRange( initScale, finalScale );	// range of the scale set above
		}

		// A bit that reports twice in a round sets the same bit again, so it adds no extra point.
		status |= 1<<index;	// set the mask based on the bit number
		if( status == bitMap ) {
			for( int i=0; i < trips.length; i++ ) {
				dataSet[i].add( System.currentTimeMillis(), trips[i] );
			}
			// When the newest point passes the X maximum, the window moves right by a quarter of
			// its width.
			if( dataSet[0].getX( dataSet[0].getDataCount() - 1 ) > chart.getXScale().getAxis().getMax() ) {
				double interval = chart.getXScale().getAxis().getRange().getLength();
				double min = chart.getXScale().getAxis().getRange().getMin() + 0.25*interval;
				double max = chart.getXScale().getAxis().getRange().getMax() + 0.25*interval;
				chart.getXAxis().setRange( min , max );
				chart.getXAxis().setVisibleRange( min , max );
			}

			// Clearing status starts a new round, so each bit must report again before the next
			// points are added.
			status = 0;	// clear out the mask
		}

	} // end readings

} // end JobControl
