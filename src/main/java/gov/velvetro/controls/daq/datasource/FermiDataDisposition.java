/*
 * Carries device readings from the data-acquisition side to FermiDataListener objects on the Java
 * client. The DAE-level overrides turn each reading into raw bytes, ScaledData or an exception and
 * forward it through the DispositionRMI callback, which is exported over RMI unless RMI callbacks
 * are suppressed. On the client, DispositionCallback stores each reading in per-index arrays, and
 * each data-complete message copies those arrays into a Packet on a queue. A dispatch thread,
 * started by schedulerBegin, builds a FermiData object from each Packet through the FermiDataItem
 * and fires it to the registered listeners until the job completes. establishCallback must run
 * before the DAE-level methods, because they forward through the callback it creates.
 */
package gov.velvetro.controls.daq.datasource;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobCompleting;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.events.DefaultDataEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.CompoundDaqItem;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.items.fermidata.DaqData;
import gov.velvetro.controls.daq.items.fermidata.FermiData;
import gov.velvetro.controls.daq.items.fermidata.FermiDataItem;
import gov.velvetro.controls.daq.items.fermidata.FermiDataListener;
import gov.velvetro.controls.daq.items.fermidata.FermiDataListenerSupport;
import gov.velvetro.controls.daq.items.fermidata.ScaledData;
import gov.velvetro.controls.daq.items.fermidata.ScaledDataHolder;
import gov.velvetro.controls.daq.schedulers.DataScheduler;
import gov.velvetro.controls.daq.util.AcnetErrorException;
import gov.velvetro.controls.daq.util.AcnetException;

import java.rmi.NoSuchObjectException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * This is the <code>DataDisposition</code> class that collects device data
 * and forwards it as FermiData objects to
 * {@link gov.velvetro.controls.daq.items.fermidata.FermiDataListener FermiDataListener}
 * instances on the Java client.
 */
public class FermiDataDisposition extends DataSource
{
	//
	// Static information
	//
	private static final long serialVersionUID = 1L;
	
	/** Enables debug output for this class.
	 */
	public static boolean classBugs = Boolean.getBoolean( "FermiDataDisposition.classBugs" );
	
	/**
	 * Client-side call counters, reported by reportStatistics when non-zero; they are incremented
	 * without any lock.
	 */
	private static        int numEstablishCallbackClient = 0;
	private static        int numExportedClient = 0;
	private static        int numExportFailClient = 0;
	private static        int numLocalClient = 0;
	private static        int numUnexportedClient = 0;
	private static        int numPingsClient = 0;
	private static        int numSchedulerBeginClient = 0;
	private static        int numCompletionParametersClient = 0;
	private static        int numReceiveScaledDataClient = 0;
	private static        int numReceiveRawDataClient = 0;
	private static        int numReceiveExceptionClient= 0;
	private static        int numReceiveDataCompleteClient = 0;
	private static        int numJobCompletingClient = 0;
	private static        int numSchedulerEndClient = 0;
	
	/**
	 * Server-side call counters; numRemoteExceptionServer counts every failed forward through the
	 * callback.
	 */
	private static        int numSchedulerBeginServer = 0;
	private static        int numCompletionParametersServer = 0;
	private static        int numReceiveDataServer = 0;
	private static        int numReceiveDataCompleteServer = 0;
	private static        int numRemoteExceptionServer = 0;
	private static        int numSchedulerEndServer = 0;
	
	/**
	 * Counts reportStatistics calls; it is incremented before the report is built, so it always
	 * shows up in the report.
	 */
	private static        int numReportStatistics = 0;
	 
	//
	// Instance information
	//
	private transient String          prefix = null;
	/**
	 * Not transient, unlike the other per-job fields, so it is serialized with the disposition; an
	 * exported DispositionCallback is replaced by its RMI stub when serialized, so calls on the
	 * receiving side travel back to the client.
	 */
	private           DispositionRMI  callback = null;
	/**
	 * One flag per return index, recreated by completionParameters and cleared to null by
	 * schedulerEnd; receiveData reads it to decide whether the WhatDaq still has to be sent.
	 */
	private transient boolean[]       sentWhatDaq = null;         // Which indices have already sent their WhatDaq.
	/**
	 * Client-side item that turns each queued Packet into the FermiData object handed to
	 * listeners.
	 */
	private transient FermiDataItem   dataItem;
	/**
	 * Passed to buildFermiDataObject, and when true receiveData sends nothing for an unchanged
	 * non-repetitive repeat.
	 */
	private final     boolean         changeOnly;
	
