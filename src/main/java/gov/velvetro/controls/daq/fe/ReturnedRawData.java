package gov.velvetro.controls.daq.fe;

import java.io.Serializable;
import java.util.Date;

/** This is the structure for data requested from a camac reading.
* Traditional C structure semantics are used: this structure holds the request while control is away,
* and the results when control returns.
*/
public class ReturnedRawData implements Serializable {
	private static final long serialVersionUID = 1198651631756181898L;
	int rawStatus = 0;
	Date rawTime = null;
	byte [] rawData = null;

	/**
	 * Defaults to status 0, the current time and no data.
	 */
	public ReturnedRawData() {
		this(0, new Date(), null);
	}
	public ReturnedRawData(int status, Date timestamp, byte [] data) 
	{	rawStatus = status; rawTime = timestamp; rawData = data;}
	public int getStatus() {return rawStatus;}
	public Date getDate() {return rawTime;}
	/**
	 * The array is stored and returned as is, not copied, so caller changes show through.
	 */
	public byte [] getData() {return rawData;}
	public void setStatus(int x) {rawStatus = x;}
	public void setDate(Date x) {rawTime = x;}
	public void setData(byte [] x) {rawData = x;}
     /**
      * Needs at least one data byte, and shows only the first.
      */
     public String toString() {return "ReturnedRawData, sts: " + rawStatus + ", at: " + rawTime + ", 1stByte: " + rawData[0];}

}
