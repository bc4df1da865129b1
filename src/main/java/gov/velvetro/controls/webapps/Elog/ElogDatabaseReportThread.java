/*
 * Runs a loop that wakes once a minute and, when the day of week, hour and minute match the
 * configured schedule, emails Elog table statistics as an HTML table. run drives the loop.
 * isReportTime compares the clock with the days, hour and minute set in the constructor.
 * sendReport builds the body from Elog.getTableStatistics and sends it through JavaMail. A failure
 * while sending sets the interrupt flag, which ends the loop at its next sleep, so one error stops
 * all later reports.
 */
package gov.velvetro.controls.webapps.Elog;

import gov.velvetro.controls.webapps.Elog.Threads.ElogThread;

import gov.velvetro.controls.db.CachedResultSet;

import java.io.UnsupportedEncodingException;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

class ElogDatabaseReportThread extends ElogThread{
   private static final long serialVersionUID= 1L;
   
   private final Logger logger= Logger.getLogger(ElogDatabaseReportThread.class.getName());

   /**
    * Each value is compared with Calendar.DAY_OF_WEEK, where Sunday is 1 and Saturday is 7; a
    * match on any entry, together with hour and minute, triggers a report.
    */
   private int[] days;
   /**
    * Compared with Calendar.HOUR_OF_DAY, so it is 0 to 23 in 24-hour time.
    */
   private int hour;
   private int minute;
   private String fromEmailAddress;
   /**
    * Each entry becomes a TO recipient; entries that fail address parsing are logged and skipped.
    */
   private String[] toEmailAddresses;
   /**
    * Formats the report timestamp in the local time zone; it is only used inside the synchronized
    * sendReport.
    */
   private DateFormat dateFormat= new SimpleDateFormat("EEE MMM dd yyyy HH:mm:ss");

   /**
    * Constructor for ElogDatabaseReportThread.
    */
   public ElogDatabaseReportThread(String name, int[] days, int hour, int minute, String fromEmailAddress, String[] toEmailAddresses){
      super(name);

      this.days= days;
      this.hour= hour;
      this.minute= minute;
      this.fromEmailAddress= fromEmailAddress;
      this.toEmailAddresses= toEmailAddresses;

      logger.config("From Email Address: " + fromEmailAddress + ", To Email Addresses: " + Arrays.toString(toEmailAddresses) + ", Days: " + Arrays.toString(days) + ", Hour: " + hour + ", Minute: " + minute + ".");
      logger.info("Initialized.");
   }

   /*
    * @see java.lang.Runnable#run()
    */
   @Override
   public void run(){
      super.run();

      logger.info("Started.");

      try{
         // The loop usually ends through InterruptedException from the sleep below when the thread
         // is interrupted while waiting, rather than through this check.
         while(!Thread.currentThread().isInterrupted()){
            if(isReportTime()){
               try{
                  sendReport();
                  logger.info("Report sent.");
               }catch(Exception e){
                  // Setting the interrupt flag makes the next Thread.sleep throw
                  // InterruptedException at once, so run logs Interrupted and returns without
                  // retrying the report.
                  logger.log(Level.WARNING, "Exception occured while trying to send report.", e);

                  // Exit from the thread
                  Thread.currentThread().interrupt();
               }
            }

            // Sleep for 60 seconds
            Thread.sleep(60 * 1000);
         }
      }catch(InterruptedException e){
         // Reached on an interrupt from the pool shutdown or from a send failure; returning here
         // ends the task.
         logger.info("Interrupted.");
      }
   }

   /**
    * Reads the local time once and returns true when any entry of days equals today's DAY_OF_WEEK
    * and hour and minute both match. For example, days {2, 4}, hour 8 and minute 30 match Monday
    * and Wednesday from 08:30:00 to 08:30:59. An empty days array never matches.
    */
   private boolean isReportTime(){
      Calendar calendar= Calendar.getInstance();

      for(int day: days){
         if(day == calendar.get(Calendar.DAY_OF_WEEK) && hour == calendar.get(Calendar.HOUR_OF_DAY) && minute == calendar.get(Calendar.MINUTE))
            return true;
      }

      return false;
   }