	/**
	 * Holds the listeners that the dispatch thread fires FermiData to, with this disposition as
	 * the event source.
	 */
	private final transient FermiDataListenerSupport listenerSupport = new FermiDataListenerSupport( this );

	/**
	 * The basic constructor.  
	 */
	public FermiDataDisposition()
	{
		this( false );
	}
	
	/**
	 * The basic constructor.
	 * 
	 * @param changeOnly Only send data changes if and only if
	 * it is indicated that the data has changed.
	 */
	public FermiDataDisposition( boolean changeOnly )
	{
		super( 21 ) ;
		this.changeOnly = changeOnly;
		// prefix is transient, so a deserialized copy has it null and toString then reports "***
		// Server: " instead of "*** Client: ".
		prefix = "*** Client: ";
	}
//
// DataSource methods
//
	public void establishCallback( DaqJob job, FermiDataItem dataItem, boolean ignored )
	{
		numEstablishCallbackClient++;
		
		if( classBugs )
			System.out.println( this + "Establishing callback" );
		
		this.dataItem = dataItem;
		
		dataItem.pushFermiDataIndex( 0 );  
		
		// Registers itself as a job-completing observer on the job and exports itself for RMI
		// unless callbacks are suppressed.
		callback = new DispositionCallback( job );
	}
	
//
// DaqJobObserver impl
// These methods are down at the DAE level and have to be sent via RMI.
//
	@Override
	public void schedulerBegin(DataScheduler scheduler)
	{	
		numSchedulerBeginServer++;
		
		if( classBugs )
			System.out.println( this + "schedulerBegin " + scheduler );


		try
		{
			// On the client this starts the dispatch thread that delivers queued Packets to
			// listeners.
			callback.schedulerBegin();
		}
		catch( RemoteException e )
		{
			numRemoteExceptionServer++;
			System.out.println( "Unable to send schedulerBegin: " + e );
			// On failure the connection is reported lost, but the superclass is still told that
			// the scheduler began.
			connectionLost();
		}

		super.schedulerBegin(scheduler);
	}
	
//
//	The following methods are down at the DAE level and are forwarded
//  to the <code>DispositionCallback</code>.
//
	@Override
	public void completionParameters(DataScheduler scheduler, int numReturns, boolean repetitive)
	{
		numCompletionParametersServer++;
		
		if( classBugs )
			System.out.println( this + "completionParameters()  " +
					           "numReturns=" + numReturns + "  " +
					           "Repetitive: " + repetitive );
		
		
		try
		{
			// A fresh array per cycle, sized to the number of returns, so every index starts as
			// not yet sent.
			sentWhatDaq = new boolean[numReturns];
			Arrays.fill( sentWhatDaq, false );
			// The client allocates its per-index arrays of the same size here, so index values in
			// later receiveData calls must lie in 0..numReturns-1.
			callback.completionParameters( numReturns, repetitive );
		}
		catch( RemoteException e )
		{
			numRemoteExceptionServer++;
			System.out.println( "Unable to send completion parameters: " + e );
			connectionLost();
		}

		super.completionParameters(scheduler, numReturns, repetitive);
	}
	
