/*
 * Hosts the editable state-machine diagram and reacts to the running machine. The constructor
 * wires one action that the display, the tabs and the popup items report to. action() parses
 * string commands or menu-item names, edits the states through Manipulations, then rebuilds the
 * picture by updateDisplay, DisplayManager.setupComponents and setup, in that order. The
 * FsmClientInterface callbacks feed start, transition, statistics and output events into the
 * DisplayManager and repaint. Editing state carries over between calls: mode and selectedState
 * hold a Connect or Disconnect choice until the next state click, and addState holds a States tree
 * pick until the next mouse click.
 */
package gov.velvetro.controls.applications.fsm.builder.components;

import gov.velvetro.controls.applications.fsm.builder.FsmTabControl;
import gov.velvetro.controls.applications.fsm.builder.components.destination.DestinationManager;
import gov.velvetro.controls.applications.fsm.builder.components.source.SourceManager;
import gov.velvetro.controls.applications.fsm.client.Viewer;
import gov.velvetro.controls.applications.fsm.client.components.BaseComponent;
import gov.velvetro.controls.applications.fsm.client.components.DisplayManager;
import gov.velvetro.controls.applications.fsm.client.daq.JobManagerBase;
import gov.velvetro.controls.applications.fsm.client.display.FsmDisplay;
import gov.velvetro.controls.applications.fsm.emulator.FsmEmulator;
import gov.velvetro.controls.applications.fsm.emulator.FsmStatistics;
import gov.velvetro.controls.applications.fsm.emulator.state.FsmState;
import gov.velvetro.controls.applications.fsm.interfaces.FsmClientInterface;
import gov.velvetro.controls.tools.expressionsplus.data.MatrixData;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.swing.AbstractAction;
import javax.swing.JMenuItem;
import javax.swing.JTabbedPane;

@SuppressWarnings("serial")
public class FsmPanel extends BaseComponent implements FsmClientInterface
{
	/**
	 * Values of the inherited mode field; 1 is the mode in which a state click opens the popup,
	 * and these two make the next state click finish a connect or disconnect from selectedState.
	 */
	public static final int CONNECT_MODE = 3;
	public static final int DISCONNECT_MODE = 4;

	/**
	 * Source state for a pending connect or disconnect, set from the popup and read on the next
	 * state click.
	 */
	private int selectedState = 0;

	/**
	 * Set by picking the States leaf in the tree; while true, moving the mouse previews the new
	 * state's box and the next click places it.
	 */
	private boolean addState = false;

	/**
	 * Viewer opened by the last trace; its frame is hidden and disposed before a new one is made.
	 */
	private Viewer viewer;

	private final JTabbedPane pane;
	private final JobManagerBase jobManager;
	private final FsmTabControl control;
	private final DisplayManager displayManager;

	private final FsmEmulator fsm;
	private final FsmDisplay dsp;

	private final SourceManager sourceManager;
	private final DestinationManager destinationManager;

	public FsmPanel(
		final JTabbedPane pane,
		final JobManagerBase jobManager,
		final FsmEmulator fsm,
		final FsmDisplay dsp,
		final SourceManager sourceManager,
		final DestinationManager destinationManager,
		final AbstractAction global
	)
	{
		this.pane = pane;
		this.jobManager = jobManager;
		this.fsm = fsm;
		this.dsp = dsp;

		this.global = global;

		this.sourceManager = sourceManager;
		this.destinationManager = destinationManager;

		this.mode = 1;

		addMouseMotionListener(new MouseMotionAdapter()
		{
			public void mouseMoved(MouseEvent e)
			{
				moved(e);
			}
		});

		// The action must exist before the DisplayManager is built, because the manager is handed
		// this.action on the statement below.
		this.action = new AbstractAction()
		{
			public void actionPerformed(ActionEvent e)
			{
				action(e);
			}
		};

		this.displayManager = new DisplayManager(jobManager, this, dsp, action);

		this.control = new FsmTabControl(pane, sourceManager, destinationManager);

		setup();
	}

	/**
	 * Rebuilds the display and resizes the panel to it; called at the end of construction and
	 * after every edit so the size follows the states.
	 */
	private void setup()
	{
		this.displayManager.setupDisplay();

		setSize(this.displayManager.getDimension());

		validate();
		repaint();
	}

	public FsmTabControl getControl()
	{
		return this.control;
	}

