package gov.velvetro.controls.applications.SchedulerViewer;

/**
 * Each nested record mirrors a fixed layout of 16-bit words. Where expand exists, it reads fields
 * from pos and returns the next position. compress writes getLength() words in the same order, so
 * the three methods must change together.
 */
public class Compute{
	public static class FE_FSM_TRANS_S{
		short	next_state	= 0;
		short	is_fired	= 0;
	}
	public static class DB_STATE_S{
		short	id;
		short	state;
		short[]	name = new short[32];
		short[]	owners_name = new short[10];
		short	t_created[] = new short[2];
		short	t_modified[] = new short[2];
		short	t_downloaded[] = new short[2];
		short	is_deleted;
		short	unused[] = new short[3];
		short	Nmachines;
		FE_STATE_MACHINE_S machine[] = null;
	}

	public static class FE_STATE_MACHINE_S{
    short	is_event_driven         = 0;
    short	machine_index           = 0;
    short	destination_index       = 0;
    short	Nsubsystems             = 0;
    short	Nelements               = 0;
    FE_STATE_ELEMENT_S element[]          = null;
	}

	public static class FE_STATE_ELEMENT_S{
    short	element = 0;
    short   delta_range[] = new short[3];
    short   reps_range[] = new short[3];
    short   Ntags[] = new short[16];
    /**
     * The 16 rows start null and must be allocated before use.
     */
    short   tag[][] = new short[16][]; 
	} 


public static class FE_FSM_STATE_S{
	short	Ntransitions	= 0;
	/**
	 * The four slots start null until assigned.
	 */
	FE_FSM_TRANS_S	transition[] = new FE_FSM_TRANS_S[4];
}

public static class FE_FSM_S{
	short	current_state;
	short	is_reset;
	short	reset_state;
	short	Nstates;
	/**
	 * The five slots start null until assigned.
	 */
	FE_FSM_STATE_S state[] = new FE_FSM_STATE_S[5];
}
			
public static class FE_EVENT_S{
	short	ntry				= 0;
    short	ip					= 0;
    short	port				= 0;
    short	bitset              = 0;
    short	destination_index	= 0;
    short	event				= 0;

	/**
	 * The reads must stay in the same order as compress, because pos only advances and no field
	 * carries a tag. If data ends early, the stack trace is printed and the fields not reached
	 * keep their old values.
	 */
	int expand(short[] data, int pos){
		try{
			ntry				= data[pos++];
			ip					= data[pos++];
			port				= data[pos++];
			bitset				= data[pos++];
			destination_index	= data[pos++];
			event				= data[pos++];
		}catch(Exception e){ e.printStackTrace(); }
		return pos;
	}

	int getLength(){
		return 6;
	}
	
	short [] compress(){
		short data[] = new short[getLength()];
		try{
			int pos=0;
			data[pos++] = ntry;
			data[pos++] = ip;
			data[pos++] = port;
			data[pos++] = bitset;
			data[pos++] = destination_index;
			data[pos++] = event;
		}catch(Exception e){ e.printStackTrace(); }
		return data;
	}
}


public static class FE_EVENT_SETUP_S{
	short		Nevents	= 0;
	FE_EVENT_S	setup[]	= null;

	/**
	 * Reads a count word, then Nevents events of 6 words each. setup must already hold at least
	 * Nevents slots before this is called.
	 */
	int expand(short[] data, int pos){
		try{
			Nevents = data[pos++];
			for(int k=0; k<Nevents; k++){
				setup[k] = new FE_EVENT_S();
				pos = setup[k].expand(data, pos);
			}
		}catch(Exception e){ e.printStackTrace(); }
		return pos;
	}

	/**
	 * One count word plus each event's words, so 3 events give 1 + 3*6 = 19.
	 */
	int getLength(){
		int length = 1;
		for(int k=0; k<Nevents; k++){
			length += setup[k].getLength();
		}
		return length;
	}

