package gov.velvetro.controls.daq.items.fermidata;

import gov.velvetro.controls.daq.util.AcnetException;

import java.io.Serializable;
import java.util.Date;

/**
 * Each indexed getter pairs with an array form that returns every entry at once. getPulseCt gives
 * a count.
 */
public interface MBIRMData extends DaqData, Serializable {

	public int getPulseCt() throws AcnetException;
	
	public Date getDate(int index) throws AcnetException;

	public Date[] getDate() throws AcnetException;

	/**
	 * Time is also offered split into seconds and nanoseconds, alongside the Date forms.
	 */
	public long getSeconds(int index) throws AcnetException;

	public long[] getSeconds() throws AcnetException;

	public long getNanos(int index) throws AcnetException;

	public long[] getNanos() throws AcnetException;

	/**
	 * getGPS1 -
	 * 
	 * @param index
	 * @return long
	 * @throws AcnetException
	 */
	public long getGPS1(int index) throws AcnetException;

	/**
	 * getGPS1 -
	 * 
	 * @return long[]
	 * @throws AcnetException
	 */
	public long[] getGPS1() throws AcnetException;

	/**
	 * getGPS2 -
	 * 
	 * @param index
	 * @return long
	 * @throws AcnetException
	 */
	public long getGPS2(int index) throws AcnetException;

	/**
	 * getGPS2 -
	 * 
	 * @return long[]
	 * @throws AcnetException
	 */
	public long[] getGPS2() throws AcnetException;

	/**
	 * getBoosterEvent -
	 * 
	 * @param index
	 * @return int
	 */
	public int getBoosterEvent(int index)  throws AcnetException;

	/**
	 * getBoosterEvent -
	 * 
	 * @return int[]
	 */
	public int[] getBoosterEvent() throws AcnetException;

	/**
	 * getMIEvent -
	 * 
	 * @param index
	 * @return int
	 */
	public int getMIEvent(int index) throws AcnetException;

	/**
	 * getMIEvent -
	 * 
	 * @return int[]
	 */
	public int[] getMIEvent() throws AcnetException;

	/**
	 * getMI15HzCount -
	 * 
	 * @param index
	 * @return int
	 */
	public int getMI15HzCount(int index) throws AcnetException;

	/**
	 * getMI15HzCount -
	 * 
	 * @return int[]
	 */
	public int[] getMI15HzCount() throws AcnetException;

	/**
	 * getDelta1F -
	 * 
	 * @param index
	 * @return long
	 */
	public long getDelta1F(int index) throws AcnetException;

	/**
	 * getDelta1F -
	 * 
	 * @return long[]
	 */
	public long[] getDelta1F() throws AcnetException;

	public int getMIPulse(int index) throws AcnetException;

	public int[] getMIPulse() throws AcnetException;

	public int getSCPulse(int index) throws AcnetException;

	public int[] getSCPulse() throws AcnetException;

	/**
	 * Readings are selected by device number or by name. containsDevice tells whether a name is
	 * present.
	 */
	public double getReading(int device, int index) throws AcnetException;

	public double[] getReading(int device) throws AcnetException;

	/**
	 * Error flags mirror the readings: one entry when given an index, the whole device without
	 * one.
	 */
	public boolean isError(int device, int index) throws AcnetException;

	public boolean isError(int device) throws AcnetException;

	public double getReading(String device, int index) throws AcnetException;

	public double[] getReading(String device) throws AcnetException;

	public boolean isError(String device, int index) throws AcnetException;

	public boolean isError(String device) throws AcnetException;

	public boolean containsDevice(String device) throws AcnetException;

}
