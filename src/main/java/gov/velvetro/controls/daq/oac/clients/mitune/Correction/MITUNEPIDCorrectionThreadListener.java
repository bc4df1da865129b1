package gov.velvetro.controls.daq.oac.clients.mitune.Correction;

import gov.velvetro.controls.daq.oac.clients.mitune.Data.MITUNEEvent;
import gov.velvetro.controls.daq.oac.clients.mitune.MITUNEThread;
import gov.velvetro.controls.daq.oac.clients.mitune.MITUNEThreadListener;

/**
 * Receives correction results and state changes from a correction thread. Every method has an
 * empty default, so an implementer overrides only the events it cares about. The boolean handlers
 * report a state, such as in error, in tolerance, data present, rate exceeded or pending, and each
 * call carries the thread that raised it, so one listener can serve several threads.
 */
public interface MITUNEPIDCorrectionThreadListener extends MITUNEThreadListener {
	/**
	 * Handle suggested corrections event.
	 * 
	 * @param thread
	 *            {@code (MITUNEThread)} MITUNE thread that generated the event.
	 * @param suggestedCorrections
	 *            {@code (MITUNEPIDCorrection[])} suggested corrections.
	 */
	default void handleSuggestedCorrections(final MITUNEThread thread, final MITUNEPIDCorrection[] suggestedCorrections) {
		// NO-OP
	}

	/**
	 * Handle corrections event.
	 * 
	 * @param thread
	 *            {@code (MITUNEThread)} MITUNE thread that generated the event.
	 * @param corrections
	 *            {@code (MITUNEPIDCorrection[])} corrections.
	 */
	default void handleCorrections(final MITUNEThread thread, final MITUNEPIDCorrection[] corrections) {
		// NO-OP
	}

	/**
	 * Handle correction event.
	 * 
	 * @param thread
	 *            {@code (MITUNEThread)} MITUNE thread that generated the event.
	 * @param event
	 *            {@code (MITUNEEvent)} correction event.
	 */
	default void handleCorrectionEvent(final MITUNEThread thread, final MITUNEEvent event) {
		// NO-OP
	}

	/**
	 * Handle "correction is in error" event.
	 * 
	 * @param thread
	 *            {@code (MITUNEThread)} MITUNE thread that generated the event.
	 * @param inError
	 *            {@code (boolean)} are the corrections in error.
	 */
	default void handleIsCorrectionInError(final MITUNEThread thread, final boolean inError) {
		// NO-OP
	}

	/**
	 * Handle "corrections are inside or outside of the error tolerance" event.
	 * 
	 * @param thread
	 *            {@code (MITUNEThread)} MITUNE thread that generated the event.
	 * @param inTolerance
	 *            {@code (boolean)} are the corrections inside of the error tolerance.
	 */
	default void handleIsCorrectionInTolerance(final MITUNEThread thread, final boolean inTolerance) {
		// NO-OP
	}

	/**
	 * Handle "correction data is present" event.
	 * 
	 * @param thread
	 *            {@code (MITUNEThread)} MITUNE thread that generated the event.
	 * @param dataPresent
	 *            {@code (boolean)} is correction data present.
	 */
	default void handleIsCorrectionDataPresent(final MITUNEThread thread, final boolean dataPresent) {
		// NO-OP
	}

	/**
	 * Handle "correction rate exceeded" event.
	 * 
	 * @param thread
	 *            {@code (MITUNEThread)} MITUNE thread that generated the event.
	 * @param exceeded
	 *            {@code (boolean)} is the correction rate exceeded.
	 */
	default void handleIsCorrectionRateExceeded(final MITUNEThread thread, final boolean exceeded) {
		// NO-OP
	}

	/**
	 * Handle "correction is pending" event.
	 * 
	 * @param thread
	 *            {@code (MITUNEThread)} MITUNE thread that generated the event.
	 * @param pending
	 *            {@code (boolean)} is the correction pending.
	 */
	default void handleIsCorrectionPending(final MITUNEThread thread, final boolean pending) {
		// NO-OP
	}
}
