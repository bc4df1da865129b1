/*
 * A serializable ClockScopeSource subclass that adds no state or behavior of its own, apart from a
 * toString returning a fixed label.
 */
package gov.velvetro.controls.daq.datasource;

import java.io.Serializable;

public class ClockScopeDisposition extends ClockScopeSource implements Serializable {
	
	
	public ClockScopeDisposition() {
		super();
	}
	
	
	private static final long serialVersionUID = 1L;


	public String toString() {
		StringBuffer sb=new StringBuffer();
		sb.append("ClockScopeDisposition ");
		return sb.toString();
	}

}
