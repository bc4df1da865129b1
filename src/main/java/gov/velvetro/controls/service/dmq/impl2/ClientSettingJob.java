/*
 * Setting job that forwards values to the remote side through the JobProxy given to it at start.
 * startImpl stores the proxy only after the base start succeeds, and stopImpl clears it before the
 * base stop. As a result, setData works only between a successful start and the next stop, and
 * throws ChannelNotReadyException otherwise. Whether setting is allowed is delegated to the shared
 * SettingManager, and successful sends are counted for JMX.
 */
package gov.velvetro.controls.service.dmq.impl2;

import gov.velvetro.controls.service.dmq.JobException;
import gov.velvetro.controls.service.dmq.SettingJob;
import gov.velvetro.controls.service.proto.DAQData;

import java.util.Set;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ClientSettingJob extends ClientJob implements SettingJob, ClientSettingJobMBean {

    private static final Logger log = Logger.getLogger(ClientSettingJob.class.getName());
    private final AtomicInteger settingCount = new AtomicInteger();
    private final AtomicReference<JobProxy> proxyRef = new AtomicReference<JobProxy>();
    private final JMXSupport jmx = new JMXSupport(this);
    private final SettingManager setMan;

    protected ClientSettingJob(Set<String> dataRequest,
                               ScheduledExecutorService exec,
                               JobContext ctx,
                               String id,
                               int recoveryRate,
                               SettingManager setMan) {
        super(dataRequest, exec, ctx, id, recoveryRate);
        assert setMan != null;
        this.setMan = setMan;
        jmx.registerMBean();
        log.log(Level.INFO, "Created {0}", toString());
    }

    @Override
    public boolean isSettingEnabled() {
        return setMan.isSettingEnabled();
    }

    @Override
    public int getSettingCount() {
        return settingCount.intValue();
    }

    @Override
    protected void startImpl(JobProxy proxy) throws Exception {
        super.startImpl(proxy);
        proxyRef.set(proxy);
    }

    @Override
    protected void stopImpl() {
        // Cleared before the base stop so setData fails with ChannelNotReadyException rather than
        // reaching the proxy while stopping.
        proxyRef.set(null);
        super.stopImpl();

    }

    /**
     * Checks run in order: null arguments, disposal, setting enabled, proxy present. The count
     * rises only after sendData returns, so two good sends and one that throws leave it at 2.
     */
    public void setData(String name, DAQData.Reply reply) throws JobException {
        if ((name == null) || (reply == null)) {
            throw new NullPointerException();
        }
        if (isDisposed()) {
            throw new DisposedObjectException();
        }
        if (!isSettingEnabled()) {
            throw new SettingDisabledException();
        }
        JobProxy proxy = proxyRef.get();
        if (proxy == null) {
            throw new ChannelNotReadyException();
        }
        proxy.sendData(name, reply);
        settingCount.incrementAndGet();
    }

    @Override
    public void disposeImpl() {
        jmx.unregisterMBean();
        super.disposeImpl();
        log.log(Level.INFO, "Disposed {0}", toString());
    }
}
