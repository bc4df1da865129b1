package gov.velvetro.controls.applications.SchedulerViewer;

/**
 * The g* structures start null and must be assigned before any method that reads them runs.
 */
public class Compute
{
  FE_SETUP_S gFeSetup = null;
  FE_PLAYING_PARAMETERS_S gPlayingParameters = null;
  FE_GLOBAL_PARAMETERS_S gGlobalParameters = null;
  FE_PLAYING_CONTROL_S gGlobalPlayingControl = null;
  FE_TIMELINE_CONTROL_S gTimelinePlayingControl = null;
  FE_TESTED_BUFFER_S gTestedBuffer = null;
  FE_PLACED_BUFFER_S gPlacedBuffer = null;

public static class FE_ATTRIBUTE_S
{
  short id = 0;
  short device_index = 0;
  short element_index = 0;
  short subsystem_index = 0;
  short source = 0;
  short parameter = 0;

  /**
   * Reads six shorts starting at i and returns the index after them. On a short array the
   * exception is printed, and fields not yet read keep their values.
   */
  int expand (short rep[], int i)
  {
      try
      {
        id = rep[i++];
        device_index = rep[i++];
        element_index = rep[i++];
        subsystem_index = rep[i++];
        source = rep[i++];
        parameter = rep[i++];
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    return (i);
  }

  int getLength()
  {
    return (6);
  }

  /**
   * The order must match expand so that compress then expand round-trips.
   */
  short[] compress()
  {
    short[] p16 = new short [getLength()];
    int i = 0;
      try
      {
          p16[i++] = id;
          p16[i++] = device_index;
          p16[i++] = element_index;
          p16[i++] = subsystem_index;
          p16[i++] = source;
          p16[i++] = parameter;
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    return (p16);
  }

  /*** end FE_ATTRIBUTE_S() ***/
                                                                     }
/*******************/

public static class FE_SAVED_ELEMENT_S
{
  short destination_index = 0;
  short event = 0;
  short state[] = new short [16];

  /**
   * Consumes 2 + 16 = 18 shorts, matching getLength. state is replaced before filling, so a short
   * input leaves the unread states at 0.
   */
  int expand (short rep[], int i)
  {
      try
      {
        destination_index = rep[i++];
        event = rep[i++];
        state = new short [16];
        for (int k = 0; k < state.length; k++)
        {
          state[k] = rep[i++];
        }
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    return (i);
  }


  int getLength()
  {
    return (18);
  }

  short[] compress()
  {
    short[] p16 = new short [getLength()];
    int i = 0;
      try
      {
          p16[i++] = destination_index;
          p16[i++] = event;
          for (int k = 0; k < 16; k++)
          {
            p16[i++] = state[k];
          }
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    return (p16);
  }

  /*** end FE_SAVED_ELEMENT_S() ***/
                                                                     }
/*******************/

public static class FE_RESOLVED_ELEMENT_S
{
  short destination_index = 0;
  short event = 0;
  short state[] = new short [16];
  short delta_ticks = 0;
  short shift_ticks = 0;
  short Nrepetitions = 0;
  short holdoff_ticks = 0;

  int expand (short rep[], int i)
  {
    return (i);
  }

  int getLength()
  {
    return (6);
  }

  short[] compress()
  {
    short[] p16 = new short [getLength()];
    return (p16);
  /*** end FE_RESOLVED_ELEMENT_S() ***/
  }
                                                                     }
/*******************/

public static class FE_PLAYED_ELEMENT_S
{
  short destination_index = 0;
  short event = 0;
  short state[] = new short [16];
  short delta_ticks = 0;
  short Nrepetitions = 0;

  int expand (short rep[], int i)
  {
    return (i);
  }

  int getLength()
  {
    return (6);
  }

  short[] compress()
  {
    short[] p16 = new short [getLength()];
    return (p16);
  /*** end FE_PLAYED_ELEMENT_S() ***/
  }
                                                                     }
/*******************/

public static class FE_PLAYED_MODULE_S
{
  short id = 0;
  short state = 0;
  short width = 0;
  short is_ntf_on = 0;
  short unused_shorts[] = new short [4];
  short Nplacements = 0;
  short Nelements = 0;
  short placement[] = null;	// [Nplacements]
  FE_PLAYED_ELEMENT_S element[] = null;

  int expand (short rep[], int i)
  {
    return (i);
  }

  int getLength()
  {
    return (6);
  }

  short[] compress()
  {
    short[] p16 = new short [getLength()];
    return (p16);
  /*** end FE_PLAYED_MODULE_S() ***/
  }
                                                                    }
/*******************/

public static class FE_PLAYED_TIMELINE_S
{
  short status = 0;
  short id = 0;
  short state = 0;
  short length_of_supercycle = 0;
  short Nrepetitions = 0;
  short unused_shorts[] = new short [4];
  short Nmodules = 0;
  /**
   * Fixed at 256 entries, and only the first Nmodules are used.
   */
  FE_PLAYED_MODULE_S module[] = new FE_PLAYED_MODULE_S [256];

  int expand (short rep[], int i)
  {
    return (i);
  }

  int getLength()
  {
    return (6);
  }

  short[] compress()
  {
    short[] p16 = new short [getLength()];
    return (p16);
  /*** end FE_PLAYED_TIMELINE_S() ***/
  }
                                                                    }
/*******************/

public static class FE_BUFFER_S
{
  FE_SAVED_TIMELINE_S saved_timeline = null;
  FE_RESOLVED_TIMELINE_S resolved_timeline = null;
  FE_PLAYED_TIMELINE_S played_timeline = null;
  FE_PLACED_ELEMENT_S placed_element[] = null;
  FE_SHIFT_DIAGNOSTICS_S diagnostics[] = null;

  short is_active_device[] = null;
  short NactiveDevices = 0;
  short diag_index = 0;
  short max_diag_index = 0;
  short Nelements = 0;
  short played_mod_index = 0;
  short cause_of_placement_failure = 0;
  short placement_failure_level[] = new short [2];
  short placement_failure_timeline[] = new short [2];
  short placement_failure_module[] = new short [2];
  short placement_failure_event[] = new short [2];

  /*** end FE_BUFFER_S() ***/
                                             }
/*******************/

  // Builds a front-end generated module of the given kind:
  // 0 tuned, 1 saved, 2 resolved, 3 played.
  Object get_generated_module (short moduleType, short moduleId, short parameter, short Nplacements, short placements[])
  {
    Object module = null;
    // ids -1 and -3 carry a single element, ids -1 and -2 are MiniBooNE modules
    boolean isSingleElement = (moduleId == -1 || moduleId == -3);
    boolean isMiniboone = (moduleId == -1 || moduleId == -2);
    switch (moduleType)
    {
      case 0:
      {
        FE_TUNED_MODULE_S tuned = new FE_TUNED_MODULE_S();
        tuned.id = moduleId;
        tuned.Nattributes = 7;
        tuned.attribute = new FE_ATTRIBUTE_S [tuned.Nattributes];
        for (short k = 0; k < 7; k++)
        {
          tuned.attribute[k] = new FE_ATTRIBUTE_S();
          tuned.attribute[k].id = (short) (k + 1);
          tuned.attribute[k].source = 2;
        }
        tuned.attribute[2].parameter = isSingleElement ? (short) 1 : (short) 3;
        tuned.attribute[4].parameter = 3;
        tuned.attribute[5].parameter = parameter;
        module = tuned;
        break;
      }
      case 1:
      {
        FE_SAVED_MODULE_S saved = new FE_SAVED_MODULE_S();
        String names[] = {"MINIBOONE (0X1D) GENERATED BY F E             ",
                          "MINIBOONE (0X12, 0X12, 0X1D) GENERATED BY F E ",
                          "STUDY (0X17) GENERATED BY F E                 ",
                          "STUDY (0X12, 0X12, 0X17) GENERATED BY F E     "};
        saved.id = moduleId;
        saved.category = 2;
        saved.state = isMiniboone ? (short) 9 : (short) 9;
        saved.is_approved = 1;
        // moduleId must be -1..-4, because -1 maps to names[0] and -4 to names[3]. Any other id
        // throws here.
        setString(names[-moduleId - 1], saved.name);
        setString("TLG FRONTEND            ", saved.owners_name);
        setString("TLG FRONTEND            ", saved.approved_by);
        saved.Nattributes = isSingleElement ? (short) 4 : (short) 6;
        saved.Nelements = isSingleElement ? (short) 1 : (short) 2;
        saved.attribute = new FE_ATTRIBUTE_S [saved.Nattributes];
        for (int k = 0; k < saved.Nattributes; k++)
        {
          saved.attribute[k] = new FE_ATTRIBUTE_S();
        }
        saved.attribute[0].id = 11;
        saved.attribute[0].source = 1;
        saved.attribute[0].parameter = isSingleElement ? (short) 1 : (short) 3;
        saved.attribute[1].id = 15;
        saved.attribute[1].source = 1;
        saved.attribute[1].parameter = 1;
        // one offset/interval attribute pair per element
        for (short k = 0; k < (saved.Nattributes - 2) / 2; k++)
        {
          short pair[] = {16, 17};
          short a = (short) (2 * k + 2);
          saved.attribute[a + 0].id = pair[0];
          saved.attribute[a + 0].element_index = k;
          saved.attribute[a + 0].source = 1;
          saved.attribute[a + 0].parameter = (short) (2 * k);
          saved.attribute[a + 1].id = pair[1];
          saved.attribute[a + 1].element_index = k;
          saved.attribute[a + 1].source = 1;
          saved.attribute[a + 1].parameter = !isSingleElement && k == 0 ? (short) 2 : (short) 1;
        }
        saved.element = new FE_SAVED_ELEMENT_S [saved.Nelements];
        for (short k = 0; k < saved.Nelements; k++)
        {
          saved.element[k] = new FE_SAVED_ELEMENT_S();
          // In a two-element module, element 0 goes to destination 0 with event 18 and 2
          // repetitions. The last or only element goes to destination 1.
          saved.element[k].destination_index = !isSingleElement && k == 0 ? (short) 0 : (short) 1;
          saved.element[k].event = !isSingleElement && k == 0 ? (short) 18 : isMiniboone ? (short) 29 : (short) 23;
          saved.element[k].state[1] = !isSingleElement && k == 0 ? (short) 7 : isMiniboone ? (short) 4 : (short) 4;
        }
        module = saved;
        break;
      }
      case 2:
      {
        FE_RESOLVED_MODULE_S resolved = new FE_RESOLVED_MODULE_S();
        resolved.id = moduleId;
        resolved.state = isMiniboone ? (short) 19 : (short) 19;
        resolved.is_module_active = 1;
        // Takes the first placement as given, since only case 3 sorts the array.
        resolved.start_tick = Nplacements != 0 ? placements[0] : (short) 0;
        resolved.delta_ticks = isSingleElement ? (short) 1 : (short) 3;
        resolved.Nrepetitions = Nplacements;
        resolved.type_of_placement = 3;
        resolved.end_tick = parameter;
        resolved.total_tick = parameter;
        resolved.width = isSingleElement ? (short) 1 : (short) 3;
        resolved.supercycle_width = isSingleElement ? (short) 1 : (short) 3;
        resolved.minimum_start_tick = -1;
        resolved.minimum_repeat_period = isSingleElement ? (short) 1 : (short) 3;
        resolved.maximum_repetitions = -1;
        resolved.maximum_end_tick = -1;
        resolved.is_ntf_on = 1;
        resolved.is_selected = 1;
        resolved.un_selectable = 0;
        resolved.Nelements = isSingleElement ? (short) 1 : (short) 2;
        resolved.element = new FE_RESOLVED_ELEMENT_S [resolved.Nelements];
        for (short k = 0; k < resolved.Nelements; k++)
        {
          resolved.element[k] = new FE_RESOLVED_ELEMENT_S();
          resolved.element[k].destination_index = !isSingleElement && k == 0 ? (short) 0 : (short) 1;
          resolved.element[k].event = !isSingleElement && k == 0 ? (short) 18 : isMiniboone ? (short) 29 : (short) 23;
          resolved.element[k].state[1] = !isSingleElement && k == 0 ? (short) 7 : isMiniboone ? (short) 4 : (short) 4;
          resolved.element[k].delta_ticks = (short) (2 * k);
          resolved.element[k].Nrepetitions = !isSingleElement && k == 0 ? (short) 2 : (short) 1;
          resolved.element[k].holdoff_ticks = 1;
        }
        module = resolved;
        break;
      }
      case 3:
      {
        FE_PLAYED_MODULE_S played = new FE_PLAYED_MODULE_S();
        played.id = moduleId;
        played.state = isMiniboone ? (short) 19 : (short) 19;
        played.width = isSingleElement ? (short) 1 : (short) 3;
        played.is_ntf_on = 1;
        played.Nelements = isSingleElement ? (short) 1 : (short) 2;
        played.Nplacements = Nplacements;
        played.element = new FE_PLAYED_ELEMENT_S [played.Nelements];
        for (short k = 0; k < played.Nelements; k++)
        {
          played.element[k] = new FE_PLAYED_ELEMENT_S();
          played.element[k].destination_index = !isSingleElement && k == 0 ? (short) 0 : (short) 1;
          played.element[k].event = !isSingleElement && k == 0 ? (short) 18 : isMiniboone ? (short) 29 : (short) 23;
          played.element[k].state[1] = !isSingleElement && k == 0 ? (short) 7 : (short) 3;
          played.element[k].delta_ticks = (short) (2 * k);
          played.element[k].Nrepetitions = !isSingleElement && k == 0 ? (short) 2 : (short) 1;
        }
        // sort the placements in ascending order (in place)
        for (short a = 0; a < Nplacements - 1; a++)
        {
          for (short b = (short) (a + 1); b < Nplacements; b++)
          {
            if (placements[a] > placements[b])
            {
              short swap = placements[a];
              placements[a] = placements[b];
              placements[b] = swap;
            }
          }
        }
        played.placement = new short [played.Nplacements];
        for (short a = 0; a < Nplacements; a++)
        {
          played.placement[a] = placements[a];
        }
        module = played;
        break;
      }
      default:
        break;
    }
    return (module);
  }

  void enable_mdat (short buffer_index, short enable)
  {
    // Out-of-range input is clamped rather than rejected, so buffer_index 20 writes slot 15 and
    // enable 5 stores 1.
    short index = (short) Math.min(Math.max(buffer_index, 0), 15);
    short value = (short) Math.min(Math.max(enable, 0), 1);
    gPlayingParameters.is_mdat_enabled[index] = value;
  }

  void enable_states (short buffer_index, short enable)
  {
    // Clamped like enable_mdat, to index 0..15 and value 0..1.
    short index = (short) Math.min(Math.max(buffer_index, 0), 15);
    short value = (short) Math.min(Math.max(enable, 0), 1);
    gPlayingParameters.is_states_enabled[index] = value;
  }

  // bufferKind 0 selects the tested buffers, 1 the next placed ones;
  // a negative innerIndex selects the outer buffer
  FE_BUFFER_S get_buffer (short bufferKind, short innerIndex)
  {
    boolean isInner = innerIndex >= 0;
    FE_BUFFER_S buffer = null;
    switch (bufferKind)
    {
      case 0:
        buffer = isInner ? gTestedBuffer.inner[innerIndex] : gTestedBuffer.outer;
        break;
      case 1:
        if (gGlobalPlayingControl.type_of_timeline == 1)
        {
          buffer = isInner ? gPlacedBuffer.next_continuous_inner[innerIndex] : gPlacedBuffer.next_continuous_outer;
          break;
        }
        buffer = isInner ? gPlacedBuffer.next_oneshot_inner[innerIndex] : gPlacedBuffer.next_oneshot_outer;
        break;
      default:
        break;
    }
    return (buffer);
  }

  /**
   * Returns the first of the 16 inner buffers whose saved timeline has timelineId, or -1 when none
   * does. A non-null buffer must have a saved timeline. Continuous versus one-shot is chosen here
   * by gTimelinePlayingControl.type.
   */
  short get_inner_index (short bufferKind, short timelineId)
  {
    short index = -1;
    boolean found = false;
    for (short k = 0; !found && k < 16; k++)
    {
      FE_BUFFER_S buffer;
      if (bufferKind == 0)
      {
        buffer = gTestedBuffer.inner[k];
      }
      else if (gTimelinePlayingControl.type == 1)
      {
        buffer = gPlacedBuffer.next_continuous_inner[k];
      }
      else
      {
        buffer = gPlacedBuffer.next_oneshot_inner[k];
      }
      found = buffer != null && buffer.saved_timeline.id == timelineId;
      index = found ? k : index;
    }
    return (index);
  }

  /**
   * Places high in the upper byte, for example high 1 and low 2 give 258. The split holds only for
   * low in 0..255, and high values above 127 wrap the short.
   */
  short merge2 (short high, short low)
  {
    return ((short) (256 * high + low));
  }

  // Counts the pulses played to destinations 0..2, skipping excludedEvent
  // (unless it is 0) and, when ntfOnly is set, modules with NTF off.
  short get_booster_count (FE_BUFFER_S buffer, short excludedEvent, short ntfOnly)
  {
    short count = 0;
    FE_PLAYED_TIMELINE_S played_timeline = buffer.played_timeline;
    if (played_timeline == null)
    {
      return (count);
    }
    for (short m = 0; m < played_timeline.Nmodules; m++)
    {
      FE_PLAYED_MODULE_S module = played_timeline.module[m];
      for (short e = 0; e < module.Nelements; e++)
      {
        FE_PLAYED_ELEMENT_S element = module.element[e];
        short destination_index = element.destination_index;
        short event = element.event;
        count += (destination_index <= 2 && (ntfOnly == 0 || module.is_ntf_on != 0) && (event != excludedEvent || excludedEvent == 0))
                 ? played_timeline.module[m].Nplacements * played_timeline.module[m].element[e].Nrepetitions
                 : 0;
      }
    }
    return (count);
  }

  /**
   * Computes the NTF flag and achieved NTF percent for one buffer. The results go to slot 5 for
   * the tested buffer, slot 3 for the continuous placed buffer and slot 4 for the one-shot one. A
   * buffer with no played timeline leaves every slot untouched.
   */
  void setup_ntf (short bufferKind, FE_BUFFER_S buffer)
  {
    short desired_percent = bufferKind == 0 ? gPlayingParameters.desired_ntf_percent[1] : gPlayingParameters.desired_ntf_percent[0];
    short max_pulses = bufferKind == 0 ? gPlayingParameters.max_ntf_pulses[1] : gPlayingParameters.max_ntf_pulses[0];
    FE_PLAYED_TIMELINE_S played_timeline = buffer.played_timeline;
    if (played_timeline == null)
    {
      return;
    }
    int slot;
    if (bufferKind == 0)
    {
      slot = 5;
    }
    else if (gGlobalPlayingControl.type_of_timeline == 1)
    {
      slot = 3;
    }
    else
    {
      slot = 4;
    }
    // Cleared first so that the slot reads 0 whenever NTF is off or the desired percent is not
    // positive.
    gPlayingParameters.computed_ntf_percent[slot] = 0;
    if (gPlayingParameters.is_ntf_on != 0 && desired_percent > 0)
    {
      // Excludes event 18 and NTF-off modules, the same rule used for eligibility in the pulse
      // walk below. This keeps Nntf no greater than Nboosters.
      short Nboosters = get_booster_count(buffer, (short) 18, (short) 1);
      int ntf_side = bufferKind == 0 ? 1 : 0;
      short ntf_index = gPlayingParameters.ntf_index[ntf_side];
      short Nstealable = gGlobalParameters.ntf_param[ntf_index][1];
      short Nntf = 0;
      short pulse_counter = 0;
      // This aliases the shared array, so the zeroing below clears
      // gPlayingParameters.max_ntf_pulses itself. max_pulses was read before that happens.
      short max_ntf_pulses[] = gPlayingParameters.max_ntf_pulses;
      int pulse_limit = 0;
      max_ntf_pulses[1] = 0;
      max_ntf_pulses[0] = 0;
      // fall back to the closest NTF setting when the pulse limit is exceeded
      if (Nboosters > 0 && pulse_limit > 0 && (short) (desired_percent * Nboosters / 100) > pulse_limit)
      {
        short closest = get_closest_ntf_index((short) (pulse_limit * 100 / Nboosters));
        desired_percent = gGlobalParameters.ntf_param[closest][0];
        Nstealable = gGlobalParameters.ntf_param[closest][1];
      }
      short ntf_flag;
      if (desired_percent <= 50)
      {
        ntf_flag = 0;
      }
      else if (Nstealable == 0)
      {
        // Nstealable 0 must be tested before the modulo and division branches below, which would
        // throw on zero. With it every eligible pulse counts, because pulse_counter never returns
        // to 0.
        ntf_flag = (short) (Nboosters + 1);
      }
      else if (Nboosters < Nstealable)
      {
        // Fewer pulses than the stealable group size, so the group shrinks to the desired share.
        // For example, 60% of 2 gives Nstealable 1 and flag 2.
        Nstealable = (short) (desired_percent * Nboosters / 100);
        ntf_flag = (short) (Nstealable + 1);
      }
      else if (Nboosters % Nstealable > 0)
      {
        // For example, Nboosters 10, Nstealable 3 and 60% give flag 60 * 10 / 100 + 1 = 7.
        ntf_flag = (short) (desired_percent * Nboosters / 100 + 1);
      }
      else
      {
        // Whole groups only. For example, Nboosters 9 and Nstealable 3 give flag 9 / 3 * 2 + 1 =
        // 7, which is all pulses but the last of each group.
        ntf_flag = (short) (Nboosters / Nstealable * (Nstealable - 1) + 1);
      }
      gPlayingParameters.ntf_flag[slot] = ntf_flag;
      gPlayingParameters.Nntf_stealable[slot] = Nboosters != 0 ? Nstealable : (short) 0;
      // walk the eligible pulses to count how many become NTF pulses
      for (short m = 0; Nboosters != 0 && m < played_timeline.Nmodules; m++)
      {
        for (short e = 0; e < played_timeline.module[m].Nelements; e++)
        {
          boolean is_eligible = played_timeline.module[m].element[e].destination_index < 3
                                && played_timeline.module[m].element[e].event != 18
                                && played_timeline.module[m].is_ntf_on != 0;
          short Npulses = (short) (played_timeline.module[m].Nplacements
                                   * played_timeline.module[m].element[e].Nrepetitions);
          for (short p = 0; is_eligible && p < Npulses; p++)
          {
            pulse_counter++;
            // With flag 0, only every Nstealable-th pulse counts. Otherwise the other pulses count
            // until Nntf reaches ntf_flag - 1. For example, 9 pulses, Nstealable 3 and 40% give
            // Nntf 3.
            if (pulse_counter == Nstealable)
            {
              pulse_counter = 0;
              if (ntf_flag == 0)
              {
                Nntf++;
              }
            }
            else if (ntf_flag != 0 && Nntf < ntf_flag - 1)
            {
              Nntf++;
            }
          }
        }
      }
      // Integer percent, truncated. 100 * Nntf is computed in int, so it cannot wrap, and 3 of 9
      // gives 33.
      short percent = Nboosters != 0 ? (short) (100 * Nntf / Nboosters) : (short) 0;
      gPlayingParameters.computed_ntf_percent[slot] = percent;
    }
  }

  // Copies the new device settings into the machine parameter attributes;
  // returns 3 when an attribute refers to an unknown device.
  int populate_module_devices (FE_SAVED_MODULE_S module)
  {
    int status = 0;
    for (short a = 0; status == 0 && a < module.Nattributes; a++)
    {
      if (module.attribute[a].source == 3)
      {
        short device_index = module.attribute[a].device_index;
        boolean found = false;
        for (short d = 0; !found && d < gFeSetup.Ndevices; d++)
        {
          found = gDeviceSetting[d].id == device_index;
          if (found)
          {
            module.attribute[a].parameter = gDeviceSetting[d].new_setting;
          }
        }
        if (!found)
        {
          status = 3;
        }
      }
    }
    return (status);
  }

  // Same as populate_module_devices for the attributes of a timeline.
  int populate_timeline_devices (FE_SAVED_TIMELINE_S timeline)
  {
    int status = 0;
    for (short a = 0; status == 0 && a < timeline.Nattributes; a++)
    {
      if (timeline.attribute[a].source == 3)
      {
        short device_index = timeline.attribute[a].device_index;
        boolean found = false;
        for (short d = 0; !found && d < gFeSetup.Ndevices; d++)
        {
          found = gDeviceSetting[d].id == device_index;
          if (found)
          {
            timeline.attribute[a].parameter = gDeviceSetting[d].new_setting;
          }
        }
        if (!found)
        {
          status = 3;
        }
      }
    }
    return (status);
  }

  /*** end of file ***/
}
