/*
 * Decodes bit-packed status words passed as double arrays into trip-status text, filters and
 * formats delimited log rows, and writes inverted mask words into an output array. The class has
 * no fields, so each public method stands alone. The status methods mostly treat a clear bit as a
 * trip and build masks with Math.pow(2, k). pipIITripStatus calls resolveText to walk a
 * null-separated name table and isMovableTrip to judge movable channels. parsePxieLog reorders
 * rows of three delimited fields, and split reads single fields in that reordered order. Several
 * methods catch every exception and return what they had built so far, a fixed text or the array
 * passed in.
 */
package gov.velvetro.controls.tools.expressionsplus;

import java.text.DateFormat;
import java.util.Date;

public class Functions
{
	/**
	 * Reads word as groups of 8 values, each value holding 16 channel bits, so one group covers
	 * channels 0–127. It reports the first channel whose trip-edge bit in inputs is clear while
	 * its word bit equals its quench bit, with the group where it was first found and how many
	 * groups later it last matched. A null word gives the default text, and a leftover partial
	 * group is ignored.
	 */
	public String tripStatus( double[] word, double[] inputs )
	{
		String retVal = "No TRIP Detected";
		
		// trip holds the group index of the first match and trpch its channel; -1 means none yet.
		int trip = -1;
		int trpch = -1;
		
		// Check if trip detected
				int t =0;
				
				try
				{
					// t runs on across all groups, so word[t] is word i of group w, that is index
					// 8*w + i.
					for( int w = 0; word != null && w < word.length/8; w++)
					{
						int s = w;
						
								
								for( int i= 0; i < 8; i++)
								{
									
									long value = (long)word[t++]; 
									
									for(int bit=0; bit < 16; bit++)
									{
										// For example i = 1 and bit = 2 give channel 18, which is
										// tested against bit 2 of inputs[87] and inputs[85].
										int chan = i*16 + bit;
										int trip_edge = 0; 
										int quenchSource = 0;
										
										// Each band of 16 channels reads its own pair of inputs
										// entries; channels 96–127 match no band, so both values
										// stay 0 and they count as not tripped with quench 0.
										if( chan < 16)
										{
											trip_edge = ((int)inputs[86] & (int)(Math.pow(2, bit) ));
											quenchSource = ((int)inputs[84] & (int)(Math.pow(2, bit) ));
											
										}
										else if( chan < 32)
										{
											trip_edge = ((int)inputs[87] & (int)(Math.pow(2, bit- 0) ));
											quenchSource = ((int)inputs[85] & (int)(Math.pow(2, bit- 0) ));
										}
										else if( chan < 48)
										{
											trip_edge = ((int)inputs[94] & (int)(Math.pow(2, bit) ));
											quenchSource = ((int)inputs[92] & (int)(Math.pow(2, bit) ));
										}
										else if( chan < 64)
										{
											trip_edge = ((int)inputs[95] & (int)(Math.pow(2, bit- 0) ));
											quenchSource = ((int)inputs[93] & (int)(Math.pow(2, bit- 0) ));
										}
										else if( chan < 80)
										{
											trip_edge = ((int)inputs[110] & (int)(Math.pow(2, bit) ));
											quenchSource = ((int)inputs[108] & (int)(Math.pow(2, bit) ));

										}
										else if( chan < 96)
										{
											trip_edge = ((int)inputs[111] & (int)(Math.pow(2, bit- 0) ));
											quenchSource = ((int)inputs[109] & (int)(Math.pow(2, bit- 0) ));
										}
										
										
										// Both masks are reduced to 0 or 1 so the sum below works
										// per bit.
										int tripped = trip_edge == 0 ? 0 : 1;
										int quench  = quenchSource == 0 ? 0 : 1;
										int valueBit = (value & (long)(Math.pow(2, bit)) ) == 0 ? 0 : 1;
										
										// Sum mod 2 is an exclusive-or: it is 0 when the word bit
										// equals the quench bit, e.g. 1 and 1 give 0.
										long tripDetected = (valueBit + quench) % 2;
										
										if( tripped  == 0  && tripDetected == 0 )
										{
											// Only the first matching channel and group are kept;
											// later matches of the same channel refresh the text
											// so Duration grows, e.g. first found at group 130 and
											// again at 135 gives "@ 2 Tick : Duration 5".
											trpch = trpch == -1 ? chan : trpch;
											trip = trip == -1 ? s : trip;
											if( chan == trpch)
												retVal = "Channel "+ (trpch + 1) +" Tripped @ "+ (trip -128) +" Tick : Duration "+ (s - trip);
										}
										
									}									
								}
							
					}
				}
				catch(Exception e)
				{
					// Any exception, such as inputs having fewer than 112 entries, replaces the
					// text with this error message.
					retVal = "ERROR: Parsing input ";
				}
				
				return retVal;
	}
	
