package gov.velvetro.controls.applications.TimeLineGenerator;

/**
 * Methods read the g* fields directly, so these must be assigned before any computation runs.
 */
public class Compute {
    FE_SETUP_S gFeSetup = null;
    FE_PLAYING_PARAMETERS_S gPlayingParameters = null;
    FE_GLOBAL_PARAMETERS_S gGlobalParameters = null;
    FE_PLAYING_CONTROL_S gGlobalPlayingControl = null;
    FE_DEVICE_SETTING_S[] gDeviceSetting = null;
    short[] gLocation = null;
    short[] gPlacement = null;


	/*
	 *
	 *  FE_PLAYED_TIMELINE_S
	 *
	 */
	public static class FE_PLAYED_TIMELINE_S {
		public FE_PLAYED_TIMELINE_S() { unused_shorts = new short[4]; module = new FE_PLAYED_MODULE_S[256]; }
		short id, status, state,
			Nrepetitions,
			length_of_supercycle,
			switching_length_of_supercycle,
			Nmodules;
		short[] unused_shorts; /* 4 */
		FE_PLAYED_MODULE_S[] module; /* variable number of modules */


		int expand(short[] data,int index)
		{
			return index;
		}

		int getLength() {
			return 6;
		}

		short[] compress() {
			return new short[getLength()];
		}

    }

	public static class FE_RESOLVED_TIMELINE_S
	{
		public FE_RESOLVED_TIMELINE_S() { unused_shorts = new short[4]; module = new FE_RESOLVED_MODULE_S[32]; }
		short id, status, state, start_of_supercycle, length_of_supercycle, switching_length_of_supercycle, max_length_of_supercycle;
		short[] unused_shorts; /* 4 */
		short Nmodules;
		FE_RESOLVED_MODULE_S[] module;

		int expand(short[] data,int index)
		{
			return index;
		}

		int getLength() {
			return 6;
		}

		short[] compress() {
			return new short[getLength()];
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
		short NactiveDevices, diag_index, max_diag_index, Nelements, played_mod_index, cause_of_placement_failure;
		short[] placement_failure_level = new short[2],
	    placement_failure_timeline= new short[2],
	    placement_failure_module= new short[2],
	    placement_failure_event= new short[2];
	};

