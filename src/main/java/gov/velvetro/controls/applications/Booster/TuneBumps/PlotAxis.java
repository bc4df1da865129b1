/*
 * Stores a title, an auto-range flag and min/max bounds for the x and y axes of a chart.
 * PolyLinePlotEditor.createChart reads these values and calls setMin or setMax only for bounds
 * that are not NaN.
 */
package gov.velvetro.controls.applications.Booster.TuneBumps;

public class PlotAxis {
	
	private String xAxisTitle,yAxisTitle;
	private boolean xAxisAuto,yAxisAuto;
	private double xMin,xMax,yMin,yMax;
	
	/**
	 * Leaves the titles null, both auto flags false and all bounds at 0.0.
	 */
	public PlotAxis(){		
	}
	
	public PlotAxis(String xTitle, String yTitle) {
		xAxisTitle=xTitle;
		xAxisAuto=true;
		// NaN marks a bound as unset, so the chart keeps its own limit for that end.
		xMin=Double.NaN;xMax=Double.NaN;
		yAxisTitle=yTitle;
		yAxisAuto=true;
		yMin=Double.NaN;yMax=Double.NaN;	
	}
	
	public void setXAxis(String xTitle,boolean auto,double min,double max){
		xAxisTitle=xTitle;xAxisAuto=auto;
		xMin=min;xMax=max;
	}
	
	/**
	 * Changes the range and mode but keeps the current title.
	 */
	public void setXAxis(boolean auto,double min,double max){
		xAxisAuto=auto;
		xMin=min;xMax=max;
	}
	
	public String getXAxisTitle(){
		return xAxisTitle;
	}
	
	public boolean getXAxisAuto(){
		return xAxisAuto;
	}
	
	public double getXAxisMin(){
		return xMin;
	}
	
	public double getXAxisMax(){
		return xMax;
	}
	
	public void setYAxis(String yTitle,boolean auto,double min,double max){
		yAxisTitle=yTitle;yAxisAuto=auto;
		yMin=min;yMax=max;
	}
	
	public void setYAxis(boolean auto,double min,double max){
		yAxisAuto=auto;
		yMin=min;yMax=max;
	}
	
	public String getYAxisTitle(){
		return yAxisTitle;
	}
	
	public boolean getYAxisAuto(){
		return yAxisAuto;
	}
	
	public double getYAxisMin(){
		return yMin;
	}
	
	public double getYAxisMax(){
		return yMax;
	}
	
}
