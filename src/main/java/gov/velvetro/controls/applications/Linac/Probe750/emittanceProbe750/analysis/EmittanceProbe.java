/*
 * Builds a normalized two-dimensional phase-space intensity grid (probe position by wire angle)
 * for one scanning probe and renders it as a spectrogram plot. A grid comes either from a
 * whitespace-separated text file or from a ProbeScanData object. Both paths parse rows into
 * DataLine objects, build the position and angle axes, clip and current-normalize the wire
 * signals, min-max scale them, and then compute bin edges. A third constructor histograms
 * simulated particle coordinates onto a measured probe's bins and scores the match in chiSquare.
 * The plane index, chosen from the probe name, selects the sign factors, the simulated plane and
 * the plot title.
 */
package gov.velvetro.controls.applications.Linac.Probe750.emittanceProbe750.analysis;

import gov.velvetro.controls.applications.Linac.Probe750.emittanceProbe750.control.ProbeScanData;
import gov.velvetro.controls.applications.Linac.Probe750.emittanceProbe750.control.ProbeScanDataLine;
import gov.velvetro.controls.applications.Linac.Probe750.parmila.parser.ParmilaDistReader;
import gov.velvetro.controls.applications.Linac.Probe750.utilities.SpectrogramPlotter2;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.StringTokenizer;

/**
 * <code>EmittanceProbe</code> holds a phase space plot read from an Excel spread sheet.
 * (Alternatively, it could be constructed from a parmila phase file.)
 */
public class EmittanceProbe { 
	double [] probePosition;
	/**
	 * Per-position [low, high] bin limits from makeBinEdges; after the swap step the low limit is
	 * never above the high limit.
	 */
	double [][] positionBinEdge;
	double [][] wireBinEdge;
	double [] probeAngle;
	/**
	 * Indexed [position][wire]; after construction the values lie in 0 to 1.
	 */
	double [][] normalizedData;
	int numPositions;
	int numWires;
	/**
	 * 0 selects the horizontal plane and 1 the vertical; it indexes planeColor and planeReverse.
	 */
	int iplane;
	double chiSquare = 0.;
	private Date startDate = null;
	private Date stopDate = null;
	private String probeName = null;
	/**
	 * Per-probe angle step, used only by the file constructor; a name missing here makes the
	 * unboxing at the fwhm line throw.
	 */
	HashMap<String,Double> resolutionMap = new HashMap<String,Double>();
	
	void initMap(){
		resolutionMap.put("L:PROBE3",new Double(4.058));
		resolutionMap.put("L:PROBE4",new Double(4.058));
		resolutionMap.put("L:PROBE5",new Double(1.83));
		resolutionMap.put("L:PROBE6",new Double(1.83));
		resolutionMap.put("Z:EMPOS",new Double(1.87));
		resolutionMap.put("L:PROBE2",new Double(1.95));
	}
	
