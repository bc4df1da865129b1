/*
 * Keeps fixed lookup tables for the centering code, with one array of device name strings per
 * component. It also holds a list of display labels, three arrays of loss monitor clear, start and
 * stop names, and a motor type code for each position. Callers fetch each component array through
 * its own named getter, not by component number. A static flag that any caller can set and read is
 * kept here as well.
 */
package gov.velvetro.controls.applications.pbardebunchercomponentcentering;

/**
 *	Pbar debuncher component centering names.
 */
public final class PbarDebuncherComponentCenteringNames  
{
	/**
	 *	Define the component names.
	 *	Each array holds the component number, name and description,
	 *	the vertical stepping motor names, the horizontal stepping
	 *	motor names, and the loss monitor names.
	 */
	 
	// Private data members.
	 
	private static final String [] verticalSchottky = 
	{
							"1",
							"Vertical Schottky",
							"Vertical Schottky",
							null,
							null,
							"D:MSSCV1",
							null,
							null,
							"D:MSVSCH",
							"D:LMVSCH",
							"D:LMHSCH",
							"D:LM6Q2",
							"D:LM6Q3"
	};
	
	/**
	 * Every component array lays out its entries in the same positions: 0 is the number, 1 the
	 * name and 2 the description, 3 to 5 are vertical motor names, 6 to 8 horizontal motor names,
	 * and 9 onward loss monitor names. A null marks a slot with no device. Here only position 5 of
	 * the vertical slots and position 8 of the horizontal slots are filled.
	 */
	private static final String [] horizontalSchottky =
	{
							"2",
							"Horizontal Schottky",
							"Horizontal Schottky",
							null,
							null,
							"D:MSHSCV",
							null,
							null,
							"D:MSSCH1",
							"D:LMVSCH",
							"D:LMHSCH",
							"D:LM6Q2",
							"D:LM6Q3"
	};
	
	/**
	 * Tank arrays fill all six motor slots and carry four loss monitor names at positions 9 to 12,
	 * giving 13 entries.
	 */
	private static final String [] tank103 =
	{
							"3",
							"Tank 103",
							"Horizontal Band 4 Pickup",
							"D:MV103U",
							"D:MV103D",
							"D:MV103",
							"D:MH103U",
							"D:MH103D",
							"D:MH103",
							"D:LM1Q3",
							"D:LM1Q4",
							"D:LM1Q4P",
							"D:LMHSCH"					
	};
	/**
	 * Loss monitor names repeat across components, so a name does not identify a single component.
	 * For example, D:LM1Q3, D:LM1Q4 and D:LM1Q4P appear for both Tank 103 and Tank 104.
	 */
	private static final String [] tank104 = 
	{
							"4",
							"Tank 104",
							"Vertical Band 4 Pickup",
							"D:MV104U",
							"D:MV104D",
							"D:MV104",
							"D:MH104U",
							"D:MH104D",
							"D:MH104",
							"D:LM1Q3",
							"D:LM1Q4",
							"D:LM1Q4P",
							"D:LM1Q5"						
	};
	
	private static final String [] tank105 = 
	{
							"5",
							"Tank 105",
							"Vertical Band 3 Pickup",
							"D:MV105U",
							"D:MV105D",
							"D:MV105",
							"D:MH105U",
							"D:MH105D",
							"D:MH105",
							"D:LM1Q4",
							"D:LM1Q4P",
							"D:LM1Q5",
							"D:LM1Q6"	
	};
	
	private static final String [] tank106 = 
	{
							"6",
							"Tank 106",
							"Horizontal Band 3 Pickup",
							"D:MV106U",
							"D:MV106D",
							"D:MV106",
							"D:MH106U",
							"D:MH106D",
							"D:MH106",
							"D:LM1Q4P",
							"D:LM1Q5",
							"D:LM1Q6",
							"D:LM1Q7"							
	};
	
