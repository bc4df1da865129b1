/*
 * Consumes init requests from a shared broker queue bound to the topic exchange with routing key
 * "I", authenticates each one with a Kerberos/GSS acceptor context, and turns it into a reading or
 * setting server job whose replies go to the requester's own exchange. handleDelivery runs on the
 * client's consumer thread and only validates, authenticates and decodes. Job creation, status
 * replies and periodic purging all run as tasks on the single-thread executor exec, so they happen
 * one at a time in submission order. Jobs live in a map keyed by reply exchange and guarded by its
 * own monitor. Each added job is registered as an MBean and announced to listeners, then
 * unregistered and announced again when purge finds it disposed. A second executor polls the
 * broker's HTTP management API for this node's receive rate and, together with dispose timings
 * from DisposeTracker, sends a mail alert when disposal or job traffic appears stuck.
 */
package gov.velvetro.controls.service.dmq.impl.rabbit;

import com.rabbitmq.client.AMQP;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.Consumer;
import com.rabbitmq.client.Envelope;
import com.rabbitmq.client.ShutdownListener;
import com.rabbitmq.client.ShutdownSignalException;

import gov.velvetro.controls.kerberos.KerberosLoginContext;
import gov.velvetro.controls.kerberos.login.ServiceName;
import gov.velvetro.controls.service.dmq.Disposable;
import gov.velvetro.controls.service.dmq.Job;
import gov.velvetro.controls.service.dmq.JobException;
import gov.velvetro.controls.service.dmq.ReadingJob;
import gov.velvetro.controls.service.dmq.SettingJob;
import gov.velvetro.controls.service.dmq.impl.BrokenReadingJob;
import gov.velvetro.controls.service.dmq.impl.BrokenSettingJob;
import gov.velvetro.controls.service.dmq.impl.ContextInfo;
import gov.velvetro.controls.service.dmq.impl.DAQStatus;
import gov.velvetro.controls.service.dmq.impl.DaemonThreadFactory;
import gov.velvetro.controls.service.dmq.impl.DaqServer;
import gov.velvetro.controls.service.dmq.impl.DisposeListener;
import gov.velvetro.controls.service.dmq.impl.Introspector;
import gov.velvetro.controls.service.dmq.impl.JobFactory;
import gov.velvetro.controls.service.dmq.impl.JobListener;
import gov.velvetro.controls.service.dmq.impl.RandomStringGenerator;
import gov.velvetro.controls.service.proto.DAQData;
import gov.velvetro.controls.tools.email.TextMessage;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.security.auth.Subject;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.io.IOUtils;
import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSException;

/**
 * Server job manager.
 * <p>
 * Consumes init requests from the shared queue, authenticates them and
 * creates the corresponding server jobs on a single worker thread.
 *
 * @see ServerJob
 */

public class ServerJobManager extends RabbitJobManagerBase implements DaqServer, Consumer, ServerJobManagerMBean {

	/**
	 * Input queue name.
	 */
	private static final String QUEUE_NAME = "daq.shared";

	private static final Logger log = Logger.getLogger(ServerJobManager.class.getName());

	/**
	 * Supplies the random consumer tag passed to basicConsume; being static, it is shared by every
	 * manager instance.
	 */
	private static final RandomStringGenerator rsg = new RandomStringGenerator();

	private final MBeanServer mbeanServer = ManagementFactory.getPlatformMBeanServer();

	private final Marshaller marsh = new Marshaller();

	/**
	 * Live jobs keyed by the reply exchange of their init request; every access synchronizes on
	 * this map, and an exchange already present makes a new init request for it fail.
	 */
	private final Map<String, ServerJob> jobs = new HashMap<String, ServerJob>();

	/**
	 * Cumulative counters read by the MBean getters; the created count is bumped in addJob and the
	 * disposed count in purge, so none of them ever decreases.
	 */
	private final AtomicLong jobRequestCount = new AtomicLong();

	private final AtomicLong createdJobCount = new AtomicLong();

	private final AtomicLong disposedJobCount = new AtomicLong();

	/**
	 * Receive rate of this node's broker connection, truncated to a whole number and written by
	 * BrokerInfoTask; it stays 0 until the first successful poll and keeps its last value when a
	 * poll fails.
	 */
	private final AtomicLong brokerRate = new AtomicLong();

	/**
	 * Start time of the setting-job dispose in progress, or 0 when none is running; set and
	 * cleared by DisposeTracker.
	 */
	private final AtomicLong startDispose = new AtomicLong();

	/**
	 * Duration in milliseconds of the most recently finished dispose, not a point in time.
	 */
	private final AtomicLong lastDispose = new AtomicLong();

	/**
	 * Time when BrokerInfoTask first saw the hang condition, or 0 while the condition does not
	 * hold.
	 */
	private final AtomicLong startHang = new AtomicLong();

