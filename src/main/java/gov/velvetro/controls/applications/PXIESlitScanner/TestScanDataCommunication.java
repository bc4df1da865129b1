/*
 * Holds package-visible double, long and int fields and no methods, so code in the package reads
 * and writes them directly; the first eight fields start at zero.
 */
package gov.velvetro.controls.applications.PXIESlitScanner;

public class TestScanDataCommunication {
	
	// test parameters
	double slidingSlitPositionStart  = 0.0;
	double slidingSlitPositionStop = 0.0;
	double secondSlitPosition = 0.0;
	double secondSlitPositionStart  = 0.0;
	double secondSlitPositionStop = 0.0;
	long tStart = 0;
	long tStop  = 0;
	int numSteps = 0;
	
	double avgSlidingSlitPosition;
	double avgSecondSlitPosition;
	double sigma2SlidingSlit;
	double sigma2SecondSlit;
	double intensityDistributionOffset;
	double intensityDistributionMax;

}
