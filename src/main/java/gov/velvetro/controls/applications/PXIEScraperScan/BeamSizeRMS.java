package gov.velvetro.controls.applications.PXIEScraperScan;

import org.apache.commons.math3.stat.descriptive.DescriptiveStatistics;

/**
 * Finds beam position and RMS size from one scraper scan, inside the constructor. The getters
 * return 0.0 unless the calculation succeeded.
 */
public class BeamSizeRMS
{        
    String                       currentDevice;
    double[]                     scraperPosition;
    double[]                     current;

    int                          nAvg = 5;         // Size of edge averaging.
    int                          minSize = 10;
    
    // Results.
    double                       beamPosition = 0.0;
    double                       rmsBeamSize = 0.0;
    double                       beamCurrent = 0.0;
    double                       offsetCurrent = 0.0;
    boolean                      calculatedOk = false;
    
    // Intermediate parameters -- temporary use.
    double                       offsetSmall = 0.0;
    double                       offsetLarge = 0.0;
    int                          indexSmall = 0;
    int                          indexLarge = 0;
    int                          nPoints;
    int                          iStart = 0;
    int                          iStop = 0;
    
    public BeamSizeRMS(String currentDeviceIn, double[] scraperPositionIn, double[] currentIn)
    {
        // Save parameters.
        currentDevice = new String(currentDeviceIn);
        // The arrays are kept by reference and are not copied. currentDeviceIn must not be null,
        // because new String(null) throws.
        scraperPosition = scraperPositionIn;
        current = currentIn;
        
        calculate();
    }
    
    double getBeamPosition()
    {
        if (calculatedOk == false) return 0.0;
        
        return beamPosition;
    }
    
    double getRMSBeamSize()
    {
        if (calculatedOk == false) return 0.0;
        
        return rmsBeamSize;
    }
    
    double getBeamCurrent()
    {
        if (calculatedOk == false) return 0.0;
        
        return beamCurrent;
    }
    
    double getOffsetCurrent()
    {
        if (calculatedOk == false) return 0.0;
        
        return offsetCurrent;
    }
    
    boolean getCalculatedOk()
    {
        return calculatedOk;
    }
    
