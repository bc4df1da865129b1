package gov.velvetro.controls.applications.tlg.server;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Holds record types that flatten to and from arrays of shorts. Where a type has expand, compress
 * and getLength, the three must agree on field order and count, or a chained read drifts out of
 * step.
 */
/**
 * Groups the front-end record types. FE_SETUP_S and FE_PLAYING_PARAMETERS_S serialize field by
 * field. Each expand takes a starting slot and returns the next one, so records can be chained
 * through a single short array.
 */
/**
 * The working arrays are public and start null. They must be allocated before
 * setup_boone_and_study, which reads them into locals and fills them in place.
 */
/**
 * The Compute class holds the TLG frontend data block classes and routines working on them.
 * Each data block is represented by a class whose members are the data members of the block.
 * The expand methods fill an object from a flattened FE array of shorts, the compress methods
 * flatten an object back into such an array.
 */
// Timeline buffer types and the routines that set up notch-filter data, resolve timelines
// and compute module attributes.

/**
 * Timeline generator computation: nested state holders, constants, shared buffers and the
 * setup and compute entry points.
 */
public class Compute {

  public static class FE_PLAYING_CONTROL_S {
    short is_locked;
    short type_of_play;
    short type_of_timeline;

    FE_PLAYING_CONTROL_S() {
      is_locked = 0;
      type_of_play = 0;
      type_of_timeline = 0;
    }
  }

  /**
   * One ramp setting made of four shorts, all zero until expand or setup assigns them.
   */
  public static class FE_RAMP_SETTING_S {
    short length;
    short id;
    short is_enabled;
    short event;

    FE_RAMP_SETTING_S() {
      length = 0;
      id = 0;
      is_enabled = 0;
      event = 0;
    }

    /**
     * Reads four consecutive shorts starting at ncmd, in the order length, id, is_enabled, event,
     * and returns the index just past them. For example, ncmd = 10 reads slots 10 to 13 and
     * returns 14. Errors such as a short array are printed, not thrown, and fields read before the
     * failure keep their new values.
     */
    int expand(short[] shorts, int ncmd) {
      try {
        length = shorts[ncmd++];
        id = shorts[ncmd++];
        is_enabled = shorts[ncmd++];
        event = shorts[ncmd++];
      } catch (Exception e) {
        System.out.println(this + " : Expand : " + e);
      }
      return ncmd;
    }

    int getLength() {
      return 4;
    }

    /**
     * Writes the fields in the same order expand reads them, so a compress/expand round trip
     * restores every field. The array size comes from getLength, which must stay equal to the
     * number of fields written.
     */
    short[] compress() {
      short[] shorts = new short[getLength()];
      try {
        int ncmd = 0;
        shorts[ncmd++] = length;
        shorts[ncmd++] = id;
        shorts[ncmd++] = is_enabled;
        shorts[ncmd++] = event;
      } catch (Exception e) {
        System.out.println(this + " : Compress : " + e);
      }
      return shorts;
    }
  }

  /**  FE_BUFFER_S groups the copies of all stages of a timeline.
   *  Members of a timeline buffer are:
   *    - saved_timeline:		the saved timeline
   *    - resolved_timeline:	the resolved timeline
   *    - played_timeline:	the played timeline
   *    -	placed_element:		an array of placed elements
   *    - diagnostics:		an array of shift diagnostics
   *    - is_active_device, NactiveDevices
   *    - diag_index, max_diag_index
   *    - Nelements, played_mod_index
   *    - cause_of_placement_failure and the placement_failure_* pairs
   */
  public static class FE_BUFFER_S {
    FE_SAVED_TIMELINE_S saved_timeline;
    FE_RESOLVED_TIMELINE_S resolved_timeline;
    FE_PLAYED_TIMELINE_S played_timeline;
    FE_PLACED_ELEMENT_S[] placed_element;
    FE_SHIFT_DIAGNOSTICS_S[] diagnostics;
    short[] is_active_device;
    short NactiveDevices;
    short diag_index;
    short max_diag_index;
    short Nelements;
    short played_mod_index;
    short cause_of_placement_failure;
    short[] placement_failure_level;
    short[] placement_failure_timeline;
    short[] placement_failure_module;
    short[] placement_failure_event;

    FE_BUFFER_S() {
      saved_timeline = null;
      resolved_timeline = null;
      played_timeline = null;
      placed_element = null;
      diagnostics = null;
      is_active_device = null;
      NactiveDevices = 0;
      diag_index = 0;
      max_diag_index = 0;
      Nelements = 0;
      played_mod_index = 0;
      cause_of_placement_failure = 0;
      // The four placement_failure arrays are allocated with two entries each for every buffer.
      // All object references above start null and must be assigned before use.
      placement_failure_level = new short[2];
      placement_failure_timeline = new short[2];
      placement_failure_module = new short[2];
      placement_failure_event = new short[2];
    }
  }

  /**
   * outer starts null and inner holds 16 null references. Buffers must be assigned before they
   * are read.
   */
  public static class FE_TESTED_BUFFER_S {
    FE_BUFFER_S outer;
    FE_BUFFER_S[] inner;

    FE_TESTED_BUFFER_S() {
      outer = null;
      // Only the array is created here, so its 16 slots are null. setup fills every slot, as it
      // does for the placed buffer arrays.
      inner = new FE_BUFFER_S[MAX_INNER_TIMELINES];
    }
  }

  /**
   * Holds current and next buffers for both continuous and oneshot. Each is one outer buffer,
   * starting null, plus 16 inner slots that also start null.
   */
  public static class FE_PLACED_BUFFER_S {
    FE_BUFFER_S current_continuous_outer;
    FE_BUFFER_S current_oneshot_outer;
    FE_BUFFER_S next_continuous_outer;
    FE_BUFFER_S next_oneshot_outer;
    FE_BUFFER_S[] current_continuous_inner;
    FE_BUFFER_S[] current_oneshot_inner;
    FE_BUFFER_S[] next_continuous_inner;
    FE_BUFFER_S[] next_oneshot_inner;

    FE_PLACED_BUFFER_S() {
      current_continuous_outer = null;
      current_oneshot_outer = null;
      next_continuous_outer = null;
      next_oneshot_outer = null;
      current_continuous_inner = new FE_BUFFER_S[MAX_INNER_TIMELINES];
      current_oneshot_inner = new FE_BUFFER_S[MAX_INNER_TIMELINES];
      next_continuous_inner = new FE_BUFFER_S[MAX_INNER_TIMELINES];
      next_oneshot_inner = new FE_BUFFER_S[MAX_INNER_TIMELINES];
    }
  }

  /**
   * Every per-row table below shares a first dimension of 30 and is allocated filled with zeros.
   * ntf keeps two entries per row.
   */
  public static class FE_PLAYED_BUFFER_S {
    FE_PLAYED_TIMELINE_S continuous_played_timeline;
    FE_PLAYED_TIMELINE_S oneshot_played_timeline;
    short tick;
    short length_of_supercycle;
    short switching_length_of_supercycle;
    short timeline_repetition_index;
    short is_end_of_supercycle;
    short is_timeline_completed;
    short is_timeline_switching;
    short is_timeline_switch_requested;
    short[][] active_modules;
    short[][] module_placement;
    short[][] event_list;
    short[][] state_list;
    short[][] bssb_list;
    short ntf_flag;
    short Nntf_stealable;
    short[][] ntf;

    FE_PLAYED_BUFFER_S() {
      continuous_played_timeline = null;
      oneshot_played_timeline = null;
      tick = 0;
      length_of_supercycle = 0;
      switching_length_of_supercycle = 0;
      timeline_repetition_index = 0;
      is_end_of_supercycle = 0;
      is_timeline_completed = 0;
      is_timeline_switching = 0;
      is_timeline_switch_requested = 0;
      active_modules = new short[MAX_LOOKAHEAD][MAX_TIMELINE_MODULES];
      module_placement = new short[MAX_LOOKAHEAD][MAX_TIMELINE_MODULES];
      // Each lookahead row reserves NUM_EVENT_TYPES + 4 = 17 event columns. There are
      // MAX_LOOKAHEAD = 30 rows in every table here, and all entries start at 0.
      event_list = new short[MAX_LOOKAHEAD][NUM_EVENT_TYPES + 4];
      state_list = new short[MAX_LOOKAHEAD][MAX_DEVICES];
      bssb_list = new short[MAX_LOOKAHEAD][4];
      ntf_flag = 0;
      Nntf_stealable = 0;
      ntf = new short[MAX_LOOKAHEAD][2];
    }
  }

  public static class FE_GLOBAL_PARAMETERS_S {
    short[] usms_update_rate;
    short[][] initial_states;
    short[] mdat_frames;
    short[] mdat_delays;
    short[][] mdat_channels;
    int destination_taskRad50;
    int source_taskRad50;
    short destination_node;
    short source_node;
    int[] module_state_di;
    int timeline_state_di;
    byte[] ste_task_name;
    short bs_study_id;
    short Nntfparameters;
    short[][] ntf_param;
    int debug_write_tclk;
    int debug_write_mdat;
    int debug_write_usms;

    FE_GLOBAL_PARAMETERS_S() {
      usms_update_rate = new short[32];
      initial_states = new short[16][16];
      mdat_frames = new short[8];
      mdat_delays = new short[8];
      mdat_channels = new short[16][16];
      destination_taskRad50 = 0;
      source_taskRad50 = 0;
      destination_node = 0;
      source_node = 0;
      module_state_di = new int[32];
      timeline_state_di = 0;
      ste_task_name = new byte[8];
      bs_study_id = 0;
      Nntfparameters = 0;
      ntf_param = new short[20][2];
      debug_write_tclk = 0;
      debug_write_mdat = 0;
      debug_write_usms = 0;
    }

    int expand(short[] shorts, int ncmd) {
      // To Be Done
      return ncmd;
    }

    int getLength() {
      return 6;
    } // To Be Done

    short[] compress() {
      return new short[getLength()];
    } // To Be Done
  }

  public static final int IS_FE_OPERATIONAL = 1;
  public static final int IS_CODE_AT_FE = 1;
  public static final int IS_BOOT_AUTOMATIC = 1;

  public static final int FE_SYNCHING = 0;

  public static final int N_12 = 1;
  public static final int NMIP = 3;
  /**
   * Derived from NMIP; with NMIP = 3 this is 6.
   */
  public static final int NMPORT = (2 * NMIP);
  public static final int MDAT56 = -687514;

  // Play Command
  public static final int PLAY_TIMELINE = 1;
  public static final int PLAY_MODULE = 2;
  public static final int PLAY_DEVICE = 3;

  // Play Module Command
  public static final int PLAY_MODULE_ADD = 1;
  public static final int PLAY_MODULE_MOD = 2;
  public static final int PLAY_MODULE_REM = 3;

  // Type of Timeline
  public static final int CONTINUOUS_TIMELINE = 1;
  public static final int ONESHOT_TIMELINE = 2;

  // Source Of Data
  public static final int SOURCE_IS_NOTDEFINED = 0;
  public static final int SOURCE_IS_FIXED = 1;
  public static final int SOURCE_IS_TUNABLE = 2;
  public static final int SOURCE_IS_ADEVICE = 3;
  public static final int DB_SOURCE = 1;
  public static final int FE_SOURCE = 2;
  public static final int PARAMETER_UNDEFINED = -1;

  // Command for Compute FE
  public static final int FE_READ = 1;
  public static final int FE_SAVE = 2;
  public static final int FE_DELETE = 3;
  public static final int FE_UPDATE = 4;
  public static final int FE_TEST = 5;
  public static final int FE_PLAY = 6;

  // Destination of the Command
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


  // FSMS
  public static final int LIKE_MODULES_COUPLED = 1;
  public static final int UNLIKE_MODULES_COUPLED = 2;

  public static final int FSM_TEST = 0;
  public static final int FSM_PLACE = 1;
  public static final int FSM_PLAY = 2;
  public static final int FSM_NOTIFY = 3;

  public static final int STATE_WAIT = 0;
  public static final int STATE_PLACE = 1;
  /**
   * STATE_PLACE, STATE_NOTIFY and STATE_LOAD_CONTINUOUS all equal 1, and STATE_WAIT is 0 for every
   * machine. A state value therefore means something only together with the FSM it belongs to.
   */
  public static final int STATE_NOTIFY = 1;
  public static final int STATE_LOAD_CONTINUOUS = 1;
  public static final int STATE_PLAY_CONTINUOUS = 2;
  public static final int STATE_LOAD_ONESHOT = 3;
  public static final int STATE_PLAY_ONESHOT = 4;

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
   * Both limits are aliases of MAX_BYTES (3800), so changing MAX_BYTES changes both.
   */
  public static final int MAX_TIMELINE_BYTES = MAX_BYTES;
  public static final int MAX_MODULE_BYTES = MAX_BYTES;
  public static final int MAX_MACHINES = 16;
  public static final int MAX_SUBSYSTEMS = 16;
  public static final int MAX_LOOKAHEAD = 30;

  public static final int MAX_EVENTS = 256;
  /**
   * Equals the number of EVENT_ constants that follow. event_list row width is derived from it.
   */
  public static final int NUM_EVENT_TYPES = 13;
  public static final int EVENT_00 = 255;
  public static final int EVENT_08 = 0x08;
  public static final int EVENT_0C = 0x0C;
  public static final int EVENT_0F = 0x0F;
  public static final int EVENT_11 = 0x11;
  public static final int EVENT_12 = 0x12;
  public static final int EVENT_1A = 0x1A;
  public static final int EVENT_1B = 0x1B;
  public static final int EVENT_31 = 0x31;
  public static final int EVENT_AC = 0xAC;
  public static final int EVENT_BE = 0xBE;
  public static final int EVENT_BF = 0xBF;
  public static final int EVENT_DE = 0xDE;

  public static final int MI = 3;
  public static final int RR = 8;
  public static final int MTA = 11;

  public static final int BSSB = 0;
  /**
   * BSSB, BSSB_11 and BSSB_12 all share the value 0, so comparisons cannot tell them apart.
   */
  public static final int BSSB_11 = 0;
  public static final int BSSB_12 = 0;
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
  public static final int MAX_INNER_TIMELINES = 16;
  public static final int MAX_EVENT_TYPES = 16;
  public static final int MAX_DEVICES = 256;
  public static final int MAX_RAMPS = 64;
  public static final int MAX_SEND_EVENTS = 27;
  public static final int MAX_PLAYED_MODULES = 256;

  // Errors
  public static final int TLG_FATAL_ERROR = 1;
  public static final int TLG_CONSTRAINT_ERROR = 2;
  public static final int TLG_INVALID_REQ = 3;
  public static final int TLG_TLN_EMPTY = 4;
  public static final int TLG_MOD_EMPTY = 5;

  /**
   * Entry i holds the text for error code i + 1, so this order must follow the TLG_* codes above.
   */
  public static final String[] TLG_ERRORS = {
      "TLG Fatal Error",
      "TLG Constraint Error",
      "TLG Invalid Request",
      "TLG Empty Timeline",
      "TLG Empty Module"
  };

  public FE_EVENT_SETUP_S gEventSetup;

  // Parameters
  public FE_SETUP_S gFeSetup;
  /**  parameters of the current playing mode */
  public FE_PLAYING_PARAMETERS_S gPlayingParameters;
  public FE_GLOBAL_PARAMETERS_S gGlobalParameters;

  // Playing Timelines
  public FE_PLAYING_CONTROL_S gGlobalPlayingControl;
  public FE_TIMELINE_CONTROL_S gTimelinePlayingControl;

  // Buffers
  public FE_TESTED_BUFFER_S gTestedBuffer;
  public FE_PLACED_BUFFER_S gPlacedBuffer;
  public FE_PLAYED_BUFFER_S gCurrentPlayedBuffer;
  public FE_PLAYED_BUFFER_S gNextPlayedBuffer;

  public FE_DEVICE_SETTING_S[] gDeviceSetting;
  public FE_RAMP_SETTING_S[] gRampSetting;

  /**
   * Repository sizes bound the subindex accepted by expand: 256 timelines, 256 modules and 64
   * states.
   */
  // Words repositories
  public short[][] gTimelineRepository = new short[MAX_TIMELINES][];
  public short[][] gModuleRepository = new short[MAX_MODULES][];
  public short[][] gStateRepository = new short[MAX_STATES][];
  public short[] gTimelineLengths;
  public short[] gModuleLengths;
  public short[] gStateLengths;

  // Names repositories
  public FE_TIMELINE_NAMES_S[] gTimelineNames;
  public FE_MODULE_NAMES_S[] gModuleNames;
  public FE_STATE_NAMES_S[] gStateNames;

  // Debug Printing
  public int debug_fe;

  /**
   * setup allocates none of these working arrays or the control lists below, so they are null
   * until assigned.
   */
  public short[] gLocation;
  public short[] gPlacement;
  public short[] gAvailable;
  public short[] gPlaced;
  public short[] gAvailableBoone;
  public short[] gPlacedBoone;
  public short[] gIsBoonePlaced;
  public short[] gBoone;
  public short[] gBoonePlacement;
  public short[] gBoonePrePlacement;
  public short[] gBooneFound;
  public short[] gBooneBsFound;
  public short[] gAvailableStudy;
  public short[] gPlacedStudy;
  public short[] gIsStudyPlaced;
  public short[] gStudy;
  public short[] gStudyPrePlacement;
  public short[] gStudyPlacement;
  public short[] gStudyFound;
  public short[] gStudyBsFound;

  // Control Lists
  public short[] gLastPlacement;
  public short[][] gEventList;
  public short[] gBoosterPlacement;
  public short[] gPrepulsePlacement;

  /**
   * setup runs here, so every shared buffer and default table exists before compute is first
   * called.
   */
  public Compute() {
    setup();
  }

  // -------Action------------------------------------------------------------------------------------------------------
  private AbstractAction action = null;

  /**
   * Replaces any earlier action; passing null turns notification off.
   */
  public void setAction(AbstractAction a) {
    action = a;
  }

  /**
   * Notifies the registered action, with the command string as the event source, id 0 and an empty
   * command. Does nothing when no action is set.
   */
  private void action(String command) {
    if (action != null) {
      action.actionPerformed(new ActionEvent(command, 0, ""));
    }
  }

  // -------Compute----------------------------------------------------------------------------------------------------
  public void compute() throws Exception {
    try {
      int c_Error = place_single_outer_timeline((short) 0);
      // gEventList is replaced only when placement returns 0. On any error it keeps the list from
      // the last successful run, and the exception below is then thrown.
      gEventList = ((c_Error == 0) ? compute_fe_generated() : gEventList);
      if (c_Error != 0) {
        // Error codes 1 to 5 index TLG_ERRORS with an offset of one, e.g. TLG_INVALID_REQ (3)
        // gives "TLG Invalid Request". A code outside 1..5 raises ArrayIndexOutOfBoundsException
        // instead of this message.
        throw new Exception("Error = " + TLG_ERRORS[c_Error - 1]);
      }
    } catch (Exception e) {
      throw e;
    }
  }

