/*
 * A ControlFile that holds no devices and no data, so code can run against a valid object when
 * there is no real file. Every count returns 0, every array accessor returns a new zero-length
 * array, and every indexed accessor throws ArrayIndexOutOfBoundsException carrying its first index
 * argument. Loops bounded by a count or an array length therefore run zero times, and any direct
 * index access fails. Header values are fixed: beam name and data event are null, file name is an
 * empty string, ids are 0 and autogen is false. Only the user name and creation time are read from
 * outside at call time.
 */
package gov.velvetro.controls.applications.autotune.controlfile;

import gov.velvetro.controls.applications.autotune.ControlFile;
import gov.velvetro.controls.applications.autotune.DeviceName;
import gov.velvetro.controls.applications.autotune.edit.model.Orientation;
import gov.velvetro.controls.base.util.Property;
import gov.velvetro.controls.daq.events.DataEvent;

import java.util.Date;

public class ControlFileEmpty
implements ControlFile
{
    /**
     * The class has no fields, so every instance behaves the same and one can be shared or a new
     * one made freely.
     */
    public ControlFileEmpty()
    {
    }

    @Override
    public String getBeamName()
    {
        // Callers must accept a null beam name here; ControlFileEmptyImpl wraps this class to
        // supply a real one.
        return null;
    }

    @Override
    public int getFileId()
    {
        // File id 0 and parent id 0 are the only id values this file ever reports.
        return 0;
    }

    @Override
    public DataEvent getDataEvent()
    {
        return null;
    }

    @Override
    public String getFileName()
    {
        // An empty string rather than null, so string operations on the file name do not need a
        // null check.
        return "";
    }

    @Override
    public String getUserName()
    {
        // Reads the autotune.user system property on each call and trims surrounding spaces, so "
        // ops " becomes "ops"; if the property is not set, getProperty returns null and the trim
        // call throws NullPointerException.
        return System.getProperty("autotune.user").trim();
    }

    @Override
    public Date getCreateTime()
    {
        // A new Date from the current clock on each call, so two calls return different times and
        // the value is not fixed per instance.
        return new Date();
    }

    @Override
    public int getParentId()
    {
        return 0;
    }

    @Override
    public boolean getAutogen()
    {
        return false;
    }

    @Override
    public double[][] getMatrix()
    {
        // Zero rows, so matrix.length is 0 and matrix[0] would throw.
        return new double[0][];
    }

    @Override
    public double getMatrix(int index, int index2)
    {
        // Throws for every row and column pair, since there are no entries; only the row index
        // goes into the exception, and the column is ignored.
        throw new ArrayIndexOutOfBoundsException(index);
    }

    @Override
    public double[][] getInverseMatrix()
    {
        return new double[0][];
    }

    @Override
    public double getInverseMatrix(int index, int index2)
    {
        throw new ArrayIndexOutOfBoundsException(index);
    }

    /**
     * A count of 0 matches the zero-length arrays below, so code that loops to getAuxCt() never
     * reaches the throwing indexed accessors.
     */
    @Override
    public int getAuxCt()
    {
        return 0;
    }

    /**
     * Every index throws, 0 included, because the aux arrays are empty; the index given becomes
     * the exception's detail.
     */
    @Override
    public DeviceName getAuxNames(int index)
    {
        throw new ArrayIndexOutOfBoundsException(index);
    }

    @Override
    public DeviceName[] getAuxNames()
    {
        return new DeviceName[0];
    }

    @Override
    public Property getAuxProperties(int index)
    {
        throw new ArrayIndexOutOfBoundsException(index);
    }

    @Override
    public Property[] getAuxProperties()
    {
        return new Property[0];
    }

    @Override
    public int getAuxLengths(int index)
    {
        throw new ArrayIndexOutOfBoundsException(index);
    }

    @Override
    public int[] getAuxLengths()
    {
        return new int[0];
    }

    @Override
    public int getAuxOffsets(int index)
    {
        throw new ArrayIndexOutOfBoundsException(index);
    }

    @Override
    public int[] getAuxOffsets()
    {
        return new int[0];
    }

    @Override
    public double getAuxLowerLimits(int index)
    {
        throw new ArrayIndexOutOfBoundsException(index);
    }

    @Override
    public double[] getAuxLowerLimits()
    {
        return new double[0];
    }

    @Override
    public double getAuxUpperLimits(int index)
    {
        throw new ArrayIndexOutOfBoundsException(index);
    }

    @Override
    public double[] getAuxUpperLimits()
    {
        return new double[0];
    }

    /**
     * Zero trims in total and, in the overload below, for any orientation, null included.
     */
    @Override
    public int getTrimCt()
    {
        return 0;
    }

    @Override
    public int getTrimCt(Orientation orientation)
    {
        return 0;
    }

    @Override
    public DeviceName getTrimNames(int index)
    {
        throw new ArrayIndexOutOfBoundsException(index);
    }

    @Override
    public DeviceName[] getTrimNames()
    {
        return new DeviceName[0];
    }

    /**
     * The orientation is ignored and only the index is reported in the exception.
     */
    @Override
    public DeviceName getTrimNames(Orientation orientation, int index)
    {
        throw new ArrayIndexOutOfBoundsException(index);
    }

    /**
     * A new empty array for any orientation, so the filtered and unfiltered lists agree at length
     * 0.
     */
    @Override
    public DeviceName[] getTrimNames(Orientation orientation)
    {
        return new DeviceName[0];
    }

    @Override
    public Property getTrimProperties(int index)
    {
        throw new ArrayIndexOutOfBoundsException(index);
    }

    @Override
    public Property[] getTrimProperties()
    {
        return new Property[0];
    }

    @Override
    public int getTrimLengths(int index)
    {
        throw new ArrayIndexOutOfBoundsException(index);
    }

    @Override
    public int[] getTrimLengths()
    {
        return new int[0];
    }

    @Override
    public int getTrimOffsets(int index)
    {
        throw new ArrayIndexOutOfBoundsException(index);
    }

    @Override
    public int[] getTrimOffsets()
    {
        return new int[0];
    }


    @Override
    public double getTrimLimits(int index)
    {
        throw new ArrayIndexOutOfBoundsException(index);
    }

    @Override
    public double[] getTrimLimits()
    {
        return new double[0];
    }

    @Override
    public double getTrimLimits(Orientation orientation, int index)
    {
        throw new ArrayIndexOutOfBoundsException(index);
    }

    @Override
    public double[] getTrimLimits(Orientation orientation)
    {
        return new double[0];
    }

    @Override
    public Orientation getTrimOrientations(int index)
    {
        throw new ArrayIndexOutOfBoundsException(index);
    }

    @Override
    public Orientation[] getTrimOrientations()
    {
        return new Orientation[0];
    }


    /**
     * Zero BPMs overall and for each orientation, which keeps every BPM array below at length 0.
     */
    @Override
    public int getBpmCt()
    {
        return 0;
    }

    @Override
    public int getBpmCt(Orientation orientation)
    {
        return 0;
    }

    @Override
    public DeviceName getBpmNames(int index)
    {
        throw new ArrayIndexOutOfBoundsException(index);
    }

    @Override
    public DeviceName[] getBpmNames()
    {
        return new DeviceName[0];
    }

    @Override
    public DeviceName getBpmNames(Orientation orientation, int index)
    {
        throw new ArrayIndexOutOfBoundsException(index);
    }

    @Override
    public DeviceName[] getBpmNames(Orientation orientation)
    {
        return new DeviceName[0];
    }

    @Override
    public Property getBpmProperties(int index)
    {
        throw new ArrayIndexOutOfBoundsException(index);
    }

    @Override
    public Property[] getBpmProperties()
    {
        return new Property[0];
    }

    @Override
    public int getBpmLengths(int index)
    {
        throw new ArrayIndexOutOfBoundsException(index);
    }

    @Override
    public int[] getBpmLengths()
    {
        return new int[0];
    }

    @Override
    public int getBpmOffsets(int index)
    {
        throw new ArrayIndexOutOfBoundsException(index);
    }

    @Override
    public int[] getBpmOffsets()
    {
        return new int[0];
    }

    @Override
    public double getBpmNominals(int index)
    {
        throw new ArrayIndexOutOfBoundsException(index);
    }

    @Override
    public double[] getBpmNominals()
    {
        return new double[0];
    }

    /**
     * As with the other two-argument forms, no orientation leads to data; the call always throws
     * with the given index.
     */
    @Override
    public double getBpmNominals(Orientation orientation, int index)
    {
        throw new ArrayIndexOutOfBoundsException(index);
    }

    @Override
    public double[] getBpmNominals(Orientation orientation)
    {
        return new double[0];
    }

    @Override
    public double getBpmTolerances(int index)
    {
        throw new ArrayIndexOutOfBoundsException(index);
    }

    @Override
    public double[] getBpmTolerances()
    {
        return new double[0];
    }

    @Override
    public double getBpmTolerances(Orientation orientation, int index)
    {
        throw new ArrayIndexOutOfBoundsException(index);
    }

    @Override
    public double[] getBpmTolerances(Orientation orientation)
    {
        return new double[0];
    }

    @Override
    public double getBpmInnerTols(int index)
    {
        throw new ArrayIndexOutOfBoundsException(index);
    }

    @Override
    public double[] getBpmInnerTols()
    {
        return new double[0];
    }

    @Override
    public double getBpmInnerTols(Orientation orientation, int index)
    {
        throw new ArrayIndexOutOfBoundsException(index);
    }

    @Override
    public double[] getBpmInnerTols(Orientation orientation)
    {
        return new double[0];
    }

    @Override
    public double getBpmLimits(int index)
    {
        throw new ArrayIndexOutOfBoundsException(index);
    }

    @Override
    public double[] getBpmLimits()
    {
        return new double[0];
    }

    @Override
    public double getBpmLimits(Orientation orientation, int index)
    {
        throw new ArrayIndexOutOfBoundsException(index);
    }

    @Override
    public double[] getBpmLimits(Orientation orientation)
    {
        return new double[0];
    }

    /**
     * Convergences, like orientations, have only the unfiltered and indexed forms, both empty
     * here.
     */
    @Override
    public double getBpmConvergences(int index)
    {
        throw new ArrayIndexOutOfBoundsException(index);
    }

    @Override
    public double[] getBpmConvergences()
    {
        return new double[0];
    }

    @Override
    public Orientation getBpmOrientations(int index)
    {
        throw new ArrayIndexOutOfBoundsException(index);
    }

    @Override
    public Orientation[] getBpmOrientations()
    {
        return new Orientation[0];
    }


    /**
     * Zero intensity devices; the name and limit overloads taking an Orientation are empty or
     * throwing too.
     */
    @Override
    public int getIntensityCt()
    {
        return 0;
    }

    @Override
    public DeviceName getIntensityNames(int index)
    {
        throw new ArrayIndexOutOfBoundsException(index);
    }

    @Override
    public DeviceName[] getIntensityNames()
    {
        return new DeviceName[0];
    }

    @Override
    public DeviceName getIntensityNames(Orientation orientation, int index)
    {
        throw new ArrayIndexOutOfBoundsException(index);
    }

    @Override
    public DeviceName[] getIntensityNames(Orientation orientation)
    {
        return new DeviceName[0];
    }

    @Override
    public Property getIntensityProperties(int index)
    {
        throw new ArrayIndexOutOfBoundsException(index);
    }

    @Override
    public Property[] getIntensityProperties()
    {
        return new Property[0];
    }

    @Override
    public int getIntensityLengths(int index)
    {
        throw new ArrayIndexOutOfBoundsException(index);
    }

    @Override
    public int[] getIntensityLengths()
    {
        return new int[0];
    }

    @Override
    public int getIntensityOffsets(int index)
    {
        throw new ArrayIndexOutOfBoundsException(index);
    }

    @Override
    public int[] getIntensityOffsets()
    {
        return new int[0];
    }

    /**
     * Throws whatever the index, since there are no intensity limits to read.
     */
    @Override
    public double getIntensityLimits(int index)
    {
        throw new ArrayIndexOutOfBoundsException(index);
    }

    @Override
    public double[] getIntensityLimits()
    {
        return new double[0];
    }

    @Override
    public double getIntensityLimits(Orientation orientation, int index)
    {
        throw new ArrayIndexOutOfBoundsException(index);
    }

    @Override
    public double[] getIntensityLimits(Orientation orientation)
    {
        return new double[0];
    }


    @Override
    public String toString()
    {
        // A fixed label, which ControlFileDelegate also returns when it wraps this class.
        return "Empty Control File";
    }
}
