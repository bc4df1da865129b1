/*
 * Serves FSM display data to web clients from three sources: a menu tree of categories, FSMs and
 * views read from the database, a colored history list built from FSM log entries, and live
 * display jobs backed by Disposition objects. startViews creates the jobs for a view key and
 * stores them in jobList. getFsmData and sendUserData find a job by counting the FSM entries in
 * that key's view list, and getFsmData's polling keeps the job alive. A 30-second timer started by
 * the first startViews stops any key whose jobs are not polled in time, just as stopViews does.
 * The tree and history are cached in synchronized maps and rebuilt only when database timestamps
 * change.
 */
package gov.velvetro.controls.webapps.Fsm.server;

import gov.velvetro.controls.applications.FsmBuilder.GenericPanel;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.tools.FsmEmulator.FsmDataBaseHandler;
import gov.velvetro.controls.tools.FsmEmulator.FsmEmulator;
import gov.velvetro.controls.tools.FsmServer.FsmServerInstance;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

public class FsmServiceBean {

    /**
     * Maps a view key to a Vector of job arrays laid out as {Disposition, servlet view args,
     * last-access millis as String, fsm id as String, configuration HashMap}; every access locks
     * the map itself.
     */
    protected HashMap      jobList            = new HashMap();
    /**
     * The shared timeout task, created by the first startViews that finds it null.
     */
    protected TimerTask    task               = null;
    /**
     * One lock object handed to every Disposition created by startJob.
     */
    protected Boolean      svgFactoryLock     = new Boolean( true );
    /**
     * Requester name to the millis String of the history build that requester last received.
     */
    protected HashMap      statisticsTime     = new HashMap();
    /**
     * History cache with keys "Data" (message array), "Time" (wall-clock millis of the build) and
     * "Latest" (newest log start or end in millis).
     */
    protected HashMap      statisticsData     = new HashMap();
    /**
     * One DaqUser per requester, reused by all of that requester's jobs.
     */
    protected HashMap      servers            = new HashMap();
    /**
     * Holds the one most recently built tree array; it is cleared before each rebuild.
     */
    protected Vector       fsmTree            = new Vector();
    /**
     * Key "Latest" holds the long[2] timestamps seen when the tree was last built.
     */
    protected HashMap      treeUpdate         = new HashMap();
    public static boolean  isSVGGraph         = true;
    public static boolean  isOPER             = false;
    /**
     * Cached view lists per key, read by getViews(String) and removed for a key by stopViews.
     */
    private HashMap        fsmViews           = new HashMap();


    /**
     * The argument is used only as the requester passed to resetFsmHistory. The tree is rebuilt
     * only when isTreeUpdated reports a change, and otherwise the cached array is returned.
     */
    public String[] getFsmTree( String format ) {
    	// Installs a server interface on the emulator the first time it is needed, before any
    	// database read.
    	FsmEmulator.serverInterface = FsmEmulator.serverInterface == null ? new FsmServerInstance() : FsmEmulator.serverInterface;
        String[]   tree = new String[0];
        
        try {
        	resetFsmHistory( format );
        	if ( isTreeUpdated() ) {
        		synchronized ( fsmTree ) {
        			fsmTree.clear();
        			fsmTree.add( buildDynamicTree() );
        		}
        	}
        	synchronized ( fsmTree ) {
        		// If building fails before an array is stored, firstElement throws and the empty
        		// array set above is returned.
        		tree = (String[])fsmTree.firstElement();
        	}
        }
        catch ( Exception e ) {e.printStackTrace();}
        return tree;
    }
    
    /**
     * Returns true when any of the four timestamps is zero, so the first call (stored {0,0})
     * always rebuilds. Otherwise it compares both values, e.g. stored {5000,7} and fresh {5000,9}
     * gives true. When it returns true the fresh pair is stored, and an exception leaves the
     * result true.
     */
    private boolean isTreeUpdated() {
    	boolean updated = true;
    	
    	try {
    		long[] defaults           = { 0, 0 };
    		long[] latestTreeUpdate   = getLatestTreeUpdate();
    		long[] currentTreeUpdate;
    		synchronized ( treeUpdate ) {
    			currentTreeUpdate = treeUpdate.containsKey( "Latest" ) ? (long[])treeUpdate.get( "Latest" ) : defaults;
    		}
    	   	if ( currentTreeUpdate[0] != 0 && currentTreeUpdate[1] != 0 && latestTreeUpdate[0] != 0 && latestTreeUpdate[1] != 0 ) {
    	   		updated = latestTreeUpdate[0] != currentTreeUpdate[0] || latestTreeUpdate[1] != currentTreeUpdate[1];
    	   	}
    		if ( updated ) 
    			synchronized ( treeUpdate ) {
    				treeUpdate.put( "Latest", latestTreeUpdate );
    			}
    	}
    	catch ( Exception e ) {e.printStackTrace();}
    	return updated;
    }
    
