/*
 * A timer task that, on each run, fetches a bulk SNMP update through the client registered in
 * Ndosps.snmpClientMap under its server key. Every failure is caught and logged, so an exception
 * does not escape run and cancel the Timer that schedules it.
 */
package gov.velvetro.controls.daq.oac.clients.ndosps;

import java.sql.Timestamp;
import java.util.Date;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PeriodicUpdater extends TimerTask {
    
	static Logger log = Logger.getLogger("snmp_opc");
	
	private String snmpServerStr = null;
	
	public PeriodicUpdater(){
		
	}
	
	public PeriodicUpdater(String snmpServerStr_){
		this.snmpServerStr = snmpServerStr_;
	}
   public void run() {
        
	   Date now = null;

	   now = new Timestamp( System.currentTimeMillis());
        
        try{        
        	// An unregistered key leaves _sc null; the resulting exception is caught below.
        	SnmpClient _sc = Ndosps.snmpClientMap.get(snmpServerStr);
            log.fine("SNMP(" + _sc.getStrIPAddress() + "):" + snmpServerStr + ": updater run at " + now);
            
            _sc.snmpGetBulk();

        }
        catch(Throwable _tt){
            log.severe("ndosps.update exception:"+_tt.getMessage());
            // The stack trace is printed when FINE logging is on or when the message is empty.
            if(log.isLoggable(Level.FINE) || _tt.getMessage()==null || _tt.getMessage().trim().length()==0){
                    _tt.printStackTrace();
            }        

        }
    }
}
