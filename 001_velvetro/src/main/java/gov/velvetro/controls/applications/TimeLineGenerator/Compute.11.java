package gov.velvetro.controls.applications.TimeLineGenerator;

public class Compute {
    FE_EVENT_SETUP_S gEventSetup = null;

    // Diagnostic records produced during placement and computation.
    public static class FE_SHIFT_DIAGNOSTICS_S {
        short cause_of_placement_failure=0;
        short desired_tick=0;
        short computed_tick=0;
        short module_index=0;
        short repetition_index=0;

        short levels_involved=0;
        short timelines_involved=0;
        short modules_involved=0;
        short events_involved=0;
    }

    public static class FE_ATTRIBUTE_S {
        short id=0, device_index=0,element_index=0,subsystem_index=0,source=0,parameter=0;

        // --------------------------------------------------------------------
        int expand(short s[],int m) {
            // Reads six shorts from offset m in field order and returns the offset after them,
            // matching the order compress writes. If the array runs short, the exception is only
            // printed and the remaining fields keep their earlier values.
            int i=m;
            try {
                id               =s[i++];
                device_index     =s[i++];
                element_index    =s[i++];
                subsystem_index  =s[i++];
                source           =s[i++];
                parameter        =s[i++];
            }
            catch(Exception e) {
                e.printStackTrace();
            }
            return(i);
        }

        // --------------------------------------------------------------------
        int getLength() { return(6); }

        // --------------------------------------------------------------------
        short[] compress() {
            short s[]=new short[getLength()];
            int i=0;
            try {
                s[i++]=id;
                s[i++]=device_index;
                s[i++]=element_index;
                s[i++]=subsystem_index;
                s[i++]=source;
                s[i++]=parameter;
            }
            catch(Exception e) {
                e.printStackTrace();
            }
            return(s);
        }
    } // FE_ATTRIBUTE_S


    public static class FE_RESOLVED_ELEMENT_S {
        short destination_index=0;
        short event=0;

        short state[]             =new short[16];

        short delta_ticks        =0;

        short shift_ticks        =0;

        short Nrepetitions       =0;

        short holdoff_ticks      =0;


        // --------------------------------------------------------------------
        int expand(short s[],int m) {
            return(m);
        }

        // --------------------------------------------------------------------
        int getLength() { return(6); }

        // --------------------------------------------------------------------
        short[] compress() {
            short s[]=new short[getLength()];

            return(s);
        }
    } // FE_RESOLVED_ELEMENT_S


    public static class FE_PLAYED_ELEMENT_S {
        short destination_index=0;
        short event=0;

        short state[]             =new short[16];
        short delta_ticks        =0;
        short Nrepetitions       =0;

        // --------------------------------------------------------------------
        int expand(short s[],int m) {
            return(m);
        }

        // --------------------------------------------------------------------
        int getLength() { return(6); }

        // --------------------------------------------------------------------
        short[] compress() {
            short s[]=new short[getLength()];

            return(s);
        }
    } // FE_PLAYED_ELEMENT_S


    // Timeline Module as it looks after Resolution, Placement and Equalization
    public static class FE_PLAYED_MODULE_S {
        short id                    =0;
        // Placement status
        short state                 =0;

        short width                 =0;


        short is_ntf_on             =0;   // NOTIFY Processing
        
        short unused_shorts         []=new short[4];

        // Placement details:
        short Nplacements           =0;
        short  Nelements            =0;
        short placement         []  =null; // placement[i] table of times

        FE_PLAYED_ELEMENT_S element[]=null;

        // --------------------------------------------------------------------
        int expand(short s[],int m) {
            return(m);
        }

        // --------------------------------------------------------------------
        int getLength() { return(6); }

        // --------------------------------------------------------------------
        short[] compress() {
            short s[]=new short[getLength()];

            return(s);
        }

    } // FE_PLAYED_MODULE_S

    
    // Timeline as it looks after Resolution, Placement and Equalization.
    public static class FE_PLAYED_TIMELINE_S {
        short status                    =0;
        
        short id                        =0;
        short state                     =0;

        short length_of_supercycle      =0; // Length of the super cycle (ticks)
        short switching_length_of_supercycle=0;
        short Nrepetitions              =0;

        short   unused_shorts           []=new short[4];

        short   Nmodules                =0;
        FE_PLAYED_MODULE_S module       []=new FE_PLAYED_MODULE_S[256];

        // --------------------------------------------------------------------
        int expand(short s[],int m) {
            return(m);
        }

