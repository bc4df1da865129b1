package gov.velvetro.controls.applications.SchedulerViewer;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Holds the scheduler constants, the data records and buffers, and runs placement and event
 * generation over them.
 */
public class Compute
{
    public static final int IS_FE_OPERATIONAL= 1;
    public static final int IS_CODE_AT_FE=     1;
    public static final int IS_BOOT_AUTOMATIC= 1;
    public static final int FE_SYNCHING= 0;
    public static final int NMIP=            3;
    public static final int NMPORT=          6;
    public static final int MDAT56= -687514;
//Play
    public static final int PLAY_TIMELINE= 1;
    public static final int PLAY_MODULE=   2;
    public static final int PLAY_DEVICE=   3;
    public static final int PLAY_MODULE_ADD= 1;
    public static final int PLAY_MODULE_MOD= 2;
    public static final int PLAY_MODULE_REM= 3;
// Timeline type
    public static final int CONTINUOUS_TIMELINE=    1;
    public static final int ONESHOT_TIMELINE=       2;
    public static final int SOURCE_IS_NOTDEFINED=   0; // value undefined
    public static final int SOURCE_IS_FIXED=        1; // fixed value
    public static final int SOURCE_IS_TUNABLE=      2; // uses a parameter as value
    public static final int SOURCE_IS_ADEVICE=      3; // uses a device as value

    public static final int DB_SOURCE=              1;
    public static final int FE_SOURCE=              2;
    public static final int PARAMETER_UNDEFINED=   -1;

    public static final int FE_READ=                1;
    public static final int FE_SAVE=                2;
    public static final int FE_DELETE=              3;
    public static final int FE_UPDATE=              4;
    public static final int FE_TEST=                5;
    public static final int FE_PLAY=                6;
    public static final int FE_TIMELINE=            1;
    public static final int FE_MODULE=              2;
    public static final int FE_STATE=               3;
    public static final int FE_DEVICE=              4;
    public static final int FE_RAMP=                5;
    public static final int FE_BUFFER=              6;
    public static final int FE_SAVED_TIMELINE=      7;
    public static final int FE_RESOLVED_TIMELINE=   8;
    public static final int FE_PLAYED_TIMELINE=     9;
    public static final int FE_SHIFT_DIAGNOSTICS=  10;
    public static final int FE_SETUP=              11;
    public static final int FE_TIMELINE_NAMES=     12;
    public static final int FE_MODULE_NAMES=       13;
    public static final int FE_STATE_NAMES=        14;
    public static final int FE_DEVICE_NAMES=       15;
    public static final int FE_RAMP_NAMES=         16;
    public static final int FE_PLACEMENT=          17;
    public static final int FE_GLOBAL_PARAMETERS=  18;
    public static final int FE_PLAYING_PARAMETERS= 19;
    public static final int FE_FSM=                20;
    public static final int FE_TIME=               21;
    public static final int FE_BOOT=               22;
    public static final int FE_CHL=                23;
    public static final int FE_NTF=                24;
    public static final int FE_CONSERVE=           25;
    public static final int FE_EVENT_SETUP=        26;
    public static final int FE_TEST_TIMELINE=      27;
    public static final int FE_PLAY_TIMELINE=      28;
    public static final int FE_DEVICES_UPDATED=    29;
    public static final int FE_LENGTH=             30;
    public static final int FE_WRITER=             31;
    public static final int FE_MAP=                32;
    public static final int FE_TASK_STATUS=        33;
    public static final int FE_TIMELINE_MODULES=   34;
    public static final int FE_MACHINE=            35;
    public static final int FE_DIAGNOSTICS=        36;
    public static final int FE_DIAG_SLOT=          37;
    public static final int FE_EVENT_COUNT=        38;
    public static final int FE_REPEAT_PERIOD=      39;
    public static final int FE_DUTY=               40;
    public static final int FE_MAX_BOONE=          41;
    public static final int FE_MAX_STUDY=          42;
    public static final int FE_REQ_BOONE=          43;
    public static final int FE_REQ_STUDY=          44;
    public static final int FE_BOONE_TAG=          45;
    public static final int FE_STUDY_TAG=          46;
    public static final int LIKE_MODULES_COUPLED=   1;
    public static final int UNLIKE_MODULES_COUPLED= 2;

