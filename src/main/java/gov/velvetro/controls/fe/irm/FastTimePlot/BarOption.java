package gov.velvetro.controls.fe.irm.FastTimePlot;

/*
 * Class to manipulate the output buffer of a PlotAdapter for a GridPanel
 * Outputs data as a box
 *
 */

public class BarOption extends PlotOptionAdapter
{
	GridPanel gridPanel;

	/**
	 * Draws each value as a box. firstPoint and step pass straight to the grid.
	 */
	public BarOption(GridPanel gridPanel)
	{
		this.gridPanel = gridPanel;
	}
	public void firstPoint(int h, int index)
	{
		gridPanel.firstPoint(h, index);
	};
	public void draw(int h, int index)
	{
		gridPanel.setBox(h, index);
	};
	public void step(int h)
	{
		gridPanel.step(h);
	};
}
