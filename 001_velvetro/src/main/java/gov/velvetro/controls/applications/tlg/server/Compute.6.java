package gov.velvetro.controls.applications.tlg.server;

public class Compute {

public static class FE_BUFFER_S {
	
   FE_SAVED_TIMELINE_S		saved_timeline;
   FE_RESOLVED_TIMELINE_S	resolved_timeline;
   FE_PLAYED_TIMELINE_S		played_timeline;
   FE_PLACED_ELEMENT_S[]	placed_element;
   FE_SHIFT_DIAGNOSTICS_S[]	diagnostics;
   short[]			is_active_device;
   short			NactiveDevices, diag_index, max_diag_index; 
   short			Nelements;
   short      			played_mod_index;
   /**
    * Set only on failure: 1 is the same tick on contending destinations, 2 the same module id
    * within its repeat period, 3 coupled modules within the repeat period, 4 inside another
    * element's holdoff. A successful placement leaves it unchanged, so it can hold an older value.
    */
   short      			cause_of_placement_failure;
   /**
    * [0] gets whichever element sits earlier in the supercycle, the existing one on an exact tie;
    * [1] gets the other. A timeline of -1 marks an element not yet in a timeline.
    */
   short[]            		placement_failure_level;	// [0] for placed element, [1] for new element
   short[]            		placement_failure_timeline;	//  "
   short[]            		placement_failure_module;	//  "
   short[]            		placement_failure_event;	//  "
   public FE_BUFFER_S() {
     saved_timeline = null;
     resolved_timeline = null;
     played_timeline = null;
     placed_element = null;
     diagnostics = null;
     is_active_device = null;
     NactiveDevices = 0;
     diag_index = 0;
     max_diag_index = 0;
     Nelements = 0;
     played_mod_index = 0;
     cause_of_placement_failure = 0;
     // Always allocated with two slots, so failure details are written without null checks.
     placement_failure_level = new short[2];
     placement_failure_timeline = new short[2];
     placement_failure_module = new short[2];
     placement_failure_event = new short[2];
   }
 }


/**
 * Tries to put module mod_index of the resolved timeline at start_tick on level level_idx. Returns
 * 1 and appends one placed element per repetition. Returns 0 otherwise, with the failure fields
 * and max_tick_shift[0] updated. The caller must set max_tick_shift[0] before the call.
 */
int place_single_module(FE_BUFFER_S play_buf, short start_tick, short level_idx, short mod_index, short[] max_tick_shift) {

   int place_module_now = 1;
   int overlap;

   FE_RESOLVED_MODULE_S new_module = play_buf.resolved_timeline.module[mod_index];
   short length_of_supercycle = play_buf.resolved_timeline.length_of_supercycle;
   short min_repeat_period = new_module.minimum_repeat_period;
   // Comparisons below run in int, but sums stored back into shorts wrap past 32767.
   short end_of_module = (short)(start_tick + min_repeat_period);

/*  Check placed_element[] for extended module-coupling overlaps  */
   for(short ipe=0; ipe<play_buf.Nelements; ipe++) {
     // pe_end is the placed module's start tick, not its end. Each placed element keeps tick =
     // start_tick + delta_ticks, so subtracting delta_ticks recovers the start: tick 47 with delta
     // 7 gives 40.
     short pe_end = (short)(play_buf.placed_element[ipe].tick - play_buf.placed_element[ipe].delta_ticks);
     short pe_level = play_buf.placed_element[ipe].level_index;
     short pe_timeline = play_buf.placed_element[ipe].tln_index;
     short pe_md_index = play_buf.placed_element[ipe].mod_index;
     short pe_mod_id = play_buf.placed_element[ipe].mod_id;
     short pe_is_coupled = play_buf.placed_element[ipe].is_coupled;
     short pe_coupling_index = play_buf.placed_element[ipe].coupled_index;
     short pe_repeat_period = play_buf.placed_element[ipe].repeat_period;
     if (new_module.id == pe_mod_id) {
       overlap = 1;
     }
     else if (new_module.is_coupling_enabled != 0 && pe_is_coupled != 0 &&
         new_module.coupling_index == pe_coupling_index ) {
       overlap = 2;
     }
     else {
       overlap = 0;
     }
     if (overlap != 0) {
       if (pe_end <= start_tick) {
         if (pe_end + pe_repeat_period > start_tick) {
           place_module_now = 0;
           if (start_tick+max_tick_shift[0] < pe_end + pe_repeat_period) {
             // Failure details are rewritten only while the shift gathered so far still leaves
             // start_tick inside this conflict.
             play_buf.cause_of_placement_failure = (overlap == 1) ? (short)2 : (short)3;
             play_buf.placement_failure_level[0] = pe_level;
             play_buf.placement_failure_level[1] = level_idx;
             play_buf.placement_failure_timeline[0] = pe_timeline;
             play_buf.placement_failure_timeline[1] = -1;
             play_buf.placement_failure_module[0] = pe_md_index;
             play_buf.placement_failure_module[1] = mod_index;
             play_buf.placement_failure_event[0] = play_buf.placement_failure_event[1] = (short)0;
           }
           // max_tick_shift is a one-element array so the caller gets back the forward shift that
           // clears every conflict seen; here it only grows. Placed start 30, period 25 and new
           // start 40 need 30+25-40 = 15 ticks.
           max_tick_shift[0] = (short) Math.max(max_tick_shift[0], pe_end + pe_repeat_period - start_tick);
         }
       }
       else { 
         if (end_of_module > pe_end) {
           place_module_now = 0;
           if (start_tick+max_tick_shift[0] < pe_end+pe_repeat_period) {
             play_buf.cause_of_placement_failure = (overlap == 1) ? (short)2 : (short)3;
             play_buf.placement_failure_level[0] = level_idx;
             play_buf.placement_failure_level[1] = pe_level;
             play_buf.placement_failure_timeline[0] = -1;
             play_buf.placement_failure_timeline[1] = pe_timeline;
             play_buf.placement_failure_module[0] = mod_index;
             play_buf.placement_failure_module[1] = pe_md_index;
             play_buf.placement_failure_event[0] = play_buf.placement_failure_event[1] = (short)0;
           }
           max_tick_shift[0] = (short) Math.max(max_tick_shift[0], pe_end + pe_repeat_period - start_tick);
         }
       }
       // The new module's repeat window runs past the supercycle end, so the placed module is also
       // checked at its copy one supercycle later. With length 100, start 90 and period 20 the
       // window ends at 110, and a module starting at 5 reappears at 105, inside it.
       if (end_of_module >= length_of_supercycle) {
         pe_end = (short)(pe_end + length_of_supercycle);
         if (end_of_module > pe_end) {
           place_module_now = 0;
           if (start_tick+max_tick_shift[0] < pe_end+pe_repeat_period) {
             play_buf.cause_of_placement_failure = (overlap == 1) ? (short)2 : (short)3;
             play_buf.placement_failure_level[0] = level_idx;
             play_buf.placement_failure_level[1] = pe_level;
             play_buf.placement_failure_timeline[0] = -1;
             play_buf.placement_failure_timeline[1] = pe_timeline;
             play_buf.placement_failure_module[0] = mod_index;
             play_buf.placement_failure_module[1] = pe_md_index;
             play_buf.placement_failure_event[0] = play_buf.placement_failure_event[1] = (short)0;
           }
           max_tick_shift[0] = (short) Math.max(max_tick_shift[0], pe_end + pe_repeat_period - start_tick);
         }
       }
     }
   }

/*  Check placed_element[] for  overlaps of the new-module element with placed elements */
   for(short ipe=0; ipe<play_buf.Nelements; ipe++) {
      short pe_tick = play_buf.placed_element[ipe].tick;
      short pe_level = play_buf.placed_element[ipe].level_index;
      short pe_timeline = play_buf.placed_element[ipe].tln_index;
      short pe_md_index = play_buf.placed_element[ipe].mod_index;
      short destination = play_buf.placed_element[ipe].destination_index;
      short holdoff = play_buf.placed_element[ipe].holdoff_ticks;
      for(short iel=0; iel<new_module.Nelements; iel++) {
         short nel_delta_tick = new_module.element[iel].delta_ticks;
         short nel_holdoff = new_module.element[iel].holdoff_ticks;
         short nel_destination = new_module.element[iel].destination_index;
         // Two elements contend when both destinations are 2 or below or exactly 11, or when both
         // are the same destination above 2. Any other pair is skipped: 1 and 11 contend, 5 and 5
         // contend, 5 and 6 or 1 and 5 do not.
         int compare_destinations = ((((destination > 2) && (destination != 11)) ||
           ((nel_destination > 2) && (nel_destination != 11))) &&
           ((destination < 3) || (nel_destination != destination))) ? 0 : 1;
         // A destination-11 element next to one at 2 or below gets a one-tick holdoff. holdoff
         // belongs to the placed-element loop, so this value stays for the remaining new-module
         // elements checked against the same entry.
         if (destination == 11 && nel_destination <= 2) holdoff =  (short)1;
         if (destination <= 2 && nel_destination == 11) nel_holdoff =  (short)1;
         // Each element fires Nrepetitions times on consecutive ticks, so repetition i sits at
         // start_tick + delta_ticks + i.
         for(short i=0; i<new_module.element[iel].Nrepetitions; i++) {
           short end_of_holdoff = (short)(start_tick + nel_delta_tick + i + nel_holdoff);
           if (compare_destinations != 0) {
             // An exact tick coincidence is recorded only while no earlier conflict has cleared
             // place_module_now. It sets max_tick_shift to 1 instead of taking a maximum.
             if (place_module_now != 0 && pe_tick == start_tick + nel_delta_tick + i) {
               place_module_now = 0;
               play_buf.cause_of_placement_failure = 1;
               play_buf.placement_failure_level[0] = pe_level;
               play_buf.placement_failure_level[1] = level_idx;
               play_buf.placement_failure_timeline[0] = pe_timeline;
               play_buf.placement_failure_timeline[1] = -1;
               play_buf.placement_failure_module[0] = pe_md_index;
               play_buf.placement_failure_module[1] = mod_index;
               play_buf.placement_failure_event[0] = (short) play_buf.placed_element[ipe].event;
               play_buf.placement_failure_event[1] = (short)new_module.element[iel].event;
               max_tick_shift[0] = (short)1;
             }
             if (pe_tick <= (start_tick + nel_delta_tick + i)) {
               if (pe_tick + holdoff > start_tick + nel_delta_tick + i) {
                 place_module_now = 0;
                 // The needed shift is the end of the placed element's holdoff minus the new
                 // repetition's tick: placed tick 50 with holdoff 4 against new tick 52 needs 2.
                 if (max_tick_shift[0] < pe_tick + holdoff - start_tick - nel_delta_tick - i) {
                   play_buf.cause_of_placement_failure = 4;
                   play_buf.placement_failure_level[0] = pe_level;
                   play_buf.placement_failure_level[1] = level_idx;
                   play_buf.placement_failure_timeline[0] = pe_timeline;
                   play_buf.placement_failure_timeline[1] = -1;
                   play_buf.placement_failure_module[0] = pe_md_index;
                   play_buf.placement_failure_module[1] = mod_index;
                   play_buf.placement_failure_event[0] = (short) play_buf.placed_element[ipe].event;
                   play_buf.placement_failure_event[1] = (short)new_module.element[iel].event;
                 }
                 max_tick_shift[0] = (short) Math.max( max_tick_shift[0], pe_tick + holdoff - start_tick - nel_delta_tick - i);
               }
             }
             else {
               if (end_of_holdoff > pe_tick) {
                 place_module_now = 0;
                 if (max_tick_shift[0] < pe_tick + holdoff - start_tick - nel_delta_tick) {
                   play_buf.cause_of_placement_failure = 4;
                   play_buf.placement_failure_level[0] = level_idx;
                   play_buf.placement_failure_level[1] = pe_level;
                   play_buf.placement_failure_timeline[0] = -1;
                   play_buf.placement_failure_timeline[1] = pe_timeline;
                   play_buf.placement_failure_module[0] = mod_index;
                   play_buf.placement_failure_module[1] = pe_md_index;
                   play_buf.placement_failure_event[0] = (short)new_module.element[iel].event;
                   play_buf.placement_failure_event[1] = (short) play_buf.placed_element[ipe].event;
                 }
                 max_tick_shift[0] = (short) Math.max( max_tick_shift[0], pe_tick + holdoff - start_tick - nel_delta_tick - i);
               }
             }
             // A holdoff running past the supercycle end is checked against the placed element's
             // copy in the next cycle.
             if (end_of_holdoff >= length_of_supercycle) {
               short pe_tickH = (short)(pe_tick + length_of_supercycle);
               if (end_of_holdoff > pe_tickH) {
                 if (pe_tickH > (start_tick + nel_delta_tick + i)) {
                   place_module_now = 0;
                   if (max_tick_shift[0] < pe_tickH + holdoff - start_tick - nel_delta_tick) {
                     play_buf.cause_of_placement_failure = 4;
                     play_buf.placement_failure_level[0] = level_idx;
                     play_buf.placement_failure_level[1] = pe_level;
                     play_buf.placement_failure_timeline[0] = -1;
                     play_buf.placement_failure_timeline[1] = pe_timeline;
                     play_buf.placement_failure_module[0] = mod_index;
                     play_buf.placement_failure_module[1] = pe_md_index;
                     play_buf.placement_failure_event[0] = (short)new_module.element[iel].event;
                     play_buf.placement_failure_event[1] = (short) play_buf.placed_element[ipe].event;
                   }
                   max_tick_shift[0] = (short) Math.max( max_tick_shift[0], pe_tickH + holdoff - start_tick - nel_delta_tick - i);
                 }
               }
             }
           }
         }
      }
   }
   // On failure nothing below runs: placed_element and Nelements stay as they were, and only the
   // failure fields and max_tick_shift have changed.
   if (place_module_now != 0) {
     short Nelements_to_add = 0;
     for(short iel=0; iel<new_module.Nelements; iel++) Nelements_to_add += new_module.element[iel].Nrepetitions;
     // The array grows by one entry per repetition. Existing entry objects are reused and the tail
     // gets new ones. With Nelements 0 the old array is never read, so a null placed_element is
     // fine on the first placement.
     FE_PLACED_ELEMENT_S[] new_pe = new FE_PLACED_ELEMENT_S[play_buf.Nelements + Nelements_to_add];
     for(int i2=0; i2<(play_buf.Nelements+Nelements_to_add); i2++) {
       new_pe[i2] = (i2 < play_buf.Nelements) ? play_buf.placed_element[i2] : new FE_PLACED_ELEMENT_S();
     }
     play_buf.placed_element = new_pe;
     short iel2 = play_buf.Nelements;
     for(short iel=0; iel<new_module.Nelements; iel++) {
       short i2_left = 0;
       while (i2_left < new_module.element[iel].Nrepetitions) {
         for(short i3=0; i3<16; i3++) {
           play_buf.placed_element[iel2].state[i3] = new_module.element[iel].state[i3];
         }
         // The repetition index goes into both tick and delta_ticks, keeping tick - delta_ticks
         // equal to start_tick for the coupling check above.
         play_buf.placed_element[iel2].tick = (short)(start_tick + new_module.element[iel].delta_ticks + i2_left);
         // -1 marks an element not yet in a timeline. place_single_timeline reports it as
         // new_index and stamps new_index on the entries it appends.
         play_buf.placed_element[iel2].tln_index = -1;
         play_buf.placed_element[iel2].level_index = level_idx;
         play_buf.placed_element[iel2].mod_id = new_module.id;
         play_buf.placed_element[iel2].mod_index = mod_index;
         play_buf.placed_element[iel2].is_coupled = new_module.is_coupling_enabled;
         play_buf.placed_element[iel2].coupled_index = new_module.coupling_index;
         play_buf.placed_element[iel2].repeat_period = new_module.minimum_repeat_period;
         play_buf.placed_element[iel2].destination_index = new_module.element[iel].destination_index;
         play_buf.placed_element[iel2].event = new_module.element[iel].event;
         play_buf.placed_element[iel2].holdoff_ticks = new_module.element[iel].holdoff_ticks;
         play_buf.placed_element[iel2].delta_ticks = (short)(new_module.element[iel].delta_ticks + i2_left);
         i2_left++;
         iel2++;
       }
    }
    play_buf.Nelements = iel2;
  }
  return(place_module_now);
}

/**
 * Tries to place every element of saved_play_buf into play_buf with its tick offset by name_set.
 * Returns 1 and appends them, or returns 0 with the failure fields and max_tick_shift[0] updated
 * the same way as in place_single_module.
 */
int place_single_timeline(FE_BUFFER_S play_buf, FE_BUFFER_S saved_play_buf, short new_index, short name_set, short[] max_tick_shift) {
   int timeline_is_placeable = 1;
   int overlap;
   int compare_destinations;

   short length_of_supercycle = play_buf.resolved_timeline.length_of_supercycle;
/*  Check timeline elements for overlaps with already-placed elements  */
   for(short iel=0; iel<saved_play_buf.Nelements; iel++) {
      short tick = saved_play_buf.placed_element[iel].tick;
      short mod_id = saved_play_buf.placed_element[iel].mod_id;
      short level_index = saved_play_buf.placed_element[iel].level_index;
      short tln_index = saved_play_buf.placed_element[iel].tln_index;
      short mod_index = saved_play_buf.placed_element[iel].mod_index;
      short is_coupled = saved_play_buf.placed_element[iel].is_coupled;
      short coupling_index = saved_play_buf.placed_element[iel].coupled_index;
      short min_repeat_period = saved_play_buf.placed_element[iel].repeat_period;
      // This uses the element's own tick plus its repeat period: tick 12, name_set 100 and period
      // 20 give 132.
      short end_of_module = (short)(name_set + tick + min_repeat_period);
      // Elements still marked -1 are reported under new_index.
      short timeline_index = (tln_index == -1) ? new_index : tln_index;
      for(short ipe=0; ipe<play_buf.Nelements; ipe++) {
        overlap=0;
        short pe_tick = play_buf.placed_element[ipe].tick;
        short pe_mod_id = play_buf.placed_element[ipe].mod_id;
        short pe_level = play_buf.placed_element[ipe].level_index;
        short pe_timeline = play_buf.placed_element[ipe].tln_index;
        short pe_md_index = play_buf.placed_element[ipe].mod_index;
        short pe_is_coupled = play_buf.placed_element[ipe].is_coupled;
        short pe_coupling_index = play_buf.placed_element[ipe].coupled_index;
        short pe_repeat_period = play_buf.placed_element[ipe].repeat_period;
        if (mod_id == pe_mod_id) {
          overlap = 1;
        }
        else if (is_coupled != 0 && pe_is_coupled != 0 &&
                  coupling_index == pe_coupling_index ) {
          overlap = 2;
        }
/*  Check placed_element[] for extended module-coupling overlaps  */
        if (overlap != 0) {
          if (pe_tick <= name_set+tick) {
            if (pe_tick + pe_repeat_period > name_set+tick) {
              timeline_is_placeable = 0;
              if (name_set+tick+max_tick_shift[0] < pe_tick+pe_repeat_period) {
                play_buf.cause_of_placement_failure = (overlap == 1) ? (short)2 : (short)3;
                play_buf.placement_failure_level[0] = pe_level;
                play_buf.placement_failure_level[1] = level_index;
                play_buf.placement_failure_timeline[0] = pe_timeline;
                play_buf.placement_failure_timeline[1] = timeline_index;
                play_buf.placement_failure_module[0] = pe_md_index;
                play_buf.placement_failure_module[1] = mod_index;
                play_buf.placement_failure_event[0] = play_buf.placement_failure_event[1] = (short)0;
              }
              max_tick_shift[0] = (short) Math.max(max_tick_shift[0], pe_tick+pe_repeat_period-tick-name_set);
            }
          }
          else {
            if (name_set+tick + min_repeat_period > pe_tick) {
              timeline_is_placeable = 0;
              if (name_set+tick+max_tick_shift[0] < pe_tick+pe_repeat_period) {
                play_buf.cause_of_placement_failure = (overlap == 1) ? (short)2 : (short)3;
                play_buf.placement_failure_level[0] = level_index;
                play_buf.placement_failure_level[1] = pe_level;
                play_buf.placement_failure_timeline[0] = timeline_index;
                play_buf.placement_failure_timeline[1] = pe_timeline;
                play_buf.placement_failure_module[0] = mod_index;
                play_buf.placement_failure_module[1] = pe_md_index;
                play_buf.placement_failure_event[0] = play_buf.placement_failure_event[1] = (short)0;
              }
              max_tick_shift[0] = (short) Math.max(max_tick_shift[0], pe_tick+pe_repeat_period-tick-name_set);
            }
          }
          if (end_of_module >= length_of_supercycle) {
            short pe_tickH = (short)(pe_tick + length_of_supercycle);
            if (pe_tickH < end_of_module) {
              if (pe_tickH > name_set + tick) {
                timeline_is_placeable = 0;
                if (name_set+tick+max_tick_shift[0] < pe_tickH+pe_repeat_period) {
                  play_buf.cause_of_placement_failure = (overlap == 1) ? (short)2 : (short)3;
                  play_buf.placement_failure_level[0] = level_index;
                  play_buf.placement_failure_level[1] = pe_level;
                  play_buf.placement_failure_timeline[0] = timeline_index;
                  play_buf.placement_failure_timeline[1] = pe_timeline;
                  play_buf.placement_failure_module[0] = mod_index;
                  play_buf.placement_failure_module[1] = pe_md_index;
                  play_buf.placement_failure_event[0] = play_buf.placement_failure_event[1] = (short)0;
                }
                max_tick_shift[0] = (short) Math.max(max_tick_shift[0], pe_tickH+pe_repeat_period-tick-name_set);
              }
            }
          }
        }
      }
   }
      
/*  Check placed_element[] for overlaps of timeline elements with placed elements */
  for(short iel=0; iel<saved_play_buf.Nelements; iel++) {
      short tick = (short)(saved_play_buf.placed_element[iel].tick + name_set);
      short destination = saved_play_buf.placed_element[iel].destination_index;
      short level_index = saved_play_buf.placed_element[iel].level_index;
      short tln_index = saved_play_buf.placed_element[iel].tln_index;
      short mod_index = saved_play_buf.placed_element[iel].mod_index;
      short holdoff = saved_play_buf.placed_element[iel].holdoff_ticks;
      // end_of_holdoff is fixed here, so the destination-11 override below changes the holdoff
      // used for the shift but not this end tick.
      short end_of_holdoff = (short)(tick + holdoff);
      short timeline_index = (tln_index == -1) ? new_index : tln_index;
      for(short ipe=0; ipe<play_buf.Nelements; ipe++) {
        short pe_tick = play_buf.placed_element[ipe].tick;
        short pe_destination = play_buf.placed_element[ipe].destination_index;
        short pe_level = play_buf.placed_element[ipe].level_index;
        short pe_timeline = play_buf.placed_element[ipe].tln_index;
        short pe_md_index = play_buf.placed_element[ipe].mod_index;
        short pe_holdoff = play_buf.placed_element[ipe].holdoff_ticks;
        compare_destinations = ((((destination > 2) && (destination != 11)) ||
          ((pe_destination > 2) && (pe_destination != 11))) &&
          ((destination < 3) || (destination != pe_destination))) ? 0 : 1;
        if (destination == 11 && pe_destination <= 2) holdoff =  (short)1;
        if (pe_destination == 11 && destination <= 2) pe_holdoff =  (short)1;
        if (compare_destinations != 0) {
          if (timeline_is_placeable != 0 && tick == pe_tick) {
            timeline_is_placeable = 0;
            play_buf.cause_of_placement_failure = 1;
            play_buf.placement_failure_level[0] = pe_level;
            play_buf.placement_failure_level[1] = level_index;
            play_buf.placement_failure_timeline[0] = pe_timeline;
            play_buf.placement_failure_timeline[1] = timeline_index;
            play_buf.placement_failure_module[0] = pe_md_index;
            play_buf.placement_failure_module[1] = mod_index;
            play_buf.placement_failure_event[0] = (short)play_buf.placed_element[ipe].event;
            play_buf.placement_failure_event[1] = (short)saved_play_buf.placed_element[iel].event;
            max_tick_shift[0] = 1;
          }
          if (pe_tick <= tick) {
            if (pe_tick+pe_holdoff > tick) {
              timeline_is_placeable = 0;
              if (max_tick_shift[0] < pe_tick+pe_holdoff-tick) {
                play_buf.cause_of_placement_failure = 4;
                play_buf.placement_failure_level[0] = pe_level;
                play_buf.placement_failure_level[1] = level_index;
                play_buf.placement_failure_timeline[0] = pe_timeline;
                play_buf.placement_failure_timeline[1] = timeline_index;
                play_buf.placement_failure_module[0] = pe_md_index;
                play_buf.placement_failure_module[1] = mod_index;
                play_buf.placement_failure_event[0] = (short)play_buf.placed_element[ipe].event;
                play_buf.placement_failure_event[1] = (short)saved_play_buf.placed_element[iel].event;
              }
              max_tick_shift[0] = (short) Math.max(max_tick_shift[0], pe_tick+pe_holdoff-tick);
            }
          }
          else {
            if (end_of_holdoff > pe_tick) {
              timeline_is_placeable = 0;
              if (max_tick_shift[0] < pe_tick+pe_holdoff-tick) {
                play_buf.cause_of_placement_failure = 4;
                play_buf.placement_failure_level[0] = level_index;
                play_buf.placement_failure_level[1] = pe_level;
                play_buf.placement_failure_timeline[0] = timeline_index;
                play_buf.placement_failure_timeline[1] = pe_timeline;
                play_buf.placement_failure_module[0] = mod_index;
                play_buf.placement_failure_module[1] = pe_md_index;
                play_buf.placement_failure_event[0] = (short)saved_play_buf.placed_element[iel].event;
                play_buf.placement_failure_event[1] = (short)play_buf.placed_element[ipe].event;
              }
              max_tick_shift[0] = (short) Math.max(max_tick_shift[0], pe_tick+pe_holdoff-tick);
            }
          }
          if (end_of_holdoff >= length_of_supercycle) {
            short pe_tickH = (short)(pe_tick + length_of_supercycle);
            if (pe_tickH < end_of_holdoff) {
              if (pe_tickH > tick) {
                timeline_is_placeable = 0;
                if (max_tick_shift[0] < pe_tickH+pe_holdoff-tick) {
                  play_buf.cause_of_placement_failure = 4;
                  play_buf.placement_failure_level[0] = level_index;
                  play_buf.placement_failure_level[1] = pe_level;
                  play_buf.placement_failure_timeline[0] = timeline_index;
                  play_buf.placement_failure_timeline[1] = pe_timeline;
                  play_buf.placement_failure_module[0] = mod_index;
                  play_buf.placement_failure_module[1] = pe_md_index;
                  play_buf.placement_failure_event[0] = (short)saved_play_buf.placed_element[iel].event;
                  play_buf.placement_failure_event[1] = (short)play_buf.placed_element[ipe].event;
                }
                max_tick_shift[0] = (short) Math.max(max_tick_shift[0], pe_tickH+pe_holdoff-tick);
              }
            }
          }
        }
      }
   }

   if (timeline_is_placeable != 0) {
     int Nelements_to_add = saved_play_buf.Nelements;
     int iel = play_buf.Nelements;
     FE_PLACED_ELEMENT_S[] new_pe = new FE_PLACED_ELEMENT_S[play_buf.Nelements + Nelements_to_add];
     for(int i2=0; i2<(play_buf.Nelements+Nelements_to_add); i2++) {
       new_pe[i2] = (i2 < play_buf.Nelements) ? play_buf.placed_element[i2] : new FE_PLACED_ELEMENT_S();
       // Appended entries are new objects filled from the saved elements through compress() and
       // expand(). The tick and tln_index changes below therefore leave saved_play_buf's own
       // element objects untouched.
       int ret0 = (i2 < play_buf.Nelements) ? 0 : new_pe[i2].expand(saved_play_buf.placed_element[i2-play_buf.Nelements].compress(),0);
     }
     play_buf.placed_element = new_pe;
     play_buf.Nelements = (short)(play_buf.Nelements + Nelements_to_add);
     // Only the appended range is offset by name_set and stamped with new_index.
     while (iel < play_buf.Nelements) {
       play_buf.placed_element[iel].tln_index = new_index;
       play_buf.placed_element[iel].tick += name_set;
       iel++;
     }
  }
  return(timeline_is_placeable);
}

}