	/**
	 * A single listener instance, so disposeChannel can remove exactly the one that createChannel
	 * added.
	 */
	private final ChannelShutdownListener channelShutdownListener = new ChannelShutdownListener();

	private final ServiceName gssServiceName = Config.GSS_SERVICE_NAME;

	private final String serverName = Introspector.getLocalHost();

	/**
	 * Manager's executor.
	 */
	private final ScheduledExecutorService exec;

	/**
	 * Separate thread for BrokerInfoTask, so its blocking HTTP calls never delay the job creation
	 * and replies queued on exec.
	 */
	private final ScheduledExecutorService execInfo;

	/**
	 * Factory of jobs as requested by this DMQ server.
	 */
	private final JobFactory jobFactory;

	/**
	 * Copy-on-write, so the fire methods can iterate while listeners are added or removed on other
	 * threads, without locking.
	 */
	private final Set<JobListener> jobListeners = new CopyOnWriteArraySet<JobListener>();

	// Broker info update period (ms).
	private final long BROKER_INFO_UPDATE = 5000L;

	/**
	 * Purge rate.
	 */
	private int purgeRate;

	/**
	 * Periodic purge task.
	 */
	private Future<?> purgeFuture;

	/**
	 * GSS credentials.
	 */
	private Subject creds;

	/**
	 * Makes the missing-credentials error log only once per run of failures; it is cleared as soon
	 * as an acceptor context is created.
	 */
	private boolean credInvalid;

	/**
	 * Channel carrying the shared-queue consumer; null while disconnected. Status replies open
	 * their own short-lived channels instead.
	 */
	private Channel channel;

	/**
	 * Tag returned by basicConsume, kept so disposeQueues can cancel the consumer.
	 */
	private String consTag;

	/**
	 * Threshold in milliseconds used both for a stuck dispose and for the hang condition in
	 * BrokerInfoTask.
	 */
	private static int MAX_DISPOSE_TIME = 10 * 1000;

	/**
	 * Cap on alert mails; nMail is never reset in this class, so at most this many alerts are sent
	 * over the manager's life.
	 */
	private static int MAX_MAIL = 2;

	private int nMail = 0;

	/**
	 * Time of the last alert mail, used to keep alerts at least five seconds apart.
	 */
	private long lastMail = 0L;

	/**
	 * Both flags are recomputed from scratch on every BrokerInfoTask run.
	 */
	private boolean disposeHung = false;

	private boolean oacHung = false;

	/**
	 * Creates a new instance of job manager.
	 * 
	 * @param name the job manager name (mandatory).
	 * @param jobFactory the job factory instance (mandatory).
	 * @throws NullPointerException if job factory is null.
	 */
	public ServerJobManager(String name, JobFactory jobFactory) {
		super(name);

		if (jobFactory == null)
			throw new NullPointerException();

		this.jobFactory = jobFactory;
		// exec must exist before setPurgeRate, which schedules the purge task on it.
		this.exec = Executors.newSingleThreadScheduledExecutor(new DaemonThreadFactory(this + " worker thread"));

		setPurgeRate(Config.SERVER_PURGE_RATE);
		registerMBean();

		log.fine("Created " + this);

		// Connected only after exec exists, since requests that are received are handed to exec.
		connect();

		execInfo = Executors
				.newSingleThreadScheduledExecutor(new DaemonThreadFactory(this + " broker info thread"));
		// First poll after ten seconds, then every BROKER_INFO_UPDATE milliseconds; run returns at
		// once while disconnected.
		execInfo.scheduleAtFixedRate(new BrokerInfoTask(), 10000, BROKER_INFO_UPDATE, TimeUnit.MILLISECONDS);
	}

	@Override
	public int getPurgeRate() {
		return purgeRate;
	}

	@Override
	public final void setPurgeRate(int purgeRate) {
		// Setting the same rate is a no-op, so the running schedule keeps its phase.
		if (this.purgeRate == purgeRate)
			return;

		// The old schedule is cancelled before the new one starts, so two purge tasks never run
		// side by side.
		if (purgeFuture != null) {
			purgeFuture.cancel(true);
			purgeFuture = null;
		}
		this.purgeRate = purgeRate;
		// A rate of 0 or less leaves purging off; for example 60000 runs purge first after 60 s
		// and then every 60 s on exec.
		if (purgeRate > 0)
			purgeFuture = exec.scheduleAtFixedRate(new PurgeTask(), purgeRate, purgeRate, TimeUnit.MILLISECONDS);
	}

	@Override
	public void setCredentials(Subject creds) {
		this.creds = creds;
	}

	public String getServiceName() {
		return gssServiceName.toString();
	}

	public String getServerName() {
		return this.serverName;
	}

	public long getBrokerRate() {
		return brokerRate.longValue();
	}

	/**
	 * Elapsed time of the dispose running now, or 0 when none is; for example a start at 1000 ms
	 * and a clock at 13000 ms give 12000, which exceeds MAX_DISPOSE_TIME.
	 */
	public long getDisposeTime() {
		if (startDispose.longValue() != 0L)
			return System.currentTimeMillis() - startDispose.longValue();
		else
			return 0L;
	}