	void setup_ntf(short level, FE_BUFFER_S data_buf)
	{
		short ntf_iset = level == 0 ? gPlayingParameters.desired_ntf_percent[1] : gPlayingParameters.desired_ntf_percent[0];
		short max_ntf_pulses = level == 0 ? gPlayingParameters.max_ntf_pulses[1] : gPlayingParameters.max_ntf_pulses[0];
		short[] NplacedModules = new short[1];
		short[] placement_offset = gLocation;
		short[] placement_level = gPlacement;
		short Nstealable, cntr, h_layout_index;
		short NntfPulses = 0;
		short first_module = 0;
		int its_in;

		FE_PLAYED_TIMELINE_S played_timeline = data_buf.played_timeline;

		if ( played_timeline == null )
			return;

		order_module_placement(level, data_buf, NplacedModules, placement_offset, placement_level);

		// Result slot: 5 for level 0, otherwise 3 when type_of_timeline is 1 and 4 for any other
		// type.
		its_in = level == 0 ? 5 : (gGlobalPlayingControl.type_of_timeline == 1) ? 3 : 4;

		// Cleared before the enable checks, so NTF off or a zero setpoint reports 0. A missing
		// played timeline returns earlier and leaves the old value.
		gPlayingParameters.computed_ntf_percent[its_in] = 0;

		if ( gPlayingParameters.is_ntf_on != 0 && ntf_iset > 0 )
		{
			short NinjectionOppurtunities = get_booster_count(data_buf,(short)18,(short)1);
			int h_layout = level == 0 ?
						 1 :
						 0;
			h_layout_index = gPlayingParameters.ntf_index[h_layout];
			Nstealable = gGlobalParameters.ntf_param[h_layout_index][1];

			int first_booster_event = 0, injection_opportunity = 0;

			// the pulse limit is reset here, so the limiting branch below is never taken
			int ntf_pulse_limit = 0;
			gPlayingParameters.max_ntf_pulses[1] = 0;
			gPlayingParameters.max_ntf_pulses[0] = 0;

			if ( NinjectionOppurtunities > 0 && ntf_pulse_limit > 0
						&& (short) (ntf_iset * NinjectionOppurtunities / 100) > ntf_pulse_limit )
			{
				short nx = (short) (ntf_pulse_limit * 100 / NinjectionOppurtunities);
				h_layout_index = get_closest_ntf_index(nx);

				ntf_iset = gGlobalParameters.ntf_param[h_layout_index][0];
				Nstealable = gGlobalParameters.ntf_param[h_layout_index][1];
			}
			// Pulse cap plus one, read below as "NntfPulses < muliple_injections - 1"; 0 means
			// only every Nstealable-th window may steal. Example: 12 opportunities, Nstealable 4,
			// setpoint 75: 12 % 4 == 0, so (12/4)*3+1 = 10. With fewer opportunities than
			// Nstealable, Nstealable itself is reassigned here, and that value is what line 142
			// stores and line 165 counts against.
			short muliple_injections = ntf_iset <= 50 ?
								(0) :
								Nstealable == 0 ?
								(short) (NinjectionOppurtunities + 1) :
								NinjectionOppurtunities < Nstealable ?
								(short) ((Nstealable = (short) (NinjectionOppurtunities * ntf_iset / 100)) + 1) :
								NinjectionOppurtunities % Nstealable > 0 ?
								(short) (NinjectionOppurtunities * ntf_iset / 100 + 1) :
								(short) ((NinjectionOppurtunities / Nstealable) * (Nstealable - 1) + 1);
			gPlayingParameters.ntf_flag[its_in] = muliple_injections;
			gPlayingParameters.Nntf_stealable[its_in] = NinjectionOppurtunities != 0 ? Nstealable : (short) 0;
			cntr = 0;
			while ( ! (cntr >= NplacedModules[0] || NinjectionOppurtunities == 0) )
			{
				short imod, iev;
				// placement_offset holds two shorts per placed module; the even slot is the module
				// index, so modules are walked in placement order.
				imod = placement_offset[cntr * 2 + 0];

				for ( iev = 0; iev < played_timeline.module[imod].Nelements; iev++ )
				{
					// Event 18 with destination_index below 3 opens a window. A later event counts
					// only if its destination is below 3 or exactly 11, it is neither event 17 nor
					// 18, and its module has NTF on.
					int first_and_booster_event = played_timeline.module[imod].element[iev].destination_index < 3 &&
							played_timeline.module[imod].element[iev].event == 18 ? 1 : 0, not_slip_event_and_decelerator_event = (played_timeline.module[imod].element[iev].destination_index >=
							3 && played_timeline.module[imod].element[iev].destination_index != 11) || played_timeline.module[imod].element[iev].event == 18 || played_timeline.module[imod].element[iev].event == 17 ||
							played_timeline.module[imod].is_ntf_on == 0 ? 0 : 1;

					if ( first_and_booster_event != 0 )
					{
						first_booster_event = 1;
						injection_opportunity = 0;
					}
					else if ( not_slip_event_and_decelerator_event != 0 && first_booster_event != 0 )
					{
						first_booster_event = 0;

						// first_module is not reset per module, so the every-Nstealable-th count
						// carries across module boundaries in placement order.
						if ( ++first_module == Nstealable )
						{
							first_module = 0;

							if ( muliple_injections == 0 )
							{
								injection_opportunity = 1;
								NntfPulses += played_timeline.module[imod].element[iev].Nrepetitions;
							}
						}
						else if ( muliple_injections != 0 )
						{
							if ( NntfPulses < muliple_injections - 1 )
							{
								injection_opportunity = 1;
								NntfPulses += played_timeline.module[imod].element[iev].Nrepetitions;
							};
						}
					}
					else if ( not_slip_event_and_decelerator_event != 0 && injection_opportunity != 0 )
					{
						// Once a window has been granted, every further qualifying event in it
						// adds pulses until the next opening event 18 clears
						// injection_opportunity.
						NntfPulses += played_timeline.module[imod].element[iev].Nrepetitions;
					};
				}

				cntr++;
			};

			// Result is a whole percent, e.g. 3 pulses over 12 opportunities gives 25; zero
			// opportunities gives 0 instead of dividing.
			short its_pct = NinjectionOppurtunities != 0 ? (short) (NntfPulses * 100 / NinjectionOppurtunities) : (short) 0;

			gPlayingParameters.computed_ntf_percent[its_in] = its_pct;
		};

	}

