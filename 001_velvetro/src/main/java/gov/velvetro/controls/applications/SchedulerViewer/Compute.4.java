package gov.velvetro.controls.applications.SchedulerViewer;

/**
 * gPlayingParameters starts null and is read by place_modules when it resolves a failed placement.
 */
public class Compute
{
	// GLOBAL PARAMETERS
	FE_PLAYING_PARAMETERS_S gPlayingParameters = null;
	
	
	
	public static class FE_PLAYED_MODULE_S
    {
		short id;
		short state;
		short width;
		short is_ntf_on;
		short unused_shorts[];
		short Nplacements;
		short Nelements;
		short placement[];
		FE_PLAYED_ELEMENT_S element[];

		public FE_PLAYED_MODULE_S()
		{
			id = 0;
			state = 0;
			width = 0;
			is_ntf_on = 0;
			unused_shorts = new short[4];
			Nplacements = 0;
			Nelements = 0;
			placement = null;
			element = null;
		}
		
		int expand(short[] data, int pos)
		{
			return pos;
		}
		
		int getLength() { return 6; }
		
		short[] compress()
		{
			return new short[getLength()];
		}

    }

	
	
	
	public static class FE_BUFFER_S
    {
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

		public FE_BUFFER_S()
		{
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

			// Failure details come in pairs; place_modules passes elements 0 and 1 to
			// update_diagnostics.
			placement_failure_level = new short[2];
			placement_failure_timeline = new short[2];
			placement_failure_module = new short[2];
			placement_failure_event = new short[2];
		}    
	}
	
	


	

	
public static class FE_PLAYING_PARAMETERS_S
{
	short is_booting;
	short is_timeline_set;
	short is_control_set;
	short is_writer_active;
	FE_SETUP_S setup;
	short current_timeline_id;
	short next_timeline_id;
	short length_of_supercycle;
	short last_continuous_length;
	short last_oneshot_length;
	short addition_to_supercycle;
	short last_addition_to_supercycle;
	short diagnostics_slot;
	short supercycle_index;
	short is_chl_synch_on;
	short chl_synch_ticks;
	short previous_module_state[];
	short previous_states[][];
	short previous_mdat[][];
	short is_task_lockout_on;
	short minimum_ticks_needed_to_switch;
	short maximum_ticks_before_lockout;
	short bs_study_delta;
	short ntf_percent_usage;
	short is_ntf_enabled;
	short is_ntf_requested;
	short ntf_total_time;
	short ntf_ramp_time;
	short ntf_min_time;
	short is_ntf_permited;
	short ntf_permit_period;
	short ntf_permit_time_on;
	short is_ntf_on;
	short ntf_index[];
	short Nntf_stealable[];
	short ntf_flag[];
	short desired_ntf_percent[];
	short computed_ntf_percent[];
	short bs_duty[];
	short NlookAheadTicks;
	short is_energy_conserved;
	short Nsettings[];
	short is_machine_enabled;
	short max_ntf_pulses[];
	short unused[];
	short is_mdat_enabled[];
	short is_states_enabled[];
	short max_booster_rate;
	short boone_tag;
	short max_boone_rate;
	short desired_boone_rate;
	short tested_boone_rate;
	short computed_boone_rate[];
	short study_tag;
	short max_study_rate;
	short desired_study_rate;
	short tested_study_rate;
	short computed_study_rate[];