    /**
     * Element 0 is the newest start among open log entries (ended = -1), scaled by 1000. Element 1
     * is the largest modified stamp. Either value stays 0 on failure, which forces a rebuild.
     */
    private long[] getLatestTreeUpdate() {
    	long[] latest = { 0, 0 };
    	
    	try {
			double[] dates    = FsmDataBaseHandler.read( "SELECT MAX(started) FROM LINDEN.FSMLOG WHERE ended = -1", new int[] { 2, 1 } );
			long[]   modified = FsmDataBaseHandler.getModified( 1 );

			latest[0] = (long)( 1000 * dates[0] );
			for ( int i = 0 ; i < modified.length ; i++ )
				latest[1] = Math.max( latest[1], modified[i] );  
    	}
    	catch ( Exception e ) {e.printStackTrace();}
    	return latest;
    }

    /**
     * Flattens the nested menu into a token list: "MENU_OPEN"+title opens a level, "MENU_CLOSE"
     * ends it, and "ITEM" tokens carry view entries. Each category gets one submenu per FSM whose
     * category column matches. For FSM 12 with row {"Fsm Display","0"} and persistent, the item is
     * "ITEMFsm DisplayNew0:12:0Persistent1:12:0". On an exception the tokens built so far are
     * returned.
     */
    private String[] buildDynamicTree() {
    	Vector   tree = new Vector();
    	
    	try {
         	int        format         = 1;
         	String[][] category       = FsmDataBaseHandler.readCategory();
         	String[][] fsmData        = FsmDataBaseHandler.readExtended( format );
         	String[][] fsmLabels      = FsmDataBaseHandler.getTreeData( format );
         	// Index 0 holds labels keyed by FSM id string, and indexes 1 and 2 hold parsed numeric
         	// columns. Index 3 caches each FSM's menu rows so that a repeated id does not query
         	// the views again during this build.
         	HashMap[]  fsmTreeMap     = new HashMap[] { new HashMap(), new HashMap(), new HashMap(), new HashMap() };
         	HashMap    persistentFsms = persistentFsms( "dce09" );
         	int        fsmId          = 0;
         	int        categoryId     = 0;
         	String     selected       = "";
         	
         	for ( int i = 0 ; i < fsmLabels.length ; i++ ) {
         		fsmTreeMap[0].put( fsmLabels[i][1], new String( fsmLabels[i][0] ) );
         		fsmTreeMap[1].put( fsmLabels[i][1], new Long( Long.parseLong( fsmLabels[i][2] ) ) );
         		fsmTreeMap[2].put( fsmLabels[i][1], new Long( Long.parseLong( fsmLabels[i][3] ) ) );
         	}
         	for ( int i = 0 ; i < category.length ; i++ ) {
         		// Column 1 is the category id compared with column 2 of fsmData; column 2 is the
         		// submenu title.
         		String[] cat  = new String[] { category[i][0], category[i][1], category[i][2], "0" };
         		categoryId = Integer.parseInt( category[i][1] );
         		
             	tree.add( "MENU_OPEN" + cat[2].trim() );
         		for ( int j = 0 ; j < fsmData.length ; j++ ) {
         			if ( categoryId == Integer.parseInt( fsmData[j][2] ) ) {
         				fsmId         = Integer.parseInt( fsmData[j][1] );
         				String fsm    = "" + fsmId;
         				// Persistent means the FSM has an enabled log entry from the last two
         				// hours for this domain.
         				boolean isPersistent = persistentFsms.containsKey( fsm );
         				String label  = (String)fsmTreeMap[0].get( fsm );
         				String[][] menu = fsmTreeMap[3].containsKey( fsm ) 
         						        ? (String[][])fsmTreeMap[3].get( fsm )
         						        : getPersistentViews( fsmId );
                 		fsmTreeMap[3].put( fsm, menu );
         				tree.add( "MENU_OPEN" + label );
         				for ( int k = 0 ; k < menu.length ; k++ ) {
         					selected = ":" + fsmId + ":" + menu[k][1];
         					
         	             	tree.add( "ITEM" + 
         	             			  menu[k][0] + 
         	             			  "New" + "0" + selected  +
         	             			  ( isPersistent ? ( "Persistent" + "1" + selected ) : "" ) );
         				}
         				tree.add( "MENU_CLOSE" );
         			}
         		}
         		tree.add( "MENU_CLOSE" );
         	}
    	}
    	catch ( Exception e ) {e.printStackTrace();}
    	
    	String[]  vector = new String[tree.size()];
    	for ( int i = 0 ; i < vector.length ; i++ )
    			vector[i] = (String)tree.get( i );
    	return vector;
    }
    
    /**
     * Reads log entries from two hours ago onward and keys the matching ids as Strings. Only the
     * key set matters; the value is a marker.
     */
    private HashMap persistentFsms( String domain ) {
    	HashMap persistentFsms = new HashMap();
    	
    	try {
        	FsmDataBaseHandler.LogClass[] log = FsmDataBaseHandler.getLog( 0, System.currentTimeMillis() - 1000*60*60*2, -1 );
        	for ( int i = 0 ; i < log.length ; i++ )  
    			// NOT disabled   & domain name   
        		if ( log[i].getUnused( 3 ) == 0 && log[i].getIdentity().indexOf( domain ) >= 0 )  
        			persistentFsms.put( "" + log[i].getId(), "found" );
        }
        catch ( Exception e ) {e.printStackTrace();}
    	return persistentFsms;
    }
    
