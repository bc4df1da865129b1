package gov.velvetro.controls.daq.datasource;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.events.OnceImmediateEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.fermidata.FermiData;
import gov.velvetro.controls.daq.items.fermidata.FermiDataListener;

import java.util.Vector;

/**
 * A <code>FermiDataDisposition</code> that listens to its own FermiData
 * and prints each one it receives.
 */
public class FermiDataDispositionWithCallback extends FermiDataDisposition implements FermiDataListener
{
	private static final long serialVersionUID = 1L;

	/**
	 * The basic constructor.
	 *
	 */
	public FermiDataDispositionWithCallback()
	{
		// Registers itself, so each FermiData the dispatch thread delivers is printed by
		// receiveFermiData.
		addFermiDataListener( this );
	}
	
	/**
	 * The listener callback used here.
	 */
	@Override
	public void receiveFermiData(Object source, FermiData fermiData)
	{
		System.out.println( fermiData.toString() );
	}
	
	/**
	 * The same test as the parent's main, with a single OnceImmediateEvent. It starts the job but
	 * does not wait for completion.
	 */
	public static void main( String argv[] ) throws Exception
	{
		// Optional first and second arguments for the DaqUser
		String acceleratorHost = argv.length > 0  ? argv[ 0 ] : null;
		String disposRmitName  = argv.length > 1 ? argv[ 1 ] : null;
		
		new DaqUser( disposRmitName, acceleratorHost );
		if( argv.length > 2 )
			System.out.println( "Ignoring extra args" );
		
		
		//
		// Build the accelerator device list.
		//
		Vector<AcceleratorDevice> adList = new Vector<AcceleratorDevice>();
		// Both devices share one item, unlike the parent's test, which uses a compound item.
		adList.add( new AcceleratorDevice( "M:OUTTMP", 12, 0, 0 ) );
		adList.add( new AcceleratorDevice( "M:BLOW", 12, 0, 0 ) );
		
		//
		// Run the test.
		//
		new DaqJob( new AcceleratorSource(), 
				    new FermiDataDispositionWithCallback(), 
				    new AcceleratorDevicesItem( (Vector) adList ),
				    new OnceImmediateEvent(), 
				    DaqUser.get(), 
				    null ).start();
	}

}
