package gov.velvetro.controls.applications.SchedulerViewer;

public class Compute
    {
    /**
     * This is the working schedule buffer. placed_element holds exactly Nelements entries after
     * each successful placement, and the failure fields describe the last rejected placement.
     */
    public static class FE_BUFFER_S
		{
		FE_SAVED_TIMELINE_S saved_timeline = null;
		FE_RESOLVED_TIMELINE_S resolved_timeline = null;
		FE_PLAYED_TIMELINE_S played_timeline = null;
		FE_PLACED_ELEMENT_S[] placed_element = null;
		FE_SHIFT_DIAGNOSTICS_S[] diagnostics = null;
		short[] is_active_device = null;
		short NactiveDevices = 0;
		short diag_index = 0, max_diag_index = 0;
		short Nelements = 0, played_mod_index = 0;

		/**
		 * Failure causes: 1 is coinciding start ticks, 2 is a repeat period clash with the same
		 * module, 3 is a clash with a coupled module, and 4 is a holdoff overlap.
		 */
		short cause_of_placement_failure = 0;
		/**
		 * Each failure array holds the two parties of the clash. Index 0 is the one that starts or
		 * plays first and index 1 is the other, so which side is the new item depends on the case
		 * that failed.
		 */
		short[] placement_failure_level = new short[2];
		short[] placement_failure_timeline = new short[2];
		short[] placement_failure_module = new short[2];
		short[] placement_failure_event = new short[2];
		}

	/**
	 *     PLACE_SINGLE_MODULE()
	 *
	 *     Places all elements (with all their repetitions) of the specified module of the
	 * resolved timeline into the buffer, starting at <start_tick>.
	 * Clashes between instances of the same module or of coupled modules, and overlaps
	 * between elements, are checked before placing.
	 * Returns 0 if un-successful, else 1 after the module has been placed.
	 * If a clash occurs, the failure details are stored in the buffer and shift[0] is set
	 * to the offset of the next feasible place, so that placement can be retried there.
	 */
	int place_single_module (FE_BUFFER_S buf, short start_tick, short level_index, short mod_index, short[] shift)
		{
		// error is 1 for success and 0 for a clash. It is returned as is, so 1 means the module
		// was placed.
		int i, j, k, l, overlap=1, error = 1;
		short start_tick_of_placed_unit;

		int same_module_flag = 0;

		// buf.resolved_timeline must be set and mod_index must be within its module array.
		FE_RESOLVED_TIMELINE_S tln = buf.resolved_timeline;

		FE_RESOLVED_MODULE_S mod = tln.module[mod_index];

		short minimum_repeat_period = mod.minimum_repeat_period;

		/** Make sure no repeat overlaps with anything in the buffer **/
		for (j = 0; j < buf.Nelements; j++)
			{
			/** Get start time of the already placed module **/
			start_tick_of_placed_unit = (short) (buf.placed_element[j].tick - buf.placed_element[j].delta_ticks);
			// Only entries of the same module, or of modules coupled through the same
			// coupling_index, are compared. Their start is taken as tick - delta_ticks, which is
			// the module's start tick rather than the element's own tick.
			if ((mod.id == buf.placed_element[j].mod_id) ||
			    ((mod.is_coupling_enabled != 0) &&
			     (buf.placed_element[j].is_coupled != 0) &&
			     (mod.coupling_index == buf.placed_element[j].coupled_index)))
				{
				/** 1 = same module, 2 = coupled module **/
				same_module_flag = (mod.id == buf.placed_element[j].mod_id) ? 1 : 2;

				/** Check for overlap must be done for every element in the placed_element[] list **/
				/** Case I: start time of already placed module <= start time of new module **/
				if (start_tick_of_placed_unit <= start_tick)
					{
					/** It is an error to place the next run before the already placed run's repeat period ends **/
					if (start_tick_of_placed_unit + buf.placed_element[j].repeat_period > start_tick)
						{
						// Clearing error does not stop the loop. Every clash is still visited, so
						// shift[0] ends as the largest shift needed over all of them.
						error = 0;

						/** store failure details for future "shift" computation & return the shift to the caller function **/
						/** if shift had not been computed so far **/
						if (start_tick + shift[0] < start_tick_of_placed_unit + buf.placed_element[j].repeat_period)
							{
							buf.cause_of_placement_failure = (short) (same_module_flag == 1?2:3);		/** set to appropriate value **/

							buf.placement_failure_level[0] = buf.placed_element[j].level_index;  (buf.placement_failure_level [1]) = level_index;
							// -1 marks the module being placed, which has no timeline index yet.
							buf.placement_failure_timeline[0] = buf.placed_element[j].tln_index;  (buf.placement_failure_timeline[1]) = -1;
							buf.placement_failure_module[0] = buf.placed_element[j].mod_index;  (buf.placement_failure_module[1]) = mod_index;	/** store module id of module placed in resultant buffer from which clash originated **/
							// A repeat period clash involves whole modules, so no single event is
							// named and both events are 0.
							buf.placement_failure_event[0] = 0;	/** store event # of event from which clash originated **/ (buf.placement_failure_event[1]) = 0;
							}

						/** Shift to a theoretical point where the new module would not result in an overlap if possible **/
						shift[0] = (short) Math.max(shift[0], start_tick_of_placed_unit + buf.placed_element[j].repeat_period - start_tick);
						}
					}
				/** Case II: The already placed module starts later than the new module:
				 *     if the new module's minimum repeat period reaches past the start of the existing one, we consider a conflict
				 **/
				else
					{
					/**If placementTime + minimum_repeat_period of to be placed module is > start(already placed im timeline) module, conflict  **/
					if (start_tick + minimum_repeat_period > start_tick_of_placed_unit)
						{
						error = 0;

						/** store failure details for future "shift" computation & return the shift to the caller function **/
						if (start_tick + shift[0] < start_tick_of_placed_unit + buf.placed_element[j].repeat_period)
							{
							buf.cause_of_placement_failure = (short) (same_module_flag == 1?2:3);		/** set to appropriate value **/

							buf.placement_failure_level[0] = level_index; (buf.placement_failure_level[1]) = buf.placed_element[j].level_index;
							buf.placement_failure_timeline[0] = -1;  (buf.placement_failure_timeline[1]) = buf.placed_element[j].tln_index;
							buf.placement_failure_module[0] = mod_index; (buf.placement_failure_module[1]) = buf.placed_element[j].mod_index;	/** store module id of module placed in resultant buffer from which clash originated **/
							buf.placement_failure_event[0] = 0;	/** store event # of event from which clash originated **/ (buf.placement_failure_event[1]) = 0;
							}

						/** Shift to a theoretical point where the new module would not result in an overlap if possible **/
						shift[0] = (short) Math.max(shift[0], start_tick_of_placed_unit + buf.placed_element[j].repeat_period - start_tick);
						}
					} /** if existing module clashes with module to be placed or vice-versa **/
				} /** if id's of incoming buffer & timeline are the same **/
			} /** for every already placed element in resultant buffer **/

		/** Make sure an already placed element doesn't end too soon, before an element of this module is played **/
		for (j = 0; j < buf.Nelements; j++)
			{
			for (k = 0; k < mod.Nelements; k++)
				{
				/** Make sure no event in to-be-placed-module overlaps in time with anything that uses a clashing destination **/

				if ((buf.placed_element[j].destination_index <= 0x0002) && (mod.element[k].destination_index <= 0x0002)) overlap = 1;
				else if ((buf.placed_element[j].destination_index >= 0x0003) &&
					(mod.element[k].destination_index == buf.placed_element[j].destination_index)) overlap = 1;
				else overlap = 0;

				// Each repetition l is checked at its own tick, start_tick + delta_ticks + l,
				// against every placed entry that shares a destination.
				for (l = 0; overlap != 0 && l < mod.element[k].Nrepetitions; l++)
					{
					/** Error if two start ticks coincide **/
					if (error != 0 && (buf.placed_element[j].tick == start_tick + mod.element[k].delta_ticks + l))
						{
						error = 0;

						/** Store failure details for future "shift" computation & return the shift to the caller function **/
						buf.cause_of_placement_failure = 1;
						buf.placement_failure_level[0] = buf.placed_element[j].level_index;  (buf.placement_failure_level [1]) = level_index;
						buf.placement_failure_timeline[0] = buf.placed_element[j].tln_index;  (buf.placement_failure_timeline[1]) = -1;
						buf.placement_failure_module[0] = buf.placed_element[j].mod_index;  (buf.placement_failure_module[1]) = mod_index;	/** store module id of module placed in resultant buffer from which clash originated **/
						buf.placement_failure_event[0] = buf.placed_element[j].event; (buf.placement_failure_event[1]) = mod.element[k].event;	/** store event # of event from which clash originated **/
						shift[0] = 1;
						}

			        	if (buf.placed_element[j].tick <= start_tick + mod.element[k].delta_ticks + l)
						{
							/** Error if first gets played before second and first's period is greater than second's time **/
							if (buf.placed_element[j].tick + buf.placed_element[j].holdoff_ticks > start_tick + mod.element[k].delta_ticks + l)
								{
								error = 0;

								/** Store failure details for future "shift" computation & return the shift to the caller function **/
								if (shift[0] < buf.placed_element[j].tick + buf.placed_element[j].holdoff_ticks - start_tick - mod.element[k].delta_ticks - l)
									{
									buf.cause_of_placement_failure = 4;
									buf.placement_failure_level[0] = buf.placed_element[j].level_index; (buf.placement_failure_level[1]) = level_index;
									buf.placement_failure_timeline[0] = buf.placed_element[j].tln_index;  (buf.placement_failure_timeline[1]) = -1;
									buf.placement_failure_module[0] = buf.placed_element[j].mod_index; (buf.placement_failure_module[1]) = mod_index;	/** store module id of module placed in resultant buffer from which clash originated **/
									buf.placement_failure_event[0] = buf.placed_element[j].event;	/** store event # of event from which clash originated **/ (buf.placement_failure_event[1]) = mod.element[k].event;
									}

								/** shift to the theoretical point where the element could be placed feasibly, if any **/
								shift[0] = (short) Math.max(shift[0], buf.placed_element[j].tick + buf.placed_element[j].holdoff_ticks - start_tick - mod.element[k].delta_ticks - l);
								}
							}
						else
							{
							/** Error if second gets played before first and second's period is greater than first's time **/
							if (start_tick + mod.element[k].delta_ticks + l + mod.element[k].holdoff_ticks > buf.placed_element[j].tick)
								{
								error = 0;

								/** Store failure details for future "shift" computation & return the shift to the caller function **/
								if (shift[0] < buf.placed_element[j].tick + buf.placed_element[j].holdoff_ticks - start_tick - mod.element[k].delta_ticks)
									{
									buf.cause_of_placement_failure = 4;
									buf.placement_failure_level[0] = level_index; (buf.placement_failure_level[1]) = buf.placed_element[j].level_index;
									buf.placement_failure_timeline[0] = -1;  (buf.placement_failure_timeline[1]) = buf.placed_element[j].tln_index;
									buf.placement_failure_module[0] = mod_index; (buf.placement_failure_module[1]) = buf.placed_element[j].mod_index;	/** store module id of module placed in resultant buffer from which clash originated **/
									buf.placement_failure_event[0] = mod.element[k].event;	/** store event # of event from which clash originated **/ (buf.placement_failure_event[1]) = buf.placed_element[j].event;
									}

								/** shift to the theoretical point where the element could be placed feasibly if any **/
								shift[0] = (short) Math.max(shift[0], buf.placed_element[j].tick + buf.placed_element[j].holdoff_ticks - start_tick - mod.element[k].delta_ticks - l);
								}
							}
						}
					}
				}

		/** No clash: place the module inside the buffer **/
		if (error != 0)
			{
			// total_events is the sum of repetitions over all elements; for example, 3 and 2
			// repetitions add 5 entries. It is a short, so the buffer size is limited to the short
			// range.
			short total_events = 0;

			/** Extend the placed_element[] list to incorporate all elements of this new entry and all their repetitions **/
			for (j = 0; j < mod.Nelements; j++)
				{
				total_events += mod.element[j].Nrepetitions;
				}
			{FE_PLACED_ELEMENT_S[] placed_element = new FE_PLACED_ELEMENT_S[buf.Nelements + total_events];
			// Existing entries keep their object references, and only the new tail slots get fresh
			// objects. The array length always equals the new element count.
			for (i=0;i<buf.Nelements + total_events;i++) placed_element[i]=(i<buf.Nelements?buf.placed_element[i]:new FE_PLACED_ELEMENT_S());
			buf.placed_element=placed_element;}

			int index = 0;
			for (i = 0, index = buf.Nelements; i < mod.Nelements; i++)
				for (j = 0; j < mod.element[i].Nrepetitions; j++)
					{
					for (l = 0; l < 16; l++) buf.placed_element[index].state[l] = mod.element[i].state[l];

					// Each repetition j sits one tick after the previous one, and delta_ticks is
					// stored with j added, so tick minus delta_ticks always gives back start_tick.
					// For example, start 100, delta 5 and j 2 give tick 107 and delta 7, and 107 -
					// 7 = 100. The clash check at the top of place_single_module relies on this.
					buf.placed_element[index].tick                 = (short) (start_tick + mod.element[i].delta_ticks + j);
					// -1 marks entries placed from a resolved module. place_single_timeline
					// reports these under its own tln_index and later overwrites them with it.
					buf.placed_element[index].tln_index            = -1;
					buf.placed_element[index].level_index          = level_index;
					buf.placed_element[index].mod_id               = mod.id;
					buf.placed_element[index].mod_index            = mod_index;

					buf.placed_element[index].is_coupled           = mod.is_coupling_enabled;
					buf.placed_element[index].coupled_index        = mod.coupling_index;
					// Every placed repetition carries the module's minimum repeat period. Later
					// placements use it as the length of this module's repeat window.
					buf.placed_element[index].repeat_period        = mod.minimum_repeat_period;

					buf.placed_element[index].destination_index    = mod.element[i].destination_index;
					buf.placed_element[index].event                = mod.element[i].event;
					buf.placed_element[index].holdoff_ticks        = mod.element[i].holdoff_ticks;
					buf.placed_element[index].delta_ticks          = (short) (mod.element[i].delta_ticks + j);

				index++;
				}
			// index now points just past the last new entry, so it equals the new count.
			buf.Nelements = (short) index;
			}

		// On failure the buffer's elements are untouched; only the failure fields and shift[0]
		// change.
		return error;
		}




	/**
	 *     PLACE_SINGLE_TIMELINE()
	 *
	 *     Places the elements of the timeline described by <source> into the <target> buffer
	 * at the specified tick offset.
	 * Clashes between repetitions of the same or coupled modules, and overlaps between
	 * elements, are checked before placing.
	 * Returns 0 if un-successfull, else 1 after the timeline has been placed.
	 * If a clash occurs, the failure details are stored in <target> and shift[0] is set
	 * to the offset of the next feasible place.
	 */
	int place_single_timeline (FE_BUFFER_S target, FE_BUFFER_S source, short tln_index, short offset, short[] shift)
		{
		int i, j, overlap, error = 1;
		short start_tick_of_placed_unit;

		// First pass: check repeat periods of the same or coupled modules. Second pass: check
		// destination and holdoff overlaps of single elements.
		for (i = 0; i < source.Nelements; i++)
			{
			short tick      = source.placed_element[i].tick;
			short mod_id    = source.placed_element[i].mod_id;
			short level_index = source.placed_element[i].level_index;
			short tln_index_of_placed = source.placed_element[i].tln_index;
			short mod_index = source.placed_element[i].mod_index;
			short is_coupled        = source.placed_element[i].is_coupled;
			short coupled_index     = source.placed_element[i].coupled_index;
			short repeat_period     = source.placed_element[i].repeat_period;

			// Source entries still marked -1 are reported under the tln_index passed in; entries
			// that already carry an index keep it for reporting.
			short tln_index2 = (tln_index_of_placed == -1) ? tln_index : tln_index_of_placed;

			int same_module_flag = 0;

			for (j = 0; j < target.Nelements; j++)
				{
				same_module_flag = 0;
				// Unlike the module check, this uses the element's own tick and does not subtract
				// delta_ticks. The source tick is moved by offset before it is compared.
				start_tick_of_placed_unit = target.placed_element[j].tick;

				/** Only compare the same module or coupled modules **/
				if ((mod_id == target.placed_element[j].mod_id) ||
				    ((is_coupled != 0) &&
					(target.placed_element[j].is_coupled != 0) &&
					(coupled_index == target.placed_element[j].coupled_index)))
					{
					if (mod_id == target.placed_element[j].mod_id)
						{
						same_module_flag = 1;
						}
					else same_module_flag = 2;	/** clash with a coupled module **/

					/** Placed item starts on or before new item **/
					if (start_tick_of_placed_unit <= tick + offset)
						{
						/** Conflict if placed item does not complete on or before new item starts **/
						if (start_tick_of_placed_unit + target.placed_element[j].repeat_period > tick + offset)
							{
							error = 0;

							/** Store failure details for future "shift" computation & return the shift to the caller function **/
							if (tick + offset + shift[0] < start_tick_of_placed_unit + target.placed_element[j].repeat_period)
								{
								target.cause_of_placement_failure = (short) (same_module_flag == 1?2:3);		/** set to appropriate value **/

								target.placement_failure_level[0] = target.placed_element[j].level_index;  (target.placement_failure_level [1]) = level_index;
								target.placement_failure_timeline[0] = target.placed_element[j].tln_index;  (target.placement_failure_timeline[1]) = tln_index2;
								target.placement_failure_module[0] = target.placed_element[j].mod_index;  (target.placement_failure_module[1]) = mod_index;	/** store target.module id of target.module placed in resultant buffer from which clash originated **/
								target.placement_failure_event[0] = 0;	/** store event # of event from which clash originated **/ (target.placement_failure_event[1]) = 0;
								}

							shift[0] = (short) Math.max(shift[0], start_tick_of_placed_unit + target.placed_element[j].repeat_period - tick - offset);
							}
						}
					else	/** New item starts before placed item **/
						{
						if ((start_tick_of_placed_unit > tick + offset) && (tick + offset + repeat_period > start_tick_of_placed_unit))
							{
							error = 0;

							/** Store failure details for future "shift" computation & return the shift to the caller function **/
							if (tick + offset + shift[0] < start_tick_of_placed_unit + target.placed_element[j].repeat_period)
								{
								target.cause_of_placement_failure = (short) (same_module_flag == 1?2:3);		/** set to appropriate value **/

								target.placement_failure_level[0] = level_index; (target.placement_failure_level[1]) = target.placed_element[j].level_index;
								target.placement_failure_timeline[0] = tln_index2;  (target.placement_failure_timeline[1]) = target.placed_element[j].tln_index;
								target.placement_failure_module[0] = mod_index; (target.placement_failure_module[1]) = target.placed_element[j].mod_index;	/** store target.module id of target.module placed in resultant buffer from which clash originated **/
								target.placement_failure_event[0] = 0;	/** store event # of event from which clash originated **/ (target.placement_failure_event[1]) = 0;
								}

							shift[0] = (short) Math.max(shift[0], start_tick_of_placed_unit + target.placed_element[j].repeat_period - tick - offset);
							}
						}
					}
				}
			}

		/**
		 *    Make sure none of the elements in TIMELINE overlap with anything
		 */
		for (i = 0; i < source.Nelements; i++)
			{
			// offset is applied here, so every comparison below is in target ticks.
			start_tick_of_placed_unit = (short) (source.placed_element[i].tick + offset);
			short destination_index_of_placed_element = source.placed_element[i].destination_index;
			short level_index = source.placed_element[i].level_index;
			short tln_index_of_placed_element = source.placed_element[i].tln_index;
			short mod_index_of_placed_element = source.placed_element[i].mod_index;
			short holdoff_ticks_of_placed_element = source.placed_element[i].holdoff_ticks;

			short tln_index2 = (tln_index_of_placed_element == -1) ? tln_index : tln_index_of_placed_element;

			/** Make sure no element overlaps with anything **/
			for (j = 0; j < target.Nelements; j++)
				{
				short time        = target.placed_element[j].tick;
				short destination = target.placed_element[j].destination_index;
				short placed_level_index = target.placed_element[j].level_index;
				short placed_tln_index = target.placed_element[j].tln_index;
				short placed_mod_index = target.placed_element[j].mod_index;
				short placed_holdoff_ticks = target.placed_element[j].holdoff_ticks;

				/** Check for overlap must be done for every event in the placed_element[] list **/
				if ((destination_index_of_placed_element <= 0x0002) && (destination <= 0x0002)) overlap = 1;
				else if ((destination_index_of_placed_element >= 0x0003) &&
					(destination == destination_index_of_placed_element)) overlap = 1;
				else overlap = 0;

				if (overlap != 0)
					{
					/** Error if two identical start ticks overlap **/
					if ((error != 0) && (start_tick_of_placed_unit == time))
						{
						error = 0;

						/** Store failure details for future "shift" computation & return the shift to the caller function **/
						target.cause_of_placement_failure = 1;
						target.placement_failure_level[0] = placed_level_index;  (target.placement_failure_level[1]) = level_index;
						target.placement_failure_timeline[0] = placed_tln_index; (target.placement_failure_timeline[1]) = tln_index2;
						target.placement_failure_module[0] = placed_mod_index; (target.placement_failure_module[1]) = mod_index_of_placed_element;	/** store target.module id of target.module placed in resultant buffer from which clash originated **/
						target.placement_failure_event[0] = target.placed_element[j].event;  (target.placement_failure_event[1]) = source.placed_element[i].event;	/** store event # of event from which clash originated **/
						// A coincident tick is always reported as needing exactly one tick of
						// shift.
						shift[0] = 1;
						}

					/** Error if placed element gets played first and its holdoff period reaches past the new element's time **/
					if (time <= start_tick_of_placed_unit)
						{
						if (time + placed_holdoff_ticks > start_tick_of_placed_unit)
							{
							error = 0;

							/** Store failure details for future "shift" computation & return the shift to the caller function **/
							if (shift[0] < time + placed_holdoff_ticks - start_tick_of_placed_unit)
								{
								target.cause_of_placement_failure = 4;
								target.placement_failure_level[0] = placed_level_index; (target.placement_failure_level[1]) = level_index;
								target.placement_failure_timeline[0] = placed_tln_index; (target.placement_failure_timeline[1]) = tln_index2;
								target.placement_failure_module[0] = placed_mod_index; (target.placement_failure_module[1]) = mod_index_of_placed_element;	/** store target.module id of target.module placed in resultant buffer from which clash originated **/
								target.placement_failure_event[0] = target.placed_element[j].event;  (target.placement_failure_event[1]) = source.placed_element[i].event;	/** store event # of event from which clash originated **/
								}

							shift[0] = (short) Math.max(shift[0], time + placed_holdoff_ticks - start_tick_of_placed_unit);
							}
						}
					else
						{
						/** Error if new element gets played first and its holdoff period reaches past the placed element's time **/
						if (start_tick_of_placed_unit + holdoff_ticks_of_placed_element > time)
							{
							error = 0;

							/** Store failure details for future "shift" computation & return the shift to the caller function **/
							if (shift[0] < time + placed_holdoff_ticks - start_tick_of_placed_unit)
								{
								target.cause_of_placement_failure = 4;
								target.placement_failure_level[0] = level_index; (target.placement_failure_level[1]) = placed_level_index;
								target.placement_failure_timeline[0] = tln_index2; (target.placement_failure_timeline[1]) = placed_tln_index;
								target.placement_failure_module[0] = mod_index_of_placed_element; (target.placement_failure_module[1]) = placed_mod_index;	/** store target.module id of target.module placed in resultant buffer from which clash originated **/
								target.placement_failure_event[0] = source.placed_element[i].event;  (target.placement_failure_event[1]) = target.placed_element[j].event;	/** store event # of event from which clash originated **/
								}

							shift[0] = (short) Math.max(shift[0], time + placed_holdoff_ticks - start_tick_of_placed_unit);
							}
						}
					}
				}
			}


		// As in place_single_module, the target is grown only when no clash at all was found.
		if (error != 0)
			{
			int index = target.Nelements;

			/** specify new buffer size and copy the source elements into it **/
			{FE_PLACED_ELEMENT_S[] placed_element = new FE_PLACED_ELEMENT_S[target.Nelements + source.Nelements];
			for (i=0;i<target.Nelements + source.Nelements;i++)
				{
				placed_element[i]=(i<target.Nelements?target.placed_element[i]:new FE_PLACED_ELEMENT_S());
				// Each new slot is a fresh object filled from the source entry. The tick and
				// tln_index edits below therefore change only the target's objects, never
				// source's.
				int expand_status = (i<target.Nelements?0:placed_element[i].expand(source.placed_element[i-target.Nelements].compress(),0));
				}
			target.placed_element=placed_element;}
			// This count must be raised before the loop below, because that loop runs from the old
			// count up to it.
			target.Nelements += source.Nelements;

			/** assign the timeline index to the newly placed elements and move them to the offset **/
			for (; index < target.Nelements; index++)
				{
				// Every newly placed entry gets tln_index, replacing -1 or any index it had in
				// source.
				target.placed_element[index].tln_index = tln_index;
				// The compound assignment narrows back to short, so a tick beyond the short range
				// wraps.
				target.placed_element[index].tick += offset;
				}
			}

		return error;
		}
    }
