/*
 * Describes one monitored device as a position channel paired with an intensity channel, each with
 * a minimum and maximum value, plus an integer plane code. JAXB reads and writes it as a
 * positionDevice element directly through its fields. The position name goes to the parent
 * constructor and is also kept in this class's own field. Callers asking for the device name get
 * that own field, so the setters here change what the object reports.
 */
package gov.velvetro.controls.daq.oac.clients.mitune;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "positionDevice")
@XmlAccessorType(XmlAccessType.FIELD)
public class MITUNEPositionDevice extends MITUNEDevice
{
    private static final long serialVersionUID = 1L;

    /**
     * Codes 0, 1 and 2 for transversePlane are kept as Integer constants, while the field is a
     * plain int; neither the constructor nor the setter checks that the value is one of them.
     */
    public static final Integer TRANSVERSE_PLANE_HORIZONTAL = 0;
    public static final Integer TRANSVERSE_PLANE_VERTICAL = 1;
    public static final Integer TRANSVERSE_PLANE_BOTH = 2;

    /**
     * The intensity channel name lives only here and is never passed to the parent.
     */
    private String acnetIntensityDeviceName;
    private String acnetPositionDeviceName;
    private double maximumIntensity;
    private double maximumPosition;
    private double minimumIntensity;
    private double minimumPosition;
    private int transversePlane;

    /**
     * JAXB builds the object through this no-argument constructor before filling its fields from
     * XML; the parent receives a null name.
     */
    @SuppressWarnings("unused")
    MITUNEPositionDevice()
    {
        super(null);
    }

    public MITUNEPositionDevice(final String acnetPositionDeviceName, final String acnetIntensityDeviceName,
            final int transversePlane, final double minimumPosition, final double maximumPosition, final double minimumIntensity,
            final double maximumIntensity)
    {
        // The position name is handed to the parent and is also stored below in this class's own
        // field.
        super(acnetPositionDeviceName);
        this.transversePlane = transversePlane;
        this.acnetPositionDeviceName = acnetPositionDeviceName;
        this.acnetIntensityDeviceName = acnetIntensityDeviceName;
        this.minimumPosition = minimumPosition;
        this.maximumPosition = maximumPosition;
        this.minimumIntensity = minimumIntensity;
        this.maximumIntensity = maximumIntensity;
    }

    /**
     * Returns this class's position field, not the name held by the parent, so
     * setAcnetPositionDeviceName changes what this returns.
     */
    @Override
    public String getAcnetDeviceName()
    {
        return this.getAcnetPositionDeviceName();
    }

    public String getAcnetIntensityDeviceName()
    {
        return this.acnetIntensityDeviceName;
    }

    public String getAcnetPositionDeviceName()
    {
        return this.acnetPositionDeviceName;
    }

    public double getMaximumIntensity()
    {
        return this.maximumIntensity;
    }

    public double getMaximumPosition()
    {
        return this.maximumPosition;
    }

    public double getMinimumIntensity()
    {
        return this.minimumIntensity;
    }

    public double getMinimumPosition()
    {
        return this.minimumPosition;
    }

    public int getTransversePlane()
    {
        return this.transversePlane;
    }

    public void setAcnetIntensityDeviceName(final String acnetIntensityDeviceName)
    {
        this.acnetIntensityDeviceName = acnetIntensityDeviceName;
    }

    public void setAcnetPositionDeviceName(final String acnetPositionDeviceName)
    {
        this.acnetPositionDeviceName = acnetPositionDeviceName;
    }

    public void setMaximumIntensity(final double maximumIntensity)
    {
        this.maximumIntensity = maximumIntensity;
    }

    public void setMaximumPosition(final double maximumPosition)
    {
        this.maximumPosition = maximumPosition;
    }

    public void setMinimumIntensity(final double minimumIntensity)
    {
        this.minimumIntensity = minimumIntensity;
    }

    public void setMinimumPosition(final double minimumPosition)
    {
        this.minimumPosition = minimumPosition;
    }

    public void setTransversePlane(final int transversePlane)
    {
        this.transversePlane = transversePlane;
    }

}
