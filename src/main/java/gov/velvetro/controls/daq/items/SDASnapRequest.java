/*
 * Adds a per-case usage mask and a readable description to a snapshot request. The description
 * comes from the inherited device, trigger and scope; compareTo and toString both depend on it.
 */
package gov.velvetro.controls.daq.items;

import gov.velvetro.controls.daq.datasource.PlotCallback;
import gov.velvetro.controls.daq.snap.ClassCode;
import gov.velvetro.controls.daq.snap.ReArm;
import gov.velvetro.controls.daq.snap.SnapScope;
import gov.velvetro.controls.daq.snap.Trigger;

public class SDASnapRequest extends SnapRequest implements Comparable<SDASnapRequest> {
	private static final long serialVersionUID = 1L;
	protected boolean[] cases;
	protected String description;
	public SDASnapRequest(String deviceDataClassName, ClassCode classCode, 
	Trigger trigger, SnapScope snapScope, PlotCallback callback, ReArm reArm, boolean[] newcases) {
		super(deviceDataClassName, classCode, trigger, snapScope, callback, reArm);
		cases = new boolean[newcases.length];
		for (int i = 0; i < newcases.length; i++) cases[i] = newcases[i];
		// The device string is built with array and dimension flags fixed to false, false and 1,
		// not read from the device.
		try {
			String devString = DeviceRequest.toString(super.device.getDeviceName(),
				super.device.getPropertyIndex(), false, false, // Use getArrayFlag and
				super.device.getArrayElement(), 1); // getDimension?
			description = devString+", "+this.trigger+", delay: "+this.trigger.getArmDelay()+", "+snapScope;
		} catch (Exception e) {
			// On failure the exception text becomes the description, so compareTo and toString
			// still have a non-null string to use.
			description = e.toString();
			System.out.println("SDASnapRequest, name: "+deviceDataClassName+", "+e);
			e.printStackTrace();
			System.out.println("super.device.getDeviceName() "+super.device.getDeviceName());
			System.out.println("trigger: "+this.trigger);
		}
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Comparable#compareTo(java.lang.Object)
	 */
	public int compareTo(SDASnapRequest other) {
		// Case-insensitive order on the description, as in SDAScalarDevice.
		return description.toUpperCase().compareTo(other.description.toUpperCase());
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString() { return description+"\r\n\t\t"+getReconstructionString(); }
}
