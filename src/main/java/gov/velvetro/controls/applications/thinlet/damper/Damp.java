/*
 * Loads damper poll data from a binary file of length-prefixed big-endian int records. It decodes
 * the packed 16-bit FIFO samples for the X, Y and Z axes into per-turn, per-bunch arrays, and
 * writes the records back out. readFile must run first: it fills addrValueHash and sets version
 * from a VERS record. The version decides whether lookups go through the static address/name maps,
 * built once in the static initializer, or use names directly. fillAndFix, or the same loop in
 * main, then pulls each axis's QLT, QLB, QSK, QF0 and QF1 records into fixDamperData, which fills
 * fifoX, fifoY or fifoZ.
 */
package gov.velvetro.controls.applications.thinlet.damper;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

class Damp {

	/**
	 * Maps an address string of 8 uppercase hex digits to a 4-character register name; filled once
	 * by initMap from the static initializer.
	 */
	static HashMap <String,String> addrNameHash;
	/**
	 * Reverse of addrNameHash, name to address, used by the version-1 branches of getSingleValue
	 * and getWholeValue.
	 */
	static HashMap <String,String> nameAddrHash;
	/**
	 * Record values as int arrays, keyed by hex address string for version-1 files or by the
	 * 4-byte name for version 2; null until readFile runs, so every lookup method needs readFile
	 * called first.
	 */
	HashMap <String,Object> addrValueHash = null;

	/**
	 * One decoded buffer per axis, filled by fixDamperData; index 0, 1, 2 means X, Y, Z wherever
	 * the axes arrays are used.
	 */
	dataClass fifoX = new dataClass();
	dataClass fifoY = new dataClass();
	dataClass fifoZ = new dataClass();

	/**
	 * File format version; stays 1 unless readFile meets a VERS record, whose first value then
	 * replaces it.
	 */
	int version = 1;
	
	static {
		// Runs when the class loads, so both maps are ready before readFile or writeFile can use
		// them.
		initMap();
	}
	String nodePrefix = "DD";
	/**
	 * 4 byte address of the version record ("VERS" as an int)
	 */
	public static int versionAddr() {
		// Packs the four characters big-endian, so the result equals the address field of the
		// version header that writeFile emits; bytes 0x56 0x45 0x52 0x53 give 0x56455253.
		return bytes2int("VERS".getBytes(),0);
	}

	// Big-endian 4 bytes to int
	public static int bytes2int(byte[] bytes,int off)
	{

	    // Each shifted byte is masked because Java bytes are signed: a byte 0x80 is -128 and,
	    // unmasked, would set every higher bit of the result. Example: bytes 00 00 01 02 give
	    // 0x0102, which is 258.
	    return (bytes[off+3] & 0xFF) |
	           ((bytes[off+2] << 8) & 0xFF00) |
	           ((bytes[off+1] << 16) & 0xFF0000) |
	           ((bytes[off] << 24) & 0xFF000000);
	}

	public static void int2bytes(byte[] bytes,int off,int input)
	{
	    // Stores the most significant byte at off and the least at off+3, the inverse of
	    // bytes2int; the byte cast keeps only the low 8 bits, so the sign-extending shift of the
	    // top byte does no harm.
	    bytes[off+3] = (byte)(input &  0xFF);
	    bytes[off+2] = (byte)((input & 0xFF00) >> 8);
	    bytes[off+1] = (byte)((input & 0xFF0000) >> 16);
	    bytes[off] = (byte)((input & 0xFF000000) >> 24);
	}

