/*
 * Abstract job runner: subclasses start a job from a request document and a plot GUI and stop
 * running jobs; one completion listener can be stored.
 */
package gov.velvetro.controls.applications.SDAViewer;

import gov.velvetro.controls.tools.plotWrappers.SnapPlotGUI;

import java.awt.event.ActionListener;

import org.jdom.Document;

public abstract class SDASnapBinaryDataGetter
{
    protected ActionListener al = null;

    public void setJobCompletedListener(ActionListener al) {
        this.al = al;
    }

    public abstract void stopJobs();

    public abstract void startJob(Document doc, SnapPlotGUI plotGUI);
}