    /**
     * Row 0 is always {"Fsm Display","0"}. Each stored view id v adds {name, v+1}, using the name
     * from viewNames whose second field equals v, or "View "+(v+1) when none matches. For views
     * {0,3} with only 3 named "Beam", the rows are Fsm Display/0, View 1/1, Beam/4.
     */
    private String[][] getPersistentViews( int fsmId ) {
    	String[][] menu = new String[0][];
    	
    	try {
    		Vector     viewNames = FsmDataBaseHandler.getViewNames( fsmId );
    		int[]      views     = getViews( fsmId );
    		String[]   view;
    		boolean    success;
    		
    		menu    = new String[views.length+1][2];
    		menu[0][0] = "Fsm Display";
    		menu[0][1] = "0";
    		for ( int i = 0 ; i < views.length ; i++ ) {
    			success = false;
    			for ( int j = 0 ; !success && j < viewNames.size() ; j++ ) {
    				view    = (String[])viewNames.get( j );
    				success = view[1].equals( "" + views[i] );
    	    		// Keeps the earlier value on a miss; the loop stops at the first match.
    	    		menu[i+1][0] = success ? view[0] : menu[i+1][0];
    			}
    			menu[i+1][0] = success ? menu[i+1][0] : "View " + (views[i]+1);
    			menu[i+1][1] = "" + (views[i]+1);
    		}
    	}
    	catch ( Exception e ) {e.printStackTrace();}
    	return menu;
    }
    
    /**
     * Distinct view ids for one FSM in ascending order, cast from the doubles the read returns;
     * empty on failure.
     */
    private int[] getViews( int fsmId ) {
    	int[] views = new int[0];
    	
    	try {
			double[] data = 
				FsmDataBaseHandler.read( "SELECT DISTINCT viewID FROM LINDEN.FSMVIEW WHERE fsmID = " + fsmId + " ORDER BY viewID", 
										 new int[] { 2, 1 } );
			views = new int[data.length];
			for ( int i = 0 ; i < views.length ; i++ )
				views[i] = (int)data[i];
    	}
    	catch ( Exception e ) {e.printStackTrace();}
    	return views;
    }
    
    /**
     * Rebuilds the cache if the log changed, then returns it only when this requester has not yet
     * received the current build. An empty result therefore means nothing new, not no history.
     */
    public String[] getFsmHistory( String requester ) {
    	String[] data = new String[0];
    	
    	try {
			writeFsmHistory();
			if ( isNewFsmHistory( requester ) ) 
				synchronized ( statisticsData ) {
					data = statisticsData.containsKey( "Data" ) ? (String[])statisticsData.get( "Data" ) : data;
				}
    	}
    	catch ( Exception e ) {e.printStackTrace();}
    	return data;
    }
    
    /**
     * Dropping the stamp makes the next isNewFsmHistory call treat the requester as new and return
     * true.
     */
    private void resetFsmHistory( String requester ) {
    	synchronized ( statisticsTime ) {
    		statisticsTime.remove( requester );
    	}
    }
    
    /**
     * With no build yet it returns true. A known requester gets true only if its stamp is older
     * than the build time, and the stamp then becomes that time, so a second call with no rebuild
     * returns false. An unknown requester is stamped one hour in the past and gets true.
     */
    private boolean isNewFsmHistory( String requester ) {  
		boolean newData = true;
		String  time    = "";
    	
		synchronized ( statisticsData ) {
			time = statisticsData.containsKey( "Time" ) ? (String)statisticsData.get( "Time" ) : time;
		}
		if ( "".equals( time ) )  // first time through to write stat data
			return newData;
    	synchronized ( statisticsTime ) {
    		if  ( statisticsTime.containsKey( requester ) ) {
    			newData = Long.parseLong( (String)statisticsTime.get( requester ) ) 
    					  < Long.parseLong( time );
    			statisticsTime.put(requester,( time ) ); 
    		}
    		else 
    			statisticsTime.put( requester, ( "" + ( System.currentTimeMillis() - (1000*3600) ) ) );
    	}
    	return newData;
    }
    
    /**
     * Takes the later of the newest start and newest end, scaled by 1000. On failure it returns
     * the current time, which differs on every call, so the cache is rebuilt.
     */
    private long getLatestFsmHistory() {
    	long currentTime = System.currentTimeMillis();
    	
    	try {
			double[] data = FsmDataBaseHandler.read( "SELECT MAX(started), MAX(ended) FROM LINDEN.FSMLOG", 
					                                 new int[] { 2, 1, 2, 2 } );
			currentTime = (long)(1000*Math.max( data[0], data[1] ));
    	}
    	catch ( Exception e ) {e.printStackTrace();}
    	return currentTime;
    }
    
