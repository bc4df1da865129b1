package gov.velvetro.controls.applications.TimeLineGenerator;

import javax.swing.AbstractAction;

public class Compute {

    FE_EVENT_SETUP_S gEventSetup = null;
    FE_SETUP_S gFeSetup = null;
    FE_PLAYING_PARAMETERS_S gPlayingParameters = null;
    FE_GLOBAL_PARAMETERS_S gGlobalParameters = null;
    FE_TESTED_BUFFER_S gTestedBuffer = null;
    FE_DEVICE_SETTING_S[] gDeviceSetting = null;
    FE_RAMP_SETTING_S[] gRampSetting = null;
    /**
     * Indexed by arrayIdx from expand, so the sizes are the upper bounds on that index. Entries
     * stay null until their block arrives.
     */
    short[][] gTimelineRepository = new short[256][];
    short[][] gModuleRepository = new short[256][];
    short[][] gStateRepository = new short[64][];
    FE_TIMELINE_NAMES_S[] gTimelineNames = null;
    FE_MODULE_NAMES_S[] gModuleNames = null;
    FE_STATE_NAMES_S[] gStateNames = null;

    private AbstractAction action = null;

    public static class FE_PLAYED_TIMELINE_S {
        short status=0;
        short id=0;
        short state=0;
        short length_of_supercycle=0;
        short switching_length_of_supercycle=0;
        short Nrepetitions=0;
        short[] unused_shorts=new short[4];
        short Nmodules=0;
        FE_PLAYED_MODULE_S[] module=new FE_PLAYED_MODULE_S[256];

        int expand(short[] data, int pos) {
            return pos;
        }

        int getLength() {
            return 6;
        }

        short[] compress()
        {
            return new short[getLength()];
        }
    }

    public static class FE_RESOLVED_TIMELINE_S {
        short status=0;
        short id=0;
        short state=0;
        short start_of_supercycle=0;
        short length_of_supercycle=0;
        short switching_length_of_supercycle=0;
        short max_length_of_supercycle=0;
        short[] unused_shorts=new short[4];
        short Nmodules=0;
        FE_RESOLVED_MODULE_S[] module=new FE_RESOLVED_MODULE_S[32];

        int expand(short[] data, int pos) {
            return pos;
        }

        int getLength() {
            return 6;
        }

        short[] compress()
        {
            return new short[getLength()];
        }
    }

    public static class FE_STATE_MAP_S {
        short machine_index=0;
        short[] di=new short[2];
        short in_progress=0;
        short is_mdat=0;
        short is_states=0;
        short periodic_state=0;
        short Nsubsystems=0;
        FE_SUBSYSTEM_S[] subsystem=null;
    }

    public static class FE_SUBSYSTEM_S {
        short[] di=new short[2];
        short in_progress=0;
        short is_mdat=0;
        short is_states=0;
        short Nmaps=0;
        short[] map=null;
    }


    public static class FE_TIMELINE_NAMES_S {
        short id=0;
        short category=0;
        short state=0;
        short[] name=new short[32];
        short[] owners_name=new short[10];
        short[] inservice_by=new short[10];
        short[] t_created=new short[2];
        short[] t_modified=new short[2];
        short[] t_downloaded=new short[2];
        short[] t_inservice=new short[2];
        short[] t_sequencer=new short[2];
        short is_inservice=0;
        short is_deleted=0;
        short[] unused=new short[3];

