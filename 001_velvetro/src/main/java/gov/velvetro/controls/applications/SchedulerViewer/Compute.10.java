package gov.velvetro.controls.applications.SchedulerViewer;

public class Compute
{
	
	FE_PLAYING_PARAMETERS_S gPlayingParameters = null;
	
	FE_TIMELINE_CONTROL_S gTimelinePlayingControl = null;
	
	FE_TESTED_BUFFER_S gTestedBuffer = null;
	
	FE_PLACED_BUFFER_S gPlacedBuffer = null;
	
	FE_PLAYED_BUFFER_S gCurrentPlayedBuffer = null;
	
	// in-memory repositories standing in for the saved records of the
	// timeline, module and state devices
	
	short[][] gTimelineRepository = new short[256][];
	short[][] gModuleRepository = new short[256][];
	short[][] gStateRepository = new short[64][];
	
	short[] gLastPlacement =null;
	
	// ************************************************************************
	public static class FE_ATTRIBUTE_S
	{
		short id = 0;	
		short device_index = 0;	
		short element_index = 0;	
		short subsystem_index = 0;	
		short source = 0;	
		short parameter = 0;

		/**
		 * 
		 * This method copies input data into the object's fields.
		 * 
		 * 
		 */
		int expand(short[] data, int start_index)
		{
			// Reads six words in the same order that compress writes them and returns the index
			// just past them. On a short array the exception is printed, fields read before the
			// failure keep their new values, and the returned index stops at the failing word.
			int index = start_index;

			try
			{

				id = data[index++];
				device_index = data[index++];
				element_index = data[index++];
				subsystem_index = data[index++];
				source = data[index++];
				parameter = data[index++];

			}
			catch (Exception e)
			{

				e.printStackTrace();

			}

			return index;
		}

		/**
		 * This method returns the "compressed" length in words
		 */
		int getLength()
		{
			// Must equal the number of words that compress writes and expand reads.
			return 6;
		}

		/**
		 * This method "compresses" the record object into a string of short
		 * words.
		 * 
		 */
		short[] compress()
		{
			short[] data = new short[getLength()];

			int index = 0;

			try
			{

				data[index++] = id;
				data[index++] = device_index;
				data[index++] = element_index;
				data[index++] = subsystem_index;
				data[index++] = source;
				data[index++] = parameter;

			}
			catch (Exception e)
			{

				e.printStackTrace();

			}

			return data;
		}
	}

	// ************************************************************************
	public static class FE_RESOLVED_ELEMENT_S
	{
		short destination_index = 0;
		short event = 0;
		short[] state = new short[16];
		short delta_ticks = 0;
		short shift_ticks = 0;
		short Nrepetitions = 0;
		short holdoff_ticks = 0;

		/**
		 * 
		 * This method copies no input data and returns the start index.
		 * 
		 * 
		 */
		int expand(short[] data, int start_index)
		{
			int index = start_index;

			return index;
		}

		/**
		 * This method returns the "compressed" length in words
		 */
		int getLength()
		{
			return 6;
		}

		/**
		 * This method returns a zero-filled record of the "compressed"
		 * length.
		 * 
		 */
		short[] compress()
		{
			short[] data = new short[getLength()];

			return data;
		}
	}

	// ************************************************************************
	public static class FE_PLAYED_ELEMENT_S
	{
		short destination_index = 0;
		short event = 0;
		short[] state = new short[16];
		short delta_ticks = 0;
		short Nrepetitions = 0;

		/**
		 * 
		 * This method copies no input data and returns the start index.
		 * 
		 * 
		 */
		int expand(short[] data, int start_index)
		{
			int index = start_index;

			return index;
		}

		/**
		 * This method returns the "compressed" length in words
		 */
		int getLength()
		{
			return 6;
		}

		/**
		 * This method returns a zero-filled record of the "compressed"
		 * length.
		 * 
		 */
		short[] compress()
		{
			short[] data = new short[getLength()];

			return data;
		}
	}