	public long getHangTime() {
		if (startHang.longValue() != 0L)
			return System.currentTimeMillis() - startHang.longValue();
		else
			return 0L;
	}

	public long getLastDispose() {
		return lastDispose.longValue();
	}

	public long getJobRequestCount() {
		return jobRequestCount.longValue();
	}

	public long getCreatedJobCount() {
		return createdJobCount.longValue();
	}

	public long getDisposedJobCount() {
		return disposedJobCount.longValue();
	}

	public long getPresentJobCount() {
		return getJobCount();
	}

	public int getJobCount() {
		synchronized (jobs) {
			return jobs.size();
		}
	}

	/**
	 * The disposed state takes precedence over the connection state.
	 */
	public String getStateInfo() {
		return isDisposed() ? "DISPOSED" : isConnected() ? "CONNECTED" : "DISCONNECTED";
	}

	/**
	 * Opens the consumer channel on the given connection and starts consuming. On failure both are
	 * torn down, so channel is null again and a later init can start over; failures caused by a
	 * broker shutdown are logged only at fine level.
	 */
	@Override
	protected synchronized void init(Connection connection) {
		try {
			createChannel(connection);
			createQueues();
		} catch (Exception e) {
			disposeQueues();
			disposeChannel();

			Throwable cause = e.getCause();
			if (cause instanceof ShutdownSignalException)
				log.fine("Cannot initialize job manager: " + cause.getMessage());
			else {
				String message = "Cannot initialize job manager: " + e.getMessage();
				log.log(Level.WARNING, message, e);
			}
		}
	}

	/**
	 * Order matters: jobs are disposed first, then the consumer is cancelled, which disposeQueues
	 * only does on an open channel, and the channel is closed last.
	 */
	@Override
	protected synchronized void reset() {
		disposeAllJobs();
		disposeQueues();
		disposeChannel();
	}

	private void createChannel(Connection connection) throws IOException {
		channel = connection.createChannel();
		// Any shutdown of this channel, including one initiated by the broker, closes the whole
		// connection through ChannelShutdownListener.
		channel.addShutdownListener(channelShutdownListener);
	}

	private void disposeChannel() {
		if (channel == null) {
			return;
		}

		try {
			// The listener is removed before closing, so a deliberate close does not also close
			// the connection.
			channel.removeShutdownListener(channelShutdownListener);
			if (channel.isOpen())
				channel.close();
		} catch (Exception e) {
			log.throwing(ServerJobManager.class.getName(), "disposeChannel", e);
			return;
		} finally {
			// channel is nulled even when closing fails, so the next init always creates a fresh
			// one.
			channel = null;
		}
	}

	@Override
	public void dropChannel() throws Exception {
		// Unlike disposeChannel, this keeps the shutdown listener attached, so closing the channel
		// closes the connection too.
		if (channel == null)
			return;

		channel.close();
	}

	private void createQueues() throws IOException {
		channel.queueDeclare(QUEUE_NAME, false, false, false, null);
		channel.queueBind(QUEUE_NAME, "amq.topic", "I");
		// Auto-ack means each message is acknowledged on delivery, so a request whose handling
		// fails is not redelivered; noLocal is true, exclusive false, and this object receives the
		// deliveries.
		consTag = channel.basicConsume(QUEUE_NAME, true, rsg.nextString(), true, false, null, this);
	}

	private void disposeQueues() {
		// Nothing can be cancelled on a closed channel; consTag is cleared even when basicCancel
		// fails.
		if (channel == null || !channel.isOpen())
			return;

		if (consTag != null) {
			try {
				channel.basicCancel(consTag);
			} catch (Exception e) {
				log.throwing(ServerJobManager.class.getName(), "disposeQueues", e);
			} finally {
				consTag = null;
			}
		}
	}

	private boolean jobExists(String exchange) {
		synchronized (jobs) {
			return jobs.containsKey(exchange);
		}
	}

	/**
	 * Map insert, MBean registration and counting happen under the lock, while listeners are
	 * notified after it is released.
	 */
	private void addJob(ServerJob job) {
		synchronized (jobs) {
			jobs.put(job.getExchange(), job);
			registerMBean(job);
			createdJobCount.incrementAndGet();
		}
		fireJobCreated(job);
	}

	// Called by the periodic purge task and when all jobs are disposed;
	// removes jobs that are already disposed
	@Override
	public int purge() {
		// Removed jobs are collected under the lock, and listeners are told only after it is
		// released.
		Set<ServerJob> removed = null;
		synchronized (jobs) {
			for (Iterator<ServerJob> i = jobs.values().iterator(); i.hasNext();) {
				ServerJob job = i.next();
				if (!job.isDisposed())
					continue;
				i.remove();
				unregisterMBean(job);
				disposedJobCount.incrementAndGet();
				if (removed == null)
					removed = new HashSet<ServerJob>();
				removed.add(job);
			}
		}
		// Returns 0 without logging when no job was disposed.
		if (removed == null)
			return 0;

		for (ServerJob job : removed)
			fireJobTerminated(job);

		int count = removed.size();
		log.fine("Evicted " + count + " obsolete job" + (count > 1 ? "s" : ""));
		return count;
	}

