/*
 * Extends SnapRequest with a plot trace and a free-text comment. Each constructor hands the device
 * or WhatDaq and snapshot settings to SnapRequest and stores the given trace. Both added fields
 * are transient, so after deserialization they are null and the getters fall back to defaults.
 */
package gov.velvetro.controls.daq.items;

import gov.velvetro.controls.daq.acquire.PlotEstablishCallback;
import gov.velvetro.controls.daq.datasource.PlotCallback;
import gov.velvetro.controls.daq.snap.ClassCode;
import gov.velvetro.controls.daq.snap.ReArm;
import gov.velvetro.controls.daq.snap.SnapScope;
import gov.velvetro.controls.daq.snap.Trigger;
import gov.velvetro.controls.tools.plotWrappers.SnapFTPTrace;

public class SnapPlotRequest extends SnapRequest
{
    private static final long serialVersionUID = 1L;

    transient String comment = "";
    public void setComment(String str) { comment = str; }
    public String getComment() {
        // A null comment, as after deserialization, reads as an empty string.
        return (comment == null? "" : comment);
    }
    
    public
    SnapPlotRequest(String device, PlotCallback callback, SnapFTPTrace trace)
    {
        super(device, callback);
        setTrace(trace);
    }

    public
    SnapPlotRequest(String device, ClassCode classCode, Trigger trigger, SnapScope scope, PlotCallback callback, ReArm rearm, SnapFTPTrace trace)
    {
        super(device, classCode, trigger, scope, callback, rearm);
        setTrace(trace);
    }

    public
    SnapPlotRequest(WhatDaq whatDaq, ClassCode classCode, Trigger trigger, SnapScope scope, PlotCallback callback, ReArm rearm, SnapFTPTrace trace)
    {
        super(whatDaq, classCode, trigger, scope, callback, rearm);
        setTrace(trace);
    }

    transient SnapFTPTrace sft = null;


    public void setTrace(SnapFTPTrace trace) {
        sft = trace;
    }


    /**
     * Builds a default autoscaling trace on first call when none was set, and keeps it for later
     * calls.
     */
    public SnapFTPTrace getTrace() {
        if (sft == null) {
            sft = new SnapFTPTrace();
            sft.setAutoscaleX(true);
            sft.setAutoscaleY(true);
            sft.setBehaviour(0x01);
        }

        return(sft);
    }

    /**
     * A non-null callback is wrapped in a PlotEstablishCallback bound to this request; the
     * unwrapped callback, null included, is kept in noRMICallback.
     */
    public
    void setUserCallback(PlotCallback callback)
    {
        if (callback == null)
            this.callback = null;
        else
            this.callback = new PlotEstablishCallback(this, callback);

        noRMICallback = callback;
    }
}
