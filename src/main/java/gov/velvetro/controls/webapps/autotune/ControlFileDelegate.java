/*
 * Implements ControlFile by forwarding every call to a wrapped ControlFile, with no caching,
 * checks or conversion. Each accessor, including toString, returns exactly what the wrapped
 * instance returns. Array results, and any exceptions for bad indexes, therefore come from the
 * wrapped file. Because the class is not final, a subclass can override selected accessors and
 * inherit forwarding for the rest.
 */
package gov.velvetro.controls.webapps.autotune;

import Jama.Matrix;

import gov.velvetro.controls.base.util.Property;
import gov.velvetro.controls.daq.events.DataEvent;

import java.util.Date;

public class ControlFileDelegate implements ControlFile {
    /**
     * Set once, and read by every accessor at call time. A null passed to the constructor is not
     * rejected there; it fails only when an accessor is first called.
     */
    private final ControlFile controlFile;

    public ControlFileDelegate(ControlFile controlFile) {
        this.controlFile = controlFile;
    }

    /**
     * The metadata accessors below return the wrapped values directly. getFileId and getBeamId
     * here together make up ControlFileFactory's cache key.
     */
    public int getFileId() {
        return controlFile.getFileId();
    }

    public int getBeamId() {
        return controlFile.getBeamId();
    }

    public String getFileName() {
        return controlFile.getFileName();
    }

    public Date getCreateTime() {
        return controlFile.getCreateTime();
    }

    public String getUserName() {
        return controlFile.getUserName();
    }

    public DataEvent getDataEvent() {
        return controlFile.getDataEvent();
    }

    public boolean getAutogen() {
        return controlFile.getAutogen();
    }

    public int getParentId() {
        return controlFile.getParentId();
    }

    /**
     * The Matrix reference is returned as received. Whether callers share it with the wrapped file
     * or get a copy is decided by the wrapped file.
     */
    public Matrix getMatrix() {
        return controlFile.getMatrix();
    }

    public double getMatrix(int i, int j) {
        return controlFile.getMatrix(i, j);
    }

    /**
     * In the aux group, each attribute has an indexed form and an array form, both forwarded. The
     * index i is passed through without any range check here.
     */
    public int getAuxCt() {
        return controlFile.getAuxCt();
    }

    public DeviceName getAuxNames(int i) {
        return controlFile.getAuxNames(i);
    }

    public DeviceName[] getAuxNames() {
        return controlFile.getAuxNames();
    }

    public Property getAuxProperties(int i) {
        return controlFile.getAuxProperties(i);
    }

    public Property[] getAuxProperties() {
        return controlFile.getAuxProperties();
    }

    public int getAuxLengths(int i) {
        return controlFile.getAuxLengths(i);
    }

    public int[] getAuxLengths() {
        return controlFile.getAuxLengths();
    }

    public int getAuxOffsets(int i) {
        return controlFile.getAuxOffsets(i);
    }

    public int[] getAuxOffsets() {
        return controlFile.getAuxOffsets();
    }

    /**
     * Aux keeps separate lower and upper limits, and both are forwarded unchanged.
     */
    public double getAuxLowerLimits(int i) {
        return controlFile.getAuxLowerLimits(i);
    }

    public double[] getAuxLowerLimits() {
        return controlFile.getAuxLowerLimits();
    }

    public double getAuxUpperLimits(int i) {
        return controlFile.getAuxUpperLimits(i);
    }

    public double[] getAuxUpperLimits() {
        return controlFile.getAuxUpperLimits();
    }

    /**
     * The trim group is forwarded the same way, including its single limit and its Orientation
     * accessors.
     */
    public int getTrimCt() {
        return controlFile.getTrimCt();
    }

    public DeviceName getTrimNames(int i) {
        return controlFile.getTrimNames(i);
    }

    public DeviceName[] getTrimNames() {
        return controlFile.getTrimNames();
    }

    public Property getTrimProperties(int i) {
        return controlFile.getTrimProperties(i);
    }

    public Property[] getTrimProperties() {
        return controlFile.getTrimProperties();
    }

    public int getTrimLengths(int i) {
        return controlFile.getTrimLengths(i);
    }

