/*
 * A DataSource built with source id 22 whose string form is its class name.
 */
package gov.velvetro.controls.daq.datasource;

import java.io.Serializable;

public class ClientLoggingSource extends DataSource implements Serializable {
	
	public ClientLoggingSource() {
		super(22);
	}
	
	public String toString() {
		return "ClientLoggingSource";
	}

	private static final long	serialVersionUID	= 1L;

}
