package gov.velvetro.controls.applications.hinsScanner;

import java.util.Arrays;

/**
 *
 * The DataBuffer class is intended to provide a location to hold data for simultaneous scanners
 */

public class DataBuffer {
	private static final int noScanners=4;
	private static double[][] settings= new double[noScanners][7];
	/**
	 * Fixed sizes: 4 scanners, 3 plots, 20 slices and 400 steps. updatePlotsData needs at most 20
	 * slices and 400 steps per scanner, or it throws ArrayIndexOutOfBoundsException.
	 */
	private static double[][][][] plots = new double[noScanners][3][20][400];
	private static double[][][][] avgs = new double[noScanners][3][3][20];
	private static double[][] potReadings = new double[noScanners][400];
	private static double[][] locations= new double[noScanners][400];
	private static double[] slitPos = new double[noScanners];
	private static double[][] centers = new double[noScanners][3];
	private static boolean[] scanning = new boolean[noScanners];
	private static double[][] beam = new double[noScanners][400];

	public static synchronized double[] getSettings(int no)
	{
		// Returns a copy of the row, so changes made by the caller do not reach the buffer.
		double[] values = Arrays.copyOf(settings[no], settings[no].length);
		return values;
	}

	// returns a 2D array of settings for scanners
	public static synchronized double[][] getSettings()
	{
		// Only the outer array is copied. Each row is the same array the buffer holds.
		double[][] retVals = Arrays.copyOf(settings, settings.length);
		return retVals;
	}

	public void setSettings(int scan_no,int index, double setting)
	{
		settings[scan_no][index] = setting;
	}

	public void setScanStatus(int scanner, boolean stat)
	{
		scanning[scanner] = stat;
	}

	public boolean getScanStatus(int scanner)
	{
		return scanning[scanner];
	}

	// returns 3D array of plot data for a single scanner
	public static synchronized double[][][] getPlotsData(int no)
	{
		double[][][] values = plots[no];	// not copied
		return values;
	}

	// returns 4d array of plot data for all four scanners
	public static synchronized double[][][][] getPlotsData()
	{
		return plots;
	}

	// get a single slice's worth of data
	public static double[] getSingleSlicePlotData(int scanner, int plot, int slice)
	{
		return plots[scanner][plot][slice];
	}
	// returns 3D array of average data from scanner
	public static synchronized double[][][] getAvgData(int no)
	{
		double[][][] values = Arrays.copyOf(avgs[no],avgs[no].length);
		return values;
	}
	// returns 4D array for data for all scanners
	public static synchronized double[][][][] getAvgData()
	{
		double[][][][] retVals = Arrays.copyOf(avgs,avgs.length);
		return retVals;
	}

	public static synchronized double[] getCenters(int no)
	{
		double[] values = Arrays.copyOf(centers[no], centers[no].length);
		return values;
	}

	public static synchronized double[][] getCenters()
	{
		double[][] retVals = Arrays.copyOf(centers, centers.length);
		return retVals;
	}

	public void setCenter(int scan, int position, double data)
	{
		centers[scan][position] = data;
	}

	public void setAvgs(int scan_no, int wire, int type,double[] data)
	{
		for(int i = 0; i < data.length; i++)
		{
			avgs[scan_no][wire][type][i] = data[i];
		}
	}
	// sets potentiometer readings
	public void setPotReadings(int scanner, double[] data)
	{
		// Replaces the row with a copy of data, so the row length follows data rather than 400.
		potReadings[scanner] = Arrays.copyOf(data,data.length);
	}
	// returns potentiometer readings for single scanner
	public static synchronized double[] getPotReadings(int scanner)
	{
		double[] retVal = Arrays.copyOf(potReadings[scanner], potReadings[scanner].length);
		return retVal;
	}
	// returns potentiometer readings for all scanners
	public static synchronized double[][] getPotReadings()
	{
		double[][] retVals = Arrays.copyOf(potReadings, potReadings.length);
		return retVals;
	}
	// sets locations for a single scanner
	public void setLocations(int scanner, double[] data)
	{
		locations[scanner]=Arrays.copyOf(data, data.length);
	}

	// return locations for all scanners
	public static synchronized double[][] getLocations()
	{
		double[][] retVals = Arrays.copyOf(locations, locations.length);
		return retVals;

	}
	// returns location for a single scanner
	public static synchronized double[] getLocations(int scanner)
	{
		return locations[scanner];
	}

	public void updatePlotsData(int scanner, int plotNo, double[] data)
	{
		int steps = 0;
		// settings[4] is the slice count and settings[2] the step count. This is the same order
		// DataStorer writes as slices and steps. If there are no slices, steps stays 0 and nothing
		// is copied.
		int slices=new Double(settings[scanner][4]).intValue();
		if(slices > 0)
		{
			steps = new Double(settings[scanner][2]).intValue();
		}
		for (int i=0; i < slices; i++) // slice: wire counter
		{
			for(int j=0; j<steps; j++)
			{
				// data is laid out slice by slice. With 100 steps, slice 2 step 5 is data[205], so
				// data needs at least slices*steps entries.
				plots[scanner][plotNo][i][j]=data[(i*steps)+j];  // plotnumber, slice:wire, value:steps
			}
		}
	}

	// return array of slit positions for ALL scanners
	public static synchronized double[] getSlitPos()
	{
		double[] slitPositions= Arrays.copyOf(slitPos, slitPos.length);
		return slitPositions;
	}

	// set slit position for a single scanner
	public void setSlitPos(double val, int indx)
	{
		slitPos[indx]=val;
	}

	public void setBeamData(double[] vals, int scanner)
	{
		beam[scanner] = Arrays.copyOf(vals,vals.length);
	}

	public static synchronized double[][] getBeamData()
	{
		double[][] retVals = Arrays.copyOf(beam, beam.length);
		return retVals;
	}
	public static synchronized double[] getBeamData(int scanner)
	{
		double[] retVal = Arrays.copyOf(beam[scanner], beam[scanner].length);
		return retVal;
	}
	// constructor inits variables
	public DataBuffer()
	{
		// All fields are static, so each new instance resets the settings, scan flags and slit
		// positions for every scanner.
		for(int i=0;i<noScanners; i++)
		{
			// The default slit positions are 1.0 through 4.0.
			slitPos[i]= Integer.valueOf(i+1).doubleValue();
		}

		for(int i=0;i<noScanners; i++)
		{
			for(int j=0; j<7; j++)
			{
				settings[i][j]=0.0;
			}
			scanning[i]=false;
		}

	}
}
