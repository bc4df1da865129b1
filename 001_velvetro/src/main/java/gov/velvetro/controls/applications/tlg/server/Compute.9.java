package gov.velvetro.controls.applications.tlg.server;

/**
 * The Compute class holds the TLG frontend data block classes and routines working on them.
 * Each data block is represented by a class whose members are the data members of the block.
 * The expand methods fill an object from a flattened FE array of shorts, the compress methods
 * flatten an object back into such an array.
 */
public class Compute {
	/**  parameters of the current playing mode */
	public FE_PLAYING_PARAMETERS_S 	gPlayingParameters	= null;
	/**  FE_ATTRIBUTE_S is the class corresponding to the FE_ATTRIBUTE_S data block.
	 *  <pre>
	 *  public class FE_ATTRIBUTE_S {
	 *   short id;
	 *   short device_index;
	 *   short element_index;
	 *   short subsystem_index;
	 *   short source;
	 *   short parameter;
	 *  }
	 *  </pre>
	 */
	public static class FE_ATTRIBUTE_S {
		/**  attribute ID */
		short 	id					= 0;
		/**  device index */
		short 	device_index		= 0;
		/**  element number in the module the attribute refers to */
		short 	element_index		= 0;
		/**  subsystem index */
		short 	subsystem_index		= 0;
		/**  source of the parameter value */
		short 	source				= 0;
		/**  parameter value */
		short 	parameter			= 0;

		/**  expand the flattened data block array into its object hierarchy */
		int expand( short[] inShort, int pos ) {
			try {
				// If the array is too short, pos++ has already run when the access throws. The
				// returned position is then inShort.length + 1, and the unread fields keep their
				// previous values.
				this.id					= inShort[pos++];
				this.device_index		= inShort[pos++];
				this.element_index		= inShort[pos++];
				this.subsystem_index	= inShort[pos++];
				this.source				= inShort[pos++];
				this.parameter			= inShort[pos++];
			} catch ( Exception e ) {
				System.out.println(this + " : Expand : " + e);
			}
			return pos;
		}

		/**  return a flattened length of the data block */
		int getLength() {
			return 6;
		}

		/**  compress the object hierarchy of the data block to a flattened array */
		short [] compress() {
			// Six shorts, one per field, in declaration order, the same order expand reads them.
			short[] outShort =new short[getLength()];
			int pos = 0;
			try	{
				outShort[pos++] = id;
				outShort[pos++] = device_index;
				outShort[pos++] = element_index;
				outShort[pos++] = subsystem_index;
				outShort[pos++] = source;
				outShort[pos++] = parameter;
			} catch ( Exception e ) {
				System.out.println(this + " : Compress : " + e);
			}
			return outShort;
		}
	}
	/**  FE_SAVED_ELEMENT_S is the class corresponding to the FE_SAVED_ELEMENT_S data block.
	 *  <pre>
	 *  public class FE_SAVED_ELEMENT_S {
	 *   short destination_index;
	 *   short event;
	 *   short[] state;	// = [16]
	 *  }
	 *  </pre>
	 *  State of an element is a vector of bits.
	 */
	public static class FE_SAVED_ELEMENT_S {
		short 		destination_index	= 0;
		short		event				= 0;
		/**  state bit vector, transmitted as an array of 16 shorts */
		short[] 	state				= new short [16];

		/**  expand the flattened data block array into its object hierarchy */
		int expand( short[] inShort, int pos ) {
			try	{
				this.destination_index 	= inShort[pos++];
				this.event 				= inShort[pos++];
				// A fresh array replaces state, so a partial read leaves zeros after the last
				// short read. An array a caller held from before is not changed.
				this.state 				= new short[16];
				for ( int kk = 0; kk < this.state.length; kk++ ) {			
					this.state[kk] = inShort[pos++];
				}
			} catch ( Exception e ) {
				System.out.println(this + " : Expand : " + e);
			}
			return pos;
		}

		/**  return a flattened length of the data block */
		int getLength() {
			return 18;
		}

