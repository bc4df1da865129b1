package gov.velvetro.controls.webapps.Tlg.server;

import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.tools.FsmEmulator.FsmDataBaseHandler;

import java.awt.event.ActionEvent;
import java.util.Date;
import java.util.HashMap;
import java.util.Set;
import java.util.Vector;

import javax.swing.AbstractAction;

/**
 * Serves client polls for the playing timeline and the repository, while a 1 Hz periodic read
 * refreshes the shared maps. Every map is guarded by synchronizing on that map itself.
 */
public class TlgViewerBean
{
  private static boolean IS_TEST_FE     = false;              //Are we running on the test FE?
  private static boolean IS_OPERATIONAL = true;               //is this running for operations (vs. development/test)

  private static String  DLM            = "!!";               //Delimiter constant

  /**
   * Used only as a lock. A new Boolean instance is used, so this lock is not shared with
   * Boolean.TRUE.
   */
  protected Boolean databaseAccess = new Boolean(true);            //synchronization object for database

  /**
   * Client ID mapped to the time of its last getRepository call, in milliseconds as a string.
   * processTimeouts reads these values.
   */
  protected HashMap isActive   = new HashMap();               //records when the last reading from a client occured
  /**
   * Client ID mapped to the "Next" timestamp last sent to that client. A missing entry makes
   * getPlayingTimeline send the full timeline again.
   */
  protected HashMap lastXmit   = new HashMap();               //records what was sent to the client

  /**
   *     Default constructor
   */
  public TlgViewerBean() {
    // Field initializers have already run here, so initialize can use every map.
    initialize();
  }

  /**
   *     Stops sending timeline data to a client by forgetting what was last sent to it
   *
   *     @param id Client's connection ID as a string
   *
   *     @return Last timeline sent to the client with this ID
   */
  public String stopPlayingTimeline(String id) {
    String   timeline = "";

    try {

      synchronized( lastXmit ) {

        // remove returns null for an unknown ID, so "null" is returned in that case.
        timeline = lastXmit.remove( id ) + "";

      } //synchronize

    } catch(Exception e) {
    }

    return timeline;

  }

  /**
   *     If there's a new timeline, this constructs the necessary data for the Servlet to pass along to the applet.
   *     The information just reconstructed and passed from the DAQ, is used to build the current and
   *     next timeline executed by the DAQ.
   *
   *     This allows the applet to create the requested version of the timeline that best signifies the state
   *     of the physical machine.
   *
   *     @param  id Client's connection ID as a string
   *
   *     @return The Client data depending on the state of the machine, this will be the next timeline, the new
   *             timeline, the old timeline, or only the current tick.
   */
  public String[] getPlayingTimeline(String id) {
    String[] timeline = new String[0];

    try {

      synchronized( timelines ) {
      synchronized( lastXmit ) {

	// Before the first register fill (isFirst) nothing is resolved. After that, a client with no
	// lastXmit entry gets the full current and next timelines.
	boolean isOneShot = !isFirst &&  !lastXmit.containsKey(id);
	// The client saw an older "Next" than the one now stored.
	boolean isLoop    = !isFirst && !isOneShot && !((String)lastXmit.get(id)).equals( ((Vector)timelines.get("Next")).get(0) );
	// "SwitchedAt" later than the "Next" timestamp means the switch happened after "Next" was
	// loaded.
	boolean isSwitch  = isLoop && Long.parseLong( (String)timelines.get("SwitchedAt") ) > Long.parseLong((String)((Vector)timelines.get("Next")).get(0));

	// The result is an empty array before the first fill, only the tick when the client is up to
	// date, and otherwise the output of resolve.
	timeline = isOneShot || isLoop ? resolve( id, isOneShot, isSwitch ) : ( !isFirst ? new String[] { (String)timelines.get( "Tick" ) } : timeline );

      } // synchronized( lastXmit )
      } // synchronized( timelines )

    } catch(Exception e) {

      e.printStackTrace();

    }

    return timeline;

  }

