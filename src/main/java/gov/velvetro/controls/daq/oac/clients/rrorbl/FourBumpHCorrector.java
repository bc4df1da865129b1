/*
 * Builds time/value F(t) tables for the horizontal corrector ramp cards and writes them, one table
 * per card, to the interrupt level chosen by a TClock event; there are four or five cards, or a
 * single card in test mode. A table comes from one of three sources: a fixed triangular or
 * all-zero default, a text file, or a list of linear bumps kept per event in the inner
 * linearizedBumps class and flattened by getTheTable. Each loader turns ramping off on every card
 * in use, writes one table per card with values scaled by that card's correctorScales entry, and
 * turns ramping back on. File and bump values are checked against maxTopValue. The bump editing
 * methods need setOneBump or setTwoOppositeBumps to run first for the same event, because each
 * bumpRamps slot starts null.
 */
package gov.velvetro.controls.daq.oac.clients.rrorbl;

import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.acquire.SettingsState;
import gov.velvetro.controls.daq.items.rampdevice.RampDevice;
import gov.velvetro.controls.daq.util.AcnetException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.text.DecimalFormat;
import java.util.Iterator;
import java.util.Vector;

// A class to create, modify, load H bumps into the H corrector ramp cards.

public class FourBumpHCorrector
{

	/**
	 * Only chooses between the test card and the real cards, and the number of cards, inside the
	 * constructor.
	 */
	private boolean justTesting = false;

	/**
	 * Picks the card type. Non-453 cards switch timeScale to 10000 in the constructor.
	 */
	private boolean is453 = true;
	/**
	 * Multiplier that turns times in seconds into card time units: 720 on a 453 card, 10000
	 * otherwise. Defaults and file loads truncate the product to an int.
	 */
	private int timeScale = 720;
	private int arrayLength = 64;
	/**
	 * Number of leading entries of devCards/rampDevs that every loop addresses: 1 in test mode, 4
	 * normally, 5 after set5Bump(true).
	 */
	private int numDevs;

	/**
	 * Indexes line up with rampDevs and the correctorScales arrays. In test mode slot 0 is
	 * replaced by the single test card.
	 */
	private String[] devCards = { "R:H518", "R:H520", "R:H522", "R:H524", "R:H526" };
	private RampDevice[] rampDevs = { null, null, null, null, null };

	/**
	 * Parallel to clocks: clocks[i] lists the TClock events served by interrupt level
	 * interrupts[i]. For example, event 0x23 (35) sits at index 1, which maps to level 6.
	 */
	private final static int[] interrupts = {5, 6, 7, 8, 9, 10};
	private final static short[][] clocks = { {33,}, {35,}, {41,}, {42,}, {43,}, {46,} };
	/**
	 * Per-card multipliers. The fifth entry is 0 because only four cards are driven in this mode.
	 */
	private final static double[] correctorScales4Bump = { 1., .9681, .4278, 1.0778, 0.0 };
	private final static double[] correctorScales5Bump = { 1., .9681, 1.4278, 1.1506, 1.2833 };
	/**
	 * Working copy filled from one of the two constant arrays, so set5Bump can switch modes
	 * without touching the constants.
	 */
	private double[] correctorScales;

	// Ramp card value should be less than 8000
	private double maxTopValue = 8000.;

	// One bump set per interrupt index.
	private linearizedBumps[] bumpRamps;
	/**
	 * Returned by getHandTuningParam and not assigned anywhere else here.
	 */
	private double handTuningParam = 0.;

	/**
	 * Divisors, indexed by interrupt index, used by bumpPreLoadedRatio to turn card 0's loaded
	 * peak into a ratio.
	 */
	private final static double[] valMaxH518 = { 1500., 1500., 2000., 4000., 2000., 3000. };

	/**
	 * Multiplies every value written by defaultFts and setFtTablesForLinearRamp, and every value
	 * read from a file. setCorrectionSafetyFactor sets it as a percentage.
	 */
	private double scaleFactorCurrUnit = 1.;	// usefull only if unit is Amp. Unitless version should teake 1 here.

	public FourBumpHCorrector(DaqUser aUser, boolean testing, boolean is453Card, boolean doResetFoft)
	{
		justTesting = testing;
		is453 = is453Card;

		correctorScales = new double[5];
		// Starts in 4-bump mode. Copying the values, rather than sharing the array, lets set5Bump
		// overwrite the entries in place.
		for(int ii = 0; ii < 5; ii++) correctorScales[ii] = correctorScales4Bump[ii];

		if(!is453)
		{
			// arrayLength stays 64 for both card types. Only the time unit changes.
			timeScale = 10000;
			arrayLength = 64;
		}

		if(justTesting)
		{
			numDevs = 1;
			if (is453)
				devCards[0] = "S:4530";
			else
				devCards[0] = "S:465";
			System.out.println(" In test mode, addressing " + devCards[0]  );
		}
		else
		{
			numDevs = 4;
			System.out.println(" Not testing, changing for real " + devCards[0] + ",  " + devCards[1] + "..." );
		}


		
		// If creating a card throws or returns null, the constructor returns at once. The later
		// cards stay null and bumpRamps is never allocated, so every method that uses them will
		// fail.
		for(int k = 0; k != numDevs; k++)
		{
			rampDevs[k] = null;
			try{
			rampDevs[k] = RampDevice.createRampDevice(devCards[k]);
			}catch(Exception ee0){ System.out.println(" card "+devCards[k]+"can not be defined "); return;}
			if (rampDevs[k] == null)
			{
				System.out.println(" card " + devCards[k] + " is not defined, quit ");
				return;
			}
			// A trouble message is only logged, and construction goes on with that card.
			String message = rampDevs[k].getTrouble();
			if (message != null)
				System.out.println(" card " + devCards[k] + "has trouble");
		}
		System.out.println(" ok, ramp card defined on  " + devCards[0] );

		for(int i = 0; i != numDevs; i++)
		{
			// The loop bounds allow a single pass, itt = 1, so only interrupt level 6 is reset and
			// enabled here.
			for(int itt = 1; itt != 2; itt++)
			{
				int it = interrupts[itt];
				try
				{
					if(doResetFoft)
					{

						// All-zero table of arrayLength rows, written only when doResetFoft asks
						// for it.
						int[][] ftarray = new int[arrayLength][];
						for(int iVals = 0; iVals != ftarray.length; iVals++)
						{
							ftarray[iVals] = new int[2];
							ftarray[iVals][0] = 0;
							ftarray[iVals][1] = 0;
						}
						rampDevs[i].setFtTable(it, ftarray);
						System.out.println(" zero of the default Ft table ");


					}
					// Ramping is turned on whether or not the table was reset.
					rampDevs[i].setRampEnable(true);
				}
				catch (AcnetException ae)
				{
					System.out.println(" Error performing ramp card setting " + ae.getMessage());
				}
			}
		}
		// One slot per entry of interrupts. Each slot stays null until setOneBump or
		// setTwoOppositeBumps fills it.
		bumpRamps = new linearizedBumps[ interrupts.length ];

	}

