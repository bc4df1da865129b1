/*
 * Wraps a boxed Double, which may be null, so a scalar value can travel inside a
 * GenericRMITransfer.
 */
package gov.velvetro.controls.daq.callback;

public class GenericRMITransferValueDouble implements GenericRMITransferValue {
	private static final long serialVersionUID = 1L;
	private Double value=null;
	public GenericRMITransferValueDouble(Double value){
		this.value=value;
	}
	public Object getValue() {
		return value;
	}

}
