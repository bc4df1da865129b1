package gov.velvetro.controls.applications.tlg.server;

/**
 * Holds record types that flatten to and from arrays of shorts. Where a type has expand, compress
 * and getLength, the three must agree on field order and count, or a chained read drifts out of
 * step.
 */
public class Compute
{

  public static class FE_STATE_NAMES_S
  {
    short id;
    short state;
    short [] name; //32 shorts
    short [] owners_name; //10 shorts
    short [] t_created; //2 shorts
    short [] t_modified; //2 shorts
    short [] t_downloaded; //2 shorts
    short is_deleted;
    short [] unused; //3 shorts

    FE_STATE_NAMES_S()
    {
      id = 0;
      state = 0;
      name = new short[32];
      owners_name = new short[10];
      t_created = new short[2];
      t_modified = new short[2];
      t_downloaded = new short[2];
      is_deleted = 0;
      unused = new short[3];
    }

    /**
     * Reads the fields in declaration order starting at index and returns the index just past
     * them, so records can be read back to back from one array.
     */
    int expand(short [] ss, int index)
    {
      try{
      id = ss[index++];
      state = ss[index++];
      for(int i=0; i<name.length; i++)
        name[i] = ss[index++];
      for(int i=0; i<owners_name.length; i++)
        owners_name[i] = ss[index++];
      for(int i=0; i<t_created.length; i++)
        t_created[i] = ss[index++];
      for(int i=0; i<t_modified.length; i++)
        t_modified[i] = ss[index++];
      for(int i=0; i<t_downloaded.length; i++)
        t_downloaded[i] = ss[index++];
      is_deleted = ss[index++];
      for(int i=0; i<unused.length; i++)
        unused[i] = ss[index++];
      }
      catch(Exception exc)
			{
				// Errors are only printed, and the object keeps whatever fields were read before
				// the failure. The index is advanced before the bounds check, so after an overrun
				// the returned index is one past the end of ss.
				System.out.println(this + " : Expand : " + exc);
			}
      return index;
    }

    int getLength()
    {
      // 54 shorts: 2 ids, 32 name, 10 owner, three 2-short times, 1 flag and 3 unused. This must
      // equal the count compress writes and expand reads.
      return 1 + 1 + 32 + 10 + 2 + 2 + 2 + 1 + 3;
    }

    /**
     * Writes in the same order expand reads. On an error, the rest of the array stays zero.
     */
    short [] compress()
    {
      short [] ss = new short[getLength()];
      try{
        int index = 0;
        ss[index++] = id;
        ss[index++] = state;
        for(int i=0; i<name.length; i++)
          ss[index++] = name[i];
        for(int i=0; i<owners_name.length; i++)
          ss[index++] = owners_name[i];
        for(int i=0; i<t_created.length; i++)
          ss[index++] = t_created[i];
        for(int i=0; i<t_modified.length; i++)
          ss[index++] = t_modified[i];
        for(int i=0; i<t_downloaded.length; i++)
          ss[index++] = t_downloaded[i];
        ss[index++] = is_deleted;
        for(int i=0; i<unused.length; i++)
          ss[index++] = unused[i];
      }
      catch(Exception exc)
			{
				System.out.println(this + " : Compress : " + exc);
			}
      return ss;
    }
  }

  public static class FE_STATE_ELEMENT_S
  {
    short element;
    short [] delta_range; //3 shorts
    short [] reps_range; //3 shorts
    short [] Ntags; //16 shorts
    short [][] tag; //16 tag lists

    FE_STATE_ELEMENT_S()
    {
      element = 0;
      delta_range = new short[3];
      reps_range = new short[3];
      Ntags = new short[16];
      // Only the 16 outer slots exist here; each tag list starts null until assigned.
      tag = new short[16][];
    }
  }

  public static class FE_STATE_MACHINE_S
  {
    short is_event_driven;
    short machine_index;
    short destination_index;
    short Nsubsystems;
    short Nelements;
    FE_STATE_ELEMENT_S [] element;

