package gov.velvetro.controls.applications.tlg.server;

public class Compute {

  public FE_PLAYING_PARAMETERS_S gPlayingParameters = null;
  public short[] gBoosterPlacement = null;
  public short[] gPrepulsePlacement = null;
  public static class FE_PLAYED_MODULE_S {
    short id = 0;
    short state = 0;
    short width = 0;
    short is_ntf_on = 0;
    short unused_shorts[] = new short[4];
    short Nplacements = 0;
    short Nelements = 0;
    short placement[] = null;
    FE_PLAYED_ELEMENT_S[] element = null;
    
    int expand(short[] inData, int index) {
      return index;
    }
    int getLength() {
      return 6;
    }
    short[] compress() {
      short[] outData = new short[getLength()];
      return outData;
    }
  } // FE_PLAYED_MODULE_S

  public static class FE_PLAYED_TIMELINE_S {
    short status = 0;
    short id = 0;
    short state = 0;
    short length_of_supercycle = 0;
    short switching_length_of_supercycle = 0;
    short Nrepetitions = 0;
    short unused_shorts[] = new short[4];
    short Nmodules = 0;
    /**
     * Nmodules must stay within these 256 entries.
     */
    FE_PLAYED_MODULE_S[] module = new FE_PLAYED_MODULE_S[256];

    int expand(short[] inData, int index) {
      return index;
    }
    int getLength() {
      return 6;
    }
    short[] compress() {
      short[] outData = new short[getLength()];
      return outData;
    }
  } // FE_PLAYED_TIMELINE_S

  /*
   * one buffer is needed for each of the outer and inner timelines
   */
  public static class FE_BUFFER_S {
    FE_SAVED_TIMELINE_S      saved_timeline = null;
    FE_RESOLVED_TIMELINE_S resolved_timeline = null;
    FE_PLAYED_TIMELINE_S     played_timeline = null;
    FE_PLACED_ELEMENT_S[] placed_element = null;
    FE_SHIFT_DIAGNOSTICS_S[] diagnostics = null;
    short is_active_device[] = null;
    short NactiveDevices = 0;
    short diag_index = 0;
    short max_diag_index = 0;
    short Nelements = 0;
    short played_mod_index = 0;
    short cause_of_placement_failure = 0;
    /**
     * These pairs are handed to update_diagnostics as first and second entries.
     */
    short placement_failure_level[] = new short[2];
    short placement_failure_timeline[] = new short[2];
    short placement_failure_module[] = new short[2];
    short placement_failure_event[] = new short[2];
  } // FE_BUFFER_S

  public static class FE_GLOBAL_PARAMETERS_S {
    short usms_update_rate[] = new short[32];
    short initial_states[][] = new short[16][16];
    short mdat_frames[] = new short[8];
    short mdat_delays[] = new short[8];
    short mdat_channels[][] = new short[16][16];
    int destination_taskRad50 = 0;
    int source_taskRad50 = 0;
    short destination_node = 0;
    short source_node = 0;
    int module_state_di[] = new int[32];
    int timeline_state_di = 0;
    byte ste_task_name[] = new byte[8];
    short bs_study_id = 0;
    short Nntfparameters = 0;
    short ntf_param[][] = new short[20][2];
    int debug_write_tclk = 0;
    int debug_write_mdat = 0;
    int debug_write_usms = 0;

    int expand(short[] inData, int index) {
      return index;
    }
    int getLength() {
      return 6;
    }
    short[] compress() {
      short[] outData = new short[getLength()];
      return outData;
    }
  } // FE_GLOBAL_PARAMETERS_S

