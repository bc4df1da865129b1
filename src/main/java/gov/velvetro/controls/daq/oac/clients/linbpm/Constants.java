package gov.velvetro.controls.daq.oac.clients.linbpm;

public class Constants {

    /**
     * Negative status codes that WaveformDevices returns instead of reading a waveform.
     */
    public static final int NO_MASTER_AVAILABLE = -4091;
    public static final int INTERNAL_INCONSISTENCY = -4090;
    public static final int BAD_ADDRESS = -4089;
    // Addresses at or above this are treated as SDAQW addresses:
    public static final int LOWEST_SDAQW_ADDRESS = 0x1000000;
	public static final int WAVEFORMS_PER_ARRAY = 4;
	// Number of bytes in a timestamp:
	public static final int SIZE_OF_TIME_STAMP = 8;
	
    private Constants() {}
}
