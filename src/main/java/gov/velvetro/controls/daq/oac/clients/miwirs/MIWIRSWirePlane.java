/*
 * Groups one plane's per-wire readings with four fit results: online, offline, offline background
 * and offline background-corrected. The readings come in raw, scaled, pedestal-corrected and
 * pedestal-corrected scaled forms. The fit holders are created up front with pending status, so
 * their getters return a non-null object until a setter replaces it. The value arrays stay null
 * until set. getBestFit chooses among three of the fits by status and error.
 */
package gov.velvetro.controls.daq.oac.clients.miwirs;

public class MIWIRSWirePlane {

	private MIWIRSWireFit onlineFit = new MIWIRSWireFit();
	private MIWIRSWireFit offlineFit = new MIWIRSWireFit();
	private MIWIRSWireFit offlineBackgroundFit = new MIWIRSWireFit();
	private MIWIRSWireFit offlineBackgroundCorrectedFit = new MIWIRSWireFit();
	/**
	 * The arrays are stored and returned as the same references, with no copy and no length check
	 * against the plane's wire count.
	 */
	private double[] wireValues;
	private double[] wireScaledValues;
	private double[] wirePedestalCorrectedValues;
	private double[] wirePedestalCorrectedScaledValues;

	public MIWIRSWireFit getOnlineFit() {
		return onlineFit;
	}

	public void setOnlineFit(MIWIRSWireFit onlineFit) {
		this.onlineFit = onlineFit;
	}

	public MIWIRSWireFit getOfflineFit() {
		return offlineFit;
	}

	public void setOfflineFit(MIWIRSWireFit offlineFit) {
		this.offlineFit = offlineFit;
	}

	public MIWIRSWireFit getOfflineBackgroundFit() {
		return offlineBackgroundFit;
	}

	public void setOfflineBackgroundFit(MIWIRSWireFit offlineBackgroundFit) {
		this.offlineBackgroundFit = offlineBackgroundFit;
	}

	public MIWIRSWireFit getOfflineBackgroundCorrectedFit() {
		return offlineBackgroundCorrectedFit;
	}

	public void setOfflineBackgroundCorrectedFit(
			MIWIRSWireFit offlineBackgroundCorrectedFit) {
		this.offlineBackgroundCorrectedFit = offlineBackgroundCorrectedFit;
	}

	public double[] getWireValues() {
		return wireValues;
	}

	public void setWireValues(double[] wireValues) {
		this.wireValues = wireValues;
	}

	public double[] getWireScaledValues() {
		return wireScaledValues;
	}

	public void setWireScaledValues(double[] wireScaledValues) {
		this.wireScaledValues = wireScaledValues;
	}

	public double[] getWirePedestalCorrectedValues() {
		return wirePedestalCorrectedValues;
	}

	public void setWirePedestalCorrectedValues(
			double[] wirePedestalCorrectedValues) {
		this.wirePedestalCorrectedValues = wirePedestalCorrectedValues;
	}

	public double[] getWirePedestalCorrectedScaledValues() {
		return wirePedestalCorrectedScaledValues;
	}

	public void setWirePedestalCorrectedScaledValues(
			double[] wirePedestalCorrectedScaledValues) {
		this.wirePedestalCorrectedScaledValues = wirePedestalCorrectedScaledValues;
	}

	/**
	 * Considers the background-corrected, offline and online fits in that order and skips any
	 * whose status is not success. The first successful fit is taken, and a later one replaces it
	 * only if its normalized RMS error is strictly lower. Ties therefore keep the earlier fit:
	 * with errors 0.05, 0.03 and 0.03 the offline fit is returned. offlineBackgroundFit is never
	 * considered, and the result is null when none of the three succeeded.
	 */
	public MIWIRSWireFit getBestFit() {
		MIWIRSWireFit fit = null;
		if (MIWIRSWireFit.FIT_STATUS_SUCCESS == offlineBackgroundCorrectedFit
				.getStatus()) {
			if ((null == fit)
					|| (offlineBackgroundCorrectedFit.getNormalizedRMSError() < fit
							.getNormalizedRMSError())) {
				fit = offlineBackgroundCorrectedFit;
			}
		}
		if (MIWIRSWireFit.FIT_STATUS_SUCCESS == offlineFit.getStatus()) {
			if ((null == fit)
					|| (offlineFit.getNormalizedRMSError() < fit
							.getNormalizedRMSError())) {
				fit = offlineFit;
			}
		}
		if (MIWIRSWireFit.FIT_STATUS_SUCCESS == onlineFit.getStatus()) {
			if ((null == fit)
					|| (onlineFit.getNormalizedRMSError() < fit
							.getNormalizedRMSError())) {
				fit = onlineFit;
			}
		}
		return fit;
	}

}