  int automatic_prepulse_generation(short level, FE_BUFFER_S fe_buf) {
    int rc = 0; // assume success
    FE_PLAYED_TIMELINE_S playedTimeline = fe_buf.played_timeline;
    // booster power supply prepulse
    short supercycle = 0;
    short event = 0;
    // This is the same array as the field, so the marks persist after the call.
    short[] gBoosterPlacement = this.gBoosterPlacement;
    for (short module_index = 0; module_index < playedTimeline.Nmodules; ++module_index) {
      FE_PLAYED_MODULE_S playedModule = playedTimeline.module[module_index];
      for (short elem_index = 0; elem_index < playedModule.Nelements; ++elem_index) {
        event = playedModule.element[elem_index].event;
        // Only elements with destination_index 0..2 mark the booster map.
        if (playedModule.element[elem_index].destination_index > 2)
          continue;
        for (short k = 0; k < playedModule.element[elem_index].Nrepetitions; ++k){
          for (short i = 0; i < playedModule.Nplacements; ++i) {
            supercycle = (short) (playedModule.placement[i] +
              playedModule.element[elem_index].delta_ticks + k);
            // A later element overwrites an earlier one on the same tick. The index must lie
            // inside the array.
            gBoosterPlacement[supercycle] = event;
          }
        }
      }
    }

    //**** assume 1 prepulse before a train
    int bHasBegin = 0;
    short trainStartTick = -1;
    short trainDuration = 0;
    int maxTrainDuration = 128;
    short[] gPrepulsePlacement = this.gPrepulsePlacement;
    short i_tmpPrepulse = 0;
    // Scan for trains of non-zero ticks. A train ends at the next zero tick, and its prepulse goes
    // on the tick just before it starts. E.g. pulses on ticks 3..5 give a prepulse at 2, recorded
    // at tick 6. A train still running at the last tick gets no prepulse.
    for (int j = 0; j < playedTimeline.length_of_supercycle; ++j) {
      if (gBoosterPlacement[j] == 0) {
        if (trainDuration > 0) {//ending of a train
          // A train whose start was not set (tick 0, or entered from an 18 tick) adds no prepulse
          // here.
          if(trainStartTick != -1) gPrepulsePlacement[i_tmpPrepulse++] = trainStartTick;
          trainDuration = 0;
          trainStartTick = -1;
        }
      } else if (gBoosterPlacement[j] != 18) {
        // A train starting at tick 0 has no earlier tick, so its prepulse is put on the last tick
        // of the supercycle instead (see below), and only if that tick is empty.
        if (j == 0) bHasBegin = 1; // 1st pulse is not 18Hz
        else if (gBoosterPlacement[j-1] == 0) {
          trainStartTick = (short)(j-1);//beginning of a train
        }
        trainDuration += 1;
        if (trainDuration >= maxTrainDuration) {
          String msgErr = "Train : " + trainDuration + " : " + j + " : " + trainStartTick;
          System.out.println(msgErr);
          rc = 0;
        }
      }
    }
    if ((bHasBegin == 1) &&
      (gBoosterPlacement[playedTimeline.length_of_supercycle-1] == 0)) {
      gPrepulsePlacement[i_tmpPrepulse++] = (short)(playedTimeline.length_of_supercycle-1);
    }

    if( rc == 0 && i_tmpPrepulse > 0 ) {
      String msg = "Adding " + i_tmpPrepulse + " PrePuses";
      System.out.println(msg);
      disp_log(msg, 0, 1);
      // The collected prepulse ticks are handed on to add_modules together with the count.
      add_modules(level, fe_buf, (short) -5, i_tmpPrepulse, gPrepulsePlacement, playedTimeline.length_of_supercycle);
    }
    return rc;
  }

