/*
 * Turns engineering values for several devices into pixel rows and hands them to the current
 * PlotOption. Each device index has its own full scale, offset, top (finalScale) and bottom
 * (initScale) limits. setRaw converts these into raw counts of 32768 per full scale. setFullScale
 * applies only while a device's finalScale still holds the constructor's marker value. setHeight
 * and setPlotOption must be called before either updatePlot, because the mapping divides by the
 * scale span and multiplies by h.
 */
package gov.velvetro.controls.fe.irm.FastTimePlot;

import java.awt.Color;

public class SSPlot extends PlotAdapter implements FTPConstants {
	Color background = MEMORYBACKGROUND;
	Color foreground = Color.gray;
	public GridPanel gridPanel;
	PlotOption plotOption;
   double [] adFullScale, adOffset;
	double [] finalScale;
	double [] initScale;
	double [] rawInit;
	double [] rawFinal;
	int scaleFactor = 0;
	public int size;
	int offset;
	double h;
	int y;
	public int deviceCount;
	public int dataLength;
	/**
	 * Static, so setOnce on any SSPlot changes the value every instance returns.
	 */
	static boolean once = false;
	public void setOnce(boolean v){
		once = v;
	}
	public boolean getOnce(){
		return once;
	}
	int count=0;
	/**
	 * frame is dereferenced here, so it must not be null. All six arrays are sized nDevices, and
	 * any index passed to the later methods must be below it.
	 */
	public SSPlot(FTPFrame frame, int nDevices, GridPanel grid) {
		 
		 this.gridPanel = grid;
		 gridPanel.once = true;
		 adFullScale = new double [nDevices];
		 adOffset    = new double [nDevices];		 
		 finalScale = new double[nDevices];
		 initScale = new double[nDevices];
		 rawInit = new double[nDevices];
		 rawFinal = new double[nDevices];
         if(frame.firstPlot){
        	// marks the scales as not yet set
        	for(int i=0; i<nDevices; i++){
				finalScale[i] = 1.34217728E08;
				initScale[i]  = 1.34217728E08;
		 	}
         }
	}
	public void setFullScale(double fs, double os, int i)
   {
		// After this first assignment finalScale no longer equals the marker, so later calls for
		// the same index are ignored. When frame.firstPlot was false the arrays start at 0.0, and
		// this branch never runs.
		if (finalScale[i] == 1.34217728E08)
		{
		   adFullScale[i] = fs;
		   adOffset[i] = os;
		   finalScale[i] = adFullScale[i] ;
		   initScale[i] = -adFullScale[i];
		   setRaw(i);
		}
  }

	public void setScale(double f, double i, int offset) {
		finalScale[offset] = f;
		initScale[offset] = i;
		setRaw(offset);
	}
	
	void setRaw(int i)
	{
		// Example: fs 10, offset 0 and finalScale 10 give a raw value of 32768, and initScale -10
		// gives -32768. A full scale of 0 makes both values infinite or NaN.
		rawFinal[i] = (finalScale[i] - adOffset[i]) * 32768D / (adFullScale[i]);
		rawInit[i] = (initScale[i] - adOffset[i]) * 32768D / (adFullScale[i]); 
	}
	
	public Color getBackground(){
		return background;
	}
 
	public Color getForeground(){
		return foreground;
	}
  
	public double getFinalScale(int row){
		return finalScale[row];
	}
	
	public double getFullScale(int i){
		return adFullScale[i];
	}
	
	public double getInitScale(int row){
		return initScale[row];
	}
	
	public void setForeground(Color color){
		foreground = color;
	}
	
	public void setBackground(Color color){
		background = color;
	}
	
	public void setHeight(int height){
		h = height;
	}
   
   public double getHeight(){
      return h;
   }

	
	public void setPlotOption(PlotOption o){
		plotOption = o;
	}
	public PlotOption getPlotOption(){
		return plotOption;
	}
	
	public void updatePlot(double[] y, int pos, boolean b) {
		offset = 0;
		size = y.length;
		int [] values = new int[size];
		try {
			for (int i = 0; i < size ; i++) {
				// finalScale maps to row 0 and initScale maps to row h. For example, final 10,
				// init -10, h 100 and y 5 give (5-10)/(-20)*100 = 25. The cast truncates toward
				// zero.
				this.y = (int) ( ((y[i] - finalScale[pos]) / (initScale[pos] - finalScale[pos]) * h));
				values[i] = this.y;
			}
			// pos is passed as draw's n argument, so with PointOption it reaches
			// GridPanel.drawPoints as the device index.
			plotOption.draw(values, pos, b);
			count++;
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Takes one value per device, using the array index as the device index for the scale lookup.
	 * Each pixel row is drawn with the device index as the second draw argument, and then the plot
	 * takes one step.
	 */
	public void updatePlot(double[] y){
		for (int rows = 0; rows < y.length; rows++) {
			this.y = (int) (((y[rows] - finalScale[rows]) / (initScale[rows] - finalScale[rows]) * h));
			plotOption.draw(this.y, rows);
		}
		plotOption.step();
	}
}
