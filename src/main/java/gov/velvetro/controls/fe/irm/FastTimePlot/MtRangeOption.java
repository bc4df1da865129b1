/*
 * Draws successive traces as a mountain range: each trace is shifted by a running offset that
 * drops by gap pixels after every draw, so later traces sit higher. When the offset passes minus
 * top, which is 80% of the panel height taken at construction, the grid is redrawn and the offset
 * returns to the start set by firstPoint. height, start, offset, gap and top are static, so all
 * instances share one stack position. Colors either follow the caller's index or advance once per
 * pass through device 0, and an optional event label is drawn beside each trace.
 */
package gov.velvetro.controls.fe.irm.FastTimePlot;

import javax.swing.JOptionPane;

//=============================================================================

public class MtRangeOption extends PlotOptionAdapter implements FTPConstants {
GridPanel gridPanel;
static int height, start, offset, gap = 2, top;
Plot plot;
int chgColors = 0;
int colorIndex = 0;
int eventOffset = 5;
boolean gapSet = false;

//=============================================================================

public MtRangeOption(GridPanel gp) {
	gridPanel = gp;
	gp.drawGrid();
	height = gp.getHeight();
	top = (int) (height*.80);
	}

//-----------------------------------------------------------------------------

public void firstPoint(int y, int colorIndex)	{
	height =gridPanel.getHeight();
	// For example, a 400-pixel panel with y 50 and index 0 gives start 450; height is then left at
	// minus half the panel height.
	start = height-(colorIndex-y);
	offset = start;
	height = -(height/2);
	}

//-----------------------------------------------------------------------------

public void draw(int[] pointY, int colorIndex, boolean clear)	{
	for (int i = 0; i < pointY.length; i++) {
		// Shifts the caller's array in place, so the caller sees the offset values afterwards.
		pointY[i] += offset;
		}
	offset -= gap;
	// The trace that crosses the limit is not drawn; the grid is reset instead.
	if (offset < -(top))	{
		clear();
		return;
		}
	if(chgColors == 1) {
		if (colorIndex == 0)	 {
			this.colorIndex++;
			if (this.colorIndex == colors.length) this.colorIndex = 0;
			}
		}
	else {
		if (colorIndex != -1) {
			this.colorIndex = colorIndex;
			}
		}
	// Left labels anchor on the second point and right labels on the last one, so the array needs
	// at least two entries.
	if(eventOffset > 5) drawEvent(pointY[pointY.length - 1]);
	else drawEvent(pointY[1]);
	gridPanel.drawLines(pointY, this.colorIndex, false);
	}
	
//-----------------------------------------------------------------------------

void drawEvent(int x)	{
	if(!gridPanel.event.isEmpty()) {
		gridPanel.bufferedGraphics.setColor(gridPanel.drawColors[colorIndex]);
		gridPanel.bufferedGraphics.drawString(gridPanel.event, eventOffset, x - 1);
		}
	}

//-----------------------------------------------------------------------------

public void clear()	{
	gridPanel.drawGrid();
	offset = start;
	colorIndex = 0;
	}

public int step() { return gridPanel.step(); }

//-----------------------------------------------------------------------------

public int getGap() { return gap; }
	
public void setGap(int gp) { gap = gp; }

//-----------------------------------------------------------------------------

public void setEventLoc()	{
	Object [] options = {"LEFT", "RIGHT"};
	int result = JOptionPane.showOptionDialog(gridPanel,
		"Display event LEFT or RIGHT?", "Display Event",
		JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE,
		null,options,options[0]);
	// Any answer other than LEFT, including closing the dialog, places the label 20 pixels from
	// the right edge.
	if (result == 0)  eventOffset = 5;
	else eventOffset = gridPanel.getWidth() - 20;
	}

//-----------------------------------------------------------------------------

public int getChgColors()	{ return chgColors; }
	
public void setChgColors() {
	if(chgColors == 1)	{
		chgColors = 0;
		}
	else
		{
		chgColors = 1;
		}	
	}

//=============================================================================
}