	/**
	 * Copies new_setting into every source-3 attribute whose device is found in the first Ndevices
	 * settings. It stops at the first unknown device and returns 3; attributes before it stay
	 * updated, and 0 means all were found.
	 */
	int populate_module_devices(FE_SAVED_MODULE_S mod) {
        int stat = 0, dindx, found;

        for (int m = 0; stat == 0 && m < mod.Nattributes; m++) {
            if (mod.attribute[m].source == 3) {
                dindx = mod.attribute[m].device_index;
                found = 0;

                for (int d = 0; found == 0 && d < gFeSetup.Ndevices; d++) {
                    found = gDeviceSetting[d].id == dindx ? 1 : 0;
                    if (found != 0)
                        mod.attribute[m].parameter =
                                gDeviceSetting[d].new_setting;
                }

                if (found == 0)
                    stat = 3;
            }
        }

        return stat;
    }

	/**
	 * Same device lookup as for modules, applied to timeline attributes.
	 */
	int populate_timeline_devices(FE_SAVED_TIMELINE_S tml) {
        int stat = 0, dindx, found;

        for (int m = 0; stat == 0 && m < tml.Nattributes; m++) {
            if (tml.attribute[m].source == 3) {
                dindx = tml.attribute[m].device_index;
                found = 0;

                for (int d = 0; found == 0 && d < gFeSetup.Ndevices; d++) {
                    found = gDeviceSetting[d].id == dindx ? 1 : 0;
                    if (found != 0)
                        tml.attribute[m].parameter =
                                gDeviceSetting[d].new_setting;
                }

                if (found == 0)
                    stat = 3;
            }
        }

        return stat;
	}

