/*
 * Builds a date-stamped trip table for seventeen bit numbers read on six nodes, then prints it or
 * passes it to SendMailTo and writes a dated file. Titles are read on the first node only, then
 * shortened and padded as the rows are written. The constructor collects all counts into arrays
 * first, and the output step uses only those filled arrays.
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

public class LinacReport {

	int bitnum[] = {0x10f,0x115,0x145,0x11d,0x144,0x11f,0x11e,
			0x110,0x111,0x11b,0x118,0x119,0x131,0x130,
			0x112,0x147,0x11c};

	int nodes[] = {0x611,0x612,0x613,0x614,0x615,0x617};

	String title = new String(
"                         *** LE Binary Trip Report ***\n\n");

	String header = new String(
"Bit#    Title          RF1   RF2   RF3   RF4   RF5   RF7\n");

	String footer = new String(
"\n    Note: Alarm Flag Disable -\n");

	String titles[] = new String[bitnum.length];
	int trips[][] = new int [nodes.length][bitnum.length];
	int flags[][] = new int[nodes.length][bitnum.length];

	public LinacReport(boolean consoleFlag) {

	// titles (all from the first node)
	for(int i=0; i < bitnum.length; ++i) {
		DigitalData data = new DigitalData(nodes[0]);
		titles[i] = data.getTitle(bitnum[i] );
	}

	//trips and flags
	int col = 0;
	// col advances in step with j, so column order follows nodes and the RF labels in the header.
	for(int j=0;j<nodes.length;++j) {
		DigitalData data = new DigitalData(nodes[j]);
		for(int i=0;i<bitnum.length;++i) {
			flags[col][i] = data.getFlags(bitnum[i]);
			// Has to follow getFlags directly, since that call sets the count getTrips returns.
			trips[col][i] = data.getTrips();
		}
		col++;
	}
	
SimpleDateFormat sdf 
  = (SimpleDateFormat) DateFormat.getDateInstance(DateFormat.SHORT);
sdf.applyPattern("MMddyy");
String s = sdf.format(new Date());

	StringBuffer s1 = new StringBuffer();

	s1.append(s + title);
	s1.append(header);

	for(int i=0;i<bitnum.length;++i) {
		s1.append(new String(Integer.toHexString(bitnum[i])).toUpperCase()
			+ ": ");

		// shorten the long titles
		if(titles[i].indexOf("RF1") != -1)
			titles[i] = titles[i].substring(4);
		// Runs after the RF1 cut, so one title can lose both prefixes, first 4 characters and then
		// 3.
		if(titles[i].indexOf("T1") != -1)
			titles[i] = titles[i].substring(3);

		// Pads to 16 characters so the columns line up; a 12-character title gets 4 spaces.
		if(titles[i].length() < 16 ) {
		String s2 = new String("                ");
			s1.append(titles[i] + 
			s2.substring(0,16 - titles[i].length()) + " \t");
		}
		else s1.append(titles[i] + " \t");

		for(int j=0;j<nodes.length;++j) {
			// When the 0x8000 flag is set, the count prints as (trips+1)/2, so 7 becomes 4;
			// otherwise '-' is printed.
			if( (flags[j][i] & 0x8000) == 0x8000) {
			trips[j][i] += 1;
				s1.append(trips[j][i]/2 + "  \t");
			}
			else s1.append("-  \t");
		}
		s1.append("\n");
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
	String filename = "L:\\LEReport" + s;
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

	// Passing "test" prints the table instead of mailing it and writing the file.
	if(args.length > 0 && (args[0].compareTo("test") ==0) )console_flag = true;
	LinacReport lr = new LinacReport(console_flag);

	}

}
