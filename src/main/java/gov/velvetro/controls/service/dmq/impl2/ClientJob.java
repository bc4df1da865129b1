package gov.velvetro.controls.service.dmq.impl2;

import gov.velvetro.controls.service.dmq.JobException;
import gov.velvetro.controls.service.dmq.util.Marshaller;
import gov.velvetro.controls.service.proto.DAQData;

import java.util.Set;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Implements functionality common to reading and setting jobs.
 */
public abstract class ClientJob extends DistributedJob implements ClientJobMBean {

    private final AtomicInteger receivedDataCount = new AtomicInteger();

    protected ClientJob(Set<String> dataRequest, ScheduledExecutorService exec, JobContext ctx, String id, int recoveryRate) {
        super(dataRequest, exec, ctx, id, recoveryRate);
        assert ctx != null;
    }

    /**
     * Gets received data count.
     *
     * @return Received data count
     */
    @Override
    public int getReceivedDataCount() {
        return receivedDataCount.intValue();
    }

    /**
     * Invokes {@link #fireDataChanged}.
     *
     * @param dataChannel Data channel name
     * @param reply Data reply
     */
    public void receiveData(String dataChannel, DAQData.Reply reply) {
        assert reply != null;
        // Counted before the callbacks run, so replies whose callbacks fail are still counted.
        receivedDataCount.incrementAndGet();
        fireDataChanged(dataChannel, reply);
    }

    @Override
    protected void reportJobException(JobException e) {
        // Job errors reach callbacks as a reply with a null channel, and they are not counted as
        // received data.
        fireDataChanged(null, Marshaller.toReply(e));
    }
}
