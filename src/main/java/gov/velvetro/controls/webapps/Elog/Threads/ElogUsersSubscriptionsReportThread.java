/*
 * Periodically checks the subscription filters of each user returned by ElogApiServlet and
 * notifies a user when filters match entries in the window since the last cycle. Notices go to the
 * user's email address or SMS address. Each cycle, checkSubscriptions starts a fresh pool of ten
 * workers and submits one ElogUserSubscriptionFiltersCheckThread per user. Each worker loads that
 * user's filters, searches entries from the window start, and groups the matches into
 * ElogSubscriptionFilterResult objects, which feed one HTML email and one plain-text SMS message.
 * Workers and cycles share two pieces of state: lastCheckTime, which sets where the next window
 * starts, and filterRecheckDateMap, which silences a filter for its recheck interval after it
 * reports.
 */
package gov.velvetro.controls.webapps.Elog.Threads;

import gov.velvetro.controls.webapps.Elog.ElogEntry;
import gov.velvetro.controls.webapps.Elog.ElogFilter;
import gov.velvetro.controls.webapps.Elog.ElogSubscriptionFilter;
import gov.velvetro.controls.webapps.Elog.ElogUser;
import gov.velvetro.controls.webapps.Elog.Exceptions.ElogInvalidInputException;
import gov.velvetro.controls.webapps.Elog.Servlets.ElogApiServlet;
import gov.velvetro.controls.webapps.Elog.Servlets.ElogHttpServletRequest;

import java.io.IOException;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

public class ElogUsersSubscriptionsReportThread extends ElogThread
{
	private static final long serialVersionUID = 1L;
	private final Logger logger = Logger.getLogger(ElogUsersSubscriptionsReportThread.class.getName());
	private final String fromEmailAddress;
	private final int checkInterval;
	private final String emailServerAddress;
	/**
	 * Maps a filter id to the time before which that filter is skipped. It is synchronized because
	 * the workers of one cycle update it concurrently, and its entries persist from cycle to
	 * cycle.
	 */
	private final Map<Integer, Date> filterRecheckDateMap = Collections.synchronizedMap(new HashMap<Integer, Date>());
	/**
	 * Replaced with a new pool on every cycle, so it refers only to the most recent one.
	 */
	private ExecutorService threadService;
	/**
	 * Start time of the last cycle that submitted its checks; the next search window begins here.
	 */
	private long lastCheckTime;

	public ElogUsersSubscriptionsReportThread(
		String name,
		int checkInterval,
		String fromEmailAddress,
		String emailServerAddress)
	{
		super(name);
		this.checkInterval = checkInterval;
		this.fromEmailAddress = fromEmailAddress;
		this.emailServerAddress = emailServerAddress;
	}

	@Override
	public void run()
	{
		super.run();
		this.logger.log(Level.INFO, "Started.");
		try
		{
			// The first cycle starts one full interval after the thread starts.
			Thread.sleep(this.checkInterval);
			while (Thread.currentThread().isInterrupted() == false)
			{
				try
				{
					this.checkSubscriptions();
				}
				catch (Exception e)
				{
					this.logger.log(Level.WARNING, "Exception occured while trying to subscription emails.", e);
					// A failed cycle is retried after the next sleep; only an interrupt ends the thread.
					if (e instanceof InterruptedException) Thread.currentThread().interrupt();
				}
				Thread.sleep(this.checkInterval);
			}
		}
		catch (InterruptedException ie)
		{
			this.logger.info("Interrupted.");
		}
	}