    /**
     * Rebuilds when no stamp is stored or the database stamp has moved. The build runs while
     * holding the statisticsData lock, so readers wait for a complete set of keys.
     */
    private void writeFsmHistory() {
    	try {
    		long   currentRunningTime = 0;
    		long   latestRunningTime  = 0;
    		
    		synchronized ( statisticsData ) {
    			currentRunningTime = statisticsData.containsKey( "Latest" ) 
    					         ? Long.parseLong( (String)statisticsData.get( "Latest" ) )
    					         : 0;
    		}
    		latestRunningTime = getLatestFsmHistory();
    		boolean write = currentRunningTime == 0 || currentRunningTime != latestRunningTime;
			if ( write ) 
    			synchronized ( statisticsData ) {
    				String[] messages = createFsmHistory();
    				statisticsData.put( "Data", messages );  
    				// "Time" is when this build happened, the value compared against requester
    				// stamps. "Latest" is the database stamp used for change detection.
    				statisticsData.put( "Time", ( "" + System.currentTimeMillis() ) );   
    				statisticsData.put( "Latest", ( "" + latestRunningTime ) );
    			}
    	}
    	catch ( Exception e ) {e.printStackTrace();}
    }
    
    /**
     * Merges current entries into the past list by start time, then emits three strings per entry:
     * name plus color tag, start plus duration, and identity.
     */
    private String[] createFsmHistory() {
    	Vector   messageList = new Vector();
    	
    	try {
    		Vector history = getFsmHistory( false );
    		Vector update  = getFsmHistory( true  );
    		
    		// Each current entry goes after the first past entry j with start(j) <= start <
    		// start(j+1). It is appended if it is later than the last entry, and otherwise put at
    		// the front. With fewer than two past entries the loop does not run, so it goes to the
    		// front.
    		for ( int i = 0 ; i < update.size() ; i++ ) {
    			String[] add = (String[])update.get( i );
    			int      size = history.size();
    			boolean  add2history = false;
    			for ( int j = 0 ; !add2history && j < size - 1 ; j++ ) {
        			String[] first = (String[])history.get( j );
        			String[] last  = (String[])history.get( j + 1 );
    				
        			if ( GenericPanel.parse( 0, add[1] ) >= GenericPanel.parse( 0, first[1] ) && 
        				 GenericPanel.parse( 0, add[1] ) <  GenericPanel.parse( 0, last[1]  )    ) 
        			{
        				history.insertElementAt( add, j+1 );
        				add2history = true;
        			}
        			else if ( GenericPanel.parse( 0, add[1] ) > GenericPanel.parse( 0, last[1]  ) &&
        					j == size - 2 ) 
        			{
        				history.add( add );
        				add2history = true;
        			}
    			}
    			if ( !add2history ) history.insertElementAt( add, 0 );
    		}
    	    
        	for ( int i = 0 ; i < history.size() ; i++ ) {
        		String[] message    = (String[])history.get( i );
        		// Column 3 is "True" when any of the three flag columns was set, and column 5 is
        		// the duration text.
        		boolean  isFalse    = message[3].startsWith( "False" );
        		// Only past entries carry a " +" duration, so current entries get green or red,
        		// and past ones gray or magenta, depending on the flag.
        		boolean  isComplete = message[5].indexOf( "+" ) == -1;
        		String   color      = isComplete ? ( isFalse ? "<green>" : "<red>" )
        				              : ( isFalse ? "<gray>" : "<magenta>" );
        		
        		messageList.add( message[0] + color );	// name
                messageList.add( message[1] + message[5]  );	// started
                messageList.add( message[2] );			// identity
    		}
    	}
    	catch ( Exception e ) {e.printStackTrace();}

    	String[] messages = new String[messageList.size()];
        for ( int i = 0 ; i < messages.length ; i++ )
        	messages[i] = ((String)messageList.get( i )).trim();
        
        return messages;
    }
    
