package gov.velvetro.controls.fe.irm.FastTimePlot;

/**
 * The Class SymbolOption.
 */
public class SymbolOption extends PlotOptionAdapter {
	/** The grid panel. */
	GridPanel gridPanel;

	/**
	 * Instantiates a new symbol option.
	 * 
	 * @param gridPanel
	 *            the grid panel
	 */
	public SymbolOption(GridPanel gridPanel) {
		this.gridPanel = gridPanel;
	}// END of constructor

	/* (non-Javadoc)
	 * @see gov.velvetro.controls.fe.irm.FastTimePlot.PlotOptionAdapter#firstPoint(int, int)
	 */
	public void firstPoint(int y, int c) {
		gridPanel.firstPoint(y, c);
	}// END of firstPoint

	/* (non-Javadoc)
	 * @see gov.velvetro.controls.fe.irm.FastTimePlot.PlotOption#draw(int, int)
	 */
	public void draw(int y, int c) {
		// Only the single-point draw adds 3 to y; the array forms pass it unchanged.
		gridPanel.drawSymbol(y + 3, c, false);
	}// END of draw Symbol

	/* (non-Javadoc)
	 * @see gov.velvetro.controls.fe.irm.FastTimePlot.PlotOptionAdapter#draw(int[], int)
	 */
	public void draw(int y[], int c) {
		gridPanel.drawSymbols(y, c, false);
	}// END of draw symbols

	/* (non-Javadoc)
	 * @see gov.velvetro.controls.fe.irm.FastTimePlot.PlotOptionAdapter#draw(int[], int, boolean)
	 */
	public void draw(int y[], int c, boolean debug) {
		gridPanel.drawSymbols(y, c, debug);
	}// END of Symbol Debug

	/* (non-Javadoc)
	 * @see gov.velvetro.controls.fe.irm.FastTimePlot.PlotOptionAdapter#draw(int[], int[], int)
	 */
	public void draw(int x[], int y[], int length) {
		gridPanel.drawSymbols(x, y, length);
	}

	/* (non-Javadoc)
	 * @see gov.velvetro.controls.fe.irm.FastTimePlot.PlotOptionAdapter#step()
	 */
	public int step() {
		// The repaint is queued, so the value returned is whatever step reports right away.
		gridPanel.repaint();
		return gridPanel.step();
	}// END of step

	/* (non-Javadoc)
	 * @see gov.velvetro.controls.fe.irm.FastTimePlot.PlotOptionAdapter#scroll(int[])
	 */
	public void scroll(int y[]) {
		gridPanel.scroll(y);
		// Repaints after scrolling so the shifted points are shown.
		gridPanel.repaint();
	}

	/* (non-Javadoc)
	 * @see gov.velvetro.controls.fe.irm.FastTimePlot.PlotOptionAdapter#step(int)
	 */
	public void step(int x) {
		gridPanel.repaint();
		gridPanel.step(x);
	}// END of step
}// END of SymbolOption
