/*
 * Top-level Swing frame of the image tool that lays out the camera-station, live image, image
 * source and tools panels and links them to a list of IMainWindowObserver objects. User actions
 * arrive from the panels through the listener interfaces it implements. Each action goes to every
 * observer in turn, on the calling thread. Open and save actions first run a file chooser here. It
 * also follows the shared ImageToolState and rewrites the "Status" widget text when the connection
 * or acquisition state changes. The constructor connects the reader singletons to the panels, and
 * startDAQ/stopDAQ start and stop two of those readers.
 */
package gov.velvetro.controls.applications.ASTACameras;

import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.framework.JControlsFrame;
import gov.velvetro.controls.framework.JControlsMessageBox;
import gov.velvetro.controls.framework.helpers.ControlsWidget;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.filechooser.FileNameExtensionFilter;

public class MainWindow extends JControlsFrame 
	implements
		ICameraStationControlPanelListener, IImageSourcePanelObserver,
		IStateObserver, ILiveImagePanelObserver
{
	/**
	 * Default save name: timestamp, camera station name, pixel format, shutter as an integer with
	 * a "us" suffix, gain as an integer, then the extension; for example timestamp T, station S,
	 * format F, shutter 1500 and gain 3 give "T_S_F_1500us_3.png".
	 */
	private static final String FILENAME_FORMAT="%s_%s_%s_%dus_%d.%s";
	private ImageSourcePanel _sourcePanel;
	private JPanel _centerPanel;
	private CameraListReader _clReader;
	private CameraStationControlPanel _cscPanel;
	private CameraStationReader _csReader;
	private JFileChooser _fc;
	private LiveImagePanel _liPanel;
	private LiveImageReader _liReader;
	private MultipartImageReader _osiReader;
	/**
	 * Filled by attach; each forwarding method walks it in insertion order, so observers run one
	 * after another and a slow observer delays the rest.
	 */
	List<IMainWindowObserver> _observers;
	private ToolsPanel _toolsPanel;
	private ActiveImageAnalysis _aimga;
	
	private ToolManager _toolMgr;
	
	private JPanel _mainP;
	
	/**
	 * The same ActiveImage instance goes to both the live image panel and the source panel, so
	 * both work on one current image.
	 */
	public MainWindow(ToolManager toolMgr, ActiveImage aimg, ActiveImageSet aimgs, ActiveImageAnalysis aimga, ActiveROI aroi, ActiveFrontEnd fe)
	{
		
		super();
		
		_observers=new ArrayList<IMainWindowObserver>();
		
		_toolMgr=toolMgr;
		
		// Must follow the _toolMgr assignment, because _init hands the tool manager to the live
		// image and tools panels and selects its default tool; it also adds to _mainP, so jbInit
		// must already have created that panel.
		_init();
		
		_aimga=aimga;
		
		// This and the panel calls below need the panels that _init creates, so they cannot move
		// above it.
		fe.attach(_cscPanel);
		
		_liPanel.setActiveImage(aimg);
		_liPanel.setActiveImageAnalysis(aimga);
		_liPanel.setActiveROI(aroi);
		_liPanel.setActiveImageSet(aimgs);
		// The window observes the live panel so that panel's callbacks reach this class's
		// forwarding methods.
		_liPanel.attach(this);
		
		_sourcePanel.setActiveImage(aimg);
		
		_csReader=CameraStationReader.getInstance();
		_liReader=LiveImageReader.getInstance();
		_osiReader=MultipartImageReader.getInstance();
		_clReader=CameraListReader.getInstance();
		// Reader data goes straight to the panels, not through this window: station readings to
		// the control panel, and both live and multipart images to the live image panel.
		_csReader.attach(_cscPanel);
		_liReader.attach(_liPanel);
		_osiReader.attach(_liPanel);
		
		// Registers for state changes; the status text is set by commStateUpdate and
		// daqStateUpdate.
		ImageToolState.getInstance().attach(this);
	}
	
	public void attach(IMainWindowObserver observer)
	{
		_observers.add(observer);
	}

	/**
	 * A station marked SELECTION_INUSE is refused with an error box and never reaches the
	 * observers; any other selection state is forwarded unchanged.
	 */
	public void cameraStationSelected(CameraStation cs)
	{

		if(cs.getSelectionState()==CameraStation.SelectionState.SELECTION_INUSE) {
			JControlsMessageBox.showError("Camera is in use.  Please select a different camera.",
												"The camera you selected is in use by another front end. Please select a different camera.");
			return;
		}
		
		Iterator<IMainWindowObserver> iter=_observers.iterator();
		while(iter.hasNext()) {
			iter.next().mwCameraStationSelected(cs);
		}
	}

	/**
	 * On disconnect the front end control in the camera-station panel is also cleared, besides the
	 * status text.
	 */
	public void commStateUpdate(ImageToolState.CommState newState)
	{
		ControlsWidget w=getWidget("Status");
		switch(newState) {
			case FE_DISCONNECTED:
				_cscPanel.clearFEControl();
				w.setText("Disconnected from Front End");
				break;
			case FE_CONNECTING:
				w.setText("Connecting to Front End...");
				break;
			case FE_CONNECTED:
				w.setText("Connected to Front End / Idle");
				break;
			default:
				w.setText("Unrecognized state???");
				break;
		}
	}

	public void ctrlStateUpdate(ImageToolState.CtrlState newState) {}

	public void daqStateUpdate(ImageToolState.DAQState newState)
	{
		ControlsWidget w;
		// DAQ updates are ignored while not connected, so a late acquisition state cannot
		// overwrite the disconnected or connecting message set by commStateUpdate.
		if(!ImageToolState.getInstance().isConnected())
			return;
		
		w=getWidget("Status");
		switch(newState) {
			case IDLE:
				w.setText("Connected to Front End / Idle");
				break;
			case LIVE_REQUESTING:
				w.setText("Connected to Front End / Requesting Live DAQ...");
				break;
			case LIVE_PENDING:
				w.setText("Connected to Front End / Waiting for Live DAQ to begin...");
				break;
			case LIVE_READOUT:
				w.setText("Connected to Front End / Reading Live Images");
				break;
			case LIVE_STOPPING:
				w.setText("Connected to Front End / Ending Live DAQ...");
				break;
			case ONESHOT_REQUESTING:
				w.setText("Connected to Front End / Requesting One Shot DAQ...");
				break;
			case ONESHOT_PENDING:
				w.setText("Connected to Front End / One Shot Pending...");
				break;
			case ONESHOT_READOUT:
				w.setText("Connected to Front End / Reading One Shot Image");
				break;
			default:
				w.setText("Unrecognized state???");
				break;
		}
	}

	/**
	 * Passes the panel's camera settings to every observer as given; no value is checked here.
	 */
	public void configureCamera(String devName, double shutter, double gain, double ppu, double zeroPx, String pixelFormat)
	{
		Iterator<IMainWindowObserver> iter=_observers.iterator();
		while(iter.hasNext()) {
			iter.next().mwConfigureCamera(devName, shutter, gain, ppu, zeroPx, pixelFormat);
		}
	}
	
	/**
	 * Open and save actions are handled here first and match none of the branches in the loop
	 * below, so observers hear of them only through the load and save commands the handlers send.
	 */
	public void doImageSourceAction(ImageSourcePanel.Action action) {
		if(action==ImageSourcePanel.Action.ONESHOT_SAVE)
			_handleSaveImage();
		else if (action==ImageSourcePanel.Action.ONESHOT_SAVE_ZIP)
			_handleSaveZip();
		else if(action==ImageSourcePanel.Action.OPEN)
			_handleOpenImage();
		
		// Live and one-shot settings are read from the source panel again for each observer, at
		// the moment of the call.
		Iterator<IMainWindowObserver> iter=_observers.iterator();
		while(iter.hasNext()) {
			IMainWindowObserver obs=iter.next();
			if(ImageSourcePanel.Action.LIVE_START==action) { 
				obs.mwLiveImageStartCommand(_sourcePanel.getLiveSizeSetting(), _sourcePanel.getLiveFrequencySetting());
			} else if(ImageSourcePanel.Action.LIVE_STOP==action) { 
				obs.mwLiveImageStopCommand();
			} else if(ImageSourcePanel.Action.ONESHOT_ACQUIRE==action) { 
				obs.mwOneshotImageAcquireCommand(_sourcePanel.getOneshotCount(), _sourcePanel.getOneshotDestination());
			} else if(ImageSourcePanel.Action.ONESHOT_ABORT==action) {
				obs.mwOneshotAbortCommand();
			} 
		}				
	}

	public void frontendSelected(FrontEnd fe) {
		Iterator<IMainWindowObserver> iter=_observers.iterator();
		while(iter.hasNext())
			iter.next().mwFrontEndSelected(fe);
	}
	
	/**
	 * Sends the whole multi-file selection to every observer, with the wait cursor shown while
	 * they load; any exception, including one from an observer, is shown in an error box.
	 */
	private void _handleOpenImage() {
		try {
			_fc.setMultiSelectionEnabled(true);
			
			// Extensions are matched on the text after the last dot, so "gz" is what lets .tar.gz
			// files through, and "tgz" covers the short form.
			_fc.setFileFilter(new FileNameExtensionFilter("PNG Image or PNG Image Archives (.png, .tar, .tag.gz, .zip)", "png", "tar", "gz", "tgz", "zip"));
			int rval=_fc.showOpenDialog(this);
			if(JFileChooser.APPROVE_OPTION==rval) {
				setCursor(new Cursor(Cursor.WAIT_CURSOR));
				
				Iterator<IMainWindowObserver> iter=_observers.iterator();
				while(iter.hasNext()) {
					iter.next().mwLoadImageCommand(_fc.getSelectedFiles());
				}
				
				setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
			}
		} catch (Exception e) {
			JControlsMessageBox.showError(e);
		}
	}

	/**
	 * Tags the live panel's current image with acquisition metadata, proposes a file name built
	 * from the same readings, and on approval passes the image bytes and chosen file to every
	 * observer; errors only print a stack trace.
	 */
	private void _handleSaveImage() {
		try {
			TimeStampedBufferedImage img=_liPanel.getImage();
			HashMap<String, String> metadata=new HashMap<String, String>();
			metadata.put("Author","Image Tool");
			// The same timestamp pattern is reused for the default file name, so the name and the
			// metadata carry the same timestamp text.
			metadata.put("image_tool_timestamp", img.getTimestampString("yyyyMMddHHmmssSS"));
			metadata.put("image_tool_camera_station", _cscPanel.getCameraStationName());
			metadata.put("image_tool_pixel_format", _csReader.getLastPixelFormat().stringValue());
			metadata.put("image_tool_shutter", _csReader.getLastShutter().stringValue());
			metadata.put("image_tool_gain", _csReader.getLastGain().stringValue());		
			// Microns per pixel is kept to two decimals, e.g. 3.14159 is stored as "3.14".
			metadata.put("image_tool_pixel_calibration_constant", String.format("%.2f",_csReader.getLastMicronsPerPixel()));
			
			// The metadata is attached before the dialog opens, so it stays on the image even if
			// the user cancels.
			img.setMetaData(metadata);
			_fc.setFileFilter(new FileNameExtensionFilter("PNG Image","png"));
			// Shutter and gain enter the name through intValue, while the metadata keeps their
			// string forms.
			String defname=String.format(FILENAME_FORMAT,img.getTimestampString("yyyyMMddHHmmssSS"), _cscPanel.getCameraStationName(), _csReader.getLastPixelFormat().stringValue(), _csReader.getLastShutter().intValue(), _csReader.getLastGain().intValue(), "png");
			_fc.setSelectedFile(new File(defname));
			int rval=_fc.showSaveDialog(this);
			if(JFileChooser.APPROVE_OPTION==rval) {
				Iterator<IMainWindowObserver> iter=_observers.iterator();
				while(iter.hasNext()) {
					iter.next().mwSaveImageCommand(img.getImageData(), _fc.getSelectedFile());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void _handleSaveZip() {
		try {
			// Both filters are added to the shared chooser on each call; whichever filter is
			// active when the user approves decides the archive format sent to observers.
			FileNameExtensionFilter tarFilter=new FileNameExtensionFilter("Compressed TAR Archive (*.tar.gz)", ".tar.gz");
			_fc.addChoosableFileFilter(tarFilter);
			
			FileNameExtensionFilter zipFilter=new FileNameExtensionFilter("ZIP Archive (*.zip)", "zip");
			_fc.addChoosableFileFilter(zipFilter);
			
			String defname=String.format(FILENAME_FORMAT,_liPanel.getImage().getTimestampString("yyyyMMddHHmmssSS"), _cscPanel.getCameraStationName(), _csReader.getLastPixelFormat().stringValue(),_csReader.getLastShutter().intValue(), _csReader.getLastGain().intValue(), "zip");
			_fc.setSelectedFile(new File(defname));
			
			int rval=_fc.showSaveDialog(this);
			if(JFileChooser.APPROVE_OPTION==rval) {
				Iterator<IMainWindowObserver> iter=_observers.iterator();
				while(iter.hasNext()) {
					// Only the tar filter gives "tar.gz"; the zip filter, the accept-all filter or
					// any other filter left on the chooser gives "zip".
					iter.next().mwSaveAllCommand(_fc.getSelectedFile(), _fc.getFileFilter() == tarFilter ? "tar.gz" : "zip");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Baseline values go to every observer unchanged.
	 */
	public void imageAnalysisNewXBaseline(double val) {
		Iterator<IMainWindowObserver> iter=_observers.iterator();
		while(iter.hasNext())
			iter.next().mwImageAnalysisNewXBaseline(val);
	}

	public void imageAnalysisNewYBaseline(double val) {
		Iterator<IMainWindowObserver> iter=_observers.iterator();
		while(iter.hasNext())
			iter.next().mwImageAnalysisNewYBaseline(val);
	}

	/**
	 * Passes idx and the four guess parameters to every observer in the same order.
	 */
	public void imageAnalysisNewXGuess(int idx, double B, double A, double sigma, double mu) {
		Iterator<IMainWindowObserver> iter=_observers.iterator();
		while(iter.hasNext())
			iter.next().mwImageAnalysisNewXGuess(idx,B,A,sigma,mu);
	}

	public void imageAnalysisNewYGuess(int idx, double B, double A, double sigma, double mu) {
		Iterator<IMainWindowObserver> iter=_observers.iterator();
		while(iter.hasNext())
			iter.next().mwImageAnalysisNewYGuess(idx,B,A,sigma,mu);
	}

	/**
	 * The wait cursor covers the time observers take to handle the command; the end, next,
	 * previous and remove commands below follow the same pattern.
	 */
	public void imageSetControlBegin() {
		setCursor(new Cursor(Cursor.WAIT_CURSOR));
		Iterator<IMainWindowObserver> iter=_observers.iterator();
		while(iter.hasNext())
			iter.next().mwImageSetControlBegin();
		setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
	}

	public void imageSetControlEnd() {
		setCursor(new Cursor(Cursor.WAIT_CURSOR));
		Iterator<IMainWindowObserver> iter=_observers.iterator();
		while(iter.hasNext())
			iter.next().mwImageSetControEnd();
		setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
	}

	public void imageSetControlNext() {
		setCursor(new Cursor(Cursor.WAIT_CURSOR));
		Iterator<IMainWindowObserver> iter=_observers.iterator();
		while(iter.hasNext())
			iter.next().mwImageSetControlNext();
		setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
	}

	public void imageSetControlPrev() {
		setCursor(new Cursor(Cursor.WAIT_CURSOR));
		Iterator<IMainWindowObserver> iter=_observers.iterator();
		while(iter.hasNext())
			iter.next().mwImageSetControlPrev();
		setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
	}

	public void imageSetControlRemove() {
		setCursor(new Cursor(Cursor.WAIT_CURSOR));
		Iterator<IMainWindowObserver> iter=_observers.iterator();
		while(iter.hasNext())
			iter.next().mwImageSetControlRemove();
		setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
	}

	/**
	 * Builds only the outer panel that _init later fills, with 10-pixel gaps between regions and a
	 * 5-pixel empty border on every side.
	 */
	@Override
	protected void jbInit()
	{
		setTitle("Image Tool");
		_mainP=new JPanel();
		_mainP.setLayout(new BorderLayout(10, 10));
		_mainP.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
		
		setLayout(new BorderLayout());
		add(_mainP, BorderLayout.CENTER);
	}
	
	/**
	 * Layout: the camera-station panel sits on the west; the center holds the live image above a
	 * strip with the source panel and, to its east, the 350x240 tools panel.
	 */
	protected void _init() {
		
		_cscPanel=new CameraStationControlPanel();
		_cscPanel.attach(this);
		
		_liPanel=new LiveImagePanel(_toolMgr);
			
		JPanel p=new JPanel();
		p.setLayout(new BorderLayout());
		
		_sourcePanel=new ImageSourcePanel();
		_sourcePanel.attach(this);
		p.add(_sourcePanel, BorderLayout.CENTER);
		
		_toolsPanel=new ToolsPanel(_toolMgr);
		_toolsPanel.setPreferredSize(new Dimension(350,240));
		p.add(_toolsPanel, BorderLayout.EAST);
		
		_toolMgr.getDefaultTool().select();
				
		_centerPanel=new JPanel();
		_centerPanel.setLayout(new BorderLayout(0, 0));
		_centerPanel.add(_liPanel, BorderLayout.CENTER);
		_centerPanel.add(p, BorderLayout.SOUTH);
		
		_mainP.add(_cscPanel, BorderLayout.WEST);
		_mainP.add(_centerPanel, BorderLayout.CENTER);
		
		// One chooser serves the open and both save dialogs, so its directory, selected file and
		// added filters carry over from one dialog to the next.
		_fc=new JFileChooser();
	}
	
	public void saveCamera(CameraStation s)
	{
		
	}

	/**
	 * Uses _aimga, which the constructor assigns only after _init, so this needs a fully
	 * constructed window.
	 */
	public void selectAnalysisSource(ActiveImageAnalysis.Source sel)
	{
		_aimga.selectSourceAnalysis(sel);
	}
	
	public void setCameraControlsEnabled(boolean fEnabled)
	{
		_cscPanel.setCameraControlsEnabled(fEnabled);
	}
		
	public void setCameraStationControlEnabled(boolean fEnable)
	{
		_cscPanel.setCameraStationControlEnabled(fEnable);	
	}

	public void setFEControlEnabled(boolean fEnable)
	{
		_cscPanel.setFEControlEnabled(fEnable);
	}
	
	/**
	 * Starts only the camera-station and camera-list readers; any exception from start goes to the
	 * caller.
	 */
	public void startDAQ() throws Exception
	{
		_csReader.start();
		_clReader.start();
	}
	
	public void stopDAQ()
	{
		_csReader.stop();
		_clReader.stop();
	}

	public void userModeUpdate(ImageToolState.UserMode newMode) {}
	
	public static void main(String[] args) throws Exception
	{
		// Initializes the application framework from the command-line arguments before the window
		// is constructed with fresh model objects.
		ApplicationManager.init(args);
		new MainWindow(new ToolManager(), new ActiveImage(), new ActiveImageSet(), new ActiveImageAnalysis(), new ActiveROI(), new ActiveFrontEnd());
	}
}