	// Default triangular F(t) table for device iDev at interrupt level it.
	private int[][] defaultFts(int iDev, int it){

		// Rows left unset stay (0, 0). Row 0 is always zero. The times are raw card values and are
		// not multiplied by timeScale.
		int[][] ftarray = new int[arrayLength][];
		for(int iVals = 0; iVals != ftarray.length; iVals++)
		{
			ftarray[iVals] = new int[2];
			ftarray[iVals][0] = 0;
			ftarray[iVals][1] = 0;
		}
		if(it < 7)	// from interrupt 5,6(low 7)
		{
			// Triangle for levels 5 and 6. Row 1 waits 9000 at zero, rows 2–8 rise in steps of 1/7
			// of 120 to 120, row 9 holds 120 for 5000, and rows 10–17 fall in eighths. With scale
			// 1 and factor 1, row 2 is (int)(120/7) = 17, row 10 is 120 and row 17 is 15.
			int iv = 1;
			ftarray[iv][0] = 9000;
			ftarray[iv][1] = 0;
			for(iv = 2; iv != 9; iv++)
			{
				ftarray[iv][0] = 1000;
				ftarray[iv][1] = (int) (correctorScales[iDev] * scaleFactorCurrUnit * (iv - 1) * 120. / 7.);
			}
			iv = 9;
			ftarray[iv][0] = 5000;
			ftarray[iv][1] = (int) (correctorScales[iDev] * scaleFactorCurrUnit * 120.);
			for(iv = 10; iv != 18; iv++)
			{
				ftarray[iv][0] = 1000;
				ftarray[iv][1] = (int) (correctorScales[iDev] * scaleFactorCurrUnit * ( 18 - iv) * 120. / 8.);
			}
			iv = 18;
			ftarray[iv][0] = 1000;
			ftarray[iv][1] = 0;
			iv = 19;
			// A time of -1 is written just after the closing zero row.
			ftarray[iv][0] = -1;
			ftarray[iv][1] = 0;
		}
		else
		{  // from interrupt 7 and up
			// Triangle for levels 7 and up: twelve rising steps of 150/11, a hold of 15000 at 150,
			// then twelve falling steps of 150/13. For card 0 with factor 1, row 2 is
			// (int)(150/11) = 13 and row 26 is (int)(2*150/13) = 23.
			int iv = 1;
			ftarray[iv][0] = 9000;
			ftarray[iv][1] = 0;
			for(iv = 2; iv != 14; iv++)
			{
				ftarray[iv][0] = 1000;
				ftarray[iv][1] = (int) (correctorScales[iDev] * scaleFactorCurrUnit * (iv - 1) * 150. / 11.);
			}
			iv = 14;
			ftarray[iv][0] = 15000;
			ftarray[iv][1] = (int) (correctorScales[iDev] * scaleFactorCurrUnit * 150.);
			for(iv = 15; iv != 27; iv++)
			{
				ftarray[iv][0] = 1000;
				ftarray[iv][1] = (int) (correctorScales[iDev] * scaleFactorCurrUnit * ( 28 - iv) * 150. / 13.);
			}
			iv = 27;
			ftarray[iv][0] = 1000;
			ftarray[iv][1] = 0;
			iv = 28;
			ftarray[iv][0] = -1;
			ftarray[iv][1] = 0;

		}
		return ftarray;
	}


	/**
	 * Switches between four and five cards, and loads the matching correctorScales values. The
	 * table on a card is not changed until the next load.
	 */
	public void set5Bump( boolean is5)
	{
		if(!is5)
		{
			// Goes back to four cards and to the 4-bump scales. Card 4 stays created but is no
			// longer addressed.
			numDevs = 4;
			for(int ii = 0; ii < 5; ii++) correctorScales[ii] = correctorScales4Bump[ii];
		}
		else
		{
			// numDevs becomes 5 only after card 4 exists. If creation fails, numDevs and
			// correctorScales keep their previous values.
			// Card 4 is created once and then reused on later calls.
			if (rampDevs[4] == null)
			{
				try{
					rampDevs[4] = RampDevice.createRampDevice(devCards[4]);
					rampDevs[4].setRampEnable( true );
				}catch(Exception ee0){ System.out.println(" card "+devCards[4]+"can not be defined "); return;}
				if ( rampDevs[4] == null )
				{
					System.out.println(" card "+devCards[4]+" is not defined, quit ");
					return;   
				}
				String message = rampDevs[4].getTrouble();
				if (message != null) System.out.println(" card "+devCards[4]+"has trouble");
			}
			numDevs = 5;
			for(int ii = 0; ii < 5; ii++) correctorScales[ii] = correctorScales5Bump[ii];
		}
	}


	/**
	 * Disables every card, writes defaultFts for each one at the event's level, then re-enables
	 * them all. An AcnetException skips the remaining steps and returns false.
	 */
	public boolean setDefaultFtTableForRamp( short event ) 
	{
		int it = getInterruptLevelFromEvent( event );
		if ( it < 0 ) return false;

		// should not use device index. Defined by interrupt itt only.
		try
		{
			// Cards are turned off before any table changes, so that no card ramps on a partly
			// written set.
			for(int iDev = 0; iDev != numDevs; iDev++) rampDevs[iDev].setRampEnable( false );

			for(int iDev = 0; iDev != numDevs; iDev++) 
			{
				int[][] valFt = defaultFts(iDev, it);
				rampDevs[iDev].setFtTable( it, valFt );
			} 
			for(int iDev = 0; iDev != numDevs; iDev++) rampDevs[iDev].setRampEnable( true );
			return true;
		} 
		catch ( AcnetException ae )
		{
			System.out.println(" setDefaultFtTableForRamp, Error performing ramp card setting "+ae.getMessage());
			return false;
		}
	}



	// set all corrector to zero
	public boolean setZeroFtTableForRamp( short event ) 
	{
		int it = getInterruptLevelFromEvent( event );
		if ( it < 0 ) return false;

		// should not use device index. Defined by interrupt itt only.
		try
		{
			for(int iDev = 0; iDev != numDevs; iDev++) rampDevs[iDev].setRampEnable( false );

			for(int iDev = 0; iDev != numDevs; iDev++) 
			{
				// A fresh all-zero table for each card, so no card shares an array with another.
				int[][] ftarray = new int[arrayLength][];
				for(int iVals = 0; iVals != ftarray.length; iVals++)
				{
					ftarray[iVals] = new int[2];
					ftarray[iVals][0] = 0;
					ftarray[iVals][1] = 0;
				}
				rampDevs[iDev].setFtTable( it, ftarray );
			}
			for(int iDev = 0; iDev != numDevs; iDev++) rampDevs[iDev].setRampEnable( true );
			return true;
		} 
		catch ( AcnetException ae )
		{
			System.out.println(" setDefaultFtTableForRamp, Error performing ramp card setting "+ae.getMessage());
			return false;
		}
	}


	// File format: first line is the TClock event in hex, then one line per entry: time and corrector value.

