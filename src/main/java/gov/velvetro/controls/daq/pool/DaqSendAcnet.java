package gov.velvetro.controls.daq.pool;

import gov.velvetro.controls.daq.consolidate.FrontEndStatus;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.items.WhatDaq;

import java.io.Serializable;
import java.util.Date;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Vector;

/**
 * Splits requests for one front end and event into DaqRequestList objects, sends the modified
 * ones, and cancels them all together. Most public methods hold this object's lock.
 */
public class DaqSendAcnet 
       implements DaqSendInterface {
    private static boolean classBugs = false; // "true" spews code-debugging gibberish
    public static void setClassBugs(boolean debug)
    {
        classBugs = debug;
    }

    public static boolean isClassBugs()
    {
        return classBugs;
    }


    private static int numSetNewOnly = 0;
    private static int numChangeConsolidator = 0;
    private static int numDaqSendAcnet = 0;
    private static int numSendIteratorPlus = 0;
    private static int numSendVectorPlus = 0;
    private static int numSendVector = 0;
    private static int numSendIterator = 0;
    private static int numSendForce = 0;
    private static int numSendNoForce = 0;
    private static int numSend = 0;
    private static int numSendModified = 0;
    private static int numSendNotModified = 0;
    private static int numBegin = 0;
    private static int numSetReceiveData = 0;
    private static int numCancel = 0;
    private static int numCancelDrl = 0;
    private static int numGetOpenListNotFull = 0;
    private static int numGetOpenListNew = 0;
    private static Date lastClearedStatistics = null;
    private static int numReportStatistics = 0;



    private static int nextDaqSendId = 0;

    private boolean quiet = false;
    private short trunk = 0;
    private short node = 0;
    private short ftd;
    private short ftdOffset = 0;
    private DataEvent dataEvent = null;
    private boolean isSetting = false;
    private boolean isPingMode = false;
    private boolean noReply = false;
    private boolean isOneShot = true;  // don't things get repetitive
    private int timeoutSecs = -1;
    private DaqRequestList addReqList = null;
    private int priority = 0;
    private int packetCount = 0;
    private int thisDaqSendId = 0;
    private int packetLimit = 0;
    private boolean limitPackets = false;
    private int total = 0;
    private Object lastRequest = null;
    private boolean newOnlyList = false;
    private Completable listCompletion = null;
    private ReceiveData retryCallback = null;
    private FrontEndStatus feStatus = null;

    @Override
    public void quiet(boolean quiet) {
        this.quiet = quiet;
    }

    /**
     *
     * @param newOnly boolean. If true, only add new requests in any following
     *                calls to send()
     */
    void setNewOnlyList(boolean newOnly){
        numSetNewOnly++;
       newOnlyList = newOnly;
    }

    short getFtd(){
        // This reads the FTD from the event each time rather than returning the field set in the
        // constructor.
        return dataEvent.getFTD();
    }

    @Override
    public void setPingMode(boolean isPingMode) {
        this.isPingMode = isPingMode;
    }


    /**
     * Changing consolidator cancels current request lists,
     * and sends a new list with the same iterator.
     * @param it an Iterator of objects.
     * @return true.  Just because.
     */
    @Override
    public boolean changeConsolidator(Iterator<Serializable> it){
        synchronized(this){
            numChangeConsolidator++;
            // cancel() empties requestLists, so the following send(it) skips nothing and rebuilds
            // the lists from the start.
            cancel();
            send(it);
        }
        return true;
    }

    DaqSendAcnet(FrontEndStatus feStatus,
                 DataEvent de,
                 int packetLimit,
                 int priority,
                 boolean isSetting ,
                 Completable completable,
                 int timeoutSecs)
            throws Exception{
        this.timeoutSecs = timeoutSecs;
        numDaqSendAcnet++;
        this.feStatus = feStatus;
        short ftd = de.getFTD();
        // The offset always starts at 0 here.
        short ftdOffset = 0;//dflt;
        // Ids come from a class-wide counter, so each object gets its own id in creation order
        // starting at 0.
        thisDaqSendId = nextDaqSendId++;
        // A non-repetitive event makes this object one-shot, which forces getOpenList() to make a
        // new list every time.
        this.isOneShot = !de.isRepetitive();  // don't things get repetitive

        // getFrontEnd() must hold at least two elements: trunk first, then node.
        this.trunk = feStatus.getFrontEnd()[0];
        this.node = feStatus.getFrontEnd()[1];
        this.dataEvent = de;
        this.ftd = ftd;
        this.ftdOffset = ftdOffset;
        this.isSetting = isSetting;
        this.noReply = false;
        this.listCompletion = completable;
        this.packetLimit = packetLimit;
        // A packetLimit of 0 or less leaves add() unlimited.
        if(this.packetLimit > 0){
            this.limitPackets= true;
        }
        this.priority = priority;
        if(classBugs) {
            System.out.println("Created DaqSendAcnet object: ftd = " + ftd +
                    ", event = " + de.toTerseString() +
                    ", repetitive = " + de.isRepetitive() +
                    ", isSet: " + isSetting +
                    ", trunk: " + trunk +
                    ", node: " + node);
        }
    }


    /**
     * Start of a DAQ session.
     * @param it the collection of requests to carry out.
     * @param packetLimit the maximum number of packets to use for this event
     *                    (0 = no limit).  Currently ignored.
     * @param priority the priority to send the packets when added to the gateway
     *                 queue.  Currently ignored.
     */
    @Override
    public void send(Iterator<Serializable> it, int packetLimit, int priority) {
        synchronized(this){
            numSendIteratorPlus++;

            // The packetLimit and priority arguments are not used. The values fixed in the
            // constructor still apply.
            cancel();
            send (it);
        }

    }
    /**
     * Start of a DAQ session.  If some packets are current for this event,
     * they will be cancelled (for now).
     * this -> requestList, one periodic or one-shot
     * @param vec
     * @param packetLimit the maximum number of packets to use for this event
     *                    (0 = no limit).  Ignored for now.
     * @param priority the priority to send the packets when added to the gateway
     *                 queue.  Ignored for now.
     */
    public void send(Vector<Serializable> vec, int packetLimit, int priority) {
       synchronized(this){
            numSendVectorPlus++;


           cancel();
            send (vec.iterator());
        }
    }

    public void send(Vector<Serializable> vec) {
        synchronized(this){
            numSendVector++;

            cancel();
            send (vec.iterator());
        }
    }

    /**
     * Start of a DAQ session.  Unless only new requests are wanted, requests
     * up to and including the last one already queued are skipped.
     * this -> requestList.    1 periodic OR N one-shots
     * @param it
     */
    public void send(Iterator<Serializable> it) {
        // Requests are added with the first list opened up front, and further lists are opened
        // only when one fills.
        synchronized(this){
            numSendIterator++;
            if(!newOnlyList){
                try{
                    // Vector.lastElement() throws NoSuchElementException when requestLists or the
                    // last list's requests is empty, so nothing is skipped then. Every send
                    // overload that calls cancel() first empties requestLists, so only a direct
                    // call can skip anything.
                    lastRequest = requestLists.lastElement().requests.lastElement();
                    // Requests are matched by identity, not equals(). If lastRequest is not among
                    // the remaining elements, this loop uses up the whole iterator and no requests
                    // are added below.
                    while(it.hasNext() && it.next() != lastRequest){}
                }
                catch(NoSuchElementException x){
                    if(classBugs) {
                        System.out.println("DaqSendAcnet.send(): current requestList vector contained no elements...");
                    }
                }
            }
            DaqRequestList reqList = getOpenList();
            reqList.append();
            if(classBugs) {
                System.out.println("DaqSendAcnet.send()-OPENED A REQ LIST:  " + reqList);
            }
            // Every list opened in this send shares the same completable.
            if(listCompletion != null) reqList.setCompletable(listCompletion);
            while(it.hasNext()){
                Object o = it.next();
                // add() returning false means the list cannot take o. Retrying with getOpenList(o)
                // moves on to another list, and the loop only ends once some list accepts o, so a
                // newly made list must always take it.
                while(!reqList.add(o)){
                    reqList = getOpenList(o);
                    reqList.append();
                    if(classBugs) {
                        System.out.println("DaqSendAcnet.send()-OPENED ANOTHER REQ LIST: " + reqList);
                    }
                    if(listCompletion != null) reqList.setCompletable(listCompletion);
                }
            }
            send();
        }

    }

    /**
     * Sends queued request lists.
     * @param force if true, resends request list even if not marked as modified
     *              (so use with care)
     */
    @Override
    public void send(boolean force){
        // A forced send resends every list. Otherwise only lists marked as modified are sent.
        synchronized (this){
            if(force){
                numSendForce++;
                for(int i = 0; i < requestLists.size() ; i++){
                    DaqRequestList rl = requestLists.elementAt(i);
                    // Setting the flag makes the list treat itself as modified, so it is resent
                    // even if nothing changed.
                    rl.modifiedList = true;  //fooling send loop
                    rl.send(true);
                }
            }
            else{
                numSendNoForce++;
                send();
            }
        }
    }
    /**
     * Sends queued request lists
     */
    @Override
    public void send(){
        synchronized(this){
            numSend++;
            DaqRequestList reqList = null;
            // Lists are sent in the order they were created. Unmodified lists are skipped and only
            // counted.
            for(int i = 0; i < requestLists.size() ; i++){
                reqList = requestLists.elementAt(i);
                if(reqList.modifiedList) {
                    numSendModified++;
                    reqList.send();
                }
                else {
                    numSendNotModified++;
                }
            }
            // After a send, add() needs begin() first, because add() dereferences addReqList
            // without a null check.
            addReqList = null;
        }

    }
    /**
     * Start appending requests to new request list
     */
    @Override
    public void begin() {
        numBegin++;
        // On a repetitive event this can return a list that already holds requests, so appending
        // continues there.
        addReqList = getOpenList();
        addReqList.append();
        if(listCompletion != null) addReqList.setCompletable(listCompletion);
    }

    /**
     * @param dataCallBack      an object of type ReceiveData that will be notified
     *                          when data arrives in response to requests
     */
    @Override
    public void begin(ReceiveData dataCallBack) {
        // begin() must come first, because it replaces addReqList, which then gets the callback.
        begin();
        retryCallback = dataCallBack;
        addReqList.setRetryCallback(retryCallback);
    }
    @Override
    public ReceiveData getRetryManager(){
        return retryCallback;
    }
    /**
     * @param retryCallback  an object of type ReceiveData that will be notified
     *                          when data arrives in response to requests
     */
    @Override
    public void setReceivedata(ReceiveData retryCallback) {
        numSetReceiveData++;
        this.retryCallback = retryCallback;
        DaqRequestList reqList = null;
        for(int i = 0; i < requestLists.size() ; i++){
            reqList = requestLists.elementAt(i);
            // Existing lists get the new callback now. Lists opened later by add() get it through
            // begin(retryCallback).
            reqList.setRetryCallback(this.retryCallback);
        }
    }

    /**
     * Adds a request to the request list
     * @param o                 an Object referencing a device item
     * @return true if successful, false if request list is full
     */
    @Override
    public boolean add(Object o ) {

        if(addReqList.add(o)){
            return true;
        }
        else{
            // The limit counts every list this object holds, including lists made by
            // send(Iterator). For example, with packetLimit 2 and two full lists, add() returns
            // false and opens nothing.
            if(limitPackets && requestLists.size()>= packetLimit){
                return false;
            }
            // A list opened here gets the same retry callback as the earlier lists, if one was
            // set.
            if(retryCallback != null){
                begin(retryCallback);
            }
            else{
                begin();
            }
            if(classBugs) {
                System.out.println("DaqSendAcnet.add()-OPENED ANOTHER REQ LIST: " + addReqList);
            }
            return addReqList.add(o);
        }
    }
    /**
     * cancels requests associated with this object.
     */
    @Override
    public void cancel(){
        // The counter goes up before the lock is taken.
        numCancel++;
        synchronized (this){
            int reqs = requestLists.size();
            if(classBugs && reqs < 1){
                System.out.println("DaqSendAcnet.cancel(): NO REQUESTS FOUND TO CANCEL.");
            }
            Iterator i = requestLists.iterator();
            while(i.hasNext()){
                DaqRequestList drl = (DaqRequestList)i.next();
                if(classBugs) {
                    System.out.println("DaqSendAcnet.cancel() for drl=" + drl);
                }
                numCancelDrl++;
                // Each list is cancelled before it is removed. Removing through the iterator keeps
                // the Vector walk valid while it shrinks.
                drl.cancel();
                i.remove();
            }
        }
    }


    private DaqRequestList getOpenList(){
        // A null item asks each list whether it is full in general rather than for one particular
        // request.
        return getOpenList((WhatDaq) null);
    }
    private Vector<DaqRequestList> requestLists = new Vector<DaqRequestList>();

    private DaqRequestList getOpenList(Object o){
        DaqRequestList drl  = null;
        if(classBugs) {
            System.out.println("DaqSendAcnet.getOpenList(): trunk=" + trunk +
                               ", node=" + node +
                               ", requestLists.size: " + requestLists.size() +
                               ", thisDaqSendId: " + thisDaqSendId +
                               ", object: " + o +
                               ", isOneShot: " + this.isOneShot +
                               ", isSetting: " + isSetting);
        }
        // One-shot events always get a new list. Repetitive events reuse the first existing list
        // that still has room for o.
        if(!isOneShot) {
            for (int i = 0; i < requestLists.size(); i++) {
                drl = requestLists.elementAt(i);
                if(classBugs) {
                    System.out.println("DaqSendAcnet.getOpenList() isFull:" + drl.isFull(o));
                }
                if (!drl.isFull(o)) {
                    numGetOpenListNotFull++;
                    if(classBugs) {
                        System.out.println("DaqSendAcnet.getOpenList() for drl=" + drl);
                    }
                    return drl;
                }
            }
        }
        numGetOpenListNew++;
        // no open list found, make anew:
        drl = new DaqRequestList(feStatus, dataEvent,isSetting, noReply,timeoutSecs, priority);
        if(isPingMode) drl.setPingMode(isPingMode);
        drl.quiet(quiet);
        requestLists.addElement(drl);
        if(classBugs) {
            System.out.println("DaqSendAcnet.getOpenList() for NEW drl=" + drl);
        }
        return drl;
    }

    /**
     * retrieves total number of requests referenced by request lists
     * @return
     */
    @Override
    public int getTotal() {
        DaqRequestList reqList = null;
        // The sum is also kept in total, which toString() shows until the next call.
        total = 0;
        for(int i = 0; i < requestLists.size() ; i++){
            reqList = requestLists.elementAt(i);
            total += reqList.getCount();
        }
        return total;
    }


    /**
     *
     * @details Gives basic information about this object.
     * @return          basic information about this object.  @see dump()
     */
    @Override
    public String toString(){
        StringBuffer sb = new StringBuffer();
        sb.append("DaqSendAcnet, quiet: " + quiet +
                  ", t: " + trunk +
                  ", n: " + node +
                  ", ftd: " + Integer.toHexString(ftd & 0xffff) + // don't extend the sign bit
                  ", ftdOff: " + ftdOffset);
        sb.append("\r\n\t");
        if(dataEvent != null){
            sb.append("event: " + dataEvent.toTerseString());
        }
        sb.append(", isSet: " + isSetting +
                  ", isPing: " + isPingMode +
                  ", noReply: " + noReply +
                   ", isOne: " + isOneShot);
        sb.append("\r\n\t");
        sb.append("tmoSecs: " + timeoutSecs +
                  ", prio: " + priority +
                  ", packets: " + packetCount +
                  ", id: " + thisDaqSendId);
        sb.append("\r\n\t");
        sb.append("limP: " +limitPackets +
                  ", newOnly: " +  newOnlyList +
                  ", total: " + total);

        return sb.toString();
    }
    /**
     *
     * @details Publicly accessible method to reveal object state
     * @param entries if true, includes the dump of the current add request list
     * @param stats passed on to the request list dump
     * @param details if true, reveals additional details, including content
     * @return information about this object.
     */
    @Override
    public String dump(boolean entries, boolean stats, boolean details){
        StringBuffer sb = new StringBuffer();
        sb.append("DaqSendAcnet[entries][stats][details]:\r\n\t" + toString());

        if(entries){
            // addReqList is null after any send(), so this part only appears between begin() and
            // the next send.
            if(addReqList != null){
                sb.append("\r\n\taddReqList: " + addReqList.dump(entries,stats,details));
            }
        }
        if(details) {
            // if requested, dump all the data

            if (lastRequest != null) {
                sb.append("\r\n\tlastRequest: " + lastRequest);
            }
            if (listCompletion != null) {
                sb.append("\r\n\tcompletable specified");
            }
            if (retryCallback != null) {
                sb.append("\r\n\tretryCallback specified");
            }
        }
        sb.append("\r\n");
        return sb.toString();
    }
    /**
     *
     * @details Consolidates a number of stats of the class
     * @return information about this class
     */
    public static String reportStatistics(){
        ++numReportStatistics;
        StringBuffer sb = new StringBuffer();
        sb.append("\r\nDaqSendAcnet statistics:");
        // Only counters that are not zero are listed, so after a clear the report shows just what
        // happened since then.
        if(numSetNewOnly != 0){
            sb.append("\r\n\tnumSetNewOnly: " + numSetNewOnly);
        }
        if(numChangeConsolidator != 0){
            sb.append("\r\n\tnumChangeConsolidator: " + numChangeConsolidator);
        }
        if(numDaqSendAcnet != 0){
            sb.append("\r\n\tnumDaqSendAcnet: " + numDaqSendAcnet);
        }
        if(numSendIteratorPlus != 0){
            sb.append("\r\n\tnumSendIteratorPlus: " + numSendIteratorPlus);
        }
        if(numSendVectorPlus != 0){
            sb.append("\r\n\tnumSendVectorPlus: " + numSendVectorPlus);
        }
        if(numSendVector != 0){
            sb.append("\r\n\tnumSendVector: " + numSendVector);
        }
        if(numSendIterator != 0){
            sb.append("\r\n\tnumSendIterator: " + numSendIterator);
        }
        if(numSendForce != 0){
            sb.append("\r\n\tnumSendForce: " + numSendForce);
        }
        if(numSendNoForce != 0){
            sb.append("\r\n\tnumSendNoForce: " + numSendNoForce);
        }
        if(numSend != 0){
            sb.append("\r\n\tnumSend: " + numSend);
        }
        if(numSendModified != 0){
            sb.append("\r\n\tnumSendModified: " + numSendModified);
        }
        if(numSendNotModified != 0){
            sb.append("\r\n\tnumSendNotModified: " + numSendNotModified);
        }
        if(numBegin != 0){
            sb.append("\r\n\tnumBegin: " + numBegin);
        }
        if(numSetReceiveData != 0){
            sb.append("\r\n\tnumSetReceiveData: " + numSetReceiveData);
        }
        if(numCancel != 0){
            sb.append("\r\n\tnumCancel: " + numCancel);
        }
        if(numCancelDrl != 0){
            sb.append("\r\n\tnumCancelDrl: " + numCancelDrl);
        }
        if(numGetOpenListNotFull != 0){
            sb.append("\r\n\tnumGetOpenListNotFull: " + numGetOpenListNotFull);
        }
        if(numGetOpenListNew != 0){
            sb.append("\r\n\tnumGetOpenListNew: " + numGetOpenListNew);
        }
        if(lastClearedStatistics != null){
            sb.append("\r\n\tlastClearedStatistics: " + lastClearedStatistics);
        }
        if(numReportStatistics != 0){
            sb.append("\r\n\tnumReportStatistics: " + numReportStatistics);
        }
        sb.append("\r\n");
        return sb.toString();
    }
    /**
     *
     * @details Resets all the counters that track class numbers
     */
    public static void clearStatistics(){
        // numReportStatistics is not reset, so it keeps counting across clears.
        lastClearedStatistics = new Date();
        numSetNewOnly = 0;
        numChangeConsolidator = 0;
        numDaqSendAcnet = 0;
        numSendIteratorPlus = 0;
        numSendVectorPlus = 0;
        numSendVector = 0;
        numSendIterator = 0;
        numSendForce = 0;
        numSendNoForce = 0;
        numSend = 0;
        numSendModified = 0;
        numSendNotModified = 0;
        numBegin = 0;
        numSetReceiveData = 0;
        numCancel = 0;
        numCancelDrl = 0;
        numGetOpenListNotFull = 0;
        numGetOpenListNew = 0;
    }
}
