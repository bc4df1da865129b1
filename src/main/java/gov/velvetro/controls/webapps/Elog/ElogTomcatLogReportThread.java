/*
 * Watches a Tomcat log file under catalina.base/logs and emails the lines added since the previous
 * check once enough have built up. run sleeps, counts the file's lines through getLogLinesCount
 * and turns the difference from the stored baseline into a new-line count. When that count reaches
 * the minimum, sendReport pulls the new lines from getNewLogLines and mails them as an HTML body
 * plus a text attachment. lastLogLinesCount is the shared state: getNewLogLinesCount and
 * getNewLogLines both read it, and run overwrites it only after both have used it.
 */
package gov.velvetro.controls.webapps.Elog;

import gov.velvetro.controls.webapps.Elog.Threads.ElogThread;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.PrintStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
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

class ElogTomcatLogReportThread extends ElogThread {

	private static final long serialVersionUID = 1L;

	private final Logger logger = Logger.getLogger(ElogTomcatLogReportThread.class.getName());

	private String fromEmailAddress;

	private String[] toEmailAddresses;

	/**
	 * Line count seen at the previous check; it starts at 0, so the first check only sets the
	 * baseline.
	 */
	private int lastLogLinesCount = 0;

	private DateFormat dateFormat = new SimpleDateFormat("EEE MMM dd yyyy HH:mm:ss");

	private int minLogLinesCount;

	/**
	 * Caps how many new lines one report includes.
	 */
	private int maxNewLogLinesToReport = 500;

	private int checkInterval;

	private int initialCheckInterval;

	private String fileName;

	/**
	 * Defaults: report at 5 or more new lines, check every 15 minutes, first check after 1 minute,
	 * with intervals in milliseconds.
	 */
	public ElogTomcatLogReportThread(String name, String fileName, String fromEmailAddress, String[] toEmailAddresses) {
		this(name, fileName, fromEmailAddress, toEmailAddresses, 5, 15 * 60000, 1 * 60000);
	}

	public ElogTomcatLogReportThread(String name, String fileName, String fromEmailAddress, String[] toEmailAddresses,
			int minLogLinesCount, int checkInterval, int initialCheckInterval) {
		super(name);
		this.fileName = fileName;
		this.minLogLinesCount = minLogLinesCount;
		this.checkInterval = checkInterval;
		this.initialCheckInterval = initialCheckInterval;
		this.fromEmailAddress = fromEmailAddress;
		this.toEmailAddresses = toEmailAddresses;

		logger.config("Filename: " + fileName + ", From Email Address: " + fromEmailAddress
				+ ", To Email Addresses: " + Arrays.toString(toEmailAddresses) + ".");

		logger.info("Initialized.");
	}

	@Override
	public void run() {
		super.run();

		logger.info("Started.");
		try {

			Thread.sleep(initialCheckInterval);

			// Any exception in a check interrupts this thread, so the following sleep throws
			// InterruptedException and the loop ends; an outside interrupt ends it the same way.
			while (!Thread.currentThread().isInterrupted()) {
				try {
					int logLinesCount = getLogLinesCount();

					int newLogLinesCount = getNewLogLinesCount(logLinesCount);
					if (newLogLinesCount >= minLogLinesCount) {
						sendReport(logLinesCount, newLogLinesCount);
						logger.info("Report sent.");
					}

					// The baseline moves forward even when no report was sent, so a batch smaller
					// than minLogLinesCount is never added to a later count.
					lastLogLinesCount = logLinesCount;
				} catch (Exception e) {
					logger.log(Level.WARNING, "Exception occured while trying to send report.", e);
					Thread.currentThread().interrupt();
				}
				Thread.sleep(checkInterval);
			}
		} catch (InterruptedException e) {
			logger.info("Interrupted.");
		}
	}

	// The first check only records a baseline; a shrinking log yields no new lines.
	private int getNewLogLinesCount(int logLinesCount) throws IOException {
		// For example, a baseline of 100 and a current count of 130 give 30; a current count of 80
		// gives -50, which is returned as 0.
		int newLogLinesCount = logLinesCount - lastLogLinesCount;
		return newLogLinesCount != logLinesCount && newLogLinesCount > 0 ? newLogLinesCount : 0;
	}

	private String getNewLogLines(int logLinesCount, int newlogLinesCount) throws IOException {
		StringBuilder newLogLines = new StringBuilder();
		LineNumberReader reader = null;
		try {
			// A missing file leaves the builder empty, so an empty string is returned.
			File catalina = new File(System.getProperty("catalina.base"), "logs/" + fileName);
			if (catalina.exists()) {
				reader = new LineNumberReader(new FileReader(catalina));
				int lineCount = 0;
				String line = null;
				while ((line = reader.readLine()) != null) {
					if (reader.getLineNumber() > lastLogLinesCount) {
						lineCount++;
						newLogLines.append(line).append(System.getProperty("line.separator"));
					}
					if (lineCount == maxNewLogLinesToReport)
						break;
				}
			}
		} catch (Exception e) {
			// A read error is logged and the lines gathered so far are still returned.
			logger.log(Level.WARNING, "Exception occured while trying to read new log lines.", e);
		} finally {
			if (reader != null)
				reader.close();
		}

		return newLogLines.toString();
	}

