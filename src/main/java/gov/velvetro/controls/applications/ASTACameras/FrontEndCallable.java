package gov.velvetro.controls.applications.ASTACameras;

import gov.velvetro.controls.framework.JControlsMessageBox;
import gov.velvetro.controls.tools.dio.DIODMQ;
import gov.velvetro.controls.tools.timed.TimedError;

import java.util.concurrent.Callable;

// base class for managing threaded calls to the front end
// ----------------------------------------------------------------------------

abstract class FrontEndCallable implements Callable<Integer> {

	// abort flag
	protected boolean _aborting;

	// calling front end controller: used to communicate return values and access
	// information like the current frontend.
	private FrontEndController _feCtrl;

	// number of retries for set commands
	private final static int SET_RETRY = 3;

	// specifies a time delay for retries of set commands
	private final static int RETRY_DELAY = 1000;


	// callable routine: runs the command and reports its result to the controller.
	public Integer call() {
		try {
			// The flag is reset on each run, so an abort left over from an earlier run does not
			// stop this one.
			_aborting = false;
			// Registering here lets FrontEndController.abortOneshot reach this instance while it
			// runs.
			_feCtrl.setActiveCommand(this);
			// Settings are enabled before doCall so that its set calls can be issued.
			DIODMQ.enableSettings(true, 60);
			Integer cc = doCall();
			_feCtrl.setActiveCommand(null);
			_feCtrl.commandCallback(this, cc);
			return cc;
			
		} catch (Exception e) {
			// On any exception the controller callback is skipped and the result comes from
			// doCallFailed, which returns -1 unless overridden.
			JControlsMessageBox.showError(e);
			return doCallFailed(e);
		}
	}

	// returns an integer to encode status value
	private int _checkStatus(TimedError te) throws Exception {

		// succesful work
		if (te.getFacilityCode() == 0 && te.getErrorNumber() == 0) {
			// Returns 0 on success, 1 for a pend and 2 for the tolerated timeout. Any other
			// facility and error pair throws with both codes and the message. The set wrappers
			// treat 1 and 2 as worth a retry.
			return 0;
		
		// DPM pend
		} else if (te.getFacilityCode() == 72 && te.getErrorNumber() == 1) {
			System.out.println("DPM Pend");
			return 1;
		
		// Let this timeout be a non-error
		} else if (te.getFacilityCode() == 14 && te.getErrorNumber() == -43) {
			System.out.println("DIO_TIMEOUT");
			return 2;
		
		// failing everything else
		} else {
			throw new Exception(String.format("%d %d %s",
											te.getFacilityCode(), 
											te.getErrorNumber(), 
											te.getMessage()));
		}
	}

	// inheriting classes must implement routine to get the task to be
	// executed.
	public abstract Integer doCall() throws Exception;

	// inheriting classes may implement for the convenience of
	// performing cleanup operations at the end of a failed Callable.
	public Integer doCallFailed(Exception e) {
		try {
			// Any failed command drops the front end connection. Errors from that are swallowed so
			// that the -1 result is still returned.
			_feCtrl.disconnect();
		} catch (Exception ex) {
			// ignore disconnect failures
		}
		return -1;
	}

	// wrappers to set routines for multiple DIO types
	// ------------------------------------------------------------------------

	// set double
	protected void _doSet(String propname, double value) throws Exception {
		
		// getFrontEnd returns null after disconnect, so a set in that state throws here.
		String fullname = _feCtrl.getFrontEnd().getDevice(propname);

		// Up to SET_RETRY attempts, with RETRY_DELAY ms after each nonzero status. A set that
		// keeps pending fails after 3 tries, about 3 s. A status other than a pend or a timeout
		// throws at once with no retry.
		for(int i = 0; i != SET_RETRY; ++i) {

			// Abort is checked only before each attempt, not during the sleep or the set call.
			if (_aborting) {
				throw new FrontEndCallableAbortException();
			}

			if (_checkStatus(DIODMQ.setDevice(fullname, value)) == 0) {
				return;
			}
			Thread.sleep(RETRY_DELAY);
		}
		throw new Exception("Set failed");
	}
		
	// set integer
	protected void _doSet(String propname, int value) throws Exception {
		String fullname = _feCtrl.getFrontEnd().getDevice(propname);

		// Same retry and abort rules as the double overload.
		for(int i = 0; i != SET_RETRY; ++i) {

			if (_aborting) {
				throw new FrontEndCallableAbortException();
			}

			if (_checkStatus(DIODMQ.setDevice(fullname, value)) == 0) {
				return;
			}
			Thread.sleep(RETRY_DELAY);
		}
		throw new Exception("Set failed");
	}
	
	// set string
	protected void _doSet(String propname, String value) throws Exception {
		String fullname = _feCtrl.getFrontEnd().getDevice(propname);

		// Same retry and abort rules as the double overload.
		for(int i = 0; i != SET_RETRY; ++i) {

			if (_aborting) {
				throw new FrontEndCallableAbortException();
			}

			if (_checkStatus(DIODMQ.setDevice(fullname, value)) == 0) {
				return;
			}
			Thread.sleep(RETRY_DELAY);
		}
		throw new Exception("Set failed");
	}

	// infrastructure
	// ------------------------------------------------------------------------

	// constructor requires a calling FrontEndController to be passed
	FrontEndCallable(FrontEndController feCtrl) {
		_feCtrl = feCtrl;
	}

	// inheriting classes have access to the calling front end controller
	// in order to send return values as necessary.
	protected FrontEndController _getFECtrl() {
		return _feCtrl;
	}

	// this is the publicly callable routine to indicate abort is desired.
	// subclasses periodically check _aborting to stop cleanly.
	public void abort() {
		// This only raises the flag. The command stops at its next check of _aborting.
		_aborting = true;
	}

}
