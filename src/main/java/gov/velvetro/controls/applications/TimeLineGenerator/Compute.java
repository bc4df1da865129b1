package gov.velvetro.controls.applications.TimeLineGenerator;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/*
 * Nested data holders for timeline states, modules, elements and attributes,
 * each able to unpack itself from a short array and pack itself back into one.
 */
/**
 * Holder of the front-end data structures as 16-bit fields. The types with expand and compress
 * convert to and from flat short arrays in a fixed field order.
 */
/**
 * Both methods return 1 and append to buf only when the candidate conflicts with nothing already
 * placed; otherwise they return 0 and leave buf's elements unchanged. shift[0] is a one-slot
 * in/out value that only grows: it ends as the largest forward move needed by any single conflict
 * found, or 1 after a first exact tick collision.
 */
/**
 * Holds the playing parameters and global playing control that the methods read; both start null
 * and must be set before any method that dereferences them runs.
 */
/**
 * Methods read the g* fields directly, so these must be assigned before any computation runs.
 */

public class Compute {
	public static class FE_PLAYING_CONTROL_S {
		short is_locked                     = 0; // 1 if the FE is locked
		short type_of_play                  = 0; // play timeline or a timeline module
		short type_of_timeline              = 0; // continuous or ONESHOT timeline
	}
	// Ramp setup at the FE
	public static class FE_RAMP_SETTING_S {
		short length  = 0; // length of the ramp in usms
		short id  = 0; // unique identifier for the ramp
		short is_enabled  = 0; // enable/disable this ramp
		short event  = 0; // send events for this ramp

		/**
		 * Reads four shorts starting at next, in the same order compress writes them, and returns
		 * the index just past them. For example, next = 8 reads buf[8..11] and returns 12. A
		 * buffer that is too short only prints the exception, leaves the later fields unchanged,
		 * and can return an index past buf.length.
		 */
		int expand(short[] buf, int next) { 
				try {
					this.length = buf[next++];
					this.id = buf[next++];
					this.is_enabled = buf[next++];
					this.event = buf[next++];
				} catch (Exception e) {
					e.printStackTrace();
				}
				return next; 
		}

		/**
		 * Must equal the number of fields expand reads and compress writes.
		 */
		int getLength() {
			return 4;
		}
		
		/**
		 * The array is sized by getLength, so the writes below stay in bounds.
		 */
		short[] compress() {
			short[] buf = new short[this.getLength()]; int next=0;
			try {
					buf[next++] = this.length;
					buf[next++] = this.id;
					buf[next++] = this.is_enabled;
					buf[next++] = this.event;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return buf; 
		}
	};
	/**
	 * The timeline, element and diagnostics references start null, and code using them must assign
	 * them first. Each placement_failure array holds exactly two entries.
	 */
	// Timelines at various stages of processing
	public static class FE_BUFFER_S {
		FE_SAVED_TIMELINE_S saved_timeline = null; // Original timeline read from the db
		FE_RESOLVED_TIMELINE_S resolved_timeline = null; // Timeline after resolving inner timelines
		FE_PLAYED_TIMELINE_S played_timeline = null; // Timeline within supercycle after second resolution
		FE_PLACED_ELEMENT_S[] placed_element = null; // List of elements with absolute starts
		FE_SHIFT_DIAGNOSTICS_S[] diagnostics = null; // Diagnostic information about placed elements
        /**
         * Both arrays stay null until the buffer is filled. setup only creates empty buffers.
         */
        short[] is_active_device = null; // 1 if device is active in plyed timeline
		short NactiveDevices = 0; // number of active devices in this timeline
		short diag_index = 0; // index into diagnostic list entry for first inner-module element
		short max_diag_index = 0; // index into diagnostic list entry for last inner-module element
		short Nelements = 0; // number of elements in this timline
		short played_mod_index = 0; // index of the module in the played_timeline
		short cause_of_placement_failure = 0; // placement failure code
		/**
		 * Each of these placement failure arrays has exactly two entries.
		 */
		short[] placement_failure_level = new short[2]; // level at which the failure occured
		short[] placement_failure_timeline = new short[2]; // inner timeline entry where the failure occured
		short[] placement_failure_module = new short[2]; // module entry where the failure occured
		short[] placement_failure_event = new short[2]; // event entry where the failure occured
	}
	/**
	 * One outer buffer and up to 16 inner buffers. The inner slots start null.
	 */
	public static class FE_TESTED_BUFFER_S {
		FE_BUFFER_S outer = null; // Buffer for outer timeline
		FE_BUFFER_S[] inner = new FE_BUFFER_S[16]; // Array of buffers for inner timelines
	}
	/**
	 * Current and next buffers for the continuous and one-shot kinds, each with one outer and up
	 * to 16 inner slots, all null on construction.
	 */
	public static class FE_PLACED_BUFFER_S {
		FE_BUFFER_S current_continuous_outer = null; // Buffer for current continuous outer timeline
		FE_BUFFER_S current_oneshot_outer = null; // Buffer for current oneshot outer timeline
		FE_BUFFER_S next_continuous_outer = null; // Buffer for next continuous outer timeline
		FE_BUFFER_S next_oneshot_outer = null; // Buffer for next oneshot outer timeline
		FE_BUFFER_S[] current_continuous_inner = new FE_BUFFER_S[16]; // Array of buffers for current continuous inner timelines
		FE_BUFFER_S[] current_oneshot_inner = new FE_BUFFER_S[16]; // Array of buffers for current oneshot inner timelines
		FE_BUFFER_S[] next_continuous_inner = new FE_BUFFER_S[16]; // Array of buffers for next continuous inner timelines
		FE_BUFFER_S[] next_oneshot_inner = new FE_BUFFER_S[16]; // Array of buffers for next oneshot inner timelines
	}
	/**
	 * Every per-row table has 30 rows. Only the second dimension differs between tables: 32, 17,
	 * 256, 4 or 2 columns.
	 */
	// Info about the timeline played next on the FE
	public static class FE_PLAYED_BUFFER_S {
		/**
		 * Both are null in a new buffer.
		 */
		FE_PLAYED_TIMELINE_S continuous_played_timeline = null; // Pointer to live continuous played timeline
		FE_PLAYED_TIMELINE_S oneshot_played_timeline = null; // Pointer to live oneshot played timeline
		short tick  = 0; // Current clock tick within live supercycle
		short length_of_supercycle  = 0; // Length of the current live supercycle
		short switching_length_of_supercycle  = 0; // Length of the next live supercycle
		short timeline_repetition_index  = 0; // Repetition # for current timeline
		short is_end_of_supercycle  = 0; // is the current live supercycle ending?
		short is_timeline_completed  = 0; // is the current live timeline ending?
		short is_timeline_switching  = 0; // is the current live timeline switching to a new one?
		short is_timeline_switch_requested  = 0; // has a switch to a new timeline been requested?
		/**
		 * The 30 rows equal MAX_LOOKAHEAD and the 32 columns equal MAX_TIMELINE_MODULES. These
		 * arrays are sized with literals, so changing either constant does not resize them.
		 */
		short[][] active_modules  = new short[30][32]; // active modules in the time sequence
		short[][] module_placement  = new short[30][32];
		short[][] event_list  = new short[30][17]; // next free events in an array based on displacement
		short[][] state_list  = new short[30][256]; // state in an array based on displacement
		short[][] bssb_list  = new short[30][4];
		short ntf_flag  = 0; // NTF is enabled/disabled
		short Nntf_stealable  = 0; // Number of stealeable events per period
		short[][] ntf  = new short[30][2]; // a table of ok_to_steal_this_tick and cdt_event_is_on
	}
	/**
	 * Global configuration. Unlike the other serializable types, it mixes int and byte fields with
	 * the shorts.
	 */
	
	
	public static class FE_GLOBAL_PARAMETERS_S {
		short[] usms_update_rate  = new short[32]; // # of usms between updates.
		short[][] initial_states  = new short[16][16];
		short[] mdat_frames  = new short[8]; // # of writes to the queue before recieve triplet.
		short[] mdat_delays  = new short[8]; // # of usms between last write and recieve triplet.
		short[][] mdat_channels  = new short[16][16]; // MDAT receive channel number to crate number.
		int destination_taskRad50  = 0;
		int source_taskRad50  = 0;
		short destination_node  = 0;
		short source_node  = 0;
		int[] module_state_di  = new int[32]; // DIpoint for each state.
		int timeline_state_di  = 0; // Base DIpoint for starting a timeline.
		byte[] ste_task_name  = new byte[8]; // The name of the STE at the FE.
		short bs_study_id  = 0; // Study's attr index doesn't change so save here.
		short Nntfparameters  = 0; // Number of parameters in the NTF parameter table.
		short[][] ntf_param  = new short[20][2]; // Table of ntf parameters.
		int debug_write_tclk  = 0;
		int debug_write_mdat  = 0;
		int debug_write_usms  = 0;
	
		int expand(short[] buf, int next) { 
													return next; 
		}

		int getLength() {
			return 6;
		}

		short[] compress() {
			return new short[this.getLength()];
		}
	}

	
	
	public static final int IS_FE_OPERATIONAL = 1;
	public static final int IS_CODE_AT_FE = 1;
	public static final int IS_BOOT_AUTOMATIC = 1;

	public static final int FE_SYNCHING = 0;

	public static final int N_12 = 1;

	public static final int NMIP = 3;

	public static final int NMPORT = 6;

	public static final int MDAT56 = -687514;

	public static final int PLAY_TIMELINE = 1;

	public static final int PLAY_MODULE = 2;

	public static final int PLAY_DEVICE = 3;

	public static final int PLAY_MODULE_ADD = 1;

	public static final int PLAY_MODULE_MOD = 2;

	public static final int PLAY_MODULE_REM = 3;

	public static final int CONTINUOUS_TIMELINE = 1;

	public static final int ONESHOT_TIMELINE = 2;

	public static final int SOURCE_IS_NOTDEFINED = 0;

	public static final int SOURCE_IS_FIXED = 1;

	public static final int SOURCE_IS_TUNABLE = 2;

	public static final int SOURCE_IS_ADEVICE = 3;

	public static final int DB_SOURCE = 1;

	public static final int FE_SOURCE = 2;

	public static final int PARAMETER_UNDEFINED = -1;

	/**
	 * Operation codes 1 to 6 form a separate set from the object codes that follow, which also
	 * start at 1.
	 */
	public static final int FE_READ = 1;

	public static final int FE_SAVE = 2;

	public static final int FE_DELETE = 3;

	public static final int FE_UPDATE = 4;

	public static final int FE_TEST = 5;

	public static final int FE_PLAY = 6;

	/**
	 * Object codes run from 1 to 46 with no gaps.
	 */
	public static final int FE_TIMELINE = 1;

	public static final int FE_MODULE = 2;

	public static final int FE_STATE = 3;

	public static final int FE_DEVICE = 4;

	public static final int FE_RAMP = 5;

	public static final int FE_BUFFER = 6;

	public static final int FE_SAVED_TIMELINE = 7;

	public static final int FE_RESOLVED_TIMELINE = 8;

	public static final int FE_PLAYED_TIMELINE = 9;

	public static final int FE_SHIFT_DIAGNOSTICS = 10;

	public static final int FE_SETUP = 11;

	public static final int FE_TIMELINE_NAMES = 12;

	public static final int FE_MODULE_NAMES = 13;

	public static final int FE_STATE_NAMES = 14;

	public static final int FE_DEVICE_NAMES = 15;

	public static final int FE_RAMP_NAMES = 16;

	public static final int FE_PLACEMENT = 17;

	public static final int FE_GLOBAL_PARAMETERS = 18;

	public static final int FE_PLAYING_PARAMETERS = 19;

	public static final int FE_FSM = 20;

	public static final int FE_TIME = 21;

	public static final int FE_BOOT = 22;

	public static final int FE_CHL = 23;

	public static final int FE_NTF = 24;

	public static final int FE_CONSERVE = 25;

	public static final int FE_EVENT_SETUP = 26;

	public static final int FE_TEST_TIMELINE = 27;

	public static final int FE_PLAY_TIMELINE = 28;

	public static final int FE_DEVICES_UPDATED = 29;

	public static final int FE_LENGTH = 30;

	public static final int FE_WRITER = 31;

	public static final int FE_MAP = 32;

	public static final int FE_TASK_STATUS = 33;

	public static final int FE_TIMELINE_MODULES = 34;

	public static final int FE_MACHINE = 35;

	public static final int FE_DIAGNOSTICS = 36;

	public static final int FE_DIAG_SLOT = 37;

	public static final int FE_EVENT_COUNT = 38;

	public static final int FE_REPEAT_PERIOD = 39;

	public static final int FE_DUTY = 40;

	public static final int FE_MAX_BOONE = 41;

	public static final int FE_MAX_STUDY = 42;

	public static final int FE_REQ_BOONE = 43;

	public static final int FE_REQ_STUDY = 44;

	public static final int FE_BOONE_TAG = 45;

	public static final int FE_STUDY_TAG = 46;

	public static final int LIKE_MODULES_COUPLED = 1;

	public static final int UNLIKE_MODULES_COUPLED = 2;

	public static final int FSM_TEST = 0;

	public static final int FSM_PLACE = 1;

	public static final int FSM_PLAY = 2;

	public static final int FSM_NOTIFY = 3;

	public static final int STATE_WAIT = 0;

	public static final int STATE_PLACE = 1;

	/**
	 * STATE_PLACE, STATE_NOTIFY and STATE_LOAD_CONTINUOUS all equal 1. Values are therefore only
	 * distinct within one FSM's state set.
	 */
	public static final int STATE_NOTIFY = 1;

	public static final int STATE_LOAD_CONTINUOUS = 1;

	/**
	 * Continuous and oneshot states follow as 2, 3 and 4, so together with STATE_WAIT the values 0
	 * to 4 fit within MAX_FSM_STATES = 5.
	 */
	public static final int STATE_PLAY_CONTINUOUS = (STATE_LOAD_CONTINUOUS + 1);

	public static final int STATE_LOAD_ONESHOT = (STATE_LOAD_CONTINUOUS + 2);

	public static final int STATE_PLAY_ONESHOT = (STATE_LOAD_CONTINUOUS + 3);

	public static final int MAX_FSMS = 4;

	public static final int MAX_FSM_STATES = 5;

	public static final int MAX_FSM_TRANS = 4;

	public static final int MAX_PLACEMENTS = 2048;

	public static final int MAX_DIAGNOSTICS = 1024;

	public static final int MAX_DIAGNOSTICS_SLOTS = 2048;

	public static final int MAX_SLOTS_RETURNED = 64;

	public static final int MAX_TIMELINES = 256;

	public static final int MAX_MODULES = 256;

	public static final int MAX_STATES = 64;

	public static final int MAX_BYTES = 3800;

	/**
	 * Timeline and module byte limits are both 3800 because both are defined from MAX_BYTES.
	 */
	public static final int MAX_TIMELINE_BYTES = MAX_BYTES;

	public static final int MAX_MODULE_BYTES = MAX_BYTES;

	public static final int MAX_MACHINES = 16;

	public static final int MAX_SUBSYSTEMS = 16;

	public static final int MAX_LOOKAHEAD = 30;

	public static final int MAX_EVENTS = 256;

	public static final int NUM_EVENT_TYPES = 13;

	public static final int EVENT_00 = 255;

	public static final int EVENT_08 = 8;

	public static final int EVENT_0C = 12;

	public static final int EVENT_0F = 15;

	public static final int EVENT_11 = 17;

	public static final int EVENT_12 = 18;

	public static final int EVENT_BNB = 29;

	public static final int EVENT_1A = 26;

	public static final int EVENT_1B = 27;

	public static final int EVENT_31 = 49;

	public static final int EVENT_AC = 172;

	public static final int EVENT_BE = 190;

	public static final int EVENT_BF = 191;

	public static final int EVENT_DE = 222;

	public static final int MI = 3;

	public static final int RR = 8;

	public static final int MTA = 11;

	public static final int BSSB = 0;

	/**
	 * BSSB_11 and BSSB_12 share the value 0 with BSSB.
	 */
	public static final int BSSB_11 = BSSB;

	public static final int BSSB_12 = BSSB;

	public static final int BSSB_17 = 10;

	public static final int BSSB_1D = 11;

	public static final int MAX_ATTRIBUTES = 32;

	public static final int NUM_FIXED_ATTRIBUTES = 7;

	public static final int ATTR_MODULE_INNER_TIMELINE = 1;

	public static final int ATTR_MODULE_START = 2;

	public static final int ATTR_MODULE_DELTA = 3;

	public static final int ATTR_MODULE_REPETITIONS = 4;

	public static final int ATTR_MODULE_PLACEMENT_TYPE = 5;

	public static final int ATTR_MODULE_END = 6;

	public static final int ATTR_MODULE_COUPLING = 7;

	public static final int ATTR_MODULE_REFERENCE_ID = 8;

	public static final int ATTR_MODULE_ACTIVITY = 9;

	public static final int ATTR_MODULE_START_MIN = 10;

	public static final int ATTR_MODULE_DELTA_MIN = 11;

	public static final int ATTR_MODULE_REPETITIONS_MAX = 12;

	public static final int ATTR_MODULE_END_MAX = 13;

	public static final int ATTR_MODULE_SHIFT = 14;

	public static final int ATTR_MODULE_NTF = 15;

	public static final int ATTR_MODULE_ELEMENT_START = 16;

	public static final int ATTR_MODULE_ELEMENT_REPETITIONS = 17;

	public static final int ATTR_MODULE_ELEMENT_SHIFT = 18;

	public static final int ATTR_MODULE_ELEMENT_HOLDOFF = 19;

	public static final int ATTR_MODULE_ELEMENT_EVENT = 20;

	public static final int ATTR_MODULE_ELEMENT_STATE = 21;

	public static final int ATTR_MODULE_IS_SELECTED = 22;

	public static final int ATTR_MODULE_UN_SELECTABLE = 23;

	public static final int ATTR_MODULE_OVERLAP_TICKS = 24;

	public static final int ATTR_MODULE_TUNABLE_PARAM = 255;

	/**
	 * These values sit above every module attribute code, the highest of which is 255.
	 */
	public static final int ATTR_TIMELINE_START = 256;

	public static final int ATTR_TIMELINE_LENGTH = 257;

	public static final int PLACEMENT_ELEMENT_CONFLICT = 1;

	public static final int PLACEMENT_LIKE_MODULES_OVERLAP = 2;

	public static final int PLACEMENT_UNLIKE_MODULES_OVERLAP = 3;

	public static final int PLACEMENT_HOLDOFF_OVERLAP = 4;

	public static final int PLACEMENT_OUTSIDE_RANGE = 5;

	public static final int FIXED_PLACEMENT = 1;

	public static final int EVEN_PLACEMENT = 2;

	public static final int PACKED_PLACEMENT = 3;

	public static final int BOONE_ID = -1;

	public static final int BOONE_MODULE_ID = -2;

	public static final int STUDY_ID = -3;

	public static final int STUDY_MODULE_ID = -4;

	public static final int PREPULSE_ID = -5;

	public static final int MAX_TIMELINE_MODULES = 32;

	/**
	 * 32 / 2 = 16. This equals the fixed size 16 of the inner buffer arrays, and setup fills
	 * exactly that many. Changing it without resizing those arrays breaks the allocation loop.
	 */
	public static final int MAX_INNER_TIMELINES = (MAX_TIMELINE_MODULES / 2);

	public static final int MAX_EVENT_TYPES = 16;

	public static final int MAX_DEVICES = 256;

	public static final int MAX_RAMPS = 64;

	public static final int MAX_SEND_EVENTS = 27;

	public static final int MAX_PLAYED_MODULES = 256;

	// Error codes returned by TLG routines

	public static final int TLG_FATAL_ERROR = 1;

	public static final int TLG_CONSTRAINT_ERROR = 2;

	public static final int TLG_INVALID_REQ = 3;

	public static final int TLG_TLN_EMPTY = 4;

	public static final int TLG_MOD_EMPTY = 5;

	/**
	 * Entry i holds the text for error code i + 1, so a new TLG_ code needs its string appended
	 * here in the same order.
	 */
	public static final String[] TLG_ERRORS = { "TLG Fatal Error",
			"TLG Constraint Error", "TLG Invalid Request",
			"TLG Empty Timeline", "TLG Empty Module" };

	FE_EVENT_SETUP_S gEventSetup = null;
	FE_SETUP_S gFeSetup = null;
	FE_PLAYING_PARAMETERS_S gPlayingParameters = null;
	FE_GLOBAL_PARAMETERS_S gGlobalParameters = null;
	FE_PLAYING_CONTROL_S gGlobalPlayingControl = null;
	FE_TIMELINE_CONTROL_S gTimelinePlayingControl = null;
	FE_TESTED_BUFFER_S gTestedBuffer = null;
	FE_PLACED_BUFFER_S gPlacedBuffer = null;
	FE_PLAYED_BUFFER_S gCurrentPlayedBuffer = null;
	FE_PLAYED_BUFFER_S gNextPlayedBuffer = null;
	FE_DEVICE_SETTING_S[] gDeviceSetting = null;
	FE_RAMP_SETTING_S[] gRampSetting = null;
	/**
	 * Each repository has MAX_TIMELINES, MAX_MODULES or MAX_STATES rows, and every row is null
	 * until content is stored.
	 */
	short[][] gTimelineRepository = new short[MAX_TIMELINES][];
	short[][] gModuleRepository = new short[MAX_MODULES][];
	short[][] gStateRepository = new short[MAX_STATES][];
	short[] gTimelineLengths = null;
	short[] gModuleLengths = null;
	short[] gStateLengths = null;
	FE_TIMELINE_NAMES_S[] gTimelineNames = null;
	FE_MODULE_NAMES_S[] gModuleNames = null;
	FE_STATE_NAMES_S[] gStateNames = null;
	
	int debug_fe = 0;
	
	short[] gBnBPlacement = null;
	short[] gLocation = null;
	short[] gPlacement = null;
	short[] gAvailable = null;
	short[] gPlaced = null;
	short[] gAvailableBoone = null;
	short[] gPlacedBoone = null;
	short[] gIsBoonePlaced = null;
	short[] gBoone = null;
	short[] gBoonePlacement = null;
	short[] gBoonePrePlacement = null;
	short[] gBooneFound = null;
	short[] gBooneBsFound = null;
	short[] gAvailableStudy = null;
	short[] gPlacedStudy = null;
	short[] gIsStudyPlaced = null;
	short[] gStudy = null;
	short[] gStudyPrePlacement = null;
	short[] gStudyPlacement = null;
	short[] gStudyFound = null;
	short[] gStudyBsFound = null;
	short[] gLastPlacement = null;
	short[][] gEventList = (short[][]) null;
	short[] gBoosterPlacement = null;
	short[] gPrepulsePlacement = null;

	
	/**
	 * Calls setup so every global structure exists before compute can run.
	 */
	public Compute() {
		setup();
	}
	
	private AbstractAction action = null;
	public void setAction(AbstractAction action) {
		this.action = action;
	}
	/**
	 * Does nothing when no action is set. The given text is passed as the event source with id 0
	 * and an empty command, so a listener reads it through getSource().
	 */
	private void action(String action) {
		if (this.action != null) {
			this.action.actionPerformed(new ActionEvent(action, 0, ""));
		}
	}
	

	/**
	 * Places the outer timeline and, if that succeeds, computes the generated event list.
	 * 
	 * @throws Exception
	 */
	public void compute() throws Exception {
		// Put the outer timeline in PlacedBuffer
		try {
			int status = place_single_outer_timeline((short) 0);
			// On failure gEventList keeps the list from the last successful run, or stays null if
			// none succeeded, because compute_fe_generated is only called when placement returns
			// 0.
			gEventList = (status!=0)?gEventList:compute_fe_generated();
			if (status != 0) {
				// Status codes 1 to 5 map to TLG_ERRORS[status - 1], so code 2 gives "TLG
				// Constraint Error". A nonzero status outside 1 to 5 fails on the array index
				// instead of producing this message.
				throw new Exception("Error = " + Compute.TLG_ERRORS[status - 1]);
			}
		}
		catch (Exception e) {	throw e;}
	}

	
	
	/**
	 * Initializes the setup, parameters, buffers and device and ramp settings.
	 */
	public void setup() {
		// Each call replaces every global structure with a new default one, discarding earlier
		// placement results and settings.
		gFeSetup = new FE_SETUP_S();
		/* No current or next timelines are selected yet. */
		gFeSetup.current_continuous_id = -1;
		gFeSetup.current_oneshot_id = -1;
		gFeSetup.next_continuous_id = -1;
		gFeSetup.next_oneshot_id = -1;
		
		gEventSetup = new FE_EVENT_SETUP_S();
		
		// Name arrays are allocated with every entry null. Device and ramp settings, in contrast,
		// get an object per slot below.
		gTimelineNames = new FE_TIMELINE_NAMES_S[MAX_TIMELINES];
		gModuleNames = new FE_MODULE_NAMES_S[MAX_MODULES];
		gStateNames = new FE_STATE_NAMES_S[MAX_STATES];

		gPlayingParameters = new FE_PLAYING_PARAMETERS_S();
		// All three rate limits start at 900.
		gPlayingParameters.max_booster_rate = 900;
		gPlayingParameters.max_boone_rate = 900;
		gPlayingParameters.max_study_rate = 900;
		
		gGlobalParameters = new FE_GLOBAL_PARAMETERS_S();
		gGlobalParameters.Nntfparameters = 13;
		for (int i=0;i<gGlobalParameters.Nntfparameters;i++) {
			// Each row is a pair copied into ntf_param in order. Nntfparameters must not exceed
			// the 13 rows here or the 20 rows of ntf_param.
			short[][] ntf_param = {{0,1},{5,20},{10,10},{20,5},{25,4},{33,3},{50,2},{67,3},{75,4},{80,5},{90,10},{95,20},{100,1}};
			gGlobalParameters.ntf_param[i][0] = ntf_param[i][0];
			gGlobalParameters.ntf_param[i][1] = ntf_param[i][1];
		}

		
		gGlobalPlayingControl = new FE_PLAYING_CONTROL_S();
		gTimelinePlayingControl = new FE_TIMELINE_CONTROL_S();

		// Allocate space for buffers within data structures associated with the placement.
		gTestedBuffer = new FE_TESTED_BUFFER_S();
		gTestedBuffer.outer = new FE_BUFFER_S();
		gPlacedBuffer = new FE_PLACED_BUFFER_S();
		gPlacedBuffer.current_continuous_outer = new FE_BUFFER_S();
		gPlacedBuffer.current_oneshot_outer = new FE_BUFFER_S();
		gPlacedBuffer.next_continuous_outer = new FE_BUFFER_S();
		gPlacedBuffer.next_oneshot_outer = new FE_BUFFER_S();
		// Allocates every inner slot so code walking the inner arrays never meets a null buffer
		// after setup.
		for (int i=0;i<MAX_INNER_TIMELINES;i++) {
			gTestedBuffer.inner[i] = new FE_BUFFER_S();
			gPlacedBuffer.current_continuous_inner[i] = new FE_BUFFER_S();
			gPlacedBuffer.current_oneshot_inner[i] = new FE_BUFFER_S();
			gPlacedBuffer.next_continuous_inner[i] = new FE_BUFFER_S();
			gPlacedBuffer.next_oneshot_inner[i] = new FE_BUFFER_S();
		}
		gCurrentPlayedBuffer = new FE_PLAYED_BUFFER_S();
		gNextPlayedBuffer = new FE_PLAYED_BUFFER_S();
		
		gDeviceSetting = new FE_DEVICE_SETTING_S[MAX_DEVICES];
		gRampSetting = new FE_RAMP_SETTING_S[MAX_RAMPS];
		for (int i=0;i<MAX_DEVICES;i++) {
			gDeviceSetting[i] = new FE_DEVICE_SETTING_S();
		}
		for (int i=0;i<MAX_RAMPS;i++) {
			gRampSetting[i] = new FE_RAMP_SETTING_S();
		}
		// Default events and lengths of the first eight ramps
		for (int i=0;i<8;i++) {
			int[] evt = {0x20,0x21,0x23,0x29,0x2A,0x2B,0x2D,0x2E};
			int[] len = {69,39,18,22,116,53,45,27};
			gRampSetting[i].id = (short) (i+1);
			gRampSetting[i].is_enabled = 1;
			gRampSetting[i].event = (short) evt[i];
			gRampSetting[i].length = (short) len[i];
		}
	}


    /**
     * A played timeline with room for 256 module slots. Slots start null and are not filled by
     * this class.
     */
    public static class FE_PLAYED_TIMELINE_S {
        short status=0;
        short id=0;
        short state=0;
        short length_of_supercycle=0;
        short switching_length_of_supercycle=0;
        short Nrepetitions=0;
        short[] unused_shorts=new short[4];
        short Nmodules=0;
        FE_PLAYED_MODULE_S[] module=new FE_PLAYED_MODULE_S[256];

        int expand(short[] data, int pos) {
            return pos;
        }

        int getLength() {
            return 6;
        }

        short[] compress()
        {
            return new short[getLength()];
        }
    }


    /**
     * A resolved timeline with room for 32 module slots, all null on construction.
     */
    public static class FE_RESOLVED_TIMELINE_S {
        short status=0;
        short id=0;
        short state=0;
        short start_of_supercycle=0;
        short length_of_supercycle=0;
        short switching_length_of_supercycle=0;
        short max_length_of_supercycle=0;
        short[] unused_shorts=new short[4];
        short Nmodules=0;
        FE_RESOLVED_MODULE_S[] module=new FE_RESOLVED_MODULE_S[32];

        int expand(short[] data, int pos) {
            return pos;
        }

        int getLength() {
            return 6;
        }

        short[] compress()
        {
            return new short[getLength()];
        }
    }


    public static class FE_STATE_MAP_S {
        short machine_index=0;
        short[] di=new short[2];
        short in_progress=0;
        short is_mdat=0;
        short is_states=0;
        short periodic_state=0;
        short Nsubsystems=0;
        FE_SUBSYSTEM_S[] subsystem=null;
    }


    public static class FE_SUBSYSTEM_S {
        short[] di=new short[2];
        short in_progress=0;
        short is_mdat=0;
        short is_states=0;
        short Nmaps=0;
        short[] map=null;
    }



    public static class FE_TIMELINE_NAMES_S {
        short id=0;
        short category=0;
        short state=0;
        short[] name=new short[32];
        short[] owners_name=new short[10];
        short[] inservice_by=new short[10];
        short[] t_created=new short[2];
        short[] t_modified=new short[2];
        short[] t_downloaded=new short[2];
        short[] t_inservice=new short[2];
        short[] t_sequencer=new short[2];
        short is_inservice=0;
        short is_deleted=0;
        short[] unused=new short[3];

        /**
         * Reads fields in declaration order starting at pos and returns the position just after
         * this record, so callers can read consecutive records. If data runs out, the trace is
         * printed and the fields read so far keep their new values.
         */
        int expand(short[] data, int pos)
        {
            int i;
            try {
              id=data[pos++];
              category=data[pos++];
              state=data[pos++];
              for (i=0;i<name.length;i++) {
                 name[i]=data[pos++];
              }
              for (i=0;i<owners_name.length;i++) {
                 owners_name[i]=data[pos++];
              }
              for (i=0;i<inservice_by.length;i++) {
                 inservice_by[i]=data[pos++];
              }
              for (i=0;i<t_created.length;i++) {
                 t_created[i]=data[pos++];
              }
              for (i=0;i<t_modified.length;i++) {
                 t_modified[i]=data[pos++];
              }
              for (i=0;i<t_downloaded.length;i++) {
                 t_downloaded[i]=data[pos++];
              }
              for (i=0;i<t_inservice.length;i++) {
                 t_inservice[i]=data[pos++];
              }
              for (i=0;i<t_sequencer.length;i++) {
                 t_sequencer[i]=data[pos++];
              }
              is_inservice=data[pos++];
              is_deleted=data[pos++];
              for (i=0;i<unused.length;i++) {
                 unused[i]=data[pos++];
              }
            }
            catch(Exception e) {
               e.printStackTrace();
            }
            return pos;
        }

        /**
         * 3 single shorts + name 32 + owners_name 10 + inservice_by 10 + five 2-short times (10) +
         * 2 flags + 3 unused = 70. This must change whenever a field or array size changes.
         */
        int getLength() {
           return 70;
        }

        /**
         * The field order must match expand exactly, or a round trip scrambles the record.
         */
        short[] compress()
        {
            short[] data=new short[getLength()];
            int pos=0;
            int i;
            try {
              data[pos++]=id;
              data[pos++]=category;
              data[pos++]=state;
              for (i=0;i<name.length;i++) {
                 data[pos++]=name[i];
              }
              for (i=0;i<owners_name.length;i++) {
                 data[pos++]=owners_name[i];
              }
              for (i=0;i<inservice_by.length;i++) {
                 data[pos++]=inservice_by[i];
              }
              for (i=0;i<t_created.length;i++) {
                 data[pos++]=t_created[i];
              }
              for (i=0;i<t_modified.length;i++) {
                 data[pos++]=t_modified[i];
              }
              for (i=0;i<t_downloaded.length;i++) {
                 data[pos++]=t_downloaded[i];
              }
              for (i=0;i<t_inservice.length;i++) {
                 data[pos++]=t_inservice[i];
              }
              for (i=0;i<t_sequencer.length;i++) {
                 data[pos++]=t_sequencer[i];
              }
              data[pos++]=is_inservice;
              data[pos++]=is_deleted;
              for (i=0;i<unused.length;i++) {
                 data[pos++]=unused[i];
              }
            }
            catch(Exception e) {
               e.printStackTrace();
            }
            return data;
        }
    }


    public static class FE_MODULE_NAMES_S {
        short id=0;
        short category=0;
        short state=0;
        short[] name=new short[32];
        short[] owners_name=new short[10];
        short[] approved_by=new short[10];
        short[] t_created=new short[2];
        short[] t_modified=new short[2];
        short[] t_downloaded=new short[2];
        short[] t_approved=new short[2];
        short is_approved=0;
        short is_deleted=0;
        short is_automatic=0;
        short[] unused=new short[2];

        /**
         * Same layout rules as the timeline names, with approved_by in place of inservice_by and
         * one extra flag.
         */
        int expand(short[] data, int pos)
        {
            int i;
            try {
              id=data[pos++];
              category=data[pos++];
              state=data[pos++];
              for (i=0;i<name.length;i++) {
                 name[i]=data[pos++];
              }
              for (i=0;i<owners_name.length;i++) {
                 owners_name[i]=data[pos++];
              }
              for (i=0;i<approved_by.length;i++) {
                 approved_by[i]=data[pos++];
              }
              for (i=0;i<t_created.length;i++) {
                 t_created[i]=data[pos++];
              }
              for (i=0;i<t_modified.length;i++) {
                 t_modified[i]=data[pos++];
              }
              for (i=0;i<t_downloaded.length;i++) {
                 t_downloaded[i]=data[pos++];
              }
              for (i=0;i<t_approved.length;i++) {
                 t_approved[i]=data[pos++];
              }
              is_approved=data[pos++];
              is_deleted=data[pos++];
              is_automatic=data[pos++];
              for (i=0;i<unused.length;i++) {
                 unused[i]=data[pos++];
              }
            }
            catch(Exception e) {
               e.printStackTrace();
            }
            return pos;
        }

        /**
         * 3 + 32 + 10 + 10 + four 2-short times (8) + 3 flags + 2 unused = 68.
         */
        int getLength() {
           return 68;
        }

        short[] compress()
        {
            short[] data=new short[getLength()];
            int pos=0;
            int i;
            try {
              data[pos++]=id;
              data[pos++]=category;
              data[pos++]=state;
              for (i=0;i<name.length;i++) {
                 data[pos++]=name[i];
              }
              for (i=0;i<owners_name.length;i++) {
                 data[pos++]=owners_name[i];
              }
              for (i=0;i<approved_by.length;i++) {
                 data[pos++]=approved_by[i];
              }
              for (i=0;i<t_created.length;i++) {
                 data[pos++]=t_created[i];
              }
              for (i=0;i<t_modified.length;i++) {
                 data[pos++]=t_modified[i];
              }
              for (i=0;i<t_downloaded.length;i++) {
                 data[pos++]=t_downloaded[i];
              }
              for (i=0;i<t_approved.length;i++) {
                 data[pos++]=t_approved[i];
              }
              data[pos++]=is_approved;
              data[pos++]=is_deleted;
              data[pos++]=is_automatic;
              for (i=0;i<unused.length;i++) {
                 data[pos++]=unused[i];
              }
            }
            catch(Exception e) {
               e.printStackTrace();
            }
            return data;
       }
    }



    public static class FE_FSM_S {
        short current_state=0, is_reset=0, reset_state=0, Nstates=0;
        /**
         * Fixed room for 5 states, each with room for 4 transitions. The slots start as null, and
         * Nstates and Ntransitions say how many are used.
         */
        FE_FSM_STATE_S[] state = new FE_FSM_STATE_S[5];
    }