	/**
	 * Opens a "Trace:0" tab, stops the current job and shows a fresh Viewer. The viewer gets the
	 * pane's selected component as its client and the results of Manipulations.duplicate for the
	 * machine and display. Failures in stopping the job or opening the viewer are ignored.
	 */
	public void trace()
	{
		this.control.addTab("Trace:" + 0, this.fsm, this.dsp, this.action);
		try { this.jobManager.stopJob(); } catch (Exception e) {}

		try
		{
			if (this.viewer != null)
			{
				this.viewer.getFrame().setVisible(false);
				this.viewer.getFrame().dispose();
			}

			this.viewer = new Viewer();
			this.viewer.setupFrame();
			this.viewer.getFrame().setVisible(true);
			this.viewer.trace(
				(FsmClientInterface)this.pane.getSelectedComponent(),
				Manipulations.duplicate(this.fsm, this.sourceManager, this.destinationManager),
				Manipulations.duplicate(this.dsp),
				this.jobManager
			);
		}
		catch (Exception e)
		{
		}
	}

	public void simulate()
	{
		this.control.addTab("Simulation:" + 0, this.fsm, this.dsp, this.action);
	}

	/**
	 * Any tree pick other than the States branch cancels a pending add; the pick is also passed on
	 * to the tab control.
	 */
	public void setTreeLeaf(final int type, final int select)
	{
		this.addState = type == ComponentsPanel.STATE_BRANCH;

		this.control.setTreeLeaf(type, select);
	}

	public void paintComponent(final Graphics graphics)
	{
		super.paintComponent(graphics);

		this.displayManager.drawDisplay(graphics);
	}

	// FSM interface

	public void fsmStarted(final int stateID)
	{
		try
		{
			// Start switches the manager to mode 2 and rebuilds it before marking the first state,
			// with -1 as the from-state since nothing precedes the start.
			this.displayManager.setMode(2);
			this.displayManager.setupDisplay();
			this.displayManager.transition(-1, stateID);
			repaint();
		}
		catch (Exception e)
		{
		}
	}

	public void fsmTransition(final int fromStateID, final int toStateID)
	{
		try
		{
			this.displayManager.transition(fromStateID, toStateID);
			repaint();
		}
		catch (Exception e)
		{
		}
	}

	public void fsmStatistics(final FsmStatistics statistics)
	{
		try
		{
			this.displayManager.errorCheck(statistics);
			repaint();
		}
		catch (Exception e)
		{
		}
	}

	public void fsmOutput(final String key, final MatrixData value)
	{
		try
		{
			this.displayManager.output(key, value);
			repaint();
		}
		catch (Exception e)
		{
		}
	}

	public void fsmEnded(final int stateID)
	{
		try
		{
			this.displayManager.transition(-1, stateID);
		}
		catch (Exception e)
		{
		}
	}

	public void draw(final Graphics graphics)
	{
	}

	public void drag(final Graphics graphics, final int x, final int y)
	{
	}

	public void pressed(final MouseEvent e)
	{
	}

	public void released(final int x, final int y)
	{
	}

	/**
	 * Places the pending state at the click point, named from the current count: with 3 states the
	 * new one is "State 4". TreeReset:0 goes out first through the global action, then the
	 * components and layout are rebuilt.
	 */
	public void clicked(final MouseEvent e)
	{
		if (this.addState)
		{
			this.addState = false;
			global("TreeReset:" + 0);

			Manipulations.addState(
				"State " + (this.fsm.getStates().size() + 1),
				e.getX(),
				e.getY(),
				this.fsm.getStates(),
				this.dsp.getStates()
			);

			this.displayManager.setupComponents();
			setup();
		}
	}

	/**
	 * Requests a repaint, then draws an 80 by 20 blue outline at the cursor directly on the
	 * panel's graphics as a preview of where the state would go.
	 */
	public void moved(final MouseEvent e)
	{
		if (this.addState)
		{
			Graphics2D graphics = (Graphics2D)getGraphics();

			if (graphics != null)
			{
				repaint();

				graphics.setColor(Color.blue);
				graphics.drawRect(e.getX(), e.getY(), 80, 20);
			}
		}
	}

	public void setBounds()
	{
	}

