package gov.velvetro.controls.applications.tlg.server;

/**
 * Groups the front-end record types. FE_SETUP_S and FE_PLAYING_PARAMETERS_S serialize field by
 * field. Each expand takes a starting slot and returns the next one, so records can be chained
 * through a single short array.
 */
public class Compute
{
    // RECORDS
    //-------------------------------------------------------------
    // higher-order
    //-------------------------------------------------------------
    public static class FE_SHIFT_DIAGNOSTICS_S
    {
        /**
         * Plain record of short fields, all starting at zero. It has no expand or compress of its
         * own.
         */
        short   cause_of_placement_failure      = 0;
        short   desired_tick                    = 0;
        short   computed_tick                   = 0;
        short   module_index                    = 0;
        short   repetition_index                = 0;
        short   levels_involved                 = 0;
        short   timelines_involved              = 0;
        short   modules_involved                = 0;
        short   events_involved                 = 0;
    }

    //-------------------------------------------------------------
    // activation
    //-------------------------------------------------------------
    public static class FE_PLAYED_MODULE_S
    {
        /**
         * placement and element start as null, not empty arrays. Nplacements and Nelements are
         * plain fields and are not tied to those array lengths here.
         */
        short                       id                      = 0;
        short                       state                   = 0;
        short                       width                   = 0;
        short                       is_ntf_on               = 0;
        short[]                     unused_shorts           = new short[ 4 ];
        short                       Nplacements             = 0;
        short                       Nelements               = 0;
        short[]                     placement               = null;
        FE_PLAYED_ELEMENT_S[]       element                 = null;

        int expand( short[] io_data, int i_slot )
        {
            int     current_slot = i_slot;

            return( current_slot );
        }

        int getLength()
        {
            return( 6 );
        }

        short[] compress()
        {
            short[]     data = new short[ this.getLength() ];

            return( data );
        }
    }

    /**
     * The module array starts as 256 null references. Each entry must be created before its fields
     * are used.
     */
    public static class FE_PLAYED_TIMELINE_S
    {
        short                           status                          = 0;
        short                           id                              = 0;
        short                           state                           = 0;
        short                           length_of_supercycle            = 0;
        short                           switching_length_of_supercycle  = 0;
        short                           Nrepetitions                    = 0;
        short[]                         unused_shorts                   = new short[ 4 ];

        short                           Nmodules                        = 0;
        FE_PLAYED_MODULE_S[]            module                          = new FE_PLAYED_MODULE_S[ 256 ];

        int expand( short[] io_data, int i_slot )
        {
            int     current_slot = i_slot;

            return( current_slot );
        }

        int getLength()
        {
            return( 6 );
        }

        short[] compress()
        {
            short[]     data = new short[ this.getLength() ];

            return( data );
        }
    }

    /**
     * The module array starts as 32 null references. Each entry must be created before its fields
     * are used.
     */
    public static class FE_RESOLVED_TIMELINE_S
    {
        short                           status                          = 0;
        short                           id                              = 0;
        short                           state                           = 0;
        short                           start_of_supercycle             = 0;
        short                           length_of_supercycle            = 0;
        short                           switching_length_of_supercycle  = 0;
        short                           max_length_of_supercycle        = 0;
        short[]                         unused_shorts                   = new short[ 4 ];
        short                           Nmodules                        = 0;
        FE_RESOLVED_MODULE_S[]          module                          = new FE_RESOLVED_MODULE_S[ 32 ];
        
        int expand( short[] io_data, int i_slot )
        {
            int     current_slot = i_slot;

            return( current_slot );
        }

        int getLength()
        {
            return( 6 );
        }

        short[] compress()
        {
            short[]     data = new short[ this.getLength() ];

            return( data );
        }
    }

