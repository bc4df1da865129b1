package gov.velvetro.controls.applications.ASTAEmittanceCalc;

import gov.velvetro.controls.applications.ASTACameras.ActiveImage;
import gov.velvetro.controls.applications.ASTACameras.ActiveImageAnalysis;
import gov.velvetro.controls.applications.ASTACameras.ToolManager;

import java.awt.BorderLayout;
import java.io.File;
import java.util.ArrayList;

import javax.swing.JPanel;
import javax.swing.JSplitPane;

	/************************************************************************
	* This class creates a panel split between the source panel (load/display
	 * an image) and the xy active image analysis panel.
	 */
	public class ImageAnalysisPanel extends JPanel implements IImageSourcePanelObserver, IXYAnalysisPanelObserver {
		private XYAnalysisPanel _analysisPanel;
		/**
		 * Observers are notified in the order they were attached; attaching one observer twice
		 * delivers each event twice.
		 */
		private ArrayList<IImageAnalysisPanelObserver> _observers = new ArrayList<IImageAnalysisPanelObserver>();
		private ImageSourcePanel _sourcePanel;
		private ToolManager _tmgr;

		/**
		 * Register interest expressed by given observer for ImageAnalysisPanel events.
		 * @param observer - observer of ImageAnalysisPanel events
		 */
		public void attach(IImageAnalysisPanelObserver observer) {
			_observers.add(observer);
		}
		/**
		 * Constructor.
		 * @param tmgr manager for the active tool
		 */
		public ImageAnalysisPanel(ToolManager tmgr) {
			_tmgr = tmgr;
			_init();
		}
		
		/**
		 * Initialize the GUI elements of this panel.
		 */
		private void _init() {
			this.setLayout(new BorderLayout(5,5));
			// The tool manager is passed down so the source panel can bind its image display and
			// tools to it.
			_sourcePanel = new ImageSourcePanel(_tmgr);
			_sourcePanel.attach(this);
			_analysisPanel = new XYAnalysisPanel();
			_analysisPanel.attach(this);
			JSplitPane sp = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, _sourcePanel, _analysisPanel);
			this.add(sp, BorderLayout.CENTER);
			// The divider position is in pixels from the left, so the image side starts 480 pixels
			// wide.
			sp.setDividerLocation(480);
		}
		/**
		 * This method is called by the ImageSourcePanel object to which
		 * this object is an observer when that panel send its openImage event.
		 * It is responsible for notifying it's own observers that one of its 
		 * image sources has changed.
		 * @param srcPanel - image source panel object that generated this event
		 * @param imgFile - file pointer to image 
		 */
		@Override
		public void openImage(ImageSourcePanel srcPanel, File imgFile) {
			// The source panel argument is replaced by this panel, so observers learn which
			// ImageAnalysisPanel fired, not which source panel.
			for (IImageAnalysisPanelObserver o : _observers )
				o.openImage(this, imgFile);
		}
		/**
		 * Set the active image and active image analysis objects this panel
		 * will use in its source and analysis components.
		 * @param aImg - active image
		 * @param aImgAnalysis - active image analysis
		 */
		public void setData(ActiveImage aImg, ActiveImageAnalysis aImgAnalysis) {
			// Calling setData again attaches to the new image as well; the source panel does not
			// detach from the previous one.
			_analysisPanel.setActiveImageAnalysis(aImgAnalysis);
			_sourcePanel.setActiveImage(aImg);
		}
		/**
		 * This method is called by the AnalysisPanel object to which
		 * this object is an observer when that panel sends its newXGuess
		 * event. It is responsible for propogating the event to all of 
		 * its own observers.
		 */
		@Override
		public void newXGuess(int id, double x0, double w0, double A0, double C0) {
			// Guess values pass through unchanged; only this panel is added as the source.
			for (IImageAnalysisPanelObserver o : _observers )
				o.newXGuess(this, id, x0, w0, A0, C0);
		}
		/**
		 * This method is called by the AnalysisPanel object to which
		 * this object is an observer when that panel sends its newYGuess
		 * event. It is responsible for propogating the event to all of 
		 * its own observers.
		 */
		@Override
		public void newYGuess(int id, double x0, double w0, double A0, double C0) {
			for (IImageAnalysisPanelObserver o : _observers )
				o.newYGuess(this, id, x0, w0, A0, C0);
		}
	}
