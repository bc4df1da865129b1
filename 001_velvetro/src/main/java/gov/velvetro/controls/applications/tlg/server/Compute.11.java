package gov.velvetro.controls.applications.tlg.server;

public class Compute 
{

    /**
     * Six shorts in a fixed order. expand reads them from index onward and returns the index past
     * them, and compress writes them in the same order.
     */
    public static class FE_ATTRIBUTE_S
    {
        short id = 0x0000;
        short device_index = 0x0000;
        short element_index = 0x0000;
        short subsystem_index = 0x0000;
        short source = 0x0000;
        short parameter = 0x0000;
        
        int expand (short [] values, int index)
        {
            // On a short or null array the exception is only printed. Fields not yet read keep
            // their old values, and the returned index has already moved past the failing read.
            try
            {
                id = values[index++];
                device_index = values[index++];
                element_index = values[index++];
                subsystem_index = values[index++];
                source = values[index++];
                parameter = values[index++];
            }
            catch (Exception ex)
            {
                System.out.println (this + " : Expand : " + ex);
            }
            
            return index;
            }
        
        /**
         * Must equal the number of fields handled by expand and compress.
         */
        int getLength ()
        {
            return 6;
            }
        
        short [] compress ()
        {
            short [] values = new short[getLength()];
            int index = 0;
            
            try
            {
                values[index++] = id;
                values[index++] = device_index;
                values[index++] = element_index;
                values[index++] = subsystem_index;
                values[index++] = source;
                values[index++] = parameter;
            }
            catch (Exception ex)
            {
                System.out.println (this + " : Compress : " + ex);
            }
            
            return values;
            }
        }

    public FE_EVENT_SETUP_S gEventSetup = null;

    public static class FE_RESOLVED_ELEMENT_S
    {
        short destination_index = 0;
        short event = 0;
        short [] state = new short[16];
        short delta_ticks = 0;
        short shift_ticks = 0;
        short Nrepetitions = 0;
        short holdoff_ticks = 0;
        
        int expand (short [] values, int index)
        {
            return index;
            }
        
        int getLength ()
        {
            return 6;
            }
        
        short [] compress ()
        {
            short [] values = new short[getLength()];
            
            return values;
            }
        }

    public static class FE_PLAYED_ELEMENT_S
    {
        short destination_index = 0;
        short event = 0;
        short [] state = new short[16];
        short delta_ticks = 0;
        short Nrepetitions = 0;
        
        int expand (short [] values, int index)
        {
            return index;
            }
        
        int getLength ()
        {
            return 6;
            }
        
