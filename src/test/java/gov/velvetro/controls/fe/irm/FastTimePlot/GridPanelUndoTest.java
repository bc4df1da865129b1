package gov.velvetro.controls.fe.irm.FastTimePlot;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Zooming in from the grid's popup saves the old x range in the undo history, which holds MAXUNDO
 * levels.
 */
public class GridPanelUndoTest implements FTPConstants {

	@Test
	public void moreZoomsThanUndoLevelsKeepWorking() {
		GridPanel gridPanel = new GridPanel(colors);
		gridPanel.reset();
		// What the popup's Zoom In does, 40 times in a row without an undo.
		for (int i = 0; i < 40; i++)
			gridPanel.rescalePlot(null, true, false, true);
		assertEquals(GridPanel.MAXUNDO, GridPanel.undoLevel);
	}
}
