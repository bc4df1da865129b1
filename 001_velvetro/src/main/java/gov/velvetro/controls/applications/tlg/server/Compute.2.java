package gov.velvetro.controls.applications.tlg.server;

import javax.swing.AbstractAction;

public class Compute {

    public  FE_EVENT_SETUP_S			gEventSetup			 = null;
    public  FE_SETUP_S		 			gFeSetup 			 = null;
    public  FE_PLAYING_PARAMETERS_S 	gPlayingParameters 	 = null;
    public  FE_GLOBAL_PARAMETERS_S 		gGlobalParameters 	 = null;
    public  FE_TESTED_BUFFER_S 			gTestedBuffer 		 = null;
    public  FE_DEVICE_SETTING_S[]	 	gDeviceSetting 		 = null;
    public  FE_RAMP_SETTING_S[] 		gRampSetting 		 = null;
    /**
     * Repository sizes bound the subindex accepted by expand: 256 timelines, 256 modules and 64
     * states.
     */
    public  short[][]	 				gTimelineRepository	 = new short[256][];
    public  short[][]					gModuleRepository	 = new short[256  ][];
    public  short[][]					gStateRepository	 = new short[64 ][];
    public  FE_TIMELINE_NAMES_S[]		gTimelineNames		 = null;
    public  FE_MODULE_NAMES_S[]	 		gModuleNames 		 = null;
    public  FE_STATE_NAMES_S[]			gStateNames 		 = null;

	private AbstractAction action = null;

	public static class FE_RESOLVED_TIMELINE_S {

		short 					status     	 		= 0;
		short 					id         	 		= 0;
		short 					state		 		= 0;
		short 					start_of_supercycle  		= 0;
		short 					length_of_supercycle 		= 0;
		short 					switching_length_of_supercycle 	= 0;
		short 					max_length_of_supercycle    	= 0;
		short[] 				unused_shorts 			= new short[4];
		short 					Nmodules 			= 0;
		FE_RESOLVED_MODULE_S[]  module 			= new FE_RESOLVED_MODULE_S[32];


		// Reads nothing from the buffer; the position is returned unchanged
		int expand(short[] buffer, int start) {
			int position = start;

			return position;
		}

		int getLength() {
			return 6;
		}

		/**
		 * Returns getLength() zeros, and no field is written.
		 */
		short[] compress() {
			return new short[getLength()];
		}
	}

	public static class FE_PLAYED_TIMELINE_S {

		short 						status     	 		= 0;
		short 						id         	 		= 0;
		short 						state		 		= 0;
		short 						length_of_supercycle 		= 0;
		short 						switching_length_of_supercycle 	= 0;
		short 						Nrepetitions 			= 0;
		short[] 					unused_shorts 			= new short[4];
		short 						Nmodules 			= 0;
		FE_PLAYED_MODULE_S[] 	module 				= new FE_PLAYED_MODULE_S[256];


		// Reads nothing from the buffer; the position is returned unchanged
		int expand(short[] buffer, int start) {
			int position = start;

			return position;
		}

		int getLength() {
			return 6;
		}

		/**
		 * Returns getLength() zeros, and no field is written.
		 */
		short[] compress() {
			return new short[getLength()];
		}
	}

