package gov.velvetro.controls.daq.drf2;

import gov.velvetro.controls.service.proto.DAQData;

/**
 *  Reply callback interface for data request
 *
 * @see DAQData.Reply
 */

public interface DataCallback
{
    /** called when data is available from DAQ service.
     *
     * @param reply data that was sent as reply from data request
     */
    void dataChanged(DAQData.Reply reply);
}
