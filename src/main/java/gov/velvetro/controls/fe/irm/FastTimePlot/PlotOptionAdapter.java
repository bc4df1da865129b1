/*
 * Gives empty bodies for every PlotOption call, so a subclass such as PointOption overrides only
 * the ones it draws. It also adds overloads that are not in the interface: draw(int[], int),
 * draw(double[], int, boolean) and firstPoint with a log flag.
 */
package gov.velvetro.controls.fe.irm.FastTimePlot;

public class PlotOptionAdapter implements PlotOption{
	public void draw(int xread, int yread){
		
	}
	
	public void draw(int xread[], int yread[], int n){
		
	}
	public void draw(int data[], int n){
		
	}
	public void firstPoint(int x, int y, boolean log){
		
	}
	public int step(){
		return 0;
	}
	public void scroll(int xread[]){}
	public void step(int n){}
	public  void clearGrid(){}
	
	public void draw(double data[], int n){}
	
	public void draw(int data[],int n, boolean useOldValues){}
	public void draw(double data[],int n, boolean useOldValues){}
	public void firstPoint(int x, int y){}
}
