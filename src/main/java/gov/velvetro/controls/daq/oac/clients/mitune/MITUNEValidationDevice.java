/*
 * Describes a device that has accepted input and output ranges and a flag for excluding it when
 * out of range. The parent class holds all of that data. This class adds only the JAXB mapping to
 * a validationDevice element and the no-argument constructor JAXB needs.
 */
package gov.velvetro.controls.daq.oac.clients.mitune;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "validationDevice")
@XmlAccessorType(XmlAccessType.FIELD)
public class MITUNEValidationDevice extends MITUNEDevice
{
    private static final long serialVersionUID = 1L;

    /**
     * JAXB creates the object through this constructor before filling its fields from XML.
     */
    @SuppressWarnings("unused")
    MITUNEValidationDevice()
    {
        super(null);
    }

    public MITUNEValidationDevice(final String acnetDeviceName, final double minimumAcceptedInput, final double maximumAcceptedInput,
            final double minimumAcceptedOutput, final double maximumAcceptedOutput, final boolean isExcludingIfOutOfRange)
    {
        super(acnetDeviceName, minimumAcceptedInput, maximumAcceptedInput, minimumAcceptedOutput, maximumAcceptedOutput, isExcludingIfOutOfRange);
    }
}