    public static class FE_FSM_STATE_S {
        short Ntransitions=0;
        FE_FSM_TRANS_S[] transition = new FE_FSM_TRANS_S[4];
    }


    public static class FE_FSM_TRANS_S {
        short next_state=0, is_fired=0;
    }


    public static class FE_DEVICE_SETTING_S {
        short new_setting=0, current_setting=0, status=0;
        short is_locked=0, is_enabled=0, is_active=0, is_automatic=0, is_new_setting=0;
        short[] device_index = new short[2];
        short offset=0, minimum_setting=0, maximum_setting=0, id=0;
        short[] t_created = new short[4], t_modified = new short[4], t_downloaded = new short[4];
        short[] owners_name = new short[10];
        short is_deleted=0;
        short[] unused = new short[3];

        /**
         * Loop counts are fixed literals rather than array lengths. Resizing an array without
         * changing its loop and getLength breaks the layout.
         */
        int expand(short[] data, int pos)
        {
            int i;
            try {
              new_setting=data[pos++];
              current_setting=data[pos++];
              status=data[pos++];
              is_locked=data[pos++];
              is_enabled=data[pos++];
              is_active=data[pos++];
              is_automatic=data[pos++];
              is_new_setting=data[pos++];
              for (i=0;i<2;i++) {
                 device_index[i]=data[pos++];
              }
              offset=data[pos++];
              minimum_setting=data[pos++];
              maximum_setting=data[pos++];
              id=data[pos++];
              for (i=0;i<4;i++) {
                 t_created[i]=data[pos++];
              }
              for (i=0;i<4;i++) {
                 t_modified[i]=data[pos++];
              }
              for (i=0;i<4;i++) {
                 t_downloaded[i]=data[pos++];
              }
              for (i=0;i<10;i++) {
                 owners_name[i]=data[pos++];
              }
              is_deleted=data[pos++];
              for (i=0;i<3;i++) {
                 unused[i]=data[pos++];
              }
            }
            catch(Exception e) {
               e.printStackTrace();
            }
            return pos;
        }

        /**
         * 8 single shorts + device_index 2 + 4 single shorts + three 4-short times (12) +
         * owners_name 10 + is_deleted 1 + unused 3 = 40.
         */
        int getLength() {
           return 40;
        }

        short[] compress()
        {
            short[] data=new short[getLength()];
            int pos=0;
            int i;
            try {
              data[pos++]=new_setting;
              data[pos++]=current_setting;
              data[pos++]=status;
              data[pos++]=is_locked;
              data[pos++]=is_enabled;
              data[pos++]=is_active;
              data[pos++]=is_automatic;
              data[pos++]=is_new_setting;
              for (i=0;i<2;i++) {
                 data[pos++]=device_index[i];
              }
              data[pos++]=offset;
              data[pos++]=minimum_setting;
              data[pos++]=maximum_setting;
              data[pos++]=id;
              for (i=0;i<4;i++) {
                 data[pos++]=t_created[i];
              }
              for (i=0;i<4;i++) {
                 data[pos++]=t_modified[i];
              }
              for (i=0;i<4;i++) {
                 data[pos++]=t_downloaded[i];
              }
              for (i=0;i<10;i++) {
                 data[pos++]=owners_name[i];
              }
              data[pos++]=is_deleted;
              for (i=0;i<3;i++) {
                 data[pos++]=unused[i];
              }
            }
            catch(Exception e) {
               e.printStackTrace();
            }
            return data;
        }
    }


    public static class FE_DIAGNOSTICS_S {
        short time=0, cycle_id=0, timeline_id=0;
        short[] events = new short[14];
        short Nrepetitions=0;
    }


    public static class FE_TIMELINE_CONTROL_S {
        short status=0, is_locked=0, is_immediate_switch=0;//if the play is immediate switch
        short id=0, type=0, source=0, Nrepetitions=0, sequencer_control=0;

        /**
         * Eight shorts in the same order compress writes them, matching getLength.
         */
        int expand(short[] data, int pos)
        {
            try {
              status=data[pos++];
              is_locked=data[pos++];
              is_immediate_switch=data[pos++];
              id=data[pos++];
              type=data[pos++];
              source=data[pos++];
              Nrepetitions=data[pos++];
              sequencer_control=data[pos++];
            }
            catch(Exception e) {
                e.printStackTrace();
            }
            return pos;
        }

        short[] compress()
        {
            short[] data=new short[getLength()];
            int pos=0;
            try {
              data[pos++]=status;
              data[pos++]=is_locked;
              data[pos++]=is_immediate_switch;
              data[pos++]=id;
              data[pos++]=type;
              data[pos++]=source;
              data[pos++]=Nrepetitions;
              data[pos++]=sequencer_control;
            }
            catch(Exception e) {
               e.printStackTrace();
            }
            return data;
        }

        int getLength() {
          return 8;
        }

    }


    public static class FE_PLAYING_MODULE_S {
        short status=0, is_locked=0, Nlogged=0, Nsettings=0;
        short[][] current_setting = new short[16][16];
    }


    /**
     * Diagnostic record for one placement attempt. It is never serialized, and all counters start
     * at zero.
     */
    public static class FE_SHIFT_DIAGNOSTICS_S {
        short cause_of_placement_failure=0, desired_tick=0, computed_tick=0;
        short module_index=0, repetition_index=0, levels_involved=0, timelines_involved=0, modules_involved=0, events_involved=0;
    }


    public static class FE_EVENT_SETUP_S {
        short Nevents=0;
        FE_EVENT_S[] setup = null;

        /**
         * setup is allocated here when it is missing or holds fewer than Nevents slots, and each
         * slot is replaced by a new FE_EVENT_S. If data is too short, the exception is printed and
         * pos stops where reading failed.
         */
        int expand(short[] data, int pos) {
            int i;
            try {
               Nevents=data[pos++];
               if (setup == null || setup.length < Nevents) {
                   setup = new FE_EVENT_S[Nevents];
               }
               for (i=0;i<Nevents;i++) {
                   setup[i] = new FE_EVENT_S();
                   pos=setup[i].expand(data, pos);
               }
            }
            catch(Exception e) {
               e.printStackTrace();
            }
            return pos;
        }

        /**
         * One short for the count plus each event's own length. For example, 3 events give 1 + 3*6
         * = 19.
         */
        int getLength() {
            int l=1;
            for (int i=0;i<Nevents;i++) {
               l+=setup[i].getLength();
            }
            return l;
        }

        /**
         * Writes the count first and then each event in order, the same layout expand reads. Only
         * the first Nevents entries of setup are written.
         */
        short[] compress()
        {
            short[] data = new short[getLength()];
            short[] d;
            int pos=0;
            int i, k;
            try {
                data[pos++]=Nevents;
                for (i=0;i<Nevents;i++) {
                   d = setup[i].compress();
                   for (k=0;k<d.length;k++) {
                      data[pos++] = d[k];
                   }
                }
            }
            catch(Exception e) {
               e.printStackTrace();
            }
            return data;
        }
    }


    public static class FE_EVENT_S {
        short ntry=0, ip=0, port=0, bitset=0, destination_index=0, event=0;

        /**
         * Six shorts in declaration order, matching getLength and compress.
         */
        int expand(short[] data, int pos) {
            try {
               ntry=data[pos++];
               ip=data[pos++];
               port=data[pos++];
               bitset=data[pos++];
               destination_index=data[pos++];
               event=data[pos++];
            }
            catch(Exception e) {
               e.printStackTrace();
            }
            return pos;
        }

        int getLength() {
            return 6;
        }

        short[] compress()
        {
            short[] data = new short[getLength()];
            int pos=0;
            try {
                data[pos++]=ntry;
                data[pos++]=ip;
                data[pos++]=port;
                data[pos++]=bitset;
                data[pos++]=destination_index;
                data[pos++]=event;
            }
            catch(Exception e) {
               e.printStackTrace();
            }
            return data;
        }
    }




    public void expand(int type, int arrayIdx, short[] data) {
      // Dispatches one incoming block by numeric type. An unknown type falls through the switch
      // and the data is ignored.
      switch (type) {
         case 7:
            gTestedBuffer.outer.saved_timeline = new FE_SAVED_TIMELINE_S();
            gTestedBuffer.outer.saved_timeline.expand(data, 0);
            break;
         case 8:
            gTestedBuffer.outer.resolved_timeline = new FE_RESOLVED_TIMELINE_S();
            gTestedBuffer.outer.resolved_timeline.expand(data, 0);
            break;
         case 9:
            gTestedBuffer.outer.played_timeline = new FE_PLAYED_TIMELINE_S();
            gTestedBuffer.outer.played_timeline.expand(data, 0);
            break;

         // Cases 1 to 3 keep the caller's array itself, so later changes to data show up in the
         // repository. arrayIdx must be below 256, 256 and 64 respectively.
         case 1:
            gTimelineRepository[arrayIdx] = data;
            break;
         case 2:
            gModuleRepository[arrayIdx] = data;
            break;
         case 3:
            gStateRepository[arrayIdx] = data;
            break;

         // These globals start as null and are never created here, so they must be set before a
         // block of this type arrives.
         case 11:
            gFeSetup.expand(data, 0);
            break;

         case 18:
            gGlobalParameters.expand(data, 0);
            break;
         case 19:
            gPlayingParameters.expand(data, 0);
            break;
         // Unlike names, device and ramp entries are not created here. The element at arrayIdx
         // must already exist, and its fields are overwritten in place.
         case 4:
            gDeviceSetting[arrayIdx].expand(data, 0);
            break;
         case 5:
            gRampSetting[arrayIdx].expand(data, 0);
            break;

         // Name records are rebuilt from scratch on every block, so a partial read never mixes
         // with an older record.
         case 12:
            gTimelineNames[arrayIdx] = new FE_TIMELINE_NAMES_S();
            gTimelineNames[arrayIdx].expand(data, 0);
            break;

         case 14:
            gStateNames[arrayIdx] = new FE_STATE_NAMES_S();
            gStateNames[arrayIdx].expand(data, 0);
            break;

         case 13:
            gModuleNames[arrayIdx] = new FE_MODULE_NAMES_S();
            gModuleNames[arrayIdx].expand(data, 0);
            break;


         case 26:
            gEventSetup.expand(data, 0);
            break;

       }
    }


    /**
     * Both int arguments are ignored, and the message goes out with a "Log" prefix.
     */
    public void disp_log(String msg, int dummy1, int dummy2)
    {
          action("Log"+msg);

    }


    public static void setString(String str, short[] data)  //packs two characters per short, the first one in the low byte
    {
        // An odd length is rounded up so the last character still gets a short, and its missing
        // partner byte stays 0. For example, "ABC" gives len 4 and two shorts.
        int len = str.length()%2==0 ? str.length() : str.length()+1;
        int pos=0;
        for (int i=0;i<len/2;i++) {
            byte[] b = {0, 0};
            try {
               b[0]=(byte)str.charAt(2*i+0);
            }
            catch(Exception e) {}
            // Past the end of the string charAt throws; the empty catch leaves b[1] at 0, which
            // pads an odd-length string.
            try {
               b[1]=(byte)str.charAt(2*i+1);
            }
            catch(Exception e) {}
            // Characters that do not fit in data are dropped without notice. Slots after the last
            // one written keep their old contents, so a shorter name does not clear a longer one
            // unless the caller zeroes data first.
            if (pos<data.length) {
               // High byte is the second character and low byte the first. For example, 'A' (65)
               // and 'B' (66) give 256*66+65 = 16961.
               data[pos++]=(short)(256*b[1]+b[0]);
            }
        }
    }


    public static String getString(short[] data)  //unpacks two characters per short, zero bytes become blanks
    {
        byte[] b = new byte[2*data.length];
        for (int i=0;i<data.length;i++) {
            byte lo=(byte)(0xff & data[i]);
            // The short is sign-extended to int before masking, so 0xff00 and the division by 256
            // keep the high byte in 0..255. For example, 16961 gives lo 65 and hi 66, which reads
            // back as "AB".
            byte hi=(byte)((0xff00 & data[i])/256);
            // Zero bytes turn into blanks so the trim below can strip padding. A zero inside the
            // text stays as an interior blank.
            b[2*i+0] = lo==0 ? (byte)32 : lo;
            b[2*i+1] = hi==0 ? (byte)32 : hi;
        }
        // The bytes are decoded with the platform default charset. trim removes only leading and
        // trailing blanks and control characters.
        return new String(b).trim();
    }

	/***************************************************************************
	 * 
	 * Time Line State related types
	 * 
	 **************************************************************************/
	public static class FE_STATE_NAMES_S {
		short id;
		short state;
		short[] name;
		short[] owners_name;
		short[] t_created;
		short[] t_modified;
		short[] t_downloaded;
		short is_deleted;
		short[] unused;

		public FE_STATE_NAMES_S() {
			id = state = 0;
			is_deleted = 0;
			name = new short[32];
			owners_name = new short[10];
			t_created = new short[2];
			t_modified = new short[2];
			t_downloaded = new short[2];
			unused = new short[3];
		}

		/**
		 * Reads the fixed 54-word layout starting at index i and returns the index just past it.
		 * Arrays are filled in place, so references already held to name or the time arrays see
		 * the new values.
		 */
		int expand(short[] data, int i) {
			try {
				id = data[i++];
				state = data[i++];
				for (int j = 0; j < name.length; j++)
					name[j] = data[i++];
				for (int j = 0; j < owners_name.length; j++)
					owners_name[j] = data[i++];
				for (int j = 0; j < t_created.length; j++)
					t_created[j] = data[i++];
				for (int j = 0; j < t_modified.length; j++)
					t_modified[j] = data[i++];
				for (int j = 0; j < t_downloaded.length; j++)
					t_downloaded[j] = data[i++];
				is_deleted = data[i++];
				for (int j = 0; j < unused.length; j++)
					unused[j] = data[i++];
			} catch (Exception e) {
				// If data runs out, the exception is printed and the index reached so far is
				// returned. Fields past that point keep their earlier values, and the caller gets
				// no other sign of the failure.
				e.printStackTrace();
			}
			return i;
		}

		/**
		 * Fixed at 2 + 32 name + 10 owner + 3 × 2 time words + 1 flag + 3 unused = 54. This holds
		 * only while the arrays keep the lengths set in the constructor.
		 */
		int getLength() {
			return 54;
		}

		/**
		 * Writes fields in exactly the order expand reads them, so a round trip through compress
		 * and expand gives back the same values. Any field added or moved must change both methods
		 * and getLength.
		 */
		short[] compress() {
			short[] data = new short[getLength()];
			try {
				int i = 0;
				data[i++] = id;
				data[i++] = state;
				for (int j = 0; j < name.length; j++)
					data[i++] = name[j];
				for (int j = 0; j < owners_name.length; j++)
					data[i++] = owners_name[j];
				for (int j = 0; j < t_created.length; j++)
					data[i++] = t_created[j];
				for (int j = 0; j < t_modified.length; j++)
					data[i++] = t_modified[j];
				for (int j = 0; j < t_downloaded.length; j++)
					data[i++] = t_downloaded[j];
				data[i++] = is_deleted;
				for (int j = 0; j < unused.length; j++)
					data[i++] = unused[j];
			} catch (Exception e) {
				e.printStackTrace();
			}
			return data;
		}
	}


	/**
	 * Plain holder with no packing. tag has 16 rows, each null until assigned, alongside the 16
	 * entries of Ntags.
	 */
	public static class FE_STATE_ELEMENT_S {
		short element;
		short[] delta_range;
		short[] reps_range;
		short[] Ntags;
		short[][] tag;

		public FE_STATE_ELEMENT_S() {
			delta_range = new short[3];
			reps_range = new short[3];
			Ntags = new short[16];
			tag = new short[16][];
		}
	}


	/**
	 * Plain holder; element stays null until a caller supplies it.
	 */
	public static class FE_STATE_MACHINE_S {
		short is_event_driven;
		short machine_index;
		short destination_index;
		short Nsubsystems;
		short Nelements;
		FE_STATE_ELEMENT_S[] element;

		public FE_STATE_MACHINE_S() {
			element = null;
		}
	}


	/**
	 * Carries the same header fields and array sizes as FE_STATE_NAMES_S, plus the machine list.
	 * It has no packing methods.
	 */
	public static class FE_STATE_S {
		short id;
		short state;
		short[] name;
		short[] owners_name;
		short[] t_created;
		short[] t_modified;
		short[] t_downloaded;
		short is_deleted;
		short[] unused;
		short Nmachines;
		FE_STATE_MACHINE_S[] machine;

		public FE_STATE_S() {
			id = state = Nmachines = 0;
			name = new short[32];
			owners_name = new short[10];
			t_created = new short[2];
			t_modified = new short[2];
			t_downloaded = new short[2];
			unused = new short[3];
			machine = null;
		}
	}


	/**
	 * Same field set and initial sizes as FE_STATE_S.
	 */
	public static class DB_STATE_S {
		short id;
		short state;
		short[] name;
		short[] owners_name;
		short[] t_created;
		short[] t_modified;
		short[] t_downloaded;
		short is_deleted;
		short[] unused;
		short Nmachines;
		FE_STATE_MACHINE_S[] machine;

		public DB_STATE_S() {
			id = state = Nmachines = 0;
			name = new short[32];
			owners_name = new short[10];
			t_created = new short[2];
			t_modified = new short[2];
			t_downloaded = new short[2];
			unused = new short[3];
			machine = null;
		}
	}


	public static class FE_ATTRIBUTE_S {
		short id;
		short device_index;
		short element_index;
		short subsystem_index;
		short source;
		short parameter;

		public FE_ATTRIBUTE_S() {
			id = device_index = element_index = 0;
			subsystem_index = source = parameter = 0;
		}

		/**
		 * Six words in declaration order. Nested readers rely on it consuming exactly getLength()
		 * words.
		 */
		int expand(short[] data, int i) {
			try {
				id = data[i++];
				device_index = data[i++];
				element_index = data[i++];
				subsystem_index = data[i++];
				source = data[i++];
				parameter = data[i++];
			} catch (Exception e) {
				e.printStackTrace();
			}
			return i;
		}

		int getLength() {
			return 6;
		}

		short[] compress() {
			short[] data = new short[getLength()];
			int i = 0;
			try {
				data[i++] = id;
				data[i++] = device_index;
				data[i++] = element_index;
				data[i++] = subsystem_index;
				data[i++] = source;
				data[i++] = parameter;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return data;
		}
	}


	/**
	 * Packed layout is 18 shorts: destination_index, event, then the 16 state values.
	 */
	public static class FE_SAVED_ELEMENT_S {
		short destination_index;
		short event;
		short[] state;

		public FE_SAVED_ELEMENT_S() {
			destination_index = event = 0;
			state = new short[16];
		}

		/**
		 * Replaces state with a fresh 16-word array on every call, so a reference taken to the old
		 * array no longer follows this element.
		 */
		int expand(short[] data, int i) {
			try {
				destination_index = data[i++];
				event = data[i++];
				state = new short[16];
				for (int j = 0; j < state.length; j++)
					state[j] = data[i++];
			} catch (Exception e) {
				e.printStackTrace();
			}
			return i;
		}

		int getLength() {
			return 18;
		}

		/**
		 * The loop is bounded by the constant 16, not state.length, so state must hold at least 16
		 * entries. 2 + 16 = 18 words, matching getLength.
		 */
		short[] compress() {
			short[] data = new short[getLength()];
			int i = 0;
			try {
				data[i++] = destination_index;
				data[i++] = event;
				for (int j = 0; j < 16; j++)
					data[i++] = state[j];
			} catch (Exception e) {
				e.printStackTrace();
			}
			return data;
		}
	}


	public static class FE_RESOLVED_ELEMENT_S {
		short destination_index;
		short event;
		short[] state;
		short delta_ticks;
		short shift_ticks;
		short Nrepetitions;
		short holdoff_ticks;

		public FE_RESOLVED_ELEMENT_S() {
			destination_index = event = delta_ticks = shift_ticks = Nrepetitions = holdoff_ticks = 0;
			state = new short[16];
		}

		int expand(short[] data, int i) {
			return i;
		}

		int getLength() {
			return 6;
		}

		short[] compress() {
			return new short[getLength()];
		}
	}


	public static class FE_PLACED_ELEMENT_S {
		short tick;
		short mod_id;
		short level_index;
		short tln_index;
		short mod_index;
		short is_coupled;
		short coupled_index;
		short repeat_period;
		short destination_index;
		short event;
		short[] state;
		short delta_ticks;
		short holdoff_ticks;

		public FE_PLACED_ELEMENT_S() {
			tick = mod_id = level_index = tln_index = mod_index = is_coupled = coupled_index = repeat_period = 0;
			destination_index = event = delta_ticks = holdoff_ticks = 0;
			state = new short[16];
		}

		/**
		 * Unlike the saved element, state is filled in place rather than reallocated.
		 */
		int expand(short[] data, int i) {
			try {
				tick = data[i++];
				mod_id = data[i++];
				level_index = data[i++];
				tln_index = data[i++];
				mod_index = data[i++];
				is_coupled = data[i++];
				coupled_index = data[i++];
				repeat_period = data[i++];
				destination_index = data[i++];
				event = data[i++];
				for (int j = 0; j < 16; j++)
					state[j] = data[i++];
				delta_ticks = data[i++];
				holdoff_ticks = data[i++];
			} catch (Exception e) {
				e.printStackTrace();
			}
			return i;
		}

		/**
		 * 10 single words + 16 state words + delta_ticks and holdoff_ticks = 28.
		 */
		int getLength() {
			return 28;
		}

		short[] compress() {
			short[] data = new short[getLength()];
			try {
				int i = 0;
				data[i++] = tick;
				data[i++] = mod_id;
				data[i++] = level_index;
				data[i++] = tln_index;
				data[i++] = mod_index;
				data[i++] = is_coupled;
				data[i++] = coupled_index;
				data[i++] = repeat_period;
				data[i++] = destination_index;
				data[i++] = event;
				for (int j = 0; j < 16; j++)
					data[i++] = state[j];
				data[i++] = delta_ticks;
				data[i++] = holdoff_ticks;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return data;
		}
	}


	/**
	 * One event sent to destination_index on Nrepetitions consecutive ticks, starting delta_ticks
	 * after each placement of its module.
	 */
	public static class FE_PLAYED_ELEMENT_S {
		short destination_index;
		short event;
		short[] state;
		short delta_ticks;
		short Nrepetitions;

		public FE_PLAYED_ELEMENT_S() {
			destination_index = event = delta_ticks = Nrepetitions = 0;
			state = new short[16];
		}

		int expand(short[] data, int i) {
			return i;
		}

		int getLength() {
			return 6;
		}

		short[] compress() {
			return new short[getLength()];
		}
	}


	public static class FE_SAVED_MODULE_S {
		short id;
		short category;
		short state;
		short[] name;
		short[] owners_name;
		short[] approved_by;
		short unused[];
		short[] t_created;
		short[] t_modified;
		short[] t_downloaded;
		short[] t_approved;
		short is_approved;
		short is_deleted;
		short is_automatic;
		short Nattributes;
		short Nelements;
		FE_ATTRIBUTE_S[] attribute;
		FE_SAVED_ELEMENT_S[] element;

		public FE_SAVED_MODULE_S() {
			id = state = category = is_approved = is_deleted = is_automatic = Nattributes = Nelements = 0;
			name = new short[32];
			owners_name = new short[10];
			approved_by = new short[10];
			unused = new short[2];
			t_created = new short[2];
			t_modified = new short[2];
			t_downloaded = new short[2];
			t_approved = new short[2];
			attribute = null;
			element = null;
		}

