/*
 * Swing panel that lets a console user unlock settings for a chosen time and lock them again. The
 * picker lists "Disable" plus each duration up to the user's allowed unlock time. Set inserts an
 * unlocked row for the user into zyuan.app_unlock on the adbs database and starts a one-shot
 * timer. When the timer fires, or when Force Locking is pressed, an update marks that user's
 * unlocked rows as locked. Privileges come from a ConsoleUserEntry (constructor or reset) or from
 * a DaqUser's node (setDaqUser), and each of these paths ends in init, which rebuilds the picker
 * and button states.
 */
package gov.velvetro.controls.daq.security;

import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.acquire.DataAcquisitionInterface;
import gov.velvetro.controls.daq.acquire.Privileges;
import gov.velvetro.controls.db.DbServer;
import gov.velvetro.controls.tools.UserInterface.PickerBeans.ComboBoxSearchPicker;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.Timer;

/**
 * The UtilTab.java provide the uilities for user to execute.
 *
 *
 */
public class UtilTab extends JPanel implements DbServer.Constants
{
    private static final long serialVersionUID = 1L;
    /**
     * Console user whose privileges are loaded into privs; reset replaces it.
     */
    ConsoleUserEntry CurrentUser;

    public UtilTab(ConsoleUserEntry aUser)
    {
        // Runs the no-arg constructor first so every widget and the timer exist before init reads
        // privs.
        this();
        CurrentUser = aUser;
        privs = CurrentUser.getPrivileges();
        init();
    }
    public UtilTab()
    {
        if(classBugs == true)
            System.out.println("construct-->UtilTab");
        // With a null layout, each child is placed by the absolute setBounds calls below.
        this.setLayout(null);
        this.setBounds(2,  27, 559, 354);
        setVisible(false);
        popupMenu.add(tooltipMi);
        tooltipMi.addActionListener(utilListener);
        this.addMouseListener(new MouseAdapter()
            {
                public void mouseClicked(MouseEvent ee)
                {
                    // Only a right (button 3) click opens the popup that holds the tooltip toggle.
                    if((ee.getModifiers() & InputEvent.BUTTON3_MASK) != 0)
                    {
                        popupMenu.show(UtilTab.this,ee.getX(),ee.getY());
                    }
                }
           });
        add(StatusL);
        StatusL.setBounds(154, 31, 100, 15);
        StatusL.setLabelFor(StatusPicker);
        add(StatusBt);
        StatusBt.setBounds(278, 62, 120, 17);
        StatusBt.addActionListener(utilListener);
        add(LockBt);
        LockBt.setBounds(278, 93, 120, 17);
        LockBt.addActionListener(utilListener);
        add(StatusPicker);
        StatusPicker.setBounds(278, 31, 120, 17);
    
        // The delay given here does not decide when the timer fires: StatusBtAction sets the
        // initial delay before each start, and the handler stops the timer on every path, so each
        // Set produces at most one relock.
        timer = new Timer(0, new ActionListener()
            {
                public void actionPerformed(ActionEvent eva)
                {
                    if(classBugs == true)
                        System.out.println("timer action-->begin" +timer.getDelay());
                    StatusPicker.setSelectedIndex(0);
                    // Clears unlock_flag and stamps lock_date on every still-unlocked row of this
                    // user; LockBtAction runs the same statement.
                    String theQuery = "update zyuan.app_unlock set unlock_flag = FALSE,"
                                        +"lock_date = CURRENT_TIMESTAMP(3)"
                                        +" where cu_console_user_id = "
                                        +privs.getPerson().getConsoleUserId()
                                        + " and unlock_flag = TRUE";
                    // On a database failure the row is still unlocked, so the timer stops and the
                    // panel stays unlocked for the Lock button to try again.
                    try
                    {
                        DbServer.getDbServer("adbs").executeUpdate(theQuery);
                    }
                    catch (Exception eee)
                    {
                        eee.printStackTrace();
                        timer.stop();
                        JOptionPane.showMessageDialog(new JFrame(),
                            "Locking failed. Please try again."
                            ,"Help", JOptionPane.PLAIN_MESSAGE, null);
                        return;
                    }
                    // Returns to the idle state: picker and remembered index on the first entry,
                    // Set enabled, Force Locking disabled.
                    selectedIndex = 0;
                    StatusBt.setEnabled(true);
                    LockBt.setEnabled(false);
                    timer.stop();
                    if(classBugs == true)
                        System.out.println("timer action-->end" +timer.getDelay());

                }
               });
        if(classBugs == true)
            System.out.println("end construct-->UtilTab");
    }