	/**
	 * purge is called while this lock is held; Java monitors are reentrant, so it takes the same
	 * lock again and every job disposed here is evicted at once.
	 */
	private void disposeAllJobs() {
		synchronized (jobs) {
			for (ServerJob job : jobs.values())
				job.dispose();
			// now remove the disposed jobs from the jobs map
			purge();
		}
	}

	@Override
	public void dispose() {
		// A second call returns at once.
		if (isDisposed())
			return;

		reset();
		super.dispose();
		// shutdownNow drops any init, status or purge tasks still queued.
		exec.shutdownNow();
		// The factory is disposed only when it implements Disposable.
		if (jobFactory instanceof Disposable)
			((Disposable) jobFactory).dispose();

		unregisterMBean();

		log.fine("Disposed: " + this);
	}

	// Consumer
	public void handleDelivery(String consumerTag, Envelope envelope, AMQP.BasicProperties properties, byte[] body) {
		// Runs on the client's consumer thread. Any failure becomes a reply to the reply-to
		// exchange through handleInitException, with a null context because none exists yet.
		try {
			String rk = envelope.getRoutingKey();
			if (rk == null || rk.length() != 1 || rk.charAt(0) != 'I')
				throw new SemanticException("Illegal routing key: " + rk);

			handleInit(properties, body);
		} catch (Exception e) {
			handleInitException(e, properties.getReplyTo(), properties.getMessageId(), null);
		}
	}

	/**
	 * Validates and authenticates on the consumer thread, then hands job creation to exec. The GSS
	 * context is wrapped in a ContextInfo that this method disposes on any failure; on success the
	 * submitted task owns it.
	 */
	private void handleInit(AMQP.BasicProperties properties, byte[] body) throws Exception {
		String exchange = properties.getReplyTo();
		if (exchange == null)
			throw new SemanticException("Init request does not include exchange");

		// Counted before authentication, so rejected requests are included.
		jobRequestCount.incrementAndGet();

		log.fine("Received init request on behalf of exchange " + exchange);

		String userId = properties.getMessageId();
		String userName = properties.getUserId();
		String remoteHost = DmqAttributes.getHostAddress(properties).getHostName();
		String jobName = properties.getAppId();
		// Either a key or a ticket in the subject is enough; with neither, or with no subject set
		// through setCredentials, a NO_CRED GSSException follows, which becomes a
		// security-violation reply.
		if (creds == null
				|| (KerberosLoginContext.getKey(creds) == null && KerberosLoginContext.getTicket(creds) == null)) {
			if (!credInvalid) {
				log.severe("Server " + serverName + " is not authenticated");
				credInvalid = true;
			}
			throw new GSSException(GSSException.NO_CRED, -1, "Server " + serverName + " is not authenticated");
		}

		// A new acceptor context per request; success clears credInvalid, so a later loss of
		// credentials is logged again.
		GSSContext gssContext = KerberosLoginContext.createAcceptorContext(creds, gssServiceName);
		credInvalid = false;

		ContextInfo contextInfo = new ContextInfo(gssContext, remoteHost, jobName);

		try {

			GSSUtil gssTool = new GSSUtil(gssContext);
			// The context is accepted and the signature checked against the body before
			// unmarshalling, so a body that fails the check is never decoded.
			gssTool.accept(properties);
			gssTool.verify(properties, body);

			DAQData.Request req;
			try {
				// A decoding failure is wrapped in a JobException so the requester still gets a
				// status reply.
				req = Marshaller.unmarshalRequest(body);
			} catch (Exception e) {
				JobException ex = new JobException(72, -98, "Invalid request: " + e.getMessage());
				ex.initCause(e);
				throw ex;
			}

			InitTask initTask;
			if (req instanceof DAQData.Request.ReadingRequest)
				initTask = new InitReadingTask((DAQData.Request.ReadingRequest) req, exchange, userId, contextInfo);
			else if (req instanceof DAQData.Request.SettingRequest)
				initTask = new InitSettingTask((DAQData.Request.SettingRequest) req, exchange, userId, contextInfo);
			else
				throw new JobException(72, -98, "Unknown request " + req);

			// Reading requests are acknowledged here, before the job exists; setting requests are
			// acknowledged by InitTask.run only after creation succeeds.
			if (req instanceof DAQData.Request.ReadingRequest)
				sendStatus(exchange, userId, DAQStatus.create(1));

			// From here the task owns contextInfo and disposes it if creation fails.
			exec.submit(initTask);
		} catch (Exception ex) {
			contextInfo.dispose();
			throw ex;
		}
	}

