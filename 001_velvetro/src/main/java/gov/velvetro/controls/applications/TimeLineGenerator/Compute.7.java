package gov.velvetro.controls.applications.TimeLineGenerator;

public class Compute {

    /**
     * Read for rates, tags and the settings packed into unused. setup_boone_and_study also writes
     * the spacing into unused[6] and unused[7], and its results into bs_duty and the computed
     * rates.
     */
    FE_PLAYING_PARAMETERS_S gPlayingParameters = null;
    FE_PLAYING_CONTROL_S gGlobalPlayingControl = null;
    /**
     * Shared scratch arrays for setup_boone_and_study, which must be allocated before the call;
     * those cleared there need at least 4096 entries.
     */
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

    public static class FE_PLAYED_TIMELINE_S {//will be used to hold the played timeline internally

        short status;
        short id;
        short state;
        short length_of_supercycle;
        short switching_length_of_supercycle;
        short Nrepetitions;

        short unused_shorts[];
       
        short Nmodules;
        FE_PLAYED_MODULE_S module[];

        public FE_PLAYED_TIMELINE_S() {
            status = 0;
            id = 0;
            state = 0;
            length_of_supercycle = 0;
            switching_length_of_supercycle = 0;
            Nrepetitions = 0;

            unused_shorts = new short[4];
            Nmodules = 0;            
            // Room for 256 modules, left null; Nmodules counts those in use.
            module = new FE_PLAYED_MODULE_S[256];
        }

        // nothing is read from the array; the start index is returned unchanged
        int expand(short[] devboard, int baseidx) {
            int idx = baseidx;

            return idx;
        }

        // get array length
        int getLength() {
            // Fixed at six regardless of Nmodules, so compress() output does not grow with the
            // module list.
            return 6;
        }

        // returns a zero-filled array of getLength() shorts
        short[] compress() {
            short[] devboard = new short[getLength()];
            
            return devboard;
        }
    }

    public static class FE_BUFFER_S {//these are local buffers to hold various similar structures and variables in the tline generation

        FE_SAVED_TIMELINE_S saved_timeline;
        FE_RESOLVED_TIMELINE_S resolved_timeline;
        FE_PLAYED_TIMELINE_S played_timeline;


        FE_PLACED_ELEMENT_S placed_element[];
        FE_SHIFT_DIAGNOSTICS_S diagnostics[];

        short is_active_device[];
        short NactiveDevices;

        short diag_index;
        short max_diag_index;
        short Nelements;
        short played_mod_index;
        short cause_of_placement_failure;
        short placement_failure_level[];
        short placement_failure_timeline[];
        short placement_failure_module[];
        short placement_failure_event[];

        /**
         * All references start null; played_timeline must be set before setup_boone_and_study
         * reads the supercycle length from it.
         */
        public FE_BUFFER_S() {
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
                   
            // Each failure record has two entries.
            placement_failure_level = new short[2];
            placement_failure_timeline = new short[2];
            placement_failure_module = new short[2];
            placement_failure_event = new short[2];
        }
    }

