package gov.velvetro.controls.applications.TimeLineGenerator;

public class Compute {
    
  public static class FE_PLAYED_MODULE_S {
    short id;
    short state;
    short width;
    short is_ntf_on;
    short[] unused_shorts;
    short Nplacements;
    short Nelements;
    short[] placement;
    FE_PLAYED_ELEMENT_S element[];
    
    FE_PLAYED_MODULE_S() {
      id=state=width=is_ntf_on=Nplacements=Nelements=0;
      unused_shorts=new short[4];
      placement=null;
      element=null;
    }
    
    /**
     * Reads nothing and returns startIndex unchanged.
     */
    int expand(short[] values, int startIndex) {
      return(startIndex);
    }
    
    int getLength() {
      return(6);
    }
      
    short[] compress() {
      // Always six zero values.
      return new short[getLength()];
    }
  } 
  
   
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


    FE_PLAYED_TIMELINE_S(){
      status=id=state=length_of_supercycle=switching_length_of_supercycle=Nrepetitions=Nmodules=0;
      unused_shorts=new short[4];
      // Fixed room for 256 modules; the entries start as null.
      module=new FE_PLAYED_MODULE_S[256];
    }

    int expand(short[] values, int startIndex) {
      return(startIndex);
    }
    
    int getLength() {
      return(6);
    }
      