	/**
	 * The angle step comes from resolutionMap rather than angleFactor.
	 */
	public EmittanceProbe(String fileName, double angleFactor, double[] planeColor, double[] planeReverse) throws Exception {		
		initMap();
		File infile = new File(fileName);
		BufferedReader br = new BufferedReader(new FileReader(infile));
		ArrayList<String> lineBuffer = new ArrayList<String>();
 
		// read the entire file into memory, line by line
		try{
			String buffer;
			while((buffer = br.readLine()) != null) {
				lineBuffer.add(buffer);
			}
		}finally{ 
			br.close();
		}
		
		// Read header information
		StringTokenizer stF = new StringTokenizer(lineBuffer.get(0));
		int lineNumber = 1;
		startDate = null;
		stopDate = null;
		if(stF.nextToken().equals("StartDate:")){ // have start date and stop date
			DateFormat df = new SimpleDateFormat("dd-MMM-yyyy HH:mm");
			String tempStr = stF.nextToken();
			String tempStr2 = stF.nextToken();
			startDate = df.parse(tempStr+" "+tempStr2);
			stF = new StringTokenizer(lineBuffer.get(1));
			stF.nextToken(); // discard token "StopDate:"
			tempStr = stF.nextToken();
			tempStr2 = stF.nextToken();
			stopDate = df.parse(tempStr+" "+tempStr2);
			// lineNumber is the 1-based line of the probe name, so the data loop below, which
			// indexes from 0, starts on the line right after it.
			lineNumber = 3;
		}
		stF = new StringTokenizer(lineBuffer.get(lineNumber-1));
		iplane = 0;
		probeName = stF.nextToken();
		// These two probes scan the vertical plane; every other name is treated as horizontal.
		if( probeName.equals("L:PROBE4") || probeName.equals("L:PROBE6") ){
			iplane = 1;
		}
		
		double fwhm=resolutionMap.get(probeName).doubleValue();
		
		// Read in the data
		ArrayList<DataLine> dataLineList = new ArrayList<DataLine>();
		for(int i=lineNumber; i<lineBuffer.size(); i++){
			DataLine dl = new DataLine(lineBuffer.get(i));
			// Blank lines give no tokens and are dropped here.
			if( dl.validData)
				dataLineList.add(dl);
		}
		
		numPositions = dataLineList.size();
		// The first row fixes the wire count; a later row with fewer values makes get(j) throw
		// below.
		numWires = dataLineList.get(0).numberOfWires();
	
		probePosition = new double[numPositions];
		probeAngle = new double[numWires];
			
		for(int i=0; i<numPositions; i++){
			probePosition[i] = dataLineList.get(i).probePosition*planeColor[iplane];
		}
		for(int i=0; i<numWires; i++){
			// Angles are centred on zero: with 5 wires and a step of 1.83, i - 2 gives -3.66,
			// -1.83, 0, 1.83, 3.66, and planeReverse may flip the sign.
			probeAngle[i] = (i-0.5*(numWires-1.))*fwhm*planeReverse[iplane];
		}
			
		normalizedData = new double[numPositions][numWires];
		double maxValue = -1.e-33;
		double minValue = 1.e-33;
		for(int i=0; i<numPositions; i++){
			for(int j=0; j<numWires; j++){
				double rawData =  dataLineList.get(i).wireVoltage.get(j).doubleValue();
				// Negative wire readings are clipped to zero before dividing by the row's beam
				// current; a zero current makes the quotient infinite or NaN.
				if(rawData<0.) rawData=0.;
				normalizedData[i][j] = rawData/dataLineList.get(i).beamCurrent;
				if(maxValue<normalizedData[i][j]) maxValue = normalizedData[i][j];
				if(minValue>normalizedData[i][j]) minValue = normalizedData[i][j];
			}
		}
		
		for(int i=0; i<numPositions; i++){
			for(int j=0; j<numWires; j++){
				// This min-max scaling maps the grid onto 0 to 1, so the later dB scale peaks at
				// 0.
				normalizedData[i][j] = (normalizedData[i][j]-minValue)/(maxValue-minValue);
			}
		}
		
		positionBinEdge = makeBinEdges(probePosition);
		wireBinEdge = makeBinEdges(probeAngle);
		
		return;
	}
	public EmittanceProbe(ProbeScanData probeScanData, double angleFactor, double[] planeColor, double[] planeReverse) throws Exception {	
		// Copies the timestamps into new Date objects, so later changes to the scan data's dates
		// do not reach this probe.
		startDate = new Date(probeScanData.getStartDate().getTime());
		stopDate = new Date(probeScanData.getStopDate().getTime());
		iplane = 0;
		probeName = probeScanData.getProbeName();
		if( probeName.equals("L:PROBE4") || probeName.equals("L:PROBE6")){
		    iplane = 1;
		}
		
		ArrayList<DataLine> dataLineList = new ArrayList<DataLine>();
		for(int i=0; i<probeScanData.getProbeScanDataLines().size(); i++){
			// Rows here are not filtered, since this DataLine constructor always marks a row
			// valid.
			dataLineList.add(new DataLine(probeScanData.getProbeScanDataLines().get(i)));
		}
		
		numPositions = dataLineList.size();
		numWires = dataLineList.get(0).numberOfWires();
	
		probePosition = new double[numPositions];
		probeAngle = new double[numWires];
			
		for(int i=0; i<numPositions; i++){
			probePosition[i] = dataLineList.get(i).probePosition*planeColor[iplane];
		}
		for(int i=0; i<numWires; i++){
			// Unlike the file path, the angle step here is the caller's angleFactor.
			probeAngle[i] = (i-0.5*(numWires-1.))*angleFactor*planeReverse[iplane];
		}
			
		normalizedData = new double[numPositions][numWires];
		double maxValue = -1.e-33;
		double minValue = 1.e-33;
		for(int i=0; i<numPositions; i++){
			for(int j=0; j<numWires; j++){
				double rawData =  dataLineList.get(i).wireVoltage.get(j).doubleValue();
				if(rawData<0.) rawData=0.;
				normalizedData[i][j] = rawData/dataLineList.get(i).beamCurrent;
				if(maxValue<normalizedData[i][j]) maxValue = normalizedData[i][j];
				if(minValue>normalizedData[i][j]) minValue = normalizedData[i][j];
			}
		}
		
		for(int i=0; i<numPositions; i++){
			for(int j=0; j<numWires; j++){
				normalizedData[i][j] = (normalizedData[i][j]-minValue)/(maxValue-minValue);
			}
		}
		
		positionBinEdge = makeBinEdges(probePosition);
		wireBinEdge = makeBinEdges(probeAngle);
		
		return;
	}
	