	private void checkSubscriptions() throws SQLException, ElogInvalidInputException, MessagingException, IOException, InterruptedException
	{
		this.logger.log(Level.FINER, "Checking user subscriptions...");
		// A new ten-thread pool is made per cycle. Because the pool is only shut down, not
		// stopped, tasks from a cycle that timed out can still be running when the next cycle's
		// pool starts.
		threadService = Executors.newFixedThreadPool(10);
		long checkTime = System.currentTimeMillis();
		// First-cycle window: with a checkInterval of 60000 and a checkTime of 1,000,000, the
		// window starts at 940,000.
		if (this.lastCheckTime == 0) this.lastCheckTime = checkTime - this.checkInterval;
		ElogUser[] users = ElogApiServlet.getUsersSubscriptionFiltersActiveUsers();
		this.logger.log(Level.FINEST, String.format("Found %1$d users.", users.length));
		// Each task reads lastCheckTime in its field initializer when it is constructed here, so
		// every task must be submitted before the update below. After that update, the next
		// cycle's window starts at this cycle's checkTime.
		for (ElogUser user : users) threadService.submit(new ElogUserSubscriptionFiltersCheckThread(user));
		this.lastCheckTime = checkTime;
		threadService.shutdown();
		// Waits at most one checkInterval. On timeout, unfinished tasks keep running in the
		// background and only a SEVERE message is logged. An interrupt while waiting propagates as
		// InterruptedException, which run turns back into the interrupt flag.
		if (threadService.awaitTermination(this.checkInterval, TimeUnit.MILLISECONDS) == false)
		{
			this.logger.log(Level.SEVERE,
				"User subscription check thread service could not execute all subscription checks before timeout occured! It's possible someone has filters that take long to query or just too many. Consider either lengthing the check interval or allowing more simultaneous threads.");
		}
		this.logger.log(Level.FINER, "Done checking user subscriptions.");
	}

	public String getFromEmailAddress()
	{
		return this.fromEmailAddress;
	}

	public int getCheckInterval()
	{
		return this.checkInterval;
	}

	/**
	 * Checks one user on a pool thread. Its check time and search start are captured when it is
	 * constructed on the cycle thread. It sends at most one email and one SMS message, covering
	 * all of that user's matching filters.
	 */
	private class ElogUserSubscriptionFiltersCheckThread implements Runnable
	{
		private ElogUser user;
		/**
		 * Set at construction, that is, at submission time. It is used both to test stored recheck
		 * dates and to compute new ones.
		 */
		private Date filterCheckDate = new Date();
		/**
		 * Start of the search window, captured at submission from the previous cycle's start.
		 */
		private long searchStartTime = lastCheckTime;

		public ElogUserSubscriptionFiltersCheckThread(ElogUser user)
		{
			this.user = user;
		}

		@Override
		public void run()
		{
			try
			{
				ElogSubscriptionFilter[] filters = ElogApiServlet.getUserSubscriptionFilters(this.user.getId());
				logger.log(
					Level.FINEST,
					String.format(
						"Found %1$d subscription filters for user %2$s.",
						filters.length,
						this.user.getName()));
				ArrayList<ElogSubscriptionFilterResult> emailResultList = new ArrayList<ElogSubscriptionFilterResult>();
				ArrayList<ElogSubscriptionFilterResult> SMSResultList = new ArrayList<ElogSubscriptionFilterResult>();
				Date filterRecheckDate;
				for (ElogSubscriptionFilter filter : filters)
				{
					// Example with a checkInterval of 60000 and a stored date ten minutes ahead: a
					// filter edited 30 seconds ago is checked, while one edited 5 minutes ago is
					// skipped. Any filter that is not skipped has its entry removed.
					if ((filterRecheckDate = filterRecheckDateMap.get(filter.getId())) != null)
					{
						// Skip filters still waiting for their recheck date unless they were modified recently
						if (filterRecheckDate.compareTo(this.filterCheckDate) > 0
							&& this.filterCheckDate.getTime() - filter.getModifiedDate().getTime() > checkInterval) continue;
						filterRecheckDateMap.remove(filter.getId());
					}
					// The activity test comes after the recheck handling, so an inactive filter
					// whose recheck date has passed still loses its map entry.
					if (filter.isActive() == false) continue;
					// The search window runs from the start of the previous cycle, or one
					// checkInterval back on the first cycle, so successive windows leave no gap.
					// This mutates the filter object.
					if (filter.doIncludeModified())
						filter.setMinimumModifiedDate(new Timestamp(this.searchStartTime));
					else filter.setMinimumCreationDate(new Timestamp(this.searchStartTime));
					// A null result is treated the same as no matches.
					ElogEntry[] entries = ElogApiServlet.searchEntries(filter, this.user);
					logger.log(
						Level.FINEST,
						String.format(
							"Found %1$d entries for %2$s.",
							entries != null ? entries.length : 0,
							filter.getName()));
					if (entries != null && entries.length > 0)
					{
						// The recheck interval is in minutes: a value of 30 silences the filter
						// until 1,800,000 ms after this task's check time. The long constant keeps
						// the product from overflowing int.
						filterRecheckDateMap.put(
							filter.getId(),
							new Date(this.filterCheckDate.getTime() + 60000L * filter.getRecheckInterval().intValue()));
						// A filter that asks for SMS goes to the SMS list only if the user has an
						// SMS address; otherwise its results go into the email list.
						if (filter.doSMSNotification() && this.user.getSMSAddress() != null)
							SMSResultList.add(new ElogSubscriptionFilterResult(filter, entries));
						else emailResultList.add(new ElogSubscriptionFilterResult(filter, entries));
					}
				}
				// Messages are sent only after every filter has been processed, so the user gets
				// one combined message per channel.
				if (emailResultList.size() > 0)
					this.sendSubscriptionFilterResultsEmail(
						this.user,
						emailResultList.toArray(new ElogSubscriptionFilterResult[emailResultList.size()]));
				if (SMSResultList.size() > 0)
					this.sendSubscriptionFilterResultsSMSText(
						this.user,
						SMSResultList.toArray(new ElogSubscriptionFilterResult[SMSResultList.size()]));
			}
			catch (Exception e)
			{
				// A failure is logged and ends only this user's check; the other workers in the
				// pool carry on.
				logger.log(Level.WARNING, "An Exception was thrown while checking user subscriptions.", e);
			}
		}

