/*
 * Holds a regular grid of z values over fixed x and y ranges, every cell starting as NaN, and lets
 * callers write one cell at a time by coordinate. set turns a coordinate into a cell index and
 * records the first and latest accepted points, which MIASContourChartRenderer marks on the plot.
 */
package gov.velvetro.controls.applications.MainInjectorApertureScan;

import cern.jdve.data.DefaultDataSet3D;
import cern.jdve.utils.DataRange;

public class MIASContourDataSet extends DefaultDataSet3D {
	private double xIndexSize;
	private double yIndexSize;
	private int xDataCount;
	private int yDataCount;
	private DataRange xRange;
	private DataRange yRange;
	private DataRange zRange;
	private Double[] lastPoint;
	private Double[] firstPoint;
	
	public MIASContourDataSet(String dataSetName, DataRange xRange, double xIndexSize, DataRange yRange, double yIndexSize, DataRange zRange){
		super(dataSetName);
		
		// Counts round up: a length of 80 with an index size of 3 gives 27 cells, the last at the
		// minimum plus 78.
		this.xDataCount = (int)Math.ceil(xRange.getLength() / xIndexSize);
		this.yDataCount = (int)Math.ceil(yRange.getLength() / yIndexSize);
		this.xIndexSize = xIndexSize;
		this.yIndexSize = yIndexSize;
		this.xRange = xRange;
		this.yRange = yRange;
		this.zRange = zRange;
		
		double[] xData = new double[xDataCount];
		double[] yData = new double[yDataCount];
		double[][] zData = new double[xDataCount][yDataCount];
		
		for(int x = 0; x < xDataCount; x++){
			xData[x] = xRange.getMin() + (x * xIndexSize);
		 
		}
		
		for(int y = 0; y < yDataCount; y++)
			yData[y] = yRange.getMin() + (y * yIndexSize);
		
		// NaN marks a cell with no sample yet.
		for(int x = 0; x < xDataCount; x++)
			for(int y = 0; y < yDataCount; y++)
				zData[x][y] = Double.NaN;
			
		this.set(xData, yData, zData, true, true);

	}
	
	public void set(double x, double y, double z){
		int xIndex = getXIndex(x);
		int yIndex = getYIndex(y);
		System.out.println(x + " " + y + " " + z + " " + xIndex + " " + yIndex);
		// Points at or past the last cell are dropped and leave the first and last points
		// unchanged.
		if(xIndex < xDataCount && yIndex < yDataCount){
			lastPoint = new Double[]{x, y};
			// firstPoint is set once and keeps that array, because later calls give lastPoint new
			// arrays.
			if(firstPoint == null)
				firstPoint = lastPoint;
				
			
			super.set(xIndex, yIndex, x, y, z);
		
		}
	
	}
	
	public Double[] getFirstPoint(){
		return firstPoint;
	
	}
	
	public Double[] getLastPoint(){
		return lastPoint;
	
	}
	
	/**
	 * With a minimum of -40 and an index size of 0.5, both x = 0 and x = 0.4 give index 80.
	 */
	public int getXIndex(double x){
		return (int)Math.floor(Math.abs((xRange.getMin() - x) / xIndexSize)); 
	
	}
	
	public int getYIndex(double y){
		return (int)Math.floor(Math.abs((yRange.getMin() - y) / yIndexSize)); 
	
	}
	
	public double getXIndexSize(){
		return xIndexSize;
	}
	
	public double getYIndexSize(){
		return yIndexSize;
	}
	
	public DataRange getZRange(){
		return zRange;
	}

}