	private void handleInitOld(AMQP.BasicProperties properties, byte[] body) throws Exception {
		String exchange = properties.getReplyTo();
		if (exchange == null)
			throw new SemanticException("Init request does not include exchange");

		jobRequestCount.incrementAndGet();

		log.fine("Received init request on behalf of exchange " + exchange);

		String userId = properties.getMessageId();
		String userName = properties.getUserId();
		String remoteHost = userName;
		String jobName = properties.getAppId();
		if (creds == null
				|| (KerberosLoginContext.getKey(creds) == null && KerberosLoginContext.getTicket(creds) == null)) {
			if (!credInvalid) {
				log.severe("Server " + serverName + " is not authenticated");
				credInvalid = true;
			}
			throw new GSSException(GSSException.NO_CRED, -1, "Server " + serverName + " is not authenticated");
		}

		GSSContext gssContext = KerberosLoginContext.createAcceptorContext(creds, gssServiceName);
		credInvalid = false;

		ContextInfo contextInfo = new ContextInfo(gssContext, remoteHost, jobName);

		try {

			Authenticator.accept(gssContext, properties);
			Signer.verify(gssContext, properties, body);

			DAQData.Request req;
			try {
				req = Marshaller.unmarshalRequest(body);
			} catch (Exception e) {
				JobException ex = new JobException(72, -98, "Invalid request: " + e.getMessage());
				ex.initCause(e);
				throw ex;
			}

			InitTask initTask;
			if (req instanceof DAQData.Request.ReadingRequest)
				initTask = new InitReadingTask((DAQData.Request.ReadingRequest) req, exchange, userId, contextInfo);
			else if (req instanceof DAQData.Request.SettingRequest)
				initTask = new InitSettingTask((DAQData.Request.SettingRequest) req, exchange, userId, contextInfo);
			else
				throw new JobException(72, -98, "Unknown request " + req);

			if (req instanceof DAQData.Request.ReadingRequest)
				sendStatus(exchange, userId, DAQStatus.create(1));

			exec.submit(initTask);
		} catch (Exception ex) {
			contextInfo.dispose();
			throw ex;
		}
	}

	/**
	 * Chooses by exception type whether the requester gets a reply. JobException carries its own
	 * status; GSSException and an IOException not caused by a shutdown get a fixed code with the
	 * message. SemanticException and shutdown-caused IOException are only logged, and anything
	 * else is logged as severe.
	 */
	private void handleInitException(Throwable ex, String exchange, String userId, ContextInfo contextInfo) {
		if (ex == null)
			return;

		if (ex instanceof JobException) {
			log.info("Cannot create job: " + ex.getMessage() + " Context: " + contextInfo);
			sendStatus(exchange, userId, DAQStatus.create((JobException) ex));
		} else if (ex instanceof GSSException) {
			String message = "Security violation: " + ex.getMessage() + " Context: " + contextInfo;
			log.info(message);
			sendStatus(exchange, userId, DAQStatus.create(-99, message));
		} else if (ex instanceof SemanticException) {
			log.warning("Illegal job request: " + ex.getMessage());
		} else if (ex instanceof IOException) {
			Throwable cause = ex.getCause();
			if (cause instanceof ShutdownSignalException)
				log.info("Cannot create job: " + cause.getMessage());
			else {
				String message = "Cannot create job: " + ex.getMessage();
				log.log(Level.WARNING, message, ex);
				sendStatus(exchange, userId, DAQStatus.create(-95, message));
			}
		} else
			log.log(Level.SEVERE, "Fatal error during job creation", ex);

		ex.printStackTrace();
	}

	// Consumer
	public void handleConsumeOk(String consumerTag) {
	}

	// Consumer
	public void handleCancelOk(String consumerTag) {
	}

	// Consumer
	public void handleShutdownSignal(String consumerTag, ShutdownSignalException sig) {
	}

	/**
	 * The reply is queued on exec behind any task already there; a null exchange, as from a
	 * request without reply-to, sends nothing.
	 */
	private void sendStatus(String exchange, String userId, DAQData.Reply status) {
		if (exchange == null)
			return;

		exec.submit(new StatusReplyTask(exchange, userId, status));
	}

	/*
	 * MBean support.
	 */
	private ObjectName getMBeanName() throws Exception {
		// Named by this manager's hashCode, so several managers in one JVM register under distinct
		// names.
		Hashtable<String, String> props = new Hashtable<String, String>();
		props.put("type", getClass().getSimpleName());
		props.put("name", String.valueOf(hashCode()));
		return new ObjectName("gov.velvetro.controls.service.dmq", props);
	}

	private void registerMBean() {
		try {
			// Registration failures are only traced and never stop construction.
			mbeanServer.registerMBean(this, getMBeanName());
		} catch (Exception e) {
			log.throwing(ServerJobManager.class.getName(), "registerMBean", e);
		}
	}

