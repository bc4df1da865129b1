/*
 * Turns CSV lines into MCR_DABBEL script text printed to standard output by filling placeholders
 * in a fixed template. main reads devName,description,tagName lines and fills template. mainOld
 * reads lines with six extra integer fields, plus an optional sensitivity argument, and fills
 * templateOld, where each of eight integers becomes four hex bytes. Blank lines and lines starting
 * with # are skipped, and lines with the wrong field count get a warning and are skipped.
 */
package gov.velvetro.controls.daq.oac.clients.phidgt;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Formatter;

/** Generate MCR_DABBEL device scripts from CSV input
 *
 * 
 */
@SuppressWarnings("unused")
public class Util {
	
	/** 
	 * read a CSV file (devName,description,tagName) and print an MCR_DABBEL script for each entry
	 * @param args - input CSV file name and name of the front end the device is to be built upon
	 * @throws Exception
	 */
	public static void main(String [] args) throws Exception {
		if (args.length<2) {
			System.err.println("Usage: inputCSV frontend");
			System.exit(1);
		}
		
		File file = null;
		BufferedReader reader = null;
		String inputFile = null;
		String devName = "";
		String devDesc = "";
		String tagName;
		if (devName.length()>24) {
			devName = devName.substring(0, 24);
		}
		// This value fills the {ADD_MOD} placeholder at the start of each generated script.
		String action = "ADD"; //"MOD";

		inputFile = args[0];
		file = new File(inputFile);
		reader = new BufferedReader(new FileReader(file));
		String line;
		String frontend = args[1];
		while((line=reader.readLine())!=null){
			line = line.trim();
			if (line.length()==0 || line.startsWith("#")) {
				continue;
			}
			// split drops trailing empty fields, so a line ending in a comma has fewer than 3
			// fields; a comma inside the description gives more than 3, and either line is
			// skipped.
			String[] segs = line.split(",");
			if (segs.length != 3) {
				System.out.println("Warning: nFields must be 3:devName,description,tagName"+"\n"+line);
				continue;
			}
			// The device name is uppercased; the description and tag name are kept as written.
			devName = segs[0].trim().toUpperCase();
			devDesc = segs[1].trim();
			tagName = segs[2].trim();
			String dabbel = buildDabbel(action, devName, devDesc, frontend, tagName);
			System.out.print(dabbel);
		}

		reader.close();
	}

	/** 
	 * read a CSV file with phidget address fields and print an MCR_DABBEL script for each entry
	 * @param args - input CSV file name, name of the front end the phidget is to be built upon, optional sensitivity
	 * @throws Exception
	 */
	public static void mainOld(String [] args) throws Exception {
		if (args.length<2) {
			System.err.println("Usage: inputCSV frontend [sensitivity]");
			System.exit(1);
		}
		
		File file = null;
		BufferedReader reader = null;
		String inputFile = null;
		String devName = "";
		String devDesc = "";
		String tagName;
		if (devName.length()>24) {
			devName = devName.substring(0, 24);
		}
		int[] sensor = new int[8];
		String action = "MOD";

		inputFile = args[0];
		file = new File(inputFile);
		reader = new BufferedReader(new FileReader(file));
		String line;
		String frontend = args[1];
		// The sensitivity stays 4 when the third argument is missing or is not an integer, because
		// the catch swallows both cases.
		int sensitivity = 4;
		try {
			sensitivity = Integer.parseInt(args[2]);
		} catch (Throwable e) {}
		while((line=reader.readLine())!=null){
			line = line.trim();
			if (line.length()==0 || line.startsWith("#")) {
				continue;
			}
			String[] segs = line.split(",");
			// Fields beyond index 8 are ignored. A non-integer in fields 3 to 8 throws
			// NumberFormatException out of mainOld and stops the run.
			if (segs.length < 9) {
				System.out.println("Warning: too few fields: ignored"+"\n"+line);
				continue;
			}
			devName = segs[0].trim().toUpperCase();
			devDesc = segs[1].trim().toUpperCase();
			tagName = segs[2].trim();
			// The sensor slots map in order to {s0} through {s7}: six come from the line, then the
			// sensitivity, then 0.
			sensor[0] = Integer.parseInt(segs[3].trim());
			sensor[1] = Integer.parseInt(segs[4].trim());
			sensor[2] = Integer.parseInt(segs[5].trim());
			sensor[3] = Integer.parseInt(segs[6].trim());
			sensor[4] = Integer.parseInt(segs[7].trim());
			sensor[5] = Integer.parseInt(segs[8].trim());
			sensor[6] = sensitivity;
			sensor[7] = 0;  //non ratiometric
			
			String dabbel = buildDabbelOld(action, devName, devDesc, frontend, sensor);
			System.out.print(dabbel);
		}

		reader.close();
	}

