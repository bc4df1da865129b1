/*
 * Holds one request as public fields with defaults and converts it to and from three forms.
 * compress and expand make a compact byte array: each field becomes 16-bit words, strings are
 * prefixed with their word count, and each word is stored low byte first. toString and parse make
 * a keyword text form, and parse reads back what toString writes. toByteArray copies the header
 * and script fields into the protocol message chosen by operation and marshals it. compress and
 * expand must list the fields in exactly the same order, because the encoding has no field tags.
 */
package gov.velvetro.controls.tools.acl.connection;

import gov.velvetro.controls.service.proto.AcldProtocol;

import java.io.ByteArrayOutputStream;
import java.util.LinkedList;
import java.util.List;

public class AclRequest
{
	//
	// Mode definitions
	//
	public static final int START     = 1;
	/**
	 * Mode values are written into the encoded request as a single 16-bit word. AclSettings pairs
	 * COMPLETED, CANCEL and CANCELALL with only an ID.
	 */
	public static final int COMPLETED = 2;
	public static final int CANCEL    = 3;
	public static final int CANCELALL = 4;
	// 
	// Operation definitions
	//
	public static final int FLAT      = 1;
	/**
	 * Operation values run from 1 to 3 so that operation - 1 indexes OPERATIONS, the keyword table
	 * in toString and the keyword list in parse.
	 */
	public static final int DATABASE  = 2;
	public static final int EXECUTE   = 3;
	/**
	 * 2962 is 0xB92, which toString writes as "B92" and parse reads back in radix 16.
	 */
	public static final int NODE      = 2962; // default requestor node
	
	/**
	 * Display names in the same order as the operation values.
	 */
	public static final String[] OPERATIONS = {"Flat File", "Database", "Execute"};

	/**
	 * An empty ID is encoded as a single zero length word.
	 */
	public String  aclID             = "";
	public int     mode              = START;					// Acl mode
	public int     operation         = EXECUTE;			// Acl operation
	public String  destinationNode   = "CENTRA";		// Destination callout node
	public String  destinationTask   = "ACLD";			// Destination callout task
	/**
	 * Header and ScriptInfo are inner classes, so each request creates and owns its own instances.
	 */
	public Header  header            = new Header ();
	public ScriptInfo scriptInfo     = new ScriptInfo ();
	

	public class Header
	{
		public String requestorName = "ACLDEV";
		public int    requestorNode = NODE;      // Converted to & from hex when displayed
	}

	public class ScriptInfo
	{
		public String   ACLCode             = "read G:SCTIME";
		public String   defaultDataEvent    = "";
		public boolean  noStaleErrors       = false;
		public boolean  handleArrayDevices  = false;
		public boolean  noSettings          = true;
		public boolean  isPersistent        = false;
		public boolean  wantImmediateReply  = false;
		/**
		 * Empty arrays encode as a count word of 0 and print as nothing between the list brackets.
		 */
		public String[] substituteDevices   = new String[0];
		public String[] substituteStrings   = new String[0];
		public String[] returnSymbols       = {"$_value"};
	}
	
	public AclRequest()
	{ 
	}