    short[] compress() {
      return new short[getLength()];
    }
    
  } // FE_PLAYED_TIMELINE_S
  
  public static class FE_BUFFER_S {
    FE_SAVED_TIMELINE_S saved_timeline;
    FE_RESOLVED_TIMELINE_S resolved_timeline;
    FE_PLAYED_TIMELINE_S played_timeline;
    FE_PLACED_ELEMENT_S placed_element[];
    FE_SHIFT_DIAGNOSTICS_S diagnostics[];
    short NactiveDevices;
    short is_active_device[];
    short diag_index;
    short max_diag_index;
    short Nelements;
    short played_mod_index;
    short cause_of_placement_failure;
    /**
     * Index 0 and 1 of each failure array are passed to the diagnostics as a pair.
     */
    short placement_failure_level[]=new short[2];
    short placement_failure_timeline[]=new short[2];
    short placement_failure_module[]=new short[2];
    short placement_failure_event[]=new short[2];
  }
  
  FE_PLAYING_PARAMETERS_S gPlayingParameters=null;
  short[] gBoosterPlacement=null;
  short[] gPrepulsePlacement=null;
  
    // Method to ensure that PrePulses and PreCycles are generated correctly.

    // Note this code is only applicable to the Booster.
  int automatic_prepulse_generation(short A, FE_BUFFER_S a_BUFFER) {
    
    FE_PLAYED_TIMELINE_S a_PTLN=a_BUFFER.played_timeline;
    short[] NEW_ATPG=gBoosterPlacement;
    
    FE_PLAYED_MODULE_S a_MOD;
    short E;
    short T;
    // -1 means no tick before a run has been seen yet.
    short TH=(short)-1;
    short CNT=(short)0;
    short S=(short)0;
    short M=(short)128; // Maximum Nesting.
    short[] PPP=gPrepulsePlacement;
    
    int rv=0;
    
    // Compute a placement for each prepulse.
    for (short m=0; m<a_PTLN.Nmodules; m++){
        a_MOD=a_PTLN.module[m];
        for (short i=0; i<a_MOD.Nelements; i++){
            E=a_MOD.element[i].destination_index;
            // Assume "real" events exist only for PreXX destinations
            // in the Booster.
            if (E<=2){
                for (short r=0; r<a_MOD.element[i].Nrepetitions; r++){
                    for (short p=0; p<a_MOD.Nplacements; p++){
                        // Each repetition is one tick later than the one before. With delta 3,
                        // placement 10 and 3 repetitions, ticks 13, 14 and 15 are marked. T must
                        // lie inside gBoosterPlacement.
                        T=(short)(a_MOD.element[i].delta_ticks+a_MOD.placement[p]+r);
                        NEW_ATPG[T]=a_MOD.element[i].event;
                    }
                }
            }
        }
    }
    
    
    int foundXX=0;
    // Each run of nonzero ticks is one prepulse, placed at the free tick just before it. With
    // ticks 5 to 7 set and tick 4 clear, TH is 4 and is stored when tick 8 is clear.
    for (short t=0; t<a_PTLN.length_of_supercycle; t++){
        if (NEW_ATPG[t]==0) {
            if (S>0) {
                if (TH!=-1) 
                    PPP[CNT++]=TH;
                TH=(short)-1;
                S=0;
            }
        }
        else if (NEW_ATPG[t]==18){
            // Extra event is used by NTF and does not represent a real PreXX event.
        }
        else {
            // A run starting at tick 0 has no tick before it, so TH stays -1 and the run is not
            // recorded when it ends; the check after the loop records it instead.
            if (t==0) 
                foundXX=1; // assume wrap-around prepulse.
            else if (NEW_ATPG[t-1]==0)
                TH=(short)(t-1);
            S++;
            if (S>=M)
                    rv=0;
        }
    }
    
    // The run at tick 0 is treated as wrapping from the end of the supercycle, so the last tick is
    // its placement, but only if that tick is free.
    if (foundXX==1 && NEW_ATPG[a_PTLN.length_of_supercycle-1]==0)
        PPP[CNT++]=(short)(a_PTLN.length_of_supercycle-1);
    
    if (rv==0 && CNT>0){
        // ADD PrePulses
        disp_log("Adding "+CNT+" PrePuses",0,1);
        add_modules(A, a_BUFFER,(short)-5,CNT,gPrepulsePlacement,a_BUFFER.played_timeline.length_of_supercycle);
    }
    
    return(rv);
  } // int automatic_prepulse_generation(short A, FE_BUFFER_S a_BUFFER)
    
    
  // This routine takes care of an individual timeline and all of its
  // components (both timelines and modules).
  int place_single_outer_timeline(short A){
    int status=0;
    // -1 marks the outer timeline and is used both as its level and as its buffer index.
    short L=-1;	// This is the level/depth of the current timeline.
    short M=0;	// This is the module/index of the current timeline.


    // Setup the local buffer to hold the timeline being worked work.
    int init=initialize_buffer(A, L, L, M);
    if (init!=0){
        return(1);
    }

    // For convenience, take a pointer to the timeline buffers.
    FE_BUFFER_S a_BUFFER=get_buffer(A,L);

    FE_RESOLVED_MODULE_S a_MOD;

    short AA, LL, MM;
    // Execute placement loop across all modules within the outer timeline.
    for (short m=0; status==0 && m<a_BUFFER.resolved_timeline.Nmodules; m++){

        // For convenience, take a pointer to the current module.
        a_MOD=a_BUFFER.resolved_timeline.module[m];

        // Inner modules are placed before the module that holds them, because expand_outer_buffer
        // copies the inner played timeline.
        if (a_MOD.is_inner_timeline!=0){
            AA=A;
            LL=L;
            MM=get_inner_index(AA,a_MOD.id);
            status=(MM<0) ? 1 : 0;
            if (status!=0)
                break;
            // Place all of the INNER modules within the outer timeline.
            status=place_inner_timelines(AA, LL, MM, m);
            if (status!=0)
                break;

            // Now place the outer MODULE.
            status=place_modules(AA, LL, MM, m);
        }
        else {

            // Now place the outer MODULE.
            status=place_modules(A, L, L, m);
        }
    }

    if (status==0){
        short TEMP_LENGTH=(short) a_BUFFER.resolved_timeline.length_of_supercycle;
        // Determine the switching_length_of_supercycle.
        for (short m=0; m<a_BUFFER.resolved_timeline.Nmodules; m++){
            a_MOD=a_BUFFER.resolved_timeline.module[m];
            FE_PLAYED_MODULE_S b_MOD=a_BUFFER.played_timeline.module[m];
            // The switching length is the largest of the supercycle length and each module's last
            // placement plus width plus overlap. A last placement of 100 with width 20 and overlap
            // 5 gives 125. Modules with no placements count as 0.
            TEMP_LENGTH=(short) Math.max(TEMP_LENGTH, 
                                (short) ( 
                                (b_MOD.Nplacements!=(short)0) ? 
                                (b_MOD.placement[b_MOD.Nplacements-1]+
                                a_MOD.supercycle_width+a_MOD.overlap_ticks) 
                                : 0));
        }
        a_BUFFER.resolved_timeline.switching_length_of_supercycle=TEMP_LENGTH;
        a_BUFFER.played_timeline.switching_length_of_supercycle=TEMP_LENGTH;
    }
    
    
    if (status==0){
        setup_globals();
        int rv=setup_boone_and_study(A, a_BUFFER);
        // Prepulses are generated only when setup_boone_and_study returns 0; setup_ntf runs either
        // way.
        status=(rv!=0) ? rv : automatic_prepulse_generation(A,a_BUFFER);
        setup_ntf(A,a_BUFFER);
    }
    
    return(status);
  } // int place_single_outer_timeline(short A)
  
  
  int place_inner_timelines(short A, short L, short M, short I){
    
    int status=0;

    int init=initialize_buffer(A, L, M, I);
    if (init!=0){
        return(0);
    }
    
    FE_BUFFER_S a_BUFFER=get_buffer(A,M);

    FE_RESOLVED_MODULE_S a_MOD;

    short AA, LL, MM;
    for (short m=0; status==0 && m<a_BUFFER.resolved_timeline.Nmodules; m++){
        a_MOD=a_BUFFER.resolved_timeline.module[m];
        if (a_MOD.is_inner_timeline!=0){
            AA=A;
            LL=M;
            MM=get_inner_index(AA,a_MOD.id);
            status=(M<0) ? 1 : 0;
            if (status!=0)
                break;

            // Place all of the INNER modules within the outer timeline.
            status=place_inner_timelines(AA, LL, MM, m);
            if (status!=0)
                break;

            // Now place the outer MODULE.
            status=place_modules(AA, LL, MM, m);
        }
        else {

            // Now place the outer MODULE.
            status=place_modules(A, M, M, m);
        }
    }
    
    return(status);
  } // int place_inner_timelines(short A, short L, short M, short I)
  
  
    // Places every repetition of module I of the timeline buffer L.
    // M is the buffer of the inner timeline when the module is one.
  int place_modules(short A, short L, short M, short I){
    int status=0;
    FE_BUFFER_S a_BUFFER=get_buffer(A,L);
    FE_BUFFER_S b_BUFFER=get_buffer(A,M);
    FE_RESOLVED_MODULE_S a_MOD=a_BUFFER.resolved_timeline.module[I];
     // Modules that are inactive or have no width return before played_mod_index is incremented,
     // so they use no played slot.
     FE_PLAYED_MODULE_S b_MOD=a_BUFFER.played_timeline.module[a_BUFFER.played_mod_index];
    // First determine the start_tick, end_tick of the active modules.
    if (a_MOD.is_module_active==(short)0){
        a_MOD.Nrepetitions=(short)0;
        // This module is not active so just return with success.
        return(0);
    }

    // Initialize the current module.

    a_MOD.Ninnermodules=(short)0;

    if (a_MOD.is_inner_timeline!=0){
        calculate_computed_attributes(a_MOD, new short[] {
            a_BUFFER.resolved_timeline.start_of_supercycle,
            a_BUFFER.resolved_timeline.length_of_supercycle,
            b_BUFFER.resolved_timeline.length_of_supercycle
        });
    }

    if (a_MOD.width<=0)
        return(1);

    // Let the placement begin
    short r;
    short TEMP_START_TICK=(short)(a_BUFFER.resolved_timeline.start_of_supercycle+a_MOD.start_tick);
    short TEMP_DELTA_TICKS=a_MOD.delta_ticks;
    short TEMP_N=a_MOD.Nrepetitions;
    short TEMP_PT=a_MOD.type_of_placement;

    short TEMP_END=a_MOD.end_tick;
    short TEMP_INNER=a_MOD.is_inner_timeline;

    // Last tick at which the module still fits. For type 1 it is measured from the supercycle
    // length, so length 200 and width 30 give 170; for other types it is measured from end_tick.
    short LAST=(TEMP_PT==1) ? 
        (short)(a_BUFFER.resolved_timeline.length_of_supercycle-a_MOD.supercycle_width) :
            (short)(TEMP_END-a_MOD.supercycle_width);

    short tick=(short)(TEMP_START_TICK);
    int timeline_ok=1;
    short CST[]={0};

    // Reset so that a failed first repetition leaves the count at 0.
    a_MOD.Nrepetitions=(short)0;
    for (r=0; timeline_ok==1 && r<TEMP_N; r++){

        // For examining why a placement may have failed.
        update_diagnostics(a_BUFFER,
                        (short)(0 /*ANALYZER_NO_ERROR*/),
                        (short)tick,(short)(-1),
                        (short)I,r,
                        (short)L,(short)M,(short)-1,(short)(TEMP_INNER!=(short)0 ? I : -1),
                        (short)I,(short)I,
                        (short)0,(short)0,(short)0);

        timeline_ok=0;
        // On success tick is already one delta past the placed tick, so the placed tick is tick
        // minus delta from here on.
        while(timeline_ok==0 && tick<=LAST){
            CST[0]=0;

            // Advance within the module: a failed placement moves on by CST[0],
            // a successful one by one delta.
            if (a_MOD.is_inner_timeline!=0){
                timeline_ok=place_single_timeline(a_BUFFER,b_BUFFER,I,tick,CST);
                if (timeline_ok==0){
                    tick+=CST[0];
                }
                else
                    tick+=TEMP_DELTA_TICKS;
            }
            else {
                timeline_ok=place_single_module(a_BUFFER,tick,M,I,CST);
                if (timeline_ok==0){
                    tick+=CST[0];
                }
                else
                    tick+=TEMP_DELTA_TICKS;
            }

            if (timeline_ok==0){

                // Record why this placement failed.
                update_diagnostics(a_BUFFER,
                        (short)a_BUFFER.cause_of_placement_failure,
                        (short)(-1),
                        (short)tick,
                        (short)I,r,
                        (short)a_BUFFER.placement_failure_level[0],
                        (short)a_BUFFER.placement_failure_level[1],
                        (short)a_BUFFER.placement_failure_timeline[0],
                        (short)a_BUFFER.placement_failure_timeline[1],
                        (short)a_BUFFER.placement_failure_module[0],
                        (short)a_BUFFER.placement_failure_module[1],
                        (short)a_BUFFER.placement_failure_event[0],
                        (short)a_BUFFER.placement_failure_event[1],
                        (short)1);

            }
        } // while

        if (timeline_ok==1){
            update_diagnostics(a_BUFFER,
                    (short)(0 /*ANALYZER_NO_ERROR*/),
                    (short)(-1),
                    (short)(tick-TEMP_DELTA_TICKS),
                    (short)I,r,
                    (short)L,(short)M,(short)-1,(short)(TEMP_INNER!=(short)0 ? I : -1),
                    (short)I,(short)I,
                    (short)0,(short)0,(short)1);
        }
        else {
            update_diagnostics(a_BUFFER,
                    (short)(5 /*ANALYZER_ERROR_NTF_OVERLOAD*/),
                    (short)(-1),
                    (short)tick,
                    (short)I,r,
                    (short)L,(short)M,(short)-1,(short)(TEMP_INNER!=(short)0  ? I : -1),
                    (short)I,(short)I,
                    (short)0,(short)0,(short)1);
        }

        // A failed first repetition gives status 2 only when A is neither 0 nor 1 with booting
        // set.
        if (timeline_ok==0 && r==(short)0){
            status=((A==1) & (gPlayingParameters.is_booting!=(short)0)) ? (short)0 
                :(A==0 ? 0 : 2);

        }
        else if (timeline_ok==0 && r!=(short)0){
            status=((A==1) & (gPlayingParameters.is_booting!=(short)0)) ? (short)0 
                :((A==1 && TEMP_PT!=(short)3) ? (short)2 : (short)0);

            TEMP_N=r;
        }
        else if (timeline_ok==1 && r==(short)0){
            TEMP_START_TICK=(short)(tick-TEMP_DELTA_TICKS);
        }

        if (timeline_ok==1){
            if (TEMP_PT==(short)2 && r==(short)0){
                // If the errors in the placement of the first repetition then "delta" is bad and
                // needs to be modified.  It might be modified later if this is an outer timeline
                // in the NTF.
                short CDT=(short)((TEMP_END-TEMP_START_TICK)/TEMP_N);
                if (CDT>0 && CDT<TEMP_DELTA_TICKS){
                    TEMP_N=(TEMP_DELTA_TICKS!=0) ? (short)((TEMP_END-TEMP_START_TICK)/TEMP_DELTA_TICKS) : (short)0;
                    CDT=(TEMP_N!=0) ? (short)((TEMP_END-TEMP_START_TICK)/TEMP_N) : (short)0;
                }
                // Keep the original delta.
                TEMP_DELTA_TICKS=(CDT>0) ? CDT : TEMP_DELTA_TICKS;
            }
            a_MOD.start_tick=TEMP_START_TICK;
            a_MOD.delta_ticks=TEMP_DELTA_TICKS;
            // Updated after every success, so it always equals the number placed so far.
            a_MOD.Nrepetitions=(short)(r+1);
            a_MOD.end_tick=(TEMP_PT==(short)1) ? tick : TEMP_END;
            a_MOD.total_tick=(short)(tick-TEMP_DELTA_TICKS+a_MOD.supercycle_width);

            a_MOD.played_index=a_BUFFER.played_mod_index;
            // NOW PLACE THIS TIMELINE into the PLAYED DATA STRUCTURES.
            if (a_MOD.is_inner_timeline==0){

                b_MOD.placement[b_MOD.Nplacements++]=(short)(tick-TEMP_DELTA_TICKS);
            }
            else {
                expand_outer_buffer(a_BUFFER,
                                    b_BUFFER,
                                    (short)(tick-TEMP_DELTA_TICKS),
                                    (short)a_BUFFER.played_mod_index,
                                    (r!=(short)0) ? (short)1 :(short)0);
                a_MOD.Ninnermodules=b_BUFFER.played_timeline.Nmodules;
            }
        }

    } // for (r=0; timeline_ok==1 && r<TEMP_N; r++)

   a_BUFFER.played_mod_index++;

   return(status);
  } // int place_modules(short A, short L, short M, short I)
    
} // Compute
