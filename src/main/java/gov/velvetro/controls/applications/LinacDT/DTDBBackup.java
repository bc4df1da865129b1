/*
 * Copies downtime log lines from a remote query into the backup table, then checks the copy by
 * comparing counts. doStartupBackup fetches from the minute after the newest stored row up to now.
 * backupDT does the fetch and inserts on a SwingWorker thread, and its done step launches
 * validateBackupDB on another thread. LinacDT's date formats convert between the stored form and
 * the form the query expects.
 */
package gov.velvetro.controls.applications.LinacDT;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.sql.ResultSet;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import javax.swing.SwingWorker;

public class DTDBBackup {
	
	private String startupBackupDate = "01-JAN-1977-00:00";
	private DTDBAccess dbAccess = new DTDBAccess();
	
	public DTDBBackup(){
		
	}
		
	/**
	 * getLastBackupTime's string is parsed with normalDateOutFormat and rendered again in
	 * acnetDateFormat for the query; if it cannot be parsed, the error is reported and no backup
	 * runs.
	 */
	public void doStartupBackup(){
		Calendar cal = Calendar.getInstance();
		//Display error if cannot get date from db
		try {
			backupDT(LinacDT.acnetDateFormat.format(LinacDT.normalDateOutFormat.parse(getLastBackupTime())), 
					LinacDT.acnetDateFormat.format(cal.getTime()));
		} catch (ParseException e) {
			e.printStackTrace();
			LinacDT.reportError(e, null,false);
		}
	}
	
	/**
	 * Takes the latest startDate in the result set and adds one minute; a 05:06 row
	 * gives 05:07. With no rows or on any error, the 1977 default is returned.
	 */
	public String getLastBackupTime(){
		Calendar cal = Calendar.getInstance();
		// Only rows from 2000-01-01 up to now are considered.
		ResultSet result = dbAccess.getBackupItem("2000-01-01 00:00:00.0", LinacDT.sqlDateFormat.format(cal.getTime()));
		String lastBackupTime = "01/01/1977   00:00:00";
		try {
			Date latest = null;
			while (result.next()){
				Date rowDate = LinacDT.sqlDateFormat.parse(result.getString("startDate"));
				// Rows may arrive in any order; only a strictly later date replaces the latest
				// seen so far.
				if (latest == null || rowDate.after(latest)){
					latest = rowDate;
					Calendar tmpCal = Calendar.getInstance();
					tmpCal.setTime(rowDate);
					tmpCal.add(Calendar.MINUTE, 1);
			
					lastBackupTime = LinacDT.normalDateOutFormat.format(tmpCal.getTime());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			LinacDT.reportError(e, null,false);
		}
		return lastBackupTime;
	}
	
	/**
	 * Counts stored backup rows since 2000 and the lines the remote query returns for the same
	 * span, then returns the difference. With 120 lines and 118 rows it reports 2 and returns "
	 * Differences found:  2". A negative difference is returned but not reported.
	 */
	public String validateBackupDB(){
		Calendar cal = Calendar.getInstance();
		ResultSet result = dbAccess.getBackupItem("2000-01-01 00:00:00.0", LinacDT.sqlDateFormat.format(cal.getTime()));
		int dbLength = 0;
		try {
			while (result.next()){
				dbLength ++;
			}
		} catch (Exception e) {
			e.printStackTrace();
			LinacDT.reportError(e,null,false);
		}
		
		int webLength = 0;
		try {
			URL url = new URL("http://downtime.example/cgi-bin/acl.pl?acl=downtime_log" + 
					"/start='01-JAN-2000-00:00'/end='" + 
					LinacDT.acnetDateFormat.format(cal.getTime()) + 
					"'/group=linac");
			System.out.println(url.toString());
			URLConnection urlc = url.openConnection();
			BufferedReader buff = new BufferedReader(new InputStreamReader(urlc.getInputStream()));
			String line;
			
			while( (line = buff.readLine()) != null ) {
				webLength++;
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
			LinacDT.reportError(e,null,false);
		} catch (IOException e) {
			e.printStackTrace();
			LinacDT.reportError(e,null,false);
		}
		
		if (webLength - dbLength > 0){
			LinacDT.reportError(null, "Differences found when validating backup DB:  " + Integer.toString(webLength - dbLength),false);

		}
		return  "    Differences found:  " + Integer.toString(webLength - dbLength);

	}

	
	/**
	 * Runs the fetch off the event thread while the progress bar is indeterminate. Every line goes
	 * into results, and a line starting with "No" is treated as the no-entries message.
	 */
	public void backupDT(String timeRangeMin, String timeRangeMax){
		LinacDT.progressBar.setIndeterminate(true);
		
		SwingWorker<Vector<String>,Void> doWebSearch = new SwingWorker <Vector<String>,Void> (){
			@Override
			public Vector<String> doInBackground() throws Exception {
				URL url;
				String line;
				Vector<String> results = new Vector<String>();
				try {
					url = new URL("http://downtime.example/cgi-bin/acl.pl?acl=downtime_log" + "/start='" +
			 				timeRangeMin + "'/end='" + timeRangeMax + "'/group=linac");
					System.out.println(url.toString());
					URLConnection urlc = url.openConnection();
					BufferedReader buff = new BufferedReader(new InputStreamReader(urlc.getInputStream()));
					
					while( (line = buff.readLine()) != null ) {
						results.add(line);
						if (!line.startsWith("No")){
							// add to db once fields are parsed
							Date dateTime = null;
							try {
								// Characters 0-11 hold the date and 13-21 the time, with ';' in
								// place of ':'; they are joined by '-' for acnetDateFormat, and a
								// line that fails to parse is skipped but stays in results.
								dateTime = LinacDT.acnetDateFormat.parse(line.substring(0,12).trim() +
										"-" + line.substring(13,22).trim().replace(";", ":"));
							} catch (ParseException e) {
								e.printStackTrace();
								continue;
							}
							// The remaining fixed-width fields are characters 22-28 as duration,
							// 30-36 as system and 38 onward as text.
							dbAccess.addBackupItem(LinacDT.sqlDateFormat.format(dateTime), 
												line.substring(22, 29),
												line.substring(30, 37),
												line.substring(38, line.length()));
						} else {
							System.out.println("No entries to add to backup DB.");
						}
					}
				} catch (MalformedURLException e) {
					e.printStackTrace();
					LinacDT.reportError(e,null,false);
				} catch (IOException e) {
					e.printStackTrace();
					LinacDT.reportError(e,null,false);
				}
				return results;
				
			} //end doInBackground
			
			@Override
			public void done(){
                LinacDT.progressBar.setIndeterminate(false);
                new Thread(() -> validateBackupDB()).start();
            }
		};
		doWebSearch.execute();
	}
}