  /**
   *     Returns the timeline IDs stored in the repository and records that the client is still active.
   *
   *     @param  id Client connection ID
   *
   *     @return Array of the repository timeIDs
   */
  public String[] getRepository(String id) {
    String[] timelines = new String[0];

    try {

      synchronized( timelineIDS ) {

	// The result stays empty until getRepository has stored "Time" and "Ids".
	if( timelineIDS.containsKey("Time") && System.currentTimeMillis() >= Long.parseLong((String)timelineIDS.get("Time")) ) {

	  int ids[] = (int[])timelineIDS.get("Ids");

	  timelines = new String[ids.length];

	  for(int i = 0 ; i < ids.length ; i++)
	    timelines[i] = ids[i]+"";

	}

      }

      // The activity time is recorded after the ID read. If that read throws, the client is not
      // marked active.
      synchronized( isActive ) {
	isActive.put(id, System.currentTimeMillis() + "");
      }

    } catch(Exception e) {
      e.printStackTrace();
    }

    return timelines;

  }

  /**
   *     Returns Timeline Info as stored in LINDEN.TLG_PLACED_EVENTS
   *
   *     @param id Client connection ID
   *
   *     @param timeID timeline reference in the TLG_PLACED_EVENTS table
   *
   *     @return Formatted data based on selected timeline reference
   */
  public String[] getTimelineFromRepository(String id, String timeID) {
    String[] timelines  = new String[2];

    try {

      synchronized( databaseAccess ) {

	// Two ints per column for 200 columns, each pair being (1, 6+i).
	int[] fields = new int[200*2];

	for(int i = 0 ; i < 200 ; i++) {
	  fields[2*i  ] = 1;
	  fields[2*i+1] = 6+i;
	}

	// timeID goes through Long.parseLong, so only a number reaches the SQL text. A non-numeric ID
	// throws, and both result entries stay null.
	double[] data    = FsmDataBaseHandler.read( "SELECT * FROM LINDEN.TLG_PLACED_EVENTS WHERE timeID = " + Long.parseLong( timeID ) + " ORDER BY rowID", fields );
	int[]    modules = new int[data.length];

	for(int i = 0 ; i < data.length ; i++)
	  modules[i] = (int)data[i];

	String[] names = getNames(modules);

	timelines[0] = "";
	timelines[1] = "";

	// Names are joined by DLM and IDs by ':'. For example, {"A","B"} becomes "A!!B" and {3,7,9}
	// becomes "3:7:9".
	for(int i = 0 ; i < names.length ; i++)
	  timelines[0] += (i == 0 ? ""+names[i] : DLM+names[i]);

	for(int i = 0 ; i < modules.length ; i++)
	  timelines[1] += (i == 0 ? ""+modules[i] : ":"+modules[i]);

      }

    } catch(Exception e) {
      e.printStackTrace();
    }

    return timelines;
  }