    /**
     * With isUpdate it reads the whole log and keeps enabled entries updated within two hours.
     * Otherwise it reads from seven days back to one day ahead and keeps enabled entries that are
     * stale or have ended.
     */
    private Vector getFsmHistory( boolean isUpdate ) {
    	Vector   messageList = new Vector();
    	
    	try {
        	long       currentTime = System.currentTimeMillis();
        	FsmDataBaseHandler.LogClass[] log = FsmDataBaseHandler.getLog( isUpdate ? 0 : currentTime - ( 1000*3600*24*7 ), 
        			                                            isUpdate ? -1 : currentTime + ( 1000*3600*24 ) );
    		int        size        = log == null ? 0 : log.length;
    		// Columns 0 to 8 are filled by the loop below, and column 9 holds the duration text.
    		String[][] message     = new String[size][10];
    		int        count       = 0;
    		
    		for ( int i = 0 ; i < size ; i++ ) {
    			long     started  = log[i].getStarted();
    			long     updated  = log[i].getUpdated();
    			long     ended    = log[i].getEnded();
    			boolean  isEnabled = log[i].getUnused( 3 ) == 0;
    			boolean  isStale   = currentTime - updated > 1000 * 60 * 60 * 2;
    			boolean  isValid   = ( isUpdate && !isStale ) || ( !isUpdate && ( isStale || ended > 0 ) );
    			// Same staleness test as isStale, but also requiring a real update time; used to
    			// report the last update as the end.
    			boolean  isNoEnd   = ( currentTime - updated > 1000 * 60 * 60 * 2 ) && updated > 0;
    			
    			// Rows for rejected entries are overwritten later because count does not advance
    			// for them.
    			for ( int j = 0 ; isEnabled && isValid && j < message[count].length - 1 ; j++ ) {
    				String m = null;
    				// Each conditional assignment picks the value for one column j and leaves the
    				// others unchanged.
    				m = ( j == 0 ) ? log[i].getName() : m;  
    				m = ( j == 1 ) ? ( log[i].getId() == -1 ? "Local" : "Repository" ) : m;
    				m = ( j == 2 ) ? GenericPanel.date( 0, new Date( started ) ) : m;
    				m = ( j == 3 ) ? ( updated > 0 
    								   ? GenericPanel.date( 0, new Date( updated ) ) 
    								   : ( updated == -1 ? "No Updates" : "" ) ) : m;
    				// End column: the real end time, or the last update for a stale entry with no
    				// end, or "In Progress".
    				m = ( j == 4 ) ? ( ended != -1 
    								   ? GenericPanel.date( 0, new Date( ended ) ) 
    								   : ( isNoEnd 
    										  ? GenericPanel.date( 0, new Date( updated ) )
    										  : "In Progress" ))                                              : m;
    				m = ( j == 5 ) ? ( log[i].getUnused( 0 ) == 0 ? "False" : "True" )                    : m;
    				m = ( j == 6 ) ? ( log[i].getUnused( 1 ) == 0 ? "False" : "True" )                    : m;
    				m = ( j == 7 ) ? ( log[i].getUnused( 2 ) == 0 ? "False" : "True" )                    : m;
    				m = ( j == 8 ) ? log[i].getIdentity() : m;
    				message[count][j] = m.trim();
    			}
    			String complete = "";
    			// Duration uses the end when present and otherwise the last update. A "++" prefix
    			// marks an end inferred from staleness. Units are seconds under a minute, minutes
    			// under an hour, hours under four days, and days beyond. For example, a stale,
    			// unended entry with 5,400,000 ms gives " ++1 Hr".
    			if ( !isUpdate && ( isStale || ended != -1 ) ) {
    				long deltaTime = ended > 0 ? ( ended - started ) : ( updated - started );
    				if ( deltaTime < 1000 * 60 ) 
    					complete = ( ( isStale && ended <= 0 ) ? " ++" : " +" ) 
    							+ (int)(deltaTime/1000) + " Sec";
    				else if ( deltaTime < 1000 * 60 * 60 )
    					complete = ( ( isStale && ended <= 0 ) ? " ++" : " +" ) 
    							+ (int)(deltaTime/(1000 * 60)) + " Min";
    				else if ( deltaTime < 1000 * 60 * 60 * 24 * 4 )
    					complete = ( ( isStale && ended <= 0 ) ? " ++" : " +" )  
    							+ (int)(deltaTime/(1000 * 60 * 60)) + " Hr";
    				else
    					complete = ( ( isStale && ended <= 0 ) ? " ++" : " +" )  
						+ (int)(deltaTime/(1000 * 60 * 60 * 24)) + " Day";
    			}
    			message[count][9] = complete;
    			count = isEnabled && isValid ? count + 1 : count;
    		}
    		
        	// Output row layout is {name, started, identity, any-flag, end, duration}, which
        	// createFsmHistory reads by these indexes.
        	for ( int i = 0 ; i < count ; i++ ) 
        		messageList.add( new String[] { message[i][0],               // name
        				                        message[i][2],               // started
        				                        message[i][8],               // identity
        				                   ( ( message[i][5].equals( "True" )
                		                       || message[i][6].equals( "True" )
        		                               || message[i][7].equals( "True" ) )
        		                               ? "True" 
									           : "False" ),
        				                        message[i][4],
        				                        message[i][9] } );   // complete
    	}
    	catch ( Exception e ) {e.printStackTrace();}

    	return messageList;
    }
    
    /**
     * data[0] is an index into the key's combined view list, data[1] is a key index, and data[2]
     * is a count n followed by n numbers. The key must already be running. Returns "true" only if
     * the index names an FSM view and its job received the data.
     */
    public String sendUserData( String fsm, String[] data ) {
    	pln( "sendUserData" );
    	boolean success     = false;
    	
    	try {
    		if ( contains( fsm ) ) {
    			int      svgId      = Integer.parseInt( data[0].trim() );
    			int      strKeyIndex= Integer.parseInt( data[1].trim() );
    			int      valKeyCount= Integer.parseInt( data[2].trim() );
    			// Ensures that data holds at least 3+n entries before they are parsed.
    			if ( valKeyCount < 0 || valKeyCount > data.length - 3 )
    				throw new IllegalArgumentException( "Invalid user data count : " + valKeyCount );
    			double[] valKeyData = new double[valKeyCount];
    			for ( int i = 0 ; i < valKeyData.length ; i++ )
    				valKeyData[i] = Double.parseDouble( data[3+i].trim() );
    			String[] views      = getViews( fsm );
    			boolean  found      = false;
    			// k counts FSM views seen before index i, which is the position of the matching
    			// job. For views {FSM, GRAPH, FSM} and svgId 2, k is 1, so the second job is used.
    			for ( int i = 0 , k = 0 ; !found && i < views.length ; i++ ) {
    				if ( views[i].startsWith( "FSM" ) && i == svgId ) {
    					found          = true;
    					synchronized ( jobList ) {
    						Object[]      job = (Object[])( ((Vector)jobList.get( fsm )).get( k++ ) );
    						Disposition   dis = (Disposition)job[0];
    						dis.sendUserData( strKeyIndex, valKeyData ); 
    						success        = true;
    					} 
    				}
    				k = views[i].startsWith( "FSM" ) ? k+1 : k;
    			}
    		}
    	}
    	catch ( Exception e ) {e.printStackTrace();}
    	return "" + success;
    }
    