        /**
         * Reads fields in declaration order starting at pos and returns the position just after
         * this record, so callers can read consecutive records. If data runs out, the trace is
         * printed and the fields read so far keep their new values.
         */
        int expand(short[] data, int pos)
        {
            int i;
            try {
              id=data[pos++];
              category=data[pos++];
              state=data[pos++];
              for (i=0;i<name.length;i++) {
                 name[i]=data[pos++];
              }
              for (i=0;i<owners_name.length;i++) {
                 owners_name[i]=data[pos++];
              }
              for (i=0;i<inservice_by.length;i++) {
                 inservice_by[i]=data[pos++];
              }
              for (i=0;i<t_created.length;i++) {
                 t_created[i]=data[pos++];
              }
              for (i=0;i<t_modified.length;i++) {
                 t_modified[i]=data[pos++];
              }
              for (i=0;i<t_downloaded.length;i++) {
                 t_downloaded[i]=data[pos++];
              }
              for (i=0;i<t_inservice.length;i++) {
                 t_inservice[i]=data[pos++];
              }
              for (i=0;i<t_sequencer.length;i++) {
                 t_sequencer[i]=data[pos++];
              }
              is_inservice=data[pos++];
              is_deleted=data[pos++];
              for (i=0;i<unused.length;i++) {
                 unused[i]=data[pos++];
              }
            }
            catch(Exception e) {
               e.printStackTrace();
            }
            return pos;
        }

        /**
         * 3 single shorts + name 32 + owners_name 10 + inservice_by 10 + five 2-short times (10) +
         * 2 flags + 3 unused = 70. This must change whenever a field or array size changes.
         */
        int getLength() {
           return 70;
        }

        /**
         * The field order must match expand exactly, or a round trip scrambles the record.
         */
        short[] compress()
        {
            short[] data=new short[getLength()];
            int pos=0;
            int i;
            try {
              data[pos++]=id;
              data[pos++]=category;
              data[pos++]=state;
              for (i=0;i<name.length;i++) {
                 data[pos++]=name[i];
              }
              for (i=0;i<owners_name.length;i++) {
                 data[pos++]=owners_name[i];
              }
              for (i=0;i<inservice_by.length;i++) {
                 data[pos++]=inservice_by[i];
              }
              for (i=0;i<t_created.length;i++) {
                 data[pos++]=t_created[i];
              }
              for (i=0;i<t_modified.length;i++) {
                 data[pos++]=t_modified[i];
              }
              for (i=0;i<t_downloaded.length;i++) {
                 data[pos++]=t_downloaded[i];
              }
              for (i=0;i<t_inservice.length;i++) {
                 data[pos++]=t_inservice[i];
              }
              for (i=0;i<t_sequencer.length;i++) {
                 data[pos++]=t_sequencer[i];
              }
              data[pos++]=is_inservice;
              data[pos++]=is_deleted;
              for (i=0;i<unused.length;i++) {
                 data[pos++]=unused[i];
              }
            }
            catch(Exception e) {
               e.printStackTrace();
            }
            return data;
        }
    }

    public static class FE_MODULE_NAMES_S {
        short id=0;
        short category=0;
        short state=0;
        short[] name=new short[32];
        short[] owners_name=new short[10];
        short[] approved_by=new short[10];
        short[] t_created=new short[2];
        short[] t_modified=new short[2];
        short[] t_downloaded=new short[2];
        short[] t_approved=new short[2];
        short is_approved=0;
        short is_deleted=0;
        short is_automatic=0;
        short[] unused=new short[2];

        /**
         * Same layout rules as the timeline names, with approved_by in place of inservice_by and
         * one extra flag.
         */
        int expand(short[] data, int pos)
        {
            int i;
            try {
              id=data[pos++];
              category=data[pos++];
              state=data[pos++];
              for (i=0;i<name.length;i++) {
                 name[i]=data[pos++];
              }
              for (i=0;i<owners_name.length;i++) {
                 owners_name[i]=data[pos++];
              }
              for (i=0;i<approved_by.length;i++) {
                 approved_by[i]=data[pos++];
              }
              for (i=0;i<t_created.length;i++) {
                 t_created[i]=data[pos++];
              }
              for (i=0;i<t_modified.length;i++) {
                 t_modified[i]=data[pos++];
              }
              for (i=0;i<t_downloaded.length;i++) {
                 t_downloaded[i]=data[pos++];
              }
              for (i=0;i<t_approved.length;i++) {
                 t_approved[i]=data[pos++];
              }
              is_approved=data[pos++];
              is_deleted=data[pos++];
              is_automatic=data[pos++];
              for (i=0;i<unused.length;i++) {
                 unused[i]=data[pos++];
              }
            }
            catch(Exception e) {
               e.printStackTrace();
            }
            return pos;
        }

