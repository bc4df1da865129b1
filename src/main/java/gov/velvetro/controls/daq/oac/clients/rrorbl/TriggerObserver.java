/*
 * Records when chosen accelerator clock events arrive so callers can ask which event occurred near
 * a given time. The constructor copies the event codes and registers this object for each one on
 * an EventDataItem reading an AcceleratorSource. update stores each clock reply in the map itself,
 * keyed by the reply's date in milliseconds with the event number as value. Once the map holds
 * more than 400 entries, update drops the oldest key. getTrigger returns the stored event closest
 * to a query time within 1250 ms. Readers copy the key set and retry up to four times, 10 ms
 * apart, if reading the map throws.
 */
package gov.velvetro.controls.daq.oac.clients.rrorbl;

import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.events.ClockEvent;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DataEventObserver;
import gov.velvetro.controls.daq.items.EventDataItem;

import java.util.Date;
import java.util.HashMap;

/**
 *  The job of this class is to record the accelerator clock event and
 *  the time when this occurred
 * 
 * 
 */
public class TriggerObserver
 extends HashMap<Long,Integer>   // first entrie is the time when the trigger arrived in millis (we hope)
                        // second is the clock event.
 implements DataEventObserver{
                   
	private static final long serialVersionUID = 1L;
	DaqUser theUser;
	EventDataItem myItem;
	boolean debugIsOn = false;
	
	/**
	 * Private copy of the watched event codes, so later changes to the caller's array do not alter
	 * them.
	 */
	byte[] theEvents;
	/**
	 * Millisecond distance of the entry last chosen by getTrigger; a miss leaves it unchanged.
	 */
	public int latestOffsetTime = 0;
   /**
    * Static, so it holds the map size after the latest update of any instance.
    */
   private static int myMapSize = 0; 
   
    public static String reportStatistics(){
        StringBuffer returnBuffer = new StringBuffer();
        returnBuffer.append("\r\n TriggerObserver Synapsis:");
        returnBuffer.append("  Internal Hash map size = " + myMapSize);
        return returnBuffer.toString();          
    }
	
   /**
    * Prints a stack trace to standard error, then lists at most 20 entries in hash order, not time
    * order.
    */
   public String verboseToString(){ 
	   Thread.dumpStack();
	   String s = " Dump from Trigger Observer \n";
	   s = s + " Latest Offset time " + latestOffsetTime + "\n";
	   s = s + " The events ";
	   for ( int i = 0 ; i != theEvents.length ; i++){
		   // Integer.toHexString on a negative byte gives the sign-extended int, for example
		   // FFFFFF80 rather than 80.
		   s = s + " " + (Integer.toHexString(theEvents[i])).toUpperCase();
	   }
	   s = s + " \n";
	   int nTries = 0;
	   while( nTries < 4){
		   try{
			   Object[] keys = keySet().toArray();
			   s = s + " Number of stored trigger & time " + keys.length + " Partial dump \n";
			   int nn = 20;
			   if( keys.length < nn)nn = keys.length;
			   for ( int i = 0 ; i != nn ; i++){
				   int tcl = (get((Long) keys[i])).intValue();
				   s = s + " Trigger " + (Integer.toHexString(tcl)).toUpperCase();
				   Long myKey = (Long) keys[i];
				   long ttt = myKey.longValue();
				   Date tThen = new Date(ttt);
				   s = s + " received at " + tThen.toString() + "\n";
			   }
			   s = s + " ------------ \n";
			   return s;
		   }
		   catch(Exception ee){
			   try{
				   Thread.sleep(10);
			   }
			   catch(Exception ee2){}
			   nTries++;
		   }
	   }
	   // if we get here, there is a problem !
	   s = s + " Could not retrieve data from the hash table .. \n";
	   return s;	   
   }
   
   public String toString(){
	   return "rrorbl_TriggerObserver";
   }
		
	public TriggerObserver(DaqUser aUser, byte[] evts){
		// Initial capacity matches the 400-entry limit kept by update.
		super(400);
		theEvents = new byte[evts.length];
		for (int k = 0 ; k != evts.length ; k++){
			theEvents[k] = evts[k];
		}
		initJob(aUser);
	}
	
	private void initJob(DaqUser aUser){
		if ( aUser == null){
			// With a null user a default DaqUser is made, as main does.
			theUser = new DaqUser("CollectSnapVDQ","observer.example");
		}
		else{
			theUser = aUser;
		}
	    myItem = new EventDataItem();
	    for (int k = 0 ; k != theEvents.length ; k++){
	    	ClockEvent evt = new ClockEvent(theEvents[k]);
		    myItem.add(evt, this);
	    }
		myItem.startObserving( new AcceleratorSource(), (long)0 );	
	}
	// we override the update part of the code
	public void update( DataEvent evt1, DataEvent reply ){
		if( reply instanceof ClockEvent ){
			// get a current timestamp into this object
			int eventNumber = (( ClockEvent ) reply).getClockEventNumber();
			long tNow = (( ClockEvent ) reply).getDate().getTime();
			put(new Long(tNow), new Integer(eventNumber));
			if( debugIsOn && classBugs ){
				System.out.println("Saw clock event 0x" 
						+ (Integer.toHexString(eventNumber)).toUpperCase() + " at " 
						+ new Date().toString() + " origin date " + (( ClockEvent ) reply).getDate());
			}
			// Removing one entry after each insert holds the map at 400 once it fills.
			if( size() > 400 ){
				deleteOldest( tNow );
			}
			myMapSize = size();
		}
	}
	
	/**
	 * Scans all keys for the smallest. Because the search starts at tNow, only a key older than
	 * tNow can be removed, so keys 1000, 2000, 3000 with tNow 3000 lose 1000.
	 */
	public void deleteOldest( long tNow ){
		int nTries = 0;
		while( nTries < 4){
			try{
				Object[] keys = keySet().toArray();
			    long tOldest = tNow;
			    for (int i = 0 ; i != keys.length ; i++){
				   Long myKey = (Long) keys[i];
				   if( myKey < tOldest )tOldest = myKey;
			    }
			    remove(new Long(tOldest));
			    return;
			}
			catch(Exception ee){
				try{
				   Thread.sleep(10);
			    }
			    catch(Exception ee2){}
			    nTries++;
			}		    
		}
		System.out.println(" From TriggerObserver.deleteOldest , could retrieve from Hash table !");
	}
	
	/**
	 * Keys within 1250 ms of tNow compete and the smallest distance wins. With entries at 10000
	 * and 11500 and a query at 11000, the distances are 1000 and 500, so the event at 11500 is
	 * returned. It returns 0 when nothing is in range or all four tries fail.
	 */
	public int getTrigger(long tNow ){
		int nTries = 0;
		while( nTries < 4){
			try{
			   Object[] keys = keySet().toArray();
			   int  tDelta = 0;
			   // Any start above 1250 works here, since every distance that passes the window test
			   // is smaller and the first in-window key is always taken.
			   long bigN = 555555;
			   int iSel = -1;
			   for (int i = 0 ; i != keys.length ; i++){
				   Long myKey = (Long) keys[i];
				   tDelta = Math.abs((int) (myKey.longValue() - tNow));
				   if( tDelta <= 1250 ){
					   if( Math.abs(tDelta) < bigN ){
						  bigN = tDelta; 
						  iSel = i;
						  latestOffsetTime = tDelta;
					   }
				   }
			   }
			   if( iSel == -1 ){
				   if( debugIsOn && classBugs ){
					   System.out.println("Missed trigger recorded around " + new Date(tNow).toString());
				   }
				   return 0;
			   }
			   return ((get(keys[iSel]))).intValue();
			}
			catch(Exception ee){
				try{
					Thread.sleep(10);
				}
				catch(Exception ee2){}
			}
			nTries++;
		}		   
		return 0;
	}
	
	public void stop(){
		try{
			myItem.stopObserving();
		}
		catch(Exception ee){
			System.out.println(" Unable to stop this job, " + ee.toString());
		}
	}
	
	public void setdebugOn( boolean isOn ){
		debugIsOn = isOn;
	}
	
	public static void main(String[] args){
		// Watches seven clock events and, every 10 s for 1000 rounds, asks which one arrived about
		// 5 s earlier.
		byte[] events = new byte[7];
		events[0] = 0x29;
		events[1] = 0x21;
		events[2] = 0x2B;
		events[3] = 0x23;
		events[4] = 0x2A;
		events[5] = 0x2D;
		events[6] = 0x2C;
		TriggerObserver t1 = new TriggerObserver(null, events);
		t1.setdebugOn(true);
		int nTry = 0;
		while( nTry < 1000){
			try{
				Thread.sleep( 10000 );	
			}
			catch(Exception ee){}	
			long tThen = (new Date()).getTime() - 5000;
			System.out.println(" Then date " + new Date(tThen).toString() );
			System.out.println("  The trigger was .." + t1.getTrigger( tThen ));
			nTry++;
		}
		System.exit(2);			
	}
    
	
	public static boolean isClassBugs(){return classBugs;}
	public static void setClassBugs( boolean isBugs ){classBugs = isBugs;}
	public static boolean classBugs = false;

}
