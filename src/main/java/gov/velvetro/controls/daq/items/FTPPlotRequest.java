package gov.velvetro.controls.daq.items;

import gov.velvetro.controls.daq.acquire.PlotEstablishCallback;
import gov.velvetro.controls.daq.datasource.PlotCallback;
import gov.velvetro.controls.daq.snap.ClassCode;
import gov.velvetro.controls.daq.snap.FTPScope;
import gov.velvetro.controls.tools.plotWrappers.SnapFTPTrace;

/**
 * Class for requesting oneshot and continuous event plots for FTP data.
 * Beyond its ancestor FTPRequest it holds the Trace object
 * associated with the plot. The trace contains information such as plot
 * axis scaling.
 * <p>
 */
public class FTPPlotRequest extends FTPRequest {

    private static final long serialVersionUID = 1L;
    /**
     * Constructor which takes DaqIndex name.
     * <p>
     * @param ftpName a string which identifies an FTP in the current DaqIndex
     * @param reqCase the class code of the request
     */
    public FTPPlotRequest(String ftpName, ClassCode reqCase, FTPScope scope,
                             PlotCallback call, SnapFTPTrace sft) {
	// The FTP name is resolved to a WhatDaq before the superclass sees it.
	super(FTPRequest.ftpNameToWhatDaq(ftpName), reqCase, scope, call);
	setTrace(sft);
    }

    /**
     * Constructor which takes WhatDaq.
     * <p>
     * @param rawData the WhatDaq identifying the FTP
     * @param reqCase the class code of the request
     */
    public FTPPlotRequest(WhatDaq rawData, ClassCode reqCase, FTPScope scope,
                            PlotCallback call, SnapFTPTrace sft) {
	super(rawData, reqCase, scope, call);
	setTrace(sft);
    }

    /**
     * Transient, so a deserialized request has no trace, and getTrace builds a default one.
     */
    transient SnapFTPTrace sft = null;

    /** set the trace used to participate in drawings for the plot */
    public void setTrace(SnapFTPTrace sft) {
	this.sft = sft;
    }

    /** get a plot trace for later drawing settings or modifications,
        creating a default one if none is set */
    public SnapFTPTrace getTrace () {
		// The default trace uses a fixed x range of 0 to 120 with autoscaled y. If setting the
		// range fails, the error is only printed and the trace is still returned.
		if (sft == null) {
			sft = new SnapFTPTrace();
			sft.setAutoscaleX(false);
			sft.setAutoscaleY(true);
			sft.setBehaviour(4);
			try {
				sft.setXExtrema(0.0, 120.0);
			}
			catch (Exception e) {
				System.out.println("" + e);
			}
		}
		return sft;
    }

    /**
     * Set the user callback to receive data, for local non-RMI applications.
     * Passing null clears the callback.
     */

    public void setUserCallback(PlotCallback xb) {
		// Null clears both references. Otherwise the callback is wrapped for establish handling,
		// and the unwrapped one is kept for local use.
		if (xb == null) {
			callback = null;
			noRMICallback = null;
		} else {
			callback = new PlotEstablishCallback(this, xb);
			noRMICallback = xb;
		}
    }
}