    public static final int FSM_TEST=   0;
    public static final int FSM_PLACE=  1;
    public static final int FSM_PLAY=   2;
    public static final int FSM_NOTIFY= 3;// last FSM
    public static final int STATE_WAIT=   0;
    /**
     * State numbers count within their own FSM, so STATE_PLACE and STATE_NOTIFY both being 1 still
     * name different states; compare a state only together with its FSM.
     */
    public static final int STATE_PLACE=  1; // for fsm_place
    public static final int STATE_NOTIFY= 1; // for fsm_notify
    public static final int STATE_LOAD_CONTINUOUS=  1; // for fsm_play
    public static final int STATE_PLAY_CONTINUOUS=  2;
    public static final int STATE_LOAD_ONESHOT=     3;
    public static final int STATE_PLAY_ONESHOT=     4;
    /**
     * FSM ids run 0 to 3, so 4 covers them all.
     */
    public static final int MAX_FSMS=4; // Test, place, notify, play
    /**
     * Covers STATE_WAIT (0) through STATE_PLAY_ONESHOT (4).
     */
    public static final int MAX_FSM_STATES=5;
    public static final int MAX_FSM_TRANS= 4;
    public static final int MAX_PLACEMENTS= 2*1024;
    public static final int MAX_DIAGNOSTICS= 1024;
    public static final int MAX_DIAGNOSTICS_SLOTS= 2*1024;
    public static final int MAX_SLOTS_RETURNED= 64;
    public static final int MAX_TIMELINES= 256;
    public static final int MAX_MODULES= 256;
    public static final int MAX_STATES= 64;
    public static final int MAX_BYTES= 3800;
    /**
     * Both limits track MAX_BYTES (3800); changing that one value moves both.
     */
    public static final int MAX_TIMELINE_BYTES= MAX_BYTES;
    public static final int MAX_MODULE_BYTES= MAX_BYTES;
    public static final int MAX_MACHINES= 16;
    public static final int MAX_SUBSYSTEMS= 16;
    public static final int MAX_LOOKAHEAD= 30;
    public static final int MAX_EVENTS= 256;
    // Some special events known to the code
    public static final int EVENT_00= 255;
    /**
     * Each suffix is the value in hex, 0x08 = 8 up to 0x31 = 49; EVENT_00 above is 255, not 0.
     */
    public static final int EVENT_08= 8;
    public static final int EVENT_0C= 12;
    public static final int EVENT_0F= 15;
    public static final int EVENT_11= 17;
    public static final int EVENT_12= 18;
    public static final int EVENT_1A= 26;
    public static final int EVENT_1B= 27;
    public static final int EVENT_31= 49;
    // Attributes
    public static final int MAX_ATTRIBUTES= 32;
    // First Set of ..((.Module))..
    public static final int NUM_FIXED_ATTRIBUTES=7;
    // valid for FE_MODULE;
    public static final int ATTR_MODULE_INNER_TIMELINE=1;
    /**
     * Attributes 1 to 7 of this first set are the NUM_FIXED_ATTRIBUTES.
     */
    public static final int ATTR_MODULE_START=         2;
    public static final int ATTR_MODULE_DELTA=         3;
    public static final int ATTR_MODULE_REPETITIONS=   4;
    public static final int ATTR_MODULE_PLACEMENT_TYPE=5;
    public static final int ATTR_MODULE_END=           6;
    public static final int ATTR_MODULE_COUPLING=      7;
    // Second Set of Modules
    // valid for FE_MODULE as LOCAL; FE_TIMELINE;
    public static final int ATTR_MODULE_REFERENCE_ID=      8;
    public static final int ATTR_MODULE_ACTIVITY=          9;
    public static final int ATTR_MODULE_START_MIN=        10;
    public static final int ATTR_MODULE_DELTA_MIN=        11;
    public static final int ATTR_MODULE_REPETITIONS_MAX=  12;
    public static final int ATTR_MODULE_END_MAX=          13;
    public static final int ATTR_MODULE_SHIFT=            14;
    public static final int ATTR_MODULE_NTF=              15;
    // Third Set of Elements
    // valid for FE_MODULE as LOCAL; FE_TIMELINE;
    public static final int ATTR_MODULE_ELEMENT_START=      16;
    public static final int ATTR_MODULE_ELEMENT_REPETITIONS=17;
    public static final int ATTR_MODULE_ELEMENT_SHIFT=      18;
    public static final int ATTR_MODULE_ELEMENT_HOLDOFF=    19;
    public static final int ATTR_MODULE_ELEMENT_EVENT=      20;
    public static final int ATTR_MODULE_ELEMENT_STATE=      21;
    // Form Attributes
    public static final int ATTR_MODULE_IS_SELECTED=  22;
    public static final int ATTR_MODULE_UN_SELECTABLE=23;
    // valid for FE_TIMELINE;
    public static final int ATTR_TIMELINE_START=  256;
    public static final int ATTR_TIMELINE_LENGTH= 257;
    // FE TLG Placement Failure Causes
    public static final int PLACEMENT_ELEMENT_CONFLICT=             1;
    public static final int PLACEMENT_LIKE_MODULES_OVERLAP=         2;
    public static final int PLACEMENT_UNLIKE_MODULES_OVERLAP=       3;
    public static final int PLACEMENT_HOLDOFF_OVERLAP=              4;
    public static final int PLACEMENT_OUTSIDE_RANGE=                5;
    // TLG Placement style
    public static final int FIXED_PLACEMENT=    1;
    public static final int EVEN_PLACEMENT=     2;
    public static final int PACKED_PLACEMENT=   3;
    // Pre - placed modules that are not being played
    public static final int BOONE_ID=           -1;
    public static final int BOONE_MODULE_ID=    -2;
    public static final int STUDY_ID=           -3;
    public static final int STUDY_MODULE_ID=    -4;
    public static final int MAX_TIMELINE_MODULES= 32;
    public static final int MAX_INNER_TIMELINES=  16;
    public static final int MAX_EVENT_TYPES=      16;
    public static final int MAX_DEVICES=         256;
    public static final int MAX_RAMPS=            64;
    public static final int MAX_SEND_EVENTS=      26;
    public static final int MAX_PLAYED_MODULES=  MAX_MODULES;
    // TLG Error codes
    public static final int TLG_FATAL_ERROR=        1;
    public static final int TLG_CONSTRAINT_ERROR=   2;
    public static final int TLG_INVALID_REQ=        3;
    public static final int TLG_TLN_EMPTY=          4;
    public static final int TLG_MOD_EMPTY=          5;
    public static final String[] TLG_ERRORS=
    {
        "TLG Fatal Error",
        "TLG Constraint Error",
        "TLG Invalid Request",
        "TLG Empty Timeline",
        "TLG Empty Module"
    };
    public static class FE_RAMP_SETTING_S
    {
        short length= 0;
        short id= 0;
        short is_enabled= 0;
        short event= 0;

