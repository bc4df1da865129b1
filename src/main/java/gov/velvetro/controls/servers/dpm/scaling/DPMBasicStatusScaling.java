/*
 * Defines the status-scaling contract for a DPMWhatDaq: a raw reading enters through one of the
 * scale methods, and the text, the status flags, the raw status and the extended text are read
 * from it. Each accessor's default throws an AcnetException, and each hasX default returns false,
 * so an implementation overrides only what it supports. The get factory builds
 * DPMBasicStatusScalingImpl.
 */
package gov.velvetro.controls.servers.dpm.scaling;

import gov.velvetro.controls.acnet.AcnetErrors;
import gov.velvetro.controls.daq.util.AcnetException;
import gov.velvetro.controls.servers.dpm.DPMWhatDaq;

public interface DPMBasicStatusScaling extends AcnetErrors {
    default void scale(final byte[] buf, final int offset) throws AcnetException {
        throw new AcnetException(-1778);
    }

    default void scale(final double value) throws AcnetException {
        throw new AcnetException(-1778);
    }

    default String textValue() throws AcnetException {
        throw new AcnetException(-1778);
    }

    /**
     * Check hasOn before isOn, because the default isOn throws rather than returning false; the
     * same pairing holds for ready, remote, positive and ramp.
     */
    default boolean hasOn() {
        return false;
    }

    default boolean isOn() throws AcnetException {
        throw new AcnetException(-1778);
    }

    default boolean hasReady() {
        return false;
    }

    default boolean isReady() throws AcnetException {
        throw new AcnetException(-1778);
    }

    default boolean hasRemote() {
        return false;
    }

    default boolean isRemote() throws AcnetException {
        throw new AcnetException(-1778);
    }

    default boolean hasPositive() {
        return false;
    }

    default boolean isPositive() throws AcnetException {
        throw new AcnetException(-1778);
    }

    default boolean hasRamp() {
        return false;
    }

    default boolean isRamp() throws AcnetException {
        throw new AcnetException(-1778);
    }

    default double rawStatus() throws AcnetException {
        throw new AcnetException(-1778);
    }

    default String[] extendedText() throws AcnetException {
        throw new AcnetException(-1778);
    }

    static DPMBasicStatusScaling get(final DPMWhatDaq daq) {
        // If the constructor throws any Exception, get returns an instance that keeps every
        // default, so get does not return null.
        try {
            return new DPMBasicStatusScalingImpl(daq);
        } catch (Exception ex) {
            // Fall back to a scaling that reports no status attributes
            return new DPMBasicStatusScaling() { };
        }
    }
}
