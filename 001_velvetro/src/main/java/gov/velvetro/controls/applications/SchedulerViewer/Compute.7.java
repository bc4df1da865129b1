package gov.velvetro.controls.applications.SchedulerViewer;

/**
 * The g-prefixed fields are shared working state. setup_globals allocates the arrays once, and
 * gGlobalParameters, gPlayingParameters and gRampSetting must be set before the methods that read
 * them.
 */
public class Compute {

    FE_PLAYING_PARAMETERS_S gPlayingParameters = null;
    FE_GLOBAL_PARAMETERS_S gGlobalParameters = null;
    FE_RAMP_SETTING_S[] gRampSetting = null;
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
    short[] gAvailableStudy = null;
    short[] gPlacedStudy = null;
    short[] gIsStudyPlaced = null;
    short[] gStudy = null;
    short[] gStudyPrePlacement = null;
    short[] gStudyPlacement = null;
    short[] gStudyFound = null;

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

        int expand(short[] data, int pos)
        {
            return(pos);
        }

        int getLength()
        {
            return(6);
        }

        short[] compress()
        {
            short[] data = new short[getLength()];
            return(data);
        }

    }

    public static class FE_PLAYED_TIMELINE_S
    {
        short status = 0;
        short id = 0;
        short state = 0;
        short length_of_supercycle = 0;
        short Nrepetitions = 0;
        short[] unused_shorts = new short[4];
        short Nmodules = 0;
        /**
         * Fixed capacity of 256 modules; expand_outer_buffer caps insertions to fit it.
         */
        FE_PLAYED_MODULE_S[] module = new FE_PLAYED_MODULE_S[256];

        int expand(short[] data, int pos)
        {
            return(pos);
        }

        int getLength()
        {
            return(6);
        }

        short[] compress()
        {
            short[] data = new short[getLength()];
            return(data);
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
        short[] unused_shorts = new short[4];
        short Nmodules = 0;
        /**
         * Fixed capacity of 32 modules.
         */
        FE_RESOLVED_MODULE_S[] module = new FE_RESOLVED_MODULE_S[32];

        int expand(short[] data, int pos)
        {
            return(pos);
        }

        int getLength()
        {
            return(6);
        }

        short[] compress()
        {
            short[] data = new short[getLength()];
            return(data);
        }

    }

    public static class FE_BUFFER_S
    {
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

    /**
     * Finds the adjacent pair of ntf_param[i][0] values that brackets repetition_period and
     * returns the nearer index. Example: entries 10 and 20 give i for 14 and i + 1 for 16. When no
     * pair brackets the period, the result is the last index, Nntfparameters - 1, even for a
     * period below the first entry. With fewer than two entries the result is 0.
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

    void setup_globals()
    {
        int size = 4096;
        // allocate only once
        if(gLocation != null) {
            return;
        }
        // gLocation is twice the size of the others, 8192 entries.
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
     * Sums Nrepetitions over the elements whose destination_index equals type and, when fb_number
     * is nonzero, whose event equals fb_number. Example: elements (type 1, event 29, 3
     * repetitions) and (type 1, event 23, 2) give 5 for fb_number 0 and 3 for fb_number 29.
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

    short count_events(short user, FE_BUFFER_S buffer, short type, short fb_number)
    {
        short event_counter = 0;
        for(short i = 0; i < buffer.played_timeline.Nmodules; i++) {
            short repetitions = buffer.played_timeline.module[i].Nplacements;
            // Each module's count is multiplied by its number of placements. The compound
            // assignment narrows to short, so totals above 32767 wrap.
            event_counter += (repetitions * count_module_events(user, buffer, i, type, fb_number));
        }
        return(event_counter);
    }

    short estimate_events(FE_BUFFER_S buffer, short type, short fb_number)
    {
        short event_counter = 0;
        for(short i = 0; i < buffer.resolved_timeline.Nmodules; i++) {
            short repetitions = buffer.resolved_timeline.module[i].Nrepetitions;
            // Same rule on the resolved timeline, weighted by each module's Nrepetitions instead
            // of its placements.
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
     * Attribute ids up to 14 match on id alone, ids from 16 must also match element_index, and id
     * 15 never matches. The first match wins, and 0 is returned when none does.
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
     * Reads all 64 entries of gRampSetting, so it must hold 64 non-null entries. The first event
     * match wins, and the length defaults to 1.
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
     * Inserts the played modules of ext_buffer after position module_pos of target_buffer and
     * shifts their placements by sc_length. With delta 0 the first inserted module overwrites the
     * module at module_pos, so the count grows by one less. Example with 5 target modules,
     * module_pos 2 and 3 external ones: with delta nonzero the copies go to slots 3 to 5, old 3
     * and 4 move to 6 and 7, and the count becomes 8. With delta 0 the copies go to slots 2 to 4,
     * old 3 and 4 move to 5 and 6, and the count becomes 7.
     */
    void expand_outer_buffer(FE_BUFFER_S target_buffer, FE_BUFFER_S ext_buffer, short sc_length, short module_pos, short delta)
    {
        short NewNmodules = target_buffer.played_timeline.Nmodules;
        short OldNmodules = ext_buffer.played_timeline.Nmodules;
        int off_by_one = (delta != 0) ? 0 : 1;
        short reference_module = (short)((delta != 0) ? (module_pos - 0) : module_pos);
        // The played module array holds 256 entries, so external modules beyond the free room are
        // dropped.
        short Nmodules = (short)Math.min(OldNmodules, 256 - NewNmodules);
        // make room for the inserted modules
        for(short j = (short)(NewNmodules - 1); j > reference_module; j--) {
            target_buffer.played_timeline.module[Nmodules + j - (off_by_one)] = target_buffer.played_timeline.module[j];
        }
        for(short j = 0; j < Nmodules; j++) {
            if((delta != 0) || (j != 0)) {
                // The shift above moves references, so this slot still points at a module that now
                // also sits higher up. A fresh object keeps the copy from overwriting it. With
                // delta 0 the first copy goes into the existing module at module_pos.
                target_buffer.played_timeline.module[j + module_pos + 1 - (off_by_one)] = new FE_PLAYED_MODULE_S();
            }
            copy_played_module(ext_buffer.played_timeline.module[j], target_buffer.played_timeline.module[j + module_pos + 1 - (off_by_one)]);
            for(short p = 0; p < target_buffer.played_timeline.module[j + module_pos + 1 - (off_by_one)].Nplacements; p++) {
                target_buffer.played_timeline.module[j + module_pos + 1 - (off_by_one)].placement[p] += sc_length;
            }
        }
        target_buffer.played_timeline.Nmodules += (Nmodules - (off_by_one));
        target_buffer.played_mod_index += (Nmodules - (off_by_one));
        // Sized for the case where no external device is already present.
        short[] new_active = new short[target_buffer.NactiveDevices + ext_buffer.NactiveDevices];
        for(int u = 0; u < target_buffer.NactiveDevices; u++) {
            new_active[u] = target_buffer.is_active_device[u];
        }
        target_buffer.is_active_device = new_active;
        // merge the active devices without duplicates
        for(int u = 0; u < ext_buffer.NactiveDevices; u++) {
            int used = 0;
            short j = 0;
            // The scan also covers devices appended earlier in this loop, so a device repeated
            // inside ext_buffer is added once.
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
     * Walks the resolved timeline depth first, descending into inner timelines. Starting at
     * start_index, it writes 1 for each module that is selected and selectable and 0 for any
     * other. Returns the next free index, so selected_modules must fit every leaf module.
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
        return((short)ptr);
    }

    /**
     * Builds one (module, placement) pair per placement and sorts the pairs by the tick of each
     * placement's first type 0, event 18 event. It then keeps the pairs whose module has type 0, 1
     * or 2 events. On return, indexes holds the kept pairs, temp_array their raw placement ticks
     * and module_placement[0] their count.
     */
    void order_module_placement(short user, FE_BUFFER_S inner_buffer, short[] module_placement, short[] indexes, short[] temp_array)
    {
        FE_PLAYED_TIMELINE_S timeline = inner_buffer.played_timeline;
        short counter = 0;
        for(short i = 0; i < timeline.Nmodules; i++) {
            for(short j = 0; j < timeline.module[i].Nplacements; j++) {
                indexes[2 * counter + 0] = i;
                indexes[2 * counter + 1] = j;
                // A module with no such event adds 0 instead of -1.
                temp_array[counter] = (short)(timeline.module[i].placement[j] + Math.max(find_event(timeline.module[i], (short)0, (short)0, (short)18), 0));
                // The counter wraps at 4096, so indexes needs 8192 entries and temp_array 4096.
                // Further placements overwrite earlier ones.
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
        for(short i = 0; i < counter; i++) {
            short mod = indexes[2 * i + 0];
            short placement = indexes[2 * i + 1];
            // The sort key included the first-event offset; from here on temp_array holds the
            // plain placement tick.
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
                // Nmodules never passes i, so this in-place compaction reads nothing it has
                // already overwritten.
                indexes[2 * Nmodules + 0] = indexes[2 * i + 0];
                indexes[2 * Nmodules + 1] = indexes[2 * i + 1];
                temp_array[Nmodules] = temp_array[i];
                Nmodules++;
            }
        }
        module_placement[0] = (short)Nmodules;
    }

    /**
     * Returns 1 when the module has a type 0 event with number 18, else 0.
     */
    short is_valid_module(FE_PLAYED_MODULE_S module)
    {
        short placement = find_event(module, (short)0, (short)0, (short)18);
        return((placement >= 0) ? (short)1 : (short)0);
    }

    /**
     * Returns the tick of the event_occurrence-th matching event, counting from 0. Each repetition
     * r of an element counts as one event at delta_ticks + r, and fb_number 0 matches any event of
     * the type. If that occurrence is never reached, the time of the last match is returned, or -1
     * when nothing matches; callers pass -1 to get the last match. Example: one matching element
     * with delta_ticks 10 and 3 repetitions gives 10, 11 and 12, so occurrence 1 returns 11 and
     * occurrence -1 returns 12.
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
        return((short)event_time);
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
        short event_min = 0;
        // Nplacements must be positive because it is the divisor of the modulo below. For the last
        // placement the next index wraps to 0, but the gap is measured to max_length_of_supercycle
        // instead.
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
        // The left extreme is the first type 0, event 18 tick, at least 0. The right extreme is
        // the latest tick among type 0 event 18 and any type 1 or 2 event, or -1 when there is
        // none.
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
        short bucket_tag1 = (short)(gPlayingParameters.boone_tag & 4096);
        short bucket_tag2 = (short)(gPlayingParameters.boone_tag & 8192);
        // The bucket is not lit when tag bit 4096 is clear and the module has type 1 or 2 event 29
        // entries, or when bit 8192 is clear and it has event 23 entries. Otherwise it is lit.
        is_bucket_lit_tmp = (((bucket_tag1 == 0) && (apb_events_placed_current != 0)) || ((bucket_tag2 == 0) && (fb23_events_placed_current != 0))) ? 0 : 1;
        // Gap from one tick after this placement's last event to the next placement's first event.
        // Example: placement 100, right extreme 20, next placement 150 with left extreme 5 gives
        // 150 + 5 - 100 - 20 - 1 = 34 and a right edge of 121.
        short rem_distance_right = (last_placement == 1) ? (short)(max_length_of_supercycle - placement[0] - extreme_right[0] - 1) : (short)(placement[1] + extreme_left[1] - placement[0] - extreme_right[0] - 1);
        if(rem_distance_right >= 0) {
            placement_right_edge[0] = (short)(placement[0] + extreme_right[0] + 1);
        }
        else {
            // A negative gap means the placements overlap. The gap is then taken from the end of
            // the next placement to this one's first event, and the edge becomes that end.
            rem_distance_right = (short)(placement[0] + extreme_left[0] - placement[1] - extreme_right[1] - 1);
            placement_right_edge[0] = (short)(placement[1] + extreme_right[1] + 1);
        }
        apb_events_placed[0] = (short)apb_events_placed_current;
        is_bucket_lit[0] = (short)is_bucket_lit_tmp;
        return((short)rem_distance_right);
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
        // Same rule as in get_available_boone, read from study_tag.
        is_bucket_lit_tmp = (((bucket_tag1 == 0) && (apb_events_placed_current != 0)) || ((bucket_tag2 == 0) && (fb23_events_placed_current != 0))) ? 0 : 1;
        short rem_distance_right = (short)((last_placement != 0) ? (max_length_of_supercycle - placement[0] - extreme_right[0] - 1) : (placement[1] + extreme_left[1] - placement[0] - extreme_right[0] - 1));
        if(rem_distance_right >= 0) {
            placement_right_edge[0] = (short)(placement[0] + extreme_right[0] + 1);
        }
        else {
            rem_distance_right = (short)(placement[0] + extreme_left[0] - placement[1] - extreme_right[1] - 1);
            placement_right_edge[0] = (short)(placement[1] + extreme_right[1] + 1);
        }
        // This variant reports the count of event 23 entries, where get_available_boone reports
        // event 29 entries.
        apb_events_placed[0] = (short)fb23_events_placed_current;
        is_bucket_lit[0] = (short)is_bucket_lit_tmp;
        return((short)rem_distance_right);
    }

    /**
     * Appends one generated module to each of the saved, resolved and played timelines. Each count
     * is raised before the store, so past 32 resolved or 256 played modules the call throws with
     * that count already raised.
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
        played_timeline.module[index_played] = (FE_PLAYED_MODULE_S)get_generated_module((short)3, module_id, sc_length, module_version, params);
    }

}
