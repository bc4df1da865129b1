/*
 * Shows a scope screen snapshot in a Swing window. The frame holds an ImagePanel that paints the
 * image at its top-left corner, or a waiting message when there is no image. setImage(byte[])
 * turns JPEG bytes into an Image through the AWT Toolkit, and a null array clears the picture.
 * main connects to the scope at the given address and shows one snapshot.
 */
package gov.velvetro.controls.daq.oac.clients.mtnrng;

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
 * ScopeFrame
 */
public class ScopeFrame extends JFrame {

	private static final long serialVersionUID = 1L;

	ScopeFrame.ImagePanel panel;
	Image image;
	/**
	 * Only main sets this; when it is false, closing the window does not end the JVM.
	 */
	static boolean standalone = false;



	/**
	 * Default constructor.
	 */
	public ScopeFrame() 
	{
		this((Image) null);
	}

	/**
	 * Constructor.
	 * 
	 * @param image
	 */
	public ScopeFrame(Image image) 
	{
		super("ScopeFrame");
		// Exits the process on close only in standalone runs, so an embedding application keeps
		// running.
		addWindowListener(new WindowAdapter()
		{
				@Override
				public void windowClosing(WindowEvent e)
				{
					if (standalone) {
						System.out.println("Exiting ScopeFrame");
						System.exit(0);
					}
				}
		});

		this.image = image;
		this.panel = new ImagePanel(image);
		getContentPane().add(panel, BorderLayout.CENTER);
		// Fixed window size; a larger image is clipped, not scaled.
		setSize(new Dimension(640, 510));
		setVisible(true);
	}
	
	public void setImage(Image image) {
		panel.setImage(image);
	}
	
	public void setImage(byte[] jpgImage) {
		Image image = null;
		if (jpgImage != null)
			image = Toolkit.getDefaultToolkit().createImage(jpgImage);
		panel.setImage(image);
	}

	/**
	 * For debugging
	 */
	static void pln(String s) {
		System.out.println(s);
	}

	/**
	 * main method - for testing
	 * @param args - the scope's ip address
	 */
	public static void main(String[] args) {
		
		standalone = true;
		pln("Starting ScopeFrame...");
		if (args.length != 1) {
			System.out.println("Usage: java ScopeFrame <ip address>");
			System.exit(0);
		}
		
		Yokogawa7200 scope = new Yokogawa7200(args[0]);
		scope.stop();
		byte[] imageBytes = scope.getJpegImage();
		ScopeFrame scopeFrame = new ScopeFrame();
		scopeFrame.setImage(imageBytes);
	}

	/**
	 * ImagePanel - A derivative of JPanel that draws the screen snapshot in a viewport
	 */
	class ImagePanel extends JPanel {

		private static final long serialVersionUID = 1L;

		 Image image;

		 public ImagePanel(Image image)
		 {
			 // Goes through setImage so that the first paint is requested right away.
			 setImage(image);
		 }

		 @Override
		 public void paintComponent(Graphics g)
		 {
			 super.paintComponent(g);
			 if(image!=null)
				 g.drawImage(image,0,0,this);
			 else
				 g.drawString("No image - scope is waiting for trigger", 200, 200);
		 }

		 public void setImage(Image image)
		 {
			 this.image = image;
			 this.repaint();
		 }
	}

}
