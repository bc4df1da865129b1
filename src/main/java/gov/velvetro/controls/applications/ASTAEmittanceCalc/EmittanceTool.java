package gov.velvetro.controls.applications.ASTAEmittanceCalc;

import gov.velvetro.controls.applications.ASTACameras.ActiveImage;
import gov.velvetro.controls.applications.ASTACameras.ActiveImageAnalysis;
import gov.velvetro.controls.applications.ASTACameras.ActiveROI;
import gov.velvetro.controls.applications.ASTACameras.RegionOfInterestTool;
import gov.velvetro.controls.applications.ASTACameras.TimeStampedBufferedImage;
import gov.velvetro.controls.applications.ASTACameras.ToolManager;
import gov.velvetro.controls.framework.ApplicationManager;

import java.io.File;

/**
 * Application class for the ASTA Emittance Tool.
 * <p>
 * The ASTA Emittance Tool performs an emittance calculation for the ASTA project. An
 * emittance calculation is made by measuring the spread of a beam and then 
 * the spread of the same beam as it passes through a slit placed in the beam line.
 *<p>
 * The calculation requires two input images: an image of the beam spot and an image
 * of the beam spot with the slit in its beam path. Each image is analyzed in both 
 * the x and y directions.
 * <p> 
 * Images are loaded into the EmittanceTool from a file (PNG images only) with the
 * Load from File button in the ImageSourcePanel.
 * <p>
 *<b>Details</b>
 * <p>
 * <ol>
 * <li>Each image has its own region of interest tool, used to select the region
 * of the image that is analyzed.
 * <li>New x/y guesses entered on the inputs panel are passed to the image analysis
 * of the matching image.
 *	<li>The Profile and Slit images are toggled from one to the other using tabs on the InputsPanel (make
 *	sure to only upload and use Profile images with no occupied slit in the beam path).
 * </ol>
 */
public class EmittanceTool implements IMainWindowObserver {
	private ActiveResults _aResults;
	private EmittanceCalculator _calc;
	private ActiveImage _profileAImg = null;
	private ActiveImageAnalysis _profileAAnalysis;
	private ActiveImage _slitAImg = null;
	private ActiveImageAnalysis _slitAAnalysis;
	private MainWindow _win;
	private ActiveROI _profileAROI;
	private ActiveROI _slitAROI;
	private ToolManager _profileToolMgr;
	private ToolManager _slitToolMgr;

	/**
	 * Constructor.
	 */
	public EmittanceTool() {
		// beam profile data
		_profileAImg = new ActiveImage();
		// Each analysis observes both its image and its region of interest, so a new image and a
		// changed ROI both reach the same analysis.
		_profileAAnalysis = new ActiveImageAnalysis();
		_profileAImg.attach(_profileAAnalysis);
		_profileAROI = new ActiveROI();
		_profileAROI.attach(_profileAAnalysis);
		// slit profile data
		_slitAImg = new ActiveImage();
		_slitAAnalysis = new ActiveImageAnalysis();
		_slitAImg.attach(_slitAAnalysis);
		_slitAROI = new ActiveROI();
		_slitAROI.attach(_slitAAnalysis);
		// calculations tools
		_aResults = new ActiveResults(); 
		// The calculator takes the profile and slit analyses and the shared results object, which
		// the main window later attaches to its results panel.
		_calc = new EmittanceCalculator(_profileAAnalysis, _slitAAnalysis, _aResults);
		
		// Each image gets its own tool manager, so the region of interest tool of one image only
		// edits that image's ROI.
		_profileToolMgr = new ToolManager();
		_profileToolMgr.register(new RegionOfInterestTool(_profileToolMgr, _profileAImg, _profileAROI));
		_slitToolMgr = new ToolManager();
		_slitToolMgr.register(new RegionOfInterestTool(_slitToolMgr, _slitAImg, _slitAROI));
	}
	/**
	 * Create the main window of the application and pass it the data objects to manage
	 * user interaction with.
	 */
	public void displayMainWindow() {
		// The tool managers go in at construction because the window's constructor builds the
		// image panels, which bind their displays to these managers.
		_win = new MainWindow(_profileToolMgr, _slitToolMgr);
		_win.attach(this);
		// Data can only be set after the window exists, since these calls forward into panels
		// created by the window's constructor.
		_win.setProfileData(_profileAImg, _profileAAnalysis);
		_win.setSlitData(_slitAImg, _slitAAnalysis);
		_win.setResults(_aResults);
	}

