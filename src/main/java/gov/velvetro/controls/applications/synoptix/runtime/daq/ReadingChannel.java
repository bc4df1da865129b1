/*
 * Parses a channel's raw request text into a discrete device request at init and can force a
 * property onto plain readings. Subclasses pass in the property to force. The parsed request, its
 * canonical text and the device name used as the default tag all come from state set in init, so
 * the getters depend on init having run.
 */
package gov.velvetro.controls.applications.synoptix.runtime.daq;

import gov.velvetro.controls.applications.syndi.property.PropertyCollection;
import gov.velvetro.controls.applications.syndi.runtime.daq.SimpleReadingChannel;
import gov.velvetro.controls.tools.drf2.DataRequest;
import gov.velvetro.controls.tools.drf2.DeviceParser;
import gov.velvetro.controls.tools.drf2.DiscreteRequest;
import gov.velvetro.controls.tools.drf2.Property;

/**
 * Provides for device reading acquisition.
 *
 * <p/>
 * The channel may contain one or multiple outputs.
 *
 * @see gov.velvetro.controls.applications.syndi.runtime.daq.SimpleReadingChannel
 */
public class ReadingChannel extends SimpleReadingChannel implements Drf2Channel {
    /**
     * A null value means requests are kept as parsed.
     */
    private final Property forcedProp;
    private DiscreteRequest dreq;
    private String sreq;

    public ReadingChannel() {
        this(null);
    }

    public ReadingChannel(Property prop) {
        forcedProp = prop;
    }

    @Override
    public void init(PropertyCollection props) throws Exception {
        super.init(props);
        String sdreq = super.getDataRequest();
        try {
            dreq = (DiscreteRequest) DataRequest.parse(sdreq);
            // Only a request with ':' as its second character that parses as a reading is
            // requalified; for example, forcing status turns such a device reading into a status
            // request.
            if (forcedProp != null && sdreq.charAt(1) == ':' && dreq.getProperty() == Property.READING) {
                sdreq = DeviceParser.getQualifiedDevice(sdreq, forcedProp);
                dreq = (DiscreteRequest) DataRequest.parse(sdreq);
            }
        } catch (IllegalArgumentException e) {
            throw new Exception(e.getMessage() + " in \"" + sdreq + "\"", e);
        }
        // getDataRequest returns this canonical form rather than the raw text.
        sreq = dreq.toString();
    }

    @Override
    public String getDataRequest() {
        return sreq;
    }

    @Override
    public DiscreteRequest getDrf2Request() {
        return dreq;
    }

    @Override
    protected String getDefaultDataTag() {
        return dreq.getDevice();
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + '[' + "req=" + dreq + ']';
    }
}