	void setup_resolved_timeline(FE_BUFFER_S data_buf, short level, short[] defer_ramp_parameters) {

        double booster_mux = 1500.0;
        short[] ramp_parameters = {0, 0, 1};
        FE_SAVED_TIMELINE_S saved_timeline = data_buf.saved_timeline;
        FE_RESOLVED_TIMELINE_S resolved_timeline = data_buf.resolved_timeline;
        int Nramp_parameters = 2;

        data_buf.NactiveDevices = 0;
        // Distinct device indices of source-3 attributes are listed here, with -1 marking unused
        // slots. There are 256 slots and no bound check.
        data_buf.is_active_device = new short[256];

        for (int d = 0; d < 256; d++)
            data_buf.is_active_device[d] = -1;

        for (int m = 0; m < saved_timeline.Nattributes; m++) {
            if (saved_timeline.attribute[m].source == 3) {
                int found = 0;

                for (int d = 0; found == 0 && d < data_buf.NactiveDevices; d++)
                    found = data_buf.is_active_device[d] == saved_timeline.attribute[m].device_index ? 1 : 0;

                if (found == 0) {
                    data_buf.is_active_device[data_buf.NactiveDevices] = saved_timeline.attribute[m].device_index;
                    data_buf.NactiveDevices += 1;
                }
            }
        }

        data_buf.resolved_timeline = new FE_RESOLVED_TIMELINE_S();
        FE_RESOLVED_TIMELINE_S timeline = data_buf.resolved_timeline;

        timeline.id = saved_timeline.id;
        timeline.state = saved_timeline.state;

        populate_timeline_devices(saved_timeline);

        for (int m = 0; m < saved_timeline.Nattributes; m++) {
            switch (saved_timeline.attribute[m].id) {
                case 256:
                    timeline.start_of_supercycle =
                            saved_timeline.attribute[m].parameter;

                    break;
                case 257:
                    timeline.length_of_supercycle =
                            saved_timeline.attribute[m].parameter;
                    break;

                default:
                    break;
            }
        }

        // deferred ramp parameters come in (is_on, value) pairs
        for (int s = 0; defer_ramp_parameters != null && s < Nramp_parameters; s++) {
            int om = 2 * s;
            short is_on = defer_ramp_parameters[om++];

            short default_parameter = defer_ramp_parameters[om++];

            int modified_attribute_index = is_on != 0 ? s : -1;

            switch (modified_attribute_index) {
                case 0:
                    timeline.start_of_supercycle = default_parameter;
                    break;
                case 1:
                    timeline.length_of_supercycle = default_parameter;
                    break;
            }
        }

        ramp_parameters[0] = timeline.start_of_supercycle;
        ramp_parameters[1] = timeline.length_of_supercycle;

        timeline.Nmodules = saved_timeline.Nmodules;

        for (short m = 0; m < timeline.Nmodules; m++) {
            setup_resolved_module(data_buf, m, ramp_parameters, defer_ramp_parameters);
        }

        // A zero length means the supercycle ends at the latest module end_tick. This must follow
        // module resolution.
        if (timeline.length_of_supercycle == 0) {
            for (int m = 0; m < timeline.Nmodules; m++) {
                timeline.length_of_supercycle = (short) Math.max(timeline.length_of_supercycle, timeline.module[m].end_tick);
            }
        }
        short booneOn = (short) (gPlayingParameters.boone_tag & 0x100);
        short studyOn = (short) (gPlayingParameters.study_tag & 0x100);
        short booneReduceOn = (short) (gPlayingParameters.boone_tag & 0x200);
        short studyReduceOn = (short) (gPlayingParameters.study_tag & 0x200);

        short N = (short) Math.max(timeline.length_of_supercycle, 1);
        // Allowed count is min(max, desired) rate times supercycle ticks over 1500, e.g. rate 15
        // with 200 ticks gives 2. N is at least 1 so an empty supercycle still gives a defined
        // limit.
        short studyLimit = (short) ((float) (Math.min(gPlayingParameters.max_study_rate, gPlayingParameters.desired_study_rate) * N) / booster_mux);
        short booneLimit = (short) ((float) (Math.min(gPlayingParameters.max_boone_rate, gPlayingParameters.desired_boone_rate) * N) / booster_mux);


        // Repetition reduction runs only for level -1 and only when a reduce bit (0x200) is set.
        // The enable bit (0x100) must also be set before any module changes.
        if (level == -1 && (booneReduceOn != 0 || studyReduceOn != 0)) {
            int cntr = 0, ti = 0, pr = 0;

            short msti, gmax, gtot, rx, Nti;
            short[] vti = new short[256];

            Nti = (short) 0;
            gtot = (short) (estimate_events(data_buf, (short) 1, (short) 29) + estimate_events(data_buf,
                    (short) 2, (short) 29));
            gmax = 0;

            for (msti = (short) 0; booneReduceOn != 0 && msti < timeline.Nmodules; msti++) {
                short ntot = (short) (estimate_module_events(data_buf, msti, (short) 1, (short) 29) +
                        estimate_module_events(data_buf, msti, (short) 2, (short) 29));

                gmax = (short) Math.max(gmax, ntot);

                if (ntot > 0) vti[Nti++] = msti;
            }

            if (booneOn != 0 && booneReduceOn != 0 && gtot > booneLimit) {
                // Each module with events gets the same repetitions: limit over (modules times
                // largest module count), e.g. 20 / (2*5) = 2.
                short x = (short) (booneLimit / (float) (Nti * gmax));

                for (int m = 0; m < Nti; m++) {
                    rx = timeline.module[vti[m]].id;
                    disp_log("DIAL DOWN MINIBOONE : Module [ " + rx + " ] Repetitions Reduced To " + x, 0, 1);
                }
            }

            for (int m = 0; booneOn != 0 && booneReduceOn != 0 && gtot > booneLimit; m++) {
                if (m >= Nti)
                    break;

                timeline.module[vti[m]].Nrepetitions = (short) (booneLimit / (float) (Nti * gmax));
            }

            Nti = (short) 0;
            gmax = 0;
            gtot = (short) (estimate_events(data_buf, (short) 1, (short) 23) + estimate_events(data_buf,
                    (short) 2, (short) 23));

            for (msti = (short) 0; studyReduceOn != 0 && msti < timeline.Nmodules; msti++) {
                short ntot = (short) (estimate_module_events(data_buf, msti, (short) 1, (short) 23) +
                        estimate_module_events(data_buf, msti, (short) 2, (short) 23));

                gmax = (short) Math.max(gmax, ntot);
                gtot += ntot;

                if (ntot > 0) vti[Nti++] = msti;
            }

            if (studyOn != 0 && studyReduceOn != 0 && gtot > studyLimit) {
                short x = (short) (studyLimit / (float) (Nti * gmax));

                for (int m = 0; m < Nti; m++) {
                    rx = timeline.module[vti[m]].id;
                    disp_log("DIAL DOWN STUDY : Module [ " + rx + " ] Repetitions Reduced To " + x, 0, 1);
                }
            }

            for (int m = 0; studyOn != 0 && studyReduceOn != 0 && gtot > studyLimit; m++) {
                if (m >= Nti)
                    break;

                timeline.module[vti[m]].Nrepetitions = (short) (studyLimit / (float) (Nti * gmax));
            }

        }

        // Length is rounded up to a multiple of the synch ticks, e.g. 205 with 10 becomes 210;
        // ticks below 1 are treated as 1.
        if (gPlayingParameters.is_chl_synch_on != 0) {
            short chl_ticks = (short) Math.max(gPlayingParameters.chl_synch_ticks, 1);

            int cts = timeline.length_of_supercycle % chl_ticks;

            timeline.length_of_supercycle += cts != 0 ? chl_ticks - cts : (short) 0;
        }
        int m = 0;
        // Switching length starts from the rounded length and only grows to cover modules whose
        // switching end runs past it.
        timeline.switching_length_of_supercycle = timeline.length_of_supercycle;

        for (; m < timeline.Nmodules; m++)
            timeline.switching_length_of_supercycle = (short) Math.max(timeline.switching_length_of_supercycle, timeline.module[m].switching_end_tick);
    }

