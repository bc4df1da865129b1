package gov.velvetro.controls.applications.tlg.server;

public class Compute
{
    /*
     *
     *  Compute instance variables
     *
     */
    public FE_PLAYING_PARAMETERS_S gPlayingParameters = null;
    public FE_GLOBAL_PARAMETERS_S gGlobalParameters = null;
    public FE_RAMP_SETTING_S[] gRampSetting = null;

    public short[] gLocation = null;
    public short[] gPlacement = null;
    public short[] gAvailable = null;
    public short[] gPlaced = null;
    public short[] gAvailableBoone = null;
    public short[] gPlacedBoone = null;
    public short[] gIsBoonePlaced = null;
    public short[] gBoone = null;
    public short[] gBoonePlacement = null;
    public short[] gBoonePrePlacement = null;
    public short[] gBooneFound = null;
    public short[] gBooneBsFound = null;

    public short[] gAvailableStudy = null;
    public short[] gPlacedStudy = null;
    public short[] gIsStudyPlaced = null;
    public short[] gStudy = null;
    public short[] gStudyPrePlacement = null;
    public short[] gStudyPlacement = null;
    public short[] gStudyFound = null;
    public short[] gStudyBsFound = null;

    public short[] gBoosterPlacement = null;
    public short[] gPrepulsePlacement = null;

