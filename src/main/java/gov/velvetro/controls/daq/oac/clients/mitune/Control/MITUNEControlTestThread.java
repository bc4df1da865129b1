/*
 * Test variant of the control thread: startThreads creates a PID correction test thread and a data
 * test thread, registers this control thread as a listener on both, and registers each as a
 * listener of the other. Both are then submitted to the inherited threadService.
 */
package gov.velvetro.controls.daq.oac.clients.mitune.Control;

import gov.velvetro.controls.base.util.Device;
import gov.velvetro.controls.daq.oac.clients.mitune.Correction.MITUNEPIDCorrectionTestThread;
import gov.velvetro.controls.daq.oac.clients.mitune.Data.MITUNEDataTestThread;
import gov.velvetro.controls.daq.util.AcnetException;

import java.io.IOException;
import java.rmi.RemoteException;
import java.sql.SQLException;

/**
 * Control thread for data and correction testing. It starts a MITUNEPIDCorrectionTestThread and a
 * MITUNEDataTestThread, each listening to the other.
 * 
 */
public class MITUNEControlTestThread extends MITUNEControlThread
{
	public MITUNEControlTestThread(String threadName, MITUNEControlSetup setup) throws IOException
	{
		super(threadName, setup);
	}
	
	@Override
	protected void startThreads() throws AcnetException, RemoteException, SQLException, Device.NoDeviceException
	{
		final MITUNEPIDCorrectionTestThread mitunePIDCorrectionTestThread = new MITUNEPIDCorrectionTestThread(
				String.format("%1$s Control", getName()), setup);
		mitunePIDCorrectionTestThread.addListener(this);

		final MITUNEDataTestThread mituneDataTestThread = new MITUNEDataTestThread("Data Test Thread", setup);
		mituneDataTestThread.addListener(this);

		// Both listener links are made before either thread is submitted, so neither thread starts
		// before its peer is listening.
		mitunePIDCorrectionTestThread.addListener(mituneDataTestThread);
		mituneDataTestThread.addListener(mitunePIDCorrectionTestThread);

		threadService.submit(mitunePIDCorrectionTestThread);
		threadService.submit(mituneDataTestThread);

		// shutdown() only blocks further submissions; the two threads already submitted keep
		// running.
		threadService.shutdown();
	}
}
