/*
 * Drives PID corrections on a timer instead of from DAQ events. startEventJobs is overridden so no
 * event jobs are started. run then loops until interrupted: for each entry in the setup's arm
 * events it sleeps for the maximum correction rate, builds an event from the setup's correction
 * event, stamps it with the current time and passes it to the inherited correct method. However
 * the loop ends, every registered listener is told the thread has finished.
 */
package gov.velvetro.controls.daq.oac.clients.mitune.Correction;

import gov.velvetro.controls.base.util.Device;
import gov.velvetro.controls.daq.oac.clients.mitune.Control.MITUNEControlSetup;
import gov.velvetro.controls.daq.oac.clients.mitune.Data.MITUNEEvent;
import gov.velvetro.controls.daq.util.AcnetException;

import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MITUNEPIDCorrectionTestThread extends MITUNEPIDCorrectionThread {
	public MITUNEPIDCorrectionTestThread(final String name, final MITUNEControlSetup setup)
			throws AcnetException, RemoteException, SQLException, Device.NoDeviceException {
		super(name, setup);
		// Create logger for test thread
		logger = Logger.getLogger(String.format("%1$s_%2$d", MITUNEPIDCorrectionTestThread.class.getName(), this.setup.getId()));
	}

	@Override
	protected void startEventJobs() {
		// Test thread generates its own correction events in run()
	}
	
	@Override
	public void run() {
		// The interrupted flag is checked only between full passes over the arm events. An
		// interrupt that arrives during a sleep leaves the loop through InterruptedException
		// instead.
		try {
			// Loop
			while (!Thread.currentThread().isInterrupted()) {
				// Loop through arm events
				for (int i = 0; i < getSetup().getArmEvents().length; i++) {
					// Sleep for the maximum correction rate
					Thread.sleep(this.setup.getMaximumCorrectionRate().longValue());

					// Trigger event
					final MITUNEEvent event = new MITUNEEvent(getSetup().getCorrectionEvent());
					event.setDate(new Date());
					super.correct(event);
				}
			}
		}
		catch (InterruptedException interruptedException) {
			logger.log(Level.FINEST, String.format("Thread \"%1$s\" interrupted.", name), interruptedException);
		}
		catch (Exception exception) {
			// Any other exception also ends the loop and is logged at SEVERE, including one thrown
			// from correct.
			logger.log(Level.SEVERE, String.format("Thread \"%1$s\" failed to start.", name), exception);
		}
		finally {
			// This runs in finally, so listeners hear of the finish on normal, interrupted and
			// failing exits alike.
			for (MITUNEPIDCorrectionThreadListener listener : listeners) {
				listener.handleFinished(this);
			}
		}
	}
}
