package gov.velvetro.controls.applications.pbarglobalhealth;

import gov.velvetro.controls.daq.callback.ReadingCallback;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.events.DataEventObserver;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.framework.JControlsFrame;
import java.awt.event.ActionListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.BitSet;
import java.util.Date;

/**
 * This frame gathers one reading from each of the 30 event 80 devices per cycle, and keeps the
 * last four readings of seven BPM devices.
 */
public final class PbarGlobalHealth extends JControlsFrame
        implements ReadingCallback,
                   MouseListener,
                   ActionListener,
                   MouseMotionListener,
                   DataEventObserver {

    /**
     * Shared debug switch for every instance. When it is false, all the diagnostic printing here
     * is skipped.
     */
    private static boolean classBugs = false;

    /**
     * This is the column of BPMValues written during the current cycle. It runs 0 to 3, then
     * wraps.
     */
    private int monitorBPMValues = 0;
    /**
     * This becomes true the first time the column index wraps from 3 to 0, which is when all four
     * columns have been written. Nothing in this method sets it back to false.
     */
    private boolean checkLastFourBeamPasses = false;

    //one row per BPM device, one column per each of the last four beam passes
    private double BPMValues[][] = new double[7][4];

    //set for the event 80 job display values
    private double event80DeviceValues[] = null;
    /**
     * This counts every reading callback since the last cycle closed, duplicates and unmatched
     * names included.
     */
    private int event80DeviceValuesReturnedCount = 0;
    /**
     * One bit per slot 0 to 29, set when that slot has reported in the current cycle.
     */
    private BitSet event80DataReturned = null;
    /**
     * One bit per slot 0 to 29, set while that slot's latest reading failed or never arrived.
     */
    private BitSet event80DataReturnedError = null;

  /**
   * Called once per device reading. Each event 80 device fills its own slot, and once all 30 slots
   * are in, the GUI is refreshed and the cycle starts over. event80DeviceValues must hold at least
   * 30 entries, and both bit sets must exist before the first callback.
   */
  @Override
  public void reading(WhatDaq device, int status,
                      int info, java.util.Date timestamp,
                      CollectionContext new_value,
                      double new_status
 )
  {

    String deviceName = device.getDeviceName();
    int deviceIndex = device.getDeviceIndex();

    if(classBugs) System.out.println("Time: " + timeStamper() +
                                     " Device name: " + deviceName + " Device index: " + deviceIndex +
                                     " Device value = " + new_status);

    //process these readings if they correspond to event 80 devices
    this.event80DeviceValuesReturnedCount++;

    // The counter above was already bumped. A reading whose name matches none of these checks
    // still counts toward the 30, but fills no slot. Each name is tested separately and must match
    // exactly.
    if(deviceName.compareTo("M:TR105B") == 0) {
      if(info !=0) {
        this.event80DataReturnedError.set(0);
        // A failed read still sets the returned bit, so the failure counts toward completing the
        // cycle. The -1.0 value is kept only alongside the error bit.
        this.event80DeviceValues[0] = -1.0;
        this.event80DataReturned.set(0);
      }
      else {
        this.event80DataReturnedError.clear(0);
        this.event80DeviceValues[0] = new_status;
        this.event80DataReturned.set(0);
        if(classBugs) System.out.println("M:TR105B returned in readings() callback method");
      }
    }

    if(deviceName.compareTo("D:TGTCHK") == 0) {
      if(info != 0) {
        this.event80DataReturnedError.set(1);
        this.event80DeviceValues[1] = -1.0;
        this.event80DataReturned.set(1);
      }
      else {
        this.event80DataReturnedError.clear(1);
        this.event80DeviceValues[1] = new_status;
        this.event80DataReturned.set(1);
        if(classBugs) System.out.println("D:TGTCHK returned in readings() callback method");
      }
    }

    if(deviceName.compareTo("D:INJFLX") == 0) {
      if(info != 0) {
        this.event80DataReturnedError.set(2);
        this.event80DeviceValues[2] = -1.0;
        this.event80DataReturned.set(2);
      }
      else {
        this.event80DataReturnedError.clear(2);
        this.event80DeviceValues[2] = new_status;
        this.event80DataReturned.set(2);
        if(classBugs) System.out.println("D:INJFLX returned in readings() callback method");
      }
    }

    if(deviceName.compareTo("D:FLXBTL") == 0) {
      if(info != 0) {
        this.event80DataReturnedError.set(3);
        this.event80DeviceValues[3] = -1.0;
        this.event80DataReturned.set(3);
      }
      else {
        this.event80DataReturnedError.clear(3);
        this.event80DeviceValues[3] = new_status;
        this.event80DataReturned.set(3);
        if(classBugs) System.out.println("D:FLXBTL returned in readings() callback method");
      }
    }

    if(deviceName.compareTo("A:STCKAV") == 0) {
      if(info != 0) {
        this.event80DataReturnedError.set(4);
        this.event80DeviceValues[4] = -1.0;
        this.event80DataReturned.set(4);
      }
      else {
        this.event80DataReturnedError.clear(4);
        this.event80DeviceValues[4] = new_status;
        this.event80DataReturned.set(4);
        if(classBugs) System.out.println("A:STCKAV returned in readings() callback method");
      }
    }

    if(deviceName.compareTo("A:EMT3HN") == 0) {
      if(info != 0) {
        this.event80DataReturnedError.set(5);
        this.event80DeviceValues[5] = -1.0;
        this.event80DataReturned.set(5);
      }
      else {
        this.event80DataReturnedError.clear(5);
        this.event80DeviceValues[5] = new_status;
        this.event80DataReturned.set(5);
        if(classBugs) System.out.println("A:EMT3HN returned in readings() callback method");
      }
    }

    if(deviceName.compareTo("A:EMT3VN") == 0) {
      if(info != 0) {
        this.event80DataReturnedError.set(6);
        this.event80DeviceValues[6] = -1.0;
        this.event80DataReturned.set(6);
      }
      else {
        this.event80DataReturnedError.clear(6);
        this.event80DeviceValues[6] = new_status;
        this.event80DataReturned.set(6);
        if(classBugs) System.out.println("A:EMT3VN returned in readings() callback method");
      }
    }

    if(deviceName.compareTo("A:STCKCT") == 0) {
      if(info != 0) {
        this.event80DataReturnedError.set(7);
        this.event80DeviceValues[7] = -1.0;
        this.event80DataReturned.set(7);
      }
      else {
        this.event80DataReturnedError.clear(7);
        this.event80DeviceValues[7] = new_status;
        this.event80DataReturned.set(7);
        if(classBugs) System.out.println("A:STCKCT returned in readings() callback method");
      }
    }

    if(deviceName.compareTo("D:R1HLFB") == 0) {
      if(info != 0) {
        this.event80DataReturnedError.set(8);
        this.event80DeviceValues[8] = -1.0;
        this.event80DataReturned.set(8);
      }
      else {
        this.event80DataReturnedError.clear(8);
        this.event80DeviceValues[8] = new_status;
        this.event80DataReturned.set(8);
        if(classBugs) System.out.println("D:R1HLFB returned in readings() callback method");
      }
    }

    if(deviceName.compareTo("A:IBMINJ") == 0) {
      if(info != 0) {
        this.event80DataReturnedError.set(9);
        this.event80DeviceValues[9] = -1.0;
        this.event80DataReturned.set(9);
      }
      else {
        this.event80DataReturnedError.clear(9);
        this.event80DeviceValues[9] = new_status;
        this.event80DataReturned.set(9);
        if(classBugs) System.out.println("A:IBMINJ returned in readings() callback method");
      }
    }

    if(deviceName.compareTo("A:LFTOVR") == 0) {
      if(info != 0) {
        this.event80DataReturnedError.set(10);
        this.event80DeviceValues[10] = -1.0;
        this.event80DataReturned.set(10);
      }
      else {
        this.event80DataReturnedError.clear(10);
        this.event80DeviceValues[10] = new_status;
        this.event80DataReturned.set(10);
        if(classBugs) System.out.println("A:LFTOVR returned in readings() callback method");
      }
    }

    if(deviceName.compareTo("A:STMEDS") == 0) {
      if(info != 0) {
        this.event80DataReturnedError.set(11);
        this.event80DeviceValues[11] = -1.0;
        this.event80DataReturned.set(11);
      }
      else {
        this.event80DataReturnedError.clear(11);
        this.event80DeviceValues[11] = new_status;
        this.event80DataReturned.set(11);
        if(classBugs) System.out.println("A:STMEDS returned in readings() callback method");
      }
    }

    if(deviceName.compareTo("A:FRWDTH") == 0) {
      if(info != 0) {
        this.event80DataReturnedError.set(12);
        this.event80DeviceValues[12] = -1.0;
        this.event80DataReturned.set(12);
      }
      else {
        this.event80DataReturnedError.clear(12);
        this.event80DeviceValues[12] = new_status;
        this.event80DataReturned.set(12);
        if(classBugs) System.out.println("A:FRWDTH returned in readings() callback method");
      }
    }

    if(deviceName.compareTo("D:BPMI10") == 0) {
      if(info != 0) {
        this.event80DataReturnedError.set(13);
        this.event80DeviceValues[13] = -1.0;
        this.event80DataReturned.set(13);
      }
      else {
        this.event80DataReturnedError.clear(13);
        this.event80DeviceValues[13] = new_status;
        this.event80DataReturned.set(13);
        if(classBugs) System.out.println("D:BPMI10 returned in readings() callback method");
      }
    }

    if(deviceName.compareTo("Z:PRDCTD") == 0) {
      if(info != 0) {
        this.event80DataReturnedError.set(14);
        this.event80DeviceValues[14] = -1.0;
        this.event80DataReturned.set(14);
      }
      else {
        this.event80DataReturnedError.clear(14);
        this.event80DeviceValues[14] = new_status;
        this.event80DataReturned.set(14);
        if(classBugs) System.out.println("Z:PRDCTD returned in readings() callback method");
      }
    }

    if(deviceName.compareTo("D:TGTPWR") == 0) {
      if(info != 0) {
        this.event80DataReturnedError.set(15);
        this.event80DeviceValues[15] = -1.0;
        this.event80DataReturned.set(15);
      }
      else {
        this.event80DataReturnedError.clear(15);
        this.event80DeviceValues[15] = new_status;
        this.event80DataReturned.set(15);
        if(classBugs) System.out.println("D:TGTPWR returned in readings() callback method");
      }
    }

    if(deviceName.compareTo("A:R1HLFB") == 0) {
      if(info != 0) {
        this.event80DataReturnedError.set(16);
        this.event80DeviceValues[16] = -1.0;
        this.event80DataReturned.set(16);
      }
      else {
        this.event80DataReturnedError.clear(16);
        this.event80DeviceValues[16] = new_status;
        this.event80DataReturned.set(16);
        if(classBugs) System.out.println("A:R1HLFB returned in readings() callback method");
      }
    }

    if(deviceName.compareTo("A:CENFRQ") == 0) {
      if(info != 0) {
        this.event80DataReturnedError.set(17);
        this.event80DeviceValues[17] = -1.0;
        this.event80DataReturned.set(17);
      }
      else {
        this.event80DataReturnedError.clear(17);
        this.event80DeviceValues[17] = new_status;
        this.event80DataReturned.set(17);
        if(classBugs) System.out.println("A:CENFRQ returned in readings() callback method");
      }
    }

    if(deviceName.compareTo("D:724TOR") == 0) {
      if(info != 0) {
        this.event80DataReturnedError.set(18);
        this.event80DeviceValues[18] = -1.0;
        this.event80DataReturned.set(18);
      }
      else {
        this.event80DataReturnedError.clear(18);
        this.event80DeviceValues[18] = new_status;
        this.event80DataReturned.set(18);
        if(classBugs) System.out.println("D:724TOR returned in readings() callback method");
      }
    }

    // The slot numbers jump from 18 to 26 here, because slots 19 to 25 belong to the BPM devices
    // below.
    if(deviceName.compareTo("A:OSCCNS") == 0) {
      if(info != 0) {
        this.event80DataReturnedError.set(26);
        this.event80DeviceValues[26] = -1.0;
        this.event80DataReturned.set(26);
      }
      else {
        this.event80DataReturnedError.clear(26);
        this.event80DeviceValues[26] = new_status;
        this.event80DataReturned.set(26);
        if(classBugs) System.out.println("A:OSCCNS returned in readings() callback method");
      }
    }

    if(deviceName.compareTo("G:RD2116") == 0) {
      if(info != 0) {
        this.event80DataReturnedError.set(27);
        this.event80DeviceValues[27] = -1.0;
        this.event80DataReturned.set(27);
      }
      else {
        this.event80DataReturnedError.clear(27);
        this.event80DeviceValues[27] = new_status;
        this.event80DataReturned.set(27);
        if(classBugs) System.out.println("G:RD2116 returned in readings() callback method");
      }
    }

    if(deviceName.compareTo("G:TURN14") == 0) {
      if(info != 0) {
        this.event80DataReturnedError.set(28);
        this.event80DeviceValues[28] = -1.0;
        this.event80DataReturned.set(28);
      }
      else {
        this.event80DataReturnedError.clear(28);
        this.event80DeviceValues[28] = new_status;
        this.event80DataReturned.set(28);
        if(classBugs) System.out.println("G:TURN14 returned in readings() callback method");
      }
    }

    if(deviceName.compareTo("I:14SUM3") == 0) {
      if(info != 0) {
        this.event80DataReturnedError.set(29);
        this.event80DeviceValues[29] = -1.0;
        this.event80DataReturned.set(29);
      }
      else {
        this.event80DataReturnedError.clear(29);
        this.event80DeviceValues[29] = new_status;
        this.event80DataReturned.set(29);
        if(classBugs) System.out.println("I:14SUM3 returned in readings() callback method");
      }
    }

    // The seven BPM devices use rows 0 to 6 of BPMValues but slots 23, 24, 25, 19, 20, 21, 22 of
    // event80DeviceValues. They also write the current history column.
    if(deviceName.compareTo("I:VP701") == 0) {
      if(info != 0) {
        this.event80DataReturnedError.set(23);
        // A failed BPM read stores Double.MAX_VALUE, not the -1.0 used for the other slots, in
        // both the slot and the history column.
        this.event80DeviceValues[23] = BPMValues[0][monitorBPMValues] = Double.MAX_VALUE;
        this.event80DataReturned.set(23);
      }
      else {
        this.event80DataReturnedError.clear(23);
        this.event80DeviceValues[23] = BPMValues[0][monitorBPMValues] = new_status;
        this.event80DataReturned.set(23);
	if(classBugs) System.out.println("I:VP701 returned in readings() callback method");
      }
    }

    if(deviceName.compareTo("I:HPF11") == 0) {
      if(info != 0) {
        this.event80DataReturnedError.set(24);
        this.event80DeviceValues[24] = BPMValues[1][monitorBPMValues] = Double.MAX_VALUE;
        this.event80DataReturned.set(24);
      }
      else {
        this.event80DataReturnedError.clear(24);
        this.event80DeviceValues[24] = BPMValues[1][monitorBPMValues] = new_status;
        this.event80DataReturned.set(24);
	if(classBugs) System.out.println("I:HPF11 returned in readings() callback method");
      }
    }

    if(deviceName.compareTo("M:BPH105") == 0) {
      if(info != 0) {
        this.event80DataReturnedError.set(25);
        this.event80DeviceValues[25] = BPMValues[2][monitorBPMValues] = Double.MAX_VALUE;
        this.event80DataReturned.set(25);
      }
      else {
        this.event80DataReturnedError.clear(25);
        this.event80DeviceValues[25] = BPMValues[2][monitorBPMValues] = new_status;
        this.event80DataReturned.set(25);
	if(classBugs) System.out.println("M:BPH105 returned in readings() callback method");
      }
    }

    if(deviceName.compareTo("D:BPM705") == 0) {
      if(info != 0) {
        this.event80DataReturnedError.set(19);
        this.event80DeviceValues[19] = BPMValues[3][monitorBPMValues] = Double.MAX_VALUE;
        this.event80DataReturned.set(19);
      }
      else {
        this.event80DataReturnedError.clear(19);
        this.event80DeviceValues[19] = BPMValues[3][monitorBPMValues] = new_status;
        this.event80DataReturned.set(19);
	if(classBugs) System.out.println("D:BPM705 returned in readings() callback method");
      }
    }

    if(deviceName.compareTo("D:BPM706") == 0) {
      if(info != 0) {
        this.event80DataReturnedError.set(20);
        this.event80DeviceValues[20] = BPMValues[4][monitorBPMValues] = Double.MAX_VALUE;
        this.event80DataReturned.set(20);
      }
      else {
        this.event80DataReturnedError.clear(20);
        this.event80DeviceValues[20] = BPMValues[4][monitorBPMValues] = new_status;
        this.event80DataReturned.set(20);
	if(classBugs) System.out.println("D:BPM706 returned in readings() callback method");
      }
    }

    if(deviceName.compareTo("D:BPM716") == 0) {
      if(info != 0) {
        this.event80DataReturnedError.set(21);
        this.event80DeviceValues[21] = BPMValues[5][monitorBPMValues] = Double.MAX_VALUE;
        this.event80DataReturned.set(21);
      }
      else {
        this.event80DataReturnedError.clear(21);
        this.event80DeviceValues[21] = BPMValues[5][monitorBPMValues] = new_status;
        this.event80DataReturned.set(21);
	if(classBugs) System.out.println("D:BPM716 returned in readings() callback method");
      }
    }

    if(deviceName.compareTo("D:BPM718") == 0) {
      if(info != 0) {
        this.event80DataReturnedError.set(22);
        this.event80DeviceValues[22] = BPMValues[6][monitorBPMValues] = Double.MAX_VALUE;
        this.event80DataReturned.set(22);
      }
      else {
        this.event80DataReturnedError.clear(22);
        this.event80DeviceValues[22] = BPMValues[6][monitorBPMValues] = new_status; 
        this.event80DataReturned.set(22);
	if(classBugs) System.out.println("D:BPM718 returned in readings() callback method");
      }
    }

    //check for status and bounce it to the GUI to process
    if(info != 0) {
      // Any nonzero info is reported to both the status display and the published messages,
      // whether or not the device name matched a slot.
      displaySomeStatus("Time: " + timeStamper() + " ERROR reading acnet device: " + deviceName + " with reading property!  Error = " + info);
      publishMessage("Time: " + timeStamper() + " ERROR reading acnet device: " + deviceName + " with reading property!  Error = " + info);
      if(classBugs) System.out.println("Time: " + timeStamper() + " ERROR reading acnet device: " + deviceName + " with reading property!  Error = " + info);
    }

    if(classBugs) System.out.println("Time: " + timeStamper() + " event80DataReturned.cardinality() = " + this.event80DataReturned.cardinality());
    if(classBugs) System.out.println("Time: " + timeStamper() + " this.event80DeviceValuesReturnedCount = " + this.event80DeviceValuesReturnedCount);
      //all 30 event 80 job devices have reported exactly once
      if(this.event80DataReturned.cardinality() == 30 &&
	 this.event80DeviceValuesReturnedCount == 30) {
	  if(classBugs) System.out.println("Time: " + timeStamper() + " this.event80DataReturned.cardinality() == ALL_EVENT_80_JOB_DEVICES in reading() callback");

        // The column index advances only after a cycle closes, so every reading in one cycle lands
        // in the same column. For example, when the cycle writing column 3 closes, the index wraps
        // to 0 and checkLastFourBeamPasses becomes true.
        if (monitorBPMValues == 3) {
	    monitorBPMValues = 0;
	    checkLastFourBeamPasses = true;
        }
        else monitorBPMValues = monitorBPMValues + 1;

        if(classBugs) System.out.println("this.monitorBPMValues = " + this.monitorBPMValues);

        //**** DISPLAY THE VALUES HERE AND START IT ALL OVER AGAIN ************************
        loadGUITextFieldsOn80();

	// The error bits are left as they are. A slot stays flagged until its device next returns a
	// good reading, which clears its bit.
	this.event80DeviceValuesReturnedCount = 0;
	this.event80DataReturned.clear();
      } else if(this.event80DeviceValuesReturnedCount > 30 &&
		this.event80DataReturned.cardinality() <= 30
	       )   {
	if(classBugs) System.out.println("Time: " + timeStamper() + " Error condition: this.event80DeviceValuesReturnedCount > ALL_EVENT_80_JOB_DEVICES in reading() callback");
	// Any slot that never reported this cycle is flagged as an error before the display runs, so
	// the GUI can show it as missing rather than as a stale value.
	for(int i = 0; i < 30; i++) {
	  if(this.event80DataReturned.get(i) == false) {
	    this.event80DataReturnedError.set(i);
	    // This line prints regardless of classBugs.
	    System.out.println("Error!  Device: " + PbarGlobalHealthNames.getEvent80DeviceName(i) + " value is NOT being returned to the reading() callback method");
	    if(classBugs) publishMessage("Time: " + timeStamper() + " Error!  Device: " + PbarGlobalHealthNames.getEvent80DeviceName(i) +
					 " value is NOT being returned to the reading() callback method");
	    this.displaySomeStatus("Error!  Device: " + PbarGlobalHealthNames.getEvent80DeviceName(i) + " value is NOT being returned!");
	  }
	}

        // The overflow path advances the column too, so the BPM history stays in step with the
        // displayed cycles.
        if (monitorBPMValues == 3) {
	    monitorBPMValues = 0;
	    checkLastFourBeamPasses = true;
        }
        else monitorBPMValues = monitorBPMValues + 1;

        if(classBugs) System.out.println("this.monitorBPMValues = " + this.monitorBPMValues);

        //**** DISPLAY THE VALUES HERE AND START IT ALL OVER AGAIN ************************
        loadGUITextFieldsOn80();

	this.event80DeviceValuesReturnedCount = 0;
	this.event80DataReturned.clear();
	// Unlike the normal path, this path wipes the error bits after the display, so the next cycle
	// starts with no slot marked as failed.
	this.event80DataReturnedError.clear();
      }
  }

}