	void calculate_computed_attributes(FE_RESOLVED_MODULE_S mod, short[] defer_ramp_parameters)
	{
		short m;
		short sc_length = defer_ramp_parameters[1],
			  NsubElements = mod.is_inner_timeline != 0 ? defer_ramp_parameters[2] : (short) 0;

		// Overlap may not exceed how far the latest element reach lies beyond any element's own
		// repetition and holdoff span, and never goes negative.
		if ( mod.overlap_ticks > 0 )
		{
			int imax, maxdt;
			short maxNels = 0, maxoff = 0;

			for ( m = 0; mod.is_inner_timeline == 0 && m < mod.Nelements; m++ )
			{
				maxoff = (short) Math.max(maxoff, mod.element[m].delta_ticks +
							 Math.max(mod.element[m].Nrepetitions - 1, 0) + mod.element[m].holdoff_ticks);
			}

			for ( m = 0; mod.is_inner_timeline == 0 && m < mod.Nelements; m++ )
			{
				maxdt = Math.max(mod.element[m].Nrepetitions - 1, 0) + mod.element[m].holdoff_ticks;

				imax = maxoff - maxdt;

				maxNels = (short) Math.max(maxNels, imax);
			}

			mod.overlap_ticks = (short) Math.min(mod.overlap_ticks, Math.max(maxNels, 0));
		}

		mod.width = mod.is_inner_timeline != 0 ? NsubElements : (short) 0;

		// Width is the furthest element reach less the overlap, e.g. delta 3, 4 repetitions,
		// holdoff 2, overlap 1 gives 3+3+2-1 = 7.
		for ( m = 0; mod.is_inner_timeline == 0 && m < mod.Nelements; m++ )
			mod.width = (short) Math.max(mod.width, mod.element[m].delta_ticks +
						Math.max(mod.element[m].Nrepetitions - 1, 0) + mod.element[m].holdoff_ticks - mod.overlap_ticks);

		mod.minimum_repeat_period = (short) Math.max(mod.width, mod.minimum_repeat_period);

		mod.supercycle_width = mod.is_inner_timeline != 0 ? NsubElements : (short) 0;

		for ( m = 0; mod.is_inner_timeline == 0 && m < mod.Nelements; m++ )
		{
			// Same reach as width, but each holdoff counts only up to the ramp length of its
			// event.
			mod.supercycle_width = (short) Math.max(mod.supercycle_width, mod.element[m].delta_ticks +
					Math.max(mod.element[m].Nrepetitions - 1, 0) + Math.min(mod.element[m].holdoff_ticks, get_ramp_length(mod.element[m].event)) -
					mod.overlap_ticks);
		}

		if ( sc_length != 0 )
			mod.end_tick = (short) Math.min(mod.end_tick, sc_length);

		if ( mod.minimum_start_tick != -1 )
			mod.start_tick = (short) Math.max(mod.start_tick, mod.minimum_start_tick);

		if ( mod.minimum_repeat_period != -1 )
			mod.delta_ticks = (short) Math.max(mod.delta_ticks, mod.minimum_repeat_period);

		if ( mod.maximum_repetitions != -1 )
			mod.Nrepetitions = (short) Math.min(mod.Nrepetitions, mod.maximum_repetitions);

		if ( mod.maximum_end_tick != -1 )
			mod.end_tick = (short) Math.max(mod.end_tick, mod.maximum_end_tick);

		// Repeat spacing never falls below the module width, so consecutive repetitions do not
		// overlap.
		mod.delta_ticks = (short) Math.max(mod.delta_ticks, mod.width);

		// Type 1 derives end_tick from the repetitions, type 2 fits repetitions into start..end,
		// type 3 derives repetitions from the span.
		switch ( mod.type_of_placement )
		{
			case 1 : {

					// Example: start 10, delta 7, 5 repetitions gives end 45; with
					// maximum_end_tick 40 it drops to 4 repetitions and end 38.
					mod.end_tick = mod.Nrepetitions == 0 ? 0 : (short)
								   (mod.start_tick + mod.Nrepetitions * mod.delta_ticks);
					
					if ( mod.maximum_end_tick != -1 && mod.end_tick > mod.maximum_end_tick )
					{
						mod.Nrepetitions = (short)(Math.max(mod.maximum_end_tick - mod.start_tick, 0) / Math.max(mod.delta_ticks, 1));
						mod.end_tick = (short) (mod.start_tick + mod.Nrepetitions * mod.delta_ticks);
					}
					
					break;
				}
			case 2 : {
					// Example: span 100 with 20 repetitions gives period 5; if delta_ticks is 7
					// that is too short, so repetitions become 14 and the period 7.
					short repeat_period = mod.Nrepetitions != 0 ? (short) (Math.max(mod.end_tick - mod.start_tick, 0) / mod.Nrepetitions) : 0;
					
					if ( repeat_period > 0 && repeat_period < mod.delta_ticks )
					{
						mod.Nrepetitions = mod.delta_ticks != 0 ? (short) (Math.max(mod.end_tick - mod.start_tick, 0) / Math.max(mod.delta_ticks, 1)) : 0;
						repeat_period = mod.Nrepetitions != 0 ? (short) (Math.max(mod.end_tick - mod.start_tick, 0) / mod.Nrepetitions) : 0;
					}

					mod.delta_ticks = mod.Nrepetitions != 0 ? repeat_period : mod.delta_ticks;
					
					break;
				}
			case 3 : {
					mod.Nrepetitions = (short) Math.max(0, (mod.end_tick - mod.start_tick) / Math.max(mod.delta_ticks, 1));
					
					if ( mod.maximum_repetitions != -1 )
						mod.Nrepetitions = (short) Math.min(mod.Nrepetitions, mod.maximum_repetitions);
					
					break;
				}

		}

		// Example: start 10, 3 repetitions, delta 7, supercycle_width 6, overlap 1 gives 10+14+6+1
		// = 31; no repetitions gives 0.
		mod.switching_end_tick = mod.Nrepetitions > 0 ? (short) (mod.start_tick + (mod.Nrepetitions - 1) *
								 mod.delta_ticks + mod.supercycle_width + mod.overlap_ticks) : (short) 0;
	}


}
