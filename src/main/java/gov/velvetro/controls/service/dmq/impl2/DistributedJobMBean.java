/*
 * Management view of a distributed job: identity, owner, user, host, requested data, state text,
 * creation time and lifetime counters.
 */
package gov.velvetro.controls.service.dmq.impl2;

import java.util.Date;
import java.util.Set;

public interface DistributedJobMBean {
	String getId();
	String getQueue();
	String getOwnerId();
	String getUserName();
	String getUserHost();
	String getApplicationName();
	Set<String> getDataRequest();
	String getStateInfo();
	Date getCreationTime();
	int getConnectCount();
	int getDisconnectCount();
	int getStartCount();
	int getStopCount();
	int getDropCount();
	int getStartErrorCount();
}
