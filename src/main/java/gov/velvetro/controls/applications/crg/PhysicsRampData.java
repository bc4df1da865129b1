/*
 * Holds one physics quantity's per-slot input and display values on one ramp. addSlotData wraps
 * each value pair in a PhysicsData and keeps it both in a list, in append order, and in a table
 * keyed by slot number. The input and display accessors index the list by position, so they assume
 * slot n was the nth entry appended, as Physics.fillData does for slots 0 to 63. Callers such as
 * LowBetaGroup.buildOffsets overwrite the display values in place.
 */
package gov.velvetro.controls.applications.crg;

import java.util.ArrayList;
import java.util.Hashtable;

public class PhysicsRampData implements CrgConstants {
	public static boolean debug      = false;

	//  Variables common to all physics quantities
	protected int rampId;
	protected int modeFlag;
	/**
	 * Taken from the ramp at construction. It is never compared with how many entries addSlotData
	 * appends.
	 */
	protected int slots;  // # of slots for this rampId
	/**
	 * Only stored by setOffset. Display values are computed by the caller and are not derived from
	 * this field here.
	 */
	private double offset;   //  Offset imposed on this data
	protected ArrayList<PhysicsData> physicsDataList = new ArrayList<PhysicsData>();
	protected Hashtable<Integer, PhysicsData> physicsDataTable = new Hashtable<Integer, PhysicsData>();

	// ***************************************************************
	// *                      Constructor                            *
	// ***************************************************************
	public PhysicsRampData(int rampId, int slots) {
		if(debug) Util.pln("In PhysicsRampData constructor...Ramp ID = " + rampId + " # slots = " + slots);
		this.rampId = rampId;
		this.slots = slots;
	}
	// ***************************************************************
	// *            Add data for this slot                           *
	// ***************************************************************
	protected void addSlotData(int rampId, int slot, double inputData, double displayData) {
		PhysicsData pd;
		pd = new PhysicsData(rampId, slot, inputData, displayData);
		physicsDataList.add(pd);
		// A repeated slot number replaces the table entry but still grows the list.
		physicsDataTable.put(new Integer(pd.slot), pd);
	}
	// ***************************************************************
	// *                   Return Ramp ID                            *
	// ***************************************************************
	public int getRampId() {
		return rampId;
	}
	// ***************************************************************
	// *                   Return # Slots                            *
	// ***************************************************************
	public int getNumSlots() {
		return slots;
	}
	// ***************************************************************
	// *                   Return ArrayList of slot data             *
	// ***************************************************************
	public ArrayList<PhysicsData> getDataList() {
		return physicsDataList;
	}
	// ***************************************************************
	// *                    Return Input Value                       *
	// ***************************************************************
	public double getInputData(int slot) {
        // Reads by list position, not by table key. A slot outside the list throws
        // IndexOutOfBoundsException.
        return physicsDataList.get(slot).inputData;
	}
	// ***************************************************************
	// *                    Return Display Value                     *
	// ***************************************************************
	public double getDisplayData(int slot) {
        return physicsDataList.get(slot).displayData;
		}
	// ***************************************************************
	// *                    Set Offset Value                         *
	// ***************************************************************
	public void setOffset(double offset) {
		this.offset = offset;
	}

	// ***************************************************************
	// *                   Set Display Value                         *
	// ***************************************************************
	public void setDisplayData(int slot, double data) {
        // Changes the shared PhysicsData object, so the table entry for the same slot sees the new
        // value.
        physicsDataList.get(slot).displayData = data;
	}
//  ***********************class PhysicsData**************************
	public class PhysicsData {
		int rampId;
		int slot;
		double inputData;
		/**
		 * Starts as the value passed in, which is 0 from Physics.fillData, until setDisplayData
		 * replaces it.
		 */
		double displayData;
		// ****************Constructor***************************
		public PhysicsData(int rampId, int slot, double inputData, double displayData) {
			this.rampId = rampId;
			this.slot = slot;
			this.inputData = inputData;
			this.displayData = displayData;
		}
		// ****************Return Slot Number********************
		public int getSlot() {
			return slot;
		}
	}
}
