package gov.velvetro.controls.applications.TimeLineGenerator;

/**
 * Both methods return 1 and append to buf only when the candidate conflicts with nothing already
 * placed; otherwise they return 0 and leave buf's elements unchanged. shift[0] is a one-slot
 * in/out value that only grows: it ends as the largest forward move needed by any single conflict
 * found, or 1 after a first exact tick collision.
 */
public class Compute {

  /* placement buffer structure */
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
    /**
     * Codes set below: 1 for two elements on the same tick, 2 for the same module id inside its
     * repeat period, 3 for coupled modules inside a repeat period, 4 for an element inside
     * another's holdoff.
     */
    short cause_of_placement_failure;
    /**
     * Slot 0 and slot 1 of each failure array describe the two parties of one conflict, in the
     * order the branch that found it stores them.
     */
    short placement_failure_level[];
    short placement_failure_timeline[];
    short placement_failure_module[];
    short placement_failure_event[];

    public FE_BUFFER_S() {
      saved_timeline=null;
      resolved_timeline=null;
      played_timeline=null;
      placed_element=null;
      diagnostics=null;
      is_active_device=null;
      NactiveDevices=0;
      diag_index=0;
      max_diag_index=0;
      Nelements=0;
      played_mod_index=0;
      cause_of_placement_failure=0;
      placement_failure_level=new short[2];
      placement_failure_timeline=new short[2];
      placement_failure_module=new short[2];
      placement_failure_event=new short[2];
    }
  }

  /* function to place a single module */
  int place_single_module(FE_BUFFER_S buf,short start_tick,short level_index,short mod_index,short shift[]) {
    /* loop variables */
    short early_index,late_index,rep_index,hi;
    int copy_index;

    /* placement flag */
    int flag;

    /* temporary variables */
    int check_it;
    short early_start,late_start,early_end,late_end;
    short repeat_period,late_delta;
    short early_level_index;
    short early_tln_index;
    short early_mod_index,mod_id;
    short is_coupled,early_coupled_index;
    short early_dest,late_dest;
    short early_holdoff,late_holdoff;
    FE_PLACED_ELEMENT_S tmp_placed_element[];
    FE_RESOLVED_MODULE_S module;
    short length_of_supercycle;
    short minimum_repeat_period;

    /* initialize the flag */
    flag=1;

    /* convenience alias */
    module=buf.resolved_timeline.module[mod_index];

    length_of_supercycle=buf.resolved_timeline.length_of_supercycle;
    minimum_repeat_period=module.minimum_repeat_period;

    /* check for overlaps with existing modules */
    for (early_index=0; early_index<buf.Nelements; early_index++) {
      /* compute the location of the existing module */
      early_end=(short)(start_tick+minimum_repeat_period);
      // Placed elements store tick and delta_ticks as element delta plus repetition, so this gives
      // the start of the module they belong to, e.g. start 100, delta 5, repetition 2: tick 107
      // minus 7 is 100.
      early_start=(short)(buf.placed_element[early_index].tick-buf.placed_element[early_index].delta_ticks);

      /* get the existing module information */
      early_level_index=buf.placed_element[early_index].level_index;
      early_tln_index=buf.placed_element[early_index].tln_index;
      early_mod_index=buf.placed_element[early_index].mod_index;
      mod_id=buf.placed_element[early_index].mod_id;
      is_coupled=buf.placed_element[early_index].is_coupled;
      early_coupled_index=buf.placed_element[early_index].coupled_index;
      repeat_period=buf.placed_element[early_index].repeat_period;

      /* overlap is determined by either an implicit or explicit mechanism */
      if (module.id == mod_id) {
        // 1 when this is the same module; 2 when both have coupling enabled and share a coupling
        // index. Both must keep a minimum_repeat_period apart.
        check_it=1;
      } else if (module.is_coupling_enabled!=0 && is_coupled!=0 && module.coupling_index==early_coupled_index) {
        check_it=2;
      } else {
        check_it=0;
      }

      /* check it */
      if (check_it!=0) {
        // Existing module starts first: a conflict while its window is still open, e.g. start 10,
        // period 20, candidate at 25 needs a shift of 5.
        if (early_start<=start_tick) {
          if (early_start+repeat_period>start_tick) {
            flag=0;
            // The failure is recorded only if the shift so far does not already clear this
            // conflict, so the report names a conflict that raised the shift.
            if (start_tick+shift[0]<early_start+repeat_period) {
              buf.cause_of_placement_failure=check_it==1?(short)2:(short)3;
              buf.placement_failure_level[0]=early_level_index;
              buf.placement_failure_level[1]=level_index;
              buf.placement_failure_timeline[0]=early_tln_index;
              buf.placement_failure_timeline[1]=-1;
              buf.placement_failure_module[0]=early_mod_index;
              buf.placement_failure_module[1]=mod_index;
              buf.placement_failure_event[0]=buf.placement_failure_event[1]=0;
            }
            /* the number of ticks to shift by is the difference
              between the early end and the current start */
            shift[0]=(short)Math.max(shift[0],early_start+repeat_period-start_tick);
          }
        } else if (early_end>early_start) {
          // The existing module starts later but inside the candidate's repeat window; moving the
          // candidate past the end of the existing window clears it.
          flag=0;
          if (start_tick+shift[0]<early_start+repeat_period) {
            buf.cause_of_placement_failure=check_it==1?(short)2:(short)3;
            buf.placement_failure_level[0]=level_index;
            buf.placement_failure_level[1]=early_level_index;
            buf.placement_failure_timeline[0]=-1;
            buf.placement_failure_timeline[1]=early_tln_index;
            buf.placement_failure_module[0]=mod_index;
            buf.placement_failure_module[1]=early_mod_index;
            buf.placement_failure_event[0]=buf.placement_failure_event[1]=0;
          }
          shift[0]=(short)Math.max(shift[0],early_start+repeat_period-start_tick);
        }
        // If the candidate window runs past the supercycle, the existing module recurs one
        // supercycle later. With length 100, candidate 90, period 20 and existing 5, the copy at
        // 105 lies before 110 and must be cleared.
        if (early_end>=length_of_supercycle) {
          /* wrap-around into the next supercycle */
          late_start=(short)(early_start+length_of_supercycle);
          if (early_end>late_start) {
            flag=0;
            if (start_tick+shift[0]<late_start+repeat_period) {
              buf.cause_of_placement_failure=check_it==1?(short)2:(short)3;
              buf.placement_failure_level[0]=level_index;
              buf.placement_failure_level[1]=early_level_index;
              buf.placement_failure_timeline[0]=-1;
              buf.placement_failure_timeline[1]=early_tln_index;
              buf.placement_failure_module[0]=mod_index;
              buf.placement_failure_module[1]=early_mod_index;
              buf.placement_failure_event[0]=buf.placement_failure_event[1]=0;
            }
            shift[0]=(short)Math.max(shift[0],late_start+repeat_period-start_tick);
          }
        }
      }
    }

    /* check for overlaps between existing modules and placement candidate */
    for (early_index=0; early_index<buf.Nelements; early_index++) {
      early_start=buf.placed_element[early_index].tick;

      /* get the existing module information */
      early_level_index=buf.placed_element[early_index].level_index;
      early_tln_index=buf.placed_element[early_index].tln_index;
      early_mod_index=buf.placed_element[early_index].mod_index;
      early_dest=buf.placed_element[early_index].destination_index;
      early_holdoff=buf.placed_element[early_index].holdoff_ticks;

      for (late_index=0; late_index<module.Nelements; late_index++) {
        late_delta=module.element[late_index].delta_ticks;
        late_holdoff=module.element[late_index].holdoff_ticks;
        late_dest=module.element[late_index].destination_index;
        // Elements are compared only when their destinations are equal, or when both are 2 or less
        // or 11; any other pair never conflicts on holdoff.
        if (((early_dest>2) && (early_dest!=11) ||
          (late_dest>2) && (late_dest!=11)) &&
          (early_dest<3 || late_dest!=early_dest)) {
          check_it=0;
        } else {
          check_it=1;
        }
        // A destination-11 element facing one of destination 2 or less holds off for just one
        // tick. The overwrite is not undone for the later elements of the inner loop.
        if (early_dest==11 && late_dest<=2) {
          early_holdoff=1;
        }
        if (early_dest<=2 && late_dest==11) {
          late_holdoff=1;
        }
        // Repetitions fire on consecutive ticks starting at start_tick plus the element delta,
        // each followed by its own holdoff.
        for (rep_index=0; check_it!=0 && rep_index<module.element[late_index].Nrepetitions; rep_index++) {
          late_end=(short)(start_tick+late_delta+rep_index+late_holdoff);
          // An exact tick collision is reported only as the first failure of the call, and it sets
          // shift to 1 rather than raising it.
          if (flag!=0 && early_start==start_tick+late_delta+rep_index) {
            flag=0;
            buf.cause_of_placement_failure=1;
            buf.placement_failure_level[0]=early_level_index;
            buf.placement_failure_level[1]=level_index;
            buf.placement_failure_timeline[0]=early_tln_index;
            buf.placement_failure_timeline[1]=-1;
            buf.placement_failure_module[0]=early_mod_index;
            buf.placement_failure_module[1]=mod_index;
            buf.placement_failure_event[0]=buf.placed_element[early_index].event;
            buf.placement_failure_event[1]=module.element[late_index].event;
            shift[0]=1;
          }
          // Existing element at or before this repetition: a conflict while its holdoff lasts,
          // e.g. tick 50, holdoff 4, repetition at 52 needs a shift of 2.
          if (early_start<=start_tick+late_delta+rep_index) {
            if (early_start+early_holdoff>start_tick+late_delta+rep_index) {
              flag=0;
              if (shift[0]<early_start+early_holdoff-start_tick-late_delta-rep_index) {
                buf.cause_of_placement_failure=4;
                buf.placement_failure_level[0]=early_level_index;
                buf.placement_failure_level[1]=level_index;
                buf.placement_failure_timeline[0]=early_tln_index;
                buf.placement_failure_timeline[1]=-1;
                buf.placement_failure_module[0]=early_mod_index;
                buf.placement_failure_module[1]=mod_index;
                buf.placement_failure_event[0]=buf.placed_element[early_index].event;
                buf.placement_failure_event[1]=module.element[late_index].event;
              }
              shift[0]=(short)Math.max(shift[0],early_start+early_holdoff-start_tick-late_delta-rep_index);
            }
          } else if (late_end>early_start) {
            // Existing element later, but within this repetition's holdoff; the shift moves the
            // repetition past the existing element's holdoff.
            flag=0;
            if (shift[0]<early_start+early_holdoff-start_tick-late_delta) {
              buf.cause_of_placement_failure=4;
              buf.placement_failure_level[0]=level_index;
              buf.placement_failure_level[1]=early_level_index;
              buf.placement_failure_timeline[0]=-1;
              buf.placement_failure_timeline[1]=early_tln_index;
              buf.placement_failure_module[0]=mod_index;
              buf.placement_failure_module[1]=early_mod_index;
              buf.placement_failure_event[0]=module.element[late_index].event;
              buf.placement_failure_event[1]=buf.placed_element[early_index].event;
            }
            shift[0]=(short)Math.max(shift[0],early_start+early_holdoff-start_tick-late_delta-rep_index);
          }
          // early_start is moved one supercycle on here and stays moved for the remaining
          // repetitions and elements.
          if (late_end>=length_of_supercycle) {
            /* wrap-around into the next supercycle */
            early_start+=length_of_supercycle;
            if (late_end>early_start && early_start>start_tick+late_delta+rep_index) {
              flag=0;
              if (shift[0]<early_start+early_holdoff-start_tick-late_delta) {
                buf.cause_of_placement_failure=4;
                buf.placement_failure_level[0]=level_index;
                buf.placement_failure_level[1]=early_level_index;
                buf.placement_failure_timeline[0]=-1;
                buf.placement_failure_timeline[1]=early_tln_index;
                buf.placement_failure_module[0]=mod_index;
                buf.placement_failure_module[1]=early_mod_index;
                buf.placement_failure_event[0]=module.element[late_index].event;
                buf.placement_failure_event[1]=buf.placed_element[early_index].event;
              }
              shift[0]=(short)Math.max(shift[0],early_start+early_holdoff-start_tick-late_delta-rep_index);
            }
          }
        }
      }
    }

    /* if no placement failures, proceed */
    if (flag!=0) {
      /* expand the placed_element structure */
      hi=0;
      // One new placed element per repetition of every module element.
      for (rep_index=0; rep_index<module.Nelements; rep_index++) {
        hi += module.element[rep_index].Nrepetitions;
      }
      tmp_placed_element = new FE_PLACED_ELEMENT_S[buf.Nelements+hi];

      /* assign it */
      for (copy_index=0; copy_index<(buf.Nelements+hi); copy_index++) {
        // Existing entries are carried over by reference; only the new tail gets fresh objects.
        tmp_placed_element[copy_index] = copy_index<buf.Nelements ? buf.placed_element[copy_index] : new FE_PLACED_ELEMENT_S();
      }
      buf.placed_element=tmp_placed_element;

      /* append the new module */
      late_index=buf.Nelements;
      for (early_index=0; early_index<module.Nelements; early_index++) {
        for (rep_index=0; rep_index<module.element[early_index].Nrepetitions; rep_index++,late_index++) {
          for (hi=0; hi<16; hi++) {
            buf.placed_element[late_index].state[hi]=module.element[early_index].state[hi];
          }
          buf.placed_element[late_index].tick=(short)(start_tick+module.element[early_index].delta_ticks+rep_index);
          // -1 marks an element placed directly as a module. place_single_timeline reports it
          // under the timeline being placed and overwrites it when merging.
          buf.placed_element[late_index].tln_index=-1;
          buf.placed_element[late_index].level_index=level_index;
          buf.placed_element[late_index].mod_id=module.id;
          buf.placed_element[late_index].mod_index=mod_index;
          buf.placed_element[late_index].is_coupled=module.is_coupling_enabled;
          buf.placed_element[late_index].coupled_index=module.coupling_index;
          buf.placed_element[late_index].repeat_period=module.minimum_repeat_period;
          buf.placed_element[late_index].destination_index=module.element[early_index].destination_index;
          buf.placed_element[late_index].event=module.element[early_index].event;
          buf.placed_element[late_index].holdoff_ticks=module.element[early_index].holdoff_ticks;
          // The repetition is folded into delta_ticks so that tick minus delta_ticks recovers the
          // module start, as the overlap check above relies on.
          buf.placed_element[late_index].delta_ticks=(short)(module.element[early_index].delta_ticks+rep_index);
        }
      }
      buf.Nelements=late_index;
    }

    return(flag);
  }

  /* structure placement function */
  int place_single_timeline(FE_BUFFER_S buf,FE_BUFFER_S tln,short tln_index,short offset,short shift[]) {
    /* timeline handling */
    int check_it;
    short early_index,late_index;
    int flag;
    int rep_index,lo;
    short hi;
    short early_level_index,late_level_index;
    short early_tln_index,late_tln_index;
    short early_mod_index,late_mod_index,mod_id;
    short early_coupled_index;
    short is_coupled,repeat_period,late_repeat_period;
    short early_dest,late_dest;
    short early_tick,early_start,late_start,early_end,late_end;
    short early_holdoff,late_holdoff;
    short length_of_supercycle;
    FE_PLACED_ELEMENT_S tmp_placed_element[];

    // The supercycle length comes from buf; tln's ticks are taken relative to it after adding
    // offset.
    length_of_supercycle=buf.resolved_timeline.length_of_supercycle;
    /* assume flag */
    flag=1;

    /* check for overlaps between existing timelines and placement candidate */
    for (early_index=0; early_index<tln.Nelements; early_index++) {
      /* compute the location of the module */
      early_tick=tln.placed_element[early_index].tick;
      mod_id=tln.placed_element[early_index].mod_id;
      early_level_index=tln.placed_element[early_index].level_index;
      early_tln_index=tln.placed_element[early_index].tln_index;
      early_mod_index=tln.placed_element[early_index].mod_index;
      is_coupled=tln.placed_element[early_index].is_coupled;
      early_coupled_index=tln.placed_element[early_index].coupled_index;
      repeat_period=tln.placed_element[early_index].repeat_period;
      early_end=(short)(offset+early_tick+repeat_period);
      // Elements placed directly as modules carry -1; in failure reports they are attributed to
      // the timeline being placed.
      if (early_tln_index==-1) {
        early_tln_index=tln_index;
      }
      /* overlap is determined by either an implicit or explicit mechanism */
      /* check overlaps between the candidate timeline and other timelines */
      for (late_index=0; late_index<buf.Nelements; late_index++) {
        check_it=0;
        late_start=buf.placed_element[late_index].tick;
        late_level_index=buf.placed_element[late_index].level_index;
        late_tln_index=buf.placed_element[late_index].tln_index;
        late_mod_index=buf.placed_element[late_index].mod_index;
        late_repeat_period=buf.placed_element[late_index].repeat_period;
        if (mod_id==buf.placed_element[late_index].mod_id) {
          check_it=1;
        } else if (is_coupled!=0 && buf.placed_element[late_index].is_coupled!=0 &&
          early_coupled_index==buf.placed_element[late_index].coupled_index) {
          check_it=2;
        }

        /* check it */
        if (check_it!=0) {
          // The buffered element comes first: a conflict while its repeat window covers the
          // candidate element at tick plus offset.
          if (late_start<=offset+early_tick) {
            if (late_start+late_repeat_period>offset+early_tick) {
              flag=0;
              if (offset+early_tick+shift[0]<late_start+late_repeat_period) {
                buf.cause_of_placement_failure=check_it==1?(short)2:(short)3;
                buf.placement_failure_level[0]=late_level_index;
                buf.placement_failure_level[1]=early_level_index;
                buf.placement_failure_timeline[0]=late_tln_index;
                buf.placement_failure_timeline[1]=early_tln_index;
                buf.placement_failure_module[0]=late_mod_index;
                buf.placement_failure_module[1]=early_mod_index;
                buf.placement_failure_event[0]=buf.placement_failure_event[1]=0;
              }
              /* the number of ticks to shift by is the difference
                 between the basis end and the candidate start */
              shift[0]=(short)Math.max(shift[0],late_start+late_repeat_period-early_tick-offset);
            }
          } else if (late_start>offset+early_tick && offset+early_tick+repeat_period>late_start) {
            // The buffered element starts later but inside the candidate's repeat window.
            flag=0;
            if (offset+early_tick+shift[0]<late_start+late_repeat_period) {
              buf.cause_of_placement_failure=check_it==1?(short)2:(short)3;
              buf.placement_failure_level[0]=early_level_index;
              buf.placement_failure_level[1]=late_level_index;
              buf.placement_failure_timeline[0]=early_tln_index;
              buf.placement_failure_timeline[1]=late_tln_index;
              buf.placement_failure_module[0]=early_mod_index;
              buf.placement_failure_module[1]=late_mod_index;
              buf.placement_failure_event[0]=buf.placement_failure_event[1]=0;
            }
            shift[0]=(short)Math.max(shift[0],late_start+late_repeat_period-early_tick-offset);
          }
          // Past the supercycle end, the buffered element's copy one supercycle later is checked
          // against the candidate window.
          if (early_end>=length_of_supercycle) {
            /* wrap-around into the next supercycle */
            late_end=(short)(late_start+length_of_supercycle);
            if (late_end<early_end && late_end>offset+early_tick) {
              flag=0;
              if (offset+early_tick+shift[0]<late_end+late_repeat_period) {
                buf.cause_of_placement_failure=check_it==1?(short)2:(short)3;
                buf.placement_failure_level[0]=early_level_index;
                buf.placement_failure_level[1]=late_level_index;
                buf.placement_failure_timeline[0]=early_tln_index;
                buf.placement_failure_timeline[1]=late_tln_index;
                buf.placement_failure_module[0]=early_mod_index;
                buf.placement_failure_module[1]=late_mod_index;
                buf.placement_failure_event[0]=buf.placement_failure_event[1]=0;
              }
              shift[0]=(short)Math.max(shift[0],late_end+late_repeat_period-early_tick-offset);
            }
          }
        }
      }
    }

    /* check for overlaps between existing timelines and candidate modules */
    for (early_index=0; early_index<tln.Nelements; early_index++) {
      early_start=(short)(tln.placed_element[early_index].tick+offset);
      early_dest=tln.placed_element[early_index].destination_index;
      early_level_index=tln.placed_element[early_index].level_index;
      early_tln_index=tln.placed_element[early_index].tln_index;
      early_mod_index=tln.placed_element[early_index].mod_index;
      early_holdoff=tln.placed_element[early_index].holdoff_ticks;
      // early_end is taken from the stored holdoff, before the destination-11 override below.
      early_end=(short)(early_start+early_holdoff);
      if (early_tln_index == -1) {
        early_tln_index=tln_index;
      }
      for (late_index=0; late_index<buf.Nelements; late_index++) {
        late_start=buf.placed_element[late_index].tick;
        late_dest=buf.placed_element[late_index].destination_index;
        late_level_index=buf.placed_element[late_index].level_index;
        late_tln_index=buf.placed_element[late_index].tln_index;
        late_mod_index=buf.placed_element[late_index].mod_index;
        late_holdoff=buf.placed_element[late_index].holdoff_ticks;
        // Same destination rule as in place_single_module.
        if (((early_dest>2) && (early_dest!=11) ||
          (late_dest>2) && (late_dest!=11)) &&
          (early_dest<3 || early_dest!=late_dest)) {
          check_it=0;
        } else {
          check_it=1;
        }
        if (early_dest==11 && late_dest<=2) {
          early_holdoff=1;
        }
        if (early_dest<=2 && late_dest==11) {
          late_holdoff=1;
        }
        if (check_it!=0) {
          // Same-tick collision: reported only as the first failure, with shift set to 1.
          if (flag!=0 && early_start==late_start) {
            flag=0;
            buf.cause_of_placement_failure=1;
            buf.placement_failure_level[0]=late_level_index;
            buf.placement_failure_level[1]=early_level_index;
            buf.placement_failure_timeline[0]=late_tln_index;
            buf.placement_failure_timeline[1]=early_tln_index;
            buf.placement_failure_module[0]=late_mod_index;
            buf.placement_failure_module[1]=early_mod_index;
            buf.placement_failure_event[0]=buf.placed_element[late_index].event;
            buf.placement_failure_event[1]=tln.placed_element[early_index].event;
            shift[0]=1;
          }
          /* check for overlaps between modules */
          if (late_start<=early_start) {
            // The buffered element's holdoff covers the candidate element's tick.
            if (late_start+late_holdoff>early_start) {
              flag=0;
              if (shift[0]<late_start+late_holdoff-early_start) {
                buf.cause_of_placement_failure=4;
                buf.placement_failure_level[0]=late_level_index;
                buf.placement_failure_level[1]=early_level_index;
                buf.placement_failure_timeline[0]=late_tln_index;
                buf.placement_failure_timeline[1]=early_tln_index;
                buf.placement_failure_module[0]=late_mod_index;
                buf.placement_failure_module[1]=early_mod_index;
                buf.placement_failure_event[0]=buf.placed_element[late_index].event;
                buf.placement_failure_event[1]=tln.placed_element[early_index].event;
              }
              shift[0]=(short)Math.max(shift[0],late_start+late_holdoff-early_start);
            }
          } else if (early_end>late_start) {
            flag=0;
            if (shift[0]<late_start+late_holdoff-early_start) {
              buf.cause_of_placement_failure=4;
              buf.placement_failure_level[0]=early_level_index;
              buf.placement_failure_level[1]=late_level_index;
              buf.placement_failure_timeline[0]=early_tln_index;
              buf.placement_failure_timeline[1]=late_tln_index;
              buf.placement_failure_module[0]=early_mod_index;
              buf.placement_failure_module[1]=late_mod_index;
              buf.placement_failure_event[0]=tln.placed_element[early_index].event;
              buf.placement_failure_event[1]=buf.placed_element[late_index].event;
            }
            shift[0]=(short)Math.max(shift[0],late_start+late_holdoff-early_start);
          }
          if (early_end>=length_of_supercycle) {
            /* wrap-around into the next supercycle */
            late_end=(short)(late_start+length_of_supercycle);
            if (late_end<early_end && late_end>early_start) {
              flag=0;
              if (shift[0]<late_end+late_holdoff-early_start) {
                buf.cause_of_placement_failure=4;
                buf.placement_failure_level[0]=early_level_index;
                buf.placement_failure_level[1]=late_level_index;
                buf.placement_failure_timeline[0]=early_tln_index;
                buf.placement_failure_timeline[1]=late_tln_index;
                buf.placement_failure_module[0]=early_mod_index;
                buf.placement_failure_module[1]=late_mod_index;
                buf.placement_failure_event[0]=tln.placed_element[early_index].event;
                buf.placement_failure_event[1]=buf.placed_element[late_index].event;
              }
              shift[0]=(short)Math.max(shift[0],late_end+late_holdoff-early_start);
            }
          }
        }
      }
    }
    /* if no placement failures, proceed */
    if (flag!=0) {
      /* expand the elements structure */
      hi=buf.Nelements;
      tmp_placed_element = new FE_PLACED_ELEMENT_S[buf.Nelements+tln.Nelements];
      for (rep_index=0; rep_index<(buf.Nelements+tln.Nelements); rep_index++) {
        tmp_placed_element[rep_index]=rep_index<buf.Nelements ? buf.placed_element[rep_index] : new FE_PLACED_ELEMENT_S();
        // Each appended entry is a fresh object filled from compress() of tln's element, so the
        // edits below change buf's objects and not tln's.
        lo=rep_index<buf.Nelements ? 0 : tmp_placed_element[rep_index].expand(tln.placed_element[rep_index-buf.Nelements].compress(),0);
      }
      buf.placed_element=tmp_placed_element;
      buf.Nelements+=tln.Nelements;
      for (; hi<buf.Nelements; hi++) {
        // Every merged element is tagged with this timeline and moved from tln-relative ticks to
        // buf ticks.
        buf.placed_element[hi].tln_index=tln_index;
        buf.placed_element[hi].tick+=offset;
      }
    }
    return(flag);
  }
}