        int expand (short[] data, int index)
        {
            try
            {
                // Field order length, id, is_enabled, event must match compress(); with enough
                // data the returned index is index + 4.
                length=data[index++];
                id=data[index++];
                is_enabled= data[index++];
                event= data[index++];
            }
             catch(Exception e){e.printStackTrace();}
            return index;

        }
        int getLength ()
        {
            // Must equal the number of shorts written by compress() and read by expand().
            return 4;
        }
        short[] compress()
        {
            short[] data= new short[this.getLength()];
            try
            {
                int index=0;
                data[index++]=length;
                data[index++]=id;
                data[index++]= is_enabled;
                data[index++]= event;
            }
            catch(Exception e){e.printStackTrace();}
            return data;
        }
    }
    /**
     * Fixed layout of 54 shorts: id, state, 32 for name, 10 for owners_name, three 2-short t_
     * fields, is_deleted and 3 unused.
     */
    public static class FE_STATE_NAMES_S
    {
        short id;
        short state;
        short[] name= new short[32];
        short[] owners_name= new short[10];
        short[] t_created= new short[2];
        short[] t_modified= new short[2];
        short[] t_downloaded= new short[2];
        short is_deleted;
        short[] unused= new short[3];
    }
    public static class FE_BUFFER_S
    {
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
        FE_BUFFER_S()
        {
            placement_failure_level= new short[2];
            placement_failure_timeline= new short[2];
            placement_failure_module= new short[2];
            placement_failure_event= new short[2];
        }
    }
    public static class FE_TESTED_BUFFER_S
    {
        FE_BUFFER_S outer;
        FE_BUFFER_S[] inner;
        FE_TESTED_BUFFER_S()
        {
            // Only the array is made here; setup() fills each of the MAX_INNER_TIMELINES slots.
            inner= new FE_BUFFER_S[MAX_INNER_TIMELINES];
        }
    }
    public static class FE_PLACED_BUFFER_S
    {
        FE_BUFFER_S current_continuous_outer;
        FE_BUFFER_S current_oneshot_outer;
        FE_BUFFER_S next_continuous_outer;
        FE_BUFFER_S next_oneshot_outer;
        FE_BUFFER_S[] current_continuous_inner;
        FE_BUFFER_S[] current_oneshot_inner;
        FE_BUFFER_S[] next_continuous_inner;
        FE_BUFFER_S[] next_oneshot_inner;
        FE_PLACED_BUFFER_S()
        {
            current_continuous_inner= new FE_BUFFER_S[MAX_INNER_TIMELINES];
            current_oneshot_inner= new FE_BUFFER_S[MAX_INNER_TIMELINES];
            next_oneshot_inner= new FE_BUFFER_S[MAX_INNER_TIMELINES];
            next_continuous_inner= new FE_BUFFER_S[MAX_INNER_TIMELINES];
        }
    }
    public static class FE_PLAYED_BUFFER_S
    {
        FE_PLAYED_TIMELINE_S continuous_played_timeline;
        FE_PLAYED_TIMELINE_S oneshot_played_timeline;
        short tick;
        short length_of_supercycle;
        short timeline_repetition_index;
        short is_end_of_supercycle;
        short is_timeline_completed;
        short is_timeline_switching;
        short is_timeline_switch_requested;
        short[][] active_modules;
        short[][] module_placement;
        short[][] event_list;
        short[][] state_list;
        short ntf_flag;
        short Nntf_stealable;
        short[][] ntf;
        FE_PLAYED_BUFFER_S()
        {
            // Each table has one row per lookahead step, MAX_LOOKAHEAD = 30 rows.
            active_modules= new short[MAX_LOOKAHEAD][MAX_TIMELINE_MODULES];
            module_placement= new short[MAX_LOOKAHEAD][MAX_TIMELINE_MODULES];
            // 1 + MAX_EVENT_TYPES gives 17 columns per row.
            event_list= new short[MAX_LOOKAHEAD][1+MAX_EVENT_TYPES];
            // One column per machine and subsystem pair: 16 * 16 = 256 columns.
            state_list= new short[MAX_LOOKAHEAD][MAX_SUBSYSTEMS*MAX_MACHINES];
            ntf= new short[MAX_LOOKAHEAD][2];
        }
    }
    public static class FE_GLOBAL_PARAMETERS_S
    {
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
        FE_GLOBAL_PARAMETERS_S()
        {
            usms_update_rate= new short[32];
            // initial_states is indexed [machine][subsystem], 16 by 16; mdat_channels is 16 rows
            // of MAX_EVENT_TYPES.
            initial_states= new short[MAX_MACHINES][MAX_SUBSYSTEMS];
            mdat_frames= new short[8];
            mdat_delays= new short[8];
            mdat_channels= new short[16][MAX_EVENT_TYPES];
            module_state_di= new int[32];
            ste_task_name= new byte[8];
            ntf_param= new short[20][2];
        }

