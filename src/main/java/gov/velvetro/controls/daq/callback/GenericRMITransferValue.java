/*
 * A serializable wrapper whose getValue returns the payload it carries as an Object.
 */
package gov.velvetro.controls.daq.callback;

import java.io.Serializable;

public interface GenericRMITransferValue extends Serializable {
	public Object getValue();

}
