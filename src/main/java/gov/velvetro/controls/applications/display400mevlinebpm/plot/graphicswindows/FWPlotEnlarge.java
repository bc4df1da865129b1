package gov.velvetro.controls.applications.display400mevlinebpm.plot.graphicswindows;

import gov.velvetro.controls.framework.JControlsFrame;
import gov.velvetro.controls.tools.graphicswindows.GWBufferedImage;
import gov.velvetro.controls.tools.graphicswindows.GWJPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JPanel;

/**
 * Frame which shows a <code>GWBufferedImage</code> in its own window, so it
 * can be enlarged on the screen.
 * 
 */
public class FWPlotEnlarge extends JControlsFrame{
 
	/** Default serial ID for the serializable class */
	private static final long serialVersionUID = 1L;

	/** holds the entire content pane */
	private JPanel enclosingPanel;

	/**
	 * Panel displaying the image passed in. This panel will be blown up on the
	 * screen.
	 */
	private GWJPanel jPanel;

	/** The image we are displaying. */
	private GWBufferedImage gwImage;

	/**
	 * Constructor. Creates a new panel showing the given image.
	 * 
	 * @param gwImage
	 *            the GWBufferedImage to display.
	 */
	public FWPlotEnlarge(GWBufferedImage gwImage) {
		super();
		// With a null image the frame is left unshown and no close listener is added.
		if(gwImage == null){
			return;
		}

		setTitle("400 Mev Line BPM Orbit Scatter Plot Panel");
		this.gwImage = gwImage;

		// now add the jpanel
		jPanel = new GWJPanel(this.gwImage);
		// Relies on jbInit having created enclosingPanel before this point.
		enclosingPanel.add(jPanel, BorderLayout.CENTER);

		// listen for the windowlosing
		addWindowListener(new ClosingListener());

		// now show the window
		setVisible(false);
		setVisible(true);

	}

	/**
	 * Create the frame.
	 * 
	 * @throws Exception
	 */
	protected void jbInit() throws Exception {
		// With DISPOSE_ON_CLOSE the frame is disposed after the closing listeners run.
		setDefaultCloseOperation(JControlsFrame.DISPOSE_ON_CLOSE);
		enclosingPanel = new JPanel();
		enclosingPanel.setBackground(Color.white);
		enclosingPanel.setLayout(new BorderLayout());
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(enclosingPanel, BorderLayout.CENTER);
	}

	/**
	 * Returns the default size of the window.
	 * 
	 * @return the default <code>Dimension</code>.
	 */
	public Dimension getDefaultSize() {
		return new Dimension(600, 600);
	}

	/**
	 * Class to listen for the close of the window.
	 * 
	 */
	class ClosingListener extends WindowAdapter {
		/**
		 * Method called when the window is closing. It is called so the
		 * container can do deletion of any objects and listeners.
		 * 
		 * @param e
		 *            the window event from the Window.
		 */
		public void windowClosing(WindowEvent e) {
			// stop the panel from receiving notifications from the image
			if(jPanel != null){
					// jPanel stays null when the constructor got a null image, which is why this
					// call is guarded.
					jPanel.removeNotification();
		}
		}

		/*
		 * Constructor.
		 */
		public ClosingListener() {
		}

	}

}