    FE_STATE_MACHINE_S()
    {
      is_event_driven = 0;
      machine_index = 0;
      destination_index = 0;
      Nsubsystems = 0;
      Nelements = 0;
      element = null;
    }
  }

  /**
   * Same leading fields as FE_STATE_NAMES_S, followed by the machine count and list. machine stays
   * null until set.
   */
  public static class FE_STATE_S
  {
    short id;
    short state;
    short [] name; //32 shorts
    short [] owners_name; //10 shorts
    short [] t_created; //2 shorts
    short [] t_modified; //2 shorts
    short [] t_downloaded; //2 shorts
    short is_deleted;
    short [] unused; //3 shorts
    short Nmachines;
    FE_STATE_MACHINE_S [] machine;

    FE_STATE_S()
    {
      id = 0;
      state = 0;
      name = new short[32];
      owners_name = new short[10];
      t_created = new short[2];
      t_modified = new short[2];
      t_downloaded = new short[2];
      is_deleted = 0;
      unused = new short[3];
      Nmachines = 0;
      machine = null;
    }
  }

  /**
   * Same fields and defaults as FE_STATE_S.
   */
  public static class DB_STATE_S
  {
    short id;
    short state;
    short [] name; //32 shorts
    short [] owners_name; //10 shorts
    short [] t_created; //2 shorts
    short [] t_modified; //2 shorts
    short [] t_downloaded; //2 shorts
    short is_deleted;
    short [] unused; //3 shorts
    short Nmachines;
    FE_STATE_MACHINE_S [] machine;

    DB_STATE_S()
    {
      id = 0;
      state = 0;
      name = new short[32];
      owners_name = new short[10];
      t_created = new short[2];
      t_modified = new short[2];
      t_downloaded = new short[2];
      is_deleted = 0;
      unused = new short[3];
      Nmachines = 0;
      machine = null;
    }
  }

  public static class FE_ATTRIBUTE_S
  {
    short id;
    short device_index;
    short element_index;
    short subsystem_index;
    short source;
    short parameter;

    FE_ATTRIBUTE_S()
    {
      id = 0;
      device_index = 0;
      element_index = 0;
      subsystem_index = 0;
      source = 0;
      parameter = 0;
    }

    /**
     * Six shorts in fixed order; returns the index where the next record starts.
     */
    int expand(short [] ss, int index)
    {
      try{
      id = ss[index++];
      device_index = ss[index++];
      element_index = ss[index++];
      subsystem_index = ss[index++];
      source = ss[index++];
      parameter = ss[index++];
      }
      catch(Exception exc)
			{
				System.out.println(this + " : Expand : " + exc);
			}
      return index;
    }

    int getLength()
    {
      return 6;
    }

    short [] compress()
    {
      short [] ss = new short[getLength()];
      int index = 0;
      try{
      ss[index++] = id;
      ss[index++] = device_index;
      ss[index++] = element_index;
      ss[index++] = subsystem_index;
      ss[index++] = source;
      ss[index++] = parameter;
      }
      catch(Exception exc)
			{
				System.out.println(this + " : Compress : " + exc);
			}
      return ss;
    }
  }

  public static class FE_SAVED_ELEMENT_S
  {
    short destination_index;
    short event;
    short [] state; /* 16 shorts*/

    FE_SAVED_ELEMENT_S()
    {
      destination_index = 0;
      event = 0;
      state = new short[16];
    }

    int expand(short [] ss, int index)
    {
      try{
      destination_index = ss[index++];
      event = ss[index++];
      // A fresh 16-short array replaces state on each expand, so any reference held to the old
      // array does not see the new values.
      state = new short[16];
      for(int i=0; i<state.length; i++)
        state[i] = ss[index++];
      }
      catch(Exception exc)
			{
				System.out.println(this + " : Expand : " + exc);
			}
      return index;
    }

    int getLength()
    {
      // destination_index and event, then 16 state: 18 shorts.
      return 2 + 16;
    }