	/**
	 * "Turn resolved dampers data into java objects"
	 * @param filename
	 */
	void readFile(String filename) {
		/* First, read the data into a hashmap
		 * format:
		 *   File is made up of integer[2] prefixes, followed by a variable lenght array of ints
		 *   structure:
		 *   {int(number of elements in array),int (device address),
		 *            int[] elements }
		 *   Device address is a 4-byte address as a 4 char string
		 */
		// Read the whole Damper poll data file into a HashMap, addrValueHash
		
		// Allocate the HashMap and test to see if it worked by printing a representative
		//    value
		String newKey = null;
		
		// A fresh map on every call, so records from an earlier read are dropped.
		addrValueHash = new HashMap<String,Object>();
		try {
			InputStream myFile = new FileInputStream(filename);
			byte intBuffer[];
			intBuffer = new byte[8];
			// Stops at end of file or at any header shorter than 8 bytes; the first header int is
			// the value count, the second the device address.
			while (myFile.read(intBuffer) == 8) {
				// Get the length to save
				int lenread = Damp.bytes2int(intBuffer,0);	
				int devaddr = Damp.bytes2int(intBuffer,4);
	
				int newVal[] = new int[lenread];
				byte buffer[] = new byte[4 * lenread];
				// A truncated body ends reading and keeps the records already stored; a count of
				// zero reads an empty body and stores a zero-length array.
				if (myFile.read(buffer) != 4 * lenread) {	
					break;
				}
				for (int i = 0;i < buffer.length;i += 4) {
					newVal[i/4] = Damp.bytes2int(buffer,i);	
				}
				// The VERS record sets version before its own key is chosen, so in a version-2
				// file it is stored under "VERS" and every later record is keyed by name.
				if (devaddr == Damp.versionAddr()) {
					version = newVal[0];
				}
				if (version >= 2) {
					// Version 2 stores the four address bytes themselves as the name, decoded with
					// the platform charset.
					newKey = new String(intBuffer,4,4);
				} else {
					// Version 1 keys by uppercase hex without leading zeros; every address in
					// initMap starts with 15, so they come out as the same 8 digits, e.g.
					// 0x15040200 gives "15040200".
					newKey = Integer.toHexString(devaddr).toUpperCase();
				}
				addrValueHash.put(newKey,newVal);	
			}
			myFile.close();
		} catch (Exception e) {
			System.out.println("Error opening/reading file " + filename + " Exception: " + e);
		}
		// Spot check that prints the first value of one known record, expecting that record to be
		// in the file.
		if (version == 1) {
			// Hardcode test since we're using XDEN for waveform test anyway
			int theVal[]; 
			theVal = (int [])addrValueHash.get("15040200");			//same as XDEN
			System.out.println("Test: ddxden " +  addrNameHash.get("15040200") +
					" value " + theVal[0]); 
		} else {
			// For version 2, addresses were translated to names at poll time
			// Hardcode test since we're using XDEN for waveform test anyway
			int theVal[]; 
			theVal = (int [])addrValueHash.get("XDEN");			//same as 15040200
			System.out.println("Test: ddxden  value " + theVal[0]); 
		}
	}
	
	/**
	 * "Turn resolved dampers data into a file"
	 * For now just write out the whole hashmap as received.
	 * @param filename
	 */
	void writeFile(String filename) {
		byte byteBuffer[];
		byteBuffer = new byte[4];
		try {
			// The output always opens with a one-value VERS record holding 2, so readFile later
			// keys every record by name, whatever version was read in.
			OutputStream myFile = new FileOutputStream(filename);
	
			Damp.int2bytes(byteBuffer, 0, 1);	   // Write length of version record
			myFile.write(byteBuffer);
			myFile.write("VERS".getBytes());		
			Damp.int2bytes(byteBuffer, 0, 2);	   // Write version number
			myFile.write(byteBuffer); 
			Set<String> keys;

			// Version-2 data is already keyed by name, so every stored record is written,
			// including any VERS record read in. Version 1 walks the known addresses instead:
			// records at unknown addresses are dropped, and known addresses absent from the file
			// are skipped by the null check below.
			if (version >= 2) {
				keys = addrValueHash.keySet();
			} else {
				keys = addrNameHash.keySet();		 // Write ALL damper elements obtained at poll time
			}

			// Iterate through keys for a chance to check additional properties/modify values
			Iterator<String> ki = keys.iterator();
			while (ki.hasNext()) {
				String thisKey = ki.next();
				String devName = null;
				if (version >= 2) {
					devName = thisKey;
				} else {
					devName = addrNameHash.get(thisKey);
				}
				int newVal[] = (int [])addrValueHash.get(thisKey);
				if (newVal != null) {
					int lenread = newVal.length;
					byte valueBuffer[] = new byte[4 * lenread];
					for (int i = 0;i < lenread;i++) {
						Damp.int2bytes(valueBuffer,i * 4,newVal[i]);	
					}
					Damp.int2bytes(byteBuffer, 0, lenread);	// write length to save (4 bytes)
					myFile.write(byteBuffer);
	
					// Every name in initMap has four characters, which keeps each header at the 8
					// bytes readFile expects.
					myFile.write(devName.getBytes());   		// Write name (4 bytes)
					myFile.write(valueBuffer);					
				}
			}
			myFile.close();
		} catch (Exception e) {
			System.out.println("Error opening/writing file " + filename + " Exception: " + e);
		}
	}
	
