/*
 * Plain serializable holder for a set of alarm-related integers and one byte array, filled through
 * setters or, for di and pi, through the two-argument constructor, with no logic beyond reading
 * and writing fields.
 */
package gov.velvetro.controls.applications.D80;

import java.io.Serializable;

public class AlarmInfo implements Serializable {
	/**
	 * The version id is fixed, so an instance serialized before a field was added still loads,
	 * with the new field left at zero or null.
	 */
	private static final long serialVersionUID = 1L;
	private int di;
	private int pi;
	private int status;
	private int minOrNorm;
	private int maxOrTol;
	private int triesNeeded;
	private int triesNow;
	private int clockEventNo;
	private int subfunctionCode;
	/**
	 * Stored and returned as the same array reference, so later changes to that array by a caller
	 * show through this object.
	 */
	private byte[] specificData;

	public AlarmInfo() {
	}
	
	/**
	 * All other int fields stay 0 and specificData stays null until their setters are called.
	 */
	public AlarmInfo(int di, int pi){
		this();
		this.di = di;
		this.pi = pi;
	}
	
	public int getDi() {
		return di;
	}
	public int getPi() {
		return pi;
	}
	public int getStatus() {
		return status;
	}
	public int getMinOrNorm() {
		return minOrNorm;
	}
	public int getMaxOrTol() {
		return maxOrTol;
	}
	public int getTriesNeeded() {
		return triesNeeded;
	}
	public int getTriesNow() {
		return triesNow;
	}
	public int getClockEventNo() {
		return clockEventNo;
	}
	public int getSubfunctionCode() {
		return subfunctionCode;
	}
	public byte[] getSpecificData() {
		return specificData;
	}
	public void setDi(int di) {
		this.di = di;
	}
	public void setPi(int pi) {
		this.pi = pi;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public void setMinOrNorm(int minOrNorm) {
		this.minOrNorm = minOrNorm;
	}
	public void setMaxOrTol(int maxOrTol) {
		this.maxOrTol = maxOrTol;
	}
	public void setTriesNeeded(int triesNeeded) {
		this.triesNeeded = triesNeeded;
	}
	public void setTriesNow(int triesNow) {
		this.triesNow = triesNow;
	}
	public void setClockEventNo(int clockEventNo) {
		this.clockEventNo = clockEventNo;
	}
	public void setSubfunctionCode(int subfunctionCode) {
		this.subfunctionCode = subfunctionCode;
	}
	public void setSpecificData(byte[] specificData) {
		this.specificData = specificData;
	}
}