        short [] compress ()
        {
            short [] values = new short[getLength()];
            
            return values;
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
        
        int expand (short [] values, int index)
        {
            return index;
            }
        
        int getLength ()
        {
            return 6;
            }
        
        short [] compress ()
        {
            short [] values = new short[getLength()];
            
            return values;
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
        
        int expand (short [] values, int index)
        {
            return index;
            }
        
        int getLength ()
        {
            return 6;
            }
        
        short [] compress ()
        {
            short [] values = new short[getLength()];
            
            return values;
            }
        }

    /**
     * Index fields here are one-based, as written by update_diagnostics.
     */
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

    /**
     * Returns 1 and changes nothing if the buffer already has a resolved timeline; otherwise it
     * builds the resolved and played timelines and returns 0. An outer_index of -1 marks an outer
     * buffer. Otherwise the outer buffer's resolved timeline must already exist, and module_index
     * picks the module whose tunable array is passed on.
     */
    int initialize_buffer (short buffer_index, short outer_index, short timeline_index, short module_index)
    {
        // Fetched even for an outer buffer, but only dereferenced when outer_index is not -1.
        FE_BUFFER_S outer_buffer = get_buffer (buffer_index, outer_index);
        FE_BUFFER_S buffer = get_buffer (buffer_index, timeline_index);

        if (buffer.resolved_timeline != null)
        {
            return 1;
            }

        disp_log ((outer_index == -1) ? "DEBUG : Initialize Outer Buffer" : "DEBUG : Initialize Inner Buffer", 0, 1);

        buffer.resolved_timeline = null;
        buffer.played_timeline = null;
        buffer.placed_element = null;
        buffer.diagnostics = null;
        buffer.is_active_device = null;

        setup_resolved_timeline (buffer, timeline_index, (outer_index == -1) ? null : outer_buffer.resolved_timeline.module[module_index].tunable);

        // This must follow setup_resolved_timeline, since every played field is copied from the
        // resolved timeline.
        buffer.played_timeline = new FE_PLAYED_TIMELINE_S();
        buffer.played_timeline.id = buffer.resolved_timeline.id;
        buffer.played_timeline.state = buffer.resolved_timeline.id;
        buffer.played_timeline.length_of_supercycle = buffer.resolved_timeline.length_of_supercycle;
        buffer.played_timeline.Nmodules = buffer.resolved_timeline.Nmodules;

        // Nmodules must not exceed 256, the size of the played module array.
        for (short m=0; m < buffer.resolved_timeline.Nmodules; ++m)
        {
            int Nelements = 0;
            int placement_capacity = 2048;

            buffer.played_timeline.module[m] = new FE_PLAYED_MODULE_S();
            buffer.played_timeline.module[m].id = buffer.resolved_timeline.module[m].id;
            buffer.played_timeline.module[m].state = buffer.resolved_timeline.module[m].state;
            buffer.played_timeline.module[m].is_ntf_on = buffer.resolved_timeline.module[m].is_ntf_on;
            buffer.played_timeline.module[m].width = buffer.resolved_timeline.module[m].width;
            buffer.played_timeline.module[m].Nelements = buffer.resolved_timeline.module[m].Nelements;
            Nelements = buffer.resolved_timeline.module[m].Nelements;
            buffer.played_timeline.module[m].element = new FE_PLAYED_ELEMENT_S[Nelements];

            for (int e=0; e < Nelements; ++e)
            {
                buffer.played_timeline.module[m].element[e] = new FE_PLAYED_ELEMENT_S();

                // Each played element has its own state array, so the values are copied and later
                // edits to played state leave resolved state alone.
                for (short st=0; st < 16; ++st)
                {
                    buffer.played_timeline.module[m].element[e].state[st] = buffer.resolved_timeline.module[m].element[e].state[st];
                    }

                buffer.played_timeline.module[m].element[e].destination_index = buffer.resolved_timeline.module[m].element[e].destination_index;
                buffer.played_timeline.module[m].element[e].event = buffer.resolved_timeline.module[m].element[e].event;
                buffer.played_timeline.module[m].element[e].delta_ticks = buffer.resolved_timeline.module[m].element[e].delta_ticks;
                buffer.played_timeline.module[m].element[e].Nrepetitions = buffer.resolved_timeline.module[m].element[e].Nrepetitions;
                }

            buffer.played_timeline.module[m].Nplacements = 0;
            buffer.played_timeline.module[m].placement = new short[placement_capacity];
            }

        // max_diag_index must not exceed diagnostics_capacity, because update_diagnostics writes
        // at diag_index clamped only to max_diag_index - 1.
        buffer.max_diag_index = 1024;
        int diagnostics_capacity = 1024;
        buffer.diagnostics = new FE_SHIFT_DIAGNOSTICS_S[diagnostics_capacity];

        for (int d=0; d < diagnostics_capacity; ++d)
        {
            buffer.diagnostics[d] = new FE_SHIFT_DIAGNOSTICS_S();
            }

        buffer.diag_index = 0;
        buffer.Nelements = 0;
        buffer.played_mod_index = 0;
        buffer.placed_element = null;

        return 0;
        }

    /**
     * A negative tick leaves the slot's previous tick in place. Module, repetition, level,
     * timeline and module indexes are stored one-based, so -1 becomes 0; events are stored as
     * given.
     */
    void update_diagnostics
    (
    FE_BUFFER_S buffer,
    short cause_of_placement_failure,
    short desired_tick,
    short computed_tick,
    short module_index,
    short repetition_index,
    short level_a,
    short level_b,
    short timeline_a,
    short timeline_b,
    short module_a,
    short module_b,
    short event_a,
    short event_b,
    short advance
    )
    {
        buffer.diagnostics[buffer.diag_index].cause_of_placement_failure = cause_of_placement_failure;

        if (desired_tick >= 0)
        {
            buffer.diagnostics[buffer.diag_index].desired_tick = desired_tick;
            }

        if (computed_tick >= 0)
        {
            buffer.diagnostics[buffer.diag_index].computed_tick = computed_tick;
            }

        buffer.diagnostics[buffer.diag_index].module_index = (short) (module_index + 1);
        buffer.diagnostics[buffer.diag_index].repetition_index = (short) (repetition_index + 1);
        buffer.diagnostics[buffer.diag_index].levels_involved = merge2 ((short) (level_a + 1), (short) (level_b + 1));
        buffer.diagnostics[buffer.diag_index].timelines_involved = merge2 ((short) (timeline_a + 1), (short) (timeline_b + 1));
        buffer.diagnostics[buffer.diag_index].modules_involved = merge2 ((short) (module_a + 1), (short) (module_b + 1));
        buffer.diagnostics[buffer.diag_index].events_involved = merge2 (event_a,  event_b);
        // advance nonzero moves to the next slot but stops at max_diag_index - 1, so once the
        // table is full the last slot keeps being overwritten; with 1024 slots, diag_index stays
        // at 1023.
        buffer.diag_index = (advance != 0) ? (short) Math.min (buffer.diag_index + 1, buffer.max_diag_index - 1) : buffer.diag_index;
        }

    void setup_resolved_attributes
    (
    FE_RESOLVED_MODULE_S module,
    short attr_id,
    short element_index,
    short subsystem_index,
    short source,
    short start_tick,
    short is_tunable
    )
    {
        {
            // Make sure a Fixed Attribute is NOT Tunable
            //
            int is_allowed = (is_tunable != 0) ? (((source == 0) || (source == 2) || (source == 3)) ? 1 : 0) : 1;
        
            if (is_allowed == 0)
            {
                disp_log ("WARNING : FIXED Attribute is NOT Tunable ", 0, 0);
                return;
                }
            }
        
        // start_tick carries the new value for every attribute id, not only the start tick. Ids
        // not listed here are ignored.
        switch (attr_id)
        {
            // Module Level Attributes
            //
            
            case 2 :
            {
                module.start_tick = start_tick;
                }
                
            break;

            case 6 :
            {
                module.end_tick = start_tick;
                }
                
            break;

            case 3 :
            {
                module.delta_ticks = start_tick;
                }
                
            break;

            case 4 :
            {
                module.Nrepetitions = start_tick;
                }
                
            break;

            case 5 :
            {
                module.type_of_placement = start_tick;
                }
                
            break;

            case 7 :
            {
                module.coupling_index = start_tick;
                // Any positive coupling index enables coupling; zero or a negative index disables
                // it.
                module.is_coupling_enabled = (short) ((start_tick > 0) ? 1 : 0);
                }
                
            break;

            case 9 :
            {
                module.is_module_active = start_tick;
                }
                
            break;

            case 15 :
            {
                module.is_ntf_on = start_tick;
                }
                
            break;

            case 10 :
            {
                module.minimum_start_tick = start_tick;
                }
                
            break;

            case 11 :
            {
                module.minimum_repeat_period = start_tick;
                }
                
            break;

            case 12 :
            {
                module.maximum_repetitions = start_tick;
                }
                
            break;

            case 13 :
            {
                module.maximum_end_tick = start_tick;
                }
                
            break;

            case 22 :
            {
                module.is_selected = start_tick;
                }
                
            break;

            case 23 :
            {
                module.un_selectable = start_tick;
                }
                
            break;

            case 24 :
            {
                module.overlap_ticks = start_tick;
                }
                
            break;

            case 255 :
            {
                // Tunable holds one pair per element: slot 2*e flags the element as tuned and slot
                // 2*e+1 holds the value. Element 5 uses slots 10 and 11. With 512 slots,
                // element_index must be below 256.
                module.tunable[2*element_index+0] = 1;
                module.tunable[2*element_index+1] = start_tick;
                }
                
            break;

            // Element Level Attributes
            //
            
            case 16 :
            {
                // Element level ids index module.element directly, so element_index must be below
                // Nelements.
                module.element[element_index].delta_ticks = start_tick;
                }
                
            break;

            case 17 :
            {
                module.element[element_index].Nrepetitions = start_tick;
                }
                
            break;

            case 18 :
            {
                module.element[element_index].shift_ticks = start_tick;
                }
                
            break;

            case 19 :
            {
                module.element[element_index].holdoff_ticks = start_tick;
                }
                
            break;

            case 20 :
            {
                // set_event may keep the current event, and on a match it also overwrites the
                // element's destination_index.
                module.element[element_index].event = set_event (module, element_index, start_tick);
                }
                
            break;

            case 21 :
            {
                // subsystem_index must be in 0..15, the size of the state array.
                module.element[element_index].state[subsystem_index] = start_tick;
                }
                
            break;
            }
        
        }

    short set_event
    (
    FE_RESOLVED_MODULE_S module,
    short element_index,
    short event
    )
    {
        short new_event = event;
        short current_event = module.element[element_index].event;
        int found = 0;
        short setup_index = 0;
        short found_index = 0;

        // Event 0 means keep the current event, and the destination_index is left untouched. An
        // event missing from gEventSetup also keeps the current event and destination. gEventSetup
        // must be set before any nonzero event arrives.
        if (new_event == 0)
        {
            return current_event;
            }

        for (setup_index=(short)0; (found == 0) && (setup_index < gEventSetup.Nevents); ++setup_index)
        {
            found = (gEventSetup.setup[setup_index].event == new_event) ? 1 : 0;
            }

        // The loop increments setup_index once more after the match, so the matching entry is one
        // back; a match at entry 2 leaves setup_index at 3 and found_index at 2.
        found_index = (short) (setup_index - 1);

        if (found != 0)
        {
            // Set destination_index based on Event
            module.element[element_index].destination_index = gEventSetup.setup[found_index].destination_index;
            }
        else
        {
            // Restore old event
            new_event = current_event;
            }

        return new_event;
        }

    void setup_resolved_module
    (
    FE_BUFFER_S buffer,
    short module_index,
    short [] device_data,
    short [] tuning_data
    )
    {
        FE_TUNED_MODULE_S tuned_module = null;
        FE_RESOLVED_MODULE_S resolved_module = null;
        short is_inner_timeline = 0, reference_id = -1, module_id = 0, attr_index = 0, elem_index = 0;

        tuned_module = buffer.saved_timeline.module[module_index];
        module_id = tuned_module.id;

        // Only ids 8 (reference id) and 1 (inner timeline flag) are read here; if an id repeats,
        // the last one wins.
        for (attr_index = 0; attr_index < tuned_module.Nattributes; ++attr_index)
        {
            switch (tuned_module.attribute[attr_index].id)
            {
                case 8 :

                    reference_id = tuned_module.attribute[attr_index].parameter;

                break;

                case 1 :

                    is_inner_timeline = tuned_module.attribute[attr_index].parameter;

                break;
                }
            }

        FE_SAVED_MODULE_S saved_module;
        
        if (is_inner_timeline == 0)        
        {        
            short[] module_data = new short[4096];   // maximum allowable data size ...

            // Module data is read under the reference id when one was given, otherwise under the
            // module's own id.
            read_device ((short) 2, (short)((reference_id==-1)?module_id:reference_id), module_data);

            saved_module = new FE_SAVED_MODULE_S();
            saved_module.expand (module_data, 0);
            }
        else
        {
            // An inner timeline gets one all-zero attribute, whose source is 0, so it adds no
            // active device.
            saved_module = new FE_SAVED_MODULE_S();

            saved_module.id = tuned_module.id;
            saved_module.Nattributes = 1;
            saved_module.attribute = new FE_ATTRIBUTE_S[saved_module.Nattributes];
            saved_module.attribute[0] = new FE_ATTRIBUTE_S();
            }

        // Record the Devices required for this Module
        //
        
        for (int j=0; j < saved_module.Nattributes; ++j)
        {
            if (saved_module.attribute[j].source == 3)
            {
                // Add device to buffer active device list if not
                //   already entered
                //
                int found = 0, d = 0;

                // A device is appended only once, however many source 3 attributes name it.
                // is_active_device must already have room for every new entry.
                for (; (found == 0) && (d < buffer.NactiveDevices); ++d)
                {
                    found = (buffer.is_active_device[d] == saved_module.attribute[j].device_index) ? 1 : 0;
                    }

                if (found == 0)
                {
                    buffer.is_active_device[buffer.NactiveDevices] = saved_module.attribute[j].device_index;
                    ++buffer.NactiveDevices;
                    }
                }
            }

        populate_module_devices (saved_module);

        // The order is defaults, then saved attributes, then tuned attributes, so a later source
        // overrides an earlier one for the same field.
        resolved_module = new FE_RESOLVED_MODULE_S();
        buffer.resolved_timeline.module[module_index] = resolved_module;

        // Initialize every attribute to a default value regardless of whether it exists or not
        //


        // Module Level Attributes
        //


        resolved_module.unused_shorts[0] = saved_module.unused[0];
        resolved_module.id = saved_module.id;
        resolved_module.reference_id = reference_id;
        resolved_module.state = saved_module.state;
        resolved_module.is_inner_timeline = is_inner_timeline;
        resolved_module.Nelements = saved_module.Nelements;
        resolved_module.element = new FE_RESOLVED_ELEMENT_S[resolved_module.Nelements];

        for (elem_index = 0; elem_index < resolved_module.Nelements; ++elem_index)
        {
            resolved_module.element[elem_index] = new FE_RESOLVED_ELEMENT_S();

            for (int st=0; st < 16; ++st)
            {
                resolved_module.element[elem_index].state[st] = saved_module.element[elem_index].state[st];
                }

            resolved_module.element[elem_index].destination_index = saved_module.element[elem_index].destination_index;
            resolved_module.element[elem_index].event = saved_module.element[elem_index].event;
            }

        resolved_module.is_coupling_enabled = 0;
        resolved_module.is_module_active = 1;
        resolved_module.minimum_start_tick = -1;
        resolved_module.minimum_repeat_period = -1;
        resolved_module.maximum_repetitions = -1;
        resolved_module.maximum_end_tick = -1;
        resolved_module.is_ntf_on = 0;
        resolved_module.is_selected = 1;
        resolved_module.un_selectable = 0;
        resolved_module.overlap_ticks = 0;

        // 512 slots hold the flag and value pairs for up to 256 elements.
        for (int t=0; t < 512; ++t)
        {
            resolved_module.tunable[t] = 0;
            }

        // Now if attribute exists, then update its value and choose source
        //
        
        for (int a = 0; a < saved_module.Nattributes; ++a)
        {
            setup_resolved_attributes 
                  (
                  resolved_module, saved_module.attribute[a].id, saved_module.attribute[a].element_index, saved_module.attribute[a].subsystem_index, 
                  saved_module.attribute[a].source, saved_module.attribute[a].parameter, (short) 0
                  );

        }

        // Tuned timeline takes precedence over all other sources
        //
        
        for (attr_index = 0; attr_index < tuned_module.Nattributes; ++attr_index)
        {
            // Tuned values are applied with is_tunable 1, and the source check uses the source the
            // saved module records for the same attribute and element.
            short attr_id = tuned_module.attribute[attr_index].id, attr_elem_index = tuned_module.attribute[attr_index].element_index;

            setup_resolved_attributes (
                resolved_module, 
                attr_id, 
                attr_elem_index, 
                tuned_module.attribute[attr_index].subsystem_index, 
                get_attribute_source (saved_module, attr_id, attr_elem_index), 
                tuned_module.attribute[attr_index].parameter, 
                (short) 1
                );
            }

        // When exactly one destination 3 and one destination 8 element carry an event,
        //   flag the destination 8 event with 0x100

        int old_system = 0, new_system = 0;

        for (short e = 0; e < resolved_module.Nelements; ++e)
        {
            old_system = (resolved_module.element[e].destination_index == 3) ? (((resolved_module.element[e].event > 0) ? old_system + 1 : old_system)) : old_system;
            new_system = (resolved_module.element[e].destination_index == 8) ? (((resolved_module.element[e].event > 0) ? new_system + 1 : new_system)) : new_system;
            }

        // Example: one destination 3 element with event 5 and one destination 8 element with event
        // 7 turn the destination 8 event into 0x107.
        for (short e = 0; (old_system == 1) && (new_system == 1) && (e < resolved_module.Nelements); ++e)
        {
            if (resolved_module.element[e].destination_index == 8)
            {
                resolved_module.element[e].event = (short)(resolved_module.element[e].event | 0x100);
                break;
                }
            }

        // Nothing below reads the saved attributes or elements.
        saved_module.attribute = null;
        saved_module.element = null;

        // Now Get Tuning data
        //
        
        int Noffset = 2, Nsources = 6;
        // Each tuning row is an id and value pair of shorts. The first 2 rows are skipped, and
        // each module owns 6 rows. Module 1 uses rows 8 to 13, which are shorts 16 to 27. A null
        // tuning_data skips the whole step.
        int first_row = Noffset + Nsources * module_index, end_row = first_row + Nsources;

        for (int row=first_row; (tuning_data != null) && (row < end_row); ++row)
        {
            short field_id = tuning_data[2*row+0];
            short field_value = (short) tuning_data[2*row+1];

            // Only rows flagged 1 are applied, selected by the tuned attribute count
            int id_index = (field_id == 1) ? attr_index : -1;

            switch (id_index)
            {
                case 0:

                    resolved_module.start_tick = field_value;

                break;

                case 3:

                    resolved_module.type_of_placement = field_value;

                break;

                case 5:

                    resolved_module.is_coupling_enabled = field_value;
                    resolved_module.coupling_index = field_value;

                break;

                case 1:

                    resolved_module.delta_ticks = field_value;

                break;

                case 4:

                    resolved_module.end_tick = field_value;

                break;

                case 2:

                    resolved_module.Nrepetitions = field_value;

                break;
                }

        }

        // Inner timelines skip all constraints and computed attributes. Holdoff times must be
        // constrained before constrain_elements, which reads holdoff_ticks when spacing elements.
        if (is_inner_timeline == 0)
        {
            constrain_holdoff_times (resolved_module);
            }

        if (is_inner_timeline == 0)
        {
            constrain_elements (resolved_module);
            }

        if (is_inner_timeline == 0)
        {
            // Calculate Computed attributes for Module
            //
            
            calculate_computed_attributes (resolved_module, device_data);
            }

        return;
        }

    void constrain_holdoff_times
    (
    FE_RESOLVED_MODULE_S module
    )
    {
        for (short e=0; e < module.Nelements; ++e)
        {
            // Holdoff is raised to at least the ramp length of the element's event, and never
            // below 1. A holdoff of 0 with ramp 3 becomes 3; with ramp 0 it becomes 1.
            module.element[e].holdoff_ticks = (short) Math.max (module.element[e].holdoff_ticks, Math.max (get_ramp_length (module.element[e].event), (short)1));
            }

        return;
        }

    void constrain_elements
    (
    FE_RESOLVED_MODULE_S module
    )
    {
        int entry_count = 0;
        short e = 0;

        // Shift is folded into delta_ticks here. Running this pass twice on the same module adds
        // the shift twice.
        for (e=(short)0; e < module.Nelements; ++e)
        {
            module.element[e].delta_ticks = (short)(module.element[e].delta_ticks + module.element[e].shift_ticks);
            }

        for (e=(short)0; e < module.Nelements; ++e)
        {
            FE_RESOLVED_ELEMENT_S el = module.element[e];

            // Elements at destination 3 or above are limited to 0 or 1 repetitions.
            if (el.destination_index >= 3)
            {
                el.Nrepetitions = (short)Math.min (Math.max (el.Nrepetitions, (short) 0), (short) 1);
                }

            }

        // Column 0 is the destination, 1 the element index, 2 the start tick and 3 the
        // repetitions. At most 256 elements with destination 0..2 or 11 fit.
        short[][] entries = new short[256][4];

        for (e=(short) 0; e < module.Nelements; ++e)
        {
            FE_RESOLVED_ELEMENT_S el = module.element[e];
            short destination_index = el.destination_index;

            if ((destination_index <= 2) || (destination_index == 11))
            {
                entries[entry_count][0] = (short) (destination_index);
                entries[entry_count][1] = (short) e;
                entries[entry_count][2] = el.delta_ticks;
                entries[entry_count][3] = el.Nrepetitions;
                ++entry_count;
                }

            }

        if (entry_count > 1)
        {
            // Sort Master Timing Elements by start tick
            //
            
            short[] order = new short[256];

            for (short k=(short)0; k < 256; ++k)
            {
                order[k] = (short) k;
                }

            boolean should_swap = false;

            for (short a=(short)0; a < entry_count - 1; ++a)
            {
                for (short b=(short)(a + 1); b < entry_count; ++b)
                {
                    should_swap = ((entries[a][2] <= entries[b][2]) && ((entries[a][2] != entries[b][2]) || (entries[a][0] <= entries[b][0]))) ? false : true;

                    if (should_swap)
                    {
                        short tmp = order[a];
                        order[a] = order[b];
                        order[b] = tmp;
                        }

                    }

                }

            // Now set the start ticks so that Master Timing Elements do not overlap
            //
            
            short running = (short)(entries[order[0]][2] + entries[order[0]][3]);

            for (short c=(short)1; c < entry_count; ++c)
            {
                short prev = order[c - 1], cur = order[c];

                running = (short) Math.max (running, entries[prev][2] + entries[prev][3]);
                entries[cur][2] = (short) Math.max (entries[cur][2], running);
                }

            for (short c=(short)0; c < entry_count; ++c)
            {
                short ticks = entries[c][2];
                // Results are written back through the element index, not the entry position.
                short element_index = entries[c][1];

                module.element[element_index].delta_ticks = ticks;
                }

            }

        // Only destinations 0..15 are handled; elements with other destinations keep their
        // delta_ticks.
        for (short d=0; d < 16; ++d)
        {
            // For each destination, find the earliest element and count its elements
            //
            
            int count = 0, first = -1;
            short min_ticks = 0;

            for (short m=(short)0; m < module.Nelements; ++m)
            {
                if (module.element[m].destination_index == d)
                {
                    short delta_ticks = module.element[m].delta_ticks;

                    if ((first == -1) || (delta_ticks < min_ticks))
                    {
                        min_ticks = delta_ticks;
                        first = m;
                        }

                    ++count;
                    }

                }

            if (count > 1)
            {
                // Move the other elements of this destination past the earliest one
                //
                
                for (short m=(short)0; m < module.Nelements; ++m)
                {
                    if ((module.element[m].destination_index == d) && (m != first))
                    {
                        short delta_ticks = module.element[m].delta_ticks;

                        // Other elements of the destination start no earlier than first start +
                        // repetitions - 1 + holdoff. With start 100, 1 repetition and holdoff 3,
                        // that is 103. The sum is cast back to short.
                        module.element[m].delta_ticks = (short) Math.max (delta_ticks, 
                                                             module.element[first].delta_ticks + 
                                                             module.element[first].Nrepetitions - (short) 
                                                             1 + Math.max (module.element[first].holdoff_ticks, (short) 1)
                                                             );

                        }

                    }

                }

            }

        return;
        }

    }
