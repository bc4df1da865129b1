/*
 * Wires the camera viewer's models, tools and readers into one observer graph, then turns events
 * from the main window, the frontend controller and the image readers into calls on those models
 * or into error dialogs. The constructor builds the shared models: ActiveImageSet feeds
 * ActiveImage, which feeds ActiveImageAnalysis, and ActiveROI feeds both the analysis and this
 * object. Window commands go to FrontEndController or to the offline readers. Results and errors
 * come back through the observer methods and the fe*Callback methods. displayMainWindow must run
 * before any callback that touches _mainWin.
 */
package gov.velvetro.controls.applications.ASTACameras;

import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.framework.JControlsMessageBox;
import gov.velvetro.controls.tools.timed.TimedDouble;
import gov.velvetro.controls.tools.timed.TimedDoubleArray;
import gov.velvetro.controls.tools.timed.TimedNumber;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import javax.swing.JOptionPane;

public class ImageTool implements IMainWindowObserver, ICameraStationObserver, ILiveImageObserver, 
	IMultipartImageReaderObserver, IBackgroundToolObserver, IOfflineImageReaderObserver, IActiveROIObserver,
	IImageSetReaderObserver
{
	/**
	 * Shared models passed to the tools and the main window; the constructor creates each one and
	 * never replaces it.
	 */
	private ActiveFrontEnd _activeFrontEnd;
	private ActiveImage _activeImage;
	private ActiveImageAnalysis _activeImageAnalysis;
	private ActiveImageSet _activeImageSet;
	private ActiveROI _activeROI;
	
	/**
	 * Count of camera station errors since the last successful camStationUpdate; camStationError
	 * uses it to decide when to disconnect.
	 */
	private int _camStationErrors;
	CameraStationReader _camStationReader;
	FrontEndController _feCtlr;
	private HttpImageSetReader _httpImageSetReader;
	LiveImageReader _liveReader;
	MainWindow _mainWin;
	MultipartImageReader _oneshotReader;
	
	private OfflineImageReader _offlineImageReader;
	private OfflineImageSetReader _offlineImageSetReader;
	private ToolManager _tmgr;

	public ImageTool()
	{
		_activeFrontEnd = new ActiveFrontEnd();
		_feCtlr = new FrontEndController(this, _activeFrontEnd);
		
		_activeImageSet = new ActiveImageSet();
		// Registers the image set with the global state singleton, so it receives comm, DAQ and
		// user mode changes.
		ImageToolState.getInstance().attach(_activeImageSet);
		
		_activeImage = new ActiveImage();
		_activeImageSet.attach(_activeImage);
		
		_activeImageAnalysis = new ActiveImageAnalysis();
		_activeImage.attach(_activeImageAnalysis);
		
		_activeROI = new ActiveROI();
		// Both the analysis and this object observe the ROI; this object forwards each change to
		// the frontend through activeROIUpdate.
		_activeROI.attach(_activeImageAnalysis);
		_activeROI.attach(this);
		
		_tmgr = new ToolManager();
		// PositionTool is the only tool registered with the extra true argument.
		_tmgr.register(new PositionTool(_tmgr, _activeImage), true);
		_tmgr.register(new LineTool(_tmgr));
		_tmgr.register(new MarkerTool(_tmgr, _activeImage));
		_tmgr.register(new CircleTool(_tmgr, _activeImage));
		_tmgr.register(new RotateImageTool(_tmgr));
		_tmgr.register(new FlipHorizontalTool(_tmgr));
		_tmgr.register(new FlipVerticalTool(_tmgr));
		_tmgr.register(new SaturationTool(_tmgr, _activeImage));
		_tmgr.register(new PseudoColorTool(_tmgr));
		
		RegionOfInterestTool roiTool = new RegionOfInterestTool(_tmgr, _activeImage, _activeROI);
		_tmgr.register(roiTool);
		
		AcquireBackgroundTool acquireBgTool = new AcquireBackgroundTool(_tmgr);
		// Both background tools report back to this object's bgAcquire, bgOn and bgOff, which pass
		// the request to the frontend controller.
		acquireBgTool.attach(this);
		_tmgr.register(acquireBgTool);
		
		BackgroundTool toggleBgTool = new BackgroundTool(_tmgr);
		toggleBgTool.attach(this);
		_tmgr.register(toggleBgTool);
		
		// Readers that attach to _activeFrontEnd are told when the selected frontend changes; each
		// one also pushes its data to the models attached to it.
		_activeFrontEnd.attach(CameraListReader.getInstance());
		
		_camStationReader = CameraStationReader.getInstance();
		_activeFrontEnd.attach(_camStationReader);
		_camStationReader.attach(this);
		_camStationReader.attach(_activeImage);
		
		_liveReader = LiveImageReader.getInstance();
		_activeFrontEnd.attach(_liveReader);
		_liveReader.attach(this);
		_liveReader.attach(_activeImage);
		_liveReader.attach(_activeImageAnalysis);
		
		_oneshotReader = MultipartImageReader.getInstance();
		_oneshotReader.attach(this);
		_oneshotReader.attach(_activeImage);
	
		_offlineImageReader = OfflineImageReader.getInstance();
		_offlineImageReader.attach(this);
		_offlineImageReader.attach(_activeImage);
		// The ROI tool also observes offline reads, so it sees each single image loaded from disk.
		_offlineImageReader.attach(roiTool);
		
		_offlineImageSetReader = OfflineImageSetReader.getInstance();
		_offlineImageSetReader.attach(this);
		_offlineImageSetReader.attach(_activeImageSet);
		
		_httpImageSetReader = HttpImageSetReader.getInstance();
		_httpImageSetReader.attach(this);
		_httpImageSetReader.attach(_activeImageSet);
	}

	@Override
	public void activeROIUpdate(ActiveROI activeROI) 
	{
		RegionOfInterest roi = activeROI.get();
		
		// A null ROI turns ROI processing off on the frontend; any other value sends that region.
		if (roi == null) {
			_feCtlr.setROIOff();
		}
		else {
			_feCtlr.setROIOn(roi);
		}
	}
	
	@Override
	public void bgAcquire()
	{
		try {
			_feCtlr.bgAcquire();
		} catch (Exception ex) {
			JOptionPane.showMessageDialog(_mainWin, ex.getMessage(), "Acquire Background Error", JOptionPane.ERROR_MESSAGE);
		}
	}
	
	@Override
	public void bgOff()
	{
		try {
			_feCtlr.bgOff();
		} catch (Exception ex) {
			JOptionPane.showMessageDialog(_mainWin, ex.getMessage(), "Background Off Error", JOptionPane.ERROR_MESSAGE);
		}
	}
	
	@Override
	public void bgOn()
	{
		try {
			_feCtlr.bgOn();
		} catch (Exception ex) {
			JOptionPane.showMessageDialog(_mainWin, ex.getMessage(), "Background On Error", JOptionPane.ERROR_MESSAGE);
		}
	}

	@Override
	public void camStationError(String name, int code, String message)
	{
		// Error code -107 is only logged and does not count toward a disconnect.
		if (code == -107) // MOOC_TIMEOUT
		{
			System.out.println("Ignoring MOOC_TIMEOUT.");
			return;
		}
		
		try {
			_camStationErrors++;
			// Disconnects only when the count reaches exactly 3; a successful update resets it.
			// For example, error, error, update, error leaves the count at 1.
			if (3 == _camStationErrors) {
				_feCtlr.disconnect();
				
				JOptionPane.showMessageDialog(
					_mainWin, 
					"An error occurred (" + code + ") while reading data from the frontend.  You have been disconnected. " + message, 
					"ACNET Error", 
					JOptionPane.ERROR_MESSAGE);
			}
		} catch (Exception ex) {
			JOptionPane.showMessageDialog(_mainWin, ex.getMessage(), "Camera Station Error", JOptionPane.ERROR_MESSAGE);
		}
	}

	@Override
	public void camStationUpdate(FrontEnd frontEnd, String cameraStation, TimedNumber timedNumber)
	{
		// Any successful reading clears the error streak that camStationError counts.
		_camStationErrors = 0;
	}
	
	public void displayMainWindow() 
	{
		// _mainWin is null until this line, and the fe*Callback methods dereference it, so this
		// must run before frontend callbacks arrive.
		_mainWin = new MainWindow(_tmgr, _activeImage, _activeImageSet, _activeImageAnalysis, _activeROI, _activeFrontEnd);
		_mainWin.attach(this);
		// Pushes the current comm state to every state observer, and the DAQ state too when
		// connected, so the new window starts in step with the global state.
		ImageToolState.getInstance().notifyAllStateObservers();
	}

	public void feAcquireOneshotCallback(Integer status) 
	{
	}

	public void feBackgroundAcquireCallback(Integer status) 
	{
	}

	public void feBackgroundOffCallback(Integer status) 
	{
	}

	public void feBackgroundOnCallback(Integer status) 
	{
	}

	public void feChangeROICallback(Integer status) 
	{
		// A status of 0 means success; any other value is shown as the error code.
		if (0 != status) {
			JOptionPane.showMessageDialog(
				_mainWin, 
				"Change ROI failed, error: " + status, 
				"ROI Error", 
				JOptionPane.ERROR_MESSAGE);
		}
	}

	public void feConfigureCameraCallback(Integer status) 
	{
		// Re-enables the controls that mwConfigureCamera disabled, whether the request succeeded
		// or failed.
		_mainWin.setCameraControlsEnabled(true);

		if (0 != status) {
			JOptionPane.showMessageDialog(
				_mainWin, "Set camera parameters failed, error: " + status, 
				"Camera Station Error", 
				JOptionPane.ERROR_MESSAGE);
		}
	}

	public void feSelectCameraStationCallback(Integer status) 
	{
		// Re-enables the three control groups that selectCamera disabled before sending the
		// request, then reports any non-zero status.
		_mainWin.setFEControlEnabled(true);
		_mainWin.setCameraControlsEnabled(true);
		_mainWin.setCameraStationControlEnabled(true);

		if (0 != status) {
			JOptionPane.showMessageDialog(
				_mainWin, 
				"Select camera station failed, error: " + status, 
				"Camera Station Error", 
				JOptionPane.ERROR_MESSAGE);
		}
	}

	public void feStartLiveDAQCallback(Integer status)
	{
	}

	public void feStopLiveDAQCallback(Integer status) 
	{
	}

	@Override
	public void imageSetException(Exception exception, Object source)
	{
		// An aborted request gets a fixed message; any other exception goes to the framework's
		// generic error box.
		if (exception instanceof FrontEndCallableAbortException) {
			JOptionPane.showMessageDialog(
				_mainWin, 
				"The request to read out a one shot image has been aborted.", 
				"HTTP Image Readout", 
				JOptionPane.ERROR_MESSAGE);
			
			return;
		}

		JControlsMessageBox.showError(exception);
	}
	
	@Override
	public void imageSetUpdate(ImageSet imageSet, Object source)
	{
	}
	
	@Override
	public void liveAnalysisUpdate(FrontEnd frontEnd, String cameraStation, TimedNumber timedNumber)
	{
	}

	@Override
	public void liveImageError(FrontEnd fe, String cameraStation, int code, String message)
	{
		try {
			// Code -1 returns silently, with no log, no stop and no dialog.
			if (code == -1) return;
			
			if (code == -107) // MOOC_TIMEOUT
			{
				System.out.println("Ignoring MOOC_TIMEOUT.");
				return;
			}
			
			// Any other error stops the live reader and puts DAQ back to IDLE before showing the
			// message. setDAQ accepts IDLE from any state, and returns early if the state is
			// already IDLE.
			LiveImageReader.getInstance().stop();
			ImageToolState.getInstance().setDAQ(ImageToolState.DAQState.IDLE);
			JOptionPane.showMessageDialog(_mainWin, message, "Live Image Error", JOptionPane.ERROR_MESSAGE);
		} catch (Exception ex) {
			JOptionPane.showMessageDialog(_mainWin, ex.getMessage(), "Live Image Error", JOptionPane.ERROR_MESSAGE);
			ex.printStackTrace();
		}
	}

	@Override
	public void liveImageUpdate(FrontEnd frontEnd, TimeStampedBufferedImage timeStampedBufferedImage)
	{
	}

	@Override
	public void liveHistogramUpdate(FrontEnd frontEnd, String cameraStation, TimedDoubleArray timedDoubleArray)
	{
	}

	@Override
	public void liveParameterUpdate(FrontEnd frontEnd, String cameraStation, TimedDouble timedDouble)
	{
	}

	@Override
	public void readMultipartImageComplete(int count, TimeStampedBufferedImage timeStampedBufferedImage)
	{
	}

	@Override
	public void readMultipartImageException(Exception exception)
	{
		// An aborted readout gets a fixed text, because the exception's own message is not used
		// for that case.
		if (exception instanceof FrontEndCallableAbortException) {
			JOptionPane.showMessageDialog(_mainWin, "Multipart Image readout aborted", "Read Multipart Image Error", JOptionPane.ERROR_MESSAGE);
		} else {
			JOptionPane.showMessageDialog(_mainWin, exception.getMessage(), "Read Multipart Image Error", JOptionPane.ERROR_MESSAGE);
		}
	}

	@Override
	public void mwCameraStationSelected(CameraStation cameraStation)
	{
		selectCamera(cameraStation);
	}
	
	@Override
	public void mwConfigureCamera(String parameter, double value, double min, double max, double increment, String units)
	{
		try {
			// Controls stay disabled until feConfigureCameraCallback re-enables them; they are not
			// re-enabled here if the call throws.
			_mainWin.setCameraControlsEnabled(false);
			_feCtlr.configureCamera(parameter, value, min, max, increment, units);
		} catch (Exception ex) {
			JOptionPane.showMessageDialog(_mainWin, ex.getMessage(), "Configure Camera Error", JOptionPane.ERROR_MESSAGE);
		}
	}

	@Override
	public void mwFrontEndSelected(FrontEnd frontEnd)
	{
		selectFE(frontEnd);
	}

	@Override
	public void mwImageAnalysisNewXBaseline(double baseline)
	{
		_activeImageAnalysis.setXBaseline(baseline);
	}

	@Override
	public void mwImageAnalysisNewYBaseline(double baseline)
	{
		_activeImageAnalysis.setYBaseline(baseline);
	}

	@Override
	public void mwImageAnalysisNewXGuess(int gaussianNumber, double offset, double center, double sigma, double amplitude)
	{
		_activeImageAnalysis.setXGuess(gaussianNumber, offset, center, sigma, amplitude);
	}

	@Override
	public void mwImageAnalysisNewYGuess(int gaussianNumber, double offset, double center, double sigma, double amplitude)
	{
		_activeImageAnalysis.setYGuess(gaussianNumber, offset, center, sigma, amplitude);
	}

	@Override
	public void mwImageSetControlBegin()
	{
		_activeImageSet.beginning();
	}
	
	@Override
	public void mwImageSetControEnd()
	{
		_activeImageSet.end();
	}
	
	@Override
	public void mwImageSetControlNext()
	{
		_activeImageSet.next();
	}
	
	@Override
	public void mwImageSetControlPrev()
	{
		_activeImageSet.prev();
	}
	
	@Override
	public void mwImageSetControlRemove()
	{
		_activeImageSet.remove();
	}
	
	@Override
	public void mwLiveImageStartCommand(int rate, TransferFrequency transfer)
	{
		try {
			_feCtlr.startLiveDAQ(rate, transfer);
		} catch (Exception ex) {
			ex.printStackTrace();
			JOptionPane.showMessageDialog(_mainWin, ex.getMessage(), "Lime Image Start Error", JOptionPane.ERROR_MESSAGE);
		}
	}

	@Override
	public void mwLiveImageStopCommand()
	{
		try {
			_feCtlr.stopLiveDAQ();
		} catch (Exception ex) {
			JOptionPane.showMessageDialog(_mainWin, ex.getMessage(), "Stop Live Image Error", JOptionPane.ERROR_MESSAGE);
		}
	}

	@Override
	public void mwLoadImageCommand(File[] fileList)
	{
		try {
			// One file ending in .tar.gz, .tgz, .tar or .zip is read as an image set, and one file
			// with any other name as a single image. Any other count, including an empty array,
			// goes to the image set reader as a list.
			if (1 == fileList.length) {
				if (fileList[0].getName().endsWith(".tar.gz") ||
					fileList[0].getName().endsWith(".tgz") ||
					fileList[0].getName().endsWith(".tar") ||
					fileList[0].getName().endsWith(".zip")) 
				{
					OfflineImageSetReader.getInstance().readImageSet(fileList[0]);
				} else {
					// Assume we're reading a single image.
					OfflineImageReader.getInstance().readImage(fileList[0]);
				}
			} else {
				OfflineImageSetReader.getInstance().readImageSet(fileList);
			}			
		} catch (Exception ex) {
			JOptionPane.showMessageDialog(_mainWin, ex.getMessage(), "Load Image Error", JOptionPane.ERROR_MESSAGE);
		}
	}

	@Override
	public void mwOneshotAbortCommand()
	{
		try {
			_feCtlr.abortOneshot();
		} catch (Exception ex) {
			JOptionPane.showMessageDialog(_mainWin, ex.getMessage(), "Oneshot Abort Error", JOptionPane.ERROR_MESSAGE);
		}
	}

	@Override
	public void mwOneshotImageAcquireCommand(int count, String fileName)
	{
		try {
			_feCtlr.acquireOneshot(count, fileName);
		} catch (Exception ex) {
			JOptionPane.showMessageDialog(_mainWin, ex.getMessage(), "Acquire Oneshot Image Error", JOptionPane.ERROR_MESSAGE);
		}
	}

	@Override
	public void mwSaveImageCommand(ByteArrayOutputStream dataStream, File file)
	{
		try {
			FileOutputStream fileStream = new FileOutputStream(file);
			// Copies the whole buffered image bytes into the file in one write.
			dataStream.writeTo(fileStream);
			fileStream.close();
		} catch (Exception ex) {
			JOptionPane.showMessageDialog(_mainWin, ex.getMessage(), "Save Image Error", JOptionPane.ERROR_MESSAGE);
		}
	}

	@Override
	public void mwSaveAllCommand(File file, String format)
	{
		try {
			FileOutputStream fileStream = new FileOutputStream(file);
			
			// Only "tar.gz" and "zip" pick an archive writer; any other format throws, and the
			// user sees the message "Invalid archive format."
			if (format == "tar.gz") {
				_activeImageSet.writeTarGz(fileStream);
			} else if (format == "zip") {
				_activeImageSet.writeZIP(fileStream);
			} else {
				throw new Exception("Invalid archive format.");
			}
			
			fileStream.close();
		} catch (Exception ex) {
			JOptionPane.showMessageDialog(_mainWin, ex.getMessage(), "Save All Error", JOptionPane.ERROR_MESSAGE);
		}
	}

	@Override
	public void mwTakeBackgroundClicked()
	{
		try {
			_feCtlr.takeBackgroundImage();
		} catch (Exception ex) {
			JOptionPane.showMessageDialog(_mainWin, ex.getMessage(), "Take Background Error", JOptionPane.ERROR_MESSAGE);
		}
	}

	@Override
	public void offlineImageUpdate(String fileName, TimeStampedBufferedImage timeStampedImage)
	{
		// A single offline image replaces whatever set was loaded, so the active set is emptied.
		_activeImageSet.clear();
	}

	@Override
	public void offlineImageException(Exception exception)
	{
		JOptionPane.showMessageDialog(_mainWin, exception.getMessage(), "Offline Image Error", JOptionPane.ERROR_MESSAGE);
	}

	private void selectCamera(CameraStation cameraStation)
	{
		// All three control groups stay disabled until feSelectCameraStationCallback re-enables
		// them, so the user cannot start a second selection while one is pending.
		_mainWin.setFEControlEnabled(false);
		_mainWin.setCameraControlsEnabled(false);
		_mainWin.setCameraStationControlEnabled(false);
		
		try {
			_feCtlr.selectCameraStation(cameraStation.getId());
		} catch (Exception ex) {
			JOptionPane.showMessageDialog(_mainWin, ex.getMessage(), "Select Camera Error", JOptionPane.ERROR_MESSAGE);
		}
	}

	private void selectFE(FrontEnd frontEnd)
	{
		try {
			// Disconnects first so that connect always starts from the current connection being
			// closed, including when the same frontend is chosen again.
			_feCtlr.disconnect();
			_feCtlr.connect(frontEnd);
		} catch (Exception ex) {
			JOptionPane.showMessageDialog(_mainWin, ex.getMessage(), "Frontend Error", JOptionPane.ERROR_MESSAGE);
		}
	}
	
	public static void main(String[] args) 
	{
		// Initializes the framework before anything else, because the user name used for the
		// expert check comes from ApplicationManager.
		ApplicationManager.init(args);
		
		ImageTool it = new ImageTool();
		// The window is shown before the user mode is set, so the window, if it is a state
		// observer, sees that change as it happens.
		it.displayMainWindow();
		
		boolean isExpert = ExpertList.getInstance().isExpert(ApplicationManager.getUserName());
		// Users on the expert list get EXPERT mode and everyone else NOVICE; NONE is only the
		// initial value.
		ImageToolState.getInstance().setUserMode(isExpert ? ImageToolState.UserMode.EXPERT : ImageToolState.UserMode.NOVICE);
		
		if (args.length >= 1) {
			// The first argument is an index into FrontEnd.FRONT_ENDS and the second is a camera
			// station id. For example, the arguments "2 15" connect to FRONT_ENDS[2] and then
			// select station 15. A value that does not parse, or an index out of range, throws out
			// of main.
			FrontEnd fe = FrontEnd.FRONT_ENDS[Integer.parseInt(args[0])];
			it.selectFE(fe);
		}

		if (args.length >= 2) {
			CameraStation cs = CameraStation.retrieveById(Integer.parseInt(args[1]));
			it.selectCamera(cs);
		}
	}
}