	/**
	 * Only motor position 5 is filled, and positions 3, 4 and 6 to 8 are null. The comma after the
	 * last name adds no element in Java, so the array still has 13 entries.
	 */
	private static final String [] verticalDamperPickup = 
	{
							"7",
							"Vertical Damper Pickup",
							"Vertical Damper Pickup",
							null,
							null,
							"D:MSDPUV",
							null,
							null,
							null,
							"D:LM1Q7P",
							"D:LM1Q7",
							"D:LM1Q6",
							"D:LM1Q5",
							
	};
	
	/**
	 * Tanks 204, 203, 202 and 201 all list the same four loss monitors in the same order, from
	 * D:LM2Q5 down to D:LM2Q2.
	 */
	private static final String [] tank204 = 
	{
							"8",
							"Tank 204",
							"Horizontal Band 2 Kicker",
							"D:MV204U",
							"D:MV204D",
							"D:MV204",
							"D:MH204U",
							"D:MH204D",
							"D:MH204",
							"D:LM2Q5",
							"D:LM2Q4",
							"D:LM2Q3",
							"D:LM2Q2"
	};
	
	private static final String [] tank203 = 
	{
							"9",
							"Tank 203",
							"Vertical Band 2 Kicker",
							"D:MV203U",
							"D:MV203D",
							"D:MV203",
							"D:MH203U",
							"D:MH203D",
							"D:MH203",
							"D:LM2Q5",
							"D:LM2Q4",
							"D:LM2Q3",
							"D:LM2Q2"							
	};
	
	private static final String [] tank202 = 
	{
							"10",
							"Tank 202",
							"Vertical Band 1 Kicker",
							"D:MV202U",
							"D:MV202D",
							"D:MV202",
							"D:MH202U",
							"D:MH202D",
							"D:MH202",
							"D:LM2Q5",
							"D:LM2Q4",
							"D:LM2Q3",
							"D:LM2Q2"							
	};
	
	private static final String [] tank201 = 
	{
							"11",
							"Tank 201",
							"Horizontal Band 1 Kicker",
							"D:MV201U",
							"D:MV201D",
							"D:MV201",
							"D:MH201U",
							"D:MH201D",
							"D:MH201",
							"D:LM2Q5",
							"D:LM2Q4",
							"D:LM2Q3",
							"D:LM2Q2"								
	};
	
	/**
	 * Tanks 303, 304 and 305 share one loss monitor list. Tank 306 differs in its last two names,
	 * D:LM3Q6P and D:LM3Q7.
	 */
	private static final String [] tank303 = 
	{
							"12",
							"Tank 303",
							"Horizontal Band 4 Kicker",
							"D:MV303U",
							"D:MV303D",
							"D:MV303",
							"D:MH303U",
							"D:MH303D",
							"D:MH303",
							"D:LM3Q2",
							"D:LM3Q4",
							"D:LM3Q5",
							"D:LM3Q6"								
	};
	
	private static final String [] tank304 = 
	{
							"13",
							"Tank 304",
							"Vertical Band 4 Kicker",
							"D:MV304U",
							"D:MV304D",
							"D:MV304",
							"D:MH304U",
							"D:MH304D",
							"D:MH304",
							"D:LM3Q2",
							"D:LM3Q4",
							"D:LM3Q5",
							"D:LM3Q6"								
	};
	
	private static final String [] tank305 = 
	{
							"14",
							"Tank 305",
							"Vertical Band 3 Kicker",
							"D:MV305U",
							"D:MV305D",
							"D:MV305",
							"D:MH305U",
							"D:MH305D",
							"D:MH305",
							"D:LM3Q2",
							"D:LM3Q4",
							"D:LM3Q5",
							"D:LM3Q6"								
	};
	
	private static final String [] tank306 = 
	{
							"15",
							"Tank 306",
							"Horizontal Band 3 Kicker",
							"D:MV306U",
							"D:MV306D",
							"D:MV306",
							"D:MH306U",
							"D:MH306D",
							"D:MH306",
							"D:LM3Q5",
							"D:LM3Q6",
							"D:LM3Q6P",
							"D:LM3Q7"								
	};
	
