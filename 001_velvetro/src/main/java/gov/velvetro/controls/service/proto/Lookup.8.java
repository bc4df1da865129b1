package gov.velvetro.controls.service.proto;
import java.io.IOException;
import java.io.Serializable;
import java.nio.ByteBuffer;
import java.util.BitSet;

// Binary decoders and encoders for the lookup message types. Each struct is read as a
// list of tagged fields from a ByteBuffer; required fields are tracked in a BitSet.
public abstract class Lookup
	implements Serializable
{
	// Property display format enumerates used in the class ReadSetScaling
	public static enum DisplayFormat
	{
		Normal,
		Scientific
	} // DisplayFormat

	// Property display length enumerates used in the class ReadSetScaling
	public static enum DisplayLength
	{
		Short,
		Long
	} // DisplayLength

	/**
	 * Writes the six fields in a fixed order, each after its own fixed byte prefix. Nothing checks
	 * the space left in buf, so a buffer that is too small makes ByteBuffer.put throw
	 * BufferOverflowException partway through, leaving a partial message.
	 */
	static void marshal( ByteBuffer buf, MultifunctionTransformValue val )
		throws IOException
	{
		// These leading bytes come before the first field and are written on every call. Keep them
		// and every prefix below exactly as they are, or the output will no longer match what the
		// reader expects.
		buf.put( (byte)0x51 );
		buf.put( (byte)0x0c );
		buf.put( (byte)0x12 );
		buf.put( (byte)0x21 );
		buf.put( (byte)0x6c );
		// Nested values go into the same buffer right after their prefix, so the fields must stay
		// in this order.
		marshal( buf, val.commonTransform );
		buf.put( (byte)0x12 );
		buf.put( (byte)0x9b );
		buf.put( (byte)0x02 );
		marshal( buf, val.primaryInitial );
		buf.put( (byte)0x12 );
		buf.put( (byte)0x88 );
		buf.put( (byte)0x66 );
		marshal( buf, val.primaryFinal );
		buf.put( (byte)0x12 );
		buf.put( (byte)0xed );
		buf.put( (byte)0x8d );
		marshal( buf, val.commonInitial );
		buf.put( (byte)0x12 );
		buf.put( (byte)0xe1 );
		buf.put( (byte)0x3c );
		marshal( buf, val.commonFinal );
		buf.put( (byte)0x12 );
		buf.put( (byte)0xc6 );
		buf.put( (byte)0xb5 );
		marshal( buf, val.coefficients );
	}

	/**
	 * A 'pi' or 'di' tag gives a DeviceProp with both fields set. Any other tag ends the decode
	 * with an IOException, so the reader cannot skip fields it does not know.
	 */
	static DeviceProp unmarshal_DeviceProp( ByteBuffer buf ) throws IOException
	{
		int len = readLength( buf, 80 );

		// A negative length is rejected before anything is allocated. A length of 0 skips the
		// loop, and then the required-field check fails.
		if ( len < 0 )
			throw new IOException( "invalid array size" );

		// One bit per required field. The BitSet size and the cardinality checked below must both
		// equal the number of fields that call flags.set.
		BitSet flags = new BitSet( 2 );
		DeviceProp val = new DeviceProp();

		// len counts tag and value entries together, so each field uses two of them. A len of 4
		// means two fields. An odd len such as 5 runs three times, at i = 0, 2 and 4.
		for ( int i = 0; i < len; i += 2 )
		{
			switch ( unmarshal_int16( buf ))
			{
			case -32035:		// 'di' (signed int32)
				flags.set( 0 );
				val.di = unmarshal_int32( buf );
				break;

			case -29963:		// 'pi' (signed int16)
				flags.set( 1 );
				val.pi = unmarshal_int16( buf );
				break;

			default:
				throw new IOException( "unknown field in message" );
			}
		}

		// A repeated tag overwrites the earlier value and sets the same bit again, so it cannot
		// stand in for a missing field. For example, len 4 holding 'di' twice gives a cardinality
		// of 1, and the message is rejected.
		if ( flags.cardinality() != 2 )
			throw new IOException( "missing required field(s)" );

		return val;
	}

	static PropertyInfo unmarshal_PropertyInfo( ByteBuffer buf ) throws IOException
	{
		int len = readLength( buf, 80 );

		if ( len < 0 )
			throw new IOException( "invalid array size" );

		// The bit numbers follow no particular field order ('pi' uses bit 0 although it is handled
		// third). Only the count is checked, so each required field just needs its own distinct
		// bit.
		BitSet flags = new BitSet( 9 );
		PropertyInfo val = new PropertyInfo();

		for ( int i = 0; i < len; i += 2 )
		{
			switch ( unmarshal_int16( buf ))
			{
			// Field order on the wire is free. Each value is read as soon as its tag is seen,
			// using the width named in the comment next to the tag.
			case 21353:		// 'node' (signed int16)
				flags.set( 1 );
				val.node = unmarshal_int16( buf );
				break;

			case 18596:		// 'ftd' (signed int16)
				flags.set( 2 );
				val.ftd = unmarshal_int16( buf );
				break;

			case -29963:		// 'pi' (signed int16)
				flags.set( 0 );
				val.pi = unmarshal_int16( buf );
				break;

			case -20484:		// 'ssdn' (binary)
				flags.set( 3 );
				val.ssdn = unmarshal_binary( buf );
				break;

			case 24759:		// 'size' (signed int32)
				flags.set( 4 );
				val.size = unmarshal_int32( buf );
				break;

			case 26656:		// 'defSize' (signed int32)
				flags.set( 5 );
				val.defSize = unmarshal_int32( buf );
				break;

			case -19021:		// 'atomicSize' (signed int32)
				flags.set( 6 );
				val.atomicSize = unmarshal_int32( buf );
				break;

			case 10318:		// 'defEvent' (string)
				flags.set( 7 );
				val.defEvent = unmarshal_string( buf );
				break;

			case -16734:		// 'nonLinear' (boolean)
				flags.set( 8 );
				val.nonLinear = unmarshal_bool( buf );
				break;

			default:
				throw new IOException( "unknown field in message" );
			}
		}

		if ( flags.cardinality() != 9 )
			throw new IOException( "missing required field(s)" );

		return val;
	}

	static Primary unmarshal_Primary( ByteBuffer buf ) throws IOException
	{
		int len = readLength( buf, 80 );

		if ( len < 0 )
			throw new IOException( "invalid array size" );

		BitSet flags = new BitSet( 3 );
		Primary val = new Primary();

		for ( int i = 0; i < len; i += 2 )
		{
			switch ( unmarshal_int16( buf ))
			{
			case 15867:		// 'units' (string)
				flags.set( 0 );
				val.units = unmarshal_string( buf );
				break;

			case 11605:		// 'index' (signed int16)
				flags.set( 1 );
				val.index = unmarshal_int16( buf );
				break;

			case -9972:		// 'inputLen' (signed int16)
				flags.set( 2 );
				val.inputLen = unmarshal_int16( buf );
				break;

			default:
				throw new IOException( "unknown field in message" );
			}
		}

		if ( flags.cardinality() != 3 )
			throw new IOException( "missing required field(s)" );

		return val;
	}

	static EnumString unmarshal_EnumString( ByteBuffer buf ) throws IOException
	{
		int len = readLength( buf, 80 );

		if ( len < 0 )
			throw new IOException( "invalid array size" );

		BitSet flags = new BitSet( 3 );
		EnumString val = new EnumString();

		for ( int i = 0; i < len; i += 2 )
		{
			switch ( unmarshal_int16( buf ))
			{
			case -16032:		// 'value' (signed int32)
				flags.set( 0 );
				val.value = unmarshal_int32( buf );
				break;

			case -8204:		// 'shortText' (string)
				flags.set( 1 );
				val.shortText = unmarshal_string( buf );
				break;

			case 15883:		// 'longText' (string)
				flags.set( 2 );
				val.longText = unmarshal_string( buf );
				break;

			default:
				throw new IOException( "unknown field in message" );
			}
		}

		if ( flags.cardinality() != 3 )
			throw new IOException( "missing required field(s)" );

		return val;
	}

	static Common unmarshal_Common( ByteBuffer buf ) throws IOException
	{
		int len = readLength( buf, 80 );

		if ( len < 0 )
			throw new IOException( "invalid array size" );

		BitSet flags = new BitSet( 3 );
		Common val = new Common();

		for ( int i = 0; i < len; i += 2 )
		{
			switch ( unmarshal_int16( buf ))
			{
			case 15867:		// 'units' (string)
				flags.set( 0 );
				val.units = unmarshal_string( buf );
				break;

			case 11605:		// 'index' (signed int16)
				flags.set( 1 );
				val.index = unmarshal_int16( buf );
				break;

			// Setting this flag before the array is read means an empty array (sz 0) still counts
			// as present. In that case 'constants' is a zero-length array, not null.
			case 16620:		// 'constants' (array of double)
				{
					flags.set( 2 );
					int sz = readLength( buf, 80 );

					if ( sz < 0 )
						throw new IOException( "invalid array size" );

					val.constants = new double[sz];

					for ( int j = 0; j < sz; j++ )
						val.constants[j] = unmarshal_double( buf );
				}
				break;

			// This field is optional and sets no bit. If it is absent, enumStrings stays at its
			// default. Each element is a complete EnumString read from the same buffer, so a bad
			// element aborts the whole Common.
			case 1004:		// 'enumStrings' (optional array of struct)
				{
					int sz = readLength( buf, 80 );

					if ( sz < 0 )
						throw new IOException( "invalid array size" );

					val.enumStrings = new EnumString[sz];

					for ( int j = 0; j < sz; j++ )
						val.enumStrings[j] = unmarshal_EnumString( buf );
				}
				break;

			default:
				throw new IOException( "unknown field in message" );
			}
		}

		if ( flags.cardinality() != 3 )
			throw new IOException( "missing required field(s)" );

		return val;
	}

	/**
	 * Enum values on the wire are explicit numbers, not ordinal(). Reordering or adding constants
	 * to DisplayFormat therefore does not change what this method accepts.
	 */
	static DisplayFormat unmarshal_DisplayFormat( ByteBuffer buf ) throws IOException
	{
		DisplayFormat val = null;
		long x = readInt( buf, 128 );

		// The range check must run before the int cast. Without it, 4294984901 (2^32 + 17605)
		// would truncate to 17605 and decode as Normal.
		if ( x < Integer.MIN_VALUE || x > Integer.MAX_VALUE )
			throw new IOException( "invalid enum value" );

		switch ( (int)x )
		{
		case 17605:		// Normal
			val = DisplayFormat.Normal;
			break;

		case 18958:		// Scientific
			val = DisplayFormat.Scientific;
			break;

		default:
			throw new IOException( "invalid enum value" );
		}

		return val;
	}

	static DisplayLength unmarshal_DisplayLength( ByteBuffer buf ) throws IOException
	{
		DisplayLength val = null;
		long x = readInt( buf, 128 );

		// Same guard as for DisplayFormat: values outside the int range are rejected rather than
		// truncated into a valid-looking code.
		if ( x < Integer.MIN_VALUE || x > Integer.MAX_VALUE )
			throw new IOException( "invalid enum value" );

		switch ( (int)x )
		{
		case 29820:		// Short
			val = DisplayLength.Short;
			break;

		case -4044:		// Long
			val = DisplayLength.Long;
			break;

		default:
			throw new IOException( "invalid enum value" );
		}

		return val;
	}

	/**
	 * All six fields are required, including the nested Primary and Common structs. A failure
	 * inside either one aborts this decode.
	 */
	static ReadSetScaling unmarshal_ReadSetScaling( ByteBuffer buf ) throws IOException
	{
		int len = readLength( buf, 80 );

		if ( len < 0 )
			throw new IOException( "invalid array size" );

		BitSet flags = new BitSet( 6 );
		ReadSetScaling val = new ReadSetScaling();

		for ( int i = 0; i < len; i += 2 )
		{
			switch ( unmarshal_int16( buf ))
			{
			case -15017:		// 'controlledSetting' (boolean)
				flags.set( 0 );
				val.controlledSetting = unmarshal_bool( buf );
				break;

			case -5084:		// 'motorController' (boolean)
				flags.set( 1 );
				val.motorController = unmarshal_bool( buf );
				break;

			case 14753:		// 'displayFormat' (enum)
				flags.set( 2 );
				val.displayFormat = unmarshal_DisplayFormat( buf );
				break;

			case -8843:		// 'displayLength' (enum)
				flags.set( 3 );
				val.displayLength = unmarshal_DisplayLength( buf );
				break;

			case -17830:		// 'primary' (struct)
				flags.set( 4 );
				val.primary = unmarshal_Primary( buf );
				break;

			case -19911:		// 'common' (struct)
				flags.set( 5 );
				val.common = unmarshal_Common( buf );
				break;

			default:
				throw new IOException( "unknown field in message" );
			}
		}

		if ( flags.cardinality() != 6 )
			throw new IOException( "missing required field(s)" );

		return val;
	}

	static Reading unmarshal_Reading( ByteBuffer buf ) throws IOException
	{
		int len = readLength( buf, 80 );

		if ( len < 0 )
			throw new IOException( "invalid array size" );

		// Only 'prop' is required. 'scaling' sets no bit and stays null if absent.
		BitSet flags = new BitSet( 1 );
		Reading val = new Reading();

		for ( int i = 0; i < len; i += 2 )
		{
			switch ( unmarshal_int16( buf ))
			{
			case -18261:		// 'prop' (struct)
				flags.set( 0 );
				val.prop = unmarshal_PropertyInfo( buf );
				break;

			case -25094:		// 'scaling' (struct)
				val.scaling = unmarshal_ReadSetScaling( buf );
				break;

			default:
				throw new IOException( "unknown field in message" );
			}
		}

		if ( flags.cardinality() != 1 )
			throw new IOException( "missing required field(s)" );

		return val;
	}

	static Control unmarshal_Control( ByteBuffer buf ) throws IOException
	{
		int len = readLength( buf, 80 );

		if ( len < 0 )
			throw new IOException( "invalid array size" );

		BitSet flags = new BitSet( 7 );
		Control val = new Control();

		for ( int i = 0; i < len; i += 2 )
		{
			switch ( unmarshal_int16( buf ))
			{
			case -18261:		// 'prop' (struct)
				flags.set( 0 );
				val.prop = unmarshal_PropertyInfo( buf );
				break;

			case 26838:		// 'flags' (signed int16)
				flags.set( 1 );
				val.flags = unmarshal_int16( buf );
				break;

			case 28393:		// 'reset' (signed int32)
				flags.set( 2 );
				val.reset = unmarshal_int32( buf );
				break;

			case 23553:		// 'on' (signed int32)
				flags.set( 3 );
				val.on = unmarshal_int32( buf );
				break;

			case -11123:		// 'off' (signed int32)
				flags.set( 4 );
				val.off = unmarshal_int32( buf );
				break;

			case 10006:		// 'positive' (signed int32)
				flags.set( 5 );
				val.positive = unmarshal_int32( buf );
				break;

			case 27287:		// 'negative' (signed int32)
				flags.set( 6 );
				val.negative = unmarshal_int32( buf );
				break;

			default:
				throw new IOException( "unknown field in message" );
			}
		}

		if ( flags.cardinality() != 7 )
			throw new IOException( "missing required field(s)" );

		return val;
	}

	/**
	 * Several tags here match tags in Control and Status, but these values are read as int16 where
	 * those structs read int32. The value type is fixed per struct, not per tag.
	 */
	static Anonymous_struct_0001 unmarshal_Anonymous_struct_0001( ByteBuffer buf ) throws IOException
	{
		int len = readLength( buf, 80 );

		if ( len < 0 )
			throw new IOException( "invalid array size" );

		BitSet flags = new BitSet( 8 );
		Anonymous_struct_0001 val = new Anonymous_struct_0001();

		for ( int i = 0; i < len; i += 2 )
		{
			switch ( unmarshal_int16( buf ))
			{
			// Reading the wrong width would misalign every later field in the buffer, because
			// nothing else marks where a value ends.
			case 23553:		// 'on' (signed int16)
				flags.set( 0 );
				val.on = unmarshal_int16( buf );
				break;

			case -11123:		// 'off' (signed int16)
				flags.set( 1 );
				val.off = unmarshal_int16( buf );
				break;

			case -21725:		// 'ready' (signed int16)
				flags.set( 2 );
				val.ready = unmarshal_int16( buf );
				break;

			case -17150:		// 'tripped' (signed int16)
				flags.set( 3 );
				val.tripped = unmarshal_int16( buf );
				break;

			case -7034:		// 'remote' (signed int16)
				flags.set( 4 );
				val.remote = unmarshal_int16( buf );
				break;

			case -20724:		// 'local' (signed int16)
				flags.set( 5 );
				val.local = unmarshal_int16( buf );
				break;

			case 10006:		// 'positive' (signed int16)
				flags.set( 6 );
				val.positive = unmarshal_int16( buf );
				break;

			case 27287:		// 'negative' (signed int16)
				flags.set( 7 );
				val.negative = unmarshal_int16( buf );
				break;

			default:
				throw new IOException( "unknown field in message" );
			}
		}

		if ( flags.cardinality() != 8 )
			throw new IOException( "missing required field(s)" );

		return val;
	}

	static Status unmarshal_Status( ByteBuffer buf ) throws IOException
	{
		int len = readLength( buf, 80 );

		if ( len < 0 )
			throw new IOException( "invalid array size" );

		BitSet flags = new BitSet( 9 );
		Status val = new Status();

		for ( int i = 0; i < len; i += 2 )
		{
			switch ( unmarshal_int16( buf ))
			{
			case -18261:		// 'prop' (struct)
				flags.set( 0 );
				val.prop = unmarshal_PropertyInfo( buf );
				break;

			case -15442:		// 'attrFlags' (signed int16)
				flags.set( 1 );
				val.attrFlags = unmarshal_int16( buf );
				break;

			case -25746:		// 'invertFlags' (signed int16)
				flags.set( 2 );
				val.invertFlags = unmarshal_int16( buf );
				break;

			case 18681:		// 'dataLen' (signed int16)
				flags.set( 3 );
				val.dataLen = unmarshal_int16( buf );
				break;

			case 23553:		// 'on' (signed int32)
				flags.set( 4 );
				val.on = unmarshal_int32( buf );
				break;

			case -21725:		// 'ready' (signed int32)
				flags.set( 5 );
				val.ready = unmarshal_int32( buf );
				break;

			case -7034:		// 'remote' (signed int32)
				flags.set( 6 );
				val.remote = unmarshal_int32( buf );
				break;

			case -12320:		// 'polarity' (signed int32)
				flags.set( 7 );
				val.polarity = unmarshal_int32( buf );
				break;

			// 'altChars' is required here, so a Status without it fails even if every other field
			// is present.
			case 332:		// 'altChars' (struct)
				flags.set( 8 );
				val.altChars = unmarshal_Anonymous_struct_0001( buf );
				break;

			default:
				throw new IOException( "unknown field in message" );
			}
		}

		if ( flags.cardinality() != 9 )
			throw new IOException( "missing required field(s)" );

		return val;
	}

	/**
	 * Ten required fields and no optional ones. The BitSet size, the bit numbers 0 to 9 and the
	 * cardinality check all have to be kept in step when a field is added.
	 */
	static AnalogAlarm unmarshal_AnalogAlarm( ByteBuffer buf ) throws IOException
	{
		int len = readLength( buf, 80 );

		if ( len < 0 )
			throw new IOException( "invalid array size" );

		BitSet flags = new BitSet( 10 );
		AnalogAlarm val = new AnalogAlarm();

		for ( int i = 0; i < len; i += 2 )
		{
			switch ( unmarshal_int16( buf ))
			{
			case -18261:		// 'prop' (struct)
				flags.set( 0 );
				val.prop = unmarshal_PropertyInfo( buf );
				break;

			case 26838:		// 'flags' (signed int16)
				flags.set( 1 );
				val.flags = unmarshal_int16( buf );
				break;

			case 6085:		// 'minOrNom' (signed int32)
				flags.set( 2 );
				val.minOrNom = unmarshal_int32( buf );
				break;

			case -2247:		// 'maxOrTol' (signed int32)
				flags.set( 3 );
				val.maxOrTol = unmarshal_int32( buf );
				break;

			case 32159:		// 'triesNeeded' (signed int16)
				flags.set( 4 );
				val.triesNeeded = unmarshal_int16( buf );
				break;

			case -30240:		// 'globalEvent' (signed int16)
				flags.set( 5 );
				val.globalEvent = unmarshal_int16( buf );
				break;

			case 32707:		// 'subfunction' (signed int16)
				flags.set( 6 );
				val.subfunction = unmarshal_int16( buf );
				break;

			case -5566:		// 'feData' (binary)
				flags.set( 7 );
				val.feData = unmarshal_binary( buf );
				break;

			case 11152:		// 'segment' (signed int32)
				flags.set( 8 );
				val.segment = unmarshal_int32( buf );
				break;

			case 20972:		// 'text' (string)
				flags.set( 9 );
				val.text = unmarshal_string( buf );
				break;

			default:
				throw new IOException( "unknown field in message" );
			}
		}

		if ( flags.cardinality() != 10 )
			throw new IOException( "missing required field(s)" );

		return val;
	}

	static DigitalAlarmText unmarshal_DigitalAlarmText( ByteBuffer buf ) throws IOException
	{
		int len = readLength( buf, 80 );

		if ( len < 0 )
			throw new IOException( "invalid array size" );

		BitSet flags = new BitSet( 3 );
		DigitalAlarmText val = new DigitalAlarmText();

		for ( int i = 0; i < len; i += 2 )
		{
			switch ( unmarshal_int16( buf ))
			{
			case 30914:		// 'condition' (signed int32)
				flags.set( 0 );
				val.condition = unmarshal_int32( buf );
				break;

			case 4587:		// 'mask' (signed int32)
				flags.set( 1 );
				val.mask = unmarshal_int32( buf );
				break;

			case 20972:		// 'text' (string)
				flags.set( 2 );
				val.text = unmarshal_string( buf );
				break;

			default:
				throw new IOException( "unknown field in message" );
			}
		}

		if ( flags.cardinality() != 3 )
			throw new IOException( "missing required field(s)" );

		return val;
	}

	static DigitalAlarm unmarshal_DigitalAlarm( ByteBuffer buf ) throws IOException
	{
		int len = readLength( buf, 80 );

		if ( len < 0 )
			throw new IOException( "invalid array size" );

		BitSet flags = new BitSet( 10 );
		DigitalAlarm val = new DigitalAlarm();

		for ( int i = 0; i < len; i += 2 )
		{
			switch ( unmarshal_int16( buf ))
			{
			case -18261:		// 'prop' (struct)
				flags.set( 0 );
				val.prop = unmarshal_PropertyInfo( buf );
				break;

			case 26838:		// 'flags' (signed int16)
				flags.set( 1 );
				val.flags = unmarshal_int16( buf );
				break;

			case 20253:		// 'nominal' (signed int32)
				flags.set( 2 );
				val.nominal = unmarshal_int32( buf );
				break;

			case 4587:		// 'mask' (signed int32)
				flags.set( 3 );
				val.mask = unmarshal_int32( buf );
				break;

			case 32159:		// 'triesNeeded' (signed int16)
				flags.set( 4 );
				val.triesNeeded = unmarshal_int16( buf );
				break;

			case -30240:		// 'globalEvent' (signed int16)
				flags.set( 5 );
				val.globalEvent = unmarshal_int16( buf );
				break;

			case 32707:		// 'subfunction' (signed int16)
				flags.set( 6 );
				val.subfunction = unmarshal_int16( buf );
				break;

			case -5566:		// 'feData' (binary)
				flags.set( 7 );
				val.feData = unmarshal_binary( buf );
				break;

			case 11152:		// 'segment' (signed int32)
				flags.set( 8 );
				val.segment = unmarshal_int32( buf );
				break;

			// Tag 20972 ('text') is an array of DigitalAlarmText here but a single string in
			// AnalogAlarm. The same tag number does not mean the same layout in different structs.
			case 20972:		// 'text' (array of struct)
				{
					flags.set( 9 );
					int sz = readLength( buf, 80 );

					if ( sz < 0 )
						throw new IOException( "invalid array size" );

					// A size of 0 gives an empty array and still counts as present.
					val.text = new DigitalAlarmText[sz];

					for ( int j = 0; j < sz; j++ )
						val.text[j] = unmarshal_DigitalAlarmText( buf );
				}
				break;

			default:
				throw new IOException( "unknown field in message" );
			}
		}

		if ( flags.cardinality() != 10 )
			throw new IOException( "missing required field(s)" );

		return val;
	}

	/**
	 * Only 'di', 'name' and 'description' are required. Every other field is optional and left at
	 * its default when absent.
	 */
	static DeviceInfo unmarshal_DeviceInfo( ByteBuffer buf ) throws IOException
	{
		int len = readLength( buf, 80 );

		if ( len < 0 )
			throw new IOException( "invalid array size" );

		BitSet flags = new BitSet( 3 );
		DeviceInfo val = new DeviceInfo();

		for ( int i = 0; i < len; i += 2 )
		{
			switch ( unmarshal_int16( buf ))
			{
			case -32035:		// 'di' (signed int32)
				flags.set( 0 );
				val.di = unmarshal_int32( buf );
				break;

			case -27876:		// 'name' (string)
				flags.set( 1 );
				val.name = unmarshal_string( buf );
				break;

			case -1748:		// 'description' (string)
				flags.set( 2 );
				val.description = unmarshal_string( buf );
				break;

			// If this field is absent, 'family' is never assigned. A present but empty list gives
			// a zero-length array instead.
			case -9717:		// 'family' (optional array of string)
				{
					int sz = readLength( buf, 80 );

					if ( sz < 0 )
						throw new IOException( "invalid array size" );

					val.family = new String[sz];

					for ( int j = 0; j < sz; j++ )
						val.family[j] = unmarshal_string( buf );
				}
				break;

			case 17492:		// 'status' (struct)
				val.status = unmarshal_Status( buf );
				break;

			case 25791:		// 'control' (struct)
				val.control = unmarshal_Control( buf );
				break;

			// 'setting' and 'reading' have different tags but are both decoded with the Reading
			// layout.
			case 11052:		// 'setting' (struct)
				val.setting = unmarshal_Reading( buf );
				break;

			case -9187:		// 'reading' (struct)
				val.reading = unmarshal_Reading( buf );
				break;

			case 27637:		// 'analogAlarm' (struct)
				val.analogAlarm = unmarshal_AnalogAlarm( buf );
				break;

			case 10720:		// 'digitalAlarm' (struct)
				val.digitalAlarm = unmarshal_DigitalAlarm( buf );
				break;

			default:
				throw new IOException( "unknown field in message" );
			}
		}

		if ( flags.cardinality() != 3 )
			throw new IOException( "missing required field(s)" );

		return val;
	}

	/**
	 * All six fields are required. 'ssdn' is read as binary and 'pv' as a string, both from the
	 * same buffer in the order they arrive.
	 */
	static EpicsEntry unmarshal_EpicsEntry( ByteBuffer buf ) throws IOException
	{
		int len = readLength( buf, 80 );

		if ( len < 0 )
			throw new IOException( "invalid array size" );

		BitSet flags = new BitSet( 6 );
		EpicsEntry val = new EpicsEntry();

		for ( int i = 0; i < len; i += 2 )
		{
			switch ( unmarshal_int16( buf ))
			{
			case -32035:		// 'di' (signed int32)
				flags.set( 0 );
				val.di = unmarshal_int32( buf );
				break;

			case -29963:		// 'pi' (signed int16)
				flags.set( 1 );
				val.pi = unmarshal_int16( buf );
				break;

			case -20484:		// 'ssdn' (binary)
				flags.set( 2 );
				val.ssdn = unmarshal_binary( buf );
				break;

			case -19923:		// 'fld' (signed int32)
				flags.set( 3 );
				val.fld = unmarshal_int32( buf );
				break;

			case -23859:		// 'pv' (string)
				flags.set( 4 );
				val.pv = unmarshal_string( buf );
				break;

			case -13086:		// 'type' (signed int32)
				flags.set( 5 );
				val.type = unmarshal_int32( buf );
				break;

			default:
				throw new IOException( "unknown field in message" );
			}
		}

		if ( flags.cardinality() != 6 )
			throw new IOException( "missing required field(s)" );

		return val;
	}

}
