package gov.velvetro.controls.applications.TimeLineGenerator;

/**
 * Holder of the front-end data structures as 16-bit fields. The types with expand and compress
 * convert to and from flat short arrays in a fixed field order.
 */
public class Compute {

	/**
	 * Diagnostic record for one placement attempt. It is never serialized, and all counters start
	 * at zero.
	 */
	public static class FE_SHIFT_DIAGNOSTICS_S {
		short cause_of_placement_failure;
		short desired_tick;
		short computed_tick;
		short module_index;
		short repetition_index;
		short levels_involved;
		short timelines_involved;
		short modules_involved;
		short events_involved;

		public FE_SHIFT_DIAGNOSTICS_S() {
			this.cause_of_placement_failure = 0;
			this.desired_tick = 0;
			this.computed_tick = 0;
			this.module_index = 0;
			this.repetition_index = 0;
			this.levels_involved = 0;
			this.timelines_involved = 0;
			this.modules_involved = 0;
			this.events_involved = 0;
		}
	}

	/**
	 * A played timeline with room for 256 module slots. Slots start null and are not filled by
	 * this class.
	 */
	public static class FE_PLAYED_TIMELINE_S {
		short status;
		short id;
		short state;
		short length_of_supercycle;
		short switching_length_of_supercycle;
		short Nrepetitions;
		short unused_shorts[];
		short Nmodules;
		FE_PLAYED_MODULE_S module[];

		public FE_PLAYED_TIMELINE_S() {
			this.status = 0;
			this.id = 0;
			this.state = 0;
			this.length_of_supercycle = 0;
			this.switching_length_of_supercycle = 0;
			this.Nrepetitions = 0;
			this.unused_shorts = new short[4];
			this.Nmodules = 0;
			// All 256 entries are null until assigned elsewhere.
			module = new FE_PLAYED_MODULE_S[256];
		}

		/**
		 * Consumes nothing from the buffer. pos is returned unchanged, so a caller walking a
		 * buffer advances zero shorts here.
		 */
		int expand(short[] input_buffer, int pos) {
			// fields are not read from the buffer
			return (pos);
		}

		int getLength() {
			int _int_length_ = (6);
			return (_int_length_);
		}

		/**
		 * Always returns getLength() (6) zero shorts, whatever the field values are.
		 */
		short[] compress() {
			int _int_length_ = getLength();
			short[] _output_buf_ = new short[_int_length_];
			// fields are not written to the buffer
			return (_output_buf_);
		}

	} /* FE_PLAYED_TIMELINE_S */

	/**
	 * A resolved timeline with room for 32 module slots, all null on construction.
	 */
	public static class FE_RESOLVED_TIMELINE_S {
		short status;
		short id;
		short state;
		short start_of_supercycle;
		short length_of_supercycle;
		short switching_length_of_supercycle;
		short max_length_of_supercycle;
		short unused_shorts[];
		short Nmodules;
		FE_RESOLVED_MODULE_S module[];

		public FE_RESOLVED_TIMELINE_S() {
			this.status = 0;
			this.id = 0;
			this.state = 0;
			this.start_of_supercycle = 0;
			this.length_of_supercycle = 0;
			this.switching_length_of_supercycle = 0;
			this.max_length_of_supercycle = 0;
			this.unused_shorts = new short[4];
			this.Nmodules = 0;
			module = new FE_RESOLVED_MODULE_S[32];
		}

		/**
		 * Consumes nothing from the buffer. pos is returned unchanged.
		 */
		int expand(short[] input_buffer, int pos) {
			// fields are not read from the buffer
			return (pos);
		}

		int getLength() {
			int _int_length_ = (6);
			return (_int_length_);
		}

		/**
		 * Always returns 6 zero shorts, whatever the field values are.
		 */
		short[] compress() {
			int _int_length_ = getLength();
			short[] _output_buf_ = new short[_int_length_];
			// fields are not written to the buffer
			return (_output_buf_);
		}

	} /* FE_RESOLVED_TIMELINE_S */

	/**
	 * The timeline, element and diagnostics references start null, and code using them must assign
	 * them first. Each placement_failure array holds exactly two entries.
	 */
	public static class FE_BUFFER_S {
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

