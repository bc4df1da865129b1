package gov.velvetro.controls.service.dmq.impl.rabbit;

import java.util.Date;
import java.util.Set;

/**
 * MBean interface for a client job.
 *
 */
public interface ClientJobMBean {
	
	/**
	 * Retrieves the heartbeat rate in milliseconds.
	 * @return the heartbeat rate
	 */
	public int getHeartbeatRate();
	
	/**
	 * Retrieves the maximum idle time.
	 * @return the maximum idle time
	 */
	public int getMaxIdleTime();
	
	/**
	 * Retrieves the connection init rate in milliseconds.
	 * @return the init rate
	 */
	public int getInitRate();
	
	/**
	 * Retrieves the connection lock timeout in milliseconds.
	 * @return the lock timeout
	 */
	public int getLockTimeout();	
	
	/**
	 * Retrieves the data request set.
	 * @return the data request set
	 */
	public Set<String> getDataRequest();
		
	/**
	 * Retrieves the job creation timestamp.
	 * @return the timestamp
	 */
	public Date getCreationTime();
	
	/**
	 * Retrieves the job queue.
	 * @return the queue
	 */
	public String getQueue();
	
	/**
	 * Retrieves the job exchange.
	 * @return the exchange
	 */
	public String getExchange();
	
	/**
	 * Retrieves the number of received heartbeats.
	 * @return the heartbeat count
	 */
	public long getHeartbeatCount();
	
	/**
	 * Retrieves the number of init requests.
	 * @return the init count
	 */
	public long getInitCount();
	
	/**
	 * Retrieves the job state information.
	 * @return the state information
	 */
	public String getStateInfo();
		
	/**
	 * Drops the corresponding AMQP channel.
	 * <b>WARNING: This call does not syncronize properly
	 * and may lead to service instability.</b>
	 */
	public void dropChannel();
}
