/*
 * Watches a Tomcat log file in the logs directory under catalina.base and emails a report when
 * enough lines have been added since the last check. The run loop counts the file's lines and
 * compares the count with the one kept from the previous pass. When the growth reaches the
 * threshold, it calls sendReport, which reads the new lines and mails them as an HTML body plus a
 * plain-text attachment. The only state carried between passes is lastLogLinesCount. It must be
 * updated only after the report is built, because the line reader uses it to find where the new
 * text starts.
 */
package gov.velvetro.controls.webapps.Elog.Threads;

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

public class ElogTomcatLogReportThread extends ElogThread
{
	private static final long serialVersionUID = 1L;
	private final Logger logger = Logger.getLogger(ElogTomcatLogReportThread.class.getName());
	private final DateFormat dateFormat = new SimpleDateFormat("EEE MMM dd yyyy HH:mm:ss");
	private final String emailServerAddress;
	private final String fromEmailAddress;
	private final String[] toEmailAddresses;
	private final int minLogLinesCount; // Trigger threshold; only send a report if this many lines are added
	private final int maxNewLogLinesToReport; // The most log lines to include in an email report
	private final int checkInterval; // The number of milliseconds between checking logs
	private final int initialCheckInterval; // The number of milliseconds to wait to check log for the first time
	private final String fileName; // The Catalina log file to check
	/**
	 * Line count seen on the previous pass. It is 0 until the first pass finishes, so the first
	 * pass only records a baseline and sends nothing. It becomes -1 after a pass that found the
	 * file missing or could not read it.
	 */
	private int lastLogLinesCount = 0;

	public ElogTomcatLogReportThread(String name, String fileName, String fromEmailAddress, String[] toEmailAddresses, String emailServerAddress)
	{
		// Defaults: a report needs at least 5 new lines, the log is checked every 900000 ms (15
		// minutes), and the first check waits 60000 ms (1 minute).
		this(name, fileName, fromEmailAddress, toEmailAddresses, emailServerAddress, 5, 900000, 60000);
	}

	public ElogTomcatLogReportThread(
		String name,
		String fileName,
		String fromEmailAddress,
		String[] toEmailAddresses,
		String emailServerAddress,
		int minLogLinesCount,
		int checkInterval,
		int initialCheckInterval)
	{
		super(name);
		// The per-report line cap is fixed at 500 and cannot be set through either constructor.
		this.maxNewLogLinesToReport = 500;
		this.fileName = fileName;
		this.minLogLinesCount = minLogLinesCount;
		this.checkInterval = checkInterval;
		this.initialCheckInterval = initialCheckInterval;
		this.fromEmailAddress = fromEmailAddress;
		this.toEmailAddresses = toEmailAddresses;
		this.emailServerAddress = emailServerAddress;
		this.logger.config(
			"Filename: " +
				fileName +
				", From Email Address: " +
				fromEmailAddress +
				", To Email Addresses: " +
				Arrays.toString(toEmailAddresses) +
				".");
		this.logger.info("Initialized.");
	}

	@Override
	public void run()
	{
		super.run();
		this.logger.info("Started.");
		try
		{
			// The first count happens only after the initial delay. An interrupt during any sleep
			// jumps to the outer catch and ends the thread.
			Thread.sleep(this.initialCheckInterval);
			while (Thread.currentThread().isInterrupted() == false)
			{
				try
				{
					int logLinesCount = this.getLogLinesCount();
					int newLogLinesCount = this.getNewLogLinesCount(logLinesCount);
					// Example with the default threshold of 5: a previous count of 120 and a
					// current count of 126 give 6 new lines and a report. A current count of 124
					// gives 4 and no report, yet the baseline still moves to 124, so those 4 lines
					// are never reported later.
					if (newLogLinesCount >= this.minLogLinesCount)
					{
						this.sendReport(logLinesCount, newLogLinesCount);
						this.logger.info("Report sent.");
					}
					// Updated only after sendReport because getNewLogLines reads lastLogLinesCount
					// to skip lines that were already counted. Setting it earlier would make every
					// report's text empty.
					this.lastLogLinesCount = logLinesCount;
				}
				catch (Exception e)
				{
					this.logger.log(Level.WARNING, "Exception occured while trying to send report.", e);
					// Any failure ends the thread: with the interrupt flag set, the sleep below
					// throws InterruptedException at once and the outer catch leaves the loop.
					Thread.currentThread().interrupt();
				}
				Thread.sleep(this.checkInterval);
			}
		}
		catch (InterruptedException ie)
		{
			this.logger.info("Interrupted.");
		}
	}