        /**
         * 3 + 32 + 10 + 10 + four 2-short times (8) + 3 flags + 2 unused = 68.
         */
        int getLength() {
           return 68;
        }

        short[] compress()
        {
            short[] data=new short[getLength()];
            int pos=0;
            int i;
            try {
              data[pos++]=id;
              data[pos++]=category;
              data[pos++]=state;
              for (i=0;i<name.length;i++) {
                 data[pos++]=name[i];
              }
              for (i=0;i<owners_name.length;i++) {
                 data[pos++]=owners_name[i];
              }
              for (i=0;i<approved_by.length;i++) {
                 data[pos++]=approved_by[i];
              }
              for (i=0;i<t_created.length;i++) {
                 data[pos++]=t_created[i];
              }
              for (i=0;i<t_modified.length;i++) {
                 data[pos++]=t_modified[i];
              }
              for (i=0;i<t_downloaded.length;i++) {
                 data[pos++]=t_downloaded[i];
              }
              for (i=0;i<t_approved.length;i++) {
                 data[pos++]=t_approved[i];
              }
              data[pos++]=is_approved;
              data[pos++]=is_deleted;
              data[pos++]=is_automatic;
              for (i=0;i<unused.length;i++) {
                 data[pos++]=unused[i];
              }
            }
            catch(Exception e) {
               e.printStackTrace();
            }
            return data;
       }
    }


    public static class FE_FSM_S {
        short current_state=0, is_reset=0, reset_state=0, Nstates=0;
        /**
         * Fixed room for 5 states, each with room for 4 transitions. The slots start as null, and
         * Nstates and Ntransitions say how many are used.
         */
        FE_FSM_STATE_S[] state = new FE_FSM_STATE_S[5];
    }

    public static class FE_FSM_STATE_S {
        short Ntransitions=0;
        FE_FSM_TRANS_S[] transition = new FE_FSM_TRANS_S[4];
    }

    public static class FE_FSM_TRANS_S {
        short next_state=0, is_fired=0;
    }

    public static class FE_DEVICE_SETTING_S {
        short new_setting=0, current_setting=0, status=0;
        short is_locked=0, is_enabled=0, is_active=0, is_automatic=0, is_new_setting=0;
        short[] device_index = new short[2];
        short offset=0, minimum_setting=0, maximum_setting=0, id=0;
        short[] t_created = new short[4], t_modified = new short[4], t_downloaded = new short[4];
        short[] owners_name = new short[10];
        short is_deleted=0;
        short[] unused = new short[3];

        /**
         * Loop counts are fixed literals rather than array lengths. Resizing an array without
         * changing its loop and getLength breaks the layout.
         */
        int expand(short[] data, int pos)
        {
            int i;
            try {
              new_setting=data[pos++];
              current_setting=data[pos++];
              status=data[pos++];
              is_locked=data[pos++];
              is_enabled=data[pos++];
              is_active=data[pos++];
              is_automatic=data[pos++];
              is_new_setting=data[pos++];
              for (i=0;i<2;i++) {
                 device_index[i]=data[pos++];
              }
              offset=data[pos++];
              minimum_setting=data[pos++];
              maximum_setting=data[pos++];
              id=data[pos++];
              for (i=0;i<4;i++) {
                 t_created[i]=data[pos++];
              }
              for (i=0;i<4;i++) {
                 t_modified[i]=data[pos++];
              }
              for (i=0;i<4;i++) {
                 t_downloaded[i]=data[pos++];
              }
              for (i=0;i<10;i++) {
                 owners_name[i]=data[pos++];
              }
              is_deleted=data[pos++];
              for (i=0;i<3;i++) {
                 unused[i]=data[pos++];
              }
            }
            catch(Exception e) {
               e.printStackTrace();
            }
            return pos;
        }