		/**  compress the object hierarchy of the data block to a flattened array */
		short [] compress () {
			short[] outShort =new short[getLength()];
			int pos = 0;
			try	{
				outShort[pos++]	= this.destination_index;
				outShort[pos++]	= this.event;
				// Assumes state holds at least 16 shorts. A shorter array prints the exception and
				// leaves the rest of outShort zero.
				for ( int kk = 0; kk < 16; kk++ ) {			
					outShort[pos++] = this.state[kk];
				}
			} catch ( Exception e ) {
				System.out.println(this + " : Compress : " + e);
			}
			return outShort;
		}
	}
	/**  FE_RESOLVED_ELEMENT_S is the class corresponding to the FE_RESOLVED_ELEMENT_S data block.
	 *  <pre>
	 *  public class FE_RESOLVED_ELEMENT_S {
	 *   short destination_index;
	 *   short event;
	 *   short[] state;					// = [16]
	 *   short delta_ticks;
	 *   short shift_ticks;
	 *   short Nrepetitions;
	 *   short holdoff_ticks;
	 *  }
	 *  </pre>
	 */
	public static class FE_RESOLVED_ELEMENT_S {
		short 		destination_index	= 0;
		short		event				= 0;
		/**  state bit vector, transmitted as an array of 16 shorts */
		short[] 	state				= new short[16];
		short	 	delta_ticks			= 0;
		short		shift_ticks			= 0;
		short		Nrepetitions		= 0;
		short		holdoff_ticks		= 0;

		/**  expand the flattened data block array into its object hierarchy */
		int expand( short[] inShort, int pos ) {
			return pos;
		}

		/**  return a flattened length of the data block */
		int getLength() {
			return 6;
		}

		/**  compress the object hierarchy of the data block to a flattened array */
		short [] compress () {
			return new short[getLength()];
		}
	}
	/**  FE_PLAYED_MODULE_S is the class corresponding to the FE_PLAYED_MODULE_S data block.
	 *  <pre>
	 *  public class FE_PLAYED_MODULE_S {
	 *   short id;
	 *   short state;
	 *   short width;
	 *   short is_ntf_on;
	 *   short[] unused_shorts;				// = [4]
	 *   short Nplacements;
	 *   short Nelements;
	 *   short[] placement;					// [ Nplacements ]
	 *   FE_PLAYED_ELEMENT_S[] element;		// [ Nelements ]
	 *  }
	 *  </pre>
	 */
	public static class FE_PLAYED_MODULE_S {
		short 		id					= 0;
		short 		state				= 0;
		short		width				= 0;
		short		is_ntf_on			= 0;
		short[]		unused_shorts		= new short [4];
		short		Nplacements			= 0;
		short 		Nelements			= 0;
		short[]		placement			= null;					// [ Nplacements ]
		FE_PLAYED_ELEMENT_S[]	element	= null;					// [ Nelements ]
	
		/**  expand the flattened data block array into its object hierarchy */
		int expand( short[] inShort, int pos ) {
			return pos;
		}

		/**  return a flattened length of the data block */
		int getLength() {
			return 6;
		}

		/**  compress the object hierarchy of the data block to a flattened array */
		short [] compress () {
			return new short[getLength()];
		}
	}
	/**  FE_PLAYED_TIMELINE_S is the class corresponding to the FE_PLAYED_TIMELINE_S data block.
	 *  <pre>
	 *  public class FE_PLAYED_TIMELINE_S {
	 *   short status;
	 *   short id;
	 *   short state;
	 *   short length_of_supercycle;
	 *   short switching_length_of_supercycle;
	 *   short Nrepetitions;
	 *   short[] unused_shorts;					// = [4]
	 *   short Nmodules;
	 *   FE_PLAYED_MODULE_S[] module;			// = new FE_PLAYED_MODULE_S[256]
	 *  }
	 *  </pre>
	 */
	public static class FE_PLAYED_TIMELINE_S {
		short 		status								= 0;			
		short 		id									= 0;
		short 		state								= 0;
		short 		length_of_supercycle				= 0;
		short		switching_length_of_supercycle		= 0;
		short		Nrepetitions						= 0;
		short[]		unused_shorts						= new short [4];
		short 		Nmodules							= 0;
		FE_PLAYED_MODULE_S[]	module					= new FE_PLAYED_MODULE_S[256];
	
		/**  expand the flattened data block array into its object hierarchy */
		int expand( short[] inShort, int pos ) {
			return pos;
		}

		/**  return a flattened length of the data block */
		int getLength() {
			return 6;
		}