	/**
	 * Routes one received block by index; subindex picks the slot for the array-backed cases.
	 * Indexes with no case, such as 0x06 or 0x0a, are ignored. A subindex past an array's size
	 * throws ArrayIndexOutOfBoundsException, which is not caught here.
	 */
	public void expand( int index, int subindex, short[] buffer) {
		switch(index) {

			// Cases 0x01 to 0x03 store the buffer reference itself, so later changes to that array
			// by the caller show up in the repository.
			case 0x01 : gTimelineRepository[subindex] 	= buffer;		break;
			case 0x02 : gModuleRepository[subindex] 	= buffer;		break;
			case 0x03 : gStateRepository[subindex] 	= buffer;		break;
			// Cases 0x04, 0x05, 0x0b, 0x12, 0x13 and 0x1a expand into objects that already exist,
			// so those fields and slots must be set first or a NullPointerException escapes.
			case 0x04 : gDeviceSetting[subindex].expand(buffer, 0); 	break;
			case 0x05 : gRampSetting[subindex].expand(buffer, 0); 	break;
			// Cases 0x07 to 0x09 and 0x0c to 0x0e build a fresh object each time, replacing
			// whatever was held before.
			case 0x07 : gTestedBuffer.outer.saved_timeline    = new FE_SAVED_TIMELINE_S();
				    gTestedBuffer.outer.saved_timeline.expand(buffer, 0); 		  		break;
			case 0x08 : gTestedBuffer.outer.resolved_timeline = new FE_RESOLVED_TIMELINE_S();
				    gTestedBuffer.outer.resolved_timeline.expand(buffer, 0); 		  	break;
			case 0x09 : gTestedBuffer.outer.played_timeline   = new FE_PLAYED_TIMELINE_S();
				    gTestedBuffer.outer.played_timeline.expand(buffer, 0); 		  	break;
			case 0x0b : gFeSetup.expand(buffer, 0); 			 		break;
			case 0x0c : gTimelineNames[subindex] = new FE_TIMELINE_NAMES_S(); gTimelineNames[subindex].expand(buffer, 0);  break;
			case 0x0d : gModuleNames[subindex]   = new FE_MODULE_NAMES_S();   gModuleNames[subindex].expand(buffer, 0);    break;
			case 0x0e : gStateNames[subindex]    = new FE_STATE_NAMES_S();	  gStateNames[subindex].expand(buffer, 0);     break;
			case 0x12 : gGlobalParameters.expand(buffer, 0); 	 		break;
			case 0x13 : gPlayingParameters.expand(buffer, 0); 	 		break;
			case 0x1a : gEventSetup.expand(buffer, 0); break;
			default : break;
		}
	}

	public void disp_log(String msg, int tlid, int value) {
		action("Log"+msg);
	}

	// Packs two characters per short, low byte first; pads an odd-length string with 0
	public static void setString(String rhs, short buffer[]) {
		// Rounds the length up to even so the last short is still written. For example, "ABC"
		// gives len 4 and two shorts.
		int len = rhs.length()%2 == 0? rhs.length() : rhs.length()+1;
		int index = 0;

		for(int k = 0; k < len/2; ++k) {
			byte[] chr = {0, 0};

			// The cast keeps only the low 8 bits of each char. On an odd length the second charAt
			// throws, and chr[1] stays 0 as padding.
			try 	{ chr[0] = (byte)rhs.charAt(2*k+0); } catch(Exception e) {}
			try 	{ chr[1] = (byte)rhs.charAt(2*k+1); } catch(Exception e) {}

			// Characters beyond buffer.length shorts are dropped, and the buffer is never grown.
			// An empty string leaves the buffer untouched.
			if(index < buffer.length)
				buffer[index++] = (short)(256*chr[1]+chr[0]);
		}
	}

	// Unpacks two characters per short, low byte first; zero bytes become spaces
	public static String getString(short buffer[]) {
		byte rhs[] = new byte[2*buffer.length];

		for(int k = 0; k < buffer.length; ++k) {
			byte c0 = (byte)(0xff&buffer[k]);
			// The mask keeps the high byte, and the division by 256 shifts it down to 0..255, so
			// 0x4241 gives c1 = 0x42.
			byte c1 = (byte)((0xff00&buffer[k])/256);

			// Zero bytes become spaces so that trim() strips the padding. Trim also removes any
			// other leading or trailing byte at or below a space.
			rhs[2*k+0] = c0==0 ? 0x20 : c0;
			rhs[2*k+1] = c1==0 ? 0x20 : c1;
		}

		// Decodes with the platform default charset. An empty buffer yields "".
		return new String(rhs).trim();
	}

	public static class FE_FSM_TRANS_S {

		short next_state = 0;
		short is_fired 	 = 0;
	}

	public static class FE_FSM_STATE_S {//FE_FSM내부에서 쓰이는 class
		short Ntransitions = 0;
		FE_FSM_TRANS_S[] transition = new FE_FSM_TRANS_S[4];
	}

	public static class FE_FSM_S {

		short 	current_state;
		short 	is_reset;
		short 	reset_state;
		short 	Nstates;
		FE_FSM_STATE_S[] 	state 			= new FE_FSM_STATE_S[5];
	}

	public static class FE_EVENT_S {

		short ntry 			= 0;
		short ip	    			= 0;
		short port        			= 0;
		short bitset			= 0;
		short destination_index    	= 0;
		short event   			= 0;

