package gov.velvetro.controls.daq.pool;

import gov.velvetro.controls.daq.consolidate.FrontEndStatus;
import gov.velvetro.controls.daq.events.DataEvent;

import java.io.Serializable;
import java.util.Date;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Vector;

/**
 * Send manager for one front end and one data event. Requests are spread over the DaqRequestList32
 * objects held in requestLists. A new list is opened when the current one refuses an object. All
 * list handling in send, cancel and changeConsolidator runs under the instance lock.
 */
public class DaqSendAcnet32 implements DaqSendInterface 
{
/**
 * Static counters are shared by every instance. Only reportStatistics reads them, and only
 * clearStatistics resets them.
 */
private static boolean 		classBugs                  = false;

private static int		numSetNewOnly		= 0;
private static int		numChangeConsolidator	= 0;
private static int		numDaqSendAcnet32	= 0;
private static int		numSendIteratorPlus	= 0;
private static int		numSendVectorPlus	= 0;
private static int		numSendVector		= 0;
private static int		numSendIterator		= 0;
private static int		numSendForce		= 0;
private static int		numSendNoForce		= 0;
private static int		numSend			= 0;
private static int		numSendModified		= 0;
private static int		numSendNotModified	= 0;
private static int		numBegin		= 0;
private static int		numSetReceiveData	= 0;
private static int		numCancel		= 0;
private static int		numCancelDrl		= 0;
private static int		numGetOpenListNotFull	= 0;
private static int		numGetOpenListNew	= 0;

private static Date		lastClearedStatistics	= null;
private static int		numReportStatistics	= 0;

/**
 * Class-wide sequence, so each instance gets a distinct thisDaqSendId. The id is only printed in
 * diagnostics.
 */
private static int            	nextDaqSendId		= 0;

private boolean			quiet   	= false;
private int			trunk;
private int			node;
private short			ftd;
private DataEvent		dataEvent	= null;	// setting/repetitive
private boolean			isSetting	= false;
private boolean			isPingMode	= false;
private boolean			noReply		= false;
/**
 * Derived from the data event in the constructor. When true, getOpenList never reuses a list and
 * always opens a new one.
 */
private boolean			isOneShot	= true;
/**
 * Stays -1 when the factory is called without a timeout.
 */
private int			timeoutSecs	= -1;
/**
 * The list that add() fills. begin() sets it and send() clears it to null, so add() is only valid
 * between begin() and the next send().
 */
private DaqRequestList32	addReqList	= null;
private int			priority	= 0;
private int			packetCount	= 0;
private int			thisDaqSendId 	= 0;
private int			packetLimit	= 0;
/**
 * Set only when packetLimit > 0. A limit of 0 or less means add() may open any number of lists.
 */
private boolean			limitPackets	= false;
/**
 * Cached by getTotal() and printed by toString(). It is stale until getTotal() runs again.
 */
private int			total		= 0;
private Object			lastRequest	= null;
/**
 * When false, send(Iterator) skips the objects it already holds. When true, it adds every object
 * of the iterator.
 */
private boolean			newOnlyList	= false;

// kept here so they are applied to every request list opened, also after changeConsolidator()
private Completable		listCompletion	= null;
/**
 * Lists opened by send(Iterator) do not get this callback. Only begin(ReceiveData), add() and
 * setReceivedata() apply it.
 */
private ReceiveData 		retryCallback	= null;

private FrontEndStatus                 feStatus        = null;
private Vector<DaqRequestList32>       requestLists    = new Vector<DaqRequestList32>();

/**
*******************************************************************************
* For troubleshooting.
* 
* @param   	enabled		true enables debug output
* @return     	void
* @see		
*******************************************************************************
*/
public static void setClassBugs(boolean enabled)
	{
	classBugs = enabled;
	}

/**
*******************************************************************************
* For troubleshooting.
* 
* @param   	none
* @return     	boolean		true if debug output is enabled
* @see		
*******************************************************************************
*/
public static boolean isClassBugs()
	{
	return classBugs;
	}

/**
*******************************************************************************
* Specifies if error messages should be quieted.
* 
* @param  	boolean  	true specifies quiet, else not
* @return     	void
* @see		
*******************************************************************************
*/
public void quiet(boolean quiet)
	{
	this.quiet = quiet;
	}


/**
*******************************************************************************
* Specifies if send(Iterator) sends all objects of the iterator, instead of
* only those following the last request already sent.
* 
* @param  	boolean		true sends all objects of the iterator
* @return     	void
* @see		
*******************************************************************************
*/
void setNewOnlyList(boolean b)
	{
	numSetNewOnly++;
	newOnlyList = b;
	}

/**
*******************************************************************************
* Returns the File Type Designator of the data event.
* 
* @param   	none
* @return     	short  the File Type Designator for this object
* @see		
*******************************************************************************
*/
public short getFtd()
	{
	// dataEvent is never null here, since the constructor already dereferences it.
	return(dataEvent.getFTD()); 
	}

/**
*******************************************************************************
* Change the ping mode flag for request lists opened from now on.
* 
* @param   	none
* @return     	void
* @see		
*******************************************************************************
*/
public void setPingMode(boolean b)
	{
	// Only lists created after this call see the new flag. Lists already open keep their mode.
	isPingMode = b;
	}

/**
*******************************************************************************
* Cancels the current requests and sends the given ones.
*
* @param   	info	iterator over objects to send as a consolidated request
* 
* @return     	boolean true
* @see		
* 
*******************************************************************************
*/
public boolean changeConsolidator(Iterator<Serializable> info)
	{
	synchronized(this)
		{
		numChangeConsolidator++;
		// cancel() empties requestLists. send(info) then finds no last request, hits
		// NoSuchElementException, and adds every object.
		cancel();
		send(info);
		return(true);
		}
	}

/**
*******************************************************************************
* Constructor.
*
* @param   	feStatus	front-end to send to
* @param   	dataEvent  	set/repetitive multiplexed data event.
* @param   	packetCount     if > 0, limit on the number of request lists add() may open
* @param   	priority	priority in which the request will be sent
* @param   	isSetting	true for a setting
* @param   	listCompletion	object on which to call execute() upon completion of this request
* @param   	timeoutSecs	timeout in seconds
* @exception  	Exception
* 
* @return     	
* @see		
* 
*******************************************************************************
*/
DaqSendAcnet32(FrontEndStatus feStatus, DataEvent dataEvent, int packetCount, 
		int priority, boolean isSetting, Completable listCompletion, int timeoutSecs)
	throws	Exception
	{
	this.timeoutSecs        = timeoutSecs;
	numDaqSendAcnet32++;
	this.feStatus		= feStatus;
	ftd			= dataEvent.getFTD();
	// The static counter is read and incremented without a class-wide lock.
	thisDaqSendId           = nextDaqSendId++;			
	isOneShot		= !dataEvent.isRepetitive();				
	// getFrontEnd() is read as a pair: index 0 is the trunk and index 1 is the node.
	trunk 			= feStatus.getFrontEnd()[0];
	node			= feStatus.getFrontEnd()[1];
	this.dataEvent    	= dataEvent;
	this.isSetting    	= isSetting;
	noReply			= false;
	this.listCompletion	= listCompletion;
	this.packetLimit	= packetCount;
	if (packetLimit > 0) limitPackets = true;
	this.priority   	= priority;

	if (classBugs)
		{
		System.out.println("Created DaqSendAcnet32 object: ftd = " + ftd + ", event = "
			+ dataEvent.toTerseString() + ", repetitive = " + dataEvent.isRepetitive()
			+ ", isSet: " + isSetting
			+ ", trunk: " + trunk
			+ ", node: " + node
			);
		}
	}

/**
*******************************************************************************
* Cancels the current requests and sends the objects of the Iterator to the
* ACNET network. The packet limit and priority given here are not used.
* 
* @param   	info	iterator over objects to send as a consolidated request
* @param   	packetLimit   not used
* @param   	priority      not used
* 
* @return     	void
* @see		
*******************************************************************************
*/
public void send(Iterator<Serializable> info, int packetLimit, int priority)
	{
	synchronized(this)
		{
		numSendIteratorPlus++;
		// Cancel first so the skip step in send(info) finds nothing and all objects are sent. The
		// packetLimit and priority arguments shadow the fields and are ignored.
		cancel(); 
		send(info);
		}
	}

/**
*******************************************************************************
* Cancels the current requests and sends the objects of the Vector to the
* ACNET network. The packet limit and priority given here are not used.
* 
* @param   	info	objects to send as a consolidated request
* @param   	packetLimit   not used
* @param   	priority      not used
* 
* @return     	void
* @see		
*******************************************************************************
*/
public void send(Vector<Serializable> info, int packetLimit, int priority)
	{
	synchronized(this)
		{
		numSendVectorPlus++;
		cancel();
		send(info.iterator());
		}
	}

/**
*******************************************************************************
* Cancels the current requests and sends the objects of the Vector to the
* ACNET network.
* 
* @param   	info	objects to send as a consolidated request
* 
* @return     	void
*******************************************************************************
*/
public void send(Vector<Serializable> info)
	{
	synchronized(this)
		{
		numSendVector++;
		cancel();
		send(info.iterator());
		}
	}

/**
*******************************************************************************
* An Iterator of objects is sent to the ACNET network.
* Unless newOnlyList is set, objects up to and including the last request
* already held are skipped.
*
* @param   	info	iterator over objects to send as a consolidated request
* 
* @return     	void
* @see		
* 
*******************************************************************************
*/
public void send(Iterator<Serializable> info)
	{
	synchronized(this)
		{
		numSendIterator++;

		if (!newOnlyList)
			{
			try {
			    // Matching uses identity (==), not equals(). Example: held requests a, b, c and an
			    // iterator over a, b, c, d, e. The loop stops at c, so only d and e are added. If
			    // c never appears, the iterator is used up and nothing new is added.
			    lastRequest = requestLists.lastElement().requests.lastElement();

			    while (info.hasNext())
				{
				Object next = info.next();
				if (next == lastRequest) break;
				}   
			    }
			    catch (NoSuchElementException nsee)
				{
				if (classBugs) System.out.println("DaqSendAcnet32.send(): current requestList vector contained no elements...");
				}
			}

		// For a repetitive event this may be an existing list that is not full, so earlier
		// requests stay in it.
		DaqRequestList32 req = getOpenList();	// open a new reqList for the send...
		req.append();

		if (classBugs)
			System.out.println("DaqSendAcnet32.send()-OPENED A REQ LIST:  " + req);

		if (listCompletion != null)
			{
			req.setCompletable(listCompletion);
			}

		while (info.hasNext())	// add the remaining elements...
			{
			Object obj = info.next();										
			// Keep opening lists until one accepts obj. Passing obj lets getOpenList ask each
			// repetitive list whether it has room for this particular object. Unlike add(), the
			// packet limit is not checked here.
			while(!req.add(obj))
				{ 
				req = getOpenList(obj);
				req.append();

				if (classBugs)
					System.out.println("DaqSendAcnet32.send()-OPENED ANOTHER REQ LIST: " + req);

				if (listCompletion != null)
					{
					req.setCompletable(listCompletion);
					}

				}
			}
		// Only lists marked modified go out. Untouched lists are not resent.
		send();
		}
	}

/**
*******************************************************************************
* All open request lists for this DaqSendAcnet32 object are sent.
* 
* @param   	force  		false means a request list is not sent if there have
*				not been any changes to it since the last send().
* 				true means the request list is always sent.
* @return     	void
* @see		
*******************************************************************************
*/
public void send(boolean force)
	{
	synchronized(this)
		{
		if (force)
			{
			numSendForce++;
			for (int i=0; i < requestLists.size(); i++)
				{
				DaqRequestList32 drl = requestLists.elementAt(i);
				// Marking every list modified makes unchanged lists go out too. This branch leaves
				// addReqList set, so add() can continue without a new begin().
				drl.modifiedList = true;
				drl.send(true);
				}
			}
		else
			{
			numSendNoForce++;
			send();
			}
		}
	}

/**
*******************************************************************************
* Method send.
*
* For each request list that has had an object modification
* since last sent, so is sent into the network.
* 
* @return   void    
*******************************************************************************
*/
public void send()
	{
	synchronized(this)
		{
		numSend++;
		DaqRequestList32 drl = null;
		for (int i=0; i < requestLists.size(); i++)
			{
			drl = requestLists.elementAt(i);
			if (drl.modifiedList)
				{
				numSendModified++;
				drl.send();
				}
			else
				{
				numSendNotModified++;
				}
			}
		// After this, add() needs begin() first, otherwise addReqList is null.
		addReqList = null;		// indicate send was last operation
		}
	}

/**
*******************************************************************************
* Create an internal object in which request information can be added.
* 
* @param   none
* 
* @return  void
*******************************************************************************
*/
public void begin()
	{
	numBegin++;
	addReqList = getOpenList();
	addReqList.append();

	if (listCompletion != null)
		{
		addReqList.setCompletable(listCompletion);
		}
	}

/**
*******************************************************************************
* Create an internal object in which request information can be added, setting
* a callback in case of send retry.
* 
* @param   rcvData	callback if the send needs to be retried
* 
* @return  void
*******************************************************************************
*/
public void begin(ReceiveData rcvData)
	{
	// begin() must come first so addReqList exists before the callback is attached.
	begin();
	retryCallback = rcvData;
	addReqList.setRetryCallback(retryCallback);
	}

/**
*******************************************************************************
* Return currently set ReceiveData retry manager for this send manager.
*       
* @param  none
* @return ReceiveData	the retry manager, or null
*******************************************************************************
*/
public ReceiveData getRetryManager()
	{
	return(retryCallback);
	}

/**
*******************************************************************************
* Sets or resets the retry manager for this send manager and all already
* open request lists.
*       
* @param  rcvData	ReceiveData object to use for retry management
* @return void
*******************************************************************************
*/
public void setReceivedata(ReceiveData rcvData)
	{
	numSetReceiveData++;
	retryCallback = rcvData;
	DaqRequestList32 drl = null;
	// Only lists open now are updated. Lists opened later get the callback through
	// begin(ReceiveData) from add().
	for (Iterator<DaqRequestList32> drls = requestLists.iterator(); drls.hasNext();)
		{
		drl = drls.next();
		drl.setRetryCallback(retryCallback);
		}
	}

/**
*******************************************************************************
* Method add.
* begin() must have been called since the last send().
* If the current request list is full, another one is opened unless
* the packet limit has been reached.
*      
* @param   	Object  object, to be added to request list
* @return     	boolean	true iff there was room in one of the request lists of this send manager
* @see		DaqRequestList32 
*******************************************************************************
*/
public boolean add(Object obj)
	{
	// Throws NullPointerException if begin() was not called since the last send().
	if (addReqList.add(obj)) return(true);

	// Example: with a limit of 3, three lists held and the current one full, add() returns false.
	// The caller then has to send or stop. The count includes lists opened by send(Iterator) and
	// begin().
	if (limitPackets
	&&  requestLists.size() >= packetLimit)
		{
		return(false);
		}

	// Reopen with the same retry callback, so the new list matches the earlier ones.
	if (retryCallback != null)
		begin(retryCallback);
	else
		begin();

	if (classBugs)
		System.out.println("DaqSendAcnet32.add()-OPENED ANOTHER REQ LIST: " + addReqList);

	// The result may still be false if the list returned cannot take obj either.
	return(addReqList.add(obj));											
	}

				 
/**
*******************************************************************************
* Cancel pending requests held in all request lists for this send manager.
* 
* @param   none
* 
* @return     	void
* @see		
*******************************************************************************
*/
public void cancel()
	{
	numCancel++;
	synchronized(this)
		{
		int i = requestLists.size();
		if (classBugs
		&&  i < 1)
			System.out.println("DaqSendAcnet32.cancel(): NO REQUESTS FOUND TO CANCEL.");

		DaqRequestList32 drl = null;
		for (Iterator<DaqRequestList32> drls = requestLists.iterator(); drls.hasNext();)
			{
			drl = drls.next();
			if (classBugs)
				System.out.println("DaqSendAcnet32.cancel() for drl=" + drl);
			numCancelDrl++;
			drl.cancel();
			// Removing through the iterator avoids ConcurrentModificationException. Afterwards
			// requestLists is empty, which the skip step in send(Iterator) relies on.
			drls.remove();		// remove from parent list
			}
		}
	}

/**
*******************************************************************************
* getOpenList
* 
* Get non-full DaqRequestList32 object with the same ftd as this 
* DaqSendAcnet32 object, else create a new DaqRequestList32 and return it.
* 
* @param	none
* 
* @return     	DaqRequestList32	to which to add requests
* @see		
*******************************************************************************
*/
private DaqRequestList32 getOpenList()
	{
	return (getOpenList(null));
	}

/**
*******************************************************************************
* getOpenList
* 
* Get non-full DaqRequestList32 object with the same ftd as this 
* DaqSendAcnet32 object, else create a new DaqRequestList32 and return it.
* 
* The isFull() method is not invoked when the DaqSendAcnet32 is non-repetitive...
*
* @param	obj	object to be added, or null
* 
* @return     	DaqRequestList32	to which to add requests
* @see		
*******************************************************************************
*/
private DaqRequestList32 getOpenList(Object obj)
	{
	DaqRequestList32 deferredList = null;

	if (classBugs)
		System.out.println("DaqSendAcnet32.getOpenList(): trunk=" + trunk
			+ ", node=" + node
			+ ", requestLists.size: " + requestLists.size()
			+ ", thisDaqSendId: " + thisDaqSendId
			+ ", object: " + obj
			+ ", isOneShot: " + isOneShot
			+ ", isSetting: " + isSetting
			);

	// Only repetitive events reuse lists. The first list in order with room for obj wins. A null
	// obj asks only whether the list is full.
	if (!isOneShot) //  repetitive...
		{
		DaqRequestList32 drl = null;
		for (int i = 0; i < requestLists.size(); i++)
			{
			drl = requestLists.elementAt(i);

			if (classBugs)
				System.out.println("DaqSendAcnet32.getOpenList() isFull:" + drl.isFull(obj));

			if (	!drl.isFull(obj))
				{
				numGetOpenListNotFull++;
				if (classBugs)
					System.out.println("DaqSendAcnet32.getOpenList() for drl=" + drl);
				return(drl);
				}
			}
		}
	// no open list found so... create new one and return it.
	numGetOpenListNew++;
	// The new list takes the current flags, so later changes to ping mode or quiet do not reach
	// lists created before them.
	DaqRequestList32 drl = new DaqRequestList32(feStatus, dataEvent, isSetting, noReply,
					timeoutSecs, priority);
	// Ping mode is only pushed when true. Clearing it does not reset lists created earlier.
	if (isPingMode) drl.setPingMode(isPingMode);
	drl.quiet(quiet);
	// Registering the list here is what lets send() and cancel() reach it.
	requestLists.addElement(drl);	// keep a reference to this request...

	if (classBugs)
		System.out.println("DaqSendAcnet32.getOpenList() for NEW drl=" + drl);

	return(drl);
	}

/**
*******************************************************************************
* Method getTotal.
*	
* @return     	int
* @see		
*******************************************************************************
*/
public int getTotal()
	{
	DaqRequestList32 drl = null;
	// Recomputed on each call and also stored in the field for toString().
	total=0;
	for (int i=0; i < requestLists.size(); i++)
		{
		drl = requestLists.elementAt(i);
		total += drl.getCount();
		}
	return(total);
	}

/**
*******************************************************************************
* Method toString.
*	
* @return     	String 
* @see		
*******************************************************************************
*/
public String toString()
	{
	StringBuffer sb = new StringBuffer();

	sb.append("DaqSendAcnet32, quiet: " + quiet
		+ ", t: " + trunk
		+ ", n: " + node
		+ ", ftd: " + Integer.toHexString((int)ftd & 0xffff) );

	sb.append("\r\n\t");

	if (dataEvent != null)
		sb.append("event: " + dataEvent.toTerseString());

	sb.append(", isSet: " + isSetting
		+ ", isPing: " + isPingMode
		+ ", noReply: " + noReply
		+ ", isOne: " + isOneShot
		);

	sb.append("\r\n\t");
	sb.append("tmoSecs: " + timeoutSecs
		+ ", prio: " + priority
		+ ", packets: " + packetCount
		+ ", id: " + thisDaqSendId
		);
	sb.append("\r\n\t");
	sb.append("limP: " + limitPackets
		+ ", newOnly: " + newOnlyList
		+ ", total: " + total
		);

	return(sb.toString());
	}

/**
*******************************************************************************
* For diagnostics (object queued for later stream writes)...
* 
* @param   	walkEntries	boolean the current request list is dumped
*		walkLists	boolean passed on to the request list dump
*		moreDetail	boolean more detail is reported
* @return     	String 
* @see		
*******************************************************************************
*/
public String dump(boolean walkEntries, boolean walkLists, boolean moreDetail)
	{
	StringBuffer sb = new StringBuffer();
	sb.append("DaqSendAcnet32[entries][stats][details]:"
		+ "\r\n\t" + toString());

	// addReqList is null after send(), so entries are only dumped between begin() and send().
	if (walkEntries
	&&  addReqList != null)
		sb.append("\r\n\taddReqList: " + addReqList.dump(walkEntries, walkLists, moreDetail));

	if (moreDetail)
		{
		if (lastRequest != null)
			sb.append("\r\n\tlastRequest: " + lastRequest);
		if (listCompletion != null)
			sb.append("\r\n\tcompletable specified");
		if (retryCallback != null)
			sb.append("\r\n\tretryCallback specified");
		}

	sb.append("\r\n");

	return(sb.toString());
	}

/**
*******************************************************************************
* For diagnostics (static numbers)...
* 
* @param   	none
* @return     	String 
* @see		
*******************************************************************************
*/
public static String reportStatistics()
	{
	numReportStatistics++;

	StringBuffer sb = new StringBuffer();
	sb.append("\r\nDaqSendAcnet32 statistics:");

	// Counters that are zero are left out of the report.
	if (numSetNewOnly != 0) sb.append("\r\n\tnumSetNewOnly: " + numSetNewOnly);
	if (numChangeConsolidator != 0) sb.append("\r\n\tnumChangeConsolidator: " + numChangeConsolidator);
	if (numDaqSendAcnet32 != 0) sb.append("\r\n\tnumDaqSendAcnet32: " + numDaqSendAcnet32);
	if (numSendIteratorPlus != 0) sb.append("\r\n\tnumSendIteratorPlus: " + numSendIteratorPlus);
	if (numSendVectorPlus != 0) sb.append("\r\n\tnumSendVectorPlus: " + numSendVectorPlus);
	if (numSendVector != 0) sb.append("\r\n\tnumSendVector: " + numSendVector);
	if (numSendIterator != 0) sb.append("\r\n\tnumSendIterator: " + numSendIterator);
	if (numSendForce != 0) sb.append("\r\n\tnumSendForce: " + numSendForce);
	if (numSendNoForce != 0) sb.append("\r\n\tnumSendNoForce: " + numSendNoForce);
	if (numSend != 0) sb.append("\r\n\tnumSend: " + numSend);
	if (numSendModified != 0) sb.append("\r\n\tnumSendModified: " + numSendModified);
	if (numSendNotModified != 0) sb.append("\r\n\tnumSendNotModified: " + numSendNotModified);
	if (numBegin != 0) sb.append("\r\n\tnumBegin: " + numBegin);
	if (numSetReceiveData != 0) sb.append("\r\n\tnumSetReceiveData: " + numSetReceiveData);
	if (numCancel != 0) sb.append("\r\n\tnumCancel: " + numCancel);
	if (numCancelDrl != 0) sb.append("\r\n\tnumCancelDrl: " + numCancelDrl);
	if (numGetOpenListNotFull != 0) sb.append("\r\n\tnumGetOpenListNotFull: " + numGetOpenListNotFull);
	if (numGetOpenListNew != 0) sb.append("\r\n\tnumGetOpenListNew: " + numGetOpenListNew);

	if (lastClearedStatistics != null) sb.append("\r\n\tlastClearedStatistics: " + lastClearedStatistics);
	if (numReportStatistics != 0) sb.append("\r\n\tnumReportStatistics: " + numReportStatistics);

	sb.append("\r\n");

	return(sb.toString());
	}

/**
*******************************************************************************
* For diagnostics (static numbers)...
* 
* @param   	none
* @return     	void
* @see		
*******************************************************************************
*/
public static void clearStatistics()
	{
	// numReportStatistics is not reset, so it keeps counting across clears.
	lastClearedStatistics	= new Date();

	numSetNewOnly		= 0;
	numChangeConsolidator	= 0;
	numDaqSendAcnet32	= 0;
	numSendIteratorPlus	= 0;
	numSendVectorPlus	= 0;
	numSendVector		= 0;
	numSendIterator		= 0;
	numSendForce		= 0;
	numSendNoForce		= 0;
	numSend			= 0;
	numSendModified		= 0;
	numSendNotModified	= 0;
	numBegin		= 0;
	numSetReceiveData	= 0;
	numCancel		= 0;
	numCancelDrl		= 0;
	numGetOpenListNotFull	= 0;
	numGetOpenListNew 	= 0;
	}

} // end of DaqSendAcnet32 class
