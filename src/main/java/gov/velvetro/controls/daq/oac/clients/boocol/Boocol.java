/*
 * Describes an eight-collimator set for the shared Collimator code. It does this by implementing
 * CollimatorSpecification, returning the prefix, fixed device-name tables indexed by collimator,
 * abort event numbers, per-state setting devices, and a handler object for each of nine states. On
 * the first download completion it passes itself to a new Collimator as both the client stub and
 * the specification. Static counters track downloads and report calls. dumpPools lists the entries
 * of the most recently constructed instance.
 */
package gov.velvetro.controls.daq.oac.clients.boocol;

import gov.velvetro.controls.daq.oac.Collimator;
import gov.velvetro.controls.daq.oac.CollimatorSpecification;
import gov.velvetro.controls.daq.oac.CollimatorStateHandler;
import gov.velvetro.controls.daq.oac.OpenAccessClient;
import gov.velvetro.controls.daq.oac.OpenAccessClientStub;
import gov.velvetro.controls.daq.oac.OpenAccessHost;

import java.util.Date;

public class Boocol
	extends    OpenAccessClientStub
	implements CollimatorSpecification
{ 
    private  static boolean	classBugs						= false;
	/**
	 * Length of every per-collimator name array below; index i in each array belongs to the same
	 * collimator.
	 */
	public  static final int NUM_COLLIMATORS				= 8;
	/**
	 * States are numbered 0..8 by the STATE_ constants, and every switch below maps these nine
	 * values and treats any other number as unknown.
	 */
	public  static final int NUM_STATES						= 9;
    public  static final int STATE_UNDEFINED				= 0;
	public  static final int STATE_ABORT					= 1;
	public  static final int STATE_GO_TO_SAFE				= 2;
	public  static final int STATE_GO_TO_SHIELDING			= 3;
	public  static final int STATE_TEST_4					= 4;
	public  static final int STATE_TEST_5					= 5;
	public  static final int STATE_TEST_6					= 6;
	public  static final int STATE_TEST_7					= 7;
	public  static final int STATE_TEST_8					= 8;

    private  static int		numReportStatistics		= 0;
    private  static Date	lastClearedStatistics	= null;
    private  static int		numDownloadComplete		= 0;

	/**
	 * Most recently constructed instance; dumpPools uses it to list entries and skips the listing
	 * while it is null.
	 */
	private static Boocol thisClient = null;

	public Boocol(OpenAccessClient client) {
		super(client);
		thisClient = this;
	}

	public static Boocol getBoocol() {
		return new Boocol(OpenAccessHost.getClient("BOOCOL"));
	}

	public void clientDownloadComplete(boolean rehost) {
		numDownloadComplete++;
		// Only the first completion builds a Collimator, and later rehosts only count. Because
		// clearStatistics zeroes this counter, the next completion after a clear counts as 1 again
		// and builds another Collimator.
		if (numDownloadComplete == 1)
			new Collimator(this, this, true);
	}

	public String getPrefix() {
		return "B";
	}

	public int getNumberImplementedStates() {
		return NUM_STATES;
	}

	public int getNumberCollimators() {
		return NUM_COLLIMATORS;
	}

	public int[] getAbortEvents() {
		// Returns a new three-element array on each call, in the fixed order written, so a caller
		// may change it without affecting later calls.
		int events[] = new int[3];
		int i = 0;

		events[i++] = 78;
		events[i++] = 71;
		events[i++] = 94;

		return events;
	}

	public String[] getMeasuredPositionDeviceNames() {
		// Index 0 across the name arrays gives one collimator's set: B:S5PCH here, B:S5HCP motor
		// count, B:S5HSS sequence status, B:S5HM go, B:CLMS05 upstream and B:CLM061 downstream
		// loss.
		String names[] = new String[NUM_COLLIMATORS];
		int i = 0;
		names[i++] = "B:S5PCH";
		names[i++] = "B:S5PCV";
		names[i++] = "B:BCOL1H";
		names[i++] = "B:BCOL1V";
		names[i++] = "B:BCOL2H";
		names[i++] = "B:BCOL2V";
		names[i++] = "B:BCOL3H";
		names[i++] = "B:BCOL3V";
		return names;
	}

	public String[] getMotorCountDeviceNames() {
		String names[] = new String[NUM_COLLIMATORS];
		int i = 0;
		names[i++] = "B:S5HCP";
		names[i++] = "B:S5VCP";
		names[i++] = "B:L6AHCP";
		names[i++] = "B:L6AHCP";
		names[i++] = "B:L6AHCP";
		names[i++] = "B:L6AHCP";
		names[i++] = "B:L6AHCP";
		names[i++] = "B:L6AHCP";
		return names;
	}

	public String[] getCollimatorSequenceStatusDeviceNames() {
		String names[] = new String[NUM_COLLIMATORS];
		int i = 0;
		names[i++] = "B:S5HSS";
		names[i++] = "B:S5VSS";
		names[i++] = "B:L6AHSS";
		names[i++] = "B:L6AVSS";
		names[i++] = "B:L6BHSS";
		names[i++] = "B:L6BVSS";
		names[i++] = "B:L7HSS";
		names[i++] = "B:L7VSS";
		return names;
	}

	public String[] getCollimatorGoDeviceNames() {
		String names[] = new String[NUM_COLLIMATORS];
		int i = 0;
		names[i++] = "B:S5HM";
		names[i++] = "B:S5VM";
		names[i++] = "B:L6AHM";
		names[i++] = "B:L6AVM";
		names[i++] = "B:L6BHM";
		names[i++] = "B:L6BVM";
		names[i++] = "B:L7HM";
		names[i++] = "B:L7VM";
		return names;
	}

	public String[] getUpstreamLossDeviceNames() {
		// Several collimators share one loss device here, so the same name appears at more than
		// one index.
		String names[] = new String[NUM_COLLIMATORS];
		int i = 0;
		names[i++] = "B:CLMS05";
		names[i++] = "B:CLML06";
		names[i++] = "B:CLML06";
		names[i++] = "B:CLML06";
		names[i++] = "B:CLML06";
		names[i++] = "B:CLML06";
		names[i++] = "B:CLM072";
		names[i++] = "B:CLM072";
		return names;
	}

	public String[] getDownstreamLossDeviceNames() {
		String names[] = new String[NUM_COLLIMATORS];
		int i = 0;
		names[i++] = "B:CLM061";
		names[i++] = "B:CLMS06";
		names[i++] = "B:CLMS06";
		names[i++] = "B:CLMS06";
		names[i++] = "B:CLMS06";
		names[i++] = "B:CLMS06";
		names[i++] = "B:CLML07";
		names[i++] = "B:CLML07";
		return names;
	}

	/**
	 * The col argument is not read, so every collimator gets the same handler type for a state, as
	 * a new object on each call. Any state outside 0..8 returns null, so callers get no handler
	 * for it.
	 */
	public CollimatorStateHandler getCollimatorStateHandler(int col, int state) {
		switch (state) {
		case STATE_UNDEFINED:
			return new StateUndefined();
		
		case STATE_ABORT:
			return new StateAbort();
		
		case STATE_GO_TO_SAFE:
			return new GoToSafe();
		
		case STATE_GO_TO_SHIELDING:
			return new GoToShielding();
		
		case STATE_TEST_4:
			return new UserTest4();
		
		case STATE_TEST_5:
			return new UserTest5();
		
		case STATE_TEST_6:
			return new UserTest6();
		
		case STATE_TEST_7:
			return new UserTest7();
		
		case STATE_TEST_8:
			return new UserTest8();
		}

		return null;
	}

	public int handleCurrentCollimatorState(int param) {
		return 0;
	}

	/**
	 * Each handler is a non-static inner class, so every instance holds a reference to its
	 * enclosing Boocol. All nine return 0 from handleCurrentCollimatorState and differ only in
	 * toString.
	 */
	class StateUndefined
		implements CollimatorStateHandler
	{ 
		public String toString() {
			return "StateUndefined";
		}

		public int handleCurrentCollimatorState(int param) {
			return 0;
		}
	}

	class StateAbort
		implements CollimatorStateHandler
	{ 
		public String toString() {
			return "StateAbort";
		}

		public int handleCurrentCollimatorState(int param) {
			return 0;
		}
	}

	class GoToSafe
		implements CollimatorStateHandler
	{ 
		public String toString() {
			return "GoToSafe";
		}

		public int handleCurrentCollimatorState(int param) {
			return 0;
		}
	}

	class GoToShielding
		implements CollimatorStateHandler
	{ 
		public String toString() {
			return "GoToShielding";
		}

		public int handleCurrentCollimatorState(int param) {
			return 0;
		}
	}

	class UserTest4
		implements CollimatorStateHandler
	{ 
		public String toString() {
			return "UserTest4";
		}

		public int handleCurrentCollimatorState(int param) {
			return 0;
		}
	}

	class UserTest5
		implements CollimatorStateHandler
	{ 
		public String toString() {
			return "UserTest5";
		}

		public int handleCurrentCollimatorState(int param) {
			return 0;
		}
	}

	class UserTest6
		implements CollimatorStateHandler
	{ 
		public String toString() {
			return "UserTest6";
		}

		public int handleCurrentCollimatorState(int param) {
			return 0;
		}
	}

	class UserTest7
		implements CollimatorStateHandler
	{ 
		public String toString() {
			return "UserTest7";
		}

		public int handleCurrentCollimatorState(int param) {
			return 0;
		}
	}

	class UserTest8
		implements CollimatorStateHandler
	{ 
		public String toString() {
			return "UserTest8";
		}

		public int handleCurrentCollimatorState(int param) {
			return 0;
		}
	}

	/**
	 * Numbers outside 0..8, such as 9 or -1, give INVALID rather than null.
	 */
	public String getStateDescriptiveName(int state) {
		switch (state) {
		case STATE_UNDEFINED:
			return "UNDEFINED";
		
		case STATE_ABORT:
			return "ABORT";
		
		case STATE_GO_TO_SAFE:
			return "GO_TO_SAFE";
		
		case STATE_GO_TO_SHIELDING:
			return "GO_TO_SHIELDING";
		
		case STATE_TEST_4:
			return "TEST_4";
		
		case STATE_TEST_5:
			return "TEST_5";
		
		case STATE_TEST_6:
			return "TEST_6";
		
		case STATE_TEST_7:
			return "TEST_7";
		
		case STATE_TEST_8:
			return "TEST_8";
		}

		return "INVALID";
	}

	/**
	 * State n maps to B:CTRN0n; for example, STATE_GO_TO_SAFE (2) gives B:CTRN02. STATE_UNDEFINED
	 * and any number outside 0..8 give null, so callers must handle a missing device.
	 */
	public String getTransitionSettingDevice(int state) {
		switch (state) {
		case STATE_UNDEFINED:
			return null;
		
		case STATE_ABORT:
			return "B:CTRN01";
		
		case STATE_GO_TO_SAFE:
			return "B:CTRN02";
		
		case STATE_GO_TO_SHIELDING:
			return "B:CTRN03";
		
		case STATE_TEST_4:
			return "B:CTRN04";
		
		case STATE_TEST_5:
			return "B:CTRN05";
		
		case STATE_TEST_6:
			return "B:CTRN06";
		
		case STATE_TEST_7:
			return "B:CTRN07";
		
		case STATE_TEST_8:
			return "B:CTRN08";
		}

		return null;
	}

	/**
	 * Same numbering as getTransitionSettingDevice with the B:CCTL prefix; for example,
	 * STATE_TEST_8 gives B:CCTL08. It returns null for STATE_UNDEFINED and for unknown states.
	 */
	public String getSequencesSettingDevice(int state) {
		switch (state) {
		case STATE_UNDEFINED:
			return null;
		
		case STATE_ABORT:
			return "B:CCTL01";
		
		case STATE_GO_TO_SAFE:
			return "B:CCTL02";
		
		case STATE_GO_TO_SHIELDING:
			return "B:CCTL03";
		
		case STATE_TEST_4:
			return "B:CCTL04";
		
		case STATE_TEST_5:
			return "B:CCTL05";
		
		case STATE_TEST_6:
			return "B:CCTL06";
		
		case STATE_TEST_7:
			return "B:CCTL07";
		
		case STATE_TEST_8:
			return "B:CCTL08";
		}

		return null;
	}

	/**
	 * Returns 0 for every call, whatever remote and col hold.
	 */
	public int localParameterCalculationDownload(boolean remote, int col) {
		return 0;
	}

/**
 * classBugs is only stored and returned by this pair of methods in the shown code.
 */
public static void setClassBugs(boolean value)
{
    classBugs = value;
}

public static boolean isClassBugs()
{
    return(classBugs);
}

/**
 * The header line is always written. Statistics follow when stats is set, and entries are listed
 * only when entries is set and an instance exists, with showEntries passed for all three detail
 * flags of listEntries.
 */
public static String dumpPools(boolean force, boolean internal, boolean clients, boolean devices, boolean entries, boolean stats, boolean button, boolean showEntries) 
{
    StringBuffer sb = new StringBuffer();
    
    sb.append("OpenAccessClient Boocol[entries][details][stats]:");
    if (stats)
        sb.append("\r\n" + reportStatistics());
    if (entries && thisClient != null)
        sb.append("\r\n" + thisClient.getClientRepository().listEntries(true, showEntries, showEntries, showEntries));
    sb.append("\r\n");
    return sb.toString();
}

public static String reportStatistics()
{
    // Counted before formatting, so the report includes this call.
    numReportStatistics++;
    StringBuffer sb = new StringBuffer();
    
    sb.append("\r\nOpenAccessClientStub Boocol:");
    // A zero download count is omitted, so a report right after construction or a clear shows only
    // the header, the clear time if set, and the report count.
    if (numDownloadComplete != 0)
        sb.append("\r\n\tnumDownloadComplete: " + numDownloadComplete);
    if (lastClearedStatistics != null)
        sb.append("\r\n\tlastClearedStatistics: " + lastClearedStatistics);
    if (numReportStatistics != 0)
        sb.append("\r\n\tnumReportStatistics: " + numReportStatistics);

    return sb.toString();
} 

public static void clearStatistics()
{
    // lastClearedStatistics records when the clear happened, while numReportStatistics keeps
    // counting across clears.
    lastClearedStatistics = new Date();
    numDownloadComplete = 0;
}
}
