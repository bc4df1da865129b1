/*
 * Shows a small progress window near the bottom of the screen, applies a look and feel, then opens
 * the alarm selection window and the fast time plot window in turn, retitling the progress window
 * as each stage begins. The progress window is disposed once loading ends or fails. main does
 * nothing, so the class acts only when constructed.
 */
package gov.velvetro.controls.fe.irm.Demo;

import gov.velvetro.controls.fe.irm.AlarmsApp.AlarmSelectFrame;
import gov.velvetro.controls.fe.irm.FastTimePlot.FTPFrame;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;

import javax.swing.JFrame;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public class ControlsDemo {
	public ControlsDemo(){
    	JFrame frame = new JFrame("Initilizing:");
        JProgressBar widget = new JProgressBar();
    	frame.getContentPane().add(widget);
		frame.pack();
    	frame.setSize(200,45);

        Toolkit toolkit = Toolkit.getDefaultToolkit();
        Dimension screenSize = toolkit.getScreenSize();
        Dimension frameSize = frame.getSize();
        // Centred horizontally, with its top edge at seven eighths of the screen height.
        frame.setLocation(new Point((screenSize.width - frameSize.width )/2,
                                     screenSize.height * 7 / 8));  
      
        String lnf = new String("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
    	String laf = lnf;
        
		try {
		/* set a Java lookandfeel: the Windows one on Windows,
		 * the cross platform one elsewhere
		 */
 	
		 String lfSwitch = UIManager.getCrossPlatformLookAndFeelClassName();
		 
		 if(System.getProperty("os.name").indexOf("Windows") != -1)
		 	laf = lnf;
		 else laf = lfSwitch;


		 UIManager.setLookAndFeel(laf);
		 // Repaints the already built progress window in the new look and feel.
		 SwingUtilities.updateComponentTreeUI(frame);
		}catch(Exception exx) {
		 System.out.println(exx.toString());
		}
        
        frame.setVisible(true);
        try{
        	// Invokes the alarm frame's own action handler with the command "Misc.", as a menu
        	// selection would.
        	new AlarmSelectFrame().actionPerformed( new ActionEvent(this, 0, "Misc."));
            frame.setTitle("Loading FTP");
            frame.setVisible(true);
       	      	
            FTPFrame ftp = new FTPFrame();
            ftp.setLocation(50,50);
            ftp.setVisible(true);

            Point p = ftp.getLocation();
            Dimension frameSize1 = ftp.getSize();

            frame.setTitle("Loading ParamPage");
            frame.setVisible(true);

        }catch(Exception err){
        	// The title names the stage that was loading when the error happened.
        	System.out.println(frame.getTitle()+" err: "+err);
        }
        frame.dispose();
	}
	
	public static void main(String arg[]){
		
	}
}
