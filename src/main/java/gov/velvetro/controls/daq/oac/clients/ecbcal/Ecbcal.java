/*
 * Builds device items for an event-driven derived client and serves them in math mode.
 * createCompoundItem picks the item type from base: 4 gives a binary status item with errors
 * suppressed, and any other base gives a compound item with that base passed to setPI. Each update
 * asks for the next one a second later. Results handed back by the host are dropped. The static
 * thisClient field holds the most recently built instance, which dumpPools uses to list repository
 * entries.
 */
package gov.velvetro.controls.daq.oac.clients.ecbcal;

import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.items.BinaryCompDeviceItem;
import gov.velvetro.controls.daq.items.CompDeviceItem;
import gov.velvetro.controls.daq.items.DaqDataItem;
import gov.velvetro.controls.daq.oac.OpenAccessClient;
import gov.velvetro.controls.daq.oac.OpenAccessClientData;
import gov.velvetro.controls.daq.oac.OpenAccessHost;
import gov.velvetro.controls.daq.oac.clientAbstracts.DerivedClientByEvent;

public class Ecbcal extends DerivedClientByEvent {
	static boolean classBugs=false;
	public String getResetDeviceName(){ return "U:O67RST";}
	/**
	 * Set by every constructor call, so the last instance built wins; while it is still null,
	 * dumpPools leaves out the entry list.
	 */
	static Ecbcal thisClient=null;
	public Ecbcal (OpenAccessClient client) {
		
		super(client);
		thisClient=this;
		System.out.println(this+" starting new Ecbcal");
		SETTINGS_CAN_GIVE_DERIVED_READINGS=true;
	}
	public static Ecbcal getEcbcal () {return new Ecbcal(OpenAccessHost.getClient("ECBCAL"));}
	public DaqDataItem createCompoundItem ( String device, String components, int base) {
			// The item name is the device and the components joined by "=", so device "D" with
			// components "C" gives "D=C" in both branches.
			if(base==4){
				System.out.println(this+" STATUS Device:"+device+" components:"+components); 
				BinaryCompDeviceItem it = new BinaryCompDeviceItem(device+"="+components, base, false);
				it.setNoErrors(true);
				return it;
			} 
			else{
				// The base is used here only as the argument to setPI; no other value of base is
				// treated specially.
				CompDeviceItem it2 =  new CompDeviceItem(device+"="+components);
				it2.setPI(base); 
				return it2;
			}
	
	}
	public String initialConstructString(OpenAccessClientData item, String device, int index) {return device;}
	public boolean isMathMode () {return true;}
	/**
	 * Returns at once, so results passed back for any device are discarded.
	 */
	public void giveBackResults(String device, byte[] getResults, int inputReadingType, int length)  {return;}
	/**
	 * Each update returns a new 1000 ms delta event, so the client refreshes about once a second.
	 */
	public DataEvent getUpdateEvent() {return new DeltaTimeEvent(1000);} //update again after a second
	public static void setClassBugs(boolean toSet) {classBugs=toSet;}
	public static boolean isClassBugs() {return classBugs;}

	public String toString () {return "ECBCAL";}
	 public static String dumpPools (boolean postMortemDebugs, boolean includeLibraries,
             boolean libraryDumpDetails,
             boolean details, 
             boolean dumpEntries,
             boolean dumpStatistics,
             boolean dumpVars,
             boolean verbose) {
StringBuffer stats = new StringBuffer();
stats.append("OpenAccessClient "+ "ECBCAL[entries][details][stats]:");
if (dumpStatistics)
stats.append("\r\n"+reportStatistics());

// The verbose flag is passed as all three detail arguments, and postMortemDebugs,
// includeLibraries, libraryDumpDetails, details and dumpVars do not change the output.
if ( dumpEntries && thisClient!=null)
stats.append("\r\n"+thisClient.getClientRepository().listEntries(true, verbose, verbose, verbose));

stats.append("\r\n");
return stats.toString();
}
}
