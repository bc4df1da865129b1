/*
 * Wraps one ControlFile and answers each query by calling the same method on it with the same
 * arguments, returning its result unchanged. It adds no caching, copying, checking or state of its
 * own beyond the wrapped reference. A subclass can override only the accessors it wants to change
 * and inherit plain forwarding for the rest, as ControlFileEmptyImpl does for the beam name.
 * Because every call goes straight through, the results (array contents, exceptions for bad
 * indexes, null values) are exactly those of the wrapped object.
 */
package gov.velvetro.controls.applications.autotune.controlfile;

import gov.velvetro.controls.applications.autotune.ControlFile;
import gov.velvetro.controls.applications.autotune.DeviceName;
import gov.velvetro.controls.applications.autotune.edit.model.Orientation;
import gov.velvetro.controls.base.util.Property;
import gov.velvetro.controls.daq.events.DataEvent;

import java.util.Date;

public class ControlFileDelegate
implements ControlFile
{
    /**
     * The single wrapped file that every method reads from; it is final, so the wrapper never
     * switches targets after construction.
     */
    private final ControlFile controlFile;

    /**
     * No null check is done here, so a null argument is accepted and only fails with a
     * NullPointerException on the first forwarded call.
     */
    public ControlFileDelegate(ControlFile controlFile)
    {
        this.controlFile = controlFile;
    }


    /**
     * Plain forwarding, but subclasses override this accessor to report a different beam name
     * while leaving the rest of the file untouched.
     */
    @Override
    public String getBeamName()
    {
        return controlFile.getBeamName();
    }

    /**
     * Header values such as id, file name, user, creation time, parent id and autogen flag all
     * pass through as the delegate produces them; a ControlFileEmpty delegate, for instance, gives
     * a fresh Date on each getCreateTime call.
     */
    @Override
    public int getFileId()
    {
        return controlFile.getFileId();
    }

    @Override
    public DataEvent getDataEvent()
    {
        return controlFile.getDataEvent();
    }

    @Override
    public String getFileName()
    {
        return controlFile.getFileName();
    }

    @Override
    public String getUserName()
    {
        return controlFile.getUserName();
    }

    @Override
    public Date getCreateTime()
    {
        return controlFile.getCreateTime();
    }

    @Override
    public int getParentId()
    {
        return controlFile.getParentId();
    }

    @Override
    public boolean getAutogen()
    {
        return controlFile.getAutogen();
    }

    /**
     * The returned array reference comes from the delegate with no copy made here, so whether
     * changes to it reach the wrapped file depends on the delegate.
     */
    @Override
    public double[][] getMatrix()
    {
        return controlFile.getMatrix();
    }

    /**
     * Row and column go to the delegate untouched; bounds checks are left to it, so wrapping
     * ControlFileEmpty makes this throw ArrayIndexOutOfBoundsException for any pair, even (0, 0).
     */
    @Override
    public double getMatrix(int row, int column)
    {
        return controlFile.getMatrix(row, column);
    }

    /**
     * Returns the delegate's inverse as is; nothing here ties it to getMatrix, so any consistency
     * between the two is the delegate's rule.
     */
    @Override
    public double[][] getInverseMatrix()
    {
        return controlFile.getInverseMatrix();
    }

    @Override
    public double getInverseMatrix(int row, int column)
    {
        return controlFile.getInverseMatrix(row, column);
    }


    /**
     * The aux group (count, names, properties, lengths, offsets, lower and upper limits) forwards
     * one-for-one, so the delegate alone decides whether the count matches each array's length.
     */
    @Override
    public int getAuxCt()
    {
        return controlFile.getAuxCt();
    }

    /**
     * Indexed forms pass the index through unchanged; a negative or too large index fails only in
     * the way the delegate fails.
     */
    @Override
    public DeviceName getAuxNames(int index)
    {
        return controlFile.getAuxNames(index);
    }

    @Override
    public DeviceName[] getAuxNames()
    {
        return controlFile.getAuxNames();
    }

    @Override
    public Property getAuxProperties(int index)
    {
        return controlFile.getAuxProperties(index);
    }

    @Override
    public Property[] getAuxProperties()
    {
        return controlFile.getAuxProperties();
    }

    @Override
    public int getAuxLengths(int index)
    {
        return controlFile.getAuxLengths(index);
    }

    @Override
    public int[] getAuxLengths()
    {
        return controlFile.getAuxLengths();
    }

    @Override
    public int getAuxOffsets(int index)
    {
        return controlFile.getAuxOffsets(index);
    }

    @Override
    public int[] getAuxOffsets()
    {
        return controlFile.getAuxOffsets();
    }

    /**
     * Lower and upper limits are two separate calls to the delegate; nothing here pairs or orders
     * them.
     */
    @Override
    public double getAuxLowerLimits(int index)
    {
        return controlFile.getAuxLowerLimits(index);
    }

    @Override
    public double[] getAuxLowerLimits()
    {
        return controlFile.getAuxLowerLimits();
    }

    @Override
    public double getAuxUpperLimits(int index)
    {
        return controlFile.getAuxUpperLimits(index);
    }

    @Override
    public double[] getAuxUpperLimits()
    {
        return controlFile.getAuxUpperLimits();
    }


    /**
     * The trim group forwards count, names, properties, lengths, offsets, limits and orientations
     * to the wrapped file in the same way.
     */
    @Override
    public int getTrimCt()
    {
        return controlFile.getTrimCt();
    }

    /**
     * Orientation-filtered overloads hand the Orientation through unchanged, null included, and
     * leave the filtering to the delegate.
     */
    @Override
    public int getTrimCt(Orientation orientation)
    {
        return controlFile.getTrimCt(orientation);
    }

    @Override
    public DeviceName getTrimNames(int index)
    {
        return controlFile.getTrimNames(index);
    }

    @Override
    public DeviceName[] getTrimNames()
    {
        return controlFile.getTrimNames();
    }

    /**
     * The orientation plus index form is forwarded as a pair; the index here is whatever the
     * delegate treats it as, with no mapping done in this class.
     */
    @Override
    public DeviceName getTrimNames(Orientation orientation, int index)
    {
        return controlFile.getTrimNames(orientation, index);
    }

    @Override
    public DeviceName[] getTrimNames(Orientation orientation)
    {
        return controlFile.getTrimNames(orientation);
    }

    @Override
    public Property getTrimProperties(int index)
    {
        return controlFile.getTrimProperties(index);
    }

    @Override
    public Property[] getTrimProperties()
    {
        return controlFile.getTrimProperties();
    }

    @Override
    public int getTrimLengths(int index)
    {
        return controlFile.getTrimLengths(index);
    }

    @Override
    public int[] getTrimLengths()
    {
        return controlFile.getTrimLengths();
    }

    @Override
    public int getTrimOffsets(int index)
    {
        return controlFile.getTrimOffsets(index);
    }

    @Override
    public int[] getTrimOffsets()
    {
        return controlFile.getTrimOffsets();
    }

    @Override
    public double getTrimLimits(int index)
    {
        return controlFile.getTrimLimits(index);
    }

    @Override
    public double[] getTrimLimits()
    {
        return controlFile.getTrimLimits();
    }

    @Override
    public double getTrimLimits(Orientation orientation, int index)
    {
        return controlFile.getTrimLimits(orientation, index);
    }

    @Override
    public double[] getTrimLimits(Orientation orientation)
    {
        return controlFile.getTrimLimits(orientation);
    }

    @Override
    public Orientation getTrimOrientations(int index)
    {
        return controlFile.getTrimOrientations(index);
    }

    @Override
    public Orientation[] getTrimOrientations()
    {
        return controlFile.getTrimOrientations();
    }


    /**
     * The BPM group forwards count, names, properties, lengths, offsets, nominals, tolerances,
     * inner tolerances, limits, convergences and orientations.
     */
    @Override
    public int getBpmCt()
    {
        return controlFile.getBpmCt();
    }

    @Override
    public int getBpmCt(Orientation orientation)
    {
        return controlFile.getBpmCt(orientation);
    }

    @Override
    public DeviceName getBpmNames(int index)
    {
        return controlFile.getBpmNames(index);
    }

    @Override
    public DeviceName[] getBpmNames()
    {
        return controlFile.getBpmNames();
    }

    @Override
    public DeviceName getBpmNames(Orientation orientation, int index)
    {
        return controlFile.getBpmNames(orientation, index);
    }

    @Override
    public DeviceName[] getBpmNames(Orientation orientation)
    {
        return controlFile.getBpmNames(orientation);
    }

    @Override
    public Property getBpmProperties(int index)
    {
        return controlFile.getBpmProperties(index);
    }

    @Override
    public Property[] getBpmProperties()
    {
        return controlFile.getBpmProperties();
    }

    @Override
    public int getBpmLengths(int index)
    {
        return controlFile.getBpmLengths(index);
    }

    @Override
    public int[] getBpmLengths()
    {
        return controlFile.getBpmLengths();
    }

    @Override
    public int getBpmOffsets(int index)
    {
        return controlFile.getBpmOffsets(index);
    }

    @Override
    public int[] getBpmOffsets()
    {
        return controlFile.getBpmOffsets();
    }

    @Override
    public double getBpmNominals(int index)
    {
        return controlFile.getBpmNominals(index);
    }

    @Override
    public double[] getBpmNominals()
    {
        return controlFile.getBpmNominals();
    }

    /**
     * Like the other orientation overloads, the Orientation and index pair reach the delegate as
     * given.
     */
    @Override
    public double getBpmNominals(Orientation orientation, int index)
    {
        return controlFile.getBpmNominals(orientation, index);
    }

    @Override
    public double[] getBpmNominals(Orientation orientation)
    {
        return controlFile.getBpmNominals(orientation);
    }

    @Override
    public double getBpmTolerances(int index)
    {
        return controlFile.getBpmTolerances(index);
    }

    @Override
    public double[] getBpmTolerances()
    {
        return controlFile.getBpmTolerances();
    }

    @Override
    public double getBpmTolerances(Orientation orientation, int index)
    {
        return controlFile.getBpmTolerances(orientation, index);
    }

    @Override
    public double[] getBpmTolerances(Orientation orientation)
    {
        return controlFile.getBpmTolerances(orientation);
    }

    @Override
    public double getBpmInnerTols(int index)
    {
        return controlFile.getBpmInnerTols(index);
    }

    @Override
    public double[] getBpmInnerTols()
    {
        return controlFile.getBpmInnerTols();
    }

    @Override
    public double getBpmInnerTols(Orientation orientation, int index)
    {
        return controlFile.getBpmInnerTols(orientation, index);
    }

    @Override
    public double[] getBpmInnerTols(Orientation orientation)
    {
        return controlFile.getBpmInnerTols(orientation);
    }

    @Override
    public double getBpmLimits(int index)
    {
        return controlFile.getBpmLimits(index);
    }

    @Override
    public double[] getBpmLimits()
    {
        return controlFile.getBpmLimits();
    }

    @Override
    public double getBpmLimits(Orientation orientation, int index)
    {
        return controlFile.getBpmLimits(orientation, index);
    }

    @Override
    public double[] getBpmLimits(Orientation orientation)
    {
        return controlFile.getBpmLimits(orientation);
    }

    /**
     * Convergences and orientations have only the unfiltered and index forms here, with no
     * Orientation overload, so callers wanting one orientation must filter themselves.
     */
    @Override
    public double getBpmConvergences(int index)
    {
        return controlFile.getBpmConvergences(index);
    }

    @Override
    public double[] getBpmConvergences()
    {
        return controlFile.getBpmConvergences();
    }

    @Override
    public Orientation getBpmOrientations(int index)
    {
        return controlFile.getBpmOrientations(index);
    }

    @Override
    public Orientation[] getBpmOrientations()
    {
        return controlFile.getBpmOrientations();
    }


    /**
     * The intensity group forwards count, names, properties, lengths, offsets and limits, with
     * orientation overloads for names and limits only.
     */
    @Override
    public int getIntensityCt()
    {
        return controlFile.getIntensityCt();
    }

    @Override
    public DeviceName getIntensityNames(int index)
    {
        return controlFile.getIntensityNames(index);
    }

    @Override
    public DeviceName[] getIntensityNames()
    {
        return controlFile.getIntensityNames();
    }

    @Override
    public DeviceName getIntensityNames(Orientation orientation, int index)
    {
        return controlFile.getIntensityNames(orientation, index);
    }

    @Override
    public DeviceName[] getIntensityNames(Orientation orientation)
    {
        return controlFile.getIntensityNames(orientation);
    }

    @Override
    public Property getIntensityProperties(int index)
    {
        return controlFile.getIntensityProperties(index);
    }

    @Override
    public Property[] getIntensityProperties()
    {
        return controlFile.getIntensityProperties();
    }

    @Override
    public int getIntensityLengths(int index)
    {
        return controlFile.getIntensityLengths(index);
    }

    @Override
    public int[] getIntensityLengths()
    {
        return controlFile.getIntensityLengths();
    }

    @Override
    public int getIntensityOffsets(int index)
    {
        return controlFile.getIntensityOffsets(index);
    }

    @Override
    public int[] getIntensityOffsets()
    {
        return controlFile.getIntensityOffsets();
    }

    @Override
    public double getIntensityLimits(int index)
    {
        return controlFile.getIntensityLimits(index);
    }

    @Override
    public double[] getIntensityLimits()
    {
        return controlFile.getIntensityLimits();
    }

    @Override
    public double getIntensityLimits(Orientation orientation, int index)
    {
        return controlFile.getIntensityLimits(orientation, index);
    }

    @Override
    public double[] getIntensityLimits(Orientation orientation)
    {
        return controlFile.getIntensityLimits(orientation);
    }

    /**
     * Forwarding toString makes the wrapper print the same text as the wrapped file, for example
     * "Empty Control File" when it wraps ControlFileEmpty.
     */
    @Override
    public String toString()
    {
        return controlFile.toString();
    }
}
