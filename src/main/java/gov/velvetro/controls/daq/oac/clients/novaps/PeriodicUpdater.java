/*
 * Runs as a scheduled TimerTask that, on each run, finds the SnmpClient registered under its
 * server string in Novaps.snmpClientMap and asks it for a bulk SNMP read. A missing client is only
 * logged. Any Throwable is caught and logged as severe, because an uncaught exception would end
 * the java.util.Timer thread and stop all later runs.
 */
package gov.velvetro.controls.daq.oac.clients.novaps;

import java.sql.Timestamp;
import java.util.Random;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PeriodicUpdater extends TimerTask {
	static Logger log = Logger.getLogger("snmp_opc");
	static Random rdm = new Random();
	private String snmpServerStr = null;
	
    public PeriodicUpdater(){
    	super();
    }

    public PeriodicUpdater( String inSnmpServerStr){
    	super();
		snmpServerStr = inSnmpServerStr;
	}
    
    public void run(){
		SnmpClient snmpClient = null;
        Timestamp currentTime = new Timestamp(System.currentTimeMillis());
		try{
			if(snmpServerStr.indexOf("hv") != -1)
				System.out.println("SNMP(snmpServerStr="+snmpServerStr+"|: updater run at " + currentTime);
			snmpClient = Novaps.snmpClientMap.get(snmpServerStr);
			if(snmpClient != null){
				log.fine("SNMP(" + snmpClient.getStrIPAddress() + "):" + snmpServerStr + ": updater run at " + currentTime);
				snmpClient.snmpGetBulk();
			}
			else{
				log.info("No SNMP client for snmpServerStr="+snmpServerStr + "|");
			}
			if(snmpServerStr.indexOf("hv") != -1)
				System.out.println("SNMP(snmpServerStr="+snmpServerStr+"|: updater done at " + currentTime);
        }
		catch(Throwable t){
			log.severe("novaps.update exception:snmpServerStr="+snmpServerStr + "|:"+t.getMessage());
			// A null or blank message leaves the severe entry with no detail, so the stack trace
			// is printed in that case too; the null test on the server string keeps this line from
			// throwing itself.
			if(log.isLoggable(Level.FINE) || t.getMessage() == null || t.getMessage().trim().length() == 0 || (snmpServerStr != null && snmpServerStr.indexOf("hv") != -1)) t.printStackTrace();
		}		
    }
}
