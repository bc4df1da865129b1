package gov.velvetro.controls.applications.Booster.WireScan;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

/**
 * Static helpers for finding Booster turns in a wire scan diode signal. Results are kept in static
 * fields, so getAllTurns and getFinalTurns return the outcome of the latest processData call, or
 * null before the first one.
 */
public class WSDataUtilities 
{
	
	/**
	 * Found once, for the first wire position of a scan (empty turn map), and reused for every
	 * later position so that all rows share the same turn indexes.
	 */
	private static Integer[] allTurnPositions=null;
	private static Integer[] finalTurnPositions=null;
	private static final boolean FIXED_TURNS=true;
		
	// Returns an ArrayList of Point2D.Double containing an (x, y) row for each wire probe
	// position.  Each row holds the wire probe position (x values) and the signal value (y
	// ordinate) at a given turn number.  The turn number is the index which should start
	// at 1 + the number of injected turns.
	@SuppressWarnings("unchecked")
	public static ArrayList<Point2D.Double> unMapTurn(int turn, TreeMap<Double, ArrayList> turnMap)
	{
		Double xKey=null;
		Double diodeValue=null;
		ArrayList<Point2D.Double> XYZ=null;
		ArrayList xyzValues=null;
		Double zValue=null;
		
		// Turn numbers are 1-based; zero or negative returns null, not an empty list, so callers
		// must check.
		if(turn<=0)
		{
			return XYZ;   // Return null!
		}
		
		XYZ=new ArrayList<Point2D.Double>();		
		for(Map.Entry entry: turnMap.entrySet())
		{
			xKey=(Double) entry.getKey();
			xyzValues=(ArrayList) entry.getValue();
			if(xyzValues!=null)
			{
				// A row too short for this turn still yields a point at 0.0, so the result holds
				// one point per non-null map entry, in ascending x order.
				if(turn<=xyzValues.size())
				{
					zValue=(Double) xyzValues.get(turn-1); 
					// -999.0 marks a turn the mapping step rejected or found below the cutoff; it
					// is plotted as zero.
					if(zValue.doubleValue()==-999.0)
					{
						XYZ.add(new Point2D.Double(xKey.doubleValue(), 0.0));
					}
					else
					{
						XYZ.add(new Point2D.Double(xKey.doubleValue(), zValue.doubleValue()));
					}
				}
				else
				{
					XYZ.add(new Point2D.Double(xKey.doubleValue(), 0.0));
				}
			}
		}
		XYZ.trimToSize();
		
		return XYZ;
	}
	
	// Find and map all the real Booster turns to [xPosition, Tn] in a TreeMap.
	// tN is the average diode amplitude at the turn position +/- smooth points.	
	@SuppressWarnings("unchecked")
	public static Integer[] mapTurnsFixed(double xPosition, double[][] signal, double diodeCutOff, 
																Integer[] fixedRawTurns, TreeMap<Double, ArrayList> turnMap)
	{
		int i=0;
		int j=0;
		
		//Number of averaging data points = 11
		int smoothPts=5;                 //Constant value +/- 5
		int totalPts=2*smoothPts+1;		
		
		Integer[] turnPositions=null;
		double tN=0.0;
		double diodeSum=0.0;
		
		Integer turnIndex=null;
		ArrayList tN_s=null;
		ArrayList iTurns=null;
		
		int signalLength=signal.length;
		
		tN_s=new ArrayList();
		iTurns=new ArrayList();
		
		for(i=0; i<fixedRawTurns.length; i++)
		{
			turnIndex=fixedRawTurns[i];
			tN=0.0;
			diodeSum=0.0;
			// Averages samples turnIndex-5 to turnIndex+5, e.g. turnIndex 100 gives samples
			// 95..105 summed and divided by 11. If the window runs past the end, tN stays 0.0,
			// which a non-negative cutoff rejects.
			if((turnIndex+totalPts-smoothPts)<signalLength)
			{
				for(j=0; j<totalPts; j++)
				{
					diodeSum=diodeSum+signal[turnIndex-smoothPts+j][1];
				}
				tN=diodeSum/totalPts;
			}
			if(Math.abs(tN)>diodeCutOff)
			{
				tN_s.add(new Double(tN));				
				iTurns.add(turnIndex);
			}
			else
			{
				// Every turn gets an entry, rejected ones as -999.0, so list index i stays turn
				// i+1 at every position; only passing turns are returned.
				tN_s.add(new Double(-999.0));				
			}
		}
		
		tN_s.trimToSize();
		turnMap.put(xPosition, tN_s);
				
		iTurns.trimToSize();
		turnPositions=(Integer[]) iTurns.toArray(new Integer[iTurns.size()]);
		
		return turnPositions;
	}	
	