    //-------------------------------------------------------------
    // activation
    //-------------------------------------------------------------
    public static class FE_BUFFER_S
    {
        /**
         * All timeline references and the element, diagnostics and device arrays start null. Only
         * the four placement_failure arrays are allocated, with two entries each.
         */
        FE_SAVED_TIMELINE_S             saved_timeline          = null;
        FE_RESOLVED_TIMELINE_S          resolved_timeline       = null;
        FE_PLAYED_TIMELINE_S            played_timeline         = null;
        FE_PLACED_ELEMENT_S[]           placed_element          = null;
        FE_SHIFT_DIAGNOSTICS_S[]        diagnostics             = null;
        short[]                         is_active_device        = null;
        short                           NactiveDevices          = 0;
        short                           diag_index              = 0;
        short                           max_diag_index          = 0;
        short                           Nelements               = 0;
        short                           played_mod_index        = 0;
        short                           cause_of_placement_failure  = 0;
        short[]                         placement_failure_level     = new short[ 2 ];
        short[]                         placement_failure_timeline  = new short[ 2 ];
        short[]                         placement_failure_module    = new short[ 2 ];
        short[]                         placement_failure_event     = new short[ 2 ];
    }

    /**
     * outer starts null and inner holds 16 null references. Buffers must be assigned before they
     * are read.
     */
    public static class FE_TESTED_BUFFER_S
    {
        FE_BUFFER_S                     outer                   = null;
        FE_BUFFER_S[]                   inner                   = new FE_BUFFER_S[ 16 ];
    }

    /**
     * Holds current and next buffers for both continuous and oneshot. Each is one outer buffer,
     * starting null, plus 16 inner slots that also start null.
     */
    public static class FE_PLACED_BUFFER_S
    {
        FE_BUFFER_S                     current_continuous_outer    = null;
        FE_BUFFER_S                     current_oneshot_outer       = null;
        FE_BUFFER_S                     next_continuous_outer       = null;
        FE_BUFFER_S                     next_oneshot_outer          = null;
        FE_BUFFER_S[]                   current_continuous_inner    = new FE_BUFFER_S[ 16 ];
        FE_BUFFER_S[]                   current_oneshot_inner       = new FE_BUFFER_S[ 16 ];
        FE_BUFFER_S[]                   next_continuous_inner       = new FE_BUFFER_S[ 16 ];
        FE_BUFFER_S[]                   next_oneshot_inner          = new FE_BUFFER_S[ 16 ];
    }

    /**
     * Every per-row table below shares a first dimension of 30 and is allocated filled with zeros.
     * ntf keeps two entries per row.
     */
    public static class FE_PLAYED_BUFFER_S
    {
        FE_PLAYED_TIMELINE_S            continuous_played_timeline      = null;
        FE_PLAYED_TIMELINE_S            oneshot_played_timeline         = null;

        short                           tick                            = 0;
        short                           length_of_supercycle            = 0;
        short                           switching_length_of_supercycle  = 0;
        short                           timeline_repetition_index       = 0;

        short                           is_end_of_supercycle            = 0;
        short                           is_timeline_completed           = 0;
        short                           is_timeline_switching           = 0;
        short                           is_timeline_switch_requested    = 0;

        short[][]                       active_modules                  = new short[ 30 ][ 32 ];
        short[][]                       module_placement                = new short[ 30 ][ 32 ];

        short[][]                       event_list                      = new short[ 30 ][ 17 ];
        short[][]                       state_list                      = new short[ 30 ][ 256 ];
        short[][]                       bssb_list                       = new short[ 30 ][ 4 ];

        short                           ntf_flag                        = 0;
        short                           Nntf_stealable                  = 0;
        short[][]                       ntf                             = new short[ 30 ][ 2 ];
    }

    //-------------------------------------------------------------
    // parameters
    //-------------------------------------------------------------
    public static class FE_SETUP_S
    {
        /**
         * These fields and compress are public, while expand and getLength are package-private.
         * Code outside the package can fill and serialize a setup but cannot read one back through
         * expand.
         */
        public short             current_continuous_id           = 0;
        public short             current_oneshot_id              = 0;
        public short             Ncurrent_continuous_reps        = 0;
        public short             Ncurrent_oneshot_reps           = 0;

        public short             current_continuous_sequencer    = 0;
        public short             current_oneshot_sequencer       = 0;
        public short             current_continuous_length       = 0;
        public short             current_oneshot_length          = 0;