	@Override
	public void receiveData(WhatDaq whatDaq, int index, int acnetStatus, int offset, byte[] rawData, Date timeStamp,
							CollectionContext collectionContext, boolean repetitive)
	{
		numReceiveDataServer++;
		
		if( classBugs )
			System.out.println( this + "|" + whatDaq + "| id: " + index +
								"," + whatDaq.getReceiveDataId() + " " + timeStamp );

		
		// The WhatDaq is only passed to the callback the first time an index is seen;
		// repeats send a null WhatDaq and the callback keeps the one it already has.
		
		try
		{
			// The WhatDaq goes across only on the first delivery for an index; for example with
			// numReturns 2, the first call for index 0 sends it and later calls for index 0 send
			// null, and the client keeps the one it stored.
			WhatDaq updatedWhatDaq = sentWhatDaq[ index ] ? null : whatDaq;

			// A non-zero status is sent as an AcnetErrorException, and no data is read from
			// rawData.
			if( acnetStatus != 0 )
			{
				callback.receiveData( index, updatedWhatDaq, 
						              new AcnetErrorException( acnetStatus ), timeStamp, collectionContext );
			}
			else if( !repetitive && sentWhatDaq[ index ] )
			{
				// A repeat of an already-sent index in a non-repetitive job: with changeOnly
				// nothing is sent, otherwise a typed null goes to the matching overload so the
				// client updates only the timestamp and context.
				if( !changeOnly )
				{
					// Send null data so the timestamp and context are still updated.
					if( whatDaq.getScaling() == null )
						callback.receiveData( index, updatedWhatDaq, (byte[])null, timeStamp, collectionContext );
					else
						callback.receiveData( index, updatedWhatDaq, (ScaledData)null, timeStamp, collectionContext );
				}
			}
			else if( whatDaq.getScaling() == null )
			{
				// Exactly getLength bytes are copied starting at offset, so rawData may hold
				// several readings; for example a length of 4 at offset 8 copies bytes 8 to 11.
				byte data[] = new byte[whatDaq.getLength()];
				System.arraycopy( rawData, offset, data, 0, data.length );
				callback.receiveData( index, updatedWhatDaq, data, timeStamp, collectionContext );
			}
			else
			{
				try
				{				
					// Scaling failures do not abort delivery; the AcnetException is forwarded to
					// the client in place of data.
					ScaledData data = whatDaq.scaleForFermiDataDisposition( rawData, offset );
					callback.receiveData( index, updatedWhatDaq, data, timeStamp, collectionContext );
				}
				catch( AcnetException e )
				{
					callback.receiveData( index, updatedWhatDaq, e, timeStamp, collectionContext );
				}
			}
			// Reached only when the forward succeeded; after a RemoteException the index stays
			// unsent, so its WhatDaq would be sent again.
			sentWhatDaq[ index ] = true;		
		}
		catch( RemoteException e )
		{
			numRemoteExceptionServer++;
			System.out.println( "Unable to send data: " + e );
			connectionLost();
		}
		finally
		{
			// completionCheck runs for every call, including failed forwards.
			this.completionCheck( index );
		}
	}
	
	@Override
	public void receiveDataComplete()
	{
		if( classBugs )
			System.out.println( this + "receiveDataComplete()" );
		
		// Both completion variants share this forward, which makes the client queue a Packet for
		// the current cycle.
		doReceiveDataComplete();
		
		super.receiveDataComplete();
	}
	
	@Override
	public void receiveDataRepetitiveComplete()
	{
		if( classBugs )
			System.out.println( this + "receiveDataRepetitiveComplete()" );
		
		doReceiveDataComplete();
		
		super.receiveDataRepetitiveComplete();
	}
	
	private void doReceiveDataComplete()
	{
		try
		{
			numReceiveDataCompleteServer++;
			// The server counter is incremented before the call, so it also counts attempts that
			// fail.
			callback.receiveDataComplete();
		}
		catch( RemoteException e )
		{
			numRemoteExceptionServer++;
			System.out.println( "Unable to send data complete message: " + e );
			connectionLost();
		}
	}
	
	@Override
	public void schedulerEnd(int status)
	{
		numSchedulerEndServer++;
		
		if( classBugs )
			System.out.println( this + "schedulerEnd  status=" + status );

		// Any receiveData call after this point and before the next completionParameters would
		// find no array.
		sentWhatDaq = null;  // Remove reference.
		
		try
		{
			// This triggers the client to unexport its callback.
			callback.schedulerEnd();
		}
		catch( RemoteException e )
		{
			numRemoteExceptionServer++;
			// Unlike the other forwards, a failure here does not call connectionLost.
			System.out.println( "Unable to send schedulerEnd: " + e );
		}

		super.schedulerEnd(status);
	}
	
