/*
 * Input-side device whose name, index, offset, slope, sensitivity and enable flag are all held by
 * MITUNEDevice, mapped to the XML element inputDevice.
 */
package gov.velvetro.controls.daq.oac.clients.mitune;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name="inputDevice")
@XmlAccessorType(XmlAccessType.FIELD)
public class MITUNEInputDevice extends MITUNEDevice
{
    private static final long serialVersionUID = 1L;

    /**
     * Package-private, so only JAXB and this package create an empty instance, whose fields JAXB
     * then sets from the XML.
     */
    MITUNEInputDevice() // Reserved for JAXB
    {
        super(null);
    }

    public MITUNEInputDevice(final String name,
                             final double index,
                             final double offset,
                             final double slope,
                             final double sensitivity,
                             final boolean enable)
    {
        super(name, index, offset, slope, sensitivity, enable);
    }
}
