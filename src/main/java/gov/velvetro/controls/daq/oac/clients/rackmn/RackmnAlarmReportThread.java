/*
 * Builds and emails a scheduled alarm report covering the last 24 hours of rack monitor alarms. A
 * thread running run() wakes about once a minute and asks isReportTime() whether the current day
 * of week, hour and minute all appear in the configured arrays; if so it calls sendReport().
 * sendReport() queries RackMonitorDB scoped to groups, then nodes, then devices, whichever is
 * first non-empty, or to everything when none is set. It turns the results into an HTML summary, a
 * plain-text alarm log and a JPEG bar chart from createAlarmsChartImage(), which uses the same
 * scope. The three parts go out as one multipart message over SMTP, and lastReportDate moves
 * forward only after a send returns normally.
 */
package gov.velvetro.controls.daq.oac.clients.rackmn;

import gov.velvetro.controls.db.CachedResultSet;
import gov.velvetro.controls.tools.RackMonitors.RackMonitor;
import gov.velvetro.controls.tools.RackMonitors.RackMonitorAlarm;
import gov.velvetro.controls.tools.RackMonitors.RackMonitorDB;
import gov.velvetro.controls.tools.RackMonitors.RackMonitorDevice;
import gov.velvetro.controls.tools.RackMonitors.RackMonitorGroup;

import java.awt.Color;
import java.awt.Font;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.imageio.ImageIO;
import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.util.ByteArrayDataSource;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

/**
 * Not a Thread itself: a Runnable whose run() loops until the running thread is interrupted, so a
 * caller must hand it to a Thread to start the schedule.
 */
class RackmnAlarmReportThread implements Runnable {

	private static final long serialVersionUID = 1L;

	private static final Logger logger = Logger.getLogger(RackmnAlarmReportThread.class.getName());

	private String name;
	private String description;
	/**
	 * Compared against Calendar.DAY_OF_WEEK, where Sunday is 1 and Saturday is 7; hours are 0 to
	 * 23 and minutes 0 to 59.
	 */
	private int[] days;
	private int[] hours;
	private int[] minutes;
	private String fromEmailAddress;
	private String[] toEmailAddresses;

	/**
	 * Starts at construction time and is replaced by the end of each report window once that
	 * report's message has been handed to Transport.send.
	 */
	private Date lastReportDate;
	
	/**
	 * Only one of groups, nodes and devices is set by each public constructor; the others stay
	 * null, which selects that scope in sendReport() and createAlarmsChartImage().
	 */
	private RackMonitorGroup[] groups;
	private RackMonitor[] nodes;
	private RackMonitorDevice[] devices;
	
	public RackmnAlarmReportThread(String name, String description, int[] days, int[] hours, int[] minutes, RackMonitorGroup[] groups, String fromEmailAddress, String[] toEmailAddresses) {
		this(name, description, days, hours, minutes, groups, null, null, fromEmailAddress, toEmailAddresses);
	}
	
	public RackmnAlarmReportThread(String name, String description, int[] days, int[] hours, int[] minutes, RackMonitor[] nodes, String fromEmailAddress, String[] toEmailAddresses) {
		this(name, description, days, hours, minutes, null, nodes, null, fromEmailAddress, toEmailAddresses);
	}
	
	public RackmnAlarmReportThread(String name, String description, int[] days, int[] hours, int[] minutes, RackMonitorDevice[] devices, String fromEmailAddress, String[] toEmailAddresses) {
		this(name, description, days, hours, minutes, null, null, devices, fromEmailAddress, toEmailAddresses);
	}
	
