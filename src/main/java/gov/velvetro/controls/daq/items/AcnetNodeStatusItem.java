/*
 * Builds a status report on ACNET nodes: front ends and DAEs found from packed node numbers, plus
 * optional checks across all operational or test front ends and all operational engines.
 * reportBegin looks up each queued node through DAEStatus and FrontEndStatus, notes nodes that are
 * unpinged or not found, and passes that text to reportUpdate. reportUpdate adds a line for each
 * dead node and sends either the first report or an update. For repetitive events the item joins a
 * static observer list shared by all instances, and the static inform methods walk that list under
 * its lock to push status messages. schedulerEnd takes the item off the list again.
 */
package gov.velvetro.controls.daq.items;

import gov.velvetro.controls.daq.consolidate.DAEStatus;
import gov.velvetro.controls.daq.consolidate.FrontEndStatus;
import gov.velvetro.controls.daq.schedulers.ReportScheduler;
import gov.velvetro.controls.daq.util.ShutdownObserver;

import java.io.Serializable;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class AcnetNodeStatusItem extends ReportItem implements Serializable  {

    private static final long serialVersionUID = 1L;

    /**
     * Shared by every instance and guarded by synchronizing on the list itself; the inform methods
     * cast each entry to AcnetNodeStatusItem.
     */
    private static transient List<ReportItem> reportObservers = new LinkedList<ReportItem>();
    private boolean allOperationalFrontEnds;
    private boolean allTestFrontEnds;
    private boolean allOperationalEngines;
    /**
     * Packed 16-bit node numbers from addAcnetNodeToMonitor; this list is serialized with the
     * item, while monitoredNodes is rebuilt from it in reportBegin.
     */
    private List<Integer> nodesToMonitor = new LinkedList<Integer>();
    private transient List<ShutdownObserver> monitoredNodes;


    /**
     * The three flags turn on the blanket checks used in reportUpdate and in the static inform
     * methods; single nodes are added afterwards with addAcnetNodeToMonitor.
     */
    public AcnetNodeStatusItem(boolean allOperationalFrontEnds, boolean allTestFrontEnds, boolean allOperationalEngines) {
        super(20);
        this.allOperationalFrontEnds = allOperationalFrontEnds;
        this.allTestFrontEnds = allTestFrontEnds;
        this.allOperationalEngines = allOperationalEngines;
    }
    
    public void addAcnetNodeToMonitor(int major, int minor) {
        // Packs major into the high byte and minor into the low byte, e.g. major 0x0A and minor
        // 0x21 give 0x0A21; reportBegin unpacks it the same way.
        Integer acnetNode = new Integer(((major<<8) | minor) & 0xFFFF);
        nodesToMonitor.add(acnetNode);
    }

    // override reportBegin
    public void reportBegin(ReportScheduler rs) {
        Iterator<Integer> i;
        firstReport = true;
        scheduler = rs;

        Integer acnetNode;
        int major;
        int minor;
        DAEStatus daeStatus;
        FrontEndStatus feStatus;
        StringBuffer problemNodes = new StringBuffer();
        // A repetitive event keeps the report updating, so the item registers for pushed status
        // changes; otherwise reportUpdate ends reporting after the first report.
        doMonitorChange = scheduler.getEvent().isRepetitive();
        if(doMonitorChange)
            addObserver(this);
        // search the maps for the monitored nodes, 
        monitoredNodes = new LinkedList<ShutdownObserver>();
        i = nodesToMonitor.iterator();
        while(i.hasNext()) {
            acnetNode = i.next();
            minor = acnetNode.intValue() & 0xFF;
            major = (acnetNode.intValue() >> 8) & 0xFF;
            // A node can be found as both a DAE and a front end, and then both status objects are
            // watched.
            daeStatus = DAEStatus.getDAE(major, minor);
            if(daeStatus != null)
                monitoredNodes.add(daeStatus);
            feStatus = FrontEndStatus.get(major, minor, 0);
            if(feStatus != null) {
                // It's a front end to monitor 
                monitoredNodes.add(feStatus);
                if(!feStatus.isPinged())
                    problemNodes.append("Unpinged node: "+feStatus.name());
            }
            // A node found in neither lookup is still reported, but nothing is watched for it.
            if(daeStatus == null && feStatus == null) {
                // It's not a front end or a dae.
                problemNodes.append("Unmonitored node: 0x"+Integer.toHexString(major&0xFF)+
                        Integer.toHexString(minor&0xFF));
            }
        }

        // Must run after monitoredNodes is built, since reportUpdate reads that list; this call
        // produces the first report.
        reportUpdate(problemNodes);
    }

    // implement schedulerEnd
    public void schedulerEnd(int status) {
        if(doMonitorChange)
            deleteObserver(this);
    }
    
    /**
     * Appends to the caller's buffer: front-end trouble text, one line for each dead engine, then
     * a line for each watched node that is not alive. monitoredNodes is set only in reportBegin,
     * which must have run first. The first call sends the initial report and later calls send
     * updates, each stamped with the current time.
     */
    public void reportUpdate(StringBuffer problems) {
        String frontEndProblems;
        List<DAEStatus> deadEngines;
        DAEStatus daeNode;
        FrontEndStatus feNode;
        Iterator<?> i;

        if(allOperationalFrontEnds || allTestFrontEnds) {
            frontEndProblems = DAEStatus.frontEndTroubleReport(
                    allOperationalFrontEnds, allTestFrontEnds);
            if(frontEndProblems != null)
                problems.append(frontEndProblems);
        }

        if(allOperationalEngines) {
            deadEngines = DAEStatus.getDeadEngines();
            i = deadEngines.iterator();
            while(i.hasNext()) {
                daeNode = (DAEStatus)i.next();
                problems.append("\r\nDAE "+daeNode.name() +" is down.");
            }
        }

        if(monitoredNodes.size() != 0) {
            i = monitoredNodes.iterator();
            while(i.hasNext()) {
                Object observer = i.next();
                if(observer instanceof DAEStatus) {
                    daeNode = (DAEStatus)observer;
                    if(!daeNode.isAlive())
                        problems.append("\r\nDAE " + daeNode.name() + " is down.");
                }
                else if(observer instanceof FrontEndStatus) {
                    feNode = (FrontEndStatus)observer;
                    if(!feNode.isAlive())
                        problems.append("\r\nFrontEnd "+feNode.name() + " is down.");
                }
            }
        }
        Date siteDate = new Date();
        if(firstReport) {
            firstReport = false;
            initialReport(problems.toString(), siteDate);
            // if there are no further updates, indicate we're done
            if(!doMonitorChange)
                scheduler.reportingComplete();
        }
        else
            updateReport(problems.toString(), siteDate);
    }

    public String toString() {
        return("AcnetNodeStatusItem, operFE: " + allOperationalFrontEnds +
                ", testFE: "+allTestFrontEnds + ", engines: " + allOperationalEngines +
                ", continuous: "+doMonitorChange);
    }

    public static void addObserver(ReportItem observer) {
        synchronized(reportObservers) {
            reportObservers.add(observer);
        }
    }

    public static void deleteObserver(ReportItem observer) {
        synchronized(reportObservers) {
            reportObservers.remove(observer);
        }
    }

    /**
     * True when any instance is registered, not only this one.
     */
    public boolean anyObservers() {
        if(reportObservers.size() != 0)
            return(true);
        return(false);
    }

    /**
     * Sends the problem text straight out as an update with the current time, without the checks
     * in reportUpdate.
     */
    public void invalidObserver(String problem) {
        updateReport(problem, new Date());
    }


    /**
     * Tells each registered item that asks for all operational engines when isAlive is true, or
     * that watches this DAE. Holding the lock keeps add and delete calls out while the list is
     * walked.
     */
    public static void informDAEStatusObservers(DAEStatus daeNode, boolean isAlive, String message,
            Date siteTime) {
        synchronized(reportObservers) {
            Iterator<?> i = reportObservers.iterator();
            AcnetNodeStatusItem o;
            boolean inform;
            while(i.hasNext()) {
                inform = false;
                o = (AcnetNodeStatusItem)i.next();
                if(o.allOperationalEngines && isAlive)
                    inform = true;
                else if(o.monitoredNodes.contains(daeNode))
                    inform = true;
                if(inform)
                    o.updateReport(message, siteTime);
            }
        }
    }

    /**
     * Tells an item when it asks for operational front ends and the node is alive, when it asks
     * for test front ends and the node is not alive, or when it watches this node.
     */
    public static void informFrontEndStatusObservers(FrontEndStatus feNode, boolean isAlive, String message,
            Date siteTime) {
        synchronized(reportObservers) {
            Iterator<?> i = reportObservers.iterator();
            AcnetNodeStatusItem o;
            boolean inform;
            while(i.hasNext()) {
                inform = false;
                o = (AcnetNodeStatusItem)i.next();
                if( (o.allOperationalFrontEnds  && isAlive) ||
                        (o.allTestFrontEnds && !isAlive)) { 
                    inform = true;
                }
                else if(o.monitoredNodes.contains(feNode)) {
                    inform = true;
                }
                if(inform)
                    o.updateReport(message, siteTime);
            }
        }
    } 

}
