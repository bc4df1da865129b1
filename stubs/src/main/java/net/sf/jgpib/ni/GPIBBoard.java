/*
 * Stand-in for net.sf.jgpib.ni.GPIBBoard of the JGPIB library (not served by any registry):
 * a National Instruments GPIB board. There is no board or board driver here, so every
 * operation fails with a GPIBException.
 */
package net.sf.jgpib.ni;

import net.sf.jgpib.GPIBException;
import net.sf.jgpib.IGPIBBoard;
import net.sf.jgpib.IGPIBDevice;

public class GPIBBoard implements IGPIBBoard {
	private final int boardIndex;

	public GPIBBoard(int boardIndex) {
		this.boardIndex = boardIndex;
	}

	private GPIBException noBoard() {
		return new GPIBException("no GPIB board " + boardIndex + " (no GPIB driver installed)");
	}

	public void clearBoard() throws GPIBException {
		throw noBoard();
	}

	public void becomeActiveController() throws GPIBException {
		throw noBoard();
	}

	public IGPIBDevice getGPIBDevice(DeviceDescriptor descriptor) throws GPIBException {
		throw noBoard();
	}
}
