package gov.velvetro.controls.tools.publicplots;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FixedTargetPlots {
    private static int gSUCCESS = 0;

    private  Date[] daysEntered;
    private  int [] nPulses;
    private  int [] nBeamPulses;
    private  double[] protons;
    private  Date[] mBdaysEntered;
    private  int [] mBnPulses;
    private  int [] mBnBeamPulses;
    private  double[] mBprotons;
    private  int [] sPulses;
    private  int [] sBeamPulses;
    private  double[] sprotons;
    private  int bdays;
    private  Date[] bdaysEntered;
    private  double[] bBeamPulses;
    private  double[] bprotons;
    private  double[] bprotonsInj;
    private  static SimpleDateFormat dFormat;



	public int createFY05ProtonSummaryTables(String[] fileNames) {

		Date startDay = new Date();
		Date startNuMI = new Date();
		Date startMiniBoone = new Date();
		Date endMiniBoone = new Date();
		Date endDay = new Date();

		try {
			startDay = dFormat.parse("10/01/2003");
			startNuMI = dFormat.parse("10/01/2004");
			startMiniBoone = dFormat.parse("10/01/2005");
		} catch(Exception e) {
			e.printStackTrace();
			return -1;
		}


		try {
			DecimalFormat df = new DecimalFormat("####.0000;-####.0000");
			DecimalFormat df0 = new DecimalFormat("####.00;-####.00");
			SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
			// Every name gets the same tab-separated table with ".xls" appended. An exception on
			// any file returns -1, and later files are never written.
			for( int fidx=0; fidx<fileNames.length; ++fidx) {
				File fout = new File(fileNames[fidx]+".xls");
				FileWriter fw = new FileWriter(fout);

				String s = "\t \t \t Proton Parameters \n";
				fw.write(s,0,s.length());

				s = "\t NuMI Data \t \t \t \t MiniBoone Data \t \t \t \t Pbar Data \t \t \t \t Booster Data \n";
				fw.write(s,0,s.length());

				s= "Date \t Protons(e15)/Hr \t Total Protons(e18) \t Pulses \t Beam Pulses " +
	       		   "\t Protons(e15)/hr \t Total Protons(e18) \t Pulses \t Beam Pulses " +
			   	   "\t Protons(e15)/Hr \t Total Protons(e18) \t Pulses \t Beam Pulses " +
			   	   "\t Protons(e15)/Hr \t Total Protons(e18) \t Beam Pulses " +
			   	   "\t Ave Rep Rate(Hz) \t Ave Efficiency (%) \n";
				fw.write(s,0,s.length());

				// Running totals restart for each file, so every file repeats the same cumulative
				// columns.
				double numI = 0;
				double miniboone = 0;
				double pbar = 0;
				double booster = 0;
				// The last Booster day, bdays-1, is never written. Booster, MiniBoone and Pbar
				// arrays need at least bdays-1 entries; the NuMI arrays need bdays-117.
				for(int day=0; day<(bdays-1); ++day) {

					miniboone += mBprotons[day];
					pbar += sprotons[day];
					booster += bprotons[day];
					double eff = bprotons[day]/bprotonsInj[day];
					// Only 0/0 gives NaN, so a day with no injected and no extracted protons shows
					// 0 efficiency.
					if(Double.isNaN(eff)) eff = 0.0;

					// NuMI arrays start 116 days after the Booster days; before that the NuMI columns stay empty
					if( day < 116) {
						// The five tabs leave the date column followed by four empty NuMI columns,
						// keeping the later columns aligned.
						s = dateFormat.format(bdaysEntered[day]) +
				    		"\t \t \t \t \t " +
				    		df.format(mBprotons[day]/1000.0/24.0) + " \t " + df.format(miniboone) ;
						s +=" \t " + df.format(mBnPulses[day]) + " \t " + df.format(mBnBeamPulses[day]);

				    	s +=" \t " + df.format(sprotons[day]/1000.0/24.0) + " \t " + df.format(pbar) ;
						s +=" \t " + df.format(sPulses[day]) + " \t " + df.format(sBeamPulses[day]);

				    	s +=" \t " + df.format(bprotons[day]/1000.0/24.0) + " \t " + df.format(booster) ;
						// Pulses per day over 86400 seconds give the average rep rate:
						// 432000/24/3600 = 5.0 Hz.
						s +=" \t " + df.format(bBeamPulses[day]) + " \t " + df.format(bBeamPulses[day]/24/3600) ;
						s +=" \t " + df.format(eff) + "\n";
					} else {
						numI += protons[day-116];
	                	s = dateFormat.format(bdaysEntered[day])+ "\t " +
	                	    df.format(protons[day-116]/1000.0/24.0) + " \t " + df.format(numI);
	                	s +=" \t " + df.format(nPulses[day-116]) + " \t " + df.format(nBeamPulses[day-116]);

	                	s +=" \t " + df.format(mBprotons[day]/1000.0/24.0) + " \t " + df.format(miniboone) ;
						s +=" \t " + df.format(mBnPulses[day]) + " \t " + df.format(mBnBeamPulses[day]);

				    	s +=" \t " + df.format(sprotons[day]/1000.0/24.0) + " \t " + df.format(pbar) ;
						s +=" \t " + df.format(sPulses[day]) + " \t " + df.format(sBeamPulses[day]);

				    	s +=" \t " + df.format(bprotons[day]/1000.0/24.0) + " \t " + df.format(booster) ;
						s +=" \t " + df.format(bBeamPulses[day]) + " \t " + df.format(bBeamPulses[day]/24/3600) ;
						s +=" \t " + df.format(eff) + "\n";

						if( 124 == day ) System.out.println("dumping data " + bdaysEntered[day] + " " + daysEntered[day-116] + " " + mBdaysEntered[day]);
						if( 524 == day ) System.out.println("dumping data " + bdaysEntered[day] + " " + daysEntered[day-116] + " " + mBdaysEntered[day]);
				    }
	        		fw.write(s,0,s.length());
				}

				fw.flush();
				fw.close();
				} // for files
		}catch(Exception e) {
			e.printStackTrace();
			return -1;
		}
		return gSUCCESS;
	}



	public static File fetchOnlineFile(String fileName) {
		String urlName = "http://www-plots.example/pbar/FixedTargetPlots/"+fileName;
		try {
			URL url = new URL(urlName);
			URLConnection conn = url.openConnection();
			// Non-HTTP URLs return null without creating a file.
			if( !(conn instanceof HttpURLConnection)) return null;
			((HttpURLConnection)conn).connect();
			// The response code is only printed. An error status makes getInputStream throw, and
			// the method returns null.
			int responseCode = ((HttpURLConnection)conn).getResponseCode();
			System.out.println("url "+urlName+ "\r\n\t response " + responseCode);
			InputStream in = conn.getInputStream();

			// The path is relative to the working directory, and an existing file is overwritten.
			File fout = new File(fileName);
			FileOutputStream fout_ch = new FileOutputStream(fout);
			int ch = 0;
			int cnt = 0;
			while( (ch=in.read()) != -1) {
				// write keeps the low 8 bits, so each byte is copied unchanged.
				fout_ch.write((char)ch);
			}
			in.close();
			fout_ch.close();
			System.out.println("finish download " + fileName );
			return fout;
		} catch(Exception e) {
			e.printStackTrace();
		}
		return null;
	}

}