	/**
	 * Only the two vertical motor slots at positions 3 and 4 are filled. The third vertical slot
	 * and all three horizontal slots are null.
	 */
	private static final String [] injSept = 
	{
							"16",
							"ISEP",
							"Injection Septum",
							"D:MVISPU",
							"D:MVISPD",
							null,
							null,
							null,
							null,
							"D:LM4Q6",
							"D:LM4Q5",
							"D:LM4Q5U",
							"D:LM4Q4"								
	};
	
	/**
	 * Positions 3, 4, 6 and 7 hold motor names, and 5 and 8 are null. Only three loss monitor
	 * names follow, so the array has 12 entries and position 12 is out of bounds.
	 */
	private static final String [] injKick =
	{
							"17",
							"IKIK",
							"Injection Kicker",
							"D:MVIKU",
							"D:MVIKD",
							null,
							"D:MHIKU",
							"D:MHIKD",
							null,
							"D:LM4Q2",
							"D:LM5Q1",
							"D:LM5Q3"								
	};
	
	/**
	 * All six motor slots are null, and as with the injection kicker only three loss monitors
	 * follow, giving 12 entries.
	 */
	private static final String [] extKick = 
	{
							"18",
							"EKIK",
							"Extraction Kicker",
							null,
							null,
							null,
							null,
							null,
							null,
							"D:LM6Q12",
							"D:LM6Q10",
							"D:LM6Q9"								
	};
	
	/**
	 * All six motor slots are null, but four loss monitors follow, so this array keeps the
	 * 13-entry length.
	 */
	private static final String [] extSept =
	{
							"19",
							"ESEP",
							"Extraction Septum",
							null,
							null,
							null,
							null,
							null,
							null,
							"D:LM6Q9",
							"D:LM6Q7",
							"D:LMESEP",
							"D:LM6Q6"								
	};
	
	/**
	 * Its loss monitors run from D:LM6Q6 down to D:LM6Q3. Tanks 603, 602 and 601 instead all use
	 * D:LM6Q5 down to D:LM6Q2.
	 */
	private static final String [] tank604 =
	{
							"20",
							"Tank 604",
							"Horizontal Band 2 Pickup",
							"D:MV604U",
							"D:MV604D",
							"D:MV604",
							"D:MH604U",
							"D:MH604D",
							"D:MH604",
							"D:LM6Q6",
							"D:LM6Q5",
							"D:LM6Q4",
							"D:LM6Q3"									
	};
	
	private static final String [] tank603 = 
	{
							"21",
							"Tank 603",
							"Vertical Band 2 Pickup",
							"D:MV603U",
							"D:MV603D",
							"D:MV603",
							"D:MH603U",
							"D:MH603D",
							"D:MH603",
							"D:LM6Q5",
							"D:LM6Q4",
							"D:LM6Q3",
							"D:LM6Q2"										
	};
	
	/**
	 * As with the vertical damper pickup array, the comma after the last name adds no element,
	 * leaving 13 entries.
	 */
	private static final String [] tank602 = 
	{
							"22",
							"Tank 602",
							"Vertical Band 1 Pickup",
							"D:MV602U",
							"D:MV602D",
							"D:MV602",
							"D:MH602U",
							"D:MH602D",
							"D:MH602",
							"D:LM6Q5",
							"D:LM6Q4",
							"D:LM6Q3",
							"D:LM6Q2",											
	};
	
	private static final String [] tank601 = 
	{
							"23",
							"Tank 601",
							"Horizontal Band 1 Pickup",
							"D:MV601U",
							"D:MV601D",
							"D:MV601",
							"D:MH601U",
							"D:MH601D",
							"D:MH601",
							"D:LM6Q5",
							"D:LM6Q4",
							"D:LM6Q3",
							"D:LM6Q2"											
	};
	