  /**
   * Performs the placement of all single-level modules in a particular outer timeline
   * @param level - index into the outer buffer being processed
   * @return - 0 on success, error code on failure
   */
  int place_single_outer_timeline(short level) {
    int rc;
    if (initialize_buffer(level, (short) -1, (short) -1, (short) 0) != 0) {
      return 1;
    }
    FE_BUFFER_S fe_buf = get_buffer( level, (short) -1);
    rc = 0;
    // The loop stops at the first module whose placement fails.
    for (short m = 0; rc == 0 && m < fe_buf.resolved_timeline.Nmodules; ++m) {
      if (fe_buf.resolved_timeline.module[m].is_inner_timeline != 0) {
        //need to setup an inner timeline
        short inner_index = get_inner_index(level, fe_buf.resolved_timeline.module[m].id);
        // A negative inner index means no inner buffer exists for the module, which counts as
        // failure.
        if ((rc = (inner_index >= 0) ? 0 : 1) == 0) {
          if ((rc = place_inner_timelines( level, (short) -1, inner_index, m)) == 0)
            rc = place_modules( level, (short) -1, inner_index, m); //place *all* modules
        }
      }
      else { // just need to place the module
        if ((rc = place_modules(level, (short) -1, (short) -1, m )) != 0)
          break;
      }
    }
    if (rc == 0) { // placement successful. compute switching_length_of_supercycle
      // The switching length is the larger of the supercycle length and each module's last
      // placement plus width and overlap. E.g. length 100 with a last placement at 90, width 15
      // and overlap 5 gives 110.
      short widest_tick = fe_buf.resolved_timeline.length_of_supercycle;
      for (short m = 0; m < fe_buf.resolved_timeline.Nmodules; m++) {
        FE_RESOLVED_MODULE_S rm = fe_buf.resolved_timeline.module[m];
        // Resolved and played modules are paired by the same index m.
        FE_PLAYED_MODULE_S pm = fe_buf.played_timeline.module[m];
        short hightstick =
          (short) ((pm.Nplacements != 0) ? pm.placement[pm.Nplacements-1] + rm.supercycle_width + rm.overlap_ticks : 0);
        widest_tick = (short) Math.max(widest_tick, hightstick);
      }
      fe_buf.resolved_timeline.switching_length_of_supercycle = widest_tick;
      fe_buf.played_timeline.switching_length_of_supercycle = widest_tick;
    }

    /*
     *  Now fill in the BOONE and STUDY placeholders
     */
    if ( rc == 0 ) {
      setup_globals();
      // Prepulses are generated only after BOONE and STUDY setup succeeds. NTF setup runs whenever
      // placement succeeded.
      if ( (rc = setup_boone_and_study( level, fe_buf)) == 0 )
        rc = automatic_prepulse_generation(level, fe_buf);
      setup_ntf(level, fe_buf);
    }
    return rc;
  }

  /**
   * Places all modules of the inner timelines nested in a module.
   * @param level_outer - index of the outer buffer
   * @param level_inner - inner level passed on to initialize_buffer
   * @param level_inner_top - index of the inner buffer holding the modules
   * @param module_top - index of the module in the enclosing timeline
   * @return - 0 on success, error code on failure
   */
  int place_inner_timelines(short level_outer, short level_inner, short level_inner_top, short module_top) {
    if ( initialize_buffer(level_outer, level_inner, level_inner_top, module_top) != 0 ) {
      /*
       * return success without doing anything if the buffer could not be initialized
       */
      return 0;
    }
    FE_BUFFER_S fe_buf = get_buffer( level_outer, level_inner_top);
    int rc = 0;
    for (short module_index = 0; rc == 0 && module_index < fe_buf.resolved_timeline.Nmodules; ++module_index) {
      if (fe_buf.resolved_timeline.module[module_index].is_inner_timeline != 0) {
        short inner_index = get_inner_index(level_outer, fe_buf.resolved_timeline.module[module_index].id);
        // Only the level passed in is checked. inner_index itself is not.
        if ((rc = (level_inner_top >= 0) ? 0 : 1) != 0)
          break; // invalid buffer level
        //place all nested timelines if there are any
        if ((rc = place_inner_timelines( level_outer, level_inner_top, inner_index, module_index)) != 0)
          break;
        if ((rc = place_modules(level_outer, level_inner_top, inner_index, module_index)) != 0)
          break;
      }
      else { // just need to place the module
        // A plain module is placed with both buffers set to the current inner top.
        if ((rc = place_modules(level_outer, level_inner_top, level_inner_top, module_index)) != 0)
          break;
      }
    }
    return rc;
  }