	private void unregisterMBean() {
		try {
			mbeanServer.unregisterMBean(getMBeanName());
		} catch (Exception e) {
			log.throwing(ServerJobManager.class.getName(), "unregisterMBean", e);
		}
	}

	private ObjectName getMBeanName(ServerJob job) throws Exception {
		Hashtable<String, String> props = new Hashtable<String, String>();
		props.put("type", job.getClass().getSimpleName());
		// Job MBeans are named by queue and tagged with the owning manager's hash, so jobs of
		// different managers do not clash.
		props.put("name", job.getQueue());
		props.put("owner", String.valueOf(hashCode()));
		return new ObjectName("gov.velvetro.controls.service.dmq", props);
	}

	private void registerMBean(ServerJob job) {
		try {
			mbeanServer.registerMBean(job, getMBeanName(job));
		} catch (Exception e) {
			log.throwing(ServerJobManager.class.getName(), "registerMBean", e);
		}
	}

	private void unregisterMBean(ServerJob job) {
		try {
			mbeanServer.unregisterMBean(getMBeanName(job));
		} catch (Exception e) {
			log.throwing(ServerJobManager.class.getName(), "unregisterMBean", e);
		}
	}

	/*
	 * JobManager (server) API.
	 */
	@Override
	public void addJobListener(JobListener listener) {
		if (listener == null)
			throw new NullPointerException();

		jobListeners.add(listener);
	}

	@Override
	public void removeJobListener(JobListener listener) {
		if (listener == null)
			throw new NullPointerException();

		jobListeners.remove(listener);
	}

	private void fireJobCreated(Job job) {
		for (JobListener listener : jobListeners)
			listener.jobCreated(job);
	}

	private void fireJobTerminated(Job job) {
		for (JobListener listener : jobListeners)
			listener.jobTerminated(job);
	}

	/**
	 * Runs on exec. Holds the reply exchange, the request's message id, the requested names as a
	 * set, which drops duplicates, and the security context, which it disposes if creation fails.
	 */
	private abstract class InitTask implements Runnable {
		final String exchange;

		final String userId;

		final Set<String> dataRequest = new HashSet<String>();

		final ContextInfo contextInfo;

		InitTask(String[] dataRequest, String exchange, String userId, ContextInfo contextInfo) {
			// A null array is rejected; an empty one is accepted.
			if (dataRequest == null)
				throw new IllegalArgumentException("Empty data request");

			assert exchange != null;
			assert contextInfo != null;

			this.dataRequest.addAll(Arrays.asList(dataRequest));
			this.exchange = exchange;
			this.userId = userId;
			this.contextInfo = contextInfo;

			log.info("Request received: " + this.dataRequest + " exchange: " + this.exchange);
		}

		@Override
		public void run() {
			try {
				createAndRegisterJob();
				// Setting requests are acknowledged only once their job is registered.
				if (this instanceof InitSettingTask)
					sendStatus(exchange, userId, DAQStatus.create(1));
			} catch (Throwable ex) {
				handleInitException(ex, exchange, userId, contextInfo);
				contextInfo.dispose();
			}
		}

		private void createAndRegisterJob() throws Exception {
			// Checks are repeated on exec because the connection may have dropped since
			// handleInit. Since every init task runs on the one exec thread, the exists check and
			// addJob cannot interleave with another init for the same exchange.
			Connection connection = getConnection();
			if (connection == null)
				throw new IllegalStateException("Connection is closed");

			if (jobExists(exchange))
				throw new IllegalStateException("Job for exchange " + exchange + " already exists");

			ServerJob job = createJob(connection);
			addJob(job);
		}

		protected abstract ServerJob createJob(Connection connection) throws Exception;
	}

	private class InitReadingTask extends InitTask {
		InitReadingTask(DAQData.Request.ReadingRequest body, String exchange, String userId, ContextInfo contextInfo) {
			super(body.dataRequest, exchange, userId, contextInfo);
		}

		@Override
		protected ServerReadingJob createJob(Connection connection) throws Exception {
			// The job receives exec, so its own tasks share the manager's single worker thread.
			ServerReadingJob job = new ServerReadingJob(dataRequest, contextInfo, connection, exchange, exec);
			job.setDelegate(createDelegate());
			return job;
		}

		/**
		 * Factory failures do not stop creation: the job still gets a broken delegate carrying the
		 * error, a JobException as it is and any other exception wrapped in one.
		 */
		private ReadingJob createDelegate() {
			try {
				return jobFactory.createReadingJob(dataRequest, contextInfo);
			} catch (JobException e) {
				return new BrokenReadingJob(dataRequest, e);
			} catch (Exception e) {
				JobException jobEx = new JobException(72, -95, e.getMessage());
				jobEx.initCause(e);
				return new BrokenReadingJob(dataRequest, jobEx);
			}
		}
	}