        public short             next_continuous_id              = 0;
        public short             next_oneshot_id                 = 0;
        public short             Nnext_continuous_reps           = 0;
        public short             Nnext_oneshot_reps              = 0;

        public short             next_continuous_sequencer       = 0;
        public short             next_oneshot_sequencer          = 0;
        public short             next_continuous_length          = 0;
        public short             next_oneshot_length             = 0;

        public short             Ntimelines                      = 0;
        public short             Nmodules                        = 0;
        public short             Nstates                         = 0;
        public short             Ndevices                        = 0;
        public short             Nramps                          = 0;

        public short[]           unused                          = new short[ 4 ];

        /**
         * Reads 25 slots from io_slot starting at i_slot, in the order compress writes them.
         * Current ids and reps are at offsets 0 to 3, current sequencers and lengths at 4 to 7,
         * the next block at 8 to 15, counts at 16 to 20 and unused at 21 to 24. Returns the slot
         * after the last one read.
         */
        int expand( short[] io_slot, int i_slot )
        {
            int     current_slot = i_slot;

            try
            {
                this.current_continuous_id = io_slot[ current_slot++ ];
                this.current_oneshot_id = io_slot[ current_slot++ ];
                this.Ncurrent_continuous_reps = io_slot[ current_slot++ ];
                this.Ncurrent_oneshot_reps = io_slot[ current_slot++ ];

                this.current_continuous_sequencer = io_slot[ current_slot++ ];
                this.current_oneshot_sequencer = io_slot[ current_slot++ ];
                this.current_continuous_length = io_slot[ current_slot++ ];
                this.current_oneshot_length = io_slot[ current_slot++ ];

                this.next_continuous_id = io_slot[ current_slot++ ];
                this.next_oneshot_id = io_slot[ current_slot++ ];
                this.Nnext_continuous_reps = io_slot[ current_slot++ ];
                this.Nnext_oneshot_reps = io_slot[ current_slot++ ];

                this.next_continuous_sequencer = io_slot[ current_slot++ ];
                this.next_oneshot_sequencer = io_slot[ current_slot++ ];
                this.next_continuous_length = io_slot[ current_slot++ ];
                this.next_oneshot_length = io_slot[ current_slot++ ];

                this.Ntimelines = io_slot[ current_slot++ ];
                this.Nmodules = io_slot[ current_slot++ ];
                this.Nstates = io_slot[ current_slot++ ];
                this.Ndevices = io_slot[ current_slot++ ];
                this.Nramps = io_slot[ current_slot++ ];

                // Bounded by unused.length rather than a literal, so reading follows whatever
                // array is assigned. getLength does not follow it.
                for( int idx = 0; idx < this.unused.length; idx++ )
                {
                    this.unused[idx] = io_slot[ current_slot++ ];
                }
            }
            catch( Exception e )
            {
                // A short or null array stops the read here, leaving earlier fields updated. The
                // returned slot is one past the index that failed, which shifts where the
                // enclosing record resumes.
                System.out.println( this + " : Expand : " + e );
            }

            return( current_slot );
        }

        /**
         * Fixed at 25: 21 scalar fields plus the 4 unused slots. Unlike FE_PLAYING_PARAMETERS_S
         * this is not derived from expand, so it must be edited by hand whenever a field is added
         * or removed.
         */
        int getLength()
        {
            return( 25 );
        }