	public boolean setFtTablesFromFileForRamp( String dirName, String fileName )
	{
		// Stays -1 unless the header event maps to a level.
		int it = -1;

		// The directory and name are joined by File. A missing file returns false before any card
		// is touched.
		File ftmp = new File( dirName, fileName );
		if( !ftmp.exists() ) 
		{
			System.out.println(" setFtTableFromFileForRamp : no such file ");
			return false;
		}


		// Open a correction file here.
		int[][] valFtAll = new int[arrayLength][2];
		int numVals = 0;

		// should not use device index. Defined by interrupt itt only.
		short evt = 0xff;
		try
		{
			BufferedReader fIn = new BufferedReader( new FileReader( ftmp ) );
			String line = fIn.readLine();
			// The header is parsed as hex: "23" gives 35, which is level 6. A null or non-hex
			// first line throws and ends up in the catch below with numVals still 0.
			evt = (short) Integer.parseInt( line, 16);
			// Events 0 and 0xff are refused before the table lookup. Both of these returns happen
			// before any card is disabled.
			if( evt == 0 || evt == 0xff )
			{
				System.out.println("  From setDefaultFtTableForRamp, unrecognized event skip.. ");
				return false;
			}

			it = getInterruptLevelFromEvent( evt );
			if(it < 0) return false;

			try
			{
				// Cards are disabled before any value is read. The false returns below (too many
				// entries, fewer than two entries, read error) enable them again.
				for(int iDev = 0; iDev != numDevs; iDev++) rampDevs[iDev].setRampEnable( false );
			}
			catch ( AcnetException ae )
			{
				System.out.println(" setFtTableFromFileForRamp, Error performing ramp card setting "+ae.getMessage());

			}

			System.out.println(" Setting new Ft table for interrupt " + it );
			// rampDevs[0] must exist. Otherwise this line throws into the catch below.
			System.out.println(" Scale Factor for this interrupt is " + rampDevs[0].getScaleFactor( it ));
			int iv = 0;
			// Reads one entry per line until end of file. Only reaching end of file sets numVals,
			// so any exception leaves it at 0.
			do
			{
				line = fIn.readLine();
				if( line == null)
				{
					numVals = iv;
					break;
				}

				// first word is the time, the rest of the line the corrector value
				int kcBeg = 0;
				while( line.charAt(kcBeg) == ' ' ) kcBeg++;
				// Scanning starts one character past the first non-space, and stops at a space or
				// tab. A line with no separator runs past its end and throws, which rejects the
				// whole file.
				int kc = kcBeg + 1;
				while( line.charAt(kc) != ' ' && line.charAt(kc) != ' ' && line.charAt(kc) != '\t' ) kc++;
				String word = new String( line.substring( kcBeg, kc ) );
				double time = Double.parseDouble( word );
				// Time is multiplied by timeScale and truncated: 0.05 becomes 500 (36 on a 453 card).
				valFtAll[iv][0] = (int) ( timeScale * time );
				kcBeg = kc + 1;
				// The value is everything after the single separator character. Double.parseDouble
				// trims surrounding whitespace, so extra spaces are accepted.
				word = new String( line.substring( kcBeg, line.length() ) );
				// Truncated to an int after the safety factor: 1234.9 with a factor of 0.5 gives
				// 617.
				valFtAll[iv][1] = (int) ( scaleFactorCurrUnit * Double.parseDouble( word ));
				iv++;

				// With arrayLength 64, the 63rd entry triggers this, so at most 62 entries are
				// accepted.
				if( iv == arrayLength -1 )
				{
					System.out.println(" This table has " + arrayLength + " or more entries, suspicious file, skip...  ");
					enableAllRamps();
					return false;
				}
			}
			while( true ) ;
		}
		catch( Exception eee )
		{        
			// Parse errors, I/O errors and card errors all land here. numVals is still 0, so the
			// check below enables the cards again and returns false.
			System.out.println(" Problem reading the file, or can't access the ramp card." );
		}


		// A table needs at least two entries. This also catches every failure from the read loop.
		if(numVals < 2)
		{
			System.out.println(" Only zero or one table entry, suspicious file, skip...  ");
			// well , .... should set a zero table on the ramp.... Not yet.
			enableAllRamps();
			return false;
		}

		// actual calculations here.  Need to find the worst of all corrector ramps.
		int [][][]valFt = new int[numDevs][arrayLength][2];
		// Set if any scaled value on any card is larger in magnitude than maxTopValue.
		boolean overCurrent = false;
		double [][]rampValsDelta = new double[numDevs][ arrayLength ];
		double []rampValsMin = new double[numDevs];
		double []rampValsMax = new double[numDevs];

		for(int iDev = 0; iDev != numDevs; iDev++)
		{
			for(int ivv = numVals - 1; ivv != arrayLength; ivv++)
			{
				valFt[iDev][ivv][0] = 0;
				valFt[iDev][ivv][1] = 0;
			}

			// These track magnitudes, while rampValsMin/Max keep the signed value found at that
			// magnitude. Starting maxVal just above zero means a card whose values are all zero
			// keeps rampValsMax at 0.
			double minVal = 9e+9;
			double maxVal = 1.e-11;

			for(int ivv = 0; ivv != numVals; ivv++)
			{
				valFt[iDev][ivv][0] = valFtAll[ivv][0];
				// Times are copied unchanged for every card. Only the value is scaled: a file
				// value of 1000 on card 2 (0.4278) gives 427.
				valFt[iDev][ivv][1] = (int) (correctorScales[iDev] * valFtAll[ivv][1]);
				if(  Math.abs( valFt[iDev][ivv][1] ) > maxVal )
				{
					maxVal =  Math.abs( valFt[iDev][ivv][1] ) ;
					rampValsMax[iDev] =  valFt[iDev][ivv][1] ;
				}

				if(  Math.abs( valFt[iDev][ivv][1] ) < minVal )
				{
					minVal =  Math.abs( valFt[iDev][ivv][1] ) ;
					rampValsMin[iDev] =  valFt[iDev][ivv][1] ;
				}

				if(  Math.abs( valFt[iDev][ivv][1] ) > maxTopValue )
				{
					overCurrent = true;
				}
			}
			for(int ivv = 0; ivv != numVals; ivv++)
			{
				// Distance of each entry from the card's smallest-magnitude value. The rescale
				// below shrinks this distance and keeps the base value.
				rampValsDelta[iDev][ ivv ] = valFt[iDev][ivv][1]  - rampValsMin[ iDev ] ;
			}
		}


		if( overCurrent ) // rescale
		{
			System.out.println(" Table from file.. Overcurrent detected.. Rescale ramp  " );

			// The worst card is the one whose peak exceeds maxTopValue by the most. It defaults to
			// card 0.
			int iDevWorst = 0;
			double maxVal = 1.e-11;
			for(int iDev = 0; iDev != numDevs; iDev++)
			{
				if(  Math.abs( rampValsMax[ iDev ]) - maxTopValue  > maxVal )
				{
					maxVal =   Math.abs( rampValsMax[ iDev ]) - maxTopValue ;
					iDevWorst = iDev;
				}
			}
			// The factor brings the worst card's peak exactly to maxTopValue while keeping its
			// minimum. With max 10000 and min 1000, the factor is (8000-1000)/(10000-1000) = 7/9,
			// and 1000 + 7/9*9000 = 8000. The same factor is applied to every card.
			double scaleOverCurrent = ( maxTopValue - Math.abs( rampValsMin[iDevWorst]) ) /
					( Math.abs( rampValsMax[iDevWorst] ) - Math.abs( rampValsMin[iDevWorst] ) )  ;
			System.out.println(" Over all rescale factor for all devices is   " + scaleOverCurrent );
			System.out.println(" Worst is dev "  + iDevWorst + " max " + rampValsMax[iDevWorst] + " min " + rampValsMin[iDevWorst] );

			for(int iDev = 0; iDev != numDevs; iDev++)
			{
				for(int ivv = 0; ivv != numVals; ivv++)
				{
					// Each card keeps its own minimum as the base: value = min + factor * delta,
					// truncated.
					valFt[iDev][ivv][1] = (int) (  rampValsMin[iDev] +  scaleOverCurrent * rampValsDelta[iDev][ ivv ]);
					System.out.println(" Final F(t) for ivv = " + ivv + " = " + valFt[iDev][ivv][1] );
				}
			}
		}
		
		// End of   actual calculations.
		
		
		try
		{
			// All tables are written before any card is re-enabled. On an exception the method
			// returns false without enabling.
			for(int iDev = 0; iDev != numDevs; iDev++)
			{
				System.out.println(" Setting the table for device number  "+iDev+" and interrupt " + it);
				rampDevs[iDev].setFtTable( it, valFt[iDev] );
			}
			for(int iDev = 0; iDev != numDevs; iDev++)
			{
				rampDevs[iDev].setRampEnable( true );
			}
			return true;
		} 
		catch ( AcnetException ae )
		{
			System.out.println(" setDefaultFtTableForRamp, Error performing ramp card setting "+ae.getMessage());
			return false;
		}
	}