	//declaration of the template MCR_DABBEL script
	private static final StringBuffer template = new StringBuffer();
	static {
		// Each placeholder occurs once in the template, because the builders replace only the
		// first match of each.
		template.append("{ADD_MOD} {devName} ( \"{devDesc}\", {frontend}, , 01FFFFFE, 0, , , \"NOBODY\" )\n");
		template.append("AAMASK (\"MCR+MCRCrewChief\")\n");
		template.append("SSDNHX PRREAD (0022/0000/0000/0000)\n");		
		template.append("PRO PRREAD ( 4, 4, 600)\n");				
		template.append("PDB PRREAD ( \"    \", \"    \", 16, 0, 4, 0, 1, 0)\n");		
		// The Java escapes halve each backslash pair, so the output reads GRP.0.TAG.\\.\ followed
		// by the tag name.
		template.append("FMAP PRREAD ( \"OPC\", \"GRP.0.TAG.\\\\.\\{tagName}\", \"Double\", 0, 1)\n");
		template.append("!\n");
	}
	
	private static final StringBuffer templateOld = new StringBuffer();
	static {
		templateOld.append("{ADD_MOD} {devName} ( \"{devDesc}\", {frontend}, , 01FFFFFE, 0, , , \"NOBODY\" )\n");
		templateOld.append("AAMASK (\"MCR+MCRCrewChief\")\n");
		templateOld.append("SSDNHX PRBCTL (0023/0000/0000/0000)\n");		
		templateOld.append("PRO PRBCTL ( 4, 32, 60, 01, 00, 00, 00, 00, 00, 00, 00, 00, 00, 00, 00,\n");				
		templateOld.append("00, 00, 00, 00, 00, 00, 00, 00, 00, 00, 00, 00, 00, 00, 00,\n");				
		templateOld.append("00, 00, 00, 00, 00)\n");				
		templateOld.append("SSDNHX PRBSTS (0023/0000/0000/0000)\n");		
		templateOld.append("PRO PRBSTS ( 4, 4, 60)\n");				
		templateOld.append("PDB PRBSTS ( 33, 03, 00000001, 00000002, 00000000, 00000000, 4,\n");		
		templateOld.append("0458022E, 0658022E, 00000000, 00000000)\n");				
		templateOld.append("SSDNHX PRREAD (0023/0000/0000/0000)\n");		
		templateOld.append("PRO PRREAD ( 4, 32, 60)\n");				
		templateOld.append("PDB PRREAD ( \"    \", \"    \", 10, 0, 4, 0, 1, 0)\n");		
		templateOld.append("FMAP PRREAD ( \"OPC\", \"phidget\", \"Integer\", 0, 1)\n");
		templateOld.append("SSDNHX PRSET  (0023/0000/0000/0000)\n");		
		templateOld.append("PRO PRSET ( 4, 64, 60,\n");		
		// Each {sN} becomes four hex bytes, so these eight lines carry 32 bytes. They are followed
		// by eight rows of four zero bytes, seven from the loop and a last one without a trailing
		// comma.
		templateOld.append("{s0},\n{s1},\n{s2},\n{s3},\n{s4},\n{s5},\n{s6},\n{s7},\n");		
		for (int i=8; i<15; i++) {
			templateOld.append("00, 00, 00, 00,\n");
		}
		templateOld.append("00, 00, 00, 00\n");
		templateOld.append(" )\n");
		templateOld.append("PDB PRSET  ( \"    \", \"    \", 10, 0, 4, 0, 1, 0)\n");		
		templateOld.append("FMAP PRSET  ( \"OPC\", \"phidget\", \"Integer\", 0, 1)\n");
		templateOld.append("PRO PRDCTL ( 00000001, 0, \"RESET\", \"Reset\")\n");
		templateOld.append("!\n");
	}

