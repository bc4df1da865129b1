/*
 * Builds a date-stamped, single-column trip table for 36 bit numbers read on node 0x610, then
 * prints it or passes it to SendMailTo and writes a dated file. One DigitalData serves every read.
 * Each loop pass reads the title, then the flags, then the count that getFlags stored.
 */
package gov.velvetro.controls.fe.irm.TripReport;

import gov.velvetro.controls.fe.irm.SendMail.SendMailTo;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

/**
 * This class generates a binary trip report for selected LE devices.
 *
 */

public class PreAccReport {

	int bitnum[] = {
		0x11f,0x11d,0x11b,0x11a,0x119,0x118,0x117,0x116,
		0x115,0x112,0x110,0x30e,0x30d,0x30c,0x19b,0x19a,
		0x199,0x198,0x13f,0x13d,0x13b,0x13a,0x139,0x138,
		0x137,0x136,0x135,0x132,0x130,0x20e,0x20d,0x20c,
		0x19f,0x19e,0x19d,0x19c};

	String title = new String(
"                      *** Binary Trip Report ***\n\n");

	String header = new String(
" Bit#\tTitle        node610\n\n");

	String footer = new String(
"\n    Note: Alarm Flag Disable -\n");


	String titles[] = new String[bitnum.length];
	int flags[] = new int[bitnum.length];
	int trips[] = new int[bitnum.length];


	public PreAccReport(boolean consoleFlag) {

	DigitalData data = new DigitalData(0x610);

	for(int i=0;i<bitnum.length;++i) {
		titles[i] = data.getTitle(bitnum[i]);
		flags[i] = data.getFlags(bitnum[i]);
		// getTrips returns what the getFlags just above read, so this order matters.
		trips[i] = data.getTrips();
	}
	
SimpleDateFormat sdf 
  = (SimpleDateFormat) DateFormat.getDateInstance(DateFormat.SHORT);
sdf.applyPattern("MMddyy");
String s = sdf.format(new Date());

	StringBuffer s1 = new StringBuffer(s + title);
	s1.append(header);

	for(int i=0;i<bitnum.length;++i) {
		s1.append(new String(Integer.toHexString(bitnum[i])).toUpperCase()
			+ ": " + titles[i] + "\t");
		// Each row ends after its one value; '-' means the 0x8000 flag is clear, which the footer
		// calls alarm flag disable.
		if( (flags[i] & 0x8000) == 0x8000) {
			trips[i] += 1;
			// Adds one, keeps the low 11 bits, then halves: a stored count of 0x805 becomes 0x806,
			// is masked to 6, and prints as 3.
			int j = trips[i] & 0x7ff;
			s1.append((j/2) + "\n");		//truncation
		}
		else s1.append("-\n");
	}
	s1.append(footer);

	if(consoleFlag) System.out.print(s1.toString());
	else {

	Vector alist = new Vector();
	alist.addElement("reports1@lab.example");
	alist.addElement("reports2@lab.example");

	SendMailTo mailer = new SendMailTo("smtp.lab.example", 
		alist, "Trip Report", s1.toString());

	// send to file
	String filename = "L:\\PreAccReport" + s;
	// FileWriter overwrites, so a rerun on the same day replaces this file.
	try {
		FileWriter fw = new FileWriter(filename);
		BufferedWriter bw = new BufferedWriter(fw);
		bw.write(s1.toString() );
		bw.close();
	}
	catch (IOException exc) {
		exc.printStackTrace();
	}

	}

	}

	///////////////////////////////////////////////////////////

	public static void main(String[] args) {

	boolean console_flag = false;

	// Only a first argument of "test" sends the table to the console instead.
	if(args.length > 0 && (args[0].compareTo("test") ==0) )console_flag = true;
	PreAccReport lr = new PreAccReport(console_flag);

	}

}