	@Override
	public void setSuppressRMICallback()
	{
		if( classBugs )
			System.out.println( this + "RMI callback suppressed" );
		super.setSuppressRMICallback();
	}
	
	@Override
	public String toString()
	{
		// Used as the prefix of every debug line, so the output shows whether it came from the
		// client or the server copy.
		return (prefix == null ? "*** Server: " : prefix) + "FermiDataDisposition "; 
	}
	
//
// FermiDataDisposition "client" methods.  GUI classes use these to interact with this DataDisposition
//
	/**
	 * Add a listener to receive FermiData indications.  FermiData injections are Java
	 * events carrying data specific to a class of daqitem.  For the devices item, the
	 * data is encapsulated in <code>DaqData</code> instances.
	 * 
	 * @see FermiData
	 * @see DaqData
	 * @param listener
	 */
	public void addFermiDataListener( FermiDataListener listener )
	{
		// Listeners are called on the dispatch thread, not on the thread that receives the RMI
		// calls.
		listenerSupport.addFermiDataListener( listener );
	}
	
	/**
	 * Remove a listener to stop receiving FermiData indications.
	 * @see #addFermiDataListener(FermiDataListener)
	 * @param listener
	 */
	public void removeFermiDataListener( FermiDataListener listener )
	{
		listenerSupport.removeFermiDataListener( listener );
	}
	
//
// Debugging related information
//
	/**
	 * Mutator for the classBugs flag.
	 * @param state Flag that is handled by this class
	 */
	public static void setClassBugs( boolean state )
	{
		classBugs = state;
	}
	
	/**
	 * Acccessor for the classBugs.
	 * @return true if class bugs is enabled.
	 */
	public static boolean isClassBugs()
	{
		return classBugs;
	}
	
	/**
	 * Reports the call counters of this class that are non-zero.
	 * @return The statistics text
	 */
	public static synchronized String reportStatistics()
	{
		numReportStatistics++;
		
		// For example, after one establishCallback and one ping, the report lists
		// numEstablishCallbackClient: 1, numPingsClient: 1 and numReportStatistics: 1.
		StringBuffer sb = new StringBuffer( "FermiDataDisposition statistics:" );
		if( numEstablishCallbackClient != 0 )
			sb.append( "\n\tnumEstablishCallbackClient: " + numEstablishCallbackClient);
		if( numExportedClient != 0 )
			sb.append( "\n\tnumExportedClient: " + numExportedClient);
		if( numExportFailClient != 0 )
			sb.append( "\n\tnumExportFailClient: " + numExportFailClient);
		if( numLocalClient != 0 )
			sb.append( "\n\tnumLocalClient: " + numLocalClient);
		if( numUnexportedClient != 0 )
			sb.append( "\n\tnumUnexportedClient: " + numUnexportedClient);
		if( numPingsClient != 0 )
			sb.append( "\n\tnumPingsClient: " + numPingsClient);
		if( numSchedulerBeginClient != 0 )
			sb.append( "\n\tnumSchedulerBeginClient: " + numSchedulerBeginClient);
		if( numCompletionParametersClient != 0 )
			sb.append( "\n\tnumCompletionParametersClient: " + numCompletionParametersClient);
		if( numReceiveScaledDataClient != 0 )
			sb.append( "\n\tnumReceiveScaledDataClient: " + numReceiveScaledDataClient);
		if( numReceiveRawDataClient != 0 )
			sb.append( "\n\tnumReceiveRawDataClient: " + numReceiveRawDataClient);
		if( numReceiveExceptionClient != 0 )
			sb.append( "\n\tnumReceiveExceptionClient: " + numReceiveExceptionClient);
		if( numReceiveDataCompleteClient != 0 )
			sb.append( "\n\tnumReceiveDataCompleteClient: " + numReceiveDataCompleteClient);	
		if( numJobCompletingClient != 0 )
			sb.append( "\n\tnumJobCompletingClient: " + numJobCompletingClient);	
		if( numSchedulerEndClient != 0 )
			sb.append( "\n\tnumSchedulerEndClient: " + numSchedulerEndClient);	
		 
		if( numSchedulerBeginServer != 0 )
			sb.append( "\n\tnumSchedulerBeginServer: " + numSchedulerBeginServer);
		if( numCompletionParametersServer != 0 )
			sb.append( "\n\tnumCompletionParametersServer: " + numCompletionParametersServer);
		if( numReceiveDataServer!= 0 )
			sb.append( "\n\tnumReceiveDataServer: " + numReceiveDataServer);
		if( numReceiveDataCompleteServer != 0 )
			sb.append( "\n\tnumReceiveDataCompleteServer: " + numReceiveDataCompleteServer);
		if( numRemoteExceptionServer != 0 )
			sb.append( "\n\tnumRemoteExceptionServer: " + numRemoteExceptionServer);
		if( numSchedulerEndServer != 0 )
			sb.append( "\n\tnumSchedulerEndServer: " + numSchedulerEndServer);

		if( numReportStatistics != 0 )
			sb.append( "\n\tnumReportStatistics: " + numReportStatistics);
		
		sb.append( "\n" );
		
		return sb.toString();
	}
	
//
//	RMI helper class.  
//
	private static class Packet
	{
		/**
		 * An immutable-reference snapshot of one collection cycle, queued for the dispatch thread.
		 */
		public final WhatDaq[]          whatDaqs;
		public final Object[]           data;
		public final Date[]             timeStamps;
		public final CollectionContext[] contexts;
		public final boolean[]          changed;
		