		/**  compress the object hierarchy of the data block to a flattened array */
		short [] compress () {
			return new short[getLength()];
		}
	}
	/**  FE_RESOLVED_TIMELINE_S is the class corresponding to the FE_RESOLVED_TIMELINE_S data block.
	 *  <pre>
	 *  public class FE_RESOLVED_TIMELINE_S {
	 *   short status;
	 *   short id;
	 *   short state;
	 *   short start_of_supercycle;
	 *   short length_of_supercycle;
	 *   short switching_length_of_supercycle;
	 *   short max_length_of_supercycle;
	 *   short[] unused_shorts;					// = [4]
	 *   short Nmodules;
	 *   FE_RESOLVED_MODULE_S[] module;			// = new FE_RESOLVED_MODULE_S[32]
	 *  }
	 *  </pre>
	 */
	public static class FE_RESOLVED_TIMELINE_S {
		short 		status								= 0;			
		short 		id									= 0;
		short 		state								= 0;
		short		start_of_supercycle					= 0;
		short 		length_of_supercycle				= 0;
		short		switching_length_of_supercycle		= 0;
		short		max_length_of_supercycle			= 0;
		short[]		unused_shorts						= new short [4];
		short 		Nmodules							= 0;
		FE_RESOLVED_MODULE_S[]	module					= new FE_RESOLVED_MODULE_S[32];
	
		/**  expand the flattened data block array into its object hierarchy */
		int expand( short[] inShort, int pos ) {
			return pos;
		}

		/**  return a flattened length of the data block */
		int getLength() {
			return 6;
		}

		/**  compress the object hierarchy of the data block to a flattened array */
		short [] compress () {
			return new short[getLength()];
		}
	}
	/**  FE_BUFFER_S groups the copies of all stages of a timeline.
	 *  Members of a timeline buffer are:
	 *    - saved_timeline:		the saved timeline
	 *    - resolved_timeline:	the resolved timeline
	 *    - played_timeline:	the played timeline
	 *    -	placed_element:		an array of placed elements
	 *    - diagnostics:		an array of shift diagnostics
	 *    - is_active_device, NactiveDevices
	 *    - diag_index, max_diag_index
	 *    - Nelements, played_mod_index
	 *    - cause_of_placement_failure and the placement_failure_* pairs
	 */
	public static class FE_BUFFER_S {
		FE_SAVED_TIMELINE_S saved_timeline			= null;
		FE_RESOLVED_TIMELINE_S resolved_timeline	= null;
		FE_PLAYED_TIMELINE_S played_timeline		= null;

		FE_PLACED_ELEMENT_S[] placed_element	= null;
		FE_SHIFT_DIAGNOSTICS_S[] diagnostics	= null;
		short is_active_device[]				= null;
		short NactiveDevices					= 0;
		short diag_index						= 0;
		short max_diag_index					= 0;
	
		short Nelements							= 0;
		short played_mod_index					= 0;
		short cause_of_placement_failure		= 0;
		short placement_failure_level[]			= new short[2];
		short placement_failure_timeline[]		= new short[2];
		short placement_failure_module[]		= new short[2];
		short placement_failure_event[]			= new short[2];
	}