        // --------------------------------------------------------------------
        int getLength() { return(6); }

        // --------------------------------------------------------------------
        short[] compress() {
            short s[]=new short[getLength()];

            return(s);
        }

    } // FE_PLAYED_TIMELINE_S


    // Buffer holding the complete timeline in all stages
    public static class FE_BUFFER_S {


        FE_SAVED_TIMELINE_S saved_timeline          =null;
        FE_RESOLVED_TIMELINE_S resolved_timeline       =null;
        FE_PLAYED_TIMELINE_S played_timeline         =null;

        FE_PLACED_ELEMENT_S placed_element      []  =null;

        FE_SHIFT_DIAGNOSTICS_S diagnostics      []  =null;

        // Managing internal devices...
        short is_active_device              []  =null;
        short NactiveDevices                    =0;

        // Monitoring Problems...
        short diag_index                        =0;
        short max_diag_index                    =0;


        // ----------------
        short Nelements                         =0;

        short played_mod_index                      =0;

        short cause_of_placement_failure        =0;
        short placement_failure_level           []=new short[2];
        short placement_failure_timeline        []=new short[2];
        short placement_failure_module          []=new short[2];
        short placement_failure_event           []=new short[2];
    } // FE_BUFFER_S


    // --------------------------------------------------------------------
    int initialize_buffer(short ix,short pix,short bix, short pindex){
        FE_BUFFER_S pb=get_buffer(ix,pix);
        FE_BUFFER_S b =get_buffer(ix,bix);

        // A buffer that already has a resolved timeline is left as it is and 1 is returned. A
        // return of 0 means the buffer was built now.
        if(b.resolved_timeline!=null)
            return(1);


        // Start from the top with a prefilled timeline resolve
        disp_log(pix==-1?"DEBUG : Initialize Outer Buffer":"DEBUG : Initialize Inner Buffer",0,1);
        b.resolved_timeline              =null;
        b.played_timeline               =null;
        b.placed_element                =null;
        b.diagnostics                   =null;

        // Managing internal devices...
        b.is_active_device              =null;

        // A pix of -1 marks the outer buffer, which resolves with no parent tunables. An inner
        // buffer takes the tunables of module pindex in the parent buffer.
        setup_resolved_timeline(b,bix,pix==-1?null:pb.resolved_timeline.module[pindex].tunable); // prefilled timeline.tunable..

        // PLAYED Timeline ----------------
        b.played_timeline               =new FE_PLAYED_TIMELINE_S();
        b.played_timeline.id            =b.resolved_timeline.id;
        b.played_timeline.state         =b.resolved_timeline.id;
        b.played_timeline.length_of_supercycle  =b.resolved_timeline.length_of_supercycle;
        b.played_timeline.Nmodules              =b.resolved_timeline.Nmodules;

        for(short m=0;m<b.resolved_timeline.Nmodules;m++) {
            // Each played module gets room for 2048 placement times.
            int  c=2048;

            b.played_timeline.module[m]                 =new FE_PLAYED_MODULE_S();

            b.played_timeline.module[m].id              =b.resolved_timeline.module[m].id;
            b.played_timeline.module[m].state           =b.resolved_timeline.module[m].state;
            b.played_timeline.module[m].is_ntf_on       =b.resolved_timeline.module[m].is_ntf_on;
            b.played_timeline.module[m].width           =b.resolved_timeline.module[m].width;
                                                        
            b.played_timeline.module[m].Nelements       =b.resolved_timeline.module[m].Nelements;
            b.played_timeline.module[m].element         =new  FE_PLAYED_ELEMENT_S[b.resolved_timeline.module[m].Nelements];

            for(short  e=0;e<b.resolved_timeline.module[m].Nelements;e++) {
                b.played_timeline.module[m].element[e]=new  FE_PLAYED_ELEMENT_S();

                for(short ee=0;ee<16;ee++)
                    b.played_timeline.module[m].element[e].state[ee]=b.resolved_timeline.module[m].element[e].state[ee];
                b.played_timeline.module[m].element[e].destination_index       =b.resolved_timeline.module[m].element[e].destination_index;
                b.played_timeline.module[m].element[e].event                   =b.resolved_timeline.module[m].element[e].event;
                b.played_timeline.module[m].element[e].delta_ticks             =b.resolved_timeline.module[m].element[e].delta_ticks;
                b.played_timeline.module[m].element[e].Nrepetitions            =b.resolved_timeline.module[m].element[e].Nrepetitions;
            }


            b.played_timeline.module[m].Nplacements     =0;

            b.played_timeline.module[m].placement       =new short[c];
        }

        b.max_diag_index    =1024;
        b.diagnostics       =new FE_SHIFT_DIAGNOSTICS_S[b.max_diag_index];

        // All 1024 entries are created up front so update_diagnostics can write into any slot.
        for(int i=0;i<b.max_diag_index;i++)
            b.diagnostics[i]=new FE_SHIFT_DIAGNOSTICS_S();
        b.diag_index=0;


        b.Nelements                     =0;

        b.played_mod_index=0;

        b.placed_element        =null;

        return(0);
    }

