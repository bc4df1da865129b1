package gov.velvetro.controls.applications.ASTACameras;

import gov.velvetro.controls.framework.ApplicationManager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Queues front end commands on one executor thread, so they run one at a time in submission order.
 * Each command reports back through commandCallback.
 */
public class FrontEndController {


    ImageToolState  _currentState;
    
	// single thread executor which will push commands in its task queue
    ExecutorService _executor;


    // FrontEnd object representing the currently connected frontend
    FrontEnd _fe;

 
    // ------------------------------------------------------------------------

    private ImageTool _it;

    public FrontEndController(ImageTool it, ActiveFrontEnd afe) {
        _it = it;
        _activeFE = afe;
        
        // A single thread means commands never overlap, so one _activeCommand reference is enough
        // to abort the running one.
        _executor = Executors.newSingleThreadExecutor();

        // keep an internal reference to the singleton ImageToolState for convenience
        _currentState = ImageToolState.getInstance();
        _fe = null;

        // keep a reference to the RegionOfInterest for the current camera station
        _roi = null;
    }

    // for abandoning oneshot work - need to have an intimate
    // understanding of the current thread/readers?
    public void abortOneshot() {

    	// signal abort to active thread if we have one
    	if (_activeCommand != null) {
    		// The flag is only observed at the command's next check, so this returns before the
    		// command has stopped.
    		_activeCommand.abort();
    	}

    	// then abort and clean up the multi-part image reader
    	// and image set as necessary
        if (ImageToolState.getInstance().getDAQ().equals(ImageToolState.DAQState.ONESHOT_READOUT)) {
            // The multipart reader is aborted only in ONESHOT_READOUT. In other DAQ states only
            // the command flag is raised.
            MultipartImageReader.getInstance().abort();
        }
    }
    
    // setup and then queue the Oneshot Image processing operation
    public void acquireOneshot(int nimages, String imageSetName)
    	 throws Exception
    {
    	AcquireOneshotCommand aoc = new AcquireOneshotCommand(this);
    	
    	aoc.setCount(nimages);
    	aoc.setDestination(imageSetName);

    	// submit returns at once. The result arrives later through commandCallback on the executor
    	// thread. call() catches every exception, so the returned Future is not needed.
    	_executor.submit(aoc);
    }
    
    // take and accept a background image for the current camera
    public void bgAcquire() {
    	BackgroundAcquireCommand bgac = new BackgroundAcquireCommand(this);
    	_executor.submit(bgac);
    }

    // turn background subtraction on
    public void bgOn() {
    	BackgroundOnCommand bgonc = new BackgroundOnCommand(this);
    	_executor.submit(bgonc);
    }

    // turn background subtraction off
    public void bgOff() {
    	BackgroundOffCommand bgoffc = new BackgroundOffCommand(this);
    	_executor.submit(bgoffc);
    }
    
    // configure camera for operation
    public void configureCamera(String pixelMode, double shutter, double gain, double binX, double binY, String triggerMode){
    	
        // setup and queue configure camera command
    	ConfigureCameraCommand ccc = new ConfigureCameraCommand(this);
    	
    	ccc.setPixelMode(pixelMode);
    	ccc.setShutter(shutter);
    	ccc.setGain(gain);
    	ccc.setBinX(binX);
    	ccc.setBinY(binY);
    	ccc.setTriggerMode(triggerMode);
    		
    	_executor.submit(ccc);
    }
    
    // takes care of connecting to an arbitrary FrontEnd
    // and starts the camera list and camera station readers.
    public void connect(FrontEnd fe) throws Exception {
    	
        if (fe == null) {
            // A null front end is ignored and leaves the comm state unchanged.
            return;
        }

        // Order matters: CONNECTING is set first, and CONNECTED only after the front end is stored
        // and published through _activeFE. The readers start last.
        _currentState.setComm(ImageToolState.CommState.FE_CONNECTING);
        _lock();

        // set monitoring camera list
        _fe = fe;
        // Each connect selects channel 0 on the new front end.
        _fe.setChannel(0);
        _activeFE.set(_fe);
        
        _currentState.setComm(ImageToolState.CommState.FE_CONNECTED);

        CameraListReader.getInstance().start();
        CameraStationReader.getInstance().start();
    }

    // takes care of quitting talking to a front end
    // releases the frontend lock and stops camera lists.  Cleans
    // internal data as necessary
    public void disconnect() throws Exception {
        // This does nothing unless fully connected, so repeated calls are harmless. It is also
        // called from FrontEndCallable.doCallFailed after any command failure.
        if (_currentState.getComm() != ImageToolState.CommState.FE_CONNECTED) {
            return;
        }

        // DAQ is stopped before the readers stop and the lock is released.
        if (_currentState.getDAQ() != ImageToolState.DAQState.IDLE) {
            stopDAQ();
        }

        CameraStationReader.getInstance().stop();
        CameraListReader.getInstance().stop();
        _unlock();
        _currentState.setComm(ImageToolState.CommState.FE_DISCONNECTED);
        
        // Observers are sent null before _fe is cleared. After this, getFrontEnd returns null.
        _activeFE.set(null);
        _fe = null;
    }

    public FrontEnd getFrontEnd() {
        return _fe;
    }

    public RegionOfInterest getROI() {
        return _roi;
    }