    short [] compress()
    {
      short [] ss = new short[getLength()];
      int index = 0;
      try{
      ss[index++] = destination_index;
      ss[index++] = event;
      // state must hold at least 16 shorts; only the first 16 are written.
      for(int i=0; i<16; i++)
        ss[index++] = state[i];
      }
      catch(Exception exc)
			{
				System.out.println(this + " : Compress : " + exc);
			}
      return ss;
    }
  }

  public static class FE_PLACED_ELEMENT_S
  {
    short tick;
    short mod_id;
    short level_index;
    short tln_index;
    short mod_index;

    short is_coupled;
    short coupled_index;
    short repeat_period;
    short destination_index;
    short event;
    short [] state; /* 16 shorts*/

    short delta_ticks;
    short holdoff_ticks;

    FE_PLACED_ELEMENT_S()
    {
      tick              = 0;
      mod_id            = 0;
      level_index       = 0;
      tln_index         = 0;
      mod_index         = 0;
      is_coupled        = 0;
      coupled_index     = 0;
      repeat_period     = 0;
      destination_index = 0;
      event             = 0;
      state = new short[16];
      delta_ticks       = 0;
      holdoff_ticks     = 0;
    }

    int expand(short [] ss, int index)
    {
      try{
      tick              = ss[index++];
      mod_id            = ss[index++];
      level_index       = ss[index++];
      tln_index         = ss[index++];
      mod_index         = ss[index++];
      is_coupled        = ss[index++];
      coupled_index     = ss[index++];
      repeat_period     = ss[index++];
      destination_index = ss[index++];
      event             = ss[index++];
      // Here state is filled in place, so it must already hold 16 shorts.
      for(int i=0; i<16; i++)
        state[i]        = ss[index++];
      delta_ticks       = ss[index++];
      holdoff_ticks     = ss[index++];
      }
      catch(Exception exc)
			{
				System.out.println(this + " : Expand : " + exc);
			}
      return index;
    }

    int getLength()
    {
      // 10 single fields, 16 state, then delta_ticks and holdoff_ticks: 28 shorts.
      return 10 + 16 + 2;
    }

    short [] compress()
    {
      short [] ss = new short[getLength()];
      try{
        int i = 0;
        ss[i++] = tick;
        ss[i++] = mod_id;
        ss[i++] = level_index;
        ss[i++] = tln_index;
        ss[i++] = mod_index;
        ss[i++] = is_coupled;
        ss[i++] = coupled_index;
        ss[i++] = repeat_period;
        ss[i++] = destination_index;
        ss[i++] = event;

        for(int j = 0; j<16; j++)
          ss[i++] = state[j];

        ss[i++] = delta_ticks;
        ss[i++] = holdoff_ticks;
      }
      catch(Exception exc)
			{
				System.out.println(this + " : Compress : " + exc);
			}

      return ss;
    }
  }

  public static class FE_PLAYED_ELEMENT_S
  {
    short destination_index;
    short event;
    short [] state; /* 16 shorts*/
    short delta_ticks;
    short Nrepetitions;

    FE_PLAYED_ELEMENT_S()
    {
      destination_index = 0;
      event = 0;
      state = new short[16];
      delta_ticks = 0;
      Nrepetitions = 0;
    }

    int expand(short [] ss, int index)
    {
      return index;
    }

    int getLength()
    {
      return 6;
    }

    short [] compress()
    {
      return new short[getLength()];
    }
  }

  public static class FE_SAVED_MODULE_S
  {
    short id;
    short category;
    short state;
    short [] name; //32 shorts
    short [] owners_name; //10 shorts
    short [] approved_by; //10 shorts
    short [] t_created; //2 shorts
    short [] t_modified; //2 shorts
    short [] t_downloaded; //2 shorts
    short [] t_approved; //2 shorts
    short is_approved;
    short is_deleted;
    short is_automatic;
    short [] unused; //2 shorts
    short Nattributes;
    short Nelements;
    FE_ATTRIBUTE_S [] attribute;
    FE_SAVED_ELEMENT_S [] element;

