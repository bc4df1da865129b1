/*
 * Receives a DAQData reply for one request string; TimedNumberCallback converts it.
 */
package gov.velvetro.controls.service.dmq;

import gov.velvetro.controls.service.proto.DAQData;

public interface DataCallback
{
    void dataChanged(String request, DAQData.Reply data);
}