    /*
     *
     *  Compute data structures
     *
     */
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
        int expand(short[] ptr, int offset) {return offset;}
        int getLength() {return 6;}
        short[] compress() {return new short[getLength()];}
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
        /**
         * Fixed capacity that expand_outer_buffer clamps insertions to.
         */
        FE_PLAYED_MODULE_S[] module = new FE_PLAYED_MODULE_S[256];
        int expand(short[] ptr, int offset) {return offset;}
        int getLength() {return 6;}
        short[] compress() {return new short[getLength()];}
    }

    public static class FE_RESOLVED_TIMELINE_S {
        short status = 0;
        short id = 0;
        short state = 0;
        short start_of_supercycle = 0;
        short length_of_supercycle = 0;
        short switching_length_of_supercycle = 0;
        short max_length_of_supercycle = 0;
        short[] unused_shorts = new short[4];
        short Nmodules = 0;
        FE_RESOLVED_MODULE_S[] module = new FE_RESOLVED_MODULE_S[32];
        int expand(short[] ptr, int offset) {return offset;}
        int getLength() {return 6;}
        short[] compress() {return new short[getLength()];}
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

    /*
     *
     *  Compute methods
     *
     */
    short get_closest_ntf_index(short setting) {
        short closest = 0;
        int done = 0;
        short index;
        short inner_setting, outer_setting;
        // pick the nearer of the two neighbouring settings
        for (index=0; done==0 && index<(gGlobalParameters.Nntfparameters-1); index++) {
            inner_setting = gGlobalParameters.ntf_param[index][0];
            outer_setting = gGlobalParameters.ntf_param[index+1][0];
            if (setting>=inner_setting && setting<=outer_setting) {
                done = 1;
                // A tie goes to the lower index, since the comparison is strict. For example,
                // neighbours 10 and 20 give 15 -> index and 16 -> index+1.
                closest = (short)((outer_setting-setting<setting-inner_setting) ? index+1 : index);
            }
        }
        // When no adjacent pair brackets the setting, this returns Nntfparameters-1, or 0 if there
        // are fewer than two entries.
        return (done==1) ? closest : index;
    }

    void setup_globals() {
        int Nelements;

        Nelements = 4096;

        gBoosterPlacement = new short[Nelements]; gPrepulsePlacement = new short[Nelements];
        // Booster and prepulse placements are cleared on every call. The other arrays are
        // allocated once and keep their contents.
        if (gLocation!=null)
            return;

        // gLocation holds two shorts per element.
        gLocation = new short[2*Nelements]; gPlacement = new short[Nelements];
        gAvailable = new short[Nelements]; gPlaced = new short[Nelements];
        gAvailableBoone = new short[Nelements]; gPlacedBoone = new short[Nelements]; gIsBoonePlaced = new short[Nelements];
        gBoone = new short[Nelements]; gBoonePrePlacement = new short[Nelements]; gBoonePlacement = new short[Nelements];
        gBooneFound = new short[Nelements]; gBooneBsFound = new short[Nelements];
        gAvailableStudy = new short[Nelements]; gPlacedStudy = new short[Nelements]; gIsStudyPlaced = new short[Nelements];
        gStudy = new short[Nelements]; gStudyPrePlacement = new short[Nelements]; gStudyPlacement = new short[Nelements];
        gStudyFound = new short[Nelements]; gStudyBsFound = new short[Nelements];
    }

    short count_module_events(short composition, FE_BUFFER_S active_buffer, short module, short inner_destination, short electron_gun) {
        short checksum = 0, destination, event, Nrepetitions;
        FE_PLAYED_MODULE_S active_module = active_buffer.played_timeline.module[module];

        for (short element=0; element<active_module.Nelements; element++) {
            destination = active_module.element[element].destination_index;
            event = active_module.element[element].event;
            Nrepetitions = active_module.element[element].Nrepetitions;
            // An electron_gun of 0 counts every event at the destination. Otherwise the event must
            // equal it. The sum is short and wraps on overflow.
            checksum += (short)((((electron_gun!=0 && inner_destination==destination && electron_gun==event) || (electron_gun==0 && inner_destination==destination)) ? 1 : 0)==1 ? Nrepetitions : 0);
        }

        return checksum;
    }

    short count_events(short composition, FE_BUFFER_S active_buffer, short destination, short event) {
        short checksum = 0;

        for (short module=0; module<active_buffer.played_timeline.Nmodules; module++)
            checksum += (short)(active_buffer.played_timeline.module[module].Nplacements*count_module_events(composition, active_buffer, module, destination, event));

        return checksum;
    }

    short estimate_events(FE_BUFFER_S buffer, short destination, short event) {
        short checksum = 0;

        for (short module=0; module<buffer.resolved_timeline.Nmodules; module++)
            checksum += (short)(buffer.resolved_timeline.module[module].Nrepetitions*estimate_module_events(buffer, module, destination, event));

        return checksum;
    }

    short estimate_module_events(FE_BUFFER_S buffer, short module, short destination, short event) {
        short checksum = 0, event_destination, event_number, Nrepetitions;
        FE_RESOLVED_MODULE_S resolved_module = buffer.resolved_timeline.module[module];

        for (short element=0; element<resolved_module.Nelements; element++) {
            event_destination = resolved_module.element[element].destination_index;
            event_number = resolved_module.element[element].event;
            Nrepetitions = resolved_module.element[element].Nrepetitions;
            checksum += (short)((((event!=0 && destination==event_destination && event==event_number) || (event==0 && destination==event_destination)) ? 1 : 0)==1 ? Nrepetitions : 0);
        }

        return checksum;
    }

    short get_attribute_source(FE_SAVED_MODULE_S module, short id, short local_element_index) {
        short source = 0;
        int done = 0;

        for (short index=0; done==0 && index<module.Nattributes; index++) {
            // Ids up to 14 match on id alone, ids 16 and above also need the element index, and id
            // 15 never matches. The first match wins, and 0 is returned when nothing matches.
            done = ((id<=14 && module.attribute[index].id==id) || (id>=16 && module.attribute[index].id==id && module.attribute[index].element_index==local_element_index)) ? 1 : 0;
            if (done==1)
                source = module.attribute[index].source;
        }

        return source;
    }

    short get_ramp_length(short event) {
        short ramp_length = 1;
        int done = 0;

        // Only the first 64 ramp settings are searched, so gRampSetting needs at least 64 entries.
        // The first match wins, and the length is 1 if the event is absent.
        for (short index=0; done==0 && index<64; index++) {
            done = (gRampSetting[index].event==event) ? 1 : 0;
            ramp_length = (short)((done!=0) ? gRampSetting[index].length : ramp_length);
        }

        return ramp_length;
    }

    void expand_outer_buffer(FE_BUFFER_S buffer, FE_BUFFER_S boone_or_study_buffer, short Nsuperparticules, short last_particule, short context) {
        short Nmodules, Ninserted_modules;
        int Ndevices, is_first, is_same;
        short[] new_is_active_device;

        Nmodules = buffer.played_timeline.Nmodules;

        // size increases as much as needed
        Ninserted_modules = boone_or_study_buffer.played_timeline.Nmodules;

        // special treatment of the 1st location
        is_first = (context!=0) ? 0 : 1;
        last_particule = (short)(context!=0 ? last_particule-0 : last_particule);

        // The played timeline holds 256 modules, so insertion is clamped to the free slots left.
        Ninserted_modules = (short)Math.min(Ninserted_modules, 256-Nmodules);

        // Walk downward so each module is moved before its target slot is overwritten. Modules
        // after last_particule shift up by Ninserted_modules-is_first.
        for (short module=(short)(Nmodules-1); module>last_particule; module--) {
            // special treatment of the 1st location
            buffer.played_timeline.module[Ninserted_modules+module-is_first] = buffer.played_timeline.module[module];
        }

        for (short m=0; m<Ninserted_modules; m++) {
            // special treatment of the 1st location
            if (context!=0 || m!=0)
                buffer.played_timeline.module[last_particule+m+1-is_first] = new FE_PLAYED_MODULE_S();

            copy_played_module(boone_or_study_buffer.played_timeline.module[m], buffer.played_timeline.module[last_particule+m+1-is_first]);
            for (short placement=0; placement<buffer.played_timeline.module[last_particule+m+1-is_first].Nplacements; placement++)
                buffer.played_timeline.module[last_particule+m+1-is_first].placement[placement] += Nsuperparticules;
        }

        buffer.played_timeline.Nmodules += (short)(Ninserted_modules-is_first);
        buffer.played_mod_index += (short)(Ninserted_modules-is_first);

        Ndevices = buffer.NactiveDevices+boone_or_study_buffer.NactiveDevices;
        // Sized for the worst case where no device is shared, so appending can never overrun.
        new_is_active_device = new short[Ndevices];

        System.arraycopy(buffer.is_active_device, 0, new_is_active_device, 0, buffer.NactiveDevices);
        buffer.is_active_device = new_is_active_device;

        // append only the devices not yet listed
        for (short device=0; device<boone_or_study_buffer.NactiveDevices; device++) {
            is_same = 0;
            // The bound grows as devices are appended, so duplicates inside the inserted list are
            // also skipped.
            for (short index=0; is_same==0 && index<buffer.NactiveDevices; is_same = (buffer.is_active_device[index]==boone_or_study_buffer.is_active_device[device]) ? 1 : 0, index++) {}

            if (is_same==0) {
                buffer.is_active_device[buffer.NactiveDevices] = boone_or_study_buffer.is_active_device[device];
                buffer.NactiveDevices++;
            }
        }
    }

    short get_selected_modules(short composition, FE_BUFFER_S obuffer, short module, short[] is_selected_module) {
        FE_RESOLVED_TIMELINE_S oot = obuffer.resolved_timeline;
        FE_RESOLVED_MODULE_S oom;

        for (short m=0; m<oot.Nmodules; m++) {
            oom = oot.module[m];
            if (oom.is_inner_timeline!=0)
                module = get_selected_modules(composition, get_buffer(composition, get_inner_index(composition, oom.id)), module, is_selected_module);
            else {
                // Inner timelines are flattened recursively into the same array, so it must hold
                // every leaf module. The return value is the next free index.
                is_selected_module[module++] = (short)(oom.is_selected==1 && oom.un_selectable==0 ? 1 : 0);
            }
        }

        return module;
    }

    void order_module_placement(short composition, FE_BUFFER_S obuffer, short[] NfinalParticules, short[] uin, short[] din) {
        FE_PLAYED_TIMELINE_S opt = obuffer.played_timeline;
        short i, j, m, p, e, u;

        i = 0;
        for (m=0; m<opt.Nmodules; m++)
            for (p=0; p<opt.module[m].Nplacements; p++) {
                uin[2*i+0] = m;
                uin[2*i+1] = p;
                din[i] = (short)(opt.module[m].placement[p]+find_first_event(opt.module[m]));
                // The index wraps at 4096, so past that count earlier pairs are overwritten and i
                // no longer equals the total.
                i = (short)((i+1)%4096);
            }

        // Exchange sort, ascending by first beam event tick. It is not stable, so equal ticks may
        // reorder.
        for (u=0; u<i-1; u++)
            for (j=(short)(u+1); j<i; j++) {
                if (din[j]<din[u]) {
                    switch_data(uin, (short)(2*j+0), (short)(2*u+0)); switch_data(uin, (short)(2*j+1), (short)(2*u+1));
                    switch_data(din, j, u);
                }
            }

        // After sorting by beam tick, din keeps only the bare placement of each pair.
        for (p=0; p<i; p++) {
            m = uin[2*p+0];
            u = uin[2*p+1];
            din[p] = opt.module[m].placement[u];
        }

        j = 0;
        // In-place compaction keeps only pairs whose module has events for destination 0, 1, 2 or
        // 11. It is safe because j never passes e.
        for (e=0; e<i; e++) {
            m = uin[2*e+0];
            u = count_module_events(composition, obuffer, m, (short)0, (short)0);
            p = (short)(count_module_events(composition, obuffer, m, (short)1, (short)0)+count_module_events(composition, obuffer, m, (short)2, (short)0)+count_module_events(composition, obuffer, m, (short)11, (short)0));
            if (u>0 || p>0) {
                uin[2*j+0] = uin[2*e+0]; uin[2*j+1] = uin[2*e+1]; din[j] = din[e];
                j++;
            }
        }
        // One-element array used as an output parameter.
        NfinalParticules[0] = j;
    }

    short find_first_event(FE_PLAYED_MODULE_S module) {
        short sp = -1, first;
        short[] fp = new short[4];

        fp[0] = find_event(module, (short)0, (short)0, (short)18);
        fp[1] = find_event(module, (short)0, (short)1, (short)0);
        fp[2] = find_event(module, (short)0, (short)2, (short)0);
        fp[3] = find_event(module, (short)0, (short)11, (short)0);
        for (short u=0; u<4; u++)
            sp = (short)((fp[u]>=0) ? (sp==-1) ? fp[u] : Math.min((short)sp, fp[u]) : sp);
        // A module with no beam event reports tick 0.
        first = (short)Math.max((short)sp, (short)0);

        return first;
    }

    short is_valid_module(FE_PLAYED_MODULE_S module) {
        short[] fp = new short[4];

        fp[0] = find_event(module, (short)0, (short)0, (short)18);
        fp[1] = find_event(module, (short)0, (short)1, (short)0);
        fp[2] = find_event(module, (short)0, (short)2, (short)0);
        fp[3] = find_event(module, (short)0, (short)11, (short)0);

        // Valid when the module has a destination 0 event with gun 18, or any destination 1 or 2
        // event.
        return (short)(fp[0]<0 && fp[1]<0 && fp[2]<0 ? 0 : 1);
    }

    /**
     * Returns the tick of match number occurrence_rank (0 = first), or -1 when there are fewer
     * matches. Repetition r of an element sits at delta_ticks+r. For example, delta_ticks 10 with
     * 3 repetitions gives ticks 10, 11, 12, so rank 1 returns 11 and rank -1 returns 12. An
     * electron_gun of 0 matches any event at the destination.
     */
    short find_event(FE_PLAYED_MODULE_S module, short occurrence_rank, short destination, short electron_gun) {
        short found_rank = 0;
        short destination_index, event, Nrepetitions, delta_ticks, matches_found_ticks = -1;
        int done = 0;
        int is_match;

        for (short element=0; done==0 && element<module.Nelements; element++) {
            destination_index = module.element[element].destination_index;
            event = module.element[element].event;
            delta_ticks = module.element[element].delta_ticks;
            Nrepetitions = module.element[element].Nrepetitions;
            for (short repetition=0; done==0 && repetition<Nrepetitions; repetition++) {
                is_match = ((electron_gun!=0 && destination==destination_index && electron_gun==event) || (electron_gun==0 && destination==destination_index)) ? 1 : 0;
                matches_found_ticks = (short)((is_match!=0) ? (short)(delta_ticks+repetition) : matches_found_ticks);
                done = (is_match==1 && occurrence_rank==found_rank) ? 1 : 0;
                found_rank = (is_match==1) ? (short)(found_rank+1) : found_rank;
            }
        }

        return matches_found_ticks;
    }

    void switch_data(short[] ptr, short index1, short index2) {
        short temp = ptr[index1];
        ptr[index1] = ptr[index2]; ptr[index2] = temp;
    }

    short get_available_boone(short composition, FE_BUFFER_S source_buffer, short particule, short Nextended_particules, short[] particule_at, short[] particule_overlap, short waiting_ns, short[] time_separation, short[] events_removed_boone, short[] won, short[] is_available_boone) {
        int is_last, is_available, is_chained;
        short next_particule, previous_particule;
        FE_PLAYED_MODULE_S[] pmodule = new FE_PLAYED_MODULE_S[2];
        short[] my_particule_overlap = new short[2];
        short[] my_particule_at = new short[2];
        short[] n_ONLY = new short[2];
        short[] n_UN = new short[2];
        short n_boone, n_leftover, n_sh;
        short boone_tag, leftover_tag;
        short my_time_separation;

        is_last = (particule>=Nextended_particules-1) ? 1 : 0;
        // The last particule wraps to 0 as its neighbour, and Nextended_particules must be
        // positive or the modulo throws.
        next_particule = (short)((particule+1)%Nextended_particules);
        previous_particule = (short)(particule-1);

        my_particule_overlap[0] = particule_overlap[particule];
        // The last particule measures against waiting_ns instead of a following module.
        my_particule_overlap[1] = (is_last==1) ? waiting_ns : particule_overlap[next_particule];
        my_particule_at[0] = particule_at[2*particule+0];
        my_particule_at[1] = particule_at[2*next_particule+0];
        pmodule[0] = source_buffer.played_timeline.module[my_particule_at[0]];
        pmodule[1] = source_buffer.played_timeline.module[my_particule_at[1]];

        // first and last event of the current and the next module
        n_ONLY[0] = find_first_event(pmodule[0]);
        n_ONLY[1] = find_first_event(pmodule[1]);
        // Rank -1 never equals a found rank, so each find_event call scans the whole module and
        // returns the tick of the last match. The max over the four categories is the latest beam
        // event, or -1 if there is none.
        n_UN[0] = (short)Math.max(find_event(pmodule[0], (short)-1, (short)0, (short)18), Math.max(find_event(pmodule[0], (short)-1, (short)1, (short)0), Math.max(find_event(pmodule[0], (short)-1, (short)2, (short)0), find_event(pmodule[0], (short)-1, (short)11, (short)0))));
        n_UN[1] = (short)Math.max(find_event(pmodule[1], (short)-1, (short)0, (short)18), Math.max(find_event(pmodule[1], (short)-1, (short)1, (short)0), Math.max(find_event(pmodule[1], (short)-1, (short)2, (short)0), find_event(pmodule[1], (short)-1, (short)11, (short)0))));

        n_boone = (short)(count_module_events(composition, source_buffer, my_particule_at[0], (short)1, (short)29)+count_module_events(composition, source_buffer, my_particule_at[0], (short)2, (short)29));

        n_leftover = (short)(count_module_events(composition, source_buffer, my_particule_at[0], (short)1, (short)23)+count_module_events(composition, source_buffer, my_particule_at[0], (short)2, (short)23));

        // Events to destinations 1 and 2, excluding gun 17.
        n_sh = (short)(count_module_events(composition, source_buffer, my_particule_at[0], (short)1, (short)0)-count_module_events(composition, source_buffer, my_particule_at[0], (short)1, (short)17)+count_module_events(composition, source_buffer, my_particule_at[0], (short)2, (short)0)-count_module_events(composition, source_buffer, my_particule_at[0], (short)2, (short)17));

        // A clear bit 0x1000 blocks modules carrying gun 29 events, and a clear bit 0x2000 blocks
        // gun 23 events.
        boone_tag = (short)(gPlayingParameters.boone_tag & 0x1000);
        leftover_tag = (short)(gPlayingParameters.boone_tag & 0x2000);

        is_available = ((boone_tag==0 && n_boone!=0) || (leftover_tag==0 && n_leftover!=0)) ? 0 : 1;

        // Gap between the tick after this module's last beam event and the next module's first
        // one. For example, overlap 100 with last event at 20, next overlap 130 with first event
        // at 5, gives 130+5-100-20-1 = 14.
        my_time_separation = (short)(is_last==1 ? (short)(waiting_ns-my_particule_overlap[0]-n_UN[0]-1) : (short)(my_particule_overlap[1]+n_ONLY[1]-my_particule_overlap[0]-n_UN[0]-1));

        // A module with id -1 or -3 that has a predecessor continues the previous running total in
        // won.
        is_chained = (previous_particule>=0 && (pmodule[0].id==-1 || pmodule[0].id==-3)) ? 1 : 0;

        if (my_time_separation>=0) {
            time_separation[particule] = (short)(my_particule_overlap[0]+n_UN[0]+1);
        }
        else {
            // On overlap, the separation is measured the other way, from the next module's end to
            // this module's start.
            my_time_separation = (short)(my_particule_overlap[0]+n_ONLY[0]-my_particule_overlap[1]-n_UN[1]-1);
            time_separation[particule] = (short)(my_particule_overlap[1]+n_UN[1]+1);
        }

        events_removed_boone[particule] = n_boone;
        won[particule] = (short)(is_chained==1 ? won[previous_particule]+n_sh : n_sh);
        is_available_boone[particule] = (short)is_available;

        return my_time_separation;
    }
}
