package gov.velvetro.controls.daq.oac.clients.rrorbl;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.text.DecimalFormat;
import java.util.Date;

/**
 * One scan of a device: up to bufSize points, each a time in milliseconds from start and a
 * value. The collectors fill times, values and iEndBuff (the number of points in use) directly.
 * A scrapped scan has a null start, which the collectors take for a free slot.
 */
public class oneScan
{
    public int[] times;
    public double[] values;
    public int iEndBuff = 0;
    public Date start = null;
    public Date stop = null;
    /** Points per second of the acquisition. */
    public int updateRate;
    /** True for fast time plot data (packets appended), false for a snapshot. */
    public boolean isFTP;

    public oneScan(int bufSize, int rate, boolean fromFTP)
    {
        times = new int[bufSize];
        values = new double[bufSize];
        updateRate = rate;
        isFTP = fromFTP;
    }

    /** Empties the scan and frees its slot. */
    public void scrapIt()
    {
        iEndBuff = 0;
        start = null;
        stop = null;
    }

    /**
     * Index of the first point at or after t, or -1 when the scan holds no point at t (empty, or
     * t before start or after the last point).
     */
    public int getTimeIndex(Date t)
    {
        if (start == null || iEndBuff == 0 || t == null)
            return -1;
        long dt = t.getTime() - start.getTime();
        if (dt < times[0] || dt > times[iEndBuff - 1])
            return -1;
        for (int i = 0; i != iEndBuff; i++)
        {
            if (times[i] >= dt)
                return i;
        }
        return -1;
    }

    /**
     * Writes the scan to dirName + fileName: a header line starting with '#', then one line
     * "time value" per point. loadFromFile reads it back.
     */
    public void writeToFile(String dirName, String fileName)
    {
        File ftmp = new File(dirName, fileName);
        if (ftmp.exists())
            ftmp.delete();
        DecimalFormat nf = new DecimalFormat("#0.00000");
        try
        {
            FileWriter fOut = new FileWriter(ftmp);
            fOut.write(header() + "\n");
            for (int i = 0; i != iEndBuff; i++)
                fOut.write(" " + times[i] + " " + nf.format(values[i]) + "\n");
            fOut.close();
        }
        catch (Exception exc)
        {
            System.out.println(" Could not write scan file " + fileName + " in " + dirName + ", " + exc.toString());
        }
    }

    /** The '#' line at the top of a scan file: start time in milliseconds and number of points. */
    protected String header()
    {
        return "# start " + (start == null ? 0 : start.getTime()) + " points " + iEndBuff + " rate " + updateRate;
    }

    /** Reads a header line written by header(). */
    protected void readHeader(String line)
    {
        String[] w = line.substring(1).trim().split("\\s+");
        for (int k = 0; k + 1 < w.length; k += 2)
        {
            if (w[k].equals("start"))
            {
                long t = Long.parseLong(w[k + 1]);
                start = (t == 0) ? null : new Date(t);
            }
        }
    }

    /**
     * Loads a scan written by writeToFile; returns false when the file cannot be read. Points
     * beyond the buffer size are dropped.
     */
    public boolean loadFromFile(String dirName, String fileName)
    {
        scrapIt();
        try
        {
            BufferedReader in = new BufferedReader(new FileReader(new File(dirName, fileName)));
            String line;
            while ((line = in.readLine()) != null)
            {
                line = line.trim();
                if (line.length() == 0)
                    continue;
                if (line.startsWith("#"))
                {
                    readHeader(line);
                    continue;
                }
                if (iEndBuff == times.length)
                    break;
                String[] w = line.split("\\s+");
                if (w.length < 2)
                    continue;
                times[iEndBuff] = (int) Double.parseDouble(w[0]);
                values[iEndBuff] = Double.parseDouble(w[1]);
                iEndBuff++;
            }
            in.close();
        }
        catch (Exception exc)
        {
            System.out.println(" Could not read scan file " + fileName + " in " + dirName + ", " + exc.toString());
            return false;
        }
        if (start == null)
            start = new Date(0);
        stop = new Date(start.getTime() + (iEndBuff > 0 ? times[iEndBuff - 1] : 0));
        return true;
    }

    public String toString()
    {
        String s = " Scan of " + iEndBuff + " points";
        if (start != null)
            s += " from " + start.toString();
        if (stop != null)
            s += " to " + stop.toString();
        else if (start == null)
            s += " (free)";
        return s;
    }
}