		public Packet( WhatDaq[] whatDaqs, 
				       Object[] data, 
				       Date[] timeStamps, 
				       CollectionContext[] contexts, 
				       boolean[] changed )
		{
			// Array clones are shallow: the arrays are new, so the callback can reset changed and
			// reuse its slots, but the WhatDaq, data, Date and context objects are shared.
			this.whatDaqs    = whatDaqs.clone();
			this.data        = data.clone();
			this.timeStamps  = timeStamps.clone();
			this.contexts    = contexts.clone();
			this.changed     = changed.clone();
		}
	}
	
//
//	Client side impl classes
//
	/**
	 * This is the RMI interface to the client side callback that
	 * receives the data.  
	 */
	private interface DispositionRMI extends Remote
	{
		public void ping() throws RemoteException;
		public void schedulerBegin() throws RemoteException;
		public void completionParameters( int numReturns, boolean returnsRepetitive ) throws RemoteException;

		/**
		 * A null whatDaq means the client keeps the one it already stored for that index; a null
		 * data argument means only the timestamp and context are updated.
		 */
		public void receiveData( int index, WhatDaq whatDaq, ScaledData scaledData,
				                 Date timeStamp, CollectionContext collectionContext )  throws RemoteException;
		public void receiveData( int index, WhatDaq whatDaq, byte[] rawData, 
				                 Date timeStamp, CollectionContext collectionContext )  throws RemoteException;
		public void receiveData( int index, WhatDaq whatDaq, AcnetException e, 
				                 Date timeStamp, CollectionContext collectionContext )  throws RemoteException;
		public void receiveDataComplete() throws RemoteException;
		public void schedulerEnd() throws RemoteException;	
	}
	
	/**
	 * Client-side end of the RMI link: it stores per-index readings between completion messages
	 * and owns the queue and thread that pass Packets to listeners.
	 */
	private class DispositionCallback implements DispositionRMI, DaqJobCompleting
	{
		/**
		 * Parallel arrays indexed by return index, allocated by completionParameters and refilled
		 * in place each cycle.
		 */
		private WhatDaq[]          whatDaqs = null;
		private Object[]           data = null;
		private Date[]             timeStamps = null;
		private CollectionContext[] contexts = null;
		/**
		 * Marks indices that received new data or an exception since the last Packet; it is
		 * cleared after each Packet is queued.
		 */
		private boolean[]          changed = null;
		