	// Find and map all the real Booster turns to [xPosition, Tn] in a TreeMap.
	// tN is the average diode amplitude at the turn position +/- smooth points.	
	@SuppressWarnings("unchecked")
	public static Integer[] mapTurns(double xPosition, double[][] signal, double diodeCutOff, 
																double rawPeriod, Integer[] fixedRawTurns, TreeMap<Double, ArrayList> turnMap)
	{
		int i=0;
		int j=0;
		
		//Number of averaging data points = 11
		int smoothPts=5;                 //Constant value +/- 5
		int totalPts=2*smoothPts+1;		
		
		Integer[] turnPositions=null;
		int nextNum=0;
		int previousNum=0;
		boolean turnOFF=true;
		// Spacing tolerance is +/-3% of the period, e.g. rawPeriod 100 samples gives minDelta 97
		// and maxDelta 103.
		int maxDelta=(int) Math.ceil(rawPeriod*1.03);
		int minDelta=(int) Math.floor(rawPeriod*0.97);
		
		double tN=0.0;
		double diodeSum=0.0;
		
		Integer turnIndex=null;
		ArrayList tN_s=null;
		ArrayList iTurns=null;
		
		int signalLength=signal.length;
		
		tN_s=new ArrayList();
		iTurns=new ArrayList();
		
		for(i=0; i<fixedRawTurns.length; i++)
		{
			turnOFF=true;
			turnIndex=fixedRawTurns[i];
			previousNum=0; 
			nextNum=0;
			if(i>0)
			{
				previousNum=turnIndex-fixedRawTurns[i-1].intValue();
			}
			if(i<(fixedRawTurns.length-1))
			{
				nextNum=fixedRawTurns[i+1].intValue()-turnIndex;
			}
			// Check for transition turn index and also for greediness by Labview to get more turn numbers than actually possible.
			if((previousNum>0)&&(nextNum>0))
			{
				if((previousNum<=maxDelta)&&(previousNum>=minDelta))
				{
					if((nextNum<=maxDelta)&&(nextNum>=minDelta))
					{
						turnOFF=false;
					}
				}
			}
			else
			{
				if((nextNum>0)&&(nextNum<=maxDelta)&&(nextNum>=minDelta))
				{
					turnOFF=false;
				}
				if((previousNum>0)&&(previousNum<=maxDelta)&&(previousNum>=minDelta)) 
				{
					turnOFF=false;
				}	
			}
			if(!turnOFF)
			{
				tN=0.0;
				diodeSum=0.0;
				if((turnIndex+totalPts-smoothPts)<signalLength)
				{
					for(j=0; j<totalPts; j++)
					{
						diodeSum=diodeSum+signal[turnIndex-smoothPts+j][1];
					}
					tN=diodeSum/totalPts;
				}
				if(Math.abs(tN)>diodeCutOff)
				{
					tN_s.add(new Double(tN));				
					iTurns.add(turnIndex);
				}
				else
				{
					tN_s.add(new Double(-999.0));				
				}
			}
			else
			{
				// Rejected turns still take a -999.0 slot to keep turn indexes aligned across
				// positions.
				tN_s.add(new Double(-999.0));				
			}
		}
		
		tN_s.trimToSize();
		turnMap.put(xPosition, tN_s);
				
		iTurns.trimToSize();
		turnPositions=(Integer[]) iTurns.toArray(new Integer[iTurns.size()]);
		
		return turnPositions;
	}
	