		/**
		 * Wire order differs from declaration order: unused comes after the three flags, then the
		 * two counts, then all attributes, then all elements. Each nested expand advances i, so
		 * the counts read here decide how much of data is consumed.
		 */
		int expand(short[] data, int i) {
			try {
				id = data[i++];
				category = data[i++];
				state = data[i++];
				for (int j = 0; j < name.length; j++)
					name[j] = data[i++];
				for (int j = 0; j < owners_name.length; j++)
					owners_name[j] = data[i++];
				for (int j = 0; j < approved_by.length; j++)
					approved_by[j] = data[i++];
				for (int j = 0; j < t_created.length; j++)
					t_created[j] = data[i++];
				for (int j = 0; j < t_modified.length; j++)
					t_modified[j] = data[i++];
				for (int j = 0; j < t_downloaded.length; j++)
					t_downloaded[j] = data[i++];
				for (int j = 0; j < t_approved.length; j++)
					t_approved[j] = data[i++];
				is_approved = data[i++];
				is_deleted = data[i++];
				is_automatic = data[i++];
				for (int j = 0; j < unused.length; j++)
					unused[j] = data[i++];
				Nattributes = data[i++];
				Nelements = data[i++];
				// Counts come straight from data. A negative count throws here and is caught
				// below, leaving attribute and element from the previous state. Zero gives empty
				// arrays.
				attribute = new FE_ATTRIBUTE_S[Nattributes];
				for (int j = 0; j < Nattributes; j++) {
					attribute[j] = new FE_ATTRIBUTE_S();
					i = attribute[j].expand(data, i);
				}
				element = new FE_SAVED_ELEMENT_S[Nelements];
				for (int j = 0; j < Nelements; j++) {
					element[j] = new FE_SAVED_ELEMENT_S();
					i = element[j].expand(data, i);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return i;
		}

		/**
		 * Header is 3 + 32 + 10 + 10 + 4 × 2 time words + 3 flags + 2 unused + 2 counts = 70. With
		 * 2 attributes and 3 elements it is 70 + 2 × 6 + 3 × 18 = 136. attribute and element must
		 * hold at least Nattributes and Nelements entries. After construction both are null, so
		 * only zero counts work until expand or a caller fills them.
		 */
		int getLength() {
			int i = 70;
			for (int j = 0; j < Nattributes; j++)
				i += attribute[j].getLength();
			for (int j = 0; j < Nelements; j++)
				i += element[j].getLength();
			return i;
		}

		/**
		 * getLength runs before the try, so a count larger than its array throws out of compress
		 * rather than being printed.
		 */
		short[] compress() {
			short[] data = new short[getLength()];
			int i = 0;
			try {
				data[i++] = id;
				data[i++] = category;
				data[i++] = state;
				for (int j = 0; j < name.length; j++)
					data[i++] = name[j];
				for (int j = 0; j < owners_name.length; j++)
					data[i++] = owners_name[j];
				for (int j = 0; j < approved_by.length; j++)
					data[i++] = approved_by[j];
				for (int j = 0; j < t_created.length; j++)
					data[i++] = t_created[j];
				for (int j = 0; j < t_modified.length; j++)
					data[i++] = t_modified[j];
				for (int j = 0; j < t_downloaded.length; j++)
					data[i++] = t_downloaded[j];
				for (int j = 0; j < t_approved.length; j++)
					data[i++] = t_approved[j];
				data[i++] = is_approved;
				data[i++] = is_deleted;
				data[i++] = is_automatic;
				for (int j = 0; j < unused.length; j++)
					data[i++] = unused[j];
				data[i++] = Nattributes;
				data[i++] = Nelements;
				// Attributes must be written before elements to match the order expand reads them.
				for (int j = 0; j < Nattributes; j++) {
					short[] data1 = attribute[j].compress();
					for (int k = 0; k < data1.length; k++)
						data[i++] = data1[k];
				}
				for (int j = 0; j < Nelements; j++) {
					short[] data1 = element[j].compress();
					for (int k = 0; k < data1.length; k++)
						data[i++] = data1[k];
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return data;
		}
	}


	public static class FE_TUNED_MODULE_S {
		short id;
		short Nattributes;
		FE_ATTRIBUTE_S[] attribute;

		public FE_TUNED_MODULE_S() {
			id = Nattributes = 0;
			attribute = null;
		}

		/**
		 * Layout is id, count, then count × 6 attribute words.
		 */
		int expand(short[] data, int i) {
			try {
				id = data[i++];
				Nattributes = data[i++];
				attribute = new FE_ATTRIBUTE_S[Nattributes];
				for (int j = 0; j < Nattributes; j++) {
					attribute[j] = new FE_ATTRIBUTE_S();
					i = attribute[j].expand(data, i);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return i;
		}

		/**
		 * 2 + 6 × Nattributes; for example, 4 attributes give 26 words.
		 */
		int getLength() {
			int i = 2;
			for (int j = 0; j < Nattributes; j++)
				i += attribute[j].getLength();
			return i;
		}

		short[] compress() {
			short[] data = new short[getLength()];
			int i = 0;
			try {
				data[i++] = id;
				data[i++] = Nattributes;
				for (int j = 0; j < Nattributes; j++) {
					short[] data1 = attribute[j].compress();
					for (int k = 0; k < data1.length; k++)
						data[i++] = data1[k];
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return data;
		}
	}


	public static class FE_PLAYED_MODULE_S {
		short id;
		short state;
		short width;
		short is_ntf_on;
		short[] unused_shorts;
		short Nplacements;
		short Nelements;
		short[] placement;
		FE_PLAYED_ELEMENT_S[] element;

		public FE_PLAYED_MODULE_S() {
			id = state = width = is_ntf_on = Nplacements = Nelements = 0;
			unused_shorts = new short[4];
			placement = null;
			element = null;
		}

		int expand(short[] data, int i) {
			return i;
		}

		int getLength() {
			return 6;
		}

		short[] compress() {
			return new short[getLength()];
		}
	}


	public static class FE_RESOLVED_MODULE_S {
		short id;
		short state;
		short is_inner_timeline;
		short Ninnermodules;
		short reference_id;
		short is_module_active;
		short start_tick;
		short delta_ticks;
		short Nrepetitions;
		short type_of_placement;
		short end_tick;
		short switching_end_tick;
		short total_tick;
		short is_coupling_enabled;
		short coupling_index;
		short is_ntf_on;
		short played_index;
		short width;
		short supercycle_width;
		short minimum_start_tick;
		short minimum_repeat_period;
		short maximum_repetitions;
		short maximum_end_tick;
		short is_selected;
		short un_selectable;
		short overlap_ticks;
		short[] unused_shorts;
		short Nelements;
		short[] tunable;
		FE_RESOLVED_ELEMENT_S[] element;

		public FE_RESOLVED_MODULE_S() {
			id = state = is_inner_timeline = Ninnermodules = reference_id = 0;
			is_module_active = start_tick = delta_ticks = Nrepetitions = type_of_placement = 0;
			end_tick = switching_end_tick = total_tick = is_coupling_enabled = coupling_index = 0;
			is_ntf_on = played_index = width = supercycle_width = minimum_start_tick = minimum_repeat_period = 0;
			maximum_repetitions = maximum_end_tick = is_selected = un_selectable = overlap_ticks = Nelements = 0;
			unused_shorts = new short[4];
			tunable = new short[512];
			element = null;
		}

		int expand(short[] data, int i) {
			return i;
		}

		int getLength() {
			return 6;
		}

		short[] compress() {
			return new short[getLength()];
		}
	}


	public static class FE_SAVED_TIMELINE_S {
		short id;
		short category;
		short state;
		short[] name;
		short[] owners_name;
		short[] inservice_by;
		short[] t_created;
		short[] t_modified;
		short[] t_downloaded;
		short[] t_inservice;
		short[] t_sequencer;
		short is_inservice;
		short is_deleted;
		short[] unused;
		short Nattributes;
		short Nmodules;
		FE_ATTRIBUTE_S[] attribute;
		FE_TUNED_MODULE_S[] module;

		public FE_SAVED_TIMELINE_S() {
			id = category = state = 0;
			name = new short[32];
			owners_name = new short[10];
			inservice_by = new short[10];
			t_created = new short[2];
			t_modified = new short[2];
			t_downloaded = new short[2];
			t_inservice = new short[2];
			t_sequencer = new short[2];
			is_inservice = is_deleted = 0;
			unused = new short[3];
			Nattributes = Nmodules = 0;
			attribute = null;
			// Always 32 slots regardless of Nmodules. Unused slots stay null, so Nmodules must not
			// exceed 32.
			module = new FE_TUNED_MODULE_S[32];
		}

		int expand(short[] data, int i) {
			try {
				id = data[i++];
				category = data[i++];
				state = data[i++];
				for (int j = 0; j < name.length; j++)
					name[j] = data[i++];
				for (int j = 0; j < owners_name.length; j++)
					owners_name[j] = data[i++];
				for (int j = 0; j < inservice_by.length; j++)
					inservice_by[j] = data[i++];
				for (int j = 0; j < t_created.length; j++)
					t_created[j] = data[i++];
				for (int j = 0; j < t_modified.length; j++)
					t_modified[j] = data[i++];
				for (int j = 0; j < t_downloaded.length; j++)
					t_downloaded[j] = data[i++];
				for (int j = 0; j < t_inservice.length; j++)
					t_inservice[j] = data[i++];
				for (int j = 0; j < t_sequencer.length; j++)
					t_sequencer[j] = data[i++];
				is_inservice = data[i++];
				is_deleted = data[i++];
				for (int j = 0; j < unused.length; j++)
					unused[j] = data[i++];
				Nattributes = data[i++];
				Nmodules = data[i++];
				attribute = new FE_ATTRIBUTE_S[Nattributes];
				for (int j = 0; j < Nattributes; j++) {
					attribute[j] = new FE_ATTRIBUTE_S();
					i = attribute[j].expand(data, i);
				}
				// Reallocated at 32 on each expand. If Nmodules is above 32, reading stops at slot
				// 32 with the exception printed and later modules are left unread.
				module = new FE_TUNED_MODULE_S[32];
				for (int j = 0; j < Nmodules; j++) {
					module[j] = new FE_TUNED_MODULE_S();
					i = module[j].expand(data, i);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return i;
		}

		/**
		 * Header is 3 + 32 + 10 + 10 + 5 × 2 time words + 2 flags + 3 unused + 2 counts = 72, plus
		 * each attribute's 6 words and each module's own length.
		 */
		int getLength() {
			int i = 72;
			for (int j = 0; j < Nattributes; j++)
				i += attribute[j].getLength();
			for (int j = 0; j < Nmodules; j++)
				i += module[j].getLength();
			return i;
		}

		short[] compress() {
			short[] data = new short[getLength()];
			int i = 0;
			try {
				data[i++] = id;
				data[i++] = category;
				data[i++] = state;
				for (int j = 0; j < name.length; j++)
					data[i++] = name[j];
				for (int j = 0; j < owners_name.length; j++)
					data[i++] = owners_name[j];
				for (int j = 0; j < inservice_by.length; j++)
					data[i++] = inservice_by[j];
				for (int j = 0; j < t_created.length; j++)
					data[i++] = t_created[j];
				for (int j = 0; j < t_modified.length; j++)
					data[i++] = t_modified[j];
				for (int j = 0; j < t_downloaded.length; j++)
					data[i++] = t_downloaded[j];
				for (int j = 0; j < t_inservice.length; j++)
					data[i++] = t_inservice[j];
				for (int j = 0; j < t_sequencer.length; j++)
					data[i++] = t_sequencer[j];
				data[i++] = is_inservice;
				data[i++] = is_deleted;
				for (int j = 0; j < unused.length; j++)
					data[i++] = unused[j];
				data[i++] = Nattributes;
				data[i++] = Nmodules;
				for (int j = 0; j < Nattributes; j++) {
					short[] data1 = attribute[j].compress();
					for (int k = 0; k < data1.length; k++)
						data[i++] = data1[k];
				}
				// Each tuned module's length depends on its own attribute count, so the total is
				// known only by asking each module.
				for (int j = 0; j < Nmodules; j++) {
					short[] data1 = module[j].compress();
					for (int k = 0; k < data1.length; k++)
						data[i++] = data1[k];
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return data;
		}
	}

 /* FE_PLAYED_BUFFER_S */

	/**
	 * Current and next settings for the continuous and one-shot kinds, plus global counts. It
	 * serializes to a fixed block of 25 shorts.
	 */
	public static class FE_SETUP_S {
		short current_continuous_id;
		short current_oneshot_id;
		short Ncurrent_continuous_reps;
		short Ncurrent_oneshot_reps;
		short current_continuous_sequencer;
		short current_oneshot_sequencer;
		short current_continuous_length;
		short current_oneshot_length;
		short next_continuous_id;
		short next_oneshot_id;
		short Nnext_continuous_reps;
		short Nnext_oneshot_reps;
		short next_continuous_sequencer;
		short next_oneshot_sequencer;
		short next_continuous_length;
		short next_oneshot_length;
		short Ntimelines;
		short Nmodules;
		short Nstates;
		short Ndevices;
		short Nramps;
		short unused[];

		public FE_SETUP_S() {
			this.current_continuous_id = 0;
			this.current_oneshot_id = 0;
			this.Ncurrent_continuous_reps = 0;
			this.Ncurrent_oneshot_reps = 0;
			this.current_continuous_sequencer = 0;
			this.current_oneshot_sequencer = 0;
			this.current_continuous_length = 0;
			this.current_oneshot_length = 0;
			this.next_continuous_id = 0;
			this.next_oneshot_id = 0;
			this.Nnext_continuous_reps = 0;
			this.Nnext_oneshot_reps = 0;
			this.next_continuous_sequencer = 0;
			this.next_oneshot_sequencer = 0;
			this.next_continuous_length = 0;
			this.next_oneshot_length = 0;
			this.Ntimelines = 0;
			this.Nmodules = 0;
			this.Nstates = 0;
			this.Ndevices = 0;
			this.Nramps = 0;
			this.unused = new short[4];
		}

		/**
		 * Reads 25 shorts in declaration order from pos. The same order is used by compress and by
		 * the setup slot inside FE_PLAYING_PARAMETERS_S.
		 */
		int expand(short[] input_buffer, int pos) {
			int i = pos;
			try {
				current_continuous_id = input_buffer[i++];
				current_oneshot_id = input_buffer[i++];
				Ncurrent_continuous_reps = input_buffer[i++];
				Ncurrent_oneshot_reps = input_buffer[i++];
				current_continuous_sequencer = input_buffer[i++];
				current_oneshot_sequencer = input_buffer[i++];
				current_continuous_length = input_buffer[i++];
				current_oneshot_length = input_buffer[i++];
				next_continuous_id = input_buffer[i++];
				next_oneshot_id = input_buffer[i++];
				Nnext_continuous_reps = input_buffer[i++];
				Nnext_oneshot_reps = input_buffer[i++];
				next_continuous_sequencer = input_buffer[i++];
				next_oneshot_sequencer = input_buffer[i++];
				next_continuous_length = input_buffer[i++];
				next_oneshot_length = input_buffer[i++];
				Ntimelines = input_buffer[i++];
				Nmodules = input_buffer[i++];
				Nstates = input_buffer[i++];
				Ndevices = input_buffer[i++];
				Nramps = input_buffer[i++];
				for (int j = 0; j < unused.length; j++) {
					unused[j] = input_buffer[i++];
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return (i);
		}

		/**
		 * 25 = 21 scalar fields + unused.length (4). This must be changed together with expand,
		 * compress and the size of unused.
		 */
		int getLength() {
			int _int_length_ = (25);
			return (_int_length_);
		}

		/**
		 * The output is exactly getLength() shorts. If unused grew beyond 4 without a change to
		 * getLength, the extra writes would throw inside the try and be dropped after printing.
		 */
		short[] compress() {
			int _int_length_ = getLength();
			short[] _output_buf_ = new short[_int_length_];
			try {
				int i = 0;
				_output_buf_[i++] = current_continuous_id;
				_output_buf_[i++] = current_oneshot_id;
				_output_buf_[i++] = Ncurrent_continuous_reps;
				_output_buf_[i++] = Ncurrent_oneshot_reps;
				_output_buf_[i++] = current_continuous_sequencer;
				_output_buf_[i++] = current_oneshot_sequencer;
				_output_buf_[i++] = current_continuous_length;
				_output_buf_[i++] = current_oneshot_length;
				_output_buf_[i++] = next_continuous_id;
				_output_buf_[i++] = next_oneshot_id;
				_output_buf_[i++] = Nnext_continuous_reps;
				_output_buf_[i++] = Nnext_oneshot_reps;
				_output_buf_[i++] = next_continuous_sequencer;
				_output_buf_[i++] = next_oneshot_sequencer;
				_output_buf_[i++] = next_continuous_length;
				_output_buf_[i++] = next_oneshot_length;
				_output_buf_[i++] = Ntimelines;
				_output_buf_[i++] = Nmodules;
				_output_buf_[i++] = Nstates;
				_output_buf_[i++] = Ndevices;
				_output_buf_[i++] = Nramps;
				for (int j = 0; j < unused.length; j++) {
					_output_buf_[i++] = unused[j];
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return (_output_buf_);
		}

	}

 /* FE_SETUP_S */

	/**
	 * Playing state serialized as one flat block of shorts. The fixed-size arrays set in the
	 * constructor determine the block length, so changing any array size changes the wire layout.
	 */
	public static class FE_PLAYING_PARAMETERS_S {
		short is_booting;
		short is_timeline_set;
		short is_control_set;
		short is_writer_active;
		FE_SETUP_S setup;
		short current_timeline_id;
		short next_timeline_id;
		short length_of_supercycle;
		short last_continuous_length;
		short last_oneshot_length;
		short addition_to_supercycle;
		short last_addition_to_supercycle;
		short diagnostics_slot;
		short supercycle_index;
		short is_chl_synch_on;
		short chl_synch_ticks;
		short previous_module_state[];
		short previous_states[][];
		short previous_mdat[][];
		short is_task_lockout_on;
		short minimum_ticks_needed_to_switch;
		short maximum_ticks_before_lockout;
		short bs_study_delta;
		short ntf_percent_usage;
		short is_ntf_enabled;
		short is_ntf_requested;
		short ntf_total_time;
		short ntf_ramp_time;
		short ntf_min_time;
		short is_ntf_permited;
		short ntf_permit_period;
		short ntf_permit_time_on;
		short is_ntf_on;
		short ntf_index[];
		short Nntf_stealable[];
		short ntf_flag[];
		short desired_ntf_percent[];
		short computed_ntf_percent[];
		short bs_duty[];
		short NlookAheadTicks;
		short is_energy_conserved;
		short Nsettings[];
		short is_machine_enabled;
		short max_ntf_pulses[];
		short unused[];
		short is_mdat_enabled[];
		short is_states_enabled[];
		short max_booster_rate;
		short boone_tag;
		short max_boone_rate;
		short desired_boone_rate;
		short tested_boone_rate;
		short computed_boone_rate[];
		short study_tag;
		short max_study_rate;
		short desired_study_rate;
		short tested_study_rate;
		short computed_study_rate[];
		short current_continuous_length;
		short current_continuous_switching_length;
		short current_oneshot_length;
		short current_oneshot_switching_length;
		short next_continuous_length;
		short next_continuous_switching_length;
		short next_oneshot_length;
		short next_oneshot_switching_length;
		short switching_length_of_supercycle;
		short last_continuous_switching_length;
		short last_oneshot_switching_length;

		/**
		 * Array sizes here are part of the serialized layout. For example, unused is 14 shorts and
		 * is_mdat_enabled and is_states_enabled are 16 each.
		 */
		public FE_PLAYING_PARAMETERS_S() {
			this.is_booting = 0;
			this.is_timeline_set = 0;
			this.is_control_set = 0;
			this.is_writer_active = 0;
			this.setup = new FE_SETUP_S();
			this.current_timeline_id = 0;
			this.next_timeline_id = 0;
			this.length_of_supercycle = 0;
			this.last_continuous_length = 0;
			this.last_oneshot_length = 0;
			this.addition_to_supercycle = 0;
			this.last_addition_to_supercycle = 0;
			this.diagnostics_slot = 0;
			this.supercycle_index = 0;
			this.is_chl_synch_on = 0;
			this.chl_synch_ticks = 0;
			this.previous_module_state = new short[32];
			this.previous_states = new short[16][16];
			this.previous_mdat = new short[16][16];
			this.is_task_lockout_on = 0;
			this.minimum_ticks_needed_to_switch = 0;
			this.maximum_ticks_before_lockout = 0;
			this.bs_study_delta = 0;
			this.ntf_percent_usage = 0;
			this.is_ntf_enabled = 0;
			this.is_ntf_requested = 0;
			this.ntf_total_time = 0;
			this.ntf_ramp_time = 0;
			this.ntf_min_time = 0;
			this.is_ntf_permited = 0;
			this.ntf_permit_period = 0;
			this.ntf_permit_time_on = 0;
			this.is_ntf_on = 0;
			this.ntf_index = new short[2];
			this.Nntf_stealable = new short[6];
			this.ntf_flag = new short[6];
			this.desired_ntf_percent = new short[2];
			this.computed_ntf_percent = new short[6];
			this.bs_duty = new short[6];
			this.NlookAheadTicks = 0;
			this.is_energy_conserved = 0;
			this.Nsettings = new short[2];
			this.is_machine_enabled = 0;
			this.max_ntf_pulses = new short[2];
			this.unused = new short[14];
			this.is_mdat_enabled = new short[16];
			this.is_states_enabled = new short[16];
			this.max_booster_rate = 0;
			this.boone_tag = 0;
			this.max_boone_rate = 0;
			this.desired_boone_rate = 0;
			this.tested_boone_rate = 0;
			this.computed_boone_rate = new short[6];
			this.study_tag = 0;
			this.max_study_rate = 0;
			this.desired_study_rate = 0;
			this.tested_study_rate = 0;
			this.computed_study_rate = new short[6];
			this.current_continuous_length = 0;
			this.current_continuous_switching_length = 0;
			this.current_oneshot_length = 0;
			this.current_oneshot_switching_length = 0;
			this.next_continuous_length = 0;
			this.next_continuous_switching_length = 0;
			this.next_oneshot_length = 0;
			this.next_oneshot_switching_length = 0;
			this.switching_length_of_supercycle = 0;
			this.last_continuous_switching_length = 0;
			this.last_oneshot_switching_length = 0;
		}

		/**
		 * Reads the fields in the same fixed order compress writes them, starting at pos, and
		 * returns the position just after the last short consumed. Every field is a 16-bit value
		 * taken as is, with no range checks.
		 */
		int expand(short[] input_buffer, int pos) {
			int i = pos;
			try {
				is_booting = input_buffer[i++];
				is_timeline_set = input_buffer[i++];
				is_control_set = input_buffer[i++];
				is_writer_active = input_buffer[i++];
				// The nested setup consumes its own 25 shorts and hands back the advanced
				// position. Reading continues from there.
				i = setup.expand(input_buffer, i);
				current_timeline_id = input_buffer[i++];
				next_timeline_id = input_buffer[i++];
				length_of_supercycle = input_buffer[i++];
				last_continuous_length = input_buffer[i++];
				last_oneshot_length = input_buffer[i++];
				addition_to_supercycle = input_buffer[i++];
				last_addition_to_supercycle = input_buffer[i++];
				diagnostics_slot = input_buffer[i++];
				supercycle_index = input_buffer[i++];
				is_chl_synch_on = input_buffer[i++];
				chl_synch_ticks = input_buffer[i++];
				for (int j = 0; j < 32; j++) {
					previous_module_state[j] = input_buffer[i++];
				}
				for (int j = 0; j < 16; j++) {
					for (int k = 0; k < 16; k++) {
						previous_states[j][k] = input_buffer[i++];
					}
				}
				for (int j = 0; j < 16; j++) {
					for (int k = 0; k < 16; k++) {
						previous_mdat[j][k] = input_buffer[i++];
					}
				}
				is_task_lockout_on = input_buffer[i++];
				minimum_ticks_needed_to_switch = input_buffer[i++];
				maximum_ticks_before_lockout = input_buffer[i++];
				bs_study_delta = input_buffer[i++];
				ntf_percent_usage = input_buffer[i++];
				is_ntf_enabled = input_buffer[i++];
				is_ntf_requested = input_buffer[i++];
				ntf_total_time = input_buffer[i++];
				ntf_ramp_time = input_buffer[i++];
				ntf_min_time = input_buffer[i++];
				is_ntf_permited = input_buffer[i++];
				ntf_permit_period = input_buffer[i++];
				ntf_permit_time_on = input_buffer[i++];
				is_ntf_on = input_buffer[i++];
				for (int j = 0; j < ntf_index.length; j++) {
					ntf_index[j] = input_buffer[i++];
				}
				for (int j = 0; j < Nntf_stealable.length; j++) {
					Nntf_stealable[j] = input_buffer[i++];
				}
				for (int j = 0; j < ntf_flag.length; j++) {
					ntf_flag[j] = input_buffer[i++];
				}
				for (int j = 0; j < desired_ntf_percent.length; j++) {
					desired_ntf_percent[j] = input_buffer[i++];
				}
				for (int j = 0; j < computed_ntf_percent.length; j++) {
					computed_ntf_percent[j] = input_buffer[i++];
				}
				for (int j = 0; j < bs_duty.length; j++) {
					bs_duty[j] = input_buffer[i++];
				}
				NlookAheadTicks = input_buffer[i++];
				is_energy_conserved = input_buffer[i++];
				for (int j = 0; j < Nsettings.length; j++) {
					Nsettings[j] = input_buffer[i++];
				}
				is_machine_enabled = input_buffer[i++];
				for (int j = 0; j < max_ntf_pulses.length; j++) {
					max_ntf_pulses[j] = input_buffer[i++];
				}
				for (int j = 0; j < unused.length; j++) {
					unused[j] = input_buffer[i++];
				}
				for (int j = 0; j < is_mdat_enabled.length; j++) {
					is_mdat_enabled[j] = input_buffer[i++];
				}
				for (int j = 0; j < is_states_enabled.length; j++) {
					is_states_enabled[j] = input_buffer[i++];
				}
				max_booster_rate = input_buffer[i++];
				boone_tag = input_buffer[i++];
				max_boone_rate = input_buffer[i++];
				desired_boone_rate = input_buffer[i++];
				tested_boone_rate = input_buffer[i++];
				for (int j = 0; j < computed_boone_rate.length; j++) {
					computed_boone_rate[j] = input_buffer[i++];
				}
				study_tag = input_buffer[i++];
				max_study_rate = input_buffer[i++];
				desired_study_rate = input_buffer[i++];
				tested_study_rate = input_buffer[i++];
				for (int j = 0; j < computed_study_rate.length; j++) {
					computed_study_rate[j] = input_buffer[i++];
				}
				current_continuous_length = input_buffer[i++];
				current_continuous_switching_length = input_buffer[i++];
				current_oneshot_length = input_buffer[i++];
				current_oneshot_switching_length = input_buffer[i++];
				next_continuous_length = input_buffer[i++];
				next_continuous_switching_length = input_buffer[i++];
				next_oneshot_length = input_buffer[i++];
				next_oneshot_switching_length = input_buffer[i++];
				switching_length_of_supercycle = input_buffer[i++];
				last_continuous_switching_length = input_buffer[i++];
				last_oneshot_switching_length = input_buffer[i++];
			} catch (Exception e) {
				e.printStackTrace();
			}
			return (i);
		}

		/**
		 * The wire length is measured, not hard-coded: a fresh instance expands a zero-filled
		 * scratch buffer and the end index is the length. With the current layout that is 4 + 25
		 * (setup) + 11 + 32 + 256 + 256 + 14 + 28 + 2 + 2 + 1 + 2 + 14 + 16 + 16 + 5 + 6 + 4 + 6 +
		 * 11 = 711 shorts. Any field added to expand changes this length automatically.
		 */
		int getLength() {
			// the length is measured by expanding a scratch buffer into a fresh instance
			FE_PLAYING_PARAMETERS_S _ops_ = new FE_PLAYING_PARAMETERS_S();
			// 8 * 1024 = 8192 shorts is only scratch space. If expand ever read past it, the
			// exception would be swallowed inside expand and the length reported here would be
			// wrong.
			short[] _tmp_buf_ = new short[8 * 1024];
			return (_ops_.expand(_tmp_buf_, 0));
		}

		/**
		 * The write order must match expand exactly, field for field. getLength is derived from
		 * expand, so a field added to expand but not here leaves trailing zeros, and a field added
		 * here but not to expand overruns the buffer.
		 */
		short[] compress() {
			int _int_length_ = getLength();
			short[] _output_buf_ = new short[_int_length_];
			try {
				int i = 0;
				_output_buf_[i++] = is_booting;
				_output_buf_[i++] = is_timeline_set;
				_output_buf_[i++] = is_control_set;
				_output_buf_[i++] = is_writer_active;
				// The nested setup block goes in at the same offset where expand calls
				// setup.expand, right after the four leading flags. Both sides rely on FE_SETUP_S
				// for its 25 shorts.
				short[] setup_buffer = setup.compress();
				for (int j = 0; j < setup_buffer.length; j++) {
					_output_buf_[i++] = setup_buffer[j];
				}
				_output_buf_[i++] = current_timeline_id;
				_output_buf_[i++] = next_timeline_id;
				_output_buf_[i++] = length_of_supercycle;
				_output_buf_[i++] = last_continuous_length;
				_output_buf_[i++] = last_oneshot_length;
				_output_buf_[i++] = addition_to_supercycle;
				_output_buf_[i++] = last_addition_to_supercycle;
				_output_buf_[i++] = diagnostics_slot;
				_output_buf_[i++] = supercycle_index;
				_output_buf_[i++] = is_chl_synch_on;
				_output_buf_[i++] = chl_synch_ticks;
				// The literal counts 32 and 16 here and in expand assume previous_module_state is
				// 32 long and previous_states and previous_mdat are 16 by 16. Resizing those
				// arrays in the constructor without changing these bounds breaks the layout.
				for (int j = 0; j < 32; j++) {
					_output_buf_[i++] = previous_module_state[j];
				}
				for (int j = 0; j < 16; j++) {
					for (int k = 0; k < 16; k++) {
						_output_buf_[i++] = previous_states[j][k];
					}
				}
				for (int j = 0; j < 16; j++) {
					for (int k = 0; k < 16; k++) {
						_output_buf_[i++] = previous_mdat[j][k];
					}
				}
				_output_buf_[i++] = is_task_lockout_on;
				_output_buf_[i++] = minimum_ticks_needed_to_switch;
				_output_buf_[i++] = maximum_ticks_before_lockout;
				_output_buf_[i++] = bs_study_delta;
				_output_buf_[i++] = ntf_percent_usage;
				_output_buf_[i++] = is_ntf_enabled;
				_output_buf_[i++] = is_ntf_requested;
				_output_buf_[i++] = ntf_total_time;
				_output_buf_[i++] = ntf_ramp_time;
				_output_buf_[i++] = ntf_min_time;
				_output_buf_[i++] = is_ntf_permited;
				_output_buf_[i++] = ntf_permit_period;
				_output_buf_[i++] = ntf_permit_time_on;
				_output_buf_[i++] = is_ntf_on;
				for (int j = 0; j < ntf_index.length; j++) {
					_output_buf_[i++] = ntf_index[j];
				}
				for (int j = 0; j < Nntf_stealable.length; j++) {
					_output_buf_[i++] = Nntf_stealable[j];
				}
				for (int j = 0; j < ntf_flag.length; j++) {
					_output_buf_[i++] = ntf_flag[j];
				}
				for (int j = 0; j < desired_ntf_percent.length; j++) {
					_output_buf_[i++] = desired_ntf_percent[j];
				}
				for (int j = 0; j < computed_ntf_percent.length; j++) {
					_output_buf_[i++] = computed_ntf_percent[j];
				}
				for (int j = 0; j < bs_duty.length; j++) {
					_output_buf_[i++] = bs_duty[j];
				}
				_output_buf_[i++] = NlookAheadTicks;
				_output_buf_[i++] = is_energy_conserved;
				for (int j = 0; j < Nsettings.length; j++) {
					_output_buf_[i++] = Nsettings[j];
				}
				_output_buf_[i++] = is_machine_enabled;
				for (int j = 0; j < max_ntf_pulses.length; j++) {
					_output_buf_[i++] = max_ntf_pulses[j];
				}
				for (int j = 0; j < unused.length; j++) {
					_output_buf_[i++] = unused[j];
				}
				for (int j = 0; j < is_mdat_enabled.length; j++) {
					_output_buf_[i++] = is_mdat_enabled[j];
				}
				for (int j = 0; j < is_states_enabled.length; j++) {
					_output_buf_[i++] = is_states_enabled[j];
				}
				_output_buf_[i++] = max_booster_rate;
				_output_buf_[i++] = boone_tag;
				_output_buf_[i++] = max_boone_rate;
				_output_buf_[i++] = desired_boone_rate;
				_output_buf_[i++] = tested_boone_rate;
				for (int j = 0; j < computed_boone_rate.length; j++) {
					_output_buf_[i++] = computed_boone_rate[j];
				}
				_output_buf_[i++] = study_tag;
				_output_buf_[i++] = max_study_rate;
				_output_buf_[i++] = desired_study_rate;
				_output_buf_[i++] = tested_study_rate;
				for (int j = 0; j < computed_study_rate.length; j++) {
					_output_buf_[i++] = computed_study_rate[j];
				}
				_output_buf_[i++] = current_continuous_length;
				_output_buf_[i++] = current_continuous_switching_length;
				_output_buf_[i++] = current_oneshot_length;
				_output_buf_[i++] = current_oneshot_switching_length;
				_output_buf_[i++] = next_continuous_length;
				_output_buf_[i++] = next_continuous_switching_length;
				_output_buf_[i++] = next_oneshot_length;
				_output_buf_[i++] = next_oneshot_switching_length;
				_output_buf_[i++] = switching_length_of_supercycle;
				_output_buf_[i++] = last_continuous_switching_length;
				_output_buf_[i++] = last_oneshot_switching_length;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return (_output_buf_);
		}

	}

  
    // Method to ensure that PrePulses and PreCycles are generated correctly.

    // Note this code is only applicable to the Booster.
  int automatic_prepulse_generation(short A, FE_BUFFER_S a_BUFFER) {
    
    FE_PLAYED_TIMELINE_S a_PTLN=a_BUFFER.played_timeline;
    short[] NEW_ATPG=gBoosterPlacement;
    
    FE_PLAYED_MODULE_S a_MOD;
    short E;
    short T;
    // -1 means no tick before a run has been seen yet.
    short TH=(short)-1;
    short CNT=(short)0;
    short S=(short)0;
    short M=(short)128; // Maximum Nesting.
    short[] PPP=gPrepulsePlacement;
    
    int rv=0;
    
    // Compute a placement for each prepulse.
    for (short m=0; m<a_PTLN.Nmodules; m++){
        a_MOD=a_PTLN.module[m];
        for (short i=0; i<a_MOD.Nelements; i++){
            E=a_MOD.element[i].destination_index;
            // Assume "real" events exist only for PreXX destinations
            // in the Booster.
            if (E<=2){
                for (short r=0; r<a_MOD.element[i].Nrepetitions; r++){
                    for (short p=0; p<a_MOD.Nplacements; p++){
                        // Each repetition is one tick later than the one before. With delta 3,
                        // placement 10 and 3 repetitions, ticks 13, 14 and 15 are marked. T must
                        // lie inside gBoosterPlacement.
                        T=(short)(a_MOD.element[i].delta_ticks+a_MOD.placement[p]+r);
                        NEW_ATPG[T]=a_MOD.element[i].event;
                    }
                }
            }
        }
    }
    
    
    int foundXX=0;
    // Each run of nonzero ticks is one prepulse, placed at the free tick just before it. With
    // ticks 5 to 7 set and tick 4 clear, TH is 4 and is stored when tick 8 is clear.
    for (short t=0; t<a_PTLN.length_of_supercycle; t++){
        if (NEW_ATPG[t]==0) {
            if (S>0) {
                if (TH!=-1) 
                    PPP[CNT++]=TH;
                TH=(short)-1;
                S=0;
            }
        }
        else if (NEW_ATPG[t]==18){
            // Extra event is used by NTF and does not represent a real PreXX event.
        }
        else {
            // A run starting at tick 0 has no tick before it, so TH stays -1 and the run is not
            // recorded when it ends; the check after the loop records it instead.
            if (t==0) 
                foundXX=1; // assume wrap-around prepulse.
            else if (NEW_ATPG[t-1]==0)
                TH=(short)(t-1);
            S++;
            if (S>=M)
                    rv=0;
        }
    }
    
    // The run at tick 0 is treated as wrapping from the end of the supercycle, so the last tick is
    // its placement, but only if that tick is free.
    if (foundXX==1 && NEW_ATPG[a_PTLN.length_of_supercycle-1]==0)
        PPP[CNT++]=(short)(a_PTLN.length_of_supercycle-1);
    
    if (rv==0 && CNT>0){
        // ADD PrePulses
        disp_log("Adding "+CNT+" PrePuses",0,1);
        add_modules(A, a_BUFFER,(short)-5,CNT,gPrepulsePlacement,a_BUFFER.played_timeline.length_of_supercycle);
    }
    
    return(rv);
  }

 // int automatic_prepulse_generation(short A, FE_BUFFER_S a_BUFFER)
    
    
  // This routine takes care of an individual timeline and all of its
  // components (both timelines and modules).
  int place_single_outer_timeline(short A){
    int status=0;
    // -1 marks the outer timeline and is used both as its level and as its buffer index.
    short L=-1;	// This is the level/depth of the current timeline.
    short M=0;	// This is the module/index of the current timeline.


    // Setup the local buffer to hold the timeline being worked work.
    int init=initialize_buffer(A, L, L, M);
    if (init!=0){
        return(1);
    }

    // For convenience, take a pointer to the timeline buffers.
    FE_BUFFER_S a_BUFFER=get_buffer(A,L);

    FE_RESOLVED_MODULE_S a_MOD;

    short AA, LL, MM;
    // Execute placement loop across all modules within the outer timeline.
    for (short m=0; status==0 && m<a_BUFFER.resolved_timeline.Nmodules; m++){

        // For convenience, take a pointer to the current module.
        a_MOD=a_BUFFER.resolved_timeline.module[m];

        // Inner modules are placed before the module that holds them, because expand_outer_buffer
        // copies the inner played timeline.
        if (a_MOD.is_inner_timeline!=0){
            AA=A;
            LL=L;
            MM=get_inner_index(AA,a_MOD.id);
            status=(MM<0) ? 1 : 0;
            if (status!=0)
                break;
            // Place all of the INNER modules within the outer timeline.
            status=place_inner_timelines(AA, LL, MM, m);
            if (status!=0)
                break;

            // Now place the outer MODULE.
            status=place_modules(AA, LL, MM, m);
        }
        else {

            // Now place the outer MODULE.
            status=place_modules(A, L, L, m);
        }
    }

    if (status==0){
        short TEMP_LENGTH=a_BUFFER.resolved_timeline.length_of_supercycle;
        // Determine the switching_length_of_supercycle.
        for (short m=0; m<a_BUFFER.resolved_timeline.Nmodules; m++){
            a_MOD=a_BUFFER.resolved_timeline.module[m];
            FE_PLAYED_MODULE_S b_MOD=a_BUFFER.played_timeline.module[a_MOD.played_index];
            // The switching length is the largest of the supercycle length and each module's last
            // placement plus width plus overlap. A last placement of 100 with width 20 and overlap
            // 5 gives 125. Modules with no placements count as 0. A placed module's played module
            // is the one in played_index.
            TEMP_LENGTH=(short) Math.max(TEMP_LENGTH, 
                                (short) ( 
                                (a_MOD.Nrepetitions!=(short)0 && b_MOD.Nplacements!=(short)0) ? 
                                (b_MOD.placement[b_MOD.Nplacements-1]+
                                a_MOD.supercycle_width+a_MOD.overlap_ticks) 
                                : 0));
        }
        a_BUFFER.resolved_timeline.switching_length_of_supercycle=TEMP_LENGTH;
        a_BUFFER.played_timeline.switching_length_of_supercycle=TEMP_LENGTH;
    }
    
    
    if (status==0){
        setup_globals();
        int rv=setup_boone_and_study(A, a_BUFFER);
        // Prepulses are generated only when setup_boone_and_study returns 0; setup_ntf runs either
        // way.
        status=(rv!=0) ? rv : automatic_prepulse_generation(A,a_BUFFER);
        setup_ntf(A,a_BUFFER);
    }
    
    return(status);
  }

 // int place_single_outer_timeline(short A)
  
  
  int place_inner_timelines(short A, short L, short M, short I){
    
    int status=0;

    int init=initialize_buffer(A, L, M, I);
    if (init!=0){
        return(0);
    }
    
    FE_BUFFER_S a_BUFFER=get_buffer(A,M);

    FE_RESOLVED_MODULE_S a_MOD;

    short AA, LL, MM;
    for (short m=0; status==0 && m<a_BUFFER.resolved_timeline.Nmodules; m++){
        a_MOD=a_BUFFER.resolved_timeline.module[m];
        if (a_MOD.is_inner_timeline!=0){
            AA=A;
            LL=M;
            MM=get_inner_index(AA,a_MOD.id);
            status=(MM<0) ? 1 : 0;
            if (status!=0)
                break;

            // Place all of the INNER modules within the outer timeline.
            status=place_inner_timelines(AA, LL, MM, m);
            if (status!=0)
                break;

            // Now place the outer MODULE.
            status=place_modules(AA, LL, MM, m);
        }
        else {

            // Now place the outer MODULE.
            status=place_modules(A, M, M, m);
        }
    }
    
    return(status);
  }

 // int place_inner_timelines(short A, short L, short M, short I)
  
  
    // Places every repetition of module I of the timeline buffer L.
    // M is the buffer of the inner timeline when the module is one.
  int place_modules(short A, short L, short M, short I){
    int status=0;
    FE_BUFFER_S a_BUFFER=get_buffer(A,L);
    FE_BUFFER_S b_BUFFER=get_buffer(A,M);
    FE_RESOLVED_MODULE_S a_MOD=a_BUFFER.resolved_timeline.module[I];
     // Modules that are inactive or have no width return before played_mod_index is incremented,
     // so they use no played slot.
     FE_PLAYED_MODULE_S b_MOD=a_BUFFER.played_timeline.module[a_BUFFER.played_mod_index];
    // First determine the start_tick, end_tick of the active modules.
    if (a_MOD.is_module_active==(short)0){
        a_MOD.Nrepetitions=(short)0;
        // This module is not active so just return with success.
        return(0);
    }

    // Initialize the current module.

    a_MOD.Ninnermodules=(short)0;

    if (a_MOD.is_inner_timeline!=0){
        calculate_computed_attributes(a_MOD, new short[] {
            a_BUFFER.resolved_timeline.start_of_supercycle,
            a_BUFFER.resolved_timeline.length_of_supercycle,
            b_BUFFER.resolved_timeline.length_of_supercycle
        });
    }

    if (a_MOD.width<=0)
        return(1);

    // Let the placement begin
    short r;
    short TEMP_START_TICK=(short)(a_BUFFER.resolved_timeline.start_of_supercycle+a_MOD.start_tick);
    short TEMP_DELTA_TICKS=a_MOD.delta_ticks;
    short TEMP_N=a_MOD.Nrepetitions;
    short TEMP_PT=a_MOD.type_of_placement;

    short TEMP_END=a_MOD.end_tick;
    short TEMP_INNER=a_MOD.is_inner_timeline;

    // Last tick at which the module still fits. For type 1 it is measured from the supercycle
    // length, so length 200 and width 30 give 170; for other types it is measured from end_tick.
    short LAST=(TEMP_PT==1) ? 
        (short)(a_BUFFER.resolved_timeline.length_of_supercycle-a_MOD.supercycle_width) :
            (short)(TEMP_END-a_MOD.supercycle_width);

    short tick=TEMP_START_TICK;
    int timeline_ok=1;
    short CST[]={0};

    // Reset so that a failed first repetition leaves the count at 0.
    a_MOD.Nrepetitions=(short)0;
    for (r=0; timeline_ok==1 && r<TEMP_N; r++){

        // For examining why a placement may have failed.
        update_diagnostics(a_BUFFER,
                        (short)(0 /*ANALYZER_NO_ERROR*/),
                        tick,(short)(-1),
                        I,r,
                        L,M,(short)-1,(TEMP_INNER!=(short)0 ? I : -1),
                        I,I,
                        (short)0,(short)0,(short)0);

        timeline_ok=0;
        // On success tick is already one delta past the placed tick, so the placed tick is tick
        // minus delta from here on.
        while(timeline_ok==0 && tick<=LAST){
            CST[0]=0;

            // Advance within the module: a failed placement moves on by CST[0],
            // a successful one by one delta.
            if (a_MOD.is_inner_timeline!=0){
                timeline_ok=place_single_timeline(a_BUFFER,b_BUFFER,I,tick,CST);
                if (timeline_ok==0){
                    tick+=CST[0];
                }
                else
                    tick+=TEMP_DELTA_TICKS;
            }
            else {
                timeline_ok=place_single_module(a_BUFFER,tick,M,I,CST);
                if (timeline_ok==0){
                    tick+=CST[0];
                }
                else
                    tick+=TEMP_DELTA_TICKS;
            }

            if (timeline_ok==0){

                // Record why this placement failed.
                update_diagnostics(a_BUFFER,
                        a_BUFFER.cause_of_placement_failure,
                        (short)(-1),
                        tick,
                        I,r,
                        a_BUFFER.placement_failure_level[0],
                        a_BUFFER.placement_failure_level[1],
                        a_BUFFER.placement_failure_timeline[0],
                        a_BUFFER.placement_failure_timeline[1],
                        a_BUFFER.placement_failure_module[0],
                        a_BUFFER.placement_failure_module[1],
                        a_BUFFER.placement_failure_event[0],
                        a_BUFFER.placement_failure_event[1],
                        (short)1);

            }
        } // while

        if (timeline_ok==1){
            update_diagnostics(a_BUFFER,
                    (short)(0 /*ANALYZER_NO_ERROR*/),
                    (short)(-1),
                    (short)(tick-TEMP_DELTA_TICKS),
                    I,r,
                    L,M,(short)-1,(TEMP_INNER!=(short)0 ? I : -1),
                    I,I,
                    (short)0,(short)0,(short)1);
        }
        else {
            update_diagnostics(a_BUFFER,
                    (short)(5 /*ANALYZER_ERROR_NTF_OVERLOAD*/),
                    (short)(-1),
                    tick,
                    I,r,
                    L,M,(short)-1,(TEMP_INNER!=(short)0  ? I : -1),
                    I,I,
                    (short)0,(short)0,(short)1);
        }

        // A failed first repetition gives status 2 only when A is neither 0 nor 1 with booting
        // set.
        if (timeline_ok==0 && r==(short)0){
            status=((A==1) & (gPlayingParameters.is_booting!=(short)0)) ? (short)0 
                :(A==0 ? 0 : 2);

        }
        else if (timeline_ok==0 && r!=(short)0){
            status=((A==1) & (gPlayingParameters.is_booting!=(short)0)) ? (short)0 
                :((A==1 && TEMP_PT!=(short)3) ? (short)2 : (short)0);

            TEMP_N=r;
        }
        else if (timeline_ok==1 && r==(short)0){
            TEMP_START_TICK=(short)(tick-TEMP_DELTA_TICKS);
        }

        if (timeline_ok==1){
            if (TEMP_PT==(short)2 && r==(short)0){
                // If the errors in the placement of the first repetition then "delta" is bad and
                // needs to be modified.  It might be modified later if this is an outer timeline
                // in the NTF.
                short CDT=(short)((TEMP_END-TEMP_START_TICK)/TEMP_N);
                if (CDT>0 && CDT<TEMP_DELTA_TICKS){
                    TEMP_N=(TEMP_DELTA_TICKS!=0) ? (short)((TEMP_END-TEMP_START_TICK)/TEMP_DELTA_TICKS) : (short)0;
                    CDT=(TEMP_N!=0) ? (short)((TEMP_END-TEMP_START_TICK)/TEMP_N) : (short)0;
                }
                // Keep the original delta.
                TEMP_DELTA_TICKS=(CDT>0) ? CDT : TEMP_DELTA_TICKS;
            }
            a_MOD.start_tick=TEMP_START_TICK;
            a_MOD.delta_ticks=TEMP_DELTA_TICKS;
            // Updated after every success, so it always equals the number placed so far.
            a_MOD.Nrepetitions=(short)(r+1);
            a_MOD.end_tick=(TEMP_PT==(short)1) ? tick : TEMP_END;
            a_MOD.total_tick=(short)(tick-TEMP_DELTA_TICKS+a_MOD.supercycle_width);

            a_MOD.played_index=a_BUFFER.played_mod_index;
            // NOW PLACE THIS TIMELINE into the PLAYED DATA STRUCTURES.
            if (a_MOD.is_inner_timeline==0){

                b_MOD.placement[b_MOD.Nplacements++]=(short)(tick-TEMP_DELTA_TICKS);
            }
            else {
                expand_outer_buffer(a_BUFFER,
                                    b_BUFFER,
                                    (short)(tick-TEMP_DELTA_TICKS),
                                    a_BUFFER.played_mod_index,
                                    (r!=(short)0) ? (short)1 :(short)0);
                a_MOD.Ninnermodules=b_BUFFER.played_timeline.Nmodules;
            }
        }

    } // for (r=0; timeline_ok==1 && r<TEMP_N; r++)

   a_BUFFER.played_mod_index++;

   return(status);
  }


  /* function to place a single module */
  int place_single_module(FE_BUFFER_S buf,short start_tick,short level_index,short mod_index,short shift[]) {
    /* loop variables */
    short early_index,late_index,rep_index,hi;
    int copy_index;

    /* placement flag */
    int flag;

    /* temporary variables */
    int check_it;
    short early_start,late_start,early_end,late_end;
    short repeat_period,late_delta;
    short early_level_index;
    short early_tln_index;
    short early_mod_index,mod_id;
    short is_coupled,early_coupled_index;
    short early_dest,late_dest;
    short early_holdoff,late_holdoff;
    FE_PLACED_ELEMENT_S tmp_placed_element[];
    FE_RESOLVED_MODULE_S module;
    short length_of_supercycle;
    short minimum_repeat_period;

    /* initialize the flag */
    flag=1;

    /* convenience alias */
    module=buf.resolved_timeline.module[mod_index];

    length_of_supercycle=buf.resolved_timeline.length_of_supercycle;
    minimum_repeat_period=module.minimum_repeat_period;

    /* check for overlaps with existing modules */
    for (early_index=0; early_index<buf.Nelements; early_index++) {
      /* compute the location of the existing module */
      early_end=(short)(start_tick+minimum_repeat_period);
      // Placed elements store tick and delta_ticks as element delta plus repetition, so this gives
      // the start of the module they belong to, e.g. start 100, delta 5, repetition 2: tick 107
      // minus 7 is 100.
      early_start=(short)(buf.placed_element[early_index].tick-buf.placed_element[early_index].delta_ticks);

      /* get the existing module information */
      early_level_index=buf.placed_element[early_index].level_index;
      early_tln_index=buf.placed_element[early_index].tln_index;
      early_mod_index=buf.placed_element[early_index].mod_index;
      mod_id=buf.placed_element[early_index].mod_id;
      is_coupled=buf.placed_element[early_index].is_coupled;
      early_coupled_index=buf.placed_element[early_index].coupled_index;
      repeat_period=buf.placed_element[early_index].repeat_period;

      /* overlap is determined by either an implicit or explicit mechanism */
      if (module.id == mod_id) {
        // 1 when this is the same module; 2 when both have coupling enabled and share a coupling
        // index. Both must keep a minimum_repeat_period apart.
        check_it=1;
      } else if (module.is_coupling_enabled!=0 && is_coupled!=0 && module.coupling_index==early_coupled_index) {
        check_it=2;
      } else {
        check_it=0;
      }

      /* check it */
      if (check_it!=0) {
        // Existing module starts first: a conflict while its window is still open, e.g. start 10,
        // period 20, candidate at 25 needs a shift of 5.
        if (early_start<=start_tick) {
          if (early_start+repeat_period>start_tick) {
            flag=0;
            // The failure is recorded only if the shift so far does not already clear this
            // conflict, so the report names a conflict that raised the shift.
            if (start_tick+shift[0]<early_start+repeat_period) {
              buf.cause_of_placement_failure=check_it==1?(short)2:(short)3;
              buf.placement_failure_level[0]=early_level_index;
              buf.placement_failure_level[1]=level_index;
              buf.placement_failure_timeline[0]=early_tln_index;
              buf.placement_failure_timeline[1]=-1;
              buf.placement_failure_module[0]=early_mod_index;
              buf.placement_failure_module[1]=mod_index;
              buf.placement_failure_event[0]=buf.placement_failure_event[1]=0;
            }
            /* the number of ticks to shift by is the difference
              between the early end and the current start */
            shift[0]=(short)Math.max(shift[0],early_start+repeat_period-start_tick);
          }
        } else if (early_end>early_start) {
          // The existing module starts later but inside the candidate's repeat window; moving the
          // candidate past the end of the existing window clears it.
          flag=0;
          if (start_tick+shift[0]<early_start+repeat_period) {
            buf.cause_of_placement_failure=check_it==1?(short)2:(short)3;
            buf.placement_failure_level[0]=level_index;
            buf.placement_failure_level[1]=early_level_index;
            buf.placement_failure_timeline[0]=-1;
            buf.placement_failure_timeline[1]=early_tln_index;
            buf.placement_failure_module[0]=mod_index;
            buf.placement_failure_module[1]=early_mod_index;
            buf.placement_failure_event[0]=buf.placement_failure_event[1]=0;
          }
          shift[0]=(short)Math.max(shift[0],early_start+repeat_period-start_tick);
        }
        // If the candidate window runs past the supercycle, the existing module recurs one
        // supercycle later. With length 100, candidate 90, period 20 and existing 5, the copy at
        // 105 lies before 110 and must be cleared.
        if (early_end>=length_of_supercycle) {
          /* wrap-around into the next supercycle */
          late_start=(short)(early_start+length_of_supercycle);
          if (early_end>late_start) {
            flag=0;
            if (start_tick+shift[0]<late_start+repeat_period) {
              buf.cause_of_placement_failure=check_it==1?(short)2:(short)3;
              buf.placement_failure_level[0]=level_index;
              buf.placement_failure_level[1]=early_level_index;
              buf.placement_failure_timeline[0]=-1;
              buf.placement_failure_timeline[1]=early_tln_index;
              buf.placement_failure_module[0]=mod_index;
              buf.placement_failure_module[1]=early_mod_index;
              buf.placement_failure_event[0]=buf.placement_failure_event[1]=0;
            }
            shift[0]=(short)Math.max(shift[0],late_start+repeat_period-start_tick);
          }
        }
      }
    }

    /* check for overlaps between existing modules and placement candidate */
    for (early_index=0; early_index<buf.Nelements; early_index++) {
      early_start=buf.placed_element[early_index].tick;

      /* get the existing module information */
      early_level_index=buf.placed_element[early_index].level_index;
      early_tln_index=buf.placed_element[early_index].tln_index;
      early_mod_index=buf.placed_element[early_index].mod_index;
      early_dest=buf.placed_element[early_index].destination_index;
      early_holdoff=buf.placed_element[early_index].holdoff_ticks;

      for (late_index=0; late_index<module.Nelements; late_index++) {
        late_delta=module.element[late_index].delta_ticks;
        late_holdoff=module.element[late_index].holdoff_ticks;
        late_dest=module.element[late_index].destination_index;
        // Elements are compared only when their destinations are equal, or when both are 2 or less
        // or 11; any other pair never conflicts on holdoff.
        if (((early_dest>2) && (early_dest!=11) ||
          (late_dest>2) && (late_dest!=11)) &&
          (early_dest<3 || late_dest!=early_dest)) {
          check_it=0;
        } else {
          check_it=1;
        }
        // A destination-11 element facing one of destination 2 or less holds off for just one
        // tick. The overwrite is not undone for the later elements of the inner loop.
        if (early_dest==11 && late_dest<=2) {
          early_holdoff=1;
        }
        if (early_dest<=2 && late_dest==11) {
          late_holdoff=1;
        }
        // Repetitions fire on consecutive ticks starting at start_tick plus the element delta,
        // each followed by its own holdoff.
        for (rep_index=0; check_it!=0 && rep_index<module.element[late_index].Nrepetitions; rep_index++) {
          late_end=(short)(start_tick+late_delta+rep_index+late_holdoff);
          // An exact tick collision is reported only as the first failure of the call, and it sets
          // shift to 1 rather than raising it.
          if (flag!=0 && early_start==start_tick+late_delta+rep_index) {
            flag=0;
            buf.cause_of_placement_failure=1;
            buf.placement_failure_level[0]=early_level_index;
            buf.placement_failure_level[1]=level_index;
            buf.placement_failure_timeline[0]=early_tln_index;
            buf.placement_failure_timeline[1]=-1;
            buf.placement_failure_module[0]=early_mod_index;
            buf.placement_failure_module[1]=mod_index;
            buf.placement_failure_event[0]=buf.placed_element[early_index].event;
            buf.placement_failure_event[1]=module.element[late_index].event;
            shift[0]=1;
          }
          // Existing element at or before this repetition: a conflict while its holdoff lasts,
          // e.g. tick 50, holdoff 4, repetition at 52 needs a shift of 2.
          if (early_start<=start_tick+late_delta+rep_index) {
            if (early_start+early_holdoff>start_tick+late_delta+rep_index) {
              flag=0;
              if (shift[0]<early_start+early_holdoff-start_tick-late_delta-rep_index) {
                buf.cause_of_placement_failure=4;
                buf.placement_failure_level[0]=early_level_index;
                buf.placement_failure_level[1]=level_index;
                buf.placement_failure_timeline[0]=early_tln_index;
                buf.placement_failure_timeline[1]=-1;
                buf.placement_failure_module[0]=early_mod_index;
                buf.placement_failure_module[1]=mod_index;
                buf.placement_failure_event[0]=buf.placed_element[early_index].event;
                buf.placement_failure_event[1]=module.element[late_index].event;
              }
              shift[0]=(short)Math.max(shift[0],early_start+early_holdoff-start_tick-late_delta-rep_index);
            }
          } else if (late_end>early_start) {
            // Existing element later, but within this repetition's holdoff; the shift moves the
            // repetition past the existing element's holdoff.
            flag=0;
            if (shift[0]<early_start+early_holdoff-start_tick-late_delta) {
              buf.cause_of_placement_failure=4;
              buf.placement_failure_level[0]=level_index;
              buf.placement_failure_level[1]=early_level_index;
              buf.placement_failure_timeline[0]=-1;
              buf.placement_failure_timeline[1]=early_tln_index;
              buf.placement_failure_module[0]=mod_index;
              buf.placement_failure_module[1]=early_mod_index;
              buf.placement_failure_event[0]=module.element[late_index].event;
              buf.placement_failure_event[1]=buf.placed_element[early_index].event;
            }
            shift[0]=(short)Math.max(shift[0],early_start+early_holdoff-start_tick-late_delta-rep_index);
          }
          // early_start is moved one supercycle on here and stays moved for the remaining
          // repetitions and elements.
          if (late_end>=length_of_supercycle) {
            /* wrap-around into the next supercycle */
            early_start+=length_of_supercycle;
            if (late_end>early_start && early_start>start_tick+late_delta+rep_index) {
              flag=0;
              if (shift[0]<early_start+early_holdoff-start_tick-late_delta) {
                buf.cause_of_placement_failure=4;
                buf.placement_failure_level[0]=level_index;
                buf.placement_failure_level[1]=early_level_index;
                buf.placement_failure_timeline[0]=-1;
                buf.placement_failure_timeline[1]=early_tln_index;
                buf.placement_failure_module[0]=mod_index;
                buf.placement_failure_module[1]=early_mod_index;
                buf.placement_failure_event[0]=module.element[late_index].event;
                buf.placement_failure_event[1]=buf.placed_element[early_index].event;
              }
              shift[0]=(short)Math.max(shift[0],early_start+early_holdoff-start_tick-late_delta-rep_index);
            }
          }
        }
      }
    }

    /* if no placement failures, proceed */
    if (flag!=0) {
      /* expand the placed_element structure */
      hi=0;
      // One new placed element per repetition of every module element.
      for (rep_index=0; rep_index<module.Nelements; rep_index++) {
        hi += module.element[rep_index].Nrepetitions;
      }
      tmp_placed_element = new FE_PLACED_ELEMENT_S[buf.Nelements+hi];

      /* assign it */
      for (copy_index=0; copy_index<(buf.Nelements+hi); copy_index++) {
        // Existing entries are carried over by reference; only the new tail gets fresh objects.
        tmp_placed_element[copy_index] = copy_index<buf.Nelements ? buf.placed_element[copy_index] : new FE_PLACED_ELEMENT_S();
      }
      buf.placed_element=tmp_placed_element;

      /* append the new module */
      late_index=buf.Nelements;
      for (early_index=0; early_index<module.Nelements; early_index++) {
        for (rep_index=0; rep_index<module.element[early_index].Nrepetitions; rep_index++,late_index++) {
          for (hi=0; hi<16; hi++) {
            buf.placed_element[late_index].state[hi]=module.element[early_index].state[hi];
          }
          buf.placed_element[late_index].tick=(short)(start_tick+module.element[early_index].delta_ticks+rep_index);
          // -1 marks an element placed directly as a module. place_single_timeline reports it
          // under the timeline being placed and overwrites it when merging.
          buf.placed_element[late_index].tln_index=-1;
          buf.placed_element[late_index].level_index=level_index;
          buf.placed_element[late_index].mod_id=module.id;
          buf.placed_element[late_index].mod_index=mod_index;
          buf.placed_element[late_index].is_coupled=module.is_coupling_enabled;
          buf.placed_element[late_index].coupled_index=module.coupling_index;
          buf.placed_element[late_index].repeat_period=module.minimum_repeat_period;
          buf.placed_element[late_index].destination_index=module.element[early_index].destination_index;
          buf.placed_element[late_index].event=module.element[early_index].event;
          buf.placed_element[late_index].holdoff_ticks=module.element[early_index].holdoff_ticks;
          // The repetition is folded into delta_ticks so that tick minus delta_ticks recovers the
          // module start, as the overlap check above relies on.
          buf.placed_element[late_index].delta_ticks=(short)(module.element[early_index].delta_ticks+rep_index);
        }
      }
      buf.Nelements=late_index;
    }

    return(flag);
  }


  /* structure placement function */
  int place_single_timeline(FE_BUFFER_S buf,FE_BUFFER_S tln,short tln_index,short offset,short shift[]) {
    /* timeline handling */
    int check_it;
    short early_index,late_index;
    int flag;
    int rep_index,lo;
    short hi;
    short early_level_index,late_level_index;
    short early_tln_index,late_tln_index;
    short early_mod_index,late_mod_index,mod_id;
    short early_coupled_index;
    short is_coupled,repeat_period,late_repeat_period;
    short early_dest,late_dest;
    short early_tick,early_start,late_start,early_end,late_end;
    short early_holdoff,late_holdoff;
    short length_of_supercycle;
    FE_PLACED_ELEMENT_S tmp_placed_element[];

    // The supercycle length comes from buf; tln's ticks are taken relative to it after adding
    // offset.
    length_of_supercycle=buf.resolved_timeline.length_of_supercycle;
    /* assume flag */
    flag=1;

    /* check for overlaps between existing timelines and placement candidate */
    for (early_index=0; early_index<tln.Nelements; early_index++) {
      /* compute the location of the module */
      early_tick=tln.placed_element[early_index].tick;
      mod_id=tln.placed_element[early_index].mod_id;
      early_level_index=tln.placed_element[early_index].level_index;
      early_tln_index=tln.placed_element[early_index].tln_index;
      early_mod_index=tln.placed_element[early_index].mod_index;
      is_coupled=tln.placed_element[early_index].is_coupled;
      early_coupled_index=tln.placed_element[early_index].coupled_index;
      repeat_period=tln.placed_element[early_index].repeat_period;
      early_end=(short)(offset+early_tick+repeat_period);
      // Elements placed directly as modules carry -1; in failure reports they are attributed to
      // the timeline being placed.
      if (early_tln_index==-1) {
        early_tln_index=tln_index;
      }
      /* overlap is determined by either an implicit or explicit mechanism */
      /* check overlaps between the candidate timeline and other timelines */
      for (late_index=0; late_index<buf.Nelements; late_index++) {
        check_it=0;
        late_start=buf.placed_element[late_index].tick;
        late_level_index=buf.placed_element[late_index].level_index;
        late_tln_index=buf.placed_element[late_index].tln_index;
        late_mod_index=buf.placed_element[late_index].mod_index;
        late_repeat_period=buf.placed_element[late_index].repeat_period;
        if (mod_id==buf.placed_element[late_index].mod_id) {
          check_it=1;
        } else if (is_coupled!=0 && buf.placed_element[late_index].is_coupled!=0 &&
          early_coupled_index==buf.placed_element[late_index].coupled_index) {
          check_it=2;
        }

        /* check it */
        if (check_it!=0) {
          // The buffered element comes first: a conflict while its repeat window covers the
          // candidate element at tick plus offset.
          if (late_start<=offset+early_tick) {
            if (late_start+late_repeat_period>offset+early_tick) {
              flag=0;
              if (offset+early_tick+shift[0]<late_start+late_repeat_period) {
                buf.cause_of_placement_failure=check_it==1?(short)2:(short)3;
                buf.placement_failure_level[0]=late_level_index;
                buf.placement_failure_level[1]=early_level_index;
                buf.placement_failure_timeline[0]=late_tln_index;
                buf.placement_failure_timeline[1]=early_tln_index;
                buf.placement_failure_module[0]=late_mod_index;
                buf.placement_failure_module[1]=early_mod_index;
                buf.placement_failure_event[0]=buf.placement_failure_event[1]=0;
              }
              /* the number of ticks to shift by is the difference
                 between the basis end and the candidate start */
              shift[0]=(short)Math.max(shift[0],late_start+late_repeat_period-early_tick-offset);
            }
          } else if (late_start>offset+early_tick && offset+early_tick+repeat_period>late_start) {
            // The buffered element starts later but inside the candidate's repeat window.
            flag=0;
            if (offset+early_tick+shift[0]<late_start+late_repeat_period) {
              buf.cause_of_placement_failure=check_it==1?(short)2:(short)3;
              buf.placement_failure_level[0]=early_level_index;
              buf.placement_failure_level[1]=late_level_index;
              buf.placement_failure_timeline[0]=early_tln_index;
              buf.placement_failure_timeline[1]=late_tln_index;
              buf.placement_failure_module[0]=early_mod_index;
              buf.placement_failure_module[1]=late_mod_index;
              buf.placement_failure_event[0]=buf.placement_failure_event[1]=0;
            }
            shift[0]=(short)Math.max(shift[0],late_start+late_repeat_period-early_tick-offset);
          }
          // Past the supercycle end, the buffered element's copy one supercycle later is checked
          // against the candidate window.
          if (early_end>=length_of_supercycle) {
            /* wrap-around into the next supercycle */
            late_end=(short)(late_start+length_of_supercycle);
            if (late_end<early_end && late_end>offset+early_tick) {
              flag=0;
              if (offset+early_tick+shift[0]<late_end+late_repeat_period) {
                buf.cause_of_placement_failure=check_it==1?(short)2:(short)3;
                buf.placement_failure_level[0]=early_level_index;
                buf.placement_failure_level[1]=late_level_index;
                buf.placement_failure_timeline[0]=early_tln_index;
                buf.placement_failure_timeline[1]=late_tln_index;
                buf.placement_failure_module[0]=early_mod_index;
                buf.placement_failure_module[1]=late_mod_index;
                buf.placement_failure_event[0]=buf.placement_failure_event[1]=0;
              }
              shift[0]=(short)Math.max(shift[0],late_end+late_repeat_period-early_tick-offset);
            }
          }
        }
      }
    }

    /* check for overlaps between existing timelines and candidate modules */
    for (early_index=0; early_index<tln.Nelements; early_index++) {
      early_start=(short)(tln.placed_element[early_index].tick+offset);
      early_dest=tln.placed_element[early_index].destination_index;
      early_level_index=tln.placed_element[early_index].level_index;
      early_tln_index=tln.placed_element[early_index].tln_index;
      early_mod_index=tln.placed_element[early_index].mod_index;
      early_holdoff=tln.placed_element[early_index].holdoff_ticks;
      // early_end is taken from the stored holdoff, before the destination-11 override below.
      early_end=(short)(early_start+early_holdoff);
      if (early_tln_index == -1) {
        early_tln_index=tln_index;
      }
      for (late_index=0; late_index<buf.Nelements; late_index++) {
        late_start=buf.placed_element[late_index].tick;
        late_dest=buf.placed_element[late_index].destination_index;
        late_level_index=buf.placed_element[late_index].level_index;
        late_tln_index=buf.placed_element[late_index].tln_index;
        late_mod_index=buf.placed_element[late_index].mod_index;
        late_holdoff=buf.placed_element[late_index].holdoff_ticks;
        // Same destination rule as in place_single_module.
        if (((early_dest>2) && (early_dest!=11) ||
          (late_dest>2) && (late_dest!=11)) &&
          (early_dest<3 || early_dest!=late_dest)) {
          check_it=0;
        } else {
          check_it=1;
        }
        if (early_dest==11 && late_dest<=2) {
          early_holdoff=1;
        }
        if (early_dest<=2 && late_dest==11) {
          late_holdoff=1;
        }
        if (check_it!=0) {
          // Same-tick collision: reported only as the first failure, with shift set to 1.
          if (flag!=0 && early_start==late_start) {
            flag=0;
            buf.cause_of_placement_failure=1;
            buf.placement_failure_level[0]=late_level_index;
            buf.placement_failure_level[1]=early_level_index;
            buf.placement_failure_timeline[0]=late_tln_index;
            buf.placement_failure_timeline[1]=early_tln_index;
            buf.placement_failure_module[0]=late_mod_index;
            buf.placement_failure_module[1]=early_mod_index;
            buf.placement_failure_event[0]=buf.placed_element[late_index].event;
            buf.placement_failure_event[1]=tln.placed_element[early_index].event;
            shift[0]=1;
          }
          /* check for overlaps between modules */
          if (late_start<=early_start) {
            // The buffered element's holdoff covers the candidate element's tick.
            if (late_start+late_holdoff>early_start) {
              flag=0;
              if (shift[0]<late_start+late_holdoff-early_start) {
                buf.cause_of_placement_failure=4;
                buf.placement_failure_level[0]=late_level_index;
                buf.placement_failure_level[1]=early_level_index;
                buf.placement_failure_timeline[0]=late_tln_index;
                buf.placement_failure_timeline[1]=early_tln_index;
                buf.placement_failure_module[0]=late_mod_index;
                buf.placement_failure_module[1]=early_mod_index;
                buf.placement_failure_event[0]=buf.placed_element[late_index].event;
                buf.placement_failure_event[1]=tln.placed_element[early_index].event;
              }
              shift[0]=(short)Math.max(shift[0],late_start+late_holdoff-early_start);
            }
          } else if (early_end>late_start) {
            flag=0;
            if (shift[0]<late_start+late_holdoff-early_start) {
              buf.cause_of_placement_failure=4;
              buf.placement_failure_level[0]=early_level_index;
              buf.placement_failure_level[1]=late_level_index;
              buf.placement_failure_timeline[0]=early_tln_index;
              buf.placement_failure_timeline[1]=late_tln_index;
              buf.placement_failure_module[0]=early_mod_index;
              buf.placement_failure_module[1]=late_mod_index;
              buf.placement_failure_event[0]=tln.placed_element[early_index].event;
              buf.placement_failure_event[1]=buf.placed_element[late_index].event;
            }
            shift[0]=(short)Math.max(shift[0],late_start+late_holdoff-early_start);
          }
          if (early_end>=length_of_supercycle) {
            /* wrap-around into the next supercycle */
            late_end=(short)(late_start+length_of_supercycle);
            if (late_end<early_end && late_end>early_start) {
              flag=0;
              if (shift[0]<late_end+late_holdoff-early_start) {
                buf.cause_of_placement_failure=4;
                buf.placement_failure_level[0]=early_level_index;
                buf.placement_failure_level[1]=late_level_index;
                buf.placement_failure_timeline[0]=early_tln_index;
                buf.placement_failure_timeline[1]=late_tln_index;
                buf.placement_failure_module[0]=early_mod_index;
                buf.placement_failure_module[1]=late_mod_index;
                buf.placement_failure_event[0]=tln.placed_element[early_index].event;
                buf.placement_failure_event[1]=buf.placed_element[late_index].event;
              }
              shift[0]=(short)Math.max(shift[0],late_end+late_holdoff-early_start);
            }
          }
        }
      }
    }
    /* if no placement failures, proceed */
    if (flag!=0) {
      /* expand the elements structure */
      hi=buf.Nelements;
      tmp_placed_element = new FE_PLACED_ELEMENT_S[buf.Nelements+tln.Nelements];
      for (rep_index=0; rep_index<(buf.Nelements+tln.Nelements); rep_index++) {
        tmp_placed_element[rep_index]=rep_index<buf.Nelements ? buf.placed_element[rep_index] : new FE_PLACED_ELEMENT_S();
        // Each appended entry is a fresh object filled from compress() of tln's element, so the
        // edits below change buf's objects and not tln's.
        lo=rep_index<buf.Nelements ? 0 : tmp_placed_element[rep_index].expand(tln.placed_element[rep_index-buf.Nelements].compress(),0);
      }
      buf.placed_element=tmp_placed_element;
      buf.Nelements+=tln.Nelements;
      for (; hi<buf.Nelements; hi++) {
        // Every merged element is tagged with this timeline and moved from tln-relative ticks to
        // buf ticks.
        buf.placed_element[hi].tln_index=tln_index;
        buf.placed_element[hi].tick+=offset;
      }
    }
    return(flag);
  }


    /**
     * Adds MiniBoone and study pulses and modules to the played timeline until the rates in
     * gPlayingParameters are met or no window takes more. Returns 2 when a rate check fails,
     * except on timeline 1 while booting, and 0 otherwise. Needs buffer.played_timeline and
     * gPlayingParameters set, and gGlobalPlayingControl set for any timeline other than 0.
     */
    int setup_boone_and_study(short tline_idx, FE_BUFFER_S buffer) {
        int status = 0;
        FE_PLAYED_TIMELINE_S slice = buffer.played_timeline;

        short max_booster_rate = gPlayingParameters.max_booster_rate;
        short max_boone_rate = gPlayingParameters.max_boone_rate;

        //boone tag
        short boone_tag = gPlayingParameters.boone_tag;
        // Tag bits: the low 7 (0 to 127) cap pulses per window and per module; 0x80 selects module
        // counting; 0x100 enables the rate check (and, for study, all placement); 0x400 enables
        // pulse placement; 0x800 enables module placement; 0x4000 and 0x8000 feed the end markers.
        short boone_flag_1 = (short) (boone_tag & 0x007f);
        short boone_flag_2 = (short) (boone_tag & 0x0080);
        short boone_flag_3 = (short) (boone_tag & 0x0100);
        short boone_flag_4 = (short) (boone_tag & 0x0400);
        short boone_flag_5 = (short) (boone_tag & 0x0800);
        short boone_flag_6 = (short) (boone_tag & 0x4000);
        short boone_flag_7 = (short) (boone_tag & 0x8000);
        short desired_boone_rate = gPlayingParameters.desired_boone_rate;
        // Offsets are 4-bit fields of unused[3]: MiniBoone in bits 0-3 and study in bits 4-7, so 0
        // to 15 ticks.
        short boone_offset = (short) ((gPlayingParameters.unused[3] & 0x000f) / 1);
        // when set, the study pulses are placed before the boone pulses
        short boone_rate_limit = (short) ((gPlayingParameters.unused[3] & 0x0100) / 256);
        // Bits 0-14 give a fixed spacing, and bit 15 selects the computed spacing instead. With
        // both clear, windows are not split.
        short boone_rate = (short) (gPlayingParameters.unused[4] & 0x7fff);
        short boone_use_computed_rate = (short) ((gPlayingParameters.unused[4] & 0x8000) / 32768);

        //study tag
        short max_study_rate = gPlayingParameters.max_study_rate;
        short study_tag = gPlayingParameters.study_tag;
        short study_flag_1 = (short) (study_tag & 0x007f);
        short study_flag_2 = (short) (study_tag & 0x0080);
        short study_flag_3 = (short) (study_tag & 0x0100);
        short study_flag_4 = (short) (study_tag & 0x0400);
        short study_flag_5 = (short) (study_tag & 0x0800);
        short desired_study_rate = gPlayingParameters.desired_study_rate;
        short study_flag_6 = (short) (study_tag & 0x4000);
        short study_flag_7 = (short) (study_tag & 0x8000);
        short study_offset = (short) ((gPlayingParameters.unused[3] & 0x00f0) / 16);
        short study_rate = (short) (gPlayingParameters.unused[5] & 0x7fff);
        short study_use_computed_rate = (short) ((gPlayingParameters.unused[5] & 0x8000) / 32768);

        //other misc parameters
        short booster_available = gPlayingParameters.unused[8] == 0 ? (short) 0
                : (short) (gPlayingParameters.unused[8] & 0x00ff);
        int no_booster_available = booster_available == 0 ? 1 : 0;

        short boone_count = 0;
        short study_count = 0;
        short boone_placed_before = 0;
        short study_placed_before = 0;

        short length_of_supercycle = slice.length_of_supercycle;
        short Nmodules = slice.Nmodules;

        // convert the rates (per 1500 ticks) into pulse counts for this supercycle
        short booster_rate = (short) (int) ((float) (max_booster_rate * length_of_supercycle) / 1500.0);
        short max_boone_pulses = (short) (int) ((float) (max_boone_rate * length_of_supercycle) / 1500.0);
        short desired_boone_pulses = (short) (int) ((float) (desired_boone_rate * length_of_supercycle) / 1500.0);
        short max_study_pulses = (short) (int) ((float) (max_study_rate * length_of_supercycle) / 1500.0);
        short desired_study_pulses = (short) (int) ((float) (desired_study_rate * length_of_supercycle) / 1500.0);

        // Local names for the shared arrays; writes through them land in the fields.
        short[] gLocation = this.gLocation;
        short[] gPlacement = this.gPlacement;
        short[] gAvailableBoone = this.gAvailableBoone;
        short[] gPlacedBoone = this.gPlacedBoone;
        short[] gIsBoonePlaced = this.gIsBoonePlaced;
        short[] gBoone = this.gBoone;
        short[] gBoonePrePlacement = this.gBoonePrePlacement;
        short[] gBoonePlacement = this.gBoonePlacement;
        short[] gBooneFound = this.gBooneFound;
        short[] gBooneBsFound = this.gBooneBsFound;
        short[] gAvailableStudy = this.gAvailableStudy;
        short[] gPlacedStudy = this.gPlacedStudy;
        short[] gIsStudyPlaced = this.gIsStudyPlaced;
        short[] gStudy = this.gStudy;
        short[] gStudyPlacement = this.gStudyPlacement;
        short[] gStudyPrePlacement = this.gStudyPrePlacement;
        short[] gStudyFound = this.gStudyFound;
        short[] gStudyBsFound = this.gStudyBsFound;

        // One-element array so order_module_placement can hand back the window count.
        short[] placement_count = {0};
        int max_placements = 4096;
        short[] selected_modules = new short[256];
        short[] valid_module = new short[256];
        int is_timeline_1 = tline_idx == 1 ? 1 : 0;
        short is_booting = gPlayingParameters.is_booting;

        //do some quick checks to see if it is possible to intialize this board
        short total_booster_count = (short) (count_events(tline_idx, buffer, (short) 0, (short) 0)
                + count_events(tline_idx, buffer, (short) 1, (short) 0)
                - count_events(tline_idx, buffer, (short) 1, (short) 17)
                + count_events(tline_idx, buffer, (short) 2, (short) 0)
                - count_events(tline_idx, buffer, (short) 2, (short) 17));
        short total_miniboone_count = (short) (count_events(tline_idx, buffer, (short) 1, (short) 29)
                + count_events(tline_idx, buffer, (short) 2, (short) 29));
        short total_study_count = (short) (count_events(tline_idx, buffer, (short) 1, (short) 23)
                + count_events(tline_idx, buffer, (short) 2, (short) 23));
        // Only the first failing check is logged, in the order booster, MiniBoone, study. The
        // MiniBoone and study checks apply only when their 0x100 tag bit is set.
        int tline_will_exceed_max_booster_rate = total_booster_count > booster_rate ? 1 : 0;
        int tline_will_exceed_max_boone_rate = boone_flag_3 != 0
                && total_miniboone_count > Math.min(desired_boone_pulses, max_boone_pulses) ? 1 : 0;
        int tline_will_exceed_max_study_rate = study_flag_3 != 0
                && total_study_count > Math.min(desired_study_pulses, max_study_pulses) ? 1 : 0;

        for (short j = 0; j < 256; j++) {
            valid_module[j] = 0;
            selected_modules[j] = 0;
        }

        if (tline_will_exceed_max_booster_rate != 0) {
            disp_log("BOOSTER CONSTRAINT FAILURE : Generated " + total_booster_count + "  > Maximum " + booster_rate, 0, 1);
            // Only timeline 1 while booting continues past a failed check; the failure is still
            // logged.
            if (is_timeline_1 == 0 || is_booting == 0) {
                return 2;
            }
        } else if (tline_will_exceed_max_boone_rate != 0) {
            disp_log("MINIBOONE CONSTRAINT FAILURE : Generated " + total_miniboone_count + "  > Maximum " + desired_boone_pulses, 0, 1);
            if (is_timeline_1 == 0 || is_booting == 0) {
                return 2;
            }
        } else if (tline_will_exceed_max_study_rate != 0) {
            disp_log("STUDY CONSTRAINT FAILURE : Generated " + total_study_count + "  > Maximum " + desired_study_pulses, 0, 1);
            if (is_timeline_1 == 0 || is_booting == 0) {
                return 2;
            }
        }

        //what are the final MINIBOONE and study rates?
        short boone_n = (short) Math.min(desired_boone_pulses, max_boone_pulses);
        short study_n = (short) Math.min(desired_study_pulses, max_study_pulses);

        //how many more MINIBOONE or study pulses do we need?
        short boone_rate_placement = (short) (boone_n - total_miniboone_count);
        short study_rate_placement = (short) (study_n - total_study_count);
        // Starts at the existing booster load and grows with every MiniBoone or study pulse
        // placed, so booster_rate bounds both together.
        short booster_boone_count = total_booster_count;

        // find all the beamline allowed boone devices and get their available boone rates
        if (boone_rate_limit == 0 && is_timeline_1 != 0 && boone_rate_placement > 0
                && (boone_flag_4 != 0 || boone_flag_5 != 0)) {
            short icount = 0;
            // gBoone, gStudy and the other cleared arrays must hold at least 4096 entries.
            for (short j = 0; j < 4096; j++) {
                gBoone[j] = 0;
            }
            init_bnb(buffer);
            order_module_placement(tline_idx, buffer, placement_count, gLocation, gPlacement);
            for (; icount < placement_count[0]; icount++) {
                // Each window's available ticks are reduced by the offset.
                gAvailableBoone[icount] = (short) (get_available_boone(tline_idx, buffer, icount, placement_count[0],
                        gLocation, gPlacement, slice.length_of_supercycle, gPlacedBoone, gBooneFound, gBooneBsFound,
                        gIsBoonePlaced) - boone_offset);
            }
        }

        // place the MINIBOONE pulses one by one
        if (boone_rate_limit == 0 && is_timeline_1 != 0 && boone_flag_4 != 0 && boone_rate_placement > 0) {
            int search_complete = 0;
            short Ninserted = 0;
            get_selected_modules(tline_idx, buffer, (short) 0, selected_modules);
            // valid_module is indexed by module number, taken from the even entries of gLocation.
            for (short j = 0; j < slice.Nmodules; j++) {
                valid_module[j] = selected_modules[j] != 0 && is_valid_module(slice.module[j]) != 0 ? (short) 1 : (short) 0;
            }
            // Together with the update after the loop, this leaves boone_placed_before equal to
            // the pulses this pass added. Example: a booster count of 10 and 3 inserted gives -10
            // here and 3 afterwards.
            short window_start = (short) (boone_placed_before - booster_boone_count);
            // Round robin: each sweep adds at most one pulse per window. The loop ends once a full
            // sweep adds none or the need is met.
            while (Ninserted < boone_rate_placement && search_complete == 0) {
                search_complete = 1;
                for (short k = 0; k < placement_count[0] && Ninserted < boone_rate_placement; k++) {
                    short el_card = gLocation[2 * k + 0];
                    // A window whose gIsBoonePlaced entry is 0 gets a cap of 0 and takes no
                    // pulses.
                    short placement_flag = (short) (gAvailableBoone[k] * gIsBoonePlaced[k]);
                    // Per-window caps: gBoone[k] stays below the available ticks, below
                    // booster_available minus gBooneBsFound[k] (unless booster_available is 0),
                    // and below flag_1 minus gBooneFound[k].
                    int is_boone_placeable = booster_boone_count < booster_rate && valid_module[el_card] != 0
                            && gBoone[k] < placement_flag
                            && (no_booster_available == 1 || gBoone[k] < booster_available - gBooneBsFound[k])
                            && gBoone[k] < boone_flag_1 - gBooneFound[k] ? 1 : 0;
                    if (is_boone_placeable != 0
                            && valid_window((short) (gPlacedBoone[k] + gBoone[k] - 1), length_of_supercycle) != 0) {
                        // Inside this branch is_boone_placeable is nonzero, so each conditional
                        // takes its first arm.
                        gBoone[k] = is_boone_placeable != 0 ? (short) (gBoone[k] + 1) : gBoone[k];
                        Ninserted = is_boone_placeable != 0 ? (short) (Ninserted + 1) : Ninserted;
                        search_complete = search_complete != 0 && is_boone_placeable == 0 ? 1 : 0;
                        if (is_boone_placeable != 0) {
                            // Slots wrap at max_placements, so past 4096 pulses earlier entries
                            // are overwritten.
                            short slot = (short) ((Ninserted - 1) % max_placements);
                            booster_boone_count++;
                            gBoonePlacement[slot] = (short) (gPlacedBoone[k] + gBoone[k] - 1);
                        }
                    }
                }
            }
            boone_rate_placement -= Ninserted;
            boone_placed_before = (short) (window_start + booster_boone_count);
            // Sets the entry just past the last module as a marker: 1 only when study_flag_6 is
            // set and the MiniBoone need is met.
            valid_module[slice.Nmodules] = study_flag_6 != 0 && boone_rate_placement <= 0 ? (short) 1 : (short) 0;
            boone_count = Ninserted;
            // Kept aside because the module pass below rewrites gBoonePlacement.
            for (short k = 0; k < boone_count; k++) {
                gBoonePrePlacement[k] = gBoonePlacement[k];
            }
            // Pulses are committed here only when they alone meet the need. Otherwise they wait in
            // gBoonePrePlacement for the module pass below, which commits them once the need is
            // met.
            if (boone_rate_placement <= 0) {
                add_modules(tline_idx, buffer, (short) -1, boone_count, gBoonePrePlacement, slice.length_of_supercycle);
            }
            String TEMP_NAME_2 = "PLACEMENT : " + boone_count + " MiniBoone Pulses Placed";
            if (boone_rate_placement <= 0) {
                disp_log(TEMP_NAME_2, 0, 1);
            }
        }

        // place the MINIBOONE modules
        if (boone_rate_limit == 0 && is_timeline_1 != 0 && boone_flag_5 != 0 && boone_rate_placement > 0) {
            short Ninserted = 0;
            int search_complete = 0;
            // rebuild the free windows between the placed modules
            for (short j = 0; j < placement_count[0] + 1; j++) {
                short k = (short) (placement_count[0] - j);
                gPlacedBoone[k] = k == 0 ? (short) 0 : (short) (gPlacedBoone[k - 1] + gBoone[k - 1]);
                gAvailableBoone[k] = k == 0 ? (short) (gPlacement[k] - boone_offset)
                        : (short) (gAvailableBoone[k - 1] - gBoone[k - 1]);
            }
            if (placement_count[0] == 0) {
                gPlacedBoone[0] = 0;
                gAvailableBoone[0] = (short) (slice.length_of_supercycle - boone_offset);
            }
            if (boone_use_computed_rate != 0 || boone_rate > 0) {
                // split the free windows into pieces of a fixed spacing
                short min_spacing = (short) (2 + 2 * boone_offset);
                // Computed spacing spreads flag_1-sized groups over the supercycle. Example:
                // flag_1 of 4, length 600 and 10 still needed give 240, clamped to between
                // min_spacing and the supercycle length. The divisor is positive because this
                // block requires boone_rate_placement > 0.
                short spacing = boone_use_computed_rate != 0
                        ? (short) Math.min(Math.max(boone_flag_1 * length_of_supercycle / boone_rate_placement, min_spacing),
                                length_of_supercycle)
                        : (short) Math.max(boone_rate, min_spacing);
                short[] gAvailable = this.gAvailable;
                short[] gPlaced = this.gPlaced;
                short Nsplit = 0;
                short j = 0;
                // The chosen spacing is written back into the shared parameters, unused[6] for
                // MiniBoone and unused[7] for study.
                gPlayingParameters.unused[6] = spacing;
                // The split rewrites gAvailableBoone and gPlacedBoone in place, and Nsplit can run
                // ahead of k, so the windows are read from these copies.
                for (; j < placement_count[0] + 1; j++) {
                    gAvailable[j] = gAvailableBoone[j];
                    gPlaced[j] = gPlacedBoone[j];
                }
                for (short k = 0; k < placement_count[0] + 1; k++) {
                    int has_remainder = gAvailable[k] % spacing != 0 ? 1 : 0;
                    // Ceiling division. Example: a 250-tick window with spacing 100 and offset 2
                    // becomes pieces of 98, 98 and 50 ticks, starting 0, 100 and 200 past the
                    // window start.
                    short Nparts = (short) (gAvailable[k] / spacing + has_remainder);
                    if (gAvailable[k] > 0 && Nparts > 0) {
                        for (short m = 0; m < Nparts; m++) {
                            gAvailableBoone[Nsplit] = m < Nparts - 1 ? (short) (spacing - boone_offset)
                                    : (short) (gAvailable[k] - m * spacing);
                            gPlacedBoone[Nsplit] = (short) (gPlaced[k] + m * spacing);
                            // Capped at 4095, so once the table is full, further pieces overwrite
                            // the last slot.
                            Nsplit = (short) Math.min(Nsplit + 1, max_placements - 1);
                        }
                    }
                }
                // Stored as the last index rather than a count, because the window loops below run
                // to placement_count[0] inclusive. With no pieces, the old value is kept.
                placement_count[0] = Nsplit > 0 ? (short) (Nsplit - 1) : placement_count[0];
            }
            for (short j = 0; j < 4096; j++) {
                gBoone[j] = 0;
            }
            short extra_pulses;
            short count_modules;
            // With boone_flag_2 set, each module counts as one inside a sweep, and its other
            // module_pulses - 1 are added when the sweep ends. The stop test inside a sweep
            // therefore lags, and a sweep can place more modules than the need alone would allow.
            // Either way, each module ends up counted as module_pulses.
            for (; Ninserted < boone_rate_placement && search_complete == 0;
                    Ninserted += count_modules != 0 ? extra_pulses : (short) 0) {
                extra_pulses = 0;
                count_modules = boone_flag_2;
                search_complete = 1;
                for (short k = 0; k < placement_count[0] + 1 && Ninserted < boone_rate_placement; k++) {
                    short offset = boone_offset;
                    int pulses_per_module = 2;
                    // A module takes 2 pulses plus the offset and reserves flag_1 - 1 further
                    // ticks. Example: offset 1 and flag_1 of 4 give width 3 and span 6.
                    short module_width = (short) (pulses_per_module + offset);
                    short module_span = (short) (module_width + boone_flag_1 - 1);
                    // gBoone[k] / module_width is the number of modules already in window k. room
                    // is the ticks left after their spans, capped at max(flag_1, width).
                    short room = (short) Math.min(
                            Math.max(gAvailableBoone[k] - module_span * (gBoone[k] / module_width), 0),
                            Math.max(boone_flag_1, module_width));
                    // Pulses credited for this module, at most flag_1. Example: 20 ticks, width 3,
                    // span 6 and one module already in give 20 - 3 + 1 - 6 = 12, so 4 with flag_1
                    // of 4.
                    short module_pulses = (short) Math.min(
                            Math.max(gAvailableBoone[k] - module_width + 1 - module_span * (gBoone[k] / module_width), 0),
                            boone_flag_1);
                    // A module uses two booster pulses, so at least two must remain under
                    // booster_rate.
                    int is_placeable = booster_boone_count < booster_rate - pulses_per_module + 1
                            && gAvailableBoone[k] >= module_width
                            && gBoone[k] <= gAvailableBoone[k] - module_width && room >= module_width ? 1 : 0;
                    gBoone[k] = is_placeable != 0 ? (short) (gBoone[k] + module_width) : gBoone[k];
                    Ninserted = is_placeable != 0 ? count_modules != 0 ? (short) (Ninserted + 1)
                            : (short) (Ninserted + module_pulses) : Ninserted;
                    search_complete = search_complete != 0 && is_placeable == 0 ? 1 : 0;
                    // The booster count grows by two per module, whatever module_pulses is.
                    booster_boone_count += is_placeable != 0 ? pulses_per_module : 0;
                    extra_pulses += is_placeable != 0 ? (short) (module_pulses - 1) : (short) 0;
                }
            }
            // spread the modules evenly over each window
            short Nplaced = 0;
            for (short k = 0; k < placement_count[0] + 1; k++) {
                if (gBoone[k] > 0) {
                    short offset = boone_offset;
                    short module_width = (short) (2 + offset);
                    short module_span = (short) (module_width + boone_flag_1 - 1);
                    // Modules are centred with equal gaps. Example: 40 ticks and 3 modules of span
                    // 6 leave 22 free, so the gap is 22 / 4 = 5 and the margin is (22 % 4) / 2 =
                    // 1; with offset 1 the starts fall at 7, 18 and 29.
                    short Nfit = (short) (gBoone[k] / module_width);
                    short available = gAvailableBoone[k];
                    short leftover = (short) (available - Nfit * module_span);
                    // If the spans do not fit, the first module goes at the window start plus the
                    // offset. The rest are packed with no gap after a margin equal to the
                    // remaining free ticks.
                    int fits = leftover >= 0 ? 1 : 0;
                    short Nspaced = fits != 0 ? Nfit : (short) (Nfit - 1);
                    short free_ticks = (short) (available - Nspaced * module_span);
                    short gap = fits != 0 ? (short) (free_ticks / (Nspaced + 1)) : (short) 0;
                    short margin = fits != 0 ? (short) (free_ticks % (Nspaced + 1) / 2) : (short) (module_span + leftover);
                    short m = 0;
                    if (fits == 0) {
                        short slot = Nplaced;
                        Nplaced++;
                        gBoonePlacement[(short) (slot % max_placements)] = (short) (gPlacedBoone[k] + offset);
                    }
                    while (m < Nspaced) {
                        gBoonePlacement[(short) (Nplaced % max_placements)] = (short) (gPlacedBoone[k] + margin + gap + offset
                                + m * (gap + module_span));
                        m++;
                        Nplaced++;
                    }
                }
            }
            short remaining = (short) (boone_rate_placement - Nplaced);
            // When modules still leave a shortfall, the uncommitted pulse-pass pulses are added
            // back to the need, because the retry passes below place pulses from scratch. Example:
            // need 6 after the pulse pass of 4 pulses, 5 modules placed, remaining 1, so the need
            // becomes 1 + 4 = 5.
            boone_rate_placement = (short) (remaining + (remaining <= 0 ? (short) 0 : boone_count));
            // In the same case, the pulse-pass pulses (boone_placed_before) leave the booster
            // count, while the two booster pulses per placed module stay counted.
            booster_boone_count -= boone_rate_placement <= 0 ? (short) 0 : boone_placed_before;
            if (boone_rate_placement <= 0) {
                // Entries Nmodules and Nmodules + 1 take the raw study_flag_6 and study_flag_7
                // bits, so they hold a nonzero bit value rather than 1.
                short last = slice.Nmodules;
                valid_module[last] = study_flag_6;
                valid_module[last + 1] = study_flag_7;
            } else {
                valid_module[slice.Nmodules] = 1;
            }
            if (boone_rate_placement <= 0) {
                add_modules(tline_idx, buffer, (short) -1, boone_count, gBoonePrePlacement, slice.length_of_supercycle);
            }
            // Modules are always committed, with code -2; pulses use -1, study pulses -3 and study
            // modules -4.
            add_modules(tline_idx, buffer, (short) -2, Nplaced, gBoonePlacement, slice.length_of_supercycle);
            String TEMP_NAME_2 = "PLACEMENT : " + boone_count + " MiniBoone Pulses Placed";
            if (boone_rate_placement <= 0) {
                disp_log(TEMP_NAME_2, 0, 1);
            }
            disp_log("PLACEMENT : " + Nplaced + " MiniBoone Modules Placed", 0, 1);
        }

        // retry the MINIBOONE pulses if some are still missing
        if (boone_rate_limit == 0 && is_timeline_1 != 0 && boone_rate_placement > 0 && booster_boone_count < booster_rate
                && (boone_flag_4 != 0 || boone_flag_5 != 0)) {
            short icount = 0;
            for (short j = 0; j < 4096; j++) {
                gBoone[j] = 0;
            }
            init_bnb(buffer);
            order_module_placement(tline_idx, buffer, placement_count, gLocation, gPlacement);
            for (; icount < placement_count[0]; icount++) {
                gAvailableBoone[icount] = (short) (get_available_boone(tline_idx, buffer, icount, placement_count[0],
                        gLocation, gPlacement, slice.length_of_supercycle, gPlacedBoone, gBooneFound, gBooneBsFound,
                        gIsBoonePlaced) - boone_offset);
            }
        }

        if (boone_rate_limit == 0 && is_timeline_1 != 0 && boone_flag_4 != 0 && boone_rate_placement > 0
                && booster_boone_count < booster_rate) {
            int search_complete = 0;
            short Ninserted = 0;
            get_selected_modules(tline_idx, buffer, (short) 0, selected_modules);
            for (short j = 0; j < Nmodules; j++) {
                valid_module[j] = selected_modules[j] != 0 && is_valid_module(slice.module[j]) != 0 ? (short) 1 : (short) 0;
            }
            while (Ninserted < boone_rate_placement && search_complete == 0) {
                search_complete = 1;
                for (short k = 0; k < placement_count[0] && Ninserted < boone_rate_placement; k++) {
                    short el_card = gLocation[2 * k + 0];
                    short placement_flag = (short) (gAvailableBoone[k] * gIsBoonePlaced[k]);
                    int is_boone_placeable = booster_boone_count < booster_rate && valid_module[el_card] != 0
                            && gBoone[k] < placement_flag
                            && (no_booster_available == 1 || gBoone[k] < booster_available - gBooneBsFound[k])
                            && gBoone[k] < boone_flag_1 - gBooneFound[k] ? 1 : 0;
                    if (is_boone_placeable != 0
                            && valid_window((short) (gPlacedBoone[k] + gBoone[k] - 1), length_of_supercycle) != 0) {
                        gBoone[k] = is_boone_placeable != 0 ? (short) (gBoone[k] + 1) : gBoone[k];
                        Ninserted = is_boone_placeable != 0 ? (short) (Ninserted + 1) : Ninserted;
                        search_complete = search_complete != 0 && is_boone_placeable == 0 ? 1 : 0;
                        if (is_boone_placeable != 0) {
                            short slot = (short) ((Ninserted - 1) % max_placements);
                            booster_boone_count++;
                            gBoonePlacement[slot] = (short) (gPlacedBoone[k] + gBoone[k] - 1);
                        }
                    }
                }
            }
            boone_rate_placement -= Ninserted;
            valid_module[slice.Nmodules] = study_flag_6;
            // Unlike the first pulse pass, these pulses are committed whether or not the need is
            // met.
            add_modules(tline_idx, buffer, (short) -1, Ninserted, gBoonePlacement, slice.length_of_supercycle);
            disp_log("PLACEMENT : " + Ninserted + " MiniBoone Pulses Placed", 0, 1);
        }

        // find the available study rates
        if (study_flag_3 != 0 && study_rate_placement > 0 && (study_flag_4 != 0 || study_flag_5 != 0)) {
            short icount = 0;
            for (short j = 0; j < 4096; j++) {
                gStudy[j] = 0;
            }
            order_module_placement(tline_idx, buffer, placement_count, gLocation, gPlacement);
            for (; icount < placement_count[0]; icount++) {
                gAvailableStudy[icount] = (short) (get_available_study(tline_idx, buffer, icount, placement_count[0],
                        gLocation, gPlacement, slice.length_of_supercycle, gPlacedStudy, gStudyFound, gStudyBsFound,
                        gIsStudyPlaced) - study_offset);
            }
        }

        // place the study pulses one by one
        if (study_flag_3 != 0 && study_flag_4 != 0 && study_rate_placement > 0) {
            int search_complete = 0;
            short Ninserted = 0;
            get_selected_modules(tline_idx, buffer, (short) 0, selected_modules);
            for (short j = 0; j < Nmodules; j++) {
                valid_module[j] = selected_modules[j] != 0 && is_valid_module(slice.module[j]) != 0 ? (short) 1 : (short) 0;
            }
            // booster_boone_count is shared with MiniBoone, so study_placed_before ends as the
            // study pulses added by this pass, as for MiniBoone.
            short window_start = (short) (study_placed_before - booster_boone_count);
            while (Ninserted < study_rate_placement && search_complete == 0) {
                search_complete = 1;
                for (short k = 0; k < placement_count[0] && Ninserted < study_rate_placement; k++) {
                    short el_card = gLocation[2 * k + 0];
                    short placement_flag = (short) (gAvailableStudy[k] * gIsStudyPlaced[k]);
                    int is_study_placeable = booster_boone_count < booster_rate && valid_module[el_card] != 0
                            && gStudy[k] < placement_flag
                            && (no_booster_available == 1 || gStudy[k] < booster_available - gStudyBsFound[k])
                            && gStudy[k] < study_flag_1 - gStudyFound[k] ? 1 : 0;
                    // Study pulses are not tested with valid_window, unlike MiniBoone pulses.
                    gStudy[k] = is_study_placeable != 0 ? (short) (gStudy[k] + 1) : gStudy[k];
                    Ninserted = is_study_placeable != 0 ? (short) (Ninserted + 1) : Ninserted;
                    search_complete = search_complete != 0 && is_study_placeable == 0 ? 1 : 0;
                    if (is_study_placeable != 0) {
                        short slot = (short) ((Ninserted - 1) % max_placements);
                        booster_boone_count++;
                        gStudyPlacement[slot] = (short) (gPlacedStudy[k] + gStudy[k] - 1);
                    }
                }
            }
            study_rate_placement -= Ninserted;
            study_placed_before = (short) (window_start + booster_boone_count);
            // With boone_rate_limit set, study runs before MiniBoone, so study sets the end marker
            // from boone_flag_6.
            if (boone_rate_limit != 0) {
                valid_module[slice.Nmodules] = boone_flag_6 != 0 && study_rate_placement <= 0 ? (short) 1 : (short) 0;
            }
            study_count = Ninserted;
            for (short k = 0; k < study_count; k++) {
                gStudyPrePlacement[k] = gStudyPlacement[k];
            }
            if (study_rate_placement <= 0) {
                add_modules(tline_idx, buffer, (short) -3, study_count, gStudyPrePlacement, slice.length_of_supercycle);
            }
            String TEMP_NAME_2 = "PLACEMENT : " + study_count + " Study Pulses Placed";
            if (study_rate_placement <= 0) {
                disp_log(TEMP_NAME_2, 0, 1);
            }
        }

        // place the study modules
        if (study_flag_3 != 0 && study_flag_5 != 0 && study_rate_placement > 0) {
            short Ninserted = 0;
            int search_complete = 0;
            // rebuild the free windows between the placed modules
            for (short j = 0; j < placement_count[0] + 1; j++) {
                short k = (short) (placement_count[0] - j);
                gPlacedStudy[k] = k == 0 ? (short) 0 : (short) (gPlacedStudy[k - 1] + gStudy[k - 1]);
                gAvailableStudy[k] = k == 0 ? (short) (gPlacement[k] - study_offset)
                        : (short) (gAvailableStudy[k - 1] - gStudy[k - 1]);
            }
            if (placement_count[0] == 0) {
                gPlacedStudy[0] = 0;
                gAvailableStudy[0] = (short) (slice.length_of_supercycle - study_offset);
            }
            if (study_use_computed_rate != 0 || study_rate > 0) {
                // split the free windows into pieces of a fixed spacing
                short min_spacing = (short) (2 + 2 * study_offset);
                short spacing = study_use_computed_rate != 0
                        ? (short) Math.min(Math.max(study_flag_1 * length_of_supercycle / study_rate_placement, min_spacing),
                                length_of_supercycle)
                        : (short) Math.max(study_rate, min_spacing);
                short[] gAvailable = this.gAvailable;
                short[] gPlaced = this.gPlaced;
                short Nsplit = 0;
                short j = 0;
                gPlayingParameters.unused[7] = spacing;
                for (; j < placement_count[0] + 1; j++) {
                    gAvailable[j] = gAvailableStudy[j];
                    gPlaced[j] = gPlacedStudy[j];
                }
                for (short k = 0; k < placement_count[0] + 1; k++) {
                    int has_remainder = gAvailable[k] % spacing != 0 ? 1 : 0;
                    short Nparts = (short) (gAvailable[k] / spacing + has_remainder);
                    if (gAvailable[k] > 0 && Nparts > 0) {
                        for (short m = 0; m < Nparts; m++) {
                            gAvailableStudy[Nsplit] = m < Nparts - 1 ? (short) (spacing - study_offset)
                                    : (short) (gAvailable[k] - m * spacing);
                            gPlacedStudy[Nsplit] = (short) (gPlaced[k] + m * spacing);
                            Nsplit = (short) Math.min(Nsplit + 1, max_placements - 1);
                        }
                    }
                }
                placement_count[0] = Nsplit > 0 ? (short) (Nsplit - 1) : placement_count[0];
            }
            for (short j = 0; j < 4096; j++) {
                gStudy[j] = 0;
            }
            short extra_pulses;
            short count_modules;
            for (; Ninserted < study_rate_placement && search_complete == 0;
                    Ninserted += count_modules != 0 ? extra_pulses : (short) 0) {
                extra_pulses = 0;
                count_modules = study_flag_2;
                search_complete = 1;
                for (short k = 0; k < placement_count[0] + 1 && Ninserted < study_rate_placement; k++) {
                    short offset = study_offset;
                    int pulses_per_module = 2;
                    short module_width = (short) (pulses_per_module + offset);
                    short module_span = (short) (module_width + study_flag_1 - 1);
                    short room = (short) Math.min(
                            Math.max(gAvailableStudy[k] - module_span * (gStudy[k] / module_width), 0),
                            Math.max(study_flag_1, module_width));
                    short module_pulses = (short) Math.min(
                            Math.max(gAvailableStudy[k] - module_width + 1 - module_span * (gStudy[k] / module_width), 0),
                            study_flag_1);
                    int is_placeable = booster_boone_count < booster_rate - pulses_per_module + 1
                            && gAvailableStudy[k] >= module_width
                            && gStudy[k] <= gAvailableStudy[k] - module_width && room >= module_width ? 1 : 0;
                    gStudy[k] = is_placeable != 0 ? (short) (gStudy[k] + module_width) : gStudy[k];
                    Ninserted = is_placeable != 0 ? count_modules != 0 ? (short) (Ninserted + 1)
                            : (short) (Ninserted + module_pulses) : Ninserted;
                    search_complete = search_complete != 0 && is_placeable == 0 ? 1 : 0;
                    booster_boone_count += is_placeable != 0 ? pulses_per_module : 0;
                    extra_pulses += is_placeable != 0 ? (short) (module_pulses - 1) : (short) 0;
                }
            }
            // spread the modules evenly over each window
            short Nplaced = 0;
            for (short k = 0; k < placement_count[0] + 1; k++) {
                if (gStudy[k] > 0) {
                    short offset = study_offset;
                    short module_width = (short) (2 + offset);
                    short module_span = (short) (module_width + study_flag_1 - 1);
                    short Nfit = (short) (gStudy[k] / module_width);
                    short available = gAvailableStudy[k];
                    short leftover = (short) (available - Nfit * module_span);
                    int fits = leftover >= 0 ? 1 : 0;
                    short Nspaced = fits != 0 ? Nfit : (short) (Nfit - 1);
                    short free_ticks = (short) (available - Nspaced * module_span);
                    short gap = fits != 0 ? (short) (free_ticks / (Nspaced + 1)) : (short) 0;
                    short margin = fits != 0 ? (short) (free_ticks % (Nspaced + 1) / 2) : (short) (module_span + leftover);
                    short m = 0;
                    if (fits == 0) {
                        short slot = Nplaced;
                        Nplaced++;
                        gStudyPlacement[(short) (slot % max_placements)] = (short) (gPlacedStudy[k] + offset);
                    }
                    while (m < Nspaced) {
                        gStudyPlacement[(short) (Nplaced % max_placements)] = (short) (gPlacedStudy[k] + margin + offset + gap
                                + m * (gap + module_span));
                        m++;
                        Nplaced++;
                    }
                }
            }
            short remaining = (short) (study_rate_placement - Nplaced);
            // Same rule as for MiniBoone: a shortfall puts the uncommitted study pulses back into
            // the need.
            study_rate_placement = (short) (remaining + (remaining <= 0 ? (short) 0 : study_count));
            booster_boone_count -= study_rate_placement <= 0 ? (short) 0 : study_placed_before;
            if (boone_rate_limit != 0) {
                if (study_rate_placement <= 0) {
                    short last = slice.Nmodules;
                    valid_module[last] = boone_flag_6;
                    valid_module[last + 1] = boone_flag_7;
                } else {
                    valid_module[slice.Nmodules] = 1;
                }
            }
            if (study_rate_placement <= 0) {
                add_modules(tline_idx, buffer, (short) -3, study_count, gStudyPrePlacement, slice.length_of_supercycle);
            }
            add_modules(tline_idx, buffer, (short) -4, Nplaced, gStudyPlacement, slice.length_of_supercycle);
            String TEMP_NAME_2 = "PLACEMENT : " + study_count + " Study Pulses Placed";
            if (study_rate_placement <= 0) {
                disp_log(TEMP_NAME_2, 0, 1);
            }
            disp_log("PLACEMENT : " + Nplaced + " Study Modules Placed", 0, 1);
        }

        // retry the study pulses if some are still missing
        if (study_flag_3 != 0 && study_rate_placement > 0 && booster_boone_count < booster_rate
                && (study_flag_4 != 0 || study_flag_5 != 0)) {
            short icount = 0;
            for (short j = 0; j < 4096; j++) {
                gStudy[j] = 0;
            }
            order_module_placement(tline_idx, buffer, placement_count, gLocation, gPlacement);
            for (; icount < placement_count[0]; icount++) {
                gAvailableStudy[icount] = (short) (get_available_study(tline_idx, buffer, icount, placement_count[0],
                        gLocation, gPlacement, slice.length_of_supercycle, gPlacedStudy, gStudyFound, gStudyBsFound,
                        gIsStudyPlaced) - study_offset);
            }
        }

        if (study_flag_3 != 0 && study_flag_4 != 0 && study_rate_placement > 0 && booster_boone_count < booster_rate) {
            int search_complete = 0;
            short Ninserted = 0;
            get_selected_modules(tline_idx, buffer, (short) 0, selected_modules);
            for (short j = 0; j < Nmodules; j++) {
                valid_module[j] = selected_modules[j] != 0 && is_valid_module(slice.module[j]) != 0 ? (short) 1 : (short) 0;
            }
            while (Ninserted < study_rate_placement && search_complete == 0) {
                search_complete = 1;
                for (short k = 0; k < placement_count[0] && Ninserted < study_rate_placement; k++) {
                    short el_card = gLocation[2 * k + 0];
                    short placement_flag = (short) (gAvailableStudy[k] * gIsStudyPlaced[k]);
                    int is_study_placeable = booster_boone_count < booster_rate && valid_module[el_card] != 0
                            && gStudy[k] < placement_flag
                            && (no_booster_available == 1 || gStudy[k] < booster_available - gStudyBsFound[k])
                            && gStudy[k] < study_flag_1 - gStudyFound[k] ? 1 : 0;
                    gStudy[k] = is_study_placeable != 0 ? (short) (gStudy[k] + 1) : gStudy[k];
                    Ninserted = is_study_placeable != 0 ? (short) (Ninserted + 1) : Ninserted;
                    search_complete = search_complete != 0 && is_study_placeable == 0 ? 1 : 0;
                    if (is_study_placeable != 0) {
                        short slot = (short) ((Ninserted - 1) % max_placements);
                        booster_boone_count++;
                        gStudyPlacement[slot] = (short) (gPlacedStudy[k] + gStudy[k] - 1);
                    }
                }
            }
            study_rate_placement -= Ninserted;
            if (boone_rate_limit != 0) {
                valid_module[slice.Nmodules] = boone_flag_6;
            }
            add_modules(tline_idx, buffer, (short) -3, Ninserted, gStudyPlacement, slice.length_of_supercycle);
            disp_log("PLACEMENT : " + Ninserted + " Study Pulses Placed", 0, 1);
        }

        // MINIBOONE placement after the study placement
        if (boone_rate_limit != 0 && is_timeline_1 != 0 && boone_rate_placement > 0
                && (boone_flag_4 != 0 || boone_flag_5 != 0)) {
            short icount = 0;
            for (short j = 0; j < 4096; j++) {
                gBoone[j] = 0;
            }
            init_bnb(buffer);
            order_module_placement(tline_idx, buffer, placement_count, gLocation, gPlacement);
            for (; icount < placement_count[0]; icount++) {
                gAvailableBoone[icount] = (short) (get_available_boone(tline_idx, buffer, icount, placement_count[0],
                        gLocation, gPlacement, slice.length_of_supercycle, gPlacedBoone, gBooneFound, gBooneBsFound,
                        gIsBoonePlaced) - boone_offset);
            }
        }

        if (boone_rate_limit != 0 && is_timeline_1 != 0 && boone_flag_4 != 0 && boone_rate_placement > 0) {
            int search_complete = 0;
            short Ninserted = 0;
            get_selected_modules(tline_idx, buffer, (short) 0, selected_modules);
            for (short j = 0; j < Nmodules; j++) {
                valid_module[j] = selected_modules[j] != 0 && is_valid_module(slice.module[j]) != 0 ? (short) 1 : (short) 0;
            }
            short window_start = (short) (boone_placed_before - booster_boone_count);
            while (Ninserted < boone_rate_placement && search_complete == 0) {
                search_complete = 1;
                for (short k = 0; k < placement_count[0] && Ninserted < boone_rate_placement; k++) {
                    short el_card = gLocation[2 * k + 0];
                    short placement_flag = (short) (gAvailableBoone[k] * gIsBoonePlaced[k]);
                    int is_boone_placeable = booster_boone_count < booster_rate && valid_module[el_card] != 0
                            && gBoone[k] < placement_flag
                            && (no_booster_available == 1 || gBoone[k] < booster_available - gBooneBsFound[k])
                            && gBoone[k] < boone_flag_1 - gBooneFound[k] ? 1 : 0;
                    if (is_boone_placeable != 0
                            && valid_window((short) (gPlacedBoone[k] + gBoone[k] - 1), length_of_supercycle) != 0) {
                        gBoone[k] = is_boone_placeable != 0 ? (short) (gBoone[k] + 1) : gBoone[k];
                        Ninserted = is_boone_placeable != 0 ? (short) (Ninserted + 1) : Ninserted;
                        search_complete = search_complete != 0 && is_boone_placeable == 0 ? 1 : 0;
                        if (is_boone_placeable != 0) {
                            short slot = (short) ((Ninserted - 1) % max_placements);
                            booster_boone_count++;
                            gBoonePlacement[slot] = (short) (gPlacedBoone[k] + gBoone[k] - 1);
                        }
                    }
                }
            }
            boone_rate_placement -= Ninserted;
            boone_placed_before = (short) (window_start + booster_boone_count);
            boone_count = Ninserted;
            for (short k = 0; k < boone_count; k++) {
                gBoonePrePlacement[k] = gBoonePlacement[k];
            }
            if (boone_rate_placement <= 0) {
                add_modules(tline_idx, buffer, (short) -1, boone_count, gBoonePrePlacement, slice.length_of_supercycle);
            }
            String TEMP_NAME_2 = "PLACEMENT : " + boone_count + " MiniBoone Pulses Placed";
            if (boone_rate_placement <= 0) {
                disp_log(TEMP_NAME_2, 0, 1);
            }
        }

        if (boone_rate_limit != 0 && is_timeline_1 != 0 && boone_flag_5 != 0 && boone_rate_placement > 0) {
            short Ninserted = 0;
            int search_complete = 0;
            // rebuild the free windows between the placed modules
            for (short j = 0; j < placement_count[0] + 1; j++) {
                short k = (short) (placement_count[0] - j);
                gPlacedBoone[k] = k == 0 ? (short) 0 : (short) (gPlacedBoone[k - 1] + gBoone[k - 1]);
                gAvailableBoone[k] = k == 0 ? (short) (gPlacement[k] - boone_offset)
                        : (short) (gAvailableBoone[k - 1] - gBoone[k - 1]);
            }
            if (placement_count[0] == 0) {
                gPlacedBoone[0] = 0;
                gAvailableBoone[0] = (short) (slice.length_of_supercycle - boone_offset);
            }
            if (boone_use_computed_rate != 0 || boone_rate > 0) {
                // split the free windows into pieces of a fixed spacing
                short min_spacing = (short) (2 + 2 * boone_offset);
                short spacing = boone_use_computed_rate != 0
                        ? (short) Math.min(Math.max(boone_flag_1 * length_of_supercycle / boone_rate_placement, min_spacing),
                                length_of_supercycle)
                        : (short) Math.max(boone_rate, min_spacing);
                short[] gAvailable = this.gAvailable;
                short[] gPlaced = this.gPlaced;
                short Nsplit = 0;
                short j = 0;
                gPlayingParameters.unused[6] = spacing;
                for (; j < placement_count[0] + 1; j++) {
                    gAvailable[j] = gAvailableBoone[j];
                    gPlaced[j] = gPlacedBoone[j];
                }
                for (short k = 0; k < placement_count[0] + 1; k++) {
                    int has_remainder = gAvailable[k] % spacing != 0 ? 1 : 0;
                    short Nparts = (short) (gAvailable[k] / spacing + has_remainder);
                    if (gAvailable[k] > 0 && Nparts > 0) {
                        for (short m = 0; m < Nparts; m++) {
                            gAvailableBoone[Nsplit] = m < Nparts - 1 ? (short) (spacing - boone_offset)
                                    : (short) (gAvailable[k] - m * spacing);
                            gPlacedBoone[Nsplit] = (short) (gPlaced[k] + m * spacing);
                            Nsplit = (short) Math.min(Nsplit + 1, max_placements - 1);
                        }
                    }
                }
                placement_count[0] = Nsplit > 0 ? (short) (Nsplit - 1) : placement_count[0];
            }
            for (short j = 0; j < 4096; j++) {
                gBoone[j] = 0;
            }
            short extra_pulses;
            short count_modules;
            for (; Ninserted < boone_rate_placement && search_complete == 0;
                    Ninserted += count_modules != 0 ? extra_pulses : (short) 0) {
                extra_pulses = 0;
                count_modules = boone_flag_2;
                search_complete = 1;
                for (short k = 0; k < placement_count[0] + 1 && Ninserted < boone_rate_placement; k++) {
                    short offset = boone_offset;
                    int pulses_per_module = 2;
                    short module_width = (short) (pulses_per_module + offset);
                    short module_span = (short) (module_width + boone_flag_1 - 1);
                    short room = (short) Math.min(
                            Math.max(gAvailableBoone[k] - module_span * (gBoone[k] / module_width), 0),
                            Math.max(boone_flag_1, module_width));
                    short module_pulses = (short) Math.min(
                            Math.max(gAvailableBoone[k] - module_width + 1 - module_span * (gBoone[k] / module_width), 0),
                            boone_flag_1);
                    int is_placeable = booster_boone_count < booster_rate - pulses_per_module + 1
                            && gAvailableBoone[k] >= module_width
                            && gBoone[k] <= gAvailableBoone[k] - module_width && room >= module_width ? 1 : 0;
                    gBoone[k] = is_placeable != 0 ? (short) (gBoone[k] + module_width) : gBoone[k];
                    Ninserted = is_placeable != 0 ? count_modules != 0 ? (short) (Ninserted + 1)
                            : (short) (Ninserted + module_pulses) : Ninserted;
                    search_complete = search_complete != 0 && is_placeable == 0 ? 1 : 0;
                    booster_boone_count += is_placeable != 0 ? pulses_per_module : 0;
                    extra_pulses += is_placeable != 0 ? (short) (module_pulses - 1) : (short) 0;
                }
            }
            // spread the modules evenly over each window
            short Nplaced = 0;
            for (short k = 0; k < placement_count[0] + 1; k++) {
                if (gBoone[k] > 0) {
                    short offset = boone_offset;
                    short module_width = (short) (2 + offset);
                    short module_span = (short) (module_width + boone_flag_1 - 1);
                    short Nfit = (short) (gBoone[k] / module_width);
                    short available = gAvailableBoone[k];
                    short leftover = (short) (available - Nfit * module_span);
                    int fits = leftover >= 0 ? 1 : 0;
                    short Nspaced = fits != 0 ? Nfit : (short) (Nfit - 1);
                    short free_ticks = (short) (available - Nspaced * module_span);
                    short gap = fits != 0 ? (short) (free_ticks / (Nspaced + 1)) : (short) 0;
                    short margin = fits != 0 ? (short) (free_ticks % (Nspaced + 1) / 2) : (short) (module_span + leftover);
                    short m = 0;
                    if (fits == 0) {
                        short slot = Nplaced;
                        Nplaced++;
                        gBoonePlacement[(short) (slot % max_placements)] = (short) (gPlacedBoone[k] + offset);
                    }
                    while (m < Nspaced) {
                        gBoonePlacement[(short) (Nplaced % max_placements)] = (short) (gPlacedBoone[k] + margin + gap + offset
                                + m * (gap + module_span));
                        m++;
                        Nplaced++;
                    }
                }
            }
            short remaining = (short) (boone_rate_placement - Nplaced);
            boone_rate_placement = (short) (remaining + (remaining <= 0 ? (short) 0 : boone_count));
            booster_boone_count -= boone_rate_placement <= 0 ? (short) 0 : boone_placed_before;
            if (boone_rate_placement > 0) {
                valid_module[slice.Nmodules] = 1;
            }
            if (boone_rate_placement <= 0) {
                add_modules(tline_idx, buffer, (short) -1, boone_count, gBoonePrePlacement, slice.length_of_supercycle);
            }
            add_modules(tline_idx, buffer, (short) -2, Nplaced, gBoonePlacement, slice.length_of_supercycle);
            String TEMP_NAME_2 = "PLACEMENT : " + boone_count + " MiniBoone Pulses Placed";
            if (boone_rate_placement <= 0) {
                disp_log(TEMP_NAME_2, 0, 1);
            }
            disp_log("PLACEMENT : " + Nplaced + " MiniBoone Modules Placed", 0, 1);
        }

        if (boone_rate_limit != 0 && is_timeline_1 != 0 && boone_rate_placement > 0 && booster_boone_count < booster_rate
                && (boone_flag_4 != 0 || boone_flag_5 != 0)) {
            short icount = 0;
            for (short j = 0; j < 4096; j++) {
                gBoone[j] = 0;
            }
            init_bnb(buffer);
            order_module_placement(tline_idx, buffer, placement_count, gLocation, gPlacement);
            for (; icount < placement_count[0]; icount++) {
                gAvailableBoone[icount] = (short) (get_available_boone(tline_idx, buffer, icount, placement_count[0],
                        gLocation, gPlacement, slice.length_of_supercycle, gPlacedBoone, gBooneFound, gBooneBsFound,
                        gIsBoonePlaced) - boone_offset);
            }
        }

        if (boone_rate_limit != 0 && is_timeline_1 != 0 && boone_flag_4 != 0 && boone_rate_placement > 0
                && booster_boone_count < booster_rate) {
            int search_complete = 0;
            short Ninserted = 0;
            get_selected_modules(tline_idx, buffer, (short) 0, selected_modules);
            for (short j = 0; j < Nmodules; j++) {
                valid_module[j] = selected_modules[j] != 0 && is_valid_module(slice.module[j]) != 0 ? (short) 1 : (short) 0;
            }
            while (Ninserted < boone_rate_placement && search_complete == 0) {
                search_complete = 1;
                for (short k = 0; k < placement_count[0] && Ninserted < boone_rate_placement; k++) {
                    short el_card = gLocation[2 * k + 0];
                    short placement_flag = (short) (gAvailableBoone[k] * gIsBoonePlaced[k]);
                    int is_boone_placeable = booster_boone_count < booster_rate && valid_module[el_card] != 0
                            && gBoone[k] < placement_flag
                            && (no_booster_available == 1 || gBoone[k] < booster_available - gBooneBsFound[k])
                            && gBoone[k] < boone_flag_1 - gBooneFound[k] ? 1 : 0;
                    if (is_boone_placeable != 0
                            && valid_window((short) (gPlacedBoone[k] + gBoone[k] - 1), length_of_supercycle) != 0) {
                        gBoone[k] = is_boone_placeable != 0 ? (short) (gBoone[k] + 1) : gBoone[k];
                        Ninserted = is_boone_placeable != 0 ? (short) (Ninserted + 1) : Ninserted;
                        search_complete = search_complete != 0 && is_boone_placeable == 0 ? 1 : 0;
                        if (is_boone_placeable != 0) {
                            short slot = (short) ((Ninserted - 1) % max_placements);
                            booster_boone_count++;
                            gBoonePlacement[slot] = (short) (gPlacedBoone[k] + gBoone[k] - 1);
                        }
                    }
                }
            }
            boone_rate_placement -= Ninserted;
            add_modules(tline_idx, buffer, (short) -1, Ninserted, gBoonePlacement, slice.length_of_supercycle);
            disp_log("PLACEMENT : " + Ninserted + " MiniBoone Pulses Placed", 0, 1);
        }

        // store the resulting duty and rates for this kind of timeline
        int is_switching = tline_idx == 0 ? 0 : gGlobalPlayingControl.type_of_timeline == 2 ? 1 : 0;
        int duty_index = tline_idx == 0 ? 5 : is_switching != 0 ? 4 : 3;

        // Converted back to a rate per 1500 ticks: 3 pulses over 300 ticks give 15. Math.max keeps
        // a zero length from dividing by zero.
        gPlayingParameters.bs_duty[duty_index] = (short) (int) ((float) (1500 * booster_boone_count)
                / Math.max(length_of_supercycle, 1));
        // Uses the pulses actually placed, boone_n minus the remaining need; a negative remainder
        // raises the rate above boone_n.
        gPlayingParameters.computed_boone_rate[duty_index] = (short) (int) ((float) (1500 * (boone_n - boone_rate_placement))
                / Math.max(length_of_supercycle, 1));
        gPlayingParameters.computed_study_rate[duty_index] = (short) (int) ((float) (1500 * (study_n - study_rate_placement))
                / Math.max(length_of_supercycle, 1));

        return status;
    }


/**
 * Returns 1 and marks index as a BnB tick when no window around it exceeds its allowed count, else
 * returns 0.
 */
short valid_window( short index, short supercycle_length )
{
    short valid = 1;
    short [] bnb_data = gBnBPlacement;
    short min_data = gGlobalParameters.usms_update_rate[28];
    short max_data = gGlobalParameters.usms_update_rate[29];
    short min_tunes = gGlobalParameters.usms_update_rate[30];
    short max_tunes = gGlobalParameters.usms_update_rate[31];
    // A minimum of 15 or less is raised to 15; a maximum of 15 or less is replaced by 90.
    min_tunes = min_tunes <= 15 ? 15: min_tunes;
    max_tunes = max_tunes <= 15 ? 90: max_tunes;
    short mask = gPlayingParameters.boone_tag;
    mask &= 0x7F;
    // The rate grows linearly from min_data at a window of min_tunes ticks to max_data at
    // max_tunes ticks. With 300, 1200, 15 and 90 the scaler is 900/75 = 12.
    float scaler = (float)(short)(max_data-min_data)/(short)(max_tunes-min_tunes);
    for( short window = min_tunes; window <= max_tunes; ++window )
    {
        // Allowed BnB ticks in a window are the interpolated rate times the window length over
        // 1500, truncated. With 300, 1200, 15 and 90, a 50 tick window gives (300 + 12*35) * 50 /
        // 1500 = 24, and a 15 tick window gives 3.
        short allowed = (short)((float)((short)(min_data + scaler * (window-min_tunes)) * window) / 1500.0);
        // Every shift of the window that still covers index is checked, so index may sit at any
        // position inside it.
        for( short present = 0; present <= window; ++present )
        {
            // Starts at 1 to count the candidate tick at index itself.
            short counts = 1;
            short slot = 0;
            for( short delta = 0; delta <= window; ++delta )
            {
                slot = (short)(index + delta - present);
                // Wraps at most once, so index must lie inside the supercycle and the window must
                // be shorter than it.
                slot = slot < 0 ? (short)(slot + supercycle_length) : slot;
                slot = slot >= supercycle_length ? (short)(slot - supercycle_length) : slot;
                counts = bnb_data[slot] != 0 ? (short)(counts + 1) : counts;
                if( counts > allowed )
                {
                    valid = 0;
                    System.out.println("UNABLE TO PLACE BNB AT "+index+" BECAUSE(WINDOW,COUNT) "+window+" : "+counts+" : "+allowed+" : "+slot);
                    return valid;
                }        
            }
        }
    }
            
    // Only a candidate that passes every window is marked, so later calls count it. A failure
    // returns before anything is written.
    gBnBPlacement[index] = 29;
    
    return valid;
}


void init_bnb( FE_BUFFER_S work )
{
    FE_PLAYED_TIMELINE_S p = work.played_timeline;
    if( p == null )
        return;

    // setup_globals must have allocated the 8192 entry table first. A missing played timeline
    // leaves the table unchanged.
    for( short blknr = 0; blknr < 8192; ++blknr )
        gBnBPlacement[blknr] = 0;

    for( short module = 0; module < p.Nmodules; ++module )
    {
        FE_PLAYED_MODULE_S m = p.module[module];
        for( short element = 0; element < m.Nelements; ++element )
        {
            FE_PLAYED_ELEMENT_S e = m.element[element];
            short event = e.event;
            for( short  placement= 0; event == 29 && placement < m.Nplacements; ++placement )
                for( short repetitions = 0; repetitions < e.Nrepetitions; ++repetitions )
                {
                    // Each repetition of an event 29 element marks one tick: placement plus
                    // delta_ticks plus repetition.
                    short block = (short)(m.placement[placement] + e.delta_ticks + repetitions);
                    gBnBPlacement[block] = 29;
                }
        }
    }
}


short get_closest_ntf_index( short data )
{
    boolean found = false;
    short closest = 0;
    short index = 0;
    // Expects the first column of ntf_param to ascend. If no pair brackets data, the loop ends at
    // Nntfparameters - 1, or at 0 when there are fewer than two rows.
    for( index = 0; !found && index < gGlobalParameters.Nntfparameters-1; ++index )
    {
        int line1 = gGlobalParameters.ntf_param[index][0];
        int line2 = gGlobalParameters.ntf_param[index+1][0];
        if( data >= line1 && data <= line2 )
        {
            found = true;
            // Ties go to the lower index. Between 10 and 20, data 15 picks index and 16 picks
            // index + 1.
            closest = (short)(line2 - data < data - line1 ? index+1 : index);
        }
    }
    return found == true ? closest : index;
}


void setup_globals()
{
    short bnb_size = 2 * 4096;
    short size = 4096;
    
    // The booster and prepulse tables are reallocated, and so cleared, on every call. The rest are
    // allocated once, guarded by gLocation.
    gBoosterPlacement = new short[size];
    gPrepulsePlacement = new short[size];
    
    if( gLocation != null )
        return;

    // The BnB and location tables span 8192 ticks, twice the others.
    gBnBPlacement = new short[bnb_size];
    gLocation = new short[bnb_size];
    
    gPlacement = new short[size];    
    gAvailable = new short[size];
    gPlaced = new short[size];
    
    gAvailableBoone = new short[size];
    gPlacedBoone = new short[size];
    gIsBoonePlaced = new short[size];
    gBoone = new short[size];
    gBoonePrePlacement = new short[size];
    gBoonePlacement = new short[size];
    gBooneFound = new short[size];
    gBooneBsFound = new short[size];
    gAvailableStudy = new short[size];
    gPlacedStudy = new short[size];
    gIsStudyPlaced = new short[size];
    gStudy = new short[size];
    gStudyPrePlacement = new short[size];
    gStudyPlacement = new short[size];
    gStudyFound = new short[size];
    gStudyBsFound = new short[size];
}



short count_module_events( short supercycle_length, FE_BUFFER_S work, short module, short detector, short event )
{
    short counts = 0;
    FE_PLAYED_TIMELINE_S p = work.played_timeline;
    FE_PLAYED_MODULE_S m = p.module[module];
    for( short element = 0; element < m.Nelements; ++element )
    {
        short it = m.element[element].destination_index;
        short et = m.element[element].event;
        short ne = m.element[element].Nrepetitions;
        // Event 0 matches any event at the detector. Each match adds its repetition count.
        boolean y = ((event != 0 && detector == it && event == et) || (event == 0 && detector == it)) ? true : false;
        counts += y==true ? ne : 0;
    }
    
    return counts;
}


short count_events( short supercycle_length, FE_BUFFER_S work, short detector, short event )
{
    short counts = 0;
    FE_PLAYED_TIMELINE_S p = work.played_timeline;
    for( short module = 0; module < p.Nmodules; ++module )
    {
        // Every placement of a module plays all its events again.
        counts += p.module[module].Nplacements * count_module_events( supercycle_length, work, module, detector, event );
    }
    return counts;
}


short estimate_events( FE_BUFFER_S work, short detector, short event )
{
    short counts = 0;
    FE_RESOLVED_TIMELINE_S p = work.resolved_timeline;
    for( short module = 0; module < p.Nmodules; ++module )
        counts += p.module[module].Nrepetitions * estimate_module_events( work, module, detector, event );

    return counts;
}


short estimate_module_events( FE_BUFFER_S work, short module, short detector, short event )
{
    short counts = 0;
    FE_RESOLVED_TIMELINE_S p = work.resolved_timeline;
    FE_RESOLVED_MODULE_S m = p.module[module];
    for( short element = 0; element < m.Nelements; ++element )
    {
        short it = m.element[element].destination_index;
        short et = m.element[element].event;
        short ne = m.element[element].Nrepetitions;
        boolean y = ((event != 0 && detector == it && event == et) || (event == 0 && detector == it)) ? true : false;
        counts += y==true ? ne : 0;
    }
    
    return counts;
}


short get_attribute_source( FE_SAVED_MODULE_S p, short attribut_id, short ndx )
{
    boolean found = false;
    short source = 0;
    for( short attribute = 0; !found && attribute < p.Nattributes; ++attribute )
    {
        // Ids up to 14 match on id alone, and ids from 16 must also match the element index, so id
        // 15 never matches. The first match wins, and 0 is returned when none does.
        found = (attribut_id <= 14 && p.attribute[attribute].id  == attribut_id) ||
            (attribut_id >= 16 && p.attribute[attribute].id  == attribut_id && p.attribute[attribute].element_index == ndx);
        source = found == true ? p.attribute[attribute].source : source;
    }
    return source;
}


short get_ramp_length( short event )
{
    short length = 1;
    boolean found = false;
    // Only the first 64 ramp settings are searched. An event without one gets length 1.
    for( int idx = 0; idx < 64 && !found; ++idx )
    {
        found = gRampSetting[idx].event == event ? true : false;
        length = found == true ? gRampSetting[idx].length : length;
    }
    return length;
}


void expand_outer_buffer( FE_BUFFER_S outer, FE_BUFFER_S inner, short offset, short position, short insert )
{
    short Nouter = outer.played_timeline.Nmodules;
    short Ninner = inner.played_timeline.Nmodules;
    // without insert the first inner module takes the place of the module at position
    int replace = insert != 0 ? 0 : 1;
    // With ten outer modules, position 3, no insert and four inner modules, outer 4..9 move to
    // 7..12, the copies fill 3..6 and Nmodules becomes 13.
    short last = position;
    // The module array holds 256 entries, so only as many inner modules as still fit are copied.
    short Ncopies = (short)Math.min( Ninner, 256 - Nouter );
    
    // move the modules behind position out of the way
    for( short module = (short)(Nouter - 1); module > last; --module )
        outer.played_timeline.module[Ncopies + module - replace] = outer.played_timeline.module[module];
    
    for( short module = 0; module < Ncopies; ++module )
    {
        int target = position + module + 1 - replace;
        if( insert != 0 || module != 0 )
            outer.played_timeline.module[target] = new FE_PLAYED_MODULE_S();
        copy_played_module( inner.played_timeline.module[module], outer.played_timeline.module[target] );
        // Placements are shifted by offset into the outer timeline's ticks.
        for( short placement = 0; placement < outer.played_timeline.module[target].Nplacements; ++placement )
            outer.played_timeline.module[target].placement[placement] += offset;
    }
    outer.played_timeline.Nmodules += Ncopies - replace;
    outer.played_mod_index += Ncopies - replace;
    
    // Sized for both lists so every new inner device can be appended.
    short []devices = new short[outer.NactiveDevices + inner.NactiveDevices];
    for( int device = 0; device < outer.NactiveDevices; ++device )
        devices[device] = outer.is_active_device[device];
    outer.is_active_device = devices;
    
    // add the inner devices not yet known to the outer buffer
    for( short device = 0; device < inner.NactiveDevices; ++device )
    {
        boolean found = false;
        for( short known = 0; !found && known < outer.NactiveDevices; ++known )
            found = outer.is_active_device[known] == inner.is_active_device[device];
        if( !found )
        {
            outer.is_active_device[outer.NactiveDevices] = inner.is_active_device[device];
            outer.NactiveDevices++;
        }
    }
}


short get_selected_modules( short buffer_set, FE_BUFFER_S work, short count, short []selected )
{
    FE_RESOLVED_TIMELINE_S p = work.resolved_timeline;
    for( short module = 0; module < p.Nmodules; ++module )
    {
        FE_RESOLVED_MODULE_S m = p.module[module];
        if( m.is_inner_timeline != 0 )
            count = get_selected_modules( buffer_set, get_buffer( buffer_set, get_inner_index( buffer_set, m.id ) ), count, selected );
        else
            selected[count++] = m.is_selected == 1 && m.un_selectable == 0 ? (short)1 : (short)0;
    }
    return count;
}


void order_module_placement( short supercycle_length, FE_BUFFER_S work, short []Nordered, short []order, short []start )
{
    FE_PLAYED_TIMELINE_S p = work.played_timeline;
    short Nplaced = 0;
    for( short module = 0; module < p.Nmodules; ++module )
        for( short placement = 0; placement < p.module[module].Nplacements; ++placement )
        {
            order[2*Nplaced+0] = module;
            order[2*Nplaced+1] = placement;
            // The sort key is the tick of the module's first beam event, not the placement start.
            start[Nplaced] = (short)(p.module[module].placement[placement] + find_first_event( p.module[module] ));
            Nplaced = (short)((Nplaced + 1) % 4096);
        }
    
    // sort the placements by their first event
    for( short i = 0; i < Nplaced - 1; ++i )
        for( short j = (short)(i + 1); j < Nplaced; ++j )
            if( start[j] < start[i] )
            {
                switch_data( order, (short)(2*j+0), (short)(2*i+0) );
                switch_data( order, (short)(2*j+1), (short)(2*i+1) );
                switch_data( start, j, i );
            }
    
    // After sorting, start is overwritten with the placement tick itself.
    for( short i = 0; i < Nplaced; ++i )
    {
        short module = order[2*i+0];
        short placement = order[2*i+1];
        start[i] = p.module[module].placement[placement];
    }
    
    // drop placements whose module has no events at destinations 0, 1, 2 or 11
    short Nkept = 0;
    for( short i = 0; i < Nplaced; ++i )
    {
        short module = order[2*i+0];
        short primary = count_module_events( supercycle_length, work, module, (short)0, (short)0 );
        short secondary = (short)(count_module_events( supercycle_length, work, module, (short)1, (short)0 )
            + count_module_events( supercycle_length, work, module, (short)2, (short)0 )
            + count_module_events( supercycle_length, work, module, (short)11, (short)0 ));
        if( primary > 0 || secondary > 0 )
        {
            order[2*Nkept+0] = order[2*i+0];
            order[2*Nkept+1] = order[2*i+1];
            start[Nkept] = start[i];
            Nkept++;
        }
    }
    Nordered[0] = Nkept;
}


short find_first_event( FE_PLAYED_MODULE_S m )
{
    short first = -1;
    short []ticks = { find_event( m, (short)0, (short)0, (short)18 ), find_event( m, (short)0, (short)1, (short)0 ),
                      find_event( m, (short)0, (short)2, (short)0 ), find_event( m, (short)0, (short)11, (short)0 ) };
    for( short i = 0; i < 4; ++i )
        if( ticks[i] >= 0 )
            first = first == -1 ? ticks[i] : (short)Math.min( first, ticks[i] );
    // The earliest of destination 0 event 18 and any event on destinations 1, 2 and 11. Returns 0
    // when the module has none of them.
    return (short)Math.max( first, 0 );
}


short is_valid_module( FE_PLAYED_MODULE_S m )
{
    short []ticks = { find_event( m, (short)0, (short)0, (short)18 ), find_event( m, (short)0, (short)1, (short)0 ),
                      find_event( m, (short)0, (short)2, (short)0 ), find_event( m, (short)0, (short)11, (short)0 ) };
    // Destination 11 alone does not make a module valid.
    return ticks[0] < 0 && ticks[1] < 0 && ticks[2] < 0 ? (short)0 : (short)1;
}


// tick of the given occurrence of the event, or of the last one found; -1 if there is none
short find_event( FE_PLAYED_MODULE_S m, short occurrence, short detector, short event )
{
    boolean found = false;
    short counts = 0;
    short tick = -1;
    for( short element = 0; !found && element < m.Nelements; ++element )
    {
        short it = m.element[element].destination_index;
        short et = m.element[element].event;
        short dt = m.element[element].delta_ticks;
        short ne = m.element[element].Nrepetitions;
        for( short repetition = 0; !found && repetition < ne; ++repetition )
        {
            boolean y = (event != 0 && detector == it && event == et) || (event == 0 && detector == it);
            // Ticks are relative to the module start.
            tick = y ? (short)(dt + repetition) : tick;
            found = y && occurrence == counts;
            counts = y ? (short)(counts + 1) : counts;
        }
    }
    return tick;
}


void switch_data( short []data, short i, short j )
{
    short tmp = data[i];
    data[i] = data[j];
    data[j] = tmp;
}


// free space between this placement's last event and the next placement's first event
short get_available_boone( short supercycle_length, FE_BUFFER_S work, short index, short Nordered, short []order, short []start,
    short end_of_cycle, short []available, short []bnb_counts, short []event_counts, short []allowed )
{
    boolean is_last = index >= Nordered - 1;
    // The last placement wraps to the first; Nordered must be at least 1.
    short next = (short)((index + 1) % Nordered);
    short previous = (short)(index - 1);
    short []begin = { start[index], is_last ? end_of_cycle : start[next] };
    short []module = { order[2*index+0], order[2*next+0] };
    FE_PLAYED_MODULE_S []m = { work.played_timeline.module[module[0]], work.played_timeline.module[module[1]] };
    short []first = { find_first_event( m[0] ), find_first_event( m[1] ) };
    // Occurrence -1 never matches a count, so each find_event returns the tick of its last match.
    short []last = { (short)Math.max( find_event( m[0], (short)-1, (short)0, (short)18 ),
                     (short)Math.max( find_event( m[0], (short)-1, (short)1, (short)0 ),
                     (short)Math.max( find_event( m[0], (short)-1, (short)2, (short)0 ),
                                      find_event( m[0], (short)-1, (short)11, (short)0 ) ) ) ),
                     (short)Math.max( find_event( m[1], (short)-1, (short)0, (short)18 ),
                     (short)Math.max( find_event( m[1], (short)-1, (short)1, (short)0 ),
                     (short)Math.max( find_event( m[1], (short)-1, (short)2, (short)0 ),
                                      find_event( m[1], (short)-1, (short)11, (short)0 ) ) ) ) };
    short bnb_events = (short)(count_module_events( supercycle_length, work, module[0], (short)1, (short)29 )
        + count_module_events( supercycle_length, work, module[0], (short)2, (short)29 ));
    short tagged_events = (short)(count_module_events( supercycle_length, work, module[0], (short)1, (short)23 )
        + count_module_events( supercycle_length, work, module[0], (short)2, (short)23 ));
    // Counts every event on destinations 1 and 2 except those with event 17.
    short events = (short)(count_module_events( supercycle_length, work, module[0], (short)1, (short)0 )
        - count_module_events( supercycle_length, work, module[0], (short)1, (short)17 )
        + count_module_events( supercycle_length, work, module[0], (short)2, (short)0 )
        - count_module_events( supercycle_length, work, module[0], (short)2, (short)17 ));
    short bnb_enabled = (short)(gPlayingParameters.boone_tag & 0x1000);
    short tagged_enabled = (short)(gPlayingParameters.boone_tag & 0x2000);
    // A module is refused when it holds event 29 on destination 1 or 2 while bit 0x1000 of
    // boone_tag is clear, or event 23 while bit 0x2000 is clear.
    boolean is_allowed = !(bnb_enabled == 0 && bnb_events != 0 || tagged_enabled == 0 && tagged_events != 0);
    // Ticks from one past this placement's last event up to the next placement's first event. With
    // starts 100 and 150, a last event at 20 and a first event at 5, the space is 155 - 120 - 1 =
    // 34 and available begins at 121.
    short space = is_last ? (short)(end_of_cycle - begin[0] - last[0] - 1) : (short)(begin[1] + first[1] - begin[0] - last[0] - 1);
    // Modules with id -1 or -3 continue the running count of the previous index, so indices must
    // be filled in ascending order.
    boolean accumulate = previous >= 0 && (m[0].id == -1 || m[0].id == -3);
    if( space >= 0 )
        available[index] = (short)(begin[0] + last[0] + 1);
    else
    {
        // A negative space means the next placement does not follow this one, so the gap is
        // measured the other way, after the next placement's last event.
        space = (short)(begin[0] + first[0] - begin[1] - last[1] - 1);
        available[index] = (short)(begin[1] + last[1] + 1);
    }
    bnb_counts[index] = bnb_events;
    event_counts[index] = (short)(accumulate ? event_counts[previous] + events : events);
    allowed[index] = (short)(is_allowed ? 1 : 0);
    return space;
}


/*
**=============================================================================
** FUNCTIONS
**=============================================================================
** get_available_study
*/
/*
**++
**	Function Description:
**		Computes the ticks available for a study between the module of this study and
**		the module of the next one, and records the start of that gap, the number of
**		event 0x17 entries, the (running) count of beam events and whether the study
**		may be requested.
**
**	Outputs:
**		Function return value.
**			Number of available ticks.
**--
*/
	short get_available_study
	(
		short timeline_index,
		FE_BUFFER_S buffer,
		short study_index,
		short Nstudies,
		short [] module_index,
		short [] start_tick,
		short length_of_supercycle,
		short [] available_start,
		short [] study_events,
		short [] beam_events,
		short [] requestable
	)
	{
		// Nstudies must be nonzero, or the modulo below throws. With Nstudies = 3 and study_index
		// = 2, next wraps to 0 and is_last is true.
		boolean is_last = study_index >= Nstudies - 1;
		short next = (short) ((study_index + 1) % Nstudies);
		short preceding = (short) (study_index - 1);
		// The last study's gap ends at the supercycle length rather than at the start of the
		// wrapped-around first study.
		short [] start = {start_tick[study_index], is_last ? length_of_supercycle : start_tick[next]};
		// module_index holds two slots per study; only the even slot is used here.
		short [] played_index = {module_index[(2 * study_index) + 0], module_index[(2 * next) + 0]};
		FE_PLAYED_MODULE_S [] played_module = {buffer.played_timeline.module[played_index[0]],
				buffer.played_timeline.module[played_index[1]]};
		short [] first_event = {find_first_event(played_module[0]), find_first_event(played_module[1])};

	// Last beam related event of each module
		short [] last_event = new short[2];
		// Takes the largest of four find_event lookups on each module, so the gap begins after
		// whichever of them comes last.
		last_event[0] = (short) Math.max(find_event(played_module[0], (short) -1, (short) 0, (short) 18),
				(short) Math.max(find_event(played_module[0], (short) -1, (short) 1, (short) 0),
				(short) Math.max(find_event(played_module[0], (short) -1, (short) 2, (short) 0),
				find_event(played_module[0], (short) -1, (short) 11, (short) 0))));
		last_event[1] = (short) Math.max(find_event(played_module[1], (short) -1, (short) 0, (short) 18),
				(short) Math.max(find_event(played_module[1], (short) -1, (short) 1, (short) 0),
				(short) Math.max(find_event(played_module[1], (short) -1, (short) 2, (short) 0),
				find_event(played_module[1], (short) -1, (short) 11, (short) 0))));

		short Nmsp_events = (short) (count_module_events(timeline_index, buffer, played_index[0], (short) 1, (short) 29)
				+ count_module_events(timeline_index, buffer, played_index[0], (short) 2, (short) 29));
		short Nstudy_events = (short) (count_module_events(timeline_index, buffer, played_index[0], (short) 1, (short) 23)
				+ count_module_events(timeline_index, buffer, played_index[0], (short) 2, (short) 23));
		// Counts for code 0 less those for code 17, summed over lookups 1 and 2; all sums are cut
		// to 16 bits.
		short Nbeam_events = (short) (count_module_events(timeline_index, buffer, played_index[0], (short) 1, (short) 0)
				- count_module_events(timeline_index, buffer, played_index[0], (short) 1, (short) 17)
				+ count_module_events(timeline_index, buffer, played_index[0], (short) 2, (short) 0)
				- count_module_events(timeline_index, buffer, played_index[0], (short) 2, (short) 17));
		// A clear 0x1000 bit forbids a module carrying 29 events, and a clear 0x2000 bit forbids
		// one carrying 23 events; either one makes the study not requestable.
		short msp_tag = (short) (this.gPlayingParameters.study_tag & 0x1000);
		short study_tag = (short) (this.gPlayingParameters.study_tag & 0x2000);
		boolean is_requestable = !((msp_tag == 0 && Nmsp_events != 0) || (study_tag == 0 && Nstudy_events != 0));
		// Example: start[0] = 100, last_event[0] = 20, start[1] = 150, first_event[1] = 5 gives
		// 150 + 5 - 100 - 20 - 1 = 34 ticks starting at 121. For the last study with supercycle
		// 500, start 400, last event 30, it gives 69.
		short available = is_last
				? (short) (length_of_supercycle - start[0] - last_event[0] - 1)
				: (short) (start[1] + first_event[1] - start[0] - last_event[0] - 1);
		// Cumulative only when a preceding study exists and this module id is -1 or -3.
		// beam_events[preceding] must already be filled, so studies have to be processed in
		// ascending index order.
		boolean is_cumulative = preceding >= 0 && (played_module[0].id == -1 || played_module[0].id == -3);

		if (available >= 0)
		{
			available_start[study_index] = (short) (start[0] + last_event[0] + 1);
		}
		else
		{
		// No gap after this module: try the gap after the next one
			available = (short) (start[0] + first_event[0] - start[1] - last_event[1] - 1);
			available_start[study_index] = (short) (start[1] + last_event[1] + 1);
		}

		study_events[study_index] = Nstudy_events;
		beam_events[study_index] = (short) (is_cumulative ? beam_events[preceding] + Nbeam_events : Nbeam_events);
		requestable[study_index] = (short) (is_requestable ? 1 : 0);

		// The fallback value is not checked again, so the return can still be negative.
		return available;
	}


/*
=============================================================================
** add_modules
=============================================================================
*/
/*
++
	Function Description:
		Append a generated module to the end of the saved, resolved and played
		timelines of the buffer.

--
*/
	void add_modules(short timeline_index,FE_BUFFER_S buffer, short id, short Nstarts,short [] starts, short width_of_sc )
	{
		FE_SAVED_TIMELINE_S saved_timeline;
		FE_RESOLVED_TIMELINE_S resolved_timeline;
		FE_PLAYED_TIMELINE_S played_timeline;
		int next_position;


		saved_timeline = buffer.saved_timeline;
		resolved_timeline = buffer.resolved_timeline;
		played_timeline = buffer.played_timeline;

		next_position = 0 ;

	// Add new module in saved, resolved and played timelines
		next_position = saved_timeline.Nmodules++ ;
		// Post-increment stores the module at the old count. The resolved timeline holds 32
		// modules and the played one 256; callers must stay below those sizes.
		saved_timeline.module[next_position] = (FE_TUNED_MODULE_S)get_generated_module((short)0, id, width_of_sc, Nstarts, starts);

		next_position = resolved_timeline.Nmodules++ ;
		resolved_timeline.module[next_position] = (FE_RESOLVED_MODULE_S)get_generated_module((short)2, id, width_of_sc, Nstarts, starts);

		next_position = played_timeline.Nmodules++ ;
		// The played module is built last because type 3 sorts starts in place; the tuned and
		// resolved modules see the caller's original order.
		played_timeline.module[next_position] = (FE_PLAYED_MODULE_S)get_generated_module((short)3, id, width_of_sc, Nstarts, starts);

	}


/*
=============================================================================
** get_generated_module
=============================================================================
*/
/*
++
	Function Description:
		Build a generated module of the given type
		(0 tuned, 1 saved, 2 resolved, 3 played).

	Outputs:
		Function return value.
			The new module, or null for an unknown type.

--
*/
	Object get_generated_module (short type,short module_id,short width_of_sc,short Nstarts,short [] starts)
	{
		// Only ids -1 to -5 are handled: -1, -3 and -5 are study events, -1 and -2 are msp, and -5
		// is the prepulse. Study events get one element; the others get two, with element 0 on
		// event 18.
		Object module_s;
		short index;
		boolean	is_study_event,is_msp;
		final String mb = "MINIBOONE (0X1D) GENERATED BY F E       ";
		final String mbn = "MINIBOONE (0X12, 0X1D) GENERATED BY F E ";
		final String study = "STUDY (0X17) GENERATED BY F E           ";
		final String studyn = "STUDY (0X12, 0X17) GENERATED BY F E     ";
		final String prepulse = "PREPULSE (0X12) GENERATED BY F E        ";
		// Indexed by -module_id - 1, so id -1 picks the first entry and -5 the last.
		final String [] occupation = {mb, mbn, study, studyn, prepulse};

		module_s = null;

	// Determine module type
		is_study_event	=	(module_id == -1) || (module_id == -3) || (module_id == -5);
		is_msp		=	(module_id == -1) || (module_id == -2);
		boolean	is_prepulse =   (module_id == -5);

			switch(type)
			{
			case 0:
				FE_TUNED_MODULE_S tuned_module;
				tuned_module = new FE_TUNED_MODULE_S();
				module_s = tuned_module;

				((FE_TUNED_MODULE_S)module_s).id = module_id;
				((FE_TUNED_MODULE_S)module_s).Nattributes = (short) 7;
				((FE_TUNED_MODULE_S)module_s).attribute = new FE_ATTRIBUTE_S[((FE_TUNED_MODULE_S)module_s).Nattributes];

				// The seven tuned attributes get ids 1 to 7, all with source 2.
				for(index = 0; index < ((FE_TUNED_MODULE_S)module_s).Nattributes; index += 1)
				{
					((FE_TUNED_MODULE_S)module_s).attribute[index] = new FE_ATTRIBUTE_S();
					((FE_TUNED_MODULE_S)module_s).attribute[index].id = (short)(index +1) ;
					((FE_TUNED_MODULE_S)module_s).attribute[index].source = (short) 2;
				}
				((FE_TUNED_MODULE_S)module_s).attribute[2].parameter = (short)(is_study_event?1:2);

				((FE_TUNED_MODULE_S)module_s).attribute[4].parameter = 3;

				((FE_TUNED_MODULE_S)module_s).attribute[5].parameter = width_of_sc ;
				break;
			case 1:
				FE_SAVED_MODULE_S saved_module;
				short state;
				saved_module = new FE_SAVED_MODULE_S();
				module_s = saved_module;

				((FE_SAVED_MODULE_S)module_s).id = module_id;
				((FE_SAVED_MODULE_S)module_s).category = (short) 2;
				((FE_SAVED_MODULE_S)module_s).state = (short)(is_msp?9:9);
				((FE_SAVED_MODULE_S)module_s).is_approved = (short)1;
				// Any id outside -1 to -5 makes this lookup throw.
				setString(occupation[-module_id - 1], ((FE_SAVED_MODULE_S)module_s).name);
				setString("TLG FRONTEND            ", ((FE_SAVED_MODULE_S)module_s).owners_name);
				setString("TLG FRONTEND            ", ((FE_SAVED_MODULE_S)module_s).approved_by);

				((FE_SAVED_MODULE_S)module_s).Nattributes = (short)(is_study_event?4:6);

				((FE_SAVED_MODULE_S)module_s).Nelements = (short)(is_study_event?1:2);
				((FE_SAVED_MODULE_S)module_s).attribute = new FE_ATTRIBUTE_S[((FE_SAVED_MODULE_S)module_s).Nattributes];

				for(index = 0; index < ((FE_SAVED_MODULE_S)module_s).Nattributes; index += 1)
				{
					((FE_SAVED_MODULE_S)module_s).attribute[index] = new FE_ATTRIBUTE_S();
				}

			// Attribute 11
				((FE_SAVED_MODULE_S)module_s).attribute[0].id = (short)11;
				((FE_SAVED_MODULE_S)module_s).attribute[0].source = (short)1;
				((FE_SAVED_MODULE_S)module_s).attribute[0].parameter = (short)(is_study_event?1:2);

			// Attribute 15
				((FE_SAVED_MODULE_S)module_s).attribute[1].id = (short)15;
				((FE_SAVED_MODULE_S)module_s).attribute[1].source = (short)1;
				((FE_SAVED_MODULE_S)module_s).attribute[1].parameter = (short)1;

			// Attributes 16 and 17 for each element, starting at index 2
				short [] GlobalTuningId = {16,17};

				// Attributes from index 2 come in pairs (16, 17), one pair per element: 4
				// attributes give one pair at 2 and 3, and 6 give two pairs at 2 to 5.
				for(short nvalue = 0; nvalue < (((FE_SAVED_MODULE_S)module_s).Nattributes - 2) / 2 ; nvalue++ )
				{
					index = (short) (2 * nvalue + 2);
					((FE_SAVED_MODULE_S)module_s).attribute[index + 0].id 				=  GlobalTuningId[0] ;
					((FE_SAVED_MODULE_S)module_s).attribute[index + 0].element_index	= nvalue	;
					((FE_SAVED_MODULE_S)module_s).attribute[index + 0].source			= (short)1;
					((FE_SAVED_MODULE_S)module_s).attribute[index + 0].parameter		= (short) (1 * nvalue);
					((FE_SAVED_MODULE_S)module_s).attribute[index + 1].id 				=  GlobalTuningId[1] ;
					((FE_SAVED_MODULE_S)module_s).attribute[index + 1].element_index	= nvalue	;
					((FE_SAVED_MODULE_S)module_s).attribute[index + 1].source			= (short)1;
					((FE_SAVED_MODULE_S)module_s).attribute[index + 1].parameter		= (short) (!is_study_event && nvalue == 0 ? 1 : 1);
				}

			// Set the elements
				((FE_SAVED_MODULE_S)module_s).element = new FE_SAVED_ELEMENT_S[((FE_SAVED_MODULE_S)module_s).Nelements];
				// The loop variable is the element index. Element 0 of a non-study module goes to
				// destination 0 with event 18; the others use 29 for msp and 23 otherwise.
				for(short delta_ticks = 0; delta_ticks < ((FE_SAVED_MODULE_S)module_s).Nelements; delta_ticks += 1)
				{
					((FE_SAVED_MODULE_S)module_s).element[delta_ticks] = new FE_SAVED_ELEMENT_S();
					((FE_SAVED_MODULE_S)module_s).element[delta_ticks].destination_index = (short) (is_prepulse?0:(!is_study_event && delta_ticks == 0?0:1)) ;
					((FE_SAVED_MODULE_S)module_s).element[delta_ticks].event =			  	    (short) (is_prepulse?18:(!is_study_event && delta_ticks == 0? 18:(is_msp?29:23))) ; 
					((FE_SAVED_MODULE_S)module_s).element[delta_ticks].state[1] =  			 (short)(!is_study_event && delta_ticks == 0? 7: (is_msp? 4:4)) ; 
				}
				break;
			case 2:
				FE_RESOLVED_MODULE_S resolved_module;
				resolved_module = new FE_RESOLVED_MODULE_S();
				module_s = resolved_module;

				((FE_RESOLVED_MODULE_S)module_s).id = module_id;
				// start_tick below takes starts[0] as passed, or 0 when Nstarts is 0; only the
				// played case sorts.
				state = (short) (is_msp?19:19) ;
				((FE_RESOLVED_MODULE_S)module_s).state = state ;
				((FE_RESOLVED_MODULE_S)module_s).is_module_active = (short)1;
				((FE_RESOLVED_MODULE_S)module_s).start_tick = (Nstarts != 0?starts[0]:0);
				((FE_RESOLVED_MODULE_S)module_s).delta_ticks = (short)(is_study_event?1:2);
				((FE_RESOLVED_MODULE_S)module_s).Nrepetitions =Nstarts;
				((FE_RESOLVED_MODULE_S)module_s).type_of_placement = (short)3;
				((FE_RESOLVED_MODULE_S)module_s).end_tick = width_of_sc ;
				((FE_RESOLVED_MODULE_S)module_s).total_tick = width_of_sc ;
				((FE_RESOLVED_MODULE_S)module_s).width = (short)(is_study_event?1:2);
				((FE_RESOLVED_MODULE_S)module_s).supercycle_width = (short)(is_study_event?1:2);
				((FE_RESOLVED_MODULE_S)module_s).minimum_start_tick = (short)-1;
				((FE_RESOLVED_MODULE_S)module_s).minimum_repeat_period = (short)(is_study_event?1:2);
				((FE_RESOLVED_MODULE_S)module_s).maximum_repetitions = (short) -1;
				((FE_RESOLVED_MODULE_S)module_s).maximum_end_tick = (short)-1;
				((FE_RESOLVED_MODULE_S)module_s).is_ntf_on = (short)1;
				((FE_RESOLVED_MODULE_S)module_s).is_selected = (short)1;
				((FE_RESOLVED_MODULE_S)module_s).un_selectable = (short)0;
			// Set the elements
				((FE_RESOLVED_MODULE_S)module_s).Nelements = (short)(is_study_event?1:2);
				((FE_RESOLVED_MODULE_S)module_s).element = new FE_RESOLVED_ELEMENT_S[((FE_RESOLVED_MODULE_S)module_s).Nelements];
				for(short delta_ticks = 0; delta_ticks < ((FE_RESOLVED_MODULE_S)module_s).Nelements; delta_ticks += 1)
				{
					((FE_RESOLVED_MODULE_S)module_s).element[delta_ticks] = new FE_RESOLVED_ELEMENT_S();
					((FE_RESOLVED_MODULE_S)module_s).element[delta_ticks].destination_index = (short) (is_prepulse?0:(!is_study_event && delta_ticks == 0?0:1)) ;
					((FE_RESOLVED_MODULE_S)module_s).element[delta_ticks].event =			(short)   (is_prepulse?18:(!is_study_event && delta_ticks == 0? 18:(is_msp?29:23))) ; 
					((FE_RESOLVED_MODULE_S)module_s).element[delta_ticks].state[1] =  			 (short)  (is_prepulse?7:(!is_study_event && delta_ticks == 0? 7: (is_msp? 4:4))) ;
					((FE_RESOLVED_MODULE_S)module_s).element[delta_ticks].delta_ticks = ( short)(1 * delta_ticks) ;
					((FE_RESOLVED_MODULE_S)module_s).element[delta_ticks].Nrepetitions = (short) (!is_study_event && delta_ticks == 0? 1: 1);
					((FE_RESOLVED_MODULE_S)module_s).element[delta_ticks].holdoff_ticks = (short) 1;
				}
				break;
			case 3:
				FE_PLAYED_MODULE_S played_module;
				played_module = new FE_PLAYED_MODULE_S();
				module_s = played_module;

				((FE_PLAYED_MODULE_S)module_s).id = module_id;
				// The prepulse played module gets state 0; all others get 19.
				state = (short) (is_prepulse?0: (is_msp? 19:19)) ;
				((FE_PLAYED_MODULE_S)module_s).state = state;
				((FE_PLAYED_MODULE_S)module_s).width = (short)(is_prepulse?1:(is_study_event?1:2));
				((FE_PLAYED_MODULE_S)module_s).is_ntf_on = (short)1;
				((FE_PLAYED_MODULE_S)module_s).Nelements = (short)(is_prepulse?1:(is_study_event?1:2));
				((FE_PLAYED_MODULE_S)module_s).Nplacements = Nstarts;

				((FE_PLAYED_MODULE_S)module_s).element = new FE_PLAYED_ELEMENT_S[((FE_PLAYED_MODULE_S)module_s).Nelements];

				// The prepulse has a single element with event 18 on destination 0.
				for(short delta_ticks = 0; delta_ticks < ((FE_PLAYED_MODULE_S)module_s).Nelements; delta_ticks += 1)
				{
					((FE_PLAYED_MODULE_S)module_s).element[delta_ticks] = new FE_PLAYED_ELEMENT_S();
					((FE_PLAYED_MODULE_S)module_s).element[delta_ticks].destination_index = (short) (is_prepulse?0:(!is_study_event && delta_ticks == 0?0:1)); 
					((FE_PLAYED_MODULE_S)module_s).element[delta_ticks].event = (short) (is_prepulse?18:(!is_study_event && delta_ticks == 0? 18:(is_msp?29:23))); 
					((FE_PLAYED_MODULE_S)module_s).element[delta_ticks].state[1] = (short)(!is_study_event && delta_ticks == 0? 7: 3) ;
					((FE_PLAYED_MODULE_S)module_s).element[delta_ticks].delta_ticks =  (short) (1 * delta_ticks) ;
					((FE_PLAYED_MODULE_S)module_s).element[delta_ticks].Nrepetitions = (short) (is_prepulse?1:(!is_study_event && delta_ticks == 0? 1: 1))	;
				}

			// Sort the start ticks in ascending order
				for ( short prec = 0 ; prec < Nstarts - 1 ; prec++)
					for ( short node = (short) (prec + 1); node < Nstarts ; node++)
					{
						// Exchange sort on the caller's array, ascending; equal ticks are kept,
						// not merged.
						if ( starts[prec] > starts[node])
						{
							short temp ;
							temp = starts[prec] ;
							starts[prec] = starts[node];
							starts[node] = temp ;
						}
					}
				((FE_PLAYED_MODULE_S)module_s).placement = new short[((FE_PLAYED_MODULE_S)module_s).Nplacements] ;
				// starts must hold at least Nstarts entries. Nstarts 0 gives an empty placement
				// array.
				for(short delta_ticks = 0; delta_ticks < Nstarts; delta_ticks += 1)
				{
					((FE_PLAYED_MODULE_S)module_s).placement[delta_ticks]= starts[delta_ticks] ;
				}

				break;
			// Unknown types leave module_s null.
			default:
				break;
			}

		return(module_s);
	}


	

/*
=============================================================================
** enable_mdat
=============================================================================
*/
/*
++
	Function Description:
		Enable or disable MDAT information for processing.

	Inputs:
		index
			Index of MDAT channel (clamped to 0..15).

		enable
			MDAT data enable/disable (clamped to 0..1).

--
*/
	void enable_mdat ( short index, short enable)
	{
		// Out-of-range inputs are clamped, not rejected: index -3 writes slot 0, index 20 writes
		// slot 15, and enable 5 stores 1.
		enable = (short)Math.min(Math.max(enable, 0), 1);
		index = (short)Math.min(Math.max(index, 0), 15);
		this.gPlayingParameters.is_mdat_enabled[index] = enable;
		return;
	}


/*
=============================================================================
** enable_states
=============================================================================
*/
/*
++
	Function Description:
		Enable or disable ACNET states for processing.

	Inputs:
		index
			Index of ACNET state channel (clamped to 0..15).

		enable
			ACNET state enable/disable (clamped to 0..1).

--
*/
	void enable_states ( short index, short enable)
	{
		// Same clamping as enable_mdat: indexes stay within 0 to 15 and enable within 0 to 1.
		enable = (short)Math.min(Math.max(enable, 0), 1);
		index = (short) Math.min(Math.max(index, 0), 15);
		this.gPlayingParameters.is_states_enabled[index] = enable;
		return;
	}


/*
=============================================================================
** get_buffer
=============================================================================
*/
/*
++
	Function Description:
		Return the tested (type 0) or next placed (type 1) buffer; a negative
		inner index selects the outer buffer.

--
*/
	FE_BUFFER_S get_buffer ( short type, short inner_index)
	{
		// A negative inner index, such as the -1 from get_inner_index, selects the outer buffer.
		boolean is_inner = inner_index >= 0;
		FE_BUFFER_S buffer = null;

		switch(type)
		{
		case 0:
			buffer = is_inner ? gTestedBuffer.inner[inner_index] : gTestedBuffer.outer;
			break;
		case 1:
			// Type 1 reads the continuous buffers when type_of_timeline is 1 and the one-shot
			// buffers otherwise.
			if (gGlobalPlayingControl.type_of_timeline == 1)
			{
				buffer = is_inner ? gPlacedBuffer.next_continuous_inner[inner_index] : gPlacedBuffer.next_continuous_outer;
				break;
			}
			buffer = is_inner ? gPlacedBuffer.next_oneshot_inner[inner_index] : gPlacedBuffer.next_oneshot_outer;
			break;
		// Any other type returns null.
		default:
			break;
		}

		return buffer;
	}


/*
=============================================================================
** get_inner_index
=============================================================================
*/
/*
++
	Function Description:
		Find the inner buffer holding the timeline with the given id.

	Outputs:
		Function return value.
			Index of the inner buffer, or -1 when not found.

--
*/
	short get_inner_index ( short type, short timeline_id)
	{
		short inner_index = -1;
		boolean found = false;

		// Scans the 16 inner slots and stops at the first match; null slots are passed over. The
		// choice of buffers follows gTimelinePlayingControl.type, not the global playing control.
		for (short index = 0; !found && index < 16; index++)
		{
			FE_BUFFER_S buffer;

			if (type == 0)
				buffer = gTestedBuffer.inner[index];
			else if (gTimelinePlayingControl.type == 1)
				buffer = gPlacedBuffer.next_continuous_inner[index];
			else
				buffer = gPlacedBuffer.next_oneshot_inner[index];

			found = buffer != null && buffer.saved_timeline != null && buffer.saved_timeline.id == timeline_id;
			inner_index = found ? index : inner_index;
		}

		return inner_index;
	}


/*
=============================================================================
** merge2
=============================================================================
*/
	short merge2 ( short high, short low)
	{
		// high goes to the upper byte: high 3 and low 5 give 773. low must be 0 to 255, or it
		// carries into the high byte; the result is cut to 16 bits.
		return (short) (256 * high + low);
	}


/*
=============================================================================
** get_booster_count
=============================================================================
*/
/*
++
	Function Description:
		Count the booster events played in the buffer's timeline, skipping
		event 17, the excluded event and, if requested, modules without NTF.

--
*/
	short get_booster_count ( FE_BUFFER_S buffer, short excluded_event, short ntf_only)
	{
		short count = 0;
		short module_index = 0;
		FE_PLAYED_TIMELINE_S played_timeline = buffer.played_timeline;

		// A buffer with no played timeline counts 0.
		if (played_timeline == null)
			return count;

		for (; module_index < played_timeline.Nmodules; module_index++)
		{
			FE_PLAYED_MODULE_S played_module = played_timeline.module[module_index];

			for (short element_index = 0; element_index < played_module.Nelements; element_index++)
			{
				FE_PLAYED_ELEMENT_S played_element = played_module.element[element_index];
				short destination_index = played_element.destination_index;
				short event = played_element.event;
				// Skips destinations above 2 other than 11, event 17, non-NTF modules when
				// ntf_only is nonzero, and the excluded event; an excluded_event of 0 excludes
				// nothing.
				boolean is_skipped = (destination_index > 2 && destination_index != 11) || event == 17
						|| (ntf_only != 0 && played_module.is_ntf_on == 0)
						|| (event == excluded_event && excluded_event != 0);

				// Each kept element adds placements times repetitions: 3 placements and 2
				// repetitions add 6. The running total is a short and wraps past 32767.
				count += !is_skipped
						? played_timeline.module[module_index].Nplacements * played_timeline.module[module_index].element[element_index].Nrepetitions
						: 0;
			}
		}

		return count;
	}


	void setup_ntf(short level, FE_BUFFER_S data_buf)
	{
		short ntf_iset = level == 0 ? gPlayingParameters.desired_ntf_percent[1] : gPlayingParameters.desired_ntf_percent[0];
		short max_ntf_pulses = level == 0 ? gPlayingParameters.max_ntf_pulses[1] : gPlayingParameters.max_ntf_pulses[0];
		short[] NplacedModules = new short[1];
		short[] placement_offset = gLocation;
		short[] placement_level = gPlacement;
		short Nstealable, cntr, h_layout_index;
		short NntfPulses = 0;
		short first_module = 0;
		int its_in;

		FE_PLAYED_TIMELINE_S played_timeline = data_buf.played_timeline;

		if ( played_timeline == null )
			return;

		order_module_placement(level, data_buf, NplacedModules, placement_offset, placement_level);

		// Result slot: 5 for level 0, otherwise 3 when type_of_timeline is 1 and 4 for any other
		// type.
		its_in = level == 0 ? 5 : (gGlobalPlayingControl.type_of_timeline == 1) ? 3 : 4;

		// Cleared before the enable checks, so NTF off or a zero setpoint reports 0. A missing
		// played timeline returns earlier and leaves the old value.
		gPlayingParameters.computed_ntf_percent[its_in] = 0;

		if ( gPlayingParameters.is_ntf_on != 0 && ntf_iset > 0 )
		{
			short NinjectionOppurtunities = get_booster_count(data_buf,(short)18,(short)1);
			int h_layout = level == 0 ?
						 1 :
						 0;
			h_layout_index = gPlayingParameters.ntf_index[h_layout];
			Nstealable = gGlobalParameters.ntf_param[h_layout_index][1];

			int first_booster_event = 0, injection_opportunity = 0;

			// the pulse limit is reset here, so the limiting branch below is never taken
			int ntf_pulse_limit = 0;
			gPlayingParameters.max_ntf_pulses[1] = 0;
			gPlayingParameters.max_ntf_pulses[0] = 0;

			if ( NinjectionOppurtunities > 0 && ntf_pulse_limit > 0
						&& (short) (ntf_iset * NinjectionOppurtunities / 100) > ntf_pulse_limit )
			{
				short nx = (short) (ntf_pulse_limit * 100 / NinjectionOppurtunities);
				h_layout_index = get_closest_ntf_index(nx);

				ntf_iset = gGlobalParameters.ntf_param[h_layout_index][0];
				Nstealable = gGlobalParameters.ntf_param[h_layout_index][1];
			}
			// Pulse cap plus one, read below as "NntfPulses < muliple_injections - 1"; 0 means
			// only every Nstealable-th window may steal. Example: 12 opportunities, Nstealable 4,
			// setpoint 75: 12 % 4 == 0, so (12/4)*3+1 = 10. With fewer opportunities than
			// Nstealable, Nstealable itself is reassigned here, and that value is what line 142
			// stores and line 165 counts against.
			short muliple_injections = ntf_iset <= 50 ?
								(0) :
								Nstealable == 0 ?
								(short) (NinjectionOppurtunities + 1) :
								NinjectionOppurtunities < Nstealable ?
								(short) ((Nstealable = (short) (NinjectionOppurtunities * ntf_iset / 100)) + 1) :
								NinjectionOppurtunities % Nstealable > 0 ?
								(short) (NinjectionOppurtunities * ntf_iset / 100 + 1) :
								(short) ((NinjectionOppurtunities / Nstealable) * (Nstealable - 1) + 1);
			gPlayingParameters.ntf_flag[its_in] = muliple_injections;
			gPlayingParameters.Nntf_stealable[its_in] = NinjectionOppurtunities != 0 ? Nstealable : (short) 0;
			cntr = 0;
			while ( ! (cntr >= NplacedModules[0] || NinjectionOppurtunities == 0) )
			{
				short imod, iev;
				// placement_offset holds two shorts per placed module; the even slot is the module
				// index, so modules are walked in placement order.
				imod = placement_offset[cntr * 2 + 0];

				for ( iev = 0; iev < played_timeline.module[imod].Nelements; iev++ )
				{
					// Event 18 with destination_index below 3 opens a window. A later event counts
					// only if its destination is below 3 or exactly 11, it is neither event 17 nor
					// 18, and its module has NTF on.
					int first_and_booster_event = played_timeline.module[imod].element[iev].destination_index < 3 &&
							played_timeline.module[imod].element[iev].event == 18 ? 1 : 0, not_slip_event_and_decelerator_event = (played_timeline.module[imod].element[iev].destination_index >=
							3 && played_timeline.module[imod].element[iev].destination_index != 11) || played_timeline.module[imod].element[iev].event == 18 || played_timeline.module[imod].element[iev].event == 17 ||
							played_timeline.module[imod].is_ntf_on == 0 ? 0 : 1;

					if ( first_and_booster_event != 0 )
					{
						first_booster_event = 1;
						injection_opportunity = 0;
					}
					else if ( not_slip_event_and_decelerator_event != 0 && first_booster_event != 0 )
					{
						first_booster_event = 0;

						// first_module is not reset per module, so the every-Nstealable-th count
						// carries across module boundaries in placement order.
						if ( ++first_module == Nstealable )
						{
							first_module = 0;

							if ( muliple_injections == 0 )
							{
								injection_opportunity = 1;
								NntfPulses += played_timeline.module[imod].element[iev].Nrepetitions;
							}
						}
						else if ( muliple_injections != 0 )
						{
							if ( NntfPulses < muliple_injections - 1 )
							{
								injection_opportunity = 1;
								NntfPulses += played_timeline.module[imod].element[iev].Nrepetitions;
							};
						}
					}
					else if ( not_slip_event_and_decelerator_event != 0 && injection_opportunity != 0 )
					{
						// Once a window has been granted, every further qualifying event in it
						// adds pulses until the next opening event 18 clears
						// injection_opportunity.
						NntfPulses += played_timeline.module[imod].element[iev].Nrepetitions;
					};
				}

				cntr++;
			};

			// Result is a whole percent, e.g. 3 pulses over 12 opportunities gives 25; zero
			// opportunities gives 0 instead of dividing.
			short its_pct = NinjectionOppurtunities != 0 ? (short) (NntfPulses * 100 / NinjectionOppurtunities) : (short) 0;

			gPlayingParameters.computed_ntf_percent[its_in] = its_pct;
		};

	}


	/**
	 * Copies new_setting into every source-3 attribute whose device is found in the first Ndevices
	 * settings. It stops at the first unknown device and returns 3; attributes before it stay
	 * updated, and 0 means all were found.
	 */
	int populate_module_devices(FE_SAVED_MODULE_S mod) {
        int stat = 0, dindx, found;

        for (int m = 0; stat == 0 && m < mod.Nattributes; m++) {
            if (mod.attribute[m].source == 3) {
                dindx = mod.attribute[m].device_index;
                found = 0;

                for (int d = 0; found == 0 && d < gFeSetup.Ndevices; d++) {
                    found = gDeviceSetting[d].id == dindx ? 1 : 0;
                    if (found != 0)
                        mod.attribute[m].parameter =
                                gDeviceSetting[d].new_setting;
                }

                if (found == 0)
                    stat = 3;
            }
        }

        return stat;
    }


	/**
	 * Same device lookup as for modules, applied to timeline attributes.
	 */
	int populate_timeline_devices(FE_SAVED_TIMELINE_S tml) {
        int stat = 0, dindx, found;

        for (int m = 0; stat == 0 && m < tml.Nattributes; m++) {
            if (tml.attribute[m].source == 3) {
                dindx = tml.attribute[m].device_index;
                found = 0;

                for (int d = 0; found == 0 && d < gFeSetup.Ndevices; d++) {
                    found = gDeviceSetting[d].id == dindx ? 1 : 0;
                    if (found != 0)
                        tml.attribute[m].parameter =
                                gDeviceSetting[d].new_setting;
                }

                if (found == 0)
                    stat = 3;
            }
        }

        return stat;
	}


	void setup_resolved_timeline(FE_BUFFER_S data_buf, short level, short[] defer_ramp_parameters) {

        double booster_mux = 1500.0;
        short[] ramp_parameters = {0, 0, 1};
        FE_SAVED_TIMELINE_S saved_timeline = data_buf.saved_timeline;
        FE_RESOLVED_TIMELINE_S resolved_timeline = data_buf.resolved_timeline;
        int Nramp_parameters = 2;

        data_buf.NactiveDevices = 0;
        // Distinct device indices of source-3 attributes are listed here, with -1 marking unused
        // slots. There are 256 slots and no bound check.
        data_buf.is_active_device = new short[256];

        for (int d = 0; d < 256; d++)
            data_buf.is_active_device[d] = -1;

        for (int m = 0; m < saved_timeline.Nattributes; m++) {
            if (saved_timeline.attribute[m].source == 3) {
                int found = 0;

                for (int d = 0; found == 0 && d < data_buf.NactiveDevices; d++)
                    found = data_buf.is_active_device[d] == saved_timeline.attribute[m].device_index ? 1 : 0;

                if (found == 0) {
                    data_buf.is_active_device[data_buf.NactiveDevices] = saved_timeline.attribute[m].device_index;
                    data_buf.NactiveDevices += 1;
                }
            }
        }

        data_buf.resolved_timeline = new FE_RESOLVED_TIMELINE_S();
        FE_RESOLVED_TIMELINE_S timeline = data_buf.resolved_timeline;

        timeline.id = saved_timeline.id;
        timeline.state = saved_timeline.state;

        populate_timeline_devices(saved_timeline);

        for (int m = 0; m < saved_timeline.Nattributes; m++) {
            switch (saved_timeline.attribute[m].id) {
                case 256:
                    timeline.start_of_supercycle =
                            saved_timeline.attribute[m].parameter;

                    break;
                case 257:
                    timeline.length_of_supercycle =
                            saved_timeline.attribute[m].parameter;
                    break;

                default:
                    break;
            }
        }

        // deferred ramp parameters come in (is_on, value) pairs
        for (int s = 0; defer_ramp_parameters != null && s < Nramp_parameters; s++) {
            int om = 2 * s;
            short is_on = defer_ramp_parameters[om++];

            short default_parameter = defer_ramp_parameters[om++];

            int modified_attribute_index = is_on != 0 ? s : -1;

            switch (modified_attribute_index) {
                case 0:
                    timeline.start_of_supercycle = default_parameter;
                    break;
                case 1:
                    timeline.length_of_supercycle = default_parameter;
                    break;
            }
        }

        ramp_parameters[0] = timeline.start_of_supercycle;
        ramp_parameters[1] = timeline.length_of_supercycle;

        timeline.Nmodules = saved_timeline.Nmodules;

        for (short m = 0; m < timeline.Nmodules; m++) {
            setup_resolved_module(data_buf, m, ramp_parameters, defer_ramp_parameters);
        }

        // A zero length means the supercycle ends at the latest module end_tick. This must follow
        // module resolution.
        if (timeline.length_of_supercycle == 0) {
            for (int m = 0; m < timeline.Nmodules; m++) {
                timeline.length_of_supercycle = (short) Math.max(timeline.length_of_supercycle, timeline.module[m].end_tick);
            }
        }
        short booneOn = (short) (gPlayingParameters.boone_tag & 0x100);
        short studyOn = (short) (gPlayingParameters.study_tag & 0x100);
        short booneReduceOn = (short) (gPlayingParameters.boone_tag & 0x200);
        short studyReduceOn = (short) (gPlayingParameters.study_tag & 0x200);

        short N = (short) Math.max(timeline.length_of_supercycle, 1);
        // Allowed count is min(max, desired) rate times supercycle ticks over 1500, e.g. rate 15
        // with 200 ticks gives 2. N is at least 1 so an empty supercycle still gives a defined
        // limit.
        short studyLimit = (short) ((float) (Math.min(gPlayingParameters.max_study_rate, gPlayingParameters.desired_study_rate) * N) / booster_mux);
        short booneLimit = (short) ((float) (Math.min(gPlayingParameters.max_boone_rate, gPlayingParameters.desired_boone_rate) * N) / booster_mux);


        // Repetition reduction runs only for level -1 and only when a reduce bit (0x200) is set.
        // The enable bit (0x100) must also be set before any module changes.
        if (level == -1 && (booneReduceOn != 0 || studyReduceOn != 0)) {
            int cntr = 0, ti = 0, pr = 0;

            short msti, gmax, gtot, rx, Nti;
            short[] vti = new short[256];

            Nti = (short) 0;
            gtot = (short) (estimate_events(data_buf, (short) 1, (short) 29) + estimate_events(data_buf,
                    (short) 2, (short) 29));
            gmax = 0;

            for (msti = (short) 0; booneReduceOn != 0 && msti < timeline.Nmodules; msti++) {
                short ntot = (short) (estimate_module_events(data_buf, msti, (short) 1, (short) 29) +
                        estimate_module_events(data_buf, msti, (short) 2, (short) 29));

                gmax = (short) Math.max(gmax, ntot);

                if (ntot > 0) vti[Nti++] = msti;
            }

            if (booneOn != 0 && booneReduceOn != 0 && gtot > booneLimit) {
                // Each module with events gets the same repetitions: limit over (modules times
                // largest module count), e.g. 20 / (2*5) = 2.
                short x = (short) (booneLimit / (float) (Nti * gmax));

                for (int m = 0; m < Nti; m++) {
                    rx = timeline.module[vti[m]].id;
                    disp_log("DIAL DOWN MINIBOONE : Module [ " + rx + " ] Repetitions Reduced To " + x, 0, 1);
                }
            }

            for (int m = 0; booneOn != 0 && booneReduceOn != 0 && gtot > booneLimit; m++) {
                if (m >= Nti)
                    break;

                timeline.module[vti[m]].Nrepetitions = (short) (booneLimit / (float) (Nti * gmax));
            }

            Nti = (short) 0;
            gmax = 0;
            gtot = (short) (estimate_events(data_buf, (short) 1, (short) 23) + estimate_events(data_buf,
                    (short) 2, (short) 23));

            for (msti = (short) 0; studyReduceOn != 0 && msti < timeline.Nmodules; msti++) {
                short ntot = (short) (estimate_module_events(data_buf, msti, (short) 1, (short) 23) +
                        estimate_module_events(data_buf, msti, (short) 2, (short) 23));

                gmax = (short) Math.max(gmax, ntot);

                if (ntot > 0) vti[Nti++] = msti;
            }

            if (studyOn != 0 && studyReduceOn != 0 && gtot > studyLimit) {
                short x = (short) (studyLimit / (float) (Nti * gmax));

                for (int m = 0; m < Nti; m++) {
                    rx = timeline.module[vti[m]].id;
                    disp_log("DIAL DOWN STUDY : Module [ " + rx + " ] Repetitions Reduced To " + x, 0, 1);
                }
            }

            for (int m = 0; studyOn != 0 && studyReduceOn != 0 && gtot > studyLimit; m++) {
                if (m >= Nti)
                    break;

                timeline.module[vti[m]].Nrepetitions = (short) (studyLimit / (float) (Nti * gmax));
            }

        }

        // Length is rounded up to a multiple of the synch ticks, e.g. 205 with 10 becomes 210;
        // ticks below 1 are treated as 1.
        if (gPlayingParameters.is_chl_synch_on != 0) {
            short chl_ticks = (short) Math.max(gPlayingParameters.chl_synch_ticks, 1);

            int cts = timeline.length_of_supercycle % chl_ticks;

            timeline.length_of_supercycle += cts != 0 ? chl_ticks - cts : (short) 0;
        }
        int m = 0;
        // Switching length starts from the rounded length and only grows to cover modules whose
        // switching end runs past it.
        timeline.switching_length_of_supercycle = timeline.length_of_supercycle;

        for (; m < timeline.Nmodules; m++)
            timeline.switching_length_of_supercycle = (short) Math.max(timeline.switching_length_of_supercycle, timeline.module[m].switching_end_tick);
    }


	void calculate_computed_attributes(FE_RESOLVED_MODULE_S mod, short[] defer_ramp_parameters)
	{
		short m;
		short sc_length = defer_ramp_parameters[1],
			  NsubElements = mod.is_inner_timeline != 0 ? defer_ramp_parameters[2] : (short) 0;

		// Overlap may not exceed how far the latest element reach lies beyond any element's own
		// repetition and holdoff span, and never goes negative.
		if ( mod.overlap_ticks > 0 )
		{
			int imax, maxdt;
			short maxNels = 0, maxoff = 0;

			for ( m = 0; mod.is_inner_timeline == 0 && m < mod.Nelements; m++ )
			{
				maxoff = (short) Math.max(maxoff, mod.element[m].delta_ticks +
							 Math.max(mod.element[m].Nrepetitions - 1, 0) + mod.element[m].holdoff_ticks);
			}

			for ( m = 0; mod.is_inner_timeline == 0 && m < mod.Nelements; m++ )
			{
				maxdt = Math.max(mod.element[m].Nrepetitions - 1, 0) + mod.element[m].holdoff_ticks;

				imax = maxoff - maxdt;

				maxNels = (short) Math.max(maxNels, imax);
			}

			mod.overlap_ticks = (short) Math.min(mod.overlap_ticks, Math.max(maxNels, 0));
		}

		mod.width = mod.is_inner_timeline != 0 ? NsubElements : (short) 0;

		// Width is the furthest element reach less the overlap, e.g. delta 3, 4 repetitions,
		// holdoff 2, overlap 1 gives 3+3+2-1 = 7.
		for ( m = 0; mod.is_inner_timeline == 0 && m < mod.Nelements; m++ )
			mod.width = (short) Math.max(mod.width, mod.element[m].delta_ticks +
						Math.max(mod.element[m].Nrepetitions - 1, 0) + mod.element[m].holdoff_ticks - mod.overlap_ticks);

		mod.minimum_repeat_period = (short) Math.max(mod.width, mod.minimum_repeat_period);

		mod.supercycle_width = mod.is_inner_timeline != 0 ? NsubElements : (short) 0;

		for ( m = 0; mod.is_inner_timeline == 0 && m < mod.Nelements; m++ )
		{
			// Same reach as width, but each holdoff counts only up to the ramp length of its
			// event.
			mod.supercycle_width = (short) Math.max(mod.supercycle_width, mod.element[m].delta_ticks +
					Math.max(mod.element[m].Nrepetitions - 1, 0) + Math.min(mod.element[m].holdoff_ticks, get_ramp_length(mod.element[m].event)) -
					mod.overlap_ticks);
		}

		if ( sc_length != 0 )
			mod.end_tick = (short) Math.min(mod.end_tick, sc_length);

		if ( mod.minimum_start_tick != -1 )
			mod.start_tick = (short) Math.max(mod.start_tick, mod.minimum_start_tick);

		if ( mod.minimum_repeat_period != -1 )
			mod.delta_ticks = (short) Math.max(mod.delta_ticks, mod.minimum_repeat_period);

		if ( mod.maximum_repetitions != -1 )
			mod.Nrepetitions = (short) Math.min(mod.Nrepetitions, mod.maximum_repetitions);

		if ( mod.maximum_end_tick != -1 )
			mod.end_tick = (short) Math.min(mod.end_tick, mod.maximum_end_tick);

		// Repeat spacing never falls below the module width, so consecutive repetitions do not
		// overlap.
		mod.delta_ticks = (short) Math.max(mod.delta_ticks, mod.width);

		// Type 1 derives end_tick from the repetitions, type 2 fits repetitions into start..end,
		// type 3 derives repetitions from the span.
		switch ( mod.type_of_placement )
		{
			case 1 : {

					// Example: start 10, delta 7, 5 repetitions gives end 45; with
					// maximum_end_tick 40 it drops to 4 repetitions and end 38.
					mod.end_tick = mod.Nrepetitions == 0 ? 0 : (short)
								   (mod.start_tick + mod.Nrepetitions * mod.delta_ticks);
					
					if ( mod.maximum_end_tick != -1 && mod.end_tick > mod.maximum_end_tick )
					{
						mod.Nrepetitions = (short)(Math.max(mod.maximum_end_tick - mod.start_tick, 0) / Math.max(mod.delta_ticks, 1));
						mod.end_tick = (short) (mod.start_tick + mod.Nrepetitions * mod.delta_ticks);
					}
					
					break;
				}
			case 2 : {
					// Example: span 100 with 20 repetitions gives period 5; if delta_ticks is 7
					// that is too short, so repetitions become 14 and the period 7.
					short repeat_period = mod.Nrepetitions != 0 ? (short) (Math.max(mod.end_tick - mod.start_tick, 0) / mod.Nrepetitions) : 0;
					
					if ( repeat_period > 0 && repeat_period < mod.delta_ticks )
					{
						mod.Nrepetitions = mod.delta_ticks != 0 ? (short) (Math.max(mod.end_tick - mod.start_tick, 0) / Math.max(mod.delta_ticks, 1)) : 0;
						repeat_period = mod.Nrepetitions != 0 ? (short) (Math.max(mod.end_tick - mod.start_tick, 0) / mod.Nrepetitions) : 0;
					}

					mod.delta_ticks = mod.Nrepetitions != 0 ? repeat_period : mod.delta_ticks;
					
					break;
				}
			case 3 : {
					mod.Nrepetitions = (short) Math.max(0, (mod.end_tick - mod.start_tick) / Math.max(mod.delta_ticks, 1));
					
					if ( mod.maximum_repetitions != -1 )
						mod.Nrepetitions = (short) Math.min(mod.Nrepetitions, mod.maximum_repetitions);
					
					break;
				}

		}

		// Example: start 10, 3 repetitions, delta 7, supercycle_width 6, overlap 1 gives 10+14+6+1
		// = 31; no repetitions gives 0.
		mod.switching_end_tick = mod.Nrepetitions > 0 ? (short) (mod.start_tick + (mod.Nrepetitions - 1) *
								 mod.delta_ticks + mod.supercycle_width + mod.overlap_ticks) : (short) 0;
	}

 // FE_BUFFER_S


    // --------------------------------------------------------------------
    int initialize_buffer(short ix,short pix,short bix, short pindex){
        FE_BUFFER_S pb=get_buffer(ix,pix);
        FE_BUFFER_S b =get_buffer(ix,bix);

        // A buffer that already has a resolved timeline is left as it is and 1 is returned. A
        // return of 0 means the buffer was built now.
        if(b.resolved_timeline!=null)
            return(1);


        // Start from the top with a prefilled timeline resolve
        disp_log(pix==-1?"DEBUG : Initialize Outer Buffer":"DEBUG : Initialize Inner Buffer",0,1);
        b.resolved_timeline              =null;
        b.played_timeline               =null;
        b.placed_element                =null;
        b.diagnostics                   =null;

        // Managing internal devices...
        b.is_active_device              =null;

        // A pix of -1 marks the outer buffer, which resolves with no parent tunables. An inner
        // buffer takes the tunables of module pindex in the parent buffer.
        setup_resolved_timeline(b,bix,pix==-1?null:pb.resolved_timeline.module[pindex].tunable); // prefilled timeline.tunable..

        // PLAYED Timeline ----------------
        b.played_timeline               =new FE_PLAYED_TIMELINE_S();
        b.played_timeline.id            =b.resolved_timeline.id;
        b.played_timeline.state         =b.resolved_timeline.id;
        b.played_timeline.length_of_supercycle  =b.resolved_timeline.length_of_supercycle;
        b.played_timeline.Nmodules              =b.resolved_timeline.Nmodules;

        for(short m=0;m<b.resolved_timeline.Nmodules;m++) {
            // Each played module gets room for 2048 placement times.
            int  c=2048;

            b.played_timeline.module[m]                 =new FE_PLAYED_MODULE_S();

            b.played_timeline.module[m].id              =b.resolved_timeline.module[m].id;
            b.played_timeline.module[m].state           =b.resolved_timeline.module[m].state;
            b.played_timeline.module[m].is_ntf_on       =b.resolved_timeline.module[m].is_ntf_on;
            b.played_timeline.module[m].width           =b.resolved_timeline.module[m].width;
                                                        
            b.played_timeline.module[m].Nelements       =b.resolved_timeline.module[m].Nelements;
            b.played_timeline.module[m].element         =new  FE_PLAYED_ELEMENT_S[b.resolved_timeline.module[m].Nelements];

            for(short  e=0;e<b.resolved_timeline.module[m].Nelements;e++) {
                b.played_timeline.module[m].element[e]=new  FE_PLAYED_ELEMENT_S();

                for(short ee=0;ee<16;ee++)
                    b.played_timeline.module[m].element[e].state[ee]=b.resolved_timeline.module[m].element[e].state[ee];
                b.played_timeline.module[m].element[e].destination_index       =b.resolved_timeline.module[m].element[e].destination_index;
                b.played_timeline.module[m].element[e].event                   =b.resolved_timeline.module[m].element[e].event;
                b.played_timeline.module[m].element[e].delta_ticks             =b.resolved_timeline.module[m].element[e].delta_ticks;
                b.played_timeline.module[m].element[e].Nrepetitions            =b.resolved_timeline.module[m].element[e].Nrepetitions;
            }


            b.played_timeline.module[m].Nplacements     =0;

            b.played_timeline.module[m].placement       =new short[c];
        }

        b.max_diag_index    =1024;
        b.diagnostics       =new FE_SHIFT_DIAGNOSTICS_S[b.max_diag_index];

        // All 1024 entries are created up front so update_diagnostics can write into any slot.
        for(int i=0;i<b.max_diag_index;i++)
            b.diagnostics[i]=new FE_SHIFT_DIAGNOSTICS_S();
        b.diag_index=0;


        b.Nelements                     =0;

        b.played_mod_index=0;

        b.placed_element        =null;

        return(0);
    }


    // Records one diagnostic entry; advances the index only when asked to
    void update_diagnostics(FE_BUFFER_S b,short cause_of_placement_failure,short desired_tick,short computed_tick,
                            short module_index,short repetition_index,
                            short level_index1,short level_index2,
                            short timeline_index1,short timeline_index2,
                            short module_index1,short module_index2,
                            short event_index1,short event_index2,short increment_diagnostics_index) {

        b.diagnostics[b.diag_index].cause_of_placement_failure    =cause_of_placement_failure;
        // A negative tick leaves whatever value that slot held before.
        if(desired_tick>=0)
            b.diagnostics[b.diag_index].desired_tick                  =desired_tick;
        if(computed_tick>=0)
            b.diagnostics[b.diag_index].computed_tick                 =computed_tick;
        // Indices are stored one-based, so an index of -1 is recorded as 0. Event numbers are
        // stored as given.
        b.diagnostics[b.diag_index].module_index                  =(short)(module_index+1);
        b.diagnostics[b.diag_index].repetition_index              =(short)(repetition_index+1);

        b.diagnostics[b.diag_index].levels_involved               =merge2((short)(level_index1+1),(short)(level_index2+1));
        b.diagnostics[b.diag_index].timelines_involved            =merge2((short)(timeline_index1+1),(short)(timeline_index2+1));
        b.diagnostics[b.diag_index].modules_involved              =merge2((short)(module_index1+1),(short)(module_index2+1));
        b.diagnostics[b.diag_index].events_involved               =merge2(event_index1,event_index2);

        // The index saturates at max_diag_index-1 (1023 here). Once the table is full, every later
        // call overwrites the last slot.
        b.diag_index                                              =increment_diagnostics_index!=0?(short)Math.min(b.diag_index+1,b.max_diag_index-1):b.diag_index;
        
    }


    // Applies one attribute to a resolved module; tuned attributes only for sources 0, 2 and 3
    void setup_resolved_attributes(FE_RESOLVED_MODULE_S m, short attribute_id,short  element_index, short subsystem_index,
            short source,short parm, short is_a_tuned_element) {
        // Attributes applied untuned always pass. Tuned ones pass only when their source is 0, 2
        // or 3.
        int result=1;


        // If attribute is unavailable return here...
        if(is_a_tuned_element!=0)
            if(source==0||source==2||source==3)
                result=1;
            else
                result=0;
        if(result==0) {
            disp_log("WARNING : FIXED Attribute is NOT Tunable ",0,0);
            return;
        }

        // Possible Tunables defined via specific Attributes...
        switch(attribute_id){
            // Ids without a case, including 1 and 8, change nothing here.
            case 2:     m.start_tick=parm; break;
            case 3:     m.delta_ticks=parm; break;
            case 4:     m.Nrepetitions=parm; break;
            case 5:     m.type_of_placement=parm; break;
            case 6:     m.end_tick=parm; break;
            // Coupling is enabled exactly when the coupling index is positive.
            case 7:     m.coupling_index=parm;m.is_coupling_enabled=parm>0?(short)1:(short)0; break;
            case 9:     m.is_module_active=parm; break;
            case 10:    m.minimum_start_tick=parm; break;
            case 11:    m.minimum_repeat_period=parm; break;
            case 12:    m.maximum_repetitions=parm; break;
            case 13:    m.maximum_end_tick=parm; break;
            case 15:    m.is_ntf_on=parm; break;

            case 16:    m.element[element_index].delta_ticks=parm; break;
            case 17:    m.element[element_index].Nrepetitions=parm; break;
            case 18:    m.element[element_index].shift_ticks=parm; break;
            case 19:    m.element[element_index].holdoff_ticks=parm; break;
            case 20:    m.element[element_index].event=set_event(m,element_index,parm);break;
            case 21:    m.element[element_index].state[subsystem_index]=parm; break;
            case 22:    m.is_selected=parm; break;
            case 23:    m.un_selectable=parm; break;
            case 24:    m.overlap_ticks=parm; break;
            // Attribute 255 stores a flag and a value pair at 2*element_index. The 512-entry table
            // fits element indices 0 to 255.
            case 255:   m.tunable[2*(element_index)+0]=1;
                        m.tunable[2*(element_index)+1]=parm; break;
        }
    }


    // Sets an element's event; a known event also sets the element's destination
    short set_event(FE_RESOLVED_MODULE_S rm,short e,short event){
        // A zero or unknown event returns the old event and leaves destination_index untouched.
        short old_event=rm.element[e].event, ix=0;
        boolean found=false;

        // A zero event keeps the old event

        if(event!=0) {

            // Linear search over the first Nevents entries, where the first matching event wins.
            while(!found&&ix<gEventSetup.Nevents)
                found=gEventSetup.setup[ix++]. event==event;

            // The post-increment leaves ix one past the match, so step back to it. When nothing
            // matched, ix is not used.
            ix--;

            if(found)
                rm.element[e].destination_index=gEventSetup.setup[ix].destination_index;
            else
                event=old_event;
        }
        else
            event=old_event;
        return(event);
    }



    // Builds the resolved module from the saved module and its tuned attributes
    void setup_resolved_module(FE_BUFFER_S b,short mod_index,short tune_table[],short tune[]) {
        int result=0;
        short last;
        int i,ii;
        short tuned_attribute;
        short reference=-1;
        short inner=0;

        FE_RESOLVED_MODULE_S tm=null;


        FE_SAVED_MODULE_S sm=null;
        FE_TUNED_MODULE_S pm=b.saved_timeline.module[mod_index];
        FE_RESOLVED_MODULE_S m=b.resolved_timeline.module[mod_index];
        short module_id=pm.id;

        // Tunables: initialize
        for(i=0;i<pm.Nattributes; i++)
            switch(pm.attribute[i].id){
                // Attribute 1 sets the inner flag and attribute 8 sets a reference id. If either
                // appears more than once, the last occurrence wins.
                case 1: inner=pm.attribute[i].parameter; break;
                case 8: reference=pm.attribute[i].parameter; break;
            }

        // A non-inner module is read from device 2, using the reference id if attribute 8 gave one
        // and its own id otherwise. An inner module gets a single default attribute instead.
        if(inner==0) {
            short dev[]=new short[4096];
            read_device((short)2,reference==-1?module_id:reference,dev);
            sm=new FE_SAVED_MODULE_S();
            sm.expand(dev,0);
        }
        else {
            sm=new FE_SAVED_MODULE_S();
            sm.id=pm.id;
            sm.Nattributes=1;
            sm.attribute=new FE_ATTRIBUTE_S[sm.Nattributes];
            sm.attribute[0]=new FE_ATTRIBUTE_S();
        }

        // Register devices used as attribute sources
        for(i=0;i<sm.Nattributes;i++)
            if(sm.attribute[i].source==3) {
                result=0;
                // Each device index is registered once, and the scan stops at the first match.
                for(ii=0;result==0&&ii<b.NactiveDevices;ii++)
                    result=b.is_active_device[ii]==sm.attribute[i].device_index?1:0;
                if(result==0){
                    b.is_active_device[b.NactiveDevices]=sm.attribute[i].device_index;
                    b.NactiveDevices++;
                }
            }
        populate_module_devices(sm);

        // ----------------
        tm=new FE_RESOLVED_MODULE_S();
        // The new module replaces this slot in the resolved timeline, and everything below fills
        // it in place.
        b.resolved_timeline.module[mod_index]=tm;
        tm.unused_shorts[0]=sm.unused[0];
        tm.id=sm.id;
        tm.reference_id=reference;
        tm.state=sm.state;
        tm.is_inner_timeline=inner;
        tm.Nelements=sm.Nelements;
        tm.element=new FE_RESOLVED_ELEMENT_S[sm.Nelements];

        for(short e=0;e<sm.Nelements;e++) {
            tm.element[e]=new FE_RESOLVED_ELEMENT_S();
            for(short ee=0;ee<16;ee++)
                tm.element[e].state[ee]=sm.element[e].state[ee];
            tm.element[e].destination_index       =sm.element[e].destination_index;
            tm.element[e].event                   =sm.element[e].event;
        }

        // Create instance time attributes...

        tm.is_coupling_enabled      =0;
        tm.is_module_active         =1;
        tm.minimum_start_tick       =(short)-1;
        tm.minimum_repeat_period    =(short)-1;
        tm.maximum_repetitions      =(short)-1;
        tm.maximum_end_tick         =(short)-1;
        tm.is_ntf_on         =0;
        tm.is_selected              =1;
        tm.un_selectable            =0;
        tm.overlap_ticks            =0;

        // Cleared before the attributes run, because attribute 255 writes flag/value pairs into
        // this table.
        for(ii=0;ii<512;ii++)
            tm.tunable[ii]=0;
        // The order matters: the defaults above come first, then the saved attributes with no
        // source check, then the tuned attributes. A tuned value therefore overrides the saved
        // one.
        for(ii=0;ii<sm.Nattributes;ii++) {
            setup_resolved_attributes(tm,sm.attribute[ii].id,sm.attribute[ii].element_index,
                    sm.attribute[ii].subsystem_index,
                    sm.attribute[ii].source,sm.attribute[ii].parameter,(short)0);
        }

        for(tuned_attribute=0;tuned_attribute<pm.Nattributes;tuned_attribute++) {
            short id=pm.attribute[tuned_attribute].id,ei=pm.attribute[tuned_attribute].element_index;
            setup_resolved_attributes(tm,id,ei,pm.attribute[tuned_attribute].subsystem_index,
                    get_attribute_source(sm,id,ei),pm.attribute[tuned_attribute].parameter,(short)1);
        }


        // Mark the restart element when exactly one merge and one restart element carry events
        
        int Nmerge_destination =0;
        int Nrestart_destination=0;
            for(i=0;i<sm.Nelements;i++){
                Nmerge_destination  =tm.element[i].destination_index==3&&tm.element[i].event>0?Nmerge_destination+1     :Nmerge_destination;
                Nrestart_destination=tm.element[i].destination_index==8&&tm.element[i].event>0?Nrestart_destination+1          :Nrestart_destination;
            }

        // The first destination 8 element gets bit 0x0100, but only when exactly one destination 3
        // element and exactly one destination 8 element carry a positive event.
        for(i=0;i<sm.Nelements&&Nmerge_destination==1&&Nrestart_destination==1;i++)
            if(tm.element[i].destination_index==8) {
                tm.element[i].event                     |=0x0100;
                break;
            }


        // The saved module's arrays are dropped once their contents are copied into tm.
        sm.attribute=null;
        sm.element=null;

        // Tunables: Modify Variables (six entries per module after two leading entries)
        last=(short)(2+mod_index*6);

        // tune holds (command, value) pairs, and module mod_index owns pairs 2+6*mod_index to
        // 7+6*mod_index. Example: module 1 reads pairs 8 to 13, which are shorts 16 to 27. Only
        // pairs with command 1 change the module, and a null tune skips the loop.
        for(i=2+mod_index*6;tune!=null&&i<last+6; i++) {
            short comm=tune[2*i+0],val=tune[2*i+1],id=comm==1?(short)(i-last):-1;
            switch(id) {
                case 0: tm.start_tick=val; break;
                case 1: tm.delta_ticks=val; break;
                case 2: tm.Nrepetitions=val; break;
                case 3: tm.type_of_placement=val; break;
                case 4: tm.end_tick=val; break;
                case 5: tm.is_coupling_enabled=val; tm.coupling_index=val; break;
            }
        }
        
        // Inner modules skip the holdoff limits, the element constraints and the computed
        // attributes.
        if(inner==0)
            constrain_holdoff_times(tm);
        if(inner==0)
            constrain_elements     (tm);

        // ----------------
        if(inner==0)
            calculate_computed_attributes(tm,tune_table);
    }



    // Holdoff of each element is at least its ramp length and at least one tick
    void constrain_holdoff_times(FE_RESOLVED_MODULE_S m) {
        // Example: a ramp length of 0 with holdoff 0 still gives a holdoff of 1.
        for(short e=0;e<m.Nelements;e++)
            m.element[e].holdoff_ticks=(short)Math.max(m.element[e].holdoff_ticks,Math.max(get_ramp_length(m.element[e].event),1));
    }


    // Applies shifts and keeps elements from overlapping in time
    void constrain_elements(FE_RESOLVED_MODULE_S m) {
        // delta_ticks is changed in place and shift_ticks is added on every call, so calling this
        // twice on the same module shifts twice.
        short i, ii;
        FE_RESOLVED_ELEMENT_S element=null;
        short ordered_events[][]=null;
        short ordering[],ordering_count=0,Nelements=0;

        // Combine the Element Shifts with the placement time
        for(i=0;i<m.Nelements;i++)
            m.element[i].delta_ticks+=m.element[i].shift_ticks;

        for(i=0;i<m.Nelements;i++) {
            element=m.element[i];

            // Destinations 3 and above get repetitions clamped to 0 or 1. For example, -2 becomes
            // 0 and 5 becomes 1.
            if(element.destination_index>=3)
                element.Nrepetitions=(short)Math.min(Math.max(element.Nrepetitions,0),1);
            
        }

        // ----------------
        ordered_events=new short[256][4];
        for(i=0;i<m.Nelements;i++) {
            element=m.element[i];

            int dest_ix=element.destination_index;
            // Only destinations 0, 1, 2 and 11 take part in the time ordering, and the table holds
            // at most 256 of them.
            if(dest_ix<=2||dest_ix==11) {
                ordered_events[Nelements][0]          =element.destination_index;
                ordered_events[Nelements][1]          =i;
                ordered_events[Nelements][2]          =element.delta_ticks;
                ordered_events[Nelements][3]          =element.Nrepetitions;
                Nelements++;
            }
        }

        if(Nelements>1) {

            // Sort with respect to time increasing, if times are equal then the destination index
            ordering                                      =new short[256];
            ordering_count                                =0;
            for(i=0;i<256;i++)
                ordering[i]                                   =i;
            for(i=0;i<Nelements-1;i++) {
                for(ii=(short)(i+1);ii<Nelements;ii++) {
                    boolean swap;

                    // Sorts by ascending time, then by destination index on a tie. Only ordering
                    // is permuted, and the rows stay where they are.
                    swap=ordered_events[ordering[i]][2]>ordered_events[ordering[ii]][2]||
                            (ordered_events[ordering[i]][2]==ordered_events[ordering[ii]][2]&&
                                    ordered_events[ordering[i]][0]>ordered_events[ordering[ii]][0]);

                    if(swap) {
                        short tmp                                     =ordering[i];
                        ordering[i]                                   =ordering[ii];
                        ordering[ii]                                  =tmp;
                    }
                }
            }


            // Adjust Time...time(j+1)=max(time(j),time(j+1));
            short max_time                                =(short)(ordered_events[ordering[0]][2]+ordered_events[ordering[0]][3]);
            for(i=1;i<Nelements;i++) {
                short ix1=ordering[i-1];
                short ix2=ordering[i];

                max_time=(short)Math.max(max_time,ordered_events[ix1][2]+ordered_events[ix1][3]);
                // Taken in time order, each element starts no earlier than the latest end (time
                // plus repetitions) of those before it. Example: A at 10 with 3 repetitions and B
                // at 11 gives B a time of 13.
                ordered_events[ix2][2]=(short)Math.max(ordered_events[ix2][2],max_time);
            }

            // Hand the edited time back into the module for all elements of interest
            for(i=0;i<Nelements;i++) {
                short delta,ix;

                // Rows of ordered_events were edited in place by sort position, so walking the
                // rows in collection order still writes each adjusted time back to its own
                // element.
                delta=ordered_events[i][2];
                ix   =ordered_events[i][1];
                m.element[ix].delta_ticks=delta;
            }


        }

        // ----------------
        // Holdoff the same destination...
        for(i=0;i<16;i++) {
            // Only destinations 0 to 15 are checked for holdoff.
            short min_time=0,ix                             =-1,cross_count=0;

            for(ii=0;ii<m.Nelements;ii++) {
                if(m.element[ii].destination_index==i) {
                    short time=m.element[ii].delta_ticks;
                    // Strict less-than keeps the first element found when several share the
                    // earliest time.
                    if(ix==-1||time<min_time) {
                        min_time=time;
                        ix=ii;
                    }
                    cross_count++;
                }
            }

            if(cross_count>1) {
                for(ii=0;ii<m.Nelements;ii++)
                    if(m.element[ii].destination_index==i&&ii!=ix) {
                        short time=m.element[ii].delta_ticks;
                        // Every other element on this destination is pushed to at least earliest
                        // time + repetitions + holdoff - 1, with holdoff at least 1. Example:
                        // earliest at 100 with 1 repetition and holdoff 5 gives 105. The others
                        // are measured only from the earliest, not from each other.
                        m.element[ii].delta_ticks=(short)Math.max(time,m.element[ix].delta_ticks+m.element[ix].Nrepetitions+Math.max(m.element[ix].holdoff_ticks,1)-1);
                    }
            }
        }
    }


    void copy_played_module(FE_PLAYED_MODULE_S p_module, FE_PLAYED_MODULE_S played_module) {

        played_module.id = p_module.id;
        played_module.is_ntf_on = p_module.is_ntf_on;
        played_module.state = p_module.state;
        played_module.width = p_module.width;
        played_module.Nelements = p_module.Nelements;
        played_module.Nplacements = p_module.Nplacements;
        // Placements are cloned, but each element's state array is assigned by reference, so both
        // modules share it.
        played_module.placement = p_module.placement.clone();
        played_module.element = new FE_PLAYED_ELEMENT_S[played_module.Nelements];
        for (int e = 0; e < p_module.Nelements; e++) {
            played_module.element[e] = new FE_PLAYED_ELEMENT_S();
            played_module.element[e].destination_index = p_module.element[e].destination_index;
            played_module.element[e].event = p_module.element[e].event;
            played_module.element[e].state = p_module.element[e].state;
            played_module.element[e].delta_ticks = p_module.element[e].delta_ticks;
            played_module.element[e].Nrepetitions = p_module.element[e].Nrepetitions;
        }
    }


    // Copies a stored timeline (kind 1), module (kind 2) or state (kind 3) into data.
    // Returns 0 on success, 3 for an id out of range, 4 or 5 when nothing is stored under the id.
    int read_device(short kind, short id, short[] data) {
        int status = 0;
        switch (kind) {
            // Id 0 is never accepted. The repository sizes (256, 256, 64) set the upper bounds.
            // data must be at least as long as the stored array.
            case 1:
                if (id > 0 && id < 256) {
                    if (gTimelineRepository[id] != null) {
                        for (int w = 0; w < gTimelineRepository[id].length; w++) {
                            data[w] = gTimelineRepository[id][w];
                        }
                        break;
                    }
                    status = 4;
                    break;
                }
                status = 3;
                break;
            case 2:
                if (id > 0 && id < 256) {
                    if (gModuleRepository[id] != null) {
                        for (int w = 0; w < gModuleRepository[id].length; w++) {
                            data[w] = gModuleRepository[id][w];
                        }
                        break;
                    }
                    status = 5;
                    break;
                }
                status = 3;
                break;
            case 3:
                if (id > 0 && id < 64) {
                    if (gStateRepository[id] != null) {
                        for (int w = 0; w < gStateRepository[id].length; w++) {
                            data[w] = gStateRepository[id][w];
                        }
                        break;
                    }
                    status = 5;
                    break;
                }
                status = 3;
                break;
            // Any other kind copies nothing and returns 0.
            default:
                break;
        }
        return (status);
    }


    // Expands a saved timeline into buffer and recursively loads each timeline referenced by its modules
    // into the next free inner buffer (tested buffer for mode 0, otherwise the placed buffer).
    void setup_saved_timeline(short mode, short[] data, FE_BUFFER_S buffer) {
        // A negative mode expands the timeline but loads none of its nested timelines.
        boolean is_valid = mode >= 0;
        FE_SAVED_TIMELINE_S saved_timeline = buffer.saved_timeline;
        saved_timeline.expand(data, 0);
        for (short m = 0; is_valid && m < saved_timeline.Nmodules; m++) {
            // 4096 shorts is the largest stored timeline this buffer can receive.
            short[] timeline_data = new short[4096];
            // Only modules whose first attribute parameter is nonzero reference a nested timeline.
            if (saved_timeline.module[m].attribute[0].parameter != 0) {
                short id = saved_timeline.module[m].id;
                int status = read_device((short) 1, id, timeline_data);
                if (status == 0) {
                    boolean is_loaded = false;
                    short Nused = 0;
                    // The 16 inner slots are searched for one already holding this id, so a
                    // timeline referenced twice is loaded once. Nused counts the filled slots.
                    for (short b = 0; !is_loaded && b < 16; b++) {
                        FE_BUFFER_S inner;
                        if (mode == 0) {
                            inner = gTestedBuffer.inner[b];
                        } else if (gTimelinePlayingControl.type == 1) {
                            inner = gPlacedBuffer.next_continuous_inner[b];
                        } else {
                            inner = gPlacedBuffer.next_oneshot_inner[b];
                        }
                        is_loaded = inner != null && inner.saved_timeline != null && inner.saved_timeline.id == id;
                        if (inner != null && inner.saved_timeline != null) {
                            Nused++;
                        }
                    }
                    if (!is_loaded) {
                        FE_BUFFER_S inner;
                        if (mode == 0) {
                            // The new timeline goes at index Nused, which assumes filled slots are
                            // packed from index 0. Nested timelines share this one flat array as
                            // the recursion loads them.
                            inner = gTestedBuffer.inner[Nused] = new FE_BUFFER_S();
                            gTestedBuffer.inner[Nused].saved_timeline = new FE_SAVED_TIMELINE_S();
                        } else if (gTimelinePlayingControl.type == 1) {
                            inner = gPlacedBuffer.next_continuous_inner[Nused] = new FE_BUFFER_S();
                            gPlacedBuffer.next_continuous_inner[Nused].saved_timeline = new FE_SAVED_TIMELINE_S();
                        } else {
                            inner = gPlacedBuffer.next_oneshot_inner[Nused] = new FE_BUFFER_S();
                            gPlacedBuffer.next_oneshot_inner[Nused].saved_timeline = new FE_SAVED_TIMELINE_S();
                        }
                        setup_saved_timeline(mode, timeline_data, inner);
                    }
                }
            }
        }
    }


    // Plays the tested timeline over one supercycle and returns the generated events of every tick.
    short[][] compute_fe_generated() {
        FE_PLAYED_TIMELINE_S played_timeline = gTestedBuffer.outer.played_timeline;
        short[][] generated = new short[played_timeline.length_of_supercycle][];
        // The cache holds 256 look-ahead ticks times 256 modules (stride 256 per tick). It is
        // reset on each call so that starting points from an earlier run are not reused.
        gLastPlacement = new short[65536];
        gCurrentPlayedBuffer.ntf_flag = gPlayingParameters.ntf_flag[5];
        gCurrentPlayedBuffer.Nntf_stealable = gPlayingParameters.Nntf_stealable[5];
        // Only the first 30 look-ahead ticks and 16 modules are cleared. Index 5 selects the NTF
        // settings used for this run.
        for (short t = 0; t < 30; t++) {
            gCurrentPlayedBuffer.ntf[t][1] = 0;
            gCurrentPlayedBuffer.ntf[t][0] = 0;
            for (short m = 0; m < 16; m++) {
                gCurrentPlayedBuffer.module_placement[t][m] = 0;
                gCurrentPlayedBuffer.active_modules[t][m] = 0;
            }
        }
        for (short tick = 0; tick < played_timeline.length_of_supercycle; tick++) {
            gCurrentPlayedBuffer.tick = tick;
            get_active_modules();
            get_active_elements();
            generated[tick] = play_active_machine_events();
        }
        return (generated);
    }


    // For each look-ahead tick, lists the modules whose placement covers that tick.
    // active_modules[t][0] holds the count, followed by the module indexes.
    void get_active_modules() {
        FE_PLAYED_TIMELINE_S played_timeline = gTestedBuffer.outer.played_timeline;
        short length_of_supercycle = played_timeline.length_of_supercycle;
        for (short t = 0; t < gPlayingParameters.NlookAheadTicks; t++) {
            short tick = (short) (gCurrentPlayedBuffer.tick + t);
            short Nactive = 0;
            boolean is_wrapped = tick >= length_of_supercycle;
            // Math.max keeps a zero-length supercycle from dividing by zero. Example: length 100,
            // tick 98 and t 3 give tick 101, which is wrapped, so position is 1.
            short position = (short) (tick % Math.max(length_of_supercycle, 1));
            gCurrentPlayedBuffer.active_modules[t][0] = 0;
            for (short m = 0; m < played_timeline.Nmodules; m++) {
                boolean is_found = false;
                boolean is_before = false;
                // Placements are scanned from the last one found for this look-ahead tick and
                // module, and the scan stops at the first placement starting after the position.
                // This relies on placements being in ascending order. After a wrap the position
                // restarts low, so the scan restarts at 0.
                for (short p = is_wrapped ? (short) 0 : gLastPlacement[256 * t + m]; !is_found && !is_before
                        && p < played_timeline.module[m].Nplacements; p++) {
                    short start = played_timeline.module[m].placement[p];
                    short end = (short) (start + played_timeline.module[m].width);
                    is_before = position < start;
                    is_found = position >= start && position < end;
                    if (is_found) {
                        gCurrentPlayedBuffer.active_modules[t][Nactive + 1] = m;
                        gCurrentPlayedBuffer.module_placement[t][m] = p;
                        Nactive++;
                        gLastPlacement[256 * t + m] = p;
                    }
                }
                // This is rewritten after every module, so it holds the final count once the loop
                // ends.
                gCurrentPlayedBuffer.active_modules[t][0] = Nactive;
            }
        }
    }


    // Fills the event and state lists of each look-ahead tick from the elements of the active modules.
    void get_active_elements() {
        FE_PLAYED_TIMELINE_S played_timeline = gTestedBuffer.outer.played_timeline;
        for (short t = 0; t < gPlayingParameters.NlookAheadTicks; t++) {
            for (short e = 0; e < 17; e++) {
                gCurrentPlayedBuffer.event_list[t][e] = 0;
            }
            for (short e = 0; e < 256; e++) {
                gCurrentPlayedBuffer.state_list[t][e] = 0;
            }
        }
        short length_of_supercycle = played_timeline.length_of_supercycle;
        for (short t = 0; t < gPlayingParameters.NlookAheadTicks; t++) {
            short tick = (short) (gCurrentPlayedBuffer.tick + t);
            short position = (short) (tick % Math.max(length_of_supercycle, 1));
            for (short a = 1; a < gCurrentPlayedBuffer.active_modules[t][0] + 1; a++) {
                short m = gCurrentPlayedBuffer.active_modules[t][a];
                short p = gCurrentPlayedBuffer.module_placement[t][m];
                for (short e = 0; e < played_timeline.module[m].Nelements; e++) {
                    // The active window runs from placement plus delta_ticks for Nrepetitions
                    // ticks. Example: placement 10, delta 3, 2 repetitions cover positions 13 and
                    // 14. With 0 repetitions, last falls below first and the element never plays.
                    short first = (short) (played_timeline.module[m].placement[p]
                            + played_timeline.module[m].element[e].delta_ticks);
                    short last = (short) (played_timeline.module[m].placement[p]
                            + played_timeline.module[m].element[e].delta_ticks
                            + played_timeline.module[m].element[e].Nrepetitions - 1);
                    if (position >= first && position <= last) {
                        short destination_index = played_timeline.module[m].element[e].destination_index;
                        // Destinations 0 and 1 share state bucket 0, and destination d from 2
                        // upward uses bucket d-1. Each bucket is a 16-entry slice of the 256-entry
                        // state list.
                        short bucket = destination_index <= 1 ? (short) 0 : (short) (destination_index - 1);
                        // Elements are applied in module and element order, so a later match on
                        // the same destination overwrites an earlier one.
                        gCurrentPlayedBuffer.event_list[t][destination_index] = played_timeline.module[m].element[e].event;
                        if (played_timeline.module[m].is_ntf_on != 0 && destination_index <= 2
                                && gCurrentPlayedBuffer.event_list[t][destination_index] != 18) {
                            // slot 16 of the event list flags whether the NTF steals this event
                            gCurrentPlayedBuffer.ntf[t][0]++;
                            // When the count reaches Nntf_stealable it restarts, and the flag
                            // depends only on whether ntf_flag is zero.
                            if (gCurrentPlayedBuffer.ntf[t][0] == gCurrentPlayedBuffer.Nntf_stealable) {
                                gCurrentPlayedBuffer.ntf[t][0] = 0;
                                gCurrentPlayedBuffer.event_list[t][16] = gCurrentPlayedBuffer.ntf_flag != 0 ? (short) 0
                                        : (short) 1;
                            } else if (gCurrentPlayedBuffer.ntf_flag == 0) {
                                gCurrentPlayedBuffer.event_list[t][16] = 0;
                            } else if (gCurrentPlayedBuffer.ntf[t][1] < gCurrentPlayedBuffer.ntf_flag - 1) {
                                gCurrentPlayedBuffer.event_list[t][16] = 1;
                            } else {
                                gCurrentPlayedBuffer.event_list[t][16] = 0;
                            }
                            if (gCurrentPlayedBuffer.event_list[t][16] == 1) {
                                gCurrentPlayedBuffer.ntf[t][1]++;
                            }
                        }
                        for (short k = 0; k < 16; k++) {
                            gCurrentPlayedBuffer.state_list[t][(short) (16 * bucket + k)] = played_timeline.module[m].element[e].state[k];
                        }
                    }
                }
            }
        }
    }


    // Builds the events generated for the current tick, including the NTF permit and cancel events.
    short[] play_active_machine_events() {
        short[] events = new short[27];
        for (short s = 0; s < 27; s++) {
            events[s] = 0;
        }
        // Slots 0 to 16 mirror the current tick's event list, and slot 16 is the NTF steal flag.
        for (short s = 3; s <= 16; s++) {
            events[s] = gCurrentPlayedBuffer.event_list[0][s];
        }
        for (short s = 0; s < 3; s++) {
            events[s] = gCurrentPlayedBuffer.event_list[0][s];
        }
        if (events[0] == 0 && events[1] == 0 && events[2] == 0) {
            // Event 17 fills slot 1 when no beam destination has an event. The beam tests treat 17
            // as no beam.
            events[1] = 17;
        }
        // Event 49 in slot 9 is dropped unless energy conservation is on.
        if (gPlayingParameters.is_energy_conserved == 0 && events[9] == 49) {
            events[9] = 0;
        }
        // Event 8 is set when the next tick starts with event 18 in slot 0.
        events[17] = gCurrentPlayedBuffer.event_list[1][0] == 18 ? (short) 8 : (short) 0;
        events[22] = 12;
        events[18] = 0;
        events[19] = 0;
        events[20] = 0;
        if (gPlayingParameters.is_ntf_enabled != 0) {
            // look ahead for the first tick carrying a beam event
            short t = 1;
            short beam_tick = 0;
            for (; beam_tick == 0 && t < gPlayingParameters.ntf_total_time + 2; t++) {
                beam_tick = gCurrentPlayedBuffer.event_list[t][0] == 0 && (gCurrentPlayedBuffer.event_list[t][1] != 0
                        && gCurrentPlayedBuffer.event_list[t][1] != 17
                        || gCurrentPlayedBuffer.event_list[t][2] != 0 && gCurrentPlayedBuffer.event_list[t][2] != 17
                        || gCurrentPlayedBuffer.event_list[t][11] != 0) ? (short) 1 : (short) 0;
                if (beam_tick != 0) {
                    beam_tick = t;
                }
            }
            // If no beam tick is found, t ends at ntf_total_time+2. Example: ntf_total_time 5 with
            // no beam gives distance 7, and distance > 5 means no beam within the NTF time.
            short distance = beam_tick != 0 ? beam_tick : t;
            // The permit counter only advances while permitted, because && skips the increment
            // otherwise. Each full period re-issues permit event 26 if no beam is near.
            if (gPlayingParameters.is_ntf_permited != 0
                    && ++gPlayingParameters.ntf_permit_time_on >= gPlayingParameters.ntf_permit_period) {
                gPlayingParameters.ntf_permit_time_on = 0;
                if (distance > gPlayingParameters.ntf_total_time) {
                    events[19] = 26;
                    events[20] = 0;
                }
            }
            if (gCurrentPlayedBuffer.event_list[0][0] == 0 && (gCurrentPlayedBuffer.event_list[0][1] != 0
                    && gCurrentPlayedBuffer.event_list[0][1] != 17
                    || gCurrentPlayedBuffer.event_list[0][2] != 0 && gCurrentPlayedBuffer.event_list[0][2] != 17
                    || gCurrentPlayedBuffer.event_list[0][11] != 0)) {
                if (distance > gPlayingParameters.ntf_total_time) {
                    gPlayingParameters.is_ntf_permited = 1;
                    gPlayingParameters.ntf_permit_time_on = 0;
                    events[19] = 26;
                    events[20] = 0;
                }
            } else if (gPlayingParameters.is_ntf_requested == 0 && distance == gPlayingParameters.ntf_ramp_time + 1) {
                gPlayingParameters.is_ntf_permited = 0;
                gPlayingParameters.ntf_permit_time_on = 0;
                events[19] = 0;
                events[20] = 27;
            }
            if (gCurrentPlayedBuffer.event_list[0][0] == 0 && (gCurrentPlayedBuffer.event_list[0][1] != 0
                    && gCurrentPlayedBuffer.event_list[0][1] != 17
                    || gCurrentPlayedBuffer.event_list[0][2] != 0 && gCurrentPlayedBuffer.event_list[0][2] != 17
                    || gCurrentPlayedBuffer.event_list[0][11] != 0) && gCurrentPlayedBuffer.event_list[0][16] == 0) {
                // a beam event not stolen by the NTF is played on this tick: nothing to cancel
            } else if (gPlayingParameters.is_ntf_requested != 0) {
                short r = 1;
                short ramp_tick = 0;
                // Only beam ticks not stolen by the NTF (slot 16 zero) count here. If none is
                // found, r ends at ramp_time+2 and no cancel is sent.
                for (; ramp_tick == 0 && r < gPlayingParameters.ntf_ramp_time + 2; r++) {
                    ramp_tick = gCurrentPlayedBuffer.event_list[r][0] == 0 && (gCurrentPlayedBuffer.event_list[r][1] != 0
                            && gCurrentPlayedBuffer.event_list[r][1] != 17 || gCurrentPlayedBuffer.event_list[r][2]
                            != 0 && gCurrentPlayedBuffer.event_list[r][2] != 17
                            || gCurrentPlayedBuffer.event_list[r][11] != 0)
                            && gCurrentPlayedBuffer.event_list[r][16] == 0 ? (short) 1 : (short) 0;
                    if (ramp_tick != 0) {
                        ramp_tick = r;
                    }
                }
                if ((ramp_tick != 0 ? ramp_tick : r) == gPlayingParameters.ntf_ramp_time + 1) {
                    gPlayingParameters.is_ntf_permited = 0;
                    gPlayingParameters.ntf_permit_time_on = 0;
                    events[19] = 0;
                    events[20] = 27;
                }
            }
        }
        events[21] = gCurrentPlayedBuffer.is_end_of_supercycle != 0 ? (short) 0 : (short) 0;
        // The end-of-supercycle flag is cleared so that it covers a single tick.
        gCurrentPlayedBuffer.is_end_of_supercycle = 0;
        return (events);
    }
}
