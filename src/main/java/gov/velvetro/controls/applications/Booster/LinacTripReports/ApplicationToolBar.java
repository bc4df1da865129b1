/*
 * Creates a light-grey toolbar that starts with a clock label and a vertical separator; buttons
 * added later get a grey background and an etched border. Each constructor names the toolbar
 * "Control Panel: " plus the owner's title or the given name. It also starts a new thread that
 * rewrites the clock text about once a second.
 */
package gov.velvetro.controls.applications.Booster.LinacTripReports;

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
  private ClockLabel     clockLabel;
  private JSeparator     separator;

  
	public ApplicationToolBar(JControlsFrame owner)
	{
		initComponents();
		setName("Control Panel: "+owner.getTitle());
		// The thread is not stored, so nothing here can interrupt it later.
		Thread clockThread = new Thread(clockLabel);
		clockThread.start();
	} 

	public ApplicationToolBar(JControlsFrame owner,String name)
	{
		initComponents();
		setName("Control Panel: "+name);
		Thread clockThread = new Thread(clockLabel);
		clockThread.start();
	} //constructor

	
	public void addToolBarButton(JButton button)
	{
	 button.setBackground(Color.lightGray);
	 button.setBorder( new EtchedBorder());
	 add(button);
	} //method addToolBarButton
	
	
	/**
	 * This must run before the thread is created, because it creates the clockLabel that the
	 * thread runs.
	 */
	private void initComponents() {
	    clockLabel         = new ClockLabel();
        separator =  new JSeparator();
	
		//======== this ========
		setBackground(Color.lightGray);

		//---- clockLabel ----
		add(clockLabel);

		separator.setOrientation(JSeparator.VERTICAL);
		add(separator);
	} 
	
	
	class ClockLabel extends JLabel implements Runnable
	{
       private static final long serialVersionUID = 1L;
		  
		 public ClockLabel()
		  {
		    setHorizontalAlignment(SwingConstants.CENTER);
		    DateFormat dateTimeFormatter = DateFormat.getDateTimeInstance();
		    Date date = new Date();
		    String dateString = dateTimeFormatter.format(date);
		    // "Started:" and the construction time are shown until the thread's first update
		    // replaces them.
		    setText("Started:"+dateString);
		  }

		  public void run()
		  {
		    DateFormat dateFormatter = DateFormat.getDateTimeInstance();
		    Date date;
		    try {
			    // The loop ends only when the thread is interrupted, which lands in the catch and
			    // prints the stack trace.
			    while(true)
			    {
			      date = new Date();
			      String dateString = dateFormatter.format(date);
			      setText(dateString);
			      Thread.sleep(1000);
			    }
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		  }   
	   }// end of inner class
	
} //class ApplicationToolBar
