/*
 * Desktop pane that holds up to four plot frames, keeps them in its own list alongside the
 * application's tab bar, and can tile the non-iconified ones to fill its area. addPlotFrame and
 * removePlotFrame keep the list, the tab buttons and the desktop in step. When tiling is turned
 * on, a resize listener re-runs the tiling each time the pane changes size, until tilePlots is
 * called with tiling off.
 */
package gov.velvetro.controls.applications.RealTimePlotterTest;

import java.awt.Dimension;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.Vector;

import javax.swing.JDesktopPane;

public class RTPPlotDesktopPane extends JDesktopPane
{
	private ComponentListen componentListen = new ComponentListen();
	/**
	 * Frames in creation order; the indexes here are what RTPPlotFrame.getPlotFrameIndex reports.
	 */
	private Vector<RTPPlotFrame> plotFrames = new Vector<RTPPlotFrame>(4);
	
	public void addPlotFrame()
	{
		// The limit counts every internal frame on the pane, so once four are present a further
		// call adds nothing.
		if(getAllFrames().length >= 0 && getAllFrames().length < 4)
		{
			RTPPlotFrame plotFrame = new RTPPlotFrame();
			this.add(plotFrame);
			// Fills the pane and maximizes the new frame; it must already be added so that
			// getDesktopPane is set.
			plotFrame.setMaximumSize(true);
			plotFrame.setVisible(true);
			plotFrames.add(plotFrame);
			RealTimePlotterTest.main.getPlotTabBar().addPlotTabButton(plotFrame);
			this.repaint();
		}
	}
	
	public void removePlotFrame(RTPPlotFrame frame)
	{
		RealTimePlotterTest.main.getPlotTabBar().removePlotTabButton(frame);
		// Removal order: tab button, then list entry, then the desktop manager closes the frame,
		// and finally the frame's setup window is disposed.
		plotFrames.remove(frame);
		getDesktopManager().closeFrame(frame);
		frame.getPlotSetupFrame().dispose();
	}
	
	public void tilePlots(Boolean tilePlots, Boolean addListener)
	{
		// Iconified frames are left out of the layout, so the remaining ones share the whole pane.
		Vector<RTPPlotFrame> visiblePlotFrames = new Vector<RTPPlotFrame>();
		for(int i = 0; i < plotFrames.size(); i++)
		{
			if(!plotFrames.get(i).isIcon())
			{
				visiblePlotFrames.add(plotFrames.get(i));
			}
		}
		
		if(tilePlots)
		{
			if(addListener)
			{
				this.addComponentListener(componentListen);
			}
			
			for(int i = 0; i < visiblePlotFrames.size(); i++)
			{
				// One or two frames are stacked full width; three put two half-size frames on top
				// and a full-width one below; four form a two-by-two grid. For an 800x600 pane
				// with three frames: 400x300 at (0,0) and (400,0), then 800x300 at (0,300).
				if(visiblePlotFrames.size() <= 2)
				{
					if(i == 0)
					{
						visiblePlotFrames.get(i).setSize(new Dimension((this.getWidth()),
								(this.getHeight()/(visiblePlotFrames.size()))));
						visiblePlotFrames.get(i).setLocation(0,0);
					}
					else
					{
						visiblePlotFrames.get(i).setSize(new Dimension((this.getWidth()),
								(this.getHeight()/(visiblePlotFrames.size()))));
						// The second row starts at the height this frame was just given, which is
						// half the pane when there are two frames.
						visiblePlotFrames.get(i).setLocation(0,(visiblePlotFrames.get(i).getHeight()));
					}
				}
				else if(visiblePlotFrames.size() == 3)
				{
					if(i != 2)
					{
						visiblePlotFrames.get(i).setSize(new Dimension((this.getWidth()/2),
								(this.getHeight()/2)));
						visiblePlotFrames.get(i).setLocation(((this.getWidth()/2)*i), 0);
					}
					else
					{
						visiblePlotFrames.get(i).setSize(new Dimension((this.getWidth()),
								(this.getHeight()/2)));
						visiblePlotFrames.get(i).setLocation(0,(visiblePlotFrames.get(i).getHeight()));
					}
				}
				else if(visiblePlotFrames.size() == 4)
				{
					if(i <= 1)
					{
						visiblePlotFrames.get(i).setSize(new Dimension((this.getWidth()/2),
								(this.getHeight()/2)));
						visiblePlotFrames.get(i).setLocation(((this.getWidth()/2)*i), 0);
					}
					else
					{
						visiblePlotFrames.get(i).setSize(new Dimension((this.getWidth()/2),
								(this.getHeight()/2)));
						visiblePlotFrames.get(i).setLocation(((this.getWidth()/2)*(i-2)), this.getHeight()/2);
					}
				}
			}
		}
		else
		{
			if(addListener)
			{
				// Turning tiling off stops re-tiling on resize but leaves the frames where they
				// are.
				this.removeComponentListener(componentListen);
			}
		}
	}
	
	private class ComponentListen extends ComponentAdapter
	{
		@Override
		public void componentResized(ComponentEvent ce)
		{
			// Removing first and letting tilePlots(true, true) add it back keeps a single
			// registration instead of adding another on each resize.
			removeComponentListener(componentListen);
			tilePlots(true, true);
		}
	}
	
	/**
	 * Returns the live list, not a copy, so changes made by callers affect tiling and indexing.
	 */
	public Vector<RTPPlotFrame> getPlotFrames()
	{
		return plotFrames;
	}
}
