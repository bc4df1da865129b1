/*
 * Runs an FSM emulator job for a client in one of two modes, chosen in startJob by the emulator's
 * persistent ID. A positive ID hands the work to a PersistentJobManager. Otherwise a DaqJob is
 * built and started, and its output comes back through messagePost to the inherited receive
 * methods. sendMessage, pause and resume post MessageData to that job and do nothing in persistent
 * mode. simulate posts at once when a job exists, or holds the message until the next
 * non-persistent start.
 */
package gov.velvetro.controls.applications.fsmx.client.daq;

import gov.velvetro.controls.applications.fsm.client.FsmRuntimeContext;
import gov.velvetro.controls.applications.fsm.client.daq.JobManagerBase;
import gov.velvetro.controls.applications.fsm.emulator.FsmEmulator;
import gov.velvetro.controls.applications.fsm.emulator.FsmStatistics;
import gov.velvetro.controls.applications.fsm.emulator.data.MessageData;
import gov.velvetro.controls.applications.fsm.interfaces.FsmClientInterface;
import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.acquire.Message;
import gov.velvetro.controls.daq.acquire.MessageHolder;
import gov.velvetro.controls.daq.acquire.MessagePostInterface;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.DelegatingCallbackDisposition;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.items.FsmServerItem;
import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.tools.expressionsplus.data.MatrixData;
import gov.velvetro.controls.tools.expressionsplus.data.StringData;

public class DaeJobManager extends JobManagerBase implements MessagePostInterface {

    /**
     * A non-null value marks persistent mode; stopJob, sendMessage, pause and resume all test it
     * to pick their path.
     */
    private PersistentJobManager pMan;
    private DaqUser du;
    protected DaqJob job;
    /**
     * Holds the latest simulate message made while no job exists, so it can be posted right after
     * the next job starts.
     */
    private MessageData deviceSimulation;

    @Override
    public void startJob(final FsmRuntimeContext context, final FsmClientInterface client, final FsmEmulator fsm) throws Exception {
        try {
            this.client = client;

            // A persistent ID above zero selects the persistent path; zero or a negative ID builds
            // a local DaqJob from the data period.
            if (fsm.getPersistentID() > 0 ) {
                this.du = (DaqUser) ApplicationManager.getDaqUser(true);
                pMan = new PersistentJobManager(this.du);
                pMan.startJob(context, client, fsm);
            } else {
                final DeltaTimeEvent dte = new DeltaTimeEvent(context.getDataPeriod());
                final AcceleratorSource as = new AcceleratorSource();
                // The disposition delegates back to this manager, which is how job output reaches
                // messagePost.
                final DelegatingCallbackDisposition cd = new DelegatingCallbackDisposition(this);
                final FsmServerItem si = new FsmServerItem(context, fsm);
                final DaqJobControl dc = new DaqJobControl(null, null, null, true);

                this.du = (DaqUser) ApplicationManager.getDaqUser(true);
                this.job = new DaqJob(as, cd, si, dte, this.du, dc);
                // The job is started before any pending simulate message is posted, so the message
                // goes to a running job.
                this.job.start();

                if (deviceSimulation != null) {
                    job.postMessage(3, new MessageHolder(deviceSimulation));
                }
            }
        } catch (Exception serverItemException) {
            throw serverItemException;
        }
    }

    @Override
    public void stopJob() throws Exception {
        try {
            // In persistent mode only the persistent manager is stopped and dropped; otherwise the
            // local job is stopped.
            if (pMan != null) {
                pMan.stopJob();
                pMan = null;
            } else {
                job.stop();
            }
            // Both are cleared so that a later simulate call is held for the next start instead of
            // being posted to a stopped job.
            deviceSimulation = null;
            job = null;
        } catch (Exception e) {
            throw e;
        }
    }

    @Override
    public void sendMessage(final MessageData message) throws Exception {
        try {
            if (pMan != null) {
                // A persistent FSM has no job here to post to.
                return;
            }
            this.job.postMessage(3, new MessageHolder(message));
        } catch (Exception e) {
            throw e;
        }
    }

    @Override
    public void pause() throws Exception {
        try {
            if (pMan != null) {
                // A persistent FSM has no job here to post to.
                return;
            }
            // Pause and resume send the same message name, with a one-element vector of 1 to pause
            // and 0 to resume.
            final MessageData message = new MessageData(
                    "MESSAGE_PAUSE<#1245#>",
                    MatrixData.buildVector(new double[]{1}));
            this.job.postMessage(3, new MessageHolder(message));
        } catch (Exception e) {
            throw e;
        }
    }

    @Override
    public void resume() throws Exception {
        try {
            if (pMan != null) {
                // A persistent FSM has no job here to post to.
                return;
            }
            final MessageData message = new MessageData(
                    "MESSAGE_PAUSE<#1245#>",
                    MatrixData.buildVector(new double[]{0}));
            this.job.postMessage(3, new MessageHolder(message));
        } catch (Exception e) {
            throw e;
        }
    }

    @Override
    public void simulate(String simulatingDevice) throws Exception {
        try {
            final MessageData message = new MessageData("MESSAGE_SIMULATE<#1245#>", new StringData(simulatingDevice, 0, ""));

            // A null job means no job has been started or it was stopped; the message is held,
            // replacing any earlier held one, so only the latest survives.
            if (this.job == null) {
                deviceSimulation = message;
            } else {
                this.job.postMessage(3, new MessageHolder(message));
            }

        } catch (Exception e) {
            throw e;
        }
    }

	@Override
	public Message messagePost(final Object arg0) {
		try {
	        // Only MessageData and FsmStatistics are forwarded; other objects are ignored,
	        // exceptions from receive are dropped and the result is always null.
	        if (arg0 instanceof MessageData) {
	            receive((MessageData)arg0);
	        } else if (arg0 instanceof FsmStatistics) {
	            receive((FsmStatistics)arg0);
	        }
		} catch (Exception e) {
		}
		return null;
	}
}
