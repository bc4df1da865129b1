/*
 * Read-only description of a control file identified by beam and file IDs. It exposes metadata, a
 * Jama Matrix and four device groups: aux, trim, BPM and intensity. Each group has a count getter
 * and, for each attribute, a pair of accessors: one taking an index i and one returning the whole
 * array.
 */
package gov.velvetro.controls.webapps.autotune;

import Jama.Matrix;

import gov.velvetro.controls.base.util.Property;
import gov.velvetro.controls.daq.events.DataEvent;

import java.util.Date;

public interface ControlFile {
    /**
     * Beam ID and file ID together form the key under which ControlFileFactory caches instances.
     */
    public int getBeamId();
    public int getFileId();

    public DataEvent getDataEvent();

    public String getFileName();

    public String getUserName();
    public Date getCreateTime();
    public int getParentId();

    public boolean getAutogen();

    public Matrix getMatrix();
    /**
     * Element-level counterpart of getMatrix, taking two indexes.
     */
    public double getMatrix(int i, int j);

    public int getAuxCt();
    public DeviceName getAuxNames(int i);
    public DeviceName[] getAuxNames();
    public Property getAuxProperties(int i);
    public Property[] getAuxProperties();
    public int getAuxLengths(int i);
    public int[] getAuxLengths();
    public int getAuxOffsets(int i);
    public int[] getAuxOffsets();
    /**
     * Aux is the only group with separate lower and upper limits; trim, BPM and intensity expose a
     * single limit per index.
     */
    public double getAuxLowerLimits(int i);
    public double[] getAuxLowerLimits();
    public double getAuxUpperLimits(int i);
    public double[] getAuxUpperLimits();

    public int getTrimCt();
    public DeviceName getTrimNames(int i);
    public DeviceName[] getTrimNames();
    public Property getTrimProperties(int i);
    public Property[] getTrimProperties();
    public int getTrimLengths(int i);
    public int[] getTrimLengths();
    public int getTrimOffsets(int i);
    public int[] getTrimOffsets();
    public double getTrimLimits(int i);
    public double[] getTrimLimits();
    /**
     * Trim and BPM are the only groups that carry an Orientation per device.
     */
    public Orientation getTrimOrientations(int i);
    public Orientation[] getTrimOrientations();

    public int getBpmCt();
    public DeviceName getBpmNames(int i);
    public DeviceName[] getBpmNames();
    public Property getBpmProperties(int i);
    public Property[] getBpmProperties();
    public int getBpmLengths(int i);
    public int[] getBpmLengths();
    public int getBpmOffsets(int i);
    public int[] getBpmOffsets();
    /**
     * Beyond the name, property, length, offset and limit common to the groups, BPM adds nominal,
     * tolerance, inner tolerance and convergence values.
     */
    public double getBpmNominals(int i);
    public double[] getBpmNominals();
    public double getBpmTolerances(int i);
    public double[] getBpmTolerances();
    public double getBpmInnerTols(int i);
    public double[] getBpmInnerTols();
    public double getBpmLimits(int i);
    public double[] getBpmLimits();
    public double getBpmConvergences(int i);
    public double[] getBpmConvergences();
    public Orientation getBpmOrientations(int i);
    public Orientation[] getBpmOrientations();

    public int getIntensityCt();
    /**
     * Intensity is the only group with a per-index has-check.
     */
    public boolean hasIntensity(int i);
    public DeviceName getIntensityNames(int i);
    public DeviceName[] getIntensityNames();
    public Property getIntensityProperties(int i);
    public Property[] getIntensityProperties();
    public int getIntensityLengths(int i);
    public int[] getIntensityLengths();
    public int getIntensityOffsets(int i);
    public int[] getIntensityOffsets();
    public double getIntensityLimits(int i);
    public double[] getIntensityLimits();
}
