package gov.velvetro.controls.applications.tlg.server;

public class Compute 
{
public static class FE_PLAYED_TIMELINE_S {
	short status;
	short id;
	short state;
	short length_of_supercycle;
	short switching_length_of_supercycle;
	short Nrepetitions;
	short unused_shorts [] = new short [4];
	short Nmodules;
	FE_PLAYED_MODULE_S module[] = new FE_PLAYED_MODULE_S [256];
    
    short[]  compress (){
		short v [] = new short [getLength()];
		return v;        	
    }
	int getLength(){
		return 6;			
	}		
	int expand (short v[], int i)    {
		return i;			
    }
    
	};
        
public static class FE_PLAYED_MODULE_S {
	short id;
	short state;
	short width;
	short is_ntf_on;
	short unused_shorts [] = new short [4];
	short Nplacements;
	short Nelements;
	short placement[];
    FE_PLAYED_ELEMENT_S element[];
    
    short[]  compress (){
		short v [] = new short [getLength()];
		return v;        	
    }
	int getLength(){
		return 6;			
	}		
	int expand (short v[], int i)    {
		return i;			
    }
    
	};
  public static class FE_PLAYED_ELEMENT_S {
    short    destination_index;
    short    event;
    short state[] = new short[16];
    short    delta_ticks;
    short    Nrepetitions;

    short[]  compress (){
		short v [] = new short [getLength()];
		return v;        	
    }
	int getLength(){
		return 6;			
	}		
	int expand (short v[], int i)    {
		return i;			
    }
    
  };

public static class FE_BUFFER_S
{
    FE_SAVED_TIMELINE_S    saved_timeline;    
    FE_RESOLVED_TIMELINE_S    resolved_timeline;
    FE_PLAYED_TIMELINE_S played_timeline;
    FE_PLACED_ELEMENT_S    placed_element[];
   
    FE_SHIFT_DIAGNOSTICS_S diagnostics[];

    short is_active_device[];
    short NactiveDevices; // number of active devices in front timeline
                    
    short    diag_index;
    short   max_diag_index;
    
    short    Nelements;
    short    played_mod_index; //used in filling timeline [0, Nmodules]
    
    short    cause_of_placement_failure;    
   
    short    placement_failure_level[]= new short[2];
    short    placement_failure_timeline[]= new short[2];
    short    placement_failure_module[]= new short[2];
    short    placement_failure_event[]= new short[2];
                              		
    FE_BUFFER_S()
    {         
    saved_timeline=null;    
    resolved_timeline=null;
    played_timeline=null;
    placed_element=null;
      
    diagnostics=null;
        
    is_active_device=null;
    NactiveDevices=0; // number of active devices in front timeline
                    
    diag_index=0;
    max_diag_index=0;
    
    Nelements=0;
    played_mod_index=0; //used in filling timeline [0, Nmodules]
    
    cause_of_placement_failure=0;
     
    placement_failure_level[0]=0;
    placement_failure_level[1]=0;
    placement_failure_timeline[0]=0;
    placement_failure_timeline[1]=0;
    placement_failure_module[0]=0;
    placement_failure_module[1]=0;
    placement_failure_event[0]=0;
    placement_failure_event[1]=0;
 }
};

public FE_PLAYING_PARAMETERS_S gPlayingParameters=null;
public FE_TIMELINE_CONTROL_S gTimelinePlayingControl=null;
public FE_TESTED_BUFFER_S gTestedBuffer=null;
public FE_PLACED_BUFFER_S gPlacedBuffer=null;
public FE_PLAYED_BUFFER_S gCurrentPlayedBuffer=null;
/**
 * Slot 0 of each repository is never read by read_device.
 */
public short[][] gTimelineRepository = new short[256][];
public short[][] gModuleRepository = new short[256][];
public short[][] gStateRepository = new short[64][];
public short[] gLastPlacement = null;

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
                        if (inner != null) {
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
