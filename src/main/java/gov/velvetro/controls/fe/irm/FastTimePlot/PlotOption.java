/*
 * Declares the drawing calls a plot makes on its output style: single points, paired x/y arrays,
 * sample arrays, horizontal stepping, scrolling and clearing the grid.
 */
package gov.velvetro.controls.fe.irm.FastTimePlot;

public interface PlotOption {
	
	public void draw(int xread, int yread);
	
	public void draw(int xread[], int yread[], int n);

	public void draw(int data[], int nSamples, boolean v);
	
	public void draw(double data[], int n);

	
	public int step();
	
	public void firstPoint(int xread, int yread);
	
	public void scroll(int data[]);
	
	public void step(int n);
	
	public  void clearGrid();

}
