package gov.velvetro.controls.applications.storephysics;

import gov.velvetro.controls.applications.osda.D44Variable;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Fetches T:IRING between two dates and writes it to t_iring.txt with absolute times.
 */
public class GetTevEnergy extends D44Variable {
	
	
	public GetTevEnergy(Date start, Date stop, String node) {
		super();
		try {
			boolean relativeTime = false;
			fetchOnLineData(start, stop, "T:IRING[0:0]", node);		
			System.out.println("Number of entries found for T:IRING: " + getNumberOfValues(0));
			// Fetch and write errors are printed and swallowed, so the object is still created.
			printTable("t_iring.txt", relativeTime);
		}
		catch (Exception ex) {
			System.out.println ("Exception caught: " + ex);
			ex.printStackTrace();
		}			
	}
	/**
	 * Usage:  java GetTevEnergy ["startDate" ["stopDate" ["node"]]] 
	 * dates have the format MM/dd/yyyy
	 * No error is generated (or recovered from) if the date is not correct.
	 * The arguments are able to be parsed in the form which they are collected from
	 * the command line
	 * @param args
	 */
	public final static void main (String[] args) {
		SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss(SSS)");
		String startDate = "01/01/2005";
		String stopDate = "03/01/2006";
		String node = "Arkiv";
		if (args.length > 0) {
			startDate = args[0];
			if (args.length > 1) {
				stopDate = args[1];
				if (args.length > 2) {
					node = args[2];
				}
			}
		}
		try {
			// A midnight suffix is appended so the date matches the parse pattern. The stop day
			// itself is therefore not included.
			Date start = sdf.parse(startDate+" 00:00:00(000)");
			Date stop = sdf.parse(stopDate+" 00:00:00(000)");
			new GetTevEnergy(start, stop, node);	
		}
		catch (Exception e) {
			// A bad date ends the run without fetching, and "All done" is still printed.
			System.out.println("Exception caught: " + e);
		}
		System.out.println("All done");
		System.exit(0);
	}
}