	/**
	 * Same layout as expand: the count first, then each event's six words in index order.
	 */
	short [] compress(){
		short data[] = new short[getLength()];
		try{
			int pos=0;
			data[pos++] = Nevents;
			for(int k=0; k<Nevents; k++){
				short sub[] = setup[k].compress();
				for(int m=0; m<sub.length; m++){
					data[pos++] = sub[m];
				}
			}
		}catch(Exception e){ e.printStackTrace(); }
		return data;
	}
}


public static class FE_SUBSYSTEM_S{
	short	di[]        = new short[]{0, 0};
	short	in_progress = 0;
	short	is_mdat     = 0;
	short	is_states   = 0;
	short	Nmaps       = 0;
	short	map         [] = null;
}

public static class FE_STATE_MAP_S{
	short			machine_index;
	short			di[]         = new short[]{0, 0};
	short			in_progress  = 0;
	short			is_mdat      = 0;
	short			is_states    = 0;
	short			periodic_state = 0;
	short			Nsubsystems  = 0;
	FE_SUBSYSTEM_S 	subsystem   [] = null;
}

public static class FE_DIAGNOSTICS_S{
	short	time          = 0;
	short	cycle_id      = 0;
	short	timeline_id   = 0;
	short	events[]      = new short[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
	short	Nrepetitions  = 0;
}

public static class FE_TIMELINE_CONTROL_S{
	short	status             = 0;
	short	is_locked          = 0;
	short	is_immediate_switch = 0;
	short	id                 = 0;
	short	type               = 0;
	short	source             = 0;
	short	Nrepetitions       = 0;
	short	sequencer_control  = 0;

	/**
	 * Eight words in this order; a change here needs matching changes in compress and getLength.
	 */
	int expand(short[] data, int pos){
		try{
			status             = data[pos++];
			is_locked          = data[pos++];
			is_immediate_switch = data[pos++];
			id                 = data[pos++];
			type               = data[pos++];
			source             = data[pos++];
			Nrepetitions       = data[pos++];
			sequencer_control  = data[pos++];
		}catch(Exception e){ e.printStackTrace(); }
		return pos;
	}

	int getLength(){
		return 8;
	}
	
	short [] compress(){
		short data[] = new short[getLength()];
		try{
			int pos=0;
			data[pos++] = status;
			data[pos++] = is_locked;
			data[pos++] = is_immediate_switch;
			data[pos++] = id;
			data[pos++] = type;
			data[pos++] = source;
			data[pos++] = Nrepetitions;
			data[pos++] = sequencer_control;
		}catch(Exception e){ e.printStackTrace(); }
		return data;
	}
}

public static class FE_PLAYING_CONTROL_S{
  short is_locked = 0;
  short type_of_play = 0;
  short type_of_timeline = 0;
}

public static class FE_PLAYING_MODULE_S{
  short status=0;
  short is_locked=0;
  short Nlogged=0;
  short Nsettings=0;
  short current_setting[][] = new short[16][16];
}

public static class FE_DEVICE_SETTING_S{
  short	new_setting = 0;
  short	current_setting = 0;
  short	status = 0;
  short   is_locked = 0;
  short   is_enabled = 0;
  short   is_active = 0;
  short   is_automatic = 0;
  short   is_new_setting = 0;
  short   device_index[] = new short[2];
  short   offset;
  short   minimum_setting;
  short   maximum_setting;
  short   id;
  short   t_created[] = new short[4];
  short   t_modified[] = new short[4];
  short   t_downloaded[] = new short[4];
  short   owners_name[] = new short[10];
  short   is_deleted;
  short   unused[] = new short[3];

