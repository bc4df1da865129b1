/*
 * Tool bar that starts with a live clock and a vertical separator and then takes styled buttons
 * after them. Each constructor names the bar and starts a thread running the clock label. That
 * thread rewrites the label's text every second until it is interrupted.
 */
package gov.velvetro.controls.applications.Booster.MCogControl.ControlsFrame;

import gov.velvetro.controls.framework.JControlsFrame;

import java.awt.Color;
import java.text.DateFormat;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JSeparator;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.border.EtchedBorder;

public class ApplicationToolBar extends JToolBar 
{
    private JControlsFrame parentFrame;
    private ClockLabel clockLabel;
    private JSeparator separator;
    private JButton paramButton;
    
    public ApplicationToolBar(JControlsFrame parentFrame)
    {
        this.parentFrame = parentFrame;
        initComponents();
        // A null frame is allowed here; the name then has nothing after the prefix.
        if (parentFrame == null)
        {
            setName("Control Panel: ");
        }
        else
        {
            setName("Control Panel: " + parentFrame.getTitle());
        }
        
        Thread clockThread = new Thread(clockLabel);
        clockThread.start();
    }
    
    public ApplicationToolBar(JControlsFrame parentFrame,String parameterName)
    {
        this.parentFrame = parentFrame;
        initComponents();
        // This form names the bar after the given parameter instead of the frame title and never
        // reads the frame.
        setName("Control Panel: " + parameterName);
        Thread clockThread = new Thread(clockLabel);
        clockThread.start();
    }
    
    public void addToolBarButton(JButton iconButton)
    {
        // Matches the light gray background that initComponents sets on the bar.
        iconButton.setBackground(Color.lightGray);
        iconButton.setBorder(new EtchedBorder());
        add(iconButton);
    }
    
    private void initComponents()
    {
        clockLabel = new ClockLabel();
        separator = new JSeparator();

        this.setBackground(Color.lightGray);

        add(clockLabel);

        separator.setOrientation(SwingConstants.VERTICAL);
        add(separator);
   }
    
   class ClockLabel extends JLabel implements Runnable 
   {
       private static final long serialVersionUID = 1L;
       public ClockLabel() 
       {
            setHorizontalAlignment(SwingConstants.LEADING);
            // The "Started:" text does not last: run replaces it with the current time on its
            // first pass.
            setText("Started:"+DateFormat.getDateTimeInstance().format(new Date()));
       }
       
       @Override
       public void run() 
       {
            try 
            {
                while (true) 
                {     
                    setText(DateFormat.getDateTimeInstance().format(new Date()));
                    Thread.sleep(1000);
                }
            } 
            catch (InterruptedException e) 
            {
                // Interrupting the thread is the only way the loop ends.
                return;
            }
       }
   }
}
