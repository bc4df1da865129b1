/*
 * Timer task that polls one SNMP server per run: it looks up the client stored under its server
 * key in Nvtbps.snmpClientMap and calls snmpGetBulk, logging when there is no client.
 */
package gov.velvetro.controls.daq.oac.clients.nvtbps;

import java.sql.Timestamp;
import java.util.Random;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PeriodicUpdater extends TimerTask
{
	static Logger log = Logger.getLogger( "snmp_opc" );
	//-----------------------------------------------------------------
	static Random rdm = new Random();
	private String snmpServerStr = null;
	/**
	 * Leaves the key null, so run() throws on indexOf and only logs the error.
	 */
	public PeriodicUpdater() { }
	public PeriodicUpdater( String a_snmpServerStr ) {  snmpServerStr = a_snmpServerStr; }
	public void run()
	{
		SnmpClient snmpClient = null;
		Timestamp now = new Timestamp( System.currentTimeMillis() );
		try
		{
			if( snmpServerStr.indexOf( "hv" ) != -1 )
				System.out.println( "SNMP(snmpServerStr="+snmpServerStr+"|: updater run at " + now);
			snmpClient = Nvtbps.snmpClientMap.get( snmpServerStr );
			if( snmpClient != null )
			{
				log.fine("SNMP("+snmpClient.getStrIPAddress()+"):"+snmpServerStr+": updater run at " + now);
				snmpClient.snmpGetBulk();
			}
			else
			{
				log.info( "No SNMP client for snmpServerStr="+snmpServerStr+"|" );
			}
			if( snmpServerStr.indexOf( "hv" ) != -1 )					System.out.println( "SNMP(snmpServerStr="+snmpServerStr+"|: updater done at " + now);
		}
		catch(Throwable e)
		{
			// Catching every Throwable keeps the java.util.Timer thread alive, since an exception
			// escaping a TimerTask ends that timer's thread.
			log.severe("novaps.update exception:snmpServerStr="+snmpServerStr+"|:"+e.getMessage());
			if( log.isLoggable(Level.FINE) || e.getMessage()==null || e.getMessage().trim().length()==0 || (snmpServerStr != null && snmpServerStr.indexOf( "hv" ) != -1) )  e.printStackTrace();
		}
	}
}