	// Holds the debug state.
	
	private static boolean classBugs = false;
	
	
	// Constant string value data.
	
	private static final String [] components =
	{
							" Vertical Schottky ",											// 0
							" Horizontal Schottky ",										// 1
							" Tank 103 - Horizontal Band 4 Pickup ",						// 2
							" Tank 104 - Vertical Band 4 Pickup ",							// 3
							" Tank 105 - Vertical Band 3 Pickup ",							// 4
							" Tank 106 - Horizontal Band 3 Pickup ",						// 5
							" Vertical Damper Pickup ",										// 6
							" Tank 204 - Horizontal Band 2 Kicker ",						// 7
							" Tank 203 - Vertical Band 2 Kicker ",							// 8
							" Tank 202 - Vertical Band 1 Kicker ",							// 9
							" Tank 201 - Horizontal Band 1 Kicker ",						// 10
							" Tank 303 - Horizontal Band 4 Kicker ",						// 11
							" Tank 304 - Vertical Band 4 Kicker ",							// 12
							" Tank 305 - Vertical Band 3 Kicker ",							// 13
							" Tank 306 - Horizontal Band 3 Kicker ",						// 14
							" ISEP - Injection Septum ",									// 15
							" IKIK - Injection Kicker ",									// 16
							" EKIK - Extraction Kicker ",									// 17
							" ESEP - Extraction Septum ",									// 18
							" Tank 604 - Horizontal Band 2 Pickup ",						// 19
							" Tank 603 - Vertical Band 2 Pickup ",							// 20
							" Tank 602 - Vertical Band 1 Pickup ",							// 21
							" Tank 601 - Horizontal Band 1 Pickup ",						// 22
	};
	
	
	//	Define the loss monitor names.  Each loss monitor has a
	// 	clear, a start, and a stop name.
	
	
	private static final String [] lossMonitorClearNames = 
	{
							"D:LM10CL",
							"D:LM30CL",
							"D:LM50CL"
	};
	
	/**
	 * The clear, start and stop arrays are matched by position from 0 to 2, so one position gives
	 * one monitor's three names. For example, position 1 gives D:LM30CL, D:LM30ST and D:LM30ET.
	 */
	private static final String [] lossMonitorStartNames = 
	{
							"D:LM10ST",
							"D:LM30ST",
							"D:LM50ST"
	};
	
	private static final String [] lossMonitorStopNames =
	{
							"D:LM10ET",
							"D:LM30ET",
							"D:LM50ET"
	};
	
	
	// The motor type.
	
	private static int [] steppingMotorTypes =
	{
		1,	// Vertical Schottky - Lifting vertical.
		1,	// Horizontal Schottky - Lifting vertical.
		2,	// Tank 103 - Horizontal stepping motors.
		2,	// Tank 104 - Horizontal stepping motors.
		2,	// Tank 105 - Horizontal stepping motors.
		2,	// Tank 106 - Horizontal stepping motors.
		1,	// Vertical Damper pickup - Lifting vertical.
		2,	// Tank 204 - Horizontal stepping motors.
		2,	// Tank 203 - Horizontal stepping motors.
		2,	// Tank 202 - Horizontal stepping motors.
		2,	// Tank 201 - Horizontal stepping motors.
		2,	// Tank 303 - Horizontal stepping motors.
		2,	// Tank 304 - Horizontal stepping motors.
		2,	// Tank 305 - Horizontal stepping motors.
		2,	// Tank 306 - Horizontal stepping motors.
		0,	// ISEP - Fixed.
		0,	// IKIK - Fixed.
		0,	// EKIK - Fixed.
		0,	// ESEP - Fixed.
		2,	// Tank 604 - Horizontal stepping motors.
		2,	// Tank 603 - Horizontal stepping motors.
		2,	// Tank 602 - Horizontal stepping motors.
		2,	// Tank 601 - Horizontal stepping motors.
		2
	};
	
