/*
 * Stand-in for net.sf.jgpib.IGPIBBoard of the JGPIB library (not served by any registry):
 * a GPIB interface board, and the address of a device on it.
 */
package net.sf.jgpib;

public interface IGPIBBoard {
	void clearBoard() throws GPIBException;

	void becomeActiveController() throws GPIBException;

	IGPIBDevice getGPIBDevice(DeviceDescriptor descriptor) throws GPIBException;

	/** A device at a primary address on a board. */
	class DeviceDescriptor {
		private final IGPIBBoard board;
		private final int address;

		public DeviceDescriptor(IGPIBBoard board, int address) {
			this.board = board;
			this.address = address;
		}
	}
}
