package gov.velvetro.controls.applications.TimeLineGenerator;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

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
	public static class FE_TESTED_BUFFER_S {
		FE_BUFFER_S outer = null; // Buffer for outer timeline
		FE_BUFFER_S[] inner = new FE_BUFFER_S[16]; // Array of buffers for inner timelines
	}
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
			short[] buf = new short[this.getLength()];
			return buf;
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

}
