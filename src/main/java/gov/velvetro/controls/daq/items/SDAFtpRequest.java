/*
 * An FTP request that also carries a copy of its per-case usage flags and a description built from
 * the device name, property index, array element and scope. compareTo orders requests by that
 * description, ignoring case, which lets them be sorted into a stable sequence. classBugs is
 * shared by all instances and turns on printing of each new request.
 */
package gov.velvetro.controls.daq.items;

import gov.velvetro.controls.daq.datasource.PlotCallback;
import gov.velvetro.controls.daq.snap.ClassCode;
import gov.velvetro.controls.daq.snap.FTPScope;
import gov.velvetro.controls.daq.snap.ReArm;
import gov.velvetro.controls.daq.snap.Trigger;

/**
 * Like a ftp request, but holds a description string for comparison with like objects and establishment of sequential ordering.
 */
public class SDAFtpRequest extends FTPRequest implements Comparable<SDAFtpRequest>
{
	  private static final long serialVersionUID = 1L;
	private static transient boolean classBugs = false;
	
	  /**
	   * Stays null when the constructor receives null usage; SDAItemsHelper reads it directly.
	   */
	  protected boolean cases[];
	private String description;
	
	public SDAFtpRequest(WhatDaq daq, ClassCode classCode, Trigger trigger,
			FTPScope scope, PlotCallback plotCallback, ReArm reArm, boolean[] usage) {
		super(daq, classCode, trigger, scope, plotCallback, reArm);
		if (usage != null) {
			// Copied element by element, so later changes to the caller's array do not reach this
			// request.
			this.cases = new boolean[usage.length];
			for (int i=0; i<usage.length; i++)
				this.cases[i] = usage[i];
		}
		String deviceDesc = DeviceRequest.toString(device.getDeviceName()
			        ,device.getPropertyIndex()
			        ,false
			        ,false
			        ,device.getArrayElement()
			        ,1
			    );
		// The description is fixed at construction and is the only thing compareTo uses.
		description = deviceDesc + ", " + scope;
	    
	    if (classBugs)
	    	System.out.println("SDAFtpRequest " + toString());
	}
	
	public int compareTo(SDAFtpRequest request)
	{
	    // Compares upper-cased descriptions, so "a:dev, x" and "A:DEV, X" compare equal and return
	    // 0.
	    return description.toUpperCase().compareTo(request.description.toUpperCase());
	}

	public String toString() {
	    return description
	    + ", trigger: " + getTrigger().getReconstructionString()
	    + ", maxPoints: " + maxPoints 
	    + ", nextPoint: " + nextPoint
	    + "\r\n\t\t"
	    + "rate: " + ftpRate + ", duration: " + ftpDuration + ", watchArm: " + watchArm + ", waitArm: " + waitArm + ", completed: " + completed
	    + "\r\n\t\t"
	    + getReconstructionString();
	  }
	
	  /**
	   * setClassBugs
	   * @param classBugs
	   */
	  public static void setClassBugs(boolean classBugs)
	  {
	    SDAFtpRequest.classBugs = classBugs;
	  }
	  /**
	   * return class's classBugs
	   */
	  public static boolean isClassBugs()
	  {
	    return classBugs;
	  }
}