	// Bump Manipulation Public Interface starts here:
	// Set the amplitude of the linear ramp number "index" 	
	public void setLinearRampAmplitudeValue( short evt, int index, double flatTopValue )
	{
		// bumpRamps[itt] must already be built for this event, or this line throws. Unknown events
		// are ignored silently.
		int itt = getInterruptIndexFromEvent( evt );
		if(itt < 0) return ;
		bumpRamps[itt].setRampFlatTopValue(index,flatTopValue);
	}
	// Set the start time of the linear ramp number "index" 	
	public void setLinearRampStartTime ( short evt, int index, double t )
	{
		int itt = getInterruptIndexFromEvent( evt );
		if(itt < 0) return ;
		bumpRamps[itt].setRampStartTime(index, t);
	}
	// Set the Up/Down Duration time of the linear ramp number "index" 	
	public void setLinearRampUpDownDuration ( short evt, int index, double t )
	{
		int itt = getInterruptIndexFromEvent( evt );
		if(itt < 0) return ;
		// One value sets both the rise and the fall, so the edited bump stays symmetric in time.
		bumpRamps[itt].setRampUpDurationTime(index, t);
		bumpRamps[itt].setRampDownDurationTime(index, t);
	}

	// Pre-set one bump with some default parameters, with one bump in it .
	public void setOneBump(short evt)
	{
		int itt = getInterruptIndexFromEvent( evt );
		if(itt < 0) { System.out.println(" Interrupt not recognized "); return ;}
		// Replaces any previous bump set for this event with one bump that has the linearBump
		// defaults.
		bumpRamps[itt] = new linearizedBumps( evt );
	}

	// Pre-set one bump with user parameters.
	public void setOneBump(short evt, double start, double upTime, double flatTime, double downTime, double value)
	{
		int itt = getInterruptIndexFromEvent( evt );
		if(itt < 0) { System.out.println(" Interrupt not recognized ");  return ;}
		// Replaces any previous set with one bump built from these times and value.
		bumpRamps[itt] = new linearizedBumps( evt, start,  upTime,  flatTime,  downTime, value );
	}

