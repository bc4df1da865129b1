package gov.velvetro.controls.applications.TimeLineGenerator;

/*
 * Nested data holders for timeline states, modules, elements and attributes,
 * each able to unpack itself from a short array and pack itself back into one.
 */
public class Compute {
	/***************************************************************************
	 * 
	 * Time Line State related types
	 * 
	 **************************************************************************/
	public static class FE_STATE_NAMES_S {
		short id;
		short state;
		short[] name;
		short[] owners_name;
		short[] t_created;
		short[] t_modified;
		short[] t_downloaded;
		short is_deleted;
		short[] unused;

		public FE_STATE_NAMES_S() {
			id = state = 0;
			is_deleted = 0;
			name = new short[32];
			owners_name = new short[10];
			t_created = new short[2];
			t_modified = new short[2];
			t_downloaded = new short[2];
			unused = new short[3];
		}

		/**
		 * Reads the fixed 54-word layout starting at index i and returns the index just past it.
		 * Arrays are filled in place, so references already held to name or the time arrays see
		 * the new values.
		 */
		int expand(short[] data, int i) {
			try {
				id = data[i++];
				state = data[i++];
				for (int j = 0; j < name.length; j++)
					name[j] = data[i++];
				for (int j = 0; j < owners_name.length; j++)
					owners_name[j] = data[i++];
				for (int j = 0; j < t_created.length; j++)
					t_created[j] = data[i++];
				for (int j = 0; j < t_modified.length; j++)
					t_modified[j] = data[i++];
				for (int j = 0; j < t_downloaded.length; j++)
					t_downloaded[j] = data[i++];
				is_deleted = data[i++];
				for (int j = 0; j < unused.length; j++)
					unused[j] = data[i++];
			} catch (Exception e) {
				// If data runs out, the exception is printed and the index reached so far is
				// returned. Fields past that point keep their earlier values, and the caller gets
				// no other sign of the failure.
				e.printStackTrace();
			}
			return i;
		}

		/**
		 * Fixed at 2 + 32 name + 10 owner + 3 × 2 time words + 1 flag + 3 unused = 54. This holds
		 * only while the arrays keep the lengths set in the constructor.
		 */
		int getLength() {
			return 54;
		}

		/**
		 * Writes fields in exactly the order expand reads them, so a round trip through compress
		 * and expand gives back the same values. Any field added or moved must change both methods
		 * and getLength.
		 */
		short[] compress() {
			short[] data = new short[getLength()];
			try {
				int i = 0;
				data[i++] = id;
				data[i++] = state;
				for (int j = 0; j < name.length; j++)
					data[i++] = name[j];
				for (int j = 0; j < owners_name.length; j++)
					data[i++] = owners_name[j];
				for (int j = 0; j < t_created.length; j++)
					data[i++] = t_created[j];
				for (int j = 0; j < t_modified.length; j++)
					data[i++] = t_modified[j];
				for (int j = 0; j < t_downloaded.length; j++)
					data[i++] = t_downloaded[j];
				data[i++] = is_deleted;
				for (int j = 0; j < unused.length; j++)
					data[i++] = unused[j];
			} catch (Exception e) {
				e.printStackTrace();
			}
			return data;
		}
	}

	/**
	 * Plain holder with no packing. tag has 16 rows, each null until assigned, alongside the 16
	 * entries of Ntags.
	 */
	public static class FE_STATE_ELEMENT_S {
		short element;
		short[] delta_range;
		short[] reps_range;
		short[] Ntags;
		short[][] tag;

		public FE_STATE_ELEMENT_S() {
			delta_range = new short[3];
			reps_range = new short[3];
			Ntags = new short[16];
			tag = new short[16][];
		}
	}

	/**
	 * Plain holder; element stays null until a caller supplies it.
	 */
	public static class FE_STATE_MACHINE_S {
		short is_event_driven;
		short machine_index;
		short destination_index;
		short Nsubsystems;
		short Nelements;
		FE_STATE_ELEMENT_S[] element;

		public FE_STATE_MACHINE_S() {
			element = null;
		}
	}

