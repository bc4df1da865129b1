/*
 * Tabbed frame holding a trip-buffer panel and three register panels built with 1, 2 and 3, all
 * reading through one shared DaqClient. The constructor adds the tabs and packs before starting
 * reading on each panel. A resize listener keeps every panel sized to the window. main initializes
 * ApplicationManager with the arguments before the frame is built.
 */
package gov.velvetro.controls.applications.astamps.registers;

import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.framework.JControlsFrame;
import gov.velvetro.controls.service.dmq.DaqClient;
import gov.velvetro.controls.service.dmq.DefaultCredentialHandler;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.AbstractAction;
import javax.swing.JTabbedPane;

/**
 * GUI showing MPS registers and the trip buffer.
 */
public class MpsRegisters extends JControlsFrame
{
	private final JTabbedPane pane = new JTabbedPane();
	private final RegistersPanel main = new RegistersPanel(1);
	private final RegistersPanel movable = new RegistersPanel(2);
	private final RegistersPanel laser = new RegistersPanel(3);
	private final TripBuffer trip = new TripBuffer();

	public MpsRegisters()
	{
		setupDisplay();
	}

	private void setupDisplay()
	{
		// One client with default credentials is shared by all four panels.
		DaqClient daq_client = new DaqClient();
        daq_client.setCredentialHandler(new DefaultCredentialHandler());
		// Closing the window ends the process, as ExitAction does.
		setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
		pane.addTab("TRIP Buffer", trip);
		pane.addTab("Main Registers", main);
		pane.addTab("Movable Registers", movable);
		pane.addTab("LPC Registers", laser);
		getContentPane().add(pane);
		pack();
		repaint();
		addComponentListener(new ComponentAdapter()
		{
			public void componentResized(ComponentEvent re)
			{
				resize();
			}
		});
		// Reading starts only after the tabs are added and the frame is packed.
		main.startReading(daq_client);
		movable.startReading(daq_client);
		laser.startReading(daq_client);
		trip.startReading(daq_client);
	}

	private void resize()
	{
		Dimension size = getSize();
		// Each panel gets the window size less 40 wide and 150 high; a 1000x800 window gives
		// 960x650 panels.
		Dimension scrollerSize = new Dimension(size.width-40, size.height-150);
		main.setPreferredSize(scrollerSize);
		movable.setPreferredSize(scrollerSize);
		laser.setPreferredSize(scrollerSize);
		trip.setPreferredSize(scrollerSize);
		// revalidate makes the layout pick up the new preferred sizes.
		pane.revalidate();
		pane.repaint();
	}

	public static void main(String[] p)
	{
		ApplicationManager.init(p);
		MpsRegisters me = new MpsRegisters();
		me.setVisible(true);
	}

	// overrides base class method
	protected void jbInit() throws Exception
	{
		// Load, Save and Download are registered as no-ops; only ExitAction acts.
		getActionMap().put("LoadAction", new AbstractAction()
		{
			public void actionPerformed(ActionEvent ev)
			{
			}	
		});
		getActionMap().put("SaveAction", new AbstractAction()
		{
			public void actionPerformed(ActionEvent ev)
			{
			}	
		});
		getActionMap().put("DownloadAction", new AbstractAction()
		{
			public void actionPerformed(ActionEvent ev)
			{
			}	
		});
		getActionMap().put("ExitAction", new AbstractAction()
		{
			public void actionPerformed(ActionEvent ev)
			{
				exitAll();
			}	
		});
	}

	/**
	 * Hides and disposes the frame, then exits with status 0.
	 */
	private void exitAll()
	{
        setVisible(false);
        super.dispose();
        System.exit(0);
	}
}