		/**
		 * Reads six shorts in field order, the same order compress writes them. On a short buffer
		 * the exception is caught and printed, fields already read keep their new values, and the
		 * returned position is one past the index that failed.
		 */
		int expand(short[] buffer, int start) {
			int position = start;
			try {
				ntry				= buffer[position++];
				ip  				= buffer[position++];
				port  			= buffer[position++];
				bitset				= buffer[position++];
				destination_index    = buffer[position++];
				event				= buffer[position++];
			} catch(Exception e) {
				System.out.println(this + " : Expand : " + e);
			}

			return position;
		}

		/**
		 * Must equal the number of shorts that expand reads and compress writes.
		 */
		int getLength() {
			return 6;
		}

		short[] compress() {
			short[] restored =  new short[getLength()];

			try {
				int position = 0;

				restored[position++] = ntry;
				restored[position++] = ip;
				restored[position++] = port;
				restored[position++] = bitset;
				restored[position++] = destination_index;
				restored[position++] = event;

			} catch(Exception e) {
				System.out.println(this + " : Compress : " + e);
			}

			return restored;
		}
	}

	public static class FE_EVENT_SETUP_S {

		short 				Nevents 		= 0;
		FE_EVENT_S[] 			setup 			= null;

		/**
		 * Layout is Nevents followed by Nevents six-short events. setup must already hold at least
		 * Nevents slots. A zero or negative count reads only the count word.
		 */
		int expand(short[] buffer, int start) {
			int position = start;
			try {
				Nevents   = buffer[position++];
				for(int k = 0; k < Nevents; ++k) {
					setup[k] = new FE_EVENT_S();
					position = setup[k].expand(buffer, position);
				}
			} catch(Exception e) {
				System.out.println(this + " : Expand : " + e);
			}

			return position;
		}

		int getLength() {

			// The one short is the Nevents word. For example, 3 events give 1 + 3*6 = 19.
			int size = 1;
			for(int k = 0; k < Nevents; ++k) size+=setup[k].getLength();

			return size;
		}

		short[] compress() {
			short[] restored =  new short[getLength()];

			try {
				int position = 0;

				restored[position++] = Nevents;
				// Concatenates each event's slice in index order, matching the layout expand
				// reads.
				for(int k = 0; k < Nevents; ++k)
				{
					short[] slice = setup[k].compress();
					for(int s =0; s < slice.length; ++s) restored[position++] = slice[s];
				}

			} catch(Exception e) {
				System.out.println(this + " : Compress : " + e);
			}

			return restored;
		}
	}

	public static class FE_SUBSYSTEM_S {

		short di[] 		= {0, 0};
		short in_progress 	= 0;
		short is_mdat 		= 0;
		short is_states        	= 0;
		short Nmaps        	= 0;
		short map[]  	   	= null;
	}

	public static class FE_STATE_MAP_S {

		short machine_index 	 	= 0;
		short di[] 	 	 	= {0, 0};
		short in_progress 	 	= 0;
		short is_mdat 	 	 	= 0;
		short is_states  	 	= 0;
		short periodic_state 	 	= 0;
		short Nsubsystems        	 	= 0;
		FE_SUBSYSTEM_S[] subsystem = null;
	}

	public static class FE_DIAGNOSTICS_S {

		short time 			= 0;
		short cycle_id 			= 0;
		short timeline_id 	 	= 0;
		short events[]  		= {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
		short Nrepetitions 	     	= 0;
	}

	public static class FE_TIMELINE_CONTROL_S {

		short status 	  	= 0;
		short is_locked 	  	= 0;
		short is_immediate_switch  	= 0;
		short id 		  	= 0;
		short type   		= 0;
		short source 		= 0;
		short Nrepetitions 	= 0;
		short sequencer_control 	= 0;

		/**
		 * Reads eight shorts in field order, the same order compress writes them.
		 */
		int expand(short[] buffer, int start) {
			int position = start;
			try {
				status  			    = buffer[position++];
				is_locked  			    = buffer[position++];
				is_immediate_switch   	= buffer[position++];
				id        			    = buffer[position++];
				type    				= buffer[position++];
				source    			    = buffer[position++];
				Nrepetitions    		= buffer[position++];
				sequencer_control    	= buffer[position++];
			} catch(Exception e) {
				System.out.println(this + " : Expand : " + e);
			}

			return position;
		}

