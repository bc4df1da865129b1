package gov.velvetro.controls.fe.irm.util.VersionInfo;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JFrame;
import javax.swing.JLabel;

/**
 * Show information about the new version of the software. The calling thread waits
 * until the user closes (or iconifies) the window before it continues.
 */

public class VersionInfo extends Thread implements WindowListener
{  // start of the Version Info class
    JFrame frame; //JFrame to hold the information.
    JLabel label = new JLabel(); //text webpage document to show the information.
    
    static String version = new String("//$Id: VersionInfo.java,v 1.7 2009/09/10 14:09:49 jdoe Exp $");
    static String body = "      This is the body inforamtion that is to used to describe the newest application modification "+
                          "that need to be brought to the user attention.";
    static String comments = "This area can be used to make any comments about the new features, or things that may be coming in the future.";
    
    volatile boolean open = true; //this is used to end the wait loop in showInfo
    
    /**
     * Create a new object to display the information
     */
    public VersionInfo()
    {
        frame = new JFrame();
        frame.addWindowListener(this);
        // JLabel is not opaque by default, so without this the black background would not be
        // painted behind the white and colored text.
        label.setBackground(Color.black);
        label.setOpaque(true);
    } // end of VersionInfo
    
       
    /**
    * Show the information and wait until the window is closed
    * 
    * @param title: heading shown at the top of the window
    * @param subTitle: line shown under the heading
    * @param body: this is the body information that covers the changes to the system
    * @param comments: text shown in the comments section
    */
   public int showInfo(String title, String subTitle, String body, String comments)
   { // start of showInfo
       StringBuffer text = new StringBuffer();
       
       text.append("<HTML>\n");
       text.append("<BODY>\n");
       
       //place information into the header section of the webpage
       text.append("<H1 ALIGN=center><FONT COLOR=#cc44ff >"+title+"</FONT></H1>");
       text.append("<HR ALIGN=center></HR>");
       text.append("<H3 ALIGN=center><FONT COLOR=yellow>"+subTitle+"</FONT></H3>");
       text.append("<HR ALIGN=center></hr>");
       
       //body text
       text.append("<FONT FACE=\"Times New Roman\" SIZE=4 COLOR=white><P>"+body+"</P></FONT>");
       text.append("<HR ALIGN=center></hr>");
       
       //comments section
       text.append("<H2><FONT COLOR=red>Comments:</FONT></h2>");
       text.append("<H4><FONT COLOR=#cccccc><P>"+comments+"</FOMT></H4></P>");
       
       text.append("</BODY>");
       text.append("</HTML>");
       
       //update the label
       label.setText(text.toString());
       
       //setup the frame and add the webpage.
       frame.getContentPane().add(label);
       // Grow the window by 30 pixels for every full 60 characters of body and comments, using
       // integer division. For example, a 130-character body and 90-character comments give 60 +
       // 30 + 280 = 370.
       int height = (body.length()/60)*30+(comments.length()/60)*30+280;  //scale the size of the frame
       frame.setSize(400,height);
       
       //get screen size
       Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
       Dimension frameSize = frame.getSize();
       // Clamping to the screen keeps the centering offsets from going negative. For example, a
       // 370-high frame on a 1000-high screen gets y = 315.
       if (frameSize.height > dim.height) { frameSize.height = dim.height;}
       if (frameSize.width > dim.width) {frameSize.width = dim.width; }
       frame.setLocation((dim.width - frameSize.width) / 2, (dim.height - frameSize.height) / 2);

       frame.setVisible(true);

       // Blocks the caller until windowClosing or windowIconified clears open. Because it polls
       // every 3 seconds, the return can lag the close by up to that long.
       while(open)
       { // keep thread open until the window is closed
           try{Thread.sleep(3000);}catch(Exception error){}
       } // end of while
       return 0;
      
   } // end of showInfo
    
   public static void main(String args[])
   { // start of main
       VersionInfo obj = new VersionInfo();
       // Strip the 7-character "//$Id: " prefix and everything from "Exp" on, leaving file,
       // revision, date and user as the subtitle.
       obj.showInfo("Title", version.toString().substring(7,version.toString().indexOf("Exp")),body.toString(),comments.toString());
   } // end of main

   public void windowActivated(WindowEvent event)
   {
    
   }

   public void windowClosed(WindowEvent event)
   {
    
   }

   public void windowClosing(WindowEvent event)
   {
       open = false;
       frame.dispose();
   }

   public void windowDeactivated(WindowEvent event)
   {
    
   }

   public void windowDeiconified(WindowEvent event)
   {
    
   }

   /**
    * Iconifying ends the dialog just like closing it: the wait loop stops and the frame is
    * disposed.
    */
   public void windowIconified(WindowEvent event)
   {
       open = false;
       frame.dispose();
   }

   public void windowOpened(WindowEvent event)
   {
    
   }
   
    
} // end of VersionInfo class
