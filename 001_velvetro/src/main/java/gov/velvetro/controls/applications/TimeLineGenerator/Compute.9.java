package gov.velvetro.controls.applications.TimeLineGenerator;

/**
 * Holds the playing parameters and global playing control that the methods read; both start null
 * and must be set before any method that dereferences them runs.
 */
public class Compute
{

	FE_PLAYING_PARAMETERS_S gPlayingParameters = null;
	FE_PLAYING_CONTROL_S gGlobalPlayingControl = null;

/*
**=============================================================================
** LOCAL TYPEDEFS
**=============================================================================
*/
	public static class FE_ATTRIBUTE_S
	{
		/**
		 * Packed layout is six shorts in field order; expand, compress and getLength must keep the
		 * same order and count.
		 */
		short id = 0;
		short device_index = 0;
		short element_index = 0;
		short subsystem_index = 0;
		short source = 0;
		short parameter = 0;

		/**
		 * Reads six shorts starting at offset and returns the offset just past them. A short input
		 * array has its error printed and swallowed, leaving the fields before the failing read
		 * already updated.
		 */
		int	expand(short [] item,int offset)
		{
			try
			{
				this.id = item[offset++];
				this.device_index = item[offset++];
				this.element_index = item[offset++];
				this.subsystem_index = item[offset++];
				this.source = item[offset++];
				this.parameter = item[offset++];
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}

			return offset;
		}

		int getLength()
		{
			return (6);
		}

		short [] compress()
		{
			short [] packed;
			packed = new short[this.getLength()];
			int pos = 0;

			try
			{
				packed[pos++] = this.id;
				packed[pos++] = this.device_index;
				packed[pos++] = this.element_index;
				packed[pos++] = this.subsystem_index;
				packed[pos++] = this.source;
				packed[pos++] = this.parameter;
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}

			return packed;
		}
	}

	/**
	 * Packed layout is 18 shorts: destination_index, event, then the 16 state values.
	 */
	public static class FE_SAVED_ELEMENT_S
	{
		short destination_index = 0;
		short event = 0;
		short [] state = new short[16];

		int	expand(short [] item,int offset)
		{
			try
			{
				this.destination_index = item[offset++];
				this.event = item[offset++];

				// A new state array is allocated, so arrays handed out by an earlier expand keep
				// their contents.
				this.state = new short[16];

				for (int k = 0; k < this.state.length; k++)
					this.state[k] = item[offset++];
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}

			return offset;
		}

		int getLength()
		{
			return (18);
		}

		short [] compress()
		{
			short [] packed;
			packed = new short[this.getLength()];
			int pos = 0;

			try
			{
				packed[pos++] = this.destination_index;
				packed[pos++] = this.event;

				for (int k = 0; k < 16; k++)
					packed[pos++] = this.state[k];
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}

			return packed;
		}
	}

	public static class FE_RESOLVED_ELEMENT_S
	{
		short destination_index = 0;
		short event = 0;
		short [] state = new short[16];
		short delta_ticks = 0;
		short shift_ticks = 0;
		short Nrepetitions = 0;
		short holdoff_ticks = 0;

		int	expand(short [] item,int offset)
		{
			return offset;
		}

		int getLength()
		{
			return (6);
		}

		short [] compress()
		{
			short [] packed;
			packed = new short[this.getLength()];
			return packed;
		}
	}

	public static class FE_PLAYED_MODULE_S
	{
		short id = 0;
		short state = 0;
		short width = 0;
		short is_ntf_on = 0;
		short [] unused_shorts = new short[4];
		short Nplacements = 0;
		short Nelements = 0;
		short [] placement = null;
		FE_PLAYED_ELEMENT_S [] element = null;

		int	expand(short [] item,int offset)
		{
			return offset;
		}

		int getLength()
		{
			return (6);
		}

		short [] compress()
		{
			short [] packed;
			packed = new short[this.getLength()];
			return packed;
		}
	}

	public static class FE_PLAYED_TIMELINE_S
	{
		short status = 0;
		short id = 0;
		short state = 0;
		short length_of_supercycle = 0;
		short switching_length_of_supercycle = 0;
		short Nrepetitions = 0;
		short [] unused_shorts = new short[4];
		short Nmodules = 0;
		FE_PLAYED_MODULE_S [] module = new FE_PLAYED_MODULE_S[256];