  /**
   * Reads 40 words in this order; getLength and compress must be changed together with it.
   */
  int expand(short[] data, int pos){
	try{
		new_setting = data[pos++];
		current_setting = data[pos++];
		status = data[pos++];
		is_locked = data[pos++];
		is_enabled = data[pos++];
		is_active = data[pos++];
		is_automatic = data[pos++];
		is_new_setting = data[pos++];
		for(int k=0; k<2; k++){
			device_index[k] = data[pos++];
		}
		offset = data[pos++];
		minimum_setting = data[pos++];
		maximum_setting = data[pos++];
		id = data[pos++];
		for(int k=0; k<4; k++){
			t_created[k] = data[pos++];
		}
		for(int k=0; k<4; k++){
			t_modified[k] = data[pos++];
		}
		for(int k=0; k<4; k++){
			t_downloaded[k] = data[pos++];
		}
		for(int k=0; k<10; k++){
			owners_name[k] = data[pos++];
		}
		is_deleted = data[pos++];
        for(int k=0; k<3; k++){
			unused[k] = data[pos++];
		}
	}catch(Exception e){ e.printStackTrace(); }
	return pos;
  }

  int getLength(){
	// 8 flags + 2 device_index + 4 scalars + 3*4 time words + 10 owners_name + is_deleted + 3
	// unused = 40.
	return 40;
  }
	
  short [] compress(){
	short data[] = new short[getLength()];
	try{
		int pos=0;
		data[pos++] = new_setting;
		data[pos++] = current_setting;
		data[pos++] = status;
		data[pos++] = is_locked;
		data[pos++] = is_enabled;
		data[pos++] = is_active;
		data[pos++] = is_automatic;
		data[pos++] = is_new_setting;
		for(int k=0; k<2; k++){
			data[pos++] = device_index[k];
		}
		data[pos++] = offset;
		data[pos++] = minimum_setting;
		data[pos++] = maximum_setting;
		data[pos++] = id;
		for(int k=0; k<4; k++){
			data[pos++] = t_created[k];
		}
		for(int k=0; k<4; k++){
			data[pos++] = t_modified[k];
		}
		for(int k=0; k<4; k++){
			data[pos++] = t_downloaded[k];
		}
		for(int k=0; k<10; k++){
			data[pos++] = owners_name[k];
		}
		data[pos++] = is_deleted;
        for(int k=0; k<3; k++){
			data[pos++] = unused[k];
		}
	}catch(Exception e){ e.printStackTrace(); }
	return data;
  }
}

public static class FE_RAMP_SETTING_S{
	short	length = 0;
	short   id = 0;
	short   is_enabled = 0;
	short   event = 0;

	/**
	 * Four words, one per field; the length field is decoded like any other and does not change
	 * how many words are read.
	 */
	int expand(short[] data, int pos){
		try{
			length     = data[pos++];
			id         = data[pos++];
			is_enabled = data[pos++];
			event      = data[pos++];
		}catch(Exception e){ e.printStackTrace(); }
		return pos;
	}

	int getLength(){
		return 4;
	}
	
	short [] compress(){
		short data[] = new short[getLength()];
		try{
			int pos = 0;
			data[pos++] = length;
			data[pos++] = id;
			data[pos++] = is_enabled;
			data[pos++] = event;
		}catch(Exception e){ e.printStackTrace(); }
		return data;
	}
}

public static class FE_SHIFT_DIAGNOSTICS_S{
  short cause_of_placement_failure = 0;
  short desired_tick = 0;
  short computed_tick = 0;
  short module_index = 0;
  short repetition_index = 0;
  short levels_involved = 0;
  short timelines_involved = 0;
  short modules_involved = 0;
  short events_involved = 0;
}

public static class FE_TIMELINE_NAMES_S{
  short id=0;
  short category=0;
  short state=0;
  short name[] = new short[32];
  short owners_name[] = new short[10];
  short inservice_by[] = new short[10];
  short t_created[] = new short[2];
  short t_modified[] = new short[2];
  short t_downloaded[] = new short[2];
  short t_inservice[] = new short[2];
  short t_sequencer[] = new short[2];
  short is_inservice=0;
  short is_deleted=0;
  short unused[] = new short[3];