  /**
   *     Determines the current state of the timelines in the DAQ and returns that state
   *
   *     @param id Client's connection ID
   *
   *     @param isOneShot Are we running a one shot?
   *
   *     @param isSwitch Are we switching to the "next" timeline?
   *
   *     @return Delimited timeline components based on current state of the DAQ
   */
  private String[] resolve(String id, boolean isOneShot, boolean isSwitch) {
    // Three entries: "tick:index", names, IDs. Five entries when a second names/IDs pair from
    // "Next" follows.
    String[] timeline = new String[( !isOneShot && !isSwitch ? 3 : 5)];

    try {

    timeline[0] = ((String)timelines.get("Tick")) + ":" + ((String)timelines.get("TimelineIndex"));

	timeline[1] = "";
	timeline[2] = "";

	// Each timelines Vector holds a timestamp string at 0 and {String[] names, int[] ids} at 1.
	String[] names = (String[])((Object[])((Vector)timelines.get( !isOneShot && !isSwitch ? "Next" : "Current")).get(1))[0];
	int[]     nums  = (int[])((Object[])((Vector)timelines.get( !isOneShot && !isSwitch ? "Next" : "Current")).get(1))[1];

	for(int i = 0 ; i < names.length ; i++)
	  timeline[1] += (i == 0 ? names[i] : DLM+names[i]);

	for(int i = 0 ; i < nums.length ; i++)
	  timeline[2] += (i == 0 ? ""+nums[i] : ":"+nums[i]);

	if( isOneShot ) {

	  timeline[3] = "";
	  timeline[4] = "";

	  names = (String[])((Object[])((Vector)timelines.get( "Next" )).get(1))[0];
	  nums  = (int[])((Object[])((Vector)timelines.get( "Next" )).get(1))[1];

	  for(int i = 0 ; i < names.length ; i++)
	    timeline[3] += (i == 0 ? names[i] : DLM+names[i]);

	  for(int i = 0 ; i < nums.length ; i++)
	    timeline[4] += (i == 0 ? ""+nums[i] : ":"+nums[i]);

	} else if( isSwitch ) {

	  timeline[3] = "";
	  timeline[4] = "";

	  names = (String[])((Object[])((Vector)timelines.get( "Next" )).get(1))[0];
	  nums  = (int[])((Object[])((Vector)timelines.get( "Next" )).get(1))[1];

	  for(int i = 0 ; i < names.length ; i++)
	    timeline[3] += (i == 0 ? names[i] : DLM+names[i]);

	  for(int i = 0 ; i < nums.length ; i++)
	    timeline[4] += (i == 0 ? ""+nums[i] : ":"+nums[i]);

	  boolean isTimed = nums[2] == 1;

	} //end if - else if

	// Records what this client has now seen. Until "Next" changes, later polls return only the
	// tick.
	lastXmit.put( id , ((Vector)timelines.get("Next")).get(0) );

    } catch(Exception e) {
      e.printStackTrace();
    }

    return timeline;

  }

  /**
   *     Initializes timeline data
   */
  private void initialize() {

    try {

      Vector current = new Vector();
      Vector next    = new Vector();

      // The last four entries read the same device at offsets 18, 20, 22 and 24.
      String[] names = { (IS_TEST_FE ? "X:SCTIME" : "G:SCTIME") , (IS_TEST_FE ? "Z:TLGSTP" : "G:TLGSTP") , (IS_TEST_FE ? "Z:TLGACT" : "G:TLGACT") , (IS_TEST_FE ? "Z:TLGACT" : "G:TLGACT") , (IS_TEST_FE ? "Z:TLGACT" : "G:TLGACT") , (IS_TEST_FE ? "Z:TLGACT" : "G:TLGACT") };

      user = IS_OPERATIONAL ? ( new DaqUser( "TlgServer", "dce43" ) ) : ( new DaqUser( "TlgServer", "due28" ) );
      action = new AbstractAction() { public void actionPerformed(ActionEvent event) { action( event ); }};

      // Registration happens last, once lastUpdate and timelines hold every key that action and
      // the process methods parse.
      periodic = new Periodic( user, action );

      // Element 1 stays null until processPlayingTimeline fills it.
      current.add( "" + System.currentTimeMillis() );
      current.add( null );

      next.add( "" + System.currentTimeMillis() );
      next.add( null );

      getAllTimelineNames();
      getAllModuleNames();
      getRepository();

      lastUpdate.put( "Timeout",    "" + System.currentTimeMillis() );
      lastUpdate.put( "Names",      "" + System.currentTimeMillis() );
      lastUpdate.put( "Repository", "" + System.currentTimeMillis() );

      timelines.put( "SwitchedAt"   , "" + System.currentTimeMillis() );
      timelines.put( "TimelineIndex", "0"   );
      timelines.put( "Current"      , current );
      timelines.put( "Next"         , next    );

      // The counts in the last array, 1+25 then 4×1900, give the 26 leading values and the four
      // 1900-value blocks that readEntry slices.
      periodic.register( "Periodic", 1000, names, new int[] {0, 0, 0, 0, 0, 0}, new int[] {0, 0, 18, 20, 22, 24}, new int[] {2, 50, 3800, 3800, 3800, 3800}, new int[] {1, 25, 1900, 1900, 1900, 1900} );

    } catch(Exception e) {
      e.printStackTrace();
    }

  }

