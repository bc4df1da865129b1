/*
 * Holds the latest wire-monitor readings for seven wires in static arrays, so every DataBuffer
 * instance shares one set of state, and constructing a new one clears it and reloads the fixed
 * vertical offsets. Position-style arrays have nine slots, with wires in slots 1 to 7, while
 * intensities and the good-wire flags are indexed 0 to 6; the value getters shift by one slot to
 * move between the two layouts. Setters store raw readings, and the derived getters build
 * offset-adjusted vertical positions, differences from golden references, and an average vertical
 * position corrected by the offsets of the wires currently flagged good.
 */
package gov.velvetro.controls.applications.nmlWirePosition;

import java.lang.reflect.Array;

public class DataBuffer
{
    private final static int NUM_OF_WIRES = 7;
    
    /**
     * First index 0 holds horizontal and 1 vertical waveforms; each holds up to 1024 samples.
     */
    private static double[][][] fftWaveforms = new double[2][NUM_OF_WIRES][1024]; //horizontals/verticals
    private static double[] horzPositions = new double[NUM_OF_WIRES+2];
    private static double[] goldenHzPos = new double[NUM_OF_WIRES+2];
    private static double[] vertPositions = new double[NUM_OF_WIRES+2];
    private static double[] goldenVtPos = new double[NUM_OF_WIRES+2];
    private static double[][] intensities = new double[NUM_OF_WIRES][5];
    private static double[] vertOffsets = new double[NUM_OF_WIRES+2]; //vertical
    private static double[] adjVertPositions = new double[NUM_OF_WIRES+2]; //vertical
    private static double[] horzDiffs = new double[NUM_OF_WIRES+1];
    private static double[] vertDiffs = new double[NUM_OF_WIRES+1];
    private static double  avHpos, avVpos, avInt, vertAvgAdj;
    /**
     * Written by setVertPosition and read by getAvVpos; the index is the wire number minus one.
     */
    private static boolean[] goodWire = new boolean[NUM_OF_WIRES];
    private static int goldenFileNumber = 1;
    
    public DataBuffer()
    {
        for(int k=0; k<2; k++)
        {
            for(int j=0; j<NUM_OF_WIRES; j++)
            {
                for( int i=0; i<fftWaveforms[k][j].length; i++ )
                    fftWaveforms[k][j][i] = 0.0;
                    
            }
            for( int i=0; i<horzPositions.length; i++ )
            {
                horzPositions[i] = 0.0;
                vertPositions[i] = 0.0;
                goldenHzPos[i] = 0.0;
                goldenVtPos[i] = 0.0;
            }
        }
        
        // Slots 0 and 8 stay zero; each wire slot 1 to 7 gets a fixed offset that adjusted
        // vertical positions subtract and getAvVpos averages.
        vertOffsets[0] = 0.0;
        vertOffsets[1] = -0.47;
        vertOffsets[2] = -1.02;
        vertOffsets[3] = -1.86;
        vertOffsets[4] = -2.18;
        vertOffsets[5] = -1.91;
        vertOffsets[6] = -1.10;
        vertOffsets[7] = -0.86;
        vertOffsets[8] = 0.0;
    }
    
    /**
     * Copies element by element into the stored array, so data may hold at most 1024 values, and a
     * shorter array leaves the older samples past its end in place.
     */
    public void setFFtWaveform( int type, int pickup, double[] data )
    {
        for( int i=0; i<data.length; i++)
            Array.setDouble(fftWaveforms[type][pickup], i, data[i]);

    }
    
    public double[] getFFtWaveform( int type, int pickup )
    {
        return fftWaveforms[type][pickup];
    }
    
    public void setHorzPosition( int pickup, double data )
    {
        horzPositions[pickup] = data;
    }
    
    /**
     * Returns the stored array itself, so a caller's changes alter the shared positions.
     */
    public double[] getHorzPositions()
    {
        return horzPositions;
    }
    
    /**
     * Copies slots 1 to 7 and drops the two end slots, so element 0 is wire 1.
     */
    public double[] getHorzPosValues()
    {
        double[] data = new double[7];
        
        for(int i=0; i<7; i++)
            Array.setDouble(data, i, horzPositions[i+1] );
        
        return data;
    }
    
    public void setVertPosition( int pickup, double data )
    {
        vertPositions[pickup] = data;
        // The adjusted value subtracts the wire's offset. For pickup 3, a reading of 1.00 becomes
        // 1.00 - (-1.86) = 2.86.
        adjVertPositions[pickup] = data - vertOffsets[pickup];
        // Pickup must be 1 to 7 here because the flag and intensity are read at pickup-1. The flag
        // uses whatever intensity was stored earlier, so setIntensities for that wire should come
        // first for both to describe the same reading. A reading of 999 or more, or a first
        // intensity of zero or less, marks the wire bad.
        if(data >= 999 || intensities[pickup-1][0] <= 0)
            goodWire[pickup-1] = false;
        else
            goodWire[pickup-1] = true;  
    }
    