    FE_SAVED_MODULE_S()
    {
      id = 0;
      category = 0;
      state = 0;
      name = new short[32];
      owners_name = new short[10];
      approved_by = new short[10];
      t_created = new short[2];
      t_modified = new short[2];
      t_downloaded = new short[2];
      t_approved = new short[2];
      is_approved = 0;
      is_deleted = 0;
      is_automatic = 0;
      unused = new short[2];
      Nattributes = 0;
      Nelements = 0;
      attribute = null;
      element = null;
    }

    int expand(short [] ss, int index)
    {
      try{
      id = ss[index++];
      category = ss[index++];
      state = ss[index++];
      for(int i=0; i<name.length; i++)
        name[i] = ss[index++];
      for(int i=0; i<owners_name.length; i++)
        owners_name[i] = ss[index++];
      for(int i=0; i<approved_by.length; i++)
        approved_by[i] = ss[index++];
      for(int i=0; i<t_created.length; i++)
        t_created[i] = ss[index++];
      for(int i=0; i<t_modified.length; i++)
        t_modified[i] = ss[index++];
      for(int i=0; i<t_downloaded.length; i++)
        t_downloaded[i] = ss[index++];
      for(int i=0; i<t_approved.length; i++)
        t_approved[i] = ss[index++];
      is_approved = ss[index++];
      is_deleted = ss[index++];
      is_automatic = ss[index++];
      for(int i=0; i<unused.length; i++)
        unused[i] = ss[index++];
      // Both counts come before either list, and all attributes precede all elements in the
      // stream, matching the order compress writes.
      Nattributes = ss[index++];
      Nelements = ss[index++];

      // A count is a signed short, so a stored value above 32767 reads back negative and this
      // allocation throws. The catch then leaves the fields read so far in place.
      attribute = new FE_ATTRIBUTE_S[Nattributes];
      for(int i=0; i<Nattributes; i++)
      {
        attribute[i] = new FE_ATTRIBUTE_S();
        index = attribute[i].expand(ss, index);
      }

      element = new FE_SAVED_ELEMENT_S[Nelements];
      for(int i=0; i<Nelements; i++)
      {
        element[i] = new FE_SAVED_ELEMENT_S();
        index = element[i].expand(ss, index);
      }
      }
      catch(Exception exc)
			{
				System.out.println(this + " : Expand : " + exc);
			}

      return index;
    }

    int getLength()
    {
      // The fixed header is 70 shorts: 3 ids, 32 name, 10 owner, 10 approver, four 2-short times,
      // 3 flags, 2 unused and the 2 counts. Each attribute adds 6 and each element 18, so 2
      // attributes and 3 elements give 70 + 12 + 54 = 136.
      int length = 1 + 1 + 1 + 32 + 10 + 10 + 2 + 2 + 2 + 2 + 3 + 2 + 2;

      // The first Nattributes entries of attribute must be non-null here.
      for(int i=0; i<Nattributes; i++)
        length += attribute[i].getLength();

      for(int i=0; i<Nelements; i++)
        length += element[i].getLength();

      return length;
    }

