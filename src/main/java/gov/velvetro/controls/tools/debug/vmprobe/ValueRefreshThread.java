/*
 * Every three seconds, runs a FieldTableModel as a Runnable on the Swing event thread, waiting for
 * each run to finish. The model is held only weakly, so the loop returns once the model has been
 * collected.
 */
package gov.velvetro.controls.tools.debug.vmprobe;

import java.lang.ref.WeakReference;

import javax.swing.SwingUtilities;

class ValueRefreshThread extends Thread
{
    WeakReference<FieldTableModel> modelRef;
	
    public ValueRefreshThread(FieldTableModel model)
    {
		modelRef = new WeakReference<FieldTableModel>(model);
		// The thread starts as soon as it is constructed.
		start();
    }
	
    @Override
    public void run()
    {
		try
		{
			for (;;)
			{
				Thread.sleep(3000);
				FieldTableModel model = modelRef.get();
				if (model==null)
					return;
				SwingUtilities.invokeAndWait(modelRef.get());
			}
		}
		catch (Exception e)
		{
		}
    }
}