	/**
	 * The loops run over the array lengths, so resizing any array changes the layout and the
	 * constant in getLength.
	 */
	int expand(short[] data, int pos){
		try{
			id = data[pos++];
			category = data[pos++];
			state = data[pos++];
			for(int k=0; k<name.length; k++){
				name[k] = data[pos++];
			}
			for(int k=0; k<owners_name.length; k++){
				owners_name[k] = data[pos++];
			}
			for(int k=0; k<inservice_by.length; k++){
				inservice_by[k] = data[pos++];
			}
			for(int k=0; k<t_created.length; k++){
				t_created[k] = data[pos++];
			}
			for(int k=0; k<t_modified.length; k++){
				t_modified[k] = data[pos++];
			}
			for(int k=0; k<t_downloaded.length; k++){
				t_downloaded[k] = data[pos++];
			}
			for(int k=0; k<t_inservice.length; k++){
				t_inservice[k] = data[pos++];
			}
			for(int k=0; k<t_sequencer.length; k++){
				t_sequencer[k] = data[pos++];
			}
			is_inservice=data[pos++];
			is_deleted=data[pos++];
			for(int k=0; k<unused.length; k++){
				unused[k] = data[pos++];
			}
		}catch(Exception e){ e.printStackTrace(); }
		return pos;
	}

	int getLength(){
		// 3 scalars + 32 name + 10 owners_name + 10 inservice_by + 5*2 time words + 2 flags + 3
		// unused = 70.
		return 70;
	}
	
	short [] compress(){
		short data[] = new short[getLength()];
		try{
			int pos=0;
			data[pos++] = id;
			data[pos++] = category;
			data[pos++] = state;
			for(int k=0; k<name.length; k++){
				data[pos++] = name[k];
			}
			for(int k=0; k<owners_name.length; k++){
				data[pos++] = owners_name[k];
			}
			for(int k=0; k<inservice_by.length; k++){
				data[pos++] = inservice_by[k];
			}
			for(int k=0; k<t_created.length; k++){
				data[pos++] = t_created[k];
			}
			for(int k=0; k<t_modified.length; k++){
				data[pos++] = t_modified[k];
			}
			for(int k=0; k<t_downloaded.length; k++){
				data[pos++] = t_downloaded[k];
			}
			for(int k=0; k<t_inservice.length; k++){
				data[pos++] = t_inservice[k];
			}
			for(int k=0; k<t_sequencer.length; k++){
				data[pos++] = t_sequencer[k];
			}
			data[pos++] = is_inservice;
			data[pos++] = is_deleted;
			for(int k=0; k<unused.length; k++){
				data[pos++] = unused[k];
			}
		}catch(Exception e){ e.printStackTrace(); }
		return data;
	}
}

public static class FE_MODULE_NAMES_S{
  short id=0;
  short category=0;
  short state=0;
  short name[] = new short[32];
  short owners_name[] = new short[10];
  short approved_by[] = new short[10];
  short t_created[] = new short[2];
  short t_modified[] = new short[2];
  short t_downloaded[] = new short[2];
  short t_approved[] = new short[2];
  short is_approved = 0;
  short is_deleted = 0;
  short is_automatic = 0;
  short unused[] = new short[2];


	/**
	 * The field order here is the wire order; compress must write the same sequence.
	 */
	int expand(short[] data, int pos){
		try{
			id = data[pos++];
			category = data[pos++];
			state = data[pos++];
			for(int k=0; k<name.length; k++){
				name[k] = data[pos++];
			}
			for(int k=0; k<owners_name.length; k++){
				owners_name[k] = data[pos++];
			}
			for(int k=0; k<approved_by.length; k++){
				approved_by[k] = data[pos++];
			}
			for(int k=0; k<t_created.length; k++){
				t_created[k] = data[pos++];
			}
			for(int k=0; k<t_modified.length; k++){
				t_modified[k] = data[pos++];
			}
			for(int k=0; k<t_downloaded.length; k++){
				t_downloaded[k] = data[pos++];
			}
			for(int k=0; k<t_approved.length; k++){
				t_approved[k] = data[pos++];
			}
			is_approved=data[pos++];
			is_deleted=data[pos++];
			is_automatic=data[pos++];
			for(int k=0; k<unused.length; k++){
				unused[k] = data[pos++];
			}
		}catch(Exception e){ e.printStackTrace(); }
		return pos;
	}