	/**
	 * Demonstrates both round trips: compress then expand into a fresh object, and toString then
	 * parse on the same object.
	 */
	public static void main(String args[])
	{
		try
		{
			// We will request and expand an AclRequest
			//
			AclRequest request = new AclRequest();
	
			request.scriptInfo.ACLCode = "1234";
			System.out.println("Req = " + request.scriptInfo.ACLCode);
			System.out.println("Req = " + request.destinationNode);
			System.out.println("Req = " + request.destinationTask);
			System.out.println("Req = " + request.header.requestorName);
			System.out.println("Req = " + Integer.toHexString(request.header.requestorNode));
			// With the default fields the encoding is well over 32 bytes, so the hex dump below
			// stays in range. Negative bytes print as sign-extended ints, for example ffffff92.
			byte[] requestorBytes = request.compress();
			for ( int j = 0; j < 32; j++)
				System.out.print(" " + Integer.toHexString(requestorBytes[j]));
			System.out.println();
			System.out.println("Req len = " + requestorBytes.length);

			AclRequest requestor = new AclRequest();
			requestor.expand(requestorBytes);
			
			System.out.println("Rpy = " + requestor.scriptInfo.ACLCode);
			System.out.println("Rpy = " + requestor.destinationNode);
			System.out.println("Rpy = " + requestor.destinationTask);
			System.out.println("Rpy = " + requestor.header.requestorName);
			System.out.println("Rpy = " + Integer.toHexString(requestor.header.requestorNode));

			System.out.println(request.toString());

			request.scriptInfo.ACLCode = "This works";
			// parse overwrites ACLCode with the code embedded in the text, so "This works" is
			// replaced by "1234".
			request.parse(request.toString());
			
			System.out.println(request.toString());
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	//======================================================================================= encode/decode methods
	
	public byte[] compress()
	{
		try
		{
			// Each entry is one field already turned into words. They are joined at the end so the
			// total length is known before copying.
			List<short[]> bytes = new LinkedList<short[]>();
			
			bytes.add(resolve(aclID));
			// Ints are truncated to 16 bits here. A requestorNode of 0x12345 would be encoded as
			// 0x2345.
			bytes.add(new short[] { (short)mode });
			bytes.add(new short[] { (short)operation });
			bytes.add(resolve(destinationNode));
			bytes.add(resolve(destinationTask));
			bytes.add(resolve(header.requestorName));
			bytes.add(new short[] { (short)header.requestorNode });
			bytes.add(resolve(scriptInfo.ACLCode));
			bytes.add(resolve(scriptInfo.defaultDataEvent));
			// Booleans take one word each, 1 for true and 0 for false, and expand treats any
			// nonzero word as true.
			bytes.add(new short[] { (scriptInfo.noStaleErrors ? (short)1 : (short)0)} );
			bytes.add(new short[] { (scriptInfo.handleArrayDevices ? (short)1 : (short)0)} );
			bytes.add(new short[] { (scriptInfo.noSettings ? (short)1 : (short)0)} );
			bytes.add(new short[] { (scriptInfo.isPersistent ? (short)1 : (short)0)} );
			bytes.add(new short[] { (scriptInfo.wantImmediateReply ? (short)1 : (short)0)} );
			bytes.add(resolve(scriptInfo.substituteDevices));
			bytes.add(resolve(scriptInfo.substituteStrings));
			bytes.add(resolve(scriptInfo.returnSymbols));
			
			// The total word count sizes the flat array. The encoded byte array is twice this
			// length.
			int len = 0;
			for (short[] a : bytes)
				len += a.length;
			
			short[] s = new short[len];
			int index = 0;
			for (short[] a : bytes)
				for (short zz : a)
					s[index++] = zz;
			
			// For example, destinationTask "ACLD" gives words [2, 0x4341, 0x444C], which become
			// bytes 02 00 41 43 4C 44.
			return mapShorts(s);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// On any failure the caller receives an empty array rather than an exception.
			return new byte[0];
		}
	}

	public void expand(byte[] response)
	{
		try
		{
			// This single-element array is a shared read cursor: expandString and expandStrings
			// advance index[0] in place, so every read continues where the previous one stopped.
			int[] index = {0};

			// An odd-length input gives a last word built from a single byte.
			short[] compressed = mapBytes(response);
			
			// Any exception, such as a truncated array or a negative length word, is swallowed by
			// the empty catch. Fields read before the failure keep their new values and the rest
			// keep their old ones.
			aclID = expandString(index, compressed);
			// The word is sign-extended, so mode and operation values above 0x7FFF come back
			// negative.
			mode = compressed[index[0]++];
			operation = compressed[index[0]++];
			destinationNode = expandString(index, compressed);
			destinationTask = expandString(index, compressed);
			header.requestorName = expandString(index, compressed);
			header.requestorNode = compressed[index[0]++];
			scriptInfo.ACLCode = expandString(index, compressed);
			scriptInfo.defaultDataEvent = expandString(index, compressed);
			scriptInfo.noStaleErrors = (compressed[index[0]++] != 0);
			scriptInfo.handleArrayDevices = (compressed[index[0]++] != 0);
			scriptInfo.noSettings = (compressed[index[0]++] != 0);
			scriptInfo.isPersistent = (compressed[index[0]++] != 0);
			scriptInfo.wantImmediateReply = (compressed[index[0]++] != 0);
			scriptInfo.substituteDevices = expandStrings(index, compressed);
			scriptInfo.substituteStrings = expandStrings(index, compressed);
			scriptInfo.returnSymbols = expandStrings(index, compressed);
		}
		catch (Exception e)
		{
		}
	}
	
	//============================================================================================ private methods
	
	private short[] mapBytes(byte[] raw)
	{
		// Rounds up: 5 bytes give 3 words.
		short[] s = new short[raw.length / 2 + (raw.length % 2)];
		
		// When the length is odd, the last word is the lone byte itself, sign-extended by the
		// cast.
		for (int i = 0; i < s.length; i++)
			if ((2 * i + 1) < raw.length)
			{
				byte lsb = raw[2 * i + 0];
				byte msb = raw[2 * i + 1];
				// Adding 256 to a negative byte gives its unsigned value. For example, raw {0x34,
				// (byte)0x92} gives 0x92 * 256 + 0x34 = 0x9234.
				s[i] = (short)(256 * (msb < 0 ? 256 + msb : msb) + (lsb < 0 ? 256 +  lsb : lsb));
			}
			else
				s[i] = (short)raw[2 * i + 0];
		
		return s;
	}

	/**
	 * Reverse of mapBytes, low byte first: 0x1234 -> {0x34, 0x12}.
	 */
	private byte[] mapShorts(short[] array)
	{
		byte[] bytes = new byte[2 * array.length];
		for (int i = 0; i < array.length; i++)
		{
			bytes[2 * i + 0] = (byte)(array[i] & 0xFF);
			// The arithmetic shift fills with sign bits, but the byte cast keeps only bits 8 to
			// 15, so the high byte comes out right for negative words too.
			bytes[2 * i + 1] = (byte)(array[i] >> 8);
		}
		return bytes;
	}
	
	/**
	 * Reads a count word and then that many length-prefixed strings. A zero count gives an empty
	 * array.
	 */
	private String[] expandStrings(int[] index, short[] s)
	{
		short len = s[index[0]++];
		String[] strings = new String[len];
		for (int i = 0; i < strings.length; i++)
			strings[i] = expandString(index, s);
		
		return strings;
	}
	
	private String expandString(int[] index, short[] s)
	{
		// Each word yields two bytes, so the decoded string is always built from 2 * len bytes
		// using the platform default charset.
		short len = s[index[0]++];
		byte[] chars = new byte[2 * len];
		for (int i = 0; i < len; i++)
		{
			byte[] c = resolve(s[index[0]++]);
			chars[2 * i + 0] = c[0];
			chars[2 * i + 1] = c[1];
		}
			
		return new String(chars);
	}
	
	private byte[] resolve(short s)
	{
		// Splits one word low byte first, like mapShorts.
		return new byte[] { (byte)(s & 0xFF), (byte)(s >> 8) };
	}

	private short[] resolve(String string)
	{
		// The string is encoded with the platform default charset. The length prefix counts words,
		// not characters: "ABC" gives 2 words, 0x4241 and 0x0043.
		short[] s = mapBytes(string.getBytes());
		short[] result = new short[s.length + 1];
		result[0] = (short)s.length;
		System.arraycopy(s, 0, result, 1, s.length);
		return result;
	}

	private short[] resolve(String[] strings)
	{
		List<short[]> bytes = new LinkedList<short[]>();
		
		// Count first, then each string with its own length prefix, which matches the order
		// expandStrings reads.
		bytes.add(new short[] { (short)strings.length });
		for (String string : strings)
			bytes.add(resolve(string));

		int len = 0;
		for (short[] a : bytes)
			len += a.length;
		
		short[] s = new short[len];
		int index = 0;
		for (short[] a : bytes)
			for (short zz : a)
				s[index++] = zz;

		return s;
	}
	
	//=========================================================================== Parse/Display methods
	
	/*
	 * FLATFILE IDENTIFIER-ACL
	 *  RETURN-SYMBOLS<<< rdb1,rdb2,rdb3 >>>
	 *  SUBSTITUTE-DEVICES<<< G:TESTDV,Y:TESTD3 >>>
	 *  SUBSTITUTE-STRINGS<<< x,y >>>
	 *  default-data-event,noStaleErrors,noSettings,handleArrayDevices,isPersistent,wantImmediateReply,destination-call-out-node,destination-call-out-task,requestor-node,requestor-name
	 */
	
	public void parse(String requestText)
	{
		try
		{
			// Parses the layout in the comment above. The first three keywords are also the
			// operation keywords, with index i giving operation i + 1. A failure anywhere is
			// swallowed, leaving fields parsed so far changed.
			String[] keywords =
			{
				"FLATFILE",
				"DATABASE",
				"EXECUTE",
				"RETURN-SYMBOLS<<<",
				"SUBSTITUTE-DEVICES<<<",
				"SUBSTITUTE-STRINGS<<<"
			};
			// Only index[0] is used here, as the position of "RETURN-SYMBOLS<<<". It is -1 until
			// an operation keyword matches.
			int[] index = new int[] { -1, -1, -1 };
			int[] length = new int[keywords.length];
			String remaining = "";

			for (int i = 0; i < length.length; i++)
				length[i] = keywords[i].length();
				
			// Find whether a legal operation has been defined
			//
			for (int i = 0; (i < 3) && (index[0] < 0); i++)
				if (requestText.startsWith(keywords[i]))
				{
					// The keywords share no prefix, so at most one matches. The text must start
					// with it, with nothing before.
					operation = i + 1;
					int first = requestText.indexOf(keywords[operation - 1]) + keywords[operation - 1].length();
					int last  = requestText.indexOf(keywords[3]);
					// Everything between the operation keyword and the return-symbols marker,
					// trimmed, becomes the ACL code. For example, "EXECUTE read G:SCTIME
					// RETURN-SYMBOLS<<<" gives "read G:SCTIME".
					String substring = requestText.substring(first, (last == -1 ? requestText.length() : last)).trim();
					scriptInfo.ACLCode = substring;
					index[0] = requestText.indexOf(keywords[3]);
				}
			
			// Throws when no keyword matched or the marker is missing (-1). operation and ACLCode
			// may already have been set when this happens.
			if (index[0] <= 0)
				throw new Exception ("ERROR: Parsing ACL Text");
			else
				remaining = requestText.substring(index[0] + length[3]);

			// Now find whether return symbols have been defined
			//
			index = new int[] { 0, remaining.indexOf(">>>") };
			// remaining starts just after "RETURN-SYMBOLS<<<", so this list runs from offset 0 up
			// to the first ">>>".
			String substring = remaining.substring(index[0], index[1]).trim();
			// Items are split on commas but not trimmed individually, so "a, b" gives "a" and "
			// b".
			if ("".equals(substring))
				scriptInfo.returnSymbols = new String[0];
			else if (substring.indexOf(",") == -1)
				scriptInfo.returnSymbols = new String[] { substring };
			else
				scriptInfo.returnSymbols = substring.split(",");
			// Skips past the three-character ">>>" so the next search starts after this list.
			remaining = remaining.substring(index[1] + 3);

			// Now find whether substitute devices have been defined
			//
			index = new int[] { remaining.indexOf("<<<"), remaining.indexOf(">>>") };
			// Adding 3 skips the "<<<" marker itself. The keyword before it is never checked, only
			// the order of the brackets.
			substring = remaining.substring(index[0] + 3, index[1]).trim();
			if ("".equals(substring))
				scriptInfo.substituteDevices = new String[0];
			else if (substring.indexOf(",") == -1)
				scriptInfo.substituteDevices = new String[] { substring };
			else
				scriptInfo.substituteDevices = substring.split(",");
			remaining = remaining.substring(index[1] + 3);

			// Now find whether substitute strings have been defined
			//
			index = new int[] { remaining.indexOf("<<<"), remaining.indexOf(">>>") };
			substring = remaining.substring(index[0] + 3, index[1]).trim();
			if ("".equals(substring))
				scriptInfo.substituteStrings = new String[0];
			else if (substring.indexOf(",") == -1)
				scriptInfo.substituteStrings = new String[] { substring };
			else
				scriptInfo.substituteStrings = substring.split(",");
			remaining = remaining.substring(index[1] + 3);

			// What remains is the ten comma-separated trailing fields. Fewer parts end parsing
			// with an index error, leaving the earlier fields set.
			String[] parts = remaining.split(",");
			scriptInfo.defaultDataEvent  = parts[0].trim();
			// parseBoolean gives true only for "true" in any letter case. Anything else becomes
			// false.
			scriptInfo.noStaleErrors     = Boolean.parseBoolean(parts[1].trim());
			scriptInfo.noSettings        = Boolean.parseBoolean(parts[2].trim());
			scriptInfo.handleArrayDevices= Boolean.parseBoolean(parts[3].trim());
			scriptInfo.isPersistent      = Boolean.parseBoolean(parts[4].trim());
			scriptInfo.wantImmediateReply= Boolean.parseBoolean(parts[5].trim());
			destinationNode              = parts[6].trim();
			destinationTask              = parts[7].trim();
			// The node is read as hex, matching toString, so "B92" gives 2962.
			header.requestorNode         = Integer.parseInt(parts[8].trim(), 16);
			header.requestorName         = parts[9].trim();
		}
		catch (Exception e)
		{
		}
	}

	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		
		// Any operation outside 1 to 3 throws ArrayIndexOutOfBoundsException here.
		sb.append(new String[] {"FLATFILE ", "DATABASE ", "EXECUTE "} [operation - 1]);
		sb.append(scriptInfo.ACLCode);
		sb.append(" RETURN-SYMBOLS<<< ");
		// Items are joined with bare commas, so an item that itself contains a comma splits in two
		// when parsed back.
		for (int i = 0; i < scriptInfo.returnSymbols.length; i++)
		{
			sb.append(i == 0 ? "" : ",");
			sb.append(scriptInfo.returnSymbols[i]);
		}
		sb.append(" >>>");
		sb.append(" SUBSTITUTE-DEVICES<<< ");
		for (int i = 0; i < scriptInfo.substituteDevices.length; i++)
		{
			sb.append(i == 0 ? "" : ",");
			sb.append(scriptInfo.substituteDevices[i]);
		}
		sb.append(" >>>");
		sb.append(" SUBSTITUTE-STRINGS<<< ");
		for (int i = 0; i < scriptInfo.substituteStrings.length; i++)
		{
			sb.append(i == 0 ? "" : ",");
			sb.append(scriptInfo.substituteStrings[i]);
		}
		sb.append(" >>>");
		sb.append(" ");
		sb.append(scriptInfo.defaultDataEvent);
		sb.append(",");
		sb.append(scriptInfo.noStaleErrors);
		sb.append(",");
		sb.append(scriptInfo.noSettings);
		sb.append(",");
		sb.append(scriptInfo.handleArrayDevices);
		sb.append(",");
		sb.append(scriptInfo.isPersistent);
		sb.append(",");
		sb.append(scriptInfo.wantImmediateReply);
		sb.append(",");
		sb.append(destinationNode);
		sb.append(",");
		sb.append(destinationTask);
		sb.append(",");
		// Written as uppercase hex to match parse's radix 16 read. For example, 2962 becomes
		// "B92".
		sb.append(Integer.toHexString(header.requestorNode).toUpperCase());
		sb.append(",");
		sb.append(header.requestorName);
		
		return sb.toString();
	}
	
	public byte[] toByteArray()
	throws Exception
	{
		try
		{
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			
			// Only the header and script fields are copied. aclID, mode and the destination fields
			// are not part of the protocol message.
			if (operation == FLAT)
			{
				AcldProtocol.Request.ExecuteFlatFile request = new AcldProtocol.Request.ExecuteFlatFile();
				
				// Copy the Acl request into the protocol request
				//
				request.header.requestorName = header.requestorName;
				request.header.requestorNode = header.requestorNode;
				
				request.scriptInfo.ACLCode = scriptInfo.ACLCode;
				request.scriptInfo.defaultDataEvent = scriptInfo.defaultDataEvent;
				request.scriptInfo.noStaleErrors = scriptInfo.noStaleErrors;
				request.scriptInfo.handleArrayDevices = scriptInfo.handleArrayDevices;
				request.scriptInfo.noSettings = scriptInfo.noSettings;
				request.scriptInfo.isPersistent = scriptInfo.isPersistent;
				request.scriptInfo.wantImmediateReply = scriptInfo.wantImmediateReply;
				// The arrays are assigned by reference, so the protocol request shares them with
				// this object.
				request.scriptInfo.substituteDevices = scriptInfo.substituteDevices;
				request.scriptInfo.substituteStrings = scriptInfo.substituteStrings;
				request.scriptInfo.returnSymbols = scriptInfo.returnSymbols;
				
				request.marshal(bos);
			}
			else if (operation == DATABASE)
			{
				AcldProtocol.Request.ExecuteDBFile request = new AcldProtocol.Request.ExecuteDBFile();
				
				// Copy the Acl request into the protocol request
				//
				request.header.requestorName = header.requestorName;
				request.header.requestorNode = header.requestorNode;
				
				request.scriptInfo.ACLCode = scriptInfo.ACLCode;
				request.scriptInfo.defaultDataEvent = scriptInfo.defaultDataEvent;
				request.scriptInfo.noStaleErrors = scriptInfo.noStaleErrors;
				request.scriptInfo.handleArrayDevices = scriptInfo.handleArrayDevices;
				request.scriptInfo.noSettings = scriptInfo.noSettings;
				request.scriptInfo.isPersistent = scriptInfo.isPersistent;
				request.scriptInfo.wantImmediateReply = scriptInfo.wantImmediateReply;
				request.scriptInfo.substituteDevices = scriptInfo.substituteDevices;
				request.scriptInfo.substituteStrings = scriptInfo.substituteStrings;
				request.scriptInfo.returnSymbols = scriptInfo.returnSymbols;
				
				request.marshal(bos);
			}
			else if (operation == EXECUTE)
			{
				AcldProtocol.Request.ExecuteCode request = new AcldProtocol.Request.ExecuteCode();
				
				// Copy the Acl request into the protocol request
				//
				request.header.requestorName = header.requestorName;
				request.header.requestorNode = header.requestorNode;
				
				request.scriptInfo.ACLCode = scriptInfo.ACLCode;
				request.scriptInfo.defaultDataEvent = scriptInfo.defaultDataEvent;
				request.scriptInfo.noStaleErrors = scriptInfo.noStaleErrors;
				request.scriptInfo.handleArrayDevices = scriptInfo.handleArrayDevices;
				request.scriptInfo.noSettings = scriptInfo.noSettings;
				request.scriptInfo.isPersistent = scriptInfo.isPersistent;
				request.scriptInfo.wantImmediateReply = scriptInfo.wantImmediateReply;
				request.scriptInfo.substituteDevices = scriptInfo.substituteDevices;
				request.scriptInfo.substituteStrings = scriptInfo.substituteStrings;
				request.scriptInfo.returnSymbols = scriptInfo.returnSymbols;
				
				request.marshal(bos);
			}

			// Any other operation value writes nothing and returns an empty array.
			return bos.toByteArray();
		}
		catch (Exception e)
		{
			throw e;
		}
	}
}