		/**
		 * Builds an HTML message with a singular or plural header, one paragraph per result and a
		 * fixed footer. Every link is a fixed site base followed by the path from
		 * ElogHttpServletRequest.getFilterURL.
		 */
		private void sendSubscriptionFilterResultsEmail(
			ElogUser user,
			ElogSubscriptionFilterResult[] subscriptionFilterResults) throws MessagingException, IOException
		{
			logger.log(
				Level.FINER,
				String.format(
					"Subscription results found for user: %1$s. Sending report email...",
					user.getName()));
			String headerFormat = "<p class=\"header\">%1$s</p>";
			String footerFormat =
				"<p class=\"footer\" style=\"color: gray\">You received this email because you are subscribed to be notified of Elog entries matching desired filters. You may change or disable your subscriptions at any time <a href=\"%1$s\">here</a>.<br /><br />This email originated from the Example Institute, Operations Division Elog. Please contact <a href=\"mailto:%2$s\">%2$s</a> with concerns.</p>";
			// Placeholders: 1 is the filter name, 2 the match count, 3 the link built from the
			// subscription filter, and 4 the link built from the matched entries.
			String resultFormat =
				"<p class=\"subscriptionResult\">Subscription '<a href=\"%3$s\">%1$s</a>' returned %2$d result(s).<br /><a href=\"%4$s\">Entries</a></p>";
			StringBuilder sb = new StringBuilder();
			sb.append("<html>");
			if (subscriptionFilterResults.length > 1)
			{
				sb.append(
					String.format(
						headerFormat,
						"Multiple elog subscriptions have results. To view the results select the link below each subscription name."));
			}
			else
			{
				sb.append(
					String.format(
						headerFormat,
						"One elog subscription has results. To view the results select the link below the subscription name."));
			}
			for (ElogSubscriptionFilterResult subscriptionFilterResult : subscriptionFilterResults)
			{
				// The entries link is built only from the matched entry ids, each added with the
				// OR connector, instead of from the subscription filter.
				ElogFilter entriesFilter = new ElogFilter();
				ElogEntry[] entries = subscriptionFilterResult.getEntries();
				for (ElogEntry entry : entries) entriesFilter.addEntryId(entry.getId(), "OR");
				sb.append(
					String.format(
						resultFormat,
						subscriptionFilterResult.getSubscriptionFilter().getName(),
						subscriptionFilterResult.getEntries().length,
						"https://webapps.example/Elog" +
							ElogHttpServletRequest.getFilterURL(subscriptionFilterResult.getSubscriptionFilter()),
						"https://webapps.example/Elog" + ElogHttpServletRequest.getFilterURL(entriesFilter)));
			}
			sb.append(
				String.format(
					footerFormat,
					"https://webapps.example/Elog/user/subscription/filters",
					"support@webapps.example"));

			// mail.smtp.host is written into the JVM-wide system properties, and
			// getDefaultInstance returns the shared default session built from the properties
			// present when it was first created.
			Properties properties = System.getProperties();
			properties.put("mail.smtp.host", emailServerAddress);
			Session session = Session.getDefaultInstance(properties, null);

			MimeMessage message = new MimeMessage(session);
			message.setFrom(new InternetAddress(fromEmailAddress, "Elog"));
			// The display name is the user's first and last name joined by a space.
			message.setRecipient(
				Message.RecipientType.TO,
				new InternetAddress(
					user.getEmailAddress(),
					String.format("%1$s %2$s", user.getFirstName(), user.getLastName())));
			message.setSubject("Elog Subscriptions Report");
			message.setHeader("X-Priority", "1");
			message.setContent(sb.toString(), "text/html");
			Transport.send(message);
			logger.log(
				Level.FINER,
				String.format("Subscription report email sent to user: %1$s, %2$s.", user.getName(), user.getEmailAddress()));
		}