		/**
		 * Shared between the RMI threads that add Packets and the dispatch thread that removes
		 * them; every access is synchronized on the queue itself.
		 */
		private final List<Packet> queue = new LinkedList<Packet>();
		/**
		 * Set by jobCompleting under the queue lock; the dispatch thread exits once it is set and
		 * the queue is empty.
		 */
		private boolean jobOver = false;
		
		/**
		 * Created with the callback but started by schedulerBegin.
		 */
		private Thread dispatch = new Thread( new Runnable()
		{
			@Override
			public void run()
			{
				dispatch();
			}
		} );
	
		
		/** 
		 * Creates a Daq job callback for RMI control. 
		 * @param job The parent DaqJob.
		 */
		public DispositionCallback( DaqJob job )
		{
			job.addJobCompletingObserver( this );
			
			// When suppressed, the object is used directly in this process and is never exported.
			if( FermiDataDisposition.this.getSuppressRMICallback() )
			{
				++numLocalClient;
				if( classBugs )
					System.out.println( FermiDataDisposition.this + "DispositionCallback RMI suppressed" );
			}
			else
			{
				try
				{
					if( classBugs )
						System.out.println( FermiDataDisposition.this + "Exporting DispositionCallback" );
					// Port 0 lets RMI choose the port; a failed export is only counted and
					// printed, and construction still succeeds.
					UnicastRemoteObject.exportObject( this, 0 );
					++numExportedClient;
				}
				catch( RemoteException e )
				{
					++numExportFailClient;
					System.out.println( "Export failed: " + e );
				}
			}
		}
		
		
		/**
		 * Runs on the dispatch thread, taking Packets in arrival order and building and firing one
		 * FermiData per Packet outside the lock.
		 */
		private void dispatch()
		{
			if( classBugs )
				System.out.println( FermiDataDisposition.this + "Dispatch thread starting" );
			
			Packet packet;
			for( ;; )
			{
				synchronized( queue )
				{
					// The loop re-checks its condition after every wake-up, so an interrupt only
					// causes another wait.
					while( queue.isEmpty() && jobOver == false )
						try
						{
							queue.wait();
						}
						catch( InterruptedException e )
						{
						}
					
					// Empty here means jobOver is set, so Packets queued before jobCompleting are
					// still delivered before the thread ends.
					if( queue.isEmpty() )
						break;
					
					packet = queue.remove( 0 );
				}
				
				if( classBugs )
				{
					if( packet.whatDaqs.length > 0 )
						System.out.println( FermiDataDisposition.this + "Dispatching FermiDataObject:  " + packet.whatDaqs.length + "  " + packet.whatDaqs[0].getDeviceName() );
					else
						System.out.println( FermiDataDisposition.this + "Dispatching FermiDataObject:  " + packet.whatDaqs.length );
				}
				
				// changeOnly and the changed flags go along so the data item can decide which
				// entries count as new.
				listenerSupport.fireReceiveFermiData( dataItem.buildFermiDataObject( changeOnly, 
						                                                             packet.whatDaqs, 
						                                                             packet.data, 
						                                                             packet.timeStamps, 
						                                                             packet.contexts, 
						                                                             packet.changed ) );
			}
			
			if( classBugs )
				System.out.println( FermiDataDisposition.this + "Dispatch thread ending" );
		}
		
		//
		// DispositionRMI message impls
		//
		@Override
		public void ping() throws RemoteException
		{
			if( classBugs )
				System.out.println( FermiDataDisposition.this + "Ping from DAE" );
			FermiDataDisposition.numPingsClient++;
		}

		@Override
		public void schedulerBegin() throws RemoteException
		{
			if( classBugs )
				System.out.println( FermiDataDisposition.this + "schedulerBegin" );
			FermiDataDisposition.numSchedulerBeginClient++;
			
			// The isAlive check keeps a second schedulerBegin from starting the running thread
			// again.
			if( !dispatch.isAlive() )
				dispatch.start();
		}