  /**
   *     Periodic response to 1 Hz indication of register fill
   *
   *     @param event Identifies method used to call action
   */
  private void action(ActionEvent event) {
    // Only "Readings" events carry data. The text after ':' is the key passed to periodic.get.
    String source = (String)event.getSource();

    if( source.startsWith( "Readings" ) )
      try{

	double[] data = (double[])periodic.get( source.split(":")[1] )[0];

	// Names are refreshed before decoding, so getNames uses the latest module and timeline names.
	processNames();
	processTimeouts();
	processRepository();
	processPlayingTimeline( data );

      } catch(Exception e) {
	e.printStackTrace();
      }

  }

  //Container for time data to synchronize data
  private HashMap lastUpdate  = new HashMap();

  /**
   *     Removes clients who have not made requests in 5 minutes (300,000 ms)
   */
  private void processTimeouts() {

    try {

      String key     = "Timeout";
      // Checks run at most every 5 minutes, so a client may be removed up to about 10 minutes
      // after its last request.
      long   timeout = 5*60*1000;

      long currentTime = System.currentTimeMillis();

      if( (currentTime - Long.parseLong((String)lastUpdate.get( key ))) >= timeout ) {

	lastUpdate.put( key, currentTime + "" );

	// IDs are collected first and removed afterwards. Removing while iterating keySet would throw
	// ConcurrentModificationException.
	Vector lapsed = new Vector();

	synchronized( isActive ) {

	  for(String id : (Set<String>)isActive.keySet()) {

	    if( (currentTime - Long.parseLong((String)isActive.get(id))) >= timeout ) {
	      lapsed.add(id);
	      pln(id+" has Timed Out");
	    }

	  }

	}

	for(int i = 0 ; i < lapsed.size() ; i++) {
	  synchronized( isActive ) {

	    isActive.remove( (String)lapsed.get(i) );

	  } //end synchronize

	  synchronized( lastXmit ) {

	    // Dropping lastXmit makes a returning client receive the full timeline again.
	    lastXmit.remove( (String)lapsed.get(i) );

	  } //end synchronize

	} //end for(int i = 0 ; i < lapsed.size() ; i++)

      } // end if( (currentTime - Long.parseLong((String)lastUpdate.get( key ))) >= timeout )

    } catch(Exception e) {
      pln("ERROR: Timing out clients: " + e);
    }

  }

  /**
   *     Polls for Timeline Repository index referencing front end database for timeline store
   */
  private void processRepository() {

    try {

      String key = "Repository";
      long   limit = 60*1000;

      long currentTime = System.currentTimeMillis();

      if( (currentTime - Long.parseLong((String)lastUpdate.get( key ))) >= limit ) {
	lastUpdate.put( key, currentTime + "" );
	getRepository();
      }

    } catch(Exception e) {
      pln("ERROR: Updating Repository: " + e);
    }

  }

  /**
   *     Loads the timeline IDs of the last week as stored in the database
   */
  private void getRepository() {

    try {

      // timeID values are compared in seconds. The window is 7*24*60*60 = 604800 seconds back from
      // now.
      long currentDate = ( System.currentTimeMillis() ) / 1000;
      long startDate   = currentDate - 7*24*60*60;

      synchronized( timelineIDS ) {

	int[]    columns = new int[] {2, 1};
	double[] ids     = FsmDataBaseHandler.read( "SELECT DISTINCT(timeID) FROM LINDEN.TLG_PLACED_EVENTS WHERE timeID BETWEEN "+startDate+" AND "+currentDate+" ORDER BY timeID", columns);

	int[] repositoryIds = new int[ids.length];

	for(int i = 0 ; i < repositoryIds.length ; i++)
	  repositoryIds[i] = (int)ids[i];

	timelineIDS.put( "Ids" , repositoryIds );
	timelineIDS.put( "Time", (currentDate + "") );

      }

    } catch(Exception e) {
      pln("ERROR: Retrieving D/B Supercycle Dates: "+ e);
    }

  }

