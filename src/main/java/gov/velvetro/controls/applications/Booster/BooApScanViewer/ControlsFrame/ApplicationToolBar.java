/*
 * Toolbar that shows a live clock label followed by a vertical separator; buttons added later
 * appear after them in the order they are added. Each constructor starts a new thread that
 * rewrites the clock text every second; the thread reference is not kept. The toolbar's name is
 * "Control Panel: " followed by the parent frame's title or the given application name.
 */
package gov.velvetro.controls.applications.Booster.BooApScanViewer.ControlsFrame;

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

public class ApplicationToolBar extends JToolBar {

  private JControlsFrame parentFrame;

  private ClockLabel clockLabel;
  private JSeparator separator;
  @SuppressWarnings("unused")
  private JButton paramButton;

  public ApplicationToolBar(JControlsFrame parent) {
    parentFrame = parent;
    initComponents (  );

    // A null parent gives a name of just the prefix with no title.
    if (parentFrame == null) {
      this.setName("Control Panel: ");
    } else {
      this.setName("Control Panel: " + parentFrame.getTitle());
    }

    //    Let the clock do its thing ...
    Thread ClockThread = new Thread(clockLabel); 
    ClockThread.start(); 
  }

  public ApplicationToolBar(JControlsFrame parent, String appName) {
    parentFrame = parent;
    initComponents ();
    this.setName("Control Panel: " + appName);

    //    Let the clock do its thing ...
    Thread ClockThread = new Thread(clockLabel); 
    ClockThread.start(); 
  }
  
  /**
   * Styles the button gray with an etched border before appending it after the existing
   * components.
   */
  public void addToolBarButton(JButton button) {
    button.setBackground(Color.lightGray);
    button.setBorder(new EtchedBorder());
    add(button);
  }

  // Initialize the components
  private void initComponents (  ) {

    clockLabel = new ClockLabel(); 	
    separator = new JSeparator();

    setBackground(Color.lightGray);
    add(clockLabel);
    separator.setOrientation(SwingConstants.VERTICAL);
    add(separator);
  }

  // Class to display the clock in the toolbar
  class ClockLabel extends JLabel implements Runnable {
    private static final long serialVersionUID = 1L;

    public ClockLabel (  ) {
      this.setHorizontalAlignment(SwingConstants.LEADING);
      // The "Started:" text shows the creation time and is replaced on the first pass of the clock
      // loop.
      this.setText("Started:" + DateFormat.getDateTimeInstance().format(new Date()));
    }

    @Override
    public void run() {

      try {
        // The loop has no exit condition; it ends only when the sleep is interrupted, and the
        // exception is swallowed.
        while(true) {
          this.setText(DateFormat.getDateTimeInstance().format(new Date()));
          Thread.sleep(1000);
        }
      } catch (InterruptedException e) { }
    }
  }
}