		public FE_BUFFER_S() {
			this.saved_timeline = null;
			this.resolved_timeline = null;
			this.played_timeline = null;
			this.placed_element = null;
			this.diagnostics = null;
			this.is_active_device = null;
			this.NactiveDevices = 0;
			this.diag_index = 0;
			this.max_diag_index = 0;
			this.Nelements = 0;
			this.played_mod_index = 0;
			this.cause_of_placement_failure = 0;
			this.placement_failure_level = new short[2];
			this.placement_failure_timeline = new short[2];
			this.placement_failure_module = new short[2];
			this.placement_failure_event = new short[2];
		}

	} /* FE_BUFFER_S */

	/**
	 * One outer buffer and up to 16 inner buffers. The inner slots start null.
	 */
	public static class FE_TESTED_BUFFER_S {
		FE_BUFFER_S outer;
		FE_BUFFER_S inner[];

		public FE_TESTED_BUFFER_S() {
			this.outer = null;
			this.inner = new FE_BUFFER_S[16];
		}

	} /* FE_TESTED_BUFFER_S */

	/**
	 * Current and next buffers for the continuous and one-shot kinds, each with one outer and up
	 * to 16 inner slots, all null on construction.
	 */
	public static class FE_PLACED_BUFFER_S {
		FE_BUFFER_S current_continuous_outer;
		FE_BUFFER_S current_oneshot_outer;
		FE_BUFFER_S next_continuous_outer;
		FE_BUFFER_S next_oneshot_outer;
		FE_BUFFER_S current_continuous_inner[];
		FE_BUFFER_S current_oneshot_inner[];
		FE_BUFFER_S next_continuous_inner[];
		FE_BUFFER_S next_oneshot_inner[];

		public FE_PLACED_BUFFER_S() {
			this.current_continuous_outer = null;
			this.current_oneshot_outer = null;
			this.next_continuous_outer = null;
			this.next_oneshot_outer = null;
			this.current_continuous_inner = new FE_BUFFER_S[16];
			this.current_oneshot_inner = new FE_BUFFER_S[16];
			this.next_continuous_inner = new FE_BUFFER_S[16];
			this.next_oneshot_inner = new FE_BUFFER_S[16];
		}

	} /* FE_PLACED_BUFFER_S */

	/**
	 * Every per-row table has 30 rows. Only the second dimension differs between tables: 32, 17,
	 * 256, 4 or 2 columns.
	 */
	public static class FE_PLAYED_BUFFER_S {
		FE_PLAYED_TIMELINE_S continuous_played_timeline;
		FE_PLAYED_TIMELINE_S oneshot_played_timeline;
		short tick;
		short length_of_supercycle;
		short switching_length_of_supercycle;
		short timeline_repetition_index;
		short is_end_of_supercycle;
		short is_timeline_completed;
		short is_timeline_switching;
		short is_timeline_switch_requested;
		short active_modules[][];
		short module_placement[][];
		short event_list[][];
		short state_list[][];
		short bssb_list[][];
		short ntf_flag;
		short Nntf_stealable;
		short ntf[][];

		public FE_PLAYED_BUFFER_S() {
			this.continuous_played_timeline = null;
			this.oneshot_played_timeline = null;
			this.tick = 0;
			this.length_of_supercycle = 0;
			this.switching_length_of_supercycle = 0;
			this.timeline_repetition_index = 0;
			this.is_end_of_supercycle = 0;
			this.is_timeline_completed = 0;
			this.is_timeline_switching = 0;
			this.is_timeline_switch_requested = 0;
			this.active_modules = new short[30][32];
			this.module_placement = new short[30][32];
			this.event_list = new short[30][17];
			this.state_list = new short[30][256];
			this.bssb_list = new short[30][4];
			this.ntf_flag = 0;
			this.Nntf_stealable = 0;
			this.ntf = new short[30][2];
		}

	} /* FE_PLAYED_BUFFER_S */

	/**
	 * Current and next settings for the continuous and one-shot kinds, plus global counts. It
	 * serializes to a fixed block of 25 shorts.
	 */
	public static class FE_SETUP_S {
		short current_continuous_id;
		short current_oneshot_id;
		short Ncurrent_continuous_reps;
		short Ncurrent_oneshot_reps;
		short current_continuous_sequencer;
		short current_oneshot_sequencer;
		short current_continuous_length;
		short current_oneshot_length;
		short next_continuous_id;
		short next_oneshot_id;
		short Nnext_continuous_reps;
		short Nnext_oneshot_reps;
		short next_continuous_sequencer;
		short next_oneshot_sequencer;
		short next_continuous_length;
		short next_oneshot_length;
		short Ntimelines;
		short Nmodules;
		short Nstates;
		short Ndevices;
		short Nramps;
		short unused[];

