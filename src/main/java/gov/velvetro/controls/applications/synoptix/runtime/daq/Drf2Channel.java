/*
 * Marks a data acquisition channel that can expose its parsed discrete device request.
 */
package gov.velvetro.controls.applications.synoptix.runtime.daq;

import gov.velvetro.controls.applications.syndi.runtime.daq.DaqChannel;
import gov.velvetro.controls.tools.drf2.DataRequest;

public interface Drf2Channel extends DaqChannel {
    DataRequest getDrf2Request();
}
