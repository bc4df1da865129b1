/*
 * MITUNEDevice is an abstract serializable base for tuning devices that JAXB binds under the
 * element name device. It holds a device name, value limits, standard-deviation limits and a mask
 * flag. The constructor and setter store the name upper-cased. With FIELD access, JAXB writes the
 * field directly when unmarshalling, so names read from XML keep their original case.
 */
package gov.velvetro.controls.daq.oac.clients.mitune;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "device")
@XmlAccessorType(XmlAccessType.FIELD)
abstract public class MITUNEDevice implements Serializable {
    private static final long serialVersionUID = 1L;
    
    private String acnetDeviceName;
    private double minimumValue;
    private double maximumValue;
    private double minimumValueStandardDeviation = 0.0;
    /**
     * With these defaults, an unset standard-deviation range runs from 0.0 with no upper bound.
     */
    private double maximumValueStandardDeviation = Double.POSITIVE_INFINITY;
    private boolean isMasked = false;
    
    /**
     * This package-private no-argument constructor leaves every field at its default, including a
     * null name, for reflective creation.
     */
    MITUNEDevice () {}
    
    public MITUNEDevice(String acnetDeviceName) {
        // The %1$S form upper-cases the argument, so "ab:cd" becomes "AB:CD", while null becomes
        // the string "NULL".
        this.acnetDeviceName = String.format("%1$S", acnetDeviceName);
    }
    
    public MITUNEDevice(String acnetDeviceName, double minimumValue, double maximumValue,
                        double minimumValueStandardDeviation, double maximumValueStandardDeviation,
                        boolean isMasked) {
        this(acnetDeviceName);
        this.minimumValue = minimumValue;
        this.maximumValue = maximumValue;
        this.minimumValueStandardDeviation = minimumValueStandardDeviation;
        this.maximumValueStandardDeviation = maximumValueStandardDeviation;
        this.isMasked = isMasked;
    }
    
    public String getAcnetDeviceName() {
        return acnetDeviceName;
    }

    public void setAcnetDeviceName(String acnetDeviceName) {
        this.acnetDeviceName = String.format("%1$S", acnetDeviceName);
    }

    public String toString() {
        // The name is returned as stored, which may be null when the object came from the
        // no-argument constructor.
        return acnetDeviceName;
    }

    public double getMinimumValue() {
        return minimumValue;
    }

    public void setMinimumValue(double minimumValue) {
        this.minimumValue = minimumValue;
    }

    public double getMaximumValue() {
        return maximumValue;
    }

    public void setMaximumValue(double maximumValue) {
        this.maximumValue = maximumValue;
    }

    public double getMinimumValueStandardDeviation() {
        return minimumValueStandardDeviation;
    }

    public void setMinimumValueStandardDeviation(double minimumValueStandardDeviation) {
        this.minimumValueStandardDeviation = minimumValueStandardDeviation;
    }

    public double getMaximumValueStandardDeviation() {
        return maximumValueStandardDeviation;
    }

    public void setMaximumValueStandardDeviation(double maximumValueStandardDeviation) {
        this.maximumValueStandardDeviation = maximumValueStandardDeviation;
    }

    public boolean isMasked() {
        return isMasked;
    }

    /**
     * The setter is named setIsMasked while the getter is isMasked.
     */
    public void setIsMasked(boolean isMasked) {
        this.isMasked = isMasked;
    }
}