	/**
	 * Scans three chopper words and then three source words, 16 bits each, numbering channels 1–48
	 * for each kind. A clear bit is a tripped channel, and at most two trips in all are named,
	 * joined by " AND ". With no trip named, it reports the fast-trip state from input[28].
	 */
	public String pxieTripStatus( final double input[])
	{
		String retval = "";
		int trips = 0;
		// An exception inside is swallowed, keeping whatever text was built so far.
		try
		{

			String prefx = "";
			double maskngVals[] = { input[112], input[114], input[118] };

			// ch advances on every bit whether or not it tripped, so bit k of word i is channel
			// 16*i + k + 1; e.g. bit 3 of input[114] is channel 20.
			int ch = 1;
			for (int i = 0; i < maskngVals.length; i++)

				for( int k = 0; k < 16; k++)
				{
					// The trips < 2 limit spans both loops, so two chopper trips leave no room for
					// any source trip.
					if( 0 == ( ( (int)maskngVals[i] & (int)(Math.pow(2, k) ) ) ) && trips < 2)
					{
						retval += prefx +"Chopper : Channel "+ ch +" Tripped";
						prefx = " AND ";
						trips++;
					}					ch++;
				}
		
			// Source channel numbers restart at 1.
			double maskingVals[] = { input[113], input[115], input[119] };
			ch = 1;
			for (int i = 0; i < maskingVals.length; i++)		
				for( int k = 0; k < 16; k++)
				{	
					if( 0 == ( ( (int)maskingVals[i] & (int)(Math.pow(2, k) ) ) ) && trips < 2)
					{
							retval += prefx +"Source : Channel "+ ch +" Tripped";
							prefx = " AND ";
							trips++;
					}				
					ch++;
				}		
		}
		catch (Exception e)
		{
		}
		
		// A fast trip means the low three bits of input[28] are all clear; e.g. 0x0008 counts as a
		// fast trip but 0x0001 does not.
		boolean fastTrip = ((int)input[28] & 0x0007) == 0;
		String fastTripMsg = fastTrip ? "Fast Trip Detected" : "No Trip Detected";
		return "".equals(retval) ? fastTripMsg : retval;

	}
	
