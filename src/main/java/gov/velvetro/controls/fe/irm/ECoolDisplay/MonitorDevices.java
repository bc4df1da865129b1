/*
 * Declares lookups over nodes and their devices, plus three string-to-string tables for callers.
 */
package gov.velvetro.controls.fe.irm.ECoolDisplay;

import java.util.Hashtable;

public interface MonitorDevices
{
	

	String[]	getNodeList();
	String		getNode( int index );
	String[]	getNodeDevices( int index );

	int	search( String key );
	Hashtable<String,String>	getTable();
	Hashtable<String,String>	getVITable();
	Hashtable<String,String>	getXYTable();

}