  /**
   *     Synchronizes names of timelines and the names of the modules placed in the TLG timelines
   */
  private void processNames() {

    try {

      String key   = "Names";
      long   limit = 5*60*1000;

      long currentTime = System.currentTimeMillis();

      // Unlike the other timers, this tolerates a missing "Names" key.
      if( !lastUpdate.containsKey( key ) || (currentTime - Long.parseLong((String)lastUpdate.get( key ))) >= limit ) {
	lastUpdate.put( key, currentTime + "" );

	getAllTimelineNames();
	getAllModuleNames();

      }

    } catch(Exception e) {
      e.printStackTrace();
    }

  }

  /**
   * Set when a timeline is loaded while isPlaying > 0. Cleared when isPlaying becomes -1, so each
   * load and each switch is handled once.
   */
  private boolean isLoaded      = false;         //Have we loaded?  This is set to true to allow the output of a single load
  private boolean isFirst       = true;          //Are we the first iteration through

  private boolean isLastOneShot = false;         //Is the last timeline loaded a one shot?

  /**
   *     Determines a state of the timeline based on what the DAQ is doing.
   *     Sets an internal state of any commands reconstructed based upon:
   *
   *	The currently executing timeline
   *	The next timeline to execute
   *	One shots that interrupt the current execution of the currently executing timeline
   *
   *     @param data Data from one second Tlg Register fill
   */
  private void processPlayingTimeline( double data[] ) {

    try {

      // data[0] is scaled by 15 and truncated. For example, 2.5 gives tick 37.
      int     currentTick = (int)( 15*data[0] );
      boolean isCurrentActive = ( (int)data[ 2] ) > 0 || ( (int)data[10] ) > 0;
      boolean isNextActive    = ( (int)data[ 9] ) > 0 || ( (int)data[10] ) > 0;
      // data[10] wins when positive, otherwise data[9] is used.
      int     isPlaying   = ( (int)data[10] ) >  0 ? ( (int)data[10] ) : ( (int)data[9] );

      synchronized(timelines) {

	timelines.put( "Tick"        , currentTick+"" );
	// Reset on every fill. Only the first-fill branch with current active and next inactive sets
	// it to "1".
	timelines.put( "TimelineIndex","0"         );

	// The three isFirst branches run only on the first fill and seed both "Current" and "Next".
	if( isFirst && !isNextActive && !isCurrentActive ) {

	  Object[] entry = readEntry(2, data);

	  ((Vector)timelines.get("Current")).setElementAt(entry,                         1);
	  ((Vector)timelines.get("Current")).setElementAt(System.currentTimeMillis()+"", 0);

	  ((Vector)timelines.get("Next"))   .setElementAt(entry,                         1);
	  ((Vector)timelines.get("Next"))   .setElementAt(System.currentTimeMillis()+"", 0);

	  isFirst = false;

	} else if( isFirst && !isNextActive && isCurrentActive ) {

	  Object[] currentEntry = readEntry(0, data);
	  Object[] nextEntry    = readEntry(1, data);

	  ((Vector)timelines.get("Current")).setElementAt(currentEntry,                      1);
	  ((Vector)timelines.get("Current")).setElementAt(System.currentTimeMillis()+"",     0);

	  ((Vector)timelines.get("Next"))   .setElementAt(nextEntry,                         1);
	  ((Vector)timelines.get("Next"))   .setElementAt(System.currentTimeMillis()+"",     0);

	  timelines.put( "TimelineIndex","1" );

	  isFirst = false;

	} else if( isFirst && isNextActive ) {

	  Object[] currentEntry = readEntry( 0, data );
	  Object[] nextEntry    = readEntry( ( isCurrentActive ? 3 : 2 ), data );

	  ((Vector)timelines.get("Current")).setElementAt(currentEntry,                      1);
	  ((Vector)timelines.get("Current")).setElementAt(System.currentTimeMillis()+"",     0);

	  ((Vector)timelines.get("Next"))   .setElementAt(nextEntry,                         1);
	  ((Vector)timelines.get("Next"))   .setElementAt(System.currentTimeMillis()+"",     0);

	  isFirst = false;

	} else if( !isCurrentActive && isPlaying > 0 && !isLoaded ) {

	  Object[] entry = readEntry(2, data);

	  isLoaded      = true;
	  isLastOneShot = false;

 	  ((Vector)timelines.get("Next"))   .setElementAt(entry,                             1);
	  ((Vector)timelines.get("Next"))   .setElementAt(System.currentTimeMillis()+"",     0);

	} else if( !isCurrentActive && isPlaying == -1 && isLoaded ) {

	  isLoaded = false;

	  timelines.put( "SwitchedAt", System.currentTimeMillis() + "" );

	  //After a one shot the current timeline becomes next again; otherwise next becomes current
	  if( !isLastOneShot ) {

	    Vector next = ((Vector)timelines.get("Next"));
	    Vector newCurrent = new Vector();

	    // A new Vector is used, so later setElementAt calls on "Next" do not change "Current".
	    newCurrent.add( next.get(0) );
	    newCurrent.add( next.get(1) );

	    timelines.put( "Current", newCurrent );

	  } else {

	    // "Next" keeps its timestamp but takes back the entry of "Current".
	    String   nextDate   = (String)(((Vector)timelines.get("Next")).get(0));
	    Vector   current    = (Vector)(timelines.get("Current"));
	    Vector   newNext    = new Vector();

	    newNext.add( nextDate       );
	    newNext.add( current.get(1) );

	    timelines.put( "Next", newNext );

	  }

	  isLastOneShot = false;

	} else if( isCurrentActive && isPlaying > 0 && !isLoaded ) {

	  Object[] entry = readEntry(3, data);

	  isLoaded      = true;
	  isLastOneShot = true;

 	  ((Vector)timelines.get("Next"))   .setElementAt(entry,                             1);
	  ((Vector)timelines.get("Next"))   .setElementAt(System.currentTimeMillis()+"",     0);

	} else if( isCurrentActive && isPlaying == -1 && isLoaded && Long.parseLong( (String)timelines.get("SwitchedAt") ) < Long.parseLong( (String)((Vector)timelines.get("Next")).get(0) )) {
	  // Moves "SwitchedAt" past the "Next" timestamp so that clients see isSwitch.
	  timelines.put( "SwitchedAt", System.currentTimeMillis() + "" );
	}

      } //end synchronize( timelines )

    } catch(Exception e) {
      e.printStackTrace();
    }

  }