    public int[] getTrimLengths() {
        return controlFile.getTrimLengths();
    }

    public int getTrimOffsets(int i) {
        return controlFile.getTrimOffsets(i);
    }

    public int[] getTrimOffsets() {
        return controlFile.getTrimOffsets();
    }

    public double getTrimLimits(int i) {
        return controlFile.getTrimLimits(i);
    }

    public double[] getTrimLimits() {
        return controlFile.getTrimLimits();
    }

    public Orientation getTrimOrientations(int i) {
        return controlFile.getTrimOrientations(i);
    }

    public Orientation[] getTrimOrientations() {
        return controlFile.getTrimOrientations();
    }

    /**
     * The BPM group is the widest, adding nominals, tolerances, inner tolerances and convergences
     * to the common attributes, each forwarded.
     */
    public int getBpmCt() {
        return controlFile.getBpmCt();
    }

    public DeviceName getBpmNames(int i) {
        return controlFile.getBpmNames(i);
    }

    public DeviceName[] getBpmNames() {
        return controlFile.getBpmNames();
    }

    public Property getBpmProperties(int i) {
        return controlFile.getBpmProperties(i);
    }

    public Property[] getBpmProperties() {
        return controlFile.getBpmProperties();
    }

    public int getBpmLengths(int i) {
        return controlFile.getBpmLengths(i);
    }

    public int[] getBpmLengths() {
        return controlFile.getBpmLengths();
    }

    public int getBpmOffsets(int i) {
        return controlFile.getBpmOffsets(i);
    }

    public int[] getBpmOffsets() {
        return controlFile.getBpmOffsets();
    }

    public double getBpmNominals(int i) {
        return controlFile.getBpmNominals(i);
    }

    public double[] getBpmNominals() {
        return controlFile.getBpmNominals();
    }

    public double getBpmTolerances(int i) {
        return controlFile.getBpmTolerances(i);
    }

    public double[] getBpmTolerances() {
        return controlFile.getBpmTolerances();
    }

    public double getBpmInnerTols(int i) {
        return controlFile.getBpmInnerTols(i);
    }

    public double[] getBpmInnerTols() {
        return controlFile.getBpmInnerTols();
    }

    public double getBpmLimits(int i) {
        return controlFile.getBpmLimits(i);
    }

    public double[] getBpmLimits() {
        return controlFile.getBpmLimits();
    }

    public double getBpmConvergences(int i) {
        return controlFile.getBpmConvergences(i);
    }

    public double[] getBpmConvergences() {
        return controlFile.getBpmConvergences();
    }

    public Orientation getBpmOrientations(int i) {
        return controlFile.getBpmOrientations(i);
    }

    public Orientation[] getBpmOrientations() {
        return controlFile.getBpmOrientations();
    }

    /**
     * In the intensity group, hasIntensity(i) is forwarded too, so what counts as present is
     * decided by the wrapped file.
     */
    public int getIntensityCt() {
        return controlFile.getIntensityCt();
    }

    public boolean hasIntensity(int i) {
        return controlFile.hasIntensity(i);
    }

    public DeviceName getIntensityNames(int i) {
        return controlFile.getIntensityNames(i);
    }

    public DeviceName[] getIntensityNames() {
        return controlFile.getIntensityNames();
    }

    public Property getIntensityProperties(int i) {
        return controlFile.getIntensityProperties(i);
    }

    public Property[] getIntensityProperties() {
        return controlFile.getIntensityProperties();
    }

    public int getIntensityLengths(int i) {
        return controlFile.getIntensityLengths(i);
    }

    public int[] getIntensityLengths() {
        return controlFile.getIntensityLengths();
    }

    public int getIntensityOffsets(int i) {
        return controlFile.getIntensityOffsets(i);
    }

    public int[] getIntensityOffsets() {
        return controlFile.getIntensityOffsets();
    }

    public double getIntensityLimits(int i) {
        return controlFile.getIntensityLimits(i);
    }

    public double[] getIntensityLimits() {
        return controlFile.getIntensityLimits();
    }

    /**
     * toString also forwards, so log output names the wrapped file rather than this wrapper.
     */
    public String toString() {
        return controlFile.toString();
    }
}
