/*
 * Generates a rising integer counter: each run, driven by the job's scheduler every period
 * milliseconds, sends the next value (0, 1, 2, ...) with the current time to subscribed jobs.
 */
package gov.velvetro.controls.service.dmq.impl.simulation;

import gov.velvetro.controls.service.proto.DAQData;

public class Cornucopia extends AbstractServant implements Periodic {
    
    private final int period;
    private int value = 0;

    public Cornucopia(String request, int period) {
        super(request);
        this.period = period;
    }

    @Override
    public int getPeriod() {
        return period;
    }

    @Override
    public void run() {
        final DAQData.Reply.IntegerSample reply = new DAQData.Reply.IntegerSample();
        reply.value = value++;
        reply.time = System.currentTimeMillis();
        fireDataChanged(reply);
    }
}