	public FE_PLAYING_PARAMETERS_S()
	{
		// Scalars
		is_booting = 0;
		is_timeline_set = 0;
		is_control_set = 0;
		is_writer_active = 0;
		setup = new FE_SETUP_S();
		current_timeline_id = 0;
		next_timeline_id = 0;
		length_of_supercycle = 0;
		last_continuous_length = 0;
		last_oneshot_length = 0;
		addition_to_supercycle = 0;
		last_addition_to_supercycle = 0;
		diagnostics_slot = 0;
		supercycle_index = 0;
		is_chl_synch_on = 0;
		chl_synch_ticks = 0;
		is_task_lockout_on = 0;
		minimum_ticks_needed_to_switch = 0;
		maximum_ticks_before_lockout = 0;
		bs_study_delta = 0;
		ntf_percent_usage = 0;
		is_ntf_enabled = 0;
		is_ntf_requested = 0;
		ntf_total_time = 0;
		ntf_ramp_time = 0;
		ntf_min_time = 0;
		is_ntf_permited = 0;
		ntf_permit_period = 0;
		ntf_permit_time_on = 0;
		is_ntf_on = 0;
		NlookAheadTicks = 0;
		is_energy_conserved = 0;
		is_machine_enabled = 0;
		max_booster_rate = 0;
		boone_tag = 0;
		max_boone_rate = 0;
		desired_boone_rate = 0;
		tested_boone_rate = 0;
		study_tag = 0;
		max_study_rate = 0;
		desired_study_rate = 0;
		tested_study_rate = 0;

		// Arrays
		previous_module_state = new short[32];
		// These sizes fix the record layout, because expand and compress loop over the array
		// lengths.
		previous_states = new short[16][16];
		previous_mdat = new short[16][16];
		ntf_index = new short[2];
		Nntf_stealable = new short[6];
		ntf_flag = new short[6];
		desired_ntf_percent = new short[2];
		computed_ntf_percent = new short[6];
		bs_duty = new short[6];
		Nsettings = new short[2];
		max_ntf_pulses = new short[2];
		unused = new short[14];
		is_mdat_enabled = new short[16];
		is_states_enabled = new short[16];
		computed_boone_rate = new short[6];
		computed_study_rate = new short[6];
	}

	
	/**
	 * Reads the record in the same field order that compress writes, so the two must change
	 * together. Leaving out the setup block, it spans 675 words: 4 scalars, setup, 11 scalars, 32
	 * module states, two 16 by 16 tables read row by row, 14 scalars, then the rest of the scalars
	 * and arrays. On short or null data the exception is printed, and fields read before it keep
	 * their new values.
	 */
	int expand(short[] data, int pos) 
	{
		try
		{
			is_booting = data[pos++];
			is_timeline_set = data[pos++];
			is_control_set = data[pos++];
			is_writer_active = data[pos++];
			pos = setup.expand(data,pos);
			current_timeline_id = data[pos++];
			next_timeline_id = data[pos++];
			length_of_supercycle = data[pos++];
			last_continuous_length = data[pos++];
			last_oneshot_length = data[pos++];
			addition_to_supercycle = data[pos++];
			last_addition_to_supercycle = data[pos++];
			diagnostics_slot = data[pos++];
			supercycle_index = data[pos++];
			is_chl_synch_on = data[pos++];
			chl_synch_ticks = data[pos++];
			for (int j = 0; j < 32; j++)
				previous_module_state[j] = data[pos++];
			for (int j = 0; j < 16; j++)
				for (int k = 0; k < 16; k++)
					previous_states[j][k] = data[pos++];
			for (int j = 0; j < 16; j++)
				for (int k = 0; k < 16; k++)
					previous_mdat[j][k] = data[pos++];
			is_task_lockout_on = data[pos++];
			minimum_ticks_needed_to_switch = data[pos++];
			maximum_ticks_before_lockout = data[pos++];
			bs_study_delta = data[pos++];
			ntf_percent_usage = data[pos++];
			is_ntf_enabled = data[pos++];
			is_ntf_requested = data[pos++];
			ntf_total_time = data[pos++];
			ntf_ramp_time = data[pos++];
			ntf_min_time = data[pos++];
			is_ntf_permited = data[pos++];
			ntf_permit_period = data[pos++];
			ntf_permit_time_on = data[pos++];
			is_ntf_on = data[pos++];
			for (int j = 0; j < ntf_index.length; j++)
				ntf_index[j] = data[pos++];
			for (int j = 0; j < Nntf_stealable.length; j++)
				Nntf_stealable[j] = data[pos++];
			for (int j = 0; j < ntf_flag.length; j++)
				ntf_flag[j] = data[pos++];
			for (int j = 0; j < desired_ntf_percent.length; j++)
				desired_ntf_percent[j] = data[pos++];
			for (int j = 0; j < computed_ntf_percent.length; j++)
				computed_ntf_percent[j] = data[pos++];
			for (int j = 0; j < bs_duty.length; j++)
				bs_duty[j] = data[pos++];
			NlookAheadTicks = data[pos++];
			is_energy_conserved = data[pos++];
			for (int j = 0; j < Nsettings.length; j++)
				Nsettings[j] = data[pos++];
			is_machine_enabled = data[pos++];
			for (int j = 0; j < max_ntf_pulses.length; j++)
				max_ntf_pulses[j] = data[pos++];
			for (int j = 0; j < unused.length; j++)
				unused[j] = data[pos++];
			for (int j = 0; j < is_mdat_enabled.length; j++)
				is_mdat_enabled[j] = data[pos++];
			for (int j = 0; j < is_states_enabled.length; j++)
				is_states_enabled[j] = data[pos++];
			max_booster_rate = data[pos++];
			boone_tag = data[pos++];
			max_boone_rate = data[pos++];
			desired_boone_rate = data[pos++];
			tested_boone_rate = data[pos++];
			for (int j = 0; j < computed_boone_rate.length; j++)
				computed_boone_rate[j] = data[pos++];
			study_tag = data[pos++];
			max_study_rate = data[pos++];
			desired_study_rate = data[pos++];
			tested_study_rate = data[pos++];
			for (int j = 0; j < computed_study_rate.length; j++)
				computed_study_rate[j] = data[pos++];
			
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return pos;
	}
	
	int getLength() { return 6; }
	/**
	 * Writes fields in the order expand reads them. Any exception is printed, and the array is
	 * returned as far as it was filled.
	 */
	short[] compress()
	{
		short[] data = new short[getLength()];
		try
		{
			int pos = 0;
			data[pos++] = is_booting;
			data[pos++] = is_timeline_set;
			data[pos++] = is_control_set;
			data[pos++] = is_writer_active;
			short[] setup_data = setup.compress();
			for (int j = 0; j < setup_data.length; j++)
				data[pos++] = setup_data[j];
			data[pos++] = current_timeline_id;
			data[pos++] = next_timeline_id;
			data[pos++] = length_of_supercycle;
			data[pos++] = last_continuous_length;
			data[pos++] = last_oneshot_length;
			data[pos++] = addition_to_supercycle;
			data[pos++] = last_addition_to_supercycle;
			data[pos++] = diagnostics_slot;
			data[pos++] = supercycle_index;
			data[pos++] = is_chl_synch_on;
			data[pos++] = chl_synch_ticks;
			for (int j = 0; j < 32; j++)
				data[pos++] = previous_module_state[j];
			for (int j = 0; j < 16; j++)
				for (int k = 0; k < 16; k++)
					data[pos++] = previous_states[j][k];
			for (int j = 0; j < 16; j++)
				for (int k = 0; k < 16; k++)
					data[pos++] = previous_mdat[j][k];
			data[pos++] = is_task_lockout_on;
			data[pos++] = minimum_ticks_needed_to_switch;
			data[pos++] = maximum_ticks_before_lockout;
			data[pos++] = bs_study_delta;
			data[pos++] = ntf_percent_usage;
			data[pos++] = is_ntf_enabled;
			data[pos++] = is_ntf_requested;
			data[pos++] = ntf_total_time;
			data[pos++] = ntf_ramp_time;
			data[pos++] = ntf_min_time;
			data[pos++] = is_ntf_permited;
			data[pos++] = ntf_permit_period;
			data[pos++] = ntf_permit_time_on;
			data[pos++] = is_ntf_on;
			for (int j = 0; j < ntf_index.length; j++)
				data[pos++] = ntf_index[j];
			for (int j = 0; j < Nntf_stealable.length; j++)
				data[pos++] = Nntf_stealable[j];
			for (int j = 0; j < ntf_flag.length; j++)
				data[pos++] = ntf_flag[j];
			for (int j = 0; j < desired_ntf_percent.length; j++)
				data[pos++] = desired_ntf_percent[j];
			for (int j = 0; j < computed_ntf_percent.length; j++)
				data[pos++] = computed_ntf_percent[j];
			for (int j = 0; j < bs_duty.length; j++)
				data[pos++] = bs_duty[j];
			data[pos++] = NlookAheadTicks;
			data[pos++] = is_energy_conserved;
			for (int j = 0; j < Nsettings.length; j++)
				data[pos++] = Nsettings[j];
			data[pos++] = is_machine_enabled;
			for (int j = 0; j < max_ntf_pulses.length; j++)
				data[pos++] = max_ntf_pulses[j];
			for (int j = 0; j < unused.length; j++)
				data[pos++] = unused[j];
			for (int j = 0; j < is_mdat_enabled.length; j++)
				data[pos++] = is_mdat_enabled[j];
			for (int j = 0; j < is_states_enabled.length; j++)
				data[pos++] = is_states_enabled[j];
			data[pos++] = max_booster_rate;
			data[pos++] = boone_tag;
			data[pos++] = max_boone_rate;
			data[pos++] = desired_boone_rate;
			data[pos++] = tested_boone_rate;
			for (int j = 0; j < computed_boone_rate.length; j++)
				data[pos++] = computed_boone_rate[j];
			data[pos++] = study_tag;
			data[pos++] = max_study_rate;
			data[pos++] = desired_study_rate;
			data[pos++] = tested_study_rate;
			for (int j = 0; j < computed_study_rate.length; j++)
				data[pos++] = computed_study_rate[j];
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return data;
	}

}
	


	public static class FE_GLOBAL_PARAMETERS_S
	{
		short usms_update_rate[];
		short initial_states[][];
		short mdat_frames[];
		short mdat_delays[];
		short mdat_channels[][];
		int destination_taskRad50;
		int source_taskRad50;
		short destination_node;
		short source_node;
		int module_state_di[];
		int timeline_state_di;
		byte ste_task_name[];
		short bs_study_id;
		short Nntfparameters;
		short ntf_param[][];
		int	debug_write_tclk;
		int debug_write_mdat;
		int debug_write_usms;

		public FE_GLOBAL_PARAMETERS_S()
		{
			// Arrays
			usms_update_rate = new short[32];
			initial_states = new short[16][16];
			mdat_frames = new short[8];
			mdat_delays = new short[8];
			mdat_channels = new short[16][16];
			module_state_di = new int[32];
			ste_task_name = new byte[8];
			ntf_param = new short[20][2];

			// Scalars
			destination_taskRad50 = 0;
			source_taskRad50 = 0;
			destination_node = 0;
			source_node = 0;
			timeline_state_di = 0;
			bs_study_id = 0;
			Nntfparameters = 0;
			debug_write_tclk = 0;
			debug_write_mdat = 0;
			debug_write_usms = 0;
		}    

		
		int expand(short[] data, int pos)
		{
			return pos;
		}
		
		int getLength() { return 6; }
		
		short[] compress()
		{
			return new short[getLength()];
		}

	  }



	
	
	
	
	
	
	
	
	
	
	
	
	

			/**
			 * Places every module of one outer timeline at level -1. Returns 1 when the buffer
			 * cannot be initialized or an inner timeline id has no index. Otherwise the first
			 * nonzero placement result stops the loop and is returned. Global, boone/study and ntf
			 * setup run only when every module was placed, and only the boone/study result can
			 * change the return value.
			 */
			int place_single_outer_timeline(short timeline_id)
			{
				// place all modules of the outer timeline

				int place_result = 0;
				short level_index, timeline_index, module_index;
				FE_BUFFER_S buffer;

				// local parameters
				Object p = null;

				level_index = -1;
				timeline_index = 0;
				module_index = 0;

				if (initialize_buffer(timeline_id, level_index, timeline_index) != 0)
					return 1;
				buffer = get_buffer(timeline_id, level_index);

				// place modules in at least one repetition
				// if outer timeline allow inner timeline if applicable
				for (module_index = 0; place_result == 0 && module_index < buffer.resolved_timeline.Nmodules; module_index++)
				{
					if (buffer.resolved_timeline.module[module_index].is_inner_timeline != 0)
					{
						// place modules in inner timeline
						// place timeline nodes if applicable

						timeline_index = get_inner_index(timeline_id,
								buffer.resolved_timeline.module[module_index].id);					
						place_result = (timeline_index >= 0) ? 0 : 1;

						// The modules of an inner timeline are placed before the outer module that
						// carries it, recursing depth first through nested inner timelines.
						place_result = (place_result != 0) ? place_result : place_inner_timelines(timeline_id, timeline_index, module_index);					
						place_result = (place_result != 0) ? place_result : place_modules(timeline_id, level_index, timeline_index, module_index);
					}
					else
					{
						// A plain module passes the same level as outer and inner, so both buffers
						// in place_modules are the same.
						place_result = place_modules(timeline_id, level_index, level_index, module_index);		
					}
				}

				// calculate globals
				// boone, study and ntf
				if (place_result == 0)
				{
					setup_globals();
					place_result = setup_boone_and_study(timeline_id, buffer);
					setup_ntf(timeline_id, buffer);
				}

				return place_result;
			}


			/**
			 * Places one inner timeline at the level given by its index, recursing for nested
			 * ones. If its buffer cannot be initialized it returns 0 and places nothing.
			 */
			int place_inner_timelines(short timeline_id, 
					short timeline_index, 
					short outer_module_index)
			{
				int place_result = 0;
				short level_index, module_index;
				FE_BUFFER_S buffer;

				// local parameters
				Object p = null;

				level_index = timeline_index;
				module_index = outer_module_index;

				if (initialize_buffer(timeline_id, level_index, module_index) != 0)
					return place_result;
				buffer = get_buffer(timeline_id, level_index);

				// place modules in at least one repetition
				// allow inner timeline if applicable
				for (module_index = 0; place_result == 0 && module_index < buffer.resolved_timeline.Nmodules; module_index++)
				{	
					if (buffer.resolved_timeline.module[module_index].is_inner_timeline != 0)
					{
						// place modules in inner timeline
						// place timeline nodes if applicable
						timeline_index = get_inner_index(timeline_id,
								buffer.resolved_timeline.module[module_index].id);					
						place_result = (timeline_index >= 0) ? 0 : 1;

						place_result = (place_result != 0) ? place_result : place_inner_timelines(timeline_id, timeline_index, module_index);					
						place_result = (place_result != 0) ? place_result : place_modules(timeline_id, level_index, timeline_index, module_index);
					}
					else
					{
						place_result = place_modules(timeline_id, level_index, level_index, module_index);
					}
				}

				return place_result;
			}



			int place_modules(short timeline_id,
					short level_of_outer_timeline,
					short level_of_inner_timeline,
					short module_index)
			{
				int place_result = 0;
				short outer_start_of_shift, outer_end_of_shift;
				short start_tick, end_tick, delta_ticks, repetitions, placement_type;
				short is_inner_timeline;
				short played_index, tick_index;
				short repetition_index, phony_timeline_id;
				int is_placing;
				FE_BUFFER_S buffer, timeline_buffer;
				FE_RESOLVED_MODULE_S module;
				FE_PLAYED_MODULE_S played_module;

				// get the access
				buffer = get_buffer(timeline_id, level_of_outer_timeline);
				timeline_buffer = get_buffer(timeline_id, level_of_inner_timeline);
				module = buffer.resolved_timeline.module[module_index];
				// The played slot is taken at the current played_mod_index, which advances only at
				// the end of this method. The early returns for inactive or zero-width modules
				// leave the slot for the next module.
				played_module = buffer.played_timeline.module[buffer.played_mod_index];

				// check module status
				if (module.is_module_active == 0)
				{
					// An inactive module counts as placed, with zero repetitions.
					module.Nrepetitions = 0;
					return 0;
				}

				module.Ninnermodules = 0;
				if (module.is_inner_timeline != 0)
				{
					calculate_computed_attributes(module, new short[] 
	{
										 buffer.resolved_timeline.start_of_supercycle,
										 buffer.resolved_timeline.length_of_supercycle,
										 timeline_buffer.resolved_timeline.length_of_supercycle});
				}

				if (module.width <= 0)
					return 1;

				// set start ticks
				outer_start_of_shift = (short)(buffer.resolved_timeline.start_of_supercycle +							  
											   module.start_tick);
				outer_end_of_shift = module.end_tick;

				// set delta ticks
				delta_ticks = module.delta_ticks;

				repetitions = module.Nrepetitions;
				placement_type = module.type_of_placement;
				is_inner_timeline = module.is_inner_timeline;

				// start placing
				start_tick = outer_start_of_shift;
				// end_tick is the last start at which a full supercycle_width still fits. Type 1
				// is bounded by the supercycle length, other types by the end of the shift.
				// Example: length 100 and width 20 give 80.
				end_tick = (placement_type == 1) ? 
					(short)(buffer.resolved_timeline.length_of_supercycle - module.supercycle_width) :
				(short)(outer_end_of_shift - module.supercycle_width);

					tick_index = start_tick;

					// place as many repetitions as allowed
					// get out of repetition if module or inner timeline does not fit
					is_placing = 1;
					// Nrepetitions is rebuilt as repetitions are committed, so after a miss it
					// holds the count actually placed.
					module.Nrepetitions = 0;
					for (repetition_index = 0; is_placing == 1 && repetition_index < repetitions; repetition_index++)
					{	
						// update diagnostics
						phony_timeline_id = (short)((is_inner_timeline != 0) ? module_index : -1);
						update_diagnostics(buffer, (short)0, tick_index, (short)-1, (short)module_index, repetition_index, 
								level_of_outer_timeline, level_of_inner_timeline, (short)-1, phony_timeline_id, 
								module_index, module_index, (short)0, (short)0, (short)0);

								// place single module or inner timeline
								is_placing = 0;
								while (is_placing == 0 && tick_index <= end_tick)
								{
									// ticks used by the placement, set by the callee
									short[] ticks_used = {0};
									// On success tick_index jumps ahead by delta_ticks, the
									// earliest start of the next repetition, so tick_index -
									// delta_ticks below is the tick just used. On failure it moves
									// by the ticks_used the callee reports. Example: placed at 30
									// with delta_ticks 10 leaves tick_index at 40.
									if (module.is_inner_timeline != 0)
									{
										is_placing = place_single_timeline(buffer, timeline_buffer, (short)module_index, tick_index,
												ticks_used);

										// calculate tick index
										tick_index = (is_placing != 0) ? (short)(tick_index + delta_ticks) :
											(short)(tick_index + ticks_used[0]);									
									}
									else
									{
										is_placing = place_single_module(buffer, tick_index, level_of_inner_timeline, (short)module_index, ticks_used);

										// calculate tick index
										tick_index = (is_placing != 0) ? (short)(tick_index + delta_ticks) :
											(short)(tick_index + ticks_used[0]);
									}

									// update diagnostics
									if (is_placing == 0)
									{
										update_diagnostics(buffer, buffer.cause_of_placement_failure, (short)-1, tick_index, (short)module_index, repetition_index, 
												buffer.placement_failure_level[0], buffer.placement_failure_level[1], buffer.placement_failure_timeline[0], 
												buffer.placement_failure_timeline[1], buffer.placement_failure_module[0], buffer.placement_failure_module[1],
												buffer.placement_failure_event[0], buffer.placement_failure_event[1], (short)1);
									}
								}


										// update diagnostics
										phony_timeline_id = (short)((is_inner_timeline != 0) ? module_index : -1);
										// A placed repetition is logged at the tick where it
										// landed. A miss is logged with cause 5 at the tick where
										// the search stopped.
										if (is_placing == 1)
										{
											update_diagnostics(buffer, (short)0, (short)-1, (short)(tick_index - delta_ticks), (short)module_index, repetition_index, 
													level_of_outer_timeline, level_of_inner_timeline, (short)-1, phony_timeline_id, module_index, 
													module_index, (short)0, (short)0, (short)1);
										}
										else
										{
											update_diagnostics(buffer, (short)5, (short)-1, tick_index, (short)module_index, repetition_index, 
													level_of_outer_timeline, level_of_inner_timeline, (short)-1, phony_timeline_id, module_index, 
													module_index, (short)0, (short)0, (short)1);
										}

										// calculate result
										if ((is_placing == 0) && (repetition_index == 0))
										{
											// A miss on the first repetition returns 2, except on
											// timeline 0, or on timeline 1 while booting.
											// gPlayingParameters is read only when timeline_id is
											// 1, and must be set by then.
											place_result = (timeline_id == 1 && gPlayingParameters.is_booting != 0) ? 0 :
												((timeline_id == 0) ? 0 : 2);
										}
										else if ((is_placing == 0) && (repetition_index != 0))
										{	
											// A miss after at least one repetition keeps what was
											// placed. It returns 2 only on timeline 1 when not
											// booting and placement type is not 3.
											place_result = (timeline_id == 1 && gPlayingParameters.is_booting != 0) ? 0 :
												((timeline_id == 1 && placement_type != 3) ? 2 : 0);
											repetitions = repetition_index;	// keep the repetitions placed so far
										}
										else if ((is_placing == 1) && (repetition_index == 0))
										{
											// The first placed repetition moves start_tick from
											// the shift start to the tick actually used.
											start_tick = (short)(tick_index - delta_ticks);
										}

										// commit repetition if placed
										if (is_placing == 1)
										{
											// spread repetitions evenly up to the end of the shift
											if ((placement_type == 2) && (repetition_index == 0))
											{
												// Placement type 2 spreads repetitions evenly over
												// the rest of the shift once the first is placed.
												// The loop ran, so repetitions is at least 1 and the
												// division is never by zero. Example: shift end 100,
												// start 0, 4 repetitions and delta_ticks 10 give
												// delta 25, which becomes the spacing. With 20
												// repetitions, delta would be 5, closer than
												// delta_ticks, so repetitions drops to 100/10 = 10
												// and delta becomes 10.
												short delta = (short)((outer_end_of_shift - start_tick) / (short)repetitions);
												if (delta > 0 && delta < delta_ticks)
												{
													repetitions = (delta_ticks != 0) ? (short)((outer_end_of_shift - start_tick) / delta_ticks) : 0;
													delta = (repetitions != 0) ? (short)((outer_end_of_shift - start_tick) / (short)repetitions) : 0;
												}

												delta_ticks = (delta > 0) ? delta : delta_ticks;
											}	

											// save resolved timeline parameters
											module.start_tick = start_tick;
											module.delta_ticks = delta_ticks;
											module.Nrepetitions = (short)(repetition_index + 1);
											// Type 1 records the tick after the last placement;
											// other types keep the shift end.
											module.end_tick = (placement_type == 1) ? tick_index : outer_end_of_shift;
											module.total_tick = (short)(tick_index - delta_ticks + module.supercycle_width);
											module.played_index = buffer.played_mod_index;

											// record placement, or expand timeline buffer for inner timeline
											if (module.is_inner_timeline == 0)
											{
												played_index = (short)(tick_index - delta_ticks);
												played_module.placement[played_module.Nplacements++] = played_index;
											}
											else
											{	
												// set repetition flag unless first inner timeline repetition
												short is_first_rep = 0;
												// is_first_rep is 0 for the first repetition and 1
												// for later ones, and the inner buffer is expanded
												// with every placed repetition.
												if (repetition_index != 0) is_first_rep = 1;

												// save placement in outer timeline
												// expand outer buffer in parallel
												played_index = (short)(tick_index - delta_ticks);
												expand_outer_buffer(buffer, timeline_buffer, played_index, buffer.played_mod_index, is_first_rep);
												// Ninnermodules was reset to 0 before placement. It
												// now holds how many played modules the inner buffer
												// has after this expansion.
												module.Ninnermodules = timeline_buffer.played_timeline.Nmodules;
											}
										}
					}

					// advance to the next played module
					buffer.played_mod_index++;

					// return result
					return place_result;
			}



}
