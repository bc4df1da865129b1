/*
 * Runs one server-side job over a broker channel. It declares an exclusive, auto-deleting queue
 * with a random name, binds it to the job's exchange, and consumes heartbeat ("H") and drop ("D")
 * messages from it. A scheduled task publishes "Q" messages and disposes the job once no heartbeat
 * has arrived within the idle limit. The constructor runs the setup steps in a fixed order, and
 * any failure undoes the steps that already ran. The job is disposed on a drop message, on idle
 * timeout, or when the channel shuts down after setup; drops and shutdowns hand the disposal to
 * the executor through DisposeTask.
 */
package gov.velvetro.controls.service.dmq.impl.rabbit;

import com.rabbitmq.client.AMQP;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.Consumer;
import com.rabbitmq.client.Envelope;
import com.rabbitmq.client.ShutdownListener;
import com.rabbitmq.client.ShutdownSignalException;

import gov.velvetro.controls.service.dmq.impl.AbstractJob;
import gov.velvetro.controls.service.dmq.impl.ContextInfo;
import gov.velvetro.controls.service.dmq.impl.RandomStringGenerator;

import java.io.IOException;
import java.util.Date;
import java.util.Set;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSException;

abstract class ServerJob extends AbstractJob implements Consumer, ServerJobMBean {
	private final static Logger log = Logger.getLogger( ServerJob.class.getName() );

	private final static RandomStringGenerator rsg = new RandomStringGenerator();

	private final long creationTime = System.currentTimeMillis();
	private final ScheduledExecutorService exec;
	private final AtomicLong heartbeatCount = new AtomicLong();
	private final AtomicLong dropReceivedCount = new AtomicLong();

	private final ChannelShutdownListener channelShutdownListener = new ChannelShutdownListener();

	private final String exchange;
	/**
	 * Each job gets its own queue name from the shared generator, and the same string is later
	 * used as the consumer tag.
	 */
	private final String queue = rsg.nextString();
	/**
	 * A value of zero or less turns the heartbeat task off completely, so the idle check never
	 * runs either.
	 */
	private final int heartbeatRate = Config.HEARTBEAT_RATE;
	/**
	 * A value of zero or less disables the idle check, but heartbeats are still published.
	 */
	private final int maxIdleTime = Config.MAX_IDLE_TIME;

	protected final ContextInfo contextInfo;
	protected Channel channel;

	private String consTag;
	private Future<?> heartbeatFuture;
	private boolean init;
	/**
	 * Volatile because handleHeartbeat writes it from the delivery callback while HeartbeatTask
	 * reads it on an executor thread.
	 */
	private volatile long heartbeatTime;

	ServerJob(
		Set<String> request, 
		ContextInfo contextInfo, 
		Connection conn, 
		String exchange, 
		ScheduledExecutorService exec 
	) throws Exception { 
		super(request);

		assert contextInfo != null;
		assert conn != null;
		assert exchange != null; 
		assert exec != null;

		this.contextInfo = contextInfo;
		this.exchange = exchange;
		this.exec = exec;

		// If any setup step throws, resetImpl tears down whatever was already created, and the
		// exception propagates, so no half-built job escapes the constructor.
		try { 
			initImpl(conn);
		} catch (Exception e) {
			resetImpl();
			throw e;
		}
	}

	@Override
	public int getHeartbeatRate() { return heartbeatRate; }

	@Override
	public int getMaxIdleTime() { return maxIdleTime; }

	@Override
	public Date getCreationTime() { return new Date(creationTime); }

	@Override
	public String getQueue() { return queue; }

	@Override
	public String getExchange() { return exchange; }

	public GSSContext getSecurityContext() {
		return contextInfo.getContext();
	}

	@Override
	public String getUserName() {
		return contextInfo.getUser();
	}

	@Override
	public String getUserHost() {
		return contextInfo.getHost();
	}

	@Override
	public String getApplicationName() {
		return contextInfo.getAppName();
	}

	@Override
	public long getHeartbeatCount() { return heartbeatCount.longValue(); }

	@Override
	public long getDropReceivedCount() { return dropReceivedCount.longValue(); }

