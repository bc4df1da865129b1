/*
 * Declares the management view of the job manager: realm and address, broker and dispose timings,
 * a settable purge rate, job counts, state, and operations to drop the channel or connection and
 * to purge jobs.
 */
package gov.velvetro.controls.service.dmq.impl.rabbit;

import java.util.Date;

public interface ServerJobManagerMBean {
	
	String getRealm();
	
	String getAddress();
	
	Date getCreationTime();
	
	String getServerName();
	
	long getBrokerRate();
	
	long getDisposeTime();
	
	long getHangTime();
	
	long getLastDispose();
	
	int getPurgeRate();
	
	void setPurgeRate(int purgeRate);
	
	long getJobRequestCount();
	
	long getCreatedJobCount();
	
	long getDisposedJobCount();
	
	long getPresentJobCount();
	
	String getStateInfo();
	
	void dropChannel() throws Exception;
	
	void dropConnection() throws Exception;
	
	int purge();
	
}