		int	expand(short [] item,int offset)
		{
			return offset;
		}

		int getLength()
		{
			return (6);
		}

		short [] compress()
		{
			short [] packed;
			packed = new short[this.getLength()];
			return packed;
		}
	}

	public static class FE_RESOLVED_TIMELINE_S
	{
		short status = 0;
		short id = 0;
		short state = 0;
		short start_of_supercycle = 0;
		short length_of_supercycle = 0;
		short switching_length_of_supercycle = 0;
		short max_length_of_supercycle = 0;
		short [] unused_shorts = new short[4];
		short Nmodules = 0;
		FE_RESOLVED_MODULE_S [] module = new FE_RESOLVED_MODULE_S[32];

		int	expand(short [] item,int offset)
		{
			return offset;
		}

		int getLength()
		{
			return (6);
		}

		short [] compress()
		{
			short [] packed;
			packed = new short[this.getLength()];
			return packed;
		}
	}

	public static class FE_BUFFER_S
	{
		FE_SAVED_TIMELINE_S saved_timeline = null;
		FE_RESOLVED_TIMELINE_S resolved_timeline = null;
		FE_PLAYED_TIMELINE_S played_timeline = null;
		FE_PLACED_ELEMENT_S [] placed_element = null;
		FE_SHIFT_DIAGNOSTICS_S [] diagnostics = null;
		short [] is_active_device = null;
		short NactiveDevices = 0;
		short diag_index = 0;
		short max_diag_index = 0;
		short Nelements = 0;
		short played_mod_index = 0;
		short cause_of_placement_failure = 0;
		short [] placement_failure_level = new short[2];
		short [] placement_failure_timeline = new short[2];
		short [] placement_failure_module = new short[2];
		short [] placement_failure_event = new short[2];
	}

/*
**=============================================================================
** FUNCTIONS
**=============================================================================
** get_available_study
*/
/*
**++
**	Function Description:
**		Computes the ticks available for a study between the module of this study and
**		the module of the next one, and records the start of that gap, the number of
**		event 0x17 entries, the (running) count of beam events and whether the study
**		may be requested.
**
**	Outputs:
**		Function return value.
**			Number of available ticks.
**--
*/
	short get_available_study
	(
		short timeline_index,
		FE_BUFFER_S buffer,
		short study_index,
		short Nstudies,
		short [] module_index,
		short [] start_tick,
		short length_of_supercycle,
		short [] available_start,
		short [] study_events,
		short [] beam_events,
		short [] requestable
	)
	{
		// Nstudies must be nonzero, or the modulo below throws. With Nstudies = 3 and study_index
		// = 2, next wraps to 0 and is_last is true.
		boolean is_last = study_index >= Nstudies - 1;
		short next = (short) ((study_index + 1) % Nstudies);
		short preceding = (short) (study_index - 1);
		// The last study's gap ends at the supercycle length rather than at the start of the
		// wrapped-around first study.
		short [] start = {start_tick[study_index], is_last ? length_of_supercycle : start_tick[next]};
		// module_index holds two slots per study; only the even slot is used here.
		short [] played_index = {module_index[(2 * study_index) + 0], module_index[(2 * next) + 0]};
		FE_PLAYED_MODULE_S [] played_module = {buffer.played_timeline.module[played_index[0]],
				buffer.played_timeline.module[played_index[1]]};
		short [] first_event = {find_first_event(played_module[0]), find_first_event(played_module[1])};

	// Last beam related event of each module
		short [] last_event = new short[2];
		// Takes the largest of four find_event lookups on each module, so the gap begins after
		// whichever of them comes last.
		last_event[0] = (short) Math.max(find_event(played_module[0], (short) -1, (short) 0, (short) 18),
				(short) Math.max(find_event(played_module[0], (short) -1, (short) 1, (short) 0),
				(short) Math.max(find_event(played_module[0], (short) -1, (short) 2, (short) 0),
				find_event(played_module[0], (short) -1, (short) 11, (short) 0))));
		last_event[1] = (short) Math.max(find_event(played_module[1], (short) -1, (short) 0, (short) 18),
				(short) Math.max(find_event(played_module[1], (short) -1, (short) 1, (short) 0),
				(short) Math.max(find_event(played_module[1], (short) -1, (short) 2, (short) 0),
				find_event(played_module[1], (short) -1, (short) 11, (short) 0))));

		short Nmsp_events = (short) (count_module_events(timeline_index, buffer, played_index[0], (short) 1, (short) 29)
				+ count_module_events(timeline_index, buffer, played_index[0], (short) 2, (short) 29));
		short Nstudy_events = (short) (count_module_events(timeline_index, buffer, played_index[0], (short) 1, (short) 23)
				+ count_module_events(timeline_index, buffer, played_index[0], (short) 2, (short) 23));
		// Counts for code 0 less those for code 17, summed over lookups 1 and 2; all sums are cut
		// to 16 bits.
		short Nbeam_events = (short) (count_module_events(timeline_index, buffer, played_index[0], (short) 1, (short) 0)
				- count_module_events(timeline_index, buffer, played_index[0], (short) 1, (short) 17)
				+ count_module_events(timeline_index, buffer, played_index[0], (short) 2, (short) 0)
				- count_module_events(timeline_index, buffer, played_index[0], (short) 2, (short) 17));
		// A clear 0x1000 bit forbids a module carrying 29 events, and a clear 0x2000 bit forbids
		// one carrying 23 events; either one makes the study not requestable.
		short msp_tag = (short) (this.gPlayingParameters.study_tag & 0x1000);
		short study_tag = (short) (this.gPlayingParameters.study_tag & 0x2000);
		boolean is_requestable = !((msp_tag == 0 && Nmsp_events != 0) || (study_tag == 0 && Nstudy_events != 0));
		// Example: start[0] = 100, last_event[0] = 20, start[1] = 150, first_event[1] = 5 gives
		// 150 + 5 - 100 - 20 - 1 = 34 ticks starting at 121. For the last study with supercycle
		// 500, start 400, last event 30, it gives 69.
		short available = is_last
				? (short) (length_of_supercycle - start[0] - last_event[0] - 1)
				: (short) (start[1] + first_event[1] - start[0] - last_event[0] - 1);
		// Cumulative only when a preceding study exists and this module id is -1 or -3.
		// beam_events[preceding] must already be filled, so studies have to be processed in
		// ascending index order.
		boolean is_cumulative = preceding >= 0 && (played_module[0].id == -1 || played_module[0].id == -3);

		if (available >= 0)
		{
			available_start[study_index] = (short) (start[0] + last_event[0] + 1);
		}
		else
		{
		// No gap after this module: try the gap after the next one
			available = (short) (start[0] + first_event[0] - start[1] - last_event[1] - 1);
			available_start[study_index] = (short) (start[1] + last_event[1] + 1);
		}

		study_events[study_index] = Nstudy_events;
		beam_events[study_index] = (short) (is_cumulative ? beam_events[preceding] + Nbeam_events : Nbeam_events);
		requestable[study_index] = (short) (is_requestable ? 1 : 0);

		// The fallback value is not checked again, so the return can still be negative.
		return available;
	}

/*
=============================================================================
** add_modules
=============================================================================
*/
/*
++
	Function Description:
		Append a generated module to the end of the saved, resolved and played
		timelines of the buffer.

--
*/
	void add_modules(short timeline_index,FE_BUFFER_S buffer, short id, short Nstarts,short [] starts, short width_of_sc )
	{
		FE_SAVED_TIMELINE_S saved_timeline;
		FE_RESOLVED_TIMELINE_S resolved_timeline;
		FE_PLAYED_TIMELINE_S played_timeline;
		int next_position;


		saved_timeline = (FE_SAVED_TIMELINE_S)buffer.saved_timeline;
		resolved_timeline = (FE_RESOLVED_TIMELINE_S)buffer.resolved_timeline;
		played_timeline = (FE_PLAYED_TIMELINE_S)buffer.played_timeline;

		next_position = 0 ;

	// Add new module in saved, resolved and played timelines
		next_position = saved_timeline.Nmodules++ ;
		// Post-increment stores the module at the old count. The resolved timeline holds 32
		// modules and the played one 256; callers must stay below those sizes.
		saved_timeline.module[next_position] = (FE_TUNED_MODULE_S)get_generated_module((short)0, id, width_of_sc, Nstarts, starts);

		next_position = resolved_timeline.Nmodules++ ;
		resolved_timeline.module[next_position] = (FE_RESOLVED_MODULE_S)get_generated_module((short)2, id, width_of_sc, Nstarts, starts);

		next_position = played_timeline.Nmodules++ ;
		// The played module is built last because type 3 sorts starts in place; the tuned and
		// resolved modules see the caller's original order.
		played_timeline.module[next_position] = (FE_PLAYED_MODULE_S)get_generated_module((short)3, id, width_of_sc, Nstarts, starts);

	}

/*
=============================================================================
** get_generated_module
=============================================================================
*/
/*
++
	Function Description:
		Build a generated module of the given type
		(0 tuned, 1 saved, 2 resolved, 3 played).

	Outputs:
		Function return value.
			The new module, or null for an unknown type.

--
*/
	Object get_generated_module (short type,short module_id,short width_of_sc,short Nstarts,short [] starts)
	{
		// Only ids -1 to -5 are handled: -1, -3 and -5 are study events, -1 and -2 are msp, and -5
		// is the prepulse. Study events get one element; the others get two, with element 0 on
		// event 18.
		Object module_s;
		short index;
		boolean	is_study_event,is_msp;
		final String mb = "MINIBOONE (0X1D) GENERATED BY F E       ";
		final String mbn = "MINIBOONE (0X12, 0X1D) GENERATED BY F E ";
		final String study = "STUDY (0X17) GENERATED BY F E           ";
		final String studyn = "STUDY (0X12, 0X17) GENERATED BY F E     ";
		final String prepulse = "PREPULSE (0X12) GENERATED BY F E        ";
		// Indexed by -module_id - 1, so id -1 picks the first entry and -5 the last.
		final String [] occupation = {mb, mbn, study, studyn, prepulse};

		module_s = null;

	// Determine module type
		is_study_event	=	(module_id == -1) || (module_id == -3) || (module_id == -5);
		is_msp		=	(module_id == -1) || (module_id == -2);
		boolean	is_prepulse =   (module_id == -5);

			switch(type)
			{
			case 0:
				FE_TUNED_MODULE_S tuned_module;
				tuned_module = new FE_TUNED_MODULE_S();
				module_s = (FE_TUNED_MODULE_S)tuned_module;

				((FE_TUNED_MODULE_S)module_s).id = module_id;
				((FE_TUNED_MODULE_S)module_s).Nattributes = (short) 7;
				((FE_TUNED_MODULE_S)module_s).attribute = new FE_ATTRIBUTE_S[((FE_TUNED_MODULE_S)module_s).Nattributes];

				// The seven tuned attributes get ids 1 to 7, all with source 2.
				for(index = 0; index < ((FE_TUNED_MODULE_S)module_s).Nattributes; index += 1)
				{
					((FE_TUNED_MODULE_S)module_s).attribute[index] = new FE_ATTRIBUTE_S();
					((FE_TUNED_MODULE_S)module_s).attribute[index].id = (short)(index +1) ;
					((FE_TUNED_MODULE_S)module_s).attribute[index].source = (short) 2;
				}
				((FE_TUNED_MODULE_S)module_s).attribute[2].parameter = (short)(is_study_event?1:2);

				((FE_TUNED_MODULE_S)module_s).attribute[4].parameter = 3;

				((FE_TUNED_MODULE_S)module_s).attribute[5].parameter = width_of_sc ;
				break;
			case 1:
				FE_SAVED_MODULE_S saved_module;
				short state;
				saved_module = new FE_SAVED_MODULE_S();
				module_s = (FE_SAVED_MODULE_S)saved_module;

				((FE_SAVED_MODULE_S)module_s).id = module_id;
				((FE_SAVED_MODULE_S)module_s).category = (short) 2;
				((FE_SAVED_MODULE_S)module_s).state = (short)(is_msp?9:9);
				((FE_SAVED_MODULE_S)module_s).is_approved = (short)1;
				// Any id outside -1 to -5 makes this lookup throw.
				setString(occupation[-module_id - 1], ((FE_SAVED_MODULE_S)module_s).name);
				setString("TLG FRONTEND            ", ((FE_SAVED_MODULE_S)module_s).owners_name);
				setString("TLG FRONTEND            ", ((FE_SAVED_MODULE_S)module_s).approved_by);

				((FE_SAVED_MODULE_S)module_s).Nattributes = (short)(is_study_event?4:6);

				((FE_SAVED_MODULE_S)module_s).Nelements = (short)(is_study_event?1:2);
				((FE_SAVED_MODULE_S)module_s).attribute = new FE_ATTRIBUTE_S[((FE_SAVED_MODULE_S)module_s).Nattributes];

				for(index = 0; index < ((FE_SAVED_MODULE_S)module_s).Nattributes; index += 1)
				{
					((FE_SAVED_MODULE_S)module_s).attribute[index] = new FE_ATTRIBUTE_S();
				}

			// Attribute 11
				((FE_SAVED_MODULE_S)module_s).attribute[0].id = (short)11;
				((FE_SAVED_MODULE_S)module_s).attribute[0].source = (short)1;
				((FE_SAVED_MODULE_S)module_s).attribute[0].parameter = (short)(is_study_event?1:2);

			// Attribute 15
				((FE_SAVED_MODULE_S)module_s).attribute[1].id = (short)15;
				((FE_SAVED_MODULE_S)module_s).attribute[1].source = (short)1;
				((FE_SAVED_MODULE_S)module_s).attribute[1].parameter = (short)1;

			// Attributes 16 and 17 for each element, starting at index 2
				short [] GlobalTuningId = {16,17};

				// Attributes from index 2 come in pairs (16, 17), one pair per element: 4
				// attributes give one pair at 2 and 3, and 6 give two pairs at 2 to 5.
				for(short nvalue = 0; nvalue < (((FE_SAVED_MODULE_S)module_s).Nattributes - 2) / 2 ; nvalue++ )
				{
					index = (short) (2 * nvalue + 2);
					((FE_SAVED_MODULE_S)module_s).attribute[index + 0].id 				=  GlobalTuningId[0] ;
					((FE_SAVED_MODULE_S)module_s).attribute[index + 0].element_index	= (short) nvalue	;
					((FE_SAVED_MODULE_S)module_s).attribute[index + 0].source			= (short)1;
					((FE_SAVED_MODULE_S)module_s).attribute[index + 0].parameter		= (short) (1 * nvalue);
					((FE_SAVED_MODULE_S)module_s).attribute[index + 1].id 				=  GlobalTuningId[1] ;
					((FE_SAVED_MODULE_S)module_s).attribute[index + 1].element_index	= (short) nvalue	;
					((FE_SAVED_MODULE_S)module_s).attribute[index + 1].source			= (short)1;
					((FE_SAVED_MODULE_S)module_s).attribute[index + 1].parameter		= (short) (!is_study_event && nvalue == 0 ? 1 : 1);
				}

			// Set the elements
				((FE_SAVED_MODULE_S)module_s).element = new FE_SAVED_ELEMENT_S[((FE_SAVED_MODULE_S)module_s).Nelements];
				// The loop variable is the element index. Element 0 of a non-study module goes to
				// destination 0 with event 18; the others use 29 for msp and 23 otherwise.
				for(short delta_ticks = 0; delta_ticks < ((FE_SAVED_MODULE_S)module_s).Nelements; delta_ticks += 1)
				{
					((FE_SAVED_MODULE_S)module_s).element[delta_ticks] = new FE_SAVED_ELEMENT_S();
					((FE_SAVED_MODULE_S)module_s).element[delta_ticks].destination_index = (short) (is_prepulse?0:(!is_study_event && delta_ticks == 0?0:1)) ;
					((FE_SAVED_MODULE_S)module_s).element[delta_ticks].event =			  	    (short) (is_prepulse?18:(!is_study_event && delta_ticks == 0? 18:(is_msp?29:23))) ; 
					((FE_SAVED_MODULE_S)module_s).element[delta_ticks].state[1] =  			 (short)(!is_study_event && delta_ticks == 0? 7: (is_msp? 4:4)) ; 
				}
				break;
			case 2:
				FE_RESOLVED_MODULE_S resolved_module;
				resolved_module = new FE_RESOLVED_MODULE_S();
				module_s = (FE_RESOLVED_MODULE_S)resolved_module;

				((FE_RESOLVED_MODULE_S)module_s).id = module_id;
				// start_tick below takes starts[0] as passed, or 0 when Nstarts is 0; only the
				// played case sorts.
				state = (short) (is_msp?19:19) ;
				((FE_RESOLVED_MODULE_S)module_s).state = (short)state ;
				((FE_RESOLVED_MODULE_S)module_s).is_module_active = (short)1;
				((FE_RESOLVED_MODULE_S)module_s).start_tick = (short)(Nstarts != 0?starts[0]:0);
				((FE_RESOLVED_MODULE_S)module_s).delta_ticks = (short)(is_study_event?1:2);
				((FE_RESOLVED_MODULE_S)module_s).Nrepetitions =(short) Nstarts;
				((FE_RESOLVED_MODULE_S)module_s).type_of_placement = (short)3;
				((FE_RESOLVED_MODULE_S)module_s).end_tick = width_of_sc ;
				((FE_RESOLVED_MODULE_S)module_s).total_tick = width_of_sc ;
				((FE_RESOLVED_MODULE_S)module_s).width = (short)(is_study_event?1:2);
				((FE_RESOLVED_MODULE_S)module_s).supercycle_width = (short)(is_study_event?1:2);
				((FE_RESOLVED_MODULE_S)module_s).minimum_start_tick = (short)-1;
				((FE_RESOLVED_MODULE_S)module_s).minimum_repeat_period = (short)(is_study_event?1:2);
				((FE_RESOLVED_MODULE_S)module_s).maximum_repetitions = (short) -1;
				((FE_RESOLVED_MODULE_S)module_s).maximum_end_tick = (short)-1;
				((FE_RESOLVED_MODULE_S)module_s).is_ntf_on = (short)1;
				((FE_RESOLVED_MODULE_S)module_s).is_selected = (short)1;
				((FE_RESOLVED_MODULE_S)module_s).un_selectable = (short)0;
			// Set the elements
				((FE_RESOLVED_MODULE_S)module_s).Nelements = (short)(is_study_event?1:2);
				((FE_RESOLVED_MODULE_S)module_s).element = new FE_RESOLVED_ELEMENT_S[((FE_RESOLVED_MODULE_S)module_s).Nelements];
				for(short delta_ticks = 0; delta_ticks < ((FE_RESOLVED_MODULE_S)module_s).Nelements; delta_ticks += 1)
				{
					((FE_RESOLVED_MODULE_S)module_s).element[delta_ticks] = new FE_RESOLVED_ELEMENT_S();
					((FE_RESOLVED_MODULE_S)module_s).element[delta_ticks].destination_index = (short) (is_prepulse?0:(!is_study_event && delta_ticks == 0?0:1)) ;
					((FE_RESOLVED_MODULE_S)module_s).element[delta_ticks].event =			(short)   (is_prepulse?18:(!is_study_event && delta_ticks == 0? 18:(is_msp?29:23))) ; 
					((FE_RESOLVED_MODULE_S)module_s).element[delta_ticks].state[1] =  			 (short)  (is_prepulse?7:(!is_study_event && delta_ticks == 0? 7: (is_msp? 4:4))) ;
					((FE_RESOLVED_MODULE_S)module_s).element[delta_ticks].delta_ticks = ( short)(1 * delta_ticks) ;
					((FE_RESOLVED_MODULE_S)module_s).element[delta_ticks].Nrepetitions = (short) (!is_study_event && delta_ticks == 0? 1: 1);
					((FE_RESOLVED_MODULE_S)module_s).element[delta_ticks].holdoff_ticks = (short) 1;
				}
				break;
			case 3:
				FE_PLAYED_MODULE_S played_module;
				played_module = new FE_PLAYED_MODULE_S();
				module_s = (FE_PLAYED_MODULE_S)played_module;

				((FE_PLAYED_MODULE_S)module_s).id = module_id;
				// The prepulse played module gets state 0; all others get 19.
				state = (short) (is_prepulse?0: (is_msp? 19:19)) ;
				((FE_PLAYED_MODULE_S)module_s).state = (short)state;
				((FE_PLAYED_MODULE_S)module_s).width = (short)(is_prepulse?1:(is_study_event?1:2));
				((FE_PLAYED_MODULE_S)module_s).is_ntf_on = (short)1;
				((FE_PLAYED_MODULE_S)module_s).Nelements = (short)(is_prepulse?1:(is_study_event?1:2));
				((FE_PLAYED_MODULE_S)module_s).Nplacements = Nstarts;

				((FE_PLAYED_MODULE_S)module_s).element = new FE_PLAYED_ELEMENT_S[((FE_PLAYED_MODULE_S)module_s).Nelements];

				// The prepulse has a single element with event 18 on destination 0.
				for(short delta_ticks = 0; delta_ticks < ((FE_PLAYED_MODULE_S)module_s).Nelements; delta_ticks += 1)
				{
					((FE_PLAYED_MODULE_S)module_s).element[delta_ticks] = new FE_PLAYED_ELEMENT_S();
					((FE_PLAYED_MODULE_S)module_s).element[delta_ticks].destination_index = (short) (is_prepulse?0:(!is_study_event && delta_ticks == 0?0:1)); 
					((FE_PLAYED_MODULE_S)module_s).element[delta_ticks].event = (short) (is_prepulse?18:(!is_study_event && delta_ticks == 0? 18:(is_msp?29:23))); 
					((FE_PLAYED_MODULE_S)module_s).element[delta_ticks].state[1] = (short)(!is_study_event && delta_ticks == 0? 7: 3) ;
					((FE_PLAYED_MODULE_S)module_s).element[delta_ticks].delta_ticks =  (short) (1 * delta_ticks) ;
					((FE_PLAYED_MODULE_S)module_s).element[delta_ticks].Nrepetitions = (short) (is_prepulse?1:(!is_study_event && delta_ticks == 0? 1: 1))	;
				}

			// Sort the start ticks in ascending order
				for ( short prec = 0 ; prec < Nstarts - 1 ; prec++)
					for ( short node = (short) (prec + 1); node < Nstarts ; node++)
					{
						// Exchange sort on the caller's array, ascending; equal ticks are kept,
						// not merged.
						if ( starts[prec] > starts[node])
						{
							short temp ;
							temp = starts[prec] ;
							starts[prec] = starts[node];
							starts[node] = temp ;
						}
					}
				((FE_PLAYED_MODULE_S)module_s).placement = new short[((FE_PLAYED_MODULE_S)module_s).Nplacements] ;
				// starts must hold at least Nstarts entries. Nstarts 0 gives an empty placement
				// array.
				for(short delta_ticks = 0; delta_ticks < Nstarts; delta_ticks += 1)
				{
					((FE_PLAYED_MODULE_S)module_s).placement[delta_ticks]= starts[delta_ticks] ;
				}

				break;
			// Unknown types leave module_s null.
			default:
				break;
			}

		return(module_s);
	}

	

/*
=============================================================================
** enable_mdat
=============================================================================
*/
/*
++
	Function Description:
		Enable or disable MDAT information for processing.

	Inputs:
		index
			Index of MDAT channel (clamped to 0..15).

		enable
			MDAT data enable/disable (clamped to 0..1).

--
*/
	void enable_mdat ( short index, short enable)
	{
		// Out-of-range inputs are clamped, not rejected: index -3 writes slot 0, index 20 writes
		// slot 15, and enable 5 stores 1.
		enable = (short)Math.min(Math.max(enable, 0), 1);
		index = (short)Math.min(Math.max(index, 0), 15);
		this.gPlayingParameters.is_mdat_enabled[index] = (short)enable;
		return;
	}

/*
=============================================================================
** enable_states
=============================================================================
*/
/*
++
	Function Description:
		Enable or disable ACNET states for processing.

	Inputs:
		index
			Index of ACNET state channel (clamped to 0..15).

		enable
			ACNET state enable/disable (clamped to 0..1).

--
*/
	void enable_states ( short index, short enable)
	{
		// Same clamping as enable_mdat: indexes stay within 0 to 15 and enable within 0 to 1.
		enable = (short)Math.min(Math.max(enable, 0), 1);
		index = (short) Math.min(Math.max(index, 0), 15);
		this.gPlayingParameters.is_states_enabled[index] = (short)enable;
		return;
	}

/*
=============================================================================
** get_buffer
=============================================================================
*/
/*
++
	Function Description:
		Return the tested (type 0) or next placed (type 1) buffer; a negative
		inner index selects the outer buffer.

--
*/
	FE_BUFFER_S get_buffer ( short type, short inner_index)
	{
		// A negative inner index, such as the -1 from get_inner_index, selects the outer buffer.
		boolean is_inner = inner_index >= 0;
		FE_BUFFER_S buffer = null;

		switch(type)
		{
		case 0:
			buffer = is_inner ? gTestedBuffer.inner[inner_index] : gTestedBuffer.outer;
			break;
		case 1:
			// Type 1 reads the continuous buffers when type_of_timeline is 1 and the one-shot
			// buffers otherwise.
			if (gGlobalPlayingControl.type_of_timeline == 1)
			{
				buffer = is_inner ? gPlacedBuffer.next_continuous_inner[inner_index] : gPlacedBuffer.next_continuous_outer;
				break;
			}
			buffer = is_inner ? gPlacedBuffer.next_oneshot_inner[inner_index] : gPlacedBuffer.next_oneshot_outer;
			break;
		// Any other type returns null.
		default:
			break;
		}

		return buffer;
	}

/*
=============================================================================
** get_inner_index
=============================================================================
*/
/*
++
	Function Description:
		Find the inner buffer holding the timeline with the given id.

	Outputs:
		Function return value.
			Index of the inner buffer, or -1 when not found.

--
*/
	short get_inner_index ( short type, short timeline_id)
	{
		short inner_index = -1;
		boolean found = false;

		// Scans the 16 inner slots and stops at the first match; null slots are passed over. The
		// choice of buffers follows gTimelinePlayingControl.type, not the global playing control.
		for (short index = 0; !found && index < 16; index++)
		{
			FE_BUFFER_S buffer;

			if (type == 0)
				buffer = gTestedBuffer.inner[index];
			else if (gTimelinePlayingControl.type == 1)
				buffer = gPlacedBuffer.next_continuous_inner[index];
			else
				buffer = gPlacedBuffer.next_oneshot_inner[index];

			found = buffer != null && buffer.saved_timeline.id == timeline_id;
			inner_index = found ? index : inner_index;
		}

		return inner_index;
	}

/*
=============================================================================
** merge2
=============================================================================
*/
	short merge2 ( short high, short low)
	{
		// high goes to the upper byte: high 3 and low 5 give 773. low must be 0 to 255, or it
		// carries into the high byte; the result is cut to 16 bits.
		return (short) (256 * high + low);
	}

/*
=============================================================================
** get_booster_count
=============================================================================
*/
/*
++
	Function Description:
		Count the booster events played in the buffer's timeline, skipping
		event 17, the excluded event and, if requested, modules without NTF.

--
*/
	short get_booster_count ( FE_BUFFER_S buffer, short excluded_event, short ntf_only)
	{
		short count = 0;
		short module_index = 0;
		FE_PLAYED_TIMELINE_S played_timeline = buffer.played_timeline;

		// A buffer with no played timeline counts 0.
		if (played_timeline == null)
			return count;

		for (; module_index < played_timeline.Nmodules; module_index++)
		{
			FE_PLAYED_MODULE_S played_module = played_timeline.module[module_index];

			for (short element_index = 0; element_index < played_module.Nelements; element_index++)
			{
				FE_PLAYED_ELEMENT_S played_element = played_module.element[element_index];
				short destination_index = played_element.destination_index;
				short event = played_element.event;
				// Skips destinations above 2 other than 11, event 17, non-NTF modules when
				// ntf_only is nonzero, and the excluded event; an excluded_event of 0 excludes
				// nothing.
				boolean is_skipped = (destination_index > 2 && destination_index != 11) || event == 17
						|| (ntf_only != 0 && played_module.is_ntf_on == 0)
						|| (event == excluded_event && excluded_event != 0);

				// Each kept element adds placements times repetitions: 3 placements and 2
				// repetitions add 6. The running total is a short and wraps past 32767.
				count += !is_skipped
						? played_timeline.module[module_index].Nplacements * played_timeline.module[module_index].element[element_index].Nrepetitions
						: 0;
			}
		}

		return count;
	}
}