	/**  get_available_study() returns the number of ticks free for a study next to element Ielement
	 *   and fills the study start tick, the study event count, the accumulated module width and
	 *   the study permission of that element.
	 */
	short get_available_study	
		(short I0D1, FE_BUFFER_S buffer, short Ielement, short Nelements, short mod_is[], short to_start_at_tick[], short t_m, 
		short study_start_at_tick[], short study_events[], short modules_width[], short is_module_study[]) {
		// Nelements must be positive, since the modulo below throws ArithmeticException on zero.
		// With Ielement 4 of 5, isLastElement is true and Inext_element wraps to 0.
		boolean isLastElement	= Ielement >= Nelements - 1;
		short Inext_element		= (short)((Ielement + 1) % Nelements); 
		short Iprev_element		= (short)(Ielement - 1);
	
		short element_start[]		= new short[	2	];
		element_start[0]		= to_start_at_tick[ 	Ielement 		];
		// The last element's window ends at t_m, not at the wrapped first element.
		element_start[1]		= isLastElement 	? t_m : to_start_at_tick[ Inext_element ];

		short Imodule[]			= new short[	2	];
		// mod_is holds two shorts per element, and the module index is the even one.
		Imodule[0]				= mod_is[	2*Ielement		];
		Imodule[1]				= mod_is[	2*Inext_element		];
	
		FE_PLAYED_MODULE_S	playedMods[]			= new FE_PLAYED_MODULE_S[	2	];
		playedMods[0] = buffer.played_timeline.module[	Imodule[0]	];
		playedMods[1] = buffer.played_timeline.module[	Imodule[1]	];
	
		short first_event_of_module[]	= new short[	2	];
		first_event_of_module[0]	= find_first_event( playedMods[0]	);
		first_event_of_module[1]	= find_first_event( playedMods[1]	);
	
		// Each value is the largest of four find_event results for the module. Math.max works on
		// int and is cast back to short.
		short last_event_of_module0	= find_event( 	playedMods[0]	, (short)-1, (short)0,   (short)18 		);
		last_event_of_module0		= (short)Math.max( last_event_of_module0, find_event( playedMods[0]	, (short)-1, (short)1,   (short)0 ));
		last_event_of_module0		= (short)Math.max( last_event_of_module0, find_event( playedMods[0]	, (short)-1, (short)2,   (short)0 ));
		last_event_of_module0		= (short)Math.max( last_event_of_module0, find_event( playedMods[0]	, (short)-1, (short)11,	 (short)0 )); 
		short last_event_of_module1	= find_event( playedMods[1]	, (short)-1, (short)0,   (short)18 		);
		last_event_of_module1		= (short)Math.max( last_event_of_module1, find_event( playedMods[1]	, (short)-1, (short)1,   (short)0 ));
		last_event_of_module1		= (short)Math.max( last_event_of_module1, find_event( playedMods[1]	, (short)-1, (short)2,   (short)0 ));
		last_event_of_module1		= (short)Math.max( last_event_of_module1, find_event( playedMods[1]	, (short)-1, (short)11,	 (short)0 )); 
	
		short miniboone_events	= (short)(count_module_events( I0D1,	buffer, 	Imodule[0],	 (short)1, (short)29 )
									+ count_module_events( I0D1,	buffer, 	Imodule[0],	 (short)2, (short)29 ));
		short Nstudy_events		= (short)(count_module_events( I0D1,	buffer, 	Imodule[0],	 (short)1, (short)23 )
									+ count_module_events( I0D1,	buffer, 	Imodule[0],	 (short)2, (short)23 ));
	
		// Width is the count for 0 minus the count for 17, summed over 1 and 2.
		short mod_w				= (short)(count_module_events( I0D1,	buffer, 	Imodule[0],	(short)1, (short)0 )
									- count_module_events( I0D1,	buffer, 	Imodule[0],	(short)1, (short)17 ) 
									+ count_module_events( I0D1,	buffer, 	Imodule[0],	(short)2, (short)0 )
									- count_module_events( I0D1,	buffer, 	Imodule[0],	(short)2, (short)17 )); 
	
		short mods_m			= (short)(gPlayingParameters.study_tag & 0x1000);
		short mods_t			= (short)(gPlayingParameters.study_tag & 0x2000);
		// A study passes only if, for each of the two tag bits, the bit is set or its event count
		// is zero. Example: tag 0x1000, 3 events of the first kind and none of the second passes.
		boolean successfulStudy	= ( mods_m != 0 || miniboone_events == 0 ) && ( mods_t != 0 || Nstudy_events == 0 );
	
		// Free ticks from just after the last event of this module to just before the first event
		// of the next. Example: starts 10 and 30, last event 5, next first event 2 gives
		// 30+2-10-5-1 = 16 ticks, starting at tick 16.
		short study_Tw			= (short)(isLastElement 	? t_m - element_start[0] - last_event_of_module0 - 1
										: element_start[1] + first_event_of_module[1] - element_start[0] - last_event_of_module0 - 1);
		// Reads modules_width of the previous element, so entries must be filled in ascending
		// Ielement order. For Ielement 0 the width is never accumulated.
		boolean continuesPrevious	= Iprev_element >= 0 && ( playedMods[0].id == -1 || playedMods[0].id == -3 );
		if ( study_Tw >= 0 ) {
			study_start_at_tick	[ Ielement ]	= (short)(element_start[0] + last_event_of_module0 + 1);
		} else {
			// no room after this element: take the window after the next element's module
			study_Tw			= (short)(element_start[0] + first_event_of_module[0] - element_start[1] - last_event_of_module1 - 1);
			study_start_at_tick	[ Ielement ]	= (short)(element_start[1] + last_event_of_module1 + 1);
		}
		study_events			[ Ielement ]	= Nstudy_events; 
		modules_width			[ Ielement ]	= (short)(continuesPrevious ? modules_width[ Iprev_element ] + mod_w : mod_w);
		is_module_study			[ Ielement ]	= (short)(successfulStudy ? 1 : 0);

		return study_Tw;
	}  //		get_available_study()  

