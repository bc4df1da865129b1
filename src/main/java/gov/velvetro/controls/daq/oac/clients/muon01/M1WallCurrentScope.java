/*
 * Reads one waveform from a networked oscilloscope over VXI-11 each time clock event 147 arrives,
 * converts it to volts, and measures a series of consecutive 500-sample windows. For windows 1 to
 * 14 (samples 0 to 6999) it finds the maximum, sums the positive samples of the whole window, sums
 * the positive samples of the 71 samples centred on the maximum, and divides the second sum by the
 * first. The constructor stores four OpenAccessClientReadingSettingData targets, opens the
 * instrument and then registers the observer. update drives getScopeDataTrace, which calls
 * scaleScopeData and then findPulsePeaks. These methods pass data through instance arrays rather
 * than parameters: scaledWaveformDataPoints feeds the peak search, and the pulse arrays carry its
 * results to the putScaled calls.
 */
package gov.velvetro.controls.daq.oac.clients.muon01;

import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.events.ClockEvent;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DataEventObserver;
import gov.velvetro.controls.daq.items.EventDataItem;
import gov.velvetro.controls.daq.oac.OpenAccessClientLog;
import gov.velvetro.controls.daq.oac.OpenAccessClientReadingSettingData;
import gov.velvetro.controls.daq.util.AcnetException;
import gov.velvetro.controls.tools.vxi11.VxiInstrument;

import java.net.InetAddress;
import java.text.DecimalFormat;

/**
 * Acts as the event callback target; all acquisition work happens inside update, on whichever
 * thread the event source uses to call it.
 */
public final class M1WallCurrentScope implements DataEventObserver
{
	private static final long serialVersionUID = 1L;
	/**
	 * Only decides whether a stack trace is printed when the scope write throws in
	 * getScopeDataTrace; every other failure path prints regardless of this flag.
	 */
	static boolean classBugs = false;
	/**
	 * Stays null if setUpScopeCommunication fails; each later write then throws, is caught in
	 * getScopeDataTrace, and that event's acquisition is dropped without a message unless
	 * classBugs is set.
	 */
	private VxiInstrument vxiInstrumentReference = null;
	private ClockEvent event93 = null;
	private EventDataItem eventDataItem93 = null;
	/**
	 * Byte count returned by the last write; getScopeDataTrace treats any value other than the
	 * command length as a failed write.
	 */
	private int gpibWriteStatus;
	/**
	 * Raw reply to the last curve query; scaleScopeData reads it from offset 6 onward and
	 * overwrites negative bytes in place.
	 */
	private byte rawScopeData[] = null;
	private String scopeCommand = new String();
	/**
	 * Two-decimal pattern used for every value printed by findPulsePeaks, so 0.456 prints as 0.46.
	 */
	DecimalFormat printData = new DecimalFormat("0.00");
	
	/**
	 * One row per sample: column 0 holds time in seconds and column 1 holds voltage. Rows are
	 * reused from trace to trace, so a row that scaleScopeData fails to write keeps its old
	 * voltage.
	 */
	private double scaledWaveformDataPoints[][] = new  double[8000][2];
	/**
	 * In order, these four readings receive the per-window sums, the peak-window sums, the ratios
	 * in percent and the peak sample indices. Each receives a whole array starting at index 0.
	 */
	private OpenAccessClientReadingSettingData m_wcmint = null;
	private OpenAccessClientReadingSettingData m_wcminc = null;
	private OpenAccessClientReadingSettingData m_wcmqf = null;
	private OpenAccessClientReadingSettingData m_wcmpk = null;
	OpenAccessClientLog clientLog = null;
		
	/**
	 * In every 17-entry array, slot 0 holds the aggregate and slots 1 upward hold one 500-sample
	 * window each. Only column 1 of pulsePeaks is ever written.
	 */
	private double pulsePeaks[][] = new double[17][2];
	/**
	 * Absolute sample index of each window's maximum. It is reseeded to the window start on every
	 * trace, so a window with no sample above its first one reports that start.
	 */
	private int peaksLocations[] = new int[17];
	private double pulseSum[] = new double[17];
	private double pulseSumWindow[] = new double[17];
	private double pulseRatios[] = new double[17];

	/**
	 * Stores the readings and then only logs their current values. Any exception from getScaled,
	 * including one caused by a null argument, is printed, and construction carries on.
	 */
	public M1WallCurrentScope( Muon01 muon , OpenAccessClientReadingSettingData m_wcmint ,  
			OpenAccessClientReadingSettingData m_wcminc , OpenAccessClientReadingSettingData m_wcmqf , 
			OpenAccessClientReadingSettingData m_wcmpk , OpenAccessClientLog clientLog )
	{
		pln( "In Muon01.M1WallCurrentScope constructor..." );
		this.m_wcmint = m_wcmint;
		this.m_wcminc = m_wcminc;
		this.m_wcmqf = m_wcmqf;
		this.m_wcmpk = m_wcmpk;
		this.clientLog = clientLog;
		
		try
		{
			pln( "In Muon01.M1WallCurrentScope constructor...m_wcmint = " + m_wcmint.getScaled());
			pln( "In Muon01.M1WallCurrentScope constructor...m_wcminc = " + m_wcminc.getScaled());
			pln( "In Muon01.M1WallCurrentScope constructor...m_wcmqf = " + m_wcmqf.getScaled());
			pln( "In Muon01.M1WallCurrentScope constructor...m_wcmpk = " + m_wcmpk.getScaled());
		}
		catch (Exception e)
		{
			pln( "In Muon01.M1WallCurrentScope constructor...getScaled() Failed" );
			e.printStackTrace();
		}
		
		// The instrument is opened before the observer starts, so the first event already has a
		// connection to query. If opening fails, the observer is still started and each event then
		// fails at the write.
		setUpScopeCommunication();
		setupEventObserver();
	}
	