		@Override
		public void completionParameters( int numReturns, boolean repetitive ) throws RemoteException
		{
			if( classBugs )
				System.out.println( FermiDataDisposition.this + "Expecting " + numReturns + " WhatDaqs" );
			FermiDataDisposition.numCompletionParametersClient++;
			
			// Replaces all arrays, discarding readings and WhatDaqs from any earlier cycle.
			whatDaqs   = new WhatDaq[numReturns];
			data       = new Object[numReturns];
			timeStamps = new Date[numReturns];
			contexts   = new CollectionContext[numReturns];
			changed    = new boolean[numReturns];
		}

		@Override
		public void receiveData( int index, WhatDaq whatDaq, ScaledData scaledData, Date timeStamp, CollectionContext collectionContext ) throws RemoteException
		{
			FermiDataDisposition.numReceiveScaledDataClient++;
			
			// The server sends a WhatDaq only for an index it has not sent before, so later calls
			// rely on the stored one.
			if( whatDaq != null )
				whatDaqs[index] = whatDaq;
			
			if( classBugs )
				System.out.println( FermiDataDisposition.this + "receive scaled data " + DeviceNameFromWhatDaq(whatDaqs[index]) );
			
			if( scaledData != null )
			{
				data[index] = scaledData;
				// A ScaledDataHolder is unwrapped, so listeners see the scaled data it holds
				// rather than the holder.
				if( scaledData instanceof ScaledDataHolder )
					data[index] = ((ScaledDataHolder)scaledData).getScaledData();
	
				// changed is set only when data arrives, so a null-data call updates the timestamp
				// without marking the entry new.
				changed[index]  = true;
			}
			timeStamps[index] = timeStamp;
			contexts[index]   = collectionContext;
		}

		@Override
		public void receiveData( int index, WhatDaq whatDaq, byte[] rawData, Date timeStamp, CollectionContext collectionContext ) throws RemoteException
		{
			FermiDataDisposition.numReceiveRawDataClient++;
			
			if( whatDaq != null )
				whatDaqs[index] = whatDaq;
			
			if( classBugs )
				System.out.println( FermiDataDisposition.this + "receive raw data " + DeviceNameFromWhatDaq(whatDaqs[index]) );
			
			if( rawData != null )
			{
				data[index]    = rawData;
				changed[index] = true;
			}
			timeStamps[index] = timeStamp;
			contexts[index]   = collectionContext;		
		}

		@Override
		public void receiveData( int index, WhatDaq whatDaq, AcnetException e, Date timeStamp, CollectionContext collectionContext ) throws RemoteException
		{
			FermiDataDisposition.numReceiveExceptionClient++;
			
			if( whatDaq != null )
				whatDaqs[index] = whatDaq;
			
			if( classBugs )
				System.out.println( FermiDataDisposition.this + "receive exception " + DeviceNameFromWhatDaq(whatDaqs[index]) );
			
			// An exception always replaces the stored data and marks the entry changed.
			data[index]       = e;
			changed[index]    = true;
			timeStamps[index] = timeStamp;
			contexts[index]   = collectionContext;	
		}

		@Override
		public void receiveDataComplete() throws RemoteException
		{
			if( classBugs )
				System.out.println( FermiDataDisposition.this + "receive data complete" );
			FermiDataDisposition.numReceiveDataCompleteClient++;
			
			synchronized( queue )
			{
				// The Packet copies the arrays under the lock, and notify wakes the dispatch
				// thread, the only thread that waits on the queue.
				queue.add( new Packet( whatDaqs, data, timeStamps, contexts, changed ) );
				queue.notify();
			}
			
			// Reset after the snapshot so the next Packet flags only entries updated in the
			// following cycle.
			Arrays.fill( changed, false );
		}
		
		@Override
		public void jobCompleting( DaqJob job, int errorCode )
		{
			numJobCompletingClient++;
			
			if( classBugs )
				System.out.println( FermiDataDisposition.this + "jobCompleting  status=" + errorCode );

			synchronized( queue )
			{
				// Setting the flag under the lock, before notify, ensures the waiting dispatch
				// thread sees it when it re-checks its condition.
				jobOver = true;
				queue.notify();
			}
			
			try
			{
				// Blocks the completing job until every queued Packet has been delivered; if the
				// thread was never started, join returns at once.
				dispatch.join();
			}
			catch( InterruptedException e )
			{
			}
		}

