/*
 * Holds per-plane settings as a serializable bean: wire count, spacing and centre, per-wire
 * pedestals and masks, which axis the plane measures, its channel index, switches for pedestal
 * correction and offline fits, and limits for those fits. Field initializers run in declaration
 * order, so the centre and both arrays are derived from the default count of 48 when the object is
 * built. getWirePlaneString turns the plane code into a label.
 */
package gov.velvetro.controls.daq.oac.clients.miwirs;

import java.io.Serializable;
import java.util.Arrays;

public class MIWIRSWirePlaneConfiguration implements Serializable {

	public static final int WIRE_PLANE_HORIZONTAL = 0;
	public static final int WIRE_PLANE_VERTICAL = 1;
	/**
	 * The iteration limit default further down is also 1000 but is a separate literal, so changing
	 * this constant does not change that default.
	 */
	public static final int MAXIMUM_OFFLINE_FITS_ITERATIONS = 1000;
	public static final double MINIMUM_OFFLINE_FITS_INTEGRAL = 5000;

	/**
	 * wireCount has to be declared before wiresCenter and the arrays, because their initializers
	 * read it. With 48 wires the centre is (48 - 1) / 2.0 = 23.5, midway between indices 0 and 47.
	 */
	private int wireCount = 48;
	private int wireChannelIndex;
	private double wireSpacing = 1;
	private double wiresCenter = (wireCount - 1) / 2.0;
	/**
	 * Pedestals and masks start with one entry per wire. Java already fills new arrays with 0 and
	 * false, and the constructor sets the same values again explicitly.
	 */
	private double[] wirePedestals = new double[wireCount];
	private boolean[] wireMasks = new boolean[wireCount];
	private int wirePlane = WIRE_PLANE_HORIZONTAL;
	private boolean isOfflineFitsBackgroundCorrectionEnabled = true;
	private boolean isPedestalCorrectionEnabled = true;
	private boolean isOfflineFitsEnabled = true;

	private int maximumOfflineFitsIterations = 1000;
	private double minimumOfflineFitsIntegral = MINIMUM_OFFLINE_FITS_INTEGRAL;
	private double minimumOfflineBackgroundFitSigmaCutoff = 3;

	public MIWIRSWirePlaneConfiguration() {
		Arrays.fill(wirePedestals, 0);
		Arrays.fill(wireMasks, false);
	}

	public int getWireCount() {
		return wireCount;
	}

	/**
	 * Changes only the count. wiresCenter and the pedestal and mask arrays keep the values derived
	 * from the count at construction; they change only through their own setters.
	 */
	public void setWireCount(int wireCount) {
		this.wireCount = wireCount;
	}

	public double getWireSpacing() {
		return wireSpacing;
	}

	public void setWireSpacing(double wireSpacing) {
		this.wireSpacing = wireSpacing;
	}

	public double getWiresCenter() {
		return wiresCenter;
	}

	public void setWiresCenter(double wiresCenter) {
		this.wiresCenter = wiresCenter;
	}

	/**
	 * Returns the stored array itself, so writing into it changes this configuration. getWireMasks
	 * behaves the same way, and both setters keep the caller's array rather than a copy.
	 */
	public double[] getWirePedestals() {
		return wirePedestals;
	}

	public void setWirePedestals(double[] wirePedestals) {
		this.wirePedestals = wirePedestals;
	}

	public int getWirePlane() {
		return wirePlane;
	}

	public void setWirePlane(int wirePlane) {
		this.wirePlane = wirePlane;
	}

	public boolean isOfflineFitsBackgroundCorrectionEnabled() {
		return isOfflineFitsBackgroundCorrectionEnabled;
	}

	public void setOfflineFitsBackgroundCorrectionEnabled(
			boolean isOfflineFitsBackgroundCorrectionEnabled) {
		this.isOfflineFitsBackgroundCorrectionEnabled = isOfflineFitsBackgroundCorrectionEnabled;
	}

	public boolean isPedestalCorrectionEnabled() {
		return isPedestalCorrectionEnabled;
	}

	public void setPedestalCorrectionEnabled(boolean isPedestalCorrectionEnabled) {
		this.isPedestalCorrectionEnabled = isPedestalCorrectionEnabled;
	}

	public boolean isOfflineFitsEnabled() {
		return isOfflineFitsEnabled;
	}

	public void setOfflineFitsEnabled(boolean isOfflineFitEnabled) {
		this.isOfflineFitsEnabled = isOfflineFitEnabled;
	}

	public int getMaximumOfflineFitsIterations() {
		return maximumOfflineFitsIterations;
	}

	public void setMaximumOfflineFitsIterations(
			int maximumOfflineFitIterations) {
		this.maximumOfflineFitsIterations = maximumOfflineFitIterations;
	}

	public double getMinimumOfflineFitsIntegral() {
		return minimumOfflineFitsIntegral;
	}

	public void setMinimumOfflineFitsIntegral(
			double minimumOfflineFitIntegral) {
		this.minimumOfflineFitsIntegral = minimumOfflineFitIntegral;
	}

	/**
	 * Returns null for any code other than the two plane constants.
	 */
	public static String getWirePlaneString(int wirePlane) {
		switch (wirePlane) {
		case WIRE_PLANE_HORIZONTAL:
			return "Horizontal";
		case WIRE_PLANE_VERTICAL:
			return "Vertical";
		default:
			return null;
		}
	}

	public int getWireChannelIndex() {
		return wireChannelIndex;
	}

	public void setWireChannelIndex(int wireChannelIndex) {
		this.wireChannelIndex = wireChannelIndex;
	}

	public double getMinimumOfflineBackgroundFitSigmaCutoff() {
		return minimumOfflineBackgroundFitSigmaCutoff;
	}

	public void setMinimumOfflineBackgroundFitSigmaCutoff(
			double minimumOfflineBackgroundFitSigmaCutoff) {
		this.minimumOfflineBackgroundFitSigmaCutoff = minimumOfflineBackgroundFitSigmaCutoff;
	}

	public boolean[] getWireMasks() {
		return wireMasks;
	}

	public void setWireMasks(boolean[] wireMasks) {
		this.wireMasks = wireMasks;
	}

}