        /**
         * 8 single shorts + device_index 2 + 4 single shorts + three 4-short times (12) +
         * owners_name 10 + is_deleted 1 + unused 3 = 40.
         */
        int getLength() {
           return 40;
        }

        short[] compress()
        {
            short[] data=new short[getLength()];
            int pos=0;
            int i;
            try {
              data[pos++]=new_setting;
              data[pos++]=current_setting;
              data[pos++]=status;
              data[pos++]=is_locked;
              data[pos++]=is_enabled;
              data[pos++]=is_active;
              data[pos++]=is_automatic;
              data[pos++]=is_new_setting;
              for (i=0;i<2;i++) {
                 data[pos++]=device_index[i];
              }
              data[pos++]=offset;
              data[pos++]=minimum_setting;
              data[pos++]=maximum_setting;
              data[pos++]=id;
              for (i=0;i<4;i++) {
                 data[pos++]=t_created[i];
              }
              for (i=0;i<4;i++) {
                 data[pos++]=t_modified[i];
              }
              for (i=0;i<4;i++) {
                 data[pos++]=t_downloaded[i];
              }
              for (i=0;i<10;i++) {
                 data[pos++]=owners_name[i];
              }
              data[pos++]=is_deleted;
              for (i=0;i<3;i++) {
                 data[pos++]=unused[i];
              }
            }
            catch(Exception e) {
               e.printStackTrace();
            }
            return data;
        }
    }


    public static class FE_RAMP_SETTING_S {
        short length=0, id=0, is_enabled=0, event=0;

        /**
         * Four shorts in declaration order. If fewer remain, the rest keep their previous values.
         */
        int expand(short[] data, int pos)
        {
            try {
              length=data[pos++];
              id=data[pos++];
              is_enabled=data[pos++];
              event=data[pos++];
            }
            catch(Exception e) {
               e.printStackTrace();
            }
            return pos;
        }

        int getLength() {
           return 4;
        }

        short[] compress()
        {
            short[] data=new short[getLength()];
            int pos=0;
            try {
              data[pos++]=length;
              data[pos++]=id;
              data[pos++]=is_enabled;
              data[pos++]=event;
            }
            catch(Exception e) {
               e.printStackTrace();
            }
            return data;
        }
    }

    public static class FE_DIAGNOSTICS_S {
        short time=0, cycle_id=0, timeline_id=0;
        short[] events = new short[14];
        short Nrepetitions=0;
    }

    public static class FE_TIMELINE_CONTROL_S {
        short status=0, is_locked=0, is_immediate_switch=0;//if the play is immediate switch
        short id=0, type=0, source=0, Nrepetitions=0, sequencer_control=0;

        /**
         * Eight shorts in the same order compress writes them, matching getLength.
         */
        int expand(short[] data, int pos)
        {
            try {
              status=data[pos++];
              is_locked=data[pos++];
              is_immediate_switch=data[pos++];
              id=data[pos++];
              type=data[pos++];
              source=data[pos++];
              Nrepetitions=data[pos++];
              sequencer_control=data[pos++];
            }
            catch(Exception e) {
                e.printStackTrace();
            }
            return pos;
        }

        short[] compress()
        {
            short[] data=new short[getLength()];
            int pos=0;
            try {
              data[pos++]=status;
              data[pos++]=is_locked;
              data[pos++]=is_immediate_switch;
              data[pos++]=id;
              data[pos++]=type;
              data[pos++]=source;
              data[pos++]=Nrepetitions;
              data[pos++]=sequencer_control;
            }
            catch(Exception e) {
               e.printStackTrace();
            }
            return data;
        }