        /**
         * Writes the same 25 slots expand reads, into a new array that always starts at slot 0,
         * whatever offset the record had in a larger buffer.
         */
        public short[] compress()
        {
            short[]     data = new short[ this.getLength() ];

            try
            {
                int current_slot = 0;

                data[ current_slot++ ] = this.current_continuous_id;
                data[ current_slot++ ] = this.current_oneshot_id;
                data[ current_slot++ ] = this.Ncurrent_continuous_reps;
                data[ current_slot++ ] = this.Ncurrent_oneshot_reps;

                data[ current_slot++ ] = this.current_continuous_sequencer;
                data[ current_slot++ ] = this.current_oneshot_sequencer;
                data[ current_slot++ ] = this.current_continuous_length;
                data[ current_slot++ ] = this.current_oneshot_length;

                data[ current_slot++ ] = this.next_continuous_id;
                data[ current_slot++ ] = this.next_oneshot_id;
                data[ current_slot++ ] = this.Nnext_continuous_reps;
                data[ current_slot++ ] = this.Nnext_oneshot_reps;

                data[ current_slot++ ] = this.next_continuous_sequencer;
                data[ current_slot++ ] = this.next_oneshot_sequencer;
                data[ current_slot++ ] = this.next_continuous_length;
                data[ current_slot++ ] = this.next_oneshot_length;

                data[ current_slot++ ] = this.Ntimelines;
                data[ current_slot++ ] = this.Nmodules;
                data[ current_slot++ ] = this.Nstates;
                data[ current_slot++ ] = this.Ndevices;
                data[ current_slot++ ] = this.Nramps;

                for( int idx = 0; idx < this.unused.length; idx++ )
                {
                    data[ current_slot++ ] = this.unused[idx];
                }
            }
            catch( Exception e )
            {
                // Fires if unused is replaced by a longer array, since the length is fixed at 25.
                // A shorter one instead leaves trailing zeros in data.
                System.out.println( this + " : Compress : " + e );
            }

            return( data );
        }
    }

    /**
     * Playing parameters record that round-trips through a flat short array via expand and
     * compress. The layout is 711 slots, with setup nested at slots 4 to 28.
     */
    public static class FE_PLAYING_PARAMETERS_S
    {
        short                           is_booting                      = 0;
        short                           is_timeline_set                 = 0;
        short                           is_control_set                  = 0;
        short                           is_writer_active                = 0;

        FE_SETUP_S                      setup                           = new FE_SETUP_S();

        short                           current_timeline_id             = 0;
        short                           next_timeline_id                = 0;
        short                           length_of_supercycle            = 0;
        short                           last_continuous_length          = 0;

        short                           last_oneshot_length             = 0;
        short                           addition_to_supercycle          = 0;
        short                           last_addition_to_supercycle     = 0;
        short                           diagnostics_slot                = 0;

        short                           supercycle_index                = 0;
        short                           is_chl_synch_on                 = 0;
        short                           chl_synch_ticks                 = 0;

        /**
         * Fixed-size tables counted as 32, 16 by 16 and 16 by 16 slots in the serialized form.
         * Resizing any of them moves every later offset.
         */
        short[]                         previous_module_state           = new short[ 32 ];
        short[][]                       previous_states                 = new short[ 16 ][ 16 ];
        short[][]                       previous_mdat                   = new short[ 16 ][ 16 ];

        short                           is_task_lockout_on              = 0;
        short                           minimum_ticks_needed_to_switch  = 0;
        short                           maximum_ticks_before_lockout    = 0;
        short                           bs_study_delta                  = 0;

        public short                    ntf_percent_usage               = 0;
        public short                    is_ntf_enabled                  = 0;
        public short                    is_ntf_requested                = 0;
        public short                    ntf_total_time                  = 0;
        public short                    ntf_ramp_time                   = 0;
        public short                    ntf_min_time                    = 0;
        public short                    is_ntf_permited                 = 0;
        public short                    ntf_permit_period               = 0;
        public short                    ntf_permit_time_on              = 0;
        public short                    is_ntf_on                       = 0;

        public short[]                  ntf_index                       = new short[ 2 ];
        public short[]                  Nntf_stealable                  = new short[ 6 ];
        public short[]                  ntf_flag                        = new short[ 6 ];
        public short[]                  desired_ntf_percent             = new short[ 2 ];
        public short[]                  computed_ntf_percent            = new short[ 6 ];
        short[]                         bs_duty                         = new short[ 6 ];

        short                           NlookAheadTicks                 = 0;
        short                           is_energy_conserved             = 0;
        short[]                         Nsettings                       = new short[ 2 ];
        short                           is_machine_enabled              = 0;

        short[]                         max_ntf_pulses                  = new short[ 2 ];
        short[]                         unused                          = new short[ 14 ];

        short[]                         is_mdat_enabled                 = new short[ 16 ];
        short[]                         is_states_enabled               = new short[ 16 ];