	// ************************************************************************
	public static class FE_PLAYED_MODULE_S
	{
		short id = 0;
		short state = 0;
		short width = 0;
		short is_ntf_on = 0;
		short[] unused_shorts = new short[4];
		short Nplacements = 0;// # of module placements
		short Nelements = 0;	
		short[] placement = null; // placement[j]=tick # where placement j
									// begins
		FE_PLAYED_ELEMENT_S[] element = null;

		/**
		 * 
		 * This method copies no input data and returns the start index.
		 * 
		 * 
		 */
		int expand(short[] data, int start_index)
		{
			int index = start_index;

			return index;
		}

		/**
		 * This method returns the "compressed" length in words
		 */
		int getLength()
		{
			return 6;
		}

		/**
		 * This method returns a zero-filled record of the "compressed"
		 * length.
		 * 
		 */
		short[] compress()
		{
			short[] data = new short[getLength()];

			return data;
		}
	}

	// ************************************************************************
	public static class FE_PLAYED_TIMELINE_S
	{
		short status = 0;	
		short id = 0;
		short state = 0;
		short length_of_supercycle = 0; // in ticks
		short Nrepetitions = 0;
		short[] unused_shorts = new short[4];
		short Nmodules = 0;	
		FE_PLAYED_MODULE_S[] module = new FE_PLAYED_MODULE_S[256];

		/**
		 * 
		 * This method copies no input data and returns the start index.
		 * 
		 * 
		 */
		int expand(short[] data, int start_index)
		{
			int index = start_index;

			return index;
		}

		/**
		 * This method returns the "compressed" length in words
		 */
		int getLength()
		{
			return 6;
		}

		/**
		 * This method returns a zero-filled record of the "compressed"
		 * length.
		 * 
		 */
		short[] compress()
		{
			short[] data = new short[getLength()];

			return data;
		}
	}