    short [] compress()
    {
      // getLength runs before the try. So attribute and element must already hold at least
      // Nattributes and Nelements entries, or the exception leaves compress uncaught.
      short [] ss = new short[getLength()];
      int index = 0;

      try{

      ss[index++] = id;
      ss[index++] = category;
      ss[index++] = state;
      for(int i=0; i<name.length; i++)
        ss[index++] = name[i];
      for(int i=0; i<owners_name.length; i++)
        ss[index++] = owners_name[i];
      for(int i=0; i<approved_by.length; i++)
        ss[index++] = approved_by[i];
      for(int i=0; i<t_created.length; i++)
        ss[index++] = t_created[i];
      for(int i=0; i<t_modified.length; i++)
        ss[index++] = t_modified[i];
      for(int i=0; i<t_downloaded.length; i++)
        ss[index++] = t_downloaded[i];
      for(int i=0; i<t_approved.length; i++)
        ss[index++] = t_approved[i];
      ss[index++] = is_approved;
      ss[index++] = is_deleted;
      ss[index++] = is_automatic;
      for(int i=0; i<unused.length; i++)
        ss[index++] = unused[i];
      ss[index++] = Nattributes;
      ss[index++] = Nelements;

      for(int i=0; i<Nattributes; i++){
        short [] sa = attribute[i].compress();
        for(int j=0; j<sa.length; j++)
          ss[index++] = sa[j];
      }

      for(int i=0; i<Nelements; i++){
        short [] sa = element[i].compress();
        for(int j=0; j<sa.length; j++)
          ss[index++] = sa[j];
      }
      }
      catch(Exception exc)
			{
				System.out.println(this + " : Compress : " + exc);
			}
      return ss;
    }
  }

  public static class FE_TUNED_MODULE_S
  {
    short id;
    short Nattributes;
    FE_ATTRIBUTE_S [] attribute;

    FE_TUNED_MODULE_S()
    {
      id = 0;
      Nattributes = 0;
      attribute = null;
    }

    /**
     * Reads id and the count, then that many 6-short attributes; 3 attributes take 2 + 18 = 20
     * shorts.
     */
    int expand(short [] ss, int index)
    {
      try{
      id = ss[index++];
      Nattributes = ss[index++];

      attribute = new FE_ATTRIBUTE_S[Nattributes];
      for(int i=0; i<Nattributes; i++)
      {
        attribute[i] = new FE_ATTRIBUTE_S();
        index = attribute[i].expand(ss, index);
      }
      }
      catch(Exception exc)
			{
				System.out.println(this + " : Expand : " + exc);
			}
      return index;
    }

    int getLength()
    {
      int length = 1 + 1;

      for(int i=0; i<Nattributes; i++)
        length += attribute[i].getLength();

      return length;
    }

    short [] compress()
    {
      // getLength runs before the try. So attribute must already hold at least Nattributes
      // entries, or the exception leaves compress uncaught.
      short [] ss = new short[getLength()];
      int index = 0;

      try{


      ss[index++] = id;
      ss[index++] = Nattributes;

      for(int i=0; i<Nattributes; i++){
        short [] sa = attribute[i].compress();
        for(int j=0; j<sa.length; j++)
          ss[index++] = sa[j];
      }

      }
      catch(Exception exc)
			{
				System.out.println(this + " : Compress : " + exc);
			}
      return ss;
    }
  }

  public static class FE_PLAYED_MODULE_S
  {
    short id;
    short state;
    short width;
    short is_ntf_on;
    short [] unused_shorts; //4 shorts
    short Nplacements;
    short Nelements;
    short [] placement;
    FE_PLAYED_ELEMENT_S [] element;

    FE_PLAYED_MODULE_S()
    {
      id = 0;
      state = 0;
      width = 0;
      is_ntf_on = 0;
      unused_shorts = new short[4];
      Nplacements = 0;
      Nelements = 0;
      placement = null;
      element = null;
    }

    int expand(short [] ss, int index)
    {
      return index;
    }

    int getLength()
    {
      return 6;
    }

    short [] compress()
    {
      return new short[getLength()];
    }
  }

  public static class FE_SAVED_TIMELINE_S
  {
    short id;
    short category;
    short state;
    short [] name; //32 shorts
    short [] owners_name; //10 shorts
    short [] inservice_by; //10 shorts
    short [] t_created; //2 shorts
    short [] t_modified; //2 shorts
    short [] t_downloaded; //2 shorts
    short [] t_inservice; //2 shorts
    short [] t_sequencer; //2 shorts
    short is_inservice;
    short is_deleted;
    short [] unused; //3 shorts
    short Nattributes;
    short Nmodules;
    FE_ATTRIBUTE_S [] attribute;
    /**
     * Always 32 slots; only the first Nmodules are read, sized and written.
     */
    FE_TUNED_MODULE_S [] module; /* 32 modules */