	private class InitSettingTask extends InitTask {
		InitSettingTask(DAQData.Request.SettingRequest body, String exchange, String userId, ContextInfo contextInfo) {
			super(body.dataRequest, exchange, userId, contextInfo);
		}

		@Override
		protected ServerSettingJob createJob(Connection connection) throws Exception {
			// Each setting job gets a DisposeTracker, which feeds its dispose timings into the
			// manager's shared fields.
			ServerSettingJob job = new ServerSettingJob(dataRequest, contextInfo, connection, exchange, exec, new DisposeTracker());
			job.setDelegate(createDelegate());
			return job;
		}

		private SettingJob createDelegate() {
			try {
				return jobFactory.createSettingJob(dataRequest, contextInfo);
			} catch (JobException e) {
				return new BrokenSettingJob(dataRequest, e);
			} catch (Exception e) {
				JobException jobEx = new JobException(72, -95, e.getMessage());
				jobEx.initCause(e);
				return new BrokenSettingJob(dataRequest, jobEx);
			}
		}
	}

	/**
	 * Catches everything because a periodic task whose run throws is not run again by a
	 * ScheduledExecutorService.
	 */
	private class PurgeTask implements Runnable {
		@Override
		public void run() {
			try {
				purge();
			} catch (Throwable e) {
				log.log(Level.SEVERE, "Task execution failed", e);
			}
		}
	}

	/**
	 * Publishes one reply on a fresh channel with routing key R; the request's message id travels
	 * in the correlation-id slot of the properties.
	 */
	private class StatusReplyTask implements Runnable {
		final String exchange;

		final String userId;

		final DAQData.Reply status;

		StatusReplyTask(String exchange, String userId, DAQData.Reply status) {
			assert exchange != null;
			assert status != null;

			this.exchange = exchange;
			this.userId = userId;
			this.status = status;
		}

		@Override
		public void run() {
			Connection connection = getConnection();
			// Without a connection the reply is dropped silently.
			if (connection == null)
				return;

			try {
				Channel channel = connection.createChannel();
				try {
					byte[] body = marsh.marshal(status);
					AMQP.BasicProperties properties = new AMQP.BasicProperties(null, null, null, null, null, userId, null, null, null, null,
							null, null, null, null);
					try {
						// A passive declare only checks that the exchange exists; when it does
						// not, the broker closes the channel, so the task logs and returns and the
						// close in finally is ignored.
						channel.exchangeDeclarePassive(exchange);
					} catch (IOException e) {
						log.severe("ServerJobManager reply not sent; exchange " + exchange + " does not exist");
						return;
					}
					channel.basicPublish(exchange, "R", properties, body);
				} catch (IOException e) {
					log.log(Level.SEVERE, "ServerJobManager exception; cannot send status", e);
				} finally {
					try {
						channel.close();
					} catch (Exception ignored) {
					}
				}
			} catch (Throwable e) {
				log.log(Level.SEVERE, "ServerJobManager cannot send status", e);
			}
		}
	}

	/**
	 * Closes the connection when the consumer channel shuts down, so a lost consumer channel takes
	 * the connection down with it.
	 */
	private class ChannelShutdownListener implements ShutdownListener {
		// ShutdownListener
		public void shutdownCompleted(ShutdownSignalException cause) {
			Connection connection = getConnection();
			if (connection == null || !connection.isOpen())
				return;

			log.fine("Detected channel shutdown");
			try {
				connection.close();
			} catch (Exception e) {
				log.throwing(ChannelShutdownListener.class.getName(), "shutdownCompleted", e);
			}
		}
	}

	// Consumer
	public void handleCancel(String consumerTag) throws IOException {
	}

	// Consumer
	public void handleRecoverOk(String consumerTag) {
	}

	private class BrokerInfoTask implements Runnable {
		private static final int DEFAULT_PORT = 15672;

		private static final int NODE_TIMEOUT = 500; // ms

		/**
		 * Credentials are read once, at construction, from the first line of a file; if reading
		 * fails, the default value stays.
		 */
		private static final String BROKERUSERPASS = "/export/users/svcacct/userpass_console";
		
		/**
		 * Asks the management API for all connections sorted by peer host, with only the host and
		 * receive-rate columns.
		 */
		private static final String RATE_QUERY =
			"api/connections?sort=peer_host&columns=peer_host,recv_oct_details.rate";

		private String thisNode;
		private String userpass = "not:allowed";

		BrokerInfoTask() {
			// This node's address is later matched as plain text in the response.
			thisNode = Introspector.getLocalAddr().getHostAddress();
			try {
				BufferedReader sc = new BufferedReader(new FileReader(BROKERUSERPASS));
				userpass = sc.readLine();
				sc.close();
			} catch (IOException e) {
				System.out.println("Error reading broker user password file " + e.toString());
			}
		}

