/*
 * Emails a weekly HTML report of database table statistics. run polls once a minute, and when
 * isReportTime matches the configured weekdays, hour and minute, sendReport reads the rows from
 * ElogDataBase.getTableStatistics. It builds an HTML table from them and sends it through JavaMail
 * to the SMTP server given in the constructor. The loop ends when the thread is interrupted; a
 * failed send interrupts the thread itself, so one failure stops all later reports.
 */
package gov.velvetro.controls.webapps.Elog.Threads;

import gov.velvetro.controls.db.CachedResultSet;
import gov.velvetro.controls.webapps.Elog.DataBase.ElogDataBase;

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

public class ElogDatabaseReportThread extends ElogThread
{
	private static final long serialVersionUID = 1L;

	private final Logger logger = Logger.getLogger(ElogDatabaseReportThread.class.getName());

	/**
	 * Calendar DAY_OF_WEEK values (1 = Sunday to 7 = Saturday); one hour (0 to 23) and one minute
	 * (0 to 59) apply to every listed day.
	 */
	private int[] days;
	private int hour;
	private int minute;
	private String fromEmailAddress;
	private String[] toEmailAddresses;
	/**
	 * SimpleDateFormat is not thread-safe; it is used only inside the synchronized sendReport. It
	 * prints the weekday and month names, then the day, the year and a 24-hour time.
	 */
	private DateFormat dateFormat = new SimpleDateFormat("EEE MMM dd yyyy HH:mm:ss");

	private String emailServerAddress;

	public ElogDatabaseReportThread(String name, int[] days, int hour, int minute, String fromEmailAddress, String[] toEmailAddresses, String emailServerAddress)
	{
		super(name);

		this.days = days;
		this.hour = hour;
		this.minute = minute;
		this.fromEmailAddress = fromEmailAddress;
		this.toEmailAddresses = toEmailAddresses;
		this.emailServerAddress = emailServerAddress;

		logger.config("From Email Address: " + fromEmailAddress + ", To Email Addresses: " + Arrays.toString(toEmailAddresses) + ", Days: " + Arrays.toString(days) + ", Hour: " + hour + ", Minute: " + minute + ".");
		logger.info("Initialized.");
	}

	/**
	 * The time is checked before each 60-second sleep, so a matching minute is normally seen once
	 * and one report goes out per scheduled slot.
	 */
	public void run()
	{
		super.run();

		logger.info("Started.");

		try
		{
			while (!Thread.currentThread().isInterrupted())
			{
				if (isReportTime())
				{
					try
					{
						this.sendReport();

						logger.info("Report sent.");
					}
					catch (Exception e)
					{
						logger.log(Level.WARNING, "Exception occured while trying to send report.", e);

						// Setting the interrupt flag makes the following Thread.sleep throw at
						// once, which leads to the catch below and ends the loop.
						Thread.currentThread().interrupt();
					}
				}

				Thread.sleep(60000); // Check every minute
			}
		}
		catch (InterruptedException e)
		{
			logger.info("Interrupted.");
		}
	}