	/**
	 * Two kinds of source arrive here: command strings from the display and tabs, and popup menu
	 * items built below whose names carry the originating command.
	 */
	private void action(final ActionEvent evt)
	{
		Object object = evt.getSource();

		if (object instanceof String)
		{
			String command = (String)object;
			String[] parts = command.split(":");

			if (command.startsWith("RightClicked:"))
			{
				// 13 is the length of "RightClicked:", so the rest of the command names the tab;
				// 10 below is likewise the length of "TabClosed:".
				this.control.addTab(command.substring(13), this.fsm, this.dsp, this.action);
			}
			else if (command.startsWith("TabClosed:"))
			{
				this.control.removeTab(command.substring(10));
			}
			else if (command.startsWith("LeftClicked:") && parts[1].startsWith("State") && this.mode == 1)
			{
				// A state click in mode 1; the command has the form LeftClicked:State...:id, so
				// the third field is the state ID.
				BasePanel factory = new BasePanel();
				factory.action = this.action;

				int stateID = Integer.parseInt(command.split(":")[2].trim());

				String[] texts =
				{
					"Start State",
					"Exit State",
					"Connect",
					"Disconnect",
					"Copy",
					"Paste",
					"Delete",
				};

				String[] names = new String[texts.length];
				// Each item is named text:command, for example "Connect:LeftClicked:State 2:1",
				// which the JMenuItem branch below splits into four fields with the state ID in
				// the fourth.
				for (int i = 0; i < names.length; i++) names[i] = texts[i] + ":" + command;

				// The popup's items report to this.action through the factory, and the popup opens
				// just under the clicked state's box.
				factory.popup("", names, texts, null).show(
					this,
					this.dsp.getStates().get(stateID).xStart(),
					this.dsp.getStates().get(stateID).yStart() + this.dsp.getStates().get(stateID).height()
				);
			}
			else if (command.startsWith("LeftClicked:") && parts[1].startsWith("State") && this.mode == CONNECT_MODE)
			{
				// Second click of a connect: mode goes back to 1 before editing, and the link runs
				// from selectedState to the clicked state.
				this.mode = 1;

				int id = Integer.parseInt(command.split(":")[2].trim());

				Manipulations.connect(this.selectedState, id, this.fsm.getStates(), this.dsp.getStates());
				Manipulations.updateDisplay(this.fsm, this.dsp);
				this.displayManager.setupComponents();
				setup();
			}
			else if (command.startsWith("LeftClicked:") && parts[1].startsWith("State") && this.mode == DISCONNECT_MODE)
			{
				this.mode = 1;

				int id = Integer.parseInt(command.split(":")[2].trim());

				Manipulations.disconnect(this.selectedState, id, this.fsm.getStates(), this.dsp.getStates());
				Manipulations.updateDisplay(this.fsm, this.dsp);
				this.displayManager.setupComponents();
				setup();
			}
			else if (command.startsWith("Redraw"))
			{
				Manipulations.updateDisplay(this.fsm, this.dsp);
				this.displayManager.setupComponents();
				setup();
			}
			else if (command.startsWith("Pause"))
			{
				try { this.jobManager.pause(); } catch (Exception e) {}
			}
			else if (command.startsWith("Resume"))
			{
				try { this.jobManager.resume(); } catch (Exception e) {}
			}
			else if (command.startsWith("SendSimulation"))
			{
				// 14 is the length of "SendSimulation"; the trimmed rest goes to the job manager.
				try { this.jobManager.simulate(command.substring(14).trim()); } catch (Exception e) {}
			}
			else if (command.startsWith("TreeReset"))
			{
				// TreeReset is forwarded to the global action unchanged.
				global(command);
			}
			// String commands that match no branch are dropped here.
			return;
		}

		if (object instanceof JMenuItem)
		{
			String command = ((JMenuItem)object).getName();
			String[] parts = command.split(":");

			// parts[3] is the state ID from the original LeftClicked command, and parts[2] is the
			// clicked state's name.
			int stateID = Integer.parseInt(parts[3].trim());

			if (parts[2].startsWith("State") && command.startsWith("Start"))
			{
				this.fsm.setEntrance(stateID);

				Manipulations.updateDisplay(this.fsm, this.dsp);
				this.displayManager.setupComponents();
				setup();
			}
			else if (parts[2].startsWith("State") && command.startsWith("Exit"))
			{
				this.fsm.setExit(stateID);

				Manipulations.updateDisplay(this.fsm, this.dsp);
				this.displayManager.setupComponents();
				setup();
			}
			else if (parts[2].startsWith("State") && command.startsWith("Connect"))
			{
				// Connect and Disconnect only set the mode; the edit happens on the next state
				// click, in the string branch above.
				this.mode = CONNECT_MODE;
				this.selectedState = stateID;
			}
			else if (parts[2].startsWith("State") && command.startsWith("Disconnect"))
			{
				this.mode = DISCONNECT_MODE;
				this.selectedState = stateID;
			}
			else if (parts[2].startsWith("State") && command.startsWith("Copy"))
			{
				Manipulations.copy(this.fsm.getStates().get(stateID), this.sourceManager, this.destinationManager);
			}
			else if (parts[2].startsWith("State") && command.startsWith("Paste"))
			{
				// Paste replaces the chosen state with a duplicate of what Manipulations.get
				// returns, and does nothing when that is null.
				FsmState state = (FsmState)Manipulations.get(this.fsm.getStates().get(stateID));

				if (state != null)
				{
					this.fsm.getStates().set(stateID, Manipulations.duplicate(state, this.sourceManager, this.destinationManager));

					Manipulations.updateDisplay(this.fsm, this.dsp);
					this.displayManager.setupComponents();
					setup();
				}
			}
			else if (parts[2].startsWith("State") && command.startsWith("Delete"))
			{
				Manipulations.delete(stateID, this.fsm.getStates(), this.dsp.getStates());

				Manipulations.updateDisplay(this.fsm, this.dsp);
				this.displayManager.setupComponents();
				setup();
			}
		}
	}
}