	int getLength(){
		// 3 scalars + 32 name + 10 owners_name + 10 approved_by + 4*2 time words + 3 flags + 2
		// unused = 68.
		return 68;
	}
	
	short [] compress(){
		short data[] = new short[getLength()];
		try{
			int pos=0;
			data[pos++] = id;
			data[pos++] = category;
			data[pos++] = state;
			for(int k=0; k<name.length; k++){
				data[pos++] = name[k];
			}
			for(int k=0; k<owners_name.length; k++){
				data[pos++] = owners_name[k];
			}
			for(int k=0; k<approved_by.length; k++){
				data[pos++] = approved_by[k];
			}
			for(int k=0; k<t_created.length; k++){
				data[pos++] = t_created[k];
			}
			for(int k=0; k<t_modified.length; k++){
				data[pos++] = t_modified[k];
			}
			for(int k=0; k<t_downloaded.length; k++){
				data[pos++] = t_downloaded[k];
			}
			for(int k=0; k<t_approved.length; k++){
				data[pos++] = t_approved[k];
			}
			data[pos++] = is_approved;
			data[pos++] = is_deleted;
			data[pos++] = is_automatic;
			for(int k=0; k<unused.length; k++){
				data[pos++] = unused[k];
			}
		}catch(Exception e){ e.printStackTrace(); }
		return data;
	}
}

public static class FE_STATE_NAMES_S{
  short id=0;
  short state=0;
  short name[] = new short[32];
  short owners_name[] = new short[10];
  short t_created[] = new short[2];
  short t_modified[] = new short[2];
  short t_downloaded[] = new short[2];
  short is_deleted = 0;
  short unused[] = new short[3];
}

public static class FE_STATE_S{
  short id=0;
  short state=0;
  short name[] = new short[32];
  short owners_name[] = new short[10];
  short t_created[] = new short[2];
  short t_modified[] = new short[2];
  short t_downloaded[] = new short[2];
  short is_deleted = 0;
  short unused[] = new short[3];
  short Nmachines = 0;
  FE_STATE_MACHINE_S machine[] = null;
}

public static class FE_ATTRIBUTE_S{
	short	id;
	short	device_index;
	short	element_index;
	short	subsystem_index;
	short	source;
	short	parameter;

	/**
	 * Six words, one per field, in declaration order.
	 */
	int expand(short[] data, int pos){
		try{
			id     = data[pos++];
			device_index = data[pos++];
			element_index = data[pos++];
			subsystem_index = data[pos++];
			source = data[pos++];
			parameter = data[pos++];
		}catch(Exception e){ e.printStackTrace(); }
		return pos;
	}

	int getLength(){
		return 6;
	}
	
	short [] compress(){
		short data[] = new short[getLength()];
		int pos=0;
		try{
			data[pos++] = id;
			data[pos++] = device_index;
			data[pos++] = element_index;
			data[pos++] = subsystem_index;
			data[pos++] = source;
			data[pos++] = parameter;
		}catch(Exception e){ e.printStackTrace(); }
		return data;
	}
}



public static class FE_SAVED_ELEMENT_S{
	short destination_index = 0;
	short event             = 0;
	short state[]           = new short[16];

	int expand(short[] data, int pos){
		try{
			destination_index = data[pos++];
			event             = data[pos++];
			// A new array replaces state on every call, so a reference taken to the old array does
			// not see the decoded values.
			state             = new short[16];
			for(int k=0; k<state.length; k++){
				state[k] = data[pos++];
			}
		}catch(Exception e){ e.printStackTrace(); }
		return pos;
	}

	int getLength(){
		// 2 scalars + 16 state = 18.
		return 18;
	}
	
	short [] compress(){
		short data[] = new short[getLength()];
		int pos=0;
		try{
			data[pos++] = destination_index;
			data[pos++] = event;
			// The count is fixed at 16 here, while expand uses state.length; both must stay 16 for
			// getLength to match.
			for(int k=0; k<16; k++){
				data[pos++] = state[k];
			}
		}catch(Exception e){ e.printStackTrace(); }
		return data;
	}
}

public static class FE_RESOLVED_ELEMENT_S{
  short destination_index=0;
  short event=0;
  short state[] = new short[16];
  short delta_ticks=0;
  short shift_ticks=0;
  short Nrepetitions = 0;
  short holdoff_ticks=0;