    // lock and unlock aren't public since they need to be matched up 
    // with a connect call.
    // ------------------------------------------------------------------------
    private void _lock() throws Exception {
        // do we have a jws classloader?
        if (!"com.sun.jnlp.JNLPClassLoader".equals(getClass().getClassLoader().getClass().getName())) {
            // Outside Java Web Start only a message is printed.
            System.out.println("Not running under JWS so we are not acquiring a frontend lock!");
        }
    }

    public void selectCameraStation(int id) {
        // setup and queue camera station selection
    	
    	SelectCameraStationCommand scsc = new SelectCameraStationCommand(this);
    	scsc.setId(id);
    	
    	_executor.submit(scsc);
    }

    public void selectFE(FrontEnd currentFE) {
    	// This only replaces _fe. It does not lock, change the comm state or notify _activeFE
    	// observers.
    	this._fe = currentFE;
    }
    
    private ActiveFrontEnd _activeFE;

    // holds a reference to the currently active queued command -- so that
    // it can be aborted if necessary.
    private FrontEndCallable _activeCommand;

    public void setActiveCommand(FrontEndCallable fec) {
    	// Set by FrontEndCallable.call when a command starts, and cleared only when the command
    	// completes normally.
    	_activeCommand = fec;
    }
    
    // remove ROI filtering analysis 
    public void setROIOff() {

        // A null ROI here means ROI filtering is off.
        _roi = null;      

        // setup and queue set ROI command
        ChangeROICommand croic = new ChangeROICommand(this);
        _executor.submit(croic);
    }

    private RegionOfInterest _roi;

    // do upload the region of interest to the FrontEnd
    public void setROIOn(RegionOfInterest roi) {
    	
    	_roi = roi;

        // setup and queue set ROI command
        ChangeROICommand croic = new ChangeROICommand(this);
        _executor.submit(croic);
    }
    
    // queues a request to start the readback armer/reader for live data
    public void startLiveDAQ(int nparts, TransferFrequency transferFrequency) throws StateException {

        // setup and queue startliveDAQ command
    	
    	StartLiveDAQCommand sldc = new StartLiveDAQCommand(this);
    	
    	sldc.setSize(nparts);
    	sldc.setFrequency(transferFrequency);
    	
    	_executor.submit(sldc);
    }

    // generic stop routine for use by the controller
    public void stopDAQ() {
        try {
            // Live readout stops its reader. Oneshot pending or readout only goes to IDLE. Any
            // other state returns unchanged.
            if (_currentState.getDAQ() == ImageToolState.DAQState.LIVE_READOUT) {
                LiveImageReader.getInstance().stop();
            } else if (_currentState.getDAQ() != ImageToolState.DAQState.ONESHOT_PENDING && _currentState.getDAQ() != ImageToolState.DAQState.ONESHOT_READOUT) {
                return;
            }
            ImageToolState.getInstance().setDAQ(ImageToolState.DAQState.IDLE);
        } catch (Exception e) {
            // Exceptions are printed and swallowed, so the DAQ state may stay non-IDLE.
            e.printStackTrace();
        }
    }

    // queues up an action (externally initiated by _it_)
    // to stop the rdout armer/reader
    public void stopLiveDAQ() throws StateException {

    	StopLiveDAQCommand sldc = new StopLiveDAQCommand(this);
    	_executor.submit(sldc);
    }

    // take a background image for the current camera
    public void takeBackgroundImage() {
    	TakeBackgroundCommand tbgc = new TakeBackgroundCommand(this);
    	_executor.submit(tbgc);
    }

    // unlock
    private void _unlock() throws Exception {
        // do we have a jws classloader?
        if ("com.sun.jnlp.JNLPClassLoader".equals(getClass().getClassLoader().getClass().getName())) {
            // The lock name must match the one that was acquired, or the lock stays held.
            ApplicationManager.releaseOperationLock("ImageTool.FrontEnd");
        } else {
            System.out.println("Not running under JWS so we are not releasing the frontend lock!");
        }
    }

    // call back handler from FrontEndCommands
    // when finished, return information to Imagetool and handle any data
    // passing needed to return them to the GUI
  	public void commandCallback(FrontEndCallable fec, Integer cc) {
  		
  		// Runs on the executor thread, not the GUI thread. The first matching instanceof wins.
  		// Types without a branch, such as TakeBackgroundCommand, are only printed.
  		if (fec instanceof AcquireOneshotCommand) {
  			_it.feAcquireOneshotCallback(cc);
  		} else if (fec instanceof BackgroundAcquireCommand) {
  			_it.feBackgroundAcquireCallback(cc);
  		} else if (fec instanceof BackgroundOffCommand) {
  			_it.feBackgroundOffCallback(cc);
  		} else if (fec instanceof BackgroundOnCommand) {
  			_it.feBackgroundOnCallback(cc);
  		} else  if (fec instanceof ChangeROICommand) {
  			_it.feChangeROICallback(cc);
  		} else  if (fec instanceof ConfigureCameraCommand) {
  			_it.feConfigureCameraCallback(cc);
  		} else  if (fec instanceof SelectCameraStationCommand) {
  			_it.feSelectCameraStationCallback(cc);
  		} else  if (fec instanceof StartLiveDAQCommand) {
  			_it.feStartLiveDAQCallback(cc);
  		} else  if (fec instanceof StopLiveDAQCommand) {
  				_it.feStopLiveDAQCallback(cc);
  		} else {
  			System.out.println(fec.getClass().getName() + ": " + cc);
  		}

  	}
    
}
