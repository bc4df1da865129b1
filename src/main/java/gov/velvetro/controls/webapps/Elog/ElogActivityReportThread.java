/*
 * Emails a scheduled HTML summary of elog activity. The run loop wakes once a minute and asks
 * isReportTime whether the current weekday, hour and minute match the configured schedule. On a
 * match, sendReport queries entry, comment and file statistics for one time window ending now. It
 * builds a table from the first row of each result and mails the page to the configured
 * recipients. The window start comes from lastReportDate, which the constructor sets to creation
 * time and sendReport moves forward only after a successful send; a failed send ends the loop.
 */
package gov.velvetro.controls.webapps.Elog;

import gov.velvetro.controls.webapps.Elog.Threads.ElogThread;

import gov.velvetro.controls.db.CachedResultSet;

import java.io.UnsupportedEncodingException;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.DecimalFormat;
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

import org.joda.time.DateTime;
import org.joda.time.Hours;

/**
 * Schedule, sender and recipients are fixed at construction; lastReportDate is the only field that
 * changes afterward.
 */
class ElogActivityReportThread extends ElogThread {
	private static final long serialVersionUID = 1L;
	
	private final Logger logger = Logger.getLogger(ElogActivityReportThread.class.getName());
	
	/**
	 * Weekday numbers compared against Calendar.DAY_OF_WEEK, so 1 is Sunday through 7 for
	 * Saturday; a report can fire on any listed day.
	 */
	private int[] days;
	/**
	 * Compared against Calendar.HOUR_OF_DAY (0 to 23), and minute against Calendar.MINUTE (0 to
	 * 59), both in the JVM default time zone.
	 */
	private int hour;
	private int minute;
	private String fromEmailAddress;
	/**
	 * Each address is parsed only when a report is sent; one that fails to parse is logged and
	 * skipped instead of stopping the send.
	 */
	private String[] toEmailAddresses;
	
	/**
	 * End of the last period reported on; sendReport reads it to choose the window start and
	 * writes it only after Transport.send returns.
	 */
	private Date lastReportDate;
	
	/**
	 * Both formats are used only inside sendReport, which is synchronized on this object, so one
	 * report at a time uses them.
	 */
	private DateFormat dateFormat;
	/**
	 * The pattern "#.##" prints at most two decimals and drops trailing zeros, so 1.50 prints as
	 * "1.5" and 0.3333 as "0.33".
	 */
	private DecimalFormat doubleFormat;
	
	/**
	 * The arrays are stored as given, not copied, so later changes by the caller alter the live
	 * schedule and recipient list.
	 */
	public ElogActivityReportThread(String name, int[] days, int hour, int minute, String fromEmailAddress, String[] toEmailAddresses) {
		super(name);
		
		dateFormat = new SimpleDateFormat("EEE MMM dd yyyy HH:mm:ss");
		doubleFormat = new DecimalFormat("#.##");
		
		this.days = days;
		this.hour = hour;
		this.minute = minute;
		this.fromEmailAddress = fromEmailAddress;
		this.toEmailAddresses = toEmailAddresses;
		// Starting from construction time means the window of the first report depends on how long
		// the thread has existed; see the rounding in sendReport.
		lastReportDate = new Date();
		
		logger.config("From Email Address: " + fromEmailAddress + ", To Email Addresses: " + Arrays.toString(toEmailAddresses) + ", Days: " + Arrays.toString(days) + ", Hour: " + hour + ", Minute: " + minute + ".");
		logger.info("Initialized.");
	}
	
	/**
	 * The loop leaves only through InterruptedException: an outside interrupt during the sleep, or
	 * the self-interrupt set after a failed send.
	 */
	public void run() {
		super.run();
		
		logger.info("Started.");
		
		try {
			while(Thread.currentThread().isInterrupted() == false) {
				if(isReportTime()) {
					try {
						sendReport();
						logger.info("Report sent.");
					}
					catch(Exception e) {
						logger.log(Level.WARNING, "Exception occured while trying to send report.", e);
						// Setting the flag ends the thread, because the following Thread.sleep
						// sees it and throws at once, so no later reports are tried.
						Thread.currentThread().interrupt();
					}
				}
				
				// A pause of one minute matches the minute granularity of the schedule, and the
				// sleep is also where an interrupt is noticed.
				Thread.sleep(1000 * 60);
			}
		}
		catch(InterruptedException e) {
			logger.info("Interrupted.");
		}
	}
	