  /**
   *     Returns an entry consisting of an array of names of Tlg Timeline Modules and their
   *     corresponding ids as reconstructed from the played events of one 1900 word block
   *     of the register fill.
   *
   *     @param mode   Which block of the register fill is being read from; 1 and 3 are one shots
   *
   *     @param data Data from one second Tlg Register fill
   */
  private Object[] readEntry( int mode, double[] data ) {
    // If decoding throws, {null, null} is returned.
    Object[] entry = new Object[2];

    try {

      boolean isShot = mode == 1 || mode == 3;

      String prefix = IS_TEST_FE ? "Z" : "T";
      String names[] = {   prefix + ":RAMP20"  ,
			   prefix + ":RAMP21"  ,
			   prefix + ":RAMP23"  ,
			   prefix + ":RAMP29"  ,
			   prefix + ":RAMP2A"  ,
			   prefix + ":RAMP2B"  ,
			   prefix + ":RAMP2D"  ,
			   prefix + ":RAMP2E"  ,
			};

      double[] ramps = (double[])(OneShot.readDevices( user, names, new int[] {0, 0, 0, 0, 0, 0, 0, 0}, new int[] {0, 0, 0, 0, 0, 0, 0, 0}, new int[] {2, 2, 2, 2, 2, 2, 2, 2}, new int[] {1, 1, 1, 1, 1, 1, 1, 1} )[0]);

      double[] shifted = new double[1900];

      for(int i = 0 ; i < shifted.length ; i++)
	shifted[i] = data[26 + shifted.length*mode + i];

      double[] played = Calculate.TLGgetPlayedEvents( user, (IS_TEST_FE ? 0 : 1), isShot, shifted, ramps );
      int[]  tlgIds = new int[played.length];

      for(int i = 0 ; i < played.length ; i++)
	tlgIds[i] = (int)played[i];

      entry = new Object[] {getNames( tlgIds ), tlgIds};

    } catch(Exception e) {
      e.printStackTrace();
    }

    return entry;

  }

