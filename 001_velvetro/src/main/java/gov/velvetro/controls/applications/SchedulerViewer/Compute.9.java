package gov.velvetro.controls.applications.SchedulerViewer;

public class Compute
{
    FE_EVENT_SETUP_S gEventSetup = null;
    FE_PLAYING_PARAMETERS_S gPlayingParameters = null;

    public static class FE_SHIFT_DIAGNOSTICS_S
    {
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

    public static class FE_PLAYED_ELEMENT_S
    {
        short destination_index = 0;
        short event;

        short state[] = new short[16];
        short delta_ticks;
        short Nrepetitions = 0;

        int expand(short buffer[], int i)
        {
            int Nshorts = 0;

            return(i += Nshorts);
        }

        int getLength()
        {
            int size = 6;

            return size;
        }

        short[] compress()
        {
            return(new short[getLength()]);
        }
    }

    public static class FE_PLAYED_MODULE_S
    {
        short id = 0;
        short state = 0;

        short width = 0;
        short is_ntf_on = 0;

        short unused_shorts[] = new short[4];

        short Nplacements = 0;
        short Nelements = 0;

        short placement[] = null;

        FE_PLAYED_ELEMENT_S element[] = null;

        int expand(short buffer[], int i)
        {
            int Nshorts = 0;

            return(i += Nshorts);
        }

        int getLength()
        {
            int size = 6;

            return size;
        }

        short[] compress()
        {
            return(new short[getLength()]);
        }
    }

    public static class FE_PLAYED_TIMELINE_S
    {
        short status = 0;
        short id = 0;
        short state = 0;
        short length_of_supercycle = 0;
        short Nrepetitions = 0;

        short unused_shorts[] = new short[4];

        short Nmodules = 0;
        FE_PLAYED_MODULE_S module[] = new FE_PLAYED_MODULE_S[256];

        int expand(short buffer[], int i)
        {
            int Nshorts = 0;

            return(i += Nshorts);
        }

        int getLength()
        {
            int size = 6;

            return size;
        }

        short[] compress()
        {
            return(new short[getLength()]);
        }
    }

    public static class FE_RESOLVED_TIMELINE_S
    {
        short status = 0;
        short id = 0;
        short state = 0;

        short start_of_supercycle = 0;
        short length_of_supercycle = 0;
        short max_length_of_supercycle = 0;

        short unused_shorts[] = new short[4];

        short Nmodules = 0;
        FE_RESOLVED_MODULE_S module[] = new FE_RESOLVED_MODULE_S[32];

        int expand(short buffer[], int i)
        {
            int Nshorts = 0;

            return(i += Nshorts);
        }

        int getLength()
        {
            int size = 6;

            return size;
        }

        short[] compress()
        {
            return(new short[getLength()]);
        }
    }

    /**
     * Working state for one timeline: the saved input, the resolved and played results, and the
     * placement diagnostics.
     */
    public static class FE_BUFFER_S
    {
        FE_SAVED_TIMELINE_S saved_timeline = null;
        FE_RESOLVED_TIMELINE_S resolved_timeline = null;
        FE_PLAYED_TIMELINE_S played_timeline = null;
        FE_PLACED_ELEMENT_S placed_element[] = null;
        FE_SHIFT_DIAGNOSTICS_S diagnostics[] = null;

        short is_active_device[] = null; // Device Indices Referenced By Device Attributes
        short NactiveDevices = 0; // Number Of Distinct Devices In is_active_device

        short diag_index = 0;
        short max_diag_index = 0;
        short Nelements = 0;
        short played_mod_index = 0;
        short cause_of_placement_failure = 0;

        short placement_failure_level[] = new short[2];
        short placement_failure_timeline[] = new short[2];
        short placement_failure_module[] = new short[2];
        short placement_failure_event[] = new short[2];
    }

