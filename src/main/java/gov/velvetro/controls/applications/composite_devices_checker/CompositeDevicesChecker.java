/*
 * Finds composite-device expressions that mention devices with flag bits set in accdb.device,
 * reports them by e-mail, and separately rewrites expressions by regex rules. One shared instance
 * schedules run daily on its own thread. run gathers flagged names, drops those that also match an
 * unflagged name, searches expressions in batches, then confirms whole-word matches.
 * substituteByRule selects expressions by a SIMILAR TO pattern, can check that rewritten devices
 * exist, and saves only when asked.
 */
package gov.velvetro.controls.applications.composite_devices_checker;

import gov.velvetro.controls.daq.items.CompositeByteArrayItem;
import gov.velvetro.controls.db.DbServer;
import gov.velvetro.controls.tools.email.TextMessage;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Formatter;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CompositeDevicesChecker implements Runnable, DbServer.Constants
{
	private CompositeDevicesChecker()
	{
	}

	private static CompositeDevicesChecker instance = null;

	public static CompositeDevicesChecker getInstance()
	{
		if (instance == null)
			instance = new CompositeDevicesChecker();
		return instance;
	}

	private String status = "not started";

	public static void start()
	{
		getInstance().startMe();
	}

	public String toString()
	{
		return "CompositeDeviceChecker: looks for obsolete devices in CompositeDevice expressions.\n" +
				"Status:" + status;
	}

	private ScheduledExecutorService ses = null;

	private void startMe()
	{
		if (ses != null) // Already started
			return;
		ses = Executors.newSingleThreadScheduledExecutor();
		Calendar nextRun = Calendar.getInstance();
		long timePassed = nextRun.getTime().getTime();
		nextRun.set(Calendar.HOUR_OF_DAY, 4);
		nextRun.set(Calendar.MINUTE, 0);
		nextRun.set(Calendar.SECOND, 0);
		// Always targets 4 a.m. of the next calendar day, even when called before 4 a.m.; e.g. at
		// 01:00 the first delay is 27 hours.
		nextRun.add(Calendar.DAY_OF_YEAR, 1);
		long timeInterval = nextRun.getTime().getTime() - timePassed;
		timeInterval = timeInterval / 1000; // milliseconds to seconds.
		ses.scheduleAtFixedRate(this, timeInterval, 86400, TimeUnit.SECONDS);
		Date when = nextRun.getTime();
		setStatus(String.format(
				"Scheduled to run at 4 a.m. of %1$tA %1$td %1$tB %1$tY, %1$tZ", when), true);
	}

	/**
	 * Overwrites the status returned by toString and prints it; when email is true it also mails
	 * it, and a sending failure is only printed so the caller carries on.
	 */
	private void setStatus(String newStatus, boolean email)
	{
		status = newStatus;
		System.out.println(status);
		if (email)
			try
			{
				TextMessage email_message = new TextMessage("checker-a@mail.example; checker-b@mail.example");
				email_message.setSubject("Message from Composite Devices Checker.");
				email_message.setMessageText(status);
				email_message.addMessageText("\nComposite Devices Checker.");
				email_message.send();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
	}

/**
 * The method which runs in separate thread
 */
	public void run()
	{
		setStatus("running", false);
		// Collect all obsolete devices
		ResultSet rs = null;
		StringBuilder sb = new StringBuilder();
		Formatter fr = new Formatter(sb);
		Date now = new Date();
		fr.format("CompositeDevicesChecker started a check at %1$tH:%1$tM:%1$tS %1$tA %1$td %1$tB %1$tY, %1$tZ",
				now);
		long startTime = System.currentTimeMillis();

		try
		{
			TreeSet<String> obsoleteDevices = new TreeSet<String>();

			TreeMap<String, StringBuilder> devices2expressions =
					new TreeMap<String, StringBuilder>();

			HashMap<String, String> expressionTexts = new HashMap<String, String>();

			rs =
					DbServer.getDbServer("adbs").executeQuery(
							"SELECT name FROM accdb.device WHERE (flags&192)<>0");
			while (rs.next())
			{
				obsoleteDevices.add(rs.getString(1));
			}
			rs.close();
			rs = null;

			setStatus("running - Obsolete device collected " +
					(System.currentTimeMillis() - startTime), false);
			startTime = System.currentTimeMillis();

			// Exclude packed devices from obsoleteDevices
			for (String packed : new ArrayList<String>(obsoleteDevices))
			{
				rs =
						DbServer.getDbServer("adbs").executeQuery(
								"SELECT name FROM accdb.device WHERE" +
										" (flags&192)=0 AND name SIMILAR TO " +
										DbServer.PQLQuote(packed.toUpperCase().trim()));

				while (rs.next())
				{
					obsoleteDevices.remove(packed);
				}
				rs.close();
				rs = null;

			}

			setStatus("running - Obsolete device filtered " +
					(System.currentTimeMillis() - startTime), false);
			startTime = System.currentTimeMillis();

			while (obsoleteDevices.size() > 0)
			{
				StringBuilder sb2 = new StringBuilder();
				StringBuilder sb3 = new StringBuilder();
				// Takes up to ten names at a time in sorted order; e.g. names A and B give sb2
				// with one SIMILAR TO test each, for %A% and %B%, and sb3 "A, B".
				for (int i = 0; i < 10 && obsoleteDevices.size() > 0; ++i)
				{
					if (i != 0)
					{
						sb2.append(" OR ");
						sb3.append(", ");
					}
					String f = obsoleteDevices.first();
					obsoleteDevices.remove(f);
					f = f.trim().toUpperCase();
					sb2.append("xxx SIMILAR TO ").append(DbServer.PQLQuote("%" + f + "%"));
					sb3.append(f);
				}
				String whereClause = sb2.toString();
				rs = null;
				StringBuilder sb4 = new StringBuilder(
						"SELECT d.name, devices, devices_cont FROM accdb.device d, " +
								"accdb.composite_devices c WHERE " +
								"d.di = c.di AND (");
				// The xxx placeholder is filled once for devices and once for devices_cont, so a
				// name found in either column selects the row.
				sb4.append(whereClause.replaceAll("xxx", "devices")).append(" OR ")
						.append(whereClause.replaceAll("xxx", "devices_cont")).append(")");
				rs = DbServer.getDbServer("adbs").executeQuery(sb4.toString());
				while (rs.next())
				{
					String dev = rs.getString(1).toUpperCase().trim();
					// Expression text is stored once per device, joining both columns; each
					// matching batch appends its full name list, including names that did not
					// match, which the whole-word test below filters out.
					if (!devices2expressions.containsKey(dev))
					{
						devices2expressions.put(dev, new StringBuilder());
						expressionTexts.put(dev, rs.getString(2) + rs.getString(3));
					}
					else
						devices2expressions.get(dev).append(", ");
					devices2expressions.get(dev).append(sb3);
				}
				rs.close();
				rs = null;
			}

			setStatus("running - Expressions with obsolete device collected " +
					(System.currentTimeMillis() - startTime), false);

			startTime = System.currentTimeMillis();

			// Set before filtering, so mail is sent whenever any expression matched a SIMILAR TO
			// test, even if no name passes the whole-word check.
			boolean sendEmail = devices2expressions.size() > 0;
			for (Map.Entry<String, StringBuilder> me : devices2expressions.entrySet())
			{
				HashSet<String> obDevices =
						new HashSet<String>(Arrays.asList(me.getValue().toString().split(",\\s")));
				String expression = expressionTexts.get(me.getKey()).toUpperCase().trim();
				StringBuilder obDevLine = new StringBuilder();
				boolean addNL = false;
				for (String obDev : obDevices)
				{
					// matches needs the whole string, so optional non-word prefix and suffix
					// groups allow the name anywhere as a whole word; e.g. name AB fails in X+ABC
					// because C is a word character.
					if (expression.matches("^(.*\\W)?" + obDev + "(\\W.*)?$"))
					{
						obDevLine.append(obDev).append(' ');
						addNL = true;
					}
				}
				if (addNL)
					fr.format("\nCompositeDevice %s contains " +
							"following obsolete devices:\n\t\t%s\n", me.getKey(), obDevLine
							.toString());
			}
			devices2expressions.clear();
			setStatus(sb.toString(), sendEmail);
		}
		catch (Exception e)
		{
			now = new Date();
			setStatus(String.format(
					"CompositeDevicesChecker executed " +
							"unsuccessfull.\nException:%1$s\n%2$tH:%2$tM:%2$tS %2$tA %2$td" +
							" %2$tB %2$tY, %2$tZ\nScheduled to run in a day.", e.toString(), now), true);
		}
		finally
		{
			if (rs != null)
				try
				{
					rs.close();
					rs = null;
				}
				catch (Exception e)
				{
				}
		}
	}

	public static void stop()
	{
		if (getInstance().ses != null)
		{
			getInstance().ses.shutdownNow();
			getInstance().ses = null;
		}
	}

	/**
	 * Shared across all substituteByRule calls, mapping a rewritten device name to whether an
	 * unflagged device of exactly that name exists; it is never cleared.
	 */
	private static HashMap<String, Boolean> checkedDevices = new HashMap<String, Boolean>();

	public static final String substituteByRule(String args[], boolean saveResults)
	{
		// Expects at least four elements: 0 a SIMILAR TO pattern selecting expressions, 1 the
		// regex to replace, 2 the replacement in appendReplacement syntax, 3 an optional template
		// turning each match into a device name to verify. Slots 2 and 3 are normalised in place,
		// changing the caller's array.
		if (args[0] == null || args[1] == null || args[0].trim().length() == 0 ||
				args[1].trim().length() == 0)
			return "";
		if (args[2] == null)
		{
			args[2] = "";
		}
		if (args[3] != null && args[3].trim().length() == 0)
		{
			args[3] = null;
		}
		long startTime = System.currentTimeMillis();
		StringBuilder result = new StringBuilder("Applying rule {");
		Formatter resultFormatter = new Formatter(result);
		resultFormatter.format("'%s', '%s', '%s', '%s'}\n", args[0], args[1], args[2], args[3]);
		ResultSet rs = null;
		Map<String, String> composites = new TreeMap<String, String>();
		Map<String, String> replaced = new HashMap<String, String>();
		try
		{
			Pattern replacePattern = Pattern.compile(args[1]);
			rs = DbServer.getDbServer("adbs").executeQuery(
					"SELECT d.name, devices, devices_cont FROM accdb.device d, " +
							"accdb.composite_devices c WHERE d.di = c.di AND (devices SIMILAR TO " +
							DbServer.PQLQuote(args[0]) + " OR devices_cont SIMILAR TO " +
							DbServer.PQLQuote(args[0]) + ")");
			while (rs.next())
			{
				composites.put(rs.getString(1), rs.getString(2) + rs.getString(3));
			}
			rs.close();
			rs = null;
			pln("replacing - Expressions collected " +
					(System.currentTimeMillis() - startTime));

			startTime = System.currentTimeMillis();
			// Now we do the substitution
			for (Map.Entry<String, String> dev_exp : composites.entrySet())
			{
				Matcher replacer = replacePattern.matcher(dev_exp.getValue());
				pln("processing " + dev_exp.getKey());
				if (args[3] != null)
				{
					String matchedValue;
					boolean processWholeExpression = false;

					while (replacer.find() && !processWholeExpression)
					{
						// Rewrites the matched text alone with the check template; with main's
						// rule, S:LBXYZ becomes T:F4XYZ, which must exist as a device.
						matchedValue = replacer.group(0).replaceAll(args[1], args[3]).toUpperCase().trim();
						if (!checkedDevices.containsKey(matchedValue))
						{
							boolean devExists = false;
							rs =
									DbServer.getDbServer("adbs").executeQuery(
											"SELECT name FROM accdb.device WHERE" +
													" (flags&192)=0 AND name SIMILAR TO " +
													DbServer.PQLQuote(matchedValue + "%"));

							// SIMILAR TO with a trailing % also returns longer names, so only an
							// exact trimmed, upper-cased name counts.
							while (rs.next())
							{
								if ((devExists = rs.getString(1).trim().toUpperCase().equals(matchedValue)))
									break;
							}
							rs.close();
							rs = null;
							checkedDevices.put(matchedValue, devExists);
						}
						if (!checkedDevices.get(matchedValue))
						{
							resultFormatter
									.format(
											"In CompositeDevice device '%s' expression cannot be " +
													"processed because device '%s' does not exist\n", dev_exp.getKey(),
											matchedValue);
							// One missing device skips the whole composite, leaving its expression
							// unchanged.
							processWholeExpression = true;
						}
					}//while (replacer.find() && !processWholeExpression)
					if (processWholeExpression)
						continue;
					// Rewinds the matcher, consumed by the check loop, so the replacement pass
					// starts at the beginning of the text.
					replacer.reset(); // because we're going to use it
				}
				StringBuffer sb = new StringBuffer();
				while (replacer.find())
				{
					replacer.appendReplacement(sb, args[2]);
				}
				replacer.appendTail(sb);
				if (!sb.toString().equals(dev_exp.getValue()))
				{
					replaced.put(dev_exp.getKey(), sb.toString());
					resultFormatter.format(
							"In CompositeDevice '%s' expression\n\t'%s'\n\twas substituted to\n\t'%s'\n"
							, dev_exp.getKey(), dev_exp.getValue(), sb.toString());
				}
			}
			pln("replacing - Expressions processed " +
					(System.currentTimeMillis() - startTime));

			startTime = System.currentTimeMillis();
			// Now save the results (if required)
			if (saveResults)
			{
				for (Map.Entry<String, String> dev_exp : replaced.entrySet())
				{
					CompositeByteArrayItem.saveComposite(dev_exp.getKey(), dev_exp.getValue());
				}
				pln("replacing - Expressions saved " + 
						(System.currentTimeMillis() - startTime));
			}
		}
		catch (Exception e)
		{
			// Failures go into the returned report instead of being thrown, and changes found
			// before the failure are still listed.
			resultFormatter.format("\tException:%s\n", e.toString());
		}
		finally
		{
			if (rs != null)
				try
				{
					rs.close();
					rs = null;
				}
				catch (Exception e)
				{
				}
		}
		return result.toString();
	}//substituteByRule

	public static final String substituteByShortRule(String args[], boolean saveResults)
	{
		String shortRule[] =
				{null, null, null, null};
		// Pads to four slots with null, so {'%A%', 'B'} deletes matches with no existence check;
		// the padded copy, not the caller's array, is normalised.
		System.arraycopy(args, 0, shortRule, 0, Math.min(args.length, 4));
		return substituteByRule(shortRule, saveResults);
	}

	public static final void substituteByRules(String rules[][], boolean saveResults)
	{
		// Each rule array must have four elements since it is passed unpadded; rules run in order
		// and share the device cache.
		for (String[] rule : rules)
		{
			System.out.println(substituteByRule(rule, saveResults));
		}
	}

	public static final void pln(Object o)
	{
		System.out.println(o);
	}

	public static void main(String[] args)
	{
		// With no argument or one starting with check, runs a single check on the calling thread
		// without scheduling; subst prints a dry run of a built-in rule, and anything else does
		// nothing.
		if (args.length == 0 || args[0].toLowerCase().startsWith("check"))
		{
			CompositeDevicesChecker.getInstance().run();
		}
		else
		{
			if (args[0].toLowerCase().startsWith("subst"))
			{
				pln(substituteByRule(new String[]
				{"%S:_B%", "S:[LR]B(\\w+)", "T:F4$1", "T:F4$1"}, false));
			}
		}
	}
}
