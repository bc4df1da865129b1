/*
 * Creates client reading and setting jobs and hands each to the inherited job bookkeeping through
 * add. Each job receives the recovery rate current at its creation, so init must run before jobs
 * are created for a configured rate to apply to them. Every setting job shares the one
 * SettingManager that decides whether setting is enabled. The manager registers itself for JMX in
 * its constructor and unregisters on dispose.
 */
package gov.velvetro.controls.service.dmq.impl2;

import gov.velvetro.controls.service.dmq.ReadingJob;
import gov.velvetro.controls.service.dmq.SettingJob;

import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ClientJobManager extends JobManager implements ClientJobManagerMBean {

    private static final Logger log = Logger.getLogger(ClientJobManager.class.getName());
    private final JMXSupport jmx = new JMXSupport(this);
    private final SettingManager setMan;
    private volatile int recoveryRate = DEFAULT_RECOVERY_RATE;

    public ClientJobManager(SettingManager setMan) {
        if (setMan == null) {
            throw new NullPointerException();
        }
        this.setMan = setMan;
        jmx.registerMBean();
        log.log(Level.FINE, "Created {0}", toString());
    }

    @Override
    public boolean isSettingEnabled() {
        return setMan.isSettingEnabled();
    }

    @Override
    public void init(Properties props) {
        super.init(props);
        // Reads the rate from props, defaulting to 5000; a non-numeric value makes parseInt throw
        // NumberFormatException, "2000" yields 2000, "-1" is rejected below, and 0 is accepted.
        int rate = Integer.parseInt(props.getProperty("dmq.recovery-rate",
                                                      String.valueOf(DEFAULT_RECOVERY_RATE)));
        if (rate < 0) {
            throw new IllegalArgumentException("Invalid property 'dmq.recovery-rate'");
        }
        this.recoveryRate = rate;
    }

    @Override
    public ReadingJob createReadingJob(Set<String> dataRequest, JobContext ctx) {
        // Refuses to create jobs once the manager reports itself disposed.
        if (isDisposed()) {
            throw new DisposedObjectException();
        }
        ClientReadingJob job = new ClientReadingJob(dataRequest, exec, ctx, id, recoveryRate);
        add(job);
        return job;
    }

    @Override
    public SettingJob createSettingJob(Set<String> dataRequest, JobContext ctx) {
        if (isDisposed()) {
            throw new DisposedObjectException();
        }
        ClientSettingJob job = new ClientSettingJob(dataRequest, exec, ctx, id,
                                                    recoveryRate, setMan);
        add(job);
        return job;
    }

    @Override
    protected void disposeImpl() {
        // Unregisters from JMX first, then lets the base class do its own disposal.
        jmx.unregisterMBean();
        super.disposeImpl();
        log.log(Level.FINE, "Disposed {0}", toString());
    }

    private static final int DEFAULT_RECOVERY_RATE = 5000;
}
