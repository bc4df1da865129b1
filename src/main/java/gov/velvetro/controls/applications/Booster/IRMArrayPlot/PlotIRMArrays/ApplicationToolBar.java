/*
 * Tool bar that starts with a clock label and a vertical separator, followed by any buttons added
 * later, in call order. Each constructor names the bar from the frame title or a given title. It
 * then starts a thread that rewrites the clock text once a second.
 */
package gov.velvetro.controls.applications.Booster.IRMArrayPlot.PlotIRMArrays;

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
	private JButton paramButton;
	
	
	class ClockLabel extends JLabel implements Runnable {
	    
	    private static final long serialVersionUID = 1L;

	    public ClockLabel() {
	      super();
	      setHorizontalAlignment(JLabel.CENTER);
	      // Shown only until the clock thread's first pass replaces it with the bare current time.
	      setText("Started:"+ DateFormat.getDateTimeInstance().format(new Date()));
	    }

	    public void run() {
	      try {
	        // Runs until the thread is interrupted, which ends the loop and prints the stack
	        // trace.
	        while (true) {
	          this.setText(DateFormat.getDateTimeInstance().format(new Date()));
	          Thread.sleep(1000);
	        }
	      } catch (InterruptedException ie) {
	    	  ie.printStackTrace();
	      }
	    }
	}
	
	/** Creates the tool bar */
	public ApplicationToolBar(JControlsFrame jframe) {
		parentFrame = jframe;
	    // initComponents must run before the thread is started, since it creates the clock label
	    // the thread runs.
	    initComponents();
	    setName("Control Panel: "+parentFrame.getTitle());
	    // Make the clock "run".
	    new Thread(clockLabel).start();
	  }

	  public ApplicationToolBar(JControlsFrame jframe, String titleName) {
	    parentFrame = jframe;
	    initComponents();
	    setName("Control Panel: "+titleName);
	    // Make the clock "run".
	    new Thread(clockLabel).start();
	  }
	
	  public void addToolBarButton(JButton jbutton) {
	    jbutton.setBackground(Color.lightGray);
	    jbutton.setBorder(new EtchedBorder());
	    add(jbutton);
	  }

	  private void initComponents() {
	    clockLabel = new ClockLabel();
	    separator = new JSeparator();

	    setBackground(Color.lightGray);
	    add(clockLabel);

	    separator.setOrientation(SwingConstants.VERTICAL);
	    add(separator);

	  }
}
