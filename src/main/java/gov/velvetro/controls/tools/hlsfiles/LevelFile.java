/*
 * Reads a binary ".lev" recording made of a header and then fixed-size records of floats, and can
 * dump it as tab-separated text. A caller opens the file through a constructor and calls
 * readHeader, which fills the channel flags, counts and timing fields. getRecordSize then derives
 * the byte size of one record and the per-kind counts of active channels, which readData and
 * readDataSparse rely on; the list and last-record readers call it themselves. Each record comes
 * back as a five-element Object array: two level arrays, then pressure, roll and pitch arrays.
 * main runs outputSparse for each path given and writes the result beside the input file.
 */
package gov.velvetro.controls.tools.hlsfiles;

import gov.velvetro.controls.tools.converter.ToFromBytes;

import java.io.EOFException;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LevelFile {
/**
 * This method returns the last LevelFile in a directory.
 */
public static LevelFile getLastLevelFile(String directory) throws IOException {
	File dir = new File(directory);
	if(!dir.exists()) return null;
	File[] list = dir.listFiles();
	if(list == null) return null;
	File last = null;
	for(int i=0; i<list.length;i++ ){
		if(list[i].isDirectory()) continue;
		if(!list[i].getName().endsWith(".lev")) continue;
		if(last == null) {
			last = list[i];
			continue;
		}
		// Because of ">=", when two files share a modification time the one met first in listFiles
		// order is kept.
		if(last.lastModified() >=  list[i].lastModified()){
			continue;
		}else{
			last = list[i];
		}
	}
	if(last == null) return null;
	return new LevelFile(last);
}

/**
 * Reads four bytes at the current position and converts them with ToFromBytes. A closed file gives
 * NaN, and readFully throws EOFException if fewer than four bytes remain.
 */
private float readFloat() throws IOException{
	if(raf == null) return Float.NaN;
	byte[] buffer = new byte[Float.SIZE/8];
	raf.readFully(buffer);
	return ToFromBytes.bytes2float(buffer);
}
/**
 * Set by readHeader when the second magic value is found. It decides whether the header holds roll
 * and pitch flags and whether records hold roll and pitch values.
 */
private boolean angles = false;
/**
 * Reads four bytes like readFloat does. A closed file gives Integer.MIN_VALUE instead.
 */
private int readInt() throws IOException{
	if(raf == null) return Integer.MIN_VALUE ;
	byte[] buffer = new byte[Integer.SIZE/8];
	raf.readFully(buffer);
	return ToFromBytes.bytes2int(buffer);
}
private RandomAccessFile raf = null;
private static final int MAGIC = 0x12ABC456;
private static final int ANGLES_MAGIC = 0x13ABC456;

/**
 * Read from the header. The first record starts INTEGER_SIZE bytes after this offset, not at it.
 */
private int dataOffset =-1;
private int numberOfLevelChannels = -1;
private int levelCount = -1;
private int numberOfPressureChannels = -1;
private int nRecords = 0;
/**
 * Set by readHeader: on holds when the stored int is 1, sas when it is 0, pOn for any nonzero
 * value, and rollOn and pitchOn when the value is 1.
 */
private boolean[] on = null;
private boolean[] sas = null;
private boolean[] pOn = null;
private boolean[] rollOn = null;
private boolean[] pitchOn = null;
private float levelTime = Float.NaN;
private float tempBase = Float.NaN;
/**
 * Holds the 18 header bytes decoded with the platform charset. This fits the 18-character pattern
 * of sdf: "MM-dd-yyyy" plus "HH:mm:ss".
 */
private String startTime = null;
private String myPath = null;
public String getMyPath(){ return myPath;}
/**
 * Returns -1 when the file is closed or its length cannot be read, so the result also changes as
 * the file grows.
 */
public long getMyLength() {
	if(raf == null ) return -1;
	try{
		return raf.length();
	}catch (Exception e) {
		return -1;
	}
}
/**
 * Joins the path and the current length, so the key changes whenever the file length changes.
 */
public String getKey() {
	return getMyPath() + ";" + getMyLength(); 
}
public boolean isClosed() { return raf == null; }
/**
 * Can be called more than once, and close errors are ignored. The null handle is what every reader
 * checks to see that the file is closed.
 */
public void close() {
	if(raf != null) 
	try{ raf.close(); }
	catch (Exception e) {}	
	raf = null;
}

/**
 * The file is opened read-only. If it does not exist, myPath and raf both stay null and only a
 * console message is printed.
 */
public LevelFile(File f) {
	if(f.exists()){
		try {
			myPath = f.getAbsolutePath();
			raf = new RandomAccessFile(f, "r");
		} catch (FileNotFoundException e) {
			raf = null;
			e.printStackTrace();
		}
	}else { pln("File " + f.getAbsolutePath() + " does not exists!"); }
}
public LevelFile(String file) {
	this(new File(file));
}
/**
 * Reads in this order: magic, data offset, level count, level on flags, level type flags,
 * levelTime, levelCount, 18 start-time bytes, pressure count, pressure flags, tempBase, and for
 * the angles magic also the roll and pitch flags. An unknown magic value or an IOException closes
 * the file, so every later read returns null or a sentinel.
 */
public void readHeader(){
	if(raf == null) return;
	try {
		raf.seek(0);
		int magic = readInt();
		if(magic != MAGIC && magic != ANGLES_MAGIC ){
			close();
			pln("magic is " + Integer.toHexString(magic) + " Magic is " + Integer.toHexString(MAGIC));
			return;	
		}
		angles = magic == ANGLES_MAGIC;
		dataOffset = readInt();
		numberOfLevelChannels = readInt();
		on = new boolean[numberOfLevelChannels];
		sas = new boolean[numberOfLevelChannels];
		for(int i=0; i<numberOfLevelChannels; i++) on[i] = (readInt() == 1); 
		for(int i=0; i<numberOfLevelChannels; i++) sas[i] = (readInt() == 0); 
		levelTime = readFloat();
		levelCount = readInt();
		byte[] timeChars= new byte[18];
		raf.readFully(timeChars);
		startTime = new String(timeChars);
		numberOfPressureChannels = readInt();
		pOn = new boolean[numberOfPressureChannels];
		for(int i=0; i<numberOfPressureChannels; i++) pOn[i] = (readInt() != 0); 
		tempBase = readFloat();
		if(angles)
		{
			rollOn = new boolean[numberOfLevelChannels];
			pitchOn = new boolean[numberOfLevelChannels];
			for(int i=0; i<numberOfLevelChannels; i++) rollOn[i] = (readInt() == 1); 
			for(int i=0; i<numberOfLevelChannels; i++) pitchOn[i] = (readInt() == 1); 
		}
		// Leaves the position at dataOffset. Each reader still seeks to its own record positions.
		raf.seek(dataOffset);
	} catch (IOException e) {
		e.printStackTrace();
		try{ raf.close(); }
		catch(Exception ee){}
		raf = null;
	}
}


/**
 * Steps from the first record by getRecordSize bytes until the file length. A partial trailing
 * record throws EOFException, which ends the loop and keeps the complete records. Example:
 * dataOffset 100, record size 40, length 230 reads records at 104, 144 and 184, then stops on the
 * 6 leftover bytes. Any other IOException gives null.
 */
public List readAllData(){
	if(raf == null) return null;
	List retList = new ArrayList();
	long dataPointer = dataOffset + INTEGER_SIZE;
	pln("starting from " + Long.toHexString(dataPointer));
	long recordSize = getRecordSize();
	Object[] dataPoint;
	try{
		while( dataPointer < raf.length()){
			raf.seek(dataPointer);
			dataPoint =  readData();
			retList.add(dataPoint);
			dataPointer += recordSize;
		}
	}catch(EOFException e){
		
	} catch (IOException e) {
		e.printStackTrace();
		return null;
	}		
	return retList;
}
/**
 * Written by getRecordSize and read by readData, readDataSparse and the output methods, so they
 * stay stale until it runs again after readHeader.
 */
long levelOnCount = 0;
long pOnCount = 0;
long recSize = 0;
long pitchOnCount =0;
long rollOnCount = 0;
/**
 * Counters are reset first, so repeated calls do not add up. Roll and pitch count only where the
 * level channel is also on. Example: 2 of 3 level channels on, 1 of 4 pressure channels on, roll
 * on for both active channels and pitch on for one gives 2*8 + 4 + 2*4 + 4 = 32 bytes.
 */
public long getRecordSize(){
	recSize = 0;
	levelOnCount = 0;
	pOnCount = 0;
	pitchOnCount = 0;
	rollOnCount = 0;
	for (int i = 0; i < numberOfLevelChannels; i++) {
		if(on[i]== true){
			recSize  = recSize + (Float.SIZE / 8)*2; // two values per level channel
			levelOnCount++;
		}
	}
	for (int i = 0; i < numberOfPressureChannels; i++) {
		if(pOn[i]== true){
			recSize  = recSize + (Float.SIZE / 8); // pressure -- four bytes
			pOnCount++;
		}
	}
	if(angles){
		for (int i = 0; i < numberOfLevelChannels; i++) {
			if(rollOn[i] & on[i]){
				recSize  = recSize + (Float.SIZE / 8); // roll -- four bytes
				rollOnCount++;
			}
		}
		for (int i = 0; i < numberOfLevelChannels; i++) {
			if(pitchOn[i] & on[i]){
				recSize  = recSize + (Float.SIZE / 8); // pitch -- four bytes
				pitchOnCount++;
			}
		}

	}
	return recSize;
}
/**
 * Reads at the current position in the same order that getRecordSize sizes. An array is null when
 * its count is zero, and the count fields come from the last getRecordSize call.
 */
public Object[] readData() throws IOException{
	// one record: two level arrays, then pressure, roll and pitch values of the active channels
	Object[] ret = new Object[] {
		levelOnCount == 0 ? null : new float[(int)levelOnCount],// level one
		levelOnCount == 0 ? null : new float[(int)levelOnCount], // level two
		pOnCount == 0 ? null : new float[(int)pOnCount],
		rollOnCount == 0 ? null : new float[(int)rollOnCount],
		pitchOnCount == 0 ? null : new float[(int)pitchOnCount]
	};
	for (int i = 0; i < levelOnCount; i++) {
		((float[])ret[0])[i] = readFloat();
	}
	for (int i = 0; i < levelOnCount; i++) {
		((float[])ret[1])[i] = readFloat();
	}

	for (int i = 0; i < pOnCount; i++) {
		((float[])ret[2])[i] = readFloat();
	}
	for (int i = 0; i < rollOnCount; i++) {
		((float[])ret[3])[i] = readFloat();
	}
	for (int i = 0; i < pitchOnCount; i++) {
		((float[])ret[4])[i] = readFloat();
	}
	return ret;
}
/**
 * The start is measured back from the end and clamped to the first record. Example: length 1004,
 * record size 100, nPoints 3 reads at 704, 804 and 904. When the clamp applies, the records line
 * up with the start of the data instead.
 */
public List readLastData(int nPoints){
	if(raf == null) return null;
	List retList = new ArrayList();
	long recordSize = getRecordSize();
	long dataPointer;
	try{
		dataPointer = Math.max(raf.length() - nPoints * recordSize, dataOffset + INTEGER_SIZE);
	}catch(Exception e) { return null; }
	pln("starting from " + Long.toHexString(dataPointer));
	Object[] dataPoint;
	try{
		while( dataPointer < raf.length()){
			raf.seek(dataPointer);
			dataPoint =  readData();
			retList.add(dataPoint);
			dataPointer += recordSize;
		}
	}catch(EOFException e){

	} catch (IOException e) {
		return null;
	}		
	return retList;
}
/**
 * Reads one record ending exactly at the file end. If the file is shorter than one record, the
 * negative seek throws IOException, and that gives null, as do a closed file and a short read.
 */
public Object[] readTheLast(){
	if(raf == null) return null;
	long recordSize = getRecordSize();
	long dataPointer;
	try{
		dataPointer = raf.length() - recordSize;
	}catch(Exception e) { return null; }
	Object[] dataPoint;
	try{
			raf.seek(dataPointer);
			dataPoint =  readData();
			return dataPoint;
	}catch(EOFException e){
		return null;
	} catch (IOException e) {
		return null;
	}		
}
/**
 * Consumes the same bytes as readData, because it reads only for active channels and fills the
 * other slots without reading. Roll and pitch arrays stay null for files without angles, because
 * their counts are then zero, so the null rollOn and pitchOn arrays are never touched.
 */
public Object[] readDataSparse() throws IOException{
	// like readData, but arrays span all channels and inactive ones are NaN
	Object[] ret = new Object[] {
		levelOnCount == 0 ? null : new float[numberOfLevelChannels],// level one
		levelOnCount == 0 ? null : new float[numberOfLevelChannels], // level two
		pOnCount == 0 ? null : new float[numberOfPressureChannels],
		rollOnCount == 0 ? null : new float[numberOfLevelChannels],
		pitchOnCount == 0 ? null : new float[numberOfLevelChannels]
	};
	if(ret[0] != null) {
		for (int i = 0; i < numberOfLevelChannels; i++) {
			if(on[i]){
				((float[])ret[0])[i] = readFloat();
			} else {
				((float[])ret[0])[i] = Float.NaN;
			}
		}
	}
	if(ret[1] != null) {	
		for (int i = 0; i < numberOfLevelChannels; i++) {
			if(on[i]){
				((float[])ret[1])[i] = readFloat();
			} else {
				((float[])ret[1])[i] = Float.NaN;
			}
		}
	}
	if(ret[2] != null) {	
		for (int i = 0; i < numberOfPressureChannels; i++) {
			if(pOn[i]){
				((float[])ret[2])[i] = readFloat();
			} else {
				((float[])ret[2])[i] = Float.NaN;
			}
		}
	}
	if(ret[3] != null) {
		for (int i = 0; i < numberOfLevelChannels; i++) {
			if(rollOn[i] && on[i]){
				((float[])ret[3])[i] = readFloat();
			} else {
				((float[])ret[3])[i] = Float.NaN;
			}
		}
	} 
	if(ret[4] != null) {	
		for (int i = 0; i < numberOfLevelChannels; i++) {
			if(pitchOn[i] && on[i]){
				((float[])ret[4])[i] = readFloat();
			} else {
				((float[])ret[4])[i] = Float.NaN;
			}
		}
	}
	return ret;
}

/**
 * Same positioning as readTheLast, but the record is decoded by readDataSparse.
 */
public Object[] readTheLastSparse(){
	if(raf == null) return null;
	long recordSize = getRecordSize();
	long dataPointer;
	try{
		dataPointer = raf.length() - recordSize;
	}catch(Exception e) { return null; }
	Object[] dataPoint;
	try{
			raf.seek(dataPointer);
			dataPoint =  readDataSparse();
			return dataPoint;
	}catch(EOFException e){
		return null;
	} catch (IOException e) {
		return null;
	}		
}
/**
 * Same walk and EOF handling as readAllData, but it returns sparse records. Unlike readAllData, it
 * returns null on IOException without printing the trace.
 */
public List readAllDataSparse(){
	if(raf == null) return null;
	List retList = new ArrayList();
	long dataPointer = dataOffset + INTEGER_SIZE;
	pln("starting from " + Long.toHexString(dataPointer));
	long recordSize = getRecordSize();
	Object[] dataPoint;
	try{
		while( dataPointer < raf.length()){
			raf.seek(dataPointer);
			dataPoint =  readDataSparse();
			retList.add(dataPoint);
			dataPointer += recordSize;
		}
	}catch(EOFException e){
	} catch (IOException e) {
		return null;
	}		
	return retList;
}
/**
 * Same start computation as readLastData, with each record decoded by readDataSparse.
 */
public List readLastDataSparse(int nPoints){
	if(raf == null) return null;
	List retList = new ArrayList();
	long recordSize = getRecordSize();
	long dataPointer;
	try{
		dataPointer = Math.max(raf.length() - nPoints * recordSize, dataOffset + INTEGER_SIZE);
	}catch(Exception e) { return null; }
	pln("starting from " + Long.toHexString(dataPointer));
	Object[] dataPoint;
	try{
		while( dataPointer < raf.length()){
			raf.seek(dataPointer);
			dataPoint =  readDataSparse();
			retList.add(dataPoint);
			dataPointer += recordSize;
		}
	}catch(EOFException e){

	} catch (IOException e) {
		return null;
	}		
	return retList;
}
/**
 * Shared by getStartTime and the output methods to parse the header start time.
 */
private SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yyyyHH:mm:ss");

/**
 * Gives milliseconds between records. Example: levelCount 10 and levelTime 0.5 give 1000*10*0.5 =
 * 5000.
 */
public long getPeriod() {
	return (long) (1000*levelCount * levelTime);
}
/**
 * 
 * @return start time of the file in milliseconds
 */
public long getStartTime(){
	try {
		java.util.Date date = sdf.parse(startTime);
		return date.getTime();
	} catch (Exception e) {
		throw new RuntimeException(e);
	}
}
/**
 * The static form prints to the console. The instance forms below write to a Writer, with or
 * without a trailing "\n".
 */
public static void pln(Object s){ System.out.println(s); }
void pln(Writer s ,String s1) throws IOException {s.write(s1); s.write("\n"); }
void p(Writer s ,String s1) throws IOException {s.write(s1);  }

private static final int INTEGER_SIZE = Integer.SIZE/8;
/**
 * Calls readHeader itself, which rewinds and rereads the header, and then calls getRecordSize to
 * fill the counts it prints. Each record becomes a time stamp with level pairs, then a pressure
 * line, a roll line, a pitch line and a blank line. Any exception prints a stack trace and ends
 * the output at that point.
 */
public void output(Writer out) {
	SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy HH:mm\t");
	try {
		long currentDate;
		readHeader();
		pln(out,"Level file started at " + startTime);
		pln(out,"time between measurements is " + levelTime);
		pln(out,"averaging count is " + levelCount);
		pln(out,"time between points is " +  (levelCount * levelTime) + " seconds");
		getRecordSize();
		pln(out,"There are " + numberOfLevelChannels +" available level channels, " + levelOnCount + " active");
		pln(out,"There are " + numberOfPressureChannels +" available pressure channels, " + pOnCount + " active");
		if(angles){
			pln(out,"There are " + numberOfLevelChannels +" available roll & pitch channels, " + rollOnCount + " rolls active and " + pitchOnCount + " pitch active");
		}
		pln(out,"Level channels:");
		for (int i = 0; i < numberOfLevelChannels; i++) {
			if(on[i]== true){
				pln(out,"level channel " + i + " is on, type=" + ( sas[i] == true ? "sas" : "fogale"));
			} else {
				pln(out,"level channel " + i + " is off");
			}
		}
		for (int i = 0; i < numberOfPressureChannels; i++) {
			if(pOn[i]== true){
				pln(out,"pressure channel " + i + " is on");
			} else {
				pln(out,"pressure channel " + i + " is off");
			}
		}
		if(angles){
			for (int i = 0; i < numberOfLevelChannels; i++) {
				pln(out,"roll channel " + i + " is " + rollOn[i]);
			}
			for (int i = 0; i < numberOfLevelChannels; i++) {
				pln(out,"pitch channel " + i + " is " + pitchOn[i]);
			}
		}
		List data = readAllData();
		if( data == null) {
			pln(out,"Data cannot be read!");
		} else {
			currentDate = sdf.parse(startTime).getTime();
			pln("list size is " + data.size() + " levelOnCount " + levelOnCount);
			String[] header = new String[(int) levelOnCount];
			int hcount = 0;
			for (int i = 0; i < numberOfLevelChannels; i++) {
				if(on[i]){
					header[hcount] = "channel "+ hcount + "\t";
					hcount ++;
				}
			}
			pln(out,"data:");
			while (data.size() > 0) {
				Object[] dp = (Object[])data.remove(0);
				p(out,format.format(new Date(currentDate)));
				for (int j = 0; j < levelOnCount; j++) {
					p(out,((float[])dp[0])[j] + "\t" + ((float[])dp[1])[j] + "\t"); // two elements per record
				}
				pln(out,""); // new line
				for (int j = 0; j < pOnCount; j++) {
					p(out,((float[])dp[2])[j] + "\t"); // one element per record
				}
				pln(out,""); // new line
				for (int j = 0; j < rollOnCount; j++) {
					p(out,((float[])dp[3])[j] + "\t"); // one element per record
				}
				pln(out,""); // new line
				for (int j = 0; j < pitchOnCount; j++) {
					p(out,((float[])dp[4])[j] + "\t"); // one element per record
				}
				pln(out,""); // new line
				pln(out,""); // new line
				// Time stamps start at the parsed start time and advance by the getPeriod amount
				// after each record.
				currentDate += ((long) (1000 * levelCount * levelTime));
			}
		}
	} catch (Exception e) {
		e.printStackTrace();
	}
}

/**
 * Same layout as output, but it has a column for every channel, with NaN in inactive slots. It
 * writes "not defined" when a whole pressure, roll or pitch array is absent.
 */
public void outputSparse(Writer out) {
	SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy HH:mm\t");
	try {
		long currentDate;
		readHeader();
		pln(out,"Level file started at " + startTime);
		pln(out,"time between measurements is " + levelTime);
		pln(out,"averaging count is " + levelCount);
		pln(out,"time between points is " +  (levelCount * levelTime) + " seconds");
		getRecordSize();
		pln(out,"There are " + numberOfLevelChannels +" available level channels, " + levelOnCount + " active");
		pln(out,"There are " + numberOfPressureChannels +" available pressure channels, " + pOnCount + " active");
		if(angles){
			pln(out,"There are " + numberOfLevelChannels +" available roll & pitch channels, " + rollOnCount + " rolls active and " + pitchOnCount + " pitch active");
		}
		pln(out,"Level channels:");
		for (int i = 0; i < numberOfLevelChannels; i++) {
			if(on[i]== true){
				pln(out,"level channel " + i + " is on, type=" + ( sas[i] == true ? "sas" : "fogale"));
			} else {
				pln(out,"level channel " + i + " is off");
			}
		}
		for (int i = 0; i < numberOfPressureChannels; i++) {
			if(pOn[i]== true){
				pln(out,"pressure channel " + i + " is on");
			} else {
				pln(out,"pressure channel " + i + " is off");
			}
		}
		if(angles){
			for (int i = 0; i < numberOfLevelChannels; i++) {
				pln(out,"roll channel " + i + " is " + rollOn[i]);
			}
			for (int i = 0; i < numberOfLevelChannels; i++) {
				pln(out,"pitch channel " + i + " is " + pitchOn[i]);
			}
		}
		List data = readAllDataSparse();
		if( data == null) {
			pln(out,"Data cannot be read!");
		} else {
			currentDate = sdf.parse(startTime).getTime();
			pln("list size is " + data.size() + " levelOnCount " + levelOnCount);
			String[] header = new String[(int) levelOnCount];
			int hcount = 0;
			for (int i = 0; i < numberOfLevelChannels; i++) {
				if(on[i]){
					header[hcount] = "channel "+ hcount + "\t";
					hcount ++;
				}
			}
			pln(out,"data:");
			while (data.size() > 0) {
				Object[] dp = (Object[])data.remove(0);
				p(out,format.format(new Date(currentDate)));
				// Advancing here, before the values are written, does not change this record's
				// stamp, which is already formatted.
				currentDate += ((long) (1000 * levelCount * levelTime));
				for (int j = 0; j < numberOfLevelChannels; j++) {
					p(out,((float[])dp[0])[j] + "\t" + ((float[])dp[1])[j] + "\t"); // two elements per record
				}
				pln(out,""); // new line
				if(dp[2] != null) {
					for (int j = 0; j < numberOfPressureChannels; j++) {
						p(out,((float[])dp[2])[j] + "\t"); // one element per record
					}
				}else{ p(out,"not defined");}
				pln(out,""); // new line
				if(dp[3] != null) {
					for (int j = 0; j < numberOfLevelChannels; j++) {
							p(out,((float[])dp[3])[j] + "\t"); // one element per record
					}
				} else { p(out,"not defined"); }
				pln(out,""); // new line
				if(dp[4] != null) {
					for (int j = 0; j < numberOfLevelChannels; j++) {
						p(out,((float[])dp[4])[j] + "\t"); // one element per record
					}
				} else { p(out,"not defined"); }
				pln(out,""); // new line
				pln(out,""); // new line
			}
		}
	} catch (Exception e) {
		e.printStackTrace();
	}
}
/**
 * Each argument is converted even if opening it failed. The output file is then still created and
 * holds whatever outputSparse managed to write.
 */
public static void main(String[] args) throws IOException {
	if(args == null) return;
	for (int i = 0; i < args.length; i++) {
		System.out.println(args[i]);
		LevelFile lf = new LevelFile(args[i]);
		// Replaces the last three characters with "txt", so "run.lev" becomes "run.txt".
		FileOutputStream writer = new FileOutputStream(args[i].substring(0, args[i].length() - 3) + "txt");
		PrintWriter out = new PrintWriter(writer);
		lf.outputSparse(out);
		lf.close();
		out.close();
	}
}
}