	// Pre-set a series of bumps with default parameters for the given event.
	public void setTwoOppositeBumps(short evt)
	{
		// Unknown events return without changing anything. Each of the six clock events has its
		// own preset below, which replaces the previous set.
		int itt = getInterruptIndexFromEvent( evt );
		if(itt < 0) return ;

		// In each preset the constructor makes bump 0, each addBump appends the next bump, and
		// setRampInBetweenFlatTopValue(i, v) sets the level held between bump i and bump i+1. This
		// preset has five bumps.
		if( evt == 0x23)	// punch out corrector
		{
			double h1 = 500., h2 = 1200. ; double downScale = 0.3; double miTopVal = 1500.0;
			bumpRamps[itt] = new linearizedBumps( evt, .7, .15, .01, .01, h1 );
			bumpRamps[itt].addBump( .05, .05, .1, .05, h2 );
			bumpRamps[itt].setRampInBetweenFlatTopValue( 0 , h1);

			bumpRamps[itt].addBump( .01, .01, .1, .01, miTopVal );
			bumpRamps[itt].setRampInBetweenFlatTopValue( 1 , (h2+miTopVal)/2.);

			// two more bumps
			bumpRamps[itt].addBump( .01, .05, .1,  .05,  -h2*downScale );
			bumpRamps[itt].setRampInBetweenFlatTopValue( 2 , (miTopVal -h2*downScale)/2.);

			bumpRamps[itt].addBump( .01, .05, .01, .15, -h1*downScale );
			bumpRamps[itt].setRampInBetweenFlatTopValue( 3 , -h1*downScale);
		}
		else if( evt == 0x29 ) // punch in corrector; TClock 41
		{
			double h1 = 700., h2 = 2000. ; double downScale = 0.22; double miTopVal = 2000.0;
			// Five bumps, starting at 0.37.
			bumpRamps[itt] = new linearizedBumps( evt, .37, .15, .01, .01, h1 );
			bumpRamps[itt].addBump( .05, .15, .01, .01, h2 );
			bumpRamps[itt].setRampInBetweenFlatTopValue( 0 , h1);

			bumpRamps[itt].addBump( .01, .10, .07, .01, miTopVal );
			bumpRamps[itt].setRampInBetweenFlatTopValue( 1 , h2);

			bumpRamps[itt].addBump( .01, .15, .01, .05, -h2*downScale );
			bumpRamps[itt].setRampInBetweenFlatTopValue( 2 , miTopVal);

			bumpRamps[itt].addBump( .01, .10, .01, .15, 1000. );
			bumpRamps[itt].setRampInBetweenFlatTopValue( 3 , -h2*downScale);

		}
		else if( evt == 0x21 )	// H short-flat extraction corrector  TClock 33
		{
			// Seven bumps. The fourth holds miTopVal for 4 time units before the scaled descent.
			double timeSt = .4 ; double h1 = 300., h2 = 1500.; double h3 = -1500. ; double downScale = 0.75; double miTopVal= -280.; 
			double h3d = 1500., h2d = -1500., h1d = -750.;
			bumpRamps[itt] = new linearizedBumps( evt, timeSt, .15, .01, .01, h1 );
			bumpRamps[itt].addBump( .02,  .08, .01, .05, h2 );
			bumpRamps[itt].setRampInBetweenFlatTopValue( 0 , h1);

			bumpRamps[itt].addBump( .01, .14, .01, .01, h3 );
			bumpRamps[itt].setRampInBetweenFlatTopValue( 1 , h2);

			bumpRamps[itt].addBump( .01, .2, 4., .1, miTopVal );
			bumpRamps[itt].setRampInBetweenFlatTopValue( 2 , h3);

			bumpRamps[itt].addBump( .01, .1, .05, .05, h3d*downScale );
			bumpRamps[itt].setRampInBetweenFlatTopValue( 3 , miTopVal);

			bumpRamps[itt].addBump( .01, .1, .01, .01, h2d*downScale );
			bumpRamps[itt].setRampInBetweenFlatTopValue( 4 , h3d*downScale);

			bumpRamps[itt].addBump( .01, .1, .01, .05,  h1d*downScale );
			bumpRamps[itt].setRampInBetweenFlatTopValue( 5 , h2d*downScale);
		}
		else if( evt == 0x2A )  // punch out second H
		{
			double sign = 1.00001;
			double h1 = -850.*sign, h2 = 850.*sign; 
			double h3 = 4000.*sign;
			double downScale = -1.0;
			double tStart=4.5;
			// Six bumps. The last one gets no in-between value, so its end value stays at the
			// default.
			bumpRamps[itt] = new linearizedBumps( evt, tStart, .3, .01, .3, h1 );
			bumpRamps[itt].addBump(  .01, .3, .01, .01, h2 );
			bumpRamps[itt].setRampInBetweenFlatTopValue( 0 , 0.);

			bumpRamps[itt].addBump(  .01, .1, .01, .1, h3 );
			bumpRamps[itt].setRampInBetweenFlatTopValue( 1 , h2);

			bumpRamps[itt].addBump(  1.35, .1, .01, .1, downScale*h3*0.75 );
			bumpRamps[itt].setRampInBetweenFlatTopValue( 2 , 0.);

			bumpRamps[itt].addBump(  .01, .01, .01, .15, downScale*h2  );
			bumpRamps[itt].setRampInBetweenFlatTopValue( 3 , downScale*h2);

			bumpRamps[itt].addBump(  .01, .2, .01, .2, downScale*h1  );
		}
		else if( evt == 0x2B ) // TClock 43
		{
			double sign = 1.;
			double h0 =  400.*sign,  h1 = -400.*sign,  h2 = -1300.*sign; 
			double h3 = -2000.*sign, h4 = -6000.*sign, h5 = -7500.*sign;
			double h6 = -2000.*sign;
			double tStart=0.100;

			// Seven bumps stepping from +400 down to -7500, then back to -2000.
			bumpRamps[itt] = new linearizedBumps( evt, tStart, .1, .1, .1, h0 );
			bumpRamps[itt].addBump(  .01, .3, .01, .01, h1 );
			bumpRamps[itt].setRampInBetweenFlatTopValue( 0 , 0.);

			bumpRamps[itt].addBump(  .01, .3, .01, .01, h2 );
			bumpRamps[itt].setRampInBetweenFlatTopValue( 1 , h1);

			bumpRamps[itt].addBump(  .01, .3, .3, .01, h3 );
			bumpRamps[itt].setRampInBetweenFlatTopValue( 2 , h2);

			bumpRamps[itt].addBump(  .01, .3, .2, .2, h4 );
			bumpRamps[itt].setRampInBetweenFlatTopValue( 3 , h3);

			bumpRamps[itt].addBump(  .01, .1, .4, .2, h5 );
			bumpRamps[itt].setRampInBetweenFlatTopValue( 4 , h4);

			bumpRamps[itt].addBump(  .01, .2, .4, .5, h6 ); 
			bumpRamps[itt].setRampInBetweenFlatTopValue( 5 , h5);
		}

		else if( evt == 0x2E )	// punch in extra corrector  TClock 46
		{
			double h1 = 700., h2 = 2000. ; double downScale = 0.22; double miTopVal = 3000.0;
			// Same shape as the 0x29 preset, but starts at 0.18 and tops out at 3000.
			bumpRamps[itt] = new linearizedBumps( evt, .18, .15, .01, .01, h1 );
			bumpRamps[itt].addBump( .05, .15, .01, .01, h2 );
			bumpRamps[itt].setRampInBetweenFlatTopValue( 0 , h1);

			bumpRamps[itt].addBump( .01, .10, .07, .01, miTopVal );
			bumpRamps[itt].setRampInBetweenFlatTopValue( 1 , h2);

			bumpRamps[itt].addBump( .01, .15, .01, .05, -h2*downScale );
			bumpRamps[itt].setRampInBetweenFlatTopValue( 2 , miTopVal);

			bumpRamps[itt].addBump( .01, .10, .01, .15, 1000. );
			bumpRamps[itt].setRampInBetweenFlatTopValue( 3 , -h2*downScale);
		}
	}


	/**
	 * Reads card 0's current table at the event's level and takes the largest magnitude in rows
	 * 1–62. It then divides by valMaxH518 for that index: a peak of 750 at index 0 gives 750/1500
	 * = 0.5. It returns 0 for an unknown event or a missing card.
	 */
	public double bumpPreLoadedRatio(short evt){

		int itt = getInterruptIndexFromEvent( evt );
		System.out.println(" Checking on first rampDevice for evt " + evt + " itt = " + itt );
		if(itt < 0) return 0.;
		if ( rampDevs[0] == null) return 0.;
		System.out.println(" ... Downloding the table  " );
		int [][]loadedTable;
		int inter = interrupts[itt];
		loadedTable = rampDevs[0].getFtTable( inter );  // Current pre-loaded table on the first ramp card
		int currMax = 0;
		for(int i = 1; i != 63; i++)
		{
			if( Math.abs(loadedTable[i][1]) > currMax )
				currMax = Math.abs(loadedTable[i][1]);
		}
		System.out.println(" Pseudo check Sum on first rampDevice  " +  currMax  );

		// This is a guess
		double ratio2Max = currMax/valMaxH518[itt];

		return ratio2Max;
	}

	public double getHandTuningParam(){return handTuningParam;}

	public void writeBumpTable(FileWriter fOut, short evt){
		// This method has no check on the event or the slot. evt must be one of the six clock
		// events, with its bump set already built.
		int itt = getInterruptIndexFromEvent( evt );
		bumpRamps[itt].writeBumpTable(fOut);
	}

	public void setTwoOppositeBumpsFlatTopValue( short evt, double val)
	{
		int itt = getInterruptIndexFromEvent( evt );
		if(itt < 0) return;
		// Every setTwoOpposite* method below acts only when the event's set holds exactly two
		// bumps. Otherwise it logs and returns.
		if(  bumpRamps[itt].getNumBumps() != 2 ) // Should not happen
		{
			System.out.println(" Opposite bumps not created yet.. skip. " );
			return;
		}
		bumpRamps[itt].setRampFlatTopValue(0, val);
		// The second bump gets the opposite sign of the first.
		bumpRamps[itt].setRampFlatTopValue(1, -1.*val);
	}

	public void setTwoOppositeBumpsFlatTopSameSign( short evt, double val, boolean sameSign)
	{
		int itt = getInterruptIndexFromEvent( evt );
		if(itt < 0) return;
		if(  bumpRamps[itt].getNumBumps() != 2 ) // Should not happen
		{
			System.out.println(" Opposite bumps not created yet.. skip. " );
			return;
		}
		bumpRamps[itt].setRampFlatTopValue(0, val);
		if( sameSign )
			bumpRamps[itt].setRampFlatTopValue(1, val);
		else
			bumpRamps[itt].setRampFlatTopValue(1, -val);
	}

