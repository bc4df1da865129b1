/*
 * Builds a date-stamped table of trip counts for fixed bit numbers across ten nodes, then prints
 * it or passes it to SendMailTo and writes a dated file. The constructor first reads every node
 * into the titles, flags and trips arrays, and the text is then built from those arrays alone.
 * Titles are read on one node only, so every column shares the same row labels.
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

public class KlystronReport {

	int KL0 = 0x730;
	int KLV = 0x730;
	int KL1 = 0x731;
	int KL2 = 0x732;
	int KL3 = 0x733;
	int KL4 = 0x734;
	int KL5 = 0x735;
	int KL6 = 0x736;
	int KL7 = 0x737;
	int KLD = 0x73d;
	int KL8 = 0x728;
	int bitnum[] = {			//use KL1 for titles
		0x141,0x142,0x143,0x144,0x145,0x146,0x147,0x148,
		0x149,0x14a,0x14b,0x168,0x169,0x16a,0x16b,0x16c,
		0x16d,0x170,0x198,0x19a,0x19b,0x19c,0x19e,0x1a0,
		0x1a1,0x1a2,0x1a3,0x1a4,0x1a5,0x1a6,0x1a7,0x1a8,
		0x1a9,0x1aa,0x1ab,0x1ac,0x1ae,0x1af,0x1b0,0x1b1,
		0x1b2,0x1b3
};
/**
 * Column order has to match the header labels; flags and trips are sized from this array and
 * indexed by position in it.
 */
int nodes[] = {KL0,KLV,KL1,KL2,KL3,KL4,KL5,KL6,KL7,KLD};

	String[] titles = new String[bitnum.length];
	int[][] flags = new int[nodes.length][bitnum.length];
	int[][] trips = new int[nodes.length][bitnum.length];

	String title = new String(
"                             *** Klystron Binary Trip Report ***\n\n");

	String header = new String(
" Bit#    Title       \tK0\tKV\tK1\tK2\tK3\tK4\tK5\tK6\tK7\tKD\tK8\n\n");

	String footer = new String(
"\n    Note: Alarm Flag Disable -\n");


	public KlystronReport(boolean consoleFlag) {

	DigitalData data = new DigitalData(nodes[2]);

	for(int i=0;i<bitnum.length;++i)  titles[i] = data.getTitle(bitnum[i]);

	for(int j=0;j<nodes.length;++j) {

		data = new DigitalData(nodes[j]);

		for(int i=0;i<bitnum.length;++i) {
			// The column whose node equals KLV reads bit numbers offset by 768 (0x300), so row
			// 0x141 reads bit 0x441 there.
			if(nodes[j] == KLV) flags[j][i] = data.getFlags(bitnum[i] + 768);
			else flags[j][i] = data.getFlags(bitnum[i]);
			// getTrips returns the count stored by the getFlags just above, so these two calls
			// must stay paired and in this order.
			trips[j][i] = data.getTrips();
		}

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
			+ ": " + titles[i] + "\t");

		for(int j=0;j<nodes.length;++j) {
			// When the 0x8000 flag is set, the count prints as (trips+1)/2, so both 3 and 4 show
			// 2; a clear flag prints '-', which the footer names alarm flag disable.
			if( (flags[j][i] & 0x8000) == 0x8000) {
			trips[j][i] += 1;
				s1.append(trips[j][i]/2 + " \t");
			}
			else s1.append("-\t");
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
		alist, "Klystron Trip Report", s1.toString());

	// send to file
	String filename = "L:\\KlyReport" + s;
	// FileWriter overwrites, so a second non-console run on the same day replaces that day's file.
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

	// Only a first argument of "test" sends the table to the console; with no argument, or any
	// other one, it goes to SendMailTo and the file.
	if(args.length > 0 && (args[0].compareTo("test") ==0) )console_flag = true;
	KlystronReport lr = new KlystronReport(console_flag);

	}

}
