package gov.velvetro.controls.applications.Booster.BooRampUtil.ControlsFrame;

import gov.velvetro.controls.framework.JControlsFrame;

import java.awt.Color;
import java.text.DateFormat;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JSeparator;
import javax.swing.JToolBar;
import javax.swing.border.EtchedBorder;

public class ApplicationToolBar extends JToolBar
{
    private JSeparator separator;
    private ClockLabel clockLabel;
    private JControlsFrame parentFrame;
    private JButton paramButton;

    /**
     * Constructor for ApplicationToolBar.
     * @param parentFrame Frame which own the toolbar.
     */
    public ApplicationToolBar(JControlsFrame parentFrame)
    {
        super();
        this.parentFrame = parentFrame;
        initComponents();
        if(parentFrame == null)
        {
            // A null frame gives the name without a title.
            setName("Control Panel: ");
        }
        else
            setName("Control Panel: " + parentFrame.getTitle());
        // There is one clock thread per toolbar; its loop ends only on interrupt, and no reference
        // to the thread is kept here.
        new Thread(clockLabel).start();
    }
    
    /**
     * Constructor for ApplicationToolBar.
     * @param parentFrame Frame which own the toolbar.
     * @param appName Application name used in the toolbar name.
     */
    public ApplicationToolBar(JControlsFrame parentFrame, String appName)
    {
        super();
        this.parentFrame = parentFrame;
        initComponents();
        setName("Control Panel: " + appName);
        new Thread(clockLabel).start();
    }    
    
    //Add toolBar button and set buttons default options
    public void addToolBarButton(JButton tbarButton)
    {
        tbarButton.setBackground(Color.lightGray);
        tbarButton.setBorder(new EtchedBorder());
        add(tbarButton);
    }
    
    //Create the clock label and separator
    private void initComponents()
    {
        //Create clockLabel
        clockLabel = new ClockLabel();
        
        // Create Separator (line) between Info Label and main buttons
        separator = new JSeparator();
        
        setBackground(Color.lightGray);
        add(clockLabel);
        
        // An upright line between the clock and the buttons added later.
        separator.setOrientation(VERTICAL);
        add(separator);
    }
    
    //Text label showing the current time, updated every second.
    class ClockLabel extends JLabel implements Runnable{
        
        private static final long serialVersionUID = 1L;
        
        public ClockLabel()
        {
            super();
            setHorizontalAlignment(LEADING);
            // This start time shows only until the clock thread's first pass overwrites it.
            setText("Started:" + DateFormat.getDateTimeInstance().format(new Date()));
        }
        
        public void run()
        {
            try {
                while(true)
                {
                    // This is called from the clock thread, not the Swing event thread.
                    setText(DateFormat.getDateTimeInstance().format(new Date()));
                    // 1L * 1000L = 1000 ms, so the label updates once per second.
                    Thread.sleep(1L* 1000L);
                }
            }catch(InterruptedException e){
                return;
            }
        }
        
    }
}