        int expand (short[] data, int index)
        {
            return index;
        }

        int getLength ()
        {
            return 6;
        }

        short[] compress()
        {
            return new short[getLength()];
        }
    }
    public static class FE_PLAYING_CONTROL_S
    {
        short is_locked= 0;
        short type_of_play=0;
        short type_of_timeline= 0;
    }

    FE_EVENT_SETUP_S         gEventSetup= null;
    FE_SETUP_S               gFeSetup= null;
    FE_PLAYING_PARAMETERS_S  gPlayingParameters= null;
    FE_GLOBAL_PARAMETERS_S   gGlobalParameters= null;
    FE_PLAYING_CONTROL_S     gGlobalPlayingControl= null;
    FE_TIMELINE_CONTROL_S    gTimelinePlayingControl= null;
    FE_TESTED_BUFFER_S       gTestedBuffer= null;
    FE_PLACED_BUFFER_S       gPlacedBuffer= null;
    FE_PLAYED_BUFFER_S       gCurrentPlayedBuffer= null;
    FE_PLAYED_BUFFER_S       gNextPlayedBuffer= null;
    FE_DEVICE_SETTING_S[]    gDeviceSetting= null;
    FE_RAMP_SETTING_S[]      gRampSetting= null;
    /**
     * These arrays are created once with the object, not in setup(), so calling setup() again
     * resets every buffer and setting but keeps the stored timelines and modules.
     */
    short[][] gTimelineRepository= new short[MAX_TIMELINES][];
    short[][] gModuleRepository=   new short[MAX_MODULES][];
    short[][] gStateRepository=    new short[MAX_STATES][];
    short[] gTimelineLengths= null;
    short[] gModuleLengths= null;
    short[] gStateLengths= null;
    FE_TIMELINE_NAMES_S[] gTimelineNames= null;
    FE_MODULE_NAMES_S[] gModuleNames= null;
    FE_STATE_NAMES_S[] gStateNames= null;
    int debug_fe= 0;
    short[] gLocation= null;
    short[] gPlacement= null;
    short[] gAvailable= null;
    short[] gPlaced= null;
    short[] gAvailableBoone= null;
    short[] gPlacedBoone= null;
    short[] gIsBoonePlaced= null;
    short[] gBoone= null;
    short[] gBoonePlacement= null;
    short[] gBoonePrePlacement= null;
    short[] gBooneFound= null;
    short[] gAvailableStudy= null;
    short[] gPlacedStudy= null;
    short[] gIsStudyPlaced= null;
    short[] gStudy= null;
    short[] gStudyPrePlacement= null;
    short[] gStudyPlacement= null;
    short[] gStudyFound= null;
    short[] gLastPlacement= null;
    short[][] gEventList= null;

