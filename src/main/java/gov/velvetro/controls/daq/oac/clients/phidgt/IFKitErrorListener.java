package gov.velvetro.controls.daq.oac.clients.phidgt;

import com.phidgets.event.ErrorEvent;
import com.phidgets.event.ErrorListener;

/**
 * Listener class for InterfaceKit Error event. Gets called whenever an error
 * occurs on an InterfaceKit phidget.
 */
public class IFKitErrorListener implements ErrorListener {

	private PhidgtClient phidgt = null;
	public IFKitErrorListener(PhidgtClient phidgt)
	{
		this.phidgt = phidgt;
	}
	/** 
	 * When an error associated with an InterfaceKit device occurs,
	 * this method will be called.
	 * 
	 * @param e ErrorEvent object
	 */
	public void error(ErrorEvent e)
	{
		String err=e.toString();
		// Messages containing "(32769)" are not printed. Every error, including those, still
		// reaches setError.
		if( err==null || err.toLowerCase().indexOf("(32769)")== -1 )
			PhidgtClient.pln("Error from ErrorListener\r\n"+e.toString());
		this.phidgt.setError(e.toString());
	}
}