	public void setTwoOppositeFlatTopSecond( short evt, double val, boolean sameSign)
	{
		int itt = getInterruptIndexFromEvent( evt );
		if(itt < 0) return;
		if(  bumpRamps[itt].getNumBumps() != 2 ) // Should not happen
		{
			System.out.println(" Opposite bumps not created yet.. skip. " );
			return;
		}
		if( sameSign )
			bumpRamps[itt].setRampFlatTopValue(1, val);
		else
			bumpRamps[itt].setRampFlatTopValue(1, -val);
	}

	public void setTwoOppositeFirstStart( short evt, double t)
	{
		int itt = getInterruptIndexFromEvent( evt );
		if(itt < 0) return;
		if(  bumpRamps[itt].getNumBumps() != 2 ) // Should not happen
		{
			System.out.println(" Opposite bumps not created yet.. skip. " );
			return;
		}
		bumpRamps[itt].setRampStartTime( 0, t );

	}

	public void setTwoOppositeSecondStart( short evt, double t)
	{
		int itt = getInterruptIndexFromEvent( evt );
		if(itt < 0) return;
		if(  bumpRamps[itt].getNumBumps() != 2 ) // Should not happen
		{
			System.out.println(" Opposite bumps not created yet.. skip. " );
			return;
		}
		bumpRamps[itt].setRampStartTime( 1, t );

	}
	// try to keep time symmetry, so do both
	public void setTwoOppositeUpDownTime( short evt, double t)
	{
		int itt = getInterruptIndexFromEvent( evt );
		if(itt < 0) return;
		if(  bumpRamps[itt].getNumBumps() != 2 ) // Should not happen
		{
			System.out.println(" Opposite bumps not created yet.. skip. " );
			return;
		}
		// Applies t to both the rise and the fall of both bumps.
		for(int ii = 0; ii != 2; ii++)
		{
			bumpRamps[itt].setRampDownDurationTime( ii, t );
			bumpRamps[itt].setRampUpDurationTime( ii, t );
		}
	}
	public void setTwoOppositeFlatTopDuration( short evt, double t)
	{
		int itt = getInterruptIndexFromEvent( evt );
		if(itt < 0) return;
		if(  bumpRamps[itt].getNumBumps() != 2 ) // Should not happen
		{
			System.out.println(" Opposite bumps not created yet.. skip. " );
			return;
		}
		for(int ii = 0; ii != 2; ii++)
		{
			bumpRamps[itt].setRampFlatDurationTime( ii, t );
			bumpRamps[itt].setRampFlatDurationTime( ii, t );
		}
	}

	public void setTwoOppositeInBetweenFlatTopValue( short evt, double v)
	{
		int itt = getInterruptIndexFromEvent( evt );
		if(itt < 0) return;
		if(  bumpRamps[itt].getNumBumps() != 2 ) // Should not happen
		{
			System.out.println(" Opposite bumps not created yet.. skip. " );
			return;
		}
		// Sets the end value of bump 0 and the start value of bump 1 to v.
		bumpRamps[itt].setRampInBetweenFlatTopValue( 0 , v);
	}
	/**
	 * Takes a percentage: 75 stores 0.75. Values outside 0–100 are logged and ignored. The factor
	 * applies only to tables built after the call.
	 */
	public void setCorrectionSafetyFactor(int value)
	{
		if( value >= 0 && value <= 100)
		{
			scaleFactorCurrUnit = value/100.;
		}
		else
		{
			System.out.println("setCorrectionSafetyFactor: unexpected value for this scale factor " + value + " skip" );
		}
	}
	public double getCorrectionSafetyFactor(){ return  scaleFactorCurrUnit ;}


	// Push to the ramp cards the current table for corresponding interrupt level.
	public boolean setFtTablesForLinearRamp( short evt ) 
	{
		int it = getInterruptLevelFromEvent( evt );
		if ( it < 0 ) return false;

		try
		{
			// A failure to disable is only logged. The write still goes ahead.
			for(int iDev = 0; iDev != numDevs; iDev++) rampDevs[iDev].setRampEnable( false );
		}
		catch ( AcnetException ae )
		{
			System.out.println(" setFtTableForLinearRamp, Error disabling ramps "+ae.getMessage());
		}
		int itt = getInterruptIndexFromEvent( evt );

		// getTheTable returns a newly built array, so the clipping below never changes the stored
		// bumps.
		double[][]dBumps = bumpRamps[itt].getTheTable();
		for(int iDev = 0; iDev != numDevs; iDev++)
		{

			int [][]ftarray = new int[arrayLength][];
			// All arrayLength rows are converted. Rows past the last bump are (0, 0).
			for(int iVals = 0; iVals != dBumps.length; iVals++)
			{
				// The limit is applied before the card scale and safety factor, so a card's value
				// is at most 8000 times its scale.
				if( Math.abs(dBumps[iVals][1] ) > maxTopValue )
				{
					System.out.println(" setFtTableForLinearRamp, Reducing bump to  "+maxTopValue +" from " + dBumps[iVals][1]);
					if(dBumps[iVals][1] > 0. )
						dBumps[iVals][1] = maxTopValue ;
					else 
						dBumps[iVals][1] = -maxTopValue ;
				}
				ftarray[iVals] = new int[2];
				// Example on a 453 card: a start of 0.6 becomes (int)(720*0.6) = 432. A value of
				// 10 on card 1 (0.9681) with factor 1 becomes 9.
				ftarray[iVals][0] = (int) (timeScale * dBumps[iVals][0] );
				ftarray[iVals][1] = (int)( correctorScales[iDev] * scaleFactorCurrUnit * dBumps[iVals][1] ); 
			}
			try
			{
				rampDevs[iDev].setFtTable( it, ftarray );
			} 
			catch ( AcnetException ae )
			{
				System.out.println(" setFtTableForLinearRamp, Error performing ramp card setting "+ae.getMessage());
				// Returns at once. Cards already written keep their new table, and every card
				// stays disabled.
				return false;
			}
		}
		try
		{
			for(int iDev = 0; iDev != numDevs; iDev++) rampDevs[iDev].setRampEnable( true );
		}
		catch ( AcnetException ae )
		{
			System.out.println(" setFtTableForLinearRamp, Error re-enabling ramps "+ae.getMessage());
		}
		return true;
	}

	/**
	 * Used by the file loader's reject paths to undo its earlier disable. Errors are only logged.
	 */
	private void enableAllRamps()
	{
		try
		{
			for(int iDev = 0; iDev != numDevs; iDev++) rampDevs[iDev].setRampEnable( true );
		}
		catch ( AcnetException ae )
		{
			System.out.println(" Error re-enabling ramps "+ae.getMessage());
		}
	}

	/**
	 * Returns the interrupt level, such as 6 for event 35, or -1 after logging. Compare
	 * getInterruptIndexFromEvent, which returns the array index.
	 */
	private int getInterruptLevelFromEvent(short event)
	{
		int it = -1;
		for(int itt=0; itt != this.interrupts.length; itt++)
			for(int jc=0; jc != this.clocks[itt].length; jc++)
			{
				if( event == this.clocks[itt][jc] )
				{
					return interrupts[itt] ;
				}
			}

		if ( it == -1 )
			System.out.println("  From set....FtTableForRamp...., unrecognized event skip.. ");
		return it;

	}

