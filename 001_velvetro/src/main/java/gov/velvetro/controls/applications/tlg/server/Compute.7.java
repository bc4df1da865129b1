package gov.velvetro.controls.applications.tlg.server;

/**
 * The working arrays are public and start null. They must be allocated before
 * setup_boone_and_study, which reads them into locals and fills them in place.
 */
public class Compute {
    public FE_PLAYING_PARAMETERS_S gPlayingParameters = null;

    public FE_PLAYING_CONTROL_S gGlobalPlayingControl = null;

    public short gLocation[] = null;

    public short gPlacement[] = null;

    public short gAvailable[] = null;

    public short gPlaced[] = null;

    public short gAvailableBoone[] = null;

    public short gPlacedBoone[] = null;

    public short gIsBoonePlaced[] = null;

    public short gBoone[] = null;

    public short gBoonePlacement[] = null;

    public short gBoonePrePlacement[] = null;

    public short gBooneFound[] = null;

    public short gBooneBsFound[] = null;

    public short gAvailableStudy[] = null;

    public short gPlacedStudy[] = null;

    public short gIsStudyPlaced[] = null;

    public short gStudy[] = null;

    public short gStudyPrePlacement[] = null;

    public short gStudyPlacement[] = null;

    public short gStudyFound[] = null;

    public short gStudyBsFound[] = null;

    public static class FE_PLAYED_TIMELINE_S {
        short status = 0;

        short id = 0;

        short state = 0;

        short length_of_supercycle = 0;

        short switching_length_of_supercycle = 0;

        short Nrepetitions = 0;

        short[] unused_shorts = new short[4];

        short Nmodules = 0;

        /**
         * Holds up to 256 entries, each null until assigned; Nmodules gives how many are used.
         */
        FE_PLAYED_MODULE_S[] module = new FE_PLAYED_MODULE_S[256];

        int expand(short[] array, int i) {
            return i;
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

        FE_PLACED_ELEMENT_S placed_element[] = null;

        FE_SHIFT_DIAGNOSTICS_S[] diagnostics = null;

        short is_active_device[] = null;

        short NactiveDevices = 0;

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
    } /* end setup boone and study */
}
