package gov.velvetro.controls.applications.ASTACameras;

import java.util.ArrayList;
import java.util.List;

/**
 * One instance per process. It holds the comm, control and DAQ states and the user mode, checks
 * state transitions, and notifies every attached observer after each change.
 */
public class ImageToolState 
{
	public enum CommState 
	{
		FE_DISCONNECTED,		// We have no connection to a front end.
		FE_CONNECTING,			// We are attempting to establish a connection to a front end.
		FE_CONNECTED;			// We have an established connection to a front end.
	}
	
	public enum CtrlState 
	{
		IDLE,
		SENDING;
	}
	
	public enum DAQState 
	{
		
		IDLE, 					// Not doing anything.
		
		LIVE_REQUESTING,		// Asked for live image
		LIVE_PENDING,			// receieved stream request for live image.
		LIVE_READOUT,			// reading in live images.
		LIVE_STOPPING,			// Asked to stop live readout
		
		ONESHOT_REQUESTING,		// asked for a oneshot image
		ONESHOT_PENDING,		// received stream request for a oneshot image
		ONESHOT_READOUT;		// reading out a oneshot image

	}
	
	public enum UserMode {
		NONE,
		NOVICE, 
		EXPERT; 
	}
	
	private static ImageToolState _instance = null;
	private static String _username;

	public void attach(IStateObserver observer)
	{
		_observers.add(observer);
	}

	public CommState getComm()
	{
		return _comm;
	}

	public CtrlState getCtrl()
	{
		return _ctrl;
	}
	
	public DAQState getDAQ()
	{
		return _daq;
	}
	
	public static ImageToolState getInstance()
	{
		if (_instance == null) {
			_instance = new ImageToolState();
		}
		
		return _instance;
	}

	public UserMode getUserMode()
	{
		return _userMode;
	}

	private CommState 		_comm;
	private CtrlState		_ctrl;
	private DAQState 		_daq;
	List<IStateObserver>	_observers;
	private UserMode		_userMode;
	
	private ImageToolState()
	{
		_observers = new ArrayList<IStateObserver>();
		_userMode = UserMode.NONE;
		_comm = CommState.FE_DISCONNECTED;
		_ctrl = CtrlState.IDLE;
		_daq = DAQState.IDLE;
	}

	public boolean isConnected()
	{
		return _comm == CommState.FE_CONNECTED;
	}

	public void notifyAllStateObservers()
	{
		for (IStateObserver o : _observers) {
			o.commStateUpdate(_comm);
			// DAQ state is reported only while connected.
			if (isConnected()) {
				o.daqStateUpdate(_daq);
			}
		}
	}
	
	/**
	 * The same state is a no-op. CONNECTING is allowed only from DISCONNECTED and CONNECTED only
	 * from CONNECTING, while DISCONNECTED is allowed from any state. Every real change resets DAQ
	 * to IDLE without sending daqStateUpdate.
	 */
	public void setComm(CommState comm) throws StateException
	{
		if (_comm.equals(comm)) {
			return;
		}
		
		switch (comm) {
		case FE_CONNECTING:
			// From disconnected only...
			if (_comm != CommState.FE_DISCONNECTED) {
				throw new StateException("Invalid State: " + comm + ".");
			}
			break;
			
		case FE_CONNECTED:
			// From connecting only...
			if (_comm != CommState.FE_CONNECTING) {
				throw new StateException();
			}
			break;
		}
		
		_comm = comm;
		_daq = DAQState.IDLE;
		
		for (IStateObserver o : _observers) {
			o.commStateUpdate(comm);
		}
	}
	
	public void setCtrl(CtrlState ctrl)
	{
		if (_ctrl.equals(ctrl)) {
			return;
		}
		
		// No transition check applies to the control state.
		_ctrl = ctrl;
		
		for (IStateObserver o : _observers) {
			o.ctrlStateUpdate(ctrl);
		}
	}
	
	public void setDAQ(DAQState daq) throws StateException
	{
		if (_daq.equals(daq)) {
			return;
		}
		
		// Each step is allowed only from the one before it, for example IDLE, LIVE_REQUESTING,
		// LIVE_PENDING, LIVE_READOUT, LIVE_STOPPING. IDLE has no case, so it is reachable from any
		// state.
		switch (daq) {
		case LIVE_REQUESTING:
			if (_daq != DAQState.IDLE) {
				throw new StateException();
			}
			break;
		
		case LIVE_PENDING:
			if (_daq != DAQState.LIVE_REQUESTING) {
				throw new StateException();					
			}
			break;
		
		case LIVE_READOUT:
			if (_daq != DAQState.LIVE_PENDING) {
				throw new StateException();	
			}
			break;
		
		case LIVE_STOPPING:
			if (_daq != DAQState.LIVE_READOUT) {
				throw new StateException();	
			}
			break;
		
		case ONESHOT_REQUESTING:
			if (_daq != DAQState.IDLE) {
				throw new StateException();
			}
			break;
		
		case ONESHOT_PENDING:
			if (_daq != DAQState.ONESHOT_REQUESTING) {
				throw new StateException();					
			}
			break;
		
		case ONESHOT_READOUT:
			if (_daq != DAQState.ONESHOT_PENDING) {
				throw new StateException();	
			}
			break;
		}
		
		_daq = daq;
		
		for (IStateObserver o : _observers) {
			o.daqStateUpdate(daq);
		}
	}
	
	public void setUserMode(UserMode userMode)
	{
		// Unlike the other setters, this notifies observers even when the mode is unchanged.
		_userMode = userMode;
		
		for (IStateObserver o : _observers) {
			o.userModeUpdate(_userMode);
		}
	}
}