    /**
     * One listener serves the Set button, the Force Locking button and the popup tooltip item, and
     * it picks the action by event source.
     */
    class UtilListener implements ActionListener
    {
        public void actionPerformed(ActionEvent a)
        {
        Object a1 = a.getSource();
            if(a1 == StatusBt)
                StatusBtAction(a);
            else if(a1 == tooltipMi)
                toggleToolTip(!tooltipOn);
            else if(a1 == LockBt)
                LockBtAction(a);
        }
    }

    /**
     * tooltipOn is static, so every UtilTab shares the on/off state, but this call changes texts
     * only on this panel's widgets.
     */
    public void toggleToolTip(boolean b)
    {
        tooltipOn = b;
        if (tooltipOn)
        {
        tooltipMi.setToolTipText("enable bubble help");
            StatusPicker.setToolTipText("select status");
            StatusBt.setToolTipText("set server locking status");
            LockBt.setToolTipText("force to lock server");
            tooltipMi.setText("Turn Tooltip off");
        }
        else
        {
        tooltipMi.setToolTipText("enable bubble help");
        StatusPicker.setToolTipText(null);
            StatusBt.setToolTipText(null);
            LockBt.setToolTipText(null);
        
            tooltipMi.setText("Turn Tooltip on");
        }
    }
    /**
     * Unlock path: checks the allow-unlock privilege, turns the picked entry into minutes, records
     * an unlocked row, then arms the relock timer. init calls it with a null event, and the event
     * is never read.
     */
    private void StatusBtAction(ActionEvent a)
    {
        if(classBugs == true)
            System.out.println("UtilTab.StatusBtAction() begin");
        if(!privs.isAllowUnlock())
        {
            JOptionPane.showMessageDialog(new JFrame(),
                "You don't have right to unlock setting.Contact your administrator."
                ,"Help", JOptionPane.PLAIN_MESSAGE, null);
            return;
        }
        String timeText = (String) StatusPicker.getSelectedItem();
        int time;
        // "Disable" counts as zero minutes, so the timer fires at once and relocks right after the
        // insert.
        if(timeText.equals("Disable"))
            time = 0;
        else
            time = Integer.parseInt(timeText);
        selectedIndex = StatusPicker.getSelectedIndex();
        StatusBt.setEnabled(false);
        LockBt.setEnabled(true);
        // Converts minutes to milliseconds: picking "15" gives 15*60000 = 900000 ms before the
        // relock.
        timer.setInitialDelay(time*60000);
        if(classBugs == true)
        System.out.println("UtilTab --> StatusButton action privileges = "+privs.toString());
        // The account name and node are trimmed and quoted through DbServer.PQLQuote; unlock_date
        // is set by the database clock.
        String theQuery = "insert into zyuan.app_unlock (cu_console_user_id"+
                    ",user_account_name,user_node,unlock_flag,unlock_date) values ("+
                      privs.getPerson().getConsoleUserId() + ","
                    + DbServer.PQLQuote(privs.getPerson().getAccountName().trim())
                    + ","+ DbServer.PQLQuote(privs.getUserNode().trim())+ ", TRUE "
                    +" , CURRENT_TIMESTAMP(3) )";
        // If the insert fails, the error is only printed; the timer still starts and the buttons
        // stay switched to the unlocked state.
        try
        {
            DbServer.getDbServer("adbs").executeUpdate(theQuery);
        }
        catch (Exception ee)
        {
            ee.printStackTrace();

        }
        
        timer.start();
        // Cleared so that a later init does not start this automatic unlock again.
        setDaqUser = false;
    }
    
    /**
     * Immediate relock, using the same update the timer runs.
     */
    void LockBtAction(ActionEvent a)
    {
        String theQuery = "update zyuan.app_unlock set unlock_flag = FALSE,"
                            +"lock_date = CURRENT_TIMESTAMP(3)"
                            +" where cu_console_user_id = "
                            +privs.getPerson().getConsoleUserId()
                            + " and unlock_flag = TRUE";
        try
        {
            DbServer.getDbServer("adbs").executeUpdate(theQuery);
        }
        catch (Exception eee)
        {
            eee.printStackTrace();
            // The row is still unlocked, so the panel stays unlocked and the relock timer keeps
            // running.
            JOptionPane.showMessageDialog(new JFrame(),
                "Locking failed. Please try again."
                ,"Help", JOptionPane.PLAIN_MESSAGE, null);
            return;
        }
        // Stopped once the row is locked, so a pending timer cannot run a second relock.
        timer.stop();
        setDaqUser = false;
        StatusPicker.setSelectedIndex(0);
        selectedIndex = 0;
        StatusBt.setEnabled(true);
        LockBt.setEnabled(false);
    }