	// Public methods.
	
	// Get the component names.
	
	public static String [] getVerticalSchottkyNames()
	{
		// Returns the static array itself, not a copy, as each component, label and loss monitor
		// getter here does, so a write into the result changes the table for all later callers.
		return verticalSchottky;
	}
	
	public static String [] getHorizontalSchottkyNames()
	{
		return horizontalSchottky;
	}
	
	public static String [] getTank103Names()
	{
		return tank103;
	}
	
	public static String [] getTank104Names()
	{
		return tank104;
	}
	
	public static String [] getTank105Names()
	{
		return tank105;
	}
	
	public static String [] getTank106Names()
	{
		return tank106;
	}
	
	public static String [] getVerticalDamperPickupNames()
	{
		return verticalDamperPickup;
	}
	
	public static String [] getTank204Names()
	{
		return tank204;
	}
	
	public static String [] getTank203Names()
	{
		return tank203;
	}
	
	public static String [] getTank202Names()
	{
		return tank202;
	}
	
	public static String [] getTank201Names()
	{
		return tank201;
	}
	
	public static String [] getTank303Names()
	{
		return tank303;
	}
	
	public static String [] getTank304Names()
	{
		return tank304;
	}
	
	public static String [] getTank305Names()
	{
		return tank305;
	}
	
	public static String [] getTank306Names()
	{
		return tank306;
	}
	
	public static String [] getInjectionSeptumNames()
	{
		return injSept;
	}
	
	public static String [] getInjectionKickerNames()
	{
		// The injection kicker array returned here has 12 entries, one fewer than most components.
		return injKick;
	}
	
	public static String [] getExtractionSeptumNames()
	{
		return extSept;
	}
	
	public static String [] getExtractionKickerNames()
	{
		// The extraction kicker array returned here also has 12 entries, and all of its motor
		// slots are null.
		return extKick;
	}
	
	public static String [] getTank604Names()
	{
		return tank604;
	}
	
	public static String [] getTank603Names()
	{
		return tank603;
	}
	
	public static String [] getTank602Names()
	{
		return tank602;
	}
	
	public static String [] getTank601Names()
	{
		return tank601;
	}
	
	// Get the string valued data.
	
	public static String [] getComponents()
	{
		// Returns 23 labels, each padded with one space at both ends. A label's position is one
		// less than its component number; for example Tank 103, number 3, sits at position 2. No
		// label exists for the test loss monitors number 24.
		return components;
	}
	
	//	Get the loss monitor names.
	
	public static String [] getLossMonitorClearNames()
	{
		return lossMonitorClearNames;
	}
	
	public static String [] getLossMonitorStartNames()
	{
		return lossMonitorStartNames;
	}
	
	public static String [] getLossMonitorStopNames()
	{
		return lossMonitorStopNames;
	}
	
	// Get the stepping motor types at a given index.
	
	public static int getSteppingMotorType(int index)
	{
		// Looks up by zero-based position, so Vertical Schottky is 0 and Tank 103 is 2. The table
		// has 24 entries, the last an unlabelled 2, and any index outside 0 to 23 throws
		// ArrayIndexOutOfBoundsException. Type 0 marks fixed components, 1 lifting vertical and 2
		// horizontal stepping motors.
		return steppingMotorTypes[index];
	}
	
	// Set the class bugs state.
	
	public static void setClassBugs(boolean onOff)
	{
		// Set the class bugs flag.
		
		classBugs = onOff;
	}
	
	// Is the class bugs flag set?
	
	public static boolean isClassBugs()
	{
		// The flag is one static value shared by every caller. It starts false and changes only
		// through setClassBugs.
		return classBugs;
	}
	
	// Class toString.
	
	@Override
	public String toString()
	{
		// Return the class description.
		
		return (getClass().getName() + '@' + Integer.toHexString(hashCode()));
	}
}