	private void setUpScopeCommunication()
	{
		try
		{
			pln( " Trying:  new VxiInstrument( InetAddress.getByName( \"tekscopepbar\" ) )");
			// Resolves the literal host name and opens the VXI-11 link. A lookup or connection
			// failure leaves vxiInstrumentReference null and returns after printing the trace.
			vxiInstrumentReference = new VxiInstrument( InetAddress.getByName( "tekscopepbar" ));
		}
		catch (Exception e)
		{
			pln( " new VxiInstrument( InetAddress.getByName( tekscopepbar ) ) Failed " );
			e.printStackTrace();
			return;
		}
		
		pln( " new VxiInstrument( InetAddress.getByName( tekscopepbar ) ) Completed OK " );
	}
	
	public void setupEventObserver( )
	{
		// The log calls the event 0x93, which is the same number as the 147 passed to ClockEvent
		// below.
		pln( "Setting up a 0x93 data event observer with a 600 mSec. delay" );
		event93 = new ClockEvent(147);
		eventDataItem93 = new EventDataItem();
		eventDataItem93.add( event93, this );
		// Starts delivery of event 147 from an AcceleratorSource. The 600 argument is the delay
		// that the log message above describes in milliseconds.
		eventDataItem93.startObserving( new AcceleratorSource(), 600L );
	}
	