	private int getLogLinesCount() throws IOException {
		LineNumberReader reader = null;
		try {
			File catalina = new File(System.getProperty("catalina.base"), "logs/" + fileName);
			if (!catalina.exists())
				return -1;
			reader = new LineNumberReader(new FileReader(catalina));
			// Once the file is exhausted, getLineNumber equals the number of lines read; -1 is
			// returned when the file is missing or reading fails.
			while ((reader.readLine()) != null)
				;
			return reader.getLineNumber();
		} catch (Exception e) {
			logger.log(Level.WARNING, "Exception occured while trying calculate the total amount of log lines.", e);
			return -1;
		} finally {
			if (reader != null)
				reader.close();
		}
	}

	private synchronized void sendReport(int logLinesCount, int newlogLinesCount) throws MessagingException,
			IOException {
		Date date = new Date();
		// The same new lines go into the HTML body, with each line separator replaced by a break
		// tag, and into a temporary text file sent as the attachment.
		String newLogLines = getNewLogLines(logLinesCount, newlogLinesCount);
		// The note about a limited listing is added only when newlogLinesCount exceeds
		// maxNewLogLinesToReport.
		StringBuilder email = new StringBuilder(
				new StringBuilder()
						.append("<html><body>Elog Tomcat log report ")
						.append(dateFormat.format(date))
						.append("<hr>")
						.append("Log path:&nbsp")
						.append(System.getProperty("catalina.base"))
						.append("/logs/")
						.append(fileName)
						.append("<br/>")
						.append("Log lines count:&nbsp")
						.append(logLinesCount)
						.append("<br/>")
						.append("New log lines count:&nbsp")
						.append(newlogLinesCount)
						.append("<br/>")
						.append("<br/>")
						.append("New log text")
						.append(newlogLinesCount <= maxNewLogLinesToReport ? ":" : " (Only displaying the most recent "
								+ maxNewLogLinesToReport + " lines):").append("<br/>")
						.append(newLogLines.replaceAll(System.getProperty("line.separator"), "<br/>"))
						.append("</body>").append("</html>").toString());

		BodyPart body = new MimeBodyPart();

		body.setContent(email.toString(), "text/html");
		// The file is deleted only when the JVM exits, so each report leaves one in the temp
		// directory until then.
		File tempNewLogLinesFile = File.createTempFile(date.getTime() + "_elog_tomcat_log_report", ".txt");
		tempNewLogLinesFile.deleteOnExit();
		PrintStream os = null;
		try {
			os = new PrintStream(new FileOutputStream(tempNewLogLinesFile));

			os.println("Elog Tomcat log report " + dateFormat.format(date));
			os.println("Log path: " + System.getProperty("catalina.base") + "/logs/" + fileName);
			os.println("Log lines count: " + logLinesCount);
			os.println("New log lines count: " + newlogLinesCount);
			os.println();
			os.println("New log lines"
					+ (newlogLinesCount <= maxNewLogLinesToReport ? ":" : " (Only displaying the most recent "
							+ maxNewLogLinesToReport + " lines):"));
			os.print(newLogLines);
		} finally {
			if (os != null)
				os.close();
		}

		BodyPart attachment = new MimeBodyPart();
		attachment.setDataHandler(new DataHandler(new FileDataSource(tempNewLogLinesFile)));
		attachment.setFileName(date.getTime() + "_elog_tomcat_log_report.txt");

		// The SMTP host is written into the JVM-wide system properties, and getDefaultInstance
		// shares one Session across the JVM.
		Properties props = System.getProperties();
		props.put("mail.smtp.host", "smtp.example");

		Session session = Session.getDefaultInstance(props, null);

		MimeMultipart multipart = new MimeMultipart();

		multipart.addBodyPart(body);
		multipart.addBodyPart(attachment);

		MimeMessage message = new MimeMessage(session);
		message.setFrom(new InternetAddress(fromEmailAddress, "Elog"));
		message.setSubject("Tomcat Log Report");
		message.setHeader("X-Priority", "1");
		message.setContent(multipart);

		// An address that InternetAddress rejects is logged and skipped, so the other recipients
		// are still added.
		for (String emailAddress : toEmailAddresses) {
			try {
				message.addRecipient(Message.RecipientType.TO, new InternetAddress(emailAddress));
			} catch (AddressException e) {
				logger.warning("Email address: " + emailAddress + " is invalid.");
			}
		}

		Transport.send(message);
	}

	/**
	 * Getters return the stored values; this returns the array itself, not a copy.
	 */
	public String[] getToEmailAddresses() {
		return toEmailAddresses;
	}

	public String getFromEmailAddress() {
		return fromEmailAddress;
	}

	public int getMinLogLinesCount() {
		return minLogLinesCount;
	}

	public int getMaxNewLogLinesToReport() {
		return maxNewLogLinesToReport;
	}

	public int getCheckInterval() {
		return checkInterval;
	}

	public int getInitialCheckInterval() {
		return initialCheckInterval;
	}

	public String getFileName() {
		return fileName;
	}
}