	/**
	 * Create an emittance probe from simulated data.
	 * The phase scale of the probe is used to create the <code>EmittanceProbe</code> object.
	 * @param simData ParmilaDistreader object with simulaton data and scale information
	 * @param measuredProbe emittance probe with the measurement scale
	 */
	public EmittanceProbe(ParmilaDistReader simData, EmittanceProbe measuredProbe){
		// Set up the probes
		numPositions = measuredProbe.numPositions;
		numWires = measuredProbe.numWires;
		probePosition = new double[numPositions];
		probeAngle = new double[numWires];
		iplane =  measuredProbe.iplane;
		
		// Axes are copied value by value so that both grids share identical bins and their cells
		// can be compared one for one.
		for(int i =0; i<numPositions; i++) probePosition[i]=measuredProbe.probePosition[i];
		for(int i =0; i<numWires; i++) probeAngle[i]=measuredProbe.probeAngle[i];
		positionBinEdge = makeBinEdges(probePosition);
		wireBinEdge = makeBinEdges(probeAngle);
		
		normalizedData = new double[numPositions][numWires];
		for(int i=0; i<numPositions; i++){
			for(int j=0; j<numWires; j++){
				normalizedData[i][j] = 0.0;
			}
		}
		
		double [] xcm;
		double [] xpr;
		if(iplane==0){ //x plane
			xcm = simData.getXcm();
			xpr = simData.getXpr();
		}else{ // y plane
			xcm = simData.getYcm();
			xpr = simData.getYpr();
		}

		// scale the simulated coordinates to the probe units (mm and mrad) and histogram them
		int npts = simData.getNpts();
		double maxValue = -1.e-33;
		for(int i=0; i<npts; i++){
			// Points that fall outside every bin get index -1 and are not counted.
			int pt = binIndex(10.*xcm[i],positionBinEdge);
			int pr = binIndex(1000.*xpr[i],wireBinEdge);
			if( pt>=0 && pr>=0){
				normalizedData[pt][pr]+=1.;
				// The counts are later divided by this peak, so the fullest cell becomes 1.
				if(maxValue<normalizedData[pt][pr]) maxValue = normalizedData[pt][pr];
			}
		}
		chiSquare = 0.;
		// compute the chi square
		for(int i=0; i<numPositions; i++){
			for(int j=0; j<numWires; j++){
				normalizedData[i][j] /= maxValue;
				// Both grids are compared in decibels, with a floor of -10 dB: a value of 0.05
				// gives -13.0, which is clamped to -10, while 0.5 gives about -3.01.
				double tmpCalc = 10.*Math.log10(Math.abs(normalizedData[i][j]));
				if(tmpCalc<-10.) tmpCalc=-10.;
				
				double tmpMeas = 10.*Math.log10(Math.abs(measuredProbe.normalizedData[i][j]));
				if(tmpMeas<-10.) tmpMeas=-10.;
				// chiSquare is a sum of squared dB differences over all cells; 0 means the grids
				// match exactly once both are floored.
				chiSquare += (tmpCalc-tmpMeas)*(tmpCalc-tmpMeas);
			}
		}
	}
	/** get start date */
	public Date getStartDate() {
		return startDate;
	}
	/** get stop date */
	public Date getStopDate() {
		return stopDate;
	}
	/**
	 * Inner edges are midpoints between neighbours, and the outer edges mirror the nearest inner
	 * edge: {0, 2, 6} gives [-1,1], [1,4], [4,8]. A single-point axis makes bb[1] throw.
	 */
	double [][] makeBinEdges(double [] xx){
		int npts = xx.length;
		double[][] bb = new double[npts][2];
		for(int i=1; i<npts-1; i++){
			bb[i][0] = 0.5*(xx[i]+xx[i-1]);
			bb[i][1] = 0.5*(xx[i]+xx[i+1]);
		}
		bb[0][1] = bb[1][0];
		bb[0][0] = xx[0]-(bb[0][1]-xx[0]);
		bb[npts-1][0] = bb[npts-2][1];
		bb[npts-1][1] = xx[npts-1]+(xx[npts-1]-bb[npts-1][0]);
		for(int i=0; i<npts; i++){
			// A negated axis (planeColor of -1) runs in descending order and gives reversed pairs;
			// swapping keeps low < high so the test in binIndex works.
			if(bb[i][0]>bb[i][1]){
				double tmp = bb[i][0];
				bb[i][0] = bb[i][1];
				bb[i][1] = tmp;
			}
		}
		
		return bb;
	}
	int  binIndex(double xx, double [][] bb){
		int nbins = bb.length;
		for(int i=0; i<nbins; i++){
			// Bins are half-open [low, high), and the first bin that matches wins.
			if( bb[i][0]<=xx && xx<bb[i][1]) return i;
		}
		return -1;
	}
	/** make a plot of this probe data as a gradient rectangle image */
	public SpectrogramPlotter2 phaseSpacePlotter(boolean logScale, boolean legendOn){
		//Assemble data
		double displayLimit = -10.;
		double[][] zz = new double[numWires][numPositions];
		for(int i=0; i<numPositions; i++){
			for(int j=0; j<numWires; j++){
				// The grid is transposed to [wire][position], the order passed to createDataSet
				// with angle as the y axis.
				zz[j][i] = normalizedData[i][j];
				// Values below this floor are raised to it, which keeps log10 finite for empty
				// cells.
				if(zz[j][i]<0.1023) zz[j][i]=0.1023;
				if(logScale) zz[j][i] = 10.*Math.log10(Math.abs(zz[j][i]));
			}
		}
		SpectrogramPlotter2 plot = new SpectrogramPlotter2();
		String plotTitle = new String("Horizontal");
		if(iplane==1) plotTitle = new String("Vertical");
		plot.setChartTitle(plotTitle);
		plot.setXAxisTitle("Position (mm)");
		plot.setYAxisTitle("Angle (mrad)");
		if(logScale){
			// The log scale spans displayLimit to 0 dB to match the normalized peak of 1; the
			// linear scale spans 0 to 1.
			plot.setZmax(0.);
			plot.setZmin(displayLimit);
		}else{
			plot.setZmax(1.);
			plot.setZmin(0.);
		}
		plot.setDx(0.5);
		plot.setDy(5.);
		plot.setDisplayLegend(legendOn);
		plot.createDataSet(probePosition, probeAngle, zz);
		return plot;
	}
	