	// Locate turn crossings using ruler method.
	public static Integer[] findTurnsFixed(double[][] signal, int startIndex, int endIndex, int triggerTurnLag, double diodeCutOff, int minTurnSpacingPts)
	{	
		// Requires endIndex > startIndex, endIndex <= signal.length and a positive
		// minTurnSpacingPts, or the ruler loop below never ends.
		int signalWindow=0;
		int i=0;
		
		double[] yDiff1=null;
		double[] yDiff2=null;
		double[] rulerDifference=null;
		
		ArrayList<Integer> testIndexes=null; // All candidate turn indexes
		Double ruler1=null;
		Double ruler2=null;
		int index=0;
		
		ArrayList<Integer> newTurns=null;
		Integer[] turnPositions=null;
		
		signalWindow=endIndex-startIndex;
		
		yDiff1=new double[signalWindow];
		yDiff2=new double[signalWindow];
		
		rulerDifference=new double[signalWindow];
		
		testIndexes=new ArrayList<Integer>();
		newTurns=new ArrayList<Integer>();
		
		// Compute discrete 1st derivative of each data point.
		yDiff2[0]=0.0;
		for(i=0; i<signalWindow-1; i++)             // If i<sw and yDiff=(x[i+1]-x[i]), want to make sure i+1 is in x.
		{
			yDiff2[i+1]=signal[startIndex+i+1][1]-signal[startIndex+i][1];
			yDiff1[i]=yDiff2[i+1];                  // Shift yDiff2 to yDiff1 by 1 and assign 0 to yDiff1[end]
		}
		// yDiff2[i] is now the slope into sample i and yDiff1[i] the slope out of it. A sign
		// change between them marks a local peak or trough.
		yDiff1[signalWindow-1]=0.0;
				
		for(i=triggerTurnLag; i<signalWindow; i++)
		{
			// Entries below triggerTurnLag stay 0.0 and are never tested.
			rulerDifference[i]=signal[startIndex+i][1]-signal[startIndex+i-triggerTurnLag][1];
		}
		
		for(i=triggerTurnLag; i<signalWindow; i++)
		{
			// Slope changes sign and the ruler difference exceeds the cutoff.
			if((Math.signum(yDiff1[i])!=Math.signum(yDiff2[i]))&&(Math.abs(rulerDifference[i])>diodeCutOff))
			{
				index=startIndex+i;
				testIndexes.add(new Integer(index));
			}
		}
		if(!testIndexes.isEmpty())
		{
			// Get first small turnFlag turn. Note: No attempt to get turns before first j+triggerTurnLag index.
			index=testIndexes.get(0).intValue();
			// Only the first candidate is used. Turns are laid on a fixed ruler from it, e.g.
			// first candidate 120 and spacing 50 gives 120, 170, 220, ... up to and including
			// endIndex.
			while(index<=endIndex)
			{
				newTurns.add(new Integer(index));
				index=index+minTurnSpacingPts;		
			}
		}
			
		newTurns.trimToSize();
		turnPositions=newTurns.toArray(new Integer[newTurns.size()]);
		
		return turnPositions;
	}	
	
	/**
	 * Candidates closer than turnCutOff after the last accepted turn are skipped. Larger gaps are
	 * filled evenly, e.g. last turn 100, turnCutOff 50 and candidate 260 give delta 160, 3 jumps
	 * and step 53, so 153 and 206 are added before 260. turnCutOff must be positive.
	 */
	public static Integer[] findTurns(double[][] signal, int startIndex, int endIndex, int sampleDelta, double diodeCutOff, int turnCutOff)
	{	
		int signalWindow=0;
		int i=0;
		
		double[] yDiff1=null;
		double[] yDiff2=null;
		double[] yDiff2Delta=null;
		
		ArrayList<Integer> testIndexes=null; // All candidate turn indexes
		Double iDiff1=null;
		Double iDiff2=null;
		int testIndex=0;
		int lastTurnIndex=0;
		boolean turnFlag=false;
		
		ArrayList<Integer> newTurns=null;
		Integer[] turnPositions=null;
		int actualJumps=0;
		int turnDelta=0;
		int turnStep=0;
		int j=0;
		int newTurn=0;
		
		signalWindow=endIndex-startIndex;
		
		yDiff1=new double[signalWindow];
		yDiff2=new double[signalWindow];
		
		yDiff2Delta=new double[signalWindow];
		
		testIndexes=new ArrayList<Integer>();
		newTurns=new ArrayList<Integer>();
		
		// Compute discrete 1st derivative of each data point.
		yDiff2[0]=0.0;
		for(i=0; i<signalWindow-1; i++)             // If i<sw and yDiff=(x[i+1]-x[i]), want to make sure i+1 is in x.
		{
			yDiff2[i+1]=signal[startIndex+i+1][1]-signal[startIndex+i][1];
			yDiff1[i]=yDiff2[i+1];                  // Shift yDiff2 to yDiff1 by 1 and assign 0 to yDiff1[end]
		}
		yDiff1[signalWindow-1]=0.0;
				
		for(i=sampleDelta; i<signalWindow; i++)
		{
			yDiff2Delta[i]=signal[startIndex+i][1]-signal[startIndex+i-sampleDelta][1];
		}
		
		for(i=sampleDelta; i<signalWindow; i++)
		{
			// Slope changes sign and the difference over sampleDelta exceeds the cutoff.
			if((Math.signum(yDiff1[i])!=Math.signum(yDiff2[i]))&&(Math.abs(yDiff2Delta[i])>diodeCutOff))
			{
				testIndex=startIndex+i;
				testIndexes.add(new Integer(testIndex));
			}
		}
		if(!testIndexes.isEmpty())
		{
			// Get first small turnFlag turn. Note: No attempt to get turns before first j+sampleDelta index.
			for(Integer candidate: testIndexes)
			{
				testIndex=candidate.intValue();
				if(!turnFlag)
				{
					newTurns.add(new Integer(testIndex));
					turnFlag=true;
					lastTurnIndex=testIndex;
					j=testIndex+turnCutOff;
					continue;
				}
				// Get any turns that are missing, if any.
				if(testIndex<j)
				{
					continue;
				}
				turnDelta=testIndex-lastTurnIndex;
				actualJumps=(turnDelta/turnCutOff);
				if(actualJumps>1)
				{
					newTurn=lastTurnIndex;
					turnStep=turnDelta/actualJumps;
					while(actualJumps>1)
					{
						newTurn=newTurn+turnStep;
						newTurns.add(new Integer(newTurn));
						actualJumps--;
					}
				}
				newTurns.add(new Integer(testIndex));
				turnFlag=true;
				lastTurnIndex=testIndex;
				j=testIndex+turnCutOff;
			}		
		}
		newTurns.trimToSize();
		turnPositions=newTurns.toArray(new Integer[newTurns.size()]);
		
		return turnPositions;
	}
	