	private int getNewLogLinesCount(int logLinesCount) throws IOException
	{
		// Worked cases: previous 300 and current 310 give 10. Previous 0 and current 300 give 0,
		// because the difference equals the whole count; this also happens whenever the previous
		// pass saw an empty file. A missing file (count -1) gives a negative difference and so 0.
		int newLogLinesCount = logLinesCount - this.lastLogLinesCount;
		// Nothing is reported on the first check or when the log got shorter
		if (newLogLinesCount == logLinesCount || newLogLinesCount <= 0) newLogLinesCount = 0;
		return newLogLinesCount;
	}

	/**
	 * Collects the lines numbered past lastLogLinesCount in file order, each followed by the
	 * platform line separator, and stops once maxNewLogLinesToReport lines are taken. With 620 new
	 * lines, only the first 500 after the baseline are returned. A missing file gives an empty
	 * string, and a read error is logged and returns whatever was collected before it.
	 */
	private String getNewLogLines(int logLinesCount, int newLogLinesCount) throws IOException
	{
		StringBuilder sb = new StringBuilder();
		LineNumberReader lnr = null;
		try
		{
			File f = new File(System.getProperty("catalina.base"), "logs/" + this.fileName);
			if (f.exists())
			{
				lnr = new LineNumberReader(new FileReader(f));
				String s = null;
				int linesAdded = 0;
				while (((s = lnr.readLine()) != null))
				{
					if (lnr.getLineNumber() > this.lastLogLinesCount)
					{
						linesAdded++;
						sb.append(s).append(System.getProperty("line.separator"));
					}
					if (linesAdded >= this.maxNewLogLinesToReport) break;
				}
			}
		}
		catch (Exception e)
		{
			this.logger.log(Level.WARNING, "Exception occured while trying to read new log lines.", e);
		}
		finally
		{
			// close can itself throw IOException, which then propagates to sendReport and the run
			// loop.
			if (lnr != null) lnr.close();
		}
		return sb.toString();
	}

	/**
	 * Counts lines by reading the whole file to its end and taking the reader's final line number.
	 * It returns -1 when the file is absent or when reading fails; the failure is logged rather
	 * than thrown.
	 */
	private int getLogLinesCount() throws IOException
	{
		LineNumberReader lnr = null;
		try
		{
			File f = new File(System.getProperty("catalina.base"), "logs/" + this.fileName);
			if (!f.exists()) return -1;
			lnr = new LineNumberReader(new FileReader(f));
			while ((lnr.readLine()) != null) {}
			return lnr.getLineNumber();
		}
		catch (Exception e)
		{
			this.logger.log(Level.WARNING, "Exception occured while trying calculate the total amount of log lines.", e);
		}
		finally
		{
			if (lnr != null) lnr.close();
		}
		return -1;
	}