    public double[] getVertPositions()
    {
        return vertPositions;
    }
    
    public double[] getAdjVertPosValues()
    {
        double[] data = new double[7];
        
        for(int i=0; i<7; i++)
            Array.setDouble(data, i, adjVertPositions[i+1] );
        
        return data;
    }
    
    public double[] getAdjVertPositions()
    {
        return adjVertPositions;
    }
    

    /**
     * Unlike the position setters, pickup here is zero-based, 0 to 6, and data may hold at most 5
     * values.
     */
    public void setIntensities(int pickup, double[] data)
    {
        for(int i=0; i<data.length; i++)
            Array.setDouble(intensities[pickup], i, data[i]);
    }
    
    /**
     * Returns the nine-slot position layout: slots 0 and 8 stay zero, and slot i holds the first
     * intensity of wire i.
     */
    public double[] getIntSums()
    {
        double[] sums = new double[9];
        
        for(int i=0; i<9; i++)
            sums[i] = 0.0;
        
        for(int i=1; i<8; i++)
        {
          Array.setDouble(sums, i, intensities[i-1][0] );
        }
        return sums;
    }
    
    public double[] getIntensities(int pickup)
    {
        return intensities[pickup];
    }
    
    public double[] getIntValues()
    {
        double[] data = new double[7];
        
        for(int i=0; i<7; i++)
            data[i] = intensities[i][0];
        
        return data;
    }
    
    /**
     * Layout: 0–6 horizontal positions, 7–13 adjusted vertical positions, 14–20 first intensities,
     * 21–27 vertical offsets, each block in wire order 1 to 7.
     */
    public double[] getRealTimeData()
    {
        double[] data = new double[28];
        
        for(int i=0; i<7; i++)
        {
        	Array.setDouble(data, i, horzPositions[i+1]);
            Array.setDouble(data, i+7, adjVertPositions[i+1]);
            Array.setDouble(data, i+14, intensities[i][0]);
            Array.setDouble(data, i+21, vertOffsets[i+1]);
        }
        return data;
    }
    
    public double[] getOffsets()
    {
    	double[] offsets = new double[7];
    	
    	for(int i=0; i<7; i++)
            Array.setDouble(offsets, i, vertOffsets[i+1]);
    	
    	return offsets;
    }
    
    public int getGoldenFileNo()
    {
    	return goldenFileNumber;
    }
    
    public void setGoldenFileNo(int numb)
    {
    	goldenFileNumber = numb;
    }
    
    /**
     * vals must hold at least 15 entries: golden slots 0 to 7 take vals[0..7] for horizontal and
     * vals[7..14] for vertical, so vals[7] feeds both.
     */
    public void setGoldenValues(double[] vals)
    {
    	for(int i=0; i<8; i++)
    	{
    		goldenHzPos[i] = vals[i];
    		goldenVtPos[i] = vals[i + 7];
    	}
    }
    
    /**
     * Element i pairs position slot i+1 with golden slot i; for example, horzPositions[1]=2.5 and
     * goldenHzPos[0]=2.0 give horzDiffs[0]=0.5. The same array is refilled and returned on every
     * call, and getVtDiffs does the same with adjusted vertical positions.
     */
    public double[] getHzDiffs()
    {
    	for(int i=0; i<horzDiffs.length; i++)
    		horzDiffs[i] = horzPositions[i+1] - goldenHzPos[i];
    	
    	return horzDiffs;
    }
    
    public double[] getVtDiffs()
    {
    	for(int i=0; i<vertDiffs.length; i++)
    		vertDiffs[i] = adjVertPositions[i+1] - goldenVtPos[i];
    	
    	return vertDiffs;
    }
    
    public void setAvHpos(double data)
    {
        avHpos = data;
    }
    
    public void setAvVpos(double data)
    {
        avVpos = data;
    }
    
    public void setAvInt(double data)
    {
        avInt = data;
    }
    
    public double getAvHpos()
    {
        return avHpos;
    }
    
    /**
     * Example: with only wires 1 and 2 good, the correction is (-0.47 + -1.02)/2 = -0.745, so an
     * average of 0.5 becomes 1.245. With no good wire, the stored average is returned unchanged.
     */
    public double getAvVpos()
    {
        double temp = 0;
        int count = 0;
        
        // average the offsets of the wires that currently give valid data
        for(int i=1; i<8; i++)
        {
            if(goodWire[i-1])
            {
            	temp += vertOffsets[i];
                count++;
            }
        }
        
        if(count > 0)
        	vertAvgAdj = temp/count;
        else
        	vertAvgAdj = 0.0;
        
        return avVpos - vertAvgAdj;
    }
    
    public double getAvInt()
    {
        return avInt;
    }
}
