package gov.velvetro.controls.fe.irm.ParamPage;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Toolkit;
import java.io.File;

import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

//Starts the Param page program

public class StartParamPage
{
	
	public StartParamPage()
	{}
	//Main entry of the Param page System.
	public static void main(String[] args)
	{
		gov.velvetro.controls.framework.ApplicationManager.init(args);
		//Build the progress frame and  add it to the frame
		Frame progressFrame = new Frame("Initilizing:");
		JProgressBar pb = new JProgressBar();
		progressFrame.add(pb,BorderLayout.NORTH);
		progressFrame.setLocation(300,300);
		progressFrame.pack();
		
        String    windowsLookAndFeel      = "com.sun.java.swing.plaf.windows.WindowsLookAndFeel";
        String    osName                  = new String();
        String    lookAndFeelToUse        = windowsLookAndFeel;
        
        // Determine the OS we're running on
        try
        {
           // Use the Windows Look-and-Feel on Windows, the cross-platform one elsewhere
           lookAndFeelToUse     = UIManager.getCrossPlatformLookAndFeelClassName();
           osName               = new String(System.getProperty("os.name"));
           
           // The Windows look and feel is used only when os.name contains "Windows"; otherwise the
           // cross-platform one is used.
           if (osName.indexOf("Windows") != -1)
              lookAndFeelToUse = windowsLookAndFeel;

           UIManager.setLookAndFeel(lookAndFeelToUse);
           // The progress frame already exists, so its component tree is refreshed to pick up the
           // new look and feel.
           SwingUtilities.updateComponentTreeUI(progressFrame);
        }
        catch (Exception e)
        {
          // A failure here is only printed, and startup continues with the default look and feel.
          System.out.println(e.toString());
        }
        
        //Display the progress frame
        progressFrame.setVisible(true);

		ParamPageFrame frame = new ParamPageFrame();
		frame.pack();
		
		//Center the window
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension frameSize = frame.getSize();
		// This centres the frame. For example, a 1920x1080 screen and an 800x600 frame give the
		// location (560, 240).
		frame.setLocation(new Point((screenSize.width - frameSize.width) /2,(screenSize.height - frameSize.height) /2));

		progressFrame.dispose();
		frame.setVisible(true);
		try
		{
			// With no argument, args[0] throws and the catch ignores it, so the page opens empty.
			// Otherwise the argument names a page file under a fixed directory.
			if(args[0].compareTo("")!=0) frame.fileOpenSelected(new File("z:\\gov\\fnal\\controls\\fe\\irm\\ParamPage\\Pages\\"+args[0]));
		}
		catch(Exception e)
		{}
	}
}