	/**
	 * Builds both report forms from one snapshot. The same Date stamps the heading, the temp file
	 * name and the attachment name, and the new lines are read once and reused for the HTML body
	 * and the text attachment.
	 */
	private synchronized void sendReport(int logLinesCount, int newLogLinesCount) throws MessagingException, IOException
	{
		Date now = new Date();
		String newLogLines = this.getNewLogLines(logLinesCount, newLogLinesCount);
		StringBuilder sb = new StringBuilder();
		sb.append("<html><body>");
		sb.append("Elog Tomcat log report ").append(this.dateFormat.format(now));
		sb.append("<hr>");
		sb.append("Log path:&nbsp").append(System.getProperty("catalina.base")).append("/logs/").append(this.fileName).append(
			"<br/>");
		sb.append("Log lines count:&nbsp").append(logLinesCount).append("<br/>");
		sb.append("New log lines count:&nbsp").append(newLogLinesCount).append("<br/><br/>");
		// The heading gains the cap note only when more lines arrived than the cap. For example,
		// 620 new lines against a cap of 500 adds the note, while 500 or fewer gives a plain
		// colon.
		sb.append("New log text").append(
			(newLogLinesCount
					<=
					this.maxNewLogLinesToReport
				? ":"
				: " (Only displaying the most recent " + this.maxNewLogLinesToReport + " lines):"));
		// Escaping runs before the separators become br tags, so the tags added here are not
		// themselves escaped. replaceAll treats the separator as a regex, which matches literally
		// for both \n and \r\n.
		sb.append("<br/>").append(escapeHtml(newLogLines).replaceAll(System.getProperty("line.separator"), "<br/>"));
		sb.append("</body></html>");

		BodyPart messageBodyPart1 = new MimeBodyPart();
		messageBodyPart1.setContent(sb.toString(), "text/html");

		// The attachment is a temp file named from the report time. deleteOnExit removes it only
		// when the JVM exits, so each report's file remains on disk until then.
		File tmpFile = File.createTempFile(now.getTime() + "_elog_tomcat_log_report", ".txt");
		tmpFile.deleteOnExit();
		PrintStream ps = null;
		try
		{
			ps = new PrintStream(new FileOutputStream(tmpFile));
			ps.println("Elog Tomcat log report " + this.dateFormat.format(now));
			ps.println("Log path: " + System.getProperty("catalina.base") + "/logs/" + this.fileName);
			ps.println("Log lines count: " + logLinesCount);
			ps.println("New log lines count: " + newLogLinesCount);
			ps.println();
			ps.println(
				"New log lines" +
					(newLogLinesCount
							<=
							this.maxNewLogLinesToReport
						? ":"
						: " (Only displaying the most recent " + this.maxNewLogLinesToReport + " lines):"));
			ps.print(newLogLines);
		}
		finally
		{
			if (ps != null) ps.close();
		}

		BodyPart messageBodyPart2 = new MimeBodyPart();
		FileDataSource source = new FileDataSource(tmpFile);
		messageBodyPart2.setDataHandler(new DataHandler(source));
		messageBodyPart2.setFileName(now.getTime() + "_elog_tomcat_log_report.txt");

		// The SMTP host is written into the JVM-wide system properties. Session.getDefaultInstance
		// returns the shared default session, which is built from the properties present on its
		// first call.
		Properties properties = System.getProperties();
		properties.put("mail.smtp.host", this.emailServerAddress);
		Session session = Session.getDefaultInstance(properties, null);

		MimeMultipart multipart = new MimeMultipart();
		multipart.addBodyPart(messageBodyPart1);
		multipart.addBodyPart(messageBodyPart2);

		MimeMessage message = new MimeMessage(session);
		message.setFrom(new InternetAddress(this.fromEmailAddress, "Elog"));
		message.setSubject("Tomcat Log Report");
		message.setHeader("X-Priority", "1");
		message.setContent(multipart);
		// An invalid recipient is logged and skipped, so the report still goes to the remaining
		// valid addresses.
		for (String toEmailAddress : this.toEmailAddresses)
			try
			{
				message.addRecipient(Message.RecipientType.TO, new InternetAddress(toEmailAddress));
			}
			catch (AddressException e)
			{
				this.logger.warning("Email address: " + toEmailAddress + " is invalid.");
			}
		Transport.send(message);
	}

	/**
	 * Replaces the five HTML-special characters with entities and copies every other character
	 * unchanged. For example, a<b & "c" becomes a&lt;b &amp; &quot;c&quot;.
	 */
	private static String escapeHtml(String s)
	{
		StringBuilder sb = new StringBuilder(s.length());
		for (char c : s.toCharArray())
		{
			switch (c)
			{
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Returns the stored array itself, the same one passed to the constructor, so changes made
	 * through it alter the recipient list.
	 */
	public String[] getToEmailAddresses()
	{
		return this.toEmailAddresses;
	}

	public String getFromEmailAddress()
	{
		return this.fromEmailAddress;
	}

	public int getMinLogLinesCount()
	{
		return this.minLogLinesCount;
	}

	public int getMaxNewLogLinesToReport()
	{
		return this.maxNewLogLinesToReport;
	}

	public int getCheckInterval()
	{
		return this.checkInterval;
	}

	public int getInitialCheckInterval()
	{
		return this.initialCheckInterval;
	}

	public String getFileName()
	{
		return this.fileName;
	}
}