	/**
	 * Stores the array references as given, so later changes to the caller's arrays change the
	 * schedule, the scope and the recipients of this instance.
	 */
	private RackmnAlarmReportThread(String name, String description, int[] days, int[] hours, int[] minutes, RackMonitorGroup[] groups, RackMonitor[] nodes, RackMonitorDevice[] devices, String fromEmailAddress, String[] toEmailAddresses) {
		this.name = name;
		this.description = description;
		this.days = days;
		this.hours = hours;
		this.minutes = minutes;
		this.groups = groups;
		this.nodes = nodes;
		this.devices = devices;
		this.fromEmailAddress = fromEmailAddress;
		this.toEmailAddresses = toEmailAddresses;
		
		lastReportDate = new Date();
		
		// The level is set on the class-wide static logger, so it applies to every instance;
		// records below INFO, including the FINE and FINER ones in this class, are dropped unless
		// the level is changed elsewhere.
		logger.setLevel(Level.INFO);
		
		logger.log(Level.INFO, "RACKMN Alarm Report Thread: " + getName() + ", created.");
		logger.log(Level.CONFIG, "From: " + fromEmailAddress + ", To: " + Arrays.toString(toEmailAddresses) + ", Days: " + Arrays.toString(days) + ", Hours: " + Arrays.toString(hours) + ", Minutes: " + Arrays.toString(minutes) + ".");
	}
	
	@Override
	public void run() {
		// Renaming the running thread lets log records and thread dumps show which report this
		// loop belongs to.
		Thread.currentThread().setName("RACKMN Alarm Report Thread: " + getName());
		logger.log(Level.INFO, "Thread started.");
		
		try {
			while(true) {
				// An interrupt already pending on entry, or one that arrives while sendReport()
				// runs, is turned into an InterruptedException here so it leaves the loop through
				// the same catch as an interrupted sleep.
				if (Thread.currentThread().isInterrupted()) {
					throw new InterruptedException("Thread appears to already be interuppted?");
				}
				
				if (isReportTime()) {
					try {
						sendReport();
						logger.log(Level.INFO, "Report sent.");
					} catch (Exception e) {
						logger.log(Level.WARNING, "Exception occured while trying to send report.", e);
						// The failure is only logged, and scheduling goes on with later reports.
					} catch (Error e) {
						logger.log(Level.SEVERE, "Error occured while trying to send report.", e);
						// ThreadDeath is rethrown so a stopped thread actually stops; every other
						// Error is logged and the loop goes on.
						if (e instanceof ThreadDeath) {
							throw e;
						}
					}			
				}
				
				// One check per minute matches the minute granularity of the schedule; an
				// interrupt during the sleep ends the thread through the outer catch.
				Thread.sleep(60*1000);
			}
		} catch (InterruptedException e) {
			logger.log(Level.INFO, "Thread interuppted.", e);
		}
	}
	
	/**
	 * Returns true only when the current day of week, hour and minute each equal some entry of
	 * days, hours and minutes; for example days {2}, hours {7}, minutes {30} is true only on
	 * Mondays at 07:30. The nested loops return as soon as all three match, so reaching the last
	 * return means no full match was found.
	 */
	private boolean isReportTime() {
		boolean isDay = false;
		boolean isHour = false;
		boolean isMinute = false;
				
		Calendar cal = Calendar.getInstance();
		// DAY_OF_WEEK values do not depend on the first day of week, so the numbers in days keep
		// their Sunday-is-1 meaning.
		cal.setFirstDayOfWeek(Calendar.MONDAY);
		
		for (int day : days) {
			if (day == cal.get(Calendar.DAY_OF_WEEK)) {
				isDay = true;
				
				for (int hour : hours) {
					if (hour == cal.get(Calendar.HOUR_OF_DAY)) {
						isHour = true;
						
						for (int minute : minutes) {
							if (minute == cal.get(Calendar.MINUTE)) {
								isMinute = true;
								
								logger.log(Level.FINE, "Is report time.");
								
								// At this point all three flags are true, so this returns true.
								return isDay && isHour && isMinute;
							}
						}
					}
				}
			}
		}		
		
		return isDay && isHour && isMinute;
	}
	