		@Override
		public void run() {
			if (!isConnected())
				return;

			InetAddress ia = getConnection().getAddress();
			String node = null;

			// createUnresolved keeps the IP text as the host name, so building the URL needs no
			// DNS lookup.
			InetSocketAddress address = InetSocketAddress.createUnresolved(ia.getHostAddress(), DEFAULT_PORT);

			StringBuilder sb = new StringBuilder();
			
			sb.append("http://");
			sb.append(address.getHostName());
			sb.append(':');
			sb.append(address.getPort());
			sb.append('/');
			sb.append(RATE_QUERY);

			try {
				HttpURLConnection httpConnection = (HttpURLConnection) new URL(sb.toString()).openConnection();
				httpConnection.setConnectTimeout(NODE_TIMEOUT);
				httpConnection.setRequestProperty("Authorization",
						"Basic " + new String(new Base64().encode(userpass.getBytes())));
				httpConnection.setRequestProperty("Content-type", "application/json");

				httpConnection.connect();

				int code = httpConnection.getResponseCode();

				if (code != HttpURLConnection.HTTP_OK) {
					String message = "Broker Info http error: " + code + " " + httpConnection.getResponseMessage();
					log.log(Level.WARNING, message, new RuntimeException());
					return;
				}
			
				// The response is scanned as text, not parsed; failing to find the address, a rate
				// key or a closing brace leaves brokerRate unchanged.
				String json = IOUtils.toString(httpConnection.getInputStream());
				int start = json.indexOf(thisNode);
				if (start < 0)
					return;
				// the last rate before this node's entry is this node's rate
				String sub = json.substring(0, start);
				int i0 = sub.lastIndexOf("rate");
				if (i0 < 0)
					return;
				int i1 = sub.indexOf("}", i0);
				if (i1 < 0)
					return;
				// Skips the four letters of "rate" and the two characters after them, so the
				// number runs up to the next closing brace. For a tail of "rate":12.5} the parsed
				// text is "12.5", and brokerRate becomes 12 after truncation.
				double rate = Double.parseDouble(sub.substring(i0+6, i1));
				
				brokerRate.set((long)rate);
			} catch (ConnectException e) {
				String message = "Broker Info exception: " + e.getMessage();
				log.log(Level.WARNING, message, e);

			} catch (SocketTimeoutException e) {
				String message = "Broker Info exception: " + e.getMessage();
				log.log(Level.WARNING, message, e);

			} catch (IOException e) {
				String message = "Broker Info exception: " + e.getMessage();
				log.log(Level.WARNING, message, e);
			}

			// A dispose running longer than MAX_DISPOSE_TIME marks it hung; these checks run even
			// when the poll above failed.
			disposeHung = false;
			if (getDisposeTime() > MAX_DISPOSE_TIME)
				disposeHung = true;
			
			oacHung = false;
			// More than two jobs with a rate below 3 start a timer; the condition must hold across
			// runs for over MAX_DISPOSE_TIME, and any run where it fails resets it. For example,
			// first seen at 0 s, still holding at 5 s and 10 s, then oacHung is set at 15 s.
			if (getJobCount() > 2  && getBrokerRate() < 3L) {
				if (getHangTime() > MAX_DISPOSE_TIME)
					oacHung = true;
				else if (startHang.longValue() == 0L)
					startHang.set(System.currentTimeMillis());
			}
			else
				startHang.set(0L);
			
			
			if ((disposeHung || oacHung)) {
				// Alerts are at least five seconds apart and capped at MAX_MAIL; the mail goes out
				// on a new thread so a slow send does not delay polling.
				if (Math.abs(System.currentTimeMillis() - lastMail) > 5000) {
					if (nMail < MAX_MAIL) {
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								lastMail = System.currentTimeMillis();
								nMail++;
								String localhost = InetAddress.getLocalHost().getHostName();
								String message;
								// When both conditions hold, the dispose message is sent.
								if (disposeHung)
									message = "Dispose job appears stuck on node " + localhost;
								else
									message = "Bunny OAC on " + localhost + " appears hung";

								log.log(java.util.logging.Level.SEVERE, message);


								TextMessage tmsg = new TextMessage("alerts@mail.example;oncall@mail.example");
								tmsg.setSubject(message);
								tmsg.setMessageText(message+"\n");
								tmsg.send();
							} catch (Exception ex) {
								System.out.println("Exception sending mail: " + ex.getMessage());
								ex.printStackTrace();
							}
						}

					}).start();
					}
				}
			}
		}
	}

	/**
	 * Records setting-job dispose timings. For example, a start at 2000 ms and an end at 2600 ms
	 * give lastDispose 600 and reset startDispose to 0, so getDisposeTime returns 0 again.
	 */
	private class DisposeTracker implements DisposeListener {
		// this method is called when dispose method call starts
		@Override
		public void disposeStarted() {
			startDispose.set(System.currentTimeMillis());
		}

		// this method is called when dispose method call ends
		@Override
		public void disposeEnded() {
			lastDispose.set(System.currentTimeMillis() - startDispose.longValue());
			startDispose.set(0L);
		}
	}

}
