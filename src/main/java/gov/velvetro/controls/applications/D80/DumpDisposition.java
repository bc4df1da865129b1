/*
 * Receives digital status callbacks and forwards each one to updateStatusScaled on whichever
 * target it was built with, a DumpDialog or a Dump_Bean. Each constructor sets at most one target,
 * and with the no-argument constructor callbacks do nothing.
 */
package gov.velvetro.controls.applications.D80;

import gov.velvetro.controls.applications.D80.beans.Dump_Bean;
import gov.velvetro.controls.daq.callback.DigitalStatusCallback;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.items.WhatDaq;

import java.util.Date;

public class DumpDisposition implements DigitalStatusCallback
{
    public DumpDisposition(){}
    public DumpDisposition(DumpDialog theDumpDialog){ dumpDialog = theDumpDialog;}
    public DumpDisposition(Dump_Bean dumpbean){
        dump_Bean = dumpbean;
    }
    
    public void digitalStatus( WhatDaq whatDaq, int requestedRefID, int rc, Date timeStamp, CollectionContext ctx, Object user )
    { showStatusScaled ( whatDaq, requestedRefID, rc, timeStamp, ctx, user ); }
    
    void showStatusScaled ( WhatDaq whatDaq, int requestedRefID, int rc, Date timeStamp, CollectionContext ctx, Object user )
    { 
        // requestedRefID is passed in the position of the target's status argument.
        if(dumpDialog != null)dumpDialog.updateStatusScaled( whatDaq, requestedRefID, rc, timeStamp, ctx, user ); 
        if(dump_Bean != null) dump_Bean.updateStatusScaled ( whatDaq, requestedRefID, rc, timeStamp, ctx, user ); 
    }
    
    DumpDialog dumpDialog;
    Dump_Bean dump_Bean;
}
