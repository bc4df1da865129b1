package gov.velvetro.controls.applications.tlg.server;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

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

}