	// ************************************************************************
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
		short[] placement_failure_level = new short[2]; // history of the last 2
		short[] placement_failure_timeline = new short[2]; // history
		short[] placement_failure_module = new short[2]; // history
		short[] placement_failure_event = new short[2]; // history
	}

	// ************************************************************************
	/**
	 * This method copies the module specified by the tuned module into a
	 * resolved module in the buffer.
	 * 
	 * 
	 */
	void setup_resolved_module(FE_BUFFER_S m, short module_index, short[] deviceBuffer)
	{
		short Nmodules, Nattributes;
		// saved module to read instead of the tuned module's id
		short reference_id;
		short is_inner_timeline;
		int indx1 = 0;
		
		is_inner_timeline = 0;
		reference_id = -1;
		
		FE_SAVED_MODULE_S saved_module = null;
		
		short j, k, module_id;
		
		FE_TUNED_MODULE_S tuned_module = m.saved_timeline.module[module_index];
		
		FE_RESOLVED_MODULE_S resolved_module = m.resolved_timeline.module[module_index];

		module_id = tuned_module.id;
		
		Nattributes = tuned_module.Nattributes;
		// When an attribute id appears more than once, the last occurrence wins.
		for (j = 0; j < Nattributes; j++)
		{
			switch (tuned_module.attribute[j].id)
			{
			case 1: // timeline on
				is_inner_timeline = tuned_module.attribute[j].parameter;
				break;
				
			case 8: // reference id
				reference_id = tuned_module.attribute[j].parameter;
				break;
				
			default:
				break;
			}
		}

		if (is_inner_timeline == 0)
		{
			// read the saved module record from the module device
			short[] moduleBuffer = new short[1024 * 4];
			// A reference_id of -1 means no reference attribute was given, so the module's own id
			// is read. The buffer has 4096 words.
			read_device((short) 2, ((reference_id == -1) ? module_id : reference_id),
					moduleBuffer);
			saved_module = new FE_SAVED_MODULE_S();
			saved_module.expand(moduleBuffer, 0);
		}
		else
		{
			// temporary module record
			saved_module = new FE_SAVED_MODULE_S();
			saved_module.id = tuned_module.id;
			saved_module.Nattributes = 1;
			saved_module.attribute = new FE_ATTRIBUTE_S[(int) (saved_module.Nattributes)];
			saved_module.attribute[0] = new FE_ATTRIBUTE_S();
		}

		// make a list of devices to query in order to resolve the module
		for (j = 0; j < saved_module.Nattributes; j++)
		{
			// Device indices of source 3 attributes are appended in first-seen order, and each
			// index is listed only once.
			if (saved_module.attribute[j].source == 3)
			{
				int found = 0;
				for (k = 0; (found == 0) && (k < m.NactiveDevices); k++)
				{
					found = (m.is_active_device[k] == saved_module.attribute[j].device_index) ? 1 : 0;
				}
				if (found == 0)
				{
					m.is_active_device[m.NactiveDevices] = saved_module.attribute[j].device_index;
					m.NactiveDevices++;
				}
			}
		}

		// need to populate device access info
		populate_module_devices(saved_module);
		
		// The entry read at the start is replaced with a fresh resolved module.
		resolved_module = new FE_RESOLVED_MODULE_S();
		m.resolved_timeline.module[module_index] = resolved_module;
		
		resolved_module.id = saved_module.id;
		resolved_module.reference_id = reference_id;
		resolved_module.state = saved_module.state;
		resolved_module.is_inner_timeline = is_inner_timeline;
		
		Nmodules = saved_module.Nelements;
		resolved_module.Nelements = Nmodules;
		resolved_module.element = new FE_RESOLVED_ELEMENT_S[(int) (Nmodules)];
		for (indx1 = 0; indx1 < Nmodules; indx1++)
		{
			resolved_module.element[indx1] = new FE_RESOLVED_ELEMENT_S();
			for (j = 0; j < 16; j++)
			{
				resolved_module.element[indx1].state[j] = saved_module.element[indx1].state[j];
			}
			resolved_module.element[indx1].destination_index = saved_module.element[indx1].destination_index;
			resolved_module.element[indx1].event = saved_module.element[indx1].event;

		}

		resolved_module.is_coupling_enabled = 0;
		resolved_module.is_ntf_on = 0;
		resolved_module.is_module_active = 1;
		resolved_module.is_selected = 1;
		resolved_module.un_selectable = 0;
		resolved_module.minimum_start_tick = -1;
		resolved_module.minimum_repeat_period = -1;
		resolved_module.maximum_repetitions = -1;
		resolved_module.maximum_end_tick = -1;

		// first setup the attributes inherited from the saved module
		for (j = 0; j < saved_module.Nattributes; j++)
		{
			setup_resolved_attributes(resolved_module, saved_module.attribute[j].id,
					saved_module.attribute[j].element_index, saved_module.attribute[j].subsystem_index,
					saved_module.attribute[j].source, saved_module.attribute[j].parameter, (short) 0);
		}
		// then setup tuned attributes
		for (j = 0; j < tuned_module.Nattributes; j++)
		{
			short attribute_id = tuned_module.attribute[j].id;
			short attribute_element_index = tuned_module.attribute[j].element_index;
			setup_resolved_attributes(resolved_module, attribute_id, attribute_element_index,
					tuned_module.attribute[j].subsystem_index,
					get_attribute_source(saved_module, attribute_id, attribute_element_index),
					tuned_module.attribute[j].parameter, (short) 1);
		}

		saved_module.attribute = null;
		saved_module.element = null;

		// These steps run only for modules that are not inner timelines. Holdoff times are set
		// first because constrain_elements reads holdoff_ticks, and computed attributes come last,
		// after the elements are constrained.
		if (is_inner_timeline == 0)
		{
			constrain_holdoff_times(resolved_module);
		}

		if (is_inner_timeline == 0)
		{
			constrain_elements(resolved_module);
		}

		if (is_inner_timeline == 0)
		{
			calculate_computed_attributes(resolved_module, deviceBuffer);
		}
	}

	/**
	 * This method enlarges each element's holdoff_ticks to at least the ramp
	 * length of its event, and to at least 1 tick.
	 * 
	 * 
	 */
	void constrain_holdoff_times(FE_RESOLVED_MODULE_S module)
	{
		short j;

		for (j = 0; j < module.Nelements; j++)
		{
			// For example, holdoff 2 with ramp length 5 becomes 5, and holdoff 0 with ramp length
			// 0 becomes 1.
			module.element[j].holdoff_ticks = (short) Math.max(module.element[j].holdoff_ticks,
					Math.max(get_ramp_length(module.element[j].event), 1));
		}
	}

	/**
	 * This method shifts all delta_ticks by the shift amount, limits the
	 * repetitions on repetitive destinations to at most 1, and then shifts
	 * events to the right so they don't overlap earlier events
	 * 
	 * 
	 */
	void constrain_elements(FE_RESOLVED_MODULE_S module)
	{
		short j, k, m;

		// first shift the destinations by the amount of shift_ticks
		for (j = 0; j < module.Nelements; j++)
		{
			// The shift is added to delta_ticks in place, so calling this twice shifts twice.
			module.element[j].delta_ticks += module.element[j].shift_ticks;
		}

		// next limit the number of repetitions to 0..1 on repetitive
		// destinations (m>=3)
		for (j = 0; j < module.Nelements; j++)
		{
			if (module.element[j].destination_index >= 3)
			{
				// For example, -2 becomes 0 and 5 becomes 1.
				module.element[j].Nrepetitions = (short) Math.min(Math.max(module.element[j].Nrepetitions, 0),
						1);
			}
		}

		// collect destination, element index, delta_ticks and repetitions
		// for non-repetitive destinations (m<3)
		short[][] temp_destination = new short[256][4];
		short Ndestinations = 0;
		for (j = 0; j < module.Nelements; j++)
		{
			m = module.element[j].destination_index;
			if (m <= 2)
			{
				temp_destination[Ndestinations][0] = m;
				temp_destination[Ndestinations][1] = j;
				temp_destination[Ndestinations][2] = module.element[j].delta_ticks;
				temp_destination[Ndestinations][3] = module.element[j].Nrepetitions;
				Ndestinations++;
			}
		}

		// sort destinations by their delta_ticks
		if (Ndestinations > 1)
		{
			short[] indx = new short[256];
			int indx_indx = 0;
			for (j = 0; j < 256; j++)
			{
				indx[j] = j;
			}

			// reorder these on delta_ticks, then on destination
			for (j = 0; j < (Ndestinations - 1); j++)
			{
				for (k = (short) (j + 1); k < Ndestinations; k++)
				{
					// (TRUE if out-of-order)
					if ((temp_destination[j][2] > temp_destination[k][2])
							|| ((temp_destination[j][2] == temp_destination[k][2]) && (temp_destination[j][0] > temp_destination[k][0])))
					{
						short indx_temp = indx[j];
						indx[j] = indx[k];
						indx[k] = indx_temp;

					}
				}
			}

			// adjust temp_destination[i+1] to occur after
			// temp_destination[i]+temp_destination[i].repetitions
			short event_end_tick = (short) (temp_destination[indx[0]][2] + temp_destination[indx[0]][3]);
			for (j = 1; j < Ndestinations; j++)
			{
				short indx1 = indx[j - 1];
				short indx2 = indx[j];

				// update time for end of all prior events
				event_end_tick = (short) Math.max(event_end_tick, temp_destination[indx1][2] + temp_destination[indx1][3]);
				// adjust nominal delays to this if necessary
				temp_destination[indx2][2] = (short) Math.max(temp_destination[indx2][2], event_end_tick);
			}

			// finally, update the module delta_ticks
			for (j = 0; j < Ndestinations; j++)
			{
				short temp_destination_delta_ticks = temp_destination[j][2];
				short destination_index = temp_destination[j][1];
				module.element[destination_index].delta_ticks = temp_destination_delta_ticks;
			}
		}

		// for each destination with more than one event, shift the later
		// events to after the repetitions/holdoff of the earliest event
		for (j = 0; j < 16; j++)
		{
			short num_repetitive_events = 0;
			short start_index = -1;
			short start_tick = 0;
			// count the events on destination j and get the earliest one
			for (k = 0; k < module.Nelements; k++)
			{
				if (module.element[k].destination_index == j)
				{
					short delta_ticks = module.element[k].delta_ticks;
					// The strict comparison keeps the lowest element index when two events share
					// the earliest tick.
					if ((start_index == -1) || (delta_ticks < start_tick))
					{
						start_tick = delta_ticks;
						start_index = k;
					}
					num_repetitive_events++;
				}
			}
			if (num_repetitive_events > 1)
			{
				for (k = 0; k < module.Nelements; k++)
				{
					if ((module.element[k].destination_index == j) && (k != start_index))
					{
						// Later events on this destination wait for the earliest one's repetitions
						// plus at least 1 holdoff tick. For example, earliest tick 4, 3
						// repetitions and holdoff 2 give a minimum of 4 + 3 - 1 + 2 = 8.
						module.element[k].delta_ticks = (short) Math.max(module.element[k].delta_ticks,
								module.element[start_index].delta_ticks + module.element[start_index].Nrepetitions - 1
										+ Math.max(module.element[start_index].holdoff_ticks, 1));
					}
				}
			}
		}
	}

	/**
	 * This copies a played module into the target module
	 * 
	 */
	void copy_played_module(FE_PLAYED_MODULE_S source_module, FE_PLAYED_MODULE_S target_module)
	{
		int j;

		target_module.id = source_module.id;
		target_module.is_ntf_on = source_module.is_ntf_on;
		target_module.state = source_module.state;
		target_module.width = source_module.width;
		target_module.Nelements = source_module.Nelements;
		target_module.Nplacements = source_module.Nplacements;
		// The placement array is cloned so the target owns its own copy, but each element's state
		// array is assigned, not copied, so source and target elements share it and writes through
		// one show in the other.
		target_module.placement = source_module.placement.clone();
		target_module.element = new FE_PLAYED_ELEMENT_S[(int) (target_module.Nelements)];
		for (j = 0; j < source_module.Nelements; j++)
		{
			target_module.element[j] = new FE_PLAYED_ELEMENT_S();
			target_module.element[j].destination_index = source_module.element[j].destination_index;
			target_module.element[j].event = source_module.element[j].event;
			target_module.element[j].state = source_module.element[j].state;
			target_module.element[j].delta_ticks = source_module.element[j].delta_ticks;
			target_module.element[j].Nrepetitions = source_module.element[j].Nrepetitions;
		}
	}

	/**
	 * This is a generic function for reading an object from the in-memory
	 * device repositories (1 timeline, 2 module, 3 state).
	 * 
	 * 
	 */
	int read_device(short device, short index, short[] data)
	{
		// Status 0 means the record was copied, 3 means the index is out of range (index 0 is
		// rejected), 4 means the timeline is absent, and 5 means the module or state is absent. An
		// unknown device returns 0 and leaves data untouched.
		int status = 0;

		// copy the stored record into the data buffer
		switch (device)
		{
		case 1:
			if (index > 0 && index < gTimelineRepository.length)
			{
				if (gTimelineRepository[index] != null)
				{
					// data must be at least as long as the stored record. Words past the record
					// keep their old values.
					for (int i = 0; i < gTimelineRepository[index].length; i++)
					{
						data[i] = gTimelineRepository[index][i];
					}
				}
				else
				{
					status = 4;
				}
			}
			else
			{
				status = 3;
			}
			break;
		case 2:
			if (index > 0 && index < gModuleRepository.length)
			{
				if (gModuleRepository[index] != null)
				{
					for (int i = 0; i < gModuleRepository[index].length; i++)
					{
						data[i] = gModuleRepository[index][i];
					}
				}
				else
				{
					status = 5;
				}
			}
			else
			{
				status = 3;
			}
			break;
		case 3:
			if (index > 0 && index < gStateRepository.length)
			{
				if (gStateRepository[index] != null)
				{
					for (int i = 0; i < gStateRepository[index].length; i++)
					{
						data[i] = gStateRepository[index][i];
					}
				}
				else
				{
					status = 5;
				}
			}
			else
			{
				status = 3;
			}
			break;
		default:
			break;
		}
		return status;
	}
	
	/**
	 * This recursive method expands the saved timeline into the buffer and
	 * sets up a buffer for each inner timeline it references that isn't set
	 * up yet
	 * 
	 * 
	 */
	void setup_saved_timeline(short type, short[] buffer, FE_BUFFER_S m)
	{
		short Nmodules, timeline_index, j, k;
		int status = 0;
		int found;
		short Nused;
		// A negative type only expands this timeline and never sets up inner timelines.
		int is_valid_type = (type >= 0) ? 1 : 0;
		
		FE_SAVED_TIMELINE_S saved_timeline;
		FE_BUFFER_S mm;

		saved_timeline = m.saved_timeline;
		saved_timeline.expand(buffer, 0);

		Nmodules = saved_timeline.Nmodules;
		for (j = 0; (is_valid_type != 0) && (j < Nmodules); j++)
		{
			short[] data = new short[4096];
			// A non-zero parameter on a module's first attribute marks the module as an inner
			// timeline, so every module needs at least one attribute.
			if (saved_timeline.module[j].attribute[0].parameter != 0)
			{
				timeline_index = saved_timeline.module[j].id;
				status = read_device((short) 1, timeline_index, data);

				// When a timeline record cannot be read, that module is skipped and no inner
				// buffer is made.
				if (status == 0)
				{
					found = 0;
					Nused = 0;

					// look for a buffer already holding this timeline and
					// count the buffers in use
					for (k = 0; (found == 0) && (k < 16); k++)
					{
						// Type 0 uses the tested buffer. Other types use the placed buffer,
						// continuous when the control type is 1 and one-shot otherwise.
						if (type == 0)
						{
							mm = gTestedBuffer.inner[k];
						}
						else
						{
							if (gTimelinePlayingControl.type == 1)
							{
								mm = gPlacedBuffer.next_continuous_inner[k];
							}
							else
							{
								mm = gPlacedBuffer.next_oneshot_inner[k];
							}
						}
						found = (mm != null && mm.saved_timeline != null && mm.saved_timeline.id == timeline_index) ? 1 : 0;
						if (mm != null)
						{
							Nused++;
						}
					}

					// if not found, expand new timeline
					if (found == 0)
					{
						if (type == 0)
						{
							gTestedBuffer.inner[Nused] = new FE_BUFFER_S();
							mm = gTestedBuffer.inner[Nused];
							gTestedBuffer.inner[Nused].saved_timeline = new FE_SAVED_TIMELINE_S();
						}
						else
						{
							if (gTimelinePlayingControl.type == 1)
							{
								gPlacedBuffer.next_continuous_inner[Nused] = new FE_BUFFER_S();
								mm = gPlacedBuffer.next_continuous_inner[Nused];
								gPlacedBuffer.next_continuous_inner[Nused].saved_timeline = new FE_SAVED_TIMELINE_S();
							}
							else
							{
								gPlacedBuffer.next_oneshot_inner[Nused] = new FE_BUFFER_S();
								mm = gPlacedBuffer.next_oneshot_inner[Nused];
								gPlacedBuffer.next_oneshot_inner[Nused].saved_timeline = new FE_SAVED_TIMELINE_S();
							}
						}
						setup_saved_timeline(type, data, mm);
					}
				}
			}
		}
	}
	
	/**
	 * This steps through each tick of the tested outer timeline's supercycle
	 * and returns the events played on each tick
	 * 
	 * 
	 */
	short[][] compute_fe_generated()
	{
		short tick = 0;
		short attr, ele;

		FE_PLAYED_TIMELINE_S played_timeline = gTestedBuffer.outer.played_timeline;
		// One row per supercycle tick, so a zero-length supercycle returns an empty array.
		short[][] generated = new short[played_timeline.length_of_supercycle][];
		// indexed by look ahead tick * 256 + module index
		gLastPlacement = new short[256 * 256];
		
		// simple constants
		gCurrentPlayedBuffer.ntf_flag = gPlayingParameters.ntf_flag[5];
		gCurrentPlayedBuffer.Nntf_stealable = gPlayingParameters.Nntf_stealable[5];

		// constants and defaults
		for (tick = 0; tick < 30; tick++)
		{
			for (ele = 0; ele < 2; ele++)
			{
				gCurrentPlayedBuffer.ntf[tick][ele] = 0;
			}
			for (attr = 0; attr < 16; attr++)
			{
				gCurrentPlayedBuffer.module_placement[tick][attr] = 0;
				gCurrentPlayedBuffer.active_modules[tick][attr] = 0;
			}
		}

		// step through each tick and process
		for (tick = 0; tick < played_timeline.length_of_supercycle; tick++)
		{

			gCurrentPlayedBuffer.tick = tick;

			// On each tick, active modules are found, then active elements, then that tick's
			// events are played.
			get_active_modules();

			get_active_elements();

			generated[tick] = play_active_machine_events();

		}
		return (generated);
	}
	
	/**
	 * This finds, for each look ahead tick from gCurrentPlayedBuffer.tick,
	 * the modules of the tested outer timeline whose placement covers that
	 * tick, and stores them in gCurrentPlayedBuffer.active_modules
	 * 
	 * 
	 */
	void get_active_modules()
	{
		FE_PLAYED_TIMELINE_S played_timeline = gTestedBuffer.outer.played_timeline;
		short supercycle_ticks = played_timeline.length_of_supercycle;
		for (short i_look_ahead = 0; i_look_ahead < gPlayingParameters.NlookAheadTicks; i_look_ahead++)
		{
			short tick = (short) (gCurrentPlayedBuffer.tick + i_look_ahead);
			short new_active_modules = 0;
			short k = 0;
			// look ahead time lands in the next supercycle
			int is_look_ahead = (tick >= supercycle_ticks) ? 1 : 0;
			// Math.max avoids dividing by zero when the supercycle is 0 ticks long. For example,
			// with a 100 tick supercycle, tick 98 plus look-ahead 3 gives tick 101, which maps to
			// supercycle tick 1.
			short supercycle_tick = (short) (tick % Math.max(supercycle_ticks, 1));
			// Slot 0 holds the count, so a timeline with no modules leaves a count of 0. Active
			// module indices start at slot 1.
			gCurrentPlayedBuffer.active_modules[i_look_ahead][0] = 0;
			for (; k < played_timeline.Nmodules; k++)
			{
				int is_placed = 0;
				int is_before_placement = 0;
				// resume from the last placement found, unless in the next
				// supercycle
				for (short placement = (is_look_ahead != 0) ? (short) 0 : gLastPlacement[256 * i_look_ahead + k];
						(is_placed == 0) && (is_before_placement == 0)
								&& (placement < played_timeline.module[k].Nplacements); placement++)
				{
					short start_tick = played_timeline.module[k].placement[placement];
					short end_tick = (short) (start_tick + played_timeline.module[k].width);
					is_before_placement = (supercycle_tick < start_tick) ? 1 : 0;
					// A module is active from its start tick up to, but not including, start plus
					// width. For example, placement 20 with width 5 covers ticks 20 to 24.
					is_placed = (supercycle_tick >= start_tick && supercycle_tick < end_tick) ? 1 : 0;
					// if placed, add the module to the active modules
					if (is_placed != 0)
					{
						gCurrentPlayedBuffer.active_modules[i_look_ahead][new_active_modules + 1] = k;
						gCurrentPlayedBuffer.module_placement[i_look_ahead][k] = placement;
						new_active_modules++;
						gLastPlacement[256 * i_look_ahead + k] = placement;
					}
				}

				// slot 0 holds the number of active modules
				gCurrentPlayedBuffer.active_modules[i_look_ahead][0] = new_active_modules;
			}
		}
	}
	
	
}
