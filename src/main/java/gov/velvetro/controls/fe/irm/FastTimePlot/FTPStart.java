/*
 * Shows a small "Loading" window with a progress bar, applies a look and feel and then builds the
 * main FTPFrame while that window is on screen. Both windows are centred the same way, the loading
 * window is disposed only after the main frame is built and placed, and then the main frame is
 * shown.
 */
package gov.velvetro.controls.fe.irm.FastTimePlot;

import java.awt.Dimension;
import java.awt.Toolkit;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public class FTPStart {
	
	static String lafClass = new String("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
	String[] args;
	
	/**
	 * Stores the command-line arguments, then builds and shows the windows at once.
	 */
	public FTPStart(String[] args) {
		this.args = args;
		init();
	}
	
	public FTPStart() {
		init();
	}
	
	void init() {
		
		JFrame wframe = new JFrame("Loading");
		JPanel jp = new JPanel();
		JProgressBar progressbar = new JProgressBar(0, 100);
		jp.add(progressbar);
		wframe.getContentPane().add(jp);
		wframe.pack();
		
		// use the Windows look and feel only on Windows
		try {
		    String env = System.getProperty("os.name");
		    if (env.indexOf("Windows") == -1)
		        lafClass = UIManager.getCrossPlatformLookAndFeelClassName();
	        UIManager.setLookAndFeel(lafClass);
			// The loading frame was built before the look and feel changed, so its components are
			// refreshed; FTPFrame is created afterwards and picks up the new setting directly.
			SwingUtilities.updateComponentTreeUI(wframe);
	    }
	    catch (Exception exc) {
	        System.err.println(exc.toString());
	    }

	    // center the frame
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension frameSize = wframe.getSize();
			
	    // Clamping the size to the screen keeps the computed origin from going negative; for a
	    // 1280x1024 screen and a 300x50 frame the location is (490, 487).
	    if (frameSize.height > screenSize.height)
		    frameSize.height = screenSize.height;
		if (frameSize.width > screenSize.width)
			frameSize.width = screenSize.width;
		
		wframe.setLocation((screenSize.width - frameSize.width)/2,
					      (screenSize.height - frameSize.height)/2);		
		progressbar.setBorderPainted(true);
		wframe.setVisible(true);
		
		FTPFrame myFTP = new FTPFrame();
		myFTP.validate();
		
		screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		frameSize = myFTP.getSize();
	    if (frameSize.height > screenSize.height)
		    frameSize.height = screenSize.height;
		if (frameSize.width > screenSize.width)
			frameSize.width = screenSize.width;		
		myFTP.setLocation((screenSize.width - frameSize.width)/2,
					      (screenSize.height - frameSize.height)/2);		
		
			
		// Disposing only after FTPFrame is built keeps a window on screen during the construction.
		wframe.dispose();
		myFTP.setVisible(true);
		
	}

    public static void main(String args[]) {
        // ApplicationManager is given the arguments before any window is created.
        gov.velvetro.controls.framework.ApplicationManager.init(args);
        new FTPStart(args);
	}
}
