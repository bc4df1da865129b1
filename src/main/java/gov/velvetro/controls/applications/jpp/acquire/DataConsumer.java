package gov.velvetro.controls.applications.jpp.acquire;

import java.util.Set;

/**
 * Consumers are hash keys in the manager's table set and in the clients' job maps, so equals and
 * hashCode decide identity.
 */
public interface DataConsumer {

	/**
	 * Return page name
	 */

	String getPageName ();
		
	/**
	 * Return a set of device descriptors to requested device set
	 */
	
	Set<DataTag> getDevices();
	
	/**
	 * Set value from another thread.
	 */
	
	void setValue(Object value,DataTag tag);
	
  /**
   * Return unit index
   */

	int getUnitIndex ();
	
	/**
	 * Notify table that data taking stopped
	 */
	
	void updateStopped ();
	
	/**
	 * Return descriptor infor for redirection purpose
	 */
	
	RedirectDescriptor getRedirection ();
}
