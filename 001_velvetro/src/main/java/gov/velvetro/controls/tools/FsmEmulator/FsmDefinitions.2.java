package gov.velvetro.controls.tools.FsmEmulator;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Vector;

public abstract class FsmDefinitions implements FsmDeviceInterface
{
	/**
	 * The position of each name sets its type code, -1 minus the index, used by the source and
	 * text tables.
	 */
	public static final String[] INPUT_NAMES = new String[] { "Constant", "Device", "Event",
		"DataBase", "Scratch", "Time", "Random", "Source Info", "User",
		"Persistent", "Scaling Info", "UnScaling Info", "OneShot", "Calendar",
		"Status", "External", "MultiShot", "File", "Immediate", "XmlRpc", "Acl",
		"Acnet Message" };

	 /**
		Each input source starts with { type, nRows, nCols, ... }; the type is -1 minus
		its index in INPUT_NAMES, so -1 is a constant and -22 an Acnet message.
	 */

	public static double[][] getInputSource()
	{
		// A new table is built on every call. Row order must follow INPUT_NAMES and getInputText,
		// since each row is found at index -type-1.
		double[][] source =
		{
			{ -1,  1, 1, 0, 1 },																		// constant
			{ -2,  1, 1, 0, 125609, 12,	// device reading
								0, 0, 0, 0, 0 },
			{ -3,  1, 1, 0, 0, 41 },																// event reading
			{ -4,  1, 1, 0, 1, 0, 0, 0 },																// database query
			{ -5,  1, 1, 0 },																// scratch reference
			{ -6,  1, 1 },																				// system time
			{ -7,  1, 1, 0, 1 },																// random values
			{ -8,  1, 1, 0 },																			// source information
			{ -9,  1, 1, 0, 0 },																		// user input
			{ -10,  1, 1, 0, 0 },																		// persistent storage reading
			{ -11,  1, 1, 0, 125609, 12, 0, 0, 1, 0 },	// scaled device reading
			{ -12,  1, 1, 0, 125609, 12, 1, 0 },		// unscaled device reading
			{ -13,  1, 1, 0, 125609, 12, 0, 0, 0, 0, 1 },		// oneshot device reading on demand
			{ -14,  1, 1, 1 },																			// calendar function
			{ -15,  1, 1, 0, 1, 0, 0, 0, 0 },																		// status information
			{ -16,  1, 1, 0, 0, 0, 0 },																		// external change information
			{ -17,  1, 1, 0, 125609, 12, 0, 0, 0, 0, 0, 1 },	// multiple device request - on demand
			{ -18,  1, 1, 0, 1, 0, 0, 0 },																				// file input
			{ -19,  1, 1, 0, 125609, 12, 0, 0, 0, 0, 0 }, // immediate device reading
			new XmlRpc( -20 ).compress(),																					// Xml Rpc
			new RunAcl( -21 ).compress(),
			new RunAcnet( -22 ).compress()
		};
		return source;
	}

	public static double[] getInputSource( int type )
	{
		// Types below -22 clamp to the last entry. Type -1 gives index 0 and -30 gives index 21;
		// type 0 or above gives a negative index and throws.
		int index = Math.min( -type-1, INPUT_NAMES.length-1 );
		return getInputSource()[index];
	}

	public static String[] getInputText()
	{
		String[] text = { "Scalar or array (in nxm matrix format) value(s)",
					"Reading, setting or status values (scalar or array)",
						"Number of event firings within fsm period",
					"Database query performed with specified SQL string",
					"Scratch area ( Local Memory) referenced by ( key ) in parentheses",
					"Time in milliseconds",
					"Random value within specified range",
					"Input type defined by scratch area ( key )",
					"Client generated input referenced by ( key )",
					"Persistent scratch area referenced by ( key )",
					"Device scaling applied to scratch area ",
					"Device Unscaling applied to scratch area",
					"Oneshot scalar/array device reading",
					"Calendar functions defined by ( key )",
					"Returned fsm input and output errors",
					"Received messages from External Fsms",
					"Device readings/settings/status on Demand",
					"File System Read - Return array of characters",
					"Immediate scalar/array device reading",
					"XmlRpc Connection to Remote task", "ACL Request for data",
					"ACNET Connection to Remote task"
		};
		return text;
	}

