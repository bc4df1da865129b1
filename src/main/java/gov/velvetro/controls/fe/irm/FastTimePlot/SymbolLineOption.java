package gov.velvetro.controls.fe.irm.FastTimePlot;

/**
 * The Class SymbolLineOption.
 */
public class SymbolLineOption extends PlotOptionAdapter {
	/** The grid panel. */
	GridPanel gridPanel;

	/**
	 * Instantiates a new symbol line option.
	 * 
	 * @param gridPanel
	 *            the grid panel
	 */
	public SymbolLineOption(GridPanel gridPanel) {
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
		// Single-point draws move y down 3 pixels. The array forms below pass y unchanged.
		gridPanel.drawSymbolLine(y + 3, c, false);
	}// END of draw Symbol Line

	/* (non-Javadoc)
	 * @see gov.velvetro.controls.fe.irm.FastTimePlot.PlotOptionAdapter#draw(int, int, boolean)
	 */
	public void draw(int y, int c, boolean debug) {
		gridPanel.drawSymbolLine(y + 3, c, debug);
	}// END of Symbol Line Debug

	/* (non-Javadoc)
	 * @see gov.velvetro.controls.fe.irm.FastTimePlot.PlotOptionAdapter#step()
	 */
	public int step() {
		// Unlike SymbolOption.step(), this requests no repaint.
		return gridPanel.step();
	}// END of step

	/* (non-Javadoc)
	 * @see gov.velvetro.controls.fe.irm.FastTimePlot.PlotOptionAdapter#scroll(int[])
	 */
	public void scroll(int y[]) {
		gridPanel.scroll(y);
	}// EMD scroll

	/* (non-Javadoc)
	 * @see gov.velvetro.controls.fe.irm.FastTimePlot.PlotOptionAdapter#draw(int[], int)
	 */
	public void draw(int y[], int c) {
		gridPanel.drawSymbolsLines(y, c);
	}// END of draw symbols and line

	/* (non-Javadoc)
	 * @see gov.velvetro.controls.fe.irm.FastTimePlot.PlotOptionAdapter#draw(int[], int, boolean)
	 */
	public void draw(int y[], int c, boolean debug) {
		gridPanel.drawSymbolsLines(y, c, debug);

	}// END of draw Symbol and Lines Debug

	/* (non-Javadoc)
	 * @see gov.velvetro.controls.fe.irm.FastTimePlot.PlotOptionAdapter#draw(int[], int[], int)
	 */
	public void draw(int x[], int y[], int length) {
		gridPanel.drawSymbolsLines(x, y, length);
	}

	/* (non-Javadoc)
	 * @see gov.velvetro.controls.fe.irm.FastTimePlot.PlotOptionAdapter#clearGrid()
	 */
	public void clearGrid() {
		gridPanel.clearGrid();
	}// END of clearGrid

	/* (non-Javadoc)
	 * @see gov.velvetro.controls.fe.irm.FastTimePlot.PlotOptionAdapter#step(int)
	 */
	public void step(int x) {
		// repaint is only queued, so the step below runs before any painting.
		gridPanel.repaint();
		gridPanel.step(x);
	}// END of step
}
