/*
 * Wraps a double array. getValue returns the same array reference it was given, not a copy.
 */
package gov.velvetro.controls.daq.callback;

public class GenericRMITransferValuedoubleArray implements
		GenericRMITransferValue {
	private static final long serialVersionUID = 1L;
	private double[] value=null;
	public GenericRMITransferValuedoubleArray(double[] value){
		this.value=value;
	}
	public Object getValue() {
		return value;
	}

}