	// Return -1 if no such clock event exist.
	// Global arrays interrupts and clocks can be better implemented, database driven.
	private int getInterruptIndexFromEvent(short event)
	{
		// The first match wins. Each level currently has exactly one event.
		for(int itt=0; itt != this.interrupts.length; itt++)
			for(int jc=0; jc != this.clocks[itt].length; jc++)
			{
				if( event == this.clocks[itt][jc] )
				{
					return itt;
				}
			}
		return -1;
	}



	//Inner class devoted to the manipulation of the bumps.
	// Same input as the bump diagnostic tool, except that rising time and falling time can be different in 
	// every intervals under their generic names of Up and Down.
	public class linearizedBumps 
	{

		private short evt;
		/**
		 * The bumps in list order. getTheTable emits them in this order whatever their start times
		 * are.
		 */
		Vector <linearBump> bumps; 


		/**
		 * The constructor puts exactly one bump in the list, so getNumBumps is never below 1 after
		 * construction.
		 */
		public linearizedBumps ( short TClockEvt ) {
			evt = TClockEvt;
			bumps = new Vector ();

			linearBump ab = new linearBump();
			bumps.add(ab);
		}

		public linearizedBumps(short TClockEvt, double start, double upTime, double flatTime, double downTime, double value) 
		{
			evt = TClockEvt;
			bumps = new Vector ();
			linearBump ab = new linearBump(start, upTime, flatTime, downTime, value);
			bumps.add(ab);
		}

		short getTclockEvt(){ return evt;}

		void addBump(double start, double upTime, double flatTime, double downTime, double value)
		{
			linearBump abNew = new linearBump(start, upTime, flatTime, downTime, value);
			bumps.add(abNew);
		}

		/**
		 * Rebuilds the bump with the new start time. Building a new linearBump resets rampEndValue
		 * and rampStartValue to 0, so an in-between value set earlier for this bump is lost.
		 * elementAt throws for an index outside the list.
		 */
		void setRampStartTime(int index, double t){
			linearBump ab = bumps.elementAt(index);
			if ( ab == null) {
				System.out.println(" Wrong linear bump index " + index + " at linearBumps, setRampStartTime ");
				return;
			}
			double rsT  = ab.getRampStartTime();
			double ruT  = ab.getRampUpDurationTime();
			double rdT  = ab.getRampDownDurationTime();
			double rfT  = ab.getRampFlatTopDuration();
			double valP = ab.getRampFlatTopValue();

			rsT = t;
			linearBump abP = new linearBump(rsT, ruT, rfT, rdT, valP);
			bumps.setElementAt(  abP , index);
		}
		/**
		 * Same rebuild pattern as setRampStartTime, with only the rise duration changed.
		 */
		void setRampUpDurationTime(int index, double t){
			linearBump ab = bumps.elementAt(index);
			if ( ab == null) {
				System.out.println(" Wrong linear bump index " + index + " at linearBumps, setRampUpDurationTime ");
				return;
			}
			double rsT  = ab.getRampStartTime();
			double ruT  = ab.getRampUpDurationTime();
			double rdT  = ab.getRampDownDurationTime();
			double rfT  = ab.getRampFlatTopDuration();
			double valP = ab.getRampFlatTopValue();

			ruT = t;
			linearBump abP = new linearBump(rsT, ruT, rfT, rdT, valP);
			bumps.setElementAt(  abP , index);
		}
		/**
		 * Same rebuild pattern, with only the fall duration changed.
		 */
		void setRampDownDurationTime(int index, double t){
			linearBump ab = bumps.elementAt(index);
			if ( ab == null) {
				System.out.println(" Wrong linear bump index " + index + " at linearBumps, setRampDownDurationTime ");
				return;
			}
			double rsT  = ab.getRampStartTime();
			double ruT  = ab.getRampUpDurationTime();
			double rdT  = ab.getRampDownDurationTime();
			double rfT  = ab.getRampFlatTopDuration();
			double valP = ab.getRampFlatTopValue();

			rdT = t;
			linearBump abP = new linearBump(rsT, ruT, rfT, rdT, valP);
			bumps.setElementAt(  abP , index);
		}
		/**
		 * Same rebuild pattern, with only the flat-top duration changed.
		 */
		void setRampFlatDurationTime(int index, double t){
			linearBump ab = bumps.elementAt(index);
			if ( ab == null) {
				System.out.println(" Wrong linear bump index " + index + " at linearBumps, setRampFlatDurationTime ");
				return;
			}
			double rsT  = ab.getRampStartTime();
			double ruT  = ab.getRampUpDurationTime();
			double rdT  = ab.getRampDownDurationTime();
			double rfT  = ab.getRampFlatTopDuration();
			double valP = ab.getRampFlatTopValue();

			rfT = t;
			linearBump abP = new linearBump(rsT, ruT, rfT, rdT, valP);
			bumps.setElementAt(  abP , index);
		}

		/**
		 * Same rebuild pattern, with only the flat-top value changed.
		 */
		void setRampFlatTopValue(int index, double v){
			linearBump ab = bumps.elementAt(index);
			if ( ab == null) {
				System.out.println(" Wrong linear bump index " + index + " at linearBumps, setRampFlatTopValue ");
				return;
			}
			double rsT  = ab.getRampStartTime();
			double ruT  = ab.getRampUpDurationTime();
			double rdT  = ab.getRampDownDurationTime();
			double rfT  = ab.getRampFlatTopDuration(); 
			linearBump abP = new linearBump(rsT, ruT, rfT, rdT, v);
			bumps.setElementAt(  abP , index);
		}

		/**
		 * Sets the end value of bump index and the start value of bump index+1. Both bumps must
		 * exist. getTheTable reads only the end value.
		 */
		void setRampInBetweenFlatTopValue(int index, double v){
			linearBump ab = bumps.elementAt(index);
			if ( ab == null) {
				System.out.println(" Wrong linear bump index " + index + " at linearBumps, setRampIn betweenFlatTopValue ");
				return;
			}
			// Read before either bump is replaced, so both rebuilt bumps copy their original
			// timing.
			linearBump ab2 = bumps.elementAt(index+1);
			if ( ab2 == null) {
				System.out.println(" Wrong 2nd linear bump index " + index + " at linearBumps, setRampIn betweenFlatTopValue ");
				return;
			}
			// set in between the up,down time..
			double rsT  = ab.getRampStartTime();
			double ruT  = ab.getRampUpDurationTime();
			double rdT  = ab.getRampDownDurationTime();
			double rfT  = ab.getRampFlatTopDuration();
			double valP = ab.getRampFlatTopValue();

			linearBump abP = new linearBump(rsT, ruT, rfT, rdT, valP);
			abP.setRampEndValue( v );
			bumps.setElementAt(  abP , index);

			// set in between also the down, up time.. 
			double rsT2  = ab2.getRampStartTime();
			double ruT2  = ab2.getRampUpDurationTime();
			double rdT2  = ab2.getRampDownDurationTime();
			double rfT2  = ab2.getRampFlatTopDuration();
			double valP2 = ab2.getRampFlatTopValue();

			linearBump abP2 = new linearBump(rsT2, ruT2, rfT2, rdT2, valP2);
			abP2.setRampStartValue( v );
			bumps.setElementAt(  abP2 , index+1);

		}


