/*
 * Parses a setting channel's request text at init the same way the reading channel does, but the
 * forced property defaults to setting. A plain request that parses as a reading is therefore
 * requalified to ask for the setting. The parsed request and its canonical text then replace the
 * raw text for later getters.
 */
package gov.velvetro.controls.applications.synoptix.runtime.daq;

import gov.velvetro.controls.applications.syndi.property.PropertyCollection;
import gov.velvetro.controls.applications.syndi.runtime.daq.SimpleSettingChannel;
import gov.velvetro.controls.tools.drf2.DataRequest;
import gov.velvetro.controls.tools.drf2.DeviceParser;
import gov.velvetro.controls.tools.drf2.DiscreteRequest;
import gov.velvetro.controls.tools.drf2.Property;

/**
 * Provides for device setting acquisition.
 * <p/>
 * The channel has a one (default) output.
 *
 * @see gov.velvetro.controls.applications.syndi.runtime.daq.SimpleSettingChannel
 */
public class SettingChannel extends SimpleSettingChannel implements Drf2Channel {
    private final Property forcedProp;
    private DiscreteRequest dreq;
    private String sreq;

    /**
     * The no-argument form is what makes plain device names resolve to settings; passing null
     * instead keeps requests as parsed.
     */
    public SettingChannel() {
        this(Property.SETTING);
    }

    public SettingChannel(Property prop) {
        forcedProp = prop;
    }

    @Override
    public void init(PropertyCollection props) throws Exception {
        super.init(props);
        String sdreq = super.getDataRequest();
        try {
            dreq = (DiscreteRequest) DataRequest.parse(sdreq);
            if (forcedProp != null && sdreq.charAt(1) == ':' && dreq.getProperty() == Property.READING) {
                sdreq = DeviceParser.getQualifiedDevice(sdreq, forcedProp);
                dreq = (DiscreteRequest) DataRequest.parse(sdreq);
            }
        } catch (IllegalArgumentException e) {
            // A parse failure becomes a checked Exception that quotes the offending request text.
            throw new Exception(e.getMessage() + " in \"" + sdreq + "\"", e);
        }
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
    public String toString() {
        return getClass().getSimpleName() + '[' + "req=" + dreq + ']';
    }
}
