package gov.velvetro.controls.applications.jpp.acquire;

/**
 * Implementations must allow init and destroy to be called in any order and repeatedly.
 */
public interface DataClient {

  /**
   * Initialize a client.
   *
   */

  void init ();

  /**
   * Destroy all the data necessary to stop data acquisition and shutdown client.
   * Notice that destroy() and init() can be sequential
   * activities and the implementor must assure that both methods can be called in
   * any order and repeatedly.
   */

  void destroy ();


 /**
  * Set data owner
  */


  void setOwner (DataManager src);

  /**
   * True between a successful start and stop of acquisition.
   */
  boolean isWorking ();
	
  /**
   * This method is called when a table page is added and removed
   */

  void considerTasks ();

  /**
   * Restart jobs
   */

	void restartJobs ();

  /**
	 * Set data
   */

  void setData (DataConsumer consumer,DataTag tag,Object newValue) throws Exception;
	
}
