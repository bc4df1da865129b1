/*
 * Label base class that subscribes to the servlet when built and passes each update event on to
 * the subclass's update method.
 */
package gov.velvetro.controls.applications.autotune;

import javax.swing.JLabel;

public abstract class UpdatingLabel extends JLabel
{
	public UpdatingLabel(Servlet servlet)
	{
		servlet.addServletListener(new UpdateServletListener()
		{
			public void servletReceiveUpdate(MessageServletEvent se)
			{
				UpdatingLabel.this.update(se);
			}
		});
	}
	
	protected abstract void update(MessageServletEvent se);
}