	@Override
	public String getStateInfo() {
		if(isDisposed())
			return "DISPOSED";
		else return init ? "CONNECTED" : "DISCONNECTED";
	}

	/**
	 * The order matters: the queue needs the channel, the bindings need the queue, and the
	 * heartbeat captures the channel. init becomes true only after every step succeeds, so the
	 * shutdown listener ignores shutdowns that happen during setup.
	 */
	private void initImpl(Connection conn) throws Exception {
		assert !init;
		verifySecurityContext();
		createChannel(conn);
		createQueue();
		createBindings();
		startHeartbeat();
		init = true;
	}

	/**
	 * Tears down in reverse order of initImpl. Each step skips anything that was never created, so
	 * this also works after a partial setup.
	 */
	private void resetImpl() {
		stopHeartbeat();
		disposeBindings();
		disposeQueue();
		disposeChannel();
		init = false;
	}

	private void createChannel(Connection conn) throws IOException {
		channel = conn.createChannel();
		channel.addShutdownListener(channelShutdownListener);
	}

	private void disposeChannel() {
		if(channel == null)
			return;

		try {
			// The listener is removed first so that closing the channel here does not queue
			// another DisposeTask.
			channel.removeShutdownListener(channelShutdownListener);
			if(channel.isOpen()) {
				channel.close();
			}
		} catch (Exception e) {
			log.throwing(ServerJob.class.getName(), "disposeChannel", e);
		} finally {
			// Cleared even when close throws, so a second reset skips the channel.
			channel = null;
		}
	}

	private void createQueue() throws IOException {
		// The queue is non-durable, exclusive and auto-delete. basicConsume uses auto-ack, the
		// queue name as consumer tag, noLocal, an exclusive consumer, and this object as the
		// callback.
		channel.queueDeclare(
			queue, 
			false, // durable
			true, // exclusive
			true, // autoDelete
			null	// args
		);
		// no acknowledgements
		consTag = channel.basicConsume(
			queue, 
			true, 
			queue, 
			true, 
			true, 
			null, 
			this
		);
	}

	private void disposeQueue() {
		if(consTag == null)
			return;
		try {
			// Only the consumer is cancelled; the queue itself is not deleted here.
			if(channel != null && channel.isOpen()) 
				channel.basicCancel(consTag);
		} catch (Exception e) {
			log.throwing(ServerJob.class.getName(), "disposeQueue", e);
		} finally {
			consTag = null;
		}
	}

	/**
	 * Subclasses extend this; ServerSettingJob adds a binding for setting keys. The default
	 * disposeBindings does nothing.
	 */
	protected void createBindings() throws IOException {
		channel.queueBind(queue, exchange, "H");
		channel.queueBind(queue, exchange, "D");
	}

	protected void disposeBindings() { }

	/**
	 * Throws NO_CONTEXT when the context is missing or not yet established, and BAD_QOP when
	 * integrity protection is off.
	 */
	private void verifySecurityContext() throws GSSException {
		GSSContext ctx = getSecurityContext();
		if(ctx == null) 
			throw new GSSException(GSSException.NO_CONTEXT);
		if(!ctx.isEstablished()) 
			throw new GSSException(GSSException.NO_CONTEXT);
		if(!ctx.getIntegState()) 
			throw new GSSException(
				GSSException.BAD_QOP, 
				1, 
				"Integrity service is not set"
			);
	}

	private void startHeartbeat() {
		if(heartbeatRate > 0) {
			if(heartbeatFuture == null) {
				heartbeatTime = System.currentTimeMillis();
				// heartbeatTime is reset first so that idle time is measured from the start. The
				// task captures the current channel, and both the first delay and the gap between
				// runs equal heartbeatRate in milliseconds.
				heartbeatFuture = exec.scheduleWithFixedDelay(
					new HeartbeatTask(channel), 
					heartbeatRate, 
					heartbeatRate, 
					TimeUnit.MILLISECONDS
				);
			}
		}
	}