	/**
	 * Carries the same header fields and array sizes as FE_STATE_NAMES_S, plus the machine list.
	 * It has no packing methods.
	 */
	public static class FE_STATE_S {
		short id;
		short state;
		short[] name;
		short[] owners_name;
		short[] t_created;
		short[] t_modified;
		short[] t_downloaded;
		short is_deleted;
		short[] unused;
		short Nmachines;
		FE_STATE_MACHINE_S[] machine;

		public FE_STATE_S() {
			id = state = Nmachines = 0;
			name = new short[32];
			owners_name = new short[10];
			t_created = new short[2];
			t_modified = new short[2];
			t_downloaded = new short[2];
			unused = new short[3];
			machine = null;
		}
	}

	/**
	 * Same field set and initial sizes as FE_STATE_S.
	 */
	public static class DB_STATE_S {
		short id;
		short state;
		short[] name;
		short[] owners_name;
		short[] t_created;
		short[] t_modified;
		short[] t_downloaded;
		short is_deleted;
		short[] unused;
		short Nmachines;
		FE_STATE_MACHINE_S[] machine;

		public DB_STATE_S() {
			id = state = Nmachines = 0;
			name = new short[32];
			owners_name = new short[10];
			t_created = new short[2];
			t_modified = new short[2];
			t_downloaded = new short[2];
			unused = new short[3];
			machine = null;
		}
	}

	public static class FE_ATTRIBUTE_S {
		short id;
		short device_index;
		short element_index;
		short subsystem_index;
		short source;
		short parameter;

		public FE_ATTRIBUTE_S() {
			id = device_index = element_index = 0;
			subsystem_index = source = parameter = 0;
		}

		/**
		 * Six words in declaration order. Nested readers rely on it consuming exactly getLength()
		 * words.
		 */
		int expand(short[] data, int i) {
			try {
				id = data[i++];
				device_index = data[i++];
				element_index = data[i++];
				subsystem_index = data[i++];
				source = data[i++];
				parameter = data[i++];
			} catch (Exception e) {
				e.printStackTrace();
			}
			return i;
		}

		int getLength() {
			return 6;
		}

		short[] compress() {
			short[] data = new short[getLength()];
			int i = 0;
			try {
				data[i++] = id;
				data[i++] = device_index;
				data[i++] = element_index;
				data[i++] = subsystem_index;
				data[i++] = source;
				data[i++] = parameter;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return data;
		}
	}

	public static class FE_SAVED_ELEMENT_S {
		short destination_index;
		short event;
		short[] state;

		public FE_SAVED_ELEMENT_S() {
			destination_index = event = 0;
			state = new short[16];
		}

		/**
		 * Replaces state with a fresh 16-word array on every call, so a reference taken to the old
		 * array no longer follows this element.
		 */
		int expand(short[] data, int i) {
			try {
				destination_index = data[i++];
				event = data[i++];
				state = new short[16];
				for (int j = 0; j < state.length; j++)
					state[j] = data[i++];
			} catch (Exception e) {
				e.printStackTrace();
			}
			return i;
		}

		int getLength() {
			return 18;
		}

		/**
		 * The loop is bounded by the constant 16, not state.length, so state must hold at least 16
		 * entries. 2 + 16 = 18 words, matching getLength.
		 */
		short[] compress() {
			short[] data = new short[getLength()];
			int i = 0;
			try {
				data[i++] = destination_index;
				data[i++] = event;
				for (int j = 0; j < 16; j++)
					data[i++] = state[j];
			} catch (Exception e) {
				e.printStackTrace();
			}
			return data;
		}
	}

	public static class FE_RESOLVED_ELEMENT_S {
		short destination_index;
		short event;
		short[] state;
		short delta_ticks;
		short shift_ticks;
		short Nrepetitions;
		short holdoff_ticks;

		public FE_RESOLVED_ELEMENT_S() {
			destination_index = event = delta_ticks = shift_ticks = Nrepetitions = holdoff_ticks = 0;
			state = new short[16];
		}

		int expand(short[] data, int i) {
			return i;
		}

		int getLength() {
			return 6;
		}

		short[] compress() {
			return new short[getLength()];
		}
	}

