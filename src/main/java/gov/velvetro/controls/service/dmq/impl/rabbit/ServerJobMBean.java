/*
 * Declares the management view of a server job: its heartbeat settings, queue and exchange, client
 * identity, counters and state, plus an operation to close its channel.
 */
package gov.velvetro.controls.service.dmq.impl.rabbit;

import java.util.Date;
import java.util.Set;

public interface ServerJobMBean {

	int getHeartbeatRate();

	int getMaxIdleTime();

	Set<String> getDataRequest();

	Date getCreationTime();

	String getQueue();

	String getExchange();

	String getUserName();

	String getUserHost();

	String getApplicationName();

	long getHeartbeatCount();

	long getDropReceivedCount();

	String getStateInfo();
	
	void dropChannel();
	
}