	/**
	 * Synchronized on this instance, so only one report per instance is built at a time; in the
	 * shown code run() is its only caller.
	 */
	private synchronized void sendReport() throws Exception, Error  {
		Date endDate = new Date();
		// The window is the 24 hours ending now: 24*60*60*1000 is 86,400,000 ms and fits in an
		// int.
		Date startDate = new Date(endDate.getTime() - (24*60*60*1000));

		RackMonitorAlarm[] alarms = null;
		CachedResultSet distinctAlarmNodes = null;
		CachedResultSet distinctAlarmAdcChannels = null;
		CachedResultSet distinctAlarmBiChannels = null;
		CachedResultSet distinctAlarmComChannels = null;
		
		// An empty array counts as unset, so a group scope of length zero falls through to nodes,
		// then devices, then the unfiltered queries.
		if ((groups != null) && (groups.length > 0)) {
			alarms = RackMonitorDB.getAlarms(new Timestamp(startDate.getTime()), new Timestamp(endDate.getTime()), groups);
			distinctAlarmNodes = RackMonitorDB.getDistinctBadAlarmsNodes(new Timestamp(startDate.getTime()), new Timestamp(endDate.getTime()), groups);
			distinctAlarmAdcChannels = RackMonitorDB.getDistinctBadAnalogAlarmsDevices(new Timestamp(startDate.getTime()), new Timestamp(endDate.getTime()), groups);
			distinctAlarmBiChannels = RackMonitorDB.getDistinctBadBinaryAlarmsDevices(new Timestamp(startDate.getTime()), new Timestamp(endDate.getTime()), groups);
			distinctAlarmComChannels = RackMonitorDB.getDistinctBadCommentAlarmsDevices(new Timestamp(startDate.getTime()), new Timestamp(endDate.getTime()), groups);
		}
		else if ((nodes != null) && (nodes.length > 0)) {
			alarms = RackMonitorDB.getAlarms(new Timestamp(startDate.getTime()), new Timestamp(endDate.getTime()), nodes);
			distinctAlarmNodes = RackMonitorDB.getDistinctBadAlarmsNodes(new Timestamp(startDate.getTime()), new Timestamp(endDate.getTime()), nodes);
			distinctAlarmAdcChannels = RackMonitorDB.getDistinctBadAnalogAlarmsDevices(new Timestamp(startDate.getTime()), new Timestamp(endDate.getTime()), nodes);
			distinctAlarmBiChannels = RackMonitorDB.getDistinctBadBinaryAlarmsDevices(new Timestamp(startDate.getTime()), new Timestamp(endDate.getTime()), nodes);
			distinctAlarmComChannels = RackMonitorDB.getDistinctBadCommentAlarmsDevices(new Timestamp(startDate.getTime()), new Timestamp(endDate.getTime()), nodes);
		}
		else if ((devices != null) && (devices.length > 0)) {
			alarms = RackMonitorDB.getAlarms(new Timestamp(startDate.getTime()), new Timestamp(endDate.getTime()), devices);
			distinctAlarmNodes = RackMonitorDB.getDistinctBadAlarmsNodes(new Timestamp(startDate.getTime()), new Timestamp(endDate.getTime()), devices);
			distinctAlarmAdcChannels = RackMonitorDB.getDistinctBadAnalogAlarmsDevices(new Timestamp(startDate.getTime()), new Timestamp(endDate.getTime()), devices);
			distinctAlarmBiChannels = RackMonitorDB.getDistinctBadBinaryAlarmsDevices(new Timestamp(startDate.getTime()), new Timestamp(endDate.getTime()), devices);
			distinctAlarmComChannels = RackMonitorDB.getDistinctBadCommentAlarmsDevices(new Timestamp(startDate.getTime()), new Timestamp(endDate.getTime()), devices);
		}
		else {
			alarms = RackMonitorDB.getAlarms(new Timestamp(startDate.getTime()), new Timestamp(endDate.getTime()));
			distinctAlarmNodes = RackMonitorDB.getDistinctBadAlarmsNodes(new Timestamp(startDate.getTime()), new Timestamp(endDate.getTime()));
			distinctAlarmAdcChannels = RackMonitorDB.getDistinctBadAnalogAlarmsDevices(new Timestamp(startDate.getTime()), new Timestamp(endDate.getTime()));
			distinctAlarmBiChannels = RackMonitorDB.getDistinctBadBinaryAlarmsDevices(new Timestamp(startDate.getTime()), new Timestamp(endDate.getTime()));
			distinctAlarmComChannels = RackMonitorDB.getDistinctBadCommentAlarmsDevices(new Timestamp(startDate.getTime()), new Timestamp(endDate.getTime()));
		}
		
		logger.log(Level.FINE, "All alarms retrieved: " + alarms.length);
		logger.log(Level.FINE, "Distinct bad alarm nodes retrieved: " + distinctAlarmNodes.size());
		logger.log(Level.FINE, "Distinct bad analog alarm devices retrieved: " + distinctAlarmAdcChannels.size());
		logger.log(Level.FINE, "Distinct bad binary alarm devices retrieved: " + distinctAlarmBiChannels.size());
		logger.log(Level.FINE, "Distinct bad comment alarm devices retrieved: " + distinctAlarmComChannels.size());
		
		// Column headers are emitted only for result sets with rows, and the same size() tests
		// below decide which data cells follow, so headers and cells stay aligned; description is
		// inserted as raw HTML. The img source cid:alarmsChart resolves to the image part whose
		// Content-ID is set below.
		StringBuilder htmlBody = new StringBuilder("<html><body>" + description + "<p/>" + String.format("%1$tY-%1$tm-%1$td %1$tH:%1$tM", startDate) + " : " + String.format("%1$tY-%1$tm-%1$td %1$tH:%1$tM", endDate) + "<p/><b>Alarm traffic (bad):</b><br/><img src=\"cid:alarmsChart\" alt=\"Alarms Rates\" /><p/><b>Alarm message count (good and bad):</b></br>" + alarms.length + "<p/><table border=\"0\"><tr>" +
				(distinctAlarmNodes.size() > 0 ? "<th align=\"left\" style=\"text-align:left\"><b>Alarm nodes:</b></th>" : "") +
				(distinctAlarmAdcChannels.size() > 0 ? "<th align=\"left\" style=\"text-align:left\"><b>Analog alarms:</b></th>" : "") + 
				(distinctAlarmBiChannels.size() > 0 ? "<th align=\"left\" style=\"text-align:left\"><b>Binary alarms:</b></th>" : "") + 
				(distinctAlarmComChannels.size() > 0 ? "<th align=\"left\" style=\"text-align:left\"><b>Comment alarms:</b></th>" : "") + "</tr><tr>");
		
		if (distinctAlarmNodes.size() > 0) {
			htmlBody.append("<td valign=\"top\" align=\"left\" style=\"text-align:left; vertical-align:top\"><table border=\"0\" style=\"padding-right: 20px;\"><tr><td align=\"left\" style=\"text-align:left\">Node</td><td align=\"left\" style=\"text-align:left\">Count</td></tr>");
			
			// Each CachedResultSet is walked once with next(), so its rows are consumed here and
			// cannot be read again without repositioning.
			while (distinctAlarmNodes.next()) {
				// Node ids print as four-digit upper-case hex, so 26 becomes 001A.
				htmlBody.append("<tr><td valign=\"top\" align=\"left\" style=\"text-align:left; vertical-align:top\">" + String.format("%04X", distinctAlarmNodes.getInt("node_id")) + "</td>" +
						"<td valign=\"top\" align=\"left\" style=\"text-align:left; vertical-align:top\">" + distinctAlarmNodes.getInt("count") + "</td></tr>");		
			}		
			htmlBody.append("</table></td>");
		}
		
		if (distinctAlarmAdcChannels.size() > 0) {
			htmlBody.append("<td valign=\"top\" align=\"left\" style=\"text-align:left; vertical-align:top\"><table border=\"0\" style=\"padding-right: 20px;\"><tr>" +
					"<td align=\"left\" style=\"text-align:left\">Node</td>" +
					"<td align=\"left\" style=\"text-align:left\">Channel</td>" +
					"<td align=\"left\" style=\"text-align:left\">Name</td>" +
					"<td align=\"left\" style=\"text-align:left\">Count</td></tr>");
			
			while (distinctAlarmAdcChannels.next()) {
				htmlBody.append("<tr><td valign=\"top\" align=\"left\" style=\"text-align:left; vertical-align:top\">" + String.format("%04X", distinctAlarmAdcChannels.getInt("node_id")) + "</td>" +
						"<td valign=\"top\" align=\"left\" style=\"text-align:left; vertical-align:top\">" + String.format("%04X", distinctAlarmAdcChannels.getInt("channel_id")) + "</td>" +
						"<td valign=\"top\" align=\"left\" style=\"text-align:left; vertical-align:top\">" + distinctAlarmAdcChannels.getString("name").toUpperCase() + "</td>" +
						"<td valign=\"top\" align=\"left\" style=\"text-align:left; vertical-align:top\">" + distinctAlarmAdcChannels.getInt("count") + "</td></tr>");
			}
			htmlBody.append("</table></td>");
		}
		
		if (distinctAlarmBiChannels.size() > 0) {
			htmlBody.append("<td valign=\"top\" align=\"left\" style=\"text-align:left; vertical-align:top\"><table border=\"0\" style=\"padding-right: 20px;\"><tr>" +
					"<td align=\"left\" style=\"text-align:left\">Node</td>" +
					"<td align=\"left\" style=\"text-align:left\">Channel</td>" +
					"<td align=\"left\" style=\"text-align:left\">Message</td>" +
					"<td align=\"left\" style=\"text-align:left\">Count</td></tr>");
			
			while (distinctAlarmBiChannels.next()) {
				htmlBody.append("<tr><td valign=\"top\" align=\"left\" style=\"text-align:left; vertical-align:top\">" + String.format("%04X", distinctAlarmBiChannels.getInt("node_id")) + "</td>" +
						"<td valign=\"top\" align=\"left\" style=\"text-align:left; vertical-align:top\">" + String.format("%04X", distinctAlarmBiChannels.getInt("channel_id")) + "</td>" +
						"<td valign=\"top\" align=\"left\" style=\"text-align:left; vertical-align:top\">" + distinctAlarmBiChannels.getString("message").toUpperCase() + "</td>" +
						"<td valign=\"top\" align=\"left\" style=\"text-align:left; vertical-align:top\">" + distinctAlarmBiChannels.getInt("count") + "</td></tr>");
			}
			htmlBody.append("</table></td>");
		}

		if (distinctAlarmComChannels.size() > 0) {
			// The last column's inner table has no right padding, since no column follows it.
			htmlBody.append("<td valign=\"top\" align=\"left\" style=\"text-align:left; vertical-align:top\"><table border=\"0\"><tr>" +
					"<td align=\"left\" style=\"text-align:left\">Node</td>" +
					"<td align=\"left\" style=\"text-align:left\">Channel</td>" +
					"<td align=\"left\" style=\"text-align:left\">Message</td>" +
					"<td align=\"left\" style=\"text-align:left\">Count</td></tr>");
			
			while (distinctAlarmComChannels.next()) {
				htmlBody.append("<tr><td valign=\"top\" align=\"left\" style=\"text-align:left; vertical-align:top\">" + String.format("%04X", distinctAlarmComChannels.getInt("node_id")) + "</td>" +
						"<td valign=\"top\" align=\"left\" style=\"text-align:left; vertical-align:top\">" + String.format("%04X", distinctAlarmComChannels.getInt("channel_id")) + "</td>" +
						"<td valign=\"top\" align=\"left\" style=\"text-align:left; vertical-align:top\">" + distinctAlarmComChannels.getString("message").toUpperCase() + "</td>" +
						"<td valign=\"top\" align=\"left\" style=\"text-align:left; vertical-align:top\">" + distinctAlarmComChannels.getInt("count") + "</td></tr>");
			}
			htmlBody.append("</table></td>");
		}		
		
		// Closes the row and outer table that were opened before the per-category cells were
		// added.
		htmlBody.append("</tr></table><p/>This report was generated by the RACKMN OAC.</body></html>");
						
		BodyPart bodyPart1 = new MimeBodyPart();
		bodyPart1.setContent(htmlBody.toString(), "text/html");
		
		logger.log(Level.FINER, "Report email body created.");
		
		// The timestamp in milliseconds keeps the temp file prefix well above the three characters
		// createTempFile requires; a name of "Rack A" becomes "rack_a".
		File logFile = File.createTempFile(endDate.getTime() + "_" + name.toLowerCase().replaceAll("\\s", "_"), ".txt");
		// The file has to outlive this method because FileDataSource reads it when the message is
		// written out during send, so it is removed only at JVM exit.
		logFile.deleteOnExit();
		PrintStream fs = null;
		// The finally block closes the stream even if writing fails, so the file is complete and
		// flushed before it is attached.
		try {
			fs = new PrintStream(new FileOutputStream(logFile));
			fs.println(name);
			fs.println();
			fs.println(description);
			fs.println(String.format("%1$tY-%1$tm-%1$td %1$tH:%1$tM:%1$tS", startDate) + " : " + String.format("%1$tY-%1$tm-%1$td %1$tH:%1$tM:%1$tS", endDate));
			fs.println("Alarms count: " + alarms.length);
			fs.println();
			for (RackMonitorAlarm alarm : alarms) {
				fs.println(alarm.toString());
			}
		} finally {
			if (fs != null) { fs.close(); }
		}
		
		logger.log(Level.FINER, "Report email alarm log attachement created.");
		
		BodyPart bodyPart2 = new MimeBodyPart();
		bodyPart2.setDataHandler(new DataHandler(new FileDataSource(logFile)));
		// The attachment name omits the random suffix createTempFile adds, so recipients see a
		// predictable name built from the window end time and the report name.
		bodyPart2.setFileName(endDate.getTime() + "_" + name.toLowerCase().replaceAll("\\s", "_") + ".txt");
		
		logger.log(Level.FINER, "Report email alarm log attachement attached.");
		
		BufferedImage chart = createAlarmsChartImage(new Timestamp(startDate.getTime()) , new Timestamp(endDate.getTime()), 600, 400);
		ByteArrayOutputStream imageStream = new ByteArrayOutputStream();
		// JPEG has no alpha channel, which is why the chart image is rendered as TYPE_INT_RGB.
		ImageIO.write(chart, "jpg", imageStream);
		ByteArrayInputStream imageInputStream = new ByteArrayInputStream(imageStream.toByteArray());
		
		logger.log(Level.FINER, "Report email alarm traffic chart attachment created.");
		
		BodyPart bodyPart3 = new MimeBodyPart();
		bodyPart3.setDataHandler(new DataHandler(new ByteArrayDataSource(imageInputStream, "image/jpeg")));
		bodyPart3.setFileName(endDate.getTime() + "_" + name.toLowerCase().replaceAll("\\s", "_") + "_chart.jpg");
		
		// This Content-ID, angle brackets included, is what the cid:alarmsChart reference in the
		// HTML body points to, so the chart shows inline.
		bodyPart3.setHeader("Content-ID", "<alarmsChart>");
		logger.log(Level.FINER, "Report email alarm traffic chart attachment attached.");
		
		// The SMTP host is written into the JVM-wide system properties, so the setting stays in
		// place for any other code in the process that reads them.
		Properties mailSystemProperties = System.getProperties();
		mailSystemProperties.put("mail.smtp.host", "smtp.example");
		Session mailSession = Session.getInstance(mailSystemProperties, null);
		
		// Part order matters for mail clients: the HTML body comes first, then the log file, then
		// the chart it refers to.
		MimeMultipart multipart = new MimeMultipart();
		multipart.addBodyPart(bodyPart1);
		multipart.addBodyPart(bodyPart2);
		multipart.addBodyPart(bodyPart3);
		
		logger.log(Level.FINER, "All report email mime parts attached.");
		
		MimeMessage message = new MimeMessage(mailSession);
		message.setFrom(new InternetAddress(fromEmailAddress, "RACKMN"));
		message.setSubject(name);
		// An X-Priority of 5 marks the message as lowest priority in clients that read that
		// header.
		message.setHeader("X-Priority", "5");
		message.setContent(multipart);
		
		// A malformed address is logged and skipped so the remaining recipients still get the
		// report.
		for (String toEmailAddress : toEmailAddresses) {
			try {
				message.addRecipient(Message.RecipientType.TO, new InternetAddress(toEmailAddress));
			} catch (AddressException e) {
				logger.log(Level.WARNING, "Email address: " + toEmailAddress + " is invalid.");
			}
		}
		
		logger.log(Level.FINER, "Report email message created.");

		Transport.send(message);
		
		// Set only after send returns, so a failed attempt leaves the previous report date in
		// place.
		lastReportDate = endDate;
	}