	/**
	 * Uses the local time zone. Example: days {2, 6}, hour 7, minute 0 is true on Monday and
	 * Friday from 07:00:00 to 07:00:59.
	 */
	private boolean isReportTime()
	{
		Calendar cal = Calendar.getInstance();

		for (int day : days)
		{
			if (day == cal.get(Calendar.DAY_OF_WEEK))
			{
				if (hour == cal.get(Calendar.HOUR_OF_DAY) && minute == cal.get(Calendar.MINUTE))
				{
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * SQL and mail errors propagate to run, which logs them and stops the thread.
	 */
	private synchronized void sendReport() throws SQLException, MessagingException, UnsupportedEncodingException
	{
		StringBuilder html = new StringBuilder("<html><body>Elog database statistics as of " + dateFormat.format(new Date()) + "<hr><br/>");

		CachedResultSet crs = ElogDataBase.getTableStatistics();

		// The header row is written only when there are statistics rows; the closing table tags
		// are appended either way.
		if (crs.getRowCount() > 0)
		{
			html.append("<table border=\"0\" style=\"max-width: 600px; border-collaspe: collaspe; border: none;\"><thead><tr>");
			html.append("<th style=\"font-weight: bold; padding: 5px 5px 7px 0px; border-collaspe: collaspe; border: none;\">Table Name</th>");
			html.append("<th style=\"font-weight: bold; padding: 5px 5px 7px 0px; border-collaspe: collaspe; border: none;\">Rows Size</th>");
			html.append("<th style=\"font-weight: bold; padding: 5px 5px 7px 0px; border-collaspe: collaspe; border: none;\">Indexes Size</th>");
			html.append("<th style=\"font-weight: bold; padding: 5px 5px 7px 0px; border-collaspe: collaspe; border: none;\">Total Size</th>");
			html.append("<th style=\"font-weight: bold; padding: 5px 5px 7px 0px; border-collaspe: collaspe; border: none;\">Live Rows</th>");
			html.append("<th style=\"font-weight: bold; padding: 5px 5px 7px 0px; border-collaspe: collaspe; border: none;\">Dead Rows</th>");
			html.append("<th style=\"font-weight: bold; padding: 5px 5px 7px 0px; border-collaspe: collaspe; border: none;\">Inserted Rows</th>");
			html.append("<th style=\"font-weight: bold; padding: 5px 5px 7px 0px; border-collaspe: collaspe; border: none;\">Updated Rows</th>");
			html.append("<th style=\"font-weight: bold; padding: 5px 5px 7px 0px; border-collaspe: collaspe; border: none;\">Deleted Rows</th>");
			html.append("</tr></thead><tbody>");
		}

		while (crs.next())
		{
			// getRow is 1-based, so rows 1, 3, 5 and so on get the light grey background, striping
			// the table.
			html.append("<tr" + ((crs.getRow() % 2 != 0) ? " style=\"background-color: rgb(246, 246, 246);\"" : "") + ">");

			html.append("<td style=\"padding: 5px 5px 7px 0px; border-collaspe: collaspe; border: none;\">" + crs.getString("table_name") + "</td>");
			html.append("<td style=\"padding: 5px 5px 7px 0px; border-collaspe: collaspe; border: none;\">" + crs.getString("table_size") + "</td>");
			html.append("<td style=\"padding: 5px 5px 7px 0px; border-collaspe: collaspe; border: none;\">" + crs.getString("indexes_size") + "</td>");
			html.append("<td style=\"padding: 5px 5px 7px 0px; border-collaspe: collaspe; border: none;\">" + crs.getString("total_size") + "</td>");

			// The row counts are read as ints and the size columns as strings, exactly as the
			// query returns them.
			html.append("<td style=\"padding: 5px 5px 7px 0px; border-collaspe: collaspe; border: none;\">" + crs.getInt("live_rows") + "</td>");
			html.append("<td style=\"padding: 5px 5px 7px 0px; border-collaspe: collaspe; border: none;\">" + crs.getInt("dead_rows") + "</td>");

			html.append("<td style=\"padding: 5px 5px 7px 0px; border-collaspe: collaspe; border: none;\">" + crs.getInt("inserted_rows") + "</td>");
			html.append("<td style=\"padding: 5px 5px 7px 0px; border-collaspe: collaspe; border: none;\">" + crs.getInt("updated_rows") + "</td>");
			html.append("<td style=\"padding: 5px 5px 7px 0px; border-collaspe: collaspe; border: none;\">" + crs.getInt("deleted_rows") + "</td>");

			html.append("</tr>");
		}

		html.append("</tbody></table>");
		html.append("</body></html>");

		// Get system properties
		Properties properties = System.getProperties();

		// Setup mail server
		properties.put("mail.smtp.host", emailServerAddress);

		// Get the default Session object.
		Session session = Session.getDefaultInstance(properties, null);

		// The HTML is carried as the only part of a multipart body.
		BodyPart messageBodyPart = new MimeBodyPart();
		messageBodyPart.setContent(html.toString(), "text/html");

		MimeMultipart multipart = new MimeMultipart();
		multipart.addBodyPart(messageBodyPart);

		// Create a default MimeMessage object.
		MimeMessage message = new MimeMessage(session);

		// Set From: header field of the header.
		message.setFrom(new InternetAddress(this.fromEmailAddress, "Elog"));

		// Set Subject: header field
		message.setSubject("Database Report");

		// set content
		message.setContent(multipart);

		// Set To: header field of the header.
		for (String emailAddress : this.toEmailAddresses)
		{
			// A malformed address is logged and skipped so that the other recipients still get the
			// report.
			try
			{
				message.addRecipient(Message.RecipientType.TO, new InternetAddress(emailAddress));
			}
			catch (AddressException e)
			{
				logger.warning("Email address: " + emailAddress + " is invalid.");
			}
		}

		// If every address was rejected, the message has no recipients and sending fails, which
		// run handles like any other send failure.
		Transport.send(message);
	}

	public int[] getDays()
	{
		return days;
	}

	public int getHour()
	{
		return hour;
	}

	public int getMinute()
	{
		return minute;
	}

	public String[] getToEmailAddresses()
	{
		return toEmailAddresses;
	}

	public String getFromEmailAddress()
	{
		return fromEmailAddress;
	}
}
