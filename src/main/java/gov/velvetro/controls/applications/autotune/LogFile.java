package gov.velvetro.controls.applications.autotune;

/**
 * An iterface reflecting a {@link ControlFile control file}, and additional information that the {@link Autotune autotune} {@link Servlet servlet}
 * logs during a tune.
 * 
 * 
 */
public interface LogFile extends ControlFile {
	/**
	 * The auxillary BPM readings, similar to {@link ControlFile#getBpmReadings()} or {@link ControlFile#getIntensityReadings()}.
	 * This is an (array/matrix) of (array/vector) of double's.
	 * @return the readings
	 */
	public abstract Object [] getAuxReadings();
	/**
	 * One Aux BPM readings, similar to {ControlFile@getBpmReadings(int)} or {@link ControlFile#getIntensityReadings(int)}.
	 * This is an (array/vector) of double's.
	 * @param index the desired index
	 * @return the readings
	 */
	public abstract Object getAuxReadings(int index);
	/**
	 * The trim readings.
	 * This is an (array/matrix) of (array/vector) of double's.
	 * @return the readings
	 */
	public abstract Object [] getTrimReadings();
	/**
	 * One trim reading.
	 * @param index the desired index
	 * @return the readings
	 */
	public abstract Object getTrimReadings(int index);
	/**
	 * The trim settings.
	 * This is an (array/matrix) of (array/vector) of double's.
	 * @return the readings
	 */
	public abstract Object [] getTrimSettings();
	/**
	 * One trim setting.
	 * @param index the desired index
	 * @return the readings
	 */
	public abstract Object getTrimSettings(int index);
	/**
	 * The BPM readings, similar to {@link ControlFile#getBpmReadings()} or {@link ControlFile#getIntensityReadings()}.
	 * This is an (array/matrix) or (array/vector) of double's.
	 * @return the readings
	 */
	public abstract Object [] getBpmReadings();
	/**
	 * One BPM readings, similar to {ControlFile@getBpmReadings(int)} or {@link ControlFile#getIntensityReadings(int)}.
	 * This is an (array/vector) of double's.
	 * @param index the desired index
	 * @return the readings
	 */
	public abstract Object getBpmReadings(int index);

	/**
	 * Out of service channels
	 * @return an (array/vector) of boolean's
	 */
	public abstract Boolean [] getOoS();
	/**
	 * Out of service channel
	 * @param i channel index
	 * @return its status
	 */
	public abstract Boolean getOoS(final int i);

	/**
	 * Intensity for each bpm reading
	 * @return an (array/vector) of double's
	 */
	public abstract Object [] getIntensityReadings();
	/**
	 * Intensity for one bpm reading
	 * @param i BPM index
	 * @return its value
	 */
	public abstract Object getIntensityReadings(final int i);

	/**
	 * Status of the tune
	 * @return the status
	 */
	public abstract TuneReason getStatus();
}