	/**
	 * Each failure path returns before scaling. In that case nothing is written to the readings,
	 * and they keep the values from the previous successful trace.
	 */
	public void getScopeDataTrace()
	{
		try {
			scopeCommand = "CURVe?";
			try {
				// Sends the curve query as text. Any exception here, including one from a null
				// instrument, returns immediately.
				gpibWriteStatus = vxiInstrumentReference.write( scopeCommand );
			} catch (Exception e) {
				if(classBugs) e.printStackTrace();
				return;
			}
			
			// write reports how many bytes it sent. For the six-character command, any count other
			// than 6 is treated as a partial write, and the trace is skipped.
			if ( gpibWriteStatus != scopeCommand.length() )
			{
				pln( "gpibInstrumentReference.write() error" );
				return;
			}
			// Reads the instrument's whole reply as bytes; its first six bytes are skipped during
			// scaling.
			rawScopeData =  vxiInstrumentReference.readBytes( );
			
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		// Order matters: findPulsePeaks reads only scaledWaveformDataPoints, so it must run after
		// the fresh bytes have been scaled.
		scaleScopeData( rawScopeData );
		findPulsePeaks();
	} 
	
	/**
	 * Converts 8000 bytes, starting at data[6], into volts using fixed settings: 0.04 V per count
	 * around a zero of 38.5 counts, with samples 0.8 ns apart. For example, byte 50 gives (50 -
	 * 38.5) * 0.04 = 0.46 V. The offset of 0 leaves the scale factor at 0.04.
	 */
	public void scaleScopeData( byte data[] )
	{
		double voltDiv = .04;
		double offset = 0;
		double zeroPoint = 38.5;
		// Time starts at one step rather than zero, so sample x is stamped (x + 1) * 0.8 ns; the
		// first row reads 0.8 ns.
		double time = 8.00000000000e-10;
		double deltaT = 8.00000000000e-10;

		for ( int x = 0; x < 8000; x++ )
		{
			try 
			{
				scaledWaveformDataPoints[x][0] = time;
				time = time + deltaT;
				// Any negative byte is replaced with 127 in the caller's array before scaling,
				// giving (127 - 38.5) * 0.04 = 3.54 V for that sample.
				if ( (short) data[x+6] < 0 )
					data[x+6] = 127;
				scaledWaveformDataPoints[x][1] = (data[x+6]-zeroPoint)*(voltDiv+offset);			
			} 
			catch (Exception e)
			{
				// A short or null array makes each out-of-range index throw here. By then the time
				// column is already written, the voltage keeps its previous value, and the loop
				// moves to the next point.
				System.out.println(e.toString());
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Windows 1 to 14 are handled by repeated copies of one block, with window k spanning samples
	 * (k - 1) * 500 to k * 500 - 1. The slot-0 totals are then divided and every slot is rescaled.
	 * One line per window is printed before the readings are written.
	 */
	public void findPulsePeaks()
	{
		try {
			int peakStartLocation = 0;
			int peakEndLocation = 500;
			int index = 1;
			
			// Slot 0 accumulates across windows, so it is reset at the start of every trace; the
			// per-window slots are reset inside each block.
			pulseSum[0] = 0; 
			pulseSumWindow[0] = 0;
			pulseRatios[0] = 0;
			// Seeds each location with its window start; window 3, for example, begins at 1000.
			// This is what a window reports when no later sample beats its first one.
			for( int x = 1; x < peaksLocations.length; x++ )
				peaksLocations[x] = (x - 1) * 500;
			
			// The window's first sample is the starting maximum. Only a strictly greater sample
			// moves the peak, so ties keep the earliest index.
			pulsePeaks[index][1] = scaledWaveformDataPoints[peakStartLocation][1];
			pulseSum[index] = 0.0;
			pulseSumWindow[index] = 0.0;
			pulseRatios[index] = 0.0;
			for( int x = peakStartLocation; x < peakEndLocation; x++ )
			{
				// Only positive voltages add to the full sum; negative samples are left out rather
				// than subtracted.
				if( scaledWaveformDataPoints[x][1] > 0)
				{
					pulseSum[index] = pulseSum[index] + scaledWaveformDataPoints[x][1];
				}
				if( scaledWaveformDataPoints[x][1] > pulsePeaks[index][1])
				{
					pulsePeaks[index][1] = scaledWaveformDataPoints[x][1];
					peaksLocations[index] = x;
				}
			}
			
			// The peak window runs from peak - 35 to peak + 35, which is 71 samples; a peak at
			// 1230 sums samples 1195 to 1265. It is taken only when peak - 35 is above 0, so a
			// first-window peak at index 35 or lower gives a window sum of 0.
			if ((peaksLocations[index] - 35) > 0) 
			{
				for(int x = peaksLocations[index]-35; x < peaksLocations[index]+36; x++)
				{
					if( scaledWaveformDataPoints[x][1] > 0)
					{
						pulseSumWindow[index] = pulseSumWindow[index] + scaledWaveformDataPoints[x][1];
					}
				}
			}
			else
				pulseSumWindow[index] = 0;
			
			// A window with no positive sample has a zero full sum, and its ratio then stays 0
			// instead of being divided. Example: a window sum of 4.0 over a full sum of 8.0 gives
			// 0.5, which the final loop shows as 50.
			if( pulseSum[index] != 0)
				pulseRatios[index] = pulseSumWindow[index] / pulseSum[index];
			// The ratio joins slot 0 before the print, while both sums join after it, so the
			// printed line shows only this window's own values.
			pulseRatios[0] = pulseRatios[0] + pulseRatios[index];
			System.out.println("Peak location " + index + " = " +
			peaksLocations[index] + " Peak " + index + " value = " +  printData.format(pulsePeaks[index][1]) +
			" Full pulse " + index + " sum = " + printData.format(pulseSum[index]) +
			" Pulse " + index + " sum window value = " + printData.format(pulseSumWindow[index]) +
			" Pulse " + index + " ratio value = " + printData.format(pulseRatios[index]));
			pulseSum[0] = pulseSum[0] + pulseSum[index]; 
			pulseSumWindow[0] = pulseSumWindow[0] + pulseSumWindow[index];
			
			// Moves to window 2, samples 500 to 999; the block below repeats the steps above for
			// index 2. From here on every peak is at 500 or more, so the lower-bound test always
			// passes.
			peakStartLocation += 500;
			peakEndLocation += 500;
			index +=1;
			pulsePeaks[index][1] = scaledWaveformDataPoints[peakStartLocation][1];
			pulseSum[index] = 0.0;
			pulseSumWindow[index] = 0.0;
			pulseRatios[index] = 0.0;
			for( int x = peakStartLocation; x < peakEndLocation; x++ )
			{
				if( scaledWaveformDataPoints[x][1] > 0)
				{
					pulseSum[index] = pulseSum[index] + scaledWaveformDataPoints[x][1];
				}
				if( scaledWaveformDataPoints[x][1] > pulsePeaks[index][1])
				{
					pulsePeaks[index][1] = scaledWaveformDataPoints[x][1];
					peaksLocations[index] = x;
				}
			}
			
			if ((peaksLocations[index] - 35) > 0) 
			{
				for(int x = peaksLocations[index]-35; x < peaksLocations[index]+36; x++)
				{
					if( scaledWaveformDataPoints[x][1] > 0)
					{
						pulseSumWindow[index] = pulseSumWindow[index] + scaledWaveformDataPoints[x][1];
					}						
				}
			}
			else
				pulseSumWindow[index] = 0;
			
			if( pulseSum[index] != 0)
				pulseRatios[index] = pulseSumWindow[index] / pulseSum[index];
			pulseRatios[0] = pulseRatios[0] + pulseRatios[index];
			System.out.println("Peak location " + index + " = " +
			peaksLocations[index] + " Peak " + index + " value = " +  printData.format(pulsePeaks[index][1]) +
			" Full pulse "+ index + " sum = " + printData.format(pulseSum[index]) +
			" Pulse " + index + " sum window value = " + printData.format(pulseSumWindow[index]) +
			" Pulse " + index + " ratio value = " + printData.format(pulseRatios[index]));
			pulseSum[0] = pulseSum[0] + pulseSum[index]; 
			pulseSumWindow[0] = pulseSumWindow[0] + pulseSumWindow[index];
			
			// Moves to window 3, samples 1000 to 1499.
			peakStartLocation += 500;
			peakEndLocation += 500;
			index +=1;
			pulsePeaks[index][1] = scaledWaveformDataPoints[peakStartLocation][1];
			pulseSum[index] = 0.0;
			pulseSumWindow[index] = 0.0;
			pulseRatios[index] = 0.0;
			for( int x = peakStartLocation; x < peakEndLocation; x++ )
			{
				if( scaledWaveformDataPoints[x][1] > 0)
				{
					pulseSum[index] = pulseSum[index] + scaledWaveformDataPoints[x][1];
				}
				if( scaledWaveformDataPoints[x][1] > pulsePeaks[index][1])
				{
					pulsePeaks[index][1] = scaledWaveformDataPoints[x][1];
					peaksLocations[index] = x;
				}
			}
			
			if ((peaksLocations[index] - 35) > 0) 
			{
				for(int x = peaksLocations[index]-35; x < peaksLocations[index]+36; x++)
				{
					if( scaledWaveformDataPoints[x][1] > 0)
					{
						pulseSumWindow[index] = pulseSumWindow[index] + scaledWaveformDataPoints[x][1];
					}						
				}
			}
			else
				pulseSumWindow[index] = 0;
			
			if( pulseSum[index] != 0)
				pulseRatios[index] = pulseSumWindow[index] / pulseSum[index];
			pulseRatios[0] = pulseRatios[0] + pulseRatios[index];
			System.out.println("Peak location " + index + " = " +
			peaksLocations[index] + " Peak " + index + " value = " +  printData.format(pulsePeaks[index][1]) +
			" Full pulse "+ index + " sum = " + printData.format(pulseSum[index]) +
			" Pulse " + index + " sum window value = " + printData.format(pulseSumWindow[index]) +
			" Pulse " + index + " ratio value = " + printData.format(pulseRatios[index]));
			pulseSum[0] = pulseSum[0] + pulseSum[index]; 
			pulseSumWindow[0] = pulseSumWindow[0] + pulseSumWindow[index];
			
			// Moves to window 4, samples 1500 to 1999.
			peakStartLocation += 500;
			peakEndLocation += 500;
			index +=1;
			pulsePeaks[index][1] = scaledWaveformDataPoints[peakStartLocation][1];
			pulseSum[index] = 0.0;
			pulseSumWindow[index] = 0.0;
			pulseRatios[index] = 0.0;
			for( int x = peakStartLocation; x < peakEndLocation; x++ )
			{
				if( scaledWaveformDataPoints[x][1] > 0)
				{
					pulseSum[index] = pulseSum[index] + scaledWaveformDataPoints[x][1];
				}
				if( scaledWaveformDataPoints[x][1] > pulsePeaks[index][1])
				{
					pulsePeaks[index][1] = scaledWaveformDataPoints[x][1];
					peaksLocations[index] = x;
				}
			}
			
			if ((peaksLocations[index] - 35) > 0) 
			{
				for(int x = peaksLocations[index]-35; x < peaksLocations[index]+36; x++)
				{
					if( scaledWaveformDataPoints[x][1] > 0)
					{
						pulseSumWindow[index] = pulseSumWindow[index] + scaledWaveformDataPoints[x][1];
					}						
				}
			}
			else
				pulseSumWindow[index] = 0;
			
			if( pulseSum[index] != 0)
				pulseRatios[index] = pulseSumWindow[index] / pulseSum[index];
			pulseRatios[0] = pulseRatios[0] + pulseRatios[index];
			System.out.println("Peak location " + index + " = " +
			peaksLocations[index] + " Peak " + index + " value = " +  printData.format(pulsePeaks[index][1]) +
			" Full pulse "+ index + " sum = " + printData.format(pulseSum[index]) +
			" Pulse " + index + " sum window value = " + printData.format(pulseSumWindow[index]) +
			" Pulse " + index + " ratio value = " + printData.format(pulseRatios[index]));
			pulseSum[0] = pulseSum[0] + pulseSum[index]; 
			pulseSumWindow[0] = pulseSumWindow[0] + pulseSumWindow[index];
			
			peakStartLocation += 500;
			peakEndLocation += 500;
			index +=1;
			pulsePeaks[index][1] = scaledWaveformDataPoints[peakStartLocation][1];
			pulseSum[index] = 0.0;
			pulseSumWindow[index] = 0.0;
			pulseRatios[index] = 0.0;
			for( int x = peakStartLocation; x < peakEndLocation; x++ )
			{
				if( scaledWaveformDataPoints[x][1] > 0)
				{
					pulseSum[index] = pulseSum[index] + scaledWaveformDataPoints[x][1];
				}
				if( scaledWaveformDataPoints[x][1] > pulsePeaks[index][1])
				{
					pulsePeaks[index][1] = scaledWaveformDataPoints[x][1];
					peaksLocations[index] = x;
				}
			}
			
			if ((peaksLocations[index] - 35) > 0) 
			{
				for(int x = peaksLocations[index]-35; x < peaksLocations[index]+36; x++)
				{
					if( scaledWaveformDataPoints[x][1] > 0)
					{
						pulseSumWindow[index] = pulseSumWindow[index] + scaledWaveformDataPoints[x][1];
					}						
				}
			}
			else
				pulseSumWindow[index] = 0;
			
			if( pulseSum[index] != 0)
				pulseRatios[index] = pulseSumWindow[index] / pulseSum[index];
			pulseRatios[0] = pulseRatios[0] + pulseRatios[index];
			System.out.println("Peak location " + index + " = " +
			peaksLocations[index] + " Peak " + index + " value = " +  printData.format(pulsePeaks[index][1]) +
			" Full pulse "+ index + " sum = " + printData.format(pulseSum[index]) +
			" Pulse " + index + " sum window value = " + printData.format(pulseSumWindow[index]) +
			" Pulse " + index + " ratio value = " + printData.format(pulseRatios[index]));
			pulseSum[0] = pulseSum[0] + pulseSum[index]; 
			pulseSumWindow[0] = pulseSumWindow[0] + pulseSumWindow[index];
			
			peakStartLocation += 500;
			peakEndLocation += 500;
			index +=1;
			pulsePeaks[index][1] = scaledWaveformDataPoints[peakStartLocation][1];
			pulseSum[index] = 0.0;
			pulseSumWindow[index] = 0.0;
			pulseRatios[index] = 0.0;
			for( int x = peakStartLocation; x < peakEndLocation; x++ )
			{
				if( scaledWaveformDataPoints[x][1] > 0)
				{
					pulseSum[index] = pulseSum[index] + scaledWaveformDataPoints[x][1];
				}
				if( scaledWaveformDataPoints[x][1] > pulsePeaks[index][1])
				{
					pulsePeaks[index][1] = scaledWaveformDataPoints[x][1];
					peaksLocations[index] = x;
				}
			}
			
			if ((peaksLocations[index] - 35) > 0) 
			{
				for(int x = peaksLocations[index]-35; x < peaksLocations[index]+36; x++)
				{
					if( scaledWaveformDataPoints[x][1] > 0)
					{
						pulseSumWindow[index] = pulseSumWindow[index] + scaledWaveformDataPoints[x][1];
					}						
				}
			}
			else
				pulseSumWindow[index] = 0;
			
			if( pulseSum[index] != 0)
				pulseRatios[index] = pulseSumWindow[index] / pulseSum[index];
			pulseRatios[0] = pulseRatios[0] + pulseRatios[index];
			System.out.println("Peak location " + index + " = " +
			peaksLocations[index] + " Peak " + index + " value = " +  printData.format(pulsePeaks[index][1]) +
			" Full pulse "+ index + " sum = " + printData.format(pulseSum[index]) +
			" Pulse " + index + " sum window value = " + printData.format(pulseSumWindow[index]) +
			" Pulse " + index + " ratio value = " + printData.format(pulseRatios[index]));
			pulseSum[0] = pulseSum[0] + pulseSum[index]; 
			pulseSumWindow[0] = pulseSumWindow[0] + pulseSumWindow[index];
			
			peakStartLocation += 500;
			peakEndLocation += 500;
			index +=1;
			pulsePeaks[index][1] = scaledWaveformDataPoints[peakStartLocation][1];
			pulseSum[index] = 0.0;
			pulseSumWindow[index] = 0.0;
			pulseRatios[index] = 0.0;
			for( int x = peakStartLocation; x < peakEndLocation; x++ )
			{
				if( scaledWaveformDataPoints[x][1] > 0)
				{
					pulseSum[index] = pulseSum[index] + scaledWaveformDataPoints[x][1];
				}
				if( scaledWaveformDataPoints[x][1] > pulsePeaks[index][1])
				{
					pulsePeaks[index][1] = scaledWaveformDataPoints[x][1];
					peaksLocations[index] = x;
				}
			}
			
			if ((peaksLocations[index] - 35) > 0) 
			{
				for(int x = peaksLocations[index]-35; x < peaksLocations[index]+36; x++)
				{
					if( scaledWaveformDataPoints[x][1] > 0)
					{
						pulseSumWindow[index] = pulseSumWindow[index] + scaledWaveformDataPoints[x][1];
					}						
				}
			}
			else
				pulseSumWindow[index] = 0;
			
			if( pulseSum[index] != 0)
				pulseRatios[index] = pulseSumWindow[index] / pulseSum[index];
			pulseRatios[0] = pulseRatios[0] + pulseRatios[index];
			System.out.println("Peak location " + index + " = " +
			peaksLocations[index] + " Peak " + index + " value = " +  printData.format(pulsePeaks[index][1]) +
			" Full pulse "+ index + " sum = " + printData.format(pulseSum[index]) +
			" Pulse " + index + " sum window value = " + printData.format(pulseSumWindow[index]) +
			" Pulse " + index + " ratio value = " + printData.format(pulseRatios[index]));
			pulseSum[0] = pulseSum[0] + pulseSum[index]; 
			pulseSumWindow[0] = pulseSumWindow[0] + pulseSumWindow[index];
			
			// Moves to window 8, samples 3500 to 3999.
			peakStartLocation += 500;
			peakEndLocation += 500;
			index +=1;
			pulsePeaks[index][1] = scaledWaveformDataPoints[peakStartLocation][1];
			pulseSum[index] = 0.0;
			pulseSumWindow[index] = 0.0;
			pulseRatios[index] = 0.0;
			for( int x = peakStartLocation; x < peakEndLocation; x++ )
			{
				if( scaledWaveformDataPoints[x][1] > 0)
				{
					pulseSum[index] = pulseSum[index] + scaledWaveformDataPoints[x][1];
				}
				if( scaledWaveformDataPoints[x][1] > pulsePeaks[index][1])
				{
					pulsePeaks[index][1] = scaledWaveformDataPoints[x][1];
					peaksLocations[index] = x;
				}
			}
			
			if ((peaksLocations[index] - 35) > 0) 
			{
				for(int x = peaksLocations[index]-35; x < peaksLocations[index]+36; x++)
				{
					if( scaledWaveformDataPoints[x][1] > 0)
					{
						pulseSumWindow[index] = pulseSumWindow[index] + scaledWaveformDataPoints[x][1];
					}						
				}
			}
			else
				pulseSumWindow[index] = 0;
			
			if( pulseSum[index] != 0)
				pulseRatios[index] = pulseSumWindow[index] / pulseSum[index];
			pulseRatios[0] = pulseRatios[0] + pulseRatios[index];
			System.out.println("Peak location " + index + " = " +
			peaksLocations[index] + " Peak " + index + " value = " +  printData.format(pulsePeaks[index][1]) +
			" Full pulse "+ index + " sum = " + printData.format(pulseSum[index]) +
			" Pulse " + index + " sum window value = " + printData.format(pulseSumWindow[index]) +
			" Pulse " + index + " ratio value = " + printData.format(pulseRatios[index]));
			pulseSum[0] = pulseSum[0] + pulseSum[index]; 
			pulseSumWindow[0] = pulseSumWindow[0] + pulseSumWindow[index];
			
			peakStartLocation += 500;
			peakEndLocation += 500;
			index +=1;
			pulsePeaks[index][1] = scaledWaveformDataPoints[peakStartLocation][1];
			pulseSum[index] = 0.0;
			pulseSumWindow[index] = 0.0;
			pulseRatios[index] = 0.0;
			for( int x = peakStartLocation; x < peakEndLocation; x++ )
			{
				if( scaledWaveformDataPoints[x][1] > 0)
				{
					pulseSum[index] = pulseSum[index] + scaledWaveformDataPoints[x][1];
				}
				if( scaledWaveformDataPoints[x][1] > pulsePeaks[index][1])
				{
					pulsePeaks[index][1] = scaledWaveformDataPoints[x][1];
					peaksLocations[index] = x;
				}
			}
			
			if ((peaksLocations[index] - 35) > 0) 
			{
				for(int x = peaksLocations[index]-35; x < peaksLocations[index]+36; x++)
				{
					if( scaledWaveformDataPoints[x][1] > 0)
					{
						pulseSumWindow[index] = pulseSumWindow[index] + scaledWaveformDataPoints[x][1];
					}						
				}
			}
			else
				pulseSumWindow[index] = 0;
			
			if( pulseSum[index] != 0)
				pulseRatios[index] = pulseSumWindow[index] / pulseSum[index];
			pulseRatios[0] = pulseRatios[0] + pulseRatios[index];
			System.out.println("Peak location " + index + " = " +
			peaksLocations[index] + " Peak " + index + " value = " +  printData.format(pulsePeaks[index][1]) +
			" Full pulse "+ index + " sum = " + printData.format(pulseSum[index]) +
			" Pulse " + index + " sum window value = " + printData.format(pulseSumWindow[index]) +
			" Pulse " + index + " ratio value = " + printData.format(pulseRatios[index]));
			pulseSum[0] = pulseSum[0] + pulseSum[index]; 
			pulseSumWindow[0] = pulseSumWindow[0] + pulseSumWindow[index];
			
			peakStartLocation += 500;
			peakEndLocation += 500;
			index +=1;
			pulsePeaks[index][1] = scaledWaveformDataPoints[peakStartLocation][1];
			pulseSum[index] = 0.0;
			pulseSumWindow[index] = 0.0;
			pulseRatios[index] = 0.0;
			for( int x = peakStartLocation; x < peakEndLocation; x++ )
			{
				if( scaledWaveformDataPoints[x][1] > 0)
				{
					pulseSum[index] = pulseSum[index] + scaledWaveformDataPoints[x][1];
				}
				if( scaledWaveformDataPoints[x][1] > pulsePeaks[index][1])
				{
					pulsePeaks[index][1] = scaledWaveformDataPoints[x][1];
					peaksLocations[index] = x;
				}
			}
			
			if ((peaksLocations[index] - 35) > 0) 
			{
				for(int x = peaksLocations[index]-35; x < peaksLocations[index]+36; x++)
				{
					if( scaledWaveformDataPoints[x][1] > 0)
					{
						pulseSumWindow[index] = pulseSumWindow[index] + scaledWaveformDataPoints[x][1];
					}						
				}
			}
			else
				pulseSumWindow[index] = 0;
			
			if( pulseSum[index] != 0)
				pulseRatios[index] = pulseSumWindow[index] / pulseSum[index];
			pulseRatios[0] = pulseRatios[0] + pulseRatios[index];
			System.out.println("Peak location " + index + " = " +
			peaksLocations[index] + " Peak " + index + " value = " +  printData.format(pulsePeaks[index][1]) +
			" Full pulse "+ index + " sum = " + printData.format(pulseSum[index]) +
			" Pulse " + index + " sum window value = " + printData.format(pulseSumWindow[index]) +
			" Pulse " + index + " ratio value = " + printData.format(pulseRatios[index]));
			pulseSum[0] = pulseSum[0] + pulseSum[index]; 
			pulseSumWindow[0] = pulseSumWindow[0] + pulseSumWindow[index];
			
			peakStartLocation += 500;
			peakEndLocation += 500;
			index +=1;
			pulsePeaks[index][1] = scaledWaveformDataPoints[peakStartLocation][1];
			pulseSum[index] = 0.0;
			pulseSumWindow[index] = 0.0;
			pulseRatios[index] = 0.0;
			for( int x = peakStartLocation; x < peakEndLocation; x++ )
			{
				if( scaledWaveformDataPoints[x][1] > 0)
				{
					pulseSum[index] = pulseSum[index] + scaledWaveformDataPoints[x][1];
				}
				if( scaledWaveformDataPoints[x][1] > pulsePeaks[index][1])
				{
					pulsePeaks[index][1] = scaledWaveformDataPoints[x][1];
					peaksLocations[index] = x;
				}
			}
			
			if ((peaksLocations[index] - 35) > 0) 
			{
				for(int x = peaksLocations[index]-35; x < peaksLocations[index]+36; x++)
				{
					if( scaledWaveformDataPoints[x][1] > 0)
					{
						pulseSumWindow[index] = pulseSumWindow[index] + scaledWaveformDataPoints[x][1];
					}						
				}
			}
			else
				pulseSumWindow[index] = 0;
			
			if( pulseSum[index] != 0)
				pulseRatios[index] = pulseSumWindow[index] / pulseSum[index];
			pulseRatios[0] = pulseRatios[0] + pulseRatios[index];
			System.out.println("Peak location " + index + " = " +
			peaksLocations[index] + " Peak " + index + " value = " +  printData.format(pulsePeaks[index][1]) +
			" Full pulse "+ index + " sum = " + printData.format(pulseSum[index]) +
			" Pulse " + index + " sum window value = " + printData.format(pulseSumWindow[index]) +
			" Pulse " + index + " ratio value = " + printData.format(pulseRatios[index]));
			pulseSum[0] = pulseSum[0] + pulseSum[index]; 
			pulseSumWindow[0] = pulseSumWindow[0] + pulseSumWindow[index];
			
			peakStartLocation += 500;
			peakEndLocation += 500;
			index +=1;
			pulsePeaks[index][1] = scaledWaveformDataPoints[peakStartLocation][1];
			pulseSum[index] = 0.0;
			pulseSumWindow[index] = 0.0;
			pulseRatios[index] = 0.0;
			for( int x = peakStartLocation; x < peakEndLocation; x++ )
			{
				if( scaledWaveformDataPoints[x][1] > 0)
				{
					pulseSum[index] = pulseSum[index] + scaledWaveformDataPoints[x][1];
				}
				if( scaledWaveformDataPoints[x][1] > pulsePeaks[index][1])
				{
					pulsePeaks[index][1] = scaledWaveformDataPoints[x][1];
					peaksLocations[index] = x;
				}
			}
			
			if ((peaksLocations[index] - 35) > 0) 
			{
				for(int x = peaksLocations[index]-35; x < peaksLocations[index]+36; x++)
				{
					if( scaledWaveformDataPoints[x][1] > 0)
					{
						pulseSumWindow[index] = pulseSumWindow[index] + scaledWaveformDataPoints[x][1];
					}						
				}
			}
			else
				pulseSumWindow[index] = 0;
			
			if( pulseSum[index] != 0)
				pulseRatios[index] = pulseSumWindow[index] / pulseSum[index];
			pulseRatios[0] = pulseRatios[0] + pulseRatios[index];
			System.out.println("Peak location " + index + " = " +
			peaksLocations[index] + " Peak " + index + " value = " +  printData.format(pulsePeaks[index][1]) +
			" Full pulse "+ index + " sum = " + printData.format(pulseSum[index]) +
			" Pulse " + index + " sum window value = " + printData.format(pulseSumWindow[index]) +
			" Pulse " + index + " ratio value = " + printData.format(pulseRatios[index]));
			pulseSum[0] = pulseSum[0] + pulseSum[index]; 
			pulseSumWindow[0] = pulseSumWindow[0] + pulseSumWindow[index];
			
			peakStartLocation += 500;
			peakEndLocation += 500;
			index +=1;
			pulsePeaks[index][1] = scaledWaveformDataPoints[peakStartLocation][1];
			pulseSum[index] = 0.0;
			pulseSumWindow[index] = 0.0;
			pulseRatios[index] = 0.0;
			for( int x = peakStartLocation; x < peakEndLocation; x++ )
			{
				if( scaledWaveformDataPoints[x][1] > 0)
				{
					pulseSum[index] = pulseSum[index] + scaledWaveformDataPoints[x][1];
				}
				if( scaledWaveformDataPoints[x][1] > pulsePeaks[index][1])
				{
					pulsePeaks[index][1] = scaledWaveformDataPoints[x][1];
					peaksLocations[index] = x;
				}
			}
			
			if ((peaksLocations[index] - 35) > 0) 
			{
				for(int x = peaksLocations[index]-35; x < peaksLocations[index]+36; x++)
				{
					if( scaledWaveformDataPoints[x][1] > 0)
					{
						pulseSumWindow[index] = pulseSumWindow[index] + scaledWaveformDataPoints[x][1];
					}						
				}
			}
			else
				pulseSumWindow[index] = 0;
			
			if( pulseSum[index] != 0)
				pulseRatios[index] = pulseSumWindow[index] / pulseSum[index];
			pulseRatios[0] = pulseRatios[0] + pulseRatios[index];
			System.out.println("Peak location " + index + " = " +
			peaksLocations[index] + " Peak " + index + " value = " +  printData.format(pulsePeaks[index][1]) +
			" Full pulse "+ index + " sum = " + printData.format(pulseSum[index]) +
			" Pulse " + index + " sum window value = " + printData.format(pulseSumWindow[index]) +
			" Pulse " + index + " ratio value = " + printData.format(pulseRatios[index]));
			pulseSum[0] = pulseSum[0] + pulseSum[index]; 
			pulseSumWindow[0] = pulseSumWindow[0] + pulseSumWindow[index];
			
			// Moves to window 14, samples 6500 to 6999; this is the last window processed before
			// the totals are reduced.
			peakStartLocation += 500;
			peakEndLocation += 500;
			index +=1;
			pulsePeaks[index][1] = scaledWaveformDataPoints[peakStartLocation][1];
			pulseSum[index] = 0.0;
			pulseSumWindow[index] = 0.0;
			pulseRatios[index] = 0.0;
			for( int x = peakStartLocation; x < peakEndLocation; x++ )
			{
				if( scaledWaveformDataPoints[x][1] > 0)
				{
					pulseSum[index] = pulseSum[index] + scaledWaveformDataPoints[x][1];
				}
				if( scaledWaveformDataPoints[x][1] > pulsePeaks[index][1])
				{
					pulsePeaks[index][1] = scaledWaveformDataPoints[x][1];
					peaksLocations[index] = x;
				}
			}
			
			// This block also requires peak + 36 to be below 8000, which keeps the 71-sample
			// window inside the 8000-row array.
			if ((peaksLocations[index] - 35) > 0 && (peaksLocations[index] + 36 < 8000)) 
			{
				for(int x = peaksLocations[index]-35; x < peaksLocations[index]+36; x++)
				{
					if( scaledWaveformDataPoints[x][1] > 0)
					{
						pulseSumWindow[index] = pulseSumWindow[index] + scaledWaveformDataPoints[x][1];
					}						
				}
			}
			else
				pulseSumWindow[index] = 0;
			
			if( pulseSum[index] != 0)
				pulseRatios[index] = pulseSumWindow[index] / pulseSum[index];
			pulseRatios[0] = pulseRatios[0] + pulseRatios[index];
			System.out.println("Peak location " + index + " = " +
			peaksLocations[index] + " Peak " + index + " value = " +  printData.format(pulsePeaks[index][1]) +
			" Full pulse "+ index + " sum = " + printData.format(pulseSum[index]) +
			" Pulse " + index + " sum window value = " + printData.format(pulseSumWindow[index]) +
			" Pulse " + index + " ratio value = " + printData.format(pulseRatios[index]));
			pulseSum[0] = pulseSum[0] + pulseSum[index]; 
			pulseSumWindow[0] = pulseSumWindow[0] + pulseSumWindow[index];
			
			// Divides the slot-0 totals by 16. For example, ratios totalling 8.0 become 0.5, which
			// the next loop turns into 50.
			pulseSum[0] = pulseSum[0]/16;
			pulseSumWindow[0] = pulseSumWindow[0]/16;
			pulseRatios[0] = pulseRatios[0]/16;
			
			// Rescales every slot, including slot 0: sums are divided by 208.0 and ratios are
			// multiplied by 100.0 to give percent. For example, a raw sum of 41.6 becomes 0.2.
			for( int x = 0; x < pulseSum.length; x++ )
			{
				pulseSum[x] = pulseSum[x]/208.0;
				pulseSumWindow[x] = pulseSumWindow[x]/208.0;
				pulseRatios[x] = pulseRatios[x]*100.0;
			}
			System.out.println("Pulse sum average = " + printData.format(pulseSum[0]) +
			  " Pulse window sum average " + printData.format(pulseSumWindow[0]) +
			   " Pulse ratio average " + printData.format(pulseRatios[0]));
		} 
		catch (Exception e) {
			e.printStackTrace();
			return;
		}
							
		try
		{
			// Each whole array is written from index 0, so slot 0 carries the reduced totals and
			// slots 1 upward carry the windows. Only AcnetException is caught, and the first
			// failing call stops the remaining writes.
			m_wcmint.putScaled( 0, pulseSum);
			m_wcminc.putScaled( 0 , pulseSumWindow);
			m_wcmqf.putScaled( 0 , pulseRatios);
			// Slot 0 of the peak reading is written as 0.0 rather than a location; the loop below
			// then writes each window's sample index.
			m_wcmpk.putScaled( 0 , 0.0 );
			
			for( int x = 1; x < peaksLocations.length; x++ )
			{
				m_wcmpk.putScaled( x , peaksLocations[x]);
			}
			
		}
		catch (AcnetException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Returns the static flag, which is shared by every instance.
	 */
	public static boolean isClassBugs() 
	{
		return classBugs;
	}

	@Override
	public void update(DataEvent event, DataEvent clockEvent) {
		if( ((ClockEvent) clockEvent).getClockEventNumber() == 147 )
		{
			getScopeDataTrace();
		}
		
	}
	/**
	 * Prints one line to standard output; used for the setup and constructor messages.
	 */
	static void pln( String s )
	{
		System.out.println( s );
	}
}
