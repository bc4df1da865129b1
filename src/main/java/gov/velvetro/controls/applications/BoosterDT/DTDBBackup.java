package gov.velvetro.controls.applications.BoosterDT;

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

/***************************************************************
 * DTDBBackup contains the necessary methods to backup down time to the
 * database during application startup, and between specified time ranges
 * that are not backed up.
 ***************************************************************/
public class DTDBBackup {

   private String startupBackupDate = "01-JAN-1977-00:00";
   private DTDBAccess dbAccess = new DTDBAccess();
   
   
   /* Methods used for backing up down time at application startup. Finds the last time down time was
    * backed up in the event of a shutdown or unforeseen crash, then gets the down time for
    * the time between the two dates. */
   public void doStartupBackup() {      
      Calendar currentTime = Calendar.getInstance();
      try {
         // getLastBackupTime returns normalDateOutFormat text. It is parsed back and reformatted
         // with acnetDateFormat, the format the log request takes.
         backupDT(BoosterDT.acnetDateFormat.format(
                        BoosterDT.normalDateOutFormat.parse(getLastBackupTime())), 
                        BoosterDT.acnetDateFormat.format(currentTime.getTime()));
      } catch (ParseException e) {
         e.printStackTrace();
         BoosterDT.reportError(e, null, false);
      }
   }
   
   /* Returns the last time down time was backed up */
   public String getLastBackupTime() {
      Calendar currentTime = Calendar.getInstance();
      // Rows before the year 2000 lower bound are never considered.
      ResultSet backupItem = dbAccess.getBackupItem("2000-01-01 00:00:00.0", 
            BoosterDT.sqlDateFormat.format(currentTime.getTime()));
      // Returned when no row is read. doStartupBackup parses this with normalDateOutFormat, so it
      // must stay in that pattern.
      String lastBackupDate = "01/01/1977" + "   " + "00:00:00";
      
      try {
         // The row with the latest start date is used, since the query has no ORDER BY. One minute is
         // added so the next range starts after the stored entry, so a last row at 10:15 gives
         // 10:16.
         Date latestDate = null;
         while (backupItem.next()) {
            Date rowDate = BoosterDT.sqlDateFormat.parse(backupItem.getString("startDate"));
            if (latestDate == null || rowDate.after(latestDate)) {
                 latestDate = rowDate;
                 Calendar lastTime = Calendar.getInstance();
                 lastTime.setTime(rowDate);
                 lastTime.add(Calendar.MINUTE, 1);
                 lastBackupDate = BoosterDT.normalDateOutFormat.format(lastTime.getTime());                
            }        
         }
      } catch (Exception e) {
         e.printStackTrace();
         BoosterDT.reportError(e, null, false);
      }
      return lastBackupDate;
   }
   
   /* Compares the number of backed up entries with the number of lines in the down time log */
   public String validateBackupDB() {
      ResultSet backupItem; 
      Calendar currentTime = Calendar.getInstance();
      
      backupItem = dbAccess.getBackupItem("2000-01-01 00:00:00.0", 
            BoosterDT.sqlDateFormat.format(currentTime.getTime()));
      
      int count = 0;
      int downTimeCount = 0;

      try {
         while (backupItem.next()) {
               count++;
         }
      } catch (Exception e) {
         e.printStackTrace();
         BoosterDT.reportError(e, null, false);
      }
      
      try {
         // Starts at the same 2000 date as the database query, so both counts cover the same span.
         URL url =  new URL("http://downtime.example/cgi-bin/acl.pl?acl=downtime_log/start='01-JAN-2000-" +
         "00:00'/end='" + BoosterDT.acnetDateFormat.format(currentTime.getTime()) + "'/group=booster");
         System.out.println(url.toString());
         URLConnection connection = url.openConnection();
         
         BufferedReader verifyBackupStream = new BufferedReader(
                                             new InputStreamReader(connection.getInputStream()));
         
         while (verifyBackupStream.readLine() != null) {  
            downTimeCount++;
         }
     } catch (MalformedURLException e) {
        e.printStackTrace();
        BoosterDT.reportError(e, null, false);
     } catch (IOException e) {
        e.printStackTrace();
        BoosterDT.reportError(e, null, false);
     } 
     // Only a positive difference, more log lines than stored rows, is reported. The returned text
     // carries the difference of either sign.
     if ((downTimeCount - count) > 0) {
        BoosterDT.reportError(null, "Differences found when validating backup DB:  " 
                              + Integer.toString(downTimeCount - count), false);
     }       
     return "    " +  "Differences found:  " + Integer.toString(downTimeCount - count);
   }
    
   /* Retrieves down time log from Downtime Logger and add them to the SQL backup database. */
   public void backupDT(final String timeRangeMin, final String timeRangeMax) {
           
      // Reset in done(), which runs after the background work ends.
      BoosterDT.progressBar.setIndeterminate(true);
           
      SwingWorker<Vector<String>, Void> worker = new SwingWorker<Vector<String>, Void>(){
         public Vector<String> doInBackground() throws Exception {
            
            Vector<String> downTimesVector = new Vector<String>();
            
             try {
                 URL url =  new URL("http://downtime.example/cgi-bin/acl.pl?acl=downtime_log/start='" 
                                                         + timeRangeMin + "'/end='" + timeRangeMax + "'/group=booster");
                                    
                 System.out.println(url.toString());
                 URLConnection connection = url.openConnection();
                 
                 BufferedReader backupLogStream = new BufferedReader(
                                                     new InputStreamReader(connection.getInputStream()));            
                             
                 String stringBuilder = null;
                 
                 // Lines are fixed-width: date in characters 0 to 11, time in 13 to 21 with ';'
                 // for ':', duration in 22 to 28, system in 30 to 36, and text from 38 on. Each
                 // data line must be at least 38 characters long.
                 while ((stringBuilder = backupLogStream.readLine()) != null) {                    
                     downTimesVector.add(stringBuilder);
                     // A line starting with "No" is taken as the empty-result message and not
                     // stored. All lines, including that one, go into the returned Vector.
                     if (!stringBuilder.startsWith("No")) {
                        if (stringBuilder.length() < 38) {
                           continue;
                        }
                        Date schedDate = null;
                        
                        try {                       
                           schedDate = BoosterDT.acnetDateFormat.parse(stringBuilder.substring(0,12).trim()
                                                                       + "-" + stringBuilder.substring(13,22).trim().replace(";", ":"));
                        } catch (ParseException e) {
                           e.printStackTrace();
                           continue;
                        }
                        
                        dbAccess.addBackupItem(BoosterDT.sqlDateFormat.format(schedDate),
                              stringBuilder.substring(22,29), stringBuilder.substring(30,37), 
                              stringBuilder.substring(38, stringBuilder.length()));                   
                     }
                     else {
                        System.out.println("No entries to add to backup DB.");
                     }
                 }
            } catch (MalformedURLException e) {
               e.printStackTrace();
               BoosterDT.reportError(e, null, false);
            } catch (IOException e) {
               e.printStackTrace();
               BoosterDT.reportError(e, null, false);
            } 
            validateBackupDB();
            return downTimesVector;
         }
         
         // Runs on the event dispatch thread once doInBackground returns or throws. The re-count
         // of the database against the full log runs in doInBackground.
         public void done() {  
            BoosterDT.progressBar.setIndeterminate(false);
         }
      };
      worker.execute();        
   }
     
}
