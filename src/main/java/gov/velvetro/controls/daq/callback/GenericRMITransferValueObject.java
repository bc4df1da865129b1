/*
 * Wraps any Object payload. Serializing the wrapper succeeds only if that payload is itself
 * serializable.
 */
package gov.velvetro.controls.daq.callback;

public class GenericRMITransferValueObject implements GenericRMITransferValue {

	private static final long serialVersionUID = 1L;
	private Object value=null;
	public GenericRMITransferValueObject(Object value){
		this.value=value;
	}
	public Object getValue() {
		return value;
	}

}