		int getLength() {
			return 8;
		}

		short[] compress() {
			short[] restored =  new short[getLength()];

			try {
				int position = 0;

				restored[position++] = status;
				restored[position++] = is_locked;
				restored[position++] = is_immediate_switch;
				restored[position++] = id;
				restored[position++] = type;
				restored[position++] = source;
				restored[position++] = Nrepetitions;
				restored[position++] = sequencer_control;
			} catch(Exception e) {
				System.out.println(this + " : Compress : " + e);
			}

			return restored;
		}
	}

	public static class FE_PLAYING_CONTROL_S {

		short is_locked = 0;
		short type_of_play  = 0;
		short type_of_timeline   = 0;
	}

	public static class FE_PLAYING_MODULE_S {

		short status 	   = 0;
		short is_locked 	   = 0;
		short Nlogged 	   = 0;
		short Nsettings        = 0;
		short[][] current_setting     = new short[16][16];
	}

	public static class FE_DEVICE_SETTING_S {

		short new_setting = 0;
		short current_setting    = 0;
		short status 	        = 0;
		short is_locked 	    	= 0;
		short is_enabled 		= 0;
		short is_active 	 	= 0;
		short is_automatic 	 	= 0;
		short is_new_setting = 0;
		short device_index[] 	= new short[2];
		short offset 	 	= 0;
		short minimum_setting = 0;
		short maximum_setting = 0;
		short id 		    	= 0;
		short t_created[]  		= new short[4];
		short t_modified[]  	= new short[4];
		short t_downloaded[]  	= new short[4];
		short owners_name[]	   	= new short[10];
		short is_deleted        = 0;
		short unused[]                   = new short[3];

		/**
		 * The wire order here must match compress exactly. The total is 8 flags + 2 + 4 + 4*3 + 10
		 * + 1 + 3 = 40 shorts, which is the value getLength returns.
		 */
		int expand(short[] buffer, int start) {
			int position = start;
			try {
				new_setting 	  	  = buffer[position++];
				current_setting 	  	  = buffer[position++];
				status  				  = buffer[position++];
				is_locked  			  = buffer[position++];
				is_enabled 			  = buffer[position++];
				is_active  				  = buffer[position++];
				is_automatic 			  = buffer[position++];
				is_new_setting  		  = buffer[position++];
				for(int k = 0; k < 2; ++k) device_index[k] = buffer[position++];
				offset  			  = buffer[position++];
				minimum_setting   = buffer[position++];
				maximum_setting   = buffer[position++];
				id        			  = buffer[position++];
				for(int k = 0; k < 4; ++k) t_created[k] = buffer[position++];
				for(int k = 0; k < 4; ++k) t_modified[k] = buffer[position++];
				for(int k = 0; k < 4; ++k) t_downloaded[k] = buffer[position++];
				for(int k = 0; k < 10; ++k) owners_name[k] = buffer[position++];
				is_deleted 		 	  = buffer[position++];
				for(int k = 0; k < 3; ++k) unused[k] = buffer[position++];
			} catch(Exception e) {
				System.out.println(this + " : Expand : " + e);
			}

			return position;
		}

		/**
		 * Fixed, so the array fields must keep the sizes set in their initializers.
		 */
		int getLength() {
			return 40;
		}

		short[] compress() {
			// If a write throws, the error is printed and the partly filled array is still
			// returned.
			short[] buffer =  new short[getLength()];

			try {
				int position = 0;

				buffer[position++] = new_setting;
				buffer[position++] = current_setting;
				buffer[position++] = status;
				buffer[position++] = is_locked;
				buffer[position++] = is_enabled;
				buffer[position++] = is_active;
				buffer[position++] = is_automatic;
				buffer[position++] = is_new_setting;
				for(int k = 0; k < 2; ++k) buffer[position++] = device_index[k];
				buffer[position++] = offset;
				buffer[position++] = minimum_setting;
				buffer[position++] = maximum_setting;
				buffer[position++] = id;
				for(int k = 0; k < 4; ++k) buffer[position++] = t_created[k];
				for(int k = 0; k < 4; ++k) buffer[position++] = t_modified[k];
				for(int k = 0; k < 4; ++k) buffer[position++] = t_downloaded[k];
				for(int k = 0; k < 10; ++k) buffer[position++] = owners_name[k];
				buffer[position++] = is_deleted;
				for(int k = 0; k < 3; ++k) buffer[position++] = unused[k];

			} catch(Exception e) {
				System.out.println(this + " : Compress : " + e);
			}

			return buffer;
		}
	}