        short                           max_booster_rate                = 0;

        short                           boone_tag                       = 0;
        short                           max_boone_rate                  = 0;
        short                           desired_boone_rate              = 0;
        short                           tested_boone_rate               = 0;
        short[]                         computed_boone_rate             = new short[ 6 ];

        short                           study_tag                       = 0;
        short                           max_study_rate                  = 0;
        short                           desired_study_rate              = 0;
        short                           tested_study_rate               = 0;
        short[]                         computed_study_rate             = new short[ 6 ];

        /**
         * These lengths are separate from the same-named fields inside setup and are stored from
         * slot 700 onward. setup.current_continuous_length sits at slot 10 (setup offset 6 plus
         * the 4 flags).
         */
        short                           current_continuous_length                   = 0;
        short                           current_continuous_switching_length         = 0;
        short                           current_oneshot_length                      = 0;
        short                           current_oneshot_switching_length            = 0;
        short                           next_continuous_length                      = 0;
        short                           next_continuous_switching_length            = 0;
        short                           next_oneshot_length                         = 0;
        short                           next_oneshot_switching_length               = 0;
        short                           switching_length_of_supercycle              = 0;
        short                           last_continuous_switching_length            = 0;
        short                           last_oneshot_switching_length               = 0;

        /**
         * Reads the record in the exact order compress writes it, starting at i_slot, and returns
         * the slot just after it: i_slot + 711 for a complete read. getLength is derived from this
         * method, so any field added, removed or moved here must be changed in compress the same
         * way.
         */
        int expand( short[] io_data, int i_slot )
        {
            int     current_slot = i_slot;

            try
            {
                this.is_booting = io_data[ current_slot++ ];
                this.is_timeline_set = io_data[ current_slot++ ];
                this.is_control_set = io_data[ current_slot++ ];
                this.is_writer_active = io_data[ current_slot++ ];

                // The nested setup takes the 25 slots after the four flags, slots 4 to 28 from a
                // zero start. Reading resumes at the slot it returns, so a failure inside setup is
                // printed by setup and this method carries on from there.
                current_slot = this.setup.expand( io_data, current_slot );

                this.current_timeline_id = io_data[ current_slot++ ];
                this.next_timeline_id = io_data[ current_slot++ ];
                this.length_of_supercycle = io_data[ current_slot++ ];
                this.last_continuous_length = io_data[ current_slot++ ];

                this.last_oneshot_length = io_data[ current_slot++ ];
                this.addition_to_supercycle = io_data[ current_slot++ ];
                this.last_addition_to_supercycle = io_data[ current_slot++ ];
                this.diagnostics_slot = io_data[ current_slot++ ];

                this.supercycle_index = io_data[ current_slot++ ];
                this.is_chl_synch_on = io_data[ current_slot++ ];
                this.chl_synch_ticks = io_data[ current_slot++ ];

                // The literal bounds 32 and 16 must match the sizes the arrays are created with.
                // Unlike the loops further down, these do not follow .length.
                for( int idx = 0; idx < 32; idx++ )
                {
                    this.previous_module_state[idx] = io_data[ current_slot++ ];
                }
                // previous_states is read row by row, so element [i][j] sits at slot 72 + 16*i + j
                // from a zero start. previous_mdat follows at slot 328, laid out the same way.
                for( int idx = 0; idx < 16; idx++ )
                {
                    for( int jdx = 0; jdx < 16; jdx++ )
                    {
                        this.previous_states[idx][jdx] = io_data[ current_slot++ ];
                    }
                }
                for( int idx = 0; idx < 16; idx++ )
                {
                    for( int jdx = 0; jdx < 16; jdx++ )
                    {
                        this.previous_mdat[idx][jdx] = io_data[ current_slot++ ];
                    }
                }

                // From a zero start these four sit at slots 584 to 587, just after the 544 table
                // slots.
                this.is_task_lockout_on = io_data[ current_slot++ ];
                this.minimum_ticks_needed_to_switch = io_data[ current_slot++ ];
                this.maximum_ticks_before_lockout = io_data[ current_slot++ ];
                this.bs_study_delta = io_data[ current_slot++ ];

                this.ntf_percent_usage = io_data[ current_slot++ ];
                this.is_ntf_enabled = io_data[ current_slot++ ];
                this.is_ntf_requested = io_data[ current_slot++ ];
                this.ntf_total_time = io_data[ current_slot++ ];
                this.ntf_ramp_time = io_data[ current_slot++ ];
                this.ntf_min_time = io_data[ current_slot++ ];
                this.is_ntf_permited = io_data[ current_slot++ ];
                this.ntf_permit_period = io_data[ current_slot++ ];
                this.ntf_permit_time_on = io_data[ current_slot++ ];
                this.is_ntf_on = io_data[ current_slot++ ];

                for( int idx = 0; idx < this.ntf_index.length; idx++ )
                {
                    this.ntf_index[idx] = io_data[ current_slot++ ];
                }
                for( int idx = 0; idx < this.Nntf_stealable.length; idx++ )
                {
                    this.Nntf_stealable[idx] = io_data[ current_slot++ ];
                }
                for( int idx = 0; idx < this.ntf_flag.length; idx++ )
                {
                    this.ntf_flag[idx] = io_data[ current_slot++ ];
                }
                for( int idx = 0; idx < this.desired_ntf_percent.length; idx++ )
                {
                    this.desired_ntf_percent[idx] = io_data[ current_slot++ ];
                }
                for( int idx = 0; idx < this.computed_ntf_percent.length; idx++ )
                {
                    this.computed_ntf_percent[idx] = io_data[ current_slot++ ];
                }
                for( int idx = 0; idx < this.bs_duty.length; idx++ )
                {
                    this.bs_duty[idx] = io_data[ current_slot++ ];
                }

                // Slot 626 onward. The six ntf and duty arrays above span 28 slots, 598 to 625.
                this.NlookAheadTicks = io_data[ current_slot++ ];
                this.is_energy_conserved = io_data[ current_slot++ ];

                for( int idx = 0; idx < this.Nsettings.length; idx++ )
                {
                    this.Nsettings[idx] = io_data[ current_slot++ ];
                }

                this.is_machine_enabled = io_data[ current_slot++ ];

                for( int idx = 0; idx < this.max_ntf_pulses.length; idx++ )
                {
                    this.max_ntf_pulses[idx] = io_data[ current_slot++ ];
                }
                for( int idx = 0; idx < this.unused.length; idx++ )
                {
                    this.unused[idx] = io_data[ current_slot++ ];
                }

                for( int idx = 0; idx < this.is_mdat_enabled.length; idx++ )
                {
                    this.is_mdat_enabled[idx] = io_data[ current_slot++ ];
                }
                for( int idx = 0; idx < this.is_states_enabled.length; idx++ )
                {
                    this.is_states_enabled[idx] = io_data[ current_slot++ ];
                }

                this.max_booster_rate = io_data[ current_slot++ ];

                this.boone_tag = io_data[ current_slot++ ];
                this.max_boone_rate = io_data[ current_slot++ ];
                this.desired_boone_rate = io_data[ current_slot++ ];
                this.tested_boone_rate = io_data[ current_slot++ ];

                for( int idx = 0; idx < this.computed_boone_rate.length; idx++ )
                {
                    this.computed_boone_rate[idx] = io_data[ current_slot++ ];
                }

                this.study_tag = io_data[ current_slot++ ];
                this.max_study_rate = io_data[ current_slot++ ];
                this.desired_study_rate = io_data[ current_slot++ ];
                this.tested_study_rate = io_data[ current_slot++ ];

                for( int idx = 0; idx < this.computed_study_rate.length; idx++ )
                {
                    this.computed_study_rate[idx] = io_data[ current_slot++ ];
                }

                this.current_continuous_length = io_data[ current_slot++ ];
                this.current_continuous_switching_length = io_data[ current_slot++ ];
                this.current_oneshot_length = io_data[ current_slot++ ];
                this.current_oneshot_switching_length = io_data[ current_slot++ ];

                this.next_continuous_length = io_data[ current_slot++ ];
                this.next_continuous_switching_length = io_data[ current_slot++ ];
                this.next_oneshot_length = io_data[ current_slot++ ];
                this.next_oneshot_switching_length = io_data[ current_slot++ ];

                this.switching_length_of_supercycle = io_data[ current_slot++ ];
                this.last_continuous_switching_length = io_data[ current_slot++ ];
                this.last_oneshot_switching_length = io_data[ current_slot++ ];
            }
            catch( Exception e )
            {
                // An out-of-range or null array ends the read here. Fields read so far keep their
                // new values and the rest keep their old ones. The returned slot is one past the
                // index that failed, because the post-increment runs before the access is checked.
                System.out.println( this + " : Expand : " + e );
            }

            return( current_slot );
        }