	public static String getInputText( int type )
	{
		// Same clamping as getInputSource(int), so text and source rows share indices.
		int index = Math.min( -type-1, INPUT_NAMES.length-1 );
		return getInputText()[index];
	}

	public static DefaultMatrixExpressionObject getInputData( boolean isServerDriven, double[] sourceInfo, double[][] inputData, FsmDeviceInterface device, HashMap map, int identity )
	{
		int nRows = (int) sourceInfo[1];
		int nCols = (int) sourceInfo[2];
		int[] dim = { nRows, nCols };

		double[] data = getInputData( isServerDriven, sourceInfo, inputData, device, identity );
		Object obj = null;
		// Only a server-driven scratch source attaches an object, looked up by its scratch offset.
		if( isServerDriven && sourceInfo[0] == -5 )
			obj = map.get( new Integer( (int) sourceInfo[3] ) );

		return new DefaultMatrixExpressionObject( dim, data, obj );
	}

	public static double[] getInputData( boolean isServerDriven, double[] sourceInfo, double[][] data, FsmDeviceInterface device, int identity )
	{
		// A null data set becomes thirteen empty arrays so the unpacking below still works. The
		// order of data[0..12] must match the parameters: device, event, user, database, scratch,
		// persistent, scaling, unscaling, oneshot, status, external, multishot, file.
		data = ( data == null ) ? new double[13][0] : data;
		return getInputData( isServerDriven, sourceInfo, data[0], data[1], data[2], data[3], data[4], data[5], data[6], data[7], data[8], data[9], data[10], data[11], data[12], device, identity );
	}

