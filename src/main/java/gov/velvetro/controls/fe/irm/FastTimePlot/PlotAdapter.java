/*
 * Implements Plot with empty methods and null or zero return values, so a subclass such as SSPlot
 * overrides only the calls it needs. The no-op bodies swallow any call the subclass leaves alone,
 * and the getters report null colours, null options and zero scales. The count and once fields are
 * returned by their getters, but the setters here never write them.
 */
package gov.velvetro.controls.fe.irm.FastTimePlot;

import java.awt.Color;

public class PlotAdapter implements Plot {
	int count; public void setCount(int value) {}public int getCount(){return count; }
	
	public void firstPoint(double[] y){		
	}
	public Color getBackground(){
		return null;
	}
	public Color getForeground(){return null;}
	public void setForeground(Color color){}
	public void setBackground(Color color){}
	/**
	 * All three scale getters return 0.0 here, and SSPlot replaces them with per-device arrays
	 * indexed by the same argument.
	 */
	public double getFinalScale(int index){return 0.0;}
	public double getFullScale(int index){return 0.0;}
	public double getInitScale(int index){return 0.0;}
	public PlotOption getPlotOption(){return null;}
	public void setFullScale(double options, double index, int offset){}
	public void setHeight(int h){}
	public void setPlotOption(PlotOption o){}
	public void setScale(double f, double i, int o){}
	public void setScaleFactor(int cf){}
	public void updatePlot(){}
	/**
	 * SSPlot overrides both accessors with a static flag of its own, so this instance field is not
	 * what SSPlot callers read.
	 */
	boolean once; public void setOnce(boolean value){} public boolean getOnce(){
		return once;
	}
	public void updatePlot(double[] values){}
	public void updatePlot(double[] y, int offset, boolean b) {}
	public void updatePlot(double[] y, long[] time, int pos){}
	
	public void setXScale(double xScale, double yScale){
	}
	boolean[] isDecimal;
	
	
	public void autoScale(double[] value, int offset){
		
	}
	
	public void setDeviceCount(int deviceCount){}
	public void setIsDecimal(boolean[] isDecimal){ }

}