        int getLength() {
          return 8;
        }

    }


    public static class FE_PLAYING_CONTROL_S {
        short is_locked=0, type_of_play=0, type_of_timeline=0;
    }

    public static class FE_PLAYING_MODULE_S {
        short status=0, is_locked=0, Nlogged=0, Nsettings=0;
        short[][] current_setting = new short[16][16];
    }

    public static class FE_SHIFT_DIAGNOSTICS_S {
        short cause_of_placement_failure=0, desired_tick=0, computed_tick=0;
        short module_index=0, repetition_index=0, levels_involved=0, timelines_involved=0, modules_involved=0, events_involved=0;
    }

    public static class FE_EVENT_SETUP_S {
        short Nevents=0;
        FE_EVENT_S[] setup = null;

        /**
         * setup is never allocated here. It must already hold at least Nevents slots, and each
         * slot is replaced by a new FE_EVENT_S. If data is too short, the exception is printed and
         * pos stops where reading failed.
         */
        int expand(short[] data, int pos) {
            int i;
            try {
               Nevents=data[pos++];
               for (i=0;i<Nevents;i++) {
                   setup[i] = new FE_EVENT_S();
                   pos=setup[i].expand(data, pos);
               }
            }
            catch(Exception e) {
               e.printStackTrace();
            }
            return pos;
        }

        /**
         * One short for the count plus each event's own length. For example, 3 events give 1 + 3*6
         * = 19.
         */
        int getLength() {
            int l=1;
            for (int i=0;i<Nevents;i++) {
               l+=setup[i].getLength();
            }
            return l;
        }

        /**
         * Writes the count first and then each event in order, the same layout expand reads. Only
         * the first Nevents entries of setup are written.
         */
        short[] compress()
        {
            short[] data = new short[getLength()];
            short[] d;
            int pos=0;
            int i, k;
            try {
                data[pos++]=Nevents;
                for (i=0;i<Nevents;i++) {
                   d = setup[i].compress();
                   for (k=0;k<d.length;k++) {
                      data[pos++] = d[k];
                   }
                }
            }
            catch(Exception e) {
               e.printStackTrace();
            }
            return data;
        }
    }

    public static class FE_EVENT_S {
        short ntry=0, ip=0, port=0, bitset=0, destination_index=0, event=0;

        /**
         * Six shorts in declaration order, matching getLength and compress.
         */
        int expand(short[] data, int pos) {
            try {
               ntry=data[pos++];
               ip=data[pos++];
               port=data[pos++];
               bitset=data[pos++];
               destination_index=data[pos++];
               event=data[pos++];
            }
            catch(Exception e) {
               e.printStackTrace();
            }
            return pos;
        }

        int getLength() {
            return 6;
        }

        short[] compress()
        {
            short[] data = new short[getLength()];
            int pos=0;
            try {
                data[pos++]=ntry;
                data[pos++]=ip;
                data[pos++]=port;
                data[pos++]=bitset;
                data[pos++]=destination_index;
                data[pos++]=event;
            }
            catch(Exception e) {
               e.printStackTrace();
            }
            return data;
        }
    }



