/*
 * Output-side device that adds a reference rate range and a reference source to the MITUNEDevice
 * settings, mapped to the XML element outputDevice. The constructor and setters store values as
 * given, with no range or ordering check.
 */
package gov.velvetro.controls.daq.oac.clients.mitune;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name="outputDevice")
@XmlAccessorType(XmlAccessType.FIELD)
public class MITUNEOutputDevice extends MITUNEDevice
{
    private static final long serialVersionUID = 1L;

    /**
     * Candidate values for referenceSource, unboxed to int when assigned.
     */
    public final static Integer REFERENCE_SOURCE_CAMAC_c453 = Integer.valueOf(0);

    public final static Integer REFERENCE_SOURCE_CAMAC_c473 = Integer.valueOf(1);

    /**
     * The infinite defaults leave the range unbounded when a JAXB-built instance has no rate
     * elements, because field initializers run before JAXB sets fields.
     */
    private double minimumReferenceRate = Double.NEGATIVE_INFINITY;

    private double maximumReferenceRate = Double.POSITIVE_INFINITY;

    /**
     * Defaults to 0, the same value as REFERENCE_SOURCE_CAMAC_c453.
     */
    private int referenceSource;

    /**
     * Lets JAXB create the instance before it sets the fields from XML.
     */
    MITUNEOutputDevice() // Reserved for JAXB
    {
        super(null);
    }

    public MITUNEOutputDevice(final String name,
                              final double index,
                              final double offset,
                              final double slope,
                              final double sensitivity,
                              final boolean enable,
                              final double minimumReferenceRate,
                              final double maximumReferenceRate,
                              final int referenceSource)
    {
        super(name, index, offset, slope, sensitivity, enable);
        this.minimumReferenceRate = minimumReferenceRate;
        this.maximumReferenceRate = maximumReferenceRate;
        this.referenceSource = referenceSource;
    }

    public int getReferenceSource()
    {
        return referenceSource;
    }

    public void setReferenceSource(int referenceSource)
    {
        this.referenceSource = referenceSource;
    }

    public double getMinimumReferenceRate()
    {
        return minimumReferenceRate;
    }

    public void setMinimumReferenceRate(double minimumReferenceRate)
    {
        this.minimumReferenceRate = minimumReferenceRate;
    }

    public double getMaximumReferenceRate()
    {
        return maximumReferenceRate;
    }

    public void setMaximumReferenceRate(double maximumReferenceRate)
    {
        this.maximumReferenceRate = maximumReferenceRate;
    }
}