    // Records one diagnostic entry; advances the index only when asked to
    void update_diagnostics(FE_BUFFER_S b,short cause_of_placement_failure,short desired_tick,short computed_tick,
                            short module_index,short repetition_index,
                            short level_index1,short level_index2,
                            short timeline_index1,short timeline_index2,
                            short module_index1,short module_index2,
                            short event_index1,short event_index2,short increment_diagnostics_index) {

        b.diagnostics[b.diag_index].cause_of_placement_failure    =cause_of_placement_failure;
        // A negative tick leaves whatever value that slot held before.
        if(desired_tick>=0)
            b.diagnostics[b.diag_index].desired_tick                  =desired_tick;
        if(computed_tick>=0)
            b.diagnostics[b.diag_index].computed_tick                 =computed_tick;
        // Indices are stored one-based, so an index of -1 is recorded as 0. Event numbers are
        // stored as given.
        b.diagnostics[b.diag_index].module_index                  =(short)(module_index+1);
        b.diagnostics[b.diag_index].repetition_index              =(short)(repetition_index+1);

        b.diagnostics[b.diag_index].levels_involved               =merge2((short)(level_index1+1),(short)(level_index2+1));
        b.diagnostics[b.diag_index].timelines_involved            =merge2((short)(timeline_index1+1),(short)(timeline_index2+1));
        b.diagnostics[b.diag_index].modules_involved              =merge2((short)(module_index1+1),(short)(module_index2+1));
        b.diagnostics[b.diag_index].events_involved               =merge2((short)event_index1,(short)event_index2);

        // The index saturates at max_diag_index-1 (1023 here). Once the table is full, every later
        // call overwrites the last slot.
        b.diag_index                                              =increment_diagnostics_index!=0?(short)Math.min(b.diag_index+1,b.max_diag_index-1):b.diag_index;
        
    }

    // Applies one attribute to a resolved module; tuned attributes only for sources 0, 2 and 3
    void setup_resolved_attributes(FE_RESOLVED_MODULE_S m, short attribute_id,short  element_index, short subsystem_index,
            short source,short parm, short is_a_tuned_element) {
        // Attributes applied untuned always pass. Tuned ones pass only when their source is 0, 2
        // or 3.
        int result=1;


        // If attribute is unavailable return here...
        if(is_a_tuned_element!=0)
            if(source==0||source==2||source==3)
                result=1;
            else
                result=0;
        if(result==0) {
            disp_log("WARNING : FIXED Attribute is NOT Tunable ",0,0);
            return;
        }

        // Possible Tunables defined via specific Attributes...
        switch(attribute_id){
            // Ids without a case, including 1 and 8, change nothing here.
            case 2:     m.start_tick=parm; break;
            case 3:     m.delta_ticks=parm; break;
            case 4:     m.Nrepetitions=parm; break;
            case 5:     m.type_of_placement=parm; break;
            case 6:     m.end_tick=parm; break;
            // Coupling is enabled exactly when the coupling index is positive.
            case 7:     m.coupling_index=parm;m.is_coupling_enabled=parm>0?(short)1:(short)0; break;
            case 9:     m.is_module_active=parm; break;
            case 10:    m.minimum_start_tick=parm; break;
            case 11:    m.minimum_repeat_period=parm; break;
            case 12:    m.maximum_repetitions=parm; break;
            case 13:    m.maximum_end_tick=parm; break;
            case 15:    m.is_ntf_on=parm; break;

            case 16:    m.element[element_index].delta_ticks=parm; break;
            case 17:    m.element[element_index].Nrepetitions=parm; break;
            case 18:    m.element[element_index].shift_ticks=parm; break;
            case 19:    m.element[element_index].holdoff_ticks=parm; break;
            case 20:    m.element[element_index].event=set_event(m,element_index,parm);break;
            case 21:    m.element[element_index].state[subsystem_index]=parm; break;
            case 22:    m.is_selected=parm; break;
            case 23:    m.un_selectable=parm; break;
            case 24:    m.overlap_ticks=parm; break;
            // Attribute 255 stores a flag and a value pair at 2*element_index. The 512-entry table
            // fits element indices 0 to 255.
            case 255:   m.tunable[2*(element_index)+0]=1;
                        m.tunable[2*(element_index)+1]=parm; break;
        }
    }