	/**  FUNCTION add_modules() appends a generated module to the saved, resolved and played
	 *   timelines of the buffer
	 */	
	 void add_modules( short I0D1, FE_BUFFER_S buffer, short Id, short Nreps, short mod_is[], short t_m ) {
		FE_SAVED_TIMELINE_S saved_timeline			= buffer.saved_timeline;
		FE_RESOLVED_TIMELINE_S resolved_timeline	= buffer.resolved_timeline;
		FE_PLAYED_TIMELINE_S played_timeline		= buffer.played_timeline;
	
		// Each module lands at the old count, so Nmodules must stay below the module array length
		// (32 resolved, 256 played) or the store throws.
		short inew = saved_timeline.Nmodules;
		saved_timeline.Nmodules++;
		
		short saved_type = 0;
		saved_timeline.module[	inew	] = (FE_TUNED_MODULE_S)get_generated_module( saved_type, Id, t_m, Nreps, mod_is ); 
	
		inew = resolved_timeline.Nmodules;
		resolved_timeline.Nmodules++;	
		// Type 1 is never requested here; the saved timeline receives the type 0 module.
		saved_type = 2;
		resolved_timeline.module[	inew	] = (FE_RESOLVED_MODULE_S)get_generated_module( saved_type, Id, t_m, Nreps, mod_is ); 
	
		inew = played_timeline.Nmodules;
		played_timeline.Nmodules++;
		saved_type = 3;
		played_timeline.module[	inew	] = (FE_PLAYED_MODULE_S)get_generated_module( saved_type, Id, t_m, Nreps, mod_is );
	}
	/**  FUNCTION get_generated_module() builds a frontend generated module:
	 *   0 - tuned, 1 - saved, 2 - resolved, 3 - played; other types give null
	 */
	Object get_generated_module( short saved_type, short Id, short t_m, short Nreps, short mod_is[] ) {
		FE_SAVED_MODULE_S Msaved				= null;
		FE_TUNED_MODULE_S Mtuned				= null;
		FE_RESOLVED_MODULE_S Mresolved			= null;
		FE_PLAYED_MODULE_S Mplayed				= null;
		Object Mover							= null;					// solely as the result place-holder
		
		// single element modules
		boolean module_is_Medium_M_0		= Id == -1 || Id == -3 || Id == -5;
		// MiniBooNE modules
		boolean module_is_MediumWide_MW_1 	= Id == -1 || Id == -2;
		// prepulse only module
		boolean module_is_Compact_1			= Id == -5;
		String nameDict[] = 
			{
			"MINIBOONE (0X1D) GENERATED BY F E       ",
	        "MINIBOONE (0X12, 0X1D) GENERATED BY F E ",
			"STUDY (0X17) GENERATED BY F E           ",
			"STUDY (0X12, 0X17) GENERATED BY F E     ",
			"PREPULSE (0X12) GENERATED BY F E        "
			};

		switch ( saved_type ) {
		case 0:
			Mtuned = new FE_TUNED_MODULE_S( );
			Mtuned.id = Id;
			// Attribute ids run 1..7, all with source 2. Only slots 2, 4 and 5 get parameters; the
			// others stay 0.
			Mtuned.Nattributes = 7;
			Mtuned.attribute	= new FE_ATTRIBUTE_S[ Mtuned.Nattributes ];
			for ( int Ia = 0; Ia < 7; Ia++ ) {
				Mtuned.attribute[Ia] = new FE_ATTRIBUTE_S( );
				Mtuned.attribute[Ia].id = (short)( 1 + Ia );
				Mtuned.attribute[Ia].source	= 2;
			}
			Mtuned.attribute[2].parameter	= (short)( module_is_Medium_M_0 ? 1 : 2 );
			Mtuned.attribute[4].parameter	= (short)3;
			Mtuned.attribute[5].parameter	= t_m;
			Mover = Mtuned;
			break;
		case 1:
			Msaved = new FE_SAVED_MODULE_S( );
			Msaved.id = Id;
			Msaved.category = 2;
			Msaved.state = (short)(module_is_MediumWide_MW_1 ? 9 : 9); 
			Msaved.is_approved = 1;
			// Maps Id -1..-5 to entries 0..4. Any other Id throws ArrayIndexOutOfBoundsException
			// here.
			setString( nameDict[-Id - 1], Msaved.name);
			setString( "TLG FRONTEND            ", Msaved.owners_name);
			setString( "TLG FRONTEND            ", Msaved.approved_by);
			// Four attributes give one element pair and six give two, matching Nelements. Slots 0
			// and 1 are fixed, and element Ielem uses slots 2+2*Ielem and 3+2*Ielem.
			Msaved.Nattributes = (short)(module_is_Medium_M_0	? 4 : 6	);
			Msaved.Nelements = (short)(module_is_Medium_M_0 ? 1 : 2);
			Msaved.attribute = new FE_ATTRIBUTE_S[ Msaved.Nattributes ];
			for ( int Ia = 0; Ia < Msaved.Nattributes; Ia++ ) {
				Msaved.attribute[ Ia ] = new FE_ATTRIBUTE_S( );
			}
			Msaved.attribute[0].id = 11;
			Msaved.attribute[0].source = 1;
			Msaved.attribute[0].parameter	= (short)(module_is_Medium_M_0 ? 1 : 2);
			Msaved.attribute[1].id = 15;
			Msaved.attribute[1].source = 1;
			Msaved.attribute[1].parameter	= (short)1;
			for ( int Ielem = 0; Ielem < (Msaved.Nattributes - 2)/2; Ielem++ ) {
				final short 	FE_intMAN_PARAMETER_IDS[] = { 16, 17 };
				int strindex = 2;
				Msaved.attribute[strindex + 2*Ielem +0].id    		= FE_intMAN_PARAMETER_IDS[ 0 ]; 
				Msaved.attribute[strindex + 2*Ielem +0].element_index	= (short)Ielem;
				Msaved.attribute[strindex + 2*Ielem +0].source		= 1;
				Msaved.attribute[strindex + 2*Ielem +0].parameter	= (short)(1*Ielem);
				Msaved.attribute[strindex + 2*Ielem +1].id    	  		= FE_intMAN_PARAMETER_IDS[ 1 ];		
				Msaved.attribute[strindex + 2*Ielem +1].element_index	= (short)Ielem;
				Msaved.attribute[strindex + 2*Ielem +1].source		= 1;				
				Msaved.attribute[strindex + 2*Ielem +1].parameter	= (short)(!module_is_Medium_M_0 && Ielem==0 ? 1 : 1);
			}
			Msaved.element = new FE_SAVED_ELEMENT_S[ Msaved.Nelements ];
			for ( int Ielem = 0; Ielem < Msaved.Nelements; Ielem++ ) {
				Msaved.element[ Ielem ] = new FE_SAVED_ELEMENT_S( );
				Msaved.element[ Ielem ].destination_index	= (short)(!module_is_Medium_M_0 && Ielem == 0 ? 0 : 1); 			
				// Id -5 always gets 18. In two-element modules element 0 gets 18, and the rest get
				// 29 for Id -1 or -2, otherwise 23.
				Msaved.element[ Ielem ].event		= (short)( module_is_Compact_1 			? 18	:
												(!module_is_Medium_M_0 && Ielem == 0 	? 18	:		
												(module_is_MediumWide_MW_1 				? 29	: 23 )));	
				Msaved.element[ Ielem ].state[1]	= (short)((!module_is_Medium_M_0 && Ielem == 0) ? 7 	:						 		
												(module_is_MediumWide_MW_1 				? 4 	: 4 ) );
			}
			Mover = Msaved;
			break;
		case 2:
			Mresolved = new FE_RESOLVED_MODULE_S( );
			Mresolved.id = Id;
			Mresolved.state = (short)(module_is_MediumWide_MW_1 ? 19 : 19); 
			Mresolved.is_module_active = 1;
			// Uses mod_is[0] before the played build sorts it.
			Mresolved.start_tick = (short)( Nreps != 0 ? mod_is[0] : 0 );
			Mresolved.delta_ticks = (short)((module_is_Medium_M_0 ? 1 : 2));
			Mresolved.Nrepetitions = Nreps;
			Mresolved.type_of_placement = 3;
			Mresolved.end_tick = t_m;
			Mresolved.total_tick = t_m;
			Mresolved.width = (short)(module_is_Medium_M_0 ? 1 : 2);
			Mresolved.supercycle_width = (short)(module_is_Medium_M_0 ? 1 : 2);
			Mresolved.minimum_start_tick = (short)-1;
			Mresolved.minimum_repeat_period = (short)(module_is_Medium_M_0 ? 1 : 2);
			Mresolved.maximum_repetitions = (short)-1;
			Mresolved.maximum_end_tick = (short)-1;
			Mresolved.is_ntf_on = 1;
			Mresolved.is_selected = 1;
			Mresolved.un_selectable = 0;
			Mresolved.Nelements = (short)(module_is_Medium_M_0 ? 1 : 2);
			Mresolved.element = new FE_RESOLVED_ELEMENT_S[ Mresolved.Nelements ];
			for ( int Ielem = 0; Ielem < Mresolved.Nelements; Ielem++ ) {
				Mresolved.element[ Ielem ] = new FE_RESOLVED_ELEMENT_S( );
				Mresolved.element[ Ielem ].destination_index	= (short)(module_is_Compact_1 			? 0 	:
																(!module_is_Medium_M_0 && Ielem == 0 	? 0 	: 1 ));
				Mresolved.element[ Ielem ].event		= (short)( module_is_Compact_1			? 18	:
															(!module_is_Medium_M_0 && Ielem == 0 	? 18 	:		
															(module_is_MediumWide_MW_1 				? 29 	: 23 )));
				Mresolved.element[ Ielem ].state[1]	= (short)((module_is_Compact_1				?	7	: 	
															(!module_is_Medium_M_0 && Ielem == 0 	?	7 	:						 		
															(module_is_MediumWide_MW_1 				? 	4 	: 	4 ) )));
				Mresolved.element[ Ielem ].delta_ticks	= (short)(1*Ielem);
				Mresolved.element[ Ielem ].Nrepetitions	= (short)(!module_is_Medium_M_0 && Ielem == 0 ? 1: 1 );
				Mresolved.element[ Ielem ].holdoff_ticks	= 1;
			}
			Mover = Mresolved;
			break;
		case 3:
			Mplayed = new FE_PLAYED_MODULE_S( );
			Mplayed.id = Id;
			Mplayed.state = (short)(module_is_Compact_1 		? 0 : 
				(module_is_MediumWide_MW_1 						? 19 :
				19));
			Mplayed.width = (short)(module_is_Compact_1 ? 1 : module_is_Medium_M_0 ? 1 : 2);
			Mplayed.is_ntf_on = 1;
			Mplayed.Nelements = (short)(module_is_Compact_1 ? 1 : module_is_Medium_M_0 ? 1 : 2);
			Mplayed.Nplacements = Nreps;
			Mplayed.element = new FE_PLAYED_ELEMENT_S[ Mplayed.Nelements ];
			for ( int Ielem = 0; Ielem < Mplayed.Nelements; Ielem++ ) {
				Mplayed.element[ Ielem ] = new FE_PLAYED_ELEMENT_S( );
				Mplayed.element[ Ielem ].destination_index	= (short)(module_is_Compact_1 ? 0 :
																( !module_is_Medium_M_0 && Ielem == 0 	? 0 	: 1 ));
				Mplayed.element[ Ielem ].event		= (short)(module_is_Compact_1		? 18	:
														( !module_is_Medium_M_0 && Ielem == 0 	? 18 		:		
														(module_is_MediumWide_MW_1 				? 29 		:	23 )));
				Mplayed.element[ Ielem ].state[1]	= (short)(!module_is_Medium_M_0 && Ielem == 0 	? 7 : 3 ); 	
				Mplayed.element[ Ielem ].delta_ticks	= (short)(1*Ielem);
				Mplayed.element[ Ielem ].Nrepetitions	= (short)(module_is_Compact_1		? 1	:
														( !module_is_Medium_M_0 && Ielem == 0 	? 1 : 1 ));
			}
			// sort the placements in ascending order
			int ja, ia;
			// Sorts the first Nreps entries of mod_is in place, ascending, so the caller's array
			// is changed. add_modules builds the resolved module before this, so its start_tick
			// takes mod_is[0] before sorting. Zero or one placement skips the loop.
			for ( ia = 0; ia < Nreps - 1; ia++)  {
				for ( ja = ia+1; ja < Nreps; ja++)  {
					if ( mod_is[ia] > mod_is[ja] ) {
						short is			= mod_is[ia];
						mod_is[ia]	= mod_is[ja];
						mod_is[ja]	= is;
					}
				}
			}
			// A negative Nreps throws NegativeArraySizeException here. Zero gives an empty
			// placement array.
			Mplayed.placement = new short[ Mplayed.Nplacements ];
			for (ia = 0; ia < Nreps; ia++) {
				Mplayed.placement[ia]	= mod_is[ia];
			}	
			Mover = Mplayed;
			break;
		default:
			break;
		}
		return Mover;
	}  //		get_generated_module()
	
