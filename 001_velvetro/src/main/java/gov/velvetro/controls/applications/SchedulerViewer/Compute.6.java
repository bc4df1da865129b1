package gov.velvetro.controls.applications.SchedulerViewer;

/**
 * The scratch arrays start null and are dereferenced by setup_boone_and_study. They must be
 * assigned before it runs, and gBoone and gStudy need at least 4096 entries because they are
 * cleared up to that index.
 */
public class Compute
{
  FE_PLAYING_PARAMETERS_S gPlayingParameters=null;

  FE_PLAYING_CONTROL_S gGlobalPlayingControl=null;

  short[] gLocation=null;
  short[] gPlacement=null;
  short[] gAvailable=null;
  short[] gPlaced=null;
  short[] gAvailableBoone=null;
  short[] gPlacedBoone=null;
  short[] gIsBoonePlaced=null;
  short[] gBoone=null;
  short[] gBoonePlacement=null;
  short[] gBoonePrePlacement=null;
  short[] gBooneFound=null;
  short[] gAvailableStudy=null;
  short[] gPlacedStudy=null;
  short[] gIsStudyPlaced=null;
  short[] gStudy=null;
  short[] gStudyPrePlacement=null;
  short[] gStudyPlacement=null;
  short[] gStudyFound=null;

    public static class FE_PLAYED_TIMELINE_S
    { short status=0;
      short id=0;
      short state=0;
      short length_of_supercycle=0;
      short Nrepetitions=0;
      short[] unused_shorts=new short[4];
      short Nmodules=0;
      FE_PLAYED_MODULE_S[] module=new FE_PLAYED_MODULE_S[256];

      short[] compress()
      { short[] p;

        p=new short[getLength()];
        return(p);
       }
      int expand(short[] p,int start){

        return(start);
       }
      int getLength(){
       return(6);
      }
    }

    public static class FE_BUFFER_S
    { FE_SAVED_TIMELINE_S saved_timeline=null;
      FE_RESOLVED_TIMELINE_S resolved_timeline=null;
      FE_PLAYED_TIMELINE_S played_timeline=null;
      FE_PLACED_ELEMENT_S[] placed_element=null;
      FE_SHIFT_DIAGNOSTICS_S[] diagnostics=null;
      short[] is_active_device=null;
      short NactiveDevices=0;
      short diag_index=0;
      short max_diag_index=0;
      short Nelements=0;
      short played_mod_index=0;
      short cause_of_placement_failure=0;
      short[] placement_failure_level=new short[2];
      short[] placement_failure_timeline=new short[2];
      short[] placement_failure_module=new short[2];
      short[] placement_failure_event=new short[2];
    }