	private void stopHeartbeat() {
		if(heartbeatFuture == null)
			return;
		// cancel(true) also interrupts a run that is in progress.
		heartbeatFuture.cancel(true);
		heartbeatFuture = null;
	}

	@Override
	public void handleDelivery(String consTag, Envelope env, AMQP.BasicProperties props, byte[] body) {
		try {
			String key = env.getRoutingKey();
			// A routing key must be exactly one character: "H" or "D" is handled, while "HX" or an
			// empty key is rejected. Every failure is logged and never thrown back to the client
			// library.
			if(key == null || key.length() != 1)
				throw new IllegalArgumentException(
					"Illegal routing key: "+key
				);
			switch (key.charAt(0)) {
			case 'H': handleHeartbeat(); break;
			case 'D': handleDrop(); break;
			default:
				throw new IllegalArgumentException(
					"Illegal routing key: "+key
				);
			}
		} catch (Throwable e) {
			log.log(Level.SEVERE, "Cannot handle delivery", e);
		}
	}

	/**
	 * Disposal is submitted to the executor rather than run inside the delivery callback.
	 */
	private void handleDrop() {
		log.fine("Exchange "+exchange+" received drop request");
		dropReceivedCount.incrementAndGet();
		exec.submit(new DisposeTask());
	}

	private void handleHeartbeat() {
		heartbeatCount.incrementAndGet();
		heartbeatTime = System.currentTimeMillis();
	}

	@Override
	public void handleConsumeOk(String consTag) { }

	@Override
	public void handleCancelOk(String consTag) { }

	@Override
	public void handleShutdownSignal(String consTag, ShutdownSignalException sig) { }

	/**
	 * Closes the channel without disposing the job directly; the shutdown listener, still
	 * attached, then submits a DisposeTask if setup had finished.
	 */
	@Override
	public void dropChannel() {
		if(channel == null || !channel.isOpen())
			return;
		try {
			channel.close();
		} catch (Exception e) {
			log.throwing(ServerJobManager.class.getName(), "dropChannel", e);
		}		
	}

	/**
	 * The isDisposed check makes repeated calls from DisposeTask, HeartbeatTask and the listener
	 * return early. The base state is marked first, then the broker resources are released, then
	 * the security context.
	 */
	@Override
	public void dispose() { 
		if(isDisposed())
			return;
		super.dispose();
		resetImpl();
		contextInfo.dispose();
	}

	/**
	 * Disposes the job on channel shutdown
	 */
	
	private class ChannelShutdownListener implements ShutdownListener {
		@Override
		public void shutdownCompleted(ShutdownSignalException sig) {
			// init is false before setup completes and after resetImpl, so shutdowns in those
			// states are ignored.
			if(!init) // not initialized or already reset
				return;
			log.fine("Detected channel shutdown");
			exec.submit(new DisposeTask());
		}
	}
	
	/**
	 * Heartbeat task
	 */
	
	private class HeartbeatTask implements Runnable {
		final Channel channel;

		HeartbeatTask(Channel channel) {
			assert channel != null;
			this.channel = channel;
		}

		@Override
		public void run() {
			// Publish failures are only logged, so the idle check below still runs.
			try { // publish heartbeat request
				channel.basicPublish(
					exchange, 
					"Q", 
					new AMQP.BasicProperties(), 
					null
				);
			} catch (Exception e) {
				log.log(Level.FINE, "Cannot send heartbeat", e);
			}
			// check for maxIdleTime
			if(maxIdleTime > 0 && (System.currentTimeMillis() - heartbeatTime) > maxIdleTime) {
				// Example: with maxIdleTime 10000 and the last heartbeat at time t, a run at
				// t+10001 disposes the job.
				log.fine("Exchange "+exchange+" is idle");
				ServerJob.this.dispose();
			}
		}
	}

	/**
	 * Dispose task
	 */

	private class DisposeTask implements Runnable {
		@Override
		public void run() {
			// Catches everything, because a submitted Runnable's exception would otherwise sit
			// unseen in its ignored Future.
			try {
				ServerJob.this.dispose();
			} catch (Throwable e) {
				log.log(Level.SEVERE, "Task execution failed", e);
			}
		}
	}

}