	/**  FUNCTION enable_mdat() - level is clamped to 0..15, value to 0..1
	 */
	void enable_mdat( short Level, short Value ) {
		// Out-of-range arguments are clamped instead of rejected: level -3 writes slot 0, level 20
		// writes slot 15. The arrays need at least 16 entries.
		if ( Level < 0 ) Level = 0;
		if ( Level > 15 ) Level = 15;
		if ( Value < 0 ) Value = 0;
		if ( Value > 1 ) Value = 1;
		gPlayingParameters.is_mdat_enabled[ Level ] = Value;
	}
	/**  FUNCTION enable_states() - level is clamped to 0..15, value to 0..1
	 */
	void enable_states( short Level, short Value ) {
		if ( Level < 0 ) Level = 0;
		if ( Level > 15 ) Level = 15;
		if ( Value < 0 ) Value = 0;
		if ( Value > 1 ) Value = 1;
		gPlayingParameters.is_states_enabled[ Level ] = Value;
	}
	
	/**  FUNCTION get_buffer() - 0 selects the tested buffer, 1 the next placed buffer;
	 *   a negative global_index selects the outer buffer
	 */
	FE_BUFFER_S get_buffer( short currentChar, short global_index ) {
		// A negative global_index selects the outer buffer. Any currentChar other than 0 or 1
		// returns null.
		boolean	isSetGlobalIndex = global_index >= 0;
		FE_BUFFER_S ret_buffer = null;
		switch ( currentChar ) {
		case 0:
			ret_buffer = isSetGlobalIndex ?  gTestedBuffer.inner[ global_index ] : gTestedBuffer.outer;
			break;
		case 1:
			if ( gGlobalPlayingControl.type_of_timeline == 1 ) {
				ret_buffer = isSetGlobalIndex ?  gPlacedBuffer.next_continuous_inner[ global_index ] : gPlacedBuffer.next_continuous_outer;
			} else {
				ret_buffer = isSetGlobalIndex ?  gPlacedBuffer.next_oneshot_inner[ global_index ] : gPlacedBuffer.next_oneshot_outer;
			}
			break;
		default:
			break;
		}
		return ret_buffer;
	}
	/**  FUNCTION get_inner_index() - index of the inner buffer holding timeline id, -1 if none
	 */
	short get_inner_index( short currentChar, short id ) {
		short global_index = -1;
		boolean	isFound = false;
		// Scans the 16 inner slots and stops at the first match. Empty slots are skipped, and -1
		// means no match.
		for ( short Iwheel =0; !isFound  && (Iwheel < 16); Iwheel++ ) {
			FE_BUFFER_S global_buffer;
			if ( currentChar == 0 ) {
				global_buffer = gTestedBuffer.inner[ Iwheel ];
			} else if ( gTimelinePlayingControl.type == 1 ) {
				global_buffer = gPlacedBuffer.next_continuous_inner[ Iwheel ];
			} else {
				global_buffer = gPlacedBuffer.next_oneshot_inner[ Iwheel ];
			}
			isFound = global_buffer != null && global_buffer.saved_timeline.id == id;
			global_index = isFound ? Iwheel : global_index;
		}
		return global_index;
	}
	/**  FUNCTION merge2()
	 */
	short merge2( short HighWord, short LowWord) {
		// LowWord is added, not ORed, so it must lie in 0..255. Example: 0x12 and 0x34 give
		// 0x1234, but 0x12 and -1 give 0x11FF.
		return (short)( HighWord*	0x100	+ LowWord );			// high byte and low byte into one short
	}