    public Compute()
    {
        // setup() runs here so all buffers and settings exist before expand() or compute() is
        // called.
        setup();
    }
    private AbstractAction action= null;

    public void setAction(AbstractAction action)
    {
        this.action= action;
    }

    private void action(String msg)
    {
        // The message travels as the event source, with id 0 and an empty command; with no action
        // set it is dropped.
        if(action != null)
            action.actionPerformed(new ActionEvent(msg,0,""));
    }

    public void setup()
    {
        gFeSetup= new FE_SETUP_S();
        // -1 lies outside the repository range 0..MAX_TIMELINES-1, so none of the four ids refers
        // to a stored timeline at start.
        gFeSetup.current_continuous_id= -1;
        gFeSetup.current_oneshot_id= -1;
        gFeSetup.next_continuous_id= -1;
        gFeSetup.next_oneshot_id= -1;
        gEventSetup= new FE_EVENT_SETUP_S();
        gTimelineNames= new FE_TIMELINE_NAMES_S[MAX_TIMELINES];
        gModuleNames= new FE_MODULE_NAMES_S[MAX_MODULES];
        gPlayingParameters= new FE_PLAYING_PARAMETERS_S();
        gPlayingParameters.max_booster_rate= 900;
        gPlayingParameters.max_boone_rate= 900;
        gPlayingParameters.max_study_rate= 900;
        gGlobalParameters= new FE_GLOBAL_PARAMETERS_S();
        // Nntfparameters must match the 13 rows filled below; ntf_param has room for 20.
        gGlobalParameters.Nntfparameters= 13;
        for(int i= 0; i < 13; i++)
        {
            // Pairs are NTF scale and NTF factor; the factors mirror around 50, so scales s and
            // 100 - s share one, e.g. 5 and 95 both give 20, and 50 alone gives 2.
            short [][] ntf_values=
                        {{  0, 1 },{  5,20 },{ 10,10 },{ 20,5 },{ 25,4 },
                         { 33, 3 },{ 50, 2 },{ 67,3 },{ 75,4 },{ 80,5 },
                         { 90, 10},{ 95,20 },{100,1 }};
            gGlobalParameters.ntf_param[i][0]= ntf_values[i][0]; // NTF SCALE;
            gGlobalParameters.ntf_param[i][1]= ntf_values[i][1]; // NTF FACTOR;
        }
        gGlobalPlayingControl= new FE_PLAYING_CONTROL_S();
        gTimelinePlayingControl= new FE_TIMELINE_CONTROL_S();
        gTestedBuffer= new FE_TESTED_BUFFER_S();
        gTestedBuffer.outer= new FE_BUFFER_S();

        gPlacedBuffer= new FE_PLACED_BUFFER_S();
        gPlacedBuffer.current_continuous_outer=  new FE_BUFFER_S();
        gPlacedBuffer.current_oneshot_outer= new FE_BUFFER_S();
        gPlacedBuffer.next_continuous_outer= new FE_BUFFER_S();
        gPlacedBuffer.next_oneshot_outer= new FE_BUFFER_S();

        // All 16 inner buffers of each set are created here, since the buffer constructors only
        // allocate the arrays.
        for(int i= 0; i < MAX_INNER_TIMELINES; i++)
        {
            gTestedBuffer.inner[i]=new FE_BUFFER_S();
            gPlacedBuffer.current_continuous_inner[i]= new FE_BUFFER_S();
            gPlacedBuffer.current_oneshot_inner[i]= new FE_BUFFER_S();
            gPlacedBuffer.next_continuous_inner[i]= new FE_BUFFER_S();
            gPlacedBuffer.next_oneshot_inner[i]= new FE_BUFFER_S();
        }

        gCurrentPlayedBuffer= new FE_PLAYED_BUFFER_S();
        gNextPlayedBuffer= new FE_PLAYED_BUFFER_S();
        gDeviceSetting= new FE_DEVICE_SETTING_S[MAX_DEVICES];
        gRampSetting= new FE_RAMP_SETTING_S[MAX_RAMPS];
        // Every device and ramp slot is allocated here because expand() fills existing objects
        // instead of creating them.
        for(int i= 0; i < MAX_DEVICES; i++)
        {
            gDeviceSetting[i]=  new FE_DEVICE_SETTING_S();
        }
        for(int i= 0; i < MAX_RAMPS; i++)
        {
            gRampSetting[i]= new FE_RAMP_SETTING_S();
        }
        // Only the first 8 of MAX_RAMPS (64) ramps get defaults; the rest keep id 0, is_enabled 0,
        // event 0 and length 0. Both tables below must keep 8 entries.
        for(int i= 0; i < 8; i++)
        {
             int[] event_codes = { 32, 33, 35,41, 42, 43, 45, 46 };
            int[] ramp_lengths = { 69, 39, 18, 22, 116, 53, 45, 27 };
            // Ramp ids are one-based: slot 0 gets id 1, slot 7 gets id 8.
            gRampSetting[i].id=  (short)(1+i);
            gRampSetting[i].is_enabled= 1;
            gRampSetting[i].event= (short)event_codes[i];
            gRampSetting[i].length= (short)ramp_lengths[i];
        }
    }