	private static double[] getInputData( boolean isServerDriven, double[] sourceInfo,
		double[] inputDeviceData, double[] inputEventData, double[] inputUserData, double[] inputDataBaseData,
		double[] scratchData, double[] inputPersistentData, double[] inputScalingData, double[] inputUnScalingData,
		double[] inputOneShotData, double[] statusData, double[] inputExternalData, double[] inputMultiShotData, double[] inputFileData, FsmDeviceInterface device, int identity )
	{
		int type = (int) sourceInfo[0];
		int val_index = 0;
		int offset = 0;

		int nRows = (int) sourceInfo[1];
		int nCols = (int) sourceInfo[2];
		int nValues = nRows * nCols;
		// The result always has nRows*nCols entries. Types with no case below return all zeros.
		double[] data = new double[nValues];

		switch( type )
		{
			case -1:	// constant values

				// source -> { type, nRows, nCols, 0, ( value[#Values] ) }
				for( ; val_index < nValues; val_index++ )
					data[val_index] = sourceInfo[ 4 + val_index ];

				break;
			case -2:	// device reading
				offset = (int) sourceInfo[3];
				for( ; val_index < nValues; val_index++ )
					data[val_index] = ( isServerDriven ) ? inputDeviceData[offset + val_index] : (double) ( val_index + 1 );
				break;
			case -3:	// event
				offset = (int) sourceInfo[3];
				for( ; val_index < nValues; val_index++ )
					data[val_index] = ( isServerDriven ) ? inputEventData[offset + val_index] : (double) ( val_index + 1 );
				break;
			case -4:	// database
				offset = (int) sourceInfo[3];
				for( ; val_index < nValues; val_index++ )
					data[val_index] =  ( isServerDriven ) ? inputDataBaseData[offset + val_index] : (double) ( val_index + 1 );
				break;
			case -5:	// scratch data index
				offset = (int) sourceInfo[3];
				for( ; val_index < nValues; val_index++ )
					data[val_index] = ( isServerDriven ) ? scratchData[offset + val_index] : (double) ( val_index + 1 );
				break;
			case -6:	// system time in milliseconds
			{
				long time = System.currentTimeMillis( );
				for( ; val_index < nValues; val_index++ )
					data[val_index] = (double) time;
				break;
			}
			case -7:	// random double in specified range
			{
				double low = sourceInfo[3];
				double high = sourceInfo[4];
				for( ; val_index < nValues; val_index++ )
				{
					double rnd = low + ( high - low ) * Math.random( );
					data[val_index] = (double) rnd;
				}
				break;
			}
			case -22:
				// Any exception is swallowed, so entries not yet filled stay 0.
				try
				{
					RunAcnet acnet = new RunAcnet( -22 );
					acnet.expand( 0, sourceInfo );

					String text = acnet.toString();
					// Placeholders in the request text are resolved against scratch data before
					// the text is parsed back into the request.
					text = parseData( isServerDriven, text, acnet.offset, scratchData );
					acnet.parse( text );

					double[] d = device.retrieveAcnetData( identity, acnet );
					for( ; val_index < nValues; val_index++ )
						data[val_index] = ( isServerDriven ) ? ( ( val_index < d.length ) ? d[val_index] : 0 ) : (double) ( val_index + 1 );
				}
				catch( Exception ex )
				{
				}
				break;
			case -21:
				try
				{
					RunAcl acl = new RunAcl( -21 );
					acl.expand( 0, sourceInfo );

					String text = acl.toString();
					text = parseData( isServerDriven, text, acl.offset, scratchData );
					acl.parse( text );

					double[] d = device.retrieveAclData( identity, acl );
					for( ; val_index < nValues; val_index++ )
						data[val_index] = ( isServerDriven ) ? ( ( val_index < d.length ) ? d[val_index] : 0 ) : (double) ( val_index + 1 );
				}
				catch( Exception ex )
				{
				}
				break;
			case -20:
				try
				{
					offset = (int) sourceInfo[3];
					XmlRpc xmlrpc = new XmlRpc( type );
					// XmlRpc.expand takes the array first and the start index second, the opposite
					// order to RunAcnet and RunAcl.
					xmlrpc.expand( sourceInfo, 0 );
					Vector input = xmlrpc.parseXmlRpc( isServerDriven, offset, scratchData );
					// Outside server mode d stays null but is never read, because the loop takes
					// the placeholder branch.
					double[] d =  ( isServerDriven ) ? device.retrieveXmlRpcData( identity, xmlrpc.url, xmlrpc.function, input ) : null;
					for( ; val_index < nValues; val_index++ )
						data[val_index] =  ( isServerDriven ) ? ( ( val_index < d.length ) ? d[val_index] : 0 ) : (double) ( val_index + 1 );
				}
				catch( Exception ex )
				{
				}
				break;
			case -19:	// immediate device reading

				try
				{
					double[] d =  ( isServerDriven )
						? device.retrieveImmediateData( identity, (int) sourceInfo[4], (int) sourceInfo[5], (int) sourceInfo[6], (int) sourceInfo[7], (int) sourceInfo[8], (int) sourceInfo[9] )
						: null;
					offset = (int) sourceInfo[3];
					for( ; val_index < nValues; val_index++ )
						data[val_index] = ( isServerDriven ) ? ( ( val_index < d.length ) ? d[val_index] : 0 ) : (double) ( val_index + 1 );
				}
				catch( Exception ex ) { }

				break;
			case -18:	// file read
				offset = (int) sourceInfo[3];
				for( ; val_index < nValues; val_index++ )
					data[val_index] = ( isServerDriven ) ? inputFileData[offset + val_index] : (double) ( val_index + 1 );
				break;
			case -17:	// multishot device reading
				offset = (int) sourceInfo[3];
				for( ; val_index < nValues; val_index++ )
					data[val_index] = ( isServerDriven ) ? inputMultiShotData[offset + val_index] : (double) ( val_index + 1 );
				break;
			case -16:	// external device reading
				offset = (int) sourceInfo[3];
				for( ; val_index < nValues; val_index++ )
					data[val_index] = ( isServerDriven ) ? inputExternalData[offset + val_index] : (double) ( val_index + 1 );
				break;
			case -15:	// status information
				offset = (int) sourceInfo[3];
				for( ; val_index < nValues; val_index++ )
					data[val_index] = ( isServerDriven ) ? statusData[offset + val_index] : (double) ( val_index + 1 );
				break;
			case -13:	// oneshot device reading
				offset = (int) sourceInfo[3];
				for( ; val_index < nValues; val_index++ )
					data[val_index] = ( isServerDriven ) ? inputOneShotData[offset + val_index] : (double) ( val_index + 1 );
				break;
			case -12:	// unscaled device reading
				offset = (int) sourceInfo[3];
				for( ; val_index < nValues; val_index++ )
					data[val_index] = ( isServerDriven ) ? inputUnScalingData[offset + val_index] : (double) ( val_index + 1 );
				break;
			case -11:	// scaled device reading
				offset = (int) sourceInfo[3];
				for( ; val_index < nValues; val_index++ )
					data[val_index] = ( isServerDriven ) ? inputScalingData[offset + val_index] : (double) ( val_index + 1 );
				break;
			case -10:	// persistent device reading
				offset = (int) sourceInfo[3];
				for( ; val_index < nValues; val_index++ )
					data[val_index] = ( isServerDriven ) ? inputPersistentData[offset + val_index]	: (double) ( val_index + 1 );
				break;
			case -14:	// calendar function
				try
				{
					Calendar cal = Calendar.getInstance( );
					// sourceInfo[3] is used as a Calendar field number; an out-of-range field
					// throws and leaves the result zero.
					double d = cal.get( (int) sourceInfo[3] );
					for( ; val_index < nValues; val_index++ )
						data[val_index] = d;
				}
				catch( Exception ex ) { }
				break;
			case -9:	// user input reference
				// User input takes its offset from sourceInfo[4], not sourceInfo[3] as the other
				// sources do.
				offset = (int) sourceInfo[4];
				for( ; val_index < nValues; val_index++ )
					data[val_index] = ( isServerDriven ) ? inputUserData[offset + val_index] : (double) ( val_index + 1 );
				break;
			// Source information walks scratch data from the offset as a chain of nested source
			// records, one after another, and fills the result in record order until nValues
			// entries are written or a record is invalid.
			case -8:	// source information
				try
				{
					int dat_index = 0;

					// Parameters are stored column-wise, [parameter][record]: at most 16
					// parameters per record and 0x1000 records are kept.
					double[][] doubleParams = new double[16][0x1000];
					int[][] intParams = new int[16][0x1000];
					int nP = 0;		// number of parameter sets collected so far

					boolean isValid = true;

					offset = (int) sourceInfo[3];

					while( isServerDriven && isValid && ( val_index < nValues ) )
					{
						int calc = getInputLength( scratchData, offset );
						int length = Math.min( calc, 16 );
						int[] prm = new int[length];
						double[] drm = new double[length];
						double[] d = null;

						// A record is valid only if its length is positive and its last parameter
						// lies inside scratchData; an invalid record leaves prm all zero, so
						// nothing is written and the loop ends.
						isValid = ( calc > 0 ) && ( offset + length-1 < scratchData.length );

						int sel = ( isValid ) ? (int) scratchData[offset] : 0;

						for( int ii = 0; isValid && ii < length; ii++ )
						{
							intParams[ii][nP] = prm[ii] = (int) scratchData[offset + ii];
						}
						for( int ii = 0; isValid && ii < length; ii++ )		// save doubles as well
						{
							doubleParams[ii][nP] = drm[ii] = scratchData[offset + ii];
						}
						nP = ( isValid ) ? ( nP + 1 ) : nP;

						switch( sel )
						{
							case -3:	// event reading
								d = device.retrieveEventData( identity, drm );
								for( int ii = 0; ii < prm[1] * prm[2]; ii++ )
									data[dat_index++] = ( d == null || ii >= d.length ) ? 0.0 : d[ii];
								break;
							case -5:	// scratch area reference
								for( int ii = 0; ii < prm[1] * prm[2]; ii++ )
									data[dat_index++] = scratchData[prm[3] + ii];
								break;
							case -7:	// random values
								for( int ii = 0; ii < prm[1] * prm[2]; ii++ )
									data[dat_index++] = (double) ( drm[3] + ( drm[4] - drm[3] ) * Math.random( ) );
								break;
							case -10:	// persistent area reading
								d = device.retrievePersistentData( identity, prm[4] );
								for( int ii = 0; ii < prm[1] * prm[2]; ii++ )
									data[dat_index++] = ( d == null || ii >= d.length ) ? 0.0 : d[ii];
								break;
							case -11:	// scaled device reading
								drm = new double[prm[1] * prm[2]];
								for( int ii = 0; ii < prm[1] * prm[2]; ii++ )
									drm[ii] = scratchData[prm[9] + ii];
								d = device.retrieveScaledData( identity, prm[4], prm[5], prm[6], prm[7], prm[8], drm );
								for( int ii = 0; ii < prm[1] * prm[2]; ii++ )
									data[dat_index++] = ( d == null || ii >= d.length ) ? 0.0 : d[ii];
								break;
							case -12:	// unscaled device reading
								drm = new double[prm[1] * prm[2]];
								for( int ii = 0; ii < prm[1] * prm[2]; ii++ )
									drm[ii] = scratchData[prm[7] + ii];
								d = device.retrieveUnScaledData( identity, prm[4], prm[5], prm[6], drm );
								for( int ii = 0; ii < prm[1] * prm[2]; ii++ )
									data[dat_index++] = ( d == null || ii >= d.length ) ? 0.0 : d[ii];
								break;
							case -14:	// calendar function
								try
								{
									Calendar cal = Calendar.getInstance( );
									double v = cal.get( prm[3] );
									for( int ii = 0; ii < prm[1] * prm[2]; ii++ )
										data[dat_index++] = v;
								}
								catch( Exception ex1 ) { }
								break;
							case -16:	// external tasks input data
								d = device.retrieveExternalData( identity );
								for( int ii = 0; ii < prm[1] * prm[2]; ii++ )
									data[dat_index++] = ( d == null || ii >= d.length ) ? 0.0 : d[ii];
								break;
							// Multishot records, like oneshot ones, do nothing here; they are
							// fetched together in one request below.
							case -17:	// multiple device reading
								break;
						}

						// Each record advances val_index by its own rows times columns. For
						// example, records of 2x1 and 1x3 fill five values.
						val_index += ( isValid ) ? ( prm[1] * prm[2] ) : 0;
						offset += length;
					}

					// now get ready for assembling the data
					offset = (int) sourceInfo[3];
					// Only the type of the first record chooses the combined request, so a oneshot
					// or multishot chain must start with that type.
					int flag = ( isServerDriven ) ? (int) scratchData[offset] : 0;

					switch( flag )
					{
						case -13:	// oneshot device reading - needs to be performed after all the parameter calculations
							for( int ii = 0; ii < nP; ii++ )
								intParams[10][ii] = intParams[1][ii] * intParams[2][ii];
							double[] d = device.retrieveOneShotData( identity, nP, intParams[4], intParams[5], intParams[6], intParams[7], intParams[8], intParams[9], intParams[10] );
							for( int ii = 0; ii < nValues; ii++ )
								data[dat_index++] = ( d == null || ii >= d.length ) ? 0.0 : d[ii];
							break;
						case -17:	// multi shot device reading
							for( int ii = 0; ii < nP; ii++ )
								intParams[11][ii] = intParams[1][ii] * intParams[2][ii];

							d = device.retrieveMultiShotData( identity, nP, intParams[4], intParams[5], intParams[6], intParams[7], intParams[8], intParams[9], intParams[10], intParams[11] );
							for( int ii = 0; ii < nValues; ii++ )
								data[dat_index++] = ( d == null || ii >= d.length ) ? 0.0 : d[ii];
							break;
					}

				}
				catch( Exception ex )
				{
					System.out.println( "Exception : Source Input : " + ex );
					ex.printStackTrace();

				}
				break;

		}

		return( data );

	}