    /**
     * Reads five header counts and a packed name table from input and labels each channel. It then
     * reports the first clear bit among the inputStatus words listed in pxieTripsIdx or, failing
     * that, the first movable channel isMovableTrip judges tripped. With no trip text it returns
     * the fast-trip state from inputStatus[28].
     */
    public String pipIITripStatus(final double input[], final double inputStatus[], final double inputStatusFloat[],
            final int pxieTripsLength, final int pxieTripsIdx[], final int inputStatusMovIdx[], final int inputStatusFloatMovIdx[])
    {
        String tripStr = "", noTripStr = "No Trip Detected";
        try
        {
            // Casting to short makes the header counts and character words 16-bit values.
            short[] in = new short[input.length];

            for (int i = 0; i < in.length; i++)
                in[i] = (short) input[i];

            short nChopper = in[0];
            short nSource = in[1];
            short nModulators = in[2];
            short nDipoles = in[3];
            short nChannels = in[4];

            String msg = "";
            String channelTxt[] = new String[nChannels];

            // Each word holds two characters, low byte first
            for (int i = 5; i < in.length; i++)
            {
                String str1 = (char) (in[i] % 0x100) + "";
                String str2 = (char) ((in[i] / 0x100) % 0x100) + "";

                msg += str1 + str2;
            }
            // A one-element array lets resolveText advance a shared cursor through msg; the four
            // skip loops run in this order so the channel names are read after the chopper,
            // source, modulator and dipole names.
            int msgIdx[] =
            { 0 };
            for (int p = 0; p < nChopper; p++)
            {
                resolveText(msg, msgIdx);
            }
            for (int p = 0; p < nSource; p++)
            {
                resolveText(msg, msgIdx);
            }
            for (int p = 0; p < nModulators; p++)
            {
                resolveText(msg, msgIdx);
            }
            for (int p = 0; p < nDipoles; p++)
            {
                resolveText(msg, msgIdx);
            }
            for (int c = 0; c < nChannels; c++)
            {
                String dName = resolveText(msg, msgIdx);
                // A name with at least four colon-separated fields gives its trimmed first field
                // as the label, e.g. "HV1 : a : b : c" gives "HV1"; any other name falls back to
                // "CHANNEL n".
                String sLbl[] = dName.split(":");
                if (sLbl.length >= 4)
                    channelTxt[c] = sLbl[0].trim();
                else
                    channelTxt[c] = "CHANNEL " + (c + 1);
            }
            String[] deviceTypes =
            { "CHOPPER", "SOURCE", "MODULATOR", "DIPOLE" };

            // pxieTripsIdx holds nCount words for each device type, grouped by type, so indx =
            // nCount*j + i; e.g. nCount = 3, j = 1, i = 2 picks entry 5. A zero pxieTripsLength
            // throws and lands in the catch.
            int nCount = pxieTripsIdx.length / pxieTripsLength;

            for (int i = 0; i < nCount; i++)
            {
                for (int j = 0; j < pxieTripsLength; j++)
                {
                    for (int k = 0; k < 16; k++)
                    {
                        int indx = (nCount * j) + i;

                        // Only the first clear bit found sets tripStr; its label is
                        // channelTxt[16*i + k], and all device types share the same labels.
                        if (0 == (((int) inputStatus[pxieTripsIdx[indx]]) & (int) (Math.pow(2, k))))
                            if ("".equals(tripStr))
                                tripStr = deviceTypes[j] + " : " + channelTxt[i * 16 + k] + " Tripped.";
                    }
                }
            }

            // Movable channels are checked only while bit 0x1000 of inputStatus[39] is clear, no
            // earlier trip was found, the index is positive and bit 15 of that status word is
            // clear; their labels follow the nCount*16 labels used above.
            boolean dTrip = (((int) inputStatus[39]) & 0x1000) == 0;
            for (int i = 0; i < inputStatusMovIdx.length; i++)
                if ("".equals(tripStr))
                    if (dTrip && inputStatusMovIdx[i] > 0)
                        if ((((int) inputStatus[inputStatusMovIdx[i]]) & 0x8000) == 0)
                            if (isMovableTrip(inputStatusFloat[inputStatusFloatMovIdx[i]], inputStatus[inputStatusMovIdx[i]]) == 1)
                                tripStr = "MOVABLE : " + channelTxt[i + nCount * 16] + " Tripped.";

            // Fast Trip Mask Word
            boolean fastTrip = ((int) inputStatus[28] & 0x0007) == 0;
            // An exception before this line keeps the default "No Trip Detected" even when the
            // fast-trip bits are clear.
            noTripStr = fastTrip ? "Fast Trip Detected" : "No Trip Detected";
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return "".equals(tripStr) ? noTripStr : tripStr;
    }

    /**
     * Returns the characters of aSrc from cursor aIdx[0] up to a '\0' or the end, moving the
     * cursor past the terminator so the next call starts on the next name; at or past the end it
     * returns "" and leaves the cursor unchanged.
     */
    private String resolveText(final String aSrc, final int aIdx[])
    {
        String aRet = "";
        for (int i = aIdx[0]; i < aSrc.length(); i++)
        {
            aIdx[0]++;
            if (aSrc.charAt(i) == '\0')
                break;

            aRet += aSrc.charAt(i);

        }
        return aRet;
    }

    /**
     * Returns 0 only when all four 3-bit mode fields of the status word are 4, 5 or 7 and no field
     * is mode 4 with its level bit set or mode 5 with its level bit clear; otherwise it returns 1.
     * For example status 0x7777 gives 0, status 0x0000 gives 1, and status 0x4444 with mode data
     * 0x0001 gives 1.
     */
    public int isMovableTrip(final double aModeData, final double aStatusData)
    {
        // Negative inputs are shifted by 65536 so they read as unsigned 16-bit values, e.g. -1
        // becomes 65535.
        int modeData = (int) (aModeData < 0.0 ? aModeData + 65536. : aModeData);
        int statusData = (int) (aStatusData < 0.0 ? aStatusData + 65536. : aStatusData);

        // Mode fields sit in bits 0–2, 4–6, 8–10 and 12–14, and each division brings one down to
        // 0–7; e.g. 0x0500 gives field 3 mode 5.
        final int FIELD1_MODE = (statusData & 0x0007) / 1;
        final int FIELD2_MODE = (statusData & 0x0070) / 16;
        final int FIELD3_MODE = (statusData & 0x0700) / 256;
        final int FIELD4_MODE = (statusData & 0x7000) / 4096;

        final int MODE_LOW = 4;
        final int MODE_HIGH = 5;
        final int MODE_LIVE = 7;

        // Level bits are bits 0–3 of the mode data, one per field.
        final int FIELD1_LEVEL = (modeData & 0x0001) / 1;
        final int FIELD2_LEVEL = (modeData & 0x0002) / 2;
        final int FIELD3_LEVEL = (modeData & 0x0004) / 4;
        final int FIELD4_LEVEL = (modeData & 0x0008) / 8;

        boolean mode1_allowed = FIELD1_MODE == MODE_LOW || FIELD1_MODE == MODE_HIGH || FIELD1_MODE == MODE_LIVE;

        boolean mode2_allowed = FIELD2_MODE == MODE_LOW || FIELD2_MODE == MODE_HIGH || FIELD2_MODE == MODE_LIVE;

        boolean mode3_allowed = FIELD3_MODE == MODE_LOW || FIELD3_MODE == MODE_HIGH || FIELD3_MODE == MODE_LIVE;

        boolean mode4_allowed = FIELD4_MODE == MODE_LOW || FIELD4_MODE == MODE_HIGH || FIELD4_MODE == MODE_LIVE;

        boolean tripd = true;

        tripd &= !(FIELD1_MODE == MODE_LOW && FIELD1_LEVEL == 1 || FIELD1_MODE == MODE_HIGH && FIELD1_LEVEL == 0);

        tripd &= !(FIELD2_MODE == MODE_LOW && FIELD2_LEVEL == 1 || FIELD2_MODE == MODE_HIGH && FIELD2_LEVEL == 0);

        tripd &= !(FIELD3_MODE == MODE_LOW && FIELD3_LEVEL == 1 || FIELD3_MODE == MODE_HIGH && FIELD3_LEVEL == 0);

        tripd &= !(FIELD4_MODE == MODE_LOW && FIELD4_LEVEL == 1 || FIELD4_MODE == MODE_HIGH && FIELD4_LEVEL == 0);

        return !(mode1_allowed && mode2_allowed && mode3_allowed && mode4_allowed && tripd) ? 1 : 0;
    }

	/**
	 * Builds one row for each index from srtIdx up to srtIdx + nCount, clipped to 0–99, holding
	 * the current date text, "Message n" and a severity name, all joined by <SEP>. sevr 1, 2 and 3
	 * pick Severe, Moderate and Info, and larger values wrap, e.g. 4 gives Severe; sevr 0 or less
	 * picks a random severity for each row.
	 */
	public String pxieLog( int srtIdx, int sevr, int nCount )
	{
		StringBuilder log = new StringBuilder( );
		String[] sevs = { "Severe", "Moderate", "Info" };
		
		int level = ( sevr - 1 ) % sevs.length;

		// delim stays empty until the first row, so the result has no leading separator.
		String delim = "";
		
		for( int idx = 0; idx < 100; idx++)
		{
			if( idx >= srtIdx && idx < srtIdx + nCount )
			{
				int sInd = (int)( sevs.length * Math.random() );
				log.append( delim );
				delim = "<SEP>";
				log.append( (new Date()).toString() );
				log.append( delim );
				log.append( "Message " + ( idx + 1 ) );
				log.append( delim );
				log.append( sevr <= 0 ? sevs[ sInd ] : sevs[ level ] );		
			}
		}
		
		return log.toString();
	}

	/**
	 * Treats each value as one character and returns 1 only if the text is not blank after trim,
	 * which drops characters up to the space; all-zero or all-space input, an empty array or a
	 * null array (caught) gives 0.
	 */
	public int isValidMessage( double[] msg )
	{
		boolean status = false;
		try
		{
			char[] str = new char[ msg.length ]; 
			for( int i = 0; i < msg.length; i++ )
				str[i] = (char)msg[i];
			
			String s = new String( str );
			status = "".equals( s.trim() ) ? false : true;

		}
		catch ( Exception e)
		{
		}
		
		
		return status ? 1 : 0;
		
	}
	
	/**
	 * Splits full by delim, read as a regular expression, into rows of three fields and, from row
	 * idx on, keeps rows whose second field equals lvl, or every row when lvl is 0. Kept rows are
	 * written with the second and third fields swapped, e.g. "t<SEP>2<SEP>msg" becomes
	 * "t<SEP>msg<SEP>2". A non-integer second field stops the scan and keeps the rows already
	 * written, and fields left after the last whole row are dropped.
	 */
	public String parsePxieLog( String full, String delim, int idx, int lvl )
	{
		StringBuilder sendLog = new StringBuilder( );
		String sep = "";
		try
		{
			String[] parts = full.split( delim );
			int rows = parts.length / 3;

			for( int i = idx; i < rows; i++ ) 
			{
				int base = 3 * i;
				int level = Integer.parseInt( parts[ base + 1 ]);
				if( lvl == 0 || level == lvl )
				{
					sendLog.append( sep );
					sep = delim;
					sendLog.append( parts[ base ] );
					sendLog.append( delim );
					sendLog.append( parts[ base + 2 ] );
					sendLog.append( delim );
					sendLog.append( parts[ base + 1 ] );
				}
			}
		}
		catch ( Exception e )
		{
		}
		
		return sendLog.toString();
	}
	
	/**
	 * Returns field 3*idx + offset of msg split by delim, trimmed, or "" when out of range; e.g.
	 * idx 2 with offset 1 reads field 7. Offset 0 formats a seconds count as a short date and
	 * time, keeping the text if it does not parse. Offset 2 maps "1" to "3" to severity names and
	 * passes other text through.
	 */
	public String split( String msg, int idx, int offset, String delim)
	{		
		String[] parts = msg.split( delim );
		String retVal = "";
		int index = 3 * idx + offset;
		if( index < parts.length )
		{
			retVal = parts[ index ].trim();
			if( offset == 0 )
			{
				try
				{
					// The field counts seconds, and Date takes milliseconds.
					long msTm = Long.parseLong( retVal.trim()) * 1000;
					retVal = DateFormat.getDateTimeInstance( DateFormat.SHORT, DateFormat.SHORT ).format( new Date( msTm ));
				}
				catch( Exception e )
				{
				}
			}
			else if( offset == 2)
			{
				if( retVal.equals( "1" ) )
				{
					retVal = "Severe";
				}
				else if( retVal.equals( "2" ) )
				{
					retVal = "Moderate";
				}
				else if( retVal.equals( "3" ) )
				{
					retVal = "Info";
				}
			}
		}
		
		return retVal;
	}
	
	public int test()
	{
		return 0x103;
	}
	
	/**
	 * Unpacks a bit table from aMask and picks one row of it for each actuator by mode and
	 * configuration. Each 16-bit slice of that row is written, inverted, to dataOut at indexes
	 * taken in turn from aIndx. dataOut is changed in place and returned, also after an exception.
	 */
	public double[] map( final int aMode, final int aConfig, final double[] aActuators, 
			 final double[] aMask, final int[] aIndx, final double[] dataOut)
	{
		try
		{
		// Header words: Na actuators, nS modes and nC configurations, then two further words.
		short actuators[] = new short[ aActuators.length ];
		for( int i = 0; i < actuators.length; i++)
			actuators[i] = (short)(int) aActuators[i];	
		
		short Na, nS, nC;
		Na = actuators[0]; nS = actuators[1]; nC = actuators[2];
		
		int actuator_offst = 3;
		short reserved = actuators[ actuator_offst++ ]; 
		short source_cfg = actuators[ actuator_offst++ ]; 

		short mask[] = new short[ aMask.length ];
		for( int i = 0; i < mask.length; i++)
			mask[i] = (short)(int) aMask[i];		
		
		int mask_offst = 0;
		short nM = mask[ mask_offst++ ];
		short nL = mask[ mask_offst++ ];
		// After its two count words, aMask holds nM rows of nL bits each.
		boolean mask_map[][] = new boolean[ nM ][ nL ];
		
		// Unpack nM rows of nL bits, each row starting on a new word
		for(int i = 0; i < nM ; i++)
		{
			boolean bVal = false;
			int bit = 0;
			// When bit reaches 16, reading moves to bit 0 of the next word; a row that used any
			// bits moves the offset on, so nL = 40 reads words a, a+1 and a+2 and the next row
			// starts at a+3.
			for( int j = 0; j < nL; j++)
			{
				if( bit < 16 )
				{
					bVal = ((short)(int)Math.pow( 2, bit ) & mask[ mask_offst ]) != 0;
					bit++;
				}
				else
				{
					bit = 0;
					short bitMask = (short)(int)Math.pow( 2, bit );
					mask_offst++;
					bVal = mask_offst < mask.length ? (bitMask & mask[ mask_offst ]) != 0 : false;
					bit++;					
				}
				mask_map[i][j] = bVal;
			}
			if( bit != 0 )
				mask_offst++;
		}
		
		// Holds at most four index words per actuator.
		int mask_data_map[][] = new int[ Na ][ 4 ];
		
		int idx = 0;
		
		System.out.println( "Mode = " + aMode + " Config = " + aConfig + " [Na = " + Na + ", nS = " + nS + ", nC = " + nC + ", nM = " + nM + ", nL = " + nL + "]");
		for(int  int_act = 0; int_act < Na ; int_act++)
		{
			// Rows are grouped by actuator, then mode, then configuration; e.g. nS = 3, nC = 2,
			// actuator 1, mode 2 and config 1 give row 6 + 4 + 1 = 11.
			int mask_row = int_act*nS*nC + nC*( aMode ) + ( aConfig );
			boolean[] modeMask = mask_map[ mask_row ];
			
			System.out.print( "Actuator: " + (int_act + 1) + " : " );

			
			// Bits past the last whole group of 16 are not written.
			int numWrds = modeMask.length / 16;
			for( int wd = 0; wd < numWrds; wd++)
			{
				// aIndx is consumed in order across all actuators, numWrds entries each.
				mask_data_map[int_act][wd] = aIndx[ idx++ ];
				int outVal = 0;
				for( int bt = 0; bt < 16; bt++)
				{
					int iVal = 0;
					boolean b = modeMask[ 16*wd + bt ];
					// A clear mask bit sets the output bit, so a word whose mask bits are all set
					// except bits 0 and 3 gives 0x0009.
					iVal += b ? 0 : (int)Math.pow( 2, bt);
					outVal = outVal | iVal;
				}
				// An index of 0 skips the write.
				if( mask_data_map[int_act][wd] != 0)
					dataOut[ mask_data_map[int_act][wd] ] = outVal;
				System.out.printf( "%x(%d) ", outVal, mask_data_map[int_act][wd] );
			}	
			System.out.println( );
		}
		
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return dataOut;
	}

	
		
	/**
	 * Unpacks the mask and picks each actuator's row as map does, writing words 0–2 inverted at
	 * three aIndx indexes per actuator. From word 3 on, each bit of the first actuator's row sets
	 * or clears bit 15 of one dataOut entry, at indexes listed in aIndx2.
	 */
	public double[] map2( final int aMode, final int aConfig, final double[] aActuators, 
			 final double[] aMask, final int[] aIndx, final int[] aIndx2, final double[] dataOut)
	{
		try
		{
			short actuators[] = new short[ aActuators.length ];
			for( int i = 0; i < actuators.length; i++)
				actuators[i] = (short)(int) aActuators[i];	
			
			short Na, nS, nC;
			Na = actuators[0]; nS = actuators[1]; nC = actuators[2];
			
			int actuator_offst = 3;
			short reserved = actuators[ actuator_offst++ ]; 
			short source_cfg = actuators[ actuator_offst++ ]; 

			short mask[] = new short[ aMask.length ];
			for( int i = 0; i < mask.length; i++)
				mask[i] = (short)(int) aMask[i];		
			
			int mask_offst = 0;
			short nM = mask[ mask_offst++ ];
			short nL = mask[ mask_offst++ ];
			boolean mask_map[][] = new boolean[ nM ][ nL ];
			
			// Unpack nM rows of nL bits, each row starting on a new word
			for(int i = 0; i < nM ; i++)
			{
				boolean bVal = false;
				int bit = 0;
				for( int j = 0; j < nL; j++)
				{
					if( bit < 16 )
					{
						bVal = ((short)(int)Math.pow( 2, bit ) & mask[ mask_offst ]) != 0;
						bit++;
					}
					else
					{
						bit = 0;
						short bitMask = (short)(int)Math.pow( 2, bit );
						mask_offst++;
						bVal = mask_offst < mask.length ? (bitMask & mask[ mask_offst ]) != 0 : false;
						bit++;					
					}
					mask_map[i][j] = bVal;
				}
				if( bit != 0 )
					mask_offst++;
			}
			
			int mask_data_map[][] = new int[ Na ][ 3 ];
			
			int idx = 0;
			// aIndx is read three entries per actuator up front, so it needs 3*Na entries.
			for( int i = 0; i < Na; i++)
			{
				for( int k = 0; k < 3; k++)
					mask_data_map[ i ][ k ] = aIndx[ idx++ ];
			}
			
			// Words from this index on hold one bit per device in aIndx2
			int w2Mod = 3;
			
			System.out.println( "Mode = " + aMode + " Config = " + aConfig + " [Na = " + Na + ", nS = " + nS + ", nC = " + nC + ", nM = " + nM + ", nL = " + nL + "]");
			for(int  int_act = 0; int_act < Na ; int_act++)
			{
				int mask_row = int_act*nS*nC + nC*( aMode ) + ( aConfig );
				boolean[] modeMask = mask_map[ mask_row ];
				
				System.out.print( "Inhibit Device: " + (int_act + 1) + " : " );
				
				int dataOff = 0;
				int numWrds = modeMask.length / 16;
				for( int wd = 0; wd < numWrds; wd++)
				{
					int outVal = 0;
					for( int bt = 0; bt < 16; bt++)
					{
						if( wd >= w2Mod )
						{
							// Only actuator 0 uses these words; dataOff moves once per bit, so
							// aIndx2 needs 16 entries for each word from 3 on, and a 0 entry skips
							// that bit.
							if( int_act == 0 && aIndx2[ dataOff ] != 0 )
							{
								// The low 15 bits are kept, and bit 15 is set when the mask bit is
								// clear and cleared when it is set; e.g. 0x1234 becomes 0x9234,
								// while a set mask bit leaves 0x1234.
								int curVal = ((int)dataOut[aIndx2[ dataOff ]]) & 0x7FFF;
								boolean b = modeMask[ 16*wd + bt ];
								outVal = !b ? curVal | 0x8000 : curVal;
								dataOut[ aIndx2[ dataOff ] ] = outVal;
							}
							if( int_act == 0 )
							{
								System.out.printf( "%x(%d) ", outVal, aIndx2[ dataOff ] );
								dataOff++;
							}
						}
						else
						{
							int iVal = 0;
							boolean b = modeMask[ 16*wd + bt ];
							iVal += b ? 0 : (int)Math.pow( 2, bt);
							outVal = (!b) ? (outVal | iVal) : outVal;
						}
					}
					// Words from 3 on are never written here as whole words.
					if( wd < w2Mod && mask_data_map[int_act][wd] != 0)
					{
						dataOut[ mask_data_map[int_act][wd] ] = outVal;
						System.out.printf( "%x(%d) ", outVal, mask_data_map[int_act][wd] );
					}
				}	
				System.out.println( );
			}		
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	
		return dataOut;
	}	
	
}
