package gov.velvetro.controls.applications.ASTAEmittanceCalc;

import gov.velvetro.controls.applications.ASTACameras.ActiveImage;
import gov.velvetro.controls.applications.ASTACameras.IActiveImageObserver;
import gov.velvetro.controls.applications.ASTACameras.ImageDisplay;
import gov.velvetro.controls.applications.ASTACameras.ToolManager;
import gov.velvetro.controls.applications.ASTACameras.ToolsPanel;
import gov.velvetro.controls.framework.JControlsMessageBox;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.filechooser.FileNameExtensionFilter;

	/************************************************************************
	* This class creates a panel that manages a JButton, an ImageDisplay
	 * object and the tools panel of that display.
	 */
	public class ImageSourcePanel extends JPanel implements ActionListener, IActiveImageObserver {
		@SuppressWarnings("unused")
		private JPanel _controlsPanel;
		private ImageDisplay _imageDisplay;
		private JButton _loadBtn;
		private ArrayList<IImageSourcePanelObserver> _observers = new ArrayList<IImageSourcePanelObserver>();
		private ToolManager _tmgr;
		private ToolsPanel _toolsPanel;
		@SuppressWarnings("unused")
		private JPanel _toolStatusPanel;
		
		@Override
		public void actionPerformed(ActionEvent e) {
			// Only the load button is handled; actions from any other source are ignored.
			if ( e.getSource() == _loadBtn ) {
				_loadImageFromFile();
			}
		}
		/* (non-Javadoc)
		 * @see gov.velvetro.controls.applications.ASTACameras.IActiveImageObserver#activeImageUpdate(gov.velvetro.controls.applications.ASTACameras.ActiveImage)
		 */
		@Override
		public void activeImageUpdate(ActiveImage activeImage) {
			// NOP
			// we installed the _imageDisplay as an observer to the ActiveImage and it receives any events interested observers receive (including this panels).
		}
		/**
		 * Register interest expressed by given observer for ImageSourcePanel events.
		 * @param observer - observer of ImageSourcePanel events
		 */
		public void attach(IImageSourcePanelObserver observer) {
			_observers.add(observer);
		}
		/**
		 * Constructor.
		 * @param tmgr
		 */
		public ImageSourcePanel(ToolManager tmgr) {
			_tmgr = tmgr;
			_init();
		}
		
		/**
		 * Initialize the GUI elements of this panel.
		 */
		private void _init() {
			this.setLayout(new BorderLayout(5,5));
			// controls panel (top of panel)
			_controlsPanel = new JPanel();
			_loadBtn = new JButton("Load from File");
			_loadBtn.addActionListener(this);
			_controlsPanel.add(_loadBtn);
			this.add(_controlsPanel, BorderLayout.NORTH);
			// image display panel (center of panel)
			_imageDisplay = new ImageDisplay(_tmgr);
			// The manager learns about this display here; the tools panel and status panel below
			// are bound to the same manager.
			_tmgr.setImageDisplay(_imageDisplay);
			this.add(_imageDisplay, BorderLayout.CENTER);
			// ImageDisplay Tools panel (bottom of panel)
			JPanel sPanel = new JPanel();
			sPanel.setLayout( new BorderLayout(5, 5));
			_toolsPanel = new ToolsPanel(_tmgr);
			// TODO Control state of tools panel with permissions
			sPanel.add(_toolsPanel, BorderLayout.SOUTH);
			_toolStatusPanel = new JPanel();
			sPanel.add(_toolStatusPanel, BorderLayout.CENTER);
			// The status panel is handed to the tool manager, which then owns what is shown in it.
			_tmgr.setToolDisplayPanel(_toolStatusPanel);
			this.add(sPanel, BorderLayout.SOUTH);
		}
		/**
		 * Method to handle the "Load from File" action.
		 */
		private void _loadImageFromFile() {
			try {
				JFileChooser fileChooser = new JFileChooser();
				FileNameExtensionFilter pngFilter = new FileNameExtensionFilter("PNG Image", "png");
				// The filter limits what the dialog lists; the accept-all choice stays available
				// and a name can still be typed.
				fileChooser.setFileFilter(pngFilter);
				// Cancelling or closing the dialog skips loading.
				if ( JFileChooser.APPROVE_OPTION == fileChooser.showOpenDialog(this) ) {
					// The wait cursor spans the whole observer chain, which reads the image file
					// before returning.
					setCursor(new Cursor(Cursor.WAIT_CURSOR));
					for ( IImageSourcePanelObserver o : _observers )
						o.openImage(this, fileChooser.getSelectedFile());
					setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
				}
			} catch ( Exception e ) {
				// Exceptions from the dialog or from any observer are shown in an error box.
				JControlsMessageBox.showError(e);
			}
		}
		/**
		 * Set the active image object this panel will use as its image
		 * source.
		 * @param aImg - active image
		 */
		public void setActiveImage(ActiveImage aImg) {
			// This panel is attached as one of the image's IActiveImageObservers.
			aImg.attach(this);
			// The display is attached directly, so it redraws on image updates while this panel's
			// own handler does nothing.
			aImg.attach(_imageDisplay);
		}
	}
