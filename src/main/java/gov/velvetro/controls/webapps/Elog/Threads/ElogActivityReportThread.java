/*
 * Runs a background loop that wakes once a minute, checks whether the current weekday, hour and
 * minute match a configured schedule, and when they do emails an HTML activity report. The report
 * covers the span from the last report to now when that span rounds to at least one day, and the
 * last 24 hours otherwise. sendReport queries ElogDataBase for entry, comment and file statistics
 * over that span, renders each result as a two-column table, and sends the page through the
 * configured SMTP host. lastReportDate is the only field reassigned after construction, and it
 * moves forward only after a send returns. An exception while sending interrupts the thread, which
 * ends the loop.
 */
package gov.velvetro.controls.webapps.Elog.Threads;

import gov.velvetro.controls.db.CachedResultSet;
import gov.velvetro.controls.webapps.Elog.DataBase.ElogDataBase;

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
 * Scheduling is driven entirely by run; the getters only expose the configuration and the last
 * report time.
 */
public class ElogActivityReportThread extends ElogThread {
	private static final long serialVersionUID = 1L;
	
	private final Logger logger = Logger.getLogger(ElogActivityReportThread.class.getName());

	/**
	 * Weekday numbers compared against Calendar.DAY_OF_WEEK, so they must follow that numbering (1
	 * is Sunday through 7 is Saturday); any other value never matches.
	 */
	private int[] days;
	private int hour;
	private int minute;
	private String fromEmailAddress;
	private String[] toEmailAddresses;
	/**
	 * Start of the next report's window when the gap since it rounds to a day or more; reassigned
	 * only at the end of sendReport.
	 */
	private Date lastReportDate;
	
	/**
	 * SimpleDateFormat keeps mutable state; here it is only used inside sendReport, which holds
	 * the instance lock.
	 */
	private DateFormat dateFormat = new SimpleDateFormat("EEE MMM dd yyyy HH:mm:ss");
	/**
	 * At most two fraction digits and no trailing zeros, e.g. 5400 seconds prints as "5400", 90
	 * minutes as "90" and 1.5 hours as "1.5".
	 */
	private DecimalFormat doubleFormat = new DecimalFormat("#.##");
	
	/**
	 * Put into the mail.smtp.host property for each send.
	 */
	private String emailServerAddress;
	
	/**
	 * hour is compared with HOUR_OF_DAY (0 to 23) and minute with MINUTE (0 to 59), so values
	 * outside those ranges never trigger a report.
	 */
	public ElogActivityReportThread(String name, int[] days, int hour, int minute, String fromEmailAddress, String[] toEmailAddresses, String emailServerAddress) {
		super(name);
		
		this.days = days;
		this.hour = hour;
		this.minute = minute;
		this.fromEmailAddress = fromEmailAddress;
		this.toEmailAddresses = toEmailAddresses;
		this.emailServerAddress = emailServerAddress;
		
		// Starting at construction time means the first report either reaches back to startup (if
		// startup was about a day or more before) or covers the last 24 hours.
		lastReportDate = new Date();
		
		logger.config("From Email Address: " + fromEmailAddress + ", To Email Addresses: " + Arrays.toString(toEmailAddresses) + ", Days: " + Arrays.toString(days) + ", Hour: " + hour + ", Minute: " + minute + ".");
		logger.info("Initialized.");
	}
	
	/**
	 * Polls every 60 seconds until interrupted. A report is attempted on each wake-up whose
	 * weekday, hour and minute all match. The sleep is what throws InterruptedException, so an
	 * interrupt set by the catch below is seen on the next loop test, and one arriving during the
	 * sleep exits through the outer catch.
	 */
	@Override
	public void run() {
		super.run();
		logger.info("Started.");
		
		try {
			while (!Thread.currentThread().isInterrupted()) {
				if (isReportTime()) {
					try{
						sendReport();
						logger.info("Report sent.");
					} catch (Exception e) {
						logger.log(Level.WARNING, "Exception occured while trying to send report.", e);
						
						// Setting the interrupt flag makes the while condition false, so one
						// failed report stops the loop for good instead of retrying.
						Thread.currentThread().interrupt();
					}
				}
				
				Thread.sleep(60000);
			}
		} catch (InterruptedException e) {
			logger.info("Interrupted.");
		}
	}
	
	/**
	 * Reads the clock once into a Calendar and returns true as soon as any configured day matches
	 * together with the single hour and minute; an empty days array always yields false.
	 */
	private boolean isReportTime() {
		Calendar instance = Calendar.getInstance();
		
		for (int day : days) {
			if (day == instance.get(Calendar.DAY_OF_WEEK)) {
				if (hour == instance.get(Calendar.HOUR_OF_DAY)) {
					if (minute == instance.get(Calendar.MINUTE)) {
						return true;
					}
				}
			}
		}
		
		return false;
	}
	