	/**
	 * Returns how many doubles the destination record at dat_index occupies, so callers can step
	 * to the next record.
	 */
	public static int getOutputLength( double[] rawData, int dat_index )
	{
		int length = 4;
		int type = (int) rawData[dat_index];
		switch( type )
		{
			case -1:		// reading
				length = 3;
				break;
			case -2:		// device info
				length = 9;
				break;
			case -3:		// database query
				int nSql = (int) rawData[dat_index + 3];
				// Each text line is 80 characters packed four per double, so 20 doubles per line.
				// For example, nSql = 2 gives 4 + 40 = 44.
				length = 4 + ( ( nSql * 80 ) / 4 );
				break;
			case -5:		// destination info
				int nDst = (int) rawData[dat_index + 4];
				length = 5 + ( ( nDst * 80 ) / 4 );
				break;
			case -6:		// printout
			case -4:		// reference to scratch area
			case -9:		// persistent
				length = 4;
				break;
			case -7:		// device setting
				length = 8;
				break;
			case -8:		// acnet interface
				// Variable-length records return their end index from expand, so the length is
				// that end minus the start.
				length = new RunAcnet( -8 ).expand( dat_index, rawData ) - dat_index;
				break;
			case -10:		// oac reading
				length = 5;
				break;
			case -11:		// log
				int nTxt = (int) rawData[dat_index + 4];
				length = 5 + ( ( nTxt * 80 ) / 4 );
				break;
			case -12:		// external output
				length = 7;
				break;
			case -13:		// file
				int nLines2 = (int) rawData[dat_index + 4];
				length = 5 + ( ( nLines2 * 80 ) / 4 );
				break;
			case -14:		// Acl interface
				length = new RunAcl( -14 ).expand( dat_index, rawData ) - dat_index;
				break;
			case -15:		// Xml Rpc interface
				length = new XmlRpc( -15 ).expand( rawData, dat_index ) - dat_index;
				break;
			default:
				// An unknown type returns 0, so a caller stepping by this length will not advance.
				length = 0;
				break;
		}
		return length;
	}

