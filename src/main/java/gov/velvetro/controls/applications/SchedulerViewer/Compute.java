/*
 * Models a timeline scheduler front end in memory. Records arrive as arrays of 16-bit words and
 * are expanded into nested record classes for timelines, modules, devices, ramps and events. A
 * saved timeline is then resolved into modules with concrete ticks, and each module's repetitions
 * are placed on a supercycle tick grid with clash checks. Generated boone and study modules are
 * added, and every tick of the supercycle is played into a row of machine events. All working
 * state lives in Compute's instance fields, which setup() allocates when the constructor runs. A
 * caller feeds records through expand(), including the tested outer saved timeline and the module
 * records, then calls compute(), which leaves one event row per tick in gEventList.
 */
package gov.velvetro.controls.applications.SchedulerViewer;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;


/**
 * Constants are public static finals and record types are static nested classes. The scheduler
 * state is held in package-private instance fields that every method reads and writes directly, so
 * the methods depend on one another through this shared state as much as through their parameters.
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
    /**
     * These are the values kept in FE_ATTRIBUTE_S.source. Source 3 makes populate_module_devices
     * and populate_timeline_devices copy a device's new_setting into the attribute's parameter.
     * When tuning, setup_resolved_attributes refuses source 1. get_attribute_source returns 0 when
     * no saved attribute matches.
     */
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
    /**
     * These object codes are the type argument of expand(). Only the timeline, module, event
     * setup, setup, name, device, ramp, saved/resolved/played timeline, playing parameter and
     * global parameter codes are acted on there; any other code falls through the switch and
     * changes nothing.
     */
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
    public static final int STATE_PLACE=  1; // for fsm_place
    public static final int STATE_NOTIFY= 1; // for fsm_notify
    public static final int STATE_LOAD_CONTINUOUS=  1; // for fsm_play
    public static final int STATE_PLAY_CONTINUOUS=  2;
    public static final int STATE_LOAD_ONESHOT=     3;
    public static final int STATE_PLAY_ONESHOT=     4;
    public static final int MAX_FSMS=4; // Test, place, notify, play
    public static final int MAX_FSM_STATES=5;
    public static final int MAX_FSM_TRANS= 4;
    /**
     * MAX_PLACEMENTS and MAX_DIAGNOSTICS have the same values as the literals 2048 and 1024 that
     * initialize_buffer uses for each played module's placement array and for the diagnostics
     * array.
     */
    public static final int MAX_PLACEMENTS= 2*1024;
    public static final int MAX_DIAGNOSTICS= 1024;
    public static final int MAX_DIAGNOSTICS_SLOTS= 2*1024;
    public static final int MAX_SLOTS_RETURNED= 64;
    /**
     * These sizes give the lengths of gTimelineRepository, gModuleRepository and gStateRepository.
     * read_device accepts an index only when it is above 0 and below these lengths.
     */
    public static final int MAX_TIMELINES= 256;
    public static final int MAX_MODULES= 256;
    public static final int MAX_STATES= 64;
    public static final int MAX_BYTES= 3800;
    public static final int MAX_TIMELINE_BYTES= MAX_BYTES;
    public static final int MAX_MODULE_BYTES= MAX_BYTES;
    /**
     * MAX_SUBSYSTEMS times MAX_MACHINES is 256, which is the width of each state_list row.
     * get_active_elements fills that row in blocks of 16, one block per destination.
     */
    public static final int MAX_MACHINES= 16;
    public static final int MAX_SUBSYSTEMS= 16;
    /**
     * Each lookahead table in FE_PLAYED_BUFFER_S has this many rows (30).
     * gPlayingParameters.NlookAheadTicks, and every row index reached by
     * play_active_machine_events, must stay below it.
     */
    public static final int MAX_LOOKAHEAD= 30;
    public static final int MAX_EVENTS= 256;
    // Some special events known to the code
    public static final int EVENT_00= 255;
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
    /**
     * The sizes here match literals used elsewhere: 32 module slots in saved and resolved
     * timelines, 16 inner buffers, 16 event columns plus one NTF column, 256 device settings, and
     * 64 ramp settings scanned by get_ramp_length.
     */
    public static final int MAX_TIMELINE_MODULES= 32;
    public static final int MAX_INNER_TIMELINES=  16;
    public static final int MAX_EVENT_TYPES=      16;
    public static final int MAX_DEVICES=         256;
    public static final int MAX_RAMPS=            64;
    /**
     * A machine event row built by play_active_machine_events has this many words.
     */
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
    /**
     * One ramp as four words in the order length, id, is_enabled, event. get_ramp_length reads its
     * event and length.
     */
    public static class FE_RAMP_SETTING_S
    {
        short length= 0;
        short id= 0;
        short is_enabled= 0;
        short event= 0;

        /**
         * Reads four words from index and returns the index just past them. If data is too short,
         * the stack trace is printed and the index reached so far is returned, leaving the fields
         * after that point unchanged. The other expand methods in this class handle short input
         * the same way.
         */
        int expand (short[] data, int index)
        {
            try
            {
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
            return 4;
        }
        /**
         * Writes the fields in the same order that expand reads them, so expand(compress(), 0)
         * rebuilds an equal record and returns 4.
         */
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
    /**
     * The working buffer for one timeline, outer or inner. The resolved timeline holds the modules
     * with computed ticks, and the played timeline holds the tick placements that are played.
     * placed_element lists every placed element repetition and is used for clash checks.
     */
    public static class FE_BUFFER_S
    {
        FE_SAVED_TIMELINE_S saved_timeline;
        FE_RESOLVED_TIMELINE_S resolved_timeline;
        FE_PLAYED_TIMELINE_S played_timeline;
        /**
         * This array grows by reallocation in place_single_module and place_single_timeline. Only
         * the first Nelements entries are valid.
         */
        FE_PLACED_ELEMENT_S[] placed_element;
        FE_SHIFT_DIAGNOSTICS_S[] diagnostics;
        /**
         * Holds the distinct device ids used by source 3 attributes. Only the first NactiveDevices
         * entries count; setup_resolved_timeline fills the rest with -1.
         */
        short[] is_active_device;
        short NactiveDevices;
        short diag_index;
        short max_diag_index;
        short Nelements;
        /**
         * The next slot in played_timeline.module for place_modules. It can run ahead of the
         * resolved module index because expand_outer_buffer inserts the modules of each placed
         * inner timeline.
         */
        short played_mod_index;
        /**
         * Set by the clash checks to the most restrictive conflict found. Each failure pair array
         * is ordered by which side starts first, so slot 0 holds the element or module that plays
         * earlier; an already placed one comes first on a tie.
         */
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
    /**
     * Holds the buffers used by compute(): one outer buffer and up to 16 inner ones, selected by
     * get_buffer and get_inner_index with kind 0.
     */
    public static class FE_TESTED_BUFFER_S
    {
        FE_BUFFER_S outer;
        FE_BUFFER_S[] inner;
        /**
         * Only the inner array is allocated here; setup() puts an empty FE_BUFFER_S in each slot
         * and in outer.
         */
        FE_TESTED_BUFFER_S()
        {
            inner= new FE_BUFFER_S[MAX_INNER_TIMELINES];
        }
    }
    /**
     * Current and next buffers for continuous and one-shot timelines. get_buffer and
     * get_inner_index with kind 1 use only the next_* ones, choosing between continuous and
     * one-shot from the playing controls.
     */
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
    /**
     * Tick state for playing: each two-dimensional table has one row per lookahead tick, starting
     * at tick.
     */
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
        /**
         * active_modules[row][0] holds the count and the active module indexes follow it.
         * module_placement[row][k] is the placement used for module k. event_list has 17 columns,
         * the last one being the NTF permission. ntf[row] holds [pulses counted, permissions
         * granted].
         */
        short[][] active_modules;
        short[][] module_placement;
        short[][] event_list;
        short[][] state_list;
        short ntf_flag;
        short Nntf_stealable;
        short[][] ntf;
        FE_PLAYED_BUFFER_S()
        {
            active_modules= new short[MAX_LOOKAHEAD][MAX_TIMELINE_MODULES];
            module_placement= new short[MAX_LOOKAHEAD][MAX_TIMELINE_MODULES];
            event_list= new short[MAX_LOOKAHEAD][1+MAX_EVENT_TYPES];
            state_list= new short[MAX_LOOKAHEAD][MAX_SUBSYSTEMS*MAX_MACHINES];
            ntf= new short[MAX_LOOKAHEAD][2];
        }
    }
    /**
     * Holds global parameters. Of these, setup_ntf and get_closest_ntf_index read only
     * Nntfparameters and the ntf_param pairs.
     */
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
        /**
         * Each row is [scale, factor]. Column 0 must rise from row to row, because
         * get_closest_ntf_index scans adjacent rows for the bracket around a value. Column 1 is
         * the Nstealable count that setup_ntf reads.
         */
        short[][] ntf_param;

        int debug_write_tclk;
        int debug_write_mdat;
        int debug_write_usms;
        FE_GLOBAL_PARAMETERS_S()
        {
            usms_update_rate= new short[32];
            initial_states= new short[MAX_MACHINES][MAX_SUBSYSTEMS];
            mdat_frames= new short[8];
            mdat_delays= new short[8];
            mdat_channels= new short[16][MAX_EVENT_TYPES];
            module_state_di= new int[32];
            ste_task_name= new byte[8];
            ntf_param= new short[20][2];
        }

        /**
         * Reads no words and returns index unchanged, so an FE_GLOBAL_PARAMETERS expand keeps the
         * NTF table seeded by setup().
         */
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
    /**
     * is_locked and type_of_play are only stored here. type_of_timeline (1 continuous, 2 one-shot)
     * steers get_buffer, setup_ntf and setup_boone_and_study.
     */
    public static class FE_PLAYING_CONTROL_S
    {
        short is_locked= 0;
        short type_of_play=0;
        short type_of_timeline= 0;
    }

    /**
     * Singleton records created by setup() and refilled in place by expand(); the rest of the
     * class reads them directly.
     */
    FE_EVENT_SETUP_S         gEventSetup= null;
    FE_SETUP_S               gFeSetup= null;
    FE_PLAYING_PARAMETERS_S  gPlayingParameters= null;
    FE_GLOBAL_PARAMETERS_S   gGlobalParameters= null;
    FE_PLAYING_CONTROL_S     gGlobalPlayingControl= null;
    FE_TIMELINE_CONTROL_S    gTimelinePlayingControl= null;
    /**
     * The tested buffers serve compute(). The placed and played buffers are created by setup(); of
     * the played pair, only gCurrentPlayedBuffer is used while playing ticks.
     */
    FE_TESTED_BUFFER_S       gTestedBuffer= null;
    FE_PLACED_BUFFER_S       gPlacedBuffer= null;
    FE_PLAYED_BUFFER_S       gCurrentPlayedBuffer= null;
    FE_PLAYED_BUFFER_S       gNextPlayedBuffer= null;
    /**
     * These are preallocated by setup() so that expand() can fill slot id directly. Device ids
     * must stay below 256 and ramp ids below 64.
     */
    FE_DEVICE_SETTING_S[]    gDeviceSetting= null;
    FE_RAMP_SETTING_S[]      gRampSetting= null;
    /**
     * expand() stores the caller's arrays here by reference, so later changes to those arrays show
     * through. read_device copies a record out before it is parsed.
     */
    short[][] gTimelineRepository= new short[MAX_TIMELINES][];
    short[][] gModuleRepository=   new short[MAX_MODULES][];
    short[][] gStateRepository=    new short[MAX_STATES][];
    short[] gTimelineLengths= null;
    short[] gModuleLengths= null;
    short[] gStateLengths= null;
    /**
     * Slots stay null until expand() receives a name record with that id.
     */
    FE_TIMELINE_NAMES_S[] gTimelineNames= null;
    FE_MODULE_NAMES_S[] gModuleNames= null;
    FE_STATE_NAMES_S[] gStateNames= null;
    int debug_fe= 0;
    /**
     * These scratch arrays belong to setup_boone_and_study and are allocated once, at 4096 entries
     * each, by setup_globals. gLocation has twice that size because it stores (module, placement)
     * index pairs.
     */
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
    /**
     * Allocated by compute_fe_generated: the last placement index found for each lookahead row and
     * module, at entry 256 * row + module.
     */
    short[] gLastPlacement= null;
    /**
     * Holds the result of the last successful compute(): one row of 26 machine event words per
     * supercycle tick.
     */
    short[][] gEventList= null;

    /**
     * setup() must run before any expand() call, because expand writes into the records that setup
     * creates.
     */
    public Compute()
    {
        setup();
    }
    private AbstractAction action= null;

    /**
     * A null action, which is also the initial value, makes every log message disappear silently.
     */
    public void setAction(AbstractAction action)
    {
        this.action= action;
    }

    /**
     * The message itself becomes the ActionEvent source, with id 0 and an empty command string, so
     * a listener reads the text through getSource().
     */
    private void action(String msg)
    {
        if(action != null)
            action.actionPerformed(new ActionEvent(msg,0,""));
    }

    /**
     * Replaces every working record and buffer with fresh defaults. The repositories, gEventList
     * and the scratch arrays from setup_globals are left untouched, so a second call still keeps
     * the expanded timeline and module records.
     */
    public void setup()
    {
        gFeSetup= new FE_SETUP_S();
        // Setting all four ids to -1 marks them as not yet chosen until an FE_SETUP expand
        // overwrites them.
        gFeSetup.current_continuous_id= -1;
        gFeSetup.current_oneshot_id= -1;
        gFeSetup.next_continuous_id= -1;
        gFeSetup.next_oneshot_id= -1;
        gEventSetup= new FE_EVENT_SETUP_S();
        gTimelineNames= new FE_TIMELINE_NAMES_S[MAX_TIMELINES];
        gModuleNames= new FE_MODULE_NAMES_S[MAX_MODULES];
        gPlayingParameters= new FE_PLAYING_PARAMETERS_S();
        // These three rates become the max_*_rate inputs of setup_boone_and_study and
        // setup_resolved_timeline. With a supercycle of 100 ticks, a rate of 900 gives (int)(900 *
        // 100 / 1500) = 60 pulses.
        gPlayingParameters.max_booster_rate= 900;
        gPlayingParameters.max_boone_rate= 900;
        gPlayingParameters.max_study_rate= 900;
        gGlobalParameters= new FE_GLOBAL_PARAMETERS_S();
        // The 13 set here matches the 13 rows of the table below and bounds the scan in
        // get_closest_ntf_index.
        gGlobalParameters.Nntfparameters= 13;
        for(int i= 0; i < 13; i++)
        {
            // The first column rises from 0 to 100, as get_closest_ntf_index requires. The table
            // is rebuilt on every pass of the loop, but only row i is copied on that pass.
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

        // The four placed outer buffers and the 16 inner slots of each kind start empty. Their
        // saved_timeline stays null, so get_inner_index passes over them until a timeline is
        // loaded into them.
        gPlacedBuffer= new FE_PLACED_BUFFER_S();
        gPlacedBuffer.current_continuous_outer=  new FE_BUFFER_S();
        gPlacedBuffer.current_oneshot_outer= new FE_BUFFER_S();
        gPlacedBuffer.next_continuous_outer= new FE_BUFFER_S();
        gPlacedBuffer.next_oneshot_outer= new FE_BUFFER_S();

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
        // Each device and ramp slot gets an object here so that expand(FE_DEVICE or FE_RAMP, id,
        // ...) and get_ramp_length never meet a null slot.
        gDeviceSetting= new FE_DEVICE_SETTING_S[MAX_DEVICES];
        gRampSetting= new FE_RAMP_SETTING_S[MAX_RAMPS];
        for(int i= 0; i < MAX_DEVICES; i++)
        {
            gDeviceSetting[i]=  new FE_DEVICE_SETTING_S();
        }
        for(int i= 0; i < MAX_RAMPS; i++)
        {
            gRampSetting[i]= new FE_RAMP_SETTING_S();
        }
        // Only ramps 0 to 7 are seeded: ramp i gets id i + 1 and the i-th event and length from
        // the two parallel tables, so ramp 0 has event 32 and length 69. Ramps 8 to 63 keep event
        // 0 and length 0, so get_ramp_length(0) returns 0.
        for(int i= 0; i < 8; i++)
        {
             int[] event_codes = { 32, 33, 35,41, 42, 43, 45, 46 };
            int[] ramp_lengths = { 69, 39, 18, 22, 116, 53, 45, 27 };
            gRampSetting[i].id=  (short)(1+i);
            gRampSetting[i].is_enabled= 1;
            gRampSetting[i].event= (short)event_codes[i];
            gRampSetting[i].length= (short)ramp_lengths[i];
        }
    }

    /**
     * Requires the tested outer buffer to have a saved timeline, normally set by
     * expand(FE_SAVED_TIMELINE, ...). A null timeline raises a NullPointerException, which
     * propagates out of this method.
     */
    public void compute() throws Exception
    {
        try
        {
            // Kind 0 selects the tested buffers. A second compute() on the same buffers returns 1,
            // because initialize_buffer refuses a buffer that already holds a resolved timeline.
            int error_index=place_single_outer_timeline((short)0);
            // Events are produced only when placement succeeds. On failure gEventList keeps the
            // rows from the previous successful run.
            gEventList=(error_index != 0)?gEventList:compute_fe_generated();
            // Codes 1 to 5 index TLG_ERRORS from 0. For example, a constraint failure from
            // setup_boone_and_study returns 2 and becomes "Error = TLG Constraint Error".
            if(error_index != 0) throw new Exception("Error = " + TLG_ERRORS[error_index - 1]);
        }
         catch(Exception e){throw e;}
    }

    /**
     * Dispatches one record by object code. Timeline and module records are only stored, while
     * every other record kind is parsed at once into the object that already holds it. id is used
     * only by the kinds kept per slot.
     */
    public void expand(int type, int id, short[] data)
    {
        switch(type)
        {
            case FE_TIMELINE:
                // The array is kept as is and parsed only later, by setup_saved_timeline or
                // setup_resolved_module through read_device.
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
                gTimelineNames[id] = new FE_TIMELINE_NAMES_S();
                gTimelineNames[id].expand(data,0);
                break;
            case FE_MODULE_NAMES:
                gModuleNames[id]= new FE_MODULE_NAMES_S();
                gModuleNames[id].expand(data,0);;
                break;
            case FE_STATE_NAMES:
                break;
            case FE_DEVICE:
                gDeviceSetting[id].expand(data,0);
                break;
            case FE_RAMP:
                gRampSetting[id].expand(data,0);
                break;
            case FE_SAVED_TIMELINE:
                // A new saved timeline replaces the tested outer buffer's old one. Its resolved
                // and played timelines are left in place, so initialize_buffer still refuses the
                // buffer if a resolved timeline is present.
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

    /**
     * displayMode and errorCode are not used. The text reaches the action prefixed with "Log" and
     * no separator.
     */
    public void disp_log(String p_text, int displayMode, int errorCode)
    {
        action("Log" + p_text);
    }

	public static class FE_FSM_TRANS_S{
		short	next_state	= 0;
		short	is_fired	= 0;
	}

	public static class DB_STATE_S{
		short	id;
		short	state;
		short[]	name = new short[32];
		short[]	owners_name = new short[10];
		short	t_created[] = new short[2];
		short	t_modified[] = new short[2];
		short	t_downloaded[] = new short[2];
		short	is_deleted;
		short	unused[] = new short[3];
		short	Nmachines;
		FE_STATE_MACHINE_S machine[] = null;
	}


	public static class FE_STATE_MACHINE_S{
    short	is_event_driven         = 0;
    short	machine_index           = 0;
    short	destination_index       = 0;
    short	Nsubsystems             = 0;
    short	Nelements               = 0;
    FE_STATE_ELEMENT_S element[]          = null;
	}


	public static class FE_STATE_ELEMENT_S{
    short	element = 0;
    short   delta_range[] = new short[3];
    short   reps_range[] = new short[3];
    short   Ntags[] = new short[16];
    short   tag[][] = new short[16][]; 
	}

 


public static class FE_FSM_STATE_S{
	short	Ntransitions	= 0;
	FE_FSM_TRANS_S	transition[] = new FE_FSM_TRANS_S[4];
}


public static class FE_FSM_S{
	short	current_state;
	short	is_reset;
	short	reset_state;
	short	Nstates;
	FE_FSM_STATE_S state[] = new FE_FSM_STATE_S[5];
}

			
/**
 * One entry of the event setup table, six words long. set_event looks entries up by event and
 * takes destination_index from the match.
 */
public static class FE_EVENT_S{
	short	ntry				= 0;
    short	ip					= 0;
    short	port				= 0;
    short	bitset              = 0;
    short	destination_index	= 0;
    short	event				= 0;

	int expand(short[] data, int pos){
		try{
			ntry				= data[pos++];
			ip					= data[pos++];
			port				= data[pos++];
			bitset				= data[pos++];
			destination_index	= data[pos++];
			event				= data[pos++];
		}catch(Exception e){ e.printStackTrace(); }
		return pos;
	}

	int getLength(){
		return 6;
	}
	
	short [] compress(){
		short data[] = new short[getLength()];
		try{
			int pos=0;
			data[pos++] = ntry;
			data[pos++] = ip;
			data[pos++] = port;
			data[pos++] = bitset;
			data[pos++] = destination_index;
			data[pos++] = event;
		}catch(Exception e){ e.printStackTrace(); }
		return data;
	}
}



public static class FE_EVENT_SETUP_S{
	short		Nevents	= 0;
	FE_EVENT_S	setup[]	= null;

	/**
	 * Reads a count word, then Nevents events of 6 words each. setup is allocated here when it is
	 * missing or holds fewer than Nevents slots.
	 */
	int expand(short[] data, int pos){
		try{
			Nevents = data[pos++];
			if(setup == null || setup.length < Nevents) setup = new FE_EVENT_S[Nevents];
			for(int k=0; k<Nevents; k++){
				setup[k] = new FE_EVENT_S();
				pos = setup[k].expand(data, pos);
			}
		}catch(Exception e){ e.printStackTrace(); }
		return pos;
	}

	/**
	 * One count word plus six words per event, so a table of 3 events takes 19 words.
	 */
	int getLength(){
		int length = 1;
		for(int k=0; k<Nevents; k++){
			length += setup[k].getLength();
		}
		return length;
	}

	/**
	 * setup must hold at least Nevents non-null entries. Any entry missing makes the stack trace
	 * print and leaves the rest of the array zero.
	 */
	short [] compress(){
		short data[] = new short[getLength()];
		try{
			int pos=0;
			data[pos++] = Nevents;
			for(int k=0; k<Nevents; k++){
				short sub[] = setup[k].compress();
				for(int m=0; m<sub.length; m++){
					data[pos++] = sub[m];
				}
			}
		}catch(Exception e){ e.printStackTrace(); }
		return data;
	}
}



public static class FE_SUBSYSTEM_S{
	short	di[]        = new short[]{0, 0};
	short	in_progress = 0;
	short	is_mdat     = 0;
	short	is_states   = 0;
	short	Nmaps       = 0;
	short	map         [] = null;
}


public static class FE_STATE_MAP_S{
	short			machine_index;
	short			di[]         = new short[]{0, 0};
	short			in_progress  = 0;
	short			is_mdat      = 0;
	short			is_states    = 0;
	short			periodic_state = 0;
	short			Nsubsystems  = 0;
	FE_SUBSYSTEM_S 	subsystem   [] = null;
}


public static class FE_DIAGNOSTICS_S{
	short	time          = 0;
	short	cycle_id      = 0;
	short	timeline_id   = 0;
	short	events[]      = new short[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
	short	Nrepetitions  = 0;
}


/**
 * Eight words. type (1 continuous) decides which next-placed inner buffers get_inner_index and
 * setup_saved_timeline use.
 */
public static class FE_TIMELINE_CONTROL_S{
	short	status             = 0;
	short	is_locked          = 0;
	short	is_immediate_switch = 0;
	short	id                 = 0;
	short	type               = 0;
	short	source             = 0;
	short	Nrepetitions       = 0;
	short	sequencer_control  = 0;

	int expand(short[] data, int pos){
		try{
			status             = data[pos++];
			is_locked          = data[pos++];
			is_immediate_switch = data[pos++];
			id                 = data[pos++];
			type               = data[pos++];
			source             = data[pos++];
			Nrepetitions       = data[pos++];
			sequencer_control  = data[pos++];
		}catch(Exception e){ e.printStackTrace(); }
		return pos;
	}

	int getLength(){
		return 8;
	}
	
	short [] compress(){
		short data[] = new short[getLength()];
		try{
			int pos=0;
			data[pos++] = status;
			data[pos++] = is_locked;
			data[pos++] = is_immediate_switch;
			data[pos++] = id;
			data[pos++] = type;
			data[pos++] = source;
			data[pos++] = Nrepetitions;
			data[pos++] = sequencer_control;
		}catch(Exception e){ e.printStackTrace(); }
		return data;
	}
}


public static class FE_PLAYING_MODULE_S{
  short status=0;
  short is_locked=0;
  short Nlogged=0;
  short Nsettings=0;
  short current_setting[][] = new short[16][16];
}


/**
 * Forty words: 8 flags, 2 device_index words, offset, minimum, maximum, id, three 4-word time
 * fields, 10 owner words, is_deleted and 3 unused words. The attribute population methods match id
 * against an attribute's device_index and copy new_setting.
 */
public static class FE_DEVICE_SETTING_S{
  short	new_setting = 0;
  short	current_setting = 0;
  short	status = 0;
  short   is_locked = 0;
  short   is_enabled = 0;
  short   is_active = 0;
  short   is_automatic = 0;
  short   is_new_setting = 0;
  short   device_index[] = new short[2];
  short   offset;
  short   minimum_setting;
  short   maximum_setting;
  short   id;
  short   t_created[] = new short[4];
  short   t_modified[] = new short[4];
  short   t_downloaded[] = new short[4];
  short   owners_name[] = new short[10];
  short   is_deleted;
  short   unused[] = new short[3];

  int expand(short[] data, int pos){
	try{
		new_setting = data[pos++];
		current_setting = data[pos++];
		status = data[pos++];
		is_locked = data[pos++];
		is_enabled = data[pos++];
		is_active = data[pos++];
		is_automatic = data[pos++];
		is_new_setting = data[pos++];
		for(int k=0; k<2; k++){
			device_index[k] = data[pos++];
		}
		offset = data[pos++];
		minimum_setting = data[pos++];
		maximum_setting = data[pos++];
		id = data[pos++];
		for(int k=0; k<4; k++){
			t_created[k] = data[pos++];
		}
		for(int k=0; k<4; k++){
			t_modified[k] = data[pos++];
		}
		for(int k=0; k<4; k++){
			t_downloaded[k] = data[pos++];
		}
		for(int k=0; k<10; k++){
			owners_name[k] = data[pos++];
		}
		is_deleted = data[pos++];
        for(int k=0; k<3; k++){
			unused[k] = data[pos++];
		}
	}catch(Exception e){ e.printStackTrace(); }
	return pos;
  }

  int getLength(){
	return 40;
  }
	
  short [] compress(){
	short data[] = new short[getLength()];
	try{
		int pos=0;
		data[pos++] = new_setting;
		data[pos++] = current_setting;
		data[pos++] = status;
		data[pos++] = is_locked;
		data[pos++] = is_enabled;
		data[pos++] = is_active;
		data[pos++] = is_automatic;
		data[pos++] = is_new_setting;
		for(int k=0; k<2; k++){
			data[pos++] = device_index[k];
		}
		data[pos++] = offset;
		data[pos++] = minimum_setting;
		data[pos++] = maximum_setting;
		data[pos++] = id;
		for(int k=0; k<4; k++){
			data[pos++] = t_created[k];
		}
		for(int k=0; k<4; k++){
			data[pos++] = t_modified[k];
		}
		for(int k=0; k<4; k++){
			data[pos++] = t_downloaded[k];
		}
		for(int k=0; k<10; k++){
			data[pos++] = owners_name[k];
		}
		data[pos++] = is_deleted;
        for(int k=0; k<3; k++){
			data[pos++] = unused[k];
		}
	}catch(Exception e){ e.printStackTrace(); }
	return data;
  }
}


/**
 * One diagnostics entry written by update_diagnostics. The four *_involved fields each pack a pair
 * with merge2, with the first of the pair in the high byte.
 */
public static class FE_SHIFT_DIAGNOSTICS_S{
  short cause_of_placement_failure = 0;
  short desired_tick = 0;
  short computed_tick = 0;
  short module_index = 0;
  short repetition_index = 0;
  short levels_involved = 0;
  short timelines_involved = 0;
  short modules_involved = 0;
  short events_involved = 0;
}


/**
 * Seventy words: 3 scalars, 32 name words, 10 owner words, 10 in-service words, five 2-word times,
 * 2 flags and 3 unused words. Text fields hold two characters per word, as setString packs them.
 */
public static class FE_TIMELINE_NAMES_S{
  short id=0;
  short category=0;
  short state=0;
  short name[] = new short[32];
  short owners_name[] = new short[10];
  short inservice_by[] = new short[10];
  short t_created[] = new short[2];
  short t_modified[] = new short[2];
  short t_downloaded[] = new short[2];
  short t_inservice[] = new short[2];
  short t_sequencer[] = new short[2];
  short is_inservice=0;
  short is_deleted=0;
  short unused[] = new short[3];

	int expand(short[] data, int pos){
		try{
			id = data[pos++];
			category = data[pos++];
			state = data[pos++];
			for(int k=0; k<name.length; k++){
				name[k] = data[pos++];
			}
			for(int k=0; k<owners_name.length; k++){
				owners_name[k] = data[pos++];
			}
			for(int k=0; k<inservice_by.length; k++){
				inservice_by[k] = data[pos++];
			}
			for(int k=0; k<t_created.length; k++){
				t_created[k] = data[pos++];
			}
			for(int k=0; k<t_modified.length; k++){
				t_modified[k] = data[pos++];
			}
			for(int k=0; k<t_downloaded.length; k++){
				t_downloaded[k] = data[pos++];
			}
			for(int k=0; k<t_inservice.length; k++){
				t_inservice[k] = data[pos++];
			}
			for(int k=0; k<t_sequencer.length; k++){
				t_sequencer[k] = data[pos++];
			}
			is_inservice=data[pos++];
			is_deleted=data[pos++];
			for(int k=0; k<unused.length; k++){
				unused[k] = data[pos++];
			}
		}catch(Exception e){ e.printStackTrace(); }
		return pos;
	}

	int getLength(){
		return 70;
	}
	
	short [] compress(){
		short data[] = new short[getLength()];
		try{
			int pos=0;
			data[pos++] = id;
			data[pos++] = category;
			data[pos++] = state;
			for(int k=0; k<name.length; k++){
				data[pos++] = name[k];
			}
			for(int k=0; k<owners_name.length; k++){
				data[pos++] = owners_name[k];
			}
			for(int k=0; k<inservice_by.length; k++){
				data[pos++] = inservice_by[k];
			}
			for(int k=0; k<t_created.length; k++){
				data[pos++] = t_created[k];
			}
			for(int k=0; k<t_modified.length; k++){
				data[pos++] = t_modified[k];
			}
			for(int k=0; k<t_downloaded.length; k++){
				data[pos++] = t_downloaded[k];
			}
			for(int k=0; k<t_inservice.length; k++){
				data[pos++] = t_inservice[k];
			}
			for(int k=0; k<t_sequencer.length; k++){
				data[pos++] = t_sequencer[k];
			}
			data[pos++] = is_inservice;
			data[pos++] = is_deleted;
			for(int k=0; k<unused.length; k++){
				data[pos++] = unused[k];
			}
		}catch(Exception e){ e.printStackTrace(); }
		return data;
	}
}


/**
 * Sixty-eight words: 3 scalars, 32 + 10 + 10 text words, four 2-word times, 3 flags and 2 unused
 * words. This is the same header that FE_SAVED_MODULE_S starts with.
 */
public static class FE_MODULE_NAMES_S{
  short id=0;
  short category=0;
  short state=0;
  short name[] = new short[32];
  short owners_name[] = new short[10];
  short approved_by[] = new short[10];
  short t_created[] = new short[2];
  short t_modified[] = new short[2];
  short t_downloaded[] = new short[2];
  short t_approved[] = new short[2];
  short is_approved = 0;
  short is_deleted = 0;
  short is_automatic = 0;
  short unused[] = new short[2];


	int expand(short[] data, int pos){
		try{
			id = data[pos++];
			category = data[pos++];
			state = data[pos++];
			for(int k=0; k<name.length; k++){
				name[k] = data[pos++];
			}
			for(int k=0; k<owners_name.length; k++){
				owners_name[k] = data[pos++];
			}
			for(int k=0; k<approved_by.length; k++){
				approved_by[k] = data[pos++];
			}
			for(int k=0; k<t_created.length; k++){
				t_created[k] = data[pos++];
			}
			for(int k=0; k<t_modified.length; k++){
				t_modified[k] = data[pos++];
			}
			for(int k=0; k<t_downloaded.length; k++){
				t_downloaded[k] = data[pos++];
			}
			for(int k=0; k<t_approved.length; k++){
				t_approved[k] = data[pos++];
			}
			is_approved=data[pos++];
			is_deleted=data[pos++];
			is_automatic=data[pos++];
			for(int k=0; k<unused.length; k++){
				unused[k] = data[pos++];
			}
		}catch(Exception e){ e.printStackTrace(); }
		return pos;
	}

	int getLength(){
		return 68;
	}
	
	short [] compress(){
		short data[] = new short[getLength()];
		try{
			int pos=0;
			data[pos++] = id;
			data[pos++] = category;
			data[pos++] = state;
			for(int k=0; k<name.length; k++){
				data[pos++] = name[k];
			}
			for(int k=0; k<owners_name.length; k++){
				data[pos++] = owners_name[k];
			}
			for(int k=0; k<approved_by.length; k++){
				data[pos++] = approved_by[k];
			}
			for(int k=0; k<t_created.length; k++){
				data[pos++] = t_created[k];
			}
			for(int k=0; k<t_modified.length; k++){
				data[pos++] = t_modified[k];
			}
			for(int k=0; k<t_downloaded.length; k++){
				data[pos++] = t_downloaded[k];
			}
			for(int k=0; k<t_approved.length; k++){
				data[pos++] = t_approved[k];
			}
			data[pos++] = is_approved;
			data[pos++] = is_deleted;
			data[pos++] = is_automatic;
			for(int k=0; k<unused.length; k++){
				data[pos++] = unused[k];
			}
		}catch(Exception e){ e.printStackTrace(); }
		return data;
	}
}


public static class FE_STATE_S{
  short id=0;
  short state=0;
  short name[] = new short[32];
  short owners_name[] = new short[10];
  short t_created[] = new short[2];
  short t_modified[] = new short[2];
  short t_downloaded[] = new short[2];
  short is_deleted = 0;
  short unused[] = new short[3];
  short Nmachines = 0;
  FE_STATE_MACHINE_S machine[] = null;
}


/**
 * Six words. id is the attribute number (see the ATTR_ constants). element_index selects the
 * element for ids 16 and up. subsystem_index is passed as the state slot for id 21. parameter is
 * the value, or the device setting once source is 3.
 */
public static class FE_ATTRIBUTE_S{
	short	id;
	short	device_index;
	short	element_index;
	short	subsystem_index;
	short	source;
	short	parameter;

	int expand(short[] data, int pos){
		try{
			id     = data[pos++];
			device_index = data[pos++];
			element_index = data[pos++];
			subsystem_index = data[pos++];
			source = data[pos++];
			parameter = data[pos++];
		}catch(Exception e){ e.printStackTrace(); }
		return pos;
	}

	int getLength(){
		return 6;
	}
	
	short [] compress(){
		short data[] = new short[getLength()];
		int pos=0;
		try{
			data[pos++] = id;
			data[pos++] = device_index;
			data[pos++] = element_index;
			data[pos++] = subsystem_index;
			data[pos++] = source;
			data[pos++] = parameter;
		}catch(Exception e){ e.printStackTrace(); }
		return data;
	}
}




/**
 * Eighteen words: destination, event and 16 state words. expand always allocates a new state
 * array, so a parsed element never shares it with another element.
 */
public static class FE_SAVED_ELEMENT_S{
	short destination_index = 0;
	short event             = 0;
	short state[]           = new short[16];

	int expand(short[] data, int pos){
		try{
			destination_index = data[pos++];
			event             = data[pos++];
			state             = new short[16];
			for(int k=0; k<state.length; k++){
				state[k] = data[pos++];
			}
		}catch(Exception e){ e.printStackTrace(); }
		return pos;
	}

	int getLength(){
		return 18;
	}
	
	short [] compress(){
		short data[] = new short[getLength()];
		int pos=0;
		try{
			data[pos++] = destination_index;
			data[pos++] = event;
			for(int k=0; k<16; k++){
				data[pos++] = state[k];
			}
		}catch(Exception e){ e.printStackTrace(); }
		return data;
	}
}


/**
 * The working element of a resolved module. setup_resolved_attributes sets delta, shift,
 * repetitions and holdoff; constrain_elements then folds shift_ticks into delta_ticks.
 */
public static class FE_RESOLVED_ELEMENT_S{
  short destination_index=0;
  short event=0;
  short state[] = new short[16];
  short delta_ticks=0;
  short shift_ticks=0;
  short Nrepetitions = 0;
  short holdoff_ticks=0;

	int expand(short[] data, int pos){
		return pos;
	}

	int getLength(){
		return 6;
	}
	
	short [] compress(){
		short data[] = new short[getLength()];
		return data;
	}
}



/**
 * Twenty-eight words. tick is the absolute tick of one repetition, and delta_ticks is its offset
 * from the start of its module. tick - delta_ticks therefore gives the module's start, which the
 * repeat period check uses.
 */
public static class FE_PLACED_ELEMENT_S{
  short tick=0;
  short mod_id = 0;
  short level_index=0;
  /**
   * Set to -1 for elements placed directly by place_single_module. place_single_timeline sets it
   * to the inner timeline's module index when an inner buffer is copied in.
   */
  short tln_index=0;
  short mod_index=0;
  short is_coupled=0;
  short coupled_index=0;
  short repeat_period=0;
  short destination_index=0;
  short event=0;
  short state[] = new short[16];
  short delta_ticks=0;
  short holdoff_ticks=0;

	int expand(short[] data, int pos){
		try{
			tick           = data[pos++];
			mod_id         = data[pos++];
			level_index    = data[pos++];
			tln_index	   = data[pos++];
			mod_index      = data[pos++];
			is_coupled     = data[pos++];
			coupled_index  = data[pos++];
			repeat_period  = data[pos++];
			destination_index = data[pos++];
			event          = data[pos++];
			for(int k=0; k<16; k++){
				state[k]   = data[pos++];
			}
			delta_ticks    = data[pos++];
			holdoff_ticks  = data[pos++];
		}catch(Exception e){ e.printStackTrace(); }
		return pos;
	}

	int getLength(){
		return 28;
	}
	
	short [] compress(){
		short data[] = new short[getLength()];
		try{
			int pos=0;
			data[pos++] = tick;
			data[pos++] = mod_id;
			data[pos++] = level_index;
			data[pos++] = tln_index;
			data[pos++] = mod_index;
			data[pos++] = is_coupled;
			data[pos++] = coupled_index;
			data[pos++] = repeat_period;
			data[pos++] = destination_index;
			data[pos++] = event;
			for(int k=0; k<16; k++){
				data[pos++] = state[k];
			}
			data[pos++] = delta_ticks;
			data[pos++] = holdoff_ticks;
		}catch(Exception e){ e.printStackTrace(); }
		return data;
	}
}



// packs two characters per short, the first one in the low byte
public static void setString(String s, short [] data){
	int k;
	
	int count=0;
	for(k=0; k<s.length()/2; k++){
		byte[] array={0,0};
		try{
			// The try blocks catch an index outside the string, which leaves that byte at 0.
			array[0]=(byte)s.charAt(2*k+0);
		}catch(Exception e){ }
		try{
			array[1]=(byte)s.charAt(2*k+1);
		}catch(Exception e){ }

		if(count<data.length){
			data[count++] = (short)(array[0] + 256*(short)array[1]);
		}
	}
}

	

// unpacks two characters per short, zero bytes become spaces
public static String getString(short[] data){
	// The result always has 2 * data.length characters. The word 0x4241 gives "AB", and a zero
	// byte gives a space, so a record of zeros reads back as spaces. The bytes are decoded with
	// the platform's default charset.
	int k;
	
	byte array[] = new byte[2*data.length];
	for(k=0; k<data.length; k++){
		byte first  = (byte)(0x00FF & data[k]);
		// Masking after the widening to int keeps bits 8 to 15 whatever the sign of the word;
		// dividing by 256 moves them down to a byte.
		byte last   = (byte)((0xFF00 & data[k])/256);
		array[2*k+0] = first==0?(byte)0x20:first;
		array[2*k+1] = last==0?(byte)0x20:last;
	}
	return new String(array);
}


	/**
	 * One event of a played module: its destination, event code, 16 state words, offset from the
	 * module's placement tick, and number of consecutive ticks.
	 */
	public static class FE_PLAYED_ELEMENT_S
	{
		short destination_index = 0;
		short event = 0;
		short[] state = new short[16];
		short delta_ticks = 0;
		short Nrepetitions = 0;

		int expand(short[] ss, int i)
		{
			return i;
		}

		int getLength() {return 6;}

		short[] compress()
		{
			return new short[getLength()];
		}
	}


	/**
	 * A module record as stored in gModuleRepository: the 68-word names header, then two counts,
	 * then Nattributes attributes of 6 words and Nelements elements of 18 words.
	 */
	public static class FE_SAVED_MODULE_S
	{
		short id = 0;
		short category = 0;
		short state = 0;
		short[] name = new short[32];
		short[] owners_name = new short[10];
		short[] approved_by = new short[10];
		short[] t_created = new short[2];
		short[] t_modified = new short[2];
		short[] t_downloaded = new short[2];
		short[] t_approved = new short[2];
		short is_approved = 0;
		short is_deleted = 0;
		short is_automatic = 0;
		short[] unused = new short[2];
		short Nattributes = 0;
		short Nelements = 0;
		FE_ATTRIBUTE_S[] attribute = null;
		FE_SAVED_ELEMENT_S[] element = null;

		int expand(short[] ss, int i)
		{
			try
			{
				id = ss[i++];
				category = ss[i++];
				state = ss[i++];
				for (int j = 0; j < name.length; j++) name[j] = ss[i++];
				for (int j = 0; j < owners_name.length; j++) owners_name[j] = ss[i++];
				for (int j = 0; j < approved_by.length; j++) approved_by[j] = ss[i++];
				for (int j = 0; j < t_created.length; j++) t_created[j] = ss[i++];
				for (int j = 0; j < t_modified.length; j++) t_modified[j] = ss[i++];
				for (int j = 0; j < t_downloaded.length; j++) t_downloaded[j] = ss[i++];
				for (int j = 0; j < t_approved.length; j++) t_approved[j] = ss[i++];
				is_approved = ss[i++];
				is_deleted = ss[i++];
				is_automatic = ss[i++];
				for (int j = 0; j < unused.length; j++) unused[j] = ss[i++];
				// The two counts come before both lists, so the reader knows how many of each
				// follow. The arrays are sized from them, and a count of 0 gives an empty array.
				Nattributes = ss[i++];
				Nelements = ss[i++];
				attribute = new FE_ATTRIBUTE_S[Nattributes];
				for (int j = 0; j < Nattributes; j++)
				{
					attribute[j] = new FE_ATTRIBUTE_S();
					i = attribute[j].expand(ss, i);
				}
				element = new FE_SAVED_ELEMENT_S[Nelements];
				for (int j = 0; j < Nelements; j++)
				{
					element[j] = new FE_SAVED_ELEMENT_S();
					i = element[j].expand(ss, i);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			return i;
		}

		/**
		 * The 70 is the 68-word header plus the two count words. A module with 4 attributes and 1
		 * element takes 70 + 24 + 18 = 112 words.
		 */
		int getLength()
		{
			// fixed header shorts, then the variable attribute and element lists
			int i = 70;
			for (int j = 0; j < Nattributes; j++) i += attribute[j].getLength();
			for (int j = 0; j < Nelements; j++) i += element[j].getLength();
			return i;
		}

		short[] compress()
		{
			short[] ss = new short[getLength()];
			int i = 0;
			try
			{
				ss[i++] = id;
				ss[i++] = category;
				ss[i++] = state;
				for (int j = 0; j < name.length; j++) ss[i++] = name[j];
				for (int j = 0; j < owners_name.length; j++) ss[i++] = owners_name[j];
				for (int j = 0; j < approved_by.length; j++) ss[i++] = approved_by[j];
				for (int j = 0; j < t_created.length; j++) ss[i++] = t_created[j];
				for (int j = 0; j < t_modified.length; j++) ss[i++] = t_modified[j];
				for (int j = 0; j < t_downloaded.length; j++) ss[i++] = t_downloaded[j];
				for (int j = 0; j < t_approved.length; j++) ss[i++] = t_approved[j];
				ss[i++] = is_approved;
				ss[i++] = is_deleted;
				ss[i++] = is_automatic;
				for (int j = 0; j < unused.length; j++) ss[i++] = unused[j];
				ss[i++] = Nattributes;
				ss[i++] = Nelements;
				for (int j = 0; j < Nattributes; j++)
				{
					short[] sub = attribute[j].compress();
					for (int k = 0; k < sub.length; k++) ss[i++] = sub[k];
				}
				for (int j = 0; j < Nelements; j++)
				{
					short[] sub = element[j].compress();
					for (int k = 0; k < sub.length; k++) ss[i++] = sub[k];
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			return ss;
		}
	}


	/**
	 * A module as listed inside a timeline: id, count, then 6 words per attribute, which override
	 * the saved module's attributes. get_generated_module's tuned modules have 7 attributes, so
	 * their length is 2 + 42 = 44.
	 */
	public static class FE_TUNED_MODULE_S
	{
		short id = 0;
		short Nattributes = 0;
		FE_ATTRIBUTE_S[] attribute = null;

		int expand(short[] ss, int i)
		{
			try
			{
				id = ss[i++];
				Nattributes = ss[i++];
				attribute = new FE_ATTRIBUTE_S[Nattributes];
				for (int j = 0; j < Nattributes; j++)
				{
					attribute[j] = new FE_ATTRIBUTE_S();
					i = attribute[j].expand(ss, i);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			return i;
		}

		int getLength()
		{
			int i = 2;
			for (int j = 0; j < Nattributes; j++) i += attribute[j].getLength();
			return i;
		}

		short[] compress()
		{
			short[] ss = new short[getLength()];
			int i = 0;
			try
			{
				ss[i++] = id;
				ss[i++] = Nattributes;
				for (int j = 0; j < Nattributes; j++)
				{
					short[] sub = attribute[j].compress();
					for (int k = 0; k < sub.length; k++) ss[i++] = sub[k];
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			return ss;
		}
	}


	/**
	 * placement lists the start ticks of this module's placements on the supercycle grid, and only
	 * the first Nplacements are valid. initialize_buffer makes room for 2048 placements.
	 */
	public static class FE_PLAYED_MODULE_S
	{
		short id = 0;
		short state = 0;
		short width = 0;
		short is_ntf_on = 0;
		short[] unused_shorts = new short[4];
		short Nplacements = 0;
		short Nelements = 0;
		short[] placement = null;
		FE_PLAYED_ELEMENT_S[] element = null;

		int expand(short[] ss, int i)
		{
			return i;
		}

		int getLength() {return 6;}

		short[] compress()
		{
			return new short[getLength()];
		}
	}


	/**
	 * The working module. The -1 values of minimum_start_tick, minimum_repeat_period,
	 * maximum_repetitions and maximum_end_tick mean "not set", and calculate_computed_attributes
	 * skips those limits. played_index points into the played module list.
	 */
	public static class FE_RESOLVED_MODULE_S
	{
		short id = 0;
		short state = 0;
		short is_inner_timeline = 0;
		short Ninnermodules = 0;
		short reference_id = 0;
		short is_module_active = 0;
		short start_tick = 0;
		short delta_ticks = 0;
		short Nrepetitions = 0;
		short type_of_placement = 0;
		short end_tick = 0;
		short total_tick = 0;
		short is_coupling_enabled = 0;
		short coupling_index = 0;
		short is_ntf_on = 0;
		short played_index = 0;
		short width = 0;
		short supercycle_width = 0;
		short minimum_start_tick = 0;
		short minimum_repeat_period = 0;
		short maximum_repetitions = 0;
		short maximum_end_tick = 0;
		short is_selected = 0;
		short un_selectable = 0;
		short[] unused_shorts = new short[4];
		short Nelements = 0;
		FE_RESOLVED_ELEMENT_S[] element = null;

		int expand(short[] ss, int i)
		{
			return i;
		}

		int getLength() {return 6;}

		short[] compress()
		{
			return new short[getLength()];
		}
	}


	/**
	 * A timeline as stored in gTimelineRepository: the 70-word names header, two counts,
	 * Nattributes attributes, then Nmodules tuned modules.
	 */
	public static class FE_SAVED_TIMELINE_S
	{
		short id = 0;
		short category = 0;
		short state = 0;
		short[] name = new short[32];
		short[] owners_name = new short[10];
		short[] inservice_by = new short[10];
		short[] t_created = new short[2];
		short[] t_modified = new short[2];
		short[] t_downloaded = new short[2];
		short[] t_inservice = new short[2];
		short[] t_sequencer = new short[2];
		short is_inservice = 0;
		short is_deleted = 0;
		short[] unused = new short[3];
		short Nattributes = 0;
		short Nmodules = 0;
		FE_ATTRIBUTE_S[] attribute = null;
		FE_TUNED_MODULE_S[] module = new FE_TUNED_MODULE_S[32];

		int expand(short[] ss, int i)
		{
			try
			{
				id = ss[i++];
				category = ss[i++];
				state = ss[i++];
				for (int j = 0; j < name.length; j++) name[j] = ss[i++];
				for (int j = 0; j < owners_name.length; j++) owners_name[j] = ss[i++];
				for (int j = 0; j < inservice_by.length; j++) inservice_by[j] = ss[i++];
				for (int j = 0; j < t_created.length; j++) t_created[j] = ss[i++];
				for (int j = 0; j < t_modified.length; j++) t_modified[j] = ss[i++];
				for (int j = 0; j < t_downloaded.length; j++) t_downloaded[j] = ss[i++];
				for (int j = 0; j < t_inservice.length; j++) t_inservice[j] = ss[i++];
				for (int j = 0; j < t_sequencer.length; j++) t_sequencer[j] = ss[i++];
				is_inservice = ss[i++];
				is_deleted = ss[i++];
				for (int j = 0; j < unused.length; j++) unused[j] = ss[i++];
				Nattributes = ss[i++];
				Nmodules = ss[i++];
				attribute = new FE_ATTRIBUTE_S[Nattributes];
				for (int j = 0; j < Nattributes; j++)
				{
					attribute[j] = new FE_ATTRIBUTE_S();
					i = attribute[j].expand(ss, i);
				}
				// A fresh 32-slot array is made on each expand, so modules from an earlier record
				// never remain. Timelines of more than 32 modules do not fit here.
				module = new FE_TUNED_MODULE_S[32];
				for (int j = 0; j < Nmodules; j++)
				{
					module[j] = new FE_TUNED_MODULE_S();
					i = module[j].expand(ss, i);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			return i;
		}

		/**
		 * 72 is the 70-word header plus the two count words.
		 */
		int getLength()
		{
			// fixed header shorts, then the variable attribute and module lists
			int i = 72;
			for (int j = 0; j < Nattributes; j++) i += attribute[j].getLength();
			for (int j = 0; j < Nmodules; j++) i += module[j].getLength();
			return i;
		}

		short[] compress()
		{
			short[] ss = new short[getLength()];
			int i = 0;
			try
			{
				ss[i++] = id;
				ss[i++] = category;
				ss[i++] = state;
				for (int j = 0; j < name.length; j++) ss[i++] = name[j];
				for (int j = 0; j < owners_name.length; j++) ss[i++] = owners_name[j];
				for (int j = 0; j < inservice_by.length; j++) ss[i++] = inservice_by[j];
				for (int j = 0; j < t_created.length; j++) ss[i++] = t_created[j];
				for (int j = 0; j < t_modified.length; j++) ss[i++] = t_modified[j];
				for (int j = 0; j < t_downloaded.length; j++) ss[i++] = t_downloaded[j];
				for (int j = 0; j < t_inservice.length; j++) ss[i++] = t_inservice[j];
				for (int j = 0; j < t_sequencer.length; j++) ss[i++] = t_sequencer[j];
				ss[i++] = is_inservice;
				ss[i++] = is_deleted;
				for (int j = 0; j < unused.length; j++) ss[i++] = unused[j];
				ss[i++] = Nattributes;
				ss[i++] = Nmodules;
				for (int j = 0; j < Nattributes; j++)
				{
					short[] sub = attribute[j].compress();
					for (int k = 0; k < sub.length; k++) ss[i++] = sub[k];
				}
				for (int j = 0; j < Nmodules; j++)
				{
					short[] sub = module[j].compress();
					for (int k = 0; k < sub.length; k++) ss[i++] = sub[k];
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			return ss;
		}
	}


	/**
	 * Holds up to 256 played modules. expand_outer_buffer caps inserted modules so that the count
	 * stays within this size.
	 */
	public static class FE_PLAYED_TIMELINE_S
	{
		short status = 0;
		short id = 0;
		short state = 0;
		short length_of_supercycle = 0;
		short Nrepetitions = 0;
		short[] unused_shorts = new short[4];
		short Nmodules = 0;
		FE_PLAYED_MODULE_S[] module = new FE_PLAYED_MODULE_S[256];

		int expand(short[] ss, int i)
		{
			return i;
		}

		int getLength() {return 6;}

		short[] compress()
		{
			return new short[getLength()];
		}
	}


	/**
	 * Holds up to 32 resolved modules, one per tuned module of the saved timeline.
	 */
	public static class FE_RESOLVED_TIMELINE_S
	{
		short status = 0;
		short id = 0;
		short state = 0;
		short start_of_supercycle = 0;
		short length_of_supercycle = 0;
		short max_length_of_supercycle = 0;
		short[] unused_shorts = new short[4];
		short Nmodules = 0;
		FE_RESOLVED_MODULE_S[] module = new FE_RESOLVED_MODULE_S[32];

		int expand(short[] ss, int i)
		{
			return i;
		}

		int getLength() {return 6;}

		short[] compress()
		{
			return new short[getLength()];
		}
	}


	/**
	 * Twenty-five words: four current and four next timeline blocks, each holding an id,
	 * repetitions, sequencer and length, followed by five counts and 4 unused words. Ndevices
	 * bounds the device search in both populate methods.
	 */
	public static class FE_SETUP_S
	{
		short current_continuous_id = 0;
		short current_oneshot_id = 0;
		short Ncurrent_continuous_reps = 0;
		short Ncurrent_oneshot_reps = 0;
		short current_continuous_sequencer = 0;
		short current_oneshot_sequencer = 0;
		short current_continuous_length = 0;
		short current_oneshot_length = 0;
		short next_continuous_id = 0;
		short next_oneshot_id = 0;
		short Nnext_continuous_reps = 0;
		short Nnext_oneshot_reps = 0;
		short next_continuous_sequencer = 0;
		short next_oneshot_sequencer = 0;
		short next_continuous_length = 0;
		short next_oneshot_length = 0;
		short Ntimelines = 0;
		short Nmodules = 0;
		short Nstates = 0;
		short Ndevices = 0;
		short Nramps = 0;
		short[] unused = new short[4];

		int expand(short[] ss, int i)
		{
			try
			{
				current_continuous_id = ss[i++];
				current_oneshot_id = ss[i++];
				Ncurrent_continuous_reps = ss[i++];
				Ncurrent_oneshot_reps = ss[i++];
				current_continuous_sequencer = ss[i++];
				current_oneshot_sequencer = ss[i++];
				current_continuous_length = ss[i++];
				current_oneshot_length = ss[i++];
				next_continuous_id = ss[i++];
				next_oneshot_id = ss[i++];
				Nnext_continuous_reps = ss[i++];
				Nnext_oneshot_reps = ss[i++];
				next_continuous_sequencer = ss[i++];
				next_oneshot_sequencer = ss[i++];
				next_continuous_length = ss[i++];
				next_oneshot_length = ss[i++];
				Ntimelines = ss[i++];
				Nmodules = ss[i++];
				Nstates = ss[i++];
				Ndevices = ss[i++];
				Nramps = ss[i++];
				for (int j = 0; j < unused.length; j++) unused[j] = ss[i++];
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			return i;
		}

		int getLength() {return 25;}

		short[] compress()
		{
			short[] ss = new short[getLength()];
			try
			{
				int i = 0;
				ss[i++] = current_continuous_id;
				ss[i++] = current_oneshot_id;
				ss[i++] = Ncurrent_continuous_reps;
				ss[i++] = Ncurrent_oneshot_reps;
				ss[i++] = current_continuous_sequencer;
				ss[i++] = current_oneshot_sequencer;
				ss[i++] = current_continuous_length;
				ss[i++] = current_oneshot_length;
				ss[i++] = next_continuous_id;
				ss[i++] = next_oneshot_id;
				ss[i++] = Nnext_continuous_reps;
				ss[i++] = Nnext_oneshot_reps;
				ss[i++] = next_continuous_sequencer;
				ss[i++] = next_oneshot_sequencer;
				ss[i++] = next_continuous_length;
				ss[i++] = next_oneshot_length;
				ss[i++] = Ntimelines;
				ss[i++] = Nmodules;
				ss[i++] = Nstates;
				ss[i++] = Ndevices;
				ss[i++] = Nramps;
				for (int j = 0; j < unused.length; j++) ss[i++] = unused[j];
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			return ss;
		}
	}

	
	


	

	
/**
 * Playing state. setup_boone_and_study treats words 3 to 7 of unused as packed fields: bits 0-3
 * and 4-7 of unused[3] are the boone and study placement offsets, unused[4] and unused[5] are
 * spacing words, and unused[6] and unused[7] receive the spacing that was chosen.
 */
public static class FE_PLAYING_PARAMETERS_S
{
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
	/**
	 * The rate arrays bs_duty, computed_ntf_percent, computed_boone_rate, computed_study_rate,
	 * ntf_flag and Nntf_stealable have 6 slots. The methods here write slot 5 for the tested
	 * buffers and slot 3 or 4 for the next continuous or one-shot buffers.
	 */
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

	public FE_PLAYING_PARAMETERS_S()
	{
		// Scalars
		is_booting = 0;
		is_timeline_set = 0;
		is_control_set = 0;
		is_writer_active = 0;
		setup = new FE_SETUP_S();
		current_timeline_id = 0;
		next_timeline_id = 0;
		length_of_supercycle = 0;
		last_continuous_length = 0;
		last_oneshot_length = 0;
		addition_to_supercycle = 0;
		last_addition_to_supercycle = 0;
		diagnostics_slot = 0;
		supercycle_index = 0;
		is_chl_synch_on = 0;
		chl_synch_ticks = 0;
		is_task_lockout_on = 0;
		minimum_ticks_needed_to_switch = 0;
		maximum_ticks_before_lockout = 0;
		bs_study_delta = 0;
		ntf_percent_usage = 0;
		is_ntf_enabled = 0;
		is_ntf_requested = 0;
		ntf_total_time = 0;
		ntf_ramp_time = 0;
		ntf_min_time = 0;
		is_ntf_permited = 0;
		ntf_permit_period = 0;
		ntf_permit_time_on = 0;
		is_ntf_on = 0;
		NlookAheadTicks = 0;
		is_energy_conserved = 0;
		is_machine_enabled = 0;
		max_booster_rate = 0;
		boone_tag = 0;
		max_boone_rate = 0;
		desired_boone_rate = 0;
		tested_boone_rate = 0;
		study_tag = 0;
		max_study_rate = 0;
		desired_study_rate = 0;
		tested_study_rate = 0;

		// Arrays
		previous_module_state = new short[32];
		previous_states = new short[16][16];
		previous_mdat = new short[16][16];
		ntf_index = new short[2];
		Nntf_stealable = new short[6];
		ntf_flag = new short[6];
		desired_ntf_percent = new short[2];
		computed_ntf_percent = new short[6];
		bs_duty = new short[6];
		Nsettings = new short[2];
		max_ntf_pulses = new short[2];
		unused = new short[14];
		is_mdat_enabled = new short[16];
		is_states_enabled = new short[16];
		computed_boone_rate = new short[6];
		computed_study_rate = new short[6];
	}

	
	/**
	 * The order of the reads is the record layout. The nested setup takes 25 words right after the
	 * four leading flags, then the scalars, and the fixed-size arrays follow in declaration order.
	 */
	int expand(short[] data, int pos) 
	{
		try
		{
			is_booting = data[pos++];
			is_timeline_set = data[pos++];
			is_control_set = data[pos++];
			is_writer_active = data[pos++];
			pos = setup.expand(data,pos);
			current_timeline_id = data[pos++];
			next_timeline_id = data[pos++];
			length_of_supercycle = data[pos++];
			last_continuous_length = data[pos++];
			last_oneshot_length = data[pos++];
			addition_to_supercycle = data[pos++];
			last_addition_to_supercycle = data[pos++];
			diagnostics_slot = data[pos++];
			supercycle_index = data[pos++];
			is_chl_synch_on = data[pos++];
			chl_synch_ticks = data[pos++];
			for (int j = 0; j < 32; j++)
				previous_module_state[j] = data[pos++];
			for (int j = 0; j < 16; j++)
				for (int k = 0; k < 16; k++)
					previous_states[j][k] = data[pos++];
			for (int j = 0; j < 16; j++)
				for (int k = 0; k < 16; k++)
					previous_mdat[j][k] = data[pos++];
			is_task_lockout_on = data[pos++];
			minimum_ticks_needed_to_switch = data[pos++];
			maximum_ticks_before_lockout = data[pos++];
			bs_study_delta = data[pos++];
			ntf_percent_usage = data[pos++];
			is_ntf_enabled = data[pos++];
			is_ntf_requested = data[pos++];
			ntf_total_time = data[pos++];
			ntf_ramp_time = data[pos++];
			ntf_min_time = data[pos++];
			is_ntf_permited = data[pos++];
			ntf_permit_period = data[pos++];
			ntf_permit_time_on = data[pos++];
			is_ntf_on = data[pos++];
			for (int j = 0; j < ntf_index.length; j++)
				ntf_index[j] = data[pos++];
			for (int j = 0; j < Nntf_stealable.length; j++)
				Nntf_stealable[j] = data[pos++];
			for (int j = 0; j < ntf_flag.length; j++)
				ntf_flag[j] = data[pos++];
			for (int j = 0; j < desired_ntf_percent.length; j++)
				desired_ntf_percent[j] = data[pos++];
			for (int j = 0; j < computed_ntf_percent.length; j++)
				computed_ntf_percent[j] = data[pos++];
			for (int j = 0; j < bs_duty.length; j++)
				bs_duty[j] = data[pos++];
			NlookAheadTicks = data[pos++];
			is_energy_conserved = data[pos++];
			for (int j = 0; j < Nsettings.length; j++)
				Nsettings[j] = data[pos++];
			is_machine_enabled = data[pos++];
			for (int j = 0; j < max_ntf_pulses.length; j++)
				max_ntf_pulses[j] = data[pos++];
			for (int j = 0; j < unused.length; j++)
				unused[j] = data[pos++];
			for (int j = 0; j < is_mdat_enabled.length; j++)
				is_mdat_enabled[j] = data[pos++];
			for (int j = 0; j < is_states_enabled.length; j++)
				is_states_enabled[j] = data[pos++];
			max_booster_rate = data[pos++];
			boone_tag = data[pos++];
			max_boone_rate = data[pos++];
			desired_boone_rate = data[pos++];
			tested_boone_rate = data[pos++];
			for (int j = 0; j < computed_boone_rate.length; j++)
				computed_boone_rate[j] = data[pos++];
			study_tag = data[pos++];
			max_study_rate = data[pos++];
			desired_study_rate = data[pos++];
			tested_study_rate = data[pos++];
			for (int j = 0; j < computed_study_rate.length; j++)
				computed_study_rate[j] = data[pos++];
			
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return pos;
	}
	
	int getLength() { return 6; }
	short[] compress()
	{
		short[] data = new short[getLength()];
		try
		{
			int pos = 0;
			data[pos++] = is_booting;
			data[pos++] = is_timeline_set;
			data[pos++] = is_control_set;
			data[pos++] = is_writer_active;
			short[] setup_data = setup.compress();
			for (int j = 0; j < setup_data.length; j++)
				data[pos++] = setup_data[j];
			data[pos++] = current_timeline_id;
			data[pos++] = next_timeline_id;
			data[pos++] = length_of_supercycle;
			data[pos++] = last_continuous_length;
			data[pos++] = last_oneshot_length;
			data[pos++] = addition_to_supercycle;
			data[pos++] = last_addition_to_supercycle;
			data[pos++] = diagnostics_slot;
			data[pos++] = supercycle_index;
			data[pos++] = is_chl_synch_on;
			data[pos++] = chl_synch_ticks;
			for (int j = 0; j < 32; j++)
				data[pos++] = previous_module_state[j];
			for (int j = 0; j < 16; j++)
				for (int k = 0; k < 16; k++)
					data[pos++] = previous_states[j][k];
			for (int j = 0; j < 16; j++)
				for (int k = 0; k < 16; k++)
					data[pos++] = previous_mdat[j][k];
			data[pos++] = is_task_lockout_on;
			data[pos++] = minimum_ticks_needed_to_switch;
			data[pos++] = maximum_ticks_before_lockout;
			data[pos++] = bs_study_delta;
			data[pos++] = ntf_percent_usage;
			data[pos++] = is_ntf_enabled;
			data[pos++] = is_ntf_requested;
			data[pos++] = ntf_total_time;
			data[pos++] = ntf_ramp_time;
			data[pos++] = ntf_min_time;
			data[pos++] = is_ntf_permited;
			data[pos++] = ntf_permit_period;
			data[pos++] = ntf_permit_time_on;
			data[pos++] = is_ntf_on;
			for (int j = 0; j < ntf_index.length; j++)
				data[pos++] = ntf_index[j];
			for (int j = 0; j < Nntf_stealable.length; j++)
				data[pos++] = Nntf_stealable[j];
			for (int j = 0; j < ntf_flag.length; j++)
				data[pos++] = ntf_flag[j];
			for (int j = 0; j < desired_ntf_percent.length; j++)
				data[pos++] = desired_ntf_percent[j];
			for (int j = 0; j < computed_ntf_percent.length; j++)
				data[pos++] = computed_ntf_percent[j];
			for (int j = 0; j < bs_duty.length; j++)
				data[pos++] = bs_duty[j];
			data[pos++] = NlookAheadTicks;
			data[pos++] = is_energy_conserved;
			for (int j = 0; j < Nsettings.length; j++)
				data[pos++] = Nsettings[j];
			data[pos++] = is_machine_enabled;
			for (int j = 0; j < max_ntf_pulses.length; j++)
				data[pos++] = max_ntf_pulses[j];
			for (int j = 0; j < unused.length; j++)
				data[pos++] = unused[j];
			for (int j = 0; j < is_mdat_enabled.length; j++)
				data[pos++] = is_mdat_enabled[j];
			for (int j = 0; j < is_states_enabled.length; j++)
				data[pos++] = is_states_enabled[j];
			data[pos++] = max_booster_rate;
			data[pos++] = boone_tag;
			data[pos++] = max_boone_rate;
			data[pos++] = desired_boone_rate;
			data[pos++] = tested_boone_rate;
			for (int j = 0; j < computed_boone_rate.length; j++)
				data[pos++] = computed_boone_rate[j];
			data[pos++] = study_tag;
			data[pos++] = max_study_rate;
			data[pos++] = desired_study_rate;
			data[pos++] = tested_study_rate;
			for (int j = 0; j < computed_study_rate.length; j++)
				data[pos++] = computed_study_rate[j];
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return data;
	}

}




	
	
	
	
	
	
	
	
	
	
	
	
	

			/**
			 * Places one whole timeline. timeline_id selects the buffer kind, 0 tested or 1
			 * next-placed, and is not a timeline id. Each resolved module is placed in order;
			 * inner timelines are placed first into their own buffer and then spliced in. On
			 * success the boone/study pass and the NTF pass run. Returns 0, or a TLG error code.
			 */
			int place_single_outer_timeline(short timeline_id)
			{
				// place all modules of the outer timeline

				int place_result = 0;
				short level_index, timeline_index, module_index;
				FE_BUFFER_S buffer;

				// local parameters
				Object p = null;

				// -1 selects the outer buffer in get_buffer and marks the outer level in the
				// diagnostics.
				level_index = -1;
				timeline_index = 0;
				module_index = 0;

				// initialize_buffer resolves the timeline and builds an empty played timeline. It
				// returns 1 when the buffer was already resolved, which the caller reports as TLG
				// Fatal Error.
				if (initialize_buffer(timeline_id, level_index, timeline_index) != 0)
					return 1;
				buffer = get_buffer(timeline_id, level_index);

				// place modules in at least one repetition
				// if outer timeline allow inner timeline if applicable
				for (module_index = 0; place_result == 0 && module_index < buffer.resolved_timeline.Nmodules; module_index++)
				{
					if (buffer.resolved_timeline.module[module_index].is_inner_timeline != 0)
					{
						// place modules in inner timeline
						// place timeline nodes if applicable

						timeline_index = get_inner_index(timeline_id,
								buffer.resolved_timeline.module[module_index].id);					
						// An inner timeline that no inner buffer holds returns -1 here and turns
						// into error 1.
						place_result = (timeline_index >= 0) ? 0 : 1;

						// The inner buffer must be filled before place_modules copies its elements
						// into this buffer, which is why the inner call comes first.
						place_result = (place_result != 0) ? place_result : place_inner_timelines(timeline_id, timeline_index, module_index);					
						place_result = (place_result != 0) ? place_result : place_modules(timeline_id, level_index, timeline_index, module_index);
					}
					else
					{
						// Passing the outer level twice makes place_modules read the module and
						// the placement target from the same buffer.
						place_result = place_modules(timeline_id, level_index, level_index, module_index);		
					}
				}

				// calculate globals
				// boone, study and ntf
				if (place_result == 0)
				{
					// The scratch arrays must exist before setup_boone_and_study runs.
					// setup_globals allocates them only once, on the first successful placement.
					setup_globals();
					// Only this pass can change the result after placement, returning 2 when a
					// rate limit is exceeded. setup_ntf cannot fail.
					place_result = setup_boone_and_study(timeline_id, buffer);
					setup_ntf(timeline_id, buffer);
				}

				return place_result;
			}



			/**
			 * Fills the inner buffer at index timeline_index with its own modules, recursing for
			 * nested inner timelines. outer_module_index is passed to initialize_buffer, which
			 * does not read it.
			 */
			int place_inner_timelines(short timeline_id, 
					short timeline_index, 
					short outer_module_index)
			{
				int place_result = 0;
				short level_index, module_index;
				FE_BUFFER_S buffer;

				// local parameters
				Object p = null;

				level_index = timeline_index;
				module_index = outer_module_index;

				// Returns 0 without placing when the buffer is already resolved. A second module
				// that refers to the same inner timeline therefore reuses the elements placed the
				// first time.
				if (initialize_buffer(timeline_id, level_index, module_index) != 0)
					return place_result;
				buffer = get_buffer(timeline_id, level_index);

				// place modules in at least one repetition
				// allow inner timeline if applicable
				for (module_index = 0; place_result == 0 && module_index < buffer.resolved_timeline.Nmodules; module_index++)
				{	
					if (buffer.resolved_timeline.module[module_index].is_inner_timeline != 0)
					{
						// place modules in inner timeline
						// place timeline nodes if applicable
						timeline_index = get_inner_index(timeline_id,
								buffer.resolved_timeline.module[module_index].id);					
						place_result = (timeline_index >= 0) ? 0 : 1;

						place_result = (place_result != 0) ? place_result : place_inner_timelines(timeline_id, timeline_index, module_index);					
						// The nested timeline is spliced into this inner buffer, whose level is
						// the current timeline_index.
						place_result = (place_result != 0) ? place_result : place_modules(timeline_id, level_index, timeline_index, module_index);
					}
					else
					{
						place_result = place_modules(timeline_id, level_index, level_index, module_index);
					}
				}

				return place_result;
			}




			/**
			 * Places every repetition of one module. The module is read from the outer level's
			 * buffer and placed into it; for an inner timeline, the inner level's placed elements
			 * are copied in at each repetition. The chosen start, spacing and count are written
			 * back to the resolved module, and its placements to the played module.
			 */
			int place_modules(short timeline_id,
					short level_of_outer_timeline,
					short level_of_inner_timeline,
					short module_index)
			{
				int place_result = 0;
				short outer_start_of_shift, outer_end_of_shift;
				short start_tick, end_tick, delta_ticks, repetitions, placement_type;
				short is_inner_timeline;
				short played_index, tick_index;
				short repetition_index, phony_timeline_id;
				int is_placing;
				FE_BUFFER_S buffer, timeline_buffer;
				FE_RESOLVED_MODULE_S module;
				FE_PLAYED_MODULE_S played_module;

				// get the access
				buffer = get_buffer(timeline_id, level_of_outer_timeline);
				timeline_buffer = get_buffer(timeline_id, level_of_inner_timeline);
				module = buffer.resolved_timeline.module[module_index];
				// buffer.played_mod_index, not module_index, chooses the played module, because
				// inserted inner modules push later played modules further down the list.
				played_module = buffer.played_timeline.module[buffer.played_mod_index];

				// check module status
				if (module.is_module_active == 0)
				{
					module.Nrepetitions = 0;
					return 0;
				}

				module.Ninnermodules = 0;
				if (module.is_inner_timeline != 0)
				{
					// An inner timeline's width is its buffer's supercycle length, which is only
					// known after the inner buffer has been placed, so its computed attributes are
					// settled here instead of in setup_resolved_module.
					calculate_computed_attributes(module, new short[] 
	{
										 buffer.resolved_timeline.start_of_supercycle,
										 buffer.resolved_timeline.length_of_supercycle,
										 timeline_buffer.resolved_timeline.length_of_supercycle});
				}

				// A width of 0 or less returns 1, which compute() reports as TLG Fatal Error.
				if (module.width <= 0)
					return 1;

				// set start ticks
				outer_start_of_shift = (short)(buffer.resolved_timeline.start_of_supercycle +							  
											   module.start_tick);
				outer_end_of_shift = module.end_tick;

				// set delta ticks
				delta_ticks = module.delta_ticks;

				repetitions = module.Nrepetitions;
				placement_type = module.type_of_placement;
				is_inner_timeline = module.is_inner_timeline;

				// start placing
				start_tick = outer_start_of_shift;
				// The last tick at which a repetition may start. For fixed placement (1) it is the
				// end of the supercycle; otherwise it is the module's end tick. In both cases
				// supercycle_width is taken off: a length of 100 with width 10 gives 90.
				end_tick = (placement_type == 1) ? 
					(short)(buffer.resolved_timeline.length_of_supercycle - module.supercycle_width) :
				(short)(outer_end_of_shift - module.supercycle_width);

					tick_index = start_tick;

					// place as many repetitions as allowed
					// get out of repetition if module or inner timeline does not fit
					is_placing = 1;
					module.Nrepetitions = 0;
					// Lowering repetitions, as even placement does below, also shortens this loop.
					for (repetition_index = 0; is_placing == 1 && repetition_index < repetitions; repetition_index++)
					{	
						// update diagnostics
						phony_timeline_id = ((is_inner_timeline != 0) ? module_index : -1);
						// push_forward 0 opens a diagnostics entry with the desired tick but does
						// not advance diag_index. The next call writes into the same slot and
						// keeps this desired_tick, because it passes -1 for it.
						update_diagnostics(buffer, (short)0, tick_index, (short)-1, module_index, repetition_index, 
								level_of_outer_timeline, level_of_inner_timeline, (short)-1, phony_timeline_id, 
								module_index, module_index, (short)0, (short)0, (short)0);

								// place single module or inner timeline
								is_placing = 0;
								// Tries ticks from tick_index onwards. A failure moves by the
								// shift that the clash check returns in ticks_used[0], which is
								// the smallest jump known to clear the clash. A success moves on
								// by delta_ticks, so the loop variable ends one spacing past the
								// placed tick.
								while (is_placing == 0 && tick_index <= end_tick)
								{
									// ticks used by the placement, set by the callee
									short[] ticks_used = {0};
									if (module.is_inner_timeline != 0)
									{
										is_placing = place_single_timeline(buffer, timeline_buffer, module_index, tick_index,
												ticks_used);

										// calculate tick index
										tick_index = (is_placing != 0) ? (short)(tick_index + delta_ticks) :
											(short)(tick_index + ticks_used[0]);									
									}
									else
									{
										is_placing = place_single_module(buffer, tick_index, level_of_inner_timeline, module_index, ticks_used);

										// calculate tick index
										tick_index = (is_placing != 0) ? (short)(tick_index + delta_ticks) :
											(short)(tick_index + ticks_used[0]);
									}

									// update diagnostics
									if (is_placing == 0)
									{
										// Each failed attempt is logged with its cause and the
										// pair of clashing elements. This advances diag_index, and
										// update_diagnostics stops it at the last slot.
										update_diagnostics(buffer, buffer.cause_of_placement_failure, (short)-1, tick_index, module_index, repetition_index, 
												buffer.placement_failure_level[0], buffer.placement_failure_level[1], buffer.placement_failure_timeline[0], 
												buffer.placement_failure_timeline[1], buffer.placement_failure_module[0], buffer.placement_failure_module[1],
												buffer.placement_failure_event[0], buffer.placement_failure_event[1], (short)1);
									}
								}


										// update diagnostics
										phony_timeline_id = ((is_inner_timeline != 0) ? module_index : -1);
										if (is_placing == 1)
										{
											// The placed tick is tick_index - delta_ticks, because
											// a success has already advanced tick_index by one
											// spacing.
											update_diagnostics(buffer, (short)0, (short)-1, (short)(tick_index - delta_ticks), module_index, repetition_index, 
													level_of_outer_timeline, level_of_inner_timeline, (short)-1, phony_timeline_id, module_index, 
													module_index, (short)0, (short)0, (short)1);
										}
										else
										{
											// Cause 5 is logged when the attempts ran past
											// end_tick.
											update_diagnostics(buffer, (short)5, (short)-1, tick_index, module_index, repetition_index, 
													level_of_outer_timeline, level_of_inner_timeline, (short)-1, phony_timeline_id, module_index, 
													module_index, (short)0, (short)0, (short)1);
										}

										// calculate result
										if ((is_placing == 0) && (repetition_index == 0))
										{
											// When the first repetition fails, kind 0 (tested) and
											// kind 1 while booting return 0, and any other kind
											// returns 2. A failure after at least one repetition
											// returns 2 only for kind 1, not booting, and a
											// placement type other than packed (3).
											place_result = (timeline_id == 1 && gPlayingParameters.is_booting != 0) ? 0 :
												((timeline_id == 0) ? 0 : 2);
										}
										else if ((is_placing == 0) && (repetition_index != 0))
										{	
											place_result = (timeline_id == 1 && gPlayingParameters.is_booting != 0) ? 0 :
												((timeline_id == 1 && placement_type != 3) ? 2 : 0);
											repetitions = repetition_index;	// keep the repetitions placed so far
										}
										else if ((is_placing == 1) && (repetition_index == 0))
										{
											// start_tick becomes the tick where the first
											// repetition actually landed, which may lie later than
											// the requested start.
											start_tick = (short)(tick_index - delta_ticks);
										}

										// commit repetition if placed
										if (is_placing == 1)
										{
											// spread repetitions evenly up to the end of the shift
											if ((placement_type == 2) && (repetition_index == 0))
											{
												// Even placement spaces repetitions over the span
												// from start to end. For start 10, end 100 and 3
												// repetitions, delta is 30. If delta_ticks were 40,
												// the count would drop to 90 / 40 = 2 and delta
												// would become 45.
												short delta = (short)((outer_end_of_shift - start_tick) / repetitions);
												if (delta > 0 && delta < delta_ticks)
												{
													repetitions = (delta_ticks != 0) ? (short)((outer_end_of_shift - start_tick) / delta_ticks) : 0;
													delta = (repetitions != 0) ? (short)((outer_end_of_shift - start_tick) / repetitions) : 0;
												}

												delta_ticks = (delta > 0) ? delta : delta_ticks;
											}	

											// save resolved timeline parameters
											module.start_tick = start_tick;
											module.delta_ticks = delta_ticks;
											// Nrepetitions counts only the repetitions placed so
											// far, so a module that stops early keeps the count it
											// actually reached.
											module.Nrepetitions = (short)(repetition_index + 1);
											module.end_tick = (placement_type == 1) ? tick_index : outer_end_of_shift;
											// total_tick is the placed tick plus supercycle_width,
											// giving the tick where the last placed repetition
											// ends.
											module.total_tick = (short)(tick_index - delta_ticks + module.supercycle_width);
											module.played_index = buffer.played_mod_index;

											// record placement, or expand timeline buffer for inner timeline
											if (module.is_inner_timeline == 0)
											{
												played_index = (short)(tick_index - delta_ticks);
												// The tick is appended in placement order, so each
												// played module's placement list rises.
												// get_active_modules depends on that order.
												played_module.placement[played_module.Nplacements++] = played_index;
											}
											else
											{	
												// set repetition flag unless first inner timeline repetition
												short is_first_rep = 0;
												if (repetition_index != 0) is_first_rep = 1;

												// save placement in outer timeline
												// expand outer buffer in parallel
												played_index = (short)(tick_index - delta_ticks);
												// For an inner timeline, its played modules are
												// spliced into the outer list with their placements
												// moved by played_index. is_first_rep is 0 on the
												// first repetition, which reuses the placeholder
												// slot for the inner timeline.
												expand_outer_buffer(buffer, timeline_buffer, played_index, buffer.played_mod_index, is_first_rep);
												module.Ninnermodules = timeline_buffer.played_timeline.Nmodules;
											}
										}
					}

					// advance to the next played module
					buffer.played_mod_index++;

					// return result
					return place_result;
			}


	/**
	 *     PLACE_SINGLE_MODULE()
	 *
	 *     Places all elements (with all their repetitions) of the specified module of the
	 * resolved timeline into the buffer, starting at <start_tick>.
	 * Clashes between instances of the same module or of coupled modules, and overlaps
	 * between elements, are checked before placing.
	 * Returns 0 if un-successful, else 1 after the module has been placed.
	 * If a clash occurs, the failure details are stored in the buffer and shift[0] is set
	 * to the offset of the next feasible place, so that placement can be retried there.
	 */
	int place_single_module (FE_BUFFER_S buf, short start_tick, short level_index, short mod_index, short[] shift)
		{
		// error starts at 1, meaning placeable, and any clash sets it to 0. shift[0] collects the
		// largest forward jump needed, so the caller can skip straight past every clash found in
		// one pass.
		int i, j, k, l, overlap=1, error = 1;
		short start_tick_of_placed_unit;

		int same_module_flag = 0;

		FE_RESOLVED_TIMELINE_S tln = buf.resolved_timeline;

		FE_RESOLVED_MODULE_S mod = tln.module[mod_index];

		short minimum_repeat_period = mod.minimum_repeat_period;

		/** Make sure no repeat overlaps with anything in the buffer **/
		for (j = 0; j < buf.Nelements; j++)
			{
			/** Get start time of the already placed module **/
			start_tick_of_placed_unit = (short) (buf.placed_element[j].tick - buf.placed_element[j].delta_ticks);
			// Repeat-period clashes only matter against the same module, or against a module
			// sharing this coupling index while both have coupling enabled.
			if ((mod.id == buf.placed_element[j].mod_id) ||
			    ((mod.is_coupling_enabled != 0) &&
			     (buf.placed_element[j].is_coupled != 0) &&
			     (mod.coupling_index == buf.placed_element[j].coupled_index)))
				{
				/** 1 = same module, 2 = coupled module **/
				same_module_flag = (mod.id == buf.placed_element[j].mod_id) ? 1 : 2;

				/** Check for overlap must be done for every element in the placed_element[] list **/
				/** Case I: start time of already placed module <= start time of new module **/
				if (start_tick_of_placed_unit <= start_tick)
					{
					/** It is an error to place the next run before the already placed run's repeat period ends **/
					if (start_tick_of_placed_unit + buf.placed_element[j].repeat_period > start_tick)
						{
						error = 0;

						/** store failure details for future "shift" computation & return the shift to the caller function **/
						/** if shift had not been computed so far **/
						if (start_tick + shift[0] < start_tick_of_placed_unit + buf.placed_element[j].repeat_period)
							{
							buf.cause_of_placement_failure = (short) (same_module_flag == 1?2:3);		/** set to appropriate value **/

							buf.placement_failure_level[0] = buf.placed_element[j].level_index;  (buf.placement_failure_level [1]) = level_index;
							buf.placement_failure_timeline[0] = buf.placed_element[j].tln_index;  (buf.placement_failure_timeline[1]) = -1;
							buf.placement_failure_module[0] = buf.placed_element[j].mod_index;  (buf.placement_failure_module[1]) = mod_index;	/** store module id of module placed in resultant buffer from which clash originated **/
							buf.placement_failure_event[0] = 0;	/** store event # of event from which clash originated **/ (buf.placement_failure_event[1]) = 0;
							}

						/** Shift to a theoretical point where the new module would not result in an overlap if possible **/
						shift[0] = (short) Math.max(shift[0], start_tick_of_placed_unit + buf.placed_element[j].repeat_period - start_tick);
						}
					}
				/** Case II: The already placed module starts later than the new module:
				 *     if the new module's minimum repeat period reaches past the start of the existing one, we consider a conflict
				 **/
				else
					{
					/**If placementTime + minimum_repeat_period of to be placed module is > start(already placed im timeline) module, conflict  **/
					if (start_tick + minimum_repeat_period > start_tick_of_placed_unit)
						{
						error = 0;

						/** store failure details for future "shift" computation & return the shift to the caller function **/
						if (start_tick + shift[0] < start_tick_of_placed_unit + buf.placed_element[j].repeat_period)
							{
							buf.cause_of_placement_failure = (short) (same_module_flag == 1?2:3);		/** set to appropriate value **/

							buf.placement_failure_level[0] = level_index; (buf.placement_failure_level[1]) = buf.placed_element[j].level_index;
							buf.placement_failure_timeline[0] = -1;  (buf.placement_failure_timeline[1]) = buf.placed_element[j].tln_index;
							buf.placement_failure_module[0] = mod_index; (buf.placement_failure_module[1]) = buf.placed_element[j].mod_index;	/** store module id of module placed in resultant buffer from which clash originated **/
							buf.placement_failure_event[0] = 0;	/** store event # of event from which clash originated **/ (buf.placement_failure_event[1]) = 0;
							}

						/** Shift to a theoretical point where the new module would not result in an overlap if possible **/
						shift[0] = (short) Math.max(shift[0], start_tick_of_placed_unit + buf.placed_element[j].repeat_period - start_tick);
						}
					} /** if existing module clashes with module to be placed or vice-versa **/
				} /** if id's of incoming buffer & timeline are the same **/
			} /** for every already placed element in resultant buffer **/

		/** Make sure an already placed element doesn't end too soon, before an element of this module is played **/
		for (j = 0; j < buf.Nelements; j++)
			{
			for (k = 0; k < mod.Nelements; k++)
				{
				/** Make sure no event in to-be-placed-module overlaps in time with anything that uses a clashing destination **/

				if ((buf.placed_element[j].destination_index <= 0x0002) && (mod.element[k].destination_index <= 0x0002)) overlap = 1;
				else if ((buf.placed_element[j].destination_index >= 0x0003) &&
					(mod.element[k].destination_index == buf.placed_element[j].destination_index)) overlap = 1;
				else overlap = 0;

				// Repetition l of element k plays at start_tick + delta_ticks + l, one tick after
				// the previous repetition.
				for (l = 0; overlap != 0 && l < mod.element[k].Nrepetitions; l++)
					{
					/** Error if two start ticks coincide **/
					if (error != 0 && (buf.placed_element[j].tick == start_tick + mod.element[k].delta_ticks + l))
						{
						error = 0;

						/** Store failure details for future "shift" computation & return the shift to the caller function **/
						buf.cause_of_placement_failure = 1;
						buf.placement_failure_level[0] = buf.placed_element[j].level_index;  (buf.placement_failure_level [1]) = level_index;
						buf.placement_failure_timeline[0] = buf.placed_element[j].tln_index;  (buf.placement_failure_timeline[1]) = -1;
						buf.placement_failure_module[0] = buf.placed_element[j].mod_index;  (buf.placement_failure_module[1]) = mod_index;	/** store module id of module placed in resultant buffer from which clash originated **/
						buf.placement_failure_event[0] = buf.placed_element[j].event; (buf.placement_failure_event[1]) = mod.element[k].event;	/** store event # of event from which clash originated **/
						shift[0] = 1;
						}

			        	if (buf.placed_element[j].tick <= start_tick + mod.element[k].delta_ticks + l)
						{
							/** Error if first gets played before second and first's period is greater than second's time **/
							if (buf.placed_element[j].tick + buf.placed_element[j].holdoff_ticks > start_tick + mod.element[k].delta_ticks + l)
								{
								error = 0;

								/** Store failure details for future "shift" computation & return the shift to the caller function **/
								if (shift[0] < buf.placed_element[j].tick + buf.placed_element[j].holdoff_ticks - start_tick - mod.element[k].delta_ticks - l)
									{
									buf.cause_of_placement_failure = 4;
									buf.placement_failure_level[0] = buf.placed_element[j].level_index; (buf.placement_failure_level[1]) = level_index;
									buf.placement_failure_timeline[0] = buf.placed_element[j].tln_index;  (buf.placement_failure_timeline[1]) = -1;
									buf.placement_failure_module[0] = buf.placed_element[j].mod_index; (buf.placement_failure_module[1]) = mod_index;	/** store module id of module placed in resultant buffer from which clash originated **/
									buf.placement_failure_event[0] = buf.placed_element[j].event;	/** store event # of event from which clash originated **/ (buf.placement_failure_event[1]) = mod.element[k].event;
									}

								/** shift to the theoretical point where the element could be placed feasibly, if any **/
								shift[0] = (short) Math.max(shift[0], buf.placed_element[j].tick + buf.placed_element[j].holdoff_ticks - start_tick - mod.element[k].delta_ticks - l);
								}
							}
						else
							{
							/** Error if second gets played before first and second's period is greater than first's time **/
							if (start_tick + mod.element[k].delta_ticks + l + mod.element[k].holdoff_ticks > buf.placed_element[j].tick)
								{
								error = 0;

								/** Store failure details for future "shift" computation & return the shift to the caller function **/
								if (shift[0] < buf.placed_element[j].tick + buf.placed_element[j].holdoff_ticks - start_tick - mod.element[k].delta_ticks)
									{
									buf.cause_of_placement_failure = 4;
									buf.placement_failure_level[0] = level_index; (buf.placement_failure_level[1]) = buf.placed_element[j].level_index;
									buf.placement_failure_timeline[0] = -1;  (buf.placement_failure_timeline[1]) = buf.placed_element[j].tln_index;
									buf.placement_failure_module[0] = mod_index; (buf.placement_failure_module[1]) = buf.placed_element[j].mod_index;	/** store module id of module placed in resultant buffer from which clash originated **/
									buf.placement_failure_event[0] = mod.element[k].event;	/** store event # of event from which clash originated **/ (buf.placement_failure_event[1]) = buf.placed_element[j].event;
									}

								/** shift to the theoretical point where the element could be placed feasibly if any **/
								shift[0] = (short) Math.max(shift[0], buf.placed_element[j].tick + buf.placed_element[j].holdoff_ticks - start_tick - mod.element[k].delta_ticks - l);
								}
							}
						}
					}
				}

		/** No clash: place the module inside the buffer **/
		if (error != 0)
			{
			// The array grows by one entry per element repetition. For example, elements with 2
			// and 1 repetitions add 3 entries. The existing entries are carried over by reference.
			short total_events = 0;

			/** Extend the placed_element[] list to incorporate all elements of this new entry and all their repetitions **/
			for (j = 0; j < mod.Nelements; j++)
				{
				total_events += mod.element[j].Nrepetitions;
				}
			{FE_PLACED_ELEMENT_S[] placed_element = new FE_PLACED_ELEMENT_S[buf.Nelements + total_events];
			for (i=0;i<buf.Nelements + total_events;i++) placed_element[i]=(i<buf.Nelements?buf.placed_element[i]:new FE_PLACED_ELEMENT_S());
			buf.placed_element=placed_element;}

			int index = 0;
			for (i = 0, index = buf.Nelements; i < mod.Nelements; i++)
				for (j = 0; j < mod.element[i].Nrepetitions; j++)
					{
					for (l = 0; l < 16; l++) buf.placed_element[index].state[l] = mod.element[i].state[l];

					// An element with delta 2 and 3 repetitions placed at 10 gives ticks 12, 13
					// and 14, with delta_ticks 2, 3 and 4. Each entry's tick minus delta_ticks is
					// therefore 10.
					buf.placed_element[index].tick                 = (short) (start_tick + mod.element[i].delta_ticks + j);
					buf.placed_element[index].tln_index            = -1;
					buf.placed_element[index].level_index          = level_index;
					buf.placed_element[index].mod_id               = mod.id;
					buf.placed_element[index].mod_index            = mod_index;

					buf.placed_element[index].is_coupled           = mod.is_coupling_enabled;
					buf.placed_element[index].coupled_index        = mod.coupling_index;
					// Every entry records the module's minimum repeat period, which later
					// placements compare against.
					buf.placed_element[index].repeat_period        = mod.minimum_repeat_period;

					buf.placed_element[index].destination_index    = mod.element[i].destination_index;
					buf.placed_element[index].event                = mod.element[i].event;
					buf.placed_element[index].holdoff_ticks        = mod.element[i].holdoff_ticks;
					buf.placed_element[index].delta_ticks          = (short) (mod.element[i].delta_ticks + j);

				index++;
				}
			buf.Nelements = (short) index;
			}

		return error;
		}





	/**
	 *     PLACE_SINGLE_TIMELINE()
	 *
	 *     Places the elements of the timeline described by <source> into the <target> buffer
	 * at the specified tick offset.
	 * Clashes between repetitions of the same or coupled modules, and overlaps between
	 * elements, are checked before placing.
	 * Returns 0 if un-successfull, else 1 after the timeline has been placed.
	 * If a clash occurs, the failure details are stored in <target> and shift[0] is set
	 * to the offset of the next feasible place.
	 */
	int place_single_timeline (FE_BUFFER_S target, FE_BUFFER_S source, short tln_index, short offset, short[] shift)
		{
		// Tests whether the inner timeline's placed elements (source) can go into target once
		// moved by offset. Clash rules match place_single_module, with tln_index recorded in the
		// failure details.
		int i, j, overlap, error = 1;
		short start_tick_of_placed_unit;

		for (i = 0; i < source.Nelements; i++)
			{
			short tick      = source.placed_element[i].tick;
			short mod_id    = source.placed_element[i].mod_id;
			short level_index = source.placed_element[i].level_index;
			short tln_index_of_placed = source.placed_element[i].tln_index;
			short mod_index = source.placed_element[i].mod_index;
			short is_coupled        = source.placed_element[i].is_coupled;
			short coupled_index     = source.placed_element[i].coupled_index;
			short repeat_period     = source.placed_element[i].repeat_period;

			// Elements already belonging to a nested timeline keep their own timeline index;
			// elements placed directly in the inner buffer (-1) report tln_index.
			short tln_index2 = (tln_index_of_placed == -1) ? tln_index : tln_index_of_placed;

			int same_module_flag = 0;

			for (j = 0; j < target.Nelements; j++)
				{
				same_module_flag = 0;
				// Here the placed unit starts at the target element's own tick, not at tick minus
				// delta_ticks as in place_single_module.
				start_tick_of_placed_unit = target.placed_element[j].tick;

				/** Only compare the same module or coupled modules **/
				if ((mod_id == target.placed_element[j].mod_id) ||
				    ((is_coupled != 0) &&
					(target.placed_element[j].is_coupled != 0) &&
					(coupled_index == target.placed_element[j].coupled_index)))
					{
					if (mod_id == target.placed_element[j].mod_id)
						{
						same_module_flag = 1;
						}
					else same_module_flag = 2;	/** clash with a coupled module **/

					/** Placed item starts on or before new item **/
					if (start_tick_of_placed_unit <= tick + offset)
						{
						/** Conflict if placed item does not complete on or before new item starts **/
						if (start_tick_of_placed_unit + target.placed_element[j].repeat_period > tick + offset)
							{
							error = 0;

							/** Store failure details for future "shift" computation & return the shift to the caller function **/
							if (tick + offset + shift[0] < start_tick_of_placed_unit + target.placed_element[j].repeat_period)
								{
								target.cause_of_placement_failure = (short) (same_module_flag == 1?2:3);		/** set to appropriate value **/

								target.placement_failure_level[0] = target.placed_element[j].level_index;  (target.placement_failure_level [1]) = level_index;
								target.placement_failure_timeline[0] = target.placed_element[j].tln_index;  (target.placement_failure_timeline[1]) = tln_index2;
								target.placement_failure_module[0] = target.placed_element[j].mod_index;  (target.placement_failure_module[1]) = mod_index;	/** store target.module id of target.module placed in resultant buffer from which clash originated **/
								target.placement_failure_event[0] = 0;	/** store event # of event from which clash originated **/ (target.placement_failure_event[1]) = 0;
								}

							shift[0] = (short) Math.max(shift[0], start_tick_of_placed_unit + target.placed_element[j].repeat_period - tick - offset);
							}
						}
					else	/** New item starts before placed item **/
						{
						if ((start_tick_of_placed_unit > tick + offset) && (tick + offset + repeat_period > start_tick_of_placed_unit))
							{
							error = 0;

							/** Store failure details for future "shift" computation & return the shift to the caller function **/
							if (tick + offset + shift[0] < start_tick_of_placed_unit + target.placed_element[j].repeat_period)
								{
								target.cause_of_placement_failure = (short) (same_module_flag == 1?2:3);		/** set to appropriate value **/

								target.placement_failure_level[0] = level_index; (target.placement_failure_level[1]) = target.placed_element[j].level_index;
								target.placement_failure_timeline[0] = tln_index2;  (target.placement_failure_timeline[1]) = target.placed_element[j].tln_index;
								target.placement_failure_module[0] = mod_index; (target.placement_failure_module[1]) = target.placed_element[j].mod_index;	/** store target.module id of target.module placed in resultant buffer from which clash originated **/
								target.placement_failure_event[0] = 0;	/** store event # of event from which clash originated **/ (target.placement_failure_event[1]) = 0;
								}

							shift[0] = (short) Math.max(shift[0], start_tick_of_placed_unit + target.placed_element[j].repeat_period - tick - offset);
							}
						}
					}
				}
			}

		/**
		 *    Make sure none of the elements in TIMELINE overlap with anything
		 */
		for (i = 0; i < source.Nelements; i++)
			{
			// Every source tick is moved by offset before it is compared with the target's ticks.
			start_tick_of_placed_unit = (short) (source.placed_element[i].tick + offset);
			short destination_index_of_placed_element = source.placed_element[i].destination_index;
			short level_index = source.placed_element[i].level_index;
			short tln_index_of_placed_element = source.placed_element[i].tln_index;
			short mod_index_of_placed_element = source.placed_element[i].mod_index;
			short holdoff_ticks_of_placed_element = source.placed_element[i].holdoff_ticks;

			short tln_index2 = (tln_index_of_placed_element == -1) ? tln_index : tln_index_of_placed_element;

			/** Make sure no element overlaps with anything **/
			for (j = 0; j < target.Nelements; j++)
				{
				short time        = target.placed_element[j].tick;
				short destination = target.placed_element[j].destination_index;
				short placed_level_index = target.placed_element[j].level_index;
				short placed_tln_index = target.placed_element[j].tln_index;
				short placed_mod_index = target.placed_element[j].mod_index;
				short placed_holdoff_ticks = target.placed_element[j].holdoff_ticks;

				/** Check for overlap must be done for every event in the placed_element[] list **/
				if ((destination_index_of_placed_element <= 0x0002) && (destination <= 0x0002)) overlap = 1;
				else if ((destination_index_of_placed_element >= 0x0003) &&
					(destination == destination_index_of_placed_element)) overlap = 1;
				else overlap = 0;

				if (overlap != 0)
					{
					/** Error if two identical start ticks overlap **/
					if ((error != 0) && (start_tick_of_placed_unit == time))
						{
						error = 0;

						/** Store failure details for future "shift" computation & return the shift to the caller function **/
						target.cause_of_placement_failure = 1;
						target.placement_failure_level[0] = placed_level_index;  (target.placement_failure_level[1]) = level_index;
						target.placement_failure_timeline[0] = placed_tln_index; (target.placement_failure_timeline[1]) = tln_index2;
						target.placement_failure_module[0] = placed_mod_index; (target.placement_failure_module[1]) = mod_index_of_placed_element;	/** store target.module id of target.module placed in resultant buffer from which clash originated **/
						target.placement_failure_event[0] = target.placed_element[j].event;  (target.placement_failure_event[1]) = source.placed_element[i].event;	/** store event # of event from which clash originated **/
						shift[0] = 1;
						}

					/** Error if placed element gets played first and its holdoff period reaches past the new element's time **/
					if (time <= start_tick_of_placed_unit)
						{
						if (time + placed_holdoff_ticks > start_tick_of_placed_unit)
							{
							error = 0;

							/** Store failure details for future "shift" computation & return the shift to the caller function **/
							if (shift[0] < time + placed_holdoff_ticks - start_tick_of_placed_unit)
								{
								target.cause_of_placement_failure = 4;
								target.placement_failure_level[0] = placed_level_index; (target.placement_failure_level[1]) = level_index;
								target.placement_failure_timeline[0] = placed_tln_index; (target.placement_failure_timeline[1]) = tln_index2;
								target.placement_failure_module[0] = placed_mod_index; (target.placement_failure_module[1]) = mod_index_of_placed_element;	/** store target.module id of target.module placed in resultant buffer from which clash originated **/
								target.placement_failure_event[0] = target.placed_element[j].event;  (target.placement_failure_event[1]) = source.placed_element[i].event;	/** store event # of event from which clash originated **/
								}

							shift[0] = (short) Math.max(shift[0], time + placed_holdoff_ticks - start_tick_of_placed_unit);
							}
						}
					else
						{
						/** Error if new element gets played first and its holdoff period reaches past the placed element's time **/
						if (start_tick_of_placed_unit + holdoff_ticks_of_placed_element > time)
							{
							error = 0;

							/** Store failure details for future "shift" computation & return the shift to the caller function **/
							if (shift[0] < time + placed_holdoff_ticks - start_tick_of_placed_unit)
								{
								target.cause_of_placement_failure = 4;
								target.placement_failure_level[0] = level_index; (target.placement_failure_level[1]) = placed_level_index;
								target.placement_failure_timeline[0] = tln_index2; (target.placement_failure_timeline[1]) = placed_tln_index;
								target.placement_failure_module[0] = mod_index_of_placed_element; (target.placement_failure_module[1]) = placed_mod_index;	/** store target.module id of target.module placed in resultant buffer from which clash originated **/
								target.placement_failure_event[0] = source.placed_element[i].event;  (target.placement_failure_event[1]) = target.placed_element[j].event;	/** store event # of event from which clash originated **/
								}

							shift[0] = (short) Math.max(shift[0], time + placed_holdoff_ticks - start_tick_of_placed_unit);
							}
						}
					}
				}
			}


		if (error != 0)
			{
			int index = target.Nelements;

			/** specify new buffer size and copy the source elements into it **/
			{FE_PLACED_ELEMENT_S[] placed_element = new FE_PLACED_ELEMENT_S[target.Nelements + source.Nelements];
			// Source elements are deep-copied through compress and expand so that the inner
			// buffer's entries can still be reused by later repetitions. The expand return value
			// is not needed.
			for (i=0;i<target.Nelements + source.Nelements;i++)
				{
				placed_element[i]=(i<target.Nelements?target.placed_element[i]:new FE_PLACED_ELEMENT_S());
				int expand_status = (i<target.Nelements?0:placed_element[i].expand(source.placed_element[i-target.Nelements].compress(),0));
				}
			target.placed_element=placed_element;}
			target.Nelements += source.Nelements;

			/** assign the timeline index to the newly placed elements and move them to the offset **/
			for (; index < target.Nelements; index++)
				{
				target.placed_element[index].tln_index = tln_index;
				target.placed_element[index].tick += offset;
				}
			}

		return error;
		}


    /**
     * Adds generated boone and study pulses to the played timeline of buffer b. The targets come
     * from the desired and maximum rates. Pulses are spread into free ticks after existing
     * placements, or clustered in 3-tick buckets into free stretches, or both, as the tag bits
     * choose. The achieved duty and rates are stored. Returns 2 when an existing rate already
     * exceeds its limit, and 0 otherwise.
     */
    int setup_boone_and_study(short flag,FE_BUFFER_S b)
    { int result=0;
      FE_PLAYED_TIMELINE_S played_timeline=b.played_timeline;

      short max_booster_rate=gPlayingParameters.max_booster_rate;
      short max_boone_rate=gPlayingParameters.max_boone_rate;
      short boone_tag=gPlayingParameters.boone_tag;
      // The tag bits are: bits 0-6 the per-gap pulse limit, 0x80 single counting, 0x100 enable,
      // 0x400 spread, 0x800 cluster. For example, tag 0x0503 gives limit 3 with enable and spread
      // set.
      short boone_pulse_limit=(short)(boone_tag & 0x007f);
      short small_boone=(short)(boone_tag & 0x0080);
      short boone_enable=(short)(boone_tag & 0x0100);
      short boone_spread=(short)(boone_tag & 0x0400);
      short boone_cluster=(short)(boone_tag & 0x0800);
      short desired_boone_rate=gPlayingParameters.desired_boone_rate;

      short max_study_rate=gPlayingParameters.max_study_rate;
      short study_tag=gPlayingParameters.study_tag;
      short study_pulse_limit=(short)(study_tag & 0x007f);
      short small_study=(short)(study_tag & 0x0080);
      short study_enable=(short)(study_tag & 0x0100);
      short study_spread=(short)(study_tag & 0x0400);
      short study_cluster=(short)(study_tag & 0x0800);
      short desired_study_rate=gPlayingParameters.desired_study_rate;
      short fix_module_14=(short)(study_tag & 0x4000);
      short fix_module_15=(short)(study_tag & 0x8000);

      // Offsets are 4-bit fields, and spacings are 15-bit values with bit 15 selecting automatic
      // spacing. For example, unused[3] = 0x21 gives boone offset 1 and study offset 2.
      short boone_placement_offset=(short)((gPlayingParameters.unused[3] & 0x00000f)/1);
      short study_placement_offset=(short)((gPlayingParameters.unused[3] & 0x0000f0)/16);
      short boone_spacing=(short)(gPlayingParameters.unused[4] & 0x007fff);
      short boone_auto_spacing=(short)((gPlayingParameters.unused[4] & 0x008000)/32768);
      short study_spacing=(short)(gPlayingParameters.unused[5] & 0x007fff);
      short study_auto_spacing=(short)((gPlayingParameters.unused[5] & 0x008000)/32768);

      short B_placed=(short)0;
      short S_placed=(short)0;
      short boone_used=(short)0;
      short study_used=(short)0;

      short SC=played_timeline.length_of_supercycle;
      short Nmodules=played_timeline.Nmodules;

      // Pulse counts scale a rate by the supercycle length: (int)(rate * SC / 1500). A rate of 900
      // over 100 ticks allows 60 pulses.
      short max_booster_pulses=(short)(int)((float)(max_booster_rate * SC)/1500.0);
      short max_boone_pulses=(short)(int)((float)(max_boone_rate * SC)/1500.0);
      short target_boone_pulses=(short)(int)((float)(desired_boone_rate * SC)/1500.0);
      short max_study_pulses=(short)(int)((float)(max_study_rate * SC)/1500.0);
      short target_study_pulses=(short)(int)((float)(desired_study_rate * SC)/1500.0);

      int spare=0;
      short initial_boone_pulses=target_boone_pulses;
      short initial_study_pulses=target_study_pulses;

      short[] gLocation=this.gLocation;
      short[] gPlacement=this.gPlacement;
      short[] gAvailableBoone=this.gAvailableBoone;
      short[] gPlacedBoone=this.gPlacedBoone;
      short[] gIsBoonePlaced=this.gIsBoonePlaced;
      short[] gBoone=this.gBoone;
      short[] gBoonePrePlacement=this.gBoonePrePlacement;
      short[] gBoonePlacement=this.gBoonePlacement;
      short[] gBooneFound=this.gBooneFound;
      short[] gAvailableStudy=this.gAvailableStudy;
      short[] gPlacedStudy=this.gPlacedStudy;
      short[] gIsStudyPlaced=this.gIsStudyPlaced;
      short[] gStudy=this.gStudy;
      short[] gStudyPlacement=this.gStudyPlacement;
      short[] gStudyPrePlacement=this.gStudyPrePlacement;
      short[] gStudyFound=this.gStudyFound;

      short modules[]={0};
      int max_placements=4096;
      short[] selected_module=new short[256];
      short[] module_enabled=new short[256];
      int is_booster_cycle=flag == 1 ? 1 : 0;
      short is_booting=gPlayingParameters.is_booting;

      // The booster count is every pulse at destinations 0 to 2. Boone and study counts are the
      // pulses of events 29 and 23 at destinations 1 and 2, the events that get_generated_module
      // gives its generated modules.
      short total_booster_pulses=(short)(count_events(flag,b,(short)0,(short)0) +
                                         count_events(flag,b,(short)1,(short)0) +
                                         count_events(flag,b,(short)2,(short)0));

      short total_boone_pulses=(short)(count_events(flag,b,(short)1,(short)29) +
                                       count_events(flag,b,(short)2,(short)29));

      short total_study_pulses=(short)(count_events(flag,b,(short)1,(short)23) +
                                       count_events(flag,b,(short)2,(short)23));

//    Check total booster, miniboone and study rates against maximum allowed rates.

      int booster_rate_invalid=total_booster_pulses > max_booster_pulses ? 1 : 0;
      // Only the first exceeded limit is logged, because of the else-if chain below. It returns 2
      // unless this is kind 1 while booting.
      int boone_rate_invalid=boone_enable != 0 &&
                        total_boone_pulses > Math.min(target_boone_pulses,max_boone_pulses) ? 1 : 0;
      int study_rate_invalid=study_enable != 0 &&
                        total_study_pulses > Math.min(target_study_pulses,max_study_pulses) ? 1 : 0;

      for(short i=0;i<256;i++) {
       module_enabled[i]=0;
       selected_module[i]=0;
      }

      if(booster_rate_invalid != 0){
       disp_log("BOOSTER CONSTRAINT FAILURE : Generated "+total_booster_pulses+
                "  > Maximum "+max_booster_pulses,0,1);
       if(is_booster_cycle == 0 || is_booting == 0)return(2);
      }
      else if(boone_rate_invalid != 0){
       disp_log("MINIBOONE CONSTRAINT FAILURE : Generated "+total_boone_pulses+
                "  > Maximum "+target_boone_pulses,0,1);
       if(is_booster_cycle == 0 || is_booting == 0)return(2);
      }
      else if(study_rate_invalid != 0){
       disp_log("STUDY CONSTRAINT FAILURE : Generated "+total_study_pulses+
                "  > Maximum "+target_study_pulses,0,1);
       if(is_booster_cycle == 0 || is_booting == 0)return(2);
      }

//    Pulses still to be placed, limited by the maximum possible rates.

      short boone_limit=(short)Math.min(target_boone_pulses,max_boone_pulses);
      short study_limit=(short)Math.min(target_study_pulses,max_study_pulses);
      // What is left to add is the smaller of target and maximum, minus what the timeline already
      // plays. It can be zero or negative, which skips every placing pass.
      short remaining_boone=(short)(boone_limit-total_boone_pulses);
      short remaining_study=(short)(study_limit-total_study_pulses);
      short booster_placed=total_booster_pulses;

      if(boone_enable != 0 && remaining_boone > 0 && (boone_spread != 0 || boone_cluster != 0)){
       short i=0;

//     Initialize arrays used to place MiniBooNE modules.

       for(short j=0;j<4096;j++)gBoone[j]=0;

       // Sorts the placements by their first event tick, and gLocation and gPlacement receive the
       // ordered pairs and ticks. modules[0] is the count of placements that play events at
       // destinations 0 to 2.
       order_module_placement(flag,b,modules,gLocation,gPlacement);

//     Calculate the number of available modules

       for(;i<modules[0];i++){
        short[] place={gPlacedBoone[i]};
        short[] find={gBooneFound[i]};
        short[] placed_here={gIsBoonePlaced[i]};

        // Each gap is the free stretch between a placement's last event and the next placement's
        // first, less the placement offset. place, find and placed_here return the gap's start
        // tick, the boone pulses the placement already has, and whether the gap may be used.
        gAvailableBoone[i]=(short)(get_available_boone(flag,b,i,modules[0],gLocation,gPlacement,
                                   played_timeline.length_of_supercycle,place,find,placed_here)
                                   -boone_placement_offset);

        gPlacedBoone[i]=place[0];
        gBooneFound[i]=find[0];
        gIsBoonePlaced[i]=placed_here[0];
       }
      }

//    Spread MiniBooNE pulses.

      if(boone_enable != 0 && boone_spread != 0 && remaining_boone > 0){
       int placement_done=0;
       short boone_next=0;
       int trigger=0;

//     Selected and valid modules from which MiniBooNE pulses can be placed.

       get_selected_modules(flag,b,(short)0,selected_module);
       int i_check=0;

       for(short j=0;j<played_timeline.Nmodules;j++){
        // A module can donate gaps only if it is selected and has an event 18 at destination 0
        // (is_valid_module).
        module_enabled[j]=selected_module[j] != 0 && is_valid_module(played_timeline.module[j]) != 0
                          ? (short)1 : (short)0;
       }

       // booster_offset cancels the count at the start, so after the loop boone_used holds only
       // the pulses that this pass added.
       short booster_offset=(short)(boone_used-booster_placed);

       // Round robin: each pass adds at most one pulse to each gap. The pass stops when the target
       // is reached, and the loop stops when a whole pass adds nothing. With target 5 and two gaps
       // taking 3 each, the gaps end with 3 and 2.
       while(boone_next < remaining_boone && placement_done == 0){
        placement_done=1;

        for(short j=0;j<modules[0] && boone_next < remaining_boone;j++){
         short mod_no=gLocation[2*j+0];
         // A gap whose bucket flag is 0 gets a maximum of 0. The count in each gap is also capped
         // so that it plus the pulses already there stays below the tag's pulse limit.
         short max_placement=(short)(gAvailableBoone[j] * gIsBoonePlaced[j]);
         int is_next_module=booster_placed < max_booster_pulses &&
                            module_enabled[mod_no] != 0 &&
                            gBoone[j] < max_placement &&
                            gBoone[j] < boone_pulse_limit - gBooneFound[j] ? 1 : 0;

         gBoone[j]=is_next_module != 0 ? (short)(gBoone[j]+1) : gBoone[j];
         boone_next=is_next_module != 0 ? (short)(boone_next+1) : boone_next;
         placement_done=placement_done != 0 && is_next_module == 0 ? 1 : 0;

         if(is_next_module != 0){
          short slot=(short)((boone_next-1) % max_placements);

          booster_placed++;

          // Pulses fill consecutive ticks from the gap's start: the n-th pulse in a gap lands at
          // start + n - 1.
          gBoonePlacement[slot]=(short)(gPlacedBoone[j]+gBoone[j]-1);
         }
        }
       }

       remaining_boone-=boone_next;
       boone_used=(short)(booster_offset+booster_placed);
       module_enabled[played_timeline.Nmodules]=fix_module_14 != 0 && remaining_boone <= 0 ? (short)1 : (short)0;

//     Before resetting gBoone[], save values in gBoonePrePlacement[].

       B_placed=boone_next;

       for(short j=0;j<B_placed;j++)gBoonePrePlacement[j]=gBoonePlacement[j];

       // With clustering on and pulses still wanted, the spread pulses are held in
       // gBoonePrePlacement. The cluster pass decides whether they are kept, and adds them itself
       // only if it reaches the target.
       if(boone_cluster == 0 || remaining_boone <= 0){
        add_modules(flag,b,(short)-1,B_placed,gBoonePrePlacement,played_timeline.length_of_supercycle);
       }

       String str2="PLACEMENT : "+B_placed+" MiniBoone Pulses Placed";

       if(boone_cluster == 0 || remaining_boone <= 0){
        disp_log(str2,0,1);
       }
      }

//    Cluster MiniBooNE pulses.

      if(boone_enable != 0 && boone_cluster != 0 && remaining_boone > 0){
       short boone_next=0;
       int trigger=0;
       int placement_done=0;

//     Calculate the starting location and number of unused modules.

       for(short j=0;j<modules[0]+1;j++){
        short i=(short)(modules[0]-j);
        gPlacedBoone[i]=i == 0 ? (short)0 : (short)(gPlacedBoone[i-1]+gBoone[i-1]);
        gAvailableBoone[i]=i == 0 ? (short)Math.max(gPlacement[i]-boone_placement_offset,0)
                                  : (short)(gAvailableBoone[i-1]-gBoone[i-1]);
       }

       if(modules[0] == 0){
        gPlacedBoone[0]=0;
        gAvailableBoone[0]=(short)(played_timeline.length_of_supercycle-boone_placement_offset);
       }

//     Split the free space into sections of fixed spacing.

       if(boone_auto_spacing != 0 || boone_spacing > 0){
        short min_spacing=(short)(3+2*boone_placement_offset);
        short spacing=boone_auto_spacing != 0
                      ? (short)Math.min(Math.max(boone_pulse_limit * SC / remaining_boone,min_spacing),SC)
                      : (short)Math.max(boone_spacing,min_spacing);
        short[] gAvailable=this.gAvailable;
        short[] gPlaced=this.gPlaced;
        short full_modules=0;
        short k=0;

        gPlayingParameters.unused[6]=spacing;

        for(;k<modules[0]+1;k++){
         gAvailable[k]=gAvailableBoone[k];
         gPlaced[k]=gPlacedBoone[k];
        }

        // Each stretch is cut into ceil(size / spacing) sections, and the last section keeps the
        // remainder. A stretch of 25 with spacing 10 gives sections at +0, +10 and +20, of sizes
        // 10 - offset, 10 - offset and 5.
        for(short j=0;j<modules[0]+1;j++){
         int const_div=gAvailable[j] % spacing != 0 ? 1 : 0;
         short divisions=(short)(gAvailable[j]/spacing+const_div);

         if(gAvailable[j] > 0 && divisions > 0){
          for(short i=0;i<divisions;i++){
           gAvailableBoone[full_modules]=i < divisions-1
                                         ? (short)(spacing-boone_placement_offset)
                                         : (short)(gAvailable[j]-i*spacing);

           gPlacedBoone[full_modules]=(short)(gPlaced[j]+i*spacing);

           full_modules=(short)Math.min(full_modules+1,max_placements-1);
          }
         }
        }

        // modules[0] is left as the highest section index, because the following loops run to
        // modules[0] + 1.
        modules[0]=full_modules > 0 ? (short)(full_modules-1) : modules[0];
       }

//     Initialize arrays used to place MiniBooNE modules.

       for(short j=0;j<4096;j++)gBoone[j]=0;

//     Place MiniBooNE pulses.

       short extra_pulses;
       short count_single;

       // With the single-count flag set, each accepted bucket counts as one pulse during the pass,
       // so a pass can accept more buckets before the target stops it. The extra pulses are added
       // when the pass ends.
       for(;boone_next < remaining_boone && placement_done == 0;
            boone_next+=count_single != 0 ? extra_pulses : (short)0){
        extra_pulses=0;
        count_single=small_boone;
        placement_done=1;

        for(short j=0;j<modules[0]+1 && boone_next < remaining_boone;j++){
         short offset=boone_placement_offset;
         int bucket=3;
         // A bucket is 3 ticks plus the placement offset. With spread on, each bucket also
         // reserves room for pulse_limit - 1 more ticks, and module_pulses counts those extra
         // pulses.
         short spread_pulses=(short)(bucket+offset);
         short spread_span=boone_spread != 0 ? (short)(spread_pulses+boone_pulse_limit-1) : spread_pulses;
         short max_placement=(short)Math.min(Math.max(gAvailableBoone[j]-spread_span*(gBoone[j]/spread_pulses),0),
                                             Math.max(boone_pulse_limit,spread_pulses));
         short module_pulses=boone_spread != 0
                             ? (short)Math.min(Math.max(gAvailableBoone[j]-spread_pulses+1
                                               -spread_span*(gBoone[j]/spread_pulses),0),
                                               boone_pulse_limit)
                             : (short)1;
         // A section takes a bucket only while the booster budget has room for 3 more pulses, and
         // only if the section still has a whole bucket free.
         int is_next_module=booster_placed < max_booster_pulses-bucket+1 &&
                            gAvailableBoone[j] >= spread_pulses &&
                            gBoone[j] <= gAvailableBoone[j]-spread_pulses &&
                            max_placement >= spread_pulses ? 1 : 0;

         gBoone[j]=is_next_module != 0 ? (short)(gBoone[j]+spread_pulses) : gBoone[j];
         boone_next=is_next_module != 0
                    ? (count_single != 0 ? (short)(boone_next+1) : (short)(boone_next+module_pulses))
                    : boone_next;
         placement_done=placement_done != 0 && is_next_module == 0 ? 1 : 0;
         booster_placed+=is_next_module != 0 ? bucket : 0;
         extra_pulses+=is_next_module != 0 ? (short)(module_pulses-1) : (short)0;
        }
       }

//     Record placed MiniBooNE modules.

       short book_next_module=0;

       for(short j=0;j<modules[0]+1;j++){
        if(gBoone[j] > 0){
         short offset=boone_placement_offset;
         short spread_pulses=(short)(3+offset);
         short spread_span=boone_spread != 0 ? (short)(spread_pulses+boone_pulse_limit-1) : spread_pulses;
         // Buckets in a section are spaced evenly. For available 30 with span 3, offset 0 and 2
         // buckets: space is 24, gap is 8, start is 0, giving buckets at +8 and +19. That leaves 8
         // free ticks before, between and after them.
         short divisions=(short)(gBoone[j]/spread_pulses);
         short available=gAvailableBoone[j];
         short fill=(short)(available-divisions*spread_span);
         int fits=fill >= 0 ? 1 : 0;
         short boone_divisions=fits != 0 ? divisions : (short)(divisions-1);
         short space=(short)(available-boone_divisions*spread_span);
         short gap=fits != 0 ? (short)(space/(boone_divisions+1)) : (short)0;
         short start=fits != 0 ? (short)(space % (boone_divisions+1)/2) : (short)(spread_span+fill);
         short k=0;

         // When the buckets do not all fit, one bucket is booked at the section start and the rest
         // follow it with no gap.
         if(fits == 0){
          short slot=book_next_module;
          book_next_module++;
          gBoonePlacement[(short)(slot % max_placements)]=(short)(gPlacedBoone[j]+offset);
         }

         while(k < boone_divisions){
          gBoonePlacement[(short)(book_next_module % max_placements)]=(short)(gPlacedBoone[j]+start+gap+offset
                                                                       +k*(gap+spread_span));
          k++;
          book_next_module++;
         }
        }
       }

       // If fewer buckets were booked than needed, the spread pulses are counted as not placed.
       // B_placed goes back into remaining and boone_used comes off the booster total, and the
       // pre-placements are then left out of add_modules.
       short shortfall=(short)(remaining_boone-book_next_module);
       remaining_boone=(short)(shortfall+(shortfall <= 0 ? (short)0 : B_placed));
       booster_placed-=remaining_boone <= 0 ? (short)0 : boone_used;

       if(remaining_boone <= 0){
        short last=played_timeline.Nmodules;
        module_enabled[last]=fix_module_14;
        module_enabled[last+1]=fix_module_15;
       }
       else{
        module_enabled[played_timeline.Nmodules]=1;
       }

       if(boone_spread != 0 && remaining_boone <= 0){
        add_modules(flag,b,(short)-1,B_placed,gBoonePrePlacement,played_timeline.length_of_supercycle);
       }

       // The buckets become module -2, with its placements taken from gBoonePlacement.
       add_modules(flag,b,(short)-2,book_next_module,gBoonePlacement,played_timeline.length_of_supercycle);

       String str2="PLACEMENT : "+B_placed+" MiniBoone Pulses Placed";

       if(boone_cluster == 0 || remaining_boone <= 0){
        disp_log(str2,0,1);
       }

       disp_log("PLACEMENT : "+book_next_module+" MiniBoone Modules Placed",0,1);
      }

//    Cluster and spread MiniBooNE pulses.

      if(boone_enable != 0 && remaining_boone > 0 && booster_placed < max_booster_pulses &&
         boone_spread != 0 && boone_cluster != 0){
       short i=0;

//     Initialize arrays used to place MiniBooNE modules.

       for(short j=0;j<4096;j++)gBoone[j]=0;

       // The ordering is run again because add_modules has appended the generated modules. The
       // gaps are therefore measured around the new buckets as well.
       order_module_placement(flag,b,modules,gLocation,gPlacement);

       for(;i<modules[0];i++){
        short[] place={gPlacedBoone[i]};
        short[] find={gBooneFound[i]};
        short[] placed_here={gIsBoonePlaced[i]};

        gAvailableBoone[i]=(short)(get_available_boone(flag,b,i,modules[0],gLocation,gPlacement,
                                   played_timeline.length_of_supercycle,place,find,placed_here)
                                   -boone_placement_offset);

        gPlacedBoone[i]=place[0];
        gBooneFound[i]=find[0];
        gIsBoonePlaced[i]=placed_here[0];
       }
      }

      if(boone_enable != 0 && boone_spread != 0 && boone_cluster != 0 && remaining_boone > 0 &&
         booster_placed < max_booster_pulses){
       int placement_done=0;
       short boone_next=0;

//     Selected and valid modules from which MiniBooNE pulses can be placed.

       get_selected_modules(flag,b,(short)0,selected_module);
       int trigger=0;

       for(short j=0;j<Nmodules;j++){
        module_enabled[j]=selected_module[j] != 0 && is_valid_module(played_timeline.module[j]) != 0
                          ? (short)1 : (short)0;
       }

       while(boone_next < remaining_boone && placement_done == 0){
        placement_done=1;

        for(short j=0;j<modules[0] && boone_next < remaining_boone;j++){
         short mod_no=gLocation[2*j+0];
         short max_placement=(short)(gAvailableBoone[j] * gIsBoonePlaced[j]);
         int is_next_module=booster_placed < max_booster_pulses &&
                            module_enabled[mod_no] != 0 &&
                            gBoone[j] < max_placement &&
                            gBoone[j] < boone_pulse_limit - gBooneFound[j] ? 1 : 0;

         gBoone[j]=is_next_module != 0 ? (short)(gBoone[j]+1) : gBoone[j];
         boone_next=is_next_module != 0 ? (short)(boone_next+1) : boone_next;
         placement_done=placement_done != 0 && is_next_module == 0 ? 1 : 0;

         if(is_next_module != 0){
          short slot=(short)((boone_next-1) % max_placements);

          booster_placed++;

          gBoonePlacement[slot]=(short)(gPlacedBoone[j]+gBoone[j]-1);
         }
        }
       }

       remaining_boone-=boone_next;
       module_enabled[played_timeline.Nmodules]=fix_module_14;

       // The single pulses of this last pass become another module -1.
       add_modules(flag,b,(short)-1,boone_next,gBoonePlacement,played_timeline.length_of_supercycle);

       disp_log("PLACEMENT : "+boone_next+" MiniBoone Pulses Placed",0,1);
      }

//    Place Study modules.

      if(study_enable != 0 && remaining_study > 0 && (study_spread != 0 || study_cluster != 0)){
       short i=0;

//     Initialize arrays used to place Study modules.

       for(short j=0;j<4096;j++)gStudy[j]=0;

       order_module_placement(flag,b,modules,gLocation,gPlacement);

//     Calculate the number of available modules

       for(;i<modules[0];i++){
        short[] place={gPlacedStudy[i]};
        short[] find={gStudyFound[i]};
        short[] placed_here={gIsStudyPlaced[i]};

        gAvailableStudy[i]=(short)(get_available_study(flag,b,i,modules[0],gLocation,gPlacement,
                                   played_timeline.length_of_supercycle,place,find,placed_here)
                                   -study_placement_offset);

        gPlacedStudy[i]=place[0];
        gStudyFound[i]=find[0];
        gIsStudyPlaced[i]=placed_here[0];
       }
      }

//    Spread Study pulses.

      if(study_enable != 0 && study_spread != 0 && remaining_study > 0){
       int placement_done=0;
       short study_next=0;
       int trigger=0;

//     Selected and valid modules from which Study pulses can be placed.

       get_selected_modules(flag,b,(short)0,selected_module);
       int i_check=0;

       for(short j=0;j<Nmodules;j++){
        module_enabled[j]=selected_module[j] != 0 && is_valid_module(played_timeline.module[j]) != 0
                          ? (short)1 : (short)0;
       }

       short booster_offset=(short)(study_used-booster_placed);

       while(study_next < remaining_study && placement_done == 0){
        placement_done=1;

        for(short j=0;j<modules[0] && study_next < remaining_study;j++){
         short mod_no=gLocation[2*j+0];
         short max_placement=(short)(gAvailableStudy[j] * gIsStudyPlaced[j]);
         int is_next_module=booster_placed < max_booster_pulses &&
                            module_enabled[mod_no] != 0 &&
                            gStudy[j] < max_placement &&
                            gStudy[j] < study_pulse_limit - gStudyFound[j] ? 1 : 0;

         gStudy[j]=is_next_module != 0 ? (short)(gStudy[j]+1) : gStudy[j];
         study_next=is_next_module != 0 ? (short)(study_next+1) : study_next;
         placement_done=placement_done != 0 && is_next_module == 0 ? 1 : 0;

         if(is_next_module != 0){
          short slot=(short)((study_next-1) % max_placements);

          booster_placed++;

          gStudyPlacement[slot]=(short)(gPlacedStudy[j]+gStudy[j]-1);
         }
        }
       }

       remaining_study-=study_next;
       study_used=(short)(booster_offset+booster_placed);

//     Before resetting gStudy[], save values in gStudyPrePlacement[].

       S_placed=study_next;

       for(short j=0;j<S_placed;j++)gStudyPrePlacement[j]=gStudyPlacement[j];

       if(remaining_study <= 0){
        add_modules(flag,b,(short)-3,S_placed,gStudyPrePlacement,played_timeline.length_of_supercycle);
       }

       String str2="PLACEMENT : "+S_placed+" Study Pulses Placed";

       if(remaining_study <= 0){
        disp_log(str2,0,1);
       }
      }

//    Cluster Study pulses.

      if(study_enable != 0 && study_cluster != 0 && remaining_study > 0){
       short study_next=0;
       int trigger=0;
       int placement_done=0;

//     Calculate the starting location and number of unused modules.

       for(short j=0;j<modules[0]+1;j++){
        short i=(short)(modules[0]-j);
        gPlacedStudy[i]=i == 0 ? (short)0 : (short)(gPlacedStudy[i-1]+gStudy[i-1]);
        // Unlike the boone pass, the first stretch here is not raised to zero when the placement
        // offset exceeds the time before the first placement.
        gAvailableStudy[i]=i == 0 ? (short)(gPlacement[i]-study_placement_offset)
                                  : (short)(gAvailableStudy[i-1]-gStudy[i-1]);
       }

       if(modules[0] == 0){
        gPlacedStudy[0]=0;
        gAvailableStudy[0]=(short)(played_timeline.length_of_supercycle-study_placement_offset);
       }

//     Split the free space into sections of fixed spacing.

       if(study_auto_spacing != 0 || study_spacing > 0){
        short min_spacing=(short)(3+2*study_placement_offset);
        short spacing=study_auto_spacing != 0
                      ? (short)Math.min(Math.max(study_pulse_limit * SC / remaining_study,min_spacing),SC)
                      : (short)Math.max(study_spacing,min_spacing);
        short[] gAvailable=this.gAvailable;
        short[] gPlaced=this.gPlaced;
        short full_modules=0;
        short k=0;

        gPlayingParameters.unused[7]=spacing;

        for(;k<modules[0]+1;k++){
         gAvailable[k]=gAvailableStudy[k];
         gPlaced[k]=gPlacedStudy[k];
        }

        for(short j=0;j<modules[0]+1;j++){
         int const_div=gAvailable[j] % spacing != 0 ? 1 : 0;
         short divisions=(short)(gAvailable[j]/spacing+const_div);

         if(gAvailable[j] > 0 && divisions > 0){
          for(short i=0;i<divisions;i++){
           gAvailableStudy[full_modules]=i < divisions-1
                                         ? (short)(spacing-study_placement_offset)
                                         : (short)(gAvailable[j]-i*spacing);

           gPlacedStudy[full_modules]=(short)(gPlaced[j]+i*spacing);

           full_modules=(short)Math.min(full_modules+1,max_placements-1);
          }
         }
        }

        modules[0]=full_modules > 0 ? (short)(full_modules-1) : modules[0];
       }

//     Initialize arrays used to place Study modules.

       for(short j=0;j<4096;j++)gStudy[j]=0;

//     Place Study pulses.

       short extra_pulses;
       short count_single;

       for(;study_next < remaining_study && placement_done == 0;
            study_next+=count_single != 0 ? extra_pulses : (short)0){
        extra_pulses=0;
        count_single=small_study;
        placement_done=1;

        for(short j=0;j<modules[0]+1 && study_next < remaining_study;j++){
         short offset=study_placement_offset;
         int bucket=3;
         short spread_pulses=(short)(bucket+offset);
         short spread_span=study_spread != 0 ? (short)(spread_pulses+study_pulse_limit-1) : spread_pulses;
         short max_placement=(short)Math.min(Math.max(gAvailableStudy[j]-spread_span*(gStudy[j]/spread_pulses),0),
                                             Math.max(study_pulse_limit,spread_pulses));
         short module_pulses=study_spread != 0
                             ? (short)Math.min(Math.max(gAvailableStudy[j]-spread_pulses+1
                                               -spread_span*(gStudy[j]/spread_pulses),0),
                                               study_pulse_limit)
                             : (short)1;
         int is_next_module=booster_placed < max_booster_pulses-bucket+1 &&
                            gAvailableStudy[j] >= spread_pulses &&
                            gStudy[j] <= gAvailableStudy[j]-spread_pulses &&
                            max_placement >= spread_pulses ? 1 : 0;

         gStudy[j]=is_next_module != 0 ? (short)(gStudy[j]+spread_pulses) : gStudy[j];
         study_next=is_next_module != 0
                    ? (count_single != 0 ? (short)(study_next+1) : (short)(study_next+module_pulses))
                    : study_next;
         placement_done=placement_done != 0 && is_next_module == 0 ? 1 : 0;
         booster_placed+=is_next_module != 0 ? bucket : 0;
         extra_pulses+=is_next_module != 0 ? (short)(module_pulses-1) : (short)0;
        }
       }

//     Record placed Study modules.

       short book_next_module=0;

       for(short j=0;j<modules[0]+1;j++){
        if(gStudy[j] > 0){
         short offset=study_placement_offset;
         short spread_pulses=(short)(3+offset);
         short spread_span=study_spread != 0 ? (short)(spread_pulses+study_pulse_limit-1) : spread_pulses;
         short divisions=(short)(gStudy[j]/spread_pulses);
         short available=gAvailableStudy[j];
         short fill=(short)(available-divisions*spread_span);
         int fits=fill >= 0 ? 1 : 0;
         short study_divisions=fits != 0 ? divisions : (short)(divisions-1);
         short space=(short)(available-study_divisions*spread_span);
         short gap=fits != 0 ? (short)(space/(study_divisions+1)) : (short)0;
         short start=fits != 0 ? (short)(space % (study_divisions+1)/2) : (short)(spread_span+fill);
         short k=0;

         if(fits == 0){
          short slot=book_next_module;
          book_next_module++;
          gStudyPlacement[(short)(slot % max_placements)]=(short)(gPlacedStudy[j]+offset);
         }

         while(k < study_divisions){
          gStudyPlacement[(short)(book_next_module % max_placements)]=(short)(gPlacedStudy[j]+start+offset+gap
                                                                       +k*(gap+spread_span));
          k++;
          book_next_module++;
         }
        }
       }

       short shortfall=(short)(remaining_study-book_next_module);
       remaining_study=(short)(shortfall+(shortfall <= 0 ? (short)0 : S_placed));
       booster_placed-=remaining_study <= 0 ? (short)0 : study_used;

       if(study_spread != 0 && remaining_study <= 0){
        add_modules(flag,b,(short)-3,S_placed,gStudyPrePlacement,played_timeline.length_of_supercycle);
       }

       add_modules(flag,b,(short)-4,book_next_module,gStudyPlacement,played_timeline.length_of_supercycle);

       String str2="PLACEMENT : "+S_placed+" Study Pulses Placed";

       if(remaining_study <= 0){
        disp_log(str2,0,1);
       }

       disp_log("PLACEMENT : "+book_next_module+" Study Modules Placed",0,1);
      }

//    Cluster and spread Study pulses.

      if(study_enable != 0 && remaining_study > 0 && booster_placed < max_booster_pulses &&
         study_spread != 0 && study_cluster != 0){
       short i=0;

//     Initialize arrays used to place Study modules.

       for(short j=0;j<4096;j++)gStudy[j]=0;

       order_module_placement(flag,b,modules,gLocation,gPlacement);

       for(;i<modules[0];i++){
        short[] place={gPlacedStudy[i]};
        short[] find={gStudyFound[i]};
        short[] placed_here={gIsStudyPlaced[i]};

        gAvailableStudy[i]=(short)(get_available_study(flag,b,i,modules[0],gLocation,gPlacement,
                                   played_timeline.length_of_supercycle,place,find,placed_here)
                                   -study_placement_offset);

        gPlacedStudy[i]=place[0];
        gStudyFound[i]=find[0];
        gIsStudyPlaced[i]=placed_here[0];
       }
      }

      if(study_enable != 0 && study_spread != 0 && study_cluster != 0 && remaining_study > 0 &&
         booster_placed < max_booster_pulses){
       int placement_done=0;
       short study_next=0;

//     Selected and valid modules from which Study pulses can be placed.

       get_selected_modules(flag,b,(short)0,selected_module);
       int trigger=0;

       for(short j=0;j<Nmodules;j++){
        module_enabled[j]=selected_module[j] != 0 && is_valid_module(played_timeline.module[j]) != 0
                          ? (short)1 : (short)0;
       }

       while(study_next < remaining_study && placement_done == 0){
        placement_done=1;

        for(short j=0;j<modules[0] && study_next < remaining_study;j++){
         short mod_no=gLocation[2*j+0];
         short max_placement=(short)(gAvailableStudy[j] * gIsStudyPlaced[j]);
         int is_next_module=booster_placed < max_booster_pulses &&
                            module_enabled[mod_no] != 0 &&
                            gStudy[j] < max_placement &&
                            gStudy[j] < study_pulse_limit - gStudyFound[j] ? 1 : 0;

         gStudy[j]=is_next_module != 0 ? (short)(gStudy[j]+1) : gStudy[j];
         study_next=is_next_module != 0 ? (short)(study_next+1) : study_next;
         placement_done=placement_done != 0 && is_next_module == 0 ? 1 : 0;

         if(is_next_module != 0){
          short slot=(short)((study_next-1) % max_placements);

          booster_placed++;

          gStudyPlacement[slot]=(short)(gPlacedStudy[j]+gStudy[j]-1);
         }
        }
       }

       remaining_study-=study_next;

       add_modules(flag,b,(short)-3,study_next,gStudyPlacement,played_timeline.length_of_supercycle);

       disp_log("PLACEMENT : "+study_next+" Study Pulses Placed",0,1);
      }

//    Store the resulting booster duty and MiniBooNE/Study rates.

      int type=flag == 0 ? 0 : (gGlobalPlayingControl.type_of_timeline == 2 ? 1 : 0);
      int rate_index=flag == 0 ? 5 : (type != 0 ? 4 : 3);

      // Pulse counts are turned back into rates over the supercycle. For example, 40 pulses in 100
      // ticks give 1500 * 40 / 100 = 600. SC is raised to at least 1 before dividing.
      gPlayingParameters.bs_duty[rate_index]=(short)(int)((float)(1500 * booster_placed)/Math.max(SC,1));

      gPlayingParameters.computed_boone_rate[rate_index]=(short)(int)((float)(1500 * (boone_limit-remaining_boone))
                                                                      /Math.max(SC,1));

      gPlayingParameters.computed_study_rate[rate_index]=(short)(int)((float)(1500 * (study_limit-remaining_study))
                                                                      /Math.max(SC,1));

      return(result);
    }


    /**
     * Finds the NTF table row whose scale (column 0) is nearest to repetition_period, searching
     * the first bracketing pair of rows. For 30, between 25 and 33, the distances are 5 and 3, so
     * row 5 is returned. For 29 the distances tie at 4 and row 4 is returned. A value outside the
     * table returns Nntfparameters - 1.
     */
    short get_closest_ntf_index(short repetition_period)
    {
        int found = 0;
        short best_match = 0;
        short i = 0;
        for(i = 0; (found == 0) && (i < gGlobalParameters.Nntfparameters - 1); i++) {
            short low = gGlobalParameters.ntf_param[i][0];
            short high = gGlobalParameters.ntf_param[i + 1][0];
            if((repetition_period >= low) && (repetition_period <= high)) {
                found = 1;
                int distance_to_low = repetition_period - low;
                int distance_to_high = high - repetition_period;
                // ties go to the lower entry
                best_match = (short)((distance_to_high < distance_to_low) ? (i + 1) : i);
            }
        }
        return((found == 1) ? best_match : i);
    }


    /**
     * Allocates the scratch arrays of setup_boone_and_study on the first call only. Later calls
     * keep the same arrays and their old contents.
     */
    void setup_globals()
    {
        int size = 4096;
        // allocate only once
        if(gLocation != null) {
            return;
        }
        gLocation = new short[2 * size];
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
        gAvailableStudy = new short[size];
        gPlacedStudy = new short[size];
        gIsStudyPlaced = new short[size];
        gStudy = new short[size];
        gStudyPrePlacement = new short[size];
        gStudyPlacement = new short[size];
        gStudyFound = new short[size];
    }


    /**
     * Sums the repetitions of the played module's elements at destination type. When fb_number is
     * nonzero, the element's event must also equal it. For example, elements (dest 1, event 29, 2
     * reps) and (dest 1, event 23, 1 rep) give 3 for (1, 0) and 2 for (1, 29).
     */
    short count_module_events(short user, FE_BUFFER_S buffer, short module_id, short type, short fb_number)
    {
        short event_counter = 0;
        FE_PLAYED_MODULE_S module = buffer.played_timeline.module[module_id];
        for(short g = 0; g < module.Nelements; g++) {
            short destination_index = module.element[g].destination_index;
            short event = module.element[g].event;
            short repetitions = module.element[g].Nrepetitions;
            short type_match = (short)(((fb_number != 0) && (type == destination_index) && (fb_number == event)) || ((fb_number == 0) && (type == destination_index)) ? 1 : 0);
            event_counter += ((type_match == 1) ? repetitions : 0);
        }
        return(event_counter);
    }


    /**
     * Multiplies each module's matching repetitions by its number of placements. A module placed 4
     * times with 3 matching repetitions adds 12.
     */
    short count_events(short user, FE_BUFFER_S buffer, short type, short fb_number)
    {
        short event_counter = 0;
        for(short i = 0; i < buffer.played_timeline.Nmodules; i++) {
            short repetitions = buffer.played_timeline.module[i].Nplacements;
            event_counter += (repetitions * count_module_events(user, buffer, i, type, fb_number));
        }
        return(event_counter);
    }


    /**
     * Same as count_events on the resolved timeline, using each module's planned Nrepetitions. It
     * can run before any placement exists.
     */
    short estimate_events(FE_BUFFER_S buffer, short type, short fb_number)
    {
        short event_counter = 0;
        for(short i = 0; i < buffer.resolved_timeline.Nmodules; i++) {
            short repetitions = buffer.resolved_timeline.module[i].Nrepetitions;
            event_counter += (repetitions * estimate_module_events(buffer, i, type, fb_number));
        }
        return(event_counter);
    }


    short estimate_module_events(FE_BUFFER_S buffer, short module_id, short type, short fb_number)
    {
        short event_counter = 0;
        FE_RESOLVED_MODULE_S module = buffer.resolved_timeline.module[module_id];
        for(short g = 0; g < module.Nelements; g++) {
            short destination_index = module.element[g].destination_index;
            short event = module.element[g].event;
            short repetitions = module.element[g].Nrepetitions;
            short type_match = (short)(((fb_number != 0) && (type == destination_index) && (fb_number == event)) || ((fb_number == 0) && (type == destination_index)) ? 1 : 0);
            event_counter += ((type_match == 1) ? repetitions : 0);
        }
        return(event_counter);
    }


    /**
     * Finds the source of the saved module's attribute matching attribute_id. Ids up to 14 match
     * by id alone and ids from 16 up also need the same element_index, so id 15 never matches.
     * Returns 0 when there is no match.
     */
    short get_attribute_source(FE_SAVED_MODULE_S module, short attribute_id, short element_index)
    {
        short source = 0;
        int was_found = 0;
        for(short l = 0; (was_found == 0) && (l < module.Nattributes); l++) {
            was_found = (((attribute_id <= 14) && (module.attribute[l].id == attribute_id)) || ((attribute_id >= 16) && (module.attribute[l].id == attribute_id) && (module.attribute[l].element_index == element_index))) ? 1 : 0;
            source = ((was_found == 1) ? module.attribute[l].source : source);
        }
        return(source);
    }


    /**
     * Returns the length of the first ramp whose event matches. An unknown event gives 1. Event 0
     * returns the 0 length of the first unseeded ramp, unless an FE_RAMP record changed those
     * slots.
     */
    short get_ramp_length(short event)
    {
        short ramp_length = 1;
        int was_found = 0;
        for(short j = 0; (was_found == 0) && (j < 64); j++) {
            was_found = (gRampSetting[j].event == event) ? 1 : 0;
            ramp_length = ((was_found != 0) ? gRampSetting[j].length : ramp_length);
        }
        return(ramp_length);
    }


    /**
     * Splices a copy of the inner timeline's played modules (ext_buffer) into the outer list after
     * module_pos, moving their placements by sc_length. For example, inner placements 0, 5 and 10
     * spliced at tick 40 become 40, 45 and 50. delta 0 marks the first repetition: the first inner
     * module then overwrites the placeholder at module_pos, so one fewer module is added.
     */
    void expand_outer_buffer(FE_BUFFER_S target_buffer, FE_BUFFER_S ext_buffer, short sc_length, short module_pos, short delta)
    {
        short NewNmodules = target_buffer.played_timeline.Nmodules;
        short OldNmodules = ext_buffer.played_timeline.Nmodules;
        int off_by_one = (delta != 0) ? 0 : 1;
        short reference_module = (short)((delta != 0) ? (module_pos - 0) : module_pos);
        // The count is capped so the outer list never grows past its 256 slots.
        short Nmodules = (short)Math.min(OldNmodules, 256 - NewNmodules);
        // make room for the inserted modules
        for(short j = (short)(NewNmodules - 1); j > reference_module; j--) {
            target_buffer.played_timeline.module[Nmodules + j - (off_by_one)] = target_buffer.played_timeline.module[j];
        }
        for(short j = 0; j < Nmodules; j++) {
            if((delta != 0) || (j != 0)) {
                target_buffer.played_timeline.module[j + module_pos + 1 - (off_by_one)] = new FE_PLAYED_MODULE_S();
            }
            copy_played_module(ext_buffer.played_timeline.module[j], target_buffer.played_timeline.module[j + module_pos + 1 - (off_by_one)]);
            for(short p = 0; p < target_buffer.played_timeline.module[j + module_pos + 1 - (off_by_one)].Nplacements; p++) {
                target_buffer.played_timeline.module[j + module_pos + 1 - (off_by_one)].placement[p] += sc_length;
            }
        }
        target_buffer.played_timeline.Nmodules += (Nmodules - (off_by_one));
        // played_mod_index ends on the last inserted copy, so the next repetition is inserted
        // after it, and the next place_modules call continues after all of them.
        target_buffer.played_mod_index += (Nmodules - (off_by_one));
        // The device list is rebuilt with room for both lists; ext devices that are already
        // present are not added again.
        short[] new_active = new short[target_buffer.NactiveDevices + ext_buffer.NactiveDevices];
        for(int u = 0; u < target_buffer.NactiveDevices; u++) {
            new_active[u] = target_buffer.is_active_device[u];
        }
        target_buffer.is_active_device = new_active;
        // merge the active devices without duplicates
        for(int u = 0; u < ext_buffer.NactiveDevices; u++) {
            int used = 0;
            short j = 0;
            while((used == 0) && (j < target_buffer.NactiveDevices)) {
                used = target_buffer.is_active_device[j] == ext_buffer.is_active_device[u] ? 1 : 0;
                j++;
            }
            if(used == 0) {
                target_buffer.is_active_device[target_buffer.NactiveDevices] = ext_buffer.is_active_device[u];
                target_buffer.NactiveDevices++;
            }
        }
    }


    /**
     * Walks the resolved modules depth first, replacing each inner timeline by its own modules. It
     * writes 1 for each module that is selected and not unselectable, and 0 otherwise. Returns the
     * next free index, which lets the recursive calls continue the same array.
     */
    short get_selected_modules(short user, FE_BUFFER_S buffer, short start_index, short[] selected_modules)
    {
        short ptr = start_index;
        int i = 0;
        FE_RESOLVED_TIMELINE_S timeline = buffer.resolved_timeline;
        for(i = 0; i < timeline.Nmodules; i++) {
            FE_RESOLVED_MODULE_S module = timeline.module[i];
            if(module.is_inner_timeline != 0) {
                short pos = get_inner_index(user, module.id);
                FE_BUFFER_S nested_buffer = get_buffer(user, pos);
                ptr = get_selected_modules(user, nested_buffer, ptr, selected_modules);
            }
            else {
                short value = (short)((module.is_selected == 1) && (module.un_selectable == 0) ? 1 : 0);
                selected_modules[ptr++] = value;
            }
        }
        return ptr;
    }


    /**
     * Lists every (module, placement) pair of the played timeline and sorts the pairs by the tick
     * of their first event 18 at destination 0; the tick used is the placement plus that event's
     * offset, with the offset raised to at least 0. It then keeps only modules with events at
     * destinations 0 to 2. indexes receives the pairs, temp_array their raw placement ticks, and
     * module_placement[0] the count.
     */
    void order_module_placement(short user, FE_BUFFER_S inner_buffer, short[] module_placement, short[] indexes, short[] temp_array)
    {
        FE_PLAYED_TIMELINE_S timeline = inner_buffer.played_timeline;
        short counter = 0;
        for(short i = 0; i < timeline.Nmodules; i++) {
            for(short j = 0; j < timeline.module[i].Nplacements; j++) {
                indexes[2 * counter + 0] = i;
                indexes[2 * counter + 1] = j;
                temp_array[counter] = (short)(timeline.module[i].placement[j] + Math.max(find_event(timeline.module[i], (short)0, (short)0, (short)18), 0));
                // The counter wraps at 4096 entries, the size of the scratch arrays.
                counter = (short)((counter + 1) % (2 * 2048));
            }
        }
        // sort placements by the time of their first event
        for(short i = 0; i < counter - 1; i++) {
            for(short j = (short)(i + 1); j < counter; j++) {
                if(temp_array[j] < temp_array[i]) {
                    switch_data(indexes, (short)(2 * j + 0), (short)(2 * i + 0));
                    switch_data(indexes, (short)(2 * j + 1), (short)(2 * i + 1));
                    switch_data(temp_array, j, i);
                }
            }
        }
        // The sort keys are replaced by the raw placement ticks, which the gap calculations use.
        for(short i = 0; i < counter; i++) {
            short mod = indexes[2 * i + 0];
            short placement = indexes[2 * i + 1];
            temp_array[i] = timeline.module[mod].placement[placement];
        }
        // keep only modules that play events of type 0, 1 or 2
        short Nmodules = 0;
        for(short i = 0; i < counter; i++) {
            short mod = indexes[2 * i + 0];
            short pulse_count_a = count_module_events(user, inner_buffer, mod, (short)0, (short)0);
            short pulse_count_b1 = count_module_events(user, inner_buffer, mod, (short)1, (short)0);
            short pulse_count_b2 = count_module_events(user, inner_buffer, mod, (short)2, (short)0);
            short pulse_count_b = (short)(pulse_count_b1 + pulse_count_b2);
            if((pulse_count_a > 0) || (pulse_count_b > 0)) {
                indexes[2 * Nmodules + 0] = indexes[2 * i + 0];
                indexes[2 * Nmodules + 1] = indexes[2 * i + 1];
                temp_array[Nmodules] = temp_array[i];
                Nmodules++;
            }
        }
        module_placement[0] = Nmodules;
    }


    /**
     * Returns 1 when the module has an event 18 at destination 0.
     */
    short is_valid_module(FE_PLAYED_MODULE_S module)
    {
        short placement = find_event(module, (short)0, (short)0, (short)18);
        return((placement >= 0) ? (short)1 : (short)0);
    }


    /**
     * Returns the offset of a matching event repetition from the module start. An occurrence of 0
     * returns the first match. An occurrence of -1 never equals the counter, so the scan runs to
     * the end and returns the last match. Returns -1 when nothing matches.
     */
    short find_event(FE_PLAYED_MODULE_S module, short event_occurrence, short type, short fb_number)
    {
        int was_found = 0;
        short event_counter2 = 0;
        short event_time = -1;
        short g = 0;
        while((was_found == 0) && (g < module.Nelements)) {
            short destination_index = module.element[g].destination_index;
            short event = module.element[g].event;
            short delta_ticks = module.element[g].delta_ticks;
            short repetitions = module.element[g].Nrepetitions;
            short r = 0;
            while((was_found == 0) && (r < repetitions)) {
                short type_match = (short)(((fb_number != 0) && (type == destination_index) && (fb_number == event)) || ((fb_number == 0) && (type == destination_index)) ? 1 : 0);
                event_time = (short)((type_match == 1) ? (delta_ticks + r) : event_time);
                was_found = ((type_match == 1) && (event_occurrence == event_counter2)) ? 1 : 0;
                event_counter2 = (short)((type_match == 1) ? (event_counter2 + 1) : event_counter2);
                r++;
            }
            g++;
        }
        return event_time;
    }


    void switch_data(short[] temp_array, short ndel, short intermediate)
    {
        short temp = temp_array[ndel];
        temp_array[ndel] = temp_array[intermediate];
        temp_array[intermediate] = temp;
    }


    // Returns the free space after the given placement and stores its right edge.
    short get_available_boone(short user, FE_BUFFER_S buffer, short placement_number, short Nplacements, short[] ordered_mods, short[] ordered_placement, short max_length_of_supercycle, short[] placement_right_edge, short[] apb_events_placed, short[] is_bucket_lit)
    {
        // Measures the free ticks between this placement's last event and the next placement's
        // first event. For placement 10 with last event at +4 and next placement 30 with first
        // event at +2: 30 + 2 - 10 - 4 - 1 = 17 free ticks, and the right edge is 15. The last
        // placement measures up to the supercycle end.
        short event_min = 0;
        int last_placement = (placement_number >= (Nplacements - 1)) ? 1 : 0;
        short next_placement_number = (short)((placement_number + 1) % Nplacements);
        short[] placement = {0, 0};
        short[] mod_number = new short[2];
        short[] extreme_left = new short[2];
        short[] extreme_right = new short[2];
        int is_bucket_lit_tmp = 0;
        FE_PLAYED_MODULE_S[] module = new FE_PLAYED_MODULE_S[2];
        placement[0] = ordered_placement[placement_number];
        placement[1] = last_placement == 1 ? max_length_of_supercycle : ordered_placement[(next_placement_number)];
        mod_number[0] = ordered_mods[2 * placement_number + 0];
        mod_number[1] = ordered_mods[2 * next_placement_number + 0];
        module[0] = buffer.played_timeline.module[mod_number[0]];
        module[1] = buffer.played_timeline.module[mod_number[1]];
        extreme_left[0] = (short)(Math.max(find_event(module[0], (short)0, (short)0, (short)18), event_min));
        extreme_left[1] = (short)(Math.max(find_event(module[1], (short)0, (short)0, (short)18), event_min));
        // The right end is the latest of the last event 18 at destination 0 and the last events at
        // destinations 1 and 2, so the gap starts only after all of them.
        extreme_right[0] = (short)(Math.max(find_event(module[0], (short)-1, (short)0, (short)18), Math.max(find_event(module[0], (short)-1, (short)1, (short)0), find_event(module[0], (short)-1, (short)2, (short)0))));
        extreme_right[1] = (short)(Math.max(find_event(module[1], (short)-1, (short)0, (short)18), Math.max(find_event(module[1], (short)-1, (short)1, (short)0), find_event(module[1], (short)-1, (short)2, (short)0))));
        short event_left_apb1 = count_module_events(user, buffer, mod_number[0], (short)1, (short)29);
        short event_left_apb2 = count_module_events(user, buffer, mod_number[0], (short)2, (short)29);
        short apb_events_placed_current = (short)(event_left_apb1 + event_left_apb2);
        short event_left_fb23_1 = count_module_events(user, buffer, mod_number[0], (short)1, (short)23);
        short event_left_fb23_2 = count_module_events(user, buffer, mod_number[0], (short)2, (short)23);
        short fb23_events_placed_current = (short)(event_left_fb23_1 + event_left_fb23_2);
        short bucket_tag1 = (short)(gPlayingParameters.boone_tag & 4096);
        short bucket_tag2 = (short)(gPlayingParameters.boone_tag & 8192);
        // The gap is unusable (flag 0) when the placement already has event 29 pulses and tag bit
        // 4096 is clear, or event 23 pulses and tag bit 8192 is clear.
        is_bucket_lit_tmp = (((bucket_tag1 == 0) && (apb_events_placed_current != 0)) || ((bucket_tag2 == 0) && (fb23_events_placed_current != 0))) ? 0 : 1;
        short rem_distance_right = (last_placement == 1) ? (short)(max_length_of_supercycle - placement[0] - extreme_right[0] - 1) : (short)(placement[1] + extreme_left[1] - placement[0] - extreme_right[0] - 1);
        if(rem_distance_right >= 0) {
            placement_right_edge[0] = (short)(placement[0] + extreme_right[0] + 1);
        }
        else {
            // When the next placement starts before this one ends, the distance is measured the
            // other way and the right edge moves to the next placement's end.
            rem_distance_right = (short)(placement[0] + extreme_left[0] - placement[1] - extreme_right[1] - 1);
            placement_right_edge[0] = (short)(placement[1] + extreme_right[1] + 1);
        }
        // The placement's own event 29 count is returned here. The caller subtracts it from the
        // per-gap pulse limit.
        apb_events_placed[0] = apb_events_placed_current;
        is_bucket_lit[0] = (short)is_bucket_lit_tmp;
        return rem_distance_right;
    }


    // Returns the free space after the given placement and stores its right edge.
    short get_available_study(short user, FE_BUFFER_S buffer, short placement_number, short Nplacements, short[] ordered_mods, short[] ordered_placement, short max_length_of_supercycle, short[] placement_right_edge, short[] apb_events_placed, short[] is_bucket_lit)
    {
        short event_min = 0;
        int last_placement = (placement_number >= (Nplacements - 1)) ? 1 : 0;
        short next_placement_number = (short)((placement_number + 1) % Nplacements);
        short[] placement = {0, 0};
        short[] mod_number = new short[2];
        short[] extreme_left = new short[2];
        short[] extreme_right = new short[2];
        int is_bucket_lit_tmp = 0;
        FE_PLAYED_MODULE_S[] module = new FE_PLAYED_MODULE_S[2];
        placement[0] = ordered_placement[placement_number];
        placement[1] = last_placement == 1 ? max_length_of_supercycle : ordered_placement[(next_placement_number)];
        mod_number[0] = ordered_mods[2 * placement_number + 0];
        mod_number[1] = ordered_mods[2 * next_placement_number + 0];
        module[0] = buffer.played_timeline.module[mod_number[0]];
        module[1] = buffer.played_timeline.module[mod_number[1]];
        extreme_left[0] = (short)(Math.max(find_event(module[0], (short)0, (short)0, (short)18), event_min));
        extreme_left[1] = (short)(Math.max(find_event(module[1], (short)0, (short)0, (short)18), event_min));
        extreme_right[0] = (short)(Math.max(find_event(module[0], (short)-1, (short)0, (short)18), Math.max(find_event(module[0], (short)-1, (short)1, (short)0), find_event(module[0], (short)-1, (short)2, (short)0))));
        extreme_right[1] = (short)(Math.max(find_event(module[1], (short)-1, (short)0, (short)18), Math.max(find_event(module[1], (short)-1, (short)1, (short)0), find_event(module[1], (short)-1, (short)2, (short)0))));
        short event_left_apb1 = count_module_events(user, buffer, mod_number[0], (short)1, (short)29);
        short event_left_apb2 = count_module_events(user, buffer, mod_number[0], (short)2, (short)29);
        short apb_events_placed_current = (short)(event_left_apb1 + event_left_apb2);
        short event_left_fb23_1 = count_module_events(user, buffer, mod_number[0], (short)1, (short)23);
        short event_left_fb23_2 = count_module_events(user, buffer, mod_number[0], (short)2, (short)23);
        short fb23_events_placed_current = (short)(event_left_fb23_1 + event_left_fb23_2);
        short bucket_tag1 = (short)(gPlayingParameters.study_tag & 4096);
        short bucket_tag2 = (short)(gPlayingParameters.study_tag & 8192);
        is_bucket_lit_tmp = (((bucket_tag1 == 0) && (apb_events_placed_current != 0)) || ((bucket_tag2 == 0) && (fb23_events_placed_current != 0))) ? 0 : 1;
        short rem_distance_right = (short)((last_placement != 0) ? (max_length_of_supercycle - placement[0] - extreme_right[0] - 1) : (placement[1] + extreme_left[1] - placement[0] - extreme_right[0] - 1));
        if(rem_distance_right >= 0) {
            placement_right_edge[0] = (short)(placement[0] + extreme_right[0] + 1);
        }
        else {
            rem_distance_right = (short)(placement[0] + extreme_left[0] - placement[1] - extreme_right[1] - 1);
            placement_right_edge[0] = (short)(placement[1] + extreme_right[1] + 1);
        }
        // The study version returns the event 23 count, the pulses of its own kind, where the
        // boone version returns the event 29 count.
        apb_events_placed[0] = fb23_events_placed_current;
        is_bucket_lit[0] = (short)is_bucket_lit_tmp;
        return rem_distance_right;
    }


    /**
     * Appends one generated module to the saved, resolved and played lists of buffer, each in its
     * own form, and increments each list's count. module_version is the number of placements and
     * params holds their ticks. The saved list has 32 slots and the others have more.
     */
    void add_modules(short user, FE_BUFFER_S buffer, short module_id, short module_version, short[] params, short sc_length)
    {
        FE_SAVED_TIMELINE_S saved_timeline = buffer.saved_timeline;
        FE_RESOLVED_TIMELINE_S resolved_timeline = buffer.resolved_timeline;
        FE_PLAYED_TIMELINE_S played_timeline = buffer.played_timeline;
        short index_saved = saved_timeline.Nmodules++;
        saved_timeline.module[index_saved] = (FE_TUNED_MODULE_S)get_generated_module((short)0, module_id, sc_length, module_version, params);
        short index_resolved = resolved_timeline.Nmodules++;
        resolved_timeline.module[index_resolved] = (FE_RESOLVED_MODULE_S)get_generated_module((short)2, module_id, sc_length, module_version, params);
        short index_played = played_timeline.Nmodules++;
        // Built last because the played form sorts params in place; the resolved form above took
        // its start tick from params[0] before that sort.
        played_timeline.module[index_played] = (FE_PLAYED_MODULE_S)get_generated_module((short)3, module_id, sc_length, module_version, params);
    }

/*******************/

  // Builds a front-end generated module of the given kind:
  // 0 tuned, 1 saved, 2 resolved, 3 played.
  Object get_generated_module (short moduleType, short moduleId, short parameter, short Nplacements, short placements[])
  {
    // Builds one of the four generated modules: kind 0 tuned, 1 saved, 2 resolved, 3 played. Ids
    // -1 and -3 carry one element, event 29 or 23 at destination 1. Ids -2 and -4 carry event 18
    // at destination 0 for two ticks, then that event at tick 2, which gives a width of 3.
    Object module = null;
    // ids -1 and -3 carry a single element, ids -1 and -2 are MiniBooNE modules
    boolean isSingleElement = (moduleId == -1 || moduleId == -3);
    boolean isMiniboone = (moduleId == -1 || moduleId == -2);
    switch (moduleType)
    {
      case 0:
      {
        FE_TUNED_MODULE_S tuned = new FE_TUNED_MODULE_S();
        tuned.id = moduleId;
        tuned.Nattributes = 7;
        tuned.attribute = new FE_ATTRIBUTE_S [tuned.Nattributes];
        for (short k = 0; k < 7; k++)
        {
          tuned.attribute[k] = new FE_ATTRIBUTE_S();
          tuned.attribute[k].id = (short) (k + 1);
          tuned.attribute[k].source = 2;
        }
        // Attribute index 2 is id 3 (delta) and index 4 is id 5 (placement type, 3 for packed).
        // Index 5 is id 6 (end tick), which takes the supercycle length passed in as parameter.
        tuned.attribute[2].parameter = isSingleElement ? (short) 1 : (short) 3;
        tuned.attribute[4].parameter = 3;
        tuned.attribute[5].parameter = parameter;
        module = tuned;
        break;
      }
      case 1:
      {
        FE_SAVED_MODULE_S saved = new FE_SAVED_MODULE_S();
        String names[] = {"MINIBOONE (0X1D) GENERATED BY F E             ",
                          "MINIBOONE (0X12, 0X12, 0X1D) GENERATED BY F E ",
                          "STUDY (0X17) GENERATED BY F E                 ",
                          "STUDY (0X12, 0X12, 0X17) GENERATED BY F E     "};
        saved.id = moduleId;
        saved.category = 2;
        saved.state = isMiniboone ? (short) 9 : (short) 9;
        saved.is_approved = 1;
        // The name index is -moduleId - 1, so ids -1 to -4 pick names 0 to 3. Other ids fall
        // outside the array.
        setString(names[-moduleId - 1], saved.name);
        setString("TLG FRONTEND            ", saved.owners_name);
        setString("TLG FRONTEND            ", saved.approved_by);
        saved.Nattributes = isSingleElement ? (short) 4 : (short) 6;
        saved.Nelements = isSingleElement ? (short) 1 : (short) 2;
        saved.attribute = new FE_ATTRIBUTE_S [saved.Nattributes];
        for (int k = 0; k < saved.Nattributes; k++)
        {
          saved.attribute[k] = new FE_ATTRIBUTE_S();
        }
        saved.attribute[0].id = 11;
        saved.attribute[0].source = 1;
        saved.attribute[0].parameter = isSingleElement ? (short) 1 : (short) 3;
        saved.attribute[1].id = 15;
        saved.attribute[1].source = 1;
        saved.attribute[1].parameter = 1;
        // one offset/interval attribute pair per element
        for (short k = 0; k < (saved.Nattributes - 2) / 2; k++)
        {
          short pair[] = {16, 17};
          short a = (short) (2 * k + 2);
          saved.attribute[a + 0].id = pair[0];
          saved.attribute[a + 0].element_index = k;
          saved.attribute[a + 0].source = 1;
          saved.attribute[a + 0].parameter = (short) (2 * k);
          saved.attribute[a + 1].id = pair[1];
          saved.attribute[a + 1].element_index = k;
          saved.attribute[a + 1].source = 1;
          saved.attribute[a + 1].parameter = !isSingleElement && k == 0 ? (short) 2 : (short) 1;
        }
        saved.element = new FE_SAVED_ELEMENT_S [saved.Nelements];
        for (short k = 0; k < saved.Nelements; k++)
        {
          saved.element[k] = new FE_SAVED_ELEMENT_S();
          saved.element[k].destination_index = !isSingleElement && k == 0 ? (short) 0 : (short) 1;
          saved.element[k].event = !isSingleElement && k == 0 ? (short) 18 : isMiniboone ? (short) 29 : (short) 23;
          saved.element[k].state[1] = !isSingleElement && k == 0 ? (short) 7 : isMiniboone ? (short) 4 : (short) 4;
        }
        module = saved;
        break;
      }
      case 2:
      {
        FE_RESOLVED_MODULE_S resolved = new FE_RESOLVED_MODULE_S();
        resolved.id = moduleId;
        resolved.state = isMiniboone ? (short) 19 : (short) 19;
        resolved.is_module_active = 1;
        resolved.start_tick = Nplacements != 0 ? placements[0] : (short) 0;
        resolved.delta_ticks = isSingleElement ? (short) 1 : (short) 3;
        resolved.Nrepetitions = Nplacements;
        resolved.type_of_placement = 3;
        resolved.end_tick = parameter;
        resolved.total_tick = parameter;
        resolved.width = isSingleElement ? (short) 1 : (short) 3;
        resolved.supercycle_width = isSingleElement ? (short) 1 : (short) 3;
        resolved.minimum_start_tick = -1;
        resolved.minimum_repeat_period = isSingleElement ? (short) 1 : (short) 3;
        resolved.maximum_repetitions = -1;
        resolved.maximum_end_tick = -1;
        resolved.is_ntf_on = 1;
        resolved.is_selected = 1;
        resolved.un_selectable = 0;
        resolved.Nelements = isSingleElement ? (short) 1 : (short) 2;
        resolved.element = new FE_RESOLVED_ELEMENT_S [resolved.Nelements];
        for (short k = 0; k < resolved.Nelements; k++)
        {
          resolved.element[k] = new FE_RESOLVED_ELEMENT_S();
          resolved.element[k].destination_index = !isSingleElement && k == 0 ? (short) 0 : (short) 1;
          resolved.element[k].event = !isSingleElement && k == 0 ? (short) 18 : isMiniboone ? (short) 29 : (short) 23;
          resolved.element[k].state[1] = !isSingleElement && k == 0 ? (short) 7 : isMiniboone ? (short) 4 : (short) 4;
          resolved.element[k].delta_ticks = (short) (2 * k);
          resolved.element[k].Nrepetitions = !isSingleElement && k == 0 ? (short) 2 : (short) 1;
          resolved.element[k].holdoff_ticks = 1;
        }
        module = resolved;
        break;
      }
      case 3:
      {
        FE_PLAYED_MODULE_S played = new FE_PLAYED_MODULE_S();
        played.id = moduleId;
        played.state = isMiniboone ? (short) 19 : (short) 19;
        played.width = isSingleElement ? (short) 1 : (short) 3;
        played.is_ntf_on = 1;
        played.Nelements = isSingleElement ? (short) 1 : (short) 2;
        played.Nplacements = Nplacements;
        played.element = new FE_PLAYED_ELEMENT_S [played.Nelements];
        for (short k = 0; k < played.Nelements; k++)
        {
          played.element[k] = new FE_PLAYED_ELEMENT_S();
          played.element[k].destination_index = !isSingleElement && k == 0 ? (short) 0 : (short) 1;
          played.element[k].event = !isSingleElement && k == 0 ? (short) 18 : isMiniboone ? (short) 29 : (short) 23;
          played.element[k].state[1] = !isSingleElement && k == 0 ? (short) 7 : (short) 3;
          played.element[k].delta_ticks = (short) (2 * k);
          played.element[k].Nrepetitions = !isSingleElement && k == 0 ? (short) 2 : (short) 1;
        }
        // sort the placements in ascending order (in place)
        for (short a = 0; a < Nplacements - 1; a++)
        {
          for (short b = (short) (a + 1); b < Nplacements; b++)
          {
            if (placements[a] > placements[b])
            {
              short swap = placements[a];
              placements[a] = placements[b];
              placements[b] = swap;
            }
          }
        }
        played.placement = new short [played.Nplacements];
        for (short a = 0; a < Nplacements; a++)
        {
          played.placement[a] = placements[a];
        }
        module = played;
        break;
      }
      default:
        break;
    }
    return (module);
  }


  /**
   * Clamps both inputs. For example, enable_mdat(20, 5) sets is_mdat_enabled[15] to 1 and
   * enable_mdat(-3, -1) sets slot 0 to 0.
   */
  void enable_mdat (short buffer_index, short enable)
  {
    short index = (short) Math.min(Math.max(buffer_index, 0), 15);
    short value = (short) Math.min(Math.max(enable, 0), 1);
    gPlayingParameters.is_mdat_enabled[index] = value;
  }


  void enable_states (short buffer_index, short enable)
  {
    short index = (short) Math.min(Math.max(buffer_index, 0), 15);
    short value = (short) Math.min(Math.max(enable, 0), 1);
    gPlayingParameters.is_states_enabled[index] = value;
  }


  // bufferKind 0 selects the tested buffers, 1 the next placed ones;
  // a negative innerIndex selects the outer buffer
  FE_BUFFER_S get_buffer (short bufferKind, short innerIndex)
  {
    // The default kinds return null, and a caller then fails on its first field access.
    boolean isInner = innerIndex >= 0;
    FE_BUFFER_S buffer = null;
    switch (bufferKind)
    {
      case 0:
        buffer = isInner ? gTestedBuffer.inner[innerIndex] : gTestedBuffer.outer;
        break;
      case 1:
        if (gGlobalPlayingControl.type_of_timeline == 1)
        {
          buffer = isInner ? gPlacedBuffer.next_continuous_inner[innerIndex] : gPlacedBuffer.next_continuous_outer;
          break;
        }
        buffer = isInner ? gPlacedBuffer.next_oneshot_inner[innerIndex] : gPlacedBuffer.next_oneshot_outer;
        break;
      default:
        break;
    }
    return (buffer);
  }


  /**
   * Returns the first of the 16 inner buffers whose saved timeline has timelineId, or -1 when none
   * does. Buffers without a saved timeline are passed over. Continuous versus one-shot is chosen
   * here by gTimelinePlayingControl.type.
   */
  short get_inner_index (short bufferKind, short timelineId)
  {
    short index = -1;
    boolean found = false;
    for (short k = 0; !found && k < 16; k++)
    {
      FE_BUFFER_S buffer;
      if (bufferKind == 0)
      {
        buffer = gTestedBuffer.inner[k];
      }
      else if (gTimelinePlayingControl.type == 1)
      {
        buffer = gPlacedBuffer.next_continuous_inner[k];
      }
      else
      {
        buffer = gPlacedBuffer.next_oneshot_inner[k];
      }
      found = buffer != null && buffer.saved_timeline != null && buffer.saved_timeline.id == timelineId;
      index = found ? k : index;
    }
    return (index);
  }


  /**
   * Packs two values into one word with high in the upper byte: merge2(2, 3) = 515. A low value
   * over 255 spills into the high byte.
   */
  short merge2 (short high, short low)
  {
    return ((short) (256 * high + low));
  }


  // Counts the pulses played to destinations 0..2, skipping excludedEvent
  // (unless it is 0) and, when ntfOnly is set, modules with NTF off.
  short get_booster_count (FE_BUFFER_S buffer, short excludedEvent, short ntfOnly)
  {
    short count = 0;
    FE_PLAYED_TIMELINE_S played_timeline = buffer.played_timeline;
    if (played_timeline == null)
    {
      return (count);
    }
    for (short m = 0; m < played_timeline.Nmodules; m++)
    {
      FE_PLAYED_MODULE_S module = played_timeline.module[m];
      for (short e = 0; e < module.Nelements; e++)
      {
        FE_PLAYED_ELEMENT_S element = module.element[e];
        short destination_index = element.destination_index;
        short event = element.event;
        count += (destination_index <= 2 && (ntfOnly == 0 || module.is_ntf_on != 0) && (event != excludedEvent || excludedEvent == 0))
                 ? played_timeline.module[m].Nplacements * played_timeline.module[m].element[e].Nrepetitions
                 : 0;
      }
    }
    return (count);
  }


  /**
   * Decides how many booster pulses get NTF permission. The desired percent and the Nstealable
   * factor (from the NTF table row at ntf_index) give ntf_flag. The eligible pulses are then
   * walked to find the percent that this flag actually achieves. ntf_flag, Nstealable and the
   * percent go into slot 5 for the tested buffers, or slot 3 or 4 for next continuous or one-shot.
   */
  void setup_ntf (short bufferKind, FE_BUFFER_S buffer)
  {
    short desired_percent = bufferKind == 0 ? gPlayingParameters.desired_ntf_percent[1] : gPlayingParameters.desired_ntf_percent[0];
    short max_pulses = bufferKind == 0 ? gPlayingParameters.max_ntf_pulses[1] : gPlayingParameters.max_ntf_pulses[0];
    FE_PLAYED_TIMELINE_S played_timeline = buffer.played_timeline;
    if (played_timeline == null)
    {
      return;
    }
    int slot;
    if (bufferKind == 0)
    {
      slot = 5;
    }
    else if (gGlobalPlayingControl.type_of_timeline == 1)
    {
      slot = 3;
    }
    else
    {
      slot = 4;
    }
    // The slot is cleared first, so it reads 0 when NTF is off or no percent is wanted.
    gPlayingParameters.computed_ntf_percent[slot] = 0;
    if (gPlayingParameters.is_ntf_on != 0 && desired_percent > 0)
    {
      short Nboosters = get_booster_count(buffer, (short) 18, (short) 1);
      int ntf_side = bufferKind == 0 ? 1 : 0;
      short ntf_index = gPlayingParameters.ntf_index[ntf_side];
      short Nstealable = gGlobalParameters.ntf_param[ntf_index][1];
      short Nntf = 0;
      short pulse_counter = 0;
      short max_ntf_pulses[] = gPlayingParameters.max_ntf_pulses;
      int pulse_limit = 0;
      // Both pulse limits are cleared here before ntf_flag is chosen.
      max_ntf_pulses[1] = 0;
      max_ntf_pulses[0] = 0;
      // fall back to the closest NTF setting when the pulse limit is exceeded
      if (Nboosters > 0 && pulse_limit > 0 && (short) (desired_percent * Nboosters / 100) > pulse_limit)
      {
        short closest = get_closest_ntf_index((short) (pulse_limit * 100 / Nboosters));
        desired_percent = gGlobalParameters.ntf_param[closest][0];
        Nstealable = gGlobalParameters.ntf_param[closest][1];
      }
      short ntf_flag;
      // For 50% or less, ntf_flag 0 counts one pulse in every Nstealable. For example, 12 pulses
      // with Nstealable 4 give 3 NTF pulses, which is 25%.
      if (desired_percent <= 50)
      {
        ntf_flag = 0;
      }
      else if (Nstealable == 0)
      {
        ntf_flag = (short) (Nboosters + 1);
      }
      else if (Nboosters < Nstealable)
      {
        // With fewer pulses than Nstealable, the factor is cut down to the wanted share. For
        // example, 80% of 3 pulses gives 2, with flag 3, and the walk then grants 2 of 3 pulses.
        Nstealable = (short) (desired_percent * Nboosters / 100);
        ntf_flag = (short) (Nstealable + 1);
      }
      else if (Nboosters % Nstealable > 0)
      {
        ntf_flag = (short) (desired_percent * Nboosters / 100 + 1);
      }
      else
      {
        // For an exact multiple, with 12 pulses and Nstealable 4, the flag is 12 / 4 * 3 + 1 = 10.
        // The walk below then grants pulses 1-3, 5-7 and 9-11, which is 9 of 12 or 75%.
        ntf_flag = (short) (Nboosters / Nstealable * (Nstealable - 1) + 1);
      }
      gPlayingParameters.ntf_flag[slot] = ntf_flag;
      gPlayingParameters.Nntf_stealable[slot] = Nboosters != 0 ? Nstealable : (short) 0;
      // walk the eligible pulses to count how many become NTF pulses
      for (short m = 0; Nboosters != 0 && m < played_timeline.Nmodules; m++)
      {
        for (short e = 0; e < played_timeline.module[m].Nelements; e++)
        {
          boolean is_eligible = played_timeline.module[m].element[e].destination_index < 3
                                && played_timeline.module[m].element[e].event != 18
                                && played_timeline.module[m].is_ntf_on != 0;
          short Npulses = (short) (played_timeline.module[m].Nplacements
                                   * played_timeline.module[m].element[e].Nrepetitions);
          // pulse_counter runs through the eligible pulses across all modules in order, and resets
          // every Nstealable pulses. With flag 0 only the resetting pulse counts; otherwise the
          // non-resetting pulses count until ntf_flag - 1 are granted.
          for (short p = 0; is_eligible && p < Npulses; p++)
          {
            pulse_counter++;
            if (pulse_counter == Nstealable)
            {
              pulse_counter = 0;
              if (ntf_flag == 0)
              {
                Nntf++;
              }
            }
            else if (ntf_flag != 0 && Nntf < ntf_flag - 1)
            {
              Nntf++;
            }
          }
        }
      }
      short percent = Nboosters != 0 ? (short) (100 * Nntf / Nboosters) : (short) 0;
      gPlayingParameters.computed_ntf_percent[slot] = percent;
    }
  }


  // Copies the new device settings into the machine parameter attributes;
  // returns 3 when an attribute refers to an unknown device.
  int populate_module_devices (FE_SAVED_MODULE_S module)
  {
    // Copies device settings into every source 3 attribute of the module, matching the attribute's
    // device_index against the first Ndevices setting ids. Stops at the first attribute with no
    // matching device and returns 3; returns 0 otherwise.
    int status = 0;
    for (short a = 0; status == 0 && a < module.Nattributes; a++)
    {
      if (module.attribute[a].source == 3)
      {
        short device_index = module.attribute[a].device_index;
        boolean found = false;
        for (short d = 0; !found && d < gFeSetup.Ndevices; d++)
        {
          found = gDeviceSetting[d].id == device_index;
          if (found)
          {
            module.attribute[a].parameter = gDeviceSetting[d].new_setting;
          }
        }
        if (!found)
        {
          status = 3;
        }
      }
    }
    return (status);
  }


  // Same as populate_module_devices for the attributes of a timeline.
  int populate_timeline_devices (FE_SAVED_TIMELINE_S timeline)
  {
    int status = 0;
    for (short a = 0; status == 0 && a < timeline.Nattributes; a++)
    {
      if (timeline.attribute[a].source == 3)
      {
        short device_index = timeline.attribute[a].device_index;
        boolean found = false;
        for (short d = 0; !found && d < gFeSetup.Ndevices; d++)
        {
          found = gDeviceSetting[d].id == device_index;
          if (found)
          {
            timeline.attribute[a].parameter = gDeviceSetting[d].new_setting;
          }
        }
        if (!found)
        {
          status = 3;
        }
      }
    }
    return (status);
  }


    /**
     * Builds buffer's resolved timeline from its saved timeline. It collects the distinct devices,
     * applies device settings and the timeline's start and length, resolves each tuned module,
     * derives the length when none is given, scales down boone and study repetitions for the outer
     * timeline when asked, and rounds the length up to the CHL synch step. timeline_tag is -1 for
     * the outer timeline.
     */
    void setup_resolved_timeline(FE_BUFFER_S buffer, short timeline_tag)
    {
        // The three values passed to each module are [start of supercycle, length of supercycle,
        // 1]. calculate_computed_attributes uses slot 1 as the end-tick bound when it is nonzero.
        short suggested_values[] = {0, 0, 1};
        FE_SAVED_TIMELINE_S timeline = buffer.saved_timeline;

        //==========================================
        // Collect Distinct Devices Of Device Attributes
        //==========================================

        buffer.NactiveDevices = 0;
        // The device list has 256 slots. setup_resolved_module and expand_outer_buffer append to
        // it using NactiveDevices.
        buffer.is_active_device = new short[256];

        for (short index = 0; index < 256; index++)
        {
            buffer.is_active_device[index] = -1;
        }

        for (short index = 0; index < timeline.Nattributes; index++)
        {
            if (timeline.attribute[index].source == 3)
            {
                boolean found = false;

                for (short j = 0; !found && (j < buffer.NactiveDevices); j++)
                {
                    found = (buffer.is_active_device[j] == timeline.attribute[index].device_index);
                }

                if (!found)
                {
                    buffer.is_active_device[buffer.NactiveDevices] = timeline.attribute[index].device_index;
                    buffer.NactiveDevices++;
                }
            }
        }

        //==========================================
        // Populate Resolved Timeline
        //==========================================

        buffer.resolved_timeline = new FE_RESOLVED_TIMELINE_S();

        FE_RESOLVED_TIMELINE_S new_timeline = buffer.resolved_timeline;

        new_timeline.id = timeline.id;
        new_timeline.state = timeline.state;

        // Timeline attributes read from devices must be filled in before the start and length are
        // read from them below.
        populate_timeline_devices(timeline);

        for (short index = 0; index < timeline.Nattributes; index++)
        {
            switch (timeline.attribute[index].id)
            {
                case 256:

                    new_timeline.start_of_supercycle = timeline.attribute[index].parameter;
                    break;

                case 257:

                    new_timeline.length_of_supercycle = timeline.attribute[index].parameter;
                    break;

                default:
                    break;
            }
        }

        suggested_values[0] = new_timeline.start_of_supercycle;
        suggested_values[1] = new_timeline.length_of_supercycle;

        new_timeline.Nmodules = timeline.Nmodules;

        for (short index = 0; index < new_timeline.Nmodules; index++)
        {
            setup_resolved_module(buffer, index, suggested_values);
        }

        // Without A Given Length The Supercycle Ends With The Latest Module

        if (new_timeline.length_of_supercycle == 0)
        {
            // With no length given, the supercycle ends at the latest end_tick among the modules.
            for (short index = 0; index < new_timeline.Nmodules; index++)
            {
                new_timeline.length_of_supercycle = (short) Math.max(new_timeline.length_of_supercycle, new_timeline.module[index].end_tick);
            }
        }

        //==========================================
        // Limit Boone And Study Event Rates
        //==========================================

        short boone_bit8 = (short) (gPlayingParameters.boone_tag & 0x100);
        short study_bit8 = (short) (gPlayingParameters.study_tag & 0x100);
        short boone_bit9 = (short) (gPlayingParameters.boone_tag & 0x200);
        short study_bit9 = (short) (gPlayingParameters.study_tag & 0x200);
        short supercycle = (short) Math.max(new_timeline.length_of_supercycle, 1);
        // The limits use the smaller of the desired and maximum rates. For example, 900 over 100
        // ticks gives 60.
        short boone_limit = (short) (int) ((float) (Math.min(gPlayingParameters.max_boone_rate,
                gPlayingParameters.desired_boone_rate) * supercycle) / 1500.0);
        short study_limit = (short) (int) ((float) (Math.min(gPlayingParameters.max_study_rate,
                gPlayingParameters.desired_study_rate) * supercycle) / 1500.0);

        // Only the outer timeline is scaled down. Bit 0x200 enables the counting and bit 0x100
        // together with it allows the cut.
        if ((timeline_tag == -1) && ((boone_bit9 != 0) || (study_bit9 != 0)))
        {
            short module_list[] = new short[256];

            short boone_events = (short) (estimate_events(buffer, (short) 1, (short) 29) + estimate_events(buffer, (short) 2, (short) 29));
            short max_boone_module_events = 0;
            short Nboone_modules = 0;

            for (short index = 0; (boone_bit9 != 0) && (index < new_timeline.Nmodules); index++)
            {
                short module_events = (short) (estimate_module_events(buffer, index, (short) 1, (short) 29)
                        + estimate_module_events(buffer, index, (short) 2, (short) 29));

                max_boone_module_events = (short) Math.max(max_boone_module_events, module_events);

                if (module_events > 0)
                {
                    module_list[Nboone_modules++] = index;
                }
            }

            if ((boone_bit8 != 0) && (boone_bit9 != 0) && (boone_events > boone_limit))
            {
                // Every module with such events gets the same count. For example, a limit of 60
                // with 3 modules of at most 10 events each gives 60 / 30 = 2 repetitions.
                short repetitions = (short) (int) ((float) boone_limit / (Nboone_modules * max_boone_module_events));

                for (short index = 0; index < Nboone_modules; index++)
                {
                    short id = new_timeline.module[module_list[index]].id;

                    disp_log("DIAL DOWN MINIBOONE : Module [ " + id + " ] Repetitions Reduced To " + repetitions, 0, 1);
                }
            }

            for (short index = 0; (boone_bit8 != 0) && (boone_bit9 != 0) && (boone_events > boone_limit) && (index < Nboone_modules); index++)
            {
                new_timeline.module[module_list[index]].Nrepetitions = (short) (int) ((float) boone_limit / (Nboone_modules * max_boone_module_events));
            }

            short study_events = (short) (estimate_events(buffer, (short) 1, (short) 23) + estimate_events(buffer, (short) 2, (short) 23));
            short max_study_module_events = 0;
            short Nstudy_modules = 0;

            for (short index = 0; (study_bit9 != 0) && (index < new_timeline.Nmodules); index++)
            {
                short module_events = (short) (estimate_module_events(buffer, index, (short) 1, (short) 23)
                        + estimate_module_events(buffer, index, (short) 2, (short) 23));

                max_study_module_events = (short) Math.max(max_study_module_events, module_events);

                if (module_events > 0)
                {
                    module_list[Nstudy_modules++] = index;
                }
            }

            if ((study_bit8 != 0) && (study_bit9 != 0) && (study_events > study_limit))
            {
                short repetitions = (short) (int) ((float) study_limit / (Nstudy_modules * max_study_module_events));

                for (short index = 0; index < Nstudy_modules; index++)
                {
                    short id = new_timeline.module[module_list[index]].id;

                    disp_log("DIAL DOWN STUDY : Module [ " + id + " ] Repetitions Reduced To " + repetitions, 0, 1);
                }
            }

            for (short index = 0; (study_bit8 != 0) && (study_bit9 != 0) && (study_events > study_limit) && (index < Nstudy_modules); index++)
            {
                new_timeline.module[module_list[index]].Nrepetitions = (short) (int) ((float) study_limit / (Nstudy_modules * max_study_module_events));
            }
        }

        // Round The Supercycle Up To A Multiple Of The CHL Synch Ticks

        if (gPlayingParameters.is_chl_synch_on != 0)
        {
            short synch_ticks = (short) Math.max(gPlayingParameters.chl_synch_ticks, 1);
            short remainder = (short) (new_timeline.length_of_supercycle % synch_ticks);

            // The length is rounded up to a multiple of the synch step, which is at least 1. For
            // example, 100 with a step of 30 becomes 120.
            new_timeline.length_of_supercycle += (remainder != 0) ? (short) (synch_ticks - remainder) : (short) 0;
        }
    }


    /**
     * Derives a module's width, minimum repeat period, supercycle width and final start, spacing,
     * count and end from its attributes. suggested_values is [start, length of the outer
     * supercycle, inner timeline length]; the last value is used only for inner timelines.
     */
    void calculate_computed_attributes(FE_RESOLVED_MODULE_S new_module,short suggested_values[])
    {
        //==========================================
        // Recompute Module Diagnostics
        //==========================================

        if (new_module.is_inner_timeline != 0)
        {
            new_module.width = suggested_values[2];
        }
        else
        {
            new_module.width = 0;
        }

        for (int j = 0; (new_module.is_inner_timeline == 0) && (j < new_module.Nelements); j++)
        {
            // Width is the latest tick an element keeps busy. An element at delta 2 with 3
            // repetitions and holdoff 4 needs 2 + 2 + 4 = 8 ticks.
            new_module.width = (short) Math.max(new_module.width,new_module.element[j].delta_ticks + Math.max(new_module.element[j].Nrepetitions - 1,0) + new_module.element[j].holdoff_ticks);
        }

        // Handle Ranges

        new_module.minimum_repeat_period = (short) Math.max(new_module.width,new_module.minimum_repeat_period);

        //=========================================
        // Determine Supercycle Width
        //=========================================

        new_module.supercycle_width = 0;

        if (new_module.is_inner_timeline != 0)
        {
            new_module.supercycle_width = suggested_values[2];
        }

        for (short j = 0; (new_module.is_inner_timeline == 0) && (j < new_module.Nelements); j++)
        {
            // supercycle_width uses holdoff cut to the ramp length of the event, so it can be
            // smaller than width.
            new_module.supercycle_width = (short) Math.max(new_module.supercycle_width,new_module.element[j].delta_ticks + Math.max(new_module.element[j].Nrepetitions - 1,0) + Math.min(new_module.element[j].holdoff_ticks,get_ramp_length(new_module.element[j].event)));
        }

        if (suggested_values[1] != 0)
        {
            new_module.end_tick = (short) Math.min(new_module.end_tick,suggested_values[1]);
        }

        //=========================================
        // Handle Extras
        //=========================================

        if (new_module.minimum_start_tick != -1)
        {
            new_module.start_tick = (short) Math.max(new_module.start_tick,new_module.minimum_start_tick);
        }

        if (new_module.minimum_repeat_period != -1)
        {
            // A repeat period that is set raises the spacing. A few lines below, the spacing is
            // also raised to at least the width, so repetitions never overlap.
            new_module.delta_ticks = (short) Math.max(new_module.delta_ticks,new_module.minimum_repeat_period);
        }

        if (new_module.maximum_repetitions != -1)
        {
            new_module.Nrepetitions = (short) Math.min(new_module.Nrepetitions,new_module.maximum_repetitions);
        }

        if (new_module.maximum_end_tick != -1)
        {
            new_module.end_tick = (short) Math.min(new_module.end_tick,new_module.maximum_end_tick);
        }

        // Recompute End Tick

        new_module.delta_ticks = (short) Math.max(new_module.delta_ticks,new_module.width);

        switch (new_module.type_of_placement)
        {
            case 1:  // Start Tick, Spacing, Repetitions

                // For example, start 10 with 3 repetitions every 20 ticks ends at 70. A maximum
                // end of 50 cuts this to (50 - 10) / 20 = 2 repetitions, ending at 50.
                new_module.end_tick = (short) (new_module.start_tick + new_module.Nrepetitions * new_module.delta_ticks);

                if ((new_module.maximum_end_tick != -1) && (new_module.end_tick > new_module.maximum_end_tick))
                {
                    new_module.Nrepetitions = (short) (Math.max(new_module.maximum_end_tick - new_module.start_tick,0) / Math.max(new_module.delta_ticks,1));

                    new_module.end_tick = (short) (new_module.start_tick + new_module.Nrepetitions * new_module.delta_ticks);
                }
                break;

            case 2:  // Start Tick, End Tick, Repetitions

                short period = 0;

                if (new_module.Nrepetitions != 0)
                {
                    period = (short) (Math.max(new_module.end_tick - new_module.start_tick,0) / new_module.Nrepetitions);
                }

                // For example, start 0, end 100, 5 repetitions and spacing 30: the period would be
                // 20, below 30, so the count drops to 3 and the period becomes 33, which replaces
                // the spacing.
                if ((period > 0) && (period < new_module.delta_ticks))
                {
                    if (new_module.delta_ticks != 0)
                    {
                        new_module.Nrepetitions = (short) (Math.max(new_module.end_tick - new_module.start_tick,0) / Math.max(new_module.delta_ticks,1));
                    }
                    else
                    {
                        new_module.Nrepetitions = 0;
                    }

                    if (new_module.Nrepetitions != 0)
                    {
                        period = (short) (Math.max(new_module.end_tick - new_module.start_tick,0) / new_module.Nrepetitions);
                    }
                    else
                    {
                        period = 0;
                    }
                }

                new_module.delta_ticks = (new_module.Nrepetitions != 0) ? period : new_module.delta_ticks;
                break;

            case 3:   // Start Tick, End Tick, Spacing

                // For example, start 0, end 100 and spacing 30 give 3 repetitions, capped by
                // maximum_repetitions when it is set.
                new_module.Nrepetitions = (short) Math.max(0,(new_module.end_tick   - new_module.start_tick) / Math.max(new_module.delta_ticks,1));

                if (new_module.maximum_repetitions != -1)
                {
                    new_module.Nrepetitions = (short) Math.min(new_module.Nrepetitions,new_module.maximum_repetitions);
                }

                break;
        }
    }


    /**
     * Prepares the buffer chosen by kind reserved1 and level suggested_tag for placing. reserved2
     * is not read. Returns 1 and changes nothing when the buffer already has a resolved timeline;
     * otherwise it resolves the timeline, copies every resolved module into a played module with
     * no placements, allocates the diagnostics, clears the placed elements and returns 0.
     */
    int initialize_buffer(short reserved1, short suggested_tag, short reserved2)
    {
        FE_BUFFER_S tmp_buf = get_buffer(reserved1,suggested_tag);

        //==========================================
        // Determine Whether To Initialize/Resolve
        //==========================================

        if (tmp_buf.resolved_timeline != null)
        {
            return(1);
        }

        disp_log((suggested_tag == -1) ? "DEBUG : Initialize Outer Buffer" : "DEBUG : Initialize Inner Buffer",0,1);

        // The old contents are cleared before resolving, so nothing from an earlier timeline
        // survives in the buffer.
        tmp_buf.resolved_timeline = null;
        tmp_buf.played_timeline = null;
        tmp_buf.placed_element = null;
        tmp_buf.diagnostics = null;
        tmp_buf.is_active_device = null;

        //==========================================
        // Populate Resolved Timeline
        //==========================================

        setup_resolved_timeline(tmp_buf, suggested_tag);

        //==========================================
        // Populate Played Timeline
        //==========================================

        // Initialize Data

        int placement_capacity = 2048;

        //==========================================
        // Driver For Each Played Module Vector
        //==========================================

        tmp_buf.played_timeline = new FE_PLAYED_TIMELINE_S();

        tmp_buf.played_timeline.id = tmp_buf.resolved_timeline.id;
        tmp_buf.played_timeline.state = tmp_buf.resolved_timeline.state;
        tmp_buf.played_timeline.length_of_supercycle = tmp_buf.resolved_timeline.length_of_supercycle;
        tmp_buf.played_timeline.Nmodules = tmp_buf.resolved_timeline.Nmodules;

        for (short i = 0; i < tmp_buf.resolved_timeline.Nmodules; i++)
        {
            tmp_buf.played_timeline.module[i] = new FE_PLAYED_MODULE_S();

            tmp_buf.played_timeline.module[i].id = tmp_buf.resolved_timeline.module[i].id;
            tmp_buf.played_timeline.module[i].state = tmp_buf.resolved_timeline.module[i].state;
            // The played module copies the fields that playing and the boone/study passes read.
            // Its element state is copied value by value, and each module gets room for 2048
            // placements.
            tmp_buf.played_timeline.module[i].is_ntf_on = tmp_buf.resolved_timeline.module[i].is_ntf_on;
            tmp_buf.played_timeline.module[i].width = tmp_buf.resolved_timeline.module[i].width;
            tmp_buf.played_timeline.module[i].Nelements = tmp_buf.resolved_timeline.module[i].Nelements;

            tmp_buf.played_timeline.module[i].element = new FE_PLAYED_ELEMENT_S[tmp_buf.resolved_timeline.module[i].Nelements];

            for(short j = 0; j < tmp_buf.resolved_timeline.module[i].Nelements; j++)
            {
                tmp_buf.played_timeline.module[i].element[j] = new FE_PLAYED_ELEMENT_S();

                for (short index2 = 0; index2 < 16; index2++)
                {
                    tmp_buf.played_timeline.module[i].element[j].state[index2] = tmp_buf.resolved_timeline.module[i].element[j].state[index2];
                }

                tmp_buf.played_timeline.module[i].element[j].destination_index = tmp_buf.resolved_timeline.module[i].element[j].destination_index;
                tmp_buf.played_timeline.module[i].element[j].event = tmp_buf.resolved_timeline.module[i].element[j].event;
                tmp_buf.played_timeline.module[i].element[j].delta_ticks = tmp_buf.resolved_timeline.module[i].element[j].delta_ticks;
                tmp_buf.played_timeline.module[i].element[j].Nrepetitions = tmp_buf.resolved_timeline.module[i].element[j].Nrepetitions;
            }

            tmp_buf.played_timeline.module[i].Nplacements = 0;
            tmp_buf.played_timeline.module[i].placement = new short[placement_capacity];
        }

        //==========================================
        // Populate Played Diagnostics
        //==========================================

        tmp_buf.max_diag_index = 1024;

        // update_diagnostics stops diag_index at 1023, so once the array is full the last slot is
        // overwritten.
        int diag_capacity = (int) (tmp_buf.max_diag_index);
        tmp_buf.diagnostics = new FE_SHIFT_DIAGNOSTICS_S[diag_capacity];

        for (int i = 0; i < diag_capacity; i++)
        {
            tmp_buf.diagnostics[i] = new FE_SHIFT_DIAGNOSTICS_S();
        }

        tmp_buf.diag_index = 0;

        tmp_buf.Nelements = 0;
        tmp_buf.played_mod_index = 0;
        tmp_buf.placed_element = null;

        return(0);
    }


    /**
     * Writes one diagnostics entry at diag_index and advances only when push_forward is nonzero.
     * Negative ticks leave the stored tick as it was. Module, repetition, level, timeline and
     * module pairs are stored plus 1, so -1 becomes 0. For example, levels (-1, 2) are stored as
     * merge2(0, 3) = 3.
     */
    void update_diagnostics(FE_BUFFER_S tmp_buf, short cause_of_placement_failure, short desired_tick, short computed_tick, short module_id, short repetition_index, short index1_level, short index2_level, short index1_timeline, short index2_timeline, short index1_module, short index2_module, short index1_event, short index2_event, short push_forward)
    {
        tmp_buf.diagnostics[tmp_buf.diag_index].cause_of_placement_failure = cause_of_placement_failure;

        if (desired_tick >= 0)
        {
            tmp_buf.diagnostics[tmp_buf.diag_index].desired_tick = desired_tick;
        }

        if (computed_tick >= 0)
        {
            tmp_buf.diagnostics[tmp_buf.diag_index].computed_tick = computed_tick;
        }

        tmp_buf.diagnostics[tmp_buf.diag_index].module_index = (short) (module_id+1);

        tmp_buf.diagnostics[tmp_buf.diag_index].repetition_index = (short) (repetition_index+1);

        tmp_buf.diagnostics[tmp_buf.diag_index].levels_involved = merge2((short) (index1_level+1),(short) (index2_level+1));

        tmp_buf.diagnostics[tmp_buf.diag_index].timelines_involved = merge2((short) (index1_timeline+1),(short) (index2_timeline+1));

        tmp_buf.diagnostics[tmp_buf.diag_index].modules_involved = merge2((short) (index1_module+1),(short) (index2_module+1));

        tmp_buf.diagnostics[tmp_buf.diag_index].events_involved = merge2(index1_event,index2_event);

        tmp_buf.diag_index = (push_forward != 0) ? (short) Math.min(tmp_buf.diag_index + 1,tmp_buf.max_diag_index - 1) : tmp_buf.diag_index;
    }


    /**
     * Applies one attribute value to the resolved module by field id, using the ids of the ATTR_
     * constants. With fixed_flag set, used for tuned attributes, the value is refused with a
     * warning when the saved module gave that attribute source 1 (fixed). Unknown ids change
     * nothing.
     */
    void setup_resolved_attributes(FE_RESOLVED_MODULE_S new_module, short field_id, short attr_index1, short ev_index2, short fixed_type, short value1, short fixed_flag)
    {
        boolean valueOK = true;

        //=========================================
        // Check If Fixed And Tunable
        //=========================================

        if (fixed_flag != 0)
        {
            valueOK  = ((fixed_type == 0) || (fixed_type == 2) || (fixed_type == 3));
        }

        if (valueOK == false)
        {
            disp_log("WARNING : FIXED Attribute is NOT Tunable ",0,0);
            return;
        }

        //=========================================
        // Populate The New Value
        //=========================================


        switch (field_id)
        {
            case 2:

                new_module.start_tick = value1;
                break;

            case 3:

                new_module.delta_ticks = value1;
                break;

            case 4:

                new_module.Nrepetitions = value1;
                break;

            case 5:

                new_module.type_of_placement = value1;
                break;

            case 6:

                new_module.end_tick = value1;
                break;

            case 7:

                new_module.coupling_index = value1;
                // Coupling is on only for a positive index, so 0 or a negative index switches it
                // off.
                new_module.is_coupling_enabled = (short) ((new_module.coupling_index > 0) ? 1 : 0);
                break;

            case 9:

                new_module.is_module_active = value1;
                break;

            case 10:

                new_module.minimum_start_tick = value1;
                break;

            case 11:

                new_module.minimum_repeat_period = value1;
                break;

            case 12:

                new_module.maximum_repetitions = value1;
                break;

            case 13:

                new_module.maximum_end_tick = value1;
                break;

            case 15:

                new_module.is_ntf_on  = value1;
                break;

            case 16:

                new_module.element[attr_index1].delta_ticks = value1;
                break;

            case 17:

                new_module.element[attr_index1].Nrepetitions = value1;
                break;

            case 18:

                new_module.element[attr_index1].shift_ticks = value1;
                break;

            case 19:

                new_module.element[attr_index1].holdoff_ticks = value1;
                break;

            case 20:

                // attr_index1 is the element index. set_event also moves the element to the
                // destination listed for the new event.
                new_module.element[attr_index1].event = set_event(new_module,attr_index1,value1);
                break;

            case 21:

                new_module.element[attr_index1].state[ev_index2]  = value1;
                break;

            case 22:

                new_module.is_selected  = value1;
                break;

            case 23:

                new_module.un_selectable = value1;
                break;
        }
    }


    /**
     * old_event is the element index. A new_event of 0, or one missing from gEventSetup, keeps the
     * element's current event and destination. A listed event is returned and its destination is
     * copied into the element.
     */
    short set_event(FE_RESOLVED_MODULE_S new_module, short old_event, short new_event)
    {
        short set_index = -1;
        boolean event_ok = false;

        if (new_event == 0)
        {
            new_event = new_module.element[old_event].event;
        }
        else
        {
            for (set_index = 0; !event_ok && (set_index < gEventSetup.Nevents); set_index++)
            {
                event_ok = (gEventSetup.setup[set_index].event == new_event);
            }

            // The loop increments once past the match, so this step returns to the matching entry.
            set_index--;
        }

        if (event_ok == true)
        {
            new_module.element[old_event].destination_index = gEventSetup.setup[set_index].destination_index;
        }
        else
        {
            new_event = new_module.element[old_event].event;
        }

        return(new_event);
    }


	// ************************************************************************
	/**
	 * This method copies the module specified by the tuned module into a
	 * resolved module in the buffer.
	 * 
	 * 
	 */
	void setup_resolved_module(FE_BUFFER_S m, short module_index, short[] deviceBuffer)
	{
		// Builds resolved module module_index of m from tuned module module_index of m's saved
		// timeline. The saved attributes are applied first and the tuned attributes override them.
		// Device ids are added to m's active device list. A normal module is then constrained and
		// computed; an inner timeline is computed later in place_modules.
		short Nmodules, Nattributes;
		// saved module to read instead of the tuned module's id
		short reference_id;
		short is_inner_timeline;
		int indx1 = 0;
		
		is_inner_timeline = 0;
		reference_id = -1;
		
		FE_SAVED_MODULE_S saved_module = null;
		
		short j, k, module_id;
		
		FE_TUNED_MODULE_S tuned_module = m.saved_timeline.module[module_index];
		
		FE_RESOLVED_MODULE_S resolved_module = m.resolved_timeline.module[module_index];

		module_id = tuned_module.id;
		
		Nattributes = tuned_module.Nattributes;
		// Attribute 1 marks the module as an inner timeline. Attribute 8 names the saved module
		// record to read instead of the tuned module's own id.
		for (j = 0; j < Nattributes; j++)
		{
			switch (tuned_module.attribute[j].id)
			{
			case 1: // timeline on
				is_inner_timeline = tuned_module.attribute[j].parameter;
				break;
				
			case 8: // reference id
				reference_id = tuned_module.attribute[j].parameter;
				break;
				
			default:
				break;
			}
		}

		if (is_inner_timeline == 0)
		{
			// read the saved module record from the module device
			short[] moduleBuffer = new short[1024 * 4];
			// The record is copied into a 4096-word buffer. If read_device finds no record, the
			// buffer stays zero, so the expanded module has no attributes and no elements.
			read_device((short) 2, ((reference_id == -1) ? module_id : reference_id),
					moduleBuffer);
			saved_module = new FE_SAVED_MODULE_S();
			saved_module.expand(moduleBuffer, 0);
		}
		else
		{
			// temporary module record
			saved_module = new FE_SAVED_MODULE_S();
			saved_module.id = tuned_module.id;
			saved_module.Nattributes = 1;
			saved_module.attribute = new FE_ATTRIBUTE_S[(int) (saved_module.Nattributes)];
			saved_module.attribute[0] = new FE_ATTRIBUTE_S();
		}

		// make a list of devices to query in order to resolve the module
		for (j = 0; j < saved_module.Nattributes; j++)
		{
			if (saved_module.attribute[j].source == 3)
			{
				int found = 0;
				for (k = 0; (found == 0) && (k < m.NactiveDevices); k++)
				{
					found = (m.is_active_device[k] == saved_module.attribute[j].device_index) ? 1 : 0;
				}
				if (found == 0)
				{
					m.is_active_device[m.NactiveDevices] = saved_module.attribute[j].device_index;
					m.NactiveDevices++;
				}
			}
		}

		// need to populate device access info
		populate_module_devices(saved_module);
		
		// A new object replaces whatever was in the slot, so values from an earlier resolve do not
		// survive.
		resolved_module = new FE_RESOLVED_MODULE_S();
		m.resolved_timeline.module[module_index] = resolved_module;
		
		resolved_module.id = saved_module.id;
		resolved_module.reference_id = reference_id;
		resolved_module.state = saved_module.state;
		resolved_module.is_inner_timeline = is_inner_timeline;
		
		Nmodules = saved_module.Nelements;
		resolved_module.Nelements = Nmodules;
		resolved_module.element = new FE_RESOLVED_ELEMENT_S[(int) (Nmodules)];
		for (indx1 = 0; indx1 < Nmodules; indx1++)
		{
			resolved_module.element[indx1] = new FE_RESOLVED_ELEMENT_S();
			for (j = 0; j < 16; j++)
			{
				resolved_module.element[indx1].state[j] = saved_module.element[indx1].state[j];
			}
			resolved_module.element[indx1].destination_index = saved_module.element[indx1].destination_index;
			resolved_module.element[indx1].event = saved_module.element[indx1].event;

		}

		// Defaults before the attributes are applied: NTF and coupling off, active and selected,
		// and every optional limit at -1 (not set).
		resolved_module.is_coupling_enabled = 0;
		resolved_module.is_ntf_on = 0;
		resolved_module.is_module_active = 1;
		resolved_module.is_selected = 1;
		resolved_module.un_selectable = 0;
		resolved_module.minimum_start_tick = -1;
		resolved_module.minimum_repeat_period = -1;
		resolved_module.maximum_repetitions = -1;
		resolved_module.maximum_end_tick = -1;

		// first setup the attributes inherited from the saved module
		for (j = 0; j < saved_module.Nattributes; j++)
		{
			// Saved attributes pass fixed_flag 0, so even source 1 values are applied.
			setup_resolved_attributes(resolved_module, saved_module.attribute[j].id,
					saved_module.attribute[j].element_index, saved_module.attribute[j].subsystem_index,
					saved_module.attribute[j].source, saved_module.attribute[j].parameter, (short) 0);
		}
		// then setup tuned attributes
		for (j = 0; j < tuned_module.Nattributes; j++)
		{
			short attribute_id = tuned_module.attribute[j].id;
			short attribute_element_index = tuned_module.attribute[j].element_index;
			// Tuned attributes are checked against the saved module's source for the same id and
			// element, so a tuned value cannot override a fixed one.
			setup_resolved_attributes(resolved_module, attribute_id, attribute_element_index,
					tuned_module.attribute[j].subsystem_index,
					get_attribute_source(saved_module, attribute_id, attribute_element_index),
					tuned_module.attribute[j].parameter, (short) 1);
		}

		saved_module.attribute = null;
		saved_module.element = null;

		if (is_inner_timeline == 0)
		{
			// Holdoffs are raised before elements are shifted, because constrain_elements uses
			// holdoff to space events on the same destination. Both must finish before widths are
			// computed.
			constrain_holdoff_times(resolved_module);
		}

		if (is_inner_timeline == 0)
		{
			constrain_elements(resolved_module);
		}

		if (is_inner_timeline == 0)
		{
			calculate_computed_attributes(resolved_module, deviceBuffer);
		}
	}


	/**
	 * This method enlarges each element's holdoff_ticks to at least the ramp
	 * length of its event, and to at least 1 tick.
	 * 
	 * 
	 */
	void constrain_holdoff_times(FE_RESOLVED_MODULE_S module)
	{
		// For example, an element playing event 32 with holdoff 2 gets holdoff 69, the ramp length
		// seeded for that event. An unknown event gets at least 1.
		short j;

		for (j = 0; j < module.Nelements; j++)
		{
			module.element[j].holdoff_ticks = (short) Math.max(module.element[j].holdoff_ticks,
					Math.max(get_ramp_length(module.element[j].event), 1));
		}
	}


	/**
	 * This method shifts all delta_ticks by the shift amount, limits the
	 * repetitions on repetitive destinations to at most 1, and then shifts
	 * events to the right so they don't overlap earlier events
	 * 
	 * 
	 */
	void constrain_elements(FE_RESOLVED_MODULE_S module)
	{
		short j, k, m;

		// first shift the destinations by the amount of shift_ticks
		for (j = 0; j < module.Nelements; j++)
		{
			// shift_ticks is folded into delta_ticks here, so later code reads only delta_ticks.
			module.element[j].delta_ticks += module.element[j].shift_ticks;
		}

		// next limit the number of repetitions to 0..1 on repetitive
		// destinations (m>=3)
		for (j = 0; j < module.Nelements; j++)
		{
			if (module.element[j].destination_index >= 3)
			{
				// Destinations 3 and up keep 0 or 1 repetition.
				module.element[j].Nrepetitions = (short) Math.min(Math.max(module.element[j].Nrepetitions, 0),
						1);
			}
		}

		// collect destination, element index, delta_ticks and repetitions
		// for non-repetitive destinations (m<3)
		short[][] temp_destination = new short[256][4];
		short Ndestinations = 0;
		for (j = 0; j < module.Nelements; j++)
		{
			m = module.element[j].destination_index;
			// Only destinations 0 to 2 share the in-order rule below, the same group that the
			// placement checks treat as one destination.
			if (m <= 2)
			{
				temp_destination[Ndestinations][0] = m;
				temp_destination[Ndestinations][1] = j;
				temp_destination[Ndestinations][2] = module.element[j].delta_ticks;
				temp_destination[Ndestinations][3] = module.element[j].Nrepetitions;
				Ndestinations++;
			}
		}

		// sort destinations by their delta_ticks
		if (Ndestinations > 1)
		{
			short[] indx = new short[256];
			int indx_indx = 0;
			for (j = 0; j < 256; j++)
			{
				indx[j] = j;
			}

			// reorder these on delta_ticks, then on destination
			for (j = 0; j < (Ndestinations - 1); j++)
			{
				for (k = (short) (j + 1); k < Ndestinations; k++)
				{
					// (TRUE if out-of-order)
					if ((temp_destination[j][2] > temp_destination[k][2])
							|| ((temp_destination[j][2] == temp_destination[k][2]) && (temp_destination[j][0] > temp_destination[k][0])))
					{
						short indx_temp = indx[j];
						indx[j] = indx[k];
						indx[k] = indx_temp;

					}
				}
			}

			// adjust temp_destination[i+1] to occur after
			// temp_destination[i]+temp_destination[i].repetitions
			short event_end_tick = (short) (temp_destination[indx[0]][2] + temp_destination[indx[0]][3]);
			// Each later event in the order is pushed past the end of all earlier ones. For
			// example, an element at 0 with 2 repetitions followed by one at 1 moves the second to
			// 2.
			for (j = 1; j < Ndestinations; j++)
			{
				short indx1 = indx[j - 1];
				short indx2 = indx[j];

				// update time for end of all prior events
				event_end_tick = (short) Math.max(event_end_tick, temp_destination[indx1][2] + temp_destination[indx1][3]);
				// adjust nominal delays to this if necessary
				temp_destination[indx2][2] = (short) Math.max(temp_destination[indx2][2], event_end_tick);
			}

			// finally, update the module delta_ticks
			for (j = 0; j < Ndestinations; j++)
			{
				short temp_destination_delta_ticks = temp_destination[j][2];
				short destination_index = temp_destination[j][1];
				module.element[destination_index].delta_ticks = temp_destination_delta_ticks;
			}
		}

		// for each destination with more than one event, shift the later
		// events to after the repetitions/holdoff of the earliest event
		for (j = 0; j < 16; j++)
		{
			short num_repetitive_events = 0;
			short start_index = -1;
			short start_tick = 0;
			// count the events on destination j and get the earliest one
			for (k = 0; k < module.Nelements; k++)
			{
				if (module.element[k].destination_index == j)
				{
					short delta_ticks = module.element[k].delta_ticks;
					if ((start_index == -1) || (delta_ticks < start_tick))
					{
						start_tick = delta_ticks;
						start_index = k;
					}
					num_repetitive_events++;
				}
			}
			if (num_repetitive_events > 1)
			{
				for (k = 0; k < module.Nelements; k++)
				{
					if ((module.element[k].destination_index == j) && (k != start_index))
					{
						module.element[k].delta_ticks = (short) Math.max(module.element[k].delta_ticks,
								module.element[start_index].delta_ticks + module.element[start_index].Nrepetitions - 1
										+ Math.max(module.element[start_index].holdoff_ticks, 1));
					}
				}
			}
		}
	}


	/**
	 * This copies a played module into the target module
	 * 
	 */
	void copy_played_module(FE_PLAYED_MODULE_S source_module, FE_PLAYED_MODULE_S target_module)
	{
		// The placement list is cloned, so changing the target's placements, as
		// expand_outer_buffer does, leaves the source alone. Each element's state array is shared
		// by reference between source and target.
		int j;

		target_module.id = source_module.id;
		target_module.is_ntf_on = source_module.is_ntf_on;
		target_module.state = source_module.state;
		target_module.width = source_module.width;
		target_module.Nelements = source_module.Nelements;
		target_module.Nplacements = source_module.Nplacements;
		target_module.placement = source_module.placement.clone();
		target_module.element = new FE_PLAYED_ELEMENT_S[(int) (target_module.Nelements)];
		for (j = 0; j < source_module.Nelements; j++)
		{
			target_module.element[j] = new FE_PLAYED_ELEMENT_S();
			target_module.element[j].destination_index = source_module.element[j].destination_index;
			target_module.element[j].event = source_module.element[j].event;
			target_module.element[j].state = source_module.element[j].state;
			target_module.element[j].delta_ticks = source_module.element[j].delta_ticks;
			target_module.element[j].Nrepetitions = source_module.element[j].Nrepetitions;
		}
	}


	/**
	 * This is a generic function for reading an object from the in-memory
	 * device repositories (1 timeline, 2 module, 3 state).
	 * 
	 * 
	 */
	int read_device(short device, short index, short[] data)
	{
		// Copies record index of kind device (1 timeline, 2 module, 3 state) into data, which must
		// be at least as long as the record. Returns 0 on success, 3 for an index outside 1 to the
		// table size minus 1, 4 for a missing timeline and 5 for a missing module or state. data
		// is not changed on failure.
		int status = 0;

		// copy the stored record into the data buffer
		switch (device)
		{
		case 1:
			if (index > 0 && index < gTimelineRepository.length)
			{
				if (gTimelineRepository[index] != null)
				{
					for (int i = 0; i < gTimelineRepository[index].length; i++)
					{
						data[i] = gTimelineRepository[index][i];
					}
				}
				else
				{
					status = 4;
				}
			}
			else
			{
				status = 3;
			}
			break;
		case 2:
			if (index > 0 && index < gModuleRepository.length)
			{
				if (gModuleRepository[index] != null)
				{
					for (int i = 0; i < gModuleRepository[index].length; i++)
					{
						data[i] = gModuleRepository[index][i];
					}
				}
				else
				{
					status = 5;
				}
			}
			else
			{
				status = 3;
			}
			break;
		case 3:
			if (index > 0 && index < gStateRepository.length)
			{
				if (gStateRepository[index] != null)
				{
					for (int i = 0; i < gStateRepository[index].length; i++)
					{
						data[i] = gStateRepository[index][i];
					}
				}
				else
				{
					status = 5;
				}
			}
			else
			{
				status = 3;
			}
			break;
		default:
			break;
		}
		return status;
	}

	
	/**
	 * This recursive method expands the saved timeline into the buffer and
	 * sets up a buffer for each inner timeline it references that isn't set
	 * up yet
	 * 
	 * 
	 */
	void setup_saved_timeline(short type, short[] buffer, FE_BUFFER_S m)
	{
		// Expands a timeline record into m's saved timeline, which must already exist. For every
		// module whose first attribute has a nonzero parameter, it loads that module's id as a
		// timeline record into an inner buffer and recurses, unless an inner buffer of this kind
		// already holds that timeline. A negative type expands the record only.
		short Nmodules, timeline_index, j, k;
		int status = 0;
		int found;
		short Nused;
		int is_valid_type = (type >= 0) ? 1 : 0;
		
		FE_SAVED_TIMELINE_S saved_timeline;
		FE_BUFFER_S mm;

		saved_timeline = m.saved_timeline;
		saved_timeline.expand(buffer, 0);

		Nmodules = saved_timeline.Nmodules;
		for (j = 0; (is_valid_type != 0) && (j < Nmodules); j++)
		{
			short[] data = new short[4096];
			if (saved_timeline.module[j].attribute[0].parameter != 0)
			{
				timeline_index = saved_timeline.module[j].id;
				status = read_device((short) 1, timeline_index, data);

				if (status == 0)
				{
					found = 0;
					Nused = 0;

					// look for a buffer already holding this timeline and
					// count the buffers in use
					for (k = 0; (found == 0) && (k < 16); k++)
					{
						if (type == 0)
						{
							mm = gTestedBuffer.inner[k];
						}
						else
						{
							if (gTimelinePlayingControl.type == 1)
							{
								mm = gPlacedBuffer.next_continuous_inner[k];
							}
							else
							{
								mm = gPlacedBuffer.next_oneshot_inner[k];
							}
						}
						found = (mm != null && mm.saved_timeline != null && mm.saved_timeline.id == timeline_index) ? 1 : 0;
						if (mm != null && mm.saved_timeline != null)
						{
							Nused++;
						}
					}

					// if not found, expand new timeline
					if (found == 0)
					{
						if (type == 0)
						{
							gTestedBuffer.inner[Nused] = new FE_BUFFER_S();
							mm = gTestedBuffer.inner[Nused];
							gTestedBuffer.inner[Nused].saved_timeline = new FE_SAVED_TIMELINE_S();
						}
						else
						{
							if (gTimelinePlayingControl.type == 1)
							{
								gPlacedBuffer.next_continuous_inner[Nused] = new FE_BUFFER_S();
								mm = gPlacedBuffer.next_continuous_inner[Nused];
								gPlacedBuffer.next_continuous_inner[Nused].saved_timeline = new FE_SAVED_TIMELINE_S();
							}
							else
							{
								gPlacedBuffer.next_oneshot_inner[Nused] = new FE_BUFFER_S();
								mm = gPlacedBuffer.next_oneshot_inner[Nused];
								gPlacedBuffer.next_oneshot_inner[Nused].saved_timeline = new FE_SAVED_TIMELINE_S();
							}
						}
						setup_saved_timeline(type, data, mm);
					}
				}
			}
		}
	}

	
	/**
	 * This steps through each tick of the tested outer timeline's supercycle
	 * and returns the events played on each tick
	 * 
	 * 
	 */
	short[][] compute_fe_generated()
	{
		// Plays the tested outer timeline tick by tick: for each tick, find the active modules and
		// their element events over the lookahead rows, then build the 26-word event row. Returns
		// one row per supercycle tick. gPlayingParameters.NlookAheadTicks sets how many rows are
		// filled, and it starts at 0.
		short tick = 0;
		short attr, ele;

		FE_PLAYED_TIMELINE_S played_timeline = gTestedBuffer.outer.played_timeline;
		short[][] generated = new short[played_timeline.length_of_supercycle][];
		// indexed by look ahead tick * 256 + module index
		gLastPlacement = new short[256 * 256];
		
		// simple constants
		gCurrentPlayedBuffer.ntf_flag = gPlayingParameters.ntf_flag[5];
		gCurrentPlayedBuffer.Nntf_stealable = gPlayingParameters.Nntf_stealable[5];

		// constants and defaults
		for (tick = 0; tick < 30; tick++)
		{
			for (ele = 0; ele < 2; ele++)
			{
				gCurrentPlayedBuffer.ntf[tick][ele] = 0;
			}
			for (attr = 0; attr < 16; attr++)
			{
				gCurrentPlayedBuffer.module_placement[tick][attr] = 0;
				gCurrentPlayedBuffer.active_modules[tick][attr] = 0;
			}
		}

		// step through each tick and process
		for (tick = 0; tick < played_timeline.length_of_supercycle; tick++)
		{

			gCurrentPlayedBuffer.tick = tick;

			get_active_modules();

			get_active_elements();

			generated[tick] = play_active_machine_events();

		}
		return (generated);
	}

	
	/**
	 * This finds, for each look ahead tick from gCurrentPlayedBuffer.tick,
	 * the modules of the tested outer timeline whose placement covers that
	 * tick, and stores them in gCurrentPlayedBuffer.active_modules
	 * 
	 * 
	 */
	void get_active_modules()
	{
		// For each lookahead row, the row's tick is wrapped into the supercycle. Each module's
		// placements are scanned for one covering that tick, meaning tick >= start and tick <
		// start + width. For placements at 10 and 50 with width 5, tick 12 matches placement 0,
		// and tick 30 stops at placement 1 because it lies before it.
		FE_PLAYED_TIMELINE_S played_timeline = gTestedBuffer.outer.played_timeline;
		short supercycle_ticks = played_timeline.length_of_supercycle;
		for (short i_look_ahead = 0; i_look_ahead < gPlayingParameters.NlookAheadTicks; i_look_ahead++)
		{
			short tick = (short) (gCurrentPlayedBuffer.tick + i_look_ahead);
			short new_active_modules = 0;
			short k = 0;
			// look ahead time lands in the next supercycle
			int is_look_ahead = (tick >= supercycle_ticks) ? 1 : 0;
			short supercycle_tick = (short) (tick % Math.max(supercycle_ticks, 1));
			gCurrentPlayedBuffer.active_modules[i_look_ahead][0] = 0;
			for (; k < played_timeline.Nmodules; k++)
			{
				int is_placed = 0;
				int is_before_placement = 0;
				// resume from the last placement found, unless in the next
				// supercycle
				for (short placement = (is_look_ahead != 0) ? (short) 0 : gLastPlacement[256 * i_look_ahead + k];
						(is_placed == 0) && (is_before_placement == 0)
								&& (placement < played_timeline.module[k].Nplacements); placement++)
				{
					short start_tick = played_timeline.module[k].placement[placement];
					short end_tick = (short) (start_tick + played_timeline.module[k].width);
					is_before_placement = (supercycle_tick < start_tick) ? 1 : 0;
					is_placed = (supercycle_tick >= start_tick && supercycle_tick < end_tick) ? 1 : 0;
					// if placed, add the module to the active modules
					if (is_placed != 0)
					{
						gCurrentPlayedBuffer.active_modules[i_look_ahead][new_active_modules + 1] = k;
						gCurrentPlayedBuffer.module_placement[i_look_ahead][k] = placement;
						new_active_modules++;
						gLastPlacement[256 * i_look_ahead + k] = placement;
					}
				}

				// slot 0 holds the number of active modules
				gCurrentPlayedBuffer.active_modules[i_look_ahead][0] = new_active_modules;
			}
		}
	}


    void get_active_elements() {
        short tick, Nevent, length_of_supercycle, destinationIndex, Nmodule,
                beamIndex, moduleID, Nelement, firstTick, lastTick, tick_delta, Mtimes,
                previousDestinationIndex, ntf_flag;
        FE_PLAYED_TIMELINE_S played_timeline = gTestedBuffer.outer.played_timeline;

        boolean
                isInactive;

        // Each filled row is cleared of its 17 event columns and 256 state words before it is
        // rebuilt.
        for (tick = 0; tick < gPlayingParameters.NlookAheadTicks; tick++) {
            for (Nevent = 0; Nevent < 17; Nevent++) {
                gCurrentPlayedBuffer.event_list[tick][Nevent] = 0;
            }
            for (Nevent = 0; Nevent < 256; Nevent++) {
                gCurrentPlayedBuffer.state_list[tick][Nevent] = 0;
            }
        }

        length_of_supercycle = played_timeline.length_of_supercycle;
        for (tick_delta = 0; tick_delta < gPlayingParameters.NlookAheadTicks; tick_delta++) {
            /*
             * Instead of rounding, find out where we are in the
             * supercycle now
             */
            tick = (short) ((short) (gCurrentPlayedBuffer.tick + tick_delta) % Math.max(length_of_supercycle, 1));
            for (Nmodule = 1; Nmodule < gCurrentPlayedBuffer.active_modules[tick_delta][0] + 1; Nmodule++) {
                moduleID = gCurrentPlayedBuffer.active_modules[tick_delta][Nmodule];
                Mtimes = gCurrentPlayedBuffer.module_placement[tick_delta][moduleID];

                for (Nelement = 0; Nelement < played_timeline.module[moduleID].Nelements; Nelement++) {
                    firstTick = (short) (played_timeline.module[moduleID].placement[Mtimes] + played_timeline.module[moduleID].element[Nelement].delta_ticks);
                    lastTick = (short) (played_timeline.module[moduleID].placement[Mtimes] + played_timeline.module[moduleID].element[Nelement].delta_ticks + played_timeline.module[moduleID].element[Nelement].Nrepetitions - 1);
                    // An element plays on its placement tick plus delta_ticks and on each
                    // following tick of its repetitions. At placement 40 with delta 2 and 3
                    // repetitions, it plays on ticks 42 to 44.
                    isInactive = !(tick >= firstTick && tick <= lastTick);
                    if (isInactive) {
                        continue;
                    }

                    destinationIndex = played_timeline.module[moduleID].element[Nelement].destination_index;
                    // Destinations 0 and 1 share state block 0, and destination d from 2 up uses
                    // block d - 1. For example, destination 3 writes state words 32 to 47.
                    previousDestinationIndex = (short) (destinationIndex <= 1 ? 0 : destinationIndex - 1);

                    // Each destination keeps one event per row, so a later element on the same
                    // destination overwrites an earlier one.
                    gCurrentPlayedBuffer.event_list[tick_delta][destinationIndex] = played_timeline.module[moduleID].element[Nelement].event;

                    /*
                     * Now, some event overrides with
                     * "permission to use" token
                     * for ntf events
                     */
                    if (played_timeline.module[moduleID].is_ntf_on != 0 && destinationIndex <= 2 && gCurrentPlayedBuffer.event_list[tick_delta][destinationIndex] != 18) {

                        gCurrentPlayedBuffer.ntf[tick_delta][(short) 0]++;

                        if (gCurrentPlayedBuffer.ntf[tick_delta][(short) 0] == gCurrentPlayedBuffer.Nntf_stealable) {
                            /*
                             * we have reached the maximum
                             * number of possible free ntf pulses
                             * in a row
                             */
                            gCurrentPlayedBuffer.ntf[tick_delta][(short) 0] = 0;
                            gCurrentPlayedBuffer.event_list[tick_delta][(short) 16] = (short) (gCurrentPlayedBuffer.ntf_flag != 0 ? 0 : 1);
                        } else {
                            ntf_flag = gCurrentPlayedBuffer.ntf_flag;
                            if (ntf_flag == 0) { /* prohibit */
                                gCurrentPlayedBuffer.event_list[tick_delta][(short) 16] = 0;
                            } else if (gCurrentPlayedBuffer.ntf[tick_delta][(short) 1] < (ntf_flag - 1)) {
                                gCurrentPlayedBuffer.event_list[tick_delta][(short) 16] = 1;
                            } else {
                                gCurrentPlayedBuffer.event_list[tick_delta][(short) 16] = 0;
                            }
                        }
                        /*
                         * count the granted permissions
                         */
                        if (gCurrentPlayedBuffer.event_list[tick_delta][(short) 16] == (short) 1) {
                            gCurrentPlayedBuffer.ntf[tick_delta][(short) 1]++;
                        }
                    }

                    for (beamIndex = 0; beamIndex < 16; beamIndex++) {
                        gCurrentPlayedBuffer.state_list[tick_delta][(short) (16 * previousDestinationIndex + beamIndex)] = played_timeline.module[moduleID].element[Nelement].state[beamIndex];
                    }
                }
            }
        }
    }


    /**
     * Builds the 26 machine event words for the current tick from the lookahead rows. Words 0 to
     * 16 are row 0's columns. Word 17 marks an event 18 at destination 0 on the next tick. Words
     * 19 and 20 carry the NTF start and stop events chosen from the permission state, and word 22
     * is fixed at 12.
     */
    short[] play_active_machine_events() {
        short[] machine_event;
        short Nevent, tick_delta, destinationIndex,
                fe_flag, ntf_time;
        short i;
        int ramp_start_index, ramp_end_index;
        boolean isBoosterEnergyChange = false;

        short FEIndexOfNTF = 16,
                played_event_index_mbeam_sync = 19, played_event_index_ntfg = 20, played_event_index_svrcycle = 21;

        machine_event = new short[26];

        for (Nevent = 0; Nevent < 26; Nevent++) {
            machine_event[Nevent] = 0;
        }
        /*
         * events 3..16 are taken from index 0; this can
         * be made more general
         */
        destinationIndex = 0;


        for (Nevent = 3; Nevent <= 16; Nevent++) {
            machine_event[Nevent] = gCurrentPlayedBuffer.event_list[destinationIndex][Nevent];
        }

        tick_delta = 0;
        /*
         * at tick_delta 0; this can be made more general
         */
        for (Nevent = 0; Nevent < 3; Nevent++) {
            machine_event[Nevent] = gCurrentPlayedBuffer.event_list[tick_delta][Nevent];
        }

        /*
         * Timing pulse = 17D, aka NULL event
         */
        if (machine_event[(short) 0] == 0 && machine_event[(short) 1] == 0 && machine_event[(short) 2] == 0) {
            // If no destination 0 to 2 plays this tick, word 1 gets event 0x11 (17).
            machine_event[(short) 1] = 0x11;
        }


        // Event 0x31 (49) in word 9 is dropped unless is_energy_conserved is set.
        if (gPlayingParameters.is_energy_conserved == 0 && (machine_event[(short) 9] == 0x31)) {
            machine_event[(short) 9] = 0;
        }


        machine_event[17] = (short) (gCurrentPlayedBuffer.event_list[1][(short) 0] == 18 ? 8 : 0);

        /*
         * Initialize FIRST empty bpg:
         * fg == 12D (empty)
         */
        machine_event[22] = 12;

        machine_event[18] = 0;

        /*
         * Now, booster multi-beam function
         */
        machine_event[played_event_index_mbeam_sync] = 0;

        machine_event[played_event_index_ntfg] = 0;
        if (gPlayingParameters.is_ntf_enabled != 0) {

            /*
             * Find out how many ticks in a row there is
             * a NTF request:
             */
            i = 1;
            // Searches rows 1 to ntf_total_time + 1 for the first one with no destination 0 event
            // but a destination 1 or 2 event. If no row matches, ntf_time ends at ntf_total_time +
            // 2. Rows read here must stay below the 30 lookahead rows.
            for (fe_flag = 0; fe_flag == 0 && i < gPlayingParameters.ntf_total_time + 2; i++) {
                fe_flag = (short) (gCurrentPlayedBuffer.event_list[i][0] == 0 && (gCurrentPlayedBuffer.event_list[i][(short) 1] != 0 || gCurrentPlayedBuffer.event_list[i][(short) 2] != 0) ? 1 : 0);

                if (fe_flag != 0) {
                    fe_flag = i;
                }
            }
            ntf_time = (fe_flag != 0 ? fe_flag : i);

            /*
             * While permission for ntf is granted, count
             * the specified number of
             * ticks; once the period is reached, the
             * counter is reset
             */
            if (gPlayingParameters.is_ntf_permited != 0 && ++gPlayingParameters.ntf_permit_time_on >= gPlayingParameters.ntf_permit_period) {
                gPlayingParameters.ntf_permit_time_on = 0;
                if (ntf_time > gPlayingParameters.ntf_total_time) {
                    machine_event[played_event_index_mbeam_sync] = (short) 26;
                    machine_event[played_event_index_ntfg] = 0;
                }
            }

            // A booster energy change means that tick 0 itself has no destination 0 event but has
            // a destination 1 or 2 event.
            isBoosterEnergyChange = gCurrentPlayedBuffer.event_list[0][0] == 0 && (gCurrentPlayedBuffer.event_list[0][(short) 1] != 0 || gCurrentPlayedBuffer.event_list[0][(short) 2] != 0);

            if (isBoosterEnergyChange) {
                if (ntf_time > gPlayingParameters.ntf_total_time) {
                    /*
                     * permit it
                     */
                    gPlayingParameters.is_ntf_permited = 1;
                    /*
                     * reset permission period counter
                     */
                    gPlayingParameters.ntf_permit_time_on = 0;
                    machine_event[played_event_index_mbeam_sync] = (short) 26;
                    machine_event[played_event_index_ntfg] = 0;
                }
            } else if (gPlayingParameters.is_ntf_requested == 0 && ntf_time == gPlayingParameters.ntf_ramp_time + 1) {

                /*
                 * revoke the permission
                 */
                gPlayingParameters.is_ntf_permited = 0;
                gPlayingParameters.ntf_permit_time_on = 0;
                machine_event[played_event_index_mbeam_sync] = 0;
                machine_event[played_event_index_ntfg] = (short) 27;
            }

            i = 0;
            // When tick 0 is such a pulse without NTF permission, nothing more changes this tick.
            if (isBoosterEnergyChange && gCurrentPlayedBuffer.event_list[i][FEIndexOfNTF] == (short) 0) {

            } else if (gPlayingParameters.is_ntf_requested != 0) {

                i = 1;
                // With a request pending, permission is revoked only when the next such pulse
                // without permission lies exactly ramp_time + 1 ticks ahead.
                for (fe_flag = 0; fe_flag == 0 && i < gPlayingParameters.ntf_ramp_time + 2; i++) {
                    fe_flag = (short) (gCurrentPlayedBuffer.event_list[i][0] == 0 && (gCurrentPlayedBuffer.event_list[i][(short) 1] != 0 || gCurrentPlayedBuffer.event_list[i][(short) 2] != 0) && gCurrentPlayedBuffer.event_list[i][FEIndexOfNTF] == (short) 0 ? 1 : 0);


                    if (fe_flag != 0) {
                        fe_flag = i;
                    }
                }

                ramp_start_index = fe_flag != 0 ? fe_flag : i;
                ramp_end_index = gPlayingParameters.ntf_ramp_time + 1;

                if (ramp_start_index == ramp_end_index) {
                    /*
                     * mark the permission off
                     */
                    gPlayingParameters.is_ntf_permited = 0;
                    gPlayingParameters.ntf_permit_time_on = 0;
                    machine_event[played_event_index_mbeam_sync] = 0;
                    machine_event[played_event_index_ntfg] = (short) 27;
                }
            }
        }

        machine_event[played_event_index_svrcycle] = (short) (gCurrentPlayedBuffer.is_end_of_supercycle != 0 ? 0 : 0);
        /*
         * reset it
         */
        gCurrentPlayedBuffer.is_end_of_supercycle = 0;

        return machine_event;
    }
}