	/**
	 * Builds the whole HTML body first, then the MIME message, then sends; only after
	 * Transport.send returns does lastReportDate advance, so an exception leaves the previous
	 * window start in place. Holds the instance lock for the whole run.
	 */
	synchronized private void sendReport() throws SQLException, MessagingException, UnsupportedEncodingException {
		StringBuilder body = new StringBuilder("<html><body>");
		
		// One captured instant is used as the window end for all three queries, the heading and
		// the new lastReportDate, so they agree exactly.
		Date now = new Date();
		Date fromReportDate;
		
		// Start from the last report if it is roughly a day or more ago, otherwise cover the last 24 hours
		if ((int) Math.round((double) Hours.hoursBetween(new DateTime(lastReportDate), new DateTime(now)).getHours() / 24) >= 1) {
			// hoursBetween yields whole hours, then /24 is rounded: 36 hours gives 1.5, rounded to
			// 2, so this branch runs; 12 hours gives 0.5, which Math.round takes to 1, so the
			// window starts 12 hours back.
			fromReportDate = lastReportDate;
		} else {
			// 3600 * 24 * 1000 is 86,400,000 ms, one day, which fits in an int; e.g. 11 hours
			// since the last report gives 0.458, rounded to 0, so this fallback is used.
			fromReportDate = new Date(now.getTime() - (3600 * 24 * 1000));
		}
		
		// Both bounds go to the query as Timestamps built from the same millisecond values shown
		// in the heading.
		CachedResultSet entriesStatistics = ElogDataBase.getEntriesStatistics(new Timestamp(fromReportDate.getTime()), new Timestamp(now.getTime()));
		
		body.append("Elog activity statistics " + dateFormat.format(fromReportDate) + " to " + dateFormat.format(now) + "<hr><br/>");
		
		// The Entries table header is written only when the query returned at least one row.
		if (entriesStatistics.getRowCount() > 0) {
			body.append("<table border=\"0\" style=\"max-width: 600px; border-collaspe: collaspe; border: none;\"><thead><tr><th colspan=\"2\" style=\"font-weight: bold; padding: 5px 5px 7px 0px; border-collaspe: collaspe; border: none;\">Entries</th></tr></thead><tbody>");
		}
		
		// Only the first row is read; every statistic below comes from that one row.
		if (entriesStatistics.next()) {
			// The six interval columns are read into locals because each is printed three times,
			// as seconds, divided by 60 as minutes and by 3600 as hours.
			double average_creation_interval = entriesStatistics.getDouble("average_creation_interval");
			double minimum_creation_interval = entriesStatistics.getDouble("minimum_creation_interval");
			double maximum_creation_interval = entriesStatistics.getDouble("maximum_creation_interval");
			double average_modified_interval = entriesStatistics.getDouble("average_modified_interval");
			double minimum_modified_interval = entriesStatistics.getDouble("minimum_modified_interval");
			double maximum_modified_interval = entriesStatistics.getDouble("maximum_modified_interval");
			
			// Rows alternate between a grey background and none, so any row added or removed here
			// shifts the shading of every row after it.
			body.append("<tr style=\"background-color: rgb(246, 246, 246);\"><td style=\"padding: 5px 5px 7px 0px; border-collaspe: collaspe; border: none;\">Added count</td><td style=\"padding: 5px 5px 7px 0px; border-collaspe: collaspe; border: none;\">" + entriesStatistics.getInt("count") + "</td></tr>");
			// Example: an average of 5400 renders as "5400 seconds | 90 minutes | 1.5 hours".
			body.append("<tr><td style=\"padding: 5px 5px 7px 0px; border-collaspe: collaspe; border: none;\">Average creation interval</td><td style=\"padding: 5px 5px 7px 0px; border-collaspe: collaspe; border: none;\">" + doubleFormat.format(average_creation_interval) + " seconds | " + doubleFormat.format(average_creation_interval / 60.0) + " minutes | " + doubleFormat.format(average_creation_interval / 3600.0) + " hours</td></tr>");
			body.append("<tr style=\"background-color: rgb(246, 246, 246);\"><td style=\"padding: 5px 5px 7px 0px; border-collaspe: collaspe; border: none;\">Minimum creation interval</td><td style=\"padding: 5px 5px 7px 0px; border-collaspe: collaspe; border: none;\">" + doubleFormat.format(minimum_creation_interval) + " seconds | " + doubleFormat.format(minimum_creation_interval / 60.0) + " minutes | " + doubleFormat.format(minimum_creation_interval / 3600.0) + " hours</td></tr>");
			body.append("<tr><td style=\"padding: 5px 5px 7px 0px; border-collaspe: collaspe; border: none;\">Maximum creation interval</td><td style=\"padding: 5px 5px 7px 0px; border-collaspe: collaspe; border: none;\">" + doubleFormat.format(maximum_creation_interval) + " seconds | " + doubleFormat.format(maximum_creation_interval / 60.0) + " minutes | " + doubleFormat.format(maximum_creation_interval / 3600.0) + " hours</td></tr>");
			body.append("<tr style=\"background-color: rgb(246, 246, 246);\"><td style=\"padding: 5px 5px 7px 0px; border-collaspe: collaspe; border: none;\">Total text size</td><td style=\"padding: 5px 5px 7px 0px; border-collaspe: collaspe; border: none;\">" + entriesStatistics.getInt("total_text_size") + " chars</td></tr>");
			body.append("<tr><td style=\"padding: 5px 5px 7px 0px; border-collaspe: collaspe; border: none;\">Average text size</td><td style=\"padding: 5px 5px 7px 0px; border-collaspe: collaspe; border: none;\">" + doubleFormat.format(entriesStatistics.getDouble("average_text_size")) + " chars</td></tr>");
			body.append("<tr style=\"background-color: rgb(246, 246, 246);\"><td style=\"padding: 5px 5px 7px 0px; border-collaspe: collaspe; border: none;\">Minimum text size</td><td style=\"padding: 5px 5px 7px 0px; border-collaspe: collaspe; border: none;\">" + entriesStatistics.getInt("minimum_text_size") + " chars</td></tr>");
			body.append("<tr><td style=\"padding: 5px 5px 7px 0px; border-collaspe: collaspe; border: none;\">Maximum text size</td><td style=\"padding: 5px 5px 7px 0px; border-collaspe: collaspe; border: none;\">" + entriesStatistics.getInt("maximum_text_size") + " chars</td></tr>");
			body.append("<tr style=\"background-color: rgb(246, 246, 246);\"><td style=\"padding: 5px 5px 7px 0px; border-collaspe: collaspe; border: none;\">Modified count</td><td style=\"padding: 5px 5px 7px 0px; border-collaspe: collaspe; border: none;\">" + entriesStatistics.getInt("modified_count") + "</td></tr>");
			body.append("<tr><td style=\"padding: 5px 5px 7px 0px; border-collaspe: collaspe; border: none;\">Modified percentage</td><td style=\"padding: 5px 5px 7px 0px; border-collaspe: collaspe; border: none;\">" + doubleFormat.format(entriesStatistics.getDouble("modified_percentage")) + "%</td></tr>");
			body.append("<tr style=\"background-color: rgb(246, 246, 246);\"><td style=\"padding: 5px 5px 7px 0px; border-collaspe: collaspe; border: none;\">Average modified interval</td><td style=\"padding: 5px 5px 7px 0px; border-collaspe: collaspe; border: none;\">" + doubleFormat.format(average_modified_interval) + " seconds | " + doubleFormat.format(average_modified_interval / 60.0) + " minutes | " + doubleFormat.format(average_modified_interval / 3600.0) + " hours</td></tr>");
			body.append("<tr><td style=\"padding: 5px 5px 7px 0px; border-collaspe: collaspe; border: none;\">Minimum modified interval</td><td style=\"padding: 5px 5px 7px 0px; border-collaspe: collaspe; border: none;\">" + doubleFormat.format(minimum_modified_interval) + " seconds | " + doubleFormat.format(minimum_modified_interval / 60.0) + " minutes | " + doubleFormat.format(minimum_modified_interval / 3600.0) + " hours</td></tr>");
			body.append("<tr style=\"background-color: rgb(246, 246, 246);\"><td style=\"padding: 5px 5px 7px 0px; border-collaspe: collaspe; border: none;\">Maximum modified interval</td><td style=\"padding: 5px 5px 7px 0px; border-collaspe: collaspe; border: none;\">" + doubleFormat.format(maximum_modified_interval) + " seconds | " + doubleFormat.format(maximum_modified_interval / 60.0) + " minutes | " + doubleFormat.format(maximum_modified_interval / 3600.0) + " hours</td></tr>");
			body.append("<tr><td style=\"padding: 5px 5px 7px 0px; border-collaspe: collaspe; border: none;\">Comments count</td><td style=\"padding: 5px 5px 7px 0px; border-collaspe: collaspe; border: none;\">" + entriesStatistics.getInt("comments_count") + "</td></tr>");
			body.append("<tr style=\"background-color: rgb(246, 246, 246);\"><td style=\"padding: 5px 5px 7px 0px; border-collaspe: collaspe; border: none;\">Comments percentage</td><td style=\"padding: 5px 5px 7px 0px; border-collaspe: collaspe; border: none;\">" + doubleFormat.format(entriesStatistics.getDouble("comments_percentage")) + "%</td></tr>");
			body.append("<tr><td style=\"padding: 5px 5px 7px 0px; border-collaspe: collaspe; border: none;\">Average comments count</td><td style=\"padding: 5px 5px 7px 0px; border-collaspe: collaspe; border: none;\">" + doubleFormat.format(entriesStatistics.getDouble("average_comments_count")) + "</td></tr>");
			body.append("<tr style=\"background-color: rgb(246, 246, 246);\"><td style=\"padding: 5px 5px 7px 0px; border-collaspe: collaspe; border: none;\">Minimum comments count</td><td style=\"padding: 5px 5px 7px 0px; border-collaspe: collaspe; border: none;\">" +  entriesStatistics.getInt("minimum_comments_count") + "</td></tr>");
			body.append("<tr><td style=\"padding: 5px 5px 7px 0px; border-collaspe: collaspe; border: none;\">Maximum comments count</td><td style=\"padding: 5px 5px 7px 0px; border-collaspe: collaspe; border: none;\">" +  entriesStatistics.getInt("maximum_comments_count") + "</td></tr>");
			body.append("<tr style=\"background-color: rgb(246, 246, 246);\"><td style=\"padding: 5px 5px 7px 0px; border-collaspe: collaspe; border: none;\">Files count</td><td style=\"padding: 5px 5px 7px 0px; border-collaspe: collaspe; border: none;\">" +  entriesStatistics.getInt("files_count") + "</td></tr>");
			body.append("<tr><td style=\"padding: 5px 5px 7px 0px; border-collaspe: collaspe; border: none;\">Files percentage</td><td style=\"padding: 5px 5px 7px 0px; border-collaspe: collaspe; border: none;\">" +  doubleFormat.format(entriesStatistics.getDouble("files_percentage")) + "%</td></tr>");
			body.append("<tr style=\"background-color: rgb(246, 246, 246);\"><td style=\"padding: 5px 5px 7px 0px; border-collaspe: collaspe; border: none;\">Average files count</td><td style=\"padding: 5px 5px 7px 0px; border-collaspe: collaspe; border: none;\">" + doubleFormat.format(entriesStatistics.getDouble("average_files_count")) + "</td></tr>");
			body.append("<tr><td style=\"padding: 5px 5px 7px 0px; border-collaspe: collaspe; border: none;\">Minimum files count</td><td style=\"padding: 5px 5px 7px 0px; border-collaspe: collaspe; border: none;\">" + entriesStatistics.getInt("minimum_files_count") + "</td></tr>");
			body.append("<tr style=\"background-color: rgb(246, 246, 246);\"><td style=\"padding: 5px 5px 7px 0px; border-collaspe: collaspe; border: none;\">Maximum files count</td><td style=\"padding: 5px 5px 7px 0px; border-collaspe: collaspe; border: none;\">" + entriesStatistics.getInt("maximum_files_count") + "</td></tr>");
			body.append("<tr><td style=\"padding: 5px 5px 7px 0px; border-collaspe: collaspe; border: none;\">Important count</td><td style=\"padding: 5px 5px 7px 0px; border-collaspe: collaspe; border: none;\">" + entriesStatistics.getInt("important_count") + "</td></tr>");
			body.append("<tr style=\"background-color: rgb(246, 246, 246);\"><td style=\"padding: 5px 5px 7px 0px; border-collaspe: collaspe; border: none;\">Important percentage</td><td style=\"padding: 5px 5px 7px 0px; border-collaspe: collaspe; border: none;\">" + doubleFormat.format(entriesStatistics.getDouble("important_percentage")) + "%</td></tr>");
			body.append("<tr><td style=\"padding: 5px 5px 7px 0px; border-collaspe: collaspe; border: none;\">Hidden count</td><td style=\"padding: 5px 5px 7px 0px; border-collaspe: collaspe; border: none;\">" + entriesStatistics.getInt("hidden_count") + "</td></tr>");
			body.append("<tr style=\"background-color: rgb(246, 246, 246);\"><td style=\"padding: 5px 5px 7px 0px; border-collaspe: collaspe; border: none;\">Hidden percentage</td><td style=\"padding: 5px 5px 7px 0px; border-collaspe: collaspe; border: none;\">" + doubleFormat.format(entriesStatistics.getDouble("hidden_percentage")) + "%</td></tr>");
		}
		
		body.append("</tbody></table><br/>");
		
		// The comment and file sections repeat the entry pattern over the same window, but each
		// shows only its count column.
		CachedResultSet commentsStatistics = ElogDataBase.getCommentsStatistics(new Timestamp(fromReportDate.getTime()), new Timestamp(now.getTime()));
		
		if (commentsStatistics.getRowCount() > 0) {
			body.append("<table border=\"0\" style=\"max-width: 600px; border-collaspe: collaspe; border: none;\"><thead><tr><th colspan=\"2\" style=\"font-weight: bold; padding: 5px 5px 7px 0px; border-collaspe: collaspe; border: none;\">Comments</th></tr></thead><tbody>");
		}
		
		// A single "Added count" row from the first result row, if any.
		if (commentsStatistics.next()) {
			body.append("<tr style=\"background-color: rgb(246, 246, 246);\"><td style=\"padding: 5px 5px 7px 0px; border-collaspe: collaspe; border: none;\">Added count</td><td style=\"padding: 5px 5px 7px 0px; border-collaspe: collaspe; border: none;\">" + commentsStatistics.getInt("count") + "</td></tr>");
		}
		
		body.append("</tbody></table><br/>");
		
		// Same window bounds as the two queries above.
		CachedResultSet filesStatistics = ElogDataBase.getFilesStatistics(new Timestamp(fromReportDate.getTime()), new Timestamp(now.getTime()));
		
		if (filesStatistics.getRowCount() > 0) {
			body.append("<table border=\"0\" style=\"max-width: 600px; border-collaspe: collaspe; border: none;\"><thead><tr><th colspan=\"2\" style=\"font-weight: bold; padding: 5px 5px 7px 0px; border-collaspe: collaspe; border: none;\">Files</th></tr></thead><tbody>");
		}
		
		if (filesStatistics.next()) {
			body.append("<tr style=\"background-color: rgb(246, 246, 246);\"><td style=\"padding: 5px 5px 7px 0px; border-collaspe: collaspe; border: none;\">Added count</td><td style=\"padding: 5px 5px 7px 0px; border-collaspe: collaspe; border: none;\">" + filesStatistics.getInt("count") + "</td></tr>");
		}
		
		body.append("</tbody></table><br/>");
		
		body.append("</body></html>");
		
		// This is the JVM-wide properties object, so setting mail.smtp.host here also changes it
		// for other code in the process that reads system properties.
		Properties properties = System.getProperties();

		properties.put("mail.smtp.host", emailServerAddress);

		// Session.getDefaultInstance returns a shared session, and the properties passed on later
		// calls may not replace those it was first created with.
		Session session = Session.getDefaultInstance(properties, null);
				
         // The HTML is wrapped as the single part of a multipart body.
         BodyPart messageBodyPart = new MimeBodyPart();
         
         messageBodyPart.setContent(body.toString(), "text/html");
         
         MimeMultipart multipart = new MimeMultipart();
         
         multipart.addBodyPart(messageBodyPart);
		
		MimeMessage message = new MimeMessage(session);
		
		// The display name "Elog" is encoded with the platform charset, which is where
		// UnsupportedEncodingException can come from.
		message.setFrom(new InternetAddress(fromEmailAddress, "Elog"));
		message.setSubject("Activity Report");
		message.setContent(multipart);
		
		// Each address is parsed on its own so one malformed entry is logged and skipped while the
		// rest are still added.
		for (String toEmailAddress : toEmailAddresses) {
			try {
				message.addRecipient(Message.RecipientType.TO, new InternetAddress(toEmailAddress));
			} catch (AddressException e) {
				logger.warning("Email address: " + toEmailAddress + " is invalid.");
			}
		}
		
		// Uses the SMTP host from the session properties; any MessagingException propagates to
		// run, which logs it and stops the loop.
		Transport.send(message);
		
		// Marks this send's end instant as the start candidate for the next report's window.
		lastReportDate = now;
	}
	
	/**
	 * Returns the stored array itself, so changes made through it alter the schedule checked by
	 * isReportTime.
	 */
	public int[] getDays() {
		return days;
	}

	public int getHour() {
		return hour;
	}

	public int getMinute() {
		return minute;
	}

	/**
	 * Returns the stored array itself; changes made through it affect the recipients of later
	 * reports.
	 */
	public String[] getToEmailAddresses() {
		return toEmailAddresses;
	}

	public String getFromEmailAddress() {
		return fromEmailAddress;
	}

	public Date getLastReportDate() {
		return lastReportDate;
	}
}
