/*
 * Draws each PlotOption call as points by passing it on to the shared GridPanel. The stepping and
 * scrolling calls also ask the panel to repaint, so new points reach the screen.
 */
package gov.velvetro.controls.fe.irm.FastTimePlot;

public class PointOption extends PlotOptionAdapter{
	GridPanel gridPanel;
	
	public PointOption(GridPanel gridPanel) {
		this.gridPanel = gridPanel;
	}

	/**
	 * @param xread
	 * @param yread
	 */
	public void firstPoint(int xread, int yread) {
		gridPanel.firstPoint(xread,yread);
	}

	/**
	 * @param xread
	 * @param yread
	 */
	public void draw(int xread, int yread) {
		gridPanel.drawPoint(xread, yread);
	}

	/**
	 * @param data
	 */
	public void draw(int[] data, int n) {
		// The two-argument form always passes false as the flag, while the three-argument form
		// below passes the caller's flag through unchanged.
		gridPanel.drawPoints(data,n,false);
	}
	
	public void draw(int[] data, int n, boolean true1){
		gridPanel.drawPoints(data,n,true1);
	} 
	
	public void draw(int[] xread, int[] yread, int n){
		gridPanel.drawPoints(xread,yread, n);
	}

	
	public int step(){
		// repaint only queues a paint request, so calling it before step still lets the panel
		// advance first. The value step returns is handed back to the caller.
		gridPanel.repaint();
		return gridPanel.step();
	}
	public void step(int n){
		gridPanel.repaint();
		gridPanel.step(n);
	}
	public void scroll(int xread[]){
		// The panel shifts its data before the repaint, so the queued paint shows the scrolled
		// trace.
		gridPanel.scroll(xread);
		gridPanel.repaint();
	}

}
