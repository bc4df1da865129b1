/*
 * MITUNEDipoleCorrectorDevice is a concrete device type, bound by JAXB as dipoleCorrectorDevice,
 * that adds a transverse plane, current limits, a maximum slew rate and a ramp card type. Integer
 * constants name the codes for the plane and the card type. The fields are plain ints and neither
 * the constructor nor the setters check them against those codes. The device name passes through
 * the superclass constructor and is upper-cased there.
 */
package gov.velvetro.controls.daq.oac.clients.mitune;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "dipoleCorrectorDevice")
@XmlAccessorType(XmlAccessType.FIELD)
public class MITUNEDipoleCorrectorDevice extends MITUNEDevice{
    private static final long serialVersionUID = 1L;
    
    /**
     * The constants are boxed Integers, so comparing them with the int fields unboxes them.
     */
    public static final Integer RAMP_CARD_TYPE_c453 = 0;
    public static final Integer RAMP_CARD_TYPE_c473 = 1;
    
    public static final Integer TRANSVERSE_PLANE_HORIZONTAL = 0;
    public static final Integer TRANSVERSE_PLANE_VERTICAL = 1;
    public static final Integer TRANSVERSE_PLANE_BOTH = 2;
    
    /**
     * By the constants above, this holds 0 for horizontal, 1 for vertical or 2 for both.
     */
    private int transversePlane;
    private double minimumCurrent;
    private double maximumCurrent;
    private double maximumCurrentSlewRate;
    private int rampCardType;
    
    MITUNEDipoleCorrectorDevice () {
        // Passing null to the name constructor stores the string "NULL" until unmarshalling writes
        // the name field.
        super(null);
    }
    
    public MITUNEDipoleCorrectorDevice(String name, int transversePlane, double minimumCurrent,
                                                 double maximumCurrent, double maximumSlewRate, int rampCardType)
    {
        super(name);
        
        this.transversePlane = transversePlane;
        this.minimumCurrent = minimumCurrent;
        this.maximumCurrent = maximumCurrent;
        // The maximumSlewRate argument is stored in maximumCurrentSlewRate.
        this.maximumCurrentSlewRate = maximumSlewRate;
        this.rampCardType = rampCardType;
    }
    
    public double getMinimumCurrent()
    {
        return minimumCurrent;
    }
    
    public double getMaximumCurrent()
    {
        return maximumCurrent;
    }
    
    public double getMaximumCurrentSlewRate()
    {
        return maximumCurrentSlewRate;
    }
    
    public int getRampCardType()
    {
        return rampCardType;
    }
    
    public int getTransversePlane()
    {
        return transversePlane;
    }

    public void setMinimumCurrent(double minimumCurrent) {
        this.minimumCurrent = minimumCurrent;
    }

    public void setMaximumCurrent(double maximumCurrent) {
        this.maximumCurrent = maximumCurrent;
    }

    public void setMaximumCurrentSlewRate(double maximumCurrentSlewRate) {
        this.maximumCurrentSlewRate = maximumCurrentSlewRate;
    }

    public void setRampCardType(int rampCardType) {
        this.rampCardType = rampCardType;
    }

    public void setTransversePlane(int transversePlane) {
        this.transversePlane = transversePlane;
    }
    
}