    // Sets an element's event; a known event also sets the element's destination
    short set_event(FE_RESOLVED_MODULE_S rm,short e,short event){
        // A zero or unknown event returns the old event and leaves destination_index untouched.
        short old_event=rm.element[e].event, ix=0;
        boolean found=false;

        // A zero event keeps the old event

        if(event!=0) {

            // Linear search over the first Nevents entries, where the first matching event wins.
            while(!found&&ix<gEventSetup.Nevents)
                found=gEventSetup.setup[ix++]. event==event;

            // The post-increment leaves ix one past the match, so step back to it. When nothing
            // matched, ix is not used.
            ix--;

            if(found)
                rm.element[e].destination_index=gEventSetup.setup[ix].destination_index;
            else
                event=old_event;
        }
        else
            event=old_event;
        return(event);
    }


    // Builds the resolved module from the saved module and its tuned attributes
    void setup_resolved_module(FE_BUFFER_S b,short mod_index,short tune_table[],short tune[]) {
        int result=0;
        short last;
        int i,ii;
        short tuned_attribute;
        short reference=-1;
        short inner=0;

        FE_RESOLVED_MODULE_S tm=null;


        FE_SAVED_MODULE_S sm=null;
        FE_TUNED_MODULE_S pm=b.saved_timeline.module[mod_index];
        FE_RESOLVED_MODULE_S m=b.resolved_timeline.module[mod_index];
        short module_id=pm.id;

        // Tunables: initialize
        for(i=0;i<pm.Nattributes; i++)
            switch(pm.attribute[i].id){
                // Attribute 1 sets the inner flag and attribute 8 sets a reference id. If either
                // appears more than once, the last occurrence wins.
                case 1: inner=pm.attribute[i].parameter; break;
                case 8: reference=pm.attribute[i].parameter; break;
            }

        // A non-inner module is read from device 2, using the reference id if attribute 8 gave one
        // and its own id otherwise. An inner module gets a single default attribute instead.
        if(inner==0) {
            short dev[]=new short[4096];
            read_device((short)2,reference==-1?module_id:reference,dev);
            sm=new FE_SAVED_MODULE_S();
            sm.expand(dev,0);
        }
        else {
            sm=new FE_SAVED_MODULE_S();
            sm.id=pm.id;
            sm.Nattributes=1;
            sm.attribute=new FE_ATTRIBUTE_S[sm.Nattributes];
            sm.attribute[0]=new FE_ATTRIBUTE_S();
        }

        // Register devices used as attribute sources
        for(i=0;i<sm.Nattributes;i++)
            if(sm.attribute[i].source==3) {
                result=0;
                // Each device index is registered once, and the scan stops at the first match.
                for(ii=0;result==0&&ii<b.NactiveDevices;ii++)
                    result=b.is_active_device[ii]==sm.attribute[i].device_index?1:0;
                if(result==0){
                    b.is_active_device[b.NactiveDevices]=sm.attribute[i].device_index;
                    b.NactiveDevices++;
                }
            }
        populate_module_devices(sm);

        // ----------------
        tm=new FE_RESOLVED_MODULE_S();
        // The new module replaces this slot in the resolved timeline, and everything below fills
        // it in place.
        b.resolved_timeline.module[mod_index]=tm;
        tm.unused_shorts[0]=sm.unused[0];
        tm.id=sm.id;
        tm.reference_id=reference;
        tm.state=sm.state;
        tm.is_inner_timeline=inner;
        tm.Nelements=sm.Nelements;
        tm.element=new FE_RESOLVED_ELEMENT_S[sm.Nelements];

        for(short e=0;e<sm.Nelements;e++) {
            tm.element[e]=new FE_RESOLVED_ELEMENT_S();
            for(short ee=0;ee<16;ee++)
                tm.element[e].state[ee]=sm.element[e].state[ee];
            tm.element[e].destination_index       =sm.element[e].destination_index;
            tm.element[e].event                   =sm.element[e].event;
        }

        // Create instance time attributes...

        tm.is_coupling_enabled      =0;
        tm.is_module_active         =1;
        tm.minimum_start_tick       =(short)-1;
        tm.minimum_repeat_period    =(short)-1;
        tm.maximum_repetitions      =(short)-1;
        tm.maximum_end_tick         =(short)-1;
        tm.is_ntf_on         =0;
        tm.is_selected              =1;
        tm.un_selectable            =0;
        tm.overlap_ticks            =0;

        // Cleared before the attributes run, because attribute 255 writes flag/value pairs into
        // this table.
        for(ii=0;ii<512;ii++)
            tm.tunable[ii]=0;
        // The order matters: the defaults above come first, then the saved attributes with no
        // source check, then the tuned attributes. A tuned value therefore overrides the saved
        // one.
        for(ii=0;ii<sm.Nattributes;ii++) {
            setup_resolved_attributes(tm,sm.attribute[ii].id,sm.attribute[ii].element_index,
                    sm.attribute[ii].subsystem_index,
                    sm.attribute[ii].source,sm.attribute[ii].parameter,(short)0);
        }

        for(tuned_attribute=0;tuned_attribute<pm.Nattributes;tuned_attribute++) {
            short id=pm.attribute[tuned_attribute].id,ei=pm.attribute[tuned_attribute].element_index;
            setup_resolved_attributes(tm,id,ei,pm.attribute[tuned_attribute].subsystem_index,
                    get_attribute_source(sm,id,ei),pm.attribute[tuned_attribute].parameter,(short)1);
        }


        // Mark the restart element when exactly one merge and one restart element carry events
        
        int Nmerge_destination =0;
        int Nrestart_destination=0;
            for(i=0;i<sm.Nelements;i++){
                Nmerge_destination  =tm.element[i].destination_index==3&&tm.element[i].event>0?Nmerge_destination+1     :Nmerge_destination;
                Nrestart_destination=tm.element[i].destination_index==8&&tm.element[i].event>0?Nrestart_destination+1          :Nrestart_destination;
            }

        // The first destination 8 element gets bit 0x0100, but only when exactly one destination 3
        // element and exactly one destination 8 element carry a positive event.
        for(i=0;i<sm.Nelements&&Nmerge_destination==1&&Nrestart_destination==1;i++)
            if(tm.element[i].destination_index==8) {
                tm.element[i].event                     |=0x0100;
                break;
            }


        // The saved module's arrays are dropped once their contents are copied into tm.
        sm.attribute=null;
        sm.element=null;

        // Tunables: Modify Variables (six entries per module after two leading entries)
        last=(short)(2+mod_index*6);

        // tune holds (command, value) pairs, and module mod_index owns pairs 2+6*mod_index to
        // 7+6*mod_index. Example: module 1 reads pairs 8 to 13, which are shorts 16 to 27. Only
        // pairs with command 1 change the module, and a null tune skips the loop.
        for(i=2+mod_index*6;tune!=null&&i<last+6; i++) {
            short comm=tune[2*i+0],val=tune[2*i+1],id=comm==1?tuned_attribute:-1;
            switch(id) {
                case 0: tm.start_tick=val; break;
                case 1: tm.delta_ticks=val; break;
                case 2: tm.Nrepetitions=val; break;
                case 3: tm.type_of_placement=val; break;
                case 4: tm.end_tick=val; break;
                case 5: tm.is_coupling_enabled=val; tm.coupling_index=val; break;
            }
        }
        
        // Inner modules skip the holdoff limits, the element constraints and the computed
        // attributes.
        if(inner==0)
            constrain_holdoff_times(tm);
        if(inner==0)
            constrain_elements     (tm);

        // ----------------
        if(inner==0)
            calculate_computed_attributes(tm,tune_table);
    }