	int expand(short[] data, int pos){
		return pos;
	}

	int getLength(){
		return 6;
	}
	
	short [] compress(){
		short data[] = new short[getLength()];
		return data;
	}
}


public static class FE_PLACED_ELEMENT_S{
  short tick=0;
  short mod_id = 0;
  short level_index=0;
  short tln_index=0;
  short mod_index=0;
  short is_coupled=0;
  short coupled_index=0;
  short repeat_period=0;
  short destination_index=0;
  short event=0;
  short state[] = new short[16];
  short delta_ticks=0;
  short holdoff_ticks=0;

	/**
	 * The 16 state words sit between event and delta_ticks; compress keeps the same position.
	 */
	int expand(short[] data, int pos){
		try{
			tick           = data[pos++];
			mod_id         = data[pos++];
			level_index    = data[pos++];
			tln_index	   = data[pos++];
			mod_index      = data[pos++];
			is_coupled     = data[pos++];
			coupled_index  = data[pos++];
			repeat_period  = data[pos++];
			destination_index = data[pos++];
			event          = data[pos++];
			for(int k=0; k<16; k++){
				state[k]   = data[pos++];
			}
			delta_ticks    = data[pos++];
			holdoff_ticks  = data[pos++];
		}catch(Exception e){ e.printStackTrace(); }
		return pos;
	}

	int getLength(){
		// 10 scalars + 16 state + 2 = 28.
		return 28;
	}
	
	short [] compress(){
		short data[] = new short[getLength()];
		try{
			int pos=0;
			data[pos++] = tick;
			data[pos++] = mod_id;
			data[pos++] = level_index;
			data[pos++] = tln_index;
			data[pos++] = mod_index;
			data[pos++] = is_coupled;
			data[pos++] = coupled_index;
			data[pos++] = repeat_period;
			data[pos++] = destination_index;
			data[pos++] = event;
			for(int k=0; k<16; k++){
				data[pos++] = state[k];
			}
			data[pos++] = delta_ticks;
			data[pos++] = holdoff_ticks;
		}catch(Exception e){ e.printStackTrace(); }
		return data;
	}
}


// packs two characters per short, the first one in the low byte
public static void setString(String s, short [] data){
	int k;
	
	int count=0;
	// Only s.length()/2 pairs are packed, so an odd trailing character is not stored; "ABC" fills
	// one short. Shorts past the packed ones keep their previous contents.
	for(k=0; k<s.length()/2; k++){
		byte[] array={0,0};
		try{
			array[0]=(byte)s.charAt(2*k+0);
		}catch(Exception e){ }
		try{
			array[1]=(byte)s.charAt(2*k+1);
		}catch(Exception e){ }

		if(count<data.length){
			// Each char is cut to its low 8 bits, with the first in the low byte: "AB" gives 0x41
			// + 256*0x42 = 0x4241. Characters beyond 2*data.length are dropped.
			data[count++] = (short)(array[0] + 256*(short)array[1]);
		}
	}
}	

// unpacks two characters per short, zero bytes become spaces
public static String getString(short[] data){
	int k;
	
	// The result always has 2*data.length characters, so zero padding comes back as trailing
	// spaces rather than being trimmed.
	byte array[] = new byte[2*data.length];
	for(k=0; k<data.length; k++){
		byte first  = (byte)(0x00FF & data[k]);
		// The short is widened to int with sign extension; the mask keeps only bits 8..15, so the
		// quotient is 0..255.
		byte last   = (byte)((0xFF00 & data[k])/256);
		array[2*k+0] = first==0?(byte)0x20:first;
		array[2*k+1] = last==0?(byte)0x20:last;
	}
	// Bytes are decoded with the platform default charset.
	return new String(array);
}

}
