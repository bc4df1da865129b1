package gov.velvetro.controls.daq.oac.clients.tevmtn;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * JFrame to display images from the scope.  
 */
public class ScopeFrame extends JFrame {
	private static final long serialVersionUID = 1L;
	ImagePanel panel;
	Image image;
	static boolean standalone = false;

/**
 * Construct the frame with no image.
 */
	public ScopeFrame() {
		this((Image)null);
	}

/**
 * Display the given image data.
 * @param image java.awt.Image
 */
	public ScopeFrame(Image image) {
		super("ScopeFrame");
		addWindowListener(new WindowAdapter() {

/**
 * If the class was run standalone, close it up.
 * @param e
 */
		public void windowClosing(WindowEvent e) {
			// Only exit the JVM when launched from main. An embedded frame is just hidden, per
			// JFrame's default close operation.
			if(standalone) {
				System.out.println("Exiting ScopeFrame");
				System.exit(0);
			}
		}
		});
		this.image = image;
		panel = new  ImagePanel(image);
		getContentPane().add(panel, BorderLayout.CENTER);
		setSize(new Dimension(640,510));
		setVisible(true);
	}

/**
 * Set the display image.
 * @param image java.awt.Image
 */
	public void setImage(Image image) {
		panel.setImage(image);
	}

/**
 * Convert byte[] of jpeg data to an image an set the display image.
 * @param imageData byte[]
 */
	public void setImage(byte[] imageData) {
		Image image = null;
		// Null data clears the image, so the panel shows the "waiting for trigger" text.
		if(imageData != null) {
			// createImage returns before decoding finishes. drawImage gets the panel as its
			// ImageObserver, so the panel repaints as the pixels arrive.
			image = Toolkit.getDefaultToolkit().createImage(imageData);
		}
			panel.setImage(image);
	}

	static void pln(String message) {
		System.out.println(message);
	}

/**
 * Test/example method to capture the scope's display.
 * @param args String[]  where args[0] is the name or ip address
 *	  of the scope.
 */
	public static void main(String[] args) {
		standalone = true;
		pln("Starting ScopeFrame...");

		// A wrong argument count exits with status 0 before any scope connection is made.
		if(args.length != 1) {
			System.out.println("Usage: java ScopeFrame <ip address>");
			System.exit(0);
		}

		Yokogawa7200 theScope = new Yokogawa7200(args[0]);
		theScope.stop();
		byte[] imageData = theScope.getJpegImage();

		ScopeFrame frame = new ScopeFrame();
		frame.setImage(imageData);
	}

/**
 * Panel to display the image.
 */
	class ImagePanel extends JPanel {
	private static final long serialVersionUID = 1L;
	Image image;

/**
 * Standard constructor.  Initialize the display image.
 * @param i java.awt.Image
 */
		public ImagePanel(Image i) {
			super();
			setImage(i);
		}

/**
 * redraw the screen
 * @param g
 */
		public void paintComponent(Graphics g) {
			super.paintComponent(g);
			if(image != null) {
					// Drawn unscaled at the origin, so anything larger than the fixed 640x510
					// frame is clipped.
					g.drawImage(image, 0, 0, this);
			} else {
					g.drawString("No image - scope is waiting for trigger", 200,200);
			}
		}

/**
 * Set the image to be displayed
 * @param i java.awt.Image
 */
		public void setImage(Image i) {
			image = i;
			repaint();
		}
	}
}