    /**
     * data[0] is doubled to form the update rate, and data[1] names the requester. A key that is
     * already running returns "false".
     */
    public String startViews( String fsm, String[] data ) {
    	pln( "startViews : " + fsm );
    	boolean success     = false;
    	
    	try {
    		if ( !contains( fsm ) ) {
    			startJobs( fsm, getFsmIds( fsm ), 2*Integer.parseInt( data[0] ), data[1] );
    			
    			// Only the first start creates the shared timer; later keys rely on the same task.
    			if ( task == null )
    				startTask();
        		
        		success = true;
    		}
    	}
    	catch ( Exception e ) {e.printStackTrace();}
    	return "" + success;
    }
    
    /**
     * Drops the first four characters of each FSM entry. startJobs reads the first three
     * colon-separated fields of the rest as the persistence flag (1 means persistent), the fsm id
     * and the view.
     */
    private String[] getFsmIds( String fsm ) {
    	String[] views = getViews( fsm );
    	Vector   list  = new Vector();
    	
    	for ( int i = 0 ; i < views.length ; i++ )
    		if ( views[i].startsWith( "FSM" ) )
    			list.add( views[i].substring( 4 ) );
    	
    	String[] fsmIds = new String[list.size()];
    	for ( int i = 0 ; i < fsmIds.length ; i++ ) 
    		fsmIds[i] = (String)list.get( i );
    	return fsmIds;
    }

    /**
     * Creates one job per entry in view order, which is the order getFsmData and sendUserData
     * count on. The key is registered only after every job has been created.
     */
    private void startJobs( String fsm, String[] fsms, int updateRate, String requester ) throws Exception {
    	try {
    		if ( contains( fsm ) ) return;
    		Vector views = new Vector();
    		
    		for ( int i = 0 ; i < fsms.length ; i++ ) {
    			String[] fsmViews = fsms[i].split( ":" );
    			views.add(startJob( Integer.parseInt( fsmViews[0].trim() ) == 1, 
    									   Integer.parseInt( fsmViews[1].trim() ),
    									   Integer.parseInt( fsmViews[2].trim() ),
    									   updateRate,
    									   new HashMap(),
                                           requester
    									   ));
    		}
    		put( fsm, views );
    	}
    	catch ( Exception e ) {throw e;}
    }

    /**
     * The requester's DaqUser is created on its first use and shared afterwards. The access time
     * in slot 2 starts at creation, so the timeout clock begins here.
     */
    private Object[] startJob( boolean isPersistent, 
             int fsm, 
			 int view,
			 int updateRate,
			 HashMap configurationData,
			 String  requester ) throws Exception {
    	try {
    		DaqUser uaf          = null;
    		synchronized ( servers ) {
        		if ( servers.containsKey( requester ) )
        			uaf = (DaqUser)servers.get( requester );
        		else {
        			uaf = new DaqUser( requester.toUpperCase() + "Servlet", requester );
        			servers.put( requester, uaf );
        		}
    		}
    		Disposition  servlet = new Disposition( svgFactoryLock, 
    						isPersistent, 
    						fsm,
    						view,
    						updateRate,
    						uaf,
    						configurationData);
    		return new Object[] { servlet, Disposition.getServletViews( fsm, view ), "" + System.currentTimeMillis(), "" + fsm, configurationData };
    	}
    	catch ( Exception e ) {throw e;}
    }

    /**
     * One type string per view, in the same order as getViews returns them.
     */
    public String[] getFsmSetup( String fsm ) {
    	String[] data = new String[0];
    	
    	try {
    		String[] views = getViews( fsm );
    		data = new String[views.length];
    		for ( int i = 0 ;  i < data.length ; i++ )
    			data[i] = Disposition.getServletViewType( views[i] );
    	}
    	catch ( Exception e ) {e.printStackTrace();}
    	return data;
    }

