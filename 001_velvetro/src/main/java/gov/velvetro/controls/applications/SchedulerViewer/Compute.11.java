package gov.velvetro.controls.applications.SchedulerViewer;

/**
 * get_active_elements fills gCurrentPlayedBuffer from gTestedBuffer, and
 * play_active_machine_events reads rows it built, so all three fields must be set and the first
 * call must precede the second.
 */
public class Compute {
    FE_PLAYING_PARAMETERS_S gPlayingParameters = null;
    FE_TESTED_BUFFER_S gTestedBuffer = null;
    FE_PLAYED_BUFFER_S gCurrentPlayedBuffer = null;

    public static class FE_PLAYED_TIMELINE_S {
        short status = 0;
        short id = 0;
        short state = 0;
        short length_of_supercycle = 0;
        short Nrepetitions = 0;
        short[] unused_shorts = new short[4];
        short Nmodules = 0;

        FE_PLAYED_MODULE_S[] module = new FE_PLAYED_MODULE_S[256];

        int expand(short[] buffer, int n) {
            return n;
        }

        int getLength() {
            int n = 0;
            n += 6;
            return (short) n;
        }

        short[] compress() {
            short[] buffer = new short[getLength()];
            return buffer;
        }
    }

    void get_active_elements() {
        short tick, Nevent, length_of_supercycle, destinationIndex, Nmodule,
                beamIndex, moduleID, Nelement, firstTick, lastTick, tick_delta, Mtimes,
                previousDestinationIndex, ntf_flag;
        FE_PLAYED_TIMELINE_S played_timeline = gTestedBuffer.outer.played_timeline;

        boolean
                isInactive;

        // Every look-ahead row is zeroed first because the loop below writes only active
        // destinations.
        for (tick = 0; tick < gPlayingParameters.NlookAheadTicks; tick++) {
            for (Nevent = 0; Nevent < 17; Nevent++) {
                gCurrentPlayedBuffer.event_list[tick][Nevent] = 0;
            }
            for (Nevent = 0; Nevent < 256; Nevent++) {
                gCurrentPlayedBuffer.state_list[tick][Nevent] = 0;
            }
        }

        length_of_supercycle = played_timeline.length_of_supercycle;
        // The modulo wraps the tick into the supercycle: tick 95 plus delta 10 with length 100
        // gives 5. Math.max keeps a zero length from dividing by zero. Outputs are still stored by
        // tick_delta.
        for (tick_delta = 0; tick_delta < gPlayingParameters.NlookAheadTicks; tick_delta++) {
            /*
             * Instead of rounding, find out where we are in the
             * supercycle now
             */
            tick = (short) ((short) (gCurrentPlayedBuffer.tick + tick_delta) % Math.max(length_of_supercycle, 1));
            // Slot 0 of each active_modules row holds the module count, and slots 1..count hold
            // the module IDs.
            for (Nmodule = 1; Nmodule < gCurrentPlayedBuffer.active_modules[tick_delta][0] + 1; Nmodule++) {
                moduleID = gCurrentPlayedBuffer.active_modules[tick_delta][Nmodule];
                // Mtimes selects which placement of this module covers the current look-ahead
                // tick.
                Mtimes = gCurrentPlayedBuffer.module_placement[tick_delta][moduleID];

                for (Nelement = 0; Nelement < played_timeline.module[moduleID].Nelements; Nelement++) {
                    // The element is active over the inclusive range firstTick..lastTick.
                    // Placement 10, delta 3 and Nrepetitions 2 give ticks 12..14 minus one, that
                    // is 13..14. An Nrepetitions of 0 makes the range empty.
                    firstTick = (short) (played_timeline.module[moduleID].placement[Mtimes] + played_timeline.module[moduleID].element[Nelement].delta_ticks);
                    lastTick = (short) (played_timeline.module[moduleID].placement[Mtimes] + played_timeline.module[moduleID].element[Nelement].delta_ticks + played_timeline.module[moduleID].element[Nelement].Nrepetitions - 1);
                    isInactive = !(tick >= firstTick && tick <= lastTick);
                    if (isInactive) {
                        continue;
                    }

                    destinationIndex = played_timeline.module[moduleID].element[Nelement].destination_index;
                    // Destinations 0 and 1 share state block 0, and destination d >= 2 writes
                    // block d - 1. With 16 beams per block, destination 5 fills state_list slots
                    // 64 to 79.
                    previousDestinationIndex = (short) (destinationIndex <= 1 ? 0 : destinationIndex - 1);

                    // A later element hitting the same destination on the same tick overwrites the
                    // earlier event.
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
                            // On reaching Nntf_stealable the counter restarts. Permission is then
                            // granted only when ntf_flag is 0, the opposite of the branch below.
                            gCurrentPlayedBuffer.event_list[tick_delta][(short) 16] = (short) (gCurrentPlayedBuffer.ntf_flag != 0 ? 0 : 1);
                        } else {
                            ntf_flag = gCurrentPlayedBuffer.ntf_flag;
                            if (ntf_flag == 0) { /* prohibit */
                                gCurrentPlayedBuffer.event_list[tick_delta][(short) 16] = 0;
                            } else if (gCurrentPlayedBuffer.ntf[tick_delta][(short) 1] < (ntf_flag - 1)) {
                                // With ntf_flag 3, permission is granted while fewer than 2 grants
                                // are counted in ntf[tick_delta][1].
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


        // Both this loop and the next read row 0, the current tick, of event_list.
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
            machine_event[(short) 1] = 0x11;
        }


        // Event 0x31 in slot 9 is dropped unless energy conservation is enabled.
        if (gPlayingParameters.is_energy_conserved == 0 && (machine_event[(short) 9] == 0x31)) {
            machine_event[(short) 9] = 0;
        }


        // Slot 17 becomes 8 when the next tick's destination 0 event is 18.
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
            // Scans rows 1 to ntf_total_time + 1 for the first tick where destination 0 is empty
            // and destination 1 or 2 holds an event. The loop stops because fe_flag becomes
            // nonzero, so event_list needs at least ntf_total_time + 2 rows.
            for (fe_flag = 0; fe_flag == 0 && i < gPlayingParameters.ntf_total_time + 2; i++) {
                fe_flag = (short) (gCurrentPlayedBuffer.event_list[i][0] == 0 && (gCurrentPlayedBuffer.event_list[i][(short) 1] != 0 || gCurrentPlayedBuffer.event_list[i][(short) 2] != 0) ? 1 : 0);

                if (fe_flag != 0) {
                    fe_flag = i;
                }
            }
            // A miss leaves i at ntf_total_time + 2. With ntf_total_time 5 and no match, ntf_time
            // is 7, so the later "ntf_time > ntf_total_time" tests mean no such tick was found in
            // the window.
            ntf_time = (short) (fe_flag != 0 ? fe_flag : i);

            /*
             * While permission for ntf is granted, count
             * the specified number of
             * ticks; once the period is reached, the
             * counter is reset
             */
            if (gPlayingParameters.is_ntf_permited != 0 && ++gPlayingParameters.ntf_permit_time_on >= gPlayingParameters.ntf_permit_period) {
                // ntf_permit_time_on is only pre-incremented while is_ntf_permited is nonzero,
                // because && skips the increment otherwise.
                gPlayingParameters.ntf_permit_time_on = 0;
                if (ntf_time > gPlayingParameters.ntf_total_time) {
                    machine_event[played_event_index_mbeam_sync] = (short) 26;
                    machine_event[played_event_index_ntfg] = 0;
                }
            }

            // This is the same test as the scan above, applied to the current tick.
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
            if (isBoosterEnergyChange && gCurrentPlayedBuffer.event_list[i][FEIndexOfNTF] == (short) 0) {

            } else if (gPlayingParameters.is_ntf_requested != 0) {

                i = 1;
                for (fe_flag = 0; fe_flag == 0 && i < gPlayingParameters.ntf_ramp_time + 2; i++) {
                    fe_flag = (short) (gCurrentPlayedBuffer.event_list[i][0] == 0 && (gCurrentPlayedBuffer.event_list[i][(short) 1] != 0 || gCurrentPlayedBuffer.event_list[i][(short) 2] != 0) && gCurrentPlayedBuffer.event_list[i][FEIndexOfNTF] == (short) 0 ? 1 : 0);


                    if (fe_flag != 0) {
                        fe_flag = i;
                    }
                }

                // With ntf_ramp_time 3, a match at row 4 equals ramp_end_index and revokes
                // permission. No match yields 5, which does not revoke.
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