	/**  FUNCTION get_booster_count() - sum of placements times repetitions of the counted elements
	 */
	short get_booster_count( FE_BUFFER_S Btiming_group, short cycerr, short require_ntf ) {
		short Ibooster_total = 0;
		short Nmodule = 0;
		FE_PLAYED_TIMELINE_S	is_an_asked_cycle	= Btiming_group.played_timeline;
		// A buffer with no played timeline counts as 0.
		if ( is_an_asked_cycle == null ) return Ibooster_total;

		for ( Nmodule =0; Nmodule < is_an_asked_cycle.Nmodules; Nmodule++ ) {
			FE_PLAYED_MODULE_S played_module = is_an_asked_cycle.module[ Nmodule ];
			for ( short Nelement = 0; Nelement < played_module.Nelements; Nelement++ ) {
				FE_PLAYED_ELEMENT_S 	played_element	= played_module.element[ Nelement ];
				short destination_index		= played_element.destination_index;
				short allowedDD				= (short)11;
				short eventm0				= played_element.event;
				// An element counts if its destination is 0..2 or 11 and its event is not 17. A
				// nonzero require_ntf also demands NTF on the module, and a nonzero cycerr
				// excludes that event.
				boolean	isDestinationOk = ( destination_index <= 2 || destination_index == allowedDD )
										&& eventm0 != 17 
										&& ( require_ntf == 0 || played_module.is_ntf_on != 0 )
										&& ( eventm0 != cycerr || cycerr == 0 );
				// Example: 3 placements times 2 repetitions adds 6. The compound += narrows to
				// short, so large totals wrap.
				Ibooster_total += isDestinationOk ? played_module.Nplacements * played_module.element[ Nelement ].Nrepetitions  : 0;
			}
		}
		return Ibooster_total;
	}
}  //  class Compute
