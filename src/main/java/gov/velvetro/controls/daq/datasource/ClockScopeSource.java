/*
 * A serializable DataSource built with the type code 5, with a toString that returns a fixed label
 * and no other behavior.
 */
package gov.velvetro.controls.daq.datasource;

import java.io.Serializable;

public class ClockScopeSource extends DataSource implements Serializable {
	
	
	public ClockScopeSource() {
		super(5);
	}
	
	
	private static final long serialVersionUID = 1L;


	public String toString() {
		StringBuffer sb=new StringBuffer();
		sb.append("ClockScopeSource ");
		return sb.toString();
	}

}
