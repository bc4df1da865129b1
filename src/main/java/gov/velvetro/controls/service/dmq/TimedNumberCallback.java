/*
 * Adapter that converts each DAQData reply to a TimedNumber and passes it to the subclass's
 * abstract dataChanged.
 */
package gov.velvetro.controls.service.dmq;

import gov.velvetro.controls.service.proto.DAQData;
import gov.velvetro.controls.tools.timed.TimedNumber;
import gov.velvetro.controls.tools.timed.TimedNumberFactory;

public abstract class TimedNumberCallback implements DataCallback
{
    /**
     * One converter per callback, reused for every reply.
     */
    private final TimedNumberFactory converter = new TimedNumberFactory();

    @Override
    public final void dataChanged(String request, DAQData.Reply data)
    {
        dataChanged(request, converter.toTimedNumber(data));
    }

    public abstract void dataChanged(String request, TimedNumber data);
}