	public static class FE_PLACED_ELEMENT_S {
		short tick;
		short mod_id;
		short level_index;
		short tln_index;
		short mod_index;
		short is_coupled;
		short coupled_index;
		short repeat_period;
		short destination_index;
		short event;
		short[] state;
		short delta_ticks;
		short holdoff_ticks;

		public FE_PLACED_ELEMENT_S() {
			tick = mod_id = level_index = tln_index = mod_index = is_coupled = coupled_index = repeat_period = 0;
			destination_index = event = delta_ticks = holdoff_ticks = 0;
			state = new short[16];
		}

		/**
		 * Unlike the saved element, state is filled in place rather than reallocated.
		 */
		int expand(short[] data, int i) {
			try {
				tick = data[i++];
				mod_id = data[i++];
				level_index = data[i++];
				tln_index = data[i++];
				mod_index = data[i++];
				is_coupled = data[i++];
				coupled_index = data[i++];
				repeat_period = data[i++];
				destination_index = data[i++];
				event = data[i++];
				for (int j = 0; j < 16; j++)
					state[j] = data[i++];
				delta_ticks = data[i++];
				holdoff_ticks = data[i++];
			} catch (Exception e) {
				e.printStackTrace();
			}
			return i;
		}

		/**
		 * 10 single words + 16 state words + delta_ticks and holdoff_ticks = 28.
		 */
		int getLength() {
			return 28;
		}

		short[] compress() {
			short[] data = new short[getLength()];
			try {
				int i = 0;
				data[i++] = tick;
				data[i++] = mod_id;
				data[i++] = level_index;
				data[i++] = tln_index;
				data[i++] = mod_index;
				data[i++] = is_coupled;
				data[i++] = coupled_index;
				data[i++] = repeat_period;
				data[i++] = destination_index;
				data[i++] = event;
				for (int j = 0; j < 16; j++)
					data[i++] = state[j];
				data[i++] = delta_ticks;
				data[i++] = holdoff_ticks;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return data;
		}
	}

	public static class FE_PLAYED_ELEMENT_S {
		short destination_index;
		short event;
		short[] state;
		short delta_ticks;
		short Nrepetitions;

		public FE_PLAYED_ELEMENT_S() {
			destination_index = event = delta_ticks = Nrepetitions = 0;
			state = new short[16];
		}

		int expand(short[] data, int i) {
			return i;
		}

		int getLength() {
			return 6;
		}

		short[] compress() {
			return new short[getLength()];
		}
	}

	public static class FE_SAVED_MODULE_S {
		short id;
		short category;
		short state;
		short[] name;
		short[] owners_name;
		short[] approved_by;
		short unused[];
		short[] t_created;
		short[] t_modified;
		short[] t_downloaded;
		short[] t_approved;
		short is_approved;
		short is_deleted;
		short is_automatic;
		short Nattributes;
		short Nelements;
		FE_ATTRIBUTE_S[] attribute;
		FE_SAVED_ELEMENT_S[] element;

		public FE_SAVED_MODULE_S() {
			id = state = category = is_approved = is_deleted = is_automatic = Nattributes = Nelements = 0;
			name = new short[32];
			owners_name = new short[10];
			approved_by = new short[10];
			unused = new short[2];
			t_created = new short[2];
			t_modified = new short[2];
			t_downloaded = new short[2];
			t_approved = new short[2];
			attribute = null;
			element = null;
		}

