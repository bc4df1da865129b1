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

	private Date[] daysEntered;
	private int[] nPulses;
	private int[] nBeamPulses;
	private double[] protons;
	private Date[] mBdaysEntered;
	private int[] mBnPulses;
	private int[] mBnBeamPulses;
	private double[] mBprotons;
	private int[] sPulses;
	private int[] sBeamPulses;
	private double[] sprotons;
	private int bdays;
	private Date[] bdaysEntered;
	private double[] bBeamPulses;
	private double[] bprotons;
	private double[] bprotonsInj;

	private static SimpleDateFormat dFormat;

	public int createFY05ProtonSummaryTables(String outputFileName[]) {
		String fileName;
		File xlsFileOut;
		FileWriter xlsOut;
		Date npFY05Start = new Date();
		Date mbFY05Start = new Date();
		Date sFY05Start = new Date();
		Date bFY05Start = new Date();
		Date bFY05Stop = new Date();
		try {
			// dFormat must be set before this call. A parse failure returns -1 before any file is
			// written.
			npFY05Start = dFormat.parse("10/01/2003");
			mbFY05Start = dFormat.parse("10/01/2004");
			sFY05Start = dFormat.parse("10/01/2005");
		} catch (Exception ex ) {
			ex.printStackTrace();
			return -1;
		}

		// initialize summary matrices
		double protonsFY05[] = new double[22];
		double protonsFY06[] = new double[22];

		try {
			DecimalFormat protonFormat = new DecimalFormat("####.0000;-####.0000");
			DecimalFormat avgFormat = new DecimalFormat("####.00;-####.00");
			SimpleDateFormat format2 = new SimpleDateFormat("MM/dd/yyyy");			
			String outstring;
			// generate formatted files for NP, Minboone and Booster
			for (int nFiles = 0; nFiles < outputFileName.length; nFiles++) {
				fileName = outputFileName[nFiles] + ".xls";
				xlsFileOut = new File(fileName);
				xlsOut = new FileWriter(xlsFileOut);
				outstring = "\t \t \t Proton Parameters \n";
				xlsOut.write(outstring, 0, outstring.length());
				outstring = "\t NuMI Data \t \t \t \t MiniBoone Data \t \t \t \t Pbar Data \t \t \t \t Booster Data \n";
				xlsOut.write(outstring, 0, outstring.length());
				outstring = "Date \t Protons(e15)/Hr \t Total Protons(e18) \t Pulses \t Beam Pulses \t "
						+ "Protons(e15)/hr \t Total Protons(e18) \t Pulses \t Beam Pulses \t "
						+ "Protons(e15)/Hr \t Total Protons(e18) \t Pulses \t Beam Pulses \t "
						+ "Protons(e15)/Hr \t Total Protons(e18) \t Beam Pulses \t Ave Rep Rate(Hz) \t Ave Efficiency (%) \n";
				xlsOut.write(outstring, 0, outstring.length());
				// Running totals restart for every output file, so each file holds the same
				// cumulative columns.
				double protonTotal=0;
				double mBprotonTotal=0;
				double sprotonTotal=0;
				double bprotonTotal=0;
				double ave_eff=0;			
				// end formatting the header
				for (int ndays = 0; ndays < bdays-1 ; ndays++) {				    
					mBprotonTotal+=mBprotons[ndays];
					sprotonTotal+=sprotons[ndays];
					bprotonTotal+=bprotons[ndays];
					// A day with zero injected and zero extracted protons gives 0/0, which is NaN
					// and is written as 0.
					ave_eff=bprotons[ndays]/bprotonsInj[ndays];
					if(java.lang.Double.isNaN(ave_eff)) {
						ave_eff=0;
					}	
					// the first 116 days have no NuMI data
					if(ndays<116) {
						// The five leading tabs leave the NuMI columns empty so the other columns
						// stay aligned.
						outstring=format2.format(bdaysEntered[ndays])+"\t \t \t \t \t "
						+protonFormat.format(mBprotons[ndays]/1000./24.)+" \t "
						+protonFormat.format(mBprotonTotal)+" \t "
						+protonFormat.format(mBnPulses[ndays])+" \t "
						+protonFormat.format(mBnBeamPulses[ndays])+" \t "
						+protonFormat.format(sprotons[ndays]/1000./24.)+" \t "
						+protonFormat.format(sprotonTotal)+" \t "
						+protonFormat.format(sPulses[ndays])+" \t "
						+protonFormat.format(sBeamPulses[ndays])+" \t "	
						+protonFormat.format(bprotons[ndays]/1000./24.)+" \t "
						+protonFormat.format(bprotonTotal)+" \t "
						+protonFormat.format(bBeamPulses[ndays])+" \t "
						+protonFormat.format(bBeamPulses[ndays]/24./3600.)+" \t "						
						+protonFormat.format(ave_eff)+"\n";	
					} else {
					// NuMI arrays start 116 rows later than the others, so row 116 reads
					// protons[0] and row 200 reads protons[84]. They need at least bdays-117
					// entries.
					protonTotal+=protons[ndays-116];
					outstring=format2.format(bdaysEntered[ndays])+"\t "+protonFormat.format(protons[ndays-116]/1000./24.)+" \t "
					+protonFormat.format(protonTotal)+" \t "
					+protonFormat.format(nPulses[ndays-116])+" \t "
					+protonFormat.format(nBeamPulses[ndays-116])+" \t "
					+protonFormat.format(mBprotons[ndays]/1000./24.)+" \t "
					+protonFormat.format(mBprotonTotal)+" \t "
					+protonFormat.format(mBnPulses[ndays])+" \t "
					+protonFormat.format(mBnBeamPulses[ndays])+" \t "
					+protonFormat.format(sprotons[ndays]/1000./24.)+" \t "
					+protonFormat.format(sprotonTotal)+" \t "
					+protonFormat.format(sPulses[ndays])+" \t "
					+protonFormat.format(sBeamPulses[ndays])+" \t "	
					+protonFormat.format(bprotons[ndays]/1000./24.)+" \t "
					+protonFormat.format(bprotonTotal)+" \t "
					+protonFormat.format(bBeamPulses[ndays])+" \t "
					+protonFormat.format(bBeamPulses[ndays]/24./3600.)+" \t "	
					+protonFormat.format(ave_eff)+"\n";	
					// Diagnostic output for two fixed rows. It needs daysEntered to reach index
					// 408.
					if(124==ndays)System.out.println("dumping data "+bdaysEntered[ndays]+" "+daysEntered[ndays-116]+" "+mBdaysEntered[ndays]);
					if(524==ndays)System.out.println("dumping data "+bdaysEntered[ndays]+" "+daysEntered[ndays-116]+" "+mBdaysEntered[ndays]);
					}
					xlsOut.write(outstring, 0, outstring.length());					
				}
				xlsOut.flush();
			xlsOut.close();
			}
		} catch (Exception exc) {
			exc.printStackTrace();
			// Files finished before the failure stay on disk.
			return (-1);
		}
		return gSUCCESS;
	}
	

	public static File fetchOnlineFile(String outputFileName) {
		int  serverResponse = -1;
		URL                url = null;
		URLConnection      urlConnection = null;
		String             urlString = "http://www-plots.example/pbar/FixedTargetPlots/";	
		int character;
		
		FileOutputStream out;
		File xlsFileout = null;
		
		urlString += outputFileName;
		try {
			url = new URL( urlString );			
			urlConnection = url.openConnection(); 		
			// Only HTTP connections are read; any other scheme returns null.
			if( urlConnection instanceof HttpURLConnection ) { 			
				((HttpURLConnection)urlConnection).connect();
			} else {
				return null;
			}			
		
			serverResponse= ((HttpURLConnection)urlConnection).getResponseCode();
			System.out.println( "url "+urlString + "\r\n\t response " + serverResponse  );
			
			// For an HTTP error status this throws, so the method returns null after printing the
			// code.
			InputStream in = urlConnection.getInputStream();
			// The download overwrites any file of the same name in the working directory.
			xlsFileout = new File(outputFileName);
			out = new FileOutputStream(xlsFileout);
			// read returns 0 to 255, and write keeps the low 8 bits, so bytes copy unchanged.
			while((character = in.read()) != -1){
				out.write((char)character);
			}
			in.close();
			out.close();
			System.out.println("finish download "+outputFileName);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return xlsFileout;		     	
	}	
	
}