    // Holdoff of each element is at least its ramp length and at least one tick
    void constrain_holdoff_times(FE_RESOLVED_MODULE_S m) {
        // Example: a ramp length of 0 with holdoff 0 still gives a holdoff of 1.
        for(short e=0;e<m.Nelements;e++)
            m.element[e].holdoff_ticks=(short)Math.max(m.element[e].holdoff_ticks,Math.max(get_ramp_length(m.element[e].event),1));
    }

    // Applies shifts and keeps elements from overlapping in time
    void constrain_elements(FE_RESOLVED_MODULE_S m) {
        // delta_ticks is changed in place and shift_ticks is added on every call, so calling this
        // twice on the same module shifts twice.
        short i, ii;
        FE_RESOLVED_ELEMENT_S element=null;
        short ordered_events[][]=null;
        short ordering[],ordering_count=0,Nelements=0;

        // Combine the Element Shifts with the placement time
        for(i=0;i<m.Nelements;i++)
            m.element[i].delta_ticks+=m.element[i].shift_ticks;

        for(i=0;i<m.Nelements;i++) {
            element=m.element[i];

            // Destinations 3 and above get repetitions clamped to 0 or 1. For example, -2 becomes
            // 0 and 5 becomes 1.
            if(element.destination_index>=3)
                element.Nrepetitions=(short)Math.min(Math.max(element.Nrepetitions,0),1);
            
        }

        // ----------------
        ordered_events=new short[256][4];
        for(i=0;i<m.Nelements;i++) {
            element=m.element[i];

            int dest_ix=element.destination_index;
            // Only destinations 0, 1, 2 and 11 take part in the time ordering, and the table holds
            // at most 256 of them.
            if(dest_ix<=2||dest_ix==11) {
                ordered_events[Nelements][0]          =element.destination_index;
                ordered_events[Nelements][1]          =i;
                ordered_events[Nelements][2]          =element.delta_ticks;
                ordered_events[Nelements][3]          =element.Nrepetitions;
                Nelements++;
            }
        }

        if(Nelements>1) {

            // Sort with respect to time increasing, if times are equal then the destination index
            ordering                                      =new short[256];
            ordering_count                                =0;
            for(i=0;i<256;i++)
                ordering[i]                                   =i;
            for(i=0;i<Nelements-1;i++) {
                for(ii=(short)(i+1);ii<Nelements;ii++) {
                    boolean swap;

                    // Sorts by ascending time, then by destination index on a tie. Only ordering
                    // is permuted, and the rows stay where they are.
                    swap=ordered_events[ordering[i]][2]>ordered_events[ordering[ii]][2]||
                            (ordered_events[ordering[i]][2]==ordered_events[ordering[ii]][2]&&
                                    ordered_events[ordering[i]][0]>ordered_events[ordering[ii]][0]);

                    if(swap) {
                        short tmp                                     =ordering[i];
                        ordering[i]                                   =ordering[ii];
                        ordering[ii]                                  =tmp;
                    }
                }
            }


            // Adjust Time...time(j+1)=max(time(j),time(j+1));
            short max_time                                =(short)(ordered_events[ordering[0]][2]+ordered_events[ordering[0]][3]);
            for(i=1;i<Nelements;i++) {
                short ix1=ordering[i-1];
                short ix2=ordering[i];

                max_time=(short)Math.max(max_time,ordered_events[ix1][2]+ordered_events[ix1][3]);
                // Taken in time order, each element starts no earlier than the latest end (time
                // plus repetitions) of those before it. Example: A at 10 with 3 repetitions and B
                // at 11 gives B a time of 13.
                ordered_events[ix2][2]=(short)Math.max(ordered_events[ix2][2],max_time);
            }

            // Hand the edited time back into the module for all elements of interest
            for(i=0;i<Nelements;i++) {
                short delta,ix;

                // Rows of ordered_events were edited in place by sort position, so walking the
                // rows in collection order still writes each adjusted time back to its own
                // element.
                delta=ordered_events[i][2];
                ix   =ordered_events[i][1];
                m.element[ix].delta_ticks=delta;
            }


        }

        // ----------------
        // Holdoff the same destination...
        for(i=0;i<16;i++) {
            // Only destinations 0 to 15 are checked for holdoff.
            short min_time=0,ix                             =-1,cross_count=0;

            for(ii=0;ii<m.Nelements;ii++) {
                if(m.element[ii].destination_index==i) {
                    short time=m.element[ii].delta_ticks;
                    // Strict less-than keeps the first element found when several share the
                    // earliest time.
                    if(ix==-1||time<min_time) {
                        min_time=time;
                        ix=ii;
                    }
                    cross_count++;
                }
            }

            if(cross_count>1) {
                for(ii=0;ii<m.Nelements;ii++)
                    if(m.element[ii].destination_index==i&&ii!=ix) {
                        short time=(short)(m.element[ii].delta_ticks);
                        // Every other element on this destination is pushed to at least earliest
                        // time + repetitions + holdoff - 1, with holdoff at least 1. Example:
                        // earliest at 100 with 1 repetition and holdoff 5 gives 105. The others
                        // are measured only from the earliest, not from each other.
                        m.element[ii].delta_ticks=(short)Math.max(time,m.element[ix].delta_ticks+m.element[ix].Nrepetitions+Math.max(m.element[ix].holdoff_ticks,1)-1);
                    }
            }
        }
    }




}