    /**
     * Rebuilds the picker from privs, listing "Disable" plus each duration up to the user's unlock
     * time, and points the local selectedIndex at the largest one. Example: an unlock time of 60
     * gives Disable, 5, 15, 60 with index 3. Any unlock time other than 0, 5, 15, 60 or 480 leaves
     * pickerItem unchanged.
     */
    private void init()
    {
        if(classBugs == true)
            System.out.println("init-->UtilTab"+privs.getUnlockTime());
        // This local value is copied into the field only when a DaqUser was just set.
        int selectedIndex = 0;
        if(privs == null)
        {
            pickerItem = new String[]{ "" };
        }
        else
        {
            switch( privs.getUnlockTime())
            {
                case 0:
                    pickerItem = new String[]{ "Disable"};
                    break;
                case 5:
                    pickerItem = new String[]{ "Disable","5"};
                    selectedIndex = 1;
                    break;
                case 15:
                    pickerItem = new String[]{ "Disable","5","15"};
                    selectedIndex = 2;
                    break;
                case 60:
                    pickerItem = new String[]{ "Disable","5","15","60"};
                    selectedIndex = 3;
                    break;
                case 8*60:
                    pickerItem = new String[]{ "Disable","5","15","60","480"};
                    selectedIndex = 4;
                    break;
            }
            StatusPicker.setItems(pickerItem);
            // Set becomes usable only after a DaqUser has been supplied through setDaqUser.
            if(isDaqUser)
            {
                StatusBt.setEnabled(true);
                LockBt.setEnabled(false);
            }
            else
            {
                StatusBt.setEnabled(false);
                LockBt.setEnabled(false);
            }

            if(setDaqUser)
            {
                this.selectedIndex = selectedIndex;
            }

            // isDaqUser must be true for the second term, so the whole test holds only when unlock
            // is allowed and setDaqUser has just run. In that case the largest duration is
            // selected and an unlock starts without a click.
            if(privs.isAllowUnlock() && isDaqUser && (!isDaqUser || setDaqUser))
            {
                StatusPicker.setSelectedIndex(this.selectedIndex);
                if(setDaqUser)
                    StatusBtAction(null);
            }
            else
            {
                StatusPicker.setSelectedIndex(0);
            }
        }
        if(classBugs == true)
            System.out.println("end init-->UtilTab");
    }

    /**
     * Switches to another console user and clears the DAQ-user flag, so init leaves both buttons
     * disabled until setDaqUser runs again.
     */
    public void reset(ConsoleUserEntry aUser)
    {
        CurrentUser = aUser;
        privs = CurrentUser.getPrivileges();
        isDaqUser = false;
        init();
    }
    /**
     * Takes privileges from the DAQ user's node rather than the console user. If that lookup
     * throws, the earlier privs stay, and init still runs with both flags set, which can start an
     * unlock.
     */
    public void setDaqUser(DaqUser u)
    {
        daqUser = u;
        if(classBugs == true)
            System.out.println("3.UtilTab.setDaqUser()----- privs == "+this.privs);
        isDaqUser = true;
        setDaqUser = true;
        try
        {
            privs = daqUser.getUserWho().getNodePrivileges();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        init();
    }

    // Variable declaration
    JLabel  StatusL             =new JLabel("Settings Status:");
    /**
     * Picker entries built by init and kept between calls.
     */
    String[] pickerItem;
    JPopupMenu popupMenu        =new JPopupMenu("Property");
    JMenuItem tooltipMi         =new JMenuItem("Turn Tooltip on");
    ComboBoxSearchPicker StatusPicker   =new ComboBoxSearchPicker();
    JButton StatusBt            =new JButton("Set");
    JButton LockBt              =new JButton("Force Locking");
    UtilListener utilListener   =new UtilListener();
    DataAcquisitionInterface DAEServer;
    private DaqUser daqUser;
    private Privileges privs;
    Timer timer;
    /**
     * True once a DaqUser has been given; reset clears it.
     */
    boolean isDaqUser           = false;
    /**
     * Picker index restored after a DAQ user is set; 0 is the "Disable" entry.
     */
    int selectedIndex           = 0;
    /**
     * Set by setDaqUser and cleared after the automatic unlock or a lock, so only the init
     * directly after setDaqUser auto-unlocks.
     */
    boolean setDaqUser          = false;
    private static boolean tooltipOn = false;
    /**
     * Debug switch shared by all instances; when true, the panel prints trace lines to standard
     * output.
     */
    static transient boolean classBugs = false;
    public static void setClassBugs(boolean b){classBugs = b;}
    public static boolean isClassBugs(){return classBugs;}
    //End of variable declaration


}