	public static class FE_RAMP_SETTING_S {

		short length     = 0;
		short id          = 0;
		short is_enabled = 0;
		short event      = 0;

		/**
		 * Layout is length, id, is_enabled, event, one short each.
		 */
		int expand(short[] buffer, int start) {
			int position = start;
			try {
				length           = buffer[position++];
				id               = buffer[position++];
				is_enabled       = buffer[position++];
				event            = buffer[position++];
			} catch(Exception e) {
				System.out.println(this + " : Expand : " + e);
			}

			return position;
		}

		int getLength() {
			return 4;
		}

		short[] compress() {
			short[] restored =  new short[getLength()];

			try {
				int position = 0;

				restored[position++] = length;
				restored[position++] = id;
				restored[position++] = is_enabled;
				restored[position++] = event;

			} catch(Exception e) {
				System.out.println(this + " : Compress : " + e);
			}

			return restored;
		}
	}

	public static class FE_SHIFT_DIAGNOSTICS_S {

		short cause_of_placement_failure 	= 0;
		short desired_tick 	 					= 0;
		short computed_tick 	 					= 0;
		short module_index 	 	 				= 0;
		short repetition_index 					= 0;
		short levels_involved 	 					= 0;
		short timelines_involved 					= 0;
		short modules_involved 					= 0;
		short events_involved 					= 0;
	}

	public static class FE_TIMELINE_NAMES_S {

		short id            	 		= 0;
		short category		 	= 0;
		short state	    		 	= 0;
		short name[]        	 		= new short[32];
		short owners_name[]        		= new short[10];
		short inservice_by[]     	   	= new short[10];
		short t_created[]          		= new short[2];
		short t_modified[]         		= new short[2];
		short t_downloaded[]       		= new short[2];
		short t_inservice[]        		= new short[2];
		short t_sequencer[]        		= new short[2];
		short is_inservice 		 	= 0;
		short is_deleted   		 	= 0;
		short unused[]                 		= new short[3];

		/**
		 * Loop counts come from the array lengths, giving 3 + 32 + 10 + 10 + 5*2 + 2 + 3 = 70
		 * shorts. That sum must stay equal to getLength.
		 */
		int expand(short[] buffer, int start) {
			int position = start;
			try {
				id  						= buffer[position++];
				category   					= buffer[position++];
				state    					= buffer[position++];
				for(int k = 0; k < name.length; ++k) 		name[k] 	  = buffer[position++];
				for(int k = 0; k < owners_name.length; ++k) owners_name[k] = buffer[position++];
				for(int k = 0; k < inservice_by.length; ++k) inservice_by[k] = buffer[position++];
				for(int k = 0; k < t_created.length; ++k) 	t_created[k] 	  = buffer[position++];
				for(int k = 0; k < t_modified.length; ++k) 	t_modified[k] 	  = buffer[position++];
				for(int k = 0; k < t_downloaded.length; ++k) 	t_downloaded[k] = buffer[position++];
				for(int k = 0; k < t_inservice.length; ++k) t_inservice[k] = buffer[position++];
				for(int k = 0; k < t_sequencer.length; ++k) t_sequencer[k] = buffer[position++];
				is_inservice 		  			= buffer[position++];
				is_deleted 		 	  			= buffer[position++];
				for(int k = 0; k < unused.length; ++k) unused[k] = buffer[position++];
			} catch(Exception e) {
				System.out.println(this + " : Expand : " + e);
			}

			return position;
		}

		/**
		 * Fixed at 70, so replacing an array field with one of another size breaks the match with
		 * expand and compress.
		 */
		int getLength() {
			return 70;
		}

