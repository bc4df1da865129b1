/*
 * Keeps one client job attached to a RabbitMQ connection. A periodic and on-demand InitTask builds
 * a channel, a private reply queue and consumer, a Kerberos GSS context, a topic exchange and its
 * binding, then publishes a signed init request and starts heartbeats; resetImpl tears these down
 * in reverse. jobLock serializes initImpl and resetImpl, and initCondition lets initWait block
 * until init turns true. CheckTask interrupts a thread holding jobLock too long and drops the
 * connection if that fails. Deliveries with routing key Q count as server heartbeats, and
 * HeartbeatTask resets the job when none arrive within MAX_IDLE_TIME.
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
import gov.velvetro.controls.service.dmq.impl.AbstractJob;
import gov.velvetro.controls.service.dmq.impl.JobLock;
import gov.velvetro.controls.service.dmq.impl.RandomStringGenerator;
import gov.velvetro.controls.service.dmq.impl.StackTraces;
import gov.velvetro.controls.service.proto.DAQData;

import java.io.IOException;
import java.util.Date;
import java.util.Set;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.Condition;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.security.auth.Subject;

import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSException;

abstract class ClientJob extends AbstractJob implements Consumer, ClientJobMBean {
	private static final Logger log = Logger.getLogger(ClientJob.class.getName());
	
	/**
	 * One static generator shared by all jobs supplies the queue and exchange names and the
	 * request and message ids.
	 */
	private static final RandomStringGenerator rsg = new RandomStringGenerator();

	private final long creationTime = System.currentTimeMillis();
	private final Marshaller marsh = new Marshaller();
	private final AtomicLong initCount = new AtomicLong();
	private final AtomicLong heartbeatCount = new AtomicLong();
	private final ChannelShutdownListener channelShutdownListener = new ChannelShutdownListener();
	private final String queue;
	/**
	 * The lock is held for a whole initImpl or resetImpl run, so init and teardown never
	 * interleave.
	 */
	private final JobLock jobLock = new JobLock();
	/**
	 * Bound to jobLock, so signalAll in initImpl and the wait in initWait both happen while
	 * holding it.
	 */
	private final Condition initCondition = jobLock.newCondition();
	private final Future<?> initFuture;
	private final Future<?> checkFuture;
	private final ClientJobManager manager;	
	private String exchange;	
	private String consTag;
	private Future<?> heartbeatFuture;
	/**
	 * Written only under jobLock, true from a completed initImpl until the next resetImpl;
	 * getStateInfo and initWait read it without the lock.
	 */
	private boolean init;	
	/**
	 * Set once by dispose; initImpl checks it between setup steps so a disposed job stops partway
	 * through.
	 */
	private boolean cancel = false;	
	/**
	 * Counts failed tryLock calls in initImpl; once it exceeds 10, further failures return without
	 * logging.
	 */
	private int nCantLock = 0;
	
	protected GSSContext gss;
	protected Channel channel;
	
	/**
	 * Volatile because handleHeartbeat writes it on the consumer thread while HeartbeatTask reads
	 * it on an executor thread.
	 */
	private volatile long heartbeatTime;
	/**
	 * Written by the synchronized init and reset but read by initImpl under jobLock instead of the
	 * monitor, so volatile gives visibility.
	 */
	private volatile Connection con;
	
	@SuppressWarnings("javadoc")
	protected GSSUtil gssUtil;

	static {
		// Both values become scheduling periods below, and scheduleAtFixedRate rejects
		// non-positive periods, so class initialization fails early instead.
		if (Config.CLIENT_INIT_RATE <= 0) {
			throw new Error("Illegal CLIENT_INIT_RATE:" + Config.CLIENT_INIT_RATE);
		}
		if (Config.CLIENT_LOCK_TIMEOUT <= 0) {
			throw new Error("Illegal CLIENT_LOCK_TIMEOUT:" + Config.CLIENT_LOCK_TIMEOUT);
		}
	}
	
	ClientJob(ClientJobManager manager, Set<String> dataRequest) {
		super(dataRequest);
		assert(manager != null);
		// Named once and kept for the job's life, so every reconnect redeclares the same queue.
		queue = rsg.nextString();
		this.manager = manager;
		// Retries every CLIENT_INIT_RATE ms; initImpl returns at once while init is true, so these
		// runs only act after a reset or a failure.
		initFuture = manager.getSlowExecutor().scheduleAtFixedRate(new InitTask(),
				Config.CLIENT_INIT_RATE, Config.CLIENT_INIT_RATE, TimeUnit.MILLISECONDS);
		// Runs at half the lock timeout, e.g. 10000 ms gives a 5000 ms period, so a lock held too
		// long is noticed within about 15000 ms of being taken.
		checkFuture = manager.getFastExecutor().scheduleAtFixedRate(new CheckTask(), 
				Config.CLIENT_LOCK_TIMEOUT / 2, Config.CLIENT_LOCK_TIMEOUT / 2, TimeUnit.MILLISECONDS);
	}
	
	/**
	 * Retrieves the client job manager.
	 * @return the client job manager
	 */
	protected ClientJobManager getManager() {
		return manager;
	}

	@Override
	public int getHeartbeatRate() {
		return Config.HEARTBEAT_RATE;
	}

	@Override
	public int getMaxIdleTime() {
		return Config.MAX_IDLE_TIME;
	}

	@Override
	public int getInitRate() {
		return Config.CLIENT_INIT_RATE;
	}

	@Override
	public int getLockTimeout() {
		return Config.CLIENT_LOCK_TIMEOUT;
	}

	@Override
	public Date getCreationTime() {
		return new Date(creationTime);
	}

	@Override
	public String getQueue() {
		return queue;
	}

	@Override
	public String getExchange() {
		return exchange;
	}

	@Override
	public long getHeartbeatCount() {
		return heartbeatCount.longValue();
	}

	@Override
	public long getInitCount() {
		return initCount.longValue();
	}

	@Override
	public String getStateInfo() {
		if (isDisposed()) {
			return "DISPOSED";
		}
		return init ? "CONNECTED" : "DISCONNECTED";
	}
	
	/**
	 * Connects this job to the given connection and issues
	 * an init request.  If the connection is <code>null</code>
	 * or the job is disposed, this method does nothing.
	 * @param con the connection
	 */
	public synchronized void init(Connection con) {
		// Checked under the same monitor as dispose, so an init after dispose is ignored.
		if (isDisposed() || con == null) {
			return;
		}
		this.con = con;
		// Submits an extra one-shot InitTask so connecting does not wait for the next periodic
		// tick.
		initLater();
	}
	
	/**
	 * Waits for initialization by blocking for the specified amount of time.
	 * @param timeout the maximum amount of time to wait
	 * @param unit the time units
	 */
	public void initWait(long timeout, TimeUnit unit) {
		try {
			if (init) {
				return;
			}
			// The lock wait and the condition wait below each use the full timeout, so the call
			// can block up to about twice it.
			if (!jobLock.tryLock(timeout, unit)) {
				log.warning("initWait cannot obtain init lock");
				return;
			}
		}
		catch (InterruptedException e) {
			return;
		}
		
		try {
			// Returns once init is true, the timeout elapses or the thread is interrupted.
			long nanos = unit.toNanos(timeout);
			// awaitNanos returns the time left, e.g. 500 ms woken after 200 ms loops with about
			// 300 ms; the loop also rechecks init after spurious wakeups.
			while (!init && nanos > 0) {
				nanos = initCondition.awaitNanos(nanos);
			}
		}
		catch (InterruptedException e) {
			return;
		}
		finally {
			jobLock.unlock();
		}
	}
		
	/**
	 * Submits an init task.
	 * @return the future of init task
	 */
	private Future<?> initLater() {
		return manager.getSlowExecutor().submit(new InitTask());
	}
	
	/**
	 * The actual initialization code.
	 * @throws Exception if an error occurs
	 */
	private void initImpl() throws Exception {
		// Does not wait, so periodic init runs skip a stalled holder instead of piling up behind
		// it.
		if (!jobLock.tryLock()) {
			nCantLock++;
			if (nCantLock > 10) {
				return;
			}
			log.warning("Cannot obtain init lock; held for " + jobLock.getLockedTime() + " ms");
			// The owner can be null if the lock was released after the failed tryLock.
			Thread owner = jobLock.getOwner();
			if (owner == null) {
				return;
			}
			StackTraceElement[] stackTrace = owner.getStackTrace();
			log.warning(this + " is blocked in " + StackTraces.getLastCall(stackTrace, ClientJob.class));
			System.out.println("Blocked thread stack trace:\n" + StackTraces.toString(stackTrace));
			return;
		}
		try {
			if (init) {
				return;
			}
			if (cancel) {
				return;
			}
			// Copied locally because reset may null the field at any time.
			Connection con = this.con;
			if (con == null) {
				return;
			}
			// Each step needs the previous one: the queue needs the channel, GSSUtil needs gss,
			// bindings need the exchange, and the init request needs both the exchange name and
			// gssUtil.
			createChannel(con);
			// If dispose sets cancel here, the partial setup is released by the ResetTask that
			// dispose submits.
			if (cancel) {
				return;
			}
			createQueue();
			if (cancel) {
				return;
			}
			createSecurityContext();
			if (cancel) {
				return;
			}
			gssUtil = new GSSUtil(gss);
			if (cancel) {
				return;
			}
			createExchange();
			if (cancel) {
				return;
			}
			createBindings();
			if (cancel) {
				return;
			}
			sendInitRequest();
			// init is set only after the request is sent and heartbeats run; if any step throws,
			// the catch tears down the partial state.
			startHeartbeat();
			init = true;
			initCondition.signalAll();
		}
		catch (Exception e) {
			// Releases everything created so far before rethrowing to InitTask, which decides how
			// to log or report it.
			resetImpl();
			throw e;
		}
		finally {
			jobLock.unlock();
		}
	}
	
	/**
	 * Disconnects this job from the current connection.
	 * If this job was not disconnected, sends a disconnect request.
	 */
	public synchronized void reset() {
		if (isDisposed()) {
			return;
		}
		// Clearing the connection makes later InitTask runs return until init supplies a new one.
		con = null;
		resetLater();
	}
	
	/**
	 * Submits a reset task.
	 * @return the future of reset task
	 */
	private Future<?> resetLater() {
		return manager.getFastExecutor().submit(new ResetTask());
	}
	
	/**
	 * The actual reset code.
	 * @throws InterruptedException
	 */
	private void resetImpl() throws InterruptedException {
		// Waits up to CLIENT_LOCK_TIMEOUT; if the lock is not obtained, nothing is torn down.
		if (!jobLock.tryLock(Config.CLIENT_LOCK_TIMEOUT, TimeUnit.MILLISECONDS)) {
			log.warning("Cannot obtain reset lock");
			return;
		}
		try {
			// Heartbeats stop first so no publish races the closing channel; the drop request,
			// consumer cancel and exchange delete all need an open channel, so the channel closes
			// after them.
			stopHeartbeat();
			sendDropRequest();
			disposeBindings();
			disposeExchange();
			disposeQueue();
			disposeChannel();					
			disposeSecurityContext();
			if (init) {
				init = false;
				log.fine("Reset " + this);
			}
		}
		finally {
			jobLock.unlock();
		}		
	}
	
	/**
	 * Creates security context.
	 * @throws GSSException if an error occurs
	 */
	private void createSecurityContext() throws GSSException {
		// An existing context is reused.
		if (gss != null) {
			return;
		}
		Subject subject = manager.getSubject();
		// Needs a subject holding a Kerberos ticket or key; otherwise NO_CRED is thrown, which
		// InitTask passes to manager.reportCredentialException.
		if (subject == null || (KerberosLoginContext.getTicket(subject) == null &&
				KerberosLoginContext.getKey(subject) == null)) {
			throw new GSSException(GSSException.NO_CRED);
		}

		gss = KerberosLoginContext.createInitiatorContext(subject, Config.GSS_SERVICE_NAME);
		gss.requestAnonymity(false);
		gss.requestConf(false);
		gss.requestCredDeleg(false);
		// Integrity, replay and sequence detection are requested while confidentiality is not, so
		// messages are signed but not encrypted.
		gss.requestInteg(true);
		gss.requestMutualAuth(false);
		gss.requestReplayDet(true);
		gss.requestSequenceDet(true);
	}
	
	/**
	 * Frees security context resources.
	 */
	private void disposeSecurityContext() {
		if (gss == null) {
			return;
		}
		try {
			gss.dispose();
		}
		catch (Exception e) {
			log.throwing(ClientJob.class.getName(), "disposeSession", e);
		}
		finally {
			gss = null;
		}
	}
	
	/**
	 * Creates a new channel to use with this job.
	 * This method should <b>not</b> be called externally.
	 * @param connection the connection
	 * @throws IOException if an error occurs
	 */
	private void createChannel(Connection connection) throws IOException {
		assert(connection != null);
		channel = connection.createChannel();
		// The listener submits a ResetTask whenever this channel shuts down, including via
		// dropChannel.
		channel.addShutdownListener(channelShutdownListener);
	}
	
	/**
	 * Frees channel resources previously obtained
	 * using {@link #createChannel(Connection)}.
	 * This method should <b>not</b> be called externally.
	 */
	private void disposeChannel() {
		if (channel == null) {
			return;
		}
		try {
			// Removed before closing so this job's own close does not trigger another ResetTask.
			channel.removeShutdownListener(channelShutdownListener);
			if (channel.isOpen()) {
				channel.close();
			}
		}
		catch (Exception e) {
			log.throwing(ClientJob.class.getName(), "disposeChannel", e);
		}
		finally {
			channel = null;
		}
	}
	
	/**
	 * Creates job's response queue.
	 * @throws IOException if an error occurs
	 */
	private void createQueue() throws IOException {
		// Declared non-durable, exclusive and auto-delete; the queue name is also used as the
		// consumer tag, with auto-ack on.
		channel.queueDeclare(queue, false, true, true, null);
		// Guards against registering the consumer twice; disposeQueue clears the tag.
		if (consTag == null) {
			consTag = channel.basicConsume(queue, true, queue, true, true, null, this);
		}
	}
		
	/**
	 * Frees resources previously obtained by {@link #createQueue()}.
	 */
	private void disposeQueue() {
		if (consTag == null) {
			return;
		}
		try {
			if (channel != null && channel.isOpen()) {
				channel.basicCancel(consTag);
			}
		}
		catch (Exception e) {
			log.throwing(ClientJob.class.getName(), "disposeQueue", e);
		}
		finally {
			consTag = null;
		}
	}
	
	/**
	 * Creates response exchange.
	 * @throws IOException if an error occurs
	 */
	private void createExchange() throws IOException {
		// Unlike the queue, a fresh random non-durable, auto-delete topic exchange is made on
		// every init.
		exchange = rsg.nextString();
		channel.exchangeDeclare(exchange, "topic", false, true, null);
	}
		
	/**
	 * Frees resources previously obtained by {@link #createExchange()}.
	 */
	private void disposeExchange() {
		if (exchange == null) {
			return;
		}
		try {
			if (channel != null && channel.isOpen()) {
				channel.exchangeDelete(exchange);
			}
		}
		catch (Exception e) {
			log.throwing(ClientJob.class.getName(), "disposeExchange", e);
		}
		finally {
			exchange = null;
		}
	}
	
	/**
	 * Creates bindings for exchanges and queues.
	 * @throws IOException if an error occurs
	 */
	protected void createBindings() throws IOException {
		// Uses key Q, the only routing key handleDelivery accepts; subclasses overriding this pair
		// it with disposeBindings.
		channel.queueBind(queue, exchange, "Q");		
	}
	
	/**
	 * Removes bindings created using {@link #createBindings()}.
	 */
	protected void disposeBindings() {
	}
	
	/**
	 * Starts the heartbeat timer. 
	 */
	private void startHeartbeat() {	
		// A HEARTBEAT_RATE of zero or less disables heartbeats and with them idle detection.
		if (Config.HEARTBEAT_RATE > 0 && heartbeatFuture == null) {
			// The task captures the current channel and exchange, so it keeps using them rather
			// than the fields.
			heartbeatFuture = manager.getSlowExecutor().scheduleWithFixedDelay(
					new HeartbeatTask(channel, exchange), Config.HEARTBEAT_RATE, 
					Config.HEARTBEAT_RATE, TimeUnit.MILLISECONDS);
			// Starting the idle clock now keeps a stale time from an earlier session from causing
			// an instant reset.
			heartbeatTime = System.currentTimeMillis();
		}
	}
	
	/**
	 * Stops the heartbeat timer. 
	 */
	private void stopHeartbeat() {
		if (heartbeatFuture != null) {
			// cancel(true) interrupts a publish already in progress.
			heartbeatFuture.cancel(true);
			heartbeatFuture = null;
		}
	}
	
	/**
	 * Creates the request to issue during initialization.
	 * @return the request
	 */
	protected abstract DAQData.Request createInitRequest();
		
	/**
	 * Sends an init request.
	 * @throws GSSException if an error occurs
	 * @throws IOException if an error occurs
	 */
	private void sendInitRequest() throws GSSException, IOException {
		String requestId = rsg.nextString();
		// The attributes go through gssUtil.init, and the resulting properties go through
		// gssUtil.sign with the marshalled body; only the signed properties are published, to
		// amq.topic with key I.
		InitAttributes attributes = new InitAttributes(
				requestId, getExchange(), manager.getAppName(), manager.getHostAddr());
		byte[] body = marsh.marshal(createInitRequest());
		AMQP.BasicProperties initProperties = gssUtil.init(attributes);
		InitAttributes initAttributes = new InitAttributes(initProperties);
		AMQP.BasicProperties signedProperties = gssUtil.sign(initAttributes, body);
		InitAttributes signedAttributes = new InitAttributes(signedProperties);
		channel.basicPublish("amq.topic", "I", signedAttributes, body);
	}
	
	/**
	 * Sends a drop request.
	 */
	private void sendDropRequest() {
		// Nothing to tell the server when there is no open channel or exchange.
		if (channel == null || !channel.isOpen() || exchange == null) {
			return;
		}		
		try {
			String messageId = rsg.nextString();
			AMQP.BasicProperties.Builder builder = new AMQP.BasicProperties().builder();
			builder.messageId(messageId);
			channel.basicPublish(exchange, "D", builder.build(), null);
		}
		catch (Exception e) {
			// Logged, not rethrown, so resetImpl goes on with the rest of the teardown.
			log.log(Level.WARNING, "Cannot send drop request", e);
		}
	}
	
	/* (non-Javadoc)
	 * @see com.rabbitmq.client.Consumer#handleDelivery(java.lang.String, 
	 * com.rabbitmq.client.Envelope, com.rabbitmq.client.AMQP.BasicProperties, byte[])
	 */
	@Override
	public void handleDelivery(String consumerTag, Envelope envelope,
			AMQP.BasicProperties properties, byte[] body) {
		try {
			String routingKey = envelope.getRoutingKey();
			// Only the exact key Q is accepted; every Throwable is logged here so none escapes the
			// consumer callback.
			if (routingKey == null || routingKey.length() != 1 || routingKey.charAt(0) != 'Q') {
				throw new SemanticException("Illegal routing key: " + routingKey);
			}
			// Any accepted delivery counts as a heartbeat whatever its body.
			handleHeartbeat();
		}
		catch (Throwable e) {
			log.log(Level.SEVERE, "Cannot handle delivery", e);
		}
	}
	
	/**
	 * Handles heartbeat messages sent to the job's queue by the server;
	 * updates job's heartbeat timestamp and counters.
	 */
	private void handleHeartbeat() {
		heartbeatCount.incrementAndGet();
		heartbeatTime = System.currentTimeMillis();
	}

	/* (non-Javadoc)
	 * @see com.rabbitmq.client.Consumer#handleConsumeOk(java.lang.String)
	 */
	@Override
	public void handleConsumeOk(String consumerTag) {
	}

	/* (non-Javadoc)
	 * @see com.rabbitmq.client.Consumer#handleCancelOk(java.lang.String)
	 */
	@Override
	public void handleCancelOk(String consumerTag) {
	}
	
	/* (non-Javadoc)
	 * @see com.rabbitmq.client.Consumer#handleShutdownSignal(java.lang.String,
	 * com.rabbitmq.client.ShutdownSignalException)
	 */
	@Override
	public void handleShutdownSignal(String consumerTag, ShutdownSignalException e) {
	}
	
	/* (non-Javadoc)
	 * @see gov.velvetro.controls.service.dmq.impl.rabbit.ClientJobMBean#dropChannel()
	 */
	@Override
	public void dropChannel() {
		// Closing fires ChannelShutdownListener, which submits a ResetTask; with the connection
		// still set, a later InitTask rebuilds.
		if (channel == null || !channel.isOpen()) {
			return;
		}
		try {
			channel.close();
		}
		catch (Exception e) {
			log.throwing(ServerJobManager.class.getName(), "dropChannel", e);
		}
	}
	
	/* (non-Javadoc)
	 * @see gov.velvetro.controls.service.dmq.impl.AbstractJob#dispose()
	 */
	@Override
	public synchronized void dispose() {	
		if (isDisposed()) {
			return;
		}	
		// Set first so an initImpl already running stops at its next check; the cancels interrupt
		// running tasks, and reset runs before super.dispose because reset returns early once
		// disposed.
		cancel = true;
		initFuture.cancel(true);
		checkFuture.cancel(true);
		reset();
		super.dispose();
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// The exchange part is null while disconnected.
		return getClass().getSimpleName() + "[Q=" + queue + ";X=" + exchange + "]";
	}
	
	private class HeartbeatTask implements Runnable {
		
		final Channel channel;
		final String exchange;	
		
		HeartbeatTask(Channel channel, String exchange) {
			assert(channel != null);
			assert(exchange != null);
			this.channel = channel;
			this.exchange = exchange;
		}
		
		@Override
		public void run() {
			try {
				channel.basicPublish(exchange, "H", new AMQP.BasicProperties(), null);
			}
			catch (Exception e) {
				log.log(Level.FINE, "Cannot send heartbeat", e);
			}
			// With MAX_IDLE_TIME 15000 and the last heartbeat at t=0, a tick at t=15001 submits a
			// reset, and every later tick does so until a heartbeat arrives or the task stops.
			if (Config.MAX_IDLE_TIME > 0 && 
				System.currentTimeMillis() - heartbeatTime > Config.MAX_IDLE_TIME) {
				log.info(ClientJob.this + " is idle");
				// Only submits a ResetTask and leaves the connection set, so the periodic InitTask
				// reconnects on the same connection.
				resetLater();
			}
		}
	}
		
	private class InitTask implements Runnable {
		
		/**
		 * Suppresses repeated logs in a failure streak; the periodic task reuses one instance,
		 * while each initLater run gets a fresh flag and always logs.
		 */
		boolean failed;
		
		InitTask() {	
		}

		@Override
		public void run() {
			try {
				initImpl();
				failed = false;
			}
			catch (InterruptedException e) {
				log.throwing(getClass().getName(), "run", e);
			}
			catch (GSSException e) {
				// Credential failures are reported on every attempt, not deduplicated.
				manager.reportCredentialException(e);
			}
			catch (IOException e) {
				if (failed) {
					return;
				}
				failed = true;
				Throwable cause = e.getCause();
				// A ShutdownSignalException cause means the channel or connection closed, which is
				// expected during reconnects, so it is logged at fine.
				if (cause instanceof ShutdownSignalException) {
					log.fine("Cannot initialize job: " + cause.getMessage());
				}
				else {
					String message = "Cannot initialize job: "+ e.getMessage();
					log.log(Level.WARNING, message, e);
				}
			}
			catch (Throwable e) {
				if (failed) {
					return;
				}
				failed = true;
				String message = "Init failed: " + e.getMessage();
				log.log(Level.SEVERE, message, e);
			}
		}
	}
	
	private class ResetTask implements Runnable {
		
		boolean failed;
		
		ResetTask() {
		}

		@Override
		public void run() {
			try {
				resetImpl();
				failed = false;
			}
			catch (InterruptedException e) {
				log.throwing(getClass().getName(), "run", e);
			}
			catch (Throwable e) {
				if (failed) {
					return;
				}
				failed = true;
				String message = "Reset failed: " + e.getMessage();
				log.log(Level.SEVERE, message, e);
			}
		}
	}
	
	private class CheckTask implements Runnable {
		
		CheckTask() {
		}
		
		@Override
		public void run() {
			// Returns unless jobLock reports being held longer than CLIENT_LOCK_TIMEOUT.
			if (!jobLock.isLockedOver(Config.CLIENT_LOCK_TIMEOUT)) {
				return;
			}
			Thread owner = jobLock.getOwner();
			if (owner == null) {
				return;
			}
			StackTraceElement[] stackTrace = owner.getStackTrace();				
			log.warning(ClientJob.this + " is blocked in " + StackTraces.getLastCall(stackTrace, ClientJob.class));
			log.info("Blocked thread stack trace:\n" + StackTraces.toString(stackTrace));
			try {
				// The holder gets 100 ms to react to the interrupt; if the lock is still held past
				// the timeout, dropping the whole connection is the fallback.
				owner.interrupt();
				Thread.sleep(100);
				if (jobLock.isLockedOver(Config.CLIENT_LOCK_TIMEOUT)) {
					log.info("Cannot interrupt the stalled thread");
					manager.dropConnection();
				}
				else {
					log.info("The stalled thread is successfully interrupted");
				}
			}
			catch (Exception e) {
				log.log(Level.WARNING, "Cannot interrupt the thread", e);
			}
		}
	}
	
	private class ChannelShutdownListener implements ShutdownListener {

		@Override
		public void shutdownCompleted(ShutdownSignalException e) {
			log.fine("Detected channel shutdown");
			// Submits a ResetTask directly instead of calling reset, so the connection is kept and
			// InitTask can rebuild on it.
			manager.getFastExecutor().submit(new ResetTask());
		}
	}
}
