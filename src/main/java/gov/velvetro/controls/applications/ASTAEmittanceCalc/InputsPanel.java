package gov.velvetro.controls.applications.ASTAEmittanceCalc;

import gov.velvetro.controls.applications.ASTACameras.ActiveImage;
import gov.velvetro.controls.applications.ASTACameras.ActiveImageAnalysis;
import gov.velvetro.controls.applications.ASTACameras.ToolManager;

import java.io.File;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JTabbedPane;

	/**************************************************************************
 * This class manages the two different input/controls panels using tabs.
 */
@SuppressWarnings("serial")
public class InputsPanel extends JTabbedPane implements 
		IImageAnalysisPanelObserver {
	/**
	 * Observers are notified in the order they were attached.
	 */
	private ArrayList<IInputsPanelObserver> _observers = new ArrayList<IInputsPanelObserver>();
	private ImageAnalysisPanel _profilePanel = null;
	private ImageAnalysisPanel _slitPanel = null;
	private ToolManager _profileToolMgr;
	private ToolManager _slitToolMgr;

	/**
	 * Register interest expressed by given observer for InputsPanel events.
	 * @param observer - observer of InputsPanel events
	 */
	public void attach(IInputsPanelObserver observer) {
		_observers.add(observer);
	}
	/**
	 * Constructor.
	 */
	public InputsPanel(ToolManager profileToolMgr, ToolManager slitToolMgr) {
		// The tool managers must be stored before _init, which hands them to the two
		// ImageAnalysisPanels.
		_profileToolMgr = profileToolMgr;
		_slitToolMgr = slitToolMgr;
		_init();
	}

	/**
	 * Build the GUI for the given panel.
	 */
	private void _init() {
		// The profile panel is added first, so it is tab 0 and shown at start; the slit panel is
		// tab 1.
		_profilePanel = new ImageAnalysisPanel(_profileToolMgr);
		_profilePanel.attach(this);
		_profilePanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		// add the panels to the tabbed pane
		addTab("Beam Profile", _profilePanel);
		_slitPanel = new ImageAnalysisPanel(_slitToolMgr);
		_slitPanel.attach(this);
		_slitPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		addTab("Slit Image", _slitPanel);
	}
	/**
	 * This method is called by any of the ImageAnalysisPanel objects to which
	 * this object is an observer when one of these panels sends its newXGuess
	 * event. It is responsible for propogating the event to all of its own
	 * observers.
	 */
	@Override
	public void newXGuess(ImageAnalysisPanel imgP, int id, double x0, double w0, double A0, double C0) {
		// Panels are told apart by identity; an event from any other ImageAnalysisPanel is dropped
		// with no notice.
		if ( imgP == _profilePanel ) {
			for ( IInputsPanelObserver o : _observers )
				o.newProfileXGuess(id, x0, w0, A0, C0);
		} else if (imgP == _slitPanel) {
			for ( IInputsPanelObserver o : _observers )
				o.newSlitXGuess(id, x0, w0, A0, C0);
		}
	}
	/**
	 * This method is called by any of the ImageAnalysisPanel objects to which
	 * this object is an observer when one of these panels sends its newYGuess
	 * event. It is responsible for propogating the event to all of its own
	 * observers.
	 */
	@Override
	public void newYGuess(ImageAnalysisPanel imgP, int id, double x0, double w0, double A0, double C0) {
		// Same identity routing as newXGuess, with the Y methods.
		if ( imgP == _profilePanel ) {
			for ( IInputsPanelObserver o : _observers )
				o.newProfileYGuess(id, x0, w0, A0, C0);
		} else if (imgP == _slitPanel) {
			for ( IInputsPanelObserver o : _observers )
				o.newSlitYGuess(id, x0, w0, A0, C0);
		}
	}
	/**
	 * This method is called by any of the ImageAnalysisPanel objects to which
	 * this object is an observer when one of these panels sends its openImage
	 * event. It is responsible for propogating the event to all of its own
	 * observers.
	 */
	@Override
	public void openImage(ImageAnalysisPanel srcPanel, File imgFile) {
		// Same identity routing as the guess events: the profile panel opens a profile image, the
		// slit panel a slit image.
		if ( srcPanel == _profilePanel ) {
			for ( IInputsPanelObserver o : _observers )
				o.openProfileImage(imgFile);
		} else if ( srcPanel == _slitPanel ) {
			for ( IInputsPanelObserver o : _observers )
				o.openSlitImage(imgFile);
		}
	}
	/**
	 * Set the active image and active image analysis objects this panel
	 * will use as the slit image data for this tool.
	 * @param aImg - active image
	 * @param aImgAnalysis - active image analysis
	 */
	public void setSlitData(ActiveImage aImg, ActiveImageAnalysis aImgAnalysis) {
		// The panels are created in the constructor, so both set methods can be called on any
		// constructed InputsPanel.
		_slitPanel.setData(aImg, aImgAnalysis);
	}
	/**
	 * Set the active image and active image analysis objects this panel
	 * will use as the profile image data for this tool.
	 * @param aImg - active image
	 * @param aImgAnalysis - active image analysis
	 */
	public void setProfileData(ActiveImage aImg, ActiveImageAnalysis aImgAnalysis) {
		_profilePanel.setData(aImg, aImgAnalysis);
	}
}