		@Override
		public void schedulerEnd() throws RemoteException
		{
			if( classBugs )
				System.out.println( FermiDataDisposition.this + "schedulerEnd" );
			numSchedulerEndClient++;
			
			// Only an exported callback is unexported; forcing it with true drops the export even
			// if calls are still in progress.
			if( !FermiDataDisposition.this.getSuppressRMICallback() )
				try
				{
					UnicastRemoteObject.unexportObject( this, true );
					numUnexportedClient++;
					if( classBugs )
						System.out.println( FermiDataDisposition.this + "DispositionCallback unexported" );
				}
				catch( NoSuchObjectException e )
				{
					System.out.println( "Unable to unexport DispositionCallback: " + e );
				}
		}
	}
	
	/**
	 * Debug helper; an index with no stored WhatDaq prints as NO WHATDAQ instead of failing on
	 * null.
	 */
	private static String DeviceNameFromWhatDaq( WhatDaq whatDaq )
	{
		if( whatDaq == null )
			return "NO WHATDAQ";
		else
			return whatDaq.getDeviceName();
	}
	
//
//	Test harness main()
//
	public static void main( String argv[] ) throws Exception
	{
		// Optional first and second arguments for the DaqUser
		String acceleratorHost = argv.length > 0  ? argv[ 0 ] : null;
		String disposRmitName  = argv.length > 1 ? argv[ 1 ] : null;
		
		// The instance is not kept; the job later obtains its user through DaqUser.get().
		new DaqUser( disposRmitName, acceleratorHost );
		if( argv.length > 2 )
			System.out.println( "Ignoring extra args" );
		
		//
		// Build a parameter block
		//
		AcceleratorDevice dataItem = new AcceleratorDevice( "M:OUTTMP", 12, 0, 0 );
		// Each device has its own listener, so the two readings are printed with different labels.
		dataItem.addFermiDataListener( new FermiDataListener()
		{
		
			@Override
			public void receiveFermiData( Object source, FermiData fermiData )
			{
				System.out.println( "outtmp: " + fermiData + "   " + ((DaqData)fermiData).getTimeStamp() );
			}
		} );
		AcceleratorDevicesItem daqItem = new AcceleratorDevicesItem();
		daqItem.addDevice( dataItem );
		
		AcceleratorDevice dataItem2 = new AcceleratorDevice( "M:BLOW", 12, 0, 0 );
		dataItem2.addFermiDataListener( new FermiDataListener()
		{
		
			@Override
			public void receiveFermiData( Object source, FermiData fermiData )
			{
				System.out.println( "blow: " + fermiData + "   " + ((DaqData)fermiData).getTimeStamp() );
			}
		} );
		AcceleratorDevicesItem daqItem2 = new AcceleratorDevicesItem();
		daqItem2.addDevice( dataItem2 );
		
		// Both single-device items are combined so one job collects both devices.
		CompoundDaqItem compoundDaqItem = new CompoundDaqItem();
		compoundDaqItem.addCompoundDaqItem( daqItem );
		compoundDaqItem.addCompoundDaqItem( daqItem2 );
	
		//
		// Build the data source, disposition and event:
		//
		AcceleratorSource source = new AcceleratorSource();
		// Passing false means non-repetitive repeats still reach the client as timestamp-only
		// updates.
		FermiDataDisposition disposition = new FermiDataDisposition( false );
		DefaultDataEvent event  = new DefaultDataEvent();

		//
		// Launch the DaqJob and wait for completion:
		//  
		DaqJob job = new DaqJob( source, disposition, compoundDaqItem, 
		                         event, DaqUser.get(), null );
		job.start();
		// Blocks until the job finishes; jobCompleting first waits for the dispatch thread to
		// drain its queue.
		job.waitForCompletion();
		System.out.println( "Job completed" );
	}
}
