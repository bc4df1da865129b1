/*
 * Builds a date-stamped trip table for two bit numbers across seven nodes, then prints it or
 * passes it to SendMailTo and writes a dated file. The constructor reads titles from the first
 * node, then flags and counts from every node into arrays. The table text is formatted only after
 * all reads are done.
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

public class PFNReport {

	int KM1 = 0x721;
	int KM2 = 0x722;
	int KM3 = 0x723;
	int KM4 = 0x724;
	int KM5 = 0x725;
	int KM6 = 0x726;
	int KM7 = 0x727;
	int bitnum[] = {0x374,0x377};
	/**
	 * Order has to match the K1 to K7 columns of the header.
	 */
	int nodes[] = {KM1,KM2,KM3,KM4,KM5,KM6,KM7};

	String[] titles = new String[bitnum.length];
	int[][] flags = new int[nodes.length][bitnum.length];
	int[][] trips = new int[nodes.length][bitnum.length];

	String title = new String(
"                             *** PFN Binary Trip Report ***\n\n");

	String header = new String(
" Bit#    Title       \tK1\tK2\tK3\tK4\tK5\tK6\tK7\n\n");

	String footer = new String(
"\n    Note: Alarm Flag Disable -\n");


	public PFNReport(boolean consoleFlag) {

	// Used for the titles, then replaced by one DigitalData per node in the loop below.
	DigitalData data = new DigitalData(nodes[0]);

	for(int i=0;i<bitnum.length;++i) {
		titles[i] = data.getTitle(bitnum[i]);
	}

	for(int j=0;j<nodes.length;++j) {
		data = new DigitalData(nodes[j]);
		for(int i=0;i<bitnum.length;++i) {
			flags[j][i] = data.getFlags(bitnum[i]);
			// Has to follow its getFlags directly, since that call sets the count getTrips
			// returns.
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
			// When the 0x8000 flag is set, the count prints as (trips+1)/2, so 9 shows 5;
			// otherwise '-' marks alarm flag disable.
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
		alist, "Klystron PFN Trip Report", s1.toString());

	// send to file
	String filename = "L:\\PFNReport" + s;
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

	// Only a first argument of "test" sends the table to the console.
	if(args.length > 0 && (args[0].compareTo("test") ==0) )console_flag = true;
	PFNReport lr = new PFNReport(console_flag);

	}

}