  // -------Setup------------------------------------------------------------------------------------------------------
  private void setup() {
    gFeSetup = new FE_SETUP_S();
    // All four timeline ids start at -1 rather than the default 0, so that no slot reads as id 0
    // before one is assigned.
    gFeSetup.current_continuous_id = -1;
    gFeSetup.current_oneshot_id = -1;
    gFeSetup.next_continuous_id = -1;
    gFeSetup.next_oneshot_id = -1;
    gEventSetup = new FE_EVENT_SETUP_S();
    gTimelineNames = new FE_TIMELINE_NAMES_S[MAX_TIMELINES];
    gModuleNames = new FE_MODULE_NAMES_S[MAX_MODULES];
    gStateNames = new FE_STATE_NAMES_S[MAX_STATES];
    gPlayingParameters = new FE_PLAYING_PARAMETERS_S();
    gPlayingParameters.max_booster_rate = 900;
    gPlayingParameters.max_boone_rate = 900;
    gPlayingParameters.max_study_rate = 900;
    gGlobalParameters = new FE_GLOBAL_PARAMETERS_S();
    gGlobalParameters.Nntfparameters = 13;
    // Thirteen pairs are copied into the 20-row ntf_param table, so Nntfparameters must match this
    // loop bound. Rows 13 to 19 stay {0, 0}. The bound must not exceed the 13 rows of a.
    for (int i = 0; i < 13; i++) {
      short[][] a = {{0, 1}, {5, 20}, {10, 10}, {20, 5}, {25, 4}, {33, 3}, {50, 2},
          {67, 3}, {75, 4}, {80, 5}, {90, 10}, {95, 20}, {100, 1}};
      gGlobalParameters.ntf_param[i][0] = a[i][0];
      gGlobalParameters.ntf_param[i][1] = a[i][1];
    }
    gGlobalPlayingControl = new FE_PLAYING_CONTROL_S();
    gTimelinePlayingControl = new FE_TIMELINE_CONTROL_S();
    gTestedBuffer = new FE_TESTED_BUFFER_S();
    gTestedBuffer.outer = new FE_BUFFER_S();
    gPlacedBuffer = new FE_PLACED_BUFFER_S();
    gPlacedBuffer.current_continuous_outer = new FE_BUFFER_S();
    gPlacedBuffer.current_oneshot_outer = new FE_BUFFER_S();
    gPlacedBuffer.next_continuous_outer = new FE_BUFFER_S();
    gPlacedBuffer.next_oneshot_outer = new FE_BUFFER_S();
    // Every inner slot of the tested buffer and of all four placed buffer sets is filled, so no
    // entry below MAX_INNER_TIMELINES is left null.
    for (int i = 0; i < MAX_INNER_TIMELINES; i++) {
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
    for (int i = 0; i < MAX_DEVICES; i++) {
      gDeviceSetting[i] = new FE_DEVICE_SETTING_S();
    }
    // Every ramp slot is created before the defaults below are written, so the first eight can be
    // set in place.
    for (int i = 0; i < MAX_RAMPS; i++) {
      gRampSetting[i] = new FE_RAMP_SETTING_S();
    }
    // Default ramps: events and their lengths
    for (int i = 0; i < 8; i++) {
      // e and le are parallel tables and must each hold at least 8 entries. Ramp i gets id i + 1,
      // so the defaults use ids 1 to 8 and never 0. For example, ramp 0 gets id 1, event 0x20 and
      // length 69. Ramps 8 to 63 keep their zeroed, disabled state.
      int[] e = {0x20, 0x21, 0x23, 0x29, 0x2A, 0x2B, 0x2D, 0x2E};
      int[] le = {69, 39, 18, 22, 116, 53, 45, 27};
      gRampSetting[i].id = (short) (i + 1);
      gRampSetting[i].is_enabled = 1;
      gRampSetting[i].event = (short) e[i];
      gRampSetting[i].length = (short) le[i];
    }
  }


	/**
	 * The module array starts as 32 null references. Each entry must be created before its fields
	 * are used.
	 */
	public static class FE_RESOLVED_TIMELINE_S {

		short 					status     	 		= 0;
		short 					id         	 		= 0;
		short 					state		 		= 0;
		short 					start_of_supercycle  		= 0;
		short 					length_of_supercycle 		= 0;
		short 					switching_length_of_supercycle 	= 0;
		short 					max_length_of_supercycle    	= 0;
		short[] 				unused_shorts 			= new short[4];
		short 					Nmodules 			= 0;
		FE_RESOLVED_MODULE_S[]  module 			= new FE_RESOLVED_MODULE_S[32];


		// Reads nothing from the buffer; the position is returned unchanged
		int expand(short[] buffer, int start) {
			int position = start;

			return position;
		}

		int getLength() {
			return 6;
		}

		/**
		 * Returns getLength() zeros, and no field is written.
		 */
		short[] compress() {
			return new short[getLength()];
		}
	}


	/**
	 * The module array starts as 256 null references. Each entry must be created before its fields
	 * are used.
	 */
	public static class FE_PLAYED_TIMELINE_S {

		short 						status     	 		= 0;
		short 						id         	 		= 0;
		short 						state		 		= 0;
		short 						length_of_supercycle 		= 0;
		short 						switching_length_of_supercycle 	= 0;
		short 						Nrepetitions 			= 0;
		short[] 					unused_shorts 			= new short[4];
		short 						Nmodules 			= 0;
		FE_PLAYED_MODULE_S[] 	module 				= new FE_PLAYED_MODULE_S[256];


		// Reads nothing from the buffer; the position is returned unchanged
		int expand(short[] buffer, int start) {
			int position = start;

			return position;
		}

		int getLength() {
			return 6;
		}

		/**
		 * Returns getLength() zeros, and no field is written.
		 */
		short[] compress() {
			return new short[getLength()];
		}
	}


	/**
	 * Routes one received block by index; subindex picks the slot for the array-backed cases.
	 * Indexes with no case, such as 0x06 or 0x0a, are ignored. A subindex past an array's size
	 * throws ArrayIndexOutOfBoundsException, which is not caught here.
	 */
	public void expand( int index, int subindex, short[] buffer) {
		switch(index) {

			// Cases 0x01 to 0x03 store the buffer reference itself, so later changes to that array
			// by the caller show up in the repository.
			case 0x01 : gTimelineRepository[subindex] 	= buffer;		break;
			case 0x02 : gModuleRepository[subindex] 	= buffer;		break;
			case 0x03 : gStateRepository[subindex] 	= buffer;		break;
			// Cases 0x04, 0x05, 0x0b, 0x12, 0x13 and 0x1a expand into objects that already exist,
			// so those fields and slots must be set first or a NullPointerException escapes.
			case 0x04 : gDeviceSetting[subindex].expand(buffer, 0); 	break;
			case 0x05 : gRampSetting[subindex].expand(buffer, 0); 	break;
			// Cases 0x07 to 0x09 and 0x0c to 0x0e build a fresh object each time, replacing
			// whatever was held before.
			case 0x07 : gTestedBuffer.outer.saved_timeline    = new FE_SAVED_TIMELINE_S();
				    gTestedBuffer.outer.saved_timeline.expand(buffer, 0); 		  		break;
			case 0x08 : gTestedBuffer.outer.resolved_timeline = new FE_RESOLVED_TIMELINE_S();
				    gTestedBuffer.outer.resolved_timeline.expand(buffer, 0); 		  	break;
			case 0x09 : gTestedBuffer.outer.played_timeline   = new FE_PLAYED_TIMELINE_S();
				    gTestedBuffer.outer.played_timeline.expand(buffer, 0); 		  	break;
			case 0x0b : gFeSetup.expand(buffer, 0); 			 		break;
			case 0x0c : gTimelineNames[subindex] = new FE_TIMELINE_NAMES_S(); gTimelineNames[subindex].expand(buffer, 0);  break;
			case 0x0d : gModuleNames[subindex]   = new FE_MODULE_NAMES_S();   gModuleNames[subindex].expand(buffer, 0);    break;
			case 0x0e : gStateNames[subindex]    = new FE_STATE_NAMES_S();	  gStateNames[subindex].expand(buffer, 0);     break;
			case 0x12 : gGlobalParameters.expand(buffer, 0); 	 		break;
			case 0x13 : gPlayingParameters.expand(buffer, 0); 	 		break;
			case 0x1a : gEventSetup.expand(buffer, 0); break;
			default : break;
		}
	}


	public void disp_log(String msg, int tlid, int value) {
		action("Log"+msg);
	}


	// Packs two characters per short, low byte first; pads an odd-length string with 0
	public static void setString(String rhs, short buffer[]) {
		// Rounds the length up to even so the last short is still written. For example, "ABC"
		// gives len 4 and two shorts.
		int len = rhs.length()%2 == 0? rhs.length() : rhs.length()+1;
		int index = 0;

		for(int k = 0; k < len/2; ++k) {
			byte[] chr = {0, 0};

			// The cast keeps only the low 8 bits of each char. On an odd length the second charAt
			// throws, and chr[1] stays 0 as padding.
			try 	{ chr[0] = (byte)rhs.charAt(2*k+0); } catch(Exception e) {}
			try 	{ chr[1] = (byte)rhs.charAt(2*k+1); } catch(Exception e) {}

			// Characters beyond buffer.length shorts are dropped, and the buffer is never grown.
			// An empty string leaves the buffer untouched.
			if(index < buffer.length)
				buffer[index++] = (short)(256*chr[1]+chr[0]);
		}
	}


	// Unpacks two characters per short, low byte first; zero bytes become spaces
	public static String getString(short buffer[]) {
		byte rhs[] = new byte[2*buffer.length];

		for(int k = 0; k < buffer.length; ++k) {
			byte c0 = (byte)(0xff&buffer[k]);
			// The mask keeps the high byte, and the division by 256 shifts it down to 0..255, so
			// 0x4241 gives c1 = 0x42.
			byte c1 = (byte)((0xff00&buffer[k])/256);

			// Zero bytes become spaces so that trim() strips the padding. Trim also removes any
			// other leading or trailing byte at or below a space.
			rhs[2*k+0] = c0==0 ? 0x20 : c0;
			rhs[2*k+1] = c1==0 ? 0x20 : c1;
		}

		// Decodes with the platform default charset. An empty buffer yields "".
		return new String(rhs).trim();
	}


	public static class FE_FSM_TRANS_S {

		short next_state = 0;
		short is_fired 	 = 0;
	}


	public static class FE_FSM_STATE_S {//FE_FSM내부에서 쓰이는 class
		short Ntransitions = 0;
		FE_FSM_TRANS_S[] transition = new FE_FSM_TRANS_S[4];
	}


	public static class FE_FSM_S {

		short 	current_state;
		short 	is_reset;
		short 	reset_state;
		short 	Nstates;
		FE_FSM_STATE_S[] 	state 			= new FE_FSM_STATE_S[5];
	}


	public static class FE_EVENT_S {

		short ntry 			= 0;
		short ip	    			= 0;
		short port        			= 0;
		short bitset			= 0;
		short destination_index    	= 0;
		short event   			= 0;

		/**
		 * Reads six shorts in field order, the same order compress writes them. On a short buffer
		 * the exception is caught and printed, fields already read keep their new values, and the
		 * returned position is one past the index that failed.
		 */
		int expand(short[] buffer, int start) {
			int position = start;
			try {
				ntry				= buffer[position++];
				ip  				= buffer[position++];
				port  			= buffer[position++];
				bitset				= buffer[position++];
				destination_index    = buffer[position++];
				event				= buffer[position++];
			} catch(Exception e) {
				System.out.println(this + " : Expand : " + e);
			}

			return position;
		}

		/**
		 * Must equal the number of shorts that expand reads and compress writes.
		 */
		int getLength() {
			return 6;
		}

		short[] compress() {
			short[] restored =  new short[getLength()];

			try {
				int position = 0;

				restored[position++] = ntry;
				restored[position++] = ip;
				restored[position++] = port;
				restored[position++] = bitset;
				restored[position++] = destination_index;
				restored[position++] = event;

			} catch(Exception e) {
				System.out.println(this + " : Compress : " + e);
			}

			return restored;
		}
	}


	public static class FE_EVENT_SETUP_S {

		short 				Nevents 		= 0;
		FE_EVENT_S[] 			setup 			= null;

		/**
		 * Layout is Nevents followed by Nevents six-short events. setup is allocated here when it is
		 * missing or holds fewer than Nevents slots. A zero or negative count reads only the count
		 * word.
		 */
		int expand(short[] buffer, int start) {
			int position = start;
			try {
				Nevents   = buffer[position++];
				if (setup == null || setup.length < Nevents) setup = new FE_EVENT_S[Nevents];
				for(int k = 0; k < Nevents; ++k) {
					setup[k] = new FE_EVENT_S();
					position = setup[k].expand(buffer, position);
				}
			} catch(Exception e) {
				System.out.println(this + " : Expand : " + e);
			}

			return position;
		}

		int getLength() {

			// The one short is the Nevents word. For example, 3 events give 1 + 3*6 = 19.
			int size = 1;
			for(int k = 0; k < Nevents; ++k) size+=setup[k].getLength();

			return size;
		}

		short[] compress() {
			short[] restored =  new short[getLength()];

			try {
				int position = 0;

				restored[position++] = Nevents;
				// Concatenates each event's slice in index order, matching the layout expand
				// reads.
				for(int k = 0; k < Nevents; ++k)
				{
					short[] slice = setup[k].compress();
					for(int s =0; s < slice.length; ++s) restored[position++] = slice[s];
				}

			} catch(Exception e) {
				System.out.println(this + " : Compress : " + e);
			}

			return restored;
		}
	}


	public static class FE_SUBSYSTEM_S {

		short di[] 		= {0, 0};
		short in_progress 	= 0;
		short is_mdat 		= 0;
		short is_states        	= 0;
		short Nmaps        	= 0;
		short map[]  	   	= null;
	}


	public static class FE_STATE_MAP_S {

		short machine_index 	 	= 0;
		short di[] 	 	 	= {0, 0};
		short in_progress 	 	= 0;
		short is_mdat 	 	 	= 0;
		short is_states  	 	= 0;
		short periodic_state 	 	= 0;
		short Nsubsystems        	 	= 0;
		FE_SUBSYSTEM_S[] subsystem = null;
	}


	public static class FE_DIAGNOSTICS_S {

		short time 			= 0;
		short cycle_id 			= 0;
		short timeline_id 	 	= 0;
		short events[]  		= {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
		short Nrepetitions 	     	= 0;
	}


	public static class FE_TIMELINE_CONTROL_S {

		short status 	  	= 0;
		short is_locked 	  	= 0;
		short is_immediate_switch  	= 0;
		short id 		  	= 0;
		short type   		= 0;
		short source 		= 0;
		short Nrepetitions 	= 0;
		short sequencer_control 	= 0;

		/**
		 * Reads eight shorts in field order, the same order compress writes them.
		 */
		int expand(short[] buffer, int start) {
			int position = start;
			try {
				status  			    = buffer[position++];
				is_locked  			    = buffer[position++];
				is_immediate_switch   	= buffer[position++];
				id        			    = buffer[position++];
				type    				= buffer[position++];
				source    			    = buffer[position++];
				Nrepetitions    		= buffer[position++];
				sequencer_control    	= buffer[position++];
			} catch(Exception e) {
				System.out.println(this + " : Expand : " + e);
			}

			return position;
		}

		int getLength() {
			return 8;
		}

		short[] compress() {
			short[] restored =  new short[getLength()];

			try {
				int position = 0;

				restored[position++] = status;
				restored[position++] = is_locked;
				restored[position++] = is_immediate_switch;
				restored[position++] = id;
				restored[position++] = type;
				restored[position++] = source;
				restored[position++] = Nrepetitions;
				restored[position++] = sequencer_control;
			} catch(Exception e) {
				System.out.println(this + " : Compress : " + e);
			}

			return restored;
		}
	}


	public static class FE_PLAYING_MODULE_S {

		short status 	   = 0;
		short is_locked 	   = 0;
		short Nlogged 	   = 0;
		short Nsettings        = 0;
		short[][] current_setting     = new short[16][16];
	}


	public static class FE_DEVICE_SETTING_S {

		short new_setting = 0;
		short current_setting    = 0;
		short status 	        = 0;
		short is_locked 	    	= 0;
		short is_enabled 		= 0;
		short is_active 	 	= 0;
		short is_automatic 	 	= 0;
		short is_new_setting = 0;
		short device_index[] 	= new short[2];
		short offset 	 	= 0;
		short minimum_setting = 0;
		short maximum_setting = 0;
		short id 		    	= 0;
		short t_created[]  		= new short[4];
		short t_modified[]  	= new short[4];
		short t_downloaded[]  	= new short[4];
		short owners_name[]	   	= new short[10];
		short is_deleted        = 0;
		short unused[]                   = new short[3];

		/**
		 * The wire order here must match compress exactly. The total is 8 flags + 2 + 4 + 4*3 + 10
		 * + 1 + 3 = 40 shorts, which is the value getLength returns.
		 */
		int expand(short[] buffer, int start) {
			int position = start;
			try {
				new_setting 	  	  = buffer[position++];
				current_setting 	  	  = buffer[position++];
				status  				  = buffer[position++];
				is_locked  			  = buffer[position++];
				is_enabled 			  = buffer[position++];
				is_active  				  = buffer[position++];
				is_automatic 			  = buffer[position++];
				is_new_setting  		  = buffer[position++];
				for(int k = 0; k < 2; ++k) device_index[k] = buffer[position++];
				offset  			  = buffer[position++];
				minimum_setting   = buffer[position++];
				maximum_setting   = buffer[position++];
				id        			  = buffer[position++];
				for(int k = 0; k < 4; ++k) t_created[k] = buffer[position++];
				for(int k = 0; k < 4; ++k) t_modified[k] = buffer[position++];
				for(int k = 0; k < 4; ++k) t_downloaded[k] = buffer[position++];
				for(int k = 0; k < 10; ++k) owners_name[k] = buffer[position++];
				is_deleted 		 	  = buffer[position++];
				for(int k = 0; k < 3; ++k) unused[k] = buffer[position++];
			} catch(Exception e) {
				System.out.println(this + " : Expand : " + e);
			}

			return position;
		}

		/**
		 * Fixed, so the array fields must keep the sizes set in their initializers.
		 */
		int getLength() {
			return 40;
		}

		short[] compress() {
			// If a write throws, the error is printed and the partly filled array is still
			// returned.
			short[] buffer =  new short[getLength()];

			try {
				int position = 0;

				buffer[position++] = new_setting;
				buffer[position++] = current_setting;
				buffer[position++] = status;
				buffer[position++] = is_locked;
				buffer[position++] = is_enabled;
				buffer[position++] = is_active;
				buffer[position++] = is_automatic;
				buffer[position++] = is_new_setting;
				for(int k = 0; k < 2; ++k) buffer[position++] = device_index[k];
				buffer[position++] = offset;
				buffer[position++] = minimum_setting;
				buffer[position++] = maximum_setting;
				buffer[position++] = id;
				for(int k = 0; k < 4; ++k) buffer[position++] = t_created[k];
				for(int k = 0; k < 4; ++k) buffer[position++] = t_modified[k];
				for(int k = 0; k < 4; ++k) buffer[position++] = t_downloaded[k];
				for(int k = 0; k < 10; ++k) buffer[position++] = owners_name[k];
				buffer[position++] = is_deleted;
				for(int k = 0; k < 3; ++k) buffer[position++] = unused[k];

			} catch(Exception e) {
				System.out.println(this + " : Compress : " + e);
			}

			return buffer;
		}
	}


	public static class FE_SHIFT_DIAGNOSTICS_S {

		short cause_of_placement_failure 	= 0;
		short desired_tick 	 					= 0;
		short computed_tick 	 					= 0;
		short module_index 	 	 				= 0;
		short repetition_index 					= 0;
		short levels_involved 	 					= 0;
		short timelines_involved 					= 0;
		short modules_involved 					= 0;
		short events_involved 					= 0;
	}


	public static class FE_TIMELINE_NAMES_S {

		short id            	 		= 0;
		short category		 	= 0;
		short state	    		 	= 0;
		short name[]        	 		= new short[32];
		short owners_name[]        		= new short[10];
		short inservice_by[]     	   	= new short[10];
		short t_created[]          		= new short[2];
		short t_modified[]         		= new short[2];
		short t_downloaded[]       		= new short[2];
		short t_inservice[]        		= new short[2];
		short t_sequencer[]        		= new short[2];
		short is_inservice 		 	= 0;
		short is_deleted   		 	= 0;
		short unused[]                 		= new short[3];

		/**
		 * Loop counts come from the array lengths, giving 3 + 32 + 10 + 10 + 5*2 + 2 + 3 = 70
		 * shorts. That sum must stay equal to getLength.
		 */
		int expand(short[] buffer, int start) {
			int position = start;
			try {
				id  						= buffer[position++];
				category   					= buffer[position++];
				state    					= buffer[position++];
				for(int k = 0; k < name.length; ++k) 		name[k] 	  = buffer[position++];
				for(int k = 0; k < owners_name.length; ++k) owners_name[k] = buffer[position++];
				for(int k = 0; k < inservice_by.length; ++k) inservice_by[k] = buffer[position++];
				for(int k = 0; k < t_created.length; ++k) 	t_created[k] 	  = buffer[position++];
				for(int k = 0; k < t_modified.length; ++k) 	t_modified[k] 	  = buffer[position++];
				for(int k = 0; k < t_downloaded.length; ++k) 	t_downloaded[k] = buffer[position++];
				for(int k = 0; k < t_inservice.length; ++k) t_inservice[k] = buffer[position++];
				for(int k = 0; k < t_sequencer.length; ++k) t_sequencer[k] = buffer[position++];
				is_inservice 		  			= buffer[position++];
				is_deleted 		 	  			= buffer[position++];
				for(int k = 0; k < unused.length; ++k) unused[k] = buffer[position++];
			} catch(Exception e) {
				System.out.println(this + " : Expand : " + e);
			}

			return position;
		}

		/**
		 * Fixed at 70, so replacing an array field with one of another size breaks the match with
		 * expand and compress.
		 */
		int getLength() {
			return 70;
		}

		short[] compress() {
			short[] buffer =  new short[getLength()];

			try {
				int position = 0;

				buffer[position++] = id;
				buffer[position++] = category;
				buffer[position++] = state;
				for(int k = 0; k < name.length; ++k)		  		buffer[position++] = name[k];
				for(int k = 0; k < owners_name.length; ++k)		buffer[position++] = owners_name[k];
				for(int k = 0; k < inservice_by.length; ++k)		buffer[position++] = inservice_by[k];
				for(int k = 0; k < t_created.length; ++k)  		buffer[position++] = t_created[k];
				for(int k = 0; k < t_modified.length; ++k)		buffer[position++] = t_modified[k];
				for(int k = 0; k < t_downloaded.length; ++k)		buffer[position++] = t_downloaded[k];
				for(int k = 0; k < t_inservice.length; ++k)		buffer[position++] = t_inservice[k];
				for(int k = 0; k < t_sequencer.length; ++k) buffer[position++] = t_sequencer[k];
				buffer[position++] = is_inservice;
				buffer[position++] = is_deleted;
				for(int k = 0; k < unused.length; ++k) buffer[position++] = unused[k];
			} catch(Exception e) {
				System.out.println(this + " : Compress : " + e);
			}

			return buffer;
		}
	}


	public static class FE_MODULE_NAMES_S {

		short id            	 	 		= 0;
		short category		 	= 0;
		short state	    		 	= 0;
		short name[]        	 		= new short[32];
		short owners_name[]        		= new short[10];
		short approved_by[]         	= new short[10];
		short t_created[]          		= new short[2];
		short t_modified[]         		= new short[2];
		short t_downloaded[]       		= new short[2];
		short t_approved[]        	 	= new short[2];
		short is_approved 		 	= 0;
		short is_deleted   		 	= 0;
		short is_automatic 		 	= 0;
		short unused[]                 		= new short[2];

		/**
		 * Reads 3 + 32 + 10 + 10 + 4*2 + 3 + 2 = 68 shorts in field order, mirrored by compress.
		 */
		int expand(short[] buffer, int start) {
			int position = start;
			try {
				id  					   	= buffer[position++];
				category   					= buffer[position++];
				state    					= buffer[position++];
				for(int k = 0; k < name.length; ++k) name[k] = buffer[position++];
				for(int k = 0; k < owners_name.length; ++k) owners_name[k] = buffer[position++];
				for(int k = 0; k < approved_by.length; ++k) approved_by[k] = buffer[position++];
				for(int k = 0; k < t_created.length; ++k) t_created[k] = buffer[position++];
				for(int k = 0; k < t_modified.length; ++k) t_modified[k] = buffer[position++];
				for(int k = 0; k < t_downloaded.length; ++k) t_downloaded[k] = buffer[position++];
				for(int k = 0; k < t_approved.length; ++k) t_approved[k] = buffer[position++];
				is_approved 		      				= buffer[position++];
				is_deleted 		 	      				= buffer[position++];
				is_automatic 		  					= buffer[position++];
				for(int k = 0; k < unused.length; ++k) unused[k] = buffer[position++];
			} catch(Exception e) {
				System.out.println(this + " : Expand : " + e);
			}

			return position;
		}

		/**
		 * Fixed at 68, so the array fields must keep their initial sizes.
		 */
		int getLength() {
			return 68;
		}

		short[] compress() {
			short[] buffer =  new short[getLength()];

			try {
				int position = 0;

				buffer[position++] = id;
				buffer[position++] = category;
				buffer[position++] = state;
				for(int k = 0; k < name.length; ++k)			buffer[position++] = name[k];
				for(int k = 0; k < owners_name.length; ++k)		buffer[position++] = owners_name[k];
				for(int k = 0; k < approved_by.length; ++k)		buffer[position++] = approved_by[k];
				for(int k = 0; k < t_created.length; ++k)  		buffer[position++] = t_created[k];
				for(int k = 0; k < t_modified.length; ++k)		buffer[position++] = t_modified[k];
				for(int k = 0; k < t_downloaded.length; ++k)		buffer[position++] = t_downloaded[k];
				for(int k = 0; k < t_approved.length; ++k)		buffer[position++] = t_approved[k];
				buffer[position++] = is_approved;
				buffer[position++] = is_deleted;
				buffer[position++] = is_automatic;
				for(int k = 0; k < unused.length; ++k) 				buffer[position++] = unused[k];
			} catch(Exception e) {
				System.out.println(this + " : Compress : " + e);
			}

			return buffer;
		}
	}


  public static class FE_STATE_NAMES_S
  {
    short id;
    short state;
    short [] name; //32 shorts
    short [] owners_name; //10 shorts
    short [] t_created; //2 shorts
    short [] t_modified; //2 shorts
    short [] t_downloaded; //2 shorts
    short is_deleted;
    short [] unused; //3 shorts

    FE_STATE_NAMES_S()
    {
      id = 0;
      state = 0;
      name = new short[32];
      owners_name = new short[10];
      t_created = new short[2];
      t_modified = new short[2];
      t_downloaded = new short[2];
      is_deleted = 0;
      unused = new short[3];
    }

    /**
     * Reads the fields in declaration order starting at index and returns the index just past
     * them, so records can be read back to back from one array.
     */
    int expand(short [] ss, int index)
    {
      try{
      id = ss[index++];
      state = ss[index++];
      for(int i=0; i<name.length; i++)
        name[i] = ss[index++];
      for(int i=0; i<owners_name.length; i++)
        owners_name[i] = ss[index++];
      for(int i=0; i<t_created.length; i++)
        t_created[i] = ss[index++];
      for(int i=0; i<t_modified.length; i++)
        t_modified[i] = ss[index++];
      for(int i=0; i<t_downloaded.length; i++)
        t_downloaded[i] = ss[index++];
      is_deleted = ss[index++];
      for(int i=0; i<unused.length; i++)
        unused[i] = ss[index++];
      }
      catch(Exception exc)
			{
				// Errors are only printed, and the object keeps whatever fields were read before
				// the failure. The index is advanced before the bounds check, so after an overrun
				// the returned index is one past the end of ss.
				System.out.println(this + " : Expand : " + exc);
			}
      return index;
    }

    int getLength()
    {
      // 54 shorts: 2 ids, 32 name, 10 owner, three 2-short times, 1 flag and 3 unused. This must
      // equal the count compress writes and expand reads.
      return 1 + 1 + 32 + 10 + 2 + 2 + 2 + 1 + 3;
    }

    /**
     * Writes in the same order expand reads. On an error, the rest of the array stays zero.
     */
    short [] compress()
    {
      short [] ss = new short[getLength()];
      try{
        int index = 0;
        ss[index++] = id;
        ss[index++] = state;
        for(int i=0; i<name.length; i++)
          ss[index++] = name[i];
        for(int i=0; i<owners_name.length; i++)
          ss[index++] = owners_name[i];
        for(int i=0; i<t_created.length; i++)
          ss[index++] = t_created[i];
        for(int i=0; i<t_modified.length; i++)
          ss[index++] = t_modified[i];
        for(int i=0; i<t_downloaded.length; i++)
          ss[index++] = t_downloaded[i];
        ss[index++] = is_deleted;
        for(int i=0; i<unused.length; i++)
          ss[index++] = unused[i];
      }
      catch(Exception exc)
			{
				System.out.println(this + " : Compress : " + exc);
			}
      return ss;
    }
  }


  public static class FE_STATE_ELEMENT_S
  {
    short element;
    short [] delta_range; //3 shorts
    short [] reps_range; //3 shorts
    short [] Ntags; //16 shorts
    short [][] tag; //16 tag lists

    FE_STATE_ELEMENT_S()
    {
      element = 0;
      delta_range = new short[3];
      reps_range = new short[3];
      Ntags = new short[16];
      // Only the 16 outer slots exist here; each tag list starts null until assigned.
      tag = new short[16][];
    }
  }


  public static class FE_STATE_MACHINE_S
  {
    short is_event_driven;
    short machine_index;
    short destination_index;
    short Nsubsystems;
    short Nelements;
    FE_STATE_ELEMENT_S [] element;

    FE_STATE_MACHINE_S()
    {
      is_event_driven = 0;
      machine_index = 0;
      destination_index = 0;
      Nsubsystems = 0;
      Nelements = 0;
      element = null;
    }
  }


  /**
   * Same leading fields as FE_STATE_NAMES_S, followed by the machine count and list. machine stays
   * null until set.
   */
  public static class FE_STATE_S
  {
    short id;
    short state;
    short [] name; //32 shorts
    short [] owners_name; //10 shorts
    short [] t_created; //2 shorts
    short [] t_modified; //2 shorts
    short [] t_downloaded; //2 shorts
    short is_deleted;
    short [] unused; //3 shorts
    short Nmachines;
    FE_STATE_MACHINE_S [] machine;

    FE_STATE_S()
    {
      id = 0;
      state = 0;
      name = new short[32];
      owners_name = new short[10];
      t_created = new short[2];
      t_modified = new short[2];
      t_downloaded = new short[2];
      is_deleted = 0;
      unused = new short[3];
      Nmachines = 0;
      machine = null;
    }
  }


  /**
   * Same fields and defaults as FE_STATE_S.
   */
  public static class DB_STATE_S
  {
    short id;
    short state;
    short [] name; //32 shorts
    short [] owners_name; //10 shorts
    short [] t_created; //2 shorts
    short [] t_modified; //2 shorts
    short [] t_downloaded; //2 shorts
    short is_deleted;
    short [] unused; //3 shorts
    short Nmachines;
    FE_STATE_MACHINE_S [] machine;

    DB_STATE_S()
    {
      id = 0;
      state = 0;
      name = new short[32];
      owners_name = new short[10];
      t_created = new short[2];
      t_modified = new short[2];
      t_downloaded = new short[2];
      is_deleted = 0;
      unused = new short[3];
      Nmachines = 0;
      machine = null;
    }
  }


  /**  FE_ATTRIBUTE_S is the class corresponding to the FE_ATTRIBUTE_S data block.
   *  <pre>
   *  public class FE_ATTRIBUTE_S {
   *   short id;
   *   short device_index;
   *   short element_index;
   *   short subsystem_index;
   *   short source;
   *   short parameter;
   *  }
   *  </pre>
   */
  public static class FE_ATTRIBUTE_S
  {
    short id;
    short device_index;
    short element_index;
    short subsystem_index;
    short source;
    short parameter;

    FE_ATTRIBUTE_S()
    {
      id = 0;
      device_index = 0;
      element_index = 0;
      subsystem_index = 0;
      source = 0;
      parameter = 0;
    }

    /**
     * Six shorts in fixed order; returns the index where the next record starts.
     */
    int expand(short [] ss, int index)
    {
      try{
      id = ss[index++];
      device_index = ss[index++];
      element_index = ss[index++];
      subsystem_index = ss[index++];
      source = ss[index++];
      parameter = ss[index++];
      }
      catch(Exception exc)
			{
				System.out.println(this + " : Expand : " + exc);
			}
      return index;
    }

    int getLength()
    {
      return 6;
    }

    short [] compress()
    {
      short [] ss = new short[getLength()];
      int index = 0;
      try{
      ss[index++] = id;
      ss[index++] = device_index;
      ss[index++] = element_index;
      ss[index++] = subsystem_index;
      ss[index++] = source;
      ss[index++] = parameter;
      }
      catch(Exception exc)
			{
				System.out.println(this + " : Compress : " + exc);
			}
      return ss;
    }
  }


  /**  FE_SAVED_ELEMENT_S is the class corresponding to the FE_SAVED_ELEMENT_S data block.
   *  <pre>
   *  public class FE_SAVED_ELEMENT_S {
   *   short destination_index;
   *   short event;
   *   short[] state;	// = [16]
   *  }
   *  </pre>
   *  State of an element is a vector of bits.
   */
  public static class FE_SAVED_ELEMENT_S
  {
    short destination_index;
    short event;
    short [] state; /* 16 shorts*/

    FE_SAVED_ELEMENT_S()
    {
      destination_index = 0;
      event = 0;
      state = new short[16];
    }

    int expand(short [] ss, int index)
    {
      try{
      destination_index = ss[index++];
      event = ss[index++];
      // A fresh 16-short array replaces state on each expand, so any reference held to the old
      // array does not see the new values.
      state = new short[16];
      for(int i=0; i<state.length; i++)
        state[i] = ss[index++];
      }
      catch(Exception exc)
			{
				System.out.println(this + " : Expand : " + exc);
			}
      return index;
    }

    int getLength()
    {
      // destination_index and event, then 16 state: 18 shorts.
      return 2 + 16;
    }

    short [] compress()
    {
      short [] ss = new short[getLength()];
      int index = 0;
      try{
      ss[index++] = destination_index;
      ss[index++] = event;
      // state must hold at least 16 shorts; only the first 16 are written.
      for(int i=0; i<16; i++)
        ss[index++] = state[i];
      }
      catch(Exception exc)
			{
				System.out.println(this + " : Compress : " + exc);
			}
      return ss;
    }
  }


  public static class FE_PLACED_ELEMENT_S
  {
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
    short [] state; /* 16 shorts*/

    short delta_ticks;
    short holdoff_ticks;

    FE_PLACED_ELEMENT_S()
    {
      tick              = 0;
      mod_id            = 0;
      level_index       = 0;
      tln_index         = 0;
      mod_index         = 0;
      is_coupled        = 0;
      coupled_index     = 0;
      repeat_period     = 0;
      destination_index = 0;
      event             = 0;
      state = new short[16];
      delta_ticks       = 0;
      holdoff_ticks     = 0;
    }

    int expand(short [] ss, int index)
    {
      try{
      tick              = ss[index++];
      mod_id            = ss[index++];
      level_index       = ss[index++];
      tln_index         = ss[index++];
      mod_index         = ss[index++];
      is_coupled        = ss[index++];
      coupled_index     = ss[index++];
      repeat_period     = ss[index++];
      destination_index = ss[index++];
      event             = ss[index++];
      // Here state is filled in place, so it must already hold 16 shorts.
      for(int i=0; i<16; i++)
        state[i]        = ss[index++];
      delta_ticks       = ss[index++];
      holdoff_ticks     = ss[index++];
      }
      catch(Exception exc)
			{
				System.out.println(this + " : Expand : " + exc);
			}
      return index;
    }

    int getLength()
    {
      // 10 single fields, 16 state, then delta_ticks and holdoff_ticks: 28 shorts.
      return 10 + 16 + 2;
    }

    short [] compress()
    {
      short [] ss = new short[getLength()];
      try{
        int i = 0;
        ss[i++] = tick;
        ss[i++] = mod_id;
        ss[i++] = level_index;
        ss[i++] = tln_index;
        ss[i++] = mod_index;
        ss[i++] = is_coupled;
        ss[i++] = coupled_index;
        ss[i++] = repeat_period;
        ss[i++] = destination_index;
        ss[i++] = event;

        for(int j = 0; j<16; j++)
          ss[i++] = state[j];

        ss[i++] = delta_ticks;
        ss[i++] = holdoff_ticks;
      }
      catch(Exception exc)
			{
				System.out.println(this + " : Compress : " + exc);
			}

      return ss;
    }
  }


  public static class FE_PLAYED_ELEMENT_S
  {
    short destination_index;
    short event;
    short [] state; /* 16 shorts*/
    short delta_ticks;
    short Nrepetitions;

    FE_PLAYED_ELEMENT_S()
    {
      destination_index = 0;
      event = 0;
      state = new short[16];
      delta_ticks = 0;
      Nrepetitions = 0;
    }

    int expand(short [] ss, int index)
    {
      return index;
    }

    int getLength()
    {
      return 6;
    }

    short [] compress()
    {
      return new short[getLength()];
    }
  }


  public static class FE_SAVED_MODULE_S
  {
    short id;
    short category;
    short state;
    short [] name; //32 shorts
    short [] owners_name; //10 shorts
    short [] approved_by; //10 shorts
    short [] t_created; //2 shorts
    short [] t_modified; //2 shorts
    short [] t_downloaded; //2 shorts
    short [] t_approved; //2 shorts
    short is_approved;
    short is_deleted;
    short is_automatic;
    short [] unused; //2 shorts
    short Nattributes;
    short Nelements;
    FE_ATTRIBUTE_S [] attribute;
    FE_SAVED_ELEMENT_S [] element;

    FE_SAVED_MODULE_S()
    {
      id = 0;
      category = 0;
      state = 0;
      name = new short[32];
      owners_name = new short[10];
      approved_by = new short[10];
      t_created = new short[2];
      t_modified = new short[2];
      t_downloaded = new short[2];
      t_approved = new short[2];
      is_approved = 0;
      is_deleted = 0;
      is_automatic = 0;
      unused = new short[2];
      Nattributes = 0;
      Nelements = 0;
      attribute = null;
      element = null;
    }

    int expand(short [] ss, int index)
    {
      try{
      id = ss[index++];
      category = ss[index++];
      state = ss[index++];
      for(int i=0; i<name.length; i++)
        name[i] = ss[index++];
      for(int i=0; i<owners_name.length; i++)
        owners_name[i] = ss[index++];
      for(int i=0; i<approved_by.length; i++)
        approved_by[i] = ss[index++];
      for(int i=0; i<t_created.length; i++)
        t_created[i] = ss[index++];
      for(int i=0; i<t_modified.length; i++)
        t_modified[i] = ss[index++];
      for(int i=0; i<t_downloaded.length; i++)
        t_downloaded[i] = ss[index++];
      for(int i=0; i<t_approved.length; i++)
        t_approved[i] = ss[index++];
      is_approved = ss[index++];
      is_deleted = ss[index++];
      is_automatic = ss[index++];
      for(int i=0; i<unused.length; i++)
        unused[i] = ss[index++];
      // Both counts come before either list, and all attributes precede all elements in the
      // stream, matching the order compress writes.
      Nattributes = ss[index++];
      Nelements = ss[index++];

      // A count is a signed short, so a stored value above 32767 reads back negative and this
      // allocation throws. The catch then leaves the fields read so far in place.
      attribute = new FE_ATTRIBUTE_S[Nattributes];
      for(int i=0; i<Nattributes; i++)
      {
        attribute[i] = new FE_ATTRIBUTE_S();
        index = attribute[i].expand(ss, index);
      }

      element = new FE_SAVED_ELEMENT_S[Nelements];
      for(int i=0; i<Nelements; i++)
      {
        element[i] = new FE_SAVED_ELEMENT_S();
        index = element[i].expand(ss, index);
      }
      }
      catch(Exception exc)
			{
				System.out.println(this + " : Expand : " + exc);
			}

      return index;
    }

    int getLength()
    {
      // The fixed header is 70 shorts: 3 ids, 32 name, 10 owner, 10 approver, four 2-short times,
      // 3 flags, 2 unused and the 2 counts. Each attribute adds 6 and each element 18, so 2
      // attributes and 3 elements give 70 + 12 + 54 = 136.
      int length = 1 + 1 + 1 + 32 + 10 + 10 + 2 + 2 + 2 + 2 + 3 + 2 + 2;

      // The first Nattributes entries of attribute must be non-null here.
      for(int i=0; i<Nattributes; i++)
        length += attribute[i].getLength();

      for(int i=0; i<Nelements; i++)
        length += element[i].getLength();

      return length;
    }

    short [] compress()
    {
      // getLength runs before the try. So attribute and element must already hold at least
      // Nattributes and Nelements entries, or the exception leaves compress uncaught.
      short [] ss = new short[getLength()];
      int index = 0;

      try{

      ss[index++] = id;
      ss[index++] = category;
      ss[index++] = state;
      for(int i=0; i<name.length; i++)
        ss[index++] = name[i];
      for(int i=0; i<owners_name.length; i++)
        ss[index++] = owners_name[i];
      for(int i=0; i<approved_by.length; i++)
        ss[index++] = approved_by[i];
      for(int i=0; i<t_created.length; i++)
        ss[index++] = t_created[i];
      for(int i=0; i<t_modified.length; i++)
        ss[index++] = t_modified[i];
      for(int i=0; i<t_downloaded.length; i++)
        ss[index++] = t_downloaded[i];
      for(int i=0; i<t_approved.length; i++)
        ss[index++] = t_approved[i];
      ss[index++] = is_approved;
      ss[index++] = is_deleted;
      ss[index++] = is_automatic;
      for(int i=0; i<unused.length; i++)
        ss[index++] = unused[i];
      ss[index++] = Nattributes;
      ss[index++] = Nelements;

      for(int i=0; i<Nattributes; i++){
        short [] sa = attribute[i].compress();
        for(int j=0; j<sa.length; j++)
          ss[index++] = sa[j];
      }

      for(int i=0; i<Nelements; i++){
        short [] sa = element[i].compress();
        for(int j=0; j<sa.length; j++)
          ss[index++] = sa[j];
      }
      }
      catch(Exception exc)
			{
				System.out.println(this + " : Compress : " + exc);
			}
      return ss;
    }
  }


  public static class FE_TUNED_MODULE_S
  {
    short id;
    short Nattributes;
    FE_ATTRIBUTE_S [] attribute;

    FE_TUNED_MODULE_S()
    {
      id = 0;
      Nattributes = 0;
      attribute = null;
    }

    /**
     * Reads id and the count, then that many 6-short attributes; 3 attributes take 2 + 18 = 20
     * shorts.
     */
    int expand(short [] ss, int index)
    {
      try{
      id = ss[index++];
      Nattributes = ss[index++];

      attribute = new FE_ATTRIBUTE_S[Nattributes];
      for(int i=0; i<Nattributes; i++)
      {
        attribute[i] = new FE_ATTRIBUTE_S();
        index = attribute[i].expand(ss, index);
      }
      }
      catch(Exception exc)
			{
				System.out.println(this + " : Expand : " + exc);
			}
      return index;
    }

    int getLength()
    {
      int length = 1 + 1;

      for(int i=0; i<Nattributes; i++)
        length += attribute[i].getLength();

      return length;
    }

    short [] compress()
    {
      // getLength runs before the try. So attribute must already hold at least Nattributes
      // entries, or the exception leaves compress uncaught.
      short [] ss = new short[getLength()];
      int index = 0;

      try{


      ss[index++] = id;
      ss[index++] = Nattributes;

      for(int i=0; i<Nattributes; i++){
        short [] sa = attribute[i].compress();
        for(int j=0; j<sa.length; j++)
          ss[index++] = sa[j];
      }

      }
      catch(Exception exc)
			{
				System.out.println(this + " : Compress : " + exc);
			}
      return ss;
    }
  }


  /**  FE_PLAYED_MODULE_S is the class corresponding to the FE_PLAYED_MODULE_S data block.
   *  <pre>
   *  public class FE_PLAYED_MODULE_S {
   *   short id;
   *   short state;
   *   short width;
   *   short is_ntf_on;
   *   short[] unused_shorts;				// = [4]
   *   short Nplacements;
   *   short Nelements;
   *   short[] placement;					// [ Nplacements ]
   *   FE_PLAYED_ELEMENT_S[] element;		// [ Nelements ]
   *  }
   *  </pre>
   */
  public static class FE_PLAYED_MODULE_S
  {
    short id;
    short state;
    short width;
    short is_ntf_on;
    short [] unused_shorts; //4 shorts
    short Nplacements;
    short Nelements;
    short [] placement;
    FE_PLAYED_ELEMENT_S [] element;

    FE_PLAYED_MODULE_S()
    {
      id = 0;
      state = 0;
      width = 0;
      is_ntf_on = 0;
      unused_shorts = new short[4];
      Nplacements = 0;
      Nelements = 0;
      placement = null;
      element = null;
    }

    int expand(short [] ss, int index)
    {
      return index;
    }

    int getLength()
    {
      return 6;
    }

    short [] compress()
    {
      return new short[getLength()];
    }
  }


  public static class FE_SAVED_TIMELINE_S
  {
    short id;
    short category;
    short state;
    short [] name; //32 shorts
    short [] owners_name; //10 shorts
    short [] inservice_by; //10 shorts
    short [] t_created; //2 shorts
    short [] t_modified; //2 shorts
    short [] t_downloaded; //2 shorts
    short [] t_inservice; //2 shorts
    short [] t_sequencer; //2 shorts
    short is_inservice;
    short is_deleted;
    short [] unused; //3 shorts
    short Nattributes;
    short Nmodules;
    FE_ATTRIBUTE_S [] attribute;
    /**
     * Always 32 slots; only the first Nmodules are read, sized and written.
     */
    FE_TUNED_MODULE_S [] module; /* 32 modules */

    FE_SAVED_TIMELINE_S()
    {
      id = 0;
      category = 0;
      state = 0;
      name = new short[32];
      owners_name = new short[10];
      inservice_by = new short[10];
      t_created = new short[2];
      t_modified = new short[2];
      t_downloaded = new short[2];
      t_inservice = new short[2];
      t_sequencer = new short[2];
      is_inservice = 0;
      is_deleted = 0;
      unused = new short[3];
      Nattributes = 0;
      Nmodules = 0;
      attribute = null;
      module = new FE_TUNED_MODULE_S[32];
    }

    int expand(short [] ss, int index)
    {
      try{
      id = ss[index++];
      category = ss[index++];
      state = ss[index++];
      for(int i=0; i<name.length; i++)
        name[i] = ss[index++];
      for(int i=0; i<owners_name.length; i++)
        owners_name[i] = ss[index++];
      for(int i=0; i<inservice_by.length; i++)
        inservice_by[i] = ss[index++];
      for(int i=0; i<t_created.length; i++)
        t_created[i] = ss[index++];
      for(int i=0; i<t_modified.length; i++)
        t_modified[i] = ss[index++];
      for(int i=0; i<t_downloaded.length; i++)
        t_downloaded[i] = ss[index++];
      for(int i=0; i<t_inservice.length; i++)
        t_inservice[i] = ss[index++];
      for(int i=0; i<t_sequencer.length; i++)
        t_sequencer[i] = ss[index++];
      is_inservice = ss[index++];
      is_deleted = ss[index++];
      for(int i=0; i<unused.length; i++)
        unused[i] = ss[index++];
      Nattributes = ss[index++];
      Nmodules = ss[index++];

      // Both counts come before either list, and all attributes precede all modules in the stream,
      // matching the order compress writes.
      attribute = new FE_ATTRIBUTE_S[Nattributes];
      for(int i=0; i<Nattributes; i++)
      {
        attribute[i] = new FE_ATTRIBUTE_S();
        index = attribute[i].expand(ss, index);
      }

      // The module array is replaced with 32 slots on every read. An Nmodules above 32 throws
      // inside the try and stops the read, and the modules read before that are kept.
      module = new FE_TUNED_MODULE_S[32];
      for(int i=0; i<Nmodules; i++)
      {
        module[i] = new FE_TUNED_MODULE_S();
        index = module[i].expand(ss, index);
      }
      }
      catch(Exception exc)
			{
				System.out.println(this + " : Expand : " + exc);
			}
      return index;
    }

    int getLength()
    {
      // The fixed header is 72 shorts: 3 ids, 32 name, 10 owner, 10 in-service name, five 2-short
      // times, 2 flags, 3 unused and the 2 counts. Each tuned module adds 2 plus 6 per attribute,
      // so one attribute plus one module holding 2 attributes gives 72 + 6 + 14 = 92.
      int length = 1 + 1 + 1 + 32 + 10 +
        10 + 2 + 2 + 2 + 2 + 2 + 2 + 3 + 2;

      for(int i=0; i<Nattributes; i++)
        length += attribute[i].getLength();

      // The first Nmodules entries of module must be non-null here.
      for(int i=0; i<Nmodules; i++)
        length += module[i].getLength();

      return length;
    }

    short [] compress()
    {
      // getLength runs before the try. So attribute and module must already hold at least
      // Nattributes and Nmodules entries, or the exception leaves compress uncaught.
      short [] ss = new short[getLength()];
      int index = 0;

      try{

      ss[index++] = id;
      ss[index++] = category;
      ss[index++] = state;
      for(int i=0; i<name.length; i++)
        ss[index++] = name[i];
      for(int i=0; i<owners_name.length; i++)
        ss[index++] = owners_name[i];
      for(int i=0; i<inservice_by.length; i++)
        ss[index++] = inservice_by[i];
      for(int i=0; i<t_created.length; i++)
        ss[index++] = t_created[i];
      for(int i=0; i<t_modified.length; i++)
        ss[index++] = t_modified[i];
      for(int i=0; i<t_downloaded.length; i++)
        ss[index++] = t_downloaded[i];
      for(int i=0; i<t_inservice.length; i++)
        ss[index++] = t_inservice[i];
      for(int i=0; i<t_sequencer.length; i++)
        ss[index++] = t_sequencer[i];
      ss[index++] = is_inservice;
      ss[index++] = is_deleted;
      for(int i=0; i<unused.length; i++)
        ss[index++] = unused[i];
      ss[index++] = Nattributes;
      ss[index++] = Nmodules;

      for(int i=0; i<Nattributes; i++){
        short [] sa = attribute[i].compress();
        for(int j=0; j<sa.length; j++)
          ss[index++] = sa[j];
      }

      for(int i=0; i<Nmodules; i++){
        short [] sa = module[i].compress();
        for(int j=0; j<sa.length; j++)
          ss[index++] = sa[j];
      }

      }
      catch(Exception exc)
			{
				System.out.println(this + " : Compress : " + exc);
			}

      return ss;
    }
  }


  /**  FE_RESOLVED_ELEMENT_S is the class corresponding to the FE_RESOLVED_ELEMENT_S data block.
   *  <pre>
   *  public class FE_RESOLVED_ELEMENT_S {
   *   short destination_index;
   *   short event;
   *   short[] state;					// = [16]
   *   short delta_ticks;
   *   short shift_ticks;
   *   short Nrepetitions;
   *   short holdoff_ticks;
   *  }
   *  </pre>
   */
  public static class FE_RESOLVED_ELEMENT_S
  {
    short destination_index;
    short event;
    short [] state; /* 16 shorts*/
    short delta_ticks;
    short shift_ticks;
    short Nrepetitions;
    short holdoff_ticks;

    FE_RESOLVED_ELEMENT_S()
    {
      destination_index = 0;
      event = 0;
      state = new short[16];
      delta_ticks = 0;
      shift_ticks = 0;
      Nrepetitions = 0;
      holdoff_ticks = 0;
    }

    int expand(short [] ss, int index)
    {
      return index;
    }

    int getLength()
    {
      return 6;
    }

    short [] compress()
    {
      return new short[getLength()];
    }
  }


  public static class FE_RESOLVED_MODULE_S
  {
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
    short [] unused_shorts; //4 shorts
    short Nelements;
    short [] tunable; /* 512 shorts*/
    FE_RESOLVED_ELEMENT_S [] element;

    FE_RESOLVED_MODULE_S()
    {
      id = 0;
      state = 0;
      is_inner_timeline = 0;
      Ninnermodules = 0;
      reference_id = 0;
      is_module_active = 0;
      start_tick = 0;
      delta_ticks = 0;
      Nrepetitions = 0;
      type_of_placement = 0;
      end_tick = 0;
      switching_end_tick = 0;
      total_tick = 0;
      is_coupling_enabled = 0;
      coupling_index = 0;
      is_ntf_on = 0;
      played_index = 0;
      width = 0;
      supercycle_width = 0;
      minimum_start_tick = 0;
      minimum_repeat_period = 0;
      maximum_repetitions = 0;
      maximum_end_tick = 0;
      is_selected = 0;
      un_selectable = 0;
      overlap_ticks = 0;
      unused_shorts = new short[4];
      Nelements = 0;
      tunable = new short[512];
      element = null;
    }

    int expand(short [] ss, int index)
    {

      return index;
    }

    int getLength()
    {
      return 6;
    }

    short [] compress()
    {
      return new short[getLength()];
    }
  }


    //-------------------------------------------------------------
    // parameters
    //-------------------------------------------------------------
    public static class FE_SETUP_S
    {
        /**
         * These fields and compress are public, while expand and getLength are package-private.
         * Code outside the package can fill and serialize a setup but cannot read one back through
         * expand.
         */
        public short             current_continuous_id           = 0;
        public short             current_oneshot_id              = 0;
        public short             Ncurrent_continuous_reps        = 0;
        public short             Ncurrent_oneshot_reps           = 0;

        public short             current_continuous_sequencer    = 0;
        public short             current_oneshot_sequencer       = 0;
        public short             current_continuous_length       = 0;
        public short             current_oneshot_length          = 0;

        public short             next_continuous_id              = 0;
        public short             next_oneshot_id                 = 0;
        public short             Nnext_continuous_reps           = 0;
        public short             Nnext_oneshot_reps              = 0;

        public short             next_continuous_sequencer       = 0;
        public short             next_oneshot_sequencer          = 0;
        public short             next_continuous_length          = 0;
        public short             next_oneshot_length             = 0;

        public short             Ntimelines                      = 0;
        public short             Nmodules                        = 0;
        public short             Nstates                         = 0;
        public short             Ndevices                        = 0;
        public short             Nramps                          = 0;

        public short[]           unused                          = new short[ 4 ];

        /**
         * Reads 25 slots from io_slot starting at i_slot, in the order compress writes them.
         * Current ids and reps are at offsets 0 to 3, current sequencers and lengths at 4 to 7,
         * the next block at 8 to 15, counts at 16 to 20 and unused at 21 to 24. Returns the slot
         * after the last one read.
         */
        int expand( short[] io_slot, int i_slot )
        {
            int     current_slot = i_slot;

            try
            {
                this.current_continuous_id = io_slot[ current_slot++ ];
                this.current_oneshot_id = io_slot[ current_slot++ ];
                this.Ncurrent_continuous_reps = io_slot[ current_slot++ ];
                this.Ncurrent_oneshot_reps = io_slot[ current_slot++ ];

                this.current_continuous_sequencer = io_slot[ current_slot++ ];
                this.current_oneshot_sequencer = io_slot[ current_slot++ ];
                this.current_continuous_length = io_slot[ current_slot++ ];
                this.current_oneshot_length = io_slot[ current_slot++ ];

                this.next_continuous_id = io_slot[ current_slot++ ];
                this.next_oneshot_id = io_slot[ current_slot++ ];
                this.Nnext_continuous_reps = io_slot[ current_slot++ ];
                this.Nnext_oneshot_reps = io_slot[ current_slot++ ];

                this.next_continuous_sequencer = io_slot[ current_slot++ ];
                this.next_oneshot_sequencer = io_slot[ current_slot++ ];
                this.next_continuous_length = io_slot[ current_slot++ ];
                this.next_oneshot_length = io_slot[ current_slot++ ];

                this.Ntimelines = io_slot[ current_slot++ ];
                this.Nmodules = io_slot[ current_slot++ ];
                this.Nstates = io_slot[ current_slot++ ];
                this.Ndevices = io_slot[ current_slot++ ];
                this.Nramps = io_slot[ current_slot++ ];

                // Bounded by unused.length rather than a literal, so reading follows whatever
                // array is assigned. getLength does not follow it.
                for( int idx = 0; idx < this.unused.length; idx++ )
                {
                    this.unused[idx] = io_slot[ current_slot++ ];
                }
            }
            catch( Exception e )
            {
                // A short or null array stops the read here, leaving earlier fields updated. The
                // returned slot is one past the index that failed, which shifts where the
                // enclosing record resumes.
                System.out.println( this + " : Expand : " + e );
            }

            return( current_slot );
        }

        /**
         * Fixed at 25: 21 scalar fields plus the 4 unused slots. Unlike FE_PLAYING_PARAMETERS_S
         * this is not derived from expand, so it must be edited by hand whenever a field is added
         * or removed.
         */
        int getLength()
        {
            return( 25 );
        }

        /**
         * Writes the same 25 slots expand reads, into a new array that always starts at slot 0,
         * whatever offset the record had in a larger buffer.
         */
        public short[] compress()
        {
            short[]     data = new short[ this.getLength() ];

            try
            {
                int current_slot = 0;

                data[ current_slot++ ] = this.current_continuous_id;
                data[ current_slot++ ] = this.current_oneshot_id;
                data[ current_slot++ ] = this.Ncurrent_continuous_reps;
                data[ current_slot++ ] = this.Ncurrent_oneshot_reps;

                data[ current_slot++ ] = this.current_continuous_sequencer;
                data[ current_slot++ ] = this.current_oneshot_sequencer;
                data[ current_slot++ ] = this.current_continuous_length;
                data[ current_slot++ ] = this.current_oneshot_length;

                data[ current_slot++ ] = this.next_continuous_id;
                data[ current_slot++ ] = this.next_oneshot_id;
                data[ current_slot++ ] = this.Nnext_continuous_reps;
                data[ current_slot++ ] = this.Nnext_oneshot_reps;

                data[ current_slot++ ] = this.next_continuous_sequencer;
                data[ current_slot++ ] = this.next_oneshot_sequencer;
                data[ current_slot++ ] = this.next_continuous_length;
                data[ current_slot++ ] = this.next_oneshot_length;

                data[ current_slot++ ] = this.Ntimelines;
                data[ current_slot++ ] = this.Nmodules;
                data[ current_slot++ ] = this.Nstates;
                data[ current_slot++ ] = this.Ndevices;
                data[ current_slot++ ] = this.Nramps;

                for( int idx = 0; idx < this.unused.length; idx++ )
                {
                    data[ current_slot++ ] = this.unused[idx];
                }
            }
            catch( Exception e )
            {
                // Fires if unused is replaced by a longer array, since the length is fixed at 25.
                // A shorter one instead leaves trailing zeros in data.
                System.out.println( this + " : Compress : " + e );
            }

            return( data );
        }
    }


    /**
     * Playing parameters record that round-trips through a flat short array via expand and
     * compress. The layout is 711 slots, with setup nested at slots 4 to 28.
     */
    public static class FE_PLAYING_PARAMETERS_S
    {
        short                           is_booting                      = 0;
        short                           is_timeline_set                 = 0;
        short                           is_control_set                  = 0;
        short                           is_writer_active                = 0;

        FE_SETUP_S                      setup                           = new FE_SETUP_S();

        short                           current_timeline_id             = 0;
        short                           next_timeline_id                = 0;
        short                           length_of_supercycle            = 0;
        short                           last_continuous_length          = 0;

        short                           last_oneshot_length             = 0;
        short                           addition_to_supercycle          = 0;
        short                           last_addition_to_supercycle     = 0;
        short                           diagnostics_slot                = 0;

        short                           supercycle_index                = 0;
        short                           is_chl_synch_on                 = 0;
        short                           chl_synch_ticks                 = 0;

        /**
         * Fixed-size tables counted as 32, 16 by 16 and 16 by 16 slots in the serialized form.
         * Resizing any of them moves every later offset.
         */
        short[]                         previous_module_state           = new short[ 32 ];
        short[][]                       previous_states                 = new short[ 16 ][ 16 ];
        short[][]                       previous_mdat                   = new short[ 16 ][ 16 ];

        short                           is_task_lockout_on              = 0;
        short                           minimum_ticks_needed_to_switch  = 0;
        short                           maximum_ticks_before_lockout    = 0;
        short                           bs_study_delta                  = 0;

        public short                    ntf_percent_usage               = 0;
        public short                    is_ntf_enabled                  = 0;
        public short                    is_ntf_requested                = 0;
        public short                    ntf_total_time                  = 0;
        public short                    ntf_ramp_time                   = 0;
        public short                    ntf_min_time                    = 0;
        public short                    is_ntf_permited                 = 0;
        public short                    ntf_permit_period               = 0;
        public short                    ntf_permit_time_on              = 0;
        public short                    is_ntf_on                       = 0;

        public short[]                  ntf_index                       = new short[ 2 ];
        public short[]                  Nntf_stealable                  = new short[ 6 ];
        public short[]                  ntf_flag                        = new short[ 6 ];
        public short[]                  desired_ntf_percent             = new short[ 2 ];
        public short[]                  computed_ntf_percent            = new short[ 6 ];
        short[]                         bs_duty                         = new short[ 6 ];

        short                           NlookAheadTicks                 = 0;
        short                           is_energy_conserved             = 0;
        short[]                         Nsettings                       = new short[ 2 ];
        short                           is_machine_enabled              = 0;

        short[]                         max_ntf_pulses                  = new short[ 2 ];
        short[]                         unused                          = new short[ 14 ];

        short[]                         is_mdat_enabled                 = new short[ 16 ];
        short[]                         is_states_enabled               = new short[ 16 ];

        short                           max_booster_rate                = 0;

        short                           boone_tag                       = 0;
        short                           max_boone_rate                  = 0;
        short                           desired_boone_rate              = 0;
        short                           tested_boone_rate               = 0;
        short[]                         computed_boone_rate             = new short[ 6 ];

        short                           study_tag                       = 0;
        short                           max_study_rate                  = 0;
        short                           desired_study_rate              = 0;
        short                           tested_study_rate               = 0;
        short[]                         computed_study_rate             = new short[ 6 ];

        /**
         * These lengths are separate from the same-named fields inside setup and are stored from
         * slot 700 onward. setup.current_continuous_length sits at slot 10 (setup offset 6 plus
         * the 4 flags).
         */
        short                           current_continuous_length                   = 0;
        short                           current_continuous_switching_length         = 0;
        short                           current_oneshot_length                      = 0;
        short                           current_oneshot_switching_length            = 0;
        short                           next_continuous_length                      = 0;
        short                           next_continuous_switching_length            = 0;
        short                           next_oneshot_length                         = 0;
        short                           next_oneshot_switching_length               = 0;
        short                           switching_length_of_supercycle              = 0;
        short                           last_continuous_switching_length            = 0;
        short                           last_oneshot_switching_length               = 0;

        /**
         * Reads the record in the exact order compress writes it, starting at i_slot, and returns
         * the slot just after it: i_slot + 711 for a complete read. getLength is derived from this
         * method, so any field added, removed or moved here must be changed in compress the same
         * way.
         */
        int expand( short[] io_data, int i_slot )
        {
            int     current_slot = i_slot;

            try
            {
                this.is_booting = io_data[ current_slot++ ];
                this.is_timeline_set = io_data[ current_slot++ ];
                this.is_control_set = io_data[ current_slot++ ];
                this.is_writer_active = io_data[ current_slot++ ];

                // The nested setup takes the 25 slots after the four flags, slots 4 to 28 from a
                // zero start. Reading resumes at the slot it returns, so a failure inside setup is
                // printed by setup and this method carries on from there.
                current_slot = this.setup.expand( io_data, current_slot );

                this.current_timeline_id = io_data[ current_slot++ ];
                this.next_timeline_id = io_data[ current_slot++ ];
                this.length_of_supercycle = io_data[ current_slot++ ];
                this.last_continuous_length = io_data[ current_slot++ ];

                this.last_oneshot_length = io_data[ current_slot++ ];
                this.addition_to_supercycle = io_data[ current_slot++ ];
                this.last_addition_to_supercycle = io_data[ current_slot++ ];
                this.diagnostics_slot = io_data[ current_slot++ ];

                this.supercycle_index = io_data[ current_slot++ ];
                this.is_chl_synch_on = io_data[ current_slot++ ];
                this.chl_synch_ticks = io_data[ current_slot++ ];

                // The literal bounds 32 and 16 must match the sizes the arrays are created with.
                // Unlike the loops further down, these do not follow .length.
                for( int idx = 0; idx < 32; idx++ )
                {
                    this.previous_module_state[idx] = io_data[ current_slot++ ];
                }
                // previous_states is read row by row, so element [i][j] sits at slot 72 + 16*i + j
                // from a zero start. previous_mdat follows at slot 328, laid out the same way.
                for( int idx = 0; idx < 16; idx++ )
                {
                    for( int jdx = 0; jdx < 16; jdx++ )
                    {
                        this.previous_states[idx][jdx] = io_data[ current_slot++ ];
                    }
                }
                for( int idx = 0; idx < 16; idx++ )
                {
                    for( int jdx = 0; jdx < 16; jdx++ )
                    {
                        this.previous_mdat[idx][jdx] = io_data[ current_slot++ ];
                    }
                }

                // From a zero start these four sit at slots 584 to 587, just after the 544 table
                // slots.
                this.is_task_lockout_on = io_data[ current_slot++ ];
                this.minimum_ticks_needed_to_switch = io_data[ current_slot++ ];
                this.maximum_ticks_before_lockout = io_data[ current_slot++ ];
                this.bs_study_delta = io_data[ current_slot++ ];

                this.ntf_percent_usage = io_data[ current_slot++ ];
                this.is_ntf_enabled = io_data[ current_slot++ ];
                this.is_ntf_requested = io_data[ current_slot++ ];
                this.ntf_total_time = io_data[ current_slot++ ];
                this.ntf_ramp_time = io_data[ current_slot++ ];
                this.ntf_min_time = io_data[ current_slot++ ];
                this.is_ntf_permited = io_data[ current_slot++ ];
                this.ntf_permit_period = io_data[ current_slot++ ];
                this.ntf_permit_time_on = io_data[ current_slot++ ];
                this.is_ntf_on = io_data[ current_slot++ ];

                for( int idx = 0; idx < this.ntf_index.length; idx++ )
                {
                    this.ntf_index[idx] = io_data[ current_slot++ ];
                }
                for( int idx = 0; idx < this.Nntf_stealable.length; idx++ )
                {
                    this.Nntf_stealable[idx] = io_data[ current_slot++ ];
                }
                for( int idx = 0; idx < this.ntf_flag.length; idx++ )
                {
                    this.ntf_flag[idx] = io_data[ current_slot++ ];
                }
                for( int idx = 0; idx < this.desired_ntf_percent.length; idx++ )
                {
                    this.desired_ntf_percent[idx] = io_data[ current_slot++ ];
                }
                for( int idx = 0; idx < this.computed_ntf_percent.length; idx++ )
                {
                    this.computed_ntf_percent[idx] = io_data[ current_slot++ ];
                }
                for( int idx = 0; idx < this.bs_duty.length; idx++ )
                {
                    this.bs_duty[idx] = io_data[ current_slot++ ];
                }

                // Slot 626 onward. The six ntf and duty arrays above span 28 slots, 598 to 625.
                this.NlookAheadTicks = io_data[ current_slot++ ];
                this.is_energy_conserved = io_data[ current_slot++ ];

                for( int idx = 0; idx < this.Nsettings.length; idx++ )
                {
                    this.Nsettings[idx] = io_data[ current_slot++ ];
                }

                this.is_machine_enabled = io_data[ current_slot++ ];

                for( int idx = 0; idx < this.max_ntf_pulses.length; idx++ )
                {
                    this.max_ntf_pulses[idx] = io_data[ current_slot++ ];
                }
                for( int idx = 0; idx < this.unused.length; idx++ )
                {
                    this.unused[idx] = io_data[ current_slot++ ];
                }

                for( int idx = 0; idx < this.is_mdat_enabled.length; idx++ )
                {
                    this.is_mdat_enabled[idx] = io_data[ current_slot++ ];
                }
                for( int idx = 0; idx < this.is_states_enabled.length; idx++ )
                {
                    this.is_states_enabled[idx] = io_data[ current_slot++ ];
                }

                this.max_booster_rate = io_data[ current_slot++ ];

                this.boone_tag = io_data[ current_slot++ ];
                this.max_boone_rate = io_data[ current_slot++ ];
                this.desired_boone_rate = io_data[ current_slot++ ];
                this.tested_boone_rate = io_data[ current_slot++ ];

                for( int idx = 0; idx < this.computed_boone_rate.length; idx++ )
                {
                    this.computed_boone_rate[idx] = io_data[ current_slot++ ];
                }

                this.study_tag = io_data[ current_slot++ ];
                this.max_study_rate = io_data[ current_slot++ ];
                this.desired_study_rate = io_data[ current_slot++ ];
                this.tested_study_rate = io_data[ current_slot++ ];

                for( int idx = 0; idx < this.computed_study_rate.length; idx++ )
                {
                    this.computed_study_rate[idx] = io_data[ current_slot++ ];
                }

                this.current_continuous_length = io_data[ current_slot++ ];
                this.current_continuous_switching_length = io_data[ current_slot++ ];
                this.current_oneshot_length = io_data[ current_slot++ ];
                this.current_oneshot_switching_length = io_data[ current_slot++ ];

                this.next_continuous_length = io_data[ current_slot++ ];
                this.next_continuous_switching_length = io_data[ current_slot++ ];
                this.next_oneshot_length = io_data[ current_slot++ ];
                this.next_oneshot_switching_length = io_data[ current_slot++ ];

                this.switching_length_of_supercycle = io_data[ current_slot++ ];
                this.last_continuous_switching_length = io_data[ current_slot++ ];
                this.last_oneshot_switching_length = io_data[ current_slot++ ];
            }
            catch( Exception e )
            {
                // An out-of-range or null array ends the read here. Fields read so far keep their
                // new values and the rest keep their old ones. The returned slot is one past the
                // index that failed, because the post-increment runs before the access is checked.
                System.out.println( this + " : Expand : " + e );
            }

            return( current_slot );
        }

        /**
         * Each call builds a fresh record and an 8192-slot scratch array and replays expand on
         * them, giving 711: 4 flags, 25 setup slots, 11 scalars, 32 + 256 + 256 table slots, then
         * 127 more. The scratch array must stay longer than the record. Otherwise the overflow is
         * caught inside expand and the count comes out wrong.
         */
        int getLength()
        {
            // the record length is the number of slots a fresh record consumes when expanded
            return( ( new FE_PLAYING_PARAMETERS_S() ).expand( new short[ 8192 ], 0 ) );
        }

        /**
         * Output starts at slot 0 and is getLength() long. Each call therefore also runs one
         * throwaway expand over an 8192-slot array to size the result.
         */
        short[] compress()
        {
            short[]     data = new short[ this.getLength() ];
            int         current_slot = 0;
            short[]     tmp_data;

            try
            {
                data[ current_slot++ ] = this.is_booting;
                data[ current_slot++ ] = this.is_timeline_set;
                data[ current_slot++ ] = this.is_control_set;
                data[ current_slot++ ] = this.is_writer_active;

                // Copies setup's 25 slots inline at slots 4 to 28, the same place expand hands to
                // setup.expand, so the two methods stay aligned.
                tmp_data = this.setup.compress();

                for( int idx = 0; idx < tmp_data.length; idx++ )
                {
                    data[ current_slot++ ] = tmp_data[ idx ];
                }

                data[ current_slot++ ] = this.current_timeline_id;
                data[ current_slot++ ] = this.next_timeline_id;
                data[ current_slot++ ] = this.length_of_supercycle;
                data[ current_slot++ ] = this.last_continuous_length;

                data[ current_slot++ ] = this.last_oneshot_length;
                data[ current_slot++ ] = this.addition_to_supercycle;
                data[ current_slot++ ] = this.last_addition_to_supercycle;
                data[ current_slot++ ] = this.diagnostics_slot;

                data[ current_slot++ ] = this.supercycle_index;
                data[ current_slot++ ] = this.is_chl_synch_on;
                data[ current_slot++ ] = this.chl_synch_ticks;

                // Same literal bounds as in expand. Both places and the array sizes must change
                // together, or the two layouts drift apart.
                for( int idx = 0; idx < 32; idx++ )
                {
                    data[ current_slot++ ] = this.previous_module_state[idx];
                }
                for( int idx = 0; idx < 16; idx++ )
                {
                    for( int jdx = 0; jdx < 16; jdx++ )
                    {
                        data[ current_slot++ ] = this.previous_states[idx][jdx];
                    }
                }
                for( int idx = 0; idx < 16; idx++ )
                {
                    for( int jdx = 0; jdx < 16; jdx++ )
                    {
                        data[ current_slot++ ] = this.previous_mdat[idx][jdx];
                    }
                }

                data[ current_slot++ ] = this.is_task_lockout_on;
                data[ current_slot++ ] = this.minimum_ticks_needed_to_switch;
                data[ current_slot++ ] = this.maximum_ticks_before_lockout;
                data[ current_slot++ ] = this.bs_study_delta;

                data[ current_slot++ ] = this.ntf_percent_usage;
                data[ current_slot++ ] = this.is_ntf_enabled;
                data[ current_slot++ ] = this.is_ntf_requested;
                data[ current_slot++ ] = this.ntf_total_time;
                data[ current_slot++ ] = this.ntf_ramp_time;
                data[ current_slot++ ] = this.ntf_min_time;
                data[ current_slot++ ] = this.is_ntf_permited;
                data[ current_slot++ ] = this.ntf_permit_period;
                data[ current_slot++ ] = this.ntf_permit_time_on;
                data[ current_slot++ ] = this.is_ntf_on;

                for( int idx = 0; idx < this.ntf_index.length; idx++ )
                {
                    data[ current_slot++ ] = this.ntf_index[idx];
                }
                for( int idx = 0; idx < this.Nntf_stealable.length; idx++ )
                {
                    data[ current_slot++ ] = this.Nntf_stealable[idx];
                }
                for( int idx = 0; idx < this.ntf_flag.length; idx++ )
                {
                    data[ current_slot++ ] = this.ntf_flag[idx];
                }
                for( int idx = 0; idx < this.desired_ntf_percent.length; idx++ )
                {
                    data[ current_slot++ ] = this.desired_ntf_percent[idx];
                }
                for( int idx = 0; idx < this.computed_ntf_percent.length; idx++ )
                {
                    data[ current_slot++ ] = this.computed_ntf_percent[idx];
                }
                for( int idx = 0; idx < this.bs_duty.length; idx++ )
                {
                    data[ current_slot++ ] = this.bs_duty[idx];
                }

                data[ current_slot++ ] = this.NlookAheadTicks;
                data[ current_slot++ ] = this.is_energy_conserved;

                for( int idx = 0; idx < this.Nsettings.length; idx++ )
                {
                    data[ current_slot++ ] = this.Nsettings[idx];
                }

                data[ current_slot++ ] = this.is_machine_enabled;

                for( int idx = 0; idx < this.max_ntf_pulses.length; idx++ )
                {
                    data[ current_slot++ ] = this.max_ntf_pulses[idx];
                }
                for( int idx = 0; idx < this.unused.length; idx++ )
                {
                    data[ current_slot++ ] = this.unused[idx];
                }

                for( int idx = 0; idx < this.is_mdat_enabled.length; idx++ )
                {
                    data[ current_slot++ ] = this.is_mdat_enabled[idx];
                }
                for( int idx = 0; idx < this.is_states_enabled.length; idx++ )
                {
                    data[ current_slot++ ] = this.is_states_enabled[idx];
                }

                data[ current_slot++ ] = this.max_booster_rate;

                data[ current_slot++ ] = this.boone_tag;
                data[ current_slot++ ] = this.max_boone_rate;
                data[ current_slot++ ] = this.desired_boone_rate;
                data[ current_slot++ ] = this.tested_boone_rate;

                for( int idx = 0; idx < this.computed_boone_rate.length; idx++ )
                {
                    data[ current_slot++ ] = this.computed_boone_rate[idx];
                }

                data[ current_slot++ ] = this.study_tag;
                data[ current_slot++ ] = this.max_study_rate;
                data[ current_slot++ ] = this.desired_study_rate;
                data[ current_slot++ ] = this.tested_study_rate;

                for( int idx = 0; idx < this.computed_study_rate.length; idx++ )
                {
                    data[ current_slot++ ] = this.computed_study_rate[idx];
                }

                data[ current_slot++ ] = this.current_continuous_length;
                data[ current_slot++ ] = this.current_continuous_switching_length;
                data[ current_slot++ ] = this.current_oneshot_length;
                data[ current_slot++ ] = this.current_oneshot_switching_length;

                data[ current_slot++ ] = this.next_continuous_length;
                data[ current_slot++ ] = this.next_continuous_switching_length;
                data[ current_slot++ ] = this.next_oneshot_length;
                data[ current_slot++ ] = this.next_oneshot_switching_length;

                data[ current_slot++ ] = this.switching_length_of_supercycle;
                data[ current_slot++ ] = this.last_continuous_switching_length;
                data[ current_slot++ ] = this.last_oneshot_switching_length;
            }
            catch( Exception e )
            {
                // Fires when compress writes more slots than getLength counts, or when setup is
                // null. The partly filled array is still returned, with zeros after the point of
                // failure.
                System.out.println( this + " : Compress : " + e );
            }

            return( data );
        }
    }

 // FE_GLOBAL_PARAMETERS_S

  int automatic_prepulse_generation(short level, FE_BUFFER_S fe_buf) {
    int rc = 0; // assume success
    FE_PLAYED_TIMELINE_S playedTimeline = fe_buf.played_timeline;
    // booster power supply prepulse
    short supercycle = 0;
    short event = 0;
    // This is the same array as the field, so the marks persist after the call.
    short[] gBoosterPlacement = this.gBoosterPlacement;
    for (short module_index = 0; module_index < playedTimeline.Nmodules; ++module_index) {
      FE_PLAYED_MODULE_S playedModule = playedTimeline.module[module_index];
      for (short elem_index = 0; elem_index < playedModule.Nelements; ++elem_index) {
        event = playedModule.element[elem_index].event;
        // Only elements with destination_index 0..2 mark the booster map.
        if (playedModule.element[elem_index].destination_index > 2)
          continue;
        for (short k = 0; k < playedModule.element[elem_index].Nrepetitions; ++k){
          for (short i = 0; i < playedModule.Nplacements; ++i) {
            supercycle = (short) (playedModule.placement[i] +
              playedModule.element[elem_index].delta_ticks + k);
            // A later element overwrites an earlier one on the same tick. The index must lie
            // inside the array.
            gBoosterPlacement[supercycle] = event;
          }
        }
      }
    }

    //**** assume 1 prepulse before a train
    int bHasBegin = 0;
    short trainStartTick = -1;
    short trainDuration = 0;
    int maxTrainDuration = 128;
    short[] gPrepulsePlacement = this.gPrepulsePlacement;
    short i_tmpPrepulse = 0;
    // Scan for trains of non-zero ticks. A train ends at the next zero tick, and its prepulse goes
    // on the tick just before it starts. E.g. pulses on ticks 3..5 give a prepulse at 2, recorded
    // at tick 6. A train still running at the last tick gets no prepulse.
    for (int j = 0; j < playedTimeline.length_of_supercycle; ++j) {
      if (gBoosterPlacement[j] == 0) {
        if (trainDuration > 0) {//ending of a train
          // A train whose start was not set (tick 0, or entered from an 18 tick) adds no prepulse
          // here.
          if(trainStartTick != -1) gPrepulsePlacement[i_tmpPrepulse++] = trainStartTick;
          trainDuration = 0;
          trainStartTick = -1;
        }
      } else if (gBoosterPlacement[j] != 18) {
        // A train starting at tick 0 has no earlier tick, so its prepulse is put on the last tick
        // of the supercycle instead (see below), and only if that tick is empty.
        if (j == 0) bHasBegin = 1; // 1st pulse is not 18Hz
        else if (gBoosterPlacement[j-1] == 0) {
          trainStartTick = (short)(j-1);//beginning of a train
        }
        trainDuration += 1;
        if (trainDuration >= maxTrainDuration) {
          String msgErr = "Train : " + trainDuration + " : " + j + " : " + trainStartTick;
          System.out.println(msgErr);
          rc = 0;
        }
      }
    }
    if ((bHasBegin == 1) &&
      (gBoosterPlacement[playedTimeline.length_of_supercycle-1] == 0)) {
      gPrepulsePlacement[i_tmpPrepulse++] = (short)(playedTimeline.length_of_supercycle-1);
    }

    if( rc == 0 && i_tmpPrepulse > 0 ) {
      String msg = "Adding " + i_tmpPrepulse + " PrePuses";
      System.out.println(msg);
      disp_log(msg, 0, 1);
      // The collected prepulse ticks are handed on to add_modules together with the count.
      add_modules(level, fe_buf, (short) -5, i_tmpPrepulse, gPrepulsePlacement, playedTimeline.length_of_supercycle);
    }
    return rc;
  }


  /**
   * Performs the placement of all single-level modules in a particular outer timeline
   * @param level - index into the outer buffer being processed
   * @return - 0 on success, error code on failure
   */
  int place_single_outer_timeline(short level) {
    int rc;
    if (initialize_buffer(level, (short) -1, (short) -1, (short) 0) != 0) {
      return 1;
    }
    FE_BUFFER_S fe_buf = get_buffer( level, (short) -1);
    rc = 0;
    // The loop stops at the first module whose placement fails.
    for (short m = 0; rc == 0 && m < fe_buf.resolved_timeline.Nmodules; ++m) {
      if (fe_buf.resolved_timeline.module[m].is_inner_timeline != 0) {
        //need to setup an inner timeline
        short inner_index = get_inner_index(level, fe_buf.resolved_timeline.module[m].id);
        // A negative inner index means no inner buffer exists for the module, which counts as
        // failure.
        if ((rc = (inner_index >= 0) ? 0 : 1) == 0) {
          if ((rc = place_inner_timelines( level, (short) -1, inner_index, m)) == 0)
            rc = place_modules( level, (short) -1, inner_index, m); //place *all* modules
        }
      }
      else { // just need to place the module
        if ((rc = place_modules(level, (short) -1, (short) -1, m )) != 0)
          break;
      }
    }
    if (rc == 0) { // placement successful. compute switching_length_of_supercycle
      // The switching length is the larger of the supercycle length and each module's last
      // placement plus width and overlap. E.g. length 100 with a last placement at 90, width 15
      // and overlap 5 gives 110.
      short widest_tick = fe_buf.resolved_timeline.length_of_supercycle;
      for (short m = 0; m < fe_buf.resolved_timeline.Nmodules; m++) {
        FE_RESOLVED_MODULE_S rm = fe_buf.resolved_timeline.module[m];
        // A placed resolved module records the index of its played module in played_index.
        FE_PLAYED_MODULE_S pm = fe_buf.played_timeline.module[rm.played_index];
        short hightstick =
          (short) ((rm.Nrepetitions != 0 && pm.Nplacements != 0) ? pm.placement[pm.Nplacements-1] + rm.supercycle_width + rm.overlap_ticks : 0);
        widest_tick = (short) Math.max(widest_tick, hightstick);
      }
      fe_buf.resolved_timeline.switching_length_of_supercycle = widest_tick;
      fe_buf.played_timeline.switching_length_of_supercycle = widest_tick;
    }

    /*
     *  Now fill in the BOONE and STUDY placeholders
     */
    if ( rc == 0 ) {
      setup_globals();
      // Prepulses are generated only after BOONE and STUDY setup succeeds. NTF setup runs whenever
      // placement succeeded.
      if ( (rc = setup_boone_and_study( level, fe_buf)) == 0 )
        rc = automatic_prepulse_generation(level, fe_buf);
      setup_ntf(level, fe_buf);
    }
    return rc;
  }


  /**
   * Places all modules of the inner timelines nested in a module.
   * @param level_outer - index of the outer buffer
   * @param level_inner - inner level passed on to initialize_buffer
   * @param level_inner_top - index of the inner buffer holding the modules
   * @param module_top - index of the module in the enclosing timeline
   * @return - 0 on success, error code on failure
   */
  int place_inner_timelines(short level_outer, short level_inner, short level_inner_top, short module_top) {
    if ( initialize_buffer(level_outer, level_inner, level_inner_top, module_top) != 0 ) {
      /*
       * return success without doing anything if the buffer could not be initialized
       */
      return 0;
    }
    FE_BUFFER_S fe_buf = get_buffer( level_outer, level_inner_top);
    int rc = 0;
    for (short module_index = 0; rc == 0 && module_index < fe_buf.resolved_timeline.Nmodules; ++module_index) {
      if (fe_buf.resolved_timeline.module[module_index].is_inner_timeline != 0) {
        short inner_index = get_inner_index(level_outer, fe_buf.resolved_timeline.module[module_index].id);
        // A negative inner index means no inner buffer holds the timeline, which counts as failure.
        if ((rc = (inner_index >= 0) ? 0 : 1) != 0)
          break; // invalid buffer level
        //place all nested timelines if there are any
        if ((rc = place_inner_timelines( level_outer, level_inner_top, inner_index, module_index)) != 0)
          break;
        if ((rc = place_modules(level_outer, level_inner_top, inner_index, module_index)) != 0)
          break;
      }
      else { // just need to place the module
        // A plain module is placed with both buffers set to the current inner top.
        if ((rc = place_modules(level_outer, level_inner_top, level_inner_top, module_index)) != 0)
          break;
      }
    }
    return rc;
  }


  /**
   * Performs the placement of all repetitions of a module in a particular timeline
   * @param level_outer - index of the outer buffer
   * @param level_inner_upper - buffer holding the module being placed
   * @param level_inner_lower - buffer of the inner timeline of the module
   * @param module_top - index of the module
   * @return - 0 on success, error code on failure
   */
  int place_modules( short level_outer, short level_inner_upper, short level_inner_lower, short module_top) {
    int rc = 0; // assume success
    FE_BUFFER_S src_fe_buf = get_buffer( level_outer, level_inner_upper);
    FE_BUFFER_S dst_fe_buf = get_buffer( level_outer, level_inner_lower);
    FE_RESOLVED_MODULE_S resolved_module = src_fe_buf.resolved_timeline.module[module_top];
    // This is picked by played_mod_index before placement. It is not the module_top index.
    FE_PLAYED_MODULE_S   played_module = src_fe_buf.played_timeline.module[src_fe_buf.played_mod_index]; // this is current module that is being played
    // An inactive module gets zero repetitions and leaves played_mod_index unchanged.
    if (resolved_module.is_module_active == 0) { // the module is not active
      resolved_module.Nrepetitions = 0;
      return rc;
    }
    /*
     * Start of module placement
     */
    resolved_module.Ninnermodules = 0;
    if (resolved_module.is_inner_timeline != 0 ) { // setup inner timeline w/ each iteration
      // This runs before the width check, on the resolved module, with start, length and inner
      // length as inputs.
      calculate_computed_attributes(resolved_module, new short[]{ src_fe_buf.resolved_timeline.start_of_supercycle,
    		  src_fe_buf.resolved_timeline.length_of_supercycle, dst_fe_buf.resolved_timeline.length_of_supercycle
        });
    }
    if (resolved_module.width <= 0) { //not a valid module; report fatal error
      return 1;
    }
    /*
     * Prep and initialize the module to be placed
     */
    short desired_tick = (short)(src_fe_buf.resolved_timeline.start_of_supercycle + resolved_module.start_tick);
    short delta_ticks  = resolved_module.delta_ticks;
    short Nrepetitions = resolved_module.Nrepetitions;
    short type         = resolved_module.type_of_placement;
    short last_tick    = resolved_module.end_tick;
    short is_inner_timeline = resolved_module.is_inner_timeline;
    // last_sc is the latest start tick at which a full supercycle_width still fits: up to the end
    // of the supercycle for type 1, otherwise up to end_tick. E.g. length 200 and width 30 give
    // 170.
    short last_sc = (type == 1 ? // placing up to the tail of the supercycle
      (short)(src_fe_buf.resolved_timeline.length_of_supercycle - (resolved_module.supercycle_width)) :
      (short)(last_tick - (resolved_module.supercycle_width)));   // last_tick is the absolute end tick of placement from beginning of supercycle.
    short computed_tick = desired_tick;
    int successful_placement = 1;
    // Cleared here and rewritten to repetition+1 on each success, so after a failure it holds the
    // number actually placed.
    resolved_module.Nrepetitions = 0; // This gets computed and reset in here
    for (short repetition = 0; successful_placement == 1 && repetition < Nrepetitions; ++repetition) {
      update_diagnostics( src_fe_buf, (short)0, computed_tick, (short) -1, module_top, repetition, level_inner_upper, level_inner_lower,
        (short) -1, (is_inner_timeline != 0) ? module_top : (short) -1, module_top, module_top, (short)0, (short)0, (short)0);
      successful_placement = 0;
      while ( successful_placement == 0 && computed_tick <= last_sc ) {
        short[] deltaTicks = new short[] {0};
        if (resolved_module.is_inner_timeline != 0) {
          successful_placement = place_single_timeline( src_fe_buf, dst_fe_buf, module_top, computed_tick, deltaTicks);
          // A success advances by one period, so computed_tick ends one delta past the tick just
          // placed. A failure advances by the amount the placer reported in deltaTicks[0].
          computed_tick += successful_placement != 0 ? delta_ticks : deltaTicks[0];
        }
        else {
          successful_placement = place_single_module(src_fe_buf, computed_tick, level_inner_lower, module_top, deltaTicks);
          computed_tick += successful_placement != 0 ? delta_ticks : deltaTicks[0];
        }
        if( successful_placement == 0) {
          update_diagnostics( src_fe_buf, src_fe_buf.cause_of_placement_failure, (short) -1, computed_tick, module_top, repetition,
            src_fe_buf.placement_failure_level[0],   src_fe_buf.placement_failure_level[1],
            src_fe_buf.placement_failure_timeline[0],src_fe_buf.placement_failure_timeline[1],
            src_fe_buf.placement_failure_module[0],  src_fe_buf.placement_failure_module[1],
            src_fe_buf.placement_failure_event[0],   src_fe_buf.placement_failure_event[1],
            (short)1);
        }
      } // while - try < computed_tick <= last_sc >
      if (successful_placement == 1) { // successfully placed 1 rep.
        update_diagnostics( src_fe_buf, (short)0, (short) -1, (short)(computed_tick - delta_ticks),
          module_top, repetition, level_inner_upper, level_inner_lower, (short) -1, (is_inner_timeline != 0) ? module_top : (short) -1,
          module_top, module_top, (short)0, (short)0, (short)1);
      }
      else { // dead repetition
        update_diagnostics( src_fe_buf, (short)5/*FE_ERROR_PLACEMENT_FAILURE*/, (short) -1, computed_tick,
          module_top, repetition, level_inner_upper, level_inner_lower, (short) -1, (is_inner_timeline != 0) ? module_top : (short) -1,
          module_top, module_top, (short)0, (short)0, (short)1);
      }

      if (successful_placement == 0 && repetition == 0 ) {
        // no repetition placed
        rc = (level_outer == 1 && gPlayingParameters.is_booting != 0) ? 0 : (level_outer == 0 ?
          0 :
          2);
        break;
      }
      else if (successful_placement == 0 && repetition != 0 ) { // couldn't place all Nrepetitions, but placed at least 1.
        // A partial placement is an error only at level 1, when not booting and not type 3. The
        // shortened count also ends the loop.
        rc = (level_outer == 1 && gPlayingParameters.is_booting != 0) ? 0 : (level_outer == 1 && type != 3 ?
          2 :
          0);
        Nrepetitions = repetition;
      }
      else if (successful_placement == 1 && repetition == 0) {
        // Before any type 2 adjustment, computed_tick - delta_ticks is the tick actually used by
        // the first repetition.
        desired_tick = (short)(computed_tick - delta_ticks); // adjust the desired tick to what was actually placed
      }
      if (successful_placement == 1) {
        // Adjust the module's period to fit the repetitions up to the end tick
        if (type == 2 && repetition == 0) { // do this only on initial placement of module
          // Type 2 spreads the repetitions evenly up to last_tick. E.g. last 100, desired 10, 3
          // reps, delta 20 gives rep_ticks 30, so the period widens to 30. With 10 reps and delta
          // 12, rep_ticks 9 is too short, so the count drops to 90/12 = 7 and the period becomes
          // 90/7 = 12.
          short rep_ticks = (short)((last_tick - desired_tick) / Nrepetitions);
          if (rep_ticks > 0 && rep_ticks < delta_ticks) {
            // Compute how many you can squeeze in and then compute the new delta_ticks
            Nrepetitions = (delta_ticks != 0) ? (short)((last_tick - desired_tick) / delta_ticks) : 0;
            rep_ticks = (Nrepetitions != 0) ? (short)((last_tick - desired_tick) / Nrepetitions) : 0;
          }
          delta_ticks = (rep_ticks > 0) ? rep_ticks : delta_ticks;
        }
        resolved_module.start_tick = desired_tick;
        resolved_module.delta_ticks = delta_ticks;
        resolved_module.Nrepetitions = (short)(repetition + 1);
        // For type 1 the end is the next candidate tick. Other types keep the requested end tick.
        resolved_module.end_tick = type == 1 ?  computed_tick : last_tick;
        // This is the start of the last placed repetition plus its width.
        resolved_module.total_tick = (short)(computed_tick - delta_ticks + resolved_module.supercycle_width);
        // Update the placement array in FE_PLAYED_MODULE_S (NOT in FE_RESOLVED_MODULE_S)
        resolved_module.played_index = src_fe_buf.played_mod_index;  // This is where the played module is stored.
        /*
         * Place each repetition in the placement array
         */
        if ( resolved_module.is_inner_timeline == 0 ) {
          // Each placed tick is appended, so placement[] must have room for every repetition.
          played_module.placement[played_module.Nplacements++] = (short)(computed_tick - delta_ticks);
        }
        else {
          // The last argument is 0 on the first repetition and 1 on later ones.
          expand_outer_buffer( src_fe_buf, dst_fe_buf, (short)(computed_tick - delta_ticks), src_fe_buf.played_mod_index, repetition != 0 ? (short)1 : (short)0 );
          resolved_module.Ninnermodules = dst_fe_buf.played_timeline.Nmodules;
        }
      } // if ( successful_placement == 1 ):
    } // for ( repetition )
    // This is reached once per call that gets past the early returns, including failed placements.
    // The inactive and zero-width returns do not advance it.
    ++src_fe_buf.played_mod_index; // Make sure that this always gets incremented in order
    // to not have conflicts with other inner timeline and outer module placements.
    return rc;
  }


/**
 * Tries to put module mod_index of the resolved timeline at start_tick on level level_idx. Returns
 * 1 and appends one placed element per repetition. Returns 0 otherwise, with the failure fields
 * and max_tick_shift[0] updated. The caller must set max_tick_shift[0] before the call.
 */
int place_single_module(FE_BUFFER_S play_buf, short start_tick, short level_idx, short mod_index, short[] max_tick_shift) {

   int place_module_now = 1;
   int overlap;

   FE_RESOLVED_MODULE_S new_module = play_buf.resolved_timeline.module[mod_index];
   short length_of_supercycle = play_buf.resolved_timeline.length_of_supercycle;
   short min_repeat_period = new_module.minimum_repeat_period;
   // Comparisons below run in int, but sums stored back into shorts wrap past 32767.
   short end_of_module = (short)(start_tick + min_repeat_period);

/*  Check placed_element[] for extended module-coupling overlaps  */
   for(short ipe=0; ipe<play_buf.Nelements; ipe++) {
     // pe_end is the placed module's start tick, not its end. Each placed element keeps tick =
     // start_tick + delta_ticks, so subtracting delta_ticks recovers the start: tick 47 with delta
     // 7 gives 40.
     short pe_end = (short)(play_buf.placed_element[ipe].tick - play_buf.placed_element[ipe].delta_ticks);
     short pe_level = play_buf.placed_element[ipe].level_index;
     short pe_timeline = play_buf.placed_element[ipe].tln_index;
     short pe_md_index = play_buf.placed_element[ipe].mod_index;
     short pe_mod_id = play_buf.placed_element[ipe].mod_id;
     short pe_is_coupled = play_buf.placed_element[ipe].is_coupled;
     short pe_coupling_index = play_buf.placed_element[ipe].coupled_index;
     short pe_repeat_period = play_buf.placed_element[ipe].repeat_period;
     if (new_module.id == pe_mod_id) {
       overlap = 1;
     }
     else if (new_module.is_coupling_enabled != 0 && pe_is_coupled != 0 &&
         new_module.coupling_index == pe_coupling_index ) {
       overlap = 2;
     }
     else {
       overlap = 0;
     }
     if (overlap != 0) {
       if (pe_end <= start_tick) {
         if (pe_end + pe_repeat_period > start_tick) {
           place_module_now = 0;
           if (start_tick+max_tick_shift[0] < pe_end + pe_repeat_period) {
             // Failure details are rewritten only while the shift gathered so far still leaves
             // start_tick inside this conflict.
             play_buf.cause_of_placement_failure = (overlap == 1) ? (short)2 : (short)3;
             play_buf.placement_failure_level[0] = pe_level;
             play_buf.placement_failure_level[1] = level_idx;
             play_buf.placement_failure_timeline[0] = pe_timeline;
             play_buf.placement_failure_timeline[1] = -1;
             play_buf.placement_failure_module[0] = pe_md_index;
             play_buf.placement_failure_module[1] = mod_index;
             play_buf.placement_failure_event[0] = play_buf.placement_failure_event[1] = (short)0;
           }
           // max_tick_shift is a one-element array so the caller gets back the forward shift that
           // clears every conflict seen; here it only grows. Placed start 30, period 25 and new
           // start 40 need 30+25-40 = 15 ticks.
           max_tick_shift[0] = (short) Math.max(max_tick_shift[0], pe_end + pe_repeat_period - start_tick);
         }
       }
       else { 
         if (end_of_module > pe_end) {
           place_module_now = 0;
           if (start_tick+max_tick_shift[0] < pe_end+pe_repeat_period) {
             play_buf.cause_of_placement_failure = (overlap == 1) ? (short)2 : (short)3;
             play_buf.placement_failure_level[0] = level_idx;
             play_buf.placement_failure_level[1] = pe_level;
             play_buf.placement_failure_timeline[0] = -1;
             play_buf.placement_failure_timeline[1] = pe_timeline;
             play_buf.placement_failure_module[0] = mod_index;
             play_buf.placement_failure_module[1] = pe_md_index;
             play_buf.placement_failure_event[0] = play_buf.placement_failure_event[1] = (short)0;
           }
           max_tick_shift[0] = (short) Math.max(max_tick_shift[0], pe_end + pe_repeat_period - start_tick);
         }
       }
       // The new module's repeat window runs past the supercycle end, so the placed module is also
       // checked at its copy one supercycle later. With length 100, start 90 and period 20 the
       // window ends at 110, and a module starting at 5 reappears at 105, inside it.
       if (end_of_module >= length_of_supercycle) {
         pe_end = (short)(pe_end + length_of_supercycle);
         if (end_of_module > pe_end) {
           place_module_now = 0;
           if (start_tick+max_tick_shift[0] < pe_end+pe_repeat_period) {
             play_buf.cause_of_placement_failure = (overlap == 1) ? (short)2 : (short)3;
             play_buf.placement_failure_level[0] = level_idx;
             play_buf.placement_failure_level[1] = pe_level;
             play_buf.placement_failure_timeline[0] = -1;
             play_buf.placement_failure_timeline[1] = pe_timeline;
             play_buf.placement_failure_module[0] = mod_index;
             play_buf.placement_failure_module[1] = pe_md_index;
             play_buf.placement_failure_event[0] = play_buf.placement_failure_event[1] = (short)0;
           }
           max_tick_shift[0] = (short) Math.max(max_tick_shift[0], pe_end + pe_repeat_period - start_tick);
         }
       }
     }
   }

/*  Check placed_element[] for  overlaps of the new-module element with placed elements */
   for(short ipe=0; ipe<play_buf.Nelements; ipe++) {
      short pe_tick = play_buf.placed_element[ipe].tick;
      short pe_level = play_buf.placed_element[ipe].level_index;
      short pe_timeline = play_buf.placed_element[ipe].tln_index;
      short pe_md_index = play_buf.placed_element[ipe].mod_index;
      short destination = play_buf.placed_element[ipe].destination_index;
      short holdoff = play_buf.placed_element[ipe].holdoff_ticks;
      for(short iel=0; iel<new_module.Nelements; iel++) {
         short nel_delta_tick = new_module.element[iel].delta_ticks;
         short nel_holdoff = new_module.element[iel].holdoff_ticks;
         short nel_destination = new_module.element[iel].destination_index;
         // Two elements contend when both destinations are 2 or below or exactly 11, or when both
         // are the same destination above 2. Any other pair is skipped: 1 and 11 contend, 5 and 5
         // contend, 5 and 6 or 1 and 5 do not.
         int compare_destinations = ((((destination > 2) && (destination != 11)) ||
           ((nel_destination > 2) && (nel_destination != 11))) &&
           ((destination < 3) || (nel_destination != destination))) ? 0 : 1;
         // A destination-11 element next to one at 2 or below gets a one-tick holdoff. holdoff
         // belongs to the placed-element loop, so this value stays for the remaining new-module
         // elements checked against the same entry.
         if (destination == 11 && nel_destination <= 2) holdoff =  (short)1;
         if (destination <= 2 && nel_destination == 11) nel_holdoff =  (short)1;
         // Each element fires Nrepetitions times on consecutive ticks, so repetition i sits at
         // start_tick + delta_ticks + i.
         for(short i=0; i<new_module.element[iel].Nrepetitions; i++) {
           short end_of_holdoff = (short)(start_tick + nel_delta_tick + i + nel_holdoff);
           if (compare_destinations != 0) {
             // An exact tick coincidence is recorded only while no earlier conflict has cleared
             // place_module_now. It sets max_tick_shift to 1 instead of taking a maximum.
             if (place_module_now != 0 && pe_tick == start_tick + nel_delta_tick + i) {
               place_module_now = 0;
               play_buf.cause_of_placement_failure = 1;
               play_buf.placement_failure_level[0] = pe_level;
               play_buf.placement_failure_level[1] = level_idx;
               play_buf.placement_failure_timeline[0] = pe_timeline;
               play_buf.placement_failure_timeline[1] = -1;
               play_buf.placement_failure_module[0] = pe_md_index;
               play_buf.placement_failure_module[1] = mod_index;
               play_buf.placement_failure_event[0] = play_buf.placed_element[ipe].event;
               play_buf.placement_failure_event[1] = new_module.element[iel].event;
               max_tick_shift[0] = (short)1;
             }
             if (pe_tick <= (start_tick + nel_delta_tick + i)) {
               if (pe_tick + holdoff > start_tick + nel_delta_tick + i) {
                 place_module_now = 0;
                 // The needed shift is the end of the placed element's holdoff minus the new
                 // repetition's tick: placed tick 50 with holdoff 4 against new tick 52 needs 2.
                 if (max_tick_shift[0] < pe_tick + holdoff - start_tick - nel_delta_tick - i) {
                   play_buf.cause_of_placement_failure = 4;
                   play_buf.placement_failure_level[0] = pe_level;
                   play_buf.placement_failure_level[1] = level_idx;
                   play_buf.placement_failure_timeline[0] = pe_timeline;
                   play_buf.placement_failure_timeline[1] = -1;
                   play_buf.placement_failure_module[0] = pe_md_index;
                   play_buf.placement_failure_module[1] = mod_index;
                   play_buf.placement_failure_event[0] = play_buf.placed_element[ipe].event;
                   play_buf.placement_failure_event[1] = new_module.element[iel].event;
                 }
                 max_tick_shift[0] = (short) Math.max( max_tick_shift[0], pe_tick + holdoff - start_tick - nel_delta_tick - i);
               }
             }
             else {
               if (end_of_holdoff > pe_tick) {
                 place_module_now = 0;
                 if (max_tick_shift[0] < pe_tick + holdoff - start_tick - nel_delta_tick) {
                   play_buf.cause_of_placement_failure = 4;
                   play_buf.placement_failure_level[0] = level_idx;
                   play_buf.placement_failure_level[1] = pe_level;
                   play_buf.placement_failure_timeline[0] = -1;
                   play_buf.placement_failure_timeline[1] = pe_timeline;
                   play_buf.placement_failure_module[0] = mod_index;
                   play_buf.placement_failure_module[1] = pe_md_index;
                   play_buf.placement_failure_event[0] = new_module.element[iel].event;
                   play_buf.placement_failure_event[1] = play_buf.placed_element[ipe].event;
                 }
                 max_tick_shift[0] = (short) Math.max( max_tick_shift[0], pe_tick + holdoff - start_tick - nel_delta_tick - i);
               }
             }
             // A holdoff running past the supercycle end is checked against the placed element's
             // copy in the next cycle.
             if (end_of_holdoff >= length_of_supercycle) {
               short pe_tickH = (short)(pe_tick + length_of_supercycle);
               if (end_of_holdoff > pe_tickH) {
                 if (pe_tickH > (start_tick + nel_delta_tick + i)) {
                   place_module_now = 0;
                   if (max_tick_shift[0] < pe_tickH + holdoff - start_tick - nel_delta_tick) {
                     play_buf.cause_of_placement_failure = 4;
                     play_buf.placement_failure_level[0] = level_idx;
                     play_buf.placement_failure_level[1] = pe_level;
                     play_buf.placement_failure_timeline[0] = -1;
                     play_buf.placement_failure_timeline[1] = pe_timeline;
                     play_buf.placement_failure_module[0] = mod_index;
                     play_buf.placement_failure_module[1] = pe_md_index;
                     play_buf.placement_failure_event[0] = new_module.element[iel].event;
                     play_buf.placement_failure_event[1] = play_buf.placed_element[ipe].event;
                   }
                   max_tick_shift[0] = (short) Math.max( max_tick_shift[0], pe_tickH + holdoff - start_tick - nel_delta_tick - i);
                 }
               }
             }
           }
         }
      }
   }
   // On failure nothing below runs: placed_element and Nelements stay as they were, and only the
   // failure fields and max_tick_shift have changed.
   if (place_module_now != 0) {
     short Nelements_to_add = 0;
     for(short iel=0; iel<new_module.Nelements; iel++) Nelements_to_add += new_module.element[iel].Nrepetitions;
     // The array grows by one entry per repetition. Existing entry objects are reused and the tail
     // gets new ones. With Nelements 0 the old array is never read, so a null placed_element is
     // fine on the first placement.
     FE_PLACED_ELEMENT_S[] new_pe = new FE_PLACED_ELEMENT_S[play_buf.Nelements + Nelements_to_add];
     for(int i2=0; i2<(play_buf.Nelements+Nelements_to_add); i2++) {
       new_pe[i2] = (i2 < play_buf.Nelements) ? play_buf.placed_element[i2] : new FE_PLACED_ELEMENT_S();
     }
     play_buf.placed_element = new_pe;
     short iel2 = play_buf.Nelements;
     for(short iel=0; iel<new_module.Nelements; iel++) {
       short i2_left = 0;
       while (i2_left < new_module.element[iel].Nrepetitions) {
         for(short i3=0; i3<16; i3++) {
           play_buf.placed_element[iel2].state[i3] = new_module.element[iel].state[i3];
         }
         // The repetition index goes into both tick and delta_ticks, keeping tick - delta_ticks
         // equal to start_tick for the coupling check above.
         play_buf.placed_element[iel2].tick = (short)(start_tick + new_module.element[iel].delta_ticks + i2_left);
         // -1 marks an element not yet in a timeline. place_single_timeline reports it as
         // new_index and stamps new_index on the entries it appends.
         play_buf.placed_element[iel2].tln_index = -1;
         play_buf.placed_element[iel2].level_index = level_idx;
         play_buf.placed_element[iel2].mod_id = new_module.id;
         play_buf.placed_element[iel2].mod_index = mod_index;
         play_buf.placed_element[iel2].is_coupled = new_module.is_coupling_enabled;
         play_buf.placed_element[iel2].coupled_index = new_module.coupling_index;
         play_buf.placed_element[iel2].repeat_period = new_module.minimum_repeat_period;
         play_buf.placed_element[iel2].destination_index = new_module.element[iel].destination_index;
         play_buf.placed_element[iel2].event = new_module.element[iel].event;
         play_buf.placed_element[iel2].holdoff_ticks = new_module.element[iel].holdoff_ticks;
         play_buf.placed_element[iel2].delta_ticks = (short)(new_module.element[iel].delta_ticks + i2_left);
         i2_left++;
         iel2++;
       }
    }
    play_buf.Nelements = iel2;
  }
  return(place_module_now);
}


/**
 * Tries to place every element of saved_play_buf into play_buf with its tick offset by name_set.
 * Returns 1 and appends them, or returns 0 with the failure fields and max_tick_shift[0] updated
 * the same way as in place_single_module.
 */
int place_single_timeline(FE_BUFFER_S play_buf, FE_BUFFER_S saved_play_buf, short new_index, short name_set, short[] max_tick_shift) {
   int timeline_is_placeable = 1;
   int overlap;
   int compare_destinations;

   short length_of_supercycle = play_buf.resolved_timeline.length_of_supercycle;
/*  Check timeline elements for overlaps with already-placed elements  */
   for(short iel=0; iel<saved_play_buf.Nelements; iel++) {
      short tick = saved_play_buf.placed_element[iel].tick;
      short mod_id = saved_play_buf.placed_element[iel].mod_id;
      short level_index = saved_play_buf.placed_element[iel].level_index;
      short tln_index = saved_play_buf.placed_element[iel].tln_index;
      short mod_index = saved_play_buf.placed_element[iel].mod_index;
      short is_coupled = saved_play_buf.placed_element[iel].is_coupled;
      short coupling_index = saved_play_buf.placed_element[iel].coupled_index;
      short min_repeat_period = saved_play_buf.placed_element[iel].repeat_period;
      // This uses the element's own tick plus its repeat period: tick 12, name_set 100 and period
      // 20 give 132.
      short end_of_module = (short)(name_set + tick + min_repeat_period);
      // Elements still marked -1 are reported under new_index.
      short timeline_index = (tln_index == -1) ? new_index : tln_index;
      for(short ipe=0; ipe<play_buf.Nelements; ipe++) {
        overlap=0;
        short pe_tick = play_buf.placed_element[ipe].tick;
        short pe_mod_id = play_buf.placed_element[ipe].mod_id;
        short pe_level = play_buf.placed_element[ipe].level_index;
        short pe_timeline = play_buf.placed_element[ipe].tln_index;
        short pe_md_index = play_buf.placed_element[ipe].mod_index;
        short pe_is_coupled = play_buf.placed_element[ipe].is_coupled;
        short pe_coupling_index = play_buf.placed_element[ipe].coupled_index;
        short pe_repeat_period = play_buf.placed_element[ipe].repeat_period;
        if (mod_id == pe_mod_id) {
          overlap = 1;
        }
        else if (is_coupled != 0 && pe_is_coupled != 0 &&
                  coupling_index == pe_coupling_index ) {
          overlap = 2;
        }
/*  Check placed_element[] for extended module-coupling overlaps  */
        if (overlap != 0) {
          if (pe_tick <= name_set+tick) {
            if (pe_tick + pe_repeat_period > name_set+tick) {
              timeline_is_placeable = 0;
              if (name_set+tick+max_tick_shift[0] < pe_tick+pe_repeat_period) {
                play_buf.cause_of_placement_failure = (overlap == 1) ? (short)2 : (short)3;
                play_buf.placement_failure_level[0] = pe_level;
                play_buf.placement_failure_level[1] = level_index;
                play_buf.placement_failure_timeline[0] = pe_timeline;
                play_buf.placement_failure_timeline[1] = timeline_index;
                play_buf.placement_failure_module[0] = pe_md_index;
                play_buf.placement_failure_module[1] = mod_index;
                play_buf.placement_failure_event[0] = play_buf.placement_failure_event[1] = (short)0;
              }
              max_tick_shift[0] = (short) Math.max(max_tick_shift[0], pe_tick+pe_repeat_period-tick-name_set);
            }
          }
          else {
            if (name_set+tick + min_repeat_period > pe_tick) {
              timeline_is_placeable = 0;
              if (name_set+tick+max_tick_shift[0] < pe_tick+pe_repeat_period) {
                play_buf.cause_of_placement_failure = (overlap == 1) ? (short)2 : (short)3;
                play_buf.placement_failure_level[0] = level_index;
                play_buf.placement_failure_level[1] = pe_level;
                play_buf.placement_failure_timeline[0] = timeline_index;
                play_buf.placement_failure_timeline[1] = pe_timeline;
                play_buf.placement_failure_module[0] = mod_index;
                play_buf.placement_failure_module[1] = pe_md_index;
                play_buf.placement_failure_event[0] = play_buf.placement_failure_event[1] = (short)0;
              }
              max_tick_shift[0] = (short) Math.max(max_tick_shift[0], pe_tick+pe_repeat_period-tick-name_set);
            }
          }
          if (end_of_module >= length_of_supercycle) {
            short pe_tickH = (short)(pe_tick + length_of_supercycle);
            if (pe_tickH < end_of_module) {
              if (pe_tickH > name_set + tick) {
                timeline_is_placeable = 0;
                if (name_set+tick+max_tick_shift[0] < pe_tickH+pe_repeat_period) {
                  play_buf.cause_of_placement_failure = (overlap == 1) ? (short)2 : (short)3;
                  play_buf.placement_failure_level[0] = level_index;
                  play_buf.placement_failure_level[1] = pe_level;
                  play_buf.placement_failure_timeline[0] = timeline_index;
                  play_buf.placement_failure_timeline[1] = pe_timeline;
                  play_buf.placement_failure_module[0] = mod_index;
                  play_buf.placement_failure_module[1] = pe_md_index;
                  play_buf.placement_failure_event[0] = play_buf.placement_failure_event[1] = (short)0;
                }
                max_tick_shift[0] = (short) Math.max(max_tick_shift[0], pe_tickH+pe_repeat_period-tick-name_set);
              }
            }
          }
        }
      }
   }
      
/*  Check placed_element[] for overlaps of timeline elements with placed elements */
  for(short iel=0; iel<saved_play_buf.Nelements; iel++) {
      short tick = (short)(saved_play_buf.placed_element[iel].tick + name_set);
      short destination = saved_play_buf.placed_element[iel].destination_index;
      short level_index = saved_play_buf.placed_element[iel].level_index;
      short tln_index = saved_play_buf.placed_element[iel].tln_index;
      short mod_index = saved_play_buf.placed_element[iel].mod_index;
      short holdoff = saved_play_buf.placed_element[iel].holdoff_ticks;
      // end_of_holdoff is fixed here, so the destination-11 override below changes the holdoff
      // used for the shift but not this end tick.
      short end_of_holdoff = (short)(tick + holdoff);
      short timeline_index = (tln_index == -1) ? new_index : tln_index;
      for(short ipe=0; ipe<play_buf.Nelements; ipe++) {
        short pe_tick = play_buf.placed_element[ipe].tick;
        short pe_destination = play_buf.placed_element[ipe].destination_index;
        short pe_level = play_buf.placed_element[ipe].level_index;
        short pe_timeline = play_buf.placed_element[ipe].tln_index;
        short pe_md_index = play_buf.placed_element[ipe].mod_index;
        short pe_holdoff = play_buf.placed_element[ipe].holdoff_ticks;
        compare_destinations = ((((destination > 2) && (destination != 11)) ||
          ((pe_destination > 2) && (pe_destination != 11))) &&
          ((destination < 3) || (destination != pe_destination))) ? 0 : 1;
        if (destination == 11 && pe_destination <= 2) holdoff =  (short)1;
        if (pe_destination == 11 && destination <= 2) pe_holdoff =  (short)1;
        if (compare_destinations != 0) {
          if (timeline_is_placeable != 0 && tick == pe_tick) {
            timeline_is_placeable = 0;
            play_buf.cause_of_placement_failure = 1;
            play_buf.placement_failure_level[0] = pe_level;
            play_buf.placement_failure_level[1] = level_index;
            play_buf.placement_failure_timeline[0] = pe_timeline;
            play_buf.placement_failure_timeline[1] = timeline_index;
            play_buf.placement_failure_module[0] = pe_md_index;
            play_buf.placement_failure_module[1] = mod_index;
            play_buf.placement_failure_event[0] = play_buf.placed_element[ipe].event;
            play_buf.placement_failure_event[1] = saved_play_buf.placed_element[iel].event;
            max_tick_shift[0] = 1;
          }
          if (pe_tick <= tick) {
            if (pe_tick+pe_holdoff > tick) {
              timeline_is_placeable = 0;
              if (max_tick_shift[0] < pe_tick+pe_holdoff-tick) {
                play_buf.cause_of_placement_failure = 4;
                play_buf.placement_failure_level[0] = pe_level;
                play_buf.placement_failure_level[1] = level_index;
                play_buf.placement_failure_timeline[0] = pe_timeline;
                play_buf.placement_failure_timeline[1] = timeline_index;
                play_buf.placement_failure_module[0] = pe_md_index;
                play_buf.placement_failure_module[1] = mod_index;
                play_buf.placement_failure_event[0] = play_buf.placed_element[ipe].event;
                play_buf.placement_failure_event[1] = saved_play_buf.placed_element[iel].event;
              }
              max_tick_shift[0] = (short) Math.max(max_tick_shift[0], pe_tick+pe_holdoff-tick);
            }
          }
          else {
            if (end_of_holdoff > pe_tick) {
              timeline_is_placeable = 0;
              if (max_tick_shift[0] < pe_tick+pe_holdoff-tick) {
                play_buf.cause_of_placement_failure = 4;
                play_buf.placement_failure_level[0] = level_index;
                play_buf.placement_failure_level[1] = pe_level;
                play_buf.placement_failure_timeline[0] = timeline_index;
                play_buf.placement_failure_timeline[1] = pe_timeline;
                play_buf.placement_failure_module[0] = mod_index;
                play_buf.placement_failure_module[1] = pe_md_index;
                play_buf.placement_failure_event[0] = saved_play_buf.placed_element[iel].event;
                play_buf.placement_failure_event[1] = play_buf.placed_element[ipe].event;
              }
              max_tick_shift[0] = (short) Math.max(max_tick_shift[0], pe_tick+pe_holdoff-tick);
            }
          }
          if (end_of_holdoff >= length_of_supercycle) {
            short pe_tickH = (short)(pe_tick + length_of_supercycle);
            if (pe_tickH < end_of_holdoff) {
              if (pe_tickH > tick) {
                timeline_is_placeable = 0;
                if (max_tick_shift[0] < pe_tickH+pe_holdoff-tick) {
                  play_buf.cause_of_placement_failure = 4;
                  play_buf.placement_failure_level[0] = level_index;
                  play_buf.placement_failure_level[1] = pe_level;
                  play_buf.placement_failure_timeline[0] = timeline_index;
                  play_buf.placement_failure_timeline[1] = pe_timeline;
                  play_buf.placement_failure_module[0] = mod_index;
                  play_buf.placement_failure_module[1] = pe_md_index;
                  play_buf.placement_failure_event[0] = saved_play_buf.placed_element[iel].event;
                  play_buf.placement_failure_event[1] = play_buf.placed_element[ipe].event;
                }
                max_tick_shift[0] = (short) Math.max(max_tick_shift[0], pe_tickH+pe_holdoff-tick);
              }
            }
          }
        }
      }
   }

   if (timeline_is_placeable != 0) {
     int Nelements_to_add = saved_play_buf.Nelements;
     int iel = play_buf.Nelements;
     FE_PLACED_ELEMENT_S[] new_pe = new FE_PLACED_ELEMENT_S[play_buf.Nelements + Nelements_to_add];
     for(int i2=0; i2<(play_buf.Nelements+Nelements_to_add); i2++) {
       new_pe[i2] = (i2 < play_buf.Nelements) ? play_buf.placed_element[i2] : new FE_PLACED_ELEMENT_S();
       // Appended entries are new objects filled from the saved elements through compress() and
       // expand(). The tick and tln_index changes below therefore leave saved_play_buf's own
       // element objects untouched.
       int ret0 = (i2 < play_buf.Nelements) ? 0 : new_pe[i2].expand(saved_play_buf.placed_element[i2-play_buf.Nelements].compress(),0);
     }
     play_buf.placed_element = new_pe;
     play_buf.Nelements = (short)(play_buf.Nelements + Nelements_to_add);
     // Only the appended range is offset by name_set and stamped with new_index.
     while (iel < play_buf.Nelements) {
       play_buf.placed_element[iel].tln_index = new_index;
       play_buf.placed_element[iel].tick += name_set;
       iel++;
     }
  }
  return(timeline_is_placeable);
}


    /**
     * Places boone and study pulses into the played timeline. After a limit check, each kind runs
     * up to three passes: direct filling, alternate filling in spaced slots, and then a direct
     * retry on rebuilt intervals. Boone goes first unless reverse_order is set. The method also
     * writes step lengths into unused[6] and unused[7], and averaged rates into bs_duty,
     * computed_boone_rate and computed_study_rate.
     */
    int setup_boone_and_study(short mode, FE_BUFFER_S buffer) { /*
         * Sets up global arrays for
         * mboone and study placement
         * 
         * RETURNS !0: Failure Code 0 Success
         */
        int failure_level = 0;

        FE_PLAYED_TIMELINE_S timeline = buffer.played_timeline;

        short max_booster_rate = gPlayingParameters.max_booster_rate;
        short max_boone_rate = gPlayingParameters.max_boone_rate;
        /*
         * Unpacking boone status
         */
        short boone_tag = gPlayingParameters.boone_tag;
        // Flag fields keep their masked value (0x80 or 0, for example), so test them only against
        // zero. The limit is the low 7 bits, 0 to 127.
        short boone_limit = (short) (boone_tag & 0x7f);
        short boone_step = (short) (boone_tag & 0x80);
        short boone_enhance = (short) (boone_tag & 0x100);
        short boone_direct = (short) (boone_tag & 0x400);
        short boone_alt = (short) (boone_tag & 0x800);
        short boone_start_valid = (short) (boone_tag & 0x4000);
        // 0x8000 does not fit a positive short, so a set end flag becomes -32768.
        short boone_end_valid = (short) (boone_tag & 0x8000);
        short desired_boone_rate = gPlayingParameters.desired_boone_rate;
        // Low 4 bits of unused[3], 0 to 15; study takes bits 4 to 7 and reverse_order takes bit 8.
        short boone_offset = (short) ((gPlayingParameters.unused[3] & 0xf) / 1);
        /* When set, study is placed before the boone blocks */
        short reverse_order = (short) ((gPlayingParameters.unused[3] & 0x100) / 256);
        // unused[4] holds a 15-bit fixed step length and, in its top bit, a flag that derives the
        // length from the rate instead; unused[5] does the same for study.
        short boone_fixed_length = (short) (gPlayingParameters.unused[4] & 0x7fff);
        short boone_length_from_rate = (short) ((gPlayingParameters.unused[4] & 0x8000) / 32768);

        /*
         * Unpacking study status
         */
        short max_study_rate = gPlayingParameters.max_study_rate;
        short study_tag = gPlayingParameters.study_tag;
        short study_limit = (short) (study_tag & 0x7f);
        short study_step = (short) (study_tag & 0x80);
        short study_enhance = (short) (study_tag & 0x100);
        short study_direct = (short) (study_tag & 0x400);
        short study_alt = (short) (study_tag & 0x800);
        short desired_study_rate = gPlayingParameters.desired_study_rate;
        short study_start_valid = (short) (study_tag & 0x4000);
        short study_end_valid = (short) (study_tag & 0x8000);
        short study_offset = (short) ((gPlayingParameters.unused[3] & 0xf0) / 16);
        short study_fixed_length = (short) (gPlayingParameters.unused[5] & 0x7fff);
        short study_length_from_rate = (short) ((gPlayingParameters.unused[5] & 0x8000) / 32768);

        // The low byte of unused[8] caps gBoone[m] + gBooneBsFound[m] for boone and the matching
        // study counts; 0 turns that check off.
        short boone_ignore_bs = gPlayingParameters.unused[8] == 0 ? (short) 0
                : (short) (gPlayingParameters.unused[8] & 0xff);
        int bs_limit_is_zero = boone_ignore_bs == 0 ? 1 : 0;

        short boone_pre_placed = 0;
        short study_pre_placed = 0;
        short boone_booster_placed = 0;
        short study_booster_placed = 0;

        /*
         * Timeline and Shot Setup Parameters
         */
        short length_of_supercycle = timeline.length_of_supercycle;
        short modules = timeline.Nmodules;

        /*
         * Compute booster, mboone and study limits
         */
        short max_booster_pulses = (short) (int) ((float) (max_booster_rate * length_of_supercycle) / 1500.0);
        short max_boone_pulses = (short) (int) ((float) (max_boone_rate * length_of_supercycle) / 1500.0);
        short desired_boone_pulses = (short) (int) ((float) (desired_boone_rate * length_of_supercycle) / 1500.0);
        short max_study_pulses = (short) (int) ((float) (max_study_rate * length_of_supercycle) / 1500.0);
        short desired_study_pulses = (short) (int) ((float) (desired_study_rate * length_of_supercycle) / 1500.0);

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

        short[] arg_nelements = { 0 };
        // Placement indices wrap modulo this value, and the count arrays are cleared over 4096
        // entries, so those arrays need at least that length.
        int max_pulses = 4096;
        // Sized like the module array. Entries Nmodules and Nmodules + 1 are also written, so
        // Nmodules must stay below 255.
        short[] is_selected = new short[256];
        short[] is_module_valid = new short[256];

        int booting = mode == 1 ? 1 : 0;
        short is_booting = gPlayingParameters.is_booting;

        // count_events totals for 0, 1 and 2 with second argument 0, less the second-argument-17
        // totals for 1 and 2; the sum is narrowed to short.
        short booster_generated = (short) (count_events(mode, buffer, (short) 0, (short) 0)
                + count_events(mode, buffer, (short) 1, (short) 0)
                - count_events(mode, buffer, (short) 1, (short) 17)
                + count_events(mode, buffer, (short) 2, (short) 0)
                - count_events(mode, buffer, (short) 2, (short) 17));
        short boone_placed = (short) (count_events(mode, buffer, (short) 1, (short) 29)
                + count_events(mode, buffer, (short) 2, (short) 29));
        short study_placed = (short) (count_events(mode, buffer, (short) 1, (short) 23)
                + count_events(mode, buffer, (short) 2, (short) 23));

        // Only the first limit exceeded is logged, because of the else-if chain. The boone and
        // study limits apply only when their enhance bit is set.
        int booster_is_over = booster_generated > max_booster_pulses ? 1 : 0;
        int boone_is_over = boone_enhance != 0
                && boone_placed > Math.min(desired_boone_pulses, max_boone_pulses) ? 1 : 0;
        int study_is_over = study_enhance != 0
                && study_placed > Math.min(desired_study_pulses, max_study_pulses) ? 1 : 0;

        for (short index = 0; index < 256; index++) {
            is_module_valid[index] = 0;
            is_selected[index] = 0;
        }

        /*
         * Too much generated means a constraint failure; only a boot keeps going
         */
        if (booster_is_over != 0) {
            disp_log("BOOSTER CONSTRAINT FAILURE : Generated " + booster_generated
                    + "  > Maximum " + max_booster_pulses, 0, 1);
            // Placement goes on only when mode is 1 and is_booting is set; otherwise failure code
            // 2 is returned before any shared array is touched.
            if (booting == 0 || is_booting == 0) {
                return 2;
            }
        } else if (boone_is_over != 0) {
            disp_log("MINIBOONE CONSTRAINT FAILURE : Generated " + boone_placed
                    + "  > Maximum " + desired_boone_pulses, 0, 1);
            if (booting == 0 || is_booting == 0) {
                return 2;
            }
        } else if (study_is_over != 0) {
            disp_log("STUDY CONSTRAINT FAILURE : Generated " + study_placed + "  > Maximum "
                    + desired_study_pulses, 0, 1);
            if (booting == 0 || is_booting == 0) {
                return 2;
            }
        }

        // A final count at or below zero, as after a tolerated overrun, disables every placement
        // block below, since each needs final > 0.
        short boone_target = (short) Math.min(desired_boone_pulses, max_boone_pulses);
        short study_target = (short) Math.min(desired_study_pulses, max_study_pulses);
        short boone_final = (short) (boone_target - boone_placed);
        short study_final = (short) (study_target - study_placed);
        // Starts at the generated count. Every pulse placed below adds to it, and all passes stop
        // at max_booster_pulses.
        short booster_placed = booster_generated;

        /*
         * MiniBoone placement when boone goes first: prepare available times
         */
        if (reverse_order == 0 && boone_enhance != 0 && boone_final > 0 && (boone_direct != 0 || boone_alt != 0)) {
            short index = 0;
            for (short m = 0; m < 4096; m++) {
                gBoone[m] = 0;
            }
            order_module_placement(mode, buffer, arg_nelements, gLocation, gPlacement);
            for (; index < arg_nelements[0]; index++) {
                gAvailableBoone[index] = (short) (get_available_boone(mode, buffer, index, arg_nelements[0],
                        gLocation, gPlacement, timeline.length_of_supercycle, gPlacedBoone, gBooneFound,
                        gBooneBsFound, gIsBoonePlaced) - boone_offset);
            }
        }

        /* Handle linear filling */
        if (reverse_order == 0 && boone_enhance != 0 && boone_direct != 0 && boone_final > 0) {
            int nothing_placed = 0;
            short total_placed = 0;
            get_selected_modules(mode, buffer, (short) 0, is_selected);
            int allowed = 0;
            for (short index = 0; index < timeline.Nmodules; index++) {
                is_module_valid[index] = is_selected[index] != 0 && is_valid_module(timeline.module[index]) != 0
                        ? (short) 1
                        : (short) 0;
            }
            // boone_booster_placed is still 0 here, so this holds minus the starting count. Adding
            // booster_placed after the loop leaves only the pulses this pass used: 10 before and
            // 13 after gives 3.
            short booster_offset = (short) (boone_booster_placed - booster_placed);
            // Round robin: each pass gives every element at most one pulse, so pulses spread
            // across elements. It stops at the target or after a pass that places nothing.
            while (total_placed < boone_final && nothing_placed == 0) {
                nothing_placed = 1;
                for (short m = 0; m < arg_nelements[0] && total_placed < boone_final; m++) {
                    short selected_index = gLocation[2 * m + 0];
                    // Multiplying by gIsBoonePlaced[m] makes the free length zero, and the element
                    // unusable, when that entry is 0.
                    short available = (short) (gAvailableBoone[m] * gIsBoonePlaced[m]);
                    // An element takes a pulse only while the booster budget lasts, its module is
                    // selected and valid, and it stays under its free length, the bs cap, and
                    // boone_limit less the pulses already found there.
                    int valid_module = booster_placed < max_booster_pulses && is_module_valid[selected_index] != 0
                            && gBoone[m] < available
                            && (bs_limit_is_zero == 1 || gBoone[m] < boone_ignore_bs - gBooneBsFound[m])
                            && gBoone[m] < boone_limit - gBooneFound[m] ? 1 : 0;
                    gBoone[m] = valid_module != 0 ? (short) (gBoone[m] + 1) : gBoone[m];
                    total_placed = valid_module != 0 ? (short) (total_placed + 1) : total_placed;
                    nothing_placed = nothing_placed != 0 && valid_module == 0 ? 1 : 0;
                    if (valid_module != 0) {
                        // Index (total_placed - 1) mod 4096, so past 4096 pulses the earlier times
                        // are overwritten.
                        short placed_index = (short) ((total_placed - 1) % max_pulses);
                        booster_placed++;
                        // Pulses fill consecutive times from the element start: with a start of
                        // 40, the third pulse lands at 42.
                        gBoonePlacement[placed_index] = (short) (gPlacedBoone[m] + gBoone[m] - 1);
                    }
                }
            }

            /*
             * Reduce modules left to place
             */
            boone_final -= total_placed;
            boone_booster_placed = (short) (booster_offset + booster_placed);
            // Entry Nmodules becomes valid only when study may start and the boone demand is met.
            is_module_valid[timeline.Nmodules] = study_start_valid != 0 && boone_final <= 0 ? (short) 1 : (short) 0;
            boone_pre_placed = total_placed;
            // Keep a copy, because the alternate pass writes gBoonePlacement again from index 0
            // and would overwrite these times before they are added.
            for (short m = 0; m < boone_pre_placed; m++) {
                gBoonePrePlacement[m] = gBoonePlacement[m];
            }
            // Direct pulses are added here only if they met the whole target; otherwise adding
            // waits for the alternate pass, which either adds them or hands them back.
            if (boone_final <= 0) {
                add_modules(mode, buffer, (short) -1, boone_pre_placed, gBoonePrePlacement,
                        timeline.length_of_supercycle);
            }
            String msg = "PLACEMENT : " + boone_pre_placed + " MiniBoone Pulses Placed";
            if (boone_final <= 0) {
                disp_log(msg, 0, 1);
            }
        }

        /* Handle alternate filling */
        if (reverse_order == 0 && boone_enhance != 0 && boone_alt != 0 && boone_final > 0) {
            short total_placed = 0;
            int nothing_placed = 0;
            // Runs from the last index down, so each entry reads its predecessor's values before
            // that predecessor is overwritten. Index arg_nelements is one past the ordered
            // elements and adds a trailing interval. gBoone still holds the direct-pass counts, or
            // zeros if only alternate filling is on.
            for (short index = 0; index < arg_nelements[0] + 1; index++) {
                short m = (short) (arg_nelements[0] - index);
                gPlacedBoone[m] = m == 0 ? (short) 0 : (short) (gPlacedBoone[m - 1] + gBoone[m - 1]);
                gAvailableBoone[m] = m == 0 ? (short) (gPlacement[m] - boone_offset)
                        : (short) (gAvailableBoone[m - 1] - gBoone[m - 1]);
            }
            // With no ordered elements the loop above sets only index 0 from gPlacement[0]; this
            // replaces it with one interval spanning the whole supercycle less the offset.
            if (arg_nelements[0] == 0) {
                gPlacedBoone[0] = 0;
                gAvailableBoone[0] = (short) (timeline.length_of_supercycle - boone_offset);
            }
            /* Split the free intervals into steps of a fixed length */
            if (boone_length_from_rate != 0 || boone_fixed_length > 0) {
                // min_length is at least 2 because the offset is a 4-bit field, so the divisions
                // below never divide by zero. boone_final is positive under the block guard, so
                // the rate form cannot divide by zero either. Example, limit 4, supercycle 900,
                // final 30: 4*900/30 gives a step of 120, clamped to between min_length and 900.
                short min_length = (short) (2 + 2 * boone_offset);
                short step_length = boone_length_from_rate != 0
                        ? (short) Math.min(Math.max(boone_limit * length_of_supercycle / boone_final, min_length),
                                length_of_supercycle)
                        : (short) Math.max(boone_fixed_length, min_length);
                short[] gAvailable = this.gAvailable;
                short[] gPlaced = this.gPlaced;
                short split_count = 0;
                short n = 0;
                // The chosen step is written back into the shared playing parameters; the study
                // blocks use unused[7].
                gPlayingParameters.unused[6] = step_length;
                // Copy first, because split_count can run ahead of k, and writing pieces in place
                // would overwrite intervals not yet split.
                for (; n < arg_nelements[0] + 1; n++) {
                    gAvailable[n] = gAvailableBoone[n];
                    gPlaced[n] = gPlacedBoone[n];
                }
                for (short k = 0; k < arg_nelements[0] + 1; k++) {
                    int has_remainder = gAvailable[k] % step_length != 0 ? 1 : 0;
                    // Ceiling division. Example, 250 free with a step of 120 gives 3 pieces at +0,
                    // +120 and +240; the first two get 120 less the offset and the last gets the
                    // 10 left.
                    short pieces = (short) (gAvailable[k] / step_length + has_remainder);
                    if (gAvailable[k] > 0 && pieces > 0) {
                        for (short piece = 0; piece < pieces; piece++) {
                            gAvailableBoone[split_count] = piece < pieces - 1 ? (short) (step_length - boone_offset)
                                    : (short) (gAvailable[k] - piece * step_length);
                            gPlacedBoone[split_count] = (short) (gPlaced[k] + piece * step_length);
                            // Capped at max_pulses - 1, so once 4095 pieces exist every further
                            // piece overwrites the last entry.
                            split_count = (short) Math.min(split_count + 1, max_pulses - 1);
                        }
                    }
                }
                // One less than the piece count, because the loops below run to arg_nelements
                // inclusive; with no pieces the old count stays.
                arg_nelements[0] = split_count > 0 ? (short) (split_count - 1) : arg_nelements[0];
            }
            // From here gBoone holds the length used in each interval, in whole slots, not a pulse
            // count.
            for (short m = 0; m < 4096; m++) {
                gBoone[m] = 0;
            }
            short step_counter;
            short stepping;
            // Each pass gives every interval at most one more slot; the loop ends when the target
            // is met or a pass places nothing. In step mode the inner check counts one per slot
            // and the rest of each slot's filter_symmetric is added after the pass, so the inner
            // check sees a smaller count and a pass can go further past the target.
            for (; total_placed < boone_final && nothing_placed == 0; total_placed += stepping != 0 ? step_counter
                    : (short) 0) {
                step_counter = 0;
                stepping = boone_step;
                nothing_placed = 1;
                for (short m = 0; m < arg_nelements[0] + 1 && total_placed < boone_final; m++) {
                    short offset = boone_offset;
                    int booster_pulses = 2;
                    // A slot is the two booster pulses plus the offset, and spacing is a slot plus
                    // limit - 1. Example, offset 1 and limit 4: slot 3, spacing 6.
                    short slot = (short) (booster_pulses + offset);
                    short spacing = (short) (slot + boone_limit - 1);
                    // gBoone[m] / slot is the number of slots already taken, so filter is the room
                    // left after those groups, capped at max(limit, slot). Example, 20 free with
                    // spacing 6: room 20, 14, 8, then 2, so a fourth slot fails filter >= 3 and
                    // the interval holds three.
                    short filter = (short) Math.min(Math.max(gAvailableBoone[m] - spacing * (gBoone[m] / slot), 0),
                            Math.max(boone_limit, slot));
                    short filter_symmetric = (short) Math.min(
                            Math.max(gAvailableBoone[m] - slot + 1 - spacing * (gBoone[m] / slot), 0), boone_limit);
                    // Needs room for both booster pulses: with a maximum of 100, a slot is taken
                    // only while booster_placed is at most 98.
                    int valid_module = booster_placed < max_booster_pulses - booster_pulses + 1
                            && gAvailableBoone[m] >= slot
                            && gBoone[m] <= gAvailableBoone[m] - slot && filter >= slot ? 1 : 0;
                    gBoone[m] = valid_module != 0 ? (short) (gBoone[m] + slot) : gBoone[m];
                    total_placed = valid_module != 0
                            ? stepping != 0 ? (short) (total_placed + 1) : (short) (total_placed + filter_symmetric)
                            : total_placed;
                    nothing_placed = nothing_placed != 0 && valid_module == 0 ? 1 : 0;
                    booster_placed += valid_module != 0 ? booster_pulses : 0;
                    step_counter += valid_module != 0 ? (short) (filter_symmetric - 1) : (short) 0;
                }
            }
            /*
             * Center the boone pulses within each interval
             */
            short placed_count = 0;
            for (short m = 0; m < arg_nelements[0] + 1; m++) {
                if (gBoone[m] > 0) {
                    short offset = boone_offset;
                    short slot = (short) (2 + offset);
                    short spacing = (short) (slot + boone_limit - 1);
                    short slots = (short) (gBoone[m] / slot);
                    short available = gAvailableBoone[m];
                    short integer_free = (short) (available - slots * spacing);
                    int fits = integer_free >= 0 ? 1 : 0;
                    short integer_spaces = fits != 0 ? slots : (short) (slots - 1);
                    short remaining = (short) (available - integer_spaces * spacing);
                    short gap = fits != 0 ? (short) (remaining / (integer_spaces + 1)) : (short) 0;
                    short start = fits != 0 ? (short) (remaining % (integer_spaces + 1) / 2)
                            : (short) (spacing + integer_free);
                    short k = 0;
                    // When the slots do not fit at full spacing, one entry goes at the interval
                    // start plus the offset, and the other slots - 1 follow from start = spacing +
                    // integer_free with no gap.
                    if (fits == 0) {
                        short placed_index = placed_count;
                        placed_count++;
                        gBoonePlacement[(short) (placed_index % max_pulses)] = (short) (gPlacedBoone[m] + offset);
                    }
                    while (k < integer_spaces) {
                        gBoonePlacement[(short) (placed_count % max_pulses)] = (short) (gPlacedBoone[m] + start + gap
                                + offset + k * (gap + spacing));
                        k++;
                        placed_count++;
                    }
                }
            }
            // Remaining demand is measured by entries written to gBoonePlacement, one per slot
            // group, not by the units counted in the fill loop. If demand remains, the direct
            // pre-placements are handed back: their count rejoins boone_final and their booster
            // pulses leave booster_placed, so they are never added and the retry below can place
            // them again.
            short left = (short) (boone_final - placed_count);
            boone_final = (short) (left + (left <= 0 ? (short) 0 : boone_pre_placed));
            booster_placed -= boone_final <= 0 ? (short) 0 : boone_booster_placed;
            // Entries Nmodules and Nmodules + 1 lie just past the last module. They take the study
            // start and end flags when the boone demand is met; otherwise Nmodules is forced
            // valid. The flags keep their mask value, so a set end flag is stored as a negative
            // short.
            if (boone_final <= 0) {
                short last = timeline.Nmodules;
                is_module_valid[last] = study_start_valid;
                is_module_valid[last + 1] = study_end_valid;
            } else {
                is_module_valid[timeline.Nmodules] = 1;
            }
            if (boone_final <= 0) {
                add_modules(mode, buffer, (short) -1, boone_pre_placed, gBoonePrePlacement,
                        timeline.length_of_supercycle);
            }
            // The alternate entries are always added with -2, even when demand remains and the
            // pre-placed ones were handed back.
            add_modules(mode, buffer, (short) -2, placed_count, gBoonePlacement, timeline.length_of_supercycle);
            String msg = "PLACEMENT : " + boone_pre_placed + " MiniBoone Pulses Placed";
            if (boone_final <= 0) {
                disp_log(msg, 0, 1);
            }
            disp_log("PLACEMENT : " + placed_count + " MiniBoone Modules Placed", 0, 1);
        }

        /*
         * DO REST OF PLACEMENT IF THERE IS SOMETHING LEFT TO DO
         */
        if (reverse_order == 0 && boone_enhance != 0 && boone_final > 0 && booster_placed < max_booster_pulses
                && (boone_direct != 0 || boone_alt != 0)) {
            short index = 0;
            for (short m = 0; m < 4096; m++) {
                gBoone[m] = 0;
            }
            order_module_placement(mode, buffer, arg_nelements, gLocation, gPlacement);
            for (; index < arg_nelements[0]; index++) {
                gAvailableBoone[index] = (short) (get_available_boone(mode, buffer, index, arg_nelements[0],
                        gLocation, gPlacement, timeline.length_of_supercycle, gPlacedBoone, gBooneFound,
                        gBooneBsFound, gIsBoonePlaced) - boone_offset);
            }
        }

        // Second direct pass: results go straight to add_modules with -1, with no saved copy and
        // no hand-back.
        if (reverse_order == 0 && boone_enhance != 0 && boone_direct != 0 && boone_final > 0
                && booster_placed < max_booster_pulses) {
            int nothing_placed = 0;
            short total_placed = 0;
            get_selected_modules(mode, buffer, (short) 0, is_selected);
            int allowed = 0;
            for (short index = 0; index < modules; index++) {
                is_module_valid[index] = is_selected[index] != 0 && is_valid_module(timeline.module[index]) != 0
                        ? (short) 1
                        : (short) 0;
            }
            while (total_placed < boone_final && nothing_placed == 0) {
                nothing_placed = 1;
                for (short m = 0; m < arg_nelements[0] && total_placed < boone_final; m++) {
                    short selected_index = gLocation[2 * m + 0];
                    short available = (short) (gAvailableBoone[m] * gIsBoonePlaced[m]);
                    int valid_module = booster_placed < max_booster_pulses && is_module_valid[selected_index] != 0
                            && gBoone[m] < available
                            && (bs_limit_is_zero == 1 || gBoone[m] < boone_ignore_bs - gBooneBsFound[m])
                            && gBoone[m] < boone_limit - gBooneFound[m] ? 1 : 0;
                    gBoone[m] = valid_module != 0 ? (short) (gBoone[m] + 1) : gBoone[m];
                    total_placed = valid_module != 0 ? (short) (total_placed + 1) : total_placed;
                    nothing_placed = nothing_placed != 0 && valid_module == 0 ? 1 : 0;
                    if (valid_module != 0) {
                        short placed_index = (short) ((total_placed - 1) % max_pulses);
                        booster_placed++;
                        gBoonePlacement[placed_index] = (short) (gPlacedBoone[m] + gBoone[m] - 1);
                    }
                }
            }
            boone_final -= total_placed;
            is_module_valid[timeline.Nmodules] = study_start_valid;
            add_modules(mode, buffer, (short) -1, total_placed, gBoonePlacement, timeline.length_of_supercycle);
            disp_log("PLACEMENT : " + total_placed + " MiniBoone Pulses Placed", 0, 1);
        }

        /*
         * Study placement: prepare available times
         */
        if (study_enhance != 0 && study_final > 0 && (study_direct != 0 || study_alt != 0)) {
            short index = 0;
            for (short m = 0; m < 4096; m++) {
                gStudy[m] = 0;
            }
            order_module_placement(mode, buffer, arg_nelements, gLocation, gPlacement);
            for (; index < arg_nelements[0]; index++) {
                gAvailableStudy[index] = (short) (get_available_study(mode, buffer, index, arg_nelements[0],
                        gLocation, gPlacement, timeline.length_of_supercycle, gPlacedStudy, gStudyFound,
                        gStudyBsFound, gIsStudyPlaced) - study_offset);
            }
        }

        if (study_enhance != 0 && study_direct != 0 && study_final > 0) {
            int nothing_placed = 0;
            short total_placed = 0;
            get_selected_modules(mode, buffer, (short) 0, is_selected);
            int allowed = 0;
            for (short index = 0; index < modules; index++) {
                is_module_valid[index] = is_selected[index] != 0 && is_valid_module(timeline.module[index]) != 0
                        ? (short) 1
                        : (short) 0;
            }
            short booster_offset = (short) (study_booster_placed - booster_placed);
            while (total_placed < study_final && nothing_placed == 0) {
                nothing_placed = 1;
                for (short m = 0; m < arg_nelements[0] && total_placed < study_final; m++) {
                    short selected_index = gLocation[2 * m + 0];
                    short available = (short) (gAvailableStudy[m] * gIsStudyPlaced[m]);
                    int valid_module = booster_placed < max_booster_pulses && is_module_valid[selected_index] != 0
                            && gStudy[m] < available
                            && (bs_limit_is_zero == 1 || gStudy[m] < boone_ignore_bs - gStudyBsFound[m])
                            && gStudy[m] < study_limit - gStudyFound[m] ? 1 : 0;
                    gStudy[m] = valid_module != 0 ? (short) (gStudy[m] + 1) : gStudy[m];
                    total_placed = valid_module != 0 ? (short) (total_placed + 1) : total_placed;
                    nothing_placed = nothing_placed != 0 && valid_module == 0 ? 1 : 0;
                    if (valid_module != 0) {
                        short placed_index = (short) ((total_placed - 1) % max_pulses);
                        booster_placed++;
                        gStudyPlacement[placed_index] = (short) (gPlacedStudy[m] + gStudy[m] - 1);
                    }
                }
            }
            study_final -= total_placed;
            study_booster_placed = (short) (booster_offset + booster_placed);
            // Only in reverse order does study set the Nmodules entry, since boone then runs after
            // it.
            if (reverse_order != 0) {
                is_module_valid[timeline.Nmodules] = boone_start_valid != 0 && study_final <= 0 ? (short) 1
                        : (short) 0;
            }
            study_pre_placed = total_placed;
            for (short m = 0; m < study_pre_placed; m++) {
                gStudyPrePlacement[m] = gStudyPlacement[m];
            }
            if (study_final <= 0) {
                add_modules(mode, buffer, (short) -3, study_pre_placed, gStudyPrePlacement,
                        timeline.length_of_supercycle);
            }
            String msg = "PLACEMENT : " + study_pre_placed + " Study Pulses Placed";
            if (study_final <= 0) {
                disp_log(msg, 0, 1);
            }
        }

        if (study_enhance != 0 && study_alt != 0 && study_final > 0) {
            short total_placed = 0;
            int nothing_placed = 0;
            // Same rebuild as the boone alternate pass; gStudy holds the direct study counts here.
            for (short index = 0; index < arg_nelements[0] + 1; index++) {
                short m = (short) (arg_nelements[0] - index);
                gPlacedStudy[m] = m == 0 ? (short) 0 : (short) (gPlacedStudy[m - 1] + gStudy[m - 1]);
                gAvailableStudy[m] = m == 0 ? (short) (gPlacement[m] - study_offset)
                        : (short) (gAvailableStudy[m - 1] - gStudy[m - 1]);
            }
            if (arg_nelements[0] == 0) {
                gPlacedStudy[0] = 0;
                gAvailableStudy[0] = (short) (timeline.length_of_supercycle - study_offset);
            }
            /* Split the free intervals into steps of a fixed length */
            if (study_length_from_rate != 0 || study_fixed_length > 0) {
                short min_length = (short) (2 + 2 * study_offset);
                short step_length = study_length_from_rate != 0
                        ? (short) Math.min(Math.max(study_limit * length_of_supercycle / study_final, min_length),
                                length_of_supercycle)
                        : (short) Math.max(study_fixed_length, min_length);
                short[] gAvailable = this.gAvailable;
                short[] gPlaced = this.gPlaced;
                short split_count = 0;
                short n = 0;
                gPlayingParameters.unused[7] = step_length;
                for (; n < arg_nelements[0] + 1; n++) {
                    gAvailable[n] = gAvailableStudy[n];
                    gPlaced[n] = gPlacedStudy[n];
                }
                for (short k = 0; k < arg_nelements[0] + 1; k++) {
                    int has_remainder = gAvailable[k] % step_length != 0 ? 1 : 0;
                    short pieces = (short) (gAvailable[k] / step_length + has_remainder);
                    if (gAvailable[k] > 0 && pieces > 0) {
                        for (short piece = 0; piece < pieces; piece++) {
                            gAvailableStudy[split_count] = piece < pieces - 1 ? (short) (step_length - study_offset)
                                    : (short) (gAvailable[k] - piece * step_length);
                            gPlacedStudy[split_count] = (short) (gPlaced[k] + piece * step_length);
                            split_count = (short) Math.min(split_count + 1, max_pulses - 1);
                        }
                    }
                }
                arg_nelements[0] = split_count > 0 ? (short) (split_count - 1) : arg_nelements[0];
            }
            for (short m = 0; m < 4096; m++) {
                gStudy[m] = 0;
            }
            short step_counter;
            short stepping;
            for (; total_placed < study_final && nothing_placed == 0; total_placed += stepping != 0 ? step_counter
                    : (short) 0) {
                step_counter = 0;
                stepping = study_step;
                nothing_placed = 1;
                for (short m = 0; m < arg_nelements[0] + 1 && total_placed < study_final; m++) {
                    short offset = study_offset;
                    int booster_pulses = 2;
                    short slot = (short) (booster_pulses + offset);
                    short spacing = (short) (slot + study_limit - 1);
                    short filter = (short) Math.min(Math.max(gAvailableStudy[m] - spacing * (gStudy[m] / slot), 0),
                            Math.max(study_limit, slot));
                    short filter_symmetric = (short) Math.min(
                            Math.max(gAvailableStudy[m] - slot + 1 - spacing * (gStudy[m] / slot), 0), study_limit);
                    int valid_module = booster_placed < max_booster_pulses - booster_pulses + 1
                            && gAvailableStudy[m] >= slot
                            && gStudy[m] <= gAvailableStudy[m] - slot && filter >= slot ? 1 : 0;
                    gStudy[m] = valid_module != 0 ? (short) (gStudy[m] + slot) : gStudy[m];
                    total_placed = valid_module != 0
                            ? stepping != 0 ? (short) (total_placed + 1) : (short) (total_placed + filter_symmetric)
                            : total_placed;
                    nothing_placed = nothing_placed != 0 && valid_module == 0 ? 1 : 0;
                    booster_placed += valid_module != 0 ? booster_pulses : 0;
                    step_counter += valid_module != 0 ? (short) (filter_symmetric - 1) : (short) 0;
                }
            }
            /*
             * Center the study pulses within each interval
             */
            short placed_count = 0;
            // Same spreading as for boone, using study_offset and study_limit.
            for (short m = 0; m < arg_nelements[0] + 1; m++) {
                if (gStudy[m] > 0) {
                    short offset = study_offset;
                    short slot = (short) (2 + offset);
                    short spacing = (short) (slot + study_limit - 1);
                    short slots = (short) (gStudy[m] / slot);
                    short available = gAvailableStudy[m];
                    short study_free = (short) (available - slots * spacing);
                    int fits = study_free >= 0 ? 1 : 0;
                    short study_spaces = fits != 0 ? slots : (short) (slots - 1);
                    short remaining = (short) (available - study_spaces * spacing);
                    short gap = fits != 0 ? (short) (remaining / (study_spaces + 1)) : (short) 0;
                    short start = fits != 0 ? (short) (remaining % (study_spaces + 1) / 2)
                            : (short) (spacing + study_free);
                    short k = 0;
                    if (fits == 0) {
                        short placed_index = placed_count;
                        placed_count++;
                        gStudyPlacement[(short) (placed_index % max_pulses)] = (short) (gPlacedStudy[m] + offset);
                    }
                    while (k < study_spaces) {
                        gStudyPlacement[(short) (placed_count % max_pulses)] = (short) (gPlacedStudy[m] + start
                                + offset + gap + k * (gap + spacing));
                        k++;
                        placed_count++;
                    }
                }
            }
            // Same hand-back as for boone: pre-placed study pulses leave the counts unless the
            // alternate pass met the demand.
            short left = (short) (study_final - placed_count);
            study_final = (short) (left + (left <= 0 ? (short) 0 : study_pre_placed));
            booster_placed -= study_final <= 0 ? (short) 0 : study_booster_placed;
            // The Nmodules markers are set from the boone flags only in reverse order.
            if (reverse_order != 0) {
                if (study_final <= 0) {
                    short last = timeline.Nmodules;
                    is_module_valid[last] = boone_start_valid;
                    is_module_valid[last + 1] = boone_end_valid;
                } else {
                    is_module_valid[timeline.Nmodules] = 1;
                }
            }
            if (study_final <= 0) {
                add_modules(mode, buffer, (short) -3, study_pre_placed, gStudyPrePlacement,
                        timeline.length_of_supercycle);
            }
            add_modules(mode, buffer, (short) -4, placed_count, gStudyPlacement, timeline.length_of_supercycle);
            String msg = "PLACEMENT : " + study_pre_placed + " Study Pulses Placed";
            if (study_final <= 0) {
                disp_log(msg, 0, 1);
            }
            disp_log("PLACEMENT : " + placed_count + " Study Modules Placed", 0, 1);
        }

        if (study_enhance != 0 && study_final > 0 && booster_placed < max_booster_pulses
                && (study_direct != 0 || study_alt != 0)) {
            short index = 0;
            for (short m = 0; m < 4096; m++) {
                gStudy[m] = 0;
            }
            order_module_placement(mode, buffer, arg_nelements, gLocation, gPlacement);
            for (; index < arg_nelements[0]; index++) {
                gAvailableStudy[index] = (short) (get_available_study(mode, buffer, index, arg_nelements[0],
                        gLocation, gPlacement, timeline.length_of_supercycle, gPlacedStudy, gStudyFound,
                        gStudyBsFound, gIsStudyPlaced) - study_offset);
            }
        }

        if (study_enhance != 0 && study_direct != 0 && study_final > 0 && booster_placed < max_booster_pulses) {
            int nothing_placed = 0;
            short total_placed = 0;
            get_selected_modules(mode, buffer, (short) 0, is_selected);
            int allowed = 0;
            for (short index = 0; index < modules; index++) {
                is_module_valid[index] = is_selected[index] != 0 && is_valid_module(timeline.module[index]) != 0
                        ? (short) 1
                        : (short) 0;
            }
            while (total_placed < study_final && nothing_placed == 0) {
                nothing_placed = 1;
                for (short m = 0; m < arg_nelements[0] && total_placed < study_final; m++) {
                    short selected_index = gLocation[2 * m + 0];
                    short available = (short) (gAvailableStudy[m] * gIsStudyPlaced[m]);
                    int valid_module = booster_placed < max_booster_pulses && is_module_valid[selected_index] != 0
                            && gStudy[m] < available
                            && (bs_limit_is_zero == 1 || gStudy[m] < boone_ignore_bs - gStudyBsFound[m])
                            && gStudy[m] < study_limit - gStudyFound[m] ? 1 : 0;
                    gStudy[m] = valid_module != 0 ? (short) (gStudy[m] + 1) : gStudy[m];
                    total_placed = valid_module != 0 ? (short) (total_placed + 1) : total_placed;
                    nothing_placed = nothing_placed != 0 && valid_module == 0 ? 1 : 0;
                    if (valid_module != 0) {
                        short placed_index = (short) ((total_placed - 1) % max_pulses);
                        booster_placed++;
                        gStudyPlacement[placed_index] = (short) (gPlacedStudy[m] + gStudy[m] - 1);
                    }
                }
            }
            study_final -= total_placed;
            if (reverse_order != 0) {
                is_module_valid[timeline.Nmodules] = boone_start_valid;
            }
            add_modules(mode, buffer, (short) -3, total_placed, gStudyPlacement, timeline.length_of_supercycle);
            disp_log("PLACEMENT : " + total_placed + " Study Pulses Placed", 0, 1);
        }

        /*
         * MiniBoone placement when study goes first
         */
        if (reverse_order != 0 && boone_enhance != 0 && boone_final > 0 && (boone_direct != 0 || boone_alt != 0)) {
            short index = 0;
            for (short m = 0; m < 4096; m++) {
                gBoone[m] = 0;
            }
            order_module_placement(mode, buffer, arg_nelements, gLocation, gPlacement);
            for (; index < arg_nelements[0]; index++) {
                gAvailableBoone[index] = (short) (get_available_boone(mode, buffer, index, arg_nelements[0],
                        gLocation, gPlacement, timeline.length_of_supercycle, gPlacedBoone, gBooneFound,
                        gBooneBsFound, gIsBoonePlaced) - boone_offset);
            }
        }

        if (reverse_order != 0 && boone_enhance != 0 && boone_direct != 0 && boone_final > 0) {
            int nothing_placed = 0;
            short total_placed = 0;
            get_selected_modules(mode, buffer, (short) 0, is_selected);
            int allowed = 0;
            for (short index = 0; index < modules; index++) {
                is_module_valid[index] = is_selected[index] != 0 && is_valid_module(timeline.module[index]) != 0
                        ? (short) 1
                        : (short) 0;
            }
            short booster_offset = (short) (boone_booster_placed - booster_placed);
            while (total_placed < boone_final && nothing_placed == 0) {
                nothing_placed = 1;
                for (short m = 0; m < arg_nelements[0] && total_placed < boone_final; m++) {
                    short selected_index = gLocation[2 * m + 0];
                    short available = (short) (gAvailableBoone[m] * gIsBoonePlaced[m]);
                    int valid_module = booster_placed < max_booster_pulses && is_module_valid[selected_index] != 0
                            && gBoone[m] < available
                            && (bs_limit_is_zero == 1 || gBoone[m] < boone_ignore_bs - gBooneBsFound[m])
                            && gBoone[m] < boone_limit - gBooneFound[m] ? 1 : 0;
                    gBoone[m] = valid_module != 0 ? (short) (gBoone[m] + 1) : gBoone[m];
                    total_placed = valid_module != 0 ? (short) (total_placed + 1) : total_placed;
                    nothing_placed = nothing_placed != 0 && valid_module == 0 ? 1 : 0;
                    if (valid_module != 0) {
                        short placed_index = (short) ((total_placed - 1) % max_pulses);
                        booster_placed++;
                        gBoonePlacement[placed_index] = (short) (gPlacedBoone[m] + gBoone[m] - 1);
                    }
                }
            }
            boone_final -= total_placed;
            boone_booster_placed = (short) (booster_offset + booster_placed);
            boone_pre_placed = total_placed;
            for (short m = 0; m < boone_pre_placed; m++) {
                gBoonePrePlacement[m] = gBoonePlacement[m];
            }
            if (boone_final <= 0) {
                add_modules(mode, buffer, (short) -1, boone_pre_placed, gBoonePrePlacement,
                        timeline.length_of_supercycle);
            }
            String msg = "PLACEMENT : " + boone_pre_placed + " MiniBoone Pulses Placed";
            if (boone_final <= 0) {
                disp_log(msg, 0, 1);
            }
        }

        if (reverse_order != 0 && boone_enhance != 0 && boone_alt != 0 && boone_final > 0) {
            short total_placed = 0;
            int nothing_placed = 0;
            for (short index = 0; index < arg_nelements[0] + 1; index++) {
                short m = (short) (arg_nelements[0] - index);
                gPlacedBoone[m] = m == 0 ? (short) 0 : (short) (gPlacedBoone[m - 1] + gBoone[m - 1]);
                gAvailableBoone[m] = m == 0 ? (short) (gPlacement[m] - boone_offset)
                        : (short) (gAvailableBoone[m - 1] - gBoone[m - 1]);
            }
            if (arg_nelements[0] == 0) {
                gPlacedBoone[0] = 0;
                gAvailableBoone[0] = (short) (timeline.length_of_supercycle - boone_offset);
            }
            /* Split the free intervals into steps of a fixed length */
            if (boone_length_from_rate != 0 || boone_fixed_length > 0) {
                short min_length = (short) (2 + 2 * boone_offset);
                short step_length = boone_length_from_rate != 0
                        ? (short) Math.min(Math.max(boone_limit * length_of_supercycle / boone_final, min_length),
                                length_of_supercycle)
                        : (short) Math.max(boone_fixed_length, min_length);
                short[] gAvailable = this.gAvailable;
                short[] gPlaced = this.gPlaced;
                short split_count = 0;
                short n = 0;
                gPlayingParameters.unused[6] = step_length;
                for (; n < arg_nelements[0] + 1; n++) {
                    gAvailable[n] = gAvailableBoone[n];
                    gPlaced[n] = gPlacedBoone[n];
                }
                for (short k = 0; k < arg_nelements[0] + 1; k++) {
                    int has_remainder = gAvailable[k] % step_length != 0 ? 1 : 0;
                    short pieces = (short) (gAvailable[k] / step_length + has_remainder);
                    if (gAvailable[k] > 0 && pieces > 0) {
                        for (short piece = 0; piece < pieces; piece++) {
                            gAvailableBoone[split_count] = piece < pieces - 1 ? (short) (step_length - boone_offset)
                                    : (short) (gAvailable[k] - piece * step_length);
                            gPlacedBoone[split_count] = (short) (gPlaced[k] + piece * step_length);
                            split_count = (short) Math.min(split_count + 1, max_pulses - 1);
                        }
                    }
                }
                arg_nelements[0] = split_count > 0 ? (short) (split_count - 1) : arg_nelements[0];
            }
            for (short m = 0; m < 4096; m++) {
                gBoone[m] = 0;
            }
            short step_counter;
            short stepping;
            for (; total_placed < boone_final && nothing_placed == 0; total_placed += stepping != 0 ? step_counter
                    : (short) 0) {
                step_counter = 0;
                stepping = boone_step;
                nothing_placed = 1;
                for (short m = 0; m < arg_nelements[0] + 1 && total_placed < boone_final; m++) {
                    short offset = boone_offset;
                    int booster_pulses = 2;
                    short slot = (short) (booster_pulses + offset);
                    short spacing = (short) (slot + boone_limit - 1);
                    short filter = (short) Math.min(Math.max(gAvailableBoone[m] - spacing * (gBoone[m] / slot), 0),
                            Math.max(boone_limit, slot));
                    short filter_symmetric = (short) Math.min(
                            Math.max(gAvailableBoone[m] - slot + 1 - spacing * (gBoone[m] / slot), 0), boone_limit);
                    int valid_module = booster_placed < max_booster_pulses - booster_pulses + 1
                            && gAvailableBoone[m] >= slot
                            && gBoone[m] <= gAvailableBoone[m] - slot && filter >= slot ? 1 : 0;
                    gBoone[m] = valid_module != 0 ? (short) (gBoone[m] + slot) : gBoone[m];
                    total_placed = valid_module != 0
                            ? stepping != 0 ? (short) (total_placed + 1) : (short) (total_placed + filter_symmetric)
                            : total_placed;
                    nothing_placed = nothing_placed != 0 && valid_module == 0 ? 1 : 0;
                    booster_placed += valid_module != 0 ? booster_pulses : 0;
                    step_counter += valid_module != 0 ? (short) (filter_symmetric - 1) : (short) 0;
                }
            }
            /*
             * Center the boone pulses within each interval
             */
            short placed_count = 0;
            for (short m = 0; m < arg_nelements[0] + 1; m++) {
                if (gBoone[m] > 0) {
                    short offset = boone_offset;
                    short slot = (short) (2 + offset);
                    short spacing = (short) (slot + boone_limit - 1);
                    short slots = (short) (gBoone[m] / slot);
                    short available = gAvailableBoone[m];
                    short integer_free = (short) (available - slots * spacing);
                    int fits = integer_free >= 0 ? 1 : 0;
                    short integer_spaces = fits != 0 ? slots : (short) (slots - 1);
                    short remaining = (short) (available - integer_spaces * spacing);
                    short gap = fits != 0 ? (short) (remaining / (integer_spaces + 1)) : (short) 0;
                    short start = fits != 0 ? (short) (remaining % (integer_spaces + 1) / 2)
                            : (short) (spacing + integer_free);
                    short k = 0;
                    if (fits == 0) {
                        short placed_index = placed_count;
                        placed_count++;
                        gBoonePlacement[(short) (placed_index % max_pulses)] = (short) (gPlacedBoone[m] + offset);
                    }
                    while (k < integer_spaces) {
                        gBoonePlacement[(short) (placed_count % max_pulses)] = (short) (gPlacedBoone[m] + start + gap
                                + offset + k * (gap + spacing));
                        k++;
                        placed_count++;
                    }
                }
            }
            short left = (short) (boone_final - placed_count);
            boone_final = (short) (left + (left <= 0 ? (short) 0 : boone_pre_placed));
            booster_placed -= boone_final <= 0 ? (short) 0 : boone_booster_placed;
            // In reverse order boone sets no study markers; it only forces Nmodules valid while
            // demand remains.
            if (boone_final > 0) {
                is_module_valid[timeline.Nmodules] = 1;
            }
            if (boone_final <= 0) {
                add_modules(mode, buffer, (short) -1, boone_pre_placed, gBoonePrePlacement,
                        timeline.length_of_supercycle);
            }
            add_modules(mode, buffer, (short) -2, placed_count, gBoonePlacement, timeline.length_of_supercycle);
            String msg = "PLACEMENT : " + boone_pre_placed + " MiniBoone Pulses Placed";
            if (boone_final <= 0) {
                disp_log(msg, 0, 1);
            }
            disp_log("PLACEMENT : " + placed_count + " MiniBoone Modules Placed", 0, 1);
        }

        if (reverse_order != 0 && boone_enhance != 0 && boone_final > 0 && booster_placed < max_booster_pulses
                && (boone_direct != 0 || boone_alt != 0)) {
            short index = 0;
            for (short m = 0; m < 4096; m++) {
                gBoone[m] = 0;
            }
            order_module_placement(mode, buffer, arg_nelements, gLocation, gPlacement);
            for (; index < arg_nelements[0]; index++) {
                gAvailableBoone[index] = (short) (get_available_boone(mode, buffer, index, arg_nelements[0],
                        gLocation, gPlacement, timeline.length_of_supercycle, gPlacedBoone, gBooneFound,
                        gBooneBsFound, gIsBoonePlaced) - boone_offset);
            }
        }

        if (reverse_order != 0 && boone_enhance != 0 && boone_direct != 0 && boone_final > 0
                && booster_placed < max_booster_pulses) {
            int nothing_placed = 0;
            short total_placed = 0;
            get_selected_modules(mode, buffer, (short) 0, is_selected);
            int allowed = 0;
            for (short index = 0; index < modules; index++) {
                is_module_valid[index] = is_selected[index] != 0 && is_valid_module(timeline.module[index]) != 0
                        ? (short) 1
                        : (short) 0;
            }
            while (total_placed < boone_final && nothing_placed == 0) {
                nothing_placed = 1;
                for (short m = 0; m < arg_nelements[0] && total_placed < boone_final; m++) {
                    short selected_index = gLocation[2 * m + 0];
                    short available = (short) (gAvailableBoone[m] * gIsBoonePlaced[m]);
                    int valid_module = booster_placed < max_booster_pulses && is_module_valid[selected_index] != 0
                            && gBoone[m] < available
                            && (bs_limit_is_zero == 1 || gBoone[m] < boone_ignore_bs - gBooneBsFound[m])
                            && gBoone[m] < boone_limit - gBooneFound[m] ? 1 : 0;
                    gBoone[m] = valid_module != 0 ? (short) (gBoone[m] + 1) : gBoone[m];
                    total_placed = valid_module != 0 ? (short) (total_placed + 1) : total_placed;
                    nothing_placed = nothing_placed != 0 && valid_module == 0 ? 1 : 0;
                    if (valid_module != 0) {
                        short placed_index = (short) ((total_placed - 1) % max_pulses);
                        booster_placed++;
                        gBoonePlacement[placed_index] = (short) (gPlacedBoone[m] + gBoone[m] - 1);
                    }
                }
            }
            boone_final -= total_placed;
            add_modules(mode, buffer, (short) -1, total_placed, gBoonePlacement, timeline.length_of_supercycle);
            disp_log("PLACEMENT : " + total_placed + " MiniBoone Pulses Placed", 0, 1);
        }

        /*
         * Scale placement parameters as average over shot to compare to
         * constraints and display
         */
        int is_conditioned = mode == 0 ? 0 : gGlobalPlayingControl.type_of_timeline == 2 ? 1 : 0;
        int index = mode == 0 ? 5 : is_conditioned != 0 ? 4 : 3;
        gPlayingParameters.bs_duty[index] = (short) (int) ((float) (1500 * booster_placed)
                / Math.max(length_of_supercycle, 1));
        // A negative boone_final, left by overshoot, reports a rate above the target.
        gPlayingParameters.computed_boone_rate[index] = (short) (int) ((float) (1500 * (boone_target - boone_final))
                / Math.max(length_of_supercycle, 1));
        gPlayingParameters.computed_study_rate[index] = (short) (int) ((float) (1500 * (study_target - study_final))
                / Math.max(length_of_supercycle, 1));

        // failure_level is never changed, so reaching here always returns 0.
        return (failure_level);
    }


    /*
     *
     *  Compute methods
     *
     */
    short get_closest_ntf_index(short setting) {
        short closest = 0;
        int done = 0;
        short index;
        short inner_setting, outer_setting;
        // pick the nearer of the two neighbouring settings
        for (index=0; done==0 && index<(gGlobalParameters.Nntfparameters-1); index++) {
            inner_setting = gGlobalParameters.ntf_param[index][0];
            outer_setting = gGlobalParameters.ntf_param[index+1][0];
            if (setting>=inner_setting && setting<=outer_setting) {
                done = 1;
                // A tie goes to the lower index, since the comparison is strict. For example,
                // neighbours 10 and 20 give 15 -> index and 16 -> index+1.
                closest = (short)((outer_setting-setting<setting-inner_setting) ? index+1 : index);
            }
        }
        // When no adjacent pair brackets the setting, this returns Nntfparameters-1, or 0 if there
        // are fewer than two entries.
        return (done==1) ? closest : index;
    }


    void setup_globals() {
        int Nelements;

        Nelements = 4096;

        gBoosterPlacement = new short[Nelements]; gPrepulsePlacement = new short[Nelements];
        // Booster and prepulse placements are cleared on every call. The other arrays are
        // allocated once and keep their contents.
        if (gLocation!=null)
            return;

        // gLocation holds two shorts per element.
        gLocation = new short[2*Nelements]; gPlacement = new short[Nelements];
        gAvailable = new short[Nelements]; gPlaced = new short[Nelements];
        gAvailableBoone = new short[Nelements]; gPlacedBoone = new short[Nelements]; gIsBoonePlaced = new short[Nelements];
        gBoone = new short[Nelements]; gBoonePrePlacement = new short[Nelements]; gBoonePlacement = new short[Nelements];
        gBooneFound = new short[Nelements]; gBooneBsFound = new short[Nelements];
        gAvailableStudy = new short[Nelements]; gPlacedStudy = new short[Nelements]; gIsStudyPlaced = new short[Nelements];
        gStudy = new short[Nelements]; gStudyPrePlacement = new short[Nelements]; gStudyPlacement = new short[Nelements];
        gStudyFound = new short[Nelements]; gStudyBsFound = new short[Nelements];
    }


    short count_module_events(short composition, FE_BUFFER_S active_buffer, short module, short inner_destination, short electron_gun) {
        short checksum = 0, destination, event, Nrepetitions;
        FE_PLAYED_MODULE_S active_module = active_buffer.played_timeline.module[module];

        for (short element=0; element<active_module.Nelements; element++) {
            destination = active_module.element[element].destination_index;
            event = active_module.element[element].event;
            Nrepetitions = active_module.element[element].Nrepetitions;
            // An electron_gun of 0 counts every event at the destination. Otherwise the event must
            // equal it. The sum is short and wraps on overflow.
            checksum += ((((electron_gun!=0 && inner_destination==destination && electron_gun==event) || (electron_gun==0 && inner_destination==destination)) ? 1 : 0)==1 ? Nrepetitions : 0);
        }

        return checksum;
    }


    short count_events(short composition, FE_BUFFER_S active_buffer, short destination, short event) {
        short checksum = 0;

        for (short module=0; module<active_buffer.played_timeline.Nmodules; module++)
            checksum += (short)(active_buffer.played_timeline.module[module].Nplacements*count_module_events(composition, active_buffer, module, destination, event));

        return checksum;
    }


    short estimate_events(FE_BUFFER_S buffer, short destination, short event) {
        short checksum = 0;

        for (short module=0; module<buffer.resolved_timeline.Nmodules; module++)
            checksum += (short)(buffer.resolved_timeline.module[module].Nrepetitions*estimate_module_events(buffer, module, destination, event));

        return checksum;
    }


    short estimate_module_events(FE_BUFFER_S buffer, short module, short destination, short event) {
        short checksum = 0, event_destination, event_number, Nrepetitions;
        FE_RESOLVED_MODULE_S resolved_module = buffer.resolved_timeline.module[module];

        for (short element=0; element<resolved_module.Nelements; element++) {
            event_destination = resolved_module.element[element].destination_index;
            event_number = resolved_module.element[element].event;
            Nrepetitions = resolved_module.element[element].Nrepetitions;
            checksum += ((((event!=0 && destination==event_destination && event==event_number) || (event==0 && destination==event_destination)) ? 1 : 0)==1 ? Nrepetitions : 0);
        }

        return checksum;
    }


    short get_attribute_source(FE_SAVED_MODULE_S module, short id, short local_element_index) {
        short source = 0;
        int done = 0;

        for (short index=0; done==0 && index<module.Nattributes; index++) {
            // Ids up to 14 match on id alone, ids 16 and above also need the element index, and id
            // 15 never matches. The first match wins, and 0 is returned when nothing matches.
            done = ((id<=14 && module.attribute[index].id==id) || (id>=16 && module.attribute[index].id==id && module.attribute[index].element_index==local_element_index)) ? 1 : 0;
            if (done==1)
                source = module.attribute[index].source;
        }

        return source;
    }


    short get_ramp_length(short event) {
        short ramp_length = 1;
        int done = 0;

        // Only the first 64 ramp settings are searched, so gRampSetting needs at least 64 entries.
        // The first match wins, and the length is 1 if the event is absent.
        for (short index=0; done==0 && index<64; index++) {
            done = (gRampSetting[index].event==event) ? 1 : 0;
            ramp_length = ((done!=0) ? gRampSetting[index].length : ramp_length);
        }

        return ramp_length;
    }


    void expand_outer_buffer(FE_BUFFER_S buffer, FE_BUFFER_S boone_or_study_buffer, short Nsuperparticules, short last_particule, short context) {
        short Nmodules, Ninserted_modules;
        int Ndevices, is_first, is_same;
        short[] new_is_active_device;

        Nmodules = buffer.played_timeline.Nmodules;

        // size increases as much as needed
        Ninserted_modules = boone_or_study_buffer.played_timeline.Nmodules;

        // special treatment of the 1st location
        is_first = (context!=0) ? 0 : 1;
        last_particule = (short)(context!=0 ? last_particule-0 : last_particule);

        // The played timeline holds 256 modules, so insertion is clamped to the free slots left.
        Ninserted_modules = (short)Math.min(Ninserted_modules, 256-Nmodules);

        // Walk downward so each module is moved before its target slot is overwritten. Modules
        // after last_particule shift up by Ninserted_modules-is_first.
        for (short module=(short)(Nmodules-1); module>last_particule; module--) {
            // special treatment of the 1st location
            buffer.played_timeline.module[Ninserted_modules+module-is_first] = buffer.played_timeline.module[module];
        }

        for (short m=0; m<Ninserted_modules; m++) {
            // special treatment of the 1st location
            if (context!=0 || m!=0)
                buffer.played_timeline.module[last_particule+m+1-is_first] = new FE_PLAYED_MODULE_S();

            copy_played_module(boone_or_study_buffer.played_timeline.module[m], buffer.played_timeline.module[last_particule+m+1-is_first]);
            for (short placement=0; placement<buffer.played_timeline.module[last_particule+m+1-is_first].Nplacements; placement++)
                buffer.played_timeline.module[last_particule+m+1-is_first].placement[placement] += Nsuperparticules;
        }

        buffer.played_timeline.Nmodules += (short)(Ninserted_modules-is_first);
        buffer.played_mod_index += (short)(Ninserted_modules-is_first);

        Ndevices = buffer.NactiveDevices+boone_or_study_buffer.NactiveDevices;
        // Sized for the worst case where no device is shared, so appending can never overrun.
        new_is_active_device = new short[Ndevices];

        System.arraycopy(buffer.is_active_device, 0, new_is_active_device, 0, buffer.NactiveDevices);
        buffer.is_active_device = new_is_active_device;

        // append only the devices not yet listed
        for (short device=0; device<boone_or_study_buffer.NactiveDevices; device++) {
            is_same = 0;
            // The bound grows as devices are appended, so duplicates inside the inserted list are
            // also skipped.
            for (short index=0; is_same==0 && index<buffer.NactiveDevices; is_same = (buffer.is_active_device[index]==boone_or_study_buffer.is_active_device[device]) ? 1 : 0, index++) {}

            if (is_same==0) {
                buffer.is_active_device[buffer.NactiveDevices] = boone_or_study_buffer.is_active_device[device];
                buffer.NactiveDevices++;
            }
        }
    }


    short get_selected_modules(short composition, FE_BUFFER_S obuffer, short module, short[] is_selected_module) {
        FE_RESOLVED_TIMELINE_S oot = obuffer.resolved_timeline;
        FE_RESOLVED_MODULE_S oom;

        for (short m=0; m<oot.Nmodules; m++) {
            oom = oot.module[m];
            if (oom.is_inner_timeline!=0)
                module = get_selected_modules(composition, get_buffer(composition, get_inner_index(composition, oom.id)), module, is_selected_module);
            else {
                // Inner timelines are flattened recursively into the same array, so it must hold
                // every leaf module. The return value is the next free index.
                is_selected_module[module++] = (short)(oom.is_selected==1 && oom.un_selectable==0 ? 1 : 0);
            }
        }

        return module;
    }


    void order_module_placement(short composition, FE_BUFFER_S obuffer, short[] NfinalParticules, short[] uin, short[] din) {
        FE_PLAYED_TIMELINE_S opt = obuffer.played_timeline;
        short i, j, m, p, e, u;

        i = 0;
        for (m=0; m<opt.Nmodules; m++)
            for (p=0; p<opt.module[m].Nplacements; p++) {
                uin[2*i+0] = m;
                uin[2*i+1] = p;
                din[i] = (short)(opt.module[m].placement[p]+find_first_event(opt.module[m]));
                // The index wraps at 4096, so past that count earlier pairs are overwritten and i
                // no longer equals the total.
                i = (short)((i+1)%4096);
            }

        // Exchange sort, ascending by first beam event tick. It is not stable, so equal ticks may
        // reorder.
        for (u=0; u<i-1; u++)
            for (j=(short)(u+1); j<i; j++) {
                if (din[j]<din[u]) {
                    switch_data(uin, (short)(2*j+0), (short)(2*u+0)); switch_data(uin, (short)(2*j+1), (short)(2*u+1));
                    switch_data(din, j, u);
                }
            }

        // After sorting by beam tick, din keeps only the bare placement of each pair.
        for (p=0; p<i; p++) {
            m = uin[2*p+0];
            u = uin[2*p+1];
            din[p] = opt.module[m].placement[u];
        }

        j = 0;
        // In-place compaction keeps only pairs whose module has events for destination 0, 1, 2 or
        // 11. It is safe because j never passes e.
        for (e=0; e<i; e++) {
            m = uin[2*e+0];
            u = count_module_events(composition, obuffer, m, (short)0, (short)0);
            p = (short)(count_module_events(composition, obuffer, m, (short)1, (short)0)+count_module_events(composition, obuffer, m, (short)2, (short)0)+count_module_events(composition, obuffer, m, (short)11, (short)0));
            if (u>0 || p>0) {
                uin[2*j+0] = uin[2*e+0]; uin[2*j+1] = uin[2*e+1]; din[j] = din[e];
                j++;
            }
        }
        // One-element array used as an output parameter.
        NfinalParticules[0] = j;
    }


    short find_first_event(FE_PLAYED_MODULE_S module) {
        short sp = -1, first;
        short[] fp = new short[4];

        fp[0] = find_event(module, (short)0, (short)0, (short)18);
        fp[1] = find_event(module, (short)0, (short)1, (short)0);
        fp[2] = find_event(module, (short)0, (short)2, (short)0);
        fp[3] = find_event(module, (short)0, (short)11, (short)0);
        for (short u=0; u<4; u++)
            sp = (short)((fp[u]>=0) ? (sp==-1) ? fp[u] : Math.min(sp, fp[u]) : sp);
        // A module with no beam event reports tick 0.
        first = (short)Math.max(sp, (short)0);

        return first;
    }


    short is_valid_module(FE_PLAYED_MODULE_S module) {
        short[] fp = new short[4];

        fp[0] = find_event(module, (short)0, (short)0, (short)18);
        fp[1] = find_event(module, (short)0, (short)1, (short)0);
        fp[2] = find_event(module, (short)0, (short)2, (short)0);
        fp[3] = find_event(module, (short)0, (short)11, (short)0);

        // Valid when the module has a destination 0 event with gun 18, or any destination 1 or 2
        // event.
        return (short)(fp[0]<0 && fp[1]<0 && fp[2]<0 ? 0 : 1);
    }


    /**
     * Returns the tick of match number occurrence_rank (0 = first), or -1 when there are fewer
     * matches. Repetition r of an element sits at delta_ticks+r. For example, delta_ticks 10 with
     * 3 repetitions gives ticks 10, 11, 12, so rank 1 returns 11 and rank -1 returns 12. An
     * electron_gun of 0 matches any event at the destination.
     */
    short find_event(FE_PLAYED_MODULE_S module, short occurrence_rank, short destination, short electron_gun) {
        short found_rank = 0;
        short destination_index, event, Nrepetitions, delta_ticks, matches_found_ticks = -1;
        int done = 0;
        int is_match;

        for (short element=0; done==0 && element<module.Nelements; element++) {
            destination_index = module.element[element].destination_index;
            event = module.element[element].event;
            delta_ticks = module.element[element].delta_ticks;
            Nrepetitions = module.element[element].Nrepetitions;
            for (short repetition=0; done==0 && repetition<Nrepetitions; repetition++) {
                is_match = ((electron_gun!=0 && destination==destination_index && electron_gun==event) || (electron_gun==0 && destination==destination_index)) ? 1 : 0;
                matches_found_ticks = ((is_match!=0) ? (short)(delta_ticks+repetition) : matches_found_ticks);
                done = (is_match==1 && occurrence_rank==found_rank) ? 1 : 0;
                found_rank = (is_match==1) ? (short)(found_rank+1) : found_rank;
            }
        }

        return matches_found_ticks;
    }


    void switch_data(short[] ptr, short index1, short index2) {
        short temp = ptr[index1];
        ptr[index1] = ptr[index2]; ptr[index2] = temp;
    }


    short get_available_boone(short composition, FE_BUFFER_S source_buffer, short particule, short Nextended_particules, short[] particule_at, short[] particule_overlap, short waiting_ns, short[] time_separation, short[] events_removed_boone, short[] won, short[] is_available_boone) {
        int is_last, is_available, is_chained;
        short next_particule, previous_particule;
        FE_PLAYED_MODULE_S[] pmodule = new FE_PLAYED_MODULE_S[2];
        short[] my_particule_overlap = new short[2];
        short[] my_particule_at = new short[2];
        short[] n_ONLY = new short[2];
        short[] n_UN = new short[2];
        short n_boone, n_leftover, n_sh;
        short boone_tag, leftover_tag;
        short my_time_separation;

        is_last = (particule>=Nextended_particules-1) ? 1 : 0;
        // The last particule wraps to 0 as its neighbour, and Nextended_particules must be
        // positive or the modulo throws.
        next_particule = (short)((particule+1)%Nextended_particules);
        previous_particule = (short)(particule-1);

        my_particule_overlap[0] = particule_overlap[particule];
        // The last particule measures against waiting_ns instead of a following module.
        my_particule_overlap[1] = (is_last==1) ? waiting_ns : particule_overlap[next_particule];
        my_particule_at[0] = particule_at[2*particule+0];
        my_particule_at[1] = particule_at[2*next_particule+0];
        pmodule[0] = source_buffer.played_timeline.module[my_particule_at[0]];
        pmodule[1] = source_buffer.played_timeline.module[my_particule_at[1]];

        // first and last event of the current and the next module
        n_ONLY[0] = find_first_event(pmodule[0]);
        n_ONLY[1] = find_first_event(pmodule[1]);
        // Rank -1 never equals a found rank, so each find_event call scans the whole module and
        // returns the tick of the last match. The max over the four categories is the latest beam
        // event, or -1 if there is none.
        n_UN[0] = (short)Math.max(find_event(pmodule[0], (short)-1, (short)0, (short)18), Math.max(find_event(pmodule[0], (short)-1, (short)1, (short)0), Math.max(find_event(pmodule[0], (short)-1, (short)2, (short)0), find_event(pmodule[0], (short)-1, (short)11, (short)0))));
        n_UN[1] = (short)Math.max(find_event(pmodule[1], (short)-1, (short)0, (short)18), Math.max(find_event(pmodule[1], (short)-1, (short)1, (short)0), Math.max(find_event(pmodule[1], (short)-1, (short)2, (short)0), find_event(pmodule[1], (short)-1, (short)11, (short)0))));

        n_boone = (short)(count_module_events(composition, source_buffer, my_particule_at[0], (short)1, (short)29)+count_module_events(composition, source_buffer, my_particule_at[0], (short)2, (short)29));

        n_leftover = (short)(count_module_events(composition, source_buffer, my_particule_at[0], (short)1, (short)23)+count_module_events(composition, source_buffer, my_particule_at[0], (short)2, (short)23));

        // Events to destinations 1 and 2, excluding gun 17.
        n_sh = (short)(count_module_events(composition, source_buffer, my_particule_at[0], (short)1, (short)0)-count_module_events(composition, source_buffer, my_particule_at[0], (short)1, (short)17)+count_module_events(composition, source_buffer, my_particule_at[0], (short)2, (short)0)-count_module_events(composition, source_buffer, my_particule_at[0], (short)2, (short)17));

        // A clear bit 0x1000 blocks modules carrying gun 29 events, and a clear bit 0x2000 blocks
        // gun 23 events.
        boone_tag = (short)(gPlayingParameters.boone_tag & 0x1000);
        leftover_tag = (short)(gPlayingParameters.boone_tag & 0x2000);

        is_available = ((boone_tag==0 && n_boone!=0) || (leftover_tag==0 && n_leftover!=0)) ? 0 : 1;

        // Gap between the tick after this module's last beam event and the next module's first
        // one. For example, overlap 100 with last event at 20, next overlap 130 with first event
        // at 5, gives 130+5-100-20-1 = 14.
        my_time_separation = (is_last==1 ? (short)(waiting_ns-my_particule_overlap[0]-n_UN[0]-1) : (short)(my_particule_overlap[1]+n_ONLY[1]-my_particule_overlap[0]-n_UN[0]-1));

        // A module with id -1 or -3 that has a predecessor continues the previous running total in
        // won.
        is_chained = (previous_particule>=0 && (pmodule[0].id==-1 || pmodule[0].id==-3)) ? 1 : 0;

        if (my_time_separation>=0) {
            time_separation[particule] = (short)(my_particule_overlap[0]+n_UN[0]+1);
        }
        else {
            // On overlap, the separation is measured the other way, from the next module's end to
            // this module's start.
            my_time_separation = (short)(my_particule_overlap[0]+n_ONLY[0]-my_particule_overlap[1]-n_UN[1]-1);
            time_separation[particule] = (short)(my_particule_overlap[1]+n_UN[1]+1);
        }

        events_removed_boone[particule] = n_boone;
        won[particule] = (short)(is_chained==1 ? won[previous_particule]+n_sh : n_sh);
        is_available_boone[particule] = (short)is_available;

        return my_time_separation;
    }


	/**  get_available_study() returns the number of ticks free for a study next to element Ielement
	 *   and fills the study start tick, the study event count, the accumulated module width and
	 *   the study permission of that element.
	 */
	short get_available_study	
		(short I0D1, FE_BUFFER_S buffer, short Ielement, short Nelements, short mod_is[], short to_start_at_tick[], short t_m, 
		short study_start_at_tick[], short study_events[], short modules_width[], short is_module_study[]) {
		// Nelements must be positive, since the modulo below throws ArithmeticException on zero.
		// With Ielement 4 of 5, isLastElement is true and Inext_element wraps to 0.
		boolean isLastElement	= Ielement >= Nelements - 1;
		short Inext_element		= (short)((Ielement + 1) % Nelements); 
		short Iprev_element		= (short)(Ielement - 1);
	
		short element_start[]		= new short[	2	];
		element_start[0]		= to_start_at_tick[ 	Ielement 		];
		// The last element's window ends at t_m, not at the wrapped first element.
		element_start[1]		= isLastElement 	? t_m : to_start_at_tick[ Inext_element ];

		short Imodule[]			= new short[	2	];
		// mod_is holds two shorts per element, and the module index is the even one.
		Imodule[0]				= mod_is[	2*Ielement		];
		Imodule[1]				= mod_is[	2*Inext_element		];
	
		FE_PLAYED_MODULE_S	playedMods[]			= new FE_PLAYED_MODULE_S[	2	];
		playedMods[0] = buffer.played_timeline.module[	Imodule[0]	];
		playedMods[1] = buffer.played_timeline.module[	Imodule[1]	];
	
		short first_event_of_module[]	= new short[	2	];
		first_event_of_module[0]	= find_first_event( playedMods[0]	);
		first_event_of_module[1]	= find_first_event( playedMods[1]	);
	
		// Each value is the largest of four find_event results for the module. Math.max works on
		// int and is cast back to short.
		short last_event_of_module0	= find_event( 	playedMods[0]	, (short)-1, (short)0,   (short)18 		);
		last_event_of_module0		= (short)Math.max( last_event_of_module0, find_event( playedMods[0]	, (short)-1, (short)1,   (short)0 ));
		last_event_of_module0		= (short)Math.max( last_event_of_module0, find_event( playedMods[0]	, (short)-1, (short)2,   (short)0 ));
		last_event_of_module0		= (short)Math.max( last_event_of_module0, find_event( playedMods[0]	, (short)-1, (short)11,	 (short)0 )); 
		short last_event_of_module1	= find_event( playedMods[1]	, (short)-1, (short)0,   (short)18 		);
		last_event_of_module1		= (short)Math.max( last_event_of_module1, find_event( playedMods[1]	, (short)-1, (short)1,   (short)0 ));
		last_event_of_module1		= (short)Math.max( last_event_of_module1, find_event( playedMods[1]	, (short)-1, (short)2,   (short)0 ));
		last_event_of_module1		= (short)Math.max( last_event_of_module1, find_event( playedMods[1]	, (short)-1, (short)11,	 (short)0 )); 
	
		short miniboone_events	= (short)(count_module_events( I0D1,	buffer, 	Imodule[0],	 (short)1, (short)29 )
									+ count_module_events( I0D1,	buffer, 	Imodule[0],	 (short)2, (short)29 ));
		short Nstudy_events		= (short)(count_module_events( I0D1,	buffer, 	Imodule[0],	 (short)1, (short)23 )
									+ count_module_events( I0D1,	buffer, 	Imodule[0],	 (short)2, (short)23 ));
	
		// Width is the count for 0 minus the count for 17, summed over 1 and 2.
		short mod_w				= (short)(count_module_events( I0D1,	buffer, 	Imodule[0],	(short)1, (short)0 )
									- count_module_events( I0D1,	buffer, 	Imodule[0],	(short)1, (short)17 ) 
									+ count_module_events( I0D1,	buffer, 	Imodule[0],	(short)2, (short)0 )
									- count_module_events( I0D1,	buffer, 	Imodule[0],	(short)2, (short)17 )); 
	
		short mods_m			= (short)(gPlayingParameters.study_tag & 0x1000);
		short mods_t			= (short)(gPlayingParameters.study_tag & 0x2000);
		// A study passes only if, for each of the two tag bits, the bit is set or its event count
		// is zero. Example: tag 0x1000, 3 events of the first kind and none of the second passes.
		boolean successfulStudy	= ( mods_m != 0 || miniboone_events == 0 ) && ( mods_t != 0 || Nstudy_events == 0 );
	
		// Free ticks from just after the last event of this module to just before the first event
		// of the next. Example: starts 10 and 30, last event 5, next first event 2 gives
		// 30+2-10-5-1 = 16 ticks, starting at tick 16.
		short study_Tw			= (short)(isLastElement 	? t_m - element_start[0] - last_event_of_module0 - 1
										: element_start[1] + first_event_of_module[1] - element_start[0] - last_event_of_module0 - 1);
		// Reads modules_width of the previous element, so entries must be filled in ascending
		// Ielement order. For Ielement 0 the width is never accumulated.
		boolean continuesPrevious	= Iprev_element >= 0 && ( playedMods[0].id == -1 || playedMods[0].id == -3 );
		if ( study_Tw >= 0 ) {
			study_start_at_tick	[ Ielement ]	= (short)(element_start[0] + last_event_of_module0 + 1);
		} else {
			// no room after this element: take the window after the next element's module
			study_Tw			= (short)(element_start[0] + first_event_of_module[0] - element_start[1] - last_event_of_module1 - 1);
			study_start_at_tick	[ Ielement ]	= (short)(element_start[1] + last_event_of_module1 + 1);
		}
		study_events			[ Ielement ]	= Nstudy_events; 
		modules_width			[ Ielement ]	= (short)(continuesPrevious ? modules_width[ Iprev_element ] + mod_w : mod_w);
		is_module_study			[ Ielement ]	= (short)(successfulStudy ? 1 : 0);

		return study_Tw;
	}

  //		get_available_study()  

	/**  FUNCTION add_modules() appends a generated module to the saved, resolved and played
	 *   timelines of the buffer
	 */	
	 void add_modules( short I0D1, FE_BUFFER_S buffer, short Id, short Nreps, short mod_is[], short t_m ) {
		FE_SAVED_TIMELINE_S saved_timeline			= buffer.saved_timeline;
		FE_RESOLVED_TIMELINE_S resolved_timeline	= buffer.resolved_timeline;
		FE_PLAYED_TIMELINE_S played_timeline		= buffer.played_timeline;
	
		// Each module lands at the old count, so Nmodules must stay below the module array length
		// (32 resolved, 256 played) or the store throws.
		short inew = saved_timeline.Nmodules;
		saved_timeline.Nmodules++;
		
		short saved_type = 0;
		saved_timeline.module[	inew	] = (FE_TUNED_MODULE_S)get_generated_module( saved_type, Id, t_m, Nreps, mod_is ); 
	
		inew = resolved_timeline.Nmodules;
		resolved_timeline.Nmodules++;	
		// Type 1 is never requested here; the saved timeline receives the type 0 module.
		saved_type = 2;
		resolved_timeline.module[	inew	] = (FE_RESOLVED_MODULE_S)get_generated_module( saved_type, Id, t_m, Nreps, mod_is ); 
	
		inew = played_timeline.Nmodules;
		played_timeline.Nmodules++;
		saved_type = 3;
		played_timeline.module[	inew	] = (FE_PLAYED_MODULE_S)get_generated_module( saved_type, Id, t_m, Nreps, mod_is );
	}

	/**  FUNCTION get_generated_module() builds a frontend generated module:
	 *   0 - tuned, 1 - saved, 2 - resolved, 3 - played; other types give null
	 */
	Object get_generated_module( short saved_type, short Id, short t_m, short Nreps, short mod_is[] ) {
		FE_SAVED_MODULE_S Msaved				= null;
		FE_TUNED_MODULE_S Mtuned				= null;
		FE_RESOLVED_MODULE_S Mresolved			= null;
		FE_PLAYED_MODULE_S Mplayed				= null;
		Object Mover							= null;					// solely as the result place-holder
		
		// single element modules
		boolean module_is_Medium_M_0		= Id == -1 || Id == -3 || Id == -5;
		// MiniBooNE modules
		boolean module_is_MediumWide_MW_1 	= Id == -1 || Id == -2;
		// prepulse only module
		boolean module_is_Compact_1			= Id == -5;
		String nameDict[] = 
			{
			"MINIBOONE (0X1D) GENERATED BY F E       ",
	        "MINIBOONE (0X12, 0X1D) GENERATED BY F E ",
			"STUDY (0X17) GENERATED BY F E           ",
			"STUDY (0X12, 0X17) GENERATED BY F E     ",
			"PREPULSE (0X12) GENERATED BY F E        "
			};

		switch ( saved_type ) {
		case 0:
			Mtuned = new FE_TUNED_MODULE_S( );
			Mtuned.id = Id;
			// Attribute ids run 1..7, all with source 2. Only slots 2, 4 and 5 get parameters; the
			// others stay 0.
			Mtuned.Nattributes = 7;
			Mtuned.attribute	= new FE_ATTRIBUTE_S[ Mtuned.Nattributes ];
			for ( int Ia = 0; Ia < 7; Ia++ ) {
				Mtuned.attribute[Ia] = new FE_ATTRIBUTE_S( );
				Mtuned.attribute[Ia].id = (short)( 1 + Ia );
				Mtuned.attribute[Ia].source	= 2;
			}
			Mtuned.attribute[2].parameter	= (short)( module_is_Medium_M_0 ? 1 : 2 );
			Mtuned.attribute[4].parameter	= (short)3;
			Mtuned.attribute[5].parameter	= t_m;
			Mover = Mtuned;
			break;
		case 1:
			Msaved = new FE_SAVED_MODULE_S( );
			Msaved.id = Id;
			Msaved.category = 2;
			Msaved.state = (short)(module_is_MediumWide_MW_1 ? 9 : 9); 
			Msaved.is_approved = 1;
			// Maps Id -1..-5 to entries 0..4. Any other Id throws ArrayIndexOutOfBoundsException
			// here.
			setString( nameDict[-Id - 1], Msaved.name);
			setString( "TLG FRONTEND            ", Msaved.owners_name);
			setString( "TLG FRONTEND            ", Msaved.approved_by);
			// Four attributes give one element pair and six give two, matching Nelements. Slots 0
			// and 1 are fixed, and element Ielem uses slots 2+2*Ielem and 3+2*Ielem.
			Msaved.Nattributes = (short)(module_is_Medium_M_0	? 4 : 6	);
			Msaved.Nelements = (short)(module_is_Medium_M_0 ? 1 : 2);
			Msaved.attribute = new FE_ATTRIBUTE_S[ Msaved.Nattributes ];
			for ( int Ia = 0; Ia < Msaved.Nattributes; Ia++ ) {
				Msaved.attribute[ Ia ] = new FE_ATTRIBUTE_S( );
			}
			Msaved.attribute[0].id = 11;
			Msaved.attribute[0].source = 1;
			Msaved.attribute[0].parameter	= (short)(module_is_Medium_M_0 ? 1 : 2);
			Msaved.attribute[1].id = 15;
			Msaved.attribute[1].source = 1;
			Msaved.attribute[1].parameter	= (short)1;
			for ( int Ielem = 0; Ielem < (Msaved.Nattributes - 2)/2; Ielem++ ) {
				final short 	FE_intMAN_PARAMETER_IDS[] = { 16, 17 };
				int strindex = 2;
				Msaved.attribute[strindex + 2*Ielem +0].id    		= FE_intMAN_PARAMETER_IDS[ 0 ]; 
				Msaved.attribute[strindex + 2*Ielem +0].element_index	= (short)Ielem;
				Msaved.attribute[strindex + 2*Ielem +0].source		= 1;
				Msaved.attribute[strindex + 2*Ielem +0].parameter	= (short)(1*Ielem);
				Msaved.attribute[strindex + 2*Ielem +1].id    	  		= FE_intMAN_PARAMETER_IDS[ 1 ];		
				Msaved.attribute[strindex + 2*Ielem +1].element_index	= (short)Ielem;
				Msaved.attribute[strindex + 2*Ielem +1].source		= 1;				
				Msaved.attribute[strindex + 2*Ielem +1].parameter	= (short)(!module_is_Medium_M_0 && Ielem==0 ? 1 : 1);
			}
			Msaved.element = new FE_SAVED_ELEMENT_S[ Msaved.Nelements ];
			for ( int Ielem = 0; Ielem < Msaved.Nelements; Ielem++ ) {
				Msaved.element[ Ielem ] = new FE_SAVED_ELEMENT_S( );
				Msaved.element[ Ielem ].destination_index	= (short)(!module_is_Medium_M_0 && Ielem == 0 ? 0 : 1); 			
				// Id -5 always gets 18. In two-element modules element 0 gets 18, and the rest get
				// 29 for Id -1 or -2, otherwise 23.
				Msaved.element[ Ielem ].event		= (short)( module_is_Compact_1 			? 18	:
												(!module_is_Medium_M_0 && Ielem == 0 	? 18	:		
												(module_is_MediumWide_MW_1 				? 29	: 23 )));	
				Msaved.element[ Ielem ].state[1]	= (short)((!module_is_Medium_M_0 && Ielem == 0) ? 7 	:						 		
												(module_is_MediumWide_MW_1 				? 4 	: 4 ) );
			}
			Mover = Msaved;
			break;
		case 2:
			Mresolved = new FE_RESOLVED_MODULE_S( );
			Mresolved.id = Id;
			Mresolved.state = (short)(module_is_MediumWide_MW_1 ? 19 : 19); 
			Mresolved.is_module_active = 1;
			// Uses mod_is[0] before the played build sorts it.
			Mresolved.start_tick = ( Nreps != 0 ? mod_is[0] : 0 );
			Mresolved.delta_ticks = (short)((module_is_Medium_M_0 ? 1 : 2));
			Mresolved.Nrepetitions = Nreps;
			Mresolved.type_of_placement = 3;
			Mresolved.end_tick = t_m;
			Mresolved.total_tick = t_m;
			Mresolved.width = (short)(module_is_Medium_M_0 ? 1 : 2);
			Mresolved.supercycle_width = (short)(module_is_Medium_M_0 ? 1 : 2);
			Mresolved.minimum_start_tick = (short)-1;
			Mresolved.minimum_repeat_period = (short)(module_is_Medium_M_0 ? 1 : 2);
			Mresolved.maximum_repetitions = (short)-1;
			Mresolved.maximum_end_tick = (short)-1;
			Mresolved.is_ntf_on = 1;
			Mresolved.is_selected = 1;
			Mresolved.un_selectable = 0;
			Mresolved.Nelements = (short)(module_is_Medium_M_0 ? 1 : 2);
			Mresolved.element = new FE_RESOLVED_ELEMENT_S[ Mresolved.Nelements ];
			for ( int Ielem = 0; Ielem < Mresolved.Nelements; Ielem++ ) {
				Mresolved.element[ Ielem ] = new FE_RESOLVED_ELEMENT_S( );
				Mresolved.element[ Ielem ].destination_index	= (short)(module_is_Compact_1 			? 0 	:
																(!module_is_Medium_M_0 && Ielem == 0 	? 0 	: 1 ));
				Mresolved.element[ Ielem ].event		= (short)( module_is_Compact_1			? 18	:
															(!module_is_Medium_M_0 && Ielem == 0 	? 18 	:		
															(module_is_MediumWide_MW_1 				? 29 	: 23 )));
				Mresolved.element[ Ielem ].state[1]	= (short)((module_is_Compact_1				?	7	: 	
															(!module_is_Medium_M_0 && Ielem == 0 	?	7 	:						 		
															(module_is_MediumWide_MW_1 				? 	4 	: 	4 ) )));
				Mresolved.element[ Ielem ].delta_ticks	= (short)(1*Ielem);
				Mresolved.element[ Ielem ].Nrepetitions	= (short)(!module_is_Medium_M_0 && Ielem == 0 ? 1: 1 );
				Mresolved.element[ Ielem ].holdoff_ticks	= 1;
			}
			Mover = Mresolved;
			break;
		case 3:
			Mplayed = new FE_PLAYED_MODULE_S( );
			Mplayed.id = Id;
			Mplayed.state = (short)(module_is_Compact_1 		? 0 : 
				(module_is_MediumWide_MW_1 						? 19 :
				19));
			Mplayed.width = (short)(module_is_Compact_1 ? 1 : module_is_Medium_M_0 ? 1 : 2);
			Mplayed.is_ntf_on = 1;
			Mplayed.Nelements = (short)(module_is_Compact_1 ? 1 : module_is_Medium_M_0 ? 1 : 2);
			Mplayed.Nplacements = Nreps;
			Mplayed.element = new FE_PLAYED_ELEMENT_S[ Mplayed.Nelements ];
			for ( int Ielem = 0; Ielem < Mplayed.Nelements; Ielem++ ) {
				Mplayed.element[ Ielem ] = new FE_PLAYED_ELEMENT_S( );
				Mplayed.element[ Ielem ].destination_index	= (short)(module_is_Compact_1 ? 0 :
																( !module_is_Medium_M_0 && Ielem == 0 	? 0 	: 1 ));
				Mplayed.element[ Ielem ].event		= (short)(module_is_Compact_1		? 18	:
														( !module_is_Medium_M_0 && Ielem == 0 	? 18 		:		
														(module_is_MediumWide_MW_1 				? 29 		:	23 )));
				Mplayed.element[ Ielem ].state[1]	= (short)(!module_is_Medium_M_0 && Ielem == 0 	? 7 : 3 ); 	
				Mplayed.element[ Ielem ].delta_ticks	= (short)(1*Ielem);
				Mplayed.element[ Ielem ].Nrepetitions	= (short)(module_is_Compact_1		? 1	:
														( !module_is_Medium_M_0 && Ielem == 0 	? 1 : 1 ));
			}
			// sort the placements in ascending order
			int ja, ia;
			// Sorts the first Nreps entries of mod_is in place, ascending, so the caller's array
			// is changed. add_modules builds the resolved module before this, so its start_tick
			// takes mod_is[0] before sorting. Zero or one placement skips the loop.
			for ( ia = 0; ia < Nreps - 1; ia++)  {
				for ( ja = ia+1; ja < Nreps; ja++)  {
					if ( mod_is[ia] > mod_is[ja] ) {
						short is			= mod_is[ia];
						mod_is[ia]	= mod_is[ja];
						mod_is[ja]	= is;
					}
				}
			}
			// A negative Nreps throws NegativeArraySizeException here. Zero gives an empty
			// placement array.
			Mplayed.placement = new short[ Mplayed.Nplacements ];
			for (ia = 0; ia < Nreps; ia++) {
				Mplayed.placement[ia]	= mod_is[ia];
			}	
			Mover = Mplayed;
			break;
		default:
			break;
		}
		return Mover;
	}

  //		get_generated_module()
	
	/**  FUNCTION enable_mdat() - level is clamped to 0..15, value to 0..1
	 */
	void enable_mdat( short Level, short Value ) {
		// Out-of-range arguments are clamped instead of rejected: level -3 writes slot 0, level 20
		// writes slot 15. The arrays need at least 16 entries.
		if ( Level < 0 ) Level = 0;
		if ( Level > 15 ) Level = 15;
		if ( Value < 0 ) Value = 0;
		if ( Value > 1 ) Value = 1;
		gPlayingParameters.is_mdat_enabled[ Level ] = Value;
	}

	/**  FUNCTION enable_states() - level is clamped to 0..15, value to 0..1
	 */
	void enable_states( short Level, short Value ) {
		if ( Level < 0 ) Level = 0;
		if ( Level > 15 ) Level = 15;
		if ( Value < 0 ) Value = 0;
		if ( Value > 1 ) Value = 1;
		gPlayingParameters.is_states_enabled[ Level ] = Value;
	}

	
	/**  FUNCTION get_buffer() - 0 selects the tested buffer, 1 the next placed buffer;
	 *   a negative global_index selects the outer buffer
	 */
	FE_BUFFER_S get_buffer( short currentChar, short global_index ) {
		// A negative global_index selects the outer buffer. Any currentChar other than 0 or 1
		// returns null.
		boolean	isSetGlobalIndex = global_index >= 0;
		FE_BUFFER_S ret_buffer = null;
		switch ( currentChar ) {
		case 0:
			ret_buffer = isSetGlobalIndex ?  gTestedBuffer.inner[ global_index ] : gTestedBuffer.outer;
			break;
		case 1:
			if ( gGlobalPlayingControl.type_of_timeline == 1 ) {
				ret_buffer = isSetGlobalIndex ?  gPlacedBuffer.next_continuous_inner[ global_index ] : gPlacedBuffer.next_continuous_outer;
			} else {
				ret_buffer = isSetGlobalIndex ?  gPlacedBuffer.next_oneshot_inner[ global_index ] : gPlacedBuffer.next_oneshot_outer;
			}
			break;
		default:
			break;
		}
		return ret_buffer;
	}

	/**  FUNCTION get_inner_index() - index of the inner buffer holding timeline id, -1 if none
	 */
	short get_inner_index( short currentChar, short id ) {
		short global_index = -1;
		boolean	isFound = false;
		// Scans the 16 inner slots and stops at the first match. Empty slots are skipped, and -1
		// means no match.
		for ( short Iwheel =0; !isFound  && (Iwheel < 16); Iwheel++ ) {
			FE_BUFFER_S global_buffer;
			if ( currentChar == 0 ) {
				global_buffer = gTestedBuffer.inner[ Iwheel ];
			} else if ( gTimelinePlayingControl.type == 1 ) {
				global_buffer = gPlacedBuffer.next_continuous_inner[ Iwheel ];
			} else {
				global_buffer = gPlacedBuffer.next_oneshot_inner[ Iwheel ];
			}
			isFound = global_buffer != null && global_buffer.saved_timeline != null && global_buffer.saved_timeline.id == id;
			global_index = isFound ? Iwheel : global_index;
		}
		return global_index;
	}

	/**  FUNCTION merge2()
	 */
	short merge2( short HighWord, short LowWord) {
		// LowWord is added, not ORed, so it must lie in 0..255. Example: 0x12 and 0x34 give
		// 0x1234, but 0x12 and -1 give 0x11FF.
		return (short)( HighWord*	0x100	+ LowWord );			// high byte and low byte into one short
	}


	/**  FUNCTION get_booster_count() - sum of placements times repetitions of the counted elements
	 */
	short get_booster_count( FE_BUFFER_S Btiming_group, short cycerr, short require_ntf ) {
		short Ibooster_total = 0;
		short Nmodule = 0;
		FE_PLAYED_TIMELINE_S	is_an_asked_cycle	= Btiming_group.played_timeline;
		// A buffer with no played timeline counts as 0.
		if ( is_an_asked_cycle == null ) return Ibooster_total;

		for ( Nmodule =0; Nmodule < is_an_asked_cycle.Nmodules; Nmodule++ ) {
			FE_PLAYED_MODULE_S played_module = is_an_asked_cycle.module[ Nmodule ];
			for ( short Nelement = 0; Nelement < played_module.Nelements; Nelement++ ) {
				FE_PLAYED_ELEMENT_S 	played_element	= played_module.element[ Nelement ];
				short destination_index		= played_element.destination_index;
				short allowedDD				= (short)11;
				short eventm0				= played_element.event;
				// An element counts if its destination is 0..2 or 11 and its event is not 17. A
				// nonzero require_ntf also demands NTF on the module, and a nonzero cycerr
				// excludes that event.
				boolean	isDestinationOk = ( destination_index <= 2 || destination_index == allowedDD )
										&& eventm0 != 17 
										&& ( require_ntf == 0 || played_module.is_ntf_on != 0 )
										&& ( eventm0 != cycerr || cycerr == 0 );
				// Example: 3 placements times 2 repetitions adds 6. The compound += narrows to
				// short, so large totals wrap.
				Ibooster_total += isDestinationOk ? played_module.Nplacements * played_module.element[ Nelement ].Nrepetitions  : 0;
			}
		}
		return Ibooster_total;
	}


    void setup_ntf(short double_condition, FE_BUFFER_S buffer) {
        FE_PLAYING_PARAMETERS_S pips = gPlayingParameters;
        // The single case (double_condition 0) uses entry 1 of both desired_ntf_percent and
        // ntf_index, and result slot 5.
        short target_ntf_percent = (0 == double_condition) ? pips.desired_ntf_percent[1] : pips.desired_ntf_percent[0];
        // One-element holder. Element 0 bounds the module loop below after order_module_placement.
        short[] active_modules = {0};
        short[] location = gLocation;
        short[] placement = gPlacement;

        /*****************************/
        /* check for NULL POINTER    */
        /*****************************/
        FE_PLAYED_TIMELINE_S Ptl = buffer.played_timeline;
        if (null == Ptl) {
            return;
        }

        /**********************************************************/
        /* THE FOLLOWING LINE PRODUCES THE MODULE POSITION ARRAY  */
        /**********************************************************/
        order_module_placement(double_condition, buffer, active_modules, location, placement);

        int ntf_slot;
        if (0 == double_condition) {
            ntf_slot = 5;
        } else if (1 == gGlobalPlayingControl.type_of_timeline) {
            ntf_slot = 3;
        } else {
            ntf_slot = 4;
        }

        // Cleared first, so the slot reads 0 whenever NTF is off or the target is not positive.
        pips.computed_ntf_percent[ntf_slot] = 0;

        if (0 != pips.is_ntf_on && 0 < target_ntf_percent) {
            short booster_count = get_booster_count(buffer, (short) 18, (short) 1);
            int side = (0 == double_condition) ? 1 : 0;
            short ntf_index = pips.ntf_index[side];
            short Nntf_stealable = gGlobalParameters.ntf_param[ntf_index][1];
            short ntf_is_active = 0;
            short mod_pos = 0;
            short steal_count = 0;
            int is_armed = 0;
            int in_ntf_pulse = 0;
            int max_pulses = 0;
            pips.max_ntf_pulses[1] = 0;
            pips.max_ntf_pulses[0] = 0;

            // scale the percentage down when more pulses are wanted than allowed
            if (booster_count > 0 && max_pulses > 0 && (short) (target_ntf_percent * booster_count / 100) > max_pulses) {
                short closest_index = get_closest_ntf_index((short) (max_pulses * 100 / booster_count));
                target_ntf_percent = gGlobalParameters.ntf_param[closest_index][0];
                Nntf_stealable = gGlobalParameters.ntf_param[closest_index][1];
            }

            // A limit of 0 means a pulse only on every Nntf_stealable-th armed event. A nonzero
            // limit means a pulse on the other armed events until ntf_is_active reaches limit - 1.
            short ntf_limit;
            if (target_ntf_percent <= 50) {
                ntf_limit = 0;
            } else if (0 == Nntf_stealable) {
                // With no stealable count, steal_count never equals 0 after its increment, so
                // every armed event may pulse. booster_count + 1 keeps the cap at booster_count.
                ntf_limit = (short) (booster_count + 1);
            } else if (booster_count < Nntf_stealable) {
                // Fewer boosters than the stealable count: the count becomes the wanted share. For
                // example, 80 percent of 4 gives 3 and a limit of 4.
                Nntf_stealable = (short) (target_ntf_percent * booster_count / 100);
                ntf_limit = (short) (Nntf_stealable + 1);
            } else if (booster_count % Nntf_stealable > 0) {
                // steals cannot be evenly distributed
                ntf_limit = (short) (target_ntf_percent * booster_count / 100 + 1);
            } else {
                // Even split: with 12 boosters and 3 stealable, 12 / 3 * 2 + 1 = 9, so pulses stop
                // once 8 are active.
                ntf_limit = (short) (booster_count / Nntf_stealable * (Nntf_stealable - 1) + 1);
            }

            pips.ntf_flag[ntf_slot] = ntf_limit;
            // No boosters records 0 stealable, and the loop below does not run.
            pips.Nntf_stealable[ntf_slot] = (booster_count != 0) ? Nntf_stealable : (short) 0;

            /************************************************/
            /* CYCLE THROUGH ALL THE TL EVENTS              */
            /************************************************/
            for (; booster_count != 0 && mod_pos < active_modules[0]; mod_pos++) {
                // location holds pairs. The first item of each pair is the module index.
                short mod_index = location[2 * mod_pos + 0];
                FE_PLAYED_MODULE_S module = Ptl.module[mod_index];
                for (short ev_index = 0; ev_index < module.Nelements; ev_index++) {
                    int is_boundary = (module.element[ev_index].destination_index < 3
                            && module.element[ev_index].event == 18) ? 1 : 0;
                    // The ternary binds last, so an element is eligible only when none of the four
                    // tests hold: destination_index below 3 or equal to 11, event neither 18 nor
                    // 17, and the module's is_ntf_on nonzero.
                    int is_eligible = (module.element[ev_index].destination_index >= 3
                            && module.element[ev_index].destination_index != 11)
                            || module.element[ev_index].event == 18
                            || module.element[ev_index].event == 17
                            || module.is_ntf_on == 0 ? 0 : 1;
                    // Per-element state machine: a boundary arms and ends any pulse, the first
                    // eligible element after it may start a pulse, and later eligible elements
                    // extend that pulse until the next boundary. Each counted element adds its
                    // Nrepetitions, not 1.
                    if (is_boundary != 0) {
                        // a boundary event arms the next eligible event
                        is_armed = 1;
                        in_ntf_pulse = 0;
                    } else if (is_eligible != 0 && is_armed != 0) {
                        is_armed = 0;
                        steal_count++;
                        if (steal_count == Nntf_stealable) {
                            steal_count = 0;
                            if (ntf_limit == 0) {
                                in_ntf_pulse = 1;
                                ntf_is_active += module.element[ev_index].Nrepetitions;
                            }
                        } else if (ntf_limit != 0 && ntf_is_active < ntf_limit - 1) {
                            in_ntf_pulse = 1;
                            ntf_is_active += module.element[ev_index].Nrepetitions;
                        }
                    } else if (is_eligible != 0 && in_ntf_pulse != 0) {
                        ntf_is_active += module.element[ev_index].Nrepetitions;
                    }
                }
            }

            /****************************************/
            /* RETURN DEVICE "NTF" AS PERCENT       */
            /****************************************/
            short computed_percent = (booster_count != 0) ? (short) (100 * ntf_is_active / booster_count) : (short) 0;
            pips.computed_ntf_percent[ntf_slot] = computed_percent;
        }
    }


    int populate_module_devices(FE_SAVED_MODULE_S module) {
        int error = 0;

        // Stops at the first device-sourced attribute whose device id has no setting and returns
        // 3. Attributes before it keep their new values. The first matching setting is used.
        for (int i = 0; error == 0 && i < module.Nattributes; i++) {
            // source 3: the value comes from a device setting
            if (module.attribute[i].source == 3) {
                int id = module.attribute[i].device_index;
                int is_found = 0;
                for (int j = 0; is_found == 0 && j < gFeSetup.Ndevices; j++) {
                    is_found = (gDeviceSetting[j].id == id) ? 1 : 0;
                    if (is_found != 0) {
                        module.attribute[i].parameter = gDeviceSetting[j].new_setting;
                    }
                }
                if (is_found == 0) {
                    error = 3;
                }
            }
        }

        return (error);
    }


    int populate_timeline_devices(FE_SAVED_TIMELINE_S timeline) {
        int error = 0;

        // Stops at the first device-sourced attribute whose device id has no setting and returns
        // 3. Attributes before it keep their new values. The first matching setting is used.
        for (int i = 0; error == 0 && i < timeline.Nattributes; i++) {
            // source 3: the value comes from a device setting
            if (timeline.attribute[i].source == 3) {
                int id = timeline.attribute[i].device_index;
                int is_found = 0;
                for (int j = 0; is_found == 0 && j < gFeSetup.Ndevices; j++) {
                    is_found = (gDeviceSetting[j].id == id) ? 1 : 0;
                    if (is_found != 0) {
                        timeline.attribute[i].parameter = gDeviceSetting[j].new_setting;
                    }
                }

                if (is_found == 0) {
                    error = 3;
                }
            }
        }

        return (error);
    }


    void setup_resolved_timeline(FE_BUFFER_S buffer,
                                 short current_switching_length,
                                 short[] temporary_placement) {

        int i, j, is_found;
        short[] legal = new short[3];
        int d1, d2;

        legal[0] = 0;
        legal[1] = 0;
        legal[2] = 1;

        FE_SAVED_TIMELINE_S timeline = buffer.saved_timeline;

        /*****************************/
        /* Create unique device List */
        /*****************************/
        buffer.NactiveDevices = 0;
        // Slots hold distinct device indices in first-seen order. -1 marks an unused slot, and
        // NactiveDevices counts the filled ones.
        buffer.is_active_device = new short[256];
        for (i = 0; i < 256; i++) {
            buffer.is_active_device[i] = -1;
        }
        for (i = 0; i < timeline.Nattributes; i++) {
            if (timeline.attribute[i].source == 3) {
                is_found = 0;
                for (j = 0; is_found == 0 && j < buffer.NactiveDevices; j++) {
                    is_found = (buffer.is_active_device[j] == timeline.attribute[i].device_index) ? 1 : 0;
                }
                if (is_found == 0) {
                    buffer.is_active_device[buffer.NactiveDevices] = timeline.attribute[i].device_index;
                    buffer.NactiveDevices++;
                }
            }
        }

        buffer.resolved_timeline = new FE_RESOLVED_TIMELINE_S();
        FE_RESOLVED_TIMELINE_S resolved_timeline = buffer.resolved_timeline;

        resolved_timeline.id = timeline.id;
        resolved_timeline.state = timeline.state;

        populate_timeline_devices(timeline);

        // If an attribute id appears twice, the later one wins.
        for (i = 0; i < timeline.Nattributes; i++) {
            switch (timeline.attribute[i].id) {
                case 256:
                    resolved_timeline.start_of_supercycle = timeline.attribute[i].parameter;
                    break;
                case 257:
                    resolved_timeline.length_of_supercycle = timeline.attribute[i].parameter;
                    break;
                default:
                    break;
            }
        }

        // temporary placement holds (is_set, value) pairs for start and length
        for (i = 0; (null != temporary_placement) && i < 2; i++) {
            d1 = temporary_placement[2 * i + 0];
            d2 = temporary_placement[2 * i + 1];
            switch (d1 != 0 ? i : -1) {
                case 0:
                    resolved_timeline.start_of_supercycle = (short) d2;
                    break;
                case 1:
                    resolved_timeline.length_of_supercycle = (short) d2;
                    break;
                default:
                    break;
            }
        }

        // Filled in only after all overrides, so every module sees the final start and length.
        // legal[2] stays 1.
        legal[0] = resolved_timeline.start_of_supercycle;
        legal[1] = resolved_timeline.length_of_supercycle;

        resolved_timeline.Nmodules = timeline.Nmodules;
        for (i = 0; i < resolved_timeline.Nmodules; i++) {
            setup_resolved_module(buffer, (short) i, legal, temporary_placement);
        }

        // A length of 0 means none was given. It is then taken from the latest module end_tick,
        // which requires the modules to be resolved first.
        if (resolved_timeline.length_of_supercycle == 0) {
            for (i = 0; i < resolved_timeline.Nmodules; i++) {
                resolved_timeline.length_of_supercycle = (short) Math.max(
                        resolved_timeline.length_of_supercycle,
                        resolved_timeline.module[i].end_tick);
            }
        }

        // reduce the repetitions of contributing modules when the boone or study pulse count exceeds its rate

        short boone_is_active = (short) (gPlayingParameters.boone_tag & 0x100);
        short study_is_active = (short) (gPlayingParameters.study_tag & 0x100);
        short boone_use_low_limit = (short) (gPlayingParameters.boone_tag & 0x200);
        short study_use_low_limit = (short) (gPlayingParameters.study_tag & 0x200);

        // At least 1, so an empty supercycle still yields a defined target.
        short ms_per_supercycle = (short) Math.max(resolved_timeline.length_of_supercycle, 1);
        // Rate times supercycle length over 1500, truncated. For example, min(6, 5) = 5 with a
        // 3000 length gives 10 pulses.
        short boone_target_pulses_per_supercycle = (short) (int) ((float) (Math.min(gPlayingParameters.max_boone_rate, gPlayingParameters.desired_boone_rate) * ms_per_supercycle) / 1500.0);
        short study_target_pulses_per_supercycle = (short) (int) ((float) (Math.min(gPlayingParameters.max_study_rate, gPlayingParameters.desired_study_rate) * ms_per_supercycle) / 1500.0);

        // Dialing down runs only when current_switching_length is -1 and at least one tag has bit
        // 0x200 set.
        if (-1 == current_switching_length && (0 != boone_use_low_limit || 0 != study_use_low_limit)) {
            int[] frontend_list = new int[256];
            short boone_pulse_count = 0, boone_max_repetitions = 0, boone_contributor_count = 0;
            short study_pulse_count = 0, study_max_repetitions = 0, study_contributor_count = 0;
            short repetition_adjustment = 0;

            boone_pulse_count = (short) (estimate_events(buffer, (short) 1, (short) 29) + estimate_events(buffer, (short) 2, (short) 29));

            // Only modules that contribute events on sides 1 or 2 are listed. The largest
            // per-module count sets the divisor below.
            for (i = 0; boone_use_low_limit != 0 && i < resolved_timeline.Nmodules; i++) {
                repetition_adjustment = (short) (estimate_module_events(buffer, (short) i, (short) 1, (short) 29) + estimate_module_events(buffer, (short) i, (short) 2, (short) 29));
                boone_max_repetitions = (short) Math.max(boone_max_repetitions, repetition_adjustment);
                if (repetition_adjustment > 0) {
                    frontend_list[boone_contributor_count++] = i;
                }
            }

            if (boone_is_active != 0 && boone_use_low_limit != 0 && boone_pulse_count > boone_target_pulses_per_supercycle) {
                // Truncates toward zero. A target of 10 pulses with 4 contributors of up to 5
                // repetitions each gives 10 / 20 = 0.5, so 0 repetitions.
                repetition_adjustment = (short) (boone_target_pulses_per_supercycle / (float) (boone_contributor_count * boone_max_repetitions));
                for (j = 0; j < boone_contributor_count; j++) {
                    int fe_index = frontend_list[j];
                    FE_RESOLVED_MODULE_S detail = resolved_timeline.module[fe_index];
                    disp_log("DIAL DOWN MINIBOONE : Module [ " + detail.id + " ] Repetitions Reduced To " + repetition_adjustment, 0, 1);
                }
            }

            for (i = 0; boone_is_active != 0 && boone_use_low_limit != 0 && boone_pulse_count > boone_target_pulses_per_supercycle && i < boone_contributor_count; i++) {
                resolved_timeline.module[frontend_list[i]].Nrepetitions = (short) (boone_target_pulses_per_supercycle / (float) (boone_contributor_count * boone_max_repetitions));
            }

            study_pulse_count = (short) (estimate_events(buffer, (short) 1, (short) 23) + estimate_events(buffer, (short) 2, (short) 23));

            // frontend_list is refilled from index 0. The BOONE entries are no longer needed at
            // this point.
            for (i = 0; study_use_low_limit != 0 && i < resolved_timeline.Nmodules; i++) {
                repetition_adjustment = (short) (estimate_module_events(buffer, (short) i, (short) 1, (short) 23) + estimate_module_events(buffer, (short) i, (short) 2, (short) 23));
                study_max_repetitions = (short) Math.max(study_max_repetitions, repetition_adjustment);
                if (repetition_adjustment > 0) {
                    frontend_list[study_contributor_count++] = i;
                }
            }

            if (study_is_active != 0 && study_use_low_limit != 0 && study_pulse_count > study_target_pulses_per_supercycle) {
                repetition_adjustment = (short) (study_target_pulses_per_supercycle / (float) (study_contributor_count * study_max_repetitions));
                for (j = 0; j < study_contributor_count; j++) {
                    int fe_index = frontend_list[j];
                    FE_RESOLVED_MODULE_S detail = resolved_timeline.module[fe_index];
                    disp_log("DIAL DOWN STUDY : Module [ " + detail.id + " ] Repetitions Reduced To " + repetition_adjustment, 0, 1);
                }
            }

            for (i = 0; study_is_active != 0 && study_use_low_limit != 0 && study_pulse_count > study_target_pulses_per_supercycle && i < study_contributor_count; i++) {
                resolved_timeline.module[frontend_list[i]].Nrepetitions = (short) (study_target_pulses_per_supercycle / (float) (study_contributor_count * study_max_repetitions));
            }
        }

        if (0 != gPlayingParameters.is_chl_synch_on) {
            short granularity_in_ticks = (short) Math.max(gPlayingParameters.chl_synch_ticks, 1);
            // Rounds the length up to a multiple of the sync granularity. For example, length 1000
            // with granularity 150 gives remainder 100, so the length becomes 1050. The
            // granularity is clamped to at least 1 so the modulo never divides by zero.
            short remainder = (short) (resolved_timeline.length_of_supercycle % granularity_in_ticks);
            resolved_timeline.length_of_supercycle += (0 != remainder) ? ((short) (granularity_in_ticks - remainder)) : ((short) (0));
        }

        // The switching length is never shorter than the rounded length. It must be computed after
        // rounding and after every module is resolved.
        resolved_timeline.switching_length_of_supercycle = resolved_timeline.length_of_supercycle;
        for (i = 0; i < resolved_timeline.Nmodules; i++) {
            resolved_timeline.switching_length_of_supercycle = (short) Math.max(
                    resolved_timeline.switching_length_of_supercycle,
                    resolved_timeline.module[i].switching_end_tick);
        }

        return;
    }


    void calculate_computed_attributes(FE_RESOLVED_MODULE_S module, short[] limits) {
        int i;
        short end_tick_limit;
        short is_inner_timeline;
        short inner_width;

        end_tick_limit = limits[1];
        is_inner_timeline = module.is_inner_timeline;
        // limits[2] is used only for inner timelines, whose width and supercycle_width come
        // straight from it.
        inner_width = is_inner_timeline != 0 ? limits[2] : (short) 0;

        /****************************************************************/
        /* MODULE-enabled overlap of events:                            */
        /* an event may overlap with those of the next repetition       */
        /****************************************************************/
        if (module.overlap_ticks > 0) {
            /* first find the deepest event */
            i = 0;
            short base_tick = 0;
            while (is_inner_timeline == 0 && i < module.Nelements) {
                // Reach of an element: delta + (repetitions - 1) + holdoff. Elements (2, 3, 4) and
                // (0, 1, 1) reach 8 and 1, so base_tick is 8.
                base_tick = (short) Math.max(base_tick, module.element[i].delta_ticks
                        + Math.max(module.element[i].Nrepetitions - 1, 0)
                        + module.element[i].holdoff_ticks);
                i++;
            }
            i = 0;
            short overlap_limit = 0;
            // The overlap limit is the largest gap between base_tick and an element's own span.
            // With the example above that is max(8 - 6, 8 - 1) = 7, so a requested overlap of 10
            // is cut to 7. Inner timelines skip both loops, so their overlap becomes 0.
            while (is_inner_timeline == 0 && i < module.Nelements) {
                overlap_limit = (short) Math.max(overlap_limit, base_tick
                        - (Math.max(module.element[i].Nrepetitions - 1, 0)
                        + module.element[i].holdoff_ticks));
                i++;
            }
            module.overlap_ticks = (short) (Math.min(module.overlap_ticks, Math.max(overlap_limit, 0)));
        }

        /********************************************************/
        /* setup the effective period we will use               */
        /********************************************************/
        module.width = is_inner_timeline != 0 ? inner_width : ((short) 0);
        i = 0;
        while ((is_inner_timeline == 0) && i < module.Nelements) {
            module.width = (short) Math.max(module.width, module.element[i].delta_ticks
                    + Math.max(module.element[i].Nrepetitions - 1, 0)
                    + module.element[i].holdoff_ticks - (module.overlap_ticks));
            i++;
        }
        module.minimum_repeat_period = (short) Math.max(module.width, module.minimum_repeat_period);

        module.supercycle_width = (is_inner_timeline != 0) ? inner_width : ((short) 0);
        i = 0;
        while ((is_inner_timeline == 0) && i < module.Nelements) {
            module.supercycle_width = (short) Math.max(module.supercycle_width,
                    module.element[i].delta_ticks
                            + Math.max(module.element[i].Nrepetitions - 1, 0)
                            + Math.min(module.element[i].holdoff_ticks, get_ramp_length(module.element[i].event))
                            - (module.overlap_ticks));
            i++;
        }

        // A zero limit leaves end_tick unchanged.
        if (0 != end_tick_limit)        // limit the end to the primary's end
        {
            module.end_tick = (short) Math.min(module.end_tick, end_tick_limit);
        }

        // -1 marks an absent attribute
        if (-1 != module.minimum_start_tick) {
            module.start_tick = (short) Math.max(module.start_tick, module.minimum_start_tick);
        }

        if (-1 != module.minimum_repeat_period) {
            module.delta_ticks = (short) Math.max(module.delta_ticks, module.minimum_repeat_period);
        }

        if (-1 != module.maximum_repetitions) {
            module.Nrepetitions = (short) (Math.min(module.Nrepetitions, module.maximum_repetitions));
        }

        if (-1 != module.maximum_end_tick) {
            module.end_tick = (short) (Math.min(module.end_tick, module.maximum_end_tick));
        }

        // Repetitions may not start closer than the module width, which already has the allowed
        // overlap taken off.
        module.delta_ticks = (short) Math.max(module.delta_ticks, module.width);
        switch (module.type_of_placement) {
            case 1:
                module.end_tick = (0 == module.Nrepetitions) ?
                        ((short) (0)) :
                        ((short) (module.start_tick + (module.Nrepetitions) * module.delta_ticks));
                if (-1 != module.maximum_end_tick && module.end_tick > module.maximum_end_tick) {
                    // Example: start 10, delta 20 and 5 repetitions end at 110. A maximum end of
                    // 80 gives 70 / 20 = 3 repetitions, ending at 70.
                    module.Nrepetitions = (short) (Math.max(module.maximum_end_tick - module.start_tick, 0) / Math.max(module.delta_ticks, 1));
                    module.end_tick = (short) (module.start_tick + (module.Nrepetitions) * module.delta_ticks);
                }
                break;
            case 2:
                // the period is the span from start to end divided by the repetitions
                short calculated_period = (0 != module.Nrepetitions) ? ((short) (Math.max(module.end_tick - module.start_tick, 0) / module.Nrepetitions)) : ((short) 0);
                // the period may not be shorter than the delta
                if ((0 < calculated_period) && (calculated_period < module.delta_ticks)) {
                    module.Nrepetitions = (0 != module.delta_ticks) ?
                            ((short) (Math.max(module.end_tick - module.start_tick, 0) / Math.max(module.delta_ticks, 1))) : ((short) (0));
                    calculated_period = (0 != module.Nrepetitions) ? ((short) (Math.max(module.end_tick - module.start_tick, 0) / module.Nrepetitions)) : ((short) 0);
                }
                module.delta_ticks = (0 != module.Nrepetitions) ? calculated_period : module.delta_ticks;
                break;
            case 3:
                // Integer division drops the partial last period. A negative span gives 0
                // repetitions.
                module.Nrepetitions = (short) Math.max(0, (module.end_tick - module.start_tick) / Math.max(module.delta_ticks, 1));
                if (-1 != module.maximum_repetitions) {
                    module.Nrepetitions = (short) Math.min(module.Nrepetitions, module.maximum_repetitions);
                }
                break;
            default:
                break;
        }
        // Example: start 10, 3 repetitions, delta 20, supercycle_width 8 and overlap 2 give 10 + 2
        // * 20 + 8 + 2 = 60. No repetitions gives 0.
        module.switching_end_tick = (module.Nrepetitions > 0) ?
                ((short) (module.start_tick + (module.Nrepetitions - 1) * module.delta_ticks + module.supercycle_width + (module.overlap_ticks))) :
                ((short) (0));
    }


    /**
     * Returns 1 and changes nothing if the buffer already has a resolved timeline; otherwise it
     * builds the resolved and played timelines and returns 0. An outer_index of -1 marks an outer
     * buffer. Otherwise the outer buffer's resolved timeline must already exist, and module_index
     * picks the module whose tunable array is passed on.
     */
    int initialize_buffer (short buffer_index, short outer_index, short timeline_index, short module_index)
    {
        // Fetched even for an outer buffer, but only dereferenced when outer_index is not -1.
        FE_BUFFER_S outer_buffer = get_buffer (buffer_index, outer_index);
        FE_BUFFER_S buffer = get_buffer (buffer_index, timeline_index);

        if (buffer.resolved_timeline != null)
        {
            return 1;
            }

        disp_log ((outer_index == -1) ? "DEBUG : Initialize Outer Buffer" : "DEBUG : Initialize Inner Buffer", 0, 1);

        buffer.resolved_timeline = null;
        buffer.played_timeline = null;
        buffer.placed_element = null;
        buffer.diagnostics = null;
        buffer.is_active_device = null;

        setup_resolved_timeline (buffer, timeline_index, (outer_index == -1) ? null : outer_buffer.resolved_timeline.module[module_index].tunable);

        // This must follow setup_resolved_timeline, since every played field is copied from the
        // resolved timeline.
        buffer.played_timeline = new FE_PLAYED_TIMELINE_S();
        buffer.played_timeline.id = buffer.resolved_timeline.id;
        buffer.played_timeline.state = buffer.resolved_timeline.id;
        buffer.played_timeline.length_of_supercycle = buffer.resolved_timeline.length_of_supercycle;
        buffer.played_timeline.Nmodules = buffer.resolved_timeline.Nmodules;

        // Nmodules must not exceed 256, the size of the played module array.
        for (short m=0; m < buffer.resolved_timeline.Nmodules; ++m)
        {
            int Nelements = 0;
            int placement_capacity = 2048;

            buffer.played_timeline.module[m] = new FE_PLAYED_MODULE_S();
            buffer.played_timeline.module[m].id = buffer.resolved_timeline.module[m].id;
            buffer.played_timeline.module[m].state = buffer.resolved_timeline.module[m].state;
            buffer.played_timeline.module[m].is_ntf_on = buffer.resolved_timeline.module[m].is_ntf_on;
            buffer.played_timeline.module[m].width = buffer.resolved_timeline.module[m].width;
            buffer.played_timeline.module[m].Nelements = buffer.resolved_timeline.module[m].Nelements;
            Nelements = buffer.resolved_timeline.module[m].Nelements;
            buffer.played_timeline.module[m].element = new FE_PLAYED_ELEMENT_S[Nelements];

            for (int e=0; e < Nelements; ++e)
            {
                buffer.played_timeline.module[m].element[e] = new FE_PLAYED_ELEMENT_S();

                // Each played element has its own state array, so the values are copied and later
                // edits to played state leave resolved state alone.
                for (short st=0; st < 16; ++st)
                {
                    buffer.played_timeline.module[m].element[e].state[st] = buffer.resolved_timeline.module[m].element[e].state[st];
                    }

                buffer.played_timeline.module[m].element[e].destination_index = buffer.resolved_timeline.module[m].element[e].destination_index;
                buffer.played_timeline.module[m].element[e].event = buffer.resolved_timeline.module[m].element[e].event;
                buffer.played_timeline.module[m].element[e].delta_ticks = buffer.resolved_timeline.module[m].element[e].delta_ticks;
                buffer.played_timeline.module[m].element[e].Nrepetitions = buffer.resolved_timeline.module[m].element[e].Nrepetitions;
                }

            buffer.played_timeline.module[m].Nplacements = 0;
            buffer.played_timeline.module[m].placement = new short[placement_capacity];
            }

        // max_diag_index must not exceed diagnostics_capacity, because update_diagnostics writes
        // at diag_index clamped only to max_diag_index - 1.
        buffer.max_diag_index = 1024;
        int diagnostics_capacity = 1024;
        buffer.diagnostics = new FE_SHIFT_DIAGNOSTICS_S[diagnostics_capacity];

        for (int d=0; d < diagnostics_capacity; ++d)
        {
            buffer.diagnostics[d] = new FE_SHIFT_DIAGNOSTICS_S();
            }

        buffer.diag_index = 0;
        buffer.Nelements = 0;
        buffer.played_mod_index = 0;
        buffer.placed_element = null;

        return 0;
        }


    /**
     * A negative tick leaves the slot's previous tick in place. Module, repetition, level,
     * timeline and module indexes are stored one-based, so -1 becomes 0; events are stored as
     * given.
     */
    void update_diagnostics
    (
    FE_BUFFER_S buffer,
    short cause_of_placement_failure,
    short desired_tick,
    short computed_tick,
    short module_index,
    short repetition_index,
    short level_a,
    short level_b,
    short timeline_a,
    short timeline_b,
    short module_a,
    short module_b,
    short event_a,
    short event_b,
    short advance
    )
    {
        buffer.diagnostics[buffer.diag_index].cause_of_placement_failure = cause_of_placement_failure;

        if (desired_tick >= 0)
        {
            buffer.diagnostics[buffer.diag_index].desired_tick = desired_tick;
            }

        if (computed_tick >= 0)
        {
            buffer.diagnostics[buffer.diag_index].computed_tick = computed_tick;
            }

        buffer.diagnostics[buffer.diag_index].module_index = (short) (module_index + 1);
        buffer.diagnostics[buffer.diag_index].repetition_index = (short) (repetition_index + 1);
        buffer.diagnostics[buffer.diag_index].levels_involved = merge2 ((short) (level_a + 1), (short) (level_b + 1));
        buffer.diagnostics[buffer.diag_index].timelines_involved = merge2 ((short) (timeline_a + 1), (short) (timeline_b + 1));
        buffer.diagnostics[buffer.diag_index].modules_involved = merge2 ((short) (module_a + 1), (short) (module_b + 1));
        buffer.diagnostics[buffer.diag_index].events_involved = merge2 (event_a,  event_b);
        // advance nonzero moves to the next slot but stops at max_diag_index - 1, so once the
        // table is full the last slot keeps being overwritten; with 1024 slots, diag_index stays
        // at 1023.
        buffer.diag_index = (advance != 0) ? (short) Math.min (buffer.diag_index + 1, buffer.max_diag_index - 1) : buffer.diag_index;
        }


    void setup_resolved_attributes
    (
    FE_RESOLVED_MODULE_S module,
    short attr_id,
    short element_index,
    short subsystem_index,
    short source,
    short start_tick,
    short is_tunable
    )
    {
        {
            // Make sure a Fixed Attribute is NOT Tunable
            //
            int is_allowed = (is_tunable != 0) ? (((source == 0) || (source == 2) || (source == 3)) ? 1 : 0) : 1;
        
            if (is_allowed == 0)
            {
                disp_log ("WARNING : FIXED Attribute is NOT Tunable ", 0, 0);
                return;
                }
            }
        
        // start_tick carries the new value for every attribute id, not only the start tick. Ids
        // not listed here are ignored.
        switch (attr_id)
        {
            // Module Level Attributes
            //
            
            case 2 :
            {
                module.start_tick = start_tick;
                }
                
            break;

            case 6 :
            {
                module.end_tick = start_tick;
                }
                
            break;

            case 3 :
            {
                module.delta_ticks = start_tick;
                }
                
            break;

            case 4 :
            {
                module.Nrepetitions = start_tick;
                }
                
            break;

            case 5 :
            {
                module.type_of_placement = start_tick;
                }
                
            break;

            case 7 :
            {
                module.coupling_index = start_tick;
                // Any positive coupling index enables coupling; zero or a negative index disables
                // it.
                module.is_coupling_enabled = (short) ((start_tick > 0) ? 1 : 0);
                }
                
            break;

            case 9 :
            {
                module.is_module_active = start_tick;
                }
                
            break;

            case 15 :
            {
                module.is_ntf_on = start_tick;
                }
                
            break;

            case 10 :
            {
                module.minimum_start_tick = start_tick;
                }
                
            break;

            case 11 :
            {
                module.minimum_repeat_period = start_tick;
                }
                
            break;

            case 12 :
            {
                module.maximum_repetitions = start_tick;
                }
                
            break;

            case 13 :
            {
                module.maximum_end_tick = start_tick;
                }
                
            break;

            case 22 :
            {
                module.is_selected = start_tick;
                }
                
            break;

            case 23 :
            {
                module.un_selectable = start_tick;
                }
                
            break;

            case 24 :
            {
                module.overlap_ticks = start_tick;
                }
                
            break;

            case 255 :
            {
                // Tunable holds one pair per element: slot 2*e flags the element as tuned and slot
                // 2*e+1 holds the value. Element 5 uses slots 10 and 11. With 512 slots,
                // element_index must be below 256.
                module.tunable[2*element_index+0] = 1;
                module.tunable[2*element_index+1] = start_tick;
                }
                
            break;

            // Element Level Attributes
            //
            
            case 16 :
            {
                // Element level ids index module.element directly, so element_index must be below
                // Nelements.
                module.element[element_index].delta_ticks = start_tick;
                }
                
            break;

            case 17 :
            {
                module.element[element_index].Nrepetitions = start_tick;
                }
                
            break;

            case 18 :
            {
                module.element[element_index].shift_ticks = start_tick;
                }
                
            break;

            case 19 :
            {
                module.element[element_index].holdoff_ticks = start_tick;
                }
                
            break;

            case 20 :
            {
                // set_event may keep the current event, and on a match it also overwrites the
                // element's destination_index.
                module.element[element_index].event = set_event (module, element_index, start_tick);
                }
                
            break;

            case 21 :
            {
                // subsystem_index must be in 0..15, the size of the state array.
                module.element[element_index].state[subsystem_index] = start_tick;
                }
                
            break;
            }
        
        }


    short set_event
    (
    FE_RESOLVED_MODULE_S module,
    short element_index,
    short event
    )
    {
        short new_event = event;
        short current_event = module.element[element_index].event;
        int found = 0;
        short setup_index = 0;
        short found_index = 0;

        // Event 0 means keep the current event, and the destination_index is left untouched. An
        // event missing from gEventSetup also keeps the current event and destination. gEventSetup
        // must be set before any nonzero event arrives.
        if (new_event == 0)
        {
            return current_event;
            }

        for (setup_index=(short)0; (found == 0) && (setup_index < gEventSetup.Nevents); ++setup_index)
        {
            found = (gEventSetup.setup[setup_index].event == new_event) ? 1 : 0;
            }

        // The loop increments setup_index once more after the match, so the matching entry is one
        // back; a match at entry 2 leaves setup_index at 3 and found_index at 2.
        found_index = (short) (setup_index - 1);

        if (found != 0)
        {
            // Set destination_index based on Event
            module.element[element_index].destination_index = gEventSetup.setup[found_index].destination_index;
            }
        else
        {
            // Restore old event
            new_event = current_event;
            }

        return new_event;
        }


    void setup_resolved_module
    (
    FE_BUFFER_S buffer,
    short module_index,
    short [] device_data,
    short [] tuning_data
    )
    {
        FE_TUNED_MODULE_S tuned_module = null;
        FE_RESOLVED_MODULE_S resolved_module = null;
        short is_inner_timeline = 0, reference_id = -1, module_id = 0, attr_index = 0, elem_index = 0;

        tuned_module = buffer.saved_timeline.module[module_index];
        module_id = tuned_module.id;

        // Only ids 8 (reference id) and 1 (inner timeline flag) are read here; if an id repeats,
        // the last one wins.
        for (attr_index = 0; attr_index < tuned_module.Nattributes; ++attr_index)
        {
            switch (tuned_module.attribute[attr_index].id)
            {
                case 8 :

                    reference_id = tuned_module.attribute[attr_index].parameter;

                break;

                case 1 :

                    is_inner_timeline = tuned_module.attribute[attr_index].parameter;

                break;
                }
            }

        FE_SAVED_MODULE_S saved_module;
        
        if (is_inner_timeline == 0)        
        {        
            short[] module_data = new short[4096];   // maximum allowable data size ...

            // Module data is read under the reference id when one was given, otherwise under the
            // module's own id.
            read_device ((short) 2, ((reference_id==-1)?module_id:reference_id), module_data);

            saved_module = new FE_SAVED_MODULE_S();
            saved_module.expand (module_data, 0);
            }
        else
        {
            // An inner timeline gets one all-zero attribute, whose source is 0, so it adds no
            // active device.
            saved_module = new FE_SAVED_MODULE_S();

            saved_module.id = tuned_module.id;
            saved_module.Nattributes = 1;
            saved_module.attribute = new FE_ATTRIBUTE_S[saved_module.Nattributes];
            saved_module.attribute[0] = new FE_ATTRIBUTE_S();
            }

        // Record the Devices required for this Module
        //
        
        for (int j=0; j < saved_module.Nattributes; ++j)
        {
            if (saved_module.attribute[j].source == 3)
            {
                // Add device to buffer active device list if not
                //   already entered
                //
                int found = 0, d = 0;

                // A device is appended only once, however many source 3 attributes name it.
                // is_active_device must already have room for every new entry.
                for (; (found == 0) && (d < buffer.NactiveDevices); ++d)
                {
                    found = (buffer.is_active_device[d] == saved_module.attribute[j].device_index) ? 1 : 0;
                    }

                if (found == 0)
                {
                    buffer.is_active_device[buffer.NactiveDevices] = saved_module.attribute[j].device_index;
                    ++buffer.NactiveDevices;
                    }
                }
            }

        populate_module_devices (saved_module);

        // The order is defaults, then saved attributes, then tuned attributes, so a later source
        // overrides an earlier one for the same field.
        resolved_module = new FE_RESOLVED_MODULE_S();
        buffer.resolved_timeline.module[module_index] = resolved_module;

        // Initialize every attribute to a default value regardless of whether it exists or not
        //


        // Module Level Attributes
        //


        resolved_module.unused_shorts[0] = saved_module.unused[0];
        resolved_module.id = saved_module.id;
        resolved_module.reference_id = reference_id;
        resolved_module.state = saved_module.state;
        resolved_module.is_inner_timeline = is_inner_timeline;
        resolved_module.Nelements = saved_module.Nelements;
        resolved_module.element = new FE_RESOLVED_ELEMENT_S[resolved_module.Nelements];

        for (elem_index = 0; elem_index < resolved_module.Nelements; ++elem_index)
        {
            resolved_module.element[elem_index] = new FE_RESOLVED_ELEMENT_S();

            for (int st=0; st < 16; ++st)
            {
                resolved_module.element[elem_index].state[st] = saved_module.element[elem_index].state[st];
                }

            resolved_module.element[elem_index].destination_index = saved_module.element[elem_index].destination_index;
            resolved_module.element[elem_index].event = saved_module.element[elem_index].event;
            }

        resolved_module.is_coupling_enabled = 0;
        resolved_module.is_module_active = 1;
        resolved_module.minimum_start_tick = -1;
        resolved_module.minimum_repeat_period = -1;
        resolved_module.maximum_repetitions = -1;
        resolved_module.maximum_end_tick = -1;
        resolved_module.is_ntf_on = 0;
        resolved_module.is_selected = 1;
        resolved_module.un_selectable = 0;
        resolved_module.overlap_ticks = 0;

        // 512 slots hold the flag and value pairs for up to 256 elements.
        for (int t=0; t < 512; ++t)
        {
            resolved_module.tunable[t] = 0;
            }

        // Now if attribute exists, then update its value and choose source
        //
        
        for (int a = 0; a < saved_module.Nattributes; ++a)
        {
            setup_resolved_attributes 
                  (
                  resolved_module, saved_module.attribute[a].id, saved_module.attribute[a].element_index, saved_module.attribute[a].subsystem_index, 
                  saved_module.attribute[a].source, saved_module.attribute[a].parameter, (short) 0
                  );

        }

        // Tuned timeline takes precedence over all other sources
        //
        
        for (attr_index = 0; attr_index < tuned_module.Nattributes; ++attr_index)
        {
            // Tuned values are applied with is_tunable 1, and the source check uses the source the
            // saved module records for the same attribute and element.
            short attr_id = tuned_module.attribute[attr_index].id, attr_elem_index = tuned_module.attribute[attr_index].element_index;

            setup_resolved_attributes (
                resolved_module, 
                attr_id, 
                attr_elem_index, 
                tuned_module.attribute[attr_index].subsystem_index, 
                get_attribute_source (saved_module, attr_id, attr_elem_index), 
                tuned_module.attribute[attr_index].parameter, 
                (short) 1
                );
            }

        // When exactly one destination 3 and one destination 8 element carry an event,
        //   flag the destination 8 event with 0x100

        int old_system = 0, new_system = 0;

        for (short e = 0; e < resolved_module.Nelements; ++e)
        {
            old_system = (resolved_module.element[e].destination_index == 3) ? (((resolved_module.element[e].event > 0) ? old_system + 1 : old_system)) : old_system;
            new_system = (resolved_module.element[e].destination_index == 8) ? (((resolved_module.element[e].event > 0) ? new_system + 1 : new_system)) : new_system;
            }

        // Example: one destination 3 element with event 5 and one destination 8 element with event
        // 7 turn the destination 8 event into 0x107.
        for (short e = 0; (old_system == 1) && (new_system == 1) && (e < resolved_module.Nelements); ++e)
        {
            if (resolved_module.element[e].destination_index == 8)
            {
                resolved_module.element[e].event = (short)(resolved_module.element[e].event | 0x100);
                break;
                }
            }

        // Nothing below reads the saved attributes or elements.
        saved_module.attribute = null;
        saved_module.element = null;

        // Now Get Tuning data
        //
        
        int Noffset = 2, Nsources = 6;
        // Each tuning row is an id and value pair of shorts. The first 2 rows are skipped, and
        // each module owns 6 rows. Module 1 uses rows 8 to 13, which are shorts 16 to 27. A null
        // tuning_data skips the whole step.
        int first_row = Noffset + Nsources * module_index, end_row = first_row + Nsources;

        for (int row=first_row; (tuning_data != null) && (row < end_row); ++row)
        {
            short field_id = tuning_data[2*row+0];
            short field_value = tuning_data[2*row+1];

            // Only rows flagged 1 are applied, each to the field of its position among the six rows
            int id_index = (field_id == 1) ? row - first_row : -1;

            switch (id_index)
            {
                case 0:

                    resolved_module.start_tick = field_value;

                break;

                case 3:

                    resolved_module.type_of_placement = field_value;

                break;

                case 5:

                    resolved_module.is_coupling_enabled = field_value;
                    resolved_module.coupling_index = field_value;

                break;

                case 1:

                    resolved_module.delta_ticks = field_value;

                break;

                case 4:

                    resolved_module.end_tick = field_value;

                break;

                case 2:

                    resolved_module.Nrepetitions = field_value;

                break;
                }

        }

        // Inner timelines skip all constraints and computed attributes. Holdoff times must be
        // constrained before constrain_elements, which reads holdoff_ticks when spacing elements.
        if (is_inner_timeline == 0)
        {
            constrain_holdoff_times (resolved_module);
            }

        if (is_inner_timeline == 0)
        {
            constrain_elements (resolved_module);
            }

        if (is_inner_timeline == 0)
        {
            // Calculate Computed attributes for Module
            //
            
            calculate_computed_attributes (resolved_module, device_data);
            }

        return;
        }


    void constrain_holdoff_times
    (
    FE_RESOLVED_MODULE_S module
    )
    {
        for (short e=0; e < module.Nelements; ++e)
        {
            // Holdoff is raised to at least the ramp length of the element's event, and never
            // below 1. A holdoff of 0 with ramp 3 becomes 3; with ramp 0 it becomes 1.
            module.element[e].holdoff_ticks = (short) Math.max (module.element[e].holdoff_ticks, Math.max (get_ramp_length (module.element[e].event), (short)1));
            }

        return;
        }


    void constrain_elements
    (
    FE_RESOLVED_MODULE_S module
    )
    {
        int entry_count = 0;
        short e = 0;

        // Shift is folded into delta_ticks here. Running this pass twice on the same module adds
        // the shift twice.
        for (e=(short)0; e < module.Nelements; ++e)
        {
            module.element[e].delta_ticks = (short)(module.element[e].delta_ticks + module.element[e].shift_ticks);
            }

        for (e=(short)0; e < module.Nelements; ++e)
        {
            FE_RESOLVED_ELEMENT_S el = module.element[e];

            // Elements at destination 3 or above are limited to 0 or 1 repetitions.
            if (el.destination_index >= 3)
            {
                el.Nrepetitions = (short)Math.min (Math.max (el.Nrepetitions, (short) 0), (short) 1);
                }

            }

        // Column 0 is the destination, 1 the element index, 2 the start tick and 3 the
        // repetitions. At most 256 elements with destination 0..2 or 11 fit.
        short[][] entries = new short[256][4];

        for (e=(short) 0; e < module.Nelements; ++e)
        {
            FE_RESOLVED_ELEMENT_S el = module.element[e];
            short destination_index = el.destination_index;

            if ((destination_index <= 2) || (destination_index == 11))
            {
                entries[entry_count][0] = destination_index;
                entries[entry_count][1] = e;
                entries[entry_count][2] = el.delta_ticks;
                entries[entry_count][3] = el.Nrepetitions;
                ++entry_count;
                }

            }

        if (entry_count > 1)
        {
            // Sort Master Timing Elements by start tick
            //
            
            short[] order = new short[256];

            for (short k=(short)0; k < 256; ++k)
            {
                order[k] = k;
                }

            boolean should_swap = false;

            for (short a=(short)0; a < entry_count - 1; ++a)
            {
                for (short b=(short)(a + 1); b < entry_count; ++b)
                {
                    should_swap = ((entries[order[a]][2] <= entries[order[b]][2]) && ((entries[order[a]][2] != entries[order[b]][2]) || (entries[order[a]][0] <= entries[order[b]][0]))) ? false : true;

                    if (should_swap)
                    {
                        short tmp = order[a];
                        order[a] = order[b];
                        order[b] = tmp;
                        }

                    }

                }

            // Now set the start ticks so that Master Timing Elements do not overlap
            //
            
            short running = (short)(entries[order[0]][2] + entries[order[0]][3]);

            for (short c=(short)1; c < entry_count; ++c)
            {
                short prev = order[c - 1], cur = order[c];

                running = (short) Math.max (running, entries[prev][2] + entries[prev][3]);
                entries[cur][2] = (short) Math.max (entries[cur][2], running);
                }

            for (short c=(short)0; c < entry_count; ++c)
            {
                short ticks = entries[c][2];
                // Results are written back through the element index, not the entry position.
                short element_index = entries[c][1];

                module.element[element_index].delta_ticks = ticks;
                }

            }

        // Only destinations 0..15 are handled; elements with other destinations keep their
        // delta_ticks.
        for (short d=0; d < 16; ++d)
        {
            // For each destination, find the earliest element and count its elements
            //
            
            int count = 0, first = -1;
            short min_ticks = 0;

            for (short m=(short)0; m < module.Nelements; ++m)
            {
                if (module.element[m].destination_index == d)
                {
                    short delta_ticks = module.element[m].delta_ticks;

                    if ((first == -1) || (delta_ticks < min_ticks))
                    {
                        min_ticks = delta_ticks;
                        first = m;
                        }

                    ++count;
                    }

                }

            if (count > 1)
            {
                // Move the other elements of this destination past the earliest one
                //
                
                for (short m=(short)0; m < module.Nelements; ++m)
                {
                    if ((module.element[m].destination_index == d) && (m != first))
                    {
                        short delta_ticks = module.element[m].delta_ticks;

                        // Other elements of the destination start no earlier than first start +
                        // repetitions - 1 + holdoff. With start 100, 1 repetition and holdoff 3,
                        // that is 103. The sum is cast back to short.
                        module.element[m].delta_ticks = (short) Math.max (delta_ticks, 
                                                             module.element[first].delta_ticks + 
                                                             module.element[first].Nrepetitions - (short) 
                                                             1 + Math.max (module.element[first].holdoff_ticks, (short) 1)
                                                             );

                        }

                    }

                }

            }

        return;
        }


    void copy_played_module(FE_PLAYED_MODULE_S source, FE_PLAYED_MODULE_S target) {
        target.id = source.id;
        target.is_ntf_on = source.is_ntf_on;
        target.state = source.state;
        target.width = source.width;
        target.Nelements = source.Nelements;
        target.Nplacements = source.Nplacements;
        // placement is cloned, so target gets its own array.
        target.placement = source.placement.clone();
        // source.element must hold at least Nelements entries.
        target.element = new FE_PLAYED_ELEMENT_S[target.Nelements];
        for (int i = 0; i < source.Nelements; i++) {
            target.element[i] = new FE_PLAYED_ELEMENT_S();
            target.element[i].destination_index = source.element[i].destination_index;
            target.element[i].event = source.element[i].event;
            // The state array is shared, not copied, so later changes to it show in both modules.
            target.element[i].state = source.element[i].state;
            target.element[i].delta_ticks = source.element[i].delta_ticks;
            target.element[i].Nrepetitions = source.element[i].Nrepetitions;
        }
    }


    // copies a stored timeline (kind 1), module (kind 2) or state (kind 3) into out;
    // returns 0 on success, 3 for an index out of range, 4 or 5 for a missing entry
    int read_device(short kind, short index, short[] out) {
        int error = 0;
        switch (kind) {
            case 1:
                // Index 0 and negative indices are rejected along with those of 256 and above; out
                // must be at least as long as the stored entry.
                if (index > 0 && index < 256) {
                    if (gTimelineRepository[index] != null) {
                        for (int i = 0; i < gTimelineRepository[index].length; i++) {
                            out[i] = gTimelineRepository[index][i];
                        }
                        break;
                    }
                    error = 4;
                    break;
                }
                error = 3;
                break;
            case 2:
                if (index > 0 && index < 256) {
                    if (gModuleRepository[index] != null) {
                        for (int i = 0; i < gModuleRepository[index].length; i++) {
                            out[i] = gModuleRepository[index][i];
                        }
                        break;
                    }
                    error = 5;
                    break;
                }
                error = 3;
                break;
            case 3:
                if (index > 0 && index < 64) {
                    if (gStateRepository[index] != null) {
                        for (int i = 0; i < gStateRepository[index].length; i++) {
                            out[i] = gStateRepository[index][i];
                        }
                        break;
                    }
                    error = 5;
                    break;
                }
                error = 3;
                break;
            // Any other kind returns 0 without writing to out.
            default:
                break;
        }
        return error;
    }


    // expands the saved timeline of buffer and, for each module that refers to another timeline,
    // sets up an inner buffer for it once; target 0 fills the tested buffer, otherwise the placed one
    void setup_saved_timeline(short target, short[] data, FE_BUFFER_S buffer) {
        // A negative target only expands the timeline and sets up no inner buffers.
        boolean isValidTarget = target >= 0;
        FE_SAVED_TIMELINE_S saved_timeline = buffer.saved_timeline;
        saved_timeline.expand(data, 0);
        for (short m = 0; isValidTarget && m < saved_timeline.Nmodules; m++) {
            // A stored timeline longer than 4096 shorts would overrun this buffer in read_device.
            short[] innerData = new short[4096];
            // Only modules whose first attribute parameter is nonzero refer to another timeline.
            if (saved_timeline.module[m].attribute[0].parameter != 0) {
                short id = saved_timeline.module[m].id;
                if (read_device((short) 1, id, innerData) == 0) {
                    boolean isFound = false;
                    short Nused = 0;
                    // Nused counts the filled slots seen before a match; the new buffer goes into
                    // slot Nused, so slots must be filled from the front without gaps and fewer
                    // than 16 may be in use.
                    for (short k = 0; !isFound && k < 16; k++) {
                        FE_BUFFER_S inner;
                        if (target == 0) {
                            inner = gTestedBuffer.inner[k];
                        } else if (gTimelinePlayingControl.type == 1) {
                            inner = gPlacedBuffer.next_continuous_inner[k];
                        } else {
                            inner = gPlacedBuffer.next_oneshot_inner[k];
                        }
                        isFound = inner != null && inner.saved_timeline != null && inner.saved_timeline.id == id;
                        if (inner != null && inner.saved_timeline != null) {
                            Nused++;
                        }
                    }
                    if (!isFound) {
                        FE_BUFFER_S inner;
                        if (target == 0) {
                            inner = gTestedBuffer.inner[Nused] = new FE_BUFFER_S();
                        } else if (gTimelinePlayingControl.type == 1) {
                            inner = gPlacedBuffer.next_continuous_inner[Nused] = new FE_BUFFER_S();
                        } else {
                            inner = gPlacedBuffer.next_oneshot_inner[Nused] = new FE_BUFFER_S();
                        }
                        inner.saved_timeline = new FE_SAVED_TIMELINE_S();
                        // Recurses so that timelines referred to by the inner timeline are also
                        // set up, all in the same group of 16 slots chosen by target.
                        setup_saved_timeline(target, innerData, inner);
                    }
                }
            }
        }
    }


    // plays the tested timeline tick by tick over one supercycle and returns the events of each tick
    short[][] compute_fe_generated() {
        FE_PLAYED_TIMELINE_S played_timeline = gTestedBuffer.outer.played_timeline;
        short[][] generated = new short[played_timeline.length_of_supercycle][];
        // Holds one resume index per look-ahead row and module at 256 * ahead + m, so 256 rows of
        // 256 modules; it is renewed on each run so every search starts at placement 0.
        gLastPlacement = new short[65536];
        gCurrentPlayedBuffer.ntf_flag = gPlayingParameters.ntf_flag[5];
        gCurrentPlayedBuffer.Nntf_stealable = gPlayingParameters.Nntf_stealable[5];
        // Clears 30 look-ahead rows, so NlookAheadTicks must not exceed 30.
        for (short t = 0; t < 30; t++) {
            gCurrentPlayedBuffer.ntf[t][0] = gCurrentPlayedBuffer.ntf[t][1] = 0;
            for (short m = 0; m < 16; m++) {
                gCurrentPlayedBuffer.active_modules[t][m] = gCurrentPlayedBuffer.module_placement[t][m] = 0;
            }
        }
        for (short tick = 0; tick < played_timeline.length_of_supercycle; tick++) {
            gCurrentPlayedBuffer.tick = tick;
            get_active_modules();
            get_active_elements();
            generated[tick] = play_active_machine_events();
        }
        return generated;
    }


    // finds, for each look-ahead tick, the modules whose placement covers that tick;
    // active_modules[ahead][0] holds their count and the module indices follow it
    void get_active_modules() {
        FE_PLAYED_TIMELINE_S played_timeline = gTestedBuffer.outer.played_timeline;
        short length_of_supercycle = played_timeline.length_of_supercycle;
        for (short ahead = 0; ahead < gPlayingParameters.NlookAheadTicks; ahead++) {
            short tick = (short) (gCurrentPlayedBuffer.tick + ahead);
            short Nactive = 0;
            // Example: supercycle length 100, tick 98, ahead 3 gives tick 101, which is wrapped
            // and has phase 1.
            boolean isWrapped = tick >= length_of_supercycle;
            // Math.max keeps a zero supercycle length from dividing by zero.
            short phase = (short) (tick % Math.max(length_of_supercycle, 1));
            gCurrentPlayedBuffer.active_modules[ahead][0] = 0;
            for (short m = 0; m < played_timeline.Nmodules; m++) {
                boolean isActive = false;
                boolean isBefore = false;
                // the search resumes at the last placement found unless the tick wrapped around
                for (short p = isWrapped ? (short) 0 : gLastPlacement[256 * ahead + m]; !isActive && !isBefore
                        && p < played_timeline.module[m].Nplacements; p++) {
                    short start = played_timeline.module[m].placement[p];
                    // end is exclusive: start 10 and width 5 cover phases 10 to 14.
                    short end = (short) (start + played_timeline.module[m].width);
                    isBefore = phase < start;
                    isActive = phase >= start && phase < end;
                    if (isActive) {
                        gCurrentPlayedBuffer.active_modules[ahead][Nactive + 1] = m;
                        gCurrentPlayedBuffer.module_placement[ahead][m] = p;
                        Nactive++;
                        gLastPlacement[256 * ahead + m] = p;
                    }
                }
                gCurrentPlayedBuffer.active_modules[ahead][0] = Nactive;
            }
        }
    }


    // fills the event and state lists of each look-ahead tick from the elements of the active modules
    void get_active_elements() {
        FE_PLAYED_TIMELINE_S played_timeline = gTestedBuffer.outer.played_timeline;
        for (short ahead = 0; ahead < gPlayingParameters.NlookAheadTicks; ahead++) {
            // Slots 0 to 15 are destinations and slot 16 is the NTF steal mark; the state list is
            // 16 blocks of 16.
            for (short d = 0; d < 17; d++) {
                gCurrentPlayedBuffer.event_list[ahead][d] = 0;
            }
            for (short d = 0; d < 256; d++) {
                gCurrentPlayedBuffer.state_list[ahead][d] = 0;
            }
        }
        short length_of_supercycle = played_timeline.length_of_supercycle;
        for (short ahead = 0; ahead < gPlayingParameters.NlookAheadTicks; ahead++) {
            short phase = (short) ((short) (gCurrentPlayedBuffer.tick + ahead) % Math.max(length_of_supercycle, 1));
            for (short k = 1; k < gCurrentPlayedBuffer.active_modules[ahead][0] + 1; k++) {
                short m = gCurrentPlayedBuffer.active_modules[ahead][k];
                short p = gCurrentPlayedBuffer.module_placement[ahead][m];
                for (short e = 0; e < played_timeline.module[m].Nelements; e++) {
                    // An element covers its module placement plus delta_ticks for Nrepetitions
                    // ticks; placement 10, delta 2 and 3 repetitions cover phases 12 to 14, and 0
                    // repetitions cover none.
                    short first = (short) (played_timeline.module[m].placement[p]
                            + played_timeline.module[m].element[e].delta_ticks);
                    short last = (short) (played_timeline.module[m].placement[p]
                            + played_timeline.module[m].element[e].delta_ticks
                            + played_timeline.module[m].element[e].Nrepetitions - 1);
                    if (phase >= first && phase <= last) {
                        short destination_index = played_timeline.module[m].element[e].destination_index;
                        // Destinations 0 and 1 share state block 0, and destination d of 2 or more
                        // uses block d - 1; destination 3 writes state_list[32..47].
                        short stateBlock = destination_index <= 1 ? (short) 0 : (short) (destination_index - 1);
                        // When several active elements hit the same destination, the one visited
                        // last wins.
                        gCurrentPlayedBuffer.event_list[ahead][destination_index] = played_timeline.module[m].element[e].event;
                        // Only events for destinations 0 to 2 other than 18 count toward NTF;
                        // ntf[ahead][1] counts how many of them got slot 16 set to 1.
                        if (played_timeline.module[m].is_ntf_on != 0 && destination_index <= 2
                                && gCurrentPlayedBuffer.event_list[ahead][destination_index] != 18) {
                            // The ntf counters are kept per look-ahead offset, not per absolute
                            // tick, and are cleared only in compute_fe_generated, so they build up
                            // across all ticks of a run.
                            gCurrentPlayedBuffer.ntf[ahead][0]++;
                            if (gCurrentPlayedBuffer.ntf[ahead][0] == gCurrentPlayedBuffer.Nntf_stealable) {
                                gCurrentPlayedBuffer.ntf[ahead][0] = 0;
                                gCurrentPlayedBuffer.event_list[ahead][16] = gCurrentPlayedBuffer.ntf_flag != 0 ? (short) 0
                                        : (short) 1;
                            } else if (gCurrentPlayedBuffer.ntf_flag == 0) {
                                gCurrentPlayedBuffer.event_list[ahead][16] = 0;
                            } else if (gCurrentPlayedBuffer.ntf[ahead][1] < gCurrentPlayedBuffer.ntf_flag - 1) {
                                gCurrentPlayedBuffer.event_list[ahead][16] = 1;
                            } else {
                                gCurrentPlayedBuffer.event_list[ahead][16] = 0;
                            }
                            if (gCurrentPlayedBuffer.event_list[ahead][16] == 1) {
                                gCurrentPlayedBuffer.ntf[ahead][1]++;
                            }
                        }
                        for (short s = 0; s < 16; s++) {
                            gCurrentPlayedBuffer.state_list[ahead][(short) (16 * stateBlock + s)] = played_timeline.module[m].element[e].state[s];
                        }
                    }
                }
            }
        }
    }


    // builds the machine events of the current tick, including the NTF permit and stop events
    short[] play_active_machine_events() {
        short[] events = new short[27];
        for (short d = 0; d < 27; d++) {
            events[d] = 0;
        }
        for (short d = 3; d <= 16; d++) {
            events[d] = gCurrentPlayedBuffer.event_list[0][d];
        }
        for (short d = 0; d < 3; d++) {
            events[d] = gCurrentPlayedBuffer.event_list[0][d];
        }
        // With no event on slots 0 to 2, slot 1 gets 17, which the beam tests treat as no beam.
        if (events[0] == 0 && events[1] == 0 && events[2] == 0) {
            events[1] = 17;
        }
        // Event 49 on slot 9 is dropped unless energy is conserved.
        if (gPlayingParameters.is_energy_conserved == 0 && events[9] == 49) {
            events[9] = 0;
        }
        // Slot 17 announces 8 when the next tick's slot 0 holds 18.
        events[17] = gCurrentPlayedBuffer.event_list[1][0] == 18 ? (short) 8 : (short) 0;
        events[22] = 12;
        events[18] = 0;
        events[19] = 0;
        events[20] = 0;
        if (gPlayingParameters.is_ntf_enabled != 0) {
            // look ahead for the next tick carrying beam
            short t = 1;
            short beamTick = 0;
            // Looks at rows 1 to ntf_total_time + 1, so NlookAheadTicks must exceed ntf_total_time
            // + 1; with none found, t ends at ntf_total_time + 2, which counts as beam further
            // than ntf_total_time.
            for (; beamTick == 0 && t < gPlayingParameters.ntf_total_time + 2; t++) {
                // A tick carries beam when slot 0 is empty and slot 1 or 2 holds an event other
                // than 0 or 17, or slot 11 is nonzero.
                beamTick = gCurrentPlayedBuffer.event_list[t][0] == 0 && (gCurrentPlayedBuffer.event_list[t][1] != 0
                        && gCurrentPlayedBuffer.event_list[t][1] != 17
                        || gCurrentPlayedBuffer.event_list[t][2] != 0 && gCurrentPlayedBuffer.event_list[t][2] != 17
                        || gCurrentPlayedBuffer.event_list[t][11] != 0) ? t : (short) 0;
            }
            short ticksToBeam = beamTick != 0 ? beamTick : t;
            // ntf_permit_time_on only advances while the permit is on; when it reaches
            // ntf_permit_period it restarts and the permit event 26 is sent again if no beam is
            // near.
            if (gPlayingParameters.is_ntf_permited != 0
                    && ++gPlayingParameters.ntf_permit_time_on >= gPlayingParameters.ntf_permit_period) {
                gPlayingParameters.ntf_permit_time_on = 0;
                if (ticksToBeam > gPlayingParameters.ntf_total_time) {
                    events[19] = 26;
                    events[20] = 0;
                }
            }
            if (gCurrentPlayedBuffer.event_list[0][0] == 0 && (gCurrentPlayedBuffer.event_list[0][1] != 0
                    && gCurrentPlayedBuffer.event_list[0][1] != 17
                    || gCurrentPlayedBuffer.event_list[0][2] != 0 && gCurrentPlayedBuffer.event_list[0][2] != 17
                    || gCurrentPlayedBuffer.event_list[0][11] != 0)) {
                if (ticksToBeam > gPlayingParameters.ntf_total_time) {
                    gPlayingParameters.is_ntf_permited = 1;
                    gPlayingParameters.ntf_permit_time_on = 0;
                    events[19] = 26;
                    events[20] = 0;
                }
            } else if (gPlayingParameters.is_ntf_requested == 0 && ticksToBeam == gPlayingParameters.ntf_ramp_time + 1) {
                gPlayingParameters.is_ntf_permited = 0;
                gPlayingParameters.ntf_permit_time_on = 0;
                events[19] = 0;
                events[20] = 27;
            }
            if (gCurrentPlayedBuffer.event_list[0][0] == 0 && (gCurrentPlayedBuffer.event_list[0][1] != 0
                    && gCurrentPlayedBuffer.event_list[0][1] != 17
                    || gCurrentPlayedBuffer.event_list[0][2] != 0 && gCurrentPlayedBuffer.event_list[0][2] != 17
                    || gCurrentPlayedBuffer.event_list[0][11] != 0) && gCurrentPlayedBuffer.event_list[0][16] == 0) {
                // beam on this tick that is not stolen: nothing to do
            } else if (gPlayingParameters.is_ntf_requested != 0) {
                short r = 1;
                short unstolenTick = 0;
                // Example with ntf_ramp_time 3: rows 1 to 4 are searched; a beam tick that is not
                // stolen in row 4 sends the stop, one found earlier or none found does not.
                for (; unstolenTick == 0 && r < gPlayingParameters.ntf_ramp_time + 2; r++) {
                    unstolenTick = gCurrentPlayedBuffer.event_list[r][0] == 0 && (gCurrentPlayedBuffer.event_list[r][1] != 0
                            && gCurrentPlayedBuffer.event_list[r][1] != 17 || gCurrentPlayedBuffer.event_list[r][2]
                            != 0 && gCurrentPlayedBuffer.event_list[r][2] != 17
                            || gCurrentPlayedBuffer.event_list[r][11] != 0)
                            && gCurrentPlayedBuffer.event_list[r][16] == 0 ? r : (short) 0;
                }
                if ((unstolenTick != 0 ? unstolenTick : r) == gPlayingParameters.ntf_ramp_time + 1) {
                    gPlayingParameters.is_ntf_permited = 0;
                    gPlayingParameters.ntf_permit_time_on = 0;
                    events[19] = 0;
                    events[20] = 27;
                }
            }
        }
        events[21] = gCurrentPlayedBuffer.is_end_of_supercycle != 0 ? (short) 0 : (short) 0;
        // The end-of-supercycle flag is cleared after every tick.
        gCurrentPlayedBuffer.is_end_of_supercycle = 0;
        return events;
    }
}