	//declaration to be replaced, order is very important
	private static String[] placeHolders = {"ADD_MOD", "devName",  "devDesc",	 "frontend", "tagName" };

	private static String buildDabbel(String mod_add, String devName, String devDesc, String frontend, String tagName) {
		int pos0 = -1;
		int pos1 = -1;
		StringBuffer sb = new StringBuffer(template);
		String[] values = {mod_add, devName, devDesc, frontend, tagName};
		// Each indexOf finds the first match; if a placeholder were absent it would return -1 and
		// replace would throw.
		for (int i=placeHolders.length-1; i>-1; i--) {
			pos0 = sb.indexOf("{"+placeHolders[i]+"}");
			pos1 = pos0 + ("{"+placeHolders[i]+"}").length();
			sb.replace(pos0, pos1, ""+values[i]);
		}
		sb.append("\n");
		return sb.toString();
	}
	
	private static String buildDabbelOld(String mod_add, String devName, String devDesc, String frontend, int[] sensor) {
		int pos0 = -1; //replace pointer to StringBuffer
		int pos1 = -1; //replace pointer to StringBuffer
		StringBuffer sb = new StringBuffer(templateOld);
		for (int i=sensor.length-1; i>-1; i--) {
			pos0 = sb.indexOf("{s"+i+"}");
			// Adding 4 covers "{sN}" exactly, which holds only for single-digit N, that is, the
			// eight indices 0 to 7.
			pos1 = pos0 + 4;
			String hexStr = "";
			byte[] bytes = intTo4bytes(sensor[i]);
			// Example: a sensitivity of 4 gives bytes 04,00,00,00, written as "04, 00, 00, 00". %X
			// on a negative Byte adds 256, so (byte)0xFF prints as FF.
			hexStr = ""+new Formatter().format("%1$02X, %2$02X, %3$02X, %4$02X", bytes[0], bytes[1], bytes[2], bytes[3]);
			sb.replace(pos0, pos1, ""+hexStr);
		}
		String[] values = {mod_add, devName, devDesc, frontend};
		// the old template has no {tagName}, so only the first placeholders are replaced
		for (int i=values.length-1; i>-1; i--) {
			pos0 = sb.indexOf("{"+placeHolders[i]+"}");
			pos1 = pos0 + ("{"+placeHolders[i]+"}").length();
			sb.replace(pos0, pos1, ""+values[i]);
		}
		sb.append("\n");
		return sb.toString();
	}
	
	// little-endian: bytes[0] holds the lowest byte
	private static byte[] intTo4bytes(int data ) {
		// Example: 0x01020304 gives {04, 03, 02, 01}. Masking with 0xFF before each cast keeps one
		// byte per slot.
		byte[] bytes = new byte[4];
		bytes[3] = (byte) ((data >> 24) & 0xFF);  
		bytes[2] = (byte) ((data >> 16) & 0xFF);  
		bytes[1] = (byte) ((data >> 8) & 0xFF);	
		bytes[0] = (byte) (data & 0xFF);
		
		return bytes;
	}
}
