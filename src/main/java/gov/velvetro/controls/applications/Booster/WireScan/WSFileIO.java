/*
 * Reads and writes wire scan data files through one reader and one writer held in fields. For
 * reading, openWSFileForRead comes first. Then readWSFile either returns the whole text, or
 * readWSFileData parses the header and first dataset and readNextWSFileData steps through later
 * datasets. The getters expose the current position and the time/voltage pairs. Writing needs
 * openWSFileForWrite before writeWSFile or writeWSFileFormatted, and closeWSFileWrite flushes the
 * buffered output.
 */
package gov.velvetro.controls.applications.Booster.WireScan;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Scanner;

public class WSFileIO {

	private FileReader in = null;
	private PrintWriter out = null;
	// storage for wire scan data file values from reader
	private double x; // wire position
	/**
	 * The same array is overwritten by each readNextWSFileData call, so a reference taken from
	 * getWSFileDataY changes with it.
	 */
	private double[][] y; // y[][0] = time y[][1] = voltage
	private int numberPoints;
	private double deltaT;
	private String wireName;
	private String dateTaken;
	private String comments;
	private String triggerName;
	private int triggerDelay;
	private int numberPositions;
	private double wireIncrement;
	private int triggerOffset;
	private int smoothPoints;
	private Scanner scanner = null;
	private BufferedReader wsBuffer = null;

	public WSFileIO() {

	}

	public boolean existsWSFile(String wsFileName) {
		return new File(wsFileName).exists();
	}

	public boolean openWSFileForRead(String wsFileName) {

		try {
			in = new FileReader(wsFileName);

		} catch (FileNotFoundException fnf) {
			fnf.printStackTrace();
			return false;
		}
		return true;
	}

	public boolean openWSFileForWrite(String wsFileName) {

		try {
			// FileWriter replaces any existing content, and the BufferedWriter holds output until
			// flush or close.
			out = new PrintWriter(new BufferedWriter(new FileWriter(wsFileName)));

		} catch (IOException fnf) {
			fnf.printStackTrace();
			return false;
		}
		return true;
	}

	public String readWSFile() {

		String s = null;
		BufferedReader buffer = new BufferedReader(in);
		StringBuffer sb = new StringBuffer();

		try {
			while ((s = buffer.readLine()) != null)
				sb.append(s + "\n");
		} catch (IOException fuck) {
			fuck.printStackTrace();
			return null;
		}

		return sb.toString();
	}

	/**
	 * Expects three whole lines (wire, date, comments) and then tokens: trigger name, delay,
	 * positions, increment, point count and time step. A missing or malformed token makes the
	 * Scanner throw rather than return false.
	 */
	public boolean readWSFileData() {
		wsBuffer = new BufferedReader(in);
		scanner = new Scanner(wsBuffer);

		//load values and increment stream
		wireName = scanner.nextLine();
		dateTaken = scanner.nextLine();
		comments = scanner.nextLine();
		triggerName = scanner.next();
		triggerDelay = scanner.nextInt();
		numberPositions = scanner.nextInt();
		wireIncrement = scanner.nextDouble();
		numberPoints = scanner.nextInt();
		deltaT = scanner.nextDouble();

		// Once an int follows, both offset and smoothing points are read, so a file giving only
		// the offset fails at the second read; without them the defaults apply.
		if (scanner.hasNextInt()) {
			triggerOffset = scanner.nextInt();
			smoothPoints = scanner.nextInt();
		} else {
			triggerOffset = 1000;
			smoothPoints = 10;
		}

		// create storage for datafile 
		y = new double[numberPoints][2];

		return readNextWSFileData();

	}

	/**
	 * Skips non-numeric tokens up to the wire position, then reads numberPoints voltages. A false
	 * from the second check still leaves a complete dataset in x and y.
	 */
	public boolean readNextWSFileData() {

		//scan to next number starting with skipping any extraneous text  
		while (scanner.hasNext()) {
			if (scanner.hasNextDouble()) {
				x = scanner.nextDouble();
				break;
			} else {
				scanner.next();
			}
		}
		// check if end of data to make sure no more hanging here
		if (!scanner.hasNext()) {
			return false;
		}

		// read next dataset
		for (int i = 0; i < numberPoints; i++) {
			if (i == 0) {
				y[i][0] = 0.0;
			} else {
				// Times build up from zero: with deltaT 0.5 and three points they are 0.0, 0.5,
				// 1.0.
				y[i][0] = y[i - 1][0] + deltaT;
			}

			y[i][1] = scanner.nextDouble();
		}

		//scan past any extraneous text before the next dataset
		while (scanner.hasNext()) {
			if (scanner.hasNextDouble()) {
				scanner.nextDouble();
			} else {
				break;
			}
		}

		// check if end of data to make sure end of stream cycle   
		if (!scanner.hasNext()) {
			return false;
		}

		return true;

	}

	public double getWSFileDataX() {
		return x;
	}

	public double[][] getWSFileDataY() {
		return y;
	}

	public int getWSFileDataPoints() {
		return numberPoints;
	}

	public double getWSFileDataDeltaT() {
		return deltaT;
	}

	public String getWSFileDataWire() {
		return wireName;
	}

	public String getWSFileDataDate() {
		return dateTaken;
	}

	public String getWSFileDataComments() {
		return comments;
	}

	public String getWSFileDataTrigger() {
		return triggerName;
	}

	public int getWSFileDataDelay() {
		return triggerDelay;
	}

	public int getWSFileDataPositions() {
		return numberPositions;
	}

	public double getWSFileDataIncrement() {
		return wireIncrement;
	}


	public int getWSFileDataOffset() {
		return triggerOffset;
	}

	public int getWSFileDataSmoothPts() {
		return smoothPoints;
	}

	//Used to write WSCan for evaluation
	public void writeWSFile(String record) {
		// Does nothing before openWSFileForWrite or after closeWSFileWrite; PrintWriter reports
		// write errors only through checkError.
		if (out != null) {
			out.print(record);
		}
	}

	public void writeWSFileFormatted(String record, Object... parms) {
		if (out != null) {
			out.format(record, parms);
		}
	}

	public void closeWSFileRead() {
		if (in != null) {
			try {
				in.close();
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}
		}

		in = null;
	}

	public void closeWSFileWrite() {

		if (out != null) {
			out.flush();
			out.close();
		}
		out = null;

	}

}