		short[] compress() {
			short[] buffer =  new short[getLength()];

			try {
				int position = 0;

				buffer[position++] = id;
				buffer[position++] = category;
				buffer[position++] = state;
				for(int k = 0; k < name.length; ++k)		  		buffer[position++] = name[k];
				for(int k = 0; k < owners_name.length; ++k)		buffer[position++] = owners_name[k];
				for(int k = 0; k < inservice_by.length; ++k)		buffer[position++] = inservice_by[k];
				for(int k = 0; k < t_created.length; ++k)  		buffer[position++] = t_created[k];
				for(int k = 0; k < t_modified.length; ++k)		buffer[position++] = t_modified[k];
				for(int k = 0; k < t_downloaded.length; ++k)		buffer[position++] = t_downloaded[k];
				for(int k = 0; k < t_inservice.length; ++k)		buffer[position++] = t_inservice[k];
				for(int k = 0; k < t_sequencer.length; ++k) buffer[position++] = t_sequencer[k];
				buffer[position++] = is_inservice;
				buffer[position++] = is_deleted;
				for(int k = 0; k < unused.length; ++k) buffer[position++] = unused[k];
			} catch(Exception e) {
				System.out.println(this + " : Compress : " + e);
			}

			return buffer;
		}
	}

	public static class FE_MODULE_NAMES_S {

		short id            	 	 		= 0;
		short category		 	= 0;
		short state	    		 	= 0;
		short name[]        	 		= new short[32];
		short owners_name[]        		= new short[10];
		short approved_by[]         	= new short[10];
		short t_created[]          		= new short[2];
		short t_modified[]         		= new short[2];
		short t_downloaded[]       		= new short[2];
		short t_approved[]        	 	= new short[2];
		short is_approved 		 	= 0;
		short is_deleted   		 	= 0;
		short is_automatic 		 	= 0;
		short unused[]                 		= new short[2];

		/**
		 * Reads 3 + 32 + 10 + 10 + 4*2 + 3 + 2 = 68 shorts in field order, mirrored by compress.
		 */
		int expand(short[] buffer, int start) {
			int position = start;
			try {
				id  					   	= buffer[position++];
				category   					= buffer[position++];
				state    					= buffer[position++];
				for(int k = 0; k < name.length; ++k) name[k] = buffer[position++];
				for(int k = 0; k < owners_name.length; ++k) owners_name[k] = buffer[position++];
				for(int k = 0; k < approved_by.length; ++k) approved_by[k] = buffer[position++];
				for(int k = 0; k < t_created.length; ++k) t_created[k] = buffer[position++];
				for(int k = 0; k < t_modified.length; ++k) t_modified[k] = buffer[position++];
				for(int k = 0; k < t_downloaded.length; ++k) t_downloaded[k] = buffer[position++];
				for(int k = 0; k < t_approved.length; ++k) t_approved[k] = buffer[position++];
				is_approved 		      				= buffer[position++];
				is_deleted 		 	      				= buffer[position++];
				is_automatic 		  					= buffer[position++];
				for(int k = 0; k < unused.length; ++k) unused[k] = buffer[position++];
			} catch(Exception e) {
				System.out.println(this + " : Expand : " + e);
			}

			return position;
		}

		/**
		 * Fixed at 68, so the array fields must keep their initial sizes.
		 */
		int getLength() {
			return 68;
		}

		short[] compress() {
			short[] buffer =  new short[getLength()];

			try {
				int position = 0;

				buffer[position++] = id;
				buffer[position++] = category;
				buffer[position++] = state;
				for(int k = 0; k < name.length; ++k)			buffer[position++] = name[k];
				for(int k = 0; k < owners_name.length; ++k)		buffer[position++] = owners_name[k];
				for(int k = 0; k < approved_by.length; ++k)		buffer[position++] = approved_by[k];
				for(int k = 0; k < t_created.length; ++k)  		buffer[position++] = t_created[k];
				for(int k = 0; k < t_modified.length; ++k)		buffer[position++] = t_modified[k];
				for(int k = 0; k < t_downloaded.length; ++k)		buffer[position++] = t_downloaded[k];
				for(int k = 0; k < t_approved.length; ++k)		buffer[position++] = t_approved[k];
				buffer[position++] = is_approved;
				buffer[position++] = is_deleted;
				buffer[position++] = is_automatic;
				for(int k = 0; k < unused.length; ++k) 				buffer[position++] = unused[k];
			} catch(Exception e) {
				System.out.println(this + " : Compress : " + e);
			}

			return buffer;
		}
	}
}