    public void compute() throws Exception
    {
        try
        {
            // Placement runs first so that a failure is known before any event list is generated.
            int error_index=place_single_outer_timeline((short)0);
            // On a placement failure gEventList keeps the list from the last successful run;
            // compute_fe_generated is only called once placement returned 0.
            gEventList=(error_index != 0)?gEventList:compute_fe_generated();
            // The error code is one-based, so TLG_FATAL_ERROR (1) reads TLG_ERRORS[0]; a code
            // outside 1 to 5 makes this lookup throw ArrayIndexOutOfBoundsException instead of the
            // message.
            if(error_index != 0) throw new Exception("Error = " + TLG_ERRORS[error_index - 1]);
        }
         catch(Exception e){throw e;}
    }

    /**
     * Loads one record of the given type; id selects the slot for per-id types and is ignored for
     * single records.
     */
    public void expand(int type, int id, short[] data)
    {
        // type takes the object codes FE_TIMELINE to FE_STUDY_TAG; the action codes FE_READ to
        // FE_PLAY share the values 1 to 6, so they cannot be told apart here. Any value without a
        // case is ignored.
        switch(type)
        {
            case FE_TIMELINE:
                // The caller's array is stored by reference, not copied, so later writes to it
                // change the stored timeline; id must be 0 to MAX_TIMELINES-1 (0..255).
                gTimelineRepository[id]= data;
                break;
            case FE_MODULE:
                gModuleRepository[id]= data;
                break;
            case FE_EVENT_SETUP:
                gEventSetup.expand(data,0);
                break;
            case FE_SETUP:
                gFeSetup.expand(data,0);
                break;
            case FE_TIMELINE_NAMES:
                // Name records get a new object on every load, so a reload never mixes old and new
                // fields.
                gTimelineNames[id] = new FE_TIMELINE_NAMES_S();
                gTimelineNames[id].expand(data,0);
                break;
            case FE_MODULE_NAMES:
                gModuleNames[id]= new FE_MODULE_NAMES_S();
                gModuleNames[id].expand(data,0);;
                break;
            case FE_STATE_NAMES:
                break;
            // Device and ramp entries are filled in place on objects made by setup(); id must be
            // below MAX_DEVICES (256) or MAX_RAMPS (64).
            case FE_DEVICE:
                gDeviceSetting[id].expand(data,0);
                break;
            case FE_RAMP:
                gRampSetting[id].expand(data,0);
                break;
            // Saved, resolved and played timelines only ever go into the tested outer buffer, each
            // replacing the previous object.
            case FE_SAVED_TIMELINE:
                gTestedBuffer.outer.saved_timeline= new FE_SAVED_TIMELINE_S();
                gTestedBuffer.outer.saved_timeline.expand(data,0);
                break;
            case FE_RESOLVED_TIMELINE:
                gTestedBuffer.outer.resolved_timeline= new FE_RESOLVED_TIMELINE_S();
                gTestedBuffer.outer.resolved_timeline.expand(data,0);
                break;
            case FE_PLAYED_TIMELINE:
                gTestedBuffer.outer.played_timeline= new FE_PLAYED_TIMELINE_S();
                gTestedBuffer.outer.played_timeline.expand(data,0);
                break;
            case FE_PLAYING_PARAMETERS:
                gPlayingParameters.expand(data,0);
                break;
            case FE_GLOBAL_PARAMETERS:
                gGlobalParameters.expand(data,0);
                break;
        }
    }

    public void disp_log(String p_text, int displayMode, int errorCode)
    {
        // "Log" is joined to the text with no separator, e.g. "Log" + "done" gives "Logdone".
        action("Log" + p_text);
    }
}
