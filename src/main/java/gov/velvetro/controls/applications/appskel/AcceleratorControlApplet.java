/*
 * Browser applet that hands its lifecycle to a frame class named by the "AcceleratorControlFrame"
 * applet parameter. init creates that class by reflection and calls initApplication on it. start,
 * stop and destroy forward to the frame only if init stored one, so a missing parameter or failed
 * load leaves them as no-ops.
 */
package gov.velvetro.controls.applications.appskel;

import javax.swing.JApplet;

/*
 *
 * Standard Accelerator applet
 *
 */
public class AcceleratorControlApplet extends JApplet
{
	private static final long serialVersionUID = 1L;

	/** Access to applet frame. */
	AcceleratorControlFrame myFrame = null;
	

	public final void destroy()
	{
		if(myFrame != null)
			myFrame.destroyApplication();
	}


	public final void init()
	{
		//
		// try to instantiate accelerator control frame
		//
		String className = null;

		if((className = this.getParameter("AcceleratorControlFrame")) != null)
		{
			try {
                // Needs a public no-argument constructor; any load or construction failure lands
                // in the catch below.
                Object object = Class.forName(className).newInstance();
				
				if(object instanceof AcceleratorControlFrame)
				{	
					//
					// now keep and initialize my frame instance
					//
				        myFrame = (AcceleratorControlFrame)object;
				        myFrame.initApplication();
			        }
			} catch(Throwable t) {
				// Failures are only printed, leaving myFrame null.
				t.printStackTrace();
			}
		}
	}


	public final void start()
	{
		if(myFrame != null)
			myFrame.startApplication();
	}


	public final void stop()
	{
		if(myFrame != null)
			myFrame.stopApplication();
	}
}
