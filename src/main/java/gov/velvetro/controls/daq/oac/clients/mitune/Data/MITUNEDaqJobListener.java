package gov.velvetro.controls.daq.oac.clients.mitune.Data;

import java.util.Date;
import java.util.EventListener;

/**
 * Receives DAQ job events from the callback. Every method has an empty default, so an implementer
 * overrides only what it needs. Readings and settings carry the value and its units. Status and
 * error come in two overloads: with the sample event for readings and settings, and without it for
 * setting completion. The connection and restart handlers take no device name, so a listener
 * shared across jobs cannot tell which job lost or regained its connection.
 */
public interface MITUNEDaqJobListener extends EventListener {
    /**
     * Handle DAQ job reading event.
     * 
     * @param deviceName {@code (String)} name of the device that the job corresponds to.
     * @param date {@code (Date)} timestamp of the reading.
     * @param event {@code (MITUNEEvent)} sample MITUNE event.
     * @param value {@code (Double)} value in engineering units.
     * @param units {@code (String)} engineering units.
     */
	default void handleDaqJobReading(String deviceName, Date date, MITUNEEvent event, Double value, String units) {
		// NO-OP
	}

    /**
     * Handle DAQ job setting event.
     * 
     * @param deviceName {@code (String)} name of the device that the job corresponds to.
     * @param date {@code (Date)} timestamp of the setting reading.
     * @param event {@code (MITUNEEvent)} correction MITUNE event.
     * @param value {@code (Double)} value in engineering units.
     * @param units {@code (String)} engineering units.
     */
	default void handleDaqJobSetting(String deviceName, Date date, MITUNEEvent event, Double value, String units) {
		// NO-OP		
	}

    /**
     * Handle DAQ job setting completion event.
     * 
     * @param deviceName {@code (String)} name of the device that the job corresponds to.
     * @param date {@code (Date)} timestamp of the setting reading.
     */
	default void handleDaqJobSettingComplete(String deviceName, Date date) {
		// NO-OP
		
	}

    /**
     * Handle DAQ job error event.
     * 
     * @param deviceName {@code (String)} name of the device that the job corresponds to.
     * @param event {@code (MITUNEEvent)}sample MITUNE event that caused the error.
     * @param status {@code (Integer)} status of the DAQ job associated with the error.
     */
	default void handleDaqJobError(String deviceName, MITUNEEvent event, Integer status) {
		// NO-OP
	}

    /**
     * Handle DAQ job error event.
     * 
     * @param deviceName {@code (String)} name of the device that the job corresponds to.
     * @param status {@code (Integer)} status of the DAQ job associated with the error.
     */
	default void handleDaqJobError(String deviceName, Integer status) {
		// NO-OP
	}

    /**
     * Handle DAQ job status event.
     * 
     * @param deviceName {@code (String)} name of the device that the job corresponds to.
     * @param event {@code (MITUNEEvent)}sample MITUNE event that caused the status event.
     * @param status {@code (Integer)} status of the DAQ job associated with the event.
     */
	default void handleDaqJobStatus(String deviceName, MITUNEEvent event, Integer status) {
		// NO-OP
	}

    /**
     * Handle DAQ job status event.
     * 
     * @param deviceName {@code (String)} name of the device that the job corresponds to.
     * @param status {@code (Integer)} status of the DAQ job associated with the event.
     */
	default void handleDaqJobStatus(String deviceName, Integer status) {
		// NO-OP
	}
	
    /**
     * Handle DAQ job restart event.
     */
    default void handleDaqJobRestarted() {
		// NO-OP		
	}
	
    /**
     * Handle DAQ job restart failed event.
     * 
     * @param e {@code (Throwable)} throwable that caused the restart failure.
     */
    default void handleDaqJobRestartFailed(Throwable e) {
		// NO-OP		
	}

    /**
     * Handle DAQ job connection lost event.
     */
    default void handleDaqJobConnectionLost() {
		// NO-OP		
	}

    /**
     * Handle DAQ job connection reestablished event.
     */
    default void handleDaqJobConnectionReestablished() {
		// NO-OP		
	}
}
