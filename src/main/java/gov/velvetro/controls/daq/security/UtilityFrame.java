/*
 * Top-level window with File, User, View Log and Help menus that opens the security tools for one
 * DaqUser. A single UtilAction listener routes menu items by source to the handler methods. The
 * User Editor opens a SecurityConsoleFrame, and the User Log opens a DaqLogFrame given that frame
 * and the DaqUser. Closing the window or choosing Exit only hides it.
 */
package gov.velvetro.controls.daq.security;

import gov.velvetro.controls.daq.acquire.DaqUser;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.WindowConstants;

/**
 * A <code>UtilityFrame</code> is the front end to the utilities.
 */
public class UtilityFrame extends JFrame 
{
   private static final long serialVersionUID = 1L;
    /**
     * Builds no menus, listeners or bounds; only the DaqUser constructor does.
     */
    public UtilityFrame()
    {
    }
    public UtilityFrame(DaqUser daqUser)
    {
        this.daqUser = daqUser;
        setJMenuBar(UtilMenu);

        UtilMenu.add(FileMenu);
        UtilMenu.add(UserMenu);
        UtilMenu.add(LogMenu);
        UtilMenu.add(HelpMenu);
        FileMenu.add(FileAbout);
        FileMenu.add(FileExit);
        LogMenu.add(UserLogItem);
        UserMenu.add(UserItem);
        HelpMenu.add(HelpItem);
        HelpMenu.add(TooltipMi);
         FileExit.addActionListener(utilAction);
        UserLogItem.addActionListener(utilAction);
        UserItem.addActionListener(utilAction);
        TooltipMi.addActionListener(utilAction);
        setBounds(200, 100, 600, 400);
        this.setTitle("Utility");
        // Closing is handled by UtilWindow, which hides the frame instead of disposing it, so the
        // same frame can be shown again.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        Container CI = getContentPane();
        CI.setLayout(new BorderLayout());
        addWindowListener(new UtilWindow());
    
        
    }
    //inner Windows listener class
    class UtilWindow extends WindowAdapter
    {
        public void windowClosing(WindowEvent a)
        {
            if(a.getSource() == UtilityFrame.this)
                setVisible(false);
        }
    }
    //inner action lister class
    class UtilAction implements ActionListener
    {
        public void actionPerformed(ActionEvent a)
        {
            // Picks the handler by comparing the event source with each menu item field.
            Object aa = a.getSource();
            if(aa == FileAbout)
                fileAbout_actionPerformed();
            else if(aa == FileExit)
                fileExit_actionPerformed();
            else if(aa == UserLogItem)
                userLogItem_actionPerformed();
            else if(aa == UserItem)
                userItem_actionPerformed();
            else if(aa == HelpItem)
                helpItem_actionPerformed();
            else if(aa == TooltipMi)
                toggleToolTip(!tooltipOn);
        }
    }
    /**
     * tooltipOn is static, so every UtilityFrame shares the state, while this call changes texts
     * only on this frame's items.
     */
    public void toggleToolTip(boolean b)
    {
        tooltipOn = b;
        if (tooltipOn)
        {
        //tooltip stuff
            FileAbout.setToolTipText("about this utility");
            FileExit.setToolTipText("close utility");
            UserLogItem.setToolTipText("view user log");
            UserItem.setToolTipText("show user security console");
            HelpItem.setToolTipText("view help");
            TooltipMi.setToolTipText("disable utility bubble help");
            TooltipMi.setText("Turn Util Tooltip off");

        }
        else
        {
            FileAbout.setToolTipText(null);
            FileExit.setToolTipText(null);
            UserLogItem.setToolTipText(null);
            UserItem.setToolTipText(null);
            HelpItem.setToolTipText(null);
            TooltipMi.setToolTipText("enable utility bubble help");
            TooltipMi.setText("Turn Util Tooltip on");
        }
    
    }
    void fileAbout_actionPerformed()
    {
    
    }
    
    /**
     * Hides the frame just as the close box does, leaving any opened child frames alone.
     */
    void fileExit_actionPerformed()
    {
        setVisible(false);
    }
    
    /**
     * The log frame is created once and then reused. It receives userFrame as it is at first
     * opening, which is null until the User Editor has been opened.
     */
    void userLogItem_actionPerformed()
    {
        if(userLogFrame == null)
            userLogFrame = new DaqLogFrame(userFrame, this.daqUser);
        userLogFrame.setVisible(true);
    }

    /**
     * Each click builds a new SecurityConsoleFrame for the current daqUser and replaces the
     * reference; any earlier frame is not closed here.
     */
    void userItem_actionPerformed()
    {
        userFrame = new SecurityConsoleFrame(daqUser);
        userFrame.setVisible(true);
    }
    void helpItem_actionPerformed()
    {
    
    }
    /**
     * Only replaces the field, so frames already created keep the user they were given. The next
     * User Editor uses the new user, and the log frame does so only if it has not been created
     * yet.
     */
    public void setDaqUser(DaqUser user)
    {
        daqUser = user;
    }
    // Variable declaration
    JMenuBar UtilMenu =             new JMenuBar();
    JMenu FileMenu =                new JMenu("File");
    JMenu UserMenu =                new JMenu("User");
    JMenu LogMenu =                 new JMenu("View Log");
    JMenu HelpMenu =                new JMenu ("Help");
    JMenuItem FileAbout =           new JMenuItem("About");
    JMenuItem FileExit =            new JMenuItem("Exit");
    JMenuItem UserLogItem =         new JMenuItem("User Log");
    JMenuItem UserItem =            new JMenuItem("User Editor");
    JMenuItem HelpItem =            new JMenuItem("Help");
    JMenuItem TooltipMi =           new JMenuItem("Turn Tooltip on");
    UtilAction utilAction =         new UtilAction();
    DaqLogFrame userLogFrame;
    SecurityConsoleFrame userFrame;
    /**
     * Static, so every UtilityFrame shares one tooltip state.
     */
    private static boolean tooltipOn = false;
    /**
     * Debug switch shared by all instances; this class only stores it and exposes its accessors.
     */
    static transient boolean classBugs = false;
    public static void setClassBugs(boolean b){classBugs = b;}
    public static boolean isClassBugs(){return classBugs;}
    DaqUser daqUser;
    //End of variable declaration
    public static void main(String arg[])
    {
        // Opens the frame for a DaqUser built from the name "quicktest" so the window can be shown
        // on its own.
        UtilityFrame utilityFrame = new UtilityFrame( new DaqUser("quicktest"));
        utilityFrame.setVisible(true);
    }



}