		/**
		 * Wire order differs from declaration order: unused comes after the three flags, then the
		 * two counts, then all attributes, then all elements. Each nested expand advances i, so
		 * the counts read here decide how much of data is consumed.
		 */
		int expand(short[] data, int i) {
			try {
				id = data[i++];
				category = data[i++];
				state = data[i++];
				for (int j = 0; j < name.length; j++)
					name[j] = data[i++];
				for (int j = 0; j < owners_name.length; j++)
					owners_name[j] = data[i++];
				for (int j = 0; j < approved_by.length; j++)
					approved_by[j] = data[i++];
				for (int j = 0; j < t_created.length; j++)
					t_created[j] = data[i++];
				for (int j = 0; j < t_modified.length; j++)
					t_modified[j] = data[i++];
				for (int j = 0; j < t_downloaded.length; j++)
					t_downloaded[j] = data[i++];
				for (int j = 0; j < t_approved.length; j++)
					t_approved[j] = data[i++];
				is_approved = data[i++];
				is_deleted = data[i++];
				is_automatic = data[i++];
				for (int j = 0; j < unused.length; j++)
					unused[j] = data[i++];
				Nattributes = data[i++];
				Nelements = data[i++];
				// Counts come straight from data. A negative count throws here and is caught
				// below, leaving attribute and element from the previous state. Zero gives empty
				// arrays.
				attribute = new FE_ATTRIBUTE_S[Nattributes];
				for (int j = 0; j < Nattributes; j++) {
					attribute[j] = new FE_ATTRIBUTE_S();
					i = attribute[j].expand(data, i);
				}
				element = new FE_SAVED_ELEMENT_S[Nelements];
				for (int j = 0; j < Nelements; j++) {
					element[j] = new FE_SAVED_ELEMENT_S();
					i = element[j].expand(data, i);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return i;
		}

		/**
		 * Header is 3 + 32 + 10 + 10 + 4 × 2 time words + 3 flags + 2 unused + 2 counts = 70. With
		 * 2 attributes and 3 elements it is 70 + 2 × 6 + 3 × 18 = 136. attribute and element must
		 * hold at least Nattributes and Nelements entries. After construction both are null, so
		 * only zero counts work until expand or a caller fills them.
		 */
		int getLength() {
			int i = 70;
			for (int j = 0; j < Nattributes; j++)
				i += attribute[j].getLength();
			for (int j = 0; j < Nelements; j++)
				i += element[j].getLength();
			return i;
		}

		/**
		 * getLength runs before the try, so a count larger than its array throws out of compress
		 * rather than being printed.
		 */
		short[] compress() {
			short[] data = new short[getLength()];
			int i = 0;
			try {
				data[i++] = id;
				data[i++] = category;
				data[i++] = state;
				for (int j = 0; j < name.length; j++)
					data[i++] = name[j];
				for (int j = 0; j < owners_name.length; j++)
					data[i++] = owners_name[j];
				for (int j = 0; j < approved_by.length; j++)
					data[i++] = approved_by[j];
				for (int j = 0; j < t_created.length; j++)
					data[i++] = t_created[j];
				for (int j = 0; j < t_modified.length; j++)
					data[i++] = t_modified[j];
				for (int j = 0; j < t_downloaded.length; j++)
					data[i++] = t_downloaded[j];
				for (int j = 0; j < t_approved.length; j++)
					data[i++] = t_approved[j];
				data[i++] = is_approved;
				data[i++] = is_deleted;
				data[i++] = is_automatic;
				for (int j = 0; j < unused.length; j++)
					data[i++] = unused[j];
				data[i++] = Nattributes;
				data[i++] = Nelements;
				// Attributes must be written before elements to match the order expand reads them.
				for (int j = 0; j < Nattributes; j++) {
					short[] data1 = attribute[j].compress();
					for (int k = 0; k < data1.length; k++)
						data[i++] = data1[k];
				}
				for (int j = 0; j < Nelements; j++) {
					short[] data1 = element[j].compress();
					for (int k = 0; k < data1.length; k++)
						data[i++] = data1[k];
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return data;
		}
	}

	public static class FE_TUNED_MODULE_S {
		short id;
		short Nattributes;
		FE_ATTRIBUTE_S[] attribute;

		public FE_TUNED_MODULE_S() {
			id = Nattributes = 0;
			attribute = null;
		}

		/**
		 * Layout is id, count, then count × 6 attribute words.
		 */
		int expand(short[] data, int i) {
			try {
				id = data[i++];
				Nattributes = data[i++];
				attribute = new FE_ATTRIBUTE_S[Nattributes];
				for (int j = 0; j < Nattributes; j++) {
					attribute[j] = new FE_ATTRIBUTE_S();
					i = attribute[j].expand(data, i);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return i;
		}

		/**
		 * 2 + 6 × Nattributes; for example, 4 attributes give 26 words.
		 */
		int getLength() {
			int i = 2;
			for (int j = 0; j < Nattributes; j++)
				i += attribute[j].getLength();
			return i;
		}

		short[] compress() {
			short[] data = new short[getLength()];
			int i = 0;
			try {
				data[i++] = id;
				data[i++] = Nattributes;
				for (int j = 0; j < Nattributes; j++) {
					short[] data1 = attribute[j].compress();
					for (int k = 0; k < data1.length; k++)
						data[i++] = data1[k];
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return data;
		}
	}

	public static class FE_PLAYED_MODULE_S {
		short id;
		short state;
		short width;
		short is_ntf_on;
		short[] unused_shorts;
		short Nplacements;
		short Nelements;
		short[] placement;
		FE_PLAYED_ELEMENT_S[] element;

		public FE_PLAYED_MODULE_S() {
			id = state = width = is_ntf_on = Nplacements = Nelements = 0;
			unused_shorts = new short[4];
			placement = null;
			element = null;
		}

		int expand(short[] data, int i) {
			return i;
		}

		int getLength() {
			return 6;
		}

		short[] compress() {
			return new short[getLength()];
		}
	}

	public static class FE_RESOLVED_MODULE_S {
		short id;
		short state;
		short is_inner_timeline;
		short Ninnermodules;
		short reference_id;
		short is_module_active;
		short start_tick;
		short delta_ticks;
		short Nrepetitions;
		short type_of_placement;
		short end_tick;
		short switching_end_tick;
		short total_tick;
		short is_coupling_enabled;
		short coupling_index;
		short is_ntf_on;
		short played_index;
		short width;
		short supercycle_width;
		short minimum_start_tick;
		short minimum_repeat_period;
		short maximum_repetitions;
		short maximum_end_tick;
		short is_selected;
		short un_selectable;
		short overlap_ticks;
		short[] unused_shorts;
		short Nelements;
		short[] tunable;
		FE_RESOLVED_ELEMENT_S[] element;

		public FE_RESOLVED_MODULE_S() {
			id = state = is_inner_timeline = Ninnermodules = reference_id = 0;
			is_module_active = start_tick = delta_ticks = Nrepetitions = type_of_placement = 0;
			end_tick = switching_end_tick = total_tick = is_coupling_enabled = coupling_index = 0;
			is_ntf_on = played_index = width = supercycle_width = minimum_start_tick = minimum_repeat_period = 0;
			maximum_repetitions = maximum_end_tick = is_selected = un_selectable = overlap_ticks = Nelements = 0;
			unused_shorts = new short[4];
			tunable = new short[512];
			element = null;
		}

		int expand(short[] data, int i) {
			return i;
		}

		int getLength() {
			return 6;
		}

		short[] compress() {
			return new short[getLength()];
		}
	}

	public static class FE_SAVED_TIMELINE_S {
		short id;
		short category;
		short state;
		short[] name;
		short[] owners_name;
		short[] inservice_by;
		short[] t_created;
		short[] t_modified;
		short[] t_downloaded;
		short[] t_inservice;
		short[] t_sequencer;
		short is_inservice;
		short is_deleted;
		short[] unused;
		short Nattributes;
		short Nmodules;
		FE_ATTRIBUTE_S[] attribute;
		FE_TUNED_MODULE_S[] module;

		public FE_SAVED_TIMELINE_S() {
			id = category = state = 0;
			name = new short[32];
			owners_name = new short[10];
			inservice_by = new short[10];
			t_created = new short[2];
			t_modified = new short[2];
			t_downloaded = new short[2];
			t_inservice = new short[2];
			t_sequencer = new short[2];
			is_inservice = is_deleted = 0;
			unused = new short[3];
			Nattributes = Nmodules = 0;
			attribute = null;
			// Always 32 slots regardless of Nmodules. Unused slots stay null, so Nmodules must not
			// exceed 32.
			module = new FE_TUNED_MODULE_S[32];
		}

		int expand(short[] data, int i) {
			try {
				id = data[i++];
				category = data[i++];
				state = data[i++];
				for (int j = 0; j < name.length; j++)
					name[j] = data[i++];
				for (int j = 0; j < owners_name.length; j++)
					owners_name[j] = data[i++];
				for (int j = 0; j < inservice_by.length; j++)
					inservice_by[j] = data[i++];
				for (int j = 0; j < t_created.length; j++)
					t_created[j] = data[i++];
				for (int j = 0; j < t_modified.length; j++)
					t_modified[j] = data[i++];
				for (int j = 0; j < t_downloaded.length; j++)
					t_downloaded[j] = data[i++];
				for (int j = 0; j < t_inservice.length; j++)
					t_inservice[j] = data[i++];
				for (int j = 0; j < t_sequencer.length; j++)
					t_sequencer[j] = data[i++];
				is_inservice = data[i++];
				is_deleted = data[i++];
				for (int j = 0; j < unused.length; j++)
					unused[j] = data[i++];
				Nattributes = data[i++];
				Nmodules = data[i++];
				attribute = new FE_ATTRIBUTE_S[Nattributes];
				for (int j = 0; j < Nattributes; j++) {
					attribute[j] = new FE_ATTRIBUTE_S();
					i = attribute[j].expand(data, i);
				}
				// Reallocated at 32 on each expand. If Nmodules is above 32, reading stops at slot
				// 32 with the exception printed and later modules are left unread.
				module = new FE_TUNED_MODULE_S[32];
				for (int j = 0; j < Nmodules; j++) {
					module[j] = new FE_TUNED_MODULE_S();
					i = module[j].expand(data, i);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return i;
		}

		/**
		 * Header is 3 + 32 + 10 + 10 + 5 × 2 time words + 2 flags + 3 unused + 2 counts = 72, plus
		 * each attribute's 6 words and each module's own length.
		 */
		int getLength() {
			int i = 72;
			for (int j = 0; j < Nattributes; j++)
				i += attribute[j].getLength();
			for (int j = 0; j < Nmodules; j++)
				i += module[j].getLength();
			return i;
		}

		short[] compress() {
			short[] data = new short[getLength()];
			int i = 0;
			try {
				data[i++] = id;
				data[i++] = category;
				data[i++] = state;
				for (int j = 0; j < name.length; j++)
					data[i++] = name[j];
				for (int j = 0; j < owners_name.length; j++)
					data[i++] = owners_name[j];
				for (int j = 0; j < inservice_by.length; j++)
					data[i++] = inservice_by[j];
				for (int j = 0; j < t_created.length; j++)
					data[i++] = t_created[j];
				for (int j = 0; j < t_modified.length; j++)
					data[i++] = t_modified[j];
				for (int j = 0; j < t_downloaded.length; j++)
					data[i++] = t_downloaded[j];
				for (int j = 0; j < t_inservice.length; j++)
					data[i++] = t_inservice[j];
				for (int j = 0; j < t_sequencer.length; j++)
					data[i++] = t_sequencer[j];
				data[i++] = is_inservice;
				data[i++] = is_deleted;
				for (int j = 0; j < unused.length; j++)
					data[i++] = unused[j];
				data[i++] = Nattributes;
				data[i++] = Nmodules;
				for (int j = 0; j < Nattributes; j++) {
					short[] data1 = attribute[j].compress();
					for (int k = 0; k < data1.length; k++)
						data[i++] = data1[k];
				}
				// Each tuned module's length depends on its own attribute count, so the total is
				// known only by asking each module.
				for (int j = 0; j < Nmodules; j++) {
					short[] data1 = module[j].compress();
					for (int k = 0; k < data1.length; k++)
						data[i++] = data1[k];
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return data;
		}
	}

	public static class FE_PLAYED_TIMELINE_S {
		short status;
		short id;
		short state;
		short length_of_supercycle;
		short switching_length_of_supercycle;
		short Nrepetitions;
		short[] unused_shorts;
		short Nmodules;
		FE_PLAYED_MODULE_S[] module;

		public FE_PLAYED_TIMELINE_S() {
			status = id = state = length_of_supercycle = switching_length_of_supercycle = Nrepetitions = Nmodules = 0;
			unused_shorts = new short[4];
			module = new FE_PLAYED_MODULE_S[256];
		}

		int expand(short[] data, int i) {
			return i;
		}

		int getLength() {
			return 6;
		}

		short[] compress() {
			return new short[getLength()];
		}
	}
}
