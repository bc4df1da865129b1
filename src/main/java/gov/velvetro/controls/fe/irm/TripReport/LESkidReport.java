/*
 * Builds a date-stamped trip table for nine nodes whose bit numbers come from one of four blocks,
 * then prints it or passes it to SendMailTo and writes a dated file. bitIndex maps each node to
 * the block it is read from, so one row can read a different bit number on each node. Row labels
 * and titles come from block 3, read on node 0x617. Counts are gathered into arrays first and
 * formatted afterwards.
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

public class LESkidReport {

	int bitnum [][] = {
		{0x240,0x241,0x243,0x244,0x245,0x246,0x247,0x248,
		0x249,0x24a,0x24b,0x24c,0x24d,0x24e,0x24f,0x250,
		0x251,0x252,0x253,0x258,0x259,0x25a,0x25b},

		{0x280,0x281,0x283,0x284,0x285,0x286,0x287,0x288,
		0x289,0x28a,0x28b,0x28c,0x28d,0x28e,0x28f,0x290,
		0x291,0x292,0x293,0x298,0x299,0x29a,0x29b},

		{0x340,0x341,0x343,0x344,0x345,0x346,0x347,0x348,
		0x349,0x34a,0x34b,0x34c,0x34d,0x34e,0x34f,0x350,
		0x351,0x352,0x353,0x358,0x359,0x35a,0x35b},

		{0x200,0x201,0x203,0x204,0x205,0x206,0x207,0x208,
		0x209,0x20a,0x20b,0x20c,0x20d,0x20e,0x20f,0x210,
		0x211,0x212,0x213,0x218,0x219,0x21a,0x21b}
	};

	int nodes[] = {0x610,0x61c,0x611,0x612,0x613,0x614,0x615,0x617,0x61e};
	/**
	 * Holds one entry per node, in the same order as nodes; node 0x612 uses block 1, so its cell
	 * in the row labelled 0x204 reads bit 0x284.
	 */
	int bitIndex[] = {0,0,0,1,1,0,3,3,0};

	String title = new String(
"                         *** LE Water Skid Trip Report ***\n\n");

	String header = new String(
"Bit#\t  Title       \tPRE\tNTF\tRF1\tRF2\tRF3\tRF4\tRF5\tRF7\tHE\n");

	String footer = new String(
"\n    Note: Alarm Flag Disable -\n");

	String titles[] = new String[bitnum[0].length];
	int trips[][] = new int [nodes.length][bitnum[0].length];
	int flags[][] = new int[nodes.length][bitnum[0].length];

	public LESkidReport(boolean consoleFlag) {

	// titles
	for(int i=0; i < bitnum[0].length; ++i) {
		// A fresh DigitalData per title re-reads the node's table addresses on every pass.
		DigitalData data = new DigitalData(nodes[7]);
		titles[i] = data.getTitle(bitnum[bitIndex[7]][i] );
	}

	// trips and flags
	for(int i=0; i < nodes.length; ++i) {
		DigitalData data = new DigitalData(nodes[i]);
		for(int j=0;j<bitnum[0].length;++j) {
			flags[i][j] = data.getFlags(bitnum[bitIndex[i]][j] );
			// Has to follow its getFlags directly, because getTrips returns the count that call
			// stored.
			trips[i][j] = data.getTrips();
		}
	}
	
SimpleDateFormat sdf 
  = (SimpleDateFormat) DateFormat.getDateInstance(DateFormat.SHORT);
sdf.applyPattern("MMddyy");
String s = sdf.format(new Date());

	StringBuffer s1 = new StringBuffer();

	s1.append(s + title);
	s1.append(header);

	for(int i=0;i<bitnum[0].length;++i) {
		s1.append(new String(Integer.toHexString(bitnum[
			bitIndex[7]][i])).toUpperCase() + ": ");

		// Pads titles to 16 characters so the node columns line up; a 10-character title gets 6
		// spaces.
		if(titles[i].length() < 16 ) {
		String s2 = new String("                ");
			s1.append(titles[i] + 
			s2.substring(0,16 - titles[i].length()) + " \t");
		}
		else s1.append(titles[i] + " \t");

		for(int j=0;j<nodes.length;++j) {
			// When the 0x8000 flag is set, the count prints as (trips+1)/2, so 5 becomes 3;
			// otherwise '-' marks alarm flag disable, as the footer says.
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
		alist, "LE Skid Trip Report", s1.toString());

	// send to file
	String filename = "L:\\LESkidReport" + s;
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

	// A first argument of "test" prints the table to the console instead of mailing it and writing
	// the file.
	if(args.length > 0 && (args[0].compareTo("test") ==0) )console_flag = true;
	LESkidReport lr = new LESkidReport(console_flag);

	}

}
