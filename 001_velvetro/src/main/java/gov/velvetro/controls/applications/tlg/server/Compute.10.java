package gov.velvetro.controls.applications.tlg.server;

// Timeline buffer types and the routines that set up notch-filter data, resolve timelines
// and compute module attributes.
public class Compute {
    public FE_SETUP_S gFeSetup = null;
    public FE_PLAYING_PARAMETERS_S gPlayingParameters = null;
    public FE_GLOBAL_PARAMETERS_S gGlobalParameters = null;
    public FE_PLAYING_CONTROL_S gGlobalPlayingControl = null;
    public FE_DEVICE_SETTING_S[] gDeviceSetting = null;
    public short[] gLocation = null;
    public short[] gPlacement = null;

    public static class FE_PLAYED_TIMELINE_S {
        short status;
        short id;
        short state;
        short length_of_supercycle;
        short switching_length_of_supercycle;
        short Nrepetitions;
        short[] unused_shorts = new short[4];
        short Nmodules;
        FE_PLAYED_MODULE_S[] module = new FE_PLAYED_MODULE_S[256];

        int expand(short[] buffer, int offset) {
            return offset;
        }

        int getLength() {
            return 6;
        }

        short[] compress() {
            return new short[getLength()];
        }
    }

    public static class FE_RESOLVED_TIMELINE_S {
        short status;
        short id;
        short state;
        short start_of_supercycle;
        short length_of_supercycle;
        short switching_length_of_supercycle;
        short max_length_of_supercycle;
        short[] unused_shorts = new short[4];
        short Nmodules;
        FE_RESOLVED_MODULE_S[] module = new FE_RESOLVED_MODULE_S[32];

        int expand(short[] buffer, int offset) {
            return offset;
        }

        int getLength() {
            return 6;
        }

        short[] compress() {
            return new short[getLength()];
        }
    }

    public static class FE_BUFFER_S {
        FE_SAVED_TIMELINE_S saved_timeline = null;
        FE_RESOLVED_TIMELINE_S resolved_timeline = null;
        FE_PLAYED_TIMELINE_S played_timeline = null;
        FE_PLACED_ELEMENT_S[] placed_element = null;
        FE_SHIFT_DIAGNOSTICS_S[] diagnostics = null;
        short[] is_active_device = null;
        short NactiveDevices;
        short diag_index;
        short max_diag_index;
        short Nelements;
        short played_mod_index;
        short cause_of_placement_failure;
        short[] placement_failure_level = new short[2];
        short[] placement_failure_timeline = new short[2];
        short[] placement_failure_module = new short[2];
        short[] placement_failure_event = new short[2];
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
                study_pulse_count += repetition_adjustment;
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
            module.end_tick = (short) (Math.max(module.end_tick, module.maximum_end_tick));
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
}
