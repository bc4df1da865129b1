/*
 * Builds the radar window: a desktop pane with a maximised national frame behind a smaller local
 * frame, a progress bar along the bottom, and the ORRadarImageTimer that fills and animates both
 * frames. The constructor stores itself in the static MAIN before creating the timer, because the
 * timer's tasks reach the frames and the progress bar only through MAIN. Resize events keep the
 * local frame sized to the window, and focus events show or hide the menu and tool bar. Two named
 * actions pause or refresh the radar.
 */
package gov.velvetro.controls.applications.OperationsRadar;

import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.framework.JControlsFrame;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyVetoException;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDesktopPane;
import javax.swing.JLayeredPane;
import javax.swing.JProgressBar;
import javax.swing.UIManager;

public class OperationsRadar
	extends JControlsFrame
{
	private ORNationalRadarFrame nationalRadarFrame;
	private ORRadarImageTimer radarImageTimer;
	private JProgressBar progressBar;
	private ORLocalRadarFrame localRadarFrame;
	private JLayeredPane layeredPane;
	private JDesktopPane desktopPane;
	private ComponentListen componentListen = new ComponentListen();
	private WindowListen windowListen = new WindowListen();
	
	/**
	 * The single reference the timer tasks read; each new instance replaces it in the constructor.
	 */
	public static OperationsRadar MAIN;
	
	public OperationsRadar()
	{
		MAIN = this;
		this.setTitle("Operations Radar");
		this.setSize(700, 500);
		this.setIconImage(new ImageIcon(getClass().getResource("Graphics/FermiIcon.gif")).getImage());
		
		this.setLayout(new BorderLayout(0, 0));
		nationalRadarFrame = new ORNationalRadarFrame();
		nationalRadarFrame.setBounds(0, 0, 0, 0);
		localRadarFrame = new ORLocalRadarFrame();
		localRadarFrame.setBounds(0, 0, 0, 0);
		desktopPane = new JDesktopPane();
		// Layer 1 keeps the local frame above the national frame.
		desktopPane.add(nationalRadarFrame, new Integer(0));
		desktopPane.add(localRadarFrame, new Integer(1));
		add(desktopPane, BorderLayout.CENTER);
		try
		{
			nationalRadarFrame.setMaximum(true);
		}
		catch (PropertyVetoException e)
		{
			e.printStackTrace();
		}
		progressBar = new JProgressBar();
		progressBar.setMinimum(0);
		// 720 covers both 359-step scans: the national scan sets 1 to 359 and the local scan 361
		// to 719.
		progressBar.setMaximum(720);
		progressBar.setVisible(false);
		progressBar.setStringPainted(true);
		progressBar.setPreferredSize(new Dimension(getWidth(), 25));
		add(progressBar, BorderLayout.SOUTH);
		// Created after MAIN, both frames and the progress bar exist, because its first scan
		// starts at once on the timer thread.
		radarImageTimer = new ORRadarImageTimer();
		
		setComponentsSizes();
		addComponentListener(componentListen);
		addWindowFocusListener(windowListen);
		repaint();
		validate();
	}
	
	public JProgressBar getProgressBar()
	{
		return progressBar;
	}
	
	public ORNationalRadarFrame getNationalRadarFrame() {
		return nationalRadarFrame;
	}
	
	public ORLocalRadarFrame getLocalRadarFrame() {
		return localRadarFrame;
	}

	public ORRadarImageTimer getRadarImageTimer()
	{
		return radarImageTimer;
	}
	
	private void setComponentsSizes()
	{
		progressBar.setPreferredSize(new Dimension(getWidth(),25));
		// For example, a desktop 400 high gives a local frame 200 high and 218 wide, placed 50
		// pixels in from the right edge and 75 down.
		int localRadarPanelHeight = (int)(desktopPane.getHeight()*0.5);
		int localRadarPanelWidth = (int)(localRadarPanelHeight*1.09);
		localRadarFrame.setSize(localRadarPanelWidth, localRadarPanelHeight);
		localRadarFrame.setLocation(desktopPane.getWidth() - localRadarFrame.getWidth() - 50, 75);
		
		// The cap is applied after positioning, so a capped frame keeps the location computed from
		// its larger size. For example, a height of 600 gives a width of 654, which is cut to 600
		// by 550.
		if (localRadarFrame.getWidth() > 600 || localRadarFrame.getHeight() > 550)
		{
			localRadarFrame.setSize(600, 550);
		}
	}
	
	private class ComponentListen
		extends ComponentAdapter
	{
		public void componentResized(ComponentEvent evt)
		{
			setComponentsSizes();
		}
	}
	
	private class WindowListen
		extends WindowAdapter
	{
		@Override
		public void windowGainedFocus(WindowEvent evt)
		{
			// The menu and tool bar show only while this window has focus.
			getWidget("MenuBar").setVisible(true);
			getWidget("ToolBar").setVisible(true);
		}
		
		@Override
		public void windowLostFocus(WindowEvent evt)
		{
			getWidget("MenuBar").setVisible(false);
			getWidget("ToolBar").setVisible(false);
		}
	}
	
	public static void main(String[] args) {
		// Set before any frame is created, so the internal frames pick up this border and the
		// empty icon.
		UIManager.put("InternalFrame.border", BorderFactory.createBevelBorder(javax.swing.border.BevelBorder.RAISED, Constants.COLOR_BORDERS, Constants.COLOR_BORDERS));
		UIManager.put("InternalFrame.icon", new ImageIcon(""));
		ApplicationManager.init(args);
		new OperationsRadar();
	}

	@Override
	protected void jbInit() throws Exception
	{
		AbstractAction runRadarAction = new AbstractAction()
		{
			public void actionPerformed(ActionEvent evt)
			{
				// Pausing also jumps both frames to their newest image at once, and resuming swaps
				// the icon back. The first child of the RunRadar widget must be a JButton for the
				// icon swap.
				if (!radarImageTimer.isPaused())
				{
					radarImageTimer.setPaused(true);
					nationalRadarFrame.setLatestRadarImageVisible();
					localRadarFrame.setLatestRadarImageVisible();
					((JButton)OperationsRadar.this.getWidget("RunRadar").getComponents()[0]).setIcon(new ImageIcon(getClass().getResource("Graphics/Run24.gif")));
				}
				else
				{
					radarImageTimer.setPaused(false);
					((JButton)OperationsRadar.this.getWidget("RunRadar").getComponents()[0]).setIcon(new ImageIcon(getClass().getResource("Graphics/Pause24.gif")));
				}
			}
		};
		getActionMap().put("RunRadar", runRadarAction);
		
		AbstractAction refreshRadarAction = new AbstractAction()
		{
			public void actionPerformed(ActionEvent evt)
			{
				// Cancels the scheduled scan and starts a fresh one through radarImageRefresh.
				radarImageTimer.radarImageRefresh();
			}
		};
		getActionMap().put("RefreshRadar", refreshRadarAction);
	}
}