    void setup_resolved_timeline(FE_BUFFER_S buffer, short timeline_tag)
    {
        // Index 0 holds the supercycle start and index 1 its length, which caps module end ticks
        // when nonzero. Index 2 is the width given to inner-timeline modules and defaults to 1.
        short suggested_values[] = {0, 0, 1};
        FE_SAVED_TIMELINE_S timeline = buffer.saved_timeline;

        //==========================================
        // Collect Distinct Devices Of Device Attributes
        //==========================================

        buffer.NactiveDevices = 0;
        // Unused slots stay -1. Only the first NactiveDevices entries are meaningful.
        buffer.is_active_device = new short[256];

        for (short index = 0; index < 256; index++)
        {
            buffer.is_active_device[index] = -1;
        }

        // Only attributes with source 3 add a device. The linear search keeps each device once, in
        // first-seen order. For example, devices 5, 7, 5 give [5, 7] and a count of 2.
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

        populate_timeline_devices(timeline);

        for (short index = 0; index < timeline.Nattributes; index++)
        {
            // If an id appears more than once, the last attribute wins.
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

        // These must be set before the modules are resolved, because each module reads them.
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
            // This has to run after the modules are resolved, since it reads their end ticks. For
            // example, end ticks 300 and 450 give a supercycle of 450.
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
        // The limit scales the lower of the maximum and desired rates by supercycle / 1500. For
        // example, rates 8 and 5 with a supercycle of 3000 give 5 * 3000 / 1500 = 10. The
        // supercycle is floored at 1 so a zero length still gives a defined limit.
        short boone_limit = (short) (int) ((float) (Math.min(gPlayingParameters.max_boone_rate,
                gPlayingParameters.desired_boone_rate) * supercycle) / 1500.0);
        short study_limit = (short) (int) ((float) (Math.min(gPlayingParameters.max_study_rate,
                gPlayingParameters.desired_study_rate) * supercycle) / 1500.0);

        // The rate limiting applies only to the outer buffer (tag -1).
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
                    // module_list holds the indices of modules with at least one estimated event.
                    // The study pass below reuses it, writing again from index 0.
                    module_list[Nboone_modules++] = index;
                }
            }

            if ((boone_bit8 != 0) && (boone_bit9 != 0) && (boone_events > boone_limit))
            {
                // Each listed module gets an equal share of the limit, truncated. For example, a
                // limit of 10 with 2 modules and at most 3 events per module gives 10 / 6 = 1.67,
                // so 1 repetition. The loop below uses the same formula, so the logged count
                // matches the one assigned.
                short repetitions = (short) (int) ((float) boone_limit / (Nboone_modules * max_boone_module_events));

                for (short index = 0; index < Nboone_modules; index++)
                {
                    short id = new_timeline.module[module_list[index]].id;

                    disp_log("DIAL DOWN MINIBOONE : Module [ " + id + " ] Repetitions Reduced To " + repetitions, 0, 1);
                }
            }

            // Every listed module gets the same count, whatever its own event estimate.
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
                study_events += module_events;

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
            // Synch ticks are floored at 1, so the modulo never divides by zero. For example, a
            // length of 1000 with 150 synch ticks leaves a remainder of 100, so the length becomes
            // 1050. This is done last, after the length has been taken from the attributes or from
            // the modules.
            short synch_ticks = (short) Math.max(gPlayingParameters.chl_synch_ticks, 1);
            short remainder = (short) (new_timeline.length_of_supercycle % synch_ticks);

