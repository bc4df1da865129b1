package gov.velvetro.controls.applications.Booster.lqpsPcardFailure;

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

@SuppressWarnings("serial")
public class ApplicationToolBar extends JToolBar
{
	//
	// Class Variables
	//
	private JControlsFrame parentFrame;
	/**
	 * The label also runs as its own thread, refreshing the shown time once a second.
	 */
	private ClockLabel clockLabel;
	private JSeparator separator;
	private JButton paramButton;
	//
	// Constructor
	//
	public ApplicationToolBar(JControlsFrame parentFrame){
		this.parentFrame = parentFrame;
		//
		// initComponents must get called.
		// The rest of the code sets the look of the toolbar
		//
		initComponents();

		// The name uses the frame title at construction. Later title changes are not reflected.
		setName("Control Panel: " + parentFrame.getTitle());
		//
		// Start the clock thread when ApplicationToolBar is constructed
		//
		new Thread(clockLabel).start();
	}
	public ApplicationToolBar(JControlsFrame parentFrame, String label){
		this.parentFrame = parentFrame;
		//
		// initComponents must get called.
		// The rest of the code sets the look and feel of the toolbar
		//
		initComponents();

		setName("Control Panel: " + label);

		//
		// Start the clock thread when ApplicationToolBar is constructed
		//
		new Thread(clockLabel).start();

	}

	//
	// Class methods
	//
    public void addToolBarButton(JButton button) {
    	// Buttons are added after the clock and separator, in call order, all with the same gray
    	// etched look.
    	button.setBackground(Color.lightGray);
        button.setBorder(new EtchedBorder());
        add(button);    	
    }

	//
	// private Class methods
	//
    private void initComponents() {
    	// The clock must exist before the constructors start its thread.
    	clockLabel = new ClockLabel();
    	separator = new JSeparator();

    	setBackground(Color.lightGray);

    	//
    	// Add Clock and a place holder.
    	//
    	add(clockLabel);
        separator.setOrientation(SwingConstants.VERTICAL);
        add(separator);
    }
    
    //
    // Private Class ClockLabel
    //
    class ClockLabel extends JLabel implements Runnable
    {
		private static final long serialVersionUID = 1L;
		public ClockLabel() {
			super();
			setHorizontalAlignment(JLabel.CENTER);	
			// This "Started:" text stays only until the thread's first tick replaces it.
			setText("Started:" + DateFormat.getDateTimeInstance().format(new Date()));
		}
		
		public void run() {
			// Loops until the thread is interrupted. Interruption prints the trace and ends
			// updates, leaving the last time shown.
			while (true) {
				setText(DateFormat.getDateTimeInstance().format(new Date()));
				try {
				Thread.sleep(1000);
				} catch(InterruptedException e) {
					e.printStackTrace();
					return;
				}
			}
		}			
	}
}
