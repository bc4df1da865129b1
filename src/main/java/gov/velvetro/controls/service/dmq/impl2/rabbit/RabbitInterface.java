/*
 * Adapts one open RabbitMQ connection to the RemoteInterface contract. obtainProxy picks a proxy
 * class from the job's runtime type; that proxy opens its own channel on this connection and is
 * initialized with the stored properties. Every proxy shares the connection and the executor
 * passed in. Closing the connection ends the interface, and isDisposed reports that from the
 * connection's open state.
 */
package gov.velvetro.controls.service.dmq.impl2.rabbit;

import com.rabbitmq.client.Connection;

import gov.velvetro.controls.service.dmq.impl2.ClientReadingJob;
import gov.velvetro.controls.service.dmq.impl2.ClientSettingJob;
import gov.velvetro.controls.service.dmq.impl2.DistributedJob;
import gov.velvetro.controls.service.dmq.impl2.JobProxy;
import gov.velvetro.controls.service.dmq.impl2.RemoteInterface;
import gov.velvetro.controls.service.dmq.impl2.ServerDispatcherJob;
import gov.velvetro.controls.service.dmq.impl2.ServerReadingJob;
import gov.velvetro.controls.service.dmq.impl2.ServerSettingJob;

import java.util.Properties;
import java.util.concurrent.ScheduledExecutorService;
import java.util.logging.Level;
import java.util.logging.Logger;

class RabbitInterface
implements RemoteInterface {

    private static final Logger log = Logger.getLogger(RabbitInterface.class.getName());

    private final Connection con;
    private final ScheduledExecutorService exec;
    private final Properties props;
    private final String addr;

    RabbitInterface(Connection con, ScheduledExecutorService exec, Properties props) {
        assert con != null;
        assert exec != null;
        assert props != null;

        this.con = con;
        this.exec = exec;
        this.props = props;
        // The host name is read once here and used only by toString.
        addr = con.getAddress().getHostName();
    }

    @Override
    public JobProxy obtainProxy(DistributedJob job) throws Exception {
        RabbitJobProxy<?> proxy = createJobImpl(job);

        try {
            proxy.init(props);
            log.log(Level.FINE, "Initialized {0}", proxy);
            return proxy;
        }
        catch (Exception e) {
            // The proxy constructor already opened a channel, so a failed init disposes the proxy
            // to close that channel before the exception is rethrown.
            proxy.dispose();
            throw e;
        }
    }

    private RabbitJobProxy<?> createJobImpl(DistributedJob job)
    throws Exception {
        // A null job throws NullPointerException and any type not listed throws
        // IllegalArgumentException; the instanceof order decides the proxy when a job is an
        // instance of more than one listed type.
        if (job == null) {
            throw new NullPointerException();
        }
        else if (job instanceof ClientReadingJob) {
            return new ClientReadingJobProxy(con, (ClientReadingJob) job, exec);
        }
        else if (job instanceof ClientSettingJob) {
            return new ClientSettingJobProxy(con, (ClientSettingJob) job, exec);
        }
        else if (job instanceof ServerReadingJob) {
            return new ServerReadingJobProxy(con, (ServerReadingJob) job, exec);
        }
        else if (job instanceof ServerSettingJob) {
            return new ServerSettingJobProxy(con, (ServerSettingJob) job, exec);
        }
        else if (job instanceof ServerDispatcherJob) {
            return new ServerDispatcherJobProxy(con, (ServerDispatcherJob) job, exec);
        }
        else {
            throw new IllegalArgumentException();
        }
    }

    @Override
    public void dispose() {
        try {
            // Closing the connection also closes every channel the proxies opened on it, which
            // sends shutdown signals to their consumers.
            con.close();
        }
        catch (Exception e) {
            // A failure here, such as a connection already closed, is only logged at FINER and not
            // rethrown.
            log.log(Level.FINER, "Cannot dispose (that's probably Ok)", e);
        }
    }

    @Override
    public boolean isDisposed() { return !con.isOpen(); }

    @Override
    public String toString() { return getClass().getSimpleName() + "[addr=" + addr + "]"; }

}