		// Does NOT check for crossing... if first start at 0.6, second start at 0.2 ... 
		public double[][] getTheTable()
		{

			// Each bump adds a row (start time, previous level), then a row (rise duration, flat
			// value), then a row (flat duration, flat value), then a row (fall duration, end
			// value). The default bump gives (0.6, 0), (0.9, 10), (0.1, 10), (0.9, 0). At four
			// rows per bump, more than 16 bumps run past arrayLength 64 and throw.
			double[][]ftA = new double[arrayLength][2];
			for(int iVals = 0; iVals != ftA.length; iVals++)
			{
				ftA[iVals] = new double[2];
				ftA[iVals][0] = 0.;
				ftA[iVals][1] = 0.;
			}

			int indexA = 0;
			double previousVal = 0.;

			// Working delta bumps table
			Iterator<linearBump> it = bumps.iterator();
			while(  it.hasNext() ) {

				linearBump ab = it.next();

				ftA[indexA][0] = ab.getRampStartTime();
				ftA[indexA][1] = previousVal;
				indexA++;
				ftA[indexA][0] = ab.getRampUpDurationTime();
				ftA[indexA][1] = ab.getRampFlatTopValue();
				indexA++;
				ftA[indexA][0] =  ab.getRampFlatTopDuration();
				ftA[indexA][1] =  ab.getRampFlatTopValue();
				previousVal = ftA[indexA][1];
				indexA++;
				// arrive to end of the bump.

				if( ab.getRampDownDurationTime() < 0.001) continue;
				ftA[indexA][0] =  ab.getRampDownDurationTime();
				ftA[indexA][1] =  ab.getRampEndValue();
				previousVal = ftA[indexA][1];
				indexA++;
			}
			return ftA;
		}

		/**
		 * Read by the setTwoOpposite* guards, which act only when it is 2.
		 */
		public int getNumBumps() { return bumps.size();}

		public void  writeBumpTable(FileWriter fOut){

			// Writes one line per bump, in list order.
			Iterator<linearBump> it = bumps.iterator();
			while(  it.hasNext() ){
				linearBump ab = it.next();
				ab.writeTable(fOut);
			}
		}

		/**
		 * The defaults are what setOneBump(evt) loads: start 0.6, rise 0.9, flat 0.1, fall 0.9,
		 * value 10, with end and start levels of 0.
		 */
		public class  linearBump {
			private  double rampStartTime 	  = 0.6;
			private  double rampDurationUp    = 0.9;
			private  double rampFlatTopDuration  = 0.1;
			private  double rampDurationDown    = 0.9;
			private  double rampFlatTopValue  = 10.;
			private  double rampEndValue  = 0.;
			private  double rampStartValue  = 0.;

			public linearBump() { }
			public linearBump(double start, double upTime, double flatTime, double downTime, double value) {
				rampStartTime = start;
				rampDurationUp 		= upTime;
				rampFlatTopDuration = flatTime;
				rampDurationDown 	= downTime;
				rampFlatTopValue 	= value;
			}
			void setRampStartTime(double t)
			{	
				rampStartTime = t;
			}
			void setRampUpDurationTime(double t)
			{	
				rampDurationUp = t;
			}
			void setRampDownDurationTime(double t)
			{	
				rampDurationDown = t;
			}
			void setRampFlatDurationTime(double t)
			{	
				rampFlatTopDuration = t;
			}
			void setRampFlatTopValue(double v)
			{	
				rampFlatTopValue = v;
			}
			void setRampEndValue(double v)
			{	
				rampEndValue = v;
			}
			void setRampStartValue(double v)
			{	
				rampStartValue = v;
			}
			double getRampStartTime(){ return rampStartTime;}
			double getRampUpDurationTime() { return rampDurationUp;}
			double getRampDownDurationTime() { return rampDurationDown;}
			double getRampFlatTopDuration() { return rampFlatTopDuration;}
			double getRampFlatTopValue() { return rampFlatTopValue;}
			double getRampEndValue() { return rampEndValue;}
			double getRampStartValue() { return rampStartValue;}


			/**
			 * Columns are start, rise, fall, flat duration, flat value and end value. The fall
			 * comes before the flat duration, unlike the constructor's argument order. Each number
			 * has four decimals, so 0.6 is written as 0.6000. Write errors are only logged.
			 */
			public void writeTable(FileWriter fOut)
			{
				DecimalFormat nf3Log = new DecimalFormat("#0.0000");
				try
				{
					fOut.write( nf3Log.format( rampStartTime ) + " \t "+  nf3Log.format( rampDurationUp ) +
							" \t "+  nf3Log.format( rampDurationDown ) + " \t "+  nf3Log.format( rampFlatTopDuration ) +
							" \t "+  nf3Log.format( rampFlatTopValue ) +
							" \t "+  nf3Log.format( rampEndValue ) +
							" \n" );
				} catch ( Exception ee ) {
					System.out.println(" LinearBump, could not write to log file .... " );
				}
			}
		}
	}


	/**
	 * Sets the settings state, sets up the four real 453 cards with level 6 reset, then loads one
	 * default bump on event 0x23. It then sets bump 0 to 200 and reloads, waiting 25 seconds
	 * between steps, and exits with status 2.
	 */
	public static void main(String[] args) {

		DaqUser me = new DaqUser( "testuser", "daq-node.example");

		try {    
			SettingsState state = new SettingsState(true, 240);
			me.getUserWho().modifySettingsState(state);
		}catch(Exception ex) {
			ex.printStackTrace();
		}
		System.out.println(" node priv entry=" + me.getWho().getNodePrivileges().getEntityId() );

		// The arguments mean: not testing, 453 card, reset the default F(t) table.
		FourBumpHCorrector t1 = new  FourBumpHCorrector(me, false, true, true);

		System.out.println( " Wait 25 seconds  .... " );
		try{ Thread.sleep( 25000 ); }catch(Exception ee){}

		// Test 1 //
		short eTest = 0x23;


		// Test 1.1:
		// Set and load one linear Bump.
		t1.setOneBump( eTest );
		t1.setFtTablesForLinearRamp( eTest );

		System.out.println( " Loaded OneBump.... low Value ... Wait 25 second  .... " );
		try{ Thread.sleep( 25000 );}catch(Exception ee){}

		// Test 1.2:
		// Readjust the first value
		t1.setLinearRampAmplitudeValue (  eTest, 0, 200. );
		t1.setFtTablesForLinearRamp( eTest );

		System.out.println( " Readjust the OneBump.... higher Value ... Wait 25 second  .... " );
		try{ Thread.sleep( 25000 );}catch(Exception ee){}

		System.exit(2);

	}
	
	/**
	 * Static accessors for the class-wide classBugs flag declared below, which starts false.
	 */
	public static boolean isClassBugs(){return classBugs;}
	public static void setClassBugs(boolean isBugs){classBugs=isBugs;}
	
	public static boolean classBugs = false;
}