   /**
    * SQLException comes from the statistics query, UnsupportedEncodingException from building the
    * sender address with the display name Elog, and MessagingException from building or sending
    * the message; run catches all of them.
    */
   private synchronized void sendReport() throws SQLException, MessagingException, UnsupportedEncodingException{
      StringBuilder email= new StringBuilder("<html><body>" + "Elog database statistics as of " + dateFormat.format(new Date()) + "<hr>" + "<br/>");

      CachedResultSet rs= Elog.getTableStatistics();
      // The table and its header row are opened only when the query returned at least one row.
      if(rs.getRowCount() > 0){
         email.append("<table border=\"0\" style=\"max-width: 600px; border-collaspe: collaspe; border: none;\"><thead><tr><th style=\"font-weight: bold; padding: 5px 5px 7px 0px; border-collaspe: collaspe; border: none;\">Table Name</th><th style=\"font-weight: bold; padding: 5px 5px 7px 0px; border-collaspe: collaspe; border: none;\">Rows Size</th><th style=\"font-weight: bold; padding: 5px 5px 7px 0px; border-collaspe: collaspe; border: none;\">Indexes Size</th><th style=\"font-weight: bold; padding: 5px 5px 7px 0px; border-collaspe: collaspe; border: none;\">Total Size</th><th style=\"font-weight: bold; padding: 5px 5px 7px 0px; border-collaspe: collaspe; border: none;\">Live Rows</th><th style=\"font-weight: bold; padding: 5px 5px 7px 0px; border-collaspe: collaspe; border: none;\">Dead Rows</th><th style=\"font-weight: bold; padding: 5px 5px 7px 0px; border-collaspe: collaspe; border: none;\">Inserted Rows</th><th style=\"font-weight: bold; padding: 5px 5px 7px 0px; border-collaspe: collaspe; border: none;\">Updated Rows</th><th style=\"font-weight: bold; padding: 5px 5px 7px 0px; border-collaspe: collaspe; border: none;\">Deleted Rows</th></tr></thead><tbody>");
      }

      while(rs.next()){
         // Rows with an odd getRow() number (1, 3, 5 and so on) get a light grey background, which
         // gives alternating shading. Size columns are read as strings, and row counts are read as
         // ints.
         email.append("<tr" + (rs.getRow() % 2 != 0 ? " style=\"background-color: rgb(246, 246, 246);\"" : "") + ">" + "<td style=\"padding: 5px 5px 7px 0px; border-collaspe: collaspe; border: none;\">" + rs.getString("table_name") + "</td>" + "<td style=\"padding: 5px 5px 7px 0px; border-collaspe: collaspe; border: none;\">" + rs.getString("table_size") + "</td>" + "<td style=\"padding: 5px 5px 7px 0px; border-collaspe: collaspe; border: none;\">" + rs.getString("indexes_size") + "</td>" + "<td style=\"padding: 5px 5px 7px 0px; border-collaspe: collaspe; border: none;\">" + rs.getString("total_size") + "</td>" + "<td style=\"padding: 5px 5px 7px 0px; border-collaspe: collaspe; border: none;\">" + rs.getInt("live_rows") + "</td>" + "<td style=\"padding: 5px 5px 7px 0px; border-collaspe: collaspe; border: none;\">" + rs.getInt("dead_rows") + "</td>" + "<td style=\"padding: 5px 5px 7px 0px; border-collaspe: collaspe; border: none;\">" + rs.getInt("inserted_rows") + "</td>" + "<td style=\"padding: 5px 5px 7px 0px; border-collaspe: collaspe; border: none;\">" + rs.getInt("updated_rows") + "</td>" + "<td style=\"padding: 5px 5px 7px 0px; border-collaspe: collaspe; border: none;\">" + rs.getInt("deleted_rows") + "</td>" + "</tr>");
      }

      email.append("</tbody></table></body></html>");

      // Send the message
      // TODO: Move SMTP host name to configuration
      Properties props= System.getProperties();
      // Writes the host into the JVM-wide system properties object, so the setting is visible to
      // the rest of the process.
      props.put("mail.smtp.host", "smtp.mailhost.example");

      // getDefaultInstance returns one shared session for the JVM, created on the first call;
      // later calls get that same session back.
      Session session= Session.getDefaultInstance(props, null);

      BodyPart body= new MimeBodyPart();
      body.setContent(email.toString(), "text/html");

      MimeMultipart multipart= new MimeMultipart();
      multipart.addBodyPart(body);

      MimeMessage message= new MimeMessage(session);
      message.setFrom(new InternetAddress(fromEmailAddress, "Elog"));
      message.setSubject("Database Report");
      message.setContent(multipart);
      // A bad address does not stop the loop, so the message still goes to the valid addresses.
      for(String emailAddress: toEmailAddresses){
         try{
            message.addRecipient(Message.RecipientType.TO, new InternetAddress(emailAddress));
         }catch(AddressException e){
            logger.warning("Email address: " + emailAddress + " is invalid.");
         }
      }

      Transport.send(message);
   }

   /**
    * @return the days
    */
   public int[] getDays(){
      // Returns the array passed to the constructor itself, so changes made through it affect
      // later schedule checks.
      return days;
   }

   /**
    * @return the hour
    */
   public int getHour(){
      return hour;
   }

   /**
    * @return the minute
    */
   public int getMinute(){
      return minute;
   }

   /**
    * @return the toEmailAddresses
    */
   public String[] getToEmailAddresses(){
      return toEmailAddresses;
   }

   /**
    * @return the fromEmailAddress
    */
   public String getFromEmailAddress(){
      return fromEmailAddress;
   }
}