	// private inner class to hold data
	private class DataLine {
		double probePosition;
		double beamCurrent;	
		ArrayList<Double> wireVoltage = new ArrayList<Double>();
		boolean validData = false;
		/**
		 * Token 1 is the position, scaled by 10, token 2 is the beam current, and every remaining
		 * token is one wire value; a line with only one token makes the current read throw.
		 */
		DataLine(String line){
			StringTokenizer st = new StringTokenizer(line);
			if(st.hasMoreTokens()){
				validData = true;
				probePosition = 10.*Double.parseDouble(st.nextToken());
				beamCurrent = Double.parseDouble(st.nextToken());		
				while(st.hasMoreTokens()){
					wireVoltage.add(new Double(st.nextToken()));
				}
			}
		}
		DataLine(ProbeScanDataLine pdl){
			validData = true;
			// Applies the same factor of 10 to the position as the text-line constructor.
			probePosition = 10.*pdl.getProbePosition();
			beamCurrent = pdl.getBeamCurrent();	
			for(int i=0; i<pdl.numWires();i++ ){
				wireVoltage.add(new Double(pdl.getWireValues()[i]));
			}
		}
		int numberOfWires(){
			return wireVoltage.size();
		}
	}

	// testing jig
	public static void main(String[] args) throws Exception {
		String fileSep = System.getProperty("file.separator");
		String inPath = "C:\\Documents and Settings\\someuser\\My Documents\\My Files\\ProtonSource\\Linac\\emittanceProbe\\emittance data\\EmittanceData05182011";
		String infile1 = "P3_Q2_CENTER_150A.xls";
		String infile2 = "P4_Q2_CENTER_150A.xls";
		double[] planeColor={-1.,1.};
		double[] planeReverse={-1.,1.};
		double fwhm = 4.058;
		SpectrogramPlotter2 plot = new EmittanceProbe(inPath+fileSep+infile1,fwhm,planeColor,planeReverse).phaseSpacePlotter(true, false);
		plot.setFileName(inPath+fileSep+infile1+".png");
		plot.makePngChart();
		plot = new EmittanceProbe(inPath+fileSep+infile2,fwhm,planeColor,planeReverse).phaseSpacePlotter(true, false);
		plot.setFileName(inPath+fileSep+infile2+".png");
		plot.makePngChart();
	}
}
