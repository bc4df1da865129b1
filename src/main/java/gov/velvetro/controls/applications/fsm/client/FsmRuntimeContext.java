/*
 * Holds the run mode and two integer periods that ContextDialog shows and edits, as a plain
 * serializable value with getters and setters.
 */
package gov.velvetro.controls.applications.fsm.client;

import java.io.Serializable;

/**
 * Serializable FSM runtime context.<p>
 * 
 */

public class FsmRuntimeContext implements Serializable {

	// ***** constants
	public static final int NORMAL_MODE = 1;
	/**
	 * Modes are numbered from 1; ContextDialog's mode list offers 1 and 2.
	 */
	public static final int SAFE_MODE   = 2;
	public static final int DEBUG_MODE  = 3;

	// ***** members
	private int mode;
	private int dataPeriod;
	private int statePeriod;
	
	/**
	 * constructor
	 */
	public FsmRuntimeContext(int mode, int dataPeriod, int statePeriod) {
		this.mode = mode;
		this.dataPeriod = dataPeriod;
		this.statePeriod = statePeriod;
	}

	// ***** accessors
	public int getMode() {
		return mode;
	}
	public void setMode(int mode) {
		this.mode = mode;
	}
	public int getDataPeriod() {
		return dataPeriod;
	}
	public void setDataPeriod(int dataPeriod) {
		this.dataPeriod = dataPeriod;
	}
	public int getStatePeriod() {
		return statePeriod;
	}
	public void setStatePeriod(int statePeriod) {
		this.statePeriod = statePeriod;
	}
}