	// deal with negative signs
	void fixDamperData(int turns, int bunches, int skip, int f0[], int f1[], dataClass output) {
		// Integer division: 1000 turns with skip 1 keep 500 turns; skip 0 keeps them all.
		int turnskip = turns / (skip + 1);
		output.setup(bunches, turnskip);
	
		// Word index shared by both loops and all turns; each turn consumes 2 * bunches words of
		// f0 and of f1, so both arrays need at least 2 * bunches * turnskip words.
		int ii = 0;
	
		for (int iturn = 0; iturn <  turnskip; iturn++){
			int samp = 0;
			int ibunch = 0;
			// samp steps by 4 up to 4 * bunches, so this runs once per bunch: one word from each
			// array gives four raw samples, stored in the turn's four consecutive raw rows.
			while (samp < bunches*4) {
				// The low half is sign-extended by hand: 0xFFFF is 65535, above 32767, so it
				// becomes -1. High halves need no fix because >> on an int keeps the sign, e.g.
				// 0xFFFF0001 >> 16 is -1.
				int x3 = f0[ii]&0x0000FFFF;
				if( x3 > 32767 ) x3 -= 65536;
				int x1 = f0[ii]>>16;
				int x4 = f1[ii]&0x0000FFFF;
				if( x4 > 32767 ) x4 -= 65536;
				int x2 = f1[ii]>>16;
				
				output.raw[4 * iturn][ibunch] = x1;
				output.raw[4 * iturn + 1][ibunch] = x2;
				output.raw[4 * iturn + 2][ibunch] = x3;
				output.raw[4 * iturn + 3][ibunch] = x4;
				samp += 4;
				ibunch += 1;
				ii += 1;
			}
			ibunch = 0;
			// Second block for the same turn, bunches more words: low halves give filter (f0) and
			// Q (f1), high halves give kick (f0) and I (f1).
			while (ibunch < bunches) {
				int x1 = f0[ii]&0x0000FFFF;
				if( x1 > 32767 ) x1 -= 65536;
				int x3 = f0[ii]>>16;
				int x2 = f1[ii]&0x0000FFFF;
				if( x2 > 32767 ) x2 -= 65536;
				int x4 = f1[ii]>>16;
				
				output.filter[iturn][ibunch] = x1;
				output.kick[iturn][ibunch] = x3;
				output.Q[iturn][ibunch] = x2;
				output.I[iturn][ibunch] = x4;
				ibunch += 1;
				ii += 1;
			}
		}
	}
	
	void printAVector(int which[]) {
		for (int ii = 0;ii < which.length;ii++) {
			System.out.println(which[ii]);
		}
	}

	/**
	 * Prints one bunch's column for turns 0 to nt-1.
	 */
	void printInTime(int numbers[][],int nt,int nb,int bunch) {
		for (int turn = 0;turn < nt;turn++) {
			System.out.println(numbers[turn][bunch]);
		}
	}

