package gov.velvetro.controls.examples.deprecated;

import gov.velvetro.controls.daq.items.fermidata.AnalogData;
import gov.velvetro.controls.daq.items.fermidata.ArrayData;
import gov.velvetro.controls.daq.items.fermidata.FermiData;
import gov.velvetro.controls.daq.items.fermidata.FermiDataListener;
import gov.velvetro.controls.daq.util.AcnetException;

import java.text.DecimalFormat;
import java.text.NumberFormat;

/**
 * DIOExample1Receiver is a <code>FermiDataListener</code> class to receive
 * and print data received on a <code>DeltaTimeEvent</code> initiated on the
 * first device in <code>DIOExample1.devices[]</code>.
 */

class DIOExample1Receiver implements FermiDataListener {

	private NumberFormat nf = new DecimalFormat("#0.00");
	
	public void receiveFermiData(Object o, FermiData data) {
		// ArrayData is tested first, so array replies are dropped instead of being printed by the
		// AnalogData branch.
		if(data instanceof ArrayData) {
			// Array data is ignored in this example
		} else if(data instanceof AnalogData){
			AnalogData adata = (AnalogData)data;
			try {
				// A good reading prints with its timestamp. A read error prints the device name
				// and message instead.
				System.out.println("Data received for device " + adata.getName() +
						" " + nf.format(adata.getAnalog()) + " " +
						adata.getUnits() + " at " + adata.getTimeStamp());
			} catch(AcnetException e) {
				System.out.println("Error on device " + adata.getName() +
						" " + e.getMessage());
			}
		}
	}

}