	public static String getOutputDescription( double[] destination )
	{
		String desc = null;
		int type = (int) destination[0];
		int nRows = (int) destination[1];
		int nCols = (int) destination[2];
		// Scalars get no size suffix; a 2x3 destination gets " [2x3]".
		String dim = ( ( nRows * nCols ) == 1 ) ? "" : " [" + (int) nRows + "x" + (int) nCols + "]";
		switch( type )
		{
			case -1:
				desc = new String( "Reading" + dim );
				break;
			case -2:
				int di = (int) destination[4];
				int pi = (int) destination[5];
				String prop = null;
				// The property prefix depends on the first two "Settings" types; any other
				// property shows "?".
				if( pi == FsmEmulator.serverInterface.getTypes( "Settings" )[0] )
					prop = "rs";
				else if( pi == FsmEmulator.serverInterface.getTypes( "Settings" )[1] )
					prop = "rc";
				else
					prop = "r?";
				String name = FsmEmulator.serverInterface.mapIndexToName( "Device", di );
				desc = new String( prop + name + dim );
				break;
			case -3:
				desc = new String( "DataBase" + dim );
				break;
			case -4:
				int offset = (int) destination[3];
				desc = new String( "Scratch" + dim + " ( " + offset + " )" );
				break;
			case -5:
				offset = (int) destination[3];
				desc = new String( "Destination" + dim + " ( " + offset + " )" );
				break;
			case -6:
				desc = new String( "PrintOut" + dim );
				break;
			case -7:
				di = (int) destination[4];
				pi = (int) destination[5];
				prop = null;
				if( pi == FsmEmulator.serverInterface.getTypes( "Settings" )[0] )
					prop = "s";
				else if( pi == FsmEmulator.serverInterface.getTypes( "Settings" )[1] )
					prop = "c";
				else
					prop = "?";
				name = FsmEmulator.serverInterface.mapIndexToName( "Device", di );
				desc = new String( prop + name + dim );
				break;
			case -8:
				offset = (int) destination[3];
				desc = new String( "Acnet Message" + dim + " ( " + offset + " )" );
				break;
			case -9:
				offset = (int) destination[3];
				desc = new String( "Persistent" + dim + " ( " + offset + " )" );
				break;
			case -10:
				desc = new String( "Oac Reading" + dim );
				break;
			case -11:
				di = (int) destination[3];
				name = FsmEmulator.serverInterface.mapIndexToName( "Device", di );
				desc = new String( "Log " + name + dim );
				break;
			case -12:
				// A zero in destination[4] means a transition target; anything else means an FSM.
				// Only the target number is shown.
				String typ = ( destination[4] == 0 ) ? "Transition" : "Fsm";
				int from = (int) destination[5];
				int to = (int) destination[6];
				String target = " ( " + to + " )";
				desc = new String( "External " + typ + dim + target );
				break;
			case -13:
				desc = new String( "File" + dim );
				break;
			case -14:
				offset = (int) destination[3];
				desc = new String( "Acl" + dim + " ( " + offset + " )" );
				break;
			case -15:
				offset = (int) destination[3];
				desc = new String( "XmlRpc" + dim + " ( " + offset + " )" );
				break;
		}
		// Unknown destination types return null.
		return( desc );
	}
}