	/**
	 * Queries use the same scope precedence as sendReport(), so the chart covers the same groups,
	 * nodes or devices as the tables beside it.
	 */
	private BufferedImage createAlarmsChartImage(Timestamp startDate, Timestamp endDate, Integer width, Integer height) throws IOException, SQLException {
		CachedResultSet alarmsRates = null;
		
		if ((groups != null) && (groups.length > 0)) {
			alarmsRates = RackMonitorDB.getBadAlarmsRates(new Timestamp(startDate.getTime()), new Timestamp(endDate.getTime()), groups);
		}
		else if ((nodes != null) && (nodes.length > 0)) {
			alarmsRates = RackMonitorDB.getBadAlarmsRates(new Timestamp(startDate.getTime()), new Timestamp(endDate.getTime()), nodes);
		}
		else if ((devices != null) && (devices.length > 0)) {
			alarmsRates = RackMonitorDB.getBadAlarmsRates(new Timestamp(startDate.getTime()), new Timestamp(endDate.getTime()), devices);
		}
		else {
			alarmsRates = RackMonitorDB.getBadAlarmsRates(new Timestamp(startDate.getTime()), new Timestamp(endDate.getTime()));
		}
		
		XYSeries alarmsSeries = new XYSeries("Alarms");
		
		while (alarmsRates.next()) {
			// Each row becomes one bar: x is the row's date in epoch milliseconds and y its count.
			alarmsSeries.add(alarmsRates.getTimestamp("date").getTime(), alarmsRates.getInt("count"));
		}
		
		JFreeChart graph = ChartFactory.createXYBarChart(
				null,  //graph title
				"Date",  //x axis name
				true,  //show x axis values
				"Count",  //y axis name
				new XYSeriesCollection(alarmsSeries),  //series data bundle
				PlotOrientation.VERTICAL,  //orientation 
				false,  //legend?
				false,  //tooltips?
				false  //urls?
				);
		graph.setBackgroundPaint(Color.WHITE);
		
		// The auto range does not include zero, so the bars' value axis starts near the smallest
		// count rather than at zero.
		NumberAxis rateAxis = new NumberAxis();
		rateAxis.setAutoRange(true);
		rateAxis.setAutoRangeIncludesZero(false);
		rateAxis.setLabel("Alarms/Minute");
		rateAxis.setLabelFont(new Font("Arial", Font.PLAIN, 10));
		
		DateAxis dateAxis = new DateAxis();
		dateAxis.setAutoRange(true);
		// Zero margins make the time axis span exactly the first to the last data point.
		dateAxis.setUpperMargin(0);
		dateAxis.setLowerMargin(0);		
		dateAxis.setLabel("Date");
		dateAxis.setLabelFont(new Font("Arial", Font.PLAIN, 10));
		
		XYPlot plot = graph.getXYPlot();
		plot.setBackgroundPaint(Color.WHITE);
		
		// Replacing the axes made by ChartFactory gives a date-formatted time axis and the
		// labelled rate axis on the plot.
		plot.setDomainAxis(dateAxis);
		plot.setRangeAxis(rateAxis);
		
		// Create the image
		BufferedImage chart = graph.createBufferedImage(width, height, BufferedImage.TYPE_INT_RGB, null);

		return chart;
	}
	
	/**
	 * Package-private accessors return the stored arrays themselves, so changes made by a caller
	 * affect this instance directly.
	 */
	int[] getDays() {
		return days;
	}
	
	int[] getHours() {
		return hours;
	}
	
	int[] getMinutes() {
		return minutes;
	}

	String[] getToEmailAddresses() {
		return toEmailAddresses;
	}
	
	String getFromEmailAddress() {
		return fromEmailAddress;
	}
	
	/**
	 * Reflects the end of the last window sent, or construction time if none has been sent yet.
	 */
	Date getLastReportDate() {
		return lastReportDate;
	}

	String getName() {
		return name;
	}
	
	String getDescription() {
		return description;
	}
	
	RackMonitorGroup[] getGroups() {
		return groups;
	}
	
	RackMonitor[] getNodes() {
		return nodes;
	}
	
	RackMonitorDevice[] getDevices() {
		return devices;
	}
}