	/**
	 * Returns how many turns after startturn the value first exceeds 32000, close to the signed
	 * 16-bit top of 32767. With startturn 160 and a first hit at turn 175 the result is 15; with
	 * no hit it is nt - startturn.
	 */
	int timeToMax(int numbers[][],int nt,int nb,int bunch,int startturn) {
		for (int turn = startturn;turn < nt;turn++) {
			if (numbers[turn][bunch] > 32000) {
				return(turn - startturn);
			}
		}
		return(nt - startturn);
	}

	/**
	 * Version 1 maps the name to its hex address first, since values are keyed by address; version
	 * 2 looks the name up directly. The name must be present for the element-0 access to succeed.
	 */
	int getSingleValue(String name) {
		int wholething[];
		if (version == 1) {
			wholething =  (int[])addrValueHash.get(nameAddrHash.get(name));
		} else {
			wholething =  (int[])addrValueHash.get(name);
		}
		return(wholething[0]);
	}
	
	/**
	 * Same lookup as getSingleValue but returns the whole array, or null when the name or its
	 * address has no record.
	 */
	int [] getWholeValue(String name) {
		int wholething[];
		if (version == 1) {
			wholething =  (int[])addrValueHash.get(nameAddrHash.get(name));
		} else {
			wholething =  (int[])addrValueHash.get(name);
		}
		return(wholething);
	}
	
	/**
	 * axis 0, 1 or 2 picks the X, Y or Z prefix for the three timing records.
	 */
	void figureEnvelope(int numbers[][],int nt,int nb,int bunch, int axis, int output[]) {
		String axes[] = {"X","Y","Z"};
		int firstAcq; int firstDamp; int lenDamp;
		firstAcq = getSingleValue(axes[axis] + "Q1T");
		firstDamp = getSingleValue(axes[axis] + "D1T");
		lenDamp = getSingleValue(axes[axis] + "DLT");
		
		// Turns from first acquisition to end of damping: first damp turn 100, length 50 and first
		// acquisition 20 zero 130 entries. A result of zero or less zeroes nothing, and output
		// must hold at least startOff entries.
		int startOff = firstDamp + lenDamp - firstAcq;	// to the nearest turn
		for (int ii = 0; ii < startOff; ii++){
			output[ii] = 0;
		}
	}
	
	/**
	 * Needs readFile first; for each axis it passes the first value of the turn-count, bunch-count
	 * and skip records, plus the two packed FIFO arrays, to fixDamperData.
	 */
	public void fillAndFix() {
		dataClass datavectors[];
		String axes[] = {"X","Y","Z"};
		datavectors = new dataClass[] {fifoX,fifoY,fifoZ};

		for (int ii = 0;ii < 3;ii++) {		// Filter data into x,y, and z dataClasses
			int nturns[] = getWholeValue(axes[ii] + "QLT");
			int nbunches[] = getWholeValue(axes[ii] + "QLB");
			int skip[] = getWholeValue(axes[ii] + "QSK");
			fixDamperData(nturns[0],nbunches[0],skip[0],
					getWholeValue(axes[ii] + "QF0"),
					getWholeValue(axes[ii] + "QF1"),datavectors[ii]);
		}		
	}
	
	/**
	 * Joins the elements' string forms, each followed by CR LF; an empty collection gives an empty
	 * buffer.
	 */
	public static StringBuffer printC1(Collection c1) {
		StringBuffer returnBuffer = new StringBuffer();
		Iterator x = c1.iterator();
		while(x.hasNext()) {
			returnBuffer.append(x.next() + "\r\n");
		}
		return returnBuffer;
	}
	

