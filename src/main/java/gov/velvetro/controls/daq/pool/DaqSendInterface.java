package gov.velvetro.controls.daq.pool;

import java.io.Serializable;
import java.util.Iterator;

/**
 * Contract of the send managers returned by DaqSendFactory. To build a request, call begin() or
 * begin(ReceiveData), then add() for each object. add() returns false when no list has room and no
 * more lists may be opened. Then call send(), which sends the lists changed since the last send
 * and ends the begin() session; a new begin() is needed before the next add(). send(true) resends
 * every list, changed or not. The send(Iterator, int, int) form and changeConsolidator() replace
 * the current requests with the given objects. cancel() drops every held request list. getTotal()
 * sums the counts of the held lists. Whether ping mode, quiet and the retry callback reach lists
 * that are already open depends on the implementation. In DaqSendAcnet32, ping mode and quiet only
 * reach lists opened afterwards, while setReceivedata also updates open lists.
 */
public interface DaqSendInterface 
{
/**
*******************************************************************************
* Specifies if error messages should be quieted.
* 
* @param  	boolean  	true specifies quiet, else not
* @return     	void
* @see		
*******************************************************************************
*/
public void 			quiet(boolean quiet);

/**
*******************************************************************************
* Change the ping mode flag.
* 
* @param   	boolean	true=ping mode is set, false means not set.
* 
* @return     	void
* @see		
* 
*******************************************************************************
*/
public void 			setPingMode(boolean b);

/**
*******************************************************************************
* 
* @param   	info	objects for consolidated request
* 
* @return     	boolean true
*******************************************************************************
*/
public boolean 			changeConsolidator(Iterator<Serializable> info);

/**
*******************************************************************************
* 
* @param   	info	objects for consolidated request
* @param   	packets   limit on the number of packets for this request-list
* @param   	priority      priority in which the request should be sent
* 
* @return     	void
*******************************************************************************
*/
public void 			send(Iterator<Serializable> info, int packets, int priority);

/**
*******************************************************************************
* send iterates through each request list to determine if it has new data 
* to be transmitted, as set by modifiedList flag.
* 
* @param   	force  	false means a request list is not sent if there have
*			not been any changes to it since the last send().
*  			true means the request list is always sent.
* @return     	void
*******************************************************************************
*/
public void 			send(boolean force);

/**
*******************************************************************************
* Method send.
*
* @return   void    
*******************************************************************************
*/
public void 			send();


/**
*******************************************************************************
* Create an internal object in which request information can be added.
* 
* @param   none
* 
* @return  void
*******************************************************************************
*/
public void begin();

/**
*******************************************************************************
* Create an internal object in which request information can be added, setting
* a callback in case of send retry.
* 
* @param   	ReceiveData	callback if the send needs to be retried
* 
* @return  	void
*******************************************************************************
*/
public void begin(ReceiveData rcvData);

/**
*******************************************************************************
* Return currently set ReceiveData retry manager for this send manager.
*       
* @param  none
* @return ReceiveData	the retry manager
*******************************************************************************
*/
public ReceiveData 		getRetryManager();

/**
*******************************************************************************
* Set a callback for retry.
*       
* @param  rcvData	ReceiveData object to use for retry management
* @return void
*******************************************************************************
*/
public void 			setReceivedata(ReceiveData rcvData);

										 
/**
*******************************************************************************
* Adds an object to the request information started by begin().
*      
* @param   	Object  object, to be added to request list
* @return     	boolean	true iff there was room in one of the request lists of this send manager
*******************************************************************************
*/
public boolean 			add(Object what);

/**
*******************************************************************************
* Cancel pending requests held in the request lists of this SendManager.
* 
* @param   none
* 
* @return     	void
* @see		
*******************************************************************************
*/
public void 			cancel();

												
/**
*******************************************************************************
* method getTotal
*	
* @return    int total count over all request lists
*******************************************************************************
*/
public int 			getTotal();

/**
*******************************************************************************
* For diagnostics (object queued for later stream writes)...
* 
* @param   	walkEntries	boolean object entries are to be dumped/walked
*		walkLists	boolean request list elements are to be dumped/walked
*		moreDetail	boolean more detail is to be reported
* 
* @return     	String 
*******************************************************************************
*/
public String 			dump(boolean walkEntries, boolean walkLists, boolean moreDetail);

} // end of DaqSendInterface class