	// Calculate Y smooth points about X (abscissa) value and return a new diode array.
	public static double[][] smoothData(double[][] rawSignal, int smoothPoints)
	{
		int i=0;
		
		// Linear smooth diode signal now
		if(smoothPoints<=0)
		{
			return rawSignal;
		}
		
		int startIndex=smoothPoints;
		int endIndex=rawSignal.length-smoothPoints;
		int numPoints=smoothPoints+smoothPoints+1;
		
		double ysum=0.0;
		double aveValue=0.0;
		
		double[][] newSignal=new double[endIndex-startIndex][2];
		
		// Use rectangular rule for integration, NPTS-1, to calculate average.
		for(i=0; i<numPoints; i++)
		{
			ysum=ysum+rawSignal[i][1];
		}
		aveValue=ysum/numPoints;
		newSignal[0][0]=rawSignal[startIndex][0];
		newSignal[0][1]=aveValue;
		
		for(i=startIndex+1; i<endIndex; i++)
		{
			// Here ysum is the change in the window sum (new sample in, oldest out), not a total.
			ysum=rawSignal[i+startIndex][1]-rawSignal[i-startIndex-1][1];
			aveValue=aveValue+ysum/numPoints;
			newSignal[i-startIndex][0]=rawSignal[i][0];
			newSignal[i-startIndex][1]=aveValue;
		}
		
		return newSignal;
	}

	/**
	 * The sample spacing comes from the first two samples only, so at least two evenly spaced
	 * samples are required. Scaling goes into a copy; origData is not changed.
	 */
	public static void processData(double xPosition, double[][] origData, double scale, int smoothPoints, int triggerTurnLag, TreeMap<Double, ArrayList> turnMap)
	{
		int i=0;
		
		// Booster program NM turn parameters: Filter by slope of 4 turn trigger signal.
		double filterWidth=140.0E-9;					
		double turnSpacing=2190.0E-9;          // Minumum spacing in seconds between turn markers.
		double turnPeriod=2220.0E-9;           // Booster period is 2220 nanoseconds
		
		double[][] modData;
				
		double dt=origData[1][0]-origData[0][0];
		
		// Lower diode clip to see all turns.
		int startIndex=triggerTurnLag;
		// Filter width and turn period are converted from seconds to sample counts, rounded up.
		int sampleDelta=(int) Math.ceil(filterWidth/dt);
		// E.g. smoothPoints 10 gives 805-130 = 675, so a cutoff of 675E-6.
		double diodeCutoff=((double) ((int) Math.ceil(-13*smoothPoints+805)))*1E-6;
		int minTurnSpacingPts=(int) Math.ceil(turnSpacing/dt);
		int endIndex=origData.length;
			
		// Calculate modified data now.
		modData=new double[endIndex][2];
		for(i=0; i<endIndex; i++)
		{
			modData[i][0]=origData[i][0];
			modData[i][1]=scale*origData[i][1];               // Scale just by voltage gain for now.
		}
		
		// Find and save the turns to p-p values in the turn TreeMap 
		if(turnMap.isEmpty())    // Get new turn positions for 1st wire on a fixed turn program.
		{	
			if(FIXED_TURNS)
			{
				// The ruler step is the full turn period in samples, and sampleDelta acts as the
				// trigger lag.
				allTurnPositions=findTurnsFixed(modData, startIndex, endIndex, sampleDelta, diodeCutoff, (int) Math.ceil(turnPeriod/dt));
			}
			else
			{
				allTurnPositions=findTurns(modData, startIndex, endIndex, sampleDelta, diodeCutoff, minTurnSpacingPts);              // minTurnSpacing
			}
		}
		// Runs for every position, so the final turns reflect only the latest position.
		if(FIXED_TURNS)
		{
			finalTurnPositions=mapTurnsFixed(xPosition, modData, diodeCutoff, allTurnPositions, turnMap);
		}
		else
		{
			finalTurnPositions=mapTurns(xPosition, modData, diodeCutoff, turnPeriod, allTurnPositions, turnMap);
		}								
		
	}
	
	public static Integer[] getAllTurns()
	{
		return allTurnPositions;
	}
	
	public static Integer[] getFinalTurns()
	{
		return finalTurnPositions;
	}
	
}