    FE_SAVED_TIMELINE_S()
    {
      id = 0;
      category = 0;
      state = 0;
      name = new short[32];
      owners_name = new short[10];
      inservice_by = new short[10];
      t_created = new short[2];
      t_modified = new short[2];
      t_downloaded = new short[2];
      t_inservice = new short[2];
      t_sequencer = new short[2];
      is_inservice = 0;
      is_deleted = 0;
      unused = new short[3];
      Nattributes = 0;
      Nmodules = 0;
      attribute = null;
      module = new FE_TUNED_MODULE_S[32];
    }

    int expand(short [] ss, int index)
    {
      try{
      id = ss[index++];
      category = ss[index++];
      state = ss[index++];
      for(int i=0; i<name.length; i++)
        name[i] = ss[index++];
      for(int i=0; i<owners_name.length; i++)
        owners_name[i] = ss[index++];
      for(int i=0; i<inservice_by.length; i++)
        inservice_by[i] = ss[index++];
      for(int i=0; i<t_created.length; i++)
        t_created[i] = ss[index++];
      for(int i=0; i<t_modified.length; i++)
        t_modified[i] = ss[index++];
      for(int i=0; i<t_downloaded.length; i++)
        t_downloaded[i] = ss[index++];
      for(int i=0; i<t_inservice.length; i++)
        t_inservice[i] = ss[index++];
      for(int i=0; i<t_sequencer.length; i++)
        t_sequencer[i] = ss[index++];
      is_inservice = ss[index++];
      is_deleted = ss[index++];
      for(int i=0; i<unused.length; i++)
        unused[i] = ss[index++];
      Nattributes = ss[index++];
      Nmodules = ss[index++];

      // Both counts come before either list, and all attributes precede all modules in the stream,
      // matching the order compress writes.
      attribute = new FE_ATTRIBUTE_S[Nattributes];
      for(int i=0; i<Nattributes; i++)
      {
        attribute[i] = new FE_ATTRIBUTE_S();
        index = attribute[i].expand(ss, index);
      }

      // The module array is replaced with 32 slots on every read. An Nmodules above 32 throws
      // inside the try and stops the read, and the modules read before that are kept.
      module = new FE_TUNED_MODULE_S[32];
      for(int i=0; i<Nmodules; i++)
      {
        module[i] = new FE_TUNED_MODULE_S();
        index = module[i].expand(ss, index);
      }
      }
      catch(Exception exc)
			{
				System.out.println(this + " : Expand : " + exc);
			}
      return index;
    }

    int getLength()
    {
      // The fixed header is 72 shorts: 3 ids, 32 name, 10 owner, 10 in-service name, five 2-short
      // times, 2 flags, 3 unused and the 2 counts. Each tuned module adds 2 plus 6 per attribute,
      // so one attribute plus one module holding 2 attributes gives 72 + 6 + 14 = 92.
      int length = 1 + 1 + 1 + 32 + 10 +
        10 + 2 + 2 + 2 + 2 + 2 + 2 + 3 + 2;

      for(int i=0; i<Nattributes; i++)
        length += attribute[i].getLength();

      // The first Nmodules entries of module must be non-null here.
      for(int i=0; i<Nmodules; i++)
        length += module[i].getLength();

      return length;
    }

