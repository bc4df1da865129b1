package gov.velvetro.controls.applications.TimeLineGenerator;

public class Compute {

    FE_PLAYING_PARAMETERS_S gPlayingParameters = null;
    FE_TIMELINE_CONTROL_S gTimelinePlayingControl = null;
    FE_TESTED_BUFFER_S gTestedBuffer = null;
    FE_PLACED_BUFFER_S gPlacedBuffer = null;
    FE_PLAYED_BUFFER_S gCurrentPlayedBuffer = null;
    short[][] gTimelineRepository = new short[256][];
    short[][] gModuleRepository = new short[256][];
    short[][] gStateRepository = new short[64][];
    // Last placement found for each look-ahead tick and module (256 entries per tick)
    short[] gLastPlacement = null;

    public static class FE_PLAYED_ELEMENT_S {
        short destination_index = 0;
        short event = 0;
        short[] state = new short[16];
        short delta_ticks = 0;
        short Nrepetitions = 0;

        int expand(short[] data, int nbr) {
            return (nbr);
        }

        int getLength() {
            return (6);
        }

        short[] compress() {
            return (new short[getLength()]);
        }
    }

    public static class FE_PLAYED_MODULE_S {
        short id = 0;
        short state = 0;
        short width = 0;
        short is_ntf_on = 0;
        short[] unused_shorts = new short[4];
        short Nplacements = 0;
        short Nelements = 0;
        short[] placement = null;
        FE_PLAYED_ELEMENT_S[] element = null;

        int expand(short[] data, int nbr) {
            return (nbr);
        }

        int getLength() {
            return (6);
        }

        short[] compress() {
            return (new short[getLength()]);
        }
    }

    public static class FE_PLAYED_TIMELINE_S {
        short status = 0;
        short id = 0;
        short state = 0;
        short length_of_supercycle = 0;
        short switching_length_of_supercycle = 0;
        short Nrepetitions = 0;
        short[] unused_shorts = new short[4];
        short Nmodules = 0;
        FE_PLAYED_MODULE_S[] module = new FE_PLAYED_MODULE_S[256];

        int expand(short[] data, int nbr) {
            return (nbr);
        }

        int getLength() {
            return (6);
        }

        short[] compress() {
            return (new short[getLength()]);
        }
    }

    public static class FE_BUFFER_S {

        FE_SAVED_TIMELINE_S saved_timeline = null;
        FE_RESOLVED_TIMELINE_S resolved_timeline = null;
        FE_PLAYED_TIMELINE_S played_timeline = null;
        FE_PLACED_ELEMENT_S[] placed_element = null;
        FE_SHIFT_DIAGNOSTICS_S[] diagnostics = null;
        short[] is_active_device = null;
        short NactiveDevices = 0;
        short diag_index = 0;
        short max_diag_index = 0;
        short Nelements = 0;
        short played_mod_index = 0;
        short cause_of_placement_failure = 0;
        short[] placement_failure_level = new short[2];
        short[] placement_failure_timeline = new short[2];
        short[] placement_failure_module = new short[2];
        short[] placement_failure_event = new short[2];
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
        played_module.placement = (short[]) p_module.placement.clone();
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
                        if (inner != null) {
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