	/**
	 * Application main execution method.
	 * It performs the following steps:
	 * <ol><li>Initialize the Control System framework.
	 * <li>Create a new main application object and create the GUI.
	 * </ol>
	 * @param args - arguments
	 */
	public static void main(String[] args) {
		// Initialize CSS application manager.
		ApplicationManager.init(args);
		// create the emittance tool and build the GUI
		(new EmittanceTool()).displayMainWindow();
	}

	/* (non-Javadoc)
	 * @see gov.velvetro.controls.applications.ASTAEmittanceCalc.IMainWindowObserver#uiOpenProfileImage(java.io.File)
	 */
	@Override
	public void uiOpenProfileImage(File imgFile) {
		// If the file cannot be read, offlineImageUpdate is not reached and the previous profile
		// image stays; the failure is only printed to standard error.
		try {
			TimeStampedBufferedImage img = TimeStampedBufferedImage.createFrom(imgFile);
			_profileAImg.offlineImageUpdate(imgFile.getName(), img);
		} catch ( Exception e ) {
			e.printStackTrace();
		}
	}
	/* (non-Javadoc)
	 * @see gov.velvetro.controls.applications.ASTAEmittanceCalc.IMainWindowObserver#uiOpenSlitImage(java.io.File)
	 */
	@Override
	public void uiOpenSlitImage(File imgFile) {
		// Same handling as the profile image: a read failure keeps the previous slit image and is
		// only printed.
		try {
			TimeStampedBufferedImage img = TimeStampedBufferedImage.createFrom(imgFile);
			_slitAImg.offlineImageUpdate(imgFile.getName(), img);
		} catch ( Exception e ) {
			e.printStackTrace();
		}
	}
	/* (non-Javadoc)
	 * @see gov.velvetro.controls.applications.ASTAEmittanceCalc.IMainWindowObserver#uiNewProfileXGuess(int, double, double, double, double)
	 */
	@Override
	public void uiNewProfileXGuess(int id, double x0, double a0, double sigma0, double offset0) {
		// The UI names these parameters x0, w0, A0, C0; they are passed on by position, unchanged,
		// in that order.
		_profileAAnalysis.setXGuess(id, x0, a0, sigma0, offset0);
	}
	/* (non-Javadoc)
	 * @see gov.velvetro.controls.applications.ASTAEmittanceCalc.IMainWindowObserver#uiNewSlitXGuess(int, double, double, double, double)
	 */
	@Override
	public void uiNewSlitXGuess(int id, double x0, double a0, double sigma0, double offset0) {
		_slitAAnalysis.setXGuess(id, x0, a0, sigma0, offset0);
	}
	/* (non-Javadoc)
	 * @see gov.velvetro.controls.applications.ASTAEmittanceCalc.IMainWindowObserver#uiNewProfileYGuess(int, double, double, double, double)
	 */
	@Override
	public void uiNewProfileYGuess(int id, double x0, double a0, double sigma0, double offset0) {
		_profileAAnalysis.setYGuess(id, x0, a0, sigma0, offset0);
	}
	/* (non-Javadoc)
	 * @see gov.velvetro.controls.applications.ASTAEmittanceCalc.IMainWindowObserver#uiNewSlitYGuess(int, double, double, double, double)
	 */
	@Override
	public void uiNewSlitYGuess(int id, double x0, double a0, double sigma0, double offset0) {
		_slitAAnalysis.setYGuess(id, x0, a0, sigma0, offset0);
	}
}