    /**
     * Places MiniBooNE and then Study pulses into the played timeline and stores the resulting
     * duty and rates in gPlayingParameters. Returns 2 on a rate-constraint failure outside booster
     * booting, otherwise 0. flag 1 marks a booster cycle.
     */
    int setup_boone_and_study(short flag,FE_BUFFER_S b)
    { int result=0;
      FE_PLAYED_TIMELINE_S played_timeline=b.played_timeline;

      short max_booster_rate=gPlayingParameters.max_booster_rate;
      short max_boone_rate=gPlayingParameters.max_boone_rate;
      short boone_tag=gPlayingParameters.boone_tag;
      // Bits 0-6 give a pulse limit of 0-127. The other flags keep their bit value (for example
      // 0x0100), so test them only with != 0.
      short boone_pulse_limit=(short)(boone_tag & 0x007f);
      short small_boone=(short)(boone_tag & 0x0080);
      short boone_enable=(short)(boone_tag & 0x0100);
      short boone_spread=(short)(boone_tag & 0x0400);
      short boone_cluster=(short)(boone_tag & 0x0800);
      short desired_boone_rate=gPlayingParameters.desired_boone_rate;

      short max_study_rate=gPlayingParameters.max_study_rate;
      short study_tag=gPlayingParameters.study_tag;
      short study_pulse_limit=(short)(study_tag & 0x007f);
      short small_study=(short)(study_tag & 0x0080);
      short study_enable=(short)(study_tag & 0x0100);
      short study_spread=(short)(study_tag & 0x0400);
      short study_cluster=(short)(study_tag & 0x0800);
      short desired_study_rate=gPlayingParameters.desired_study_rate;
      // Bit 15 makes fix_module_15 equal to -32768 after the short cast, so test it only with !=
      // 0.
      short fix_module_14=(short)(study_tag & 0x4000);
      short fix_module_15=(short)(study_tag & 0x8000);

      // Low nibble is the MiniBooNE offset and the next nibble the Study offset, each 0-15. For
      // example 0x25 gives 5 and 2. unused[4] and unused[5] hold a 15-bit spacing plus an
      // auto-spacing flag in bit 15.
      short boone_placement_offset=(short)((gPlayingParameters.unused[3] & 0x00000f)/1);
      short study_placement_offset=(short)((gPlayingParameters.unused[3] & 0x0000f0)/16);
      short boone_spacing=(short)(gPlayingParameters.unused[4] & 0x007fff);
      short boone_auto_spacing=(short)((gPlayingParameters.unused[4] & 0x008000)/32768);
      short study_spacing=(short)(gPlayingParameters.unused[5] & 0x007fff);
      short study_auto_spacing=(short)((gPlayingParameters.unused[5] & 0x008000)/32768);

      short B_placed=(short)0;
      short S_placed=(short)0;
      short boone_used=(short)0;
      short study_used=(short)0;

      short SC=played_timeline.length_of_supercycle;
      short Nmodules=played_timeline.Nmodules;

      // Pulse counts are rate*SC/1500, truncated toward zero. For example rate 15 and SC 200 give
      // 2.
      short max_booster_pulses=(short)(int)((float)(max_booster_rate * SC)/1500.0);
      short max_boone_pulses=(short)(int)((float)(max_boone_rate * SC)/1500.0);
      short target_boone_pulses=(short)(int)((float)(desired_boone_rate * SC)/1500.0);
      short max_study_pulses=(short)(int)((float)(max_study_rate * SC)/1500.0);
      short target_study_pulses=(short)(int)((float)(desired_study_rate * SC)/1500.0);

      int spare=0;
      short initial_boone_pulses=target_boone_pulses;
      short initial_study_pulses=target_study_pulses;

      short[] gLocation=this.gLocation;
      short[] gPlacement=this.gPlacement;
      short[] gAvailableBoone=this.gAvailableBoone;
      short[] gPlacedBoone=this.gPlacedBoone;
      short[] gIsBoonePlaced=this.gIsBoonePlaced;
      short[] gBoone=this.gBoone;
      short[] gBoonePrePlacement=this.gBoonePrePlacement;
      short[] gBoonePlacement=this.gBoonePlacement;
      short[] gBooneFound=this.gBooneFound;
      short[] gAvailableStudy=this.gAvailableStudy;
      short[] gPlacedStudy=this.gPlacedStudy;
      short[] gIsStudyPlaced=this.gIsStudyPlaced;
      short[] gStudy=this.gStudy;
      short[] gStudyPlacement=this.gStudyPlacement;
      short[] gStudyPrePlacement=this.gStudyPrePlacement;
      short[] gStudyFound=this.gStudyFound;

      // One-element array so the count can be passed to and filled by the calls. The split steps
      // below overwrite it.
      short modules[]={0};
      // Equals the 4096 entries cleared in gBoone and gStudy. Slot indices are taken modulo this
      // value.
      int max_placements=4096;
      short[] selected_module=new short[256];
      short[] module_enabled=new short[256];
      int is_booster_cycle=flag == 1 ? 1 : 0;
      short is_booting=gPlayingParameters.is_booting;

      short total_booster_pulses=(short)(count_events(flag,b,(short)0,(short)0) +
                                         count_events(flag,b,(short)1,(short)0) +
                                         count_events(flag,b,(short)2,(short)0));

      short total_boone_pulses=(short)(count_events(flag,b,(short)1,(short)29) +
                                       count_events(flag,b,(short)2,(short)29));

      short total_study_pulses=(short)(count_events(flag,b,(short)1,(short)23) +
                                       count_events(flag,b,(short)2,(short)23));

//    Check total booster, miniboone and study rates against maximum allowed rates.

      int booster_rate_invalid=total_booster_pulses > max_booster_pulses ? 1 : 0;
      int boone_rate_invalid=boone_enable != 0 &&
                        total_boone_pulses > Math.min(target_boone_pulses,max_boone_pulses) ? 1 : 0;
      int study_rate_invalid=study_enable != 0 &&
                        total_study_pulses > Math.min(target_study_pulses,max_study_pulses) ? 1 : 0;

      for(short i=0;i<256;i++) {
       module_enabled[i]=0;
       selected_module[i]=0;
      }

      if(booster_rate_invalid != 0){
       disp_log("BOOSTER CONSTRAINT FAILURE : Generated "+total_booster_pulses+
                "  > Maximum "+max_booster_pulses,0,1);
       // Returns 2 unless this is a booster cycle while booting; in that case placement continues
       // despite the failure.
       if(is_booster_cycle == 0 || is_booting == 0)return(2);
      }
      else if(boone_rate_invalid != 0){
       disp_log("MINIBOONE CONSTRAINT FAILURE : Generated "+total_boone_pulses+
                "  > Maximum "+target_boone_pulses,0,1);
       if(is_booster_cycle == 0 || is_booting == 0)return(2);
      }
      else if(study_rate_invalid != 0){
       disp_log("STUDY CONSTRAINT FAILURE : Generated "+total_study_pulses+
                "  > Maximum "+target_study_pulses,0,1);
       if(is_booster_cycle == 0 || is_booting == 0)return(2);
      }

//    Pulses still to be placed, limited by the maximum possible rates.

      short boone_limit=(short)Math.min(target_boone_pulses,max_boone_pulses);
      short study_limit=(short)Math.min(target_study_pulses,max_study_pulses);
      short remaining_boone=(short)(boone_limit-total_boone_pulses);
      short remaining_study=(short)(study_limit-total_study_pulses);
      // booster_placed starts at the pulses already present and grows with every placement. Every
      // placement loop stops at max_booster_pulses, so MiniBooNE and Study share one booster
      // budget.
      short booster_placed=total_booster_pulses;

      if(boone_enable != 0 && remaining_boone > 0 && (boone_spread != 0 || boone_cluster != 0)){
       short i=0;

//     Initialize arrays used to place MiniBooNE modules.

       for(short j=0;j<4096;j++)gBoone[j]=0;

       order_module_placement(flag,b,modules,gLocation,gPlacement);

//     Calculate the number of available modules

       for(;i<modules[0];i++){
        // One-element arrays carry values into and out of the call; they are copied back below.
        short[] place={gPlacedBoone[i]};
        short[] find={gBooneFound[i]};
        short[] placed_here={gIsBoonePlaced[i]};

        gAvailableBoone[i]=(short)(get_available_boone(flag,b,i,modules[0],gLocation,gPlacement,
                                   played_timeline.length_of_supercycle,place,find,placed_here)
                                   -boone_placement_offset);

        gPlacedBoone[i]=place[0];
        gBooneFound[i]=find[0];
        gIsBoonePlaced[i]=placed_here[0];
       }
      }

//    Spread MiniBooNE pulses.

      if(boone_enable != 0 && boone_spread != 0 && remaining_boone > 0){
       // Round-robin placement: each pass gives at most one pulse per module. A pass that places
       // nothing leaves placement_done at 1 and ends the loop.
       int placement_done=0;
       short boone_next=0;
       int trigger=0;

//     Selected and valid modules from which MiniBooNE pulses can be placed.

       get_selected_modules(flag,b,(short)0,selected_module);
       int i_check=0;

       for(short j=0;j<played_timeline.Nmodules;j++){
        module_enabled[j]=selected_module[j] != 0 && is_valid_module(played_timeline.module[j]) != 0
                          ? (short)1 : (short)0;
       }

       // boone_used is still 0 here, so booster_offset is -booster_placed, and boone_used
       // afterwards equals the pulses placed in this step. Example: 40 before and 3 placed gives
       // 43, so boone_used = -40 + 43 = 3.
       short booster_offset=(short)(boone_used-booster_placed);

       while(boone_next < remaining_boone && placement_done == 0){
        placement_done=1;

        for(short j=0;j<modules[0] && boone_next < remaining_boone;j++){
         short mod_no=gLocation[2*j+0];
         // gIsBoonePlaced[j] of 0 makes max_placement 0, so that module is skipped. A module also
         // takes no more than boone_pulse_limit minus the pulses already found there.
         short max_placement=(short)(gAvailableBoone[j] * gIsBoonePlaced[j]);
         int is_next_module=booster_placed < max_booster_pulses &&
                            module_enabled[mod_no] != 0 &&
                            gBoone[j] < max_placement &&
                            gBoone[j] < boone_pulse_limit - gBooneFound[j] ? 1 : 0;

         gBoone[j]=is_next_module != 0 ? (short)(gBoone[j]+1) : gBoone[j];
         boone_next=is_next_module != 0 ? (short)(boone_next+1) : boone_next;
         placement_done=placement_done != 0 && is_next_module == 0 ? 1 : 0;

         if(is_next_module != 0){
          short slot=(short)((boone_next-1) % max_placements);

          booster_placed++;

          // Pulses in one module take consecutive positions from its start. Slots follow placement
          // order and wrap at max_placements.
          gBoonePlacement[slot]=(short)(gPlacedBoone[j]+gBoone[j]-1);
         }
        }
       }

       remaining_boone-=boone_next;
       boone_used=(short)(booster_offset+booster_placed);
       // The entry just past the last module (index Nmodules) gets fix_module_14 only once all
       // MiniBooNE pulses are placed.
       module_enabled[played_timeline.Nmodules]=fix_module_14 != 0 && remaining_boone <= 0 ? (short)1 : (short)0;

//     Before resetting gBoone[], save values in gBoonePrePlacement[].

       B_placed=boone_next;

       for(short j=0;j<B_placed;j++)gBoonePrePlacement[j]=gBoonePlacement[j];

       if(boone_cluster == 0 || remaining_boone <= 0){
        add_modules(flag,b,(short)-1,B_placed,gBoonePrePlacement,played_timeline.length_of_supercycle);
       }

       String str2="PLACEMENT : "+B_placed+" MiniBoone Pulses Placed";

       if(boone_cluster == 0 || remaining_boone <= 0){
        disp_log(str2,0,1);
       }
      }

//    Cluster MiniBooNE pulses.

      if(boone_enable != 0 && boone_cluster != 0 && remaining_boone > 0){
       short boone_next=0;
       int trigger=0;
       int placement_done=0;

//     Calculate the starting location and number of unused modules.

       for(short j=0;j<modules[0]+1;j++){
        // Walk from modules[0] down to 0 so each entry reads entry i-1 while it still holds the
        // values left by the earlier step; in ascending order i-1 would already be overwritten.
        // Each free gap then starts right after the pulses placed in the module before it.
        short i=(short)(modules[0]-j);
        gPlacedBoone[i]=i == 0 ? (short)0 : (short)(gPlacedBoone[i-1]+gBoone[i-1]);
        // Index 0 is clamped at 0 here; the Study version below does not clamp it.
        gAvailableBoone[i]=i == 0 ? (short)Math.max(gPlacement[i]-boone_placement_offset,0)
                                  : (short)(gAvailableBoone[i-1]-gBoone[i-1]);
       }

       // With no modules, the whole supercycle minus the offset forms one gap.
       if(modules[0] == 0){
        gPlacedBoone[0]=0;
        gAvailableBoone[0]=(short)(played_timeline.length_of_supercycle-boone_placement_offset);
       }

//     Split the free space into sections of fixed spacing.

       if(boone_auto_spacing != 0 || boone_spacing > 0){
        // min_spacing is 3 + 2*offset, for example 7 for offset 2. Auto spacing is
        // pulse_limit*SC/remaining, clamped to [min_spacing, SC]; for example limit 4, SC 100 and
        // remaining 8 give 50. remaining_boone is > 0 here, so the division is defined.
        short min_spacing=(short)(3+2*boone_placement_offset);
        short spacing=boone_auto_spacing != 0
                      ? (short)Math.min(Math.max(boone_pulse_limit * SC / remaining_boone,min_spacing),SC)
                      : (short)Math.max(boone_spacing,min_spacing);
        // The gaps are copied out first because the split rewrites gAvailableBoone and
        // gPlacedBoone in place, and full_modules can run ahead of j.
        short[] gAvailable=this.gAvailable;
        short[] gPlaced=this.gPlaced;
        short full_modules=0;
        short k=0;

        // The chosen spacing is reported back through unused[6]. The Study step uses unused[7].
        gPlayingParameters.unused[6]=spacing;

        for(;k<modules[0]+1;k++){
         gAvailable[k]=gAvailableBoone[k];
         gPlaced[k]=gPlacedBoone[k];
        }

        for(short j=0;j<modules[0]+1;j++){
         // Each gap is split into ceil(available/spacing) sections. Example: available 25 and
         // spacing 10 give 3 sections at +0, +10 and +20, sized 10-offset, 10-offset and 5. The
         // last section has no offset taken off.
         int const_div=gAvailable[j] % spacing != 0 ? 1 : 0;
         short divisions=(short)(gAvailable[j]/spacing+const_div);

         if(gAvailable[j] > 0 && divisions > 0){
          for(short i=0;i<divisions;i++){
           gAvailableBoone[full_modules]=i < divisions-1
                                         ? (short)(spacing-boone_placement_offset)
                                         : (short)(gAvailable[j]-i*spacing);

           gPlacedBoone[full_modules]=(short)(gPlaced[j]+i*spacing);

           // The section count is capped at 4095, so further sections overwrite the last slot
           // rather than run past the arrays.
           full_modules=(short)Math.min(full_modules+1,max_placements-1);
          }
         }
        }

        // modules[0] becomes the last section index, because the cluster loops run to modules[0]
        // inclusive. If no section was made, the count is kept.
        modules[0]=full_modules > 0 ? (short)(full_modules-1) : modules[0];
       }

//     Initialize arrays used to place MiniBooNE modules.

       for(short j=0;j<4096;j++)gBoone[j]=0;

//     Place MiniBooNE pulses.

       short extra_pulses;
       short count_single;

       // With small_boone set, an accepted module counts as 1 pulse inside the pass and its other
       // module_pulses-1 are added when the pass ends. The inner remaining_boone test therefore
       // sees a smaller count, and more modules can be accepted per pass. Without it,
       // module_pulses are counted at once.
       for(;boone_next < remaining_boone && placement_done == 0;
            boone_next+=count_single != 0 ? extra_pulses : (short)0){
        extra_pulses=0;
        count_single=small_boone;
        placement_done=1;

        for(short j=0;j<modules[0]+1 && boone_next < remaining_boone;j++){
         short offset=boone_placement_offset;
         int bucket=3;
         short spread_pulses=(short)(bucket+offset);
         // With spread set, a cluster spans spread_pulses + boone_pulse_limit - 1 positions.
         // Example: offset 1 and limit 4 give spread_pulses 4 and spread_span 7.
         short spread_span=boone_spread != 0 ? (short)(spread_pulses+boone_pulse_limit-1) : spread_pulses;
         short max_placement=(short)Math.min(Math.max(gAvailableBoone[j]-spread_span*(gBoone[j]/spread_pulses),0),
                                             Math.max(boone_pulse_limit,spread_pulses));
         short module_pulses=boone_spread != 0
                             ? (short)Math.min(Math.max(gAvailableBoone[j]-spread_pulses+1
                                               -spread_span*(gBoone[j]/spread_pulses),0),
                                               boone_pulse_limit)
                             : (short)1;
         // Each accepted cluster uses bucket (3) booster pulses, so this accepts only while
         // booster_placed + 3 <= max_booster_pulses. It also needs spread_pulses of free space
         // left in the section.
         int is_next_module=booster_placed < max_booster_pulses-bucket+1 &&
                            gAvailableBoone[j] >= spread_pulses &&
                            gBoone[j] <= gAvailableBoone[j]-spread_pulses &&
                            max_placement >= spread_pulses ? 1 : 0;

         gBoone[j]=is_next_module != 0 ? (short)(gBoone[j]+spread_pulses) : gBoone[j];
         boone_next=is_next_module != 0
                    ? (count_single != 0 ? (short)(boone_next+1) : (short)(boone_next+module_pulses))
                    : boone_next;
         placement_done=placement_done != 0 && is_next_module == 0 ? 1 : 0;
         booster_placed+=is_next_module != 0 ? bucket : 0;
         extra_pulses+=is_next_module != 0 ? (short)(module_pulses-1) : (short)0;
        }
       }

//     Record placed MiniBooNE modules.

       short book_next_module=0;

       for(short j=0;j<modules[0]+1;j++){
        if(gBoone[j] > 0){
         short offset=boone_placement_offset;
         short spread_pulses=(short)(3+offset);
         short spread_span=boone_spread != 0 ? (short)(spread_pulses+boone_pulse_limit-1) : spread_pulses;
         short divisions=(short)(gBoone[j]/spread_pulses);
         short available=gAvailableBoone[j];
         // If the clusters fit, they are spaced evenly: gap = space/(n+1) and start = (space %
         // (n+1))/2. Example: available 30, 2 clusters, span 7 gives space 16, gap 5, start 0, so
         // placements fall at offset+5 and offset+17 from the section start.
         short fill=(short)(available-divisions*spread_span);
         int fits=fill >= 0 ? 1 : 0;
         short boone_divisions=fits != 0 ? divisions : (short)(divisions-1);
         short space=(short)(available-boone_divisions*spread_span);
         short gap=fits != 0 ? (short)(space/(boone_divisions+1)) : (short)0;
         short start=fits != 0 ? (short)(space % (boone_divisions+1)/2) : (short)(spread_span+fill);
         short k=0;

         // If the clusters do not fit, one is booked at the section start and the remaining
         // divisions-1 follow back to back, with no gap, from spread_span+fill.
         if(fits == 0){
          short slot=book_next_module;
          book_next_module++;
          gBoonePlacement[(short)(slot % max_placements)]=(short)(gPlacedBoone[j]+offset);
         }

         while(k < boone_divisions){
          gBoonePlacement[(short)(book_next_module % max_placements)]=(short)(gPlacedBoone[j]+start+gap+offset
                                                                       +k*(gap+spread_span));
          k++;
          book_next_module++;
         }
        }
       }

       // book_next_module counts clusters booked. If the shortfall is positive, the spread pulses
       // (B_placed) are added back to remaining_boone and boone_used is taken off booster_placed,
       // because those spread pulses are then not committed (see the add_modules call guarded by
       // remaining_boone <= 0 below).
       short shortfall=(short)(remaining_boone-book_next_module);
       remaining_boone=(short)(shortfall+(shortfall <= 0 ? (short)0 : B_placed));
       booster_placed-=remaining_boone <= 0 ? (short)0 : boone_used;

       // Entries Nmodules and Nmodules+1 get the fix flags once all pulses are booked; otherwise
       // entry Nmodules is forced on.
       if(remaining_boone <= 0){
        short last=played_timeline.Nmodules;
        module_enabled[last]=fix_module_14;
        module_enabled[last+1]=fix_module_15;
       }
       else{
        module_enabled[played_timeline.Nmodules]=1;
       }

       if(boone_spread != 0 && remaining_boone <= 0){
        add_modules(flag,b,(short)-1,B_placed,gBoonePrePlacement,played_timeline.length_of_supercycle);
       }

       // Cluster modules are committed with code -2 even when a shortfall remains.
       add_modules(flag,b,(short)-2,book_next_module,gBoonePlacement,played_timeline.length_of_supercycle);

       String str2="PLACEMENT : "+B_placed+" MiniBoone Pulses Placed";

       if(boone_cluster == 0 || remaining_boone <= 0){
        disp_log(str2,0,1);
       }

       disp_log("PLACEMENT : "+book_next_module+" MiniBoone Modules Placed",0,1);
      }

//    Cluster and spread MiniBooNE pulses.

      if(boone_enable != 0 && remaining_boone > 0 && booster_placed < max_booster_pulses &&
         boone_spread != 0 && boone_cluster != 0){
       short i=0;

//     Initialize arrays used to place MiniBooNE modules.

       for(short j=0;j<4096;j++)gBoone[j]=0;

       order_module_placement(flag,b,modules,gLocation,gPlacement);

       for(;i<modules[0];i++){
        short[] place={gPlacedBoone[i]};
        short[] find={gBooneFound[i]};
        short[] placed_here={gIsBoonePlaced[i]};

        gAvailableBoone[i]=(short)(get_available_boone(flag,b,i,modules[0],gLocation,gPlacement,
                                   played_timeline.length_of_supercycle,place,find,placed_here)
                                   -boone_placement_offset);

        gPlacedBoone[i]=place[0];
        gBooneFound[i]=find[0];
        gIsBoonePlaced[i]=placed_here[0];
       }
      }

      if(boone_enable != 0 && boone_spread != 0 && boone_cluster != 0 && remaining_boone > 0 &&
         booster_placed < max_booster_pulses){
       int placement_done=0;
       short boone_next=0;

//     Selected and valid modules from which MiniBooNE pulses can be placed.

       get_selected_modules(flag,b,(short)0,selected_module);
       int trigger=0;

       for(short j=0;j<Nmodules;j++){
        module_enabled[j]=selected_module[j] != 0 && is_valid_module(played_timeline.module[j]) != 0
                          ? (short)1 : (short)0;
       }

       while(boone_next < remaining_boone && placement_done == 0){
        placement_done=1;

        for(short j=0;j<modules[0] && boone_next < remaining_boone;j++){
         short mod_no=gLocation[2*j+0];
         short max_placement=(short)(gAvailableBoone[j] * gIsBoonePlaced[j]);
         int is_next_module=booster_placed < max_booster_pulses &&
                            module_enabled[mod_no] != 0 &&
                            gBoone[j] < max_placement &&
                            gBoone[j] < boone_pulse_limit - gBooneFound[j] ? 1 : 0;

         gBoone[j]=is_next_module != 0 ? (short)(gBoone[j]+1) : gBoone[j];
         boone_next=is_next_module != 0 ? (short)(boone_next+1) : boone_next;
         placement_done=placement_done != 0 && is_next_module == 0 ? 1 : 0;

         if(is_next_module != 0){
          short slot=(short)((boone_next-1) % max_placements);

          booster_placed++;

          gBoonePlacement[slot]=(short)(gPlacedBoone[j]+gBoone[j]-1);
         }
        }
       }

       remaining_boone-=boone_next;
       module_enabled[played_timeline.Nmodules]=fix_module_14;

       // This retry always commits its spread pulses and does not check what remains.
       add_modules(flag,b,(short)-1,boone_next,gBoonePlacement,played_timeline.length_of_supercycle);

       disp_log("PLACEMENT : "+boone_next+" MiniBoone Pulses Placed",0,1);
      }

//    Place Study modules.

      if(study_enable != 0 && remaining_study > 0 && (study_spread != 0 || study_cluster != 0)){
       short i=0;

//     Initialize arrays used to place Study modules.

       for(short j=0;j<4096;j++)gStudy[j]=0;

       order_module_placement(flag,b,modules,gLocation,gPlacement);

//     Calculate the number of available modules

       for(;i<modules[0];i++){
        short[] place={gPlacedStudy[i]};
        short[] find={gStudyFound[i]};
        short[] placed_here={gIsStudyPlaced[i]};

        gAvailableStudy[i]=(short)(get_available_study(flag,b,i,modules[0],gLocation,gPlacement,
                                   played_timeline.length_of_supercycle,place,find,placed_here)
                                   -study_placement_offset);

        gPlacedStudy[i]=place[0];
        gStudyFound[i]=find[0];
        gIsStudyPlaced[i]=placed_here[0];
       }
      }

//    Spread Study pulses.

      if(study_enable != 0 && study_spread != 0 && remaining_study > 0){
       int placement_done=0;
       short study_next=0;
       int trigger=0;

//     Selected and valid modules from which Study pulses can be placed.

       get_selected_modules(flag,b,(short)0,selected_module);
       int i_check=0;

       for(short j=0;j<Nmodules;j++){
        module_enabled[j]=selected_module[j] != 0 && is_valid_module(played_timeline.module[j]) != 0
                          ? (short)1 : (short)0;
       }

       short booster_offset=(short)(study_used-booster_placed);

       while(study_next < remaining_study && placement_done == 0){
        placement_done=1;

        for(short j=0;j<modules[0] && study_next < remaining_study;j++){
         short mod_no=gLocation[2*j+0];
         short max_placement=(short)(gAvailableStudy[j] * gIsStudyPlaced[j]);
         int is_next_module=booster_placed < max_booster_pulses &&
                            module_enabled[mod_no] != 0 &&
                            gStudy[j] < max_placement &&
                            gStudy[j] < study_pulse_limit - gStudyFound[j] ? 1 : 0;

         gStudy[j]=is_next_module != 0 ? (short)(gStudy[j]+1) : gStudy[j];
         study_next=is_next_module != 0 ? (short)(study_next+1) : study_next;
         placement_done=placement_done != 0 && is_next_module == 0 ? 1 : 0;

         if(is_next_module != 0){
          short slot=(short)((study_next-1) % max_placements);

          booster_placed++;

          gStudyPlacement[slot]=(short)(gPlacedStudy[j]+gStudy[j]-1);
         }
        }
       }

       remaining_study-=study_next;
       study_used=(short)(booster_offset+booster_placed);

//     Before resetting gStudy[], save values in gStudyPrePlacement[].

       S_placed=study_next;

       for(short j=0;j<S_placed;j++)gStudyPrePlacement[j]=gStudyPlacement[j];

       if(remaining_study <= 0){
        add_modules(flag,b,(short)-3,S_placed,gStudyPrePlacement,played_timeline.length_of_supercycle);
       }

       String str2="PLACEMENT : "+S_placed+" Study Pulses Placed";

       if(remaining_study <= 0){
        disp_log(str2,0,1);
       }
      }

//    Cluster Study pulses.

      if(study_enable != 0 && study_cluster != 0 && remaining_study > 0){
       short study_next=0;
       int trigger=0;
       int placement_done=0;

//     Calculate the starting location and number of unused modules.

       for(short j=0;j<modules[0]+1;j++){
        short i=(short)(modules[0]-j);
        gPlacedStudy[i]=i == 0 ? (short)0 : (short)(gPlacedStudy[i-1]+gStudy[i-1]);
        // Unlike MiniBooNE, this value is not clamped at 0, so a large offset can make it
        // negative.
        gAvailableStudy[i]=i == 0 ? (short)(gPlacement[i]-study_placement_offset)
                                  : (short)(gAvailableStudy[i-1]-gStudy[i-1]);
       }

       if(modules[0] == 0){
        gPlacedStudy[0]=0;
        gAvailableStudy[0]=(short)(played_timeline.length_of_supercycle-study_placement_offset);
       }

//     Split the free space into sections of fixed spacing.

       if(study_auto_spacing != 0 || study_spacing > 0){
        short min_spacing=(short)(3+2*study_placement_offset);
        short spacing=study_auto_spacing != 0
                      ? (short)Math.min(Math.max(study_pulse_limit * SC / remaining_study,min_spacing),SC)
                      : (short)Math.max(study_spacing,min_spacing);
        short[] gAvailable=this.gAvailable;
        short[] gPlaced=this.gPlaced;
        short full_modules=0;
        short k=0;

        gPlayingParameters.unused[7]=spacing;

        for(;k<modules[0]+1;k++){
         gAvailable[k]=gAvailableStudy[k];
         gPlaced[k]=gPlacedStudy[k];
        }

        for(short j=0;j<modules[0]+1;j++){
         int const_div=gAvailable[j] % spacing != 0 ? 1 : 0;
         short divisions=(short)(gAvailable[j]/spacing+const_div);

         if(gAvailable[j] > 0 && divisions > 0){
          for(short i=0;i<divisions;i++){
           gAvailableStudy[full_modules]=i < divisions-1
                                         ? (short)(spacing-study_placement_offset)
                                         : (short)(gAvailable[j]-i*spacing);

           gPlacedStudy[full_modules]=(short)(gPlaced[j]+i*spacing);

           full_modules=(short)Math.min(full_modules+1,max_placements-1);
          }
         }
        }

        modules[0]=full_modules > 0 ? (short)(full_modules-1) : modules[0];
       }

//     Initialize arrays used to place Study modules.

       for(short j=0;j<4096;j++)gStudy[j]=0;

//     Place Study pulses.

       short extra_pulses;
       short count_single;

       for(;study_next < remaining_study && placement_done == 0;
            study_next+=count_single != 0 ? extra_pulses : (short)0){
        extra_pulses=0;
        count_single=small_study;
        placement_done=1;

        for(short j=0;j<modules[0]+1 && study_next < remaining_study;j++){
         short offset=study_placement_offset;
         int bucket=3;
         short spread_pulses=(short)(bucket+offset);
         short spread_span=study_spread != 0 ? (short)(spread_pulses+study_pulse_limit-1) : spread_pulses;
         short max_placement=(short)Math.min(Math.max(gAvailableStudy[j]-spread_span*(gStudy[j]/spread_pulses),0),
                                             Math.max(study_pulse_limit,spread_pulses));
         short module_pulses=study_spread != 0
                             ? (short)Math.min(Math.max(gAvailableStudy[j]-spread_pulses+1
                                               -spread_span*(gStudy[j]/spread_pulses),0),
                                               study_pulse_limit)
                             : (short)1;
         int is_next_module=booster_placed < max_booster_pulses-bucket+1 &&
                            gAvailableStudy[j] >= spread_pulses &&
                            gStudy[j] <= gAvailableStudy[j]-spread_pulses &&
                            max_placement >= spread_pulses ? 1 : 0;

         gStudy[j]=is_next_module != 0 ? (short)(gStudy[j]+spread_pulses) : gStudy[j];
         study_next=is_next_module != 0
                    ? (count_single != 0 ? (short)(study_next+1) : (short)(study_next+module_pulses))
                    : study_next;
         placement_done=placement_done != 0 && is_next_module == 0 ? 1 : 0;
         booster_placed+=is_next_module != 0 ? bucket : 0;
         extra_pulses+=is_next_module != 0 ? (short)(module_pulses-1) : (short)0;
        }
       }

//     Record placed Study modules.

       short book_next_module=0;

       for(short j=0;j<modules[0]+1;j++){
        if(gStudy[j] > 0){
         short offset=study_placement_offset;
         short spread_pulses=(short)(3+offset);
         short spread_span=study_spread != 0 ? (short)(spread_pulses+study_pulse_limit-1) : spread_pulses;
         short divisions=(short)(gStudy[j]/spread_pulses);
         short available=gAvailableStudy[j];
         short fill=(short)(available-divisions*spread_span);
         int fits=fill >= 0 ? 1 : 0;
         short study_divisions=fits != 0 ? divisions : (short)(divisions-1);
         short space=(short)(available-study_divisions*spread_span);
         short gap=fits != 0 ? (short)(space/(study_divisions+1)) : (short)0;
         short start=fits != 0 ? (short)(space % (study_divisions+1)/2) : (short)(spread_span+fill);
         short k=0;

         if(fits == 0){
          short slot=book_next_module;
          book_next_module++;
          gStudyPlacement[(short)(slot % max_placements)]=(short)(gPlacedStudy[j]+offset);
         }

         while(k < study_divisions){
          gStudyPlacement[(short)(book_next_module % max_placements)]=(short)(gPlacedStudy[j]+start+offset+gap
                                                                       +k*(gap+spread_span));
          k++;
          book_next_module++;
         }
        }
       }

       // Same rollback rule as for MiniBooNE: uncommitted spread pulses go back into
       // remaining_study.
       short shortfall=(short)(remaining_study-book_next_module);
       remaining_study=(short)(shortfall+(shortfall <= 0 ? (short)0 : S_placed));
       booster_placed-=remaining_study <= 0 ? (short)0 : study_used;

       if(study_spread != 0 && remaining_study <= 0){
        add_modules(flag,b,(short)-3,S_placed,gStudyPrePlacement,played_timeline.length_of_supercycle);
       }

       add_modules(flag,b,(short)-4,book_next_module,gStudyPlacement,played_timeline.length_of_supercycle);

       String str2="PLACEMENT : "+S_placed+" Study Pulses Placed";

       if(remaining_study <= 0){
        disp_log(str2,0,1);
       }

       disp_log("PLACEMENT : "+book_next_module+" Study Modules Placed",0,1);
      }

//    Cluster and spread Study pulses.

      if(study_enable != 0 && remaining_study > 0 && booster_placed < max_booster_pulses &&
         study_spread != 0 && study_cluster != 0){
       short i=0;

//     Initialize arrays used to place Study modules.

       for(short j=0;j<4096;j++)gStudy[j]=0;

       order_module_placement(flag,b,modules,gLocation,gPlacement);

       for(;i<modules[0];i++){
        short[] place={gPlacedStudy[i]};
        short[] find={gStudyFound[i]};
        short[] placed_here={gIsStudyPlaced[i]};

        gAvailableStudy[i]=(short)(get_available_study(flag,b,i,modules[0],gLocation,gPlacement,
                                   played_timeline.length_of_supercycle,place,find,placed_here)
                                   -study_placement_offset);

        gPlacedStudy[i]=place[0];
        gStudyFound[i]=find[0];
        gIsStudyPlaced[i]=placed_here[0];
       }
      }

      if(study_enable != 0 && study_spread != 0 && study_cluster != 0 && remaining_study > 0 &&
         booster_placed < max_booster_pulses){
       int placement_done=0;
       short study_next=0;

//     Selected and valid modules from which Study pulses can be placed.

       get_selected_modules(flag,b,(short)0,selected_module);
       int trigger=0;

       for(short j=0;j<Nmodules;j++){
        module_enabled[j]=selected_module[j] != 0 && is_valid_module(played_timeline.module[j]) != 0
                          ? (short)1 : (short)0;
       }

       while(study_next < remaining_study && placement_done == 0){
        placement_done=1;

        for(short j=0;j<modules[0] && study_next < remaining_study;j++){
         short mod_no=gLocation[2*j+0];
         short max_placement=(short)(gAvailableStudy[j] * gIsStudyPlaced[j]);
         int is_next_module=booster_placed < max_booster_pulses &&
                            module_enabled[mod_no] != 0 &&
                            gStudy[j] < max_placement &&
                            gStudy[j] < study_pulse_limit - gStudyFound[j] ? 1 : 0;

         gStudy[j]=is_next_module != 0 ? (short)(gStudy[j]+1) : gStudy[j];
         study_next=is_next_module != 0 ? (short)(study_next+1) : study_next;
         placement_done=placement_done != 0 && is_next_module == 0 ? 1 : 0;

         if(is_next_module != 0){
          short slot=(short)((study_next-1) % max_placements);

          booster_placed++;

          gStudyPlacement[slot]=(short)(gPlacedStudy[j]+gStudy[j]-1);
         }
        }
       }

       remaining_study-=study_next;

       add_modules(flag,b,(short)-3,study_next,gStudyPlacement,played_timeline.length_of_supercycle);

       disp_log("PLACEMENT : "+study_next+" Study Pulses Placed",0,1);
      }

//    Store the resulting booster duty and MiniBooNE/Study rates.

      int type=flag == 0 ? 0 : (gGlobalPlayingControl.type_of_timeline == 2 ? 1 : 0);
      // flag 0 writes index 5; otherwise timeline type 2 writes index 4 and any other type writes
      // index 3.
      int rate_index=flag == 0 ? 5 : (type != 0 ? 4 : 3);

      // Rates are 1500*count/SC, with SC taken as at least 1 to avoid dividing by zero. For
      // example 10 pulses and SC 100 give 150.
      gPlayingParameters.bs_duty[rate_index]=(short)(int)((float)(1500 * booster_placed)/Math.max(SC,1));

      // Pulses placed equal limit minus remaining. Overbooking makes remaining negative and raises
      // this above the limit.
      gPlayingParameters.computed_boone_rate[rate_index]=(short)(int)((float)(1500 * (boone_limit-remaining_boone))
                                                                      /Math.max(SC,1));

      gPlayingParameters.computed_study_rate[rate_index]=(short)(int)((float)(1500 * (study_limit-remaining_study))
                                                                      /Math.max(SC,1));

      return(result);
    }
}
