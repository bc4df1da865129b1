/*
 * Plain holder pairing a device name with the value to set.
 */
package gov.velvetro.controls.applications.tel2bpm.ACNET;

public class ACNETSetting {
    public String deviceName;
    public double value;
}