		public FE_SETUP_S() {
			this.current_continuous_id = 0;
			this.current_oneshot_id = 0;
			this.Ncurrent_continuous_reps = 0;
			this.Ncurrent_oneshot_reps = 0;
			this.current_continuous_sequencer = 0;
			this.current_oneshot_sequencer = 0;
			this.current_continuous_length = 0;
			this.current_oneshot_length = 0;
			this.next_continuous_id = 0;
			this.next_oneshot_id = 0;
			this.Nnext_continuous_reps = 0;
			this.Nnext_oneshot_reps = 0;
			this.next_continuous_sequencer = 0;
			this.next_oneshot_sequencer = 0;
			this.next_continuous_length = 0;
			this.next_oneshot_length = 0;
			this.Ntimelines = 0;
			this.Nmodules = 0;
			this.Nstates = 0;
			this.Ndevices = 0;
			this.Nramps = 0;
			this.unused = new short[4];
		}

		/**
		 * Reads 25 shorts in declaration order from pos. The same order is used by compress and by
		 * the setup slot inside FE_PLAYING_PARAMETERS_S.
		 */
		int expand(short[] input_buffer, int pos) {
			int i = pos;
			try {
				current_continuous_id = input_buffer[i++];
				current_oneshot_id = input_buffer[i++];
				Ncurrent_continuous_reps = input_buffer[i++];
				Ncurrent_oneshot_reps = input_buffer[i++];
				current_continuous_sequencer = input_buffer[i++];
				current_oneshot_sequencer = input_buffer[i++];
				current_continuous_length = input_buffer[i++];
				current_oneshot_length = input_buffer[i++];
				next_continuous_id = input_buffer[i++];
				next_oneshot_id = input_buffer[i++];
				Nnext_continuous_reps = input_buffer[i++];
				Nnext_oneshot_reps = input_buffer[i++];
				next_continuous_sequencer = input_buffer[i++];
				next_oneshot_sequencer = input_buffer[i++];
				next_continuous_length = input_buffer[i++];
				next_oneshot_length = input_buffer[i++];
				Ntimelines = input_buffer[i++];
				Nmodules = input_buffer[i++];
				Nstates = input_buffer[i++];
				Ndevices = input_buffer[i++];
				Nramps = input_buffer[i++];
				for (int j = 0; j < unused.length; j++) {
					unused[j] = input_buffer[i++];
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return (i);
		}

		/**
		 * 25 = 21 scalar fields + unused.length (4). This must be changed together with expand,
		 * compress and the size of unused.
		 */
		int getLength() {
			int _int_length_ = (25);
			return (_int_length_);
		}

		/**
		 * The output is exactly getLength() shorts. If unused grew beyond 4 without a change to
		 * getLength, the extra writes would throw inside the try and be dropped after printing.
		 */
		short[] compress() {
			int _int_length_ = getLength();
			short[] _output_buf_ = new short[_int_length_];
			try {
				int i = 0;
				_output_buf_[i++] = current_continuous_id;
				_output_buf_[i++] = current_oneshot_id;
				_output_buf_[i++] = Ncurrent_continuous_reps;
				_output_buf_[i++] = Ncurrent_oneshot_reps;
				_output_buf_[i++] = current_continuous_sequencer;
				_output_buf_[i++] = current_oneshot_sequencer;
				_output_buf_[i++] = current_continuous_length;
				_output_buf_[i++] = current_oneshot_length;
				_output_buf_[i++] = next_continuous_id;
				_output_buf_[i++] = next_oneshot_id;
				_output_buf_[i++] = Nnext_continuous_reps;
				_output_buf_[i++] = Nnext_oneshot_reps;
				_output_buf_[i++] = next_continuous_sequencer;
				_output_buf_[i++] = next_oneshot_sequencer;
				_output_buf_[i++] = next_continuous_length;
				_output_buf_[i++] = next_oneshot_length;
				_output_buf_[i++] = Ntimelines;
				_output_buf_[i++] = Nmodules;
				_output_buf_[i++] = Nstates;
				_output_buf_[i++] = Ndevices;
				_output_buf_[i++] = Nramps;
				for (int j = 0; j < unused.length; j++) {
					_output_buf_[i++] = unused[j];
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return (_output_buf_);
		}

	} /* FE_SETUP_S */

	/**
	 * Playing state serialized as one flat block of shorts. The fixed-size arrays set in the
	 * constructor determine the block length, so changing any array size changes the wire layout.
	 */
	public static class FE_PLAYING_PARAMETERS_S {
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
		short current_continuous_length;
		short current_continuous_switching_length;
		short current_oneshot_length;
		short current_oneshot_switching_length;
		short next_continuous_length;
		short next_continuous_switching_length;
		short next_oneshot_length;
		short next_oneshot_switching_length;
		short switching_length_of_supercycle;
		short last_continuous_switching_length;
		short last_oneshot_switching_length;

		/**
		 * Array sizes here are part of the serialized layout. For example, unused is 14 shorts and
		 * is_mdat_enabled and is_states_enabled are 16 each.
		 */
		public FE_PLAYING_PARAMETERS_S() {
			this.is_booting = 0;
			this.is_timeline_set = 0;
			this.is_control_set = 0;
			this.is_writer_active = 0;
			this.setup = new FE_SETUP_S();
			this.current_timeline_id = 0;
			this.next_timeline_id = 0;
			this.length_of_supercycle = 0;
			this.last_continuous_length = 0;
			this.last_oneshot_length = 0;
			this.addition_to_supercycle = 0;
			this.last_addition_to_supercycle = 0;
			this.diagnostics_slot = 0;
			this.supercycle_index = 0;
			this.is_chl_synch_on = 0;
			this.chl_synch_ticks = 0;
			this.previous_module_state = new short[32];
			this.previous_states = new short[16][16];
			this.previous_mdat = new short[16][16];
			this.is_task_lockout_on = 0;
			this.minimum_ticks_needed_to_switch = 0;
			this.maximum_ticks_before_lockout = 0;
			this.bs_study_delta = 0;
			this.ntf_percent_usage = 0;
			this.is_ntf_enabled = 0;
			this.is_ntf_requested = 0;
			this.ntf_total_time = 0;
			this.ntf_ramp_time = 0;
			this.ntf_min_time = 0;
			this.is_ntf_permited = 0;
			this.ntf_permit_period = 0;
			this.ntf_permit_time_on = 0;
			this.is_ntf_on = 0;
			this.ntf_index = new short[2];
			this.Nntf_stealable = new short[6];
			this.ntf_flag = new short[6];
			this.desired_ntf_percent = new short[2];
			this.computed_ntf_percent = new short[6];
			this.bs_duty = new short[6];
			this.NlookAheadTicks = 0;
			this.is_energy_conserved = 0;
			this.Nsettings = new short[2];
			this.is_machine_enabled = 0;
			this.max_ntf_pulses = new short[2];
			this.unused = new short[14];
			this.is_mdat_enabled = new short[16];
			this.is_states_enabled = new short[16];
			this.max_booster_rate = 0;
			this.boone_tag = 0;
			this.max_boone_rate = 0;
			this.desired_boone_rate = 0;
			this.tested_boone_rate = 0;
			this.computed_boone_rate = new short[6];
			this.study_tag = 0;
			this.max_study_rate = 0;
			this.desired_study_rate = 0;
			this.tested_study_rate = 0;
			this.computed_study_rate = new short[6];
			this.current_continuous_length = 0;
			this.current_continuous_switching_length = 0;
			this.current_oneshot_length = 0;
			this.current_oneshot_switching_length = 0;
			this.next_continuous_length = 0;
			this.next_continuous_switching_length = 0;
			this.next_oneshot_length = 0;
			this.next_oneshot_switching_length = 0;
			this.switching_length_of_supercycle = 0;
			this.last_continuous_switching_length = 0;
			this.last_oneshot_switching_length = 0;
		}

		/**
		 * Reads the fields in the same fixed order compress writes them, starting at pos, and
		 * returns the position just after the last short consumed. Every field is a 16-bit value
		 * taken as is, with no range checks.
		 */
		int expand(short[] input_buffer, int pos) {
			int i = pos;
			try {
				is_booting = input_buffer[i++];
				is_timeline_set = input_buffer[i++];
				is_control_set = input_buffer[i++];
				is_writer_active = input_buffer[i++];
				// The nested setup consumes its own 25 shorts and hands back the advanced
				// position. Reading continues from there.
				i = setup.expand(input_buffer, i);
				current_timeline_id = input_buffer[i++];
				next_timeline_id = input_buffer[i++];
				length_of_supercycle = input_buffer[i++];
				last_continuous_length = input_buffer[i++];
				last_oneshot_length = input_buffer[i++];
				addition_to_supercycle = input_buffer[i++];
				last_addition_to_supercycle = input_buffer[i++];
				diagnostics_slot = input_buffer[i++];
				supercycle_index = input_buffer[i++];
				is_chl_synch_on = input_buffer[i++];
				chl_synch_ticks = input_buffer[i++];
				for (int j = 0; j < 32; j++) {
					previous_module_state[j] = input_buffer[i++];
				}
				for (int j = 0; j < 16; j++) {
					for (int k = 0; k < 16; k++) {
						previous_states[j][k] = input_buffer[i++];
					}
				}
				for (int j = 0; j < 16; j++) {
					for (int k = 0; k < 16; k++) {
						previous_mdat[j][k] = input_buffer[i++];
					}
				}
				is_task_lockout_on = input_buffer[i++];
				minimum_ticks_needed_to_switch = input_buffer[i++];
				maximum_ticks_before_lockout = input_buffer[i++];
				bs_study_delta = input_buffer[i++];
				ntf_percent_usage = input_buffer[i++];
				is_ntf_enabled = input_buffer[i++];
				is_ntf_requested = input_buffer[i++];
				ntf_total_time = input_buffer[i++];
				ntf_ramp_time = input_buffer[i++];
				ntf_min_time = input_buffer[i++];
				is_ntf_permited = input_buffer[i++];
				ntf_permit_period = input_buffer[i++];
				ntf_permit_time_on = input_buffer[i++];
				is_ntf_on = input_buffer[i++];
				for (int j = 0; j < ntf_index.length; j++) {
					ntf_index[j] = input_buffer[i++];
				}
				for (int j = 0; j < Nntf_stealable.length; j++) {
					Nntf_stealable[j] = input_buffer[i++];
				}
				for (int j = 0; j < ntf_flag.length; j++) {
					ntf_flag[j] = input_buffer[i++];
				}
				for (int j = 0; j < desired_ntf_percent.length; j++) {
					desired_ntf_percent[j] = input_buffer[i++];
				}
				for (int j = 0; j < computed_ntf_percent.length; j++) {
					computed_ntf_percent[j] = input_buffer[i++];
				}
				for (int j = 0; j < bs_duty.length; j++) {
					bs_duty[j] = input_buffer[i++];
				}
				NlookAheadTicks = input_buffer[i++];
				is_energy_conserved = input_buffer[i++];
				for (int j = 0; j < Nsettings.length; j++) {
					Nsettings[j] = input_buffer[i++];
				}
				is_machine_enabled = input_buffer[i++];
				for (int j = 0; j < max_ntf_pulses.length; j++) {
					max_ntf_pulses[j] = input_buffer[i++];
				}
				for (int j = 0; j < unused.length; j++) {
					unused[j] = input_buffer[i++];
				}
				for (int j = 0; j < is_mdat_enabled.length; j++) {
					is_mdat_enabled[j] = input_buffer[i++];
				}
				for (int j = 0; j < is_states_enabled.length; j++) {
					is_states_enabled[j] = input_buffer[i++];
				}
				max_booster_rate = input_buffer[i++];
				boone_tag = input_buffer[i++];
				max_boone_rate = input_buffer[i++];
				desired_boone_rate = input_buffer[i++];
				tested_boone_rate = input_buffer[i++];
				for (int j = 0; j < computed_boone_rate.length; j++) {
					computed_boone_rate[j] = input_buffer[i++];
				}
				study_tag = input_buffer[i++];
				max_study_rate = input_buffer[i++];
				desired_study_rate = input_buffer[i++];
				tested_study_rate = input_buffer[i++];
				for (int j = 0; j < computed_study_rate.length; j++) {
					computed_study_rate[j] = input_buffer[i++];
				}
				current_continuous_length = input_buffer[i++];
				current_continuous_switching_length = input_buffer[i++];
				current_oneshot_length = input_buffer[i++];
				current_oneshot_switching_length = input_buffer[i++];
				next_continuous_length = input_buffer[i++];
				next_continuous_switching_length = input_buffer[i++];
				next_oneshot_length = input_buffer[i++];
				next_oneshot_switching_length = input_buffer[i++];
				switching_length_of_supercycle = input_buffer[i++];
				last_continuous_switching_length = input_buffer[i++];
				last_oneshot_switching_length = input_buffer[i++];
			} catch (Exception e) {
				e.printStackTrace();
			}
			return (i);
		}

		/**
		 * The wire length is measured, not hard-coded: a fresh instance expands a zero-filled
		 * scratch buffer and the end index is the length. With the current layout that is 4 + 25
		 * (setup) + 11 + 32 + 256 + 256 + 14 + 28 + 2 + 2 + 1 + 2 + 14 + 16 + 16 + 5 + 6 + 4 + 6 +
		 * 11 = 711 shorts. Any field added to expand changes this length automatically.
		 */
		int getLength() {
			// the length is measured by expanding a scratch buffer into a fresh instance
			FE_PLAYING_PARAMETERS_S _ops_ = new FE_PLAYING_PARAMETERS_S();
			// 8 * 1024 = 8192 shorts is only scratch space. If expand ever read past it, the
			// exception would be swallowed inside expand and the length reported here would be
			// wrong.
			short[] _tmp_buf_ = new short[8 * 1024];
			return (_ops_.expand(_tmp_buf_, 0));
		}

		/**
		 * The write order must match expand exactly, field for field. getLength is derived from
		 * expand, so a field added to expand but not here leaves trailing zeros, and a field added
		 * here but not to expand overruns the buffer.
		 */
		short[] compress() {
			int _int_length_ = getLength();
			short[] _output_buf_ = new short[_int_length_];
			try {
				int i = 0;
				_output_buf_[i++] = is_booting;
				_output_buf_[i++] = is_timeline_set;
				_output_buf_[i++] = is_control_set;
				_output_buf_[i++] = is_writer_active;
				// The nested setup block goes in at the same offset where expand calls
				// setup.expand, right after the four leading flags. Both sides rely on FE_SETUP_S
				// for its 25 shorts.
				short[] setup_buffer = setup.compress();
				for (int j = 0; j < setup_buffer.length; j++) {
					_output_buf_[i++] = setup_buffer[j];
				}
				_output_buf_[i++] = current_timeline_id;
				_output_buf_[i++] = next_timeline_id;
				_output_buf_[i++] = length_of_supercycle;
				_output_buf_[i++] = last_continuous_length;
				_output_buf_[i++] = last_oneshot_length;
				_output_buf_[i++] = addition_to_supercycle;
				_output_buf_[i++] = last_addition_to_supercycle;
				_output_buf_[i++] = diagnostics_slot;
				_output_buf_[i++] = supercycle_index;
				_output_buf_[i++] = is_chl_synch_on;
				_output_buf_[i++] = chl_synch_ticks;
				// The literal counts 32 and 16 here and in expand assume previous_module_state is
				// 32 long and previous_states and previous_mdat are 16 by 16. Resizing those
				// arrays in the constructor without changing these bounds breaks the layout.
				for (int j = 0; j < 32; j++) {
					_output_buf_[i++] = previous_module_state[j];
				}
				for (int j = 0; j < 16; j++) {
					for (int k = 0; k < 16; k++) {
						_output_buf_[i++] = previous_states[j][k];
					}
				}
				for (int j = 0; j < 16; j++) {
					for (int k = 0; k < 16; k++) {
						_output_buf_[i++] = previous_mdat[j][k];
					}
				}
				_output_buf_[i++] = is_task_lockout_on;
				_output_buf_[i++] = minimum_ticks_needed_to_switch;
				_output_buf_[i++] = maximum_ticks_before_lockout;
				_output_buf_[i++] = bs_study_delta;
				_output_buf_[i++] = ntf_percent_usage;
				_output_buf_[i++] = is_ntf_enabled;
				_output_buf_[i++] = is_ntf_requested;
				_output_buf_[i++] = ntf_total_time;
				_output_buf_[i++] = ntf_ramp_time;
				_output_buf_[i++] = ntf_min_time;
				_output_buf_[i++] = is_ntf_permited;
				_output_buf_[i++] = ntf_permit_period;
				_output_buf_[i++] = ntf_permit_time_on;
				_output_buf_[i++] = is_ntf_on;
				for (int j = 0; j < ntf_index.length; j++) {
					_output_buf_[i++] = ntf_index[j];
				}
				for (int j = 0; j < Nntf_stealable.length; j++) {
					_output_buf_[i++] = Nntf_stealable[j];
				}
				for (int j = 0; j < ntf_flag.length; j++) {
					_output_buf_[i++] = ntf_flag[j];
				}
				for (int j = 0; j < desired_ntf_percent.length; j++) {
					_output_buf_[i++] = desired_ntf_percent[j];
				}
				for (int j = 0; j < computed_ntf_percent.length; j++) {
					_output_buf_[i++] = computed_ntf_percent[j];
				}
				for (int j = 0; j < bs_duty.length; j++) {
					_output_buf_[i++] = bs_duty[j];
				}
				_output_buf_[i++] = NlookAheadTicks;
				_output_buf_[i++] = is_energy_conserved;
				for (int j = 0; j < Nsettings.length; j++) {
					_output_buf_[i++] = Nsettings[j];
				}
				_output_buf_[i++] = is_machine_enabled;
				for (int j = 0; j < max_ntf_pulses.length; j++) {
					_output_buf_[i++] = max_ntf_pulses[j];
				}
				for (int j = 0; j < unused.length; j++) {
					_output_buf_[i++] = unused[j];
				}
				for (int j = 0; j < is_mdat_enabled.length; j++) {
					_output_buf_[i++] = is_mdat_enabled[j];
				}
				for (int j = 0; j < is_states_enabled.length; j++) {
					_output_buf_[i++] = is_states_enabled[j];
				}
				_output_buf_[i++] = max_booster_rate;
				_output_buf_[i++] = boone_tag;
				_output_buf_[i++] = max_boone_rate;
				_output_buf_[i++] = desired_boone_rate;
				_output_buf_[i++] = tested_boone_rate;
				for (int j = 0; j < computed_boone_rate.length; j++) {
					_output_buf_[i++] = computed_boone_rate[j];
				}
				_output_buf_[i++] = study_tag;
				_output_buf_[i++] = max_study_rate;
				_output_buf_[i++] = desired_study_rate;
				_output_buf_[i++] = tested_study_rate;
				for (int j = 0; j < computed_study_rate.length; j++) {
					_output_buf_[i++] = computed_study_rate[j];
				}
				_output_buf_[i++] = current_continuous_length;
				_output_buf_[i++] = current_continuous_switching_length;
				_output_buf_[i++] = current_oneshot_length;
				_output_buf_[i++] = current_oneshot_switching_length;
				_output_buf_[i++] = next_continuous_length;
				_output_buf_[i++] = next_continuous_switching_length;
				_output_buf_[i++] = next_oneshot_length;
				_output_buf_[i++] = next_oneshot_switching_length;
				_output_buf_[i++] = switching_length_of_supercycle;
				_output_buf_[i++] = last_continuous_switching_length;
				_output_buf_[i++] = last_oneshot_switching_length;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return (_output_buf_);
		}

	} /* FE_PLAYING_PARAMETERS_S */

	/**
	 * Global configuration. Unlike the other serializable types, it mixes int and byte fields with
	 * the shorts.
	 */
	public static class FE_GLOBAL_PARAMETERS_S {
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
		int debug_write_tclk;
		int debug_write_mdat;
		int debug_write_usms;

		public FE_GLOBAL_PARAMETERS_S() {
			this.usms_update_rate = new short[32];
			this.initial_states = new short[16][16];
			this.mdat_frames = new short[8];
			this.mdat_delays = new short[8];
			this.mdat_channels = new short[16][16];
			this.destination_taskRad50 = 0;
			this.source_taskRad50 = 0;
			this.destination_node = 0;
			this.source_node = 0;
			this.module_state_di = new int[32];
			this.timeline_state_di = 0;
			this.ste_task_name = new byte[8];
			this.bs_study_id = 0;
			this.Nntfparameters = 0;
			this.ntf_param = new short[20][2];
			this.debug_write_tclk = 0;
			this.debug_write_mdat = 0;
			this.debug_write_usms = 0;
		}

		/**
		 * Consumes nothing from the buffer. The int and byte fields of this class have no place in
		 * the short stream as written.
		 */
		int expand(short[] input_buffer, int pos) {
			// fields are not read from the buffer
			return (pos);
		}

		int getLength() {
			int _int_length_ = (6);
			return (_int_length_);
		}

		/**
		 * Always returns 6 zero shorts, whatever the field values are.
		 */
		short[] compress() {
			int _int_length_ = getLength();
			short[] _output_buf_ = new short[_int_length_];
			// fields are not written to the buffer
			return (_output_buf_);
		}

	} /* FE_GLOBAL_PARAMETERS_S */

}
