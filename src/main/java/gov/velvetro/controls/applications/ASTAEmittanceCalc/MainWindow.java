package gov.velvetro.controls.applications.ASTAEmittanceCalc;

import gov.velvetro.controls.applications.ASTACameras.ActiveImage;
import gov.velvetro.controls.applications.ASTACameras.ActiveImageAnalysis;
import gov.velvetro.controls.applications.ASTACameras.IActiveImageAnalysisObserver;
import gov.velvetro.controls.applications.ASTACameras.IActiveImageObserver;
import gov.velvetro.controls.applications.ASTACameras.ToolManager;
import gov.velvetro.controls.framework.JControlsFrame;

import java.awt.BorderLayout;
import java.io.File;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

	/************************************************************************
	* This class manages the main frame of the Emittance Tool application.
	 */
	@SuppressWarnings("serial")
	public class MainWindow extends JControlsFrame implements 
			IActiveImageObserver, IActiveImageAnalysisObserver, IInputsPanelObserver {
		private InputsPanel _inputsPanel;
		private ArrayList<IMainWindowObserver> _observers = new ArrayList<IMainWindowObserver>();
		private ActiveImage _profileAImg;
		private ActiveImageAnalysis _profileAAnalysis;
		private ActiveImage _slitAImg;
		private ActiveImageAnalysis _slitAAnalysis;
		@SuppressWarnings("unused")
		private JLabel _statusLbl;
		private ActiveResults _aResults;
		private ResultsPanel _resultsPanel;
		@SuppressWarnings("unused")
		private ToolManager _profileToolMgr;
		@SuppressWarnings("unused")
		private ToolManager _slitToolMgr;
		private JPanel _mainP;

		/* (non-Javadoc)
		 * @see gov.velvetro.controls.applications.ASTACameras.IActiveImageAnalysisObserver#activeAnalysisUpdate(gov.velvetro.controls.applications.ASTACameras.ActiveImageAnalysis)
		 */
		@Override
		public void activeAnalysisUpdate(ActiveImageAnalysis aia) {
			// NOP - image panel updates itself after receiving event from
			//   underlying ActiveModel object
		}
		/* (non-Javadoc)
		 * @see gov.velvetro.controls.applications.ASTACameras.IActiveImageObserver#activeImageUpdate(gov.velvetro.controls.applications.ASTACameras.ActiveImage)
		 */
		@Override
		public void activeImageUpdate(ActiveImage ai) {
			// NOP - image panel updates itself after receiving event from
			//   underlying ActiveModel object
		}
		/**
		 * Register interest expressed by given observer for MainWindow events.
		 * @param observer - observer of MainWindow events
		 */
		public void attach(IMainWindowObserver observer) {
			_observers.add(observer);
		}
		/**
		 * This builds _mainP, which _init adds its panels to, so it must run before _init.
		 */
		@Override
		protected void jbInit() {
			setTitle( "ASTA Emittance Tool" );
			_mainP = new JPanel();
			_mainP.setLayout( new BorderLayout(5, 5) );
			// add the main panel container to the content pane
			this.setLayout(new BorderLayout());
			this.add(_mainP, BorderLayout.CENTER);
		}
		protected void _init() {
			// inputsPanel the center of main panel
			_inputsPanel = new InputsPanel(_profileToolMgr, _slitToolMgr);
			_inputsPanel.attach(this);
			_inputsPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
			_mainP.add(_inputsPanel, BorderLayout.CENTER);
			// results panel the top of main panel
			_resultsPanel = new ResultsPanel();
			_mainP.add(_resultsPanel, BorderLayout.NORTH);
			// Packing sizes the frame to the preferred sizes of the input and results panels.
			this.pack();
			this.repaint();
		}
		public MainWindow(ToolManager profileToolMgr, ToolManager slitToolMgr) {
			// Fields, including the observer list, are set only after super() returns, so nothing
			// run by the superclass constructor can see them.
			super();
			_profileToolMgr = profileToolMgr;
			_slitToolMgr = slitToolMgr;
			_init();
		}
		/**
		 * This method is called by the InputsPanel object to which this
		 * object is an observer when that panel send its newProfileXGuess
		 * event. This method is responsible for notifying the objects 
		 * that have registered an interest in MainWindow events.
		 */
		@Override
		public void newProfileXGuess(int id, double x0, double w0, double A0, double C0) {
			// Guess values are forwarded unchanged, in the order received, to every attached
			// observer.
			for ( IMainWindowObserver o : _observers )
				o.uiNewProfileXGuess(id, x0, w0, A0, C0);
		}
		/**
		 * This method is called by the InputsPanel object to which this
		 * object is an observer when that panel send its newSlitXGuess
		 * event. This method is responsible for notifying the objects 
		 * that have registered an interest in MainWindow events.
		 */
		@Override
		public void newSlitXGuess(int id, double x0, double w0, double A0, double C0) {
			for ( IMainWindowObserver o : _observers )
				o.uiNewSlitXGuess(id, x0, w0, A0, C0);
		}
		
		/**
		 * This method is called by the InputsPanel object to which this
		 * object is an observer when that panel send its newProfileYGuess
		 * event. This method is responsible for notifying the objects 
		 * that have registered an interest in MainWindow events.
		 */
		@Override
		public void newProfileYGuess(int id, double x0, double w0, double A0, double C0) {
			for ( IMainWindowObserver o : _observers )
				o.uiNewProfileYGuess(id, x0, w0, A0, C0);
		}
		/**
		 * This method is called by the InputsPanel object to which this
		 * object is an observer when that panel send its newSlitYGuess
		 * event. This method is responsible for notifying the objects 
		 * that have registered an interest in MainWindow events.
		 */
		@Override
		public void newSlitYGuess(int id, double x0, double w0, double A0, double C0) {
			for ( IMainWindowObserver o : _observers )
				o.uiNewSlitYGuess(id, x0, w0, A0, C0);
		}
		/**
		 * This method is called by the InputsPanel object to which this
		 * object is an observer when that panel send its openProfileImage
		 * event. This method is responsible for notifying the objects 
		 * that have registered an interest in MainWindow events.
		 */
		@Override
		public void openProfileImage(File imgFile) {
			for ( IMainWindowObserver o : _observers )
				o.uiOpenProfileImage(imgFile);
		}
		/**
		 * This method is called by the InputsPanel object to which this
		 * object is an observer when that panel send its openSlitImage
		 * event. This method is responsible for notifying the objects 
		 * that have registered an interest in MainWindow events.
		 */
		@Override
		public void openSlitImage(File imgFile) {
			for ( IMainWindowObserver o : _observers )
				o.uiOpenSlitImage(imgFile);
		}
		/**
		 * Set the active image and active image analysis objects this panel
		 * will use in its source and analysis components.
		 * @param aImg - active image
		 * @param aImgAnalysis - active image analysis
		 */
		public void setProfileData(ActiveImage aImg, ActiveImageAnalysis aImgAnalysis) {
			_profileAImg = aImg;
			// The window attaches itself but ignores these updates; the panels attached through
			// InputsPanel do the redrawing.
			_profileAImg.attach(this);
			_profileAAnalysis = aImgAnalysis;
			_profileAAnalysis.attach(this);
			// Calling this again adds further attachments to the new objects; earlier attachments
			// are not removed.
			_inputsPanel.setProfileData(_profileAImg, _profileAAnalysis);
		}
		/**
		 * Set the active results object this panel will use in its results component.
		 * @param aResults - active results object
		 */
		public void setResults(ActiveResults aResults) {
			_aResults = aResults;
			// Only the results panel observes the results; the window itself does not.
			_aResults.attach(_resultsPanel);
		}
		/**
		 * Set the active image and active image analysis objects this panel
		 * will use in its source and analysis components.
		 * @param aImg - active image
		 * @param aImgAnalysis - active image analysis
		 */
		public void setSlitData(ActiveImage aImg, ActiveImageAnalysis aImgAnalysis) {
			_slitAImg = aImg;
			_slitAImg.attach(this);
			_slitAAnalysis = aImgAnalysis;
			_slitAAnalysis.attach(this);
			_inputsPanel.setSlitData(_slitAImg, _slitAAnalysis);		
		}
	}