    /**
     * Reads the key as triples (fsmId, type, id), ignoring trailing values beyond a multiple of
     * three. Each servlet view name v from a triple such as {7,1,4} becomes v+":7:1:4".
     */
    private String[] getViews( String fsm ) {
    	if ( fsmViews.containsKey( fsm ) )
    		return (String[])fsmViews.get( fsm );
    	
    	int[]    parameters  = parseKey( fsm );
    	int      size        = parameters.length / 3;
    	Vector   views       = new Vector();

    	for ( int i = 0 ; i < size ; i++ ) {
    		int fsmId = parameters[3*i+0];
    		int type  = parameters[3*i+1];
    		int id    = parameters[3*i+2];
    		String[] servletViews = Disposition.getServletViews( type, id );
    		
    		for ( int j = 0 ; j < servletViews.length ; j++ )
    			views.add( servletViews[j] + ":" + fsmId + ":" + type + ":" + id  );
    	}
    	String[] list = new String[views.size()];
    	for ( int i = 0 ; i < list.length ; i++ )
    		list[i] = (String)views.get( i );
    	return list;
    }

    // the key's parameters start two characters after the '!'
    private int[] parseKey( String fsm ) {
    	// Without a '!', indexOf gives -1 and parsing starts at the second character. A
    	// non-numeric field throws NumberFormatException.
    	fsm = fsm.substring( fsm.indexOf( "!" ) + 2 );
    	String[] data = fsm.split( ":" );
    	int[]    parameters  = new int[data.length];
    	for ( int i = 0 ; i < parameters.length ; i++ )
    		parameters[i] = Integer.parseInt( data[i].trim() );
    	return parameters;
    }
    
    /**
     * Gives one entry per view: a display for FSM views, a graph for GRAPH views, and an empty
     * array otherwise, so positions match getViews. Running jobs are not needed.
     */
    public String[][] getFsmViews( String fsm ) {
    	Vector list = new Vector();
    	
    	try {
        	String[] views = getViews( fsm );
        	for ( int i = 0 ; i < views.length ; i++ ) 
        		if ( views[i].startsWith( "FSM" ) )
        			list.add( Disposition.getFsmView( Integer.parseInt( views[i].substring( 4 ).split( ":" )[1] ) ) );
                else if ( views[i].startsWith( "GRAPH" ) ) {
                	String[] args = views[i].substring( 6 ).split( ":" );
                	list.add( Disposition.getGraphView( Integer.parseInt( args[1] ), Integer.parseInt( args[2] ) ) );
                }
        		else  
        			list.add( new String[0] );
    	}
    	catch ( Exception e ) { 
    		e.printStackTrace();
    	}
    	String[][] deviceViews = new String[list.size()][];
    	for ( int i = 0 ; i < deviceViews.length ; i++ )
    		deviceViews[i] = (String[])list.get( i );
    	return deviceViews;
    }

    /**
     * Concatenates the rows of every FSM job for a running key. Refreshing slot 2 here is what
     * keeps handleTimeouts from stopping the key, so clients must poll within the 30-second
     * timeout. On failure the rows gathered so far are returned.
     */
    public String[][] getFsmData( String fsm ) {
    	if ( !contains( fsm ) ) return new String[0][];
    	Vector list    = new Vector();

    	try {
    		String[] views    = getViews( fsm );
    		for ( int i = 0, k = 0 ; i < views.length ; i++ ) {
    			if ( views[i].startsWith( "FSM" ) ) {
    				synchronized ( jobList ) {
    					Object[] job = (Object[])( ((Vector)jobList.get( fsm )).get( k++ ) );
    					Disposition  fsmDisplay = (Disposition)job[0];
    					String[]     args       = (String[])job[1];
    					job[2] = "" + System.currentTimeMillis();
    					String[][]   data       = getData( args, fsmDisplay );
    					for ( int j = 0 ; j < data.length ; j++ )
    						list.add( data[j] );
    				}
    			}
    		}
    	}
    	catch ( Exception e ) { e.printStackTrace(); }
    	String[][] java = new String[list.size()][];
    	for ( int i = 0 ; i < java.length ; i++ )
    		java[i] = (String[])list.get( i );
    	return java;
    }

    /**
     * Null entries from the display become empty arrays so callers can rely on every row being
     * non-null.
     */
    private String[][] getData( String[] args, Disposition fsmDisplay ) {
    	String[][] fsmData = (String[][])null;
    	
    	try {
    		Object[]     list        = fsmDisplay.getServletData( args );
    		fsmData  = new String[list.length][];
    		for ( int j = 0 ; j < list.length ; j++ )
    			fsmData[j] = list[j] == null ? new String[0] : (String[])list[j];
    	}
    	catch ( Exception e ) { e.printStackTrace(); }
    	return fsmData;
    }

    /**
     * Returns "true" only when the key was running; its cached view list is also dropped.
     */
    public String stopViews( String fsm ) {
    	pln( "stopViews : " + fsm );
    	boolean success = false;
    	
    	try {
    		if ( contains( fsm ) ) {
    			stopJobs( fsm );
    			fsmViews.remove( fsm );
    			success = true;
    		}
    	}
    	catch ( Exception e ) {e.printStackTrace();}
    	return "" + success;
    }

