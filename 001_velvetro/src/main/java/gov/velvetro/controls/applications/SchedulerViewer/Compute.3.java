package gov.velvetro.controls.applications.SchedulerViewer;

public class Compute
{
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

	public static class FE_ATTRIBUTE_S
	{
		short id = 0;
		short device_index = 0;
		short element_index = 0;
		short subsystem_index = 0;
		short source = 0;
		short parameter = 0;

		int expand(short[] ss, int i)
		{
			try
			{
				id = ss[i++];
				device_index = ss[i++];
				element_index = ss[i++];
				subsystem_index = ss[i++];
				source = ss[i++];
				parameter = ss[i++];
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			return i;
		}

		int getLength() {return 6;}

		short[] compress()
		{
			short[] ss = new short[getLength()];
			int i = 0;
			try
			{
				ss[i++] = id;
				ss[i++] = device_index;
				ss[i++] = element_index;
				ss[i++] = subsystem_index;
				ss[i++] = source;
				ss[i++] = parameter;
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			return ss;
		}
	}

	public static class FE_SAVED_ELEMENT_S
	{
		short destination_index = 0;
		short event = 0;
		short[] state = new short[16];

		int expand(short[] ss, int i)
		{
			try
			{
				destination_index = ss[i++];
				event = ss[i++];
				state = new short[16];
				for (int j = 0; j < state.length; j++) state[j] = ss[i++];
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			return i;
		}

		// destination_index, event and 16 state shorts
		int getLength() {return 18;}

		short[] compress()
		{
			short[] ss = new short[getLength()];
			int i = 0;
			try
			{
				ss[i++] = destination_index;
				ss[i++] = event;
				for (int j = 0; j < 16; j++) ss[i++] = state[j];
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			return ss;
		}
	}

	public static class FE_RESOLVED_ELEMENT_S
	{
		short destination_index = 0;
		short event = 0;
		short[] state = new short[16];
		short delta_ticks = 0;
		short shift_ticks = 0;
		short Nrepetitions = 0;
		short holdoff_ticks = 0;

		int expand(short[] ss, int i)
		{
			return i;
		}

		int getLength() {return 6;}

		short[] compress()
		{
			return new short[getLength()];
		}
	}

	public static class FE_PLAYED_ELEMENT_S
	{
		short destination_index = 0;
		short event = 0;
		short[] state = new short[16];
		short delta_ticks = 0;
		short Nrepetitions = 0;

		int expand(short[] ss, int i)
		{
			return i;
		}

		int getLength() {return 6;}

		short[] compress()
		{
			return new short[getLength()];
		}
	}

	public static class FE_SAVED_MODULE_S
	{
		short id = 0;
		short category = 0;
		short state = 0;
		short[] name = new short[32];
		short[] owners_name = new short[10];
		short[] approved_by = new short[10];
		short[] t_created = new short[2];
		short[] t_modified = new short[2];
		short[] t_downloaded = new short[2];
		short[] t_approved = new short[2];
		short is_approved = 0;
		short is_deleted = 0;
		short is_automatic = 0;
		short[] unused = new short[2];
		short Nattributes = 0;
		short Nelements = 0;
		FE_ATTRIBUTE_S[] attribute = null;
		FE_SAVED_ELEMENT_S[] element = null;

		int expand(short[] ss, int i)
		{
			try
			{
				id = ss[i++];
				category = ss[i++];
				state = ss[i++];
				for (int j = 0; j < name.length; j++) name[j] = ss[i++];
				for (int j = 0; j < owners_name.length; j++) owners_name[j] = ss[i++];
				for (int j = 0; j < approved_by.length; j++) approved_by[j] = ss[i++];
				for (int j = 0; j < t_created.length; j++) t_created[j] = ss[i++];
				for (int j = 0; j < t_modified.length; j++) t_modified[j] = ss[i++];
				for (int j = 0; j < t_downloaded.length; j++) t_downloaded[j] = ss[i++];
				for (int j = 0; j < t_approved.length; j++) t_approved[j] = ss[i++];
				is_approved = ss[i++];
				is_deleted = ss[i++];
				is_automatic = ss[i++];
				for (int j = 0; j < unused.length; j++) unused[j] = ss[i++];
				Nattributes = ss[i++];
				Nelements = ss[i++];
				attribute = new FE_ATTRIBUTE_S[Nattributes];
				for (int j = 0; j < Nattributes; j++)
				{
					attribute[j] = new FE_ATTRIBUTE_S();
					i = attribute[j].expand(ss, i);
				}
				element = new FE_SAVED_ELEMENT_S[Nelements];
				for (int j = 0; j < Nelements; j++)
				{
					element[j] = new FE_SAVED_ELEMENT_S();
					i = element[j].expand(ss, i);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			return i;
		}

		int getLength()
		{
			// fixed header shorts, then the variable attribute and element lists
			int i = 70;
			for (int j = 0; j < Nattributes; j++) i += attribute[j].getLength();
			for (int j = 0; j < Nelements; j++) i += element[j].getLength();
			return i;
		}

		short[] compress()
		{
			short[] ss = new short[getLength()];
			int i = 0;
			try
			{
				ss[i++] = id;
				ss[i++] = category;
				ss[i++] = state;
				for (int j = 0; j < name.length; j++) ss[i++] = name[j];
				for (int j = 0; j < owners_name.length; j++) ss[i++] = owners_name[j];
				for (int j = 0; j < approved_by.length; j++) ss[i++] = approved_by[j];
				for (int j = 0; j < t_created.length; j++) ss[i++] = t_created[j];
				for (int j = 0; j < t_modified.length; j++) ss[i++] = t_modified[j];
				for (int j = 0; j < t_downloaded.length; j++) ss[i++] = t_downloaded[j];
				for (int j = 0; j < t_approved.length; j++) ss[i++] = t_approved[j];
				ss[i++] = is_approved;
				ss[i++] = is_deleted;
				ss[i++] = is_automatic;
				for (int j = 0; j < unused.length; j++) ss[i++] = unused[j];
				ss[i++] = Nattributes;
				ss[i++] = Nelements;
				for (int j = 0; j < Nattributes; j++)
				{
					short[] sub = attribute[j].compress();
					for (int k = 0; k < sub.length; k++) ss[i++] = sub[k];
				}
				for (int j = 0; j < Nelements; j++)
				{
					short[] sub = element[j].compress();
					for (int k = 0; k < sub.length; k++) ss[i++] = sub[k];
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			return ss;
		}
	}

	public static class FE_TUNED_MODULE_S
	{
		short id = 0;
		short Nattributes = 0;
		FE_ATTRIBUTE_S[] attribute = null;

		int expand(short[] ss, int i)
		{
			try
			{
				id = ss[i++];
				Nattributes = ss[i++];
				attribute = new FE_ATTRIBUTE_S[Nattributes];
				for (int j = 0; j < Nattributes; j++)
				{
					attribute[j] = new FE_ATTRIBUTE_S();
					i = attribute[j].expand(ss, i);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			return i;
		}

		int getLength()
		{
			int i = 2;
			for (int j = 0; j < Nattributes; j++) i += attribute[j].getLength();
			return i;
		}

		short[] compress()
		{
			short[] ss = new short[getLength()];
			int i = 0;
			try
			{
				ss[i++] = id;
				ss[i++] = Nattributes;
				for (int j = 0; j < Nattributes; j++)
				{
					short[] sub = attribute[j].compress();
					for (int k = 0; k < sub.length; k++) ss[i++] = sub[k];
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			return ss;
		}
	}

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

		int expand(short[] ss, int i)
		{
			return i;
		}

		int getLength() {return 6;}

		short[] compress()
		{
			return new short[getLength()];
		}
	}

	public static class FE_RESOLVED_MODULE_S
	{
		short id = 0;
		short state = 0;
		short is_inner_timeline = 0;
		short Ninnermodules = 0;
		short reference_id = 0;
		short is_module_active = 0;
		short start_tick = 0;
		short delta_ticks = 0;
		short Nrepetitions = 0;
		short type_of_placement = 0;
		short end_tick = 0;
		short total_tick = 0;
		short is_coupling_enabled = 0;
		short coupling_index = 0;
		short is_ntf_on = 0;
		short played_index = 0;
		short width = 0;
		short supercycle_width = 0;
		short minimum_start_tick = 0;
		short minimum_repeat_period = 0;
		short maximum_repetitions = 0;
		short maximum_end_tick = 0;
		short is_selected = 0;
		short un_selectable = 0;
		short[] unused_shorts = new short[4];
		short Nelements = 0;
		FE_RESOLVED_ELEMENT_S[] element = null;

		int expand(short[] ss, int i)
		{
			return i;
		}

		int getLength() {return 6;}

		short[] compress()
		{
			return new short[getLength()];
		}
	}

	public static class FE_SAVED_TIMELINE_S
	{
		short id = 0;
		short category = 0;
		short state = 0;
		short[] name = new short[32];
		short[] owners_name = new short[10];
		short[] inservice_by = new short[10];
		short[] t_created = new short[2];
		short[] t_modified = new short[2];
		short[] t_downloaded = new short[2];
		short[] t_inservice = new short[2];
		short[] t_sequencer = new short[2];
		short is_inservice = 0;
		short is_deleted = 0;
		short[] unused = new short[3];
		short Nattributes = 0;
		short Nmodules = 0;
		FE_ATTRIBUTE_S[] attribute = null;
		FE_TUNED_MODULE_S[] module = new FE_TUNED_MODULE_S[32];

		int expand(short[] ss, int i)
		{
			try
			{
				id = ss[i++];
				category = ss[i++];
				state = ss[i++];
				for (int j = 0; j < name.length; j++) name[j] = ss[i++];
				for (int j = 0; j < owners_name.length; j++) owners_name[j] = ss[i++];
				for (int j = 0; j < inservice_by.length; j++) inservice_by[j] = ss[i++];
				for (int j = 0; j < t_created.length; j++) t_created[j] = ss[i++];
				for (int j = 0; j < t_modified.length; j++) t_modified[j] = ss[i++];
				for (int j = 0; j < t_downloaded.length; j++) t_downloaded[j] = ss[i++];
				for (int j = 0; j < t_inservice.length; j++) t_inservice[j] = ss[i++];
				for (int j = 0; j < t_sequencer.length; j++) t_sequencer[j] = ss[i++];
				is_inservice = ss[i++];
				is_deleted = ss[i++];
				for (int j = 0; j < unused.length; j++) unused[j] = ss[i++];
				Nattributes = ss[i++];
				Nmodules = ss[i++];
				attribute = new FE_ATTRIBUTE_S[Nattributes];
				for (int j = 0; j < Nattributes; j++)
				{
					attribute[j] = new FE_ATTRIBUTE_S();
					i = attribute[j].expand(ss, i);
				}
				module = new FE_TUNED_MODULE_S[32];
				for (int j = 0; j < Nmodules; j++)
				{
					module[j] = new FE_TUNED_MODULE_S();
					i = module[j].expand(ss, i);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			return i;
		}

		int getLength()
		{
			// fixed header shorts, then the variable attribute and module lists
			int i = 72;
			for (int j = 0; j < Nattributes; j++) i += attribute[j].getLength();
			for (int j = 0; j < Nmodules; j++) i += module[j].getLength();
			return i;
		}

		short[] compress()
		{
			short[] ss = new short[getLength()];
			int i = 0;
			try
			{
				ss[i++] = id;
				ss[i++] = category;
				ss[i++] = state;
				for (int j = 0; j < name.length; j++) ss[i++] = name[j];
				for (int j = 0; j < owners_name.length; j++) ss[i++] = owners_name[j];
				for (int j = 0; j < inservice_by.length; j++) ss[i++] = inservice_by[j];
				for (int j = 0; j < t_created.length; j++) ss[i++] = t_created[j];
				for (int j = 0; j < t_modified.length; j++) ss[i++] = t_modified[j];
				for (int j = 0; j < t_downloaded.length; j++) ss[i++] = t_downloaded[j];
				for (int j = 0; j < t_inservice.length; j++) ss[i++] = t_inservice[j];
				for (int j = 0; j < t_sequencer.length; j++) ss[i++] = t_sequencer[j];
				ss[i++] = is_inservice;
				ss[i++] = is_deleted;
				for (int j = 0; j < unused.length; j++) ss[i++] = unused[j];
				ss[i++] = Nattributes;
				ss[i++] = Nmodules;
				for (int j = 0; j < Nattributes; j++)
				{
					short[] sub = attribute[j].compress();
					for (int k = 0; k < sub.length; k++) ss[i++] = sub[k];
				}
				for (int j = 0; j < Nmodules; j++)
				{
					short[] sub = module[j].compress();
					for (int k = 0; k < sub.length; k++) ss[i++] = sub[k];
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			return ss;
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
		FE_PLAYED_MODULE_S[] module = new FE_PLAYED_MODULE_S[256];

		int expand(short[] ss, int i)
		{
			return i;
		}

		int getLength() {return 6;}

		short[] compress()
		{
			return new short[getLength()];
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
		FE_RESOLVED_MODULE_S[] module = new FE_RESOLVED_MODULE_S[32];

		int expand(short[] ss, int i)
		{
			return i;
		}

		int getLength() {return 6;}

		short[] compress()
		{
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

	public static class FE_TESTED_BUFFER_S
	{
		FE_BUFFER_S outer = null;
		FE_BUFFER_S[] inner = new FE_BUFFER_S[16];
	}

	public static class FE_PLACED_BUFFER_S
	{
		FE_BUFFER_S current_continuous_outer = null;
		FE_BUFFER_S current_oneshot_outer = null;
		FE_BUFFER_S next_continuous_outer = null;
		FE_BUFFER_S next_oneshot_outer = null;
		FE_BUFFER_S[] current_continuous_inner = new FE_BUFFER_S[16];
		FE_BUFFER_S[] current_oneshot_inner = new FE_BUFFER_S[16];
		FE_BUFFER_S[] next_continuous_inner = new FE_BUFFER_S[16];
		FE_BUFFER_S[] next_oneshot_inner = new FE_BUFFER_S[16];
	}

	public static class FE_PLAYED_BUFFER_S
	{
		FE_PLAYED_TIMELINE_S continuous_played_timeline = null;
		FE_PLAYED_TIMELINE_S oneshot_played_timeline = null;
		short tick = 0;
		short length_of_supercycle = 0;
		short timeline_repetition_index = 0;
		short is_end_of_supercycle = 0;
		short is_timeline_completed = 0;
		short is_timeline_switching = 0;
		short is_timeline_switch_requested = 0;
		short[][] active_modules = new short[30][32];
		short[][] module_placement = new short[30][32];
		short[][] event_list = new short[30][17];
		short[][] state_list = new short[30][256];
		short ntf_flag = 0;
		short Nntf_stealable = 0;
		short[][] ntf = new short[30][2];
	}

	public static class FE_SETUP_S
	{
		short current_continuous_id = 0;
		short current_oneshot_id = 0;
		short Ncurrent_continuous_reps = 0;
		short Ncurrent_oneshot_reps = 0;
		short current_continuous_sequencer = 0;
		short current_oneshot_sequencer = 0;
		short current_continuous_length = 0;
		short current_oneshot_length = 0;
		short next_continuous_id = 0;
		short next_oneshot_id = 0;
		short Nnext_continuous_reps = 0;
		short Nnext_oneshot_reps = 0;
		short next_continuous_sequencer = 0;
		short next_oneshot_sequencer = 0;
		short next_continuous_length = 0;
		short next_oneshot_length = 0;
		short Ntimelines = 0;
		short Nmodules = 0;
		short Nstates = 0;
		short Ndevices = 0;
		short Nramps = 0;
		short[] unused = new short[4];

		int expand(short[] ss, int i)
		{
			try
			{
				current_continuous_id = ss[i++];
				current_oneshot_id = ss[i++];
				Ncurrent_continuous_reps = ss[i++];
				Ncurrent_oneshot_reps = ss[i++];
				current_continuous_sequencer = ss[i++];
				current_oneshot_sequencer = ss[i++];
				current_continuous_length = ss[i++];
				current_oneshot_length = ss[i++];
				next_continuous_id = ss[i++];
				next_oneshot_id = ss[i++];
				Nnext_continuous_reps = ss[i++];
				Nnext_oneshot_reps = ss[i++];
				next_continuous_sequencer = ss[i++];
				next_oneshot_sequencer = ss[i++];
				next_continuous_length = ss[i++];
				next_oneshot_length = ss[i++];
				Ntimelines = ss[i++];
				Nmodules = ss[i++];
				Nstates = ss[i++];
				Ndevices = ss[i++];
				Nramps = ss[i++];
				for (int j = 0; j < unused.length; j++) unused[j] = ss[i++];
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			return i;
		}

		int getLength() {return 25;}

		short[] compress()
		{
			short[] ss = new short[getLength()];
			try
			{
				int i = 0;
				ss[i++] = current_continuous_id;
				ss[i++] = current_oneshot_id;
				ss[i++] = Ncurrent_continuous_reps;
				ss[i++] = Ncurrent_oneshot_reps;
				ss[i++] = current_continuous_sequencer;
				ss[i++] = current_oneshot_sequencer;
				ss[i++] = current_continuous_length;
				ss[i++] = current_oneshot_length;
				ss[i++] = next_continuous_id;
				ss[i++] = next_oneshot_id;
				ss[i++] = Nnext_continuous_reps;
				ss[i++] = Nnext_oneshot_reps;
				ss[i++] = next_continuous_sequencer;
				ss[i++] = next_oneshot_sequencer;
				ss[i++] = next_continuous_length;
				ss[i++] = next_oneshot_length;
				ss[i++] = Ntimelines;
				ss[i++] = Nmodules;
				ss[i++] = Nstates;
				ss[i++] = Ndevices;
				ss[i++] = Nramps;
				for (int j = 0; j < unused.length; j++) ss[i++] = unused[j];
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			return ss;
		}
	}

}