            new_timeline.length_of_supercycle += (remainder != 0) ? (short) (synch_ticks - remainder) : (short) 0;
        }
    }

    /**
     * Derives width, repeat period, supercycle width, start, spacing, repetitions and end tick
     * from the module's attributes. Inner-timeline modules take their width from
     * suggested_values[2]. Placement types other than 1 to 3 leave the end tick and repetitions as
     * the extras set them.
     */
    void calculate_computed_attributes(FE_RESOLVED_MODULE_S new_module,short suggested_values[])
    {
        //==========================================
        // Recompute Module Diagnostics
        //==========================================

        if (new_module.is_inner_timeline != 0)
        {
            new_module.width = (short) suggested_values[2];
        }
        else
        {
            new_module.width = 0;
        }

        for (int j = 0; (new_module.is_inner_timeline == 0) && (j < new_module.Nelements); j++)
        {
            // A module's width is the widest element: delta + (repetitions - 1) + holdoff. For
            // example, delta 10, 3 repetitions and holdoff 5 give 17.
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
            new_module.supercycle_width = (short) suggested_values[2];
        }

        for (short j = 0; (new_module.is_inner_timeline == 0) && (j < new_module.Nelements); j++)
        {
            // Same as the width, except that holdoff counts only up to the ramp length of the
            // element's event.
            new_module.supercycle_width = (short) Math.max(new_module.supercycle_width,new_module.element[j].delta_ticks + Math.max(new_module.element[j].Nrepetitions - 1,0) + Math.min(new_module.element[j].holdoff_ticks,get_ramp_length(new_module.element[j].event)));
        }

        // A nonzero supercycle length caps the module's end tick. Zero means no cap.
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
            new_module.delta_ticks = (short) Math.max(new_module.delta_ticks,new_module.minimum_repeat_period);
        }

        if (new_module.maximum_repetitions != -1)
        {
            new_module.Nrepetitions = (short) Math.min(new_module.Nrepetitions,new_module.maximum_repetitions);
        }

        if (new_module.maximum_end_tick != -1)
        {
            new_module.end_tick = (short) Math.max(new_module.end_tick,new_module.maximum_end_tick);
        }

        // Recompute End Tick

        new_module.delta_ticks = (short) Math.max(new_module.delta_ticks,new_module.width);

        switch (new_module.type_of_placement)
        {
            // The end is start + repetitions * spacing. For example, start 100, spacing 50 and 10
            // repetitions end at 600. With a maximum end of 400, repetitions become (400 - 100) /
            // 50 = 6 and the end becomes 400.
            case 1:  // Start Tick, Spacing, Repetitions

                new_module.end_tick = (short) (new_module.start_tick + new_module.Nrepetitions * new_module.delta_ticks);

                if ((new_module.maximum_end_tick != -1) && (new_module.end_tick > new_module.maximum_end_tick))
                {
                    new_module.Nrepetitions = (short) (Math.max(new_module.maximum_end_tick - new_module.start_tick,0) / Math.max((short) new_module.delta_ticks,1));

                    new_module.end_tick = (short) (new_module.start_tick + new_module.Nrepetitions * new_module.delta_ticks);
                }
                break;

            // The period is the span divided by the repetitions. For example, 0 to 100 with 10
            // repetitions gives 10. If that is shorter than delta_ticks (say 30), repetitions drop
            // to 100 / 30 = 3 and the period becomes 33, which then replaces delta_ticks. With
            // zero repetitions, delta_ticks is kept.
            case 2:  // Start Tick, End Tick, Repetitions

                short period = 0;

                if (new_module.Nrepetitions != 0)
                {
                    period = (short) (Math.max(new_module.end_tick - new_module.start_tick,0) / new_module.Nrepetitions);
                }

                if ((period > 0) && (period < new_module.delta_ticks))
                {
                    if (new_module.delta_ticks != 0)
                    {
                        new_module.Nrepetitions = (short) (Math.max(new_module.end_tick - new_module.start_tick,0) / Math.max((short) new_module.delta_ticks,1));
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

            // Repetitions are span / spacing, with spacing floored at 1 and the result floored at
            // 0, then capped by maximum_repetitions when that is set.
            case 3:   // Start Tick, End Tick, Spacing

                new_module.Nrepetitions = (short) Math.max(0,(new_module.end_tick   - new_module.start_tick) / Math.max((short) new_module.delta_ticks,1));

                if (new_module.maximum_repetitions != -1)
                {
                    new_module.Nrepetitions = (short) Math.min(new_module.Nrepetitions,new_module.maximum_repetitions);
                }

                break;
        }
    }

    /**
     * Returns 1 without touching a buffer that already has a resolved timeline, and 0 after
     * building one. The played timeline is copied from the resolved timeline, so it must be built
     * after setup_resolved_timeline.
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

        // Clears any played, placement, diagnostic and device data left from before, so nothing
        // outlives the rebuild.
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

        // Module indices must fit both arrays: 32 resolved and 256 played.
        for (short i = 0; i < tmp_buf.resolved_timeline.Nmodules; i++)
        {
            tmp_buf.played_timeline.module[i] = new FE_PLAYED_MODULE_S();

            tmp_buf.played_timeline.module[i].id = tmp_buf.resolved_timeline.module[i].id;
            tmp_buf.played_timeline.module[i].state = tmp_buf.resolved_timeline.module[i].state;
            tmp_buf.played_timeline.module[i].is_ntf_on = tmp_buf.resolved_timeline.module[i].is_ntf_on;
            tmp_buf.played_timeline.module[i].width = tmp_buf.resolved_timeline.module[i].width;
            tmp_buf.played_timeline.module[i].Nelements = tmp_buf.resolved_timeline.module[i].Nelements;

            tmp_buf.played_timeline.module[i].element = new FE_PLAYED_ELEMENT_S[tmp_buf.resolved_timeline.module[i].Nelements];

            for(short j = 0; j < tmp_buf.resolved_timeline.module[i].Nelements; j++)
            {
                tmp_buf.played_timeline.module[i].element[j] = new FE_PLAYED_ELEMENT_S();

                // All 16 state entries are copied.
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
            // Each played module starts with no placements and room for 2048.
            tmp_buf.played_timeline.module[i].placement = new short[placement_capacity];
        }

        //==========================================
        // Populate Played Diagnostics
        //==========================================

        tmp_buf.max_diag_index = 1024;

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
     * Writes the entry at diag_index. A nonzero push_forward advances the index, capped at
     * max_diag_index - 1, so once full the last slot (1023) keeps being overwritten.
     */
    void update_diagnostics(FE_BUFFER_S tmp_buf, short cause_of_placement_failure, short desired_tick, short computed_tick, short module_id, short repetition_index, short index1_level, short index2_level, short index1_timeline, short index2_timeline, short index1_module, short index2_module, short index1_event, short index2_event, short push_forward)
    {
        tmp_buf.diagnostics[tmp_buf.diag_index].cause_of_placement_failure = cause_of_placement_failure;

        // A negative tick leaves the value already stored in this slot.
        if (desired_tick >= 0)
        {
            tmp_buf.diagnostics[tmp_buf.diag_index].desired_tick = desired_tick;
        }

        if (computed_tick >= 0)
        {
            tmp_buf.diagnostics[tmp_buf.diag_index].computed_tick = computed_tick;
        }

        // Module, repetition, level, timeline and module indices are stored plus one. Event
        // indices are stored as given.
        tmp_buf.diagnostics[tmp_buf.diag_index].module_index = (short) (module_id+1);

        tmp_buf.diagnostics[tmp_buf.diag_index].repetition_index = (short) (repetition_index+1);

        tmp_buf.diagnostics[tmp_buf.diag_index].levels_involved = (short) (merge2((short) (index1_level+1),(short) (index2_level+1)));

        tmp_buf.diagnostics[tmp_buf.diag_index].timelines_involved = (short) (merge2((short) (index1_timeline+1),(short) (index2_timeline+1)));

        tmp_buf.diagnostics[tmp_buf.diag_index].modules_involved = (short) (merge2((short) (index1_module+1),(short) (index2_module+1)));

        tmp_buf.diagnostics[tmp_buf.diag_index].events_involved = merge2((short) (index1_event),(short) (index2_event));

        tmp_buf.diag_index = (push_forward != 0) ? (short) Math.min(tmp_buf.diag_index + 1,tmp_buf.max_diag_index - 1) : tmp_buf.diag_index;
    }

    /**
     * When fixed_flag is set, only fixed types 0, 2 and 3 may change. Anything else logs a warning
     * and leaves the module unchanged. Field ids 16 to 21 address element attr_index1, and id 21
     * also state slot ev_index2 (0 to 15). Unknown ids are ignored.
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
                // Coupling counts as enabled only for a positive coupling index.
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

                // attr_index1 is passed as the element index, not as an event.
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
     * Returns the event to store in element old_event. A new_event of 0 keeps the current event.
     * Otherwise the first gEventSetup entry with that event supplies the element's
     * destination_index and new_event is returned. When no entry matches, the current event is
     * returned and destination_index is left as it was.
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

            // The search loop steps once past the matching entry before it exits, so this
            // decrement brings set_index back to that entry. When nothing matches, set_index is
            // left at Nevents - 1 but is not read, because event_ok stays false.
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
}
