package gov.velvetro.controls.applications.ASTACameras;

import gov.velvetro.controls.applications.ASTACameras.ProjectionAnalysisPanel.Units;
import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.tools.timed.TimedDouble;
import gov.velvetro.controls.tools.timed.TimedDoubleArray;
import gov.velvetro.controls.tools.timed.TimedNumber;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingConstants;

/**
 * Live image display panel.
 */
public class LiveImagePanel extends JPanel implements ILiveImageObserver, IMultipartImageReaderObserver, ActionListener,
		IImageAnalysisPanelObserver, IImageSetControlPanelObserver, IActiveImageObserver {

	/** Panel that shows the details of the image analysis. */
	private ImageAnalysisPanel _iaPanel;

	/** Component that performs the actual image display. */
	private ImageDisplay _imageDisp;

	/** Panel for setting and controlling image set acquisition and display. */
	private ImageSetControlPanel _iscPanel;

	/** Display panel that lists the currently active tools. */
	private JPanel _toolDispPanel;

	/** Radio button for choosing units of pixels. */
	private JRadioButton _pixelsRBtn;

	/** Image quality display label. */
	private JLabel _qualityLbl;

	/** Format of the image quality label. **/
	private static final String QUALITY_FORMAT = "Quality: %2.0f";

	/** Image scale factor display label. */
	private JLabel _scaleLbl;

	/** Format of the image scale label. **/
	private static final String SCALE_FORMAT = "Scale: %1.0f";

	/** Image size display label. */
	private JLabel _sizeLbl;

	/** Format of the image size label. **/
	private static final String SIZE_FORMAT = "Size: %5.1f KBytes";

	/** Timestamp string display label. */
	private JLabel _tsLbl;

	/** Radio button for choosing units of microns. */
	private JRadioButton _umRBtn;

	/** Button group for units of measurement radio buttons. */
	private ButtonGroup _unitsGroup;

	/**
	 * Observers wishing to get notified when the user changes various axis
	 * parameters.
	 */
	private ArrayList<ILiveImagePanelObserver> _observers = new ArrayList<ILiveImagePanelObserver>();

	/**
	 * This event handler is invoked when units of measurement radio buttons are
	 * pressed.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {

		// Both unit radio buttons share this handler. The analysis panel and the tool manager are
		// switched together so their readouts use the same units.
		if ((e.getSource() == _umRBtn) || (e.getSource() == _pixelsRBtn)) {

			_iaPanel.setUnits(e.getSource() == _umRBtn ? Units.MICRONS : Units.PIXELS);

			_toolMgr.setUnits(e.getSource() == _umRBtn ? Units.MICRONS : Units.PIXELS);
		}
	}

	@Override
	public void activeImageUpdate(ActiveImage activeImage) {

		// Do nothing if we have no image
		if (activeImage == null || activeImage.getImage() == null)
			return;

		// For live images, the timestamp label shows the lag between
		// reading the image and receiving from the server
		// For archive images, it just shows the time
		if (activeImage.isLive()) {
			// Live images show the timestamp followed by the lag in parentheses. Archive images
			// clear the size, quality and scale labels, which only live parameter updates fill in.
			_tsLbl.setText(activeImage.getImage().getTimestampString() + " ("
					+ activeImage.getImage().getTimestampLagString() + ")");
		} else {
			_tsLbl.setText(activeImage.getImage().getTimestampString());
			_sizeLbl.setText("");
			_qualityLbl.setText("");
			_scaleLbl.setText("");
		}

		// Clear out the error label
		_errorLbl.setVisible(false);
	}

	/**
	 * Adds the given object to the list of objects to be notified whenever this
	 * component detects some unique action on the part of the user.
	 * 
	 * @param obs the observer to add.
	 */
	public void attach(ILiveImagePanelObserver obs) {
		// There is no duplicate check, so attaching the same observer twice doubles its
		// notifications.
		_observers.add(obs);
	}

	/**
	 * @return the current image.
	 */
	public TimeStampedBufferedImage getImage() throws Exception {

		return _imageDisp.getImage();
	}

	/**
	 * This and the following handlers forward analysis panel and image set control panel events to
	 * every attached observer, in attach order.
	 */
	@Override
	public void imageAnalysisNewXBaseline(double baseline) {

		for (ILiveImagePanelObserver o : _observers)
			o.imageAnalysisNewXBaseline(baseline);
	}

	@Override
	public void imageAnalysisNewYBaseline(double baseline) {

		for (ILiveImagePanelObserver o : _observers)
			o.imageAnalysisNewYBaseline(baseline);
	}

	@Override
	public void imageAnalysisNewXGuess(int type, double mean, double sigma, double amplitude, double offset) {

		for (ILiveImagePanelObserver o : _observers)
			o.imageAnalysisNewXGuess(type, mean, sigma, amplitude, offset);
	}

	@Override
	public void imageAnalysisNewYGuess(int type, double mean, double sigma, double amplitude, double offset) {

		for (ILiveImagePanelObserver o : _observers)
			o.imageAnalysisNewYGuess(type, mean, sigma, amplitude, offset);
	}

	@Override
	public void imageSetControlBegin() {

		for (ILiveImagePanelObserver o : _observers)
			o.imageSetControlBegin();
	}

	@Override
	public void imageSetControlEnd() {

		for (ILiveImagePanelObserver o : _observers)
			o.imageSetControlEnd();
	}

	@Override
	public void imageSetControlNext() {

		for (ILiveImagePanelObserver o : _observers)
			o.imageSetControlNext();
	}

	@Override
	public void imageSetControlPrev() {

		for (ILiveImagePanelObserver o : _observers)
			o.imageSetControlPrev();
	}

	@Override
	public void imageSetControlRemove() {

		for (ILiveImagePanelObserver o : _observers)
			o.imageSetControlRemove();
	}

	/**
	 * Initializes all the GUI components.
	 */
	protected void init() {

		setLayout(new BorderLayout(5, 5));

		// Image component
		_imageDisp = new ImageDisplay(_toolMgr);
		_imageDisp.setHorizontalAlignment(SwingConstants.CENTER);
		_imageDisp.setVerticalAlignment(SwingConstants.CENTER);
		// The tool manager needs the display so tools can convert mouse coordinates and trigger
		// repaints.
		_toolMgr.setImageDisplay(_imageDisp);
		add(_imageDisp, BorderLayout.CENTER);

		JPanel p = new JPanel();
		p.setLayout(new BorderLayout());

		JPanel leftP = new JPanel();
		JPanel rightP = new JPanel();
		leftP.setLayout(new BoxLayout(leftP, BoxLayout.PAGE_AXIS));

		// Used to display timestamp of current image
		_tsLbl = new JLabel("No data");
		_sizeLbl = new JLabel();
		_qualityLbl = new JLabel();
		_scaleLbl = new JLabel();
		// The error label starts with empty text. liveImageError shows it and activeImageUpdate
		// hides it again.
		_errorLbl = new JLabel();
		_errorLbl.setForeground(Color.red);

		JPanel statusPanel = new JPanel();
		statusPanel.setLayout(new BoxLayout(statusPanel, BoxLayout.X_AXIS));
		statusPanel.add(_errorLbl);
		statusPanel.add(Box.createRigidArea(new Dimension(10, 0)));
		statusPanel.add(_tsLbl);
		statusPanel.add(Box.createRigidArea(new Dimension(10, 0)));
		statusPanel.add(_sizeLbl);
		statusPanel.add(Box.createRigidArea(new Dimension(10, 0)));
		statusPanel.add(_qualityLbl);
		statusPanel.add(Box.createRigidArea(new Dimension(10, 0)));
		statusPanel.add(_scaleLbl);
		statusPanel.add(Box.createHorizontalGlue());
		leftP.add(statusPanel);

		// Panel where the tools can display graphical data
		// (such as the coordinates of line endpoints)
		_toolDispPanel = new JPanel();
		_toolDispPanel.setLayout(new BoxLayout(_toolDispPanel, BoxLayout.PAGE_AXIS));
		// Tools place their own display components, such as the line tool label, into this panel
		// through the tool manager.
		_toolMgr.setToolDisplayPanel(_toolDispPanel);

		JPanel hPanel = new JPanel();
		hPanel.setLayout(new BoxLayout(hPanel, BoxLayout.X_AXIS));
		hPanel.add(_toolDispPanel);
		hPanel.add(Box.createHorizontalGlue());
		leftP.add(hPanel);

		// Display units radio button group
		_umRBtn = new JRadioButton("Microns");
		_pixelsRBtn = new JRadioButton("Pixels");
		_umRBtn.addActionListener(this);
		_pixelsRBtn.addActionListener(this);
		_unitsGroup = new ButtonGroup();
		_unitsGroup.add(_pixelsRBtn);
		_unitsGroup.add(_umRBtn);
		// Microns are the initial choice. Selecting through the group does not fire
		// actionPerformed, so only the visible choice is set here.
		_unitsGroup.setSelected(_umRBtn.getModel(), true);

		rightP.add(_pixelsRBtn);
		rightP.add(_umRBtn);
		rightP.setPreferredSize(new Dimension(350, 50));

		p.add(leftP, BorderLayout.CENTER);
		p.add(rightP, BorderLayout.EAST);
		add(p, BorderLayout.SOUTH);

		// Image analysis panel
		_iaPanel = new ImageAnalysisPanel();
		// The height of 0 has no effect in BorderLayout.EAST, which stretches the panel
		// vertically; only the width of 350 matters.
		_iaPanel.setPreferredSize(new Dimension(350, 0));
		_iaPanel.attach(this);
		add(_iaPanel, BorderLayout.EAST);

		// Image set control panel
		_iscPanel = new ImageSetControlPanel();
		add(_iscPanel, BorderLayout.NORTH);
		_iscPanel.attach(this);
	}

	/**
	 * Image tool manager.
	 */
	private ToolManager _toolMgr;

	/** Label for displaying error messages. */
	private JLabel _errorLbl;

	/**
	 * C'tor.
	 * 
	 * @param mgr the tool manager to be paired with the image display.
	 */
	public LiveImagePanel(ToolManager mgr) {
		super();

		// _toolMgr must be assigned before init(), which passes it to ImageDisplay and registers
		// the display and the tool panel with it.
		_toolMgr = mgr;
		init();

	}

	@Override
	public void liveAnalysisUpdate(FrontEnd frontEnd, String qualifiedDevice, TimedNumber data) {

	}

	@Override
	public void liveImageError(FrontEnd frontEnd, String request, int error, String errorStr) {

		// Errors with code -1 are not displayed
		if (error == -1)
			return;

		// Display the error label
		// The label gets hidden when a new image is received
		_errorLbl.setText(errorStr);
		_errorLbl.setVisible(true);
	}

	@Override
	public void liveImageUpdate(FrontEnd frontEnd, TimeStampedBufferedImage image) {

	}

	@Override
	public void liveHistogramUpdate(FrontEnd frontEnd, String qualifiedDevice, TimedDoubleArray data) {

	}

	@Override
	public void liveParameterUpdate(FrontEnd frontEnd, String qualifiedRequest, TimedDouble data) {

		FrontEnd fe = frontEnd;

		// Update image size label
		if (qualifiedRequest.equals(fe.getDevice("LIVE_SIZE")))
			_sizeLbl.setText(String.format(SIZE_FORMAT, data.doubleValue() / 1024.));

		// Update image quality label
		else if (qualifiedRequest.equals(fe.getDevice("LIVE_QUALITY")))
			_qualityLbl.setText(String.format(QUALITY_FORMAT, data.doubleValue()));

		// Update image scale factor label
		else if (qualifiedRequest.equals(fe.getDevice("LIVE_SCALE")))
			_scaleLbl.setText(String.format(SCALE_FORMAT, data.doubleValue()));
	}

	@Override
	public void readMultipartImageComplete(int numBytes, TimeStampedBufferedImage image) {

		// Do nothing if we have no image
		if (image == null)
			return;

		// A completed multipart read updates only the timestamp label.
		_tsLbl.setText(image.getTimestampString());
	}

	@Override
	public void readMultipartImageException(Exception e) {

	}

	/**
	 * Sets the visual selection of units for axis scaling.
	 * 
	 * @param units the units for axis scaling.
	 */
	public void selectUnits(Units units) {
		// Selecting the model directly does not fire actionPerformed, so only the analysis panel
		// is updated here, not the tool manager.
		_unitsGroup.setSelected(units == Units.PIXELS ? _pixelsRBtn.getModel() : _umRBtn.getModel(), true);
		_iaPanel.setUnits(units);
	}

	public void setActiveImage(ActiveImage activeImage) {
		// Both the image display and this panel observe the active image: the display shows it,
		// and this panel updates the status labels.
		activeImage.attach(_imageDisp);
		activeImage.attach(this);
	}

	public void setActiveImageAnalysis(ActiveImageAnalysis activeImageAnalysis) {
		activeImageAnalysis.attach(_iaPanel);
	}

	public void setActiveImageSet(ActiveImageSet activeImageSet) {
		activeImageSet.attach(_iscPanel);
	}

	public void setActiveROI(ActiveROI activeROI) {
		// Both the display and the analysis panel follow the region of interest.
		activeROI.attach(_imageDisp);
		activeROI.attach(_iaPanel);
	}

	/**
	 * Main function for testing purposes.
	 * 
	 * @param args
	 * @throws InterruptedException
	 */
	public static void main(String[] args) throws InterruptedException {

		// Initialize the application
		ApplicationManager.init(args);

		// Set up the top-level window
		JFrame jf = new JFrame();
		jf.setTitle("Live Image Test");

		// Create the live image panel and add it to the top-level component
		LiveImagePanel p = new LiveImagePanel(new ToolManager());
		jf.getContentPane().add(p, BorderLayout.CENTER);
		jf.pack();
		jf.setVisible(true);

		// Create an instance of the LiveImageReader and attach the panel
		LiveImageReader reader = new LiveImageReader();
		reader.attach(p);
	}
}