	public static void main(String args[]) {
		Damp mine = new Damp();	
		System.out.println("mark 0");
		// Reads and writes fixed file names relative to the working directory.
		mine.readFile("damper_poll.dat");
		System.out.println("mark 1");
		
		String axes[];
		axes = new String[] {"X","Y","Z"};

		dataClass datavectors[];
		datavectors = new dataClass[] {mine.fifoX,mine.fifoY,mine.fifoZ};

		// Filter data into x,y, and z dataClasses
		for (int ii = 0;ii < 3;ii++) {
			int nturns[] = mine.getWholeValue(axes[ii] + "QLT");
			int nbunches[] = mine.getWholeValue(axes[ii] + "QLB");
			int skip[] = mine.getWholeValue(axes[ii] + "QSK");

			mine.fixDamperData(nturns[0],nbunches[0],skip[0],
					mine.getWholeValue(axes[ii] + "QF0"),
					mine.getWholeValue(axes[ii] + "QF1"),datavectors[ii]);
		}		

		mine.printAVector(mine.fifoY.I[2]);

		// Print out the average time to max of the damper filter output
		int nturns[] = mine.getWholeValue(axes[2] + "QLT");
		int nbunches[] = mine.getWholeValue(axes[2] + "QLB");
		int nb = nbunches[0];
		int timeMax[] = new int[nb];

		int startturn = 160;		// a decent estimate
		double sum = 0.0;
		// Averages timeToMax over nb bunches of the Y filter output, searching all stored turns
		// from turn 160; nb is the first value of the QLB record read above.
		for (int testi = 0;testi < nb;testi++) {
			timeMax[testi] = mine.timeToMax(mine.fifoY.filter,mine.fifoY.filter.length,nbunches[0],testi,startturn);
			sum += timeMax[testi];
		}
		sum /= nbunches[0];
		System.out.println("average to max is " + sum);

		// write it all back out
		mine.writeFile("damper_poll_out.dat");
	}

	
	// Initialize the map
	static void initMap() {

		// Both maps are rebuilt from empty, so initMap replaces any earlier contents.
		addrNameHash = new HashMap<String,String>();
		nameAddrHash = new HashMap<String,String>();

		// Each address is a four-digit axis base plus a four-digit offset, giving the 8 uppercase
		// hex digits that readFile's version-1 keys take.
		String X_Base = new String("1504");
		String Y_Base = new String("1502");
		String R_Base = new String("1503");
		String Z_Base = new String("1501");

		// Global R2 items
		addrNameHash.put("15000004","CFIS");
		addrNameHash.put("15001048","CMIS");
		addrNameHash.put("15001158","CQSS");
		addrNameHash.put("1500115C","CQR1");
		addrNameHash.put("15001104","CMSS");
	
		// Axis-specific acquisition items
		addrNameHash.put(X_Base + "0200","XDEN");
		addrNameHash.put(Y_Base + "0200","YDEN");
		addrNameHash.put(Z_Base + "0200","ZDEN");
		
		addrNameHash.put(Z_Base + "0224","ZTHP");

		addrNameHash.put(X_Base + "0208","XFIR");
		addrNameHash.put(Y_Base + "0208","YFIR");
		addrNameHash.put(Z_Base + "0208","ZFIR");
		
		addrNameHash.put(X_Base + "020C","XPHA");
		addrNameHash.put(Y_Base + "020C","YPHA");
		addrNameHash.put(Z_Base + "020C","ZPHA");
		
		addrNameHash.put(Z_Base + "0230","ZTC0");
		addrNameHash.put(Z_Base + "0234","ZTC1");

		// FIFO-popped items
		addrNameHash.put(X_Base + "9000","XBBR");	// push
		addrNameHash.put(Y_Base + "9000","YBBR");	// push
		addrNameHash.put(R_Base + "9000","ZBBR");	// push

		addrNameHash.put(X_Base + "0238","XTBA");
		addrNameHash.put(Y_Base + "0238","YTBA");
		addrNameHash.put(Z_Base + "0238","ZTBA");
		
		addrNameHash.put(X_Base + "0240","XD1T");
		addrNameHash.put(Y_Base + "0240","YD1T");
		addrNameHash.put(Z_Base + "0240","ZD1T");

		addrNameHash.put(X_Base + "0244","XDLT");
		addrNameHash.put(Y_Base + "0244","YDLT");
		addrNameHash.put(Z_Base + "0244","ZDLT");
		
		addrNameHash.put(X_Base + "0214","XBK0");
		addrNameHash.put(Y_Base + "0214","YBK0");
		addrNameHash.put(Z_Base + "0214","ZBK0");
		addrNameHash.put(X_Base + "0218","XKDL");
		addrNameHash.put(Y_Base + "0218","YKDL");
		addrNameHash.put(Z_Base + "0218","ZKDL");
		addrNameHash.put(X_Base + "B000","XPEC");
		addrNameHash.put(Y_Base + "B000","YPEC");
		addrNameHash.put(Z_Base + "B000","ZPEC");
		addrNameHash.put(X_Base + "0270","XPEN");
		addrNameHash.put(Y_Base + "0270","YPEN");
		addrNameHash.put(Z_Base + "0270","ZPEN");

		// FIFO-pushed items
		addrNameHash.put(X_Base + "0260","XPTU");
		addrNameHash.put(Y_Base + "0260","YPTU");
		addrNameHash.put(Z_Base + "0260","ZPTU");
		addrNameHash.put(X_Base + "0060","XPTC");
		addrNameHash.put(Y_Base + "0060","YPTC");
		addrNameHash.put(Z_Base + "0060","ZPTC");
		addrNameHash.put(X_Base + "0064","XPBI");
		addrNameHash.put(Y_Base + "0064","YPBI");
		addrNameHash.put(Z_Base + "0064","ZPBI");
		addrNameHash.put(X_Base + "0274","XPGA");
		addrNameHash.put(Y_Base + "0274","YPGA");
		addrNameHash.put(Z_Base + "0274","ZPGA");
		addrNameHash.put(X_Base + "0278","XPMO");
		addrNameHash.put(Y_Base + "0278","YPMO");
		addrNameHash.put(Z_Base + "0278","ZPMO");
		addrNameHash.put(X_Base + "027C","XPXO");
		addrNameHash.put(Y_Base + "027C","YPXO");
		addrNameHash.put(Z_Base + "027C","ZPXO");
		addrNameHash.put(X_Base + "0074","XPAC");
		addrNameHash.put(Y_Base + "0074","YPAC");
		addrNameHash.put(Z_Base + "0074","ZPAC");
		addrNameHash.put(X_Base + "0280","XP1T");
		addrNameHash.put(Y_Base + "0280","YP1T");
		addrNameHash.put(Z_Base + "0280","ZP1T");
		addrNameHash.put(X_Base + "0284","XPLT");
		addrNameHash.put(Y_Base + "0284","YPLT");
		addrNameHash.put(Z_Base + "0284","ZPLT");
		addrNameHash.put(X_Base + "0288","XP1B");
		addrNameHash.put(Y_Base + "0288","YP1B");
		addrNameHash.put(Z_Base + "0288","ZP1B");
		addrNameHash.put(X_Base + "028C","XPLB");
		addrNameHash.put(Y_Base + "028C","YPLB");
		addrNameHash.put(Z_Base + "028C","ZPLB");
		addrNameHash.put(X_Base + "0078","XPAT");
		addrNameHash.put(Y_Base + "0078","YPAT");
		addrNameHash.put(Z_Base + "0078","ZPAT");
		
		// Bunch history FIFO items
		
		addrNameHash.put(X_Base + "0018","XQRS");
		addrNameHash.put(Y_Base + "0018","YQRS");
		addrNameHash.put(Z_Base + "0018","ZQRS");
		addrNameHash.put(R_Base + "0018","RQRS");

		addrNameHash.put(X_Base + "0118","XFW0");		
		addrNameHash.put(Y_Base + "0118","YFW0");
		addrNameHash.put(Z_Base + "0118","ZFW0");
		addrNameHash.put(R_Base + "0118","RFW0");		

		addrNameHash.put(X_Base + "011C","XFW1");		
		addrNameHash.put(Y_Base + "011C","YFW1");
		addrNameHash.put(Z_Base + "011C","ZFW1");
		addrNameHash.put(R_Base + "011C","RFW1");
	
		addrNameHash.put(X_Base + "026C","XQM1");
		addrNameHash.put(Y_Base + "026C","YQM1");
		addrNameHash.put(Z_Base + "026C","ZQM1");
		addrNameHash.put(R_Base + "026C","RQM1");

		addrNameHash.put(X_Base + "0254","XQ1T");
		addrNameHash.put(Y_Base + "0254","YQ1T");
		addrNameHash.put(Z_Base + "0254","ZQ1T");
		addrNameHash.put(R_Base + "0254","RQ1T");

		addrNameHash.put(X_Base + "0258","XQLT");
		addrNameHash.put(Y_Base + "0258","YQLT");
		addrNameHash.put(Z_Base + "0258","ZQLT");
		addrNameHash.put(R_Base + "0258","RQLT");

		addrNameHash.put(X_Base + "025C","XQSK");
		addrNameHash.put(Y_Base + "025C","YQSK");
		addrNameHash.put(Z_Base + "025C","ZQSK");
		addrNameHash.put(R_Base + "025C","RQSK");

		addrNameHash.put(X_Base + "0248","XQ1B");
		addrNameHash.put(Y_Base + "0248","YQ1B");
		addrNameHash.put(Z_Base + "0248","ZQ1B");
		addrNameHash.put(R_Base + "0248","RQ1B");

		addrNameHash.put(X_Base + "024C","XQLB");
		addrNameHash.put(Y_Base + "024C","YQLB");
		addrNameHash.put(Z_Base + "024C","ZQLB");
		addrNameHash.put(R_Base + "024C","RQLB");

		addrNameHash.put(X_Base + "001C","XQTC");
		addrNameHash.put(Y_Base + "001C","YQTC");
		addrNameHash.put(Z_Base + "001C","ZQTC");
		addrNameHash.put(R_Base + "001C","RQTC");

		addrNameHash.put(X_Base + "0008","XQWC");
		addrNameHash.put(Y_Base + "0008","YQWC");
		addrNameHash.put(Z_Base + "0008","ZQWC");
		addrNameHash.put(R_Base + "0008","RQWC");

		// Despite the name, these are on the resolver, not the
		//  Master Controller
		addrNameHash.put("15800000","ZQF0");
		addrNameHash.put("15A00000","YQF0");
		addrNameHash.put("15C00000","RQF0");
		addrNameHash.put("15E00000","XQF0");
		
		addrNameHash.put("15900000","ZQF1");
		addrNameHash.put("15B00000","YQF1");
		addrNameHash.put("15D00000","RQF1");
		addrNameHash.put("15F00000","XQF1");

		// For naming/consistency of reading and writing
		// Make it 1-1/onto by creating a reverse map
		Set<String> keys = addrNameHash.keySet();
		Collection<String> values = addrNameHash.values();

		Iterator<String> ki = keys.iterator();
		Iterator<String> vi = values.iterator();

		while (ki.hasNext()) {
			nameAddrHash.put(vi.next(),ki.next());
		}		
	}
	
	/**
	 * One axis's decoded samples, each array indexed [turn][bunch]; all stay null until setup
	 * runs.
	 */
	class dataClass {
		int raw[][];			//raw data, depending on acquisition mode

		int kick[][];			//kick data
		int filter[][];			//filter output data (mostly interesting part)
		int I[][];				//I (in-phase) data
		int Q[][];				//Q (quadrature) data
		
		void setup(int bunches,int turns) {
			// raw gets four rows per turn because each bunch word yields four samples; calling
			// setup again replaces every array.
			raw = new int[4 * turns][bunches];
			
			filter = new int[turns][bunches];
			kick = new int[turns][bunches];
			Q = new int[turns][bunches];
			I = new int[turns][bunches];
		}
	}
}
