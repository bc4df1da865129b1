/*
 * Runs the alarm launcher: a fixed-size window with one colored button per project area, where
 * each button opens an AlarmWindow for that area. Clicks arrive in actionPerformed, which builds
 * the window and copies the button's colors onto it. It tiles the window from the screen's right
 * edge using the static windowCnt, which AlarmWindow lowers when it closes. The Options menu's
 * Standard item opens a fixed set of areas by sending the same click events. Closing this frame
 * exits the whole program.
 */
package gov.velvetro.controls.fe.irm.AlarmsApp;

import gov.velvetro.controls.fe.irm.AccelProjects.ProjectList;
import gov.velvetro.controls.fe.irm.util.FermiMenuBar.FItemAction;
import gov.velvetro.controls.fe.irm.util.FermiMenuBar.FMenuBar;
import gov.velvetro.controls.kerberos.protocol.Init;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.net.URL;
import java.util.ArrayList;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.EtchedBorder;

public class AlarmSelectFrame extends javax.swing.JFrame  
    implements WindowListener, ActionListener, FItemAction { 

    private static final long serialVersionUID = 1L;

    /**
     * Shared by all frames; counts alarm windows to pick each new window's tile slot, and
     * AlarmWindow lowers it on close.
     */
    static int windowCnt = 0;
    int xPos;
    FMenuBar menuBar;
    ProjectList projectList;
    AddButtons addButtons;
    /**
     * Classes that getResource tries in order; init() fills it starting from the runtime class and
     * moving upward.
     */
    ArrayList<Class<?>> hierarchy = new ArrayList<Class<?>>();
    private static final Class<AlarmWindow> BASE_CLASS = AlarmWindow.class;

    Dimension screenSize, frameSize;

    // Constructors -----------------------------------------------------------
    public AlarmSelectFrame()  {
        super();
        init();
    }

    public void init()  {

        projectList = new ProjectList();

        menuBar = new FMenuBar(this);
        
        menuBar.enableItem("Open", false);
        menuBar.enableItem("Close", false);
        menuBar.enableItem("Save", false);
        menuBar.enableItem("Save As", false);
        menuBar.enableItem("Print", false);

        JMenu options = new JMenu("Options");
        options.add(new JMenuItem("Standard"));    
        menuBar.add(options);

	// Walks from the runtime class through its superclasses and stops early only at BASE_CLASS.
	// This must run before setIcon below, because resource lookup iterates this list.
	for(Class<?> c=getClass(); c != null; c=c.getSuperclass()) {
            hierarchy.add(c);
            if (c.equals(BASE_CLASS)) break;
        }

        this.setTitle("Alarm Select");
        setIcon("/gov/velvetro/controls/fe/irm/AlarmsApp/alarmsApp.gif");
        this.addWindowListener(this);
        this.setJMenuBar(menuBar);
        this.setResizable(false);

        JPanel panel = new JPanel();
        panel.setBackground(new Color(50,50,250));
        // Creates and adds the area buttons, with this frame as their click listener.
        addButtons = new AddButtons(this, panel, projectList);

       // Message Label
        JLabel label = new JLabel("  Select Project Button to Open Alarm Screen  ");
        label.setForeground( Color.green );
        label.setBackground( Color.black );
        label.setFont(new Font("TimesRoman", Font.BOLD, 14));
        label.setBorder(new EtchedBorder(EtchedBorder.LOWERED));
        label.setOpaque(true);
        panel.add(label);
        
        getContentPane().add( panel );

        // pack() sizes the frame before its size is stored; screenSize is read later to place
        // alarm windows.
        pack();

        frameSize = getSize();
        screenSize = Toolkit.getDefaultToolkit().getScreenSize();

try {
// The look and feel is changed after the components exist, so updateComponentTreeUI restyles them;
// a failure is only logged.
UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
SwingUtilities.updateComponentTreeUI(this);
}
catch (Exception e) {
System.err.println("Init Err: " + e );
}

       setVisible(true);
 
       // Replaces the packed size with a fixed 420 by 280.
       this.setSize(420,280);
 
    }

    /**
     * Asks each class in hierarchy in turn and returns the first URL found, or null. A leading
     * slash makes the path absolute from the classpath root.
     */
    public URL getResource(String name) {
        URL newurl = null;
        for(int i=0; i < hierarchy.size(); i++) {
            newurl = ((Class<?>)hierarchy.get(i)).getResource(name);
            if (newurl != null) break;
        }
        return newurl;
    }

    public ImageIcon getImageIcon(String url) {
        if (url == null) return null;
        URL location = null;
        if (url.toLowerCase().startsWith("http://")) {
            try {
                location = new URL(url);
            } catch(Exception e) {}
        } else {
            location = getResource(url);
        }
        if (location == null) {
            return null;
        }
        return new ImageIcon(location);
    }

    public void setIcon(String filename) {
       // A missing icon leaves the current one unchanged.
       ImageIcon icon = getImageIcon(filename);
       if (icon != null) {
           this.setIconImage(icon.getImage());
       }
    }

    public void actionPerformed(ActionEvent e)  {

        String      selection = e.getActionCommand();

       // Create a window selection by user. 
        AlarmWindow alarm = new AlarmWindow(this, selection, projectList);

        alarm.pack(); 
        frameSize = alarm.getSize();

        // Slots fill downward in columns of six, starting at the right edge. For example, with a
        // 1920-wide screen, a 300 by 150 window and windowCnt 7: yPos = 150 × 1 = 150 and xPos =
        // 1920 − 300 − 300 × 1 = 1320.
        xPos = screenSize.width - frameSize.width; 
        int yPos = frameSize.height*(windowCnt % 6); 

        xPos = xPos - frameSize.width*(windowCnt / 6);
        windowCnt++;

        JButton button = (JButton) e.getSource();

        alarm.setLocation(new Point(xPos,yPos));
        // The new window takes the clicked button's background and foreground colors.
        alarm.setColor(button.getBackground(), button.getForeground());
        alarm.setVisible(true);
    } 
    
    // for Menu selection
  public void  menuItemSelected(ActionEvent e) {

    String             selection   =  e.getActionCommand();

    // Exit leads to windowClosing, which disposes this frame and ends the process.
    if( selection.compareTo( "Exit" ) == 0 )  windowClosing( null );

    if( selection.compareTo( "Standard" ) == 0 )  {
         // Each call fakes a click on the named area button. 1001 is the value of
         // ActionEvent.ACTION_PERFORMED, and the command text is the area name passed to the new
         // window.
         actionPerformed(new ActionEvent(addButtons.getButton("Linac"), 1001, "Linac"));
         actionPerformed(new ActionEvent(addButtons.getButton("Booster"), 1001, "Booster"));
         actionPerformed(new ActionEvent(addButtons.getButton("Main Injector"), 1001, "Main Injector"));
         actionPerformed(new ActionEvent(addButtons.getButton("Tevatron"), 1001, "Tevatron"));
         actionPerformed(new ActionEvent(addButtons.getButton("Recycler"), 1001, "Recycler"));
         actionPerformed(new ActionEvent(addButtons.getButton("Misc"), 1001, "Misc"));
         actionPerformed(new ActionEvent(addButtons.getButton("HINS"), 1001, "HINS"));
    }

    repaint();

   }

   public void           menuMouseEvent (MouseEvent e)    {}
   public void		     fileOpenSelected (File f)        {}
   public void		     fileSaveAsSelected (File f)      {}
   public void		     fileSaveSelected (File f)        {}
  
    // WindowListener Implementation
    public void windowActivated(WindowEvent e) {}

    public void windowClosed(WindowEvent e)   {
       // Routes to windowClosing, so closing the frame by any means ends the program.
       windowClosing(null);
    }

    public void windowClosing (WindowEvent e)  {
       dispose();
       // System.exit also ends every open alarm window along with this frame.
       System.exit(0);
    }
 
    public void windowOpen(WindowEvent e)     {}
    public void windowOpened(WindowEvent e)   {}
    public void windowDeactivated(WindowEvent e) {}
    public void windowDeiconified(WindowEvent e) {}
    public void windowIconified(WindowEvent e) {}

    public static void main(String args[])
    {
        // Kerberos authentication is enabled before the frame is built.
        Init.enableKerberosAuthentication();
        new AlarmSelectFrame();
    }

}// end of class