    short [] compress()
    {
      // getLength runs before the try. So attribute and module must already hold at least
      // Nattributes and Nmodules entries, or the exception leaves compress uncaught.
      short [] ss = new short[getLength()];
      int index = 0;

      try{

      ss[index++] = id;
      ss[index++] = category;
      ss[index++] = state;
      for(int i=0; i<name.length; i++)
        ss[index++] = name[i];
      for(int i=0; i<owners_name.length; i++)
        ss[index++] = owners_name[i];
      for(int i=0; i<inservice_by.length; i++)
        ss[index++] = inservice_by[i];
      for(int i=0; i<t_created.length; i++)
        ss[index++] = t_created[i];
      for(int i=0; i<t_modified.length; i++)
        ss[index++] = t_modified[i];
      for(int i=0; i<t_downloaded.length; i++)
        ss[index++] = t_downloaded[i];
      for(int i=0; i<t_inservice.length; i++)
        ss[index++] = t_inservice[i];
      for(int i=0; i<t_sequencer.length; i++)
        ss[index++] = t_sequencer[i];
      ss[index++] = is_inservice;
      ss[index++] = is_deleted;
      for(int i=0; i<unused.length; i++)
        ss[index++] = unused[i];
      ss[index++] = Nattributes;
      ss[index++] = Nmodules;

      for(int i=0; i<Nattributes; i++){
        short [] sa = attribute[i].compress();
        for(int j=0; j<sa.length; j++)
          ss[index++] = sa[j];
      }

      for(int i=0; i<Nmodules; i++){
        short [] sa = module[i].compress();
        for(int j=0; j<sa.length; j++)
          ss[index++] = sa[j];
      }

      }
      catch(Exception exc)
			{
				System.out.println(this + " : Compress : " + exc);
			}

      return ss;
    }
  }

  public static class FE_RESOLVED_ELEMENT_S
  {
    short destination_index;
    short event;
    short [] state; /* 16 shorts*/
    short delta_ticks;
    short shift_ticks;
    short Nrepetitions;
    short holdoff_ticks;

    FE_RESOLVED_ELEMENT_S()
    {
      destination_index = 0;
      event = 0;
      state = new short[16];
      delta_ticks = 0;
      shift_ticks = 0;
      Nrepetitions = 0;
      holdoff_ticks = 0;
    }

    int expand(short [] ss, int index)
    {
      return index;
    }

    int getLength()
    {
      return 6;
    }

    short [] compress()
    {
      return new short[getLength()];
    }
  }

  public static class FE_RESOLVED_MODULE_S
  {
    short id;
    short state;
    short is_inner_timeline;
    short Ninnermodules;
    short reference_id;
    short is_module_active;
    short start_tick;
    short delta_ticks;
    short Nrepetitions;
    short type_of_placement;
    short end_tick;
    short switching_end_tick;
    short total_tick;
    short is_coupling_enabled;
    short coupling_index;
    short is_ntf_on;
    short played_index;
    short width;
    short supercycle_width;
    short minimum_start_tick;
    short minimum_repeat_period;
    short maximum_repetitions;
    short maximum_end_tick;
    short is_selected;
    short un_selectable;
    short overlap_ticks;
    short [] unused_shorts; //4 shorts
    short Nelements;
    short [] tunable; /* 512 shorts*/
    FE_RESOLVED_ELEMENT_S [] element;

    FE_RESOLVED_MODULE_S()
    {
      id = 0;
      state = 0;
      is_inner_timeline = 0;
      Ninnermodules = 0;
      reference_id = 0;
      is_module_active = 0;
      start_tick = 0;
      delta_ticks = 0;
      Nrepetitions = 0;
      type_of_placement = 0;
      end_tick = 0;
      switching_end_tick = 0;
      total_tick = 0;
      is_coupling_enabled = 0;
      coupling_index = 0;
      is_ntf_on = 0;
      played_index = 0;
      width = 0;
      supercycle_width = 0;
      minimum_start_tick = 0;
      minimum_repeat_period = 0;
      maximum_repetitions = 0;
      maximum_end_tick = 0;
      is_selected = 0;
      un_selectable = 0;
      overlap_ticks = 0;
      unused_shorts = new short[4];
      Nelements = 0;
      tunable = new short[512];
      element = null;
    }

    int expand(short [] ss, int index)
    {

      return index;
    }

    int getLength()
    {
      return 6;
    }

    short [] compress()
    {
      return new short[getLength()];
    }
  }

}