        /**
         * Each call builds a fresh record and an 8192-slot scratch array and replays expand on
         * them, giving 711: 4 flags, 25 setup slots, 11 scalars, 32 + 256 + 256 table slots, then
         * 127 more. The scratch array must stay longer than the record. Otherwise the overflow is
         * caught inside expand and the count comes out wrong.
         */
        int getLength()
        {
            // the record length is the number of slots a fresh record consumes when expanded
            return( ( new FE_PLAYING_PARAMETERS_S() ).expand( new short[ 8192 ], 0 ) );
        }

        /**
         * Output starts at slot 0 and is getLength() long. Each call therefore also runs one
         * throwaway expand over an 8192-slot array to size the result.
         */
        short[] compress()
        {
            short[]     data = new short[ this.getLength() ];
            int         current_slot = 0;
            short[]     tmp_data;

            try
            {
                data[ current_slot++ ] = this.is_booting;
                data[ current_slot++ ] = this.is_timeline_set;
                data[ current_slot++ ] = this.is_control_set;
                data[ current_slot++ ] = this.is_writer_active;

                // Copies setup's 25 slots inline at slots 4 to 28, the same place expand hands to
                // setup.expand, so the two methods stay aligned.
                tmp_data = this.setup.compress();

                for( int idx = 0; idx < tmp_data.length; idx++ )
                {
                    data[ current_slot++ ] = tmp_data[ idx ];
                }

                data[ current_slot++ ] = this.current_timeline_id;
                data[ current_slot++ ] = this.next_timeline_id;
                data[ current_slot++ ] = this.length_of_supercycle;
                data[ current_slot++ ] = this.last_continuous_length;

                data[ current_slot++ ] = this.last_oneshot_length;
                data[ current_slot++ ] = this.addition_to_supercycle;
                data[ current_slot++ ] = this.last_addition_to_supercycle;
                data[ current_slot++ ] = this.diagnostics_slot;

                data[ current_slot++ ] = this.supercycle_index;
                data[ current_slot++ ] = this.is_chl_synch_on;
                data[ current_slot++ ] = this.chl_synch_ticks;

                // Same literal bounds as in expand. Both places and the array sizes must change
                // together, or the two layouts drift apart.
                for( int idx = 0; idx < 32; idx++ )
                {
                    data[ current_slot++ ] = this.previous_module_state[idx];
                }
                for( int idx = 0; idx < 16; idx++ )
                {
                    for( int jdx = 0; jdx < 16; jdx++ )
                    {
                        data[ current_slot++ ] = this.previous_states[idx][jdx];
                    }
                }
                for( int idx = 0; idx < 16; idx++ )
                {
                    for( int jdx = 0; jdx < 16; jdx++ )
                    {
                        data[ current_slot++ ] = this.previous_mdat[idx][jdx];
                    }
                }

                data[ current_slot++ ] = this.is_task_lockout_on;
                data[ current_slot++ ] = this.minimum_ticks_needed_to_switch;
                data[ current_slot++ ] = this.maximum_ticks_before_lockout;
                data[ current_slot++ ] = this.bs_study_delta;

                data[ current_slot++ ] = this.ntf_percent_usage;
                data[ current_slot++ ] = this.is_ntf_enabled;
                data[ current_slot++ ] = this.is_ntf_requested;
                data[ current_slot++ ] = this.ntf_total_time;
                data[ current_slot++ ] = this.ntf_ramp_time;
                data[ current_slot++ ] = this.ntf_min_time;
                data[ current_slot++ ] = this.is_ntf_permited;
                data[ current_slot++ ] = this.ntf_permit_period;
                data[ current_slot++ ] = this.ntf_permit_time_on;
                data[ current_slot++ ] = this.is_ntf_on;

                for( int idx = 0; idx < this.ntf_index.length; idx++ )
                {
                    data[ current_slot++ ] = this.ntf_index[idx];
                }
                for( int idx = 0; idx < this.Nntf_stealable.length; idx++ )
                {
                    data[ current_slot++ ] = this.Nntf_stealable[idx];
                }
                for( int idx = 0; idx < this.ntf_flag.length; idx++ )
                {
                    data[ current_slot++ ] = this.ntf_flag[idx];
                }
                for( int idx = 0; idx < this.desired_ntf_percent.length; idx++ )
                {
                    data[ current_slot++ ] = this.desired_ntf_percent[idx];
                }
                for( int idx = 0; idx < this.computed_ntf_percent.length; idx++ )
                {
                    data[ current_slot++ ] = this.computed_ntf_percent[idx];
                }
                for( int idx = 0; idx < this.bs_duty.length; idx++ )
                {
                    data[ current_slot++ ] = this.bs_duty[idx];
                }

                data[ current_slot++ ] = this.NlookAheadTicks;
                data[ current_slot++ ] = this.is_energy_conserved;

                for( int idx = 0; idx < this.Nsettings.length; idx++ )
                {
                    data[ current_slot++ ] = this.Nsettings[idx];
                }

                data[ current_slot++ ] = this.is_machine_enabled;

                for( int idx = 0; idx < this.max_ntf_pulses.length; idx++ )
                {
                    data[ current_slot++ ] = this.max_ntf_pulses[idx];
                }
                for( int idx = 0; idx < this.unused.length; idx++ )
                {
                    data[ current_slot++ ] = this.unused[idx];
                }

                for( int idx = 0; idx < this.is_mdat_enabled.length; idx++ )
                {
                    data[ current_slot++ ] = this.is_mdat_enabled[idx];
                }
                for( int idx = 0; idx < this.is_states_enabled.length; idx++ )
                {
                    data[ current_slot++ ] = this.is_states_enabled[idx];
                }

                data[ current_slot++ ] = this.max_booster_rate;

                data[ current_slot++ ] = this.boone_tag;
                data[ current_slot++ ] = this.max_boone_rate;
                data[ current_slot++ ] = this.desired_boone_rate;
                data[ current_slot++ ] = this.tested_boone_rate;

                for( int idx = 0; idx < this.computed_boone_rate.length; idx++ )
                {
                    data[ current_slot++ ] = this.computed_boone_rate[idx];
                }

                data[ current_slot++ ] = this.study_tag;
                data[ current_slot++ ] = this.max_study_rate;
                data[ current_slot++ ] = this.desired_study_rate;
                data[ current_slot++ ] = this.tested_study_rate;

                for( int idx = 0; idx < this.computed_study_rate.length; idx++ )
                {
                    data[ current_slot++ ] = this.computed_study_rate[idx];
                }

                data[ current_slot++ ] = this.current_continuous_length;
                data[ current_slot++ ] = this.current_continuous_switching_length;
                data[ current_slot++ ] = this.current_oneshot_length;
                data[ current_slot++ ] = this.current_oneshot_switching_length;

                data[ current_slot++ ] = this.next_continuous_length;
                data[ current_slot++ ] = this.next_continuous_switching_length;
                data[ current_slot++ ] = this.next_oneshot_length;
                data[ current_slot++ ] = this.next_oneshot_switching_length;

                data[ current_slot++ ] = this.switching_length_of_supercycle;
                data[ current_slot++ ] = this.last_continuous_switching_length;
                data[ current_slot++ ] = this.last_oneshot_switching_length;
            }
            catch( Exception e )
            {
                // Fires when compress writes more slots than getLength counts, or when setup is
                // null. The partly filled array is still returned, with zeros after the point of
                // failure.
                System.out.println( this + " : Compress : " + e );
            }

            return( data );
        }
    }

}