	/**
	 * True only when today's weekday equals one of the configured days and the hour and minute
	 * both match; for example days {2, 4}, hour 7 and minute 30 match Monday and Wednesday at
	 * 07:30. An empty days array never matches.
	 */
	private boolean isReportTime() {
		Calendar calendar = Calendar.getInstance();
		
		for(int day : days) {
			if(day == calendar.get(Calendar.DAY_OF_WEEK) && hour == calendar.get(Calendar.HOUR_OF_DAY) && minute == calendar.get(Calendar.MINUTE)) {
				return(true);
			}
		}
		
		return(false);
	}
	
	/**
	 * Builds the whole HTML page in one buffer, then sends it. The checked exceptions go to run,
	 * which logs them and stops the thread.
	 */
	private synchronized void sendReport() throws SQLException, MessagingException, UnsupportedEncodingException {
		StringBuilder email = new StringBuilder("<html><body>");
		
		CachedResultSet rs = null;
		Date startDate = null;
		Date endDate = new Date();
		
		// Whole hours since the last report are divided by 24 and rounded half up, so 11 hours
		// gives 0, 12 hours gives 1 and 84 hours (3.5 days) gives 4.
		int approximateDaysBetweenReports = (int)Math.round(((double)Hours.hoursBetween(new DateTime(lastReportDate), new DateTime(endDate)).getHours() / 24.0));
		
		// When about half a day or more has passed, the window starts exactly where the previous
		// report ended, so reports sent in a row cover time without a gap.
		if(approximateDaysBetweenReports >= 1) {
			startDate = lastReportDate;
		}
		else {
			// 86400 seconds times 1000 gives one day in milliseconds; this fixed 24-hour window
			// applies when the previous report ended less than 12 hours ago, such as a report soon
			// after startup.
			startDate = new Date(endDate.getTime() - 86400L * 1000L);
		}

		// The same start and end timestamps go to all three statistics queries, so the three
		// tables describe one period.
		rs = Elog.getEntriesStatistics(new Timestamp(startDate.getTime()), new Timestamp(endDate.getTime()));
		
		email.append("Elog activity statistics " + dateFormat.format(startDate) + " to " + dateFormat.format(endDate) + "<hr>" + "<br/>");
		
		// The table heading and opening tbody are written only when the entries query returned at
		// least one row.
		if(rs.getRowCount() > 0) {
			email.append("<table border=\"0\" style=\"max-width: 600px; border-collaspe: collaspe; border: none;\">" + "<thead>" + "<tr>" + "<th colspan=\"2\" style=\"font-weight: bold; padding: 5px 5px 7px 0px; border-collaspe: collaspe; border: none;\">" + "Entries" + "</th>" + "</tr>" + "</thead>" + "<tbody>");
		}
		
		// Only the first row is read, and each column is looked up by name, so the query must
		// return every column named here. Each interval shows in three units, e.g. 5400 seconds
		// prints "5400 seconds | 90 minutes | 1.5 hours". Percentages print as returned, with a %
		// sign added.
		if(rs.next()) {
			/*Entries*/
			email.append("<tr style=\"background-color: rgb(246, 246, 246);\">" + "<td style=\"padding: 5px 5px 7px 0px; border-collaspe: collaspe; border: none;\">" + "Added count" + "</td>" + "<td style=\"padding: 5px 5px 7px 0px; border-collaspe: collaspe; border: none;\">" + rs.getInt("count") + "</td>" + "</tr>" + "<tr>" + "<td style=\"padding: 5px 5px 7px 0px; border-collaspe: collaspe; border: none;\">" + "Average creation interval" + "</td>" + "<td style=\"padding: 5px 5px 7px 0px; border-collaspe: collaspe; border: none;\">" + doubleFormat.format(rs.getDouble("average_creation_interval")) + " seconds | " + doubleFormat.format(rs.getDouble("average_creation_interval") / 60.0) + " minutes | " + doubleFormat.format(rs.getDouble("average_creation_interval") / 3600.0) + " hours" + "</td>" + "</tr>" + "<tr style=\"background-color: rgb(246, 246, 246);\">" + "<td style=\"padding: 5px 5px 7px 0px; border-collaspe: collaspe; border: none;\">" + "Minimum creation interval" + "</td>" + "<td style=\"padding: 5px 5px 7px 0px; border-collaspe: collaspe; border: none;\">" + doubleFormat.format(rs.getDouble("minimum_creation_interval")) + " seconds | " + doubleFormat.format(rs.getDouble("minimum_creation_interval") / 60.0) + " minutes | " + doubleFormat.format(rs.getDouble("minimum_creation_interval") / 3600.0) + " hours" + "</td>" + "</tr>" + "<tr>" + "<td style=\"padding: 5px 5px 7px 0px; border-collaspe: collaspe; border: none;\">" + "Maximum creation interval" + "</td>" + "<td style=\"padding: 5px 5px 7px 0px; border-collaspe: collaspe; border: none;\">" + doubleFormat.format(rs.getDouble("maximum_creation_interval")) + " seconds | " + doubleFormat.format(rs.getDouble("maximum_creation_interval") / 60.0) + " minutes | " + doubleFormat.format(rs.getDouble("maximum_creation_interval") / 3600.0) + " hours" + "</td>" + "</tr>" + "<tr style=\"background-color: rgb(246, 246, 246);\">" + "<td style=\"padding: 5px 5px 7px 0px; border-collaspe: collaspe; border: none;\">" + "Total text size" + "</td>" + "<td style=\"padding: 5px 5px 7px 0px; border-collaspe: collaspe; border: none;\">" + rs.getInt("total_text_size") + " chars" + "</td>" + "</tr>" + "<tr>" + "<td style=\"padding: 5px 5px 7px 0px; border-collaspe: collaspe; border: none;\">" + "Average text size" + "</td>" + "<td style=\"padding: 5px 5px 7px 0px; border-collaspe: collaspe; border: none;\">" + doubleFormat.format(rs.getDouble("average_text_size")) + " chars" + "</td>" + "</tr>" + "<tr style=\"background-color: rgb(246, 246, 246);\">" + "<td style=\"padding: 5px 5px 7px 0px; border-collaspe: collaspe; border: none;\">" + "Minimum text size" + "</td>" + "<td style=\"padding: 5px 5px 7px 0px; border-collaspe: collaspe; border: none;\">" + rs.getInt("minimum_text_size") + " chars" + "</td>" + "</tr>" + "<tr>" + "<td style=\"padding: 5px 5px 7px 0px; border-collaspe: collaspe; border: none;\">" + "Maximum text size" + "</td>" + "<td style=\"padding: 5px 5px 7px 0px; border-collaspe: collaspe; border: none;\">" + rs.getInt("maximum_text_size") + " chars" + "</td>" + "</tr>" + "<tr style=\"background-color: rgb(246, 246, 246);\">" + "<td style=\"padding: 5px 5px 7px 0px; border-collaspe: collaspe; border: none;\">" + "Modified count" + "</td>" + "<td style=\"padding: 5px 5px 7px 0px; border-collaspe: collaspe; border: none;\">" + rs.getInt("modified_count") + "</td>" + "</tr>" + "<tr>" + "<td style=\"padding: 5px 5px 7px 0px; border-collaspe: collaspe; border: none;\">" + "Modified percentage" + "</td>" + "<td style=\"padding: 5px 5px 7px 0px; border-collaspe: collaspe; border: none;\">" + doubleFormat.format(rs.getDouble("modified_percentage")) + "%" + "</td>" + "</tr>" + "<tr style=\"background-color: rgb(246, 246, 246);\">" + "<td style=\"padding: 5px 5px 7px 0px; border-collaspe: collaspe; border: none;\">" + "Average modified interval" + "</td>" + "<td style=\"padding: 5px 5px 7px 0px; border-collaspe: collaspe; border: none;\">" + doubleFormat.format(rs.getDouble("average_modified_interval")) + " seconds | " + doubleFormat.format(rs.getDouble("average_modified_interval") / 60.0) + " minutes | " + doubleFormat.format(rs.getDouble("average_modified_interval") / 3600.0) + " hours" + "</td>" + "</tr>" + "<tr>" + "<td style=\"padding: 5px 5px 7px 0px; border-collaspe: collaspe; border: none;\">" + "Minimum modified interval" + "</td>" + "<td style=\"padding: 5px 5px 7px 0px; border-collaspe: collaspe; border: none;\">" + doubleFormat.format(rs.getDouble("minimum_modified_interval")) + " seconds | " + doubleFormat.format(rs.getDouble("minimum_modified_interval") / 60.0) + " minutes | " + doubleFormat.format(rs.getDouble("minimum_modified_interval") / 3600.0) + " hours" + "</td>" + "</tr>" + "<tr style=\"background-color: rgb(246, 246, 246);\">" + "<td style=\"padding: 5px 5px 7px 0px; border-collaspe: collaspe; border: none;\">" + "Maximum modified interval" + "</td>" + "<td style=\"padding: 5px 5px 7px 0px; border-collaspe: collaspe; border: none;\">" + doubleFormat.format(rs.getDouble("maximum_modified_interval")) + " seconds | " + doubleFormat.format(rs.getDouble("maximum_modified_interval") / 60.0) + " minutes | " + doubleFormat.format(rs.getDouble("maximum_modified_interval") / 3600.0) + " hours" + "</td>" + "</tr>" + 
			
			"<tr>" + "<td style=\"padding: 5px 5px 7px 0px; border-collaspe: collaspe; border: none;\">" + "Comments count" + "</td>" + "<td style=\"padding: 5px 5px 7px 0px; border-collaspe: collaspe; border: none;\">" + rs.getInt("comments_count") + "</td>" + "</tr>" + "<tr style=\"background-color: rgb(246, 246, 246);\">" + "<td style=\"padding: 5px 5px 7px 0px; border-collaspe: collaspe; border: none;\">" + "Comments percentage" + "</td>" + "<td style=\"padding: 5px 5px 7px 0px; border-collaspe: collaspe; border: none;\">" + doubleFormat.format(rs.getDouble("comments_percentage")) + "%" + "</td>" + "</tr>" + "<tr>" + "<td style=\"padding: 5px 5px 7px 0px; border-collaspe: collaspe; border: none;\">" + "Average comments count" + "</td>" + "<td style=\"padding: 5px 5px 7px 0px; border-collaspe: collaspe; border: none;\">" + doubleFormat.format(rs.getDouble("average_comments_count")) + "</td>" + "</tr>" + "<tr style=\"background-color: rgb(246, 246, 246);\">" + "<td style=\"padding: 5px 5px 7px 0px; border-collaspe: collaspe; border: none;\">" + "Minimum comments count" + "</td>" + "<td style=\"padding: 5px 5px 7px 0px; border-collaspe: collaspe; border: none;\">" + rs.getInt("minimum_comments_count") + "</td>" + "</tr>" + "<tr>" + "<td style=\"padding: 5px 5px 7px 0px; border-collaspe: collaspe; border: none;\">" + "Maximum comments count" + "</td>" + "<td style=\"padding: 5px 5px 7px 0px; border-collaspe: collaspe; border: none;\">" + rs.getInt("maximum_comments_count") + "</td>" + "</tr>" + 
			
			"<tr style=\"background-color: rgb(246, 246, 246);\">" + "<td style=\"padding: 5px 5px 7px 0px; border-collaspe: collaspe; border: none;\">" + "Files count" + "</td>" + "<td style=\"padding: 5px 5px 7px 0px; border-collaspe: collaspe; border: none;\">" + rs.getInt("files_count") + "</td>" + "</tr>" + "<tr>" + "<td style=\"padding: 5px 5px 7px 0px; border-collaspe: collaspe; border: none;\">" + "Files percentage" + "</td>" + "<td style=\"padding: 5px 5px 7px 0px; border-collaspe: collaspe; border: none;\">" + doubleFormat.format(rs.getDouble("files_percentage")) + "%" + "</td>" + "</tr>" + "<tr style=\"background-color: rgb(246, 246, 246);\">" + "<td style=\"padding: 5px 5px 7px 0px; border-collaspe: collaspe; border: none;\">" + "Average files count" + "</td>" + "<td style=\"padding: 5px 5px 7px 0px; border-collaspe: collaspe; border: none;\">" + doubleFormat.format(rs.getDouble("average_files_count")) + "</td>" + "</tr>" + "<tr>" + "<td style=\"padding: 5px 5px 7px 0px; border-collaspe: collaspe; border: none;\">" + "Minimum files count" + "</td>" + "<td style=\"padding: 5px 5px 7px 0px; border-collaspe: collaspe; border: none;\">" + rs.getInt("minimum_files_count") + "</td>" + "</tr>" + "<tr style=\"background-color: rgb(246, 246, 246);\">" + "<td style=\"padding: 5px 5px 7px 0px; border-collaspe: collaspe; border: none;\">" + "Maximum files count" + "</td>" + "<td style=\"padding: 5px 5px 7px 0px; border-collaspe: collaspe; border: none;\">" + rs.getInt("maximum_files_count") + "</td>" + "</tr>" + 
			
			"<tr>" + "<td style=\"padding: 5px 5px 7px 0px; border-collaspe: collaspe; border: none;\">" + "Important count" + "</td>" + "<td style=\"padding: 5px 5px 7px 0px; border-collaspe: collaspe; border: none;\">" + rs.getInt("important_count") + "</td>" + "</tr>" + "<tr style=\"background-color: rgb(246, 246, 246);\">" + "<td style=\"padding: 5px 5px 7px 0px; border-collaspe: collaspe; border: none;\">" + "Important percentage" + "</td>" + "<td style=\"padding: 5px 5px 7px 0px; border-collaspe: collaspe; border: none;\">" + doubleFormat.format(rs.getDouble("important_percentage")) + "%" + "</td>" + "</tr>" + 
			
			"<tr>" + "<td style=\"padding: 5px 5px 7px 0px; border-collaspe: collaspe; border: none;\">" + "Hidden count" + "</td>" + "<td style=\"padding: 5px 5px 7px 0px; border-collaspe: collaspe; border: none;\">" + rs.getInt("hidden_count") + "</td>" + "</tr>" + "<tr style=\"background-color: rgb(246, 246, 246);\">" + "<td style=\"padding: 5px 5px 7px 0px; border-collaspe: collaspe; border: none;\">" + "Hidden percentage" + "</td>" + "<td style=\"padding: 5px 5px 7px 0px; border-collaspe: collaspe; border: none;\">" + doubleFormat.format(rs.getDouble("hidden_percentage")) + "%" + "</td>" + "</tr>");
		}
		
		email.append("</tbody>" + "</table>" + "<br/>");
		
		/*Comments*/
		rs = Elog.getCommentsStatistics(new Timestamp(startDate.getTime()), new Timestamp(endDate.getTime()));
		
		// The comments and files sections follow the same pattern as entries but show only their
		// "count" column.
		if(rs.getRowCount() > 0) {
			email.append("<table border=\"0\" style=\"max-width: 600px; border-collaspe: collaspe; border: none;\">" + "<thead>" + "<tr>" + "<th colspan=\"2\" style=\"font-weight: bold; padding: 5px 5px 7px 0px; border-collaspe: collaspe; border: none;\">" + "Comments" + "</th>" + "</tr>" + "</thead>" + "<tbody>");
		}
		
		if(rs.next()) {
			email.append("<tr style=\"background-color: rgb(246, 246, 246);\">" + "<td style=\"padding: 5px 5px 7px 0px; border-collaspe: collaspe; border: none;\">" + "Added count" + "</td>" + "<td style=\"padding: 5px 5px 7px 0px; border-collaspe: collaspe; border: none;\">" + rs.getInt("count") + "</td>" + "</tr>");
		}
		
		email.append("</tbody>" + "</table>" + "<br/>");
		
		/*Files*/
		rs = Elog.getFilesStatistics(new Timestamp(startDate.getTime()), new Timestamp(endDate.getTime()));
		
		if(rs.getRowCount() > 0) {
			email.append("<table border=\"0\" style=\"max-width: 600px; border-collaspe: collaspe; border: none;\">" + "<thead>" + "<tr>" + "<th colspan=\"2\" style=\"font-weight: bold; padding: 5px 5px 7px 0px; border-collaspe: collaspe; border: none;\">" + "Files" + "</th>" + "</tr>" + "</thead>" + "<tbody>");
		}
		
		if(rs.next()) {
			email.append("<tr style=\"background-color: rgb(246, 246, 246);\">" + "<td style=\"padding: 5px 5px 7px 0px; border-collaspe: collaspe; border: none;\">" + "Added count" + "</td>" + "<td style=\"padding: 5px 5px 7px 0px; border-collaspe: collaspe; border: none;\">" + rs.getInt("count") + "</td>" + "</tr>");
		}
		
		email.append("</tbody>" + "</table>" + "<br/>");
		
		email.append("</body>" + "</html>");

		/*-----Sending email-----*/
		Properties props = System.getProperties();
		// System.getProperties returns the JVM-wide Properties object, so this host setting is
		// written into the system properties themselves.
		props.put("mail.smtp.host", "smtp.lab.example");
		// getDefaultInstance returns the JVM-wide default session, which is built from the given
		// properties the first time it is created.
		Session session = Session.getDefaultInstance(props, null);
		
		// The HTML text becomes the single body part of a multipart message.
		BodyPart body = new MimeBodyPart();
		body.setContent(email.toString(), "text/html");

		final MimeMultipart multipart = new MimeMultipart();
		multipart.addBodyPart(body);
		
		final MimeMessage message = new MimeMessage(session);
		// Uses the configured sender with the display name "Elog"; this constructor can throw
		// UnsupportedEncodingException, which the method declares.
		message.setFrom(new InternetAddress(fromEmailAddress, "Elog"));
		message.setSubject("Activity Report");
		message.setContent(multipart);
		
		// Recipients are added one at a time so that an invalid address is logged and skipped
		// while the valid ones are kept.
		for(String emailAddress : toEmailAddresses) {
			try {
				message.addRecipient(Message.RecipientType.TO, new InternetAddress(emailAddress));
			}
			catch(AddressException e) {
				logger.warning("Email address: " + emailAddress + " is invalid.");
			}
		}

		// If sending fails, the exception leaves before lastReportDate is updated, so the report
		// period is not marked as done.
		Transport.send(message);
		
		// Moved forward only after a successful send, so the next window starts where this report
		// ended.
		lastReportDate = endDate;
	}
	
	/**
	 * Returns the stored array itself, so a caller that edits it changes the schedule the running
	 * thread uses.
	 */
	public int[] getDays() {
		return(days);
	}
	
	public int getHour() {
		return(hour);
	}
	
	public int getMinute() {
		return(minute);
	}
	
	/**
	 * Returns the stored array itself; edits affect who receives later reports.
	 */
	public String[] getToEmailAddresses() {
		return(toEmailAddresses);
	}
	
	public String getFromEmailAddress() {
		return(fromEmailAddress);
	}
	
	/**
	 * End of the last successfully sent report, or construction time if none has been sent.
	 */
	public Date getLastReportDate() {
		return(lastReportDate);
	}
}