  /**
   * Performs the placement of all repetitions of a module in a particular timeline
   * @param level_outer - index of the outer buffer
   * @param level_inner_upper - buffer holding the module being placed
   * @param level_inner_lower - buffer of the inner timeline of the module
   * @param module_top - index of the module
   * @return - 0 on success, error code on failure
   */
  int place_modules( short level_outer, short level_inner_upper, short level_inner_lower, short module_top) {
    int rc = 0; // assume success
    FE_BUFFER_S src_fe_buf = get_buffer( level_outer, level_inner_upper);
    FE_BUFFER_S dst_fe_buf = get_buffer( level_outer, level_inner_lower);
    FE_RESOLVED_MODULE_S resolved_module = src_fe_buf.resolved_timeline.module[module_top];
    // This is picked by played_mod_index before placement. It is not the module_top index.
    FE_PLAYED_MODULE_S   played_module = src_fe_buf.played_timeline.module[src_fe_buf.played_mod_index]; // this is current module that is being played
    // An inactive module gets zero repetitions and leaves played_mod_index unchanged.
    if (resolved_module.is_module_active == 0) { // the module is not active
      resolved_module.Nrepetitions = 0;
      return rc;
    }
    /*
     * Start of module placement
     */
    resolved_module.Ninnermodules = 0;
    if (resolved_module.is_inner_timeline != 0 ) { // setup inner timeline w/ each iteration
      // This runs before the width check, on the resolved module, with start, length and inner
      // length as inputs.
      calculate_computed_attributes(resolved_module, new short[]{ src_fe_buf.resolved_timeline.start_of_supercycle,
    		  src_fe_buf.resolved_timeline.length_of_supercycle, dst_fe_buf.resolved_timeline.length_of_supercycle
        });
    }
    if (resolved_module.width <= 0) { //not a valid module; report fatal error
      return 1;
    }
    /*
     * Prep and initialize the module to be placed
     */
    short desired_tick = (short)(src_fe_buf.resolved_timeline.start_of_supercycle + resolved_module.start_tick);
    short delta_ticks  = resolved_module.delta_ticks;
    short Nrepetitions = resolved_module.Nrepetitions;
    short type         = resolved_module.type_of_placement;
    short last_tick    = resolved_module.end_tick;
    short is_inner_timeline = resolved_module.is_inner_timeline;
    // last_sc is the latest start tick at which a full supercycle_width still fits: up to the end
    // of the supercycle for type 1, otherwise up to end_tick. E.g. length 200 and width 30 give
    // 170.
    short last_sc = (type == 1 ? // placing up to the tail of the supercycle
      (short)(src_fe_buf.resolved_timeline.length_of_supercycle - (resolved_module.supercycle_width)) :
      (short)(last_tick - (resolved_module.supercycle_width)));   // last_tick is the absolute end tick of placement from beginning of supercycle.
    short computed_tick = desired_tick;
    int successful_placement = 1;
    // Cleared here and rewritten to repetition+1 on each success, so after a failure it holds the
    // number actually placed.
    resolved_module.Nrepetitions = 0; // This gets computed and reset in here
    for (short repetition = 0; successful_placement == 1 && repetition < Nrepetitions; ++repetition) {
      update_diagnostics( src_fe_buf, (short)0, computed_tick, (short) -1, module_top, repetition, level_inner_upper, level_inner_lower,
        (short) -1, (is_inner_timeline != 0) ? module_top : (short) -1, module_top, module_top, (short)0, (short)0, (short)0);
      successful_placement = 0;
      while ( successful_placement == 0 && computed_tick <= last_sc ) {
        short[] deltaTicks = new short[] {0};
        if (resolved_module.is_inner_timeline != 0) {
          successful_placement = place_single_timeline( src_fe_buf, dst_fe_buf, module_top, computed_tick, deltaTicks);
          // A success advances by one period, so computed_tick ends one delta past the tick just
          // placed. A failure advances by the amount the placer reported in deltaTicks[0].
          computed_tick += successful_placement != 0 ? delta_ticks : deltaTicks[0];
        }
        else {
          successful_placement = place_single_module(src_fe_buf, computed_tick, level_inner_lower, module_top, deltaTicks);
          computed_tick += successful_placement != 0 ? delta_ticks : deltaTicks[0];
        }
        if( successful_placement == 0) {
          update_diagnostics( src_fe_buf, src_fe_buf.cause_of_placement_failure, (short) -1, computed_tick, module_top, repetition,
            src_fe_buf.placement_failure_level[0],   src_fe_buf.placement_failure_level[1],
            src_fe_buf.placement_failure_timeline[0],src_fe_buf.placement_failure_timeline[1],
            src_fe_buf.placement_failure_module[0],  src_fe_buf.placement_failure_module[1],
            src_fe_buf.placement_failure_event[0],   src_fe_buf.placement_failure_event[1],
            (short)1);
        }
      } // while - try < computed_tick <= last_sc >
      if (successful_placement == 1) { // successfully placed 1 rep.
        update_diagnostics( src_fe_buf, (short)0, (short) -1, (short)(computed_tick - delta_ticks),
          module_top, repetition, level_inner_upper, level_inner_lower, (short) -1, (is_inner_timeline != 0) ? module_top : (short) -1,
          module_top, module_top, (short)0, (short)0, (short)1);
      }
      else { // dead repetition
        update_diagnostics( src_fe_buf, (short)5/*FE_ERROR_PLACEMENT_FAILURE*/, (short) -1, computed_tick,
          module_top, repetition, level_inner_upper, level_inner_lower, (short) -1, (is_inner_timeline != 0) ? module_top : (short) -1,
          module_top, module_top, (short)0, (short)0, (short)1);
      }

      if (successful_placement == 0 && repetition == 0 ) {
        // no repetition placed
        rc = (level_outer == 1 && gPlayingParameters.is_booting != 0) ? 0 : (level_outer == 0 ?
          0 :
          2);
        break;
      }
      else if (successful_placement == 0 && repetition != 0 ) { // couldn't place all Nrepetitions, but placed at least 1.
        // A partial placement is an error only at level 1, when not booting and not type 3. The
        // shortened count also ends the loop.
        rc = (level_outer == 1 && gPlayingParameters.is_booting != 0) ? 0 : (level_outer == 1 && type != 3 ?
          2 :
          0);
        Nrepetitions = repetition;
      }
      else if (successful_placement == 1 && repetition == 0) {
        // Before any type 2 adjustment, computed_tick - delta_ticks is the tick actually used by
        // the first repetition.
        desired_tick = (short)(computed_tick - delta_ticks); // adjust the desired tick to what was actually placed
      }
      if (successful_placement == 1) {
        // Adjust the module's period to fit the repetitions up to the end tick
        if (type == 2 && repetition == 0) { // do this only on initial placement of module
          // Type 2 spreads the repetitions evenly up to last_tick. E.g. last 100, desired 10, 3
          // reps, delta 20 gives rep_ticks 30, so the period widens to 30. With 10 reps and delta
          // 12, rep_ticks 9 is too short, so the count drops to 90/12 = 7 and the period becomes
          // 90/7 = 12.
          short rep_ticks = (short)((last_tick - desired_tick) / Nrepetitions);
          if (rep_ticks > 0 && rep_ticks < delta_ticks) {
            // Compute how many you can squeeze in and then compute the new delta_ticks
            Nrepetitions = (delta_ticks != 0) ? (short)((last_tick - desired_tick) / delta_ticks) : 0;
            rep_ticks = (Nrepetitions != 0) ? (short)((last_tick - desired_tick) / Nrepetitions) : 0;
          }
          delta_ticks = (rep_ticks > 0) ? rep_ticks : delta_ticks;
        }
        resolved_module.start_tick = desired_tick;
        resolved_module.delta_ticks = delta_ticks;
        resolved_module.Nrepetitions = (short)(repetition + 1);
        // For type 1 the end is the next candidate tick. Other types keep the requested end tick.
        resolved_module.end_tick = type == 1 ?  computed_tick : last_tick;
        // This is the start of the last placed repetition plus its width.
        resolved_module.total_tick = (short)(computed_tick - delta_ticks + resolved_module.supercycle_width);
        // Update the placement array in FE_PLAYED_MODULE_S (NOT in FE_RESOLVED_MODULE_S)
        resolved_module.played_index = src_fe_buf.played_mod_index;  // This is where the played module is stored.
        /*
         * Place each repetition in the placement array
         */
        if ( resolved_module.is_inner_timeline == 0 ) {
          // Each placed tick is appended, so placement[] must have room for every repetition.
          played_module.placement[played_module.Nplacements++] = (short)(computed_tick - delta_ticks);
        }
        else {
          // The last argument is 0 on the first repetition and 1 on later ones.
          expand_outer_buffer( src_fe_buf, dst_fe_buf, (short)(computed_tick - delta_ticks), src_fe_buf.played_mod_index, repetition != 0 ? (short)1 : (short)0 );
          resolved_module.Ninnermodules = dst_fe_buf.played_timeline.Nmodules;
        }
      } // if ( successful_placement == 1 ):
    } // for ( repetition )
    // This is reached once per call that gets past the early returns, including failed placements.
    // The inactive and zero-width returns do not advance it.
    ++src_fe_buf.played_mod_index; // Make sure that this always gets incremented in order
    // to not have conflicts with other inner timeline and outer module placements.
    return rc;
  } // int place_modules(short level_outer, short level_inner_upper, short level_inner_lower, short module_top)

}