    public void expand(int type, int arrayIdx, short[] data) {
      // Dispatches one incoming block by numeric type. An unknown type falls through the switch
      // and the data is ignored.
      switch (type) {
         case 7:
            gTestedBuffer.outer.saved_timeline = new FE_SAVED_TIMELINE_S();
            gTestedBuffer.outer.saved_timeline.expand(data, 0);
            break;
         case 8:
            gTestedBuffer.outer.resolved_timeline = new FE_RESOLVED_TIMELINE_S();
            gTestedBuffer.outer.resolved_timeline.expand(data, 0);
            break;
         case 9:
            gTestedBuffer.outer.played_timeline = new FE_PLAYED_TIMELINE_S();
            gTestedBuffer.outer.played_timeline.expand(data, 0);
            break;

         // Cases 1 to 3 keep the caller's array itself, so later changes to data show up in the
         // repository. arrayIdx must be below 256, 256 and 64 respectively.
         case 1:
            gTimelineRepository[arrayIdx] = data;
            break;
         case 2:
            gModuleRepository[arrayIdx] = data;
            break;
         case 3:
            gStateRepository[arrayIdx] = data;
            break;

         // These globals start as null and are never created here, so they must be set before a
         // block of this type arrives.
         case 11:
            gFeSetup.expand(data, 0);
            break;

         case 18:
            gGlobalParameters.expand(data, 0);
            break;
         case 19:
            gPlayingParameters.expand(data, 0);
            break;
         // Unlike names, device and ramp entries are not created here. The element at arrayIdx
         // must already exist, and its fields are overwritten in place.
         case 4:
            gDeviceSetting[arrayIdx].expand(data, 0);
            break;
         case 5:
            gRampSetting[arrayIdx].expand(data, 0);
            break;

         // Name records are rebuilt from scratch on every block, so a partial read never mixes
         // with an older record.
         case 12:
            gTimelineNames[arrayIdx] = new FE_TIMELINE_NAMES_S();
            gTimelineNames[arrayIdx].expand(data, 0);
            break;

         case 14:
            gStateNames[arrayIdx] = new FE_STATE_NAMES_S();
            gStateNames[arrayIdx].expand(data, 0);
            break;

         case 13:
            gModuleNames[arrayIdx] = new FE_MODULE_NAMES_S();
            gModuleNames[arrayIdx].expand(data, 0);
            break;


         case 26:
            gEventSetup.expand(data, 0);
            break;

       }
    }

    /**
     * Both int arguments are ignored, and the message goes out with a "Log" prefix.
     */
    public void disp_log(String msg, int dummy1, int dummy2)
    {
          action("Log"+msg);

    }

    public static void setString(String str, short[] data)  //packs two characters per short, the first one in the low byte
    {
        // An odd length is rounded up so the last character still gets a short, and its missing
        // partner byte stays 0. For example, "ABC" gives len 4 and two shorts.
        int len = str.length()%2==0 ? str.length() : str.length()+1;
        int pos=0;
        for (int i=0;i<len/2;i++) {
            byte[] b = {0, 0};
            try {
               b[0]=(byte)str.charAt(2*i+0);
            }
            catch(Exception e) {}
            // Past the end of the string charAt throws; the empty catch leaves b[1] at 0, which
            // pads an odd-length string.
            try {
               b[1]=(byte)str.charAt(2*i+1);
            }
            catch(Exception e) {}
            // Characters that do not fit in data are dropped without notice. Slots after the last
            // one written keep their old contents, so a shorter name does not clear a longer one
            // unless the caller zeroes data first.
            if (pos<data.length) {
               // High byte is the second character and low byte the first. For example, 'A' (65)
               // and 'B' (66) give 256*66+65 = 16961.
               data[pos++]=(short)(256*b[1]+b[0]);
            }
        }
    }

    public static String getString(short[] data)  //unpacks two characters per short, zero bytes become blanks
    {
        byte[] b = new byte[2*data.length];
        for (int i=0;i<data.length;i++) {
            byte lo=(byte)(0xff & data[i]);
            // The short is sign-extended to int before masking, so 0xff00 and the division by 256
            // keep the high byte in 0..255. For example, 16961 gives lo 65 and hi 66, which reads
            // back as "AB".
            byte hi=(byte)((0xff00 & data[i])/256);
            // Zero bytes turn into blanks so the trim below can strip padding. A zero inside the
            // text stays as an interior blank.
            b[2*i+0] = lo==0 ? (byte)32 : lo;
            b[2*i+1] = hi==0 ? (byte)32 : hi;
        }
        // The bytes are decoded with the platform default charset. trim removes only leading and
        // trailing blanks and control characters.
        return new String(b).trim();
    }

}
