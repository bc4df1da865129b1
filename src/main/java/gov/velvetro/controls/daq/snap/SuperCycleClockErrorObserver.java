package gov.velvetro.controls.daq.snap;

/**
 * Told by TimeStamper when the super cycle reset (clock event 0x00) was not seen as expected.
 */
public interface SuperCycleClockErrorObserver {

	/**
	 * @param superCycle the clock multicast cycle number at which the error was seen
	 */
	public void superCycleClockError(int superCycle);
}