  /**
   *     Stores names based on allotted bits
   */
  private void getAllModuleNames() {

    try {

      String device = IS_TEST_FE ? "Z:TLGMOD" : "G:TLGNAM";
      // Sixteen reads at offsets 32 to 62, step 2. Each read yields 68-value records.
      double[] data = (double[])(OneShot.readDevices( user, new String[] { device, device, device, device, device, device, device, device, device, device, device, device, device, device, device, device, } , new int[] {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, new int[] {32, 34, 36, 38, 40, 42, 44, 46, 48, 50, 52, 54, 56, 58, 60, 62}, new int[] {32*68, 32*68, 32*68, 32*68, 32*68, 32*68, 32*68, 32*68, 32*68, 32*68, 32*68, 32*68, 32*68, 32*68, 32*68, 32*68}, new int[] {16*68, 16*68, 16*68, 16*68, 16*68, 16*68, 16*68, 16*68, 16*68, 16*68, 16*68, 16*68, 16*68, 16*68, 16*68, 16*68})[0]);

      // A trailing partial record is ignored.
      for(int index = 0 ; index < (data.length / 68) ; index++) {
	String name = "";

	// Each record holds the ID at 0 and the name in values 3 to 34, two characters per value, low
	// byte first.
	int id = (int)data[index*68 + 0];

	for(int i = 0 ; i < 32 ; i++) {

	  short word = ( (short)( (int)data[index*68 + 3 + i] ) );

	  // For example, the word 0x4241 gives 'A' then 'B'.
	  char[] oneShotChars = new char[]{ (char)(word % 256), (char)((word / 256) % 256) };

	  for(int j = 0 ; j < oneShotChars.length ; j++)
	    name += oneShotChars[j];

	}

	synchronized(moduleNames) {
	  moduleNames.put(id+"", name.trim());
	}

      }

    } catch(Exception e) {
      e.printStackTrace();
    }

  };

  //Storage structure for ID / Name pairs
  private HashMap moduleNames   = new HashMap();
  private HashMap timelineNames = new HashMap();

  /**
   *     Returns an arrays of Strings of module names based on their id's
   *
   *     @param Ids References to modules by NAM # and MOD #
   *
   *     @return Names of modules
   */
  private String[] getNames( int[] Ids ) {

    // These reads are outside the try, so an array with fewer than five entries throws to the
    // caller.
    int     length  = Ids[3];
    int     lastId  = Ids[4];
    // Entry 0 holds the timeline name, and entries 1 to Ids[3] hold the module names.
    String[] names   = new String[length + 1];

    String[] virtualNames = new String[] { "1D Generated By TLG", "12121D Generated By TLG", "17 Generated By TLG", "121217 Generated By TLG" };

    names[0] = getTimelineName(Ids[0]);

    try {

      // Module records start at index 13 when Ids[4] is -5, otherwise at index 4.
      int curIndex = lastId == -5 ? 13 : 4;

      for(int i = 1 ; i < names.length ; i++) {

	String id = Ids[curIndex] + "";

	synchronized( moduleNames ) {

	  // A negative ID -n maps to virtualNames[n-1]. For example, -1 gives the first entry and -4
	  // the fourth. An unknown ID gives "Module <id>".
	  names[i] = Ids[curIndex] < 0 ? virtualNames[-Ids[curIndex]-1] : (moduleNames.containsKey(id) ? (String)moduleNames.get(id) : "Module " + id);

	}

	int offset = Ids[curIndex + 3];

	// Each record is 5 + 6*Ids[cur+4] + Ids[cur+3] long. For example, at 4 with Ids[8]=2 and
	// Ids[7]=1, the next record is at 4+5+12+1 = 22.
	curIndex += 5 + 6*Ids[curIndex + 4] + offset;

      }

    } catch(Exception e) {
      e.printStackTrace();
    }

    return names;

  }

  /**
   *     Reads and stores the names of the timelines
   */
  private void getAllTimelineNames() {

    try {

      String device = IS_TEST_FE ? "Z:TLGMOD" : "G:TLGNAM";
      // Same layout as getAllModuleNames, but with 70-value records at offsets 0 to 30.
      double[] data = (double[])(OneShot.readDevices( user, new String[] { device, device, device, device, device, device, device, device, device, device, device, device, device, device, device, device, } , new int[] {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, new int[] {0*70 + 0, 0*70 + 2, 0*70 + 4, 0*70 + 6, 0*70 + 8, 0*70 + 10, 0*70 + 12, 0*70 + 14, 0*70 + 16, 0*70 + 18, 0*70 + 20, 0*70 + 22, 0*70 + 24, 0*70 + 26, 0*70 + 28, 0*70 + 30}, new int[] {70*32, 70*32, 70*32, 70*32, 70*32, 70*32, 70*32, 70*32, 70*32, 70*32, 70*32, 70*32, 70*32, 70*32, 70*32, 70*32}, new int[] {70*16, 70*16, 70*16, 70*16, 70*16, 70*16, 70*16, 70*16, 70*16, 70*16, 70*16, 70*16, 70*16, 70*16, 70*16, 70*16})[0]);

      for(int index = 0 ; index < (data.length / 70) ; index++) {
	String name   = "";
	int     id     = (int)data[index*70 + 0];

	for(int i = 0 ; i < 32 ; i++) {

	  short enumeration = ( (short)( (int)data[index*70 + 3 + i] ) );

	  char[] oneShotChars = new char[]{ (char)(enumeration % 256), (char)((enumeration / 256) % 256) };

	  for(int j = 0 ; j < oneShotChars.length ; j++)
	    name += oneShotChars[j];

	}

	synchronized(timelineNames) {
	  timelineNames.put(id+"", name.trim());
	}

      }

    } catch(Exception e) {
      e.printStackTrace();
    }

  };

  /**
   *     Get timeline name based on select ID
   *
   *     @param id Target id of timeline
   *
   *     @return Name of Timeline specified by the ID
   */
  private String getTimelineName(int id) {

    String name = "Timeline " + id;

    try {

      String _id = id + "";

      synchronized( timelineNames ) {

	// Falls back to "Timeline <id>" when the name is unknown.
	name = !timelineNames.containsKey(_id) ? name : (String)timelineNames.get( _id );

      }

    } catch(Exception e) {
      e.printStackTrace();
    }

    return name;

  }

  private void pln( String string ) { System.out.println( (new Date()) + " : " + string); }
  private void prt( String string ) { System.out.print( (new Date()) + " : " + string); }

  //Objects to implement periodic reads
  private Periodic periodic = null;
  private DaqUser  user     = null;

  private AbstractAction action = null;

  //Containers for client readable timeline data
  protected HashMap timelines = new HashMap();

  //Container for repository timeline IDs
  protected HashMap timelineIDS = new HashMap();

}