    /**
     * Adds MiniBoone and study pulses and modules to the played timeline until the rates in
     * gPlayingParameters are met or no window takes more. Returns 2 when a rate check fails,
     * except on timeline 1 while booting, and 0 otherwise. Needs buffer.played_timeline and
     * gPlayingParameters set, and gGlobalPlayingControl set for any timeline other than 0.
     */
    int setup_boone_and_study(short tline_idx, FE_BUFFER_S buffer) {
        int status = 0;
        FE_PLAYED_TIMELINE_S slice = buffer.played_timeline;

        short max_booster_rate = gPlayingParameters.max_booster_rate;
        short max_boone_rate = gPlayingParameters.max_boone_rate;

        //boone tag
        short boone_tag = gPlayingParameters.boone_tag;
        // Tag bits: the low 7 (0 to 127) cap pulses per window and per module; 0x80 selects module
        // counting; 0x100 enables the rate check (and, for study, all placement); 0x400 enables
        // pulse placement; 0x800 enables module placement; 0x4000 and 0x8000 feed the end markers.
        short boone_flag_1 = (short) (boone_tag & 0x007f);
        short boone_flag_2 = (short) (boone_tag & 0x0080);
        short boone_flag_3 = (short) (boone_tag & 0x0100);
        short boone_flag_4 = (short) (boone_tag & 0x0400);
        short boone_flag_5 = (short) (boone_tag & 0x0800);
        short boone_flag_6 = (short) (boone_tag & 0x4000);
        short boone_flag_7 = (short) (boone_tag & 0x8000);
        short desired_boone_rate = gPlayingParameters.desired_boone_rate;
        // Offsets are 4-bit fields of unused[3]: MiniBoone in bits 0-3 and study in bits 4-7, so 0
        // to 15 ticks.
        short boone_offset = (short) ((gPlayingParameters.unused[3] & 0x000f) / 1);
        // when set, the study pulses are placed before the boone pulses
        short boone_rate_limit = (short) ((gPlayingParameters.unused[3] & 0x0100) / 256);
        // Bits 0-14 give a fixed spacing, and bit 15 selects the computed spacing instead. With
        // both clear, windows are not split.
        short boone_rate = (short) (gPlayingParameters.unused[4] & 0x7fff);
        short boone_use_computed_rate = (short) ((gPlayingParameters.unused[4] & 0x8000) / 32768);

        //study tag
        short max_study_rate = gPlayingParameters.max_study_rate;
        short study_tag = gPlayingParameters.study_tag;
        short study_flag_1 = (short) (study_tag & 0x007f);
        short study_flag_2 = (short) (study_tag & 0x0080);
        short study_flag_3 = (short) (study_tag & 0x0100);
        short study_flag_4 = (short) (study_tag & 0x0400);
        short study_flag_5 = (short) (study_tag & 0x0800);
        short desired_study_rate = gPlayingParameters.desired_study_rate;
        short study_flag_6 = (short) (study_tag & 0x4000);
        short study_flag_7 = (short) (study_tag & 0x8000);
        short study_offset = (short) ((gPlayingParameters.unused[3] & 0x00f0) / 16);
        short study_rate = (short) (gPlayingParameters.unused[5] & 0x7fff);
        short study_use_computed_rate = (short) ((gPlayingParameters.unused[5] & 0x8000) / 32768);

        //other misc parameters
        short booster_available = gPlayingParameters.unused[8] == 0 ? (short) 0
                : (short) (gPlayingParameters.unused[8] & 0x00ff);
        int no_booster_available = booster_available == 0 ? 1 : 0;

        short boone_count = 0;
        short study_count = 0;
        short boone_placed_before = 0;
        short study_placed_before = 0;

        short length_of_supercycle = slice.length_of_supercycle;
        short Nmodules = slice.Nmodules;

        // convert the rates (per 1500 ticks) into pulse counts for this supercycle
        short booster_rate = (short) (int) ((float) (max_booster_rate * length_of_supercycle) / 1500.0);
        short max_boone_pulses = (short) (int) ((float) (max_boone_rate * length_of_supercycle) / 1500.0);
        short desired_boone_pulses = (short) (int) ((float) (desired_boone_rate * length_of_supercycle) / 1500.0);
        short max_study_pulses = (short) (int) ((float) (max_study_rate * length_of_supercycle) / 1500.0);
        short desired_study_pulses = (short) (int) ((float) (desired_study_rate * length_of_supercycle) / 1500.0);

        // Local names for the shared arrays; writes through them land in the fields.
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

        // One-element array so order_module_placement can hand back the window count.
        short[] placement_count = {0};
        int max_placements = 4096;
        short[] selected_modules = new short[256];
        short[] valid_module = new short[256];
        int is_timeline_1 = tline_idx == 1 ? 1 : 0;
        short is_booting = gPlayingParameters.is_booting;

        //do some quick checks to see if it is possible to intialize this board
        short total_booster_count = (short) (count_events(tline_idx, buffer, (short) 0, (short) 0)
                + count_events(tline_idx, buffer, (short) 1, (short) 0)
                - count_events(tline_idx, buffer, (short) 1, (short) 17)
                + count_events(tline_idx, buffer, (short) 2, (short) 0)
                - count_events(tline_idx, buffer, (short) 2, (short) 17));
        short total_miniboone_count = (short) (count_events(tline_idx, buffer, (short) 1, (short) 29)
                + count_events(tline_idx, buffer, (short) 2, (short) 29));
        short total_study_count = (short) (count_events(tline_idx, buffer, (short) 1, (short) 23)
                + count_events(tline_idx, buffer, (short) 2, (short) 23));
        // Only the first failing check is logged, in the order booster, MiniBoone, study. The
        // MiniBoone and study checks apply only when their 0x100 tag bit is set.
        int tline_will_exceed_max_booster_rate = total_booster_count > booster_rate ? 1 : 0;
        int tline_will_exceed_max_boone_rate = boone_flag_3 != 0
                && total_miniboone_count > Math.min(desired_boone_pulses, max_boone_pulses) ? 1 : 0;
        int tline_will_exceed_max_study_rate = study_flag_3 != 0
                && total_study_count > Math.min(desired_study_pulses, max_study_pulses) ? 1 : 0;

        for (short j = 0; j < 256; j++) {
            valid_module[j] = 0;
            selected_modules[j] = 0;
        }

        if (tline_will_exceed_max_booster_rate != 0) {
            disp_log("BOOSTER CONSTRAINT FAILURE : Generated " + total_booster_count + "  > Maximum " + booster_rate, 0, 1);
            // Only timeline 1 while booting continues past a failed check; the failure is still
            // logged.
            if (is_timeline_1 == 0 || is_booting == 0) {
                return 2;
            }
        } else if (tline_will_exceed_max_boone_rate != 0) {
            disp_log("MINIBOONE CONSTRAINT FAILURE : Generated " + total_miniboone_count + "  > Maximum " + desired_boone_pulses, 0, 1);
            if (is_timeline_1 == 0 || is_booting == 0) {
                return 2;
            }
        } else if (tline_will_exceed_max_study_rate != 0) {
            disp_log("STUDY CONSTRAINT FAILURE : Generated " + total_study_count + "  > Maximum " + desired_study_pulses, 0, 1);
            if (is_timeline_1 == 0 || is_booting == 0) {
                return 2;
            }
        }

        //what are the final MINIBOONE and study rates?
        short boone_n = (short) Math.min(desired_boone_pulses, max_boone_pulses);
        short study_n = (short) Math.min(desired_study_pulses, max_study_pulses);

        //how many more MINIBOONE or study pulses do we need?
        short boone_rate_placement = (short) (boone_n - total_miniboone_count);
        short study_rate_placement = (short) (study_n - total_study_count);
        // Starts at the existing booster load and grows with every MiniBoone or study pulse
        // placed, so booster_rate bounds both together.
        short booster_boone_count = total_booster_count;

        // find all the beamline allowed boone devices and get their available boone rates
        if (boone_rate_limit == 0 && is_timeline_1 != 0 && boone_rate_placement > 0
                && (boone_flag_4 != 0 || boone_flag_5 != 0)) {
            short icount = 0;
            // gBoone, gStudy and the other cleared arrays must hold at least 4096 entries.
            for (short j = 0; j < 4096; j++) {
                gBoone[j] = 0;
            }
            init_bnb(buffer);
            order_module_placement(tline_idx, buffer, placement_count, gLocation, gPlacement);
            for (; icount < placement_count[0]; icount++) {
                // Each window's available ticks are reduced by the offset.
                gAvailableBoone[icount] = (short) (get_available_boone(tline_idx, buffer, icount, placement_count[0],
                        gLocation, gPlacement, slice.length_of_supercycle, gPlacedBoone, gBooneFound, gBooneBsFound,
                        gIsBoonePlaced) - boone_offset);
            }
        }

        // place the MINIBOONE pulses one by one
        if (boone_rate_limit == 0 && is_timeline_1 != 0 && boone_flag_4 != 0 && boone_rate_placement > 0) {
            int search_complete = 0;
            short Ninserted = 0;
            get_selected_modules(tline_idx, buffer, (short) 0, selected_modules);
            // valid_module is indexed by module number, taken from the even entries of gLocation.
            for (short j = 0; j < slice.Nmodules; j++) {
                valid_module[j] = selected_modules[j] != 0 && is_valid_module(slice.module[j]) != 0 ? (short) 1 : (short) 0;
            }
            // Together with the update after the loop, this leaves boone_placed_before equal to
            // the pulses this pass added. Example: a booster count of 10 and 3 inserted gives -10
            // here and 3 afterwards.
            short window_start = (short) (boone_placed_before - booster_boone_count);
            // Round robin: each sweep adds at most one pulse per window. The loop ends once a full
            // sweep adds none or the need is met.
            while (Ninserted < boone_rate_placement && search_complete == 0) {
                search_complete = 1;
                for (short k = 0; k < placement_count[0] && Ninserted < boone_rate_placement; k++) {
                    short el_card = gLocation[2 * k + 0];
                    // A window whose gIsBoonePlaced entry is 0 gets a cap of 0 and takes no
                    // pulses.
                    short placement_flag = (short) (gAvailableBoone[k] * gIsBoonePlaced[k]);
                    // Per-window caps: gBoone[k] stays below the available ticks, below
                    // booster_available minus gBooneBsFound[k] (unless booster_available is 0),
                    // and below flag_1 minus gBooneFound[k].
                    int is_boone_placeable = booster_boone_count < booster_rate && valid_module[el_card] != 0
                            && gBoone[k] < placement_flag
                            && (no_booster_available == 1 || gBoone[k] < booster_available - gBooneBsFound[k])
                            && gBoone[k] < boone_flag_1 - gBooneFound[k] ? 1 : 0;
                    if (is_boone_placeable != 0
                            && valid_window((short) (gPlacedBoone[k] + gBoone[k] - 1), length_of_supercycle) != 0) {
                        // Inside this branch is_boone_placeable is nonzero, so each conditional
                        // takes its first arm.
                        gBoone[k] = is_boone_placeable != 0 ? (short) (gBoone[k] + 1) : gBoone[k];
                        Ninserted = is_boone_placeable != 0 ? (short) (Ninserted + 1) : Ninserted;
                        search_complete = search_complete != 0 && is_boone_placeable == 0 ? 1 : 0;
                        if (is_boone_placeable != 0) {
                            // Slots wrap at max_placements, so past 4096 pulses earlier entries
                            // are overwritten.
                            short slot = (short) ((Ninserted - 1) % max_placements);
                            booster_boone_count++;
                            gBoonePlacement[slot] = (short) (gPlacedBoone[k] + gBoone[k] - 1);
                        }
                    }
                }
            }
            boone_rate_placement -= Ninserted;
            boone_placed_before = (short) (window_start + booster_boone_count);
            // Sets the entry just past the last module as a marker: 1 only when study_flag_6 is
            // set and the MiniBoone need is met.
            valid_module[slice.Nmodules] = study_flag_6 != 0 && boone_rate_placement <= 0 ? (short) 1 : (short) 0;
            boone_count = Ninserted;
            // Kept aside because the module pass below rewrites gBoonePlacement.
            for (short k = 0; k < boone_count; k++) {
                gBoonePrePlacement[k] = gBoonePlacement[k];
            }
            // Pulses are committed here only when they alone meet the need. Otherwise they wait in
            // gBoonePrePlacement for the module pass below, which commits them once the need is
            // met.
            if (boone_rate_placement <= 0) {
                add_modules(tline_idx, buffer, (short) -1, boone_count, gBoonePrePlacement, slice.length_of_supercycle);
            }
            String TEMP_NAME_2 = "PLACEMENT : " + boone_count + " MiniBoone Pulses Placed";
            if (boone_rate_placement <= 0) {
                disp_log(TEMP_NAME_2, 0, 1);
            }
        }

        // place the MINIBOONE modules
        if (boone_rate_limit == 0 && is_timeline_1 != 0 && boone_flag_5 != 0 && boone_rate_placement > 0) {
            short Ninserted = 0;
            int search_complete = 0;
            // rebuild the free windows between the placed modules
            for (short j = 0; j < placement_count[0] + 1; j++) {
                short k = (short) (placement_count[0] - j);
                gPlacedBoone[k] = k == 0 ? (short) 0 : (short) (gPlacedBoone[k - 1] + gBoone[k - 1]);
                gAvailableBoone[k] = k == 0 ? (short) (gPlacement[k] - boone_offset)
                        : (short) (gAvailableBoone[k - 1] - gBoone[k - 1]);
            }
            if (placement_count[0] == 0) {
                gPlacedBoone[0] = 0;
                gAvailableBoone[0] = (short) (slice.length_of_supercycle - boone_offset);
            }
            if (boone_use_computed_rate != 0 || boone_rate > 0) {
                // split the free windows into pieces of a fixed spacing
                short min_spacing = (short) (2 + 2 * boone_offset);
                // Computed spacing spreads flag_1-sized groups over the supercycle. Example:
                // flag_1 of 4, length 600 and 10 still needed give 240, clamped to between
                // min_spacing and the supercycle length. The divisor is positive because this
                // block requires boone_rate_placement > 0.
                short spacing = boone_use_computed_rate != 0
                        ? (short) Math.min(Math.max(boone_flag_1 * length_of_supercycle / boone_rate_placement, min_spacing),
                                length_of_supercycle)
                        : (short) Math.max(boone_rate, min_spacing);
                short[] gAvailable = this.gAvailable;
                short[] gPlaced = this.gPlaced;
                short Nsplit = 0;
                short j = 0;
                // The chosen spacing is written back into the shared parameters, unused[6] for
                // MiniBoone and unused[7] for study.
                gPlayingParameters.unused[6] = spacing;
                // The split rewrites gAvailableBoone and gPlacedBoone in place, and Nsplit can run
                // ahead of k, so the windows are read from these copies.
                for (; j < placement_count[0] + 1; j++) {
                    gAvailable[j] = gAvailableBoone[j];
                    gPlaced[j] = gPlacedBoone[j];
                }
                for (short k = 0; k < placement_count[0] + 1; k++) {
                    int has_remainder = gAvailable[k] % spacing != 0 ? 1 : 0;
                    // Ceiling division. Example: a 250-tick window with spacing 100 and offset 2
                    // becomes pieces of 98, 98 and 50 ticks, starting 0, 100 and 200 past the
                    // window start.
                    short Nparts = (short) (gAvailable[k] / spacing + has_remainder);
                    if (gAvailable[k] > 0 && Nparts > 0) {
                        for (short m = 0; m < Nparts; m++) {
                            gAvailableBoone[Nsplit] = m < Nparts - 1 ? (short) (spacing - boone_offset)
                                    : (short) (gAvailable[k] - m * spacing);
                            gPlacedBoone[Nsplit] = (short) (gPlaced[k] + m * spacing);
                            // Capped at 4095, so once the table is full, further pieces overwrite
                            // the last slot.
                            Nsplit = (short) Math.min(Nsplit + 1, max_placements - 1);
                        }
                    }
                }
                // Stored as the last index rather than a count, because the window loops below run
                // to placement_count[0] inclusive. With no pieces, the old value is kept.
                placement_count[0] = Nsplit > 0 ? (short) (Nsplit - 1) : placement_count[0];
            }
            for (short j = 0; j < 4096; j++) {
                gBoone[j] = 0;
            }
            short extra_pulses;
            short count_modules;
            // With boone_flag_2 set, each module counts as one inside a sweep, and its other
            // module_pulses - 1 are added when the sweep ends. The stop test inside a sweep
            // therefore lags, and a sweep can place more modules than the need alone would allow.
            // Either way, each module ends up counted as module_pulses.
            for (; Ninserted < boone_rate_placement && search_complete == 0;
                    Ninserted += count_modules != 0 ? extra_pulses : (short) 0) {
                extra_pulses = 0;
                count_modules = boone_flag_2;
                search_complete = 1;
                for (short k = 0; k < placement_count[0] + 1 && Ninserted < boone_rate_placement; k++) {
                    short offset = boone_offset;
                    int pulses_per_module = 2;
                    // A module takes 2 pulses plus the offset and reserves flag_1 - 1 further
                    // ticks. Example: offset 1 and flag_1 of 4 give width 3 and span 6.
                    short module_width = (short) (pulses_per_module + offset);
                    short module_span = (short) (module_width + boone_flag_1 - 1);
                    // gBoone[k] / module_width is the number of modules already in window k. room
                    // is the ticks left after their spans, capped at max(flag_1, width).
                    short room = (short) Math.min(
                            Math.max(gAvailableBoone[k] - module_span * (gBoone[k] / module_width), 0),
                            Math.max(boone_flag_1, module_width));
                    // Pulses credited for this module, at most flag_1. Example: 20 ticks, width 3,
                    // span 6 and one module already in give 20 - 3 + 1 - 6 = 12, so 4 with flag_1
                    // of 4.
                    short module_pulses = (short) Math.min(
                            Math.max(gAvailableBoone[k] - module_width + 1 - module_span * (gBoone[k] / module_width), 0),
                            boone_flag_1);
                    // A module uses two booster pulses, so at least two must remain under
                    // booster_rate.
                    int is_placeable = booster_boone_count < booster_rate - pulses_per_module + 1
                            && gAvailableBoone[k] >= module_width
                            && gBoone[k] <= gAvailableBoone[k] - module_width && room >= module_width ? 1 : 0;
                    gBoone[k] = is_placeable != 0 ? (short) (gBoone[k] + module_width) : gBoone[k];
                    Ninserted = is_placeable != 0 ? count_modules != 0 ? (short) (Ninserted + 1)
                            : (short) (Ninserted + module_pulses) : Ninserted;
                    search_complete = search_complete != 0 && is_placeable == 0 ? 1 : 0;
                    // The booster count grows by two per module, whatever module_pulses is.
                    booster_boone_count += is_placeable != 0 ? pulses_per_module : 0;
                    extra_pulses += is_placeable != 0 ? (short) (module_pulses - 1) : (short) 0;
                }
            }
            // spread the modules evenly over each window
            short Nplaced = 0;
            for (short k = 0; k < placement_count[0] + 1; k++) {
                if (gBoone[k] > 0) {
                    short offset = boone_offset;
                    short module_width = (short) (2 + offset);
                    short module_span = (short) (module_width + boone_flag_1 - 1);
                    // Modules are centred with equal gaps. Example: 40 ticks and 3 modules of span
                    // 6 leave 22 free, so the gap is 22 / 4 = 5 and the margin is (22 % 4) / 2 =
                    // 1; with offset 1 the starts fall at 7, 18 and 29.
                    short Nfit = (short) (gBoone[k] / module_width);
                    short available = gAvailableBoone[k];
                    short leftover = (short) (available - Nfit * module_span);
                    // If the spans do not fit, the first module goes at the window start plus the
                    // offset. The rest are packed with no gap after a margin equal to the
                    // remaining free ticks.
                    int fits = leftover >= 0 ? 1 : 0;
                    short Nspaced = fits != 0 ? Nfit : (short) (Nfit - 1);
                    short free_ticks = (short) (available - Nspaced * module_span);
                    short gap = fits != 0 ? (short) (free_ticks / (Nspaced + 1)) : (short) 0;
                    short margin = fits != 0 ? (short) (free_ticks % (Nspaced + 1) / 2) : (short) (module_span + leftover);
                    short m = 0;
                    if (fits == 0) {
                        short slot = Nplaced;
                        Nplaced++;
                        gBoonePlacement[(short) (slot % max_placements)] = (short) (gPlacedBoone[k] + offset);
                    }
                    while (m < Nspaced) {
                        gBoonePlacement[(short) (Nplaced % max_placements)] = (short) (gPlacedBoone[k] + margin + gap + offset
                                + m * (gap + module_span));
                        m++;
                        Nplaced++;
                    }
                }
            }
            short remaining = (short) (boone_rate_placement - Nplaced);
            // When modules still leave a shortfall, the uncommitted pulse-pass pulses are added
            // back to the need, because the retry passes below place pulses from scratch. Example:
            // need 6 after the pulse pass of 4 pulses, 5 modules placed, remaining 1, so the need
            // becomes 1 + 4 = 5.
            boone_rate_placement = (short) (remaining + (remaining <= 0 ? (short) 0 : boone_count));
            // In the same case, the pulse-pass pulses (boone_placed_before) leave the booster
            // count, while the two booster pulses per placed module stay counted.
            booster_boone_count -= boone_rate_placement <= 0 ? (short) 0 : boone_placed_before;
            if (boone_rate_placement <= 0) {
                // Entries Nmodules and Nmodules + 1 take the raw study_flag_6 and study_flag_7
                // bits, so they hold a nonzero bit value rather than 1.
                short last = slice.Nmodules;
                valid_module[last] = study_flag_6;
                valid_module[last + 1] = study_flag_7;
            } else {
                valid_module[slice.Nmodules] = 1;
            }
            if (boone_rate_placement <= 0) {
                add_modules(tline_idx, buffer, (short) -1, boone_count, gBoonePrePlacement, slice.length_of_supercycle);
            }
            // Modules are always committed, with code -2; pulses use -1, study pulses -3 and study
            // modules -4.
            add_modules(tline_idx, buffer, (short) -2, Nplaced, gBoonePlacement, slice.length_of_supercycle);
            String TEMP_NAME_2 = "PLACEMENT : " + boone_count + " MiniBoone Pulses Placed";
            if (boone_rate_placement <= 0) {
                disp_log(TEMP_NAME_2, 0, 1);
            }
            disp_log("PLACEMENT : " + Nplaced + " MiniBoone Modules Placed", 0, 1);
        }

        // retry the MINIBOONE pulses if some are still missing
        if (boone_rate_limit == 0 && is_timeline_1 != 0 && boone_rate_placement > 0 && booster_boone_count < booster_rate
                && (boone_flag_4 != 0 || boone_flag_5 != 0)) {
            short icount = 0;
            for (short j = 0; j < 4096; j++) {
                gBoone[j] = 0;
            }
            init_bnb(buffer);
            order_module_placement(tline_idx, buffer, placement_count, gLocation, gPlacement);
            for (; icount < placement_count[0]; icount++) {
                gAvailableBoone[icount] = (short) (get_available_boone(tline_idx, buffer, icount, placement_count[0],
                        gLocation, gPlacement, slice.length_of_supercycle, gPlacedBoone, gBooneFound, gBooneBsFound,
                        gIsBoonePlaced) - boone_offset);
            }
        }

        if (boone_rate_limit == 0 && is_timeline_1 != 0 && boone_flag_4 != 0 && boone_rate_placement > 0
                && booster_boone_count < booster_rate) {
            int search_complete = 0;
            short Ninserted = 0;
            get_selected_modules(tline_idx, buffer, (short) 0, selected_modules);
            for (short j = 0; j < Nmodules; j++) {
                valid_module[j] = selected_modules[j] != 0 && is_valid_module(slice.module[j]) != 0 ? (short) 1 : (short) 0;
            }
            while (Ninserted < boone_rate_placement && search_complete == 0) {
                search_complete = 1;
                for (short k = 0; k < placement_count[0] && Ninserted < boone_rate_placement; k++) {
                    short el_card = gLocation[2 * k + 0];
                    short placement_flag = (short) (gAvailableBoone[k] * gIsBoonePlaced[k]);
                    int is_boone_placeable = booster_boone_count < booster_rate && valid_module[el_card] != 0
                            && gBoone[k] < placement_flag
                            && (no_booster_available == 1 || gBoone[k] < booster_available - gBooneBsFound[k])
                            && gBoone[k] < boone_flag_1 - gBooneFound[k] ? 1 : 0;
                    if (is_boone_placeable != 0
                            && valid_window((short) (gPlacedBoone[k] + gBoone[k] - 1), length_of_supercycle) != 0) {
                        gBoone[k] = is_boone_placeable != 0 ? (short) (gBoone[k] + 1) : gBoone[k];
                        Ninserted = is_boone_placeable != 0 ? (short) (Ninserted + 1) : Ninserted;
                        search_complete = search_complete != 0 && is_boone_placeable == 0 ? 1 : 0;
                        if (is_boone_placeable != 0) {
                            short slot = (short) ((Ninserted - 1) % max_placements);
                            booster_boone_count++;
                            gBoonePlacement[slot] = (short) (gPlacedBoone[k] + gBoone[k] - 1);
                        }
                    }
                }
            }
            boone_rate_placement -= Ninserted;
            valid_module[slice.Nmodules] = study_flag_6;
            // Unlike the first pulse pass, these pulses are committed whether or not the need is
            // met.
            add_modules(tline_idx, buffer, (short) -1, Ninserted, gBoonePlacement, slice.length_of_supercycle);
            disp_log("PLACEMENT : " + Ninserted + " MiniBoone Pulses Placed", 0, 1);
        }

        // find the available study rates
        if (study_flag_3 != 0 && study_rate_placement > 0 && (study_flag_4 != 0 || study_flag_5 != 0)) {
            short icount = 0;
            for (short j = 0; j < 4096; j++) {
                gStudy[j] = 0;
            }
            order_module_placement(tline_idx, buffer, placement_count, gLocation, gPlacement);
            for (; icount < placement_count[0]; icount++) {
                gAvailableStudy[icount] = (short) (get_available_study(tline_idx, buffer, icount, placement_count[0],
                        gLocation, gPlacement, slice.length_of_supercycle, gPlacedStudy, gStudyFound, gStudyBsFound,
                        gIsStudyPlaced) - study_offset);
            }
        }

        // place the study pulses one by one
        if (study_flag_3 != 0 && study_flag_4 != 0 && study_rate_placement > 0) {
            int search_complete = 0;
            short Ninserted = 0;
            get_selected_modules(tline_idx, buffer, (short) 0, selected_modules);
            for (short j = 0; j < Nmodules; j++) {
                valid_module[j] = selected_modules[j] != 0 && is_valid_module(slice.module[j]) != 0 ? (short) 1 : (short) 0;
            }
            // booster_boone_count is shared with MiniBoone, so study_placed_before ends as the
            // study pulses added by this pass, as for MiniBoone.
            short window_start = (short) (study_placed_before - booster_boone_count);
            while (Ninserted < study_rate_placement && search_complete == 0) {
                search_complete = 1;
                for (short k = 0; k < placement_count[0] && Ninserted < study_rate_placement; k++) {
                    short el_card = gLocation[2 * k + 0];
                    short placement_flag = (short) (gAvailableStudy[k] * gIsStudyPlaced[k]);
                    int is_study_placeable = booster_boone_count < booster_rate && valid_module[el_card] != 0
                            && gStudy[k] < placement_flag
                            && (no_booster_available == 1 || gStudy[k] < booster_available - gStudyBsFound[k])
                            && gStudy[k] < study_flag_1 - gStudyFound[k] ? 1 : 0;
                    // Study pulses are not tested with valid_window, unlike MiniBoone pulses.
                    gStudy[k] = is_study_placeable != 0 ? (short) (gStudy[k] + 1) : gStudy[k];
                    Ninserted = is_study_placeable != 0 ? (short) (Ninserted + 1) : Ninserted;
                    search_complete = search_complete != 0 && is_study_placeable == 0 ? 1 : 0;
                    if (is_study_placeable != 0) {
                        short slot = (short) ((Ninserted - 1) % max_placements);
                        booster_boone_count++;
                        gStudyPlacement[slot] = (short) (gPlacedStudy[k] + gStudy[k] - 1);
                    }
                }
            }
            study_rate_placement -= Ninserted;
            study_placed_before = (short) (window_start + booster_boone_count);
            // With boone_rate_limit set, study runs before MiniBoone, so study sets the end marker
            // from boone_flag_6.
            if (boone_rate_limit != 0) {
                valid_module[slice.Nmodules] = boone_flag_6 != 0 && study_rate_placement <= 0 ? (short) 1 : (short) 0;
            }
            study_count = Ninserted;
            for (short k = 0; k < study_count; k++) {
                gStudyPrePlacement[k] = gStudyPlacement[k];
            }
            if (study_rate_placement <= 0) {
                add_modules(tline_idx, buffer, (short) -3, study_count, gStudyPrePlacement, slice.length_of_supercycle);
            }
            String TEMP_NAME_2 = "PLACEMENT : " + study_count + " Study Pulses Placed";
            if (study_rate_placement <= 0) {
                disp_log(TEMP_NAME_2, 0, 1);
            }
        }

        // place the study modules
        if (study_flag_3 != 0 && study_flag_5 != 0 && study_rate_placement > 0) {
            short Ninserted = 0;
            int search_complete = 0;
            // rebuild the free windows between the placed modules
            for (short j = 0; j < placement_count[0] + 1; j++) {
                short k = (short) (placement_count[0] - j);
                gPlacedStudy[k] = k == 0 ? (short) 0 : (short) (gPlacedStudy[k - 1] + gStudy[k - 1]);
                gAvailableStudy[k] = k == 0 ? (short) (gPlacement[k] - study_offset)
                        : (short) (gAvailableStudy[k - 1] - gStudy[k - 1]);
            }
            if (placement_count[0] == 0) {
                gPlacedStudy[0] = 0;
                gAvailableStudy[0] = (short) (slice.length_of_supercycle - study_offset);
            }
            if (study_use_computed_rate != 0 || study_rate > 0) {
                // split the free windows into pieces of a fixed spacing
                short min_spacing = (short) (2 + 2 * study_offset);
                short spacing = study_use_computed_rate != 0
                        ? (short) Math.min(Math.max(study_flag_1 * length_of_supercycle / study_rate_placement, min_spacing),
                                length_of_supercycle)
                        : (short) Math.max(study_rate, min_spacing);
                short[] gAvailable = this.gAvailable;
                short[] gPlaced = this.gPlaced;
                short Nsplit = 0;
                short j = 0;
                gPlayingParameters.unused[7] = spacing;
                for (; j < placement_count[0] + 1; j++) {
                    gAvailable[j] = gAvailableStudy[j];
                    gPlaced[j] = gPlacedStudy[j];
                }
                for (short k = 0; k < placement_count[0] + 1; k++) {
                    int has_remainder = gAvailable[k] % spacing != 0 ? 1 : 0;
                    short Nparts = (short) (gAvailable[k] / spacing + has_remainder);
                    if (gAvailable[k] > 0 && Nparts > 0) {
                        for (short m = 0; m < Nparts; m++) {
                            gAvailableStudy[Nsplit] = m < Nparts - 1 ? (short) (spacing - study_offset)
                                    : (short) (gAvailable[k] - m * spacing);
                            gPlacedStudy[Nsplit] = (short) (gPlaced[k] + m * spacing);
                            Nsplit = (short) Math.min(Nsplit + 1, max_placements - 1);
                        }
                    }
                }
                placement_count[0] = Nsplit > 0 ? (short) (Nsplit - 1) : placement_count[0];
            }
            for (short j = 0; j < 4096; j++) {
                gStudy[j] = 0;
            }
            short extra_pulses;
            short count_modules;
            for (; Ninserted < study_rate_placement && search_complete == 0;
                    Ninserted += count_modules != 0 ? extra_pulses : (short) 0) {
                extra_pulses = 0;
                count_modules = study_flag_2;
                search_complete = 1;
                for (short k = 0; k < placement_count[0] + 1 && Ninserted < study_rate_placement; k++) {
                    short offset = study_offset;
                    int pulses_per_module = 2;
                    short module_width = (short) (pulses_per_module + offset);
                    short module_span = (short) (module_width + study_flag_1 - 1);
                    short room = (short) Math.min(
                            Math.max(gAvailableStudy[k] - module_span * (gStudy[k] / module_width), 0),
                            Math.max(study_flag_1, module_width));
                    short module_pulses = (short) Math.min(
                            Math.max(gAvailableStudy[k] - module_width + 1 - module_span * (gStudy[k] / module_width), 0),
                            study_flag_1);
                    int is_placeable = booster_boone_count < booster_rate - pulses_per_module + 1
                            && gAvailableStudy[k] >= module_width
                            && gStudy[k] <= gAvailableStudy[k] - module_width && room >= module_width ? 1 : 0;
                    gStudy[k] = is_placeable != 0 ? (short) (gStudy[k] + module_width) : gStudy[k];
                    Ninserted = is_placeable != 0 ? count_modules != 0 ? (short) (Ninserted + 1)
                            : (short) (Ninserted + module_pulses) : Ninserted;
                    search_complete = search_complete != 0 && is_placeable == 0 ? 1 : 0;
                    booster_boone_count += is_placeable != 0 ? pulses_per_module : 0;
                    extra_pulses += is_placeable != 0 ? (short) (module_pulses - 1) : (short) 0;
                }
            }
            // spread the modules evenly over each window
            short Nplaced = 0;
            for (short k = 0; k < placement_count[0] + 1; k++) {
                if (gStudy[k] > 0) {
                    short offset = study_offset;
                    short module_width = (short) (2 + offset);
                    short module_span = (short) (module_width + study_flag_1 - 1);
                    short Nfit = (short) (gStudy[k] / module_width);
                    short available = gAvailableStudy[k];
                    short leftover = (short) (available - Nfit * module_span);
                    int fits = leftover >= 0 ? 1 : 0;
                    short Nspaced = fits != 0 ? Nfit : (short) (Nfit - 1);
                    short free_ticks = (short) (available - Nspaced * module_span);
                    short gap = fits != 0 ? (short) (free_ticks / (Nspaced + 1)) : (short) 0;
                    short margin = fits != 0 ? (short) (free_ticks % (Nspaced + 1) / 2) : (short) (module_span + leftover);
                    short m = 0;
                    if (fits == 0) {
                        short slot = Nplaced;
                        Nplaced++;
                        gStudyPlacement[(short) (slot % max_placements)] = (short) (gPlacedStudy[k] + offset);
                    }
                    while (m < Nspaced) {
                        gStudyPlacement[(short) (Nplaced % max_placements)] = (short) (gPlacedStudy[k] + margin + offset + gap
                                + m * (gap + module_span));
                        m++;
                        Nplaced++;
                    }
                }
            }
            short remaining = (short) (study_rate_placement - Nplaced);
            // Same rule as for MiniBoone: a shortfall puts the uncommitted study pulses back into
            // the need.
            study_rate_placement = (short) (remaining + (remaining <= 0 ? (short) 0 : study_count));
            booster_boone_count -= study_rate_placement <= 0 ? (short) 0 : study_placed_before;
            if (boone_rate_limit != 0) {
                if (study_rate_placement <= 0) {
                    short last = slice.Nmodules;
                    valid_module[last] = boone_flag_6;
                    valid_module[last + 1] = boone_flag_7;
                } else {
                    valid_module[slice.Nmodules] = 1;
                }
            }
            if (study_rate_placement <= 0) {
                add_modules(tline_idx, buffer, (short) -3, study_count, gStudyPrePlacement, slice.length_of_supercycle);
            }
            add_modules(tline_idx, buffer, (short) -4, Nplaced, gStudyPlacement, slice.length_of_supercycle);
            String TEMP_NAME_2 = "PLACEMENT : " + study_count + " Study Pulses Placed";
            if (study_rate_placement <= 0) {
                disp_log(TEMP_NAME_2, 0, 1);
            }
            disp_log("PLACEMENT : " + Nplaced + " Study Modules Placed", 0, 1);
        }

        // retry the study pulses if some are still missing
        if (study_flag_3 != 0 && study_rate_placement > 0 && booster_boone_count < booster_rate
                && (study_flag_4 != 0 || study_flag_5 != 0)) {
            short icount = 0;
            for (short j = 0; j < 4096; j++) {
                gStudy[j] = 0;
            }
            order_module_placement(tline_idx, buffer, placement_count, gLocation, gPlacement);
            for (; icount < placement_count[0]; icount++) {
                gAvailableStudy[icount] = (short) (get_available_study(tline_idx, buffer, icount, placement_count[0],
                        gLocation, gPlacement, slice.length_of_supercycle, gPlacedStudy, gStudyFound, gStudyBsFound,
                        gIsStudyPlaced) - study_offset);
            }
        }

        if (study_flag_3 != 0 && study_flag_4 != 0 && study_rate_placement > 0 && booster_boone_count < booster_rate) {
            int search_complete = 0;
            short Ninserted = 0;
            get_selected_modules(tline_idx, buffer, (short) 0, selected_modules);
            for (short j = 0; j < Nmodules; j++) {
                valid_module[j] = selected_modules[j] != 0 && is_valid_module(slice.module[j]) != 0 ? (short) 1 : (short) 0;
            }
            while (Ninserted < study_rate_placement && search_complete == 0) {
                search_complete = 1;
                for (short k = 0; k < placement_count[0] && Ninserted < study_rate_placement; k++) {
                    short el_card = gLocation[2 * k + 0];
                    short placement_flag = (short) (gAvailableStudy[k] * gIsStudyPlaced[k]);
                    int is_study_placeable = booster_boone_count < booster_rate && valid_module[el_card] != 0
                            && gStudy[k] < placement_flag
                            && (no_booster_available == 1 || gStudy[k] < booster_available - gStudyBsFound[k])
                            && gStudy[k] < study_flag_1 - gStudyFound[k] ? 1 : 0;
                    gStudy[k] = is_study_placeable != 0 ? (short) (gStudy[k] + 1) : gStudy[k];
                    Ninserted = is_study_placeable != 0 ? (short) (Ninserted + 1) : Ninserted;
                    search_complete = search_complete != 0 && is_study_placeable == 0 ? 1 : 0;
                    if (is_study_placeable != 0) {
                        short slot = (short) ((Ninserted - 1) % max_placements);
                        booster_boone_count++;
                        gStudyPlacement[slot] = (short) (gPlacedStudy[k] + gStudy[k] - 1);
                    }
                }
            }
            study_rate_placement -= Ninserted;
            if (boone_rate_limit != 0) {
                valid_module[slice.Nmodules] = boone_flag_6;
            }
            add_modules(tline_idx, buffer, (short) -3, Ninserted, gStudyPlacement, slice.length_of_supercycle);
            disp_log("PLACEMENT : " + Ninserted + " Study Pulses Placed", 0, 1);
        }

        // MINIBOONE placement after the study placement
        if (boone_rate_limit != 0 && is_timeline_1 != 0 && boone_rate_placement > 0
                && (boone_flag_4 != 0 || boone_flag_5 != 0)) {
            short icount = 0;
            for (short j = 0; j < 4096; j++) {
                gBoone[j] = 0;
            }
            init_bnb(buffer);
            order_module_placement(tline_idx, buffer, placement_count, gLocation, gPlacement);
            for (; icount < placement_count[0]; icount++) {
                gAvailableBoone[icount] = (short) (get_available_boone(tline_idx, buffer, icount, placement_count[0],
                        gLocation, gPlacement, slice.length_of_supercycle, gPlacedBoone, gBooneFound, gBooneBsFound,
                        gIsBoonePlaced) - boone_offset);
            }
        }

        if (boone_rate_limit != 0 && is_timeline_1 != 0 && boone_flag_4 != 0 && boone_rate_placement > 0) {
            int search_complete = 0;
            short Ninserted = 0;
            get_selected_modules(tline_idx, buffer, (short) 0, selected_modules);
            for (short j = 0; j < Nmodules; j++) {
                valid_module[j] = selected_modules[j] != 0 && is_valid_module(slice.module[j]) != 0 ? (short) 1 : (short) 0;
            }
            short window_start = (short) (boone_placed_before - booster_boone_count);
            while (Ninserted < boone_rate_placement && search_complete == 0) {
                search_complete = 1;
                for (short k = 0; k < placement_count[0] && Ninserted < boone_rate_placement; k++) {
                    short el_card = gLocation[2 * k + 0];
                    short placement_flag = (short) (gAvailableBoone[k] * gIsBoonePlaced[k]);
                    int is_boone_placeable = booster_boone_count < booster_rate && valid_module[el_card] != 0
                            && gBoone[k] < placement_flag
                            && (no_booster_available == 1 || gBoone[k] < booster_available - gBooneBsFound[k])
                            && gBoone[k] < boone_flag_1 - gBooneFound[k] ? 1 : 0;
                    if (is_boone_placeable != 0
                            && valid_window((short) (gPlacedBoone[k] + gBoone[k] - 1), length_of_supercycle) != 0) {
                        gBoone[k] = is_boone_placeable != 0 ? (short) (gBoone[k] + 1) : gBoone[k];
                        Ninserted = is_boone_placeable != 0 ? (short) (Ninserted + 1) : Ninserted;
                        search_complete = search_complete != 0 && is_boone_placeable == 0 ? 1 : 0;
                        if (is_boone_placeable != 0) {
                            short slot = (short) ((Ninserted - 1) % max_placements);
                            booster_boone_count++;
                            gBoonePlacement[slot] = (short) (gPlacedBoone[k] + gBoone[k] - 1);
                        }
                    }
                }
            }
            boone_rate_placement -= Ninserted;
            boone_placed_before = (short) (window_start + booster_boone_count);
            boone_count = Ninserted;
            for (short k = 0; k < boone_count; k++) {
                gBoonePrePlacement[k] = gBoonePlacement[k];
            }
            if (boone_rate_placement <= 0) {
                add_modules(tline_idx, buffer, (short) -1, boone_count, gBoonePrePlacement, slice.length_of_supercycle);
            }
            String TEMP_NAME_2 = "PLACEMENT : " + boone_count + " MiniBoone Pulses Placed";
            if (boone_rate_placement <= 0) {
                disp_log(TEMP_NAME_2, 0, 1);
            }
        }

        if (boone_rate_limit != 0 && is_timeline_1 != 0 && boone_flag_5 != 0 && boone_rate_placement > 0) {
            short Ninserted = 0;
            int search_complete = 0;
            // rebuild the free windows between the placed modules
            for (short j = 0; j < placement_count[0] + 1; j++) {
                short k = (short) (placement_count[0] - j);
                gPlacedBoone[k] = k == 0 ? (short) 0 : (short) (gPlacedBoone[k - 1] + gBoone[k - 1]);
                gAvailableBoone[k] = k == 0 ? (short) (gPlacement[k] - boone_offset)
                        : (short) (gAvailableBoone[k - 1] - gBoone[k - 1]);
            }
            if (placement_count[0] == 0) {
                gPlacedBoone[0] = 0;
                gAvailableBoone[0] = (short) (slice.length_of_supercycle - boone_offset);
            }
            if (boone_use_computed_rate != 0 || boone_rate > 0) {
                // split the free windows into pieces of a fixed spacing
                short min_spacing = (short) (2 + 2 * boone_offset);
                short spacing = boone_use_computed_rate != 0
                        ? (short) Math.min(Math.max(boone_flag_1 * length_of_supercycle / boone_rate_placement, min_spacing),
                                length_of_supercycle)
                        : (short) Math.max(boone_rate, min_spacing);
                short[] gAvailable = this.gAvailable;
                short[] gPlaced = this.gPlaced;
                short Nsplit = 0;
                short j = 0;
                gPlayingParameters.unused[6] = spacing;
                for (; j < placement_count[0] + 1; j++) {
                    gAvailable[j] = gAvailableBoone[j];
                    gPlaced[j] = gPlacedBoone[j];
                }
                for (short k = 0; k < placement_count[0] + 1; k++) {
                    int has_remainder = gAvailable[k] % spacing != 0 ? 1 : 0;
                    short Nparts = (short) (gAvailable[k] / spacing + has_remainder);
                    if (gAvailable[k] > 0 && Nparts > 0) {
                        for (short m = 0; m < Nparts; m++) {
                            gAvailableBoone[Nsplit] = m < Nparts - 1 ? (short) (spacing - boone_offset)
                                    : (short) (gAvailable[k] - m * spacing);
                            gPlacedBoone[Nsplit] = (short) (gPlaced[k] + m * spacing);
                            Nsplit = (short) Math.min(Nsplit + 1, max_placements - 1);
                        }
                    }
                }
                placement_count[0] = Nsplit > 0 ? (short) (Nsplit - 1) : placement_count[0];
            }
            for (short j = 0; j < 4096; j++) {
                gBoone[j] = 0;
            }
            short extra_pulses;
            short count_modules;
            for (; Ninserted < boone_rate_placement && search_complete == 0;
                    Ninserted += count_modules != 0 ? extra_pulses : (short) 0) {
                extra_pulses = 0;
                count_modules = boone_flag_2;
                search_complete = 1;
                for (short k = 0; k < placement_count[0] + 1 && Ninserted < boone_rate_placement; k++) {
                    short offset = boone_offset;
                    int pulses_per_module = 2;
                    short module_width = (short) (pulses_per_module + offset);
                    short module_span = (short) (module_width + boone_flag_1 - 1);
                    short room = (short) Math.min(
                            Math.max(gAvailableBoone[k] - module_span * (gBoone[k] / module_width), 0),
                            Math.max(boone_flag_1, module_width));
                    short module_pulses = (short) Math.min(
                            Math.max(gAvailableBoone[k] - module_width + 1 - module_span * (gBoone[k] / module_width), 0),
                            boone_flag_1);
                    int is_placeable = booster_boone_count < booster_rate - pulses_per_module + 1
                            && gAvailableBoone[k] >= module_width
                            && gBoone[k] <= gAvailableBoone[k] - module_width && room >= module_width ? 1 : 0;
                    gBoone[k] = is_placeable != 0 ? (short) (gBoone[k] + module_width) : gBoone[k];
                    Ninserted = is_placeable != 0 ? count_modules != 0 ? (short) (Ninserted + 1)
                            : (short) (Ninserted + module_pulses) : Ninserted;
                    search_complete = search_complete != 0 && is_placeable == 0 ? 1 : 0;
                    booster_boone_count += is_placeable != 0 ? pulses_per_module : 0;
                    extra_pulses += is_placeable != 0 ? (short) (module_pulses - 1) : (short) 0;
                }
            }
            // spread the modules evenly over each window
            short Nplaced = 0;
            for (short k = 0; k < placement_count[0] + 1; k++) {
                if (gBoone[k] > 0) {
                    short offset = boone_offset;
                    short module_width = (short) (2 + offset);
                    short module_span = (short) (module_width + boone_flag_1 - 1);
                    short Nfit = (short) (gBoone[k] / module_width);
                    short available = gAvailableBoone[k];
                    short leftover = (short) (available - Nfit * module_span);
                    int fits = leftover >= 0 ? 1 : 0;
                    short Nspaced = fits != 0 ? Nfit : (short) (Nfit - 1);
                    short free_ticks = (short) (available - Nspaced * module_span);
                    short gap = fits != 0 ? (short) (free_ticks / (Nspaced + 1)) : (short) 0;
                    short margin = fits != 0 ? (short) (free_ticks % (Nspaced + 1) / 2) : (short) (module_span + leftover);
                    short m = 0;
                    if (fits == 0) {
                        short slot = Nplaced;
                        Nplaced++;
                        gBoonePlacement[(short) (slot % max_placements)] = (short) (gPlacedBoone[k] + offset);
                    }
                    while (m < Nspaced) {
                        gBoonePlacement[(short) (Nplaced % max_placements)] = (short) (gPlacedBoone[k] + margin + gap + offset
                                + m * (gap + module_span));
                        m++;
                        Nplaced++;
                    }
                }
            }
            short remaining = (short) (boone_rate_placement - Nplaced);
            boone_rate_placement = (short) (remaining + (remaining <= 0 ? (short) 0 : boone_count));
            booster_boone_count -= boone_rate_placement <= 0 ? (short) 0 : boone_placed_before;
            if (boone_rate_placement > 0) {
                valid_module[slice.Nmodules] = 1;
            }
            if (boone_rate_placement <= 0) {
                add_modules(tline_idx, buffer, (short) -1, boone_count, gBoonePrePlacement, slice.length_of_supercycle);
            }
            add_modules(tline_idx, buffer, (short) -2, Nplaced, gBoonePlacement, slice.length_of_supercycle);
            String TEMP_NAME_2 = "PLACEMENT : " + boone_count + " MiniBoone Pulses Placed";
            if (boone_rate_placement <= 0) {
                disp_log(TEMP_NAME_2, 0, 1);
            }
            disp_log("PLACEMENT : " + Nplaced + " MiniBoone Modules Placed", 0, 1);
        }

        if (boone_rate_limit != 0 && is_timeline_1 != 0 && boone_rate_placement > 0 && booster_boone_count < booster_rate
                && (boone_flag_4 != 0 || boone_flag_5 != 0)) {
            short icount = 0;
            for (short j = 0; j < 4096; j++) {
                gBoone[j] = 0;
            }
            init_bnb(buffer);
            order_module_placement(tline_idx, buffer, placement_count, gLocation, gPlacement);
            for (; icount < placement_count[0]; icount++) {
                gAvailableBoone[icount] = (short) (get_available_boone(tline_idx, buffer, icount, placement_count[0],
                        gLocation, gPlacement, slice.length_of_supercycle, gPlacedBoone, gBooneFound, gBooneBsFound,
                        gIsBoonePlaced) - boone_offset);
            }
        }

        if (boone_rate_limit != 0 && is_timeline_1 != 0 && boone_flag_4 != 0 && boone_rate_placement > 0
                && booster_boone_count < booster_rate) {
            int search_complete = 0;
            short Ninserted = 0;
            get_selected_modules(tline_idx, buffer, (short) 0, selected_modules);
            for (short j = 0; j < Nmodules; j++) {
                valid_module[j] = selected_modules[j] != 0 && is_valid_module(slice.module[j]) != 0 ? (short) 1 : (short) 0;
            }
            while (Ninserted < boone_rate_placement && search_complete == 0) {
                search_complete = 1;
                for (short k = 0; k < placement_count[0] && Ninserted < boone_rate_placement; k++) {
                    short el_card = gLocation[2 * k + 0];
                    short placement_flag = (short) (gAvailableBoone[k] * gIsBoonePlaced[k]);
                    int is_boone_placeable = booster_boone_count < booster_rate && valid_module[el_card] != 0
                            && gBoone[k] < placement_flag
                            && (no_booster_available == 1 || gBoone[k] < booster_available - gBooneBsFound[k])
                            && gBoone[k] < boone_flag_1 - gBooneFound[k] ? 1 : 0;
                    if (is_boone_placeable != 0
                            && valid_window((short) (gPlacedBoone[k] + gBoone[k] - 1), length_of_supercycle) != 0) {
                        gBoone[k] = is_boone_placeable != 0 ? (short) (gBoone[k] + 1) : gBoone[k];
                        Ninserted = is_boone_placeable != 0 ? (short) (Ninserted + 1) : Ninserted;
                        search_complete = search_complete != 0 && is_boone_placeable == 0 ? 1 : 0;
                        if (is_boone_placeable != 0) {
                            short slot = (short) ((Ninserted - 1) % max_placements);
                            booster_boone_count++;
                            gBoonePlacement[slot] = (short) (gPlacedBoone[k] + gBoone[k] - 1);
                        }
                    }
                }
            }
            boone_rate_placement -= Ninserted;
            add_modules(tline_idx, buffer, (short) -1, Ninserted, gBoonePlacement, slice.length_of_supercycle);
            disp_log("PLACEMENT : " + Ninserted + " MiniBoone Pulses Placed", 0, 1);
        }

        // store the resulting duty and rates for this kind of timeline
        int is_switching = tline_idx == 0 ? 0 : gGlobalPlayingControl.type_of_timeline == 2 ? 1 : 0;
        int duty_index = tline_idx == 0 ? 5 : is_switching != 0 ? 4 : 3;

        // Converted back to a rate per 1500 ticks: 3 pulses over 300 ticks give 15. Math.max keeps
        // a zero length from dividing by zero.
        gPlayingParameters.bs_duty[duty_index] = (short) (int) ((float) (1500 * booster_boone_count)
                / Math.max(length_of_supercycle, 1));
        // Uses the pulses actually placed, boone_n minus the remaining need; a negative remainder
        // raises the rate above boone_n.
        gPlayingParameters.computed_boone_rate[duty_index] = (short) (int) ((float) (1500 * (boone_n - boone_rate_placement))
                / Math.max(length_of_supercycle, 1));
        gPlayingParameters.computed_study_rate[duty_index] = (short) (int) ((float) (1500 * (study_n - study_rate_placement))
                / Math.max(length_of_supercycle, 1));

        return status;
    }

}