		/**
		 * Plain-text variant sent to the user's SMS address: one filter name and entries link per
		 * result, then a help line. It sets no X-Priority header.
		 */
		private void sendSubscriptionFilterResultsSMSText(
			ElogUser user,
			ElogSubscriptionFilterResult[] subscriptionFilterResults) throws MessagingException, IOException
		{
			logger.log(
				Level.FINER,
				String.format("Subscription results found for user: %1$s. Sending report sms text...", user.getName()));
			// Each result takes the filter name, the entries link, and then a blank line.
			String resultFormat = "%1$s\n%2$s\n\n";
			StringBuilder sb = new StringBuilder();
			if (subscriptionFilterResults.length > 1)
				sb.append("Multiple Elog subscriptions have results:\n\n");
			else sb.append("One Elog subscription has results:\n\n");
			for (ElogSubscriptionFilterResult subscriptionFilterResult : subscriptionFilterResults)
			{
				ElogFilter entriesFilter = new ElogFilter();
				ElogEntry[] entries = subscriptionFilterResult.getEntries();
				for (ElogEntry entry : entries) entriesFilter.addEntryId(entry.getId(), "OR");
				sb.append(
					String.format(
						resultFormat,
						subscriptionFilterResult.getSubscriptionFilter().getName(),
						"https://webapps.example/Elog" + ElogHttpServletRequest.getFilterURL(entriesFilter)));
			}
			sb.append("Need help?\n");
			sb.append("support@webapps.example\n\n");

			Properties properties = System.getProperties();
			properties.put("mail.smtp.host", emailServerAddress);
			Session session = Session.getDefaultInstance(properties, null);

			MimeMessage message = new MimeMessage(session);
			message.setFrom(new InternetAddress(fromEmailAddress, "Elog"));
			message.setRecipient(
				Message.RecipientType.TO,
				new InternetAddress(
					user.getSMSAddress(),
					String.format("%1$s %2$s", user.getFirstName(), user.getLastName())));
			message.setSubject("Elog Subscriptions Report");
			message.setContent(sb.toString(), "text/plain");
			Transport.send(message);
			logger.log(
				Level.FINER,
				String.format("Subscription report sms text sent to user: %1$s, %2$s.", user.getName(), user.getEmailAddress()));
		}
	}

	/**
	 * Pairs one matched subscription filter with the entries its search returned, keeping the
	 * references it was given.
	 */
	private class ElogSubscriptionFilterResult
	{
		private ElogSubscriptionFilter subscriptionFilter;
		private ElogEntry[] entries;

		public ElogSubscriptionFilterResult(ElogSubscriptionFilter filter, ElogEntry[] entries)
		{
			this.setSubscription(filter);
			this.setEntries(entries);
		}

		public ElogSubscriptionFilter getSubscriptionFilter()
		{
			return this.subscriptionFilter;
		}

		public void setSubscription(ElogSubscriptionFilter subscriptionFilter)
		{
			this.subscriptionFilter = subscriptionFilter;
		}

		public ElogEntry[] getEntries()
		{
			return this.entries;
		}

		public void setEntries(ElogEntry[] entries)
		{
			this.entries = entries;
		}
	}
}
