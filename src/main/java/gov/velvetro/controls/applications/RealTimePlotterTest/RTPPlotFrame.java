/*
 * Internal frame without a title bar that shows one RTPPlot and owns its setup window. It sizes
 * itself to the application's desktop pane, keeps the setup window positioned relative to itself
 * whenever it moves or resizes, and on closing stops any running plot job before asking the
 * desktop pane to remove it. Iconifying hides the desktop icon too, so a minimized plot leaves
 * nothing visible on the pane.
 */
package gov.velvetro.controls.applications.RealTimePlotterTest;

import java.awt.BorderLayout;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.beans.PropertyVetoException;

import javax.swing.BorderFactory;
import javax.swing.JInternalFrame;
import javax.swing.JLayeredPane;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;
import javax.swing.plaf.basic.BasicInternalFrameUI;

public class RTPPlotFrame extends JInternalFrame
{
	private RTPPlot plot;
	private InternalFrameListen internalFrameListen = new InternalFrameListen();
	private ComponentListen componentListen = new ComponentListen();
	private RTPPlotSetupFrame plotSetupFrame;
	private JLayeredPane layeredPane;
	
	public RTPPlotFrame()
	{
		this.setLayout(new BorderLayout(0,0));
		this.setLocation(0,0);
		// Needs RealTimePlotterTest.main and its desktop pane to exist already, since the initial
		// bounds are copied from that pane's size.
		this.setBounds(0, 0, RealTimePlotterTest.main.getPlotDesktopPane().getWidth(),
				RealTimePlotterTest.main.getPlotDesktopPane().getHeight());
		this.setBorder(BorderFactory.createBevelBorder(0, Constants.COLOR_BORDERS, Constants.COLOR_BORDERS));
		this.setDefaultCloseOperation(JInternalFrame.DISPOSE_ON_CLOSE);
		plot = new RTPPlot(this);
		this.add(plot, BorderLayout.CENTER);
		// The setup window is created here, after the plot, and is disposed by removePlotFrame
		// when this frame closes.
		plotSetupFrame = new RTPPlotSetupFrame(this);
		this.addInternalFrameListener(internalFrameListen);
		this.addComponentListener(componentListen);
		// Later add and setLayout calls go to the frame itself instead of being forwarded to its
		// content pane; the plot added above was already forwarded.
		this.setRootPaneCheckingEnabled(false);
		// Hide the title bar
		((BasicInternalFrameUI)this.getUI()).setNorthPane(null);
	}
	
	/**
	 * Acts only when whenCreated is true: fills and maximizes the frame and leaves it unselected.
	 * It must run after the frame is on a desktop pane, since getDesktopPane is read; a vetoed
	 * change is printed and the frame keeps the bounds set here.
	 */
	public void setMaximumSize(Boolean whenCreated)
	{
		if(whenCreated)
		{
			this.setBounds(0, 0, this.getDesktopPane().getWidth(), this.getDesktopPane().getHeight());
			this.setLocation(0, 0);
			
			try
			{
				this.setMaximum(true);
				this.setSelected(false);
			}
			catch (PropertyVetoException e)
			{
				e.printStackTrace();
			}
		}
	}
	
	public RTPPlot getPlot()
	{
		return plot;
	}

	public RTPPlotSetupFrame getPlotSetupFrame()
	{
		return plotSetupFrame;
	}
	
	public void setPlotSetupFrameVisible(Boolean visible)
	{
		if(visible)
		{
			plotSetupFrame.setLocationRelativeTo(this);
			plotSetupFrame.setVisible(true);
		}
	}
	
	public Integer getPlotFrameIndex()
	{
		// Position in the owning pane's frame list, or -1 once the frame has been removed from it;
		// the parent is assumed to be an RTPPlotDesktopPane.
		return ((RTPPlotDesktopPane)this.getDesktopPane()).getPlotFrames().indexOf(this);
	}
	
	private class InternalFrameListen extends InternalFrameAdapter
	{
		@Override
		public void internalFrameClosing(InternalFrameEvent e)
		{
			// When no plot job exists there is nothing to stop.
			if(plotSetupFrame.getPlotJob() != null)
			{
				plotSetupFrame.getPlotJob().killPlotJob();
			}
			
			((RTPPlotDesktopPane)getDesktopPane()).removePlotFrame(RTPPlotFrame.this);
		}
		
		@Override
		public void internalFrameIconified(InternalFrameEvent e)
		{
			// Hiding the icon makes the frame vanish from view; tilePlots also skips iconified
			// frames.
			e.getInternalFrame().getDesktopIcon().setVisible(false);
		}
	}
	
	private class ComponentListen extends ComponentAdapter
	{
		@Override
		public void componentResized(ComponentEvent ce)
		{
			// Re-centers the setup window on this frame after every resize or move so it stays
			// attached to the plot.
			plotSetupFrame.setLocationRelativeTo(RTPPlotFrame.this);
		}
		
		@Override
		public void componentMoved(ComponentEvent ce)
		{
			plotSetupFrame.setLocationRelativeTo(RTPPlotFrame.this);
		}
	}
}