    /**
     * Stops each job, ignoring a single job's failure so the rest are still stopped, then
     * unregisters the key.
     */
    private void stopJobs( String fsm ) throws Exception {
    	try {
    		if ( !contains( fsm ) ) return;
    		synchronized ( jobList ) {
    			Vector   jobs = (Vector)jobList.get( fsm );
    			Object[] job;
    			for ( int i = 0 ; i < jobs.size() ; i++ ) {
    				job = (Object[])jobs.get( i );
    				try {
    					((Disposition)job[0]).stopJob();
    				}
    				catch ( Exception e ) {}
    				deleteFile( fsm, Integer.parseInt( (String)job[3] ) );
    			}
    		}
    		remove( fsm );
    	}
    	catch ( Exception e ) {throw e;}
    }

    private void deleteFile( String fsm, int fsmId ) {
    }
    
    /**
     * Tries the delete up to 17 times, sleeping 50 ms between failures (16 sleeps, about 800 ms),
     * and stops at the first success.
     */
    private void retryFileDelete( String file ) {
    	try {
    		boolean retry      = true;
    		int     defer      = 50;     // ms
    		int     retries    = 0;
    		int     maxRetries = 16;
    		while ( retry ) {
    			retry = !new File( file ).delete() && retries++ < maxRetries;
    			if ( retry ) {
    				try {Thread.sleep( defer );} catch ( Exception e ) {}
    			}
    		}
    	}
    	catch ( Exception e ) {
    		pln( "ERROR: Deleting " + file + " : " + e );
    	}
    }

    /**
     * Writes a message to standard output prefixed with the current date.
     */
    private void pln( String m ) {
    	System.out.println( (new Date()) + " : " + m );
    }

    /**
     * isOPER selects between two fixed roots; the same flag drives getWebPath and getDomPath.
     */
    public static String getPath() {
    	return isOPER ? ("/export/users/html_write/Fsm/") : "C:/Tomcat/apache-tomcat-6.0.18/webapps/ROOT/";
    }
    
    public static String getWebPath() {
    	return isOPER ? ("http://apps.example/javaapplications/html_write/Fsm/") : "";
    }
    
    public static String getDomPath() {
    	return isOPER ? ("javaapplications/html_write/Fsm/") : ("http://localhost/");
    }
    
    /**
     * For fsm "A" and id 5 this gives "SvgImages/imageAID5.svg".
     */
    public static String getFsmFileName( String fsm, int fsmId ) {
    	return "SvgImages/image" + fsm + "ID" + fsmId + ".svg";
    }
    
    public static String getGraphFileName( String fsm, int fsmId ) {
    	return "SvgImages/graphImage" + fsm + "ID" + fsmId + ".svg";
    }
    
    /**
     * Each of these helpers locks jobList so single lookups and updates stay consistent with the
     * iteration in handleTimeouts.
     */
    private boolean contains( String fsm ) {
    	synchronized ( jobList ) {
    		return jobList.containsKey( fsm );
    	}
    }
    
    private Object get( String fsm ) {
    	synchronized ( jobList ) {
    		return jobList.get( fsm );
    	}
    }
    
    private void put( String fsm, Object q ) {
    	synchronized ( jobList ) {
    		jobList.put( fsm, q );
    	}
    }
    
    private void remove( String fsm ) {
    	synchronized ( jobList ) {
    		jobList.remove( fsm );
    	}
    }

    /**
     * First run is 30 s after scheduling, then every 30 s. Scheduling errors are ignored.
     */
    private void startTask() {
        try {
        	task = new TimeoutTask();
        	new Timer().schedule( task, 1000*30, 1000*30 );
        }
        catch ( Exception e ) {
        }
    }
    
    /**
     * Runs on the Timer's thread and calls back into the enclosing bean.
     */
    public class TimeoutTask extends TimerTask {
    	public void run() {
    		handleTimeouts();
    	}
    }
    
    /**
     * A key times out when any of its jobs was last accessed more than 30 s ago. For example, a
     * last poll at t and a check at t+31 s stops it. Names are collected under the lock and
     * stopped afterwards, because stopJobs removes keys from the map that is being iterated.
     */
    private void handleTimeouts() {
    	try {
        	long   currentTime   = System.currentTimeMillis();
        	long   timeOut       = 1000 * 30;
        	Vector viewNames     = new Vector();
            synchronized ( jobList ) {
            	Vector          jobs;
            	boolean         timeout;
            	for ( String name : (Set<String>)jobList.keySet() ) {
            		jobs = (Vector)jobList.get( name );
            		timeout = false;
            		for ( int j = 0 ; !timeout && j < jobs.size() ; j++ ) {
            			timeout = ( currentTime ) > 
            					  (Long.parseLong( (String)(((Object[])jobs.get( j ))[2]) ) + timeOut );
            		}
            		if ( timeout ) viewNames.add( name );
            	}
            }
            // now shut down the timed out views
            int size = viewNames.size();
            String key;
            for ( int i = 0 ; i < size ; i++ ) {
            	key = (String)viewNames.get( i );
            	pln( "FSMs < " + key + " > have timed out ....." );
            	stopJobs( key ); 
            }
    	}
    	catch ( Exception e ) {e.printStackTrace();}
    }
}