    void calculate()
    {                        
        // Find the edges of the beam. This starts from opposite ends of the incoming
        // intenstity.
        
        // Check for enough data.
        if (current.length < minSize) return;
        // Fewer than minSize (10) points or arrays of unequal length leave calculatedOk false.
        if (current.length != scraperPosition.length) return;
        
        // Number of data points.
        nPoints = current.length;
        
        // Find the edges of the beam...measure from each end of the data 
        // and look for the point where the final, larger average differs
        // from the running average by 3 sigma. This assumes the edge is real.
        double  averageSum;
        double  avg;
        double  var;
                       
        // The method for larger values is moderately complicated. The algorithm 
        // first assumes the beam scan will start with a small beam signal and get
        // larger. 
        
        // First find the edge of the small signal. This is approached by first 
        // calculating the average signal for the first nAvg points and then
        // comparing the subsequent running average to this mean value. An average
        // value nAvg points from the beginning of the data and differing from the
        // average by 3 sigma is taken to be the duration of the small current edge.
        DescriptiveStatistics  averageAnalyzer = new DescriptiveStatistics();
        int                    averageIndex = nAvg;
        
        for (int i=0; i<averageIndex; i++) {
            averageAnalyzer.addValue(current[i]);
        }
        avg = averageAnalyzer.getMean();
        // Standard error of the first nAvg points, sqrt(popVar/n). Example: 1,2,3,4,5 gives mean
        // 3, popVar 2, var sqrt(0.4)=0.632, so the edge threshold is 1.90. Identical starting
        // points give var 0, and any change in the mean then counts as the edge.
        var = Math.sqrt(averageAnalyzer.getPopulationVariance() / ((double)averageIndex));
        // From here on getMean() is a rolling mean over the last nAvg values.
        averageAnalyzer.setWindowSize(nAvg);
        
        boolean  smallFound = false;
        for (int i=averageIndex; i<nPoints; i++) {
            averageAnalyzer.addValue(current[i]);
            averageSum = averageAnalyzer.getMean();
            
            if (Math.abs(averageSum-avg) > 3.0*var) {
                averageIndex = i;
                smallFound = true;
                break;                
            }
        }
        if (!smallFound) {
            return;
        }
            
        // Edge found. Calculate the small beam offset by averaging.
        indexSmall = averageIndex - 3;        
        // indexSmall steps back 3 points from the detection index. Example: an edge found at i=12
        // gives indexSmall=9, so offsetSmall averages current[0..9].
        averageAnalyzer = new DescriptiveStatistics();
        for (int i=0; i<=indexSmall; i++) {
            averageAnalyzer.addValue(current[i]);
        }
        offsetSmall = averageAnalyzer.getMean();
        
        // Find the edge for the large beam -- start at the end and work backwards.
        // Similar algorithm to that above...
        int  backwardNAvg=nAvg;
        // Example with nPoints=20: the loop below seeds with indices 19..15, and the backward
        // search starts at 14.
        averageIndex = nPoints-backwardNAvg-1;
        
        averageAnalyzer = new DescriptiveStatistics();
        for (int i=nPoints-1; i>averageIndex; i--) {
            averageAnalyzer.addValue(current[i]);
        }
        avg = averageAnalyzer.getMean();
        var = Math.sqrt(averageAnalyzer.getPopulationVariance() / ((double)backwardNAvg));
        averageAnalyzer.setWindowSize(backwardNAvg);
        
        boolean  largeFound = false;
        for (int i=averageIndex;i>=0; i--) {
            averageAnalyzer.addValue(current[i]);
            averageSum = averageAnalyzer.getMean();    
            if (Math.abs(averageSum-avg) > 3.0*var) {
                averageIndex = i;
                largeFound = true;                
                break;
            }
        }
        if (!largeFound)  {
            return;
        }
    
        // Edge found. Calculate the large beam offset by averaging.        
        indexLarge = averageIndex + 3;
        // indexLarge is 3 points past the detected edge, and offsetLarge averages from there to
        // the end.
        averageAnalyzer = new DescriptiveStatistics();
        for (int i=indexLarge; i<nPoints; i++) {
            averageAnalyzer.addValue(current[i]);
        }
        offsetLarge = averageAnalyzer.getMean();
        
        // It is possible that the scrapers were stuck in the beam the entire time...
        // That would result in edge positions being close together...check this
        // before going on with the calculations.
        if ((indexLarge-indexSmall) < 10 ) return;
        
        // It is possible that the above algorithm failed...
        if (offsetLarge == offsetSmall) return;
        
        // Assume that the large offset is beam + small beam offset. 
        // Correctly calculate large beam current and offset.
        beamCurrent = offsetLarge - offsetSmall;
        // Edges closer than 10 points, or equal offsets, already returned. Equal offsets would
        // make beamCurrent 0, and it is a divisor below.
        offsetCurrent = offsetSmall;
        
        // Convenient to subtract the overall offset from the data/
        double[]  dataNoOffset = new double[nPoints];
        for (int i=0;i<nPoints;i++) {
            dataNoOffset[i] = current[i] - offsetCurrent;
        }
        
        // Trapezoid approximation to integral of the beam data.
        //  Note that scraperPosition[indexLarge] should be a good
        //  point to return to the fitter. It has full beam current
        //  and should be close to beam position *and* offset.
        //  This is good for rebasing beam position...and could be
        //  used as the final answer if the rest of the analysis is able to 
        //  give something sensible!
        double  dInput = 0.0;        
        double  dMuPos = 0.0;        
        double  dNewPos;
        double  dRePos;
        double  dTemp;
        
        // Square of the full-beam position, used in the second moment below.
        dRePos = scraperPosition[indexLarge] * scraperPosition[indexLarge];        

        // This calculation starts with small beam offset.
        for (int i=indexSmall+1; i<=indexLarge; i++) {
            dTemp = (dataNoOffset[i] + dataNoOffset[i-1])/2.0*
                    (scraperPosition[i] - scraperPosition[i-1]);
            dInput += dTemp;

            dNewPos = (scraperPosition[i] * dataNoOffset[i] +
                       scraperPosition[i-1]*dataNoOffset[i-1])/2.0*
                       (scraperPosition[i]-scraperPosition[i-1]);
            dMuPos += dNewPos;
                
        }
        // Example: a step from 0 to beamCurrent=1 at x=2 with scraperPosition[indexLarge]=5 gives
        // dInput=3, so the position is 5-3=2.
        beamPosition = scraperPosition[indexLarge] - (dInput/beamCurrent);
        dNewPos = dRePos - (2/beamCurrent)*dMuPos - beamPosition*beamPosition;
        // Noise can drive the variance negative. The calculation then stops with calculatedOk
        // false instead of taking the square root of a negative number.
        if (dNewPos < 0.0) return;
        
        rmsBeamSize = Math.sqrt(dNewPos);
        calculatedOk = true;
    }
}
