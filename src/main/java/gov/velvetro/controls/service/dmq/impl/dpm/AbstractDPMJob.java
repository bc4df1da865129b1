/*
 * Base class for DPM jobs that hands the request set to the parent job and parses single data
 * request texts, accepting only discrete requests.
 */
package gov.velvetro.controls.service.dmq.impl.dpm;

import gov.velvetro.controls.service.dmq.JobException;
import gov.velvetro.controls.service.dmq.impl.AbstractJob;
import gov.velvetro.controls.tools.drf2.DataRequest;
import gov.velvetro.controls.tools.drf2.DiscreteRequest;
import gov.velvetro.controls.tools.drf2.RequestFormatException;

import java.util.Set;

abstract class AbstractDPMJob extends AbstractJob {

    /**
     * Unparseable text and a parsed request of another type both fail with the same JobException
     * codes, differing only in the message.
     */
    static DiscreteRequest parseRequest(String dataRequest) throws JobException {
        try {
            DataRequest dr = DataRequest.parse(dataRequest);
            if (dr instanceof DiscreteRequest) {
                return (DiscreteRequest)dr;
            }
            throw new JobException(72, -98, "Invalid request type: " + dataRequest);
        } catch (RequestFormatException e) {
            throw new JobException(72, -98, "Invalid data request: " + dataRequest);
        }
    }

    protected AbstractDPMJob(Set<String> requests) throws JobException {
        super(requests);
    }
}
